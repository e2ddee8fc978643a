/*
 * Turns a string into a JSONObject, returning null for null, blank or unparseable input and
 * logging the text that failed.
 */
package com.drasania.utils;

import android.util.Log;

import org.json.JSONObject;

public class JSONHelper {

	// 把JSON字符串转成JSONObject，字符串为空或格式不对时返回null
	public static JSONObject getJSONString(String str) {
		JSONObject jsonObject = null;
		if (str != null && !str.trim().equals("")) {
			try {
				jsonObject = new JSONObject(str);
			} catch (Exception e) {
				Log.d("JSONHelper", "getJSONString failed: " + str);
			}
		}
		return jsonObject;
	}
}
