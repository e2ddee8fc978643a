package com.drasania.utils;

/**
 * 检查模块的配置，由菜单的menuextra设定
 */
public class MPCConfig {
	// 定位类型
	public static String GPS_TYPE = "mapabc";
	// 是否可以搜索检查对象 1:是
	public static String searchObject = "1";
	// 检查对象和检查项的显示模式 0:分步显示
	public static String CHECK_OBJECTANDITEM_MODE = "0";
	// 是否可以重新拍照 1:是
	public static String reCapture = "0";
	// 照片是否加水印 1:是
	public static String waterMark = "0";
	// 照片尺寸
	public static int pictureWidth = 480;
	/**
	 * These are mutable statics, so a value set from one menu's menuextra stays in effect for the
	 * whole process until it is set again.
	 */
	public static int pictureHeight = 800;
}
