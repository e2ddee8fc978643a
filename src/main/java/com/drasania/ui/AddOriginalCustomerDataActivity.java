/*
 * Lets the user confirm and upload a total customer count for one record, whose id and current
 * count arrive in the launching intent's extras. Submit opens a confirmation dialog whose OK
 * button sends the upload. On status "0", uploadHandler reopens the same dialog in finished mode.
 * In that mode either button finishes with RESULT_OK and a "goto" extra: empty to go back, or
 * "addPossibleCustomer" to move on, so the caller decides the next screen.
 */
package com.drasania.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.drasania.http.request.MPContent_Request;
import com.drasania.http.response.MPContent_Response;
import com.drasania.mpcontentcore.R;
import com.drasania.utils.ResoureExchange;
import com.drasania.view.MyToast;
import com.drasania.view.MyTransparentDialog;

public class AddOriginalCustomerDataActivity extends Activity {
	
	private EditText total_customer_counts_edit;
	private Dialog waitBar;
	/**
	 * Stays 0 when the intent has no extras, and is sent as the record id with the upload.
	 */
	private int recordId = 0;
	private String count;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_add_original_customer_data);
		int titleResId = R.layout.mpl_title;
		String style = BaseApplication.instance
				.getMetaDataValueFromAppByKey("title_style");
		if (style != null && !"".equals(style)) {
			titleResId = ResoureExchange.getInstance(this).getLayoutId(style);
		}
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, titleResId);
		
		TextView title_txt = (TextView) this.findViewById(R.id.titleText);
		title_txt
				.setText(R.string.title_original_customer_filter);
		ImageView right_btn = (ImageView) this
				.findViewById(R.id.titleRightButton);
		right_btn.setVisibility(View.INVISIBLE);
		
		total_customer_counts_edit = (EditText) this.findViewById(R.id.total_customer_counts_edit);
		
		// Missing keys read as 0 from the bundle. The count is shown as text, so a count of 25
		// appears as "25" for editing.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			this.recordId = bundle.getInt("id");
			this.count = bundle.getInt("count") + "";
			total_customer_counts_edit.setText(this.count);
		}
	}

	private void showWaitBar() {
		waitBar = new MyTransparentDialog(this, getResources().getString(
				R.string.loading));
		waitBar.setCanceledOnTouchOutside(false);
		waitBar.setCancelable(false);
		waitBar.show();
	}

	private void sendUploadOriginalDataRequest(String count, int id) {
		showWaitBar();
		HttpEngine g_httpEngine = new HttpEngine(SettingsModel.instance
				.getService_Url(),
				MPContent_Request.getUploadOriginalDataJson_Request(
						UserModel.instance.getAutoId(), count, id),
						"POST", this);
		g_httpEngine.setHandlerType(0);
		g_httpEngine.setHttpListener(uploadHandler);
		HttpTaskPool.getInstance().submit(g_httpEngine);
	}

	@SuppressLint("HandlerLeak")
	private Handler uploadHandler = new Handler() {
		// what 1 carries the reply under "resp" and what 2 is a transport failure. Status and
		// message come from the static fields of HttpMsg, and a true result from
		// handleTimeoutandLockout ends the handling.
		public void handleMessage(Message msg) {
			if (waitBar != null)
				waitBar.dismiss();
			if (msg.what == 1) {
				MPContent_Response
						.parseUploadOriginalCustomerDateResponseFromJson(msg
								.getData().getByteArray("resp"));
				if (!MPContent_Response.handleTimeoutandLockout(
						AddOriginalCustomerDataActivity.this,
						HttpMsg.response_st, HttpMsg.response_msg)) {
					if (HttpMsg.response_st != null
							&& !"".equals(HttpMsg.response_st)) {
						if ("0".equals(HttpMsg.response_st)) {
							// On success the code reuses showDialog in finished mode, so its two
							// buttons now choose where the caller goes next.
							showDialog(
									R.string.simpledialog_title,
									getString(R.string.msg_upload_data_successed),
									true, R.string.button_back,
									R.string.button_add_possible_customer_info);
						} else {
							MyToast.makeText(
									AddOriginalCustomerDataActivity.this,
									HttpMsg.response_msg, Toast.LENGTH_SHORT)
									.show();
						}
					} else {
						if (HttpMsg.response_msg != null
								&& HttpMsg.response_msg.equals("") == false) {
							MyToast.makeText(
									AddOriginalCustomerDataActivity.this,
									HttpMsg.response_msg, Toast.LENGTH_SHORT)
									.show();
						} else
							MyToast.makeText(
									AddOriginalCustomerDataActivity.this,
									R.string.network_error, Toast.LENGTH_SHORT)
									.show();
					}
				}
			} else if (msg.what == 2) {
				MyToast.makeText(AddOriginalCustomerDataActivity.this,
						getString(R.string.network_error), Toast.LENGTH_SHORT)
						.show();
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result code of 999 from a screen started from here is passed up unchanged with its
		// data, and this screen closes.
		if (resultCode == 999) {
			this.setResult(resultCode, data);
			this.finish();
		}
	}

	/**
	 * finishedFlag switches the dialog's meaning. When false, it is the upload confirmation: OK
	 * uploads and the other button only dismisses. When true, it is the post-upload choice. The
	 * dialog cannot be cancelled, so a button must be pressed.
	 */
	private void showDialog(int titleRes, String msg, boolean finishedFlag,
			int btn1, int btn2) {
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setTitle(titleRes);
		ab.setMessage(msg);
		ab.setPositiveButton(getString(btn1),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (finishedFlag) {
							Intent intent = new Intent();
							intent.putExtra("goto", "");
							AddOriginalCustomerDataActivity.this.setResult(
									Activity.RESULT_OK, intent);
							AddOriginalCustomerDataActivity.this.finish();
						} else {
							// The count is read again at confirmation, so the field's current text
							// is what gets uploaded.
							String total = total_customer_counts_edit
									.getText().toString();
							sendUploadOriginalDataRequest(total,
									recordId);
						}
					}
				});
		ab.setNegativeButton(getString(btn2),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (finishedFlag) {
							Intent intent = new Intent();
							intent.putExtra("goto", "addPossibleCustomer");
							AddOriginalCustomerDataActivity.this.setResult(
									Activity.RESULT_OK, intent);
							AddOriginalCustomerDataActivity.this.finish();
						}
					}
				});
		AlertDialog dialog = ab.create();
		dialog.setCancelable(false);
		dialog.show();
	}

	public void clickButton(View view) {
		if (view.getId() == R.id.titleLeftButton) {
			this.setResult(RESULT_CANCELED);
			this.finish();
		} else if (view.getId() == R.id.submit_btn) {
			// Nothing happens when the field is empty. Otherwise the first # in the message
			// template is replaced by the entered total, so entering 120 puts 120 in place of # in
			// the prompt.
			String total = total_customer_counts_edit.getText().toString();
			if (total != null && !"".equals(total)) {
				String msg = getString(
						R.string.dialog_msg_submit_original_data).replaceFirst(
						"#", total);
				showDialog(R.string.dialog_title_wran, msg, false,
						R.string.button_ok, R.string.button_cancel);
			}
		}
	}
}
