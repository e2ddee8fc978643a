/*
 * Syncs field data with a server from one screen, along two chains of requests. The download chain
 * has three steps: it requests the visit plan, then outlet feedback categories, then check forms
 * for each outlet in turn. The upload chain submits pending check-object results, then uploads
 * files one at a time. Each step starts only from the success branch of the previous step's
 * Handler, so the steps run one after another on the main thread. The Handlers read the outcome
 * from HttpMsg.response_st and HttpMsg.response_msg. They share g_waitBar, the outlet cursor
 * (vplist and outletIndex) and the file cursor (fileBeans and fileIndex) with the methods that
 * start the steps.
 */
package com.drasania.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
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
import com.drasania.service.MP_CheckFormService;
import com.drasania.service.MP_CheckObjectResultService;
import com.drasania.service.MP_UserVisitPlanService;
import com.drasania.service.OutletFeedbackService;
import com.drasania.sync.MPC_FileUpload;
import com.drasania.sync.MP_CheckObjectResultUpload;
import com.drasania.utils.OFUtils;
import com.drasania.view.MyToast;
import com.drasania.view.MyTransparentDialog;

import java.util.ArrayList;

import org.json.JSONObject;

public class MP_SyncActivity extends Activity
{

	/**
	 * Every request step creates a new dialog and stores it here, and the Handlers dismiss
	 * whatever this field holds, so it must be assigned before the request is submitted.
	 */
	private Dialog g_waitBar = null;
	private Button downloadButton;
	private Button downloadMonthButton;
	private Button uploadButton;
	/**
	 * Visit plan results reloaded from local storage for the current visitType; the check-form
	 * loop walks this list by outletIndex.
	 */
	private ArrayList<VP_VisitPlanResultBean> vplist;
	private int outletIndex = 0;
	/**
	 * Results with status "B" read from local storage just before the batch submit request is
	 * built.
	 */
	private ArrayList<MPC_CheckObjectBatchResultBean> checkObjectBatchResultBeans;
	/**
	 * Files still to upload; msghandler uses fileIndex to pick the entry that a progress or
	 * completion message refers to.
	 */
	private ArrayList<FileUploadHistoryBeanV2> fileBeans;
	private int fileIndex = 0;
	private ArrayList<MPC_CheckObjectBatchResultBean> checkFormResults;

	/**
	 * The extras must be read before initConfig(), because initConfig() parses menuextra to decide
	 * which download buttons stay visible.
	 */
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Android requires requestWindowFeature before setContentView, and the custom title layout
		// can only be set after the content view exists.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_sync);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.mpl_custom_title);
		TextView title = (TextView) findViewById(R.id.customer_title);
		Button backBtn = (Button) findViewById(R.id.customer_title_back_btn);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setBackgroundResource(R.drawable.title_menu_btn);
		Button rightBtn = (Button) findViewById(R.id.customer_title_rightbutton);
		rightBtn.setBackgroundResource(R.drawable.title_refresh_btn);
		rightBtn.setVisibility(View.GONE);

		// menu buttons
		downloadButton = (Button) findViewById(R.id.mpc_sync_downloadbutton);
		downloadMonthButton = (Button) findViewById(R.id.mpc_sync_month_downloadbutton);
		uploadButton = (Button) findViewById(R.id.mpc_sync_uploadbutton);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null)
		{
			menuextra = bundle.getString("menuextra");
			String titlestr = bundle.getString("title");
			if (titlestr != null)
			{
				title.setText(titlestr);
			}
		}
		initConfig();
		// Both flags default to "0", so when there are no extras or the JSON can't be parsed, both
		// download buttons are hidden.
		if (dayVisit.equals("0"))
		{
			downloadButton.setVisibility(View.GONE);
		}
		if (monthVisit.equals("0"))
		{
			downloadMonthButton.setVisibility(View.GONE);
		}

	}

	private String menuextra;
	/**
	 * Either "Day" or "Month", set by myClick before a download. The parser, the save call and the
	 * later reload all read this field, so it must not change while a download chain is running.
	 */
	private String visitType = "Day";
	private String dayVisit = "0";
	private String monthVisit = "0";

	/**
	 * Parses menuextra as JSON, and optString falls back to "0" for a missing key. For example,
	 * {"dayvisit":"1"} gives dayVisit "1" and monthVisit "0", which hides only the month button. A
	 * parse error is swallowed and leaves the previous values in place.
	 */
	private void initConfig()
	{
		if (null != menuextra)
		{
			try
			{
				JSONObject obj = new JSONObject(menuextra);
				dayVisit = obj.optString("dayvisit", "0");
				monthVisit = obj.optString("monthvisit", "0");
			}
			catch (Exception e)
			{

			}
		}
	}

	/**
	 * Used by both the title back button and the hardware back key, and it always reports
	 * RESULT_OK to the caller.
	 */
	private void backEvent()
	{
		setResult(RESULT_OK);
		finish();
	}

	public void backClick(View v)
	{
		int id = v.getId();
		if (id == R.id.customer_title_back_btn)
		{
			backEvent();
		}
	}

	public void rightClick(View v)
	{
		int id = v.getId();
		if (id == R.id.customer_title_rightbutton)
		{
		}
	}

	/*
	 * click function defined in layout xml
	 */
	public void myClick(View v)
	{
		if (v.getId() == R.id.mpc_sync_downloadbutton)
		{
			visitType = "Day";
			downloadData();
		}
		else if (v.getId() == R.id.mpc_sync_month_downloadbutton)
		{
			visitType = "Month";
			downloadData();
		}
		else if (v.getId() == R.id.mpc_sync_uploadbutton)
		{
			uploadData();
		}
	}

	/**
	 * The reset comes first so that a repeated download starts again at the first outlet instead
	 * of the index left by the last run.
	 */
	private void downloadData()
	{
		initDownload();
		downloadVisitPlan();
	}

	/*
	 * 1 download visit plan
	 */
	private void downloadVisitPlan()
	{
		RequestCommon requestCommon = new RequestCommon(HttpMsg.applid,
				"android", "v1.0", "0");
		String url = SettingsModel.instance.getService_Url();
		final HttpEngine httpEngine = new HttpEngine(url,
				MPCRequest.getMPDownloadUserListJson_Request(
						UserModel.instance.getAutoId(),
						OFUtils.getCurrentDate(), requestCommon),
				"POST", MP_SyncActivity.this);
		httpEngine.setHttpListener(vphandler);
		g_waitBar = new MyTransparentDialog(MP_SyncActivity.this,
				getString(R.string.loading));
		g_waitBar.setOnCancelListener(new OnCancelListener()
		{
			public void onCancel(DialogInterface dialog)
			{
				if (httpEngine != null)
				{
					httpEngine.setCancel(true);
				}
			}
		});
		g_waitBar.setCancelable(false);
		g_waitBar.show();

		HttpTaskPool ht = HttpTaskPool.getInstance();
		ht.submit(httpEngine);
	}

	/**
	 * what == 1 carries the response bytes under "resp" and what == 2 signals a failed request.
	 * Once the response is parsed, this Handler either stops the chain or moves on to
	 * downloadOutletFeedbackCategory().
	 */
	@SuppressLint("HandlerLeak")
	private Handler vphandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if (msg.what == 1)
			{
				ArrayList<VP_VisitPlanBean> vpbeans = MPCResponse
						.parseDownloadVisitPlanResultResponseFromJson(
								MP_SyncActivity.this, msg.getData()
										.getByteArray("resp"), visitType);
				// When the timeout or lockout check returns true, the dialog is dismissed and the
				// chain stops there.
				if (MPCResponse
						.handleTimeoutandLockout(MP_SyncActivity.this,
								HttpMsg.response_st, HttpMsg.response_msg))
				{
					g_waitBar.dismiss();
				}
				else
				{
					// An empty list with a null or empty status means no usable reply came back,
					// so the user sees a network error. Any other status still moves on to the
					// feedback step, which then works from whatever plans are already stored
					// locally.
					if (vpbeans.size() == 0)
					{
						if (HttpMsg.response_st == null
								|| "".equals(HttpMsg.response_st))
						{
							g_waitBar.dismiss();
							MyToast.makeText(MP_SyncActivity.this,
									R.string.psi_network_error,
									Toast.LENGTH_SHORT).show();
						}
						else
						{
							g_waitBar.dismiss();
							downloadOutletFeedbackCategory();// no outlet->
																// download
																// feedback
																// category
						}
					}
					else
					{
						if ("0".equals(HttpMsg.response_st))
						{
							g_waitBar.dismiss();
							MP_UserVisitPlanService.saveVisitPlanBeans(vpbeans,
									visitType);
							// used to download feedback category after download
							// visitplan
							downloadOutletFeedbackCategory();
						}

					}
				}
			}
			else if (msg.what == 2)
			{
				g_waitBar.dismiss();
				MyToast.makeText(MP_SyncActivity.this,
						R.string.psi_network_error, Toast.LENGTH_SHORT).show();
			}
		}
	};

	/*
	 * 2 download outlet feedback category
	 */
	private void downloadOutletFeedbackCategory()
	{
		vplist = MP_UserVisitPlanService.getVisitPlanResultBeans(visitType,
				null);
		if (null != vplist && vplist.size() > 0)
		{
			RequestCommon requestCommon = new RequestCommon(HttpMsg.applid,
					"android", "v1.0", "0");
			String url = SettingsModel.instance.getService_Url();
			final HttpEngine httpEngine = new HttpEngine(url,
					MPCRequest.getFeedBackOutletJson_Request(
							UserModel.instance.getAutoId(),
							vplist.get(0).getDestinationCode(), requestCommon),
					"POST", MP_SyncActivity.this);
			httpEngine.setHttpListener(ofbhandler);
			g_waitBar = new MyTransparentDialog(MP_SyncActivity.this,
					getString(R.string.loading));
			g_waitBar.setOnCancelListener(new OnCancelListener()
			{
				public void onCancel(DialogInterface dialog)
				{
					if (httpEngine != null)
					{
						httpEngine.setCancel(true);
					}
				}
			});
			g_waitBar.setCancelable(false);
			g_waitBar.show();

			HttpTaskPool ht = HttpTaskPool.getInstance();
			ht.submit(httpEngine);
		}
		else
		{
			MyToast.makeText(MP_SyncActivity.this, R.string.mpc_sync_completed,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Follows the same pattern as vphandler. An empty category list with a non-empty status and a
	 * saved non-empty list both lead on to downloadCheckForm(), which starts at the current
	 * outletIndex.
	 */
	@SuppressLint("HandlerLeak")
	private Handler ofbhandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if (msg.what == 1)
			{
				ArrayList<FB_ListItemBean> fbbeans = MPCResponse
						.parseDownloadOutletFeedbackCategoryFromJson(
								MP_SyncActivity.this, msg.getData()
										.getByteArray("resp"));
				if (MPCResponse
						.handleTimeoutandLockout(MP_SyncActivity.this,
								HttpMsg.response_st, HttpMsg.response_msg))
				{
					g_waitBar.dismiss();
				}
				else
				{
					if (fbbeans.size() == 0)
					{
						if (HttpMsg.response_st == null
								|| "".equals(HttpMsg.response_st))
						{
							g_waitBar.dismiss();
							MyToast.makeText(MP_SyncActivity.this,
									R.string.psi_network_error,
									Toast.LENGTH_SHORT).show();
						}
						else
						{
							g_waitBar.dismiss();

							// if there is no feedback category.
							downloadCheckForm();
						}
					}
					else
					{
						if ("0".equals(HttpMsg.response_st))
						{
							g_waitBar.dismiss();
							OutletFeedbackService.saveFeedbackList(fbbeans);
							// download check forms after the feedback category
							downloadCheckForm();
						}
					}
				}
			}
			else if (msg.what == 2)
			{
				g_waitBar.dismiss();
				MyToast.makeText(MP_SyncActivity.this,
						R.string.psi_network_error, Toast.LENGTH_SHORT).show();
			}
		}
	};

	/*
	 * 3.download check form
	 */

	private VP_DestinationBean destinationBean;

	/**
	 * Step 3 sends one request per outlet. The loop advances inside checkformhandler, which raises
	 * outletIndex and calls this method again until the last outlet is done.
	 */
	private void downloadCheckForm()
	{
		destinationBean = new VP_DestinationBean();
		destinationBean.setDestinationId(vplist.get(outletIndex)
				.getDestinationId());
		destinationBean.setDestinationCode(vplist.get(outletIndex)
				.getDestinationCode());
		destinationBean.setDestinationName(vplist.get(outletIndex)
				.getDestinationName());
		destinationBean.setVpStartDate(vplist.get(outletIndex).getVpStartDate());
		destinationBean.setVpEndDate(vplist.get(outletIndex)
				.getVpEndDate());

		RequestCommon requestCommon = new RequestCommon(HttpMsg.applid,
				"android", "v1.0", "0");
		String url = SettingsModel.instance.getService_Url();
		final HttpEngine httpEngine = new HttpEngine(url,
				MPCRequest.getMPDownloadCheckFormGroupJson_Request(
						UserModel.instance.getAutoId(), destinationBean,
						requestCommon), "POST", MP_SyncActivity.this);
		httpEngine.setHttpListener(checkformhandler);
		g_waitBar = new MyTransparentDialog(this,
				getString(R.string.loading));
		g_waitBar.setOnCancelListener(new OnCancelListener()
		{
			public void onCancel(DialogInterface dialog)
			{
				if (httpEngine != null)
				{
					httpEngine.setCancel(true);
				}
			}
		});
		g_waitBar.setCancelable(false);
		g_waitBar.show();

		HttpTaskPool ht = HttpTaskPool.getInstance();
		ht.submit(httpEngine);
	}

	/**
	 * Example: with three plans, outletIndex goes 0, 1, 2, and at 2, which equals size - 1,
	 * showDownloadComplete() runs. An empty list with status "0" counts as success and moves to
	 * the next outlet. An empty list with any other status shows the server message or a network
	 * error and stops at that outlet.
	 */
	@SuppressLint("HandlerLeak")
	private Handler checkformhandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if (msg.what == 1)
			{
				ArrayList<MPC_CheckFormItemBean> checkformbeans = MPCResponse
						.parseDownloadCheckFormGroupResponseFromJson(
								MP_SyncActivity.this, msg.getData()
										.getByteArray("resp"), destinationBean);
				if (MPCResponse
						.handleTimeoutandLockout(MP_SyncActivity.this,
								HttpMsg.response_st, HttpMsg.response_msg))
				{
					g_waitBar.dismiss();
				}
				else
				{
					if (checkformbeans.size() == 0)
					{
						if (HttpMsg.response_st != null
								&& "0".equals(HttpMsg.response_st))
						{
							g_waitBar.dismiss();
							if (outletIndex != vplist.size() - 1)
							{
								outletIndex = outletIndex + 1;
								downloadCheckForm();
							}
							else
							{
								showDownloadComplete();
							}

						}
						else
						{
							// Get Data FAIL
							g_waitBar.dismiss();
							if (HttpMsg.response_st == null
									|| "".equals(HttpMsg.response_st))
							{
								MyToast.makeText(MP_SyncActivity.this,
										R.string.psi_network_error,
										Toast.LENGTH_SHORT).show();
							}
							else
							{
								MyToast.makeText(MP_SyncActivity.this,
										HttpMsg.response_msg, Toast.LENGTH_SHORT)
										.show();

							}
						}
					}
					else
					{

						if ("0".equals(HttpMsg.response_st))
						{
							// The forms are saved before the index moves, so each outlet's forms
							// are stored before the next outlet's request goes out.
							MP_CheckFormService.saveCheckFormBeans(checkformbeans);
							g_waitBar.dismiss();
							if (outletIndex != vplist.size() - 1)
							{
								outletIndex = outletIndex + 1;
								downloadCheckForm();
							}
							else
							{
								showDownloadComplete();
							}
						}

					}
				}
			}
			else if (msg.what == 2)
			{
				g_waitBar.dismiss();
				MyToast.makeText(MP_SyncActivity.this,
						R.string.psi_network_error, Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Clears the outlet cursor. vplist is reloaded from storage in step 2, so dropping it here
	 * loses nothing.
	 */
	private void initDownload()
	{
		if (null != vplist)
		{
			vplist.clear();
			vplist = null;
		}
		destinationBean = null;
		outletIndex = 0;
	}

	/*
	 * upload
	 */
	private void uploadData()
	{
		if (needUpload())
		{
			sendCheckObjectResultBatchRequest();
		}
		else
		{
			MyToast.makeText(this, R.string.mpc_sync_noneedupload,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The file check runs only when no check-object results are pending, because either kind of
	 * pending work is enough to start an upload.
	 */
	private boolean needUpload()
	{
		MP_CheckObjectResultUpload coruploadTask = new MP_CheckObjectResultUpload();
		boolean corneedUpload = coruploadTask.needUpload(null);
		if (!corneedUpload)
		{
			MPC_FileUpload fileUploadTask = new MPC_FileUpload();
			corneedUpload = fileUploadTask.needUpload(null);
		}
		return corneedUpload;
	}

	/**
	 * Shared by the upload steps. The cancel listener does nothing, and the dialog is also
	 * non-cancelable.
	 */
	private void showWaitBar()
	{
		g_waitBar = new MyTransparentDialog(this,
				getString(R.string.mpc_uploading));
		g_waitBar.setOnCancelListener(new OnCancelListener()
		{
			public void onCancel(DialogInterface dialog)
			{
			}
		});
		g_waitBar.setCancelable(false);
		g_waitBar.show();
	}

	/*
	 * send upload requests
	 */
	private void sendCheckObjectResultBatchRequest()
	{
		MP_CheckObjectResultUpload coruploadtask = new MP_CheckObjectResultUpload();
		if (coruploadtask.needUpload(null))
		{
			showWaitBar();
			checkObjectBatchResultBeans = MP_CheckObjectResultService
					.getCheckObjectBatchResultBeans("B");
			RequestCommon requestCommon = new RequestCommon(HttpMsg.applid,
					"android", "v1.0", "0");
			String url = SettingsModel.instance.getService_Url();
			final HttpEngine httpEngine = new HttpEngine(url,
					MPCRequest.getMPSubmitCheckObjectBatchResultJson_Request(
							UserModel.instance.getAutoId(),
							checkObjectBatchResultBeans, requestCommon),
					"POST", MP_SyncActivity.this);
			httpEngine.setHttpListener(checkobjectresulthandler);
			HttpTaskPool ht = HttpTaskPool.getInstance();
			ht.submit(httpEngine);
		}
		else
		{
			sendImageBatchRequest();
		}
	}

	/**
	 * Success requires both a parsed true and status "0". In that case the local results are
	 * updated with status "0" and the file uploads start. Any other outcome shows the server
	 * message or a network error, and the files are not uploaded in that run.
	 */
	@SuppressLint("HandlerLeak")
	private Handler checkobjectresulthandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if (msg.what == 1)
			{
				boolean isok = MPCResponse
						.parseUploadPSICheckInOutResultResponseFromJson(
								MP_SyncActivity.this,
								msg.getData().getByteArray("resp"));
				if (MPCResponse
						.handleTimeoutandLockout(MP_SyncActivity.this,
								HttpMsg.response_st, HttpMsg.response_msg))
				{
					g_waitBar.dismiss();
				}
				else
				{
					if (!isok)
					{
						if (HttpMsg.response_st == null
								|| "".equals(HttpMsg.response_st))
						{
							g_waitBar.dismiss();
							MyToast.makeText(MP_SyncActivity.this,
									R.string.psi_network_error,
									Toast.LENGTH_SHORT).show();
						}
						else
						{
							g_waitBar.dismiss();
							MyToast.makeText(MP_SyncActivity.this,
									HttpMsg.response_msg, Toast.LENGTH_SHORT)
									.show();
						}
					}
					else
					{
						if ("0".equals(HttpMsg.response_st))
						{
							g_waitBar.dismiss();
							MP_CheckObjectResultUpload task = new MP_CheckObjectResultUpload();
							task.updateBeanStatus(null, null, null, "0");
							sendImageBatchRequest();
						}
						else
						{
							if (HttpMsg.response_msg == null
									|| "".equals(HttpMsg.response_msg))
							{
								g_waitBar.dismiss();
								MyToast.makeText(MP_SyncActivity.this,
										R.string.psi_network_error,
										Toast.LENGTH_SHORT).show();
							}
							else
							{
								g_waitBar.dismiss();
								MyToast.makeText(MP_SyncActivity.this,
										HttpMsg.response_msg, Toast.LENGTH_SHORT)
										.show();
							}
						}
					}
				}
			}
			else if (msg.what == 2)
			{
				g_waitBar.dismiss();
				MyToast.makeText(MP_SyncActivity.this,
						R.string.psi_network_error, Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Resets fileIndex to 0 on each run and loads the pending files, then starts with the first
	 * one. Later files are started from msghandler as each one finishes.
	 */
	private void sendImageBatchRequest()
	{
		MPC_FileUpload task = new MPC_FileUpload();
		boolean corneedUpload = task.needUpload(null);
		if (!corneedUpload)
		{
			showUploadComplete();
		}
		else
		{
			fileIndex = 0;
			fileBeans = task.getUploadBeans(null);
			uploadFile(fileIndex);
		}
	}

	/**
	 * what == 4 is progress: the reported startpos is stored in the upload history, so an
	 * interrupted file can resume from that offset. what == 1 marks the current file finished with
	 * status "M" and then either uploads the next one or, after the last, posts the completion
	 * dialog. Other message codes are ignored.
	 */
	@SuppressLint("HandlerLeak")
	private Handler msghandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if (msg.what == 4)
			{
				fileBeans.get(fileIndex).setStartpos(
						msg.getData().getInt("startpos"));
				FileService.insertFileUploadHistory(fileBeans.get(fileIndex));
			}
			else if (msg.what == 1)
			{
				fileBeans.get(fileIndex).setStartpos(
						msg.getData().getInt("startpos"));
				fileBeans.get(fileIndex).setPos_status("M");
				FileService.insertFileUploadHistory(fileBeans.get(fileIndex));
				if (fileIndex < fileBeans.size() - 1)
				{
					fileIndex = fileIndex + 1;
					uploadFile(fileIndex);
				}
				else
				{
					new Handler().post(new Runnable()
					{
						@Override
						public void run()
						{
							showUploadComplete();
						}
					});
				}
			}
			else if (msg.what == 2)
			{

			}
			else
			{

			}
		}

	};

	/**
	 * Creates a new FileUploadManage for each file and passes it the stored startpos. A file that
	 * already made progress in an earlier run resumes from that offset instead of starting from
	 * zero.
	 */
	private void uploadFile(int fileindex)
	{
		FileUploadManage fm = new FileUploadManage(MP_SyncActivity.this,
				msghandler);
		fm.startUploadFile(fileBeans.get(fileindex).getFilename(), fileBeans
				.get(fileindex).getFileshareid(), fileBeans.get(fileindex)
				.getStartpos());
	}

	private void showUploadComplete()
	{
		OFUtils.showSimpleDialog(this,
				getString(R.string.simpledialog_title),
				getString(R.string.mp_upload_complete), R.string.button_ok);
	}

	private void showDownloadFailed(int msg)
	{
		OFUtils.showSimpleDialog(this,
				getString(R.string.simpledialog_title), getString(msg),
				R.string.button_ok);
	}

	private void showDownloadComplete()
	{
		OFUtils.showSimpleDialog(this,
				getString(R.string.simpledialog_title),
				getString(R.string.mpc_sync_completed), R.string.button_ok);
	}

	/**
	 * The back key is consumed and returns true, so the default handling never runs and the result
	 * is always RESULT_OK.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			backEvent();
			ret = true;
		}
		else
		{
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

	}
}
