/*
 * Presents a filter form for possible customers and hands the chosen filters back to the screen
 * that started it. On creation it asks the server, in one POST, for the dictionary entries of
 * three groups; on a success status it fills three radio groups with one button per entry. The
 * date fields are filled from a calendar dialog, and chechTextView tells the calendar listener
 * which field to write. The search button gathers the dates, each checked entry as "id#name" and
 * the remark into an Intent returned with RESULT_OK, while the title's left button and the back
 * key return RESULT_CANCELED.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.drasania.common.BaseApplication;
import com.drasania.common.SettingsModel;
import com.drasania.common.UserModel;
import com.drasania.http.HttpEngine;
import com.drasania.http.HttpMsg;
import com.drasania.http.HttpTaskPool;
import com.drasania.http.request.MPContent_Request;
import com.drasania.http.response.MPContent_Response;
import com.drasania.model.DictionaryDataModel;
import com.drasania.mpcontentcore.R;
import com.drasania.utils.OFUtils;
import com.drasania.utils.ResoureExchange;
import com.drasania.view.MyCalendar;
import com.drasania.view.MyToast;
import com.drasania.view.MyTransparentDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SearchPossibleCustomerActivity extends Activity {

	/**
	 * Until a date is picked its text can equal R.string.start_date, and the search step turns
	 * that placeholder into an empty start date.
	 */
	private TextView start_date_edit;
	private TextView end_time_edit;
	
	private RadioGroup contact_status_group;
	private RadioGroup marketing_group;
	private RadioGroup priority_level_group;
	private EditText remark_txt;
	private ArrayList<DictionaryDataModel> dataList;
	/**
	 * Field the calendar listener writes into; clickButton sets it just before opening the dialog,
	 * so a tapped day lands in the field that was tapped.
	 */
	private TextView chechTextView;
	/**
	 * Replaced on every showWaitBar call and dismissed first thing in the response handler.
	 */
	private Dialog waitBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A window feature has to be requested before setContentView; the chosen title layout is
		// applied after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_search_possible_customer);
		//标题栏样式
		int item = R.layout.mpl_title;
		// A non-empty "title_style" metadata value names a different title layout; a null or empty
		// value keeps R.layout.mpl_title.
		String title_style = BaseApplication.instance.getMetaDataValueFromAppByKey("title_style");
		if(title_style != null && !"".equals(title_style)){
			item = ResoureExchange.getInstance(this).getLayoutId(title_style);
		}
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, item);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		TextView title_txt = (TextView) findViewById(R.id.titleText);
		title_txt.setText(R.string.title_search_possible_customer);
		ImageView rightButton = (ImageView)findViewById(R.id.titleRightButton);
		rightButton.setVisibility(View.INVISIBLE);
		
		start_date_edit = (TextView)findViewById(R.id.start_date_edit);
		end_time_edit = (TextView)findViewById(R.id.end_date_edit);
		contact_status_group = (RadioGroup)findViewById(R.id.contact_status_group);
		marketing_group = (RadioGroup)findViewById(R.id.marketing_group);
		priority_level_group = (RadioGroup)findViewById(R.id.priority_level_group);
		remark_txt = (EditText)findViewById(R.id.remark_txt);
		// One request covers all three groups joined by "[OF]"; initActivity splits the reply by
		// these same group names.
		sendDownloadDataRequest("contactstatus[OF]marketingmethod[OF]priority");
	}
	
	private void showWaitBar(){
		// A new dialog is built on each call and the previous reference is overwritten.
		waitBar = new MyTransparentDialog(this, getResources().getString(R.string.loading));
		waitBar.setCanceledOnTouchOutside(false);
		waitBar.setCancelable(false);
		waitBar.show();
	}
	private void sendDownloadDataRequest(String datakey){
		showWaitBar();
		// The body is built from the user's auto id and the group keys; the handler below treats
		// what 1 as a reply with its bytes under "resp" and what 2 as a network failure.
		HttpEngine g_httpEngine = new HttpEngine(SettingsModel.instance.getService_Url(), MPContent_Request.getDownloadDateDictionaryFormJson_Request(UserModel.instance.getAutoId(), datakey), "POST", this);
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
				// The list is parsed first, and the status and message are then read from the
				// static HttpMsg fields.
				dataList = MPContent_Response.parseDownloadDictionaryDataListResponseFromJson(msg.getData().getByteArray("resp"));
				// When this reports a timeout or lockout, the form is left without radio buttons.
				if(MPContent_Response.handleTimeoutandLockout(SearchPossibleCustomerActivity.this, HttpMsg.response_st, HttpMsg.response_msg))
					return;
				if(HttpMsg.response_st != null && !"".equals(HttpMsg.response_st)){
					// Only status "0" builds the form. Any other non-empty status shows the server
					// message, and an empty status shows that message or, if there is none, the
					// generic network error.
					if("0".equals(HttpMsg.response_st)){
						initActivity();
					}else{
						MyToast.makeText(SearchPossibleCustomerActivity.this, HttpMsg.response_msg, Toast.LENGTH_SHORT).show();
					}
				}else{
					if(HttpMsg.response_msg != null && !HttpMsg.response_msg.equals("")){
						MyToast.makeText(SearchPossibleCustomerActivity.this, HttpMsg.response_msg, Toast.LENGTH_SHORT).show();
					}else{
						MyToast.makeText(SearchPossibleCustomerActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
					}
				}
			}else if(msg.what == 2){
				MyToast.makeText(SearchPossibleCustomerActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
			}
		}
	};
	private void initActivity(){
		// A null or empty list leaves all three groups without buttons, but dates and remark can
		// still be sent.
		if(dataList == null || dataList.size() <= 0)return;

		start_date_edit = (TextView)findViewById(R.id.start_date_edit);
		end_time_edit = (TextView)findViewById(R.id.end_date_edit);
		ArrayList<DictionaryDataModel> contactList = new ArrayList<DictionaryDataModel>();
		ArrayList<DictionaryDataModel> marketingList = new ArrayList<DictionaryDataModel>();
		ArrayList<DictionaryDataModel> levelList = new ArrayList<DictionaryDataModel>();
		// Entries are sorted by group name in list order, and entries whose group matches none of
		// the three names are dropped.
		for(int i=0;i<dataList.size();i++){
			if(dataList.get(i).getGroup().equals("contactstatus")){
				contactList.add(dataList.get(i));
			}else if(dataList.get(i).getGroup().equals("marketingmethod")){
				marketingList.add(dataList.get(i));
			}else if(dataList.get(i).getGroup().equals("priority")){
				levelList.add(dataList.get(i));
			}
		}
		contact_status_group = (RadioGroup)findViewById(R.id.contact_status_group);
		for(int i = 0;i<contactList.size();i++){
	    	RadioButton childView = (RadioButton)LayoutInflater.from(this).inflate(R.layout.listview_singlelist_item, null);
	    	DictionaryDataModel obj = contactList.get(i);
	    	// The dictionary child id becomes the view id, so getCheckedRadioButtonId returns it
	    	// and the search step finds the button by it; the tag keeps the model for reading the
	    	// id and name back.
	    	childView.setId( obj.getChildId() );
	    	childView.setTag(obj);
	    	childView.setText(obj.getChildName());
	    	contact_status_group.addView(childView);
	    }
		
		marketing_group = (RadioGroup)findViewById(R.id.marketing_group);
		for(int i = 0;i<marketingList.size();i++){
	    	RadioButton childView = (RadioButton)LayoutInflater.from(this).inflate(R.layout.listview_singlelist_item, null);
	    	DictionaryDataModel obj = marketingList.get(i);
	    	childView.setId( obj.getChildId() );
	    	childView.setTag(obj);
	    	childView.setText(obj.getChildName());
	    	marketing_group.addView(childView);
	    }
		
		priority_level_group = (RadioGroup)findViewById(R.id.priority_level_group);
		for(int i = 0;i<levelList.size();i++){
	    	RadioButton childView = (RadioButton)LayoutInflater.from(this).inflate(R.layout.listview_singlelist_item, null);
	    	DictionaryDataModel obj = levelList.get(i);
	    	childView.setId( obj.getChildId() );
	    	childView.setTag(obj);
	    	childView.setText(obj.getChildName());
	    	priority_level_group.addView(childView);
	    }
		
		remark_txt = (EditText)findViewById(R.id.remark_txt);
	}
	
	/**
	 * Tells the title's left button, the two date fields and the search button apart by view id;
	 * other ids do nothing.
	 */
	public void clickButton(View view){
		if(view.getId() == R.id.titleLeftButton){
			this.setResult(RESULT_CANCELED);
			finish();
		}else if(view.getId() == R.id.start_date_edit){
			chechTextView = start_date_edit;
			selecteDate(start_date_edit);
		}else if(view.getId() == R.id.end_date_edit){
			chechTextView = end_time_edit;
			selecteDate(end_time_edit);
		}else if(view.getId() == R.id.search_btn){
			String remarkStr = remark_txt.getText().toString();
			String startDate = start_date_edit.getText().toString();
			// A field whose text still equals the placeholder is sent as "", so an untouched date
			// sends no bound.
			if(startDate == null || startDate.equals(getResources().getString(R.string.start_date)))
				startDate = "";
			String endDate = end_time_edit.getText().toString();
			if(endDate == null || endDate.equals(getResources().getString(R.string.end_date)))
				endDate = "";
			String contact_status = "";
			// -1 means nothing is checked and the extra stays "". Otherwise an entry with child id
			// 3 and name "Called" is sent as "3#Called".
			if(contact_status_group.getCheckedRadioButtonId() != -1){
				RadioButton rd = (RadioButton)contact_status_group.findViewById(contact_status_group.getCheckedRadioButtonId());
				contact_status = ((DictionaryDataModel)rd.getTag()).getChildId() + "#" + ((DictionaryDataModel)rd.getTag()).getChildName();
			}
			String marketing = "";
			if(marketing_group.getCheckedRadioButtonId() != -1){
				RadioButton rd = (RadioButton)marketing_group.findViewById(marketing_group.getCheckedRadioButtonId());
				marketing = ((DictionaryDataModel)rd.getTag()).getChildId() + "#" + ((DictionaryDataModel)rd.getTag()).getChildName();
			}
			String priority_level = "";
			if(priority_level_group.getCheckedRadioButtonId() != -1){
				RadioButton rd = (RadioButton)priority_level_group.findViewById(priority_level_group.getCheckedRadioButtonId());
				priority_level = ((DictionaryDataModel)rd.getTag()).getChildId() + "#" + ((DictionaryDataModel)rd.getTag()).getChildName();
			}
			// The caller reads these six string extras by key; every one is present, empty when
			// not set.
			Intent intent = new Intent();
			intent.putExtra("startDate",startDate);
			intent.putExtra("endDate",endDate);
			intent.putExtra("contact_status",contact_status);
			intent.putExtra("marketing",marketing);
			intent.putExtra("priority_level",priority_level);
			intent.putExtra("remark",remarkStr);
			setResult(RESULT_OK,intent);
			finish();
		}
	}
	
	/**
	 * Shows the calendar in a dialog that cannot be cancelled; the OK button only closes it.
	 * Today's date is written into the field as soon as the dialog shows, so a field that was
	 * opened but not tapped holds the current date, and a tapped day overwrites it through the
	 * listener.
	 */
	private void selecteDate(TextView tv){
		AlertDialog.Builder ab=new AlertDialog.Builder(this);
		ab.setTitle(getString(R.string.selected_interview_data2));

		LayoutInflater l_inflater = LayoutInflater.from(this);
		View l_dialogView = l_inflater.inflate(R.layout.dialog_selecte_data, null);
		MyCalendar calendar = (MyCalendar)l_dialogView.findViewById(R.id.calendar);
		calendar.setOnItemClickListener(new calendarItemClickListener());
		ab.setView(l_dialogView);
		ab.setPositiveButton(getString(R.string.button_ok),new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int setbutton)
			{
				
			}
		});
		AlertDialog dialog = ab.create();
        dialog.setCancelable(false);
        dialog.show();
        tv.setText(OFUtils.getCurrentDate());
	}
	/**
	 * Formats the tapped day as four-digit year, month and day joined by hyphens and writes it
	 * into whichever field chechTextView holds.
	 */
	class calendarItemClickListener implements MyCalendar.OnItemClickListener{
		public void OnItemClick(Date date) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String selectedDate = sdf.format(date);
			chechTextView.setText(selectedDate);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
	    boolean ret = false; 
		if(keyCode == KeyEvent.KEYCODE_BACK){ // 判断返回键
			this.setResult(RESULT_CANCELED);
			finish();
			ret = true; 
		} else { 
			ret = super.onKeyDown(keyCode, event); 
		} 
		return ret; 
	}
}
