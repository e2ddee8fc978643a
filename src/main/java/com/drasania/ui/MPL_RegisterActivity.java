/*
 * Drives new-account registration. On start it posts the invitation code to fetch the server's
 * registration configuration, then shapes the form as phone, username or guest from the returned
 * type list. Clicks go through clickButton, which can request an SMS code, validate input in
 * checkData and post the registration. On success the previous session is cleared, the new user is
 * stored in UserModel and SettingsModel, and control may pass through a software update check.
 * Each result arrives on a Handler, and the shared waitbar and canceled fields let a cancelled
 * dialog discard the pending response.
 */
package com.drasania.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.drasania.common.BaseApplication;
import com.drasania.common.BaseSQLiteHelper;
import com.drasania.common.SettingsModel;
import com.drasania.common.UserModel;
import com.drasania.db.CategoryService;
import com.drasania.http.HttpEngine;
import com.drasania.http.HttpMsg;
import com.drasania.http.HttpTaskPool;
import com.drasania.http.request.RequestBuilder;
import com.drasania.http.response.LoginResponse;
import com.drasania.http.response.ResponseParse;
import com.drasania.mplportal.R;
import com.drasania.softupdate.SoftUpdateManager;
import com.drasania.softupdate.model.SoftUpdateItem;
import com.drasania.utils.ManageDataUtils;
import com.drasania.utils.ResoureExchange;
import com.drasania.view.MyToast;
import com.drasania.view.MyTransparentDialog;

import java.util.List;
import java.util.Map;

public class MPL_RegisterActivity extends Activity {
    
    /**
     * Outer scroll container, made invisible when the configuration offers no usable register
     * type.
     */
    private ScrollView register_lnl;
    
    private RadioButton tab_register_by_phone;
    private RadioButton tab_register_by_username;
    
    private Button btn_verification_code;
    private Button button_register;
    private Button button_visitor;
    private EditText username;
    private LinearLayout verification_code_lnl;
    private EditText verification_code_txt;
    private EditText password;
    private EditText pwd_confirmnew;
    private LinearLayout register_selectbtn_lnl;
    private LinearLayout register_form_lnl;
    
    private Dialog waitbar;
    /**
     * Set by the wait bar's cancel listener and reset by showWaitBar; handlers that find it true
     * drop their response after dismissing the dialog.
     */
    private boolean canceled = false;
    /**
     * Stays 0 if the package info lookup fails; sent with the registration and with the menu
     * download.
     */
    private int appVerCode = 0;
    /**
     * Filled from the first configuration entry, but sendRegistRequest overwrites it with the
     * TENANT_CODE metadata before anything is sent.
     */
    private String tenantcode;
    private String titleStr = "";
    private String invitationCode;
    /**
     * Holds MobileNumber, CommonAccount or GuestAccount as assigned in this class; null until the
     * configuration or a tab click picks one, which checkData tolerates.
     */
    private String registerType;
    /**
     * After refreshActivity removes the leading tenant code, this list holds only register types.
     */
    private List<String> registerTypes;
    
    /**
     * True only for the visitor path; it decides how processWhenLoginSuccess fills the password
     * and user type.
     */
    private boolean isTrial=false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom title feature must be requested before setContentView, and the title layout
        // is applied with setFeatureInt after it.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.mpl_register);
        
        int titleLayoutId = R.layout.mpl_title;
        // A non-empty title_style metadata value names a layout resource that replaces the default
        // title bar.
        String titleStyle = BaseApplication.instance.getMetaDataValueFromAppByKey("title_style");
        if (titleStyle!=null && !"".equals(titleStyle)) {
            titleLayoutId = ResoureExchange.getInstance(this).getLayoutId(titleStyle);
        }
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, titleLayoutId);
        // Both extras are optional; a non-empty title also makes a successful registration skip
        // the software update check.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            titleStr = b.getString("title");
            invitationCode = b.getString("code");
        }
        this.initActivity();
    }
    
    private void initActivity() {
        ImageView titleRightButton = (ImageView) this.findViewById(R.id.titleRightButton);
        titleRightButton.setVisibility(View.INVISIBLE);
        TextView title = (TextView) this.findViewById(R.id.titleText);
        if (titleStr != null && !"".equals(titleStr)) {
            title.setText(titleStr);
        } else {
            title.setText(this.getString(R.string.to_register_new_user));
        }
    	register_lnl = (ScrollView) this.findViewById(R.id.register_lnl);
    	// If the version lookup throws, appVerCode keeps 0 and that value is sent with later
    	// requests.
    	PackageManager pm = this.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(BaseApplication.instance.getPackageName(), 0);
            appVerCode = pi.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The form views are bound only in refreshActivity, after a successful configuration
        // response, so every control besides the title buttons depends on this request succeeding.
        this.sendInvitationCodeRequest();
    }
    
    /**
     * Replaces any open wait dialog and clears canceled, so each request starts uncancelled;
     * backing out of the dialog sets canceled for the handler of that request.
     */
    private void showWaitBar() {
        if (waitbar != null) {
            waitbar.dismiss();
            waitbar = null;
        }
        canceled = false;
        waitbar = new MyTransparentDialog(this, getResources().getString(R.string.loading));
        waitbar.setCanceledOnTouchOutside(false);
        waitbar.setOnCancelListener(new DialogInterface.OnCancelListener(){
            public void onCancel(DialogInterface arg0) {
                canceled = true;
            }
        });
        waitbar.show();
    }
    
    private void sendInvitationCodeRequest() {
        this.showWaitBar();
        // The handlers in this class read msg.what 1 as a response whose bytes are under the resp
        // key, and msg.what 2 as a communication failure.
        HttpEngine g_httpEngine = new HttpEngine(SettingsModel.instance.getService_Url(), RequestBuilder.getRegister_configuration_Request(invitationCode), "POST", this);
        g_httpEngine.setHandlerType(0);
        g_httpEngine.setHttpListener(sendInvitationCodeHandler);
        HttpTaskPool.getInstance().submit(g_httpEngine);
    }
    
    @SuppressLint("HandlerLeak")
    private Handler sendInvitationCodeHandler = new Handler() {
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            // The dialog is dismissed first so it never stays up, then a cancelled request is
            // ignored.
            if (waitbar != null) {
                waitbar.dismiss();
            }
            if (canceled) {
                return;
            }
            if (msg.what == 1) {
                Bundle data = msg.getData();
                byte[] resp = data.getByteArray("resp");
                Map<String, Object> returnMap = ResponseParse.parseRegisterConfigurationResponseFromJson(resp);
                // When the status marks a timeout or lockout, the helper handles it and nothing
                // further runs here.
                if (ResponseParse.handleTimeoutandLockout(MPL_RegisterActivity.this, HttpMsg.response_st, HttpMsg.response_msg)) {
                    return;
                }
                // Status 0 means success; any other status shows the server message, or a generic
                // failure text when that message is empty.
                if (HttpMsg.response_st != null && HttpMsg.response_st.equals("0")) {
                    registerTypes = (List<String>) returnMap.get("registerTypes");
                    refreshActivity();
                } else if (HttpMsg.response_msg != null && !"".equals(HttpMsg.response_msg)) {
                    MyToast.makeText(MPL_RegisterActivity.this, HttpMsg.response_msg, Toast.LENGTH_SHORT).show();
                } else {
                    MyToast.makeText(MPL_RegisterActivity.this, R.string.communication_failed, Toast.LENGTH_SHORT).show();
                }
            } else if (msg.what == 2) {
                MyToast.makeText(MPL_RegisterActivity.this, R.string.communication_failed, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Binds the form views and shows the tab row, form and register button by default, then
     * narrows them according to the configured register types.
     */
    private void refreshActivity() {
        username = (EditText) this.findViewById(R.id.username);
        verification_code_lnl = (LinearLayout) this.findViewById(R.id.verification_code_lnl);
        btn_verification_code = (Button) this.findViewById(R.id.btn_verification_code);
        verification_code_txt = (EditText) this.findViewById(R.id.verification_code_txt);
        password = (EditText) this.findViewById(R.id.password);
        pwd_confirmnew = (EditText) this.findViewById(R.id.pwd_confirmnew);
        button_visitor = (Button) this.findViewById(R.id.button_visitor);
        register_selectbtn_lnl = (LinearLayout) this.findViewById(R.id.register_selectbtn_lnl);
        register_selectbtn_lnl.setVisibility(View.VISIBLE);
        tab_register_by_phone = (RadioButton) this.findViewById(R.id.tab_register_by_phone);
        tab_register_by_username = (RadioButton) this.findViewById(R.id.tab_register_by_username);
        register_form_lnl = (LinearLayout) this.findViewById(R.id.register_form_lnl);
        button_register = (Button) this.findViewById(R.id.button_register);
        register_form_lnl.setVisibility(View.VISIBLE);
        button_register.setVisibility(View.VISIBLE);
        // Fewer than two entries means at most a tenant code, so the whole form is hidden.
        if (registerTypes != null&&registerTypes.size()>1) {
        	register_lnl.setVisibility(View.VISIBLE);
        	// 第一个为租户编码，其余为注册方式
        	tenantcode = registerTypes.get(0);
        	// Removing the tenant code mutates the list in place, so the sizes tested below count
        	// register types only.
        	registerTypes.remove(0);
        	boolean flag = false;
        	for (int i = 0; i < registerTypes.size(); i++) {
            	// Any GuestAccount entry shows the visitor button; flag records it so the counts
            	// below are read as including the guest.
            	if(registerTypes.get(i).equals("GuestAccount")){
            		button_visitor.setVisibility(View.VISIBLE);
            		flag = true;
            		break;
            	}
            }
        	if(flag){// 返回3个时，有1个为访客，2个为真实用户，返回2个时，有1个为访客，1个为真实用户
        		// Example: [X, MobileNumber, CommonAccount, GuestAccount] leaves three types, so
        		// both tabs stay visible and registerType stays unset until a tab is clicked.
        		if(registerTypes.size() == 3){
        			register_selectbtn_lnl.setVisibility(View.VISIBLE);
        		}else if(registerTypes.size() == 2){
        			// Example: [X, MobileNumber, GuestAccount] leaves two types; the tab row keeps
        			// its space but is hidden, and the phone form with its code row is preset.
        			register_selectbtn_lnl.setVisibility(View.INVISIBLE);
        			if(registerTypes.contains("MobileNumber")){
        				registerType = "MobileNumber";
        				username.setHint(R.string.mobile_phone_number);
        				username.setInputType(InputType.TYPE_CLASS_PHONE);
        				verification_code_lnl.setVisibility(View.VISIBLE);
        			}else if(registerTypes.contains("CommonAccount")){
        				registerType = "CommonAccount";
        				username.setHint(R.string.register_new_name);
        				username.setInputType(InputType.TYPE_CLASS_TEXT);
        				verification_code_lnl.setVisibility(View.GONE);
        			}
        		}else{// 返回1个时，只有访客账号
        			// Reached for any count other than two or three, including the single guest
        			// entry, leaving only the visitor button.
        			register_selectbtn_lnl.setVisibility(View.GONE);
        			register_form_lnl.setVisibility(View.GONE);
        			button_register.setVisibility(View.GONE);
        		}
        	}else{
        		if(registerTypes.size() == 2){// 返回2个时，有手机号码和用户名
        			register_selectbtn_lnl.setVisibility(View.VISIBLE);
        		}else if(registerTypes.size() == 1){
        			// A single real type presets the form exactly as in the guest branch, but
        			// without a visitor button.
        			register_selectbtn_lnl.setVisibility(View.INVISIBLE);
        			if(registerTypes.get(0).equals("MobileNumber")){
        				registerType = "MobileNumber";
        				username.setHint(R.string.mobile_phone_number);
        				username.setInputType(InputType.TYPE_CLASS_PHONE);
        				verification_code_lnl.setVisibility(View.VISIBLE);
        			}else if(registerTypes.get(0).equals("CommonAccount")){
        				registerType = "CommonAccount";
        				username.setHint(R.string.register_new_name);
        				username.setInputType(InputType.TYPE_CLASS_TEXT);
        				verification_code_lnl.setVisibility(View.GONE);
        			}
        		}else{
        			// Three or more types without a guest hide everything and stop here.
        			register_lnl.setVisibility(View.INVISIBLE);
        			return;
        		}
        	}
        } else {
        	register_lnl.setVisibility(View.INVISIBLE);
        }
    }
    
    /**
     * Single click entry for the layout's buttons, dispatched by view id.
     */
    public void clickButton(View target) {
        if (target.getId() == R.id.titleLeftButton) {
            back();
        } else if(target.getId() == R.id.tab_register_by_phone){
        	// The two radio buttons are checked by hand, and switching tabs also swaps the hint
        	// and shows or hides the code row.
        	tab_register_by_phone.setChecked(true);
        	tab_register_by_username.setChecked(false);
        	registerType = "MobileNumber";
        	username.setHint(R.string.mobile_phone_number);
        	verification_code_lnl.setVisibility(View.VISIBLE);
        }else if(target.getId() == R.id.tab_register_by_username){
        	tab_register_by_phone.setChecked(false);
        	tab_register_by_username.setChecked(true);
        	registerType = "CommonAccount";
        	username.setHint(R.string.register_new_name);
        	verification_code_lnl.setVisibility(View.GONE);
        } else if (target.getId() == R.id.btn_verification_code) {// 获取验证码
        	String str = username.getText().toString();
        	// Only an entry of exactly 11 characters triggers a request; for example, 10 digits
        	// shows the notice7 toast instead.
        	if(str!=null&&!str.equals("")&&str.length()==11){
        		// 联网获取
        		downloadVerificationCodeRequest(str);
        	}else{
        		Toast.makeText(MPL_RegisterActivity.this, R.string.notice7, Toast.LENGTH_SHORT).show();
        	}
        } else if (target.getId() == R.id.button_register) {// 注册操作
        	// Clearing isTrial keeps an earlier visitor attempt on this screen from making
        	// processWhenLoginSuccess treat this as a guest.
        	isTrial=false;
        	if(checkData()){
        		String codeStr = verification_code_txt.getText().toString();
        		// 注册操作
        		sendRegistRequest(username.getText().toString(), password.getText().toString(), codeStr);
        	}
        } else if (target.getId() == R.id.button_visitor) {// 访客操作
        	isTrial=true;
        	registerType = "GuestAccount";
        	// Guests send an empty name, password and code; the account returned by the server is
        	// used later as login id and password.
        	sendRegistRequest("", "", "");
        }
    }
    
    /**
     * Unlike the other requests, this one shows no wait bar, and its handler does not check
     * canceled.
     */
    public void downloadVerificationCodeRequest(String receiver) {
    	HttpEngine g_httpEngine = new HttpEngine(SettingsModel.instance.getService_Url(), RequestBuilder.getVerification_Message_Request("", 0, 0, receiver),
				"POST", this);
		g_httpEngine.setHandlerType(0);
		g_httpEngine.setHttpListener(downloadVerificationCodeHandler);
		HttpTaskPool.getInstance().submit(g_httpEngine);
    }
    
    @SuppressLint("HandlerLeak")
	private Handler downloadVerificationCodeHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				Bundle data = msg.getData();
				byte[] resp = data.getByteArray("resp");
				ResponseParse.parseGetVerificationMessageResponseFromJson(resp);
				if (ResponseParse.handleTimeoutandLockout(MPL_RegisterActivity.this, HttpMsg.response_st, HttpMsg.response_msg)) {
					return;
				}
				if (HttpMsg.response_st != null && HttpMsg.response_st.equals("0")) {
					// On success the button is locked for 60 s and its label counts down each
					// second: ## in the reget text becomes whole seconds left, so 42,300 ms left
					// shows 42.
					CountDownTimer countTimer = new CountDownTimer(60000,1000){
						@Override
						public void onFinish() {
							btn_verification_code.setText(R.string.btn_get_mobile_verification_code);
							// Re-enables the button so the user can request another code.
							if(btn_verification_code.isEnabled()==false)btn_verification_code.setEnabled(true);
						}
						@Override
						public void onTick(long millisUntilFinished) {
							btn_verification_code.setText(MPL_RegisterActivity.this.getString(R.string.reget_identify_code).replace("##",(millisUntilFinished / 1000) + ""));
							if(btn_verification_code.isEnabled())btn_verification_code.setEnabled(false);
						}
					};
					countTimer.start();
				} else if (HttpMsg.response_msg != null && !"".equals(HttpMsg.response_msg)) {
					MyToast.makeText(MPL_RegisterActivity.this, HttpMsg.response_msg, Toast.LENGTH_SHORT).show();
				} else {
					MyToast.makeText(MPL_RegisterActivity.this, R.string.communication_failed, Toast.LENGTH_SHORT).show();
				}
			} else if (msg.what == 2) {
				MyToast.makeText(MPL_RegisterActivity.this, R.string.communication_failed, Toast.LENGTH_SHORT).show();
			}
		}
	};

    /**
     * Checks fields in a fixed order and stops at the first failure with one toast; a verification
     * code is required only for MobileNumber.
     */
    private boolean checkData() {
    	boolean flag = true;
        if (username.getText().toString().equals("")) {
            flag = false;
            Toast.makeText(MPL_RegisterActivity.this, R.string.notice4, Toast.LENGTH_SHORT).show();
        } else if (registerType!=null&&registerType.equals("MobileNumber")&&verification_code_txt.getText().toString().equals("")) {
            flag = false;
            Toast.makeText(MPL_RegisterActivity.this, R.string.notice6, Toast.LENGTH_SHORT).show();
        } else if (password.getText().toString().equals("")) {
            flag = false;
            Toast.makeText(MPL_RegisterActivity.this, R.string.notice5, Toast.LENGTH_SHORT).show();
        } else if (pwd_confirmnew.getText().toString().equals("")) {
            flag = false;
            Toast.makeText(MPL_RegisterActivity.this, R.string.notice2, Toast.LENGTH_SHORT).show();
        } else if (password.getText().toString().length() < 6 || pwd_confirmnew.getText().toString().length() < 6) {
            flag = false;
            Toast.makeText(MPL_RegisterActivity.this, R.string.notice5, Toast.LENGTH_SHORT).show();
            password.setText("");
            pwd_confirmnew.setText("");
        } else if (!password.getText().toString().equals(pwd_confirmnew.getText().toString())) {
            flag = false;
            Toast.makeText(MPL_RegisterActivity.this, R.string.pwd_new_unfit, Toast.LENGTH_SHORT).show();
            pwd_confirmnew.setText("");
        }
        return flag;
    }

    private void sendRegistRequest(String unameStr, String pwdStr, String verificationCodeStr) {
        this.showWaitBar();
        // The tenant code sent is the manifest metadata value, regardless of what the
        // configuration returned.
        tenantcode = BaseApplication.instance.getMetaDataValueFromAppByKey("TENANT_CODE");
        SettingsModel.instance.setCookie("");
        SettingsModel.instance.save();
        HttpEngine g_httpEngine = new HttpEngine(SettingsModel.instance.getService_Url(), RequestBuilder.uploadRegisterinfo_Request(unameStr, pwdStr, tenantcode,
        		appVerCode, invitationCode, registerType, verificationCodeStr), "POST", this);
        g_httpEngine.setHandlerType(0);
        g_httpEngine.setHttpListener(registHandler);
        HttpTaskPool.getInstance().submit(g_httpEngine);
    }

    @SuppressLint("HandlerLeak")
    private Handler registHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (waitbar != null) {
                waitbar.dismiss();
            }
            if (canceled) {
                return;
            }
            if (msg.what == 1) {
                Bundle data = msg.getData();
                byte[] resp = data.getByteArray("resp");
                LoginResponse resp_login;
                resp_login = ResponseParse.parseUploadRegisterInfoResponseFromJson(resp);
                if (ResponseParse.handleTimeoutandLockout(MPL_RegisterActivity.this, HttpMsg.response_st, HttpMsg.response_msg)) {
                    return;
                }
                // A null parse result counts as a communication failure even when a status is
                // present.
                if (resp_login == null) {
                    MyToast.makeText(MPL_RegisterActivity.this, R.string.communication_failed, Toast.LENGTH_SHORT).show();
                } else if (HttpMsg.response_st != null && HttpMsg.response_st.equals("0")) {
                    // The previous session is torn down first, so the new account's data is
                    // written over a logged-out state.
                    logoutBeforeAccount();
                    processWhenLoginSuccess(resp_login);
                } else if (HttpMsg.response_msg != null && !"".equals(HttpMsg.response_msg)) {
                    MyToast.makeText(MPL_RegisterActivity.this, HttpMsg.response_msg, Toast.LENGTH_SHORT).show();
                } else {
                    MyToast.makeText(MPL_RegisterActivity.this, R.string.communication_failed, Toast.LENGTH_SHORT).show();
                }
            } else if (msg.what == 2) {
                MyToast.makeText(MPL_RegisterActivity.this, R.string.communication_failed, Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Clearing HttpTaskPool at the end also drops any requests still queued from before the
     * registration.
     */
    private void logoutBeforeAccount() {
        ManageDataUtils.deleteTempdirFile();
        UserModel.instance.setLoginStatus(false);
        UserModel.instance.save();
        CategoryService.instance.setLocalCategoryId(CategoryService.instance.getCloudCategoryId());
        CategoryService.instance.save();
        SettingsModel.instance.setUser_homepage("NO");
        SettingsModel.instance.save();

        BaseApplication.instance.CancelNotifyMsg();
        HttpTaskPool.getInstance().clear();
    }

    /**
     * User type is 0 for a guest, 2 when name[OF]password equals the init_user metadata, and 1
     * otherwise; for example, name a with password b matches only if init_user is a[OF]b.
     */
    private void processWhenLoginSuccess(LoginResponse p_resp) {
    	UserModel.instance.setLoginId(p_resp.getAccount());
    	if(isTrial==false){
	    	String initInfo = BaseApplication.instance.getMetaDataValueFromAppByKey("init_user");
	    	String mvc_init = username.getText().toString() + "[OF]" + password.getText().toString();
	        if (mvc_init.equals(initInfo)) {
	        	UserModel.instance.setUserType(2);
	        } else {
	        	UserModel.instance.setUserType(1);
	        }
	        UserModel.instance.setPassword(password.getText().toString());
    	}else{
    		// A guest has no password of its own, so the server's account value is stored as login
    		// id, password and temporary user.
    		UserModel.instance.setPassword(p_resp.getAccount());
    		UserModel.instance.setUserType(0);
    		SettingsModel.instance.setTemporaryUser(p_resp.getAccount());
    	}
    	UserModel.instance.setLoginType(1);
    	UserModel.instance.setAutoId(p_resp.getUserid_real());
    	UserModel.instance.setOfflineMode(false);
    	UserModel.instance.setLoginStatus(true);
    	UserModel.instance.setUserName(p_resp.getUser_real_name());
    	// Integer.parseInt throws NumberFormatException if the offline mode or init value is not
    	// numeric, so both must arrive as numbers.
    	UserModel.instance.setCanOfflineMode(Integer.parseInt(p_resp.getOfflineMode()));
    	UserModel.instance.setInit(Integer.parseInt(p_resp.getInit()));
    	UserModel.instance.setTenantlogo(p_resp.getTenantlogo());
    	UserModel.instance.setApplogo(p_resp.getApplogo());
    	UserModel.instance.setVerifyType(p_resp.getVerifyTypes());
    	UserModel.instance.save();
        // The per-user database name follows the login id; nextStep or the update handler then
        // creates that database.
        BaseSQLiteHelper.dbName = UserModel.instance.getLoginId();
        SettingsModel.instance.save();
        // When opened with a title extra, the update check is skipped and the flow goes straight
        // to database creation and the menu download.
        if(titleStr!=null && !"".equals(titleStr)){
        	this.nextStep();
        }else{
        	if (p_resp.getSuitem() != null) {
                SoftUpdateItem suitem = p_resp.getSuitem();
                // If an update is pending, the flow continues in receiveMsgHandler instead of
                // nextStep.
                SoftUpdateManager suManager = new SoftUpdateManager(this, suitem, BaseApplication.instance.getPackageName(), receiveMsgHandler);
                if (suManager.isUpdate()) {
                    suManager.checkUpdate();
                } else {
                    this.nextStep();
                }
            } else {
                this.nextStep();
            }
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler receiveMsgHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // -1 abandons the flow: queued tasks are dropped and the activity finishes without an
            // explicit result. -2 continues exactly as nextStep does.
            if (msg.what == -1) {
                HttpTaskPool.getInstance().clear();
                MPL_RegisterActivity.this.finish();
                BaseApplication.instance.CancelNotifyMsg();
            } else if (msg.what == -2) {
                BaseApplication.instance.createDB(UserModel.instance.getLoginId());
                MPL_RegisterActivity.this.downloadMenuConfig();
            }
        }
    };
    
    private void nextStep() {
        BaseApplication.instance.createDB(UserModel.instance.getLoginId());
        this.downloadMenuConfig();
    }
    
    private void downloadMenuConfig() {
        // The wait bar shown here is dismissed by confighandler, which does not check canceled, so
        // cancelling the dialog does not stop the outcome.
        this.showWaitBar();
        BaseApplication.instance.DownloadMainMenuTask(appVerCode, confighandler);
    }

    @SuppressLint("HandlerLeak")
    private Handler confighandler = new Handler() {
        public void handleMessage(Message msg) {
            if (waitbar != null) {
                waitbar.dismiss();
            }
            
            Bundle b = msg.getData();
            // A missing downloadMenuSuccess key reads as false, so the activity stays open and
            // shows resultMsg.
            boolean result = b.getBoolean("downloadMenuSuccess");
            if(result)
                MPL_RegisterActivity.this.goingToStart(); 
            else {
                String resultMsg = b.getString("resultMsg");
                MyToast.makeText(MPL_RegisterActivity.this, resultMsg, Toast.LENGTH_LONG).show();
            }
        }
    };
    
    private void goingToStart() {
        // RESULT_OK is set only here, after the menu download succeeds.
        this.setResult(RESULT_OK); 
        this.finish();
    }
    
    private void back() {
        this.setResult(RESULT_CANCELED); 
        this.finish();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true; 

        // Back always cancels registration and consumes the key event; other keys get the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.back();
        } else {
            result = super.onKeyDown(keyCode, event); 
        }

        return result;    
    }
    
}
