/*
 * Shows a manager's subordinates as a list that can be drilled into level by level, loading each
 * level from the service over HTTP. onCreate reads the intent extras and falls back to the
 * logged-in user's id. It seeds the idList trail, then either requests the data or, when offline,
 * goes straight to rendering. Every reply arrives in downloadHandler, which merges rows into
 * subLeavelList and then renders through initActivity on a first load or refreshActivity when
 * isRefresh is set. Tapping a "Salesman" row pushes a level onto the trail and reloads; back steps
 * down the trail through index, or finishes at the root.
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
import com.drasania.adapter.SubleavelListAdapter;
import com.drasania.common.BaseApplication;
import com.drasania.common.SettingsModel;
import com.drasania.common.UserModel;
import com.drasania.http.HttpEngine;
import com.drasania.http.HttpMsg;
import com.drasania.http.HttpTaskPool;
import com.drasania.http.request.MPContent_Request;
import com.drasania.http.response.MPContent_Response;
import com.drasania.model.CustomerModel;
import com.drasania.model.SubLeavelModel;
import com.drasania.mpcontentcore.R;
import com.drasania.utils.OFUtils;
import com.drasania.utils.ResoureExchange;
import com.drasania.view.MyToast;
import com.drasania.view.MyTransparentDialog;

import java.util.ArrayList;
import java.util.List;

public class SubleavelListActivity extends Activity {
	private LinearLayout listlnl;
	private PullToRefreshListView customer_listview;

	private List<SubLeavelModel> subLeavelList;
	private SubleavelListAdapter adapter;
	private Button download_more_btn;
	private TextView msg;
	private TextView title_txt;
	private ImageView titleLeftButton;
	/**
	 * Stays -1 in this class, so in downloadHandler the check tempList.size() < pageSize is never
	 * true and any non-empty page sets downloadMoreFlag to true.
	 */
	private int pageSize = -1;
	private int offset = 0;
	private int managerId;
	private String businessType;
	/**
	 * Trail of visited levels, each stored as "id[OF]name"; the entry at position index is the
	 * level on screen. Going back only decrements index, so a later drill-down inserts at index
	 * and shifts older entries to the right.
	 */
	private List<String> idList;
	private int index = 0;
    private String from;
	private boolean isRefresh;
	private boolean downloadMoreFlag;// true when more data can be downloaded
	private Dialog waitBar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Custom title windows must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_subleavel_list);
		int titleResId = R.layout.mpl_title;
		String titleStyle = BaseApplication.instance
				.getMetaDataValueFromAppByKey("title_style");
		// Optional "title_style" meta-data names an alternative title layout, looked up by name;
		// when it is absent or empty, mpl_title is used.
		if (titleStyle != null && !"".equals(titleStyle)) {
			titleResId = ResoureExchange.getInstance(SubleavelListActivity.this)
					.getLayoutId(titleStyle);
		}
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, titleResId);
		title_txt = (TextView) findViewById(R.id.titleText);
		titleLeftButton = (ImageView) findViewById(R.id.titleLeftButton);
		ImageView titleRightButton = (ImageView) findViewById(R.id.titleRightButton);
		titleRightButton.setVisibility(View.INVISIBLE);
		listlnl = (LinearLayout) findViewById(R.id.listlnl);
		customer_listview = (PullToRefreshListView) findViewById(R.id.customer_listview);
		subLeavelList = new ArrayList<SubLeavelModel>();
		adapter = new SubleavelListAdapter(SubleavelListActivity.this,
				R.layout.listview_subleavel_customer_list_item, subLeavelList);
	    download_more_btn = (Button) findViewById(R.id.download_more_btn);
		msg = (TextView) findViewById(R.id.msg);
		idList = new ArrayList<String>();
		String title = "";
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
	        from = bundle.getString("from");
			businessType = bundle.getString("businessType");
			// getInt returns 0 when the extra is missing, which the check below treats as "no
			// manager given".
			managerId = bundle.getInt("managerId");
			title = bundle.getString("title");
			if (title != null && !title.equals("")) {
				title_txt.setText(title);
			}
		}
		if (from !=null && from.equals("mainmenu")) {
			titleLeftButton.setImageResource(R.drawable.icon_menu);
		}else {			
			titleLeftButton.setImageResource(R.drawable.icon_back);
		}
		if (managerId <= 0) {
			managerId = Integer.parseInt(UserModel.instance.getAutoId());
		}
		// Root entry of the trail, e.g. managerId 17 with title "Team" gives "17[OF]Team" at
		// position 0.
		idList.add(managerId + "[OF]" + title);
		// With no network or in offline mode, no request is sent, so initActivity sees an empty
		// list and shows the msg view.
		if (OFUtils.isNetworkAvailable(SubleavelListActivity.this)) {
			if (UserModel.instance.isOfflineMode()) {
				initActivity();
			} else {
				sendDownloadDataRequest(businessType, managerId + "");
			}
		} else {
			initActivity();
		}
	}

	/**
	 * Shows the list, or the empty message when there are no rows, and attaches the listeners.
	 * Runs after every non-refresh reply and sets the adapter each time.
	 */
	private void initActivity() {
		if (subLeavelList != null && subLeavelList.size() > 0) {
			listlnl.setVisibility(View.VISIBLE);
			customer_listview.setVisibility(View.VISIBLE);
			msg.setVisibility(View.GONE);
			ListView actualListView = customer_listview.getRefreshableView();
			registerForContextMenu(actualListView);
			actualListView.setAdapter(adapter);
		} else {
			listlnl.setVisibility(View.GONE);
			customer_listview.setVisibility(View.GONE);
			msg.setVisibility(View.VISIBLE);
		}
		// load only when user pull down scrollView
		customer_listview
				.setOnRefreshListener(new OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// A pull-down restarts from the first row and marks a refresh, so
						// downloadHandler clears the old rows before adding the new ones.
						offset = 0;
						isRefresh = true;
						sendDownloadDataRequest(businessType, managerId + "");
					}
				});
		customer_listview
				.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
					}
				});
		customer_listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row's model is read from the tapped row view's tag.
				SubLeavelModel obj = (SubLeavelModel) view.getTag();
				// Salesman rows open the next level in place; every other row opens
				// EditRemarkActivity with request code 41.
				if (obj.getUserType() != null
						&& "Salesman".equals(obj.getUserType())) {
					index++;
					managerId = obj.getUserId();
					// Example: the trail is [A], index 0, and salesman B is tapped; index becomes
					// 1 and B is inserted at 1, giving [A, B].
					idList.add(index, managerId + "[OF]" + obj.getUserName());
					offset = 0;
					isRefresh = true;
					sendDownloadDataRequest(businessType, managerId + "");
					title_txt.setText(obj.getUserName());
					titleLeftButton.setImageResource(R.drawable.icon_back);
				}else {
					Intent intent = new Intent(SubleavelListActivity.this,
							EditRemarkActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("subLeavel",(SubLeavelModel) view.getTag());
					intent.putExtras(bundle);
					startActivityForResult(intent, 41);
				}
			}
		});
	}

	/**
	 * A new dialog is created on each call; the handler dismisses only the one held most recently
	 * in waitBar.
	 */
	private void showWaitBar() {
		waitBar = new MyTransparentDialog(SubleavelListActivity.this,
				this.getResources().getString(R.string.loading));
		waitBar.setCanceledOnTouchOutside(false);
		waitBar.setCancelable(false);
		waitBar.show();
	}

	/**
	 * request current list data from service
	 * 
	 * @param businessType
	 * @param managerId
	 */
	private void sendDownloadDataRequest(String businessType,String managerId) {
		// The dialog cannot be cancelled, so the screen stays blocked until downloadHandler runs
		// for this request.
		showWaitBar();
		String url = SettingsModel.instance.getService_Url();
		String json = MPContent_Request.getDownloadSubLeavelListJson_Request(
				UserModel.instance.getAutoId(), businessType, managerId);
		HttpEngine httpEngine = new HttpEngine(url, json, "POST", SubleavelListActivity.this);
		httpEngine.setHandlerType(0);
		// The reply is delivered to downloadHandler, which updates the list and views; a Handler
		// created here runs on the main thread.
		httpEngine.setHttpListener(downloadHandler);
		HttpTaskPool.getInstance().submit(httpEngine);

	}

	@SuppressLint("HandlerLeak")
	private Handler downloadHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			if (waitBar != null)
				waitBar.dismiss();
			// what 1 carries the response body under "resp"; what 2 only shows the network error
			// toast.
			if (msg.what == 1) {
				byte[] data = msg.getData().getByteArray("resp");
				// Parsing happens before the status checks; the status it reads comes from the
				// shared HttpMsg fields.
				List<SubLeavelModel> tempList = MPContent_Response
						.parseSubLeavelListResponseFromJson(data,managerId);
				if (MPContent_Response.handleTimeoutandLockout(
						SubleavelListActivity.this, HttpMsg.response_st,
						HttpMsg.response_msg)) {
					return;
				} else {
					// An empty status shows the server message, or network_error when that is
					// empty too. Status "0" means success, and any other status shows the server
					// message.
					if (HttpMsg.response_st == null
							|| "".equals(HttpMsg.response_st)) {
						if (HttpMsg.response_msg != null
								&& !HttpMsg.response_msg.equals("")) {
							MyToast.makeText(SubleavelListActivity.this,
									HttpMsg.response_msg, Toast.LENGTH_SHORT)
									.show();
						} else {
							MyToast.makeText(SubleavelListActivity.this,
									R.string.network_error, Toast.LENGTH_SHORT)
									.show();
						}
					} else if ("0".equals(HttpMsg.response_st)) {
						// On a refresh, the old rows and the offset are reset before appending, so
						// a level change or pull-down never mixes rows from two managers.
						if (isRefresh) {
							subLeavelList.clear();
							offset = 0;
						}
						if (tempList != null && tempList.size() > 0) {
							// Example: an empty list gets 20 rows, so offset becomes 20 and 20
							// rows are added.
							offset += tempList.size();
							if (tempList.size() < pageSize) {
								downloadMoreFlag = false;
							} else {
								downloadMoreFlag = true;
							}
							subLeavelList.addAll(tempList);
						} else {
							downloadMoreFlag = false;
						}
					}else {
						MyToast.makeText(SubleavelListActivity.this,
								HttpMsg.response_msg, Toast.LENGTH_SHORT).show();
					}
				}
			} else if (msg.what == 2) {
				MyToast.makeText(SubleavelListActivity.this,
						getString(R.string.network_error), Toast.LENGTH_SHORT)
						.show();
			}
			// Views are redrawn even after an error, so the wait dialog is gone and the empty
			// message appears if no rows are left.
			if (isRefresh) {
				isRefresh = false;
				refreshActivity();
			} else {
				initActivity();
			}
		}

	};

	/**
	 * Sets the adapter only the first time rows appear. After that it notifies the adapter and
	 * ends the pull-to-refresh animation, which only this branch does.
	 */
	private void refreshActivity() {
		if (subLeavelList != null && subLeavelList.size() > 0) {
			listlnl.setVisibility(View.VISIBLE);
			customer_listview.setVisibility(View.VISIBLE);
			msg.setVisibility(View.GONE);
			ListView actualListView = customer_listview.getRefreshableView();
			if (actualListView.getAdapter() == null) {
				registerForContextMenu(actualListView);
				actualListView.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
				customer_listview.onRefreshComplete();
			}
		} else {
			listlnl.setVisibility(View.GONE);
			customer_listview.setVisibility(View.GONE);
			msg.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Routes clicks by view id: title back, the per-row records icon, and the download-more
	 * button.
	 */
	public void clickButton(View view) {
		if (view.getId() == R.id.titleLeftButton) {
			back();
		} else if (view.getId() == R.id.records_img) {
			// The row's model is read from the icon's tag.
			SubLeavelModel subleavel = (SubLeavelModel) view.getTag();
			CustomerModel customerModel = new CustomerModel();
			customerModel.setId(subleavel.getUserId());
			customerModel.setName(subleavel.getUserName());
			// For "Potential" the records list is ContactRecordListActivity (request 28); for any
			// other type it is CustomerWorkRecordListActivity (request 27).
			if (businessType != null && "Potential".equals(businessType)) {
				Intent intent = new Intent(SubleavelListActivity.this,
						ContactRecordListActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("customer", customerModel);
				intent.putExtras(bundle);
				startActivityForResult(intent, 28);
			}else {
				Intent intent = new Intent(SubleavelListActivity.this,
						CustomerWorkRecordListActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("customer", customerModel);
				intent.putExtras(bundle);
				startActivityForResult(intent, 27);
			}
		} else if (view.getId() == R.id.download_more_btn) {
			// Reloads the current manager's level from the first row and hides the button.
			offset = 0;
			isRefresh = true;
			sendDownloadDataRequest(businessType, managerId + "");
			download_more_btn.setVisibility(View.GONE);
		}
		
	}

	private void back() {
		// At the root, the activity closes with RESULT_OK; deeper down, it moves one level up.
		if (index == 0) {
			setResult(Activity.RESULT_OK);
			finish();
		} else {
			backToBeforeStep();
		}
	}

	/**
	 * Reads the previous trail entry and splits "id[OF]name" into the id to reload and the title
	 * to show. The menu icon comes back only at the root when opened from "mainmenu".
	 */
	private void backToBeforeStep() {
		index--;
		String manager = idList.get(index);
		managerId = Integer.parseInt(OFUtils.breakStr2Array(manager, "[OF]")[0]);
		offset = 0;
		isRefresh = true;
		sendDownloadDataRequest(businessType, managerId+"");
		title_txt.setText(OFUtils.breakStr2Array(manager, "[OF]")[1]);
		if (index == 0 && from !=null && from.equals("mainmenu")) {
			titleLeftButton.setImageResource(R.drawable.icon_menu);
		}else {			
			titleLeftButton.setImageResource(R.drawable.icon_back);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// 4 is KeyEvent.KEYCODE_BACK; the key is consumed so that back walks the trail instead of
		// always closing.
		if (keyCode == 4) {
			back();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A 999 result from any child is passed to this activity's caller and this activity
		// finishes too, so the result travels up the chain.
		if (resultCode == 999) {
			setResult(resultCode,data);
			finish();
		}
	}

}
