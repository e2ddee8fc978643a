/*
 * Static helpers over the app's shared SQLite database (BaseApplication.dbHelper) for
 * questionnaire results, questionnaires, news and their attachments, action-detail timing records
 * and courseware stages. Every method opens its own handle, runs one or two statements and closes
 * the handle in finally, so calls never nest a database handle and may be made one after another.
 * Failures inside each method's try block are logged under TAG and swallowed, so callers get 0, an
 * empty list, "0" or "" instead of an exception. Upload state is kept in POS_STATUS: rows created
 * on the device start as 'B' and are switched to 'M', while rows merged from a server JSON
 * response are written directly as 'M' with type 1. Server data enters through the two
 * processQuestionaireResultFormResponse methods, which look a row up by server id before choosing
 * between update and insert.
 */
package com.drasania.service;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.drasania.common.BaseApplication;
import com.drasania.model.ActionDetailsInfo;
import com.drasania.model.QuestionaireResultInfo;
import com.drasania.utils.OFUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MPLPortal_SQLiteServices {
	
	/**
	 * Log tag shared by every error log in this class.
	 */
	private final static String TAG = "SQLiteServices";
	
	/**
	 * 根据learningSessionId，courseId，coursewareId删除本地questionaire result信息的全部数据
	 * @param learningSessionId
	 * @param courseId
	 * @param coursewareId
	 */
	public static int deleteQuestionaireResultByCourseware(int learningSessionId, int courseId, int coursewareId){
		SQLiteDatabase db = BaseApplication.dbHelper.getWritableDatabase();
		int result = 0;
		try{
			// All three ids must match for a row to be removed; the return value is the number of
			// rows deleted, 0 when none matched or when the delete threw.
			result = db.delete("T_mpl_questionaire_result", "learningSessionId=? and course_id=? and courseware_id=?", 
					new String[]{String.valueOf(learningSessionId), String.valueOf(courseId), String.valueOf(coursewareId)});
		}catch(Exception e){
			Log.e(TAG, e.getMessage(), e);
		}finally{
			// The handle is closed on every path, so the next helper call opens a fresh one.
			if(db != null){
				db.close();
			}
		}
		return result;
	}
	
	/**
	 * 根据coursewareId和Id修改本地questionaire信息的数据
	 * @param values
	 * @param coursewareId
	 * @param id
	 * @return
	 */
	public static Long updateQuestionaireByIds(ContentValues values, int coursewareId, int id){
		SQLiteDatabase db = BaseApplication.dbHelper.getWritableDatabase();
		long  result = 0;
		try{
			 // This table uses the column names coursewareId and id, unlike courseware_id in the
			 // result table; the result is the number of rows changed, boxed to Long on return.
			 result = db.update("T_mpl_questionaire", values, "coursewareId=? and  id=?",
					 new String[]{String.valueOf(coursewareId), String.valueOf(id)});
		}catch(Exception e){
			Log.e(TAG, e.getMessage(), e);
		}finally{
			if(db != null){
				db.close();
			}
		}
		return result;
	}
	
	/**
	 * 插入一条questionaire信息
	 * @param values
	 * @return
	 */
	public static Long insertQuestionaire(ContentValues values){
		SQLiteDatabase db = BaseApplication.dbHelper.getWritableDatabase();
		long result = 0;
		try{
			// SQLiteDatabase.insert returns -1 on failure, so the method reports a 1/0 success
			// flag rather than the new row id.
			long _id = db.insert("T_mpl_questionaire", null, values);
			if(_id > 0){
				result = 1;
			}
		}catch(Exception e){
			Log.e(TAG, e.getMessage(), e);
		}finally{
			if(db != null){
				db.close();
			}
		}
		return result;
	}
	
	/**
	 * 获取课件下type为0的考试记录
	 * @param coursewareId
	 * @param learningSessionId
	 * @return
	 */
	public static List<QuestionaireResultInfo> getQuizeCount(int coursewareId, int learningSessionId){
		SQLiteDatabase db = BaseApplication.dbHelper.getReadableDatabase();
		List<QuestionaireResultInfo> qrList = new ArrayList<QuestionaireResultInfo>();
		Cursor cur = null;
		// Returns the full type-0 rows for one courseware and learning session, newest rowversion
		// first, not a count; the size of the list gives the count.
		String sql = "select ID, questionaire_result_id, learningSessionId, course_id, courseware_id, questionaireId, content, score, status, pos_status, type, rowversion from t_mpl_questionaire_result where courseware_id=? and learningSessionId=? and type = 0 and 1=1 order by rowversion desc ";
		try{
			cur = db.rawQuery(sql, new String[] {String.valueOf(coursewareId), String.valueOf(learningSessionId)});
			while(cur!=null && cur.moveToNext()){
				QuestionaireResultInfo qr = new QuestionaireResultInfo();
				// col walks the select list left to right, so the setter order below must follow
				// the column order of the query; changing one without the other shifts every
				// field.
				int col = 0;
				qr.setId(cur.getInt(col++));
				qr.setQuestionaireResultId(cur.getInt(col++));
				qr.setLearningSessionId(cur.getInt(col++));
				qr.setCourseId(cur.getInt(col++));
				qr.setCoursewareId(cur.getInt(col++));
				qr.setQuestionaireId(cur.getInt(col++));
				// content and score are read as strings while the id columns are read as ints.
				qr.setContent(cur.getString(col++));
				qr.setScore(cur.getString(col++));
				qr.setStatus(cur.getInt(col++));
				qr.setPosStatus(cur.getString(col++));
				qr.setType(cur.getInt(col++));
				qr.setRowversion(cur.getString(col++));
				qrList.add(qr);
			}
		}catch(Exception e){
			Log.e(TAG, e.getMessage(), e);
		}finally{
			if(cur != null){
				cur.close();
			}
			if(db != null){
				db.close();
			}
		}
		
		return qrList;
	}
	
	/**
	 * 获取本地已下载的记录和未上传的记录
	 * @param coursewareId
	 * @param learningSessionId
	 */
	public static List<QuestionaireResultInfo> getCloudAndLocalQuestionaireResultList(int coursewareId, int learningSessionId){
		SQLiteDatabase db = BaseApplication.dbHelper.getReadableDatabase();
		List<QuestionaireResultInfo> qrList = new ArrayList<QuestionaireResultInfo>();
		// First query: type-1 rows already in 'M' state for this courseware and session.
		String sql = "select ID, questionaire_result_id, learningSessionId,  course_id, courseware_id, questionaireId, content, score, status, pos_status, type, rowversion from t_mpl_questionaire_result where courseware_id=? and learningSessionId=? and type = 1 and POS_STATUS = 'M' and 1=1 order by rowversion desc ";
		
		// Second query: type-0 rows still in 'B' state for the same courseware and session.
		String sql2 = "select ID, questionaire_result_id, learningSessionId, course_id, courseware_id, questionaireId, content, score, status, pos_status, type, rowversion from t_mpl_questionaire_result where courseware_id=? and learningSessionId=? and type = 0 and POS_STATUS = 'B' and 1=1 order by rowversion desc ";
		
		try{
			// Type-1 'M' rows are appended first and type-0 'B' rows after them, each group sorted
			// by rowversion on its own, so the combined list is not globally ordered.
			Cursor cur = db.rawQuery(sql, new String[] {String.valueOf(coursewareId), String.valueOf(learningSessionId)});
			while(cur!=null && cur.moveToNext()){
				QuestionaireResultInfo qr = new QuestionaireResultInfo();
				int col = 0;
				qr.setId(cur.getInt(col++));
				qr.setQuestionaireResultId(cur.getInt(col++));
				qr.setLearningSessionId(cur.getInt(col++));
				qr.setCourseId(cur.getInt(col++));
				qr.setCoursewareId(cur.getInt(col++));
				qr.setQuestionaireId(cur.getInt(col++));
				qr.setContent(cur.getString(col++));
				qr.setScore(cur.getString(col++));
				qr.setStatus(cur.getInt(col++));
				qr.setPosStatus(cur.getString(col++));
				qr.setType(cur.getInt(col++));
				qr.setRowversion(cur.getString(col++));
				qrList.add(qr);
			}
			
			// The first cursor is closed before the second query is opened on the same handle.
			if(cur != null)
				cur.close();
			
			Cursor cur2 = db.rawQuery(sql2, new String[] {String.valueOf(coursewareId), String.valueOf(learningSessionId)});
			while(cur2!=null && cur2.moveToNext()){
				QuestionaireResultInfo qr = new QuestionaireResultInfo();
				int col = 0;
				qr.setId(cur2.getInt(col++));
				qr.setQuestionaireResultId(cur2.getInt(col++));
				qr.setLearningSessionId(cur2.getInt(col++));
				qr.setCourseId(cur2.getInt(col++));
				qr.setCoursewareId(cur2.getInt(col++));
				qr.setQuestionaireId(cur2.getInt(col++));
				qr.setContent(cur2.getString(col++));
				qr.setScore(cur2.getString(col++));
				qr.setStatus(cur2.getInt(col++));
				qr.setPosStatus(cur2.getString(col++));
				qr.setType(cur2.getInt(col++));
				qr.setRowversion(cur2.getString(col++));
				qrList.add(qr);
			}
			
			if(cur2 != null)
				cur2.close();
			
		}catch(Exception e){
			Log.e(TAG, e.getMessage(), e);
		}finally{
			if(db != null){
				db.close();
			}
		}
		return qrList;
	}
	
	/**
	 * 获取所有的exam result信息,并可根据status和上传状态查询
	 * @param status
	 * @param posStatus
	 */
	public static List<QuestionaireResultInfo> getAllQuestionaireResultListByUploadStatus(int status, String posStatus){
		SQLiteDatabase db = BaseApplication.dbHelper.getReadableDatabase();
		List<QuestionaireResultInfo> qrList = new ArrayList<QuestionaireResultInfo>();
		Cursor cur = null;
		List<String> args = new ArrayList<String>();
		String sql = "select ID, questionaire_result_id, learningSessionId, course_id, courseware_id, questionaireId, content, score, status, pos_status, type, rowversion from t_mpl_questionaire_result where 1=1 ";
		// A negative status drops the status filter; otherwise the int is spliced directly into
		// the SQL text.
		if(status >= 0){
			sql += "and status="+status+" ";
		}
		
		// A null or empty posStatus drops that filter; for example status -1 with posStatus "B"
		// gives "where 1=1 and POS_STATUS=? order by rowversion desc" with args ["B"].
		if(posStatus != null && posStatus.length() >0){
			sql += "and POS_STATUS=? ";
			args.add(posStatus);
		}
		sql += "order by rowversion desc ";
		try{
			// With no filter the argument array is empty and every row of the table is returned.
			cur = db.rawQuery(sql, args.toArray(new String[0]));
			while(cur!=null && cur.moveToNext()){
				QuestionaireResultInfo qr = new QuestionaireResultInfo();
				int col = 0;
				qr.setId(cur.getInt(col++));
				qr.setQuestionaireResultId(cur.getInt(col++));
				qr.setLearningSessionId(cur.getInt(col++));
				qr.setCourseId(cur.getInt(col++));
				qr.setCoursewareId(cur.getInt(col++));
				qr.setQuestionaireId(cur.getInt(col++));
				qr.setContent(cur.getString(col++));
				qr.setScore(cur.getString(col++));
				qr.setStatus(cur.getInt(col++));
				qr.setPosStatus(cur.getString(col++));
				qr.setType(cur.getInt(col++));
				qr.setRowversion(cur.getString(col++));
				qrList.add(qr);
			}
		}catch(Exception e){
			Log.e(TAG, e.getMessage(), e);
		}finally{
			if(cur != null){
				cur.close();
			}
			if(db != null){
				db.close();
			}
		}
		return qrList;
	}

	/**
	 * Reads status-2 rows for one courseware and session, choosing the upload state from the flag.
	 */
	public static List<QuestionaireResultInfo> getQuestionaireResultListByUploaded(int coursewareId, int learningSessionId, boolean isUpload){
		// Stays null only when the inner call throws outside its own try block, for example while
		// opening the database.
		List<QuestionaireResultInfo> qrList = null;
		try{
			// isUpload true selects 'M' rows and false selects 'B' rows.
			String posStatus = "B";
			if(isUpload){
				posStatus = "M";
			}
			qrList = getQuestionaireResultListByStatus(coursewareId, learningSessionId, 2, posStatus);
		}catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
		return qrList;
	}
	
	/**
	 * 根据coursewareId和learningSessionId获取exam result信息，根据status和pos_status进行查询
	 * @param coursewareId
	 * @param learningSessionId
	 */
	public static List<QuestionaireResultInfo> getQuestionaireResultListByStatus(int coursewareId, int learningSessionId, int status, String posStatus){
		SQLiteDatabase db = BaseApplication.dbHelper.getReadableDatabase();
		List<QuestionaireResultInfo> qrList = new ArrayList<QuestionaireResultInfo>();
		Cursor cur = null;
		List<String> args = new ArrayList<String>();
		// Arguments are appended in the same order as the ? placeholders: coursewareId,
		// learningSessionId, then posStatus if present.
		args.add(String.valueOf(coursewareId));
		args.add(String.valueOf(learningSessionId));
		String sql = "select ID, questionaire_result_id, learningSessionId, course_id, courseware_id, questionaireId, content, score, status, pos_status, type, rowversion from t_mpl_questionaire_result where courseware_id=? and learningSessionId=? ";
		// As in the method above, a negative status skips this filter;
		// getQuestionaireResultListByUploaded always passes 2.
		if(status >= 0){
			sql += "and status="+status+" ";
		}

		if(posStatus != null && posStatus.length() >0){
			sql += "and POS_STATUS=? ";
			args.add(posStatus);
		}
		sql += "order by rowversion desc ";
		try{
			cur = db.rawQuery(sql, args.toArray(new String[0]));
			while(cur!=null && cur.moveToNext()){
				QuestionaireResultInfo qr = new QuestionaireResultInfo();
				int col = 0;
				qr.setId(cur.getInt(col++));
				qr.setQuestionaireResultId(cur.getInt(col++));
				qr.setLearningSessionId(cur.getInt(col++));
				qr.setCourseId(cur.getInt(col++));
				qr.setCoursewareId(cur.getInt(col++));
				qr.setQuestionaireId(cur.getInt(col++));
				qr.setContent(cur.getString(col++));
				qr.setScore(cur.getString(col++));
				qr.setStatus(cur.getInt(col++));
				qr.setPosStatus(cur.getString(col++));
				qr.setType(cur.getInt(col++));
				qr.setRowversion(cur.getString(col++));
				qrList.add(qr);
			}
		}catch(Exception e){
			Log.e(TAG, e.getMessage(), e);
		}finally{
			if(cur != null){
				cur.close();
			}
			if(db != null){
				db.close();
			}
		}
		return qrList;
	}
	
	/**
	 * 查询出课件question表中最大的rowversion
	 * @param coursewareId
	 * @return
	 */
	public static String getMaxQuestinaireResultTime(int coursewareId){
		SQLiteDatabase db = BaseApplication.dbHelper.getReadableDatabase();
		Cursor cur = null;
		// "0" is returned when the courseware has no rows or the query fails.
		String maxRowversion = "0";
		// Covers every learning session of the courseware; max() compares values as stored, which
		// for text is lexicographic order.
		String sql = "select max(rowversion) from t_mpl_questionaire_result where 1=1 and courseware_id=? ";
		try{
			cur = db.rawQuery(sql, new String[]{String.valueOf(coursewareId)});
			while(cur!=null && cur.moveToNext()){
				// max() over no matching rows still yields one row whose value is NULL, so the
				// null check keeps the "0" default.
				if (!cur.isNull(0)) maxRowversion = cur.getString(0);
			}
		}catch(Exception e){
			Log.e(TAG, e.getMessage(), e);
		}finally{
			if(cur != null){
				cur.close();
			}
			if(db != null){
				db.close();
			}
		}
		return maxRowversion;
	}
	
	/**
	 * 新增一个考试后台的考试记录（status-->B-back）
	 * @param qr
	 * @return
	 */
	public static Long insertQuestionaireResult(QuestionaireResultInfo qr){
		long result = 0;
		try{
			// questionaire_result_id is not put, so the server id is left to the table's default
			// until a later update sets it.
			ContentValues values = new ContentValues();
			values.put("learningSessionId", qr.getLearningSessionId());
			values.put("course_id", qr.getCourseId());
			values.put("courseware_id", qr.getCoursewareId());
			values.put("questionaireId", qr.getQuestionaireId());
			values.put("content", qr.getContent());
			values.put("score", qr.getScore());
			values.put("status", qr.getStatus());
			// POS_STATUS is always 'B' here, whatever qr.getPosStatus() holds.
			values.put("POS_STATUS", "B");
			values.put("type", qr.getType());
			// ROWVERSION is stamped with the current time from OFUtils instead of qr's rowversion.
			values.put("ROWVERSION", OFUtils.getCurrentDateTime());
			// Delegates to the ContentValues overload, so the result is its 1/0 success flag.
			result = insertQuestionaireResult(values);
		}catch(Exception e){
			Log.e(TAG, e.getMessage(), e);
		}
		return result;
	}
	
	/**
	 * 将考试后台的记录的上传状态由B改为M-mobile
	 * @param id the table id
	 * @return
	 */
	public static int updateQuestionaireResultStatus(int id){
		SQLiteDatabase db = BaseApplication.dbHelper.getWritableDatabase();
		int result = 0;
		try{
			// Only type-0 rows still in 'B' are switched to 'M'.
			String sql = "update T_mpl_questionaire_result set POS_STATUS ='M' where POS_STATUS ='B' and type = 0 ";
			// An id of 0 or less leaves out the id filter, so every type-0 'B' row is switched at
			// once.
			if(id > 0){
				sql+= "and id="+id+" and "+
				"1=1";
			}
			db.execSQL(sql);
			// 1 means the statement ran; execSQL gives no affected-row count, so it does not prove
			// that a row changed.
			result = 1;
		}catch(Exception e){
			Log.e(TAG, e.getMessage(), e);
		}finally{
			if(db != null){
				db.close();
			}
		}
		return result;
	}
	
	/**
	 * 修改考试的考试后台的考试记录
	 * @param qr
	 * @param id table id
	 * @param questionaire_result_id the id in server
	 * @return
	 */
	public static Long updateQuestionaireResult(QuestionaireResultInfo qr, int id, int questionaire_result_id, int type){
		long result = 0;
		try{
			ContentValues values = new ContentValues();
			// The id column is written from qr.getId() while the row is located by the id
			// parameter, so the two should agree.
			values.put("id", qr.getId());
			values.put("questionaire_result_id", qr.getQuestionaireResultId());
			values.put("learningSessionId", qr.getLearningSessionId());
			values.put("course_id", qr.getCourseId());
			values.put("courseware_id", qr.getCoursewareId());
			values.put("questionaireId", qr.getQuestionaireId());
			values.put("content", qr.getContent());
			values.put("score", qr.getScore());
			values.put("status", qr.getStatus());
			values.put("POS_STATUS", qr.getPosStatus());
			values.put("type", qr.getType());
			// ROWVERSION is refreshed to the current time on every update.
			values.put("ROWVERSION", OFUtils.getCurrentDateTime());
			// The row is located by local id when id > 0, else by server id, always limited to the
			// given type; if both ids are 0 or less nothing is updated and 0 is returned.
			result = updateQuestionaireResultById(values, id, questionaire_result_id, type);
		}catch(Exception e){
			Log.e(TAG, e.getMessage(), e);
		}
		return result;
	}
	
	/**
	 * 根据id删除本地的考试记录
	 * @param id the table id
	 * @return
	 */
	public static Long deleteQuestionaireResultById(int id){
		SQLiteDatabase db = BaseApplication.dbHelper.getWritableDatabase();
		long  result = 0;
		try{
			 // Returns the number of rows removed, 0 when the id does not exist.
			 result = db.delete("T_mpl_questionaire_result", "id=?", 
					 new String[]{String.valueOf(id)});
		}catch(Exception e){
			Log.e(TAG, e.getMessage(), e);
		}finally{
			if(db != null){
				db.close();
			}
		}
		return result;
	}
	
	
	/**
	 * 根据返回json串，循环处理questionaire信息
	 * @param bodyArray_data json array
	 * @param resultMap the map 
	 * @return
	 */
	public static int processQuestionaireResultFormResponse(JSONArray bodyArray_data, Map<String, Object> resultMap){
		// count sums rows updated plus 1 for each successful insert; ids collects the server ids
		// of elements that were handled.
		int count = 0;
		String ids = "";
		try{
			if(bodyArray_data != null && bodyArray_data.length() != 0){
				for(int i=0; i<bodyArray_data.length(); i++){
					JSONObject bodyObject_inner = bodyArray_data.getJSONObject(i);
					ContentValues contentValue = new ContentValues();
					// The server id becomes questionaire_result_id; the local id is assigned on
					// insert.
					int id = bodyObject_inner.getInt("id");
					contentValue.put("questionaire_result_id", id);
					contentValue.put("learningSessionId", bodyObject_inner.getInt("learningSessionId"));
					contentValue.put("course_id", bodyObject_inner.getString("courseid"));
					contentValue.put("courseware_id", bodyObject_inner.getString("coursewareid"));
					contentValue.put("questionaireId", bodyObject_inner.getString("questionaireId"));
					contentValue.put("content", bodyObject_inner.getString("content"));
					contentValue.put("score", bodyObject_inner.getString("score"));
					// Downloaded rows are stored as status 2, POS_STATUS 'M' and type 1, the set
					// that getCloudAndLocalQuestionaireResultList and
					// getQuestionaireResultListByUploaded(..., true) read back.
					contentValue.put("status", 2);
					contentValue.put("POS_STATUS", "M");
					contentValue.put("type", 1);
					contentValue.put("ROWVERSION", bodyObject_inner.getString("rowversion"));
					
					// Looks up an existing type-1 row by server id; getQuestionaireResultById
					// returns an empty object when nothing matches, so the id check below
					// separates the two cases.
					QuestionaireResultInfo qr = getQuestionaireResultById(0, id, 1);
					if(qr != null && qr.getId() > 0){
						// The existing row is updated by its local id, so a repeated download
						// overwrites it instead of duplicating it.
						count += updateQuestionaireResultById(contentValue, qr.getId(), id, 1);
					}else{
						count +=insertQuestionaireResult(contentValue);
					}
					
					// Each id is prefixed with a comma, for example ids 5 and 9 build ",5,9",
					// which substring(1) turns into "5,9".
					ids+=","+id;
				}
			}
		}catch(Exception e){
			// A missing key or bad element aborts the loop and reports 0, but rows already written
			// stay in the table and their ids are still put into resultMap below.
			count = 0;
			Log.e(TAG, e.getMessage(), e);
		}
		if(ids.length() > 0){
			// resultMap must be non-null whenever at least one element was handled; it is left
			// untouched when ids stays empty.
			resultMap.put("ids", ids.substring(1));
		}
		return count;
	}
	
	/**
	 * 根据本地库的ID或服务器的ID查询其中的记录
	 * @param id the table id
	 * @param questionaire_result_id the server id 
	 * @return
	 */
	public static QuestionaireResultInfo getQuestionaireResultById(int id, int questionaire_result_id, int type){
		SQLiteDatabase db = BaseApplication.dbHelper.getReadableDatabase();
		// A new empty object is returned even when no row matches, so callers test getId() > 0
		// rather than null.
		QuestionaireResultInfo qr = new QuestionaireResultInfo();
		Cursor cur = null;
		String sql;
		// id > 0 selects by local id; otherwise the server id is used; either number is spliced
		// into the SQL while type is bound.
		if(id > 0){
			sql = "select ID, questionaire_result_id, learningSessionId, course_id, courseware_id, questionaireId, content, score, status, pos_status, type, rowversion from t_mpl_questionaire_result where id = "
					+ id + " and type = ? and 1=1";
		}else{
			sql = "select ID, questionaire_result_id, learningSessionId, course_id, courseware_id, questionaireId, content, score, status, pos_status, type, rowversion from t_mpl_questionaire_result where questionaire_result_id = "
					+ questionaire_result_id + " and type = ? and 1=1";
		}
		
		try{
			cur = db.rawQuery(sql, new String[]{String.valueOf(type)});
			// If several rows match, each one overwrites the same object and the last row read
			// wins.
			while(cur!=null && cur.moveToNext()){
				int col = 0;
				qr.setId(cur.getInt(col++));
				qr.setQuestionaireResultId(cur.getInt(col++));
				qr.setLearningSessionId(cur.getInt(col++));
				qr.setCourseId(cur.getInt(col++));
				qr.setCoursewareId(cur.getInt(col++));
				qr.setQuestionaireId(cur.getInt(col++));
				qr.setContent(cur.getString(col++));
				qr.setScore(cur.getString(col++));
				qr.setStatus(cur.getInt(col++));
				qr.setPosStatus(cur.getString(col++));
				qr.setType(cur.getInt(col++));
				qr.setRowversion(cur.getString(col++));
			}
		}catch(Exception e){
			Log.e(TAG, e.getMessage(), e);
		}finally{
			if(cur != null){
				cur.close();
			}
			if(db != null){
				db.close();
			}
		}
		return qr;
	}
	
	/**
	 * 根据本地库的ID或服务器的ID修改其中的记录
	 * @param values
	 * @param id the table id
	 * @param questionaire_result_id the server id
	 * @return
	 */
	public static Long updateQuestionaireResultById(ContentValues values, int id, int questionaire_result_id, int type){
		SQLiteDatabase db = BaseApplication.dbHelper.getWritableDatabase();
		long  result = 0;
		try{
			// The local id takes priority; the server id is used only when id is 0 or less, and
			// when both are 0 or less the method returns 0 without touching the table.
			if(id > 0){
				result = db.update("T_mpl_questionaire_result", values, "id=? and type = ?",
						new String[]{String.valueOf(id), String.valueOf(type)});
			}else if(questionaire_result_id > 0){
				result = db.update("T_mpl_questionaire_result", values, "questionaire_result_id=? and type = ?",
						new String[]{String.valueOf(questionaire_result_id), String.valueOf(type)});
			}
		}catch(Exception e){
			Log.e(TAG, e.getMessage(), e);
		}finally{
			if(db != null){
				db.close();
			}
		}
		return result;
	}
	
	/**
	 * 新增一个questionaire result信息
	 * @param values
	 * @return
	 */
	public static Long insertQuestionaireResult(ContentValues values){
		SQLiteDatabase db = BaseApplication.dbHelper.getWritableDatabase();
		long result = 0;
		try{
			// Returns 1 when a row was inserted and 0 on failure, which lets callers add the
			// result to a count.
			long _id = db.insert("T_mpl_questionaire_result", null, values);
			if(_id > 0){
				result = 1;
			}
		}catch(Exception e){
			Log.e(TAG, e.getMessage(), e);
		}finally{
			if(db != null){
				db.close();
			}
		}
		return result;
	}
	
	/**
	 * 根据返回json串，循环处理questionaire信息
	 * @param bodyArray_data json array
	 * @param resultMap the map 
	 * @return
	 */
	public static int processQuestionaireResultFormResponse2(JSONArray bodyArray_data, Map<String, Object> resultMap){
		// Same merge as processQuestionaireResultFormResponse but reading a different set of JSON
		// keys.
		int count = 0;
		String ids = "";
		try{
			if(bodyArray_data != null && bodyArray_data.length() != 0){
				for(int i=0; i<bodyArray_data.length(); i++){
					JSONObject bodyObject_inner = bodyArray_data.getJSONObject(i);
					ContentValues contentValue = new ContentValues();
					int id = bodyObject_inner.getInt("id");
					contentValue.put("questionaire_result_id", id);
					// Keys here are all lowercase, and content and rowversion come from
					// questionaireresultcontent and questionaireresultrowversion.
					contentValue.put("learningSessionId", bodyObject_inner.getInt("learningsessionid"));
					contentValue.put("course_id", bodyObject_inner.getString("courseid"));
					contentValue.put("courseware_id", bodyObject_inner.getString("coursewareid"));
					contentValue.put("questionaireId", bodyObject_inner.getString("questionaireid"));
					contentValue.put("content", bodyObject_inner.getString("questionaireresultcontent"));
					contentValue.put("score", bodyObject_inner.getString("score"));
					contentValue.put("status", 2);
					contentValue.put("POS_STATUS", "M");
					contentValue.put("type", 1);
					contentValue.put("ROWVERSION", bodyObject_inner.getString("questionaireresultrowversion"));
					
					// Rows that already exist for this server id are not updated; they are only
					// counted.
					QuestionaireResultInfo qr = getQuestionaireResultById(0, id, 1);
					if(qr != null && qr.getId() > 0){
						// An existing row adds 1 to count, so count equals the number of elements
						// either found or inserted.
						count++;
					}else{
						count +=insertQuestionaireResult(contentValue);
					}
					
					ids+=","+id;
				}
			}
		}catch(Exception e){
			// As in the first variant, a failure resets count to 0 while the rows already inserted
			// and the collected ids are kept.
			count = 0;
			Log.e(TAG, e.getMessage(), e);
		}
		if(ids.length() > 0){
			resultMap.put("ids", ids.substring(1));
		}
		return count;
	}
	
	/***N-未读，Y-已读，将新闻标记为已读*/
	public static long updateNewsStage(String stage, int id){
		long result = 0;
		try{
			ContentValues values = new ContentValues();
			// is_read is set to "Y" through updateNews, so the return value is its affected-row
			// count, 0 on failure.
			values.put("is_read", "Y");
			result = updateNews(values, id);
		}catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
		return result;
	}
	
	/***
	 * 保存一个附件的信息
	 * @param values
	 * @return
	 */
	public static Long insertNewsAttachment(ContentValues values){
		SQLiteDatabase db = BaseApplication.dbHelper.getWritableDatabase();
		long result = 0;
		try{
			// Returns a 1/0 success flag, not the new row id.
			long _id = db.insert("T_pr_PublishAndRemind_Attachment", null, values);
			if(_id > 0){
				result = 1;
			}
		}catch(Exception e){
			Log.e(TAG, e.getMessage(), e);
		}finally{
			if(db != null){
				db.close();
			}
		}
		return result;
	}
	
	/***
	 * 根据Id编辑本地的新闻附件
	 * @param values
	 * @param id
	 * @return
	 */
	public static Long updateNewsAttachment(ContentValues values, int id){
		SQLiteDatabase db = BaseApplication.dbHelper.getWritableDatabase();
		long  result = 0;
		try{
			// Returns the number of attachment rows changed for this id.
			result = db.update("T_pr_PublishAndRemind_Attachment", values, "id=?",
					new String[]{String.valueOf(id)});
		}catch(Exception e){
			Log.e(TAG, e.getMessage(), e);
		}finally{
			if(db != null){
				db.close();
			}
		}
		return result;
	}
	
	/**
	 * 保存一个新闻
	 * @param values
	 * @return
	 */
	public static Long insertNews(ContentValues values){
		SQLiteDatabase db = BaseApplication.dbHelper.getWritableDatabase();
		long result = 0;
		try{
			// Returns a 1/0 success flag, not the new row id.
			long _id = db.insert("T_pr_PublishAndRemind", null, values);
			if(_id > 0){
				result = 1;
			}
		}catch(Exception e){
			Log.e(TAG, e.getMessage(), e);
		}finally{
			if(db != null){
				db.close();
			}
		}
		return result;
	}
	
	/**
	 * 根据Id编辑本地的新闻
	 * @param values
	 * @param id
	 * @return
	 */
	public static Long updateNews(ContentValues values, int id){
		SQLiteDatabase db = BaseApplication.dbHelper.getWritableDatabase();
		long  result = 0;
		try{
			// Returns the number of news rows changed; updateNewsStage relies on this.
			result = db.update("T_pr_PublishAndRemind", values, "id=?",
					new String[]{String.valueOf(id)});
		}catch(Exception e){
			Log.e(TAG, e.getMessage(), e);
		}finally{
			if(db != null){
				db.close();
			}
		}
		return result;
	}
	
	/**
	 * Copies every field except the id into ContentValues and delegates to the insert overload,
	 * returning its 1/0 flag.
	 */
	public static Long insertActionDetails(ActionDetailsInfo actionDetails){
		long result = 0;
		try{
			ContentValues values = new ContentValues();
			values.put("userId", actionDetails.getUserId());
			values.put("actionType", actionDetails.getActionType());
			values.put("startTime", actionDetails.getStartTime());
			values.put("endTime", actionDetails.getEndTime());
			values.put("pos_status", actionDetails.getPosStatus());
			values.put("rowversion", actionDetails.getRowversion());
			// appendColum is the key that later lookups and status updates match against.
			values.put("appendColum", actionDetails.getAppendColum());
			result = insertActionDetails(values);
		}catch(Exception e){
			Log.e(TAG, e.getMessage(), e);
		}
		return result;
	}
	
	public static Long insertActionDetails(ContentValues values){
		SQLiteDatabase db = BaseApplication.dbHelper.getWritableDatabase();
		long result = 0;
		try{
			// Returns 1 when the row was inserted, 0 otherwise.
			long _id = db.insert("T_ActionDetails", null, values);
			if(_id > 0){
				result = 1;
			}
		}catch(Exception e){
			Log.e(TAG, e.getMessage(), e);
		}finally{
			if(db != null){
				db.close();
			}
		}
		return result;
	}
	
	public static Long updateActionDetailsStatus(String ids){
		SQLiteDatabase db = BaseApplication.dbHelper.getWritableDatabase();
		long result = 0;
		try{
			List<String> args = new ArrayList<String>();
			// Switches action records from 'B' to 'M'.
			String sql = "update T_ActionDetails set POS_STATUS ='M' where POS_STATUS ='B' ";
			// ids is matched as one whole appendColum value, not split into a list; null or empty
			// switches every 'B' row.
			if(ids != null && !"".equals(ids)){
				sql += "and appendColum=? ";
				args.add(ids);
			}
			sql += "and 1=1";
			// The bind array is empty when no ids filter was added, which matches the number of
			// placeholders in that case.
			db.execSQL(sql, args.toArray());
			// 1 means the statement ran, not that any row changed.
			result = 1;
		}catch(Exception e){
			Log.e(TAG, e.getMessage(), e);
		}finally{
			if(db != null){
				db.close();
			}
		}
		return result;
	}
	
	public static List<ActionDetailsInfo> getActionDetailsListByids(String ids, int type){
		SQLiteDatabase db = BaseApplication.dbHelper.getReadableDatabase();
		List<ActionDetailsInfo> adList = new ArrayList<ActionDetailsInfo>();
		Cursor cur = null;
		// appendColum must equal the given string exactly.
		String sql = "select id, userId, actionType, startTime, endTime, pos_status, rowversion, appendColum from T_ActionDetails where appendColum = ? ";
		// A type of 0 returns every action type; any other value is spliced into the SQL.
		if(type != 0){
			sql += "and actionType = "+type+" ";
		}
		sql += "and 1=1";
		
		try{
			// String.valueOf turns a null ids into the text "null", which is then matched
			// literally.
			cur = db.rawQuery(sql, new String[]{String.valueOf(ids)});
			while(cur!=null && cur.moveToNext()){
				ActionDetailsInfo ad = new ActionDetailsInfo();
				int col = 0;
				ad.setId(cur.getInt(col++));
				ad.setUserId(cur.getInt(col++));
				ad.setActionType(cur.getInt(col++));
				ad.setStartTime(cur.getString(col++));
				ad.setEndTime(cur.getString(col++));
				ad.setPosStatus(cur.getString(col++));
				ad.setRowversion(cur.getString(col++));
				ad.setAppendColum(cur.getString(col++));
				adList.add(ad);
			}
		}catch(Exception e){
			Log.e(TAG, e.getMessage(), e);
		}finally{
			if(cur != null){
				cur.close();
			}
			if(db != null){
				db.close();
			}
		}
		return adList;
	}
	
	public static List<ActionDetailsInfo> getActionDetailsListByUnupload(){
		SQLiteDatabase db = BaseApplication.dbHelper.getReadableDatabase();
		List<ActionDetailsInfo> adList = new ArrayList<ActionDetailsInfo>();
		Cursor cur = null;
		// Returns every record still in 'B' state, in no particular order, since the query has no
		// order by.
		String sql = "select id, userId, actionType, startTime, endTime, pos_status, rowversion, appendColum from T_ActionDetails where POS_STATUS = 'B' ";
		try{
			cur = db.rawQuery(sql, null);
			while(cur!=null && cur.moveToNext()){
				ActionDetailsInfo ad = new ActionDetailsInfo();
				int col = 0;
				ad.setId(cur.getInt(col++));
				ad.setUserId(cur.getInt(col++));
				ad.setActionType(cur.getInt(col++));
				ad.setStartTime(cur.getString(col++));
				ad.setEndTime(cur.getString(col++));
				ad.setPosStatus(cur.getString(col++));
				ad.setRowversion(cur.getString(col++));
				ad.setAppendColum(cur.getString(col++));
				adList.add(ad);
			}
		}catch(Exception e){
			Log.e(TAG, e.getMessage(), e);
		}finally{
			if(cur != null){
				cur.close();
			}
			if(db != null){
				db.close();
			}
		}
		return adList;
	}
	
	public static String getTotalStudyTime(String ids, String courseId, int type){
		String studytime = "";
		try{
			// The three counters start at 0, so an empty record list yields "0#0#0".
			int hour = 0;
			int min = 0;
			int second = 0;
			List<ActionDetailsInfo> adList = getActionDetailsByIdsAndType(ids, courseId, type);
			for(int i=0; i<adList.size(); i++){
				ActionDetailsInfo obj = adList.get(i);
				// Both times must be in yyyy-MM-dd HH:mm:ss form; a parse failure or null time
				// lands in the catch and the method returns "".
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date startTime = format.parse(obj.getStartTime());
				Date endTime = format.parse(obj.getEndTime());
				// Each record contributes its end minus start in whole seconds, truncated toward
				// zero.
				Long s = (endTime.getTime() - startTime.getTime())/1000;
				second = (int) (second + s);
			}
			// Seconds are split into hours, minutes and seconds; for example 3725 seconds gives
			// min 62, then hour 1, min 2, second 5.
			if(second >= 60){
				min =  second/60;
				if(min >= 60){
					hour =  min/60;
					min = min%60;
				}
				second = second%60;
			}
			// 不足一分钟的部分按一分钟计
			if(second > 0){
				min = min + 1;
			}
			studytime =hour+"#"+min+"#"+second;
		}catch(Exception e){
			Log.e(TAG, e.getMessage(), e);
		}
		return studytime;
	}
	
	public static List<ActionDetailsInfo> getActionDetailsByIdsAndType(String ids, String courseIds, int type){
		SQLiteDatabase db = BaseApplication.dbHelper.getReadableDatabase();
		List<ActionDetailsInfo> adList = new ArrayList<ActionDetailsInfo>();
		Cursor cur = null;
		String sql = "";
		String[] args = null;
		// A non-empty ids takes priority and is matched exactly on appendColum, limited to the
		// given actionType, newest first.
		if(ids != null && !"".equals(ids)){
		    sql = "select id, userId, actionType, startTime, endTime, pos_status, rowversion, appendColum from T_ActionDetails where appendColum = ? and actionType="
		    		+ type + " order by rowversion desc";
		    args = new String[]{ids};
		}else if(courseIds != null && !"".equals(courseIds)){
			// Otherwise the course id becomes a LIKE prefix, so "12" becomes "12%" and matches
			// every appendColum that starts with those characters.
			courseIds += "%";
			sql = "select id, userId, actionType, startTime, endTime, pos_status, rowversion, appendColum from T_ActionDetails where appendColum like ? and actionType="
					+ type + " order by rowversion desc";
			args = new String[]{courseIds};
		}
		try{
			cur = db.rawQuery(sql, args);
			while(cur!=null && cur.moveToNext()){
				ActionDetailsInfo ad = new ActionDetailsInfo();
				int col = 0;
				ad.setId(cur.getInt(col++));
				ad.setUserId(cur.getInt(col++));
				ad.setActionType(cur.getInt(col++));
				ad.setStartTime(cur.getString(col++));
				ad.setEndTime(cur.getString(col++));
				ad.setPosStatus(cur.getString(col++));
				ad.setRowversion(cur.getString(col++));
				ad.setAppendColum(cur.getString(col++));
				adList.add(ad);
			}
		}catch(Exception e){
			Log.e(TAG, e.getMessage(), e);
		}finally{
			if(cur != null){
				cur.close();
			}
			if(db != null){
				db.close();
			}
		}
		return adList;
	}
	
	public static Long updateCoursewareMobilestageById(int intstage_mobile, int id, int learningSessionId, int courseId){
		SQLiteDatabase db = BaseApplication.dbHelper.getWritableDatabase();
		long result = 0;
		try{
			// Sets stage_mobile for a courseware row identified by id, learning session and course
			// together.
			String sql = "update T_mpl_Courseware set stage_mobile=? where Id=? and learningSessionId=? and courseId=? ";
			db.execSQL(sql, new String[]{String.valueOf(intstage_mobile),String.valueOf(id), String.valueOf(learningSessionId), String.valueOf(courseId)});
			// The return value is the passed id rather than a row count, so it is non-zero even
			// when no row matched; 0 only when the statement threw.
			result = id;
		}catch(Exception e){
			Log.e(TAG, e.getMessage(), e);
		}finally{
			if(db != null){
				db.close();
			}
		}
		return result;
	}
	
	/**
	 * 查询出新闻表中的最大的更新时间
	 * @return
	 */
	public static String getMaxNewsTime(){
		SQLiteDatabase db = BaseApplication.dbHelper.getReadableDatabase();
		Cursor cur = null;
		// "0" is returned when no news row matches or the query fails.
		String maxRowversion = "0";
		// Only rows with DEFUNCT = 'N' count; max() over no such rows yields a single NULL, which
		// the isNull check below skips.
		String sql = "select max(update_datetime) from T_pr_PublishAndRemind where 1=1 and DEFUNCT = 'N'";
		try{
			cur = db.rawQuery(sql, null);
			while(cur!=null && cur.moveToNext()){
				if (!cur.isNull(0)) maxRowversion = cur.getString(0);
			}
		}catch(Exception e){
			Log.e(TAG, e.getMessage(), e);
		}finally{
			if(cur != null){
				cur.close();
			}
			if(db != null){
				db.close();
			}
		}
		return maxRowversion;
	}
	
	/**
	 * 查询出新闻表中某一频道的最大的更新时间
	 * @return
	 */
	public static String getMaxNewsTimeByChannel(int type_key){
		SQLiteDatabase db = BaseApplication.dbHelper.getReadableDatabase();
		Cursor cur = null;
		String maxRowversion = "0";
		// Same as getMaxNewsTime but restricted to one channel through type_key.
		String sql = "select max(update_datetime) from T_pr_PublishAndRemind where 1=1 and type_key = ? and DEFUNCT = 'N'";
		try{
			cur = db.rawQuery(sql, new String[]{String.valueOf(type_key)});
			while(cur!=null && cur.moveToNext()){
				// A channel with no live rows keeps the "0" default.
				if (!cur.isNull(0)) maxRowversion = cur.getString(0);
			}
		}catch(Exception e){
			Log.e(TAG, e.getMessage(), e);
		}finally{
			if(cur != null){
				cur.close();
			}
			if(db != null){
				db.close();
			}
		}
		return maxRowversion;
	}
}
