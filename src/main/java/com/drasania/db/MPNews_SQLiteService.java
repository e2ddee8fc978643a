/*
 * Stores and reads published news items and their attachments in a local SQLite database, reached
 * through BaseApplication.dbHelper, using the tables T_pr_PublishAndRemind and
 * T_pr_PublishAndRemind_Attachment. All methods are static and keep no state. Each one that
 * touches the database opens its own handle and closes it in a finally block, so calls can come in
 * any order, and nested calls simply reopen the helper. processNewsFormResponse is the write path:
 * it turns a JSON array into rows, looking up each attachment and then the news item to decide
 * between update and insert. The list and count queries keep only rows whose DEFUNCT is 'N' and
 * whose ROWVERSION day is not after the given date, and they log exceptions instead of throwing.
 */
package com.drasania.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.drasania.common.BaseApplication;
import com.drasania.model.NewsAttachmentInfo;
import com.drasania.model.NewsInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MPNews_SQLiteService {
	private static final String TAG = "MPNews_SQLiteService";
	// 获取顶层
	public static List<NewsInfo> getAllChannel(String currdate) {
		SQLiteDatabase db = BaseApplication.dbHelper
				.getReadableDatabase();
		List<NewsInfo> news = new ArrayList<NewsInfo>();
		Cursor cur = null;
		String sql = "select ID, TITLE, description, CONTENT, create_datetime, IS_READ, type_key, type_value, titleimg, category1, category2, ROWVERSION from T_pr_PublishAndRemind where strftime('%Y-%m-%d',ROWVERSION) <= ? and DEFUNCT ='N' order by update_datetime desc";
		try {
			cur = db.rawQuery(sql, new String[] { String.valueOf(currdate) });
			while (cur != null && cur.moveToNext()) {
				NewsInfo userInfo = new NewsInfo();
				// Columns are read by position with i++, so the setter order here must match the
				// select list exactly; adding a column to the query means adding a setter at the
				// same position.
				int i = 0;
				userInfo.setId(cur.getInt(i++));
				userInfo.setTitle(cur.getString(i++));
				userInfo.setDescription(cur.getString(i++));
				userInfo.setContent(cur.getString(i++));
				userInfo.setCreateDateTime(cur.getString(i++));
				userInfo.setIsread(cur.getString(i++));
				userInfo.setTypeKey(cur.getInt(i++));
				userInfo.setTypeValue(cur.getString(i++));
				userInfo.setTitleimg(cur.getString(i++));
				userInfo.setCategory1(cur.getString(i++));
				userInfo.setCategory2(cur.getString(i++));
				userInfo.setRowversion(cur.getString(i++));
				news.add(userInfo);
			}
		} catch (Exception e) {
			// Errors are only logged, so the caller gets whatever rows were read before the
			// failure, possibly an empty list.
			Log.e(TAG, e.getMessage(), e);
		} finally {
			if (cur != null) {
				cur.close();
			}
			// The helper's database is closed after each query, so the next method call opens it
			// again.
			if (db != null) {
				db.close();
			}
		}
		return news;
	}
	/**
	 * Same date and DEFUNCT filter as getAllChannel, but limited to one type_key and reading every
	 * column.
	 */
	public static List<NewsInfo> getNewsListByChannelId(String currdate, int TypeKey) {
		SQLiteDatabase db = BaseApplication.dbHelper
				.getReadableDatabase();
		List<NewsInfo> news = new ArrayList<NewsInfo>();
		Cursor cur = null;
		String sql = "select * from T_pr_PublishAndRemind where type_key = ? and strftime('%Y-%m-%d',ROWVERSION) <= ? and DEFUNCT ='N' order by update_datetime desc";
		try {
			// Arguments bind in placeholder order: type_key first, then the date.
			cur = db.rawQuery(sql, new String[] { String.valueOf(TypeKey), String.valueOf(currdate) });
			while (cur != null && cur.moveToNext()) {
				NewsInfo userInfo = new NewsInfo();
				// select * returns columns in table-definition order, and the 21 positional reads
				// below assume that order, from id, type_key and type_value through is_read and
				// ROWVERSION; a change to the table's column order would shift every field.
				int i = 0;
				userInfo.setId(cur.getInt(i++));
				userInfo.setTypeKey(cur.getInt(i++));
				userInfo.setTypeValue(cur.getString(i++));
				userInfo.setTitle(cur.getString(i++));
				userInfo.setDescription(cur.getString(i++));
				userInfo.setContent(cur.getString(i++));
				userInfo.setTitleimg(cur.getString(i++));
				userInfo.setCategory1(cur.getString(i++));
				userInfo.setCategory2(cur.getString(i++));
				userInfo.setCategory3(cur.getString(i++));
				userInfo.setCategory4(cur.getString(i++));
				userInfo.setCategory5(cur.getString(i++));
				userInfo.setStartDate(cur.getString(i++));
				userInfo.setEndDate(cur.getString(i++));
				userInfo.setCreateUser(cur.getString(i++));
				userInfo.setUpdateUser(cur.getString(i++));
				userInfo.setCreateDateTime(cur.getString(i++));
				userInfo.setUpdateDateTime(cur.getString(i++));
				userInfo.setDefunct(cur.getString(i++));
				userInfo.setIsread(cur.getString(i++));
				userInfo.setRowversion(cur.getString(i++));
				news.add(userInfo);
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
		return news;
	}
	/**
	 * Lists the distinct (category1, category2) pairs for one type_key under the same date and
	 * DEFUNCT filter. Each returned NewsInfo carries only those two fields, so two items that
	 * share both categories produce a single entry.
	 */
	public static List<NewsInfo> getNewsTypeListByChannelId(String currdate, int TypeKey) {
		SQLiteDatabase db = BaseApplication.dbHelper
				.getReadableDatabase();
		List<NewsInfo> news = new ArrayList<NewsInfo>();
		Cursor cur = null;
		String sql = "select distinct category1, category2 from T_pr_PublishAndRemind where type_key = ? and strftime('%Y-%m-%d',ROWVERSION) <= ? and DEFUNCT ='N' order by create_datetime desc";
		try {
			cur = db.rawQuery(sql, new String[] { String.valueOf(TypeKey), String.valueOf(currdate) });
			while (cur != null && cur.moveToNext()) {
				NewsInfo userInfo = new NewsInfo();
				int i = 0;
				userInfo.setCategory1(cur.getString(i++));
				userInfo.setCategory2(cur.getString(i++));
				news.add(userInfo);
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
		return news;
	}
	
	/**
	 * Marks item id as read by writing is_read = 'Y' through updateNews. Returns the number of
	 * rows changed, which is 0 when no row has that id or the update fails.
	 */
	public static long updateNewsStage(String stage, int id) {
		long affectrow = 0;
		try {
			ContentValues cv = new ContentValues();
			cv.put("is_read", "Y");
			affectrow = updateNews(cv, id);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
		return affectrow;
	}

	/**
	 * Counts items of one type_key by read state: isread 1 matches is_read = 'Y', and any other
	 * value, for example 0 or 2, matches 'N'. The date and DEFUNCT filters are the same as in the
	 * list queries.
	 */
	public static int getNewsCountByChannelId(String currdate, int isread, int typekey) {
		SQLiteDatabase db = BaseApplication.dbHelper
				.getReadableDatabase();
		List<NewsInfo> news = new ArrayList<NewsInfo>();
		Cursor cur = null;
		String sql = "";
		if(1 == isread){
			sql = "select ID, TITLE, description, CONTENT, create_datetime, IS_READ, type_key, type_value, titleimg, ROWVERSION " +
					"from T_pr_PublishAndRemind " +
					"where type_key = ? and strftime('%Y-%m-%d',ROWVERSION) <= ? and DEFUNCT ='N' and is_read = 'Y' order by create_datetime desc";
		}else{
			sql = "select ID, TITLE, description, CONTENT, create_datetime, IS_READ, type_key, type_value, titleimg, ROWVERSION " +
					"from T_pr_PublishAndRemind " +
					"where type_key = ? and strftime('%Y-%m-%d',ROWVERSION) <= ? and DEFUNCT ='N' and is_read = 'N' order by create_datetime desc";
		}
		
		try {
			cur = db.rawQuery(sql, new String[] { String.valueOf(typekey), String.valueOf(currdate) });
			while (cur != null && cur.moveToNext()) {
				NewsInfo userInfo = new NewsInfo();
				int i = 0;
				userInfo.setId(cur.getInt(i++));
				userInfo.setTitle(cur.getString(i++));
				userInfo.setDescription(cur.getString(i++));
				userInfo.setContent(cur.getString(i++));
				userInfo.setCreateDateTime(cur.getString(i++));
				userInfo.setIsread(cur.getString(i++));
				userInfo.setTypeKey(cur.getInt(i++));
				userInfo.setTypeValue(cur.getString(i++));
				userInfo.setTitleimg(cur.getString(i++));
				userInfo.setRowversion(cur.getString(i++));
				news.add(userInfo);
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
		// The count is the number of rows read into the list, so after a logged failure it is the
		// count reached so far, possibly 0.
		return news.size();
	}
	
	
	
	// 将JSON格式的新闻数据写入本地数据库，返回受影响的条数
	public static int processNewsFormResponse(JSONArray bodyArray_data,Map<String, Object> resultMap) {
		int result = 0;
		String ids = "";
		// Null or empty input returns 0 and leaves resultMap untouched.
		if (bodyArray_data == null || bodyArray_data.length() == 0) {
			return 0;
		}
		try {
			NewsInfo _tmp = null;
			JSONObject bodyObject_inner = null;
			for (int i = 0; i < bodyArray_data.length(); i++) {
				bodyObject_inner = bodyArray_data.getJSONObject(i);
				ContentValues cv = new ContentValues();
				int id = bodyObject_inner.getInt("id");
				cv.put("id", id);
				cv.put("type_key", bodyObject_inner.getInt("type_key"));
				cv.put("type_value", bodyObject_inner.getString("type_value"));
				cv.put("title", bodyObject_inner.getString("title"));
				cv.put("description", bodyObject_inner.getString("desc"));
				cv.put("content", bodyObject_inner.getString("content"));
				cv.put("titleimg", bodyObject_inner.getString("titleimg"));
				cv.put("category1", bodyObject_inner.getString("category1"));
				cv.put("category2", bodyObject_inner.getString("category2"));
				cv.put("category3", bodyObject_inner.getString("category3"));
				cv.put("category4", bodyObject_inner.getString("category4"));
				cv.put("category5", bodyObject_inner.getString("category5"));
				cv.put("startdate", bodyObject_inner.getString("startdate"));
				cv.put("enddate", bodyObject_inner.getString("enddate"));
				cv.put("create_user", bodyObject_inner.getString("create_user"));
				cv.put("update_user", bodyObject_inner.getString("update_user"));
				cv.put("create_datetime", bodyObject_inner.getString("create_datetime"));
				cv.put("update_datetime", bodyObject_inner.getString("update_datetime"));
				cv.put("DEFUNCT", bodyObject_inner.getString("defunct"));
				cv.put("ROWVERSION", bodyObject_inner.getString("rowversion"));
				// Attachments are written before the news row. Each is keyed by the news id as
				// publishId together with its attachment_id, so the same attachment under two
				// items is stored twice.
				JSONArray data_attachment = bodyObject_inner.getJSONArray("attachment");
				JSONObject tmpJsonbody = null;
				int attachmentArray_len = data_attachment.length();
				for (int j = 0; j < attachmentArray_len; j++) {
					ContentValues values_att = new ContentValues();
					tmpJsonbody = data_attachment.getJSONObject(j);
					values_att.put("publishId", id);
					String attachmentId = tmpJsonbody.getString("attachment_id");
					values_att.put("attachment_id", attachmentId);
					values_att.put("attachment_name",tmpJsonbody.getString("attachment_name"));
					values_att.put("attachment_suffix",tmpJsonbody.getString("attachment_suffix"));
					values_att.put("attachment_size",tmpJsonbody.getString("attachment_size"));
					values_att.put("attachment_path",tmpJsonbody.getString("attachment_path"));
					// The lookup returns an object even when nothing matches, so the id > 0 test
					// decides between updating the stored row by its local ID and inserting a new
					// one.
					NewsAttachmentInfo att = getNewsAttachmentByAttachmentId(id, attachmentId);
					if(att != null && att.getId() > 0){
						updateNewsAttachment(values_att, att.getId());
					}else{
						insertNewsAttachment(values_att);
					}
				}
				// The news row follows the same lookup-then-write pattern, since getNewsById also
				// returns an object for missing ids. insertNews adds 1 on success and updateNews
				// adds the number of rows changed, so result counts the items written.
				_tmp = getNewsById(id);
				if ((_tmp != null) && (_tmp.getId() > 0)) {
					result += updateNews(cv,id);
				} else {
					result += insertNews(cv);
				}
				// For items 12 and 15, ids grows to ",12,15", and substring(1) below drops the
				// leading comma to give "12,15".
				ids += "," + id;
			}
		} catch (Exception ex) {
			// On any exception the returned count becomes 0. Rows written by earlier iterations
			// stay in the database, and their ids are still reported in resultMap.
			result = 0;
			Log.e(TAG, ex.getMessage(), ex);
		}
		// The "ids" entry is put only when at least one item finished, so callers must handle its
		// absence.
		if(ids.length() > 0){
			resultMap.put("ids", ids.substring(1));
		}
		return result;
	}
	/**
	 * Finds the stored attachment with this publishId and attachment_id. An object is returned
	 * even when no row matches, with no setter called on it; if several rows match, the loop
	 * leaves the last row's values.
	 */
	public static NewsAttachmentInfo getNewsAttachmentByAttachmentId(int publishId, String AttachmentId) {
		SQLiteDatabase db = BaseApplication.dbHelper.getReadableDatabase();
		Cursor cur = null;
		String sql = "select ID, publishId, attachment_id, attachment_name, attachment_suffix, attachment_size, attachment_path from T_pr_PublishAndRemind_Attachment where publishId=? and attachment_id=? ";
		NewsAttachmentInfo att = new NewsAttachmentInfo();
		try {
			cur = db.rawQuery(sql, new String[] { String.valueOf(publishId), String.valueOf(AttachmentId) });
			while (cur != null && cur.moveToNext()) {
				int i = 0;
				att.setId(cur.getInt(i++));
				att.setPublishId(cur.getInt(i++));
				att.setAttachmentId(cur.getString(i++));
				att.setAttachmentName(cur.getString(i++));
				att.setAttachmentSuffix(cur.getString(i++));
				att.setAttachmentSize(cur.getString(i++));
				att.setAttachmentPath(cur.getString(i++));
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
		return att;
	}
	/**
	 * SQLiteDatabase.insert returns the new row id, or -1 on failure. This maps any row id above 0
	 * to 1 and everything else to 0, so callers get a count, not the id.
	 */
	public static Long insertNewsAttachment(ContentValues values) {
		SQLiteDatabase db = BaseApplication.dbHelper.getWritableDatabase();
		long affrowid = 0;
		try {
			affrowid = db.insert("T_pr_PublishAndRemind_Attachment", null, values) > 0 ? 1 : 0;
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return affrowid;
	}
	/**
	 * Updates by the table's local id column, the value read into NewsAttachmentInfo's id, not by
	 * attachment_id. Returns the number of rows changed.
	 */
	public static Long updateNewsAttachment(ContentValues values, int id) {
		SQLiteDatabase db = BaseApplication.dbHelper.getWritableDatabase();
		long affrowid = 0;
		try {
			affrowid = db.update("T_pr_PublishAndRemind_Attachment", values, "id=?",new String[] { String.valueOf(id) });
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return affrowid;
	}

	/**
	 * Loads one item by ID with the same 21 positional reads as getNewsListByChannelId, but
	 * without the DEFUNCT or date filters. A missing id still returns a NewsInfo with no setter
	 * called, which processNewsFormResponse tells apart by its id.
	 */
	public static NewsInfo getNewsById(int id) {
		SQLiteDatabase db = BaseApplication.dbHelper
				.getReadableDatabase();
		Cursor cur = null;
		String sql = "select * from T_pr_PublishAndRemind where ID=? ";
		NewsInfo userInfo = new NewsInfo();
		try {
			cur = db.rawQuery(sql, new String[] { String.valueOf(id) });
			while (cur != null && cur.moveToNext()) {
				int i = 0;
				userInfo.setId(cur.getInt(i++));
				userInfo.setTypeKey(cur.getInt(i++));
				userInfo.setTypeValue(cur.getString(i++));
				userInfo.setTitle(cur.getString(i++));
				userInfo.setDescription(cur.getString(i++));
				userInfo.setContent(cur.getString(i++));
				userInfo.setTitleimg(cur.getString(i++));
				userInfo.setCategory1(cur.getString(i++));
				userInfo.setCategory2(cur.getString(i++));
				userInfo.setCategory3(cur.getString(i++));
				userInfo.setCategory4(cur.getString(i++));
				userInfo.setCategory5(cur.getString(i++));
				userInfo.setStartDate(cur.getString(i++));
				userInfo.setEndDate(cur.getString(i++));
				userInfo.setCreateUser(cur.getString(i++));
				userInfo.setUpdateUser(cur.getString(i++));
				userInfo.setCreateDateTime(cur.getString(i++));
				userInfo.setUpdateDateTime(cur.getString(i++));
				userInfo.setDefunct(cur.getString(i++));
				userInfo.setIsread(cur.getString(i++));
				userInfo.setRowversion(cur.getString(i++));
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
		return userInfo;
	}
	/**
	 * Maps the insert result to 1 or 0 in the same way as insertNewsAttachment.
	 */
	public static Long insertNews(ContentValues values) {
		SQLiteDatabase db = BaseApplication.dbHelper.getWritableDatabase();
		long affrowid = 0;
		try {
			affrowid = db.insert("T_pr_PublishAndRemind", null, values) > 0 ? 1 : 0;
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return affrowid;
	}
	/**
	 * Returns the number of rows whose id matches, which is 0 for an unknown id or after a logged
	 * failure.
	 */
	public static Long updateNews(ContentValues values, int id) {
		SQLiteDatabase db = BaseApplication.dbHelper.getWritableDatabase();
		long affrowid = 0;
		try {
			affrowid = db.update("T_pr_PublishAndRemind", values, "id=?",new String[] { String.valueOf(id) });
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return affrowid;
	}
	/**
	 * Returns the latest update_datetime among non-defunct items as stored text. MAX over no rows
	 * still yields one row holding NULL, which the isNull check skips, so an empty table or a
	 * failure returns "0".
	 */
	public static String getMaxNewsTime() {
		SQLiteDatabase db = BaseApplication.dbHelper
				.getReadableDatabase();
		Cursor cur = null;
		String maxRowversion = "0";
		String sql = "select max(update_datetime) from T_pr_PublishAndRemind where 1=1 and DEFUNCT = 'N'";
		try {
			cur = db.rawQuery(sql, null);
			while (cur != null && cur.moveToNext()) {
				if (!cur.isNull(0)) maxRowversion = cur.getString(0);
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
		return maxRowversion;
	}

	/**
	 * Same as getMaxNewsTime but restricted to one type_key, so each channel gets its own latest
	 * value, or "0" when it has no non-defunct items.
	 */
	public static String getMaxNewsTimeByChannel(int type_key) {
		SQLiteDatabase db = BaseApplication.dbHelper
				.getReadableDatabase();
		Cursor cur = null;
		String maxRowversion = "0";
		String sql = "select max(update_datetime) from T_pr_PublishAndRemind where 1=1 and type_key = ? and DEFUNCT = 'N'";
		try {
			cur = db.rawQuery(sql, new String[] { String.valueOf(type_key) });
			while (cur != null && cur.moveToNext()) {
				if (!cur.isNull(0)) maxRowversion = cur.getString(0);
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
		return maxRowversion;
	}

}
