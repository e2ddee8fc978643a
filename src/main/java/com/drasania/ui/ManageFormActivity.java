/*
 * Loads a dynamic form from the server, shows its fields in a list, lets the user fill each field
 * in a dedicated editor screen or the barcode scanner, and posts the answers back. onCreate reads
 * the launch extras into formId, formContent, title and operateFlag, then sends the download
 * request. downloadHandler parses the reply into dynamicItemList, which initActivity filters and
 * binds to the list. Editor results come back through onActivityResult and update items in that
 * same list. The save button validates mandatory fields and posts the non-group items through
 * submitHandler, which ends the activity with a result.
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.drasania.adapter.DynamicItemListAdapter;
import com.drasania.common.BaseApplication;
import com.drasania.common.SettingsModel;
import com.drasania.common.UserModel;
import com.drasania.http.HttpEngine;
import com.drasania.http.HttpMsg;
import com.drasania.http.HttpTaskPool;
import com.drasania.http.request.MPContent_Request;
import com.drasania.http.response.MPContent_Response;
import com.drasania.model.CheckItemSubOptionBean;
import com.drasania.model.DynamicItemBean;
import com.drasania.mpcontentcore.R;
import com.drasania.utils.BarcodeScanManager;
import com.drasania.utils.DynamicItemHelper;
import com.drasania.utils.ResoureExchange;
import com.drasania.view.MyToast;
import com.drasania.view.MyTransparentDialog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ManageFormActivity extends Activity {
	
	private ListView dynamicitem_listview;
	private DynamicItemListAdapter adapter;
	private DisplayImageOptions options;
	
	private TextView titleTxt; 
	private ImageView left; 
	private ImageView right;
	
	/**
	 * Fields of the form as received and then filtered by initActivity; the adapter, the click
	 * handler, validation, submission and result handling all read or change this one list.
	 */
	private ArrayList<DynamicItemBean> dynamicItemList;
	private Dialog waitBar;
	
	private String from;
	private String formId;
	private String title;
	private String extra;
	private String formContent;
	private String operateFlag;
	/**
	 * Set to true and never reassigned in this class; passed to the adapter and combined with each
	 * item's own flag in clickItem.
	 */
	private boolean isEditable = true;
	/**
	 * Position of the item being scanned, stored before the scanner starts because the request-103
	 * result does not say which item it belongs to.
	 */
	private int scanIndex;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires custom title features to be requested before setContentView, and
		// setFeatureInt to be called after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_dynamicitemlist);
		
		int layoutId = R.layout.mpl_title;
		// The "title_style" meta-data value, when present and non-empty, names a layout that
		// ResoureExchange resolves to replace the default title layout.
		String titleStyle = BaseApplication.instance.getMetaDataValueFromAppByKey("title_style");
		if(titleStyle != null && !"".equals(titleStyle)){
			layoutId = ResoureExchange.getInstance(this).getLayoutId(titleStyle);
		}
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, layoutId);
		
		titleTxt = (TextView)findViewById(R.id.titleText);
		left = (ImageView)findViewById(R.id.titleLeftButton);
		left.setImageResource(R.drawable.title_menu_btn);
		right = (ImageView)findViewById(R.id.titleRightButton);
		right.setVisibility(View.VISIBLE);
		right.setImageResource(R.drawable.icon_save);
		
		Bundle bundle = this.getIntent().getExtras();
		if(bundle != null){
			
			from = bundle.getString("from");
			
			// "mainmenu" launches pass formId and formContent directly in ext1 and ext2; "content"
			// launches carry a JSON string in "extra" whose "formid" key gives the form id. With
			// another "from" value or no extras the fields stay null.
			if("mainmenu".equals(from)){
				
				left.setImageDrawable(getResources().getDrawable(R.drawable.title_menu_btn));
				
				title = bundle.getString("title");
				
				formId = bundle.getString("ext1");
				formContent = bundle.getString("ext2");
				
			}else if("content".equals(from)){
				
				operateFlag = bundle.getString("operate");
				
				left.setImageDrawable(getResources().getDrawable(R.drawable.title_back_btn));
				
				title = bundle.getString("fname");
				extra = bundle.getString("extra");
				
				// If the JSON cannot be parsed, formId stays null and formContent is not set, yet
				// the download request below is still sent.
				try {
					formId = new JSONObject(extra).getString("formid");
					formContent = "";
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		}
		
		titleTxt.setText(title);
		sendDownloadFormRequest();
		
	}
	
	/**
	 * Dismisses any earlier dialog first so only one loading dialog exists; the dialog cannot be
	 * cancelled by touch or back, so it closes only through a handler.
	 */
	private void showWaitBar(){
		if(waitBar != null)
			waitBar.dismiss();
		
		waitBar = new MyTransparentDialog(ManageFormActivity.this, getResources().getString(R.string.loading));
		waitBar.setCanceledOnTouchOutside(false);
		waitBar.setCancelable(false);
		waitBar.show();
	}
	
	private void sendDownloadFormRequest(){
		
		showWaitBar();
		
		// Builds a POST from the user's auto id plus formId and formContent; the reply is
		// delivered to downloadHandler on the main thread.
		HttpEngine httpEngine = new HttpEngine(SettingsModel.instance.getService_Url(), MPContent_Request.getDynamiciItemFormJson_Request(UserModel.instance.getAutoId(),
				formId, formContent), "POST", this);
		
		httpEngine.setHandlerType(0);
		httpEngine.setHttpListener(downloadHandler);
		HttpTaskPool.getInstance().submit(httpEngine);
	}
	
	@SuppressLint("HandlerLeak")
	private Handler downloadHandler = new Handler(){
		@Override
		public void handleMessage(final Message msg) {
			
			if(waitBar != null)
				waitBar.dismiss();
			
			// what 1 carries the raw reply under "resp"; what 2 means the request itself failed.
			if(msg.what == 1) {
				
				dynamicItemList = MPContent_Response.parseDownloadDynamicitemFormResponseFromJson(msg.getData().getByteArray("resp"));
				
				// The status checks below read HttpMsg.response_st and response_msg, static fields
				// on HttpMsg that both handlers read. handleTimeoutandLockout is given the first
				// chance to act on them; when it returns true nothing else happens here.
				if (!MPContent_Response.handleTimeoutandLockout(ManageFormActivity.this, HttpMsg.response_st, HttpMsg.response_msg)) {
					// An empty or null list takes priority over the status code. With no status,
					// the server message is shown, or the generic network error if there is no
					// message; with any status, the message is shown as is.
					if (dynamicItemList == null || dynamicItemList.size() == 0) {
						if (HttpMsg.response_st == null || "".equals(HttpMsg.response_st)) {
							if (HttpMsg.response_msg != null && !HttpMsg.response_msg.equals("")) {
								MyToast.makeText(ManageFormActivity.this, HttpMsg.response_msg, 0).show();
							}else{
								MyToast.makeText(ManageFormActivity.this, R.string.network_error, 0).show();
							}
						} else {
							MyToast.makeText(ManageFormActivity.this, HttpMsg.response_msg, 0).show();
						}
						
						return;
					}
					// Only status "0" with a non-empty list builds the form.
					if ("0".equals(HttpMsg.response_st)) {
						
						initActivity();
						
					} else {
						if (HttpMsg.response_msg != null && !"".equals(HttpMsg.response_msg)) {
							MyToast.makeText(ManageFormActivity.this, HttpMsg.response_msg, 0).show();
						} else {
							MyToast.makeText(ManageFormActivity.this, R.string.network_error, 0).show();
						}
					}
				}
				
			}else if(msg.what == 2) {
				
				MyToast.makeText(ManageFormActivity.this, getString(R.string.network_error), 0).show();
			}
		}
	};
	
	/**
	 * The first item is the form title, not a field.
	 */
	private void initActivity(){
		
		// the first item carries the form title
		DynamicItemBean obj = dynamicItemList.get(0);
		titleTxt.setText(obj.getProplabel());
		
		// Removing the title row keeps list positions aligned with adapter rows, which clickItem
		// and scanIndex rely on.
		dynamicItemList.remove(0);
		
		ArrayList<DynamicItemBean> tempList = new ArrayList<DynamicItemBean>();
		for(int i = 0; i < dynamicItemList.size(); i++) {
			DynamicItemBean temp = dynamicItemList.get(i);
			// Drops hidden items and unlabeled group headers at propindex 0. For example [title, A
			// hidden, G group index 0 label "", B] leaves only [B] after this pass; a group with a
			// label stays.
			if(temp.isHidden() || 
					(temp.getIsGroup().equals("Y") && temp.getPropindex() == 0 && (temp.getProplabel() == null || "".equals(temp.getProplabel())))) {
				tempList.add(temp);
			}
		}
		dynamicItemList.removeAll(tempList);
		
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.result_photo)
				.showImageForEmptyUri(R.drawable.result_photo).cacheInMemory(true)
				.cacheOnDisk(true).build();
		
		dynamicitem_listview = (ListView)findViewById(R.id.dynamicitem_listview);
		adapter = new DynamicItemListAdapter(this, R.layout.checkitemlistitem_text, dynamicItemList, isEditable, options);
		
		// The adapter is attached on the first load only; later calls only send a change
		// notification.
		if(dynamicitem_listview.getAdapter() == null) {
			
			dynamicitem_listview.setAdapter(adapter);
			
		}else{
			
			adapter.notifyDataSetChanged();
		}
		
		dynamicitem_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				clickItem(arg2);
			}
		});
	}
	
	private void clickItem(int index) {
		
		// Read-only when the item itself is not editable or the screen is not editable; only when
		// both flags are true can an editor open.
		boolean isReadonly = !dynamicItemList.get(index).isEditable() ? true : isEditable ? false : true;
		
		if(!isReadonly) {
			
			// Input types are compared case-insensitively. Each editor gets the item serialized
			// under "checkitem" and uses request code 102, so onActivityResult handles every
			// editor the same way.
			if(dynamicItemList.get(index).getInputtype().equalsIgnoreCase("picture")){
				
				Intent intent = new Intent(ManageFormActivity.this, CheckItemSubmitImageActivity.class);
				intent.putExtra("checkitem", dynamicItemList.get(index));
				// The picture editor also receives a one-element String array under "images".
				intent.putExtra("images", new String[1]);
				startActivityForResult(intent, 102);
				
			}else if(dynamicItemList.get(index).getInputtype().equalsIgnoreCase("decimal")
					|| dynamicItemList.get(index).getInputtype().equalsIgnoreCase("integer")
					|| dynamicItemList.get(index).getInputtype().equalsIgnoreCase("text")
					|| dynamicItemList.get(index).getInputtype().equalsIgnoreCase("input")){
				
				Intent intent = new Intent(ManageFormActivity.this, CheckItemSubmitTextActivity.class);
				intent.putExtra("checkitem", dynamicItemList.get(index));
				startActivityForResult(intent, 102);
				
			}else if(dynamicItemList.get(index).getInputtype().equalsIgnoreCase("select")){
				
				Intent intent = new Intent(ManageFormActivity.this, CheckItemSubmitSingleChoiceListActivity.class);
				intent.putExtra("checkitem", dynamicItemList.get(index));
				startActivityForResult(intent, 102);
				
			}else if(dynamicItemList.get(index).getInputtype().equalsIgnoreCase("checkbox")){
				
				Intent intent = new Intent(ManageFormActivity.this, CheckItemSubmitMultipleChoiceListActivity.class);
				intent.putExtra("checkitem", dynamicItemList.get(index));
				startActivityForResult(intent, 102);
				
			}else if(dynamicItemList.get(index).getInputtype().equalsIgnoreCase("signature")){
				
				Intent intent = new Intent(ManageFormActivity.this, CheckItemSubmitSignatureActivity.class);
				intent.putExtra("checkitem", dynamicItemList.get(index));
				startActivityForResult(intent, 102);
				
			}else if(dynamicItemList.get(index).getInputtype().equalsIgnoreCase("barcode")){
				
				scanIndex = index;
				// The scan uses request code 103 and is limited to the listed one-dimensional
				// barcode formats.
				BarcodeScanManager barcodeManager = new BarcodeScanManager(this, 103);
				barcodeManager.invokeBarcodeScan("UPC_A,UPC_E,EAN_8,EAN_13,CODE_39,CODE_93,CODE_128,ITF,RSS_14,RSS_EXPANDED");
				
			}else if(dynamicItemList.get(index).getInputtype().equalsIgnoreCase("date")){
				
				Intent intent = new Intent(ManageFormActivity.this, CheckItemSubmitDateActivity.class);
				intent.putExtra("checkitem", dynamicItemList.get(index));
				startActivityForResult(intent, 102);
				
			}else if(dynamicItemList.get(index).getInputtype().equalsIgnoreCase("time")){
				
				Intent intent = new Intent(ManageFormActivity.this, CheckItemSubmitTimeActivity.class);
				intent.putExtra("checkitem", dynamicItemList.get(index));
				startActivityForResult(intent, 102);
				
			}else if(dynamicItemList.get(index).getInputtype().equalsIgnoreCase("datetime")){
				Intent intent = new Intent(ManageFormActivity.this, CheckItemSubmitDateTimeActivity.class);
				intent.putExtra("checkitem", dynamicItemList.get(index));
				startActivityForResult(intent, 102);
				
			}else if(dynamicItemList.get(index).getInputtype().equalsIgnoreCase("range")){
				
				Intent intent = new Intent(ManageFormActivity.this, CheckItemSubmitRangeActivity.class);
				intent.putExtra("checkitem", dynamicItemList.get(index));
				startActivityForResult(intent, 102);
				
			}else if(dynamicItemList.get(index).getInputtype().equalsIgnoreCase("location")){
				
			}
		}
	}
	
	/**
	 * Returns the first item whose optional flag is "M" and whose value is null or empty, or null
	 * when none matches or the list is null or empty. For example, with items [X optional "" value
	 * "", Y optional "M" value "", Z optional "M" value "5"], Y is returned.
	 */
	private DynamicItemBean getEmptyCheckItemResult(){
		
		DynamicItemBean checkItemBean = null;
		
		if (dynamicItemList != null && dynamicItemList.size() > 0) {
			
			for (int i = 0; i < dynamicItemList.size(); i++) {
				
				if (dynamicItemList.get(i).getOptional() != null &&!dynamicItemList.get(i).getOptional().equals("")) {
					
					if(dynamicItemList.get(i).getOptional().equals("M")
							&& (dynamicItemList.get(i).getPropvalue() == null || dynamicItemList.get(i).getPropvalue().equals(""))){
						
						checkItemBean = dynamicItemList.get(i);
						break;
					}
				}
			}
		}
		
		return checkItemBean;
	}
	
	private void sendSubmitFormRequest(){
		
		if(dynamicItemList == null) {
			return;
		}
		
		// Group headers are left out of the payload; only field items are sent.
		final ArrayList<DynamicItemBean> list = new ArrayList<DynamicItemBean>();
		for(DynamicItemBean obj : dynamicItemList) {
			if(!obj.getIsGroup().equals("Y")) {
				list.add(obj);
			}
		}
		
		DynamicItemBean dynamicItemBean = getEmptyCheckItemResult();;
		
		// The first missing mandatory field stops the submission; its label replaces "XXX" in the
		// message, and the wait bar is shown only when every mandatory field has a value.
		if(dynamicItemBean != null){
			
			String msg = getString(R.string.msg_checkitem_empty_msg);
			
			msg = msg.replace("XXX", dynamicItemBean.getProplabel());
			MyToast.makeText(ManageFormActivity.this, msg, 0).show();
			
			return;
			
		}else{
			showWaitBar();
		}
		
		HttpEngine httpEngine;
		
		// The "riskAppraisal" operate flag, which comes only from a "content" launch, picks a
		// different request builder; both send the same user id, form id, form content and
		// filtered list.
		if(operateFlag != null && operateFlag.equals("riskAppraisal")) {
			
			httpEngine = new HttpEngine(SettingsModel.instance.getService_Url(), 
					MPContent_Request.submitRiskAppraisalResultJson_Request(UserModel.instance.getAutoId(), formId, formContent, list), "POST", this);
			
		}else {
			
			httpEngine = new HttpEngine(SettingsModel.instance.getService_Url(), 
					MPContent_Request.submitDynamiciItemFormJson_Request(UserModel.instance.getAutoId(), formId, formContent, list), "POST", this);
		}
			
		httpEngine.setHandlerType(0);
		httpEngine.setHttpListener(submitHandler);
		HttpTaskPool.getInstance().submit(httpEngine);
	}
	
	@SuppressLint("HandlerLeak")
	private Handler submitHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			
			super.handleMessage(msg);
			
			if(waitBar != null)
				waitBar.dismiss();
			
			if (msg.what == 1) {
				
				String content = "";
				
				// Only the risk-appraisal parser returns content; for plain forms content stays ""
				// and is not used in submitFormSuccess.
				if (operateFlag != null && operateFlag.equals("riskAppraisal")){
				
					content = MPContent_Response.parseRiskAppraisalResultResponseFromJson(msg.getData().getByteArray("resp"));
					
				}else {
					MPContent_Response.parseSubmitDynamicitemFormResponseFromJson(msg.getData().getByteArray("resp"));
				}
				
				if (!MPContent_Response.handleTimeoutandLockout(ManageFormActivity.this, HttpMsg.response_st, HttpMsg.response_msg)) {
					// Status "0" is success; any other status shows the server message or, when
					// there is none, the network error.
					if ("0".equals(HttpMsg.response_st)) {
						
						MyToast.makeText(ManageFormActivity.this, R.string.submit_success, 0).show();
						
						submitFormSuccess(content);
						
					} else {
						if (HttpMsg.response_msg != null && !"".equals(HttpMsg.response_msg)) {
							MyToast.makeText(ManageFormActivity.this, HttpMsg.response_msg, 0).show();
						}else{
							MyToast.makeText(ManageFormActivity.this, R.string.network_error, 0).show();
						}
					}
				}
			} else if (msg.what == 2) {
				
				MyToast.makeText(ManageFormActivity.this, R.string.network_error, 0).show();
			}

		}
	};
	
	/**
	 * Risk-appraisal callers get the parsed content under "content"; other callers get only result
	 * code 0.
	 */
	private void submitFormSuccess(String content){
		
		if(operateFlag != null && operateFlag.equals("riskAppraisal")) {
			
			Intent intent = new Intent();
			intent.putExtra("content", content);
			setResult(0, intent);
			ManageFormActivity.this.finish();
			
		}else{
			
			setResult(0);
			ManageFormActivity.this.finish();
		}
	}
	
	/**
	 * Public with a View parameter, as an XML onClick target needs; the left button leaves with
	 * result -1 and the right button submits.
	 */
	public void clickButton(View target){
		
		if(target.getId() == R.id.titleLeftButton){
			
			setResult(-1);
			ManageFormActivity.this.finish();
			
		}else if(target.getId() == R.id.titleRightButton){
			
			sendSubmitFormRequest();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		
		boolean isConsume = false;

		switch (keyCode) {
		// Back is consumed here and ends the activity with the same -1 result as the left title
		// button; other keys go to the default handling.
		case KeyEvent.KEYCODE_BACK:

			setResult(-1);
			ManageFormActivity.this.finish();
			
			isConsume = true;
			break;
		default:
			isConsume = super.onKeyDown(keyCode, msg);
			break;
		}

		return isConsume;
	}

	/**
	 * Copies the edited value onto every list item with the same propkey, updating only when the
	 * stored value is null or differs.
	 */
	private void refreshCheckItem(Intent data){
		
		Bundle bundle = data.getExtras();
		if(bundle != null){
			
			DynamicItemBean checkItemBean = (DynamicItemBean)bundle.getSerializable("checkitem");
			
			if(checkItemBean != null){
				
				for(int i = 0; i < dynamicItemList.size(); i++){
					
					DynamicItemBean temp = dynamicItemList.get(i);
					if(temp.getPropkey().equals(checkItemBean.getPropkey())){
						
						if(temp.getPropvalue() == null || !temp.getPropvalue().equals(checkItemBean.getPropvalue())){
							
							temp.setPropvalue(checkItemBean.getPropvalue());
						}						
					}
				}
				
				// For items with options, the first sub-option whose code equals the new value and
				// is non-empty is marked "Y"; later matches are not examined.
				if(checkItemBean.getItemOptionBeans() != null && checkItemBean.getItemOptionBeans().length > 0) {
					ArrayList<CheckItemSubOptionBean> menulist = DynamicItemHelper.getSubOptionList(checkItemBean);
					for(int i = 0; i < menulist.size(); i++){
						if(menulist.get(i).getCode().equals(checkItemBean.getPropvalue())){
							if(menulist.get(i).getCode() != null && !menulist.get(i).getCode().equals("")){
								menulist.get(i).setChecked("Y");
							}
							break;
						}
					}
				}
				
			}
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		
		// Result code 999 from any child screen is passed straight to this activity's caller, with
		// its data, before any request-code handling.
		if(resultCode == 999) {
			
			setResult(resultCode, data);
			finish();
			
		}else{
			
			if (requestCode == 102) {
				
				// A cancelled editor may return no data; then the list is left unchanged.
				if(data != null) {
					refreshCheckItem(data);
					adapter.notifyDataSetChanged();
				}
				
			} else if (requestCode == 103) {
				
				// Only RESULT_OK scans update a field: the "SCAN_RESULT" text becomes the value of
				// the item at scanIndex, and the list is redrawn.
				if (resultCode == RESULT_OK) {
					String contents = data.getStringExtra("SCAN_RESULT");
					String format = data.getStringExtra("SCAN_RESULT_FORMAT");
					byte[] rawBytes = data.getByteArrayExtra("SCAN_RESULT_BYTES");
					int intentOrientation = data.getIntExtra("SCAN_RESULT_ORIENTATION", Integer.MIN_VALUE);
					Integer orientation = (intentOrientation == Integer.MIN_VALUE) ? null : intentOrientation;
					String errorCorrectionLevel = data.getStringExtra("SCAN_RESULT_ERROR_CORRECTION_LEVEL");
					dynamicItemList.get(scanIndex).setPropvalue(contents);
					
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
}
