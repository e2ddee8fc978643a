/*
 * Lets the user pick a date for a check item received in the "checkitem" extra, then hands the
 * item back as the activity result. onCreate seeds newdate from today, then the item's default
 * value, then its existing propvalue, with each later non-empty value winning. It then opens the
 * calendar on that date. Calendar taps overwrite newdate. Only the save button copies newdate into
 * the item, and only when the date is not before today. Every exit returns RESULT_OK with the
 * item, whether or not it was saved.
 */
package com.drasania.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drasania.model.DynamicItemBean;
import com.drasania.mpcontentcore.R;
import com.drasania.utils.OFUtils;
import com.drasania.view.MyCalendar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Dialog_CheckItemSubmitDateActivity extends Activity {
	private DynamicItemBean checkItemBean;
	private MyCalendar calendar;
	private TextView date_lbl;
	private TextView date_txt;
	/**
	 * Selected date as a yyyy-MM-dd string, shared by onCreate, the calendar listener and the save
	 * check.
	 */
	private String newdate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_checkitem_submit_date);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			checkItemBean = (DynamicItemBean) bundle.getSerializable("checkitem");
		}

		TextView titletext = (TextView) findViewById(R.id.titleText);
		titletext.setText(checkItemBean.getProplabel());

		ImageView titleRightButton = (ImageView) findViewById(R.id.titleRightButton);
		titleRightButton.setVisibility(View.VISIBLE);
		titleRightButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_save));

		if (checkItemBean != null) {
			// 设置默认值
			newdate = OFUtils.getCurrentDate();
			if (checkItemBean.getDefaultValue() != null
					&& !checkItemBean.getDefaultValue().equals("")) {
				newdate = checkItemBean.getDefaultValue();
			}

			// 如果有值就带入
			if (checkItemBean.getPropvalue() != null
					&& !checkItemBean.getPropvalue().equals("")) {
				newdate = checkItemBean.getPropvalue();
			}
		}

		date_lbl = (TextView) findViewById(R.id.date_lbl);
		date_lbl.setText(checkItemBean.getProplabel());

		date_txt = (TextView) findViewById(R.id.date_txt);
		date_txt.setText(newdate);

		calendar = (MyCalendar) findViewById(R.id.calendar);
		// 日历组件：以今天和当前值初始化
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			// Both strings must parse as yyyy-MM-dd; if either fails, the exception is only
			// printed and init is skipped, but the click listener below is still attached.
			calendar.init(sdf.parse(OFUtils.getCurrentDate()), sdf.parse(newdate));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		calendar.setOnItemClickListener(new calendarItemClickListener());
	}

	/** 返回事件 */
	private void backEvent() {
		// Returns the item as it currently stands, so from the back key or left button a picked
		// but unsaved date is discarded.
		Intent intent = new Intent();
		intent.putExtra("checkitem", checkItemBean);
		setResult(RESULT_OK, intent);

		Dialog_CheckItemSubmitDateActivity.this.finish();
	}

	public void clickButton(View target) {
		if (target.getId() == R.id.titleLeftButton) {
			backEvent();
		} else if (target.getId() == R.id.titleRightButton) {
			try {
				// 选中日期不早于今天时保存当前值到checkitem中
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

				// Difference in milliseconds between the two parsed dates. Today gives 0 and
				// saves, a later day gives a positive value and saves, and yesterday gives about
				// -86400000, which shows the toast and keeps the screen open.
				if (sdf.parse(newdate).getTime() - sdf.parse(OFUtils.getCurrentDate()).getTime() >= 0) {
					saveTextToCheckItem();

					backEvent();
				} else {
					Toast.makeText(this, checkItemBean.getProplabel()
							+ getString(R.string.msg_selected_date_need_greater_than_today),
							Toast.LENGTH_SHORT).show();
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}

	/** 保存选中的值到 checkitem 中 */
	private void saveTextToCheckItem() {
		// A null or empty date writes the empty string rather than leaving the previous propvalue
		// in place.
		if (newdate != null && !newdate.toString().equals("")) {
			checkItemBean.setPropvalue(newdate);
		}
		else checkItemBean.setPropvalue("");
	}

	// 返回事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backEvent();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	class calendarItemClickListener implements MyCalendar.OnItemClickListener {
		@Override
		public void OnItemClick(Date date) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String d = sdf.format(date);

			Toast.makeText(getApplicationContext(), d + "", Toast.LENGTH_SHORT)
					.show();
			//将选中的日期保存到 newdate
			newdate = d;
			// Only newdate and the on-screen label change here; the item itself is untouched until
			// the save button passes the date check.
			date_txt.setText(newdate);
		}
	}
}
