/*
 * Lists the phone samples at one outlet and opens a check screen for the tapped sample, following
 * the same download, parse and display path as the phone model screen. The request sends
 * "prototype" as its type argument. The check screen receives the sample id as productid and gets
 * no outletchannel extra. A 999 result from the check screen is handed back to this screen's
 * caller, and then this screen finishes.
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
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.drasania.adapter.PSI_ManageMaterialAdapter;
import com.drasania.common.SettingsModel;
import com.drasania.common.UserModel;
import com.drasania.http.HttpEngine;
import com.drasania.http.HttpMsg;
import com.drasania.http.HttpTaskPool;
import com.drasania.http.request.PSIRequest;
import com.drasania.http.response.PSIResponse;
import com.drasania.model.PSI_MaterialProductBean;
import com.drasania.psicore.R;
import com.drasania.view.MyToast;
import com.drasania.view.MyTransparentDialog;

import java.util.ArrayList;

public class PSI_ManagePhoneSampleActivity extends Activity{
	/**
	 * These fields are filled from the intent extras when present; otherwise they remain 0 or
	 * null.
	 */
	private int outletid;
	private String outletname;
	private long outletcategory;
	private String outletcategoryname;
	private String outletchannel;
	
	private TextView outlet_name_txt;
	private ListView phonesample_listview;
	private ArrayList<PSI_MaterialProductBean> phoneSampleList;
	/**
	 * This dialog is replaced on every request, so the handler always closes the newest one.
	 */
	private Dialog g_waitBar = null;
	/**
	 * The handler is bound to the main thread. Message 1 holds the reply bytes under "resp", and
	 * message 2 signals a failed request.
	 */
	@SuppressLint("HandlerLeak")
	private Handler downloadHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if(msg.what == 1)
			{
				Bundle bundle = msg.getData();
				phoneSampleList = PSIResponse.parseDownloadPSIMaterialProductResponseFromJson(PSI_ManagePhoneSampleActivity.this,bundle.getByteArray("resp"));
				
				// HttpMsg status fields are read only after the parse call. When timeout or
				// lockout handling returns true, the handler just closes the dialog.
				if(PSIResponse.handleTimeoutandLockout(PSI_ManagePhoneSampleActivity.this, HttpMsg.response_st, HttpMsg.response_msg)){
					g_waitBar.dismiss();
				}
				else if(phoneSampleList==null||phoneSampleList.size()==0){
					// With no samples parsed, the server message is shown if the status is
					// non-empty; otherwise the generic network error is shown.
					if(HttpMsg.response_st!=null&&!"".equals(HttpMsg.response_st)){
						g_waitBar.dismiss();
						MyToast.makeText(PSI_ManagePhoneSampleActivity.this, HttpMsg.response_msg, 0).show();
					}
					else if(HttpMsg.response_msg!=null&&!HttpMsg.response_msg.equals("")){
						g_waitBar.dismiss();
						MyToast.makeText(PSI_ManagePhoneSampleActivity.this, R.string.psi_network_error, 0).show();
					}
					else{
						g_waitBar.dismiss();
						MyToast.makeText(PSI_ManagePhoneSampleActivity.this, R.string.psi_network_error, 0).show();
					}
				}
				else{
					// A non-empty list is displayed only for status "0". For example, status "2"
					// with an empty message falls through to the network error toast.
					if("0".equals(HttpMsg.response_st)){
						g_waitBar.dismiss();
						initActivity();
					}
					else if(HttpMsg.response_msg != null && !"".equals(HttpMsg.response_msg)){
						g_waitBar.dismiss();
						MyToast.makeText(PSI_ManagePhoneSampleActivity.this, HttpMsg.response_msg, 0).show();
					}
					else{
						g_waitBar.dismiss();
						MyToast.makeText(PSI_ManagePhoneSampleActivity.this, R.string.psi_network_error, 0).show();
					}
				}
			}
			else if(msg.what == 2){
				g_waitBar.dismiss();
				MyToast.makeText(PSI_ManagePhoneSampleActivity.this, R.string.psi_network_error, 0).show();
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must precede setContentView so that the custom title layout can be applied after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.psi_manage_phonesample);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.mpl_custom_title);
		TextView title = (TextView)findViewById(R.id.customer_title);
		title.setText(getString(R.string.title_phonesample_manage));
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			outletid = bundle.getInt("outletid");
			outletname = bundle.getString("outletname");
			outletcategory = bundle.getLong("outletcategory");
			outletcategoryname = bundle.getString("outletcategoryname");
			outletchannel = bundle.getString("outletchannel");
		}
		Button backBtn = (Button)findViewById(R.id.customer_title_back_btn);
		backBtn.setVisibility(View.VISIBLE);
		
		Button rightBtn = (Button)findViewById(R.id.customer_title_rightbutton);
		rightBtn.setBackgroundResource(R.drawable.title_refresh_btn);
		rightBtn.setVisibility(View.VISIBLE);
		
		outlet_name_txt = (TextView)findViewById(R.id.outlet_name_txt);
		outlet_name_txt.setText(outletname);
		
		sendDownloadPhoneSampleByOutlet();
	}
	
	/**
	 * Posts a request for the current user and outlet with "prototype" as the last argument. The
	 * handler is attached before the wait dialog is shown and the engine is submitted to the pool.
	 */
	private void sendDownloadPhoneSampleByOutlet() {
		String serviceUrl = SettingsModel.instance.getService_Url();
		final HttpEngine httpEngine = new HttpEngine(serviceUrl,
				PSIRequest.getPSIMaterialProductJson_Request(UserModel.instance.getAutoId(), outletid, outletcategory, outletchannel, "prototype"),
				"POST", this);
		httpEngine.setHttpListener(downloadHandler);
		
		g_waitBar = new MyTransparentDialog(this, getString(R.string.loading));
		// Cancelling the wait dialog sets the cancel flag on this request's engine.
		g_waitBar.setOnCancelListener(new OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				if (httpEngine != null)
					httpEngine.setCancel(true);
			}
		});
		g_waitBar.show();
		HttpTaskPool.getInstance().submit(httpEngine);
	}

	/**
	 * This is reached only from the status "0" branch, and an empty list leaves the list view
	 * untouched.
	 */
	private void initActivity() {
		phonesample_listview = (ListView)findViewById(R.id.phonesample_listview);
		if(phoneSampleList!=null&&phoneSampleList.size()>0){
			phonesample_listview.setAdapter(new PSI_ManageMaterialAdapter(this, R.layout.psi_managematerial_listview_item, phoneSampleList));
			phonesample_listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Each row view must carry its bean as its tag for this cast to work.
					PSI_MaterialProductBean obj = (PSI_MaterialProductBean)view.getTag();
					gotoCheck(obj);
				}
			});
		}
	}
	
	private void gotoCheck(PSI_MaterialProductBean obj){
		Intent intent = new Intent(this, PSI_CheckPhoneSampleActivity.class);
		intent.putExtra("outletid", outletid);
		intent.putExtra("outletname", outletname);
		intent.putExtra("outletcategory", outletcategory);
		intent.putExtra("outletcategoryname", outletcategoryname);
		// The sample id is sent as productid and its name as phonemodelname.
		intent.putExtra("productid", obj.getId());
		intent.putExtra("phonemodelname", obj.getName());
		startActivityForResult(intent, 51);
	}
	
	/**
	 * Refresh starts a fresh download; views with other ids do nothing.
	 */
	public void rightClick(View view){
		switch(view.getId()){
		case R.id.customer_title_rightbutton:
			sendDownloadPhoneSampleByOutlet();
			break;
		}
	}
	
	public void backClick(final View target) {
		switch (target.getId()) {
		case R.id.customer_title_back_btn:
			// Back reports RESULT_OK and closes this screen.
			setResult(RESULT_OK);
			finish();
			break;
		}

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Result code 999 is forwarded together with its data, regardless of request code; all
		// other codes are ignored.
		switch (resultCode) {
		case 999:
			// pass the result on to the caller and close this screen
			setResult(resultCode, data);
			finish();
			break;
		default:
			break;
		}
	}
}
