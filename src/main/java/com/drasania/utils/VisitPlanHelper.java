/*
 * Parses a JSON array string into VP_DestinationPropBean objects, filling each from the keys
 * "key", "label", "name" and "value".
 */
package com.drasania.utils;

import android.util.Log;

import com.drasania.model.VP_DestinationPropBean;

import org.json.JSONArray;
import org.json.JSONObject;

public class VisitPlanHelper {
	private static final String TAG="VisitPlanHelper";
	public static VP_DestinationPropBean[] getDestinationPropBeans(String extra) {
		// Null, malformed or empty input returns null. If element i fails, slot i holds a bean
		// with unset fields and later slots stay null, because each bean is stored before its
		// element is read.
		VP_DestinationPropBean[] beans=null;
		try {
			JSONArray jsonObjectArray=new JSONArray(extra);
			
			if (jsonObjectArray != null && jsonObjectArray.length() > 0) {
				beans=new VP_DestinationPropBean[jsonObjectArray.length()];
				for (int i = 0; i < beans.length; i++) {
					beans[i]=new VP_DestinationPropBean();
					JSONObject object = jsonObjectArray.getJSONObject(i);
					beans[i].setKey(object.getString("key"));
					beans[i].setLabel(object.getString("label"));
					beans[i].setName(object.getString("name"));
					beans[i].setValue(object.getString("value"));
				}
			}
		} catch (Exception e) {
			Log.d(TAG,"getDestinationPropBeans from extra failed!");
		}
		return beans;
	}
}
