/*
 * Shows the visit menu for one destination passed in the launching intent: an optional Sign In
 * entry, then one entry per check form (or, when exactly one form exists, one per check type of
 * that form), then optional Feedback and Sign Out entries. The menu is built from locally stored
 * forms and marked done from stored check-in/out, check result and feedback records. In online
 * mode it is rebuilt after a form download, which the title refresh button repeats. Tapping an
 * entry starts a child activity with request code 0x3e; on return the statuses are recomputed and
 * the child's parentindex may open a further entry. The submit button uploads pending check
 * results and then pending files one at a time, chained through three handlers that share the wait
 * dialog and the file cursor fields.
 */
package com.drasania.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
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

import com.drasania.adapter.MPC_VisitMenuListAdapter;
import com.drasania.common.SettingsModel;
import com.drasania.common.UserModel;
import com.drasania.http.HttpEngine;
import com.drasania.http.HttpMsg;
import com.drasania.http.HttpTaskPool;
import com.drasania.http.request.MPCRequest;
import com.drasania.http.request.RequestCommon;
import com.drasania.http.response.MPCResponse;
import com.drasania.model.FB_OutletFeedbackResultBean;
import com.drasania.model.FileUploadHistoryBeanV2;
import com.drasania.model.MPC_CheckFormItemBean;
import com.drasania.model.MPC_CheckInOutBean;
import com.drasania.model.MPC_CheckObjectBatchResultBean;
import com.drasania.model.MPC_CheckTypeItemBean;
import com.drasania.model.MPC_VisitMenuItemBean;
import com.drasania.model.VP_DestinationBean;
import com.drasania.mpccore.R;
import com.drasania.service.FileService;
import com.drasania.service.MP_CheckFormService;
import com.drasania.service.MP_CheckObjectResultService;
import com.drasania.service.MP_CheckTypeService;
import com.drasania.service.MP_UserVisitPlanService;
import com.drasania.service.OutletFeedbackService;
import com.drasania.sync.MPC_FileUpload;
import com.drasania.sync.MP_CheckObjectResultUpload;
import com.drasania.utils.MPCConfig;
import com.drasania.utils.OFUtils;
import com.drasania.view.MyToast;
import com.drasania.view.MyTransparentDialog;

import java.util.ArrayList;

import org.json.JSONObject;

public class MP_UserVisitMenuListActivity extends Activity {

	private TextView userName;
	/**
	 * Read from the "destination" extra; most methods dereference it without a null check, so the
	 * activity expects to be started with that extra.
	 */
	private VP_DestinationBean destinationBean;// 客户信息
	/**
	 * Shared by the download, result upload and file upload paths; each new request replaces it,
	 * and every handler branch dismisses whichever dialog is current.
	 */
	private Dialog g_waitBar = null;
	
	/**
	 * Display order is fixed by the builders below: optional Sign In first, content entries,
	 * optional Feedback, optional Sign Out last; checkSignIn, isSignOut and the index shift in
	 * itemClick rely on that order.
	 */
	private ArrayList<MPC_VisitMenuItemBean> menulist;
	private ListView listview;
	private MPC_VisitMenuListAdapter listadapter;
	private Button submit_button;
	
	/**
	 * Stored forms for the destination; its size picks the menu mode (more than one means one
	 * entry per form, exactly one means one entry per check type of that form).
	 */
	private ArrayList<MPC_CheckFormItemBean> checkFormBeans;
	private ArrayList<MPC_CheckTypeItemBean> checkTypeItemBeans;
	
	/**
	 * Configuration flags with their defaults, overwritten by initConfig from the "menuextra" JSON
	 * when it parses.
	 */
	private String gpsOn="0";
	private String modifyData="1";
	private String signPicture="N";
	private String showSubmitLater="0";
	private String reCapture="0";
	private String watermark="0";
	private String feedback="0";
	private String signIn="0";
	private String menuextra;
	
	/**
	 * Set only when exactly one form is stored; used to look up check type statuses for that form
	 * version.
	 */
	private String checkformid=null;
	private String checkformrowversion=null;
	
	
	/** 
     * 异步处理UI操作 
     */    
    @SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
    	@Override    	
        public void handleMessage(Message msg){    	
            super.handleMessage(msg);
            if(msg.what == 1){
            	ArrayList<MPC_CheckFormItemBean> list = MPCResponse.parseMPDownloadCheckFormGroupResponseFromJson(
            			MP_UserVisitMenuListActivity.this,
            			msg.getData().getByteArray("resp"),
            			destinationBean);
            	
            	// Timeout/lockout handling is checked before the parsed list, so in that case the
            	// handler stops here and shows no toast of its own.
            	if(MPCResponse.handleTimeoutandLockout(MP_UserVisitMenuListActivity.this, HttpMsg.response_st, HttpMsg.response_msg)){
            		g_waitBar.dismiss();
            		return;
            	}
            	
            	// An empty list shows the server message when a status code came back, otherwise a
            	// generic network error.
            	if(list.size()==0){
                    if(HttpMsg.response_st!=null&&!"".equals(HttpMsg.response_st)){
                    	g_waitBar.dismiss();
                    	MyToast.makeText(MP_UserVisitMenuListActivity.this,HttpMsg.response_msg,Toast.LENGTH_SHORT).show();
                    }else{
                    	g_waitBar.dismiss();
                    	MyToast.makeText(MP_UserVisitMenuListActivity.this,R.string.psi_network_error, Toast.LENGTH_SHORT).show();
                    }
            	}else{
            		if("0".equals(HttpMsg.response_st)) {
            			g_waitBar.dismiss();
            			
            			// Forms are saved before refreshListView, because getMenuList rebuilds the
            			// menu from local storage rather than from the parsed list.
            			MP_CheckFormService.saveCheckFormBeans(list);
            			
            			refreshListView();//下载后刷新界面
            			
            			// After the refresh, an unsigned Sign In entry opens the sign-in screen;
            			// smartNext then auto-opens the only entry when the menu has exactly one.
            			checkSignIn();
            	        smartNext();
            	        return;
            		} 
            	}
            }else if(msg.what==2){
        		// A failed download still runs checkSignIn, so the sign-in step can proceed on the
        		// previously stored menu.
        		g_waitBar.dismiss();
        		checkSignIn();
            }
        }
    }; 
    
    /** 
     * 异步处理UI操作 
     */    
    @SuppressLint("HandlerLeak")
	private Handler checkobjectresulthandler = new Handler(){
    	// Kept as a field of the handler but only meaningful within one message.
    	boolean isok;
    	@Override    	
        public void handleMessage(Message msg){    	
            super.handleMessage(msg);
            if(msg.what == 1){
            	isok = MPCResponse.parseUploadPSICheckInOutResultResponseFromJson(
            			MP_UserVisitMenuListActivity.this,
            			msg.getData().getByteArray("resp"));
            	
            	if(MPCResponse.handleTimeoutandLockout(MP_UserVisitMenuListActivity.this, HttpMsg.response_st, HttpMsg.response_msg)){
            		g_waitBar.dismiss();
            		return;
            	}
            	
            	if(!isok){
                    if(HttpMsg.response_st!=null&&!"".equals(HttpMsg.response_st)){
                    	g_waitBar.dismiss();
                    	MyToast.makeText(MP_UserVisitMenuListActivity.this,HttpMsg.response_msg,Toast.LENGTH_SHORT).show();
                    }else{
                    	g_waitBar.dismiss();
                    	MyToast.makeText(MP_UserVisitMenuListActivity.this,R.string.psi_network_error, Toast.LENGTH_SHORT).show();
                    }
            	}else{
            		// Both a successful parse and status "0" are required before local results are
            		// marked uploaded and files are sent; any other status shows the server
            		// message or a network error.
            		if("0".equals(HttpMsg.response_st)) {
            			g_waitBar.dismiss();
            			
            			MP_CheckObjectResultUpload task = new MP_CheckObjectResultUpload();
            			// The null arguments appear to apply the "0" status without narrowing by
            			// destination or form.
            			task.updateBeanStatus(null, null, null, "0");
            			
            			//发送文件上传请求
            			sendImageBatchRequest();
               		}else{
            			if(HttpMsg.response_msg!=null&&!"".equals(HttpMsg.response_msg)){
            				g_waitBar.dismiss();
            				MyToast.makeText(MP_UserVisitMenuListActivity.this,HttpMsg.response_msg,Toast.LENGTH_SHORT).show();
            			}else{
            				g_waitBar.dismiss();
            				MyToast.makeText(MP_UserVisitMenuListActivity.this,R.string.psi_network_error, Toast.LENGTH_SHORT).show();
            			}
            		}
            	}
            }else if(msg.what==2){
            	g_waitBar.dismiss();
            	MyToast.makeText(MP_UserVisitMenuListActivity.this,R.string.psi_network_error, Toast.LENGTH_SHORT).show();
            }
        }
    };
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The custom title feature must be requested before setContentView, and setFeatureInt
		// after it, or the title layout is not applied.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); 
		
		setContentView(R.layout.activity_uservisitmenulist);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.mpl_custom_title);
		
		//set title
        TextView title = (TextView)findViewById(R.id.customer_title);
        title.setText(R.string.mp_user_visit_ops);
        Button backBtn = (Button)findViewById(R.id.customer_title_back_btn);
        backBtn.setVisibility(View.VISIBLE);
        Button rightBtn = (Button)findViewById(R.id.customer_title_rightbutton);
        rightBtn.setBackgroundResource(R.drawable.title_refresh_btn);
        rightBtn.setVisibility(View.VISIBLE);
		
		userName = (TextView) this.findViewById(R.id.vp_outletname_textview);
		
		// menuextra must be read before initConfig, and initConfig must run before getMenuList,
		// since the builders read signIn and feedback.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			destinationBean = (VP_DestinationBean) bundle.getSerializable("destination");
			menuextra = bundle.getString("menuextra");
			
			//display visitplan destination
			userName.setText(destinationBean.getDestinationName());
			
		}
		
		initConfig();
		
		listview = (ListView) this.findViewById(R.id.user_visitmenu_listview);
		submit_button = (Button) this.findViewById(R.id.mpc_checkform_submit_button);
		
		//init menu list
		menulist = getMenuList();
		
		//check visited status
		updateVisitedStatus();
		
		// An empty menu (no stored forms) hides the submit button and leaves the list without an
		// adapter.
		if (menulist!=null&&menulist.size()>0) {
			listadapter = new MPC_VisitMenuListAdapter(this, R.layout.mpc_visitmenulistitem, menulist);
			listview.setAdapter(listadapter);
			
			submit_button.setVisibility(View.VISIBLE);
		}else{
			submit_button.setVisibility(View.GONE);
		}
				
		//get clicked option index
		listview.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				
				itemClick(arg2);
			}
		});
		
		// Offline mode skips the download and hides refresh, so the menu comes only from stored
		// forms.
		if(UserModel.instance.isOfflineMode()){
			rightBtn.setVisibility(View.GONE);
			
			checkSignIn();
	        smartNext();
		}else{
			sendDownloadCheckFormRequest();
		}
		
	}
	
	/**
	 * Parses the JSON extra; missing keys keep the listed defaults. picturesize is split at the
	 * first "x": "480x800" gives index 3, width 480 and height 800. Without an "x" the parse
	 * throws and is caught, so the earlier fields and MPCConfig.reCapture/waterMark keep their new
	 * values while the picture size is left unchanged.
	 */
	private void initConfig() {
		if(menuextra!=null){
			try {
				JSONObject obj = new JSONObject(menuextra);
				gpsOn = obj.optString("gps", "0");
				modifyData = obj.optString("modify", "1");
				signPicture = obj.optString("signpicture", "N");
				showSubmitLater = obj.optString("submitlater", "0");
				reCapture = obj.optString("recapture", "0");
				watermark = obj.optString("watermark", "0");
				String picturesize = obj.optString("picturesize", "480x800");
				feedback = obj.optString("feedback", "0");
				signIn = obj.optString("signin", "0");

				MPCConfig.reCapture = reCapture;
				MPCConfig.waterMark = watermark;
				int index = picturesize.indexOf("x");
				int picturewidth = Integer.parseInt(picturesize.substring(0, index));
				int pictureheight = Integer.parseInt(picturesize.substring(index+1));
				MPCConfig.pictureWidth = picturewidth;
				MPCConfig.pictureHeight = pictureheight;
			} catch (Exception e) {
				
			}
		}
	}

	/***************Smart Intention****************/
	
	private void checkSignIn() {
		if(menulist!=null&&menulist.size()>0&&
				menulist.get(0).getSection().equals("VISITPLAN")&&
				menulist.get(0).getCode().equals("Sign In")&&
				!menulist.get(0).getStatus().equals("Y")){
			openSignInActivity();
		}
	}
	
	/**
	 * Runs after a child returns: if Sign In is still not done, the user backed out of sign-in, so
	 * this menu closes too.
	 */
	private void hasSignIn(){
		if(menulist!=null&&menulist.size()>0&&
				menulist.get(0).getSection().equals("VISITPLAN")&&
				menulist.get(0).getCode().equals("Sign In")&&
				!menulist.get(0).getStatus().equals("Y")){
			backEvent();
		}
	}
	
	/**
	 * Looks only at the last entry, where the builders place Sign Out; returns false when sign-out
	 * is disabled or not yet recorded.
	 */
	private boolean isSignOut() {
		if(menulist!=null&&menulist.size()>0){
			int idx = menulist.size()-1;
			if(menulist.get(idx).getSection().equals("VISITPLAN")&&
					menulist.get(idx).getCode().equals("Sign Out")&&
					menulist.get(idx).getStatus().equals("Y")){
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * With sign-in enabled the menu has at least three entries, so this only acts in the
	 * no-sign-in mode with a single form or check type.
	 */
	private void smartNext() {
		if(menulist!=null&&menulist.size()>0){
			if(menulist.size()==1){
				itemClick(0);
			}
		}
	}
	
	/**
	 * Counterpart of smartNext: when the single entry was opened automatically, returning from it
	 * closes this menu instead of showing a one-item list.
	 */
	private void smartPrev() {
		if(menulist!=null&&menulist.size()>0){
			if(menulist.size()==1){
				backEvent();
			}
		}
	}
	/***************Smart Intention****************/
	
	private ArrayList<MPC_VisitMenuItemBean> getMenuList(){
		ArrayList<MPC_VisitMenuItemBean> list = new ArrayList<MPC_VisitMenuItemBean>();
    	
    	//get from local
		checkFormBeans = MP_CheckFormService.getCheckFormBeans(destinationBean);
		if(checkFormBeans!=null&&checkFormBeans.size()>1){
			initCheckFormList(list);
		}else if(checkFormBeans!=null&&checkFormBeans.size()==1){
			this.checkformid = checkFormBeans.get(0).getCheckFormId();
			this.checkformrowversion = checkFormBeans.get(0).getCheckFormRowversion();
			
			initCheckTypeList(list);
		}
        	
		return list;
	}
	
	private void initCheckTypeList(ArrayList<MPC_VisitMenuItemBean> list) {
		// Entries are added only when the form yields check types, so a single form with none
		// gives an empty menu even if sign-in or feedback is enabled.
		checkTypeItemBeans = MPC_CheckFormItemBean.initCheckTypeList(destinationBean, checkFormBeans.get(0));
		if(checkTypeItemBeans!=null&&checkTypeItemBeans.size()>0) {
			if(!signIn.equals("0")){
				MPC_VisitMenuItemBean signbean = new MPC_VisitMenuItemBean();
				signbean.setSection("VISITPLAN");
				signbean.setCode("Sign In");
				signbean.setName(this.getString(R.string.mpc_signin));
				
				list.add(signbean);
			}
			
			for(int i=0;i<checkTypeItemBeans.size();i++){
				MPC_VisitMenuItemBean bean = new MPC_VisitMenuItemBean();
				bean.setSection("MPC");
				// In this mode the entry code is the check type code, which updateVisitedStatus
				// matches against stored check type statuses.
				bean.setCode(checkTypeItemBeans.get(i).getCheckTypeCode());
				bean.setName(checkTypeItemBeans.get(i).getCheckTypeName());
				
				list.add(bean);
			}
			
			if(feedback.equals("1")){
				MPC_VisitMenuItemBean fbbean = new MPC_VisitMenuItemBean();
				fbbean.setSection("FEEDBACK");
				fbbean.setCode("Feedback");
				fbbean.setName(this.getString(R.string.fb_feedback));
				
				list.add(fbbean);
			}
				
			if(!signIn.equals("0")){
				MPC_VisitMenuItemBean signoutbean = new MPC_VisitMenuItemBean();
				signoutbean.setSection("VISITPLAN");
				signoutbean.setCode("Sign Out");
				signoutbean.setName(this.getString(R.string.mpc_signout));
				
				list.add(signoutbean);
			}
			
		}
	}

	private void initCheckFormList(ArrayList<MPC_VisitMenuItemBean> list) {
		if(checkFormBeans!=null&&checkFormBeans.size()>0) {
			if(!signIn.equals("0")){
				MPC_VisitMenuItemBean signbean = new MPC_VisitMenuItemBean();
				signbean.setSection("VISITPLAN");
				signbean.setCode("Sign In");
				signbean.setName(this.getString(R.string.mpc_signin));
				
				list.add(signbean);
			}
			
			for(int i=0;i<checkFormBeans.size();i++){
				MPC_VisitMenuItemBean bean = new MPC_VisitMenuItemBean();
				bean.setSection("MPC");
				// In this mode code is the form id and desc the row version; updateVisitedStatus
				// requires both to match a completed form.
				bean.setCode(checkFormBeans.get(i).getCheckFormId());
				bean.setName(checkFormBeans.get(i).getCheckFormName());
				bean.setDesc(checkFormBeans.get(i).getCheckFormRowversion());
				
				list.add(bean);
			}
			
			if(feedback.equals("1")){
				MPC_VisitMenuItemBean fbbean = new MPC_VisitMenuItemBean();
				fbbean.setSection("FEEDBACK");
				fbbean.setCode("Feedback");
				fbbean.setName(this.getString(R.string.fb_feedback));
				
				list.add(fbbean);
			}
			
			if(!signIn.equals("0")){
				MPC_VisitMenuItemBean signoutbean = new MPC_VisitMenuItemBean();
				signoutbean.setSection("VISITPLAN");
				signoutbean.setCode("Sign Out");
				signoutbean.setName(this.getString(R.string.mpc_signout));
				
				list.add(signoutbean);
			}
		}
	}

	/**
	 * Rebuilds the list from storage and sets a new adapter, unlike onActivityResult, which
	 * updates the existing list in place.
	 */
	private void refreshListView(){
    	
        menulist = getMenuList();
		
		
		//check visited status
		updateVisitedStatus();
		
    	//show listview 
		if(menulist!=null&&menulist.size()>0){
			listadapter = new MPC_VisitMenuListAdapter(this, R.layout.mpc_visitmenulistitem, menulist);
			listview.setAdapter(listadapter);
			
			submit_button.setVisibility(View.VISIBLE);
		}else{
			submit_button.setVisibility(View.GONE);
		}
	    
	}
	
	/**
	 * Recomputes every entry's status from stored records; called after each rebuild and each
	 * child return.
	 */
	private void updateVisitedStatus() {
		ArrayList<MPC_CheckInOutBean> checkinoutbeans = MP_UserVisitPlanService.getCheckInOutBeans(
				destinationBean.getVpStartDate(), 
				destinationBean.getVpEndDate(), 
				destinationBean.getDestinationCode());
		
		if(checkinoutbeans!=null&&menulist!=null&&menulist.size()>0){
			for(int i=0;i<menulist.size();i++){
				// Check type 1 marks Sign In and type 2 marks Sign Out, and desc takes that
				// record's row version. The inner loop stops at the first matching record for the
				// entry.
				if(menulist.get(i).getSection().equals("VISITPLAN")){
					for(int j=0;j<checkinoutbeans.size();j++){
						if(checkinoutbeans.get(j).getCheckType()==1){
							if(menulist.get(i).getCode().equals("Sign In")){
								menulist.get(i).setStatus("Y");
								menulist.get(i).setDesc(checkinoutbeans.get(j).getRowversion());
								
								break;
							}
						}else if(checkinoutbeans.get(j).getCheckType()==2){
							if(menulist.get(i).getCode().equals("Sign Out")){
								menulist.get(i).setStatus("Y");
								menulist.get(i).setDesc(checkinoutbeans.get(j).getRowversion());
								
								break;
							}
						}
					}
				}
			}
		}
		
		// Zero or one stored form means the list holds check type entries, so statuses come by
		// check type for the recorded form id and version; otherwise by form id plus row version.
		if(checkFormBeans==null||checkFormBeans.size()<=1){
			ArrayList<MPC_CheckTypeItemBean> checktypestatus = MP_CheckTypeService.
					getCheckTypeStausList(destinationBean, this.checkformid, this.checkformrowversion);
			for(int i=0;i<menulist.size();i++){
				if(menulist.get(i).getSection().equals("MPC")){
					// Each content entry is reset to "N" first, so an entry whose result record
					// disappeared loses its done mark.
					menulist.get(i).setStatus("N");
					if(checktypestatus!=null&&checktypestatus.size()>0){
						for(int j=0;j<checktypestatus.size();j++){
							if(menulist.get(i).getCode().equals(checktypestatus.get(j).getCheckTypeCode())){
								menulist.get(i).setStatus("Y");
								break;
							}
						}
					}
				}
			}
		}else{
			ArrayList<MPC_CheckFormItemBean> checkformstatus = MP_CheckFormService.getCheckFormStausList(destinationBean);
			for(int i=0;i<menulist.size();i++){
				if(menulist.get(i).getSection().equals("MPC")){
					menulist.get(i).setStatus("N");
					if(checkformstatus!=null&&checkformstatus.size()>0){
						for(int j=0;j<checkformstatus.size();j++){
							if(menulist.get(i).getCode().equals(checkformstatus.get(j).getCheckFormId())&&
									menulist.get(i).getDesc().equals(checkformstatus.get(j).getCheckFormRowversion())){
								menulist.get(i).setStatus("Y");
								break;
							}
						}
					}
				}
			}
		}
		
		ArrayList<FB_OutletFeedbackResultBean> feedbackbeans = 
				OutletFeedbackService.getFeedbackResultList(
						destinationBean.getVpStartDate(), 
						destinationBean.getVpEndDate(), 
						destinationBean.getDestinationCode());
		
		// Any stored feedback result for the destination's date range marks the single Feedback
		// entry done.
		if(feedbackbeans!=null&&feedbackbeans.size()>0&&menulist!=null&&menulist.size()>0){
					for(int i=0;i<menulist.size();i++){
						if(menulist.get(i).getSection().equals("FEEDBACK")){
							if(menulist.get(i).getCode().equals("Feedback")){
								menulist.get(i).setStatus("Y");
								break;
							}
						}
					}
		}
	}

	private void openSignInActivity () {
		Intent intent = new Intent(this, VP_SignInActivity.class);
		intent.putExtra("destination", destinationBean);
		intent.putExtra("signtype", "IN");
		intent.putExtra("signpicture", signPicture);

		// Every child uses request code 0x3e; onActivityResult does not distinguish request codes.
		startActivityForResult(intent, 0x3e);
	}
	
	private void signOutEvent(){
		Intent intent = new Intent(this, VP_SignOutActivity.class);
		intent.putExtra("destination", destinationBean);
		intent.putExtra("signtype", "OUT");
		intent.putExtra("signpicture", signPicture);
		intent.putExtra("submitlater", showSubmitLater);
		// The chosen form is passed only in single-form mode.
		if(checkFormBeans.size()==1)
			intent.putExtra("checkform", checkFormBeans.get(0));
		
		startActivityForResult(intent, 0x3e);
	}
	
	/**
	 * Shown when signing out while sign-out is not yet recorded and modifyData is "0", i.e. when
	 * results cannot be changed afterwards.
	 */
	private void showWarningDialog(){
		new AlertDialog.Builder(this)
    	.setTitle(this.getString(R.string.mpc_dialog_warning))
    	.setMessage(this.getString(R.string.mpc_signout_confirm))
    	.setPositiveButton(this.getString(R.string.button_yes), new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int which) {
    			dialog.dismiss();
    			
    			signOutEvent();
    		}
    	})
    	.setNegativeButton(this.getString(R.string.button_no),  new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int which) {
    			dialog.dismiss();
    			
    		}
    	})
    	.show();
	}
	
	/**
	 * Builds a check-in/out record without coordinates; sign type "IN" gives check type 1,
	 * anything else 2, matching the values updateVisitedStatus reads.
	 */
	private MPC_CheckInOutBean getCheckInOutBean(String signType, String dateTime){
		MPC_CheckInOutBean bean = new MPC_CheckInOutBean();
		
		bean.setDestinationId(destinationBean.getDestinationId());
		bean.setDestinationCode(destinationBean.getDestinationCode());
		bean.setDestinationName(destinationBean.getDestinationName());
		
		bean.setLat(null);
		bean.setLon(null);
		
		if(signType.equals("IN"))
			bean.setCheckType(1);
		else
			bean.setCheckType(2);

		bean.setRowversion(dateTime);

		bean.setGpsType(MPCConfig.GPS_TYPE);
		bean.setPos_status("B");
		
		return bean;
	}
	
	/**
	 * Used when sign-in is disabled: opening any content entry stores both a check-in and a
	 * check-out with the same timestamp for the visit.
	 */
	private void saveAutoSignInOut() {
		String dateTime = OFUtils.getCurrentDateTime();
		
		MPC_CheckInOutBean checkInBean = getCheckInOutBean("IN", dateTime);
		MP_UserVisitPlanService.saveCheckInOut(destinationBean.getVpStartDate(), 
				destinationBean.getVpEndDate(), checkInBean);
		
		MPC_CheckInOutBean checkOutBean = getCheckInOutBean("OUT", dateTime);
		MP_UserVisitPlanService.saveCheckInOut(destinationBean.getVpStartDate(), 
				destinationBean.getVpEndDate(), checkOutBean);
	}
	
	private int index;
	/**
	 * Dispatches by section; the position is the menu index, not the form or check type index.
	 */
	private void itemClick(int index){
		this.index = index;
		
		if(menulist.get(index).getSection().equals("VISITPLAN")){
			if(menulist.get(index).getCode().equals("Sign In")){
				openSignInActivity();
			}else if(menulist.get(index).getCode().equals("Sign Out")){
				if(!menulist.get(index).getStatus().equals("Y")&&modifyData.equals("0")){
					showWarningDialog();
				}else{
					signOutEvent();
				}
			}
		}else{
			// With modifyData "0", every non-VISITPLAN entry is blocked once Sign Out is recorded.
			if(modifyData.equals("0")&&isSignOut()){
				MyToast.makeText(this, R.string.mpc_modify_msg, Toast.LENGTH_SHORT).show();
				return;
			}
			
			if(menulist.get(index).getSection().equals("FEEDBACK")){
				Intent intent = new Intent(this, FB_OutletFeedbackListActivity.class);
				intent.putExtra("destination", destinationBean);
				
				startActivityForResult(intent, 0x3e);
			}else if(menulist.get(index).getSection().equals("MPC")){
				// Sign In takes menu position 0 when enabled, so content indexes shift by one;
				// with two forms, tapping position 2 opens checkFormBeans.get(1). Feedback and
				// Sign Out sit after the content entries and do not affect the shift.
				int mpcIndex = index;
				if(!signIn.equals("0")){
					mpcIndex = index - 1;
				}else{
					saveAutoSignInOut();
				}
				
				// More than one form opens the form's check type list; otherwise the check type at
				// mpcIndex of the single form opens its step list.
				if(checkFormBeans.size()>1){
					Intent intent = new Intent(this, MP_CheckTypeListActivity.class);
					intent.putExtra("destination", destinationBean);
					intent.putExtra("checkform", checkFormBeans.get(mpcIndex));
					// parentindex and parenttotal let the child report a position back, which
					// onActivityResult converts to a menu index.
					intent.putExtra("parentindex", mpcIndex);
					intent.putExtra("parenttotal", checkFormBeans.size());
					
					startActivityForResult(intent, 0x3e);
				}else{
					Intent intent = new Intent(this, MP_CheckStepListActivity.class);
					intent.putExtra("destination", destinationBean);
					intent.putExtra("checkform", checkFormBeans.get(0));
					intent.putExtra("checktype", checkTypeItemBeans.get(mpcIndex));
					intent.putExtra("parentindex", mpcIndex);
					intent.putExtra("parenttotal", checkTypeItemBeans.size());
					
					startActivityForResult(intent, 0x3e);
				}
			}
		}
	}
	
	private void backEvent(){
		// Always returns RESULT_OK, which the caller's onActivityResult treats as an ordinary
		// return rather than the 999 close-all code.
		setResult(RESULT_OK);
		finish();
	}
	
	/**
	 * Bound from the layout; the id check keeps it from acting for other views that share the
	 * handler.
	 */
	public void backClick(View target){
		if (target.getId() == R.id.customer_title_back_btn) {
			backEvent();
		}
	}
	
	public void rightClick(View target){
		if (target.getId() == R.id.customer_title_rightbutton) {
			sendDownloadCheckFormRequest();
		}
	}
	
	/**
	 * Posts the destination's form download; the response reaches the handler field above.
	 */
	private void sendDownloadCheckFormRequest(){
		RequestCommon requestCommon = new RequestCommon(HttpMsg.applid,"android","v1.0","0");
		
		String serviceUrl = SettingsModel.instance.getService_Url();
		final HttpEngine httpEngine =new HttpEngine(serviceUrl,
				MPCRequest.getMPDownloadCheckFormGroupJson_Request(
						UserModel.instance.getAutoId(),
						destinationBean,
						requestCommon),"POST",MP_UserVisitMenuListActivity.this);
		
		httpEngine.setHttpListener(handler);
		g_waitBar=new MyTransparentDialog(MP_UserVisitMenuListActivity.this,this.getString(R.string.loading));
		// Cancelling the wait dialog only flags the engine as cancelled; the handler may still
		// receive a message afterwards.
		g_waitBar.setOnCancelListener(new OnCancelListener() {
			public void onCancel(DialogInterface arg0) {
				//set the cancel state
				if(httpEngine!=null){
					httpEngine.setCancel(true);
				}
			}
		});
		
		g_waitBar.show();
		
		//submit http request
		HttpTaskPool.getInstance().submit(httpEngine);
	}
	
	public void submitClick(View target){
		if (target.getId() == R.id.mpc_checkform_submit_button) {
			sendCheckObjectResultBatchRequest();
		}
	}
	
    /**
     * Unlike the download dialog, this one cannot be cancelled, so an upload keeps the screen
     * blocked until a handler dismisses it.
     */
    private void showWaitBar(){
    	g_waitBar=new MyTransparentDialog(MP_UserVisitMenuListActivity.this,this.getString(R.string.mpc_uploading));
		g_waitBar.setOnCancelListener(new OnCancelListener() {

			public void onCancel(DialogInterface arg0) {
			}
		});
		
		g_waitBar.setCancelable(false);
		g_waitBar.show();
    }
    
    /**
     * Runs in two stages: pending check results first, with files only after the server accepts
     * them; with no pending results it goes straight to the files.
     */
    private void sendCheckObjectResultBatchRequest(){
    	MP_CheckObjectResultUpload task = new MP_CheckObjectResultUpload();
		if(task.needUpload(null)){
			showWaitBar();
			
			ArrayList<MPC_CheckObjectBatchResultBean> checkObjectBatchResultBeans = MP_CheckObjectResultService.getCheckObjectBatchResultBeans("B");
			
	    	RequestCommon requestCommon = new RequestCommon(HttpMsg.applid,"android","v1.0","0");
			
			String serviceUrl = SettingsModel.instance.getService_Url();
			final HttpEngine httpEngine =new HttpEngine(serviceUrl,
					MPCRequest.getMPSubmitCheckObjectBatchResultJson_Request(
							UserModel.instance.getAutoId(),
							checkObjectBatchResultBeans, 
							requestCommon),"POST",MP_UserVisitMenuListActivity.this);
			//设置响应 handler
			httpEngine.setHttpListener(checkobjectresulthandler);
			HttpTaskPool.getInstance().submit(httpEngine);
		}else{
			sendImageBatchRequest();
		}
    }
    
    /**
     * Cursor into fileBeans; uploads run sequentially and msghandler advances this after each
     * finished file.
     */
    private int fileIndex = 0;
    private ArrayList<FileUploadHistoryBeanV2> fileBeans;
    private void sendImageBatchRequest() {
    	MPC_FileUpload task = new MPC_FileUpload();
		// Resets the cursor to 0 for each batch; no pending files means the completion dialog is
		// shown at once.
		if(task.needUpload(null)){
			fileIndex = 0;
			fileBeans = task.getUploadBeans(null);
			uploadFile(fileIndex);
		}else{
			showUploadComplete();
		}
	}
    
    /**
     * Starts the upload from the stored start position, so a file that was partly sent resumes
     * where the last progress message left it.
     */
    private void uploadFile(int index){
    	FileUploadManage fm = new FileUploadManage(this, msghandler);
		fm.startUploadFile(
				fileBeans.get(index).getFilename(), 
				fileBeans.get(index).getFileshareid(), 
				fileBeans.get(index).getStartpos());
    }
    
    /** 
     * 异步处理UI操作 
     */    
    @SuppressLint("HandlerLeak")
	private Handler msghandler = new Handler(){
    	@SuppressWarnings("incomplete-switch")
    	@Override    	
        public void handleMessage(Message msg){    	
            super.handleMessage(msg);
            // Case 1 means a file finished, case 4 reports progress, and case 2 is ignored,
            // leaving the chain stopped at the current file.
            switch(msg.what){
            case 1:
            	// The final offset and status "M" are written to upload history before the next
            	// file starts, so a restart skips completed files.
            	fileBeans.get(fileIndex).setStartpos(msg.getData().getInt("startpos"));
            	fileBeans.get(fileIndex).setPos_status("M");
            	FileService.insertFileUploadHistory(fileBeans.get(fileIndex));
            	
    			if(fileIndex<fileBeans.size()-1){
    				fileIndex++;
    				uploadFile(fileIndex);
    			}else{
    				// After the last file the dialog is posted rather than shown inline, so it
    				// opens after this message has been handled.
    				new Handler().post(new Runnable() {
						public void run() {
							showUploadComplete();
						}
					});
    			}
    			break;
            case 4:
            	// Progress saves only the offset, keeping the file pending but resumable from that
            	// point.
            	fileBeans.get(fileIndex).setStartpos(msg.getData().getInt("startpos"));
            	FileService.insertFileUploadHistory(fileBeans.get(fileIndex));
            	break;
            case 2:
            	break;
            }
            
        }
    };
    
    private void showUploadComplete() {
    	OFUtils.showSimpleDialog(this, 
    			this.getString(R.string.simpledialog_title),
    			this.getString(R.string.mp_upload_complete),
    			R.string.button_ok);
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bRet = false;
        switch(keyCode){
        case KeyEvent.KEYCODE_BACK:
            bRet = true;
            //退出界面
            backEvent();
            break;
        }

        if (!bRet)
        {
            bRet = super.onKeyDown(keyCode, event);
        }

        return bRet;
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// 999 is passed up unchanged with its data and this activity finishes, so a child can
		// close the whole chain of screens.
		if(resultCode==999){
			setResult(resultCode, data);
			finish();
		}else{
			// Updates the existing adapter's items in place; this assumes the menu was non-empty
			// when the adapter was created.
			updateVisitedStatus();
			listadapter.notifyDataSetChanged();
			
			// hasSignIn may finish the activity, yet the parentindex step below still runs in the
			// same call.
			hasSignIn();
			smartPrev();
			
			if(data!=null){
				Bundle bundle = data.getExtras();
				if(bundle!=null){
					// The child's parentindex is a content index; enabling sign-in adds one to
					// turn it back into a menu position, e.g. parentindex 1 becomes position 2.
					int mindex = bundle.getInt("parentindex");
					if(!signIn.equals("0")){
						mindex = mindex + 1;
					}
					itemClick(mindex);
				}
			}
		}
	}

}
