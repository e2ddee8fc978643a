/*
 * Lets the user pick a date for one check item and returns the item to the calling screen.
 * onCreate reads the item from the intent extras and picks the starting date: the current date
 * first, then the item's default value, then any saved result, with each later non-empty value
 * winning. The picker starts on that date, and dateListener keeps newdate in step with it. On
 * submit the date is checked against the item's optional regex, stored as the result and returned
 * through backEvent.
 */
package com.drasania.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.drasania.model.MPC_CheckItemBean;
import com.drasania.model.MPC_CheckObjectBean;
import com.drasania.model.MPC_CheckStepItemBean;
import com.drasania.model.MPC_CheckTypeItemBean;
import com.drasania.model.VP_DestinationBean;
import com.drasania.mpccore.R;
import com.drasania.utils.OFUtils;
import com.drasania.view.MyToast;

import java.util.Calendar;

public class MPC_CheckItemSubmitDateActivity extends Activity
{

    /**
     * Context beans passed in by the caller; only checkItemBean is read or changed in this screen.
     */
    private VP_DestinationBean destinationBean;
    private MPC_CheckTypeItemBean checkTypeItemBean;
    private MPC_CheckStepItemBean checkStepItemBean;
    private MPC_CheckObjectBean checkObjectBean;
    private MPC_CheckItemBean checkItemBean;
    

    private DatePicker content;
    private TextView outletName;

    /**
     * Date string written by onCreate and dateListener and read on submit; it is the value saved
     * as the item's result.
     */
    private String newdate;
    

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Without extras every bean stays null and the picker is not set up.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null)
        {
            destinationBean = (VP_DestinationBean) bundle.getSerializable("destination");
            checkTypeItemBean = (MPC_CheckTypeItemBean) bundle.getSerializable("checktype");
            checkStepItemBean = (MPC_CheckStepItemBean) bundle.getSerializable("checkstep");
            checkObjectBean = (MPC_CheckObjectBean) bundle.getSerializable("checkobject");
            checkItemBean = (MPC_CheckItemBean) bundle.getSerializable("checkitem");
        }

        this.setContentView(R.layout.mpc_checkitem_submit_date);

        content = (DatePicker) this.findViewById(R.id.mpc_checkitem_submit_text);

        if (checkItemBean != null)
        {
        	newdate = OFUtils.getCurrentDate();
            if(checkItemBean.getDefaultValue()!=null && !checkItemBean.getDefaultValue().equals(""))
            	newdate = checkItemBean.getDefaultValue();
            
            // Because the result is checked last, a saved result overrides the default value,
            // which overrides today's date.
            if(checkItemBean.getResult()!=null && !checkItemBean.getResult().equals(""))
            	newdate = checkItemBean.getResult();
            
            initDatePicker(newdate);

            outletName = (TextView) this.findViewById(R.id.mpc_checkitem_dialog_title);
            outletName.setText(checkItemBean.getItemName());
        }
    }

    /**
     * Rebuilds newdate on every change. DatePicker months are zero-based, so one is added, and a
     * month or day below 10 gets a leading zero; monthOfYear 2 and dayOfMonth 5 give "03" and
     * "05".
     */
    DatePicker.OnDateChangedListener dateListener = new DatePicker.OnDateChangedListener() 
    {
        //创建OnDateChangedListener事件监听器，监听DatePicker改变的事件
       	@Override
    	public void onDateChanged(DatePicker view, int year,int monthOfYear, int dayOfMonth) 
        {
       		String y=String.valueOf(year);  
       		String m=String.valueOf((monthOfYear+1));  
       		if((monthOfYear+1)<10)  
       			m="0"+m;  
       		String d=String.valueOf(dayOfMonth);  
       		if(dayOfMonth<10)  
       			d="0"+d;  
       		//更改日期时获取新日期  
       		newdate = y+"-"+m+"-"+d;  
        }         
    };  
  
    //用指定日期初始化DatePicker控件  
    protected void initDatePicker(String date)
    {   
        Calendar c=Calendar.getInstance();
        
        // Reads fixed positions: characters 0-3 are the year, 5-6 the month and everything from 8
        // on the day, so the string must be year-month-day with a four-digit year and a two-digit
        // month. The month is made zero-based for Calendar.
        int year = Integer.parseInt(date.substring(0,4));
        int month = Integer.parseInt(date.substring(5,7))-1;
        int day = Integer.parseInt(date.substring(8));

        // Calendar is lenient by default, so out-of-range parts roll over; reading the fields back
        // gives the picker a valid year, month and day.
        c.set(year, month ,day);
        content.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), dateListener);
    }   
    
    /**
     * Returns the item as RESULT_OK, with or without a new result, and closes; every exit from
     * this screen comes through here.
     */
    private void backEvent()
    {

    	Intent mIntent = new Intent();
    	mIntent.putExtra("checkitem", checkItemBean);
        this.setResult(Activity.RESULT_OK, mIntent);
        this.finish();
    }

    public void backClick(View target)
    {
        int btnid = target.getId();

        if (btnid == R.id.customer_title_back_btn)
        {
            backEvent();
        }
    }

    public void rightClick(View target)
    {
        int btnid = target.getId();
        if (btnid == R.id.customer_title_rightbutton)
        {
        	
        }
    }

    public void submitClick(View target)
    {
    	int btnid = target.getId();
    	
    	if(btnid == R.id.mpc_checkitem_submit_button)
        {
    		// Validation runs only when the item has a non-empty regex, and String.matches
    		// requires the whole date to match it. On a mismatch the screen stays open, and a
    		// message appears only if one is configured.
    		if(checkItemBean.getRegex()!=null && !checkItemBean.getRegex().equals("") && 
    				!newdate.matches(checkItemBean.getRegex()))
    		{
    			if(checkItemBean.getRegexMsg()!=null)
    				MyToast.makeText(this, checkItemBean.getRegexMsg(), 1).show();
    		}
    		else
    		{
        		saveTextToCheckItem();
                backEvent();
    		}
        }
    	else if(btnid == R.id.mpc_checkitem_submit_clear)
    	{
    		// This button leaves without saving, so the item returns with the result it already
    		// had.
    		backEvent();
    	}
    }

    private void saveTextToCheckItem()
    {
    	content.clearFocus();
    	
        String resultval = newdate;
        // A null or empty date is stored as an empty result, never as null.
        if (resultval != null && !resultval.toString().equals(""))
        {
            checkItemBean.setResult(resultval);
        }
        else
        {
        	checkItemBean.setResult("");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        
        // Back is consumed and acts like the back button; other keys get the default handling.
        boolean iskeydown = true;

        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            backEvent();
        }
        else
            iskeydown = super.onKeyDown(keyCode, event);

        return iskeydown;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);        
    }
}
