/*
 * Edits a check item's value as free text, an integer or a decimal, choosing the layout by item
 * type ("decimal", "integer" or "text", compared case-insensitively). The field is prefilled with
 * the default value, which any saved result then overrides. Submit ignores empty input. Otherwise
 * it checks the optional regex and either stores the value and closes or shows the regex message
 * and stays. Back paths close without storing typed text, so the bean returns unchanged apart from
 * a clear.
 */
package com.drasania.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.drasania.model.MPC_CheckItemBean;
import com.drasania.model.MPC_CheckObjectBean;
import com.drasania.model.MPC_CheckStepItemBean;
import com.drasania.model.MPC_CheckTypeItemBean;
import com.drasania.model.VP_DestinationBean;
import com.drasania.mpccore.R;
import com.drasania.view.MyToast;

public class MPC_CheckItemSubmitTextActivity extends Activity {
	
	private MPC_CheckObjectBean checkObjectBean;
	private MPC_CheckItemBean   checkItemBean;
	private MPC_CheckTypeItemBean checkTypeItemBean;
	private MPC_CheckStepItemBean  checkStepItemBean;
	private VP_DestinationBean destinationBean;
	
	private TextView outletName;
	private EditText content;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		 Bundle bundle=getIntent().getExtras();
		 if(bundle!=null){
			 destinationBean = (VP_DestinationBean)bundle.getSerializable("destination");
			 checkTypeItemBean =  (MPC_CheckTypeItemBean)bundle.getSerializable("checktype");
			 checkStepItemBean =  (MPC_CheckStepItemBean)bundle.getSerializable("checkstep");
			 checkObjectBean =  (MPC_CheckObjectBean)bundle.getSerializable("checkobject");
			 checkItemBean =  (MPC_CheckItemBean)bundle.getSerializable("checkitem");
		 }
		 
		//输入界面为int还是float类型，显示界面不同
		if(checkItemBean.getItemType().equalsIgnoreCase("decimal"))
			setContentView(R.layout.mpc_checkitem_submit_float);
		else if(checkItemBean.getItemType().equalsIgnoreCase("integer"))
			setContentView(R.layout.mpc_checkitem_submit_int);
		else if(checkItemBean.getItemType().equalsIgnoreCase("text"))
			setContentView(R.layout.mpc_checkitem_submit_text);
		
		content = (EditText)findViewById(R.id.mpc_checkitem_submit_text);
		
		if(checkItemBean!=null){
			// The result is applied after the default, so a saved value replaces it: default "0"
			// and result "12" show "12".
			if(checkItemBean.getDefaultValue()!=null && !checkItemBean.getDefaultValue().equals("")){//默认值
				content.setText(checkItemBean.getDefaultValue());
			}
			if(checkItemBean.getResult()!=null && !checkItemBean.getResult().equals("")){//前一次有留存值
				content.setText(checkItemBean.getResult());
			}
			outletName = (TextView)findViewById(R.id.mpc_checkitem_dialog_title);
			outletName.setText(checkItemBean.getItemName());
		}
	}
	
	/**
	 * Hides the keyboard before the activity finishes.
	 */
	private void hideSIP(EditText editText){
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);  
	}
	
	/**
	 * Does not save the text; only submit and clear update the result.
	 */
	private void backEvent(){
		hideSIP(content);
		Intent intent =new Intent();
		intent.putExtra("checkitem",checkItemBean);
		this.setResult(RESULT_OK, intent);	
		finish();
	}

	public void backClick(View argView) {
		if (argView.getId() == R.id.customer_title_back_btn) {
			backEvent();
		} 
	}

	public void rightClick(View argView) {
		if (argView.getId() == R.id.customer_title_rightbutton) {

		}
	}
	public void submitClick(View argView) {
		if (argView.getId() == R.id.mpc_checkitem_submit_button) {//提交
			
			/* 有正则表达式 ，进行正则表达式验证 */
			if(content.getText().toString()!=null && !content.getText().toString().equals("")){
				if(checkItemBean.getRegex()!=null && !checkItemBean.getRegex().equals("")){
					// matches() requires the whole text to match, so regex "\\d{1,3}" accepts
					// "123" but not "1234".
					if(!checkItemBean.getRegex().equals("") && content.getText().toString().matches(checkItemBean.getRegex())){
						saveTextToCheckItem();
						backEvent();
					}else{
						// Without a message, invalid input leaves the screen open with no
						// feedback.
						if(checkItemBean.getRegexMsg()!=null){
							MyToast.makeText(this, checkItemBean.getRegexMsg() ,Toast.LENGTH_LONG).show();
						}
					}
				}else{
					saveTextToCheckItem();
					backEvent();
				}
			}
		}
		else if (argView.getId() == R.id.mpc_checkitem_submit_clear) {//清
			// Clear keeps the screen open; with the text empty, saveTextToCheckItem stores "".
			content.setText("");
			saveTextToCheckItem();//更新checkItem result为null状态
		}
	}

	/**
	 * For integer items the value is normalized by parseInt, so "007" becomes "7", and non-numeric
	 * or out-of-range text becomes "". Decimal and text values are stored as typed.
	 */
	private void saveTextToCheckItem(){
		if(content.getText().toString()!=null && !content.getText().toString().equals("")){
			if(checkItemBean.getItemType().equalsIgnoreCase("integer"))
			{
				try {
					checkItemBean.setResult(""+ Integer.parseInt(content.getText().toString()));
				} catch (NumberFormatException e) {
					checkItemBean.setResult("");
				}
			}
			else{
				checkItemBean.setResult(content.getText().toString());
			}
		}else{
			checkItemBean.setResult("");
		}
	}
	
	/**
	 * Back exits through backEvent without saving typed text.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)   {  
	       boolean result;
	       switch (keyCode)  {
	       case KeyEvent.KEYCODE_BACK:
	    	   this.backEvent();
	           // Yes, we consumed this;
	           result = true;
	           break;
	       default:
	           // Call Activity.onKeyDown() for results we don't
	           // want to handle.
	           result = super.onKeyDown(keyCode, event);
	           break;
	       }
	       return result;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}	
	  
}
