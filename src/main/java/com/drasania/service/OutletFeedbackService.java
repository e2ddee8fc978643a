/*
 * Keeps outlet feedback in the local SQLite database reached through BaseApplication.dbHelper,
 * with a replaceable list of feedback items in t_feedback_outlet and per-outlet answers in
 * t_feedback_outlet_result. Every method opens its own database handle and closes it on the normal
 * path. Any exception is logged, and the method returns a fallback (false, -1, null or a list that
 * may be partial) instead of throwing. saveFeedbackResult calls getFeedbackResult first to choose
 * between update and insert, which keeps one answer per destination, feedback code and date
 * window. Rows are read with select * and mapped by column position.
 */
package com.drasania.service;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.drasania.common.BaseApplication;
import com.drasania.model.FB_ListItemBean;
import com.drasania.model.FB_OutletFeedbackResultBean;

import java.util.ArrayList;

public class OutletFeedbackService {
    private static final String TAG="OutletFeedbackService";

    // 保存outlet反馈列表
    public static boolean saveFeedbackList(ArrayList<FB_ListItemBean> beans){
        // Starts true and only becomes false when an exception escapes, so an empty list still
        // clears the table and returns true.
        boolean isOK=true;
        try{
            SQLiteDatabase db = BaseApplication.dbHelper.getWritableDatabase();

            // The delete and all inserts share one transaction. If anything throws before
            // setTransactionSuccessful, endTransaction rolls back and the previous list survives;
            // for example, a null beans fails at size() and leaves the old rows in place.
            db.beginTransaction();
            try{
            db.execSQL("delete from t_feedback_outlet");
            for(int i=0;i<beans.size();i++){
                ContentValues contentValue = new ContentValues();
                contentValue.put("code", beans.get(i).getCode());
                contentValue.put("name", beans.get(i).getName());
                contentValue.put("type", beans.get(i).getType());
                // insert reports failure by returning -1 rather than throwing, so a rejected row
                // is simply absent and the transaction still commits.
                db.insert("t_feedback_outlet", null, contentValue);
            }
            db.setTransactionSuccessful();
            }finally{
            // Runs on both the success and failure paths, and the database is closed only after
            // the transaction has ended.
            db.endTransaction();
            if(db!=null)db.close();
            }

        }catch(Exception e){

            isOK=false;
            Log.d(TAG,"saveFeedbackList failed!");
        }
        return isOK;
    }

    // 获取outlet反馈类型和问题
    public static ArrayList<FB_ListItemBean> getFeedbackList(String destinationCode) {

        ArrayList<FB_ListItemBean> list = new ArrayList<FB_ListItemBean>();

        try {
            SQLiteDatabase db = BaseApplication.dbHelper.getReadableDatabase();

            String sql = "select * from t_feedback_outlet ";

            Cursor cur = db.rawQuery(sql, null);

            while (cur != null&&cur.moveToNext()) {


                FB_ListItemBean bean = new FB_ListItemBean();

                // Positional reads assume the columns are id, code, name and type in that order;
                // reordering the table would shift values into the wrong fields.
                int i = 0;
                bean.setId(cur.getInt(i++));
                bean.setCode(cur.getString(i++));
                bean.setName(cur.getString(i++));
                bean.setType(cur.getString(i++));



                list.add(bean);
            }

            if (cur != null) cur.close();
            if (db != null) db.close();

        } catch (Exception e) {
            // If a row fails to map, the rows already added are still returned, so the caller can
            // receive a partial list.
            Log.d(TAG, "getFeedbackList failed!");
        }

        return list;
    }

    // 获取outlet反馈结果对象
    public static FB_OutletFeedbackResultBean getFeedbackResult(String destinationCode,String vpStartDate,String vpEndDate,String fbCode) {

        FB_OutletFeedbackResultBean bean = null;

        try {
            SQLiteDatabase db = BaseApplication.dbHelper.getReadableDatabase();

            // rowversion is cut to its year-month-day part and compared as text with both bounds
            // inclusive. This orders correctly only when vpStartDate and vpEndDate use the same
            // zero-padded year-month-day form.
            String sql = "select * from t_feedback_outlet_result where  destinationcode=?" +
                    " and strftime('%Y-%m-%d',rowversion)>=? and strftime('%Y-%m-%d',rowversion)<=? and fbcode=?";

            Cursor cur = db.rawQuery(sql, new String[]{ String.valueOf(destinationCode), vpStartDate, vpEndDate,fbCode });

            // Only the first matching row is used. A null result means either no match or a failed
            // query.
            if (cur != null&&cur.moveToNext()) {


                bean = new FB_OutletFeedbackResultBean();

                int i = 0;
                bean.setId(cur.getInt(i++));
                bean.setDestinationCode(cur.getString(i++));
                bean.setDestinationName(cur.getString(i++));
                bean.setFbCode(cur.getString(i++));
                bean.setFbName(cur.getString(i++));
                bean.setFbType(cur.getString(i++));
                bean.setFbContent(cur.getString(i++));
                bean.setRowversion(cur.getString(i++));
                bean.setPos_status(cur.getString(i++));

            }

            if (cur != null) cur.close();
            if (db != null) db.close();

        } catch (Exception e) {
            Log.d(TAG, "getFeedbackResult failed!");
        }

        return bean;
    }
    // 保存outlet反馈结果
    public static int saveFeedbackResult(FB_OutletFeedbackResultBean bean,String vpStartDate,String vpEndDate){

        // Stays -1 if anything throws, which is also the value insert returns when it fails.
        int id=-1;

        try{
            // Looks up an existing answer for the same destination, feedback code and date window.
            // That call opens and closes its own handle before the writable one below is taken.
            FB_OutletFeedbackResultBean his=getFeedbackResult(bean.getDestinationCode(), vpStartDate, vpEndDate, bean.getFbCode());
            SQLiteDatabase db = BaseApplication.dbHelper.getWritableDatabase();
            ContentValues contentValue = new ContentValues();
            contentValue.put("destinationcode", bean.getDestinationCode());
            contentValue.put("destinationname", bean.getDestinationName());
            contentValue.put("fbcode", bean.getFbCode());
            contentValue.put("fbname", bean.getFbName());
            contentValue.put("fbtype", bean.getFbType());
            contentValue.put("fbcontent", bean.getFbContent());
            // The stored rowversion comes from the bean, so later window lookups find this row
            // only if that rowversion falls between vpStartDate and vpEndDate.
            contentValue.put("rowversion", bean.getRowversion());
            contentValue.put("pos_status", bean.getPos_status());

            if(his!=null){
                id=his.getId();
                // An update keeps the existing id and overwrites every other column, including
                // pos_status, with the bean's values.
                db.update("t_feedback_outlet_result", contentValue, "id=?", new String[]{ String.valueOf(id) });

            }
            else
            {
                // The long row id from insert is narrowed to int for the return value.
                id=(int) db.insert("t_feedback_outlet_result", null, contentValue);


            }
            if(db!=null)db.close();

        }catch(Exception e){


            Log.d(TAG,"saveFeedbackResult failed!");
        }


        return id;
    }
    // 更新已提交outlet反馈结果
    public static boolean updateFeedbackResultStatus(int Id){
        boolean isOK=true;
        try{
            SQLiteDatabase db = BaseApplication.dbHelper.getWritableDatabase();
            ContentValues contentValue = new ContentValues();
            // Only pos_status changes. An Id that matches no row updates nothing and still returns
            // true.
            contentValue.put("pos_status", "M");
            db.update("t_feedback_outlet_result", contentValue, "id=?", new String[]{String.valueOf(Id)});
            if(db!=null)db.close();

        }catch(Exception e){
            isOK=false;

            Log.d(TAG,"updateFeedbackResultStatus failed!");
        }


        return isOK;
    }
    // 按日期范围检索outlet反馈结果列表
    public static ArrayList<FB_OutletFeedbackResultBean> getFeedbackResultList(String vpStartDate,String vpEndDate,String destinationCode) {

        ArrayList<FB_OutletFeedbackResultBean> list = new ArrayList<FB_OutletFeedbackResultBean>();

        try {
            SQLiteDatabase db = BaseApplication.dbHelper.getReadableDatabase();

            // Uses the same inclusive date-window filter as getFeedbackResult but without fbcode,
            // so every answer for the outlet in the window is returned.
            String sql = "select * from t_feedback_outlet_result where  destinationcode=?" +
                    " and strftime('%Y-%m-%d',rowversion)>=? and strftime('%Y-%m-%d',rowversion)<=?";


            Cursor cur = db.rawQuery(sql, new String[]{ String.valueOf(destinationCode), vpStartDate, vpEndDate });

            while (cur != null&&cur.moveToNext()) {


                FB_OutletFeedbackResultBean bean = new FB_OutletFeedbackResultBean();

                int i = 0;
                bean.setId(cur.getInt(i++));
                bean.setDestinationCode(cur.getString(i++));
                bean.setDestinationName(cur.getString(i++));
                bean.setFbCode(cur.getString(i++));
                bean.setFbName(cur.getString(i++));
                bean.setFbType(cur.getString(i++));
                bean.setFbContent(cur.getString(i++));
                bean.setRowversion(cur.getString(i++));
                bean.setPos_status(cur.getString(i++));

                list.add(bean);
            }

            if (cur != null) cur.close();
            if (db != null) db.close();

        } catch (Exception e) {
            Log.d(TAG, "getFeedbackResultList failed!");
        }

        return list;
    }
    // 按提交状态检索离线的outlet反馈列表
    public static ArrayList<FB_OutletFeedbackResultBean> getFeedbackResultList(String destinationCode,String pos_status) {

        // This overload is chosen by its two arguments. Passing "M" as pos_status, for example,
        // lists the rows already marked by updateFeedbackResultStatus.
        ArrayList<FB_OutletFeedbackResultBean> list = new ArrayList<FB_OutletFeedbackResultBean>();

        try {
            SQLiteDatabase db = BaseApplication.dbHelper.getReadableDatabase();
            Cursor cur;
            // A null destinationCode drops the destination filter, so matching rows for every
            // outlet are returned.
            if(destinationCode!=null)
            {
                String sql = "select * from t_feedback_outlet_result where  destinationcode=? and pos_status=? ";

                cur = db.rawQuery(sql, new String[]{ destinationCode,pos_status });
            }
            else
            {
                String sql = "select * from t_feedback_outlet_result where pos_status=? ";

                cur = db.rawQuery(sql, new String[]{  pos_status });
            }

            while (cur != null&&cur.moveToNext()) {


                FB_OutletFeedbackResultBean bean = new FB_OutletFeedbackResultBean();

                int i = 0;
                bean.setId(cur.getInt(i++));
                bean.setDestinationCode(cur.getString(i++));
                bean.setDestinationName(cur.getString(i++));
                bean.setFbCode(cur.getString(i++));
                bean.setFbName(cur.getString(i++));
                bean.setFbType(cur.getString(i++));
                bean.setFbContent(cur.getString(i++));
                bean.setRowversion(cur.getString(i++));
                bean.setPos_status(cur.getString(i++));

                list.add(bean);
            }

            if (cur != null) cur.close();
            if (db != null) db.close();

        } catch (Exception e) {
            Log.d(TAG, "getFeedbackResultList failed!");
        }

        return list;
    }
}
