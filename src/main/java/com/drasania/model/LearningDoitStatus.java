/*
 * Keeps a string status per learner and courseware in the private SharedPreferences file
 * "LearningDoitStatus": getKey builds the key, getDoitStatus reads it with "0" as the default for
 * missing keys or errors, and setDoitStatus commits a new value.
 */
package com.drasania.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class LearningDoitStatus
{
	private static final String SECTION_NAME =
		"LearningDoitStatus";

	/**
	 * Joins four parts with "-": loginId "u1", session 7, course 3 and id 12 give "u1-7-3-12"; a
	 * null cw throws NullPointerException.
	 */
	public static String getKey(CoursewareInfo cw,
			String loginId)
	{
		return loginId + "-"
				+ cw.getLearningSessionId() + "-"
				+ cw.getCourseId() + "-"
				+ cw.getId();
	}

	public static String getDoitStatus(Context ctx,
			String key)
	{
		String doitStatus = "0";
		try
		{
			SharedPreferences settings =
				ctx.getSharedPreferences(
						SECTION_NAME,
						Context.MODE_PRIVATE);
			doitStatus = settings.getString(key,
					"0");
		} catch (Exception e)
		{
			Log.d(LearningDoitStatus.class.getName(),
					e.getMessage());
		}
		return doitStatus;
	}

	public static void setDoitStatus(
			Context ctx, String key, String doitStatus)
	{
		try
		{
			SharedPreferences settings =
				ctx.getSharedPreferences(
						SECTION_NAME,
						Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(key, doitStatus);
			editor.commit();
		} catch (Exception e)
		{
			Log.d(LearningDoitStatus.class.getName(),
					e.getMessage());
		}
	}
}
