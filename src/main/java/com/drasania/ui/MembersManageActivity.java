/*
 * Lists customers fetched page by page from the service, and lets the user filter, refresh, load
 * more, open, call or view records for each one. onCreate builds the title and list, then either
 * sends the first download or, when offline or in offline mode, shows the empty state. Each
 * request goes through sendDownloadDataRequest to the HTTP pool, and downloadHandler merges the
 * reply into memberList, moving offset and downloadMoreFlag before redrawing through
 * refreshActivity or initActivity. The four condition fields, offset and isRefresh are shared by
 * search, pull-to-refresh, load-more and return from detail screens, and must be set before a
 * request is sent.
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
import com.drasania.adapter.MemberListAdapter;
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

/**
 * 原始客户管理界面
 * 
 */
public class MembersManageActivity extends Activity {

	private TextView msg, search_txt;
	private LinearLayout listlnl;
	private PullToRefreshListView members_listview;
	private MemberListAdapter adapter;
	private List<CustomerModel> memberList;
	private Button download_more_btn;
	private Dialog waitBar;
	private boolean downloadMoreFlag; // 下载更多标志
	private boolean isRefresh; // 是否刷新标志
	/**
	 * Read from app meta-data in onCreate; it is also the threshold that decides whether another
	 * page may exist.
	 */
	private int pageSize = -1; // 每页记录条数
	/**
	 * Number of customers already received; sent with each request so the next page starts after
	 * them, and reset to 0 before a refresh or new search.
	 */
	private int offset = 0; // 偏移量

	/**
	 * Filter values hold the id part of the "id#label" strings returned by the search screen; an
	 * empty string means no filter on that field.
	 */
	private String condition_finished_step = "";// 查询步骤
	private String condition_products = "";// 查询产品
	private String condition_client_level = "";//查询等级
	private String condition_key = "";//查询关键字
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_members_manage);

		int title = R.layout.mpl_title;
		String title_style = BaseApplication.instance.getMetaDataValueFromAppByKey("title_style");
		if (title_style != null && !"".equals(title_style)) {
			title = ResoureExchange.getInstance(this).getLayoutId(title_style);
		}
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, title);

		String temp = BaseApplication.instance.getMetaDataValueFromAppByKey("download_pagesize");
		// Integer.parseInt throws if the download_pagesize meta-data is absent or not numeric, so
		// the app must define it.
		pageSize = Integer.parseInt(temp);

		TextView titleTxt = (TextView) findViewById(R.id.titleText);
		titleTxt.setText(R.string.title_original_customer_filter);
		ImageView left = (ImageView) findViewById(R.id.titleLeftButton);
		left.setImageResource(R.drawable.icon_menu);
		ImageView right = (ImageView) findViewById(R.id.titleRightButton);
		// 4 is View.INVISIBLE, which keeps the right title button's space while hiding it.
		right.setVisibility(4);

		Bundle b = getIntent().getExtras();
		if (b != null) {
			String title2=b.getString("title");
			if (title2 != null && !"".equals(title2)) {
				titleTxt.setText(title2);
			}
		}
		
		search_txt = (TextView) findViewById(R.id.search_txt);
		search_txt.setText(R.string.msg_select_search_condition);
		listlnl = (LinearLayout) findViewById(R.id.listlnl);
		members_listview = (PullToRefreshListView) findViewById(R.id.members_listview);
		memberList = new ArrayList<CustomerModel>();
		adapter = new MemberListAdapter(this, R.layout.listview_members_item,
				memberList);
		// Each row view carries its CustomerModel as tag; request code 26 makes onActivityResult
		// clear filters and reload when the detail screen returns.
		members_listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(MembersManageActivity.this, ManageObjectiveCustomerTabActivity.class);
				Bundle b = new Bundle();
				b.putSerializable("customer", (CustomerModel) view.getTag());
				intent.putExtras(b);
				intent.putExtra("from","MembersManageActivity");
				startActivityForResult(intent, 26);
			}
		});
		download_more_btn = (Button) findViewById(R.id.download_more_btn);
		msg = (TextView) findViewById(R.id.msg);

		// A download is sent only when the device is connected and not in offline mode; otherwise
		// initActivity runs with the still empty list and shows the message view.
		if (OFUtils.isNetworkAvailable(this)) {
			// 是否在线模式
			if (UserModel.instance.isOfflineMode()) {
				initActivity();
			} else {
				sendDownloadDataRequest(condition_key,condition_finished_step,condition_products, condition_client_level);
			}
		} else {
			initActivity();
		}
	}

	/**
	 * 等待加载窗口
	 */
	private void showWaitBar() {
		waitBar = new MyTransparentDialog(this, getResources().getString(
				R.string.loading));
		waitBar.setCanceledOnTouchOutside(false);
		waitBar.setCancelable(false);
		waitBar.show();
	}

	/**
	 * 按条件下载客户列表
	 */
	private void sendDownloadDataRequest(String keywords, String pushStep, String WantedProduct, String startlevel) {

		// Blocks the screen with a non-cancelable dialog that downloadHandler dismisses on any
		// reply.
		showWaitBar();
		HttpEngine g_httpEngine = new HttpEngine(SettingsModel.instance
				.getService_Url(), MPContent_Request
				.getDownloadMembersListJson_Request(UserModel.instance
						.getAutoId(), keywords, pushStep, WantedProduct, startlevel, offset, pageSize), "POST", this);
		// The listener routes the reply back to downloadHandler as a Message; the handler treats
		// what 1 as a reply with bytes under "resp" and what 2 as a network error.
		g_httpEngine.setHandlerType(0);
		g_httpEngine.setHttpListener(downloadHandler);
		HttpTaskPool.getInstance().submit(g_httpEngine);
	}

	/**
	 * 初始化界面
	 */
	private void initActivity() {
		// 显示数据
		if (memberList != null && memberList.size() > 0) {
			listlnl.setVisibility(View.VISIBLE);
			members_listview.setVisibility(View.VISIBLE);
			msg.setVisibility(View.GONE);

			ListView actualListView = members_listview.getRefreshableView();
			if (actualListView.getAdapter() == null) {
				this.registerForContextMenu(actualListView);
				actualListView.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}
		} else {
			listlnl.setVisibility(View.GONE);
			members_listview.setVisibility(View.GONE);
			msg.setVisibility(View.VISIBLE);
		}

		members_listview.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(
						getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// 刷新数据
				offset = 0;
				isRefresh = true;
				sendDownloadDataRequest(condition_key,condition_finished_step,condition_products, condition_client_level);
			}
		});

		// 加载更多的监听器
		members_listview
				.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {

						// The load-more button appears only when the last page was full, as
						// decided by downloadHandler.
						if (downloadMoreFlag) {
							download_more_btn.setVisibility(View.VISIBLE);
						} else {
							download_more_btn.setVisibility(View.GONE);
						}
					}
				});
	}

	/**
	 * 获取数据处理和更新UI消息通知类
	 */
	@SuppressLint("HandlerLeak")
	private Handler downloadHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (waitBar != null) {
				waitBar.dismiss();
			}
			if (msg.what == 1) {
				List<CustomerModel> list = MPContent_Response
						.parseMembersListResponseFromJson(msg.getData()
								.getByteArray("resp"));
				// Status and message are static fields on HttpMsg, read after parsing; on a
				// timeout or lockout handleTimeoutandLockout takes over and the method returns
				// before the list or the redraw at the end is touched.
				if (MPContent_Response.handleTimeoutandLockout(
						MembersManageActivity.this, HttpMsg.response_st,
						HttpMsg.response_msg)) {
					return;
				}

				if (HttpMsg.response_st != null
						&& !"".equals(HttpMsg.response_st)) {
					// Status "0" means success; any other non-empty status shows the server
					// message and keeps the current rows.
					if (("0").equals(HttpMsg.response_st)) {

						// 如果是刷新，则清空原有数据
						if (isRefresh) {
							// Rows are cleared only on a successful refresh reply, so a failed
							// refresh keeps the old list on screen.
							memberList.clear();
							offset = 0;
						}

						// 判断数据是否下载完成
						if (list != null && list.size() > 0) {
							// A page shorter than pageSize marks the end. Example: with pageSize
							// 20, a first reply of 20 rows gives offset 20 and allows more; a
							// second of 7 gives offset 27 and stops further loading.
							offset += list.size();
							if (list.size() < pageSize) {
								downloadMoreFlag = false;
							} else {
								downloadMoreFlag = true;
							}
							memberList.addAll(list);
						} else {
							downloadMoreFlag = false;
						}

					} else {
						MyToast.makeText(MembersManageActivity.this,
								HttpMsg.response_msg, Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					if (HttpMsg.response_msg != null
							&& !HttpMsg.response_msg.equals("")) {
						MyToast.makeText(MembersManageActivity.this,
								HttpMsg.response_msg, Toast.LENGTH_SHORT)
								.show();
					} else {
						MyToast.makeText(MembersManageActivity.this,
								R.string.network_error, Toast.LENGTH_SHORT)
								.show();
					}
				}
			} else if (msg.what == 2) {
				MyToast.makeText(MembersManageActivity.this,
						getString(R.string.network_error), Toast.LENGTH_SHORT)
						.show();
			}

			// Success, server error and network error all reach this redraw, so the list or empty
			// message matches memberList afterwards; isRefresh is consumed here so the next reply
			// is treated as an append.
			if (isRefresh) {
				isRefresh = false;
				refreshActivity();
			} else {
				initActivity();
			}
		}
	};

	/**
	 * 刷新界面
	 */
	private void refreshActivity() {
		if (memberList != null && memberList.size() > 0) {
			listlnl.setVisibility(View.VISIBLE);
			members_listview.setVisibility(View.VISIBLE);
			msg.setVisibility(View.GONE);

			ListView actualListView = members_listview.getRefreshableView();
			if (actualListView.getAdapter() == null) {
				this.registerForContextMenu(actualListView);
				actualListView.setAdapter(adapter);
			} else {
				actualListView.setAdapter(adapter);
				members_listview.onRefreshComplete();
			}

		} else {
			listlnl.setVisibility(View.GONE);
			members_listview.setVisibility(View.GONE);
			msg.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 设置按钮事件
	 * 
	 * @param view
	 */
	public void clickButton(View view) {
		// Dispatches clicks by view id; request codes 24, 26, 27 and 110 let onActivityResult tell
		// which screen returned.
		if (view.getId() == R.id.search_lnl) {
			Intent intent = new Intent(this, SearchObjectiveCustomerActivity.class);
			startActivityForResult(intent, 24);
		} else if (view.getId() == R.id.download_more_btn) {
			// 加载更多
			sendDownloadDataRequest(condition_key,condition_finished_step,condition_products,condition_client_level);
			download_more_btn.setVisibility(View.GONE);
		} else if (view.getId() == R.id.titleLeftButton) {
			setResult(Activity.RESULT_CANCELED);
			finish();
		} else if (view.getId() == R.id.check_records_btn) {
			Intent intent = new Intent(this, CustomerWorkRecordListActivity.class);
			Bundle b = new Bundle();
			b.putSerializable("customer", (CustomerModel) view.getTag());
			intent.putExtras(b);
			startActivityForResult(intent, 27);
		} else if (view.getId() == R.id.show_more_btn) {

			// The toggle's tag holds the detail view it expands or collapses, and the icon swaps
			// to match.
			if (((View) view.getTag()).getVisibility() == View.GONE) {
				((View) view.getTag()).setVisibility(View.VISIBLE);
				((ImageView) view).setImageResource(R.drawable.icon_open_more);
			} else {
				((View) view.getTag()).setVisibility(View.GONE);
				((ImageView) view).setImageResource(R.drawable.icon_close_more);
			}
		} else if (view.getId() == R.id.call_btn) {
			final CustomerModel obj = (CustomerModel) view.getTag();
			String phongStr = "";
			// The mobile number is preferred over the landline number; if both are empty a toast
			// is shown instead of the dialog.
			if (obj.getMobilePhone() != null && !obj.getMobilePhone().equals("")) {
				phongStr = obj.getMobilePhone();
			} else if (obj.getPhoneNumber() != null && !obj.getPhoneNumber().equals("")) {
				phongStr = obj.getPhoneNumber();
			}

			if (phongStr != null && !phongStr.equals("")) {
				new AlertDialog.Builder(this).setTitle(getString(R.string.simpledialog_title)).setMessage(getString(R.string.msg_confirm_call) + phongStr)
						.setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The number is chosen again inside the listener with the same
								// preference, so the dialed number matches the dialog text.
								// ACTION_CALL dials directly and needs the CALL_PHONE permission.
								if (obj.getMobilePhone() != null && !obj.getMobilePhone().equals("")) {
									Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + obj.getMobilePhone()));
									startActivityForResult(intent, 110);
								} else if (obj.getPhoneNumber() != null && !obj.getPhoneNumber().equals("")) {
									Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + obj.getPhoneNumber()));
									startActivityForResult(intent, 110);
								}

							}
						}).setNegativeButton(getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						}).setCancelable(false).show();
			} else {
				MyToast.makeText(this, R.string.msg_user_contact_phone_is_null, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Result code 999 from any child screen is passed up and closes this screen too, before
		// any request code is checked.
		if (resultCode == 999) {
			setResult(resultCode, data);
			finish();
		} else if (requestCode == 24 && resultCode == Activity.RESULT_OK) {
			Bundle b = data.getExtras();
			if (b != null) {
				String finished_step = b.getString("finished_step");
				String interview_product = b.getString("interview_product");
				String star_level = b.getString("star_level");
				String remark = b.getString("remark");
				String conditionStr = "";
				
				// Each condition arrives as "id#label": the id becomes the filter and the label is
				// joined into the summary with "、". Example: "3#Visited" and "5#Gold" give filter
				// ids 3 and 5 and the text "Visited、Gold". A non-empty value without "#" throws on
				// index 1.
				if (finished_step != null && !finished_step.equals("")) {
					conditionStr += finished_step.split("#")[1];
					condition_finished_step = finished_step.split("#")[0];
				} else {
					condition_finished_step = "";
				}
				
				if (interview_product != null && !interview_product.equals("")) {
					if (!conditionStr.equals("")) {
						conditionStr += "、";
					}
					conditionStr += interview_product.split("#")[1];
					condition_products = interview_product.split("#")[0];
				} else {
					condition_products = "";
				}

				if (star_level != null && !star_level.equals("")) {
					if (!conditionStr.equals("")) {
						conditionStr += "、";
					}
					conditionStr += star_level.split("#")[1];
					condition_client_level = star_level.split("#")[0];
				} else {
					condition_client_level = "";
				}

				if (remark != null && !"".equals(remark)) {
					if (!conditionStr.equals("")) {
						conditionStr += "、";
					}
					conditionStr += remark;
				}
				// The remark is the keyword filter and is assigned even when it is null or empty.
				condition_key=remark;
				
				if (conditionStr.equals("")) {
					conditionStr = getString(R.string.msg_select_search_condition);
				}

				search_txt.setText(conditionStr);
				// A changed search starts again from the first page and replaces the current rows.
				offset = 0; // 重置偏移量
				isRefresh = true; // 刷新
				sendDownloadDataRequest(condition_key,condition_finished_step,condition_products, condition_client_level); // 重新获取数据
			}
		} else if (requestCode == 26 ) {
			// Returning from the customer detail screen drops all filters and reloads the first
			// page, whatever the result code.
			initData();
			sendDownloadDataRequest(condition_key,condition_finished_step,condition_products, condition_client_level);
		}

	}
	
	/**
	 * 初始化查询条件
	 */
	private void initData() {
		offset = 0; // 重置偏移量
		isRefresh = true; // 刷新
		condition_key = "";
		condition_finished_step = "";
		condition_products = "";
		condition_client_level = "";
		search_txt.setText(R.string.msg_select_search_condition);
	}
}
