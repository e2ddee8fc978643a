/*
 * Lists the distinct check steps (code and name) that t_mpc_check_log holds for one destination,
 * check type, form and form version, within the destination's date range.
 */
package com.drasania.service;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.drasania.common.BaseApplication;
import com.drasania.model.MPC_CheckStepItemBean;
import com.drasania.model.MPC_CheckTypeItemBean;
import com.drasania.model.VP_DestinationBean;

import java.util.ArrayList;

public class MPC_CheckStepService {

    private static final String TAG = "MPC_CheckStepService";

    /**
     * 根据操作组类型获取操作步骤类型
     * @param destinationBean
     * @param checkTypeItemBean
     * @return
     */
    public static ArrayList<MPC_CheckStepItemBean> getCheckStepStausList(
            VP_DestinationBean destinationBean,MPC_CheckTypeItemBean checkTypeItemBean) {
        ArrayList<MPC_CheckStepItemBean> mpc_CheckStepItemBeans =
                new ArrayList<MPC_CheckStepItemBean>();
        try {
            SQLiteDatabase db = BaseApplication.dbHelper.getReadableDatabase();
            // rowversion is cut to its year-month-day text before it is compared, so the
            // destination's start and end dates must use that zero-padded form, and both ends are
            // inclusive. distinct gives one bean for each code and name pair.
            String sql = "select distinct checkStepCode,checkStepName from t_mpc_check_log where destinationcode=?"
                    + " and strftime('%Y-%m-%d',rowversion)>=? and strftime('%Y-%m-%d',rowversion)<=?"
                    + " and checktypecode=? and checkformid=?"
                    + " and checkformrowversion=? "
                    ;
            // The arguments follow the placeholder order, with the two dates second and third.
            // String.valueOf makes a null code, form id or version the text "null".
            Cursor cur = db.rawQuery(sql, new String[] {
                    String.valueOf(destinationBean.getDestinationCode()),
                    destinationBean.getVpStartDate(),
                    destinationBean.getVpEndDate(),
                    String.valueOf(checkTypeItemBean.getCheckTypeCode()),
                    String.valueOf(checkTypeItemBean.getCheckFormId()),
                    String.valueOf(checkTypeItemBean.getCheckFormRowversion()) });
            while (cur != null && cur.moveToNext()) {
                MPC_CheckStepItemBean checkStepItemBean = new MPC_CheckStepItemBean();
                int i = 0;
                checkStepItemBean.setCheckStepCode(cur.getString(i++));
                checkStepItemBean.setCheckStepName(cur.getString(i++));
                mpc_CheckStepItemBeans.add(checkStepItemBean);
            }
            if (cur != null) {
                cur.close();
            }
            if (db != null) {
                db.close();
            }
        } catch (Exception e) {
            // On failure the steps read so far are returned, often an empty list.
            Log.d(TAG, "getCheckStepStausList failed!");
        }
        return mpc_CheckStepItemBeans;
    }
}
