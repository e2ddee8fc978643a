/*
 * Lets the user set a check item's value to an hour and minute, shown in two fields with step
 * buttons, and returns the item to the caller. initActivity fills the fields from the stored
 * value, or else the default, or else the current time, and wires focus highlighting.
 * setting_time_click steps either field up or down. The title's right button runs checkTime and,
 * if it passes, writes "hour:minute" into the item and returns. The left title button and the back
 * key return the item without saving the fields.
 */
package com.drasania.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drasania.common.BaseApplication;
import com.drasania.model.MPQ_DynamicItemBean;
import com.drasania.mpccore.R;
import com.drasania.utils.ResoureExchange;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MPQ_CheckItemSubmitTimeActivity extends Activity {

	private MPQ_DynamicItemBean checkItemBean;

	private EditText hour_txt;
	private EditText minute_txt;
	private RelativeLayout hour_rll;
	private RelativeLayout minute_rll;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.mpq_checkitem_submit_time);
		int customTitleLayoutId=R.layout.mpl_title;
		String style = BaseApplication.instance.getMetaDataValueFromAppByKey("title_style");
		if(style!=null && !"".equals(style)){
			customTitleLayoutId = ResoureExchange.getInstance(this).getLayoutId(style);
		}
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, customTitleLayoutId);

		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			// 检查项属性
			checkItemBean = (MPQ_DynamicItemBean) bundle
					.getSerializable("checkitem");
		}

		// initActivity reads checkItemBean, so the extras must be read first.
		initActivity();
	}

	private void initActivity() {
		TextView title = (TextView) findViewById(R.id.titleText);
		title.setText(checkItemBean.getProplabel());

		ImageView rightImageButton = (ImageView) findViewById(R.id.titleRightButton);
		rightImageButton.setVisibility(View.VISIBLE);
		// The right title button is shown here with a save icon and acts as the save action.
		rightImageButton.setImageDrawable(getResources().getDrawable(
				R.drawable.icon_save));

		hour_txt = (EditText) findViewById(R.id.hour_txt);
		minute_txt = (EditText) findViewById(R.id.minute_txt);
		hour_rll = (RelativeLayout) findViewById(R.id.hour_rll);
		minute_rll = (RelativeLayout) findViewById(R.id.minute_rll);

		if (checkItemBean != null) {

			String timestr = "";
			if (checkItemBean.getDefaultValue() != null
					&& !checkItemBean.getDefaultValue().equals("")) {
				// Only the part before any "[" is kept, e.g. "08:30[x]" gives "08:30".
				int index1 = checkItemBean.getDefaultValue().indexOf("[");
				timestr = index1 < 0 ? checkItemBean.getDefaultValue() : checkItemBean.getDefaultValue().substring(0, index1);
			}
			// This runs after the default, so a stored value overrides it.
			if (checkItemBean.getPropvalue() != null
					&& !checkItemBean.getPropvalue().equals("")) {
				int index1 = checkItemBean.getPropvalue().indexOf("[");
				timestr = index1 < 0 ? checkItemBean.getPropvalue() : checkItemBean.getPropvalue().substring(0, index1);
			}

			// get current system time
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
			Date Dated = new Date();
			String systemtime = sdf.format(Dated.getTime());

			// With neither value set, the current time in "HH:mm" form is used, e.g. "14:05".
			if (timestr.equals("") || timestr == null) {
				timestr = systemtime;
			}

			// set text
			String hour = timestr.split(":")[0];
			// The value must contain a colon: the hour is the text before it and the minute the
			// text after it.
			hour_txt.setText(hour);

			String minute = timestr.split(":")[1];
			minute_txt.setText(minute);
			
			// Highlights the hour box and greys the minute box on every focus change of the hour
			// field, whether it gains or loses focus.
			hour_txt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					hour_rll.setBackgroundColor(Color.parseColor("#fe7878"));
					minute_rll.setBackgroundColor(Color.parseColor("#ababab"));
				}
			});
			minute_txt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					minute_rll.setBackgroundColor(Color.parseColor("#fe7878"));
					hour_rll.setBackgroundColor(Color.parseColor("#ababab"));
				}
			});

		}

	}

	/**
	 * Each step button highlights the box it acts on, then changes that field's parsed number,
	 * with a leading zero for results 0 to 9.
	 */
	public void setting_time_click(View view) {

		// +++++++++++
		// hour
		// ++++++++++
		if (view.getId() == R.id.add_hour_btn) {
			hour_rll.setBackgroundColor(Color.parseColor("#fe7878"));
			minute_rll.setBackgroundColor(Color.parseColor("#ababab"));

			// An empty field is left as it is.
			if (!hour_txt.getText().toString().equals("")
					&& hour_txt.getText().toString() != null) {
				int hour = Integer.parseInt(hour_txt.getText().toString());
				// input number between 0 and 23
				if (hour < 23 && hour >= 0) {
					// Values 0 to 22 go up by one, e.g. 9 gives "10" and 3 gives "04". 23, and any
					// value outside 0 to 22, becomes "00".
					if ((hour + 1) <= 9 && (hour + 1) >= 0) {
						hour_txt.setText("0" + (hour + 1));
					} else {
						hour_txt.setText((hour + 1) + "");
					}

					// inputting number >=23
				} else {
					hour_txt.setText("00");
				}
			}
			// --------
			// hour
			// -------
		} else if (view.getId() == R.id.subtract_hour_btn) {
			hour_rll.setBackgroundColor(Color.parseColor("#fe7878"));
			minute_rll.setBackgroundColor(Color.parseColor("#ababab"));

			if (!hour_txt.getText().toString().equals("")
					&& hour_txt.getText().toString() != null) {
				int hour = Integer.parseInt(hour_txt.getText().toString());

				// input number between 1 and 24
				if (hour <= 24 && hour > 0) {
					// Values 1 to 24 go down by one, e.g. 10 gives "09". 0, and any value outside
					// 1 to 24, becomes "00".
					if (hour - 1 <= 9 && (hour - 1) >= 0) {
						hour_txt.setText("0" + (hour - 1));
					} else {
						hour_txt.setText((hour - 1) + "");
					}

					// inputting number 0, number <0 or number >24
				} else {
					hour_txt.setText("00");
				}
			}

			// ++++++++++++
			// minute
			// +++++++++++
		} else if (view.getId() == R.id.add_minute_btn) {
			minute_rll.setBackgroundColor(Color.parseColor("#fe7878"));
			hour_rll.setBackgroundColor(Color.parseColor("#ababab"));
			if (!minute_txt.getText().toString().equals("")
					&& minute_txt.getText().toString() != null) {
				int minute = Integer.parseInt(minute_txt.getText().toString());
				// input number between 0 and 59

				if (minute < 59 && minute >= 0) {
					// Same rule with 59 as the top: values 0 to 58 step up, e.g. 8 gives "09", and
					// 59 becomes "00".
					if ((minute + 1) <= 9 && (minute + 1) >= 0) {
						minute_txt.setText("0" + (minute + 1));
					} else {
						minute_txt.setText((minute + 1) + "");
					}

					// inputting number >=59
				} else {
					minute_txt.setText("00");
				}
			}

			// ----------
			// minute
			// ---------
		} else if (view.getId() == R.id.subtract_minute_btn) {
			minute_rll.setBackgroundColor(Color.parseColor("#fe7878"));
			hour_rll.setBackgroundColor(Color.parseColor("#ababab"));
			if (!minute_txt.getText().toString().equals("")
					&& minute_txt.getText().toString() != null) {
				int minute = Integer.parseInt(minute_txt.getText().toString());
				// input number between 1 and 60
				if (minute <= 60 && minute > 0) {
					// Values 1 to 60 step down, e.g. 1 gives "00". 0, and any value outside 1 to
					// 60, becomes "00".
					if (minute - 1 <= 9 && (minute - 1) >= 0) {
						minute_txt.setText("0" + (minute - 1));
					} else {
						minute_txt.setText((minute - 1) + "");
					}

					// inputting number 0, number <0 or number >60
				} else {
					minute_txt.setText("00");
				}
			}

		}
	}

	/**
	 * Back Event
	 */
	private void backEvent() {
		// Returns the item unchanged unless saveTimeToCheckItem has set its value first.
		Intent intent = new Intent();
		// 回传检查内容
		intent.putExtra("checkitem", checkItemBean);
		this.setResult(Activity.RESULT_OK, intent);
		this.finish();
	}

	/**
	 * Click Button Listener
	 * 
	 * @param v
	 */
	public void clickButton(View v) {
		int buttontID = v.getId();
		if (buttontID == R.id.titleLeftButton) {
			backEvent();
		} else if (buttontID == R.id.titleRightButton) {
			// The activity returns only when the time passes checkTime; otherwise the screen stays
			// open.
			saveTimeToCheckItem();
		}
	}

	// ///////////////
	// save to check item
	// ////////////////
	private boolean checkTime() {
		// Checks the hour for 0 to 23 and the minute for 0 to 59 separately. A toast shows for
		// each field that fails, so two bad fields give two toasts, and either failure makes the
		// result false.
		boolean result = true;

		// hour
		String starttime_hour = hour_txt.getText().toString();
		if (starttime_hour.equals("") || starttime_hour == null
				|| Integer.parseInt(starttime_hour) > 23
				|| Integer.parseInt(starttime_hour) < 0) {
			Toast.makeText(this, R.string.mpq_msg_needinput_time,
					Toast.LENGTH_SHORT).show();
			result = false;
		}
		// minute
		String starttime_minute = minute_txt.getText().toString();
		if (starttime_minute.equals("") || starttime_minute == null
				|| Integer.parseInt(starttime_minute) > 59
				|| Integer.parseInt(starttime_minute) < 0) {
			Toast.makeText(this, R.string.mpq_msg_needinput_time,
					Toast.LENGTH_SHORT).show();
			result = false;
		}

		return result;
	}

	private void saveTimeToCheckItem() {
		if (checkTime()) {

			// Joins the fields as typed, e.g. "08" and "05" give "08:05".
			String newtime = hour_txt.getText().toString() + ":"
					+ minute_txt.getText().toString();

			if (newtime == null || newtime.toString().equals("")) {
				checkItemBean.setPropvalue("");
			} else {
				checkItemBean.setPropvalue(newtime);
			}
			backEvent();
		}

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back leaves without saving the fields.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backEvent();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
