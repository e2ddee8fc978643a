/*
 * Shows the IMEI search results for one outlet. As soon as the screen is created, it reads the
 * outlet extras, opens a cancellable wait dialog and submits a POST search request built from the
 * user's id, the outlet id and the type, with this activity's handler as the engine's listener.
 * The handler gets what 1 with the raw reply under "resp", or what 2, which it treats as a network
 * error. It parses the reply and reads the status and message that HttpMsg holds in static fields.
 * On status "0" with items it records a visit-time entry and rebuilds the list; otherwise it only
 * shows a toast.
 */
package com.drasania.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.drasania.adapter.PSI_IMEISearchListAdapter;
import com.drasania.common.SettingsModel;
import com.drasania.common.UserModel;
import com.drasania.http.HttpEngine;
import com.drasania.http.HttpMsg;
import com.drasania.http.HttpTaskPool;
import com.drasania.http.request.PSIRequest;
import com.drasania.http.response.PSIResponse;
import com.drasania.model.PSI_IMEISearchResultItemBean;
import com.drasania.model.PSI_VisittimeRecordBean;
import com.drasania.psicore.R;
import com.drasania.service.PSIService;
import com.drasania.utils.OFUtils;
import com.drasania.view.MyToast;
import com.drasania.view.MyTransparentDialog;

import java.util.ArrayList;

public class PSI_IMEISearchActivity extends Activity {

	EditText imei;
	ListView listview;
	private PSI_IMEISearchListAdapter listadapter;
	private Dialog g_waitBar = null;
	ArrayList<PSI_IMEISearchResultItemBean> imeilist;
	
	private Integer outletid;
	private String outletname;
	private Long outletcategory;
	private String outletcategoryname;
	private String type;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				// Parsing comes first, because the static HttpMsg.response_st and response_msg are
				// read only after this call in each branch below.
				imeilist = PSIResponse.parseSearchPSIIMEIResultResponseFromJson(PSI_IMEISearchActivity.this,msg.getData().getByteArray("resp"));
				// Timeouts and lockouts are handled inside handleTimeoutandLockout; when it
				// returns true, the only work left here is closing the dialog.
				if(PSIResponse.handleTimeoutandLockout(PSI_IMEISearchActivity.this, HttpMsg.response_st, HttpMsg.response_msg)){
					g_waitBar.dismiss();
				}else if(imeilist.size() < 1){
					// Empty result: any non-empty status, even "0", shows the server's own
					// message; with no status, both remaining branches show the same generic
					// network error.
					if(HttpMsg.response_st != null && !"".equals(HttpMsg.response_st)){
						g_waitBar.dismiss();
						MyToast.makeText(PSI_IMEISearchActivity.this, HttpMsg.response_msg, Toast.LENGTH_SHORT).show();
					}else if(HttpMsg.response_msg != null && !HttpMsg.response_msg.equals("")){
						g_waitBar.dismiss();
						MyToast.makeText(PSI_IMEISearchActivity.this, R.string.psi_network_error, Toast.LENGTH_SHORT).show();
					}else{
						g_waitBar.dismiss();
						MyToast.makeText(PSI_IMEISearchActivity.this, R.string.psi_network_error, Toast.LENGTH_SHORT).show();
					}
				}else if ("0".equals(HttpMsg.response_st)) {
					// Status "0" with at least one item is the only path that records a visit and
					// fills the list.
					g_waitBar.dismiss();
					PSIService.savePSIVisittime(getVisititemBean("PSI_ACTION_SEARCH_IMEI"));
					refreshListView();
				} else {
					if (HttpMsg.response_msg != null && !"".equals(HttpMsg.response_msg)) {
						g_waitBar.dismiss();
						MyToast.makeText(PSI_IMEISearchActivity.this, HttpMsg.response_msg, Toast.LENGTH_SHORT).show();
					} else {
						g_waitBar.dismiss();
						MyToast.makeText(PSI_IMEISearchActivity.this, R.string.psi_network_error, Toast.LENGTH_SHORT).show();
					}
				}
			} else if (msg.what == 2) {
				// what 2 carries no reply, so imeilist keeps its previous contents and only the
				// generic error is shown.
				g_waitBar.dismiss();
				MyToast.makeText(PSI_IMEISearchActivity.this, R.string.psi_network_error, Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.psi_imeisearchlist);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.mpl_custom_title);

		TextView title = (TextView) this.findViewById(R.id.customer_title);

		// Without a bundle, all outlet fields stay null. With one, a missing key gives 0 from
		// getInt and getLong and null from getString, and outletid is sent as is.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null){
			outletid = bundle.getInt("outletid");
			outletname = bundle.getString("outletname");
			outletcategory = bundle.getLong("outletcategory");
			outletcategoryname = bundle.getString("outletcategoryname");
			type = bundle.getString("type");
		}
		title.setText(R.string.psi_imeisearch_title);

		Button back = (Button) findViewById(R.id.customer_title_back_btn);
		back.setVisibility(View.VISIBLE);
		// get Listview
		listview = (ListView) findViewById(R.id.psi_imeisearch_listview);
		sendDownloadIMEISearchListRequest();
	}

	private void updateIMEIList() {
		imeilist = new ArrayList<PSI_IMEISearchResultItemBean>();
		PSI_IMEISearchResultItemBean item = null;
		for (int i = 0; i < 10; i++) {
			item = new PSI_IMEISearchResultItemBean();
			item.setImei("111111" + i);
			item.setDatetime("2012-09-12 10:00:00");
			item.setStatus("valid");
			item.setPname("Product Name" + i);
			imeilist.add(item);
		}
		listadapter = new PSI_IMEISearchListAdapter(this, R.layout.psi_imeisearch_listitem, imeilist);
		listview.setAdapter(listadapter);
	}

	public void myClick(View view) {
		int viewid = view.getId();
		if (viewid == R.id.psi_imeiscan_listitem_deletebutton) {
		}

	}
	
	/**
	 * The dialog is shown before the engine is submitted, so g_waitBar is always set by the time a
	 * reply reaches the handler. Each call replaces g_waitBar with a new dialog.
	 */
	private void sendDownloadIMEISearchListRequest() {
		String serviceUrl = SettingsModel.instance.getService_Url();
		final HttpEngine httpEngine = new HttpEngine(serviceUrl, PSIRequest.getPSIIMEISearchJson_Request(UserModel.instance.getAutoId(),outletid,type), "POST", this);
		httpEngine.setHttpListener(this.handler);
		g_waitBar = new MyTransparentDialog(this, getString(R.string.searching));
		// Cancelling the wait dialog, for example with the back key, closes it and flags the
		// engine as cancelled.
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
	
	/**
	 * Start and end times are left null; rowversion takes the current date-time and is the only
	 * time on the record.
	 */
	private PSI_VisittimeRecordBean getVisititemBean(String action){
		PSI_VisittimeRecordBean relv = new PSI_VisittimeRecordBean();
		relv.setAction(action);
		relv.setOutletid(outletid);
		relv.setOutletname(outletname);
		relv.setOutletcategory(outletcategory);
		relv.setOutletcategoryname(outletcategoryname);
		relv.setStarttime(null);
		relv.setEndtime(null);
		relv.setRowversion(OFUtils.getCurrentDateTime());
		return relv;
	}

	/**
	 * A fresh adapter wraps imeilist on every call instead of the old one being updated.
	 */
	protected void refreshListView() {
		listadapter = new PSI_IMEISearchListAdapter(this, R.layout.psi_imeisearch_listitem, imeilist);
		listview.setAdapter(listadapter);
		listadapter.notifyDataSetChanged();
	}
	
	/**
	 * Only the title bar's back button closes the screen, with RESULT_OK.
	 */
	public void backClick(View target) {
		int viewid = target.getId();
		if (viewid == R.id.customer_title_back_btn) {
			setResult(Activity.RESULT_OK);
			finish();
		}
	}
}
