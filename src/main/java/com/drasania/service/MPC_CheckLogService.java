/*
 * Writes and deletes check log rows in t_mpc_check_log, the table that MPC_CheckFormService reads
 * back per destination and date window. saveCheckLog inserts one row, and saveCheckLogs inserts a
 * batch in one transaction. deleteCheckLog removes rows by destination, form, form row version and
 * object path. Each method returns false only when an exception reaches its catch.
 */
package com.drasania.service;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.drasania.common.BaseApplication;
import com.drasania.model.MPC_CheckLogBean;

import java.util.ArrayList;

public class MPC_CheckLogService {
	private final static String TAG = "MPC_CheckLogService";

	/**
	 * insert MPC_CheckLogBean
	 * 
	 * @param bean
	 * @return
	 */
	public static boolean saveCheckLog(MPC_CheckLogBean bean) {
		// Becomes false only when an exception is caught; the row id returned by insert is not
		// used.
		boolean isOK = true;

		try {
			SQLiteDatabase db = BaseApplication.dbHelper.getWritableDatabase();
			// Column names mix camelCase and lower case and must match the table's columns as
			// written. saveCheckLogs repeats the same mapping, so both places must change
			// together.
			ContentValues contentValue = new ContentValues();
			contentValue.put("destinationcode", bean.getDestinationCode());
			contentValue.put("destinationname", bean.getDestinationName());
			contentValue.put("checkformid", bean.getCheckFormId());
			contentValue.put("checkTypeCode", bean.getCheckTypeCode());
			contentValue.put("checkTypeName", bean.getCheckTypeName());
			contentValue.put("checkStepCode", bean.getCheckStepCode());
			contentValue.put("checkStepName", bean.getCheckStepName());
			contentValue.put("parentObjPath", bean.getParentObjPath());
			contentValue.put("indexcode", bean.getIndexCode());
			contentValue.put("objpath", bean.getObjPath());
			contentValue.put("objcode", bean.getObjCode());
			contentValue.put("objname", bean.getObjName());
			contentValue.put("rowversion", bean.getRowversion());
			contentValue.put("pos_status", bean.getPos_status());
			contentValue.put("checkformrowversion", bean.getCheckFormRowversion());
			db.insert("t_mpc_check_log", null, contentValue);

			if (db != null)
				db.close();
		} catch (Exception e) {
			isOK = false;
			Log.d(TAG, "saveCheckLog failed!");
		}
		return isOK;
	}

	public static boolean saveCheckLogs(ArrayList<MPC_CheckLogBean> beans) {
		// An empty list runs no insert, commits an empty transaction and returns true.
		boolean isOK = true;

		try {
			SQLiteDatabase db = BaseApplication.dbHelper.getWritableDatabase();
			db.beginTransaction();
			try {
			// All rows go in one transaction, so either the whole batch is stored or, when any
			// step throws, none of it is.
			for (int i = 0; i < beans.size(); i++) {
				ContentValues contentValue = new ContentValues();
				contentValue.put("destinationcode", beans.get(i).getDestinationCode());
				contentValue.put("destinationname", beans.get(i).getDestinationName());
				contentValue.put("checkformid", beans.get(i).getCheckFormId());
				contentValue.put("checkTypeCode", beans.get(i).getCheckTypeCode());
				contentValue.put("checkTypeName", beans.get(i).getCheckTypeName());
				contentValue.put("checkStepCode", beans.get(i).getCheckStepCode());
				contentValue.put("checkStepName", beans.get(i).getCheckStepName());
				contentValue.put("parentObjPath", beans.get(i).getParentObjPath());
				contentValue.put("indexcode", beans.get(i).getIndexCode());
				contentValue.put("objpath", beans.get(i).getObjPath());
				contentValue.put("objcode", beans.get(i).getObjCode());
				contentValue.put("objname", beans.get(i).getObjName());
				contentValue.put("rowversion", beans.get(i).getRowversion());
				contentValue.put("pos_status", beans.get(i).getPos_status());
				contentValue.put("checkformrowversion", beans.get(i).getCheckFormRowversion());
				db.insert("t_mpc_check_log", null, contentValue);

			}

			db.setTransactionSuccessful();
			} finally {
			db.endTransaction();

			if (db != null)
				db.close();
			}
		} catch (Exception e) {
			isOK = false;
			Log.d(TAG, "saveCheckLogs failed!");
		}
		return isOK;
	}

	/**
	 * Deletes every log row matching all four keys, so duplicate rows for the same object path,
	 * form and version are removed together. When nothing matches, the method still returns true.
	 */
	public static boolean deleteCheckLog(MPC_CheckLogBean bean) {
		boolean isOK = true;

		try {
			SQLiteDatabase db = BaseApplication.dbHelper.getWritableDatabase();

			// The four bean values are bound as strings; a null among them makes the bind throw,
			// which leads to a false result.
			db.delete("t_mpc_check_log", "destinationcode=? and checkformid=? and checkformrowversion=? and objpath=?",
					new String[] { bean.getDestinationCode(), bean.getCheckFormId(), bean.getCheckFormRowversion(),bean.getObjPath() });
			if (db != null)
				db.close();
		} catch (Exception e) {
			isOK = false;
			Log.d(TAG, "deleteCheckLog failed!");
		}
		return isOK;
	}

}
