/*
 * Acts as the app-wide Application object. At startup it loads the settings, user, quiz-progress
 * and category models, creates the storage directories, configures the image loader, push services
 * and display language. It also serves app-wide requests. handleJSBridge maps a menu code string
 * to an Activity launch with a request code and extras read from a JSON extra string. Menu-config
 * download and result uploads run as HTTP tasks whose responses arrive on main-thread Handlers and
 * are passed on to a caller-supplied Handler kept in a public field. Result uploads always finish
 * with the action-details step. GPS is toggled through delayed messages to an internal Handler. A
 * fixed-id ongoing notification shows online or offline status.
 */
package com.drasania;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.amap.api.location.LocationManagerProxy;
import com.zaltetro.lib.interfaces.KFAPIs;
import com.jallemex.providers.DownloadManager;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.drasania.common.BaseApplication;
import com.drasania.common.DownloadDataCacheModel;
import com.drasania.common.QuizProgressSetting;
import com.drasania.common.SettingsModel;
import com.drasania.common.UserModel;
import com.drasania.db.CategoryService;
import com.drasania.db.DBHelper;
import com.drasania.http.HttpEngine;
import com.drasania.http.HttpMsg;
import com.drasania.http.HttpTaskPool;
import com.drasania.http.request.RequestBuilder;
import com.drasania.http.response.ResponseParse;
import com.drasania.model.MainMenuItemBean;
import com.drasania.model.QuestionaireResultInfo;
import com.drasania.mpl.medu.R;
import com.drasania.service.MPLPortal_MainMenuService;
import com.drasania.service.MPLPortal_SQLiteServices;
import com.drasania.ui.AddLeavelInfoActivity;
import com.drasania.ui.CustomerProductListActivity;
import com.drasania.ui.EventListActivity;
import com.drasania.ui.MPC_SurveyListActivity;
import com.drasania.ui.MPC_SyncActivity;
import com.drasania.ui.MPL_ForgetPwdActivity;
import com.drasania.ui.MPL_HistoryTrainingActivity;
import com.drasania.ui.MPL_MainMenuActivity;
import com.drasania.ui.MPL_MyTrainingActivity;
import com.drasania.ui.MPL_NewsActivity;
import com.drasania.ui.MPL_RegisterActivity;
import com.drasania.ui.MPL_SettingsActivity;
import com.drasania.ui.MPP_MyAccountActivity;
import com.drasania.ui.MPQ_ManageFormActivity;
import com.drasania.ui.MPTS_TargetMenuListActivity;
import com.drasania.ui.MPWS_PeriodListActivity;
import com.drasania.ui.MP_DownloadManageActivity;
import com.drasania.ui.MP_LearnRecordActivity;
import com.drasania.ui.MP_MallActivity;
import com.drasania.ui.MP_MyCollectionsActivity;
import com.drasania.ui.MP_MyCreditActivity;
import com.drasania.ui.MP_MyInfoActivity;
import com.drasania.ui.MP_ScoreCardTemplateListActivity;
import com.drasania.ui.MP_ScoreRankingActivity;
import com.drasania.ui.MP_SharingCategoryActivity;
import com.drasania.ui.MP_SharingHomeActivty;
import com.drasania.ui.MP_SharingSearchHomeActivity;
import com.drasania.ui.MP_SoftIntroductionActivity;
import com.drasania.ui.MP_SyncActivity;
import com.drasania.ui.MP_ThoughtsListActivity;
import com.drasania.ui.MP_UserPerformanceActivity;
import com.drasania.ui.MP_UserRankingActivity;
import com.drasania.ui.MP_VerifyInvitationCodeActivity;
import com.drasania.ui.MP_WebsiteActivity;
import com.drasania.ui.MP_ZQCTaskActivity;
import com.drasania.ui.MainWebViewActivity;
import com.drasania.ui.ManageFormActivity;
import com.drasania.ui.MembersManageActivity;
import com.drasania.ui.MyLeavelApplyListActivity;
import com.drasania.ui.MySubleavelLeavelApplyListActivity;
import com.drasania.ui.ObjectiveCustomerManageActivity;
import com.drasania.ui.OriginalCustomerFilterActivity;
import com.drasania.ui.OutletListActivity;
import com.drasania.ui.PSI_OutletListActivity;
import com.drasania.ui.PossibleCustomerManageActivity;
import com.drasania.ui.SalesmanListActivity;
import com.drasania.ui.SubleavelListActivity;
import com.drasania.ui.VP_VisitPlanListActivity;
import com.drasania.utils.AMapLocationListenerProxy;
import com.drasania.utils.MenuItemExtraHelper;
import com.drasania.utils.MyHttpClientImageDownloader;
import com.drasania.utils.ResoureExchange;
import com.drasania.view.MyToast;
import com.umeng.comm.core.sdkmanager.LocationSDKManager;
import com.umeng.comm.ui.location.DefaultLocationImpl;
import com.umeng.community.example.MPCommunityActivity;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * UI和公共方法
 */
public class UIApplication extends BaseApplication implements LocationListener {
	// 通知标识
	public static int ID_NOTIFICATION = 1;

	/**
	 * Created on the first getDownloadManager call and then reused for the lifetime of the
	 * application.
	 */
	private DownloadManager mDownloadManager;

	@Override
	public void onCreate() {
		// The base class runs first, so anything it sets up exists before the models below are
		// loaded.
		super.onCreate();

		// 加载配置文件
		settingsModel = new SettingsModel(this);
		// Settings are loaded before setAppLanguage and loadServerUrl run further down, because
		// both work on the settings model.
		settingsModel.load();
		// 加载用户信息
		userModel = new UserModel(this);
		// The user model is loaded before setPushAlias, which reads the login id to build the push
		// alias.
		userModel.load();
		// 加载测验过程配置文件
		quizProgressSetting = new QuizProgressSetting(this);
		quizProgressSetting.loadQuizProgress();
		// 缓存的分类菜单
		categoryService = new CategoryService(this);
		// Unlike the models above, cacheModel on the next line is only constructed here and is not
		// loaded.
		categoryService.load();
		//缓存的评论信息
		cacheModel = new DownloadDataCacheModel(this);
		// 创建路径
		createAppPath();
		// The returned File is not kept; the call is made for Universal Image Loader's side effect
		// of creating the package-named cache directory when it is missing.
		StorageUtils.getOwnCacheDirectory(
				getApplicationContext(),
				getPackageName() + "/cache");

		// Unless a display call overrides them, images are kept in the memory cache and in the
		// disk cache.
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true).build();

		ImageLoader imageLoader = ImageLoader.getInstance();
		// Five download threads run at priority NORM_PRIORITY - 1, which is 5 - 1 = 4. Memory use
		// is capped by a 2 * 1024 * 1024 = 2,097,152-byte frequency-limited cache, and only one
		// decoded size of each image is kept in memory. Disk cache file names come from the URL's
		// hash code, and downloads go through the app's own HTTP downloader.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this)
				.threadPoolSize(5)
				.defaultDisplayImageOptions(defaultOptions)
				.threadPriority(Thread.NORM_PRIORITY - 1)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(
						new UsingFreqLimitedMemoryCache(
								2 * 1024 * 1024))
				.diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.imageDownloader(
						new MyHttpClientImageDownloader(
								getApplicationContext())).build();

		// ImageLoader is a process-wide singleton, so its configuration must be set here once
		// before any screen asks it to display an image.
		imageLoader.init(config);

		// 关闭极光Log
		JPushInterface.setDebugMode(false);
		// 极光消息推送初始化
		JPushInterface.init(this);
		// Runs only after JPushInterface.init, so the alias is registered with a started push
		// client.
		setPushAlias();

		loadServerUrl();

		// Runs on every application start, so a tenant-forced language is applied again even if
		// the user changed it earlier.
		setAppLanguage();

		// 判断是否包含UMENG_APPKEY
		String umengAppKey = getMetaDataValueFromAppByKey("UMENG_APPKEY");
		// Umeng push and the community location provider are set up only when the manifest carries
		// a non-empty UMENG_APPKEY meta-data entry. Builds without it skip both.
		if ((umengAppKey != null) && (!umengAppKey.equals(""))) {
			// 友盟推送
			PushAgent.getInstance(this).setDebugMode(true);
			PushAgent.getInstance(this).setMessageHandler(
					new UmengMessageHandler() {
						@Override
						public void dealWithNotificationMessage(Context arg0,
								UMessage msg) {
							// The default notification handling runs first; the log call after it
							// only records that a notification message arrived.
							super.dealWithNotificationMessage(arg0, msg);
							Log.e("", "### 自行处理推送消息");
						}
					});

			LocationSDKManager.getInstance().addAndUse(new DefaultLocationImpl());
		}
	}

	/**
	 * Picks the UI language from the TENANT_CODE manifest meta-data. presentation and
	 * presentation_uat force English and store language 1. presentation_cn and presentation_cn_uat
	 * force Chinese and store 0. Any other tenant leaves the resource configuration alone and only
	 * records the device language: "zh" gives 0, anything else (for example "en") gives 1.
	 */
	@Override
	public void setAppLanguage() {
		String appType = getMetaDataValueFromAppByKey("TENANT_CODE");
		// The locale is forced by changing the application Resources configuration in place, so it
		// applies to resources looked up through this context after the update.
		if (appType.equals("presentation") || appType.equals("presentation_uat")) {
			// 获得res资源对象
			Resources resources = getResources();
			// 获得设置对象
			Configuration config = resources.getConfiguration();
			// 获得屏幕参数：主要是分辨率，像素等。
			DisplayMetrics dm = resources.getDisplayMetrics();
			// 英文
			config.locale = Locale.ENGLISH;
			// 更新配置
			resources.updateConfiguration(config, dm);

			SettingsModel.instance.setLocalLanguage(1);
		} else if (appType.equals("presentation_cn") || appType.equals("presentation_cn_uat")) {
			// 获得res资源对象
			Resources resources = getResources();
			// 获得设置对象
			Configuration config = resources.getConfiguration();
			// 获得屏幕参数：主要是分辨率，像素等。
			DisplayMetrics dm = resources.getDisplayMetrics();
			// 简体语言
			config.locale = Locale.CHINESE;
			// 更新配置
			resources.updateConfiguration(config, dm);

			SettingsModel.instance.setLocalLanguage(0);
		} else {
			// 其它
			String locale = Locale.getDefault().getLanguage();
			// 1 is the fallback, so a device whose language is unknown or not Chinese is recorded
			// as English.
			int lg = 1;
			if (locale != null) {
				if (locale.equals("zh")) {
					// 设备中文语言
					lg = 0;
				}
			}
			SettingsModel.instance.setLocalLanguage(lg);
		}

		// The chosen value is saved on every branch, so the stored language always matches the
		// last start.
		SettingsModel.instance.save();
	}

	/**
	 * Registers the push alias only when a non-empty login id exists; with no logged-in user
	 * nothing is sent, and no tags are set because null is passed.
	 */
	@Override
	public void setPushAlias() {
		if (UserModel.instance.getLoginId() != null
				&& !UserModel.instance.getLoginId().equals("")) {
			// Dots in the login id are turned into underscores before use, so a login id of
			// "a.b.c" becomes the alias "a_b_c".
			JPushInterface.setAliasAndTags(getApplicationContext(),
					UserModel.instance.getLoginId().replace(".", "_"), null);
		}
	}

	@Override
	public void resumePush() {
		JPushInterface.resumePush(this);
	}

	/**
	 * Opens or creates a per-user SQLite database. The directory fields are set up first, then the
	 * helper is built and its tables are created, updated and pruned. When external storage is not
	 * mounted nothing happens, and dbHelper keeps its previous value.
	 */
	@Override
	public void createDB(String user_id) {
		createAppPath();
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// The static file name is assigned before the helper is constructed. A user id of "42"
			// gives DBPATH + "42.sqlite", so each login id has its own database file.
			DBHelper.DB_NAME = DBPATH + user_id + ".sqlite";

			dbHelper = new DBHelper(this);
			DBHelper db = (DBHelper) dbHelper;
			db.initTable();
			db.updateTable();
			// Uses the retention limit from settings to drop stored history on every database
			// open.
			db.deleteHistoryData(SettingsModel.instance.getDbStoreMaxDays());
		}
	}

	/**
	 * Creates the database lazily for the current login id on first use. If external storage was
	 * not mounted at that point, createDB leaves dbHelper unset and this returns null.
	 */
	public DBHelper getDBHelper() {
		if (dbHelper == null) {
			createDB(UserModel.instance.getLoginId());
		}

		return (DBHelper) dbHelper;
	}

	/**
	 * Fills the static path fields with trailing slashes. The db and file paths live in the
	 * app-specific external files area and temporary files in the external cache directory. Images
	 * and cache go under the shared external storage root in a folder named after the package.
	 */
	private void createAppPath() {
		try {
			// The app id from the manifest is copied to HttpMsg here, so it is set whenever paths
			// are prepared, including from createDB.
			HttpMsg.applid = getMetaDataValueFromAppByKey("applid");

			// getExternalFilesDir can return null when external storage is unavailable. The
			// resulting exception is caught below, and the path fields assigned before it keep
			// their values.
			File f = getExternalFilesDir("/db/");
			DBPATH = f.getPath() + "/";

			f = getExternalFilesDir("/file/");
			DOWNLOAD_FILE_PATH = f.getPath() + "/";

			f = getExternalCacheDir();
			TEMPFILEPATH = f.getPath() + "/";

			// These two directories are created with mkdirs when missing. The db, file and temp
			// paths are taken as returned by the platform.
			IMAGE_BASE_PATH = Environment
					.getExternalStorageDirectory().getPath() + "/"
					+ getPackageName() + "/images/";
			File image_path = new File(IMAGE_BASE_PATH);
			if (!image_path.exists()) {
				image_path.mkdirs();
			}

			CACHE_PATH = Environment.getExternalStorageDirectory()
					.getPath() + "/" + getPackageName() + "/cache/";
			File cache_path = new File(CACHE_PATH);
			if (!cache_path.exists()) {
				cache_path.mkdirs();
			}
		} catch (Exception e) {
			// On any failure the only effect is a logged, localized message; startup continues
			// with whichever paths were set.
			int resId = ResoureExchange.getInstance(this).getStringId(
					"msg_cannot_open_application");
			Log.e("MSG", getResources().getString(resId));
		}
	}

	/**
	 * 打开GPS
	 */
	@Override
	public void startGPS() {
		// Posts message 1 to gpshandler with a 200 ms delay instead of starting location at once,
		// so the work runs later on the main thread.
		gpshandler.sendEmptyMessageDelayed(1, 200);
	}

	/**
	 * 关闭GPS
	 */
	@Override
	public void closeGPS() {
		// Posts message 0 with the same 200 ms delay. Because both go through the same queue, a
		// start followed quickly by a close is handled in that order.
		gpshandler.sendEmptyMessageDelayed(0, 200);
	}

	/**
	 * Obtained from the AMap SDK each time location is enabled; the listener below wraps it.
	 */
	private LocationManagerProxy amapLocationManager;
	/**
	 * Non-null exactly while a listener is running. enableMyLocation checks it to avoid starting a
	 * second listener, and disableMyLocation clears it.
	 */
	private AMapLocationListenerProxy amapLocationListener;
	/**
	 * The milliseconds for location update cycle. 所请求的位置更新之间的毫秒数。
	 */
	private static final long mLocationUpdateMinTime = 2000;

	/**
	 * Essential For {@link #enableMyLocation}. The meters for location update cycle.
	 * 触发更新所需要的距离变化米数。
	 */
	private static final float mLocationUpdateMinDistance = 1;

	/**
	 * Handles message 1 carrying a Location in obj by storing its longitude and latitude as
	 * strings. Other message codes are ignored. Its Handler() is created while the Application is
	 * constructed, so its messages run on the main thread.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {// 创建Handler并且重写handleMessage
		public void handleMessage(Message msg) {// 处理消息的方法
			super.handleMessage(msg);

			if (msg.what == 1) {
				Location location = (Location) msg.obj;

				setLongitude(String.valueOf(location.getLongitude()));
				// 将其私有变量longitude,latitude的值设定为定位的值
				setLatitude(String.valueOf(location.getLatitude()));
			}
		}
	};

	/**
	 * Receives the delayed GPS toggle messages: 1 clears the stored coordinates and starts
	 * location, 0 stops it. Any other code does nothing.
	 */
	@SuppressLint("HandlerLeak")
	Handler gpshandler = new Handler() {// 创建Handler并且重写handleMessage
		public void handleMessage(Message msg) {// 处理消息的方法
			super.handleMessage(msg);

			if (msg.what == 1) {
				// 清空旧的经纬度后重新定位
				setLongitude(null);
				setLatitude(null);

				enableMyLocation();
			} else if (msg.what == 0) {
				disableMyLocation();
			}
		}
	};

	/**
	 * Starts AMap location updates every 2000 ms or on a move of 1 meter. It does nothing when the
	 * manifest has no non-empty AMap key. It returns true only when this call started a new
	 * listener, so it returns false if a listener was already running.
	 */
	private boolean enableMyLocation() {
		boolean result = false;

		// 判断是否包含com.amap.api.v2.apikey
		String amapKey = getMetaDataValueFromAppByKey("com.amap.api.v2.apikey");
		if ((amapKey != null) && (!amapKey.equals(""))) {
			amapLocationManager = LocationManagerProxy.getInstance(this);
			// GPS is enabled on the manager on every call, even when a listener already exists.
			amapLocationManager.setGpsEnable(true);
			if (amapLocationListener == null) {
				// 创建一个位置侦听器
				amapLocationListener = new AMapLocationListenerProxy(
						amapLocationManager);

				// Passes this object, which implements LocationListener through onLocationChanged
				// below, as the receiver of updates.
				result = amapLocationListener.startListening(this,
						mLocationUpdateMinTime, mLocationUpdateMinDistance);
			}
		}

		return result;
	}

	/**
	 * Stops the running listener, if any, and clears the field. The next enableMyLocation then
	 * builds a fresh listener instead of skipping.
	 */
	private void disableMyLocation() {
		// 关闭位置监听
		if (amapLocationListener != null) {
			amapLocationListener.stopListening();
		}
		amapLocationListener = null;
	}

	/* 位置更新调用的方法 */
	@Override
	public void onLocationChanged(Location location) {
		// Null locations are ignored, so the previous coordinates, or null after startGPS, are
		// kept.
		if (location != null) {
			latitude = String.valueOf(location.getLatitude());
			longitude = String.valueOf(location.getLongitude());
		}
	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	/**
	 * Posts the ongoing app notification. Icon and title normally use the resources "icon",
	 * "icon_offline" and "app_name". The ticker text is first set to the app name and then
	 * replaced by the online or offline study string, which becomes the content text. Tapping the
	 * notification opens the main menu.
	 */
	@Override
	public void showNotifyMsg() {
		// 设置通知消息
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager nManager = (NotificationManager) getSystemService(ns);
		CharSequence tickerText = "";// 提示信息
		long w = System.currentTimeMillis();

		int icon = ResoureExchange.getInstance(this).getDrawableId("icon");
		int icon_offline = ResoureExchange.getInstance(this).getDrawableId(
				"icon_offline");
		int appName = ResoureExchange.getInstance(this).getStringId("app_name");
		String code = getMetaDataValueFromAppByKey("TENANT_CODE");
		// With a tenant code such as "abc", the names become "icon_abc", "icon_offline_abc" and
		// "app_name_abc".
		if ((code != null) && (!code.equals(""))) {
			icon = ResoureExchange.getInstance(this).getDrawableId(
					"icon_" + code);
			icon_offline = ResoureExchange.getInstance(this).getDrawableId(
					"icon_offline_" + code);
			// A negative lookup result means no tenant offline icon was found, so the tenant's
			// normal icon is used. The tenant app name has no such fallback.
			if (icon_offline < 0) {
				icon_offline = ResoureExchange.getInstance(this)
						.getDrawableId("icon_" + code);
			}
			appName = ResoureExchange.getInstance(this).getStringId(
					"app_name_" + code);
		}

		Notification.Builder builder = new Notification.Builder(this);
		// The offline-mode flag from the user model chooses between the online and offline icon
		// here and the matching text below.
		if (!userModel.isOfflineMode()) {
			builder.setSmallIcon(icon); // 设置图标
		} else {
			builder.setSmallIcon(icon_offline); // 设置图标
		}
		builder.setContentTitle(getString(appName)).setWhen(w);
		tickerText = getString(appName);
		if (!userModel.isOfflineMode()) {
			tickerText = getString(ResoureExchange.getInstance(this)
					.getStringId("online_study"));
		} else {
			tickerText = getString(ResoureExchange.getInstance(this)
					.getStringId("offline_study"));
		}

		// 创建一个启动其他Activity的Intent
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setClass(this, MPL_MainMenuActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// Request code 0 with flags 0 is used each time, so the same PendingIntent slot is reused
		// across calls.
		PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, 0);
		builder.setContentIntent(pIntent).setContentText(tickerText);
		Notification noti = builder.getNotification();
		// Assigning the flags field replaces all flags with only FLAG_ONGOING_EVENT, which keeps
		// the user from swiping the notification away.
		noti.flags = Notification.FLAG_ONGOING_EVENT;// 常驻通知，不可清除
		// The fixed ID_NOTIFICATION means each call replaces the existing notification instead of
		// adding another, and CancelNotifyMsg removes it by the same id.
		nManager.notify(ID_NOTIFICATION, noti);// 发通知
	}

	/**
	 * Removes the notification posted by showNotifyMsg; this has no effect if none is showing.
	 */
	@Override
	public void CancelNotifyMsg() {
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager nManager = (NotificationManager) getSystemService(ns);
		nManager.cancel(ID_NOTIFICATION);
	}

	/**
	 * Receives the main-menu config response. Message 1 carries the body under "resp" and is
	 * parsed into menu items. An empty or null list fails at once with the server message. Status
	 * "0" saves the menu and reports success. Another status reports the server message, or a
	 * localized fallback when that message is empty. Any other message code counts as a
	 * communication failure.
	 */
	@SuppressLint("HandlerLeak")
	private Handler confighandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				ArrayList<MainMenuItemBean> mainmenuList = ResponseParse
						.parseDownloadMainMenuConfigFromJson(msg.getData()
								.getByteArray("resp"));
				// The list is checked before the status, so an empty list is reported as a failure
				// even when the status is "0".
				if ((mainmenuList == null) || (mainmenuList.size() == 0)) {
					downloadMenuOver(false, HttpMsg.response_msg);
					return;
				}

				if (HttpMsg.response_st.equals("0")) {
					MPLPortal_MainMenuService.saveMainMenuConfig(mainmenuList);

					downloadMenuOver(true, HttpMsg.response_msg);
				} else if ((HttpMsg.response_msg != null)
						&& (!"".equals(HttpMsg.response_msg))) {
					downloadMenuOver(false, HttpMsg.response_msg);
				} else {
					// Used when the server gave a non-zero status without any message text, so the
					// caller still gets a readable reason.
					int rId = ResoureExchange.getInstance(UIApplication.this)
							.getStringId("msg_download_menu_fail");
					downloadMenuOver(false, getString(rId));
				}
			} else {
				int rId = ResoureExchange.getInstance(UIApplication.this)
						.getStringId("communication_failed");
				downloadMenuOver(false, getString(rId));
			}
		}
	};

	/**
	 * Set by DownloadMainMenuTask. downloadMenuOver sends to it without a null check, so it must
	 * be set before a menu response arrives.
	 */
	public Handler downloadMenuHandler = null;

	/**
	 * These statics are set in onCreate. Most of this class goes through the models' instance
	 * fields instead; only userModel is read directly, in showNotifyMsg.
	 */
	private static SettingsModel settingsModel;
	private static UserModel userModel;
	private static QuizProgressSetting quizProgressSetting;
	private static CategoryService categoryService; // 分类菜单
	private static DownloadDataCacheModel cacheModel;//缓存的评论信息

	/**
	 * Maps a menu code to an action, usually starting an Activity from the calling one with the
	 * title and extras taken from the JSON string extra. It returns true for every recognized
	 * code, including codes that only show a "missing parameter" toast or do nothing. It returns
	 * false only when no branch matches, so the caller can handle the code itself.
	 */
	@Override
	public boolean handleJSBridge(Activity from, String code, String title,
			String extra) {
		// Options read from extra fall back to "0" when absent, so each option is off unless the
		// menu config sets it. The needranking option in the Category branch defaults to "1"
		// instead.
		if (code.equals("com.drasania.mpl.MyTraining")) {
			Intent intent = new Intent(from, MPL_MyTrainingActivity.class);
			intent.putExtra("downloadData", true);
			intent.putExtra("title", title);

			intent.putExtra("onlyshowdesc", MenuItemExtraHelper
					.getStringFromJSONObject(extra, "onlyshowdesc", "0"));
			intent.putExtra("frombridge", MenuItemExtraHelper
					.getStringFromJSONObject(extra, "frombridge", "0"));
			intent.putExtra("nolimitquiz", MenuItemExtraHelper
					.getStringFromJSONObject(extra, "nolimitquiz", "0"));

			// Request codes are not all unique. 18, 19, 37, 2, 72 and 127 are each used by several
			// branches, so a result handler cannot tell those destinations apart by request code
			// alone.
			from.startActivityForResult(intent, 10);

			return true;
		} else if (code.equals("com.drasania.mpl.HistoryTraining")) {
			Intent intent = new Intent(from, MPL_HistoryTrainingActivity.class);
			intent.putExtra("history", true);
			intent.putExtra("downloadData", true);
			intent.putExtra("title", title);

			intent.putExtra("onlyshowdesc", MenuItemExtraHelper
					.getStringFromJSONObject(extra, "onlyshowdesc", "0"));
			intent.putExtra("nolimitquiz", MenuItemExtraHelper
					.getStringFromJSONObject(extra, "nolimitquiz", "0"));

			from.startActivityForResult(intent, 11);

			return true;
		} else if (code.equals("com.drasania.mpl.Settings")
				|| code.equals("com.drasania.ui.SettingsActivity")) {
			Intent intent = new Intent(from, MPL_SettingsActivity.class);
			intent.putExtra("title", title);
			from.startActivityForResult(intent, 12);

			return true;
		} else if (code.equals("com.drasania.mpl.News")) {
			// The news screen always gets category1 = 0. If "ext1" is missing, the JSONException
			// is printed and the screen still opens without that extra.
			JSONObject extraJsonObj = MenuItemExtraHelper.getJSONObject(extra);
			Intent newsIntent = new Intent(from, MPL_NewsActivity.class);
			newsIntent.putExtra("groupName", title);
			int category1 = 0;
			newsIntent.putExtra("category1", category1);
			try {
				newsIntent.putExtra("ext1", extraJsonObj.getString("ext1"));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			newsIntent.putExtra("downloadData", true);

			from.startActivityForResult(newsIntent, 13);

			return true;
		} else if (code.equals("com.drasania.mpl.Category")) {
			Intent intent = new Intent(from, MP_SharingCategoryActivity.class);
			intent.putExtra("title", title);

			intent.putExtra("onlyshowdesc", MenuItemExtraHelper
					.getStringFromJSONObject(extra, "onlyshowdesc", "0"));
			intent.putExtra("needranking", MenuItemExtraHelper
					.getStringFromJSONObject(extra, "needranking", "1"));
			intent.putExtra("nolimitquiz", MenuItemExtraHelper
					.getStringFromJSONObject(extra, "nolimitquiz", "0"));

			from.startActivityForResult(intent, 37);

			return true;
		} else if (code.equals("com.drasania.rev.home")) {
			JSONObject extraJsonObj = MenuItemExtraHelper.getJSONObject(extra);
			// Needs a "categoryid" entry; without it only a toast is shown and nothing is
			// launched, though true is still returned.
			if (!extraJsonObj.isNull("categoryid")) {
				Intent intent = new Intent(from, MP_SharingHomeActivty.class);
				intent.putExtra("title", title);

				try {
					// The category id is read as a string and parsed to an int. If a later JSON
					// read throws, the remaining extras are skipped but the activity still starts.
					int id = Integer.parseInt(extraJsonObj
							.getString("categoryid"));
					intent.putExtra("categoryId", id);

					// 课程加锁的两个参数
					int lockIndex = Integer.parseInt(extraJsonObj.optString(
							"lockcourseindex", "0"));
					String lockMsg = extraJsonObj.optString("lockmsg", "");
					// Lock defaults are index 0 and an empty message when the config has no lock
					// entries.
					intent.putExtra("lockIndex", lockIndex);
					intent.putExtra("lockMsg", lockMsg);

					// 缓存过期时间，默认30，此处从json取值
					String cacheTime = extraJsonObj.optString("cacheTime", "30");
					// The cache time is passed as a string, "30" when not configured, not as a
					// number.
					intent.putExtra("cacheTime", cacheTime);

					intent.putExtra("onlyshowdesc",
							extraJsonObj.optString("onlyshowdesc", "0"));
					intent.putExtra("nolimitquiz",
							extraJsonObj.optString("nolimitquiz", "0"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				from.startActivityForResult(intent, 37);
			} else {
				int	strId = ResoureExchange.getInstance(UIApplication.this)
						.getStringId("msg_no_relative_param");
				MyToast.makeText(from, strId, 0).show();
			}

			return true;
		} else if (code.equals("com.drasania.mpl.MainMenu")) {
			// MainMenu and Logout are claimed as handled without any action, so callers will not
			// treat them as unknown codes.
			return true;
		} else if (code.equals("com.drasania.ui.Logout")) {
			return true;
		} else if (code.equals("com.drasania.mpl.Register")) {
			// If the build has an invitation code in its manifest, registration opens directly
			// with that code. Otherwise the user first goes to the invitation-code check screen.
			// Both use request code 15.
			String invitationCode = BaseApplication.instance
					.getMetaDataValueFromAppByKey("invitation_code");
			if ((invitationCode != null) && (!invitationCode.equals(""))) {
				Intent registIntent = new Intent(from,
						MPL_RegisterActivity.class);
				registIntent.putExtra("code", invitationCode);
				registIntent.putExtra("title", title);
				from.startActivityForResult(registIntent, 15);
			} else {
				Intent regist = new Intent(from,
						MP_VerifyInvitationCodeActivity.class);
				regist.putExtra("title", title);
				from.startActivityForResult(regist, 15);
			}

			return true;
		} else if (code.equals("com.drasania.mpl.ForgetPwd")) {
			// This Intent is built with the application context rather than the calling activity,
			// but it is still started through the activity.
			Intent intent = new Intent(this, MPL_ForgetPwdActivity.class);
			intent.putExtra("title", title);
			from.startActivityForResult(intent, 16);

			return true;
		} else if (code.equals("com.drasania.downloadmanager")) { // 下载管理
			Intent intent = new Intent(from, MP_DownloadManageActivity.class);
			intent.putExtra("title", title);
			from.startActivityForResult(intent, 28);

			return true;
		} else if (code.equals("com.drasania.mpl.recent")) {
			Intent intent = new Intent(from, MP_LearnRecordActivity.class);
			intent.putExtra("title", title);

			intent.putExtra("onlyshowdesc", MenuItemExtraHelper
					.getStringFromJSONObject(extra, "onlyshowdesc", "0"));
			intent.putExtra("nolimitquiz", MenuItemExtraHelper
					.getStringFromJSONObject(extra, "nolimitquiz", "0"));

			from.startActivityForResult(intent, 29);

			return true;
		} else if (code.contains("com.drasania.mpcontent")) { // 自定义页面
			JSONObject extraJsonObj = MenuItemExtraHelper.getJSONObject(extra);
			if (!extraJsonObj.isNull("url")) {
				Intent content = new Intent(from, MainWebViewActivity.class);
				content.putExtra("title", title);
				try {
					content.putExtra("ext1", extraJsonObj.getString("url"));
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				from.startActivityForResult(content, 18);
			} else {
				int strId = ResoureExchange.getInstance(UIApplication.this)
						.getStringId("msg_no_relative_param");
				MyToast.makeText(from, strId, 0)
						.show();
			}

			return true;
		} else if (code.contains("com.drasania.mp.dynamicform")) { // 自定义动态表单
			// The form id from extra goes into ext1, and ext2 is always empty. The reserveexam
			// branch below builds the same form Intent.
			JSONObject extraJsonObj = MenuItemExtraHelper.getJSONObject(extra);
			if (!extraJsonObj.isNull("formid")) {
				Intent content = new Intent(from, ManageFormActivity.class);
				content.putExtra("from", "mainmenu");
				content.putExtra("title", title);
				try {
					content.putExtra("ext1", extraJsonObj.getString("formid"));
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				content.putExtra("ext2", "");
				from.startActivityForResult(content, 19);
			} else {
				int strId = ResoureExchange.getInstance(UIApplication.this)
						.getStringId("msg_no_relative_param");
				MyToast.makeText(from, strId, 0)
						.show();
			}

			return true;
		} else if (code.equals("com.drasania.mpl.reserveexam")) { // 免费预约考试
			JSONObject extraJsonObj = MenuItemExtraHelper.getJSONObject(extra);
			if (!extraJsonObj.isNull("formid")) {
				Intent content = new Intent(from, ManageFormActivity.class);
				content.putExtra("from", "mainmenu");
				content.putExtra("title", title);
				try {
					content.putExtra("ext1", extraJsonObj.getString("formid"));
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				content.putExtra("ext2", "");

				from.startActivityForResult(content, 19);
			} else {
				int strId = ResoureExchange.getInstance(UIApplication.this)
						.getStringId("msg_no_relative_param");
				MyToast.makeText(from, strId, 0)
						.show();
			}

			return true;
		}

		else if (code.contains("com.drasania.crm.originalcustomer")) { // 原始客户名单
			// Each CRM customer screen receives only the title, with its own request code from 20
			// to 24.
			Intent intent = new Intent(from, OriginalCustomerFilterActivity.class);
			intent.putExtra("title", title);
			from.startActivityForResult(intent, 20);

			return true;
		} else if (code.contains("com.drasania.crm.potentialcustomer")) { // 潜在客户管理
			Intent intent = new Intent(from, PossibleCustomerManageActivity.class);
			intent.putExtra("title", title);
			from.startActivityForResult(intent, 21);

			return true;
		} else if (code.contains("com.drasania.crm.targetcustomer")) { // 目标客户管理
			Intent intent = new Intent(from, ObjectiveCustomerManageActivity.class);
			intent.putExtra("title", title);
			from.startActivityForResult(intent, 22);

			return true;
		} else if (code.contains("com.drasania.crm.customer")) { // 客户管理
			Intent intent = new Intent(from, MembersManageActivity.class);
			intent.putExtra("title", title);
			from.startActivityForResult(intent, 23);

			return true;
		} else if (code.contains("com.drasania.crm.directorauditing")) { // 生成审核
			Intent intent = new Intent(from, SalesmanListActivity.class);
			intent.putExtra("title", title);
			from.startActivityForResult(intent, 24);

			return true;
		}
		else if (code.contains("com.drasania.crm.myprofit")) { // 盈亏分析
			Intent intent = new Intent(from, CustomerProductListActivity.class);
			intent.putExtra("title", title);
			from.startActivityForResult(intent, 38);

			return true;
		}
		else if (code.contains("com.drasania.crm.wealthexpert")) { // 财富专家
			// Reuses the web view screen with an empty URL and an "operate" extra of
			// "riskAppraisal", under request code 18.
			Intent intent = new Intent(from, MainWebViewActivity.class);
			intent.putExtra("title", title);
			intent.putExtra("ext1",	"");
			intent.putExtra("operate", "riskAppraisal");
			from.startActivityForResult(intent, 18);

			return true;
		}				
		else if (code.contains("com.drasania.crm.myEvent")) { // 我的活动
			// Activities and notifications share one list screen and are told apart by the
			// eventType extra and by request codes 114 and 115.
			Intent intent = new Intent(from, EventListActivity.class);
			intent.putExtra("title", title);
			intent.putExtra("eventType", "activity");
			from.startActivityForResult(intent, 114);

			return true;
		}
		else if (code.contains("com.drasania.mpl.training.notification")) { // 通知
			Intent intent = new Intent(from, EventListActivity.class);
			intent.putExtra("title", title);
			intent.putExtra("eventType", "notification");
			from.startActivityForResult(intent, 115);

			return true;
		}
		else if (code.equals("com.drasania.ui.VP_VisitPlanListActivity")) {
			// The raw extra string is passed through as "menuextra", so the target screen reads
			// its own options from it.
			Intent intent = new Intent(from, VP_VisitPlanListActivity.class);
			intent.putExtra("menuextra", extra);
			intent.putExtra("title", title);
			intent.putExtra("from", "userList");
			from.startActivityForResult(intent, 71);

			return true;
		} else if (code.equals("com.drasania.ui.MPC_SyncActivity")) {
			Intent intent = new Intent(from, MPC_SyncActivity.class);
			intent.putExtra("menuextra", extra);
			intent.putExtra("title", title);
			from.startActivityForResult(intent, 72);

			return true;

		} else if (code.equals("com.drasania.Survey")) { // 实地拜访调查
			Intent intent = new Intent(from, MPC_SurveyListActivity.class);
			intent.putExtra("title", title);
			intent.putExtra("menuextra", extra);
			from.startActivityForResult(intent, 73);

			return true;
		} else if (code.equals("com.drasania.crm.changeuser")) { // 切换销售代表
			// Claimed as handled with no action, like MainMenu and Logout.
			return true;
		} else if (code.equals("com.drasania.credit.mgmt")) { // 我的学分
			Intent intent = new Intent(from, MP_MyCreditActivity.class);
			intent.putExtra("title", title);
			intent.putExtra("menuextra", extra);
			from.startActivityForResult(intent, 30);

			return true;
		} else if (code.equals("com.drasania.myinfo.mgmt")) { // 我的信息
			Intent intent = new Intent(from, MP_MyInfoActivity.class);
			intent.putExtra("title", title);
			intent.putExtra("menuextra", extra);
			from.startActivityForResult(intent, 31);

			return true;
		} else if (code.equals("com.drasania.quiz")) { // 问答
			// Opens the quiz form with no presence check, unlike other branches. A missing "ext1"
			// only prints a trace and the form opens without it.
			JSONObject extraJsonObj = MenuItemExtraHelper.getJSONObject(extra);
			Intent intent = new Intent(from, MPQ_ManageFormActivity.class);
			intent.putExtra("title", title);
			try {
				intent.putExtra("ext1", extraJsonObj.getString("ext1"));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			from.startActivityForResult(intent, 25);

			return true;
		} else if (code.equals("com.drasania.mppage.about")) { // 应用程序介绍
			JSONObject extraJsonObj = MenuItemExtraHelper.getJSONObject(extra);
			if (!extraJsonObj.isNull("url")) {
				Intent content = new Intent(from, MP_SoftIntroductionActivity.class);
				content.putExtra("title", title);
				try {
					content.putExtra("ext1", extraJsonObj.getString("url"));
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				from.startActivityForResult(content, 18);
			} else {
				int strId = ResoureExchange.getInstance(UIApplication.this)
						.getStringId("msg_no_relative_param");
				MyToast.makeText(from, strId, 0)
						.show();
			}

			return true;
		} else if (code.equals("com.drasania.ui.PSI_OutletListActivity")) {
			Intent intent = new Intent(from, PSI_OutletListActivity.class);
			intent.putExtra("menuextra", extra);
			intent.putExtra("title", title);
			from.startActivityForResult(intent, 2);

			return true;
		} else if (code.equals("com.drasania.ui.PSI_Check_SearchActivity")) {
			// These PSI codes all open the same outlet list and differ only in the "action" extra,
			// and all use request code 2.
			Intent intent = new Intent(from, PSI_OutletListActivity.class);
			intent.putExtra("action", "CHECK_SEARCH");
			intent.putExtra("title", title);
			from.startActivityForResult(intent, 2);

			return true;
		} else if (code.equals("com.drasania.ui.PSI_Sales_SearchActivity")) {
			Intent intent = new Intent(from, PSI_OutletListActivity.class);
			intent.putExtra("action", "SALES_SEARCH");
			intent.putExtra("title", title);
			intent.putExtra("menuextra", extra);
			from.startActivityForResult(intent, 2);

			return true;
		} else if (code.equals("com.drasania.ui.PSI_Outlet_CommentActivity")) {
			Intent intent = new Intent(from, PSI_OutletListActivity.class);
			intent.putExtra("action", "OUTLET_COMMENT");
			intent.putExtra("title", title);
			from.startActivityForResult(intent, 2);

			return true;
		} else if (code.equals("com.drasania.ui.PSI_ManageMaterialActivity")) {
			Intent intent = new Intent(from, PSI_OutletListActivity.class);
			intent.putExtra("action", "MANAGE_MATERIAL");
			intent.putExtra("title", title);
			from.startActivityForResult(intent, 2);

			return true;
		} else if (code.equals("com.drasania.ui.MPTS_TargetMenuListActivity")) {
			Intent intent = new Intent(from, MPTS_TargetMenuListActivity.class);
			intent.putExtra("title", title);
			intent.putExtra("menuextra", extra);
			from.startActivityForResult(intent, 2);

			return true;
		} else if (code.equals("com.drasania.mpws")) {
			Intent intent = new Intent(from, MPWS_PeriodListActivity.class);
			intent.putExtra("title", title);
			intent.putExtra("menuextra", extra);
			from.startActivityForResult(intent, 2);

			return true;
		} else if (code.equals("com.drasania.leave.submit")) {
			Intent intent = new Intent(from, AddLeavelInfoActivity.class);
			intent.putExtra("title", title);
			from.startActivityForResult(intent, 100);

			return true;
		} else if (code.equals("com.drasania.leave.myleave")) {
			Intent intent = new Intent(from, MyLeavelApplyListActivity.class);
			intent.putExtra("title", title);
			from.startActivityForResult(intent, 101);

			return true;
		} else if (code.equals("com.drasania.leave.subleave")) {
			Intent intent = new Intent(from,
					MySubleavelLeavelApplyListActivity.class);
			intent.putExtra("title", title);
			from.startActivityForResult(intent, 102);

			return true;
		} else if (code.equals("com.drasania.crm.leader.stores")) { // 拜访门店统计
			// -- 领导看门店
			JSONObject extraJsonObj = MenuItemExtraHelper.getJSONObject(extra);
			if (!extraJsonObj.isNull("type")) {
				Intent intent = new Intent(from, OutletListActivity.class);
				intent.putExtra("title", title);
				try {
					intent.putExtra("businessType",
							extraJsonObj.getString("type"));
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				from.startActivityForResult(intent, 39);
			} else {
				int strId = ResoureExchange.getInstance(UIApplication.this)
						.getStringId("msg_no_relative_param");
				MyToast.makeText(from, strId, 0)
						.show();
			}

			return true;
		} else if (code.equals("com.drasania.crm.leader.persons")) { // 拜访门店统计
			// -- 领导看下属
			JSONObject extraJsonObj = MenuItemExtraHelper.getJSONObject(extra);
			if (!extraJsonObj.isNull("type")) {
				Intent intent = new Intent(from, SubleavelListActivity.class);
				intent.putExtra("title", title);
				intent.putExtra("from", "mainmenu");
				try {
					intent.putExtra("businessType",
							extraJsonObj.getString("type"));
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				from.startActivityForResult(intent, 40);
			} else {
				int strId = ResoureExchange.getInstance(UIApplication.this)
						.getStringId("msg_no_relative_param");
				MyToast.makeText(from, strId, 0)
						.show();
			}

			return true;
		}

		else if (code.equals("com.drasania.payment.myaccount")) { // 学术推广余额查询
			Intent intent = new Intent(from, MPP_MyAccountActivity.class);
			intent.putExtra("title", title);
			from.startActivityForResult(intent, 113);

			return true;
		} else if (code.equals("com.drasania.sharing.search")) { // 搜索
			Intent intent = new Intent(from, MP_SharingSearchHomeActivity.class);
			intent.putExtra("title", title);

			intent.putExtra("onlyshowdesc", MenuItemExtraHelper
					.getStringFromJSONObject(extra, "onlyshowdesc", "0"));
			intent.putExtra("nolimitquiz", MenuItemExtraHelper
					.getStringFromJSONObject(extra, "nolimitquiz", "0"));

			from.startActivityForResult(intent, 116);

			return true;
		} else if (code.equals("com.drasania.learning.note")) { // 我的心得
			JSONObject extraJsonObj = MenuItemExtraHelper.getJSONObject(extra);
			if (!extraJsonObj.isNull("categoryid")) {
				Intent intent = new Intent(from, MP_ThoughtsListActivity.class);
				intent.putExtra("title", title);
				try {
					int id = Integer.parseInt(extraJsonObj
							.getString("categoryid"));
					intent.putExtra("categoryId", id);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				from.startActivityForResult(intent, 117);
			} else {
				int strId = ResoureExchange.getInstance(UIApplication.this)
						.getStringId("msg_no_relative_param");
				MyToast.makeText(from, strId, 0)
						.show();
			}

			return true;
		} else if (code.equals("com.drasania.website")) { // 浏览网页
			Intent intent = new Intent(from, MP_WebsiteActivity.class);
			intent.putExtra("title", title);
			from.startActivityForResult(intent, 118);

			return true;
		} else if (code.equals("com.drasania.mpl.collection")) {
			Intent intent = new Intent(from, MP_MyCollectionsActivity.class);
			intent.putExtra("title", title);
			from.startActivityForResult(intent, 119);

			return true;
		} else if (code.equals("com.drasania.zaltetro")) {
			JSONObject extraJsonObj = MenuItemExtraHelper.getJSONObject(extra);
			if (!extraJsonObj.isNull("kefugroupid")) {
				// The visitor login is made before the group id is read, so it happens even if
				// reading the id fails afterwards.
				KFAPIs.visitorLogin(from);
				try {
					// 会话组ID
					String workgroupID = extraJsonObj.getString("kefugroupid");
					// The login id is set as the nickname tag before the chat screen is opened.
					KFAPIs.setTagNickname(UserModel.instance.getLoginId(),
							from);
					startChat(title, workgroupID, from);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				int strId = ResoureExchange.getInstance(UIApplication.this)
						.getStringId("msg_no_relative_param");
				MyToast.makeText(from, strId, 0)
						.show();
			}
			return true;
		} else if (code.equals("com.drasania.category.ranking")) { // 分类排行
			JSONObject extraJsonObj = MenuItemExtraHelper.getJSONObject(extra);
			if (!extraJsonObj.isNull("categoryid")) {
				Intent intent = new Intent(from, MP_UserRankingActivity.class);
				intent.putExtra("title", title);
				try {
					// Here the category id is passed as a string, whereas the home and notes
					// branches pass it as a parsed int.
					intent.putExtra("categoryId",
							extraJsonObj.getString("categoryid"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				from.startActivityForResult(intent, 121);

			} else {
				int strId = ResoureExchange.getInstance(UIApplication.this)
						.getStringId("msg_no_relative_param");
				MyToast.makeText(from, strId, 0)
						.show();
			}
			return true;
		}

		else if (code.equals("com.drasania.useraudit.mgmt")) { // 绩效管理
			JSONObject extraJsonObj = MenuItemExtraHelper.getJSONObject(extra);
			// Needs a "selfaudit" entry, which is passed on as a string along with the full extra.
			if (!extraJsonObj.isNull("selfaudit")) {
				Intent intent = new Intent(from, MP_UserPerformanceActivity.class);
				intent.putExtra("title", title);
				intent.putExtra("menuextra", extra);
				try {
					intent.putExtra("selfaudit", extraJsonObj.getString("selfaudit"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				from.startActivityForResult(intent, 123);
			} else {
				int strId = ResoureExchange.getInstance(UIApplication.this)
						.getStringId("msg_no_relative_param");
				MyToast.makeText(from, strId, 0)
						.show();
			}
			return true;
		} else if (code.equals("com.drasania.useraudit.sync")) { // 客户数据同步
			Intent intent = new Intent(from, MP_SyncActivity.class);
			intent.putExtra("menuextra", extra);
			intent.putExtra("title", title);
			// Shares request code 72 with the MPC sync branch, though it opens a different sync
			// screen.
			from.startActivityForResult(intent, 72);

			return true;
		} else if (code.equals("com.drasania.appcommunity")) {   //社区
			Intent intent = new Intent(from, MPCommunityActivity.class);
			intent.putExtra("title", title);
			from.startActivityForResult(intent, 124);

			return true;
		}
		else if (code.equals("com.drasania.point.ranking")) { // 积分排行榜
			Intent intent = new Intent(from, MP_ScoreRankingActivity.class);
			intent.putExtra("title", title);
			from.startActivityForResult(intent, 125);

			return true;
		} else if (code.equals("com.drasania...")) { // 购物城
			// Needs a "url" entry, which becomes the mall's "indexUrl"; without it a toast is
			// shown.
			JSONObject extraJsonObj = MenuItemExtraHelper.getJSONObject(extra);
			if (!extraJsonObj.isNull("url")) {
				Intent intent = new Intent(from, MP_MallActivity.class);
				intent.putExtra("title", title);
				try {
					intent.putExtra("indexUrl", extraJsonObj.getString("url"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				from.startActivityForResult(intent, 126);
			} else {
				int strId = ResoureExchange.getInstance(UIApplication.this)
						.getStringId("msg_no_relative_param");
				MyToast.makeText(from, strId, 0)
						.show();
			}
			return true;
		} else if (code.equals("com.drasania.l2p.scorecard")) { // 记分卡
			Intent intent = new Intent(from, MP_ScoreCardTemplateListActivity.class);
			intent.putExtra("title", title);
			from.startActivityForResult(intent, 127);

			return true;
		} else if (code.equals("com.drasania.zqc.surveytask")) { // 问卷任务
			Intent intent = new Intent(from, MP_ZQCTaskActivity.class);
			intent.putExtra("title", title);
			intent.putExtra("extra", extra);
			// Unlike the scorecard branch, which shares request code 127, this one also forwards
			// the raw extra under the key "extra".
			from.startActivityForResult(intent, 127);

			return true;
		}

		// Reached only when no branch matched the code.
		return false;
	}

	/**
	 * Both avatar bitmaps are decoded from resources on every call and passed with a hidden-title
	 * value of false, menu style 5, no nickname and no transfer target, as the inline notes
	 * describe.
	 */
	private void startChat(String titleStr, String workgroupID, Activity from) {
		Bitmap kefuAvatarBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.zaltetro_kefu); // 坐席头像
		Bitmap userAvatarBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.zaltetro_user); // 用户头像
		KFAPIs.startChat(from, workgroupID, titleStr, // 顶部标题栏文字
				null, // 用户昵称
				Boolean.valueOf(false), // 是否隐藏顶部标题栏
				5, // 聊天菜单的背景和按钮
				kefuAvatarBitmap, // 坐席头像
				userAvatarBitmap, // 用户头像
				Boolean.valueOf(false), // 是否显示转人工按钮
				Boolean.valueOf(false), // 是否使用震动、提示音
				null // 转人工按钮点击后从该类跳转到下个页面
		);
	}

	/**
	 * Adds no behaviour and only delegates to the base implementation.
	 */
	@Override
	public void LoginTask(){
		super.LoginTask();
	}

	/**
	 * Posts the main-menu config request for the current user and app version. The caller's
	 * Handler is stored first, so confighandler knows where to report. Only one pending caller is
	 * kept; a second call before the reply replaces the first caller's Handler.
	 */
	@Override
	public void DownloadMainMenuTask(int appVerCode, Handler mainmenuHandler) {
		downloadMenuHandler = mainmenuHandler;

		// The service URL comes from settings, and the POST body is built from the user's auto id
		// and the given version code.
		HttpEngine g_httpEngine = new HttpEngine(SettingsModel.instance
				.getService_Url(), RequestBuilder
				.getMainMenuConfigJson_Request(UserModel.instance.getAutoId(),
						appVerCode), "POST", this);
		g_httpEngine.setHandlerType(0);
		// 消息句柄，用于接收返回数据
		g_httpEngine.setHttpListener(confighandler);
		// The request runs in the shared task pool, and its reply comes back through
		// confighandler.
		HttpTaskPool.getInstance().submit(g_httpEngine);
	}

	/**
	 * Reports to the Handler stored by DownloadMainMenuTask. The message has no what code; the
	 * outcome is in its data under "downloadMenuSuccess" and "resultMsg".
	 */
	private void downloadMenuOver(boolean flag, String msgStr) {
		Message mMessage = new Message();
		Bundle bundler = new Bundle();
		bundler.putBoolean("downloadMenuSuccess", flag);
		bundler.putString("resultMsg", msgStr);
		mMessage.setData(bundler);
		downloadMenuHandler.sendMessage(mMessage);
	}

	/**
	 * Starts the two-step upload chain. The caller's Handler and Activity are stored in public
	 * fields, because both response handlers and uploadOver read them later.
	 */
	@Override
	public void uploadQuizResultTask(Handler uploadHandler, Activity mactivity) {
		// These assignments come before any request is sent, so uploadOver and the timeout check
		// have a target even if the chain moves straight to action details.
		uploadResultHandler = uploadHandler;
		fromActivity = mactivity;

		// 上传状态2、类型"B"的测验结果
		List<QuestionaireResultInfo> unQr = MPLPortal_SQLiteServices
				.getAllQuestionaireResultListByUploadStatus(
						2,
						"B");
		// Results with upload status 2 and type "B" are sent first. With none pending the chain
		// jumps straight to the action-details step.
		if (unQr != null && unQr.size() > 0) {
			// The request body is built here for the log and then built again below for the actual
			// POST.
			Log.e("MSG", RequestBuilder
					.getUploadJson_QuestionaireResult_Request(
							UserModel.instance.getAutoId(), unQr));

			HttpEngine g_httpEngine = new HttpEngine(SettingsModel.instance
					.getService_Url(), RequestBuilder
					.getUploadJson_QuestionaireResult_Request(
							UserModel.instance.getAutoId(), unQr),
					"POST", this);
			g_httpEngine.setHandlerType(0);
			// 消息句柄，用于接收返回数据
			g_httpEngine.setHttpListener(uploadQuestionResultHandler);
			HttpTaskPool.getInstance().submit(g_httpEngine);
		} else {
			uploadActionDetailsTask();
		}
	}

	/**
	 * Second step of the chain, also callable directly. An empty or null request string means
	 * nothing to send, so success is reported at once with an empty message.
	 */
	@Override
	public void uploadActionDetailsTask() {
		String requestString = RequestBuilder
				.getUploadJson_ActionDetails_Request(UserModel.instance
						.getAutoId());

		Log.e("MSG", requestString);

		if ((requestString != null) && (requestString.length() > 0)) {
			HttpEngine g_httpEngine = new HttpEngine(SettingsModel.instance
					.getService_Url(), requestString, "POST", this);
			g_httpEngine.setHandlerType(0);
			// 消息句柄，用于接收返回数据
			g_httpEngine.setHttpListener(uploadActionDetailsHandler);
			HttpTaskPool.getInstance().submit(g_httpEngine);
		} else {
			// Without pending action details the caller still receives exactly one result message,
			// reported as a success.
			uploadOver(true, "");
		}
	}

	/**
	 * Handles the quiz-result reply. After a timeout or lockout check, results are marked uploaded
	 * only when the status is "0" and the server's returnCount is above 0. The chain then goes on
	 * to action details whatever the status, and message 2 ends it with a communication failure.
	 */
	@SuppressLint("HandlerLeak")
	private Handler uploadQuestionResultHandler = new Handler() {// 创建Handler并且重写handleMessage
		public void handleMessage(Message msg) {// 处理消息的方法
			if (msg.what == 1) {
				Map<String, Object> returnMap;
				returnMap = ResponseParse
						.parseUploadQuestionaireResultResponseFromJson(msg
								.getData().getByteArray("resp"));

				// The calling Activity stored by uploadQuizResultTask is passed for the timeout or
				// lockout handling; when that check returns true the chain stops here with a
				// failure.
				if (ResponseParse.handleTimeoutandLockout(fromActivity,
						HttpMsg.response_st, HttpMsg.response_msg)) {
					uploadOver(false, HttpMsg.response_msg);
					return;
				}
				// returnCount is unboxed as an Integer, so this relies on returnMap holding that
				// key whenever the map is non-null and the status is "0".
				if (returnMap != null && HttpMsg.response_st.equals("0")
						&& ((Integer) returnMap.get("returnCount")) > 0) {
					MPLPortal_SQLiteServices
							.updateQuestionaireResultStatus(0);
				}

				// Action details are uploaded even when the quiz-result status was not "0", so one
				// failed step does not block the other.
				uploadActionDetailsTask();
			} else if (msg.what == 2) {
				// On message 2 the chain ends here, and no action-details upload is attempted.
				int rId = ResoureExchange.getInstance(UIApplication.this)
						.getStringId("communication_failed");
				uploadOver(false, getString(rId));
			}
		}
	};

	/**
	 * Handles the action-details reply, the last step of the chain. Successful replies with a
	 * positive returnCount mark the details uploaded. Every message-1 path, whatever the status,
	 * reports success with the server message, and message 2 reports a communication failure.
	 */
	@SuppressLint("HandlerLeak") 
	private Handler uploadActionDetailsHandler = new Handler() {// 创建Handler并且重写handleMessage
		public void handleMessage(Message msg) {// 处理消息的方法
			if (msg.what == 1) {
				Map<String, Object> returnMap;
				returnMap = ResponseParse
						.parseUploadActionDetailsResponseFromJson(msg.getData()
								.getByteArray("resp"));

				if (ResponseParse.handleTimeoutandLockout(fromActivity,
						HttpMsg.response_st, HttpMsg.response_msg)) {
					// This is the only path that uses the three-argument uploadOver, so the caller
					// also receives the raw status under "uploadStatus".
					uploadOver(HttpMsg.response_st, false, HttpMsg.response_msg);
					return;
				}
				// Stored details are marked uploaded only for status "0" with a positive
				// returnCount. In every other message-1 case they stay pending, and success is
				// still reported below.
				if (returnMap != null && HttpMsg.response_st.equals("0")
						&& ((Integer) returnMap.get("returnCount")) > 0) {
					MPLPortal_SQLiteServices.updateActionDetailsStatus(null);
				}

				uploadOver(true, HttpMsg.response_msg);
			} else if (msg.what == 2) {
				int rId = ResoureExchange.getInstance(UIApplication.this)
						.getStringId("communication_failed");
				uploadOver(false, getString(rId));
			}
		}
	};

	/**
	 * Sends the chain's single outcome to the stored caller Handler, with the data keys
	 * "uploadSuccess" and "resultMsg" and no what code.
	 */
	private void uploadOver(boolean flag, String msgStr) {
		Message mMessage = new Message();
		Bundle bundler = new Bundle();
		bundler.putBoolean("uploadSuccess", flag);
		bundler.putString("resultMsg", msgStr);
		mMessage.setData(bundler);
		uploadResultHandler.sendMessage(mMessage);
	}

	/**
	 * Same as above but also carries the server status string, which the timeout or lockout path
	 * uses.
	 */
	private void uploadOver(String status, boolean flag, String msgStr) {
		Message mMessage = new Message();
		Bundle bundler = new Bundle();
		bundler.putString("uploadStatus", status);
		bundler.putBoolean("uploadSuccess", flag);
		bundler.putString("resultMsg", msgStr);
		mMessage.setData(bundler);
		uploadResultHandler.sendMessage(mMessage);
	}

	/**
	 * Set by uploadQuizResultTask. Both uploadOver variants send to it without a null check, so a
	 * call to uploadActionDetailsTask with no prior upload start needs this set by other means.
	 */
	public Handler uploadResultHandler = null;
	/**
	 * Kept only so the response handlers can pass an Activity to the timeout or lockout check.
	 */
	public Activity fromActivity = null;

	/**
	 * Lazily builds one DownloadManager on the app's content resolver and package name and returns
	 * it as Object, so callers cast it to DownloadManager.
	 */
	@Override
	public Object getDownloadManager() {
		if (mDownloadManager == null) {
			mDownloadManager = new DownloadManager(getContentResolver(),
					getPackageName());
			// Enabled once, at creation, so every later caller shares the same manager with access
			// to all downloads turned on.
			mDownloadManager.setAccessAllDownloads(true);
		}

		return mDownloadManager;
	}
}
