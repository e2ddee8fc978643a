/*
 * Writes check-log rows into the local SQLite table t_mp_check_log_user and reads them back, using
 * the database opened through BaseApplication.dbHelper. Each method opens the database, runs one
 * insert, batch insert, delete or aggregate query, and closes the database before returning. Saves
 * and deletes report success as a boolean and log and swallow any exception. The lookup returns a
 * string instead.
 */
package com.drasania.service;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.drasania.common.BaseApplication;
import com.drasania.model.MPC_CheckLogBean;

import java.util.ArrayList;

public class MP_CheckLogService {
	private static final String TAG = "MP_CheckLogService";
	

	
	/**
	 * Copies fifteen bean fields into the columns of one new row. A true result means only that no
	 * exception was thrown, because the row id returned by insert is not checked.
	 */
	public static boolean saveCheckLog(MPC_CheckLogBean checkLogBean){
		boolean isOK = true;
		SQLiteDatabase db;
		try {
			db = BaseApplication.dbHelper.getWritableDatabase();

	        ContentValues contentValue = new ContentValues();
	        	contentValue.put("destinationcode", checkLogBean.getDestinationCode());
	        	contentValue.put("destinationname", checkLogBean.getDestinationName());
    			contentValue.put("checkformid", checkLogBean.getCheckFormId());
    			contentValue.put("checkTypeCode", checkLogBean.getCheckTypeCode());
    			contentValue.put("checkTypeName",checkLogBean.getCheckTypeName());   			
	        	contentValue.put("checkStepCode", checkLogBean.getCheckStepCode());
	        	contentValue.put("checkStepName", checkLogBean.getCheckStepName());
	        	contentValue.put("parentObjPath", checkLogBean.getParentObjPath());
	        	contentValue.put("indexcode", checkLogBean.getIndexCode());
	        	contentValue.put("objpath", checkLogBean.getObjPath());
	        	contentValue.put("objcode", checkLogBean.getObjCode());
	        	contentValue.put("objname", checkLogBean.getObjName());
	        	contentValue.put("rowversion", checkLogBean.getRowversion());
	        	contentValue.put("pos_status", checkLogBean.getPos_status());
	        	contentValue.put("checkformrowversion", checkLogBean.getCheckFormRowversion());
	        db.insert("t_mp_check_log_user", null, contentValue);
	        
	        if(db!=null)
				db.close();
		
		} catch (Exception ex) {
			Log.d(TAG, "saveCheckLog failed!", ex);
			isOK = false;
		}
		
		return isOK;
	}
	
	/**
	 * Inserts every bean inside one transaction, so the rows are committed together or not at all.
	 * An empty list commits nothing and returns true. A null list throws inside the inner try; the
	 * finally block still ends the transaction, and the outer catch returns false.
	 */
	public static boolean saveCheckLogs(ArrayList<MPC_CheckLogBean> checkLogBeans){
		boolean isOK = true;
		SQLiteDatabase db;
		try {
			db = BaseApplication.dbHelper.getWritableDatabase();
			db.beginTransaction();
			try {
			for (int i = 0; i < checkLogBeans.size(); i++) {
		        ContentValues contentValue = new ContentValues();
		        	contentValue.put("destinationcode", checkLogBeans.get(i).getDestinationCode());
		        	contentValue.put("destinationname", checkLogBeans.get(i).getDestinationName());
	    			contentValue.put("checkformid", checkLogBeans.get(i).getCheckFormId());
	    			contentValue.put("checkTypeCode", checkLogBeans.get(i).getCheckTypeCode());
	    			contentValue.put("checkTypeName",checkLogBeans.get(i).getCheckTypeName());   			
		        	contentValue.put("checkStepCode", checkLogBeans.get(i).getCheckStepCode());
		        	contentValue.put("checkStepName", checkLogBeans.get(i).getCheckStepName());
		        	contentValue.put("parentObjPath", checkLogBeans.get(i).getParentObjPath());
		        	contentValue.put("indexcode", checkLogBeans.get(i).getIndexCode());
		        	contentValue.put("objpath", checkLogBeans.get(i).getObjPath());
		        	contentValue.put("objcode", checkLogBeans.get(i).getObjCode());
		        	contentValue.put("objname", checkLogBeans.get(i).getObjName());
		        	contentValue.put("rowversion", checkLogBeans.get(i).getRowversion());
		        	contentValue.put("pos_status", checkLogBeans.get(i).getPos_status());
		        	contentValue.put("checkformrowversion", checkLogBeans.get(i).getCheckFormRowversion());
		        db.insert("t_mp_check_log_user", null, contentValue);
		        
			}
			// This is reached only after the whole loop has finished. If any row throws, the
			// transaction is never marked, and endTransaction rolls back the rows already
			// inserted.
			db.setTransactionSuccessful();
			} finally {
			db.endTransaction();
	        if(db!=null)
				db.close();
			}
		
		} catch (Exception ex) {
			Log.d(TAG, "saveCheckLogs failed!", ex);
			isOK = false;
		}
		
		return isOK;
	}
	
	
	/**
	 * Deletes the rows that match destination code, form id, form row version and object path all
	 * together. Deleting zero rows still returns true.
	 */
	public static boolean deleteCheckLog(MPC_CheckLogBean checkLogBean){
		boolean isOK = true;
		SQLiteDatabase db;
		try {
			db = BaseApplication.dbHelper.getWritableDatabase();
			db.delete("t_mp_check_log_user", "destinationcode=? and checkformid=? and checkformrowversion=? and objpath=?",
					new String[] {checkLogBean.getDestinationCode(), checkLogBean.getCheckFormId(),checkLogBean.getCheckFormRowversion(),checkLogBean.getObjPath()});
			
			if(db!=null)
				db.close();			
		} catch (Exception ex) {
			Log.d(TAG, "deleteCheckLog failed!", ex);
			isOK = false;
		}
		
		return isOK;
		
	}
	
	/**
	 * Returns the largest rowversion for the destination as text. A null code skips the query and
	 * returns the empty string, and so does an error. When no rows match, the aggregate still
	 * yields one row whose value is NULL, so the result is null rather than empty.
	 */
	public static String getCheckLogMaxRowversion(String destinationCode)
	{
		String rowversion = "";
		
		SQLiteDatabase db = BaseApplication.dbHelper.getReadableDatabase();
		Cursor cursor = null;
		try {
			String sql = "select max(rowversion) from t_mp_check_log_user where destinationcode=?";
			if(destinationCode != null){
				cursor = db.rawQuery(sql, new String[] {destinationCode});
			}
			// max() without GROUP BY gives exactly one row, so this loop runs once whenever a
			// query was made.
			while (cursor != null && cursor.moveToNext()) {
				rowversion = cursor.getString(0);
			}
		} catch (Exception ex) {
			Log.d(TAG, "getCheckLogMaxRowversion failed!", ex);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return rowversion;
	}
}
