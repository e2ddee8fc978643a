/*
 * Lists the distinct check types that t_mpc_check_log holds for one destination, form id and form
 * version, within the destination's start and end dates, and returns each type together with its
 * destination and form fields.
 */
package com.drasania.service;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.drasania.common.BaseApplication;
import com.drasania.model.MPC_CheckTypeItemBean;
import com.drasania.model.VP_DestinationBean;

import java.util.ArrayList;

public class MPC_CheckTypeService {

    private static final String TAG = "MPC_CheckTypeService";

    /**
     *得到本地存在的操作组类型
     *
     * @param destinationBean
     * @param checkformid
     * @param checkFormRowversion
     * @return
     */
    public static ArrayList<MPC_CheckTypeItemBean> getCheckTypeStausList(
            VP_DestinationBean destinationBean, String checkformid, String checkFormRowversion) {
        ArrayList<MPC_CheckTypeItemBean> mpc_CheckTypeItemBeans = new ArrayList<MPC_CheckTypeItemBean>();
        try {
            SQLiteDatabase db = BaseApplication.dbHelper.getReadableDatabase();
            // distinct runs over all six selected columns, so one check type code logged under two
            // different names or destination names comes back as two beans.
            String sql = "select distinct "
                    + "destinationcode"
                    + ",destinationname"
                    + ",checkformid"
                    + ",checktypecode"
                    + ",checktypename"
                    + ",checkformrowversion"
                    + " from t_mpc_check_log where destinationcode=?"
                    + " and strftime('%Y-%m-%d',rowversion)>=? and strftime('%Y-%m-%d',rowversion)<=?"
                    + " and checkformid=? and checkformrowversion=? "
                    ;
            // checkformid and checkFormRowversion pass through String.valueOf, so null becomes the
            // text "null" and matches no real row instead of failing the bind.
            Cursor cur = db
                    .rawQuery(sql, new String[] {
                            String.valueOf(destinationBean.getDestinationCode()),
                            destinationBean.getVpStartDate(),
                            destinationBean.getVpEndDate(),
                            String.valueOf(checkformid),
                            String.valueOf(checkFormRowversion) });
            while (cur != null && cur.moveToNext()) {
                MPC_CheckTypeItemBean checkTypeItemBean = new MPC_CheckTypeItemBean();
                // Positions follow the select list: destination code 0, name 1, form id 2, type
                // code 3, type name 4, form rowversion 5.
                int i = 0;
                checkTypeItemBean.setDestinationCode(cur.getString(i++));
                checkTypeItemBean.setDestinationName(cur.getString(i++));
                checkTypeItemBean.setCheckFormId(cur.getString(i++));
                checkTypeItemBean.setCheckTypeCode(cur.getString(i++));
                checkTypeItemBean.setCheckTypeName(cur.getString(i++));
                checkTypeItemBean.setCheckFormRowversion(cur.getString(i++));
                mpc_CheckTypeItemBeans.add(checkTypeItemBean);
            }
            if (cur != null) {
                cur.close();
            }
            if (db != null) {
                db.close();
            }
        } catch (Exception e) {
            // On failure the types read so far are returned, usually an empty list.
            Log.d(TAG, "getCheckTypeStausList failed!");
        }
        return mpc_CheckTypeItemBeans;
    }
}
