/*
 * Shows the comments for one outlet as a pull-to-refresh list, filled first from the local cache
 * and then from the server. The list is shared with the adapter, so every insert is followed by
 * notifyDataSetChanged. The field commentid is the paging cursor. It is set from the cached page
 * on create, sent with each server request, and moved to the last appended comment after each
 * server page. Pull-down reads older cached pages and puts them at the head. Pull-up and the first
 * load fetch server pages, append them at the tail and write them back to the cache.
 */
package com.drasania.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.drasania.adapter.PSI_OutletCommentListAdapter;
import com.drasania.common.SettingsModel;
import com.drasania.common.UserModel;
import com.drasania.http.HttpEngine;
import com.drasania.http.HttpMsg;
import com.drasania.http.HttpTaskPool;
import com.drasania.http.request.PSIRequest;
import com.drasania.http.response.PSIResponse;
import com.drasania.model.PSI_OutletCommentBean;
import com.drasania.model.PSI_OutletCommentListBean;
import com.drasania.model.PushMessageBean;
import com.drasania.psicore.R;
import com.drasania.service.PSIService;
import com.drasania.view.MyToast;
import com.drasania.view.MyTransparentDialog;

import java.util.ArrayList;

public class PSI_OutletCommentListActivity extends Activity {

	/**
	 * Replaced with a new dialog on every request; the handler dismisses whichever one is current.
	 */
	private Dialog g_waitBar;
	private PullToRefreshListView ptrlistview;
	private ListView listview;
	private PSI_OutletCommentListAdapter listadapter;
	/**
	 * Same instance the adapter was built with, so it must be changed in place, never reassigned.
	 */
	ArrayList<PSI_OutletCommentBean> list;

	// 获取列表
	private int outletid;
	private String outletname;
	private String outletchannel;
	private String outletchannelname; // 渠道名称
	private Long outletcategory;
	private String outletcategoryname; // 终端类型名称
	/**
	 * Starts at 0 for the first cache read and is then overwritten by both the cache load in
	 * onCreate and addPage.
	 */
	private int commentid = 0;
	private int pagelength = 10;
	/**
	 * Non-null only when the intent carried a "pushmessage" extra; backEvent reads it to decide
	 * the "refresh" result flag.
	 */
	private PushMessageBean pushMsg = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.psi_outletcomment_list);

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.mpl_custom_title);

		TextView title = (TextView) findViewById(R.id.customer_title);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			outletid = bundle.getInt("outletid");
			outletname = bundle.getString("outletname");
			outletcategory = bundle.getLong("outletcategory");
			outletcategoryname = bundle.getString("outletcategoryname");
			outletchannel = bundle.getString("outletchannel");
			outletchannelname = bundle.getString("outletchannelname");
			pushMsg = (PushMessageBean) bundle.getSerializable("pushmessage");
		}
		title.setText(outletname);

		Button backBtn = (Button) findViewById(R.id.customer_title_back_btn);
		backBtn.setVisibility(View.VISIBLE);

		Button rightBtn = (Button) findViewById(R.id.customer_title_rightbutton);
		rightBtn.setBackgroundResource(R.drawable.title_refresh_btn);
		rightBtn.setVisibility(View.INVISIBLE);

		ptrlistview = (PullToRefreshListView) findViewById(R.id.psi_outletcomment_listview);
		// BOTH is kept only when the cache yields a full page below; otherwise pull-down is turned
		// off by switching to PULL_FROM_END.
		ptrlistview.setMode(Mode.BOTH);
		ptrlistview.setScrollingWhileRefreshingEnabled(false);
		ptrlistview
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-down reads the next older page from the local cache and makes no
						// network call.
						loadCachedCommentList();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 从服务器取下一页
						sendDownloadOutletComment(false);
					}
				});

		// The adapter keeps this reference, so addPage and addCachedPage become visible after
		// refreshOutletImageListView.
		list = new ArrayList<PSI_OutletCommentBean>();
		// 初始化适配器
		listadapter = new PSI_OutletCommentListAdapter(this,
				R.layout.psi_outletcomment_listitem, list);
		// 绑定适配器
		listview = ptrlistview.getRefreshableView();
		listview.setAdapter(listadapter);
		listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}
		});

		ptrlistview.getLoadingLayoutProxy().setRefreshingLabel(
				getText(R.string.pulltorefresh_loading_more));
		ptrlistview.getLoadingLayoutProxy().setReleaseLabel(
				getText(R.string.pulltorefresh_loading_more));
		ptrlistview.getLoadingLayoutProxy().setPullLabel(
				getText(R.string.pulltorefresh_loading_more));

		// 读取最近的10条评论
		ArrayList<PSI_OutletCommentBean> cachedlist = PSIService
				.getPSICachedOutletCommentList(outletid, commentid, pagelength);
		// Each cached item is inserted at index 0, which reverses the order. For cached [A,B,C],
		// list becomes [C,B,A], and commentid below takes A's id, now the last row.
		if (cachedlist != null && cachedlist.size() > 0) {
			addCachedPage(cachedlist);
			commentid = cachedlist.get(0).getCommentId(); // 从最近的评论开始搜索
			refreshOutletImageListView();
			// A short cached page means there is nothing older locally, so pull-down is disabled.
			// For example, 4 rows against pagelength 10.
			if (cachedlist.size() < pagelength) { // 本地数据不足10条
				ptrlistview.setMode(Mode.PULL_FROM_END);
			}
		} else {
			ptrlistview.setMode(Mode.PULL_FROM_END);
		}

		// 从服务器取更新
		sendDownloadOutletComment(true);
	}

	private void initOutletCommentListAdapter() {
		final String[] names = new String[] { "门头", "柜台", "促销", "样机", "其它" };
		// 图片资源uri地址
		final String[] urls = new String[] {
				"http://www.hn1288.com/Plus/Gather/Gather/Article/20090116/200901160950072147.jpg",
				"http://www.hb.xinhuanet.com/photo/2009-01/08/xin_303010608155210970768.jpg",
				"http://hiphotos.baidu.com/sampleuser/pic/item/7bdb3651fcbfb84d843524f6.jpg",
				"http://img2.chetx.com/bbs/2008_11/05/1225869024497_000.jpg",
				"http://img2.chetx.com/bbs/2008_11/05/1225869172303_000.jpg" };

		for (int i = 0; i < 5; i++) {
			PSI_OutletCommentBean item = new PSI_OutletCommentBean();
			item.setUserName(names[i]);
			item.setUserIcon(null);
			item.setContent(urls[i]);
			item.setSubmitClient("Android");
			item.setRowversion("2012-12-25 12:00:00");
			list.add(item);
		}
		refreshOutletImageListView();
	}

	/**
	 * Only reachable by pull-down, which stays enabled only after onCreate loaded a full cached
	 * page, so list.get(0) has an element.
	 */
	private void loadCachedCommentList() {
		int cachedcommentid = list.get(0).getCommentId();
		ArrayList<PSI_OutletCommentBean> cachedlist = PSIService
				.getPSICachedOutletCommentList(outletid, cachedcommentid,
						pagelength);
		if (cachedlist != null && cachedlist.size() > 0) {
			addCachedPage(cachedlist);
			refreshOutletImageListView();
		}
		// Runs before any mode change so the pull-down spinner is always cleared, even when the
		// cache returns nothing.
		ptrlistview.onRefreshComplete();
		// A null result leaves the mode unchanged, while a non-null page shorter than pagelength
		// turns off further pull-down.
		if (cachedlist != null && cachedlist.size() < pagelength) { // 本地数据不足10条
			ptrlistview.setMode(Mode.PULL_FROM_END);
		}
	}

	// 刷新适配器
	private void refreshOutletImageListView() {
		listadapter.notifyDataSetChanged();
	}

	/**
	 * Builds a POST with the current commentid cursor and pagelength, and hands the result to the
	 * handler below. When showWait is false, as on pull-up, the dialog is created but not shown,
	 * and the pull-to-refresh spinner serves as the indicator.
	 */
	private void sendDownloadOutletComment(boolean showWait) {
		String URL = SettingsModel.instance.getService_Url();
		final HttpEngine httpEngine = new HttpEngine(URL,
				PSIRequest
						.getPSIOutletCommentListJson_Request(
								UserModel.instance.getAutoId(), outletid,
								outletcategory, commentid, pagelength), "POST",
						this);
		httpEngine.setHttpListener(handler);
		// 创建进度条
		g_waitBar = new MyTransparentDialog(this,
				getString(R.string.loading));
		// 设置进度条取消监听事件
		g_waitBar.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				// Cancelling the dialog only flags the engine as cancelled; the task already
				// submitted to the pool is not removed.
				if (httpEngine != null) {
					httpEngine.setCancel(true);
				}
			}
		});
		// 显示进度条
		if (showWait) {
			g_waitBar.show();
		}
		// 发送请求
		HttpTaskPool.getInstance().submit(httpEngine);
	}

	// 写缓存, 并添加到Adapter中
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message 1 carries the response bytes under "resp". The branches below then decide
			// the outcome from the static HttpMsg.response_st and response_msg fields, not from
			// the parsed bean.
			if (msg.what == 1) {
				PSI_OutletCommentListBean listbean = PSIResponse
						.parseDownloadPSIOutletCommentListResponseFromJson(
								PSI_OutletCommentListActivity.this, msg
										.getData().getByteArray("resp"));

				if (PSIResponse.handleTimeoutandLockout(
						PSI_OutletCommentListActivity.this,
						HttpMsg.response_st, HttpMsg.response_msg)) {
					// Every branch dismisses the dialog and calls onRefreshComplete so that a
					// pull-up spinner never stays stuck.
					g_waitBar.dismiss();
					ptrlistview.onRefreshComplete();
				} else if (HttpMsg.response_st != null
						&& "0".equals(HttpMsg.response_st)) {

					g_waitBar.dismiss();
					if (listbean != null && listbean.getSize() > 0) {
						// 合并到上次结果尾部
						addPage(listbean);
						refreshOutletImageListView();
						// Only non-empty server pages are saved to the cache, keyed by outlet, so
						// a later pull-down or onCreate can read them back.
						PSIService.savePSIOutletCommentList(outletid,
								outletname, outletcategory,
								outletcategoryname,
								listbean.getOutletCommentBeans());
					} else {
						// The "no comments" toast appears only when nothing is shown at all. An
						// empty later page, such as the end of the list on pull-up, stays silent.
						if (list != null && list.size() == 0) {
							MyToast.makeText(
									PSI_OutletCommentListActivity.this,
									R.string.psi_outlet_comment_nolist,
									Toast.LENGTH_SHORT).show();
						}
					}
					ptrlistview.onRefreshComplete();
				} else if (HttpMsg.response_msg != null
						&& !"".equals(HttpMsg.response_msg)) {
					g_waitBar.dismiss();
					ptrlistview.onRefreshComplete();
					MyToast.makeText(PSI_OutletCommentListActivity.this,
							HttpMsg.response_msg, Toast.LENGTH_SHORT).show();
				} else {
					g_waitBar.dismiss();
					ptrlistview.onRefreshComplete();
					MyToast.makeText(PSI_OutletCommentListActivity.this,
							R.string.psi_network_error, Toast.LENGTH_SHORT)
							.show();
				}

			} else if (msg.what == 2) {
				g_waitBar.dismiss();
				ptrlistview.onRefreshComplete();
				MyToast.makeText(PSI_OutletCommentListActivity.this,
						R.string.psi_network_error, Toast.LENGTH_SHORT)
						.show();
			}
		}
	};

	// 将服务存回的结果加到列表中
	private void addPage(PSI_OutletCommentListBean listbean) {
		if (listbean != null && listbean.getSize() > 0) {
			for (int i = 0; i < listbean.getSize(); i++) {
				list.add(listbean.getOutletCommentBeans()[i]);
			}
			// Moves the cursor to the last comment appended, so the next server request continues
			// after it. For a page of 10 rows, that is element 9.
			commentid = listbean.getOutletCommentBeans()[listbean.getSize() - 1]
					.getCommentId();
		}
	}

	// 将缓存的结果加到列表头部
	private void addCachedPage(ArrayList<PSI_OutletCommentBean> beans) {
		if (beans != null && beans.size() > 0) {
			for (int i = 0; i < beans.size(); i++) {
				// Inserting each element at index 0 puts the batch in reverse order ahead of the
				// existing rows.
				list.add(0, beans.get(i)); // 从头部插
			}
		}
	}

	/**
	 * 
	 * @param position
	 *            列表条目位置
	 */
	private void startImageGalleryActivity(int position) {

	}

	@Override
	protected void onStop() {
		// Halts the shared ImageLoader's pending loads whenever the screen is no longer visible.
		ImageLoader.getInstance().stop();
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void backClick(View target) {
		if (target.getId() == R.id.customer_title_back_btn) {
			backEvent();
		}
	}

	public void rightClick(View target) {
		if (target.getId() == R.id.customer_title_rightbutton) {
			// Re-requests with the current cursor and shows the wait dialog.
			sendDownloadOutletComment(true);
		}
	}

	private void backEvent() {
		Intent i = new Intent();
		if (pushMsg != null) {
			// Tells the caller to reload when this screen was opened from a push message.
			i.putExtra("refresh", true);
		} else {
			i.putExtra("refresh", false);
		}
		setResult(RESULT_OK, i);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Back is consumed so the result intent from backEvent is always set before finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backEvent();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result code of 999 is passed unchanged to this activity's caller, and this activity
		// finishes. Because 999 differs from RESULT_OK, the reload below does not also run for it.
		if (resultCode == 999) {
			setResult(resultCode, data);
			finish();
		}
		if (requestCode == 49) {
			if (resultCode == Activity.RESULT_OK) {
				// 从服务器取更新
				sendDownloadOutletComment(true);
			}
		}
	}
}
