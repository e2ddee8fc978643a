/*
 * Shows one stored news article as HTML in a WebView and marks it read as soon as it opens.
 * category1 and single arrive from the news list and are returned unchanged with RESULT_OK when
 * the user goes back, so the list can restore its tab or close itself.
 */
package com.drasania.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasania.common.BaseApplication;
import com.drasania.db.MPNews_SQLiteService;
import com.drasania.model.NewsInfo;
import com.drasania.mplcore.R;
import com.drasania.utils.ResoureExchange;

public class MPL_NewsInfoActivity extends Activity
{
	private String newsName;
	private int category1 = 0;
	private boolean single;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_news_info);
		int layoutId = R.layout.mpl_title;
		String titleStyle = BaseApplication.instance.getMetaDataValueFromAppByKey("title_style");
		if(titleStyle!=null && !"".equals(titleStyle))
			layoutId = ResoureExchange.getInstance(MPL_NewsInfoActivity.this).getLayoutId(titleStyle);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, layoutId); 
		ImageView rightButton = (ImageView)findViewById(R.id.titleRightButton);
		rightButton.setVisibility(View.INVISIBLE);
		TextView title = (TextView) findViewById(R.id.titleText);
		WebView webView = (WebView) findViewById(R.id.newsWebView);
		Intent intent = getIntent();
		// All four extras come from MPL_NewsActivity.gotoReadNews; newsId selects the row, and the
		// rest are echoed back or used as the title.
		int newsId = intent.getExtras().getInt("newsId");
		newsName = intent.getExtras().getString("newsName");
		category1 = intent.getExtras().getInt("category1");
		single = intent.getExtras().getBoolean("single");
		
		title.setText(newsName);
		NewsInfo news = MPNews_SQLiteService.getNewsById(newsId);
		news.getCategory2();
		// Setting the stage to "Y" removes the article from the list's unread badge, which counts
		// rows still marked "N".
		MPNews_SQLiteService.updateNewsStage("Y", news.getId());
		WebSettings settings = webView.getSettings();
		// Single-column layout with zoom controls fits the article text to narrow screens.
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		settings.setBuiltInZoomControls(true);
		settings.setSupportZoom(true);
		settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		
		// The HTML comes from the database row and is loaded with no base URL.
		webView.loadDataWithBaseURL(null, news.getContent(), "text/html", "utf-8", null);
	}
	
	/**
	 * The caller reads single to decide between closing itself and reopening the list on
	 * category1.
	 */
	private void back(){
		Intent i = new Intent();
		i.putExtra("category1", category1);
		i.putExtra("single", single);
		setResult(RESULT_OK, i);
		finish();
	}
	
	public void clickButton(View target)
	{
		if(target.getId() == R.id.titleLeftButton){
			back();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Back always returns the echoed values through back().
			back();
			return false;
		}
		else
			return super.onKeyDown(keyCode, event);
	}
}
