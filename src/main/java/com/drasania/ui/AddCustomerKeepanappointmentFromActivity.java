/*
 * Collects a signing record for the customer passed in the intent. On creation it downloads
 * dictionary entries for products, periods and distribution, and only once the server answers with
 * status "0" does initActivity build the choice widgets and create newSignedRecord. Tapping a
 * survey image picks a photo from the album or camera, stores a resized copy under a fresh UUID
 * and appends that UUID to the record's comma-separated survey field. Submitting validates the
 * form, uploads at most two survey images one after another through msghandler callbacks, then
 * posts the record and returns RESULT_OK on success.
 */
package com.drasania.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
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
import com.drasania.model.CustomerModel;
import com.drasania.model.DictionaryDataModel;
import com.drasania.model.SignedRecordModel;
import com.drasania.mpcontentcore.R;
import com.drasania.utils.FileUploadManage;
import com.drasania.utils.OFUtils;
import com.drasania.utils.ResoureExchange;
import com.drasania.utils.UUIDHelper;
import com.drasania.view.MyToast;
import com.drasania.view.MyTransparentDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Activity whose state lives in fields shared by the click handler, three Handler callbacks and
 * onActivityResult, so the order of asynchronous replies decides what each callback sees.
 */
public class AddCustomerKeepanappointmentFromActivity extends Activity {

	private RadioGroup distribution_btnlist,period_btnlist,intention_product_group;
	private RadioButton distribution_btn1,distribution_btn2,period_btn1,period_btn2;
	private EditText contract_money_txt,year_limit_txt,rate_of_return_txt,identification_card_txt,address_txt,remark_txt;
	private TextView money_unit_txt;
	private Dialog waitBar;
	private CustomerModel customer;
	/**
	 * Stays null until the dictionary download succeeds; clickButton uses that null as a gate, and
	 * the survey field accumulates image UUIDs as photos are picked.
	 */
	private SignedRecordModel newSignedRecord;
	/**
	 * Raw dictionary reply, split by group into the three lists in initActivity.
	 */
	private ArrayList<DictionaryDataModel>  dataList;
	private List<DictionaryDataModel> productList,periodList,distributionList;
	/**
	 * When true, the next finished upload triggers the form submission; when false, msghandler
	 * moves on to the second survey image instead.
	 */
	private boolean uploadImgSuccess = false;
	
	/**
	 * These three are set by takePhoto or a survey image click and consumed, then cleared, by
	 * getImageSuccess.
	 */
	private ImageView selectImagview;
	private String captureImagePath;
	private String captureImageUUID;
	
	/**
	 * Click handler dispatched by view id; the title back button always works, while every other
	 * id is ignored until newSignedRecord exists, because the widgets it touches are only bound in
	 * initActivity.
	 */
	public void clickButton(View view) {
		if (view.getId() == R.id.titleLeftButton) {
			setResult(Activity.RESULT_CANCELED);
			this.finish();
		} else if (newSignedRecord == null) {
			return;
		} else if (view.getId() == R.id.submit_btn) {

			getCheckData();

		} else if (view.getId() == R.id.period_btn1) {

			// The period and distribution pairs are kept mutually exclusive by hand, with the
			// chosen button drawn blue and the other grey.
			period_btn1.setChecked(true);
			period_btn1.setBackgroundColor(Color.parseColor("#0092D4"));
			period_btn2.setChecked(false);
			period_btn2.setBackgroundColor(Color.parseColor("#717071"));

		} else if (view.getId() == R.id.period_btn2) {

			period_btn2.setBackgroundColor(Color.parseColor("#0092D4"));
			period_btn2.setChecked(true);
			period_btn1.setBackgroundColor(Color.parseColor("#717071"));
			period_btn1.setChecked(false);

		} else if (view.getId() == R.id.distribution_btn1) {

			distribution_btn1.setBackgroundColor(Color.parseColor("#0092D4"));
			distribution_btn1.setChecked(true);
			distribution_btn2.setBackgroundColor(Color.parseColor("#717071"));
			distribution_btn2.setChecked(false);

		} else if (view.getId() == R.id.distribution_btn2) {

			distribution_btn2.setBackgroundColor(Color.parseColor("#0092D4"));
			distribution_btn2.setChecked(true);
			distribution_btn1.setBackgroundColor(Color.parseColor("#717071"));
			distribution_btn1.setChecked(false);

		} else if(view.getId()==R.id.survey_img1){

			// Remembers which survey image was tapped so getImageSuccess can change its picture
			// after a photo arrives.
			selectImagview = (ImageView)view;
			takePhoto();
			
		}else if(view.getId()==R.id.survey_img2){
			
			selectImagview = (ImageView)view;
			takePhoto();
		}
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		
		// A custom title feature has to be requested before setContentView, otherwise the window
		// rejects the request.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); 
		setContentView(R.layout.activity_customer_keepanappointment_form);

		// The default title layout is used unless the app meta-data key "title_style" names
		// another layout, resolved to an id by ResoureExchange.
		int layoutId = R.layout.mpl_title;
		String titleStyle = BaseApplication.instance.getMetaDataValueFromAppByKey("title_style");
		if (titleStyle != null && !"".equals(titleStyle)) 
		{
			layoutId = ResoureExchange.getInstance(this).getLayoutId(titleStyle);
		}
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, layoutId);
		
		TextView title_txt = (TextView) this.findViewById(R.id.titleText);
		title_txt.setText(R.string.title_customer_keep_an_appointment);
		ImageView title_add_btn = (ImageView) this.findViewById(R.id.titleRightButton);
		title_add_btn.setVisibility(View.INVISIBLE);

		// initActivity and getCheckData read this customer without a null check, so callers must
		// always pass it.
		customer = (CustomerModel) getIntent().getSerializableExtra("customer");
		
		// Group names are joined with "[OF]"; the reply carries entries tagged with these same
		// group names, which initActivity sorts on.
		sendDownloadDataRequest("products[OF]period[OF]distribution");
		
	}

	/**
	 * Builds a new dialog on each call and keeps only the latest in waitBar; it cannot be
	 * cancelled, so the user waits until a response handler dismisses it.
	 */
	private void showWaitBar() {
		// 以下是显示状态条
		waitBar = new MyTransparentDialog(this,
				getResources().getString(R.string.loading));
		waitBar.setCanceledOnTouchOutside(false);
		waitBar.setCancelable(false);
		waitBar.show();
	}
	
	
	/**
	 * what 1 carries the response bytes under "resp"; what 2 means the request failed and only
	 * shows a network error.
	 */
	@SuppressLint("HandlerLeak")
	private Handler downloadHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// 这里处理消息

			if (waitBar != null)
				waitBar.dismiss();

			Bundle bundle;

			if (msg.what == 1) {
				bundle = msg.getData();
				// The status and message are then read from the static HttpMsg fields rather than
				// from dataList.
				dataList = MPContent_Response
						.parseDownloadDictionaryDataListResponseFromJson(bundle
								.getByteArray("resp"));

				// 如果存在超时和锁定返回true基本等同于stop，否则返回false
				if (!MPContent_Response.handleTimeoutandLockout(
						AddCustomerKeepanappointmentFromActivity.this, HttpMsg.response_st,
						HttpMsg.response_msg)) {
					// Status "0" builds the form; any other non-empty status shows the server
					// message; an empty status shows the message if present, else a generic
					// network error.
					if (HttpMsg.response_st != null
							&& !"".equals(HttpMsg.response_st)) {
						if ("0".equals(HttpMsg.response_st)) {
				
							initActivity();

						} else {
							// 显示错误消息
							MyToast.makeText(
									AddCustomerKeepanappointmentFromActivity.this,
									HttpMsg.response_msg, Toast.LENGTH_SHORT).show();
						}
					} else {
						if (null != HttpMsg.response_msg && !HttpMsg.response_msg.equals("")) {
							MyToast.makeText(
									AddCustomerKeepanappointmentFromActivity.this,
									HttpMsg.response_msg, Toast.LENGTH_SHORT).show();
						} else {
							MyToast.makeText(
									AddCustomerKeepanappointmentFromActivity.this,
									R.string.network_error, Toast.LENGTH_SHORT)
									.show();
						}
					}
				}

			} else if (msg.what == 2) {

				MyToast.makeText(AddCustomerKeepanappointmentFromActivity.this,
						R.string.network_error, Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	
	
	/**
	 * Posts the dictionary request for the current user and data key to the configured service
	 * URL, running it on the shared task pool and reporting to downloadHandler.
	 */
	private void sendDownloadDataRequest(String datakey) {

		showWaitBar();

		HttpEngine g_httpEngine = new HttpEngine(SettingsModel.instance
				.getService_Url(), MPContent_Request.getDownloadDateDictionaryFormJson_Request(
				UserModel.instance.getAutoId(), datakey), "POST",
				AddCustomerKeepanappointmentFromActivity.this);

		g_httpEngine.setHandlerType(0);
		g_httpEngine.setHttpListener(downloadHandler);
		HttpTaskPool.getInstance().submit(g_httpEngine);

	}

	/**
	 * 初始化数据
	 */
	private void initActivity() {
		
		// The lists are rebuilt from dataList on every call; entries whose group matches none of
		// the three names are dropped, and a null group would throw here.
		productList = new ArrayList<DictionaryDataModel>();
		periodList = new ArrayList<DictionaryDataModel>();
		distributionList = new ArrayList<DictionaryDataModel>();
		for (int i = 0; i < dataList.size(); i++) {
			DictionaryDataModel obj = dataList.get(i);
			if (obj.getGroup().equals("products")) {
				productList.add(obj);
			} else if (obj.getGroup().equals("period")) {
				periodList.add(obj);
			} else if (obj.getGroup().equals("distribution")) {
				distributionList.add(obj);
			}
		}
		
		// One inflated radio button per product; its view id is the dictionary child id and its
		// tag the whole entry, which getCheckData and the change listener read back.
		intention_product_group = (RadioGroup) this.findViewById(R.id.intention_product_group);
		if (productList != null && productList.size() > 0) {
			for (int i = 0; i < productList.size(); i++) {
				
				RadioButton childView = (RadioButton) LayoutInflater
						.from(AddCustomerKeepanappointmentFromActivity.this).inflate(
								R.layout.listview_singlelist_item, null);
				
				DictionaryDataModel obj = productList.get(i);
				// The first product starts checked, so a product is selected by default.
				if(i==0){
					childView.setChecked(true);
				}
				childView.setId(obj.getChildId());						
				childView.setTag(obj);
				childView.setText(obj.getChildName());
				
				intention_product_group.addView(childView);
			}
		}
		

		period_btnlist = (RadioGroup) this.findViewById(R.id.period_btnlist);
		period_btn1 = (RadioButton) this.findViewById(R.id.period_btn1);
		period_btn2 = (RadioButton) this.findViewById(R.id.period_btn2);
		
		// At most two period choices are shown: with one entry the second button is hidden, with
		// three or more the extras are ignored, and with none the group is made invisible but
		// keeps its space.
		if (periodList != null && periodList.size() > 0) {
			
			period_btnlist.setVisibility(View.VISIBLE);
			period_btn1.setTag(periodList.get(0));
			period_btn1.setText(periodList.get(0).getChildName());
			if(periodList.size()>1){
			period_btn2.setTag(periodList.get(1));
			period_btn2.setText(periodList.get(1).getChildName());
			}else{
				period_btn2.setVisibility(View.GONE);
			}
		} else {
			period_btnlist.setVisibility(View.INVISIBLE);
		}

		distribution_btnlist = (RadioGroup) this.findViewById(R.id.distribution_btnlist);
		distribution_btn1 = (RadioButton) this.findViewById(R.id.distribution_btn1);
		distribution_btn2 = (RadioButton) this.findViewById(R.id.distribution_btn2);
		
		
		// Same one-or-two-button rule as the period group.
		if (distributionList != null && distributionList.size() > 0) {
			distribution_btnlist.setVisibility(View.VISIBLE);
			distribution_btn1.setTag(distributionList.get(0));
			distribution_btn1.setText(distributionList.get(0).getChildName());
			if(distributionList.size()>1){
			distribution_btn2.setTag(distributionList.get(1));
			distribution_btn2.setText(distributionList.get(1).getChildName());
			}else{
				distribution_btn2.setVisibility(View.GONE);
			}
			
		} else {
			distribution_btnlist.setVisibility(View.INVISIBLE);
		}
		
		
		contract_money_txt = (EditText)this.findViewById(R.id.contract_money_txt);
		

		money_unit_txt = (TextView)this.findViewById(R.id.money_unit_txt);
		// Requires at least one product, since the unit label is taken from the first entry, which
		// is also the one checked by default.
		money_unit_txt.setText(getString(R.string.lab_money_unit)+productList.get(0).getUnit());
		
		year_limit_txt = (EditText)this.findViewById(R.id.year_limit_txt);

		rate_of_return_txt = (EditText)this.findViewById(R.id.rate_of_return_txt);
		
		identification_card_txt = (EditText)this.findViewById(R.id.identification_card_txt);
		
		// Prefills the identity number and address from the customer only when they are non-empty,
		// leaving the fields editable.
		if(customer.getIdentityno()!=null&& !customer.getIdentityno().equals("")){
			identification_card_txt.setText(customer.getIdentityno());
		}
		
		address_txt = (EditText)this.findViewById(R.id.address_txt);
		
		if(customer.getAddress()!=null && !customer.getAddress().equals("")){
			address_txt.setText(customer.getAddress());
		}
		
		remark_txt = (EditText)this.findViewById(R.id.remark_txt);
		// Keeps the money unit label in step with the checked product by reading the unit from
		// that button's tag.
		intention_product_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int cid) {
				
				RadioButton rd1 = (RadioButton)intention_product_group.findViewById(group.getCheckedRadioButtonId());
				DictionaryDataModel obj = (DictionaryDataModel)rd1.getTag();
				money_unit_txt.setText(getString(R.string.lab_money_unit)+obj.getUnit());
			}
		});
		// Creating the record here opens the gate in clickButton, so submit and the photo buttons
		// only respond after the dictionary has loaded.
		newSignedRecord = new SignedRecordModel();
	}
	
	
	/**
	 * 拍照或从相册获取
	 */
	private void takePhoto(){
		// A fresh UUID and target path are chosen each time the dialog opens, even if the user
		// cancels; the file is named by the UUID alone, with no extension.
		captureImageUUID = UUIDHelper.getUUID();
		captureImagePath = BaseApplication.IMAGE_BASE_PATH  + captureImageUUID;
		String[] DialogItems = { getString(R.string.btn_open_album),
				getString(R.string.btn_take_photo) };
		new AlertDialog.Builder(this)
		.setTitle(R.string.msg_select_photo)
		.setItems(DialogItems, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Choice 0 picks from the album with request code 105, and choice 1 starts the
				// camera with request code 104, writing the full image straight to
				// captureImagePath.
				switch (which) {
				case 0:
					Intent intentFromGallery = new Intent();
					intentFromGallery.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					intentFromGallery.setType("image/*");
					intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
					startActivityForResult(intentFromGallery, 105);
					break;
				case 1:
					// 延迟100毫秒后启动相机
					new Handler().postDelayed(new Runnable() { 
						public void run() { 
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(captureImagePath)));
							startActivityForResult(intent, 104);
						} 
					}, 100); 
					break;
				default:
					break;
				}
			}
		})
		.setNegativeButton(R.string.cancel,
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
			}).show();
	}
	
	
	/**
	 * Validates fields in a fixed order, stopping at the first failure with a toast, then fills
	 * newSignedRecord and starts the image upload chain that ends in the submission.
	 */
	private void getCheckData(){
		
		int id = 0;
		String unit = "";
		if(intention_product_group.getCheckedRadioButtonId()!=-1){
			RadioButton rd1 = (RadioButton)intention_product_group.findViewById(intention_product_group.getCheckedRadioButtonId());
			id = ((DictionaryDataModel)rd1.getTag()).getChildId();
			unit = ((DictionaryDataModel)rd1.getTag()).getUnit();
		}
		// id stays 0 when no product is checked, or when the checked product's child id is itself
		// 0; both count as no product.
		if(id==0){
			Toast.makeText(this, R.string.msg_unchecked_contract_product,
					Toast.LENGTH_SHORT).show();
			return;
		}
		String money = contract_money_txt.getText().toString();
		if (money == null || "".equals(money)) {
			Toast.makeText(this, R.string.msg_input_contract_money2, Toast.LENGTH_SHORT)
					.show();
			return;
		}
		String year = year_limit_txt.getText().toString();
		if (year == null || "".equals(year)) {
			Toast.makeText(this, R.string.msg_input_contract_year_limit, Toast.LENGTH_SHORT)
					.show();
			return;
		}
		
		// Only the integer part is limited to four characters: "12345.5" gives "12345" and is
		// rejected, while "2.5" passes.
		if(year.contains(".")){
			String[] temp = OFUtils.breakStr2Array(year, ".");
			if(temp[0].length()>4){
				Toast.makeText(this, R.string.msg_contract_year_length, Toast.LENGTH_SHORT)
				.show();
				return;
			}
		}else{
			if(year.length()>4){
				Toast.makeText(this, R.string.msg_contract_year_length, Toast.LENGTH_SHORT)
				.show();
				return;
			}
		}
		
		String rate = rate_of_return_txt.getText().toString();
		if (rate == null || "".equals(rate)) {
			Toast.makeText(this, R.string.msg_input_contract_rate_of_return, Toast.LENGTH_SHORT)
					.show();
			return;
		}
		String cardno = identification_card_txt.getText().toString();
		if (cardno == null || "".equals(cardno)) {
			Toast.makeText(this, R.string.msg_identification_card_is_null, Toast.LENGTH_SHORT)
					.show();
			return;
		}
		// Upper-casing lets a trailing lowercase letter match the [A-Z] check of the 18-character
		// form; the validator shows its own toast on failure.
		boolean flag = isIdentificationCardNumberValid(cardno.toUpperCase(Locale.getDefault()));
		if (!flag) {
			return;
		}
		String address = address_txt.getText().toString();
		if (address == null || "".equals(address)) {
			Toast.makeText(this, R.string.msg_input_contract_address, Toast.LENGTH_SHORT).show();
			return;
		}
		String remark = remark_txt.getText().toString();
		// At least one survey image must have been picked before the record is sent.
		String survey = newSignedRecord.getSurvey();
		if(survey==null || "".equals(survey)){
			Toast.makeText(this, R.string.msg_input_contract_survey, Toast.LENGTH_SHORT).show();
			return;
		}
		newSignedRecord.setProductId(id+"");
		newSignedRecord.setUnitName(unit);
		newSignedRecord.setAmount(money);
		newSignedRecord.setPeriod(year);
		// Period and distribution are optional: the record field is set only when a button in that
		// group is checked.
		int check = period_btnlist.getCheckedRadioButtonId();
		if(check!=-1){
			RadioButton rd1 = (RadioButton)period_btnlist.findViewById(check);
			newSignedRecord.setPeriodunit(((DictionaryDataModel)rd1.getTag()).getChildId());
		}
		newSignedRecord.setRate(rate);
		newSignedRecord.setIdentityno(cardno.toUpperCase(Locale.getDefault()));
		newSignedRecord.setAddress(address);
		newSignedRecord.setRemark(remark);
		newSignedRecord.setCustomerid(customer.getId());
		int brole = distribution_btnlist.getCheckedRadioButtonId();
		if(brole!=-1){
			RadioButton rd1 = (RadioButton)distribution_btnlist.findViewById(brole);
			newSignedRecord.setDistribution(((DictionaryDataModel)rd1.getTag()).getChildId());
		}
		
		// For "a" the flag is true, so a's upload is followed directly by submission. For "a,b"
		// the flag is false, so msghandler uploads b after a and then submits. If a's file is
		// missing, b is tried at once with the flag true, and a missing file is never uploaded.
		// UUIDs beyond the second are not uploaded.
		String[] strs = OFUtils.breakStr2Array(survey, ",");
		if(strs.length==1){
			uploadImgSuccess = true;
			String uuid = strs[0];
			String path = BaseApplication.IMAGE_BASE_PATH + strs[0];
			if(checkImage(uuid, path)){
				this.uploadImage(uuid, path);
			}else{
				sendSubmitDataRequest(newSignedRecord);
			}
		}else if(strs.length>=2){
			uploadImgSuccess = false;
			String uuid = strs[0];
			String path = BaseApplication.IMAGE_BASE_PATH + strs[0];
			if(checkImage(uuid, path)){
				this.uploadImage(uuid, path);
			}else{
				uploadImgSuccess = true;
				uuid = strs[1];
				path = BaseApplication.IMAGE_BASE_PATH + strs[1];
				if(checkImage(uuid, path)){
					this.uploadImage(uuid, path);
				}else{
					sendSubmitDataRequest(newSignedRecord);
				}
			}
		}
		
		
	}
	
	
	/**
	 * 验证身份证
	 * @param cardNumber
	 * @return
	 */
	private boolean isIdentificationCardNumberValid(String cardNumber) {

		boolean resultFlag = true;
		CharSequence inputStr = cardNumber;
		if (cardNumber == null || cardNumber.equals(""))
			return true;
		// 15 characters: a non-zero digit, seven digits, a two-digit month, a two-digit day and
		// three digits.
		if (cardNumber.length() == 15) {
			String expression = "^[1-9]\\d{7}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])\\d{3}$";
			Pattern pattern = Pattern.compile(expression);
			Matcher matcher = pattern.matcher(inputStr);
			if (!matcher.matches()) {
				Toast.makeText(this, R.string.msg_card_invalidate, Toast.LENGTH_SHORT)
				.show();
				resultFlag = false;
			}
		} else if (cardNumber.length() == 18) {
			// 18 characters: six digits, a four-digit year starting with a non-zero digit, month,
			// day, then either four digits or three digits and an uppercase letter.
			String expression = "^[1-9]\\d{5}[1-9]\\d{3}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])((\\d{4})|\\d{3}[A-Z])$";
			Pattern pattern = Pattern.compile(expression);
			Matcher matcher = pattern.matcher(inputStr);
			if (!matcher.matches()) {
				Toast.makeText(this, R.string.msg_card_invalidate, Toast.LENGTH_SHORT)
				.show();
				resultFlag = false;
			}
		} else {

			Toast.makeText(this, R.string.msg_card_invalidate, Toast.LENGTH_SHORT)
					.show();
			resultFlag = false;
		}
		return resultFlag;
	}
	
	
	/**
	 * True only when the UUID is non-empty and a file exists at the path; otherwise that image is
	 * skipped.
	 */
	private boolean checkImage(String uuid ,String path){
		boolean flag = false;
		if (!(uuid == null) && !uuid.equals("")) {

			File myFile = new File(path);
			if (myFile.exists()) {
				flag = true;
			} else {
				flag = false;
			}
		} 
		return flag;
	}
	
	/**
	 * FileUploadManage reports back to msghandler, which carries the upload chain on; any
	 * exception here is only printed.
	 */
	private void uploadImage(String imageUUID,String imagePath){
		try {
			
			File file = new File(imagePath);
			int size = (int) file.length();

			// 调用上传图片方法
			FileUploadManage fum = new FileUploadManage(
					AddCustomerKeepanappointmentFromActivity.this, this.msghandler);

			fum.startUploadFile(imagePath, imageUUID, 0);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@SuppressLint("HandlerLeak")
	private Handler msghandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			if (msg.what == 1) {
				// 一张图片上传结束后，继续上传第二张或提交表单
				if(uploadImgSuccess){
					sendSubmitDataRequest(newSignedRecord);
				}else{
					uploadImgSuccess = true;
					// The flag is false only when the survey held two or more UUIDs, so index 1
					// exists here.
					String[] strs = OFUtils.breakStr2Array(newSignedRecord.getSurvey(), ",");
					String uuid = strs[1];
					String path = BaseApplication.IMAGE_BASE_PATH + strs[1];
					if(checkImage(uuid, path)){
						uploadImage(uuid, path);
					}else{
						sendSubmitDataRequest(newSignedRecord);
					}
				}
			}
		}
	};
	
	
	
	/**
	 * Posts the filled record for the current user to the service URL on the task pool, with the
	 * reply handled by submitHandler.
	 */
	private void sendSubmitDataRequest(SignedRecordModel obj) {

		showWaitBar();

		HttpEngine g_httpEngine = new HttpEngine(SettingsModel.instance
				.getService_Url(), MPContent_Request
				.getSubmitObjectiveCustomerAgreementFormJson_Request(
						UserModel.instance.getAutoId(),obj), "POST",
				AddCustomerKeepanappointmentFromActivity.this);

		g_httpEngine.setHandlerType(0);
		g_httpEngine.setHttpListener(submitHandler);
		HttpTaskPool.getInstance().submit(g_httpEngine);

	}

	@SuppressLint("HandlerLeak")
	private Handler submitHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// 这里处理消息

			if (waitBar != null)
				waitBar.dismiss();

			Bundle bundle;

			// The reply is parsed for its status and message; status "0" returns RESULT_OK and
			// closes the form, and errors are handled as in downloadHandler.
			if (msg.what == 1) {
				bundle = msg.getData();
				MPContent_Response
						.parseSaveObjectiveCustomerInvitingFormResponseFromJson(bundle
								.getByteArray("resp"));

				// 如果存在超时和锁定返回true基本等同于stop，否则返回false
				if (!MPContent_Response.handleTimeoutandLockout(
						AddCustomerKeepanappointmentFromActivity.this, HttpMsg.response_st,
						HttpMsg.response_msg)) {
					if (HttpMsg.response_st != null
							&& !"".equals(HttpMsg.response_st)) {
						if ("0".equals(HttpMsg.response_st)) {
				
							setResult(Activity.RESULT_OK);
							AddCustomerKeepanappointmentFromActivity.this.finish();

						} else {
							// 显示错误消息
							MyToast.makeText(
									AddCustomerKeepanappointmentFromActivity.this,
									HttpMsg.response_msg, Toast.LENGTH_SHORT).show();
						}
					} else {
						if (null != HttpMsg.response_msg && !HttpMsg.response_msg.equals("")) {
							MyToast.makeText(
									AddCustomerKeepanappointmentFromActivity.this,
									HttpMsg.response_msg, Toast.LENGTH_SHORT).show();
						} else {
							MyToast.makeText(
									AddCustomerKeepanappointmentFromActivity.this,
									R.string.network_error, Toast.LENGTH_SHORT)
									.show();
						}
					}
				}

			} else if (msg.what == 2) {

				MyToast.makeText(AddCustomerKeepanappointmentFromActivity.this,
						R.string.network_error, Toast.LENGTH_SHORT).show();
			}
		}
	};
	

	/**
	 * A child result code of 999 is passed up unchanged and this screen closes as well.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 999) {

			setResult(resultCode, data);
			finish();
			
		} else {

			// An album result needs a content URI in data, while a camera result needs none
			// because the image was written to captureImagePath.
			if (requestCode == 105 && resultCode == RESULT_OK) {

				if (data != null && data.getData() != null) {
					getImageSuccess(requestCode, data);
				} else {
					MyToast.makeText(
							AddCustomerKeepanappointmentFromActivity.this,
							R.string.mag_find_image_failed, Toast.LENGTH_SHORT)
							.show();
				}

			} else if (requestCode == 104 && resultCode == RESULT_OK) {
				getImageSuccess(requestCode, data);
			}

		}
	}
	
	/**
	 * A camera photo is resized in place; an album image is resolved through the MediaStore DATA
	 * column to a file, copied to captureImagePath, then resized there.
	 */
	private void getImageSuccess(int code, Intent data) {
		if (code == 104) {
			saveCameraImage(captureImagePath);
		} else if (code == 105) {
			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor actualimagecursor = managedQuery(data.getData(), proj, null,
					null, null);
			if (actualimagecursor == null) {
				MyToast.makeText(AddCustomerKeepanappointmentFromActivity.this,
						R.string.mag_find_image_failed, Toast.LENGTH_SHORT)
						.show();
				return;
			}
			int actual_image_column_index = actualimagecursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			String oldStr = actualimagecursor.moveToFirst() ? actualimagecursor
					.getString(actual_image_column_index) : null;

			// A missing column value, or a path whose file no longer exists, aborts before the
			// UUID is recorded.
			if (oldStr == null || !new File(oldStr).exists()) {

				MyToast.makeText(AddCustomerKeepanappointmentFromActivity.this,
						R.string.mag_find_image_failed, Toast.LENGTH_SHORT)
						.show();
				return;
			}
			copyFile(oldStr, captureImagePath);
			saveCameraImage(captureImagePath);
			
		}
		
		// Appends the new UUID to the comma-separated survey list, so "u1" becomes "u1,u2". For
		// camera photos no file check is made, and a missing file is later skipped by checkImage.
		String surveyStr = newSignedRecord.getSurvey();
		if(surveyStr!=null && !"".equals(surveyStr)){
			surveyStr = surveyStr + "," + captureImageUUID;
		}else{
			surveyStr = captureImageUUID;
		}
		newSignedRecord.setSurvey(surveyStr);
		// Clearing these prevents a later result from reusing this photo's UUID or path.
		captureImageUUID = "";
		captureImagePath = "";
		if(selectImagview!=null){
			// The tapped image shows a fixed drawable rather than the photo itself.
			selectImagview.setImageResource(R.drawable.questionnaire_img1);
		}
		
		selectImagview = null;

	}
	
	/**
	 * 压缩照相生成的照片
	 * 
	 * @param fileName
	 *            照相生成的照片
	 */
	private void saveCameraImage(String fileName) {
		try {
			int destWidth = 720;
			int destHeight = 1280;
			Bitmap cameraBitmap = OFUtils.decodeFile(fileName,
					destWidth, destHeight, true);
			int scrWidth = cameraBitmap.getWidth();
			int srcHeight = cameraBitmap.getHeight();

			Bitmap zoombitmap;
			if (scrWidth < srcHeight) {
				zoombitmap = OFUtils
						.zoomBitmap(cameraBitmap, destWidth, destHeight);
			} else {
				destHeight = 1280;
				destWidth = scrWidth * destHeight / srcHeight;
				zoombitmap = OFUtils
						.zoomBitmap(cameraBitmap, destWidth, destHeight);
			}
			new File(fileName).delete();
			OFUtils.saveFile(zoombitmap, fileName);
		} catch (Exception e) {
			Log.e("saveCameraImage",
					"saveCameraImage exception!", e);
		}

	}
	
	/**
	 * 复制文件
	 * 
	 * @param oldPath
	 *            String 原文件路径
	 * @param newPath
	 *            String 复制后路径
	 */
	public void copyFile(String oldPath, String newPath) {
		try {
			int bytesum = 0;
			int byteread = 0;
			File oldfile = new File(oldPath);
			if (oldfile.exists()) { // 文件存在时
				FileInputStream inStream = new FileInputStream(oldPath); // 读入原文件
				FileOutputStream fs = new FileOutputStream(newPath);
				byte[] buffer = new byte[1024];
				while ((byteread = inStream.read(buffer)) != -1) {
					bytesum += byteread; // 字节数 文件大小
					System.out.println(bytesum);
					fs.write(buffer, 0, byteread);
				}
				inStream.close();
				fs.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(Activity.RESULT_CANCELED);
			this.finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
	
}
