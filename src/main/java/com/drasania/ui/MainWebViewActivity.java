/*
 * Hosts a web page in an activity with a themed custom title bar and links the page's script to
 * native screens. onCreate reads title, ext1 and operate from the intent, then either loads ext1
 * with synced cookies or first asks the server for the URL through sendDownloadDataRequest. Page
 * script calls the "origami" object: appinvoke parses a JSON order into fcode, fname, extra and
 * isregister, checks login, then runs openFunction. showSource receives page meta values that
 * onPageFinished extracts, and showShare uses them. Screens started from here report back through
 * onActivityResult, which mostly steps back in web history and redraws the left icon with
 * refreshTitle.
 */
package com.drasania.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.drasania.common.BaseApplication;
import com.drasania.common.SettingsModel;
import com.drasania.common.UserModel;
import com.drasania.http.HttpEngine;
import com.drasania.http.HttpMsg;
import com.drasania.http.HttpTaskPool;
import com.drasania.http.request.MPContent_Request;
import com.drasania.http.response.MPContent_Response;
import com.drasania.mpcontentcore.R;
import com.drasania.utils.OFUtils;
import com.drasania.utils.ResoureExchange;
import com.drasania.utils.UserDefinedShareContent;
import com.drasania.view.MyToast;
import com.drasania.view.MyTransparentDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 显示容器
 * 
 */
public class MainWebViewActivity extends Activity {

	private String url;
	private WebView mWebView;
	/**
	 * Starts at 1 and is overwritten by every processParam call; when it is 1, appinvoke requires
	 * the logged-in state with userType 1 and loginType 1 before running openFunction.
	 */
	private int isregister = 1;
	private String title;
	private TextView titleTxt;
	private ImageView left, right, shareBtn;
	/**
	 * Read once from the application meta-data "share_usable"; onPageFinished checks it after each
	 * page to decide whether the share button appears.
	 */
	private boolean shareUsable;

	// 动作
	private String fcode; // 代码
	private String fname; // 名称
	private String extra; // 参数
	/**
	 * When it equals "event", the event fields are read from the extras and the left icon stays a
	 * back arrow even with no web history.
	 */
	private String operate;
	// 参与活动参数
	private String eventId; // 活动id
	private String eventType;// 参与活动值
	private String eventName; // 活动名称
	/**
	 * Created while the activity is constructed, so runnables posted from the JavaScript bridge
	 * thread run on the UI thread that owns the views.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Filled by showSource from the page's contentId meta tag; while it is empty, showShare shares
	 * the loaded url instead of building a content link.
	 */
	private String contentId = "";

	private String contentTitle;
	private String description = "";
	private String contentUrl;
	/**
	 * Starts empty rather than null, so thumb.hashCode() in showShare works before any page has
	 * reported a thumbnail.
	 */
	private String thumb = "";

	private ProgressBar loading_bar;
	private Dialog waitBar;

	/**
	 * Set once an event-attend action starts and cleared by the 112 result or by attendHandler, so
	 * repeated appinvoke calls cannot start a second attend flow meanwhile.
	 */
	private boolean isOpen = false;
	@Override
	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom-title feature has to be requested before setContentView, and setFeatureInt
		// can only apply it afterwards.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_mainwebview);
		// Set custom title
		int resourceIdTitle = R.layout.mpl_title;
		String titleStyle = BaseApplication.instance
				.getMetaDataValueFromAppByKey("title_style");
		// A non-empty "title_style" meta-data value names a layout that ResoureExchange resolves;
		// otherwise the default mpl_title layout is kept.
		if (titleStyle != null && !"".equals(titleStyle)) {
			resourceIdTitle = ResoureExchange.getInstance(this).getLayoutId(
					titleStyle);
		}
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, resourceIdTitle);

		shareUsable = BaseApplication.instance
				.getBooleanMetaDataValueFromAppByKey("share_usable");

		titleTxt = (TextView) findViewById(R.id.titleText);
		String titleTheme = BaseApplication.instance
				.getMetaDataValueFromAppByKey("title_btn_color");
		String left_id = "icon_menu";
		String left_back_id = "icon_back";
		String right_id = "icon_refresh";
		String loadingbar_id = "title_progress_style";
		String shareId = "icon_share";
		// A theme suffix renames every icon; for example title_btn_color "red" turns "icon_menu"
		// into "icon_menu_red" and "icon_share" into "icon_share_red".
		if (titleTheme != null && !titleTheme.equals("")) {
			left_id = left_id + "_" + titleTheme;
			left_back_id = left_back_id + "_" + titleTheme;
			right_id = right_id + "_" + titleTheme;
			loadingbar_id = loadingbar_id + "_" + titleTheme;
			shareId = shareId + "_" + titleTheme;
		}
		left = (ImageView) findViewById(R.id.titleLeftButton);
		right = (ImageView) findViewById(R.id.titleRightButton);
		right.setImageResource(ResoureExchange.getInstance(this).getDrawableId(
				right_id));
		// The refresh button stays hidden while the first page loads; onPageFinished shows it.
		right.setVisibility(View.GONE);
		loading_bar = (ProgressBar) findViewById(R.id.loading_bar);
		loading_bar.setIndeterminateDrawable(getResources().getDrawable(
				ResoureExchange.getInstance(this).getDrawableId(loadingbar_id)));
		loading_bar.setVisibility(View.VISIBLE);

		shareBtn = (ImageView) findViewById(R.id.titleShareButton);
		shareBtn.setImageResource(ResoureExchange.getInstance(this)
				.getDrawableId(shareId));

		Bundle b = this.getIntent().getExtras();
		if (b != null) {
			title = b.getString("title");
			url = b.getString("ext1");
			operate = b.getString("operate");
		}

		// b is non-null here, because operate can only be set inside the b != null branch above.
		if (operate != null && "event".equals(operate)) {
			eventId = b.getString("eventId");
			eventType = b.getString("eventType");
			eventName = b.getString("title");

			left.setImageResource(ResoureExchange.getInstance(this)
					.getDrawableId(left_back_id));
		} else {
			left.setImageResource(ResoureExchange.getInstance(this)
					.getDrawableId(left_id));
		}

		titleTxt.setText(title);

		// 加载网页
		mWebView = (WebView) findViewById(R.id.webview);

		WebSettings webSettings = mWebView.getSettings();
		webSettings.setSupportMultipleWindows(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		// 与JS交互的接口
		mWebView.addJavascriptInterface(new DemoJavaScriptInterface(), "origami");

		mWebView.setWebViewClient(new MyWebViewClient());
		mWebView.setWebChromeClient(new MyWebChromeClient());
		// With no URL in the extras, downloadHandler sets url from the server reply and then calls
		// loadUrl itself.
		if (url != null && !url.equals("")) {
			// 同步 cookies
			loadUrl();
		} else {
			// 下载风险评估资源
			sendDownloadDataRequest();
		}

	}

	/**
	 * Clears session cookies, sets the stored cookie string for url, and flushes it;
	 * createInstance must run before CookieSyncManager.getInstance() is used.
	 */
	public static void synCookies(Context context, String url) {
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();

		cookieManager.setAcceptCookie(true);
		cookieManager.removeSessionCookie();

		cookieManager
				.setCookie(url, SettingsModel.instance.getCookie());

		CookieSyncManager.getInstance().sync();
	}

	/**
	 * Registered as window.origami, so page script reaches these methods as origami.appinvoke and
	 * origami.showSource.
	 */
	class DemoJavaScriptInterface {
		@JavascriptInterface
		public void appinvoke(final String order) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					processParam(order);
					if (isregister == 1) {
						if (!UserModel.instance.isLoginStatus()
								|| UserModel.instance.userType != 1
								|| UserModel.instance.loginType != 1) {
							AlertDialog dialog = new AlertDialog.Builder(
									MainWebViewActivity.this)
									.setTitle(
											getString(R.string.simpledialog_title))
									.setMessage(
											getString(R.string.msg_relogin))
									.setCancelable(false)
									.setPositiveButton(
											getString(R.string.button_ok),
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													// A result of -1 is the value of Activity.RESULT_OK,
													// which the caller receives when the user chooses to
													// log in again.
													MainWebViewActivity.this
															.setResult(-1);
													MainWebViewActivity.this
															.finish();
												}
											})
									.setNegativeButton(
											getString(R.string.button_cancel),
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													// Cancelling leaves the page that requested the
													// action by stepping back in history.
													mWebView.goBack();
													refreshTitle();
												}
											}).create();
							dialog.show();
						} else {
							openFunction();
						}
					} else {
						openFunction();
					}
				}
			});
		}

		@JavascriptInterface
		public void showSource(String html) {
			String[] temp = OFUtils.breakStr2Array(html, "[OF]");
			String param = temp[1];

			// A key whose meta tag is absent never arrives, because the script throws on the
			// missing element, so the field keeps the value from the previous page.
			if (html.startsWith("contentId")) {
				contentId = param;
			} else if (html.startsWith("description")) {
				description = param;
			} else {
				if (html.startsWith("thumb")) {
					thumb = param;
					if (thumb != null && !"".equals(thumb)) {
						processShareData();
					} else {
						Log.e("msg", "获取网络图片路径失败");
					}
				}
			}
			Log.e("html", html);
		}
	}

	final class MyWebViewClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			loading_bar.setVisibility(View.VISIBLE);
			right.setVisibility(View.GONE);
			shareBtn.setVisibility(View.GONE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			// Each of the three injected scripts reads one meta tag's content attribute and sends
			// it to showSource under its own key prefix.
			view.loadUrl("javascript:window.origami.showSource('contentId"
					+ "[OF]"
					+ "'+ document.getElementsByName('contentId')[0].getAttribute('content'));");
			view.loadUrl("javascript:window.origami.showSource('description"
					+ "[OF]"
					+ "'+document.getElementsByName('description')[0].getAttribute('content'));");
			view.loadUrl("javascript:window.origami.showSource('thumb"
					+ "[OF]"
					+ "'+document.getElementsByName('thumb')[0].getAttribute('content'));");
			// Makes sure the fallback share.png image exists before a share can be requested.
			initImagePath();

			loading_bar.setVisibility(View.GONE);
			right.setVisibility(View.VISIBLE);
			if (shareUsable) {
				shareBtn.setVisibility(View.VISIBLE);
			}else{
				shareBtn.setVisibility(View.GONE);
			}			

		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// a page of another site opens in the browser: only the site this screen opened reaches the app's bridge
			if (!TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(MainWebViewActivity.this.url).getHost())) {
				// Returning true cancels the load in this WebView after handing the link to
				// whatever app handles ACTION_VIEW.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				return true;
			}
			// TextUtils.equals treats two null hosts as equal, so links whose host and the loaded
			// url's host are both missing also stay in this WebView.
			return super.shouldOverrideUrlLoading(view, url);
		}
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// A failed load hides sharing; the refresh button keeps whatever visibility it had.
			shareBtn.setVisibility(View.GONE);

		}
	}
	
	

	final class MyWebChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			// The alert is confirmed without showing anything; returning true tells the WebView no
			// default dialog is needed.
			result.confirm();
			return true;
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			titleTxt.setText(title);
			contentTitle = title;
			if (mWebView.canGoBack()) {
				String titleTheme = BaseApplication.instance
						.getMetaDataValueFromAppByKey("title_btn_color");
				String left_back_id = "icon_back";
				if (titleTheme != null && !titleTheme.equals("")) {
					left_back_id = left_back_id + "_" + titleTheme;
				}
				left.setImageResource(ResoureExchange.getInstance(
						MainWebViewActivity.this).getDrawableId(left_back_id));
			} 
		}
	}

	private void loadUrl() {
		String finalUrl = url;
		if (!url.contains("http")) { 
			int lastslashindex = SettingsModel.instance.getService_Url()
					.lastIndexOf("/");
			finalUrl = SettingsModel.instance.getService_Url().substring(0,
					lastslashindex)
					+ url; 
		}
		// The absolute form is stored back so shouldOverrideUrlLoading compares link hosts with
		// the real host, and showShare can share it.
		url = finalUrl;
		
		synCookies(this, finalUrl);
		mWebView.loadUrl(finalUrl);
	} 

	/**
	 * Posts a request built from the user's autoId to the service URL; the reply arrives in
	 * downloadHandler.
	 */
	private void sendDownloadDataRequest() {
		HttpEngine g_httpEngine = new HttpEngine(
				SettingsModel.instance.getService_Url(),
				MPContent_Request
						.getDownloadRiskAppraisalContentJson_Request(UserModel.instance
								.getAutoId()), "POST", this);
		g_httpEngine.setHandlerType(0);
		g_httpEngine.setHttpListener(downloadHandler);
		HttpTaskPool.getInstance().submit(g_httpEngine);
	}

	@SuppressLint("HandlerLeak")
	private Handler downloadHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) { // if responded
				Bundle data = msg.getData();
				// The parsed URL is stored before the status is checked, and the same parse fills
				// the static HttpMsg status and message read below.
				url = MPContent_Response
						.parseRiskAppraisalResultResponseFromJson(data
								.getByteArray("resp"));
				// When the timeout or lockout handling reports that it acted, nothing else is
				// shown.
				if (MPContent_Response.handleTimeoutandLockout(
						MainWebViewActivity.this, HttpMsg.response_st,
						HttpMsg.response_msg)) {
					return;
				}
				if (HttpMsg.response_st != null
						&& !"".equals(HttpMsg.response_st)) {
					// Only status "0" loads the page; any other status shows the server message,
					// and an empty status shows the message or a network error.
					if ("0".equals(HttpMsg.response_st)) {
						loadUrl();
					} else {
						MyToast.makeText(MainWebViewActivity.this,
								HttpMsg.response_msg, Toast.LENGTH_SHORT)
								.show();
					}

				} else {
					if (HttpMsg.response_msg != null
							&& !(HttpMsg.response_msg.equals(""))) {
						MyToast.makeText(MainWebViewActivity.this,
								HttpMsg.response_msg, Toast.LENGTH_SHORT)
								.show();
					} else {
						MyToast.makeText(MainWebViewActivity.this,
								R.string.network_error, Toast.LENGTH_SHORT)
								.show();
					}

				}
			} else if (msg.what == 2) { // if none responded
				MyToast.makeText(MainWebViewActivity.this,
						getString(R.string.network_error), Toast.LENGTH_SHORT)
						.show();
			}
		}
	};

	private void refreshTitle() {
		// Runs 100 ms after being posted, which is after the goBack its callers issue just before,
		// then picks the back icon when history remains or in event mode, and the menu icon
		// otherwise.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				String titleTheme = BaseApplication.instance
						.getMetaDataValueFromAppByKey("title_btn_color");
				String left_id = "icon_menu";
				String left_back_id = "icon_back";
				if (titleTheme != null && !titleTheme.equals("")) {
					left_id = left_id + "_" + titleTheme;
					left_back_id = left_back_id + "_" + titleTheme;
				}

				if (mWebView.canGoBack()) {
					left.setImageResource(ResoureExchange.getInstance(
							MainWebViewActivity.this).getDrawableId(
							left_back_id));
				} else {
					if (operate != null && "event".equals(operate)) {
						left.setImageResource(ResoureExchange.getInstance(
								MainWebViewActivity.this).getDrawableId(
								left_back_id));
					} else {
						left.setImageResource(ResoureExchange.getInstance(
								MainWebViewActivity.this).getDrawableId(left_id));
					}
				}
			}
		}, 100);
	}

	/**
	 * The left button steps back or, with no history, finishes with result 0; the right button
	 * reloads; the share button opens the share sheet after 500 ms.
	 */
	public void clickButton(View view) {
		if (view.getId() == R.id.titleLeftButton) {
			if (mWebView.canGoBack()) {
				mWebView.goBack();
				refreshTitle();
			} else {
				setResult(0);
				this.finish();
			}
		} else if (view.getId() == R.id.titleRightButton) {
			right.setVisibility(View.GONE);
			loading_bar.setVisibility(View.VISIBLE);
			mWebView.reload();
		} else if (view.getId() == R.id.titleShareButton) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					showShare();
				}
			}, 500);
		}
	}

	private void openFunction() {
		// Dispatch is by substring of fcode, and request codes 101, 111 and 112 are the ones
		// onActivityResult matches for these screens.
		String fun = fcode;
		if (fun.contains("com.drasania.mp.dynamicform")) {
			Intent intent = new Intent(MainWebViewActivity.this,
					ManageFormActivity.class);
			intent.putExtra("from", "content");
			intent.putExtra("fname", fname);
			intent.putExtra("extra", extra);
			intent.putExtra("operate", operate);
			startActivityForResult(intent, 101);
		} else if (fun.contains("com.drasania.crm.myprofit")) {
			Intent intent = new Intent(MainWebViewActivity.this,
					CustomerProductListActivity.class);
			intent.putExtra("title", fname);
			startActivityForResult(intent, 111);
		} else if (fun.contains("com.drasania.event.attend")) {
			if(!isOpen){
				try {
					JSONObject eventObj = new JSONObject(extra);
					// An attend order ({"isAttend":true}) is sent directly; anything else opens
					// the cancel screen, passing needReason with false when it is absent.
					boolean isAttend = eventObj.optBoolean("isAttend", false);
					if (isAttend) {
						sendAttendRequest(isAttend, "");
					} else {
						boolean needReason = eventObj
								.optBoolean("needReason", false);
						Intent intent = new Intent(MainWebViewActivity.this,
								CancelEventActivity.class);
						intent.putExtra("title", eventName);
						intent.putExtra("eventId", eventId);
						intent.putExtra("eventType", eventType);
						intent.putExtra("needReason", needReason);
						startActivityForResult(intent, 112);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				isOpen = true;
			}
		} else {
			// Codes not matched above are handed to the application-wide handleJSBridge with the
			// same name and extra.
			BaseApplication.instance.handleJSBridge(MainWebViewActivity.this,
					fun, fname, extra);
		}
	}

	private void processParam(String param) {
		// Fields are reset before parsing, so a malformed order leaves isregister 0 and empty
		// strings instead of the previous order's values.
		try {
			isregister = 0;
			fcode = "";
			fname = "";
			extra = "";
			JSONObject json = new JSONObject(param);
			isregister = json.optInt("isregister", 0);
			fcode = json.optString("fcode", "");
			fname = json.optString("fname", "");
			// optJSONObject returns null for a missing or non-object "extra", which leaves extra
			// as an empty string.
			JSONObject extraObj = json.optJSONObject("extra");
			if (extraObj != null) {
				extra = extraObj.toString();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isKeyDown = false;
		// The back key does what the left title button does and is always consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mWebView.canGoBack()) {
				mWebView.goBack();
				refreshTitle();
			} else {
				setResult(0);
				this.finish();
			}
			isKeyDown = true;
		} else {
			isKeyDown = super.onKeyDown(keyCode, event);
		}

		return isKeyDown;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 999 is passed straight up to this screen's caller, which also closes this screen.
		if (resultCode == 999) {
			setResult(resultCode, data);
			this.finish();
		} else {
			// Request 1 with RESULT_OK reruns the pending openFunction using the fields from the
			// last order.
			if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
				openFunction();
				mWebView.goBack();
			} else if (requestCode == 101) {
				if (resultCode == 0) {
					if (data != null) {
						Bundle bundle = data.getExtras();
						if (bundle != null) {
							// A relative returned URL is made absolute with the same service-URL
							// rule as loadUrl, then returned to the caller with result 1.
							String newUrl = bundle.getString("content");
							if (!newUrl.contains("http")) {
								int lastslashindex = SettingsModel.instance
										.getService_Url().lastIndexOf("/");
								newUrl = SettingsModel.instance.getService_Url()
										.substring(0, lastslashindex) + newUrl; 
							}
							Intent intent = new Intent();
							intent.putExtra("title", title);
							intent.putExtra("url", newUrl);
							setResult(1, intent);
							this.finish();
						}
					} else {
						mWebView.goBack();
						refreshTitle();
					}
				} else if (resultCode == Activity.RESULT_OK) { 
					mWebView.goBack();
					refreshTitle();
				}
			} else if(requestCode == 112){ 
				mWebView.goBack();
				refreshTitle();
				isOpen = false;
			}else if(requestCode == 15){ 
				setResult(200);
				this.finish();
			}else {
				// Every other request, including 111 and request 101 with a result other than 0 or
				// RESULT_OK, only steps back in history.
				mWebView.goBack();
				refreshTitle();
			}
		}
	}

	private void processShareData() {
		// Loads thumb through the shared ImageLoader; the completion callback only checks whether
		// a cache file named after thumb.hashCode() exists under CACHE_PATH, the same path
		// showShare looks for.
		ImageLoader.getInstance().loadImage(thumb, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {

			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				String tempPath = BaseApplication.CACHE_PATH + thumb.hashCode();
				File file = new File(tempPath);
				if (file.exists()) {
					Log.e("msg", "获取图片成功");
				} else {
					Log.e("msg", "获取图片失败");
				}
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {

			}
		});
	}

	/**
	 * Maps each digit to a letter, 0 to 'j' and 1 through 9 to 'a' through 'i'; for example "102"
	 * becomes "ajb". A non-digit character makes Integer.parseInt throw NumberFormatException to
	 * the caller.
	 */
	private String changeNumStrToLetterStr(String str1) {
		char[] array = str1.toCharArray();
		char[] result = new char[str1.length()];
		char[] letterStr = { 'j', 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i' };

		for (int i = 0; i < array.length; i++) {
			int number = Integer.parseInt(array[i] + "");
			char letter = letterStr[number];
			result[i] = letter;
		}
		return String.valueOf(result);
	}

	/**
	 * Writes the app icon as share.png in the cache folder only when that file does not exist yet,
	 * so later pages reuse it; any error is printed and ignored.
	 */
	private void initImagePath() {
		try {
			String path = BaseApplication.CACHE_PATH + "share.png";
			File dir = new File(path);
			if (!dir.exists()) {
				dir.createNewFile();
				int portalResId = R.drawable.icon_portal;
				String tenantCode = BaseApplication.instance.getMetaDataValueFromAppByKey("TENANT_CODE");
				// Two specific tenant codes from the meta-data use a different drawable for the
				// fallback share image.
				if(tenantCode.equals("dwmmp") || tenantCode.equals("dwmmp_uat")){
					portalResId = R.drawable.icon_dwmmp;
				}
				Bitmap pic = BitmapFactory.decodeResource(getResources(), portalResId);
				FileOutputStream fos = new FileOutputStream(dir);
				pic.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
				fos.close();
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	private void showShare() {
		if (contentId != null && !contentId.equals("")) {
			int lastslashindex = SettingsModel.instance.getService_Url()
					.lastIndexOf("/");
			this.contentUrl = SettingsModel.instance.getService_Url().substring(
					0, lastslashindex)
					+ "/content/viewcontent/html"; 

			if (this.contentUrl.contains("?")) {
				this.contentUrl = this.contentUrl
						+ "&id="
						+ contentId
						+ "&key="
						+ this.changeNumStrToLetterStr(UserModel.instance
								.getAutoId()) + "&ts="
						+ System.currentTimeMillis();
			} else {
				this.contentUrl = this.contentUrl
						+ "?id="
						+ contentId
						+ "&key="
						+ this.changeNumStrToLetterStr(UserModel.instance
								.getAutoId()) + "&ts="
						+ System.currentTimeMillis();
			}
		} else {
			this.contentUrl = url;
		}
		// Besides null and empty, the literal text "null" also counts as unset.
		if (this.contentUrl == null || "".equals(this.contentUrl)
				|| "null".equals(this.contentUrl)) {
			MyToast.makeText(this, "没有配置相关参数", Toast.LENGTH_SHORT).show();
			return;
		}

		// The SDK is initialised on each share before the OnekeyShare is built.
		ShareSDK.initSDK(this);

		final OnekeyShare oks = new OnekeyShare();

		oks.disableSSOWhenAuthorize(); 

		oks.setTitle(contentTitle);

		oks.setTitleUrl(this.contentUrl); 

		oks.setUrl(this.contentUrl); 
		if (description != null && !description.equals("")
				&& !description.equals("null")) {
			oks.setText(description);
		} else {
			oks.setText(this.contentUrl);
		}

		// Uses the thumbnail cached by processShareData when its file exists, else the share.png
		// written by initImagePath.
		String tempPath = BaseApplication.CACHE_PATH + thumb.hashCode();
		File file = new File(tempPath);
		if (file.exists()) {
			oks.setImagePath(BaseApplication.CACHE_PATH + thumb.hashCode());
		} else {
			oks.setImagePath(BaseApplication.CACHE_PATH + "share.png");
		}

		oks.setComment(""); 

		PackageManager packageManager = getApplicationContext()
				.getPackageManager();
		try {
			// The site name is the application label; if the package lookup fails, the site is
			// left unset and sharing continues.
			ApplicationInfo applicationInfo = packageManager
					.getApplicationInfo(getPackageName(), 0);
			String applicationName = (String) packageManager
					.getApplicationLabel(applicationInfo);
			oks.setSite(applicationName);
		} catch (PackageManager.NameNotFoundException e) {
			
			e.printStackTrace();
		} 
		oks.setSiteUrl(this.contentUrl);

		oks.setDialogMode();
		oks.setSilent(false);
		oks.setShareContentCustomizeCallback(new UserDefinedShareContent());
		oks.show(this);

	}

	/**
	 * Copies path1 to path2 in 1024-byte chunks; a missing source throws before the destination is
	 * opened, so nothing is created, and every exception is only printed.
	 */
	public static void copyFile(String path1, String path2) {
		File srcfile = new File(path1);
		try {
			FileInputStream fis = new FileInputStream(srcfile);
			FileOutputStream fos = new FileOutputStream(path2);
			byte[] buffer = new byte[1024];
			int len = 0;
			while ((len = fis.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
			}
			fos.flush();
			fis.close();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showWaitBar() {
		// Any earlier wait dialog is dismissed first so only one is on screen; the new one cannot
		// be cancelled by the user.
		if (waitBar != null) {
			waitBar.dismiss();
		}
		waitBar = new MyTransparentDialog(this, getResources().getString(
				R.string.loading));
		waitBar.setCanceledOnTouchOutside(false);
		waitBar.setCancelable(false);
		waitBar.show();
	}

	private void sendAttendRequest(boolean isAttend, String remarks) {
		// The wait dialog stays up until attendHandler receives the reply.
		showWaitBar();
		HttpEngine g_httpEngine = new HttpEngine(
				SettingsModel.instance.getService_Url(),
				MPContent_Request.getAttendEventJson_Request(
						UserModel.instance.getAutoId(), eventId, eventType,
						isAttend, -1, remarks), "POST", this);
		g_httpEngine.setHandlerType(0);
		g_httpEngine.setHttpListener(attendHandler);
		HttpTaskPool.getInstance().submit(g_httpEngine);
	}

	@SuppressLint("HandlerLeak")
	private Handler attendHandler = new Handler() {
		public void handleMessage(Message msg) {
			// The wait dialog is dismissed whatever the outcome, before the reply is examined.
			if (waitBar != null) {
				waitBar.dismiss();
			}
			if (msg.what == 1) { // if respond
				Bundle data = msg.getData();
				MPContent_Response.parseAttendEventResponseFromJson(data
						.getByteArray("resp"));
				if (MPContent_Response.handleTimeoutandLockout(
						MainWebViewActivity.this, HttpMsg.response_st,
						HttpMsg.response_msg)) {
					// This early return also skips the history step and the isOpen reset at the
					// end.
					return;
				}
				if (HttpMsg.response_msg != null
						&& !(HttpMsg.response_msg.equals(""))) {
					MyToast.makeText(MainWebViewActivity.this,
							HttpMsg.response_msg, Toast.LENGTH_SHORT).show();
				} else {
					MyToast.makeText(MainWebViewActivity.this,
							R.string.network_error, Toast.LENGTH_SHORT).show();
				}
			} else if (msg.what == 2) { // if none respond
				MyToast.makeText(MainWebViewActivity.this,
						getString(R.string.network_error), Toast.LENGTH_SHORT)
						.show();
			}
			// After any reply or failure, the view steps back from the event page and isOpen is
			// cleared so the action can run again.
			mWebView.goBack();
			refreshTitle();
			isOpen = false;
		}
	};
}
