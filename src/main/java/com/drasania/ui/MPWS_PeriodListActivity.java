/*
 * Lists the schedule periods available to the signed-in user and opens the details screen for the
 * one tapped. The list starts empty, then is downloaded on create and again from the refresh
 * button, but only when the network is available and the user is not in offline mode. A successful
 * reply replaces list and rebuilds the adapter. Tapping a row passes the period label, week and an
 * edit flag to the details screen. A result code of 999 from that screen is passed up, and this
 * screen closes too.
 */
package com.drasania.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.drasania.adapter.MPWS_PeriodListAdapter;
import com.drasania.common.SettingsModel;
import com.drasania.common.UserModel;
import com.drasania.http.HttpEngine;
import com.drasania.http.HttpMsg;
import com.drasania.http.HttpTaskPool;
import com.drasania.http.request.PSIRequest;
import com.drasania.http.response.PSIResponse;
import com.drasania.model.MPWS_PeriodItemBean;
import com.drasania.psicore.R;
import com.drasania.utils.OFUtils;
import com.drasania.view.MyToast;
import com.drasania.view.MyTransparentDialog;

import java.util.ArrayList;

public class MPWS_PeriodListActivity extends Activity {
	
	private ListView listview;
	private MPWS_PeriodListAdapter listadapter;
	/**
	 * Rows shown by the adapter; handleClick indexes into it by position.
	 */
	private ArrayList<MPWS_PeriodItemBean> list;
	private Dialog g_waitBar;
	
	/**
	 * Download callback. Message 1 carries the response bytes under "resp", and message 2 means
	 * the request failed. Every branch dismisses the wait dialog.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				// Parsed into a local, so list is replaced only on success and a failed refresh
				// keeps the rows already shown.
				ArrayList<MPWS_PeriodItemBean> respList = PSIResponse.parseDownloadMPWSPeriodListFromJson(
						MPWS_PeriodListActivity.this,
						msg.getData().getByteArray("resp"));

				if (PSIResponse.handleTimeoutandLockout(
						MPWS_PeriodListActivity.this, HttpMsg.response_st,
						HttpMsg.response_msg)) {
					g_waitBar.dismiss();
				} else {
					if (respList != null && respList.size() > 0) {
						g_waitBar.dismiss();
						// Only status "0" with a non-empty reply replaces the rows. Otherwise the
						// server's message or the generic network error is shown.
						if ("0".equals(HttpMsg.response_st)) {
							list = respList;
							initListAdapter();
						} else if (HttpMsg.response_msg != null
								&& !"".equals(HttpMsg.response_msg)) {
							MyToast.makeText(MPWS_PeriodListActivity.this,
									HttpMsg.response_msg, Toast.LENGTH_SHORT)
									.show();
						} else {
							MyToast.makeText(MPWS_PeriodListActivity.this,
									R.string.psi_network_error,
									Toast.LENGTH_SHORT).show();
						}
					} else {
						g_waitBar.dismiss();
						if (HttpMsg.response_st != null
								&& !"".equals(HttpMsg.response_st)) {
							MyToast.makeText(MPWS_PeriodListActivity.this,
									HttpMsg.response_msg, Toast.LENGTH_SHORT)
									.show();
						} else {
							MyToast.makeText(MPWS_PeriodListActivity.this,
									R.string.psi_network_error,
									Toast.LENGTH_SHORT).show();
						}
					}
				}
			} else if (msg.what == 2) {
				g_waitBar.dismiss();
				MyToast.makeText(MPWS_PeriodListActivity.this,
						R.string.psi_network_error, Toast.LENGTH_SHORT)
						.show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.mpws_periodlist);
		
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.mpl_custom_title);
		TextView title = (TextView) findViewById(R.id.customer_title);
		Button backBtn = (Button) findViewById(R.id.customer_title_back_btn);
		backBtn.setVisibility(View.VISIBLE);
		Button rightBtn = (Button) findViewById(R.id.customer_title_rightbutton);
		rightBtn.setBackgroundResource(R.drawable.title_refresh_btn);
		rightBtn.setVisibility(View.VISIBLE);
		
		// Without extras the title keeps the layout's default text.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			String titleStr = bundle.getString("title");
			title.setText(titleStr);
		}
		// The list view and empty adapter are set up before the request, so the empty view shows
		// during the download.
		initMenuList();
		sendDownloadPeriodListRequest();
	}
	
	private void initMenuList() {
		list = getMenuList();
		listview = (ListView) findViewById(R.id.mpws_period_listview);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				handleClick(arg2);
			}
		});
		initListAdapter();
	}

	/**
	 * A new adapter is built on each call rather than notifying the old one, so it always wraps
	 * the current list object.
	 */
	private void initListAdapter() {
		listadapter = new MPWS_PeriodListAdapter(MPWS_PeriodListActivity.this,
				R.layout.mpws_period_listitem,list);
		listview.setAdapter(listadapter);
		TextView emptyView = (TextView) findViewById(R.id.list_emptyview);
		if (list != null && list.size() == 0) {
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
		}
	}

	private ArrayList<MPWS_PeriodItemBean> getMenuList() {
		ArrayList<MPWS_PeriodItemBean> list = new ArrayList<MPWS_PeriodItemBean>();
		return list;
	}
	
	/**
	 * The edit flag is "1" if either the add or modify field is "1", else "0". For example, add
	 * "0" and modify "1" gives "1".
	 */
	private void handleClick(int index) {
		Intent intent=new Intent(MPWS_PeriodListActivity.this,MPWS_GetScheduleDetailsActivity.class);
		intent.putExtra("period", list.get(index).getPeriodDate(MPWS_PeriodListActivity.this));
		intent.putExtra("weekofyear", list.get(index).getWeekOfYear());
		String submit="0";
		if (list.get(index).getAdd().equals("1"))
			submit="1";
		if (list.get(index).getModify().equals("1"))
			submit="1";
		intent.putExtra("submit", submit);
		startActivityForResult(intent, 53);
	}
	
	/**
	 * Silently does nothing when the network is unavailable or offline mode is on; no dialog or
	 * toast is shown. g_waitBar is only ever created here.
	 */
	private void sendDownloadPeriodListRequest() {

		if (OFUtils.isNetworkAvailable(this)) {
			if (!UserModel.instance.isOfflineMode()) {
				String serviceUrl = SettingsModel.instance.getService_Url();
				final HttpEngine httpEngine = new HttpEngine(serviceUrl,
						PSIRequest.getMPWSPeriodListJson_Request(UserModel.instance.getAutoId()), "POST",
						this);
				httpEngine.setHttpListener(handler);

				g_waitBar = new MyTransparentDialog(this,
						getString(R.string.loading));
				g_waitBar.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface arg0) {
						if (httpEngine != null) {
							httpEngine.setCancel(true);
						}

					}
				});
				g_waitBar.show();
				HttpTaskPool.getInstance().submit(httpEngine);
			}

		}
	}
	
	/**
	 * Shared by the title back button and the hardware back key, so both return RESULT_OK to the
	 * caller.
	 */
	private void backEvent() {
		setResult(RESULT_OK);
		finish();

	}
	
	public void backClick(View target) {
		if (target.getId() == R.id.customer_title_back_btn) {
			backEvent();
		}
	}

	public void rightClick(View target) {
		if (target.getId() == R.id.customer_title_rightbutton) {
			sendDownloadPeriodListRequest();
		}
	}
	
	/**
	 * The back key is consumed here, so the default back handling never runs; all other keys go to
	 * the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backEvent();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result code leaves this screen open and does not reload the list.
		if(resultCode==999)
		{
			setResult(resultCode, data);
		    finish();		
	    }
	}
}
