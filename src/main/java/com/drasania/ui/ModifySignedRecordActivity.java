/*
 * Lets the user edit a signed record received as the "signedRecord" intent extra and send the
 * changes to the server. onCreate reads the record's up to two survey image UUIDs, then requests
 * dictionary data; when it arrives, initActivity fills the form and the period and distribution
 * radio choices. The user can replace either survey image from the gallery or the camera, which
 * updates newSurveyStr. On submit, getCheckData validates the fields into updatedObj, uploads any
 * changed images one after another through msghandler, and then posts the record, finishing with
 * RESULT_OK on success.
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

@SuppressWarnings("deprecation")
@SuppressLint("DefaultLocale")
public class ModifySignedRecordActivity extends Activity {

	private TextView product_name_txt, money_unit_txt;
	private RadioButton period_btn1, period_btn2, distribution_btn1, distribution_btn2;
	private EditText contract_money_txt, year_limit_txt, rate_of_return_txt, identification_card_txt, address_txt, remark_txt;
	private RadioGroup period_btnlist, distribution_btnlist;
	private ImageView survey_img1, survey_img2;
	private List<DictionaryDataModel> periodList;
	private List<DictionaryDataModel> distributionList;
	private ArrayList<DictionaryDataModel> dataList;
	private SignedRecordModel signedRecord;
	/**
	 * Replaced by each showWaitBar call, so the response handlers dismiss only the most recently
	 * shown dialog.
	 */
	private Dialog waitBar;
	private ImageView selectImagview;
	/**
	 * Set by takePhoto and read in getImageSuccess after the picker or camera returns, so both
	 * must belong to the same pick; getImageSuccess clears them afterwards.
	 */
	private String captureImageUUID;
	private String captureImagePath;
	/**
	 * Survey slot (0 or 1) that the next picked image fills, set by the image tapped in
	 * clickButton.
	 */
	private int index = 0;
	private SignedRecordModel updatedObj;
	/**
	 * Slot UUIDs as loaded, with "" for an empty slot; they are compared against newSurveyStr to
	 * find which images need uploading.
	 */
	private String[] oldSurveyStr;
	/**
	 * Current slot UUIDs, starting equal to oldSurveyStr and changed only by getImageSuccess.
	 */
	private String[] newSurveyStr;
	/**
	 * Despite its name, this is true when the upload in progress is the last one, so a success
	 * message should go straight on to submitting; false means the second image still has to be
	 * uploaded.
	 */
	private boolean uploadImgSuccess = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_modify_signed_form);

		int layoutID = R.layout.mpl_title;
		String titleStyle = BaseApplication.instance.getMetaDataValueFromAppByKey("title_style");
		if (titleStyle != null && !"".equals(titleStyle)) {
			layoutID = ResoureExchange.getInstance(this).getLayoutId(titleStyle);
		}
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, layoutID);

		TextView titleTxt = (TextView) findViewById(R.id.titleText);
		titleTxt.setText(R.string.title_modify_agreement_form);

		ImageView left = (ImageView) findViewById(R.id.titleLeftButton);
		left.setImageResource(R.drawable.icon_back);
		ImageView right = (ImageView) findViewById(R.id.titleRightButton);
		right.setVisibility(View.INVISIBLE);

		signedRecord = (SignedRecordModel)getIntent().getSerializableExtra("signedRecord");
		// Same object as signedRecord, not a copy, so every setter in getCheckData also changes
		// signedRecord.
		updatedObj = signedRecord;

		oldSurveyStr = new String[]{"", ""}; 
		newSurveyStr = new String[]{"", ""}; 
		// The survey is a comma list, e.g. "a,b" gives {"a","b"} and "a" gives {"a",""}; any other
		// piece count leaves both slots empty.
		if (signedRecord.getSurvey() != null && !signedRecord.getSurvey().equals("")) {
			String[] temp = OFUtils.breakStr2Array(signedRecord.getSurvey(), ",");
			if (temp.length >= 1) {
				if (temp.length == 1) {
					oldSurveyStr[0] = temp[0];
					oldSurveyStr[1] = "";
					newSurveyStr[0] = temp[0];
					newSurveyStr[1] = "";
				} else if (temp.length == 2) {
					oldSurveyStr[0] = temp[0];
					oldSurveyStr[1] = temp[1];
					newSurveyStr[0] = temp[0];
					newSurveyStr[1] = temp[1];
				}
			}
		}

		// The form is built only after this response arrives with status "0"; until then the view
		// fields are still null.
		sendDownloadDataRequest("period[OF]distribution");
	}


	private void sendDownloadDataRequest(String datakey) {
		showWaitBar();
		HttpEngine g_httpEngine = new HttpEngine(SettingsModel.instance.getService_Url(), 
				MPContent_Request.getDownloadDateDictionaryFormJson_Request(
						UserModel.instance.getAutoId(), datakey), "POST", ModifySignedRecordActivity.this);
		g_httpEngine.setHandlerType(0x00);
		g_httpEngine.setHttpListener(downloadHandler);
		HttpTaskPool.getInstance().submit(g_httpEngine); 
	}


	@SuppressLint("HandlerLeak")
	private Handler downloadHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(waitBar != null){
				waitBar.dismiss();
			}
			if(msg.what == 1){
				Bundle b = msg.getData();
				byte[] resp = b.getByteArray("resp");
				dataList = MPContent_Response.parseDownloadDictionaryDataListResponseFromJson(resp);

				if(!MPContent_Response.handleTimeoutandLockout(ModifySignedRecordActivity.this, HttpMsg.response_st, HttpMsg.response_msg)){
					if(HttpMsg.response_st != null && !"".equals(HttpMsg.response_st)){
						if("0".equals(HttpMsg.response_st)){
							initActivity();
						}else{
							MyToast.makeText(ModifySignedRecordActivity.this, HttpMsg.response_msg, Toast.LENGTH_SHORT).show();
						} 
					}else{
						if(HttpMsg.response_msg != null && !HttpMsg.response_msg.equals("")){
							MyToast.makeText(ModifySignedRecordActivity.this, HttpMsg.response_msg, Toast.LENGTH_SHORT).show();
						}else{
							MyToast.makeText(ModifySignedRecordActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
						}
					}
				}
			}else if(msg.what == 2){
				MyToast.makeText(ModifySignedRecordActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
			}
		}
	};


	/**
	 * Splits dataList into the "period" and "distribution" groups and marks as checked the entry
	 * whose child id equals the record's current value. Only the first two entries of each group
	 * are bound to buttons; a group with one entry hides its second button, and an empty group
	 * hides the whole RadioGroup. Each button's tag holds its DictionaryDataModel so getCheckData
	 * can read the chosen id back.
	 */
	private void initActivity() {
		product_name_txt = (TextView)findViewById(R.id.product_name_txt);
		product_name_txt.setText(signedRecord.getProductName());

		periodList = new ArrayList<DictionaryDataModel>();
		distributionList = new ArrayList<DictionaryDataModel>();
		for(int i=0; i<dataList.size(); i++){
			DictionaryDataModel obj = dataList.get(i);
			if(obj.getGroup().equals("period")){
				if(signedRecord.getPeriodunit() == obj.getChildId()){
					obj.setChecked("Y");
				}else{
					obj.setChecked("N");
				}
				periodList.add(obj);
			}else if(obj.getGroup().equals("distribution")){
				if(signedRecord.getDistribution() == obj.getChildId()){
					obj.setChecked("Y");
				}else{
					obj.setChecked("N");
				}
				distributionList.add(obj);
			}
		}

		period_btnlist = (RadioGroup)findViewById(R.id.period_btnlist);
		period_btn1 = (RadioButton) findViewById(R.id.period_btn1);
		period_btn2 = (RadioButton) findViewById(R.id.period_btn2);
		if(periodList!=null && periodList.size()>0){
			period_btnlist.setVisibility(View.VISIBLE);
			period_btn1.setTag(periodList.get(0));
			period_btn1.setText(periodList.get(0).getChildName());
			// The checked button gets the highlight colour and its partner the other colour; if
			// neither entry matches the record, both keep their layout defaults.
			if(periodList.get(0).getChecked().equals("Y")){
				period_btn1.setChecked(true);
				period_btn1.setBackgroundColor(Color.parseColor("#0092D4"));
				period_btn2.setChecked(false);
				period_btn2.setBackgroundColor(Color.parseColor("#717071"));
			}

			if(periodList.size()>1){
			period_btn2.setTag(periodList.get(1));
			period_btn2.setText(periodList.get(1).getChildName());
			if(periodList.get(1).getChecked().equals("Y")){
				period_btn2.setChecked(true);
				period_btn2.setBackgroundColor(Color.parseColor("#0092D4"));
				period_btn1.setChecked(false);
				period_btn1.setBackgroundColor(Color.parseColor("#717071"));
			}
			}else{
				period_btn2.setVisibility(View.GONE);
			}
		}else{
			period_btnlist.setVisibility(View.GONE);
		}

		distribution_btnlist = (RadioGroup)findViewById(R.id.distribution_btnlist);
		distribution_btn1 = (RadioButton) findViewById(R.id.distribution_btn1);
		distribution_btn2 = (RadioButton) findViewById(R.id.distribution_btn2);
		if(distributionList!=null && distributionList.size()>0){
			distribution_btnlist.setVisibility(View.VISIBLE);
			distribution_btn1.setTag(distributionList.get(0));
			distribution_btn1.setText(distributionList.get(0).getChildName());
			if(distributionList.get(0).getChecked().equals("Y")){
				distribution_btn1.setChecked(true);
				distribution_btn1.setBackgroundColor(Color.parseColor("#0092D4"));
				distribution_btn2.setChecked(false);
				distribution_btn2.setBackgroundColor(Color.parseColor("#717071"));
			}

			if(distributionList.size()>1){
			distribution_btn2.setTag(distributionList.get(1));
			distribution_btn2.setText(distributionList.get(1).getChildName());
			if(distributionList.get(1).getChecked().equals("Y")){
				distribution_btn2.setChecked(true);
				distribution_btn2.setBackgroundColor(Color.parseColor("#0092D4"));
				distribution_btn1.setChecked(false);
				distribution_btn1.setBackgroundColor(Color.parseColor("#717071"));
			}
			}else{
				distribution_btn2.setVisibility(View.GONE);
			}
		}else{
			distribution_btnlist.setVisibility(View.GONE);
		}

		contract_money_txt = (EditText)findViewById(R.id.contract_money_txt);
		contract_money_txt.setText(signedRecord.getAmount());
		money_unit_txt = (TextView)findViewById(R.id.money_unit_txt);
		money_unit_txt.setText(getString(R.string.lab_money_unit)+signedRecord.getUnitName());

		year_limit_txt = (EditText)findViewById(R.id.year_limit_txt);
		year_limit_txt.setText(signedRecord.getPeriod());

		rate_of_return_txt = (EditText)findViewById(R.id.rate_of_return_txt);
		rate_of_return_txt.setText(signedRecord.getRate());

		survey_img1 = (ImageView)findViewById(R.id.survey_img1);
		survey_img2 = (ImageView)findViewById(R.id.survey_img2);
		// Each slot shows questionnaire_img1 when it holds a UUID and questionnaire_img2 when
		// empty.
		if(signedRecord.getSurvey() != null && !signedRecord.getSurvey().equals("")){
			String[] strs = OFUtils.breakStr2Array(signedRecord.getSurvey(), ",");
			if(strs != null && strs.length > 0){
				if(strs.length == 1){
					if(strs[0] != null && !strs[0].equals("")){
						survey_img1.setImageResource(R.drawable.questionnaire_img1);
					}else{
						survey_img1.setImageResource(R.drawable.questionnaire_img2);
					}
					survey_img2.setImageResource(R.drawable.questionnaire_img2);
				}else if(strs.length == 2){
					if(strs[0] != null && !strs[0].equals("")){
						survey_img1.setImageResource(R.drawable.questionnaire_img1);
					}else{
						survey_img1.setImageResource(R.drawable.questionnaire_img2);
					}

					if(strs[1] != null && !strs[1].equals("")){
						survey_img2.setImageResource(R.drawable.questionnaire_img1);
					}else{
						survey_img2.setImageResource(R.drawable.questionnaire_img2);
					}
				}
			}
		}else{
			survey_img1.setImageResource(R.drawable.questionnaire_img2);
			survey_img2.setImageResource(R.drawable.questionnaire_img2);
		}

		identification_card_txt = (EditText)findViewById(R.id.identification_card_txt);
		identification_card_txt.setText(signedRecord.getIdentityno());

		address_txt = (EditText)findViewById(R.id.address_txt);
		address_txt.setText(signedRecord.getAddress());

		remark_txt = (EditText)findViewById(R.id.remark_txt);
		remark_txt.setText(signedRecord.getRemark());
	}


	/**
	 * Dispatches by view id. Radio buttons are checked and recoloured by hand in pairs, and
	 * tapping a survey image records which slot to fill before opening the picker.
	 */
	public void clickButton(View view){		
		if(view.getId() == R.id.titleLeftButton){
			setResult(Activity.RESULT_CANCELED);
			this.finish();
		}else if(view.getId() == R.id.submit_btn){
			getCheckData();
		}else if(view.getId() == R.id.period_btn1){
			period_btn1.setChecked(true);
			period_btn1.setBackgroundColor(Color.parseColor("#0092D4"));
			period_btn2.setChecked(false);
			period_btn2.setBackgroundColor(Color.parseColor("#717071"));
		}else if(view.getId() == R.id.period_btn2){
			period_btn2.setBackgroundColor(Color.parseColor("#0092D4"));
			period_btn2.setChecked(true);
			period_btn1.setBackgroundColor(Color.parseColor("#717071"));
			period_btn1.setChecked(false);
		}else if(view.getId() == R.id.distribution_btn1){
			distribution_btn1.setBackgroundColor(Color.parseColor("#0092D4"));
			distribution_btn1.setChecked(true);
			distribution_btn2.setBackgroundColor(Color.parseColor("#717071"));
			distribution_btn2.setChecked(false);
		}else if(view.getId() == R.id.distribution_btn2){
			distribution_btn2.setBackgroundColor(Color.parseColor("#0092D4"));
			distribution_btn2.setChecked(true);
			distribution_btn1.setBackgroundColor(Color.parseColor("#717071"));
			distribution_btn1.setChecked(false);
		}else if(view.getId() == R.id.survey_img1 ){
			selectImagview = (ImageView)view;
			index = 0;
			takePhoto();
		}else if(view.getId() == R.id.survey_img2 ){
			selectImagview = (ImageView)view;
			index = 1;
			takePhoto();
		}
	}


	private void takePhoto() {
		// A fresh UUID is made each time the dialog opens, and the image file is named by it under
		// IMAGE_BASE_PATH.
		captureImageUUID = UUIDHelper.getUUID();
		captureImagePath = BaseApplication.IMAGE_BASE_PATH+captureImageUUID;
		final String[] DialogItems = new String[]{getString(R.string.btn_open_album),getString(R.string.btn_take_photo)};
		new AlertDialog.Builder(this).setTitle(R.string.msg_select_photo).setItems(DialogItems, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					Intent intentFromGallery = new Intent();
					intentFromGallery.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					intentFromGallery.setType("image/*");  // 设置文件类型
					intentFromGallery.setAction(Intent.ACTION_GET_CONTENT); 
					startActivityForResult(intentFromGallery, 105);
					break;
				case 1:
					// The camera is started after a 100 ms delay rather than at once. The "output"
					// extra makes the camera write the full image to captureImagePath, which is
					// why the camera result needs no returned data.
					new Handler().postDelayed(new Runnable(){
						@Override
						public void run() {
							Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
							intent.putExtra("output", Uri.fromFile(new File(captureImagePath)));
							startActivityForResult(intent, 104); // 启动照相 
						}}, 100);
					break;
				default:
					break;
				}
			}
		}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {				
				dialog.dismiss();				
			}
		}).show();
	}


	/**
	 * Validates fields in order and stops at the first failure with a toast. Each field is written
	 * into updatedObj as soon as it passes, so a later failure leaves earlier edits already
	 * applied. After validation, changed images are uploaded before submitting; with none changed,
	 * the record is posted directly.
	 */
	private void getCheckData(){
		String moneyStr = contract_money_txt.getText().toString();
		if(moneyStr == null || "".equals(moneyStr)){
			Toast.makeText(ModifySignedRecordActivity.this, R.string.msg_input_contract_money2, Toast.LENGTH_SHORT).show();
			return;
		}
		updatedObj.setAmount(moneyStr);

		String yearStr = year_limit_txt.getText().toString();
		if(yearStr == null || "".equals(yearStr)){
			Toast.makeText(ModifySignedRecordActivity.this, R.string.msg_input_contract_year_limit, Toast.LENGTH_SHORT).show();
			return;
		}else{
			// Only the integer part is limited to four characters: "2.5" passes, "12345.5" and
			// "12345" are rejected.
			if(yearStr.contains(".")){
				String[] tem = OFUtils.breakStr2Array(yearStr, ".");
				if(tem[0].length() > 4){
					Toast.makeText(ModifySignedRecordActivity.this, R.string.msg_contract_year_length, Toast.LENGTH_SHORT).show();
					return;
				}
			}else{
				if(yearStr.length() > 4){
					Toast.makeText(ModifySignedRecordActivity.this, R.string.msg_contract_year_length, Toast.LENGTH_SHORT).show();
					return;
				}
			}
		}
		updatedObj.setPeriod(yearStr);

		int rId1 = period_btnlist.getCheckedRadioButtonId();
		// -1 means no button is checked, and the record's existing unit is then kept.
		if(rId1 != -1){
			RadioButton rd1 = (RadioButton)period_btnlist.findViewById(rId1);
			updatedObj.setPeriodunit(((DictionaryDataModel)rd1.getTag()).getChildId());
		}

		String rateOfReturnStr = rate_of_return_txt.getText().toString();
		if(rateOfReturnStr == null || "".equals(rateOfReturnStr)){
			Toast.makeText(ModifySignedRecordActivity.this, R.string.msg_input_contract_rate_of_return, Toast.LENGTH_SHORT).show();
			return;
		}
		updatedObj.setRate(rateOfReturnStr);

		String identificationCardStr = identification_card_txt.getText().toString();
		if(identificationCardStr == null || "".equals(identificationCardStr)){
			Toast.makeText(ModifySignedRecordActivity.this, R.string.msg_identification_card_is_null, Toast.LENGTH_SHORT).show();
			return;
		}else{
			// The number is upper-cased before both the check and storage, so a lower-case final
			// letter still matches [A-Z].
			boolean flag = isIdentificationCardNumberValid(identificationCardStr.toUpperCase(Locale.getDefault()));
			if(!flag){
				return;
			}
		}
		updatedObj.setIdentityno(identificationCardStr.toUpperCase(Locale.getDefault()));

		String addressStr = address_txt.getText().toString();
		if(addressStr == null || "".equals(addressStr)){
			Toast.makeText(ModifySignedRecordActivity.this, R.string.msg_input_contract_address, Toast.LENGTH_SHORT).show();
			return;
		}
		updatedObj.setAddress(addressStr);

		int rId = distribution_btnlist.getCheckedRadioButtonId();
		if(rId != -1){
			RadioButton rd1 = (RadioButton)distribution_btnlist.findViewById(rId);
			updatedObj.setDistribution(((DictionaryDataModel)rd1.getTag()).getChildId());
		}

		String remarkStr = remark_txt.getText().toString();
		updatedObj.setRemark(remarkStr);

		// An empty result means no slot changed; otherwise it holds one or two comma-separated
		// UUIDs to upload.
		String result = checkNeedUpload();
		if(result != null && !"".equals(result)){
			String[] ss = OFUtils.breakStr2Array(result, ",");
			// One UUID: this is the only upload, so the flag is set to submit as soon as it
			// succeeds. If the file is missing, only a toast is shown and nothing is submitted.
			if(ss.length == 1){
				uploadImgSuccess = true;
				String uuid = ss[0];
				String path = BaseApplication.IMAGE_BASE_PATH+ss[0];
				if(checkImage(uuid, path)){
					uploadImage(uuid, path);
				}else{
					MyToast.makeText(ModifySignedRecordActivity.this, R.string.mag_upload_questionnaire_failed, Toast.LENGTH_SHORT).show();
				}
			}else if(ss.length == 2){
				// Two UUIDs: the first upload's success triggers the second through msghandler. If
				// the first file is missing, the second is uploaded as the last one instead.
				uploadImgSuccess = false;
				String uuid = ss[0];
				String path = BaseApplication.IMAGE_BASE_PATH+ss[0];
				if(checkImage(uuid, path)){
					uploadImage(uuid, path);
				}else{
					uploadImgSuccess = true;
					uuid = ss[1];
					path = BaseApplication.IMAGE_BASE_PATH+ss[1];
					if(checkImage(uuid, path)){
						uploadImage(uuid, path);
					}else{
						MyToast.makeText(ModifySignedRecordActivity.this, R.string.mag_upload_questionnaire_failed, Toast.LENGTH_SHORT).show();
					}
				}
			}
		}else{
			sendSubmitDataRequest();
		}
	}


	/**
	 * Returns true for null or empty input, which the caller has already rejected. A 15-character
	 * value must be a nonzero digit, seven digits, a month group, a day group and three digits. An
	 * 18-character value must be a nonzero digit, five digits, a four-digit number not starting
	 * with 0, month and day groups, then four digits or three digits and an uppercase letter. Any
	 * other length fails. Each failure shows its own toast, so the caller only returns.
	 */
	private boolean isIdentificationCardNumberValid(String cardNumber) {
		boolean isValid = true;
		if (cardNumber != null && !cardNumber.equals("")) {
			CharSequence inputStr = cardNumber;
			if (cardNumber.length() == 15) {
				String expression1 = "^[1-9]\\d{7}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])\\d{3}$";
				Pattern pattern = Pattern.compile(expression1);
				Matcher matcher = pattern.matcher(inputStr);
				if (!matcher.matches()) {
					Toast.makeText(ModifySignedRecordActivity.this, R.string.msg_card_invalidate, Toast.LENGTH_SHORT).show();
					isValid = false;
				}
			} else if (cardNumber.length() == 18) {
				String expression2 = "^[1-9]\\d{5}[1-9]\\d{3}((0\\d)|(1[0-2]))(([0|1|2]\\d)|3[0-1])((\\d{4})|\\d{3}[A-Z])$";
				Pattern pattern = Pattern.compile(expression2);
				Matcher matcher = pattern.matcher(inputStr);
				if (!matcher.matches()) {
					Toast.makeText(ModifySignedRecordActivity.this, R.string.msg_card_invalidate, Toast.LENGTH_SHORT).show();
					isValid = false;
				}
			} else {
				Toast.makeText(ModifySignedRecordActivity.this, R.string.msg_card_invalidate, Toast.LENGTH_SHORT).show();
				isValid = false;
			}
		}
		return isValid;
	}


	/**
	 * Returns the UUIDs of changed slots: old {"a",""} and new {"a","b"} give "b", while old
	 * {"a","b"} and new {"c","d"} give "c,d". As a side effect, the record's survey is set to the
	 * non-empty new UUIDs joined by commas, so the first example stores "a,b".
	 */
	private String checkNeedUpload() {
		String result = "";
		if(oldSurveyStr[0].equals(newSurveyStr[0])){
			if(!oldSurveyStr[1].equals(newSurveyStr[1])){
				result = newSurveyStr[1];
			}
		}else{
			result = newSurveyStr[0];
			if(!oldSurveyStr[1].equals(newSurveyStr[1])){
				result += ","+newSurveyStr[1];
			}
		}

		String temp = "";
		if(!newSurveyStr[0].equals("")){
			temp += newSurveyStr[0];
			if(!newSurveyStr[1].equals("")){
				temp += ","+newSurveyStr[1];
			}
		}else{
			if(!newSurveyStr[1].equals("")){
				temp += newSurveyStr[1];
			}
		}
		updatedObj.setSurvey(temp);
		return result;
	}


	/**
	 * True only when the UUID is non-empty and its file exists at the given path.
	 */
	private boolean checkImage(String uuid, String path) {
		boolean canUpload = false;
		if(uuid == null || uuid.equals("")){
		}else{
			File tempFile = new File(path);
			if(!tempFile.exists()){
			}else{
				canUpload = true;
			}			
		}
		return canUpload;
	}


	/**
	 * Starts an asynchronous upload whose outcome arrives in msghandler; exceptions are only
	 * printed.
	 */
	private void uploadImage(String imageUUID, String imagePath) {
		try {
			File file = new File(imagePath);
			int i = (int) file.length();
			if(file.exists()){
			}
			FileUploadManage up = new FileUploadManage(this,msghandler);
			up.startUploadFile(imagePath,imageUUID,0);
		} catch ( Exception e) {
			e.printStackTrace();
		}
	}


	@SuppressLint("HandlerLeak")
	private Handler msghandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1: //回调 - 成功
				if(uploadImgSuccess){
					sendSubmitDataRequest();
				}else{
					uploadImgSuccess = true;
					String[] ss = OFUtils.breakStr2Array(updatedObj.getSurvey(), ",");
					String uuid = ss[1];
					String path = BaseApplication.IMAGE_BASE_PATH+ss[1];
					if(checkImage(uuid, path)){
						uploadImage(uuid, path);
					}else{
						sendSubmitDataRequest();
					}
				}
				break;
			case 2:
				break;
			case 3:
				break;
			case 4:
			}
		}
	};


	private void showWaitBar() {
		waitBar = new MyTransparentDialog(ModifySignedRecordActivity.this, getResources().getString(
				R.string.loading));
		waitBar.setCanceledOnTouchOutside(false);  
		waitBar.setCancelable(false);
		waitBar.show();
	}


	/**
	 * Sends updatedObj, including the survey list set by checkNeedUpload, as the modify request;
	 * submitHandler receives the reply.
	 */
	private void sendSubmitDataRequest(){
		showWaitBar();
		HttpEngine g_httpEngine = new HttpEngine(SettingsModel.instance.getService_Url(), 
				MPContent_Request.getModifyAgreementFormJson_Request(UserModel.instance.getAutoId(), updatedObj)
				, "POST", ModifySignedRecordActivity.this);
		g_httpEngine.setHandlerType(0x00);
		g_httpEngine.setHttpListener(submitHandler);
		HttpTaskPool.getInstance().submit(g_httpEngine); 
	}


	@SuppressLint("HandlerLeak")
	private Handler submitHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(waitBar != null){
				waitBar.dismiss();
			}
			if(msg.what == 1){
				Bundle b = msg.getData();
				byte[] resp = b.getByteArray("resp");
				MPContent_Response.parseModifyAgreementResultFromJson(resp);

				if(!MPContent_Response.handleTimeoutandLockout(ModifySignedRecordActivity.this, HttpMsg.response_st, HttpMsg.response_msg)){
					if(HttpMsg.response_st != null && !"".equals(HttpMsg.response_st)){
						if("0".equals(HttpMsg.response_st)){
							submitSuccess();
						}else{
							MyToast.makeText(ModifySignedRecordActivity.this, HttpMsg.response_msg, Toast.LENGTH_SHORT).show();
						} 
					}else{
						if(HttpMsg.response_msg != null && !HttpMsg.response_msg.equals("")){
							MyToast.makeText(ModifySignedRecordActivity.this, HttpMsg.response_msg, Toast.LENGTH_SHORT).show();
						}else{
							MyToast.makeText(ModifySignedRecordActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
						}
					}
				}
			}else if(msg.what == 2){
				MyToast.makeText(ModifySignedRecordActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
			}
		}
	};


	private void submitSuccess() {
		setResult(RESULT_OK);
		this.finish();
	}


	private void back() {
		setResult(RESULT_CANCELED);
		this.finish();
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key ends with RESULT_CANCELED and consumes the event, so the default back
		// handling does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK) { //按在手机上的返回键 
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A child result code of 999 is passed on unchanged to this activity's caller, and this
		// activity finishes.
		if(resultCode == 999){
			this.setResult(resultCode, data);
			this.finish();
		}else{
			// 105 is the gallery request, which must return a content URI; 104 is the camera
			// request, whose image is already at captureImagePath.
			if(requestCode == 105 && resultCode == Activity.RESULT_OK){
				if(data != null && data.getData() != null){
					getImageSuccess(requestCode, data);					
				}else{
					MyToast.makeText(ModifySignedRecordActivity.this, R.string.mag_find_image_failed, Toast.LENGTH_SHORT).show();
				}
			}else if(requestCode == 104 && resultCode == Activity.RESULT_OK){
				getImageSuccess(requestCode, data);
			}
		}
	}


	/**
	 * Both sources end with a resized image stored at captureImagePath under its UUID. That UUID
	 * is then placed in the slot chosen by index, which makes checkNeedUpload see the slot as
	 * changed. The capture fields are cleared afterwards so a stale path is not reused.
	 */
	private void getImageSuccess(int code, Intent data) {
		if(code ==104){
			//如果是系统拍照，系统拍照结果是保存在了制定路径，选择反馈结果后保存到指定路径
			saveCameraImage(captureImagePath);
		}else if(code ==105){
			String[] proj = {MediaStore.Images.Media.DATA};
			// Looks up the picked item's file path through the media DATA column; any failure
			// along the way shows a toast and leaves the slot unchanged.
			Cursor actualimagecursor = managedQuery(data.getData(),proj,null,null,null);
			if(actualimagecursor == null){
				MyToast.makeText(ModifySignedRecordActivity.this, R.string.mag_find_image_failed, Toast.LENGTH_SHORT).show();
				return;
			}
			//获得图片路径所在列的索引值
			int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			//将光标移至开头 ，这个很重要，不小心很容易引起越界
			if(!actualimagecursor.moveToFirst()){
				MyToast.makeText(ModifySignedRecordActivity.this, R.string.mag_find_image_failed, Toast.LENGTH_SHORT).show();
				return;
			}
			//最后根据索引值获取图片路径
			String oldStr = actualimagecursor.getString(actual_image_column_index);
			if(oldStr == null || !new File(oldStr).exists()){
				MyToast.makeText(ModifySignedRecordActivity.this, R.string.mag_find_image_failed, Toast.LENGTH_SHORT).show();
				return;
			}
			// The gallery file is copied to the capture path first, so the resize never touches
			// the original image.
			copyFile(oldStr, captureImagePath);
			saveCameraImage(captureImagePath);
		}

		if(index == 0){
			newSurveyStr[0] = captureImageUUID;
		}else{
			newSurveyStr[1] = captureImageUUID;
		}
		captureImageUUID = "";
		captureImagePath = "";
		if(selectImagview != null){
			selectImagview.setImageResource(R.drawable.questionnaire_img1);
		}
		selectImagview = null;
	}


	/**
	 * Decodes the file, then scales it: portrait images go to 720x1280, and others keep their
	 * aspect ratio at height 1280, e.g. 1600x1200 gives width 1600*1280/1200 = 1706 after integer
	 * division. The scaled bitmap replaces the file at the same path; any exception is only
	 * logged.
	 */
	private void saveCameraImage(String fileName){
		try {	
			int destWidth = 720;
			int destHeight = 1280;
			Bitmap cameraBitmap = OFUtils.decodeFile(fileName, destWidth, destHeight, true);
			int scrWidth = cameraBitmap.getWidth();
			int srcHeight = cameraBitmap.getHeight();
			Bitmap zoombitmap = null;
			if( scrWidth < srcHeight ){
				destWidth = 720;
				destHeight = 1280;
				zoombitmap = OFUtils.zoomBitmap(cameraBitmap, destWidth, destHeight);

			}else{
				destHeight = 1280;
				int denominator = srcHeight;
				int numerator = scrWidth * destHeight;
				destWidth = numerator/denominator;
				zoombitmap = OFUtils.zoomBitmap(cameraBitmap, destWidth, destHeight);
			}

			File crrentfile = new File(fileName);
			crrentfile.delete();
			OFUtils.saveFile(zoombitmap,fileName);

		}

		catch (Exception e) 
		{
			Log.e("saveCameraImage", "saveCameraImage exception!", e);
		}
	}


	/**
	 * Copies in 1024-byte chunks and prints the running byte total; nothing happens when the
	 * source is missing, and exceptions are only printed.
	 */
	public void copyFile(String oldPath, String newPath) { 
		try { 
			int bytesum = 0; 
			int byteread = 0; 
			File oldfile = new File(oldPath); 
			if (oldfile.exists()) { //文件存在时 
				FileInputStream inStream = new FileInputStream(oldPath); //读入原文件 
				FileOutputStream fs = new FileOutputStream(newPath); 
				byte[] buffer = new byte[1024]; 
				while ( (byteread = inStream.read(buffer)) != -1) { 
					bytesum += byteread; //字节数 文件大小 
					System.out.println(bytesum); 
					fs.write(buffer, 0, byteread); 
				} 
				inStream.close(); 
				fs.close();
			} 
		} 
		catch (Exception e) { 
			e.printStackTrace(); 

		} 
	} 

}
