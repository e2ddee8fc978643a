/*
 * Shows a paged, pull-to-refresh list of the user's products loaded from the service, and opens a
 * profit screen for a tapped product. onCreate builds the views, then either shows the list right
 * away (no network, or offline mode) or sends the first request. Every request goes through
 * sendDownloadDataRequest, and each reply reaches downloadHandler, which updates productList,
 * offset and downloadMoreFlag and then calls initActivity or refreshActivity. The isRefresh flag
 * carries a pull-to-refresh gesture over to the handler, which then replaces the rows instead of
 * appending to them.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.drasania.adapter.MyProductListAdapter;
import com.drasania.common.BaseApplication;
import com.drasania.common.SettingsModel;
import com.drasania.common.UserModel;
import com.drasania.http.HttpEngine;
import com.drasania.http.HttpMsg;
import com.drasania.http.HttpTaskPool;
import com.drasania.http.request.MPContent_Request;
import com.drasania.http.response.MPContent_Response;
import com.drasania.model.ProductModel;
import com.drasania.mpcontentcore.R;
import com.drasania.utils.OFUtils;
import com.drasania.utils.ResoureExchange;
import com.drasania.view.MyToast;
import com.drasania.view.MyTransparentDialog;

import java.util.ArrayList;
import java.util.List;

public class CustomerProductListActivity extends Activity {

	/**
	 * Set by a pull-to-refresh gesture so the next reply replaces the list instead of extending
	 * it; the handler clears it once the reply has been handled, whether it succeeded or not.
	 */
	private boolean isRefresh;
	/**
	 * True when the last page came back full, so more rows may exist; it decides whether the
	 * load-more button appears when the list end becomes visible.
	 */
	private boolean downloadMoreFlag;
	/**
	 * Holds -1 until onCreate reads it from app meta-data; it is sent with each request and
	 * compared with the size of each reply.
	 */
	private int pageSize = -1;
	/**
	 * Number of rows already loaded, sent as the start position of the next page.
	 */
	private int offset = 0;

	private PullToRefreshListView product_listview;
	private MyProductListAdapter adapter;
	private List<ProductModel> productList;
	private Button download_more_btn;
	private TextView msg;
	private LinearLayout listlnl;

	private Dialog waitBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_customer_product_list);

		// set title bar resource
		int layoutId = R.layout.mpl_title;
		String tempStyle = BaseApplication.instance
				.getMetaDataValueFromAppByKey("title_style");
		if (tempStyle != null && !"".equals(tempStyle)) {
			layoutId = ResoureExchange.getInstance(this).getLayoutId(tempStyle);
		}
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, layoutId);

		// download page size
		String temp = BaseApplication.instance
				.getMetaDataValueFromAppByKey("download_pagesize");
		// The download_pagesize meta-data must hold an integer, because parseInt throws on a
		// missing or non-numeric value.
		pageSize = Integer.parseInt(temp);

		TextView title_txt = (TextView) this.findViewById(R.id.titleText);
		ImageView left = (ImageView) this.findViewById(R.id.titleLeftButton);
		left.setImageResource(R.drawable.icon_menu);

		ImageView right = (ImageView) this.findViewById(R.id.titleRightButton);
		right.setVisibility(View.INVISIBLE);

		Bundle b = this.getIntent().getExtras();
		if (b != null) {
			String title = b.getString("title");
			if (title != null && !"".equals(title)) {
				title_txt.setText(title);
			}
		}

		listlnl = (LinearLayout) findViewById(R.id.listlnl);
		product_listview = (PullToRefreshListView) findViewById(R.id.myproduct_listview);
		productList = new ArrayList<ProductModel>();
		adapter = new MyProductListAdapter(this,
				R.layout.listview_myproduct_list_item, productList);
		download_more_btn = (Button) findViewById(R.id.download_more_btn);
		msg = (TextView) findViewById(R.id.msg);

		// With no network, or in offline mode, nothing is fetched and initActivity shows the
		// message view; online, the handler installs the list and its listeners once the first
		// reply arrives.
		if (OFUtils.isNetworkAvailable(this)) {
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
	 * Attaches the adapter when rows exist and otherwise shows the message view, then installs the
	 * refresh, list-end and item-click listeners; besides onCreate, the handler calls it only
	 * while the list view has no adapter.
	 */
	private void initActivity() {
		if (productList != null && productList.size() > 0) {
			listlnl.setVisibility(View.VISIBLE);
			product_listview.setVisibility(View.VISIBLE);
			msg.setVisibility(View.GONE);
			ListView actualListView = product_listview.getRefreshableView();
			registerForContextMenu(actualListView);
			actualListView.setAdapter(adapter);
		} else {
			listlnl.setVisibility(View.GONE);
			product_listview.setVisibility(View.GONE);
			msg.setVisibility(View.VISIBLE);
		}

		product_listview
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 设置手动刷新的时间显示
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// Restarts from the first page; the old rows stay on screen until the
						// handler clears them when the reply comes in.
						offset = 0;
						isRefresh = true;
						sendDownloadDataRequest();
					}

				});
		product_listview
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
						if (downloadMoreFlag) {
							download_more_btn.setVisibility(View.VISIBLE);
						} else {
							download_more_btn.setVisibility(View.GONE);
						}
					}

				});

		product_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Relies on each row view carrying its ProductModel as its tag; the position
				// argument is not used.
				ProductModel obj = (ProductModel) view.getTag();
				Intent intent = new Intent(CustomerProductListActivity.this,
						CustomerProfitActivity.class);
				intent.putExtra("productId", obj.getProId());
				intent.putExtra("title", obj.getProName());
				// Opens the profit screen with request code 26; onActivityResult forwards a child
				// result code of 999 to this screen's caller.
				startActivityForResult(intent, 26);
			}
		});
	}

	// Listener

	@SuppressLint("HandlerLeak")
	private Handler downloadHandler = new Handler() {
		// Runs for each finished request: what 1 carries the response bytes under "resp", and what
		// 2 only reports a network error. The wait bar is dismissed first, so it also closes on
		// the early return for timeout or lockout.
		@Override
		public void handleMessage(Message msg) {
			if (waitBar != null) {
				waitBar.dismiss();
			}
			if (msg.what == 1) {
				List<ProductModel> dataList = MPContent_Response
						.parseRevenueProductListResponseFromJson(msg.getData()
								.getByteArray("resp"));
				if (MPContent_Response.handleTimeoutandLockout(
						CustomerProductListActivity.this,
						HttpMsg.response_st, HttpMsg.response_msg)) {
					return;
				}
				// Status and message are read from static fields on HttpMsg, not from the Message;
				// an empty status shows a network error or the message text, status "0" means
				// success, and any other status shows the server's message.
				if (HttpMsg.response_st == null
						|| "".equals(HttpMsg.response_st)) {
					if (HttpMsg.response_msg == null
							|| HttpMsg.response_msg.equals("")) {
						MyToast.makeText(CustomerProductListActivity.this,
								R.string.network_error, Toast.LENGTH_SHORT)
								.show();
					} else {
						MyToast.makeText(CustomerProductListActivity.this,
								HttpMsg.response_msg, Toast.LENGTH_SHORT)
								.show();
					}
				} else if ("0".equals(HttpMsg.response_st)) {
					if (dataList != null && dataList.size() > 0) {
						if (isRefresh) {
							productList.clear();
							offset = 0;
						}
						// Example with a page size of 10: a first reply of 10 rows gives offset 10
						// and downloadMoreFlag true; a following reply of 4 rows gives offset 14
						// and false, so the load-more button stays hidden.
						offset = offset + dataList.size();
						if (dataList.size() < pageSize) {
							downloadMoreFlag = false;
						} else {
							downloadMoreFlag = true;
						}
						productList.addAll(dataList);
					} else {
						if (isRefresh) {
							productList.clear();
							offset = 0;
						}
						downloadMoreFlag = false;
					}
				} else {
					MyToast.makeText(CustomerProductListActivity.this,
							HttpMsg.response_msg, Toast.LENGTH_SHORT).show();
				}

			} else if (msg.what == 2) {
				MyToast.makeText(
						CustomerProductListActivity.this,
						CustomerProductListActivity.this
								.getString(R.string.network_error),
						Toast.LENGTH_SHORT).show();
			}

			// A failed pull-to-refresh also ends here, so the old rows stay; while no adapter is
			// attached, initActivity attaches it and installs the listeners.
			if (isRefresh) {
				isRefresh = false;
				refreshActivity();
			} else if (product_listview.getRefreshableView().getAdapter() == null) {
				initActivity();
			} else {
				refreshActivity();
			}
		};
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 999 is handed up to this activity's caller and closes this screen as well; a
		// RESULT_OK for request code 24 reloads the list from offset 0.
		if (resultCode == 999) {
			setResult(resultCode, data);
			finish();
		} else if(resultCode==RESULT_OK && requestCode==24){
			productList.clear();
			offset=0;
			sendDownloadDataRequest();
		}
	}

	// Encapsulation

	private void showWaitBar() {
		// Cannot be cancelled by back or an outside touch, so it stays on screen until
		// downloadHandler dismisses it.
		waitBar = new MyTransparentDialog(this, this.getResources().getString(
				R.string.loading));
		waitBar.setCanceledOnTouchOutside(false);
		waitBar.setCancelable(false);
		waitBar.show();
	}

	private void sendDownloadDataRequest() {
		showWaitBar();

		// offset and pageSize are read when the request is built, so callers must set offset
		// before calling.
		HttpEngine g_httpEngine = new HttpEngine(
				SettingsModel.instance.getService_Url(),
				MPContent_Request.getDownloadRevenueProductListJson_Request(
						UserModel.instance.getAutoId(), offset, pageSize),
				"POST", this);

		g_httpEngine.setHandlerType(0);
		g_httpEngine.setHttpListener(downloadHandler);
		HttpTaskPool.getInstance().submit(g_httpEngine);
	}

	/**
	 * Works like initActivity but registers no listeners; when an adapter is already attached, it
	 * only notifies the adapter and ends the pull-to-refresh animation.
	 */
	private void refreshActivity() {
		if (productList != null && productList.size() > 0) {
			listlnl.setVisibility(View.VISIBLE);
			product_listview.setVisibility(View.VISIBLE);
			msg.setVisibility(View.GONE);
			ListView actualListView = product_listview.getRefreshableView();
			if (actualListView.getAdapter() == null) {
				registerForContextMenu(actualListView);
				actualListView.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
				product_listview.onRefreshComplete();
			}
		} else {
			listlnl.setVisibility(View.GONE);
			product_listview.setVisibility(View.GONE);
			msg.setVisibility(View.VISIBLE);
		}
	}

	public void clickButton(View view) {
		if (view.getId() == R.id.titleLeftButton) {
			setResult(Activity.RESULT_OK);
			finish();
		} else if (view.getId() == R.id.download_more_btn) {
			// offset is not reset, so this fetches the page after the rows already shown; the
			// button then stays hidden until the list end shows again with downloadMoreFlag set.
			sendDownloadDataRequest();
			download_more_btn.setVisibility(View.GONE);
		}
	}
}
