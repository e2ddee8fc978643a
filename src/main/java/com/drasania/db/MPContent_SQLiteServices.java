/*
 * Keeps upload-progress history and the main-menu configuration in local SQLite through the shared
 * BaseApplication.dbHelper. Upload history is keyed by filename: an existing row is looked up
 * first, then updated, or else a new row is inserted. Deletion is keyed by fileshareid instead.
 * The menu configuration is replaced as a whole by clearing the table and inserting each item
 * inside a transaction with one shared rowversion timestamp. Each method gets its own database
 * from the helper and closes it when done; errors are logged rather than rethrown, and only
 * saveMainMenuConfig reports failure, through its boolean result.
 */
package com.drasania.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.drasania.common.BaseApplication;
import com.drasania.model.FileUploadHistoryBean;
import com.drasania.model.MainMenuItemBean;
import com.drasania.utils.OFUtils;

import java.util.ArrayList;

public class MPContent_SQLiteServices {

    /***
     * Insert File Upload History to local database.
     *
     * @param fileHisBean
     */
    public static void insertFileUploadHistory(FileUploadHistoryBean fileHisBean) {
        // -1 stands for "no existing row"; only a positive ID read from the table selects the
        // update path below.
        int ID = -1;
        // Check if file has exists, if exists would update, No insert.
        String sql = "select ID from t_file_upload_history where filename=?";

        try {
            SQLiteDatabase db = BaseApplication.dbHelper
                    .getWritableDatabase();
            // Only the first matching row is read, so if several rows share a filename, only that
            // first one gets updated.
            Cursor cur = db.rawQuery(sql, new String[]{String.valueOf(fileHisBean.getFilename())});
            // Read first row
            if (cur != null && cur.moveToNext()) {
                ID = cur.getInt(0);
            }
            // The cursor is released before the write so it is not held open across the update or
            // insert.
            if (cur != null) {
                cur.close();
            }

            // One value set serves both paths, so an update overwrites all nine columns with the
            // bean's current values.
            ContentValues contentValues = new ContentValues();
            contentValues.put("imagekey", fileHisBean.getImagekey());
            contentValues.put("imageindex", fileHisBean.getImageindex());
            contentValues.put("fileshareid", fileHisBean.getFileshareid());
            contentValues.put("filename", fileHisBean.getFilename());
            contentValues.put("filetype", fileHisBean.getFiletype());
            contentValues.put("filesize", fileHisBean.getFilesize());
            contentValues.put("startpos", fileHisBean.getStartpos());
            contentValues.put("rowversion", fileHisBean.getRowversion());
            contentValues.put("pos_status", fileHisBean.getPos_status());

            // Example: the lookup returns ID 7, so the row with id=7 is updated; no row leaves ID
            // at -1, and a new row is inserted.
            if (ID > 0) {
                // Existed, Update.
                db.update("t_file_upload_history", contentValues, "id=?",
                        new String[]{String.valueOf(ID)});
            } else {
                // not exists, Insert.
                db.insert("t_file_upload_history", null,
                        contentValues);
            }

            if (db != null)
                db.close();
        } catch (Exception ex) {
            Log.e("DBHelper", "getFileUploadHistory exception", ex);
        }
    }

    /**
     * Delete uploaded file history after upload file completed.
     */
    public static void deleteFileUploadHistory(String fileshareid) {
        // A null id skips the database entirely and logs nothing.
        if (fileshareid != null) {
            try {
                SQLiteDatabase db = BaseApplication.dbHelper
                        .getWritableDatabase();
                // Removes every row carrying this fileshareid; no match deletes nothing.
                db.delete("t_file_upload_history", "fileshareid=?",
                        new String[]{fileshareid});
                if (db != null)
                    db.close();
            } catch (Exception ex) {
                Log.e("DBHelper", "deleteFileUploadHistory exception", ex);
            }
        }
    }


    /***
     * Save main menu config to SQLite
     *
     * @param menuItems
     */
    public static boolean saveMainMenuConfig(ArrayList<MainMenuItemBean> menuItems) {
        boolean isSuccess = true;
        // The database is opened outside the try so the finally block can close it; a failure in
        // getWritableDatabase itself reaches the caller instead of returning false.
        SQLiteDatabase db = BaseApplication.dbHelper.getWritableDatabase();

        try {
            // Clearing first means the table ends up holding only the passed list.
            db.execSQL("delete from t_mainmenu_config");

            db.beginTransaction();

            // The timestamp is taken once, so every row written by one call carries the same
            // rowversion.
            String currDateTime = OFUtils.getCurrentDateTime();
            // An empty list leaves the table empty and still returns true; a null list throws
            // here, is caught, and the method returns false after the clear.
            for (int i = 0; i < menuItems.size(); i++) {
                ContentValues contentValue = new ContentValues();
                contentValue.put("menuItemcode", menuItems.get(i).getMenuItemCode());
                contentValue.put("menuitemname", menuItems.get(i).getMenuItemName());
                contentValue.put("menuitemicon", menuItems.get(i).getMenuItemIconURL());
                contentValue.put("menuitemdefault", menuItems.get(i).getMenuItemDefault());
                contentValue.put("menuitemextra", menuItems.get(i).getMenuItemExtra());
                contentValue.put("menuitemgroup", menuItems.get(i).getMenuItemGroup());
                contentValue.put("rowversion", currDateTime);
                db.insert("t_mainmenu_config", null, contentValue);
            }

            // Marking the transaction successful before endTransaction commits the inserts;
            // without it they would be rolled back.
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception ex) {
            // Any failure during the clear or the inserts is reported as false.
            isSuccess = false;
            Log.e("DBHelper", "saveMainMenuConfig failed!", ex);
        } finally {
            if (db != null)
                db.close();
        }
        return isSuccess;
    }
}
