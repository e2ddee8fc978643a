/*
 * Picks a time in 24-hour form. The picker starts from the "result" extra when it looks like H:mm
 * or HH:mm, and from the current time otherwise. Save returns the picked time as zero-padded
 * "HH:mm" under "result"; back finishes with RESULT_CANCELED.
 */
package com.drasania.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;

import com.drasania.psicore.R;
import com.drasania.utils.OFUtils;

import java.util.Locale;

/**
 * 排班：选择上班/下班时间 (HH:mm)
 */
public class MPWS_SubmitTimeActivity extends Activity {
	private TimePicker content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.mpws_submit_time);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.mpl_custom_title);
		TextView title = (TextView) findViewById(R.id.customer_title);
		TextView timeTitle = (TextView) findViewById(R.id.mpws_time_title);
		content = (TimePicker) findViewById(R.id.mpws_submit_time);
		content.setIs24HourView(true);

		// The default is characters 11 to 15 of the current date-time string.
		String time = OFUtils.getCurrentDateTime().substring(11, 16);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			title.setText(bundle.getString("title"));
			timeTitle.setText(bundle.getString("parenttitle"));
			String result = bundle.getString("result");
			// The pattern allows extra text after the minutes, such as seconds, and guarantees two
			// digits after the colon.
			if (result != null && result.matches("\\d{1,2}:\\d{2}.*")) {
				time = result;
			}
		}
		// Splits at the first colon. "8:05" gives hour 8 and minute "05", that is 5. "08:30:00"
		// gives hour 8 and minute "30", since only two characters after the colon are read.
		int sep = time.indexOf(":");
		content.setCurrentHour(Integer.parseInt(time.substring(0, sep)));
		content.setCurrentMinute(Integer.parseInt(time.substring(sep + 1, sep + 3)));

		Button backBtn = (Button) findViewById(R.id.customer_title_back_btn);
		backBtn.setVisibility(View.VISIBLE);
		Button rightBtn = (Button) findViewById(R.id.customer_title_rightbutton);
		rightBtn.setBackgroundResource(R.drawable.btn_style_six);
		rightBtn.setText(R.string.mpws_save);
		rightBtn.setTextColor(Color.BLACK);
		rightBtn.setVisibility(View.VISIBLE);
	}

	public void backClick(View target) {
		if (target.getId() == R.id.customer_title_back_btn) {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	public void rightClick(View target) {
		if (target.getId() == R.id.customer_title_rightbutton) {
			// Clearing focus lets the picker take in a value still being edited before it is read.
			content.clearFocus();
			Intent intent = new Intent();
			// Locale.US keeps the digits ASCII; hour 8 and minute 5 become "08:05".
			intent.putExtra("result", String.format(Locale.US, "%02d:%02d", content.getCurrentHour(), content.getCurrentMinute()));
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_CANCELED);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
