/*
 * Keeps the main menu configuration in t_mainmenu_config. The save method replaces the whole table
 * with a given list, and the read method returns what is stored. Each call opens and closes its
 * own handle from the application's database helper.
 */
package com.drasania.service;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.drasania.common.BaseApplication;
import com.drasania.model.MainMenuItemBean;
import com.drasania.utils.OFUtils;

import java.util.ArrayList;

public class MPLPortal_MainMenuService {
	private static final String TAG = "MainMenuService";
	/**
	 * Replaces the whole menu table inside one transaction, stamping every row with the same
	 * current date-time as rowversion. If anything in the try throws, setTransactionSuccessful is
	 * skipped, so endTransaction rolls back, the previous menu stays and false is returned. An
	 * empty list clears the table and returns true. A failure in getWritableDatabase itself
	 * happens outside the try and propagates to the caller.
	 */
	public static boolean saveMainMenuConfig(ArrayList<MainMenuItemBean> mmlist) {
	    SQLiteDatabase db = BaseApplication.dbHelper.getWritableDatabase();
	    boolean ret = true;
	    try {
		    db.beginTransaction();
		    db.execSQL("delete from t_mainmenu_config");
		    String datetime = OFUtils.getCurrentDateTime();
		    for (int i = 0;i < mmlist.size();i ++) {
			    ContentValues contentValue = new ContentValues();
			    contentValue.put("menuItemcode", mmlist.get(i).getMenuItemCode());
			    contentValue.put("menuitemname", mmlist.get(i).getMenuItemName());
			    contentValue.put("menuitemicon", mmlist.get(i).getMenuItemIconURL());
			    contentValue.put("menuitemdefault", mmlist.get(i).getMenuItemDefault());
			    contentValue.put("menuitemextra", mmlist.get(i).getMenuItemExtra());
			    contentValue.put("menuitemgroup", mmlist.get(i).getMenuItemGroup());
			    contentValue.put("rowversion", datetime);
			    db.insert("t_mainmenu_config", null, contentValue);
			}
		    db.setTransactionSuccessful();
	    }
	    catch (Exception ex) {
	    	Log.e(TAG,"saveMainMenuConfig failed!", ex);
	    	ret = false;
	    }
	    finally {
	    	db.endTransaction();
	    	if (db != null) db.close();
	    }
	    return ret;
	}
	
	/**
	 * Selects named columns, so the positional getters below follow that select list rather than
	 * the table layout. If an exception occurs, the method still returns the items read up to that
	 * point.
	 */
	public static ArrayList<MainMenuItemBean> getMainMenuConfig() {
		ArrayList<MainMenuItemBean> mmlist = new ArrayList<MainMenuItemBean>();
	    SQLiteDatabase db = BaseApplication.dbHelper.getReadableDatabase();
	    Cursor cur = null;
	    try {
			String sql = "select ID, menuItemcode, menuitemname, menuitemicon, menuitemdefault, menuitemextra, menuitemgroup from t_mainmenu_config ";
		    cur = db.rawQuery(sql, null);
			while(cur.moveToNext()) {		
				MainMenuItemBean bean = new MainMenuItemBean();	
				int index = 0;
				bean.setId(cur.getInt(index++));
				bean.setMenuItemCode(cur.getString(index++));
				bean.setMenuItemName(cur.getString(index++));
				bean.setMenuItemIconURL(cur.getString(index++));
				bean.setMenuItemDefault(cur.getString(index++));
				bean.setMenuItemExtra(cur.getString(index++));
				bean.setMenuItemGroup(cur.getString(index++));
				mmlist.add(bean);
			}
	    }
	    catch (Exception ex) {
			Log.e(TAG,"getMainMenuConfig failed!",ex);
	    }
	    finally {
	    	if (cur != null) cur.close();
	    	if (db != null) db.close();
	    }
	    return mmlist;
	}
}
