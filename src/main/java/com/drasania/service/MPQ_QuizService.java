/*
 * Stores and reads quiz check forms and per-object check results in the local SQLite database
 * reached through BaseApplication.dbHelper. Each method that touches the database opens its own
 * handle and closes it before returning, so the calls share no state beyond the tables
 * t_quiz_checkform and t_quiz_checkobject_result. Saves replace earlier rows by deleting on a key
 * and then inserting, and errors are logged rather than thrown, leaving false, null or whatever
 * list was gathered so far. Result rows carry a pos_status: list reads keep only 'B' rows, and the
 * status update moves 'B' rows to 'M'.
 */
package com.drasania.service;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.drasania.common.BaseApplication;
import com.drasania.model.MPC_CheckFormItemBean;
import com.drasania.model.MPC_CheckLogBean;
import com.drasania.model.MPC_CheckObjectBean;
import com.drasania.model.MPC_CheckObjectResultBean;
import com.drasania.model.VP_DestinationBean;
import com.drasania.utils.CheckItemHelper;

import java.util.ArrayList;

public class MPQ_QuizService {

	private static final String TAG = "MP_QuizFormService";

	/**
	 * Replaces the stored form of the bean's destination, so after a successful call that
	 * destination code has exactly one row. The delete and the insert share one transaction, so an
	 * exception before setTransactionSuccessful rolls back both and the old row survives.
	 * db.insert reports a rejected row by returning -1 rather than throwing, so only exceptions
	 * turn the result false.
	 */
	public static boolean saveQuizFormBeans(MPC_CheckFormItemBean bean) {
		SQLiteDatabase db = BaseApplication.dbHelper.getWritableDatabase();
		boolean isOK = true;
		try {
			db.beginTransaction();
			String destinationcode = bean.getDestinationCode();
			String sql = "delete from t_quiz_checkform where destinationcode=?";
			db.execSQL(sql, new Object[] { destinationcode });

			ContentValues contentValue = new ContentValues();
			contentValue.put("destinationcode", bean.getDestinationCode());
			contentValue.put("destinationname", bean.getDestinationName());
			contentValue.put("checkformid", bean.getCheckFormId());
			contentValue.put("checkformname", bean.getCheckFormName());
			contentValue.put("checktypelist", bean.getCheckTypeList());
			contentValue.put("checkformrowversion",
					bean.getCheckFormRowversion());
			contentValue.put("rowversion", bean.getRowversion());
			contentValue.put("startdate", bean.getStartDate());
			contentValue.put("enddate", bean.getEndDate());
			contentValue.put("repeat", bean.getRepeat());

			db.insert("t_quiz_checkform", null, contentValue);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			isOK = false;
			Log.e(TAG, "saveQuizFormBeans failed!", e);
		} finally {
			db.endTransaction();
			if (db != null) {
				db.close();
			}
		}
		return isOK;
	}

	/**
	 * The loop overwrites bean on every row, so the last matching row wins. Null is returned when
	 * no row matches or the query fails. The distinct keyword folds identical rows saved under
	 * different destinations into one.
	 */
	public static MPC_CheckFormItemBean getQuizFormBeans(String checkformid) {
		MPC_CheckFormItemBean bean = null;
		SQLiteDatabase db = BaseApplication.dbHelper.getReadableDatabase();
		Cursor cur = null;
		try {
			String sql = "select distinct checkformid,checkformname,checkformrowversion,checktypelist,startdate,enddate,repeat"
					+ " from t_quiz_checkform where checkformid = ?";
			cur = db.rawQuery(sql, new String[] { checkformid });

			while (cur != null && cur.moveToNext()) {
				bean = new MPC_CheckFormItemBean();
				int index = 0;
				bean.setCheckFormId(cur.getString(index++));
				bean.setCheckFormName(cur.getString(index++));
				bean.setCheckFormRowversion(cur.getString(index++));
				bean.setCheckTypeList(cur.getString(index++));
				bean.setStartDate(cur.getString(index++));
				bean.setEndDate(cur.getString(index++));
				bean.setRepeat(cur.getString(index++));
			}

		} catch (Exception e) {
			Log.e(TAG, "getQuizFormBeans failed!", e);
		} finally {
			if (cur != null) {
				cur.close();
			}
			if (db != null) {
				db.close();
			}
		}

		return bean;
	}

	/**
	 * Deletes only rows that match all four fields. Android refuses a null selection argument with
	 * an exception, so a null field ends up as a logged failure and a false result.
	 */
	public static boolean deleteQuizForm(MPC_CheckLogBean bean) {

		SQLiteDatabase db = BaseApplication.dbHelper.getWritableDatabase();
		boolean isOK = true;
		try {
			db.delete(
					"t_quiz_checkform",
					"destinationcode=? and checkformid=? and checkformrowversion=? and objpath=?",
					new String[] { bean.getDestinationCode(),
							bean.getCheckFormId(),
							bean.getCheckFormRowversion(), bean.getObjPath() });
			
		} catch (Exception e) {
			isOK = false;
			Log.e(TAG, "deleteQuizForm failed!", e);
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return isOK;
	}

	/**
	 * Matches on destination, form id, form version and the destination's VP start and end dates,
	 * and keeps only 'B' rows. Rows already moved to 'M' by updateCheckObjectResultStatus
	 * therefore drop out of this list.
	 */
	public static ArrayList<MPC_CheckObjectResultBean> getCheckObjectResults(
			VP_DestinationBean destinationBean, String checkFormId,
			String checkFormRowversion) {
		ArrayList<MPC_CheckObjectResultBean> list = new ArrayList<MPC_CheckObjectResultBean>();

		SQLiteDatabase db = BaseApplication.dbHelper.getReadableDatabase();
		Cursor cur = null;
		try {
			String sql = "select * from t_quiz_checkobject_result where destinationcode=? and checkformid=? and checkformrowversion=? and vpstartdate =? and vpenddate =? and pos_status='B' ";
			cur = db.rawQuery(sql, new String[] {
					destinationBean.getDestinationCode(), checkFormId,
					checkFormRowversion, destinationBean.getVpStartDate(),
					destinationBean.getVpEndDate() });

			// Columns are read by position from select *, so the table's column order must stay in
			// the order that parseCheckObjectResultFromCursor also expects.
			while (cur != null && cur.moveToNext()) {

				MPC_CheckObjectResultBean result = new MPC_CheckObjectResultBean();
				int index = 0;
				result.setId(cur.getInt(index++));
				result.setDestinationCode(cur.getString(index++));
				result.setDestinationName(cur.getString(index++));
				result.setVpStartDate(cur.getString(index++));
				result.setVpEndDate(cur.getString(index++));
				result.setCheckFormId(cur.getString(index++));
				result.setIndexCode(cur.getString(index++));
				result.setObjPath(cur.getString(index++));
				result.setObjCode(cur.getString(index++));
				result.setObjName(cur.getString(index++));
				result.setCheckItemList(cur.getString(index++));
				result.setRowversion(cur.getString(index++));
				result.setPos_status(cur.getString(index++));
				result.setDestinationId(cur.getString(index++));
				result.setCheckFormRowversion(cur.getString(index++));
				result.setScore(cur.getString(index++) );
				list.add(result);
			}

		} catch (Exception e) {
			Log.e(TAG, "getCheckObjectResults failed!", e);
		} finally {
			if (cur != null) {
				cur.close();
			}
			if (db != null) {
				db.close();
			}
		}

		return list;
	}

	/**
	 * Replaces the result identified by destination, form id, index code, object path and VP start
	 * and end dates. The form version and status are not part of this key. The delete and the
	 * insert run without a transaction, so an exception between them leaves no row for that key.
	 */
	public static boolean saveCheckObjectResult(MPC_CheckObjectResultBean bean) {
		boolean isOK = true;
		SQLiteDatabase db = BaseApplication.dbHelper.getWritableDatabase();
		try {
			db.delete(
					"t_quiz_checkobject_result",
					"destinationcode =? and checkformid=? and indexcode=? and objpath=? and vpstartdate=? and vpenddate=?",
					new String[] { bean.getDestinationCode(),
							bean.getCheckFormId(), bean.getIndexCode(),
							bean.getObjPath(), bean.getVpStartDate(),
							bean.getVpEndDate() });

			ContentValues contentValue = new ContentValues();
			contentValue.put("destinationcode", bean.getDestinationCode());
			contentValue.put("destinationname", bean.getDestinationName());
			contentValue.put("vpstartdate", bean.getVpStartDate());
			contentValue.put("vpenddate", bean.getVpEndDate());
			contentValue.put("checkformid", bean.getCheckFormId());
			contentValue.put("indexcode", bean.getIndexCode());
			contentValue.put("objpath", bean.getObjPath());
			contentValue.put("objcode", bean.getObjCode());
			contentValue.put("objname", bean.getObjName());
			contentValue.put("checkitemlist", bean.getCheckItemList());
			contentValue.put("rowversion", bean.getRowversion());
			contentValue.put("pos_status", bean.getPos_status());
			contentValue.put("destinationid", bean.getDestinationId());
			contentValue.put("checkformrowversion",
					bean.getCheckFormRowversion());
			contentValue.put("score", bean.getScore());
			db.insert("t_quiz_checkobject_result", null, contentValue);
		} catch (Exception e) {
			isOK = false;
			Log.e(TAG, "saveCheckObjectResult failed!", e);
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return isOK;
	}

	/**
	 * An empty where clause adds no filter, so every row of the table is removed, whatever its
	 * destination or status.
	 */
	public static boolean deleteCheckObjectResults() {
		boolean isOK = true;
		SQLiteDatabase db = BaseApplication.dbHelper.getWritableDatabase();
		try {
			db.delete("t_quiz_checkobject_result", "", null);
		} catch (Exception e) {
			isOK = false;
			Log.e(TAG, "deleteCheckObjectResults failed!", e);
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return isOK;
	}

	/**
	 * Acts only when st is "0"; any other value, or null, leaves the table untouched. A null
	 * destinationCode widens the update to every destination. For example, st "0" with code null
	 * turns every 'B' row into 'M', while st "1" changes nothing.
	 */
	public static void updateCheckObjectResultStatus(String destinationCode,
			String st) {

		SQLiteDatabase db = BaseApplication.dbHelper.getWritableDatabase();
		try {
			if (st != null && st.equals("0")) {
				ContentValues contentValue = new ContentValues();
				contentValue.put("pos_status", "M");
				if (destinationCode == null) {
					db.update("t_quiz_checkobject_result", contentValue,
							"pos_status='B'", null);
				} else {
					db.update("t_quiz_checkobject_result", contentValue,
							"destinationCode=? and pos_status='B'",
							new String[] { destinationCode });
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "updateCheckObjectResultStatus failed!", e);
		} finally {
			if (db != null) {
				db.close();
			}
		}

	}

	/**
	 * The break keeps the first matching row. This lookup does not filter on the VP dates or on
	 * pos_status, unlike getCheckObjectResults. The stored check item list string is expanded into
	 * item result beans through CheckItemHelper before returning.
	 */
	public static MPC_CheckObjectResultBean getCheckObjectResult(
			MPC_CheckObjectBean checkObjectBean,
			VP_DestinationBean destinationBean) {
		MPC_CheckObjectResultBean result = null;
		SQLiteDatabase db = BaseApplication.dbHelper.getReadableDatabase();
		Cursor cur = null;
		try {
			String sql = "select * from t_quiz_checkobject_result where destinationcode=? and checkformid=? and objpath=? and indexcode=? and checkformrowversion=?";
			cur = db.rawQuery(
					sql,
					new String[] { destinationBean.getDestinationCode(),
							checkObjectBean.getCheckFormId(),
							checkObjectBean.getObjPath(),
							checkObjectBean.getIndexCode(),
							checkObjectBean.getCheckFormRowversion() });

			while (cur != null && cur.moveToNext()) {
				result = new MPC_CheckObjectResultBean();
				parseCheckObjectResultFromCursor(cur, result);
				result.setCheckItemResultBeans(CheckItemHelper
						.getCheckItemResultBeans(result.getCheckItemList()));
				break;
			}

		} catch (Exception e) {
			Log.e(TAG, "getCheckObjectResult failed!", e);
		} finally {
			if (cur != null) {
				cur.close();
			}
			if (db != null) {
				db.close();
			}
		}

		return result;
	}

	/**
	 * Fills result from the current cursor row, so the caller must already have moved the cursor
	 * onto a row of select * from t_quiz_checkobject_result. Sixteen columns are taken by
	 * position: id, then destinationcode through score in the order of the setters.
	 */
	public static void parseCheckObjectResultFromCursor(Cursor cur,
			MPC_CheckObjectResultBean result) {

		int index = 0;
		result.setId(cur.getInt(index++));
		result.setDestinationCode(cur.getString(index++));
		result.setDestinationName(cur.getString(index++));
		result.setVpStartDate(cur.getString(index++));
		result.setVpEndDate(cur.getString(index++));
		result.setCheckFormId(cur.getString(index++));
		result.setIndexCode(cur.getString(index++));
		result.setObjPath(cur.getString(index++));
		result.setObjCode(cur.getString(index++));
		result.setObjName(cur.getString(index++));
		result.setCheckItemList(cur.getString(index++));
		result.setRowversion(cur.getString(index++));
		result.setPos_status(cur.getString(index++));
		result.setDestinationId(cur.getString(index++));
		result.setCheckFormRowversion(cur.getString(index++));
		result.setScore(cur.getString(index++) );
	}
}
