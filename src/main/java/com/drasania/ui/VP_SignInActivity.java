/*
 * Runs one sign-in or sign-out step for a visit-plan destination. The launching intent supplies
 * the destination, sign type, current status and photo policy, and the screen shows the outlet
 * name plus any photo already stored for that visit window. Tapping the photo opens a capture
 * screen, and the returned photo is saved locally and, when online with auto upload set to "1",
 * posted to the service. Tapping the sign button writes a check record locally, then either marks
 * it done at once in offline mode or posts it, and a handler turns the reply into status changes
 * and toasts. Both uploads share one wait-dialog field and read the reply code from static HttpMsg
 * fields after parsing.
 */
package com.drasania.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drasania.common.BaseApplication;
import com.drasania.common.SettingsModel;
import com.drasania.common.UserModel;
import com.drasania.http.HttpEngine;
import com.drasania.http.HttpMsg;
import com.drasania.http.HttpTaskPool;
import com.drasania.http.request.MPCRequest;
import com.drasania.http.request.RequestCommon;
import com.drasania.http.response.MPCResponse;
import com.drasania.model.MPC_CheckInOutBean;
import com.drasania.model.MPC_CheckInOutImageBean;
import com.drasania.model.VP_DestinationBean;
import com.drasania.mpccore.R;
import com.drasania.service.VisitPlanService;
import com.drasania.utils.CommonMethod;
import com.drasania.utils.MPCConfig;
import com.drasania.utils.OFUtils;
import com.drasania.view.MyToast;
import com.drasania.view.MyTransparentDialog;

public class VP_SignInActivity extends Activity {

	/**
	 * Wait dialog for whichever upload is running; each send creates a new one and the reply
	 * handlers dismiss it.
	 */
	private Dialog g_waitBar = null;
	private Button signButton; // 登入登出按钮
	private Button continuteButton; // 继续按钮
	private TextView outletName; // customer name textview

	private ImageView imageView; // store image

	/**
	 * "IN" selects check type 1 and the sign-in labels; any other value gives check type 2.
	 */
	private String signType = "IN"; // 是登入还是登出
	/**
	 * Becomes "Y" from the intent, after an offline save or after a reply with code "0"; once "Y",
	 * the sign button only leaves the screen.
	 */
	private String status = "N";
	/**
	 * Rebuilt on each sign attempt and given its local row id, so the success handler can mark
	 * that row as sent.
	 */
	private MPC_CheckInOutBean checkInOutBean; // 登入登出对象
	/**
	 * Holds either the photo found at startup or the one just captured; a non-null value satisfies
	 * the mandatory-photo check in signClick.
	 */
	private MPC_CheckInOutImageBean checkInOutImageBean; // 照片对象
	/**
	 * "M" makes a photo mandatory and shows the star, and "N" disables capture and shows a
	 * disabled stub; any other value allows an optional photo.
	 */
	private String signPicture = "N"; // 图片拍摄类型
	private String showSubmitLater = "0";

	private VP_DestinationBean destinationBean; // 当前选中的目标对象

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature has to be requested before setContentView, and the title layout
		// is applied after it through setFeatureInt.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.vp_signin);

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.mpl_custom_title);

		TextView title = (TextView) findViewById(R.id.customer_title);
		Button backBtn = (Button) findViewById(R.id.customer_title_back_btn);
		backBtn.setVisibility(View.VISIBLE);
		Button rightBtn = (Button) findViewById(R.id.customer_title_rightbutton);
		rightBtn.setBackgroundResource(R.drawable.title_refresh_btn);
		rightBtn.setVisibility(View.GONE);

		signButton = (Button) this.findViewById(R.id.vp_signin_button);
		continuteButton = (Button) this.findViewById(R.id.vp_signin_continute);
		outletName = (TextView) this.findViewById(R.id.vp_outletname_textview);
		imageView = (ImageView) this.findViewById(R.id.vp_signin_capture_imageview);

		// When extras exist, the "destination" extra must be present because its name is read at
		// once; missing status, photo policy and later-submit values fall back to "N", "N" and
		// "0".
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			destinationBean = (VP_DestinationBean) extras.getSerializable("destination");
			signType = extras.getString("signtype");
			status = extras.getString("status");
			signPicture = extras.getString("signpicture");
			showSubmitLater = extras.getString("submitlater");

			if (status == null) {
				status = "N";
			}

			if (signPicture == null) {
				signPicture = "N";
			}

			if (showSubmitLater == null) {
				showSubmitLater = "0";
			}

			outletName.setText(destinationBean.getDestinationName());
		}

		// 开启照片强制拍照
		TextView starView = (TextView) this.findViewById(R.id.mpc_checkitem_name_optional);
		if (signPicture.equals("M")) {
			starView.setVisibility(View.VISIBLE);
		} else if (signPicture.equals("N")) {
			imageView.setImageResource(R.drawable.mpc_disable_stub_icon);
		}

		// Only sign-in overrides the labels here; for sign-out the layout's own texts stay.
		if (signType.equals("IN")) {
			signButton.setText(R.string.mpc_signin);
			title.setText(R.string.mpc_signin);
		}

		// Adjusts the buttons for a check already recorded, then shows any stored photo for this
		// visit.
		updateSignStatus();

		// is loading exist Photo
		loadLastImage();
	}

	// 更新登入状态显示
	private void updateSignStatus() {

		// For sign-in the continue button is hidden, and the sign button reads "continue" once
		// status is "Y"; for sign-out this method changes nothing.
		if (signType.equals("IN")) {
			if (status.equals("Y")) {
				signButton.setText(R.string.mpc_visit_continute);
			}
			continuteButton.setVisibility(View.GONE);
		}
	}

	// 载入门店Picture
	private void loadLastImage() {
		int checkType;

		if (this.signType.equals("IN")) {
			checkType = 1;
		} else {
			checkType = 2;
		}

		// Looks up a stored photo by the plan's start and end dates, destination code and check
		// type, so a photo taken earlier for the same visit is shown again and counts for the
		// mandatory rule.
		checkInOutImageBean = VisitPlanService.getCheckInOutImageBean(destinationBean.getVpStartDate(),
		                                                              destinationBean.getVpEndDate(),
		                                                              destinationBean.getDestinationCode(), checkType);
		if (checkInOutImageBean != null) {
			loadStoreImage(checkInOutImageBean.getImage());
		}
	}

	// 返回
	private void backEvent() {
		// RESULT_OK is returned on every exit through here, whether or not the check was sent.
		this.setResult(RESULT_OK);

		finish();
	}

	public void backClick(View view) {
		if (view.getId() == R.id.customer_title_back_btn) {
			backEvent();
		}
	}

	public void rightClick(View view) {
		if (view.getId() == R.id.customer_title_rightbutton) {

		}
	}

	// 捕捉门店图片
	public void imageClick(View view) {
		// Capture opens for any photo policy except "N".
		if ((view.getId() == R.id.vp_signin_capture_imageview) && (!signPicture.equals("N"))) {
			imageCapture();
		}
	}

	// 照像
	private void imageCapture() {
		Intent addIntent = new Intent(this, VP_StoreSubmitImageActivity.class);

		addIntent.putExtra("destination", destinationBean);
		addIntent.putExtra("signtype", signType);

		// Request code 67 is the one onActivityResult matches to store the returned photo.
		startActivityForResult(addIntent, 67);
	}

	// 登录登出
	public void signClick(View view) {
		if (view.getId() == R.id.vp_signin_button) {
			// Example: with policy "M" and no photo yet, the tap only shows a toast and nothing is
			// saved; with status "Y" it just returns to the caller.
			if ((checkInOutImageBean == null) && (signPicture.equals("M"))) {
				MyToast.makeText(this, R.string.vp_plan_signpicture_notdone, Toast.LENGTH_SHORT).show();
			} else {
				if (status.equals("Y")) {
					backEvent();
				} else {
					checkInOutBean = getCheckInOutBean();

					// The local row is written first, so the record exists even if the upload
					// fails; its id lets updateCheckInOutStatus find the row later.
					int rowId = VisitPlanService.saveCheckInOut(destinationBean.getVpStartDate(),
					                                            destinationBean.getVpEndDate(), checkInOutBean);
					checkInOutBean.setId(rowId);

					// In offline mode the local save alone counts as done, so status turns "Y"
					// without a request.
					if (UserModel.instance.isOfflineMode()) {
						status = "Y";

						updateSignStatus();
					} else {
						sendSignInOutRequest();
					}
				}
			}
		} else if (view.getId() == R.id.vp_signin_continute) {
			backEvent();
		}
	}

	// 获取签入签出对象
	private MPC_CheckInOutBean getCheckInOutBean() {
		MPC_CheckInOutBean checkInOutBean = new MPC_CheckInOutBean();

		checkInOutBean.setDestinationId(destinationBean.getDestinationId());
		checkInOutBean.setDestinationCode(destinationBean.getDestinationCode());
		checkInOutBean.setDestinationName(destinationBean.getDestinationName());
		// Location is taken from the application at the moment of the tap, and the row version is
		// the current date-time.
		checkInOutBean.setLat(BaseApplication.instance.getLatitude());
		checkInOutBean.setLon(BaseApplication.instance.getLongitude());
		if (signType.equals("IN")) {
			checkInOutBean.setCheckType(1);
		} else {
			checkInOutBean.setCheckType(2);
		}

		checkInOutBean.setRowversion(OFUtils.getCurrentDateTime());
		checkInOutBean.setGpsType(MPCConfig.GPS_TYPE);
		checkInOutBean.setPos_status("B");

		return checkInOutBean;
	}

	// 获取拍照对象
	private MPC_CheckInOutImageBean getCheckInOutImageBean(String image) {
		MPC_CheckInOutImageBean checkInOutImageBean = new MPC_CheckInOutImageBean();

		// Carries the same destination, location and check-type fields as the check record, plus
		// the captured image name.
		checkInOutImageBean.setDestinationId(destinationBean.getDestinationId());
		checkInOutImageBean.setDestinationCode(destinationBean.getDestinationCode());
		checkInOutImageBean.setDestinationName(destinationBean.getDestinationName());
		checkInOutImageBean.setLat(BaseApplication.instance.getLatitude());
		checkInOutImageBean.setLon(BaseApplication.instance.getLongitude());
		if (signType.equals("IN")) {
			checkInOutImageBean.setCheckType(1);
		} else {
			checkInOutImageBean.setCheckType(2);
		}
		checkInOutImageBean.setRowversion(OFUtils.getCurrentDateTime());
		checkInOutImageBean.setGpsType(MPCConfig.GPS_TYPE);
		checkInOutImageBean.setPos_status("B");
		checkInOutImageBean.setImage(image);

		return checkInOutImageBean;
	}

	// 发送签入签出
	private void sendSignInOutRequest() {
		// Only sign-in posts the check; for sign-out the record stays only in local storage and
		// status is not changed here.
		if (signType.equals("IN")) {
			RequestCommon common = new RequestCommon(HttpMsg.applid, "android", "v1.0", "0");

			String serviceURL = SettingsModel.instance.getService_Url();
			final HttpEngine httpEngine = new HttpEngine(serviceURL,
			                                             MPCRequest.getMPCCheckInOutJson_Request(UserModel.instance.getAutoId(),
			                                                                                     checkInOutBean, common),
			                                             "POST", this);

			// Replies come back to this Handler, which is created on the main thread, so UI
			// updates in it are allowed.
			httpEngine.setHttpListener(handler);

			g_waitBar = new MyTransparentDialog(this, getString(R.string.psi_checkining));
			// Cancelling the dialog sets the engine's cancel flag; the engine is final so the
			// listener can capture it.
			g_waitBar.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					if (httpEngine != null) {
						httpEngine.setCancel(true);
					}
				}
			});
			g_waitBar.show();

			// The task is submitted only after the dialog is shown, so a fast reply always finds a
			// dialog to dismiss.
			HttpTaskPool.getInstance().submit(httpEngine);
		}
	}

	private void sendSignInOutImageRequest() {
		RequestCommon common = new RequestCommon(HttpMsg.applid, "android", "v1.0", "0");
		String serviceURL = SettingsModel.instance.getService_Url();
		final HttpEngine httpEngine = new HttpEngine(serviceURL,
		                                             MPCRequest.getMPCCheckInOutImageJson_Request(UserModel.instance.getAutoId(),
		                                                                                          checkInOutImageBean,
		                                                                                          common),
		                                             "POST", this);

		// Photo replies go to the separate image handler, which marks the image row as sent
		// instead of changing status.
		httpEngine.setHttpListener(imagehandler);

		g_waitBar = new MyTransparentDialog(this, getString(R.string.mpc_uploading));
		g_waitBar.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				if (httpEngine != null) {
					httpEngine.setCancel(true);
				}
			}
		});
		g_waitBar.show();

		HttpTaskPool.getInstance().submit(httpEngine);

	}

	// 返回事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed and routed through backEvent, so the caller still
		// receives RESULT_OK.
		boolean flag = true;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				backEvent();

				break;
			default:
				flag = super.onKeyDown(keyCode, event);
				break;
		}

		return flag;
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// Result of the last parse, kept as a field of this handler but only used inside one
		// message.
		boolean isok;

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// ok
			if (msg.what == 1) {
				Bundle bundle = msg.getData();
				byte[] resp = null;

				if (bundle != null) {
					resp = bundle.getByteArray("resp");
					// The code reads HttpMsg.response_st and response_msg right after this parse,
					// so those static values describe this reply.
					isok = MPCResponse.parseUploadPSICheckInOutResultResponseFromJson(VP_SignInActivity.this, resp);

					// 处理Timeout or lockout
					if (MPCResponse.handleTimeoutandLockout(VP_SignInActivity.this, HttpMsg.response_st,
					                                        HttpMsg.response_msg)) {
						g_waitBar.dismiss();

						return;
					}

					if (!isok) {
						// A failed parse with no reply code is shown as a network error; otherwise
						// the server's message is shown.
						if ((HttpMsg.response_st == null) || ("".equals(HttpMsg.response_st))) {
							g_waitBar.dismiss();
							MyToast.makeText(VP_SignInActivity.this, R.string.psi_network_error, Toast.LENGTH_SHORT)
							        .show();
						} else {
							g_waitBar.dismiss();
							MyToast.makeText(VP_SignInActivity.this, HttpMsg.response_msg, Toast.LENGTH_SHORT).show();
						}
					} else {
						// Only code "0" counts as success: status becomes "Y", the buttons update
						// and the local check row is marked as sent.
						if ("0".equals(HttpMsg.response_st)) {
							g_waitBar.dismiss();

							status = "Y";

							updateSignStatus();

							if (signType.equals("IN")) {
								VisitPlanService.updateCheckInOutStatus(checkInOutBean);
								MyToast.makeText(VP_SignInActivity.this, HttpMsg.response_msg, Toast.LENGTH_SHORT)
								        .show();
							}
						} else {
							// Any other code shows the server message, or the generic network
							// error when that message is empty.
							if ((HttpMsg.response_msg != null) && (!"".equals(HttpMsg.response_msg))) {
								g_waitBar.dismiss();
								MyToast.makeText(VP_SignInActivity.this, HttpMsg.response_msg, Toast.LENGTH_SHORT)
								        .show();
							} else {
								g_waitBar.dismiss();
								MyToast.makeText(VP_SignInActivity.this, R.string.psi_network_error,
								                 Toast.LENGTH_SHORT).show();
							}
						}
					}
				}
			} else if (msg.what == 2) {
				// Message 2 means the request itself failed, so only the dialog is closed and a
				// network error is shown.
				g_waitBar.dismiss();
				MyToast.makeText(VP_SignInActivity.this, R.string.psi_network_error, Toast.LENGTH_SHORT).show();
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler imagehandler = new Handler() {
		boolean isok;

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// ok
			if (msg.what == 1) {
				Bundle bundle = msg.getData();
				byte[] resp = null;

				if (bundle != null) {
					resp = bundle.getByteArray("resp");
					// Photo replies are parsed by the same method as check replies and follow the
					// same timeout and error branches.
					isok = MPCResponse.parseUploadPSICheckInOutResultResponseFromJson(VP_SignInActivity.this, resp);

					// 处理Timeout or lockout
					if (MPCResponse.handleTimeoutandLockout(VP_SignInActivity.this, HttpMsg.response_st,
					                                        HttpMsg.response_msg)) {
						g_waitBar.dismiss();

						return;
					}

					if (!isok) {
						if ((HttpMsg.response_st == null) || ("".equals(HttpMsg.response_st))) {
							g_waitBar.dismiss();
							MyToast.makeText(VP_SignInActivity.this, R.string.psi_network_error, Toast.LENGTH_SHORT)
							        .show();
						} else {
							g_waitBar.dismiss();
							MyToast.makeText(VP_SignInActivity.this, HttpMsg.response_msg, Toast.LENGTH_SHORT).show();
						}
					} else {
						if ("0".equals(HttpMsg.response_st)) {
							g_waitBar.dismiss();

							// On code "0" the local image row is marked as sent; the sign status
							// is not touched.
							VisitPlanService.updateCheckInOutImageStatus(checkInOutImageBean);

							MyToast.makeText(VP_SignInActivity.this, HttpMsg.response_msg, Toast.LENGTH_SHORT).show();
						} else {
							if ((HttpMsg.response_msg != null) && (!"".equals(HttpMsg.response_msg))) {
								g_waitBar.dismiss();
								MyToast.makeText(VP_SignInActivity.this, HttpMsg.response_msg, Toast.LENGTH_SHORT)
								        .show();
							} else {
								g_waitBar.dismiss();
								MyToast.makeText(VP_SignInActivity.this, R.string.psi_network_error,
								                 Toast.LENGTH_SHORT).show();
							}
						}
					}
				}
			} else if (msg.what == 2) {
				g_waitBar.dismiss();
				MyToast.makeText(VP_SignInActivity.this, R.string.psi_network_error, Toast.LENGTH_SHORT).show();
			}
		}
	};

	private void loadStoreImage(String image) {
		// Stored names are relative to IMAGE_BASE_PATH; zoomBitmap receives the stub drawable, and
		// a null bitmap leaves the current image unchanged.
		String imageFilePath = BaseApplication.IMAGE_BASE_PATH + image;
		Bitmap bitmap = CommonMethod.zoomBitmap(this, imageFilePath, R.drawable.mpc_stub_icon);

		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			imageView.invalidate();
		}
	}

	// 保存签入签出图片成功
	private void saveSignInOutImage(Intent intent) {
		if (intent != null) {
			Bundle extra = intent.getExtras();

			if (extra != null) {
				// The capture screen returns the stored file's name in "fileshareid"; without it
				// nothing is saved.
				String image = extra.getString("fileshareid");

				if (image != null) {
					loadStoreImage(image);

					// save chech in out image
					checkInOutImageBean = getCheckInOutImageBean(image);

					int rowId = VisitPlanService.saveCheckInOutImage(destinationBean.getVpStartDate(),
					                                                 destinationBean.getVpEndDate(),
					                                                 checkInOutImageBean);
					checkInOutImageBean.setId(rowId);

					// The upload runs only when online and the auto-upload setting is exactly "1";
					// otherwise the photo stays in local storage only.
					if (!UserModel.instance.isOfflineMode()) {
						if (SettingsModel.instance.getPictureAutoUpload().equals("1")) {
							sendSignInOutImageRequest();
						}
					}
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Result code 999 from any child is passed back to this screen's caller, and this screen
		// closes as well.
		if (resultCode == 999) {
			setResult(resultCode, intent);

			finish();
		} else {
			switch (requestCode) {
				case 67:
					// A null result intent, such as a cancelled capture, stores nothing.
					if (intent != null) {
						saveSignInOutImage(intent);
					}

					break;
				default:
					break;
			}
		}
	}
}
