/*
 * Shows a help page in a WebView under a custom title bar, loading the URL from the launching
 * intent's "helpurl" extra. The title's back button and the hardware back key both go through
 * backEvent, which ends the screen with RESULT_OK. Neither steps back through pages visited inside
 * the WebView.
 */
package com.drasania.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.drasania.mpcontentcore.R;

/**
 * Displays Credit Help Page.
 */
public class MP_CreditHelpActivity extends Activity{
	private String helpURL;
	private WebView webView;
	
    @Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);
        
        // The custom title feature must be requested before setContentView, or the window throws.
        // The title layout can only be installed with setFeatureInt after that call, so these
        // three steps must keep this order.
        this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        this.setContentView(R.layout.activity_credithelphtml);
        this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.mpl_custom_title); 
        TextView title = (TextView) findViewById(R.id.customer_title);
        title.setText(R.string.credit_help);
        
        Button back = (Button)findViewById(R.id.customer_title_back_btn);
        back.setVisibility(View.VISIBLE);
        back.setBackgroundResource(R.drawable.title_back_btn);
        Button mainPage = (Button)findViewById(R.id.customer_title_rightbutton);
        mainPage.setBackgroundResource(R.drawable.title_refresh_btn);
        mainPage.setVisibility(View.GONE);
        
        Bundle b = getIntent().getExtras();
        if(null != b){
        	helpURL = b.getString("helpurl");
        }
        webView = (WebView) findViewById(R.id.help_webview);
        
        webView.requestFocus();
        initWebView();
        webView.loadUrl(helpURL);
    }   
    
    private void initWebView(){
    	WebSettings webSettings = webView.getSettings();
    	webSettings.setSupportMultipleWindows(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically (true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		
		// Installing any WebViewClient keeps link navigation inside this WebView. The override
		// defers to the default, which returns false, so the WebView loads each clicked URL
		// itself.
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return super.shouldOverrideUrlLoading(view, url);
			}
		});
    }
    
    private void backEvent(){
    	setResult(Activity.RESULT_OK);
    	finish();
    }
    
    public void backClick(View v) {
		if (v.getId() == R.id.customer_title_back_btn) {
			backEvent();
		}
	}
    
    public void rightClick(View v) {
		// The right button is hidden, so a click has no action.
	}
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	 // The back key is consumed here, so the Activity's default back handling never runs for
    	 // it.
    	 if (keyCode == KeyEvent.KEYCODE_BACK) {
 			backEvent();
 			return true;
 		}    	
 		return super.onKeyDown(keyCode, event);
	}
}
