/*
 * Shows the items of one check object as a confirmation list, then uploads every stored batch
 * result when the user presses submit. onCreate reads the destination and check object from the
 * intent extras, getMenuList prepares their item beans, and the adapter displays them. Submitting
 * opens a non-cancelable wait dialog and posts a request built from stored results tagged "B". The
 * reply comes back to checkobjectresulthandler, which always dismisses that dialog. On success it
 * marks the stored results and jumps back to MPC_SurveyResultListActivity.
 */
package com.drasania.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.drasania.adapter.MPC_SurveyResultConfirmAdapter;
import com.drasania.common.SettingsModel;
import com.drasania.common.UserModel;
import com.drasania.http.HttpEngine;
import com.drasania.http.HttpMsg;
import com.drasania.http.HttpTaskPool;
import com.drasania.http.request.MPCRequest;
import com.drasania.http.request.RequestCommon;
import com.drasania.http.response.MPCResponse;
import com.drasania.model.MPC_CheckItemBean;
import com.drasania.model.MPC_CheckObjectBatchResultBean;
import com.drasania.model.MPC_CheckObjectBean;
import com.drasania.model.VP_DestinationBean;
import com.drasania.mpccore.R;
import com.drasania.service.MPC_SurveyObjectResultService;
import com.drasania.sync.MPC_CheckObjectResultUpload;
import com.drasania.utils.CheckItemHelper;
import com.drasania.view.MyToast;
import com.drasania.view.MyTransparentDialog;

import java.util.ArrayList;

public class MPC_SurveyResultConfirmActivity extends Activity {
	
	/**
	 * Set by showWaitBar before each request, and dismissed on every branch of the handler, so a
	 * reply must never arrive before showWaitBar has run.
	 */
	private Dialog g_waitBar = null;
	
	private MPC_SurveyResultConfirmAdapter listadapter;
	private ListView listview;
	
	/**
	 * Holds the same bean instances as the check object's array, so the defaults set in
	 * getMenuList also change the check object passed in.
	 */
	private ArrayList<MPC_CheckItemBean> menulist;
	private TextView outletName;
	private TextView mpc_checkobject_desc;
	private VP_DestinationBean destinationBean;
	private MPC_CheckObjectBean checkObjectBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.mpc_surveyconfirmlist);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.mpl_custom_title);
		
		TextView title=(TextView) findViewById(R.id.customer_title);
		title.setText(R.string.survey_confirm);
		Button backBtn=(Button) findViewById(R.id.customer_title_back_btn);
		backBtn.setVisibility(View.VISIBLE);
		
		
		Button rightBtn=(Button) findViewById(R.id.customer_title_rightbutton);
		rightBtn.setBackgroundResource(R.drawable.btn_style_six);  
		rightBtn.setText(R.string.survey_submit);
		rightBtn.setTextColor(Color.BLACK);
		rightBtn.setVisibility(View.VISIBLE);
		
		outletName=(TextView) findViewById(R.id.vp_outletname_textview);
		mpc_checkobject_desc = (TextView) findViewById(R.id.mpc_checkobject_desc);
		
		
		Bundle bundle =getIntent().getExtras();
		if(bundle!=null){
			destinationBean=(VP_DestinationBean) bundle.getSerializable("destination");
			checkObjectBean=(MPC_CheckObjectBean) bundle.getSerializable("checkobject");
			// Runs only when extras exist; the check object read here is required later by
			// getMenuList.
			outletName.setText(destinationBean.getDestinationName());
		}
		
		// The description row stays in its layout state unless the text is non-null and non-empty.
		if (checkObjectBean != null && checkObjectBean.getObjDesc() != null && !checkObjectBean.getObjDesc().equals("")) {
			mpc_checkobject_desc.setText(checkObjectBean.getObjDesc());
			mpc_checkobject_desc.setVisibility(View.VISIBLE);
		}
		
		listview=(ListView) findViewById(R.id.mpc_checkitem_listview);
		menulist=getMenuList();
		// An empty list leaves the ListView with no adapter at all.
		if(menulist!=null&&menulist.size()>0){
			listadapter=new MPC_SurveyResultConfirmAdapter(MPC_SurveyResultConfirmActivity.this, R.layout.mpc_checkitemlistitem_text, menulist);
			listview.setAdapter(listadapter);
		}
	}
	
	/**
	 * Walks the check object's item array, skipping null slots, attaches option beans parsed from
	 * each item's option string, fills unanswered Y/N results, and returns the surviving beans in
	 * array order. It expects checkObjectBean to be set. For example, a Y/N item with result ""
	 * and default "Y" ends as "Y"; with no default it ends as "N"; an answered item keeps its
	 * result.
	 */
	private ArrayList<MPC_CheckItemBean> getMenuList(){
		ArrayList<MPC_CheckItemBean> list=new ArrayList<MPC_CheckItemBean>();
		MPC_CheckItemBean []checkItemBeans= checkObjectBean.getCheckItemBeans();
		if(checkItemBeans!=null&&checkItemBeans.length>0){
			for (int i = 0; i < checkItemBeans.length; i++) {
				if (checkItemBeans[i]!=null) {
					
					String itemOption = checkItemBeans[i].getItemOptions();
					checkItemBeans[i].setItemOptionBeans(CheckItemHelper.getSubOptionBeans(itemOption));
					
					// unanswered Y/N items default to "N", or to the item's default value if one is set
					if (checkItemBeans[i].getItemType().equals("Y/N") && (checkItemBeans[i].getResult() == null || checkItemBeans[i].getResult().equals(""))) {
						checkItemBeans[i].setResult("N");
						if (checkItemBeans[i].getDefaultValue() != null && !checkItemBeans[i].getDefaultValue().equals("")) {
							checkItemBeans[i].setResult(checkItemBeans[i].getDefaultValue());
						}
					}
					// Every listed item is marked with status "Y", whatever its type or answer.
					checkItemBeans[i].setStatus("Y");
					list.add(checkItemBeans[i]);
				}
			}
		}
		return list;
	}
	
	/**
	 * Message what 1 carries the response bytes under "resp"; what 2 means no network. Any other
	 * value is ignored and leaves the dialog showing.
	 */
	@SuppressLint("HandlerLeak")
	private Handler checkobjectresulthandler = new Handler() {
		// Kept as a field, so each reply overwrites the previous parse result.
		boolean isok;

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				isok = MPCResponse
						.parseUploadPSICheckInOutResultResponseFromJson(
								MPC_SurveyResultConfirmActivity.this, msg
										.getData().getByteArray("resp"));
				// The timeout/lockout check runs first and takes precedence; in that case only the
				// dialog is dismissed here.
				if (MPCResponse.handleTimeoutandLockout(
						MPC_SurveyResultConfirmActivity.this, HttpMsg.response_st,
						HttpMsg.response_msg)) {
					g_waitBar.dismiss();
				} else if (!isok) {// Http Error
					if (HttpMsg.response_st != null
							&& !"".equals(HttpMsg.response_st)) {
						g_waitBar.dismiss();
						MyToast.makeText(MPC_SurveyResultConfirmActivity.this,
								HttpMsg.response_msg, Toast.LENGTH_SHORT).show();
					} else {
						g_waitBar.dismiss();
						MyToast.makeText(MPC_SurveyResultConfirmActivity.this,
								R.string.psi_network_error, Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					// Status "0" is the only success path; it updates stored result status to "0"
					// before navigating, so the list reloads the new state.
					if ("0".equals(HttpMsg.response_st)) {
						g_waitBar.dismiss();
						MPC_SurveyObjectResultService.updateStatus(null, "0");
						MyToast.makeText(MPC_SurveyResultConfirmActivity.this,
								HttpMsg.response_msg, Toast.LENGTH_SHORT).show();
						completeEvent();
					} else {
						// Any non-"0" status shows the server message, or the generic error when
						// the message is empty.
						if (HttpMsg.response_msg != null
								&& !"".equals(HttpMsg.response_msg)) {
							g_waitBar.dismiss();
							MyToast.makeText(
									MPC_SurveyResultConfirmActivity.this,
									HttpMsg.response_msg, Toast.LENGTH_SHORT)
									.show();
						} else {
							g_waitBar.dismiss();
							MyToast.makeText(
									MPC_SurveyResultConfirmActivity.this,
									R.string.psi_network_error,
									Toast.LENGTH_SHORT).show();
						}
					}
				}
			} else if (msg.what == 2) {// no net
				g_waitBar.dismiss();
				MyToast.makeText(MPC_SurveyResultConfirmActivity.this,
						R.string.psi_network_error, Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	/**
	 * dialog listener
	 */
	private OnCancelListener onCancelListener = new OnCancelListener() {

		@Override
		public void onCancel(DialogInterface dialog) {

		}
	};
	
	/**
	 * Creates a fresh dialog on each call and replaces the field, so the handler dismisses the
	 * most recent one.
	 */
	private void showWaitBar() {
		g_waitBar = new MyTransparentDialog(this,
				getString(R.string.mpc_uploading));
		g_waitBar.setOnCancelListener(onCancelListener);
		g_waitBar.setCancelable(false);
		g_waitBar.show();
	}


	/**
	 * Reads stored results tagged "B", wraps them with the user's id and a common header, and
	 * POSTs them to the configured service URL. The engine reports to checkobjectresulthandler and
	 * is queued on the shared HttpTaskPool.
	 */
	private void sendSurveyObjectResultBatchRequest(){
		MPC_CheckObjectResultUpload resultUpLoadTask = new MPC_CheckObjectResultUpload();
		showWaitBar();
		ArrayList<MPC_CheckObjectBatchResultBean> checkObjectBatchResultBeans = MPC_SurveyObjectResultService.getCheckObjectBatchResultBeans("B");
		RequestCommon common = new RequestCommon(HttpMsg.applid, "android",
				"v1.0", "0");
		HttpEngine engine=new HttpEngine(SettingsModel.instance.getService_Url(),  MPCRequest.getMPCSurveyObjectBatchResultJson_Request(UserModel.instance.getAutoId(),checkObjectBatchResultBeans, common), "POST", this);
		engine.setHttpListener(checkobjectresulthandler);
		HttpTaskPool.getInstance().submit(engine);
	}
	
	/**
	 * Reports RESULT_OK to whichever activity started this one and closes.
	 */
	private void backEvent(){
		setResult(RESULT_OK);
		finish();
	}
	
	/**
	 * CLEAR_TOP with SINGLE_TOP finishes the activities above an existing list screen and delivers
	 * this intent to its onNewIntent instead of creating a new one.
	 */
	private void completeEvent(){
		Intent intent=new Intent(this,MPC_SurveyResultListActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	
	public void backClick(View v){
		int id=v.getId();
		// Acts only for the title bar's back button id.
		if(id==R.id.customer_title_back_btn){
			backEvent();
		}
	}
	public void rightClick(View v){
		int id=v.getId();
		// Acts only for the title bar's right button, which onCreate labels as submit.
		if (id==R.id.customer_title_rightbutton) {
			sendSurveyObjectResultBatchRequest();
		}
	}
	
	/**
	 * The back key is consumed and routed through backEvent, so the caller gets RESULT_OK; other
	 * keys go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backEvent();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}

		return flag;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
