/*
 * Shows outlets read from local storage through PSIService, marks the ones visited today, and
 * sends a tapped outlet to a screen chosen by the "action" extra. On create it either opens the
 * comment list straight from a push message or asks the server for fresh outlet data. The Handler
 * reads the reply, dismisses the wait dialog and rebuilds the list. Child screens return through
 * onActivityResult, which either finishes this screen, downloads again or rebuilds the list.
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

import com.drasania.adapter.PSI_OutletListAdapter;
import com.drasania.common.BaseApplication;
import com.drasania.common.SettingsModel;
import com.drasania.common.UserModel;
import com.drasania.http.HttpEngine;
import com.drasania.http.HttpMsg;
import com.drasania.http.HttpTaskPool;
import com.drasania.http.request.PSIRequest;
import com.drasania.http.response.PSIResponse;
import com.drasania.model.PSI_OutletBean;
import com.drasania.model.PushMessageBean;
import com.drasania.psicore.R;
import com.drasania.service.PSIService;
import com.drasania.utils.JSONHelper;
import com.drasania.utils.OFUtils;
import com.drasania.utils.ObjectHelper;
import com.drasania.view.MyToast;
import com.drasania.view.MyTransparentDialog;

import java.util.ArrayList;

import org.json.JSONObject;

public class PSI_OutletListActivity extends Activity {


	ListView listview;
	/**
	 * Replaced on every refresh; itemClick indexes it by list position, so it must be the same
	 * list the current adapter was built from.
	 */
	ArrayList<PSI_OutletBean> outletlist;

	private PSI_OutletListAdapter listadapter;

	/**
	 * Created only in sendDownloadOutletRequest; every reply branch of the handler dismisses it.
	 */
	private Dialog g_waitBar = null;

	/**
	 * Null selects the default flow: GPS is started and taps open the menu list.
	 */
	String action = null;
	private String menuextra;
	/**
	 * When present, onCreate skips the server download and may jump straight to the comment list.
	 */
	private PushMessageBean pushMsg = null;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {


		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, and the custom title layout can
		// only be applied after the content view is set.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		this.setContentView(R.layout.psi_outletlist);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.mpl_custom_title);

		TextView title = (TextView) this.findViewById(R.id.customer_title);

		Bundle bundle = this.getIntent().getExtras();
		if (null != bundle) {
			action = bundle.getString("action");
			menuextra = bundle.getString("menuextra");
			pushMsg = (PushMessageBean) bundle.getSerializable("pushmessage");
			// The title stays empty when the intent carries no extras.
			title.setText(bundle.getString("title"));
		}

		Button backBtn = (Button) this
				.findViewById(R.id.customer_title_back_btn);
		backBtn.setVisibility(View.VISIBLE);

		Button rightBtn = (Button) this
				.findViewById(R.id.customer_title_rightbutton);
		rightBtn.setBackgroundResource(R.drawable.title_refresh_btn);
		rightBtn.setVisibility(View.VISIBLE);

		listview = (ListView) findViewById(R.id.psi_outlet_listview);
		outletlist = PSIService.getPSIOutletList();
		// Visited flags are applied before the adapter is built so the first draw already shows
		// them.
		updateVisitedStatus();

		// With an empty or null list no adapter is attached; refreshListView attaches one later.
		if (null != outletlist && outletlist.size() > 0) {
			listadapter = new PSI_OutletListAdapter(this, R.layout.psi_outlet_listitem, outletlist);
			listview.setAdapter(listadapter);
		}
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				itemClick(position);
			}

		});

		// Only the default flow starts GPS.
		if (null == action) {
			BaseApplication.instance.startGPS();
		}

		if (null != pushMsg) {
			JSONObject jsonObject = JSONHelper
					.getJSONString(pushMsg.getExtra());
			// Jumps ahead only when the push extra parses as JSON and its pcode equals "02"; other
			// push messages leave the list showing without a download.
			if (null != jsonObject
					&& null != jsonObject.optString("pcode")
					&& jsonObject.optString("pcode").equals("02")) {
				Intent intent = new Intent(this,
						PSI_OutletCommentListActivity.class);
				// ext1 and ext2 must hold integer text, since optString yields an empty string for
				// a missing key and parseInt would then throw NumberFormatException.
				intent.putExtra("outletid",
						Integer.parseInt(jsonObject.optString("ext1")));
				intent.putExtra("outletname", pushMsg.getTitle());
				intent.putExtra("outletcategory",
						Integer.parseInt(jsonObject.optString("ext2")));
				intent.putExtra("outletcategoryname", "");
				intent.putExtra("outletchannel", -1);
				intent.putExtra("outletchannelname", "");
				intent.putExtra("pushmessage", ObjectHelper.CopyPushMessageBean(pushMsg));
				// Every child screen uses request code 42; onActivityResult does not check it.
				startActivityForResult(intent, 42);
			}
		} else {
			// send download outlet info request
			sendDownloadOutletRequest();
		}
	}

	/**
	 * Copies the tapped outlet's id, name, category and channel into the intent. The action value
	 * picks the target screen, and an action matching none of the four names opens nothing.
	 */
	private void itemClick(int position) {

		Intent intent = null;
		if (null != action) {
			if (action.equals("CHECK_SEARCH")) {
				intent = new Intent(PSI_OutletListActivity.this,
						PSI_CheckinoutSearchActivity.class);
				intent.putExtra("outletid", outletlist.get(position)
						.getOutletid());
				intent.putExtra("outletname", outletlist.get(position).getName());
				intent.putExtra("outletcategory", outletlist.get(position)
						.getCategory());
				intent.putExtra("outletcategoryname", outletlist.get(position)
						.getCategoryname());
				intent.putExtra("outletchannel", outletlist.get(position)
						.getChannel());
				intent.putExtra("outletchannelname", outletlist.get(position)
						.getChannelname());
				startActivityForResult(intent, 42);
			} else if (action.equals("SALES_SEARCH")) {
				intent = new Intent(
						PSI_OutletListActivity.this,
						PSI_OutletProductSalesSearchActivity.class);
				intent.putExtra("outletid", outletlist.get(position)
						.getOutletid());
				intent.putExtra("outletname", outletlist.get(position).getName());
				intent.putExtra("outletcategory", outletlist.get(position)
						.getCategory());
				intent.putExtra("outletcategoryname", outletlist.get(position)
						.getCategoryname());
				intent.putExtra("outletchannel", outletlist.get(position)
						.getChannel());
				intent.putExtra("outletchannelname", outletlist.get(position)
						.getChannelname());
				// Only the sales search receives the fixed isown and type extras together with
				// menuextra.
				intent.putExtra("isown", "Y");
				intent.putExtra("type", "sellout_volume");
				intent.putExtra("menuextra", menuextra);
				startActivityForResult(intent, 42);

			} else if (action.equals("OUTLET_COMMENT")) {
				intent = new Intent(PSI_OutletListActivity.this,
						PSI_OutletCommentListActivity.class);
				intent.putExtra("outletid", outletlist.get(position)
						.getOutletid());
				intent.putExtra("outletname", outletlist.get(position).getName());
				intent.putExtra("outletcategory", outletlist.get(position)
						.getCategory());
				intent.putExtra("outletcategoryname", outletlist.get(position)
						.getCategoryname());
				intent.putExtra("outletchannel", outletlist.get(position)
						.getChannel());
				intent.putExtra("outletchannelname", outletlist.get(position)
						.getChannelname());
				// The push message is forwarded only when this screen was opened by one.
				if (null != pushMsg) {
					intent.putExtra("pushmessage", ObjectHelper.CopyPushMessageBean(pushMsg));
				}
				startActivityForResult(intent, 42);
			} else if (action.equals("MANAGE_MATERIAL")) {
				intent = new Intent(PSI_OutletListActivity.this,
						PSI_ManageMaterialActivity.class);
				intent.putExtra("outletid", outletlist.get(position)
						.getOutletid());
				intent.putExtra("outletname", outletlist.get(position).getName());
				intent.putExtra("outletcategory", outletlist.get(position)
						.getCategory());
				intent.putExtra("outletcategoryname", outletlist.get(position)
						.getCategoryname());
				intent.putExtra("outletchannel", outletlist.get(position)
						.getChannel());
				intent.putExtra("outletchannelname", outletlist.get(position)
						.getChannelname());
				startActivityForResult(intent, 42);
			}
		} else {
			intent = new Intent(PSI_OutletListActivity.this,
					PSI_MenuListActivity.class);
			intent.putExtra("menuextra", menuextra);
			intent.putExtra("outletid", outletlist.get(position).getOutletid());
			intent.putExtra("outletname", outletlist.get(position).getName());
			intent.putExtra("outletcategory", outletlist.get(position)
					.getCategory());
			intent.putExtra("outletcategoryname", outletlist.get(position)
					.getCategoryname());
			intent.putExtra("outletchannel", outletlist.get(position).getChannel());
			intent.putExtra("outletchannelname", outletlist.get(position)
					.getChannelname());
			startActivityForResult(intent, 42);
		}
	}

	/**
	 * Does nothing without a network or in offline mode: no dialog is shown and the list keeps its
	 * local data.
	 */
	private void sendDownloadOutletRequest() {
		// check network first
		if (OFUtils.isNetworkAvailable(this)) {
			if (!UserModel.instance.isOfflineMode()) {
				String url = SettingsModel.instance.getService_Url();
				// The request body carries the user's id and the current time and is sent as a
				// POST to the configured service URL.
				final HttpEngine httpEngine = new HttpEngine(url,
						PSIRequest.getPSIOutletJson_Request(
								UserModel.instance.getAutoId(),
								OFUtils.getCurrentDateTime()), "POST", this);
				
				httpEngine.setHttpListener(handler);
				
				g_waitBar = new MyTransparentDialog(this, this.getString(R.string.loading));
				// Cancelling the dialog only raises the engine's cancel flag; the list keeps its
				// current contents.
				g_waitBar.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						if(null != httpEngine){
							httpEngine.setCancel(true);
						}
					}

				});

				g_waitBar.show();

				// Runs on the task pool; the result comes back through the handler.
				HttpTaskPool.getInstance().submit(httpEngine);
			}
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			boolean isok = false;
			// what 1 carries the response bytes under "resp"; what 2 only shows a network error.
			if (msg.what == 1) {
				isok = PSIResponse.parseDownloadPSIOutletResultResponseFromJson(
						PSI_OutletListActivity.this, msg.getData()
								.getByteArray("resp"));

				// After parsing, the branches read the status and message from the static HttpMsg
				// fields. When the timeout or lockout case is handled there, the dialog is closed
				// with no toast.
				if (PSIResponse.handleTimeoutandLockout(
						PSI_OutletListActivity.this, HttpMsg.response_st,
						HttpMsg.response_msg)) {
					g_waitBar.dismiss();
				} else {
					// A failed parse shows the server message only if the status is non-empty;
					// both other branches show the same generic network error.
					if (!isok) {
						if (null != HttpMsg.response_st
								&& !"".equals(HttpMsg.response_st)) {
							g_waitBar.dismiss();
							MyToast.makeText(
									PSI_OutletListActivity.this,
									HttpMsg.response_msg,
									0).show();
						} else if (null != HttpMsg.response_msg
								&& !HttpMsg.response_msg.equals("")) {
							g_waitBar.dismiss();
							MyToast.makeText(
									PSI_OutletListActivity.this,
									R.string.psi_network_error,
									0).show();
						} else {
							g_waitBar.dismiss();
							MyToast.makeText(
									PSI_OutletListActivity.this,
									R.string.psi_network_error,
									0).show();
						}
					} else {
						// Status "0" means success: the list is reloaded from local storage, not
						// from the response bytes.
						if ("0".equals(HttpMsg.response_st)) {

							g_waitBar.dismiss();

							refreshListView();

						} else {
							// Any other status shows the server message, or the generic error when
							// the message is empty.
							if (null != HttpMsg.response_msg
									&& !"".equals(HttpMsg.response_msg)) {
								g_waitBar.dismiss();

								MyToast.makeText(
										PSI_OutletListActivity.this,
										HttpMsg.response_msg,
										0).show();
							} else {
								g_waitBar.dismiss();
								MyToast.makeText(
										PSI_OutletListActivity.this,
										R.string.psi_network_error,
										0).show();
							}
						}
					}
				}
			} else if (msg.what == 2) {
				g_waitBar.dismiss();
				MyToast.makeText(
						PSI_OutletListActivity.this,
						R.string.psi_network_error,
						0).show();
			}
		}
	};

	/**
	 * Builds a new adapter because outletlist is a new list object, so the old adapter would still
	 * point at the previous list.
	 */
	private void refreshListView() {
		outletlist = PSIService.getPSIOutletList();
		updateVisitedStatus();

		listadapter = new PSI_OutletListAdapter(this, R.layout.psi_outlet_listitem, outletlist);
		listview.setAdapter(listadapter);
		listadapter.notifyDataSetChanged();
	}

	/**
	 * For each id visited today, marks the first outlet with that id as visited and stops
	 * searching for that id. Flags are only set, never cleared. Example: visited ids [7, 3] and
	 * outlets with ids [3, 5, 7] mark outlets 3 and 7.
	 */
	private void updateVisitedStatus() {
		ArrayList<Integer> visitedOutletList = PSIService.getPSIVisitedOutletList(OFUtils.getCurrentDate());
		if (null != visitedOutletList && visitedOutletList.size() > 0) {
			for (int i = 0; i < visitedOutletList.size(); i++) {
				if (null != outletlist && outletlist.size() > 0) {
					for (int j=0; j<outletlist.size(); j++) {
						if (visitedOutletList.get(i).intValue() == outletlist.get(j).getOutletid().intValue()) {
							outletlist.get(j).setVisited("Y");
							break;
						}
					}
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Called on every destroy, including screens opened with an action, where GPS was not
		// started here.
		BaseApplication.instance.closeGPS();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 999 is passed up unchanged, data included, and this screen closes too, so a whole
		// chain of screens can unwind.
		if(resultCode == 999){
			this.setResult(resultCode, data);
			finish();
		}else if (null != data && null != data.getExtras()) {
			// getBoolean returns false when the key is absent, so extras without "refresh" only
			// rebuild the list from local data.
			Boolean refresh = data.getExtras().getBoolean("refresh");
			if (refresh) {
				// send download outlet info request
				sendDownloadOutletRequest();
			}else{
				refreshListView();
			}
		} else {
			refreshListView();
		}
}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key returns RESULT_OK, so the caller never sees 999 from this path.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			PSI_OutletListActivity.this.setResult(Activity.RESULT_OK);
			this.finish();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	public void backClick(View v) {
		// Acts only for the title back button and ends the same way as the back key.
		if (v.getId() == R.id.customer_title_back_btn) {
			PSI_OutletListActivity.this.setResult(Activity.RESULT_OK);
			this.finish();
		}
	}

	public void rightClick(View v) {
		// The title refresh button downloads the outlet list again, subject to the same network
		// and offline checks.
		if (v.getId() == R.id.customer_title_rightbutton) {
			// send download outlet info request
			sendDownloadOutletRequest();
		}

	}

}
