/*
 * Keeps the user's collected courseware in the SQLite table t_my_collections, one row per learning
 * session, course and courseware id, plus a ROWVERSION time. The methods that touch the table each
 * open a handle from BaseApplication.dbHelper and close it before returning. Exceptions are logged
 * and a default value is returned instead. addMyCollectionRecord calls selectCwByIds first to
 * choose between update and insert. selectAllCollectionRecord reads all rows in descending
 * ROWVERSION order and passes them to selectAllCollectionRecordCourseName, which swaps each row
 * for the full courseware from MPLearning_SQLiteService while keeping its ROWVERSION.
 */
package com.drasania.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.drasania.common.BaseApplication;
import com.drasania.model.CoursewareInfo;
import com.drasania.utils.OFUtils;

import java.util.ArrayList;
import java.util.List;

/*
 * 我的收藏专用方法
 */
public class MyCollections_SQLiteService {
	
	// 调试参数
	private static final String TAG = "MyCollections_SQLiteService";
	
	/*******************************************************
	 * 为SQLite 表 t_my_collections 新增或更新一条记录
	 * 
	 * cw 新插入的课件
	 ******************************************************/
	public static long addMyCollectionRecord(CoursewareInfo cw) {

		// 返回值（更新的行数或插入的行id）
		long ret = 0;
		
		// 初始化 SQLite变量
		SQLiteDatabase db = null;

		try {
			// Looks up an existing row with the same three ids first; this lookup opens and closes
			// its own handle before the writable one below is opened.
			CoursewareInfo cwRedord=selectCwByIds(cw.getLearningSessionId(),cw.getCourseId(),cw.getId());
			// 打开DB
			db = BaseApplication.dbHelper.getWritableDatabase();
			// 初始化ContentValues
			ContentValues cv = new ContentValues();
			// 开始设定value
			cv.put("learningSessionId", cw.getLearningSessionId());
			cv.put("CourseId", cw.getCourseId());
			cv.put("CoursewareId", cw.getId());
			
			// This is the only column whose value changes on update, so collecting an already
			// collected courseware just refreshes this time, which selectAllCollectionRecord sorts
			// on.
			cv.put("ROWVERSION", OFUtils.getCurrentDateTime());
            
			
			// Updates when the lookup found a row with a positive courseware id, otherwise
			// inserts; update returns the number of rows changed, while SQLiteDatabase.insert
			// returns the new row id or -1 on failure.
			if(cwRedord!=null&&cwRedord.getId()>0){
				ret = db.update("t_my_collections", cv, "learningSessionId=? and CourseId=? and CoursewareId=?",
	                	new String[] {String.valueOf( cw.getLearningSessionId()),String.valueOf( cw.getCourseId()),String.valueOf( cw.getId())});
	
			} else {
				// 插入数据库
				ret = db.insert("t_my_collections", null, cv);
			}


		} catch (Exception EX) {
			// On an exception ret keeps its last value, which is 0 if the failure came before the
			// write.
			Log.e(TAG, EX.getMessage(), EX);

		} finally {

			// 最后关闭数据库，避免内存泄露
			if (db != null) {
				db.close();
			}
		}
		return ret;
	}

	
	/*******************************************************
	 * 根据SessionID, courseId, Id来查询课件情报
	 * 
	 * id 课件id
	 * learningSessionId 课件所属的 Session id
	 * courseId 课程id
	 * 
	 * @return CoursewareInfo 课件id相应课件情报
	 ******************************************************/
	public static CoursewareInfo selectCwByIds(int learningSessionId,int courseId,int Id) {

		// 初始化返回值
		CoursewareInfo ret = null;

		// SQL文
		String sql = "select learningSessionId, CourseId, CoursewareId, ROWVERSION from t_my_collections"
			+ " where learningSessionId=? and CourseId=? and CoursewareId=?";

		// 打开DB
		SQLiteDatabase db = BaseApplication.dbHelper.getReadableDatabase();
		Cursor cur = null;
		try {
			// The three ids are bound as strings in the same order as the placeholders in the
			// where clause.
			cur = db.rawQuery(sql, new String[] { String.valueOf( learningSessionId),String.valueOf( courseId),String.valueOf( Id) });
			// Only the first matching row is read because of the break below; with no match ret
			// stays null.
			while (cur.moveToNext()) {
				ret = new CoursewareInfo();
				// Columns are read by position, so i must follow the select list order: session
				// id, course id, courseware id, ROWVERSION.
				int i = 0;
				ret.setLearningSessionId(cur.getInt(i++));
				ret.setCourseId(cur.getInt(i++));
				ret.setId(cur.getInt(i++));
				ret.setRowversion(cur.getString(i++));
				break;
			}
		} catch (Exception EX) {
			Log.e(TAG, EX.getMessage(), EX);
		} finally {
			if (cur != null) {
				cur.close();
			}
			if (db != null) {
				db.close();
			}
		}
		// Returns null when nothing matched or the query threw.
		return ret;
	}
	
	
	/*******************************************************
	 * 根据SessionID,courseId和Id，删除收藏该课件的记录
	 * 
	 * id 课件id
	 * courseId 课程id
	 * learningSessionId 课件所属的 Session id
	 ******************************************************/
	public static long deleteMyCollectionRecord(CoursewareInfo cw) {

		// 删除的记录数
		long ret = 0;
	
		// 打开DB
		SQLiteDatabase db = BaseApplication.dbHelper.getWritableDatabase();
		// Returns the number of deleted rows, which is 0 when no row matched or the delete threw.
		try {
			// 删除数据库
			ret = db.delete("t_my_collections", "learningSessionId=? and CourseId=? and CoursewareId=?",
                	new String[] {String.valueOf( cw.getLearningSessionId()),String.valueOf( cw.getCourseId()),String.valueOf( cw.getId())});
		} catch (Exception EX) {
			// 数据库异常时
			Log.e(TAG, EX.getMessage(), EX);
		} finally {
			// 最后关闭数据库，避免内存泄露
			if (db != null) {
				db.close();
			}

		}
		return ret;
		
	}

	/*******************************************************
	 * 查询我的收藏表t_my_collections，检索到收藏的课件名
	 * 
	 * @return 检索到的收藏课件
	 ******************************************************/
	public static List<CoursewareInfo> selectAllCollectionRecord() {

		// returnCollRecord holds the raw rows and ret is what gets returned, so on an exception
		// the caller receives an empty list rather than null.
		List<CoursewareInfo> returnCollRecord = new ArrayList<CoursewareInfo>();
		List<CoursewareInfo> ret = new ArrayList<CoursewareInfo>();
		// SQL文
		String sql = "select learningSessionId, CourseId, CoursewareId, ROWVERSION from t_my_collections"
			+ " order by ROWVERSION desc";
			
			
		// 打开DB
		SQLiteDatabase db = BaseApplication.dbHelper.getReadableDatabase();
		Cursor cur = null;

		try {
			// Rows arrive in descending ROWVERSION order, and the loop below and the lookup method
			// both keep that order.
			cur = db.rawQuery(sql, null);

			while (cur.moveToNext()) {
				CoursewareInfo coll = new CoursewareInfo();
				int i = 0;
				
				coll.setLearningSessionId(cur.getInt(i++));
				coll.setCourseId(cur.getInt(i++));
				coll.setId(cur.getInt(i++));
				coll.setRowversion(cur.getString(i++));

				returnCollRecord.add(coll);
			}
			
			//检索所有收藏课件
			ret = selectAllCollectionRecordCourseName(returnCollRecord);
			
		} catch (Exception EX) {
			Log.e(TAG, EX.getMessage(), EX);
		} finally {
			if (cur != null) {
				cur.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return ret;
	}

	/************************************************
	 * 根据收藏记录检索对应的课件情报
	 * 
	 * @param returnCollRecord
	 *            收藏记录
	 *            
	 * @return 带有收藏时间的课件情报
	 ******************************************************/
	public static List<CoursewareInfo> selectAllCollectionRecordCourseName(List<CoursewareInfo> returnCollRecord) {
		
		List<CoursewareInfo> ret = new ArrayList<CoursewareInfo>();
		CoursewareInfo tmpCw = null;
		// A null or empty input yields an empty list.
		if (returnCollRecord != null && returnCollRecord.size() > 0) {
			for (CoursewareInfo coll : returnCollRecord) 
			{
				//检索收藏课件的名称
				tmpCw = MPLearning_SQLiteService.getCoursewareById(coll.getId(),coll.getLearningSessionId(),coll.getCourseId());
				// Copies the collection time onto the looked-up object so that callers get both
				// the courseware details and when it was collected.
				tmpCw.setRowversion(coll.getRowversion());
				ret.add(tmpCw);
			}
		}

		return ret;
	}
	
}
