/*
 * Shows a splash image for a fixed delay, then moves on to the guide screen or the login screen.
 * The layout and image come from app meta-data. With splash_style set, the screen shows a tenant
 * background or the last cached remote splash URL. Without it, the screen shows a tenant splash
 * drawable, or the app logo URL sized to that drawable. On first launch, cached data, databases
 * and saved login details are wiped first. The class also holds a registration-configuration
 * request whose handler stores the returned advertisements in preferences.
 */
package com.drasania.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.mobstat.SendStrategyEnum;
import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.drasania.common.BaseApplication;
import com.drasania.common.SettingsModel;
import com.drasania.common.UserModel;
import com.drasania.http.HttpEngine;
import com.drasania.http.HttpMsg;
import com.drasania.http.HttpTaskPool;
import com.drasania.http.request.RequestBuilder;
import com.drasania.http.response.ResponseParse;
import com.drasania.model.AdvertisementModel;
import com.drasania.mplportal.R;
import com.drasania.utils.ManageDataUtils;
import com.drasania.utils.OFUtils;
import com.drasania.utils.ResoureExchange;
import com.drasania.view.MyToast;

import java.util.ArrayList;
import java.util.Map;

/**
 * 闪屏界面
 */
public class MPL_SplashActivity extends Activity {

	/**
	 * Delay in milliseconds before leaving the splash screen.
	 */
	private static final int SPLASH_TIME = 3000;
	private DisplayImageOptions logoOptions;

	private String appType;
	private HttpEngine g_httpEngine;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// TENANT_CODE picks tenant-specific drawables by name in initActivty.
		appType = BaseApplication.instance.getMetaDataValueFromAppByKey("TENANT_CODE");
		String splash_style = BaseApplication.instance.getMetaDataValueFromAppByKey("splash_style");
		int layoutId = R.layout.activity_splash;
		if (splash_style != null && !"".equals(splash_style)) {
			// For example, splash_style "blue" loads the layout named activity_splash_blue.
			layoutId = ResoureExchange.getInstance(this).getLayoutId("activity_splash_"+splash_style);
		}
		setContentView(layoutId);
		initActivty(splash_style);

		if (SettingsModel.instance.isFirstLogin()) {
			// The flag is cleared first so this wipe runs once. Both models are saved so the flag
			// and the reset offline mode persist.
			SettingsModel.instance.setFirstLogin(false);
			ManageDataUtils.deleteRelativeData();
			ManageDataUtils.deleteAllDBData();
			deleteLoginData();
			UserModel.instance.setCanOfflineMode(0);
			UserModel.instance.save();
			SettingsModel.instance.save();
		}
		// Sets the statistics library to send its logs at app start.
		StatService.setSendLogStrategy(this, SendStrategyEnum.APP_START, 1, false);

	}
	/**
	 * Chooses and shows the splash image, then schedules the move to the next screen.
	 */
	private void initActivty(String splash_style) {
		if (splash_style != null && !"".equals(splash_style)) {
			int drawId = R.drawable.dwmmp_splash_bgimg;
			if (appType != null && !appType.equals("")) {
				// Looks for <TENANT_CODE>_splash_bgimg. A result of zero or less means no such
				// drawable; then, for a code such as "abc_uat", the part before the underscore is
				// tried, giving abc_splash_bgimg.
				drawId = ResoureExchange.getInstance(this).getDrawableId(appType + "_splash_bgimg");
				if (drawId <= 0 && OFUtils.breakStr2Array(appType, "_").length > 1 && OFUtils.breakStr2Array(appType, "_")[1].equals("uat")) {
					drawId = ResoureExchange.getInstance(this).getDrawableId(OFUtils.breakStr2Array(appType, "_")[0] + "_splash_bgimg");
				}
			}
			ImageView spashImg = (ImageView) findViewById(R.id.appSplash);
			String lastAppSplash = UserModel.instance.getAppSplash();
			// A cached splash URL longer than seven characters is loaded remotely, with the local
			// drawable shown while it loads and for an empty URI. A null or shorter value shows
			// the drawable directly.
			if(lastAppSplash!=null && lastAppSplash.length()>7){
				logoOptions = new DisplayImageOptions.Builder().showImageOnLoading(drawId).showImageForEmptyUri(drawId)
						.cacheInMemory(true).cacheOnDisk(true).build();
				ImageLoader.getInstance().displayImage(lastAppSplash, spashImg, logoOptions);
			}
			else spashImg.setImageResource(drawId);
			
		} else {
			int drawId = R.drawable.splash_portal;
			if (appType != null && !appType.equals("")) {
				// Same tenant lookup, here named splash_<code>, with the same uat fallback to the
				// part before the underscore.
				drawId = ResoureExchange.getInstance(this).getDrawableId("splash_" + appType);
				if (drawId <= 0 && OFUtils.breakStr2Array(appType, "_").length > 1 && OFUtils.breakStr2Array(appType, "_")[1].equals("uat")) {
					drawId = ResoureExchange.getInstance(this).getDrawableId("splash_" + OFUtils.breakStr2Array(appType, "_")[0]);
				}
			}
			// If no drawable is found, the default portal splash is used, so decodeResource below
			// gets a real resource.
			if (drawId <= 0) {
				drawId = R.drawable.splash_portal;
			}
			ImageView spashImg = (ImageView) findViewById(R.id.spashImg);
			logoOptions = new DisplayImageOptions.Builder().showImageOnLoading(drawId).showImageForEmptyUri(drawId)
					.cacheInMemory(true).cacheOnDisk(true).build();
			// The local bitmap's size is added to the logo URL as w and h; for example, a 720x1280
			// image gives "?w=720&h=1280", or "&w=720&h=1280" when the URL already has a '?'.
			Bitmap bmp = BitmapFactory.decodeResource(getResources(), drawId);
			int width = bmp.getWidth();
			int height = bmp.getHeight();
			if (UserModel.instance.getApplogo() != null && !UserModel.instance.getApplogo().equals("")) {
				String param = "";
				if (UserModel.instance.getApplogo().contains("?")) {
					param = "&w=" + width + "&h=" + height;
				}
				else param = "?w=" + width + "&h=" + height;
				String url = UserModel.instance.getApplogo() + param;
				ImageLoader.getInstance().displayImage(url, spashImg, logoOptions);
			} else {
				spashImg.setImageBitmap(bmp);
			}
		}

		// After SPLASH_TIME, the guide opens only if splashguide_images is set and
		// isFirstLoginLead is still true, which the guide clears when completed; otherwise login
		// starts directly.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				String splashguides = BaseApplication.instance.getMetaDataValueFromAppByKey("splashguide_images");
				if (splashguides != null && !splashguides.equalsIgnoreCase("") && SettingsModel.instance.isFirstLoginLead()) {
					Intent splashIntent = new Intent(MPL_SplashActivity.this, MPL_SplashLeadActivity.class);
					// 129 is the request code; onActivityResult checks only for RESULT_OK.
					startActivityForResult(splashIntent, 129);
				} else goToLogin();

			}

		}, SPLASH_TIME);
		"medu".equals(appType);
	}

	/**
	 * Finishing the splash means back from login does not return here.
	 */
	private void goToLogin() {
		Intent loginInent = new Intent(this, MPL_LoginActivity.class);
		startActivity(loginInent);
		finish();
	}


	/**
	 * 删除本地缓存的帐户信息
	 */
	private void deleteLoginData() {
		// Clears every entry in the login_info preferences file; mode 0 is private.
		SharedPreferences loginInfo = getSharedPreferences("login_info", 0);
		SharedPreferences.Editor edt = loginInfo.edit();
		edt.clear().commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result from the guide leaves the splash screen open.
		if(resultCode == Activity.RESULT_OK) {
			goToLogin();
		}
	}
	
	/**
	 * Sends the invitation_code meta-data value as a registration-configuration request; the reply
	 * goes to sendInvitationCodeHandler.
	 */
	private void sendInvitationCodeRequest()
	{	
		String invitation_codeStr = BaseApplication.instance.getMetaDataValueFromAppByKey("invitation_code");
		g_httpEngine = new HttpEngine(SettingsModel.instance.getService_Url(), RequestBuilder.getRegister_configuration_Request(invitation_codeStr), "POST", this);
		g_httpEngine.setHandlerType(0);
		g_httpEngine.setHttpListener(sendInvitationCodeHandler);
		HttpTaskPool.getInstance().submit(g_httpEngine);
	}
	
	@SuppressLint("HandlerLeak")
	private Handler sendInvitationCodeHandler = new Handler(){
		public void handleMessage(Message msg) {
			
			// Message what 1 carries the response bytes under "resp". Parsing returns a map and
			// also fills the HttpMsg status and message read below.
			if(msg.what == 1){
				Bundle bundle = msg.getData();
				byte[] data = bundle.getByteArray("resp");
				Map<String,Object> returnMap = ResponseParse.parseRegisterConfigurationResponseFromJson(data);
				boolean timeout = ResponseParse.handleTimeoutandLockout(MPL_SplashActivity.this, 
				        HttpMsg.response_st, HttpMsg.response_msg);
				
				if (!timeout) {
					if (HttpMsg.response_st != null && HttpMsg.response_st.equals("0")) {
						// On status "0", the map's adsList entry is stored by saveAdsInfo.
						saveAdsInfo((ArrayList<AdvertisementModel>) returnMap.get("adsList"));
					} else if (HttpMsg.response_msg != null && !"".equals(HttpMsg.response_msg)) {
						MyToast.makeText(MPL_SplashActivity.this, HttpMsg.response_msg, Toast.LENGTH_SHORT).show();
					} else {
						MyToast.makeText(MPL_SplashActivity.this, R.string.communication_failed, Toast.LENGTH_SHORT).show();
					}
				}
			}
			else if (msg.what == 2) {
				MyToast.makeText(MPL_SplashActivity.this, R.string.communication_failed, Toast.LENGTH_LONG).show();
			}
			
		}
	};
	
	/**
	 * Stores each advertisement as ads_<index>, holding its type, title, thumb and source joined
	 * by '#', plus the count in ads_size; two ads write ads_0, ads_1 and ads_size 2. A null or
	 * empty list writes nothing, so earlier entries stay.
	 */
	private void saveAdsInfo(ArrayList<AdvertisementModel> list) {
		SharedPreferences tenant_adsinfo = getSharedPreferences("tenant_adsinfo", 0);
		SharedPreferences.Editor edt = tenant_adsinfo.edit();
		if (list != null && list.size() > 0) {
			edt.putInt("ads_size", list.size());
			for (int i = 0; i < list.size(); i++) {
				AdvertisementModel ads = list.get(i);
				String infoStr = ads.getType() + "#" + ads.getTitle() + "#" + ads.getThumb() + "#" + ads.getSource();
				edt.remove("ads_" + i);
				edt.putString("ads_" + i, infoStr);
			}
			edt.commit();
		}
	}

}
