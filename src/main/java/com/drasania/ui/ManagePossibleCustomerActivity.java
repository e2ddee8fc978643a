/*
 * Shows one potential customer passed in through the Intent, lets the user change its contact
 * status, marketing method, priority and remark, and then either updates or deletes it on the
 * server. onCreate reads the customer and starts a download of three dictionary groups. When that
 * succeeds, downloadHandler calls initActivity, which fills the spinners and the read-only fields.
 * clickButton then copies the spinner choices into the customer and posts an update, or asks for
 * confirmation and posts a delete. Each request opens a blocking wait dialog that its handler
 * dismisses, and the handler reads the result from the static HttpMsg status fields.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.drasania.adapter.SpinnerAdapter;
import com.drasania.common.BaseApplication;
import com.drasania.common.SettingsModel;
import com.drasania.common.UserModel;
import com.drasania.http.HttpEngine;
import com.drasania.http.HttpMsg;
import com.drasania.http.HttpTaskPool;
import com.drasania.http.request.MPContent_Request;
import com.drasania.http.response.MPContent_Response;
import com.drasania.model.CustomerModel;
import com.drasania.model.DictionaryDataModel;
import com.drasania.mpcontentcore.R;
import com.drasania.utils.ResoureExchange;
import com.drasania.view.MyToast;
import com.drasania.view.MyTransparentDialog;

import java.util.ArrayList;
import java.util.List;

public class ManagePossibleCustomerActivity extends Activity {
	/**
	 * Replaced by showWaitBar on every request; each handler dismisses whichever dialog was
	 * created last.
	 */
	private Dialog waitBar;
	private ArrayList<DictionaryDataModel> dataList;
	/**
	 * Rebuilt in initActivity from dataList, one list per dictionary group.
	 */
	private List<DictionaryDataModel> contactStatusList,marketingList,priorityList;
    /**
     * Null until initActivity runs, so clickButton uses contact_status_spinner to tell whether the
     * dictionary has loaded.
     */
    private Spinner contact_status_spinner,marketing_spinner,priority_level_spinner;
    
    private TextView name_txt,mobile_txt,phone_txt,sex_txt,email_txt,address_txt,agency_txt,identityno_txt;
    private EditText remark_edit;
	/**
	 * Taken from the "customer" extra; the submit path changes it in place before sending it.
	 */
	private CustomerModel customer;
	
	@SuppressLint("HandlerLeak")
	private Handler downloadHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (waitBar != null)
				waitBar.dismiss();
			if (msg.what == 1) {
				dataList = MPContent_Response
						.parseDownloadDictionaryDataListResponseFromJson(msg
								.getData().getByteArray("resp"));
				// When the timeout/lockout check returns true, this handler does nothing more.
				if (MPContent_Response.handleTimeoutandLockout(
						ManagePossibleCustomerActivity.this,
						HttpMsg.response_st, HttpMsg.response_msg)) {

				} else {
					// A non-empty status of "0" means success; any other non-empty status shows
					// the server message; a null or empty status shows the message if there is
					// one, else the generic network error.
					if ((HttpMsg.response_st != null)
							&& (!"".equals(HttpMsg.response_st))) {
						if ("0".equals(HttpMsg.response_st)) {
							// Only reached on success, so after a failed download the spinners
							// stay null and submit does nothing.
							initActivity();
						} else {
							MyToast.makeText(
									ManagePossibleCustomerActivity.this,
									HttpMsg.response_msg, Toast.LENGTH_SHORT)
									.show();
						}
					} else {
						if ((HttpMsg.response_msg != null)
								&& (!HttpMsg.response_msg.equals(""))) {
							MyToast.makeText(
									ManagePossibleCustomerActivity.this,
									HttpMsg.response_msg, Toast.LENGTH_SHORT)
									.show();
						} else {
							MyToast.makeText(
									ManagePossibleCustomerActivity.this,
									R.string.network_error, Toast.LENGTH_SHORT)
									.show();
						}
					}
				}
			} else if (msg.what == 2) {
				MyToast.makeText(ManagePossibleCustomerActivity.this,
						R.string.network_error, Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	@SuppressLint("HandlerLeak")
	private Handler submitHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (waitBar != null)
				waitBar.dismiss();
			if (msg.what == 1) {
				// The parse result is ignored; only the HttpMsg status and message are used.
				MPContent_Response.parseUpdatePossibleCustomerFormResponseFromJson(msg.getData().getByteArray("resp"));					
				if (MPContent_Response.handleTimeoutandLockout(ManagePossibleCustomerActivity.this,HttpMsg.response_st, HttpMsg.response_msg)) {

				} else {
					 if ((HttpMsg.response_st != null) && (!"".equals(HttpMsg.response_st))) {
						if("0".equals(HttpMsg.response_st)){
							MyToast.makeText(ManagePossibleCustomerActivity.this,HttpMsg.response_msg,Toast.LENGTH_SHORT).show();
							setResult(RESULT_OK);
							finish();
						}else {
							MyToast.makeText(ManagePossibleCustomerActivity.this,HttpMsg.response_msg,Toast.LENGTH_SHORT).show();
						}
					} else {
						if ((HttpMsg.response_msg != null)
								&& (!HttpMsg.response_msg.equals(""))) {
							MyToast.makeText(ManagePossibleCustomerActivity.this,HttpMsg.response_msg,Toast.LENGTH_SHORT).show();
						} else {
							MyToast.makeText(ManagePossibleCustomerActivity.this,R.string.network_error,Toast.LENGTH_SHORT).show();
						}
					}
				}
			} else if (msg.what == 2) {
				MyToast.makeText(ManagePossibleCustomerActivity.this,getString(R.string.network_error),Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	@SuppressLint("HandlerLeak")
	private Handler deleteHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (waitBar != null)
				waitBar.dismiss();
			if (msg.what == 1) {
				MPContent_Response.parseDeletePossibleCustomerResponseFromJson(msg.getData().getByteArray("resp"));
				if (MPContent_Response.handleTimeoutandLockout(ManagePossibleCustomerActivity.this,HttpMsg.response_st, HttpMsg.response_msg)) {

				} else {
					 if ((HttpMsg.response_st != null) && (!"".equals(HttpMsg.response_st))) {
						if("0".equals(HttpMsg.response_st)){
							MyToast.makeText(ManagePossibleCustomerActivity.this,HttpMsg.response_msg,Toast.LENGTH_SHORT).show();
							setResult(RESULT_OK);
							finish();
						}else {
							MyToast.makeText(ManagePossibleCustomerActivity.this,HttpMsg.response_msg,Toast.LENGTH_SHORT).show();
						}
					} else {
						if ((HttpMsg.response_msg != null)
								&& (!HttpMsg.response_msg.equals(""))) {
							MyToast.makeText(ManagePossibleCustomerActivity.this,HttpMsg.response_msg,Toast.LENGTH_SHORT).show();
						} else {
							MyToast.makeText(ManagePossibleCustomerActivity.this,R.string.network_error,Toast.LENGTH_SHORT).show();
						}
					}
				}
			} else if (msg.what == 2) {
				MyToast.makeText(ManagePossibleCustomerActivity.this,getString(R.string.network_error),Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature must be requested before setContentView, and setFeatureInt must
		// come after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_manage_possible_customer);
		int title_id = R.layout.mpl_title;
		// Defaults to mpl_title; a non-empty "title_style" meta-data value picks another layout by
		// name through ResoureExchange.
		String styleName = BaseApplication.instance.getMetaDataValueFromAppByKey("title_style");
		if(styleName!=null && !"".equals(styleName)){
			title_id = ResoureExchange.getInstance(this).getLayoutId(styleName);
		}
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, title_id);    
		TextView title_txt = (TextView)findViewById(R.id.titleText);
		title_txt.setText(R.string.title_update_potential_customer_form);
		ImageView submit_btn = (ImageView)findViewById(R.id.titleRightButton);
		submit_btn.setVisibility(View.INVISIBLE);
		
		// initActivity dereferences this, so the starting activity must supply the extra.
		customer = (CustomerModel) this.getIntent().getSerializableExtra("customer");
		
		// The three group names are joined with "[OF]" and match the group strings that
		// initActivity sorts on.
		sendDownloadDataRequest("contactstatus[OF]marketingmethod[OF]priority");
	}
	
	/**
	 * Posts the user's autoId and the key string to the service URL and sends the reply to
	 * downloadHandler.
	 */
	private void sendDownloadDataRequest(String datakey) {
		showWaitBar();
		HttpEngine g_httpEngine = new HttpEngine(SettingsModel.instance.getService_Url(),
				MPContent_Request.getDownloadDateDictionaryFormJson_Request(UserModel.instance.getAutoId(),
						datakey),
				"POST", this);
		g_httpEngine.setHandlerType(0);
		g_httpEngine.setHttpListener(downloadHandler);
		HttpTaskPool.getInstance().submit(g_httpEngine);
	}
	
	private void initActivity() {
		contactStatusList = new ArrayList<DictionaryDataModel>();
		marketingList = new ArrayList<DictionaryDataModel>();
		priorityList = new ArrayList<DictionaryDataModel>();
		
		// Each entry is marked unchecked and filed by its group; entries from any other group are
		// dropped.
		for (DictionaryDataModel obj : dataList) {
			obj.setChecked("N");
			if(obj.getGroup().equals("contactstatus")){
				contactStatusList.add(obj);
			}else if(obj.getGroup().equals("marketingmethod")){
				marketingList.add(obj);
			}else if(obj.getGroup().equals("priority")){
				priorityList.add(obj);
			}
		}
		
		contact_status_spinner = (Spinner)findViewById(R.id.contact_status_spinner);
		SpinnerAdapter contactStatusAdapter = new SpinnerAdapter(this,R.layout.listview_spinner_item2,contactStatusList);
		contact_status_spinner.setAdapter(contactStatusAdapter);
		// Selects the first entry whose childId == the customer's stored value, e.g. contactstate
		// 3 with childIds [1,3,5] gives position 1; with no match the spinner keeps its default
		// position.
		for(int i =0;i<contactStatusList.size();i++){
			if(customer.getContactstate() == contactStatusList.get(i).getChildId()){
				contact_status_spinner.setSelection(i);
				break;
			}
		}
		
		marketing_spinner = (Spinner)findViewById(R.id.marketing_spinner);
		SpinnerAdapter marketingAdapter = new SpinnerAdapter(this,R.layout.listview_spinner_item2,marketingList);
		marketing_spinner.setAdapter(marketingAdapter);
		// Same matching as above, against the customer's marketing value.
		for(int i =0;i<marketingList.size();i++){
			if(customer.getMarketing() == marketingList.get(i).getChildId()){
				marketing_spinner.setSelection(i);
				break;
			}
		}
		
		priority_level_spinner = (Spinner)findViewById(R.id.priority_level_spinner);
		SpinnerAdapter starLevelAdapter = new SpinnerAdapter(this,R.layout.listview_spinner_item2,priorityList);
		priority_level_spinner.setAdapter(starLevelAdapter);
		// Same matching, against the customer's priority value.
		for(int i =0;i<priorityList.size();i++){
			if(customer.getPriority() == priorityList.get(i).getChildId()){
				priority_level_spinner.setSelection(i);
				break;
			}
		}
		
		remark_edit = (EditText)findViewById(R.id.remark_edit);
		remark_edit.setText(customer.getRemark());
		
		name_txt = (TextView)findViewById(R.id.customer_name_txt);
		name_txt.setText(customer.getName());
		
		identityno_txt = (TextView)findViewById(R.id.identityno_txt);
		identityno_txt.setText(customer.getIdentityno());
		
		mobile_txt = (TextView)findViewById(R.id.customer_mobile_txt);
		mobile_txt.setText(customer.getMobilePhone());
		
		phone_txt = (TextView)findViewById(R.id.customer_phone_txt);
		phone_txt.setText(customer.getPhoneNumber());
		
		sex_txt = (TextView) findViewById(R.id.sex_txt);
		// Only a value of 1 shows the male label; every other value shows the female label.
		if(customer.getSex()==1){
			sex_txt.setText(getResources().getString(R.string.sex_man));
    	}else{
    		sex_txt.setText(getResources().getString(R.string.sex_woman));
    	}
		
		email_txt = (TextView)findViewById(R.id.email_txt);
		email_txt.setText(customer.getEmail());
		
		address_txt = (TextView)findViewById(R.id.address_txt);
		address_txt.setText(customer.getAddress());
		
		agency_txt = (TextView)findViewById(R.id.agency_txt);
		agency_txt.setText(customer.getAgency());
		
	}
	
	/**
	 * Dispatches on the clicked view's id: the left title button cancels, submit_btn updates,
	 * delete_btn asks before deleting.
	 */
	public void clickButton(View v){
    	if(v.getId() == R.id.titleLeftButton){ 
    		setResult(RESULT_CANCELED);
    		finish();
		}else if(v.getId() == R.id.submit_btn){
			// Ignores submit until the dictionary download has filled the spinners.
			if(contact_status_spinner == null){
				return;
			}
			// Writes each spinner's chosen childId and the remark into the customer object, so it
			// already holds the edits even if the request then fails.
			customer.setContactstate(((DictionaryDataModel)(contact_status_spinner.getSelectedItem())).getChildId());
			customer.setMarketing(((DictionaryDataModel)(marketing_spinner.getSelectedItem())).getChildId());
			customer.setPriority(((DictionaryDataModel)(priority_level_spinner.getSelectedItem())).getChildId());
			customer.setRemark(remark_edit.getText().toString());
			sendSubmitRequest(customer);
		}else if(v.getId() == R.id.delete_btn){
			AlertDialog.Builder ab = new AlertDialog.Builder(this);  
	        ab.setTitle(R.string.simpledialog_title);
	        ab.setMessage(R.string.msg_delete_possible_customer);
	        // The positive button carries the cancel label and does nothing; the negative button
	        // carries the OK label and sends the delete.
	        ab.setPositiveButton(getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					
					}
	        	}).setNegativeButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
										
					public void onClick(DialogInterface dialog, int which) {    						
						sendDeleteRequest(customer.getId());
					}
				});
	        AlertDialog dialog = ab.create();
			// Not cancelable, so the user has to press one of the two buttons.
			dialog.setCancelable(false);
			dialog.show();
		}
    }
	
	/**
	 * Not cancelable by touch or back, so the screen is blocked until a handler dismisses it.
	 */
	private void showWaitBar() {
		waitBar = new MyTransparentDialog(this, getResources().getString(R.string.loading));
		waitBar.setCanceledOnTouchOutside(false);
		waitBar.setCancelable(false);
		waitBar.show();
	}
	
	/**
	 * Posts the edited customer with the user's autoId; submitHandler handles the reply.
	 */
	private void sendSubmitRequest(CustomerModel obj) {
		showWaitBar();
		HttpEngine g_httpEngine = new HttpEngine(SettingsModel.instance.getService_Url(),
				MPContent_Request.getUpdatePossibleCustomerFormJson_Request(UserModel.instance.getAutoId(),obj),
				"POST", this);
		g_httpEngine.setHandlerType(0);
		g_httpEngine.setHttpListener(submitHandler);
		HttpTaskPool.getInstance().submit(g_httpEngine);
	}
	
	/**
	 * Posts only the customer id with the user's autoId; deleteHandler handles the reply.
	 */
	private void sendDeleteRequest(int customerId) {
		showWaitBar();
		HttpEngine g_httpEngine = new HttpEngine(SettingsModel.instance.getService_Url(),
				MPContent_Request.getDeletePossibleCustomerJson_Request(UserModel.instance.getAutoId(),customerId),
				"POST", this);
		g_httpEngine.setHandlerType(0);
		g_httpEngine.setHttpListener(deleteHandler);
		HttpTaskPool.getInstance().submit(g_httpEngine);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns RESULT_CANCELED and closes the screen, and the key is reported as consumed;
		// other keys go to the default handling.
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {    	
			setResult(RESULT_CANCELED);
    		finish();
		}else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes a child's result code 999 and its data on to this activity's caller and closes
		// this screen.
		if(resultCode == 999){
			setResult(resultCode,data);
			finish();
		}
	}
		
}
