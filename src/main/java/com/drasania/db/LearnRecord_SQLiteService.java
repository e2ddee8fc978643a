/*
 * Stores and reads learning records in t_learning_record, keyed by session id, course id and
 * courseware id, with ROWVERSION holding the last learn time. The querying methods take a handle
 * from the application's shared DBHelper and close it before returning. addCwLearnRecord looks up
 * the key first and then updates or inserts. selectAllLearnRecord reads the ten latest keys and
 * replaces each with the full courseware from MPLearning_SQLiteService, keeping only the record's
 * learn time.
 */
package com.drasania.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.drasania.common.BaseApplication;
import com.drasania.model.CoursewareInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * BreakPoint Operation class.
 *
 */
public class LearnRecord_SQLiteService {
	
	private final static String TAG = "LearnRecord_SQLiteService";
	
	/**
	 * save data into db.
	 * 保存学习记录
	 *
	 * @param cw saving bean..
	 */
	public static long addCwLearnRecord(CoursewareInfo cw) {
		long n = 0;
		SQLiteDatabase db = null;
		try {
			// The lookup opens and closes its own handle, so it runs before the writable handle
			// below is taken.
			CoursewareInfo tmp = selectCwByIds(cw.getLearningSessionId(), cw.getCourseId(), cw.getId());
			
			db = BaseApplication.dbHelper.getWritableDatabase();
			// create a map container.
			ContentValues contentValues = new ContentValues();
			// put courseInfo properties into map;
			contentValues.put("learningSessionId", cw.getLearningSessionId());
			contentValues.put("CourseId", cw.getCourseId());
			contentValues.put("CoursewareId", cw.getId());
			contentValues.put("ROWVERSION", cw.getLastLearnTime());
			
			// A found row whose courseware id reads as 0 is treated as missing, and an insert is
			// tried instead.
			if(tmp != null && tmp.getId() > 0) {
				// update
				n =  db.update("t_learning_record", contentValues,
					"learningSessionId=? and CourseId=? and CoursewareId=?",
					new String[] { String.valueOf(cw.getLearningSessionId()) , String.valueOf(cw.getCourseId()), String.valueOf(cw.getId())});
			} else {
				// insert
				n = db.insert("t_learning_record", null, contentValues);
			}
			
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		} finally {
			if (db != null) {
				db.close();
			}
		}

		// Returns the updated row count, the new row id from insert (-1 if the insert fails), or 0
		// when an exception was logged.
		return n;
	}

	/**
	 * 删除课件的学习记录
	 *
	 * @param cw record to delete
	 */
	public static long deleteCwLearnRecord(CoursewareInfo cw) {
		long n = 0;
		SQLiteDatabase db = BaseApplication.dbHelper.getWritableDatabase();
		try {
			n = db.delete("t_learning_record",
					"learningSessionId=? and CourseId=? and CoursewareId=?", 
					new String[] { String.valueOf(cw.getLearningSessionId()),
					String.valueOf(cw.getCourseId()), String.valueOf(cw.getId())});
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		} finally {
			if (db != null) {
				db.close();
			}
		}
		
		// Returns the number of rows removed, which is 0 when nothing matched or an error was
		// logged.
		return n;
	}

	/**
	 * select learn record by ids.
	 *
	 * @param learningSessionId save learningSessionId data
	 * @param courseId save courseId data
	 * @param Id save courseware data
	 */
	public static CoursewareInfo selectCwByIds(int learningSessionId, int courseId, int Id) {
		
		CoursewareInfo result = null;
		SQLiteDatabase db = BaseApplication.dbHelper.getReadableDatabase();
		Cursor cur = null;
		try {
			String sql = "select learningSessionId, CourseId, CoursewareId, ROWVERSION from t_learning_record "
					+ "where learningSessionId=? and CourseId=? and CoursewareId=?";
			cur = db.rawQuery(sql, new String[] { String.valueOf(learningSessionId),
					String.valueOf(courseId), String.valueOf(Id)});
			// Only the first matching row is read. Null is returned when nothing matches or the
			// query fails. The i++ order must match the column order of the SELECT.
			if (cur.moveToNext()) {
				result = new CoursewareInfo();
				int i = 0;
				result.setLearningSessionId(cur.getInt(i++));
				result.setCourseId(cur.getInt(i++));
				result.setId(cur.getInt(i++));
				result.setLastLearnTime(cur.getString(i++));
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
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
	 * select All learn record.
	 *
	 */
	public static List<CoursewareInfo> selectAllLearnRecord() {
		
		List<CoursewareInfo> result = new ArrayList<CoursewareInfo>();
		List<CoursewareInfo> list = new ArrayList<CoursewareInfo>();
		SQLiteDatabase db = BaseApplication.dbHelper.getReadableDatabase();
		Cursor cur = null;
		try {
			// Rows are ordered by ROWVERSION as stored, newest first, and at most ten are kept.
			String sql = "select learningSessionId, CourseId, CoursewareId, ROWVERSION from t_learning_record "
					+ "order by ROWVERSION desc limit 10";
			cur = db.rawQuery(sql, null);
			while (cur.moveToNext()) {
				CoursewareInfo bean = new CoursewareInfo();
				int i = 0;
				bean.setLearningSessionId(cur.getInt(i++));
				bean.setCourseId(cur.getInt(i++));
				bean.setId(cur.getInt(i++));
				bean.setLastLearnTime(cur.getString(i++));
				list.add(bean);
			}
			// Enrichment runs while this handle is still open. If it throws, the partly built list
			// is dropped and an empty one is returned.
			result = selectAllLearnRecordCourseName(list);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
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
	 * select All learn record CourseName.
	 *
	 */
	public static List<CoursewareInfo> selectAllLearnRecordCourseName(List<CoursewareInfo> list) {
		
		List<CoursewareInfo> result = new ArrayList<CoursewareInfo>();
		
		// A null or empty input yields an empty list.
		if(list != null && list.size() > 0){
			for(CoursewareInfo cw : list){
				CoursewareInfo temp = MPLearning_SQLiteService.getCoursewareById(cw.getId(), 
						cw.getLearningSessionId(), cw.getCourseId());
				// The fetched courseware replaces the record, so only the learn time from the
				// record table carries into the result.
				temp.setLastLearnTime(cw.getLastLearnTime());
				result.add(temp);
				
			}
		}
		
		return result;
	}
	
}
