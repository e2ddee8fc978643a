/*
 * Records downloaded files in t_file_download_record and reads them back as FileDownloadModel
 * objects through the shared BaseApplication.dbHelper. Insert and delete use a writable database.
 * The three reads use a readable one and map the same eleven-column select into the model in a
 * fixed column order. Lookups by downloadid, or by relativeid together with filesource, return the
 * first matching row or null, while the full read returns a list that may be empty. Every method
 * closes its cursor and database in finally and logs exceptions instead of rethrowing, so callers
 * see null or a short list rather than an error.
 */
package com.drasania.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.drasania.common.BaseApplication;
import com.drasania.model.FileDownloadModel;

import java.util.ArrayList;
import java.util.List;

public class MPDownload_SQLiteService {

    /**
     * Insert download files local Information.
     *
     * @param beanFile
     */
    public static void insertFileDownloadRecord(FileDownloadModel beanFile) {
        // Declared outside the try so the finally block can close it even when a later step fails.
        SQLiteDatabase db = null;
        try {
            // Insert Record to SQLiteDatabase
            db = BaseApplication.dbHelper.getWritableDatabase();
            // The column names mirror those the selects read back; ID is not supplied here. No
            // duplicate check is made, so repeated calls with the same downloadid add separate
            // rows.
            ContentValues contentValues = new ContentValues();
            contentValues.put("downloadid", beanFile.getDownloadId());
            contentValues.put("relativeid", beanFile.getRelativeId());
            contentValues.put("filetype", beanFile.getFileType());
            contentValues.put("filename", beanFile.getFileName());
            contentValues.put("filepath", beanFile.getFilePath());
            contentValues.put("filesize", beanFile.getFileSize());
            contentValues.put("checksum", beanFile.getChecksum());
            contentValues.put("description", beanFile.getDescription());
            contentValues.put("filesource", beanFile.getFileSource());
            contentValues.put("rowversion", beanFile.getRowversion());
            // Insert
            db.insert("t_file_download_record", null, contentValues);
        } catch (Exception ex) {
            Log.e("DBHelper", ex.getMessage(), ex);
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /***
     * Read all download records.
     *
     * @return list of FileDownloadModel
     */
    public static List<FileDownloadModel> selectAllFileDownloadRecord() {
        Cursor cur = null;
        SQLiteDatabase db = null;
        // Created before the try, so the method returns a list even on failure, holding whatever
        // rows were read before the error.
        List<FileDownloadModel> downRecords = new ArrayList<>();
        try {
            db = BaseApplication.dbHelper.getReadableDatabase();
            // The column order here must match the index sequence used when reading each row
            // below.
            String sql = "select ID, downloadid, relativeid, filetype, filename, filepath, "
                    + "filesize, checksum, description, filesource, rowversion "
                    + "from t_file_download_record";
            cur = db.rawQuery(sql, null);
            // One model is built per row, so an empty table yields an empty list.
            while (cur != null && cur.moveToNext()) {
                // Read current row
                FileDownloadModel obj = new FileDownloadModel();
                // The index walks columns 0 to 10 in select order. For example, index 6 is
                // filesize, read as an int, and rowversion is read last at index 10.
                int index = 0;
                obj.setId(cur.getInt(index++));
                obj.setDownloadId(cur.getString(index++));
                obj.setRelativeId(cur.getString(index++));
                obj.setFileType(cur.getString(index++));
                obj.setFileName(cur.getString(index++));
                obj.setFilePath(cur.getString(index++));
                obj.setFileSize(cur.getInt(index++));
                obj.setChecksum(cur.getString(index++));
                obj.setDescription(cur.getString(index++));

                obj.setFileSource(cur.getString(index++));
                obj.setRowversion(cur.getString(index++));
                downRecords.add(obj);
            }
        } catch (Exception ex) {
            Log.e("DBHelper", ex.getMessage(), ex);
        } finally {
            if (cur != null) {
                cur.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return downRecords;
    }

    /***
     * Get FileDownloadModel by download id.
     *
     * @return the record, or null if none
     */
    public static FileDownloadModel selectFileDownloadRecordByDownloadId(String downloadId) {
        Cursor cur = null;
        SQLiteDatabase db = null;
        // Stays null when no row matches or when an exception is caught.
        FileDownloadModel obj = null;
        try {
            db = BaseApplication.dbHelper.getReadableDatabase();
            String sql = "select ID, downloadid, relativeid, filetype, filename, filepath, "
                    + "filesize, checksum, description, filesource, rowversion "
                    + "from t_file_download_record where downloadid=?";
            // downloadId is passed as a bound argument rather than joined into the SQL text.
            cur = db.rawQuery(sql, new String[]{downloadId});
            // Only the first matching row is mapped, so any further rows with the same downloadid
            // are ignored.
            if (cur != null && cur.moveToNext()) {
                // Read current row
                obj = new FileDownloadModel();
                int index = 0;
                obj.setId(cur.getInt(index++));
                obj.setDownloadId(cur.getString(index++));
                obj.setRelativeId(cur.getString(index++));
                obj.setFileType(cur.getString(index++));
                obj.setFileName(cur.getString(index++));
                obj.setFilePath(cur.getString(index++));
                obj.setFileSize(cur.getInt(index++));
                obj.setChecksum(cur.getString(index++));
                obj.setDescription(cur.getString(index++));

                obj.setFileSource(cur.getString(index++));
                obj.setRowversion(cur.getString(index++));
            }
        } catch (Exception ex) {
            Log.e("DBHelper", ex.getMessage(), ex);
        } finally {
            if (cur != null) {
                cur.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return obj;
    }

    /**
     * Get FileDownloadModel by relative id and file source
     * @param relativeId
     * @param fileSource
     * @return the record, or null if none
     */
    public static FileDownloadModel selectFileDownloadRecordByrelativeId(String relativeId, String fileSource) {
        Cursor cur = null;
        SQLiteDatabase db = null;
        // Stays null when no row matches both values or when an exception is caught.
        FileDownloadModel obj = null;
        try {
            db = BaseApplication.dbHelper.getReadableDatabase();
            String sql = "select ID, downloadid, relativeid, filetype, filename, filepath, "
                    + "filesize, checksum, description, filesource, rowversion "
                    + "from t_file_download_record where relativeid=? and filesource = ?";
            // A row must match both relativeid and filesource to be returned.
            cur = db.rawQuery(sql, new String[]{relativeId,fileSource});
            // The mapping is the same as in the other selects, so a change to the column list must
            // be made in all three.
            if (cur != null && cur.moveToNext()) {
                // Read current row
                obj = new FileDownloadModel();
                int index = 0;
                obj.setId(cur.getInt(index++));
                obj.setDownloadId(cur.getString(index++));
                obj.setRelativeId(cur.getString(index++));
                obj.setFileType(cur.getString(index++));
                obj.setFileName(cur.getString(index++));
                obj.setFilePath(cur.getString(index++));
                obj.setFileSize(cur.getInt(index++));
                obj.setChecksum(cur.getString(index++));
                obj.setDescription(cur.getString(index++));

                obj.setFileSource(cur.getString(index++));
                obj.setRowversion(cur.getString(index++));
            }
        } catch (Exception ex) {
            Log.e("DBHelper", ex.getMessage(), ex);
        } finally {
            if (cur != null) {
                cur.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return obj;
    }

    /***
     * Delete downloaded file record.
     *
     * @param downloadId
     */
    public static void deleteFileDownloadRecord(String downloadId) {
        SQLiteDatabase db = null;
        try {
            // Delete Record from SQLiteDatabase
            db = BaseApplication.dbHelper.getWritableDatabase();
            // Removes every row with this downloadId, including duplicates from repeated inserts;
            // no match is a no-op.
            db.delete("t_file_download_record", "downloadid=?", new String[]{downloadId});
        } catch (Exception ex) {
            Log.e("DBHelper", ex.getMessage(), ex);
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }
}
