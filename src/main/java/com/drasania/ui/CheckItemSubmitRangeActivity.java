/*
 * Edits a two-part range value: the user fills a start and an end field, and saving stores them as
 * start + "[OF]" + end in the item's propvalue and returns the item with RESULT_OK. The item's
 * datatype picks the keyboard: numeric for Long, decimal for Double, text for String. Both fields
 * are prefilled from the default value, then from propvalue if that is set. Leaving without saving
 * returns the item with its propvalue as it was.
 */
package com.drasania.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drasania.common.BaseApplication;
import com.drasania.model.DynamicItemBean;
import com.drasania.mpcontentcore.R;
import com.drasania.utils.ResoureExchange;

import java.math.BigDecimal;

public class CheckItemSubmitRangeActivity extends Activity {
    
    private DynamicItemBean checkItemBean=null;
    private EditText range1;
    private EditText range2;
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.checkitem_submit_range);
		
		int titleStyle=R.layout.mpl_title;
        String layoutstyle = BaseApplication.instance.getMetaDataValueFromAppByKey("title_style");
        if(layoutstyle!=null && !"".equals(layoutstyle)){
			titleStyle=ResoureExchange.getInstance(this).getLayoutId(layoutstyle);
		}
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,titleStyle);
		
        Bundle bundle = this.getIntent().getExtras();
        if(bundle!=null)
        	this.checkItemBean=(DynamicItemBean)bundle.getSerializable("checkitem");
        
        this.initActivity();
        
    }
    
    private void initActivity(){
    	TextView titleText = (TextView) findViewById(R.id.titleText);
    	titleText.setText(checkItemBean.getProplabel());
    	
    	ImageView save=(ImageView) findViewById(R.id.titleRightButton);
    	save.setVisibility(View.VISIBLE);
    	save.setImageDrawable(getResources().getDrawable(R.drawable.icon_save));
    	
		this.range1=(EditText)this.findViewById(R.id.mpj_checkitem_submit_range1);
		this.range2=(EditText)this.findViewById(R.id.mpj_checkitem_submit_range2);
		
		// A datatype other than these three keeps the input types set in the layout.
		if(checkItemBean.getDatatype().equalsIgnoreCase("Long")){
	    	range1.setInputType(InputType.TYPE_CLASS_NUMBER);
	    	range2.setInputType(InputType.TYPE_CLASS_NUMBER);
		}else if (checkItemBean.getDatatype().equalsIgnoreCase("Double")) {
			range1.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
	    	range2.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		}else if (checkItemBean.getDatatype().equalsIgnoreCase("String")){
			range1.setInputType(InputType.TYPE_CLASS_TEXT);
			range2.setInputType(InputType.TYPE_CLASS_TEXT);
		}
		
    	if (this.checkItemBean!=null) {
    		String range1str = "";
    		String range2str="";
    		// The stored form is split by bracket position: start is everything before the first
    		// '[', end everything after the first ']'. For "5[OF]12", '[' is at 1 and ']' at 4,
    		// giving "5" and "12". propvalue is read second, so it overrides the default.
    		if (checkItemBean.getDefaultValue()!=null && !checkItemBean.getDefaultValue().equals("")) {
    			int start = checkItemBean.getDefaultValue().indexOf("[");
    			int end = checkItemBean.getDefaultValue().indexOf("]");
    			range1str = checkItemBean.getDefaultValue().substring(0, start);
    			range2str = checkItemBean.getDefaultValue().substring(end+1);
    		}
    		if (checkItemBean.getPropvalue()!=null && !checkItemBean.getPropvalue().equals("")) {
    			int start = checkItemBean.getPropvalue().indexOf("[");
    			int end = checkItemBean.getPropvalue().indexOf("]");
    			range1str = checkItemBean.getPropvalue().substring(0, start);
    			range2str = checkItemBean.getPropvalue().substring(end+1);
			}
    		range1.setText(range1str);
    		range2.setText(range2str);
		}
    }
    
    
    public void clickButton(View v) {
        if(v.getId()==R.id.titleRightButton){
        	this.saveTextToCheckItem();
        }else if(v.getId()==R.id.titleLeftButton){
        	this.backEvent();
        }
    }
    
    /**
     * Shared by cancel and by a successful save; the item carries whatever propvalue it holds at
     * that moment.
     */
    private void backEvent(){
    	Intent intent = new Intent();
        intent.putExtra("checkitem", checkItemBean);
        setResult(RESULT_OK, intent);
        this.finish();
	}
    
	/**
	 * Both fields must be non-empty; the order check then decides between saving and a toast.
	 */
	private void saveTextToCheckItem(){
		
		if (range1.getText().toString() != null && !range1.getText().toString().equals("")
				&& range2.getText().toString() != null
				&& !range2.getText().toString().equals("")) {
			if (isRangeOrdered(range1.getText().toString(), range2.getText().toString())) {
				String result = range1.getText().toString()+"[OF]"+range2.getText().toString();
				checkItemBean.setPropvalue(result);
				this.backEvent();
			} else {
				Toast.makeText(this, R.string.msg_startnum_more_endnum, Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, R.string.data_deficiency, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Compares as BigDecimal after trimming, so "1.50" and "1.5" count as equal and pass, while
	 * "10" then "2" fails. If either side is not a number the check passes, which lets String
	 * ranges through.
	 */
	private boolean isRangeOrdered(String start, String end) {
		try {
			return new BigDecimal(start.trim()).compareTo(new BigDecimal(end.trim())) <= 0;
		} catch (NumberFormatException e) {
			return true;
		}
	}
	
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// The back key is routed to backEvent and consumed, returning the item without saving the
		// fields.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.backEvent();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
}
