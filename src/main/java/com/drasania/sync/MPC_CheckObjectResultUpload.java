/*
 * Runs the same check, fetch and re-flag cycle as the other upload classes, here over
 * t_mpc_checkobject_result. It does not implement UploadTask because reading and flagging need
 * extra keys. needUpload looks only at the destination code. getUploadBeans passes the form id,
 * row version and visit period to MPC_CheckObjectResultService with the 'B' flag, and
 * updateBeanStatus narrows by code and period dates before setting pos_status to 'M'.
 */
package com.drasania.sync;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.drasania.common.BaseApplication;
import com.drasania.model.MPC_CheckObjectResultBean;
import com.drasania.service.MPC_CheckObjectResultService;

import java.util.ArrayList;

public class MPC_CheckObjectResultUpload {
    private static final String TAG = "MPC_CheckObjectResultUpload";

    public boolean needUpload(String destinationCode) {

        // A failed query also returns false, since the catch only logs.
        boolean uploadneeded = false;
        try
        {
            SQLiteDatabase dbr = BaseApplication.dbHelper.getReadableDatabase();
            Cursor cur=null;
            if(destinationCode!=null)
            {
                cur =dbr.rawQuery("select * from t_mpc_checkobject_result where pos_status='B' and destinationCode=?",
                        new String[]{destinationCode});
            }
            else
            {
                cur =dbr.rawQuery("select * from t_mpc_checkobject_result where pos_status='B' ",null);

            }

            // True as soon as one 'B' row exists for the code, or for any code when it is null;
            // the dates play no part here.
            if(cur!=null && cur.moveToNext()) {
                uploadneeded= true;
            }

            if(cur!=null)
                cur.close();

            if(dbr!=null)
                dbr.close();
        }
        catch (Exception ex)
        {
            Log.d(TAG, "needUpload failed!");
        }

        return uploadneeded;
    }

    public ArrayList<MPC_CheckObjectResultBean> getUploadBeans(String destinationCode,String checkFormId,String checkFormRowversion,String vpStartDate,String vpEndDate) {
        return MPC_CheckObjectResultService.getCheckObjectResults(destinationCode,checkFormId,checkFormRowversion,vpStartDate,vpEndDate, "B");
    }

    public void updateBeanStatus(String destinationCode, String vpStartDate, String vpEndDate, String st) {
        try
        {
            if(st!=null)
            {
                if(st.equals("0"))
                {
                    SQLiteDatabase db = BaseApplication.dbHelper.getWritableDatabase();
                    ContentValues contentValue = new ContentValues();
                    contentValue.put("pos_status", "M");
                    // With no code the dates are ignored and every 'B' row in the table becomes
                    // 'M', unlike the keyed branch.
                    if(destinationCode==null)
                    {
                        db.update("t_mpc_checkobject_result", contentValue, "pos_status='B'",null);
                    }
                    else
                    {
                        // Both dates must be non-null when a code is given, because selection
                        // arguments are bound as strings. A row matches only if code, start date
                        // and end date are all equal; for example, a row for code X with a
                        // different vpenddate keeps 'B'.
                        db.update("t_mpc_checkobject_result", contentValue, "destinationCode=? and vpstartdate=? and vpenddate=? and pos_status='B'"
                                , new String[]{destinationCode,vpStartDate,vpEndDate});
                    }
                    if(db!=null)
                        db.close();
                }
            }

        }
        catch (Exception ex)
        {
            Log.d(TAG, "updateBeanStatus failed!");
        }
    }
}
