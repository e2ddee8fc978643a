/*
 * Turns a JSON array string into MainMenuItemBean objects, and picks the Chinese or English text
 * out of a two-language JSON object using the language setting in SettingsModel. Both methods
 * swallow parse errors: the list method logs them and keeps what it has built, and the lookup
 * returns null.
 */
package com.drasania.utils;

import android.util.Log;

import com.drasania.common.SettingsModel;
import com.drasania.model.MainMenuItemBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainMenuItemHelper {
	private static String TAG="MainMenuItemHelper";
	public static ArrayList<MainMenuItemBean> getMainMenuItemBeans(String extra) {
		ArrayList<MainMenuItemBean> beans=new ArrayList<MainMenuItemBean>();
		if (extra != null) {
			try {
				JSONArray jsonObjectArray=new JSONArray(extra);
				
				if (jsonObjectArray != null && jsonObjectArray.length() > 0) {
					for (int i = 0; i < jsonObjectArray.length(); i++) {
						MainMenuItemBean bean=new MainMenuItemBean();
						JSONObject object = jsonObjectArray.getJSONObject(i);
						bean.setMenuItemCode(object.getString("menuItemcode"));
						bean.setMenuItemName(object.getString("menuitemname"));
						bean.setMenuItemIconURL(object.getString("menuitemicon"));
						bean.setMenuItemDefault(object.getString("menuitemdefault"));
						bean.setMenuItemGroup(object.getString("menuitemgroup"));
						bean.setMenuItemExtra(object.getString("menuitemextra"));
						beans.add(bean);
					}
				}
			} catch (Exception e) {
				Log.d(TAG,"getMainMenuItemBeans from extra failed!", e);
			}
		}
		return beans;

	}
	
	/**
	 * Example: {"zh":"a","en":"b"} yields "a" when the setting is 0 and "b" for any other value;
	 * invalid JSON or a missing key yields null.
	 */
	public static String getLocalValue(String value)
	{
		String strRet=null;
		try
		{
			JSONObject jsonObject=new JSONObject(value);
			int locale=SettingsModel.instance.getLocalLanguage();
			if(locale==0)
				strRet=jsonObject.getString("zh");
			else
				strRet=jsonObject.getString("en");
		}
		catch(Exception e)
		{
			
		}
		
		return strRet;
	}
}
