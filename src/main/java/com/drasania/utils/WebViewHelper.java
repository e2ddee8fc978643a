/*
 * Caches web page content by URL in two layers: a size-limited in-memory map and the
 * t_webview_cache SQLite table reached through BaseApplication.dbHelper. Reads check memory first
 * and fall back to the table; saves write the table first, then add to memory. The table is keyed
 * by the URL's hashCode as text, and a row is inserted only when none exists, so content saved for
 * a URL is never replaced there.
 */
package com.drasania.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.drasania.common.BaseApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * WEB缓存帮助
 *@title WebViewHelper.java
 *@package com.drasania.utils
 */
public class WebViewHelper {

	private static WebViewHelper instance;
	private int MAX_CACHE_NUM=20;
	/**
	 * Entries can be dropped by the garbage collector once nothing else references the key;
	 * keyList keeps insertion order for eviction.
	 */
	private Map<String, String> webcontents = Collections.synchronizedMap(new WeakHashMap<String, String>());
	private ArrayList<String> keyList=new ArrayList<String>();
	
	public static WebViewHelper getInstance(){
		if(instance==null)
			instance=new WebViewHelper();
		return instance;
	}
	
	public int getMAX_CACHE_NUM() {
		return MAX_CACHE_NUM;
	}
	public void setMAX_CACHE_NUM(int mAX_CACHE_NUM) {
		MAX_CACHE_NUM = mAX_CACHE_NUM;
	}
	/**
	 * A table hit is returned but not added to the in-memory map.
	 */
	public String getWebCacheContent(String contentUrl){
		String content = webcontents.get(contentUrl);
		if (webcontents.get(contentUrl) == null) {
			content = getWebViewCacheContent(contentUrl, BaseApplication.dbHelper);
		} 
		return content;
	}
	
	public boolean saveWebCacheContent(String contentUrl,String responseContent){
		boolean isok=saveWebViewCacheContent(contentUrl, responseContent,OFUtils.getCurrentDateTime(),BaseApplication.dbHelper);
		try {
			// Existing keys are left unchanged. Example: with MAX_CACHE_NUM 20 and 20 entries, a
			// new URL first evicts keyList[0], but only if the map still holds it.
			if (!webcontents.containsKey(contentUrl)) {
				//如果存在则不保存
				if(webcontents.size()>=MAX_CACHE_NUM)
				{
					String key=keyList.get(0);
					if(webcontents.containsKey(key))
					{
						webcontents.remove(key);
						keyList.remove(0);
					}
				}
				keyList.add(contentUrl);
				webcontents.put(contentUrl, responseContent);
			}
		} catch (Exception e) {
			Log.d("WebViewHelper","saveWebCacheContent exception");
		}
		return isok;
	}
	
	private String getWebViewCacheContent(String url, SQLiteOpenHelper dbHelper) {
		String strSQL="select content from t_webview_cache where url=?";
		Cursor cursor = null;
		String value=null;
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			// Only the first matching row is read, and the database is closed after each lookup.
			cursor = db.rawQuery(strSQL, new String[]{url.hashCode()+""});
			if (cursor != null && cursor.moveToNext()) {
				value = cursor.getString(0);
			}
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
			if (db != null) {
				db.close();
			}

		} catch (Exception e) {
			Log.e("DBHelper","getWebViewCacheContent exception", e);
		}
		return value;		
	}
	
	private boolean saveWebViewCacheContent(String url, String content,String rowversion, SQLiteOpenHelper dbHelper) {
		boolean isSaved=true;
		String currentContent=getWebViewCacheContent(url, dbHelper);
		//如果不存在，则保存
		if(currentContent==null){
			try {
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				ContentValues values = new ContentValues();
				values.put("url", url.hashCode()+"");
				values.put("content", content);
				values.put("rowversion", rowversion);
				db.insert("t_webview_cache", null, values);
				
				if (db != null) {
					db.close();
				}
			} catch (Exception e) {
				isSaved=false;
				Log.e("DBHelper","saveWebViewCacheContent exception", e);
			}
		}
		return isSaved;
	}

	
}
