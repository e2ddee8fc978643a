/*
 * Lists the feedback categories for one outlet, read from local storage through
 * OutletFeedbackService and marked "Y" where a result already exists in the destination's visit
 * period. When the user is not offline, and whenever the title refresh button is pressed, it
 * downloads the categories for the outlet. On a good reply it saves them and rebuilds the list
 * from storage. Tapping a "text" category opens FB_OutletFeedbackSubmitActivity; on return the
 * visited marks are recomputed on the same list.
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
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.drasania.adapter.FB_ListAdapter;
import com.drasania.common.SettingsModel;
import com.drasania.common.UserModel;
import com.drasania.http.HttpEngine;
import com.drasania.http.HttpMsg;
import com.drasania.http.HttpTaskPool;
import com.drasania.http.request.MPCRequest;
import com.drasania.http.request.RequestCommon;
import com.drasania.http.response.MPCResponse;
import com.drasania.model.FB_ListItemBean;
import com.drasania.model.FB_OutletFeedbackResultBean;
import com.drasania.model.VP_DestinationBean;
import com.drasania.mpccore.R;
import com.drasania.service.OutletFeedbackService;
import com.drasania.view.MyToast;
import com.drasania.view.MyTransparentDialog;

import java.util.ArrayList;

public class FB_OutletFeedbackListActivity extends Activity {
	private VP_DestinationBean destinationBean;
	private FB_ListAdapter listadapter;
	private ArrayList<FB_ListItemBean> menulist;
	private ListView listview;
	private Dialog g_waitBar = null;
	private TextView outletName;
	/**
	 * Handles the category download. Message 1 carries the response bytes under "resp" and message
	 * 2 means a network failure.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what==1){
				
				ArrayList<FB_ListItemBean> list= MPCResponse.parseDownloadOutletFeedbackCategoryFromJson(FB_OutletFeedbackListActivity.this, msg.getData().getByteArray("resp"));
				// Timeout or lockout handling takes over and only the dialog is closed here; the
				// parsed list is ignored.
				if(MPCResponse.handleTimeoutandLockout(FB_OutletFeedbackListActivity.this, HttpMsg.response_st, HttpMsg.response_msg)){
					g_waitBar.dismiss();
				}else{
					// An empty list shows the server message when a status code came back, and a
					// generic network error otherwise.
					if(list.size()==0){
						if( HttpMsg.response_st!=null && !"".equals(HttpMsg.response_st)){
							g_waitBar.dismiss();
							MyToast.makeText(FB_OutletFeedbackListActivity.this, HttpMsg.response_msg, Toast.LENGTH_SHORT).show();						
						}else{
							g_waitBar.dismiss();
							MyToast.makeText(FB_OutletFeedbackListActivity.this, R.string.psi_network_error, Toast.LENGTH_SHORT).show();
						}
					}else{
						if("0".equals(HttpMsg.response_st)){
							g_waitBar.dismiss();
							// Fresh categories replace what is stored, and the screen then reloads
							// from storage rather than using the parsed list directly.
							OutletFeedbackService.saveFeedbackList(list);
							refreshListView();
						}
					}
				}
			}else if(msg.what==2){
				g_waitBar.dismiss();
				MyToast.makeText(FB_OutletFeedbackListActivity.this, R.string.psi_network_error, Toast.LENGTH_SHORT).show();
			}
		}
		
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.fb_list);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.mpl_custom_title);
		TextView title = (TextView) this.findViewById(R.id.customer_title);
		title.setText(R.string.fb_feedback);
		Button backBtn = (Button) this
				.findViewById(R.id.customer_title_back_btn);
		backBtn.setVisibility(View.VISIBLE);
		Button rightBtn = (Button) this
				.findViewById(R.id.customer_title_rightbutton);
		rightBtn.setBackgroundResource(R.drawable.title_refresh_btn);
		rightBtn.setVisibility(View.VISIBLE);
		outletName = (TextView)findViewById(R.id.vp_outletname_textview);
		Bundle bundle=this.getIntent().getExtras();
		if(bundle!=null){
			// getMenuList and updateVisitedStatus dereference destinationBean, so the
			// "destination" extra must be present.
			destinationBean=(VP_DestinationBean) bundle.getSerializable("destination");
			outletName.setText(destinationBean.getDestinationName());
		}
		listview = (ListView) this.findViewById(R.id.fb_listview);
		menulist = getMenuList();
		updateVisitedStatus();
		initListAdapter();
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				itemClick(position);
			}
		});
		if(!UserModel.instance.isOfflineMode()){
			downloadOutletFeedbackListRequest();
		}
	}
	/**
	 * With an empty list no adapter is created, so the ListView keeps whatever adapter it had, or
	 * none.
	 */
	private void initListAdapter() {
		if (menulist != null && menulist.size() > 0) {
			listadapter = new FB_ListAdapter(this, R.layout.fb_listitem,
					menulist);
			listview.setAdapter(listadapter);
		}
	}
	private ArrayList<FB_ListItemBean> getMenuList(){
		ArrayList<FB_ListItemBean> list= OutletFeedbackService.getFeedbackList(destinationBean.getDestinationCode());
		return list;
	}
	/**
	 * For each category, the first stored result with the same code in the destination's start–end
	 * period marks it "Y" and copies that result's content and id. Categories without a match keep
	 * their current values, so a mark is set here but never cleared.
	 */
	private void updateVisitedStatus() {
		ArrayList<FB_OutletFeedbackResultBean> resulthis=OutletFeedbackService.getFeedbackResultList(destinationBean.getVpStartDate(), destinationBean.getVpEndDate(), destinationBean.getDestinationCode());
		if (menulist != null && menulist.size() > 0) {
			for (int i = 0; i < menulist.size(); i++) {
				for (int j = 0; j < resulthis.size(); j++) {
					if (menulist.get(i).getCode()
							.equals(resulthis.get(j).getFbCode())) {
						menulist.get(i).setStatus("Y");
						menulist.get(i).setLastContent(resulthis.get(j).getFbContent());
						menulist.get(i).setId(resulthis.get(j).getId());
						break;
					}
				}
			}
		}
	}
	private void itemClick(int index) {
		// Only categories of type "text" open the submit screen; taps on other types do nothing.
		if(menulist.get(index).getType().equals("text")){
			Intent intent = new Intent(FB_OutletFeedbackListActivity.this,FB_OutletFeedbackSubmitActivity.class);
			intent.putExtra("destination", destinationBean);
			intent.putExtra("feedback", menulist.get(index));
			startActivityForResult(intent, 63);
		}
	}
	private void backEvent(){
		setResult(Activity.RESULT_OK);
		finish();
	}
	public void backClick(View target){
		if(target.getId()==R.id.customer_title_back_btn){
			backEvent();
		}
	}
	public void rightClick(View target){
		if(target.getId()==R.id.customer_title_rightbutton){
			downloadOutletFeedbackListRequest();
		}
	}
	private void refreshListView(){
		menulist = getMenuList();
		updateVisitedStatus();
		initListAdapter();
	}
	
	private void downloadOutletFeedbackListRequest(){
	
		 // Common request header: application id, platform "android", version "v1.0" and a fixed
		 // "0".
		 RequestCommon  requestCommon = new RequestCommon(
				 HttpMsg.applid, "android", "v1.0", "0");
		 String serviceUrl=SettingsModel.instance.getService_Url();
		 // Declared final so the dialog's cancel listener can flag this exact engine as cancelled.
		 final HttpEngine httpEngine=new HttpEngine(
				 serviceUrl, 
				 MPCRequest.getFeedBackOutletJson_Request(UserModel.instance.getAutoId(), destinationBean.getDestinationCode(), 
						 requestCommon), "POST", this);
		 httpEngine.setHttpListener(handler);
		 // A new dialog per request; if it is cancelled, the engine is marked cancelled.
		 g_waitBar = new MyTransparentDialog(this, getString(R.string.loading));
		 g_waitBar.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					if(httpEngine != null){
						httpEngine.setCancel(true);
					}
				}
			});
		 g_waitBar.show();
		HttpTaskPool.getInstance().submit(httpEngine);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret=false;
		if(keyCode==KeyEvent.KEYCODE_BACK){
			ret=true;
			backEvent();
		}else{
			ret=super.onKeyDown(keyCode, event);
		}
		return ret;
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 999 is passed up and this screen closes. Any other return re-marks visited
		// categories on the existing list, since the submit screen may have saved a result.
		if (resultCode == 999) {
			this.setResult(resultCode, data);
			finish();
		} else {
			updateVisitedStatus();
			listadapter.notifyDataSetChanged();
		}
	}
}
