/*
 * Handles the first step of password recovery: it takes a username, asks the server to send a
 * verification code for it, and checks that a six-character code was typed before passing both to
 * MPL_ResetPwdActivity. The request is built by RequestBuilder and queued on HttpTaskPool. The
 * reply arrives on downloadVerificationCodeHandler, which reads the static HttpMsg.response_st and
 * response_msg fields after parsing. The reset screen runs under request code 36, and its OK or
 * cancel result is passed back to this activity's own caller.
 */
package com.drasania.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drasania.common.BaseApplication;
import com.drasania.common.SettingsModel;
import com.drasania.http.HttpEngine;
import com.drasania.http.HttpMsg;
import com.drasania.http.HttpTaskPool;
import com.drasania.http.request.RequestBuilder;
import com.drasania.http.response.ResponseParse;
import com.drasania.mplportal.R;
import com.drasania.utils.ResoureExchange;
import com.drasania.view.MyToast;

public class MPL_ForgetPwdActivity extends Activity {
	private EditText usernameEditText;
	private EditText identifyCodeEditText;
	private HttpEngine g_httpEngine;
	private Button getIdentifyCodeButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature has to be requested before setContentView, and the custom title layout
		// is set only after the content view exists.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.mpl_forgetpwd);
		
		// A non-empty "title_style" meta-data value selects a title layout by name through
		// ResoureExchange; otherwise mpl_title is used.
		String titleStyle = BaseApplication.instance.getMetaDataValueFromAppByKey("title_style");
		int layoutId = R.layout.mpl_title;
		if(titleStyle != null && !"".equals(titleStyle)){
			layoutId = ResoureExchange.getInstance(this).getLayoutId(titleStyle);
		}
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,layoutId);
		((ImageView) findViewById(R.id.titleRightButton)).setVisibility(View.INVISIBLE);
		TextView textView = (TextView) this.findViewById(R.id.titleText);
		textView.setText(this.getString(R.string.forget_password));
		
		usernameEditText = (EditText) this.findViewById(R.id.register_username);
		identifyCodeEditText = (EditText) this.findViewById(R.id.identify_code);
		getIdentifyCodeButton = (Button) this.findViewById(R.id.get_identify_code_button);
	}
	
	/**
	 * Single click entry point that branches on the clicked view's id.
	 */
	public void clickButton(View view) {
		if (view.getId() == R.id.titleLeftButton) {
			back();
		} else if(view.getId() == R.id.get_identify_code_button) {
			String userName = usernameEditText.getText().toString();
    		// An empty username shows a notice instead of sending a request.
    		if (userName != null && !userName.equals("")) {
    			requestIdentifyCode(userName);
    		} else {
    			Toast.makeText(this, R.string.notice4,
    					Toast.LENGTH_SHORT).show();
    		}
		} else if(view.getId() == R.id.next_step_button) {
			if (checkData()) {
				Intent goToResetIntent = new Intent(this, MPL_ResetPwdActivity.class);
				goToResetIntent.putExtra("username", usernameEditText.getText().toString());
				goToResetIntent.putExtra("identifyCode", identifyCodeEditText.getText().toString());
				// onActivityResult matches request code 36 to relay the reset outcome.
				startActivityForResult(goToResetIntent, 36);
			}
		}
	}

	/**
	 * Shows one toast for the first rule that fails and returns false. An empty username is
	 * checked first, then a code whose length is not exactly 6, so "12345" fails and "123456"
	 * passes. Only the length is checked.
	 */
	private boolean checkData() {
		boolean flag = true;
		String userName = usernameEditText.getText().toString();
		if (userName == null || userName.equals("")) {
			MyToast.makeText(this, R.string.notice4, Toast.LENGTH_SHORT).show();
			flag = false;
		} else {
			String idCode = identifyCodeEditText.getText().toString();
			if (idCode == null || idCode.length() != 6) {
				MyToast.makeText(this, R.string.notice6, Toast.LENGTH_SHORT).show();
				flag = false;
			}
		}
		return flag;
	}
	
	/**
	 * Each call builds a new engine and replaces g_httpEngine. The result comes back later as a
	 * message to downloadVerificationCodeHandler.
	 */
	public void requestIdentifyCode(String userName) {
		g_httpEngine = new HttpEngine(SettingsModel.instance.getService_Url(), RequestBuilder.getVerification_Message_Request("", 1, 0, userName), "POST", this);
		g_httpEngine.setHandlerType(0);
		g_httpEngine.setHttpListener(downloadVerificationCodeHandler);
		HttpTaskPool.getInstance().submit(g_httpEngine);
	}
	
	@SuppressLint("HandlerLeak")
	private Handler downloadVerificationCodeHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {

			// what 1 carries the response bytes under the key "resp"; what 2 reports a
			// communication failure.
			if (msg.what == 1) {
				byte[] respon = msg.getData().getByteArray("resp");
				ResponseParse.parseGetVerificationMessageResponseFromJson(respon);
				
				// When the timeout/lockout check returns true, that method owns the outcome and
				// nothing more is shown here.
				if(ResponseParse.handleTimeoutandLockout(MPL_ForgetPwdActivity.this, HttpMsg.response_st,
						HttpMsg.response_msg)){
					return;
				}
				
				// Status "0" means the code was sent: the server message is shown and the resend
				// countdown starts.
				if (HttpMsg.response_st != null && HttpMsg.response_st.equals("0")) {
					
					MyToast.makeText(MPL_ForgetPwdActivity.this, HttpMsg.response_msg, Toast.LENGTH_SHORT).show();
					// Runs 60000 ms with 1000 ms ticks. Each tick puts the whole seconds left in
					// place of "##" (42700 ms left shows 42) and keeps the button disabled until
					// onFinish restores the label and enables it.
					new CountDownTimer(60000, 1000) {
						@Override
						public void onTick(long millisUntilFinished) {
							getIdentifyCodeButton.setText(MPL_ForgetPwdActivity.this.getString(R.string.reget_identify_code).replace("##", millisUntilFinished / 1000 + ""));
							if (getIdentifyCodeButton.isEnabled()) {
								getIdentifyCodeButton.setEnabled(false);
							}
						}
						@Override
						public void onFinish() {
							getIdentifyCodeButton.setText(R.string.btn_get_verification_code);
							if (!getIdentifyCodeButton.isEnabled()) {
								getIdentifyCodeButton.setEnabled(true);
							}
						}
					}.start();
					
				} else {
					// Uses the generic failure text when the server gave no message.
					if (HttpMsg.response_msg != null && !"".equals(HttpMsg.response_msg)) {
						MyToast.makeText(MPL_ForgetPwdActivity.this, HttpMsg.response_msg, Toast.LENGTH_SHORT).show();
					} else {
						MyToast.makeText(MPL_ForgetPwdActivity.this, R.string.communication_failed, Toast.LENGTH_SHORT).show();
					}
				}
			} else if (msg.what == 2) {
				
				MyToast.makeText(MPL_ForgetPwdActivity.this, R.string.communication_failed, Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// OK from the reset screen closes this one with OK. Cancel goes through back(), which
		// reports CANCELED.
		if (requestCode == 36 && resultCode == Activity.RESULT_OK) {
			setResult(Activity.RESULT_OK);
			this.finish();
		} else if (requestCode == 36 && resultCode == Activity.RESULT_CANCELED) {
			back();
		}
	}
	
	/**
	 * Marks the flow as cancelled for the caller before closing.
	 */
	private void back() {
		setResult(Activity.RESULT_CANCELED);
		this.finish();
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The back key is consumed so that leaving always goes through back() and sets
		// RESULT_CANCELED.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
