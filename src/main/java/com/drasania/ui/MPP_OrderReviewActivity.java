/*
 * Shows the package passed in the "product" extra and, when Pay is tapped, posts a pay-channel
 * config request for the product's trade number. payhandler receives the HTTP reply on the main
 * thread. With a usable config it builds and signs an Alipay order, runs PayTask on a worker
 * thread, and gets the raw result back as a MSG_PAY_RESULT message. The wait dialog opened by the
 * request stays up through the whole payment and is closed by the message that ends the flow. A
 * "9000" status finishes with RESULT_OK; back finishes with RESULT_CANCELED.
 */
package com.drasania.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.drasania.common.SettingsModel;
import com.drasania.http.HttpEngine;
import com.drasania.http.HttpMsg;
import com.drasania.http.HttpTaskPool;
import com.drasania.http.request.MPL_Request;
import com.drasania.http.response.MPL_Response;
import com.drasania.model.MPPAliPayConfig;
import com.drasania.model.MPPProductModel;
import com.drasania.mplcore.R;
import com.drasania.mppayment.AliPayOrder;
import com.drasania.view.MyToast;
import com.drasania.view.MyTransparentDialog;

/**
 * 订单确认：显示所选套餐，取得支付宝配置后调用支付宝支付，由支付宝的结果决定是否已付款
 */
public class MPP_OrderReviewActivity extends Activity {
	private static final String TAG = "MPP_OrderReviewActivity";
	/**
	 * Marks the message that carries the PayTask result; it is distinct from 1 and 2, which
	 * payhandler treats as the HTTP replies.
	 */
	private static final int MSG_PAY_RESULT = 3;

	private MPPProductModel product;
	/**
	 * Created by sendGetPayChannelConfigRequest; the handler branches that end the flow and the
	 * signing failure path dismiss it, so it must exist before any of them runs.
	 */
	private Dialog waitBar = null;

	@SuppressLint("HandlerLeak")
	private Handler payhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message 1 holds the response body under "resp". The timeout/lockout check runs
			// before the null-config check, and only when both pass does payment start, with the
			// dialog left open.
			if (msg.what == 1) {
				MPPAliPayConfig config = MPL_Response.parseMPPGetPayChannelConfigResponseFromJson(msg.getData().getByteArray("resp"));
				if (MPL_Response.handleTimeoutandLockout(MPP_OrderReviewActivity.this, HttpMsg.response_st, HttpMsg.response_msg)) {
					waitBar.dismiss();
				} else if (config == null) {
					waitBar.dismiss();
					// Prefer the server's message text; fall back to the generic connect-failed
					// text when it is null or empty.
					if (HttpMsg.response_msg != null && !"".equals(HttpMsg.response_msg)) {
						MyToast.makeText(MPP_OrderReviewActivity.this, HttpMsg.response_msg, Toast.LENGTH_SHORT).show();
					} else {
						MyToast.makeText(MPP_OrderReviewActivity.this, R.string.msg_connect_failed, Toast.LENGTH_SHORT).show();
					}
				} else {
					startAliPay(config);
				}
			} else if (msg.what == 2) {
				waitBar.dismiss();
				// Message 2 is treated as a connection failure.
				MyToast.makeText(MPP_OrderReviewActivity.this, R.string.msg_connect_failed, Toast.LENGTH_SHORT).show();
			} else if (msg.what == MSG_PAY_RESULT) {
				// The pay result arrives here from the worker thread, so the dialog is closed and
				// the toast is shown on the main thread.
				waitBar.dismiss();
				handlePayResult((String) msg.obj);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.payment_orderreview);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.mpl_custom_title);
		TextView title = (TextView) findViewById(R.id.customer_title);
		title.setText(R.string.pay_servicelist_confirmorder);
		Button backBtn = (Button) findViewById(R.id.customer_title_back_btn);
		backBtn.setVisibility(View.VISIBLE);
		Button rightBtn = (Button) findViewById(R.id.customer_title_rightbutton);
		rightBtn.setVisibility(View.GONE);

		// The extra must be present: its name, price, currency and trade number are read without a
		// null check.
		product = (MPPProductModel) getIntent().getSerializableExtra("product");
		((TextView) findViewById(R.id.payment_products_title)).setText(R.string.pay_orderreview_subtitle);
		((TextView) findViewById(R.id.payment_orderreview_name)).setText(product.getName());
		((TextView) findViewById(R.id.payment_orderreview_price)).setText(product.getPrice() + " " + product.getCurrency());
		((TextView) findViewById(R.id.payment_orderreview_quantity)).setText("1");
		((TextView) findViewById(R.id.payment_orderreview_paychannel)).setText(R.string.pay_orderreview_productalipay);

		Button payBtn = (Button) findViewById(R.id.payment_confirm_order);
		payBtn.setText(R.string.pay_orderreview_pay);
		payBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap opens a new dialog and sends a new request, so a failed or pending
				// payment can be retried from this screen.
				sendGetPayChannelConfigRequest();
			}
		});
	}

	private void sendGetPayChannelConfigRequest() {
		waitBar = new MyTransparentDialog(this, getString(R.string.loading));
		waitBar.setCanceledOnTouchOutside(false);
		waitBar.setCancelable(false);
		waitBar.show();
		// The request body is built from the product's trade number, and the same trade number
		// later becomes the order's out_trade_no.
		HttpEngine engine = new HttpEngine(SettingsModel.instance.getService_Url(),
				MPL_Request.getPayChannelConfig_Request(product.getTradeno()), "POST", this);
		// The engine reports back through payhandler, so the reply is handled on the main thread.
		engine.setHttpListener(payhandler);
		HttpTaskPool.getInstance().submit(engine);
	}

	private void startAliPay(MPPAliPayConfig config) {
		AliPayOrder order = new AliPayOrder();
		order.setPartner(config.getPartnerid());
		order.setSeller_id(config.getSellerid());
		order.setRSA_PRIVATE(config.getRsapkcs8());
		order.setNotify_url(config.getNotifyurl());
		order.setOut_trade_no(product.getTradeno());
		order.setSubject(product.getName());
		order.setBody(product.getDesc());
		order.setTotal_fee(product.getPrice());
		// Final so the worker thread's Runnable can capture it.
		final String payInfo;
		try {
			// Signing can throw. On failure the dialog is closed and a payment-failed toast is
			// shown without calling Alipay.
			payInfo = order.getPayInfo();
		} catch (Exception e) {
			Log.e(TAG, "sign order failed", e);
			waitBar.dismiss();
			MyToast.makeText(this, R.string.pay_result_failed, Toast.LENGTH_SHORT).show();
			return;
		}
		// 支付宝支付需在子线程调用
		new Thread(new Runnable() {
			@Override
			public void run() {
				// pay blocks until the payment flow ends; its result string is handed back as obj
				// of a MSG_PAY_RESULT message.
				String result = new PayTask(MPP_OrderReviewActivity.this).pay(payInfo, true);
				payhandler.sendMessage(payhandler.obtainMessage(MSG_PAY_RESULT, result));
			}
		}).start();
	}

	/**
	 * 支付宝结果：resultStatus={9000}为成功，{8000}为处理中，其它为未付款
	 */
	private void handlePayResult(String result) {
		// Takes the text between "resultStatus={" and the next "}". For
		// "resultStatus={9000};memo={}", start points just past the brace and status becomes
		// "9000". A null result, or one without the marker, leaves status null, which falls into
		// the failure branch.
		String status = null;
		if (result != null && result.contains("resultStatus={")) {
			int start = result.indexOf("resultStatus={") + "resultStatus={".length();
			status = result.substring(start, result.indexOf("}", start));
		}
		// Only success closes the screen; pending and failure leave it open.
		if ("9000".equals(status)) {
			MyToast.makeText(this, R.string.pay_result_success, Toast.LENGTH_SHORT).show();
			setResult(RESULT_OK);
			finish();
		} else if ("8000".equals(status)) {
			MyToast.makeText(this, R.string.pay_result_pending, Toast.LENGTH_SHORT).show();
		} else {
			MyToast.makeText(this, R.string.pay_result_failed, Toast.LENGTH_SHORT).show();
		}
	}

	private void backEvent() {
		// Leaving by back reports RESULT_CANCELED, even after a pending payment.
		setResult(RESULT_CANCELED);
		finish();
	}

	public void backClick(View v) {
		if (v.getId() == R.id.customer_title_back_btn) {
			backEvent();
		}
	}

	public void rightClick(View v) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backEvent();
			// Returning true consumes the key so the default back handling does not also run.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
