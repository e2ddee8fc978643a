/*
 * Shows a web page inside the app and connects it to native forms and sharing. onCreate reads the
 * title, address and operate value from the Intent, sets up the custom title bar, and opens the
 * page in a WebView with stored cookies. When a page finishes loading, scripts pull meta values
 * back through the "origami" bridge into shared fields, and processShareData turns them into a
 * share link and a cached thumbnail. The page can also call appinvoke with JSON to open the form
 * screen, whose result decides whether to go back in the WebView or finish with a new address.
 */
package com.drasania.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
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

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.drasania.common.BaseApplication;
import com.drasania.common.SettingsModel;
import com.drasania.common.UserModel;
import com.drasania.mpcontentcore.R;
import com.drasania.utils.OFUtils;
import com.drasania.utils.ResoureExchange;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class MP_SoftIntroductionActivity extends Activity {
    private TextView titleTxt;
    private ImageView left;
    private ImageView right;
    private ImageView shareBtn;
    private ProgressBar loading_bar;
    private WebView mWebView;
    private String title;
    private String url;
    /**
     * Starts at 1, but processParam sets it before each use, to 0 when the key is missing or the
     * JSON fails.
     */
    private int isregister = 1;
    private String fcode;
    private String fname;
    private String extra;
    /**
     * Created when the activity is built, so it posts to the main thread; bridge calls use it to
     * reach the UI.
     */
    private Handler mHandler = new Handler();
    /**
     * contentId, description and thumb start empty and are set only by showSource;
     * processShareData and showShare read them.
     */
    private String contentId = "";//内容id
    private String description = "";
    private String thumb = "";
    private String operate;
    private String contentUrl;
    private String contentTitle;

    @Override
    @SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android needs the custom-title request before setContentView, and setFeatureInt after
        // it.
        this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_soft_introduction);
        String tenant_code = BaseApplication.instance.getMetaDataValueFromAppByKey("TENANT_CODE");
        int title_layout_id = R.layout.mpl_title;
        String title_style = BaseApplication.instance.getMetaDataValueFromAppByKey("title_style");
        // A non-empty title_style meta-data value picks a layout by name through ResoureExchange;
        // otherwise the default mpl_title layout is used.
        if(title_style != null && !"".equals(title_style)){
            title_layout_id = ResoureExchange.getInstance(this).getLayoutId(title_style);
        }
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, title_layout_id); // 指定某个窗口使用自定义样式, 加载标题栏样式文件
        titleTxt = (TextView) findViewById(R.id.titleText);
        left = (ImageView) findViewById(R.id.titleLeftButton);
        // Only the two dwmmp tenant codes get the icon_menu drawable on the left button.
        if( tenant_code.equals("dwmmp") || tenant_code.equals("dwmmp_uat") ) {
            left.setImageDrawable(getResources().getDrawable(R.drawable.icon_menu));
        }
        else{
            left.setImageDrawable(getResources().getDrawable(R.drawable.title_menu_btn));
        }
        right = (ImageView) findViewById(R.id.titleRightButton);
        right.setVisibility(View.GONE);
        right.setImageResource(R.drawable.icon_refresh);
        loading_bar = (ProgressBar)findViewById(R.id.loading_bar);
        loading_bar.setVisibility(View.VISIBLE);
        shareBtn = (ImageView)findViewById(R.id.titleShareButton);
        shareBtn.setImageResource(R.drawable.icon_share);

        // With no extras, title, url and operate stay null, and loadUrl then works with a null
        // address.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            title = bundle.getString("title");
            url = bundle.getString("ext1");
            operate = bundle.getString("operate");
        }
        titleTxt.setText(title);

        mWebView = (WebView) findViewById(R.id.webview);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setSupportMultipleWindows(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        // Page scripts reach DemoJavaScriptInterface as window.origami; the onPageFinished scripts
        // depend on this name.
        mWebView.addJavascriptInterface(new DemoJavaScriptInterface(), "origami");
        mWebView.setWebViewClient(new MyWebViewClient());
        mWebView.setWebChromeClient(new MyWebChromeClient());
        loadUrl();
    }

    /**
     * 作用：同步cookie
     */
    public static void synCookies(Context context, String url) {
        // createInstance must run before CookieSyncManager.getInstance at the end of this method.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Session cookies are dropped before the stored cookie from SettingsModel is set for this
        // address, then sync pushes the change to the WebView.
        cookieManager.removeSessionCookie();// 移除
        cookieManager.setCookie(url, SettingsModel.instance.getCookie());
        CookieSyncManager.getInstance().sync();
    }

    private void loadUrl() {
        synCookies(this, url);
        mWebView.loadUrl(url);
    }

    final class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // While a page loads, the spinner shows and the refresh and share buttons are hidden.
            loading_bar.setVisibility(View.VISIBLE);
            right.setVisibility(View.GONE);
            shareBtn.setVisibility(View.GONE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Each script sends "name[OF]value" to showSource. If the page has no element with
            // that name, indexing [0] yields undefined and the script throws before the call, so
            // the field keeps its earlier value.
            view.loadUrl("javascript:window.origami.showSource('contentId[OF]'+ document.getElementsByName('contentId')[0].getAttribute('content'));");//获取内容id的值
            view.loadUrl("javascript:window.origami.showSource('description[OF]'+document.getElementsByName('description')[0].getAttribute('content'));");
            view.loadUrl("javascript:window.origami.showSource('thumb[OF]'+document.getElementsByName('thumb')[0].getAttribute('content'));");
            // Runs right after the scripts are queued and uses whatever contentId and thumb hold
            // at this moment.
            processShareData();
            loading_bar.setVisibility(View.GONE);
            right.setVisibility(View.VISIBLE);
            shareBtn.setVisibility(View.GONE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // a page of another site opens in the browser: only the site this screen opened reaches the app's bridge
            if (!TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(MP_SoftIntroductionActivity.this.url).getHost())) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl){
            super.onReceivedError(view, errorCode, description, failingUrl);
            shareBtn.setVisibility(View.GONE);
        }
    }

    final class MyWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            // The alert is confirmed at once and true is returned, so no dialog appears and the
            // page script carries on.
            result.confirm();
            return true;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            titleTxt.setText(title);
            // Kept for showShare as the share title.
            contentTitle = title;
            // Once the WebView has history, the left button switches to the back icon;
            // refreshTitle can switch it back.
            if (mWebView.canGoBack()) {
                left.setImageDrawable(getResources().getDrawable(R.drawable.icon_back));
            }
        }
    }

    /**
     * Dispatches on view id. Left goes back in history or finishes with RESULT_CANCELED, right
     * reloads the page, and share opens the share sheet after 500 ms.
     */
    public void clickButton(View v) {
        if (v.getId() == R.id.titleLeftButton) {
            if(mWebView.canGoBack()) {
                mWebView.goBack();
                refreshTitle();
            }
            else{
                setResult(RESULT_CANCELED);
                finish();
            }
        }
        else if (v.getId() == R.id.titleRightButton) {
            right.setVisibility(View.GONE);
            loading_bar.setVisibility(View.VISIBLE);
            mWebView.reload();
        } else if (v.getId() == R.id.titleShareButton) {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    showShare();
                }
            }, 500);
        }
    }

    class DemoJavaScriptInterface {

        @JavascriptInterface
        public void appinvoke(final String order) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    processParam(order);

                    // When isregister is 1, the form opens only for a logged-in user whose
                    // userType and loginType are both 1. Otherwise a dialog asks the user to log
                    // in again: OK finishes with RESULT_OK, and cancel just closes the dialog.
                    if (isregister == 1) {
                        if (UserModel.instance.isLoginStatus() && UserModel.instance.userType == 1 && UserModel.instance.loginType == 1) {
                            openFunction();
                        } else {
                            new AlertDialog.Builder(MP_SoftIntroductionActivity.this).setTitle(getString(R.string.simpledialog_title)).setMessage(getString(R.string.msg_relogin))
                                    .setCancelable(false).setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            }).setNegativeButton(getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            }).create().show();
                        }
                    } else {
                        openFunction();
                    }
                }
            });
        }

        //获取源代码
        @JavascriptInterface
        public void showSource(String param1){
            // The prefix before "[OF]" decides which field gets the value; element 1 is taken as
            // the value.
            String[] paramArray = OFUtils.breakStr2Array(param1, "[OF]");
            String param = paramArray[1];
            if(param1.startsWith("contentId")){
                contentId = param;
            }
            else if(param1.startsWith("description")){
                description = param;
            }
            else if(param1.startsWith("thumb")){
                thumb = "http://img0.bdstatic.com/static/common/widget/search_box_search/logo/logo_3b6de4c.png";
            }
            Log.e("html", param1);
        }
    }

    private void openFunction() {
        // Only an fcode containing the dynamicform package opens ManageFormActivity. The empty
        // fcode left by a failed parse opens nothing.
        if (fcode.contains("com.drasania.mp.dynamicform")) {
            Intent intent = new Intent(this, ManageFormActivity.class);
            intent.putExtra("from", "content");
            intent.putExtra("fname", fname);
            intent.putExtra("extra", extra);
            intent.putExtra("operate", operate);
            // Request code 101 is matched in onActivityResult.
            startActivityForResult(intent, 101);
        }
    }

    private void processParam(String param) {
        try {
            // Fields are cleared before parsing, so a JSON error leaves isregister 0, fcode, fname
            // and extra empty, and no values from an earlier call.
            isregister = 0;
            fcode = "";
            fname = "";
            extra = "";
            JSONObject jo = new JSONObject(param);
            isregister = jo.optInt("isregister", 0);
            fcode = jo.optString("fcode", "");
            fname = jo.optString("fname", "");
            JSONObject extraObj = jo.optJSONObject("extra");
            if (extraObj != null) {
                // extra is passed on as the JSON text of the nested object; a missing or
                // non-object value leaves it empty.
                extra = extraObj.toString();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 999 from any child is handed straight to this activity's caller, and the
        // activity finishes.
        if(resultCode == 999){
            setResult(resultCode, data);
            finish();
        } else if (requestCode == 1 && resultCode == RESULT_OK) {
            openFunction();
            mWebView.goBack();
        } else if (requestCode == 101) {
            if (resultCode == Activity.RESULT_CANCELED) {
                if(data != null) {
                    Bundle b = data.getExtras();
                    if(b != null){
                        String newurl = b.getString("content");
                        // An address without "http" is treated as relative and prefixed with the
                        // service URL cut just before its last slash.
                        if(!newurl.contains("http")){
                            int i = SettingsModel.instance.getService_Url().lastIndexOf("/");
                            newurl = SettingsModel.instance.getService_Url().substring(0, i) + newurl;
                        }
                        Intent intent = new Intent();
                        intent.putExtra("title", title);
                        intent.putExtra("url", newurl);
                        setResult(1, intent);
                        finish();
                    }
                }
                else {
                    mWebView.goBack();
                    refreshTitle();
                }
            }
            else if(resultCode == Activity.RESULT_OK){
                mWebView.goBack();
            }
        }
    }

    /**
     * The icon check waits 100 ms, so canGoBack is read after the goBack started just before it.
     */
    private void refreshTitle(){
        new Handler().postDelayed(new Runnable(){
            public void run() {
                if (mWebView.canGoBack()) {
                    left.setImageDrawable( getResources().getDrawable(R.drawable.icon_back) );
                }
                else{
                    left.setImageDrawable( getResources().getDrawable(R.drawable.icon_menu) );
                }
            }
        }, 100);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through WebView history first and finishes with RESULT_CANCELED only when
        // there is none; returning true stops the default back handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if(mWebView.canGoBack()) {
                mWebView.goBack();
                refreshTitle();
            }
            else{
                setResult(RESULT_CANCELED);
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Turns each decimal digit into a letter: the digit is added to '1' and the resulting char
     * picks the letter, so 0 gives 'a' and 8 gives 'i'. For "307": '1'+3 is '4' giving 'd', '1'+0
     * is '1' giving 'a', '1'+7 is '8' giving 'h', so the result is "dah". A non-digit char makes
     * Integer.parseInt throw NumberFormatException.
     */
    private String changeNumStrToLetterStr(String str) {//数字转字符
        char[] NS_Arr = new char[str.length()];
        char[] oldCharArray = str.toCharArray();//整数源
        for (int k = 0; k < oldCharArray.length; k++) {//开始转换
            char nc = '1';
            int newChar = nc + Integer.parseInt(oldCharArray[k] + "");//数字加法 char是整数,可用于加法,转为asic码
            if (newChar == '1') {
                NS_Arr[k] = 'a';
            } else if (newChar == '2') {
                NS_Arr[k] = 'b';
            } else if (newChar == '3') {
                NS_Arr[k] = 'c';
            } else if (newChar == '4') {
                NS_Arr[k] = 'd';
            } else if (newChar == '5') {
                NS_Arr[k] = 'e';
            } else if (newChar == '6') {
                NS_Arr[k] = 'f';
            } else if (newChar == '7') {
                NS_Arr[k] = 'g';
            } else if (newChar == '8') {
                NS_Arr[k] = 'h';
            } else if (newChar == '9') {
                NS_Arr[k] = 'i';
            } else if (newChar == '0') {
                NS_Arr[k] = 'j';
            }
        }
        String str_code = String.valueOf(NS_Arr);
        return str_code;
    }

    private void processShareData(){
        // Loads the thumb image with ImageLoader; only completion does anything here.
        ImageLoader.getInstance().loadImage(thumb, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {}

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {}

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                // The cache file is looked up by the hash of the thumb address. A ".png" copy is
                // made once, and showShare looks for that copy.
                String tempPath = BaseApplication.CACHE_PATH + thumb.hashCode();
                File f2 = new File(tempPath);
                if(f2.exists()){
                    File f3 = new File(tempPath + ".png");
                    if(!f3.exists()) {
                        copyFile(tempPath, tempPath + ".png");
                    }
                }
            }

            @Override
            public void onLoadingCancelled(String s, View view) {}
        });
        // A share link is built only when the page gave a contentId; otherwise contentUrl keeps
        // its previous value, which may be null.
        if(contentId != null && !contentId.equals("")) {
            int i = SettingsModel.instance.getService_Url().lastIndexOf("/");
            // The service URL is cut just before its last slash and the view path is appended. The
            // id, the user's auto id turned into letters, type 23 and a timestamp follow, joined
            // with '&' if the base already has a query.
            contentUrl = SettingsModel.instance.getService_Url().substring(0, i) + "content/viewcontent/html";
            if (contentUrl.contains("?")) {
                contentUrl += "&id=" + contentId + "&key=" + changeNumStrToLetterStr(UserModel.instance.getAutoId()) + "&type=23&ts=" + System.currentTimeMillis() + "";
            } else {
                contentUrl += "?id=" + contentId + "&key=" + changeNumStrToLetterStr(UserModel.instance.getAutoId()) + "&type=23&ts=" + System.currentTimeMillis() + "";
            }
        }
    }

    private void showShare() {
        // Title, link and text come from the fields set by onReceivedTitle, processShareData and
        // showSource; they are read when the share button is pressed.
        ShareSDK.initSDK(this);
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        oks.setTitle(contentTitle);
        oks.setUrl(contentUrl);
        oks.setText(description);
        // The image is attached only if processShareData has already made the ".png" copy;
        // otherwise the share goes out without one.
        String tempPath = BaseApplication.CACHE_PATH + thumb.hashCode() + ".png";
        File f2 = new File(tempPath);
        if(f2.exists()){
            oks.setImagePath(tempPath);
            Log.e("msg", "缩略图已设置");
        }
        else{
            Log.e("msg", "缩略图不存在");
        }
        //启动分享GUI
        oks.show(this);
    }

    /**
     * Copies in 1024-byte chunks until read returns -1; any exception is printed and ignored, so
     * the caller gets no sign of failure.
     */
    public static void copyFile(String oldPath, String newPath) {
        try {
            FileInputStream instream = new FileInputStream(new File(oldPath));
            FileOutputStream outstream = new FileOutputStream(newPath);
            byte[] buffer = new byte[1024];
            while(true){
                int length = instream.read(buffer);
                if(length != -1) {
                    outstream.write(buffer, 0, length);
                }
                else{
                    break;
                }
            }
            outstream.flush();
            instream.close();
            outstream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
