/*
 * Lists the distinct objects recorded in the check log for one destination, check type, form, step
 * and index within the destination's period, optionally limited to one parent object path. It
 * builds the query from three beans and two strings. Each row is then turned into a bean holding
 * path, code and name.
 */
package com.drasania.service;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.drasania.common.BaseApplication;
import com.drasania.model.MPC_CheckObjectBean;
import com.drasania.model.MPC_CheckStepItemBean;
import com.drasania.model.MPC_CheckTypeItemBean;
import com.drasania.model.VP_DestinationBean;

import java.util.ArrayList;

public class MP_CheckObjectService {
	private static final String TAG = "MP_CheckObjectService";
	
	public static ArrayList<MPC_CheckObjectBean> getCheckObjectStausList(VP_DestinationBean destinationBean,
																		MPC_CheckTypeItemBean checkTypeItemBean,
																		MPC_CheckStepItemBean checkStepItemBean,
																		String parentObjPath,
																			String nextIndex)
	{
		ArrayList<MPC_CheckObjectBean> checkObjectBeans = new ArrayList<MPC_CheckObjectBean>();

		try {
			SQLiteDatabase db = BaseApplication.dbHelper.getReadableDatabase();
			
			// checktypecode and checkstepcode match the mixed-case checkTypeCode and checkStepCode
			// columns written by the log service, because SQLite column names are
			// case-insensitive. The rowversion date must fall within the destination's period,
			// bounds included.
			String sql = "select distinct objpath,objcode,objname from t_mp_check_log_user"
					+ " where destinationcode=? and checktypecode=?"
					+ " and checkformid=? and checkstepcode=?" 
					+" and indexcode=? and strftime('%Y-%m-%d',rowversion)>=? and strftime('%Y-%m-%d',rowversion)<=? and checkformrowversion=? ";

			ArrayList<String> args = new ArrayList<String>();
			args.add(destinationBean.getDestinationCode());
			args.add(checkTypeItemBean.getCheckTypeCode());
			args.add(checkTypeItemBean.getCheckFormId());
			args.add(checkStepItemBean.getCheckStepCode());
			args.add(nextIndex);
			args.add(destinationBean.getVpStartDate());
			args.add(destinationBean.getVpEndDate());
			args.add(checkTypeItemBean.getCheckFormRowversion());
			
			// The parent-path filter is added only for a non-null, non-empty value; otherwise
			// objects under every parent are returned.
			if(!(parentObjPath==null || parentObjPath.equals("")))
			{
				sql = sql + " and parentobjpath=?";
				args.add(parentObjPath);
			}

			Cursor cur = db.rawQuery(sql, args.toArray(new String[args.size()]));

			while (cur != null && cur.moveToNext()) {
				MPC_CheckObjectBean checkObjectBean = new MPC_CheckObjectBean();

				int i = 0;
				checkObjectBean.setObjPath(cur.getString(i++));
				checkObjectBean.setObjCode(cur.getString(i++));
				checkObjectBean.setObjName(cur.getString(i++));				
				
				checkObjectBeans.add(checkObjectBean);
				
					
			}
			if (cur != null) {
				cur.close();
			}
			if (db != null) {
				db.close();
			}
		} catch (Exception ex) {
			Log.d(TAG, "getCheckObjectStausList failed!");
		} 
		
		// After any exception the list holds only the rows read before the failure, which may be
		// none.
		return checkObjectBeans;
	}
	
}
