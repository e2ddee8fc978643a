/*
 * Lists the agreement records of the customer passed in the "customer" extra, loading them by POST
 * on creation and showing either the list or a message view when there are none. Tapping a record
 * that is not yet signed opens ModifySignedRecordActivity with request code 34, and the add button
 * opens AddCustomerKeepanappointmentFromActivity with code 35. The delete button asks for
 * confirmation and posts a delete. A successful delete, or an OK result from either child screen,
 * reloads the list. Result code 999 from a child is passed up and closes this screen too.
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
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.drasania.adapter.SignedRecordListAdapter;
import com.drasania.common.SettingsModel;
import com.drasania.common.UserModel;
import com.drasania.http.HttpEngine;
import com.drasania.http.HttpMsg;
import com.drasania.http.HttpTaskPool;
import com.drasania.http.request.MPContent_Request;
import com.drasania.http.response.MPContent_Response;
import com.drasania.model.CustomerModel;
import com.drasania.model.SignedRecordModel;
import com.drasania.mpcontentcore.R;
import com.drasania.view.MyToast;
import com.drasania.view.MyTransparentDialog;

import java.util.List;

public class SignedRecordListActivity extends Activity {

	private ListView signed_record_listview;
	private TextView msg;
	/**
	 * Read from the intent on creation; its id keys the list request, so it must be present before
	 * that request is sent.
	 */
	private CustomerModel customer;
	private Dialog waitBar;
	/**
	 * Replaced by every what 1 reply, whatever its status; refreshActivity picks which view to
	 * show from it.
	 */
	private List<SignedRecordModel> recordList;
	private SignedRecordListAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// No window title bar; the title views come from the content layout itself.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_signedrecordlist);
		TextView titleTxt = (TextView)findViewById(R.id.titleText);
		titleTxt.setText(R.string.title_customer_signed);
		ImageView left = (ImageView)findViewById(R.id.titleLeftButton);
		left.setImageResource(R.drawable.icon_back);
		ImageView right = (ImageView)findViewById(R.id.titleRightButton);
		right.setImageResource(R.drawable.icon_add);
		customer = (CustomerModel)getIntent().getSerializableExtra("customer");
		// The views are looked up before the request is sent, so refreshActivity finds them when
		// the reply arrives.
		initActivity();
		sendDownloadAgreementListRequest();
	}

	private void initActivity(){
		signed_record_listview = (ListView)findViewById(R.id.signed_record_listview); 
		msg = (TextView)findViewById(R.id.msg);
		signed_record_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The record comes from the row view's tag. Signed records are not editable, so
				// their taps are ignored.
				SignedRecordModel obj = (SignedRecordModel)view.getTag();
				if(obj.isHasSigned())
					return;
				Intent intent = new Intent(SignedRecordListActivity.this, ModifySignedRecordActivity.class);
				Bundle b = new Bundle(); 
				b.putSerializable("signedRecord", obj);
				intent.putExtras(b);
				// Code 34 is matched in onActivityResult to reload the list after an OK result.
				startActivityForResult(intent, 34);
			}
		});
	}
	private void showWaitBar(){
		waitBar = new MyTransparentDialog(this, getResources().getString(R.string.loading));
		waitBar.setCanceledOnTouchOutside(false);
		waitBar.setCancelable(false);
		waitBar.show();
	}
	private void sendDownloadAgreementListRequest(){
		showWaitBar();
		// The customer id is sent as a string, and the reply goes to downloadHandler.
		HttpEngine g_httpEngine = new HttpEngine(SettingsModel.instance.getService_Url(), MPContent_Request.geDownloadAgreementListJson_Request(UserModel.instance.getAutoId(), customer.getId()+""), "POST", this);
		g_httpEngine.setHandlerType(0);
		g_httpEngine.setHttpListener(downloadHandler);
		HttpTaskPool.getInstance().submit(g_httpEngine);
	}
	@SuppressLint("HandlerLeak")
	private Handler downloadHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(waitBar != null)
				waitBar.dismiss();
			if(msg.what == 1){
				recordList = MPContent_Response.parseDownloadAgreementListFromJson(msg.getData().getByteArray("resp"));
				if(MPContent_Response.handleTimeoutandLockout(SignedRecordListActivity.this, HttpMsg.response_st, HttpMsg.response_msg))
					return;
				if(HttpMsg.response_st != null && !"".equals(HttpMsg.response_st)){
					// Status "0" needs nothing here because refreshActivity shows the list; any
					// other status shows the server message.
					if(!"0".equals(HttpMsg.response_st)){
						MyToast.makeText(SignedRecordListActivity.this, HttpMsg.response_msg, Toast.LENGTH_SHORT).show();
					}
				}else{
					if(HttpMsg.response_msg != null && !HttpMsg.response_msg.equals("")){
						MyToast.makeText(SignedRecordListActivity.this, HttpMsg.response_msg, Toast.LENGTH_SHORT).show();
					}else{
						MyToast.makeText(SignedRecordListActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
					}
				}
			}else if(msg.what == 2){
				MyToast.makeText(SignedRecordListActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
			}
			// After a what 2 failure recordList keeps its earlier value, so a list loaded before
			// stays on screen; with no earlier list the message view is shown.
			refreshActivity();
		}
	};

	private void refreshActivity(){
		if(recordList != null && recordList.size()>0){
			signed_record_listview.setVisibility(View.VISIBLE);
			msg.setVisibility(View.GONE);
			// A new adapter is built on each refresh over the current list.
			adapter = new SignedRecordListAdapter(this, R.layout.listview_signed_record_item,recordList);
			signed_record_listview.setAdapter(adapter);
		}else{
			signed_record_listview.setVisibility(View.GONE);
			msg.setVisibility(View.VISIBLE);
		}
	}
	
	public void clickButton(View view){
		if(view.getId() == R.id.titleLeftButton){
			this.setResult(RESULT_CANCELED);
			finish();
		}else if(view.getId() == R.id.titleRightButton){
			Intent intent = new Intent(SignedRecordListActivity.this, AddCustomerKeepanappointmentFromActivity.class);
			Bundle b = new Bundle(); 
			b.putSerializable("customer", customer);
			intent.putExtras(b);
			startActivityForResult(intent, 35);
		}else if(view.getId() == R.id.delete_btn){
			// The delete button's tag carries its record; signed records cannot be deleted.
			final SignedRecordModel obj = (SignedRecordModel)view.getTag();
			if(obj.isHasSigned())
				return;
			AlertDialog.Builder ab=new AlertDialog.Builder(this);
			ab.setTitle(R.string.simpledialog_title);
			ab.setMessage(R.string.msg_delete_selected_agreement);
			// The positive button, labelled cancel, does nothing, while the negative button,
			// labelled OK, sends the delete.
			ab.setPositiveButton(getString(R.string.button_cancel),new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int setbutton)
				{

				}
			}).setNegativeButton(getString(R.string.button_ok),new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int setbutton)
				{
					sendDeleteAgreementRequest(obj);
				}
			});
			AlertDialog dialog = ab.create();
	        dialog.setCancelable(false);
	        dialog.show();
		}
	}
	
	private void sendDeleteAgreementRequest(SignedRecordModel obj){
		showWaitBar();
		// The delete is keyed by the record's customer id and record id, and its reply goes to
		// updateHandler.
		HttpEngine g_httpEngine = new HttpEngine(SettingsModel.instance.getService_Url(), MPContent_Request.geDeleteAgreementRecordJson_Request(UserModel.instance.getAutoId(), obj.getCustomerid()+"", obj.getId()+""), "POST", this);
		g_httpEngine.setHandlerType(0);
		g_httpEngine.setHttpListener(updateHandler);
		HttpTaskPool.getInstance().submit(g_httpEngine);
	}
	@SuppressLint("HandlerLeak")
	private Handler updateHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(waitBar != null)
				waitBar.dismiss();
			if(msg.what == 1){
				MPContent_Response.parseModifyAgreementResultFromJson(msg.getData().getByteArray("resp"));
				if(MPContent_Response.handleTimeoutandLockout(SignedRecordListActivity.this, HttpMsg.response_st, HttpMsg.response_msg))
					return;
				if(HttpMsg.response_st != null && !"".equals(HttpMsg.response_st)){
					if("0".equals(HttpMsg.response_st)){
						sendDownloadAgreementListRequest();
					}else{
						MyToast.makeText(SignedRecordListActivity.this, HttpMsg.response_msg, Toast.LENGTH_SHORT).show();
					}
				}else{
					if(HttpMsg.response_msg != null && !HttpMsg.response_msg.equals("")){
						MyToast.makeText(SignedRecordListActivity.this, HttpMsg.response_msg, Toast.LENGTH_SHORT).show();
					}else{
						MyToast.makeText(SignedRecordListActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
					}
				}
			}else if(msg.what == 2){
				MyToast.makeText(SignedRecordListActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 999 is checked before the request codes, so from either child it is passed to this
		// screen's caller with the same data and ends this screen.
		if(resultCode == 999){
			setResult(resultCode, data);
			finish();
			return;
		}
		// Both child screens lead to a reload on RESULT_OK; any other result leaves the list
		// unchanged.
		if(requestCode == 34 && resultCode == RESULT_OK){
			sendDownloadAgreementListRequest();
		}else if(requestCode == 35 && resultCode == RESULT_OK){
			sendDownloadAgreementListRequest();
		}
	}
}
