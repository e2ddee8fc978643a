/*
 * Parses an optional JSON object string and reads one string value from it, with a fallback.
 */
package com.drasania.utils;

import org.json.JSONObject;

public class MenuItemExtraHelper {
	public static JSONObject getJSONObject(String extra)
	{
		JSONObject retObject=null;
		if(extra!=null&&!extra.equals(""))
		{
			try
			{
				retObject = new JSONObject(extra);
			} catch (Exception e) {
			}
		}
		
		return retObject;
	}
	public static String getStringFromJSONObject(String extra,String key, String defaultValue)
	{
		// A null, empty or unparseable extra returns null, not defaultValue; a parsed object
		// without key returns defaultValue.
		String retValue=null;
		JSONObject retObject=getJSONObject(extra);
		if(retObject!=null)
		{
			try {
				retValue=retObject.optString(key, defaultValue);
			} catch (Exception e) {
				retValue=defaultValue;
			}
		}
		return retValue;
	}
}
