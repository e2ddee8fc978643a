/*
 * Loads and shows a list of thought items for one learning session, course and courseware, whose
 * ids and title arrive as intent extras. onCreate builds a themed custom title bar and then calls
 * sendDownloadDataRequest. That method either posts a request through the shared HTTP task pool
 * or, when the network check fails or the user is in offline mode, goes straight to initActivity.
 * The response handler parses the reply into dataList, reports errors with a toast and ends in
 * initActivity, which shows the list when dataList has entries and the message view otherwise.
 */
package com.drasania.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.drasania.adpter.MP_ThoughtInfoAdapter;
import com.drasania.common.BaseApplication;
import com.drasania.common.SettingsModel;
import com.drasania.common.UserModel;
import com.drasania.http.HttpEngine;
import com.drasania.http.HttpMsg;
import com.drasania.http.HttpTaskPool;
import com.drasania.http.request.MPL_Request;
import com.drasania.http.response.MPL_Response;
import com.drasania.model.ThoughtModel;
import com.drasania.mplcore.R;
import com.drasania.utils.OFUtils;
import com.drasania.utils.ResoureExchange;
import com.drasania.view.MyToast;
import com.drasania.view.MyTransparentDialog;

import java.util.List;

public class MP_ThoughtsInfoActivity extends Activity {
	
	private ListView thoughts_listview;
	
	private TextView msg;
	
	private MP_ThoughtInfoAdapter adapter;
	
	private Dialog waitbar;
	
	private List<ThoughtModel> dataList;
	
	private int learningsessionid;
	private int courseid;
	private int coursewareid;
	/**
	 * Set only in onDestroy and checked first by the response handler, so a late reply neither
	 * dismisses a dialog nor rebuilds views on a finished activity.
	 */
	private boolean destroyed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or Android throws; the custom
		// title layout is then set once the content exists.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_thoughtsinfo);
		int titleId = R.layout.mpl_title;
		//选择 标题 样式
		String  title_style = BaseApplication.instance.getMetaDataValueFromAppByKey("title_style");
		// A missing or empty title_style meta-data value keeps the default mpl_title layout.
		if( title_style != null && !"".equals(title_style) )
		{
			 titleId = ResoureExchange.getInstance(this).getLayoutId(title_style);
		}
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, titleId);
		//选择 刷新 图标 的样式
		ImageView right = (ImageView) findViewById(R.id.titleRightButton);
		right.setImageResource(R.drawable.icon_refresh);
		String drawableName = "icon_refresh";
		String  title_theme = BaseApplication.instance.getMetaDataValueFromAppByKey("title_btn_color");
		if( title_theme != null && !title_theme.equals("")){
			// The theme becomes a name suffix, e.g. title_btn_color "white" looks up
			// "icon_refresh_white".
			drawableName = drawableName + "_" + title_theme;
		}
		int refreshDrawableValue = ResoureExchange.getInstance(this).getDrawableId(drawableName);
		right.setImageResource(refreshDrawableValue);
		// The refresh button keeps its icon but stays invisible, and invisible views get no taps,
		// so clickButton's refresh branch is not reached through it.
		right.setVisibility(View.INVISIBLE);			
		TextView title = (TextView) findViewById(R.id.titleText);
		String text = "";
		//接收 数据
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// getInt yields 0 for a missing key; with no extras at all, all three ids stay 0 and
			// the title is empty.
			learningsessionid = extras.getInt("learningSessionId");
			courseid =extras.getInt("courseId");
			coursewareid = extras.getInt("coursewareId");
			text = extras.getString("title");				
		}
		title.setText(text);	
		sendDownloadDataRequest();
	}
	
	private void showWaitBar() {
		waitbar = new MyTransparentDialog(this, getResources().getString(R.string.loading));
		waitbar.setCanceledOnTouchOutside(false);
		waitbar.setCancelable(false);
		waitbar.show();
	}
	
	private void sendDownloadDataRequest() {
		boolean flag = OFUtils.isNetworkAvailable(this);
		if (flag) {
			// Offline mode skips the request even with a network, so initActivity shows whatever
			// dataList already holds, which is null on first load, so the message view appears.
			if (UserModel.instance.isOfflineMode()) {
				initActivity();
			} else {
				showWaitBar();
				HttpEngine g_httpEngine = new HttpEngine(
						SettingsModel.instance.getService_Url(),
						MPL_Request.getThoughtsInfo_Request(learningsessionid, courseid, coursewareid,""),
						"POST", this);
				g_httpEngine.setHandlerType(0);
				g_httpEngine.setHttpListener(downloadDataHandler);
				HttpTaskPool.getInstance().submit(g_httpEngine);
			}
		} else {
			initActivity();
		}
	}
	
	@SuppressLint("HandlerLeak")
	private Handler downloadDataHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			if (destroyed) {
				return;
			}
			if (waitbar != null) {
				waitbar.dismiss();
			}
			
			// 1: 请求成功, 2: 请求异常
			if (msg.what == 1) {
				// Parsing runs before the status check, so dataList is replaced even when the
				// server then reports an error.
				dataList = MPL_Response.parseGetThoughtsInfoResponseFromJson(msg.getData()
						.getByteArray("resp"));
				// When this returns true the handler returns before initActivity, leaving the
				// views as they were.
				if (MPL_Response.handleTimeoutandLockout(
						MP_ThoughtsInfoActivity.this, HttpMsg.response_st,
						HttpMsg.response_msg))
					return;
				// Any status other than "0", including null, counts as a failure; the server's own
				// message is preferred over the generic one, and initActivity still runs
				// afterwards.
				if (HttpMsg.response_st == null
						|| !HttpMsg.response_st.equals("0")) {
					if (HttpMsg.response_msg != null
							&& !HttpMsg.response_msg.equals("")) {
						MyToast.makeText(MP_ThoughtsInfoActivity.this,
								HttpMsg.response_msg, Toast.LENGTH_SHORT).show();
					} else {
						MyToast.makeText(MP_ThoughtsInfoActivity.this,
								R.string.msg_connect_failed, Toast.LENGTH_SHORT)
								.show();
					}

				}
			} else if (msg.what == 2) {
				MyToast.makeText(
						MP_ThoughtsInfoActivity.this,
						MP_ThoughtsInfoActivity.this
								.getString(R.string.msg_connect_failed),
						Toast.LENGTH_LONG).show();
			}
			// Reached after success, a server error or a what value of 2, and also for any other
			// what value.
			initActivity();
		};
	};

	private void initActivity() {
		thoughts_listview = (ListView) findViewById(R.id.thoughts_listview);
		msg = (TextView) findViewById(R.id.msg);
		
		// A null or empty dataList hides the list and shows the msg view instead.
		if (dataList != null && dataList.size() > 0) {
			thoughts_listview.setVisibility(View.VISIBLE);
			msg.setVisibility(View.GONE);
			adapter = new MP_ThoughtInfoAdapter(this, R.id.cw_name_txt, dataList);
			if (thoughts_listview.getAdapter() == null) {
				thoughts_listview.setAdapter(adapter);
			}else {
				adapter.notifyDataSetChanged();
			}
		} else {
			thoughts_listview.setVisibility(View.GONE);
			msg.setVisibility(View.VISIBLE);
		}
	}
	
	public void clickButton(View view) {
		if (view.getId() == R.id.titleLeftButton) {
			setResult(RESULT_CANCELED);
			this.finish();
		} else if (view.getId() == R.id.titleRightButton) {
			dataList.clear();
			sendDownloadDataRequest();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Back leaves with RESULT_CANCELED, the same result as the left title button;
				// other keys keep default handling.
				setResult(RESULT_CANCELED);
				MP_ThoughtsInfoActivity.this.finish();
				result = true;
				break;
			default:
				result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onDestroy() {
		destroyed = true;
		// Drops replies still queued on this handler so they are never delivered after
		// destruction.
		downloadDataHandler.removeCallbacksAndMessages(null);
		if (waitbar != null && waitbar.isShowing()) {
			waitbar.dismiss();
		}
		waitbar = null;
		super.onDestroy();
	}
}
