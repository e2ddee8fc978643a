/*
 * Keeps each destination's set of user check forms in t_mp_checkform_user, and lists the forms,
 * and the forms with entries in t_mp_check_log_user, whose rowversion day falls inside a
 * destination's VP period. The save replaces a destination's whole set in one transaction and
 * stamps every row with the same save time, which both reads then filter on. Each method opens and
 * closes its own database handle, and errors are logged at debug level and become false or an
 * empty or partial list.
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

public class MP_CheckFormService {

	private static final String TAG = "MP_CheckFormService";

	/**
	 * The destination code comes only from the first bean, so only that destination's old rows are
	 * cleared even if later beans name another. An empty list makes get(0) throw inside the inner
	 * try; the finally ends the transaction and the outer catch returns false.
	 */
	public static boolean saveCheckFormBeans(
			ArrayList<MPC_CheckFormItemBean> beans) {
		try {
			SQLiteDatabase db = BaseApplication.dbHelper.getWritableDatabase();
			db.beginTransaction();
			try {
			String destinationcode = beans.get(0).getDestinationCode();
			String sql = "delete from t_mp_checkform_user where destinationcode=?";
			db.execSQL(sql, new Object[] { destinationcode });

			// One timestamp is taken for the whole batch, so all rows of a save share the same
			// rowversion and fall in or out of a date window together.
			String rowversion = OFUtils.getCurrentDateTime();
			for (int i = 0; i < beans.size(); i++) {
				ContentValues contentValue = new ContentValues();
				contentValue.put("destinationcode", beans.get(i)
						.getDestinationCode());
				contentValue.put("destinationname", beans.get(i)
						.getDestinationName());
				contentValue.put("checkformid", beans.get(i).getCheckFormId());
				contentValue.put("checkformname", beans.get(i)
						.getCheckFormName());
				contentValue.put("checktypelist", beans.get(i)
						.getCheckTypeList());
				contentValue.put("checkformrowversion", beans.get(i)
						.getCheckFormRowversion());
				contentValue.put("rowversion", rowversion);

				db.insert("t_mp_checkform_user", null, contentValue);
			}

			db.setTransactionSuccessful();
			} finally {
			db.endTransaction();
			if (db != null) {
				db.close();
			}
			}
			return true;
		} catch (Exception e) {
			Log.d(TAG, "saveCheckFormBeans failed!");
			return false;
		}

	}

	public static ArrayList<MPC_CheckFormItemBean> getCheckFormBeans(
			VP_DestinationBean bean) {

		ArrayList<MPC_CheckFormItemBean> list = new ArrayList<MPC_CheckFormItemBean>();
		try {
			SQLiteDatabase db = BaseApplication.dbHelper.getReadableDatabase();
			// strftime yields NULL for a rowversion SQLite cannot read as a date, which excludes
			// that row. The day is compared as text, inclusive at both ends, so the VP start and
			// end must also be yyyy-MM-dd strings for the ordering to hold.
			String sql = "select distinct checkformid,checkformname,checkformrowversion,checktypelist"
					+ " from t_mp_checkform_user where destinationcode=?"
					+ " and strftime('%Y-%m-%d',rowversion)>=? and strftime('%Y-%m-%d',rowversion)<=? ";
			Cursor cur = db.rawQuery(
					sql,
					new String[] { String.valueOf(bean.getDestinationCode()),
							bean.getVpStartDate(), bean.getVpEndDate() });

			while (cur != null && cur.moveToNext()) {
				MPC_CheckFormItemBean bean1 = new MPC_CheckFormItemBean();
				int index = 0;
				bean1.setCheckFormId(cur.getString(index++));
				bean1.setCheckFormName(cur.getString(index++));
				bean1.setCheckFormRowversion(cur.getString(index++));
				bean1.setCheckTypeList(cur.getString(index++));
				list.add(bean1);
			}

			if (cur != null) {
				cur.close();
			}
			if (db != null) {
				db.close();
			}
		} catch (Exception e) {
			Log.d(TAG, "getCheckFormBeans failed!");
		}

		return list;
	}

	/**
	 * Applies the same destination and day window to the check log table, returning the distinct
	 * form id and form version pairs that have log rows in the period.
	 */
	public static ArrayList<MPC_CheckFormItemBean> getCheckFormStausList(
			VP_DestinationBean bean) {

		ArrayList<MPC_CheckFormItemBean> list = new ArrayList<MPC_CheckFormItemBean>();
		try {
			SQLiteDatabase db = BaseApplication.dbHelper.getReadableDatabase();
			String sql = "select distinct checkformid,checkformrowversion"
					+ " from t_mp_check_log_user where destinationcode=?"
					+ " and strftime('%Y-%m-%d',rowversion)>=? and strftime('%Y-%m-%d',rowversion)<=? ";
			Cursor cur = db.rawQuery(
					sql,
					new String[] { String.valueOf(bean.getDestinationCode()),
							bean.getVpStartDate(), bean.getVpEndDate() });

			while (cur != null && cur.moveToNext()) {
				MPC_CheckFormItemBean bean1 = new MPC_CheckFormItemBean();
				int index = 0;
				bean1.setCheckFormId(cur.getString(index++));
				bean1.setCheckFormRowversion(cur.getString(index++));
				list.add(bean1);
			}

			if (cur != null) {
				cur.close();
			}
			if (db != null) {
				db.close();
			}
		} catch (Exception e) {
			Log.d(TAG, "getCheckFormStausList failed!");
		}

		return list;
	}
}
