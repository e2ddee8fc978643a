/*
 * Shows the user's credit balance and expiry date, and lets the user top up with a serial number
 * and a card password. Both the balance request and the top-up request are POSTed to the service
 * URL through HttpTaskPool. Each shows the shared wait dialog and gets its result on its own
 * Handler: what 1 carries the response bytes under "resp" and what 2 means a failure. A response
 * whose st is "0" fills the credit fields. A successful top-up also clears the inputs and shows a
 * summary dialog. The back extra decides whether the title button shows a back icon or a menu
 * icon, and whether confirming that dialog closes the screen.
 */
package com.drasania.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.drasania.common.SettingsModel;
import com.drasania.common.UserModel;
import com.drasania.http.HttpEngine;
import com.drasania.http.HttpTaskPool;
import com.drasania.http.request.Credit_Request;
import com.drasania.http.response.Credit_Response;
import com.drasania.model.MyCreditRespModel;
import com.drasania.mpcontentcore.R;
import com.drasania.view.MyToast;
import com.drasania.view.MyTransparentDialog;

@SuppressLint("HandlerLeak")
public class MP_MyCreditActivity extends Activity{
	/**
	 * Both send methods share this field and each one replaces it with a new dialog, so the
	 * handlers dismiss whichever dialog was created last.
	 */
	private Dialog g_waitBar = null;
	private MyCreditRespModel myCreditModel;
	private TextView tvCredit;
	private TextView tvValidDate;
	private TextView tvUserName;
	//标题栏按钮状态 true：返回   false：菜单
	private Boolean back = false;
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_mycredit);

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.mpl_custom_title);
		TextView title = (TextView) findViewById(R.id.customer_title);

		Button backBtn = (Button) findViewById(R.id.customer_title_back_btn);
		backBtn.setVisibility(View.VISIBLE);
		
		// The menu icon is the default, and onCreate swaps in the back icon only when back is
		// true.
		backBtn.setBackgroundResource(R.drawable.title_menu_btn);
		Button rightBtn = (Button) findViewById(R.id.customer_title_rightbutton);
		rightBtn.setBackgroundResource(R.drawable.title_refresh_btn);
		rightBtn.setVisibility(View.GONE);
		
		
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			String titlestr=bundle.getString("title");
			if(titlestr!=null){
				title.setText(titlestr);
			}else{
				// The default title is used only when extras exist but carry no title; with no
				// extras at all, the title keeps the layout's text.
				title.setText(R.string.credit_mycredit);
			}
			
			back=bundle.getBoolean("back",false);
			
		}
		if(back){
			backBtn.setBackgroundResource(R.drawable.title_back_btn);
		}
		
		tvCredit = (TextView) findViewById(R.id.user_credit);
		tvValidDate = (TextView) findViewById(R.id.credit_validdate);
		tvUserName = (TextView) findViewById(R.id.user_name);
		tvUserName.setText(UserModel.instance.getUserName());
		
		TextView tvHelpLink=(TextView)findViewById(R.id.credit_help_link);
		// The underline comes from the paint flag, while getSpannableString colours the #help
		// placeholder red once the help text is put in.
		tvHelpLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tvHelpLink.setText(getSpannableString(getString(R.string.credit_help_link), "#help", getString(R.string.credit_help)));
		//如果是脱机版不请求积分信息
		if(UserModel.instance.isOfflineMode()){
			rightBtn.setVisibility(View.GONE);
		}else{
			sendGetMyCreditRequest();
		}
	}
	
	/**
	 * 初始化用户积分信息
	 * @param resp
	 */
	private void initCreditInfo(MyCreditRespModel resp){
		// A null response changes nothing. The expiry date is skipped when it is null or the
		// literal text null, so an earlier value stays on screen.
		if(resp != null){
			tvCredit.setText(resp.getCredit()+"");
			if(resp.getValidDate()!= null && !resp.getValidDate().equals("null")){
				tvValidDate.setText(resp.getValidDate());
			}
		}
		
	}
	
	/**
	 * 重置充值信息输入
	 */
	private void resetRechargeInput(){
		EditText etSN=(EditText)findViewById(R.id.serialno);
		EditText etPWD=(EditText)findViewById(R.id.cardpwd);
		// Both views are null-checked before clearing, so the method does nothing for an input the
		// layout lacks.
		if(etSN != null){
			etSN.setText(null);
		}
		if(etPWD != null){
			etPWD.setText(null);
		}
	}
	
	
	private void backEvent(){
		setResult(RESULT_OK);
		finish();
	}
	
	/**
	 * 事件：显示帮助信息
	 * @param target
	 */
	public void helpClick(View target) {
		// Help type text shows the content, read as HTML, inline in the help panel; help type html
		// opens MP_CreditHelpActivity with that content as the URL. Before a balance response has
		// arrived, or for any other type, the click does nothing.
		if(myCreditModel != null && myCreditModel.getHelpType().equals("text")){
			findViewById(R.id.credit_help_text_layout).setVisibility(View.VISIBLE);
			TextView tvHelp=(TextView)findViewById(R.id.credit_helpcontent);
			tvHelp.setText(Html.fromHtml(myCreditModel.getHelpContent()));
		}else if(myCreditModel != null && myCreditModel.getHelpType().equals("html")){
			Intent intent=new Intent(this,MP_CreditHelpActivity.class);
			intent.putExtra("helpurl", myCreditModel.getHelpContent());
			startActivity(intent);
		}
	}
	
	/**
	 * 事件：返回事件并关闭当前页面
	 * @param target
	 */
	public void backClick(View target) {
		int clickId = target.getId();
		if (clickId == R.id.customer_title_back_btn) {
			backEvent();
		}
	}
	/**
	 * 事件：刷新用户积分信息
	 * @param target
	 */
	public void rightClick(View target){
		if(target.getId()==R.id.customer_title_rightbutton){
			sendGetMyCreditRequest();
		}
	}
	/**
	 * 事件：充值
	 * @param target
	 */
	public void rechargeClick(View target){
		EditText etSN=(EditText)findViewById(R.id.serialno);
		EditText etPWD=(EditText)findViewById(R.id.cardpwd);
		// Focus moves to the first empty field, and the top-up request is sent only when both
		// fields hold text.
		if(etSN.getText().toString()!= null && !etSN.getText().toString().equals("")){
			if(etPWD.getText().toString() != null && !etPWD.getText().toString().equals("")){
				sendReChargeCreditRequest(etSN.getText().toString(),etPWD.getText().toString());
			}else{
				etPWD.requestFocus();
			}
		}else{
			etSN.requestFocus();
		}
	}
	
	/**
	 * 发送获取用户积分信息请求
	 */
	private void sendGetMyCreditRequest() {
		String url=SettingsModel.instance.getService_Url();
		// The request body comes from the user's auto id, and responses go to handler, not
		// chargehandler.
		final HttpEngine httpEngine = new HttpEngine(url, Credit_Request.getMyCreditJson_Request(UserModel.instance.getAutoId()), "POST",this);
		httpEngine.setHttpListener(handler);
		g_waitBar = new MyTransparentDialog(this,getString(R.string.loading));
		g_waitBar.setOnCancelListener(new OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				if (httpEngine != null) {
					httpEngine.setCancel(true);
				}
			}
		});
		// Because the dialog cannot be cancelled, the back key does not dismiss it during the
		// balance fetch. The top-up dialog keeps the default, so cancelling it sets the engine's
		// cancel flag.
		g_waitBar.setCancelable(false);
		g_waitBar.show();
		HttpTaskPool.getInstance().submit(httpEngine);
	}
	
	/**
	 * 发送用户积分充值请求
	 * @param serialNo
	 * @param password
	 */
	private void sendReChargeCreditRequest(String serialNo,String password) {
		String url=SettingsModel.instance.getService_Url();
		final HttpEngine httpEngine = new HttpEngine(url, Credit_Request.getReChargeCreditJson_Request(UserModel.instance.getAutoId(),serialNo,password), "POST",this);
		httpEngine.setHttpListener(chargehandler);
		g_waitBar = new MyTransparentDialog(this,getString(R.string.loading));
		g_waitBar.setOnCancelListener(new OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				if (httpEngine != null) {
					httpEngine.setCancel(true);
				}
			}
		});
		g_waitBar.show();
		HttpTaskPool.getInstance().submit(httpEngine);
	}
	
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				// The parsed model is kept in myCreditModel, which helpClick reads later.
				myCreditModel = Credit_Response.parseGetMyCreditFromJson(msg.getData().getByteArray("resp"));
				if (myCreditModel == null) {
					g_waitBar.dismiss();
					MyToast.makeText(MP_MyCreditActivity.this,R.string.common_network_error, Toast.LENGTH_SHORT).show();
					return;
				}
				// When the helper returns true it has already handled the timeout or lockout
				// status, so only the dialog is closed here.
				if (Credit_Response.handleTimeoutandLockout(MP_MyCreditActivity.this, myCreditModel.getSt(), myCreditModel.getMsg())) {
					g_waitBar.dismiss();
					return;
				}
				g_waitBar.dismiss();
				if ("0".equals(myCreditModel.getSt())) {
					initCreditInfo(myCreditModel);
				} else {
					MyToast.makeText(MP_MyCreditActivity.this,myCreditModel.getMsg(),Toast.LENGTH_SHORT).show();
				}
			} else if (msg.what == 2) {
				g_waitBar.dismiss();
				MyToast.makeText(MP_MyCreditActivity.this,R.string.common_network_error, Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	
	@SuppressLint("HandlerLeak")
	private Handler chargehandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				// Unlike the balance handler, this handler keeps the parsed model in a local
				// variable, so myCreditModel and the help content stay from the last balance
				// fetch.
				MyCreditRespModel chargeResp = Credit_Response.parseReChargeCreditRespFromJson(msg.getData().getByteArray("resp"));
				if (chargeResp == null) {
					g_waitBar.dismiss();
					MyToast.makeText(MP_MyCreditActivity.this,R.string.common_network_error, Toast.LENGTH_SHORT).show();
				} else {
					g_waitBar.dismiss();
					if(Credit_Response.handleTimeoutandLockout(MP_MyCreditActivity.this, chargeResp.getSt(), chargeResp.getMsg())){
						return;
					}
					if ("0".equals(chargeResp.getSt())) {
						// Runs in this order: the fields are updated from the top-up response,
						// both inputs are cleared, and then the summary dialog opens.
						initCreditInfo(chargeResp);
						resetRechargeInput();
						showReChargeSuccessMsg(chargeResp);
					} else {
						MyToast.makeText(MP_MyCreditActivity.this,chargeResp.getMsg(),Toast.LENGTH_SHORT).show();
					}
				}
			} else if (msg.what == 2) {
				g_waitBar.dismiss();
				MyToast.makeText(MP_MyCreditActivity.this,R.string.common_network_error, Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	/**
	 * 充值成功提示信息
	 */
	private void showReChargeSuccessMsg(MyCreditRespModel resp){
		// Each of the three resource strings has its placeholder replaced and coloured red, and
		// the three are joined into one message. A null expiry date is shown as empty text.
		SpannableStringBuilder sb1 = getSpannableString(getString(R.string.creditrecharge_success_msg_line1), "#newcredit", resp.getReCharge()+"");
		SpannableStringBuilder sb2= getSpannableString(getString(R.string.creditrecharge_success_msg_line2), "#credit", resp.getCredit()+"");
		SpannableStringBuilder sb3= getSpannableString(getString(R.string.creditrecharge_success_msg_line3), "#validdate", resp.getValidDate() != null ? resp.getValidDate() : "");
		
		new AlertDialog.Builder(this)
		.setTitle(getString(R.string.simpledialog_title))
		.setMessage(sb1.append(sb2).append(sb3))
		.setPositiveButton(R.string.credit_recharge_confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) { 
				// Closes the screen with RESULT_OK only when it was opened with back set;
				// otherwise the dialog simply closes.
				if(back){
					backEvent();
				}
			}
		})
		.show();
	}
	
	
	/**
	 * Replaces every occurrence of src with dest, but colours only where the first one was. For
	 * example msg "Credit: #credit pts", src "#credit" and dest "120" give index 8, the text
	 * "Credit: 120 pts" and a red span from 8 to 11. msg must contain src, since an index of -1 is
	 * not a valid span start.
	 */
	private SpannableStringBuilder getSpannableString(String msg,String src,String dest){
		int temp = msg.indexOf(src, 0);
		String s = msg.replace(src, dest);
		SpannableStringBuilder style=new SpannableStringBuilder(s);  
		style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)),temp,temp+dest.length(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		return style;
	}
	
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// The back key is always consumed and finishes through backEvent with RESULT_OK.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ret = true;
			backEvent();
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
}
