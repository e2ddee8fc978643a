/*
 * Keeps the app's local SQLite copy of learning data: courses, their courseware, questionnaires
 * and questionnaire results, courseware feedback, timed user actions, and file and course download
 * records. The process…FormResponse methods take a JSONArray from the server, look up each entry
 * locally, update it if found or insert it if not, and put the comma-joined ids they handled into
 * the caller's resultMap. Each method that touches the database gets a handle from
 * BaseApplication.dbHelper and closes it in finally. Composite steps therefore call several such
 * methods in a row, with no transaction spanning them. Exceptions are logged and swallowed, so
 * callers see 0, "0", an empty list, a default object or null instead.
 */
package com.drasania.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.drasania.common.BaseApplication;
import com.drasania.model.ActionDetailsInfo;
import com.drasania.model.CourseInfo;
import com.drasania.model.CoursewareInfo;
import com.drasania.model.DownloadCourseModel;
import com.drasania.model.FeedbackInfo;
import com.drasania.model.FileDownloadRecord;
import com.drasania.model.QuestionaireInfo;
import com.drasania.model.QuestionaireResultInfo;
import com.drasania.utils.OFUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stateless holder of database helpers: most methods are static, and the few instance methods use
 * no fields, so any instance behaves the same.
 */
public class MPLearning_SQLiteService {
	/**
	 * Log tag passed to every Log.e call in the class.
	 */
	private static final String TAG = "MPLearning_SQLiteService";
	/**
	 * course
	 * 
	 */
	
	// get course list
	public static List<CourseInfo> getCourseList(String currentDate){
		// Returns current (ishistory 0), non-defunct courses whose EndDate, cut to yyyy-MM-dd by
		// strftime, is on or after currentDate. Because this is a text comparison, currentDate
		// must use the same yyyy-MM-dd layout.
		List<CourseInfo> courseList = new ArrayList<CourseInfo>();
		
		// The handle is opened per call and closed in finally, so the returned list is plain
		// objects with no live cursor behind it.
		SQLiteDatabase db = BaseApplication.dbHelper.getReadableDatabase();
		Cursor cur = null;
		// The select order is read back by position through the col counter below. Adding,
		// removing or reordering a column here means changing the setter sequence to match, or
		// values land in the wrong fields.
		String sql = "select autoId, ID, learningSessionId, name, description, icon, stage, endDate, ishistory, type,studytype from t_mpl_course " +
		             "where 1=1 and ishistory=0 and defunct='N' and strftime('%Y-%m-%d',endDate)>= ? order by EndDate, sequence asc";
		try {						
			// currentDate is bound as the single ? argument rather than spliced into the SQL text.
			cur = db.rawQuery(sql, new String[]{currentDate});
			while ((cur != null) && (cur.moveToNext())) {
				CourseInfo course = new CourseInfo();	
				// col walks indices 0 to 10 in the same order as the eleven selected columns.
				int col = 0;
				course.setAutoId(cur.getInt(col++));
				course.setId(cur.getInt(col++));
				course.setLearningSessionId(cur.getInt(col++));
				course.setName(cur.getString(col++));
				course.setDescription(cur.getString(col++));
				course.setIcon(cur.getString(col++));
				course.setStage(cur.getInt(col++));
				course.setEndDate(cur.getString(col++));
				course.setIshistory(cur.getInt(col++));
				course.setType(cur.getString(col++));	
				course.setStudyType(cur.getString(col++));
				courseList.add(course);				
			}
		} catch (Exception e) {
			// A failure while reading stops the loop; rows already read stay in the returned list.
			Log.e(TAG, e.getMessage(),e);
		} finally {
			if (cur != null) 
				cur.close();
			if(db != null)
				db.close();
		}
		return courseList;
	}
	
	// get expire course list
	public static List<CourseInfo> getExpireCourseList(String currentDate, int type) {
		// Selects current, non-defunct courses whose type text contains the number as a substring
		// through LIKE '%type%'. For example, type 2 matches type values "2", "1,2" and "12".
		// Ordered by sequence, then ID.
		List<CourseInfo> courseList = new ArrayList<CourseInfo>();
			
		SQLiteDatabase db = BaseApplication.dbHelper.getReadableDatabase();
		Cursor cur = null;
		// No ishistory column is selected here, so col runs 0 to 9 and each CourseInfo keeps its
		// default ishistory.
		String sql = "select autoId, ID, learningSessionId, name, description, icon, stage, endDate, type,studytype from t_mpl_course " +
				     "where 1=1 and type like '%"+type+"%' and ishistory = 0 and defunct='N' order by sequence, ID asc";
		try {
			cur = db.rawQuery(sql, null);
			while ((cur != null) && (cur.moveToNext())) {				
				CourseInfo course = new CourseInfo();	
				
				int col = 0;
				course.setAutoId(cur.getInt(col++));
				course.setId(cur.getInt(col++));
				course.setLearningSessionId(cur.getInt(col++));
				course.setName(cur.getString(col++));
				course.setDescription(cur.getString(col++));
				course.setIcon(cur.getString(col++));
				course.setStage(cur.getInt(col++));
				course.setEndDate(cur.getString(col++));		
				course.setType(cur.getString(col++));	
				course.setStudyType(cur.getString(col++));	
				courseList.add(course);				
			}

		} catch (Exception e) {
			Log.e(TAG, e.getMessage(),e);
		} finally {
			if (cur != null) 
				cur.close();
			if(db != null)
				db.close();
		}
		return courseList;
	}
	
	// get course history list
	public static List<CourseInfo> getCourseHistoryList(){
		// History courses (ishistory 1) that are not defunct, with the latest EndDate first; the
		// column layout matches getCourseList.
		List<CourseInfo> courseList = new ArrayList<CourseInfo>();
		
		SQLiteDatabase db = BaseApplication.dbHelper.getReadableDatabase();
		Cursor cur = null;
		String sql = "select autoId, ID, learningSessionId, name, description, icon, stage, endDate, ishistory, type,studytype from t_mpl_course " +
				     "where 1=1 and ishistory = 1 and defunct='N' order by EndDate desc";
		try {
			cur = db.rawQuery(sql, null);
			while ((cur != null) && (cur.moveToNext())) {				
				CourseInfo course = new CourseInfo();	

				int col = 0;
				course.setAutoId(cur.getInt(col++));
				course.setId(cur.getInt(col++));
				course.setLearningSessionId(cur.getInt(col++));
				course.setName(cur.getString(col++));
				course.setDescription(cur.getString(col++));
				course.setIcon(cur.getString(col++));
				course.setStage(cur.getInt(col++));
				course.setEndDate(cur.getString(col++));
				course.setIshistory(cur.getInt(col++));
				course.setType(cur.getString(col++));	
				course.setStudyType(cur.getString(col++));
				courseList.add(course);				
			}
			
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(),e);
		} finally {
			if (cur != null) 
				cur.close();
			if(db != null)
				db.close();
		}
		return courseList;
	}
	
	// get max course time
	public static String getMaxCourseTime(String historyDate, String currDate){
		// Only whether each argument is non-empty matters; their values are never put in the
		// query. With historyDate set, it returns the EndDate of the history course with the
		// highest rowversion. With currDate set, it returns the highest rowversion among current
		// courses. If both are set, the second assignment wins.
		SQLiteDatabase db = BaseApplication.dbHelper.getReadableDatabase();
		Cursor cur = null;
		// Stays "0" when the query yields no row, so "0" means nothing stored.
		String maxRowversion = "0";
		String sql = "";
		if((historyDate != null) && (historyDate.length() > 0))
		    sql = "select EndDate from T_mpl_Course where 1=1 and ishistory = 1 order by rowversion desc limit 1";
		if((currDate != null) && (currDate.length() > 0))
			sql = "select rowversion from T_mpl_Course where 1=1 and ishistory = 0 order by rowversion desc limit 1";
		try {					
			cur = db.rawQuery(sql, null);
			// Limit 1 plus descending order means the first row is the maximum; no other row is
			// read.
			if ((cur != null) && (cur.moveToNext()))	{
				maxRowversion = cur.getString(0);	
			}

		} catch (Exception e) {
			Log.e(TAG, e.getMessage(),e);
		} finally {
			if (cur != null) 
				cur.close();
			if(db != null)
				db.close();
		}
		return maxRowversion;
	}
	
	// update course type by type
	public static Long updateCourseTypeByType(String type) {
		// Rewrites type on every course row whose type differs from the argument, so afterwards
		// all rows share it. It returns 1 when execSQL completes and 0 when it throws; execSQL
		// reports no row count.
		SQLiteDatabase db = BaseApplication.dbHelper.getWritableDatabase();
		long result = 0;
		String sql = "update T_mpl_Course set type=? where type!=? ";
		try {
			// The same value is bound twice: once for SET and once for the != filter.
			db.execSQL(sql, new String[]{String.valueOf(type), String.valueOf(type)});
			result += 1;
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(),e);
		} finally {
			if(db != null)
			   db.close();	
		}
		return result;
	}
	
	// update all course defunct
	public static Long updateAllCourseDefunct() {
		// Soft-deletes every current course (ishistory 0) by setting DEFUNCT to 'Y', leaving
		// history rows alone. processCourseFormResponse runs this before writing the server list.
		// Courses present in the response get the server's defunct value back; the rest stay 'Y'
		// and drop out of queries that filter on defunct='N'.
		SQLiteDatabase db = BaseApplication.dbHelper.getWritableDatabase();
		long result = 0;
		String sql = "update T_mpl_Course set DEFUNCT = 'Y' where ishistory = ? and 1=1";
		try {
			db.execSQL(sql, new String[]{String.valueOf(0)});
			result += 1;
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(),e);
		} finally {
			if(db != null)
			    db.close();	
		}
		return result;
	}
	
	// get course by learning session id
	public static CourseInfo getCourseByLearningSeesionId(int learningSessionId) {
		// Always returns a CourseInfo, never null. When no row matches, its ids stay at their
		// defaults, which is why callers test getId() > 0 and getAutoId() > 0 to decide existence.
		// Only the first matching row is read, and stage and ishistory are not selected.
		SQLiteDatabase db = BaseApplication.dbHelper.getReadableDatabase();
		CourseInfo course = new CourseInfo();
		Cursor cur = null;
		String sql = "select autoId, ID, learningSessionId, Name, description, " 
			        + "icon, EndDate, type,studytype from T_mpl_Course "
			        + "where learningSessionId=? and 1=1";

		try {				
			cur = db.rawQuery(sql, new String [] {String.valueOf(learningSessionId)});
			if ((cur != null) && (cur.moveToNext()))	{
				int col = 0;
				course.setAutoId(cur.getInt(col++));
				course.setId(cur.getInt(col++));
				course.setLearningSessionId(cur.getInt(col++));
				course.setName(cur.getString(col++));
				course.setDescription(cur.getString(col++));
				course.setIcon(cur.getString(col++));
				course.setEndDate(cur.getString(col++));
				course.setType(cur.getString(col++));
				course.setStudyType(cur.getString(col++));
			}																	
		} catch (Exception e){
			Log.e(TAG, e.getMessage(),e);
		} finally {
			if (cur != null) 
				cur.close();
			if(db != null)
				db.close();
		}
		return course;
	}
	
	// update course by learningsessionid
	public static Long updateCourseById(ContentValues values, int id, int learningSessionId) {
		// Rows are matched on learningSessionId alone, so every course row with that session is
		// overwritten with values. Returns the number of rows changed, or 0 after an exception.
		SQLiteDatabase db = BaseApplication.dbHelper.getWritableDatabase();
		long result = 0;
		try {
			result = db.update("T_mpl_Course", values, "learningSessionId=?", new String[] {String.valueOf(learningSessionId)});
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(),e);
		} finally {
			if(db != null)
			    db.close();	
		}
		return result;
	}
	
	// insert course
	public static Long insertCourse(ContentValues values) {
		// Returns 1 when SQLite hands back a positive row id and 0 otherwise;
		// SQLiteDatabase.insert reports failure as -1.
		SQLiteDatabase db = BaseApplication.dbHelper.getWritableDatabase();
		long result = 0;
		try {
			long newRowID = db.insert("T_mpl_Course", null, values);
			// Writes the new row id back into the caller's ContentValues under "id", so the map
			// passed in is changed by this call.
			values.put("id", newRowID);
			result = newRowID > 0 ? 1 : 0;
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(),e);
		} finally {
			if(db != null)
			    db.close();	
		}
		return result;
	}
	
	// process course
	public static int processCourse(CourseInfo course){
		// Upserts one CourseInfo. For an existing course it updates the row, clears the
		// questionnaires and questionnaire results of each of its live courseware, then marks that
		// courseware defunct. Otherwise it inserts a new row. Each step opens and closes its own
		// handle, so a failure part way leaves the earlier steps written.
		int count = 0;
		try{
			if(course != null){
				int id = course.getId();
				int learningSessionId = course.getLearningSessionId();
				ContentValues contentValue = new ContentValues();
				contentValue.put("ID",                    id);
				contentValue.put("learningSessionId",     learningSessionId);
				contentValue.put("Name",                  course.getName());
				contentValue.put("description",           course.getDescription());
				contentValue.put("icon",                  course.getIcon());
				contentValue.put("stage",                 course.getStage());
				contentValue.put("StartDate",             course.getStartDate());
				contentValue.put("EndDate",               course.getEndDate());
				contentValue.put("sequence",              course.getSequence());
				contentValue.put("DEFUNCT",               course.getDefunct());
				contentValue.put("ishistory",             course.getIshistory());
				contentValue.put("ROWVERSION",            course.getRowversion());
				contentValue.put("type",                  course.getType());
				contentValue.put("studytype",             course.getStudyType());

				// Existence is judged by session id only, matching the WHERE clause used by
				// updateCourseById.
				CourseInfo c = MPLearning_SQLiteService.getCourseByLearningSeesionId(learningSessionId);
	    		if(c != null && c.getId() > 0 && c.getAutoId() > 0){// update course
	    			count += updateCourseById(contentValue, id, learningSessionId);
					
					// The courseware list must be read before uodateCoursewareDefunctByCourse
					// runs. getCoursewareListByCourse only returns defunct='N' rows, so the
					// reverse order would find nothing to clean.
					List<CoursewareInfo> cwList = MPLearning_SQLiteService.getCoursewareListByCourse(id,learningSessionId);
					for(int j = 0;j<cwList.size();j++){
						// Questionnaires are deleted by courseware id alone; results are deleted
						// by session, course and courseware together.
						deleteQuestionaireByCoursewareId(cwList.get(j).getId());
						deleteQuestionaireResultByCourseware(learningSessionId,id,cwList.get(j).getId());
					}
	    			// Marks every still-live courseware of this course defunct; a later courseware
	    			// sync that writes DEFUNCT from the server can bring them back.
	    			uodateCoursewareDefunctByCourse(learningSessionId,id);
	    		}else{// insert course
	    			count += insertCourse(contentValue);
	    		}
			}
		}catch(Exception e){
			// Any exception resets the count to 0, even if some updates already went through.
			count = 0;
			Log.e(TAG, e.getMessage(),e);
		} 
		return count;
	}
	
	// process course from response
	public int processCourseFormResponse(JSONArray bodyArray_data, Map<String, Object> resultMap, int isHostory) {	
		// ids and learningSessionIds gather ",id" pieces in response order; the leading comma is
		// stripped before they go into resultMap.
		String ids = "";
		String learningSessionIds = "";
		int count = 0;
		List<CourseInfo> cList = new ArrayList<CourseInfo>();
		// An empty or null array returns 0 before the type reset and the defunct marking, so an
		// empty response leaves the stored courses untouched and resultMap unchanged.
		if ((bodyArray_data == null) || (bodyArray_data.length() == 0))
			return count;
		try {
			// For a current-course sync, all stored courses get type "0" first, so only courses in
			// this response carry the server's type afterwards. The length test is always true
			// here because of the early return.
			if((isHostory == 0)&&(bodyArray_data.length() > 0)){// insert course, update current course type to 0
				MPLearning_SQLiteService.updateCourseTypeByType("0");
			}
			
			// Runs before the loop, so courses missing from this response end with DEFUNCT 'Y'.
			if(isHostory == 0){// insert course, mark current courses as defunct
				MPLearning_SQLiteService.updateAllCourseDefunct();
			}
			
			for (int i = 0; i < bodyArray_data.length(); i++) {
				JSONObject bodyObject_inner = bodyArray_data.getJSONObject(i);
				ContentValues contentValue = new ContentValues();
				
				// getInt and getString throw JSONException on a missing key. The outer catch then
				// sets count to 0, but rows already written stay, and the ids gathered so far
				// still reach resultMap.
				int id = bodyObject_inner.getInt("id");
				int learningSessionId = bodyObject_inner.getInt("learningSessionId");
				contentValue.put("ID",               id);
				contentValue.put("learningSessionId", learningSessionId);
				contentValue.put("Name",             bodyObject_inner.getString("name"));
				contentValue.put("description",      bodyObject_inner.getString("description"));
				contentValue.put("icon",             bodyObject_inner.getString("icon"));
				contentValue.put("stage",            bodyObject_inner.getInt("stage"));
				contentValue.put("StartDate",        bodyObject_inner.getString("startdate"));
				contentValue.put("EndDate",          bodyObject_inner.getString("enddate"));
				contentValue.put("sequence",         bodyObject_inner.getString("sequence"));
				contentValue.put("DEFUNCT",          bodyObject_inner.getString("defunct"));
				// Only 0, 1 and -1 are mapped; any other isHostory leaves ishistory out of the
				// values, so an insert takes the column default and an update keeps the stored
				// value.
				if(isHostory == 0){
					contentValue.put("ishistory",    "0");
				}else if (isHostory == 1){
					contentValue.put("ishistory",    "1");
				}else if (isHostory == -1){
					contentValue.put("ishistory",    "-1");
				}
				contentValue.put("ROWVERSION",       bodyObject_inner.getString("rowversion"));				
				contentValue.put("type",             bodyObject_inner.getString("type"));
				// optString yields "" when studytype is absent, whereas the getString calls above
				// would throw.
				contentValue.put("studytype",        bodyObject_inner.optString("studytype"));
				
				// obj mirrors the values written, so callers receive the parsed courses through
				// resultMap "returnList" without reading the table again.
				CourseInfo obj = new CourseInfo();
				obj.setId(id);
				obj.setLearningSessionId(learningSessionId);
				obj.setName(bodyObject_inner.getString("name"));
				obj.setDescription(bodyObject_inner.getString("description"));
				obj.setIcon(bodyObject_inner.getString("icon"));
				obj.setStage(bodyObject_inner.getInt("stage"));
				obj.setStartDate(bodyObject_inner.getString("startdate"));
				obj.setEndDate(bodyObject_inner.getString("enddate"));
				if(isHostory == 0){
					obj.setIshistory(0);
				}else if (isHostory == 1){
					obj.setIshistory(1);
				}else if (isHostory == -1){
					obj.setIshistory(-1);
				}
				obj.setDefunct(bodyObject_inner.getString("defunct"));
				obj.setRowversion(bodyObject_inner.getString("rowversion"));
				obj.setType(bodyObject_inner.getString("type"));
				obj.setStudyType(bodyObject_inner.optString("studytype"));
				cList.add(obj);
				
				// check if exist the course, if not, insert
				CourseInfo course = MPLearning_SQLiteService.getCourseByLearningSeesionId(learningSessionId);
				// The lookup opens and closes its own read handle inside the loop, one query per
				// entry.
				if(course != null && course.getId() > 0 && course.getAutoId() > 0){ // update course
					count += updateCourseById(contentValue, id, learningSessionId);					
				}else{ // insert course
					count += insertCourse(contentValue);
				}
				// Example: entries with id 7 then 9 build ",7,9", which substring(1) turns into
				// "7,9".
				ids += "," + id;
				learningSessionIds += "," + learningSessionId;
			}
		} catch (Exception e) {
			count = 0;
			Log.e(TAG, "processCourseFormResponse",e);
		} 
		// Keys "ids" and "learningSessionIds" are set only when at least one entry got this far.
		if (ids.length() > 0){
			resultMap.put("ids",ids.substring(1));
		}
		if (learningSessionIds.length() > 0){
			resultMap.put("learningSessionIds",learningSessionIds.substring(1));
		}
		// cList is never null here; returnList is added only when at least one course was parsed.
		if(cList != null && cList.size() > 0){
			resultMap.put("returnList",cList);
		}
		return count;
	}
	
	/**
	 * Matches on both server id and session; the while loop means the last matching row wins.
	 * Unlike the session-only lookups it also reads DEFUNCT. It returns a default object when no
	 * row matches.
	 */
	public static CourseInfo getCourseById(int id, int learningSessionId) {
		SQLiteDatabase db = BaseApplication.dbHelper.getReadableDatabase();
		CourseInfo course = new CourseInfo();
		Cursor cur = null;
		String sql = "select autoId, ID, learningSessionId, Name, description, " + 
		             "icon, EndDate, ishistory, type, DEFUNCT,studytype from T_mpl_Course "
				   + "where ID=? and learningSessionId=?";
		try {					
			cur = db.rawQuery(sql, new String [] {String.valueOf(id), String.valueOf(learningSessionId)});
			while ((cur != null) && (cur.moveToNext()))	{	
				int col = 0;
				course.setAutoId(cur.getInt(col++));
				course.setId(cur.getInt(col++));
				course.setLearningSessionId(cur.getInt(col++));
				course.setName(cur.getString(col++));
				course.setDescription(cur.getString(col++));
				course.setIcon(cur.getString(col++));
				course.setEndDate(cur.getString(col++));
				course.setIshistory(cur.getInt(col++));
				course.setType(cur.getString(col++));
				course.setDefunct(cur.getString(col++));
				course.setStudyType(cur.getString(col++));
			}																	
		} catch (Exception e){
			Log.e(TAG, e.getMessage(),e);
		} finally {
			if (cur != null) 
				cur.close();
			if(db != null)
				db.close();
		}
		return course;
	}
	
	// get course by learning session id
		public static CourseInfo getCourseByLearningSessionId(int learningSessionId) {
			// Same lookup as getCourseByLearningSeesionId but also reads ishistory, and because of
			// the while loop the last matching row wins rather than the first.
			SQLiteDatabase db = BaseApplication.dbHelper.getReadableDatabase();
			CourseInfo course = new CourseInfo();
			Cursor cur = null;
			String sql = "select autoId, ID, learningSessionId, Name, description, " + 
			             "icon, EndDate, ishistory, type,studytype from T_mpl_Course "
					   + "where learningSessionId=?";
			try {					
				cur = db.rawQuery(sql, new String [] {String.valueOf(learningSessionId)});
				while ((cur != null) && (cur.moveToNext()))	{		
					int col = 0;
					course.setAutoId(cur.getInt(col++));
					course.setId(cur.getInt(col++));
					course.setLearningSessionId(cur.getInt(col++));
					course.setName(cur.getString(col++));
					course.setDescription(cur.getString(col++));
					course.setIcon(cur.getString(col++));
					course.setEndDate(cur.getString(col++));
					course.setIshistory(cur.getInt(col++));
					course.setType(cur.getString(col++));
					course.setStudyType(cur.getString(col++));
				}																	
			} catch (Exception e){
				Log.e(TAG, e.getMessage(),e);
			} finally {
				if (cur != null) 
					cur.close();
				if(db != null)
					db.close();
			}
			return course;
		}
	
	/**
	 * courseware
	 * 
	 */
	// get courseware list by course
	public static List<CoursewareInfo> getCoursewareListByCourse(int courseId, int learningSessionId){
		// Joins courseware to its course on both courseId and learningSessionId, so courseware
		// whose course row is missing is left out. The course name is the 22nd and last column.
		// Only defunct='N' courseware is returned, ordered by sequence, then ID.
		SQLiteDatabase db = BaseApplication.dbHelper.getReadableDatabase();
		List<CoursewareInfo> coursewareList = new ArrayList<CoursewareInfo>();
		Cursor cur = null;
		
		String sql = "select w.autoId,w.ID,w.learningSessionId,w.courseId,w.Name,w.description,w.icon,w.type,w.catagory," +
				     "w.file_name,w.path,w.file_size,w.period,w.stage," +
				     "w.startDate,w.EndDate,w.sequence,w.defunct,w.rowversion,w.starting,w.stage_mobile,c.Name from T_mpl_Courseware w ,T_mpl_Course c " +
				     "where w.CourseId = c.ID and w.learningSessionId = c.learningSessionId and " +
				     "w.learningSessionId=? and w.courseId=? and w.defunct='N' order by w.sequence, w.ID asc";
		try {					
			// Bind order is session first, then course, matching the placeholder order in the SQL,
			// which is the reverse of the parameter order.
			cur = db.rawQuery(sql, new String[]{String.valueOf(learningSessionId), String.valueOf(courseId)});			
			while ((cur != null) && (cur.moveToNext())) {				
				CoursewareInfo courseware = new CoursewareInfo();	
				
				int col = 0;
				courseware.setAutoId(cur.getInt(col++));
				courseware.setId(cur.getInt(col++));
				courseware.setLearningSessionId(cur.getInt(col++));
				courseware.setCourseId(cur.getInt(col++));
				courseware.setName(cur.getString(col++));
				courseware.setDescription(cur.getString(col++));
				courseware.setIcon(cur.getString(col++));
				courseware.setType(cur.getString(col++));
				courseware.setCatagory(cur.getString(col++));		
				courseware.setFileName(cur.getString(col++));
				courseware.setPath(cur.getString(col++));
				courseware.setFileSize(cur.getString(col++));
				courseware.setPeriod(cur.getString(col++));
				courseware.setStage(cur.getInt(col++));
				courseware.setStartDate(cur.getString(col++));
				courseware.setEndDate(cur.getString(col++));
				courseware.setSequence(cur.getInt(col++));
				courseware.setDefunct(cur.getString(col++));
				courseware.setRowversion(cur.getString(col++));
				courseware.setStarting(cur.getInt(col++));
				courseware.setStage_mobile(cur.getInt(col++));
				courseware.setCourseName(cur.getString(col++));
				coursewareList.add(courseware);				
			}			
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(),e);
		} finally {
			if (cur != null) 
				cur.close();
			if(db != null)
				db.close();
		}
		return coursewareList;
	}
	
	// update courseware defunct by course
	public static int uodateCoursewareDefunctByCourse(int learningSessionId, int courseId){
		// Sets DEFUNCT to 'Y' on the live courseware of one course. Returns 1 on success and 0 on
		// error, not a row count.
		SQLiteDatabase db = BaseApplication.dbHelper.getWritableDatabase();
		int result = 0;
		String sql = "update T_mpl_Courseware set DEFUNCT = 'Y' where DEFUNCT = 'N' and " +
				     "learningSessionID=? and CourseID=?";
		try {
	        db.execSQL(sql, new String[]{String.valueOf(learningSessionId), String.valueOf(courseId)});
	        result += 1;
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(),e);
		} finally {
			if(db != null)
			     db.close();
		}
		return result;
	}
	
	// delete courseware by course
	public static int deleteCoursewareByCourse(int learningSessionId, int courseId){
		// Physically removes the courseware rows of one course and returns how many were deleted.
		// The return inside try still runs finally, so the handle is closed.
		SQLiteDatabase db = BaseApplication.dbHelper.getWritableDatabase();
		int result = 0;
		try {
	        result = db.delete("T_mpl_Courseware", "learningSessionID=? and CourseID=?", 
	        		           new String[]{String.valueOf(learningSessionId), String.valueOf(courseId)});
	        
	   return result;
	   
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(),e);
		} finally {
			if(db != null)
				db.close();	
		}
		return result;
	}
	
	// mark courseware as started by autoId
	public Long updateCoursewareStartingByAutoId(int autoId){
		// On success it returns the autoId itself rather than a row count, so a caller cannot tell
		// autoId 0 from failure. An autoId that matches no row still returns the autoId.
		SQLiteDatabase db = BaseApplication.dbHelper.getWritableDatabase();
		long result = 0;
		String sql = "update T_mpl_Courseware set starting = 1 where autoId=? ";
		try {
	        db.execSQL(sql, new String[]{String.valueOf(autoId)});
	        result = autoId;
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(),e);
		} finally {
			if(db != null)
			     db.close();
		}
		return result;
	}
	
	// update courseware stage by autoId
	public static Long updateCoursewareStageByAutoId(int autoId,int stage){
		// Like the starting update, it returns the autoId on success even if no row matched.
		SQLiteDatabase db = BaseApplication.dbHelper.getWritableDatabase();
		long result = 0;
		String sql = "update T_mpl_Courseware set stage=? where autoId=? ";
		try {
	        db.execSQL(sql, new String[]{String.valueOf(stage),String.valueOf(autoId)});
	        result = autoId;
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(),e);
		} finally {
			if(db != null)
			     db.close();
		}
		return result;
	}
	
	// get courseware list by Type
	public static List<CoursewareInfo> getCoursewareList(String currentDate, int type){
		// Live courseware of current, live courses. A positive type keeps only courses whose
		// comma-separated type list contains that exact number; type 0 or less applies no type
		// filter.
		SQLiteDatabase db = BaseApplication.dbHelper.getReadableDatabase();
		List<CoursewareInfo> coursewareList = new ArrayList<CoursewareInfo>();
		Cursor cur = null;
		
		// Seventeen columns, read back in this order; c.name and c.EndDate are the course's, not
		// the courseware's.
		String sql = "select distinct w.autoId,w.ID,w.learningSessionId,w.courseId,w.name,w.description,w.icon,w.catagory,"
				+ "w.stage,w.starting,w.stage_mobile,w.QUIZTYPE,w.sequence,c.name,c.EndDate,w.journaltype,w.interactivemode"
				+ " from t_mpl_courseware w , t_mpl_course c "
				+ "where c.learningSessionId = w.learningSessionId and w.courseId = c.ID and 1=1 and c.ishistory = 0 "
				+ "and c.DEFUNCT = 'N' and w.defunct='N' ";
		if (type > 0) {
			// Wrapping c.type in commas makes the match exact per element. For type 2, a c.type of
			// "1,2" becomes ",1,2," and contains ",2,", while "12" becomes ",12," and does not.
			sql += "and ','||c.type||',' like '%," +  type + ",%' ";
		}
		sql += "order by w.sequence, w.ID, w.courseId, w.learningSessionId asc ";
		try {					
			cur = db.rawQuery(sql, null);			
			while ((cur != null) && (cur.moveToNext())) {				
				CoursewareInfo courseware = new CoursewareInfo();
				
				int col = 0;
				courseware.setAutoId(cur.getInt(col++));
				courseware.setId(cur.getInt(col++));
				courseware.setLearningSessionId(cur.getInt(col++));
				courseware.setCourseId(cur.getInt(col++));
				courseware.setName(cur.getString(col++));
				courseware.setDescription(cur.getString(col++));
				courseware.setIcon(cur.getString(col++));
				courseware.setCatagory(cur.getString(col++));
				courseware.setStage(cur.getInt(col++));
				courseware.setStarting(cur.getInt(col++));
				courseware.setStage_mobile(cur.getInt(col++));
				courseware.setQuizType(cur.getString(col++));
				courseware.setSequence(cur.getInt(col++));
				courseware.setCourseName(cur.getString(col++));
				courseware.setEndDate(cur.getString(col++));
				courseware.setJournalType(cur.getString(col++));
				courseware.setInteractiveMode(cur.getString(col++));
				coursewareList.add(courseware);
				
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(),e);
		} finally {
			if (cur != null) 
				cur.close();
			if(db != null)
				db.close();
		}
		return coursewareList;
	}
	
	// get courseware list by Type; for type 2, mark the next courseware of each expire course with stage 4
	public List<CoursewareInfo> getExpireCoursewareList(String currentDate, int type) {
		// For type 2, each expiring course's courseware, in list order, gets display stage 4 on
		// the first item with stage 1 and on any stage-1 item right after a stage-3 item. Only the
		// returned objects change; the table is not written.
		List<CoursewareInfo> list = null;
		try {
			list = getCoursewareList(currentDate,type);
			if (type == 2) {
				List<CourseInfo> courseList = getExpireCourseList(currentDate,type);
				List<CoursewareInfo> temp = new ArrayList<CoursewareInfo>();
				for (int i = 0; i < courseList.size(); i++) {
					CourseInfo obj = courseList.get(i);
					// temp is reused per course and holds the same objects as list, so stage
					// changes show in the returned list.
					temp.clear();
					for (CoursewareInfo c : list) {
						if ((c.getCourseId() == obj.getId()) &&(c.getLearningSessionId()==obj.getLearningSessionId())) {
							temp.add(c);
						}						
					}
					// The check reads the predecessor after its own update. Stages [3,1,1] become
					// [3,4,1]: the second item follows a 3, but the third follows what is now a 4.
					// Stages [1,1] become [4,1].
					for (int j = 0; j < temp.size(); j++) {
						if (j == 0) {							
							if (temp.get(0).getStage() == 1) {
								temp.get(0).setStage(4);
							} 
						} else {
							if ((temp.get(j-1).getStage()==3)&&(temp.get(j).getStage() == 1)) {
								temp.get(j).setStage(4);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(),e);
		} 
		return list;
	}
	
	// get courseware history list
	public static List<CoursewareInfo> getCoursewareHistoryList(String currentDate){
		// The WHERE conditions on c drop courseware with no matching course, so the left join acts
		// like an inner join here. Sixteen columns, read in this order.
		SQLiteDatabase db = BaseApplication.dbHelper.getReadableDatabase();
		List<CoursewareInfo> coursewareList = new ArrayList<CoursewareInfo>();
		Cursor cur = null;
		String sql = "select w.autoId,w.ID,w.learningSessionId,w.courseId,w.name,w.description,w.icon,w.catagory,"
				+ "w.stage,w.starting,w.stage_mobile,w.QUIZTYPE,c.name,c.EndDate,w.journaltype,w.interactivemode "
				+ "from t_mpl_courseware w left join t_mpl_course c on c.learningSessionId=w.learningSessionId and c.ID=w.courseId "
				+ "where 1=1 and c.ishistory = 1 and c.DEFUNCT = 'N' and w.defunct='N' order by w.sequence, w.ID asc ";
		try {					
			cur = db.rawQuery(sql, null);			
			while ((cur != null) && (cur.moveToNext())) {				
				CoursewareInfo courseware = new CoursewareInfo();
				
				int col = 0;
				courseware.setAutoId(cur.getInt(col++));
				courseware.setId(cur.getInt(col++));
				courseware.setLearningSessionId(cur.getInt(col++));
				courseware.setCourseId(cur.getInt(col++));
				courseware.setName(cur.getString(col++));
				courseware.setDescription(cur.getString(col++));
				courseware.setIcon(cur.getString(col++));
				courseware.setCatagory(cur.getString(col++));
				courseware.setStage(cur.getInt(col++));
				courseware.setStarting(cur.getInt(col++));
				courseware.setStage_mobile(cur.getInt(col++));
				courseware.setQuizType(cur.getString(col++));
				courseware.setCourseName(cur.getString(col++));
				courseware.setEndDate(cur.getString(col++));
				courseware.setJournalType(cur.getString(col++));
				courseware.setInteractiveMode(cur.getString(col++));
				coursewareList.add(courseware);
				
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(),e);
		} finally {
			if (cur != null) 
				cur.close();
			if(db != null)
				db.close();
		}
		return coursewareList;
	}
	
	// get max courseware time
	public String getMaxCoursewareTime(String historyDate, String currDate){
		// Highest rowversion among live courseware, optionally limited by EndDate: before
		// historyDate, on or after currDate, or both together. Returns "0" when nothing matches.
		SQLiteDatabase db = BaseApplication.dbHelper.getReadableDatabase();
		Cursor cur = null;
		String maxRowversion = "0";
		String sql = "select max(rowversion) from T_mpl_Courseware where 1=1 and DEFUNCT = 'N' ";
		// args grows in the same order the ? placeholders are appended, which keeps each value on
		// its own placeholder.
		List<String> args = new ArrayList<String>();
		if((historyDate != null) && (historyDate.length() > 0)) {
			sql += " and strftime('%Y-%m-%d',EndDate) < ?";
			args.add(historyDate);
		}
		if((currDate != null) && (currDate.length() > 0)) {
			sql += " and strftime('%Y-%m-%d',EndDate) >= ?";
			args.add(currDate);
		}
		try {					
			cur = db.rawQuery(sql, args.toArray(new String[args.size()]));
			while ((cur != null) && (cur.moveToNext()))	{
				// max() always yields one row, but its value is NULL when no row qualifies; the
				// isNull test keeps the "0" default in that case.
				if (!cur.isNull(0)) maxRowversion = cur.getString(0);	
			}

		} catch (Exception e) {
			Log.e(TAG, e.getMessage(),e);
		} finally {
			if (cur != null) 
				cur.close();
			if(db != null)
				db.close();
		}
		return maxRowversion;
	}
	
	// get courseware list by ids
	public List<CoursewareInfo> getCoursewareListByIds(String ids){
		SQLiteDatabase db = BaseApplication.dbHelper.getReadableDatabase();
		List<CoursewareInfo> coursewareList = new ArrayList<CoursewareInfo>();
		Cursor cur = null;
		// ids is spliced into the IN list, so it must be a comma-separated list of numbers such as
		// the "ids" value that processCoursewareFormResponse2 puts in resultMap. No defunct filter
		// is applied.
		String sql = "select autoId, ID, learningSessionId, courseId, name, description, icon, catagory,"
				+ " stage, starting, path, stage_mobile, QUIZTYPE,journaltype,interactivemode from t_mpl_courseware "
				+ "where ID in ( " + ids + " ) order by sequence, ID asc ";
		try {					
			cur = db.rawQuery(sql, null);
			while ((cur != null) && (cur.moveToNext()))	{
				CoursewareInfo courseware = new CoursewareInfo();
				
				int col = 0;
				courseware.setAutoId(cur.getInt(col++));
				courseware.setId(cur.getInt(col++));
				courseware.setLearningSessionId(cur.getInt(col++));
				courseware.setCourseId(cur.getInt(col++));
				courseware.setName(cur.getString(col++));
				courseware.setDescription(cur.getString(col++));
				courseware.setIcon(cur.getString(col++));
				courseware.setCatagory(cur.getString(col++));
				courseware.setStage(cur.getInt(col++));
				courseware.setStarting(cur.getInt(col++));
				courseware.setPath(cur.getString(col++));
				courseware.setStage_mobile(cur.getInt(col++));
				courseware.setQuizType(cur.getString(col++));
				courseware.setJournalType(cur.getString(col++));
				courseware.setInteractiveMode(cur.getString(col++));
				coursewareList.add(courseware);
				
			}

		} catch (Exception e) {
			Log.e(TAG, e.getMessage(),e);
		} finally {
			if (cur != null) 
				cur.close();
			if(db != null)
				db.close();
		}
		return coursewareList;
	}
	
	// get courseware list by learning session ids
		public static List<CoursewareInfo> getCoursewareListByLearningSessionIds(String learningSessionIds){
			SQLiteDatabase db = BaseApplication.dbHelper.getReadableDatabase();
			List<CoursewareInfo> coursewareList = new ArrayList<CoursewareInfo>();
			Cursor cur = null;
			// learningSessionIds is spliced into the IN list in the same comma-separated form as
			// the "learningSessionIds" value from processCourseFormResponse. Only live courseware
			// is returned.
			String sql = "select autoId, ID, learningSessionId, courseId, name, description, icon, catagory,"
					+ " file_name, file_size, stage, starting, path, stage_mobile, QUIZTYPE,journaltype,interactivemode from t_mpl_courseware "
					+ "where DEFUNCT='N' and learningSessionId in ( " + learningSessionIds + " ) order by sequence, ID asc ";
			try {					
				cur = db.rawQuery(sql, null);
				while ((cur != null) && (cur.moveToNext()))	{
					CoursewareInfo courseware = new CoursewareInfo();
					
					int col = 0;
					courseware.setAutoId(cur.getInt(col++));
					courseware.setId(cur.getInt(col++));
					courseware.setLearningSessionId(cur.getInt(col++));
					courseware.setCourseId(cur.getInt(col++));
					courseware.setName(cur.getString(col++));
					courseware.setDescription(cur.getString(col++));
					courseware.setIcon(cur.getString(col++));
					courseware.setCatagory(cur.getString(col++));				
					courseware.setFileName(cur.getString(col++));
					courseware.setFileSize(cur.getString(col++));
					courseware.setStage(cur.getInt(col++));
					courseware.setStarting(cur.getInt(col++));
					courseware.setPath(cur.getString(col++));
					courseware.setStage_mobile(cur.getInt(col++));
					courseware.setQuizType(cur.getString(col++));
					courseware.setJournalType(cur.getString(col++));
					courseware.setInteractiveMode(cur.getString(col++));
					coursewareList.add(courseware);
					
				}

			} catch (Exception e) {
				Log.e(TAG, e.getMessage(),e);
			} finally {
				if (cur != null) 
					cur.close();
				if(db != null)
					db.close();
			}
			return coursewareList;
		}
	
	// process courseware from response
	public static int processCoursewareFormResponse2(JSONArray bodyArray_data, Map<String, Object> resultMap) {
//		数据库表名：t_mpl_courseware
//		序列       字段名           字段备注
//		1     autoId          id, pkey, auto increment from 1
//		2     id              server id
//		3     learningSessionId    课程期数id
//		4     courseId        course id
//		5     Name            courseware name
//		6     Description     courseware description
//		7     icon            courseware icon
//		8     Type            courseware type
//		9     catagory        视频，页面，文档，asset
//		10    file_name       path 的名字
//		11    path            UI用，文件怎么读？怎么打开？
//		12    file_size       文件大小 - 完整包的大小，如果是视频，则文件大小为视频大小。
//		13    checksum        文件的md5校验，防止文件丢失或缺失。
//		14    period          UI用，如果是视频，则是文件长度。 
//		15    stage           courseware stage
//		16    StartDate
//		17    EndDate
//		18    sequence        顺序
//		19    DEFUNCT         'Y','N'
//		20    ROWVERSION      服务器端时间。2014-10-21 12:23:12 ...etc
//		21    starting        starting时需要提示， display a dialog to let user confirm this action
//		22    stage_mobile    cw versions
//		23    quiztype        网上得到的值是null，数据库设置“M”
//		24    defunct         逻辑删除
//		25	  journaltype     journaltype 为 N,或者 S, 如果是N，则 此coursewre为normal reflection
//		                                                  如果是S，则 此coursewre为scene reflection
//		26    interactivemode 互动模式 (互动模式有两种movement 和 quiz 默认 quiz)
		String ids = "";
		// Counts rows written: updates add the number of rows changed, inserts add 1 or 0.
		int count = 0;
		// Unlike the course sync, nothing is marked defunct first, so courseware missing from the
		// response keeps its current state.
		if (bodyArray_data == null || bodyArray_data.length() == 0) {
			return count;
		}
		try {				
			for (int i=0; i<bodyArray_data.length();i++) {
				JSONObject bodyObject_inner = bodyArray_data.getJSONObject(i);
				ContentValues contentValue = new ContentValues();
				
				// The courseware response uses all-lowercase keys such as "learningsessionid",
				// unlike the camel-case key in the course response.
				int id = bodyObject_inner.getInt("id");
				int learningSessionId = bodyObject_inner.getInt("learningsessionid");
				int courseid = bodyObject_inner.getInt("courseid");
				contentValue.put("ID",               id);
				contentValue.put("learningSessionId",learningSessionId);
				contentValue.put("CourseId",         courseid);
				contentValue.put("Name",             bodyObject_inner.getString("coursewarename"));
				contentValue.put("description",      bodyObject_inner.getString("coursewaredescription"));
				contentValue.put("icon",             bodyObject_inner.getString("coursewareicon"));
				contentValue.put("Type",             bodyObject_inner.getInt("coursewaretype"));
				// catagory is always stored as 0, whatever the server sends.
				contentValue.put("catagory",         0);
				contentValue.put("file_name",        bodyObject_inner.getString("file_name"));            	
				contentValue.put("path",             bodyObject_inner.optString("path"));                    // UI
				contentValue.put("file_size",        bodyObject_inner.getString("file_size"));
				// isNull is true for both a missing key and a JSON null; either case stores -1 in
				// checksum.
				if(bodyObject_inner.isNull("checksum")){
					contentValue.put("checksum",     -1);
				}else{
					contentValue.put("checksum",        bodyObject_inner.getString("checksum"));                // 文件md5
				}
				
				contentValue.put("period",           bodyObject_inner.getString("period"));                    // UI
				contentValue.put("stage",            bodyObject_inner.getInt("coursewarestage"));
				contentValue.put("StartDate",        bodyObject_inner.getString("coursewarestartdate"));
				contentValue.put("EndDate",          bodyObject_inner.getString("coursewareenddate"));
				contentValue.put("sequence",         bodyObject_inner.getString("coursewaresequence"));
				contentValue.put("DEFUNCT",          bodyObject_inner.getString("coursewaredefunct"));
				String rowversion = bodyObject_inner.getString("coursewarerowversion");
				contentValue.put("ROWVERSION",       rowversion);
				// quiz type, defaults to "M"
				String quizType = "M";
				// quizType falls back to "M" when the key is absent or null.
				if(!bodyObject_inner.isNull("quizType")){
					quizType = bodyObject_inner.getString("quizType");
				}
				contentValue.put("QUIZTYPE",         quizType);	
				// journal type, defaults to "N"
				String journalType = "N";
				if(!bodyObject_inner.isNull("journalType")){
					journalType = bodyObject_inner.getString("journalType");
				}
				contentValue.put("journalType",      journalType);
				// interactive mode, defaults to "quiz"
				String interactivemode = "quiz";
				// The response key "interactivemodel" is stored in the interactivemode column,
				// defaulting to "quiz".
				if(!bodyObject_inner.isNull("interactivemodel")){
					interactivemode = bodyObject_inner.getString("interactivemodel");
				}
				contentValue.put("interactivemode",  interactivemode);
				
				// Returns null when no row matches the id, session and course triple, so the null
				// check matters here, unlike the course lookup.
				CoursewareInfo courseware = getCoursewareById(id,learningSessionId,courseid);
				
				if(courseware != null && courseware.getId() > 0 && courseware.getAutoId() > 0){ // update courseware
					count += updateCoursewareById(contentValue,id,learningSessionId,courseid);					
				}else{ // insert courseware
					// stage_mobile is only set on insert, where it starts equal to the server
					// stage. Updates leave the locally stored stage_mobile as it was.
					contentValue.put("stage_mobile", bodyObject_inner.getInt("coursewarestage"));
					count += insertCourseware(contentValue);
				}
				ids += "," + id;
				
			}			
		} catch (Exception e) {
			// As in the course sync, rows already written stay, and gathered ids still reach
			// resultMap after an error.
			count = 0;
			Log.e(TAG, e.getMessage(),e);
		} 
		if (ids.length() > 0) {
			resultMap.put("ids",ids.substring(1));
		}
		return count;
	}
	
	// get courseware by id
	public static CoursewareInfo getCoursewareById(int id, int learningSessionId,int courseid) {
		// Returns null when nothing matches, otherwise the first row, including the course name
		// and the course studytype from the join. Twenty-seven columns, read in this order.
		SQLiteDatabase db = BaseApplication.dbHelper.getReadableDatabase();
		CoursewareInfo courseware = null;
		Cursor cur = null;
		String sql = "select w.autoId,w.ID,w.learningSessionId,w.courseId,w.Name,w.description,w.icon,w.type,w.catagory,"
				+ "w.file_name,w.path,w.file_size,w.checksum,w.period,w.stage," +
				"w.startDate,w.EndDate,w.sequence,w.defunct,w.rowversion,w.starting,w.stage_mobile,w.QUIZTYPE,c.Name,w.journaltype,w.interactivemode,c.studytype from T_mpl_Courseware w,T_mpl_Course c " +
				"where w.CourseId = c.ID and w.learningSessionId = c.learningSessionId and w.ID=? and w.learningSessionId=? and w.courseId=? ";	
		try {					
			cur = db.rawQuery(sql, new String [] {String.valueOf(id), String.valueOf(learningSessionId),String.valueOf(courseid)});
			if ((cur != null) && (cur.moveToNext()))	{
				courseware = new CoursewareInfo();	
				
				int col = 0;			
				courseware.setAutoId(cur.getInt(col++));
				courseware.setId(cur.getInt(col++));
				courseware.setLearningSessionId(cur.getInt(col++));
				courseware.setCourseId(cur.getInt(col++));
				courseware.setName(cur.getString(col++));
				courseware.setDescription(cur.getString(col++));
				courseware.setIcon(cur.getString(col++));
				courseware.setType(cur.getString(col++));
				courseware.setCatagory(cur.getString(col++));				
				courseware.setFileName(cur.getString(col++));
				courseware.setPath(cur.getString(col++));				
				courseware.setFileSize(cur.getString(col++));
				courseware.setCheckSum(cur.getString(col++));
				courseware.setPeriod(cur.getString(col++));
				courseware.setStage(cur.getInt(col++));	
				courseware.setStartDate(cur.getString(col++));
				courseware.setEndDate(cur.getString(col++));
				courseware.setSequence(cur.getInt(col++));
				courseware.setDefunct(cur.getString(col++));
				courseware.setRowversion(cur.getString(col++));
				courseware.setStarting(cur.getInt(col++));
				courseware.setStage_mobile(cur.getInt(col++));
				courseware.setQuizType(cur.getString(col++));
				courseware.setCourseName(cur.getString(col++));	
				courseware.setJournalType(cur.getString(col++));
				courseware.setInteractiveMode(cur.getString(col++));
				courseware.setStudyType(cur.getString(col++));
				
			}																	
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(),e);
		} finally {
			if (cur != null) 
				cur.close();
			if(db != null)
				db.close();
		}
		return courseware;
	}
	
	// update courseware by id
	public static Long updateCoursewareById(ContentValues values, int id, int learningSessionId, int courseId) {
		// Overwrites the columns present in values on rows matching all three ids, and returns how
		// many rows changed.
		SQLiteDatabase db = BaseApplication.dbHelper.getWritableDatabase();
		long result = 0;
		try {
			result = db.update("T_mpl_Courseware", values, "Id=? and learningSessionId=? and courseId=?",
					           new String[] {String.valueOf(id), String.valueOf(learningSessionId), String.valueOf(courseId)});				
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(),e);
		}finally {
			if(db != null)
			    db.close();	
		}
		return result;
	}
	
	// insert courseware
	public static Long insertCourseware(ContentValues values) {
		SQLiteDatabase db = BaseApplication.dbHelper.getWritableDatabase();
		long result = 0;
		try {
			long newRowID = db.insert("T_mpl_Courseware", null, values);
			result = newRowID > 0 ? 1 : 0;
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(),e);
		} finally {
			if(db != null)
			    db.close();	
		}
		return result;
	}
	
	// get next courseware
	public static CoursewareInfo getNextCourseware(int coursewareId, int courseId, int learningSessionId) {
		// getCoursewareListByCourse orders by sequence, then ID, and this returns the first item
		// whose ID is greater than coursewareId. For a list ordered as IDs [5,3,8] and
		// coursewareId 3, the result is 5. Returns null when none qualifies.
		CoursewareInfo cw = null;
		try {
			List<CoursewareInfo> cwList = getCoursewareListByCourse(courseId, learningSessionId);
			if(cwList != null && cwList.size() > 0){
				for(CoursewareInfo c:cwList){
					if(c.getId() > coursewareId){
						cw = c;
						break;
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(),e);
		} 
		return cw;
	}
	
	// get courseware count
	public static int getCoursewareCount(String currentDate, int type) {
		// Counts live courseware with stage 1, 2 or 4 in current, live courses, using the same
		// type filter as getCoursewareList. The list is built only to take its size.
		SQLiteDatabase db = BaseApplication.dbHelper.getReadableDatabase();
		List<CoursewareInfo> coursewareList = new ArrayList<CoursewareInfo>();
		Cursor cur = null;
		String sql = "select distinct w.autoId,w.ID,w.learningSessionId,w.courseId,w.name,w.catagory," +
				     "w.stage,w.starting,c.name,c.EndDate from t_mpl_courseware w , t_mpl_course c "+ 
				     "where c.learningSessionId=w.learningSessionId and w.courseId = c.ID and 1=1 and w.stage in (1,2,4) " +
				     "and c.ishistory = 0 and c.DEFUNCT = 'N' and w.defunct='N' ";
		if (type > 0) {
			sql += "and ','||c.type||',' like '%," +  type + ",%' ";
		}
		sql += "order by w.sequence, w.ID, w.courseId, w.learningSessionId asc ";
		try {					
			cur = db.rawQuery(sql, null);				
			while ((cur != null) && (cur.moveToNext())) {				
				CoursewareInfo courseware = new CoursewareInfo();
				
				int col = 0;
				courseware.setAutoId(cur.getInt(col++));
				courseware.setId(cur.getInt(col++));
				courseware.setLearningSessionId(cur.getInt(col++));
				courseware.setCourseId(cur.getInt(col++));
				courseware.setName(cur.getString(col++));
				courseware.setCatagory(cur.getString(col++));				
				courseware.setStage(cur.getInt(col++));
				courseware.setStarting(cur.getInt(col++));
				courseware.setCourseName(cur.getString(col++));
				courseware.setEndDate(cur.getString(col++));
				coursewareList.add(courseware);
				
			}			
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}finally {
			if (cur != null) 
				cur.close();
			if(db != null)
				db.close();
		}
		return coursewareList.size();
	}
	
	// update courseware stage mobile by id 
	public static Long updateCoursewareMobilestageById(int intstage_mobile,int id, int learningSessionId,int courseId){
		// Returns the courseware id on success, not a row count; 0 after an exception.
		SQLiteDatabase db = BaseApplication.dbHelper.getWritableDatabase();
		long result = 0;
		String sql = "update T_mpl_Courseware set stage_mobile=? where Id=? and " +
				     "learningSessionId=? and courseId=? ";
		try {
	        db.execSQL(sql, new String[]{String.valueOf(intstage_mobile),String.valueOf(id),
	        		                     String.valueOf(learningSessionId),String.valueOf(courseId)});
	        result = id;
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(),e);
		} finally {
			if(db != null)
			     db.close();
		}
		return result;
	}
	
	/**
	 * Returns the 1-based position of cw among its course's live courseware. For example, a match
	 * at index 2 gives 3. It returns 0 when cw is absent or null, since a null cw throws inside
	 * the try. With repeated matches, the last one wins.
	 */
	public static Long getOrderCountInCourse(CoursewareInfo cw) {
		long result = 0;
		try {
			List<CoursewareInfo> cwList = getCoursewareListByCourse(cw.getCourseId(),cw.getLearningSessionId());
			for(int i=0;i<cwList.size();i++){
				CoursewareInfo obj = cwList.get(i);
				if(obj.getId() == cw.getId() && obj.getCourseId() == cw.getCourseId() 
						&& obj.getLearningSessionId() == cw.getLearningSessionId()){
					result = i + 1;
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
		return result;
	}
	
	/**
	 * questionaire
	 */
	// delete questionaire by coursewareId
	public static int deleteQuestionaireByCoursewareId(int coursewareId){
		// Returns the number of questionnaire rows removed; the return inside try still closes the
		// handle in finally.
		SQLiteDatabase db = BaseApplication.dbHelper.getWritableDatabase();
		int result = 0;
		try {
			result = db.delete("T_mpl_questionaire", "CoursewareID=?", new String[]{String.valueOf(coursewareId)});
			return result;
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(),e);
		} finally {
			if(db != null)
				db.close();	
		}
		return result;
	}
	
	// get questionaire by coursewareId
	public static QuestionaireInfo getQuestionaireByCoursewareId(int coursewareId){
		// Never null. With no row, the fields stay at their defaults; with several rows for the
		// courseware, the last one read wins.
		SQLiteDatabase db = BaseApplication.dbHelper.getReadableDatabase();
		Cursor cur = null;
		String sql = "select autoId, id, coursewareId, name, description, total_score, passrate, icon, " +
				     "content, defunct, rowversion from T_mpl_questionaire where coursewareId = ? ";
		
		QuestionaireInfo question = new QuestionaireInfo();
		try {					
			cur = db.rawQuery(sql, new String[]{String.valueOf(coursewareId)});
			while ((cur != null) && (cur.moveToNext())) {
				int col = 0;
				question.setAutoId(cur.getInt(col++));
				question.setId(cur.getInt(col++));
				question.setCoursewareId(cur.getInt(col++));
				question.setName(cur.getString(col++));
				question.setDescription(cur.getString(col++));
				question.setTotalScore(cur.getString(col++));
				question.setPassRate(cur.getString(col++));
				question.setIcon(cur.getString(col++));
				question.setContent(cur.getString(col++));
				question.setDefunct(cur.getString(col++));
				question.setRowversion(cur.getString(col++));
			}			
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(),e);
		} finally {
			if (cur != null) 
				cur.close();
			if(db != null)
				db.close();	
		}
		return question;
	}

	/**
	 * Upserts questionnaires keyed by courseware id and server id, reading plain keys such as "id"
	 * and "coursewareid". A stored row counts as existing when getId() > 0.
	 */
	public static int processQuestionaireFormResponse(JSONArray bodyArray_data, Map<String, Object> resultMap) {				
		String ids = "";
		int count = 0;
		if (bodyArray_data == null || bodyArray_data.length() == 0) {
			return count;
		}		
		try {					
			for (int i = 0; i < bodyArray_data.length(); i++) {
				JSONObject bodyObject_inner = bodyArray_data.getJSONObject(i);
				ContentValues contentValue = new ContentValues();
				int id = bodyObject_inner.getInt("id");
				contentValue.put("ID",       id);
				int cwid = bodyObject_inner.getInt("coursewareid");
				contentValue.put("CoursewareId",cwid);
				contentValue.put("Name",         bodyObject_inner.getString("name"));
				contentValue.put("description",  bodyObject_inner.getString("description"));
				contentValue.put("total_score",  bodyObject_inner.getString("total_score"));
				contentValue.put("icon",         bodyObject_inner.getString("icon"));
				contentValue.put("content",      bodyObject_inner.getString("content"));
				contentValue.put("DEFUNCT",      bodyObject_inner.getString("defunct"));
				contentValue.put("ROWVERSION",   bodyObject_inner.getString("rowversion"));
				contentValue.put("passrate",     bodyObject_inner.getString("passrate"));
				// getQuestionaireByIds returns a default object when nothing matches, so the id
				// test, not the null test, decides between update and insert.
				QuestionaireInfo q = getQuestionaireByIds(cwid,id);
				if(q != null && q.getId() > 0){// update questionaire
					count += updateQuestionaireByIds(contentValue,cwid,id);
				}else{// insert questionaire
					count += insertQuestionaire(contentValue);
				}
				
				ids += "," + id;
			}
		} catch (Exception e) {
			count = 0;
			Log.e(TAG, e.getMessage(),e);
		} 
		if (ids.length() > 0) {
			resultMap.put("ids",ids.substring(1));
		}
		return count;
	}
	
	/**
	 * Same upsert as processQuestionaireFormResponse, but for a response whose keys carry a
	 * "questionaire" prefix, such as "questionaireid" and "questionairename".
	 */
	public static int processQuestionaireFormResponse2(JSONArray bodyArray_data, Map<String, Object> resultMap) {				
//		数据库表名：t_mpl_questionaire
//	    序列       字段名           字段备注
//		1     autoId          id, pkey, auto increment from 1
//		2     id              server id
//		3     coursewareId    courseware id
//		4     Name            questionaire name
//		5     Description     questionaire description
//		6     total_score     total 满分
//		7     passrate        通过率
//		8     icon            questionaire icon
//		9.    content         questionaire 内容
//		10    defunct         逻辑删除
//		11    rowversion      服务器端时间。2014-10-21 12:23:12 ...etc
		String ids = "";
		int count = 0;
		if (bodyArray_data == null || bodyArray_data.length() == 0) {
			return count;
		}		
		try {					
			for (int i = 0; i < bodyArray_data.length(); i++) {
				JSONObject bodyObject_inner = bodyArray_data.getJSONObject(i);
				ContentValues contentValue = new ContentValues();
				int id = bodyObject_inner.getInt("questionaireid");
				int coursewareId = bodyObject_inner.getInt("coursewareid");
				contentValue.put("ID",           id);
				contentValue.put("CoursewareId", coursewareId);
				contentValue.put("Name",         bodyObject_inner.getString("questionairename"));
				contentValue.put("description",  bodyObject_inner.getString("questionairedescription"));
				contentValue.put("total_score",  bodyObject_inner.getString("total_score"));
				contentValue.put("icon",         bodyObject_inner.getString("questionaireicon"));
				contentValue.put("content",      bodyObject_inner.getString("questionairecontent"));
				contentValue.put("DEFUNCT",      bodyObject_inner.getString("questionairedefunct"));
				contentValue.put("ROWVERSION",   bodyObject_inner.getString("questionairerowversion"));
				contentValue.put("passrate",     bodyObject_inner.getString("passrate"));
				QuestionaireInfo q = getQuestionaireByIds(coursewareId,id);
				if(q != null && q.getId() > 0){// update questionaire
					count += updateQuestionaireByIds(contentValue,coursewareId,id);
				}else{// insert questionaire
					count += insertQuestionaire(contentValue);
				}
				
				ids += "," + id;
			}
		} catch (Exception e) {
			count = 0;
			Log.e(TAG, e.getMessage(),e);
		} 
		if (ids.length() > 0) {
			resultMap.put("ids",ids.substring(1));
		}
		return count;
	}
	
	// get questionaire by ids
	public static QuestionaireInfo getQuestionaireByIds(int coursewareId, int id){
		// Non-null result; a missing row leaves getId() at its default, which the sync methods
		// read as "not stored".
		SQLiteDatabase db = BaseApplication.dbHelper.getReadableDatabase();
		Cursor cur = null;
		String sql = "select autoId, id, coursewareId, name, description, total_score, passrate, icon, "
				   + "content, defunct, rowversion from T_mpl_questionaire where coursewareId=? and "
				   + " id=? ";
		
		QuestionaireInfo question = new QuestionaireInfo();
		try {					
			cur = db.rawQuery(sql, new String[]{String.valueOf(coursewareId), String.valueOf(id)});
			while ((cur != null) && (cur.moveToNext())) {
				int col = 0;
				question.setAutoId(cur.getInt(col++));
				question.setId(cur.getInt(col++));
				question.setCoursewareId(cur.getInt(col++));
				question.setName(cur.getString(col++));
				question.setDescription(cur.getString(col++));
				question.setTotalScore(cur.getString(col++));
				question.setPassRate(cur.getString(col++));
				question.setIcon(cur.getString(col++));
				question.setContent(cur.getString(col++));
				question.setDefunct(cur.getString(col++));
				question.setRowversion(cur.getString(col++));
			}			
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(),e);
		} finally {
			if (cur != null) 
				cur.close();
			if(db != null)
				db.close();	
		}
		return question;
	}
	
	// update questionaire by ids
	public static Long updateQuestionaireByIds(ContentValues values, int coursewareId, int id) {
		// Returns the number of rows changed; the early return still runs finally.
		SQLiteDatabase db = BaseApplication.dbHelper.getWritableDatabase();		
		long result = 0;
		try{
			result = db.update("T_mpl_questionaire", values, "coursewareId=? and "+
			                   " id=? ",new String[] {String.valueOf(coursewareId),String.valueOf(id)});
			return result;
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(),e);
		} finally{
			if (db!=null) {
	       	 	db.close();
			}
		}
		return result;
		
	}
	
	// insert questionaire
	public static Long insertQuestionaire(ContentValues values) {
		SQLiteDatabase db = BaseApplication.dbHelper.getWritableDatabase();
		long result = 0;
		try {
			long newRowID = db.insert("T_mpl_questionaire", null, values);
			result = newRowID > 0 ? 1 : 0;
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(),e);
		} finally {
			if(db != null)
			    db.close();	
		}
		return result;
	}
	
	/**
	 *  QuestionaireResult
	 * 
	 */
	public static int deleteQuestionaireResultByCourseware(int learningSessionId, int courseId, int coursewareId){
		// Removes results of one courseware within one session and course, and returns the number
		// deleted.
		SQLiteDatabase db = BaseApplication.dbHelper.getWritableDatabase();
		int result = 0;
		try {
	        result = db.delete("T_mpl_questionaire_result", "learningSessionId=? and course_id=? " +
	        		           "and courseware_id=?", 
	        		           new String[]{String.valueOf(learningSessionId), String.valueOf(courseId),
	        		                        String.valueOf(coursewareId)});
	        return result;
	   
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(),e);
		} finally {
			if(db != null)
				db.close();	
		}
		return result;
	}
	
	/**
	 * Returns the local results (type 0) of one courseware in one session, newest rowversion
	 * first; the count is the list's size.
	 */
	public static List<QuestionaireResultInfo> getQuizeCount(int coursewareId, int learningSessionId) {
		SQLiteDatabase db = BaseApplication.dbHelper.getReadableDatabase();
		List<QuestionaireResultInfo> qrList = new ArrayList<QuestionaireResultInfo>();
		Cursor cur = null;
		String sql = "select ID, questionaire_result_id, learningSessionId, course_id, courseware_id," +
				     " questionaireId, content, score, status, pos_status, type, rowversion from t_mpl_questionaire_result " +
				     "where courseware_id=? and learningSessionId=? and type = 0 and 1=1 order by rowversion desc ";	
		try {					
			cur = db.rawQuery(sql, new String[]{String.valueOf(coursewareId), String.valueOf(learningSessionId)});
			while ((cur != null) && (cur.moveToNext())) {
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
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(),e);
		} finally {
			if (cur != null) 
				cur.close();
			if(db != null)
				db.close();
		}
		return qrList;
	}
	/**
	 * get local questionaire list, include cloud and local db(not include uploaded)
	 */
	public static List<QuestionaireResultInfo> getCloudAndLocalQuestionaireResultList(int coursewareId, int learningSessionId) {
		// Runs two queries and appends their rows in turn: first the cloud results (type 1,
		// POS_STATUS 'M'), then the local results still pending (type 0, POS_STATUS 'B'). Each
		// group is newest first, but the combined list is not re-sorted across the two groups.
		SQLiteDatabase db = BaseApplication.dbHelper.getReadableDatabase();
		List<QuestionaireResultInfo> qrList = new ArrayList<QuestionaireResultInfo>();
		Cursor cur = null;
		String sql = "select ID, questionaire_result_id, learningSessionId,  course_id, courseware_id, questionaireId, content, score, status, " +
				     "pos_status, type, rowversion from t_mpl_questionaire_result where courseware_id=? and learningSessionId=? " +
				     "and type = 1 and POS_STATUS = 'M' and 1=1 order by rowversion desc ";	
		String sql2 = "select ID, questionaire_result_id, learningSessionId, course_id, courseware_id, questionaireId, content, score, status, " +
			     "pos_status, type, rowversion from t_mpl_questionaire_result where courseware_id=? and learningSessionId=? " +
			     "and type = 0 and POS_STATUS = 'B' and 1=1 order by rowversion desc ";
		try {					
			cur = db.rawQuery(sql, new String[]{String.valueOf(coursewareId), String.valueOf(learningSessionId)});
			while ((cur != null) && (cur.moveToNext())) {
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
			if (cur != null) {
				cur.close();
			}
			// The second cursor reuses the same open handle; the database is closed only in
			// finally, after both reads.
			Cursor cur2 = db.rawQuery(sql2, new String[]{String.valueOf(coursewareId), String.valueOf(learningSessionId)});
			while ((cur2 != null) && (cur2.moveToNext())) {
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
			if (cur2 != null) {
				cur2.close();
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(),e);
		} finally {
			if (cur != null) 
				cur.close();
			if(db != null)
				db.close();
		}
		return qrList;
	}
	
	// get questionaire result list by status, pos_status
	public static List<QuestionaireResultInfo> getAllQuestionaireResultListByUploadStatus(int status, String posStatus){
		// A negative status drops the status filter, and a null or empty posStatus drops the
		// POS_STATUS filter. args stays null when no placeholder was added, so the count of bound
		// values always matches the SQL.
		SQLiteDatabase db = BaseApplication.dbHelper.getReadableDatabase();
		List<QuestionaireResultInfo> qrList = new ArrayList<QuestionaireResultInfo>();
		Cursor cur = null;
		String sql = "select ID, questionaire_result_id, learningSessionId, course_id, courseware_id, questionaireId, "
				+ "content, score, status, pos_status, type, rowversion from t_mpl_questionaire_result "
				+ "where 1=1 ";
		String[] args = null;
		
		if (status >= 0) {
			sql += "and status=" + status + " ";
		}
		if (posStatus != null && posStatus.length() > 0) {
			sql += "and POS_STATUS=? ";
			args = new String[]{posStatus};
		}
		sql += "order by rowversion desc ";		
		try {					
			cur = db.rawQuery(sql, args);
			while ((cur != null) && (cur.moveToNext()))	{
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
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(),e);
		} finally {
			if (cur != null) 
				cur.close();
			if(db != null)
				db.close();
		}
		return qrList;
	}
	
	// get questionaire result list by uploaded
	// POS_STATUS B not upload, M uploaded
	// Type  1 result from cloud, 0 result from local
	public static List<QuestionaireResultInfo> getQuestionaireResultListByUploaded(int coursewareId, int learningSessionId, boolean isUpload){
		
		// Always asks for status 2; isUpload true selects POS_STATUS 'M', false selects 'B'.
		// Returns null only if an exception occurs before the call returns.
		List<QuestionaireResultInfo> list = null;
		try { 
			String posStatus = "B";
			if(isUpload == true){
				posStatus = "M";
			}
			list = getQuestionaireResultListByStatus(coursewareId, learningSessionId, 2, posStatus);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(),e);
		} 
		return list;
	}
	
	// get questionaire result list by status, pos_status
	// POS_STATUS B not upload, M uploaded
	// Type  1 result from cloud, 0 result from local
	public static List<QuestionaireResultInfo> getQuestionaireResultListByStatus(int coursewareId, int learningSessionId, int status, String posStatus){
		// Same filters as the all-courseware version, but always limited to one courseware and
		// session; a negative status or empty posStatus drops that filter.
		SQLiteDatabase db = BaseApplication.dbHelper.getReadableDatabase();
		List<QuestionaireResultInfo> qrList = new ArrayList<QuestionaireResultInfo>();
		Cursor cur = null;
		String sql = "select ID, questionaire_result_id, learningSessionId, course_id, courseware_id, questionaireId, "
				+ "content, score, status, pos_status, type, rowversion from t_mpl_questionaire_result "
				+ "where courseware_id=? and learningSessionId=? ";
		String[] args = new String[]{String.valueOf(coursewareId), String.valueOf(learningSessionId)};
		
		if (status >= 0) {
			sql += "and status=" + status + " ";
		}
		if (posStatus != null && posStatus.length() > 0) {
			sql += "and POS_STATUS=? ";
			// args is rebuilt with a third value only when the POS_STATUS placeholder is appended,
			// so its length matches the placeholders.
			args = new String[]{String.valueOf(coursewareId), String.valueOf(learningSessionId), posStatus};
		}
		sql += "order by rowversion desc ";		
		try {					
			cur = db.rawQuery(sql, args);
			while ((cur != null) && (cur.moveToNext()))	{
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
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(),e);
		} finally {
			if (cur != null) 
				cur.close();
			if(db != null)
				db.close();
		}
		return qrList;
	}
	
	// get max questionaire result time
	public static String getMaxQuestinaireResultTime(int coursewareId) {
		// Highest rowversion among all results of a courseware, of any type or upload state; "0"
		// when none exist, because max() yields NULL.
		SQLiteDatabase db = BaseApplication.dbHelper.getReadableDatabase();
		Cursor cur = null;
		String maxRowversion = "0";
		String sql = "select max(rowversion) from t_mpl_questionaire_result where 1=1 and courseware_id=? ";
		try {					
			cur = db.rawQuery(sql, new String[]{ String.valueOf(coursewareId)});
			while ((cur != null) && (cur.moveToNext()))	{
				if (!cur.isNull(0)) maxRowversion = cur.getString(0);	
			}

		} catch (Exception e) {
			Log.e(TAG, e.getMessage(),e);
		} finally {
			if (cur != null) 
				cur.close();
			if(db != null)
				db.close();
		}
		return maxRowversion;
	}
	
	// insert questionaire result
	public static Long insertQuestionaireResult(QuestionaireResultInfo qr) {
		// Creates a local result pending upload: POS_STATUS is always 'B' and ROWVERSION is the
		// current time. id and questionaire_result_id are not set. The call below resolves to the
		// ContentValues overload by argument type.
		long result = 0;
		try {
			ContentValues values = new ContentValues();
			values.put("learningSessionId",  qr.getLearningSessionId());
			values.put("course_id",          qr.getCourseId());
			values.put("courseware_id",      qr.getCoursewareId());
			values.put("questionaireId",     qr.getQuestionaireId());
			values.put("content",            qr.getContent());
			values.put("score",              qr.getScore());
			values.put("status",             qr.getStatus());
			values.put("POS_STATUS",         "B");
			values.put("type",               qr.getType());
			values.put("ROWVERSION",         OFUtils.getCurrentDateTime());
			result = insertQuestionaireResult(values);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(),e);
		}
		return result;
	}
	
	/**
	 * With id > 0 it marks that one local pending result as uploaded; with id 0 or less it marks
	 * every local pending result. Returns 1 on success and 0 on error, not a row count.
	 */
	public static int updateQuestionaireResultStatus(int id){
		SQLiteDatabase db = BaseApplication.dbHelper.getWritableDatabase();		
		int result = 0;
		try{
			String sql = "update T_mpl_questionaire_result set POS_STATUS ='M' where POS_STATUS ='B' and type = 0 ";
			if(id > 0){
				sql += "and id=" + id + " and 1=1";
			}
			db.execSQL(sql);
			result = 1;
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(),e);
		} finally{
			if (db!=null) {
	       	 	db.close();
			}
		}
		return result;
	}
	
	// update questionaire result
	public static Long updateQuestionaireResult(QuestionaireResultInfo qr, int id, int questionaire_result_id, int type) {
		// Copies every field of qr, including its ids, and stamps ROWVERSION with the current
		// time. The id, questionaire_result_id and type arguments pick the rows to update, as
		// described for updateQuestionaireResultById.
		long result = 0;
		try {
			ContentValues values = new ContentValues();
			values.put("id",                    qr.getId());
			values.put("questionaire_result_id",qr.getQuestionaireResultId());
			values.put("learningSessionId",     qr.getLearningSessionId());
			values.put("course_id",             qr.getCourseId());
			values.put("courseware_id",         qr.getCoursewareId());
			values.put("questionaireId",        qr.getQuestionaireId());
			values.put("content",               qr.getContent());
			values.put("score",                 qr.getScore());
			values.put("status",                qr.getStatus());
			values.put("POS_STATUS",            qr.getPosStatus());
			values.put("type",                  qr.getType());
			values.put("ROWVERSION",            OFUtils.getCurrentDateTime());
			result = updateQuestionaireResultById(values, id,questionaire_result_id,type);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(),e);
		}
		return result;
	}
	
	// delete questionaire result by id
	public static Long deleteQuestionaireResultById(int id) {
		SQLiteDatabase db = BaseApplication.dbHelper.getWritableDatabase();
		long result = 0;
		try {
			result = db.delete("T_mpl_questionaire_result",  "id=?", new String[]{String.valueOf(id)});
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(),e);
		} finally {
			if(db != null)
				db.close();
		}
		return result;
	}
	
	// process questionaire result from response
	public static int processQuestionaireResultFormResponse(JSONArray bodyArray_data, Map<String, Object> resultMap) {				
		// Stores each server result as a cloud row: the server id goes in questionaire_result_id,
		// with type 1, status 2 and POS_STATUS 'M'. An existing cloud row is updated through its
		// local id, which values leaves untouched.
		int count = 0;
		String ids = "";
		if (bodyArray_data == null || bodyArray_data.length() == 0) {
			return count;
		}		
		try {				
			for (int i=0; i<bodyArray_data.length();i++) {
				JSONObject bodyObject_inner = bodyArray_data.getJSONObject(i);
				ContentValues contentValue = new ContentValues();
				int id = bodyObject_inner.getInt("id");
				contentValue.put("questionaire_result_id",id);
				contentValue.put("learningSessionId",     bodyObject_inner.getInt("learningSessionId"));
				contentValue.put("course_id",             bodyObject_inner.getString("courseid"));
				contentValue.put("courseware_id",         bodyObject_inner.getString("coursewareid"));
				contentValue.put("questionaireId",        bodyObject_inner.getString("questionaireId"));
				contentValue.put("content",               bodyObject_inner.getString("content"));
				contentValue.put("score",                 bodyObject_inner.getString("score"));
				contentValue.put("status",                2);
				contentValue.put("POS_STATUS",            "M");
				contentValue.put("type",                  1);
				contentValue.put("ROWVERSION",            bodyObject_inner.getString("rowversion"));
				
				// Passing 0 as the local id makes the lookup search by questionaire_result_id
				// among type-1 rows.
				QuestionaireResultInfo qr = getQuestionaireResultById(0,id,1);
				if(qr!=null && qr.getId() > 0){// update questionaire
					count += updateQuestionaireResultById(contentValue, qr.getId(), id, 1);
				}else{// insert questionaire
					count += insertQuestionaireResult(contentValue);					
				}
				ids += "," + id;
				
			}			
		} catch (Exception e) {
			count = 0;
			Log.e(TAG, e.getMessage(), e);
		} 
		if (ids.length() > 0) {
			resultMap.put("ids",ids.substring(1));
		}
		return count;
	}
	
	public static int processQuestionaireResultFormResponse2(JSONArray bodyArray_data, Map<String, Object> resultMap) {	
//		序列       字段名           字段备注
//		1     id               auto-increment id
//		2     questionaire_result_id     questionaire result id
//		3     questionaire_result_id_local
//		4     learningSessionId       期数
//		5     course_id        course id
//		6     courseware_id    courseware id
//		7     questionaireId   questionaire id
//		8     content          questionaire内容，利用json格式, {"quiz_id", Score, "quiz_result", 
//      	questionList,"passrate"}
//		9     score            questionaire result的总分
//		10    status           0:没有看done/passed， 1:passed， 2:done/not yet passed
//		11    pos_status       B：not uploaded，M：uploaded
//		12    type             0：从本地添加，修改。1：从后台请求到的数据
//		13    ROWVERSION       服务器端时间。2014-10-21 12:23:12 ...etc
		int count = 0;
		// Unlike the first result sync, a result already stored is only counted, not rewritten, so
		// later server changes to it are not applied. The response keys are the lowercase,
		// prefixed forms.
		String ids = "";
		if (bodyArray_data == null || bodyArray_data.length() == 0) {
			return count;
		}		
		try {				
			for (int i=0; i<bodyArray_data.length();i++) {
				JSONObject bodyObject_inner = bodyArray_data.getJSONObject(i);
				ContentValues contentValue = new ContentValues();
				int id = bodyObject_inner.getInt("id");
				contentValue.put("questionaire_result_id",id);
				contentValue.put("learningSessionId",     bodyObject_inner.getInt("learningsessionid"));
				contentValue.put("course_id",             bodyObject_inner.getString("courseid"));
				contentValue.put("courseware_id",         bodyObject_inner.getString("coursewareid"));
				contentValue.put("questionaireId",        bodyObject_inner.getString("questionaireid"));
				contentValue.put("content",               bodyObject_inner.getString("questionaireresultcontent"));
				contentValue.put("score",                 bodyObject_inner.getString("score"));
				contentValue.put("status",                2);
				contentValue.put("POS_STATUS",            "M");
				contentValue.put("type",                  1);
				contentValue.put("ROWVERSION",            bodyObject_inner.getString("questionaireresultrowversion"));
				
				QuestionaireResultInfo qr = MPLearning_SQLiteService.getQuestionaireResultById(0,id,1);
				if(qr!=null && qr.getId() > 0){// already stored, only count it
					count += 1;
				}else{// insert questionaire
					count += MPLearning_SQLiteService.insertQuestionaireResult(contentValue);					
				}
				ids += "," + id;
				
			}			
		} catch (Exception e) {
			count = 0;
			Log.e(TAG, e.getMessage(), e);
		} 
		if (ids.length() > 0) {
			resultMap.put("ids",ids.substring(1));
		}
		return count;
	}
	
	// get questionaire result through questionaire_result_id one question only one record, get through id ONE question may more than one records	
	public static QuestionaireResultInfo getQuestionaireResultById(int id, int questionaire_result_id, int type) {
		// A positive id selects by local id, otherwise by questionaire_result_id, always within
		// the given type. Never null: with no row, getId() stays at its default; with several
		// rows, the last one wins.
		SQLiteDatabase db = BaseApplication.dbHelper.getReadableDatabase();
		QuestionaireResultInfo qr = new QuestionaireResultInfo();
		Cursor cur = null;
		String sql;
		if(id > 0){
			sql = "select ID, questionaire_result_id, learningSessionId, course_id, courseware_id, questionaireId,"
					+ " content, score, status, pos_status, type, rowversion from t_mpl_questionaire_result "
					+ "where id = " + id + " and type = ? and 1=1";
		}else{
			sql = "select ID, questionaire_result_id, learningSessionId, course_id, courseware_id, questionaireId,"
					+ " content, score, status, pos_status, type, rowversion from t_mpl_questionaire_result "
					+ "where questionaire_result_id = " + questionaire_result_id + " and type = ? and 1=1";
		}
		try {
			cur = db.rawQuery(sql, new String[]{String.valueOf(type)});
			while ((cur != null) && (cur.moveToNext()))	{				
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
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(),e);
		} finally {
			if (cur != null) 
				cur.close();
			if(db != null)
				db.close();
		}
		return qr;
	}
	
	public static Long updateQuestionaireResultById(ContentValues values, int id, int questionaire_result_id, int type) {
		// Updates by local id when id > 0, else by questionaire_result_id when that is positive,
		// in both cases within the given type. When neither is positive nothing is written and 0
		// is returned, though the handle opened above is still closed.
		SQLiteDatabase db = BaseApplication.dbHelper.getWritableDatabase();
		long result = 0;
		if(id > 0){
			try {
				result = db.update("T_mpl_questionaire_result", values, "id=? and type = ?",
						           new String[] {String.valueOf(id), String.valueOf(type)});
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(),e);
			}finally{
				if(db != null)
				    db.close();	
			}						
		}else if(questionaire_result_id > 0){
			try {
				result = db.update("T_mpl_questionaire_result", values, "questionaire_result_id=? and type = ?", 
						           new String[] {String.valueOf(questionaire_result_id), String.valueOf(type)});
			} catch (Exception e) {
				Log.e(TAG, e.getMessage(),e);
			}finally{
				if(db != null)
				    db.close();	
			}
			
		}else{
			if(db != null)
			    db.close();
		}
		return result;
	}
	
	public static Long insertQuestionaireResult(ContentValues values) {
		// Returns 1 for a positive new row id and 0 otherwise, including after an exception.
		SQLiteDatabase db = BaseApplication.dbHelper.getWritableDatabase();
		long result = 0;
		try {
			long newRowID = db.insert("T_mpl_questionaire_result", null, values);
			result = newRowID > 0 ? 1 : 0;
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(),e);
		} finally{
			if(db != null)
			   db.close();	
		}
		return result;
	}
	
	/**
	 * feeback
	 */
	// get feedback list
	public static List<FeedbackInfo> getFeedbackList(int coursewareId, String posStatus){
		// A positive coursewareId and a non-empty posStatus each add a filter; otherwise all
		// feedback is returned. Newest create_datetime first.
		SQLiteDatabase db = BaseApplication.dbHelper.getReadableDatabase();
		List<FeedbackInfo> fbList = new ArrayList<FeedbackInfo>();
		Cursor cur = null;
		String sql = "select ID, learningSessionId, courseId, courseware_id, status, content, create_user_id, "
				+ "create_user_name, create_datetime, pos_status, rowversion from T_CoursewareFeedback where 1=1 ";
		String[] args = null;
		
		if (coursewareId > 0) {
			sql += "and courseware_id=" + coursewareId + " ";
		}
		if (posStatus != null && posStatus.length() > 0) {
			sql += "and pos_status=? ";
			args = new String[]{posStatus};
		}
		sql += "order by create_datetime desc ";		
		try {					
			cur = db.rawQuery(sql, args);
			while ((cur != null) && (cur.moveToNext()))	{
				FeedbackInfo fb = new FeedbackInfo();
				
				int col = 0;
				fb.setId(cur.getInt(col++));
				fb.setLearningSessionId(cur.getInt(col++));
				fb.setCourseId(cur.getInt(col++));
				fb.setCoursewareId(cur.getInt(col++));			
				fb.setStatus(cur.getString(col++));
				fb.setContent(cur.getString(col++));
				fb.setCreateUserId(cur.getString(col++));
				fb.setCreateUserName(cur.getString(col++));
				fb.setCreateDateTime(cur.getString(col++));
				fb.setPosStatus(cur.getString(col++));
				fb.setRowversion(cur.getString(col++));
				fbList.add(fb);
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(),e);
		} finally {
			if (cur != null) 
				cur.close();
			if(db != null)
				db.close();
		}
		return fbList;
	}
	
	// process courseware feedback from response
	public static int processCoursewareFeedbackFormResponse(JSONArray bodyArray_data, Map<String, Object> resultMap, int learningsessionid,int coursewareid) {				
		// Replaces a courseware's feedback: it deletes all stored rows for coursewareid, then
		// inserts each response entry marked uploaded ('M'). An empty response returns first, so
		// old feedback is kept. A failure after the delete leaves the old rows gone and only part
		// of the new ones inserted.
		int count = 0;
		String ids = "";
		if (bodyArray_data == null || bodyArray_data.length() == 0) {
			return count;
		}		
		try {					
			deleteFeedbackByCoursewareId(coursewareid);// delete the old feedback
			for (int i=0; i<bodyArray_data.length(); i++) {
				JSONObject bodyObject_inner = bodyArray_data.getJSONObject(i);
				ContentValues contentValue = new ContentValues();
				int id = bodyObject_inner.getInt("id");
				contentValue.put("ID",                  id);
				contentValue.put("learningSessionId",   bodyObject_inner.getInt("learningSessionId"));
				contentValue.put("CourseId",            bodyObject_inner.getString("courseid"));
				contentValue.put("courseware_id",       bodyObject_inner.getString("courseware_id"));
				contentValue.put("status",              bodyObject_inner.getString("status"));
				contentValue.put("content",             bodyObject_inner.getString("content"));
				contentValue.put("create_user_id",      bodyObject_inner.getString("create_user_id"));
				contentValue.put("create_user_name",    bodyObject_inner.getString("create_user_name"));
				contentValue.put("create_datetime",     bodyObject_inner.getString("create_datetime"));
				contentValue.put("POS_STATUS",          "M");
				// ROWVERSION records the local time of the sync, not a server value.
				contentValue.put("ROWVERSION",          OFUtils.getCurrentDateTime());
				
				count += insertFeedback(contentValue);
				ids += "," + id;
			}
		} catch (Exception e) {
			count = 0;
			Log.e(TAG, e.getMessage(),e);
		} 
		if (ids.length() > 0) {
			resultMap.put("ids",ids.substring(1));
		}
		return count;
	}
	
	// delete feedback by courseware id
	public static boolean deleteFeedbackByCoursewareId(int coursewareId) {
		// Returns true unless the delete throws, including when no rows matched.
		boolean result = true;
		SQLiteDatabase db = BaseApplication.dbHelper.getWritableDatabase();
		try {
			db.delete("T_CoursewareFeedback", "courseware_id = ?", new String[]{String.valueOf(coursewareId)});
		} catch (Exception e) {
			result = false;
			Log.e(TAG, e.getMessage(),e);
		} finally {
			if(db != null)
				db.close();
		}
		return result;
	}
	
	// insert feedback
	public static Long insertFeedback(ContentValues values){
		SQLiteDatabase db = BaseApplication.dbHelper.getWritableDatabase();
		long result = 0;
		try {
			long newRowID = db.insert("T_CoursewareFeedback ", null, values);
			result = newRowID > 0 ? 1 : 0;
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(),e);
		} finally {
			if(db != null)
			   db.close();	
		}
		return result;
	}
	
	/**
	 * ActionDetails
	 */
	public static Long insertActionDetails(ActionDetailsInfo actionDetails) {
		// Copies the action record's fields, including its own pos_status, into values and
		// delegates to the ContentValues overload; returns 1 or 0.
		long result = 0;
		try {
			ContentValues values = new ContentValues();
			values.put("userId",       actionDetails.getUserId());
			values.put("actionType",   actionDetails.getActionType());
			values.put("startTime",    actionDetails.getStartTime());
			values.put("endTime",      actionDetails.getEndTime());
			values.put("pos_status",   actionDetails.getPosStatus());
			values.put("rowversion",   actionDetails.getRowversion());
			values.put("appendColum",  actionDetails.getAppendColum());
			result = insertActionDetails(values);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(),e);
		}
		return result;
	}
	
	
	// insert action detail
	public static Long insertActionDetails(ContentValues values) {
		SQLiteDatabase db = BaseApplication.dbHelper.getWritableDatabase();
		long result = 0;
		try {
			long newRowID = db.insert("T_ActionDetails", null, values);
			result = newRowID > 0 ? 1 : 0;
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(),e);
		} finally {
			if(db != null)
			     db.close();	
		}
		return result;
	}
	
	// update action detail status
	public static Long updateActionDetailsStatus(String ids){
		// A non-empty ids marks only pending rows whose appendColum equals ids exactly; null or
		// empty marks every pending row uploaded. Returns 1 on success, not a row count.
		SQLiteDatabase db = BaseApplication.dbHelper.getWritableDatabase();		
		long result = 0;
		try{
			String sql = "update T_ActionDetails set POS_STATUS ='M' where POS_STATUS ='B' ";
			String[] args = new String[0];
			if(ids != null && (!"".equals(ids))){
				sql += "and appendColum=? ";
				args = new String[]{ids};
			}
			sql += "and 1=1";
			db.execSQL(sql, args);
			result = 1;
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(),e);
		} finally{
			if (db!=null) {
	       	 	db.close();
			}
		}
		return result;
	}
	
	// get action detail list by ids, type
	public static List<ActionDetailsInfo> getActionDetailsListByids(String ids, int type) {
		// Matches appendColum exactly; a type of 0 returns every action type for that key.
		SQLiteDatabase db = BaseApplication.dbHelper.getReadableDatabase();
		List<ActionDetailsInfo> adList = new ArrayList<ActionDetailsInfo>();
		Cursor cur = null;
		String sql = "select id, userId, actionType, startTime, endTime, pos_status, rowversion, appendColum "
				   + "from T_ActionDetails where appendColum = ? ";
		if(type != 0){
			sql += "and actionType = " + type + " ";
		}
		sql += "and 1=1";
		try {					
			cur = db.rawQuery(sql, new String[]{String.valueOf(ids)});
			while ((cur != null) && (cur.moveToNext()))	{
								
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
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(),e);
		} finally {
			if (cur != null) 
				cur.close();
			if(db != null)
				db.close();
		}
		return adList;
	}
	
	// get action detail list that hasn't uploaded
	public static List<ActionDetailsInfo> getActionDetailsListByUnupload() {
		// All action records still pending upload (POS_STATUS 'B'), in no specified order.
		SQLiteDatabase db = BaseApplication.dbHelper.getReadableDatabase();
		List<ActionDetailsInfo> adList = new ArrayList<ActionDetailsInfo>();
		Cursor cur = null;
		String sql = "select id, userId, actionType, startTime, endTime, pos_status, rowversion, appendColum from "
				   + "T_ActionDetails where POS_STATUS = 'B' ";
		try {					
			cur = db.rawQuery(sql, null);
			while ((cur != null) && (cur.moveToNext()))	{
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
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(),e);
		} finally {
			if (cur != null) 
				cur.close();
			if(db != null)
				db.close();
		}
		return adList;
	}
	
	/**
	 * Adds up endTime minus startTime in whole seconds over the matching records and returns
	 * "hour#min#second". Any leftover seconds round the minute up while the seconds are still
	 * printed. For example, 3725 s gives 62 min, so hour 1, min 2 and second 5, then min becomes
	 * 3, giving "1#3#5". 45 s gives "0#1#45", and no records give "0#0#0". A time that fails to
	 * parse returns "".
	 */
	public static String getTotalStudyTime(String ids,String courseId,int type){
		String studytime = "";
		try {
			long s = 0;
			int hour = 0;
			int min = 0;
			int second = 0;
			List<ActionDetailsInfo> adList = getActionDetailsByIdsAndType(ids,courseId,type);
			for(int i=0;i<adList.size();i++){
				ActionDetailsInfo obj = adList.get(i);
				// Both times must be in "yyyy-MM-dd HH:mm:ss"; SimpleDateFormat is not shared
				// between threads, and a new one is made on each pass.
				SimpleDateFormat format = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss");
				Date startTime = format.parse(obj.getStartTime());
				Date endTime = format.parse(obj.getEndTime());
				// Integer division drops milliseconds per record before the seconds are added up.
				s = (endTime.getTime() - startTime.getTime())/1000;
				second += s;			
			}
			// min and hour are split only once the total reaches a minute; below that, second
			// keeps the whole total.
			if(second >= 60){
				min = second/60;
				if(min >= 60){
					hour = min/60;
					min = min%60;
				} 
				second = second%60;
			}
			if(second > 0){
				min++;
			}
			studytime = hour + "#" + min + "#" + second;
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
		return studytime;
		
	}
	
	// get action detail list by id and type
	public static List<ActionDetailsInfo> getActionDetailsByIdsAndType(String ids,String courseIds,int type) {
		// A non-empty ids matches appendColum exactly. Otherwise a non-empty courseIds matches
		// appendColum as a prefix, so "12" also matches keys beginning "123". Results are newest
		// rowversion first.
		SQLiteDatabase db = BaseApplication.dbHelper.getReadableDatabase();
		List<ActionDetailsInfo> adList = new ArrayList<ActionDetailsInfo>();
		Cursor cur = null;
		String sql = "";
		String[] args = null;
		if(ids != null && (!"".equals(ids))){
			sql = "select id, userId, actionType, startTime, endTime, pos_status, rowversion, appendColum from "
					   + "T_ActionDetails where appendColum = ? and actionType=" + type +" order by rowversion desc";
			args = new String[]{ids};
		}else if(courseIds != null && (!"".equals(courseIds))){
			String temp = courseIds+"%";
			sql = "select id, userId, actionType, startTime, endTime, pos_status, rowversion, appendColum from "
					   + "T_ActionDetails where appendColum like ? and actionType=" + type +" order by rowversion desc";
			args = new String[]{temp};
		}
		
		try {					
			cur = db.rawQuery(sql, args);
			while ((cur != null) && (cur.moveToNext()))	{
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
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(),e);
		} finally {
			if (cur != null) 
				cur.close();
			if(db != null)
				db.close();
		}
		return adList;
	}
	
	/**
	 * file download record
	 */
	// get download record by relativeIds and fileSource. relativeIds and fileSource can identity a download record
	public static FileDownloadRecord getRecordByIds(String relativeIds, String fileSource) { 
		// relativeIds and fileSource together identify a record. Returns null when none exists;
		// with several matches, the last row read wins.
		SQLiteDatabase db = BaseApplication.dbHelper.getReadableDatabase();
		FileDownloadRecord obj = null;
		Cursor cur = null;
		String sql = "select ID, relativeIds, fileSource, file_name, path, filesize, startpos, status, ROWVERSION from t_file_download "
				   + "where relativeIds = ? and fileSource = ? and 1=1";
		try {					
			cur = db.rawQuery(sql, new String[]{String.valueOf(relativeIds),String.valueOf(fileSource)});
			while ((cur != null) && (cur.moveToNext()))	{
				int col = 0;
				obj = new FileDownloadRecord();
				obj.setID(cur.getInt(col++));
				obj.setRelativeIds(cur.getString(col++));
				obj.setFileSource(cur.getString(col++));
				obj.setFile_name(cur.getString(col++));
				obj.setPath(cur.getString(col++));
				obj.setFilesize(cur.getInt(col++));
				obj.setStartpos(cur.getInt(col++));
				obj.setStatus(cur.getInt(col++));
				obj.setRowversion(cur.getString(col++));
			}	
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(),e);
		} finally {
			if (cur != null) 
				cur.close();
			if(db != null)
				db.close();
		}
		return obj;
	}
	
	// insert a download record
	public static Long insertFileDownloadRecord(FileDownloadRecord obj) {
		// New records always start with status 0 and ROWVERSION set to the current time; any
		// duplicate check is left to the caller.
		long result = 0;
		try {
			ContentValues values = new ContentValues();
			values.put("relativeIds",  obj.getRelativeIds());
			values.put("fileSource",   obj.getFileSource());
			values.put("file_name",    obj.getFile_name());
			values.put("path",         obj.getPath());
			values.put("filesize",     obj.getFilesize());
			values.put("startpos",     obj.getStartpos());
			values.put("status",       0);
			values.put("ROWVERSION",   OFUtils.getCurrentDateTime());
			result = insertFileDownloadRecord(values);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(),e);
		}
		return result;
	}
	
	// insert a download record
	public static Long insertFileDownloadRecord(ContentValues values) {
		SQLiteDatabase db = BaseApplication.dbHelper.getWritableDatabase();
		long result = 0;
		try {
			long newRowID = db.insert("t_file_download", null, values);
			result = newRowID > 0 ? 1 : 0;
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(),e);
		} finally {
			if(db != null)
			     db.close();	
		}
		return result;
	}
	
	// delete a download record
	public static Long deleteFileDownloadRecord(String relativeIds, String fileSource) { 
		// Returns the number of records deleted for the relativeIds and fileSource pair.
		SQLiteDatabase db = BaseApplication.dbHelper.getWritableDatabase();
		long result = 0;
		try {
			result = db.delete("t_file_download",  "relativeIds = ? and fileSource = ?", 
	        		new String[]{String.valueOf(relativeIds), String.valueOf(fileSource)});
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(),e);
		} finally {
			if(db != null)
				db.close();
		}
		return result;
	}
	
	// update a download record
	public static Long updateFileDownloadRecord(FileDownloadRecord obj, String relativeIds, String fileSource) {
		// Only startpos, status (reset to 0) and ROWVERSION are written; file name, path and size
		// keep their stored values.
		long result = 0;
		try {
			ContentValues values = new ContentValues();
			values.put("startpos",              obj.getStartpos());
			values.put("status",                0);
			values.put("ROWVERSION",            OFUtils.getCurrentDateTime());
			result = updateFileDownloadRecord(values, relativeIds, fileSource);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(),e);
		}
		return result;
	}
	
	// update a download record
	public static Long updateFileDownloadRecord(ContentValues values, String relativeIds, String fileSource) {
		SQLiteDatabase db = BaseApplication.dbHelper.getWritableDatabase();
		long result = 0;
		try {
			// Returns the number of records changed; 0 means no record matched the pair.
			result = db.update("t_file_download", values, "relativeIds = ? and fileSource = ?", new String[] {
					String.valueOf(relativeIds), String.valueOf(fileSource) });
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(),e);
		} finally{
			if (db!=null) {
	       	 	db.close();
			}
		}
		return result;
		
	}
	
	/**
	 * course download record
	 */
	public static Long insertCourseDownloadRecord(CourseInfo obj) {
		// Upserts the download progress of one learning session. It updates when a record for that
		// session exists with a positive id, and inserts otherwise. Returns the rows updated, or
		// 1/0 for an insert.
		long result = 0;
		try {
			ContentValues values = new ContentValues();
			values.put("learningSessionID",    obj.getLearningSessionId());
			values.put("courserowversion",   obj.getRowversion());
			values.put("process",            obj.getDownloadPercent());
			values.put("ROWVERSION",         OFUtils.getCurrentDateTime());
			CourseInfo c = MPLearning_SQLiteService.getCourseDownloadRecordByLearningSessionid(obj.getLearningSessionId());
			if(c != null && c.getLearningSessionId() > 0){
				result = updateCourseDownloadRecord(values, obj.getLearningSessionId());
			}else{
				result = insertCourseDownloadRecord(values);
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(),e);
		}
		return result;
	}
	
	// get a download record by learningSessionId
	public static CourseInfo getCourseDownloadRecordByLearningSessionid(int learningSessionId) { 
		// Reads only the session id and ROWVERSION into a CourseInfo; null means no record for
		// that session.
		SQLiteDatabase db = BaseApplication.dbHelper.getReadableDatabase();
		CourseInfo c = null;
		Cursor cur = null;
		String sql = "select learningSessionID,ROWVERSION from t_course_download "
				   + "where learningSessionID = ? ";
		try {					
			cur = db.rawQuery(sql, new String[]{String.valueOf(learningSessionId)});
			while ((cur != null) && (cur.moveToNext()))	{
				c = new CourseInfo();
				int col = 0;
				c.setLearningSessionId(cur.getInt(col++));
				c.setRowversion(cur.getString(col++));
			}	
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(),e);
		} finally {
			if (cur != null) 
				cur.close();
			if(db != null)
				db.close();
		}
		return c;
	}
	
	public static Long updateCourseDownloadRecord(ContentValues values, int learningSessionId) {
		SQLiteDatabase db = BaseApplication.dbHelper.getWritableDatabase();
		long result = 0;
		try {
			result = db.update("t_course_download", values, "learningSessionID=?", new String[] {
					String.valueOf(learningSessionId) });
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(),e);
		} finally{
			if (db!=null) {
	       	 	db.close();
			}
		}
		return result;
		
	}
	
	public static Long insertCourseDownloadRecord(ContentValues values) {
		SQLiteDatabase db = BaseApplication.dbHelper.getWritableDatabase();
		long result = 0;
		try {
			long newRowID = db.insert("t_course_download", null, values);
			result = newRowID > 0 ? 1 : 0;
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(),e);
		} finally {
			if(db != null)
			     db.close();	
		}
		return result;
	}
	
	// get all course download records
	public static List<DownloadCourseModel> getAllCourseDownloadRecord() { 
		SQLiteDatabase db = BaseApplication.dbHelper.getReadableDatabase();
		List<DownloadCourseModel> dcList = new ArrayList<DownloadCourseModel>();
		Cursor cur = null;
		// select * is read by position, so the table columns must run autoId, learningSessionID,
		// courserowversion, process, ROWVERSION for the setters to receive the right values.
		String sql = "select * from t_course_download order by learningSessionID asc";
		try {					
			cur = db.rawQuery(sql, null);
			while ((cur != null) && (cur.moveToNext()))	{
				DownloadCourseModel obj = new DownloadCourseModel();
				int col = 0;
				obj.setAutoId(cur.getInt(col++));
				obj.setLearningSessionID(cur.getInt(col++));
				obj.setCourserowversion(cur.getString(col++));
				obj.setProcess(cur.getString(col++));
				obj.setROWVERSION(cur.getString(col++));
				dcList.add(obj);
			}	
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(),e);
		} finally {
			if (cur != null) 
				cur.close();
			if(db != null)
				db.close();
		}
		return dcList;
	}
}
