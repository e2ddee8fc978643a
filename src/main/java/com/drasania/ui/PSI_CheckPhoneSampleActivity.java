/*
 * Shows and edits the sample-device IMEI list and the required sample count for one outlet and
 * product model. On creation it reads the outlet and product identifiers from the launching
 * intent, builds the list and edit fields, and downloads the current records. The download, submit
 * and delete paths each show a cancellable wait dialog, submit an HttpEngine to the shared task
 * pool and get the reply on their own Handler, which reads status and message from the static
 * fields of HttpMsg. Rows added or edited through child screens are marked local with "1" until a
 * successful submit sets them to "0". Leaving the screen while any local rows remain asks for
 * confirmation first.
 */
package com.drasania.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.drasania.adapter.PSI_CheckPhoneSampleImeiAdapter;
import com.drasania.common.SettingsModel;
import com.drasania.common.UserModel;
import com.drasania.http.HttpEngine;
import com.drasania.http.HttpMsg;
import com.drasania.http.HttpTaskPool;
import com.drasania.http.request.PSIRequest;
import com.drasania.http.response.PSIResponse;
import com.drasania.model.PSI_ProductPrototypeBean;
import com.drasania.model.PSI_VisittimeRecordBean;
import com.drasania.psicore.R;
import com.drasania.service.PSIService;
import com.drasania.utils.OFUtils;
import com.drasania.view.MyToast;
import com.drasania.view.MyTransparentDialog;

import java.util.ArrayList;

/**
 * 样机统计Activity
 */
public class PSI_CheckPhoneSampleActivity extends Activity {
   
	/**
	 * Outlet and product identifiers come from the launch extras and key every request and the
	 * visit-time record; they keep their defaults (0 or null) when the intent has no extras.
	 */
	private long outletcategory;
	private String outletcategoryname;
	private int outletid;
	private String outletname;
	private String phoneModelName;
	private int productId;
	/**
	 * Wait dialog of the request in flight; each send method replaces it, so a handler dismisses
	 * whichever dialog was shown last.
	 */
	private Dialog g_waitBar = null;
	private ListView imei_listview;
	private EditText phonesample_count_txt;
	private EditText phonesample_demand_edittxt;
	private PSI_CheckPhoneSampleImeiAdapter listadapter;
	/**
	 * Rows backing the IMEI list; the adapter holds this same list, so in-place changes show after
	 * notifyDataSetChanged, while a replaced list needs a new adapter.
	 */
	private ArrayList<PSI_ProductPrototypeBean> productPrototypeList;
	/**
	 * Required sample count as text: it starts as "0", is taken from the first downloaded row, and
	 * is copied from the edit field before add and submit and after a successful submit.
	 */
	private String requireNumber = "0";
    /**
     * Position of the row awaiting a server delete; deleteHandler removes this index when the
     * reply succeeds.
     */
    private int deleteIndex;
	
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
    	 super.onCreate(savedInstanceState); 
    	 // requestWindowFeature must come before setContentView, and setFeatureInt after it, for
    	 // the custom title layout to apply.
    	 requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);  
    	 setContentView(R.layout.psi_phonesample_statistics);
    	 getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
    		        R.layout.mpl_custom_title);
    	 TextView title = (TextView)findViewById(R.id.customer_title);
    	 Bundle bundle = getIntent().getExtras();
    	 if(bundle != null){
    		 this.outletid = bundle.getInt("outletid");
    		 this.outletname = bundle.getString("outletname");
    		 this.outletcategory = bundle.getLong("outletcategory");
    		 this.outletcategoryname = bundle.getString("outletcategoryname");
    		 this.phoneModelName = bundle.getString("phonemodelname");
    		 this.productId = bundle.getInt("productid");
    	 }
    	 
    	 // String.valueOf keeps a null model name from throwing; the title then starts with
    	 // "null".
    	 String titletxt = new StringBuilder(String.valueOf(phoneModelName)).append(getString(R.string.title_phonesample_manage)).toString();
    	 title.setText(titletxt);
    	 Button backBtn = (Button)findViewById(R.id.customer_title_back_btn);
    	 backBtn.setVisibility(View.VISIBLE);
    	 
    	 Button rightBtn = (Button)findViewById(R.id.customer_title_rightbutton);
    	 rightBtn.setBackgroundResource(R.drawable.title_refresh_btn);
    	 rightBtn.setVisibility(View.VISIBLE);
    	 
    	 // initViews must run before the download so the handler finds the views and adapter
    	 // already in place.
    	 initViews();
    	 sendDownloadPhoneSampleByOutlet();
	 }
	 
	 /**
	  * Posts a download for this outlet, category and product with the current user's id; the
	  * reply arrives on downloadHandler.
	  */
	 private void sendDownloadPhoneSampleByOutlet(){
		 String url = SettingsModel.instance.getService_Url();
		 final HttpEngine httpEngine = new HttpEngine(url, 
				 PSIRequest.getPSIProductPrototypeInfoJson_Request(UserModel.instance.getAutoId(), this.outletid, this.outletcategory, this.productId), "POST", this);
		 httpEngine.setHttpListener(downloadHandler);
		 g_waitBar = new MyTransparentDialog(this, getString(R.string.loading));
		 // Cancelling the wait dialog flags the engine as cancelled so its result is abandoned.
		 g_waitBar.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (httpEngine != null) {
						httpEngine.setCancel(true);
					}
				}
			});
		 g_waitBar.show();
		 // The dialog is shown before the task is submitted, so the handler always has a dialog to
		 // dismiss.
		 HttpTaskPool.getInstance().submit(httpEngine);
	 }
	
	 @SuppressLint("HandlerLeak")
	private Handler downloadHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 1){
				byte[] bt = msg.getData().getByteArray("resp");
				productPrototypeList = PSIResponse.parseDownloadPSIProductPrototypeInfoResponseFromJson(PSI_CheckPhoneSampleActivity.this, bt);
				
				// A timeout or lockout status is handled inside PSIResponse; here only the dialog
				// is closed.
				if (PSIResponse.handleTimeoutandLockout(PSI_CheckPhoneSampleActivity.this, HttpMsg.response_st, HttpMsg.response_msg)) {
					g_waitBar.dismiss();
					return;
				}
			    
				// With rows and status "0", the required number comes from the first row, both
				// fields are refreshed, and the adapter is rebound to the newly parsed list. Any
				// other status shows the server message or a generic network error.
				if(productPrototypeList.size() != 0 && productPrototypeList != null){
					if("0".equals(HttpMsg.response_st)){
						g_waitBar.dismiss();
						requireNumber = productPrototypeList.get(0).getRequireNum();
						updateRequireNum();
						updateSampleCount();
						initAndSetAdapter();
					} else if(HttpMsg.response_msg != null
							&& !"".equals(HttpMsg.response_msg)){
						g_waitBar.dismiss();
						MyToast.makeText(PSI_CheckPhoneSampleActivity.this, HttpMsg.response_msg, Toast.LENGTH_SHORT).show();
					} else {
						g_waitBar.dismiss();
						MyToast.makeText(PSI_CheckPhoneSampleActivity.this, R.string.psi_network_error, 
								Toast.LENGTH_SHORT).show();
					}
				} else {
					// An empty list with status "0" still rebinds the adapter and refreshes the
					// count, so earlier rows vanish and the count shows 0. The server message is
					// then shown.
					if("0".equals(HttpMsg.response_st)){
						g_waitBar.dismiss();
						updateRequireNum();
						updateSampleCount();
						initAndSetAdapter();
						MyToast.makeText(PSI_CheckPhoneSampleActivity.this, HttpMsg.response_msg, Toast.LENGTH_SHORT).show();
					} else if(HttpMsg.response_st != null
							&& !"".equals(HttpMsg.response_st)){
						g_waitBar.dismiss();
						MyToast.makeText(PSI_CheckPhoneSampleActivity.this, HttpMsg.response_msg, Toast.LENGTH_SHORT).show();
					} else {
						g_waitBar.dismiss();
						MyToast.makeText(PSI_CheckPhoneSampleActivity.this, R.string.psi_network_error, 
								Toast.LENGTH_SHORT).show();
					}
				}
			} else if(msg.what == 2){
				g_waitBar.dismiss();
				MyToast.makeText(PSI_CheckPhoneSampleActivity.this, 
						 R.string.psi_network_error, 
							Toast.LENGTH_SHORT).show();
			}
		};
	};
	
	@SuppressLint("HandlerLeak")
	private Handler submitHandler = new Handler(){
		boolean flag = false;
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			if(msg.what == 1){
				byte[] bt = msg.getData().getByteArray("resp");
				flag = PSIResponse.parseSubmitPSIProductPrototypeInfoResponseFromJson(PSI_CheckPhoneSampleActivity.this, bt);
				
				if (PSIResponse.handleTimeoutandLockout(PSI_CheckPhoneSampleActivity.this, HttpMsg.response_st, HttpMsg.response_msg)) {
					g_waitBar.dismiss();
					return;
				}
			    
				if(!flag){
					if("0".equals(HttpMsg.response_st)){
						g_waitBar.dismiss();
						// On success the typed value becomes the accepted required number and
						// every local row is marked stored. A visit-time entry is then recorded
						// and the screen closes with RESULT_OK.
						requireNumber = phonesample_demand_edittxt.getText().toString();
						changeIMEILocal();
						if(listadapter != null){
							listadapter.notifyDataSetChanged();
						}
						MyToast.makeText(PSI_CheckPhoneSampleActivity.this, HttpMsg.response_msg, Toast.LENGTH_SHORT).show();
						PSIService.savePSIVisittime(getVisititemBean("PSI_ACTION_SUBMIT_MANAGEMATERIAL"));
						backEvent();   //关闭当前Activity
					} else if(HttpMsg.response_st != null
							&& !"".equals(HttpMsg.response_st)){
						g_waitBar.dismiss();
						MyToast.makeText(PSI_CheckPhoneSampleActivity.this, HttpMsg.response_msg, Toast.LENGTH_SHORT).show();
					} else {
						g_waitBar.dismiss();
						MyToast.makeText(PSI_CheckPhoneSampleActivity.this, R.string.psi_network_error, 
								Toast.LENGTH_SHORT).show();
					}
				} else {
					if("0".equals(HttpMsg.response_st)){
						g_waitBar.dismiss();
						requireNumber = phonesample_demand_edittxt.getText().toString();
						changeIMEILocal();
						if(listadapter != null){
							listadapter.notifyDataSetChanged();
						}
						MyToast.makeText(PSI_CheckPhoneSampleActivity.this, HttpMsg.response_msg, Toast.LENGTH_SHORT).show();
						PSIService.savePSIVisittime(getVisititemBean("PSI_ACTION_SUBMIT_MANAGEMATERIAL"));
						backEvent();   //关闭当前Activity
					} else if(HttpMsg.response_msg != null
							&& !"".equals(HttpMsg.response_msg)){
						g_waitBar.dismiss();
						MyToast.makeText(PSI_CheckPhoneSampleActivity.this, HttpMsg.response_msg, Toast.LENGTH_SHORT).show();
					} else {
						g_waitBar.dismiss();
						MyToast.makeText(PSI_CheckPhoneSampleActivity.this, R.string.psi_network_error, 
								Toast.LENGTH_SHORT).show();
					}
				}
			} else if(msg.what == 2){
				g_waitBar.dismiss();
				MyToast.makeText(PSI_CheckPhoneSampleActivity.this, 
						 R.string.psi_network_error, 
							Toast.LENGTH_SHORT).show();
			}
		};
	};
	 
	 @SuppressLint("HandlerLeak")
	private Handler deleteHandler = new Handler(){
		 boolean flag = false;
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				
				if(msg.what == 1){
					byte[] bt = msg.getData().getByteArray("resp");
					flag = PSIResponse.parseSubmitPSIProductPrototypeInfoResponseFromJson(PSI_CheckPhoneSampleActivity.this, bt);
					
					if (PSIResponse.handleTimeoutandLockout(PSI_CheckPhoneSampleActivity.this, HttpMsg.response_st, HttpMsg.response_msg)) {
						g_waitBar.dismiss();
						return;
					}
				    
					if(!flag){
						if("0".equals(HttpMsg.response_st)){
							g_waitBar.dismiss();
							// deleteIndex is read when the reply arrives, so it must still point
							// at the row that was sent.
							productPrototypeList.remove(deleteIndex);
							listadapter.notifyDataSetChanged();
							updateSampleCount();
							MyToast.makeText(PSI_CheckPhoneSampleActivity.this, HttpMsg.response_msg, Toast.LENGTH_SHORT).show();
							PSIService.savePSIVisittime(getVisititemBean("PSI_ACTION_SUBMIT_MANAGEMATERIAL"));
						} else if(HttpMsg.response_st != null
								&& !"".equals(HttpMsg.response_st)){
							g_waitBar.dismiss();
							MyToast.makeText(PSI_CheckPhoneSampleActivity.this, HttpMsg.response_msg, Toast.LENGTH_SHORT).show();
						} else {
							g_waitBar.dismiss();
							MyToast.makeText(PSI_CheckPhoneSampleActivity.this, R.string.psi_network_error, 
									Toast.LENGTH_SHORT).show();
						}
					} else {
						if("0".equals(HttpMsg.response_st)){
							g_waitBar.dismiss();
							productPrototypeList.remove(deleteIndex);
							listadapter.notifyDataSetChanged();
							updateSampleCount();
							PSIService.savePSIVisittime(getVisititemBean("PSI_ACTION_SUBMIT_MANAGEMATERIAL"));
						} else if(HttpMsg.response_msg != null
								&& !"".equals(HttpMsg.response_msg)){
							g_waitBar.dismiss();
							MyToast.makeText(PSI_CheckPhoneSampleActivity.this, HttpMsg.response_msg, Toast.LENGTH_SHORT).show();
						} else {
							g_waitBar.dismiss();
							MyToast.makeText(PSI_CheckPhoneSampleActivity.this, R.string.psi_network_error, 
									Toast.LENGTH_SHORT).show();
						}
					}
				} else if(msg.what == 2){
					g_waitBar.dismiss();
					MyToast.makeText(PSI_CheckPhoneSampleActivity.this, 
							 R.string.psi_network_error, 
								Toast.LENGTH_SHORT).show();
				}
			};
		};
	
	 /**
	  * Binds the views and starts with an empty list, so the adapter and count work before any
	  * download; row taps go to clickEvent.
	  */
	 private void initViews(){
		 phonesample_count_txt = (EditText)findViewById(R.id.phonesample_count_txt);
		 phonesample_demand_edittxt = (EditText)findViewById(R.id.phonesample_demand_edittxt);
		 // requireNumber is still "0" here, so the demand field shows 0 until a download fills it.
		 phonesample_demand_edittxt.setText(requireNumber);
		 
		 imei_listview = (ListView)findViewById(R.id.imei_listview);
		 productPrototypeList = new ArrayList<PSI_ProductPrototypeBean>();
		 listadapter = new PSI_CheckPhoneSampleImeiAdapter(this, R.layout.psi_phonesample_imei_item, productPrototypeList);
		 imei_listview.setAdapter(listadapter);
		 imei_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
					
				clickEvent(position);
				
			}});
		 updateSampleCount();
	 }
	 
	 /**
	  * Needed after a download because the parse replaces productPrototypeList with a list the old
	  * adapter does not hold.
	  */
	 private void initAndSetAdapter() {
		 listadapter = new PSI_CheckPhoneSampleImeiAdapter(this, R.layout.psi_phonesample_imei_item, productPrototypeList);
		 imei_listview.setAdapter(listadapter);
	 }
	 
	 private void updateRequireNum(){
		 phonesample_demand_edittxt.setText(this.requireNumber);
	 }
	 
	 /**
	  * The count includes local rows not yet submitted; for example, 3 downloaded rows plus 1
	  * added show 4.
	  */
	 private void updateSampleCount() {
		 if(productPrototypeList != null){
			 phonesample_count_txt.setText(new StringBuilder().append(productPrototypeList.size()).toString());
		 }
	}
	 
	 /**
	  * Opens the editor for the tapped row with its IMEI, status and remark. Request code 51
	  * shares the result path with adding, which replaces any row with the same IMEI.
	  */
	 private void clickEvent(int index) {
		PSI_ProductPrototypeBean productPrototype = productPrototypeList.get(index);
		Intent intent = new Intent(this, PSI_ModifyMaterialImeiActivity.class);
		intent.putExtra("imei", productPrototype.getImei());
		intent.putExtra("status", productPrototype.getStatus());
		intent.putExtra("remark", productPrototype.getRemark());
		startActivityForResult(intent, 51);
	}
 
     /**
      * Dispatches by view id among the add, submit and per-row delete buttons.
      */
     public void onclick(View view) {
    	  
    	if(view.getId() == R.id.add_imei_btn){
    		// Keeps the typed demand in requireNumber before leaving for the add screen.
    		requireNumber = phonesample_demand_edittxt.getText().toString();
        	Intent intent = new Intent(this, PSI_AddMaterailImeiActivity.class);
        	// Every IMEI already in the list is passed to the add screen.
        	ArrayList<String> strList = new ArrayList<String>();
        	for(int i = 0; i < productPrototypeList.size(); i++){
        		strList.add(productPrototypeList.get(i).getImei());
        	} 
        	intent.putStringArrayListExtra("imeilist", strList);
        	startActivityForResult(intent, 51);
		}
		else if (view.getId() == R.id.submit_phonesample_btn) {
			requireNumber = phonesample_demand_edittxt.getText().toString();
			submitImeiAndDemandNumber(phonesample_demand_edittxt.getText().toString(), productPrototypeList);
		} else if (view.getId() == R.id.del_imei_btn) {
			// The delete button's tag must hold the row position as an Integer, or the cast
			// throws.
			deleteIndex = (Integer)view.getTag();
			deleteImei(deleteIndex);
		}
	}
    
    /**
     * Sends the required number with all spaces removed, e.g. " 1 2" becomes "12", together with
     * the whole list, local and stored rows alike.
     */
    private void submitImeiAndDemandNumber(String number, ArrayList<PSI_ProductPrototypeBean> list) {
    	String url = SettingsModel.instance.getService_Url();
    	String temp = number.replaceAll(" ", "");
    	final HttpEngine httpEngine = new HttpEngine(url, 
				 PSIRequest.submitPSIProductPrototypeInfoJson_Request(UserModel.instance.getAutoId(), 
							this.outletid, this.outletcategory, this.productId,
							temp, list), "POST", this);
		 httpEngine.setHttpListener(submitHandler);
		 g_waitBar = new MyTransparentDialog(this, getString(R.string.psi_uploading));
		 g_waitBar.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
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
	 * Runs after the server accepts a submit, turning every local row ("1") into a stored one
	 * ("0"). Each row's getIslocal must be non-null, or equals throws.
	 */
	private void changeIMEILocal(){
    	if(productPrototypeList != null && productPrototypeList.size() > 0){
    		for(int i = 0; i < productPrototypeList.size(); i++){
    			PSI_ProductPrototypeBean bean = productPrototypeList.get(i);
    			if(bean.getIslocal().equals("1")){
    				bean.setIslocal("0");
    			} 
    		}
    	}
    }
    
    /**
     * Asks for confirmation first. A local row ("1") is only removed from the list, while a stored
     * row is sent in a one-element list and removed once deleteHandler sees success.
     */
    private void deleteImei(final int index){
    	final ArrayList<PSI_ProductPrototypeBean> list = new ArrayList<PSI_ProductPrototypeBean>();
    	list.add(productPrototypeList.get(index));
    	new AlertDialog.Builder(this)
  	  .setTitle(getString(R.string.simpledialog_title))
  	  .setMessage(getString(R.string.managematerail_deleteimei_notice))
  	  .setPositiveButton(getString(R.string.button_save),
  	    new DialogInterface.OnClickListener() {
  	        public void onClick(DialogInterface dialog, int which) {
  	        	
  	        	// The row for the request was captured before the dialog, but this test reads the
  	        	// list again at index when the button is pressed.
  	        	if(productPrototypeList.get(index).getIslocal() != null 
  	        			&& productPrototypeList.get(index).getIslocal().equals("1")){
  		        	productPrototypeList.remove(index);
  					listadapter.notifyDataSetChanged();
  					updateSampleCount();
  	        	} else {
  	        		sendDeleteImeiRequest(list);
  	        	}
  	        }
  	   }
  	  )
  	  .setNegativeButton(getString(R.string.button_cancel),
  	    new DialogInterface.OnClickListener() {
  	        public void onClick(DialogInterface dialog, int which) {
  	        }
  	   }
  	  ).show(); 
}
    
    private void sendDeleteImeiRequest(ArrayList<PSI_ProductPrototypeBean> list) {
    	String url = SettingsModel.instance.getService_Url();
    	final HttpEngine httpEngine = new HttpEngine(url, 
				 PSIRequest.deletePSIProductPrototypeInfoJson_Request(UserModel.instance.getAutoId(), 
							this.outletid, this.outletcategory, this.productId, list), "POST", this);
		 httpEngine.setHttpListener(deleteHandler);
		 g_waitBar = new MyTransparentDialog(this, getString(R.string.loading));
		 g_waitBar.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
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
	 * 返回客户拜访时间记录
	 */
	  private PSI_VisittimeRecordBean getVisititemBean(String action){
		  // Builds the visit-time entry for this outlet with no start or end time, stamped with
		  // the current date-time as row version.
		  PSI_VisittimeRecordBean bean = new PSI_VisittimeRecordBean();
		  bean.setAction(action);
		  bean.setOutletid(this.outletid);
		  bean.setOutletname(this.outletname);
		  bean.setOutletcategory(this.outletcategory);
		  bean.setOutletcategoryname(this.outletcategoryname);
		  bean.setStarttime(null);
		  bean.setEndtime(null);
		  bean.setRowversion(OFUtils.getCurrentDateTime());
		  return bean;
	}
	  
	  public void rightClick(View view) {
			// The title's right button reloads from the server; a successful reply replaces the
			// list, so unsubmitted local rows are dropped.
			if (view.getId() == R.id.customer_title_rightbutton) {
				sendDownloadPhoneSampleByOutlet();
			}
		}
	  
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	   super.onActivityResult(requestCode, resultCode, data);
		// Handles results from both the add and edit screens, which share request code 51.
		if(requestCode == 51 && resultCode == Activity.RESULT_OK){
			if(data != null){
				// The returned row is always marked local, even when it edits a stored row.
				PSI_ProductPrototypeBean temp = new PSI_ProductPrototypeBean();
				temp.setImei(data.getStringExtra("imei"));
				temp.setStatus(data.getStringExtra("status"));
				temp.setRemark(data.getStringExtra("remark"));
				temp.setIslocal("1");
				
				// A row with the same IMEI is removed first, so each IMEI appears once; the new
				// row goes to the end. For example, editing the first of three rows moves it to
				// last.
				if(productPrototypeList != null && productPrototypeList.size() > 0){
					for(int i = 0; i < productPrototypeList.size(); i++){
						PSI_ProductPrototypeBean bean = productPrototypeList.get(i);
						if(bean.getImei().equals(temp.getImei())){
							productPrototypeList.remove(i);
							break;
						}
					}
				}
				productPrototypeList.add(temp);
			}
			
			// Runs even when no data came back; the list is then only redrawn unchanged.
			listadapter.notifyDataSetChanged();
			updateSampleCount();
		}
	}
	/**
	 * 判断当前页面有没有未提交的数据
	 */
	private boolean checkUnsubmitData(){
		// Returns true once any row is local, and false when none are or the list is empty or
		// null; flag only ends false after the loop finds no local row.
		boolean flag = true;
		if(productPrototypeList != null && productPrototypeList.size() > 0){
    		for(int i = 0; i < productPrototypeList.size(); i++){
    			PSI_ProductPrototypeBean bean = productPrototypeList.get(i);
    			if(bean.getIslocal().equals("1")) return true;
    			else flag = false;
    		} 
    		return flag;
    	} else{
    		return false;
    	}
	}
	
	private void backEvent(){
		// Used after a successful submit, so the caller gets RESULT_OK.
		setResult(Activity.RESULT_OK);
		finish();
	}
	
	 public void backClick(View target) {
			// With unsubmitted local rows, asks before closing: the positive button closes with
			// RESULT_OK and the local rows are lost, while the negative button keeps the screen
			// open.
			if (target.getId() == R.id.customer_title_back_btn) {
				if(checkUnsubmitData()){
					new AlertDialog.Builder(this)
		        	  .setTitle(getString(R.string.simpledialog_title))
		        	  .setMessage(getString(R.string.psi_submitimei_notdone_msg))
		        	  .setPositiveButton(getString(R.string.button_save),
		        	    new DialogInterface.OnClickListener() {
		        	        public void onClick(DialogInterface dialog, int which) {
		        	        	PSI_CheckPhoneSampleActivity.this.setResult(Activity.RESULT_OK);
		        				finish();
		        			}
		        	   }
		        	  )
		        	  .setNegativeButton(getString(R.string.button_cancel),
		        	    new DialogInterface.OnClickListener() {
		        	        public void onClick(DialogInterface dialog, int which) {	
		        	        }
		        	   }
		        	  ).show(); 
				} else {
					PSI_CheckPhoneSampleActivity.this.setResult(Activity.RESULT_OK);
					finish();
				}
			}
		}
	 
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
         
		 // Applies the same unsubmitted-row check as backClick to the hardware back key.
		 if (keyCode == KeyEvent.KEYCODE_BACK) {
			 if(checkUnsubmitData()){
					new AlertDialog.Builder(this)
		        	  .setTitle(getString(R.string.simpledialog_title))
		        	  .setMessage(getString(R.string.psi_submitimei_notdone_msg))
		        	  .setPositiveButton(getString(R.string.button_save),
		        	    new DialogInterface.OnClickListener() {
		        	        public void onClick(DialogInterface dialog, int which) {
		        	        	PSI_CheckPhoneSampleActivity.this.setResult(Activity.RESULT_OK);
		        				finish();
		        			}
		        	   }
		        	  )
		        	  .setNegativeButton(getString(R.string.button_cancel),
		        	    new DialogInterface.OnClickListener() {
		        	        public void onClick(DialogInterface dialog, int which) {	
		        	        }
		        	   }
		        	  ).show(); 
				} else {
					PSI_CheckPhoneSampleActivity.this.setResult(Activity.RESULT_OK);
					finish();
				}
			 // The back key is not passed to the superclass, so the screen closes only through the
			 // finish calls above.
			 return false;
		 }else{
		     return super.onKeyDown(keyCode, event);
		 }
	 }
}
