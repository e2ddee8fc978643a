/*
 * Shows a pull-to-refresh list of events of the type passed in the "eventType" extra, downloaded
 * from the service URL. onCreate either sends the first download or goes straight to initActivity;
 * sendDownloadDataRequest shows a blocking dialog and posts the request, and downloadHandler
 * merges the reply into eventList before redrawing. The redraw goes through initActivity, which
 * also installs the listeners, or through refreshActivity after a pull. The fields offset,
 * isRefresh and downloadMoreFlag are shared between the listeners and the handler. Tapping a row
 * opens MainWebViewActivity, and returning from it reloads the list.
 */
package com.drasania.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.drasania.adapter.EventListAdapter;
import com.drasania.common.BaseApplication;
import com.drasania.common.SettingsModel;
import com.drasania.common.UserModel;
import com.drasania.http.HttpEngine;
import com.drasania.http.HttpMsg;
import com.drasania.http.HttpTaskPool;
import com.drasania.http.request.MPContent_Request;
import com.drasania.http.response.MPContent_Response;
import com.drasania.model.EventModel;
import com.drasania.mpcontentcore.R;
import com.drasania.utils.OFUtils;
import com.drasania.utils.ResoureExchange;
import com.drasania.view.MyToast;
import com.drasania.view.MyTransparentDialog;

import java.util.ArrayList;
import java.util.List;

public class EventListActivity extends Activity {
	private PullToRefreshListView event_listview;
	private TextView msg;
	private Button download_more_btn;
	private Dialog waitBar;

	/**
	 * Backing list owned by adapter; the handler mutates it in place and the list views redraw
	 * from it.
	 */
	private List<EventModel> eventList;
	/**
	 * True only when the last page came back full, meaning more rows may exist; it controls
	 * whether the load-more button shows at the list end.
	 */
	private boolean downloadMoreFlag;
	/**
	 * Expected page length; -1 means no paging is known, so downloadMoreFlag is always cleared
	 * after a load.
	 */
	private int pageSize = -1;
	private int offset = 0;
	/**
	 * Set by a pull gesture so the next successful reply replaces the list instead of appending,
	 * and so the handler redraws with refreshActivity.
	 */
	private boolean isRefresh;

	private EventListAdapter adapter;
	private LinearLayout listlnl;

	private String eventType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_event_list);
		int titleResId=R.layout.mpl_title;
		String titleStyle=BaseApplication.instance.getMetaDataValueFromAppByKey("title_style");
		if(titleStyle!=null&&!"".equals(titleStyle)){
			titleResId=ResoureExchange.getInstance(this).getLayoutId(titleStyle);
		}
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, titleResId);

		TextView title_txt = (TextView) findViewById(R.id.titleText);
		ImageView left = (ImageView) findViewById(R.id.titleLeftButton);
		left.setImageResource(R.drawable.icon_menu);
		ImageView right = (ImageView) findViewById(R.id.titleRightButton);
		right.setVisibility(View.INVISIBLE);
		Bundle b = getIntent().getExtras();
		if (b != null) {
			String title = b.getString("title");
			if (title != null && !"".equals(title)) {
				title_txt.setText(title);
			}
			eventType = b.getString("eventType");
		}
		listlnl = (LinearLayout) this.findViewById(R.id.listlnl);
		event_listview = (PullToRefreshListView) findViewById(R.id.event_listview);
		eventList = new ArrayList<EventModel>();
		adapter = new EventListAdapter(this, R.layout.listview_event_list_item,
				eventList);
		download_more_btn = (Button) findViewById(R.id.download_more_btn);
		msg = (TextView) findViewById(R.id.msg);
		// A request is sent only when the network is up, the user is not in offline mode and
		// eventType is non-empty; every other path shows the empty-message state at once. In the
		// request path the listeners are installed when the reply arrives.
		if (OFUtils.isNetworkAvailable(this)) {
			boolean offlineMode = UserModel.instance.isOfflineMode();
			if (offlineMode) {
				initActivity();
			} else {
				if (eventType != null && !eventType.equals("")) {
					sendDownloadDataRequest();
				} else {
					initActivity();
				}
			}
		} else {
			initActivity();
		}
	}

	/**
	 * Switches between the list and the "msg" placeholder depending on whether eventList has rows.
	 * It attaches the adapter and re-registers all three listeners on every call.
	 */
	private void initActivity() {
		if (eventList != null && eventList.size() > 0) {
			listlnl.setVisibility(View.VISIBLE);
			event_listview.setVisibility(View.VISIBLE);
			msg.setVisibility(View.GONE);
			ListView actualListView = event_listview.getRefreshableView();
			registerForContextMenu(actualListView);
			actualListView.setAdapter(adapter);
		} else {
			listlnl.setVisibility(View.GONE);
			event_listview.setVisibility(View.GONE);
			msg.setVisibility(View.VISIBLE);
		}

		event_listview
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// Shows the pull time as an abbreviated date and time in the pull header.
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);

						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								label);
						// Do work to refresh the list here.
						offset = 0;
						isRefresh=true;
						sendDownloadDataRequest();
					}
				});

		event_listview.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				// The button is shown only if the previous page was full; for example, pageSize 20
				// and a reply of 20 rows sets the flag, while 15 rows clears it.
				if(downloadMoreFlag){
					download_more_btn.setVisibility(View.VISIBLE);
				}else{
					download_more_btn.setVisibility(View.GONE);
				}
			}
		});
		event_listview
		.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Relies on each row view's tag holding its EventModel rather than reading
				// eventList by position, so header offsets of the pull-to-refresh list do not
				// matter.
				EventModel obj = (EventModel)view.getTag();
				Intent intent = new Intent(EventListActivity.this,
						MainWebViewActivity.class);
				intent.putExtra("title", obj.getEventName());
				intent.putExtra("ext1", obj.getUrl());
				intent.putExtra("operate", "event");
				intent.putExtra("eventId", obj.getEventId());
				intent.putExtra("eventType", eventType);
				// Request code 18 lets onActivityResult reload the list when this screen returns.
				startActivityForResult(intent, 18);
			}
		});
	}

	@SuppressLint("HandlerLeak")
	private Handler downloadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismissed first so every outcome below, including the early return, releases the
			// blocking dialog.
			if(waitBar!=null){
				waitBar.dismiss();
			}
			if (msg.what == 1) {
				List<EventModel> dataList = MPContent_Response
						.parseDownloadEventListResponseFromJson(msg.getData()
								.getByteArray("resp"));
				// Status and message are read from the static HttpMsg fields after parsing, not
				// from dataList. On a timeout or lockout the method returns before any redraw.
				if (MPContent_Response.handleTimeoutandLockout(EventListActivity.this,
						HttpMsg.response_st, HttpMsg.response_msg)) {
					return;
				} else if (HttpMsg.response_st != null
						&& !"".equals(HttpMsg.response_st)) {
					if ("0".equals(HttpMsg.response_st)) {
						if (dataList != null && dataList.size() > 0) {
							// A refresh drops the old rows and restarts offset before counting the
							// new page. For example, 20 cached rows and a refresh reply of 12
							// leave offset at 12.
							if(isRefresh){
								eventList.clear();
								offset=0;
							}
							offset += dataList.size();
							if (pageSize == -1) {
								downloadMoreFlag = false;
							} else {
								if (dataList.size() < pageSize) {
									downloadMoreFlag = false;
								} else {
									downloadMoreFlag = true;
								}
							}
							eventList.addAll(dataList);
						} else {
							downloadMoreFlag = false;
						}
					} else {
						MyToast.makeText(EventListActivity.this,
								HttpMsg.response_msg, Toast.LENGTH_SHORT).show();
					}
				} else if (HttpMsg.response_msg != null
						&& !HttpMsg.response_msg.equals("")) {
					MyToast.makeText(EventListActivity.this,
							HttpMsg.response_msg, Toast.LENGTH_SHORT).show();
				} else {
					MyToast.makeText(EventListActivity.this,
							R.string.network_error, Toast.LENGTH_SHORT)
							.show();
				}
			} else if (msg.what == 2) {
				MyToast.makeText(EventListActivity.this,
						getString(R.string.network_error), Toast.LENGTH_SHORT)
						.show();
			}
			// Any message, even a failed one, ends in a redraw; a pull uses refreshActivity so the
			// pull header can be completed.
			if (isRefresh) {
				isRefresh = false;
				refreshActivity();
			} else {
				initActivity();
			}
		}
	};

	/**
	 * The dialog cannot be dismissed by touch or back, so only downloadHandler closes it.
	 */
	private void showWaitBar(){
		waitBar=new MyTransparentDialog(this,getResources().getString(R.string.loading));
		waitBar.setCanceledOnTouchOutside(false);
		waitBar.setCancelable(false);
		waitBar.show();
	}
	
	private void sendDownloadDataRequest() {
		showWaitBar();
		HttpEngine g_httpEngine = null;
		g_httpEngine = new HttpEngine(
				SettingsModel.instance.getService_Url(),
				MPContent_Request.getDownloadEventListJson_Request(
						UserModel.instance.getAutoId(), eventType), "POST",
				this);
		// Handler type 0 and downloadHandler receive the reply; downloadHandler reads what 1 as a
		// response body and 2 as a network failure.
		g_httpEngine.setHandlerType(0);
		g_httpEngine.setHttpListener(downloadHandler);
		HttpTaskPool.getInstance().submit(g_httpEngine);
	}

	/**
	 * After a pull, the list either gets the adapter for the first time (the earlier load was
	 * empty) or is told that the data changed and the pull indicator is closed.
	 */
	private void refreshActivity() {
		if (eventList != null && eventList.size() > 0) {
			listlnl.setVisibility(View.VISIBLE);
			event_listview.setVisibility(View.VISIBLE);
			msg.setVisibility(View.GONE);
			ListView actualListView = event_listview.getRefreshableView();
			if (actualListView.getAdapter() == null) {
				registerForContextMenu(actualListView);
				actualListView.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
				event_listview.onRefreshComplete();
			}
		} else {
			listlnl.setVisibility(View.GONE);
			event_listview.setVisibility(View.GONE);
			msg.setVisibility(View.VISIBLE);
		}
	}

	private void back() {
		setResult(RESULT_OK);
		finish();
	}

	public void clickButton(View view) {
		if (view.getId() == R.id.titleLeftButton) {
			back();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ret = true;
			back();
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 999 from a child is passed up and this screen closes too, so a chain of screens
		// can unwind together.
		if (resultCode == 999) {
			setResult(resultCode, data);
			finish();
		} else if (requestCode == 18) {
			// Returning from an event opened with code 18 reloads the list from scratch; isRefresh
			// stays false, so the reply goes through initActivity.
			eventList.clear();
			offset = 0;
			sendDownloadDataRequest();
		}
	}
}
