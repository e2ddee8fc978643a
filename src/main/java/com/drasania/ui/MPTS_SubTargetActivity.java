/*
 * Shows the target rows of one subordinate level, chosen by the "categorypath" extra, in a list
 * fetched from the service. onCreate reads the extras, shows an empty list, then sends one of two
 * POST requests: by user type (byIndex 0) or by store (byIndex 1). Each request runs on
 * HttpTaskPool behind a cancelable wait dialog, and the engine reports back through handler. The
 * handler parses the reply into list and rebuilds the adapter through initListAdapter. The refresh
 * button and the two order-by labels resend the request for the current or newly chosen mode.
 */
package com.drasania.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.drasania.adapter.MPTS_SubtargetListAdapter;
import com.drasania.common.SettingsModel;
import com.drasania.common.UserModel;
import com.drasania.http.HttpEngine;
import com.drasania.http.HttpMsg;
import com.drasania.http.HttpTaskPool;
import com.drasania.http.request.PSIRequest;
import com.drasania.http.response.PSIResponse;
import com.drasania.model.MPTS_TargetCompleteRateBean;
import com.drasania.psicore.R;
import com.drasania.view.MyToast;
import com.drasania.view.MyTransparentDialog;

import java.util.ArrayList;

public class MPTS_SubTargetActivity extends Activity {


	private String roleName;
	private String categorypath;

	/**
	 * Only "1" shows the order-by bar; onCreate overwrites this default with the "bystore" extra,
	 * which Bundle.getString returns as null when the bundle lacks that key.
	 */
	private String byStore = "0";
	
	private ArrayList<MPTS_TargetCompleteRateBean> list;
	private MPTS_SubtargetListAdapter listadapter;
	private ListView listview;
	/**
	 * Wait dialog of the latest request; each send replaces it, and handler dismisses whichever
	 * dialog this field holds when a reply arrives.
	 */
	private Dialog g_waitBar;

	/**
	 * Assigned only when byStore is "1", and null otherwise; changeTextColor needs both labels.
	 */
	private TextView tv_byUser;
	private TextView tv_byStore;

	private TextView tv_date;
	
	private int byIndex = 0; //0.按用户类型，1.所有下级
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature has to come before setContentView, and setFeatureInt after it, to
		// load the custom title layout that holds the title and button views looked up below.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.mpts_subtargetlist);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.mpl_custom_title);
		
		TextView title = (TextView) findViewById(R.id.customer_title);
		Button backBtn = (Button)findViewById(R.id.customer_title_back_btn);
		backBtn.setVisibility(View.VISIBLE);

		Button rightBtn = (Button)findViewById(R.id.customer_title_rightbutton);
		rightBtn.setBackgroundResource(R.drawable.title_refresh_btn);
		rightBtn.setVisibility(View.VISIBLE);

		tv_date = (TextView)findViewById(R.id.mpts_subtarget_date);

		Bundle bundle = getIntent().getExtras();
		if(bundle != null)
		{
			String titleStr = bundle.getString("title");
			title.setText(titleStr);
			roleName = bundle.getString("rolename");
			categorypath = bundle.getString("categorypath");
			byStore = bundle.getString("bystore");
		}

		// Any other value, including null, skips the lookup, so the order-by bar keeps its layout
		// visibility and both labels stay null.
		if ("1".equals(byStore)) { //允许查看所有下级
			findViewById(R.id.mpts_subtarget_orderby_layout).setVisibility(View.VISIBLE);
			tv_byUser = (TextView)findViewById(R.id.mpts_subtarget_byusertype);
			tv_byStore = (TextView)findViewById(R.id.mpts_subtarget_bystore);
			
		}
		
		// Starts from an empty list, so the empty view shows and the date is hidden until the
		// first reply arrives.
		initMenuList();
		
		
		// byIndex is still 0 here, so the first load always uses the by-user-type request.
		if (byIndex == 0) {
			sendDownloadSubtargetRequest();
		}
		else {
			sendDownloadSubtargetByStoreRequest();
		}
		
	}

	private void initMenuList() {
		list = getMenuList();
		listview = (ListView) findViewById(R.id.mpts_subtarget_listview);

		initListAdapter();
	}

	/**
	 * Builds a new adapter from the current list on every call instead of notifying the old one,
	 * so it must run after list is reassigned. The empty view shows only for a non-null empty
	 * list, and the date label takes the first bean's date or hides when there are no rows.
	 */
	private void initListAdapter() {
		listadapter = new MPTS_SubtargetListAdapter(this, R.layout.mpts_subtargetlist_item, list);
		listview.setAdapter(listadapter);

		TextView emptyView = (TextView)findViewById(R.id.mpts_subtarget_emptyview);
		if (list != null && list.size() == 0) {
			emptyView.setVisibility(View.VISIBLE);
		}
		else {
			emptyView.setVisibility(View.GONE);
		}
		
		if (list != null && list.size() > 0) {
			MPTS_TargetCompleteRateBean bean0 = list.get(0);
			tv_date.setText(bean0.getDate());
			tv_date.setVisibility(View.VISIBLE);
		}
		else {
			tv_date.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns a new empty list, used as the starting content and in place of a null parse result.
	 */
	private ArrayList<MPTS_TargetCompleteRateBean> getMenuList() {
		ArrayList<MPTS_TargetCompleteRateBean> list = new ArrayList<MPTS_TargetCompleteRateBean>();
		
		return list;
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				list = PSIResponse.parseDownloadMPTSSubTargetFromJson(MPTS_SubTargetActivity.this, msg.getData().getByteArray("resp"));
				// When the timeout/lockout check returns true, only the dialog is dismissed; the
				// parsed list is kept in the field but not shown.
				if (PSIResponse.handleTimeoutandLockout(MPTS_SubTargetActivity.this, HttpMsg.response_st, HttpMsg.response_msg)) {
					g_waitBar.dismiss();
				} 
				else {
					// For a non-empty result, rows are shown only when the status is "0". Other
					// statuses keep the old rows and toast the server message, or the generic
					// network error when that message is empty.
					if(list != null && list.size()>0){
						g_waitBar.dismiss();
						if ("0".equals(HttpMsg.response_st)) {  
							initListAdapter();
							
						} 
						else {
							if (HttpMsg.response_msg == null || "".equals(HttpMsg.response_msg)) {
								MyToast.makeText(MPTS_SubTargetActivity.this, 
										R.string.psi_network_error, 0).show();
							} 
							else {
								MyToast.makeText(MPTS_SubTargetActivity.this, HttpMsg.response_msg,
										0).show();
							}
						}

					} 
					else{
						// For a null or empty result, the list is reset and shown empty, and a
						// toast always follows. The toast is the generic error when the status is
						// missing, otherwise the server message, so status "0" with zero rows
						// still toasts response_msg.
						g_waitBar.dismiss();
						if (list == null) {
							list = getMenuList();
						}
						initListAdapter();
						if (HttpMsg.response_st == null || "".equals(HttpMsg.response_st)) {
							MyToast.makeText(MPTS_SubTargetActivity.this, 
									R.string.psi_network_error, 0).show();
						} 
						else {
							MyToast.makeText(MPTS_SubTargetActivity.this, HttpMsg.response_msg,
									0).show();
						}
					}
				}
			} else if (msg.what == 2) {
				g_waitBar.dismiss();
				MyToast.makeText(MPTS_SubTargetActivity.this,
						R.string.psi_network_error, 0).show();
			}
		}
	};

	
	/**
	 * Posts the by-user-type body, built from the user's id and categorypath. g_waitBar is
	 * assigned and shown before submit, so handler has this request's dialog to dismiss.
	 */
	private void sendDownloadSubtargetRequest() {
		String url = SettingsModel.instance.getService_Url();
		
		final HttpEngine httpEngine = new HttpEngine(url, PSIRequest.getMPTSMySublevelTargetJson_Request(UserModel.instance.getAutoId(), categorypath), "POST", this);
		httpEngine.setHttpListener(handler);
		g_waitBar = new MyTransparentDialog(this, getString(R.string.loading));
		g_waitBar.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface arg0) {
				// Canceling the dialog only flags this request's engine as canceled.
				if (httpEngine != null) {
					httpEngine.setCancel(true);
				}
			}
		});
		g_waitBar.show();
		HttpTaskPool.getInstance().submit(httpEngine);
	}

	
	/**
	 * Same as the by-user-type send but with the by-store body; both replies go through the same
	 * handler and parser.
	 */
	private void sendDownloadSubtargetByStoreRequest() {
		String url = SettingsModel.instance.getService_Url();
		
		final HttpEngine httpEngine = new HttpEngine(url, PSIRequest.getMPTSMySublevelTargetByStoreJson_Request(UserModel.instance.getAutoId(), categorypath), "POST", this);
		httpEngine.setHttpListener(handler);
		g_waitBar = new MyTransparentDialog(this, getString(R.string.loading));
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
	 * Highlights the label that matches byIndex and unhighlights the other.
	 */
	private void changeTextColor() {
		if (byIndex == 0) {
			tv_byUser.setTextColor(getResources().getColor(R.color.mpts_orderby_sel));
			tv_byStore.setTextColor(getResources().getColor(R.color.mpts_orderby_unsel));			
		}
		else {
			tv_byUser.setTextColor(getResources().getColor(R.color.mpts_orderby_unsel));
			tv_byStore.setTextColor(getResources().getColor(R.color.mpts_orderby_sel));
		}
	}
	
	
	/**
	 * Returns RESULT_OK; the menu screen closes itself only on result 999, so it stays open.
	 */
	private void backEvent(){
		setResult(Activity.RESULT_OK);
		finish();
	}
	/**
	 * The id check makes the method ignore any view other than the title back button.
	 */
	public void backClick(View target){
		if(target.getId() == R.id.customer_title_back_btn){
			backEvent();
		}
	}

	/**
	 * Reloads in the current mode; each press opens a new wait dialog and submits a new engine.
	 */
	public void rightClick(View target){
		if(target.getId() == R.id.customer_title_rightbutton){
			if (byIndex == 0) {
				sendDownloadSubtargetRequest();
			}
			else {
				sendDownloadSubtargetByStoreRequest();
			}
		}
	}
	
	/**
	 * byIndex is set before sending, so later refreshes repeat the chosen mode.
	 */
	public void orderByClick(View target) {
		if (target.getId() == R.id.mpts_subtarget_byusertype) {
			byIndex = 0;
			changeTextColor();
			sendDownloadSubtargetRequest();
		}
		else if (target.getId() == R.id.mpts_subtarget_bystore) {
			byIndex = 1;
			changeTextColor();
			sendDownloadSubtargetByStoreRequest();
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Routes the back key through backEvent so it returns the same result as the title back
		// button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backEvent();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	
}
