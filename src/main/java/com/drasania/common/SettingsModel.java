/*
 * Keeps app and per-user settings in fields and mirrors them to one private SharedPreferences
 * file. load reads every key with a default, and save writes every field back in one commit.
 * Constructing it publishes the object as the static instance that BaseApplication and
 * QuizProgressSetting read. Setters change memory only, so callers must call save to persist, and
 * should call load before save or stored values get replaced by the fields' initial values.
 */
package com.drasania.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class SettingsModel {

	private Context context;
	
	/**
	 * Stored as an int under local_language; it is 0 when never saved.
	 */
	private int LocalLanguage;

	public static SettingsModel instance = null;

	// session store
	private static final String SECTION_NAME = "settingsmodelvuat2";

	//固定的配置项
	private static final String KEY_SERVICE_URL = "service_Url";
	/**
	 * Renaming any key string makes load miss values saved under the old name and fall back to its
	 * default.
	 */
	private static final String KEY_TIMEOUT = "timeOut";
	private static final String KET_FIRSTLOGIN ="firstlogin";
	private static final String KEY_TEMPORARYUSER ="temporaryUser";
	private static final String KEY_USER_HOMEPAGE ="user_homepage";
	private static final String KEY_QUIZ_PROGRESS_KEY ="quiz_progress_key";
	private static final String KEY_CLOUD_MENU_STYLE ="cloud_menu_style";
	private static final String KEY_USER_MENU_STYLE ="user_menu_style";
	private static final String KEY_LOCAL_LANGUAGE ="local_language";
	private static final String KEY_FIRST_REGISTER_LEAD ="first_register_lead";
	private static final String KEY_FIRST_LOGIN_LEAD ="first_login_lead";

	//根据用户配置
	private static final String KEY_COOKIE = "cookie";
	private static final String KEY_DBSTOREMAXDAYS = "dbStoreMaxMonths";
	private static final String KEY_ISSAVEPASSWORD = "isSavePassword";
	private static final String KEY_ISLOGINGBYAUTO = "isLoginByAuto";
	private static final String KEY_PICTUREAUTOUPLOAD = "pictureAutoUpload";

	/**
	 * Used by load when no service URL has been stored yet. BaseApplication.loadServerUrl can
	 * replace it from manifest meta-data.
	 */
	private static final String DEFAULT_SERVICE_URL = "http://www.mpx-server.example/uat/MpxService";
	//本项目默认服务器地址
	
	public boolean firstLogin = true;
	
	//Cookie 
	private String cookie;
	// 图片自动上传
	private String pictureAutoUpload;
	//临时用户
	public String temporaryUser;
	//用户首页
	public String user_homepage;
	//记录作答结果
	public String quiz_progress_key;
	//云端皮肤
	public String cloudMenuStyle;
	//用户皮肤
	public String userMenuStyle;
	/**
	 * Like firstLogin, both lead flags start true and load also defaults them to true, so they
	 * read true until saved as false.
	 */
	private boolean firstRegisterLead = true;
	private boolean firstLoginLead = true;

	// 服务器地址
	private String service_Url = "";
	// timeOut
	private String timeOut = "30";
	/**
	 * Numeric settings are kept as strings. The initial values of timeOut and dbStoreMaxDays match
	 * the load defaults, so they read the same before and after a first load.
	 */
	private String dbStoreMaxDays = "90";
	// 保存密码
	private boolean isSavePassword = false;
	// 自动登录
	private boolean isLoginByAuto = false;



	/**
	 * Publishes this object as the static instance without reading storage. Until load runs,
	 * service_Url is empty, and string fields without initialisers, such as cookie and
	 * pictureAutoUpload, are null.
	 */
	public SettingsModel(Context c) {
		this.dbStoreMaxDays = "90";
		this.context = c;
		this.instance = this;
	}
	
	public String getService_Url() {
		return service_Url;
	}

	public void setService_Url(String service_Url) {
		this.service_Url = service_Url;
	}

	public String getTimeOut() {
		return timeOut;
	}

	public void setTimeOut(String timeOut) {
		this.timeOut = timeOut;
	}
	
	public String getDbStoreMaxDays() {
		return dbStoreMaxDays;
	}

	public void setDbStoreMaxDays(String dbStoreMaxDays) {
		this.dbStoreMaxDays = dbStoreMaxDays;
	}

	public boolean isSavePassword() {
		return isSavePassword;
	}

	public void setSavePassword(boolean isSavePassword) {
		this.isSavePassword = isSavePassword;
	}

	public boolean isLoginByAuto() {
		return isLoginByAuto;
	}

	public void setLoginByAuto(boolean isLoginByAuto) {
		this.isLoginByAuto = isLoginByAuto;
	}

	public String getCookie() {
		return cookie;
	}

	public void setCookie(String cookie) {
		this.cookie = cookie;
	}

	public String getPictureAutoUpload() {
		return pictureAutoUpload;
	}

	public void setPictureAutoUpload(String pictureAutoUpload) {
		this.pictureAutoUpload = pictureAutoUpload;
	}
	
	public boolean isFirstLogin() {
		return firstLogin;
	}

	public void setFirstLogin(boolean firstLogin) {
		this.firstLogin = firstLogin;
	}

	public String getTemporaryUser() {
		return temporaryUser;
	}

	public void setTemporaryUser(String temporaryUser) {
		this.temporaryUser = temporaryUser;
	}

	public String getUser_homepage() {
		return user_homepage;
	}

	public void setUser_homepage(String user_homepage) {
		this.user_homepage = user_homepage;
	}

	/**
	 * Names the SharedPreferences file that QuizProgressSetting uses. It is empty after load when
	 * it was never stored.
	 */
	public String getQuiz_progress_key() {
		return quiz_progress_key;
	}

	public void setQuiz_progress_key(String quiz_progress_key) {
		this.quiz_progress_key = quiz_progress_key;
	}

	public String getCloudMenuStyle() {
		return cloudMenuStyle;
	}

	public void setCloudMenuStyle(String cloudMenuStyle) {
		this.cloudMenuStyle = cloudMenuStyle;
	}

	public String getUserMenuStyle() {
		return userMenuStyle;
	}

	public void setUserMenuStyle(String userMenuStyle) {
		this.userMenuStyle = userMenuStyle;
	}

	public int getLocalLanguage() {
		return LocalLanguage;
	}

	public void setLocalLanguage(int localLanguage) {
		LocalLanguage = localLanguage;
	}

	public boolean isFirstRegisterLead() {
		return firstRegisterLead;
	}

	public void setFirstRegisterLead(boolean firstRegisterLead) {
		this.firstRegisterLead = firstRegisterLead;
	}

	public boolean isFirstLoginLead() {
		return firstLoginLead;
	}

	public void setFirstLoginLead(boolean firstLoginLead) {
		this.firstLoginLead = firstLoginLead;
	}

	/**
	 * Each key falls back to its own default: the built-in service URL, "30", "90", "1" for
	 * picture upload, "NO" for user_homepage, true for the first-login and lead flags, and empty
	 * strings, false or 0 elsewhere. An exception part-way leaves earlier fields updated and later
	 * ones unchanged.
	 */
	public void load() {
		try {
			SharedPreferences settings = context.getSharedPreferences(SECTION_NAME,
					Context.MODE_PRIVATE);
			service_Url = settings.getString(KEY_SERVICE_URL, DEFAULT_SERVICE_URL);
			timeOut = settings.getString(KEY_TIMEOUT, "30");
			dbStoreMaxDays = settings.getString(KEY_DBSTOREMAXDAYS, "90");
			isSavePassword = settings.getBoolean(KEY_ISSAVEPASSWORD,false);
			isLoginByAuto = settings.getBoolean(KEY_ISLOGINGBYAUTO,false);
			cookie = settings.getString(KEY_COOKIE, "");
			pictureAutoUpload = settings.getString(KEY_PICTUREAUTOUPLOAD, "1");
			firstLogin = settings.getBoolean(KET_FIRSTLOGIN, true);
			temporaryUser = settings.getString(KEY_TEMPORARYUSER, "");
			user_homepage = settings.getString(KEY_USER_HOMEPAGE, "NO");
			quiz_progress_key = settings.getString(KEY_QUIZ_PROGRESS_KEY, "");
			cloudMenuStyle = settings.getString(KEY_CLOUD_MENU_STYLE, "");
			userMenuStyle = settings.getString(KEY_USER_MENU_STYLE, "");
			LocalLanguage = settings.getInt(KEY_LOCAL_LANGUAGE, 0);
			firstRegisterLead = settings.getBoolean(KEY_FIRST_REGISTER_LEAD, true);
			firstLoginLead = settings.getBoolean(KEY_FIRST_LOGIN_LEAD, true);
		} catch (Exception e) {
			Log.d(UserModel.class.getName(), e.getMessage(),e);
		}
	}

	/**
	 * All fields go through one editor and commit writes them synchronously, so a failure before
	 * commit stores none of them. A null string field is written as null, which removes that key,
	 * so the next load returns its default.
	 */
	public void save() {
		try {
			SharedPreferences settings = context.getSharedPreferences(SECTION_NAME,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();

			editor.putString(KEY_SERVICE_URL, service_Url);
			editor.putString(KEY_TIMEOUT, timeOut);
			editor.putString(KEY_DBSTOREMAXDAYS, dbStoreMaxDays);
			editor.putBoolean(KEY_ISSAVEPASSWORD, isSavePassword);
			editor.putBoolean(KEY_ISLOGINGBYAUTO, isLoginByAuto);
			
			editor.putString(KEY_COOKIE, cookie);
			editor.putString(KEY_PICTUREAUTOUPLOAD, pictureAutoUpload);
			editor.putBoolean(KET_FIRSTLOGIN, firstLogin);
			editor.putString(KEY_TEMPORARYUSER, temporaryUser);
			editor.putString(KEY_USER_HOMEPAGE, user_homepage);
			editor.putString(KEY_QUIZ_PROGRESS_KEY, quiz_progress_key);
			editor.putString(KEY_CLOUD_MENU_STYLE, cloudMenuStyle);
			editor.putString(KEY_USER_MENU_STYLE, userMenuStyle);
			editor.putInt(KEY_LOCAL_LANGUAGE, LocalLanguage);
			editor.putBoolean(KEY_FIRST_REGISTER_LEAD, firstRegisterLead);
			editor.putBoolean(KEY_FIRST_LOGIN_LEAD, firstLoginLead);
			editor.commit();

		} catch (Exception e) {
			Log.d(UserModel.class.getName(), e.getMessage(),e);
		}
	}

}
