/*
 * Shows a paged, pull-to-refresh list of possible customers downloaded from the configured service
 * and filtered by conditions picked on a search screen. sendDownloadDataRequest shows a blocking
 * wait dialog and submits a request built from the filter fields, offset and pageSize.
 * downloadHandler gets the result on the main thread, merges it into customerList (the same list
 * the adapter shows), moves offset and downloadMoreFlag forward, then updates the views. isRefresh
 * decides whether the next response replaces the list or appends to it. onActivityResult reacts to
 * the add, edit and search screens, usually by resetting paging and downloading again.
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
import com.drasania.adapter.PossibleCustomerListAdapter;
import com.drasania.common.BaseApplication;
import com.drasania.common.SettingsModel;
import com.drasania.common.UserModel;
import com.drasania.http.HttpEngine;
import com.drasania.http.HttpMsg;
import com.drasania.http.HttpTaskPool;
import com.drasania.http.request.MPContent_Request;
import com.drasania.http.response.MPContent_Response;
import com.drasania.model.CustomerModel;
import com.drasania.mpcontentcore.R;
import com.drasania.utils.OFUtils;
import com.drasania.utils.ResoureExchange;
import com.drasania.view.MyToast;
import com.drasania.view.MyTransparentDialog;

import java.util.ArrayList;
import java.util.List;

public class PossibleCustomerManageActivity extends Activity {
	private TextView search_txt;
	private LinearLayout listlnl;
	private PullToRefreshListView possible_customer_listview;
	private PossibleCustomerListAdapter adapter;
	private Button download_more_btn;
	private TextView msg;
	private Dialog waitBar;
	/**
	 * True only when the last page came back full, meaning more records may exist; the last-item
	 * listener uses it to show or hide the load-more button.
	 */
	private boolean downloadMoreFlag;
	/**
	 * Read from app metadata in onCreate; it is both the page size sent to the server and the size
	 * that decides whether a page was full.
	 */
	private int pageSize = -1;
	/**
	 * Count of records already loaded, sent as the start position of the next page; it is reset to
	 * 0 whenever the list is to be replaced.
	 */
	private int offset = 0;
	/**
	 * Set before a request whose response must clear the list first; downloadHandler clears it
	 * again once the response is handled.
	 */
	private boolean isRefresh;

	/**
	 * The adapter wraps this same instance, so changes made in downloadHandler appear after
	 * notifyDataSetChanged.
	 */
	private List<CustomerModel> customerList;

	/**
	 * Filter values sent with every request; an empty string means no filter. The search screen
	 * result sets them.
	 */
	private String startDate = "";
	private String endDate = "";
	private String condition_contact_status = "";
	private String condition_marketing = "";
	private String condition_priority_level = "";
	private String condition_key = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_possible_customer_manage);

		int titleResId = R.layout.mpl_title;
		// A non-empty title_style metadata value names a layout, which is looked up by name;
		// otherwise the default title layout is used.
		String titleStyle = BaseApplication.instance.getMetaDataValueFromAppByKey("title_style");
		if (titleStyle != null && !"".equals(titleStyle)) {
			titleResId = ResoureExchange.getInstance(this).getLayoutId(titleStyle);
		}
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, titleResId);

		String temp = BaseApplication.instance.getMetaDataValueFromAppByKey("download_pagesize");
		// The download_pagesize metadata must hold an integer string, or parseInt throws and
		// creation fails.
		pageSize = Integer.parseInt(temp);
		TextView title_txt = (TextView) findViewById(R.id.titleText);
		title_txt.setText(R.string.title_possible_customer_manage);

		ImageView left = (ImageView) findViewById(R.id.titleLeftButton);
		left.setImageResource(R.drawable.icon_menu);
		ImageView titleRightButton = (ImageView) findViewById(R.id.titleRightButton);
		titleRightButton.setVisibility(View.VISIBLE);
		titleRightButton.setImageResource(R.drawable.icon_add);

		Bundle b = getIntent().getExtras();
		if (b != null) {
			String str = b.getString("goto");
			// With a goto extra the add screen opens at once and onCreate returns before
			// initActivity, so the view fields stay null until onActivityResult calls initActivity
			// for request 108.
			if (str != null && !"".equals(str)) {
				// 增加联系人信息
				Intent intent = new Intent(this, AddPossibleCustomerActivity.class);
				intent.putExtra("from", "AddOriginalCustomerDataActivity");
				startActivityForResult(intent, 108);
				return;
			}
			String title = b.getString("title");
			if (title != null && !"".equals(title)) {
				title_txt.setText(title);
			}
		}

		initActivity();

		// Only an online session that is not in offline mode downloads; otherwise initListView
		// runs on the empty list and shows the message view.
		if(OFUtils.isNetworkAvailable(this)){
			if(UserModel.instance.isOfflineMode()){
				initListView();
			}else{
				sendDownloadDataRequest(startDate, endDate, condition_key, condition_contact_status, condition_marketing, condition_priority_level);
			}
		}else{
			initListView();
		}
		
	}

	private void initActivity() {
		search_txt = (TextView) findViewById(R.id.search_txt);
		search_txt.setText(R.string.msg_select_search_condition);
		listlnl = (LinearLayout) findViewById(R.id.listlnl);
		possible_customer_listview = (PullToRefreshListView) findViewById(R.id.possible_customer_listview);
		customerList = new ArrayList<CustomerModel>();
		// Shares customerList with the adapter, so later changes to the list need only a notify.
		adapter = new PossibleCustomerListAdapter(this, R.id.telephone_txt, customerList);
		possible_customer_listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(PossibleCustomerManageActivity.this, ManagePossibleCustomerActivity.class);
				Bundle b = new Bundle();
				// Relies on the row view's tag holding that row's CustomerModel, which is passed
				// on to the manage screen.
				CustomerModel obj = (CustomerModel) view.getTag();
				b.putSerializable("customer", obj);
				intent.putExtras(b);
				startActivityForResult(intent, 109);
			}
		});
		download_more_btn = (Button) findViewById(R.id.download_more_btn);
		msg = (TextView) findViewById(R.id.msg);
	}

	/**
	 * Attaches the adapter when there is data, otherwise shows the message view, and registers the
	 * pull and last-item listeners; downloadHandler calls it again whenever the list still has no
	 * adapter.
	 */
	private void initListView() {
		if (customerList != null && customerList.size() > 0) {
			listlnl.setVisibility(View.VISIBLE);
			possible_customer_listview.setVisibility(View.VISIBLE);
			msg.setVisibility(View.GONE);

			ListView actualListView = possible_customer_listview.getRefreshableView();
			registerForContextMenu(actualListView);
			actualListView.setAdapter(adapter);
		} else {
			listlnl.setVisibility(View.GONE);
			possible_customer_listview.setVisibility(View.GONE);
			msg.setVisibility(View.VISIBLE);
		}

		possible_customer_listview.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// A pull restarts paging from the first record and marks the response to replace
				// the current list.
				offset = 0;
				isRefresh = true;
				sendDownloadDataRequest(startDate, endDate, condition_key, condition_contact_status, condition_marketing, condition_priority_level);
			}
		});

		possible_customer_listview.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				if (downloadMoreFlag) {
					download_more_btn.setVisibility(View.VISIBLE);
				} else {
					download_more_btn.setVisibility(View.GONE);
				}
			}
		});
	}
	
	/**
	 * A new dialog is made for each request and kept in waitBar, so the handler dismisses the most
	 * recent one; it cannot be cancelled, which blocks input until a response arrives.
	 */
	private void showWaitBar() {
		waitBar = new MyTransparentDialog(this, getResources().getString(R.string.loading));
		waitBar.setCanceledOnTouchOutside(false);
		waitBar.setCancelable(false);
		waitBar.show();
	}

	@SuppressLint("HandlerLeak")
	private Handler downloadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismissed first so the dialog closes on every outcome, including the early return
			// below.
			if (waitBar != null) {
				waitBar.dismiss();
			}

			// Message 1 carries the response bytes under the key resp; message 2 only shows a
			// network error.
			if (msg.what == 1) {
				// The list is parsed before the status check; the status and message are then read
				// from the static HttpMsg fields.
				List<CustomerModel> list = MPContent_Response.parsePossibleCustomerListResponseFromJson(msg.getData().getByteArray("resp"));

				// When session timeout or lockout is handled here, the method returns before any
				// list or view update.
				if (MPContent_Response.handleTimeoutandLockout(PossibleCustomerManageActivity.this, HttpMsg.response_st, HttpMsg.response_msg)) {
					return;
				}

				if (HttpMsg.response_st != null && !"".equals(HttpMsg.response_st)) {
					// A status of "0" is success; any other non-empty status shows the server
					// message instead.
					if ("0".equals(HttpMsg.response_st)) {
						if (isRefresh) {
							customerList.clear();
							offset = 0;
						}
						if (list != null && list.size() > 0) {
							// With pageSize 20, a first page of 20 gives offset 20 and the flag
							// true; a next page of 7 gives offset 27 and the flag false.
							offset = offset + list.size();
							if (list.size() < pageSize) {
								downloadMoreFlag = false;
							} else {
								downloadMoreFlag = true;
							}
							customerList.addAll(list);
						} else {
							downloadMoreFlag = false;
						}
					} else {
						MyToast.makeText(PossibleCustomerManageActivity.this, HttpMsg.response_msg, Toast.LENGTH_SHORT).show();
					}
				} else {
					if (HttpMsg.response_msg != null && !HttpMsg.response_msg.equals("")) {
						MyToast.makeText(PossibleCustomerManageActivity.this,HttpMsg.response_msg, Toast.LENGTH_SHORT).show();
					} else {
						MyToast.makeText(PossibleCustomerManageActivity.this,R.string.network_error, Toast.LENGTH_SHORT).show();
					}
				}
			} else if (msg.what == 2) {
				MyToast.makeText(PossibleCustomerManageActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
			}

			// A refresh goes through refreshActivity, which also ends the pull animation;
			// otherwise the adapter is notified if attached, or initListView attaches it.
			if (isRefresh) {
				isRefresh = false;
				refreshActivity();
			} else if (possible_customer_listview.getRefreshableView().getAdapter() != null) {
				adapter.notifyDataSetChanged();
			} else {
				initListView();
			}
		}
	};

	/**
	 * The parameters hide the fields of the same names; offset and pageSize are taken from the
	 * fields at call time, so callers must set offset before calling.
	 */
	private void sendDownloadDataRequest(String startDate, String endDate, String keywords, String contactstate, String marketing, String priority) {
		showWaitBar();
		HttpEngine g_httpEngine = new HttpEngine(SettingsModel.instance.getService_Url(),
				MPContent_Request.getDownloadPossibleCustomerListJson_Request(UserModel.instance.getAutoId(), startDate, endDate, keywords, contactstate, marketing, priority, offset, pageSize), "POST", this);
		g_httpEngine.setHandlerType(0);
		g_httpEngine.setHttpListener(downloadHandler);
		HttpTaskPool.getInstance().submit(g_httpEngine);
	}

	/**
	 * Attaches the adapter the first time there is data; after that it only notifies and completes
	 * the pull-to-refresh gesture.
	 */
	private void refreshActivity() {
		if (customerList != null && customerList.size() > 0) {
			listlnl.setVisibility(View.VISIBLE);
			possible_customer_listview.setVisibility(View.VISIBLE);
			msg.setVisibility(View.GONE);
			ListView actualListView = possible_customer_listview.getRefreshableView();
			if (actualListView.getAdapter() == null) {
				registerForContextMenu(actualListView);
				actualListView.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
				possible_customer_listview.onRefreshComplete();
			}
		} else {
			listlnl.setVisibility(View.GONE);
			possible_customer_listview.setVisibility(View.GONE);
			msg.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Dispatches on the clicked view's id; row buttons carry their CustomerModel as the view tag.
	 */
	public void clickButton(View view) {
		if (view.getId() == R.id.titleLeftButton) {
			// 标题栏左侧菜单按钮
			setResult(RESULT_CANCELED);
			finish();
		} else if (view.getId() == R.id.titleRightButton) {
			// 标题栏右侧新增按钮
			Intent intent = new Intent(this, AddPossibleCustomerActivity.class);
			intent.putExtra("from", "PossibleCustomerManageActivity");
			startActivityForResult(intent, 108);
		} else if (view.getId() == R.id.call_btn) {
			// 拨打电话
			final CustomerModel obj = (CustomerModel) view.getTag();
			// The mobile number is preferred over the phone number; with neither, a toast is shown
			// instead of the dialog.
			String phongStr = "";
			if(obj.getMobilePhone() != null && !obj.getMobilePhone().equals("")){
				phongStr = obj.getMobilePhone();
			}else if(obj.getPhoneNumber() != null && !obj.getPhoneNumber().equals("")){
				phongStr = obj.getPhoneNumber();
			}
			if (phongStr != null && !phongStr.equals("")) {
				new AlertDialog.Builder(this)
				.setTitle(getString(R.string.simpledialog_title))
				.setMessage(getString(R.string.msg_confirm_call)+ phongStr)
				.setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The same preference is checked again when OK is pressed, so the number
						// dialled matches the one shown.
						if(obj.getMobilePhone() != null && !obj.getMobilePhone().equals("")){
							// ACTION_CALL dials directly without the dialer confirming, which
							// needs the CALL_PHONE permission.
							Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+obj.getMobilePhone()));
							startActivityForResult(intent, 110);
						}else if(obj.getPhoneNumber() != null && !obj.getPhoneNumber().equals("")){
							Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+obj.getPhoneNumber()));
							startActivityForResult(intent, 110);
						}
					}
				}).setNegativeButton(getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).setCancelable(false).show();
			} else {
				MyToast.makeText(PossibleCustomerManageActivity.this, R.string.msg_user_contact_phone_is_null, Toast.LENGTH_SHORT).show();
			}
		} else if (view.getId() == R.id.check_records_btn) {
			// 操作记录
			Intent intent = new Intent(this, ContactRecordListActivity.class);
			Bundle b = new Bundle();
			CustomerModel obj = (CustomerModel) view.getTag();
			b.putSerializable("customer", obj);
			intent.putExtras(b);
			startActivityForResult(intent, 28);
		} else if (view.getId() == R.id.download_more_btn) {
			// 加载更多
			sendDownloadDataRequest(startDate, endDate, condition_key, condition_contact_status, condition_marketing,condition_priority_level);
			download_more_btn.setVisibility(View.GONE);
		} else if (view.getId() == R.id.search_lnl) {
			// 搜索条件
			Intent intent = new Intent(this, SearchPossibleCustomerActivity.class);
			startActivityForResult(intent, 24);
		}
	}

	/**
	 * Clears the category filters and the keyword, but keeps startDate and endDate, and marks the
	 * next response to replace the list.
	 */
	private void initData() {
		condition_contact_status = "";
		condition_marketing = "";
		condition_priority_level = "";
		condition_key = "";
		offset = 0;
		isRefresh = true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Back always closes the screen with RESULT_CANCELED, the same as the left title button,
		// and reports the key as handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_CANCELED);
			finish();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	/**
	 * In offline mode the current list is only shown again; otherwise the filters are cleared and
	 * the first page is downloaded.
	 */
	private void refresh(){
		if(UserModel.instance.isOfflineMode()){
			refreshActivity();
		}else{
			initData();
			sendDownloadDataRequest(startDate, endDate, condition_key, condition_contact_status, condition_marketing, condition_priority_level);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 999 is passed back to the caller and this screen closes too, so the whole
		// chain of screens ends.
		if (resultCode == 999) {
			setResult(resultCode, data);
			finish();
		} else if (requestCode == 108 && resultCode == Activity.RESULT_OK) {
			// 增加新客户之后返回
			if (data != null) {
				Bundle b = data.getExtras();
				if (b != null) {
					// The goto path skipped initActivity in onCreate, so the views are set up here
					// before refresh uses them.
					if (b.getString("from").equals("AddOriginalCustomerDataActivity")) {
						initActivity();
					}
					refresh();
				}
			}
		} else if (requestCode == 108 && resultCode == Activity.RESULT_CANCELED) {
			if (data != null) {
				Bundle b = data.getExtras();
				if (b != null) {
					// A cancelled add screen matters only in the goto path, where this screen has
					// no views yet.
					if (b.getString("from").equals("AddOriginalCustomerDataActivity")) {
						initActivity();
						refresh();
					}
				}
			}
		} else if (requestCode == 109 && resultCode == Activity.RESULT_OK) {
			// After a customer is managed, the filters are cleared and the list reloads from the
			// first record.
			initData();
			sendDownloadDataRequest(startDate, endDate, condition_key, condition_contact_status, condition_marketing, condition_priority_level);
		} else if (requestCode == 110) {
			// returning from a phone call needs no action
		} else if (requestCode == 24 && resultCode == Activity.RESULT_OK) {
			if (data != null) {
				Bundle b = data.getExtras();
				if (b != null) {
					String sd = b.getString("startDate");
					String ed = b.getString("endDate");
					String contact_status = b.getString("contact_status");
					String marketing = b.getString("marketing");
					String priority_level = b.getString("priority_level");
					String remark = b.getString("remark");
					startDate = sd;
					endDate = ed;
					String conditionStr = "";
					// Each picked value has the form code#label: the code is sent as the filter
					// and the label is shown. For example contact_status 2#Called, no marketing,
					// priority_level 1#High and remark vip give the text Called、High、vip.
					if (contact_status != null && !contact_status.equals("")) {
						conditionStr += contact_status.split("#")[1];
						condition_contact_status = contact_status.split("#")[0];
					} else {
						condition_contact_status = "";
					}
					if (marketing != null && !marketing.equals("")) {
						if (!conditionStr.equals("")) {
							conditionStr += "、";
						}
						conditionStr += marketing.split("#")[1];
						condition_marketing = marketing.split("#")[0];
					} else {
						condition_marketing = "";
					}
					if (priority_level != null && !priority_level.equals("")) {
						if (!conditionStr.equals("")) {
							conditionStr += "、";
						}
						conditionStr += priority_level.split("#")[1];
						condition_priority_level = priority_level.split("#")[0];
					} else {
						condition_priority_level = "";
					}
					if(remark != null && !"".equals(remark)){
						if (!conditionStr.equals("")) {
							conditionStr += "、";
						}
						conditionStr += remark;
					}
					// Set even when remark is null or empty, so an empty remark clears any earlier
					// keyword.
					condition_key = remark;
					// With no condition picked, the default prompt text is shown again.
					if (conditionStr.equals("")) {
						conditionStr = getString(R.string.msg_select_search_condition);
					}
					search_txt.setText(conditionStr);
					// A new search always restarts from the first record and replaces the list.
					offset = 0;
					isRefresh = true;
					sendDownloadDataRequest(startDate, endDate, condition_key, condition_contact_status, condition_marketing, condition_priority_level);
				}
			}
		}
	}

}
