/*
 * Shows one display-counter number for an outlet, lets it be edited, and uploads it back to the
 * service. onCreate reads the outlet from the intent extras and asks the service for the current
 * number at once. The title-bar refresh button repeats that request, and the submit button uploads
 * whatever the counter field holds. Both requests build an HttpEngine, show a cancellable wait
 * dialog, queue the engine on HttpTaskPool and let a main-thread Handler read the reply. Each
 * handler decides the outcome from the shared static HttpMsg.response_st and HttpMsg.response_msg,
 * read right after the parse call.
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

public class PSI_OutletShowNumberActivity  extends Activity{
	
	private TextView outlet_name_txt;
	private TextView displaycounters_editxt;
	/**
	 * Wait dialog of the latest request; each send replaces it, and whichever handler runs
	 * dismisses the dialog this field holds at that moment.
	 */
	private Dialog g_waitBar = null;
	/**
	 * Outlet identity from the extras; without extras these keep their defaults (0, null, 0L,
	 * null) and are sent that way in both requests and in the visit record.
	 */
	private int outletid;
	private String outletname;
	private long outletcategory;
	private String outletcategoryname;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature must be requested before setContentView, and the title layout
		// can only be set after it, so these three calls keep this order.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.psi_outletshownumber);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.mpl_custom_title);
		TextView title = (TextView)this.findViewById(R.id.customer_title);
		title.setText(R.string.title_outlet_displaycounters);
		Bundle bundle = this.getIntent().getExtras();
		if(bundle != null){
			this.outletid = bundle.getInt("outletid");
			this.outletname = bundle.getString("outletname");
			this.outletcategory = bundle.getLong("outletcategory");
			this.outletcategoryname = bundle.getString("outletcategoryname");
		}
		//返回键
		Button backBtn = (Button)this.findViewById(R.id.customer_title_back_btn);
		backBtn.setVisibility(View.VISIBLE);
		//右按键
		Button rightBtn = (Button)this.findViewById(R.id.customer_title_rightbutton);
		rightBtn.setBackgroundResource(R.drawable.title_refresh_btn);
		rightBtn.setVisibility(View.VISIBLE);
		outlet_name_txt = (TextView)this.findViewById(R.id.outlet_name_txt);
		outlet_name_txt.setText(outletname);
		displaycounters_editxt = (TextView)this.findViewById(R.id.displaycounters_editxt);
		// Starts at "0" so the field is not blank while the first download is in flight.
		displaycounters_editxt.setText("0");
		sendDownloadShowNumber();
	}
	
	/**
	 * Bound from the layout's onClick; only the refresh button in the custom title starts a new
	 * download.
	 */
	public void rightClick(View view){
		if(view.getId() == R.id.customer_title_rightbutton){
			sendDownloadShowNumber(); 
		}
	}
	
	private void refreshListView( String showNumber){
		// Treats an empty or null number as zero, so a successful reply without a number shows "0"
		// instead of clearing the field.
		if ("".equals(showNumber) || showNumber== null){
			showNumber = "0";
		}
		displaycounters_editxt.setText(showNumber);
	}
	
	private void sendDownloadShowNumber(){
		
		// The request carries the logged-in user's id plus the outlet id and category.
		String urlstr = SettingsModel.instance.getService_Url();
		final HttpEngine httpEngine = new HttpEngine(urlstr, PSIRequest.getPSIOutletShowNumberJson_Request(
				UserModel.instance.getAutoId(), outletid,
				outletcategory), "POST", PSI_OutletShowNumberActivity.this);
		
		httpEngine.setHttpListener(this.downloadHandler);
		g_waitBar = new MyTransparentDialog(this,
				getString(R.string.loading));
		// Cancelling the wait dialog only sets the engine's cancel flag; what the engine does with
		// it is decided inside HttpEngine.
		g_waitBar.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				if (httpEngine != null) {
					httpEngine.setCancel(true);
				}
			}
		});
		g_waitBar.show();
		HttpTaskPool.getInstance().submit(httpEngine);
	}
	
	/**
	 * Reply handler for the download: what 1 carries the reply bytes under "resp", what 2 is
	 * reported as a network error, and any other value is ignored and leaves the dialog open.
	 */
	@SuppressLint("HandlerLeak")
	private Handler downloadHandler = new Handler() {
		// Kept between messages but overwritten by every parse.
		String showNumber = "";

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				showNumber = PSIResponse.parsePSIOutletShowNumberResponseFromJson(PSI_OutletShowNumberActivity.this, msg
						.getData().getByteArray("resp"));
				// A timeout or lockout is handled by handleTimeoutandLockout; here the dialog is
				// closed and nothing else happens.
				if (PSIResponse.handleTimeoutandLockout(
						PSI_OutletShowNumberActivity.this,
						HttpMsg.response_st, HttpMsg.response_msg)) {
					g_waitBar.dismiss();
					return;
				}
				// An empty number with status "0" still counts as success and shows 0 through
				// refreshListView; with an empty status the generic network error is shown whether
				// or not a message came back; any other status shows the server message.
				if(showNumber.equals("") || showNumber == null){
					if("0".equals(HttpMsg.response_st)){
						g_waitBar.dismiss();
						refreshListView(showNumber);
					}else if(HttpMsg.response_st == null || "".equals(HttpMsg.response_st)){
						if(HttpMsg.response_msg != null && !"".equals(HttpMsg.response_msg)){
							g_waitBar.dismiss();
							MyToast.makeText(PSI_OutletShowNumberActivity.this, R.string.psi_network_error, Toast.LENGTH_SHORT).show();
							return;
						}
						g_waitBar.dismiss();
						MyToast.makeText(PSI_OutletShowNumberActivity.this, R.string.psi_network_error, Toast.LENGTH_SHORT).show();
					}else{
						g_waitBar.dismiss();
						MyToast.makeText(PSI_OutletShowNumberActivity.this, HttpMsg.response_msg, Toast.LENGTH_SHORT).show();
					}
				}else{
					// With a number present, status "0" updates the field; otherwise the server
					// message is shown, and the generic error only when that message is empty.
					if("0".equals(HttpMsg.response_st)){
						g_waitBar.dismiss();
						refreshListView(showNumber);
					}else if(HttpMsg.response_msg != null && !"".equals(HttpMsg.response_msg)){
						g_waitBar.dismiss();
						MyToast.makeText(PSI_OutletShowNumberActivity.this, HttpMsg.response_msg, Toast.LENGTH_SHORT).show();
					}else{
						g_waitBar.dismiss();
						MyToast.makeText(PSI_OutletShowNumberActivity.this, R.string.psi_network_error, Toast.LENGTH_SHORT).show();
					}
				}
			} else if (msg.what == 2) {
				g_waitBar.dismiss();
				MyToast.makeText(PSI_OutletShowNumberActivity.this, R.string.psi_network_error, Toast.LENGTH_SHORT).show();
				return;
			}

		}
	};
	
	public void submitClick(View view){
		// Only the button with id submit_displaycounters_btn uploads.
		if(view.getId() ==R.id.submit_displaycounters_btn ){
			submitOutletShowNumber();
		}
	}
	
	private void submitOutletShowNumber(){
		String urlstr = SettingsModel.instance.getService_Url();
		// Spaces are stripped, so " 1 2 " is sent as "12"; no other check is made on the value.
		String showNumheight = displaycounters_editxt.getText().toString().replaceAll(" ", "");
		final HttpEngine httpEngine = new HttpEngine(urlstr, PSIRequest
				.submitPSIOutletShowNumberJson_Request(UserModel.instance
						.getAutoId(), outletid, outletcategory,showNumheight ), "POST",
				this);
		httpEngine.setHttpListener(submitHandler);
		// The shared g_waitBar now points to this upload dialog.
		g_waitBar = new MyTransparentDialog(this,
				getString(R.string.psi_uploading));
		g_waitBar.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				if (httpEngine != null) {
					httpEngine.setCancel(true);
				}
			}
		});

		g_waitBar.show();
		HttpTaskPool.getInstance().submit(httpEngine);
	}
	
	
	/**
	 * Reply handler for the upload; success needs both the parsed boolean and status "0", and what
	 * 2 is reported as a network error.
	 */
	@SuppressLint("HandlerLeak")
	private Handler submitHandler = new Handler() {
		boolean isok;
		String showNumber = "";
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				isok = PSIResponse.parseUploadPSICheckInOutResultResponseFromJson(PSI_OutletShowNumberActivity.this, msg
						.getData().getByteArray("resp"));
				if (PSIResponse.handleTimeoutandLockout(
						PSI_OutletShowNumberActivity.this,
						HttpMsg.response_st, HttpMsg.response_msg)) {
					g_waitBar.dismiss();
					return;
				} else {
					// A false parse result always ends in a toast and a return: statuses "-1" and
					// "-2" show the server message, anything else the generic network error, even
					// when a message exists.
					if(!isok){
						
						if("-1".equals(HttpMsg.response_st) && HttpMsg.response_st!= null && !"".equals(HttpMsg.response_st)){
							g_waitBar.dismiss();
							MyToast.makeText(PSI_OutletShowNumberActivity.this, HttpMsg.response_msg, Toast.LENGTH_SHORT).show();
						}else if("-2".equals(HttpMsg.response_st) && HttpMsg.response_st!= null && !"".equals(HttpMsg.response_st)){
							g_waitBar.dismiss();
							MyToast.makeText(PSI_OutletShowNumberActivity.this, HttpMsg.response_msg, Toast.LENGTH_SHORT).show();
						}else if(HttpMsg.response_msg != null && !"".equals(HttpMsg.response_msg)){
							g_waitBar.dismiss();
							MyToast.makeText(PSI_OutletShowNumberActivity.this, R.string.psi_network_error, Toast.LENGTH_SHORT).show();
						}else{
							g_waitBar.dismiss();
							MyToast.makeText(PSI_OutletShowNumberActivity.this, R.string.psi_network_error, Toast.LENGTH_SHORT).show();
						}
						return;
					}
					
					// Only this branch records the visit locally, with action
					// PSI_ACTION_SUBMIT_MANAGEMATERIAL, before showing the message and closing the
					// screen.
					if("0".equals(HttpMsg.response_st)){
						g_waitBar.dismiss();
						PSIService.savePSIVisittime(getVisititemBean("PSI_ACTION_SUBMIT_MANAGEMATERIAL"));
						MyToast.makeText(PSI_OutletShowNumberActivity.this, HttpMsg.response_msg, Toast.LENGTH_SHORT).show();
						backEvent();
					}else if(HttpMsg.response_msg != null && !"".equals(HttpMsg.response_msg)){
						g_waitBar.dismiss();
						MyToast.makeText(PSI_OutletShowNumberActivity.this, HttpMsg.response_msg, Toast.LENGTH_SHORT).show();
					}else{
						g_waitBar.dismiss();
						MyToast.makeText(PSI_OutletShowNumberActivity.this, R.string.psi_network_error, Toast.LENGTH_SHORT).show();
					}
				}
			}else if (msg.what == 2) {
				g_waitBar.dismiss();
				MyToast.makeText(PSI_OutletShowNumberActivity.this, R.string.psi_network_error, Toast.LENGTH_SHORT).show();
				return;
			}
		}
	};
	
	/**
	 * Builds a visit record with no start or end time and the current date-time as row version.
	 */
	private PSI_VisittimeRecordBean getVisititemBean(String action) {
		PSI_VisittimeRecordBean bean = new PSI_VisittimeRecordBean();
		bean.setAction(action);
		bean.setOutletid(outletid);
		bean.setOutletname(outletname);
		bean.setOutletcategory(outletcategory);
		bean.setOutletcategoryname(outletcategoryname);
		bean.setStarttime(null);
		bean.setEndtime(null);
		bean.setRowversion(OFUtils.getCurrentDateTime());
		return bean;
	}
	
	private void backEvent() {
		// -1 equals Activity.RESULT_OK, so the caller sees the same result after a successful
		// upload as after the back button.
		setResult(-1);
		this.finish();
	}
	
	public void backClick(View target) {
		if (target.getId() == R.id.customer_title_back_btn) {
			backEvent();
		}
	}

}
