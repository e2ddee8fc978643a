/*
 * Shows the news stored locally for one channel, grouped into categories, and can refresh that
 * data from the server first. onCreate reads the launch extras. When "downloadData" is set, it
 * shows the cached rows and posts a download whose reply reaches newsHandler. Every path then
 * calls initNewsExListView, which reloads today's categories and articles from SQLite. With one
 * category holding one article, the reader opens directly; otherwise childMap and the category tab
 * strip are built. The reader reports back through onActivityResult under request code 7, which
 * either closes this screen or rebuilds it on the chosen category.
 */
package com.drasania.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.drasania.adpter.NewsListAdapter;
import com.drasania.common.BaseApplication;
import com.drasania.common.SettingsModel;
import com.drasania.common.UserModel;
import com.drasania.db.MPNews_SQLiteService;
import com.drasania.http.HttpEngine;
import com.drasania.http.HttpMsg;
import com.drasania.http.HttpTaskPool;
import com.drasania.http.request.MPL_Request;
import com.drasania.http.response.MPL_Response;
import com.drasania.model.NewsInfo;
import com.drasania.mplcore.R;
import com.drasania.utils.OFUtils;
import com.drasania.utils.ResoureExchange;
import com.drasania.view.MyToast;
import com.drasania.view.MyTransparentDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MPL_NewsActivity extends Activity
{
	private LinearLayout newsTypeLinearLayout = null;
	private ListView newsListByTypeView = null;
	/**
	 * One NewsInfo per category, used as the source of the tabs; reloaded from the database on
	 * every initNewsExListView call.
	 */
	private List<NewsInfo> newsTypeList = null;
	/**
	 * Scratch list, overwritten for each tab while its unread badge is counted.
	 */
	private List<NewsInfo> newsListByType = null;

	/**
	 * Maps a category1 string to that category's articles; filled by processGroupAndChild, whose
	 * entries replace older ones under the same key.
	 */
	private Map<String, List<NewsInfo>> childMap;

	private View line = null;
	private TableLayout tablayout = null;
	private TextView msgtxt = null;
	private MyTransparentDialog newsWaitbar = null;
	/**
	 * Counter for generated view ids; it is bumped for each tab, badge and separator and never
	 * reset, so ids keep growing across rebuilds.
	 */
	private int viewId = 1;

	private Dialog waitBar = null;

	private String groupName;
	/**
	 * Selected category; 0 means none was chosen, so the first category is highlighted. Set from
	 * the launch extras and from the reader's result.
	 */
	private int category1 = 0;

	/**
	 * Parsed from the "ext1" extra; stays 0 when ext1 is absent, empty or the text "null".
	 */
	private int channelId = 0;

	@SuppressLint("HandlerLeak")
	private Handler newsHandler = new Handler()
	{
		// what 1 carries the raw response under "resp"; what 2 is a communication failure. Both
		// cases end by rebuilding the screen from the database with auto-open enabled.
		public void handleMessage(Message msg)
		{
			if (msg.what == 1)
			{
				if (newsWaitbar != null)
					newsWaitbar.dismiss();
				Map<String, Object> returnMap = MPL_Response.parsePublishAndRemindResponseFromJson(msg.getData().getByteArray("resp"));

				// A timeout or lockout is handled first, and the early return skips the rebuild at
				// the end.
				if (MPL_Response.handleTimeoutandLockout(MPL_NewsActivity.this, HttpMsg.response_st,
						HttpMsg.response_msg))
					return;
				if (returnMap != null)
				{
					// Status "0" shows no toast; otherwise the server's message is preferred, and
					// the generic download-failed text is the fallback.
					if (HttpMsg.response_st != null && HttpMsg.response_st.equals("0"))
					{
						Integer count = (Integer) returnMap.get("returnCount");
					}
					else if (HttpMsg.response_msg != null && !"".equals(HttpMsg.response_msg))
						MyToast.makeText(MPL_NewsActivity.this, HttpMsg.response_msg, 1).show();

					else
						MyToast.makeText(MPL_NewsActivity.this, R.string.msg_download_news_failed, 1).show();
				}
				else
					MyToast.makeText(MPL_NewsActivity.this, R.string.msg_download_news_failed, 1).show();
			}
			else if (msg.what == 2)
			{
				if (newsWaitbar != null)
					newsWaitbar.dismiss();
				// In offline mode the communication-failure toast is suppressed.
				if (!UserModel.instance.isOfflineMode())
					MyToast.makeText(MPL_NewsActivity.this, R.string.communication_failed, 1).show();
			}

			// Runs for every message, so the list always reflects whatever the database holds
			// after the request.
			initNewsExListView(true);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_news);
		String appType = BaseApplication.instance.getMetaDataValueFromAppByKey("TENANT_CODE");
		int layoutId = R.layout.mpl_title;
		// The "title_style" meta-data picks the title layout through ResoureExchange; an empty or
		// absent value keeps mpl_title.
		String titleStyle = BaseApplication.instance.getMetaDataValueFromAppByKey("title_style");
		if (titleStyle != null && !"".equals(titleStyle))
			layoutId = ResoureExchange.getInstance(MPL_NewsActivity.this).getLayoutId(titleStyle);

		// The custom title is installed here, so the title views are looked up only after this
		// call.
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, layoutId);
		ImageView rightButton = (ImageView) findViewById(R.id.titleRightButton);
		rightButton.setVisibility(View.INVISIBLE);
		ImageView leftButton = (ImageView) findViewById(R.id.titleLeftButton);
		if (appType.equals("dwmmp") || appType.equals("dwmmp_uat"))
			leftButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_menu));
		else
			leftButton.setImageDrawable(getResources().getDrawable(R.drawable.title_menu_btn));
		TextView title = (TextView) findViewById(R.id.titleText);
		newsListByTypeView = (ListView) findViewById(R.id.newsListView);
		msgtxt = (TextView) findViewById(R.id.msgtxt);
		line = (View) findViewById(R.id.line);
		tablayout = (TableLayout) findViewById(R.id.tablayout);
		newsTypeLinearLayout = (LinearLayout) findViewById(R.id.typelnl);
		childMap = new HashMap<String, List<NewsInfo>>();
		boolean flag = false;
		Bundle b = this.getIntent().getExtras();
		if (b != null){
			flag = b.getBoolean("downloadData");
			groupName = b.getString("groupName");
			category1 = b.getInt("category1");
			// Only null, empty and "null" are filtered out, so any other ext1 is parsed as an
			// integer and must be numeric.
			if(b.getString("ext1")!=null && !"".equals(b.getString("ext1")) && !"null".equals(b.getString("ext1"))){
				channelId = Integer.parseInt(b.getString("ext1"));
			}
		}
		title.setText(groupName);
		// Cached rows are shown first with auto-open off, so a lone article is not opened before
		// the download ends; the handler then rebuilds with auto-open on.
		if (flag){
			
			initNewsExListView(false);
			sendDownloadPublishAndRemind(channelId);
			
		}else{
			initNewsExListView(true);
		}
		
	}

	/**
	 * Offline mode renders local data only. Otherwise a modal, non-cancelable dialog is shown and
	 * a POST is queued on HttpTaskPool with newsHandler as listener, which dismisses the dialog.
	 */
	private void sendDownloadPublishAndRemind(int ext1)
	{
		if (OFUtils.isNetworkAvailable(this))
		{
			if (UserModel.instance.isOfflineMode())
			{
				initNewsExListView(true);
				return;
			}

			newsWaitbar = new MyTransparentDialog(MPL_NewsActivity.this, getResources().getString(R.string.loading));
			newsWaitbar.setCanceledOnTouchOutside(false);
			newsWaitbar.setCancelable(false);
			newsWaitbar.show();

			HttpEngine g_httpEngine = new HttpEngine(SettingsModel.instance.getService_Url(),
					MPL_Request.downloadNewsByChannel_Request(ext1), "POST", this);
			g_httpEngine.setHandlerType(0);
			g_httpEngine.setHttpListener(newsHandler);
			HttpTaskPool.getInstance().submit(g_httpEngine);
		}
		else
		{
			// Without network the error toast is shown only outside offline mode, and local data
			// is still rendered.
			if (!UserModel.instance.isOfflineMode())
				MyToast.makeText(MPL_NewsActivity.this, R.string.login_error_net, 1).show();
			initNewsExListView(true);
		}
	}

	/**
	 * goFlag decides whether a channel with one category and one article jumps straight into the
	 * reader. Example: one category with one article opens it with single true; one category with
	 * three articles shows the list without tabs; two categories show list and tabs. With one
	 * article and goFlag false, no view is changed.
	 */
	private void initNewsExListView(boolean goFlag)
	{
		if (waitBar != null)
			waitBar.dismiss();
		newsTypeList = MPNews_SQLiteService.getNewsTypeListByChannelId(OFUtils.getCurrentDate(),channelId);
		if (newsTypeList != null && newsTypeList.size() > 0)
		{
			List<NewsInfo> newsList = MPNews_SQLiteService.getNewsListByChannelId(OFUtils.getCurrentDate(),channelId);
			if(newsTypeList.size() == 1){
				if(newsList.size() == 1){
					if(goFlag){
						gotoReadNews(newsList.get(0),true);
					}
				}else{
					processActivity(newsList,false);
				}
			}else{
				processActivity(newsList,true);
			}
		}
		else
		{
			// No categories for today: hides list, separator and tab table, and shows the no-news
			// message.
			if (this.newsListByTypeView.getVisibility() == View.VISIBLE)
				this.newsListByTypeView.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
			tablayout.setVisibility(View.GONE);
			msgtxt.setVisibility(View.VISIBLE);
			// Chinese locales append the group name directly; other locales add a space and
			// lowercase it.
			if (this.getResources().getConfiguration().locale.getLanguage().equals("zh"))
			{
				msgtxt.setText(getString(R.string.no_relative_news) + groupName);
			}
			else
			{
				String s = groupName.toLowerCase();
				msgtxt.setText(getString(R.string.no_relative_news) + " " + s);
			}
		}
	}
	
	/**
	 * Builds childMap, then shows the selected category, or the first one when category1 is 0;
	 * flag controls whether the tab strip is shown.
	 */
	private void processActivity(List<NewsInfo> newsList,boolean flag){
		processGroupAndChild(newsTypeList, newsList);
		if(category1>0){
			// childMap keys are strings, so the int is turned into text: category 12 is looked up
			// as "12". An id with no matching category gives null to the adapter.
			List<NewsInfo> nl = childMap.get(category1+"");
			this.initNewsList(nl);
			initTypeList(category1,flag);
		}else{
			List<NewsInfo> nl = childMap.get(newsTypeList.get(0).getCategory1());
			this.initNewsList(nl);
			// Passing 0 makes initTypeList highlight the first tab.
			initTypeList(0,flag);
		}
		
	}
	

	/**
	 * A new adapter is created on each call. Clicks read the NewsInfo from the row view's tag and
	 * open it with single false.
	 */
	private void initNewsList(List<NewsInfo> list)
	{
		msgtxt.setVisibility(View.GONE);
		if (newsListByTypeView.getVisibility() == View.GONE)
			newsListByTypeView.setVisibility(View.VISIBLE);
		NewsListAdapter newsAdapter = new NewsListAdapter(list, MPL_NewsActivity.this);
		newsListByTypeView.setAdapter(newsAdapter);

		newsListByTypeView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				gotoReadNews((NewsInfo) arg1.getTag(),false);
			}
		});
	}
	
	/**
	 * The parameter shadows the field, so tab clicks change only the highlight, not the stored
	 * category1.
	 */
	private void initTypeList(int category1,boolean visibleFlag){
		if(!visibleFlag){
			if (line.getVisibility() == View.VISIBLE)
				line.setVisibility(View.GONE);

			if (tablayout.getVisibility() == View.VISIBLE)
				tablayout.setVisibility(View.GONE);
		}else{
			if (line.getVisibility() == View.GONE)
				line.setVisibility(View.VISIBLE);

			if (tablayout.getVisibility() == View.GONE)
				tablayout.setVisibility(View.VISIBLE);
			// Old tabs are removed so that a rebuild does not add duplicates.
			newsTypeLinearLayout.removeAllViews();
			for (int i = 0; i < newsTypeList.size(); i++)
			{
				final NewsInfo newsObj = (NewsInfo) newsTypeList.get(i);
				FrameLayout fl = new FrameLayout(this);
				// Each tab is sized to the height of the news_typelist_right drawable, which is
				// decoded again on every pass of the loop.
				Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.news_typelist_right);
				int height = b.getHeight();
				LinearLayout.LayoutParams lpfl = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						height);
				fl.setLayoutParams(lpfl);

				fl.setId(viewId++);

				TextView typetxt = new TextView(MPL_NewsActivity.this);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, -1);
				typetxt.setLayoutParams(lp);
				typetxt.setId(viewId++);
				typetxt.setGravity(Gravity.CENTER);
				typetxt.setPadding(10, 0, 10, 0);
				typetxt.setText(newsObj.getCategory2());
				typetxt.setTextSize(15f);
				typetxt.setTag(newsObj);
				
				// With a selected category, the tab whose category1 parses to the same number is
				// highlighted; otherwise only the first tab is.
				if(category1>0){
					if(Integer.parseInt(newsObj.getCategory1()) == category1){
						typetxt.setBackgroundColor(getResources().getColor(R.color.common_listview_divider_color));
						typetxt.setTextColor(Color.WHITE);
					}else{
						typetxt.setBackgroundColor(getResources().getColor(R.color.news_type_bg_color));
						typetxt.setTextColor(getResources().getColor(R.color.common_listview_divider_color));
					}
				}else{
					if (i == 0)
					{
						typetxt.setBackgroundColor(getResources().getColor(R.color.common_listview_divider_color));
						typetxt.setTextColor(Color.WHITE);
					}
					else
					{
						typetxt.setBackgroundColor(getResources().getColor(R.color.news_type_bg_color));
						typetxt.setTextColor(getResources().getColor(R.color.common_listview_divider_color));
					}
				}
				
				fl.setTag(typetxt);
				fl.addView(typetxt);

				// ------获取新闻未读数据
				LinearLayout clinear = new LinearLayout(MPL_NewsActivity.this);
				clinear.setOrientation(LinearLayout.HORIZONTAL);
				LinearLayout.LayoutParams newscountLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				clinear.setLayoutParams(newscountLP);
				clinear.setGravity(Gravity.RIGHT);

				TextView newscount = new TextView(MPL_NewsActivity.this);
				newscount.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
				newscount.setId(viewId++);

				newscount.getPaint().setFakeBoldText(true);
				newscount.setTextColor(Color.WHITE);
				newscount.setTextSize(13.0F);
				newscount.setPadding(10, 0, 10, 0);

				newscount.setBackgroundDrawable(getResources().getDrawable(R.drawable.background_learning));
				int counts = 0;
				// Counts the articles whose isread is "N": three unread rows show a badge "3",
				// while zero hides the badge but keeps its space. This relies on childMap holding
				// an entry for this category.
				newsListByType = childMap.get(newsObj.getCategory1());
				for (NewsInfo tempObj : newsListByType)
				{
					if (tempObj.getIsread().equals("N"))
						counts++;
				}
				if (counts > 0)
					newscount.setText(counts + "");
				else
					newscount.setVisibility(View.INVISIBLE);
				clinear.addView(newscount);
				fl.addView(clinear);
				// The frame's tag is the label, and the label's tag is the category row. The
				// tapped label is coloured at once; the whole strip is then rebuilt with that
				// category highlighted.
				fl.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						TextView txt = (TextView) v.getTag();
						txt.setBackgroundColor(getResources().getColor(R.color.common_listview_divider_color));
						txt.setTextColor(Color.WHITE);
						NewsInfo news = (NewsInfo) txt.getTag();
						List<NewsInfo> newsList = childMap.get(news.getCategory1());
						initNewsList(newsList);
						initTypeList(Integer.parseInt(news.getCategory1()),true);
					}
				});

				newsTypeLinearLayout.addView(fl);

				// A 1-pixel-wide separator after each tab; the local name hides the field line.
				TextView line = new TextView(MPL_NewsActivity.this);
				line.setLayoutParams(new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT));
				line.setId(viewId++);
				newsTypeLinearLayout.addView(line);
			}
		}
	}

	/**
	 * Request code 7 is matched in onActivityResult. single travels through the reader and comes
	 * back unchanged.
	 */
	private void gotoReadNews(NewsInfo obj, boolean single)
	{
		Intent intent = new Intent(MPL_NewsActivity.this, MPL_NewsInfoActivity.class);

		intent.putExtra("newsId", obj.getId());
		intent.putExtra("newsName", groupName);
		intent.putExtra("category1",Integer.parseInt(obj.getCategory1()));
		intent.putExtra("single", single);
		startActivityForResult(intent, 7);
	}
	
	/**
	 * Groups articles under each category by category1 string equality, comparing every pair. If
	 * either list is null or empty nothing is added, and any earlier entries stay.
	 */
	private void processGroupAndChild(List<NewsInfo> groupList,List<NewsInfo> childList){
		if (groupList != null && childList != null && groupList.size() > 0 && childList.size() > 0)
		{
			for (NewsInfo newType : groupList)
			{
				List<NewsInfo> children= new ArrayList<NewsInfo>();
				for (NewsInfo news : childList)
				{
					if (newType.getCategory1().equals(news.getCategory1()))
					{
						children.add(news);
					}
				}
				childMap.put(newType.getCategory1(), children);
			}
		}
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 7 && resultCode == Activity.RESULT_OK && data != null)
		{
			Bundle b = data.getExtras();
			if (b != null)
			{
				// single true closes this screen as well. Otherwise the category the reader came
				// from is restored and the screen is rebuilt, so read states and badges update.
				boolean flag = b.getBoolean("single");
				if(flag){
					backToMain();
				}else{
					category1 = data.getIntExtra("category1", 0);
					initNewsExListView(true);
				}
			}
		}
	}

	private void backToMain()
	{
		// Returns RESULT_OK to whoever started this screen.
		setResult(RESULT_OK);
		finish();
	}

	public void clickButton(View target)
	{
		// Only the left title button is handled; it leaves the screen like the back key.
		if(target.getId() == R.id.titleLeftButton){
			backToMain();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// The back key is consumed and always reports RESULT_OK.
			backToMain();
			return true;
		}
		else
			return super.onKeyDown(keyCode, event);
	}
}
