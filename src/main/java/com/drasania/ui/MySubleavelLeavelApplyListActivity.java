/*
 * Lists leave applications fetched with GetMySubleavelLeaveApplyListJson_Request and lets the user
 * approve or reject each entry, with each action sent as its own request through HttpTaskPool.
 * onCreate builds the custom title and views, then either downloads the list or, when offline mode
 * is on or no network is found, renders the still-empty list so that the msg view appears.
 * downloadHandler parses the reply into leaveInfoList and calls refreshActivity to switch between
 * the ListView and msg. An approve or reject tap is answered in approvelHandler, which reloads the
 * whole list on status "0" rather than editing the changed row.
 */
package com.drasania.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.drasania.adapter.MySubleavelLeavelApplyListAdapter;
import com.drasania.common.BaseApplication;
import com.drasania.common.SettingsModel;
import com.drasania.common.UserModel;
import com.drasania.http.HttpEngine;
import com.drasania.http.HttpMsg;
import com.drasania.http.HttpTaskPool;
import com.drasania.http.request.MPContent_Request;
import com.drasania.http.response.MPContent_Response;
import com.drasania.model.LeaveInfoBean;
import com.drasania.mpcontentcore.R;
import com.drasania.utils.OFUtils;
import com.drasania.utils.ResoureExchange;
import com.drasania.view.MyToast;
import com.drasania.view.MyTransparentDialog;

import java.util.ArrayList;

public class MySubleavelLeavelApplyListActivity extends Activity {

	private ListView mySubleavelLeavelApply_Listview;
	private ArrayList<LeaveInfoBean> leaveInfoList;
	private MySubleavelLeavelApplyListAdapter adapter;
	private TextView msg;
	private Dialog waitBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title must be requested before setContentView, and setFeatureInt can apply
		// the title layout only once the content view exists.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		this.setContentView(R.layout.activity_my_subleavel_leavel_apply_list);

		String appType = BaseApplication.instance.getMetaDataValueFromAppByKey("TENANT_CODE");

		// mpl_title stays in use unless title_style meta-data is non-empty, in which case that
		// name is resolved to a layout id.
		int titleLayoutId = R.layout.mpl_title;
		String titleStyle = BaseApplication.instance.getMetaDataValueFromAppByKey("title_style");
		if (titleStyle != null && !"".equals(titleStyle)) {
			titleLayoutId = ResoureExchange.getInstance(this).getLayoutId(titleStyle);
		}
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, titleLayoutId);
		
		this.initActivity(appType);
		
		// With no network, or with offline mode on, no request is sent; refreshActivity then sees
		// the empty list created in initActivity and shows msg.
		boolean isNetAvailable = OFUtils.isNetworkAvailable(this);
		if (isNetAvailable) {
			boolean isOfflineMode = UserModel.instance.isOfflineMode();

			if (isOfflineMode) {
				this.refreshActivity();
			} else {
				this.sendDownloadDataRequest();
			}
		} else {
			this.refreshActivity();
		}

	}

	private void initActivity(String appType) {
		// Left button
		ImageView left = (ImageView) this.findViewById(R.id.titleLeftButton);

		// Only "dwmmp" and "dwmmp_uat" select icon_menu for the left button; every other tenant
		// code selects title_menu_btn.
		if (appType.equals("dwmmp") || appType.equals("dwmmp_uat")) {
			left.setImageDrawable(this.getResources().getDrawable(R.drawable.icon_menu));
		} else {
			left.setImageDrawable(this.getResources().getDrawable(R.drawable.title_menu_btn));
		}

		// Title
		TextView title = (TextView) this.findViewById(R.id.titleText);

		// Get title name from bundle
		Bundle b = this.getIntent().getExtras();
		// The title text is set only when the launching intent carries extras.
		if (b != null) {
			String titleName = b.getString("title");
			title.setText(titleName);
		}

		// Right button
		ImageView right = (ImageView) this.findViewById(R.id.titleRightButton);

		// The right button is hidden but still takes its space in the title layout.
		right.setVisibility(View.INVISIBLE);

		mySubleavelLeavelApply_Listview = (ListView) findViewById(R.id.mySubleavelLeavelApply_Listview);
		// An empty list instead of null lets refreshActivity run safely before the first download
		// returns.
		leaveInfoList = new ArrayList<LeaveInfoBean>();
		
		msg = (TextView) findViewById(R.id.msg);
	} 

	private void sendDownloadDataRequest() {
		// The wait dialog blocks touches and the back key until a handler dismisses it.
		this.showWaitBar();

		HttpEngine g_httpEngine = new HttpEngine(SettingsModel.instance.getService_Url(),
				MPContent_Request.GetMySubleavelLeaveApplyListJson_Request(UserModel.instance.getAutoId()), "POST",
				this);

		g_httpEngine.setHandlerType(0);
		// downloadHandler expects what 1 with the reply body under "resp", or what 2 for a network
		// error.
		g_httpEngine.setHttpListener(downloadHandler);
		HttpTaskPool.getInstance().submit(g_httpEngine);
	}

	private void showWaitBar() {
		// A new dialog replaces the waitBar reference on each call, and the handlers dismiss only
		// the one currently referenced.
		waitBar = new MyTransparentDialog(this, this.getResources().getString(R.string.loading));
		waitBar.setCanceledOnTouchOutside(false);
		waitBar.setCancelable(false);
		waitBar.show();
	}

	@SuppressLint("HandlerLeak")
	private Handler downloadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (MySubleavelLeavelApplyListActivity.this.waitBar != null) {
				MySubleavelLeavelApplyListActivity.this.waitBar.dismiss();
			}

			if (msg.what == 1) {
				// The parsed list overwrites the old one before the status is examined, so error
				// replies also replace the shown entries; a null result leads refreshActivity to
				// show msg.
				leaveInfoList = MPContent_Response.parseGetMySubleavelLeaveApplyListFromJson(msg.getData().getByteArray("resp"));

				// A true result from the timeout/lockout check makes the handler return before
				// refreshActivity, so the views are not updated.
				if (MPContent_Response.handleTimeoutandLockout(MySubleavelLeavelApplyListActivity.this, HttpMsg.response_st,
						HttpMsg.response_msg)) {
					return;
				} else if (HttpMsg.response_st != null && !"".equals(HttpMsg.response_st)) {
					// Status "0" means no toast. Any other non-empty status shows the server
					// message, a blank status with a message shows that message, and a blank
					// status without one shows network_error.
					if (!"0".equals(HttpMsg.response_st)) {
						MyToast.makeText(MySubleavelLeavelApplyListActivity.this, HttpMsg.response_msg, Toast.LENGTH_SHORT).show();
					}
				} else if (HttpMsg.response_msg != null && !HttpMsg.response_msg.equals("")) {
					MyToast.makeText(MySubleavelLeavelApplyListActivity.this, HttpMsg.response_msg, Toast.LENGTH_SHORT).show();
				} else {
					MyToast.makeText(MySubleavelLeavelApplyListActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
				}
			} else if (msg.what == 2) {
				MyToast.makeText(MySubleavelLeavelApplyListActivity.this, MySubleavelLeavelApplyListActivity.this.getString(R.string.network_error),
						Toast.LENGTH_SHORT).show();
			}
			// Reached for what 1 after the status checks, for what 2, and for any other what
			// value.
			MySubleavelLeavelApplyListActivity.this.refreshActivity();
		}
	};

	private void refreshActivity() {
		// A null or empty list hides the ListView and shows msg; otherwise a fresh adapter is
		// bound on every call.
		if (leaveInfoList != null && leaveInfoList.size() > 0) {
			mySubleavelLeavelApply_Listview.setVisibility(View.VISIBLE);
			msg.setVisibility(View.GONE);

			adapter = new MySubleavelLeavelApplyListAdapter(this, R.layout.listview_my_subleavel_leave_apply_item, leaveInfoList);
			mySubleavelLeavelApply_Listview.setAdapter(adapter);
		} else {
			mySubleavelLeavelApply_Listview.setVisibility(View.GONE);
			msg.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The approve and reject buttons both need their row's LeaveInfoBean as the view tag;
	 * approved_btn sends status "1" and unapproved_btn sends status "2".
	 */
	public void clickButton(View view) {
		if (view.getId() == R.id.titleLeftButton) {
			back();
		}else if (view.getId() == R.id.approved_btn){
			LeaveInfoBean obj = (LeaveInfoBean) view.getTag();
			this.sendApproveLeavelInfoRequest(obj, "1");
		}else if (view.getId() == R.id.unapproved_btn){
			LeaveInfoBean obj = (LeaveInfoBean) view.getTag();
			this.sendApproveLeavelInfoRequest(obj, "2");
		}
	}
	
	/**
	 * The status string goes unchanged into ApproveLeaveInfoJson_Request with the user's auto id
	 * and the entry's leave id.
	 */
	private void sendApproveLeavelInfoRequest(LeaveInfoBean obj, String status) {
		this.showWaitBar();

		HttpEngine g_httpEngine = new HttpEngine(SettingsModel.instance.getService_Url(),
				MPContent_Request.ApproveLeaveInfoJson_Request(UserModel.instance.getAutoId(), obj.getLeaveid(), status), "POST",
				this);

		g_httpEngine.setHandlerType(0);
		// approvelHandler receives the reply, so the list shown is changed only by the reload that
		// follows a success.
		g_httpEngine.setHttpListener(approvelHandler);
		HttpTaskPool.getInstance().submit(g_httpEngine);
	}


	@SuppressLint("HandlerLeak")
	private Handler approvelHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (MySubleavelLeavelApplyListActivity.this.waitBar != null) {
				MySubleavelLeavelApplyListActivity.this.waitBar.dismiss();
			}

			if (msg.what == 1) {
				// The return value is ignored; the HttpMsg status and message read next decide
				// whether to reload or show a toast.
				MPContent_Response.parseApproveLeaveInfoResponseFromJson(msg.getData().getByteArray("resp"));

				if (MPContent_Response.handleTimeoutandLockout(MySubleavelLeavelApplyListActivity.this, HttpMsg.response_st,
						HttpMsg.response_msg)) {
					return;
				} else if (HttpMsg.response_st != null && !"".equals(HttpMsg.response_st)) {
					// On status "0", sendDownloadDataRequest opens another wait dialog and
					// refreshes the list through downloadHandler. Any other status only shows a
					// toast.
					if ("0".equals(HttpMsg.response_st)) {
						MySubleavelLeavelApplyListActivity.this.sendDownloadDataRequest();
					} else {
						MyToast.makeText(MySubleavelLeavelApplyListActivity.this, HttpMsg.response_msg, Toast.LENGTH_SHORT).show();
					}
				} else if (HttpMsg.response_msg != null && !HttpMsg.response_msg.equals("")) {
					MyToast.makeText(MySubleavelLeavelApplyListActivity.this, HttpMsg.response_msg, Toast.LENGTH_SHORT).show();
				} else {
					MyToast.makeText(MySubleavelLeavelApplyListActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
				}
			} else if (msg.what == 2) {
				MyToast.makeText(MySubleavelLeavelApplyListActivity.this, MySubleavelLeavelApplyListActivity.this.getString(R.string.network_error),
						Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	private void back() {

		// RESULT_CANCELED is returned whether or not any entry was approved or rejected.
		this.setResult(RESULT_CANCELED);
		this.finish();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result=false;
		// The back key is consumed and handled by back(); other keys fall through to Activity's
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.back();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result; 
	}

}
