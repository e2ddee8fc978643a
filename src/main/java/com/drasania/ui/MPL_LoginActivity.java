/*
 * Runs the login screen: it signs the user in online, offline, as a trial guest or automatically
 * with saved or preset credentials. A login request is queued on HttpTaskPool and its reply comes
 * back to loginHandler; success goes to processWhenLoginSuccess, which fills UserModel and
 * SettingsModel, may run a software update, then creates the user database and downloads the menu
 * config. The chain then moves through confighandler, uploadHandler and loginFinished, and may
 * pass through account verification or a password change before goMainMenu. The flags canceled,
 * isLogin, isTrial and isAuthLogin are shared across these callbacks, and resetLoginStatus puts
 * them back.
 */
package com.drasania.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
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
import com.drasania.model.PushMessageBean;
import com.drasania.mplportal.R;
import com.drasania.softupdate.SoftUpdateManager;
import com.drasania.softupdate.model.SoftUpdateItem;
import com.drasania.utils.JSONHelper;
import com.drasania.utils.ManageDataUtils;
import com.drasania.utils.OFUtils;
import com.drasania.utils.ResoureExchange;
import com.drasania.view.MyToast;
import com.drasania.view.MyTransparentDialog;

import org.json.JSONObject;

public class MPL_LoginActivity extends Activity {
    /**
     * VideoView
     */
    private VideoView adsView;
    
    /**
     * Tenant code from the TENANT_CODE meta-data. Drawable names are built from it, such as
     * "splash_" + appType. If no drawable is found and the second "_"-separated part is "uat", the
     * first part is tried instead: "abc_uat" tries "splash_abc_uat" and then "splash_abc". It is
     * also compared with "medu" and "citech" to turn on the ads video.
     */
    private String appType ;
    

    /**
     * Views of the manual log-in interface
     */
    private EditText userName_txt;
    private EditText password_txt;
    /**
     * A Button used as the message line. showMsg fills it, and each new login attempt hides it
     * again.
     */
    private Button login_msg_txt;
    private CheckBox rememberButton;

    /**
     * Whether the log-in passed
     */
    private boolean isLoginPass = false;
    
    /**
     * Set by the wait dialog's cancel listener. Every response handler checks it first and resets
     * instead of going on. showWaitBar and resetLoginStatus clear it.
     */
    private boolean canceled = false;
    
    /**
     * Whether logging in
     */
    private boolean isLogin = false;
    
    /**
     * The versionCode of the installed package, filled in onCreate; it stays 0 if the lookup
     * throws. It is sent with the login, trial and menu-download requests.
     */
    private int appVerCode = 0;
    
    /**
     * The credentials most recently sent by sendLoginRequest. processWhenLoginSuccess stores the
     * password and compares the pair with the init_user meta-data.
     */
    private String usernameStr;
    private String passwordStr;
    private Dialog waitBar;
    
    /**
     * True while the automatic-login panel is shown. In this state resetLoginStatus only switches
     * to the manual panel; it leaves the wait dialog and the other flags alone.
     */
    private boolean isAuthLogin ;
    private RelativeLayout auth_login_totallnl;
    private LinearLayout manual_login_totallnl;
  
    /**
     * The logo
     */
    private DisplayImageOptions logoOptions; 
    
    /**
     * Selects the guest path. On success the account name is stored as the password and the user
     * type is 0. On a failed login a new guest account is registered.
     */
    private boolean isTrial = false;
    
    /**
     * receiving server's announcement
     * */
    private PushMessageBean pushMsg;
    
    @SuppressLint("HandlerLeak")
    private Handler loginHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (canceled) {
                resetLoginStatus();
            } else
                if (msg.what == 1) {
                    // A null parse result means the reply could not be turned into a
                    // LoginResponse.
                    LoginResponse resp = ResponseParse.getLoginResponseFromJson(msg.getData().getByteArray("resp"));
                    if (resp == null) {
                        resetLoginStatus();
                        showMsg(R.string.login_msg_handle_error, null);
                    } else {
                        if (resp.getSt() != null && resp.getSt().equals("0")) {
                            isLoginPass = true;
                            processWhenLoginSuccess(resp);
                        } else {
                            // For a trial, resetLoginStatus is skipped on purpose. It would clear
                            // isTrial, and registHandler's success path needs isTrial still true
                            // so the new guest account is stored as a trial user. The old
                            // temporary user's database file is deleted before a new guest is
                            // registered.
                            if (!isTrial) resetLoginStatus();
                            if (isTrial) {
                                ManageDataUtils.deleteDBFile(SettingsModel.instance.getTemporaryUser());
                                sendTrialRequest();
                            } else if (resp.getMg() != null && !"".equals(resp.getMg())) {
                                showMsg(0, resp.getMg());
                            } else {
                                showMsg(R.string.login_msg_handle_error, null);
                            }

                        }
                    }
                } else
                    if (msg.what == 2) {
                        resetLoginStatus();
                        // isLoginPass is already true when an earlier reply succeeded, so the
                        // login can go on to loginFinished.
                        if (isLoginPass) {
                            loginFinished();
                            
                           
                            
                        } else {
                            showMsg(R.string.communication_failed, null);
                         
                        }
                    }
        }

    };
    
    @SuppressLint("HandlerLeak")
    private Handler registHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (canceled) {
                resetLoginStatus();
            } else {

                if (msg.what == 1) {
                    LoginResponse resp = ResponseParse.parseUploadRegisterInfoResponseFromJson(msg.getData()
                            .getByteArray("resp"));
                    // Status and message are read from the static HttpMsg fields, not from resp.
                    // When handleTimeoutandLockout returns true it has handled the case, so only
                    // the state is reset here.
                    if (ResponseParse.handleTimeoutandLockout(MPL_LoginActivity.this, HttpMsg.response_st, HttpMsg.response_msg)) {
                        resetLoginStatus();
                    } else {
                        if (resp == null) {
                            resetLoginStatus();
                            showMsg(R.string.communication_failed, null);
                           
                        } else {
                            // isTrial is still true at this point, so processWhenLoginSuccess
                            // takes its trial branch for the new account.
                            if ((HttpMsg.response_st != null && HttpMsg.response_st.equals("0"))) {
                                // login successfully
                                processWhenLoginSuccess(resp);
                               
                            } else if (HttpMsg.response_msg != null && !"".equals(HttpMsg.response_msg)) {
                                resetLoginStatus();
                                showMsg(0, HttpMsg.response_msg);
                            } else {
                                resetLoginStatus();
                                showMsg(R.string.communication_failed, null);
                                
                            }
                        }
                    }
                    
                } else if (msg.what == 2) {
                    resetLoginStatus();
                    showMsg(R.string.communication_failed, null);
                   
                }
            }
        }
    };


    @SuppressLint("HandlerLeak")
    private Handler receiveMsgHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == -1) {
                if (waitBar != null) {
                    waitBar.dismiss();
                }
                HttpTaskPool.getInstance().clear();
                MPL_LoginActivity.this.finish();
                BaseApplication.instance.CancelNotifyMsg();
            } else {
                if (msg.what == -2) {
                	nextStep();
                }
            }
            
        }
    };
    
    @SuppressLint("HandlerLeak")
    private Handler confighandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (canceled) {
                resetLoginStatus();
            } else {
                Bundle b = msg.getData();
                boolean result = b.getBoolean("downloadMenuSuccess");
                if (result) {
                    if (!canceled) {
                        // upload quiz result
                        if (!isTrial) {
                            BaseApplication.instance.uploadQuizResultTask(uploadHandler, MPL_LoginActivity.this);
                        } else {
                            loginFinished();
                        }
                    }
                } else {
                    String resultMsg = b.getString("resultMsg");
                    // On failure the text in "resultMsg" is shown as a long toast and the login
                    // state is reset.
                    MyToast.makeText(MPL_LoginActivity.this, resultMsg, Toast.LENGTH_LONG).show();
                    resetLoginStatus();
                }
            }

        }
    };

    @SuppressLint("HandlerLeak")
    private Handler uploadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	
            if (canceled) {
                resetLoginStatus();
            } else {
                Bundle b = msg.getData();
                boolean result = b.getBoolean("uploadSuccess");
                if (result) {
                	
                    loginFinished();
                  
                } else {
                     
                    String status = b.getString("uploadStatus");
                    String resultMsg = b.getString("resultMsg");
                    if (status != null && (status.equals("-1") || status.equals("-2"))) {
                        MyToast.makeText(MPL_LoginActivity.this, resultMsg, Toast.LENGTH_LONG).show();
                        resetLoginStatus();
                    } else {
                        MyToast.makeText(MPL_LoginActivity.this, resultMsg, Toast.LENGTH_LONG).show();
                        resetLoginStatus();
                    }
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or the call throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        
        
        appType = BaseApplication.instance.getMetaDataValueFromAppByKey("TENANT_CODE");
        int layoutId = R.layout.activity_login_standard ;
        setContentView(layoutId);
        
        // These panels must be found before initAuthLoginView, authLogin and manualLogin use them.
        auth_login_totallnl = (RelativeLayout) findViewById(R.id.auth_login_totallnl);
        manual_login_totallnl = (LinearLayout) findViewById(R.id.manual_login_totallnl);
        boolean auth_login = BaseApplication.instance.getBooleanMetaDataValueFromAppByKey("auth_login");
       
        String msg = null;
        PackageManager pm = getPackageManager();
        try {
            // Reads the installed versionCode. If the lookup fails, appVerCode keeps 0.
            PackageInfo pi = pm.getPackageInfo(BaseApplication.instance.getPackageName(), 0);
            
            appVerCode = pi.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        initAuthLoginView();
        initActivty();
        
        // Extras can force the manual panel with loginType "manual". Otherwise the auth_login
        // meta-data chooses, as it does when there are no extras. loadAccount may send a login
        // request at once.
        Bundle b = getIntent().getExtras();
        if (b != null) {
             msg = b.getString("msg");
           
             pushMsg = (PushMessageBean)b.getSerializable("pushmessage");
             String loginType = b.getString("loginType");
              if(loginType!=null && "manual".equals(loginType)){
            	  manualLogin();
              }else{
	             if (auth_login) {
	                    authLogin();
	                    loadAccount();
	                } else {
	                    manualLogin();
	                }
              }
        } else {
             if (auth_login) {
                authLogin();
                loadAccount();
            } else {
                   manualLogin();
            }
        }
         // An optional "msg" extra is shown as a toast with a duration of 5000.
         if(msg!=null)
                            MyToast.makeText(this, msg, 5000).show();
        
      //leading page to launch the app once
        boolean needLeadFlag = BaseApplication.instance.getBooleanMetaDataValueFromAppByKey("need_before_login_lead");
        // When need_before_login_lead is set and SettingsModel reports a first lead, the lead
        // screen opens 100 ms later. canBack is false, the source is "before_login", and the
        // request code is 122.
        if(needLeadFlag){
        	if(SettingsModel.instance.isFirstLoginLead()){
        		 new Handler().postDelayed(new Runnable(){   
 	               @Override
 	               public void run() {   
 	            	   Intent intent = new Intent(MPL_LoginActivity.this,MPL_LeadActivity.class);		        		   
 	   	                intent.putExtra("canBack", false);
 	   	                intent.putExtra("from", "before_login");
 	 	                startActivityForResult(intent, 122);
 	               }   
         	}, 100);  
        	}
        	 
      }  
    }

    /**
     * Shows the automatic-login panel and marks it active, which changes how resetLoginStatus
     * behaves.
     */
    private void authLogin(){
      isAuthLogin = true;  
      auth_login_totallnl.setVisibility(View.VISIBLE);
      manual_login_totallnl.setVisibility(View.GONE);
      
    }
    /**
     * Shows the manual panel. resetLoginStatus also calls this as the fallback when an automatic
     * login fails.
     */
    private void manualLogin(){
        isAuthLogin = false;
        auth_login_totallnl.setVisibility(View.GONE);
        manual_login_totallnl.setVisibility(View.VISIBLE);
        
     
      }
    
    
    /**
     * Styles the two panels from meta-data. The manual panel can get a tenant background or a
     * remote image. The auth panel shows either a plain tenant splash background or the logo with
     * a progress bar.
     */
    private void initAuthLoginView(){
    	
     	//custom login bg
    	String customLoginbg = BaseApplication.instance.getMetaDataValueFromAppByKey("customloginbg");
    	// Only the value "y" turns on the appType + "_login_bg" drawable, and it is applied only
    	// when its resource id is above 0.
    	if(customLoginbg !=null && !"".equals(customLoginbg) && customLoginbg.equals("y")){
    		int loginbg_drawableId = ResoureExchange.getInstance(this).getDrawableId(new StringBuilder(String.valueOf(appType)).append("_login_bg").toString());
        	if(loginbg_drawableId>0) manual_login_totallnl.setBackgroundResource(loginbg_drawableId);
        	
    	}
    	
    	String loginBgAd = BaseApplication.instance.getMetaDataValueFromAppByKey("remoteloginbg");
    
    	 // Any value longer than one character is treated as an image URI. It is loaded off the UI
    	 // thread with memory and disk caching. When loading finishes it replaces the manual
    	 // panel's background; failures and cancels leave the background as it was.
    	 if(loginBgAd!=null && loginBgAd.length()>1){
    	     DisplayImageOptions bgOptions = new DisplayImageOptions.Builder()
	            .cacheInMemory(true) 
	            .cacheOnDisk(true)
	            .build();
	    	 
	    	 ImageLoader.getInstance().loadImage(loginBgAd, bgOptions, new ImageLoadingListener() {
					
					
					
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						
					}
					
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						
						
					}
					
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						 if(loadedImage!=null){
							 manual_login_totallnl.setBackgroundDrawable(new BitmapDrawable(loadedImage));
						 }
					}
					
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						 
					}
					});
    	
    	 }
    	
    	ImageView mplLogo1 = (ImageView) findViewById(R.id.mplLogo1);  
    	ImageView splashImg1 = (ImageView) findViewById(R.id.spashImg1);  
    	ProgressBar login_progressbar = (ProgressBar) findViewById(R.id.login_progressbar);    		
   	   
    	String splash_style = BaseApplication.instance.getMetaDataValueFromAppByKey("splash_style");
    	// A non-empty splash_style puts the tenant "_splash_bgimg" drawable behind the auth panel
    	// and hides the logo, splash image and progress bar. dwmmp_splash_bgimg is the default
    	// only when appType is empty.
    	if(splash_style != null && !"".equals(splash_style)){
    		int drawableId = R.drawable.dwmmp_splash_bgimg; 
			 if (appType != null && !appType.equals("")) {
				drawableId = ResoureExchange.getInstance(this).getDrawableId(new StringBuilder(String.valueOf(appType)).append("_splash_bgimg").toString());
				if(drawableId<=0){
					if (OFUtils.breakStr2Array(appType, "_")[1].equals("uat")) {
						drawableId = ResoureExchange.getInstance(this).getDrawableId(new StringBuilder(String.valueOf(OFUtils.breakStr2Array(appType, "_")[0])).append("_splash_bgimg").toString());
					} 
				}
		        
        	  } 
        	auth_login_totallnl.setBackgroundResource(drawableId);
        	 
        	 mplLogo1.setVisibility(View.GONE);
           	 splashImg1.setVisibility(View.GONE);
           	 login_progressbar.setVisibility(View.GONE); 
       }else{
                    	 
           				mplLogo1.setVisibility(View.VISIBLE);
           				splashImg1.setVisibility(View.VISIBLE);
				     	login_progressbar.setVisibility(View.VISIBLE); 
				    int drawableId = R.drawable.splash_portal;
				   if (appType != null && !appType.equals("")) {
					    drawableId = ResoureExchange.getInstance(this).getDrawableId("splash_" + appType);
						if (drawableId <= 0) {
							if (OFUtils.breakStr2Array(appType, "_")[1].equals("uat")) {
								drawableId = ResoureExchange.getInstance(this).getDrawableId("splash_" + OFUtils.breakStr2Array(appType, "_")[0]);
							}
						}
				    } 
										    	
				    logoOptions = new DisplayImageOptions.Builder()
						.showImageOnLoading(drawableId) 
						.showImageForEmptyUri(drawableId)
						.cacheInMemory(true) 
						.cacheOnDisk(true)
						.build();	
					
					 // The placeholder's pixel size is sent as w and h so the logo comes back at
					 // that size. For a 200 by 80 bitmap, a logo URL with no "?" gets
					 // "?w=200&h=80" added; one that already has a query gets "&w=200&h=80".
					 Bitmap bmp=BitmapFactory.decodeResource(getResources(), drawableId);
					 int width = bmp.getWidth();
					 int height = bmp.getHeight();
						
				    if (UserModel.instance.getApplogo() != null && !UserModel.instance.getApplogo().equals("")) {
						 String param ;
						 if(UserModel.instance.getApplogo().contains("?")){	 
						 	param = new StringBuilder("&w=").append(width)
							.append("&h=").append(height).toString();
						 }else{
						 	param = new StringBuilder("?w=").append(width)
								.append("&h=").append(height).toString();
						 }
						 
				    	 String url = new StringBuilder(String
									.valueOf(UserModel.instance.getApplogo()))
									.append(param).toString();
				    	 // The placeholder drawable is shown while the image loads and when the
				    	 // URI is empty.
				    	 ImageLoader.getInstance().displayImage(url, splashImg1, logoOptions);
				    } else {
				    	splashImg1.setImageResource(drawableId);
				    }
				   
    	}
	   
    }
    /**
     * Starts an automatic login. It uses the saved account if there is one, otherwise the
     * init_user meta-data, otherwise it falls back to the manual panel.
     */
    private void loadAccount() {
    	
    	// Reloads the saved user so the checks below see the stored state, not what is in memory.
    	UserModel.instance.load(); 
    	boolean auth_login = BaseApplication.instance.getBooleanMetaDataValueFromAppByKey("auth_login");
    	if(auth_login){
    		String initInfo = BaseApplication.instance.getMetaDataValueFromAppByKey("init_user");
    		if(UserModel.instance.getLoginId() != null && !UserModel.instance.getLoginId().equals("")){
    			// A saved user of type 0 is a guest, so isTrial is set to route a failed login
    			// into re-registration.
    			if(UserModel.instance.getUserType()==0){
    				isTrial = true;
    			}else{
    				isTrial = false; 
    			}
    			sendLoginRequest(UserModel.instance.getLoginId(), UserModel.instance.getPassword());
    		}else{
    			if(initInfo != null && !initInfo.equals("")){
    				isTrial = false;
    				// init_user holds "name[OF]password". Splitting on "[OF]" gives the name at
    				// index 0 and the password at index 1.
    				sendLoginRequest(OFUtils.breakStr2Array(initInfo, "[OF]")[0], OFUtils.breakStr2Array(initInfo, "[OF]")[1]);
    			}else{
    				manualLogin();
    			}
    		}
    	}else{
    		manualLogin(); 
    	}
    	
   }
    
    /**
     * Sets up the manual panel: the optional ads video, the layout, the logo, the saved
     * credentials, the feature buttons and the keyboard action for the password field.
     */
    private void initActivty(){
    	// Weight 1 lets the login block fill the space left over. The top margin is 0 below the
    	// video and 60 when there is no video.
    	LinearLayout.LayoutParams  lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);  
    	lp.weight=1;
    	FrameLayout ads_framelayout = (FrameLayout) findViewById(R.id.ads_framelayout);
    	int resId = 0;
    	// For these two tenants a raw video is played from an android.resource URI built from the
    	// package name and resource id.
    	if(appType.equals("medu")||appType.equals("citech")){//play ads
    		resId = R.raw.ads;//set the first video path
    		ads_framelayout.setVisibility(View.VISIBLE);
    		 
    		 adsView = (VideoView) findViewById(R.id.ads_video);
    		 MediaController mediaController = new MediaController(this);
    		 adsView.setMediaController(mediaController);
    		 String u = new StringBuilder("android.resource://").append(this.getPackageName()).append("/").append(resId).toString();
    		 adsView.setVideoURI(Uri.parse(u));
    		 adsView.start();
      	 
      	     adsView.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){

            @Override
            public void onCompletion(MediaPlayer mp) {
       	
                
            }});
      	 
              adsView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
            	
                // Returning false leaves the error unhandled by this listener, so the VideoView's
                // own error handling applies.
                return false;
            }
        });
                
           lp.topMargin = 0;
    	}else{
    		
    		ads_framelayout.setVisibility(View.GONE);
    		lp.topMargin = 60;
    		
    	}
    
    	ImageView back_btn = (ImageView) findViewById(R.id.back_btn);
    	back_btn.setVisibility(View.GONE);
    	LinearLayout login_lnl = (LinearLayout)findViewById(R.id.login_lnl);
    	login_lnl.setLayoutParams(lp);
		// Uses the same splash-drawable lookup as initAuthLoginView. This assignment replaces
		// logoOptions, because this method runs after that one.
		int drawableId = R.drawable.splash_portal;
		 if (appType != null && !appType.equals("")) {
			 drawableId = ResoureExchange.getInstance(this).getDrawableId("splash_" + appType);
			 if (drawableId <= 0) {
				 if (OFUtils.breakStr2Array(appType, "_")[1].equals("uat")) {
					 drawableId = ResoureExchange.getInstance(this).getDrawableId("splash_" + OFUtils.breakStr2Array(appType, "_")[0]);
				 }
			 }
         } 
		ImageView splashImg = (ImageView) findViewById(R.id.spashImg2);
		
		logoOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(drawableId) 
			.showImageForEmptyUri(drawableId)
			.cacheInMemory(true) 
			.cacheOnDisk(true)
			.build();	
		
		 Bitmap bmp=BitmapFactory.decodeResource(getResources(), drawableId);
		 int width = bmp.getWidth();
		 int height = bmp.getHeight();
					
	    if (UserModel.instance.getApplogo() != null && !UserModel.instance.getApplogo().equals("")) {
			 String param ;
			 if(UserModel.instance.getApplogo().contains("?")){	 
			 	param = new StringBuilder("&w=").append(width)
				.append("&h=").append(height).toString();
			 }else{
			 	param = new StringBuilder("?w=").append(width)
					.append("&h=").append(height).toString();
			 }
			 
	    	 String url = new StringBuilder(String
						.valueOf(UserModel.instance.getApplogo()))
						.append(param).toString();
	    	 ImageLoader.getInstance().displayImage(url, splashImg, logoOptions);
	    } else {
	    	splashImg.setImageResource(drawableId);
	    }
       
	    userName_txt = (EditText) findViewById(R.id.username); 
	    password_txt = (EditText) findViewById(R.id.password); 
	    login_msg_txt = (Button) findViewById(R.id.login_msg_txt);
	    // Hidden until showMsg has something to show.
	    login_msg_txt.setVisibility(View.INVISIBLE); 
	    // initiate the name of the saved
	    initEditTextValue();
	    // the save password
	    rememberButton = (CheckBox)findViewById(R.id.rememberpwd);
	    rememberButton.setChecked(SettingsModel.instance.isSavePassword());

	    // Each creation starts in online mode and saves that. Only the loginmode checkbox switches
	    // to offline.
	    UserModel.instance.setOfflineMode(false);
	    UserModel.instance.save();
	    
	    ManageDataUtils.deleteTempdirFile();
	    userDefinedFunction();
	    // The keyboard action on the password field starts the same guarded login as the login
	    // button.
	    password_txt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	        @Override
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	            login_msg_txt.setVisibility(View.INVISIBLE); 
	            if (!isLogin) {
	                isLogin = true;
	                loginAction();
	            }
	            return true;
	        }
	    });
    }
    /**
     * Custom function
     */
    private void userDefinedFunction() {
        CheckBox loginmode = (CheckBox) findViewById(R.id.loginmode);
        String enableOfflineMode = BaseApplication.instance.getMetaDataValueFromAppByKey("enableofflinemode");
        if (enableOfflineMode != null && enableOfflineMode.equals("n")) {
            loginmode.setVisibility(View.INVISIBLE);
        } else {
            loginmode.setVisibility(View.VISIBLE);
        }
        TextView trial_btn = (TextView) findViewById(R.id.freeexperience_btn);
        String enableFreeTry = BaseApplication.instance.getMetaDataValueFromAppByKey("enablefreetry");
        if (enableFreeTry != null && enableFreeTry.equals("y")) {
            trial_btn.setVisibility(View.VISIBLE);
        } else {
            trial_btn.setVisibility(View.INVISIBLE);
        }
        ((TextView) findViewById(R.id.register_btn)).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.forgetpwd_btn)).setVisibility(View.VISIBLE);
       
        
        LinearLayout copyright_lnl = (LinearLayout) findViewById(R.id.copyright_lnl);
        boolean flag = BaseApplication.instance.getBooleanMetaDataValueFromAppByKey("show_copyright");
        if (flag) {
        	copyright_lnl.setVisibility(View.VISIBLE);
            TextView version = (TextView) findViewById(R.id.versionText);
            PackageManager pm = getPackageManager();
            try {
                PackageInfo pi = pm.getPackageInfo(BaseApplication.instance.getPackageName(), 0);
                version.setText("v " + pi.versionName);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
        	copyright_lnl.setVisibility(View.GONE);
        }
    }

    /**
     * Initialize the saved username and password
     */
    private void initEditTextValue() {
        UserModel.instance.load();
        if (UserModel.instance.getLoginId() != null && !UserModel.instance.getLoginId().equals("")) {
            if (UserModel.instance.getUserType() == 1 || UserModel.instance.getUserType() == 2) {
                userName_txt.setText(UserModel.instance.getLoginId());

                if (SettingsModel.instance.isSavePassword()
                        || UserModel.instance.getUserType() == 2) {
                    password_txt.setText(UserModel.instance.getPassword());
                } else {
                    password_txt.setText("");
                }

            } else {
                userName_txt.setText("");
                password_txt.setText("");
            }
        } else {
            String initInfo = BaseApplication.instance.getMetaDataValueFromAppByKey("init_user");
            if (initInfo != null && !initInfo.equals("")) {
                userName_txt.setText(OFUtils.breakStr2Array(initInfo, "[OF]")[0]);
                password_txt.setText(OFUtils.breakStr2Array(initInfo, "[OF]")[1]);
            } else {
                userName_txt.setText("");
                password_txt.setText("");
            }
        }

    }

    /**
     * button click event
     * 
     * @param target
     */
    public void clickButton(final View target) {
        // Handles the screen's buttons by comparing the view id.
        if (target.getId() == R.id.loginButton) {
            login_msg_txt.setVisibility(View.INVISIBLE);   
            if (!isLogin) {
                isLogin = true;
                loginAction();
            }
            
        } else if (target.getId() == R.id.rememberpwd) {
            // to determine whether to save your password
            rememberPassword();
        } else if (target.getId() == R.id.loginmode) {
            // switch the offline login mode
            UserModel.instance.setOfflineMode(((CheckBox) target).isChecked());
            
        } else if (target.getId() == R.id.register_btn) {
            // Register
        	String invitationCode = BaseApplication.instance.getMetaDataValueFromAppByKey("invitation_code");
        	
    		 // A preset invitation_code skips the code-check screen. Both screens use request code
    		 // 15, and an OK result goes straight to loginFinished.
    		 if(invitationCode!= null &&!invitationCode.equals("")){
    			 Intent registIntent = new Intent(this, MPL_RegisterActivity.class);
   	        	registIntent.putExtra("code", invitationCode);
   	            startActivityForResult(registIntent, 15);
    		 }else{
    	            Intent regist = new Intent(this, MP_VerifyInvitationCodeActivity.class);
    	            startActivityForResult(regist, 15);
    		 }
        } else if (target.getId() == R.id.freeexperience_btn) {
            // free trial
            userName_txt.setText("");
            password_txt.setText("");
            SettingsModel.instance.setSavePassword(false);
            isTrial = true;
            // With no stored temporary user, a new guest account is registered. Otherwise the
            // stored guest name is sent as both name and password, which matches how
            // processWhenLoginSuccess stores trial credentials.
            if (SettingsModel.instance.getTemporaryUser() == null
                    || SettingsModel.instance.getTemporaryUser().equals("")) {
                sendTrialRequest();
            } else {
                showWaitBar();
                sendLoginRequest(SettingsModel.instance.getTemporaryUser(),
                        SettingsModel.instance.getTemporaryUser());
            }

        } else if (target.getId() == R.id.forgetpwd_btn) {
            // Forget Password
            Intent intent = new Intent(this, MPL_ForgetPwdActivity.class);
            startActivityForResult(intent, 16);
        } else if (target.getId() == R.id.framelayout) {
           // click and play ads        
           Intent intent = new Intent(this,MPL_PlayAdsActivity.class);
           // The play position goes to the full-screen player. Request 17 returns a position, and
           // onActivityResult resumes the video there.
           intent.putExtra("startIndex", adsView.getCurrentPosition());
           adsView.stopPlayback();
           startActivityForResult(intent, 17);
          
        }
    }

    /**
     * Authentication log-in
     */
    private void loginAction() {
    	showWaitBar();
    	String name = userName_txt.getText().toString();
        String pass = password_txt.getText().toString();
        if (name == null || name.length() == 0) {
            Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
            userName_txt.startAnimation(shake);
            resetLoginStatus();
           
        } else if (pass == null || pass.length() == 0) {
            Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
            password_txt.startAnimation(shake);
            resetLoginStatus();
            
        } else {
            // Offline login makes no network call, so the waiting state is reset at once.
            if (UserModel.instance.isOfflineMode()) {// Off-line mode
                resetLoginStatus();
                if (UserModel.instance.getLoginId() != null
                        && !"".equals(UserModel.instance.getLoginId())
                        && UserModel.instance.getPassword() != null
                        && !"".equals(UserModel.instance.getPassword())) {
                    // Offline login needs permission from the server (value 1) and unused
                    // allowance. With 3 allowed and 2 used, the login is allowed; with 3 used, it
                    // is refused.
                    if (UserModel.instance.getCanOfflineMode() == 1 
                            && UserModel.instance.getOfflineLoginCount() > UserModel.instance.getOfflineLoginedCount()) {
                        
                        if (UserModel.instance.getLoginId().equals(name)
                                && UserModel.instance.getPassword().equals(pass)) {

                            new AlertDialog.Builder(this).setTitle(getString(R.string.simpledialog_title))
                            .setMessage(getString(R.string.msg_offline_login))
                            .setPositiveButton(getString(R.string.cancle_download),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            
                                            // Confirming points the database at the entered name,
                                            // creates the database, marks the user as logged in
                                            // offline, counts one more offline login, saves, and
                                            // finishes the login.
                                            BaseSQLiteHelper.dbName = name;
                                            BaseApplication.instance.createDB(UserModel.instance.getLoginId());
                                            UserModel.instance.setOfflineMode(true);
                                            UserModel.instance.setLoginStatus(true);
                                            UserModel.instance.setOfflineLoginedCount(UserModel.instance
                                                    .getOfflineLoginedCount() + 1);
                                            UserModel.instance.save();
                                            loginFinished();
                                          
                                        }
                                    }).setCancelable(false).show();
                        } else {
                            showMsg(R.string.login_error_username, null);
                        }
                        
                    } else {
                        new AlertDialog.Builder(this).setTitle(getString(R.string.simpledialog_title))
                                .setMessage(getString(R.string.msg_unallowed_login))
                                .setPositiveButton(getString(R.string.cancle_download),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        }).setCancelable(false).show();
                    }
                } else {
                    showMsg(R.string.login_msg_handle_error, null);
                    OFUtils.checkNetworkInfo(this);
                    
                }

            } else {// Online mode
                if (OFUtils.isNetworkAvailable(this)) {
                    // Passing empty strings makes sendLoginRequest read the text fields. isLogin
                    // is cleared once the request is queued, while the wait dialog stays up until
                    // a handler resets.
                    sendLoginRequest("", "");
                    isLogin = false;
                } else {
                    showMsg(R.string.login_error_net, null);
                    OFUtils.checkNetworkInfo(this);
                    resetLoginStatus();
                   
                }
            }

        }
    }

    /**
     * the information display log-in
     * 
     */
    private void showMsg(int msgId, String msgStr) {
        if (!login_msg_txt.isShown()) {
            login_msg_txt.setVisibility(View.VISIBLE);
        }
        if (msgStr != null && !"".equals(msgStr)) {
            login_msg_txt.setText(msgStr);
        } else {
            login_msg_txt.setText(msgId);
        }
    }

    /**
     * Send the request log in
     */
    private void sendLoginRequest(String username, String pwd) {
    	// A cancelled attempt only resets the state; nothing is sent.
    	if (!canceled) {
	    	String nameStr,pwdStr;
	        // The arguments are used only when both are non-empty. ("", ""), or a name with an
	        // empty password, falls back to the text fields.
	        if(!username.equals("") && !pwd.equals("")){
	        	nameStr = username;
				pwdStr = pwd;
			}else{
				nameStr = userName_txt.getText().toString();
				pwdStr = password_txt.getText().toString();
			}
	        usernameStr = nameStr;
	        passwordStr = pwdStr;
	        // Initialize cookie
	        SettingsModel.instance.setCookie("");
	        SettingsModel.instance.save();
	        
	        HttpEngine g_httpEngine = new HttpEngine(SettingsModel.instance.getService_Url(), 
	        		                                 RequestBuilder.getLoginJson_Request(nameStr, pwdStr, appVerCode),
	        		                                 "POST", this);
	        g_httpEngine.setHandlerType(0);
	        g_httpEngine.setHttpListener(loginHandler);
	        HttpTaskPool.getInstance().submit(g_httpEngine);
        }else{
            resetLoginStatus();
        }
    }

    /**
     * send registration trial account request
     */
    private void sendTrialRequest() {
        showWaitBar();
        String invitation_codeStr = BaseApplication.instance.getMetaDataValueFromAppByKey("invitation_code");
        HttpEngine g_httpEngine = new HttpEngine(SettingsModel.instance.getService_Url(),
                                                 RequestBuilder.uploadRegisterinfo_Request("", "", "", appVerCode, invitation_codeStr, "GuestAccount", ""), 
                                                 "POST", this);
        g_httpEngine.setHandlerType(0);
        g_httpEngine.setHttpListener(registHandler);
        HttpTaskPool.getInstance().submit(g_httpEngine);
    }
    

    /**
     * Handle logon success
     * 
     * @param p_resp
     */
    private void processWhenLoginSuccess(LoginResponse p_resp) 
    {
    	
        UserModel.instance.setLoginId(p_resp.getAccount());
        if (!isTrial) {
            String initInfo = BaseApplication.instance.getMetaDataValueFromAppByKey("init_user");
            
            // Type 2 marks the preset account. With init_user "demo[OF]123", logging in as demo
            // with 123 builds the same string and sets type 2; any other pair gets type 1.
            String temp = new StringBuilder(String.valueOf(usernameStr)).append("[OF]").append(passwordStr).toString();
            if (temp.equals(initInfo)){
                UserModel.instance.setUserType(2);
            } else {
                UserModel.instance.setUserType(1);
            }
            UserModel.instance.setPassword(passwordStr);
            
        } else {
            // A guest's account name becomes its password and is kept as the temporary user, so
            // the next trial click logs in with it again.
            UserModel.instance.setPassword(p_resp.getAccount());
            UserModel.instance.setUserType(0);
            SettingsModel.instance.setTemporaryUser(p_resp.getAccount());
        }
        UserModel.instance.setLoginType(1);
        UserModel.instance.setAutoId(p_resp.getUserid_real());
        UserModel.instance.setOfflineMode(false);
        UserModel.instance.setLoginStatus(true);
        UserModel.instance.setUserName(p_resp.getUser_real_name());
        // offlineMode and init are parsed with Integer.parseInt, which throws
        // NumberFormatException on text that is not a number.
        UserModel.instance.setCanOfflineMode(Integer.parseInt(p_resp.getOfflineMode()));
        UserModel.instance.setOfflineLoginCount(p_resp.getOfflinelogincount());
        // Each online login resets the count of used offline logins, so the full offline allowance
        // is available again.
        UserModel.instance.setOfflineLoginedCount(0);
        UserModel.instance.setInit(Integer.parseInt(p_resp.getInit()));
        UserModel.instance.setTenantlogo(p_resp.getTenantlogo());
        UserModel.instance.setApplogo(p_resp.getApplogo());
        UserModel.instance.setAppSplash(p_resp.getAppSplash());
        UserModel.instance.setVerifyType(p_resp.getVerifyTypes());
        UserModel.instance.save();
        
        CategoryService.instance.setCloudCategoryId(p_resp.getCategoryId());
        CategoryService.instance.save();
        
        // The database name follows the login id before nextStep creates the database.
        BaseSQLiteHelper.dbName = UserModel.instance.getLoginId();
        SettingsModel.instance.save();
        
        if(p_resp.getSuitem()!=null){
            SoftUpdateItem suitem = p_resp.getSuitem();
            SoftUpdateManager suManager = new SoftUpdateManager(this, suitem, BaseApplication.instance.getPackageName(),receiveMsgHandler);
            // When an update applies, checkUpdate takes over and reports back through
            // receiveMsgHandler: -1 exits, -2 continues with nextStep.
            if(suManager.isUpdate()){
                suManager.checkUpdate();
            }else{
            	nextStep();
            }
        }else{
        	nextStep();
        }
        
       
    }
    
    /**
     * Creates the user's database and starts the menu-config download. The result arrives in
     * confighandler.
     */
    private void nextStep(){
    	
    	BaseApplication.instance.createDB(UserModel.instance.getLoginId());
        //download main menu config
        BaseApplication.instance.DownloadMainMenuTask(appVerCode,confighandler);
    }

    /**
     * Log-in Done
     */
    private void loginFinished() {
    	if(UserModel.instance.getVerifyType() != null && !UserModel.instance.getVerifyType().equals("")){
        	Intent intent = new Intent(this, MP_VerifyAccountActivity.class);
        	intent.putExtra("verifyType", UserModel.instance.getVerifyType());
            startActivityForResult(intent, 33);
        }else{
            userInitJudge();
        }
      
    }
    
    private void userInitJudge(){
    	// init 1 goes to the main menu. Any other value opens the password-change screen (request
    	// 14); an OK result runs loginFinished again.
    	if (UserModel.instance.getInit() == 1) {
            goMainMenu();
       //  Modify the password when it logged into the interface;        	
        } else {
            Intent settings = new Intent(this, MPL_ModifyPasswordActivity.class);
            startActivityForResult(settings, 14);
        }
    }
    
    /**
     * To enter the main interface
     * */
    private void goMainMenu(){
    	BaseApplication.instance.resumePush();
        BaseApplication.instance.setPushAlias();
        // Clearing isAuthLogin first makes resetLoginStatus close the wait dialog and clear the
        // flags, instead of switching to the manual panel.
        isAuthLogin = false;
        resetLoginStatus();
        if(appType.equals("medu")){
           adsView.stopPlayback();
        }
	        
        boolean showFlag = BaseApplication.instance.getBooleanMetaDataValueFromAppByKey("show_notifymsg");
        if(showFlag)
        BaseApplication.instance.showNotifyMsg();
	        
	    Intent mainmenu ;
	   boolean user_leadpage = BaseApplication.instance.getBooleanMetaDataValueFromAppByKey("user_leadpage");
	    
	    // The lead page is shown once per user, and only when user_leadpage is set. The marker is
	    // saved before the intent is built, so later logins take the else branch.
	    if(checkFirstLogin() && user_leadpage){
	    	
	    	saveFirstLoginResult();
	    	   mainmenu = new Intent(this,MPL_LeadActivity.class);
	                mainmenu.putExtra("canBack", false);
	                mainmenu.putExtra("from", "login");
	    	
	    }else{
	    	 boolean user_homepage = BaseApplication.instance.getBooleanMetaDataValueFromAppByKey("user_homepage");
	    	 if(user_homepage){
	    		 mainmenu = new Intent(MPL_LoginActivity.this, DWMMP_Shortcut_MenuActivity.class);
	    	 }else{ 
                 mainmenu = new Intent(MPL_LoginActivity.this, MPL_MainMenuActivity.class);  
                
	    	 }
		    	   
	    	  
	    }
	    
	    
	    if(pushMsg != null){
	    	JSONObject jsonObject = JSONHelper.getJSONString(pushMsg.getExtra());
	        if(jsonObject != null){
	        	// optString returns "" for a missing key, so a message without pcode is forwarded.
	        	// Only pcode "01" is held back.
	        	if(jsonObject.optString("pcode") != null && !jsonObject.optString("pcode").equals("01")){
	        		 mainmenu.putExtra("pushmessage", pushMsg);
	        	}
	        }
	    }
	   
	    startActivity(mainmenu);
	    // Finishing after startActivity takes the login screen off the back stack.
	    this.finish();
    }
    
    /**
     * check whether it is first login after installed. 
     * */
    private boolean checkFirstLogin(){
    	boolean flag = false;
    	try{
            SharedPreferences user = getSharedPreferences("FirstLogin", 0);
            flag = user.getBoolean(new StringBuilder(String.valueOf(UserModel.instance.getAutoId())).append("#").append(UserModel.instance.getLoginId()).toString(), true); 
       }catch(Exception e){
            Log.e("checkFirstLogin", e.getMessage(),e);   
       } 
       return flag;
    } 
    
    /**
     * save the first login result to the sharePreferences file
     * */
    private void saveFirstLoginResult(){
    	 SharedPreferences settings = getSharedPreferences("FirstLogin", 0);
    		
    	 SharedPreferences.Editor editor = settings.edit();
    	 
    	 if (!settings.contains(new StringBuilder(String.valueOf(UserModel.instance.getAutoId())).append("#").append(UserModel.instance.getLoginId()).toString())){
			editor.putBoolean(new StringBuilder(String.valueOf(UserModel.instance.getAutoId())).append("#").append(UserModel.instance.getLoginId()).toString(), false);
		 }

         editor.commit();
    }
    
    /**
     * the waiting bar
     */
    private void showWaitBar() {
        // Any earlier dialog is dismissed so two are not stacked.
        if (waitBar != null) {
            waitBar.dismiss();
        }
        canceled = false;
        waitBar = new MyTransparentDialog(this, getResources().getString(R.string.login_msg));  
        waitBar.setCanceledOnTouchOutside(false);
        // Cancelling sets only the canceled flag. A queued request still runs, and its handler
        // sees the flag and resets.
        waitBar.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                canceled = true;
                
            }
        });
        waitBar.show();
       
    }

    /**
     * reset the status
     */
    private void resetLoginStatus() {
    	if(isAuthLogin){
    		  manualLogin();
    	}else{
	        if (waitBar != null) {
	            waitBar.dismiss();
	        }
	        canceled = false;
	        isLogin = false;
	        isTrial = false;
    	}
    }

    /**
     * save the password
     */
    private void rememberPassword() {
        String name = userName_txt.getText().toString();
        String pass = password_txt.getText().toString();
        if (name == null || name.length() == 0) {
            Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
            userName_txt.startAnimation(shake);
            resetLoginStatus();
           
            rememberButton.setChecked(false);
        } else if (pass == null || pass.length() == 0) {
            Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
            password_txt.startAnimation(shake);
            resetLoginStatus();
            
            rememberButton.setChecked(false);
        } else {
        	
            SettingsModel.instance.setSavePassword(rememberButton.isChecked());
            
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        if(requestCode == 17 && resultCode == Activity.RESULT_OK){
        	// The player's result carries "startIndex"; the ads video is sought to that position
        	// and restarted.
        	int i =  data.getExtras().getInt("startIndex");
    		  adsView.seekTo(i);
    		  adsView.start();
            resetLoginStatus();
        }else if (requestCode == 15 && resultCode == Activity.RESULT_OK) {
            loginFinished();
        } else if (requestCode == 14 && resultCode == Activity.RESULT_OK) {
            loginFinished();
            
        } else if (requestCode == 14 && resultCode == Activity.RESULT_CANCELED) {
        	if(isAuthLogin){
      		  manualLogin();
	      	}else{
	      		exitApp();
	      	}
            
        } else if (requestCode == 33  && resultCode == Activity.RESULT_OK) {
        	UserModel.instance.setVerifyType("");
            UserModel.instance.save();
            userInitJudge();  
        } else if (requestCode == 33  && resultCode == Activity.RESULT_CANCELED) {
        	if(isAuthLogin){
      		  manualLogin();
	      	}else{
	      		exitApp();
	      	}
        }else if (requestCode == 16 && resultCode == Activity.RESULT_OK) {
            initEditTextValue();
        }
    }
    
    /**
     * Returns RESULT_OK to this screen's caller and finishes.
     */
    private void exitApp(){
    	setResult(Activity.RESULT_OK);
  	    finish();
    }
   

}
