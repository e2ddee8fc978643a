/*
 * Reads and writes upload-history rows in the local SQLite table t_file_upload_history through the
 * application's shared database helper. Each method opens its own handle, runs one query or write,
 * closes the handle and logs any exception. Callers therefore see null, an empty list or no change
 * instead of an error. insertFileUploadHistory updates the first row matching a destination id and
 * file name, or inserts one when none matches. getFileUploadHistory picks the newest row in status
 * B for a given image slot.
 */
package com.drasania.service;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.drasania.common.BaseApplication;
import com.drasania.model.FileUploadHistoryBeanV2;

import java.util.ArrayList;

public class FileService {

	
	/**
	 * Returns the newest row (highest id) with pos_status 'B' whose destinationid equals outletid
	 * and whose imagekey and imageindex match. It returns null when nothing matches or the query
	 * fails.
	 */
	public static FileUploadHistoryBeanV2 getFileUploadHistory(String outletid, String imagekey, int imageindex) {
		FileUploadHistoryBeanV2 bean = null;
		String destinationCode = outletid;
		// imageindex is an int, so it is appended to the SQL text, while the two string values are
		// bound as arguments.
		String get1 = "select * from t_file_upload_history where  pos_status='B' and destinationid=? and imagekey=?"
				+ " and imageindex=" + imageindex + " order by id desc";
		SQLiteDatabase db = null;
		Cursor cur1;
		try {
			db = BaseApplication.dbHelper.getReadableDatabase();
			// String.valueOf turns a null argument into the text "null", so a null key is matched
			// literally instead of failing the bind.
			cur1 = db.rawQuery(get1, new String[] { String.valueOf(destinationCode), String.valueOf(imagekey) });

			while (cur1 != null && cur1.moveToNext()) {
				bean = new FileUploadHistoryBeanV2();
				bean.parseFromCursor(cur1);
				break ;
			}
			if (cur1 != null)
				cur1.close();
			if (db != null)
				db.close();
		} catch (Exception e) {
			Log.e("DBHelper", "getFileUploadHistory exception", e);
		}

		return bean;
	}
	
	public static void insertFileUploadHistory(FileUploadHistoryBeanV2 bean) {
		String get1 = "select ID from t_file_upload_history where destinationid=? and filename=?";
		String[] get1Args = new String[] { String.valueOf(bean.getDestinationId()), String.valueOf(bean.getFilename()) };
		SQLiteDatabase db = null;
		Cursor cur1;
		try {
			// Stays -1 when no existing row matches, which selects the insert branch below; only a
			// positive id found by the lookup triggers an update.
			int ID = -1;
			db = BaseApplication.dbHelper.getWritableDatabase();
			cur1 = db.rawQuery(get1, get1Args);
			while (cur1 != null && cur1.moveToNext()) {
				ID = cur1.getInt(0);
				break;
			}
			if (cur1 != null)
				cur1.close();
			ContentValues contentValues = new ContentValues();
			contentValues.put("destinationid", bean.getDestinationId());
			contentValues.put("destinationcode", bean.getDestinationCode());
			contentValues.put("destinationname", bean.getDestinationName());
			contentValues.put("imagekey", bean.getImagekey());
			contentValues.put("imageindex", bean.getImageindex());
			contentValues.put("fileshareid", bean.getFileshareid());
			contentValues.put("filename", bean.getFilename());
			contentValues.put("filetype", bean.getFiletype());
			contentValues.put("filesize", bean.getFilesize());
			contentValues.put("startpos", bean.getStartpos());
			contentValues.put("rowversion", bean.getRowversion());
			contentValues.put("pos_status", bean.getPos_status());
			
			if (ID > 0 ){
				// The update rewrites every listed column of the matched row from the bean,
				// including pos_status and startpos.
				db.update("t_file_upload_history", contentValues, "id=?", new String[] { String.valueOf(ID) });
			}else {
				db.insert("t_file_upload_history", null, contentValues);
			}
			if (db != null)
				db.close();
		} catch (Exception e) {
			Log.e("DBHelper", "getFileUploadHistory exception", e);
		}
	}
	
	/**
	 * A null destinationCode drops that filter and returns rows of every destination in the given
	 * status. This method filters on destinationcode, while getFileUploadHistory filters on
	 * destinationid.
	 */
	public static ArrayList<FileUploadHistoryBeanV2> getFileUploadHistorys(String destinationCode, String pos_status) {
		ArrayList<FileUploadHistoryBeanV2> beans = new ArrayList<FileUploadHistoryBeanV2>();
		SQLiteDatabase db = null;
		Cursor cur;
		try {
			db = BaseApplication.dbHelper.getReadableDatabase();
			if (destinationCode != null){
				cur = db.rawQuery("select * from t_file_upload_history where  destinationcode=? and pos_status=?  ", new String[] {destinationCode , pos_status} );
			}else{
				cur = db.rawQuery("select * from t_file_upload_history where pos_status=?  ", new String[] { pos_status} );
			}
			while (cur != null && cur.moveToNext()) {
				FileUploadHistoryBeanV2 bean = new FileUploadHistoryBeanV2();
				bean.parseFromCursor(cur);
				beans.add(bean);
			}
			if (cur != null)
				cur.close();
			if (db != null)
				db.close();
		} catch (Exception e) {
			// Rows read before a failure stay in the returned list.
			Log.e("DBHelper", "getFileUploadHistorys exception", e);
		}

		return beans;
	}
	
	/**
	 * Deletes the upload history rows with the given file share id.
	 * 
	 * @param fileshareid
	 */
	public static void deleteFileUploadHistory(String fileshareid) {
		// A null id skips the delete entirely.
		if (fileshareid != null) {
			try {
				SQLiteDatabase db = BaseApplication.dbHelper.getWritableDatabase();
				db.delete("t_file_upload_history", "fileshareid=?", new String[] { fileshareid });
				if (db != null)
					db.close();
			} catch (Exception e) {
				Log.e("DBHelper", "deleteFileUploadHistory exception", e);
			}
		}
	}
	
}
