/*
 * Edits a date-valued check item passed in the "checkitem" extra and returns it under the same key
 * with RESULT_OK. The starting date is the item's current value, else its default, else today. A
 * tap on the calendar changes the pending date. The save button writes the date into the item only
 * when it is not before today. The back paths return the item without writing the pending date.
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
import com.drasania.model.MPQ_DynamicItemBean;
import com.drasania.mpccore.R;
import com.drasania.utils.OFUtils;
import com.drasania.utils.ResoureExchange;
import com.drasania.view.MyCalendar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MPQ_CheckItemSubmitDateActivity extends Activity{
	private TextView date_lbl;
	private TextView date_txt;
	private MPQ_DynamicItemBean checkItemBean;
	private MyCalendar calendar;
	private String newdate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.mpq_checkitem_submit_date);
		int layoutId = R.layout.mpl_title;
		
		// The "title_style" app metadata names a title layout that replaces mpl_title when present
		// and non-empty.
		String title_style = BaseApplication.instance.getMetaDataValueFromAppByKey("title_style");
		if(title_style != null && !"".equals(title_style)){
			layoutId = ResoureExchange.getInstance(this).getLayoutId(title_style);
		}
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, layoutId);
		
		//title
		Bundle bundle = this.getIntent().getExtras();
		if(bundle != null) {
			checkItemBean = (MPQ_DynamicItemBean)bundle.getSerializable("checkitem");
		}
		
		TextView title = (TextView)findViewById(R.id.titleText);
		title.setText(checkItemBean.getProplabel());
		ImageView titleRightButton = (ImageView) findViewById(R.id.titleRightButton);
		titleRightButton.setVisibility(View.VISIBLE);
		titleRightButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_save));
		
		if(checkItemBean != null){
			// Later checks override earlier ones, so the priority is the user's value, then the
			// default, then today's date.
			newdate = OFUtils.getCurrentDate();
			if(checkItemBean.getDefaultValue()!=null && !checkItemBean.getDefaultValue().equals("")){
				newdate = checkItemBean.getDefaultValue();
			}
			if(checkItemBean.getPropvalue() != null && !checkItemBean.getPropvalue().equals("")) {
				newdate = checkItemBean.getPropvalue();	
			}
		}
		
		
		
		date_lbl = (TextView)findViewById(R.id.date_lbl);
		date_lbl.setText(checkItemBean.getProplabel());
		date_txt = (TextView)findViewById(R.id.date_txt);
		date_txt.setText(newdate);
		calendar=(MyCalendar)findViewById(R.id.calendar);     
        // Both dates use the yyyy-MM-dd format; if either fails to parse, the calendar is not
        // initialised but its click listener is still attached.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");  
        try {
			calendar.init(sdf.parse(OFUtils.getCurrentDate()), sdf.parse(newdate));
		} catch (ParseException e) {
			e.printStackTrace();
		}  	       
        calendar.setOnItemClickListener(new calendarItemClickListener());  
						
	}
	
	private void backEvent() {
		Intent retIntent = new Intent();
		retIntent.putExtra("checkitem", checkItemBean);
		setResult(RESULT_OK, retIntent);
		finish();
	}
	
	public void clickButton(View v) {
		if(v.getId() == R.id.titleLeftButton){
			backEvent();
		}else if(v.getId() == R.id.titleRightButton){
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				// Both strings parse to midnight, so the difference is zero for today's date and
				// negative for any earlier day.
				long compared = sdf.parse(newdate).getTime() - sdf.parse(OFUtils.getCurrentDate()).getTime();
				// Today's date is accepted; on success the value is saved before backEvent sends
				// the item back.
				if(compared >= 0 ){
					saveTextToCheckItem();
					backEvent();
				}else{
					String message = checkItemBean.getProplabel() + this.getString(R.string.msg_selected_date_need_greater_than_today);
					Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
				}
			} catch (ParseException e) {
				// A date that fails to parse neither saves nor closes the screen.
				e.printStackTrace();
			}
		}
	}	
	
	private void saveTextToCheckItem() {
		// Stores the date string, or "" when it is null or empty.
		if(newdate != null && !newdate.toString().equals("")) {
			checkItemBean.setPropvalue(newdate);
		}
		else {
			checkItemBean.setPropvalue("");
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backEvent();
			ret = true;
		}
		else
			ret=super.onKeyDown(keyCode, event);
		return ret;
	}
	
	class calendarItemClickListener implements MyCalendar.OnItemClickListener{

		@Override
		public void OnItemClick(Date date) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");  	
			// Formatting with the same pattern keeps newdate comparable in clickButton.
			String currentDate = sdf.format(date);
			Toast.makeText(getApplicationContext(), currentDate+"", Toast.LENGTH_SHORT).show();
			newdate = currentDate;
			date_txt.setText(newdate);
		}
		
	}
	
}
