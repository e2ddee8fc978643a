/*
 * Stores and reads per-object check results in t_mp_checkobject_result_user.
 * parseCheckObjectResultFromCursor is the shared row reader for every query that selects all
 * columns. Two of the lookups also expand the stored check-item text into result beans through
 * CheckItemHelper. Saves delete any row with the same destination, form, index, object path and
 * period before inserting, so the new row replaces the old one. getCheckObjectBatchResultBeans
 * groups rows by a pos_status value and calls the six-argument getCheckObjectResults to attach
 * each group's objects; every method opens and closes the database itself and logs and swallows
 * exceptions.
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

public class MP_CheckObjectResultService {
	private static final String TAG = "MP_CheckObjectResultService";
	
	/**
	 * Reads the current row by column position, not by name. It therefore depends on select *
	 * returning the table's columns in exactly this order, from the integer id at index 0 to score
	 * at index 15. The cursor must already sit on a row, and adding or reordering table columns
	 * shifts every later field.
	 */
	public static void parseCheckObjectResultFromCursor(Cursor cur, MPC_CheckObjectResultBean checkObjectResultBean )
	{
		int i = 0;
		checkObjectResultBean.setId(cur.getInt(i++));
		checkObjectResultBean.setDestinationCode(cur.getString(i++));
		checkObjectResultBean.setDestinationName(cur.getString(i++));		
		checkObjectResultBean.setVpStartDate(cur.getString(i++));
		checkObjectResultBean.setVpEndDate(cur.getString(i++));
		checkObjectResultBean.setCheckFormId(cur.getString(i++));
		checkObjectResultBean.setIndexCode(cur.getString(i++));
		checkObjectResultBean.setObjPath(cur.getString(i++));
		checkObjectResultBean.setObjCode(cur.getString(i++));
		checkObjectResultBean.setObjName(cur.getString(i++));
		checkObjectResultBean.setCheckItemList(cur.getString(i++));
		checkObjectResultBean.setRowversion(cur.getString(i++));
		checkObjectResultBean.setPos_status(cur.getString(i++));
		checkObjectResultBean.setDestinationId(cur.getString(i++));
		checkObjectResultBean.setCheckFormRowversion(cur.getString(i++));
		checkObjectResultBean.setScore(cur.getString(i++));
	}
	
	/**
	 * Finds one stored result for the object by destination, form, object path, index and form row
	 * version, where the rowversion date falls inside the inclusive period. It returns null when
	 * nothing matches or any step throws. When several rows match, only the first is read.
	 */
	public static MPC_CheckObjectResultBean getCheckObjectResult(MPC_CheckObjectBean checkObjectBean, String vpStartdate, String vpEndDate)
	{


		MPC_CheckObjectResultBean checkObjectResultBean = null;
		try {
			SQLiteDatabase db = BaseApplication.dbHelper.getReadableDatabase();
			
			// strftime('%Y-%m-%d', rowversion) cuts the stored version down to its date, so the
			// bounds are compared as text and must use the same year-month-day form. A rowversion
			// that SQLite cannot parse gives NULL, and that row is left out.
			String sql = "select * from t_mp_checkobject_result_user"
					+ " where destinationcode=?" 
					+ " and checkformid=?" 
					+ " and objpath=? and indexcode=? and strftime('%Y-%m-%d',rowversion)>=? and strftime('%Y-%m-%d',rowversion)<=? and checkformrowversion=?";
			

			Cursor cur = db.rawQuery(sql, new String[] { checkObjectBean.getDestinationCode(), checkObjectBean.getCheckFormId(), checkObjectBean.getObjPath(), checkObjectBean.getIndexCode(), vpStartdate, vpEndDate,checkObjectBean.getCheckFormRowversion() });

			if (cur != null && cur.moveToNext()) {
				checkObjectResultBean = new MPC_CheckObjectResultBean();

				parseCheckObjectResultFromCursor(cur, checkObjectResultBean);
				
				//将检查项内容解析之后放入到ArrayList 中
				checkObjectResultBean.setCheckItemResultBeans(CheckItemHelper.getCheckItemResultBeans(checkObjectResultBean.getCheckItemList()));
					
			}
			if (cur != null) {
				cur.close();
			}
			if (db != null) {
				db.close();
			}
		} catch (Exception ex) {
			Log.d(TAG, "getCheckObjectResult failed!");
		} 

		return checkObjectResultBean;
	}
	
	
	
	/**
	 * Fetches the results for several objects in one query. The destination, form id, index code
	 * and form row version come from the first bean only, so all beans are expected to share them.
	 * An empty list makes get(0) throw; the exception is caught and an empty list is returned.
	 */
	public static ArrayList<MPC_CheckObjectResultBean> getCheckObjectResults(ArrayList<MPC_CheckObjectBean> checkObjectBeans, String vpStartdate, String vpEndDate)
	{


		ArrayList<MPC_CheckObjectResultBean> checkObjectResultBeans = new ArrayList<MPC_CheckObjectResultBean>();
		try {
			SQLiteDatabase db = BaseApplication.dbHelper.getReadableDatabase();
			
			String sql = "select * from t_mp_checkobject_result_user"
					+ " where destinationcode=?" 
					+ " and checkformid=?" 
					+ " and indexcode=? and strftime('%Y-%m-%d',rowversion)>=? and strftime('%Y-%m-%d',rowversion)<=? and checkformrowversion=?";

			ArrayList<String> args = new ArrayList<String>();
			args.add(checkObjectBeans.get(0).getDestinationCode());
			args.add(checkObjectBeans.get(0).getCheckFormId());
			args.add(checkObjectBeans.get(0).getIndexCode());
			args.add(vpStartdate);
			args.add(vpEndDate);
			args.add(checkObjectBeans.get(0).getCheckFormRowversion());

			// Builds an OR group over the object paths, wrapped in parentheses so it stays inside
			// the AND chain. For three beans it appends " and (objpath=? or objpath=? or
			// objpath=?)", and args grows from six to nine values in the same order as the
			// placeholders.
			String objpaths = " and (";
			for(int i=0; i<checkObjectBeans.size();i++)
			{
				if(i==0)
				{
					objpaths = objpaths + "objpath=?" ;
				}
				else
					objpaths = objpaths + " or objpath=?";
				args.add(checkObjectBeans.get(i).getObjPath());
			}
			objpaths = objpaths + ")";
			sql += objpaths;

			// The six fixed arguments were added before any object path, which matches the order
			// of the placeholders in the final SQL.
			Cursor cur = db.rawQuery(sql, args.toArray(new String[args.size()]));

			while (cur != null && cur.moveToNext()) {
				// 判断是否已经读取完了记录，从而决定是否取下一个对象
				MPC_CheckObjectResultBean checkObjectResultBean = new MPC_CheckObjectResultBean();

				parseCheckObjectResultFromCursor(cur, checkObjectResultBean);
				
				//将检查项内容解析之后放入到ArrayList 中
				checkObjectResultBean.setCheckItemResultBeans(CheckItemHelper.getCheckItemResultBeans(checkObjectResultBean.getCheckItemList()));
				
				checkObjectResultBeans.add(checkObjectResultBean);
				
					
			}
			if (cur != null) {
				cur.close();
			}
			if (db != null) {
				db.close();
			}
		} catch (Exception ex) {
			Log.d(TAG, "getCheckObjectResults failed!");
		} 

		return checkObjectResultBeans;
	}
	
	/**
	 * Replaces the stored result for one object. It deletes any row with the same destination
	 * code, form id, index code, object path, period start and period end, then inserts the bean's
	 * fifteen columns, so saving the same key again does not pile up rows. True means no exception
	 * was thrown; the counts from delete and insert are not checked.
	 */
	public static boolean saveCheckObjectResult(MPC_CheckObjectResultBean checkObjectResultBean){
		boolean isOK = true;
		SQLiteDatabase db;
		try {
			db = BaseApplication.dbHelper.getWritableDatabase();

			db.delete("t_mp_checkobject_result_user","destinationcode =? and checkformid=? and indexcode=? and objpath=? and vpstartdate=? and vpenddate=?", 
	        		new String[] {checkObjectResultBean.getDestinationCode(), checkObjectResultBean.getCheckFormId(), checkObjectResultBean.getIndexCode(), checkObjectResultBean.getObjPath(),
	        										checkObjectResultBean.getVpStartDate(), checkObjectResultBean.getVpEndDate()});

	        ContentValues contentValue = new ContentValues();
	        	contentValue.put("destinationcode", checkObjectResultBean.getDestinationCode());
	        	contentValue.put("destinationname", checkObjectResultBean.getDestinationName());
	        	contentValue.put("vpstartdate", checkObjectResultBean.getVpStartDate());
	        	contentValue.put("vpenddate", checkObjectResultBean.getVpEndDate());
    			contentValue.put("checkformid", checkObjectResultBean.getCheckFormId());
    			contentValue.put("indexcode", checkObjectResultBean.getIndexCode());   			
	        	contentValue.put("objpath", checkObjectResultBean.getObjPath());
	        	contentValue.put("objcode", checkObjectResultBean.getObjCode());
	        	contentValue.put("objname", checkObjectResultBean.getObjName());
	        	contentValue.put("checkitemlist", checkObjectResultBean.getCheckItemList());
	        	contentValue.put("rowversion", checkObjectResultBean.getRowversion());
	        	contentValue.put("pos_status", checkObjectResultBean.getPos_status());
	        	contentValue.put("destinationid", checkObjectResultBean.getDestinationId());
	        	contentValue.put("checkformrowversion", checkObjectResultBean.getCheckFormRowversion());
	        	contentValue.put("score", checkObjectResultBean.getScore());
	        	
	        db.insert("t_mp_checkobject_result_user", null, contentValue);
	        
	        if(db!=null)
				db.close();
		
		} catch (Exception ex) {
			Log.d(TAG, "saveCheckObjectResult failed!");
			isOK = false;
		} 
		
		return isOK;
	}
	
	
	//批量保存检查对象结果
		public static boolean saveCheckObjectResults(ArrayList<MPC_CheckObjectResultBean> checkObjectResultBeans){
			// Saves a batch inside one transaction: first all the deletes, then all the inserts.
			// Re-saved objects replace their old rows, and the whole batch commits or rolls back
			// together. An empty list returns true without changing anything.
			boolean isOK = true;
			SQLiteDatabase db = null;
			try {
				db = BaseApplication.dbHelper.getWritableDatabase();
				db.beginTransaction(); 
				// Each delete takes destination code, form id and index code from the first bean,
				// and object path and period from bean i, so the batch is expected to share those
				// first three values. Because every delete runs before any insert, no delete can
				// remove a row inserted earlier in this same batch.
				for (int i = 0; i < checkObjectResultBeans.size(); i++) {
					//先删除已有的同一对象结果
					db.delete("t_mp_checkobject_result_user","destinationcode =? and checkformid=? and indexcode=? and objpath= ? and vpstartdate=? and vpenddate=? ", 
			        		new String[] {checkObjectResultBeans.get(0).getDestinationCode(), checkObjectResultBeans.get(0).getCheckFormId(), checkObjectResultBeans.get(0).getIndexCode(), checkObjectResultBeans.get(i).getObjPath(),

					checkObjectResultBeans.get(i).getVpStartDate(), checkObjectResultBeans.get(i).getVpEndDate()});
				}
				
				for (int i = 0; i < checkObjectResultBeans.size(); i++) {
					
					ContentValues contentValue = new ContentValues();
		        	contentValue.put("destinationcode", checkObjectResultBeans.get(i).getDestinationCode());
		        	contentValue.put("destinationname", checkObjectResultBeans.get(i).getDestinationName());
		        	contentValue.put("vpstartdate", checkObjectResultBeans.get(i).getVpStartDate());
		        	contentValue.put("vpenddate", checkObjectResultBeans.get(i).getVpEndDate());
	    			contentValue.put("checkformid", checkObjectResultBeans.get(i).getCheckFormId());
	    			contentValue.put("indexcode", checkObjectResultBeans.get(i).getIndexCode());   			
		        	contentValue.put("objpath", checkObjectResultBeans.get(i).getObjPath());
		        	contentValue.put("objcode", checkObjectResultBeans.get(i).getObjCode());
		        	contentValue.put("objname", checkObjectResultBeans.get(i).getObjName());
		        	contentValue.put("checkitemlist", checkObjectResultBeans.get(i).getCheckItemList());
		        	contentValue.put("rowversion", checkObjectResultBeans.get(i).getRowversion());
		        	contentValue.put("pos_status", checkObjectResultBeans.get(i).getPos_status());
		        	contentValue.put("destinationid", checkObjectResultBeans.get(i).getDestinationId());
		        	contentValue.put("checkformrowversion", checkObjectResultBeans.get(i).getCheckFormRowversion());
		        	contentValue.put("score", checkObjectResultBeans.get(i).getScore());
		        db.insert("t_mp_checkobject_result_user", null, contentValue);
			        
				}
				// On success the transaction ends here. If anything above throws, the finally
				// block sees inTransaction() still true and ends it without the success mark,
				// which rolls back all the deletes and inserts.
				db.setTransactionSuccessful(); 
				db.endTransaction();
			
			} catch (Exception ex) {
				Log.d(TAG, "saveCheckObjectResult failed!");
				isOK = false;
			} finally {
				// Closes the database in every case, ending any open transaction first.
				if (db != null) {
					if (db.inTransaction())
						db.endTransaction();
					db.close();
				}
			}
			
			return isOK;
		}
	
	
	
	/**
	 * Lists every result for one form, form row version and period that has the given pos_status.
	 * Unlike the object-list lookup, the period must equal the stored vpstartdate and vpenddate
	 * columns exactly, rather than bounding the rowversion date. The check-item text is left
	 * unparsed, and no match or an error gives an empty list.
	 */
	public static ArrayList<MPC_CheckObjectResultBean> getCheckObjectResults(String destinationCode, String checkFormId, String checkFormRowversion, String vpStartdate, String vpEndDate, String posStatus)
	{

		ArrayList<MPC_CheckObjectResultBean> checkObjectResultBeans = new ArrayList<MPC_CheckObjectResultBean>();
		try {
			SQLiteDatabase db = BaseApplication.dbHelper.getReadableDatabase();
			
			String sql = "select * from t_mp_checkobject_result_user"
					+ " where destinationcode=? and checkformid=? and checkformrowversion=? and vpstartdate =? and vpenddate =? and pos_status=? " ;
			

			Cursor cur = db.rawQuery(sql, new String[] { destinationCode, checkFormId, checkFormRowversion, vpStartdate, vpEndDate, posStatus });

			while (cur != null && cur.moveToNext()) {
				// 判断是否已经读取完了记录，从而决定是否取下一个对象
				MPC_CheckObjectResultBean checkObjectResultBean = new MPC_CheckObjectResultBean();

				parseCheckObjectResultFromCursor(cur, checkObjectResultBean);
				
				checkObjectResultBeans.add(checkObjectResultBean);
				
					
			}
			if (cur != null) {
				cur.close();
			}
			if (db != null) {
				db.close();
			}
		} catch (Exception ex) {
			Log.d(TAG, "getCheckObjectResults failed!");
		} 

		return checkObjectResultBeans;
	}

	
/**
 * Runs the same lookup as the six-argument overload but without the pos_status filter, so rows of
 * every status are returned.
 */
public static ArrayList<MPC_CheckObjectResultBean> getCheckObjectResults(String destinationCode, String checkFormId, String checkFormRowversion, String vpStartdate, String vpEndDate)
{

	ArrayList<MPC_CheckObjectResultBean> checkObjectResultBeans = new ArrayList<MPC_CheckObjectResultBean>();
	try {
		SQLiteDatabase db = BaseApplication.dbHelper.getReadableDatabase();
		
		String sql = "select * from t_mp_checkobject_result_user"
				+ " where destinationcode=? and checkformid=? and checkformrowversion=? and vpstartdate =? and vpenddate =? " ;
		

		Cursor cur = db.rawQuery(sql, new String[] { destinationCode, checkFormId, checkFormRowversion, vpStartdate, vpEndDate });

		while (cur != null && cur.moveToNext()) {
			// 判断是否已经读取完了记录，从而决定是否取下一个对象
			MPC_CheckObjectResultBean checkObjectResultBean = new MPC_CheckObjectResultBean();

			parseCheckObjectResultFromCursor(cur, checkObjectResultBean);
			
			checkObjectResultBeans.add(checkObjectResultBean);
			
				
		}
		if (cur != null) {
			cur.close();
		}
		if (db != null) {
			db.close();
		}
	} catch (Exception ex) {
		Log.d(TAG, "getCheckObjectResults failed!");
	} 

	return checkObjectResultBeans;
}


/**
 * Returns one batch bean for each distinct combination of destination code and name, form id, form
 * row version, period and destination id among the rows with this pos_status. Each bean carries
 * its matching object results.
 */
public static ArrayList<MPC_CheckObjectBatchResultBean> getCheckObjectBatchResultBeans(String posStatus)
{

	ArrayList<MPC_CheckObjectBatchResultBean> checkObjectBatchResultBeans = new ArrayList<MPC_CheckObjectBatchResultBean>();
	try {
		SQLiteDatabase db = BaseApplication.dbHelper.getReadableDatabase();
		
		// The columns are read back by position, so the order of this select list must match the
		// order of the setters below.
		String sql = "select distinct destinationcode,destinationname,checkformid,checkformrowversion,vpstartdate,vpenddate,destinationid from t_mp_checkobject_result_user"
				+ " where pos_status=? " ;
		

		Cursor cur = db.rawQuery(sql, new String[] {posStatus });

		while (cur != null && cur.moveToNext()) {
			// 判断是否已经读取完了记录，从而决定是否取下一个对象
			MPC_CheckObjectBatchResultBean checkObjectBatchResultBean = new MPC_CheckObjectBatchResultBean();
			int i = 0;
			checkObjectBatchResultBean.setDestinationCode(cur.getString(i++));
			checkObjectBatchResultBean.setDestinationName(cur.getString(i++));
			checkObjectBatchResultBean.setCheckFormId(cur.getString(i++));
			checkObjectBatchResultBean.setCheckFormRowversion(cur.getString(i++));
			checkObjectBatchResultBean.setVpStartDate(cur.getString(i++));	
			checkObjectBatchResultBean.setVpEndDate(cur.getString(i++));
			checkObjectBatchResultBean.setDestinationId(cur.getString(i++));
			checkObjectBatchResultBeans.add(checkObjectBatchResultBean);
			
				
		}
		// The cursor and the database are closed before the per-batch lookups below, and each of
		// those lookups opens and closes the database on its own.
		if (cur != null) {
			cur.close();
		}
		if (db != null) {
			db.close();
		}

		if(checkObjectBatchResultBeans.size()>0)
		{
			// For each group, the six-argument overload fetches the rows with the same keys and
			// status. setOjblist is called only when at least one row comes back, so an empty
			// group keeps the bean's default. An exception here still returns the groups read so
			// far.
			for(int i = 0; i<checkObjectBatchResultBeans.size();i++)
			{
				ArrayList<MPC_CheckObjectResultBean> ojblist = MP_CheckObjectResultService.getCheckObjectResults(checkObjectBatchResultBeans.get(i).getDestinationCode(),checkObjectBatchResultBeans.get(i).getCheckFormId(),
						checkObjectBatchResultBeans.get(i).getCheckFormRowversion(),checkObjectBatchResultBeans.get(i).getVpStartDate(), 
						checkObjectBatchResultBeans.get(i).getVpEndDate(),posStatus);
				if(ojblist!=null && ojblist.size()>0)
				{
					checkObjectBatchResultBeans.get(i).setOjblist(ojblist);
				}
			}
		}
	} catch (Exception ex) {
		Log.d(TAG, "getCheckObjectResults failed!");
	} 

	return checkObjectBatchResultBeans;
}
	
	
	
	
	
}
