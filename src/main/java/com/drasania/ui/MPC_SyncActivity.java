/*
 * Drives a screen that syncs field-visit data with a server: one chain of HTTP requests downloads
 * data and another uploads local records. A download fetches the day or month visit plans, then
 * outlet feedback categories, then check forms for each planned outlet in turn. An upload sends
 * sign-in/out records, their images, outlet feedback results and check-object results, then
 * uploads pending files one by one. Each step runs on HttpTaskPool, replies on its own Handler on
 * the main thread, and only that reply starts the next step. All steps share the wait dialog, the
 * outlet and file cursors and the static HttpMsg status fields.
 */
package com.drasania.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.drasania.common.SettingsModel;
import com.drasania.common.UserModel;
import com.drasania.http.HttpEngine;
import com.drasania.http.HttpMsg;
import com.drasania.http.HttpTaskPool;
import com.drasania.http.request.MPCRequest;
import com.drasania.http.request.RequestCommon;
import com.drasania.http.response.MPCResponse;
import com.drasania.model.FB_ListItemBean;
import com.drasania.model.FileUploadHistoryBeanV2;
import com.drasania.model.MPC_CheckFormItemBean;
import com.drasania.model.MPC_CheckObjectBatchResultBean;
import com.drasania.model.VP_DestinationBean;
import com.drasania.model.VP_VisitPlanBean;
import com.drasania.model.VP_VisitPlanResultBean;
import com.drasania.mpccore.R;
import com.drasania.service.FileService;
import com.drasania.service.MPC_CheckFormService;
import com.drasania.service.MPC_CheckObjectResultService;
import com.drasania.service.OutletFeedbackService;
import com.drasania.service.VisitPlanService;
import com.drasania.sync.FB_OutletFeedbackResultUpload;
import com.drasania.sync.MPC_CheckObjectResultUpload;
import com.drasania.sync.MPC_FileUpload;
import com.drasania.sync.VP_SignInOutImageUpload;
import com.drasania.sync.VP_SignInOutUpload;
import com.drasania.utils.OFUtils;
import com.drasania.view.MyToast;
import com.drasania.view.MyTransparentDialog;

import java.util.ArrayList;

import org.json.JSONObject;

public class MPC_SyncActivity extends Activity {
	/**
	 * The single wait dialog for whichever request is in flight; each step builds a new one and
	 * the reply handler dismisses it.
	 */
	private Dialog g_waitBar = null;
	/**
	 * The outlet whose check forms are being requested, rebuilt by downloadCheckForm for each
	 * outletIndex; checkformhandler passes it to the parser.
	 */
	private VP_DestinationBean destinationBean;
	private ArrayList<MPC_CheckObjectBatchResultBean> checkFormResults;
	/**
	 * Pending files for the upload currently in progress, walked in order by fileIndex through
	 * uploadFile and msghandler.
	 */
	private ArrayList<FileUploadHistoryBeanV2> fileBeans;
	/**
	 * The batch of check-object results sent by the most recent check-object upload request.
	 */
	private ArrayList<MPC_CheckObjectBatchResultBean> checkObjectBatchResultBeans;
	/**
	 * Visit plans read back from local storage after the plan download; the check-form loop steps
	 * through them with outletIndex.
	 */
	private ArrayList<VP_VisitPlanResultBean> vplist;
	private Button uploadButton, downloadButton, downloadMonthButton;
	/**
	 * outletIndex selects the entry in vplist and fileIndex the entry in fileBeans; each is reset
	 * to 0 when a new download or file upload begins.
	 */
	private int outletIndex = 0, fileIndex = 0;
	/**
	 * visitType is "Day" or "Month"; myClick sets it before a download, and the request, the
	 * parser and the save step all read it.
	 */
	private String menuextra, visitType = "Day";
	/**
	 * Flags parsed from the menu JSON; a value of "0" hides the matching download button.
	 */
	private String dayVisit = "0", monthVisit = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires custom title features to be requested before setContentView, and
		// setFeatureInt to be called after it, so these three calls must stay in this order.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.mpc_sync);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.mpl_custom_title);
		TextView title = (TextView) findViewById(R.id.customer_title);
		Button backBtn = (Button) findViewById(R.id.customer_title_back_btn);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setBackgroundResource(R.drawable.title_menu_btn);
		Button rightBtn = (Button) findViewById(R.id.customer_title_rightbutton);
		rightBtn.setBackgroundResource(R.drawable.title_refresh_btn);
		// The refresh button on the title bar stays hidden, so rightClick is never reached from
		// it.
		rightBtn.setVisibility(View.GONE);

		downloadButton = (Button) findViewById(R.id.mpc_sync_downloadbutton);
		downloadMonthButton = (Button) findViewById(R.id.mpc_sync_month_downloadbutton);
		uploadButton = (Button) findViewById(R.id.mpc_sync_uploadbutton);

		// The "menuextra" extra is stored before initConfig runs, because initConfig parses it;
		// with no extras, both flags keep their default of "0".
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			menuextra = bundle.getString("menuextra");
			String titlestr = bundle.getString("title");
			if (titlestr != null) {
				title.setText(titlestr);
			}
		}
		initConfig();
		// Each download button is shown only when its flag is something other than "0", so both
		// stay hidden unless the menu JSON turns them on.
		if (dayVisit.equals("0")) {
			downloadButton.setVisibility(View.GONE);
		}
		if (monthVisit.equals("0")) {
			downloadMonthButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Reads "dayvisit" and "monthvisit" from the menu JSON, and a missing key yields "0". For
	 * example, {"dayvisit":"1"} shows the day button and hides the month button. Malformed JSON is
	 * swallowed, which leaves both flags at "0".
	 */
	private void initConfig() {
		if (menuextra != null) {
			JSONObject obj;
			try {
				obj = new JSONObject(menuextra);
				dayVisit = obj.optString("dayvisit", "0");
				monthVisit =obj.optString("monthvisit", "0");
			} catch (Exception e1) {
			}
		}
	}

	/**
	 * Returns RESULT_OK to the caller whether or not a sync ran.
	 */
	private void backEvent() {
		setResult(RESULT_OK);
		finish();
	}

	public void backClick(View target) {
		if (target.getId() == R.id.customer_title_back_btn) {
			backEvent();
		}
	}

	public void rightClick(View target) {
		if (target.getId() == R.id.customer_title_rightbutton) {
		}
	}

	/**
	 * visitType is set before downloadData because downloadVisitPlan and vphandler read it to
	 * build the request and parse the reply.
	 */
	public void myClick(View target) {
		if (target.getId() == R.id.mpc_sync_downloadbutton) {
			visitType = "Day";
			downloadData();
		} else if (target.getId() == R.id.mpc_sync_month_downloadbutton) {
			visitType = "Month";
			downloadData();
		} else if (target.getId() == R.id.mpc_sync_uploadbutton) {
			uploadData();
		}
	}

	private void downloadData() {
		// Clears the results of any earlier run first, so the check-form loop starts again from
		// the first outlet.
		initDownload();
		downloadVisitPlan();
	}

	/**
	 * Reply for the visit plan download; what 1 carries the response bytes under "resp" and what 2
	 * means the request failed. After parsing, its checks read the status from HttpMsg.response_st
	 * and HttpMsg.response_msg.
	 */
	@SuppressLint("HandlerLeak")
	private Handler vphandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				ArrayList<VP_VisitPlanBean> mplbeans = MPCResponse
						.parseDownloadVisitPlanResultResponseFromJson(
								MPC_SyncActivity.this,
								msg.getData().getByteArray("resp"), visitType);
				// A timeout or lockout ends the whole download chain here; handleTimeoutandLockout
				// is trusted to inform the user.
				if (MPCResponse.handleTimeoutandLockout(
						MPC_SyncActivity.this, HttpMsg.response_st,
						HttpMsg.response_msg)) {
					g_waitBar.dismiss();
					return;
				} else if (mplbeans.size() == 0) {
					if (HttpMsg.response_st != null
							&& !"".equals(HttpMsg.response_st)) {
						g_waitBar.dismiss();
						downloadOutletFeedbackCategory();
					} else {
						g_waitBar.dismiss();
						MyToast.makeText(MPC_SyncActivity.this,
								R.string.psi_network_error,
								Toast.LENGTH_SHORT).show();
					}
				} else {
					// Plans are saved only when the status is "0", and saving must finish before
					// downloadOutletFeedbackCategory, which reads the plans back from storage.
					if ("0".equals(HttpMsg.response_st)) {
						g_waitBar.dismiss();
						VisitPlanService.saveVisitPlanBeans(mplbeans,
								visitType);
						downloadOutletFeedbackCategory();
					}
				}
			} else if (msg.what == 2) {
				g_waitBar.dismiss();
				MyToast.makeText(MPC_SyncActivity.this,
						R.string.psi_network_error, Toast.LENGTH_SHORT).show();
			}
		}
	};

	private void downloadVisitPlan() {
		// Every request in this activity uses the same common header: the application id, platform
		// "android", version "v1.0" and a final "0".
		RequestCommon requestCommon = new RequestCommon(HttpMsg.applid,
				"android", "v1.0", "0");
		final String serviceUrl = SettingsModel.instance.getService_Url();
		final HttpEngine httpEngine = new HttpEngine(serviceUrl,
				MPCRequest.getVPVisitPlanJson_Request(
						UserModel.instance.getAutoId(),
						OFUtils.getCurrentDate(), requestCommon, visitType),
				"POST", this);
		httpEngine.setHttpListener(vphandler);
		g_waitBar = new MyTransparentDialog(this, getString(R.string.loading));
		// The cancel listener would stop the HTTP task, but the dialog is made non-cancelable
		// right after, so the request runs until it replies.
		g_waitBar.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				if (httpEngine != null) {
					httpEngine.setCancel(true);
				}
			}
		});
		g_waitBar.setCancelable(false);
		g_waitBar.show();
		// The request runs on the shared pool, and its reply arrives on vphandler on the main
		// thread.
		HttpTaskPool.getInstance().submit(httpEngine);
	}

	/**
	 * Same reply pattern as vphandler, applied to feedback categories. On status "0" with items,
	 * it saves them and moves on to the check forms; on an empty list with any status, it moves on
	 * without saving.
	 */
	@SuppressLint("HandlerLeak")
	private Handler ofbhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				ArrayList<FB_ListItemBean> mplbeans = MPCResponse
						.parseDownloadOutletFeedbackCategoryFromJson(
								MPC_SyncActivity.this,
								msg.getData().getByteArray("resp"));
				if (MPCResponse.handleTimeoutandLockout(
						MPC_SyncActivity.this, HttpMsg.response_st,
						HttpMsg.response_msg)) {
					g_waitBar.dismiss();
					return;
				} else if (mplbeans.size() == 0) {
					if (HttpMsg.response_st != null
							&& !"".equals(HttpMsg.response_st)) {
						g_waitBar.dismiss();
						downloadCheckForm();
					} else {
						g_waitBar.dismiss();
						MyToast.makeText(MPC_SyncActivity.this,
								R.string.psi_network_error,
								Toast.LENGTH_SHORT).show();
					}
				} else {
					if ("0".equals(HttpMsg.response_st)) {
						g_waitBar.dismiss();
						OutletFeedbackService.saveFeedbackList(mplbeans);
						downloadCheckForm();
					}
				}
			} else if (msg.what == 2) {
				g_waitBar.dismiss();
				MyToast.makeText(MPC_SyncActivity.this,
						R.string.psi_network_error, Toast.LENGTH_SHORT).show();
			}
		}
	};

	private void downloadOutletFeedbackCategory() {
		// Reads the plans for the current visitType from local storage, not from the reply, so the
		// list can include plans stored earlier.
		vplist = VisitPlanService.getVisitPlanResultBeans(visitType, null);
		// With no stored plans, there is no outlet to query, so the download ends here with the
		// completion toast.
		if (vplist != null && vplist.size() > 0) {
			RequestCommon requestCommon = new RequestCommon(HttpMsg.applid,
					"android", "v1.0", "0");
			final String serviceUrl = SettingsModel.instance.getService_Url();
			// Feedback categories are requested only for the destination code of the first plan in
			// the list.
			final HttpEngine httpEngine = new HttpEngine(serviceUrl,
					MPCRequest.getFeedBackOutletJson_Request(
							UserModel.instance.getAutoId(), vplist.get(0)
									.getDestinationCode(), requestCommon),
					"POST", this);
			httpEngine.setHttpListener(ofbhandler);
			g_waitBar = new MyTransparentDialog(this,
					getString(R.string.loading));
			g_waitBar
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface arg0) {
							if (httpEngine != null) {
								httpEngine.setCancel(true);
							}
						}
					});
			g_waitBar.setCancelable(false);
			g_waitBar.show();
			HttpTaskPool.getInstance().submit(httpEngine);
		} else {
			MyToast.makeText(MPC_SyncActivity.this,
					R.string.mpc_sync_completed, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Reply for one outlet's check forms. It advances outletIndex and calls downloadCheckForm
	 * again until the last outlet, then shows the completion dialog.
	 */
	@SuppressLint("HandlerLeak")
	private Handler checkformhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				ArrayList<MPC_CheckFormItemBean> mplbeans = MPCResponse
						.parseDownloadCheckFormGroupResponseFromJson(
								MPC_SyncActivity.this,
								msg.getData().getByteArray("resp"),
								destinationBean);
				if (MPCResponse.handleTimeoutandLockout(
						MPC_SyncActivity.this, HttpMsg.response_st,
						HttpMsg.response_msg)) {
					g_waitBar.dismiss();
					return;
				} else if (mplbeans.size() == 0) {
					// An empty form list with status "0" means the outlet has no forms, which is
					// not an error, so the loop moves on to the next outlet.
					if (HttpMsg.response_st != null
							&& "0".equals(HttpMsg.response_st)) {
						g_waitBar.dismiss();
						// Example: with 3 plans the loop requests outlets 0, 1 and 2. When
						// outletIndex is 2, which equals size-1, the download is complete.
						if (outletIndex != vplist.size() - 1) {
							outletIndex++;
							downloadCheckForm();
						} else {
							showDownloadComplete();
						}
					} else {
						// Any other status stops the loop at this outlet. The server message is
						// shown when a status came back, otherwise a network error.
						g_waitBar.dismiss();
						if (HttpMsg.response_st != null
								&& !"".equals(HttpMsg.response_st)) {
							MyToast.makeText(MPC_SyncActivity.this,
									HttpMsg.response_msg, Toast.LENGTH_SHORT)
									.show();
						} else {
							MyToast.makeText(MPC_SyncActivity.this,
									R.string.psi_network_error,
									Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					if ("0".equals(HttpMsg.response_st)) {
						// Forms are saved before the dialog is dismissed and before the next
						// outlet is requested.
						MPC_CheckFormService.saveCheckFormBeans(mplbeans);
						g_waitBar.dismiss();
						if (outletIndex != vplist.size() - 1) {
							outletIndex++;
							downloadCheckForm();
						} else {
							showDownloadComplete();
						}
					}
				}
			} else if (msg.what == 2) {
				g_waitBar.dismiss();
				MyToast.makeText(MPC_SyncActivity.this,
						R.string.psi_network_error, Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Copies the id, code, name and plan dates of the current outlet into a fresh destination
	 * bean, which serves as both the request payload and parser input. It assumes that vplist is
	 * non-null and that outletIndex is within range.
	 */
	private void downloadCheckForm() {
		destinationBean = new VP_DestinationBean();
		destinationBean.setDestinationId(vplist.get(outletIndex)
				.getDestinationId());
		destinationBean.setDestinationCode(vplist.get(outletIndex)
				.getDestinationCode());
		destinationBean.setDestinationName(vplist.get(outletIndex)
				.getDestinationName());
		destinationBean.setVpStartDate(vplist.get(outletIndex).getVpStartDate());
		destinationBean.setVpEndDate(vplist.get(outletIndex).getVpEndDate());

		RequestCommon requestCommon = new RequestCommon(HttpMsg.applid,
				"android", "v1.0", "0");
		final String serviceUrl = SettingsModel.instance.getService_Url();
		final HttpEngine httpEngine = new HttpEngine(serviceUrl,
				MPCRequest.getMPCCheckFormGroupJson_Request(
						UserModel.instance.getAutoId(), destinationBean,
						requestCommon), "POST", this);
		httpEngine.setHttpListener(checkformhandler);
		g_waitBar = new MyTransparentDialog(this, getString(R.string.loading));
		g_waitBar.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				if (httpEngine != null) {
					httpEngine.setCancel(true);
				}
			}
		});
		g_waitBar.setCancelable(false);
		g_waitBar.show();
		HttpTaskPool.getInstance().submit(httpEngine);
	}

	/**
	 * Resets the shared download state. vplist is cleared and set to null, and
	 * downloadOutletFeedbackCategory reloads it from storage.
	 */
	private void initDownload() {
		if (vplist != null) {
			vplist.clear();
			vplist = null;
		}
		destinationBean = null;
		outletIndex = 0;
	}

	private void uploadData() {
		// Checks all five upload kinds first, so that a device with nothing pending gets a toast
		// and no request is sent.
		if (needUpload()) {
			sendSignInOutRequest();
		} else {
			MyToast.makeText(MPC_SyncActivity.this,
					R.string.mpc_sync_noneedupload, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Returns true as soon as any uploader reports pending data. The checks follow the same order
	 * as the upload chain: sign-in/out, sign-in/out images, feedback results, check-object
	 * results, then files.
	 */
	private boolean needUpload() {
		VP_SignInOutUpload sioUpload = new VP_SignInOutUpload();
		if (sioUpload.needUpload(null)) {
			return true;
		}
		VP_SignInOutImageUpload sioiUpload = new VP_SignInOutImageUpload();
		if (sioiUpload.needUpload(null)) {
			return true;
		}
		FB_OutletFeedbackResultUpload ofrUpload = new FB_OutletFeedbackResultUpload();
		if (ofrUpload.needUpload(null)) {
			return true;
		}
		MPC_CheckObjectResultUpload corUpload = new MPC_CheckObjectResultUpload();
		if (corUpload.needUpload(null)) {
			return true;
		}
		MPC_FileUpload fileUpload = new MPC_FileUpload();
		if (fileUpload.needUpload(null)) {
			return true;
		}
		return false;
	}

	/**
	 * Reply for the sign-in/out batch. On status "0" it passes status "0" to the uploader's
	 * updateBeanStatus and moves on to the image batch. Any failure shows a message and stops the
	 * chain, so the later steps do not run.
	 */
	@SuppressLint("HandlerLeak")
	private Handler signhandler = new Handler() {
		// isok is the parsed result and is overwritten on each reply.
		boolean isok;

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				isok = MPCResponse
						.parseUploadPSICheckInOutResultResponseFromJson(
								MPC_SyncActivity.this,
								msg.getData().getByteArray("resp"));
				if (MPCResponse.handleTimeoutandLockout(
						MPC_SyncActivity.this, HttpMsg.response_st,
						HttpMsg.response_msg)) {
					g_waitBar.dismiss();
					return;
				}
				// A failed parse ends the upload. A network error is shown when no status arrived,
				// otherwise the server's message.
				if (!isok) {
					if (HttpMsg.response_st == null
							|| "".equals(HttpMsg.response_st)) {
						g_waitBar.dismiss();
						MyToast.makeText(MPC_SyncActivity.this,
								R.string.psi_network_error, Toast.LENGTH_SHORT)
								.show();
						return;
					} else {
						g_waitBar.dismiss();
						MyToast.makeText(MPC_SyncActivity.this,
								HttpMsg.response_msg, Toast.LENGTH_SHORT)
								.show();
						return;
					}
				}
				// Only status "0" both updates the local records and continues the chain.
				if ("0".equals(HttpMsg.response_st)) {
					g_waitBar.dismiss();
					new VP_SignInOutUpload().updateBeanStatus(null, "0");
					sendSignInOutImageBatchRequest();
				} else {
					// A non-"0" status shows the server message, or a network error when there is
					// none. Either way the upload stops at this step.
					if (HttpMsg.response_msg == null
							|| "".equals(HttpMsg.response_msg)) {
						g_waitBar.dismiss();
						MyToast.makeText(MPC_SyncActivity.this,
								R.string.psi_network_error, Toast.LENGTH_SHORT)
								.show();
						return;
					} else {
						g_waitBar.dismiss();
						MyToast.makeText(MPC_SyncActivity.this,
								HttpMsg.response_msg, Toast.LENGTH_SHORT)
								.show();
					}
				}
			} else if (msg.what == 2) {
				g_waitBar.dismiss();
				MyToast.makeText(MPC_SyncActivity.this,
						R.string.psi_network_error, Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Opens the non-cancelable "uploading" dialog for one upload step. Its cancel listener does
	 * nothing, so unlike in the download steps it cannot stop the HTTP task.
	 */
	private void showWaitBar() {
		Context cx = this;
		g_waitBar = new MyTransparentDialog(cx, getString(R.string.mpc_uploading));
		g_waitBar.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
			}
		});
		g_waitBar.setCancelable(false);
		g_waitBar.show();
	}

	private void sendSignInOutRequest() {
		// Each upload step checks its own uploader again and jumps to the next step when nothing
		// is pending. Any subset of the five kinds can therefore be uploaded in one pass.
		VP_SignInOutUpload task = new VP_SignInOutUpload();
		if (task.needUpload(null)) {
			showWaitBar();
			RequestCommon requestCommon = new RequestCommon(HttpMsg.applid,
					"android", "v1.0", "0");
			final String serviceUrl = SettingsModel.instance.getService_Url();
			final HttpEngine httpEngine = new HttpEngine(serviceUrl,
					MPCRequest.getMPCCheckInOutBatchJson_Request(
							UserModel.instance.getAutoId(),
							task.getUploadBeans(null), requestCommon),
					"POST", this);
			httpEngine.setHttpListener(signhandler);
			HttpTaskPool.getInstance().submit(httpEngine);
		} else {
			sendSignInOutImageBatchRequest();
		}
	}

	/**
	 * Same reply handling as signhandler, applied to sign-in/out images. On success it updates the
	 * image uploader and continues with feedback results.
	 */
	@SuppressLint("HandlerLeak")
	private Handler imagebatchhandler = new Handler() {
		boolean isok;

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				isok = MPCResponse
						.parseUploadPSICheckInOutResultResponseFromJson(
								MPC_SyncActivity.this,
								msg.getData().getByteArray("resp"));
				if (MPCResponse.handleTimeoutandLockout(
						MPC_SyncActivity.this, HttpMsg.response_st,
						HttpMsg.response_msg)) {
					g_waitBar.dismiss();
					return;
				}
				if (!isok) {
					if (HttpMsg.response_st == null
							|| "".equals(HttpMsg.response_st)) {
						g_waitBar.dismiss();
						MyToast.makeText(MPC_SyncActivity.this,
								R.string.psi_network_error, Toast.LENGTH_SHORT)
								.show();
						return;
					} else {
						g_waitBar.dismiss();
						MyToast.makeText(MPC_SyncActivity.this,
								HttpMsg.response_msg, Toast.LENGTH_SHORT)
								.show();
						return;
					}
				}
				if ("0".equals(HttpMsg.response_st)) {
					g_waitBar.dismiss();
					new VP_SignInOutImageUpload().updateBeanStatus(null, "0");
					sendOutletFeedbackResultBatchRequest();
				} else {
					if (HttpMsg.response_msg == null
							|| "".equals(HttpMsg.response_msg)) {
						g_waitBar.dismiss();
						MyToast.makeText(MPC_SyncActivity.this,
								R.string.psi_network_error, Toast.LENGTH_SHORT)
								.show();
						return;
					} else {
						g_waitBar.dismiss();
						MyToast.makeText(MPC_SyncActivity.this,
								HttpMsg.response_msg, Toast.LENGTH_SHORT)
								.show();
					}
				}
			} else if (msg.what == 2) {
				g_waitBar.dismiss();
				MyToast.makeText(MPC_SyncActivity.this,
						R.string.psi_network_error, Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * The second step of the upload chain, which posts pending sign-in/out images as a single
	 * batch.
	 */
	private void sendSignInOutImageBatchRequest() {
		VP_SignInOutImageUpload task = new VP_SignInOutImageUpload();
		if (task.needUpload(null)) {
			showWaitBar();
			RequestCommon requestCommon = new RequestCommon(HttpMsg.applid,
					"android", "v1.0", "0");
			final String serviceUrl = SettingsModel.instance.getService_Url();
			final HttpEngine httpEngine = new HttpEngine(serviceUrl,
					MPCRequest.getMPCCheckInOutImageBatchJson_Request(
							UserModel.instance.getAutoId(),
							task.getUploadBeans(null), requestCommon),
					"POST", this);
			httpEngine.setHttpListener(imagebatchhandler);
			HttpTaskPool.getInstance().submit(httpEngine);
		} else {
			sendOutletFeedbackResultBatchRequest();
		}
	}

	/**
	 * Same reply handling as signhandler, applied to outlet feedback results. On success it
	 * continues with check-object results.
	 */
	@SuppressLint("HandlerLeak")
	private Handler feedbackbatchhandler = new Handler() {
		boolean isok;

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				isok = MPCResponse
						.parseUploadPSICheckInOutResultResponseFromJson(
								MPC_SyncActivity.this,
								msg.getData().getByteArray("resp"));
				if (MPCResponse.handleTimeoutandLockout(
						MPC_SyncActivity.this, HttpMsg.response_st,
						HttpMsg.response_msg)) {
					g_waitBar.dismiss();
					return;
				}
				if (!isok) {
					if (HttpMsg.response_st == null
							|| "".equals(HttpMsg.response_st)) {
						g_waitBar.dismiss();
						MyToast.makeText(MPC_SyncActivity.this,
								R.string.psi_network_error, Toast.LENGTH_SHORT)
								.show();
						return;
					} else {
						g_waitBar.dismiss();
						MyToast.makeText(MPC_SyncActivity.this,
								HttpMsg.response_msg, Toast.LENGTH_SHORT)
								.show();
						return;
					}
				}
				if ("0".equals(HttpMsg.response_st)) {
					g_waitBar.dismiss();
					new FB_OutletFeedbackResultUpload()
							.updateBeanStatus(null, "0");
					sendCheckObjectResultBatchRequest();
				} else {
					if (HttpMsg.response_msg == null
							|| "".equals(HttpMsg.response_msg)) {
						g_waitBar.dismiss();
						MyToast.makeText(MPC_SyncActivity.this,
								R.string.psi_network_error, Toast.LENGTH_SHORT)
								.show();
						return;
					} else {
						g_waitBar.dismiss();
						MyToast.makeText(MPC_SyncActivity.this,
								HttpMsg.response_msg, Toast.LENGTH_SHORT)
								.show();
					}
				}
			} else if (msg.what == 2) {
				g_waitBar.dismiss();
				MyToast.makeText(MPC_SyncActivity.this,
						R.string.psi_network_error, Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * The third step, which sends pending outlet feedback results as a single batch.
	 */
	private void sendOutletFeedbackResultBatchRequest() {
		FB_OutletFeedbackResultUpload task = new FB_OutletFeedbackResultUpload();
		if (task.needUpload(null)) {
			showWaitBar();
			RequestCommon requestCommon = new RequestCommon(HttpMsg.applid,
					"android", "v1.0", "0");
			final String serviceUrl = SettingsModel.instance.getService_Url();
			final HttpEngine httpEngine = new HttpEngine(
					serviceUrl,
					MPCRequest.getFeedBackOutletSubmitBatchJson_Request(
							UserModel.instance.getAutoId(),
							task.getUploadBeans(null), requestCommon),
					"POST", this);
			httpEngine.setHttpListener(feedbackbatchhandler);
			HttpTaskPool.getInstance().submit(httpEngine);
		} else {
			sendCheckObjectResultBatchRequest();
		}
	}

	/**
	 * Same reply handling as signhandler, applied to check-object results. On success it moves on
	 * to the file uploads.
	 */
	@SuppressLint("HandlerLeak")
	private Handler checkobjectresulthandler = new Handler() {
		boolean isok;

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				isok = MPCResponse
						.parseUploadPSICheckInOutResultResponseFromJson(
								MPC_SyncActivity.this,
								msg.getData().getByteArray("resp"));
				if (MPCResponse.handleTimeoutandLockout(
						MPC_SyncActivity.this, HttpMsg.response_st,
						HttpMsg.response_msg)) {
					g_waitBar.dismiss();
					return;
				}
				if (!isok) {
					if (HttpMsg.response_st == null
							|| "".equals(HttpMsg.response_st)) {
						g_waitBar.dismiss();
						MyToast.makeText(MPC_SyncActivity.this,
								R.string.psi_network_error, Toast.LENGTH_SHORT)
								.show();
						return;
					} else {
						g_waitBar.dismiss();
						MyToast.makeText(MPC_SyncActivity.this,
								HttpMsg.response_msg, Toast.LENGTH_SHORT)
								.show();
						return;
					}
				}
				if ("0".equals(HttpMsg.response_st)) {
					g_waitBar.dismiss();
					// This uploader's updateBeanStatus takes three null arguments before the
					// status "0".
					new MPC_CheckObjectResultUpload().updateBeanStatus(null,
							null, null, "0");
					sendImageBatchRequest();
				} else {
					if (HttpMsg.response_msg == null
							|| "".equals(HttpMsg.response_msg)) {
						g_waitBar.dismiss();
						MyToast.makeText(MPC_SyncActivity.this,
								R.string.psi_network_error, Toast.LENGTH_SHORT)
								.show();
						return;
					} else {
						g_waitBar.dismiss();
						MyToast.makeText(MPC_SyncActivity.this,
								HttpMsg.response_msg, Toast.LENGTH_SHORT)
								.show();
					}
				}
			} else if (msg.what == 2) {
				g_waitBar.dismiss();
				MyToast.makeText(MPC_SyncActivity.this,
						R.string.psi_network_error, Toast.LENGTH_SHORT).show();
			}
		}
	};

	private void sendCheckObjectResultBatchRequest() {
		MPC_CheckObjectResultUpload task = new MPC_CheckObjectResultUpload();
		if (task.needUpload(null)) {
			showWaitBar();
			// The batch is loaded by MPC_CheckObjectResultService with the argument "B" and kept
			// in a field, which becomes the request payload.
			checkObjectBatchResultBeans = MPC_CheckObjectResultService
					.getCheckObjectBatchResultBeans("B");
			RequestCommon requestCommon = new RequestCommon(HttpMsg.applid,
					"android", "v1.0", "0");
			final String serviceUrl = SettingsModel.instance.getService_Url();
			final HttpEngine httpEngine = new HttpEngine(serviceUrl,
					MPCRequest.getMPCCheckObjectBatchResultJson_Request(
							UserModel.instance.getAutoId(),
							checkObjectBatchResultBeans, requestCommon),
					"POST", this);
			httpEngine.setHttpListener(checkobjectresulthandler);
			HttpTaskPool.getInstance().submit(httpEngine);
		} else {
			sendImageBatchRequest();
		}
	}

	// what 4: progress of the current file, what 1: current file finished
	@SuppressLint("HandlerLeak")
	private Handler msghandler = new Handler() {
		// Runs for each message from FileUploadManage about the file at fileIndex.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 4) {
				// Each progress report stores the reached offset in the upload history, so a later
				// upload of this file can restart from startpos.
				fileBeans.get(fileIndex).setStartpos(
						msg.getData().getInt("startpos"));
				FileService.insertFileUploadHistory(fileBeans.get(fileIndex));
			} else if (msg.what == 1) {
				// A finished file keeps its final offset and gets status "M" before it is saved
				// again.
				fileBeans.get(fileIndex).setStartpos(
						msg.getData().getInt("startpos"));
				fileBeans.get(fileIndex).setPos_status("M");
				FileService.insertFileUploadHistory(fileBeans.get(fileIndex));
				// Files are uploaded strictly one after another. For example, with 3 files,
				// indexes 0 and 1 each start the next file, and index 2 ends the chain.
				if (fileIndex < fileBeans.size() - 1) {
					fileIndex++;
					uploadFile(fileIndex);
				} else {
					// The completion dialog is posted to the current thread's queue, so it opens
					// after this message has been handled.
					new Handler().post(new Runnable() {
						@Override
						public void run() {
							showUploadComplete();
						}
					});
				}
			}
		}
	};

	/**
	 * The last step of the upload chain. It loads the pending files, starts with the first one,
	 * and shows the completion dialog at once when there are none.
	 */
	private void sendImageBatchRequest() {
		MPC_FileUpload task = new MPC_FileUpload();
		if (task.needUpload(null)) {
			fileIndex = 0;
			fileBeans = task.getUploadBeans(null);
			uploadFile(fileIndex);
		} else {
			showUploadComplete();
		}
	}

	/**
	 * Starts one file upload at its stored startpos and sends progress and completion through
	 * msghandler. It expects fileBeans to hold an entry at index.
	 */
	private void uploadFile(int index) {
		FileUploadManage fm = new FileUploadManage(MPC_SyncActivity.this,
				msghandler);
		fm.startUploadFile(fileBeans.get(index).getFilename(), fileBeans.get(
				index).getFileshareid(), fileBeans.get(index).getStartpos());
	}

	private void showUploadComplete() {
		OFUtils.showSimpleDialog(this, getString(R.string.simpledialog_title),
				getString(R.string.mpc_upload_complete),
				R.string.button_ok);
	}

	private void showDownloadFailed(int msg) {
		OFUtils.showSimpleDialog(this, getString(R.string.simpledialog_title),
				getString(msg), R.string.button_ok);
	}

	private void showDownloadComplete() {
		OFUtils.showSimpleDialog(this, getString(R.string.simpledialog_title),
				getString(R.string.mpc_sync_completed),
				R.string.button_ok);
	}

	/**
	 * The hardware back key is consumed here and closes the screen through backEvent, which
	 * returns the same result as the title back button.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			backEvent();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
