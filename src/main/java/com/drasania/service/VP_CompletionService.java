/*
 * Caches visit-plan completion KPIs in the local table t_visitplan_completion. saveCompletionBeans
 * replaces the whole table with the given list, and getCompletionBeans reads it back in full. Each
 * method opens and closes its own handle from BaseApplication.dbHelper and signals failure through
 * its return value rather than by throwing.
 */
package com.drasania.service;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.drasania.common.BaseApplication;
import com.drasania.model.VP_VisitPlanCompletionBean;

import java.util.ArrayList;

public class VP_CompletionService {
    private final static String TAG="VP_CompletionService";

    // 保存VP_CompletionBeans
    public static boolean saveCompletionBeans(ArrayList<VP_VisitPlanCompletionBean> beans) {
        // Becomes false only when an exception escapes; an empty list just clears the table and
        // returns true.
        boolean isOK=true;
        try{
            SQLiteDatabase db = BaseApplication.dbHelper.getWritableDatabase();

            // Clearing and refilling happen in one transaction, so a throw before
            // setTransactionSuccessful rolls back and keeps the previous KPI rows.
            db.beginTransaction();
            try{
            db.execSQL("delete from t_visitplan_completion");

            for(int i=0;i<beans.size();i++){
                ContentValues contentValue = new ContentValues();
                contentValue.put("kpigroup", beans.get(i).getKpiGroup());
                contentValue.put("kpiname", beans.get(i).getKpiName());
                contentValue.put("kpivalue", beans.get(i).getKpiValue());
                contentValue.put("rowversion", beans.get(i).getRowversion());
                // A failed insert returns -1 without throwing and does not undo the batch.
                db.insert("t_visitplan_completion", null, contentValue);
            }
            db.setTransactionSuccessful();
            }finally{
            db.endTransaction();
            if(db!=null)db.close();
            }

        }catch(Exception e){

            isOK=false;
            Log.d(TAG,"saveCompletionBeans failed!");
        }
        return isOK;
    }

    // 获取VP_CompletionBeans列表
    public static ArrayList<VP_VisitPlanCompletionBean> getCompletionBeans() {

        ArrayList<VP_VisitPlanCompletionBean> list = new ArrayList<VP_VisitPlanCompletionBean>();

        try {
            SQLiteDatabase db = BaseApplication.dbHelper.getReadableDatabase();

            String sql = "select * from t_visitplan_completion ";

            Cursor cur = db.rawQuery(sql, null);

            while (cur != null&&cur.moveToNext()) {


                VP_VisitPlanCompletionBean bean = new VP_VisitPlanCompletionBean();

                // Positional reads assume the column order id, kpigroup, kpiname, kpivalue,
                // rowversion.
                int i = 0;
                bean.setId(cur.getInt(i++));
                bean.setKpiGroup(cur.getString(i++));
                bean.setKpiName(cur.getString(i++));
                bean.setKpiValue(cur.getString(i++));
                bean.setRowversion(cur.getString(i++));



                list.add(bean);
            }

            if (cur != null) cur.close();
            if (db != null) db.close();

        } catch (Exception e) {
            // Rows mapped before an error are still returned, so the list can be partial.
            Log.d(TAG, "getCompletionBeans failed!");
        }

        return list;
    }
}
