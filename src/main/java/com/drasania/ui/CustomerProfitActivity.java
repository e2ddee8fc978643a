/*
 * Shows a paged, pull-to-refresh list of profit entries for one product, whose id and title come
 * from the intent extras, and sorts each entry's properties before display. onCreate either shows
 * the empty view (no network, or offline mode) or sends a request. downloadHandler merges each
 * reply into profitList, adjusts offset and downloadMoreFlag, and then calls initActivity or
 * refreshActivity. Both of these sort the properties before the adapter renders, so later pages
 * are sorted too. Leaving through the back key or the title's left button returns RESULT_OK.
 */
package com.drasania.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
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
import com.drasania.adapter.MyProfitAdapter;
import com.drasania.common.BaseApplication;
import com.drasania.common.SettingsModel;
import com.drasania.common.UserModel;
import com.drasania.http.HttpEngine;
import com.drasania.http.HttpMsg;
import com.drasania.http.HttpTaskPool;
import com.drasania.http.request.MPContent_Request;
import com.drasania.http.response.MPContent_Response;
import com.drasania.model.ProfitModel;
import com.drasania.model.ProfitProportyModel;
import com.drasania.mpcontentcore.R;
import com.drasania.utils.OFUtils;
import com.drasania.utils.ResoureExchange;
import com.drasania.view.MyToast;
import com.drasania.view.MyTransparentDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CustomerProfitActivity extends Activity {

	/**
	 * Raised by pull-to-refresh so the handler replaces profitList rather than appending to it;
	 * reset after each reply.
	 */
	private boolean isRefresh;
	/**
	 * True after a full page, which means more entries may exist; it controls the load-more button
	 * at the list end.
	 */
	private boolean downloadMoreFlag;
	private int pageSize = -1;
	/**
	 * Count of entries already loaded, used as the start of the next page.
	 */
	private int offset = 0;
	/**
	 * Taken from the "productId" extra; it stays 0 when the intent has no extras.
	 */
	private int productId;

	private PullToRefreshListView my_profit_listview;
	private MyProfitAdapter adapter;
	private List<ProfitModel> profitList;
	private Button download_more_btn;
	private TextView msg;
	private LinearLayout listlnl;

	private Dialog waitBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_customer_profit_list);

		// set title bar resource
		int layoutId = R.layout.mpl_title;
		String tempStyle = BaseApplication.instance
				.getMetaDataValueFromAppByKey("title_style");
		if (tempStyle != null && !"".equals(tempStyle)) {
			layoutId = ResoureExchange.getInstance(this).getLayoutId(tempStyle);
		}
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, layoutId);

		// download page size
		pageSize = 6;

		TextView title_txt = (TextView) this.findViewById(R.id.titleText);

		ImageView right = (ImageView) this.findViewById(R.id.titleRightButton);
		right.setVisibility(View.INVISIBLE);

		Bundle b = this.getIntent().getExtras();
		if (b != null) {
			String title = b.getString("title");
			if (title != null && !"".equals(title)) {
				title_txt.setText(title);
			} else {
				// The default title is set only when extras exist; with no extras the layout's own
				// text stays.
				title_txt.setText(R.string.title_my_profit);
			}
			// The id is read with getInt, so the caller must put it as an int extra, or it reads
			// as 0.
			productId = b.getInt("productId");
		}

		listlnl = (LinearLayout) findViewById(R.id.listlnl);
		// Starts with the list hidden and the message shown; initActivity or refreshActivity
		// switches them once data is known.
		listlnl.setVisibility(View.GONE);
		my_profit_listview = (PullToRefreshListView) findViewById(R.id.my_profit_listview);
		profitList = new ArrayList<ProfitModel>();
		adapter = new MyProfitAdapter(this, R.layout.listview_myprofit_item,
				profitList);
		download_more_btn = (Button) findViewById(R.id.download_more_btn);
		msg = (TextView) findViewById(R.id.msg);
		msg.setVisibility(View.VISIBLE);
		// Offline or without network, no request is sent and initActivity shows the message view;
		// online, the first reply's handler installs the adapter and listeners.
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

	private void initActivity() {
		// Sorting runs before the adapter is attached, so the first rows already show their
		// properties in index order.
		sortProfitProporty();
		if (profitList != null && profitList.size() > 0) {
			listlnl.setVisibility(View.VISIBLE);
			my_profit_listview.setVisibility(View.VISIBLE);
			msg.setVisibility(View.GONE);
			ListView actualListView = my_profit_listview.getRefreshableView();
			registerForContextMenu(actualListView);
			actualListView.setAdapter(adapter);
		} else {
			listlnl.setVisibility(View.GONE);
			my_profit_listview.setVisibility(View.GONE);
			msg.setVisibility(View.VISIBLE);
		}

		my_profit_listview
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
						// Back to the first page; the handler clears profitList only when the
						// reply arrives.
						offset = 0;
						isRefresh = true;
						sendDownloadDataRequest();
					}

				});
		my_profit_listview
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

		my_profit_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// The listener is empty, so tapping a row does nothing.
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
			}
		});
	}

	// Listener

	@SuppressLint("HandlerLeak")
	private Handler downloadHandler = new Handler() {
		// Handles each finished request: what 1 carries bytes under "resp", and what 2 only shows
		// a network error. The wait bar is dismissed before anything else, so it closes even when
		// the timeout and lockout check returns early.
		@Override
		public void handleMessage(Message msg) {
			if (waitBar != null) {
				waitBar.dismiss();
			}
			if (msg.what == 1) {
				List<ProfitModel> dataList = MPContent_Response
						.parseMyProfitListResponseFromJson(msg.getData()
								.getByteArray("resp"));
				if (MPContent_Response.handleTimeoutandLockout(
						CustomerProfitActivity.this, HttpMsg.response_st,
						HttpMsg.response_msg)) {
					return;
				}
				// Status and message come from HttpMsg's static fields: an empty status is a
				// failure, "0" is success, and any other value shows the server's message.
				if (HttpMsg.response_st == null
						|| "".equals(HttpMsg.response_st)) {
					if (HttpMsg.response_msg == null
							|| HttpMsg.response_msg.equals("")) {
						MyToast.makeText(CustomerProfitActivity.this,
								R.string.network_error, Toast.LENGTH_SHORT)
								.show();
					} else {
						MyToast.makeText(CustomerProfitActivity.this,
								HttpMsg.response_msg, Toast.LENGTH_SHORT)
								.show();
					}
				} else if ("0".equals(HttpMsg.response_st)) {
					if (dataList != null && dataList.size() > 0) {
						if (isRefresh) {
							profitList.clear();
							offset = 0;
						}
						// Example with the page size of 6: a reply of 6 entries gives offset 6 and
						// downloadMoreFlag true; a next reply of 3 gives offset 9 and false.
						offset = offset + dataList.size();
						if (dataList.size() < pageSize) {
							downloadMoreFlag = false;
						} else {
							downloadMoreFlag = true;
						}
						profitList.addAll(dataList);
					} else {
						if (isRefresh) {
							profitList.clear();
							offset = 0;
						}
						downloadMoreFlag = false;
					}
				} else {
					MyToast.makeText(CustomerProfitActivity.this,
							HttpMsg.response_msg, Toast.LENGTH_SHORT).show();
				}

			} else if (msg.what == 2) {
				MyToast.makeText(
						CustomerProfitActivity.this,
						CustomerProfitActivity.this
								.getString(R.string.network_error),
						Toast.LENGTH_SHORT).show();
			}

			// isRefresh is cleared even after an error, so a failed refresh keeps the old entries;
			// initActivity runs only while no adapter is attached.
			if (isRefresh) {
				isRefresh = false;
				refreshActivity();
			} else if (my_profit_listview.getRefreshableView().getAdapter() == null) {
				initActivity();
			} else {
				refreshActivity();
			}
		};
	};

	// Encapsulation

	private void showWaitBar() {
		// Not cancellable by back or an outside touch; only downloadHandler dismisses it.
		waitBar = new MyTransparentDialog(this, this.getResources().getString(
				R.string.loading));
		waitBar.setCanceledOnTouchOutside(false);
		waitBar.setCancelable(false);
		waitBar.show();
	}

	private void sendDownloadDataRequest() {
		showWaitBar();

		// Sends productId together with the current offset and pageSize, so the page belongs to
		// the product chosen on the previous screen.
		HttpEngine g_httpEngine = new HttpEngine(
				SettingsModel.instance.getService_Url(),
				MPContent_Request.getDownloadMyProfitsJson_Request(
						UserModel.instance.getAutoId(), productId, offset,
						pageSize), "POST", this);
		g_httpEngine.setHandlerType(0);
		g_httpEngine.setHttpListener(downloadHandler);
		HttpTaskPool.getInstance().submit(g_httpEngine);
	}

	// Orders each profit's properties by ascending index
	private void sortProfitProporty() {
		// Every entry is sorted again on each call, including entries from earlier pages; the list
		// from getProList is sorted in place, then set back on the entry.
		for (ProfitModel obj : profitList) {
			List<ProfitProportyModel> roList = obj.getProList();
			Collections.sort(roList, new Comparator<ProfitProportyModel>() {

				@Override
				public int compare(ProfitProportyModel first,
						ProfitProportyModel second) {
					int hits0 = first.getIndex();
					int hits1 = second.getIndex();
					// Example: indexes 2 and 5 give -1, so index 2 comes first; equal indexes give
					// 0, and Collections.sort keeps their existing order.
					return hits1 > hits0 ? -1 : hits1 == hits0 ? 0 : 1;
				}

			});
			obj.setProList(roList);
		}

	}

	private void refreshActivity() {
		// Sorts before notifying the adapter, so entries from a newly appended page are ordered
		// too.
		sortProfitProporty();
		if (profitList != null && profitList.size() > 0) {
			listlnl.setVisibility(View.VISIBLE);
			my_profit_listview.setVisibility(View.VISIBLE);
			msg.setVisibility(View.GONE);
			ListView actualListView = my_profit_listview.getRefreshableView();
			if (actualListView.getAdapter() == null) {
				registerForContextMenu(actualListView);
				actualListView.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
				my_profit_listview.onRefreshComplete();
			}
		} else {
			listlnl.setVisibility(View.GONE);
			my_profit_listview.setVisibility(View.GONE);
			msg.setVisibility(View.VISIBLE);
		}
	}

	public void clickButton(View view) {
		if (view.getId() == R.id.titleLeftButton) {
			setResult(Activity.RESULT_OK);
			finish();
		}else if(view.getId()==R.id.download_more_btn){
			// offset is kept, so this asks for the page after the entries already shown.
			sendDownloadDataRequest();
			download_more_btn.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back acts like the left title button: it sets RESULT_OK, finishes, and returns true so
		// the key is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(Activity.RESULT_OK);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
