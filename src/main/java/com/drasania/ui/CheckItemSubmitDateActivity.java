/*
 * Edits a single date-valued check item on a calendar and hands the item back to the caller under
 * the extra "checkitem". The starting date is today, replaced by the item's default value and then
 * by its current value when either is non-empty. Calendar taps only update the pending date.
 * Saving writes that date into the item, but only when it is today or later.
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

import com.drasania.common.BaseApplication;
import com.drasania.model.DynamicItemBean;
import com.drasania.mpcontentcore.R;
import com.drasania.utils.OFUtils;
import com.drasania.utils.ResoureExchange;
import com.drasania.view.MyCalendar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CheckItemSubmitDateActivity extends Activity {
	private DynamicItemBean checkItemBean;
	private TextView date_lbl;
	private TextView date_txt;
	private MyCalendar calendar;
	/**
	 * Pending yyyy-MM-dd date, copied into the bean only on save.
	 */
	private String newdate;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.checkitem_submit_date);

		int resourceId =R.layout.mpl_title;
		String titlestyle = BaseApplication.instance.getMetaDataValueFromAppByKey("title_style");
		if(titlestyle != null && !"".equals(titlestyle)){
			resourceId = ResoureExchange.getInstance(this).getLayoutId(titlestyle);
		}
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, resourceId);
		
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			checkItemBean = (DynamicItemBean) bundle.getSerializable("checkitem");
		}

		TextView title = (TextView) findViewById(R.id.titleText);
		title.setText(checkItemBean.getProplabel());

		ImageView titleRightButton = (ImageView) findViewById(R.id.titleRightButton);
		titleRightButton.setVisibility(View.VISIBLE);
		titleRightButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_save));

		if (checkItemBean != null) {
			newdate = OFUtils.getCurrentDate();
			if(checkItemBean.getDefaultValue() != null && !checkItemBean.getDefaultValue().equals("")){
				newdate = checkItemBean.getDefaultValue();
			}
			
			if(checkItemBean.getPropvalue() != null && !checkItemBean.getPropvalue().equals("")) {
				newdate = checkItemBean.getPropvalue();
			}
		}

		date_lbl = (TextView) findViewById(R.id.date_lbl);
		date_lbl.setText(checkItemBean.getProplabel());

		date_txt = (TextView) findViewById(R.id.date_txt);
		date_txt.setText(newdate);

		calendar = (MyCalendar) findViewById(R.id.calendar);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			// The calendar receives today and the pending date. If either fails to parse, the
			// calendar stays uninitialised but the listener is still attached.
			calendar.init(sdf.parse(OFUtils.getCurrentDate()),sdf.parse(newdate));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		calendar.setOnItemClickListener(new calendarItemClickListener());
	}

	/**
	 * Always returns RESULT_OK with the bean, including from back navigation, so an unsaved return
	 * carries the item's previous value.
	 */
	private void backEvent() {
		Intent intent = new Intent();
		intent.putExtra("checkitem", checkItemBean);
		this.setResult(RESULT_OK, intent);
		finish();
	}

	public void clickButton(View target) {
		if (target.getId() == R.id.titleLeftButton) {
			// back
			backEvent();
		} else if (target.getId() == R.id.titleRightButton) {
			// save
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				// Both dates are parsed to midnight in the same format, so choosing today gives a
				// difference of 0 and is accepted. Choosing yesterday gives a negative difference
				// and shows the toast instead.
				long selectedDate_l = sdf.parse(newdate).getTime();
				long currentDate_l = sdf.parse(OFUtils.getCurrentDate()).getTime();
				
				if(selectedDate_l - currentDate_l >= 0){
					saveTextToCheckItem();
					backEvent();
				}else{
					Toast.makeText(this, checkItemBean.getProplabel()+getString(R.string.msg_selected_date_need_greater_than_today), Toast.LENGTH_SHORT).show();
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A null or empty pending date is stored as an empty string, never as null.
	 */
	private void saveTextToCheckItem() {
		if (newdate != null && !newdate.toString().equals("")) {
			checkItemBean.setPropvalue(newdate);
		} else {
			checkItemBean.setPropvalue("");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backEvent();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Formats the tapped date, echoes it in a toast and updates the label. The bean is changed
	 * only when the user saves.
	 */
	class calendarItemClickListener implements MyCalendar.OnItemClickListener{
		@Override
		public void OnItemClick(Date date) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String selectedDate = sdf.format(date);
			Toast.makeText(CheckItemSubmitDateActivity.this.getApplicationContext(), ""+selectedDate, Toast.LENGTH_SHORT).show();
			newdate = selectedDate;
			date_txt.setText(newdate);
		}
	}
}
