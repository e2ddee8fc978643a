/*
 * Builds and drives the visit menu for one destination. The menu can hold a sign-in entry, then
 * one entry per check form (zero or several forms) or one per check type (exactly one form), then
 * an optional feedback entry and a sign-out entry. Local services supply the forms and the
 * done/not-done status of each entry. When online, the form list is first downloaded through
 * HttpEngine, and the response is handled in `handler`, which saves it and rebuilds the menu.
 * Every child screen is started with request code 62. On return, statuses are refreshed, the
 * screen may close itself, and the entry named by the returned "parentindex" may be reopened,
 * while result 999 is passed up to the caller.
 */
package com.drasania.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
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
import com.drasania.model.MPC_CheckFormItemBean;
import com.drasania.model.MPC_CheckInOutBean;
import com.drasania.model.MPC_CheckTypeItemBean;
import com.drasania.model.MPC_VisitMenuItemBean;
import com.drasania.model.VP_DestinationBean;
import com.drasania.mpccore.R;
import com.drasania.service.MPC_CheckFormService;
import com.drasania.service.MPC_CheckTypeService;
import com.drasania.service.OutletFeedbackService;
import com.drasania.service.VisitPlanService;
import com.drasania.utils.MPCConfig;
import com.drasania.utils.OFUtils;
import com.drasania.view.MyToast;
import com.drasania.view.MyTransparentDialog;

import java.util.ArrayList;

import org.json.JSONObject;

public class MPC_VisitMenuListActivity extends Activity {
	/**
	 * Read only from the launching intent's "destination" extra and then used by nearly every
	 * method to query local services.
	 */
	private VP_DestinationBean destinationBean;
	private ListView listview;
	private MPC_VisitMenuListAdapter listadapter;
	private TextView outletName;
	/**
	 * Order is fixed: Sign In first (when signIn is not "0"), then MPC entries, then Feedback,
	 * then Sign Out last. checkSignIn, hasSignIn and isSignOut look only at the first or last
	 * position, and itemClick's mpcIndex arithmetic relies on Sign In being at position 0.
	 */
	private ArrayList<MPC_VisitMenuItemBean> menulist;
	private int index;
	/**
	 * Loaded from the local check form service each time the menu is rebuilt; its size decides
	 * whether MPC entries are forms or check types.
	 */
	private ArrayList<MPC_CheckFormItemBean> checkFormBeans;
	/**
	 * Filled only in the single-form case, where itemClick indexes it with mpcIndex.
	 */
	private ArrayList<MPC_CheckTypeItemBean> checkTypeItemBeans;
	private String menuextra;
	/**
	 * String flags parsed from menuextra by initConfig; these defaults stay when menuextra is
	 * absent, a key is missing or parsing fails early. Code compares them only as text, e.g.
	 * signIn "0" hides sign-in/out, feedback "1" shows feedback, modifyData "0" locks entries
	 * after sign-out.
	 */
	private String gpsOn="0";
	private String modifyData="1";
	private String signPicture="N";
	private String showSubmitLater="0";
	private String reCapture="0";
	private String watermark="0";
	private String feedback="0";
	private String signIn="0";
	
	/**
	 * Set only when exactly one check form exists; they select which check type statuses
	 * updateVisitedStatus reads.
	 */
	private String checkformid=null;
	private String checkformrowversion=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires the custom title feature to be requested before setContentView and its
		// layout to be set with setFeatureInt after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.mpc_visitmenulist);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.mpl_custom_title);
		TextView title = (TextView)findViewById(R.id.customer_title);
		title.setText(R.string.mpc_visit_ops);
		Button backbtn = (Button)findViewById(R.id.customer_title_back_btn);
		backbtn.setVisibility(View.VISIBLE);
		Button refreshbtn = (Button)findViewById(R.id.customer_title_rightbutton);
		refreshbtn.setBackgroundResource(R.drawable.title_refresh_btn);
		refreshbtn.setVisibility(View.VISIBLE);
		
		outletName = (TextView)findViewById(R.id.vp_outletname_textview);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			destinationBean = (VP_DestinationBean)bundle.getSerializable("destination");
			menuextra = bundle.getString("menuextra");
			outletName.setText(destinationBean.getDestinationName());			
		}
		
		// Must run before getMenuList, because signIn and feedback decide which entries the menu
		// gets.
		initConfig();
		
		listview = (ListView)findViewById(R.id.mpc_visitmenu_listview);
		// The first build uses only locally stored forms, so the screen shows content before or
		// without any download.
		menulist = getMenuList();
		updateVisitedStatus();
		if (menulist != null && menulist.size()>0) {
			listadapter = new MPC_VisitMenuListAdapter(this, R.layout.mpc_visitmenulistitem, menulist);
			listview.setAdapter(listadapter);
		}
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				itemClick(arg2);
			}

		});
		
		// Offline there is nothing to refresh, so the sign-in prompt and single-entry auto-open
		// run at once; online they run in handler after the download.
		if (UserModel.instance.isOfflineMode()) {
			refreshbtn.setVisibility(View.GONE);
			checkSignIn();
			smartNext();
		} else {
			sendDownloadCheckFormRequest();
		}
	}
	
	/**
	 * Any exception is swallowed, so keys read before the failure keep their parsed values and the
	 * rest keep their defaults.
	 */
	private void initConfig() {
		if (menuextra != null) {
			try {
				JSONObject obj = new JSONObject(menuextra);
				gpsOn = obj.optString("gps","0");
				modifyData = obj.optString("modify","1");
				signPicture = obj.optString("signpicture","N");
				showSubmitLater = obj.optString("submitlater", "0");
				reCapture = obj.optString("recapture", "0");
				watermark = obj.optString("watermark", "0");
				String picturesize = obj.optString("picturesize", "480x800");
				feedback = obj.optString("feedback","0");
				signIn = obj.optString("signin","0");
				
				// Written to static MPCConfig fields so other screens can read these settings.
				MPCConfig.reCapture = reCapture;
				MPCConfig.waterMark = watermark;
				
				// Splits "WIDTHxHEIGHT", e.g. "640x480" gives width 640 and height 480. Without an
				// "x", indexOf is -1, substring throws, and the picture size stays unchanged.
				int index = picturesize.indexOf("x"); 
				int picturewidth = Integer.parseInt(picturesize.substring(0,index));
				int pictureheight = Integer.parseInt(picturesize.substring(index+1));
				MPCConfig.pictureWidth = picturewidth;
				MPCConfig.pictureHeight = pictureheight;
			} catch(Exception ex) {
				
			}
		}
	}
	
	/**
	 * Opens the sign-in screen automatically when the first entry is a Sign In that is not yet
	 * done.
	 */
	private void checkSignIn() {
		if (menulist != null && menulist.size()>0) {
			if (menulist.get(0).getSection().equals("VISITPLAN")
					&& menulist.get(0).getCode().equals("Sign In")) {
				if (!menulist.get(0).getStatus().equals("Y")) {
					openSignInActivity();
				}
			} 
		}
	}
	
	/**
	 * Same test as checkSignIn but closes the menu instead; called after a child returns, so
	 * leaving sign-in without signing in also leaves this screen.
	 */
	private void hasSignIn() {
		if (menulist != null && menulist.size()>0) {
			if (menulist.get(0).getSection().equals("VISITPLAN")
					&& menulist.get(0).getCode().equals("Sign In")) {
				if (!menulist.get(0).getStatus().equals("Y")) {
					backEvent();
				}
			}
		}
	}
	
	/**
	 * True only when the last entry is a Sign Out whose status is "Y".
	 */
	private boolean isSignOut() {
		if (menulist != null && menulist.size()>0) {
			int idx = menulist.size()-1;
			if (menulist.get(idx).getSection().equals("VISITPLAN")
					&& menulist.get(idx).getCode().equals("Sign Out")) {
				if (menulist.get(idx).getStatus().equals("Y")) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Opens the only entry directly. With sign-in enabled the list holds at least Sign In and Sign
	 * Out, so this only triggers when signIn is "0".
	 */
	private void smartNext() {
		if (menulist != null && menulist.size()>0) {
			if (menulist.size() == 1) {
				itemClick(0);
			}
		}
	}
	
	/**
	 * Counterpart of smartNext: returning from the single auto-opened entry closes the menu
	 * instead of showing a one-item list.
	 */
	private void smartPrev() {
		if (menulist != null && menulist.size()>0) {
			if (menulist.size() == 1) {
				backEvent();
			}
		}
	}
	
	/**
	 * Zero forms or several forms give form entries; exactly one form gives that form's check
	 * types as entries and remembers its id and rowversion.
	 */
	private ArrayList<MPC_VisitMenuItemBean> getMenuList() {
		ArrayList<MPC_VisitMenuItemBean> list = new ArrayList<MPC_VisitMenuItemBean>();
		checkFormBeans = MPC_CheckFormService.getCheckFormBeans(destinationBean);		
		if (checkFormBeans != null && checkFormBeans.size()>1) {
			initCheckFormList(list);
		} else if(checkFormBeans != null && checkFormBeans.size()==1) {
			checkformid = checkFormBeans.get(0).getCheckFormId();
			checkformrowversion = checkFormBeans.get(0).getCheckFormRowversion();
			initCheckTypeList(list);
		} else {
			initCheckFormList(list);
		}
		return list;
	}
	
	private void initCheckTypeList(ArrayList<MPC_VisitMenuItemBean> list) {
		// If the form has no check types, nothing is added at all, not even the sign-in and
		// sign-out entries.
		checkTypeItemBeans = MPC_CheckFormItemBean.initCheckTypeList(destinationBean,checkFormBeans.get(0));
		if (checkTypeItemBeans != null && checkTypeItemBeans.size()>0) {
			if (!signIn.equals("0")) {
				MPC_VisitMenuItemBean signbean = new MPC_VisitMenuItemBean();
				signbean.setSection("VISITPLAN");
				signbean.setCode("Sign In");
				signbean.setName(getString(R.string.mpc_signin));
				list.add(signbean);
			}
			
			for (int i=0;i<checkTypeItemBeans.size();i++) {
				MPC_VisitMenuItemBean bean = new MPC_VisitMenuItemBean();
				bean.setSection("MPC");
				// Code holds the check type code, which updateVisitedStatus matches against stored
				// check type statuses.
				bean.setCode(checkTypeItemBeans.get(i).getCheckTypeCode());
				bean.setName(checkTypeItemBeans.get(i).getCheckTypeName());
				list.add(bean);
			}
			
			if (feedback.equals("1")) {
				MPC_VisitMenuItemBean fbbean = new MPC_VisitMenuItemBean();
				fbbean.setSection("FEEDBACK");
				fbbean.setCode("Feedback");
				fbbean.setName(getString(R.string.fb_feedback));
				list.add(fbbean);
			}
			
			if (!signIn.equals("0")) {
				MPC_VisitMenuItemBean signoutbean = new MPC_VisitMenuItemBean();
				signoutbean.setSection("VISITPLAN");
				signoutbean.setCode("Sign Out");
				signoutbean.setName(getString(R.string.mpc_signout));
				list.add(signoutbean);
			}
		}
	}
	
	/**
	 * Sign In and Sign Out are added whether or not any forms exist, but Feedback only when at
	 * least one form exists.
	 */
	private void initCheckFormList(ArrayList<MPC_VisitMenuItemBean> list) {
		if (!signIn.equals("0")) {
			MPC_VisitMenuItemBean signbean = new MPC_VisitMenuItemBean();
			signbean.setSection("VISITPLAN");
			signbean.setCode("Sign In");
			signbean.setName(getString(R.string.mpc_signin));
			list.add(signbean);
		}
		
		if (checkFormBeans != null && checkFormBeans.size()>0) {
			for (int i=0;i<checkFormBeans.size();i++) {
				MPC_VisitMenuItemBean bean = new MPC_VisitMenuItemBean();
				bean.setSection("MPC");
				// Code holds the form id and Desc the form rowversion; both must match a stored
				// status for the entry to be marked done.
				bean.setCode(checkFormBeans.get(i).getCheckFormId());
				bean.setName(checkFormBeans.get(i).getCheckFormName());
				bean.setDesc(checkFormBeans.get(i).getCheckFormRowversion());
				list.add(bean);
			}
			if (feedback.equals("1")) {
				MPC_VisitMenuItemBean fbbean = new MPC_VisitMenuItemBean();
				fbbean.setSection("FEEDBACK");
				fbbean.setCode("Feedback");
				fbbean.setName(getString(R.string.fb_feedback));
				list.add(fbbean);
			}
		}
		
		if (!signIn.equals("0")) {
			MPC_VisitMenuItemBean signoutbean = new MPC_VisitMenuItemBean();
			signoutbean.setSection("VISITPLAN");
			signoutbean.setCode("Sign Out");
			signoutbean.setName(getString(R.string.mpc_signout));
			list.add(signoutbean);
		}
	}

	/**
	 * Receives HttpEngine results: what 1 carries the response bytes under "resp", and what 2 only
	 * dismisses the wait dialog and re-runs the sign-in prompt. Response status and message are
	 * read from the static HttpMsg fields after parsing.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 1) {
				ArrayList<MPC_CheckFormItemBean> list = MPCResponse.parseDownloadCheckFormGroupResponseFromJson(MPC_VisitMenuListActivity.this, msg.getData().getByteArray("resp"),destinationBean);

				// When timeout or lockout handling applies, only the wait dialog is closed and the
				// menu is left as it was.
				if (MPCResponse.handleTimeoutandLockout(
						MPC_VisitMenuListActivity.this,
						HttpMsg.response_st,
						HttpMsg.response_msg)) {
					g_waitBar.dismiss();
				} else {
					// With no forms parsed, a missing status shows a network error and any other
					// status shows the server message; the menu is still rebuilt from local data.
					if (list.size()==0) {
						if(HttpMsg.response_st == null || "".equals(HttpMsg.response_st)) {
							g_waitBar.dismiss();
							MyToast.makeText(MPC_VisitMenuListActivity.this, R.string.psi_network_error, Toast.LENGTH_SHORT)
								.show();
						} else {
							g_waitBar.dismiss();
							MyToast.makeText(MPC_VisitMenuListActivity.this, HttpMsg.response_msg, Toast.LENGTH_SHORT)
								.show();
						}
						refreshListView();
						checkSignIn();
					} else if ("0".equals(HttpMsg.response_st)) { 
						g_waitBar.dismiss();
						// store records in DB
						MPC_CheckFormService.saveCheckFormBeans(list);
						for (int i=0;i<list.size();i++) {
						}
						refreshListView();
						checkSignIn();
						smartNext();
						return;
					} else {
						return;
					}
				}

			} else if(msg.what == 2){
				g_waitBar.dismiss();
				checkSignIn();
			}

		}
		
	};
	
	/**
	 * Builds a new list object, so a new adapter is needed; notifyDataSetChanged would not see the
	 * replaced list.
	 */
	private void refreshListView() {
		menulist = getMenuList();
		updateVisitedStatus();
		if (menulist != null && menulist.size()>0) {
			listadapter = new MPC_VisitMenuListAdapter(this, R.layout.mpc_visitmenulistitem, menulist);
			listview.setAdapter(listadapter);
		}
	}
	
	/**
	 * Makes three passes. Sign-in/out records mark entries done, MPC entries are reset to "N" and
	 * then matched to stored status, and any feedback result for the visit marks Feedback done.
	 */
	private void updateVisitedStatus() {
		ArrayList<MPC_CheckInOutBean> checkinoutbeans = VisitPlanService.getCheckInOutBeans(destinationBean.getVpStartDate(),destinationBean.getVpEndDate(), destinationBean.getDestinationCode());
		if (checkinoutbeans != null && menulist!=null && menulist.size()>0) {
			for (int i=0;i<menulist.size();i++) {
				if (menulist.get(i).getSection().equals("VISITPLAN")) {
					for (int j=0;j<checkinoutbeans.size();j++) {
						// Check type 1 is a sign-in record and 2 a sign-out record. A matching
						// entry gets status "Y" and the record rowversion as Desc, and is never
						// reset to "N" here.
						if (checkinoutbeans.get(j).getCheckType() == 1) {
							if (menulist.get(i).getCode().equals("Sign In")) {
								menulist.get(i).setStatus("Y");
								menulist.get(i).setDesc(checkinoutbeans.get(j).getRowversion());
								break;
							}
						} else if (checkinoutbeans.get(j).getCheckType() == 2) {
							if (menulist.get(i).getCode().equals("Sign Out")) {
								menulist.get(i).setStatus("Y");
								menulist.get(i).setDesc(checkinoutbeans.get(j).getRowversion());
								break;
							}
						}
					}
				}
			}
		}
		
		// Several forms: an entry is done only if both form id and rowversion match. For example,
		// form "A" stored with rowversion "r1" leaves an entry with Desc "r2" at "N".
		if (checkFormBeans != null && checkFormBeans.size()>1) {
			// multiple check forms: status per check form
			ArrayList<MPC_CheckFormItemBean> checkformstatus = MPC_CheckFormService.getCheckFormStausList(destinationBean);
			for (int i=0;i<menulist.size();i++) {
				if (menulist.get(i).getSection().equals("MPC")) {
					menulist.get(i).setStatus("N");
					if (checkformstatus != null && checkformstatus.size()>0) {
						for (int j=0;j<checkformstatus.size();j++) {
							if (menulist.get(i).getCode().equals(checkformstatus.get(j).getCheckFormId())
									&&menulist.get(i).getDesc().equals(checkformstatus.get(j).getCheckFormRowversion())) {
								menulist.get(i).setStatus("Y");
								break;
							}
						}
					}
				}
			}
		} else {
			// One form or none: entries are matched by check type code within the remembered form
			// id and rowversion.
			ArrayList<MPC_CheckTypeItemBean> checktypestatus = MPC_CheckTypeService.getCheckTypeStausList(destinationBean, checkformid, checkformrowversion);
			for (int i=0;i<menulist.size();i++) {
				if (menulist.get(i).getSection().equals("MPC")) {
					menulist.get(i).setStatus("N");
					if (checktypestatus != null && checktypestatus.size()>0) {
						for (int j=0;j<checktypestatus.size();j++) {
							if (menulist.get(i).getCode().equals(checktypestatus.get(j).getCheckTypeCode())) {
								menulist.get(i).setStatus("Y");
								break;
							}
						}
					}
				}
			}
		}
		
		
		// Any feedback result for the destination within the visit's date range marks the Feedback
		// entry done.
		ArrayList<FB_OutletFeedbackResultBean> feedbackbeans = OutletFeedbackService.getFeedbackResultList(destinationBean.getVpStartDate(),destinationBean.getVpEndDate(), destinationBean.getDestinationCode());
		if (feedbackbeans != null && feedbackbeans.size()>0 && menulist!=null && menulist.size()>0) {
			for (int i=0;i<menulist.size();i++) {
				if (menulist.get(i).getSection().equals("FEEDBACK") && menulist.get(i).getCode().equals("Feedback")) {
					menulist.get(i).setStatus("Y");
					break;
				}
			}
		}
	}
	
	/**
	 * Every child screen uses request code 62, and onActivityResult does not tell them apart.
	 */
	private void openSignInActivity() {
		Intent intent = new Intent(MPC_VisitMenuListActivity.this,VP_SignInActivity.class);
		intent.putExtra("destination", destinationBean);
		intent.putExtra("signtype", "IN");
		intent.putExtra("signpicture", signPicture);
		startActivityForResult(intent, 62);
	}
	
	private void signOutEvent() {
		Intent intent = new Intent(MPC_VisitMenuListActivity.this,VP_SignOutActivity.class);
		intent.putExtra("destination", destinationBean);
		intent.putExtra("signtype", "OUT");
		intent.putExtra("signpicture", signPicture);
		intent.putExtra("submitlater", showSubmitLater);
		// The check form is passed to sign-out only in the single-form case.
		if (checkFormBeans !=null && checkFormBeans.size()==1) {
			intent.putExtra("checkform", checkFormBeans.get(0));
		}
		startActivityForResult(intent, 62);
	}
	
	/**
     * Warning Dialog with Yes and No button.
     **/
    private void showWarningDialog() {
		// Alert dialog
		new AlertDialog.Builder(MPC_VisitMenuListActivity.this)
				.setTitle(getString(R.string.mpc_dialog_warning))
				.setMessage(getString(R.string.mpc_signout_confirm))
				.setPositiveButton(getString(R.string.button_yes),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								signOutEvent();
							}
						})
				.setNegativeButton(getString(R.string.button_no),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
	}
    
    /**
     * Sign type "IN" gives check type 1 and any other value gives 2. Latitude and longitude are
     * left null, and the given time is used as rowversion.
     */
    private MPC_CheckInOutBean getCheckInOutBean(String signType,String dateTime) {
    	MPC_CheckInOutBean bean = new MPC_CheckInOutBean();
    	bean.setDestinationId(destinationBean.getDestinationId());
		bean.setDestinationCode(destinationBean.getDestinationCode());
		bean.setDestinationName(destinationBean.getDestinationName());
		bean.setLat(null);
		bean.setLon(null);
		if (signType.equals("IN")) {
			bean.setCheckType(1);
		} else {
			bean.setCheckType(2);
		}
		bean.setRowversion(dateTime);
		bean.setGpsType(MPCConfig.GPS_TYPE);
		bean.setPos_status("B");
    	return bean;
    }
    
    /**
     * Saves a sign-in and a sign-out record with the same timestamp, so a visit without sign-in
     * entries is still recorded; itemClick calls this on every MPC entry opened while signIn is
     * "0".
     */
    private void saveAutoSignInOut() {
    	String dateTime = OFUtils.getCurrentDateTime();
    	
    	MPC_CheckInOutBean checkInBean = getCheckInOutBean("IN",dateTime);
		VisitPlanService.saveCheckInOut(destinationBean.getVpStartDate(),destinationBean.getVpEndDate(),checkInBean);
		
		MPC_CheckInOutBean checkOutBean = getCheckInOutBean("OUT",dateTime);
		VisitPlanService.saveCheckInOut(destinationBean.getVpStartDate(),destinationBean.getVpEndDate(),checkOutBean);
    }
	
	/**
	 * Remembers the clicked position and opens the matching child screen or dialog.
	 */
	private void itemClick(int index) {
		this.index = index;
		if (menulist.get(index).getSection().equals("VISITPLAN")) {
			if (menulist.get(index).getCode().equals("Sign In")) {
				openSignInActivity();
			} else if (menulist.get(index).getCode().equals("Sign Out")) {
				// Sign-out opens directly when it is already done or when modification is allowed;
				// otherwise the user must confirm, because with modifyData "0" entries lock once
				// signed out.
				if (menulist.get(index).getStatus().equals("Y") || !modifyData.equals("0")) {
					signOutEvent();
				} else {
					showWarningDialog();
				}
			}
		} else {
			// With modifyData "0", a completed sign-out blocks Feedback and MPC entries with a
			// message.
			if (modifyData.equals("0") && isSignOut()) {
				MyToast.makeText(MPC_VisitMenuListActivity.this, R.string.mpc_modify_msg,
						Toast.LENGTH_SHORT).show();
			} else {
				if (menulist.get(index).getSection().equals("FEEDBACK")) {
					Intent intent = new Intent(MPC_VisitMenuListActivity.this,
							FB_OutletFeedbackListActivity.class);
					intent.putExtra("destination", destinationBean);
					startActivityForResult(intent, 62);
				} else if (menulist.get(index).getSection().equals("MPC")) {
					// Subtracts the Sign In entry at position 0. Example: [Sign In, Form A, Form
					// B, Sign Out] with position 2 gives mpcIndex 1, Form B. With signIn "0" the
					// list starts with Form A, so the position is used as is.
					int mpcIndex = index -1;
					//Auto save sign in/out
					if(signIn.equals("0")) {
						saveAutoSignInOut();
						// no sign-in item at the top of the list
						mpcIndex = index;
					}
					
					// Several forms open the check type list of the chosen form, and one form
					// opens the check step list of the chosen type. Both pass the index and total
					// so the child can return a "parentindex" to open next.
					if (checkFormBeans.size() >1) {
						Intent intent = new Intent(MPC_VisitMenuListActivity.this,
								MPC_CheckTypeListActivity.class);
						intent.putExtra("destination", destinationBean);
						intent.putExtra("checkform", checkFormBeans.get(mpcIndex));
						intent.putExtra("parentindex", mpcIndex);	
						intent.putExtra("parenttotal", checkFormBeans.size());
						startActivityForResult(intent, 62);
					} else {
						Intent intent = new Intent(MPC_VisitMenuListActivity.this,
								MPC_CheckStepListActivity.class);
						intent.putExtra("destination", destinationBean);
						intent.putExtra("checkform", checkFormBeans.get(0));
						intent.putExtra("checktype", checkTypeItemBeans.get(mpcIndex));
						intent.putExtra("parentindex", mpcIndex);	
						intent.putExtra("parenttotal", checkTypeItemBeans.size());
						startActivityForResult(intent, 62);
					}
				}
			}
		}
	}
	
	private void backEvent() {
		// -1 is Activity.RESULT_OK.
		setResult(-1);
		finish();
	}
	
	public void backClick(View v) {
		if (v.getId() == R.id.customer_title_back_btn) {
			backEvent();
		}
	}
	
	/**
	 * Reruns the same download and handler flow as at startup.
	 */
	public void rightClick(View v) {
		if (v.getId() == R.id.customer_title_rightbutton) {
			//refresh
			sendDownloadCheckFormRequest();
		}
	}
	
	/**
	 * Replaced on every request and dismissed by handler.
	 */
	private Dialog g_waitBar = null;
	
	/**
	 * Posts the user id and destination to the configured service URL on a pooled task. The result
	 * reaches handler, and cancelling the wait dialog sets the engine's cancel flag.
	 */
	private void sendDownloadCheckFormRequest() {
		final RequestCommon requestCommon = new RequestCommon(HttpMsg.applid, "android","v1.0", "0");
		
		final String serviceUrl = SettingsModel.instance.getService_Url();
		
		final HttpEngine httpEngine = new HttpEngine(serviceUrl,
				MPCRequest.getMPCCheckFormGroupJson_Request(
						UserModel.instance.getAutoId(), destinationBean, requestCommon), "POST",
				MPC_VisitMenuListActivity.this);
		httpEngine.setHttpListener(handler);
		
		g_waitBar = new MyTransparentDialog(MPC_VisitMenuListActivity.this, getString(R.string.loading));
		g_waitBar.setOnCancelListener(new Dialog.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				if (httpEngine != null)
					httpEngine.setCancel(true);
			}
		});
		g_waitBar.show();
		
		HttpTaskPool.getInstance().submit(httpEngine);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		switch (keyCode) {
		// The hardware back key closes the screen with the same result as the title back button.
		case KeyEvent.KEYCODE_BACK:
			backEvent();
			ret = true;
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}

		return ret;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 999 is forwarded to this screen's caller with the same data and this screen finishes, so
		// the result passes up through each screen that forwards it.
		if (resultCode == 999) {
			setResult(resultCode, data);
			finish();
		} else {
			// Statuses are updated in place on the same list objects, so notifying the existing
			// adapter is enough.
			updateVisitedStatus();
			listadapter.notifyDataSetChanged();
			// go back if sign-in is still pending
			hasSignIn();
			// go back when the menu has only one item
			smartPrev();
			// open the item requested by the returning screen
			if (data != null) {
	    		Bundle bundle = data.getExtras();
	    		if (bundle != null) {
	    			// The child's index counts only forms or check types, so 1 is added when the
	    			// Sign In entry is present; e.g. 2 becomes position 3. Bundle.getInt returns 0
	    			// when the key is absent, which opens the first entry.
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
