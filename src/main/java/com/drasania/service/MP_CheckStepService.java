/*
 * Lists the distinct check steps, as code and name pairs, logged in t_mp_check_log_user for one
 * destination, check type, form and form row version whose rowversion date falls inside the
 * destination's inclusive period. Errors are logged, and the steps read so far are returned, often
 * none.
 */
package com.drasania.service;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.drasania.common.BaseApplication;
import com.drasania.model.MPC_CheckStepItemBean;
import com.drasania.model.MPC_CheckTypeItemBean;
import com.drasania.model.VP_DestinationBean;

import java.util.ArrayList;

public class MP_CheckStepService {
	private static final String TAG = "MP_CheckStepService";

	public static ArrayList<MPC_CheckStepItemBean> getCheckStepStausList(VP_DestinationBean destinationBean,MPC_CheckTypeItemBean checkTypeItemBean)
	{
		ArrayList<MPC_CheckStepItemBean> checkStepItemBeans = new ArrayList<MPC_CheckStepItemBean>();

		try {
			SQLiteDatabase db = BaseApplication.dbHelper.getReadableDatabase();
			String sql = "select distinct checkStepCode,checkStepName from t_mp_check_log_user"
					+ " where destinationcode=?" 
					+ " and strftime('%Y-%m-%d',rowversion)>=? and strftime('%Y-%m-%d',rowversion)<=? and checktypecode=? and checkformid=?" 
					+ " and checkformrowversion=? ";

			// The arguments follow the placeholders in order: destination code, period start,
			// period end, check type code, form id, form row version.
			Cursor cur = db.rawQuery(sql, new String[] { destinationBean.getDestinationCode(), destinationBean.getVpStartDate(), destinationBean.getVpEndDate(),
					checkTypeItemBean.getCheckTypeCode(), checkTypeItemBean.getCheckFormId(), checkTypeItemBean.getCheckFormRowversion() });

			while (cur != null && cur.moveToNext()) {
				// 判断是否已经读取完了记录，从而决定是否取下一个对象
				MPC_CheckStepItemBean checkStepItemBean = new MPC_CheckStepItemBean();

				int i = 0;
				// DISTINCT applies to the code and name pair, so one step code logged under two
				// different names yields two entries.
				checkStepItemBean.setCheckStepCode(cur.getString(i++));
				checkStepItemBean.setCheckStepName(cur.getString(i++));				
				
				checkStepItemBeans.add(checkStepItemBean);
					
			}
			if (cur != null) {
				cur.close();
			}
			if (db != null) {
				db.close();
			}
		} catch (Exception ex) {
			Log.d(TAG, "getCheckStepStausList failed!");
		} 
		
		return checkStepItemBeans;
	}
}
