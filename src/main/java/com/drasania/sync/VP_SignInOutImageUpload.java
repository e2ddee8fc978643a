/*
 * Finds, fetches and re-flags rows of t_mpc_checkinout_image whose pos_status is 'B'. Each call
 * covers one destinationCode or, with a null code, every code. The fetch is delegated to
 * VisitPlanService with the same 'B' flag. The probe and the move to 'M' run directly on the
 * helper database from BaseApplication.
 */
package com.drasania.sync;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.drasania.common.BaseApplication;
import com.drasania.model.MPC_CheckInOutImageBean;
import com.drasania.service.VisitPlanService;

import java.util.ArrayList;

public class VP_SignInOutImageUpload implements UploadTask{
    private static final String TAG = "VP_SignInOutImageUpload";

    @Override
    public boolean needUpload(String destinationCode)
    {
        // Left false if opening or querying the database throws.
        boolean uploadneeded = false;
        try
        {
            SQLiteDatabase dbr = BaseApplication.dbHelper.getReadableDatabase();
            Cursor cur=null;
            if(destinationCode!=null)
            {
                cur =dbr.rawQuery("select * from t_mpc_checkinout_image where pos_status='B' and destinationCode=?",
                        new String[]{destinationCode});
            }
            else
            {
                cur =dbr.rawQuery("select * from t_mpc_checkinout_image where pos_status='B' ",null);

            }

            // Only the first row is examined, and any match means true.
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

    @Override
    public ArrayList<MPC_CheckInOutImageBean> getUploadBeans(String destinationCode) {
        // Takes the same scope as needUpload, and a null code is passed to the service as it is.
        return VisitPlanService.getCheckInOutImageBeans(destinationCode,"B");
    }

    @Override
    public void updateBeanStatus(String destinationCode, String st) {
        try
        {
            if(st!=null)
            {
                // Only "0" triggers the update; for any other status the rows stay at 'B', and a
                // later needUpload still reports them.
                if(st.equals("0"))
                {
                    SQLiteDatabase db = BaseApplication.dbHelper.getWritableDatabase();
                    ContentValues contentValue = new ContentValues();
                    contentValue.put("pos_status", "M");
                    if(destinationCode!=null)
                    {
                        // The 'B' condition limits the change to rows not yet moved, so calling
                        // twice alters nothing more.
                        db.update("t_mpc_checkinout_image", contentValue, "destinationCode=? and pos_status='B'", new String[]{destinationCode});
                    }
                    else
                    {
                        db.update("t_mpc_checkinout_image", contentValue, "pos_status='B'", null);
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
