/*
 * Reads and writes the PSI tables of the app's local SQLite database through the shared
 * BaseApplication.dbHelper, using static methods that hold no state between calls. Each method
 * gets a database from that helper, runs one query, one statement or one transaction, and on the
 * normal path closes its cursor and the database before returning. Any exception is logged, and
 * the caller gets a default result: an empty or partial list, null, false, 0 or -1. Visit-time,
 * product volume, inventory and IMEI rows are matched to a day by comparing strftime('%Y-%m-%d',
 * ...) of a stored timestamp with the date argument as text, so callers must pass date in that
 * zero-padded year-month-day form. Upload-history rows move from pos_status 'B' to 'M' through
 * updateFileUploadHistory, after which getFileUploadHistory no longer returns them.
 */
package com.drasania.service;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.drasania.common.BaseApplication;
import com.drasania.model.PSI_FileUploadHistoryBean;
import com.drasania.model.PSI_IMEIBean;
import com.drasania.model.PSI_IMEISearchResultItemBean;
import com.drasania.model.PSI_OutletBean;
import com.drasania.model.PSI_OutletCommentBean;
import com.drasania.model.PSI_ProductBean;
import com.drasania.model.PSI_ProductPSIBean;
import com.drasania.model.PSI_VisittimeRecordBean;

import java.util.ArrayList;

/**
 * PSI 模块的本地数据库辅助方法，操作 t_psi_* 等表。
 */
public class PSIService {
	/**
	 * Loads every row of t_psi_outlet with no filter or ordering and maps the eight selected
	 * columns by position into PSI_OutletBean. category is read as a long, while visited and
	 * channel are read as strings. If an exception is thrown partway through the loop, the rows
	 * already read stay in the returned list, which is empty if the query itself failed.
	 */
	public static ArrayList<PSI_OutletBean> getPSIOutletList()
	{
		ArrayList<PSI_OutletBean> outletlist=new ArrayList<PSI_OutletBean>();
		try
		{
			String sql="select ID,outletid,name,category,categoryname,visited,channel,channelname from t_psi_outlet";
			SQLiteDatabase db = BaseApplication.dbHelper.getReadableDatabase();
			Cursor cur1 = db.rawQuery(sql, null);			
			while(cur1.moveToNext())
			{
				PSI_OutletBean outletBean=new PSI_OutletBean();
				outletBean.setId(cur1.getInt(0));
				outletBean.setOutletid(cur1.getInt(1));
				outletBean.setName(cur1.getString(2));
				outletBean.setCategory(cur1.getLong(3));
				outletBean.setCategoryname(cur1.getString(4));
				outletBean.setVisited(cur1.getString(5));
				outletBean.setChannel(cur1.getString(6));
				outletBean.setChannelname(cur1.getString(7));
				outletlist.add(outletBean);
			}
			if(cur1!=null)
			{
				cur1.close();
			}
			if(db!=null)
			{
				db.close();
			}
		}
		catch(Exception e)
		{
			Log.e("error","DB getPSIOutletList exception",e);			
		}	
		return outletlist;
	}	
	
	/**
	 * Returns each distinct action recorded for one outlet on one day, in no defined order. The
	 * id>0 term skips rows whose ID is zero or negative. getPSIVisittimeRecordByOutletid builds an
	 * equivalent query.
	 */
	public static ArrayList<String> getPSIVisitedOutletActionList(String date,int outletid)
	{
		ArrayList<String> outletlist=new ArrayList<String>();
		// outletid is an int, so appending it to the SQL text yields a plain number such as
		// outletid=17; only date is bound as a parameter.
		String sql="select distinct action from t_psi_visit_time where strftime('%Y-%m-%d',rowversion)=? and id>0 and outletid="+outletid;
		try
		{
			SQLiteDatabase db = BaseApplication.dbHelper.getReadableDatabase();
			Cursor cur1 = db.rawQuery(sql, new String[]{String.valueOf(date)});			
			while(cur1!=null&&cur1.moveToNext())
			{
				outletlist.add(cur1.getString(0));
			}
			if(cur1!=null)
			{
				cur1.close();
			}
			if(db!=null)
			{
				db.close();
			}
		}
		catch(Exception e)
		{
			Log.e("error","DB getPSIVisitedOutletActionList exception",e);			
		}	
		return outletlist;
	}	
	/**
	 * Finds the rowversion timestamp of one action at one outlet on one day. Ordering by id
	 * descending puts the most recently inserted match first; for example, if rows 3 and 8 both
	 * match, the rowversion of row 8 is returned. Returns null when nothing matches or the query
	 * throws.
	 */
	public static String getPSIVisitedOutletAction(String date,int outletid,String action)
	{
		String datetime=null;
		String sql="select rowversion from t_psi_visit_time where strftime('%Y-%m-%d',rowversion)=? and id>0 and outletid="+outletid+" and action=? order by id desc";
		try
		{
			SQLiteDatabase db = BaseApplication.dbHelper.getReadableDatabase();
			Cursor cur1 = db.rawQuery(sql, new String[]{String.valueOf(date),String.valueOf(action)});			
			// Only the first cursor row is read; on a fresh cursor moveToNext lands on row one, or
			// returns false when the result is empty.
			if(cur1!=null&&cur1.moveToNext())
			{
				datetime=cur1.getString(0);
			}
			if(cur1!=null)
			{
				cur1.close();
			}
			if(db!=null)
			{
				db.close();
			}
		}
		catch(Exception e)
		{
			Log.e("error","DB getPSIVisitedOutletAction exception",e);			
		}	
		return datetime;
	}
	
	/**
	 * Collects the distinct outlet IDs that have at least one visit-time row whose rowversion
	 * falls on date, in no defined order. The result is empty both when no outlet was visited and
	 * when the query fails.
	 */
	public static ArrayList<Integer> getPSIVisitedOutletList(String date)
	{
		ArrayList<Integer> outletlist=new ArrayList<Integer>();
		String sql="select distinct outletid from t_psi_visit_time where strftime('%Y-%m-%d',rowversion)=? and id>0 ";
		try
		{
			SQLiteDatabase db = BaseApplication.dbHelper.getReadableDatabase();
			Cursor cur1 = db.rawQuery(sql, new String[]{String.valueOf(date)});			
			while(cur1.moveToNext())
			{
				outletlist.add(cur1.getInt(0));
			}
			if(cur1!=null)
			{
				cur1.close();
			}
			if(db!=null)
			{
				db.close();
			}
		}
		catch(Exception e)
		{
			Log.e("error","DB getPSIVisitedOutletList exception",e);			
		}	
		return outletlist;
	}
	
	/**
	 * Reads products from t_psi_key_product when isKey is true, otherwise from t_psi_product,
	 * optionally filtered by isown. The query is select *, so columns are mapped by position. Both
	 * tables must therefore keep ID, product ID, name and isown as their first four columns, in
	 * that order.
	 */
	public static ArrayList<PSI_ProductBean> getPSIProductList(String isown,boolean isKey)
	{
		ArrayList<PSI_ProductBean> outletlist=new ArrayList<PSI_ProductBean>();
		String tablename="t_psi_product";
		if(isKey)
		{
			tablename="t_psi_key_product";
		}
		String sql="select * from "+tablename+" where  id>0";
		String[] args=null;
		
		// A null or empty isown adds no filter and leaves args null, which rawQuery accepts
		// because the SQL then has no placeholder. Any other value, such as "1", appends isown=?
		// bound to that value.
		if(isown!=null&&!isown.equals(""))
		{
			sql=sql+" and isown=?"; 
			args=new String[]{isown};
		}
		try
		{
			SQLiteDatabase db = BaseApplication.dbHelper.getReadableDatabase();
			Cursor cur1 = db.rawQuery(sql, args);
		
			while(cur1.moveToNext())
			{
				PSI_ProductBean productBean=new PSI_ProductBean();
				productBean.setId(cur1.getInt(0));
				productBean.setProductid(cur1.getInt(1));
				productBean.setName(cur1.getString(2));
				productBean.setIsown(cur1.getString(3));
				outletlist.add(productBean);
			}
			if(cur1!=null)
			{
				cur1.close();
			}
			if(db!=null)
			{
				db.close();
			}
		}
		catch(Exception e)
		{
			Log.e("error","PepsiDB getPSIProductList exception",e);			
		}	
		return outletlist;
	}
	
	
	/**
	 * Replaces one outlet's product volume rows for one day. It deletes every t_psi_productvolume
	 * row of that outlet whose workdate falls on date, then inserts one row per bean, all inside
	 * one transaction. The delete is keyed on the date and outletid arguments, but each inserted
	 * row takes outletid and workdate from its bean. A later call therefore replaces these rows
	 * only if the beans agree with the arguments. Returns false only when an exception escapes.
	 */
	public static boolean savePSIProductVolumeList(String date, int outletid, String totalvolume_in, String totalvolume_out, ArrayList<PSI_ProductPSIBean> beans)
	{
		boolean isOk=true;
		try
		{
			SQLiteDatabase db = BaseApplication.dbHelper.getWritableDatabase();
			db.beginTransaction();
			try
			{
			// The delete runs first so that saving the same day twice leaves one set of rows
			// rather than two. Because of the transaction, the delete and the inserts commit
			// together or not at all.
			String sql="delete from t_psi_productvolume where strftime('%Y-%m-%d',workdate)=? and outletid="+outletid;
			db.execSQL(sql, new Object[]{String.valueOf(date)});
			// An empty beans list still runs the delete, so saving an empty list clears that
			// outlet's rows for the day. A null list throws inside the transaction, which is then
			// rolled back, and the method returns false.
			for(int i=0;i<beans.size();i++){
	            ContentValues values = new ContentValues();  
	            values.put("outletid",beans.get(i).getOutletid());
	            values.put("outletname",beans.get(i).getOutletname());
	            values.put("outletcategory",beans.get(i).getOutletcategory());
	            values.put("outletcategoryname", beans.get(i).getOutletcategoryname());
	            values.put("outletchannel", beans.get(i).getOutletchannel());
	            values.put("outletchannelname", beans.get(i).getOutletchannelname());
	            values.put("productid", beans.get(i).getProductid());
	            values.put("productname", beans.get(i).getProductname());
	            values.put("isown", beans.get(i).getIsown());
	            values.put("volumein", beans.get(i).getVolumein());
	            values.put("volumeout", beans.get(i).getVolumeout());
	            values.put("workdate", beans.get(i).getWorkdate());
	            // The two totals are the same for every row written by one call, so each inserted
	            // row repeats them. getPSIProductVolumeList reads them back from each row.
	            values.put("totalvolumein", totalvolume_in);
	            values.put("totalvolumeout", totalvolume_out);
	            values.put("rowversion", beans.get(i).getRowversion());
	            values.put("pos_status", beans.get(i).getPos_status());
	            // SQLiteDatabase.insert reports a rejected row by returning -1 rather than
	            // throwing. Such a row neither rolls back the transaction nor makes this method
	            // return false.
	            db.insert("t_psi_productvolume", null, values);
	        }        
	        // This is reached only if the loop finishes without an exception. Without it,
	        // endTransaction in the finally block rolls back both the delete and every insert.
	        db.setTransactionSuccessful();
			}
			finally
			{
	        db.endTransaction(); 
	        if(db!=null)
			{
				db.close();
			}
			}
		}
		catch(Exception e)
		{
			isOk=false;
			Log.e("error","PepsiDB savePSIProductVolumeList exception",e);			
		}	
		return isOk;
	}
	
	/**
	 * Follows the same replace-per-day flow as the five-argument overload, but the delete also
	 * matches isown. Rows of the same outlet and day with a different isown survive. For example,
	 * saving with isown "1" removes only that day's isown="1" rows and leaves any other isown
	 * group in place.
	 */
	public static boolean savePSIProductVolumeList(String date, int outletid, String totalvolume_in, String totalvolume_out, ArrayList<PSI_ProductPSIBean> beans,String isown)
	{
		boolean isOk=true;
		try
		{
			SQLiteDatabase db = BaseApplication.dbHelper.getWritableDatabase();
			db.beginTransaction();
			try
			{
			String sql="delete from t_psi_productvolume where strftime('%Y-%m-%d',workdate)=? and outletid="+outletid+" and isown=?";
			// String.valueOf turns a null isown into the text "null". A null argument therefore
			// deletes only rows whose isown is literally that string.
			db.execSQL(sql, new Object[]{String.valueOf(date),String.valueOf(isown)});
			for(int i=0;i<beans.size();i++){
	            ContentValues values = new ContentValues();  
	            values.put("outletid",beans.get(i).getOutletid());
	            values.put("outletname",beans.get(i).getOutletname());
	            values.put("outletcategory",beans.get(i).getOutletcategory());
	            values.put("outletcategoryname", beans.get(i).getOutletcategoryname());
	            values.put("outletchannel", beans.get(i).getOutletchannel());
	            values.put("outletchannelname", beans.get(i).getOutletchannelname());
	            values.put("productid", beans.get(i).getProductid());
	            values.put("productname", beans.get(i).getProductname());
	            values.put("isown", beans.get(i).getIsown());
	            values.put("volumein", beans.get(i).getVolumein());
	            values.put("volumeout", beans.get(i).getVolumeout());
	            values.put("workdate", beans.get(i).getWorkdate());
	            values.put("totalvolumein", totalvolume_in);
	            values.put("totalvolumeout", totalvolume_out);
	            values.put("rowversion", beans.get(i).getRowversion());
	            values.put("pos_status", beans.get(i).getPos_status());
	            db.insert("t_psi_productvolume", null, values);
	        }        
	        db.setTransactionSuccessful();
			}
			finally
			{
	        db.endTransaction(); 
	        if(db!=null)
			{
				db.close();
			}
			}
		}
		catch(Exception e)
		{
			isOk=false;
			Log.e("error","PepsiDB savePSIProductVolumeList exception",e);			
		}	
		return isOk;
	}
	
	/**
	 * Mirrors the six-argument volume saver step for step but writes t_psi_productinventory.
	 * Volume and inventory figures for the same outlet, day and isown are kept in separate tables
	 * and replaced independently.
	 */
	public static boolean savePSIProductInventoryList(String date, int outletid, String totalvolume_in, String totalvolume_out, ArrayList<PSI_ProductPSIBean> beans,String isown)
	{
		boolean isOk=true;
		try
		{
			SQLiteDatabase db = BaseApplication.dbHelper.getWritableDatabase();
			db.beginTransaction();
			try
			{
			String sql="delete from t_psi_productinventory where strftime('%Y-%m-%d',workdate)=? and outletid="+outletid+" and isown=?";
			db.execSQL(sql, new Object[]{String.valueOf(date),String.valueOf(isown)});
			for(int i=0;i<beans.size();i++){
	            ContentValues values = new ContentValues();  
	            values.put("outletid",beans.get(i).getOutletid());
	            values.put("outletname",beans.get(i).getOutletname());
	            values.put("outletcategory",beans.get(i).getOutletcategory());
	            values.put("outletcategoryname", beans.get(i).getOutletcategoryname());
	            values.put("outletchannel", beans.get(i).getOutletchannel());
	            values.put("outletchannelname", beans.get(i).getOutletchannelname());
	            values.put("productid", beans.get(i).getProductid());
	            values.put("productname", beans.get(i).getProductname());
	            values.put("isown", beans.get(i).getIsown());
	            values.put("volumein", beans.get(i).getVolumein());
	            values.put("volumeout", beans.get(i).getVolumeout());
	            values.put("workdate", beans.get(i).getWorkdate());
	            values.put("totalvolumein", totalvolume_in);
	            values.put("totalvolumeout", totalvolume_out);
	            values.put("rowversion", beans.get(i).getRowversion());
	            values.put("pos_status", beans.get(i).getPos_status());
	            db.insert("t_psi_productinventory", null, values);
	        }        
	        db.setTransactionSuccessful();
			}
			finally
			{
	        db.endTransaction(); 
	        if(db!=null)
			{
				db.close();
			}
			}
		}
		catch(Exception e)
		{
			isOk=false;
			Log.e("error","PepsiDB savePSIProductInventoryList exception",e);			
		}	
		return isOk;
	}
	
	/**
	 * Reads back rows written by savePSIProductVolumeList for one outlet and day, whatever their
	 * isown. DISTINCT applies to all six selected columns together, so two rows collapse only when
	 * product, both volumes, both totals and pos_status all match. The beans carry only these six
	 * fields; outlet and name fields stay unset.
	 */
	public static ArrayList<PSI_ProductPSIBean> getPSIProductVolumeList(String date,int outletid)
	{
		ArrayList<PSI_ProductPSIBean> outletlist=new ArrayList<PSI_ProductPSIBean>();
		// There is no ORDER BY, so the list order is whatever SQLite returns, not necessarily
		// insertion order.
		String sql="select  distinct productid,volumein,volumeout,totalvolumein,totalvolumeout,pos_status from t_psi_productvolume where  id>0 and strftime('%Y-%m-%d',workdate)=? and outletid="+outletid;
		
		try
		{
			SQLiteDatabase db = BaseApplication.dbHelper.getReadableDatabase();
			Cursor cur1 = db.rawQuery(sql, new String[]{String.valueOf(date)});
		
			while(cur1!=null&&cur1.moveToNext())
			{
				PSI_ProductPSIBean productPSIBean=new PSI_ProductPSIBean();
				productPSIBean.setProductid(cur1.getInt(0));
				productPSIBean.setVolumein(cur1.getString(1));
				productPSIBean.setVolumeout(cur1.getString(2));
				productPSIBean.setTotalvolumein(cur1.getString(3));
				productPSIBean.setTotalvolumeout(cur1.getString(4));
				productPSIBean.setPos_status(cur1.getString(5));
				outletlist.add(productPSIBean);
			}
			if(cur1!=null)
			{
				cur1.close();
			}
			if(db!=null)
			{
				db.close();
			}
		}
		catch(Exception e)
		{
			Log.e("error","PepsiDB getPSIProductVolumeList exception",e);			
		}	
		return outletlist;
	}
	
	/**
	 * Performs the same read narrowed to one isown value, which matches the scope that the
	 * six-argument saver deletes and rewrites.
	 */
	public static ArrayList<PSI_ProductPSIBean> getPSIProductVolumeList(String date,int outletid,String isown)
	{
		ArrayList<PSI_ProductPSIBean> outletlist=new ArrayList<PSI_ProductPSIBean>();
		String sql="select  distinct productid,volumein,volumeout,totalvolumein,totalvolumeout,pos_status from t_psi_productvolume where  id>0 and strftime('%Y-%m-%d',workdate)=? and outletid="+outletid+" and isown=?";
		
		try
		{
			SQLiteDatabase db = BaseApplication.dbHelper.getReadableDatabase();
			Cursor cur1 = db.rawQuery(sql, new String[]{String.valueOf(date),String.valueOf(isown)});
		
			while(cur1.moveToNext())
			{
				PSI_ProductPSIBean productPSIBean=new PSI_ProductPSIBean();
				productPSIBean.setProductid(cur1.getInt(0));
				productPSIBean.setVolumein(cur1.getString(1));
				productPSIBean.setVolumeout(cur1.getString(2));
				productPSIBean.setTotalvolumein(cur1.getString(3));
				productPSIBean.setTotalvolumeout(cur1.getString(4));
				productPSIBean.setPos_status(cur1.getString(5));
				outletlist.add(productPSIBean);
			}
			if(cur1!=null)
			{
				cur1.close();
			}
			if(db!=null)
			{
				db.close();
			}
		}
		catch(Exception e)
		{
			Log.e("error","PepsiDB getPSIProductVolumeList exception",e);			
		}	
		return outletlist;
	}
	
	/**
	 * Counterpart of savePSIProductInventoryList: it reads t_psi_productinventory with the same
	 * day, outlet and isown scope and the same six-column DISTINCT mapping into
	 * PSI_ProductPSIBean.
	 */
	public static ArrayList<PSI_ProductPSIBean> getPSIProductInventoryList(String date,int outletid,String isown)
	{
		ArrayList<PSI_ProductPSIBean> outletlist=new ArrayList<PSI_ProductPSIBean>();
		String sql="select  distinct productid,volumein,volumeout,totalvolumein,totalvolumeout,pos_status from t_psi_productinventory where  id>0 and strftime('%Y-%m-%d',workdate)=? and outletid="+outletid+" and isown=?";
		
		try
		{
			SQLiteDatabase db = BaseApplication.dbHelper.getReadableDatabase();
			Cursor cur1 = db.rawQuery(sql, new String[]{String.valueOf(date),String.valueOf(isown)});
		
			while(cur1.moveToNext())
			{
				PSI_ProductPSIBean productPSIBean=new PSI_ProductPSIBean();
				productPSIBean.setProductid(cur1.getInt(0));
				productPSIBean.setVolumein(cur1.getString(1));
				productPSIBean.setVolumeout(cur1.getString(2));
				productPSIBean.setTotalvolumein(cur1.getString(3));
				productPSIBean.setTotalvolumeout(cur1.getString(4));
				productPSIBean.setPos_status(cur1.getString(5));
				outletlist.add(productPSIBean);
			}
			if(cur1!=null)
			{
				cur1.close();
			}
			if(db!=null)
			{
				db.close();
			}
		}
		catch(Exception e)
		{
			Log.e("error","PepsiDB getPSIProductInventoryList exception",e);			
		}	
		return outletlist;
	}
	
	/**
	 * Lists IMEI rows of one type whose rowversion falls on date, limited to pos_status 'B'.
	 * savePSIIMEIList stores whatever pos_status each bean carries, so a saved row appears here
	 * only if that value is 'B'.
	 */
	public static ArrayList<PSI_IMEIBean> getPSIIMEIList(String date,String type)
	{
		ArrayList<PSI_IMEIBean> outletlist=new ArrayList<PSI_IMEIBean>();
		String sql="select distinct ID,outletid,outletname,outletcategory,outletcategoryname,rowversion,imei,type,pos_status,status_desc,outletchannel,outletchannelname from t_psi_imei " +
				"where type=? and id>0 and strftime('%Y-%m-%d',rowversion)=? and pos_status='B'";
		try
		{
			SQLiteDatabase db = BaseApplication.dbHelper.getReadableDatabase();
			Cursor cur1 = db.rawQuery(sql, new String[]{String.valueOf(type),String.valueOf(date)});
		
			while(cur1.moveToNext())
			{
				PSI_IMEIBean imeiBean=new PSI_IMEIBean();
				imeiBean.setId(cur1.getInt(0));
				imeiBean.setOutletid(cur1.getInt(1));
				imeiBean.setOutletname(cur1.getString(2));
				imeiBean.setOutletcategory(cur1.getLong(3));
				imeiBean.setOutletcategoryname(cur1.getString(4));
				imeiBean.setRowversion(cur1.getString(5));
				imeiBean.setIMEI(cur1.getString(6));
				imeiBean.setType(cur1.getString(7));
				imeiBean.setPos_status(cur1.getString(8));
				imeiBean.setStatus_desc(cur1.getString(9));
				imeiBean.setOutletchannel(cur1.getString(10));
				imeiBean.setOutletchannelname(cur1.getString(11));
				outletlist.add(imeiBean);
			}
			if(cur1!=null)
			{
				cur1.close();
			}
			if(db!=null)
			{
				db.close();
			}
		}
		catch(Exception e)
		{
			Log.e("error","PepsiDB getPSIIMEIList exception",e);			
		}	
		return outletlist;
	}
	
	/**
	 * Reports whether any row with this IMEI and type has pos_status 'M', on any date. Rows in
	 * status 'B' are ignored, so an IMEI stored only with 'B' is reported as absent. A failed
	 * query also yields false, the same as absence.
	 */
	public static boolean checkPSIIMEIExist(String imei,String type)
	{
		boolean exist=false;
		String sql="select ID from t_psi_imei where imei=? and type=? and id>0  and pos_status='M'";
		try
		{
			SQLiteDatabase db = BaseApplication.dbHelper.getReadableDatabase();
			Cursor cur1 = db.rawQuery(sql, new String[]{String.valueOf(imei),String.valueOf(type)});			
			if(cur1!=null&&cur1.moveToNext())
			{
				exist=true;
			}
			if(cur1!=null)
			{
				cur1.close();
			}
			if(db!=null)
			{
				db.close();
			}
		}
		catch(Exception e)
		{
			Log.e("error","PepsiDB checkPSIIMEIExist exception",e);
			exist=false;
		}	
		return exist;
	}
	
	/**
	 * Appends every bean as a new t_psi_imei row inside one transaction without deleting earlier
	 * rows. The method itself does no duplicate check, so saving the same list twice writes its
	 * IMEIs twice unless the table schema rejects them.
	 */
	public static boolean savePSIIMEIList(ArrayList<PSI_IMEIBean> imeilist)
	{
		Boolean isok=true;
		try
		{
			SQLiteDatabase db = BaseApplication.dbHelper.getWritableDatabase();
			db.beginTransaction();
			for(int i=0;i<imeilist.size();i++){
	            ContentValues values = new ContentValues();  
	            values.put("outletid",imeilist.get(i).getOutletid());
	            values.put("outletname",imeilist.get(i).getOutletname());
	            values.put("outletcategory",imeilist.get(i).getOutletcategory());
	            values.put("outletcategoryname", imeilist.get(i).getOutletcategoryname());
	            // SQLite matches column names without regard to case, so the keys Rowversion and
	            // IMEI fill the rowversion and imei columns that getPSIIMEIList and
	            // checkPSIIMEIExist query.
	            values.put("Rowversion", imeilist.get(i).getRowversion());
	            values.put("IMEI", imeilist.get(i).getIMEI());
	            values.put("type", imeilist.get(i).getType());
	            values.put("pos_status", imeilist.get(i).getPos_status());
	            values.put("status_desc", imeilist.get(i).getStatus_desc());
	            values.put("outletchannel", imeilist.get(i).getOutletchannel());
	            values.put("outletchannelname", imeilist.get(i).getOutletchannelname());
	            db.insert("t_psi_imei", null, values);
	        }        
	        // The inserts are committed only because setTransactionSuccessful comes before
	        // endTransaction. endTransaction alone would roll them back.
	        db.setTransactionSuccessful();
	        db.endTransaction();             
	        if(db!=null)
	        {
	        	db.close();
	        }
		}
		catch(Exception e)
		{
			isok=false;
			Log.e("error","PepsiDB savePSIIMEIList exception",e);
		}
		return isok;
	}
	/**
	 * Inserts one visit-time row with POS_STATUS set to 'B' regardless of the bean, and returns
	 * the new row ID narrowed to int. The result is -1 when insert rejects the row and 0 when an
	 * exception is thrown; both mean no row was saved.
	 */
	public static int savePSIVisittime(PSI_VisittimeRecordBean bean)
	{
		int id=0;
		try
		{
			SQLiteDatabase db = BaseApplication.dbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();  
			values.put("outletid",bean.getOutletid());
			values.put("outletname",bean.getOutletname());
			values.put("outletcategory",bean.getOutletcategory());
			values.put("outletcategoryname", bean.getOutletcategoryname());
	        values.put("starttime", bean.getStarttime());
			values.put("endtime", bean.getEndtime());
			values.put("action", bean.getAction());
			values.put("rowversion", bean.getRowversion());
			values.put("POS_STATUS", "B");
			// insert returns a long row ID, and the cast keeps only its low 32 bits, which is
			// exact for IDs up to Integer.MAX_VALUE.
			id=(int) db.insert("t_psi_visit_time", null, values);
			if(db!=null)
	        {
	        	db.close();
	        }
		}
		catch(Exception e)
		{
			Log.e("error","PepsiDB savePSIVisittime exception",e);
		}		
		return id;
	}
	
	
	/**
	 * Returns the ID of one visit-time row for the outlet on date, or -1 when none exists or the
	 * query fails. When several rows match, the query has no ORDER BY, so which ID comes back is
	 * not fixed.
	 */
	public static int getPSIVisittimeRecord(String date,int outletid)
	{
		int id=-1;
		String sql="select ID from t_psi_visit_time where  id>0 and outletid="+outletid+" and strftime('%Y-%m-%d',rowversion)=?";
		try
		{
			SQLiteDatabase db = BaseApplication.dbHelper.getReadableDatabase();
			Cursor cur1 = db.rawQuery(sql, new String[]{String.valueOf(date)});			
			if(cur1.moveToNext())
			{
				id=cur1.getInt(0);
			}
			if(cur1!=null)
			{
				cur1.close();
			}
			if(db!=null)
			{
				db.close();
			}
		}
		catch(Exception e)
		{
			Log.e("error","PepsiDB getPSIVisittimeRecord exception",e);
		}	
		return id;
	}
	
	/**
	 * For the same arguments, returns the same distinct action list as
	 * getPSIVisitedOutletActionList; the two queries differ only in the order of their WHERE
	 * terms.
	 */
	public static ArrayList<String> getPSIVisittimeRecordByOutletid(String date,int outletid)
	{
		ArrayList<String> actions=new ArrayList<String>();
		String sql="select distinct action from t_psi_visit_time where  id>0 and outletid="+outletid+" and strftime('%Y-%m-%d',rowversion)=?";
		try
		{
			SQLiteDatabase db = BaseApplication.dbHelper.getReadableDatabase();
			Cursor cur1 = db.rawQuery(sql, new String[]{String.valueOf(date)});			
			while(cur1.moveToNext())
			{
				actions.add(cur1.getString(0));
			}
			if(cur1!=null)
			{
				cur1.close();
			}
			if(db!=null)
			{
				db.close();
			}
		}
		catch(Exception e)
		{
			Log.e("error","PepsiDB getPSIVisittimeRecordByOutletid exception",e);
		}	
		return actions;
	}
	
	/**
	 * Narrows the lookup to one action. -1 still means no match, and among several matching rows
	 * the returned ID is unspecified because there is no ORDER BY.
	 */
	public static int getPSIVisittimeRecord(String date,int outletid,String action)
	{
		int id=-1;
		String sql="select ID from t_psi_visit_time where  id>0 and outletid="+outletid+" and strftime('%Y-%m-%d',rowversion)=? and action=?";
		try
		{
			SQLiteDatabase db = BaseApplication.dbHelper.getReadableDatabase();
			Cursor cur1 = db.rawQuery(sql, new String[]{String.valueOf(date),String.valueOf(action)});			
			if(cur1.moveToNext())
			{
				id=cur1.getInt(0);
			}
			if(cur1!=null)
			{
				cur1.close();
			}
			if(db!=null)
			{
				db.close();
			}
		}
		catch(Exception e)
		{
			Log.e("error","PepsiDB getPSIVisittimeRecord exception",e);
		}	
		return id;
	}
	
	
	/**
	 * 根据上传信息获取一条上传记录
	 */
	public static PSI_FileUploadHistoryBean getFileUploadHistory(int outletid,String imagekey,int imageindex)
	{
		PSI_FileUploadHistoryBean bean=null;
		// destinationid is compared as quoted text, so outletid 42 matches destinationid '42',
		// while imageindex is compared as a number. Only rows still in pos_status 'B' qualify, so
		// once updateFileUploadHistory sets a row to 'M', this lookup returns null for it.
		String sql="select * from t_file_upload_history where  pos_status='B' and destinationid='"+String.valueOf(outletid)+"'" +
				" and imagekey=? and imageindex="+imageindex;
		try
		{
			SQLiteDatabase db = BaseApplication.dbHelper.getReadableDatabase();
			Cursor cur1 = db.rawQuery(sql, new String[]{String.valueOf(imagekey)});
		
			if(cur1!=null&&cur1.moveToNext())
			{
				bean=new PSI_FileUploadHistoryBean();
				// parseFromCursor receives the cursor positioned on the first match of a select *,
				// so it depends on the table's full column set. Only that first matching row is
				// returned, even if more rows match.
				bean.parseFromCursor(cur1);
			}
			if(cur1!=null)
			{
				cur1.close();
			}
			if(db!=null)
			{
				db.close();
			}
		}
		catch(Exception e)
		{
			Log.e("DBHelper","getFileUploadHistory exception",e);
		}
		return bean;
	}
	
	/**
	 * 根据上传信息更新ok的上传记录的状态
	 */
	public static void updateFileUploadHistory(int outletid,String imagekey,int imageindex,String filename)
	{
		// Sets pos_status to 'M' on every row matching outlet, image key, index and filename,
		// whatever its current status. With no match, nothing changes and no error is raised. Both
		// bound values pass through String.valueOf, so a null filename is bound as the text
		// "null".
		String sql="update t_file_upload_history set pos_status='M' where destinationid='"+String.valueOf(outletid)+"'" +
				" and imagekey=? and imageindex="+imageindex+" and filename=?";
		try
		{
			SQLiteDatabase db = BaseApplication.dbHelper.getWritableDatabase();
			db.execSQL(sql, new Object[]{String.valueOf(imagekey),String.valueOf(filename)});
			if(db!=null)
			{
				db.close();
			}
		}
		catch(Exception e)
		{
			Log.e("DBHelper","updateFileUploadHistory exception",e);
		}
	}
	
	/**
	 * Upserts one upload record keyed on destinationid plus filename. A lookup first finds any
	 * existing ID, then the code either updates that row's eleven columns or inserts a new row.
	 * Errors are only logged, and the void return gives callers no signal of success.
	 */
	public static void insertFileUploadHistory(PSI_FileUploadHistoryBean bean)
	{
		int ID=-1;
		String sql="";
		sql="select ID from t_file_upload_history where destinationid=? and filename=?";
		try
		{
			SQLiteDatabase db = BaseApplication.dbHelper.getWritableDatabase();
			Cursor cur1 = db.rawQuery(sql, new String[]{String.valueOf(bean.getDestinationid()),String.valueOf(bean.getFilename())});			
			if(cur1!=null&&cur1.moveToNext())
			{
				ID=cur1.getInt(0);
			}
			if(cur1!=null)
			{
				cur1.close();
			}
			// ID keeps its starting -1 when no row matched. An ID of 0 or less is also treated as
			// absent, so in those cases a fresh row is inserted.
			if(ID>0)
			{
				sql="update t_file_upload_history set destinationid=?,destinationname=?,imagekey=?,imageindex=?,fileshareid=?,filename=?,filetype=?,filesize=?,startpos=?,rowversion=?,pos_status=? where ID="+ID;
			}
			else
			{
				sql="insert into t_file_upload_history(destinationid,destinationname,imagekey,imageindex,fileshareid,filename,filetype,filesize,startpos,rowversion,pos_status) values(?,?,?,?,?,?,?,?,?,?,?)";
			}
			
			// Both statements list the same eleven columns in the same order, so one positional
			// argument array serves either. A column added to one statement must be added to the
			// other and to this array at the same position.
			db.execSQL(sql,new Object[]{bean.getDestinationid(),bean.getDestinationname(),bean.getImagekey(),bean.getImageindex(),
					bean.getFileshareid(),bean.getFilename(),bean.getFiletype(),bean.getFilesize(),bean.getStartpos(),
					bean.getRowversion(),bean.getPos_status()});
			if(db!=null)
			{
				db.close();
			}
		}
		catch(Exception e)
		{
			Log.e("DBHelper","getFileUploadHistory exception",e);
		}
	}
	
	/**
	 * Appends comments for one outlet inside a single transaction, copying the four outlet
	 * arguments onto every row and taking the remaining fields from each bean. Unlike the volume
	 * savers, it deletes nothing first, and it does no duplicate check of its own.
	 */
	public static boolean savePSIOutletCommentList(int outletid, String outletname,long outletcategory,String outletcategoryname,PSI_OutletCommentBean[] beans)
	{
		boolean isOk=true;
		try
		{
			SQLiteDatabase db = BaseApplication.dbHelper.getWritableDatabase();
			db.beginTransaction();
			// A null beans array throws before any insert, and the method returns false. An empty
			// array commits an empty transaction and returns true.
			for(int i=0;i<beans.length;i++){
	            ContentValues values = new ContentValues();  
	            values.put("outletid",outletid);
	            values.put("outletname",outletname);
	            values.put("outletcategory",outletcategory);
	            values.put("outletcategoryname", outletcategoryname);
	            values.put("commentid",beans[i].getCommentId());
	            values.put("username",beans[i].getUserName());
	            values.put("userloginid",beans[i].getUserloginid());
	            values.put("usericon",beans[i].getUserIcon());
	            values.put("content",beans[i].getContent());
	            values.put("submitclient",beans[i].getSubmitClient());
	            values.put("rowversion",beans[i].getRowversion());	            
	            db.insert("t_outlet_comment", null, values);
	        }    
	        db.setTransactionSuccessful();
	        db.endTransaction(); 
	        if(db!=null)
			{
				db.close();
			}
		}
		catch(Exception e)
		{
			isOk=false;
			Log.e("DBHelper","savePSIOutletCommentList exception",e);
		}
		return isOk;
	}
	
	/**
	 * Pages through an outlet's cached comments from the highest commentid down. A commentid of 0
	 * or less asks for the first page, and a positive commentid asks for the page below it. For
	 * example, commentid 57 with pagesize 20 returns at most 20 rows with commentid 56 or lower,
	 * highest first.
	 */
	public static ArrayList<PSI_OutletCommentBean> getPSICachedOutletCommentList(int outletid,int commentid,int pagesize)
	{
		ArrayList<PSI_OutletCommentBean> outletcommentlist = new ArrayList<PSI_OutletCommentBean>();
		
		String sql="";
		if(commentid<=0)
		{
			// pagesize is appended as the LIMIT. In SQLite a negative limit means no upper bound,
			// so pagesize -1 returns every matching row, and 0 returns none.
			sql="select ID,outletid,outletname,outletcategory,outletcategoryname,commentid,username,userloginid,usericon,content,submitclient,rowversion from t_outlet_comment where outletid="+outletid+" order by commentid desc limit "+pagesize;
		}
		else
		{
			sql="select ID,outletid,outletname,outletcategory,outletcategoryname,commentid,username,userloginid,usericon,content,submitclient,rowversion from t_outlet_comment where outletid="+outletid+" and commentid<"+commentid+" order by commentid desc limit "+pagesize;
		}

		try
		{
			SQLiteDatabase db = BaseApplication.dbHelper.getReadableDatabase();
			Cursor cur1 = db.rawQuery(sql, null);

			while (cur1!=null&&cur1.moveToNext()) {
				// column 0 (ID) is skipped
				int index = 1;
				// index advances once per getter, so the setter order must match the SELECT column
				// order exactly. Adding a column to the query means adding its setter at the same
				// position.
				PSI_OutletCommentBean commentBean =new PSI_OutletCommentBean();				
				commentBean.setOutletid(cur1.getInt(index++));
				commentBean.setOutletname(cur1.getString(index++));
				commentBean.setOutletcategory(cur1.getLong(index++));
				commentBean.setOutletcategoryname(cur1.getString(index++));
				commentBean.setCommentId(cur1.getInt(index++));
				commentBean.setUserName(cur1.getString(index++));
				commentBean.setUserloginid(cur1.getString(index++));
				commentBean.setUserIcon(cur1.getString(index++));
				commentBean.setContent(cur1.getString(index++));
				commentBean.setSubmitClient(cur1.getString(index++));
				commentBean.setRowversion(cur1.getString(index++));
				outletcommentlist.add(commentBean);
			}

			if (cur1!=null) {
				cur1.close();
			}

			if (db!=null) 
			{
				db.close();
			}
		}
		catch(Exception e)
		{
			Log.e("DBHelper","getPSICachedOutletCommentList exception",e);
		}
		
		return outletcommentlist;
	}
	
	/**
	 * Replaces the whole t_psi_imei_result table with beans in one transaction. Every existing row
	 * is deleted, not just matching ones, so after a successful call the table holds only rows
	 * from this list. If anything throws, the finally block ends the transaction unmarked, and
	 * rollback restores the old rows.
	 */
	public static boolean savePSIIMEIResultList(ArrayList<PSI_IMEISearchResultItemBean> beans)
	{
		boolean isOk=true;
		try
		{
			SQLiteDatabase db = BaseApplication.dbHelper.getWritableDatabase();
			db.beginTransaction();
			try
			{
			db.execSQL("delete from t_psi_imei_result");
			for(int i=0;i<beans.size();i++){
	            ContentValues values = new ContentValues();  
	            values.put("imei",beans.get(i).getImei());
	            values.put("datetime",beans.get(i).getDatetime());
	            values.put("status",beans.get(i).getStatus());
	            values.put("pname",beans.get(i).getPname());
	            db.insert("t_psi_imei_result", null, values);
	        }    
	        db.setTransactionSuccessful();
			}
			finally
			{
	        db.endTransaction(); 
	        if(db!=null)
			{
				db.close();
			}
			}
		}
		catch(Exception e)
		{
			isOk=false;
			Log.e("DBHelper","savePSIOutletCommentList exception",e);
		}
		return isOk;
	}
	
	
	/**
	 * Returns each distinct product name in t_psi_imei_result, in no defined order, so it reflects
	 * only the list most recently stored by savePSIIMEIResultList. DISTINCT treats NULLs as equal,
	 * so at most one null entry appears.
	 */
	public static ArrayList<String> getPSIIMEIResultGroupProductName()
	{
		ArrayList<String> content = new ArrayList<String>();
		try
		{
			String sql="select distinct pname from t_psi_imei_result";
			SQLiteDatabase db = BaseApplication.dbHelper.getReadableDatabase();
			Cursor cur1 = db.rawQuery(sql, null);			
			while(cur1!=null&&cur1.moveToNext())
			{
				String pname=cur1.getString(0);
				content.add(pname);
			}
			if(cur1!=null)
			{
				cur1.close();
			}
			if(db!=null)
			{
				db.close();
			}
		}
		catch(Exception e)
		{
			Log.e("DBHelper","getPSIIMEIResultGroupProductName exception",e);			
		}
		return content;
	}
	
}
