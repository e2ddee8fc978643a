/*
 * Hosts a web shop page in a WebView and connects it to the Youzan SDK. onCreate reads the title
 * and start URL from the intent extras and builds a user agent from the current one, the
 * APP_YOUZAN_UA value and the app version. It installs the page client, the chrome client and the
 * JS bridge, then loads the URL. The bridge is built with this activity as its YouzanJsHandler, so
 * onCheckUserInfo, onGetShareData and onWebReady are its callback entry points. User data reaches
 * the page through parseDataToJs, and both back paths walk the WebView history before finishing.
 */
package com.drasania.ui;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.drasania.common.BaseApplication;
import com.drasania.common.UserModel;
import com.drasania.mplcore.R;
import com.youzan.sdk.YouzanJsBridge;
import com.youzan.sdk.YouzanJsHandler;
import com.youzan.sdk.YouzanJsHelper;
import com.youzan.sdk.YouzanShareData;

public class MP_MallActivity extends Activity implements YouzanJsHandler {
	/**
	 * 获取有赞UserAgent标识
	 */
	private String APP_YOUZAN_UA;
	/**
	 * Kept as the fallback when the package lookup in onCreate fails; the value ends up as the
	 * last token of the user agent.
	 */
	private String APP_VERSION="1.0.0";
	/**
	 * 判断分享按钮是否可用
	 */
	private boolean isReadyForShare = false;
	private YouzanJsBridge youzanJsBridge;// JavaScript 与 Java 通信的JavaScript接口
	private WebView webView;
	/**
	 * Created when the field is initialised, so the same instance already exists when onCreate
	 * installs it.
	 */
	private final YouzanWebViewClient youzanWebViewClient = new YouzanWebViewClient();
	private TextView title_txt;
	/**
	 * 入口地址
	 */
	private String indexUrl;
	private Button loginButton;
	private Button wxpayButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to run before setContentView; requesting a window feature after the content is set
		// throws an AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mall);
		title_txt=(TextView)findViewById(R.id.titleText);
		// With no extras, indexUrl stays null and the title keeps whatever the layout shows.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {// 初始化标题名称
			String titleName = bundle.getString("title");
			title_txt.setText(titleName);
			indexUrl=bundle.getString("indexUrl");
		}
		APP_YOUZAN_UA=BaseApplication.instance.getMetaDataValueFromAppByKey("APP_YOUZAN_UA");
		PackageManager manager = this.getPackageManager(); 
		 // On any exception only a stack trace is printed and APP_VERSION keeps its default.
		 try {
			  PackageInfo info = manager.getPackageInfo(BaseApplication.instance.getPackageName(), 0);
			  APP_VERSION=info.versionName;
			 } catch (Exception e) {
			 e.printStackTrace();
			 }
		webView = (WebView) findViewById(R.id.webview);
		loginButton=(Button)findViewById(R.id.button_login);
		wxpayButton=(Button)findViewById(R.id.button_wxpay);
		// Stays disabled until onWebReady enables it, so the button cannot push user data before
		// the page reports it is ready.
		loginButton.setEnabled(false);
		youzanJsBridge = new YouzanJsBridge(this);
		
		
		// The clients, the bridge and the settings are all in place before loadUrl below, so the
		// first page load already uses them.
		webView.setWebViewClient(youzanWebViewClient);
		webView.setWebChromeClient(new MyWebChromeClient());
		// Page scripts reach the bridge object under the global name androidJS.
		webView.addJavascriptInterface(youzanJsBridge, "androidJS"); // 注入一个 JavaScript
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// Only on API 19 and later, cached resources are used even when stale and the network is
		// used only on a cache miss; older devices keep the default cache mode.
		if (Build.VERSION.SDK_INT >= 19) {
			webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}
		// String.valueOf turns a null user agent into the text null rather than failing; the
		// result has the form "<current UA> <APP_YOUZAN_UA> <versionName>".
		StringBuilder ua = new StringBuilder(String.valueOf(webView.getSettings().getUserAgentString()));
		ua.append(" ");
		ua.append(APP_YOUZAN_UA);
		ua.append(" ");
		ua.append(APP_VERSION);
		// Set before loadUrl, so the very first request already carries the extra tokens.
		webSettings.setUserAgentString(ua.toString());
		
		webView.loadUrl(indexUrl);
		loginButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                String userId = UserModel.instance.getLoginId();
                String userName = UserModel.instance.getUserName();
                String nickName = UserModel.instance.getLoginId();
                String telephone = "12345678901";
                int gender = 1;
                String avatar = "http://........";
                parseDataToJs(userId, nickName,userName, gender, telephone, avatar);
            }
        });
		wxpayButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            }
        });
	}
	/**
	 * Posts to the WebView's message queue, so YouzanJsHelper.passUserInfoToJs runs on the thread
	 * that owns the WebView whichever thread calls this. The login button and onCheckUserInfo both
	 * send their values this way.
	 */
	private void parseDataToJs(final String userId, final String nickName, final String userName, final int gender, final String telephone, final String avatar) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                YouzanJsHelper.passUserInfoToJs(webView, userId, nickName, userName, gender, telephone, avatar);
            }
        });
    }

	/**
	 * 获取用户信息回调
	 */
	@Override
	public void onCheckUserInfo() {
		// Builds the same set of values as the login button and sends them through parseDataToJs.
		String userId = UserModel.instance.getLoginId();
		String userName = UserModel.instance.getUserName();
        String nickName =UserModel.instance.getLoginId();
        String telephone = "12345678900";
        int gender = 1;
        String avatar = "http://........";
        parseDataToJs(userId, nickName,userName, gender, telephone, avatar);
	}
	
	/**
	 * 有赞设置分享数据的回调
	 */
	@Override
	public void onGetShareData(YouzanShareData shareData) {
		shareData.getTitle(); // 分享标题
        shareData.getDesc();// 分享描述
        shareData.getLink(); // 分享链接
        shareData.getImgUrl(); // 分享图标
	}
	/**
	 * 有赞H5 JS SDK 准备就绪回调函数
	 */
	@Override
	public void onWebReady() {
		// Enables the login button, and invalidateOptionsMenu makes the options menu be rebuilt
		// with the new ready state.
		isReadyForShare = true;
        loginButton.setEnabled(true);
        invalidateOptionsMenu();
	}
	
	 /**
	  * After every page load it calls YouzanJsHelper.setWebReady on the view, and it lets the
	  * helper take over URL loads before the default handling.
	  */
	 private class YouzanWebViewClient extends WebViewClient {
	        @Override
	        public void onPageFinished(WebView view, String url) {
	            super.onPageFinished(view, url);
	            YouzanJsHelper.setWebReady(view);
	        }

	        @Override
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {
	            // When the helper consumes the URL, returning true stops the WebView from loading
	            // it itself.
	            if (YouzanJsHelper.handlerWapWeixinPay(MP_MallActivity.this, url)) {
	                return true;
	            }
	            return super.shouldOverrideUrlLoading(view, url);
	        }

	    }
	
	/**
	 * The title left button steps back through the page history, while the close button finishes
	 * with RESULT_OK at once, whatever the history holds.
	 */
	public void clickButton(View target) {
		if (target.getId() == R.id.titleLeftButton) {// 点击返回按钮
			back();
		}  else if (target.getId() == R.id.close_btn) {// 点击关闭
			setResult(RESULT_OK);
			finish();
		}
	}
	/**
	 * Goes back one page while the WebView has history, and only finishes the activity once no
	 * pages are left.
	 */
	private void back(){
		if (webView.canGoBack()){
			webView.goBack();
		}else{
			setResult(RESULT_OK);
			finish();
		}
	}
	@Override
	/**
	 * 系统返回键
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// The back key is always consumed here and never reaches the default handling, so it
		// cannot close the activity while pages remain.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ret = true;
			back();
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	
	/**
	 * Confirms every JavaScript alert at once without showing a dialog; returning true tells the
	 * WebView the alert is handled. Each page title received replaces the title that came with the
	 * extras.
	 */
	class MyWebChromeClient extends WebChromeClient {
		// 处理javascript中的alert
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			result.confirm();
			return true;
		}
		@Override
		/**
		 * 利用网页的title作为标题
		 */
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			title_txt.setText(title);
		}
	}

}
