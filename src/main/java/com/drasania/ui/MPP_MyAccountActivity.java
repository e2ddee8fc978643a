/*
 * Shows the paid account's status and valid-until date, fetched from the service URL when the
 * screen opens and again on each tap of the title's refresh button. Each request shows a modal
 * wait dialog and submits an HttpEngine to HttpTaskPool. accounthandler receives the outcome,
 * closes the dialog, and either fills the two text views or shows a toast. Both back paths finish
 * with RESULT_OK.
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
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.drasania.common.SettingsModel;
import com.drasania.http.HttpEngine;
import com.drasania.http.HttpMsg;
import com.drasania.http.HttpTaskPool;
import com.drasania.http.request.MPL_Request;
import com.drasania.http.response.MPL_Response;
import com.drasania.model.MPPAccountInfo;
import com.drasania.mplcore.R;
import com.drasania.view.MyToast;
import com.drasania.view.MyTransparentDialog;

/**
 * 我的付费账户：账户状态和有效期
 */
public class MPP_MyAccountActivity extends Activity {
	private TextView statusTxt;
	private TextView validDateTxt;
	/**
	 * Replaced on every request; the handler dismisses whichever dialog is current, so it must be
	 * assigned before the engine is submitted.
	 */
	private Dialog waitBar = null;

	@SuppressLint("HandlerLeak")
	private Handler accounthandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Dismissed first, for every message type, so the dialog closes whatever the outcome.
			waitBar.dismiss();
			// A what of 1 carries the response bytes under the resp key; a what of 2 is shown as a
			// connection failure.
			if (msg.what == 1) {
				MPPAccountInfo info = MPL_Response.parseMPPGetAccountInfoResponseFromJson(msg.getData().getByteArray("resp"));
				// A null parse result is shown to the user as a connection failure.
				if (info == null) {
					MyToast.makeText(MPP_MyAccountActivity.this, R.string.msg_connect_failed, Toast.LENGTH_SHORT).show();
				} else if (!MPL_Response.handleTimeoutandLockout(MPP_MyAccountActivity.this, HttpMsg.response_st, HttpMsg.response_msg)) {
					// An st of 0 means success, and then a status of 1 shows active and any other
					// value shows invalid. A non-zero st shows the server's msg instead.
					if ("0".equals(info.getSt())) {
						statusTxt.setText("1".equals(info.getStatus()) ? R.string.pay_status_active : R.string.pay_status_invalid);
						validDateTxt.setText(info.getValidDate());
					} else {
						MyToast.makeText(MPP_MyAccountActivity.this, info.getMsg(), Toast.LENGTH_SHORT).show();
					}
				}
			} else if (msg.what == 2) {
				MyToast.makeText(MPP_MyAccountActivity.this, R.string.msg_connect_failed, Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.pay_myaccount);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.mpl_custom_title);
		TextView title = (TextView) findViewById(R.id.customer_title);
		title.setText(getIntent().getStringExtra("title"));
		Button backBtn = (Button) findViewById(R.id.customer_title_back_btn);
		backBtn.setVisibility(View.VISIBLE);
		Button rightBtn = (Button) findViewById(R.id.customer_title_rightbutton);
		rightBtn.setBackgroundResource(R.drawable.title_refresh_btn);
		rightBtn.setVisibility(View.VISIBLE);

		statusTxt = (TextView) findViewById(R.id.pay_account_status);
		validDateTxt = (TextView) findViewById(R.id.pay_account_validdate);
		sendGetAccountInfoRequest();
	}

	private void sendGetAccountInfoRequest() {
		waitBar = new MyTransparentDialog(this, getString(R.string.loading));
		// It cannot be cancelled by touch or the back key, so the user waits until the handler
		// dismisses it.
		waitBar.setCanceledOnTouchOutside(false);
		waitBar.setCancelable(false);
		waitBar.show();
		HttpEngine engine = new HttpEngine(SettingsModel.instance.getService_Url(),
				MPL_Request.getPayAccountInfo_Request(), "POST", this);
		// The handler is attached before submit so the engine has a listener for its result.
		engine.setHttpListener(accounthandler);
		HttpTaskPool.getInstance().submit(engine);
	}

	private void backEvent() {
		setResult(RESULT_OK);
		finish();
	}

	public void backClick(View v) {
		if (v.getId() == R.id.customer_title_back_btn) {
			backEvent();
		}
	}

	public void rightClick(View v) {
		if (v.getId() == R.id.customer_title_rightbutton) {
			sendGetAccountInfoRequest();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through backEvent, so the activity finishes with RESULT_OK rather than
		// RESULT_CANCELED.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backEvent();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
