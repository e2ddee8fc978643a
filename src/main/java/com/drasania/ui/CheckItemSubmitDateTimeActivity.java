/*
 * Lets the user pick a day on a calendar and then an hour and minute, and writes the result as
 * "date time" into the DynamicItemBean passed in under the "checkitem" extra. The starting value
 * is the current date-time, overridden by the item's default value and then by its stored
 * propvalue. newdate and newtime are shared by the calendar listener, the stepper buttons and the
 * save path, and date_txt is refreshed from them after each button or calendar change. The
 * calendar is shown first, and choosing a day swaps it for the time panel. Saving validates both
 * fields, sets propvalue and returns the item with RESULT_OK.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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

public class CheckItemSubmitDateTimeActivity extends Activity {

    /**
     * Item being edited; read from the launching intent and put back into every result intent
     * built by backEvent.
     */
    private DynamicItemBean checkItemBean=null;
    private MyCalendar calendar;
    private LinearLayout setting_time_lnl;
    private EditText hour_txt;
    private EditText minute_txt;
    private TextView date_txt;
    private TextView date_lbl;
    private String newdate;    //当前选择的日期
    private String newtime;    //当前选择的时间
    private RelativeLayout hour_rll;
    private RelativeLayout minute_rll;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom title feature has to be requested before setContentView, and setFeatureInt
        // can only fill it in afterwards.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.checkitem_submit_datetime);
		
		// Uses the default title layout unless the app meta-data names another one under
		// "title_style", which is resolved to a layout id by that name.
		int titleStyle=R.layout.mpl_title;
        String layoutstyle = BaseApplication.instance.getMetaDataValueFromAppByKey("title_style");
        if(layoutstyle!=null && !"".equals(layoutstyle)){
			titleStyle=ResoureExchange.getInstance(this).getLayoutId(layoutstyle);
		}
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,titleStyle);
		
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null)
            checkItemBean = (DynamicItemBean) bundle.getSerializable("checkitem");
        // Runs after the custom title is installed because initActivity looks up and fills the
        // title views.
        this.initActivity();
        
    }
    
    private void initActivity(){
		//title
    	TextView titleText = (TextView) findViewById(R.id.titleText);
    	titleText.setText(checkItemBean.getProplabel());

    	ImageView titleRightButton=(ImageView) findViewById(R.id.titleRightButton);
    	titleRightButton.setVisibility(View.VISIBLE);
    	titleRightButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_save));
		
        if (checkItemBean != null) {
        	// Later sources win: the current date-time is taken first, then a non-empty default
        	// value, then a non-empty propvalue, each split at its spaces into a date part (index
        	// 0) and a time part (index 1).
        	String currentDateTime = OFUtils.getCurrentDateTime();
        	newdate = currentDateTime.split(" ")[0];
        	newtime = currentDateTime.split(" ")[1];
        	if(checkItemBean.getDefaultValue()!=null && !checkItemBean.getDefaultValue().equals("")){
        		newdate = checkItemBean.getDefaultValue().split(" ")[0];
        		newtime = checkItemBean.getDefaultValue().split(" ")[1];
        	}
        	if(checkItemBean.getPropvalue()!=null && !checkItemBean.getPropvalue().equals("")){
        		newdate = checkItemBean.getPropvalue().split(" ")[0];
            	newtime = checkItemBean.getPropvalue().split(" ")[1];
        	}
        }
        
        date_lbl = (TextView) findViewById(R.id.date_lbl);
        date_lbl.setText(checkItemBean.getProplabel());
        date_txt = (TextView) findViewById(R.id.date_txt);
        date_txt.setText(newdate+" "+newtime);
        
        calendar = (MyCalendar)findViewById(R.id.calendar);
        calendar.setVisibility(View.VISIBLE);
        // The calendar gets today and the selected date, both parsed as yyyy-MM-dd; if either
        // fails to parse, the stack trace is printed and init is skipped.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");   
        
        try {
			calendar.init(sdf.parse(OFUtils.getCurrentDate()),sdf.parse(newdate));
		} catch (ParseException e) {
			e.printStackTrace();
		} 
        calendar.setOnItemClickListener(new calendarItemClickListener());
		
        // The time panel starts hidden and only appears once a day is tapped in the calendar.
        setting_time_lnl = (LinearLayout) findViewById(R.id.setting_time_lnl);
        setting_time_lnl.setVisibility(View.GONE);
        
        
        hour_txt = (EditText) findViewById(R.id.hour_txt);
        minute_txt = (EditText) findViewById(R.id.minute_txt);
        hour_rll =(RelativeLayout) this.findViewById(R.id.hour_rll);
        minute_rll =(RelativeLayout) this.findViewById(R.id.minute_rll);
        
        // The hour is the text before the first colon and the minute the text after it; a third
        // part such as seconds is dropped.
        String hour=newtime.split(":")[0];
	    hour_txt.setText(hour);
	    String minute=newtime.split(":")[1];
	    minute_txt.setText(minute);
        
        
        // Fires when focus is gained and when it is lost, normalizing the hour to two digits:
        // empty or outside 0-23 becomes "00", 7 becomes "07", 15 stays "15". It then highlights
        // the hour panel. newtime and date_txt are not touched here, which is why saving rebuilds
        // newtime from both fields.
        hour_txt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
        	public void onFocusChange(View v, boolean hasFocus) {
        		if (hour_txt.getText().toString().equals("")||hour_txt.getText().toString()==null) {
                	hour_txt.setText("00");
                } else{
                	int current=Integer.parseInt(hour_txt.getText().toString());
                	if ((current >= 24)||(current< 0)){
                		hour_txt.setText("00");
                	}else{
                		if((current > 9)||(current+1<0))
                    		 hour_txt.setText(current+"");
        					else
        						hour_txt.setText("0"+current);
                	}
               }
        		changeColor(true);
        	}
		});
        // Same normalization for minutes with the range 0-59, then the minute panel is
        // highlighted.
        minute_txt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
        	public void onFocusChange(View v, boolean hasFocus) {
        		if (minute_txt.getText().toString().equals("")||minute_txt.getText().toString()==null) {
        				minute_txt.setText("00");
                } else{
                	int current=Integer.parseInt(minute_txt.getText().toString());
                	if ((current >= 60)||(current< 0)){
                		 minute_txt.setText("00");
                	}else{
                		if((current > 9)||(current+1<0))
                			minute_txt.setText(current+"");
        					else
        						minute_txt.setText("0"+current);
                	}
               }
        		changeColor(false);
        	}
		});
        
    }
    
    /**
     * Steps the hour or minute by one according to the tapped button's id, highlights the affected
     * panel, then rebuilds newtime from both fields and refreshes date_txt. An empty field is left
     * as it is by a step.
     */
    public void setting_time_click(View v){
      
      if(v.getId() == R.id.add_hour_btn){        
        changeColor(true);
        if(!hour_txt.getText().toString().equals("")&&hour_txt.getText().toString()!=null){
        	int current=Integer.parseInt(hour_txt.getText().toString());
        	// Adding to 23 wraps to "00"; otherwise the result is zero-padded, e.g. 8 becomes "09"
        	// and 9 becomes "10".
        	if ((current >= 23)||(current< 0))
           		 hour_txt.setText("00");
           	else{
           		if((current+1 > 9)||(current+1<0))
          		 hour_txt.setText((current+1)+"");
					else
						hour_txt.setText("0"+(current+1));
           	}
        }
        newtime = hour_txt.getText().toString()+":"+minute_txt.getText().toString();
        date_txt.setText(newdate+" "+newtime);
      }
      else if(v.getId() == R.id.subtract_hour_btn){
    	  changeColor(true);
          if(!hour_txt.getText().toString().equals("")&&hour_txt.getText().toString()!=null){
        	int current=Integer.parseInt(hour_txt.getText().toString());
        	// Values 1-24 go down by one with padding (10 becomes "09"), but 0 stays "00" instead
        	// of wrapping to 23.
        	if ((current <= 24)&&(current> 0)){
           		if((current-1 > 9)||(current-1<0))
   					hour_txt.setText((current-1)+"");
   				else
   					hour_txt.setText("0"+(current-1));
        	}
        	else 
           		 hour_txt.setText("00");
          }
          newtime = hour_txt.getText().toString()+":"+minute_txt.getText().toString();
          date_txt.setText(newdate+" "+newtime);
        } else if(v.getId() == R.id.add_minute_btn){
          changeColor(false);
          if(!minute_txt.getText().toString().equals("")&&minute_txt.getText().toString()!=null){
        	int current=Integer.parseInt(minute_txt.getText().toString());
        	// Adding to 59 wraps to "00"; 4 becomes "05" and 9 becomes "10".
        	if ((current >= 59)||(current< 0))
           		minute_txt.setText("00");
           	else{
           		if((current+1 > 9)||(current+1<0))
          		 minute_txt.setText((current+1)+"");
					else
						minute_txt.setText("0"+(current+1));
           	}
          }
          newtime = hour_txt.getText().toString()+":"+minute_txt.getText().toString();
          date_txt.setText(newdate+" "+newtime);
        } else if(v.getId() == R.id.subtract_minute_btn){
          changeColor(false);
          if(!minute_txt.getText().toString().equals("")&&minute_txt.getText().toString()!=null){
        	int current=Integer.parseInt(minute_txt.getText().toString());
        	// The first else belongs to the inner if and the second to the outer one, so 1-60
        	// steps down with padding (10 becomes "09") while 0 stays "00".
        	if ((current <= 60)&&(current> 0))
        		if((current-1 > 9)||(current-1<0))
   					minute_txt.setText((current-1)+"");
   				else
   					minute_txt.setText("0"+(current-1));
        	else 
           		 minute_txt.setText("00");
          }
          newtime = hour_txt.getText().toString()+":"+minute_txt.getText().toString();
          date_txt.setText(newdate+" "+newtime);
        }
      
    }
    
    /**
     * true highlights the hour panel and greys the minute panel, false the reverse, marking which
     * field the last step or edit touched.
     */
    private void changeColor(boolean choice){
	  if(choice){
		  hour_rll.setBackgroundColor(Color.parseColor("#fe7878"));
		  minute_rll.setBackgroundColor(Color.parseColor("#ababab"));
	    }else{
	      minute_rll.setBackgroundColor(Color.parseColor("#fe7878"));
	      hour_rll.setBackgroundColor(Color.parseColor("#ababab"));
	     }
    }
    
    /**
     * Returns the item with RESULT_OK whether or not it changed; the back key and the left title
     * button come here without saving, so propvalue keeps its earlier value.
     */
    private void backEvent() {
    	Intent intent = new Intent();
        intent.putExtra("checkitem", checkItemBean);
        setResult(RESULT_OK, intent);
        this.finish();
	}

	/**
	 * Dispatches title-bar and modify taps by view id; modify_date_time brings back the calendar
	 * and hides the time panel.
	 */
	public void clickButton(View v) {
		if (v.getId() == R.id.titleLeftButton) {
			this.backEvent();
		}
		else if (v.getId() == R.id.titleRightButton) {
			this.saveTimeToCheckItem();
		}
		else if(v.getId() == R.id.modify_date_time){
            calendar.setVisibility(View.VISIBLE);
            setting_time_lnl.setVisibility(View.GONE);
         }
	}
	
	/**
	 * Requires both fields non-empty and in range (hour 0-23, minute 0-59), showing a toast for
	 * each failing field, so two toasts can appear; false if either fails.
	 */
	private boolean checkTime() {
		boolean flag = true;

  		String starttime_hour = hour_txt.getText().toString();
  		if (starttime_hour == null || starttime_hour.equals("")) {
  			Toast.makeText(this, R.string.msg_needinput_time, Toast.LENGTH_SHORT).show();
  			flag = false;
  		}
  		else {
  			if ((Integer.parseInt(starttime_hour) > 23)||(Integer.parseInt(starttime_hour) < 0)) {
  	  			Toast.makeText(this, R.string.msg_needinput_time, Toast.LENGTH_SHORT).show();
  	  			flag = false;
  	  		}
  		}
  		
  		String starttime_minute = minute_txt.getText().toString();
  		if (starttime_minute == null || starttime_minute.equals("")) {
  			Toast.makeText(this, R.string.msg_needinput_time, Toast.LENGTH_SHORT).show();
  			flag = false;
  		}
  		else {
  			if ((Integer.parseInt(starttime_minute) > 59)||(Integer.parseInt(starttime_minute) < 0)) {
  	  			Toast.makeText(this, R.string.msg_needinput_time, Toast.LENGTH_SHORT).show();
  	  			flag = false;
  	  		}
  		}
  		return flag;
  	}

	/**
	 * Stores the value only when checkTime passes; otherwise the screen stays open. newtime is
	 * rebuilt here because focus edits do not update it.
	 */
	private void saveTimeToCheckItem(){
		if (checkTime()) {
			newtime = hour_txt.getText().toString()+":"+minute_txt.getText().toString();
			// If either part is empty, propvalue is cleared instead of set.
			if (newdate!=null&&!newdate.toString().equals("")&&newtime!=null&&!newtime.toString().equals("")) {
				String dt=newdate+" "+newtime;
				checkItemBean.setPropvalue(dt);
			}else{
				checkItemBean.setPropvalue("");
			}
			backEvent();
		}
	}
	
	
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// The back key is routed to backEvent and consumed, so the item still comes back with
		// RESULT_OK.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.backEvent();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
    
    /**
     * Picking a day stores it as yyyy-MM-dd in newdate, shows it in a toast, keeps the current
     * newtime, and swaps the calendar for the time panel.
     */
    class calendarItemClickListener implements MyCalendar.OnItemClickListener{
         public void OnItemClick(Date date){
           SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");   
           String strDate = sdf.format(date);
           Toast.makeText(getApplicationContext(), strDate+"", Toast.LENGTH_SHORT).show();
           newdate = strDate;
           date_txt.setText(newdate+" "+newtime);
           calendar.setVisibility(View.GONE);
           setting_time_lnl.setVisibility(View.VISIBLE);
         }
       }
}
