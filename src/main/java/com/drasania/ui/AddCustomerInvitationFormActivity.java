/*
 * Shows and submits an invitation result form for the customer passed in the launching intent.
 * onCreate first downloads the "products" and "clientlevels" dictionary groups in one request, and
 * downloadHandler calls initActivity only when the reply status is "0". initActivity fills a
 * checkbox list of products and a star-level spinner, presetting both from the customer. On
 * submit, getCheckData collects the form into strings and sendSubmitDataRequest posts them, and
 * submitHandler finishes with RESULT_OK on status "0". Both handlers share waitBar, which each
 * request shows and each reply dismisses.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.drasania.adapter.CheckboxListAdapter;
import com.drasania.adapter.SpinnerAdapter;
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
import com.drasania.utils.OFUtils;
import com.drasania.view.MyCalendar;
import com.drasania.view.MyToast;
import com.drasania.view.MyTransparentDialog;
import com.drasania.view.SVListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AddCustomerInvitationFormActivity extends Activity {
	
	/**
	 * Loading dialog that showWaitBar replaces on every request; the two handlers dismiss
	 * whichever instance is current.
	 */
	private Dialog waitBar;
	private TextView title_txt;
	
	private RadioButton btn_invite_successed;
	private RadioButton btn_invite_failed;
	private TextView interview_date_edit;
	private TextView interview_time_edit;
	
	private Spinner star_level_spinner;
	private EditText remark_txt;
	
	private SVListView intention_product_listview;
	private CheckboxListAdapter productAdapter;
	/**
	 * Products from the downloaded dictionary, each carrying a checked flag of "Y" or "N" that the
	 * list clicks toggle and getCheckData reads.
	 */
	private List<DictionaryDataModel> productList;
	private List<DictionaryDataModel> starLevelList;
	
	/**
	 * Customer read from the "customer" intent extra; its last invited products and level preset
	 * the form, and its id goes into the submit request.
	 */
	private CustomerModel customer;
	
	/**
	 * Full parsed dictionary, kept between downloadHandler and initActivity, which splits it by
	 * group.
	 */
	private ArrayList<DictionaryDataModel> dataList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_customer_invitation_form);
		
		 //隐藏软键盘
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		title_txt = (TextView) findViewById(R.id.titleText);
		title_txt.setText(R.string.title_customer_invitation);
		ImageView submit_btn = (ImageView) findViewById(R.id.titleRightButton);
		// The title bar's right button is hidden; submitting goes through the submit_btn id in
		// clickButton instead.
		submit_btn.setVisibility(View.INVISIBLE);
		
		customer = (CustomerModel) this.getIntent().getSerializableExtra("customer");
		
		// One call fetches both groups, joined with the "[OF]" separator; nothing else in the form
		// is built until the reply arrives.
		sendDownloadDataRequest("products[OF]clientlevels");
	}
	
	private void showWaitBar() {
		waitBar = new MyTransparentDialog(AddCustomerInvitationFormActivity.this, getResources().getString(R.string.loading));  
		waitBar.setCanceledOnTouchOutside(false);
		// Not cancelable, so the user cannot dismiss it before a handler does.
		waitBar.setCancelable(false);
		waitBar.show();
	}
	
	private void sendDownloadDataRequest(String datakey) {
		showWaitBar();
		HttpEngine g_httpEngine = new HttpEngine(SettingsModel.instance.getService_Url(), 
				MPContent_Request.getDownloadDateDictionaryFormJson_Request(UserModel.instance.getAutoId(), datakey), 
				"POST", AddCustomerInvitationFormActivity.this);
		g_httpEngine.setHandlerType(0);
		g_httpEngine.setHttpListener(downloadHandler);
		HttpTaskPool.getInstance().submit(g_httpEngine);
	}
	
	@SuppressLint("HandlerLeak")
	private Handler downloadHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (waitBar != null) {
				waitBar.dismiss();
			}
			// what 1 carries the reply bytes under "resp"; what 2 only shows a network error.
			if (msg.what == 1) {
				dataList = MPContent_Response.parseDownloadDictionaryDataListResponseFromJson(msg.getData().getByteArray("resp"));
				// The parse call comes first because this check and the ones below read the shared
				// static fields of HttpMsg afterwards; when the check returns true the handler
				// stops here.
				if (MPContent_Response.handleTimeoutandLockout(AddCustomerInvitationFormActivity.this, HttpMsg.response_st, HttpMsg.response_msg))
					return;
				
				// Status "0" builds the form; another non-empty status shows the server message;
				// an empty or null status shows the message if there is one, else a generic
				// network error.
				if (HttpMsg.response_st != null && !"".equals(HttpMsg.response_st)) {
					if ("0".equals(HttpMsg.response_st)) {
						initActivity();
					} else {
						MyToast.makeText(AddCustomerInvitationFormActivity.this, HttpMsg.response_msg, Toast.LENGTH_SHORT).show();
					}
				} else {
					if (HttpMsg.response_msg != null && !HttpMsg.response_msg.equals("")) {
						MyToast.makeText(AddCustomerInvitationFormActivity.this, HttpMsg.response_msg, Toast.LENGTH_SHORT).show();
					} else {
						MyToast.makeText(AddCustomerInvitationFormActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
					}
				}
			} else if (msg.what == 2) {
				MyToast.makeText(AddCustomerInvitationFormActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	private void initActivity() {
		
		btn_invite_successed =(RadioButton) findViewById(R.id.btn_invite_successed);
		btn_invite_failed = (RadioButton) findViewById(R.id.btn_invite_failed);
		
		interview_date_edit = (TextView) findViewById(R.id.interview_date_edit);
		interview_time_edit = (TextView) findViewById(R.id.interview_time_edit);
		
		productList = new ArrayList<DictionaryDataModel>();
		starLevelList = new ArrayList<DictionaryDataModel>();
		
		// Ids of previously invited products, split on "[OF]", used to pre-tick matching entries.
		String[] ids1 = OFUtils.breakStr2Array(customer.getLastInvitedProducts(), "[OF]");
		for (int i = 0; i < dataList.size(); i++) {
			DictionaryDataModel obj = dataList.get(i);
			if (obj.getGroup().equals("products")) {
				if (ids1 != null && ids1.length > 0) {
					for (int j = 0; j < ids1.length; j++) {
						// A product is marked "N" on each mismatch and "Y" at the first match,
						// which ends the loop, so it ends up "Y" only if any saved id equals its
						// child id; for saved "3[OF]7", products 3 and 7 start ticked.
						if (obj.getChildId() == Integer.parseInt(ids1[j])) {
							obj.setChecked("Y");
							break;
						} else {
							obj.setChecked("N");
						}
					}
				} else {
					obj.setChecked("N");
				}
				
				productList.add(obj);
			} else if (obj.getGroup().equals("clientlevels")) {
				starLevelList.add(obj);
			}
		}
		
		intention_product_listview = (SVListView) findViewById(R.id.intention_product_listview);
		productAdapter = new CheckboxListAdapter(this, R.id.remark_txt, productList);
		intention_product_listview.setAdapter(productAdapter);
		
		// Tapping a row flips its flag between "N" and "Y", and the adapter is refreshed so the
		// checkbox redraws.
		intention_product_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				DictionaryDataModel obj = productList.get(position);
				if (obj.getChecked().equals("N")) {
					obj.setChecked("Y");
				} else {
					obj.setChecked("N");
				}
				
				productAdapter.notifyDataSetChanged();
			}
		});
		
		
		star_level_spinner = (Spinner) findViewById(R.id.star_level_spinner);
		SpinnerAdapter starLevelAdapter = new SpinnerAdapter(this,  R.layout.listview_spinner_item2, starLevelList);
		star_level_spinner.setAdapter(starLevelAdapter);
		int index = 0;
		// No break, so if several levels share the customer's level id the last one wins; with no
		// match the first level stays selected.
		for (int i = 0; i < starLevelList.size(); i++) {
			if (starLevelList.get(i).getChildId() == customer.getLevelId()) {
				index = i;
			}
		}
		star_level_spinner.setSelection(index);
		
		// Assigned last; clickButton uses a null remark_txt as the sign that the form was never
		// built.
		remark_txt = (EditText) findViewById(R.id.remark_txt);
	}
	
	public void clickButton(View view) {
		if (view.getId() == R.id.titleLeftButton) {
			//返回按钮
			setResult(Activity.RESULT_CANCELED);
			this.finish();
		} else if (remark_txt == null) {
			return;
		} else if (view.getId() == R.id.submit_btn) {
			//提交按钮
			getCheckData();
		} else if (view.getId() == R.id.btn_invite_successed) {
			// The two buttons are kept mutually exclusive by hand, each click setting one and
			// clearing the other.
			btn_invite_successed.setChecked(true);
			btn_invite_failed.setChecked(false);
		} else if (view.getId() == R.id.btn_invite_failed) {
			btn_invite_failed.setChecked(true);
			btn_invite_successed.setChecked(false);
		} else if (view.getId() == R.id.interview_date_edit) {
			selecteDate();
		} else if (view.getId() == R.id.interview_time_edit) {
			selecteTime();
		}
	}
	
	private void selecteDate() {
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setTitle(getString(R.string.selected_interview_data2));
		LayoutInflater l_inflater = LayoutInflater.from(this);
		View l_dialogView = l_inflater.inflate(R.layout.dialog_selecte_data, null);
		
		MyCalendar calendar = (MyCalendar) l_dialogView.findViewById(R.id.calendar);
		calendar.setOnItemClickListener(new calendarItemClickListener());
		
		ab.setView(l_dialogView);
		ab.setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		AlertDialog dialog = ab.create();
		dialog.setCancelable(false);
		dialog.show();
		
		// show does not block, so the field gets today's date straight away; a calendar pick then
		// overwrites it through calendarItemClickListener.
		interview_date_edit.setText(OFUtils.getCurrentDate());
	}
	/**
	 * Writes the tapped calendar day into the date field as yyyy-MM-dd; the dialog's OK button
	 * only closes the dialog.
	 */
	class calendarItemClickListener implements MyCalendar.OnItemClickListener {
		public void OnItemClick(Date date) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String selectedDate = sdf.format(date);
			interview_date_edit.setText(selectedDate);
		}
	}
	
	private void selecteTime() {
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setTitle(getString(R.string.selected_interview_time));
		LayoutInflater l_inflater = LayoutInflater.from(this);
		View l_dialogView = l_inflater.inflate(R.layout.dialog_selecte_time, null);
		
		final TimePicker timePicker = (TimePicker) l_dialogView.findViewById(R.id.selecte_time);
		timePicker.setIs24HourView(true);
		// The picker opens at 08:00 in 24-hour form each time.
		timePicker.setCurrentHour(8);
		timePicker.setCurrentMinute(0);
		
		ab.setView(l_dialogView);
		ab.setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Clearing focus commits a value still being typed into the picker before it is
				// read.
				timePicker.clearFocus();
				String h = timePicker.getCurrentHour() + "";
				// Hour and minute are zero-padded separately, so 8 and 5 become "08:05".
				if (timePicker.getCurrentHour() < 10) {
					h = "0" + h;
				}
				String m = timePicker.getCurrentMinute() + "";
				if (timePicker.getCurrentMinute() < 10) {
					m = "0" + m;
				}
				
				interview_time_edit.setText(h + ":" + m);
			}
		});
		AlertDialog dialog = ab.create();
		// Not cancelable, so the time field changes only through OK.
		dialog.setCancelable(false);
		dialog.show();
	}
	
	private void getCheckData() {
		String resource = "";
		String interviewDatetime = "";
		String products = "";
		int startlevel = 0;
		String remark = "";
		
		// Success sends resource "0" with date, time and products; failure sends "1" and leaves
		// interviewDatetime and products empty.
		if (btn_invite_successed.isChecked()) {
			resource = "0";
			
			// The fields still show their placeholder strings when nothing was picked; the time is
			// appended only after a picked date, giving a date, a space and HH:mm.
			if (!interview_date_edit.getText().toString().equals(getString(R.string.selected_interview_data))) {
				interviewDatetime += interview_date_edit.getText().toString();
				
				if (!interview_time_edit.getText().toString().equals(getString(R.string.selected_interview_time))) {
					interviewDatetime += " " + interview_time_edit.getText().toString();
				}
			}
			
			for (int i = 0; i < productList.size(); i++) {
				DictionaryDataModel obj = productList.get(i);
				if (obj.getChecked().equals("Y")) {
					// The empty check keeps the first ticked id free of a leading separator even
					// when row 0 is not ticked; ticked ids 3 and 7 give "3[OF]7".
					if (i == 0 || products.equals("")) {
						products += obj.getChildId();
					} else {
						products += "[OF]" + obj.getChildId();
					}
				}
			}
			
		} else {
			resource = "1";
		}
		
		// The star level is sent in both outcomes, taken from the spinner's current dictionary
		// entry.
		startlevel = ((DictionaryDataModel)star_level_spinner.getSelectedItem()).getChildId();
		
		remark = remark_txt.getText().toString();
		
		sendSubmitDataRequest(resource, interviewDatetime, products, startlevel, remark);
	}
	
	private void sendSubmitDataRequest(String resource, String interviewDatetime, String products, int startlevel, String remark) {
		showWaitBar();
		HttpEngine g_httpEngine = new HttpEngine(SettingsModel.instance.getService_Url(), 
				MPContent_Request.getSubmitObjectiveCustomerInvitingFormJson_Request(UserModel.instance.getAutoId(), customer.getId(), 
						resource, interviewDatetime, products, startlevel, remark), "POST", AddCustomerInvitationFormActivity.this);
		g_httpEngine.setHandlerType(0);
		g_httpEngine.setHttpListener(submitHandler);
		HttpTaskPool.getInstance().submit(g_httpEngine);
	}
	
	@SuppressLint("HandlerLeak")
	private Handler submitHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (waitBar != null) {
				waitBar.dismiss();
			}
			if (msg.what == 1) {
				MPContent_Response.parseSaveObjectiveCustomerInvitingFormResponseFromJson(msg.getData().getByteArray("resp"));
				if (MPContent_Response.handleTimeoutandLockout(AddCustomerInvitationFormActivity.this, HttpMsg.response_st, HttpMsg.response_msg))
					return;
				
				// Status "0" closes the form with RESULT_OK; other replies keep it open with a
				// message, falling back to a generic network error.
				if (HttpMsg.response_st != null && !"".equals(HttpMsg.response_st)) {
					if ("0".equals(HttpMsg.response_st)) {
						setResult(Activity.RESULT_OK);
						AddCustomerInvitationFormActivity.this.finish();
					} else {
						MyToast.makeText(AddCustomerInvitationFormActivity.this, HttpMsg.response_msg, Toast.LENGTH_SHORT).show();
					}
				} else {
					if (HttpMsg.response_msg != null && !HttpMsg.response_msg.equals("")) {
						MyToast.makeText(AddCustomerInvitationFormActivity.this, HttpMsg.response_msg, Toast.LENGTH_SHORT).show();
					} else {
						MyToast.makeText(AddCustomerInvitationFormActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
					}
				}
			} else if (msg.what == 2) {
				MyToast.makeText(AddCustomerInvitationFormActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// A result code of 999 from an activity started here is passed up unchanged with its data,
		// closing this form too.
		if (resultCode == 999) {
			setResult(resultCode, data);
			this.finish();
		}
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Key code 4 is the Back key; it closes the form with RESULT_CANCELED, the same as the
		// title bar's left button.
		if(keyCode == 4){
			setResult(Activity.RESULT_CANCELED);
			this.finish();
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
}
