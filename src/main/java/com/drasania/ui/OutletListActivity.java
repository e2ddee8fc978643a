/*
 * Shows the outlets of one business type in a pull-to-refresh list, and opens the sub-level list
 * of an outlet that has a manager. onCreate reads the business type and title from the launching
 * intent, then either requests the outlet list or, when offline or without network, shows the
 * empty view. sendDownloadDataRequest shows a blocking dialog and queues an HttpEngine for the
 * user id and business type. downloadHandler receives the reply, appends the outlets to the list
 * it shares with the adapter, and rebuilds or refreshes the views. Results from screens it starts
 * are acted on only for code 999, which is passed back to this screen's caller.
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
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.drasania.adapter.OutletListAdapter;
import com.drasania.common.BaseApplication;
import com.drasania.common.SettingsModel;
import com.drasania.common.UserModel;
import com.drasania.http.HttpEngine;
import com.drasania.http.HttpMsg;
import com.drasania.http.HttpTaskPool;
import com.drasania.http.request.MPContent_Request;
import com.drasania.http.response.MPContent_Response;
import com.drasania.model.OutletModel;
import com.drasania.mpcontentcore.R;
import com.drasania.utils.OFUtils;
import com.drasania.utils.ResoureExchange;
import com.drasania.view.MyToast;
import com.drasania.view.MyTransparentDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Outlet List
 */
public class OutletListActivity extends Activity {
	/**
	 * Backing list shared with the adapter and filled by the handler.
	 */
	private List<OutletModel> outletList;
	
	/**
	 * Read from the download_pagesize meta-data. Here it only decides downloadMoreFlag, since the
	 * outlet request does not carry it.
	 */
	private int pageSize = -1;
	/**
	 * Counts outlets received. The outlet request does not send it, and pull-to-refresh resets it
	 * to 0.
	 */
	private int offset = 0;
	
	private Dialog waitBar;
	private PullToRefreshListView outlet_listview;
	private OutletListAdapter adapter;
	private Button download_more_btn;
	private LinearLayout listlnl;
	private TextView msg;
	
	/**
	 * Set by pull-to-refresh so the next successful reply clears the list first.
	 */
	private boolean isRefresh;
	/**
	 * True when the last reply held at least pageSize outlets. The last-item listener here does
	 * not read it.
	 */
	private boolean downloadMoreFlag;
	/**
	 * Business type from the launching intent, sent with each request and passed to the sub-level
	 * screen. It stays null when the intent has no extras.
	 */
	private String businessType;
	@SuppressLint("HandlerLeak")
	private Handler downloadHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The dialog is dismissed on every reply, before the early return below.
			if (waitBar != null) {
				waitBar.dismiss();
			}
			
			if (msg.what == 1) {
				Bundle bundle = msg.getData();
				// A what of 1 carries the raw reply under resp; the status fields in HttpMsg
				// decide how it is used.
				List<OutletModel> dataList = MPContent_Response.parseOutletListResponseFromJson(bundle.getByteArray("resp"));
				// A true result from the timeout/lockout check ends handling with the views
				// unchanged.
				if (MPContent_Response.handleTimeoutandLockout(OutletListActivity.this, HttpMsg.response_st, HttpMsg.response_msg)) return;

				if (HttpMsg.response_st == null || "".equals(HttpMsg.response_st)) {
					if (HttpMsg.response_msg != null && !HttpMsg.response_msg.equals("")) {
						MyToast.makeText(OutletListActivity.this, HttpMsg.response_msg, Toast.LENGTH_SHORT).show();
					} else {
						MyToast.makeText(OutletListActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
					}
				} else if ("0".equals(HttpMsg.response_st)) {
					
					// Example with pageSize 20: a reply of 12 outlets gives offset 12 and
					// downloadMoreFlag false.
					if(dataList != null && dataList.size() > 0) {
						if(isRefresh) {
							outletList.clear();
							offset = 0;
						}
						offset += dataList.size();
						if(dataList.size() < pageSize) {
							downloadMoreFlag = false;
						} else {
							downloadMoreFlag = true;
						}
						outletList.addAll(dataList);
					} else {
						// An empty reply leaves earlier rows in place, even on refresh.
						downloadMoreFlag = false;
					}
					
				} else {
					MyToast.makeText(OutletListActivity.this, HttpMsg.response_msg, Toast.LENGTH_SHORT).show();
				}
			} else if (msg.what == 2) {
				MyToast.makeText(OutletListActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
			}

			// After a refresh only refreshActivity runs. Every other reply calls initActivity,
			// which re-attaches the adapter when there are rows and installs the listeners again.
			if(isRefresh) {
				isRefresh = false;
				refreshActivity();
			} else {
				initActivity();
			}			

		}
	};
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.activity_outlet_list);

		int titleLayoutId = R.layout.mpl_title;
		String titleLayoutName = BaseApplication.instance.getMetaDataValueFromAppByKey("title_style");
		if(titleLayoutName != null && !"".equals(titleLayoutName)) {
			titleLayoutId = ResoureExchange.getInstance(this).getLayoutId(titleLayoutName);
		}
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, titleLayoutId);

		String temp = BaseApplication.instance.getMetaDataValueFromAppByKey("download_pagesize");
		// download_pagesize must parse as an integer, or onCreate throws.
		pageSize = Integer.parseInt(temp);

		TextView title_txt = (TextView) findViewById(R.id.titleText);
		ImageView leftImgV = (ImageView) findViewById(R.id.titleLeftButton);
		leftImgV.setImageResource(R.drawable.icon_menu);
		
		ImageView rightImgV = (ImageView) findViewById(R.id.titleRightButton);
		// The right title button is hidden, so this screen offers no add action.
		rightImgV.setVisibility(View.INVISIBLE);
		
		Bundle b = this.getIntent().getExtras();
		// Without extras, the title keeps its layout text and businessType stays null.
		if(b != null) {
			businessType = b.getString("businessType");
			String title = b.getString("title");
			if(title != null && !"".equals(title)) {
				title_txt.setText(title);
			} else {
				title_txt.setText(R.string.title_outlet_manage);
			}
		}
		
		listlnl = (LinearLayout) findViewById(R.id.listlnl);
		outlet_listview = (PullToRefreshListView) findViewById(R.id.outlet_listview);
		
		outletList = new ArrayList<OutletModel>();
		adapter = new OutletListAdapter(this, R.layout.listview_outlet_list_item, outletList);

		download_more_btn = (Button) findViewById(R.id.download_more_btn);

		msg = (TextView) findViewById(R.id.msg);

		// Offline mode or a missing network shows the empty view without downloading.
		if (OFUtils.isNetworkAvailable(this)) {
			if(UserModel.instance.isOfflineMode()) {
				initActivity();
			} else {
				sendDownloadDataRequest();
			}
		} else {
			initActivity();
		}
	}
	
	/**
	 * 初始化页面视图
	 */
	private void initActivity() {
		// Builds the screen from the current list: the adapter is attached only when outlets
		// exist, otherwise the empty message shows.
		if (outletList != null && outletList.size() > 0) {
			listlnl.setVisibility(View.VISIBLE);
			outlet_listview.setVisibility(View.VISIBLE);
			msg.setVisibility(View.GONE);
			
			ListView actualListView = outlet_listview.getRefreshableView();		
			this.registerForContextMenu(actualListView);
			actualListView.setAdapter(adapter);
		} else {
			listlnl.setVisibility(View.GONE);
			outlet_listview.setVisibility(View.GONE);
			msg.setVisibility(View.VISIBLE);
		}
		
		//set listener========================================================
		outlet_listview.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				// Pull-to-refresh resets offset and flags the reply to replace the list.
				offset = 0;
				isRefresh = true;
				sendDownloadDataRequest();
			}
		});
		
		outlet_listview.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

			// This listener does nothing, so the load-more button is never shown from here.
			@Override
			public void onLastItemVisible() {	
			}
		});
		
		outlet_listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Relies on each row view's tag holding its OutletModel.
				OutletModel obj = (OutletModel)view.getTag();
				// Only outlets with a positive manager id open SubleavelListActivity, with request
				// code 40. The intent carries the outlet name as the title, plus the business type
				// and the manager id.
				if(obj.getManagerId() > 0) {
					Intent intent = new Intent(OutletListActivity.this, SubleavelListActivity.class);
					intent.putExtra("from", "outletList");
					intent.putExtra("title", obj.getOutletName());
					intent.putExtra("businessType", businessType);
					intent.putExtra("managerId", obj.getManagerId());
					startActivityForResult(intent, 40);
				}
			}
		});
		//set listener========================================================
	}
	
	/****************************************************************
	 * function: to show a blocking loading dialog
	 ****************************************************************/
	private void showWaitBar() {
		// The dialog is non-cancelable, so input is blocked until the handler dismisses it.
		waitBar = new MyTransparentDialog(this, getResources().getString(R.string.loading));
		waitBar.setCanceledOnTouchOutside(false);
		waitBar.setCancelable(false);
		waitBar.show();
	}
	
	private void sendDownloadDataRequest() {
		showWaitBar();
		
		// The request holds only the user id and business type, so every call asks for the same
		// list.
		HttpEngine g_httpEngine = new HttpEngine(SettingsModel.instance.getService_Url(), MPContent_Request.getDownloadOutletListJson_Request(UserModel.instance.getAutoId(), businessType), "POST",
				this);
		g_httpEngine.setHandlerType(0);
		g_httpEngine.setHttpListener(downloadHandler);
		HttpTaskPool.getInstance().submit(g_httpEngine);
	}
	
	private void refreshActivity() {
		// Attaches the adapter if it was not yet set. Otherwise it notifies the adapter and ends
		// the pull-to-refresh animation.
		if (outletList != null && outletList.size() > 0) {
			listlnl.setVisibility(View.VISIBLE);
			outlet_listview.setVisibility(View.VISIBLE);
			msg.setVisibility(View.GONE);
			
			ListView actualListView = outlet_listview.getRefreshableView();	
			if(actualListView.getAdapter() == null) {
				this.registerForContextMenu(actualListView);
				actualListView.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
				outlet_listview.onRefreshComplete();					
			}

		} else {
			listlnl.setVisibility(View.GONE);
			outlet_listview.setVisibility(View.GONE);
			msg.setVisibility(View.VISIBLE);
		}
	}

	public void clickButton(View view) {
		if (view.getId() == R.id.titleLeftButton) {
			// Returns RESULT_OK to the caller.
			setResult(RESULT_OK);
			finish();
		} else if (view.getId() == R.id.download_more_btn) {
			// Re-sends the same request and hides the button.
			sendDownloadDataRequest();
			download_more_btn.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Code 999 is handed on to this screen's caller with its data, and the screen closes.
		// Other results are ignored.
		if (resultCode == 999) {
			setResult(resultCode, data);
			finish();
			return;
		}
		
		
		
	}

}
