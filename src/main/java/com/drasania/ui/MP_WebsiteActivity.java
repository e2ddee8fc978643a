/*
 * Shows a web page in a WebView whose address comes from a server request, and lets the user share
 * that page. onCreate styles the custom title bar, sets up the WebView with JavaScript and a
 * bridge object exposed as origami, then posts the request. downloadHandler parses the reply into
 * url, and loadUrl turns a relative path into an absolute one, copies the stored cookie and loads
 * it. After each page finishes, injected scripts send three meta values through showSource into
 * contentId, description and thumb, which showShare reads when the share button is pressed.
 */
package com.drasania.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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
import com.drasania.http.request.MPL_Request;
import com.drasania.http.response.MPContent_Response;
import com.drasania.http.response.MPL_Response;
import com.drasania.mplcore.R;
import com.drasania.utils.OFUtils;
import com.drasania.utils.ResoureExchange;
import com.drasania.utils.UserDefinedShareContent;
import com.drasania.view.MyToast;

import java.io.File;
import java.io.FileOutputStream;

public class MP_WebsiteActivity extends Activity
{
    private WebView mWebView;
    private TextView titleTxt;
    private TextView msg_txt;
    /**
     * Used only by appinvoke to post work from the JavaScript bridge thread onto the main thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Starts as the "ext1" intent extra, is overwritten by the parsed server reply, then replaced
     * by its absolute form in loadUrl.
     */
    private String url;
    private String title;
    private ImageView right;
    private ProgressBar loading_bar;
    private ImageView shareBtn;
    /**
     * Read from the "share_usable" meta-data; decides whether onPageFinished shows the share
     * button.
     */
    private boolean shareUsable;
    /**
     * The three share fields start as "" and are reset to "" on every page start; showShare
     * refuses to share while contentId is empty.
     */
    private String contentId = "";
    /**
     * Set from the page title in onReceivedTitle and used as the share title.
     */
    private String contentTitle;
    private String contentUrl;
    private String description = "";
    private String thumb = "";
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // The custom-title feature must be requested before setContentView, and setFeatureInt must
        // come after it.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_website);
        int titleStyle = R.layout.mpl_title;
        // The "title_style" meta-data names a layout resource looked up by name; a missing or
        // empty value keeps mpl_title.
        String str_titleStyle = BaseApplication.instance.getMetaDataValueFromAppByKey("title_style");
        if(str_titleStyle!=null&&!"".equals(str_titleStyle)){
        	titleStyle = ResoureExchange.getInstance(MP_WebsiteActivity.this).getLayoutId(str_titleStyle);	
        }
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, titleStyle);
        
        shareUsable = BaseApplication.instance.getBooleanMetaDataValueFromAppByKey("share_usable");
        Bundle bundle = getIntent().getExtras();
        // Without extras, title and url stay null; url is replaced by the server reply on a
        // successful response.
        if(bundle!=null){
        	title = bundle.getString("title");
        	url = bundle.getString("ext1");
        }
        
        initTitle();
        
        msg_txt = (TextView)findViewById(R.id.msg_txt);
        
        mWebView=(WebView)findViewById(R.id.webview);
        WebSettings webSettings = mWebView.getSettings();  
        webSettings.setSupportMultipleWindows(true);  
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);  
        //设置JS可用
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Pages reach DemoJavaScriptInterface as window.origami; the scripts injected in
        // onPageFinished call its showSource.
        mWebView.addJavascriptInterface(new DemoJavaScriptInterface(), "origami");
        mWebView.setWebViewClient(new MyWebViewClient());  
        mWebView.setWebChromeClient(new MyWebChromeClient()); 
        
        // The page is not loaded here: downloadHandler loads it once the reply arrives.
        sendDownloadUrlRequest();
    }
    
    private void initTitle(){
    	titleTxt = (TextView)findViewById(R.id.titleText);
    	titleTxt.setText(title);
    	
    	String titlerStyle = "icon_menu";
    	String rightIcon = "icon_refresh";
    	String loadingBar_Style = "title_progress_style";
    	String shareButton="icon_share";
    	// A non-empty "title_btn_color" is appended to each drawable name, e.g. "red" gives
    	// "icon_menu_red", "icon_refresh_red", "title_progress_style_red" and "icon_share_red".
    	String str_titleStyle = BaseApplication.instance.getMetaDataValueFromAppByKey("title_btn_color");
    	if(str_titleStyle!=null&&!str_titleStyle.equals("")){
    		titlerStyle = titlerStyle+"_"+str_titleStyle;
            rightIcon = rightIcon+"_"+str_titleStyle;
            loadingBar_Style = loadingBar_Style +"_"+ str_titleStyle;
            shareButton = shareButton+"_"+ str_titleStyle;	
    	}  
    	ImageView left = (ImageView)findViewById(R.id.titleLeftButton);
        left.setImageResource(ResoureExchange.getInstance(MP_WebsiteActivity.this).getDrawableId(titlerStyle));
        
        right = (ImageView)findViewById(R.id.titleRightButton);
        right.setImageResource(ResoureExchange.getInstance(MP_WebsiteActivity.this).getDrawableId(rightIcon));
        // The refresh button stays hidden and the progress bar visible until onPageFinished swaps
        // them.
        right.setVisibility(View.GONE);
        
        loading_bar = (ProgressBar)findViewById(R.id.loading_bar);
        loading_bar.setIndeterminateDrawable(getResources().getDrawable(ResoureExchange.getInstance(MP_WebsiteActivity.this).getDrawableId(loadingBar_Style)));
        loading_bar.setVisibility(View.VISIBLE);
        
        shareBtn = (ImageView) findViewById(R.id.titleShareButton);
        shareBtn.setImageResource(ResoureExchange.getInstance(MP_WebsiteActivity.this).getDrawableId(shareButton));
    }
    
    @SuppressLint("HandlerLeak")
    private Handler downloadHandler = new Handler(){
		@Override
	    public void handleMessage(Message msg)
		{
			// what 1 carries the response body under "resp"; what 2 means the request failed.
			if (msg.what == 1)
            {
			    // url is replaced by the parsed value before any status check, so a reply with an
			    // error status can still yield a page to load.
			    url = MPL_Response.parseGetWebsiteUrlResponseFromJson(msg.getData().getByteArray("resp"));
			    // When the timeout/lockout handler takes over, the method returns early and leaves
			    // the WebView and message views unchanged.
			    if (MPContent_Response.handleTimeoutandLockout(MP_WebsiteActivity.this, HttpMsg.response_st, HttpMsg.response_msg))
                {
                    return;
                }
                // An empty status shows the server message if there is one, otherwise the generic
                // connection-failure text.
                if (HttpMsg.response_st == null || "".equals(HttpMsg.response_st))
                {
                    if (HttpMsg.response_msg != null && !HttpMsg.response_msg.equals(""))
                    {
                        MyToast.makeText(MP_WebsiteActivity.this, HttpMsg.response_msg, Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        MyToast.makeText(MP_WebsiteActivity.this, R.string.msg_connect_failed, Toast.LENGTH_SHORT)
                               .show();
                    }
                }
                else
                {
                    // Status "0" means success and shows no toast; any other status shows the
                    // server message but still falls through to load url.
                    if (!"0".equals(HttpMsg.response_st))
                    {
                        MyToast.makeText(MP_WebsiteActivity.this, HttpMsg.response_msg, Toast.LENGTH_SHORT).show();
                    }
                }
            }
            else if (msg.what == 2)
            {
                MyToast.makeText(MP_WebsiteActivity.this, getString(R.string.msg_connect_failed), Toast.LENGTH_SHORT)
                       .show();
            }
			// On failure (what 2), url still holds the "ext1" extra, so a non-empty extra is
			// loaded anyway. A null or empty url shows msg_txt in place of the WebView.
			if(url==null||"".equals(url)){
	    		mWebView.setVisibility(View.GONE);
	    		msg_txt.setVisibility(View.VISIBLE);
	    	}else{
	    		mWebView.setVisibility(View.VISIBLE);
	    		msg_txt.setVisibility(View.GONE);
	    		loadUrl();
	    	}
        }
	};
	
	private void sendDownloadUrlRequest() {
    	HttpEngine g_httpEngine = null;
        // POSTs the website-URL request to the service URL; the reply is delivered to
        // downloadHandler on the main thread.
        g_httpEngine = new HttpEngine(SettingsModel.instance.getService_Url(),
                                      MPL_Request.DownloadWebsiteUrl_Request(),
                                      "POST",
                                      MP_WebsiteActivity.this);
        
        g_httpEngine.setHandlerType(0);
        g_httpEngine.setHttpListener(downloadHandler);
        HttpTaskPool.getInstance().submit(g_httpEngine);
    }
	
	private void loadUrl(){
		String urlStr = url;
		if(!url.contains("http")){
			String serviceUrl = SettingsModel.instance.getService_Url();
			int lastIndex = serviceUrl.lastIndexOf("/");
			urlStr = serviceUrl.substring(0, lastIndex)+urlStr;
		}
		url = urlStr;
		synCookies(this, urlStr);
   		//加载需要显示的网页
        mWebView.loadUrl(urlStr);
	}
	
	/**
     * 同步一下cookie
     * 
     * @param mContext
     * @param url
     */
    public static void synCookies(Context mContext, String url)
    {
        // createInstance must run before CookieSyncManager.getInstance, which otherwise throws
        // IllegalStateException. Session cookies are removed first, so the stored cookie is the
        // one sent with the page.
        CookieSyncManager.createInstance(mContext);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.removeSessionCookie();
        cookieManager.setCookie(url, SettingsModel.instance.getCookie());
        CookieSyncManager.getInstance().sync();
    }
    
    /**
     * Handles the title-bar buttons: left cancels and finishes, right reloads with the progress
     * bar shown, and share calls showShare after a 500 ms delay.
     */
    public void clickButton(View v)
    {
        if (v.getId() == R.id.titleLeftButton)
        {
            setResult(RESULT_CANCELED);
            finish();
        }
        else if (v.getId() == R.id.titleRightButton)
        {

            right.setVisibility(View.GONE);
            loading_bar.setVisibility(View.VISIBLE);
            mWebView.reload();
        }else if(v.getId() == R.id.titleShareButton){
        	new Handler().postDelayed(new Runnable() {    
        	    public void run() {    
        	        //execute the task 
        	    	showShare();
        	    }    
        	}, 500); 
        }
    }
    
    final class MyWebChromeClient extends WebChromeClient
    {
        /**
         * Confirms every alert at once and returns true, so no dialog is shown and the page script
         * continues as if OK had been pressed.
         */
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result)
        {
            result.confirm();
            return true;
        }

        @Override
        public void onReceivedTitle(WebView view, String title)
        {
            super.onReceivedTitle(view, title);
            // The page's own title replaces the intent title in the bar and becomes the share
            // title.
            titleTxt.setText(title);  
            contentTitle = title;
            mWebView.canGoBack();
        }

    }
    
    final class MyWebViewClient extends WebViewClient
    {
    	
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            // Clearing the share fields here keeps a page without the meta tags from reusing the
            // previous page's values.
            super.onPageStarted(view, url, favicon);
            loading_bar.setVisibility(View.VISIBLE);
            right.setVisibility(View.GONE);
            shareBtn.setVisibility(View.GONE);
            contentId = "";
            description = "";
            thumb = "";
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);
        	// Each script reads the content attribute of the first element with the given name and
        	// sends "name[OF]value". If no such element exists, the script throws inside the page
        	// and the field stays "". A missing content attribute arrives as the text "null".
        	view.loadUrl("javascript:window.origami.showSource('contentId[OF]'+ document.getElementsByName('contentId')[0].getAttribute('content'));"); 
        	view.loadUrl("javascript:window.origami.showSource('description[OF]'+document.getElementsByName('description')[0].getAttribute('content'));");
        	view.loadUrl("javascript:window.origami.showSource('thumb[OF]'+document.getElementsByName('thumb')[0].getAttribute('content'));");
        	// Makes sure the fallback share.png exists before sharing can be triggered.
        	initImagePath();
            loading_bar.setVisibility(View.GONE);
            right.setVisibility(View.VISIBLE);
            if(shareUsable){
            	shareBtn.setVisibility(View.VISIBLE);
            }else{
            	shareBtn.setVisibility(View.GONE);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Calls super, so links are opened inside this WebView rather than handed to another
            // app.
            return super.shouldOverrideUrlLoading(view, url);
        }
        
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            super.onReceivedError(view, errorCode, description, failingUrl);
        	// After a load error the share button is hidden; onPageFinished may still run
        	// afterwards and show it again.
        	shareBtn.setVisibility(View.GONE);
        }

    }
    
    
    
    class DemoJavaScriptInterface {  
        @JavascriptInterface  
        public void appinvoke(final String order) {  
            mHandler.post(new Runnable() {  
                public void run() {  
                }  
            });  
        }  
      
        @JavascriptInterface  
        public void showSource(String html) {  
        	String[] strs = OFUtils.breakStr2Array(html, "[OF]");
        	String html_value = strs[1];
        	if(html.startsWith("contentId")){
        		contentId = html_value;
        	}else if(html.startsWith("description")){
        		description = html_value;
        	}else if(html.startsWith("thumb")){
        		thumb = html_value;
        		// Only a non-empty thumb starts the image download; otherwise an error is logged.
        		if(thumb!=null&&!"".equals(thumb)){
            		processShareData();
            	}else{
            		Log.e("msg", "获取网络图片路径失败");
            	}
        	}
            Log.e("html", html);  
        }// end showSource  
    }
    private void showShare() {
    	// Sharing needs the contentId reported by the page; without it a "cannot be shared" toast
    	// is shown.
    	if(contentId!=null&&!contentId.equals("")){
    		int index = SettingsModel.instance.getService_Url().lastIndexOf("/");
    		// The share link is the service URL cut before its last '/' plus a fixed path. id, key
    		// and ts are joined with '?' or '&' depending on whether a query string is already
    		// there.
    		contentUrl = SettingsModel.instance.getService_Url().substring(0,index)+"/content/viewcontent/html";
    		if(contentUrl.contains("?")){
    			// key is the user's auto id with digits turned into letters; ts is the current
    			// time in milliseconds.
    			contentUrl = contentUrl+"&id="+contentId+"&key="+changeNumStrToLetterStr(UserModel.instance.getAutoId())+"&ts="+System.currentTimeMillis();
    		}else{
    			contentUrl = contentUrl+"?id="+contentId+"&key="+changeNumStrToLetterStr(UserModel.instance.getAutoId())+"&ts="+System.currentTimeMillis();
    		}
    		
    		if(contentUrl!=null&&!"".equals(contentUrl)&&!"null".equals(contentUrl)){
    			ShareSDK.initSDK(this);
                OnekeyShare oks = new OnekeyShare();
                //关闭sso授权
                oks.disableSSOWhenAuthorize();

                // title标题
                oks.setTitle(contentTitle);
                // titleUrl是标题的网络链接
                oks.setTitleUrl(contentUrl);
                oks.setUrl(contentUrl);
                // When the page gave no usable description, the share text is the link itself.
                if(description!=null&&!description.equals("")&&!description.equals("null")){
                	oks.setText(description);
                }else{
                	oks.setText(contentUrl);
                }
                // imagePath是图片的本地路径
                if(thumb!=null&&!"".equals(thumb)){
            		String tempPath = BaseApplication.CACHE_PATH+thumb.hashCode();
            		File file = new File(tempPath);
            		if(file.exists()){
            			oks.setImagePath(BaseApplication.CACHE_PATH+thumb.hashCode());
            		}else{
            			oks.setImagePath(BaseApplication.CACHE_PATH+"share.png");
            		}
            	}else{
            		oks.setImagePath(BaseApplication.CACHE_PATH+"share.png");
            	}
                // comment是评论文本
                oks.setComment("");
                // site是分享此内容的网站名称
                PackageManager packageManager = getApplicationContext()
                        .getPackageManager(); // 获取packagemanager
                ApplicationInfo applicationInfo;
                try {
                    // The app's label becomes the share site name; if the package lookup fails,
                    // the site is left unset and sharing continues.
                    applicationInfo = packageManager.getApplicationInfo(
                            getPackageName(), 0);
                    String applicationName = (String) packageManager
                            .getApplicationLabel(applicationInfo);
                    oks.setSite(applicationName);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                // siteUrl是分享此内容的网站地址
                oks.setSiteUrl(contentUrl);
                oks.setDialogMode();
                 oks.setSilent(false);
                // UserDefinedShareContent can adjust the content for each target platform before
                // it is sent.
                oks.setShareContentCustomizeCallback(new UserDefinedShareContent());
                oks.show(this);
    		}else{
    			MyToast.makeText(this, R.string.msg_no_relative_param, Toast.LENGTH_SHORT).show();
    		}
    	}else{
    		MyToast.makeText(this, R.string.msg_website_cannot_shared, Toast.LENGTH_SHORT).show();
    	}
         
    }

    
    /**
     * Maps each digit d to changeCodeChars[d] (0 to 'j', 1 to 'a' through 9 to 'i'); e.g. "205"
     * becomes "bje". Any non-digit character makes Integer.parseInt throw NumberFormatException.
     */
    private String changeNumStrToLetterStr(String inputStr){
		char[] futureChars = new char[inputStr.length()];
		char[] nowChars = inputStr.toCharArray();
		char[] changeCodeChars = new char[] { 'j', 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i' };
		for (int i = 0; i < nowChars.length; i++) {
			futureChars[i] = changeCodeChars[ Integer.parseInt(nowChars[i] + "")];
		}
		return String.valueOf(futureChars);
	}
    
    private void processShareData(){
    	// Loads thumb asynchronously; failure and cancel are ignored. On completion it only logs
    	// whether the hash-named cache file exists and writes nothing itself.
    	ImageLoader.getInstance().loadImage(thumb, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
				
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				
			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				String tempPath = BaseApplication.CACHE_PATH+thumb.hashCode();
        		File file = new File(tempPath);
        		if(file.exists()){
        			Log.e("msg", "获取图片成功");
        		}else{
        			Log.e("msg", "获取图片失败");
        		}
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				
			}
		});
    }
    
    /**
     * Creates CACHE_PATH/share.png once from an app icon; later calls skip the work because the
     * file exists. Any error is caught and only printed.
     */
    private void initImagePath(){
        try {
            String imageDir = BaseApplication.CACHE_PATH + "share.png";
            File file = new File(imageDir);
            if (!file.exists()) {
                file.createNewFile();
                int resource = R.drawable.icon_portal;
    			String tenantCode = BaseApplication.instance.getMetaDataValueFromAppByKey("TENANT_CODE");
    			// The two listed TENANT_CODE values select icon_dwmmp; every other code keeps
    			// icon_portal.
    			if(tenantCode.equals("dwmmp")
    					||tenantCode.equals("dwmmp_uat")){
    				resource = R.drawable.icon_dwmmp;
    			}
                Bitmap pic = BitmapFactory.decodeResource(getResources(),
                		resource);
                FileOutputStream fos = new FileOutputStream(file);
                // PNG is lossless, so the quality value 100 has no effect on the output.
                pic.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

}
