/*
 * Stores and reads per-key string values in the private SharedPreferences file named
 * "ContentOrderStatus" through two static methods; a key never written, or any exception while
 * reading, yields "0".
 */
package com.drasania.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class ContentOrderStatus
{
	private static final String SECTION_NAME =
		"ContentOrderStatus";
	public static String getContentOrderStatus(Context ctx,
			String key)
	{
		String contentOrderStatus = "0";
		try
		{
			SharedPreferences settings =
				ctx.getSharedPreferences(
						SECTION_NAME,
						Context.MODE_PRIVATE);
			contentOrderStatus = settings.getString(key,
					"0");
		} catch (Exception e)
		{
			Log.d(ContentOrderStatus.class.getName(),
					e.getMessage());
		}
		return contentOrderStatus;
	}
	public static void setContentOrderStatus(
			Context ctx, String key, String contentOrderStatus)
	{
		try
		{
			SharedPreferences settings =
				ctx.getSharedPreferences(
						SECTION_NAME,
						Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(key, contentOrderStatus);
			// commit writes synchronously on the calling thread; its result is ignored and
			// exceptions are only logged, so callers never learn of a failed save.
			editor.commit();
		} catch (Exception e)
		{
			Log.d(ContentOrderStatus.class.getName(),
					e.getMessage());
		}
	}
}
