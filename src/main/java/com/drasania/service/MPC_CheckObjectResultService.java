/*
 * Reads and writes rows of the SQLite table t_mpc_checkobject_result through the database helper
 * held by BaseApplication. Every read turns each row into a result bean with
 * parseCheckObjectResultFromCursor, which relies on the table's column order. The two lookups that
 * take check object beans also split the stored check item list into per-item result beans with
 * CheckItemHelper. Saves first delete rows that match destination code, check form id, index code,
 * object path and period dates, then insert, so a save replaces the earlier rows for that key.
 * getCheckObjectBatchResultBeans groups rows of one pos_status into batches and fills each batch
 * by calling the six-argument getCheckObjectResults. Each query or save method opens and closes
 * the database itself, catches any exception, logs it and returns what it had built so far, or
 * false for a save.
 */
package com.drasania.service;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.drasania.common.BaseApplication;
import com.drasania.model.MPC_CheckObjectBatchResultBean;
import com.drasania.model.MPC_CheckObjectBean;
import com.drasania.model.MPC_CheckObjectResultBean;
import com.drasania.utils.CheckItemHelper;

import java.util.ArrayList;

public class MPC_CheckObjectResultService {

    private static final String TAG = "MPC_CheckObjectResultService";

    /**
     * Fills the bean from the current cursor row, in the column order of t_mpc_checkobject_result.
     * @param cur
     * @param checkObjectResultBean
     */
    public static void parseCheckObjectResultFromCursor(Cursor cur, MPC_CheckObjectResultBean checkObjectResultBean) {
        // Columns are read by position, not by name: i starts at 0 and each post-increment moves
        // to the next column, so id is column 0 and score is column 15. Callers pass a cursor from
        // "select *", so adding a column to the table anywhere but the end shifts every later
        // field onto the wrong setter.
        int i = 0;
        checkObjectResultBean.setId(cur.getInt(i++));
        checkObjectResultBean.setDestinationCode(cur.getString(i++));
        checkObjectResultBean.setDestinationName(cur.getString(i++));
        checkObjectResultBean.setVpStartDate(cur.getString(i++));
        checkObjectResultBean.setVpEndDate(cur.getString(i++));
        checkObjectResultBean.setCheckFormId(cur.getString(i++));
        checkObjectResultBean.setIndexCode(cur.getString(i++));
        checkObjectResultBean.setObjPath(cur.getString(i++));
        checkObjectResultBean.setObjCode(cur.getString(i++));
        checkObjectResultBean.setObjName(cur.getString(i++));
        checkObjectResultBean.setCheckItemList(cur.getString(i++));
        checkObjectResultBean.setRowversion(cur.getString(i++));
        checkObjectResultBean.setPos_status(cur.getString(i++));
        checkObjectResultBean.setDestinationId(cur.getString(i++));
        checkObjectResultBean.setCheckFormRowversion(cur.getString(i++));
        checkObjectResultBean.setScore(cur.getString(i++));
    }

    /**
     * Method: getCheckObjectResult 
     * @param checkObjectBean
     * @param vpStartdate
     * @param vpEndDate
     * @return MPC_CheckObjectResultBean
     */
    public static MPC_CheckObjectResultBean getCheckObjectResult(MPC_CheckObjectBean checkObjectBean,
                                                        String vpStartdate, String vpEndDate) {
        Cursor cur = null;
        MPC_CheckObjectResultBean checkObjectResultbean = null;
        try {
            SQLiteDatabase db = BaseApplication.dbHelper.getReadableDatabase();
            // strftime cuts rowversion down to its year-month-day text, so a rowversion that also
            // holds a time still falls inside the range on the end day. The comparison is done on
            // text, so vpStartdate and vpEndDate must be in the same zero-padded year-month-day
            // form, and both ends are inclusive.
            String sql = "select * from t_mpc_checkobject_result where"
                    + " destinationcode=?"
                    + " and checkformid=?"
                    + " and objpath=? and indexcode=?"
                    + " and strftime('%Y-%m-%d',rowversion)>=? and strftime('%Y-%m-%d',rowversion)<=? and checkformrowversion=?";
            // The arguments follow the order of the placeholders: destination code, form id,
            // object path, index code, start, end, form rowversion. String.valueOf turns a null
            // code or form id into the text "null". Android rejects a null bind argument for the
            // other values by throwing, and the catch below then returns null.
            cur = db.rawQuery(sql, new String[] {
                    String.valueOf(checkObjectBean.getDestinationCode()),
                    String.valueOf(checkObjectBean.getCheckFormId()),
                    checkObjectBean.getObjPath(),
                    checkObjectBean.getIndexCode(), vpStartdate, vpEndDate,
                    checkObjectBean.getCheckFormRowversion() });
            if (cur != null) {
                // Only the first matching row is used, and the query has no ORDER BY, so when
                // several rows match it is not defined which one is returned. When no row matches,
                // the method returns null.
                if (cur.moveToNext()) {
                    checkObjectResultbean = new MPC_CheckObjectResultBean();
                    parseCheckObjectResultFromCursor(cur, checkObjectResultbean);
                    // 分解任务带回的检查结果
                    checkObjectResultbean.setCheckItemResultBeans(CheckItemHelper
                            .getCheckItemResultBeans(checkObjectResultbean.getCheckItemList()));
                }
            }
            if (cur != null) {
                cur.close();
            }
            if (db != null) {
                db.close();
            }
        } catch (Exception e) {
            // On any failure the method returns whatever was built before the exception, which is
            // usually null.
            Log.d(TAG, "getCheckObjectResult failed!");
        }
        return checkObjectResultbean;
    }

    /**
     * Method: getCheckObjectResults 
     * @param checkObjectBeans
     * @param vpStartdate
     * @param vpEndDate
     * @return ArrayList<MPC_CheckObjectResultBean>
     */
    public static ArrayList<MPC_CheckObjectResultBean> getCheckObjectResults(
            ArrayList<MPC_CheckObjectBean> checkObjectBeans,
            String vpStartdate, String vpEndDate) {
        Cursor cur = null;
        ArrayList<MPC_CheckObjectResultBean> checkObjectResultbeans = new ArrayList<MPC_CheckObjectResultBean>();
        try {
            SQLiteDatabase db = BaseApplication.dbHelper.getReadableDatabase();
            String sql = "select * from t_mpc_checkobject_result where"
                    + " destinationcode=?"
                    + " and checkformid=?"
                    + " and indexcode=?"
                    + " and strftime('%Y-%m-%d',rowversion)>=? and strftime('%Y-%m-%d',rowversion)<=? and checkformrowversion=?";
            // The six shared filter values are taken from the first bean only, so every bean in
            // the list is expected to have the same destination code, form id, index code and form
            // rowversion. An empty list throws at get(0); the catch then returns the empty result
            // list.
            ArrayList<String> args = new ArrayList<String>();
            args.add(String.valueOf(checkObjectBeans.get(0).getDestinationCode()));
            args.add(String.valueOf(checkObjectBeans.get(0).getCheckFormId()));
            args.add(checkObjectBeans.get(0).getIndexCode());
            args.add(vpStartdate);
            args.add(vpEndDate);
            args.add(checkObjectBeans.get(0).getCheckFormRowversion());
            // This builds one OR group over all object paths. For three beans it appends " and
            // (objpath=? or objpath=? or objpath=?)", and the loop adds the three paths after the
            // six shared values, matching the order of the placeholders.
            String objpaths = " and (";
            for (int i = 0; i < checkObjectBeans.size(); i++) {
                if (i == 0) {
                    objpaths += "objpath=?";
                } else {
                    objpaths += " or objpath=?";
                }
                args.add(String.valueOf(checkObjectBeans.get(i).getObjPath()));
            }

            objpaths = objpaths + ")";
            sql = sql + objpaths;
            cur = db.rawQuery(sql, args.toArray(new String[0]));
            // Every matching row is returned, in no set order, and each row gets its split check
            // item results like the single-row lookup.
            while (cur != null && cur.moveToNext()) {
                MPC_CheckObjectResultBean checkObjectResultbean = new MPC_CheckObjectResultBean();
                parseCheckObjectResultFromCursor(cur, checkObjectResultbean);
                // 分解任务带回的检查结果
                checkObjectResultbean.setCheckItemResultBeans(CheckItemHelper
                        .getCheckItemResultBeans(checkObjectResultbean.getCheckItemList()));
                checkObjectResultbeans.add(checkObjectResultbean);
            }
            if (cur != null) {
                cur.close();
            }
            if (db != null) {
                db.close();
            }
        } catch (Exception e) {
            // An exception part way through the loop returns the rows read so far.
            Log.d(TAG, "getCheckObjectResults failed!");
        }
        return checkObjectResultbeans;
    }

    /**
     * Method: saveCheckObjectResult 
     * @param checkObjectResultBean
     * @return boolean
     */

    public static boolean saveCheckObjectResult(MPC_CheckObjectResultBean checkObjectResultBean) {
        boolean isOK = true;
        try {
            SQLiteDatabase db = BaseApplication.dbHelper.getWritableDatabase();
            // The delete key leaves out checkformrowversion and rowversion, so a save removes rows
            // for the same object and period even when they were stored under another form
            // version. With the insert after it, only the new row remains for that key.
            db.delete("t_mpc_checkobject_result",
                    "destinationcode =? and checkformid=? and indexcode=? and objpath=? and vpstartdate=? and vpenddate=?",
                    new String[] {
                            checkObjectResultBean.getDestinationCode(),
                            checkObjectResultBean.getCheckFormId(),
                            checkObjectResultBean.getIndexCode(),
                            checkObjectResultBean.getObjPath(),
                            checkObjectResultBean.getVpStartDate(),
                            checkObjectResultBean.getVpEndDate() });
            // id is not put into the values, and every other column of the table is filled from
            // the bean.
            ContentValues contentValue = new ContentValues();
            contentValue.put("destinationcode",
                    checkObjectResultBean.getDestinationCode());
            contentValue.put("destinationname",
                    checkObjectResultBean.getDestinationName());
            contentValue.put("vpstartdate",
                    checkObjectResultBean.getVpStartDate());
            contentValue.put("vpenddate", checkObjectResultBean.getVpEndDate());
            contentValue.put("checkformid",
                    checkObjectResultBean.getCheckFormId());
            contentValue.put("indexcode", checkObjectResultBean.getIndexCode());
            contentValue.put("objpath", checkObjectResultBean.getObjPath());
            contentValue.put("objcode", checkObjectResultBean.getObjCode());
            contentValue.put("objname", checkObjectResultBean.getObjName());
            contentValue.put("checkitemlist",
                    checkObjectResultBean.getCheckItemList());
            contentValue.put("rowversion", checkObjectResultBean.getRowversion());
            contentValue.put("pos_status", checkObjectResultBean.getPos_status());
            contentValue.put("destinationid", checkObjectResultBean.getDestinationId());
            contentValue.put("checkformrowversion", checkObjectResultBean.getCheckFormRowversion());
            contentValue.put("score", checkObjectResultBean.getScore());
            db.insert("t_mpc_checkobject_result", null, contentValue);
            if (db != null) {
                db.close();
            }
        } catch (Exception e) {
            Log.d(TAG, "saveCheckObjectResult failed!");
            // isOK turns false only when an exception is thrown.
            isOK = false;
        }
        return isOK;
    }

    /**
     * Method: saveCheckObjectResults 
     * @param checkObjectResultBeans
     * @return boolean
     */

    public static boolean saveCheckObjectResults(
            ArrayList<MPC_CheckObjectResultBean> checkObjectResultBeans) {
        boolean isOK = true;
        try {
            SQLiteDatabase db;
            db = BaseApplication.dbHelper.getWritableDatabase();
            // All deletes and inserts run in one transaction: endTransaction in the finally block
            // commits only when setTransactionSuccessful was reached, and otherwise rolls back
            // every change made in this call.
            db.beginTransaction();
            try {
            // All deletes run before any insert, so a row inserted for one bean can't be deleted
            // by a later bean in the same list. For example, two beans with the same path and
            // dates are both deleted first, then both inserted, which leaves two rows.
            for(int i=0;i<checkObjectResultBeans.size();i++){
                // Destination code, form id and index code come from the first bean, while path
                // and dates come from each bean, so the list is expected to share the first three
                // values.
                db.delete("t_mpc_checkobject_result",
                        "destinationcode =? and checkformid=? and indexcode=? and objpath= ? and vpstartdate=? and vpenddate=? ",
                        new String[] {
                                checkObjectResultBeans.get(0).getDestinationCode(),
                                checkObjectResultBeans.get(0).getCheckFormId(),
                                checkObjectResultBeans.get(0).getIndexCode(),
                                checkObjectResultBeans.get(i).getObjPath() ,
                                checkObjectResultBeans.get(i).getVpStartDate(),
                                checkObjectResultBeans.get(i).getVpEndDate()});
            }

            for (int i = 0; i < checkObjectResultBeans.size(); i++) {
                ContentValues contentValue = new ContentValues();
                contentValue.put("destinationcode",
                        checkObjectResultBeans.get(i).getDestinationCode());
                contentValue.put("destinationname",
                        checkObjectResultBeans.get(i).getDestinationName());
                contentValue.put("vpstartdate",
                        checkObjectResultBeans.get(i).getVpStartDate());
                contentValue.put("vpenddate",
                        checkObjectResultBeans.get(i).getVpEndDate());
                contentValue.put("checkformid",
                        checkObjectResultBeans.get(i).getCheckFormId());
                contentValue.put("indexcode",
                        checkObjectResultBeans.get(i).getIndexCode());
                contentValue.put("objpath",
                        checkObjectResultBeans.get(i).getObjPath());
                contentValue.put("objcode",
                        checkObjectResultBeans.get(i).getObjCode());
                contentValue.put("objname",
                        checkObjectResultBeans.get(i).getObjName());
                contentValue.put("checkitemlist",
                        checkObjectResultBeans.get(i).getCheckItemList());
                contentValue.put("rowversion",
                        checkObjectResultBeans.get(i).getRowversion());
                contentValue.put("pos_status", checkObjectResultBeans.get(i).getPos_status());
                contentValue.put("destinationid", checkObjectResultBeans.get(i).getDestinationId());
                contentValue.put("checkformrowversion", checkObjectResultBeans.get(i).getCheckFormRowversion());
                contentValue.put("score", checkObjectResultBeans.get(i).getScore());
                db.insert("t_mpc_checkobject_result", null, contentValue);
            }
            // Without this call, endTransaction rolls back every delete and insert made in this
            // call.
            db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            // The database is closed only after the transaction has ended in the finally block.
            if (db != null) {
                db.close();
            }

        } catch (Exception e) {
            Log.d(TAG, "saveCheckObjectResult failed!");
            isOK = false;
        }
        return isOK;
    }

    /**
     * 得到给定条件的检查对象列表。
     */
    public static ArrayList<MPC_CheckObjectResultBean> getCheckObjectResults(
            String destinationCode, String checkFormId, String checkFormRowversion,
            String vpStartDate, String vpEndDate,String pos_status) {
        // Unlike the lookups above, this matches the stored vpstartdate and vpenddate columns
        // exactly instead of a rowversion range, and it adds a pos_status filter. The check item
        // list is not split here, so the per-item result beans are left unset on the returned
        // beans.
        Cursor cur = null;
        ArrayList<MPC_CheckObjectResultBean> checkObjectResultbeans =
                new ArrayList<MPC_CheckObjectResultBean>();

        try {
            SQLiteDatabase db = BaseApplication.dbHelper.getReadableDatabase();
            String sql = "select * from t_mpc_checkobject_result where destinationcode=? and checkformid=? " +
                    "and  checkformrowversion=? and vpstartdate =? and vpenddate =? and pos_status=? ";
            cur = db.rawQuery(sql, new String[] { destinationCode,
                    checkFormId, checkFormRowversion, vpStartDate, vpEndDate ,pos_status});
            while (cur != null && cur.moveToNext()) {
                MPC_CheckObjectResultBean checkObjectResultbean =
                        new MPC_CheckObjectResultBean();
                parseCheckObjectResultFromCursor(cur, checkObjectResultbean);
                checkObjectResultbeans.add(checkObjectResultbean);
            }
            if (cur != null) {
                cur.close();
            }
            if (db != null) {
                db.close();
            }
        } catch (Exception e) {
            Log.d(TAG, "getCheckObjectResults failed!");
        }
        return checkObjectResultbeans;
    }

    /**
     * Same query as the overload above but without the pos_status filter, so it returns rows of
     * any status for the form, version and exact period.
     */
    public static ArrayList<MPC_CheckObjectResultBean> getCheckObjectResults(
            String destinationCode, String checkFormId, String checkFormRowversion,
            String vpStartDate, String vpEndDate) {
        Cursor cur = null;
        ArrayList<MPC_CheckObjectResultBean> checkObjectResultbeans =
                new ArrayList<MPC_CheckObjectResultBean>();

        try {
            SQLiteDatabase db = BaseApplication.dbHelper.getReadableDatabase();
            String sql = "select * from t_mpc_checkobject_result where destinationcode=? and checkformid=? " +
                    "and  checkformrowversion=? and vpstartdate =? and vpenddate =? ";
            cur = db.rawQuery(sql, new String[] { destinationCode,
                    checkFormId, checkFormRowversion, vpStartDate, vpEndDate });
            while (cur != null && cur.moveToNext()) {
                MPC_CheckObjectResultBean checkObjectResultbean =
                        new MPC_CheckObjectResultBean();
                parseCheckObjectResultFromCursor(cur, checkObjectResultbean);
                checkObjectResultbeans.add(checkObjectResultbean);
            }
            if (cur != null) {
                cur.close();
            }
            if (db != null) {
                db.close();
            }
        } catch (Exception e) {
            Log.d(TAG, "getCheckObjectResults failed!");
        }
        return checkObjectResultbeans;
    }

    /**
     * Returns one batch bean for each distinct combination of the seven selected columns among
     * rows with the given pos_status. Each batch then gets its own rows from a second query. For
     * example, rows of one form and period under two destination names make two batches.
     */
    public static ArrayList<MPC_CheckObjectBatchResultBean> getCheckObjectBatchResultBeans(String pos_status) {
        Cursor cur = null;
        ArrayList<MPC_CheckObjectBatchResultBean> checkObjectResultbeans =
                new ArrayList<MPC_CheckObjectBatchResultBean>();

        try {
            SQLiteDatabase db = BaseApplication.dbHelper.getReadableDatabase();
            String sql = "select distinct destinationcode,destinationname,checkformid,checkformrowversion,vpstartdate,vpenddate,destinationid" +
                    " from t_mpc_checkobject_result where pos_status=? ";
            cur = db.rawQuery(sql, new String[] { pos_status});
            while (cur != null && cur.moveToNext()) {
                MPC_CheckObjectBatchResultBean checkObjectResultbean =
                        new MPC_CheckObjectBatchResultBean();
                // Positions here follow the select list, not the table, so vpstartdate is read
                // from column 4 and destinationid from column 6.
                int i=0;
                checkObjectResultbean.setDestinationCode(cur.getString(i++));
                checkObjectResultbean.setDestinationName(cur.getString(i++));
                checkObjectResultbean.setCheckFormId(cur.getString(i++));
                checkObjectResultbean.setCheckFormRowversion(cur.getString(i++));
                checkObjectResultbean.setVpStartDate(cur.getString(i++));
                checkObjectResultbean.setVpEndDate(cur.getString(i++));
                checkObjectResultbean.setDestinationId(cur.getString(i++));
                checkObjectResultbeans.add(checkObjectResultbean);
            }
            if (cur != null) {
                cur.close();
            }
            // This database handle is closed before the per-batch queries run, and each of those
            // queries opens and closes its own.
            if (db != null) {
                db.close();
            }
            if(checkObjectResultbeans.size()>0){
                for(int i=0;i<checkObjectResultbeans.size();i++){
                    // The six-argument overload is used with the same pos_status, so a batch
                    // collects only rows of that status for its destination, form, version and
                    // exact period.
                    ArrayList<MPC_CheckObjectResultBean> ojblist = getCheckObjectResults(checkObjectResultbeans.get(i).getDestinationCode(),
                            checkObjectResultbeans.get(i).getCheckFormId(),
                            checkObjectResultbeans.get(i).getCheckFormRowversion(),
                            checkObjectResultbeans.get(i).getVpStartDate(),
                            checkObjectResultbeans.get(i).getVpEndDate(), pos_status);
                  // ojblist is set only when rows were found, so a batch with no rows keeps
                  // whatever list the bean starts with.
                  if(null!=ojblist&&ojblist.size()>0){
                      checkObjectResultbeans.get(i).setOjblist(ojblist);
                  }
                }
            }
        } catch (Exception e) {
            // The per-batch queries catch their own exceptions and return empty lists, so this
            // catch covers the first query and the loop itself.
            Log.d(TAG, "getCheckObjectResults failed!");
        }
        return checkObjectResultbeans;
    }
}
