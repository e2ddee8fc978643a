/*
 * Shows one customer's work records in a pull-to-refresh list that is loaded page by page from the
 * server. onCreate reads the page size and the customer, then requests the first page, or draws
 * the empty view at once when offline mode is set or there is no network. sendDownloadDataRequest
 * posts the current offset and pageSize. downloadHandler merges the reply into recordList,
 * advances offset and sets downloadMoreFlag before redrawing. Pull-to-refresh resets offset and
 * sets isRefresh, so the next reply replaces the list instead of extending it.
 */
package com.drasania.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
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
import com.drasania.adapter.CustomerWorkRecordListAdapter;
import com.drasania.common.BaseApplication;
import com.drasania.common.SettingsModel;
import com.drasania.common.UserModel;
import com.drasania.http.HttpEngine;
import com.drasania.http.HttpMsg;
import com.drasania.http.HttpTaskPool;
import com.drasania.http.request.MPContent_Request;
import com.drasania.http.response.MPContent_Response;
import com.drasania.model.CustomerModel;
import com.drasania.model.CustomerWorkRecordModel;
import com.drasania.mpcontentcore.R;
import com.drasania.utils.OFUtils;
import com.drasania.utils.ResoureExchange;
import com.drasania.view.MyToast;
import com.drasania.view.MyTransparentDialog;

import java.util.ArrayList;

public class CustomerWorkRecordListActivity extends Activity {
	private CustomerModel customer;
	private LinearLayout listlnl;
	private TextView msg;
	private PullToRefreshListView customer_workrecord_listview;
	private CustomerWorkRecordListAdapter adapter;
	private ArrayList<CustomerWorkRecordModel> recordList;
	private Dialog waitBar;
	private Button download_more_btn;
	// 分页大小
	private int pageSize = -1;
	/**
	 * Number of records received so far, sent as the start position of the next page request.
	 */
	private int offset = 0;
	/**
	 * True when the latest page came back full, so another page may exist and the load-more button
	 * may be shown.
	 */
	private boolean downloadMoreFlag;
	/**
	 * Set by pull-to-refresh so the next reply clears recordList first; the handler resets it
	 * after redrawing.
	 */
	private boolean isRefresh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_customer_work_recordlist);
		int titleResId = R.layout.mpl_title;
		String titleStyle = BaseApplication.instance
				.getMetaDataValueFromAppByKey("title_style");
		if (titleStyle != null && !"".equals(titleStyle)) {
			titleResId = ResoureExchange.getInstance(this).getLayoutId(
					titleStyle);
		}
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, titleResId);
		String temp = BaseApplication.instance
				.getMetaDataValueFromAppByKey("download_pagesize");
		// Integer.parseInt throws if the metadata value is missing or not a number, which stops
		// onCreate.
		pageSize = Integer.parseInt(temp);
		// The customer must come in the intent, because its name, id and phones are used below
		// without a null check.
		this.customer = (CustomerModel) getIntent().getSerializableExtra(
				"customer");

		TextView title_txt = (TextView) findViewById(R.id.titleText);
		title_txt.setText(getString(R.string.title_customer_work)
				+ customer.getName());

		ImageView titleRightButton = (ImageView) findViewById(R.id.titleRightButton);
		titleRightButton.setImageResource(R.drawable.title_phone);
		String phongStr = checkCallNumber();
		if (phongStr != null && !phongStr.equals("")) {
			titleRightButton.setVisibility(View.VISIBLE);
		} else {
			titleRightButton.setVisibility(View.INVISIBLE);
		}
		listlnl = (LinearLayout) findViewById(R.id.listlnl);
		customer_workrecord_listview = (PullToRefreshListView) findViewById(R.id.customer_workrecord_listview);
		recordList = new ArrayList<CustomerWorkRecordModel>();
		// The adapter is given this same recordList, so the handler's clear and addAll change its
		// data in place and notifyDataSetChanged is enough to redraw.
		adapter = new CustomerWorkRecordListAdapter(this,
				R.id.telephone_txt, recordList);
		download_more_btn = (Button) findViewById(R.id.download_more_btn);
		msg = (TextView) findViewById(R.id.msg);

		// With a network and offline mode off, list setup waits for the first reply. Otherwise
		// initActivity runs on the empty list and shows the message view.
		if (OFUtils.isNetworkAvailable(CustomerWorkRecordListActivity.this)) {
			if (UserModel.instance.isOfflineMode()) {
				initActivity();
			} else {
				sendDownloadDataRequest();
			}
		} else {
			initActivity();
		}

	}

	/**
	 * Shows the list and attaches the adapter and context menu only when recordList has items,
	 * else shows the message view. Both listeners are registered in either case.
	 */
	private void initActivity() {
		if (recordList != null && recordList.size() > 0) {
			listlnl.setVisibility(View.VISIBLE);
			customer_workrecord_listview.setVisibility(View.VISIBLE);
			msg.setVisibility(View.GONE);
			ListView actualListView = customer_workrecord_listview
					.getRefreshableView();
			registerForContextMenu(actualListView);
			actualListView.setAdapter(adapter);
		} else {
			listlnl.setVisibility(View.GONE);
			customer_workrecord_listview.setVisibility(View.GONE);
			msg.setVisibility(View.VISIBLE);
		}
		customer_workrecord_listview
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
						// Restarts paging from the first record; isRefresh makes the handler drop
						// the old records when the reply arrives.
						offset = 0;
						isRefresh = true;
						sendDownloadDataRequest();
					}
				});
		customer_workrecord_listview
				.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
					public void onLastItemVisible() {
						// 判断是否有更多数据
						if (downloadMoreFlag) {
							download_more_btn.setVisibility(View.VISIBLE);
						} else {
							download_more_btn.setVisibility(View.GONE);
						}
					}
				});
	}

	/** 展示进度条 */
	private void showWaitBar() {
		// A new dialog is created on each call and stored in waitBar, so the handler dismisses
		// only the latest one. It cannot be cancelled, so it stays until a reply or failure
		// message arrives.
		waitBar = new MyTransparentDialog(this, getResources().getString(
				R.string.loading));
		waitBar.setCanceledOnTouchOutside(false);
		waitBar.setCancelable(false);
		waitBar.show();
	}

	/**
	 * The reply is delivered to downloadHandler, which was created with the activity and so runs
	 * on its thread.
	 */
	private void sendDownloadDataRequest() {
		showWaitBar();
		HttpEngine httpEngine = new HttpEngine(
				SettingsModel.instance.getService_Url(),
				MPContent_Request.getDownloadObjectiveCustomerWorkListJson_Request(
						UserModel.instance.getAutoId(), customer.getId(),offset,pageSize),
				"POST", CustomerWorkRecordListActivity.this);
		httpEngine.setHandlerType(0);
		httpEngine.setHttpListener(downloadHandler);
		HttpTaskPool.getInstance().submit(httpEngine);
	}

	@SuppressLint("HandlerLeak")
	private Handler downloadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (waitBar != null) {
				waitBar.dismiss();
			}
			if (msg.what == 1) {
				ArrayList<CustomerWorkRecordModel> list = MPContent_Response.parseObjectiveCustomerWorkRecordsResponseFromJson(msg
						.getData().getByteArray("resp"));
				// Returning here skips the redraw below and leaves isRefresh and recordList
				// unchanged.
				if (MPContent_Response.handleTimeoutandLockout(CustomerWorkRecordListActivity.this,
						HttpMsg.response_st, HttpMsg.response_msg)) {
					return;
				}
				if (HttpMsg.response_st != null
						&& !"".equals(HttpMsg.response_st)) {
					// Status "0" is success; any other non-empty status only shows the server
					// message.
					if ("0".equals(HttpMsg.response_st)) {
						if (list != null && list.size() > 0) {
							if (isRefresh) {
								recordList.clear();
								// Offset is zeroed after the clear so the count below starts from
								// this page.
								offset = 0 ;
							}
							offset += list.size();
							// Example with pageSize 10: a first reply of 10 records gives offset
							// 10 and downloadMoreFlag true; a next reply of 4 gives offset 14 and
							// false.
							if (list.size() < pageSize) {
								downloadMoreFlag = false;
							} else {
								downloadMoreFlag = true;
							}
							recordList.addAll(list);
						} else {
							// An empty successful reply ends paging. On a refresh it also empties
							// the list, so the message view appears.
							if (isRefresh) {
								recordList.clear();
								offset = 0;
							}
							downloadMoreFlag = false;
						}
					} else {
						MyToast.makeText(CustomerWorkRecordListActivity.this,
								HttpMsg.response_msg, Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					if (HttpMsg.response_msg != null
							&& !HttpMsg.response_msg.equals("")) {
						MyToast.makeText(CustomerWorkRecordListActivity.this,
								HttpMsg.response_msg, Toast.LENGTH_SHORT)
								.show();
					} else {
						MyToast.makeText(CustomerWorkRecordListActivity.this,
								R.string.network_error, Toast.LENGTH_SHORT)
								.show();
					}
				}
			} else if (msg.what == 2) {
				MyToast.makeText(
						CustomerWorkRecordListActivity.this,
						getString(R.string.network_error),
						Toast.LENGTH_SHORT).show();
			}
			// Refresh replies only update the views. Otherwise initActivity runs if the adapter
			// was never attached, for example after an empty first load, and refreshActivity runs
			// if it was.
			if (isRefresh) {
				isRefresh = false;
				refreshActivity();
			} else if (customer_workrecord_listview.getRefreshableView()
					.getAdapter() == null) {
				initActivity();
			} else {
				refreshActivity();
			}
		}

	};

	/**
	 * onRefreshComplete is called only when there are records to show.
	 */
	private void refreshActivity() {
		if (recordList != null && recordList.size() > 0) {
			listlnl.setVisibility(View.VISIBLE);
			customer_workrecord_listview.setVisibility(View.VISIBLE);
			msg.setVisibility(View.GONE);
			adapter.notifyDataSetChanged();
			customer_workrecord_listview.onRefreshComplete();
		} else {
			listlnl.setVisibility(View.GONE);
			customer_workrecord_listview.setVisibility(View.GONE);
			msg.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Prefers the mobile number over the phone number and returns an empty string, never null,
	 * when neither is set.
	 */
	private String checkCallNumber() {
		String result = "";
		if (customer.getMobilePhone() != null
				&& !customer.getMobilePhone().equals("")) {
			result = customer.getMobilePhone();
		} else if (customer.getPhoneNumber() != null
				&& !customer.getPhoneNumber().equals("")) {
			result = customer.getPhoneNumber();
		}
		return result;
	}

	public void clickButton(View view) {
		// Chooses the action by the clicked view's id.
		if (view.getId() == R.id.titleLeftButton) {
			back();
		} else if (view.getId() == R.id.titleRightButton) {
			final String phongStr = checkCallNumber();
			if (phongStr != null && !phongStr.equals("")) {
				new AlertDialog.Builder(CustomerWorkRecordListActivity.this)
						.setTitle(getString(R.string.simpledialog_title))

						.setMessage(getString(R.string.msg_confirm_call)
								+ phongStr)
						.setPositiveButton(getString(R.string.button_ok),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										Intent intent = new Intent(
												Intent.ACTION_CALL, Uri
														.parse("tel:"
																+ phongStr));
										// Request code 110 is not checked; onActivityResult looks
										// only at the result code.
										startActivityForResult(intent, 110);
									}
								})
						.setNegativeButton(getString(R.string.button_cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).setCancelable(false).show();
			} else {
				MyToast.makeText(CustomerWorkRecordListActivity.this,
						R.string.msg_user_contact_phone_is_null,
						Toast.LENGTH_SHORT).show();
			}
		} else if (view.getId() == R.id.download_more_btn) {
			// Requests the next page from the current offset. isRefresh stays false, so the reply
			// is appended, and the button stays hidden until the last item is visible again.
			sendDownloadDataRequest();
			download_more_btn.setVisibility(View.GONE);
		}
	}

	/**
	 * 后退事件
	 */
	private void back() {
		// Leaving by the title button or the back key always reports RESULT_CANCELED to the
		// caller.
		setResult(RESULT_CANCELED);
		CustomerWorkRecordListActivity.this.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key is consumed here, so the default back handling never runs.
			back();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 999 from any started activity is passed on to this activity's caller, and
		// this screen closes.
		if (resultCode == 999) {
			setResult(resultCode, data);
			finish();
		}
	}

}
