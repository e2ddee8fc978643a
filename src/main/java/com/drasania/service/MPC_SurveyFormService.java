/*
 * Stores survey check forms per destination in the local SQLite table t_survey_checkform and reads
 * them back. It can return the forms whose date window covers a given day, or the form versions
 * already recorded in the check log table t_survey_check_log. A save replaces all forms of one
 * destination, and every row it inserts carries one shared rowversion. Each method opens its own
 * handle from the application-wide database helper and closes it after the work is done. Failures
 * are only logged, and the caller gets false or a list holding whatever rows were read before the
 * error.
 */
package com.drasania.service;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.drasania.common.BaseApplication;
import com.drasania.model.MPC_CheckFormItemBean;
import com.drasania.utils.OFUtils;

import java.util.ArrayList;

/**
 * 表单本地存取服务
 */
public class MPC_SurveyFormService {
    /**
     * Log tag used by the catch blocks of all three methods.
     */
    private static final String TAG = "MPC_SurveyFormService";

    /**
     * 保存项目下的检查表单
     * @param beans 新的检查表单集合
     * @return true：保存成功  false：保存失败
     */
    public static boolean saveCheckFormBeans(ArrayList<MPC_CheckFormItemBean> beans) {
        try {
            SQLiteDatabase db = BaseApplication.dbHelper.getWritableDatabase();
            // The destination comes from the first bean only, so all beans are expected to share
            // one destination; an empty list throws here and the method returns false.
            String destinationcode = beans.get(0).getDestinationCode();
            // 删除项目下之前的所有表单
            String sql = "delete from t_survey_checkform where destinationcode=?";
            // Clearing the destination's rows first leaves the table holding exactly the forms
            // passed in, so forms missing from beans disappear locally.
            db.execSQL(sql, new Object[] {destinationcode});

            db.beginTransaction();
            // Taken once before the loop so every row inserted by this save gets the same
            // rowversion value.
            String rowversion = OFUtils.getCurrentDateTime();
            for (int i = 0; i < beans.size(); i++) {
                ContentValues contentValue = new ContentValues();
                contentValue.put("destinationcode", beans.get(i).getDestinationCode());
                contentValue.put("destinationname", beans.get(i).getDestinationName());
                contentValue.put("checkformid", beans.get(i).getCheckFormId());
                contentValue.put("checkformname", beans.get(i).getCheckFormName());
                contentValue.put("checktypelist", beans.get(i).getCheckTypeList());
                contentValue.put("checkformrowversion", beans.get(i).getCheckFormRowversion());
                contentValue.put("rowversion", rowversion);
                contentValue.put("startdate", beans.get(i).getStartDate());
                contentValue.put("enddate", beans.get(i).getEndDate());
                contentValue.put("repeat", beans.get(i).getRepeat());
                db.insert("t_survey_checkform", null, contentValue);
            }
            // Marking success before endTransaction makes it commit the inserts; without this call
            // they would be rolled back.
            db.setTransactionSuccessful();
            db.endTransaction();
            if (db != null) db.close();
        } catch (Exception e) {
            Log.d(TAG, "saveCheckFormBeans failed!");
            return false;
        }
        return true;
    }

    /**
     * 获取指定日期可检查的表单信息
     * @param nowDate 今天的日期
     * @return 可检查的表单集合
     */
    public static ArrayList<MPC_CheckFormItemBean> getCheckFormBeans(String nowDate) {
        ArrayList<MPC_CheckFormItemBean> list = new ArrayList<>();
        try {
            SQLiteDatabase db = BaseApplication.dbHelper.getReadableDatabase();
            // DISTINCT over these columns, which leave out destinationcode and destinationname,
            // merges a form stored under several destinations into one result row when all
            // selected values match.
            String sql = "select distinct checkformid,checkformname,checkformrowversion,checktypelist,startdate,enddate,repeat "
                    + "from t_survey_checkform where strftime('%Y-%m-%d',startdate)<=? and strftime('%Y-%m-%d',enddate)>=? ";
            // strftime reduces startdate and enddate to yyyy-MM-dd text, so nowDate must use that
            // format for the string comparison; both ends are inclusive, so a form whose enddate
            // is nowDate still matches.
            Cursor cur = db.rawQuery(sql, new String[] {nowDate, nowDate});
            while (cur != null && cur.moveToNext()) {
                MPC_CheckFormItemBean bean = new MPC_CheckFormItemBean();
                // The index follows the select-list order, so reordering the selected columns
                // requires reordering these setters.
                int c = 0;
                bean.setCheckFormId(cur.getString(c++));
                bean.setCheckFormName(cur.getString(c++));
                bean.setCheckFormRowversion(cur.getString(c++));
                bean.setCheckTypeList(cur.getString(c++));
                bean.setStartDate(cur.getString(c++));
                bean.setEndDate(cur.getString(c++));
                bean.setRepeat(cur.getString(c++));
                list.add(bean);
            }

            if (cur != null) cur.close();
            if (db != null) db.close();
        } catch (Exception e) {  Log.d(TAG, "getCheckFormBeans failed!"); }
        return list;
    }

    /**
     * 获取在已经在检查日志表中存储的检查单集合
     * @param startDate 开始日期
     * @param endDate 结束日期
     * @return 符合条件的检查单集合
     */
    public static ArrayList<MPC_CheckFormItemBean> getCheckFormStausList(String startDate,String endDate){
        ArrayList<MPC_CheckFormItemBean> list = new ArrayList<>();
        try {
            SQLiteDatabase db = BaseApplication.dbHelper.getReadableDatabase();
            // Only the form id and form row version come back, for log rows whose rowversion date
            // part lies between startDate and endDate inclusive, both given as yyyy-MM-dd; other
            // bean fields stay unset.
            String sql = "select distinct checkformid,checkformrowversion from t_survey_check_log "
                    + "where strftime('%Y-%m-%d',rowversion)>=? and strftime('%Y-%m-%d',rowversion)<=? ";
            Cursor cur = db.rawQuery(sql, new String[] {startDate, endDate});
            while (cur != null && cur.moveToNext()) {
                MPC_CheckFormItemBean bean = new MPC_CheckFormItemBean();
                int c = 0;
                bean.setCheckFormId(cur.getString(c++));
                bean.setCheckFormRowversion(cur.getString(c++));
                list.add(bean);
            }

            if (cur != null) cur.close();
            if (db != null) db.close();
        } catch (Exception e) {  Log.d(TAG, "getCheckFormStausList failed!"); }
        return list;
    }

}
