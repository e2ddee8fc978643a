/*
 * Shows past training as courses, each grouped with its coursewares, read from the local SQLite
 * store, and can also ask the server for course data. initActivity loads both lists and groups
 * coursewares in childMap under a "courseId#learningSessionId" key. It then shows them through
 * TrainingListAdapter, or shows the empty-message view instead. When the "downloadData" extra is
 * true, a course-data request follows the first render, and a reply with a nonzero returnCount
 * makes initActivity run again. Tapping a courseware opens MPL_CoursewareActivity under request
 * code 4. lockedflag blocks further taps until that screen returns 202.
 */
package com.drasania.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import com.drasania.mplcore.R;
import com.drasania.utils.OFUtils;
import com.drasania.utils.ResoureExchange;
import com.drasania.view.MyToast;
import com.drasania.view.MyTransparentDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MPL_HistoryTrainingActivity extends Activity {
	private ListView historyTrainingList;
	private MyTransparentDialog waitBar;
	private List<CourseInfo> courseList;
	/**
	 * Maps "courseId#learningSessionId" to that course's coursewares for the adapter. On a reload,
	 * put replaces the list stored under an existing key.
	 */
	private Map<String, List<CoursewareInfo>> childMap;
	private TextView msg;
	/**
	 * Copied from this screen's intent and passed on unchanged to every courseware screen it
	 * opens, like noLimitQuiz.
	 */
	public String onlyShowDesc;
	private String noLimitQuiz;
	/**
	 * True while no courseware screen is open from here. A tap clears it, and a 202 result sets it
	 * again.
	 */
	private boolean lockedflag = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature must be requested before setContentView.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_history_training);
		String appType = BaseApplication.instance.getMetaDataValueFromAppByKey("TENANT_CODE");
		
		String titleStyle = BaseApplication.instance.getMetaDataValueFromAppByKey("title_style");
		int layoutId = R.layout.mpl_title;
		if(titleStyle != null && !"".equals(titleStyle)){
			layoutId = ResoureExchange.getInstance(this).getLayoutId(titleStyle);
		}
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,layoutId);
		((ImageView) findViewById(R.id.titleRightButton)).setVisibility(View.INVISIBLE);
		ImageView leftTitleIcon = (ImageView)findViewById(R.id.titleLeftButton);
			// The tenant codes "dwmmp" and "dwmmp_uat" get icon_menu for the left title button;
			// every other code gets title_menu_btn.
			if(appType.equals("dwmmp") || appType.equals("dwmmp_uat")){
				leftTitleIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_menu));
			}else{
				leftTitleIcon.setImageDrawable(getResources().getDrawable(R.drawable.title_menu_btn));
		}
		TextView textView = (TextView) this.findViewById(R.id.titleText);
		textView.setText(this.getString(R.string.title_activity_history_training));
	
		historyTrainingList = (ListView) this.findViewById(R.id.historytraininglist);
		msg = (TextView) this.findViewById(R.id.msg);
		childMap = new HashMap<String, List<CoursewareInfo>>();
		
		// getExtras() is used without a null check, so the starting intent must carry these
		// extras. "downloadData" must be a Boolean, because it is cast and unboxed.
		onlyShowDesc = (String) getIntent().getExtras().getString("onlyshowdesc");
		noLimitQuiz = (String) getIntent().getExtras().getString("nolimitquiz");
		boolean downloadFlag = (Boolean) getIntent().getExtras().get("downloadData");
		// Both branches show local data first. With downloadFlag set, the request goes out while
		// that list is already visible.
		if(downloadFlag){
			initActivity();
			sendDownloadCourseRequest();
		}else{
			initActivity();
		}
	}
	
	/**
	 * When courses exist but no coursewares come back for the current date-time, courseList is
	 * cleared so that initActivity shows the empty message.
	 */
	private void getAllCourseAndCourseware(){
		courseList = MPLearning_SQLiteService.getCourseHistoryList();
		if(courseList != null && courseList.size() > 0){
			List<CoursewareInfo> cwList = MPLearning_SQLiteService.getCoursewareHistoryList(OFUtils.getCurrentDateTime());
			if(cwList != null && cwList.size() != 0){
				processGroupAndChild(courseList, cwList);
			}else{
				courseList.clear();
			}
		}
	}
	
	/**
	 * For each course, collects every courseware whose course id and learning session id both
	 * match (compared with ==). For example, course 5 in session 9 is stored under "5#9". A course
	 * with no matches still gets an empty list.
	 */
	private void processGroupAndChild(List<CourseInfo> courseLs,List<CoursewareInfo> cwLs){
		if(courseLs == null || cwLs == null){
			return;
		}
		if(courseLs != null && courseLs.size() > 0){
			if(cwLs != null && cwLs.size() > 0){
				String groupKey = null;
				for(int i=0;i<courseLs.size();i++){
					CourseInfo ci = courseLs.get(i);
					groupKey = ci.getId() + "#" + ci.getLearningSessionId();
					List<CoursewareInfo> cList = new ArrayList<CoursewareInfo>();
					for(int j=0;j<cwLs.size();j++){
						CoursewareInfo cwi = cwLs.get(j);
						if(ci.getId() == cwi.getCourseId() && ci.getLearningSessionId() == cwi.getLearningSessionId()){
							cList.add(cwi);
						}
					}
					childMap.put(groupKey, cList);
				}
			}
		}
	}
	
	/**
	 * Reloads from the database on every call. An empty result shows msg, hides the list and
	 * returns before any adapter is built. Otherwise a new adapter replaces the old one.
	 */
	private void initActivity(){
		getAllCourseAndCourseware();
		if(courseList != null && courseList.size() != 0){
			msg.setVisibility(View.GONE);
			historyTrainingList.setVisibility(View.VISIBLE);
		}else{
			msg.setVisibility(View.VISIBLE);
			historyTrainingList.setVisibility(View.GONE);
			return;
		}
		
		TrainingListAdapter listAdapter = new TrainingListAdapter(MPL_HistoryTrainingActivity.this,courseList,childMap,1);
        if(historyTrainingList.getAdapter() == null){
        	historyTrainingList.setAdapter(listAdapter);
        }else{
        	historyTrainingList.setAdapter(listAdapter);
        }
	}
	
	/**
	 * With a network and online mode, it shows a non-cancelable loading dialog and sends the
	 * store's max course time as lastTime. Online mode without a network shows an error toast;
	 * offline mode stays silent. Every path except the request re-renders from local data.
	 */
	private void sendDownloadCourseRequest(){
		if(OFUtils.isNetworkAvailable(MPL_HistoryTrainingActivity.this)){
			if(!UserModel.instance.isOfflineMode()){
				waitBar = new MyTransparentDialog(MPL_HistoryTrainingActivity.this, getResources().getString(R.string.loading));
				waitBar.setCanceledOnTouchOutside(false);
				waitBar.setCancelable(false);
				waitBar.show();
				
				String lastTime = MPLearning_SQLiteService.getMaxCourseTime(OFUtils.getCurrentDateTime(), null);
				HttpEngine g_httpEngine = new HttpEngine(SettingsModel.instance.getService_Url(), 
						MPL_Request.getOfflineDownload_CourseData_Request(0, "", 1, lastTime), "POST", this);
				g_httpEngine.setHandlerType(0);
				g_httpEngine.setHttpListener(downloadDataHandler);
				HttpTaskPool.getInstance().submit(g_httpEngine);
			}else{
				initActivity();
			}
		}else{
			if(!UserModel.instance.isOfflineMode()){
				MyToast.makeText(MPL_HistoryTrainingActivity.this,
						R.string.login_error_net,
						Toast.LENGTH_LONG).show();
			}
			initActivity();
		}
	}
	
	@SuppressLint("HandlerLeak")
	private Handler downloadDataHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			// The wait dialog is dismissed for every message, success or failure.
			if(waitBar != null){
				waitBar.dismiss();
			}
			if (msg.what == 1) {
				receiveCourseData(msg);
			} else if (msg.what == 2) {
				MyToast.makeText(MPL_HistoryTrainingActivity.this, getString(R.string.msg_connect_failed),Toast.LENGTH_LONG).show();
			}
		}
	};
	
	private void receiveCourseData(Message msg){
		byte[] respon = msg.getData().getByteArray("resp");
		// Parsing happens before the timeout/lockout check, which reads the HttpMsg status fields.
		Map<String, Object> returnMap = MPL_Response.parseCourseDataResponseFromJson(respon, 1, false, false, 0, 0);
		
		if(MPL_Response.handleTimeoutandLockout(MPL_HistoryTrainingActivity.this, HttpMsg.response_st, HttpMsg.response_msg)){
			return;
		}
		
		String displayMsg = null;
		// Only status "0" with a non-null map reaches processCourseData. Every other path ends in
		// a toast that uses the server message when it is non-empty and the download-failed text
		// otherwise.
		if(HttpMsg.response_st != null && HttpMsg.response_st.equals("0")){
			if(returnMap != null){
				processCourseData(returnMap);
				return;
			}else{
				displayMsg = getString(R.string.msg_download_course_failed);
			}
		}else{
			displayMsg = HttpMsg.response_msg;
		}
		
		if(displayMsg == null || "".equals(displayMsg)){
			displayMsg = getString(R.string.msg_download_course_failed);
		}
		MyToast.makeText(MPL_HistoryTrainingActivity.this, displayMsg,Toast.LENGTH_LONG).show();
	}
	
	private void processCourseData(Map<String, Object> returnMap){
		// "returnCount" must be present as an Integer. A value of zero skips the redraw, so the
		// list stays as first shown.
		int returnCount = (Integer) returnMap.get("returnCount");
		if (returnCount != 0) {
			initActivity();
		}
	}
	
	/**
	 * Opens the courseware in history mode; its result returns to onActivityResult under request
	 * code 4.
	 */
	private void gotoStudy(CoursewareInfo cwInfo){
		Intent gotoStudyIntent=new Intent(MPL_HistoryTrainingActivity.this,MPL_CoursewareActivity.class);
		gotoStudyIntent.putExtra("learningSessionId", cwInfo.getLearningSessionId());
		gotoStudyIntent.putExtra("courseId", cwInfo.getCourseId());
		gotoStudyIntent.putExtra("stage", cwInfo.getStage());
		gotoStudyIntent.putExtra("coursewareId", cwInfo.getId());
		gotoStudyIntent.putExtra("history", true);
		gotoStudyIntent.putExtra("onlyshowdesc", onlyShowDesc);
		gotoStudyIntent.putExtra("nolimitquiz",noLimitQuiz);
		startActivityForResult(gotoStudyIntent,4);
	}
	
	public void clickButton(View paramView) {
		if (paramView.getId() == R.id.titleLeftButton) {
			this.gobackMainMenu();
		}else if(paramView.getId() == R.id.cwlnl){
			// Courseware rows carry their CoursewareInfo as the view tag.
			CoursewareInfo cwInfo = (CoursewareInfo)paramView.getTag();
			if(cwInfo != null && lockedflag){
				lockedflag = false;
				gotoStudy(cwInfo);
			}
		}
	}

	private void gobackMainMenu() {
		setResult(Activity.RESULT_OK);
		this.finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 999 from any child is passed up with its data and closes this screen too. It is
		// checked before the request code.
		if(resultCode == 999){
			this.setResult(resultCode,data);
			this.finish();
		}else if(requestCode == 4 && resultCode == 202){
			lockedflag = true;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The back key finishes with RESULT_OK, the same as the title's left button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			gobackMainMenu();
			return true;
		}
		else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
