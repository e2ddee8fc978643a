/*
 * Verifies an account by mobile number or email with a one-time code. The launching intent's
 * verifyType lists the allowed kinds: one kind fixes the input mode and hides the tabs, several
 * kinds show tabs starting on mobile, and none hides the form with a toast. selectedVerifyType is
 * the state shared by the tabs, the input checks and both requests. Asking for a code sends a POST
 * and starts a 60-second countdown on the button. Submitting sends the account, code and type
 * behind a wait dialog, and a "0" status finishes with RESULT_OK. Back and the title's left button
 * finish with RESULT_CANCELED.
 */
package com.drasania.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.drasania.common.BaseApplication;
import com.drasania.common.SettingsModel;
import com.drasania.common.UserModel;
import com.drasania.http.HttpEngine;
import com.drasania.http.HttpMsg;
import com.drasania.http.HttpTaskPool;
import com.drasania.http.request.RequestBuilder;
import com.drasania.http.response.ResponseParse;
import com.drasania.mplportal.R;
import com.drasania.utils.ResoureExchange;
import com.drasania.view.MyToast;
import com.drasania.view.MyTransparentDialog;

public class MP_VerifyAccountActivity extends Activity {
	/**
	 * Raw '#'-separated list from the intent, for example "MobileNumber#Email"; null when the
	 * extra is absent.
	 */
	private String verifyType;
	private LinearLayout tabs_lnl;
	private RadioButton tab_verify_by_mobile;
	private RadioButton tab_verify_by_email;

	private EditText accountEditText;
	private EditText identifyCodeEditText;
	private Button getIdentifyCodeButton;

	/**
	 * 0 selects mobile and 1 selects email. It defaults to 0, chooses the validation rule, and is
	 * sent as the type in both requests.
	 */
	private int selectedVerifyType;

	private Dialog waitBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_verify_account);
		int titleResId = R.layout.mpl_title;
		String titleStyle = BaseApplication.instance
				.getMetaDataValueFromAppByKey("title_style");
		if (titleStyle != null && !"".equals(titleStyle)) {
			titleResId = ResoureExchange.getInstance(this).getLayoutId(
					titleStyle);
		}
		getWindow()
				.setFeatureInt(Window.FEATURE_CUSTOM_TITLE, titleResId);

		// Read before initActivity, because initActivity builds the form from verifyType.
		Bundle b = getIntent().getExtras();
		if (b != null) {
			verifyType = b.getString("verifyType");
		}

		initActivity();
	}

	private void initActivity() {
		TextView title = (TextView) findViewById(R.id.titleText);
		title.setText(R.string.title_verify_account);
		ImageView rightBtn = (ImageView) findViewById(R.id.titleRightButton);
		rightBtn.setVisibility(View.INVISIBLE);
		tabs_lnl = (LinearLayout) findViewById(R.id.tabs_lnl);
		tab_verify_by_mobile = (RadioButton) findViewById(R.id.tab_verify_by_mobile);
		tab_verify_by_email = (RadioButton) findViewById(R.id.tab_verify_by_email);
		accountEditText = (EditText) findViewById(R.id.account_txt);
		identifyCodeEditText = (EditText) findViewById(R.id.identify_code);
		getIdentifyCodeButton = (Button) findViewById(R.id.get_identify_code_button);

		LinearLayout total_lnl = (LinearLayout) findViewById(R.id.total_lnl);
		// A null or empty verifyType hides the whole form and toasts the no-verify-type message.
		if (verifyType != null && !verifyType.equals("")) {
			total_lnl.setVisibility(View.VISIBLE);
			// Allowed verification types are separated by '#'
			String[] types = verifyType.split("#");
			// split drops trailing empty strings, so a value such as "#" yields zero types and
			// reaches the hide-and-toast branch.
			if (types.length > 0) {
				total_lnl.setVisibility(View.VISIBLE);
				// With one type, the tabs are hidden and the field is fixed to that type; a single
				// unrecognized name leaves selectedVerifyType at 0 and the layout's hint in place.
				if (types.length == 1) {
					tabs_lnl.setVisibility(View.INVISIBLE);
					if (types[0].equals("MobileNumber")) {
						selectedVerifyType = 0;
						accountEditText.setHint(R.string.mobile_phone_number);
						accountEditText.setInputType(InputType.TYPE_CLASS_PHONE);
					} else if (types[0].equals("Email")) {
						selectedVerifyType = 1;
						accountEditText.setHint(R.string.email_account);
						accountEditText
								.setInputType(InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);
					}
				} else {
					// Two or more types show both tabs without checking their names, starting in
					// mobile mode; for example, "MobileNumber#Email" opens on the mobile tab.
					tabs_lnl.setVisibility(View.VISIBLE);
					selectedVerifyType = 0;
					accountEditText.setHint(R.string.mobile_phone_number);
					accountEditText.setInputType(InputType.TYPE_CLASS_PHONE);
				}
			} else {
				total_lnl.setVisibility(View.INVISIBLE);
				MyToast.makeText(this, R.string.msg_no_verify_type,
						Toast.LENGTH_SHORT).show();
			}
		} else {
			total_lnl.setVisibility(View.INVISIBLE);
			MyToast.makeText(this, R.string.msg_no_verify_type,
					Toast.LENGTH_SHORT).show();
		}
	}
	
	public void clickButton(View target) {
		if (target.getId() == R.id.titleLeftButton) {
			back();
		} else if (target.getId() == R.id.tab_verify_by_mobile) {
			// Switching tabs resets the hint and input type but keeps any text already typed in
			// the field.
			tab_verify_by_mobile.setChecked(true);
			tab_verify_by_mobile.setBackgroundColor(Color
					.parseColor("#0092D4"));
			tab_verify_by_email.setChecked(false);
			tab_verify_by_email.setBackgroundColor(Color
					.parseColor("#717071"));
			selectedVerifyType = 0;
			accountEditText.setHint(R.string.mobile_phone_number);
			accountEditText.setInputType(InputType.TYPE_CLASS_PHONE);
		} else if (target.getId() == R.id.tab_verify_by_email) {
			tab_verify_by_mobile.setChecked(false);
			tab_verify_by_mobile.setBackgroundColor(Color
					.parseColor("#717071"));
			tab_verify_by_email.setChecked(true);
			tab_verify_by_email.setBackgroundColor(Color
					.parseColor("#0092D4"));
			selectedVerifyType = 1;
			accountEditText.setHint(R.string.email_account);
			accountEditText
					.setInputType(InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);
		} else if (target.getId() == R.id.get_identify_code_button) {
			// Mobile input must be exactly 11 characters with no digit check, and email input only
			// needs an '@'; for example, "12345678901" passes as mobile and "a@" passes as email.
			String str = accountEditText.getText().toString();
			if (selectedVerifyType == 0
					&& (str == null || str.equals("") || str.length() != 11)) {
				Toast.makeText(this, R.string.notice7, Toast.LENGTH_SHORT)
						.show();
			} else if (selectedVerifyType == 1
					&& (str == null || str.equals("") || !str.contains("@"))) {
				Toast.makeText(this, R.string.msg_email_is_illegal,
						Toast.LENGTH_SHORT).show();
			} else {
				// The request is sent and the countdown started together, so the countdown runs
				// whatever the request's outcome.
				requestIdentifyCode(str);
				// 60000 ms in 1000 ms ticks; the button is disabled on the first tick and
				// re-enabled in onFinish, which blocks repeat requests until then.
				new CountDownTimer(60 * 1000, 1000L) {
					@Override
					public void onTick(long millisUntilFinished) {
						// The "##" placeholder in the string resource is replaced by the whole
						// seconds left; for example, 42500 ms gives 42.
						getIdentifyCodeButton.setText(getString(
								R.string.reget_identify_code).replace("##",
								millisUntilFinished / 1000 + ""));
						if (getIdentifyCodeButton.isEnabled()) {
							getIdentifyCodeButton.setEnabled(false);
						}
					}

					@Override
					public void onFinish() {
						getIdentifyCodeButton
								.setText(R.string.btn_get_verification_code);
						if (!getIdentifyCodeButton.isEnabled()) {
							getIdentifyCodeButton.setEnabled(true);
						}
					}
				}.start();
			}
		} else if (target.getId() == R.id.submit_button) {
			String account=accountEditText.getText().toString();
			String codeStr=identifyCodeEditText.getText().toString();
			// If either the account or the code is empty, nothing is sent and no message is shown.
			if(account!=null&&!account.equals("")&&codeStr!=null&&!codeStr.equals("")){
				submitVerifyResult(account,codeStr,selectedVerifyType);
			}
		}
	}

	/**
	 * No wait dialog is shown for this request, and its handler dismisses none.
	 */
	public void requestIdentifyCode(String username) {
		HttpEngine g_httpEngine = new HttpEngine(
				SettingsModel.instance.getService_Url(),
				RequestBuilder.getVerification_Message_Request("",
						2,
						selectedVerifyType, username), "POST", this);
		g_httpEngine.setHandlerType(0);
		g_httpEngine.setHttpListener(downloadVerificationCodeHandler);
		HttpTaskPool.getInstance().submit(g_httpEngine);
	}

	private void showWaitBar() {
		waitBar = new MyTransparentDialog(this, getResources().getString(
				R.string.loading));
		waitBar.setCanceledOnTouchOutside(false);
		waitBar.setCancelable(false);
		waitBar.show();
	}

	@SuppressLint("HandlerLeak")
	private Handler downloadVerificationCodeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only failures are reported; on status "0" nothing is shown and the user waits for
			// the code to arrive.
			if (msg.what == 1) {
				ResponseParse.parseGetVerificationMessageResponseFromJson(msg
						.getData().getByteArray("resp"));
				// When the helper handles a timeout or lockout, the method returns with no further
				// message.
				if (ResponseParse.handleTimeoutandLockout(
						MP_VerifyAccountActivity.this, HttpMsg.response_st,
						HttpMsg.response_msg)) {
					return;
				}
				if (HttpMsg.response_st == null
						|| !HttpMsg.response_st.equals("0")) {
					if (HttpMsg.response_msg == null
							|| "".equals(HttpMsg.response_msg)) {
						MyToast.makeText(MP_VerifyAccountActivity.this,
								R.string.communication_failed,
								Toast.LENGTH_SHORT).show();
					} else {
						MyToast.makeText(MP_VerifyAccountActivity.this,
								HttpMsg.response_msg, Toast.LENGTH_SHORT)
								.show();
					}
				}

			} else if (msg.what == 2) {
				MyToast.makeText(MP_VerifyAccountActivity.this,
						R.string.communication_failed, Toast.LENGTH_SHORT)
						.show();
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler submitHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismissed before any branch, so the dialog also closes on the timeout/lockout
			// return.
			if (waitBar != null) {
				waitBar.dismiss();
			}
			if (msg.what == 1) {
				ResponseParse.parseSubmitVerifyResultResponseFromJson(msg
						.getData().getByteArray("resp"));
				if (ResponseParse.handleTimeoutandLockout(
						MP_VerifyAccountActivity.this, HttpMsg.response_st,
						HttpMsg.response_msg)) {
					return;
				}
				// Status "0" ends the activity with RESULT_OK. Any other status stays on the
				// screen and toasts the server message, or the generic verify-failed text when
				// that message is empty.
				if (HttpMsg.response_st != null&&HttpMsg.response_st.equals("0")) {
					setResult(RESULT_OK);
					finish();
				}else{
					if(HttpMsg.response_msg==null||"".equals(HttpMsg.response_msg)){
						MyToast.makeText(MP_VerifyAccountActivity.this, R.string.msg_verify_failed, Toast.LENGTH_SHORT).show();
					}else{
						MyToast.makeText(MP_VerifyAccountActivity.this, HttpMsg.response_msg, Toast.LENGTH_SHORT).show();
					}
				}

			} else if (msg.what == 2) {
				MyToast.makeText(MP_VerifyAccountActivity.this,
						R.string.communication_failed, Toast.LENGTH_SHORT)
						.show();
			}
		}
	};

	public void submitVerifyResult(String account,String code,int type) {
		// The dialog cannot be cancelled by touch or back; only submitHandler dismisses it.
		showWaitBar();
		// The logged-in user's id from UserModel goes along with the account, the code and the
		// selected type.
		HttpEngine g_httpEngine = new HttpEngine(SettingsModel.instance
				.getService_Url(),
				RequestBuilder.submitAccountVerifyResultJson_Request(UserModel.instance.getLoginId(),
						2, 
						account, code, type), "POST", this);
		g_httpEngine.setHandlerType(0);
		g_httpEngine.setHttpListener(submitHandler);
		HttpTaskPool.getInstance().submit(g_httpEngine);
	}

	/**
	 * Shared by the title's left button and the back key, so both return RESULT_CANCELED.
	 */
	private void back() {
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
