/*
 * Runs the sign-out screen for a visit destination. On creation it saves a local check-out record,
 * shows any stored sign-out picture and lets the user capture one. It then submits now or leaves
 * for later. Submitting runs a chain of uploads in fixed order: check-in/out records, check-in/out
 * images, outlet feedback results, check object results, then pending files one at a time. Each
 * step is skipped when its uploader reports nothing to send, and each handler calls the next step
 * only when the server status is "0". Any failure stops the chain with a toast. The handlers share
 * g_waitBar, fileBeans and fileIndex with the send methods.
 */
package com.drasania.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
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

import com.drasania.common.BaseApplication;
import com.drasania.common.SettingsModel;
import com.drasania.common.UserModel;
import com.drasania.http.HttpEngine;
import com.drasania.http.HttpMsg;
import com.drasania.http.HttpTaskPool;
import com.drasania.http.request.MPCRequest;
import com.drasania.http.request.RequestCommon;
import com.drasania.http.response.MPCResponse;
import com.drasania.model.FileUploadHistoryBeanV2;
import com.drasania.model.MPC_CheckFormItemBean;
import com.drasania.model.MPC_CheckInOutBean;
import com.drasania.model.MPC_CheckInOutImageBean;
import com.drasania.model.MPC_CheckObjectResultBean;
import com.drasania.model.VP_DestinationBean;
import com.drasania.mpccore.R;
import com.drasania.service.FileService;
import com.drasania.service.MPC_CheckObjectResultService;
import com.drasania.service.VisitPlanService;
import com.drasania.sync.FB_OutletFeedbackResultUpload;
import com.drasania.sync.MPC_CheckObjectResultUpload;
import com.drasania.sync.MPC_FileUpload;
import com.drasania.sync.VP_SignInOutImageUpload;
import com.drasania.sync.VP_SignInOutUpload;
import com.drasania.utils.CommonMethod;
import com.drasania.utils.MPCConfig;
import com.drasania.utils.OFUtils;
import com.drasania.view.MyToast;
import com.drasania.view.MyTransparentDialog;

import java.util.ArrayList;

public class VP_SignOutActivity extends Activity {

	/**
	 * Comes from the "destination" intent extra; loadLastImage and saveSignOut read it during
	 * onCreate, so the screen expects that extra to be present.
	 */
	private VP_DestinationBean destinationBean;
	/**
	 * "IN" maps to check type 1, and any other value maps to 2 in loadLastImage and both bean
	 * builders.
	 */
	private String signType = "OUT";
	/**
	 * Set to "Y" once the sign records are accepted by the server, or at once in offline mode.
	 */
	private String status = "N";
	private TextView outletName;
	private  ImageView imageView;
	private Button signButton;
	private Button continuteButton;
	/**
	 * Built and saved locally by saveSignOut, then given the row id that the save returned.
	 */
	private MPC_CheckInOutBean checkInOutBean;
	private MPC_CheckFormItemBean checkForm;
	/**
	 * Stays null until a picture is stored or captured; while it is null and signPicture is "M",
	 * back and both submit buttons are refused.
	 */
	private MPC_CheckInOutImageBean checkInOutImageBean;
	
	/**
	 * Pending files and the cursor into them; sendImageBatchRequest fills and resets these, and
	 * msghandler advances the cursor as each file finishes.
	 */
	private ArrayList<FileUploadHistoryBeanV2> fileBeans;
	private int fileIndex = 0;
	/**
	 * "M" shows the extra label and blocks leaving without a picture, "N" shows a disabled stub
	 * and ignores taps on the image, and any other value allows an optional capture.
	 */
	private String signPicture = "N";
	/**
	 * "0" hides the submit-later button in updateSignStatus.
	 */
	private String showSubmitLater = "0";
	
	/**
	 * Replaced on every showWaitBar call, so the handlers can dismiss only the most recently shown
	 * dialog.
	 */
	private Dialog g_waitBar = null;
	
	/**
	 * Handles the sign-in/out batch reply: what 1 carries the response bytes under "resp", and
	 * what 2 means a network error. After parsing, it reads the shared static HttpMsg.response_st
	 * and response_msg. A timeout or lockout is handled first and ends processing. Status "0" is
	 * success; any other outcome shows the server message, or the generic network error when there
	 * is none.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// Holds the result of the last parse and is overwritten by each message.
		boolean isok = false;
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			if (msg.what == 1) {
				
				byte[] result = msg.getData().getByteArray("resp");
				isok = MPCResponse.parseUploadPSICheckInOutResultResponseFromJson(VP_SignOutActivity.this, result);
				
				if (MPCResponse.handleTimeoutandLockout
	            		(VP_SignOutActivity.this, HttpMsg.response_st, HttpMsg.response_msg)) {
	            	g_waitBar.dismiss();
		        	return;
	            }
				
				if (!isok) {
					if (null != HttpMsg.response_st && !"".equals(HttpMsg.response_st)) {
						g_waitBar.dismiss();
						
						MyToast.makeText(VP_SignOutActivity.this, 
								HttpMsg.response_msg, 0).show();
					} else {
						g_waitBar.dismiss();
						
						MyToast.makeText(VP_SignOutActivity.this, 
								R.string.psi_network_error, 0).show();
					}
				} else if ("0".equals(HttpMsg.response_st)) {
					// The wait bar is dismissed before the next step opens its own. That next step
					// overwrites g_waitBar, so the reverse order would leave this dialog on
					// screen.
					g_waitBar.dismiss();
					
					status = "Y";
					// Relabels the buttons now that the sign records are accepted.
					updateSignStatus();
					
					VP_SignInOutUpload task = new VP_SignInOutUpload();
					// Gives this destination's sign beans status "0" before the chain moves on to
					// the image batch.
					task.updateBeanStatus(destinationBean.getDestinationCode(), "0");
					
					sendSignInOutImageBatchRequest();


				} else {
					if (null != HttpMsg.response_msg && !"".equals(HttpMsg.response_msg)) {
						g_waitBar.dismiss();
						
						MyToast.makeText(VP_SignOutActivity.this, 
								HttpMsg.response_msg, 0).show();
					} else {
						g_waitBar.dismiss();
						
						MyToast.makeText(VP_SignOutActivity.this, 
								R.string.psi_network_error, 0).show();
					}
				}
			} else if (msg.what == 2) {
				g_waitBar.dismiss();
				
				MyToast.makeText(VP_SignOutActivity.this,
						R.string.psi_network_error, 0).show();
			}
			
		}
	};
	
	/**
	 * Handles the reply to a single picture upload, which starts right after capture when auto
	 * upload is on. On success it updates that picture's stored status and shows the server
	 * message. It does not continue the upload chain.
	 */
	@SuppressLint("HandlerLeak")
	private Handler imagehandler = new Handler() {
		boolean isok = false;
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			if (msg.what == 1) {
				
				byte[] result = msg.getData().getByteArray("resp");
				isok = MPCResponse.parseUploadPSICheckInOutResultResponseFromJson(VP_SignOutActivity.this, result);
				
				if (MPCResponse.handleTimeoutandLockout
	            		(VP_SignOutActivity.this, HttpMsg.response_st, HttpMsg.response_msg)) {
	            	g_waitBar.dismiss();
		        	return;
	            }
				
				if (!isok) {
					if (null != HttpMsg.response_st && !"".equals(HttpMsg.response_st)) {
						g_waitBar.dismiss();
						
						MyToast.makeText(VP_SignOutActivity.this, 
								HttpMsg.response_msg, 0).show();
					} else {
						g_waitBar.dismiss();
						
						MyToast.makeText(VP_SignOutActivity.this, 
								R.string.psi_network_error, 0).show();
					}
				} else if ("0".equals(HttpMsg.response_st)) {
					g_waitBar.dismiss();
					
					// Uses the bean of the picture just sent, so a newer capture before the reply
					// would be the one updated.
					VisitPlanService.updateCheckInOutImageStatus(checkInOutImageBean);
					
					MyToast.makeText(VP_SignOutActivity.this, 
							HttpMsg.response_msg, 0).show();
					

				} else {
					if (null != HttpMsg.response_msg && !"".equals(HttpMsg.response_msg)) {
						g_waitBar.dismiss();
						
						MyToast.makeText(VP_SignOutActivity.this, 
								HttpMsg.response_msg, 0).show();
					} else {
						g_waitBar.dismiss();
						
						MyToast.makeText(VP_SignOutActivity.this, 
								R.string.psi_network_error, 0).show();
					}
				}
			} else if (msg.what == 2) {
				g_waitBar.dismiss();
				
				MyToast.makeText(VP_SignOutActivity.this,
						R.string.psi_network_error, 0).show();
			}
			
		}
	};
	
	/**
	 * Handles the image batch reply with the same error handling as the sign handler. On success
	 * it moves the chain on to outlet feedback.
	 */
	@SuppressLint("HandlerLeak")
	private Handler imagebatchhandler = new Handler() {
		boolean isok = false;
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			if (msg.what == 1) {
				
				byte[] result = msg.getData().getByteArray("resp");
				isok = MPCResponse.parseUploadPSICheckInOutResultResponseFromJson(VP_SignOutActivity.this, result);
				
				if (MPCResponse.handleTimeoutandLockout
	            		(VP_SignOutActivity.this, HttpMsg.response_st, HttpMsg.response_msg)) {
	            	g_waitBar.dismiss();
		        	return;
	            }
				
				if (!isok) {
					if (null != HttpMsg.response_st && !"".equals(HttpMsg.response_st)) {
						g_waitBar.dismiss();
						
						MyToast.makeText(VP_SignOutActivity.this, 
								HttpMsg.response_msg, 0).show();
					} else {
						g_waitBar.dismiss();
						
						MyToast.makeText(VP_SignOutActivity.this, 
								R.string.psi_network_error, 0).show();
					}
				} else if ("0".equals(HttpMsg.response_st)) {
					g_waitBar.dismiss();
					
					VP_SignInOutImageUpload task = new VP_SignInOutImageUpload();
					// Gives this destination's image beans status "0" so they are not sent again.
					task.updateBeanStatus(destinationBean.getDestinationCode(), "0");

					 
					 sendOutletFeedbackResultBatchRequest();

				} else {
					if (null != HttpMsg.response_msg && !"".equals(HttpMsg.response_msg)) {
						g_waitBar.dismiss();
						
						MyToast.makeText(VP_SignOutActivity.this, 
								HttpMsg.response_msg, 0).show();
					} else {
						g_waitBar.dismiss();
						
						MyToast.makeText(VP_SignOutActivity.this, 
								R.string.psi_network_error, 0).show();
					}
				}
			} else if (msg.what == 2) {
				g_waitBar.dismiss();
				
				MyToast.makeText(VP_SignOutActivity.this,
						R.string.psi_network_error, 0).show();
			}
			
		}
	};
	
	/**
	 * Handles the outlet feedback batch reply; on success it marks the destination's feedback
	 * beans and continues with check object results.
	 */
	@SuppressLint("HandlerLeak")
	private Handler feedbackbatchhandler = new Handler() {
		boolean isok = false;
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			if (msg.what == 1) {
				
				byte[] result = msg.getData().getByteArray("resp");
				isok = MPCResponse.parseUploadPSICheckInOutResultResponseFromJson(VP_SignOutActivity.this, result);
				
				if (MPCResponse.handleTimeoutandLockout
	            		(VP_SignOutActivity.this, HttpMsg.response_st, HttpMsg.response_msg)) {
	            	g_waitBar.dismiss();
		        	return;
	            }
				
				if (!isok) {
					if (null != HttpMsg.response_st && !"".equals(HttpMsg.response_st)) {
						g_waitBar.dismiss();
						
						MyToast.makeText(VP_SignOutActivity.this, 
								HttpMsg.response_msg, 0).show();
					} else {
						g_waitBar.dismiss();
						
						MyToast.makeText(VP_SignOutActivity.this, 
								R.string.psi_network_error, 0).show();
					}
				} else if ("0".equals(HttpMsg.response_st)) {
					g_waitBar.dismiss();

					 FB_OutletFeedbackResultUpload task = new FB_OutletFeedbackResultUpload();
					 task.updateBeanStatus(destinationBean.getDestinationCode(), "0");
					 sendCheckObjectResultBatchRequest();
					
					

				} else {
					if (null != HttpMsg.response_msg && !"".equals(HttpMsg.response_msg)) {
						g_waitBar.dismiss();
						
						MyToast.makeText(VP_SignOutActivity.this, 
								HttpMsg.response_msg, 0).show();
					} else {
						g_waitBar.dismiss();
						
						MyToast.makeText(VP_SignOutActivity.this, 
								R.string.psi_network_error, 0).show();
					}
				}
			} else if (msg.what == 2) {
				g_waitBar.dismiss();
				
				MyToast.makeText(VP_SignOutActivity.this,
						R.string.psi_network_error, 0).show();
			}
			
		}
	};
	
	/**
	 * Handles the check object result reply; on success it marks those results and starts the file
	 * uploads, which end the chain.
	 */
	@SuppressLint("HandlerLeak")
	private Handler checkobjectresulthandler = new Handler() {
		boolean isok = false;
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			if (msg.what == 1) {
				
				byte[] result = msg.getData().getByteArray("resp");
				isok = MPCResponse.parseUploadPSICheckInOutResultResponseFromJson(VP_SignOutActivity.this, result);
				
				if (MPCResponse.handleTimeoutandLockout
	            		(VP_SignOutActivity.this, HttpMsg.response_st, HttpMsg.response_msg)) {
	            	g_waitBar.dismiss();
		        	return;
	            }
				
				if (!isok) {
					if (null != HttpMsg.response_st && !"".equals(HttpMsg.response_st)) {
						g_waitBar.dismiss();
						
						MyToast.makeText(VP_SignOutActivity.this, 
								HttpMsg.response_msg, 0).show();
					} else {
						g_waitBar.dismiss();
						
						MyToast.makeText(VP_SignOutActivity.this, 
								R.string.psi_network_error, 0).show();
					}
				} else if ("0".equals(HttpMsg.response_st)) {
					g_waitBar.dismiss();
					
					MPC_CheckObjectResultUpload task = new MPC_CheckObjectResultUpload();
					// Unlike the other uploaders, this one is keyed by the visit plan's start and
					// end dates as well as the destination code.
					task.updateBeanStatus(destinationBean.getDestinationCode(),
							destinationBean.getVpStartDate(), destinationBean.getVpEndDate(),"0");
					 
					
					 sendImageBatchRequest();
					
					

				} else {
					if (null != HttpMsg.response_msg && !"".equals(HttpMsg.response_msg)) {
						g_waitBar.dismiss();
						
						MyToast.makeText(VP_SignOutActivity.this, 
								HttpMsg.response_msg, 0).show();
					} else {
						g_waitBar.dismiss();
						
						MyToast.makeText(VP_SignOutActivity.this, 
								R.string.psi_network_error, 0).show();
					}
				}
			} else if (msg.what == 2) {
				g_waitBar.dismiss();
				
				MyToast.makeText(VP_SignOutActivity.this,
						R.string.psi_network_error, 0).show();
			}
			
		}
	};
	
	/**
	 * Receives progress from FileUploadManage: what 4 saves the current file's upload history so
	 * far, and what 1 means the file finished. After the last file it shows the completion dialog.
	 * For example, with three files, indexes 0 and 1 each start the next upload, and index 2
	 * equals size-1, so the dialog is shown.
	 */
	@SuppressLint("HandlerLeak")
	private Handler msghandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			if (msg.what == 4) {
				// record the current upload progress of this file
				FileService.insertFileUploadHistory(fileBeans.get(fileIndex));
			} else if (msg.what == 1) {
				// Marks the finished file with "M" before saving its history row.
				fileBeans.get(fileIndex).setPos_status("M");
				FileService.insertFileUploadHistory(fileBeans.get(fileIndex));
				if (fileIndex < fileBeans.size() -1) {
					fileIndex += 1;
					uploadFile(fileIndex);
				} else {
					showUploadComplete();
				}
			}
		}
	};
	
	/**
	 * Sets up the title bar, reads the intent extras, applies the picture mode, loads any stored
	 * picture and saves a new check-out record.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A custom title feature must be requested before setContentView, and its layout can be
		// set only after.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		this.setContentView(R.layout.vp_signin);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.mpl_custom_title);
		
		TextView title = (TextView)this.findViewById(R.id.customer_title);
		Button backBtn = (Button)this.findViewById(R.id.customer_title_back_btn);
		backBtn.setVisibility(View.VISIBLE);
		Button rightBtn = (Button)this.findViewById(R.id.customer_title_rightbutton);
		rightBtn.setBackgroundResource(R.drawable.title_refresh_btn);
		// The right title button is hidden, and its click handler has no action.
		rightBtn.setVisibility(View.GONE);
		
		signButton = (Button)this.findViewById(R.id.vp_signin_button);
		continuteButton = (Button)this.findViewById(R.id.vp_signin_continute);
		outletName = (TextView)this.findViewById(R.id.vp_outletname_textview);
		imageView = (ImageView)this.findViewById(R.id.vp_signin_capture_imageview);
		
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			destinationBean = (VP_DestinationBean)bundle.getSerializable("destination");
			signType = bundle.getString("signtype");
			status = bundle.getString("status");
			checkForm = (MPC_CheckFormItemBean)bundle.getSerializable("checkform");
			signPicture = bundle.getString("signpicture");
			showSubmitLater = bundle.getString("submitlater");
			
			// Missing extras fall back to the same defaults as the field initialisers.
			if (status == null)
				status = "N";
			
			if (signPicture == null)
				signPicture = "N";
			
			if (showSubmitLater == null)
				showSubmitLater = "0";
			
			outletName.setText(destinationBean.getDestinationName());
		}
		
		TextView imagechar = (TextView)this.findViewById(R.id.mpc_checkitem_name_optional);
		// "M" reveals the extra label, "N" swaps in a disabled stub image, and other values leave
		// the view unchanged.
		if (signPicture.equals("M")) {
			imagechar.setVisibility(View.VISIBLE);
		} else if (signPicture.equals("N")) {
			imageView.setImageResource(R.drawable.mpc_disable_stub_icon);
		}
		
		if (signType.equals("OUT")) {
			
			signButton.setText(R.string.mpc_signout);
			title.setText(R.string.mpc_signout);
		}
		
		// For "OUT" this replaces the sign-out text set just above with the submit-now label.
		updateSignStatus();
		
		loadLastImage();
		
		// Runs on each onCreate, so a new check-out row is saved whenever this screen is created.
		saveSignOut();
	}
	
	/**
	 * For "OUT", relabels the main button as submit-now and shows submit-later; submit-later is
	 * then hidden again when showSubmitLater is "0". Called at creation, after the sign upload
	 * succeeds and in offline mode.
	 */
	private void updateSignStatus() {
		
			if (signType.equals("OUT")) {
				signButton.setText(R.string.mpc_visit_submitnow);
				continuteButton.setVisibility(View.VISIBLE);
				continuteButton.setText(R.string.mpc_visit_submitlater);
			}
			
			if (showSubmitLater.equals("0")) {
				continuteButton.setVisibility(View.GONE);
			}
	}
	
	/**
	 * Looks up the stored picture for this destination, visit plan dates and check type, using the
	 * same type mapping as the bean builders. If one is found, it shows it.
	 */
	private void loadLastImage() {
		
		int checkType = 0;
		if (signType.equals("IN"))
			checkType = 1;
		else
			checkType = 2;

		checkInOutImageBean = VisitPlanService.getCheckInOutImageBean(
	    		destinationBean.getVpStartDate(), 
	    		destinationBean.getVpEndDate(), 
	    		destinationBean.getDestinationCode(), 
	    		checkType);
		if (checkInOutImageBean != null)
			loadStoreImage(checkInOutImageBean.getImage());
	}
	
	/**
	 * Returns RESULT_OK to the caller in every case, whether or not anything was uploaded.
	 */
	private void backEvent() {
		
		setResult(Activity.RESULT_OK);
		finish();
	}
	
	/**
	 * Refuses to leave while a mandatory picture is missing, the same rule as the hardware back
	 * key.
	 */
	public void backClick(View view) {
		
		if (view.getId() == R.id.customer_title_back_btn) {
			if (checkInOutImageBean == null && signPicture.equals("M")) {
				MyToast.makeText(VP_SignOutActivity.this,
						R.string.vp_plan_signpicture_notdone, 
						0).show();
				return;
			}
			
			backEvent();
		}
	}
	
	public void rightClick(View view) {
		if (view.getId() == R.id.customer_title_rightbutton) {
			
		}
	}
	
	/**
	 * Picture mode "N" disables capture; any other mode opens the capture screen.
	 */
	public void imageClick(View view) {
		if (view.getId() == R.id.vp_signin_capture_imageview) {
			if (signPicture.equals("N"))
				return;
			
				imageCapture();
		}
	}
	
	/**
	 * Request code 67 is the one that onActivityResult matches when saving the returned picture.
	 */
	private void imageCapture() {
			Intent intent = new Intent(this, VP_StoreSubmitImageActivity.class);
			intent.putExtra("destination", destinationBean);
			intent.putExtra("signtype", signType);
			startActivityForResult(intent, 67);
	}
	
	/**
	 * Saves the record built by getCheckInOutBean under the visit plan dates and keeps the
	 * returned row id on the bean. In offline mode the screen treats the sign as done without any
	 * upload.
	 */
	private void saveSignOut() {
		
		checkInOutBean = getCheckInOutBean();
		int rowid = VisitPlanService.saveCheckInOut(
				destinationBean.getVpStartDate(), 
				destinationBean.getVpEndDate(), 
				checkInOutBean);
		checkInOutBean.setId(rowid);
		
		if (UserModel.instance.isOfflineMode()) {
			status = "Y";
			
			updateSignStatus();
		}
	}
	
	/**
	 * The submit-now button sends at once when no score is available, or asks first with the score
	 * shown. The submit-later button always shows the warning dialog, whose positive button still
	 * submits. Both are refused while a mandatory picture is missing.
	 */
	public void signClick(View view) {
		if (view.getId() == R.id.vp_signin_button) {
			if (checkInOutImageBean == null && signPicture.equals("M")) {
				MyToast.makeText(VP_SignOutActivity.this,
						R.string.vp_plan_signpicture_notdone, 
						0).show();
				return;		
			}
			
			String score = getTotalScore();
			if (score.equals("")) {
				sendSignInOutRequest();
			} else {
				showScoreDialog(score);
			}
			
			
		} else if (view.getId() == R.id.vp_signin_continute) {
			if (checkInOutImageBean == null && signPicture.equals("M")) {
				MyToast.makeText(VP_SignOutActivity.this,
						R.string.vp_plan_signpicture_notdone, 
						0).show();
				return;
			}
			
			String score = getTotalScore();
			showWarningDialog(score);
		}
	}
	
	/**
	 * Shows the total in place of "#score"; with an empty score the message is blank. Submit-now
	 * starts the upload chain, and submit-later just closes the screen.
	 */
	private void showScoreDialog(String score) {
		String scoremsg = "";
		if (!score.equals(""))
			scoremsg = getString(R.string.mpc_audit_score_msg).replace("#score", score);
		new AlertDialog.Builder(VP_SignOutActivity.this)
		   .setTitle(getString(R.string.mpc_dialog_warning))
		   .setMessage(scoremsg)
		   .setPositiveButton(getString(R.string.mpc_visit_submitnow),
				new DialogInterface.OnClickListener() {
								   
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						sendSignInOutRequest();
					}
						   
		   }).setNegativeButton(getString(R.string.mpc_visit_submitlater),
				new DialogInterface.OnClickListener() {
		     
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						backEvent();
					}
		 }).show();
	}
	
	/**
	 * Puts the score sentence, when present, before the submit-later warning text; the buttons act
	 * as in showScoreDialog.
	 */
	private void showWarningDialog(String score) {
		String scoremsg = "";
		if (!score.equals(""))
			scoremsg = getString(R.string.mpc_audit_score_msg).replace("#score", score);
		new AlertDialog.Builder(VP_SignOutActivity.this)
		   .setTitle(getString(R.string.mpc_dialog_warning))
		   .setMessage(scoremsg + getString(R.string.mpc_submitlater_warning_content))
		   .setPositiveButton(getString(R.string.mpc_visit_submitnow),
				new DialogInterface.OnClickListener() {
								   
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						sendSignInOutRequest();
					}
						   
		   }).setNegativeButton(getString(R.string.mpc_visit_submitlater),
				new DialogInterface.OnClickListener() {
		     
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						backEvent();
					}
		 }).show();
	}
	
	/**
	 * Builds a check-in/out record from the destination, the current location held by
	 * BaseApplication, the check type and the current time. It uses position status "B", the same
	 * value sendCheckObjectResultBatchRequest queries with.
	 */
	private MPC_CheckInOutBean getCheckInOutBean() {
		MPC_CheckInOutBean bean = new MPC_CheckInOutBean();
		
		bean.setDestinationId(destinationBean.getDestinationId());
		bean.setDestinationCode(destinationBean.getDestinationCode());
		bean.setDestinationName(destinationBean.getDestinationName());
		bean.setLat(BaseApplication.instance.getLatitude());
		bean.setLon(BaseApplication.instance.getLongitude());
		if (signType.equals("IN"))
			bean.setCheckType(1);
		else
			bean.setCheckType(2);
		bean.setRowversion(OFUtils.getCurrentDateTime());
		bean.setGpsType(MPCConfig.GPS_TYPE);
		bean.setPos_status("B");
		
		return bean;
	}
	
	/**
	 * Same fields as getCheckInOutBean, plus the captured picture's file share id.
	 */
	private MPC_CheckInOutImageBean getCheckInOutImageBean(String fileshareid) {
		MPC_CheckInOutImageBean bean = new MPC_CheckInOutImageBean();
		
		bean.setDestinationId(destinationBean.getDestinationId());
		bean.setDestinationCode(destinationBean.getDestinationCode());
		bean.setDestinationName(destinationBean.getDestinationName());
		bean.setLat(BaseApplication.instance.getLatitude());
		bean.setLon(BaseApplication.instance.getLongitude());
		if (signType.equals("IN"))
			bean.setCheckType(1);
		else
			bean.setCheckType(2);
		bean.setRowversion(OFUtils.getCurrentDateTime());
		bean.setGpsType(MPCConfig.GPS_TYPE);
		bean.setPos_status("B");
		bean.setImage(fileshareid);
		
		return bean;
	}
	
	/**
	 * Opens a new non-cancelable uploading dialog and stores it in g_waitBar; the empty cancel
	 * listener is never reached while cancel is disabled.
	 */
	private void showWaitBar() {
		g_waitBar = new MyTransparentDialog(VP_SignOutActivity.this, getString(R.string.mpc_uploading));
		g_waitBar.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				
			}
		});
		
		g_waitBar.setCancelable(false);
		g_waitBar.show();
	}
	
	/**
	 * If the sign uploader has beans for this destination, it POSTs them in one batch and replies
	 * go to handler. Otherwise it goes straight to the image batch, so the chain still runs.
	 */
	private void sendSignInOutRequest() {
		VP_SignInOutUpload task = new VP_SignInOutUpload();
		if (task.needUpload(destinationBean.getDestinationCode())) {
			showWaitBar();
			
			// Every request in this screen uses the same common header values.
			RequestCommon requestCommon = new RequestCommon(HttpMsg.applid, "android", "v1.0", "0");
			String serviceUrl = SettingsModel.instance.getService_Url();
			HttpEngine httpEngine = new HttpEngine(serviceUrl, 
					MPCRequest.getMPCCheckInOutBatchJson_Request(
							UserModel.instance.getAutoId(),
							task.getUploadBeans(destinationBean.getDestinationCode()),
							requestCommon),
							"POST", VP_SignOutActivity.this);
			httpEngine.setHttpListener(handler);
			HttpTaskPool.getInstance().submit(httpEngine);
		} else {
			sendSignInOutImageBatchRequest();
		}
	}
	
	/**
	 * Uploads only the current picture bean, outside the batch chain; replies go to imagehandler.
	 */
	private void sendSignInOutImageRequest() {
		showWaitBar();
		
		RequestCommon requestCommon = new RequestCommon(HttpMsg.applid, "android", "v1.0", "0");
		String serviceUrl = SettingsModel.instance.getService_Url();
		HttpEngine httpEngine = new HttpEngine(serviceUrl, 
				MPCRequest.getMPCCheckInOutImageJson_Request(
						UserModel.instance.getAutoId(),
						checkInOutImageBean,
						requestCommon),
						"POST", VP_SignOutActivity.this);
		httpEngine.setHttpListener(imagehandler);
		HttpTaskPool.getInstance().submit(httpEngine);
	}
	
	/**
	 * Batch-uploads pictures waiting for this destination, or skips to the outlet feedback step
	 * when there are none.
	 */
	private void sendSignInOutImageBatchRequest() {
		VP_SignInOutImageUpload task = new VP_SignInOutImageUpload();
		if (task.needUpload(destinationBean.getDestinationCode())) {
			showWaitBar();
			
			RequestCommon requestCommon = new RequestCommon(HttpMsg.applid, "android", "v1.0", "0");
			String serviceUrl = SettingsModel.instance.getService_Url();
			HttpEngine httpEngine = new HttpEngine(serviceUrl, 
					MPCRequest.getMPCCheckInOutImageBatchJson_Request(
							UserModel.instance.getAutoId(),
							task.getUploadBeans(destinationBean.getDestinationCode()),
							requestCommon),
							"POST", VP_SignOutActivity.this);
			httpEngine.setHttpListener(imagebatchhandler);
			HttpTaskPool.getInstance().submit(httpEngine);
		} else {
			sendOutletFeedbackResultBatchRequest();//send other data to server
		}
	}
	
	/**
	 * Batch-uploads outlet feedback for this destination, or skips to the check object step when
	 * there is none.
	 */
	private void sendOutletFeedbackResultBatchRequest() {
	    FB_OutletFeedbackResultUpload task = new FB_OutletFeedbackResultUpload();
	    if (task.needUpload(destinationBean.getDestinationCode())) {
	    	showWaitBar();
	    	
	    	RequestCommon requestCommon = new RequestCommon(HttpMsg.applid, "android", "v1.0", "0");
	    	String serviceUrl = SettingsModel.instance.getService_Url();
	    	HttpEngine httpEngine = new HttpEngine(serviceUrl, 
	    			MPCRequest.getFeedBackOutletSubmitBatchJson_Request(
	    					UserModel.instance.getAutoId(),
	    					task.getUploadBeans(destinationBean.getDestinationCode()),
	    					requestCommon),
	    					"POST", VP_SignOutActivity.this);
	    	httpEngine.setHttpListener(feedbackbatchhandler);
	    	HttpTaskPool.getInstance().submit(httpEngine);
	    } else {
	    	sendCheckObjectResultBatchRequest();//send other data to server
	    	
	    }
	}
	
	/**
	 * Sums score times weight over the check form's results whose score string contains "|". It
	 * takes pieces 0 and 2 from OFUtils.breakStr2Array and counts a score of -1 as 1. For example,
	 * pieces ["3","a","2"] and ["-1","b","5"] give 3*2 + 1*5 = 11, returned as "11".
	 */
	private String getTotalScore() {
        String score = "";
        // With no check form, or no results with a "|" score, the result stays "", which callers
        // treat as no score.
        if (checkForm != null) {
      	  ArrayList<MPC_CheckObjectResultBean> results = MPC_CheckObjectResultService.getCheckObjectResults(destinationBean.getDestinationCode(), checkForm.getCheckFormId(), checkForm.getCheckFormRowversion(), destinationBean.getVpStartDate(), destinationBean.getVpEndDate());
      	  // A parse error leaves the sum gathered so far, because the catch sits outside the loop.
      	  try  {
          if (results != null) {
        	  for (int i = 0; i < results.size(); i++) {
        		  String scorestr = results.get(i).getScore();
        		  if (scorestr != null && !scorestr.equals("") && scorestr.contains("|")) {
        			  String[] strs = OFUtils.breakStr2Array(scorestr, "|");
        			  int itemscore = Integer.parseInt(strs[0]);
        			  int itemweight = Integer.parseInt(strs[2]);
        			  if (itemscore == -1)
        				  itemscore = 1;
        			  if (score.equals(""))
        				 score = (itemscore * itemweight) + "";
        			  else
        				  score = (Integer.parseInt(score) + itemscore * itemweight) + "";
        		  }
        	  }
          }
  		
  		} catch (Exception e) {
  			
  		}
        }

        return score;
    }
	
	/**
	 * needUpload is asked by destination code, but the batch sent is every check object result
	 * fetched with status "B".
	 */
	private void sendCheckObjectResultBatchRequest() {
		MPC_CheckObjectResultUpload task = new MPC_CheckObjectResultUpload();
		
		if (task.needUpload(destinationBean.getDestinationCode())) {
			showWaitBar();
			
			RequestCommon requestCommon = new RequestCommon(HttpMsg.applid, "android", "v1.0", "0");
			String serviceUrl = SettingsModel.instance.getService_Url();
			HttpEngine httpEngine = new HttpEngine(serviceUrl, 
					MPCRequest.getMPCCheckObjectBatchResultJson_Request(
							UserModel.instance.getAutoId(),
							MPC_CheckObjectResultService.getCheckObjectBatchResultBeans("B"),
							requestCommon),
							"POST", VP_SignOutActivity.this);
			httpEngine.setHttpListener(checkobjectresulthandler);
			HttpTaskPool.getInstance().submit(httpEngine);
		} else {
			sendImageBatchRequest();
		}
	}
	
	/**
	 * Resets the cursor and loads pending files for this destination, then uploads the first one.
	 * Each later file is started by msghandler. With nothing pending, it goes straight to the
	 * completion dialog, which ends the chain.
	 */
	private void sendImageBatchRequest() {
		MPC_FileUpload task = new MPC_FileUpload();
		if (task.needUpload(destinationBean.getDestinationCode())) {
			fileIndex = 0;
			fileBeans = task.getUploadBeans(destinationBean.getDestinationCode());
			uploadFile(fileIndex);
		} else {
			showUploadComplete();
		}
	}
	
	/**
	 * Resumes from the file's stored start position; progress and completion arrive on msghandler.
	 */
	private void uploadFile(int index) {
		FileUploadManage fm = new FileUploadManage(VP_SignOutActivity.this, msghandler);
		fm.startUploadFile(fileBeans.get(index).getFilename(), 
				fileBeans.get(index).getFileshareid(),
				fileBeans.get(index).getStartpos());
	}
	
	/**
	 * Reached only at the end of the chain, after the last file or when no files were pending.
	 */
	private void showUploadComplete() {
		OFUtils.showSimpleDialog(
				VP_SignOutActivity.this, 
				getString(R.string.simpledialog_title), 
				getString(R.string.mpc_upload_complete), 
				R.string.button_ok);
	}
	
	/**
	 * Consumes the back key. It applies the same mandatory-picture rule as the title back button
	 * before closing with RESULT_OK.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (checkInOutImageBean == null && signPicture.equals("M")) {
				MyToast.makeText(VP_SignOutActivity.this,
						R.string.vp_plan_signpicture_notdone, 
						0).show();
				return true;
			}
			
			backEvent();
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Loads the picture from IMAGE_BASE_PATH plus the share id, passing mpc_stub_icon to the
	 * loader; the view changes only when a bitmap comes back.
	 */
	private void loadStoreImage(String fileshareid) {
		Bitmap bitmap = CommonMethod.zoomBitmap(VP_SignOutActivity.this,
				BaseApplication.IMAGE_BASE_PATH+fileshareid, R.drawable.mpc_stub_icon);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			imageView.invalidate();
		}
	}
	
	/**
	 * Shows the returned picture, then stores it as a new image bean with its row id. Online, with
	 * the auto upload setting at "1", it also uploads that bean by itself.
	 */
	private void saveSignInOutImage(Intent data) {
		if (data == null)
			return;
		
		Bundle bundle = data.getExtras();
		if (bundle != null) {
			String fileshareid = bundle.getString("fileshareid");
			if (fileshareid != null) {
				loadStoreImage(fileshareid);
				checkInOutImageBean = getCheckInOutImageBean(fileshareid);
				int rowid = VisitPlanService.saveCheckInOutImage(
						destinationBean.getVpStartDate(), 
				    	destinationBean.getVpEndDate(), 
						checkInOutImageBean);
				checkInOutImageBean.setId(rowid);

				if (!UserModel.instance.isOfflineMode() && SettingsModel.instance.getPictureAutoUpload().equals("1"))
				  sendSignInOutImageRequest();
			}
		}
	}
	
	/**
	 * Result code 999 is passed up to this screen's caller and closes it. Otherwise, a result from
	 * the capture request 67 that carries data saves the picture.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (resultCode == 999) {
			setResult(resultCode, data);
			finish();
			return;
		}
		
		if (requestCode == 67 && data != null) {
			saveSignInOutImage(data);
			return;
		}
		
	}

}
