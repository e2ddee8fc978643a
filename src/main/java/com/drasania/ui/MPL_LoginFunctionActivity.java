/*
 * Drives the login screen: it builds the form from manifest metadata and stored user data, then
 * runs a login through a chain of async steps, each step starting the next from a Handler
 * callback. A server login goes sendLoginRequest, loginHandler, processLoginResult, an optional
 * soft update, then nextStep. nextStep downloads the menu to confighandler, which uploads quiz
 * results to uploadHandler, which calls loginFinished. loginFinished may open account verification
 * and password change before loginSuccess saves the account into UserModel and finishes with
 * RESULT_OK. The wait dialog, the canceled flag and the isLogin and isTrial flags are shared by
 * every step, and resetLoginStatus clears them. Offline login and guest trial registration join
 * the same chain at loginFinished and processLoginResult.
 */
package com.drasania.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.drasania.utils.ManageDataUtils;
import com.drasania.utils.OFUtils;
import com.drasania.utils.ResoureExchange;
import com.drasania.view.MyToast;
import com.drasania.view.MyTransparentDialog;

public class MPL_LoginFunctionActivity extends Activity {
	/**
	 * Tenant code from the TENANT_CODE metadata; it picks the video, splash and background
	 * resources and the "medu" checks.
	 */
	private String appType;

	private EditText userName;
	private EditText password;
	private CheckBox rememberButton;
	private Button login_msg_txt;

	/**
	 * Set once a login reply reports success, so a later failure message (what == 2) on
	 * loginHandler still ends in loginFinished rather than an error.
	 */
	private boolean isLoginPass = false;


	private VideoView adsView;
	private LoginResponse loginResponse;
	private DisplayImageOptions logoOptions;

	private String newLoginId;
	private String newVerifyType;
	/**
	 * 1 means the account needs no first-time password change; it stays 1 for an offline login,
	 * whose chain never sets it.
	 */
	private int newInit = 1;
	private Dialog waitBar;
	/**
	 * Set by cancelling the wait dialog; every reply handler checks it first and drops the reply.
	 */
	private boolean canceled = false;
	/**
	 * Guards against starting a second loginAction from the button and the keyboard action
	 * together.
	 */
	private boolean isLogin = false;
	/**
	 * Sent with login and registration requests; it stays 0 if the package info lookup fails.
	 */
	private int appVerCode = 0;

	private PushMessageBean pushMsg;

	private LinearLayout manual_login_totallnl;

	/**
	 * True while the guest trial flow runs; it decides how saveLoginInfo stores the password and
	 * user type.
	 */
	private boolean isTrial = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		appType = BaseApplication.instance.getMetaDataValueFromAppByKey("TENANT_CODE");
		int layoutId = R.layout.activity_login_standard;

		// The content view must be set before initActivty looks up its views.
		setContentView(layoutId);
		PackageManager pm = getPackageManager();
		PackageInfo pi;
		try {
			pi = pm.getPackageInfo(BaseApplication.instance.getPackageName(), 0);
			appVerCode = pi.versionCode;
		} catch (Exception e2) {
			e2.printStackTrace();
		}

		initActivty();
		Bundle b = getIntent().getExtras();
		String msg = null;
		if (b != null) {
			msg = b.getString("msg");
			// A push message passed in is kept and handed back to the caller in loginSuccess's
			// result intent.
			pushMsg = (PushMessageBean) (b.getSerializable("pushmessage"));
		}
		if (msg != null) {
			MyToast.makeText(this, msg, 5000).show();
		}
	}

	private void initActivty() {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.weight = 1;
		FrameLayout ads_framelayout = (FrameLayout) findViewById(R.id.ads_framelayout);
		// Only the "medu" and "citech" tenants play the bundled ads video above the form; the form
		// then sits flush at the top, otherwise it gets a 60 pixel top margin.
		if (appType.equals("medu") || appType.equals("citech")) {
			int resId = R.raw.ads;
			ads_framelayout.setVisibility(View.VISIBLE);
			adsView = (VideoView) findViewById(R.id.ads_video);
			MediaController mediaController = new MediaController(this);
			adsView.setMediaController(mediaController);
			// Builds an android.resource URI for the raw video so VideoView can play it from the
			// APK.
			String u = "android.resource://" + getPackageName() + "/" + resId;
			adsView.setVideoURI(Uri.parse(u));
			adsView.start();
			adsView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
				}
			});
			adsView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					return false;
				}
			});
			lp.topMargin = 0;
		} else {
			ads_framelayout.setVisibility(View.GONE);
			lp.topMargin = 60;
		}
		ImageView back_btn = (ImageView) findViewById(R.id.back_btn);
		back_btn.setVisibility(View.VISIBLE);

		LinearLayout login_lnl = (LinearLayout) findViewById(R.id.login_lnl);
		login_lnl.setLayoutParams(lp);
		int drawableId = R.drawable.splash_portal;
		if (appType == null || appType.equals("")) {
			drawableId = R.drawable.splash_portal;

		} else {
			ResoureExchange resEx = ResoureExchange.getInstance(this);
			// Tries a splash drawable named after the tenant; if none exists and the code ends in
			// "_uat", the base tenant's splash is used, so "abc_uat" falls back to "splash_abc".
			drawableId = resEx.getDrawableId("splash_" + appType);
			if (drawableId <= 0) {
				String[] type_array = OFUtils.breakStr2Array(appType, "_");
				if (type_array[1].equals("uat")) {
					drawableId = resEx.getDrawableId("splash_" + type_array[0]);
				}
			}
		}
		ImageView splashImg = (ImageView) findViewById(R.id.spashImg2);
		// The splash drawable is the placeholder while a remote logo loads and the image used when
		// its URI is empty.
		logoOptions = new DisplayImageOptions.Builder().showImageOnLoading(drawableId) // resource or drawable
				.showImageForEmptyUri(drawableId) // resource or drawable
				.cacheInMemory(true).cacheOnDisk(true).build();

		// The splash bitmap is decoded only to read its size, which is passed to the logo server
		// as the wanted width and height.
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), drawableId);
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		if (UserModel.instance.getApplogo() != null && !UserModel.instance.getApplogo().equals("")) {
			String param = "?";
			// Appends the size with "&" when the logo URL already has a query, so "logo?v=2" with
			// a 200 by 100 splash becomes "logo?v=2&w=200&h=100".
			if (UserModel.instance.getApplogo().contains("?")) {
				param = "&";
			}

			param = param + "w=" + width + "&h=" + height;

			String url = UserModel.instance.getApplogo() + param;
			ImageLoader.getInstance().displayImage(url, splashImg, logoOptions);
		} else {
			splashImg.setImageResource(drawableId);
		}

		TextView version = (TextView) findViewById(R.id.versionText);
		PackageManager pm = getPackageManager();
		PackageInfo pi;
		try {
			pi = pm.getPackageInfo(BaseApplication.instance.getPackageName(), 0);
			version.setText("v " + pi.versionName);
		} catch (Exception e2) {
			e2.printStackTrace();
		}

		userName = (EditText) findViewById(R.id.username);
		password = (EditText) findViewById(R.id.password);

		login_msg_txt = (Button) findViewById(R.id.login_msg_txt);
		login_msg_txt.setVisibility(View.INVISIBLE);

		// Needs userName and password assigned just above, since it writes into both fields.
		initEditTextValue();

		/*
		 * 监听编辑框回车输入事件
		 */
		password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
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

		rememberButton = (CheckBox) findViewById(R.id.rememberpwd);
		rememberButton.setChecked(SettingsModel.instance.isSavePassword());

		// Opening the screen always starts in online mode and clears the temp directory.
		UserModel.instance.setOfflineMode(false);
		UserModel.instance.save();
		ManageDataUtils.deleteTempdirFile();

		userDefinedFunction();
	}


	private void userDefinedFunction() {

		manual_login_totallnl = (LinearLayout) findViewById(R.id.manual_login_totallnl);

		String customLoginbg = BaseApplication.instance.getMetaDataValueFromAppByKey("customloginbg");

		// With customloginbg set to "y", a drawable named tenant + "_login_bg" becomes the
		// background, if that drawable exists.
		if (customLoginbg != null && !"".equals(customLoginbg) && customLoginbg.equals("y")) {
			ResoureExchange resEx1 = ResoureExchange.getInstance(this);
			int loginbg_drawableId = resEx1.getDrawableId(appType + "_login_bg");
			if (loginbg_drawableId > 0) {
				manual_login_totallnl.setBackgroundResource(loginbg_drawableId);
			}
		}


		String loginBgAd = BaseApplication.instance.getMetaDataValueFromAppByKey("remoteloginbg");

		// A remote background URL longer than one character is loaded asynchronously and, once
		// decoded, replaces any custom background set above.
		if (loginBgAd != null && loginBgAd.length() > 1) {

			DisplayImageOptions bgOptions = new DisplayImageOptions.Builder()
					.cacheInMemory(true).cacheOnDisk(true).build();

			ImageLoader.getInstance().loadImage(loginBgAd, bgOptions, new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					if (loadedImage != null) {
						manual_login_totallnl.setBackgroundDrawable(new BitmapDrawable(loadedImage));
					}

				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {

				}
			});

		}

		CheckBox loginmode = (CheckBox) findViewById(R.id.loginmode);

		String enableOfflineMode = BaseApplication.instance.getMetaDataValueFromAppByKey("enableofflinemode");
		// The offline mode checkbox shows unless enableofflinemode is exactly "n", so a missing
		// key leaves it visible.
		if (enableOfflineMode != null && enableOfflineMode.equals("n")) {
			loginmode.setVisibility(View.INVISIBLE);
		} else {
			loginmode.setVisibility(View.VISIBLE);
		}


		TextView trial_btn = (TextView) findViewById(R.id.freeexperience_btn);

		String enableFreeTry = BaseApplication.instance.getMetaDataValueFromAppByKey("enablefreetry");
		// The free trial link shows only when enablefreetry is exactly "y".
		if (enableFreeTry != null && enableFreeTry.equals("y")) {
			trial_btn.setVisibility(View.VISIBLE);
		} else {
			trial_btn.setVisibility(View.INVISIBLE);
		}

		TextView register_btn = (TextView) findViewById(R.id.register_btn);
		register_btn.setVisibility(View.VISIBLE);

		TextView forgetpwd_btn = (TextView) findViewById(R.id.forgetpwd_btn);
		forgetpwd_btn.setVisibility(View.VISIBLE);

		LinearLayout copyright_lnl = (LinearLayout) findViewById(R.id.copyright_lnl);
		boolean copyrightFlg = BaseApplication.instance.getBooleanMetaDataValueFromAppByKey("show_copyright");

		if (copyrightFlg == true) {
			copyright_lnl.setVisibility(View.VISIBLE);
			TextView version = (TextView) findViewById(R.id.versionText);
			PackageManager pm = getPackageManager();
			PackageInfo pi;
			try {
				pi = pm.getPackageInfo(BaseApplication.instance.getPackageName(), 0);
				version.setText("v " + pi.versionName);
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		} else {

			copyright_lnl.setVisibility(View.GONE);
		}

	}

	/**
	 * Prefills the form. With no stored login id it uses the init_user metadata, read as name and
	 * password joined by "[OF]". Otherwise it shows the stored id only for user types 1 and 2.
	 */
	private void initEditTextValue() {
		UserModel.instance.load();

		if (UserModel.instance.getLoginId() == null || UserModel.instance.getLoginId().equals("")) {

			String initInfo = BaseApplication.instance.getMetaDataValueFromAppByKey("init_user");
			if (initInfo != null && !initInfo.equals("")) {
				userName.setText(OFUtils.breakStr2Array(initInfo, "[OF]")[0]);
				password.setText(OFUtils.breakStr2Array(initInfo, "[OF]")[1]);
			} else {
				userName.setText("");
				password.setText("");
			}

		} else {
			// Types 1 and 2 are the ones saveLoginInfo assigns to typed logins; type 0 (trial) is
			// never shown, so the guest account stays hidden.
			if (UserModel.instance.getUserType() == 1 || UserModel.instance.getUserType() == 2) {

				userName.setText(UserModel.instance.getLoginId());
				// Type 2 (the init_user account) always gets its password back; type 1 only when
				// remember password is on.
				if (SettingsModel.instance.isSavePassword() || UserModel.instance.getUserType() == 2) {
					password.setText(UserModel.instance.getPassword());
				} else {
					password.setText("");
				}

			} else {
				userName.setText("");
				password.setText("");
			}

		}


	}

	/**
	 * Dispatches clicks by view id; each branch either starts a login or opens another screen
	 * whose result comes back in onActivityResult.
	 */
	public void clickButton(View target) {
		if (target.getId() == R.id.loginButton) {
			login_msg_txt.setVisibility(View.INVISIBLE);
			if (!isLogin) {
				isLogin = true;
				loginAction();
			}
		} else if (target.getId() == R.id.rememberpwd) {
			rememberPassword();
		} else if (target.getId() == R.id.loginmode) {
			// Switching login mode first clears the previous account's session and temp files; the
			// new mode is set in memory but not saved here.
			logoutBeforeAccount();

			UserModel.instance.setOfflineMode(((CheckBox) target).isChecked());

		} else if (target.getId() == R.id.register_btn) {
			// Login status is cleared while registering and set back to true in onActivityResult
			// if registration is not completed.
			UserModel.instance.setLoginStatus(false);
			UserModel.instance.save();

			String invitationCode = BaseApplication.instance.getMetaDataValueFromAppByKey("invitation_code");
			// Without an invitation_code in metadata the user must verify a code first; otherwise
			// the code goes straight to registration. Both use request 15.
			if (invitationCode == null || invitationCode.equals("")) {
				Intent regist = new Intent(this, MP_VerifyInvitationCodeActivity.class);
				startActivityForResult(regist, 15);
			} else {
				Intent registIntent = new Intent(this, MPL_RegisterActivity.class);
				registIntent.putExtra("code", invitationCode);
				startActivityForResult(registIntent, 15);
			}


		} else if (target.getId() == R.id.freeexperience_btn) {
			userName.setText("");
			password.setText("");
			isTrial = true;
			// A trial reuses the saved temporary account, logging in with its id as both name and
			// password; only without one is a new guest account registered.
			if (SettingsModel.instance.getTemporaryUser() == null || SettingsModel.instance.getTemporaryUser().equals("")) {
				sendTrialRequest();
			} else {
				showWaitBar();
				sendLoginRequest(SettingsModel.instance.getTemporaryUser(), SettingsModel.instance.getTemporaryUser());
			}

		} else if (target.getId() == R.id.forgetpwd_btn) {
			Intent intent = new Intent(this, MPL_ForgetPwdActivity.class);
			startActivityForResult(intent, 16);
		} else if (target.getId() == R.id.framelayout) {
			Intent intent = new Intent(this, MPL_PlayAdsActivity.class);
			// The ads screen continues from the current position; request 17 resumes the inline
			// video at the position it returns.
			intent.putExtra("startIndex", adsView.getCurrentPosition());
			adsView.stopPlayback();
			startActivityForResult(intent, 17);
		} else if (target.getId() == R.id.back_btn) {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	/**
	 * Shows the wait dialog first, then either rejects empty fields with a shake, validates an
	 * offline login locally, or sends the online request.
	 */
	private void loginAction() {
		showWaitBar();
		final String name = userName.getText().toString();
		final String pass = password.getText().toString();
		if (name == null || name.length() == 0) {
			Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
			userName.startAnimation(shake);
			resetLoginStatus();
		} else if (pass == null || pass.length() == 0) {
			Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
			password.startAnimation(shake);
			resetLoginStatus();
		} else {
			if (UserModel.instance.isOfflineMode()) {
				// The offline path needs no network, so the wait dialog is dismissed before any
				// dialog or message appears.
				resetLoginStatus();

				if (UserModel.instance.getLoginId() == null || "".equals(UserModel.instance.getLoginId()) || UserModel.instance.getPassword() == null
						|| "".equals(UserModel.instance.getPassword())) {

					showMsg(R.string.login_msg_handle_error, null);
					OFUtils.checkNetworkInfo(this);

				} else {
					// Offline login must be enabled for the account and have uses left: with
					// offlineLoginCount 3 and 2 used it is allowed, and the third use brings the
					// used count to 3, which blocks the next.
					if (UserModel.instance.getCanOfflineMode() == 1 && UserModel.instance.getOfflineLoginCount() > UserModel.instance.getOfflineLoginedCount()) {

						if (UserModel.instance.getLoginId().equals(name) && UserModel.instance.getPassword().equals(pass)) {
							new AlertDialog.Builder(this).setTitle(getString(R.string.simpledialog_title)).setMessage(getString(R.string.msg_offline_login))
									.setPositiveButton(getString(R.string.cancle_download), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// Points the database helper at this user's database
											// before it is created, then counts the offline use
											// and joins the common finish path.
											BaseSQLiteHelper.dbName = name;
											BaseApplication.instance.createDB(UserModel.instance.getLoginId());

											UserModel.instance.setOfflineMode(true);
											UserModel.instance.setLoginStatus(true);
											UserModel.instance.setOfflineLoginedCount(UserModel.instance.getOfflineLoginedCount() + 1);
											UserModel.instance.save();
											loginFinished();
										}
									}).setCancelable(false).show();
						} else {
							showMsg(R.string.login_error_username, null);
						}

					} else {

						new AlertDialog.Builder(this).setTitle(getString(R.string.simpledialog_title)).setMessage(getString(R.string.msg_unallowed_login))
								.setPositiveButton(getString(R.string.cancle_download), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										return;
									}
								}).setCancelable(false).show();
					}
				}
			} else {
				if (OFUtils.isNetworkAvailable(this)) {
					// Empty arguments make sendLoginRequest read the form fields. isLogin is
					// cleared once the request is queued, not when the reply arrives.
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
	 * A non-empty msgStr wins over msgId, so callers pass 0 with server text or null with a
	 * resource id.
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

	@SuppressLint("HandlerLeak")
	private Handler loginHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (canceled) {
				resetLoginStatus();
				return;
			}
			if (msg.what == 1) {
				LoginResponse resp = ResponseParse.getLoginResponseFromJson(msg.getData().getByteArray("resp"));
				if (resp == null) {
					resetLoginStatus();
					showMsg(R.string.login_msg_handle_error, null);
				} else {
					// Status "0" is success; any other status shows the server message, or a
					// generic error when it has none.
					if (resp.getSt() != null && resp.getSt().equals("0")) {
						isLoginPass = true;
						processLoginResult(resp);
					} else {
						resetLoginStatus();
						if (isTrial) {
							ManageDataUtils.deleteDBFile(SettingsModel.instance.getTemporaryUser());
							sendTrialRequest();
						} else {
							if (resp.getMg() == null || "".equals(resp.getMg())) {
								showMsg(R.string.login_msg_handle_error, null);
							} else {
								showMsg(0, resp.getMg());
							}
						}


					}
				}
			} else if (msg.what == 2) {
				resetLoginStatus();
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
		public void handleMessage(Message msg) {
			if (canceled) {
				resetLoginStatus();
				return;
			}
			if (msg.what == 1) {
				LoginResponse resp = ResponseParse.parseUploadRegisterInfoResponseFromJson(msg.getData().getByteArray("resp"));

				// Session timeout and lockout statuses are handled by ResponseParse first and stop
				// processing here.
				if (ResponseParse.handleTimeoutandLockout(MPL_LoginFunctionActivity.this, HttpMsg.response_st, HttpMsg.response_msg)) {
					resetLoginStatus();
				} else {

					if (resp == null) {
						resetLoginStatus();
						showMsg(R.string.communication_failed, null);
					} else {
						// Status and message are read from the static HttpMsg fields, not from the
						// parsed response object.
						if (HttpMsg.response_st != null && HttpMsg.response_st.equals("0")) {
							processLoginResult(resp);
						} else if (HttpMsg.response_msg == null || "".equals(HttpMsg.response_msg)) {
							resetLoginStatus();
							showMsg(R.string.communication_failed, null);
						} else {
							resetLoginStatus();
							showMsg(0, HttpMsg.response_msg);
						}
					}
				}


			} else if (msg.what == 2) {
				resetLoginStatus();
				showMsg(R.string.communication_failed, null);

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
				finish();
				BaseApplication.instance.CancelNotifyMsg();
			} else if (msg.what == -2) {
				nextStep();
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler confighandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (canceled) {
				resetLoginStatus();
				return;
			}
			Bundle b = msg.getData();
			boolean result = b.getBoolean("downloadMenuSuccess");
			if (result) {

				if (!canceled) {

					if (!userName.getText().toString().equals("")) {

						BaseApplication.instance.uploadQuizResultTask(uploadHandler, MPL_LoginFunctionActivity.this);
					} else {
						loginFinished();
					}

				}

			} else {
				String resultMsg = b.getString("resultMsg");
				MyToast.makeText(MPL_LoginFunctionActivity.this, resultMsg, Toast.LENGTH_LONG).show();
				resetLoginStatus();
			}


		}
	};

	@SuppressLint("HandlerLeak")
	private Handler uploadHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (canceled) {
				resetLoginStatus();
				return;
			}
			Bundle b = msg.getData();
			boolean result = b.getBoolean("uploadSuccess");
			if (result) {

				loginFinished();
			} else {
				String status = b.getString("uploadStatus");
				String resultMsg = b.getString("resultMsg");
				if (status != null && (status.equals("-1") || status.equals("-2"))) {

					MyToast.makeText(MPL_LoginFunctionActivity.this, resultMsg, Toast.LENGTH_LONG).show();
					resetLoginStatus();

				} else {
					MyToast.makeText(MPL_LoginFunctionActivity.this, resultMsg, Toast.LENGTH_LONG).show();
					resetLoginStatus();
				}
			}

		}
	};

	/**
	 * Empty username or password means use the form fields; the trial path passes the temporary
	 * account for both. The cookie is cleared and saved before each login so the request starts a
	 * new session.
	 */
	private void sendLoginRequest(String username, String pwd) {

		if (!canceled) {
			String nameStr;
			String pwdStr;

			if (username.equals("") || pwd.equals("")) {
				nameStr = userName.getText().toString();
				pwdStr = password.getText().toString();

			} else {
				nameStr = username;
				pwdStr = pwd;
			}


			SettingsModel.instance.setCookie("");
			SettingsModel.instance.save();
			HttpEngine g_httpEngine = new HttpEngine(SettingsModel.instance.getService_Url(), RequestBuilder.getLoginJson_Request(nameStr, pwdStr, appVerCode),
					"POST", MPL_LoginFunctionActivity.this);
			g_httpEngine.setHandlerType(0);
			g_httpEngine.setHttpListener(loginHandler);
			HttpTaskPool.getInstance().submit(g_httpEngine);

		} else {

			resetLoginStatus();
		}
	}

	/**
	 * Registers a guest account with the app's invitation code; the reply goes to registHandler.
	 */
	private void sendTrialRequest() {
		showWaitBar();
		String invitation_codeStr = BaseApplication.instance.getMetaDataValueFromAppByKey("invitation_code");

		HttpEngine g_httpEngine = new HttpEngine(SettingsModel.instance.getService_Url(), RequestBuilder.uploadRegisterinfo_Request("", "", "", appVerCode,
				invitation_codeStr, "GuestAccount", ""), "POST", MPL_LoginFunctionActivity.this);
		g_httpEngine.setHandlerType(0);
		g_httpEngine.setHttpListener(registHandler);
		HttpTaskPool.getInstance().submit(g_httpEngine);
	}

	/**
	 * Keeps the reply for the later steps. The init value must be an integer string, since it is
	 * parsed here. A required soft update takes over, and receiveMsgHandler resumes or ends the
	 * login.
	 */
	private void processLoginResult(LoginResponse resp) {
		loginResponse = resp;
		newLoginId = resp.getAccount();
		newVerifyType = resp.getVerifyTypes();
		newInit = Integer.parseInt(resp.getInit());
		if (resp.getSuitem() != null) {
			SoftUpdateItem suitem = resp.getSuitem();
			SoftUpdateManager suManager = new SoftUpdateManager(MPL_LoginFunctionActivity.this, suitem, BaseApplication.instance.getPackageName(),
					receiveMsgHandler);
			if (suManager.isUpdate()) {
				suManager.checkUpdate();
			} else {
				nextStep();
			}
		} else {
			nextStep();
		}
	}

	/**
	 * Opens the new account's database before the menu download, so the download and later steps
	 * write into that user's store.
	 */
	private void nextStep() {
		BaseApplication.instance.createDB(newLoginId);
		UserModel.instance.setAutoId(loginResponse.getUserid_real());

		BaseApplication.instance.DownloadMainMenuTask(appVerCode, confighandler);

	}

	/**
	 * Pending verification types send the user to verification (request 33); a result of OK clears
	 * them and moves on to the init check.
	 */
	private void loginFinished() {
		if (newVerifyType != null && !newVerifyType.equals("")) {
			Intent intent = new Intent(this, MP_VerifyAccountActivity.class);
			intent.putExtra("verifyType", newVerifyType);
			startActivityForResult(intent, 33);
		} else {
			userInitJudge();
		}

	}
	/*
     * 用户初始化判定
     */

	private void userInitJudge() {
		// Any init value other than 1 forces a password change (request 14); on OK init is set to
		// 1 and loginFinished runs again, this time reaching loginSuccess.
		if (newInit == 1) {
			loginSuccess();
		} else {
			Intent settings = new Intent(this, MPL_ModifyPasswordActivity.class);
			startActivityForResult(settings, 14);
		}
	}

	/**
	 * Clears the previous account's state, then copies the server reply into UserModel. The typed
	 * credentials mark the user as type 2 when they match init_user and type 1 otherwise. A trial
	 * stores the account id as the password, matching how the trial button logs in again.
	 */
	private void saveLoginInfo() {
		logoutBeforeAccount();
		UserModel.instance.setLoginId(loginResponse.getAccount());
		if (!isTrial) {
			String initInfo = BaseApplication.instance.getMetaDataValueFromAppByKey("init_user");
			String temp = userName.getText().toString() + "[OF]" + password.getText().toString();

			if (temp.equals(initInfo)) {
				UserModel.instance.setUserType(2);
			} else {
				UserModel.instance.setUserType(1);
			}

			UserModel.instance.setPassword(password.getText().toString());
		} else {
			UserModel.instance.setPassword(loginResponse.getAccount());
			UserModel.instance.setUserType(0);
			SettingsModel.instance.setTemporaryUser(loginResponse.getAccount());
		}

		UserModel.instance.setLoginType(1);
		UserModel.instance.setAutoId(loginResponse.getUserid_real());
		UserModel.instance.setOfflineMode(false);
		UserModel.instance.setLoginStatus(true);
		UserModel.instance.setUserName(loginResponse.getUser_real_name());
		// The offline mode flag must also be an integer string; a fresh server login resets the
		// used offline count to 0.
		UserModel.instance.setCanOfflineMode(Integer.parseInt(loginResponse.getOfflineMode()));
		UserModel.instance.setOfflineLoginCount(loginResponse.getOfflinelogincount());
		UserModel.instance.setOfflineLoginedCount(0);
		UserModel.instance.setInit(Integer.parseInt(loginResponse.getInit()));
		UserModel.instance.setTenantlogo(loginResponse.getTenantlogo());
		UserModel.instance.setApplogo(loginResponse.getApplogo());
		UserModel.instance.setAppSplash(loginResponse.getAppSplash());
		UserModel.instance.setVerifyType(loginResponse.getVerifyTypes());
		UserModel.instance.save();

		CategoryService.instance.setCloudCategoryId(loginResponse.getCategoryId());
		CategoryService.instance.save();
		BaseSQLiteHelper.dbName = UserModel.instance.getLoginId();
		SettingsModel.instance.save();

	}

	private void loginSuccess() {

		// loginResponse is null after an offline login on a fresh screen: no verification and init
		// 1 lead straight here, and the stored account data is kept as it is.
		if (loginResponse != null) {

			saveLoginInfo();

		}
		resetLoginStatus();

		// Stops the inline video for the "medu" tenant before leaving.
		if (appType.equals("medu")) {
			adsView.stopPlayback();
		}

		Intent intent = new Intent();

		if (pushMsg != null) {
			intent.putExtra("pushmessage", pushMsg);
		}
		setResult(RESULT_OK, intent);

		finish();
	}

	/**
	 * Replaces any open wait dialog and resets canceled, so a cancel from an earlier attempt does
	 * not drop this one's replies.
	 */
	private void showWaitBar() {
		if (waitBar != null) {
			waitBar.dismiss();
		}
		canceled = false;
		waitBar = new MyTransparentDialog(this, getResources().getString(R.string.login_msg));
		waitBar.setCanceledOnTouchOutside(false);
		waitBar.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				canceled = true;
			}
		});
		waitBar.show();
	}

	/**
	 * Ends the current attempt: the dialog is closed and the guard, cancel and trial flags are
	 * cleared, so the next button press can start a new login.
	 */
	private void resetLoginStatus() {
		if (waitBar != null) {
			waitBar.dismiss();
		}
		canceled = false;

		isLogin = false;
		isTrial = false;

	}

	/**
	 * Remember password can only be turned on with both fields filled; the flag is saved by a
	 * later SettingsModel.save, such as the one in sendLoginRequest.
	 */
	private void rememberPassword() {
		final String name = userName.getText().toString();
		final String pass = password.getText().toString();
		if (name == null || name.length() == 0) {
			Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
			userName.startAnimation(shake);
			resetLoginStatus();
			rememberButton.setChecked(false);
		} else if (pass == null || pass.length() == 0) {
			Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
			password.startAnimation(shake);
			resetLoginStatus();
			rememberButton.setChecked(false);
		} else {
			SettingsModel.instance.setSavePassword(rememberButton.isChecked());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 17 returns the position reached in full-screen ads, and playback resumes there.
		if (requestCode == 17 && resultCode == RESULT_OK) {
			int startIndex = data.getExtras().getInt("startIndex");
			adsView.seekTo(startIndex);
			adsView.start();
			resetLoginStatus();
		} else if (requestCode == 15) {
			if (resultCode == RESULT_OK) {
				loginFinished();
			} else {
				// Registration left without completing: restores the login status cleared before
				// it was opened.
				UserModel.instance.setLoginStatus(true);
				UserModel.instance.save();
			}

		} else if (requestCode == 14 && resultCode == RESULT_OK) {
			newInit = 1;
			loginResponse.setInit("1");
			loginFinished();
		} else if (requestCode == 14 && resultCode == RESULT_CANCELED) {
			resetLoginStatus();
		} else if (requestCode == 33 && resultCode == RESULT_OK) {
			newVerifyType = "";
			loginResponse.setVerifyTypes("");
			userInitJudge();
		} else if (requestCode == 33 && resultCode == RESULT_CANCELED) {
			resetLoginStatus();
		} else if (requestCode == 16 && resultCode == RESULT_OK) {
			// After a password reset the form is filled again from stored data.
			initEditTextValue();
		}
	}

	/**
	 * Drops the session of the previous account: temp files, login status, the local category
	 * reset to the cloud one, the home page setting, notifications and queued requests.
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

}
