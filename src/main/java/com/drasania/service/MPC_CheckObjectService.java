/*
 * Lists the distinct objects (path, code and name) recorded in t_mpc_check_log for one
 * destination, check type, check form, check step and index within the destination's date range,
 * optionally only those below a given parent path.
 */
package com.drasania.service;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.drasania.common.BaseApplication;
import com.drasania.model.MPC_CheckObjectBean;
import com.drasania.model.MPC_CheckStepItemBean;
import com.drasania.model.MPC_CheckTypeItemBean;
import com.drasania.model.VP_DestinationBean;

import java.util.ArrayList;

public class MPC_CheckObjectService {

    private static final String TAG = "MPC_CheckObjectService";

    /**
     * @param destinationBean
     * @param checkTypeItemBean
     * @param checkStepItemBean
     * @param parentObjPath
     * @param nextIndex
     * @return
     */
    public static ArrayList<MPC_CheckObjectBean> getCheckObjectStausList(
            VP_DestinationBean destinationBean,
            MPC_CheckTypeItemBean checkTypeItemBean,
            MPC_CheckStepItemBean checkStepItemBean, String parentObjPath,
            String nextIndex) {
        ArrayList<MPC_CheckObjectBean> mpc_CheckObjectBeans = new ArrayList<MPC_CheckObjectBean>();
        try {
            SQLiteDatabase db = BaseApplication.dbHelper.getReadableDatabase();
            // distinct over path, code and name collapses repeated log entries for the same object
            // into one bean.
            String sql = "select distinct "
                    + "objpath"
                    + ",objcode"
                    + ",objname"
                    + " from t_mpc_check_log where destinationcode=?"
                    + " and checktypecode=?"
                    + " and checkformid=?"
                    + " and checkstepcode=?"
                    + " and indexcode=?"
                    + " and strftime('%Y-%m-%d',rowversion)>=? and strftime('%Y-%m-%d',rowversion)<=?"
                    + " and checkformrowversion=? ";
            ArrayList<String> args = new ArrayList<String>();
            args.add(String.valueOf(destinationBean.getDestinationCode()));
            args.add(String.valueOf(checkTypeItemBean.getCheckTypeCode()));
            args.add(String.valueOf(checkTypeItemBean.getCheckFormId()));
            args.add(String.valueOf(checkStepItemBean.getCheckStepCode()));
            // String.valueOf turns a null nextIndex into the text "null", which is then compared
            // against indexcode.
            args.add(String.valueOf(nextIndex));
            // The destination's start and end dates are compared as text with strftime output, so
            // they must be zero-padded year-month-day strings; both ends are inclusive.
            args.add(destinationBean.getVpStartDate());
            args.add(destinationBean.getVpEndDate());
            args.add(String.valueOf(checkTypeItemBean.getCheckFormRowversion()));
            // The parent filter is added only for a non-empty path, and its argument is appended
            // last to match the placeholder order; with null or "" objects under any parent are
            // returned.
            if(parentObjPath!=null&&!parentObjPath.equals(""))
            {
                sql += " and parentobjpath=?";
                args.add(parentObjPath);
            }
            Cursor cur = db.rawQuery(sql, args.toArray(new String[0]));
            while (cur != null && cur.moveToNext()) {
                MPC_CheckObjectBean checkObjectBean = new MPC_CheckObjectBean();
                int i = 0;
                checkObjectBean.setObjPath(cur.getString(i++));
                checkObjectBean.setObjCode(cur.getString(i++));
                checkObjectBean.setObjName(cur.getString(i++));
                mpc_CheckObjectBeans.add(checkObjectBean);
            }
            if (cur != null) {
                cur.close();
            }
            if (db != null) {
                db.close();
            }
        } catch (Exception e) {
            // Returns the objects read before the failure, which is usually an empty list.
            Log.d(TAG, "getCheckObjectStausList failed!");
        }
        return mpc_CheckObjectBeans;
    }

}
