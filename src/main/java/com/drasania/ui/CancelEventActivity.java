/*
 * Lets the user cancel an event, optionally with a reason chosen from a server-supplied list and a
 * free-text remark. When the launching intent sets needReason, onCreate downloads the reason
 * dictionary, and downloadHandler fills the spinner once it arrives. Submitting checks the reason
 * and posts a request with attend set to false, and attendHandler finishes with RESULT_OK on
 * success. Both requests show the same blocking wait dialog, which each handler dismisses first
 * thing. Both handlers read the outcome from the static HttpMsg status and message fields after
 * the response is parsed.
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
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.drasania.adapter.SpinnerAdapter;
import com.drasania.common.BaseApplication;
import com.drasania.common.SettingsModel;
import com.drasania.common.UserModel;
import com.drasania.http.HttpEngine;
import com.drasania.http.HttpMsg;
import com.drasania.http.HttpTaskPool;
import com.drasania.http.request.MPContent_Request;
import com.drasania.http.response.MPContent_Response;
import com.drasania.model.DictionaryDataModel;
import com.drasania.mpcontentcore.R;
import com.drasania.utils.ResoureExchange;
import com.drasania.view.MyToast;
import com.drasania.view.MyTransparentDialog;

import java.util.ArrayList;

/**
 * Expects intent extras eventId, eventType, needReason and title. A missing extras bundle would
 * fail at the first getString.
 */
public class CancelEventActivity extends Activity {
	private LinearLayout reson_lnl;
	private Spinner reson_spinner;
	private EditText remark_edit;

	/**
	 * The event identifiers are passed through unchanged into the cancel request.
	 */
	private String eventId;
	private String eventType;
	private boolean needReason;

	/**
	 * Each showWaitBar call replaces this reference, so a handler dismisses only the most recently
	 * shown dialog.
	 */
	private Dialog waitBar;

	/**
	 * Stays null until the dictionary download succeeds, and the spinner has no adapter before
	 * then.
	 */
	private ArrayList<DictionaryDataModel> dataList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_cancelevent);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		// The title layout defaults to mpl_title and is swapped only when the application metadata
		// key title_style is non-empty.
		int resourceId = R.layout.mpl_title;
		String titlestyle = BaseApplication.instance
				.getMetaDataValueFromAppByKey("title_style");
		if (titlestyle != null && !"".equals(titlestyle)) {
			resourceId = ResoureExchange.getInstance(this).getLayoutId(
					titlestyle);
		}
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, resourceId);

		TextView title_txt = (TextView) findViewById(R.id.titleText);

		ImageView titleRightButton = (ImageView) findViewById(R.id.titleRightButton);
		titleRightButton.setVisibility(View.INVISIBLE);

		Bundle bundle = this.getIntent().getExtras();
		eventId = bundle.getString("eventId");
		eventType = bundle.getString("eventType");
		needReason = bundle.getBoolean("needReason");

		String title = bundle.getString("title");
		title_txt.setText(title);

		remark_edit = (EditText) findViewById(R.id.remark_edit);
		reson_lnl = (LinearLayout) findViewById(R.id.reson_lnl);
		reson_spinner = (Spinner) findViewById(R.id.reson_spinner);
		// Without a reason the row is hidden and nothing is downloaded, so the spinner stays empty
		// and is never read.
		if (needReason) {
			reson_lnl.setVisibility(View.VISIBLE);
			sendDownloadDataRequest("cancelreason");
		} else {
			reson_lnl.setVisibility(View.GONE);
		}

	}

	/**
	 * Requests the dictionary entries for datakey, scoped to the current user's id, as a POST on
	 * the shared task pool. The reply arrives in downloadHandler.
	 */
	private void sendDownloadDataRequest(String datakey) {
		showWaitBar();
		HttpEngine g_httpEngine = new HttpEngine(SettingsModel.instance.getService_Url(),
				MPContent_Request.getDownloadDateDictionaryFormJson_Request(
						UserModel.instance.getAutoId(), datakey), "POST", this);
		g_httpEngine.setHandlerType(0);
		g_httpEngine.setHttpListener(downloadHandler);
		HttpTaskPool.getInstance().submit(g_httpEngine);
	}

	private void initActivity() {
		SpinnerAdapter resonAdapter = new SpinnerAdapter(this,
				R.layout.listview_spinner_item2, dataList);
		resonAdapter.setDropDownViewResource(R.layout.listview_spinner_item);
		reson_spinner.setAdapter(resonAdapter);
	}

	/**
	 * Validates and submits the form. When a reason is required, a missing selection (-1) or a
	 * child id of zero or less shows a toast and sends nothing. Otherwise resonId stays -1 and is
	 * sent as is, together with the remark text, which may be empty.
	 */
	private void getCheckData() {
		int resonId = -1;
		if (needReason) {
			DictionaryDataModel reason = (DictionaryDataModel) reson_spinner
					.getSelectedItem();
			// no reasons loaded means nothing was chosen
			if (reason != null) {
				resonId = reason.getChildId();
			}
			if (resonId <= 0) {
				Toast.makeText(this, R.string.msg_input_cancel_reson,
						Toast.LENGTH_SHORT).show();
				return;
			}
		}

		String remarkStr = remark_edit.getText().toString();
		sendAttendRequest(false, resonId, remarkStr);
	}

	@SuppressLint("HandlerLeak")
	private Handler downloadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (waitBar != null)
				waitBar.dismiss();
			if (msg.what == 1) {
				Bundle resp = msg.getData();
				byte[] jsondata = resp.getByteArray("resp");
				dataList = MPContent_Response
						.parseDownloadDictionaryDataListResponseFromJson(jsondata);

				if (!MPContent_Response.handleTimeoutandLockout(
						CancelEventActivity.this, HttpMsg.response_st,
						HttpMsg.response_msg)) {

					// An empty status falls back to the server message, or to the generic network
					// error when that is empty too.
					if (HttpMsg.response_st != null
							&& !"".equals(HttpMsg.response_st)) {
						if ("0".equals(HttpMsg.response_st)) {
							// success
							initActivity();
						} else {
							MyToast.makeText(CancelEventActivity.this,
									HttpMsg.response_msg, Toast.LENGTH_SHORT)
									.show();
						}
					} else {
						if (HttpMsg.response_msg != null
								&& !HttpMsg.response_msg.equals("")) {
							MyToast.makeText(CancelEventActivity.this,
									HttpMsg.response_msg, Toast.LENGTH_SHORT)
									.show();
						} else {
							MyToast.makeText(CancelEventActivity.this,
									R.string.network_error, 0).show();
						}
					}
				}
			} else if (msg.what == 2) {
				MyToast.makeText(CancelEventActivity.this,
						R.string.network_error, 0).show();
			}
		}
	};

	/**
	 * The dialog cannot be cancelled by touch or by the back key, so the user cannot submit twice
	 * while a request is in flight.
	 */
	private void showWaitBar() {
		waitBar = new MyTransparentDialog(this,
				getResources().getString(R.string.loading));
		waitBar.setCanceledOnTouchOutside(false);
		waitBar.setCancelable(false);
		waitBar.show();
	}

	/**
	 * The attend argument is always false from this screen, which makes the request a
	 * cancellation.
	 */
	private void sendAttendRequest(boolean attend, int resonId, String remark) {
		showWaitBar();
		HttpEngine g_httpEngine = new HttpEngine(SettingsModel.instance.getService_Url(),
				MPContent_Request.getAttendEventJson_Request(
						UserModel.instance.getAutoId(), eventId, eventType,
						attend, resonId, remark), "POST", this);
		g_httpEngine.setHandlerType(0);
		g_httpEngine.setHttpListener(attendHandler);
		HttpTaskPool.getInstance().submit(g_httpEngine);
	}

	@SuppressLint("HandlerLeak")
	private Handler attendHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (waitBar != null)
				waitBar.dismiss();
			if (msg.what == 1) {
				Bundle resp = msg.getData();
				byte[] jsondata = resp.getByteArray("resp");
				MPContent_Response.parseAttendEventResponseFromJson(jsondata);

				if (!MPContent_Response.handleTimeoutandLockout(
						CancelEventActivity.this, HttpMsg.response_st,
						HttpMsg.response_msg)) {

					// Success finishes the activity before the server message is toasted. A
					// non-zero status shows the server message when there is one, else the network
					// error.
					if ("0".equals(HttpMsg.response_st)) {
						// success
						submitSuccess();
						MyToast.makeText(CancelEventActivity.this,
								HttpMsg.response_msg, Toast.LENGTH_SHORT)
								.show();

					} else if (HttpMsg.response_msg != null
							&& !HttpMsg.response_msg.equals("")) {
						MyToast.makeText(CancelEventActivity.this,
								HttpMsg.response_msg, Toast.LENGTH_SHORT)
								.show();
					} else {
						MyToast.makeText(CancelEventActivity.this,
								R.string.network_error, 0).show();
					}
				}
			} else if (msg.what == 2) {
				MyToast.makeText(CancelEventActivity.this,
						getString(R.string.network_error), 0).show();
			}
		}
	};

	private void submitSuccess() {
		this.setResult(RESULT_OK);
		finish();
	}

	private void back() {
		this.setResult(RESULT_CANCELED);
		finish();
	}

	/**
	 * Click handler for the title's left button and the submit button, presumably bound from the
	 * layout since nothing here registers it.
	 */
	public void clickButton(View target) {
		if (target.getId() == R.id.titleLeftButton) {
			back();
		} else if (target.getId() == R.id.submit_btn) {
			getCheckData();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key takes the same path as the title back button and reports
		// RESULT_CANCELED.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
