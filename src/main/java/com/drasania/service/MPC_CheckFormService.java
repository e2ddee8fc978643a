/*
 * Stores per-destination check form definitions in t_mpc_checkform. It also reads which forms
 * apply to a destination, or have log entries for it, within the destination's visit-plan date
 * window. saveCheckFormBeans replaces a destination's forms in one transaction. The two getters
 * read t_mpc_checkform and t_mpc_check_log with the same destination and date filter. Every method
 * logs and absorbs exceptions, reporting failure as false or as an empty or partial list.
 */
package com.drasania.service;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.drasania.common.BaseApplication;
import com.drasania.model.MPC_CheckFormItemBean;
import com.drasania.model.VP_DestinationBean;
import com.drasania.utils.OFUtils;

import java.util.ArrayList;

public class MPC_CheckFormService {
	private final static String TAG = "MPC_CheckFormService";

	/**
	 * Replace the check forms of the destination of the first bean
	 * 
	 * @param beans
	 * @return
	 */
	public static boolean saveCheckFormBeans(ArrayList<MPC_CheckFormItemBean>  beans) {
		// Stays true unless an exception is thrown. An empty list makes beans.get(0) throw, so the
		// method returns false and nothing changes.
		boolean isOK = true;
		try {
			SQLiteDatabase db = BaseApplication.dbHelper.getWritableDatabase();
			db.beginTransaction();
			try {
			// Only the first bean's destination code decides which rows are deleted. Beans for
			// other destinations are still inserted, next to their existing rows.
			String destinationcode = beans.get(0).getDestinationCode();
			String sql_delete = "delete from t_mpc_checkform where destinationcode=?";
			db.execSQL(sql_delete, new Object[] { String.valueOf(destinationcode) });

			// One timestamp is shared by every row in the batch, so the whole batch falls inside
			// or outside the getters' date window together.
			String rowversion = OFUtils.getCurrentDateTime();
			for (int i = 0; i < beans.size(); i++) {
				ContentValues contentValue = new ContentValues();
				contentValue.put("destinationcode", beans.get(i).getDestinationCode());
				contentValue.put("destinationname", beans.get(i).getDestinationName());
				contentValue.put("checkformid", beans.get(i).getCheckFormId());
				contentValue.put("checkformname", beans.get(i).getCheckFormName());
				contentValue.put("checktypelist", beans.get(i).getCheckTypeList());
				contentValue.put("checkformrowversion", beans.get(i).getCheckFormRowversion());
				contentValue.put("rowversion",rowversion);

				db.insert("t_mpc_checkform", null, contentValue);

			}

			// Without this call endTransaction rolls back, so a throw during any insert undoes the
			// delete as well.
			db.setTransactionSuccessful();
			} finally {
			db.endTransaction();

			if (db != null)
				db.close();
			}
		} catch (Exception e) {
			isOK = false;
			Log.d(TAG, "saveCheckFormBeans failed!");
		}
		return isOK;
	}

	/**
	 * Get MPC_CheckFormItemBean by Destination Bean
	 * 
	 * @param eachVpoDestinationBean
	 * @return MPC_CheckFormItemBean list
	 */
	public static ArrayList<MPC_CheckFormItemBean> getCheckFormBeans(VP_DestinationBean eachVpoDestinationBean) {

		ArrayList<MPC_CheckFormItemBean>  list = new ArrayList<MPC_CheckFormItemBean>();
		try {
			SQLiteDatabase db = BaseApplication.dbHelper.getReadableDatabase();
			// strftime reduces rowversion to year-month-day text, which is compared as a string
			// against the plan start and end dates. Both bounds are inclusive and must use the
			// same year-month-day form. DISTINCT merges rows that share all four selected columns.
			String sql = "select distinct checkformid,checkformname,checkformrowversion,checktypelist from t_mpc_checkform where destinationcode=? and strftime('%Y-%m-%d',rowversion)>=? and strftime('%Y-%m-%d',rowversion)<=? ";
			Cursor cur = db.rawQuery(sql, new String[] {String.valueOf(eachVpoDestinationBean.getDestinationCode()),eachVpoDestinationBean.getVpStartDate(),eachVpoDestinationBean.getVpEndDate()});
			while (cur != null && cur.moveToNext()) {
				MPC_CheckFormItemBean  bean = new MPC_CheckFormItemBean ();
				int index = 0;
				// The column indexes follow the select order: form id, form name, form row
				// version, check type list.
				bean.setCheckFormId(cur.getString(index++));
				bean.setCheckFormName(cur.getString(index++));
				bean.setCheckFormRowversion(cur.getString(index++));
				bean.setCheckTypeList(cur.getString(index++));
				list.add(bean);
			}

			if (cur != null)
				cur.close();

			if (db != null)
				db.close();
		} catch (Exception e) {
			Log.d(TAG, "getCheckFormBeans failed!");
		}
		return list;
	}
	
	/**
	 * Get MPC_CheckFormItemBean by Destination Bean from t_mpc_check_log
	 * 
	 * @param eachVpoDestinationBean
	 * @return MPC_CheckFormItemBean list
	 */
	public static ArrayList<MPC_CheckFormItemBean> getCheckFormStausList(VP_DestinationBean eachVpoDestinationBean) {

		ArrayList<MPC_CheckFormItemBean>  list = new ArrayList<MPC_CheckFormItemBean>();
		try {
			SQLiteDatabase db = BaseApplication.dbHelper.getReadableDatabase();
			// Uses the same destination and window as getCheckFormBeans but reads the log table.
			// It returns one entry per distinct form id and form row version that has log rows.
			String sql = "select distinct checkformid,checkformrowversion from t_mpc_check_log where destinationcode=? and strftime('%Y-%m-%d',rowversion)>=? and strftime('%Y-%m-%d',rowversion)<=? ";
			Cursor cur = db.rawQuery(sql, new String[] {String.valueOf(eachVpoDestinationBean.getDestinationCode()),eachVpoDestinationBean.getVpStartDate(),eachVpoDestinationBean.getVpEndDate()});
			while (cur != null && cur.moveToNext()) {
				MPC_CheckFormItemBean  bean = new MPC_CheckFormItemBean ();
				int index = 0;
				bean.setCheckFormId(cur.getString(index++));
				bean.setCheckFormRowversion(cur.getString(index++));
				list.add(bean);
			}

			if (cur != null)
				cur.close();

			if (db != null)
				db.close();
		} catch (Exception e) {
			Log.d(TAG, "getCheckFormStausList failed!");
		}
		return list;
	}
	}
