/*
 * Sends named statistics events to StatService, but only when the app metadata key "usetongji"
 * equals "yes". Each call re-reads the metadata, yet once loggable becomes true nothing here sets
 * it back, so later calls keep logging. Events carry the label "pass", and onEvent counts 1.
 */
package com.drasania.utils;

import android.content.Context;

import com.baidu.mobstat.StatService;
import com.drasania.common.BaseApplication;

public class TongjiHelper 
{
	public static boolean loggable=false;
	
	//用户注册
	public final static String Register="Register";
	//用户登陆
	public final static String Login="Login";
	//大纲搜索
	public final static String TOC_Search="TOC Search";
	//用户分享
	public final static String Sharing="Sharing";
		//小册子
		public final static String ViewCoursewave="ViewCoursewave";
		//附件
		public final static String ViewAttachement="ViewAttachement";
		//作业
		public final static String DoQuiz="DoQuiz";
		//点选个人资料下载
		public final static String GetCourse="GetCourse";
	public final static String MainMenu="MainMenu";
	public final static String GetDocument="GetDocument";
	
	private static boolean getLoggable(Context ctx)
	{
		String meta=BaseApplication.instance.getMetaDataValueFromAppByKey("usetongji");
		if(meta!=null&&meta.equals("yes"))
		{
			// loggable is public, static and not final, so code elsewhere can also switch logging
			// on without any metadata check.
			loggable=true;
		}
		return loggable;
	}
	
	public static void onEvent(Context ctx,String id)
	{
		if(getLoggable(ctx))
			StatService.onEvent(ctx, id, "pass", 1);
	}
	public static void onEventStart(Context ctx,String id)
	{
		if(getLoggable(ctx))
			StatService.onEventStart(ctx, id, "pass");
	}
	public static void onEventEnd(Context ctx,String id)
	{
		if(getLoggable(ctx))
			StatService.onEventEnd(ctx, id, "pass");
	}
}
