/*
 * Shows read-only details of the SubLeavelModel passed as the "subLeavel" serializable extra and
 * posts an intention text and a remark for that user. onCreate sets up the title and reads the
 * extra, and initView fills the fields. The submit button runs getCheckData, which requires a
 * non-empty intention before sendSubmitDataRequest posts both texts. submitHandler shows the
 * server message and closes with RESULT_OK when the status is "0"; both back paths close with
 * RESULT_CANCELED.
 */
package com.drasania.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.drasania.model.SubLeavelModel;
import com.drasania.mpcontentcore.R;
import com.drasania.utils.ResoureExchange;
import com.drasania.view.MyToast;
import com.drasania.view.MyTransparentDialog;

public class EditRemarkActivity extends Activity {
	private Dialog waitBar;
	private EditText customer_intention_edit;
	private EditText remark_edit;
	private SubLeavelModel subLeavel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title must be requested before setContentView for the setFeatureInt call
		// below to work.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		this.setContentView(R.layout.activity_editremark);
		
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN); // 不显示软件盘
		
		int titleId = R.layout.mpl_title;
		String titleStyle = BaseApplication.instance.getMetaDataValueFromAppByKey("title_style");
		// A non-empty "title_style" metadata value selects another title layout; otherwise
		// mpl_title is used.
		if(titleStyle != null && !"".equals(titleStyle)){
			titleId = ResoureExchange.getInstance(this).getLayoutId(titleStyle);
		}
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, titleId);
		TextView title_txt = (TextView)findViewById(R.id.titleText);
		title_txt.setText(R.string.title_add_remark);
		
		ImageView titleRightButton = (ImageView)findViewById(R.id.titleRightButton);
		titleRightButton.setVisibility(View.INVISIBLE);

		// The extra must be present, because initView reads it without a null check.
		subLeavel = (SubLeavelModel)getIntent().getSerializableExtra("subLeavel");
		
		initView();
	}
	
	private void initView(){
		TextView name_txt = (TextView)findViewById(R.id.name_txt);
		name_txt.setText(subLeavel.getUserName());
		
		TextView sex_txt = (TextView)findViewById(R.id.sex_txt);
		// Only gender 1 shows the man label; any other value, including 0, shows the woman label.
		if(subLeavel.getGender() == 1){
			sex_txt.setText(getString(R.string.sex_man));
		}else{
			sex_txt.setText(getString(R.string.sex_woman));
		}
		
		TextView join_date_txt = (TextView)findViewById(R.id.join_date_txt);
		join_date_txt.setText(subLeavel.getCreateTime());
		
		TextView salesman_name_txt = (TextView)findViewById(R.id.salesman_name_txt);
		salesman_name_txt.setText(subLeavel.getSalesman());
		
		customer_intention_edit = (EditText)findViewById(R.id.customer_intention_edit);
		remark_edit = (EditText)findViewById(R.id.remark_edit);
	}

	private void getCheckData() {
		String intentionStr = customer_intention_edit.getText().toString();
		// An empty intention shows a toast and sends nothing; the remark may be left empty.
		if (!(intentionStr != null && !"".equals(intentionStr))) {
			Toast.makeText(this, R.string.msg_input_contract_number,Toast.LENGTH_SHORT).show();
		}else{
			String remarkStr = remark_edit.getText().toString();
			sendSubmitDataRequest(intentionStr, remarkStr);
		}
	}
	
	private void showWaitBar(){
		// Each submit creates a new dialog stored in waitBar, which submitHandler dismisses.
		waitBar = new MyTransparentDialog(this ,getResources().getString(R.string.loading));
		waitBar.setCanceledOnTouchOutside(false);
		waitBar.setCancelable(false);
		waitBar.show();
	}
	
	private void sendSubmitDataRequest(String prospect, String remarks) {
		showWaitBar();
		HttpEngine g_httpEngine = new HttpEngine(SettingsModel.instance.getService_Url(), 
				MPContent_Request.getAddRemarkJson_Request(UserModel.instance.getAutoId(), new StringBuilder(String.valueOf(subLeavel.getUserId())).toString(), prospect, remarks), "POST", this);
		g_httpEngine.setHandlerType(0);
		// Replies arrive on submitHandler: what 1 carries the "resp" bytes and what 2 means a
		// network failure.
		g_httpEngine.setHttpListener(submitHandler);
		HttpTaskPool.getInstance().submit(g_httpEngine);
	}
	
	@SuppressLint("HandlerLeak")
	private Handler submitHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The dialog is dismissed first, so it closes on every outcome, including the early
			// return.
			if(waitBar != null){
				waitBar.dismiss();
			}
			if (msg.what == 1) {
				MPContent_Response.parseAddReamrkResponseFromJson(msg.getData().getByteArray("resp"));

				// The status checks below read HttpMsg fields after the response bytes have been
				// parsed.
				if (MPContent_Response.handleTimeoutandLockout(EditRemarkActivity.this, HttpMsg.response_st, HttpMsg.response_msg)) {
					return;
				} else if (HttpMsg.response_st != null && !"".equals(HttpMsg.response_st)) {
					// The server message is shown for any non-empty status, including success;
					// only "0" closes the screen.
					MyToast.makeText(EditRemarkActivity.this, HttpMsg.response_msg, Toast.LENGTH_SHORT).show();
					if ("0".equals(HttpMsg.response_st)){
						submitSuccess();
					}
				} else if (HttpMsg.response_msg != null && !HttpMsg.response_msg.equals("")) {
					MyToast.makeText(EditRemarkActivity.this, HttpMsg.response_msg, Toast.LENGTH_SHORT).show();
				} else {
					MyToast.makeText(EditRemarkActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
				}
			} else if (msg.what == 2) {
				MyToast.makeText(EditRemarkActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	private void submitSuccess(){
		// RESULT_OK tells the caller that the remark was saved.
		setResult(Activity.RESULT_OK);
		finish();
	}
	
	private void back(){
		// RESULT_CANCELED tells the caller that nothing was submitted.
		setResult(Activity.RESULT_CANCELED);
		finish();
	}
	
	public void clickButton(View view){
		if (view.getId() == R.id.titleLeftButton) {
			back();
		}else if(view.getId() == R.id.submit_btn){
			getCheckData();
		}
	}
	
	/**
	 * The back key leaves through back(), so it also returns RESULT_CANCELED, and the event is
	 * consumed.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

}
