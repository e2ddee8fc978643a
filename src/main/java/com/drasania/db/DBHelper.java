/*
 * Opens the app's SQLite database through BaseSQLiteHelper and runs SQL scripts stored under
 * assets/sql to set up, update or reset its tables. It also prunes old rows and upload files by
 * age. initTable and updateTable each open a writable handle, pass one script through a
 * line-by-line statement splitter and close the handle. onUpgrade instead runs the superclass
 * onCreate and then clear.sql on the database it is given. deleteHistoryData first deletes old
 * files from disk and then removes expired rows from four tables in one transaction.
 */
package com.drasania.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.drasania.common.BaseSQLiteHelper;
import com.drasania.utils.OFUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

public class DBHelper extends BaseSQLiteHelper {

    private static final String TAG = DBHelper.class.getSimpleName();

    /**
     * Both values are read only when a helper is constructed, so changing them later does not
     * affect helpers already built.
     */
    public static String DB_NAME = null;
    public static int DB_VERSION = 19;
    private Context context;

    public DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        super.onCreate(db);

        executeSchema(db, "clear.sql");

        Log.e(TAG, "SQLiteHelper db onUpgrade!");
    }

    private void executeSchema(SQLiteDatabase db, String schemaName) {
        BufferedReader input = null;
        try {
            // Lines are appended with no separator, so a statement split across lines needs
            // whitespace where the tokens meet. A statement is sent once a line ends with ';'. For
            // example, "CREATE TABLE t (" followed by "id INTEGER);" runs as "CREATE TABLE t (id
            // INTEGER)".
            input = new BufferedReader(new InputStreamReader(this.context.getAssets().open("sql/" + schemaName)));
            String line = "";
            String buffer = "";
            while ((line = input.readLine()) != null) {
                buffer += line;
                if (line.trim().endsWith(";")) {
                    try {
                        // Every ';' in the buffer is removed, including any inside literals. A
                        // failing statement is logged and skipped so the rest of the script still
                        // runs. Text after the last ';' is never executed.
                        db.execSQL(buffer.replace(";", ""));
                    } catch (Exception ex) {
                        Log.d(TAG, "");
                    }
                    buffer = "";
                }
            }
        } catch (IOException ex) {
            Log.e(TAG, ex.toString(), ex);
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ex) {
                    Log.e(TAG, ex.toString(), ex);
                }
            }
        }
    }

    private void updateSchema(SQLiteDatabase db, String schemaName) {
        BufferedReader input = null;
        try {
            input = new BufferedReader(new InputStreamReader(this.context.getAssets().open("sql/" + schemaName)));
            String line = "";
            String buffer = "";
            while ((line = input.readLine()) != null) {
                buffer += line;
                if (line.trim().endsWith(";")) {
                    try {
                        db.execSQL(buffer.replace(";", ""));
                    } catch (Exception ex) {
                        Log.e(TAG, "");
                    }
                    buffer = "";
                }
            }
        } catch (IOException ex) {
            Log.e(TAG, ex.toString(), ex);
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ex) {
                    Log.e(TAG, ex.toString(), ex);
                }
            }
        }

    }

    /***
     * initalize tables.
     */
    public void initTable() {
        SQLiteDatabase db = this.getWritableDatabase();
        executeSchema(db, "init.sql");
        if (db != null) {
            db.close();
        }
    }

    /***
     * update data tables.
     */
    public void updateTable() {
        SQLiteDatabase db = this.getWritableDatabase();
        updateSchema(db, "update.sql");
        if (db != null) {
            db.close();
        }
    }

    /**
     * 删除历史文件
     */
    public boolean deleteHistoryData(String maxLengthDay) {

        boolean isok = true;
        SQLiteDatabase db = null;
        try {

            // 删除15天之前的文件
            String enddate = OFUtils.getBeforeDate(OFUtils.getCurrentDateTime(), 15);

            db = this.getReadableDatabase();
            // The cutoff is compared as text against the row's YYYY-MM-DD date, so the ordering
            // holds only when enddate uses the same form.
            Cursor cur = db.rawQuery(
                    "SELECT filename FROM t_file_upload_history where pos_status=? and  strftime('%Y-%m-%d',ROWVERSION)<?",
                    new String[]{"M", enddate});
            while (cur != null && cur.moveToNext()) {
                String filename = cur.getString(0);
                File file = new File(filename);
                if (file.exists()) {
                    file.delete();
                }
            }
            if (cur != null) {
                cur.close();
            }
            db.close();

            // The read handle is closed before the writable one is opened. The four deletes then
            // share a single transaction.
            db = this.getWritableDatabase();
            db.beginTransaction();

            // 上传记录保留30天
            db.delete("t_file_upload_history",
                    "pos_status=? and (julianday(strftime('%Y-%m-%d',?))-julianday(strftime('%Y-%m-%d',ROWVERSION))>30)",
                    new String[]{"M", OFUtils.getCurrentDate()});
            // 检索结果保留一年，过期删
            db.delete("t_mpc_checkobject_result",
                    "pos_status=? and (julianday(strftime('%Y-%m-%d',?))-julianday(strftime('%Y-%m-%d',ROWVERSION))>365)",
                    new String[]{"M", OFUtils.getCurrentDate()});
            // 检查日志保留一年
            db.delete("t_mpc_check_log",
                    "julianday(strftime('%Y-%m-%d',?))-julianday(strftime('%Y-%m-%d',ROWVERSION))>365",
                    new String[]{OFUtils.getCurrentDate()});
            // 删除缓存
            db.delete("t_webview_cache",
                    "julianday(strftime('%Y-%m-%d',?))-julianday(strftime('%Y-%m-%d',ROWVERSION))>30",
                    new String[]{OFUtils.getCurrentDate()});
            // Ages are whole-day julianday differences tested with a strict '>'. A row dated 31
            // days back is removed from a 30-day table, and one dated 30 days back stays.
            db.setTransactionSuccessful();
            db.endTransaction();

        } catch (Exception ex) {
            // Any failure, in the file pass or in the deletes, makes the method return false.
            isok = false;
            Log.e("DBHelper", "deleteHistoryData", ex);
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return isok;
    }

}
