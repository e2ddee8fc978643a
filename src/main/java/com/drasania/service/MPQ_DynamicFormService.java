/*
 * Stores and reads dynamic quiz forms in local SQLite through the shared helper on
 * BaseApplication. Downloaded form definitions go in t_quiz_dynamicform and filled-in results go
 * in t_quiz_dynamicform_result. Each static method opens its own database handle and closes it
 * before returning, so no connection is held between calls. Reads select by checkFormId plus
 * checkformrowversion, and writes also narrow by formId. Result rows move through a pos_status
 * column: saving writes 'B', reading returns only 'B', and the status update turns 'B' into 'M'.
 */
package com.drasania.service;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.drasania.common.BaseApplication;
import com.drasania.model.MPQ_DynamicFormBean;

public class MPQ_DynamicFormService {

	private static final String TAG = "MPQ_DynamicFormService";
	/**
	 * Replaces the stored definition for one formId, checkFormId and checkformrowversion by
	 * deleting any matching row and inserting the bean's fields inside one transaction. If an
	 * exception is thrown, setTransactionSuccessful is skipped, so endTransaction rolls back the
	 * delete and the method returns false.
	 */
	public static boolean saveDynamicForm(MPQ_DynamicFormBean obj_DynamicFormBean) {
		SQLiteDatabase db = BaseApplication.dbHelper.getWritableDatabase();
		
		boolean is_success = true;
		try {
			db.beginTransaction();
			// Deleting before inserting keeps a single definition per key triple, as long as saves
			// go through this method.
			String deleteSql = "delete from t_quiz_dynamicform where formId=? and checkFormId = ? and checkformrowversion = ?";
			db.execSQL(deleteSql, new Object[]{obj_DynamicFormBean.getFormId(),
					obj_DynamicFormBean.getCheckFormId(),
					obj_DynamicFormBean.getCheckformrowversion()});
			
			ContentValues contentValue = new ContentValues();

			contentValue.put("quizcode", obj_DynamicFormBean.getQuizCode());
			contentValue.put("checkFormId", obj_DynamicFormBean.getCheckFormId());
			contentValue.put("formId", obj_DynamicFormBean.getFormId());
			contentValue.put("formName", obj_DynamicFormBean.getFormName());
			contentValue.put("formProps", obj_DynamicFormBean.getFormprops());
			contentValue.put("formrowversion", obj_DynamicFormBean.getFormrowversion());
			contentValue.put("checkformrowversion", obj_DynamicFormBean.getCheckformrowversion());
			contentValue.put("rowversion", obj_DynamicFormBean.getRowversion());
			db.insert("t_quiz_dynamicform", null, contentValue);
			
			db.setTransactionSuccessful();

		} catch (Exception ex) {
			is_success = false;
			Log.e(TAG, "saveDynamicForm failed!", ex);
		} finally {
			db.endTransaction();
			if (db != null)
				db.close();
		}

		return is_success;
	}

	/**
	 * Returns the definition matching checkFormId and checkformrowversion, or null when nothing
	 * matches or the query throws. If several rows match, the loop builds a new bean for each one
	 * and returns the last row read.
	 */
	public static MPQ_DynamicFormBean getDynamicForm(String checkFormId,String checkformrowversion) 
	{
		SQLiteDatabase dbRead = BaseApplication.dbHelper
				.getReadableDatabase();
		Cursor cs = null;
		MPQ_DynamicFormBean o_model = null;

		String strSql = "select distinct ID, quizcode, checkFormId, formId, formName, formProps, formrowversion, checkformrowversion, rowversion from t_quiz_dynamicform where checkFormId = ? and checkformrowversion = ?";

		try {
			cs = dbRead.rawQuery(strSql,new String[]{checkFormId,checkformrowversion});
			while (cs != null && cs.moveToNext()) {
				o_model = new MPQ_DynamicFormBean();
				// Each read relies on the order of the select list: i runs from 0 for ID to 8 for
				// rowversion. A column added to the query must be read at the same position.
				int i = 0;
				o_model.setID(cs.getInt(i++));
				o_model.setQuizCode(cs.getString(i++));
				o_model.setCheckFormId(cs.getString(i++));
				o_model.setFormId(cs.getString(i++));
				o_model.setFormName(cs.getString(i++));
				o_model.setFormprops(cs.getString(i++));
				o_model.setFormrowversion(cs.getString(i++));
				o_model.setCheckformrowversion(cs.getString(i++));
				o_model.setRowversion(cs.getString(i++));
			}
		} catch (Exception ex) {
			Log.e(TAG, "getDynamicForm failed!", ex);
		} finally {
			if (cs != null) {
				cs.close();
			}

			if (dbRead != null) {
				dbRead.close();
			}

		}

		return o_model;
	}

	public static String getDownloadData() {
		SQLiteDatabase db = BaseApplication.dbHelper
				.getReadableDatabase();
		Cursor cursor = null;
		String returnValue = "0";
		// SQLite's max() on an empty table still returns one row holding NULL. isNull skips that
		// row, so the method returns "0", the same value it gives if the query throws.
		String sql = "select max(rowversion) from t_quiz_dynamicform";
		try {
			cursor = db.rawQuery(sql, null);
			while (cursor != null && cursor.moveToNext()) {
				if (!cursor.isNull(0)) {
					returnValue = cursor.getString(0);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "getDownloadData", e);
		} finally {
			if (cursor != null) {

				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return returnValue;
	}
	
	/**
	 * Saves a filled-in result as a pos_status 'B' row inside one transaction, first removing only
	 * the 'B' rows for the same formId, checkFormId and checkformrowversion. Rows already moved to
	 * 'M' are kept. For example, saving, then marking, then saving again leaves one 'M' row and
	 * one 'B' row for the key.
	 */
	public static boolean saveDynamicFormData(MPQ_DynamicFormBean obj_FormBean) {
		SQLiteDatabase db = BaseApplication.dbHelper.getWritableDatabase();
		boolean is_success = true;
		try {
			db.beginTransaction();
			db.delete("t_quiz_dynamicform_result", "formId = ? and checkFormId = ? and checkformrowversion = ? and pos_status = 'B'", new String[]{obj_FormBean.getFormId(),obj_FormBean.getCheckFormId(),obj_FormBean.getCheckformrowversion()});
			
			ContentValues contentValue = new ContentValues();

			contentValue.put("quizcode", obj_FormBean.getQuizCode());
			contentValue.put("checkFormId", obj_FormBean.getCheckFormId());
			contentValue.put("formId", obj_FormBean.getFormId());
			contentValue.put("formName", obj_FormBean.getFormName());
			contentValue.put("formProps", obj_FormBean.getFormprops());
			contentValue.put("pos_status", "B");
			contentValue.put("formrowversion", obj_FormBean.getFormrowversion());
			contentValue.put("checkformrowversion", obj_FormBean.getCheckformrowversion());
			contentValue.put("rowversion", obj_FormBean.getRowversion());
			db.insert("t_quiz_dynamicform_result", null, contentValue);
			
			db.setTransactionSuccessful();

		} catch (Exception ex) {
			is_success = false;
			Log.e(TAG, "saveDynamicFormData failed!", ex);
		} finally {
			db.endTransaction();
			if (db != null)
				db.close();
		}

		return is_success;
	}
	
	/**
	 * Works like getDynamicForm but reads the result table and only 'B' rows. After
	 * updateDynamicFormDataStatus it returns null for that form until a new save; with several
	 * matches it returns the last row read.
	 */
	public static MPQ_DynamicFormBean getDynamicFormData(String checkFormId,String checkformrowversion) 
	{
		SQLiteDatabase dbRead = BaseApplication.dbHelper
				.getReadableDatabase();
		Cursor cs = null;
		MPQ_DynamicFormBean o_model = null;

		String strSql = "select ID, quizcode, checkFormId, formId, formName, formProps, formrowversion, checkformrowversion, rowversion from t_quiz_dynamicform_result where checkFormId = ? and checkformrowversion = ? and pos_status ='B'";

		try {
			cs = dbRead.rawQuery(strSql,new String[]{checkFormId,checkformrowversion});
			while (cs != null && cs.moveToNext()) {
				o_model = new MPQ_DynamicFormBean();
				int i = 0;
				o_model.setID(cs.getInt(i++));
				o_model.setQuizCode(cs.getString(i++));
				o_model.setCheckFormId(cs.getString(i++));
				o_model.setFormId(cs.getString(i++));
				o_model.setFormName(cs.getString(i++));
				o_model.setFormprops(cs.getString(i++));
				o_model.setFormrowversion(cs.getString(i++));
				o_model.setCheckformrowversion(cs.getString(i++));
				o_model.setRowversion(cs.getString(i++));
			}
		} catch (Exception ex) {
			Log.e(TAG, "getDynamicFormData failed!", ex);
		} finally {
			if (cs != null) {
				cs.close();
			}

			if (dbRead != null) {
				dbRead.close();
			}

		}

		return o_model;
	}
	
	/**
	 * Removes every result row for the pair, whatever its pos_status or formId, so 'M' rows are
	 * removed too. Returns false only if delete throws.
	 */
	public static boolean deleteDynamicFormData(String checkFormId,String checkformrowversion) 
	{
		SQLiteDatabase db = BaseApplication.dbHelper.getWritableDatabase();
		boolean is_success = true;
		try {
			db.delete("t_quiz_dynamicform_result", "checkFormId = ? and checkformrowversion = ?", new String[]{checkFormId,checkformrowversion});
		} catch (Exception ex) {
			is_success = false;
			Log.e(TAG, "deleteDynamicFormData", ex);
		} finally {
			if (db != null)
				db.close();
		}

		return is_success;
	}
	
	// marks the unsent result rows ('B') as 'M'
	public static void updateDynamicFormDataStatus(String checkFormId,String formId,String checkformrowversion) {
		SQLiteDatabase db = BaseApplication.dbHelper.getWritableDatabase();
		try {
			ContentValues contentValues = new ContentValues();
			contentValues.put("pos_status", "M");
			// Only rows still at 'B' for the exact checkFormId, formId and checkformrowversion
			// change. Failures are logged but not reported to the caller.
			db.update("t_quiz_dynamicform_result", contentValues, "checkFormId=? and formId=? and checkformrowversion = ? and pos_status='B'", new String[] {checkFormId,formId,checkformrowversion});
			
		} catch (Exception e) {
			Log.e(TAG,"updateDynamicFormDataStatus failed!", e);
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}
	
}
