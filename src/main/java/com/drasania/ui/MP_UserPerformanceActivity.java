/*
 * Shows the logged-in user's visit-plan destinations for a day or month period, marks which ones
 * have been checked in and out, and lets the user open one or upload pending results. On creation
 * it parses the "menuextra" JSON into settings and loads the plan from the local service. It then
 * merges check-in/out records into each row and, when online, downloads a fresh plan; the response
 * handler saves that plan and reloads the list. The save button starts a chain: batch check-object
 * results are posted first, then pending files upload one at a time, and a completion dialog ends
 * it. The fields userlist, g_waitBar, fileBeans and fileIndex are shared by these steps and by the
 * handlers, which run on the thread that built the activity.
 */
package com.drasania.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.drasania.adapter.MP_UserListAdapter;
import com.drasania.common.BaseApplication;
import com.drasania.common.SettingsModel;
import com.drasania.common.UserModel;
import com.drasania.http.HttpEngine;
import com.drasania.http.HttpMsg;
import com.drasania.http.HttpTaskPool;
import com.drasania.http.request.MPCRequest;
import com.drasania.http.request.RequestCommon;
import com.drasania.http.response.MPCResponse;
import com.drasania.model.FileUploadHistoryBeanV2;
import com.drasania.model.MPC_CheckInOutBean;
import com.drasania.model.MPC_CheckObjectBatchResultBean;
import com.drasania.model.VP_DestinationBean;
import com.drasania.model.VP_VisitPlanBean;
import com.drasania.model.VP_VisitPlanResultBean;
import com.drasania.mpccore.R;
import com.drasania.service.FileService;
import com.drasania.service.MP_CheckLogService;
import com.drasania.service.MP_CheckObjectResultService;
import com.drasania.service.MP_UserVisitPlanService;
import com.drasania.sync.MPC_FileUpload;
import com.drasania.sync.MP_CheckObjectResultUpload;
import com.drasania.utils.MPCConfig;
import com.drasania.utils.OFUtils;
import com.drasania.view.MyToast;
import com.drasania.view.MyTransparentDialog;
import com.readystatesoftware.viewbadger.BadgeView;

import java.util.ArrayList;

import org.json.JSONObject;

public class MP_UserPerformanceActivity extends Activity
{
	private ListView listview;
	private MP_UserListAdapter listadapter;
	/**
	 * Progress dialog shared by the download and upload flows; each flow replaces it before
	 * sending, and the response handlers dismiss it.
	 */
	private Dialog g_waitBar=null;
	private ArrayList<VP_VisitPlanResultBean> userlist;
	private ImageView search_image;
	private ImageView filter_image;
	private EditText search_edittext;
	/**
	 * "1" starts GPS in onCreate and stops it in onStop; set from the "gps" key of menuextra.
	 */
	private String gpsOn="0";
	private String modifyData="1";
	/**
	 * Plan period from menuextra. It selects which beans the service returns, hides the search bar
	 * when it is "Day", and gates the title update in updateVisitedStatus.
	 */
	private String visitType = "Day";
	private TextView visitPlanName;
	/**
	 * When "1", only rows whose destination code equals the login id are kept; otherwise exactly
	 * those rows are removed.
	 */
	private String selfaudit;
	private BadgeView badgeView;//用于显示明细表中未拜访节点个数
	/**
	 * Raw JSON passed in by the launching intent; it is parsed by initConfig and forwarded
	 * unchanged to the visit menu screen.
	 */
	private String menuextra;
	
	/**
	 * Snapshot of the files pending upload, walked in order by msghandler using fileIndex as the
	 * position of the file now uploading.
	 */
	private ArrayList<FileUploadHistoryBeanV2> fileBeans;
	private int fileIndex = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView or Android throws; the custom
		// title layout can only be applied afterwards, with setFeatureInt.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_userperformancelist);
		
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.mpl_custom_title);
		
		TextView title=(TextView) findViewById(R.id.customer_title);
		Button backBtn = (Button) findViewById(R.id.customer_title_back_btn);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setBackgroundResource(R.drawable.title_menu_btn);
		Button rightBtn=(Button) findViewById(R.id.customer_title_rightbutton);
		rightBtn.setBackgroundResource(R.drawable.icon_save);
		rightBtn.setVisibility(View.VISIBLE);
		//Set search feature on action bar
		search_edittext = (EditText)findViewById(R.id.search_editText);
		search_image = (ImageView)findViewById(R.id.search_imageView);
		filter_image = (ImageView)findViewById(R.id.filter_imageView);
		filter_image.setVisibility(View.GONE);
		// The keyboard action closes the keyboard and reruns the query with the typed text;
		// returning true consumes the action.
		search_edittext.setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				search_edittext.clearFocus();
				hideSIP(search_edittext);
				
				searchEvent();
				
				return true;
			}
		});
		
		LinearLayout searchLayout = (LinearLayout) findViewById(R.id.search_layout);
		searchLayout.setVisibility(View.VISIBLE);

		visitPlanName = (TextView) findViewById(R.id.user_name_textview);
		// The badge is anchored to the plan-name text view and is filled in by refreshBadge.
		badgeView = new BadgeView(this, visitPlanName);
		
		Bundle bundle = getIntent().getExtras();
		if(bundle != null)
		{
			menuextra = bundle.getString("menuextra");
			String titlestr = bundle.getString("title");
			if(titlestr != null)
				title.setText(titlestr);
			
			selfaudit = bundle.getString("selfaudit");
		}
		
		// Must run after menuextra is read from the extras, because it parses that string; the
		// visitType and gpsOn checks below depend on its result.
		initConfig();

		if(visitType.equals("Day"))
			searchLayout.setVisibility(View.GONE);
	
		if(gpsOn!=null && gpsOn.equals("1"))
		{
			BaseApplication.instance.startGPS();
		}
		
		findViewById(R.id.user_emptyview);
		
		listview = (ListView) findViewById(R.id.user_listview);

		// Initial load passes no search text.
		userlist = MP_UserVisitPlanService.getVisitPlanResultBeans(visitType, null);
		updateVisitedStatus();
		initAdapter();
		
		listview.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				
				MP_UserPerformanceActivity.this.itemClick(arg2);
			}	
		});
		
		// In offline mode no download is sent and the save button is hidden, so no upload can
		// start from this screen.
		if(UserModel.instance.isOfflineMode()==false)
			sendDownloadUserListRequest();
		else
			rightBtn.setVisibility(View.GONE);
	}

	private void hideSIP(EditText editText)
	{
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0); //隐藏键盘
	}

	/**
	 * Requeries with the current search text, then redoes the visited-status merge and rebuilds
	 * the adapter.
	 */
	private void searchEvent() 
	{		
		userlist = MP_UserVisitPlanService.getVisitPlanResultBeans(visitType, search_edittext.getEditableText().toString());
		updateVisitedStatus();
		initAdapter();
	}

	/**
	 * Missing keys fall back to the given defaults. Text that is not valid JSON throws in the
	 * JSONObject constructor before any assignment, so every value keeps its earlier setting. The
	 * three MPCConfig values are static and outlive this screen.
	 */
	private void initConfig()
	{
		//parse the menu configuration JSON
		if(menuextra != null)
		{
			try 
			{
				JSONObject obj = new JSONObject(menuextra);
				gpsOn = obj.optString("gps", "0");
				visitType = obj.optString("visittype", "Day");
				MPCConfig.GPS_TYPE = obj.optString("gpstype", "mapabc");
				MPCConfig.searchObject = obj.optString("searchobject", "1");
				MPCConfig.CHECK_OBJECTANDITEM_MODE = obj.optString("objectanditem", "0");
			} 
			catch (Exception e) 
			{
			}   
		}
	}

	/**
	 * Position indexes userlist, which is the same list the adapter was built on. Five fields of
	 * the row are copied into a new destination bean, and request code 61 is used so
	 * onActivityResult can refresh on return.
	 */
	private void itemClick(int position) //点击门店列表后
	{				
		VP_DestinationBean bean = new VP_DestinationBean();
		bean.setDestinationCode(userlist.get(position).getDestinationCode());
		bean.setDestinationId(userlist.get(position).getDestinationId());
		bean.setDestinationName(userlist.get(position).getDestinationName());
		bean.setVpStartDate(userlist.get(position).getVpStartDate());
		bean.setVpEndDate(userlist.get(position).getVpEndDate());
		
		Intent intent = new Intent(MP_UserPerformanceActivity.this, MP_UserVisitMenuListActivity.class);
		intent.putExtra("destination", bean);
		intent.putExtra("menuextra", menuextra);	
		startActivityForResult(intent, 61);
	}

	//get and download user data list
	@SuppressLint("HandlerLeak") 
	private Handler handler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			if(msg.what == 1)
			{	
				ArrayList<VP_VisitPlanBean> list = MPCResponse.parseDownloadUserListResultResponseFromJson(MP_UserPerformanceActivity.this, msg.getData().getByteArray("resp"), visitType);
				
				//session timeout and lockout are handled in handleTimeoutandLockout
				if(MPCResponse.handleTimeoutandLockout(MP_UserPerformanceActivity.this, HttpMsg.response_st, HttpMsg.response_msg))
				{
					g_waitBar.dismiss();
					return;
				}
				//when resp=null,resp.size=0
				if(list.size()==0)
				{
					if(HttpMsg.response_st==null || "".equals(HttpMsg.response_st))
					{
						g_waitBar.dismiss();
						MyToast toast = MyToast.makeText(MP_UserPerformanceActivity.this, R.string.psi_network_error, Toast.LENGTH_SHORT);
						toast.show();
					}
					else
					{
						g_waitBar.dismiss();
						MyToast toast = MyToast.makeText(MP_UserPerformanceActivity.this, HttpMsg.response_msg, Toast.LENGTH_SHORT);
						toast.show();
					}
				}
				else
				{
					if("0".equals(HttpMsg.response_st))
					{
						g_waitBar.dismiss();
						// Saving must precede refreshListView, because the refresh reads the list
						// back from the local service rather than using the parsed list.
						MP_UserVisitPlanService.saveVisitPlanBeans(list, visitType);
						refreshListView();
					}
				}
			}
			else if(msg.what == 2)
			{
				g_waitBar.dismiss();
				MyToast toast = MyToast.makeText(MP_UserPerformanceActivity.this, R.string.psi_network_error, Toast.LENGTH_SHORT);
				toast.show();
			}
		}
	};
	
	//Submit Objects result message Handler
	@SuppressLint("HandlerLeak") 
	private Handler checkobjectresulthandler = new Handler(){
			
		// Result of parsing the upload response, kept on the handler between the checks below.
		boolean isok;
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			if(msg.what == 1)
			{	
    			isok = MPCResponse.parseUploadPSICheckInOutResultResponseFromJson(MP_UserPerformanceActivity.this, msg.getData().getByteArray("resp"));
    			
    			//session timeout and lockout are handled in handleTimeoutandLockout
    			if(MPCResponse.handleTimeoutandLockout(MP_UserPerformanceActivity.this, HttpMsg.response_st, HttpMsg.response_msg))
    			{
    				g_waitBar.dismiss();
    				return;
    			}
    			if(isok==false)
				{
    				if(HttpMsg.response_st==null || "".equals(HttpMsg.response_st))
					{
						g_waitBar.dismiss();
						MyToast toast = MyToast.makeText(MP_UserPerformanceActivity.this, R.string.psi_network_error, Toast.LENGTH_SHORT);
						toast.show();
					}
					else
					{
						g_waitBar.dismiss();
						MyToast toast = MyToast.makeText(MP_UserPerformanceActivity.this, HttpMsg.response_msg, Toast.LENGTH_SHORT);
						toast.show();
					}
				}
    			else
    			{
	                // Status "0" marks the uploaded beans through updateBeanStatus with "0", then
	                // moves on to file upload; files are therefore sent only after the results are
	                // accepted.
	                if("0".equals(HttpMsg.response_st))
	                {
	                	g_waitBar.dismiss();
	        			// after submitted to server
	        			MP_CheckObjectResultUpload cobjectupload=new MP_CheckObjectResultUpload();
	        			cobjectupload.updateBeanStatus(null, null, null, "0");
	        			
	        			sendImageBatchRequest();
	                }
					else if(HttpMsg.response_msg==null || "".equals(HttpMsg.response_msg))
					{
						g_waitBar.dismiss();
						MyToast toast = MyToast.makeText(MP_UserPerformanceActivity.this, R.string.psi_network_error, Toast.LENGTH_SHORT);
						toast.show();
					}
					else
					{
						g_waitBar.dismiss();
						MyToast toast = MyToast.makeText(MP_UserPerformanceActivity.this, HttpMsg.response_msg, Toast.LENGTH_SHORT);
						toast.show();
					}
    			}
			}
			else if(msg.what == 2)
			{
				g_waitBar.dismiss();
				MyToast toast = MyToast.makeText(MP_UserPerformanceActivity.this, R.string.psi_network_error, Toast.LENGTH_SHORT);
				toast.show();
			}
		}
	};
	
	/**
	 * The request carries the user's auto id and the current date. Cancelling the loading dialog
	 * sets the engine's cancel flag, and the handler receives the outcome as message 1 or 2.
	 */
	private void sendDownloadUserListRequest() 
	{	
		RequestCommon requestCommon = new RequestCommon(HttpMsg.applid, "android", "v1.0", "0");
		String serviceUrl = SettingsModel.instance.getService_Url();
		final HttpEngine httpEngine = new HttpEngine(serviceUrl, 
				MPCRequest.getMPDownloadUserListJson_Request(UserModel.instance.getAutoId(), OFUtils.getCurrentDate(), requestCommon), "POST", this);
		httpEngine.setHttpListener(handler);
		g_waitBar = new MyTransparentDialog(this, getString(R.string.loading));
		g_waitBar.setOnCancelListener(new OnCancelListener() 
		{
			@Override
			public void onCancel(DialogInterface arg0) 
			{
				if(httpEngine!=null)
				{
					httpEngine.setCancel(true);
				}
			}
		});
		g_waitBar.show();
		HttpTaskPool.getInstance().submit(httpEngine);
	}

	//do action when network request return successful
	private void refreshListView()
	{
		// Reuses the current search text so a filtered view stays filtered after a download.
		userlist = MP_UserVisitPlanService.getVisitPlanResultBeans(visitType, search_edittext.getEditableText().toString());
		updateVisitedStatus();
		initAdapter();
	}
	//update visited status from the check-in/check-out records
	private void updateVisitedStatus()
	{
		if(userlist!=null && userlist.size()>0)
		{
			if(visitType.equals("Day"))
			{
				visitPlanName.setText(userlist.get(0).getVisitPlanName());
			}
			else if(visitType.equals("Month"))
			{
				visitPlanName.setText(userlist.get(0).getVisitPlanName());
			}
			
			//get check in
			ArrayList<MPC_CheckInOutBean> check_inlist = MP_UserVisitPlanService.getCheckInOutBeans(userlist.get(0).getVpStartDate(), 
					userlist.get(0).getVpEndDate(), 1);
			if(check_inlist!=null && check_inlist.size()>0)
			{
				for(int i = 0 ; i < check_inlist.size() ; i++)
				{
					if(userlist!=null && userlist.size()>0)
					{
						for(int j = 0 ; j < userlist.size() ; j++)
						{
							if(check_inlist.get(i).getDestinationCode().equals(
									userlist.get(j).getDestinationCode()))
							{
								userlist.get(j).setStartDatetime(
										check_inlist.get(i).getRowversion());
								break;
							}
						}
					}
				}
			}
			
			//get check out
			ArrayList<MPC_CheckInOutBean> check_outlist = MP_UserVisitPlanService.getCheckInOutBeans(userlist.get(0).getVpStartDate(), 
					userlist.get(0).getVpEndDate(), 2);
			if(check_outlist!=null && check_outlist.size()>0)
			{
				for(int i = 0 ; i < check_outlist.size() ; i++)
				{
					if(userlist!=null && userlist.size()>0)
					{
						for(int j = 0 ; j < userlist.size() ; j++)
						{
							if(check_outlist.get(i).getDestinationCode().equals(
									userlist.get(j).getDestinationCode()))
							{
								//[Y]:已经Checkin并且Checkout了的门店
								userlist.get(j).setEndDatetime(
										check_outlist.get(i).getRowversion());
								userlist.get(j).setVisted("Y");
								break;
							}
						}
					}
				}
			}
			
			
			// Each row's rowversion is replaced with the largest check-log rowversion for its
			// destination code.
			for(int i=0;i<userlist.size();i++)
			{
				VP_VisitPlanResultBean obj = userlist.get(i);
				String maxRowversion=MP_CheckLogService.getCheckLogMaxRowversion(obj.getDestinationCode());
				obj.setRowversion(maxRowversion);
			}
			//entries whose destination is the logged-in user
			ArrayList<VP_VisitPlanResultBean> tempList=new ArrayList<VP_VisitPlanResultBean>(); 
			for(int i=0;i<userlist.size();i++)
			{
				VP_VisitPlanResultBean obj = userlist.get(i);
				if(obj.getDestinationCode().equals(UserModel.instance.getLoginId()))
				{
					tempList.add(obj);
				}
			}
			if(selfaudit!=null && selfaudit.equals("1"))
			{
				userlist.clear();
				if(tempList.size()>0)
					userlist.addAll(tempList);
			}
			else
			{
				if(tempList.size()>0)
					userlist.removeAll(tempList);
			}
			
		}
		else
		{
			// For a null or empty list the title is cleared, and refreshBadge leaves the badge as
			// it was.
			visitPlanName.setText("");
		}
		
		refreshBadge();
	}
	
	/**
	 * 刷新未拜访门店数
	 */
	private void refreshBadge()
	{
		if(userlist!=null && userlist.size()>0)
		{	
			int count=0;
			for(int i=0;i<userlist.size();i++)
			{
				if(userlist.get(i).getVisted().equals("N"))
					count++;
			}
			badgeView.setBadgeBackgroundColor(Color.WHITE);
			badgeView.setTextColor(Color.BLACK);
			badgeView.setText(String.valueOf(count));
			badgeView.setTextSize(12);
			badgeView.show();
		}
	}
	
	/**
	 * Builds a new adapter on each call; if userlist is null, the previous adapter stays in place.
	 */
	private void initAdapter()
	{
		if(userlist!=null)
		{
			listadapter = new MP_UserListAdapter(MP_UserPerformanceActivity.this, R.layout.mp_userperformance_listitem, userlist);
			listview.setAdapter(listadapter);
		}
	}
	
	//Title Right Button Event
	public void rightClick(View v)
	{
		// Acts only for the title's save button, starting the results-then-files upload chain.
		if(v.getId() == R.id.customer_title_rightbutton)
		{
			sendCheckObjectResultBatchRequest();
		}
	}
	
	/**
	 * The dialog is made non-cancelable, so the user cannot dismiss it while the upload chain
	 * runs; the cancel listener does nothing.
	 */
	private void showWaitBar()
	{
		g_waitBar = new MyTransparentDialog(this, getString(R.string.mpc_uploading));
		g_waitBar.setOnCancelListener(new OnCancelListener() 
		{
			@Override
			public void onCancel(DialogInterface arg0) 
			{
			}
		});
		g_waitBar.setCancelable(false);
		g_waitBar.show();
	}
	
	//send Check Objects Results batch request
	private void sendCheckObjectResultBatchRequest() 
	{
		MP_CheckObjectResultUpload cobjectupload=new MP_CheckObjectResultUpload();
		// When results are pending, the batch beans with status "B" are posted and
		// checkobjectresulthandler continues the chain. When none are pending, it goes straight to
		// file upload.
		if(cobjectupload.needUpload(null)==true)
		{
			showWaitBar();
			ArrayList<MPC_CheckObjectBatchResultBean> checkObjectBatchResultBeans = MP_CheckObjectResultService.getCheckObjectBatchResultBeans("B");
				
			RequestCommon requestCommon = new RequestCommon(HttpMsg.applid, "android", "v1.0", "0");
			String serviceUrl = SettingsModel.instance.getService_Url();
			final HttpEngine httpEngine = new HttpEngine(serviceUrl,
					MPCRequest.getMPSubmitCheckObjectBatchResultJson_Request(UserModel.instance.getAutoId(), 
							checkObjectBatchResultBeans, requestCommon), "POST", this);
			httpEngine.setHttpListener(checkobjectresulthandler);
			HttpTaskPool.getInstance().submit(httpEngine);
		}
		else
		{
			//上传没有报表数据，则上传图片
			sendImageBatchRequest();
		}
	}

	private void sendImageBatchRequest()
	{		
		MPC_FileUpload mpcFileUpload=new MPC_FileUpload();
		if(mpcFileUpload.needUpload(null)==true)
		{
			// Restarts at the first file of a fresh snapshot; a completion dialog is shown right
			// away if nothing is pending.
			fileIndex = 0;
			fileBeans = mpcFileUpload.getUploadBeans(null);
			uploadFile(fileIndex);
		}
		else
		{
			showUploadComplete();
		}	
	}
	private void uploadFile(int index)
	{
		FileUploadManage fm = new FileUploadManage(this, msghandler);
		// Each file resumes from its stored start position, which msghandler keeps updated.
		fm.startUploadFile(fileBeans.get(index).getFilename(), fileBeans.get(index).getFileshareid(), fileBeans.get(index).getStartpos());
	}
	
	/**
	 * what 4 reports progress: the new start position is saved to upload history so an interrupted
	 * file can resume from there. what 1 means the file finished: it is saved with status "M", and
	 * the next file starts. Example: with three files, the index goes 0, 1, 2; at 2 it equals size
	 * minus one, so completion is shown. Other message codes are ignored.
	 */
	@SuppressLint("HandlerLeak") private Handler msghandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
	
			if (msg.what == 4)
			{
				// save the current upload position of this file
				fileBeans.get(fileIndex).setStartpos(msg.getData().getInt("startpos"));
				
				FileService.insertFileUploadHistory(fileBeans.get(fileIndex));
			}
			else if(msg.what == 1)
			{
				fileBeans.get(fileIndex).setStartpos(msg.getData().getInt("startpos"));
				fileBeans.get(fileIndex).setPos_status("M");
				FileService.insertFileUploadHistory(fileBeans.get(fileIndex));
				
				if(fileIndex<fileBeans.size()-1)
				{
					fileIndex++;
					uploadFile(fileIndex);
				}
				else	//upload complete,refresh to main view
				{
					// Posts the completion dialog so it runs after this message has been handled.
					new Handler().post(new Runnable()
		        	{
		        		public void run()
		        		{	        			
		        			showUploadComplete();
		        		}
		        	});	
				}
			}
		}
	};
	
	private void showUploadComplete()
	{
		OFUtils.showSimpleDialog(this,
				getString(R.string.simpledialog_title),
				getString(R.string.mp_upload_complete), R.string.button_ok);
	}

	//Title Back Button Event
	public void backClick(View v)
	{
		if(v.getId() == R.id.customer_title_back_btn)
		{
			backEvent();
		}
	}
	
	//Back Button Event
	private void backEvent()
	{		
		// The caller receives RESULT_OK whether the screen is left by the title button or the back
		// key.
		setResult(RESULT_OK);
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result = false;
		// The back key is consumed here so it follows the same path as the title back button.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{	
			backEvent();
			result = true;
		}
		else
			result = super.onKeyDown(keyCode, event);
		return result;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Result 999 from the visit menu is passed up to this screen's caller with its data, and
		// this screen closes; any other result refreshes in place.
		if(resultCode==999)
		{
			setResult(resultCode, data);
			finish();
		}
		else
		{
			//refresh the visited status after returning from the visit menu
			updateVisitedStatus();	
			// A plain notify is enough because updateVisitedStatus changed the same list object
			// the adapter holds.
			listadapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onStop()
	{
		// Matches the GPS start in onCreate, using the same "gps" setting.
		if(gpsOn!=null && gpsOn.equals("1"))
		{
			BaseApplication.instance.closeGPS();
		}
		super.onStop();
	}
}
