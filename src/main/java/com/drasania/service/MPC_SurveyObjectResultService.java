/*
 * Stores and reads survey check-object results in t_survey_checkobject_result through the
 * application's shared database helper. Readers of whole rows map them to beans through
 * parseCheckObjectResultFromCursor, and the batch readers copy seven key columns by position. Some
 * full-row lookups also expand the stored check item string into item result beans via
 * CheckItemHelper. Writers replace a result by first deleting rows with the same destination,
 * form, index code, object path and visit dates, then inserting. Each method opens and closes its
 * own database handle, and reports failure only through a debug log and an empty, null or false
 * return.
 */
package com.drasania.service;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.drasania.common.BaseApplication;
import com.drasania.model.MPC_CheckObjectBatchResultBean;
import com.drasania.model.MPC_CheckObjectBean;
import com.drasania.model.MPC_CheckObjectResultBean;
import com.drasania.utils.CheckItemHelper;

import java.util.ArrayList;

public class MPC_SurveyObjectResultService {
	private static final String TAG = "MPC_SurveyObjectResultService";
	/**
	 * Reads the current row by column position, not by name, so the cursor's columns must come in
	 * exactly this order, starting with the integer id. The caller must already have moved the
	 * cursor onto a row, and adding or reordering table columns shifts every later field.
	 */
	public static void parseCheckObjectResultFromCursor(Cursor cur, MPC_CheckObjectResultBean result) {
		int index = 0;
		result.setId(cur.getInt(index ++));
		result.setDestinationCode(cur.getString(index ++));
		result.setDestinationName(cur.getString(index ++));
		result.setVpStartDate(cur.getString(index ++));
		result.setVpEndDate(cur.getString(index ++));
		result.setCheckFormId(cur.getString(index ++));
		result.setIndexCode(cur.getString(index ++));
		result.setObjPath(cur.getString(index ++));
		result.setObjCode(cur.getString(index ++));
		result.setObjName(cur.getString(index ++));
		result.setCheckItemList(cur.getString(index ++));
		result.setRowversion(cur.getString(index ++));
		result.setPos_status(cur.getString(index ++));
		result.setDestinationId(cur.getString(index ++));
		result.setCheckFormRowversion(cur.getString(index ++));
		result.setScore(cur.getString(index ++));
	}
	
	/**
	 * Finds one stored result for a single check object within a visit period. It returns null
	 * when no row matches or when anything in the query throws.
	 */
	public static MPC_CheckObjectResultBean getCheckObjectResult(MPC_CheckObjectBean checkObjectBean, String vpStartdate, String vpEndDate) {
		MPC_CheckObjectResultBean result = null; 
		try {
	        SQLiteDatabase db = BaseApplication.dbHelper.getReadableDatabase();
			// strftime cuts rowversion down to its year-month-day part, which is compared as text.
			// Both bounds are therefore inclusive, and they must use the same zero-padded
			// year-month-day form to compare in calendar order.
			String sql = "select * from t_survey_checkobject_result where destinationcode=? and checkformid=? and objpath=? and indexcode=? and strftime('%Y-%m-%d',rowversion)>=? and strftime('%Y-%m-%d',rowversion)<=? and checkformrowversion=?";
	        Cursor cur = db.rawQuery(sql, new String[]{checkObjectBean.getDestinationCode(), checkObjectBean.getCheckFormId(), checkObjectBean.getObjPath(), checkObjectBean.getIndexCode(), vpStartdate, vpEndDate, checkObjectBean.getCheckFormRowversion()});
	        // Only the first matching row is read; any further matches are ignored.
	        if (cur != null && cur.moveToNext()) {
	        	result = new MPC_CheckObjectResultBean();
	            parseCheckObjectResultFromCursor(cur,result);
	            // The stored check item string is expanded into item result beans, so callers get
	            // both the raw string and the parsed items.
	            result.setCheckItemResultBeans(CheckItemHelper.getCheckItemResultBeans(result.getCheckItemList()));
	        }
	        if (cur != null) cur.close();
	        if (db != null) db.close();
		} catch (Exception ex) {
			Log.d(TAG,"getCheckObjectResult failed!");
		}
		return result;
	}
	
	/**
	 * Batch form of the single lookup: one query returns results for all given objects, and an
	 * object with no stored row simply has no entry. Destination, form id, index code and form
	 * rowversion all come from the first bean. An empty list makes get(0) throw, and the catch
	 * turns that into an empty result.
	 */
	public static ArrayList<MPC_CheckObjectResultBean> getCheckObjectResults(ArrayList<MPC_CheckObjectBean> checkObjectBeans,
				String vpStartdate, String vpEndDate) {
		ArrayList<MPC_CheckObjectResultBean> list = new ArrayList<MPC_CheckObjectResultBean>();
		try {
	        SQLiteDatabase db = BaseApplication.dbHelper.getReadableDatabase();
			String sql = "select * from t_survey_checkobject_result where destinationcode=? and checkformid=?"
							+ " and indexcode=? and strftime('%Y-%m-%d',rowversion)>=? and strftime('%Y-%m-%d',rowversion)<=? and checkformrowversion=?";
			ArrayList<String> args = new ArrayList<String>();
			args.add(checkObjectBeans.get(0).getDestinationCode());
			args.add(checkObjectBeans.get(0).getCheckFormId());
			args.add(checkObjectBeans.get(0).getIndexCode());
			args.add(vpStartdate);
			args.add(vpEndDate);
			args.add(checkObjectBeans.get(0).getCheckFormRowversion());
			// Appends one placeholder per object path. With three beans the clause becomes " and
			// (objpath=? or objpath=? or objpath=?)", and args grows from six fixed values to
			// nine, each path in the same position as its placeholder.
			String objpaths = " and (";
			for (int i = 0;i < checkObjectBeans.size();i++) {
				if (i == 0) {
					objpaths += "objpath=?";
				}
				else {
					objpaths += " or objpath=?";
				}
				args.add(checkObjectBeans.get(i).getObjPath());
			}
			objpaths += ")";
			sql += objpaths;
	        // args was filled in the same order as the placeholders in sql, which positional
	        // binding requires.
	        Cursor cur = db.rawQuery(sql, args.toArray(new String[args.size()]));
	        while (cur != null && cur.moveToNext()) {
	        	MPC_CheckObjectResultBean result = new MPC_CheckObjectResultBean();
	            parseCheckObjectResultFromCursor(cur,result);
	            result.setCheckItemResultBeans(CheckItemHelper.getCheckItemResultBeans(result.getCheckItemList()));
	            list.add(result);
	        }
	        if (cur != null) cur.close();
	        if (db != null) db.close();
		} catch (Exception ex) {
			Log.d(TAG,"getCheckObjectResults failed!");
		}
		return list;
	}
	
	/**
	 * Replaces the stored result for one object and visit period: matching rows are deleted, then
	 * the bean is inserted with every column except id. Returns true once both calls come back
	 * without throwing, and false after any exception.
	 */
	public static boolean saveCheckObjectResult(MPC_CheckObjectResultBean bean) {
		boolean isOK = false;
		try {
	        SQLiteDatabase db = BaseApplication.dbHelper.getWritableDatabase();			
	        //remove the old record, then insert the new one
	        db.delete("t_survey_checkobject_result","destinationcode =? and checkformid=? and indexcode=? and objpath=? and vpstartdate=? and vpenddate=?", new String[]{bean.getDestinationCode(),bean.getCheckFormId(),bean.getIndexCode(),bean.getObjPath(), bean.getVpStartDate(), bean.getVpEndDate()});    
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
	        contentValue.put("pos_status",bean.getPos_status());
	        contentValue.put("destinationid", bean.getDestinationId());
	        contentValue.put("checkformrowversion", bean.getCheckFormRowversion());
	        contentValue.put("score", bean.getScore());
	        db.insert("t_survey_checkobject_result", null, contentValue);
	        if (db != null) db.close();
	        isOK = true;
		} catch (Exception ex) {
			Log.d(TAG,"saveCheckObjectResult failed!");
			isOK = false;
		}
		return isOK;
	}
	
	/**
	 * Saves a set of results in one transaction, running all deletes first and all inserts
	 * afterwards. Because of that order, two beans with the same key both end up stored, rather
	 * than a later delete removing an earlier insert. Any exception skips
	 * setTransactionSuccessful, so endTransaction rolls everything back and the method returns
	 * false.
	 */
	public static boolean saveCheckObjectResults(ArrayList<MPC_CheckObjectResultBean> beans) {
		boolean isOK = false;
		try {
	        SQLiteDatabase db = BaseApplication.dbHelper.getWritableDatabase();			
	        //remove the old records, then insert the new ones
	        db.beginTransaction();
	        try {
	        for (int i = 0;i < beans.size();i ++) {
	        	// Each delete takes destination code, form id and index code from the first bean,
	        	// but object path and visit dates from bean i. An empty list runs neither loop,
	        	// commits an empty transaction and returns true.
	        	db.delete("t_survey_checkobject_result","destinationcode =? and checkformid=? and indexcode=? and objpath= ? and vpstartdate=? and vpenddate=? ", new String[]{beans.get(0).getDestinationCode(),beans.get(0).getCheckFormId(),beans.get(0).getIndexCode(),beans.get(i).getObjPath(), beans.get(i).getVpStartDate(), beans.get(i).getVpEndDate()});
	        }    
	        
	        for (int i = 0;i < beans.size();i ++) {
		        ContentValues contentValue = new ContentValues();
		        contentValue.put("destinationcode", beans.get(i).getDestinationCode());
		        contentValue.put("destinationname", beans.get(i).getDestinationName());
		        contentValue.put("vpstartdate", beans.get(i).getVpStartDate());
		        contentValue.put("vpenddate", beans.get(i).getVpEndDate());
		        contentValue.put("checkformid", beans.get(i).getCheckFormId());
		        contentValue.put("indexcode", beans.get(i).getIndexCode());
		    	contentValue.put("objpath", beans.get(i).getObjPath());
		        contentValue.put("objcode", beans.get(i).getObjCode());
		        contentValue.put("objname", beans.get(i).getObjName());
		        contentValue.put("checkitemlist", beans.get(i).getCheckItemList());
		        contentValue.put("rowversion", beans.get(i).getRowversion());
		        contentValue.put("pos_status",beans.get(i).getPos_status());
		        contentValue.put("destinationid", beans.get(i).getDestinationId());
		        contentValue.put("checkformrowversion", beans.get(i).getCheckFormRowversion());
		        contentValue.put("score", beans.get(i).getScore());
		        db.insert("t_survey_checkobject_result", null, contentValue);
			}
	        db.setTransactionSuccessful();
	        } finally {
	        db.endTransaction();
	        }
	        if (db != null) db.close();
	        isOK = true;
		} catch (Exception ex) {
			Log.d(TAG,"saveCheckObjectResult failed!");
			isOK = false;
		}
		return isOK;
	}
	
	/**
	 * Lists every stored result for one destination, form version, visit period and status. Here
	 * vpstartdate and vpenddate are matched exactly, not through rowversion. The check item list
	 * stays as the stored string, and no item result beans are built.
	 */
	public static ArrayList<MPC_CheckObjectResultBean> getCheckObjectResults(String destinationCode,
			String checkFormId, String checkFormRowversion, String vpStartDate, String vpEndDate,String pos_status) {
		ArrayList<MPC_CheckObjectResultBean> list = new ArrayList<MPC_CheckObjectResultBean>();
		try {
	        SQLiteDatabase db = BaseApplication.dbHelper.getReadableDatabase();
			String sql = "select * from t_survey_checkobject_result where destinationcode=? and checkformid=? and checkformrowversion=? and vpstartdate =? and vpenddate =? and pos_status=? ";
	        Cursor cur = db.rawQuery(sql, new String[]{destinationCode, checkFormId, checkFormRowversion, vpStartDate, vpEndDate,pos_status});
	        while (cur != null && cur.moveToNext()) {
	        	MPC_CheckObjectResultBean result = new MPC_CheckObjectResultBean();
	            parseCheckObjectResultFromCursor(cur,result);
	            list.add(result);
	        }
	        if (cur != null) cur.close();
	        if (db != null) db.close();
		} catch (Exception ex) {
			Log.d(TAG,"getCheckObjectResults failed!");
		}
		return list;
	}
	
	/**
	 * Groups stored results with the given status into batches, one per distinct combination of
	 * destination, form, form version, visit dates and destination id. It then fills each batch
	 * with its own rows through a second query per batch.
	 */
	public static ArrayList<MPC_CheckObjectBatchResultBean> getCheckObjectBatchResultBeans(String pos_status) {
		ArrayList<MPC_CheckObjectBatchResultBean> list = new ArrayList<MPC_CheckObjectBatchResultBean>();
		try {
	        SQLiteDatabase db = BaseApplication.dbHelper.getReadableDatabase();
			String sql = "select distinct destinationcode,destinationname,checkformid,checkformrowversion,vpstartdate,vpenddate,destinationid from t_survey_checkobject_result where pos_status=? ";
	        Cursor cur = db.rawQuery(sql, new String[]{pos_status});
	        while (cur != null && cur.moveToNext()) {
	        	MPC_CheckObjectBatchResultBean result = new MPC_CheckObjectBatchResultBean();
	        	int index = 0;
	        	result.setDestinationCode(cur.getString(index ++));
	        	result.setDestinationName(cur.getString(index ++));
	        	result.setCheckFormId(cur.getString(index ++));
	        	result.setCheckFormRowversion(cur.getString(index ++));
	        	result.setVpStartDate(cur.getString(index ++));
	        	result.setVpEndDate(cur.getString(index ++));
	        	result.setDestinationId(cur.getString(index ++));
	            list.add(result);
	        }
	        if (cur != null) cur.close();
	        if (db != null) db.close();
	        
	        // Runs after the first cursor and handle are closed. Each per-batch call opens its own
	        // handle and catches its own failures, so a failed batch just ends up without a row
	        // list.
	        if (list.size() > 0) {
				for (int i = 0;i < list.size();i ++) {
					ArrayList<MPC_CheckObjectResultBean> ojblist = MPC_SurveyObjectResultService.getCheckObjectResults(list.get(i).getDestinationCode(),
							list.get(i).getCheckFormId(), list.get(i).getCheckFormRowversion(), list.get(i).getVpStartDate(),
							list.get(i).getVpEndDate(),pos_status);
					// A batch whose query returns nothing keeps its ojblist unset instead of
					// getting an empty list.
					if (ojblist != null && ojblist.size() > 0) {
						list.get(i).setOjblist(ojblist);
					}
				}
			}
		} catch (Exception ex) {
			Log.d(TAG,"getCheckObjectResults failed!");
		}
		return list;
	}
	
	/**
	 * Same batch grouping as above, but across all destinations and every status for one form
	 * version and period. It returns only the batch keys and does not load each batch's rows.
	 */
	public static ArrayList<MPC_CheckObjectBatchResultBean> getCheckObjectResults(String checkFormId,
			String checkFormRowversion, String vpStartDate, String vpEndDate) {
		ArrayList<MPC_CheckObjectBatchResultBean> list = new ArrayList<MPC_CheckObjectBatchResultBean>();
		try {
	        SQLiteDatabase db = BaseApplication.dbHelper.getReadableDatabase();
			String sql = "select distinct destinationcode,destinationname,checkformid,checkformrowversion,"
					+ "vpstartdate,vpenddate,destinationid from t_survey_checkobject_result where checkformid=? "
					+ "and checkformrowversion=? and vpstartdate =? and vpenddate =? order by id desc";
	        Cursor cur = db.rawQuery(sql, new String[]{checkFormId, checkFormRowversion, vpStartDate, vpEndDate});
	        while (cur != null && cur.moveToNext()) {
	        	MPC_CheckObjectBatchResultBean result = new MPC_CheckObjectBatchResultBean();
	        	int index = 0;
	        	result.setDestinationCode(cur.getString(index ++));
	        	result.setDestinationName(cur.getString(index ++));
	        	result.setCheckFormId(cur.getString(index ++));
	        	result.setCheckFormRowversion(cur.getString(index ++));
	        	result.setVpStartDate(cur.getString(index ++));
	        	result.setVpEndDate(cur.getString(index ++));
	        	result.setDestinationId(cur.getString(index ++));
	            list.add(result);
	        }
	        if (cur != null) cur.close();
	        if (db != null) db.close();
		} catch (Exception ex) {
			Log.d(TAG,"getCheckObjectResults failed!");
		}
		return list;
	}
	
	/**
	 * Any st other than "0", including null, leaves the table untouched. Failures are logged and
	 * swallowed, so the caller cannot tell whether rows changed.
	 */
	public static void updateStatus(String destinationCode,String st) {
		try {
			//for status "0", records with pos_status 'B' are switched to 'M'
			if(st!=null && st.equals("0")){
				SQLiteDatabase db = BaseApplication.dbHelper.getWritableDatabase();
				ContentValues contentValue = new ContentValues();
		        contentValue.put("pos_status", "M");
				// A null destination code updates matching rows for every destination.
				if(destinationCode==null)
					db.update("t_survey_checkobject_result", contentValue, "pos_status='B'",null);
				else{
					db.update("t_survey_checkobject_result", contentValue, "destinationCode=? and pos_status='B'",new String[]{destinationCode});
				}
				if (db != null) db.close();
			}
		}catch(Exception ex) {
			Log.d(TAG,"updateStatus failed!");
		}
	}
}
