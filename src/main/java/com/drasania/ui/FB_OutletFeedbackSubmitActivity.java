/*
 * Lets the user type free-text feedback for one outlet and one feedback item, both passed in the
 * launching intent's extras, then saves it locally and, unless the user is in offline mode, posts
 * it to the service. submitClick runs submitOutletFeedback, which builds a result bean with status
 * "B", stores it through OutletFeedbackService and keeps the returned id in feedbackResultBean.
 * uploadOutletFeedbackResultRequest then queues an HttpEngine whose reply arrives in handler. Only
 * a parsed reply with status "0" makes the handler update the status of the stored record with
 * that id. Both back paths finish with result -1.
 */
package com.drasania.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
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
import com.drasania.model.FB_OutletFeedbackResultBean;
import com.drasania.model.VP_DestinationBean;
import com.drasania.mpccore.R;
import com.drasania.service.OutletFeedbackService;
import com.drasania.utils.OFUtils;
import com.drasania.view.MyToast;
import com.drasania.view.MyTransparentDialog;

public class FB_OutletFeedbackSubmitActivity extends Activity{
	
	private TextView outletName;
	private EditText content;
	
	private VP_DestinationBean destinationBean;
	private FB_ListItemBean feedbackitemBean;//feedback list item
	/**
	 * Set by submitOutletFeedback before any request is queued; handler reads its id after a
	 * successful reply, so it must be assigned first.
	 */
	private FB_OutletFeedbackResultBean feedbackResultBean;
	/**
	 * Created anew for each upload; every handled reply branch dismisses it.
	 */
	private Dialog g_waitBar	= null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.fb_sumittext);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.mpl_custom_title);
		
		TextView titleTextView 	= (TextView) findViewById(R.id.customer_title);
		Button titleLeftBtn = (Button) findViewById(R.id.customer_title_back_btn);
	    titleLeftBtn.setVisibility(View.VISIBLE);
	    
	    Button titleRightBtn= (Button) findViewById(R.id.customer_title_rightbutton);
	    titleRightBtn.setBackgroundResource(R.drawable.title_refresh_btn);
	    titleRightBtn.setVisibility(View.GONE);
	    
	    content		= (EditText)findViewById(R.id.fb_submittext_edit);
	    outletName	= (TextView)findViewById(R.id.vp_outletname_textview);
	    
	    // Both beans are read only from the extras; without extras they stay null and the labels
	    // keep their layout text.
	    Bundle extras = getIntent().getExtras();
		if (extras != null){
			destinationBean			= (VP_DestinationBean) extras.getSerializable("destination");
			feedbackitemBean		= (FB_ListItemBean) extras.getSerializable("feedback");
			
			outletName.setText(destinationBean.getDestinationName());
			titleTextView.setText(feedbackitemBean.getName());
		}
		
		// Prefills the edit box with the item's last content so an earlier answer is shown again
		// and can be edited.
		if(feedbackitemBean!=null&&feedbackitemBean.getLastContent()!=null){
			content.setText(feedbackitemBean.getLastContent());
		}
	}
	
	private void backEvent() {
		// -1 is Activity.RESULT_OK, so the caller sees OK whether or not anything was saved or
		// uploaded.
		setResult(-1);
		this.finish();
	}
	
	public void backClick(View view){
	    if(view.getId() == R.id.customer_title_back_btn){
			backEvent();
	    } 
	}
	
	public void rightClick(View view){
	   int id = view.getId();
	   if(id == R.id.customer_title_rightbutton){
	   }
	}
	
	public void submitClick(View view) {
		if (view.getId()==R.id.fb_submit_button) {
			// Empty text does nothing: no record is saved and no request is sent.
			if(content.getText().toString()!=null&&!content.getText().toString().equals("")){
				submitOutletFeedback();
			}
		}
	}
	
	private void submitOutletFeedback() {
		// The record is saved locally with status "B" before any network call, so it stays stored
		// in offline mode or when the upload fails; the returned id is kept on the bean for the
		// later status update.
		feedbackResultBean = genOutletFeedbackResultBean("B");
		int id = OutletFeedbackService.saveFeedbackResult(feedbackResultBean,destinationBean.getVpStartDate(), destinationBean.getVpEndDate());
		feedbackResultBean.setId(id);
		// In offline mode the activity closes right after the local save; online it stays open and
		// the outcome is shown only by toast.
		if (UserModel.instance.isOfflineMode()) {
			backEvent();
		} else {
			uploadOutletFeedbackResultRequest();
		}
	}
	
	private FB_OutletFeedbackResultBean genOutletFeedbackResultBean(String pos_status) {
		FB_OutletFeedbackResultBean bean= new FB_OutletFeedbackResultBean();
		bean.setDestinationCode(destinationBean.getDestinationCode());
		bean.setDestinationName(destinationBean.getDestinationName());
		bean.setFbCode(feedbackitemBean.getCode());
		bean.setFbName(feedbackitemBean.getName());
		bean.setFbType(feedbackitemBean.getType());
		bean.setFbContent(content.getText().toString());
		// The row version is the current date-time taken at submit.
		bean.setRowversion(OFUtils.getCurrentDateTime());
		bean.setPos_status(pos_status);
		return bean;
	}
	
	private void uploadOutletFeedbackResultRequest(){
		RequestCommon requestCommon = new RequestCommon(HttpMsg.applid, "android", "v1.0", "0");
		String serviceUrl= SettingsModel.instance.getService_Url();
		String urlJson = MPCRequest.getFeedBackOutletSubmitJson_Request(UserModel.instance.getAutoId(),feedbackResultBean, requestCommon);
		final HttpEngine httpEngine = new HttpEngine(serviceUrl, urlJson, "POST", this);
		httpEngine.setHttpListener(handler);
		g_waitBar	= new MyTransparentDialog(this, getString(R.string.mpc_uploading));
		// Cancelling the wait dialog asks the engine to stop; the locally saved record keeps its
		// status "B".
		g_waitBar.setOnCancelListener(new DialogInterface.OnCancelListener(){
			@Override
			public void onCancel(DialogInterface arg0) {
				if(httpEngine!=null)
				{
					httpEngine.setCancel(true);
				}
			}
    	});
		g_waitBar.show();
		HttpTaskPool.getInstance().submit(httpEngine);
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		// Holds the parse result of the most recent reply.
		boolean isok;
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		// what 1 carries the reply bytes under "resp" and what 2 marks a failed request; any other
		// code is ignored and leaves the dialog showing.
		if(msg.what==1){		
			isok = MPCResponse.parseUploadPSICheckInOutResultResponseFromJson(FB_OutletFeedbackSubmitActivity.this, msg.getData().getByteArray("resp"));
			// Timeout or lockout handling is checked before the parse result and, when it applies,
			// only dismisses the dialog here.
			if(MPCResponse.handleTimeoutandLockout(FB_OutletFeedbackSubmitActivity.this, HttpMsg.response_st, HttpMsg.response_msg))
			{
				g_waitBar.dismiss();
				return;
			} else if (!isok) {
				 // A failed parse with a status shows the server message; with no status it shows
				 // the network error text.
				 if(HttpMsg.response_st!=null&&!"".equals(HttpMsg.response_st))
				 {
					 g_waitBar.dismiss();
					 MyToast.makeText(FB_OutletFeedbackSubmitActivity.this, HttpMsg.response_msg, Toast.LENGTH_SHORT).show();
				 }
				 else
				 {
					 g_waitBar.dismiss();
					 MyToast.makeText(FB_OutletFeedbackSubmitActivity.this, R.string.psi_network_error, Toast.LENGTH_SHORT).show();
				 }
			} else{
				 // Only status "0" counts as success; any other status shows the server message
				 // or, if that is empty, the network error text, and the saved record is left
				 // unchanged.
				 if("0".equals(HttpMsg.response_st))
				 {
					 g_waitBar.dismiss();
					 //update the status of the saved feedback result
					 OutletFeedbackService.updateFeedbackResultStatus(feedbackResultBean.getId());
					 MyToast.makeText(FB_OutletFeedbackSubmitActivity.this, HttpMsg.response_msg, Toast.LENGTH_SHORT).show();
				 }
				 else
				 {
					 if(HttpMsg.response_msg!=null&&!"".equals(HttpMsg.response_msg))
					 {
						 g_waitBar.dismiss();
						 MyToast.makeText(FB_OutletFeedbackSubmitActivity.this, HttpMsg.response_msg, Toast.LENGTH_SHORT).show();
					 }else
					 {
						 g_waitBar.dismiss();
						 MyToast.makeText(FB_OutletFeedbackSubmitActivity.this, R.string.psi_network_error, Toast.LENGTH_SHORT).show();
					 }
				 }
			}
		}else if(msg.what==2){
			g_waitBar.dismiss();
			MyToast.makeText(FB_OutletFeedbackSubmitActivity.this, R.string.psi_network_error, Toast.LENGTH_SHORT).show();
		}
	}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key takes the same path as the title back button.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			backEvent();
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
	}

}
