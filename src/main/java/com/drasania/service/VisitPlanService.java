/*
 * Stores visit plans and check-in/check-out records, with or without images, in the local SQLite
 * database reached through BaseApplication.dbHelper, and reads them back. Visit plans for one
 * visit type are replaced as a batch and later read back filtered to those whose date range covers
 * today. Check-in/out rows are written with pos_status "B" and switched to "M" by the update
 * methods, and the pos_status queries let callers pick rows by that flag. Each method opens its
 * own database handle and closes it on the normal path. Exceptions are logged and turned into a
 * default result (false, null, -1 or the list built so far). Rows are read by column position, so
 * table column order must match the setter order used here.
 */
package com.drasania.service;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.drasania.common.BaseApplication;
import com.drasania.model.MPC_CheckInOutBean;
import com.drasania.model.MPC_CheckInOutImageBean;
import com.drasania.model.VP_VisitPlanBean;
import com.drasania.model.VP_VisitPlanResultBean;
import com.drasania.utils.OFUtils;
import com.drasania.utils.VisitPlanHelper;

import java.util.ArrayList;

public class VisitPlanService {
	private static final String TAG = "VisitPlanService";
	/**
	 * Replaces every stored plan of the given visit type with the supplied list and returns true
	 * unless an exception escapes. For example, visitType "1" with three beans deletes all
	 * visittype='1' rows, then inserts three. The delete uses the visitType argument, but each
	 * inserted row takes its type from its own bean, so a bean carrying another type is stored
	 * under that type.
	 */
	public static boolean saveVisitPlanBeans(ArrayList<VP_VisitPlanBean> vp_VisitPlanBeans,String visitType){
		boolean isOK = true;
		try{
			SQLiteDatabase db = BaseApplication.dbHelper.getWritableDatabase();
			int k = 0;
			if(k == 0){
				db = BaseApplication.dbHelper.getWritableDatabase();
				// The delete and the inserts share one transaction, so an exception part-way rolls
				// back to the previous plans. db.insert reports a failed row by returning -1
				// rather than throwing, so such a row does not undo the batch.
				db.beginTransaction();
				try{
				db.delete("t_vp_visitplan", "visittype=?", new String[]{visitType});
				for(int i=0;i<vp_VisitPlanBeans.size();i++){
					ContentValues contentValue = new ContentValues();
					contentValue.put("visitPlanName",vp_VisitPlanBeans.get(i).getVisitPlanName());
					contentValue.put("destinationId",vp_VisitPlanBeans.get(i).getDestinationId());
					contentValue.put("destinationCode",vp_VisitPlanBeans.get(i).getDestinationCode());
					contentValue.put("destinationName",vp_VisitPlanBeans.get(i).getDestinationName());
					contentValue.put("seq",vp_VisitPlanBeans.get(i).getSeq());
					contentValue.put("extra",vp_VisitPlanBeans.get(i).getExtra());
					contentValue.put("startdate",vp_VisitPlanBeans.get(i).getStartdate());
					contentValue.put("enddate",vp_VisitPlanBeans.get(i).getEnddate());
					contentValue.put("status",vp_VisitPlanBeans.get(i).getStatus());
					contentValue.put("rowversion",vp_VisitPlanBeans.get(i).getRowversion());
					contentValue.put("visittype",vp_VisitPlanBeans.get(i).getVisitType());
					db.insert("t_vp_visitplan", null, contentValue);
				}
				// Must stay the last statement in the try: endTransaction in the finally block
				// commits only if this ran, and rolls back otherwise.
				db.setTransactionSuccessful();
				}finally{
				db.endTransaction();
				if (db != null) {
					db.close();
				}
				}
			}else{
				// Upsert path keyed on visittype plus destinationCode: look up an existing id,
				// then update that row or insert a new one. Each bean opens and closes its own
				// handles, with no shared transaction.
				for(int i=0;i<vp_VisitPlanBeans.size();i++){
					db = BaseApplication.dbHelper.getReadableDatabase();
					Cursor cur = db.rawQuery("select id from t_vp_visitplan where visittype=? and destinationCode=?", new String[]{visitType,vp_VisitPlanBeans.get(i).getDestinationCode()});
					int rowid = 0;
					// Only the first matching id is used. rowid stays 0 when nothing matches, and
					// the rowid>0 test below turns that into an insert.
					if(cur !=null && cur.moveToNext()){
						rowid=cur.getInt(0);
					}
					if(cur!=null){
						cur.close();
					}
					db = BaseApplication.dbHelper.getWritableDatabase();
					ContentValues contentValue = new ContentValues();
					contentValue.put("visitPlanName",vp_VisitPlanBeans.get(i).getVisitPlanName());
					contentValue.put("destinationId",vp_VisitPlanBeans.get(i).getDestinationId());
					contentValue.put("destinationCode",vp_VisitPlanBeans.get(i).getDestinationCode());
					contentValue.put("destinationName",vp_VisitPlanBeans.get(i).getDestinationName());
					contentValue.put("seq",vp_VisitPlanBeans.get(i).getSeq());
					contentValue.put("extra",vp_VisitPlanBeans.get(i).getExtra());
					contentValue.put("startdate",vp_VisitPlanBeans.get(i).getStartdate());
					contentValue.put("enddate",vp_VisitPlanBeans.get(i).getEnddate());
					contentValue.put("status",vp_VisitPlanBeans.get(i).getStatus());
					contentValue.put("rowversion",vp_VisitPlanBeans.get(i).getRowversion());
					contentValue.put("visittype",vp_VisitPlanBeans.get(i).getVisitType());
					if(rowid>0){
						db.update("t_vp_visitplan", contentValue, "id=?", new String[]{String.valueOf(rowid)});
					}else{
						db.insert("t_vp_visitplan", null, contentValue);
					}
					if (db != null) {
						db.close();
					}
				}
			}
		}catch(Exception e){
			// By this point the finally block has already ended the transaction, so a failure here
			// means the old rows were kept.
			Log.d(TAG, "saveVisitPlanBean failed!");
			isOK = false;
		}
		return isOK;
	}
	
	/**
	 * Returns plans with status '2' whose startdate..enddate range includes today, optionally
	 * narrowed by visit type and by a substring of destination code or name. The date test
	 * compares text, so it follows calendar order only if getCurrentDate yields the same
	 * yyyy-mm-dd form that strftime produces. A start or end value SQLite cannot parse makes
	 * strftime return NULL, which excludes that row.
	 */
	public static ArrayList<VP_VisitPlanResultBean> getVisitPlanResultBeans(String visittype,String key){
		ArrayList<VP_VisitPlanResultBean> vpbeans = new ArrayList<VP_VisitPlanResultBean>();
		try{
			SQLiteDatabase db = BaseApplication.dbHelper.getReadableDatabase();
			String date = OFUtils.getCurrentDate();
			String sql="select * from t_vp_visitplan where status='2' and strftime('%Y-%m-%d',startdate)<='"+date+"' and strftime('%Y-%m-%d',enddate)>='"+date+"'";
			ArrayList<String> args = new ArrayList<String>();
			// A null visittype means all types, and a null or empty key means no text filter.
			// Arguments are added in the same order as their placeholders.
			if(visittype!=null){
				sql+=" and visittype=?";
				args.add(visittype);
			}
			if(key!=null && !key.equals("")){
				sql+=" and (destinationcode like ? or destinationname like ?)";
				// The same pattern is bound twice, once for each LIKE. For example, key "AB"
				// becomes "%AB%", matching any code or name containing AB.
				args.add("%"+key+"%");
				args.add("%"+key+"%");
			}
			Cursor cur = db.rawQuery(sql, args.toArray(new String[args.size()]));
			while(cur !=null && cur.moveToNext()){
				VP_VisitPlanResultBean bean = new VP_VisitPlanResultBean();
				// Starts at 1 to skip column 0, the id. The next eleven columns are read in the
				// order saveVisitPlanBeans writes them.
				int index = 1;
				bean.setVisitPlanName(cur.getString(index++));
				bean.setDestinationId(cur.getString(index++));
				bean.setDestinationCode(cur.getString(index++));
				bean.setDestinationName(cur.getString(index++));
				bean.setSeq(cur.getString(index++));
				// The extra column holds the destination properties, which VisitPlanHelper turns
				// into prop beans.
				bean.setProps(VisitPlanHelper.getDestinationPropBeans(cur.getString(index++)));
				bean.setVpStartDate(cur.getString(index++));
				bean.setVpEndDate(cur.getString(index++));
				bean.setStatus(cur.getString(index++));
				bean.setRowversion(cur.getString(index++));
				bean.setVisitType(cur.getString(index++));
				vpbeans.add(bean);
			}
			if(cur !=null){
				cur.close();
			}
			if(db!=null){
				db.close();
			}
		}catch(Exception e){
			Log.d(TAG, "getVisitPlanResultBean failed!");
		}
		return vpbeans;
	}
	
	/**
	 * Finds one t_mpc_checkinout row for the destination and check type whose rowversion date lies
	 * within vpStartDate..vpEndDate inclusive, or returns null. The bounds are compared as text
	 * against the yyyy-mm-dd form, so a bound with a time part, such as "YYYY-MM-DD hh:mm",
	 * compares higher than the bare date of the same day. There is no ORDER BY, so with several
	 * matches the row returned is whichever SQLite yields first.
	 */
	public static MPC_CheckInOutBean getCheckInOutBean(String vpStartDate,String vpEndDate,String destinationCode,int checkType){
		MPC_CheckInOutBean result = null;
		try{
			SQLiteDatabase db = BaseApplication.dbHelper.getReadableDatabase();
			String sql = "select * from t_mpc_checkinout where strftime('%Y-%m-%d',rowversion)>=? and strftime('%Y-%m-%d',rowversion)<=? and destinationCode=? and checktype='"+checkType+"'";
			Cursor cur = db.rawQuery(sql, new String[]{vpStartDate,vpEndDate,String.valueOf(destinationCode)});
			if(cur !=null && cur.moveToNext()){
				result = new MPC_CheckInOutBean();
				// Column 0 is the id, followed by nine columns in a fixed order that must match
				// the table layout.
				int index = 0;
				result.setId(cur.getInt(index++));
				result.setDestinationId(cur.getString(index++));
				result.setDestinationCode(cur.getString(index++));
				result.setDestinationName(cur.getString(index++));
				result.setCheckType(cur.getInt(index++));
				result.setLon(cur.getString(index++));
				result.setLat(cur.getString(index++));
				result.setGpsType(cur.getString(index++));
				result.setRowversion(cur.getString(index++));
				result.setPos_status(cur.getString(index++));
			}
			if(cur !=null){
				cur.close();
			}
			if(db!=null){
				db.close();
			}
		}catch(Exception e){
			Log.d(TAG, "getCheckInOutBean failed!");
		}
		return result;
	}
	
	/**
	 * Same date-window test as getCheckInOutBean, but returns every check type for the
	 * destination, in no guaranteed order.
	 */
	public static  ArrayList<MPC_CheckInOutBean> getCheckInOutBeans(String vpStartDate,String vpEndDate,String destinationCode){
		ArrayList<MPC_CheckInOutBean> result = new  ArrayList<MPC_CheckInOutBean>();
		try{
			SQLiteDatabase db = BaseApplication.dbHelper.getReadableDatabase();
			String sql = "select * from t_mpc_checkinout where strftime('%Y-%m-%d',rowversion)>=? and strftime('%Y-%m-%d',rowversion)<=? and destinationCode=?";
			Cursor cur = db.rawQuery(sql, new String[]{vpStartDate,vpEndDate,String.valueOf(destinationCode)});
			while(cur !=null && cur.moveToNext()){
				MPC_CheckInOutBean bean = new MPC_CheckInOutBean();
				int index = 0;
				bean.setId(cur.getInt(index++));
				bean.setDestinationId(cur.getString(index++));
				bean.setDestinationCode(cur.getString(index++));
				bean.setDestinationName(cur.getString(index++));
				bean.setCheckType(cur.getInt(index++));
				bean.setLon(cur.getString(index++));
				bean.setLat(cur.getString(index++));
				bean.setGpsType(cur.getString(index++));
				bean.setRowversion(cur.getString(index++));
				bean.setPos_status(cur.getString(index++));
				result.add(bean);
			}
			if(cur !=null){
				cur.close();
			}
			if(db!=null){
				db.close();
			}
		}catch(Exception e){
			Log.d(TAG, "getCheckInOutBean failed!");
		}
		return result;
	}
	/**
	 * Overload that filters by check type across all destinations instead of by destination.
	 */
	public static  ArrayList<MPC_CheckInOutBean> getCheckInOutBeans(String vpStartDate,String vpEndDate,int checkType){
		ArrayList<MPC_CheckInOutBean> result = new  ArrayList<MPC_CheckInOutBean>();
		try{
			SQLiteDatabase db = BaseApplication.dbHelper.getReadableDatabase();
			String sql = "select * from t_mpc_checkinout where strftime('%Y-%m-%d',rowversion)>=? and strftime('%Y-%m-%d',rowversion)<=? and checkType="+checkType;
			Cursor cur = db.rawQuery(sql, new String[]{vpStartDate,vpEndDate});
			while(cur !=null && cur.moveToNext()){
				MPC_CheckInOutBean bean = new MPC_CheckInOutBean();
				int index = 0;
				bean.setId(cur.getInt(index++));
				bean.setDestinationId(cur.getString(index++));
				bean.setDestinationCode(cur.getString(index++));
				bean.setDestinationName(cur.getString(index++));
				bean.setCheckType(cur.getInt(index++));
				bean.setLon(cur.getString(index++));
				bean.setLat(cur.getString(index++));
				bean.setGpsType(cur.getString(index++));
				bean.setRowversion(cur.getString(index++));
				bean.setPos_status(cur.getString(index++));
				result.add(bean);
			}
			if(cur !=null){
				cur.close();
			}
			if(db!=null){
				db.close();
			}
		}catch(Exception e){
			Log.d(TAG, "getCheckInOutBean failed!");
		}
		return result;
	}
	
	/**
	 * Upserts one check-in/out per destination and check type within the plan window. The lookup
	 * opens and closes its own handle before this method opens a writable one. A found row is
	 * overwritten in place and keeps its id; otherwise a new row is inserted. Either way
	 * pos_status is set back to "B". Returns the row id, or -1 on failure.
	 */
	public static int saveCheckInOut(String vpStartDate,String vpEndDate,MPC_CheckInOutBean checkInOutBean){
		int id=-1;
		try{
			MPC_CheckInOutBean hisbean = getCheckInOutBean(vpStartDate, vpEndDate, checkInOutBean.getDestinationCode(), checkInOutBean.getCheckType());
			SQLiteDatabase db = BaseApplication.dbHelper.getWritableDatabase();
			ContentValues contentValue = new ContentValues();
			contentValue.put("destinationId",checkInOutBean.getDestinationId());
			contentValue.put("destinationCode",checkInOutBean.getDestinationCode());
			contentValue.put("destinationName",checkInOutBean.getDestinationName());
			contentValue.put("checkType",checkInOutBean.getCheckType());
			contentValue.put("lon",checkInOutBean.getLon());
			contentValue.put("lat",checkInOutBean.getLat());
			contentValue.put("gpsType",checkInOutBean.getGpsType());
			contentValue.put("rowversion",checkInOutBean.getRowversion());
			contentValue.put("pos_status","B");
			if(hisbean!=null){
				id = hisbean.getId();
				db.update("t_mpc_checkinout", contentValue, "id=?", new String[]{String.valueOf(hisbean.getId())});
			}else{
				// insert returns the new row id as a long, or -1 when SQLite rejects the row, and
				// that value is passed straight back to the caller.
				id = (int)db.insert("t_mpc_checkinout", null, contentValue);
			}
			if (db != null) {
				db.close();
			}
		}catch(Exception e){
			Log.d(TAG, "saveCheckInOut failed!");
			id = -1;
		}
		return id;
	}
	
	/**
	 * Sets pos_status to "M" on the row whose id the bean carries, for example an id returned by
	 * saveCheckInOut. An id that matches no row updates nothing, and nothing is reported back.
	 */
	public static void updateCheckInOutStatus(MPC_CheckInOutBean checkInOutBean){
		try{
			SQLiteDatabase db = BaseApplication.dbHelper.getWritableDatabase();
			ContentValues contentValue = new ContentValues();
			contentValue.put("pos_status","M");
			db.update("t_mpc_checkinout", contentValue, "id=?", new String[]{String.valueOf(checkInOutBean.getId())});
			if (db != null) {
				db.close();
			}
		}catch(Exception e){
			Log.d(TAG, "updateCheckInOutStatus failed!");
		}
	}
	
	/**
	 * Image-table counterpart of updateCheckInOutStatus, keyed by the image bean's id.
	 */
	public static void updateCheckInOutImageStatus(MPC_CheckInOutImageBean checkInOutImageBean){
		try{
			SQLiteDatabase db = BaseApplication.dbHelper.getWritableDatabase();
			ContentValues contentValue = new ContentValues();
			contentValue.put("pos_status","M");
			db.update("t_mpc_checkinout_image", contentValue, "id=?", new String[]{String.valueOf(checkInOutImageBean.getId())});
			if (db != null) {
				db.close();
			}
		}catch(Exception e){
			Log.d(TAG, "updateCheckInOutImageStatus failed!");
		}
	}
	
	/**
	 * Like getCheckInOutBean but on the image table, ordered by id descending, so with several
	 * matches the highest-id row is returned.
	 */
	public static MPC_CheckInOutImageBean getCheckInOutImageBean(String vpStartDate,String vpEndDate,String destinationCode,int checkType){
		MPC_CheckInOutImageBean result = null;
		try{
			SQLiteDatabase db = BaseApplication.dbHelper.getReadableDatabase();
			String sql = "select * from t_mpc_checkinout_image where strftime('%Y-%m-%d',rowversion)>=? and strftime('%Y-%m-%d',rowversion)<=? and destinationCode=? and checktype='"+checkType+"' order by id desc";
			Cursor cur = db.rawQuery(sql, new String[]{vpStartDate,vpEndDate,String.valueOf(destinationCode)});
			if(cur !=null && cur.moveToNext()){
				result = new MPC_CheckInOutImageBean();
				int index = 0;
				result.setId(cur.getInt(index++));
				result.setDestinationId(cur.getString(index++));
				result.setDestinationCode(cur.getString(index++));
				result.setDestinationName(cur.getString(index++));
				result.setCheckType(cur.getInt(index++));
				result.setLon(cur.getString(index++));
				result.setLat(cur.getString(index++));
				result.setGpsType(cur.getString(index++));
				// The image table has an image column between gpsType and rowversion, giving
				// eleven columns in all.
				result.setImage(cur.getString(index++));
				result.setRowversion(cur.getString(index++));
				result.setPos_status(cur.getString(index++));
			}
			if(cur !=null){
				cur.close();
			}
			if(db!=null){
				db.close();
			}
		}catch(Exception e){
			Log.d(TAG, "getCheckInOutImageBean failed!");
		}
		return result;
	}
	
	/**
	 * Always inserts and never updates, so repeated calls for the same destination and check type
	 * add rows, and getCheckInOutImageBean then returns the newest one. Returns the new row id, or
	 * -1 on failure.
	 */
	public static int saveCheckInOutImage(String vpStartDate,String vpEndDate,MPC_CheckInOutImageBean checkInOutImageBean){
		int id=-1;
		try{
			SQLiteDatabase db = BaseApplication.dbHelper.getWritableDatabase();
			ContentValues contentValue = new ContentValues();
			contentValue.put("destinationId",checkInOutImageBean.getDestinationId());
			contentValue.put("destinationCode",checkInOutImageBean.getDestinationCode());
			contentValue.put("destinationName",checkInOutImageBean.getDestinationName());
			contentValue.put("checkType",checkInOutImageBean.getCheckType());
			contentValue.put("lon",checkInOutImageBean.getLon());
			contentValue.put("lat",checkInOutImageBean.getLat());
			contentValue.put("gpsType",checkInOutImageBean.getGpsType());
			contentValue.put("image",checkInOutImageBean.getImage());
			contentValue.put("rowversion",checkInOutImageBean.getRowversion());
			contentValue.put("pos_status","B");
			id = (int)db.insert("t_mpc_checkinout_image", null, contentValue);
			if (db != null) {
				db.close();
			}
		}catch(Exception e){
			Log.d(TAG, "saveCheckInOutImage failed!");
			id = -1;
		}
		return id;
	}
	
	/**
	 * Selects check-in/out rows by pos_status, for example "B" for rows saved but not yet set to
	 * "M". A null destinationCode drops the destination filter and searches all destinations.
	 */
	public static ArrayList<MPC_CheckInOutBean> getCheckInOutBeans(String destinationCode,String pos_status){
		ArrayList<MPC_CheckInOutBean> result = new ArrayList<MPC_CheckInOutBean>();
		try{
			SQLiteDatabase db = BaseApplication.dbHelper.getReadableDatabase();
			Cursor cur = null;
			if(destinationCode!=null){
				cur = db.rawQuery("select * from t_mpc_checkinout where  destinationCode=? and pos_status=?", new String[]{destinationCode,pos_status});
			}else{
				cur = db.rawQuery("select * from t_mpc_checkinout where pos_status=?", new String[]{pos_status});
			}
			while(cur !=null && cur.moveToNext()){
				MPC_CheckInOutBean bean = new MPC_CheckInOutBean();
				int index = 0;
				bean.setId(cur.getInt(index++));
				bean.setDestinationId(cur.getString(index++));
				bean.setDestinationCode(cur.getString(index++));
				bean.setDestinationName(cur.getString(index++));
				bean.setCheckType(cur.getInt(index++));
				bean.setLon(cur.getString(index++));
				bean.setLat(cur.getString(index++));
				bean.setGpsType(cur.getString(index++));
				bean.setRowversion(cur.getString(index++));
				bean.setPos_status(cur.getString(index++));
				result.add(bean);
			}
			if(cur !=null){
				cur.close();
			}
			if(db!=null){
				db.close();
			}
		}catch(Exception e){
			Log.d(TAG, "getCheckInOutBean failed!");
		}
		return result;
	}
	
	/**
	 * Image-table counterpart of the pos_status query. A null destinationCode searches all
	 * destinations, and rows are read with the image column in the same position as in
	 * getCheckInOutImageBean.
	 */
	public static ArrayList<MPC_CheckInOutImageBean> getCheckInOutImageBeans(String destinationCode,String pos_status){
		ArrayList<MPC_CheckInOutImageBean> result = new ArrayList<MPC_CheckInOutImageBean>();
		try{
			SQLiteDatabase db = BaseApplication.dbHelper.getReadableDatabase();
			Cursor cur = null;
			if(destinationCode!=null){
				cur = db.rawQuery("select * from t_mpc_checkinout_image where destinationCode=? and pos_status=? ", new String[]{destinationCode,pos_status});
			}else{
				cur = db.rawQuery("select * from t_mpc_checkinout_image where pos_status=? ", new String[]{pos_status});
			}
			while(cur !=null && cur.moveToNext()){
				MPC_CheckInOutImageBean bean = new MPC_CheckInOutImageBean();
				int index = 0;
				bean.setId(cur.getInt(index++));
				bean.setDestinationId(cur.getString(index++));
				bean.setDestinationCode(cur.getString(index++));
				bean.setDestinationName(cur.getString(index++));
				bean.setCheckType(cur.getInt(index++));
				bean.setLon(cur.getString(index++));
				bean.setLat(cur.getString(index++));
				bean.setGpsType(cur.getString(index++));
				bean.setImage(cur.getString(index++));
				bean.setRowversion(cur.getString(index++));
				bean.setPos_status(cur.getString(index++));
				result.add(bean);
			}
			if(cur !=null){
				cur.close();
			}
			if(db!=null){
				db.close();
			}
		}catch(Exception e){
			Log.d(TAG, "getCheckInOutImageBeans failed!");
		}
		return result;
	}
}
