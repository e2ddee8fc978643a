/*
 * Static helpers that keep per-key boolean flags in the private PopTipsStatus SharedPreferences
 * file, with no instance state.
 */
package com.drasania.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class PopTipsStatus {
	
	//session store
	private static final String SECTION_NAME = "PopTipsStatus";	
	
	/**
	 * Missing keys and read errors both give false, so an unset flag reads the same as one saved
	 * as false.
	 */
	public static boolean getPopTipsStatus(Context ctx,String KeyString){
		boolean booleanPopTipsStatus = false;
		try{			
			SharedPreferences settings = ctx.getSharedPreferences(SECTION_NAME, ctx.MODE_PRIVATE);
			booleanPopTipsStatus = settings.getBoolean(KeyString,false);
		}catch (Exception e) {
			Log.d(PopTipsStatus.class.getName(), e.getMessage());
		}
		return booleanPopTipsStatus;
	}
	
	/**
	 * commit writes synchronously. On error the exception is logged and the stored flag stays
	 * unchanged.
	 */
	public static void setPopTipsStatus(Context ctx,String KeyString,boolean PopTipsStatus){
		try {
			SharedPreferences settings = ctx.getSharedPreferences(SECTION_NAME, ctx.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean(KeyString, PopTipsStatus);
			editor.commit();
			
		} catch (Exception e) {
			Log.d(PopTipsStatus.class.getName(), e.getMessage());
		}
	}
}
