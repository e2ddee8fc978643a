/*
 * Fetches an outlet's image groups from the server when the activity opens, and again on the title
 * refresh button or after the gallery returns RESULT_OK. The handler replaces the list field with
 * the parsed result and, on status "0" with rows, builds a fresh adapter around it. Tapping a row
 * opens PSI_OutletImagePagerActivity with that row's image key, title, image array and index
 * array, starting at index 0.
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

import com.nostra13.universalimageloader.core.ImageLoader;
import com.drasania.adapter.PSI_OutletImageListAdapter;
import com.drasania.common.SettingsModel;
import com.drasania.common.UserModel;
import com.drasania.http.HttpEngine;
import com.drasania.http.HttpMsg;
import com.drasania.http.HttpTaskPool;
import com.drasania.http.request.PSIRequest;
import com.drasania.http.response.PSIResponse;
import com.drasania.model.PSI_OutletImageListItem;
import com.drasania.psicore.R;
import com.drasania.view.MyToast;
import com.drasania.view.MyTransparentDialog;

import java.util.ArrayList;

public class PSI_OutletImageListActivity extends Activity {

	private Dialog g_waitBar;
	private ListView listview;
	private PSI_OutletImageListAdapter listadapter;
	/**
	 * Reassigned wholesale by each response, so a new adapter is built instead of notifying the
	 * old one.
	 */
	ArrayList<PSI_OutletImageListItem> list;

	// 获取列表
	private int outletid;
	private String outletname;
	private Long outletcategory;
	private String outletcategoryname; // 终端类型名称

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.psi_outletimagelist);

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.mpl_custom_title);

		TextView title = (TextView) findViewById(R.id.customer_title);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			outletid = bundle.getInt("outletid");
			outletname = bundle.getString("outletname");
			outletcategory = bundle.getLong("outletcategory");
			outletcategoryname = bundle.getString("outletcategoryname");
		}
		// The title is a fixed string resource rather than the outlet name, even though the name
		// is read above and passed on to the gallery.
		title.setText(R.string.psi_menu_outlet_image);

		Button backBtn = (Button) findViewById(R.id.customer_title_back_btn);
		backBtn.setVisibility(View.VISIBLE);

		Button rightBtn = (Button) findViewById(R.id.customer_title_rightbutton);
		rightBtn.setBackgroundResource(R.drawable.title_refresh_btn);
		// Unlike the comment list, the refresh button is shown here, and rightClick re-runs the
		// download.
		rightBtn.setVisibility(View.VISIBLE);

		// No adapter is attached until the first successful response reaches
		// refreshOutletImageListView, so until then the list is empty and no row can be clicked.
		listview = (ListView) findViewById(R.id.psi_outletimage_list);
		listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				startImageGalleryActivity(position);
			}
		});
		// Runs at every create and always shows the blocking wait dialog.
		sendDownloadOutletImage();
	}

	private void initOutletImageListAdapter() {
		final String[] titles = new String[] { "门头", "柜台", "促销", "样机", "其它" };
		final String[] urls = new String[] {
				"http://www.hn1288.com/Plus/Gather/Gather/Article/20090116/200901160950072147.jpg",
				"http://www.hb.xinhuanet.com/photo/2009-01/08/xin_303010608155210970768.jpg",
				"http://hiphotos.baidu.com/sampleuser/pic/item/7bdb3651fcbfb84d843524f6.jpg",
				"http://img2.chetx.com/bbs/2008_11/05/1225869024497_000.jpg",
				"http://img2.chetx.com/bbs/2008_11/05/1225869172303_000.jpg" };
		ArrayList<PSI_OutletImageListItem> list = new ArrayList<PSI_OutletImageListItem>();
		for (int i = 0; i < 5; i++) {
			PSI_OutletImageListItem item = new PSI_OutletImageListItem();
			item.setTitle(titles[i]);
			item.setIcon(urls[i]);
			item.setImages(urls);
			item.setLastUpdateTime("2012-12-25 12:00");
			list.add(item);
		}
		// 初始化适配器
		listadapter = new PSI_OutletImageListAdapter(this,
				R.layout.psi_outletimagelistitem, list);
	}

	// 刷新适配器
	private void refreshOutletImageListView() {
		// A new adapter is needed each time because the handler replaced the list reference the
		// previous adapter held.
		listadapter = new PSI_OutletImageListAdapter(this,
				R.layout.psi_outletimagelistitem, list);
		listview.setAdapter(listadapter);
		listadapter.notifyDataSetChanged();
	}

	private void sendDownloadOutletImage() {
		String URL = SettingsModel.instance.getService_Url();
		// The two 64 arguments are sent as given with the outlet id and category.
		final HttpEngine httpEngine = new HttpEngine(URL,
				PSIRequest.getPSIOutletImageListJson_Request(
						UserModel.instance.getAutoId(), outletid,
						outletcategory, 64, 64), "POST", this);
		httpEngine.setHttpListener(handler);
		// 创建进度条
		g_waitBar = new MyTransparentDialog(this,
				getString(R.string.loading));
		// 设置进度条取消监听事件
		g_waitBar.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				if (httpEngine != null) {
					httpEngine.setCancel(true);
				}
			}
		});
		// 显示进度条
		g_waitBar.show();
		// 发送请求
		HttpTaskPool.getInstance().submit(httpEngine);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				// The list is overwritten before the status checks, so on failure branches it may
				// hold whatever the parser returned, while the adapter still shows the previous
				// list.
				list = PSIResponse
						.parseDownloadPSIOutletImageListResponseFromJson(
								PSI_OutletImageListActivity.this, msg.getData()
										.getByteArray("resp"));
				if (PSIResponse.handleTimeoutandLockout(
						PSI_OutletImageListActivity.this,
						HttpMsg.response_st, HttpMsg.response_msg)) {
					g_waitBar.dismiss();
				} else if (HttpMsg.response_st != null
						&& "0".equals(HttpMsg.response_st)) {
					g_waitBar.dismiss();
					// On status "0" with no rows, the old adapter stays attached and only the
					// toast is shown.
					if (list != null && list.size() > 0) {
						refreshOutletImageListView();
					} else {
						MyToast.makeText(
								PSI_OutletImageListActivity.this,
								R.string.psi_outlet_image_nolist,
								Toast.LENGTH_SHORT).show();
					}
				} else if (HttpMsg.response_msg != null
						&& !"".equals(HttpMsg.response_msg)) {
					g_waitBar.dismiss();
					MyToast.makeText(PSI_OutletImageListActivity.this,
							HttpMsg.response_msg, Toast.LENGTH_SHORT).show();
				} else {
					g_waitBar.dismiss();
					MyToast.makeText(PSI_OutletImageListActivity.this,
							R.string.psi_network_error, Toast.LENGTH_SHORT)
							.show();
				}

			} else if (msg.what == 2) {
				// Message 2 skips parsing entirely and leaves list unchanged.
				g_waitBar.dismiss();
				MyToast.makeText(PSI_OutletImageListActivity.this,
						R.string.psi_network_error, Toast.LENGTH_SHORT)
						.show();
			}
		}
	};

	private void startImageGalleryActivity(int position) {
		Intent intent = new Intent(this, PSI_OutletImagePagerActivity.class);
		intent.putExtra("outletid", outletid);
		intent.putExtra("outletname", outletname);
		intent.putExtra("outletcategory", outletcategory);
		intent.putExtra("outletcategoryname", outletcategoryname);
		// All extras come from the adapter's item at the clicked position, which matches the list
		// that adapter was built from.
		intent.putExtra("imagekey", listadapter.getItem(position).getImgKey());
		intent.putExtra("desc", listadapter.getItem(position).getTitle());
		intent.putExtra("images", listadapter.getItem(position).getImages());
		intent.putExtra("indexs", listadapter.getItem(position).getIndexs());
		intent.putExtra("index", 0);
		// Request code 47 is matched in onActivityResult, which reloads the images when the
		// gallery returns RESULT_OK.
		startActivityForResult(intent, 47); // 跳到图片全屏
	}

	@Override
	protected void onStop() {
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
			sendDownloadOutletImage();
		}
	}

	private void backEvent() {
		// Unlike the comment screen, no result intent or refresh flag is sent back.
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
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
		// A 999 result from the gallery is forwarded to this activity's caller, and this activity
		// finishes. The request-code check still runs, but 999 is not RESULT_OK, so no reload
		// follows.
		if (resultCode == 999) {
			setResult(resultCode, data);
			finish();
		}
		if (requestCode == 47) {
			if (resultCode == Activity.RESULT_OK) {
				sendDownloadOutletImage();
			}
		}
	}
}
