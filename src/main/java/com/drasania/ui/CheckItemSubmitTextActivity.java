/*
 * Edits a check item's value as text or a number and returns the item to the caller. onCreate
 * picks the layout from the input type and data type. "text" uses the text layout. "input" uses an
 * integer keyboard for "Long", a decimal keyboard for "Double", and a plain input layout
 * otherwise. Any other input type also gets the plain input layout. The field starts with the
 * current value, or the default value when there is none. Save buttons return only when the field
 * is non-empty, while the left title button and the back key return without saving.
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

import com.drasania.common.BaseApplication;
import com.drasania.model.DynamicItemBean;
import com.drasania.mpcontentcore.R;
import com.drasania.utils.ResoureExchange;

public class CheckItemSubmitTextActivity extends Activity{
	private DynamicItemBean checkItemBean;
	private EditText content;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must precede setContentView, which Android requires for window feature requests.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		// The extras are read before any layout is set, because the item's types decide which
		// layout to load.
		Bundle bundle = this.getIntent().getExtras();
		if(bundle!=null)
		{  
			this.checkItemBean = (DynamicItemBean) bundle.getSerializable("checkitem");
		}
		// All type comparisons ignore case, so "LONG" and "long" both select the integer layout.
		if(checkItemBean.getInputtype().equalsIgnoreCase("text")){
			this.setContentView(R.layout.checkitem_submit_text);
			this.content=(EditText)findViewById(R.id.mpc_checkitem_submit_text);
		} else if(checkItemBean.getInputtype().equalsIgnoreCase("input")){
			if(checkItemBean.getDatatype().equalsIgnoreCase("Long")){
				this.setContentView(R.layout.checkitem_submit_int);
				this.content=(EditText)findViewById(R.id.mpc_checkitem_submit_text);
				this.content.setInputType(InputType.TYPE_CLASS_NUMBER);
				// Selecting all on focus lets typing replace the prefilled number instead of
				// appending to it.
				this.content.setSelectAllOnFocus(true);
			} else if(checkItemBean.getDatatype().equalsIgnoreCase("Double")){
				this.setContentView(R.layout.checkitem_submit_float);
				this.content=(EditText)findViewById(R.id.mpc_checkitem_submit_text);
				this.content.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
				this.content.setSelectAllOnFocus(true);
			} else {
				this.setContentView(R.layout.checkitem_submit_input);
				this.content=(EditText)findViewById(R.id.mpc_checkitem_submit_text);
			}
		} else {
			this.setContentView(R.layout.checkitem_submit_input);
			this.content=(EditText)findViewById(R.id.mpc_checkitem_submit_text);
		}
		int titleLayoutId = R.layout.mpl_title;
		String titleLayoutName = BaseApplication.instance.getMetaDataValueFromAppByKey("title_style");
		if(titleLayoutName!=null&&!"".equals(titleLayoutName)){
			titleLayoutId=ResoureExchange.getInstance(this).getLayoutId(titleLayoutName); 
		}
		// The title views below exist only after this custom title layout is installed.
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, titleLayoutId);
		TextView title = (TextView)findViewById(R.id.titleText);
		
		title.setText(this.checkItemBean.getProplabel());
		
		ImageView titleRight = (ImageView)findViewById(R.id.titleRightButton);
		titleRight.setVisibility(ImageView.INVISIBLE);
		if(this.checkItemBean!=null){
			//缺省值和当前值
			if(this.checkItemBean.getDefaultValue()!=null&&
					!this.checkItemBean.getDefaultValue().equals("")){
				this.content.setText(this.checkItemBean.getDefaultValue());
			}
			// The current value is applied second, so it wins over the default: default "0" with
			// value "12" shows "12".
			if(this.checkItemBean.getPropvalue()!=null&&
					!this.checkItemBean.getPropvalue().equals(""))
			{
				this.content.setText(this.checkItemBean.getPropvalue());
			}
		}

	} 
	public void clickButton(View view)
	{
		if(view.getId()==R.id.titleRightButton)
		{
			//保存
			if(this.content.getText().toString()!=null&&!this.content.getText().toString().equals(""))
			{  
				saveTextToCheckItem();
				backEvent();
			}
		} 
		else if(view.getId()==R.id.titleLeftButton)
		{
			backEvent();			 
		} 
	}	
	/**
	 * The result is always RESULT_OK; the item differs from the one received only if
	 * saveTextToCheckItem ran first.
	 */
	private void backEvent()
	{
		Intent returnIntent = new Intent();
		returnIntent.putExtra("checkitem",this.checkItemBean);
		setResult(Activity.RESULT_OK,returnIntent);
		finish();
	}
	public void submitClick(View target)
	{
		//save
		if(target.getId()==R.id.mpc_checkitem_submit_button)
		{   
			if(this.content.getText().toString()!=null&&!this.content.getText().toString().equals(""))
			{    
				saveTextToCheckItem();
				backEvent();
			}		 
		} 
		else  if(target.getId()==R.id.mpc_checkitem_submit_clear)
		{   
			// Empties only the field; the item keeps its old value until a non-empty save.
			this.content.setText("");
		}
	}	 
	/**
	 * Empty text stores "", but both save paths here call this only with non-empty text.
	 */
	private void saveTextToCheckItem(){
		//保存
		if(this.content.getText().toString()!=null&&!this.content.getText().toString().equals(""))
		{
			this.checkItemBean.setPropvalue(this.content.getText().toString());
		}
		else
		{
			this.checkItemBean.setPropvalue("");
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
	     // Back returns without copying the typed text into the item.
	     if (keyCode == KeyEvent.KEYCODE_BACK) { 
	    	 backEvent();
	    	 return true;
	       }
	     return super.onKeyDown(keyCode, msg); 
	   }
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
		super.onActivityResult(requestCode, resultCode, data); 
	
	}
}
