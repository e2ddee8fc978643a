/*
 * Lets the user change their password, checking the input locally before anything is sent.
 * onCreate caches the stored password from UserModel, and clickButton runs the local checks; only
 * when all of them pass does changePwd post a request through HttpEngine on the shared
 * HttpTaskPool. The reply reaches modifyPasswordHandler, which reads the status from the static
 * HttpMsg fields. On success it saves the new password and shows a dialog that also moves init
 * from 0 to 1 and finishes with RESULT_OK. When init is 0 the cancel button is hidden and a notice
 * dialog is shown, and back then finishes with RESULT_CANCELED.
 */
package com.drasania.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.drasania.common.SettingsModel;
import com.drasania.common.UserModel;
import com.drasania.http.HttpEngine;
import com.drasania.http.HttpMsg;
import com.drasania.http.HttpTaskPool;
import com.drasania.http.request.RequestBuilder;
import com.drasania.http.response.ResponseParse;
import com.drasania.mplportal.R;
import com.drasania.utils.OFUtils;
import com.drasania.view.MyToast;
import com.drasania.view.MyTransparentDialog;

import java.util.Map;

public class MPL_ModifyPasswordActivity extends Activity{
	private MyTransparentDialog waitbar;
	private TextView cancelBtn,updateBtn;
	private EditText pwd_original,pwd_new,pwd_confirmnew;
	private String originalPwdStr,newPassWord;
	/**
	 * Set in onDestroy; the response handler checks it so the success dialog is not built for an
	 * activity that is already gone when a late reply arrives.
	 */
	private boolean destroyed;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mpl_modify_password);
		
		TextView title = (TextView) findViewById(R.id.titleTxt);
		title.setText(getString(R.string.modify_pwd));
		
		cancelBtn = (TextView) findViewById(R.id.cancelBtn);
		// With init 0 the cancel button is hidden, so the screen can be left only by a successful
		// change or by back, which then reports RESULT_CANCELED; the notice dialog cannot be
		// cancelled and its button only closes it.
		if(UserModel.instance.getInit() == 0){
			cancelBtn.setVisibility(View.INVISIBLE);
			
			new AlertDialog.Builder(this)  
			.setTitle(getString(R.string.simpledialog_title))
            .setMessage(getString(R.string.msg_change_pwd))   
            .setCancelable(false)
            .setPositiveButton(getString(R.string.cancle_download), new  DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog,
                     int whichButton) {
                     }})
             .create().show();
            }
		updateBtn = (TextView) findViewById(R.id.updateBtn);
		// The change needs the server, so the update button stops being clickable when there is no
		// network or the user is in offline mode.
		if(!OFUtils.isNetworkAvailable(this) || UserModel.instance.isOfflineMode()){
			updateBtn.setClickable(false);
		}
		pwd_original = (EditText) findViewById(R.id.pwd_original);
		pwd_new = (EditText) findViewById(R.id.pwd_new);
		pwd_confirmnew = (EditText) findViewById(R.id.pwd_confirmnew);
		// This snapshot is what the "original password" field is compared against; no server check
		// is made for it.
		originalPwdStr = UserModel.instance.getPassword();
	}
	public void clickButton(View target) {
		if (target.getId() == R.id.updateBtn) {
			// The checks run in this order and the first failure wins, showing a toast and
			// clearing only the fields involved. Example: original correct, new "abc12", confirm
			// "abc12" gives notice5 and clears both new fields but keeps the original.
			if(pwd_original.getText().toString().equals("")){
				Toast.makeText(this, R.string.notice, Toast.LENGTH_SHORT).show();
			}else if(pwd_new.getText().toString().equals("")){
				Toast.makeText(this, R.string.notice2, Toast.LENGTH_SHORT).show();
			}else if(pwd_confirmnew.getText().toString().equals("")){
				Toast.makeText(this, R.string.notice3, Toast.LENGTH_SHORT).show();
			}else if(pwd_new.getText().toString().length() < 6 || pwd_confirmnew.getText().toString().length() < 6){
				Toast.makeText(this, R.string.notice5, Toast.LENGTH_SHORT).show();
				pwd_new.setText("");
				pwd_confirmnew.setText("");
			}else if(!pwd_original.getText().toString().equals(originalPwdStr)){
				Toast.makeText(this, R.string.pwd_original_unfit, Toast.LENGTH_SHORT).show();
				pwd_original.setText("");
			}else if(originalPwdStr.equals(pwd_new.getText().toString())){
				Toast.makeText(this, R.string.original_new_fit, Toast.LENGTH_SHORT).show();
				pwd_new.setText("");
				pwd_confirmnew.setText("");
			}else if(!pwd_new.getText().toString().equals(pwd_confirmnew.getText().toString())){
				Toast.makeText(this, R.string.pwd_new_unfit, Toast.LENGTH_SHORT).show();
				pwd_confirmnew.setText("");
			}else{
				changePwd();
			}
			
		}else if (target.getId() == R.id.cancelBtn) {
			setResult(RESULT_OK);
			finish();
		}
	}
	
	/**
	 * Any earlier dialog is dismissed first so repeated submits do not stack dialogs; the dialog
	 * cannot be cancelled, which blocks input until the handler dismisses it.
	 */
	private void showWaitBar() {
		if (waitbar != null)
			waitbar.dismiss();

		waitbar = new MyTransparentDialog(this, getResources().getString(
				R.string.loading));
		waitbar.setCanceledOnTouchOutside(false);
		waitbar.setCancelable(false);
		waitbar.show();
	}
	
	private void changePwd(){
		showWaitBar();
		// Captured here because the handler and the success dialog save this value later, so edits
		// made after sending do not change what is stored.
		newPassWord = pwd_new.getText().toString();
		// The current password sent is the stored one from UserModel; validation has already made
		// it equal to the field text.
		HttpEngine g_httpEngine = new HttpEngine(SettingsModel.instance.getService_Url(), RequestBuilder.getChangePasswordJson_Request (UserModel.instance.getAutoId(),UserModel.instance.getPassword(),newPassWord),"POST",this);
		g_httpEngine.setHandlerType(0);
		g_httpEngine.setHttpListener(modifyPasswordHandler);
		HttpTaskPool.getInstance().submit(g_httpEngine);
	}
	@SuppressLint("HandlerLeak")
	private Handler modifyPasswordHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			// what 1 carries the response body under "resp"; what 2 means the request failed.
			if(msg.what==1){
				if (waitbar != null){
					waitbar.dismiss();
				}
				Map<String, Object> returnMap = ResponseParse.parseModifyPwdResponseFromJson(msg.getData().getByteArray("resp"));
				// Parsing must come first because it fills the static HttpMsg status fields that
				// this check and the branches below read; if the check handles a timeout or
				// lockout, nothing more is shown here.
				if(!ResponseParse.handleTimeoutandLockout(MPL_ModifyPasswordActivity.this, HttpMsg.response_st,HttpMsg.response_msg)){
					
				if(returnMap != null){
					// Status "0" is success; the password is saved before the destroyed check, so
					// it persists even when the screen is already gone.
					if(HttpMsg.response_st.equals("0")){
						UserModel.instance.setPassword(newPassWord);
						UserModel.instance.save();
						if(!destroyed){
							processModifyPwdSucess();
						}
					}else if (HttpMsg.response_msg!=null&&!"".equals(HttpMsg.response_msg)){
						MyToast.makeText(MPL_ModifyPasswordActivity.this, HttpMsg.response_msg, Toast.LENGTH_SHORT).show();
					}else{
						MyToast.makeText(MPL_ModifyPasswordActivity.this, R.string.modify_pwd_fail, Toast.LENGTH_SHORT).show();
					}
				}else{
					MyToast.makeText(MPL_ModifyPasswordActivity.this, R.string.modify_pwd_fail, Toast.LENGTH_SHORT).show();
				}
				}
				
			}else if(msg.what==2){
				if (waitbar != null)
					waitbar.dismiss();
				// In offline mode the failure is kept silent.
				if(!UserModel.instance.isOfflineMode()){
					MyToast.makeText(MPL_ModifyPasswordActivity.this, R.string.communication_failed, Toast.LENGTH_LONG).show();
				}
			}
		}
	};
	/**
	 * The dialog's button saves the password again, switches init from 0 to 1 so later back
	 * presses report RESULT_OK, and closes the screen with RESULT_OK.
	 */
	private void processModifyPwdSucess() {
		cancelBtn.setVisibility(View.VISIBLE);
		new AlertDialog.Builder(this)  
		.setTitle(getString(R.string.simpledialog_title))
        .setMessage(getString(R.string.modify_pwd_success))   
        .setCancelable(false)
        .setPositiveButton(getString(R.string.cancle_download), new  DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog,
                 int whichButton) {
        	   UserModel.instance.setPassword(newPassWord);
        	   if(UserModel.instance.getInit() == 0){
        		   UserModel.instance.setInit(1);
        	   }
        	   UserModel.instance.save();
        	   setResult(RESULT_OK);
      			finish();
                 }		
        		})
         .show();
        }
	@Override
	protected void onDestroy() {
		destroyed = true;
		super.onDestroy();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flagReturn = false;

		// Handle the back button
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back always finishes the screen: RESULT_OK once init is 1, RESULT_CANCELED while it
			// is still 0.
			if(UserModel.instance.getInit() == 1){
			setResult(RESULT_OK);
			finish();
			}else{
				setResult(RESULT_CANCELED);
				finish();
			}
		} else {
			flagReturn = super.onKeyDown(keyCode, event);
		}
		return flagReturn;
	}

}
