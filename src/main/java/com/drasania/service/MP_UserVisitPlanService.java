/*
 * Keeps visit plans, check-in/out records and check-in/out image records in the local SQLite
 * database. Visit plans are replaced per visit type and read back filtered to today's active
 * plans. A check-in/out record is saved at most once per destination, check type and date window:
 * saveCheckInOut looks up the existing row through getCheckInOutBean and updates it, or else
 * inserts. Saved rows get pos_status "B", the update methods switch a row to "M", and the lookups
 * by pos_status find rows in a given state. Each method opens and closes its own database handle
 * and logs and swallows exceptions, returning false, null, -1 or an empty or partial list.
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

public class MP_UserVisitPlanService {

	private static final String TAG = "MP_UserVisitPlanService";

	/**
	 * Returns true once all rows are written and false if anything throws.
	 */
	public static boolean saveVisitPlanBeans(
			ArrayList<VP_VisitPlanBean> visitPlanBeans,String visitType) {

		try {
			int count = 0;
			SQLiteDatabase db = BaseApplication.dbHelper.getWritableDatabase();
			
			// count is set to 0 just above, so this delete-and-reinsert branch is the one taken.
			if(count == 0)
			{
				
				// Deleting and reinserting run in one transaction, so either the whole visit type
				// is replaced or nothing changes. With a null list, size() throws after the
				// delete, setTransactionSuccessful is skipped, endTransaction rolls the delete
				// back and the method returns false. An empty list clears the visit type and
				// returns true.
				db.beginTransaction();
				try
				{
				db.delete("t_vp_visitplan_user"," visittype = ?" , new String[]{visitType});
				
				for(int i=0;i<visitPlanBeans.size();i++)
				{
					ContentValues contentValue = new ContentValues();
					contentValue.put("visitPlanName", visitPlanBeans.get(i).getVisitPlanName());
					contentValue.put("destinationId", visitPlanBeans.get(i).getDestinationId());
					contentValue.put("destinationCode", visitPlanBeans.get(i).getDestinationCode());
					contentValue.put("destinationName", visitPlanBeans.get(i).getDestinationName());
					contentValue.put("seq", visitPlanBeans.get(i).getSeq());
					contentValue.put("extra", visitPlanBeans.get(i).getExtra());
					contentValue.put("startdate", visitPlanBeans.get(i).getStartdate());
					contentValue.put("enddate", visitPlanBeans.get(i).getEnddate());
					contentValue.put("status", visitPlanBeans.get(i).getStatus());
					contentValue.put("rowversion", visitPlanBeans.get(i).getRowversion());
					// The stored visittype comes from each bean, not from the visitType argument
					// used for the delete.
					contentValue.put("visittype", visitPlanBeans.get(i).getVisitType());
					
					db.insert("t_vp_visitplan_user", null, contentValue);
				}
				
				db.setTransactionSuccessful();
				}
				finally
				{
				db.endTransaction();
				
				if (db != null)
					db.close();
				}
			}else
			{
				for(int i=0;i<visitPlanBeans.size();i++)
				{
					db = BaseApplication.dbHelper.getReadableDatabase();
					// m ends up as the id of the first row with this visit type and destination
					// code, or 0 when there is none; 0 leads to an insert.
					Cursor cur = db.rawQuery("select id from t_vp_visitplan_user where visittype=? and destinationCode=?", new String[]{visitType,visitPlanBeans.get(i).getDestinationCode()});
					
					int m = 0;
					if(cur!=null && cur.moveToNext())
					{
						m = cur.getInt(0);
					}
					
					if(cur != null)
						cur.close();
					
					db = BaseApplication.dbHelper.getWritableDatabase();
					ContentValues contentValue = new ContentValues();
					contentValue.put("visitPlanName", visitPlanBeans.get(i).getVisitPlanName());
					contentValue.put("destinationId", visitPlanBeans.get(i).getDestinationId());
					contentValue.put("destinationCode", visitPlanBeans.get(i).getDestinationCode());
					contentValue.put("destinationName", visitPlanBeans.get(i).getDestinationName());
					contentValue.put("seq", visitPlanBeans.get(i).getSeq());
					contentValue.put("extra", visitPlanBeans.get(i).getExtra());
					contentValue.put("startdate", visitPlanBeans.get(i).getStartdate());
					contentValue.put("enddate", visitPlanBeans.get(i).getEnddate());
					contentValue.put("status", visitPlanBeans.get(i).getStatus());
					contentValue.put("rowversion", visitPlanBeans.get(i).getRowversion());
					contentValue.put("visittype", visitPlanBeans.get(i).getVisitType());
					
					if(m > 0)
						db.update("t_vp_visitplan_user", contentValue, "id = ?", new String[]{String.valueOf(m)});
					else
						db.insert("t_vp_visitplan_user", null, contentValue);
					
					if (db != null)
						db.close();
				}
			}
			

			return true;
		} catch (Exception e) {
			Log.d(TAG, "saveVisitPlanBean failed!", e);
		}

		return false;
	}

	/**
	 * Returns plans with status '2' whose start and end days enclose today. A null visitType or a
	 * null or empty searchKey drops that filter.
	 */
	public static ArrayList<VP_VisitPlanResultBean> getVisitPlanResultBeans(String visitType,String searchKey) {

		ArrayList<VP_VisitPlanResultBean> results = new ArrayList<VP_VisitPlanResultBean>();
		try {
			SQLiteDatabase db = BaseApplication.dbHelper.getReadableDatabase();

			String currentDate = OFUtils.getCurrentDate();

			// The current date is concatenated into the SQL, and the filters below append
			// placeholders in the same order as args.
			String sql = "select * from t_vp_visitplan_user where status='2' and strftime('%Y-%m-%d',startdate)<='"+currentDate+"' and strftime('%Y-%m-%d',enddate)>='"+currentDate+"'";
			ArrayList<String> args = new ArrayList<String>();

			if(visitType != null)
			{
				sql += " and visittype=?";
				args.add(visitType);
			}
			
			if(searchKey != null && !searchKey.equals(""))
			{
				sql += " and (destinationcode like ? or destinationname like ?)";
				// The key is matched as a substring of code or name: "ab" becomes "%ab%" in both
				// placeholders.
				args.add("%"+searchKey+"%");
				args.add("%"+searchKey+"%");
			}
			
			Cursor cur = db.rawQuery(sql, args.toArray(new String[0]));
			
			while(cur!=null && cur.moveToNext())
			{
				VP_VisitPlanResultBean result = new VP_VisitPlanResultBean();
				
				// Reading starts at column 1, skipping the table's first column. The rest are read
				// in table order, since the query uses select *.
				int i = 1;
				result.setVisitPlanName(cur.getString(i++));
				result.setDestinationId(cur.getString(i++));
				result.setDestinationCode(cur.getString(i++));
				result.setDestinationName(cur.getString(i++));
				result.setSeq(cur.getString(i++));
				// The extra column is not stored as text; it is turned into prop beans by
				// VisitPlanHelper.
				result.setProps(VisitPlanHelper.getDestinationPropBeans(cur.getString(i++)));
				result.setVpStartDate(cur.getString(i++));
				result.setVpEndDate(cur.getString(i++));
				result.setStatus(cur.getString(i++));
				result.setRowversion(cur.getString(i++));//rowversion
				result.setVisitType(cur.getString(i++));
				results.add(result);
			}
			
			if(cur!=null)
				cur.close();
			
			if(db!=null)
				db.close();
			
			return results;
		} catch (Exception e) {
			Log.d(TAG, "getVisitPlanResultBean failed!",e);
		}

		return results;
	}
	
	/**
	 * Returns the first matching check-in/out row, or null when none matches or the query fails.
	 * The query has no order, so when several rows match, which one comes back is not fixed by the
	 * SQL.
	 */
	public static MPC_CheckInOutBean getCheckInOutBean(String vpStartDate,String vpEndDate,String destinationCode,int checkType)
	{
		MPC_CheckInOutBean bean = null;
		
		try
		{
			SQLiteDatabase db = BaseApplication.dbHelper.getReadableDatabase();
			
			String sql = "select * from t_mpc_checkinout where " +
						 "strftime('%Y-%m-%d',rowversion)>=? and " +
						 "strftime('%Y-%m-%d',rowversion)<=? and destinationCode=? and checktype='"+checkType+"'";
			
			Cursor cur = db.rawQuery(sql,new String[]{vpStartDate,vpEndDate,String.valueOf(destinationCode)});
			if(cur!=null && cur.moveToNext())
			{
				bean = new MPC_CheckInOutBean();
				
				// Column positions follow the t_mpc_checkinout table order, which the other
				// check-in/out readers also assume.
				int i = 0;
				bean.setId(cur.getInt(i++));
				bean.setDestinationId(cur.getString(i++));
				bean.setDestinationCode(cur.getString(i++));
				bean.setDestinationName(cur.getString(i++));
				bean.setCheckType(cur.getInt(i++));
				bean.setLon(cur.getString(i++));
				bean.setLat(cur.getString(i++));
				bean.setGpsType(cur.getString(i++));
				bean.setRowversion(cur.getString(i++));
				bean.setPos_status(cur.getString(i++));
			}
			
			if(cur != null)
				cur.close();
			
			if(db!=null)
				db.close();
			
		}catch(Exception ex)
		{
			Log.d(TAG,"getCheckInOutBean failed!",ex);
		}
		
		return bean;
	}

	/**
	 * Returns every check-in/out row for the destination within the day range, of any check type.
	 */
	public static ArrayList<MPC_CheckInOutBean> getCheckInOutBeans(String vpStartDate,String vpEndDate,String destinationCode)
	{
		ArrayList<MPC_CheckInOutBean> list = new ArrayList<MPC_CheckInOutBean>();
		
		try
		{
			SQLiteDatabase db = BaseApplication.dbHelper.getReadableDatabase();
			
			String sql = "select * from t_mpc_checkinout where " +
						 "strftime('%Y-%m-%d',rowversion)>=? and " +
						 "strftime('%Y-%m-%d',rowversion)<=? and destinationCode=?";
			
			Cursor cur = db.rawQuery(sql,new String[]{vpStartDate,vpEndDate,String.valueOf(destinationCode)});
			while(cur!=null && cur.moveToNext())
			{
				MPC_CheckInOutBean bean = new MPC_CheckInOutBean();
				
				int i = 0;
				bean.setId(cur.getInt(i++));
				bean.setDestinationId(cur.getString(i++));
				bean.setDestinationCode(cur.getString(i++));
				bean.setDestinationName(cur.getString(i++));
				bean.setCheckType(cur.getInt(i++));
				bean.setLon(cur.getString(i++));
				bean.setLat(cur.getString(i++));
				bean.setGpsType(cur.getString(i++));
				bean.setRowversion(cur.getString(i++));
				bean.setPos_status(cur.getString(i++));
				
				list.add(bean);
			}
			
			if(cur != null)
				cur.close();
			
			if(db!=null)
				db.close();
			
		}catch(Exception ex)
		{
			Log.d(TAG,"getCheckInOutBean failed!",ex);
		}
		
		return list;
	}

	/**
	 * Returns every check-in/out row of one check type within the day range, across all
	 * destinations; checktype is concatenated unquoted.
	 */
	public static ArrayList<MPC_CheckInOutBean> getCheckInOutBeans(String vpStartDate,String vpEndDate,int checktype)
	{
		ArrayList<MPC_CheckInOutBean> list = new ArrayList<MPC_CheckInOutBean>();
		
		try
		{
			SQLiteDatabase db = BaseApplication.dbHelper.getReadableDatabase();
			
			String sql = "select * from t_mpc_checkinout where " +
						 "strftime('%Y-%m-%d',rowversion)>=? and " +
						 "strftime('%Y-%m-%d',rowversion)<=? and checkType="+checktype;
			
			Cursor cur = db.rawQuery(sql,new String[]{vpStartDate,vpEndDate});
			while(cur!=null && cur.moveToNext())
			{
				MPC_CheckInOutBean bean = new MPC_CheckInOutBean();
				
				int i = 0;
				bean.setId(cur.getInt(i++));
				bean.setDestinationId(cur.getString(i++));
				bean.setDestinationCode(cur.getString(i++));
				bean.setDestinationName(cur.getString(i++));
				bean.setCheckType(cur.getInt(i++));
				bean.setLon(cur.getString(i++));
				bean.setLat(cur.getString(i++));
				bean.setGpsType(cur.getString(i++));
				bean.setRowversion(cur.getString(i++));
				bean.setPos_status(cur.getString(i++));
				
				list.add(bean);
			}
			
			if(cur != null)
				cur.close();
			
			if(db!=null)
				db.close();
			
		}catch(Exception ex)
		{
			Log.d(TAG,"getCheckInOutBean failed!",ex);
		}
		
		return list;
	}

	/**
	 * Returns the id of the updated row, or the new row id from insert, which is -1 when the
	 * insert fails; -1 is also returned on an exception. The lookup runs before the writable
	 * handle is opened, since getCheckInOutBean closes its own handle.
	 */
	public static int saveCheckInOut(String vpStartDate,String vpEndDate,MPC_CheckInOutBean checkInOutBean)
	{
		try
		{
			int m = 0;
			
			MPC_CheckInOutBean hisbean = getCheckInOutBean(vpStartDate, vpEndDate, checkInOutBean.getDestinationCode(),checkInOutBean.getCheckType());
			
			SQLiteDatabase db = BaseApplication.dbHelper.getWritableDatabase();
			
			ContentValues contentValue = new ContentValues();
			contentValue.put("destinationId", checkInOutBean.getDestinationId());
			contentValue.put("destinationCode", checkInOutBean.getDestinationCode());
			contentValue.put("destinationName", checkInOutBean.getDestinationName());
			contentValue.put("checkType", checkInOutBean.getCheckType());
			contentValue.put("lon",checkInOutBean.getLon());
			contentValue.put("lat", checkInOutBean.getLat());
			contentValue.put("gpsType", checkInOutBean.getGpsType());
			contentValue.put("rowversion", checkInOutBean.getRowversion());
			// Each save, whether update or insert, resets pos_status to "B";
			// updateCheckInOutStatus later moves the row to "M".
			contentValue.put("pos_status", "B");
			
			if(hisbean != null)
			{
				m = hisbean.getId();
				// Updating the found row keeps one record per destination, check type and window,
				// so a second save overwrites lon, lat and rowversion instead of adding a row.
				db.update("t_mpc_checkinout", contentValue, "id=?",new String[]{String.valueOf(hisbean.getId())});
			}
			else
				m = (int)db.insert("t_mpc_checkinout", null, contentValue);
				
			if(db!=null)
				db.close();
			
			return m;
		}catch(Exception ex)
		{
			Log.d(TAG,"saveCheckInOut failed!",ex);
		}
		
		return -1;
	}
	
	/**
	 * Only the row id of the bean is used; the row's pos_status becomes "M". A missing id updates
	 * no rows without an error.
	 */
	public static void updateCheckInOutStatus(MPC_CheckInOutBean checkInOutBean)
	{
		try
		{
			SQLiteDatabase db = BaseApplication.dbHelper.getWritableDatabase();
			
			ContentValues contentValue = new ContentValues();
			contentValue.put("pos_status", "M");
			
			db.update("t_mpc_checkinout", contentValue, "id=?",new String[]{String.valueOf(checkInOutBean.getId())});
			
			if(db!=null)
				db.close();
			
		}catch(Exception ex)
		{
			Log.d(TAG,"updateCheckInOutStatus failed!",ex);
		}
	}
	
	public static void updateCheckInOutImageStatus(MPC_CheckInOutImageBean checkInOutImageBean)
	{
		try
		{
			SQLiteDatabase db = BaseApplication.dbHelper.getWritableDatabase();
			
			ContentValues contentValue = new ContentValues();
			contentValue.put("pos_status", "M");
			
			db.update("t_mpc_checkinout_image", contentValue, "id=?",new String[]{String.valueOf(checkInOutImageBean.getId())});
			
			if(db!=null)
				db.close();
			
		}catch(Exception ex)
		{
			Log.d(TAG,"updateCheckInOutImageStatus failed!",ex);
		}
	}
	
	/**
	 * Returns the image row with the highest id among matches, or null; "order by id desc" puts
	 * the newest insert first.
	 */
	public static MPC_CheckInOutImageBean getCheckInOutImageBean(String vpStartDate,String vpEndDate,String destinationCode,int checkType)
	{
		MPC_CheckInOutImageBean bean = null;
		
		try
		{
			SQLiteDatabase db = BaseApplication.dbHelper.getReadableDatabase();
			
			String sql = "select * from t_mpc_checkinout_image where " +
						 "strftime('%Y-%m-%d',rowversion)>=? and " +
						 "strftime('%Y-%m-%d',rowversion)<=? and destinationCode=? and checktype='"+checkType+"' order by id desc";
			
			Cursor cur = db.rawQuery(sql,new String[]{vpStartDate,vpEndDate,String.valueOf(destinationCode)});
			if(cur!=null && cur.moveToNext())
			{
				bean = new MPC_CheckInOutImageBean();
				
				int i = 0;
				// The image column sits between gpsType and rowversion, so these positions differ
				// from the plain check-in/out readers.
				bean.setId(cur.getInt(i++));
				bean.setDestinationId(cur.getString(i++));
				bean.setDestinationCode(cur.getString(i++));
				bean.setDestinationName(cur.getString(i++));
				bean.setCheckType(cur.getInt(i++));
				bean.setLon(cur.getString(i++));
				bean.setLat(cur.getString(i++));
				bean.setGpsType(cur.getString(i++));
				bean.setImage(cur.getString(i++));
				bean.setRowversion(cur.getString(i++));
				bean.setPos_status(cur.getString(i++));
			}
			
			if(cur != null)
				cur.close();
			
			if(db!=null)
				db.close();
			
		}catch(Exception ex)
		{
			Log.d(TAG,"getCheckInOutImageBean failed!",ex);
		}
		
		return bean;
	}
	/**
	 * Always inserts a new image row with pos_status "B", with no lookup of an existing one. It
	 * returns the new row id, or -1 on an insert failure or exception.
	 */
	public static int saveCheckInOutImage(String vpStartDate,String vpEndDate,MPC_CheckInOutImageBean checkInOutBean)
	{
		try
		{
			SQLiteDatabase db = BaseApplication.dbHelper.getWritableDatabase();
			
			ContentValues contentValue = new ContentValues();
			contentValue.put("destinationId", checkInOutBean.getDestinationId());
			contentValue.put("destinationCode", checkInOutBean.getDestinationCode());
			contentValue.put("destinationName", checkInOutBean.getDestinationName());
			contentValue.put("checkType", checkInOutBean.getCheckType());
			contentValue.put("lon",checkInOutBean.getLon());
			contentValue.put("lat", checkInOutBean.getLat());
			contentValue.put("gpsType", checkInOutBean.getGpsType());
			contentValue.put("image", checkInOutBean.getImage());
			contentValue.put("rowversion", checkInOutBean.getRowversion());
			contentValue.put("pos_status", "B");
			
			int m = (int)db.insert("t_mpc_checkinout_image", null, contentValue);
			
			
			if(db!=null)
				db.close();
			
			return m;
		}catch(Exception ex)
		{
			Log.d(TAG,"saveCheckInOutImage failed!",ex);
		}
		
		return -1;
	}
	
	/**
	 * A null destinationCode selects rows of the given pos_status for all destinations; otherwise
	 * both must match.
	 */
	public static ArrayList<MPC_CheckInOutBean> getCheckInOutBeans(String destinationCode,String pos_status)
	{
		ArrayList<MPC_CheckInOutBean> list = new ArrayList<MPC_CheckInOutBean>();
		
		try
		{
			SQLiteDatabase db = BaseApplication.dbHelper.getReadableDatabase();
			
			Cursor cur;
			
			if(destinationCode != null)
				cur = db.rawQuery("select * from t_mpc_checkinout where  destinationCode=? and pos_status=?",new String[]{destinationCode,pos_status});
			else
				cur = db.rawQuery("select * from t_mpc_checkinout where pos_status=?",new String[]{pos_status});
			
			while(cur!=null && cur.moveToNext())
			{
				MPC_CheckInOutBean bean = new MPC_CheckInOutBean();
				
				int i = 0;
				bean.setId(cur.getInt(i++));
				bean.setDestinationId(cur.getString(i++));
				bean.setDestinationCode(cur.getString(i++));
				bean.setDestinationName(cur.getString(i++));
				bean.setCheckType(cur.getInt(i++));
				bean.setLon(cur.getString(i++));
				bean.setLat(cur.getString(i++));
				bean.setGpsType(cur.getString(i++));
				bean.setRowversion(cur.getString(i++));
				bean.setPos_status(cur.getString(i++));
				
				list.add(bean);
			}
			
			if(cur != null)
				cur.close();
			
			if(db!=null)
				db.close();
			
		}catch(Exception ex)
		{
			Log.d(TAG,"getCheckInOutBean failed!",ex);
		}
		
		return list;
	}
	
	/**
	 * Same filtering as the check-in/out lookup by pos_status, applied to the image table; a null
	 * destinationCode means all destinations.
	 */
	public static ArrayList<MPC_CheckInOutImageBean> getCheckInOutImageBeans(String destinationCode,String pos_status)
	{
		ArrayList<MPC_CheckInOutImageBean> list = new ArrayList<MPC_CheckInOutImageBean>();
		
		try
		{
			SQLiteDatabase db = BaseApplication.dbHelper.getReadableDatabase();
			
			Cursor cur;
			
			if(destinationCode != null)
				cur = db.rawQuery("select * from t_mpc_checkinout_image where destinationCode=? and pos_status=? ",new String[]{destinationCode,pos_status});
			else
				cur = db.rawQuery("select * from t_mpc_checkinout_image where pos_status=? ",new String[]{pos_status});
			
			while(cur!=null && cur.moveToNext())
			{
				MPC_CheckInOutImageBean bean = new MPC_CheckInOutImageBean();
				
				int i = 0;
				bean.setId(cur.getInt(i++));
				bean.setDestinationId(cur.getString(i++));
				bean.setDestinationCode(cur.getString(i++));
				bean.setDestinationName(cur.getString(i++));
				bean.setCheckType(cur.getInt(i++));
				bean.setLon(cur.getString(i++));
				bean.setLat(cur.getString(i++));
				bean.setGpsType(cur.getString(i++));
				bean.setImage(cur.getString(i++));
				bean.setRowversion(cur.getString(i++));
				bean.setPos_status(cur.getString(i++));
				
				list.add(bean);
			}
			
			if(cur != null)
				cur.close();
			
			if(db!=null)
				db.close();
			
		}catch(Exception ex)
		{
			Log.d(TAG,"getCheckInOutImageBeans failed!",ex);
		}
		
		return list;
	}
}
