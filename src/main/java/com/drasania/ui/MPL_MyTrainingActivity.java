/*
 * Shows the user's training courses, each with its courseware, as a grouped list built from the
 * local SQLite store. onCreate reads the push message and flags from the intent, renders local
 * data, and when "downloadData" is true calls sendRequest. sendRequest either asks the server
 * whether data changed since the newest stored row version or downloads all course data; a
 * download with a non-zero count re-renders. initActivity rebuilds courseList and childMap, keyed
 * "courseId#learningSessionId", and hands both to TrainingListAdapter. Tapping a courseware opens
 * MPL_CoursewareActivity, and its result refreshes stages in place.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.drasania.adpter.TrainingListAdapter;
import com.drasania.common.BaseApplication;
import com.drasania.common.SettingsModel;
import com.drasania.common.UserModel;
import com.drasania.db.MPLearning_SQLiteService;
import com.drasania.http.HttpEngine;
import com.drasania.http.HttpMsg;
import com.drasania.http.HttpTaskPool;
import com.drasania.http.request.MPL_Request;
import com.drasania.http.response.MPL_Response;
import com.drasania.model.CourseInfo;
import com.drasania.model.CoursewareInfo;
import com.drasania.model.PushMessageBean;
import com.drasania.mplcore.R;
import com.drasania.utils.JSONHelper;
import com.drasania.utils.OFUtils;
import com.drasania.utils.ResoureExchange;
import com.drasania.view.MyToast;
import com.drasania.view.MyTransparentDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MPL_MyTrainingActivity extends Activity {

	private ListView mytrainingListview;
	private Dialog mytrainingWaitbar;
	private TextView msg;
	private List<CourseInfo> courseList;
	private Map<String, List<CoursewareInfo>> childMap;
	private TrainingListAdapter adapter;
	private PushMessageBean pushMsg;
	private String learningSessionID;
	/**
	 * Passed through unchanged to the courseware screen together with noLimitQuiz.
	 */
	public String onlyShowDesc;
	private String noLimitQuiz;
	/**
	 * True while a courseware may be opened; cleared when one is opened and set again on result
	 * 202 for request 4 or RESULT_OK for request 14, so a second tap cannot open another screen
	 * meanwhile.
	 */
	private boolean lockedflag=true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_my_training);
		String appType = BaseApplication.instance.getMetaDataValueFromAppByKey("TENANT_CODE");
		int titleRes = R.layout.mpl_title;
		String title_style = BaseApplication.instance.getMetaDataValueFromAppByKey("title_style");
		if(title_style!=null&&!"".equals(title_style)){
			// A "title_style" meta-data entry replaces the default title layout, looked up by
			// resource name.
			titleRes = ResoureExchange.getInstance(this).getLayoutId(title_style);
			}
		
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, titleRes);
		
		mytrainingListview = (ListView) findViewById(R.id.mytraininglist);
		msg = (TextView) findViewById(R.id.msg);
		
		TextView title = (TextView) findViewById(R.id.titleText);
		title.setText(R.string.title_activity_my_training);
		ImageView left = (ImageView) findViewById(R.id.titleLeftButton);
		if(appType.equals("dwmmp") || appType.equals("dwmmp_uat")){
			left.setImageDrawable(getResources().getDrawable(R.drawable.icon_menu));
		}else {
			left.setImageDrawable(getResources().getDrawable(R.drawable.title_menu_btn));
		}
		
		ImageView right = (ImageView) findViewById(R.id.titleRightButton);
		right.setImageDrawable(getResources().getDrawable(R.drawable.icon_offline_download));
		if(UserModel.instance.isOfflineMode()){
			right.setVisibility(View.INVISIBLE);
		}
		
		courseList = new ArrayList<CourseInfo>();
		childMap = new HashMap<String, List<CoursewareInfo>>();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			pushMsg = (PushMessageBean) bundle.getSerializable("pushmessage");
			if(pushMsg !=null){
				JSONObject jsonObject =JSONHelper.getJSONString(pushMsg.getExtra());
				// The session id is taken from "ext1" only for push messages whose "pcode" is "04"
				// or "05".
				if(jsonObject!=null&&jsonObject.optString("pcode")!=null&&(jsonObject.optString("pcode").equals("04")||jsonObject.optString("pcode").equals("05"))){
					learningSessionID = jsonObject.optString("ext1");
				}
			}
	
			
			onlyShowDesc=bundle.getString("onlyshowdesc");
			noLimitQuiz=bundle.getString("nolimitquiz");
			
			// "1" means the screen was opened from a bridge, so the left button shows a back icon;
			// missing extras default to "0".
			String fromBridge = bundle.getString("frombridge", "0");
			if(fromBridge != null && fromBridge.equalsIgnoreCase("1")){
				left.setImageDrawable(getResources().getDrawable(R.drawable.title_back_btn));
			}
			
			// Both branches render local data first; only a true flag also contacts the server.
			// Without any extras nothing is rendered.
			boolean flag = (Boolean) bundle.get("downloadData");
			if (flag) {
				initActivity();
				sendRequest();
			} else {
				initActivity();
			}
		}

	}
    /**
     * With no network or in offline mode only the local data is re-rendered.
     */
    private void sendRequest(){
		if (OFUtils.isNetworkAvailable(this)) {
			if (UserModel.instance.isOfflineMode()) {
				initActivity();
			} else {
				// check for update
				String rowversion = MPLearning_SQLiteService.getMaxCourseTime(null, OFUtils.getCurrentDateTime());
				// A null or "0" row version means there is nothing stored to compare against, so a
				// full download is requested instead of an update check.
				if (rowversion != null && !rowversion.equals("0")) {
					sendCheckUpdateRequest(rowversion);
				}else{
					sendDownloadCourseRequest();
				}
			}
		}else{
			initActivity();
		}
    }
	/**
	 * The dialog cannot be cancelled; each response handler dismisses it before doing anything
	 * else.
	 */
	private void showWaitBar() {
		mytrainingWaitbar = new MyTransparentDialog(this, getResources()
				.getString(R.string.loading));
		mytrainingWaitbar.setCanceledOnTouchOutside(false);
		mytrainingWaitbar.setCancelable(false);
		mytrainingWaitbar.show();
	}
	
	private void sendCheckUpdateRequest(String rowversion){
		showWaitBar();
		HttpEngine g_httpEngine = new HttpEngine(SettingsModel.instance.getService_Url(), MPL_Request.CheckLearningDataNeedUpdate_Request(rowversion),"POST",this);
		g_httpEngine.setHandlerType(0);
		g_httpEngine.setHttpListener(checkUpdateHandler);
		HttpTaskPool.getInstance().submit(g_httpEngine);
	}
	
	private void sendDownloadCourseRequest(){
		showWaitBar();
		HttpEngine g_httpEngine = new HttpEngine(SettingsModel.instance.getService_Url(), MPL_Request.getOfflineDownload_CourseData_Request(0, "", 0, ""),"POST",this);
		g_httpEngine.setHandlerType(0);
		g_httpEngine.setHttpListener(downloadDataHandler);
		HttpTaskPool.getInstance().submit(g_httpEngine);
	}
	@SuppressLint("HandlerLeak")
	private Handler checkUpdateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mytrainingWaitbar != null)
				mytrainingWaitbar.dismiss();
			
			// Status "0" with result 1 means newer data exists and starts a full download with its
			// own wait bar; status "0" with any other result leaves the list as it is.
			if(msg.what==1){
				int result = MPL_Response.parseCheckLearningDataNeedUpdateResponseFromJson(msg.getData().getByteArray("resp"));
					
				if(!MPL_Response.handleTimeoutandLockout(MPL_MyTrainingActivity.this, HttpMsg.response_st,HttpMsg.response_msg)){
					
				if(HttpMsg.response_st!=null&&HttpMsg.response_st.equals("0")){
					if(result==1){
					sendDownloadCourseRequest();
					}
				} else if(HttpMsg.response_msg!=null&&!"".equals(HttpMsg.response_msg)){
					MyToast.makeText(MPL_MyTrainingActivity.this, HttpMsg.response_msg, Toast.LENGTH_SHORT).show();
				} else{
					MyToast.makeText(MPL_MyTrainingActivity.this, R.string.msg_connect_failed, Toast.LENGTH_SHORT).show();
				}
				}
			
			}else if (msg.what == 2){
				MyToast.makeText(MPL_MyTrainingActivity.this, R.string.msg_connect_failed, Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	@SuppressLint("HandlerLeak")
	private Handler downloadDataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mytrainingWaitbar != null)
				mytrainingWaitbar.dismiss();
			
			if(msg.what==1){
				receiveCourseData(msg);
			}else if (msg.what == 2){
				MyToast.makeText(MPL_MyTrainingActivity.this, getString(R.string.msg_connect_failed), Toast.LENGTH_SHORT).show();
			}
		}
	};
		
	
	/**
	 * Status "0" with a non-null map re-renders and returns. Status "0" with a null map falls
	 * through with errorMsg null, and so does a failure with an empty server message; both show
	 * the generic download failure. Other failures show the server message.
	 */
	private void receiveCourseData(Message msg){
		Map<String, Object> returnMap = MPL_Response.parseCourseDataResponseFromJson(msg.getData().getByteArray("resp"), 0, false, false, 0, 0);
		
		if(!MPL_Response.handleTimeoutandLockout(MPL_MyTrainingActivity.this, HttpMsg.response_st,HttpMsg.response_msg)){
			String errorMsg = null;
			if (HttpMsg.response_st != null && HttpMsg.response_st.equals("0")) {
				if(returnMap != null){
					processCourseData(returnMap);
					return;
				}
			} else {
				errorMsg = HttpMsg.response_msg;
			}
			if (errorMsg == null || "".equals(errorMsg))
				errorMsg = getString(R.string.msg_download_course_failed);
			MyToast.makeText(MPL_MyTrainingActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
		}
	}
	
	private void processCourseData(Map<String, Object> returnMap) {
			// A count of 0 means nothing was downloaded, so the list already shown is kept.
			if ((Integer)returnMap.get("returnCount") != 0) {
				initActivity();
			}
	}
	/**
	 * An empty course list shows the msg text and hides the list; otherwise a new adapter is made
	 * over the shared courseList and childMap objects.
	 */
	private void initActivity(){
		getAllCourseAndCourseware();
		if(courseList == null || courseList.size() == 0){
			msg.setVisibility(View.VISIBLE);
			mytrainingListview.setVisibility(View.GONE);
		}else{
			msg.setVisibility(View.GONE);
			mytrainingListview.setVisibility(View.VISIBLE);
	    	adapter = new TrainingListAdapter(this, courseList, childMap, 0);
	    	mytrainingListview.setAdapter(adapter);
		}
	}
	
	/**
	 * courseList is cleared and refilled in place rather than replaced, so the same object stays
	 * shared with the adapter. If no courseware is found at all, every course is dropped and the
	 * empty message is shown.
	 */
	public void getAllCourseAndCourseware(){
		if(courseList != null && courseList.size() > 0){
			courseList.clear();
		}
		List<CourseInfo> tempList = MPLearning_SQLiteService.getCourseList(OFUtils.getCurrentDate());
		
		courseList.addAll(tempList);
		
		if(courseList != null && courseList.size() > 0){
			List<CoursewareInfo> coursewareList = MPLearning_SQLiteService.getCoursewareList(OFUtils.getCurrentDateTime(), 0);
			if(coursewareList == null || coursewareList.size() ==0){
				courseList.clear();
			}else{
				processGroupAndChild(courseList, coursewareList);
			}
		}
	}
	
	/**
	 * A courseware belongs to a course when both its course id and session id match. Unless
	 * `setted` is already true, stage 1 is rewritten to stage_mobile when that is above 1, or else
	 * to 4. For a course that is not pull learning, the first stage 1 or stage 2 item sets
	 * `setted`, and later items keep their stage. Example: stages [2,1,1] stay [2,1,1]; [1,1] with
	 * stage_mobile 0 becomes [4,1]. For pull learning every stage 1 is rewritten. Items still at
	 * stage 1 are ignored when clicked.
	 */
	private void processGroupAndChild(List<CourseInfo> groupList, List<CoursewareInfo> childList){
		if(childMap != null && childMap.size() > 0){
			childMap.clear();
		}
		if(groupList != null && childList != null && groupList.size() > 0 && childList.size() > 0){
			String temp = null;
			List<String> tempList = new ArrayList<String>();
			for(CourseInfo course : groupList){
				temp = course.getId() + "#" + course.getLearningSessionId();
				List<CoursewareInfo> temp1 = new ArrayList<CoursewareInfo>();
				boolean setted = false;
				for(CoursewareInfo courseware : childList){
					if(course.getId() == courseware.getCourseId() && course.getLearningSessionId() == courseware.getLearningSessionId()){
						if(!setted){
							if(courseware.getStage() == 1){
								if(courseware.getStage_mobile() > 1){
									courseware.setStage(courseware.getStage_mobile());
								}else{
									courseware.setStage(4);
								}
								if(!course.isPullLearning()){
									setted = true;
								}
							}else if(courseware.getStage() == 2 && !course.isPullLearning()){
								setted = true;
							}
						}
						temp1.add(courseware);
					}
				}
				if(temp1.size() > 0){
					childMap.put(temp, temp1);
				}else{
					tempList.add(temp); 
				}
			}
			
			// Courses that collected no courseware are removed by matching their key, so every
			// remaining course has an entry in childMap.
			if(childMap.size() < courseList.size() && tempList.size() > 0){
				List<CourseInfo> tempCourseList = new ArrayList<CourseInfo>();
				String str1 = null;
				for(String idsStr : tempList){
					for(CourseInfo temp2 : courseList){
						str1 = temp2.getId() + "#" + temp2.getLearningSessionId();
						if(str1.equals(idsStr)){
							tempCourseList.add(temp2);
						}
					}
				}
				if(tempCourseList.size() > 0){
					courseList.removeAll(tempCourseList);
				}
			}
			
		}
	}
	
	/**
	 * Reloads stage and stage_mobile for the existing courseware objects from the database by id,
	 * then reapplies the same stage rewriting as processGroupAndChild. It relies on every listed
	 * course having a childMap entry.
	 */
	private void updateCourseStatus(){
		if(courseList != null && courseList.size() > 0){
			String temp = null;
			for(CourseInfo course : courseList){
				temp = course.getId() + "#" + course.getLearningSessionId();
				List<CoursewareInfo> children = childMap.get(temp);
				List<CoursewareInfo> newChildren = MPLearning_SQLiteService.getCoursewareListByCourse(course.getId(), course.getLearningSessionId());
				boolean setted = false;
				for(CoursewareInfo courseware : children){
					for(CoursewareInfo newcourseware : newChildren){
						if(courseware.getId() == newcourseware.getId()){
							courseware.setStage(newcourseware.getStage());
							courseware.setStage_mobile(newcourseware.getStage_mobile());
							break;
						}
					}
					if(course.getId() == courseware.getCourseId() && course.getLearningSessionId() == courseware.getLearningSessionId()){
						if(!setted){
							if(courseware.getStage() == 1){
								if(courseware.getStage_mobile() > 1){
									courseware.setStage(courseware.getStage_mobile());
								}else{
									courseware.setStage(4);
								}
								if(!course.isPullLearning()){
									setted = true;
								}
							}else if(courseware.getStage() == 2 && !course.isPullLearning()){
								setted = true;
							}
						}
					}
				}
			}
		}
		
	}
	
	private void gotoStudy(CoursewareInfo cw) {
		// Opening a stage 4 item first writes stage 2 to both its mobile stage and its stage in
		// the database.
		if(cw.getStage()==4){
			MPLearning_SQLiteService.updateCoursewareMobilestageById(2, cw.getId(), cw.getLearningSessionId(), cw.getCourseId());
			MPLearning_SQLiteService.updateCoursewareStageByAutoId(cw.getAutoId(), 2);
		}
		
		Intent intent = new Intent(MPL_MyTrainingActivity.this, MPL_CoursewareActivity.class);
		intent.putExtra("learningSessionId", cw.getLearningSessionId());
		// For course ids -1 and -2 the course id passed on is parsed from the category string
		// instead.
		if(cw.getCourseId() == -1 || cw.getCourseId() == -2){
			intent.putExtra("courseId", Integer.parseInt(cw.getCatagory()));
		}else{
			intent.putExtra("courseId", cw.getCourseId());
		}
		intent.putExtra("coursewareId", cw.getId());
		intent.putExtra("history", false);
		intent.putExtra("onlyshowdesc",onlyShowDesc);
		intent.putExtra("nolimitquiz",noLimitQuiz);
		startActivityForResult(intent, 4);
		
		
	}
	
	


	public void clickButton(View target) {
		if (target.getId() == R.id.titleLeftButton) {
			gobackMainMenu();
		} else if (target.getId() == R.id.titleRightButton) {
			Intent intent = new Intent(this, MPL_OfflineDownloadActivity.class);
			startActivityForResult(intent, 14);
		}else if(target.getId() == R.id.cwlnl){
			CoursewareInfo cw = (CoursewareInfo)target.getTag();
			// The row tag holds its CoursewareInfo; stage 1 items are ignored, and lockedflag is
			// cleared before opening so a quick second tap does nothing.
			if(cw != null && lockedflag){
				if(cw.getStage()!=1){
					lockedflag=false;
					gotoStudy(cw);
				}
			}
		}
	}

	private void gobackMainMenu() {
		setResult(RESULT_OK);
		finish();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 999 from any child is passed on to this screen's caller, and this screen closes
		// as well.
		if(resultCode==999){
			this.setResult(resultCode, data);
			finish();
		}else if(requestCode == 4){
			// 202 refreshes stages in place, keeping list positions; a download result (request
			// 14, RESULT_OK) rebuilds the whole list.
			if(resultCode == 202){
				lockedflag=true;
				updateCourseStatus();
				adapter.notifyDataSetChanged();
			}
		}else if(requestCode == 14){
			if(resultCode == RESULT_OK){
				lockedflag=true;
				initActivity();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flagReturn = false;

		// Handle the back button
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is consumed and closes the screen with RESULT_OK, the same as the title's left
			// button.
			gobackMainMenu();
			flagReturn = true;
		} else {
			flagReturn = super.onKeyDown(keyCode, event);
		}
		return flagReturn;
	}


}
