/*
 * Shows the in-store menu for one outlet and uploads sign-in and sign-out actions with the current
 * location. onCreate reads outlet details and a JSON config string from the intent, builds a
 * two-item list from a string array, and marks items done from today's locally stored actions. A
 * tap checks GPS, shows a fixed wait dialog, then after a delayed message builds a check bean and
 * submits an HTTP POST; the reply goes to a Handler chosen per action. On success the visit is
 * saved locally and the list redrawn, with g_waitBar shared as the single current dialog.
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

import com.drasania.adapter.PSI_MenuListAdapter;
import com.drasania.common.BaseApplication;
import com.drasania.common.SettingsModel;
import com.drasania.common.UserModel;
import com.drasania.http.HttpEngine;
import com.drasania.http.HttpMsg;
import com.drasania.http.HttpTaskPool;
import com.drasania.http.request.PSIRequest;
import com.drasania.http.response.PSIResponse;
import com.drasania.model.PSI_CheckInOutBean;
import com.drasania.model.PSI_MenuItemBean;
import com.drasania.model.PSI_VisittimeRecordBean;
import com.drasania.psicore.R;
import com.drasania.service.PSIService;
import com.drasania.utils.GPSHelper;
import com.drasania.utils.JSONHelper;
import com.drasania.utils.OFUtils;
import com.drasania.view.MyToast;
import com.drasania.view.MyTransparentDialog;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * @see 渠道销售管理进店列表
 *
 */
public class PSI_MenuListActivity extends Activity {

	private ListView listview;
	private ArrayList<PSI_MenuItemBean> menulist; 
	private PSI_MenuListAdapter listadapter;
	/**
	 * JSON text from the intent; getConfig parses it afresh on every lookup rather than caching
	 * the parsed object.
	 */
	private String menuextra;

	/**
	 * Holds whichever wait dialog is current; each show step replaces it, so every dismiss acts on
	 * the most recently shown dialog.
	 */
	private Dialog g_waitBar = null;
	
	/**
	 * Stays null when the intent has no extras; when extras exist but the key is missing, getInt
	 * yields 0.
	 */
	private Integer outletid;
	private String outletname;
	private Long outletcategory;
	private String outletcategoryname;
	private String outletchannel;
	private String outletchannelname; 
	
	/**
	 * Looked up by the same index as the psi_menu_options string array, so entry i here must
	 * describe string i there.
	 */
	private String[] menu_codes = {"signin","submitimei","searchimei","ownsellin","compsellout","outletsales","keyinventory","outletimage","signout"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.psi_menulist);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.mpl_custom_title);

		TextView title = (TextView) findViewById(R.id.customer_title);
		
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			menuextra = bundle.getString("menuextra"); 
			
			outletid = bundle.getInt("outletid");
			outletname = bundle.getString("outletname");
			outletcategory = bundle.getLong("outletcategory");
			outletcategoryname = bundle.getString("outletcategoryname");
			outletchannel = bundle.getString("outletchannel");
			outletchannelname = bundle.getString("outletchannelname"); 
		}
		
		title.setText(outletname);

		Button backBtn = (Button) findViewById(R.id.customer_title_back_btn);
		backBtn.setVisibility(View.VISIBLE);
		
		listview = (ListView) findViewById(R.id.psi_menu_listview);
		
		
		menulist = new ArrayList<PSI_MenuItemBean>();
		String[] menustrs =  getResources().getStringArray(R.array.psi_menu_options); 
		// Builds one bean per string but keeps only the first and the last, renumbered 1 and 2:
		// with nine strings, index 0 becomes "1. …", index 8 becomes "2. …", and the seven between
		// are dropped. Both kept items are forced enabled, overriding any "0" from the config.
		for(int i=0;i<menustrs.length;i++){
			PSI_MenuItemBean object = new PSI_MenuItemBean(); 
			object.setName((i+1) + ". " + menustrs[i]);
			object.setStatus("N");
			
			//设置菜单现实状态
			String config = getConfig(menu_codes[i]);
			// A key set to "0" disables the entry; a missing key gives an empty string from
			// optString and leaves it enabled.
			if(config!=null && config.equals("0"))object.setDisabled("Y");
			
			if(i == 0){ //第一个始终开放
				object.setDisabled("N");
				object.setName("1. " +menustrs[i]);
				menulist.add(object);
			}
			if(i == menustrs.length - 1){ //最后一个始终开放
				object.setDisabled("N");
				object.setName("2. " +menustrs[i]);
				menulist.add(object);
			}
		}
		
		// Must run after the list is filled, since it marks items 0 and 1 by position.
		updateVisitedStatus();

		if (menulist != null && menulist.size() > 0) {
			listadapter = new PSI_MenuListAdapter(this, R.layout.psi_menu_listitem,	menulist);			
			listview.setAdapter(listadapter);
		}
		
		// The clicked position is passed on unchanged; handleClick acts only on positions 0 and 1.
		listview.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) { 
				handleClick(arg2);
			}
		});
	}

	/**
	 * Returns null when JSONHelper yields null or throws, because the exception is swallowed; the
	 * caller null-checks before comparing with "0".
	 */
	private String getConfig(String key){
		String value = null;
		try {
			JSONObject json = JSONHelper.getJSONString(menuextra);
			if(json!=null){
				value = json.optString(key);
			}
		} catch (Exception e) {
			
		}
		return value;
	}
	
	private boolean hasCheckin(){
		return true;
	}
	
	/**
	 * Each action runs its gates in order: disabled flag, then (for sign-out) the sign-in check,
	 * then GPS. A failed gate shows a toast or dialog and breaks out; otherwise the wait dialog is
	 * shown and the delayed message queued.
	 */
	protected void handleClick(int index) {
		switch(index){
		case 0://进店签到
			if(menulist.get(0).getDisabled().equals("Y")){
				MyToast.makeText(this, R.string.psi_checkin_disabled, Toast.LENGTH_SHORT).show(); 
				break;
			}
			
			// Without GPS the user is asked whether to continue; the type passed, 1 or 2, tells
			// the dialog which action to resume.
			if(!GPSHelper.checkGPSOpenStatus(this)){
				showGPSOpenDialog(1);
				break;
			}
			
			showCheckingDialog();
			sendCheckInMsg();
			
			break;
		case 1://离店签退
			if(menulist.get(1).getDisabled().equals("Y")){
				MyToast.makeText(this, R.string.psi_checkin_disabled, Toast.LENGTH_SHORT).show(); 
				break;
			}
			if(!hasCheckin()){
				MyToast.makeText(this, R.string.psi_checkin_notdone_msg, Toast.LENGTH_SHORT).show();
				break;
			}
			if(!GPSHelper.checkGPSOpenStatus(this)){
				showGPSOpenDialog(2);
				break;
			}
			
			showCheckingDialog(); 
			sendCheckOutMsg();
			
			break;
			
		}
	}
	
	/**
	 * Yes continues the action with whatever position BaseApplication currently holds; No opens
	 * the location settings with request code 46, and coming back from there reaches
	 * onActivityResult, which redraws the list.
	 */
	private void showGPSOpenDialog(final int type) {
		new AlertDialog.Builder(PSI_MenuListActivity.this)
				.setTitle(getString(R.string.simpledialog_title))
				.setMessage(getString(R.string.check_withoutgps_notice))
				.setPositiveButton(getString(R.string.button_yes),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (type == 1) {
									showCheckingDialog();
									sendCheckInMsg();
								} else if (type == 2) {
									showCheckingDialog();
									sendCheckOutMsg();
								}
							}

						})
				.setNegativeButton(getString(R.string.button_no),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								GPSHelper.openGPSSettings(
										PSI_MenuListActivity.this,
										46);
							}

						}).show();
	}
	
	/**
	 * Needs listadapter, which onCreate only creates when the list is non-empty.
	 */
	private void refreshListView(){
		updateVisitedStatus();
		listadapter.notifyDataSetChanged();
	}
	
	/**
	 * Reads today's stored actions for this outlet and sets item 0 or item 1 to "Y"; it never
	 * resets a status to "N", so repeated calls only add marks.
	 */
	private void updateVisitedStatus(){
		ArrayList<String> status = PSIService.getPSIVisitedOutletActionList(OFUtils.getCurrentDate(), outletid);
		if (status != null && status.size()>0) {
			for(int i=0;i<status.size();i++){
				if(status.get(i).equals("PSI_ACTION_CHECKIN")) menulist.get(0).setStatus("Y");
				else if(status.get(i).equals("PSI_ACTION_CHECKOUT")) menulist.get(1).setStatus("Y");
			} 
		}
	}
	
	/**
	 * Builds a check type 1 bean with the current time and location, wraps it into a POST to the
	 * configured service URL, and routes the reply to handler. This wait dialog, unlike the GPS
	 * one, is cancelable, and cancelling flags the engine so the request is abandoned.
	 */
	private void sendUploadCheckInRequest() {
		PSI_CheckInOutBean bean = new PSI_CheckInOutBean();
		bean.setChecktype(1);
		bean.setChecktime(OFUtils.getCurrentDateTime());
		bean.setOutletid(outletid);
		bean.setOutletname(outletname);
		bean.setLat(BaseApplication.instance.getLatitude());//更新当前的经纬度设置到bean对象
		bean.setLon(BaseApplication.instance.getLongitude());//更新当前的经纬度设置到bean对象

		String serviceUrl = SettingsModel.instance.getService_Url();

		final HttpEngine httpEngine = new HttpEngine(
				serviceUrl,
				PSIRequest.getPSICheckInOutJson_Request(
						UserModel.instance.getAutoId(), bean),
				"POST", PSI_MenuListActivity.this);
		httpEngine.setHttpListener(handler);

		g_waitBar = new MyTransparentDialog(PSI_MenuListActivity.this, getString(R.string.psi_checkining));
		g_waitBar.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				if (httpEngine != null)
					httpEngine.setCancel(true);
			}
		});
		g_waitBar.show();

		// Submitted after the dialog is shown, so even a fast reply finds g_waitBar set to this
		// dialog when it dismisses.
		HttpTaskPool.getInstance().submit(httpEngine);
	}
	
	/**
	 * Not cancelable, so the user cannot back out during the wait before upload; the cancel
	 * listener is empty.
	 */
	private void showCheckingDialog() {

		g_waitBar = new MyTransparentDialog(PSI_MenuListActivity.this,
				getString(R.string.psi_gpsing));

		g_waitBar.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {

			}
		});
		g_waitBar.setCancelable(false);
		g_waitBar.show();
	}

	/**
	 * Message 1 after 3000 ms leads to the sign-in upload; sendCheckOutMsg uses 2 for sign-out.
	 */
	private void sendCheckInMsg() {
		checkinouthandler.sendEmptyMessageDelayed(1, 3000);
	}

	private void sendCheckOutMsg() {
		checkinouthandler.sendEmptyMessageDelayed(2, 3000);
	}
	
	/**
	 * Runs on the main thread when the delay ends and dismisses the GPS wait dialog before the
	 * upload method replaces g_waitBar with its own.
	 */
	@SuppressLint("HandlerLeak")
	private Handler checkinouthandler = new Handler() {

		public void handleMessage(android.os.Message msg) {

			super.handleMessage(msg);

			if (msg.what == 1) {
				g_waitBar.dismiss();
				sendUploadCheckInRequest();
			} else if (msg.what == 2) {
				g_waitBar.dismiss();
				sendUploadCheckOutRequest();
			}
		}
	};
	
	/**
	 * Start and end times stay null and rowversion takes the current date-time; the action string
	 * is the one updateVisitedStatus later matches.
	 */
	private PSI_VisittimeRecordBean getVisititemBean(String action) {
			PSI_VisittimeRecordBean bean = new PSI_VisittimeRecordBean();
			bean.setAction(action);
			bean.setOutletid(outletid);
			bean.setOutletname(outletname);
			bean.setOutletcategory(outletcategory);
			bean.setOutletcategoryname(outletcategoryname);
			bean.setStarttime(null);
			bean.setEndtime(null);
			bean.setRowversion(OFUtils.getCurrentDateTime());
			return bean;
	} 
	
	/**
	 * Handles the sign-in reply: what 1 carries the body under "resp", what 2 is shown as a
	 * network error. After parsing, status and message are read from HttpMsg.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		boolean isok = false;
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what == 1) {

				Bundle data = msg.getData();
				byte[] returnBytes = data.getByteArray("resp");

				isok = PSIResponse
						.parseUploadPSICheckInOutResultResponseFromJson(
								PSI_MenuListActivity.this, returnBytes);
				
				// Timeout or lockout handling happens inside PSIResponse; here the dialog is only
				// closed and processing stops.
				if(PSIResponse.handleTimeoutandLockout(PSI_MenuListActivity.this, HttpMsg.response_st, HttpMsg.response_msg)){
					g_waitBar.dismiss();	
					return;
				}

				// On a failed parse, an empty status shows the generic network error whether or
				// not a message exists, while a present status shows the server's message.
				if (!isok) {
					if (HttpMsg.response_st == null
							|| "".equals(HttpMsg.response_st)) {
						if (HttpMsg.response_msg == null
								|| HttpMsg.response_msg.equals("")) {
							g_waitBar.dismiss();
							MyToast.makeText(PSI_MenuListActivity.this,
									R.string.psi_network_error,
									Toast.LENGTH_SHORT).show();
						} else {
							g_waitBar.dismiss();
							MyToast.makeText(PSI_MenuListActivity.this,
									R.string.psi_network_error,
									Toast.LENGTH_SHORT).show();
						}
					} else {
						g_waitBar.dismiss();
						MyToast.makeText(PSI_MenuListActivity.this,
								HttpMsg.response_msg, Toast.LENGTH_SHORT).show();
					}
				} else {
					// Status "0" means success: the visit is stored before the refresh so
					// updateVisitedStatus finds it and marks sign-in done.
					if ("0".equals(HttpMsg.response_st)) {
						g_waitBar.dismiss();

						PSIService.savePSIVisittime(getVisititemBean("PSI_ACTION_CHECKIN"));
						refreshListView();

						MyToast.makeText(PSI_MenuListActivity.this,
								HttpMsg.response_msg, Toast.LENGTH_SHORT)
								.show();
					} else {
						if (HttpMsg.response_msg != null
								&& !"".equals(HttpMsg.response_msg)) {
							g_waitBar.dismiss();
							MyToast.makeText(PSI_MenuListActivity.this,
									HttpMsg.response_msg, Toast.LENGTH_SHORT)
									.show();
						} else {
							g_waitBar.dismiss();
							MyToast.makeText(PSI_MenuListActivity.this,
									R.string.psi_network_error,
									Toast.LENGTH_SHORT).show();
						}
					}
				}
			} else if (msg.what == 2) {
				g_waitBar.dismiss();
				MyToast.makeText(PSI_MenuListActivity.this,
						R.string.psi_network_error, Toast.LENGTH_SHORT).show();
			}
		};
	};
	 
	
	/**
	 * Same handling as handler, except success records PSI_ACTION_CHECKOUT, which marks the second
	 * item.
	 */
	@SuppressLint("HandlerLeak")
	private Handler checkouthandler = new Handler() {

		boolean isok = false;
		public void handleMessage(Message msg) {

			super.handleMessage(msg);

			if (msg.what == 1) {
				Bundle data = msg.getData();
				byte[] returnBytes = data.getByteArray("resp");

				isok = PSIResponse
						.parseUploadPSICheckInOutResultResponseFromJson(
								PSI_MenuListActivity.this, returnBytes);

				if(PSIResponse.handleTimeoutandLockout(PSI_MenuListActivity.this, HttpMsg.response_st, HttpMsg.response_msg)){
					g_waitBar.dismiss();	
					return;
				}
				
				if (!isok) {
					if (HttpMsg.response_st == null
							|| "".equals(HttpMsg.response_st)) {
						if (HttpMsg.response_msg == null
								|| HttpMsg.response_msg.equals("")) {
							g_waitBar.dismiss();
							MyToast.makeText(PSI_MenuListActivity.this,
									R.string.psi_network_error,
									Toast.LENGTH_SHORT).show();
						} else {
							g_waitBar.dismiss();
							MyToast.makeText(PSI_MenuListActivity.this,
									R.string.psi_network_error,
									Toast.LENGTH_SHORT).show();
						}
					} else {
						g_waitBar.dismiss();
						MyToast.makeText(PSI_MenuListActivity.this,
								HttpMsg.response_msg, Toast.LENGTH_SHORT).show();
					}
				} else {
					if ("0".equals(HttpMsg.response_st)) {
						g_waitBar.dismiss();
						PSIService.savePSIVisittime(getVisititemBean("PSI_ACTION_CHECKOUT"));
						refreshListView();
						MyToast.makeText(PSI_MenuListActivity.this,
								HttpMsg.response_msg, Toast.LENGTH_SHORT)
								.show();
					} else {
						if (HttpMsg.response_msg != null
								&& !"".equals(HttpMsg.response_msg)) {
							g_waitBar.dismiss();
							MyToast.makeText(PSI_MenuListActivity.this,
									HttpMsg.response_msg, Toast.LENGTH_SHORT)
									.show();
						} else {
							g_waitBar.dismiss();
							MyToast.makeText(PSI_MenuListActivity.this,
									R.string.psi_network_error,
									Toast.LENGTH_SHORT).show();
						}
					}
				}
			} else if (msg.what == 2) {
				g_waitBar.dismiss();
				MyToast.makeText(PSI_MenuListActivity.this,
						R.string.psi_network_error, Toast.LENGTH_SHORT).show();
			}
		};
	};
	
	/**
	 * Mirrors the sign-in upload with check type 2 and sends the reply to checkouthandler instead.
	 */
	private void sendUploadCheckOutRequest() {
		PSI_CheckInOutBean bean = new PSI_CheckInOutBean();
		bean.setChecktype(2);
		bean.setChecktime(OFUtils.getCurrentDateTime());
		bean.setOutletid(outletid);
		bean.setOutletname(outletname);
		bean.setLat(BaseApplication.instance.getLatitude());//更新当前的经纬度设置到bean对象
		bean.setLon(BaseApplication.instance.getLongitude());//更新当前的经纬度设置到bean对象
		 
		String serviceUrl = SettingsModel.instance.getService_Url();

		final HttpEngine httpEngine = new HttpEngine(
				serviceUrl,
				PSIRequest.getPSICheckInOutJson_Request(
						UserModel.instance.getAutoId(), bean),
				"POST", PSI_MenuListActivity.this);
		httpEngine.setHttpListener(checkouthandler);

		g_waitBar = new MyTransparentDialog(PSI_MenuListActivity.this, getString(R.string.psi_checkouting));
		g_waitBar.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				if (httpEngine != null)
					httpEngine.setCancel(true);
			}
		});
		g_waitBar.show();

		HttpTaskPool.getInstance().submit(httpEngine);
	}	
	 
	/**
	 * Reports RESULT_OK without data before closing.
	 */
	private void backEvent() {
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		switch (keyCode) {
		// Back is consumed here, so the caller gets RESULT_OK just as with the title button.
		case KeyEvent.KEYCODE_BACK:
			flag = true;
			backEvent();
			break;
		default:
			flag = super.onKeyDown(keyCode, event);
			break;
		}
		return flag;
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// A result code of 999 is forwarded with its data and closes this screen too; any other
		// result, including return from GPS settings, redraws the list.
		if (resultCode == 999) {
			setResult(resultCode, data);
			finish();
		}else{
			refreshListView();
		}
		
	}

	public void backClick(View target) {
		if (target.getId() == R.id.customer_title_back_btn) {
			backEvent();
		}
	}
}
