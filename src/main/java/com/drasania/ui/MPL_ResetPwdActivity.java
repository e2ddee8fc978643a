/*
 * Lets a user set a new password once an earlier step has passed a username and an identify code
 * in the launching intent's extras. If either value is missing, the screen closes at once. The
 * reset button checks the two entries locally, then resetPwd submits a POST request to the task
 * pool. The outcome arrives as a message to resetHandler, which reads the status and message that
 * parsing leaves in the static HttpMsg fields. On status "0", resetSuccess stores the new
 * credentials in UserModel and returns RESULT_OK; either back path returns RESULT_CANCELED.
 */
package com.drasania.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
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

public class MPL_ResetPwdActivity extends Activity {

	/**
	 * Holds the most recent reset request and is replaced on each resetPwd call.
	 */
	private HttpEngine g_httpEngine;
	private EditText pwd_new, pwd_confirmnew;
	/**
	 * These start empty, so the check in onCreate treats absent extras the same as empty ones.
	 */
	private String username = "", identifyCode = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature must be requested before setContentView, or the framework
		// throws; setFeatureInt afterwards chooses the title layout.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.mpl_resetpwd);
		int titleId = R.layout.mpl_title;
		// A non-empty title_style meta-data value names another title layout, found by name;
		// otherwise mpl_title is used.
		String titlestyle = BaseApplication.instance.getMetaDataValueFromAppByKey("title_style");
		if (titlestyle != null && !"".equals(titlestyle)) {
			titleId = ResoureExchange.getInstance(this).getLayoutId(titlestyle);
		}
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, titleId);
		ImageView rigthBtn = (ImageView) findViewById(R.id.titleRightButton);
		rigthBtn.setVisibility(View.INVISIBLE);

		TextView title = (TextView) findViewById(R.id.titleText);
		title.setText(getString(R.string.reset_password));
		
		Bundle b = getIntent().getExtras();
		if (b != null) {
			username = b.getString("username");
			identifyCode = b.getString("identifyCode");
		}
		// getString returns null for a missing key, so a null or empty value ends the activity,
		// and the password fields are bound only when both values are present.
		if (username == null || identifyCode == null || username.isEmpty() || identifyCode.isEmpty()) {
			finish();
		} else {
			pwd_new = (EditText) findViewById(R.id.register_pwd);
			pwd_confirmnew = (EditText) findViewById(R.id.register_pwd_repeat);
		}
	}
	

	public void clickButton(View target) {
		if (target.getId() == R.id.titleLeftButton) {
			back();
		} else if (target.getId() == R.id.reset_button) {
			// Both entries need at least six characters. For example, "abc123" twice goes on to
			// resetPwd, "abc12" shows notice5, and "abc123" against "abc124" shows pwd_new_unfit.
			if (pwd_new.getText().toString().length() >= 6
					&& pwd_confirmnew.getText().toString().length() >= 6) {
				if (!pwd_new.getText().toString()
						.equals(pwd_confirmnew.getText().toString())) {
					Toast.makeText(this, R.string.pwd_new_unfit,
							Toast.LENGTH_LONG).show();
					return;
				}
				resetPwd();
			} else {
				Toast.makeText(this, R.string.notice5, Toast.LENGTH_LONG)
						.show();
			}
		}
	}

	
	/**
	 * Builds the request from the stored username, the identify code and the new password and
	 * queues it; the result comes back later through resetHandler, not as a return value.
	 */
	private void resetPwd() {
		String pwd = pwd_new.getText().toString();
		g_httpEngine = new HttpEngine(SettingsModel.instance.getService_Url(),
				RequestBuilder.MPLResetPassword_Request(username, pwd, identifyCode),
				"POST", this);
		g_httpEngine.setHandlerType(0);
		g_httpEngine.setHttpListener(resetHandler);
		HttpTaskPool.getInstance().submit(g_httpEngine);
	}

	/**
	 * Saves the username and new password as the stored login before showing the server's message.
	 * The dialog can't be cancelled, so its button, which sets RESULT_OK and finishes, is the only
	 * way out.
	 */
	private void resetSuccess(String msg) {
		UserModel.instance.setLoginId(username);
		UserModel.instance.setPassword(pwd_new.getText().toString());
		UserModel.instance.save();
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.simpledialog_title))
				.setMessage(msg)
				.setPositiveButton(getString(R.string.cancle_download),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								setResult(Activity.RESULT_OK);
								finish();
							}
						}).setCancelable(false).show();
	}

	private void back() {
		setResult(Activity.RESULT_CANCELED);
		finish();
	}

	/**
	 * Message what 1 carries the response bytes under "resp"; what 2 means the exchange failed.
	 */
	@SuppressLint("HandlerLeak")
	private Handler resetHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				Bundle bundle = msg.getData();
				byte[] data = bundle.getByteArray("resp");
				// Parsing fills HttpMsg.response_st and response_msg, which the lines below read,
				// so it must run first.
				ResponseParse.parseResetPasswordResponseFromJson(data);
				// A true result skips all further feedback here.
				boolean timeout = ResponseParse.handleTimeoutandLockout(
						MPL_ResetPwdActivity.this, HttpMsg.response_st,
						HttpMsg.response_msg);
				if (!timeout) {
					// Status "0" means success. Any other status shows the server's message, or a
					// generic failure text when that message is null or empty.
					if (HttpMsg.response_st != null
							&& HttpMsg.response_st.equals("0")) {
						resetSuccess(HttpMsg.response_msg);
					} else if (HttpMsg.response_msg != null
							&& !"".equals(HttpMsg.response_msg)) {
						MyToast.makeText(MPL_ResetPwdActivity.this,
								HttpMsg.response_msg, Toast.LENGTH_LONG)
								.show();
					} else {
						MyToast.makeText(MPL_ResetPwdActivity.this,
								R.string.communication_failed,
								Toast.LENGTH_LONG).show();
					}
				}
			} else if (msg.what == 2) {
				MyToast.makeText(MPL_ResetPwdActivity.this,
						R.string.communication_failed, Toast.LENGTH_LONG)
						.show();
			}
		}
	};

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Routes back through back() so the caller gets RESULT_CANCELED; returning true consumes
		// the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
