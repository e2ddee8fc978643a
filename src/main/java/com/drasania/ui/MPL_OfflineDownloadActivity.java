/*
 * Loads the courses offered for offline download, merges each with local download records and
 * files already on disk, and lists those still below 99%. It then uploads pending questionnaire
 * results and action details in a chain behind one wait dialog. Tapping a course's progress bar
 * queues or stops it. At most one course downloads at a time: a course-data request returns its
 * courseware list, files already complete on disk are dropped, and the rest download one after
 * another through FileDownloadManager. Progress messages drive the percentages. The fields
 * downloadIndex, fileList, fileResNum, fileDownloadRecord, singleFile and continueDownload carry
 * that state between handler calls.
 */
package com.drasania.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.drasania.adpter.OfflineDownloadAdapter;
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
import com.drasania.model.DownloadCourseModel;
import com.drasania.model.FileDownloadRecord;
import com.drasania.model.QuestionaireResultInfo;
import com.drasania.mplcore.R;
import com.drasania.utils.FileDownloadManager;
import com.drasania.utils.ResoureExchange;
import com.drasania.view.MyToast;
import com.drasania.view.MyTransparentDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MPL_OfflineDownloadActivity extends Activity {
	private TextView txt_msg;
	/**
	 * Holds the learning session id of the course being downloaded, not a list position;
	 * findCourseById resolves it back to the CourseInfo.
	 */
	private int downloadIndex = 0;
	private List<CourseInfo> needDownloadCourseList;
	private FileDownloadRecord fileDownloadRecord;
	private ListView courseListview;
	private Dialog waitbar;
	/**
	 * Position in fileList of the file now downloading; reset to 0 when a course completes or is
	 * stopped.
	 */
	private int fileResNum = 0;
	private OfflineDownloadAdapter offlineListAdapter;
	/**
	 * Set by downloadFileFinish so the next refreshActivty call starts the next file; it is
	 * cleared before that request is sent.
	 */
	private boolean continueDownload = false;
	private List<CoursewareInfo> fileList;
	/**
	 * True while the filtered file list of the current course has exactly one file, so that file's
	 * progress is the course's progress.
	 */
	private boolean singleFile = false;
	/**
	 * Blocks re-entry into downloadClick until refreshActivty clears it.
	 */
	private boolean clickFlag = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView; Android refuses window features requested after content
		// is added.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_offline_download);
		int layoutId = R.layout.mpl_title;
		// A non-empty title_style meta-data value picks an alternate title layout by name; a
		// missing or empty value keeps mpl_title.
		String style = BaseApplication.instance.getMetaDataValueFromAppByKey("title_style");
		if (style != null && !"".equals(style)) {
			layoutId = ResoureExchange.getInstance(this).getLayoutId(style);
		}
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, layoutId);

		ImageView titleRightButton = (ImageView) this.findViewById(R.id.titleRightButton);
		titleRightButton.setVisibility(View.INVISIBLE);

		TextView title = (TextView) this.findViewById(R.id.titleText);
		title.setText(getString(R.string.offline_download));

		needDownloadCourseList = new ArrayList<CourseInfo>();
		fileList = new ArrayList<CoursewareInfo>();

		// The list views are looked up later, in initActivity, which runs only through
		// processCourseListData.
		getCourseNeedDownload();

	}

	private void getCourseNeedDownload() {
		waitbar = new MyTransparentDialog(this, getResources().getString(R.string.loading));
		waitbar.setCanceledOnTouchOutside(false);
		// The dialog cannot be dismissed by the user; the list handler dismisses it on every
		// response.
		waitbar.setCancelable(false);
		waitbar.show();
		HttpEngine g_httpEngine = new HttpEngine(SettingsModel.instance.getService_Url(),
				MPL_Request.getOfflineDownload_CourseList_Request(0), "POST", MPL_OfflineDownloadActivity.this);
		// The engine reports back through this Handler: what 1 carries the response bytes under
		// "resp", and what 2 is a connection failure.
		g_httpEngine.setHandlerType(0);
		g_httpEngine.setHttpListener(offlineDownloadCourseListHandler);
		HttpTaskPool.getInstance().submit(g_httpEngine);
	}

	@SuppressLint("HandlerLeak")
	private Handler offlineDownloadCourseListHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (waitbar != null) {
				waitbar.dismiss();
			}
			if (msg.what == 1) {
				Map<String, Object> returnMap = MPL_Response
						.parseCourseListResponseFromJson(msg.getData().getByteArray("resp"));
				// When handleTimeoutandLockout returns true, nothing else happens here; the screen
				// is not built.
				if (!MPL_Response.handleTimeoutandLockout(MPL_OfflineDownloadActivity.this,
						HttpMsg.response_st, HttpMsg.response_msg)) {
					String errorMsg = null;
					// The status and message are read from the HttpMsg statics after parsing.
					// Status "0" with a parsed map is success; any other status shows the server
					// message.
					if (HttpMsg.response_st != null && HttpMsg.response_st.equals("0")) {
						if (returnMap != null) {
							@SuppressWarnings("unchecked")
							List<CourseInfo> serversCourseList = (List<CourseInfo>)returnMap.get("returnPackage");
							// Returning here skips the failure toast below.
							processCourseListData(serversCourseList);
							return;
						}
					} else {
						errorMsg = HttpMsg.response_msg;
					}
					if (errorMsg == null || "".equals(errorMsg)) {
						errorMsg = getString(R.string.msg_download_course_failed);
					}
					MyToast.makeText(MPL_OfflineDownloadActivity.this, errorMsg, Toast.LENGTH_SHORT)
					.show();
					// Building from null still runs the rest of the flow: the list stays empty, so
					// the empty-message view shows and the uploads start.
					processCourseListData(null);
					
				}
			}else if(msg.what == 2){
				MyToast.makeText(MPL_OfflineDownloadActivity.this, getString(R.string.msg_connect_failed),
						Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	/**
	 * Merges the server list with local records, keeping the highest known percent for each
	 * course, then drops courses that are finished.
	 */
	private void processCourseListData(List<CourseInfo> list){
		if(list != null && list.size() >0){
			needDownloadCourseList.addAll(list);
		}
		if (needDownloadCourseList != null && needDownloadCourseList.size() > 0) {
			List<DownloadCourseModel> dcList = MPLearning_SQLiteService
					.getAllCourseDownloadRecord();
			if (dcList != null && dcList.size() > 0) {
				for (DownloadCourseModel o : dcList) {
					for (CourseInfo b : needDownloadCourseList) {
						// A record applies only when both the session id and the row version
						// match; the break leaves just the inner loop. Any other pairing turns a
						// blank percent into "0" so the Float.parseFloat calls below never see a
						// blank.
						if (o.getLearningSessionID() == b.getLearningSessionId()) {
							if (o.getCourserowversion().equals(b.getRowversion())) {
								b.setDownloadPercent(o.getProcess());
								break;
							}else if(b.getDownloadPercent() == null || b.getDownloadPercent().equals("")){
								b.setDownloadPercent("0");
							}
						}else if(b.getDownloadPercent() == null || b.getDownloadPercent().equals("")){
							b.setDownloadPercent("0");
						}
					}
				}
			}
			for(CourseInfo obj : needDownloadCourseList){
				if(obj.getDownloadPercent() == null || obj.getDownloadPercent().equals("")){
					obj.setDownloadPercent("0");
				}
				if(obj.getTempDownloadPerscent() == null || obj.getTempDownloadPerscent().equals("")){
					obj.setTempDownloadPerscent("0");
				}
				// Recomputes progress from disk: each finished file adds 100/n. For example, 3 of
				// 4 files present gives 75.
				List<CoursewareInfo> cwlist = MPLearning_SQLiteService.getCoursewareListByLearningSessionIds(obj.getLearningSessionId()+"");
				float filePercent = 0;
				for(CoursewareInfo cw : cwlist){
					// A file's local name is the hashCode of its server path appended to
					// DOWNLOAD_FILE_PATH; filterFileList uses the same naming.
					String filepath = BaseApplication.DOWNLOAD_FILE_PATH+cw.getPath().hashCode();
					File f = new File(filepath);
					if(f.exists()){
						FileDownloadRecord record = MPLearning_SQLiteService.getRecordByIds(cw.getLearningSessionId()+"#"+cw.getCourseId()+"#"+cw.getId(), "Course");
						// A file on disk counts as finished when it has no record
						// (downloadFileFinish deletes the record) or when its record's startpos
						// has reached filesize for the same path.
						if(record == null || (record.getID()>0 && record.getStartpos() >= record.getFilesize() && record.getPath().equals(cw.getPath()))){
							filePercent += (float)(100.0/cwlist.size());
						}
					}
				}
				// The on-disk value can only raise the stored percent, never lower it.
				if(filePercent > Float.parseFloat(obj.getDownloadPercent())){
					obj.setDownloadPercent(filePercent+"");
				}
				// Only courses with some progress are written to the course download table.
				if(obj.getDownloadPercent() != null && Float.parseFloat(obj.getDownloadPercent()) > 0){
					MPLearning_SQLiteService.insertCourseDownloadRecord(obj);
				}
			}
			List<CourseInfo> rctemplist = new ArrayList<CourseInfo>();
			for (CourseInfo obj : needDownloadCourseList) {
				// 99 rather than 100 allows for float sums. With 3 files, (float)(100.0/3) added
				// three times comes to about 99.99999, not 100.
				if (Float.parseFloat(obj.getDownloadPercent()) >= 99) {
					rctemplist.add(obj);
				}
			}
			// Finished courses are left out of the list entirely.
			needDownloadCourseList.removeAll(rctemplist);
		}
		initActivity();
		
	}

	private void initActivity() {
		courseListview = (ListView) findViewById(R.id.courseListview);
		txt_msg = (TextView) findViewById(R.id.txt_msg);
		if (needDownloadCourseList != null && needDownloadCourseList.size() > 0) {
			courseListview.setVisibility(View.VISIBLE);
			txt_msg.setVisibility(View.GONE);
			offlineListAdapter = new OfflineDownloadAdapter(this,
					R.layout.listview_offline_download_item, needDownloadCourseList);
			courseListview.setAdapter(offlineListAdapter);
		} else {
			courseListview.setVisibility(View.GONE);
			txt_msg.setVisibility(View.VISIBLE);
		}
		// The upload chain starts whether or not any course is listed.
		sendUploadQuestionaireResultRequest();
	}

	private Dialog uploadWaitBar;
	private boolean canceled = false;

	/**
	 * Replaces any earlier upload dialog. This one stays cancelable by the back key, and
	 * cancelling sets canceled, which both upload handlers check.
	 */
	private void showWaitBar() {
		if (uploadWaitBar != null) {
			uploadWaitBar.dismiss();
			uploadWaitBar = null;
		}
		canceled = false;
		uploadWaitBar = new MyTransparentDialog(this, getResources().getString(R.string.uploading_data));
		uploadWaitBar.setCanceledOnTouchOutside(false);
		uploadWaitBar.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				canceled = true;

			}
		});
		uploadWaitBar.show();
	}

	

	@SuppressLint("HandlerLeak")
	private Handler uploadQuestionaireResultHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// After a cancel, the dialog is only dismissed and the action-details upload is
			// skipped.
			if (canceled) {
				if (uploadWaitBar != null) {
					uploadWaitBar.dismiss();
				}
			}else{
				if (msg.what == 1) {
					Map<String, Object> returnMap = MPL_Response
							.parseUploadQuestionaireResultResponseFromJson(msg.getData().getByteArray("resp"));
					if (!MPL_Response.handleTimeoutandLockout(MPL_OfflineDownloadActivity.this,
							HttpMsg.response_st, HttpMsg.response_msg)) {
						if (returnMap != null) {
							if (HttpMsg.response_st.equals("0")) {
								// Only a positive returnCount changes the stored questionnaire
								// results, through updateQuestionaireResultStatus(0).
								int count = (Integer)returnMap.get("returnCount");
								if(count > 0){
									MPLearning_SQLiteService.updateQuestionaireResultStatus(0);
								}
							} else if(HttpMsg.response_msg != null){
								if("".equals(HttpMsg.response_msg)){
									
								}
							}
						}
						// The second upload follows any response that was not a timeout or
						// lockout. The dialog stays open into that step, and its handler dismisses
						// it.
						sendUploadActionDetailsRequest();
					}
				}else if(msg.what == 2){
					if (uploadWaitBar != null) {
						uploadWaitBar.dismiss();
					}
					// On a connection failure the chain ends here and the action details are not
					// sent.
					MyToast.makeText(MPL_OfflineDownloadActivity.this, getString(R.string.msg_connect_failed),
							Toast.LENGTH_LONG).show();
				}
			}
		}
	};

	private void sendUploadQuestionaireResultRequest() {
		// Selects stored results by upload status 2 and type "B".
		List<QuestionaireResultInfo> unQr = MPLearning_SQLiteService
				.getAllQuestionaireResultListByUploadStatus(2, "B");
		// Shown before either branch so the action-details step always has a dialog to dismiss.
		showWaitBar();
		if (unQr != null && unQr.size() > 0) {

			HttpEngine g_httpEngine = new HttpEngine(SettingsModel.instance.getService_Url(),
					MPL_Request.getUploadJson_QuestionaireResult_Request(UserModel.instance.getAutoId(),unQr), "POST",
					MPL_OfflineDownloadActivity.this);
			g_httpEngine.setHandlerType(0);
			g_httpEngine.setHttpListener(uploadQuestionaireResultHandler);
			HttpTaskPool.getInstance().submit(g_httpEngine);
		} else {
			// With nothing to upload, the chain goes straight to the second step.
			sendUploadActionDetailsRequest();
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler uploadActionDteailsHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Dismissed first because this is the end of the chain, whatever the outcome.
			if (uploadWaitBar != null) {
				uploadWaitBar.dismiss();
			}
			if (canceled) {
				return;
			}

			if (msg.what == 1) {
				Map<String, Object> returnMap = MPL_Response
						.parseUploadActionDetailsResponseFromJson(msg.getData().getByteArray("resp"));
				if (!MPL_Response.handleTimeoutandLockout(MPL_OfflineDownloadActivity.this,
						HttpMsg.response_st, HttpMsg.response_msg)) {
					if (returnMap != null) {
						if (HttpMsg.response_st.equals("0")) {
							int count = (Integer) returnMap.get("returnCount");
							if (count > 0) {
								// A positive returnCount updates the stored action details through
								// updateActionDetailsStatus(null).
								MPLearning_SQLiteService.updateActionDetailsStatus(null);
							}
						} else if(HttpMsg.response_msg != null){
							if("".equals(HttpMsg.response_msg)){
								
							}
						}
					}
				}
			} else if (msg.what == 2) {
				MyToast.makeText(MPL_OfflineDownloadActivity.this, getString(R.string.msg_connect_failed),
						Toast.LENGTH_LONG).show();
			}

		}
	};

	private void sendUploadActionDetailsRequest() {
		String requestString = MPL_Request.getUploadJson_ActionDetails_Request(UserModel.instance.getAutoId());
		// An empty request means no pending action details. No handler will run, so the dialog is
		// closed here.
		if (requestString != null && requestString.length() > 0) {
			HttpEngine g_httpEngine = new HttpEngine(SettingsModel.instance.getService_Url(),
					requestString, "POST", MPL_OfflineDownloadActivity.this);
			g_httpEngine.setHandlerType(0);
			g_httpEngine.setHttpListener(uploadActionDteailsHandler);
			HttpTaskPool.getInstance().submit(g_httpEngine);
		} else {
			if (uploadWaitBar != null) {
				uploadWaitBar.dismiss();
			}
		}
	}
	
	/**
	 * 课程下载点击事件
	 */
	public void downloadClick(View view) {
		// Reacts only to progress-bar views. The view's tag carries the CourseInfo of its row.
		if (view.getId() == R.id.progressBar2 && !clickFlag) {
			clickFlag = true;
			CourseInfo obj = (CourseInfo) view.getTag();
			Log.e("点击课程", obj.getLearningSessionId()+"##"+obj.getName());
			// The course is looked up by id so that state changes land on the object the adapter
			// shows.
			CourseInfo temp = findCourseById(obj.getLearningSessionId());
			if (temp != null) {
				if (temp.getIsPrepared() == 0) {//加入下载队列
					temp.setIsPrepared(1);
				} else {
					// A course at 100 stays as it is. A running download is cancelled: the task,
					// pool and file state are reset. A queued course that has not started is
					// simply dequeued.
					if (Float.parseFloat(temp.getDownloadPercent()) < 100) {
						if (temp.isDownloading()) {//停止下载
							temp.setIsPrepared(0);
							temp.setDownloading(false);
							if (FileDownloadManager.rf != null) {
								FileDownloadManager.rf.cancel(true);
							}
							HttpTaskPool.getInstance().clear();
							fileResNum = 0;
							fileList.clear();
						} else {
							temp.setIsPrepared(0);
						}
					}
				}
				refreshActivty();
				// Starts the next queued course if none is running now.
				checkDownloadingCourse();
			}
		}
	}
	
	/**
	 * Picks the first queued course in list order that is below 100 and marks it downloading
	 * before sending its request, so later calls see isDownloading() true and start nothing more.
	 */
	private void checkDownloadingCourse(){
		if(!isDownloading()){
			for(CourseInfo temp:needDownloadCourseList){
				if((temp.getIsPrepared() == 1) && Float.parseFloat(temp.getDownloadPercent()) < 100){
					downloadIndex = temp.getLearningSessionId();
					temp.setDownloading(true);
					String courseIds = temp.getLearningSessionId()+"";
					HttpEngine g_httpEngine = new HttpEngine(SettingsModel.instance.getService_Url(),
							MPL_Request.getOfflineDownload_CourseData_Request(10, courseIds.toString(), 0, "0"), "POST", MPL_OfflineDownloadActivity.this);
					g_httpEngine.setHandlerType(0);
					g_httpEngine.setHttpListener(offlineDownloadCourseDataHandler);
					HttpTaskPool.getInstance().submit(g_httpEngine);
					break;
				}
			}
		}
	}
	
	/**
	 * Redraws the list, launches the next file when a previous one finished, and releases
	 * clickFlag.
	 */
	private void refreshActivty() {
		if (courseListview.getAdapter() == null) {
			courseListview.setAdapter(offlineListAdapter);
		} else {
			offlineListAdapter.notifyDataSetChanged();
		}
		// continueDownload is consumed here so each finished file triggers exactly one new file
		// request.
		if (continueDownload) {
			continueDownload = false;
			sendDownloadFileRequest();
		}
		clickFlag = false;
	}

	@SuppressLint("HandlerLeak")
	private Handler offlineDownloadCourseDataHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// what 1 carries the course data; what 2 is a connection failure.
			if (msg.what == 1) {
				receiveCourseData(msg);
			} else if (msg.what == 2) {
				MyToast.makeText(MPL_OfflineDownloadActivity.this, getString(R.string.msg_connect_failed),
						Toast.LENGTH_SHORT).show();
				resetDownloadingCourse();
			}
		}
	};

	private void receiveCourseData(Message msg) {
		Map<String, Object> returnMap = MPL_Response.parseCourseDataResponseFromJson(msg.getData()
				.getByteArray("resp"), 0, true, false, 0, 0);
		// The timeout or lockout case leaves the course marked as downloading.
		if (!MPL_Response.handleTimeoutandLockout(MPL_OfflineDownloadActivity.this, HttpMsg.response_st,
				HttpMsg.response_msg)) {
			String errorMsg = null;
			if (HttpMsg.response_st.equals("0")) {
				if (returnMap != null) {
					processCourseData(returnMap);
					return;
				}
			} else {
				errorMsg = HttpMsg.response_msg;
			}
			if (errorMsg == null || "".equals(errorMsg)) {
				errorMsg = getString(R.string.msg_download_course_failed);
			}
			MyToast.makeText(MPL_OfflineDownloadActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
			// Failure dequeues the current course so that another queued course can start.
			resetDownloadingCourse();
		}
	}

	/**
	 * Clears the running and queued flags of the course in downloadIndex. The course is not
	 * retried automatically, and checkDownloadingCourse moves on to the next queued one.
	 */
	private void resetDownloadingCourse() {
		CourseInfo currentCourse = findCourseById(downloadIndex);
		if (currentCourse != null) {
			currentCourse.setDownloading(false);
			currentCourse.setIsPrepared(0);
		}
		refreshActivty();
		checkDownloadingCourse();
	}

	private void processCourseData(Map<String, Object> returnMap) {
		CourseInfo currentCourse = findCourseById(downloadIndex);
		// A returnCount of 0 means the course has no courseware and is marked complete at once.
		if ((Integer) returnMap.get("returnCount") == 0 || currentCourse == null) {//没有课件需要下载
			downloadCouseCompleted(currentCourse);
		} else {//课件需要一个个下载
			
			// Replaces fileList with the server's courseware minus the files already finished on
			// disk.
			filterFileList(returnMap);
			// If every file is already on disk, the course completes without any download.
			if(fileList != null && fileList.size() > 0){
				MPLearning_SQLiteService.insertCourseDownloadRecord(currentCourse);
				sendDownloadFileRequest();
			}else{
				downloadCouseCompleted(currentCourse);
			}
		}
	}
	
	//过滤已下载的课件
	@SuppressWarnings("unchecked")
	private void filterFileList(Map<String, Object> returnMap){
		// Uses the same completeness test as processCourseListData. A partially downloaded file
		// keeps its place and is fetched again from position 0.
		fileList = (List<CoursewareInfo>) returnMap.get("filePath");
		List<CoursewareInfo> tempList = new ArrayList<CoursewareInfo>();
		for(CoursewareInfo file : fileList){
			String filepath = BaseApplication.DOWNLOAD_FILE_PATH+file.getPath().hashCode();
			File f = new File(filepath);
			if(f.exists()){
				FileDownloadRecord record = MPLearning_SQLiteService.getRecordByIds(file.getLearningSessionId()+"#"+file.getCourseId()+"#"+file.getId(), "Course");
				if(record == null || (record.getID()>0 && record.getStartpos() >= record.getFilesize() && record.getPath().equals(file.getPath()))){
					tempList.add(file);
				}
			}
		}
		fileList.removeAll(tempList);
		Log.e("该课程下全部课件数量", fileList.size()+"");
	}

	private void sendDownloadFileRequest() {
		// singleFile is only set here and is cleared in downloadFileFinish.
		if(fileList != null && fileList.size() == 1){
			singleFile = true;
		}
		// Callers keep fileResNum in range: processCourseData starts at 0 with a non-empty list,
		// and downloadFileFinish requests more only while size > fileResNum.
		CoursewareInfo cw = fileList.get(fileResNum);
        FileDownloadManager manager;
		// The file size string must parse as an int, or Integer.parseInt throws
		// NumberFormatException.
		if(cw.getFileSize().equals("1")){
			manager = new FileDownloadManager(MPL_OfflineDownloadActivity.this, downloadFileHandler, 1);
		}else{
			manager = new FileDownloadManager(MPL_OfflineDownloadActivity.this, downloadFileHandler, Integer.parseInt(cw.getFileSize()));	
		}
		// The stale record is removed and a fresh one written. Its key is "sessionId#courseId#id",
		// and later code splits off the first part to find the course.
		MPLearning_SQLiteService.deleteFileDownloadRecord(
				cw.getLearningSessionId()+"#"+cw.getCourseId()+"#"+cw.getId(), "Course");
		//写入下载记录
		fileDownloadRecord = new FileDownloadRecord(cw, "Course");
		Long flag = MPLearning_SQLiteService.insertFileDownloadRecord(fileDownloadRecord);
		// The download starts only when the insert returns a positive id; otherwise the course
		// stays marked downloading and no further message arrives.
		if(flag > 0){
			manager.startDownloadFile(cw.getPath(), cw.getFileName(), 0);
		}
	}
	
	// 4: download progress, 1: file finished
	@SuppressLint("HandlerLeak") private Handler downloadFileHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 4) {
				processFile(msg);
			}  else if (msg.what == 1) {
				downloadFileFinish();
			}
		}
	};
	
	private void downloadFileFinish(){
		// Cleared so the next file's progress is treated as part of a multi-file course.
		singleFile = false;
		// Deleting the record makes the file on disk count as finished for both completeness
		// checks.
		MPLearning_SQLiteService.deleteFileDownloadRecord(fileDownloadRecord.getRelativeIds(), "Course");
		fileResNum++;
		Log.e("当前下载第几个课件", fileResNum+"");
		if (fileList.size() > fileResNum) {//继续下载
			// Integer division: with 3 files each finished file adds 33. After the first file the
			// course shows 33 and after the second 66. The third file takes the else branch, where
			// downloadCouseCompleted sets 100.
			float percent = 100/fileList.size();
			CourseInfo currentCourse = findCourseById(Integer.parseInt(fileDownloadRecord.getRelativeIds().split("#")[0]));//获取当前课程
			if(currentCourse != null){
				float pre = percent+Float.parseFloat(currentCourse.getDownloadPercent());
				// The new value is stored only if it does not go down and stays at or below 100.
				if(pre >= Float.parseFloat(currentCourse.getDownloadPercent()) && pre <= 100){
					currentCourse.setTempDownloadPerscent(pre+"");
					currentCourse.setDownloadPercent(pre+"");
					MPLearning_SQLiteService.insertCourseDownloadRecord(currentCourse);
				}
				
				// The next file is requested only when the course is still in the list.
				continueDownload = true;
				refreshActivty();
			}
		} else {
			// 下载完成
			if (FileDownloadManager.rf != null) {
				FileDownloadManager.rf.cancel(true);
			}
			HttpTaskPool.getInstance().clear();
			Log.e("message", "一个课程的所有课件都下载完成");
			continueDownload = false;
			CourseInfo currentCourse = findCourseById(downloadIndex);
			if (currentCourse != null) {
				downloadCouseCompleted(currentCourse);
			}
		}
	}
	
	/**
	 * Marks the course done with percent "100" and type "1", clears its flags and the file state,
	 * persists it, and starts the next queued course. It stays listed at 100 until the list is
	 * loaded again.
	 */
	private void downloadCouseCompleted(CourseInfo currentCourse) {
		currentCourse.setDownloadPercent("100");
		currentCourse.setType("1");
		currentCourse.setDownloading(false);
		currentCourse.setIsPrepared(0);
		MPLearning_SQLiteService.insertCourseDownloadRecord(currentCourse);
		fileResNum = 0;
		fileList.clear();
		refreshActivty();
		checkDownloadingCourse();
	}
	
	private void processFile(Message msg){
		// "p" is the file's own percent. "startpos" is the byte count reached so far.
		float downloadPercent = msg.getData().getInt("p");//每个课件下载完成度
		int startpos = msg.getData().getInt("startpos");
		// Persisting startpos lets the completeness test compare it with filesize later.
		if(startpos > 0){
			FileDownloadRecord obj = new FileDownloadRecord();
			obj.setStartpos(startpos);
			MPLearning_SQLiteService.updateFileDownloadRecord(obj, fileDownloadRecord.getRelativeIds(), "Course");
		}
		
		// Without a usable percent, progress is estimated from bytes against this file's share of
		// the course. For example, with a single file, startpos 500 of filesize 1000 gives
		// 500*100/1000 = 50.
		if(downloadPercent <= 0){//文件大小不正确,无法得到下载百分比,临时显示百分比
			int percent = 100;
			if(!singleFile){
				if(fileList.size() > 0){
					percent = 100/fileList.size();
				}
			}
			downloadPercent = Float.parseFloat((startpos*percent/fileDownloadRecord.getFilesize())+"");
		}else{//文件大小正确
			if (!singleFile) {
				// For multi-file courses a real percent is ignored. The course then advances only
				// when each file finishes.
				return;
			}
		}
		CourseInfo currentCourse = findCourseById(Integer.parseInt(fileDownloadRecord.getRelativeIds().split("#")[0]));//获取当前课程
		if (currentCourse != null) {
			if(singleFile){
				// For a single file, its percent becomes the course percent; it is saved only when
				// it rises and stays at or below 100.
				if(downloadPercent >= Float.parseFloat(currentCourse.getDownloadPercent()) && downloadPercent <= 100){
					currentCourse.setDownloadPercent(downloadPercent+"");
					MPLearning_SQLiteService.insertCourseDownloadRecord(currentCourse);
				}
			}else{
				// For multiple files, only the temporary percent moves (the estimate plus the
				// stored percent). The stored percent changes only in downloadFileFinish.
				float pre = downloadPercent+Float.parseFloat(currentCourse.getDownloadPercent());
				if(pre >= Float.parseFloat(currentCourse.getTempDownloadPerscent()) && pre <= 100){
					currentCourse.setTempDownloadPerscent(pre+"");
				}
			}
			refreshActivty();
		}
	}

	

	/**
	 * Linear search of the list. It returns the first course with the id, or null when none
	 * matches.
	 */
	private CourseInfo findCourseById(int learningSessionID) {
		CourseInfo temp = null;
		for (CourseInfo aCourse : needDownloadCourseList) {
			if (aCourse.getLearningSessionId() == learningSessionID) {
				temp = aCourse;
				break;
			}
		}
		return temp;
	}

	/**
	 * Cancels any transfer, clears queued HTTP tasks, and closes with RESULT_OK.
	 */
	private void stopDownload() {
		if (FileDownloadManager.rf != null) {
			FileDownloadManager.rf.cancel(true);
		}
		HttpTaskPool.getInstance().clear();
		setResult(Activity.RESULT_OK);
		finish();
	}
	
	/**
	 * True when any listed course is flagged as downloading; false for an empty list.
	 */
	private boolean isDownloading(){
		if(needDownloadCourseList != null && needDownloadCourseList.size() >0){
			for(CourseInfo temp:needDownloadCourseList){
				if(temp.isDownloading()){
					return true;
				}
			}
			return false;	
		} else{
			return false;
		}
	}

	/**
	 * Leaves at once when idle, and asks for confirmation while a course is downloading.
	 */
	private void backToMyTraining() {
		if(!isDownloading()){
			stopDownload();
		}else{
			showStopDownloadDialog();
		}
		
	}
	
	/**
	 * "Yes" stops the download and leaves; "no" closes the dialog and the download carries on.
	 */
	private void showStopDownloadDialog(){
		AlertDialog.Builder ab = new AlertDialog.Builder(MPL_OfflineDownloadActivity.this);
		ab.setTitle(getString(R.string.simpledialog_title));
		LayoutInflater l_inflater = LayoutInflater.from(MPL_OfflineDownloadActivity.this);
		View l_dialogView = l_inflater.inflate(R.layout.dialog_nolearn_to_test, null);
		
		TextView txt = (TextView) l_dialogView.findViewById(R.id.msg);
		txt.setText(getString(R.string.msg_confirm_back));
		
		ab.setView(l_dialogView);
		ab.setPositiveButton(getString(R.string.yes), new OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				stopDownload();
			}
		});
		ab.setNegativeButton(getString(R.string.no), new OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		ab.create().show();
	}

	/**
	 * Handles only the title's left button.
	 */
	public void clickButton(View target) {
		if (target.getId() == R.id.titleLeftButton) {
			backToMyTraining();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// super is skipped for back, so the default handling never closes the screen; only
		// stopDownload finishes it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backToMyTraining();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
