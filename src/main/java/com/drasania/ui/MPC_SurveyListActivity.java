/*
 * Lists the survey forms stored for the current date, marks each as done or not, and opens the
 * result list for the chosen form. onCreate builds the list from locally stored forms. In online
 * mode it then posts a download request through a task pool, and the handler saves the returned
 * forms, rebuilds the list, handles a pending push message and auto-opens a lone entry. In offline
 * mode the local list is used directly. checkFormBeans and menulist are rebuilt together, so a row
 * index selects the matching form bean.
 */
package com.drasania.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.drasania.adapter.MPC_SurveyListAdapter;
import com.drasania.common.SettingsModel;
import com.drasania.common.UserModel;
import com.drasania.http.HttpEngine;
import com.drasania.http.HttpMsg;
import com.drasania.http.HttpTaskPool;
import com.drasania.http.request.MPCRequest;
import com.drasania.http.request.RequestCommon;
import com.drasania.http.response.MPCResponse;
import com.drasania.model.MPC_CheckFormItemBean;
import com.drasania.model.MPC_CheckTypeItemBean;
import com.drasania.model.MPC_VisitMenuItemBean;
import com.drasania.model.PushMessageBean;
import com.drasania.mpccore.R;
import com.drasania.service.MPC_SurveyFormService;
import com.drasania.utils.JSONHelper;
import com.drasania.utils.MenuItemExtraHelper;
import com.drasania.utils.OFUtils;
import com.drasania.view.MyToast;
import com.drasania.view.MyTransparentDialog;

import java.util.ArrayList;

import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class MPC_SurveyListActivity extends Activity {
	private ListView listview;
	/**
	 * Rows shown in the list, one per entry of checkFormBeans and in the same order. Each row's
	 * code holds the form id and its desc holds the row version.
	 */
	private ArrayList<MPC_VisitMenuItemBean> menulist;
	
	private ArrayList<MPC_CheckFormItemBean> checkFormBeans;	
	private ArrayList<MPC_CheckTypeItemBean> checkTypeItemBeans;
	private MPC_SurveyListAdapter listadapter;
	private String menuextra;
	private Dialog g_waitBar = null;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
	   public void handleMessage(Message msg){
		   super.handleMessage(msg);
		   // Message 1 carries the response bytes under "resp". Timeout or lockout handling is
		   // checked first. An empty list shows the server message when a status came back, or
		   // else a network error. A non-empty list is saved only when the status is "0". Message
		   // 2 only closes the wait dialog.
		   if ( msg.what == 1) {
			   byte[] resp = msg.getData().getByteArray("resp");
			   ArrayList<MPC_CheckFormItemBean> list = MPCResponse.parseDownloadSurveyFormGroupResponseFromJson(MPC_SurveyListActivity.this,resp);
			   if ( MPCResponse.handleTimeoutandLockout(MPC_SurveyListActivity.this, HttpMsg.response_st, HttpMsg.response_msg) ) {
					g_waitBar.dismiss();
				} else if ( list.size() == 0 ) {
					if ( HttpMsg.response_st != null && !"".equals(HttpMsg.response_st) ) {
						g_waitBar.dismiss();
						MyToast.makeText(MPC_SurveyListActivity.this, HttpMsg.response_msg, Toast.LENGTH_SHORT).show();
					} else {
						g_waitBar.dismiss();
						MyToast.makeText(MPC_SurveyListActivity.this, R.string.psi_network_error, Toast.LENGTH_SHORT).show();
					}
				} else if ( "0".equals(HttpMsg.response_st) ) {
					g_waitBar.dismiss();
					// The forms are saved before refreshListView because getMenuList rereads them
					// from the service, not from this response.
					MPC_SurveyFormService.saveCheckFormBeans(list);
					refreshListView();
					// The push message is matched against the fresh list, and then a single form
					// opens automatically.
					pushEvent();
					smartNext();
				}
		   } else if ( msg.what == 2 ) {
			   g_waitBar.dismiss();
		   }
	   }
	};
	/**
	 * Row last passed to itemClick.
	 */
	private int index;
	/**
	 * Push message from the launching intent. It is cleared once its form id has been looked up,
	 * so it is acted on only once.
	 */
	private PushMessageBean pushMsg;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.mpc_surveylist);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.mpl_custom_title); 
        TextView title = (TextView)this.findViewById(R.id.customer_title);
		Button backBtn = (Button)this.findViewById(R.id.customer_title_back_btn);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setBackgroundResource(R.drawable.title_menu_btn);
		Button rightBtn = (Button)this.findViewById(R.id.customer_title_rightbutton);
		rightBtn.setBackgroundResource(R.drawable.title_refresh_btn);
		rightBtn.setVisibility(View.VISIBLE);
        Bundle bundle = this.getIntent().getExtras();
        if(bundle != null ){
        	title.setText(bundle.getString("title"));
        	this.menuextra = bundle.getString("menuextra");
        	this.pushMsg = (PushMessageBean)bundle.getSerializable("pushmessage");
        	//from bridge and change the return button look
    		String fromBridge = MenuItemExtraHelper.getStringFromJSONObject(this.menuextra, "frombridge", "0");
    		if (fromBridge!= null && fromBridge.equalsIgnoreCase("1")) {
    			backBtn.setBackgroundResource(R.drawable.title_back_btn);
    		} 
        }
        
        initConfig();
        this.listview = (ListView)this.findViewById(R.id.mpc_visitmenu_listview);
        this.menulist = getMenuList();
        // Status is filled in before the adapter is built on the same list object.
        this.updateVisitedStatus();
        if( this.menulist != null ){
			this.listadapter = new MPC_SurveyListAdapter(this,R.layout.mpc_surveylistitem, this.menulist);
			this.listview.setAdapter(this.listadapter);
		}
        this.listview.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				itemClick(position);
			}
		});
        
        // Offline mode hides the refresh button and uses the local list at once. In online mode,
        // auto-open and push handling wait for the download response in the handler.
        if ( UserModel.instance.isOfflineMode() ) {
        	rightBtn.setVisibility(View.GONE);
        	this.smartNext();
        	this.pushEvent();
        } else {
        	this.sendDownloadSurveyFormRequest();
        }
	}
	
	/**
	 * Acts only on a push whose extra JSON has pcode "08". Its ext1 is compared with each row code
	 * (the form id). For example, an ext1 equal to row 2's code opens row 2.
	 */
	private void pushEvent(){
		if ( this.pushMsg != null) {
			JSONObject jsonObject = JSONHelper.getJSONString(this.pushMsg.getExtra());
			if (jsonObject != null && jsonObject.optString("pcode") != null && jsonObject.optString("pcode").equals("08")) {	
				String checkformid = jsonObject.optString("ext1");
				int index = -1;
				for ( int i = 0; i < this.menulist.size(); i++ ) {
					if ( checkformid.equals(this.menulist.get(i).getCode())) {
						index = i;
						break;
					}
				}
				// Cleared before opening, so a later call after a download does not reopen the
				// same push.
				pushMsg = null;
				// the pushed form may not be in the current list
				if ( index >= 0 ) {
					this.itemClick(index);
				}
			}
		}
	}
	
	/**
	 * When the activity receives a new intent, only the visit marks are refreshed. The list and
	 * the stored extras are kept.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		this.updateVisitedStatus();
		this.listadapter.notifyDataSetChanged();
	}
	private void initConfig() {
		if(menuextra != null){
			try{
				JSONObject mobilecfg = new JSONObject(this.menuextra);
			} catch (Exception e){
				
			}
		}
	}
	
	private void smartNext() {
		if ( this.menulist != null && this.menulist.size() > 0 ) {
			if ( this.menulist.size() == 1 ) {
				this.itemClick(0);
			}
		}
	}
	
	private void smartPrev() {
		if ( this.menulist != null && this.menulist.size() > 0 ) {
			if ( this.menulist.size() == 1 ) {
			}
		}
	}
	
	/**
	 * Forms are read from local storage for OFUtils.getCurrentDate(). checkFormBeans is replaced
	 * as a side effect, which keeps it aligned with the returned rows.
	 */
	private ArrayList<MPC_VisitMenuItemBean> getMenuList() {
		ArrayList<MPC_VisitMenuItemBean> list = new ArrayList<MPC_VisitMenuItemBean>();
		this.checkFormBeans = MPC_SurveyFormService.getCheckFormBeans(OFUtils.getCurrentDate());
		if( this.checkFormBeans != null && this.checkFormBeans.size()>0 ){
			this.initCheckFormList(list);
		}
		return list;
	}
	
	private void initCheckFormList(ArrayList<MPC_VisitMenuItemBean> list){
		if( this.checkFormBeans != null && this.checkFormBeans.size() > 0 ){
			for( int i=0;i<this.checkFormBeans.size();i++ ){
				MPC_VisitMenuItemBean bean = new MPC_VisitMenuItemBean();
				bean.setSection("MPC");
				bean.setCode(this.checkFormBeans.get(i).getCheckFormId());
				bean.setName(this.checkFormBeans.get(i).getCheckFormName());
				bean.setDesc(this.checkFormBeans.get(i).getCheckFormRowversion());
				list.add(bean);
			}
		}
	}
	
	private void refreshListView(){
		this.menulist = getMenuList();
		this.updateVisitedStatus();
		if( this.menulist != null && this.menulist.size()>0 ){
			this.listadapter = new MPC_SurveyListAdapter(this,R.layout.mpc_surveylistitem, this.menulist);
			this.listview.setAdapter(this.listadapter);
		}
	}
	
	/**
	 * A row is "Y" only when both its form id and its row version match a stored status, so a
	 * changed version of a finished form shows "N" again. The status lookup uses the first form's
	 * start and end dates as its range.
	 */
	private void updateVisitedStatus() {
		if( this.checkFormBeans != null && this.checkFormBeans.size() > 0 ){
		ArrayList<MPC_CheckFormItemBean> checkformstatus = MPC_SurveyFormService.getCheckFormStausList(this.checkFormBeans.get(0).getStartDate(),this.checkFormBeans.get(0).getEndDate());
			for (int i = 0; i < this.menulist.size(); i++) {
				this.menulist.get(i).setStatus("N");
				if( checkformstatus != null && checkformstatus.size()>0 ){
					for (int j = 0; j < checkformstatus.size(); j++) {
						 if(this.menulist.get(i).getCode().equals(checkformstatus.get(j).getCheckFormId())
								 && this.menulist.get(i).getDesc().equals(checkformstatus.get(j).getCheckFormRowversion())){
							 this.menulist.get(i).setStatus("Y");
							 break;
						}
					}
				}
			}
		}
	
	}
	
	/**
	 * The index is valid for checkFormBeans because the rows are built from it in the same order.
	 */
	private void itemClick( int index ){	
		int mpcIndex = index;
		this.index = index;
		if ( this.checkFormBeans.size() > 0 ) {
			Intent intent = new Intent(MPC_SurveyListActivity.this,MPC_SurveyResultListActivity.class);		
			intent.putExtra("checkform", this.checkFormBeans.get(mpcIndex));
			this.startActivityForResult(intent,78);
		}	
	}
	
	/**
	 * The caller always receives RESULT_OK with no data.
	 */
	private void backEvent() {
		this.setResult(RESULT_OK);
		this.finish();
	}
	
	public void backClick(View target){
		if (target.getId() == R.id.customer_title_back_btn) {
			this.backEvent();
		}
	}
	
	public void rightClick(View target){
		if (target.getId() == R.id.customer_title_rightbutton) {
			this.sendDownloadSurveyFormRequest();
		}
	}

	/**
	 * Posts the user's survey form group request to the configured service URL, with the handler
	 * as listener. Cancelling the wait dialog sets the engine's cancel flag.
	 */
	private void sendDownloadSurveyFormRequest() {
		RequestCommon srcus = new RequestCommon(HttpMsg.applid,
				"android", "v1.0", "0");
		String serviceUrl = SettingsModel.instance.getService_Url();
		final HttpEngine httpEngine = new HttpEngine(serviceUrl,MPCRequest.getMPCSurveyFormGroupJson_Request(UserModel.instance.getAutoId(),srcus), "POST", MPC_SurveyListActivity.this);
		httpEngine.setHttpListener(this.handler);
		g_waitBar = new MyTransparentDialog(this, this.getString(R.string.loading));
		g_waitBar.setOnCancelListener(new DialogInterface.OnCancelListener() {	
			@Override
			public void onCancel(DialogInterface dialog) {
				if (httpEngine != null) {
					httpEngine.setCancel(true);
				}
			}
		});
		// g_waitBar is assigned and shown before the task is submitted, so the handler's dismiss
		// calls find a dialog to close.
		this.g_waitBar.show();
		HttpTaskPool.getInstance().submit(httpEngine);
	}
	
	/**
	 * The back key is consumed and finishes through backEvent.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {	
        	this.backEvent();
        } else {
        	ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 999 is passed up unchanged. Any other result refreshes the visit marks on the
		// existing adapter.
		if ( resultCode == 999 ) {
			this.setResult(resultCode,data);
			this.finish();
		} else {
			this.updateVisitedStatus();
			this.listadapter.notifyDataSetChanged();
		}
	}
}
