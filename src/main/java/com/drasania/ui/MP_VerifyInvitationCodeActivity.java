/*
 * Takes an invitation code and hands it to a registration screen, or logs in directly as the
 * stored temporary user. The login response reaches loginHandler, which on success saves the
 * account and then follows one of three paths: finish at once when a title was passed in, run the
 * soft-update check, or create the database and download the menu config. The waitbar dialog and
 * the canceled flag are shared by these steps, and loginHandler drops its response once the dialog
 * has been cancelled. The caller learns the outcome through RESULT_OK or RESULT_CANCELED.
 */
package com.drasania.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drasania.common.BaseApplication;
import com.drasania.common.BaseSQLiteHelper;
import com.drasania.common.SettingsModel;
import com.drasania.common.UserModel;
import com.drasania.http.HttpEngine;
import com.drasania.http.HttpMsg;
import com.drasania.http.HttpTaskPool;
import com.drasania.http.request.RequestBuilder;
import com.drasania.http.response.LoginResponse;
import com.drasania.http.response.ResponseParse;
import com.drasania.model.MainMenuItemBean;
import com.drasania.mplportal.R;
import com.drasania.service.MPLPortal_MainMenuService;
import com.drasania.softupdate.SoftUpdateManager;
import com.drasania.softupdate.model.SoftUpdateItem;
import com.drasania.utils.ResoureExchange;
import com.drasania.view.MyToast;
import com.drasania.view.MyTransparentDialog;

import java.util.ArrayList;

public class MP_VerifyInvitationCodeActivity extends Activity
{
	private EditText invitation_code_txt;
	/**
	 * Comes from the "title" extra. A non-empty value is forwarded to registration and also makes
	 * a successful login finish at once, skipping the update check and menu download.
	 */
	private String titleStr = "";
	/**
	 * Sent with both the login and the menu request; it stays 0 if the package lookup in
	 * initActivity fails.
	 */
	private int appVerCode = 0;
	/**
	 * Only one dialog exists at a time, because showWaitBar dismisses any previous one before
	 * creating the next.
	 */
	private Dialog waitbar;
	/**
	 * Set by the dialog's cancel listener and reset on every showWaitBar call, so it only reflects
	 * the current request.
	 */
	private boolean canceled = false;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires requestWindowFeature before setContentView, and setFeatureInt
		// afterwards once the window is built.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_verify_invitation_code);
		int titleResId = R.layout.mpl_title;
		String titleStyle = BaseApplication.instance.getMetaDataValueFromAppByKey("title_style");
		// A non-empty "title_style" meta-data value is looked up as a layout name; otherwise the
		// default mpl_title layout is used.
		if (titleStyle != null && !"".equals(titleStyle)){
			titleResId = ResoureExchange.getInstance(this).getLayoutId(titleStyle);
		}
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, titleResId);
		Bundle extras = this.getIntent().getExtras();
		if (extras != null){
			// getString can yield null here; every later use of titleStr treats null the same as
			// empty.
			titleStr = extras.getString("title");
		}
		initActivity();
		
		// Show the registration lead screen on first use, if the app enables it
		boolean needLeadFlag = BaseApplication.instance.getBooleanMetaDataValueFromAppByKey("need_register_lead");
		if (needLeadFlag && SettingsModel.instance.isFirstRegisterLead()){
			// Launched 100 ms later on the main thread with request code 122. onActivityResult
			// keeps this screen open when that screen returns RESULT_OK.
			new Handler().postDelayed(new Runnable(){
	            public void run() {
					Intent intent = new Intent(MP_VerifyInvitationCodeActivity.this,MPL_LeadActivity.class);
					intent.putExtra("canBack", false);
					intent.putExtra("from", "register");
					MP_VerifyInvitationCodeActivity.this.startActivityForResult(intent, 122);
	            }
	        }, 100L);
		}
		
	}


	private void initActivity()
	{
		ImageView titleRight = (ImageView) this.findViewById(R.id.titleRightButton);
		titleRight.setVisibility(View.INVISIBLE);
		
		TextView title = (TextView) this.findViewById(R.id.titleText);
		if (titleStr != null && !"".equals(titleStr)){
			title.setText(titleStr);
		} else {
			title.setText(getString(R.string.to_register_new_user));
		}
		
		invitation_code_txt = (EditText) this.findViewById(R.id.invitation_code_txt);
		
		Button continue_try_btn = (Button)this.findViewById(R.id.continue_try_btn);
		// The button is shown only when a temporary user name is stored, because sendLoginRequest
		// logs in with that name.
		if (SettingsModel.instance.getTemporaryUser() != null && !SettingsModel.instance.getTemporaryUser().equals("")){
			continue_try_btn.setVisibility(View.VISIBLE);
		} else {
			continue_try_btn.setVisibility(View.GONE);
		}
		
		PackageManager pm = this.getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(
					BaseApplication.instance.getPackageName(), 0);
			// If the lookup throws, appVerCode keeps its initial 0.
			appVerCode = pi.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public void clickButton(View target){
		// Dispatches on the clicked view's id; ids other than the three checked here are ignored.
		if (target.getId() == R.id.titleLeftButton){
			back();
		} else if (target.getId() == R.id.next_step_btn){
			String codeStr = invitation_code_txt.getText().toString();
			// toString never returns null here, so in practice only an empty field is rejected.
			if (codeStr == null || codeStr.equals("")){
				Toast.makeText(this, R.string.please_input_invitation_code, Toast.LENGTH_LONG).show();
				invitation_code_txt.setText("");
				return;
			}
			Intent registIntent = new Intent(this,MPL_RegisterActivity.class);
			registIntent.putExtra("code", codeStr);
			if (titleStr != null && !titleStr.equals("")){
				registIntent.putExtra("title", titleStr);
			}
			// Request code 15. onActivityResult passes registration's RESULT_OK or RESULT_CANCELED
			// on to this screen's own caller.
			this.startActivityForResult(registIntent, 15);
		} else if (target.getId() == R.id.continue_try_btn){
			sendLoginRequest();
		}
	}
	
	//Handle user login
	@SuppressLint("HandlerLeak")
	private Handler loginHandler = new Handler() {
		// what 1 carries the response bytes under "resp", and what 2 means the request failed. The
		// dialog is dismissed first in every case; if the user cancelled, the result is then
		// ignored. Status "0" means success; otherwise the server message is shown, or a generic
		// error when that message is empty.
		public void handleMessage(Message msg) {
			if (waitbar != null) {
				waitbar.dismiss();
			}

			if (!canceled) {
				if (msg.what == 1) {
					LoginResponse resp = ResponseParse
							.getLoginResponseFromJson(msg.getData()
									.getByteArray("resp"));
					if (resp == null) {
						MyToast.makeText(MP_VerifyInvitationCodeActivity.this,
								R.string.login_msg_handle_error, Toast.LENGTH_LONG).show();
					} else {
						if (resp.getSt() != null && resp.getSt().equals("0")) {
							processWhenLoginSuccess(resp);
						} else if (resp.getMg() != null && !"".equals(resp.getMg())) {
							MyToast.makeText(MP_VerifyInvitationCodeActivity.this,
									resp.getMg(), Toast.LENGTH_LONG).show();
						} else {
							MyToast.makeText(MP_VerifyInvitationCodeActivity.this,
									R.string.login_msg_handle_error, Toast.LENGTH_LONG).show();
						}
					}
				} else if (msg.what == 2) {
					MyToast.makeText(MP_VerifyInvitationCodeActivity.this,
							R.string.communication_failed, Toast.LENGTH_LONG).show();
				}
			}
		}
	};
	@SuppressLint("HandlerLeak")
	private Handler receiveMsgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// -1 clears pending HTTP tasks, closes the screen and cancels the notification. -2
			// continues exactly as when the login carries no update item: create the user
			// database, then download the menu.
			if (msg.what == -1) {// cancel
				HttpTaskPool.getInstance().clear();
				MP_VerifyInvitationCodeActivity.this.finish();
				BaseApplication.instance.CancelNotifyMsg();
			} else if (msg.what == -2) {
				BaseApplication.instance.createDB(UserModel.instance.getLoginId());
				downloadMenuConfig();
			}
		}
	};
	private void showWaitBar() {
		if (waitbar != null) {
			waitbar.dismiss();
			waitbar = null;
		}
		canceled = false;
		waitbar = new MyTransparentDialog(this, this.getResources()
				.getString(R.string.loading));
		waitbar.setCanceledOnTouchOutside(false);
		waitbar.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				canceled = true;
			}
		});
		waitbar.show();
	}
	
	private void sendLoginRequest(){
		showWaitBar();
		// The stored cookie is cleared and persisted before the new login request is built.
		SettingsModel.instance.setCookie("");
		SettingsModel.instance.save();
		HttpEngine g_httpEngine = new HttpEngine(
				SettingsModel.instance.getService_Url(),
				RequestBuilder.getLoginJson_Request(SettingsModel.instance.getTemporaryUser(), 
						SettingsModel.instance.getTemporaryUser(), appVerCode),"POST", this);
		// The response is delivered to loginHandler.
		g_httpEngine.setHandlerType(0);
		g_httpEngine.setHttpListener(loginHandler);
		HttpTaskPool.getInstance().submit(g_httpEngine);
	}
	
	private void processWhenLoginSuccess(LoginResponse p_resp) {
		/*Save the account info*/
		UserModel.instance.setLoginId(p_resp.getAccount());
		// Stored as the password too, matching how the request was built.
		UserModel.instance.setPassword(p_resp.getAccount());
		UserModel.instance.setUserType(0);
		SettingsModel.instance.setTemporaryUser(p_resp.getAccount());
		UserModel.instance.setLoginType(1);
		UserModel.instance.setAutoId(p_resp.getUserid_real());
		UserModel.instance.setOfflineMode(false);
		UserModel.instance.setLoginStatus(true);
		UserModel.instance.setUserName(p_resp.getUser_real_name());
		// offlineMode and init must be numeric strings; otherwise parseInt throws and save() below
		// is never reached.
		UserModel.instance.setCanOfflineMode(Integer.parseInt(p_resp.getOfflineMode()));
		UserModel.instance.setInit(Integer.parseInt(p_resp.getInit()));
		
		UserModel.instance.setTenantlogo(p_resp.getTenantlogo());
		UserModel.instance.setApplogo(p_resp.getApplogo());
		UserModel.instance.setAppSplash(p_resp.getAppSplash());
		UserModel.instance.setVerifyType(p_resp.getVerifyTypes());
		UserModel.instance.save();
		// Uses the same login id that createDB receives, so the helper's database name matches the
		// one created.
		BaseSQLiteHelper.dbName = UserModel.instance.getLoginId();
		SettingsModel.instance.save();
		// A non-empty title ends the flow here with RESULT_OK, without creating the database or
		// downloading the menu.
		if (titleStr != null && !"".equals(titleStr)){
			this.goingToStart();
		} else {
			if (p_resp.getSuitem() != null) {
				SoftUpdateItem suitem = p_resp.getSuitem();
				SoftUpdateManager suManager = new SoftUpdateManager(
						this,
						suitem,
						BaseApplication.instance.getPackageName(),
						receiveMsgHandler);
				// When no update is needed, -2 is posted so the same handler continues to the menu
				// download. receiveMsgHandler is also given to the manager.
				if (suManager.isUpdate()) {
					suManager.checkUpdate();
				} else {
					receiveMsgHandler.sendEmptyMessage(-2);
				}
			} else {
				BaseApplication.instance.createDB(UserModel.instance.getLoginId());
				downloadMenuConfig();
			}
		}
	}
	
	//Download menu configurations
	@SuppressLint("HandlerLeak")
	private Handler confighandler = new Handler() {
		public void handleMessage(Message msg) {
			// Unlike loginHandler, this handler does not check canceled, so a result arriving
			// after the dialog was cancelled is still handled.
			if (waitbar != null) {
				waitbar.dismiss();
			}
			if (msg.what == 1) {
				ArrayList<MainMenuItemBean> list = ResponseParse
						.parseDownloadMainMenuConfigFromJson(msg.getData()
								.getByteArray("resp"));
				
				// Status and message are read from HttpMsg's static fields rather than from this
				// message. When this call returns true, nothing else is done.
				if (ResponseParse.handleTimeoutandLockout(MP_VerifyInvitationCodeActivity.this,
						HttpMsg.response_st, HttpMsg.response_msg)) {
					return;
				}
				
				// An empty or missing list shows response_msg even if the status is "0", and the
				// screen stays open.
				if (list == null || list.size() == 0) {
					MyToast.makeText(MP_VerifyInvitationCodeActivity.this, HttpMsg.response_msg,
							Toast.LENGTH_LONG).show();
				} else {
					// Only status "0" saves the menu and closes the screen with RESULT_OK.
					if (HttpMsg.response_st.equals("0")) {
						MPLPortal_MainMenuService.saveMainMenuConfig(list);
						goingToStart();
					} else {
						if (HttpMsg.response_msg != null
								&& !"".equals(HttpMsg.response_msg)) {
							MyToast.makeText(MP_VerifyInvitationCodeActivity.this,
									HttpMsg.response_msg, Toast.LENGTH_LONG).show();
						} else {
							MyToast.makeText(MP_VerifyInvitationCodeActivity.this,
									R.string.msg_download_menu_fail, Toast.LENGTH_LONG)
									.show();
						}
					}
				}
			} else {
				MyToast.makeText(MP_VerifyInvitationCodeActivity.this,
						R.string.communication_failed, Toast.LENGTH_LONG).show();
			}
		}
	};
	
	private void downloadMenuConfig() {
		showWaitBar();
		HttpEngine g_httpEngine = new HttpEngine(
				SettingsModel.instance.getService_Url(),
				RequestBuilder.getMainMenuConfigJson_Request(UserModel.instance.getAutoId(),appVerCode),
				"POST", this);
		g_httpEngine.setHandlerType(0);
		g_httpEngine.setHttpListener(confighandler);
		HttpTaskPool.getInstance().submit(g_httpEngine);
	}
	

	
	private void goingToStart() {
		// The caller receives RESULT_OK, which is also what registration's success is forwarded
		// as.
		this.setResult(Activity.RESULT_OK);
		this.finish();
	}
	
	private void back(){
		// Used by the title's left button, the back key and a cancelled registration alike.
		this.setResult(Activity.RESULT_CANCELED);
		this.finish();
	}
	
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 15 is registration and 122 is the lead screen. Other combinations, including 122
		// with a non-OK result, go to the superclass.
		if (requestCode == 15 && resultCode == RESULT_OK){
			goingToStart();
		} else if (requestCode == 15 && resultCode == RESULT_CANCELED){
			back();
		} else if (requestCode == 122 && resultCode == RESULT_OK) {
			// lead screen finished, stay on this screen
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed and mapped to back(), so the caller sees RESULT_CANCELED.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			back();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
