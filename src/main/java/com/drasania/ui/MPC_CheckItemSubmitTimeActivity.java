/*
 * Lets the user pick a 24-hour time for one check item and hands the item back to the calling
 * activity. onCreate reads the item and related beans from the intent extras. It seeds the picker
 * from the item's saved result, else its default value, else the current time. The change listener
 * keeps newdate in step as "HH:MM", and a submit checks newdate against the item's regex before
 * writing it to the item's result. backEvent, which each close path here calls, returns the item
 * under the "checkitem" extra with RESULT_OK.
 */
package com.drasania.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.drasania.model.MPC_CheckItemBean;
import com.drasania.model.MPC_CheckObjectBean;
import com.drasania.model.MPC_CheckStepItemBean;
import com.drasania.model.MPC_CheckTypeItemBean;
import com.drasania.model.VP_DestinationBean;
import com.drasania.mpccore.R;
import com.drasania.utils.OFUtils;
import com.drasania.view.MyToast;

public class MPC_CheckItemSubmitTimeActivity extends Activity {

	private TextView outletName;
	private TimePicker content;
	
	private VP_DestinationBean destinationBean;
	private MPC_CheckTypeItemBean checkTypeItemBean;
	private MPC_CheckStepItemBean checkStepItemBean;
	private MPC_CheckObjectBean checkObjectBean;
	private MPC_CheckItemBean checkItemBean;
	/**
	 * Time string in "HH:MM" form that is saved as the result; set in onCreate, rewritten on each
	 * picker change, and left null when no check item was passed.
	 */
	private String newdate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			destinationBean = (VP_DestinationBean) bundle.getSerializable("destination");
			checkTypeItemBean = (MPC_CheckTypeItemBean) bundle.getSerializable("checktype");
			checkStepItemBean = (MPC_CheckStepItemBean) bundle.getSerializable("checkstep");
			checkObjectBean = (MPC_CheckObjectBean) bundle.getSerializable("checkobject");
			checkItemBean = (MPC_CheckItemBean) bundle.getSerializable("checkitem");
		}
		setContentView(R.layout.mpc_checkitem_submit_time);
		content = (TimePicker) findViewById(R.id.mpc_checkitem_submit_text);
		content.setIs24HourView(true);
		
		if(checkItemBean != null){
			// Starts from characters 11 to 15 of the current date-time string; a non-empty default
			// value replaces it, and a non-empty saved result replaces both, so a previous answer
			// wins.
			newdate = OFUtils.getCurrentDateTime().substring(11,16);
			if (checkItemBean.getDefaultValue()!=null&&!checkItemBean.getDefaultValue().equals("")) {
				newdate=checkItemBean.getDefaultValue();
			}
			if(checkItemBean.getResult()!=null&&!checkItemBean.getResult().equals("")){
				newdate=checkItemBean.getResult();
			}
			initDatePicker(newdate);
			outletName = (TextView) findViewById(R.id.mpc_checkitem_dialog_title);
			outletName.setText(checkItemBean.getItemName());
		}
	}

	/**
	 * Expects the hour in characters 0-1 and the minute in 3-4, so "07:30" gives 7 and 30; a
	 * shorter string or non-digits throw. The listener is attached only after both values are set,
	 * so the initial values do not pass through onTimeChanged.
	 */
	protected void initDatePicker(String date){
			content.setCurrentHour(Integer.parseInt(date.substring(0, 2)));
			content.setCurrentMinute(Integer.parseInt(date.substring(3, 5)));
			content.setOnTimeChangedListener(timeListener);
	}
	TimePicker.OnTimeChangedListener timeListener = new TimePicker.OnTimeChangedListener() {

		@Override
		public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
			// Zero-pads both parts so the string keeps the layout initDatePicker parses, e.g. hour
			// 9 and minute 5 become "09:05".
			String h=String.valueOf(hourOfDay);
			String m=String.valueOf(minute);
			if(hourOfDay<10){
				h="0"+h;
			}
			if(minute<10){
				m="0"+m;
			}					
			newdate=h+":"+m;
		}
	};
	/**
	 * Returns the bean itself, so its result is whatever was last saved; the clear button, the
	 * back button and the back key reach here without saving the picker's time.
	 */
	private void backEvent() {
		Intent intent = new Intent();
		intent.putExtra("checkitem", checkItemBean);
		setResult(RESULT_OK, intent);
		finish();
	}

	public void backClick(View target) {
		int id = target.getId();
		if (id == R.id.customer_title_back_btn) {
			backEvent();
		}
	}

	public void rightClick(View target) {
		int id = target.getId();
		if (id == R.id.customer_title_rightbutton) {
			
		}
	}

	public void submitClick(View target) {
		int id = target.getId();
		if (id == R.id.mpc_checkitem_submit_button) {
			// With a non-empty regex the time is saved and the screen closed only when the whole
			// of newdate matches; otherwise the item's message, if it has one, is shown and the
			// screen stays open.
			if (checkItemBean.getRegex() != null && !checkItemBean.getRegex().equals("")) {
				if (!checkItemBean.getRegex().equals("")) {
					if (newdate.matches(checkItemBean.getRegex())) {
						saveTextToCheckItem();
						backEvent();
					}
                   else{
                	    	if (checkItemBean.getRegexMsg() != null) {
								MyToast.makeText(MPC_CheckItemSubmitTimeActivity.this, checkItemBean.getRegexMsg(), Toast.LENGTH_LONG).show();
							}
                       }
				}
			} else {
				saveTextToCheckItem();
				backEvent();
			}
		} else if (id == R.id.mpc_checkitem_submit_clear) {
			backEvent();
		}
	}

	private void saveTextToCheckItem() {		
		content.clearFocus();
		// An empty or missing time is stored as an empty result rather than null.
		if (newdate != null&&!newdate.toString().equals("")) {
			checkItemBean.setResult(newdate);
		} else {
			checkItemBean.setResult("");
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backEvent();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
