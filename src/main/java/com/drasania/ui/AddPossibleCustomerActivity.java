/*
 * Collects a potential customer's details on a form and posts them to the service. On creation it
 * requests three dictionary groups. On a success status, downloadHandler calls initActivity, which
 * sorts the returned entries into marketing-method, contact-status and priority lists, fills the
 * spinners and binds the text fields. The submit button runs checkData and the ID-card check,
 * builds a CustomerModel and sends it. On success, submitHandler returns RESULT_OK with the "from"
 * extra. Both handlers dismiss the shared wait dialog first, then read the static
 * HttpMsg.response_st and response_msg after their parse call.
 */
package com.drasania.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Function: 添加潜在客户信息 
 */
public class AddPossibleCustomerActivity extends Activity {
	private EditText name_edit;
	private EditText identification_card_edit;
	private EditText mobile_edit;
	private EditText phone_edit;
	private EditText email_edit;
	private EditText agency_edit;
	private EditText address_edit;
	private EditText remark_edit;

	private Spinner sex_spinner;
	private Spinner marketing_spinner;
	private Spinner priority_level_spinner;

	/**
	 * Full dictionary list from the download response, read only by initActivity to split entries
	 * into the three group lists.
	 */
	private ArrayList<DictionaryDataModel> dataList;
	private List<DictionaryDataModel> marketingList;
	private List<DictionaryDataModel> contactstatusList;
	private List<DictionaryDataModel> starLevelList;
	/**
	 * Copied from the launching intent's "from" extra and put back into the result intent by both
	 * back and the submit success path.
	 */
	private String from;

	/** 等待提示框 */
	private Dialog waitBar;
	
	//主线程定义一个handler，接收下载线程发来的消息。  
    @SuppressLint("HandlerLeak")  
	private Handler downloadHandler = new Handler(){
		// what==1 carries the raw response bytes under "resp"; what==2 means the send failed. The
		// dialog is dismissed before either branch, so the screen is not left blocked.
		public void handleMessage(Message msg) {
			if (waitBar != null)
				waitBar.dismiss();
			
		    if(msg.what==1){
		    	Bundle bundle = msg.getData();
		    	dataList = MPContent_Response.parseDownloadDictionaryDataListResponseFromJson(bundle.getByteArray("resp"));
		    	// When handleTimeoutandLockout returns true, nothing else happens here. Otherwise:
		    	// status "0" builds the form, any other non-empty status shows the server message,
		    	// and an empty status shows the message or, if that is empty too, a generic
		    	// network error.
		    	if(!MPContent_Response.handleTimeoutandLockout(AddPossibleCustomerActivity.this, HttpMsg.response_st, HttpMsg.response_msg)){
					if(HttpMsg.response_st != null && !"".equals(HttpMsg.response_st)){
						if("0".equals(HttpMsg.response_st)){ //请求成功
							// The form is built only on success; otherwise the edit fields stay
							// null, and checkData later returns the network error text.
							initActivity();
						}else{
							MyToast.makeText(AddPossibleCustomerActivity.this, HttpMsg.response_msg, Toast.LENGTH_SHORT).show();
						}
					}else if(HttpMsg.response_msg != null && !HttpMsg.response_msg.equals("")){
						MyToast.makeText(AddPossibleCustomerActivity.this, HttpMsg.response_msg, Toast.LENGTH_SHORT).show();
					}else
						MyToast.makeText(AddPossibleCustomerActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
		    	}
		    }else if(msg.what==2){ // 子线程发送失败消息
		    	MyToast.makeText(AddPossibleCustomerActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
		    }
		}
	};
	
	//主线程定义一个handler，接收提交线程发来的消息。  
	@SuppressLint("HandlerLeak")
	private Handler submitHandler = new Handler(){  
		// Branches like downloadHandler. Success shows the server message, returns RESULT_OK with
		// "from" and closes the screen; any failure keeps the form open so the user can submit
		// again.
		public void handleMessage(Message msg) {
			if (waitBar != null)
				waitBar.dismiss();
			
		    if(msg.what==1){
		    	Bundle bundle = msg.getData();
		    	// The parse result is not kept; only the HttpMsg status and message are consulted
		    	// after it.
		    	MPContent_Response.parseAddPossibleCustomerFormResponseFromJson(bundle.getByteArray("resp"));
		    	if(!MPContent_Response.handleTimeoutandLockout(AddPossibleCustomerActivity.this, HttpMsg.response_st, HttpMsg.response_msg)){
				if(HttpMsg.response_st != null && !"".equals(HttpMsg.response_st)){
					if("0".equals(HttpMsg.response_st)){ //请求成功
						MyToast.makeText(AddPossibleCustomerActivity.this, HttpMsg.response_msg, Toast.LENGTH_SHORT).show();
						Intent intent = new Intent();
						intent.putExtra("from", from);
						setResult(Activity.RESULT_OK,intent); 
						finish();
					}else{
						MyToast.makeText(AddPossibleCustomerActivity.this, HttpMsg.response_msg, Toast.LENGTH_SHORT).show();
					}
				}else if(HttpMsg.response_msg != null && !HttpMsg.response_msg.equals("")){
					MyToast.makeText(AddPossibleCustomerActivity.this, HttpMsg.response_msg, Toast.LENGTH_SHORT).show();
				}else
					MyToast.makeText(AddPossibleCustomerActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
		    	}
		    }else if(msg.what==2){ // 子线程发送失败消息
		    	MyToast.makeText(AddPossibleCustomerActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
		    }
		}
	};
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, and the custom title layout is
		// applied afterwards with setFeatureInt.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_add_possible_customer);
		
		int titleViewId = R.layout.mpl_title;
		// A non-empty title_style meta-data value names a layout, resolved through
		// ResoureExchange, that replaces the default mpl_title.
		String titlestyle = BaseApplication.instance.getMetaDataValueFromAppByKey("title_style");
		if (titlestyle != null && !"".equals(titlestyle)) {
			titleViewId = ResoureExchange.getInstance(this).getLayoutId(titlestyle);
		}
		
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, titleViewId);
		TextView title_txt = (TextView) findViewById(R.id.titleText);
		title_txt.setText(R.string.title_add_potential_customer_form);
		
		ImageView left = (ImageView) findViewById(R.id.titleLeftButton);
		left.setImageDrawable(getResources().getDrawable(R.drawable.icon_back));
		
		ImageView right = (ImageView) findViewById(R.id.titleRightButton);
		right.setVisibility(View.INVISIBLE);
		Bundle b = getIntent().getExtras();
		if(b!=null){
			from = b.getString("from");
		}
		// The key joins the three group names with "[OF]"; initActivity later routes entries by
		// exactly these group strings.
		sendDownloadDataRequest("contactstatus[OF]marketingmethod[OF]priority");
	}
	
	/**把获取数据字典的请求放到子线程中 */
	private void sendDownloadDataRequest(String datakey) {
		showWaitBar();
		// The request carries the service URL and the user's auto id. The engine runs in
		// HttpTaskPool and reports back through downloadHandler, whose code runs on the main
		// thread.
		HttpEngine g_httpEngine = new HttpEngine(
				SettingsModel.instance.getService_Url(), MPContent_Request
						.getDownloadDateDictionaryFormJson_Request(UserModel.instance.getAutoId(), datakey),
				"POST",this);
		g_httpEngine.setHandlerType(0);
		g_httpEngine.setHttpListener(downloadHandler);
		HttpTaskPool.getInstance().submit(g_httpEngine);
	}
	
	/**进入界面对数据进行初始化*/
	private void initActivity(){
		contactstatusList = new ArrayList<DictionaryDataModel>();
		marketingList = new ArrayList<DictionaryDataModel>();
		starLevelList = new ArrayList<DictionaryDataModel>();
		// Each entry is reset to unchecked and routed by getGroup. Entries in none of the three
		// groups are dropped, and a null group would throw here.
		for(DictionaryDataModel obj : dataList){
			obj.setChecked("N");
			if(obj.getGroup().equals("contactstatus")){
				contactstatusList.add(obj);
			}else if(obj.getGroup().equals("marketingmethod")){
				marketingList.add(obj);
			}else if(obj.getGroup().equals("priority")){
				starLevelList.add(obj);
			}
		}
		
		sex_spinner = (Spinner) findViewById(R.id.sex_spinner);
		// Two local entries with only childName set: position 0 is man and position 1 is woman.
		// clickButton maps these positions to sex values.
		String[] sex_items = { getResources().getString(R.string.sex_man), getResources().getString(R.string.sex_woman) };
		List<DictionaryDataModel> sexList = new ArrayList<DictionaryDataModel>();
		for(int i=0;i<sex_items.length;i++){
			DictionaryDataModel obj = new DictionaryDataModel();
			obj.setChildName(sex_items[i]);
			sexList.add(obj);
		}
		SpinnerAdapter sex_adapter = new SpinnerAdapter(this, R.layout.listview_spinner_item2, sexList);
		sex_spinner.setAdapter(sex_adapter);
		sex_spinner.setSelection(0);
		
		marketing_spinner = (Spinner) findViewById(R.id.marketing_spinner);
		// If marketingList is empty, this spinner has no items, and clickButton later returns
		// without sending anything.
		SpinnerAdapter marketingAdapter = new SpinnerAdapter(this, R.layout.listview_spinner_item2, marketingList);
		marketing_spinner.setAdapter(marketingAdapter);
		marketing_spinner.setSelection(0);
		
		priority_level_spinner = (Spinner) findViewById(R.id.priority_level_spinner);
		SpinnerAdapter starLevelAdapter = new SpinnerAdapter(this, R.layout.listview_spinner_item2, starLevelList);
		// Only the priority spinner gets a separate drop-down item layout.
		starLevelAdapter.setDropDownViewResource(R.layout.listview_spinner_item);
		priority_level_spinner.setAdapter(starLevelAdapter);
		priority_level_spinner.setSelection(0);
		
		remark_edit = (EditText) findViewById(R.id.remark_edit);
		
		name_edit = (EditText) findViewById(R.id.name_edit);
		identification_card_edit = (EditText) findViewById(R.id.identification_card_edit);
		mobile_edit = (EditText) findViewById(R.id.mobile_edit);
		phone_edit = (EditText) findViewById(R.id.phone_edit);
		email_edit = (EditText) findViewById(R.id.email_edit);
		agency_edit = (EditText) findViewById(R.id.agency_edit);
		address_edit = (EditText) findViewById(R.id.address_edit);
	}
	
	/**
	 * Returns the first failing message in the order name, mobile present, mobile format, agency;
	 * returns "" when all pass. The name_edit null test covers the case where initActivity never
	 * ran.
	 */
	private String checkData(){
		String msg = "";
		if(name_edit == null){
			return getString(R.string.network_error);
		}
		if(name_edit.getText().toString()==null || name_edit.getText().toString().equals("")){
			msg = getString(R.string.msg_username_is_null);
		}else{
			if(mobile_edit.getText().toString()==null || mobile_edit.getText().toString().equals("")){
				msg = getString(R.string.msg_mobile_is_null);
			}else{
				if(!isMobilePhoneValid(mobile_edit.getText().toString())){
					msg = getString(R.string.msg_mobile_is_unlegal);
				}else{
					if(agency_edit.getText().toString()==null || agency_edit.getText().toString().equals("")){
						msg = getString(R.string.msg_agency_is_null);
					}
				}
			}
		}
		return msg;
	}
	
	/**检验手机号*/
	private boolean isMobilePhoneValid(String mobileNumber){ 
		// Accepts exactly 11 characters starting with "1": "13800000000" passes, while
		// "1380000000" (10 characters) and "23800000000" fail. Characters after the first are not
		// examined.
		boolean isValid = false;
		if(mobileNumber.length()==11){
			if (mobileNumber.startsWith("1")) {
				isValid = true;
			}
		}
		return isValid;
	}
	
	/**检验电话号*/
	private boolean isPhoneNumberValid(String phoneNumber){ 
		boolean isValid = true;
		return isValid;
	}
	
	/**检验邮箱*/
	private boolean isEmailValid(String email){ 
		boolean isValid = false;  
		String expression = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";  
		CharSequence inputStr = email;  
		Pattern pattern = Pattern.compile(expression);  
		Matcher matcher = pattern.matcher(inputStr);  
		if (matcher.matches()) {  
		    isValid = true;  
		}  
		return isValid; 
	}  
	
	/**检验身份证*/
	private boolean isIdentificationCardNumberValid(String cardNumber){ 
		// Null or empty input counts as valid, so the card field is optional. A non-empty value
		// must be 15 or 18 characters and match its pattern. Every rejection shows the
		// invalid-card toast here, so callers only test the boolean.
		boolean isValid = true;
		if(cardNumber!=null && !cardNumber.equals("")){
			CharSequence inputStr = cardNumber; 
			if(cardNumber.length() == 15){
				// 15-character form: a leading 1–9 and seven digits, a month part 00–12, a day
				// part led by 0–2 or equal to 30–31, then three digits.
				String expression1 = "^[1-9]\\d{7}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])\\d{3}$"; 
				Pattern pattern = Pattern.compile(expression1); 
				Matcher matcher = pattern.matcher(inputStr); 
				if(!matcher.matches()){
					Toast.makeText(AddPossibleCustomerActivity.this, R.string.msg_card_invalidate, Toast.LENGTH_SHORT).show();
					isValid = false;
				}
			}else if(cardNumber.length() == 18){
				// 18-character form: six digits led by 1–9, a four-digit year led by 1–9, month
				// and day as in the 15-character form, then four digits or three digits plus an
				// uppercase letter. The caller upper-cases the input before checking for this
				// reason.
				String expression2 = "^[1-9]\\d{5}[1-9]\\d{3}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])((\\d{4})|\\d{3}[A-Z])$";
				Pattern pattern = Pattern.compile(expression2); 
				Matcher matcher = pattern.matcher(inputStr); 
				if(!matcher.matches()){
					Toast.makeText(AddPossibleCustomerActivity.this, R.string.msg_card_invalidate, Toast.LENGTH_SHORT).show();
					isValid = false;
				}
			}else{
				Toast.makeText(AddPossibleCustomerActivity.this, R.string.msg_card_invalidate, Toast.LENGTH_SHORT).show();
				isValid = false;
			}
		}
		return isValid; 
	}
	
	/**
	 * Dispatches on view id: the title back button cancels through back, and the submit button
	 * validates, then sends.
	 */
	public void clickButton(View view) {
		if (view.getId() == R.id.titleLeftButton) { // 返回按钮
			back();
		}else if(view.getId() == R.id.submit_btn){
			String msg = checkData();
			if (msg != null && !msg.equals("")) {
				Toast.makeText(AddPossibleCustomerActivity.this, msg, Toast.LENGTH_SHORT).show();
			} else {
				//向服务器提交潜在客户信息
				CustomerModel obj = new CustomerModel();
				obj.setName(name_edit.getText().toString());
				// The card check runs only after checkData passes; a failing card stops the
				// submit, and the check itself shows the toast.
				boolean flag = isIdentificationCardNumberValid(identification_card_edit.getText().toString().toUpperCase());
				if(flag){
					obj.setIdentityno(identification_card_edit.getText().toString().toUpperCase());
					obj.setMobilePhone(mobile_edit.getText().toString());
					obj.setPhoneNumber(phone_edit.getText().toString());
					// Spinner position 0 (man) is sent as sex 1, and position 1 (woman) as 0.
					if(sex_spinner.getSelectedItemPosition()==0){
						obj.setSex(1);
					}else if(sex_spinner.getSelectedItemPosition()==1){
						obj.setSex(0);
					}
					obj.setEmail(email_edit.getText().toString());
					obj.setAgency(agency_edit.getText().toString());
					obj.setAddress(address_edit.getText().toString());
					// Without marketing or priority entries, the method returns with no message
					// and no request.
					if(marketingList==null || marketingList.size() == 0){
						return;
					}else{
						// The selected entry's child id is sent, not its display name.
						obj.setMarketing(((DictionaryDataModel)marketing_spinner.getSelectedItem()).getChildId());
					}
					if(starLevelList==null || starLevelList.size() == 0){
						return;
					}else{
						obj.setPriority(((DictionaryDataModel)priority_level_spinner.getSelectedItem()).getChildId());
					}
					obj.setRemark(remark_edit.getText().toString());
					sendSubmitRequest(obj);
				}
			}
		}
	}
	
	/**显示等待对话框*/
	private void showWaitBar() {
		// Each call creates a new dialog and overwrites waitBar, so the handlers dismiss only the
		// latest one. It ignores outside touches and the back key until a handler dismisses it.
		waitBar = new MyTransparentDialog(this, getResources().getString(R.string.loading));
		waitBar.setCanceledOnTouchOutside(false);		//点击外部区域不消失
		waitBar.setCancelable(false);					//点击返回键不消失
		waitBar.show();
	}
	
	/**提交添加潜在客户请求放到子线程中 */
	private void sendSubmitRequest(CustomerModel obj) {
		showWaitBar();
		// Same pattern as sendDownloadDataRequest, but with the customer payload and submitHandler
		// as listener.
		HttpEngine g_httpEngine = new HttpEngine(
				SettingsModel.instance.getService_Url(), MPContent_Request
						.getSubmitPossibleCustomerFormJson_Request(UserModel.instance.getAutoId(),obj),
				"POST",this);
		g_httpEngine.setHandlerType(0);
		g_httpEngine.setHttpListener(submitHandler);
		HttpTaskPool.getInstance().submit(g_httpEngine);
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result code of 999 from a child screen is passed straight up with its data, and this
		// screen closes; other results are ignored.
		if(resultCode == 999){
			setResult(resultCode,data);
			finish();
		}
	}
	
	/**
	 * Cancels with RESULT_CANCELED but still returns the "from" extra to the caller.
	 */
	private void back() {
		Intent intent = new Intent();
		intent.putExtra("from", from);
		setResult(Activity.RESULT_CANCELED,intent); 
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes through back and is consumed, so the caller gets the "from" extra
		// instead of a plain cancel.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
