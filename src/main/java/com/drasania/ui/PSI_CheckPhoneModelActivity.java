/*
 * Shows and submits two counts, a model number and a demand number, for one phone model at one
 * outlet. onCreate reads the outlet and model ids from the extras and downloads the current values
 * at once. downloadHandler parses the reply into a "count,demand" string, and initActivity copies
 * it into the two fields. onclick checks that both fields are filled, then
 * submitPhoneModelByOutlet posts them. On success, submitHandler saves a visit-history record
 * through PSIService and closes with RESULT_OK. Both requests share the g_waitBar progress dialog,
 * and both handlers read the outcome from the static HttpMsg.response_st and response_msg, where
 * "0" takes the success branch.
 */
package com.drasania.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.drasania.http.request.PSIRequest;
import com.drasania.http.response.PSIResponse;
import com.drasania.model.PSI_VisittimeRecordBean;
import com.drasania.psicore.R;
import com.drasania.service.PSIService;
import com.drasania.utils.OFUtils;
import com.drasania.view.MyToast;
import com.drasania.view.MyTransparentDialog;

public class PSI_CheckPhoneModelActivity extends Activity {

	/**
	 * Filled from the intent extras; when there is no bundle they keep their defaults (0 or null)
	 * and are still sent in requests.
	 */
	private int outletid;
	private String outletname;
	private long outletcategory;
	private String outletcategoryname;
	private int phoneModelId;
	private String phoneModelName;

	/**
	 * Both fields are filled by initActivity from the download and read, with spaces removed, for
	 * validation and submission.
	 */
	private TextView phonemodel_count_txt;
	private TextView phonemodel_demand_txt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); // 打開標題
		setContentView(R.layout.psi_phonemodel_statistics);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.mpl_custom_title); // 設置自定義標題

		TextView title = (TextView) this.findViewById(R.id.customer_title);

		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			outletid = bundle.getInt("outletid");
			outletname = bundle.getString("outletname");
			outletcategory = bundle.getLong("outletcategory");
			outletcategoryname = bundle.getString("outletcategoryname");
			phoneModelId = bundle.getInt("phonemodelid");
			phoneModelName = bundle.getString("phonemodelname");
		}
		phonemodel_count_txt = (TextView) this.findViewById(R.id.phonemodel_count_txt);
		phonemodel_demand_txt = (TextView) this.findViewById(R.id.phonemodel_demand_txt);

		String titletxt = phoneModelName + getString(R.string.title_phonemodel_manage);
		title.setText(titletxt);

		Button backBtn = (Button) this
				.findViewById(R.id.customer_title_back_btn);
		backBtn.setVisibility(View.VISIBLE);

		Button rightBtn = (Button) this
				.findViewById(R.id.customer_title_rightbutton);
		rightBtn.setBackgroundResource(R.drawable.title_refresh_btn);
		// Shown here as a refresh button; rightClick calls the download again.
		rightBtn.setVisibility(View.VISIBLE);
		
		sendDownloadPhoneModelByOutlet();

	}

	/**
	 * Shared by download and submit; each send replaces it with a new dialog, and the handlers
	 * dismiss whichever one is current.
	 */
	private Dialog g_waitBar = null;

	/**
	 * 下載
	 */
	private void sendDownloadPhoneModelByOutlet() {
		String serviceUrl = SettingsModel.instance.getService_Url();

		final HttpEngine httpEngine = new HttpEngine(serviceUrl,
				PSIRequest.getPSIOutletProductModelInfoJson_Request(UserModel.instance.getAutoId(), outletid, outletcategory, phoneModelId), "POST",
				this);
		// The listener is attached before the engine is submitted to the pool, so the reply is
		// delivered to downloadHandler.
		httpEngine.setHttpListener(downloadHandler);
		/* 展示對話方塊 */
		g_waitBar = new MyTransparentDialog(this,
				this.getString(R.string.loading));
		// Backing out of the dialog only sets the engine's cancel flag; the request was already
		// handed to the pool.
		g_waitBar.setOnCancelListener(new DialogInterface.OnCancelListener() {
			// 撳"返回"鍵觸發
			public void onCancel(DialogInterface dialog) {
				if (httpEngine != null) {
					httpEngine.setCancel(true);
				}
			}
		});
		g_waitBar.show();
		HttpTaskPool.getInstance().submit(httpEngine);
	}

	@SuppressLint("HandlerLeak")
	private Handler downloadHandler = new Handler() {
		// Holds the last parsed "count,demand" string between messages.
		String number = "";

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// what 1 carries the reply bytes under "resp"; what 2 means the request failed and
			// only shows the network error.
			if (msg.what == 1) {

				number = PSIResponse.parseDownloadPSIOutletProductModelInfoResponseFromJson(PSI_CheckPhoneModelActivity.this,
						msg.getData().getByteArray("resp"));
				//處理超時及鎖定
				if (PSIResponse.handleTimeoutandLockout(PSI_CheckPhoneModelActivity.this,HttpMsg.response_st, HttpMsg.response_msg)) {
					g_waitBar.dismiss();
				} else if (number.equals("") || number == null) {
					// An empty parse result with no status code shows the generic network error
					// whatever the message says; with a status code, the server message is shown.
					if (HttpMsg.response_st == null || "".equals(HttpMsg.response_st)) {
						if(HttpMsg.response_msg == null || HttpMsg.response_msg.equals("")){
							g_waitBar.dismiss();
							MyToast.makeText(PSI_CheckPhoneModelActivity.this,
									R.string.psi_network_error, Toast.LENGTH_SHORT).show();
								return;
						}else{
								g_waitBar.dismiss();
								MyToast.makeText(PSI_CheckPhoneModelActivity.this,
										R.string.psi_network_error, Toast.LENGTH_SHORT).show();
								return;
							}
									
					} else {
						g_waitBar.dismiss();
						MyToast.makeText(PSI_CheckPhoneModelActivity.this,
								HttpMsg.response_msg, Toast.LENGTH_SHORT).show();
					}
				} else if ("0".equals(HttpMsg.response_st)) {
					g_waitBar.dismiss();
					initActivity(number);
				} else {
					if (HttpMsg.response_msg == null
							|| "".equals(HttpMsg.response_msg)) {
						g_waitBar.dismiss();
						MyToast.makeText(PSI_CheckPhoneModelActivity.this,
								R.string.psi_network_error, Toast.LENGTH_SHORT).show();
						return;
					} else {
						g_waitBar.dismiss();
						MyToast.makeText(PSI_CheckPhoneModelActivity.this,
								HttpMsg.response_msg, Toast.LENGTH_SHORT).show();
					}
				}

			} else if (msg.what == 2) {
				g_waitBar.dismiss();
				MyToast.makeText(PSI_CheckPhoneModelActivity.this,
						R.string.psi_network_error, Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * 上传
	 */
	private void submitPhoneModelByOutlet() {
		String serviceUrl = SettingsModel.instance.getService_Url();

		// Spaces are stripped before sending, e.g. "1 200" is posted as "1200".
		String modelnumber = phonemodel_count_txt.getText().toString().replaceAll(" ", "");
		String requirenumber =phonemodel_demand_txt .getText().toString().replaceAll(" ", "");
		
		final HttpEngine httpEngine = new HttpEngine(serviceUrl,
				PSIRequest.submitPSIOutletProductModelInfoJson_Request(UserModel.instance.getAutoId(), outletid, outletcategory, phoneModelId, modelnumber, requirenumber), "POST",
				this);
		httpEngine.setHttpListener(submitHandler);
		/* 展示對話方塊 */
		g_waitBar = new MyTransparentDialog(this,
				this.getString(R.string.psi_uploading));
		g_waitBar.setOnCancelListener(new DialogInterface.OnCancelListener() {
			// 撳"返回"鍵觸發
			public void onCancel(DialogInterface dialog) {
				if (httpEngine != null) {
					httpEngine.setCancel(true);
				}
			}
		});
		g_waitBar.show();
		HttpTaskPool.getInstance().submit(httpEngine);
	}

	@SuppressLint("HandlerLeak")
	private Handler submitHandler = new Handler() {

		boolean flag = false;

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {

				// true when the reply parsed as a successful submission.
				flag = PSIResponse.parseSubmitPSIOutletProductModelInfoResponseFromJson(PSI_CheckPhoneModelActivity.this,
						msg.getData().getByteArray("resp"));
				//處理超時及鎖定
				if (PSIResponse.handleTimeoutandLockout(PSI_CheckPhoneModelActivity.this,HttpMsg.response_st, HttpMsg.response_msg)) {
					g_waitBar.dismiss();
				} else if (flag == false) {
					if (HttpMsg.response_st == null || "".equals(HttpMsg.response_st)) {
						if(HttpMsg.response_msg == null || HttpMsg.response_msg.equals("")){
							g_waitBar.dismiss();
							if ("0".equals(HttpMsg.response_st)) {
								//新增历史记录
								PSIService.savePSIVisittime(getVisititemBean("PSI_ACTION_SUBMIT_MANAGEMATERIAL"));
								backEvent();
							} else {
								MyToast.makeText(PSI_CheckPhoneModelActivity.this,
										R.string.psi_network_error, Toast.LENGTH_SHORT).show();
							}
								return;
						}else{
								g_waitBar.dismiss();
								MyToast.makeText(PSI_CheckPhoneModelActivity.this,
										R.string.psi_network_error, Toast.LENGTH_SHORT).show();
								return;
							}
									
					} else {
						g_waitBar.dismiss();
						MyToast.makeText(PSI_CheckPhoneModelActivity.this,
								HttpMsg.response_msg, Toast.LENGTH_SHORT).show();
					}
				} else if ("0".equals(HttpMsg.response_st)) {
					g_waitBar.dismiss();
					MyToast.makeText(PSI_CheckPhoneModelActivity.this,
							HttpMsg.response_msg, Toast.LENGTH_SHORT).show();
					//新增历史记录
					PSIService.savePSIVisittime(getVisititemBean("PSI_ACTION_SUBMIT_MANAGEMATERIAL"));
					backEvent();
				} else {
					if (HttpMsg.response_msg == null
							|| "".equals(HttpMsg.response_msg)) {
						g_waitBar.dismiss();
						MyToast.makeText(PSI_CheckPhoneModelActivity.this,
								R.string.psi_network_error, Toast.LENGTH_SHORT).show();
						return;
					} else {
						g_waitBar.dismiss();
						MyToast.makeText(PSI_CheckPhoneModelActivity.this,
								HttpMsg.response_msg, Toast.LENGTH_SHORT).show();

					}
				}

			} else if (msg.what == 2) {
				g_waitBar.dismiss();
				MyToast.makeText(PSI_CheckPhoneModelActivity.this,
						R.string.psi_network_error, Toast.LENGTH_SHORT).show();
			}
		}
	};

	
	/**
	 * Builds a history record for the current outlet with the given action; start and end times
	 * are left null, and rowversion is set to the current date-time.
	 */
	private PSI_VisittimeRecordBean getVisititemBean(String action){
		
		PSI_VisittimeRecordBean visittimeRecordBean = new PSI_VisittimeRecordBean();
		visittimeRecordBean.setAction(action);
		visittimeRecordBean.setOutletid(outletid);
		visittimeRecordBean.setOutletname(outletname);
		visittimeRecordBean.setOutletcategory(outletcategory);
		visittimeRecordBean.setOutletcategoryname(outletcategoryname);
		visittimeRecordBean.setStarttime(null);
		visittimeRecordBean.setEndtime(null);
		visittimeRecordBean.setRowversion(OFUtils.getCurrentDateTime());
		
		return visittimeRecordBean;
	}
	
	/**
	 * The first comma-separated part goes to the count field and the second to the demand field. A
	 * part that is empty or a single space leaves its field's text unchanged: "12,30" sets 12 and
	 * 30, while " ,30" sets only the demand to 30.
	 */
	private void initActivity(String number) {

		String modelnumber = number.split(",")[0];
		String requirenumber = number.split(",")[1];

		if(modelnumber.equals(" ") || modelnumber.equals("")){
			modelnumber = "";
		}
		
		if(requirenumber.equals("") || requirenumber.equals(" ")){
			requirenumber = "";
		}
		
		if(modelnumber != null && !modelnumber.equals("")){
			
			phonemodel_count_txt.setText(modelnumber);
		}
		if(requirenumber != null && !requirenumber.equals("")){
			
			phonemodel_demand_txt.setText(requirenumber);
		}
		
	}
	
	/**
	 * Refresh: downloads again and overwrites the fields with any non-blank values returned.
	 */
	public void rightClick(View view){
		
		if(view.getId() == R.id.customer_title_rightbutton){
			sendDownloadPhoneModelByOutlet();
		}
	}
	
	/**
	 * Submits only when both fields are non-empty after spaces are removed. The count is checked
	 * first, so when both are empty only the count notice appears.
	 */
	public void onclick(View view){

		if(view.getId() == R.id.submit_phonemodel_btn){

			String count = phonemodel_count_txt.getText().toString().replaceAll(" ", "");
			String req = phonemodel_demand_txt.getText().toString().replaceAll(" ", "");
			
			if (!count.equals("")) {
				if (!req.equals("")) {
					
					submitPhoneModelByOutlet();
				} else {
					MyToast.makeText(this, R.string.managematerail_nophonemodelreq_notice,
							Toast.LENGTH_SHORT).show();
				}
			} else {
				MyToast.makeText(this, R.string.managematerail_nophonemodelcount_notice,
						Toast.LENGTH_SHORT).show();
			}
		
		}			
	}
	
	/**
	 * Used after a successful submit; it closes the screen the same way as the back button.
	 */
	private void backEvent() {
		setResult(RESULT_OK);
		finish();

	}

	public void backClick(View target) {
		if (target.getId() == R.id.customer_title_back_btn) {
			setResult(RESULT_OK);
			finish();
		}
	}

}
