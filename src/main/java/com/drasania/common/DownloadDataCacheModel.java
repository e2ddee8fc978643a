/*
 * String key-value cache kept in the private downloadDataCache SharedPreferences file.
 * Constructing one publishes it as the static instance, so the most recently built object wins.
 */
package com.drasania.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class DownloadDataCacheModel {
	
	private Context context;
	
	public static DownloadDataCacheModel instance = null;
	
	//session store
	private static final String SECTION_NAME = "downloadDataCache";
	
	public DownloadDataCacheModel(Context c){
		this.context = c;
		this.instance = this;
	}

	/**
	 * Returns an empty string for a missing key or a failed read, so that result cannot be told
	 * apart from a stored empty value.
	 */
	public String load(String KeyString) {
		String valueString = "";
		try{
			SharedPreferences settings = context.getSharedPreferences(SECTION_NAME, Context.MODE_PRIVATE);
			valueString =settings.getString(KeyString, "");
		}catch (Exception e) {
			Log.e(DownloadDataCacheModel.class.getSimpleName(), e.getMessage(),e);
		}
		return valueString;
		
	}
	public void save(String KeyString,String ValueString) {
		try{
			SharedPreferences settings = context.getSharedPreferences(SECTION_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(KeyString, ValueString);
			editor.commit();
		}catch (Exception e) {
			Log.e(DownloadDataCacheModel.class.getSimpleName(), e.getMessage(),e);
		}
	}
}
