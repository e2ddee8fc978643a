/*
 * Reads the distinct check-type entries logged for one destination, check form and form row
 * version whose day falls inside the destination's visit-plan date window. Any exception is logged
 * and swallowed, so the caller gets whatever rows were read before the failure, usually an empty
 * list.
 */
package com.drasania.service;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.drasania.common.BaseApplication;
import com.drasania.model.MPC_CheckTypeItemBean;
import com.drasania.model.VP_DestinationBean;

import java.util.ArrayList;

public class MP_CheckTypeService {
	private static final String TAG = "MP_CheckTypeService";
	
	public static ArrayList<MPC_CheckTypeItemBean> getCheckTypeStausList(VP_DestinationBean destinationBean,String checkformid,String checkFormRowversion)
	{
		ArrayList<MPC_CheckTypeItemBean> list = new ArrayList<MPC_CheckTypeItemBean>();
		try
		{
			SQLiteDatabase db = BaseApplication.dbHelper.getReadableDatabase();
			
			// strftime turns rowversion into its day text, so both bounds compare as strings and
			// are inclusive: a row stamped late on the end day still matches. The start and end
			// dates must use the same year-month-day form for this to hold.
			String sql =  "select distinct destinationcode,destinationname,checkformid,checktypecode,checktypename,checkformrowversion from t_mp_check_log_user "
						+ "where destinationcode=? "
					    + "and strftime('%Y-%m-%d',rowversion)>=? and strftime('%Y-%m-%d',rowversion)<=? and checkformid=? and checkformrowversion=? ";
			
			Cursor cur = db.rawQuery(sql, new String[]{String.valueOf(destinationBean.getDestinationCode()),destinationBean.getVpStartDate(),destinationBean.getVpEndDate(),String.valueOf(checkformid),String.valueOf(checkFormRowversion)});
			
			while(cur!=null && cur.moveToNext())
			{
				MPC_CheckTypeItemBean bean = new MPC_CheckTypeItemBean();
				
				// Columns are read by position, so the setter order must follow the select list
				// exactly.
				int i = 0;
				bean.setDestinationCode(cur.getString(i++));
				bean.setDestinationName(cur.getString(i++));
				bean.setCheckFormId(cur.getString(i++));
				bean.setCheckTypeCode(cur.getString(i++));
				bean.setCheckTypeName(cur.getString(i++));
				bean.setCheckFormRowversion(cur.getString(i++));
				list.add(bean);
			}
			
			if(cur!=null)
				cur.close();
			
			if(db!=null)
				db.close();
			
		}catch(Exception ex)
		{
			Log.d(TAG,"getCheckTypeStausList failed!");
		}
		
		
		return list;
	}
	
	
	
}
