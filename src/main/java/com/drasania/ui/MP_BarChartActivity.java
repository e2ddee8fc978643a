/*
 * Requests score-card data for the "templateId" extra and draws it as a total plus one horizontal
 * bar per scenario. The wait dialog is shown only when the network is up. downloadHandler closes
 * it on every reply, reports any error, then draws whatever data it has. When offline, the chart
 * is drawn from no data, which shows the message view instead. Both exits report RESULT_OK.
 */
package com.drasania.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drasania.common.BaseApplication;
import com.drasania.common.SettingsModel;
import com.drasania.http.HttpEngine;
import com.drasania.http.HttpMsg;
import com.drasania.http.HttpTaskPool;
import com.drasania.http.request.MPL_Request;
import com.drasania.http.response.MPL_Response;
import com.drasania.mplcore.R;
import com.drasania.utils.OFUtils;
import com.drasania.utils.ResoureExchange;
import com.drasania.view.MyToast;
import com.drasania.view.MyTransparentDialog;

import java.util.ArrayList;

/**
 * 积分卡：总分和各场景得分的柱状图
 */
public class MP_BarChartActivity extends Activity {
	/**
	 * Null when the request was never sent, hence the null check before dismissing.
	 */
	private Dialog waitBar;
	private String templateId;

	@SuppressLint("HandlerLeak")
	private Handler downloadHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (waitBar != null) {
				waitBar.dismiss();
			}
			ArrayList<String> dataList = null;
			// Message 1 carries the response body under "resp". It is parsed before the
			// timeout/lockout check, and when that check fires, handling ends without drawing.
			if (msg.what == 1) {
				dataList = MPL_Response.parseMPGetScoreCardDataResponseFromJson(msg.getData().getByteArray("resp"));
				if (MPL_Response.handleTimeoutandLockout(MP_BarChartActivity.this, HttpMsg.response_st, HttpMsg.response_msg)) {
					return;
				}
				// A status other than "0" only adds a toast; the parsed list, possibly null, is
				// still drawn.
				if (!"0".equals(HttpMsg.response_st)) {
					if (HttpMsg.response_msg != null && !"".equals(HttpMsg.response_msg)) {
						MyToast.makeText(MP_BarChartActivity.this, HttpMsg.response_msg, Toast.LENGTH_SHORT).show();
					} else {
						MyToast.makeText(MP_BarChartActivity.this, R.string.communication_failed, Toast.LENGTH_LONG).show();
					}
				}
			} else if (msg.what == 2) {
				// Message 2 leaves dataList null, so the chart area is replaced by the message
				// view.
				MyToast.makeText(MP_BarChartActivity.this, R.string.communication_failed, Toast.LENGTH_LONG).show();
			}
			// Reached for message 2 and for any other message value, both of which draw from null.
			showChart(dataList);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_barchart);
		int layoutId = R.layout.mpl_title;
		String layoutValue = BaseApplication.instance.getMetaDataValueFromAppByKey("title_style");
		if (null != layoutValue && !"".equals(layoutValue)) {
			layoutId = ResoureExchange.getInstance(this).getLayoutId(layoutValue);
		}
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, layoutId);
		TextView title = (TextView) findViewById(R.id.titleText);
		Bundle b = getIntent().getExtras();
		if (null != b) {
			title.setText(b.getString("title"));
			templateId = b.getString("templateId");
		}
		ImageView rightBtn = (ImageView) findViewById(R.id.titleRightButton);
		rightBtn.setVisibility(View.INVISIBLE);

		if (OFUtils.isNetworkAvailable(this)) {
			waitBar = new MyTransparentDialog(this, getString(R.string.loading));
			waitBar.setCanceledOnTouchOutside(false);
			waitBar.setCancelable(false);
			waitBar.show();
			HttpEngine httpEngine = new HttpEngine(SettingsModel.instance.getService_Url(),
					MPL_Request.MP_getScoreCardData_Request(templateId), "POST", this);
			httpEngine.setHandlerType(0);
			httpEngine.setHttpListener(downloadHandler);
			HttpTaskPool.getInstance().submit(httpEngine);
		} else {
			MyToast.makeText(this, R.string.communication_failed, Toast.LENGTH_LONG).show();
			// The offline path draws with null, so the message view appears instead of an empty
			// chart.
			showChart(null);
		}
	}

	/**
	 * dataList第一项为总分，其后为"场景#得分"
	 */
	private void showChart(ArrayList<String> dataList) {
		TextView totalscore_txt = (TextView) findViewById(R.id.totalscore_txt);
		LinearLayout chart = (LinearLayout) findViewById(R.id.chart1);
		TextView msg = (TextView) findViewById(R.id.msg);
		// Cleared first so a repeated call does not stack rows.
		chart.removeAllViews();
		// With no scenario rows the total is still shown when present; a one-item list shows its
		// only entry as the total.
		if (dataList == null || dataList.size() <= 1) {
			totalscore_txt.setText(dataList == null || dataList.isEmpty() ? "" : dataList.get(0));
			chart.setVisibility(View.GONE);
			msg.setVisibility(View.VISIBLE);
			return;
		}
		totalscore_txt.setText(dataList.get(0));
		chart.setVisibility(View.VISIBLE);
		msg.setVisibility(View.GONE);

		// Highest score over the scenario rows, starting at 0 so negative scores never set the
		// scale.
		double max = 0;
		for (int i = 1; i < dataList.size(); i++) {
			// Splits at the last "#", so a scenario name may itself contain "#".
			max = Math.max(max, Double.parseDouble(dataList.get(i).substring(dataList.get(i).lastIndexOf("#") + 1)));
		}
		// Pixel sizes below are dp values times density: 4 dp padding and a 16 dp bar height.
		float density = getResources().getDisplayMetrics().density;
		for (int i = 1; i < dataList.size(); i++) {
			String item = dataList.get(i);
			String scenario = item.substring(0, item.lastIndexOf("#"));
			double score = Double.parseDouble(item.substring(item.lastIndexOf("#") + 1));

			LinearLayout row = new LinearLayout(this);
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setPadding(0, (int) (4 * density), 0, (int) (4 * density));

			TextView label = new TextView(this);
			label.setText(scenario);
			row.addView(label, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 3));

			// 柱长按最高分的比例
			LinearLayout barArea = new LinearLayout(this);
			View bar = new View(this);
			bar.setBackgroundColor(Color.parseColor("#4F81BD"));
			// Weight share of the bar inside its area. A score of 80 with max 100 gives 0.8, plus
			// a filler of weight 0.2, so the bar covers 80% of the area. When max is 0, part is 0
			// and no bar shows.
			float part = max > 0 ? (float) (score / max) : 0;
			barArea.addView(bar, new LinearLayout.LayoutParams(0, (int) (16 * density), part));
			barArea.addView(new View(this), new LinearLayout.LayoutParams(0, (int) (16 * density), 1 - part));
			// Label, bar area and value share the row in weights 3, 5 and 2.
			row.addView(barArea, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 5));

			TextView value = new TextView(this);
			// Shown as a double, so a score of 80 reads "80.0".
			value.setText(String.valueOf(score));
			value.setGravity(Gravity.RIGHT);
			row.addView(value, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2));

			chart.addView(row);
		}
	}

	public void clickButton(View view) {
		if (view.getId() == R.id.titleLeftButton) {
			// Leaving this screen reports RESULT_OK, whether or not data loaded.
			setResult(Activity.RESULT_OK);
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(Activity.RESULT_OK);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
