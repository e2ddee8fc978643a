/*
 * Shows the coursewares of one shared course, read from local SQLite tables, and tracks the
 * download state of each courseware's attached file. onCreate reads the launch extras and fills
 * the screen from the cache. It then posts a server request, either when no usable cache exists or
 * when the last download stamp is at least 10 seconds old. The reply handler always re-reads
 * SQLite through refreshActivity. checkFileExit turns each attached file's state into a code from
 * 0 to 4, and refreshView maps that code to the flags and progress text the adapter shows. Opening
 * a courseware goes through openCw and gotoStudy, which lock further opens until the study screen
 * returns result 202.
 */
package com.drasania.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jallemex.providers.DownloadManager;
import com.drasania.adpter.MP_SharingCourseLearnAdapter;
import com.drasania.common.BaseApplication;
import com.drasania.common.DownloadDataCacheModel;
import com.drasania.common.SettingsModel;
import com.drasania.common.UserModel;
import com.drasania.db.LearnRecord_SQLiteService;
import com.drasania.db.MPDownload_SQLiteService;
import com.drasania.db.MPLearning_SQLiteService;
import com.drasania.db.MPSharing_SQLiteService;
import com.drasania.http.HttpEngine;
import com.drasania.http.HttpMsg;
import com.drasania.http.HttpTaskPool;
import com.drasania.http.request.MPL_Request;
import com.drasania.http.response.MPL_Response;
import com.drasania.model.ContentOrderStatus;
import com.drasania.model.CourseInfo;
import com.drasania.model.CoursewareInfo;
import com.drasania.model.FileDownloadModel;
import com.drasania.mplcore.R;
import com.drasania.utils.DownloadManageUtils;
import com.drasania.utils.FileDownloadManager;
import com.drasania.utils.OFUtils;
import com.drasania.utils.ResoureExchange;
import com.drasania.view.MyToast;
import com.drasania.view.MyTransparentDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class MP_SharingCourseLearnActivity extends Activity {
	/**
	 * Filled from the launch extras; categoryId and courseId also key the sharing-table updates
	 * and the result returned by back().
	 */
	private int categoryId;
	private String titleStr;
	private CourseInfo course;
	private int courseId;
	/**
	 * Together with courseId, selects the course and courseware rows in SQLite; processCourseData
	 * replaces it with the server's value when the reply carries data.
	 */
	private int learningSessionId;
	private int lastIndex;
	/**
	 * Cleared by openCw before the study screen starts, so a second tap cannot launch another one;
	 * set again only when onActivityResult gets request 4 with result 202.
	 */
	private boolean lockedflag = true;

	private Dialog waitbar;
	private List<CoursewareInfo> cwList;
	/**
	 * Replaced by the "orderstatus" extra; the value "-1" stops receiveCourseData from recording
	 * the content order status.
	 */
	private String orderStatus = "0";
	private String cacheTime;
	private String onlyShowDesc;
	private String noLimitQuiz;

	private TextView msg_txt;
	private ListView cw_listview;
	private MP_SharingCourseLearnAdapter adapter;
	private LinearLayout total_lnl;
	private TextView course_rank_txt;
	private TextView course_progress;
	private TextView course_name;

	private DownloadManageUtils mDownloadManageUtils;
	private DownloadManager mDownloadManager;
	private Cursor mCursor;
	private CoursewareInfo downloadingCw;
	/**
	 * Registered on mCursor only between onResume and onPause, so download changes refresh the
	 * list only while the screen is in front.
	 */
	private MyContentObserver mContentObserver = new MyContentObserver();
	/**
	 * The three column indexes are looked up once in onCreate and are valid only when mCursor is
	 * non-null.
	 */
	private int mStatusColumnId;
	private int mIdColumnId;
	private int mLocalUriColumnId;
	/**
	 * Set by initActivity; when true, the startup server request also depends on checkCache.
	 */
	private boolean haveCacheData = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature must be requested before setContentView, and the title layout
		// is set right after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_mpsharingcourselearn);
		int titleId = R.layout.mpl_title;
		// A non-empty "title_style" meta-data value picks another title layout by resource name;
		// otherwise mpl_title is used.
		String title_style = BaseApplication.instance.getMetaDataValueFromAppByKey("title_style");
		if (title_style != null && !"".equals(title_style)) {
			titleId = ResoureExchange.getInstance(this).getLayoutId(title_style);
		}
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, titleId);
		mDownloadManager = (DownloadManager) BaseApplication.instance.getDownloadManager();
		// The cursor holds only rows visible in the downloads UI; deleteDownload and
		// moveToDownload read it by position.
		DownloadManager.Query baseQuery = new DownloadManager.Query().setOnlyIncludeVisibleInDownloadsUi(true);
		mCursor = mDownloadManager.query(baseQuery);
		mDownloadManageUtils = new DownloadManageUtils(this, mDownloadManager);
		if (mCursor != null) {
			// Hands the cursor's deactivate and requery to the activity lifecycle.
			startManagingCursor(mCursor);
			mStatusColumnId = mCursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS);
			mIdColumnId = mCursor.getColumnIndexOrThrow(DownloadManager.COLUMN_ID);
			mLocalUriColumnId = mCursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI);
		}
		Intent intent = this.getIntent();
		Bundle data = intent.getExtras();
		// Without extras the fields keep their defaults (courseId 0), the title is not set up, and
		// only the local lookup at the end runs.
		if (data != null) {
			this.categoryId = data.getInt("categoryId");
			this.titleStr = data.getString("title");
			this.courseId = data.getInt("courseId");
			this.learningSessionId = data.getInt("learningSessionId");
			this.orderStatus = data.getString("orderstatus");
			this.cacheTime = data.getString("cacheTime");
			this.onlyShowDesc = data.getString("onlyshowdesc");
			this.noLimitQuiz = data.getString("nolimitquiz");
			initTitle();
		}
		// Must run before initActivity, which writes to the views looked up here.
		initView();
		// With a valid cache, the server is asked again only when checkCache returns true; without
		// a cache it is always asked. Posting with a 100 ms delay runs the request after onCreate
		// has returned.
		if (courseId > 0) {
			initActivity();
			if (haveCacheData) {
				if (checkCache()) {
					// 判断是否需要从服务器重新下载
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							msg_txt.setVisibility(View.GONE);
							sendDownloadCourseRequest();
						}
					}, 100);
				}

			} else {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						msg_txt.setVisibility(View.GONE);
						sendDownloadCourseRequest();
					}
				}, 100);
			}
		} else {
			initActivity();
		}
	}

	// 初始化标题
	private void initTitle() {
		TextView title = (TextView) findViewById(R.id.titleText);
		title.setText(titleStr);
		String title_btn_color = BaseApplication.instance.getMetaDataValueFromAppByKey("title_btn_color");
		// For example, a "title_btn_color" of "red" gives the drawable name
		// "icon_offline_download_red"; the button is then made INVISIBLE here.
		String drawableName = "icon_offline_download";
		if (title_btn_color != null && !title_btn_color.equals("")) {
			drawableName += "_" + title_btn_color;
		}
		ImageView title_btn = (ImageView) findViewById(R.id.titleRightButton);
		title_btn.setImageResource(ResoureExchange.getInstance(this).getDrawableId(drawableName));
		title_btn.setVisibility(View.INVISIBLE);
	}

	// 初始化界面
	private void initView() {
		msg_txt = (TextView) findViewById(R.id.msg_txt);
		total_lnl = (LinearLayout) findViewById(R.id.total_lnl);
		course_rank_txt = (TextView) findViewById(R.id.course_rank_txt);
		course_rank_txt.setVisibility(View.GONE);
		course_progress = (TextView) findViewById(R.id.course_progress_txt);
		course_name = (TextView) findViewById(R.id.course_name_txt);
		cw_listview = (ListView) findViewById(R.id.cw_listview);
	}

	// 初始化界面，检查是否有该资料课程包数据
	private void initActivity() {
		// The cache counts as usable only for a non-null course whose defunct flag is non-null and
		// not "Y", with at least one courseware; a null flag counts as no cache.
		course = MPLearning_SQLiteService.getCourseById(this.courseId, this.learningSessionId);
		cwList = MPLearning_SQLiteService.getCoursewareListByCourse(this.courseId, this.learningSessionId);
		if (course != null && course.getDefunct() != null && !course.getDefunct().equals("Y")
				&& cwList != null && cwList.size() != 0) {
			haveCacheData = true;
			msg_txt.setVisibility(View.GONE);
			total_lnl.setVisibility(View.VISIBLE);
			// The file flags are set before the list is built, and refreshView then refines them
			// into the progress states.
			updateCWAttachedStatus();
			course_progress.setVisibility(View.VISIBLE);
			this.course_progress.setText(reckonProgress());
			this.course_name.setText(course.getName());
			setCoursewareEnable();
			initAdapter();
			refreshView();

		} else {
			haveCacheData = false;
			msg_txt.setVisibility(View.VISIBLE);
			total_lnl.setVisibility(View.GONE);
		}

	}

	private void initAdapter() {
		// The adapter gets the cwList reference itself, so changes made to these objects appear
		// after notifyDataSetChanged.
		adapter = new MP_SharingCourseLearnAdapter(this, R.id.cw_name_txt, cwList);
		cw_listview.setAdapter(adapter);
		cw_listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				lastIndex = position;
				// The courseware is read from the row view's tag, not looked up by position.
				CoursewareInfo courseware = (CoursewareInfo) view.getTag();
				openCw(courseware);
			}
		});
	}

	/**
	 * Walks the list in order and makes stage-1 items openable, using stage_mobile when it is
	 * above 1 and 4 otherwise. Unless the course is pull learning, it stops at the first stage-1
	 * or stage-2 item. For example, stages [3,1,1] become [3,4,1], and [2,1] stays [2,1]; openCw
	 * refuses any item still at stage 1.
	 */
	private void setCoursewareEnable() {
		boolean setted = false;
		for (CoursewareInfo obj : cwList) {
			if (setted) {
				continue;
			}
			if (obj.getStage() == 1) {
				if (obj.getStage_mobile() > 1) {
					obj.setStage(obj.getStage_mobile());
				} else {
					obj.setStage(4);
				}
				if (!course.isPullLearning()) {
					setted = true;
				}
				continue;
			} else if (obj.getStage() == 2) {
				if (!course.isPullLearning()) {
					setted = true;
				}
			}
		}
	}

	/**
	 * The key is per user (autoId#loginId), not per course. The result is true only when a stamp
	 * is saved and lies at least 10 seconds from now: a stamp of 10:00:00 checked at 10:00:12
	 * gives 12 and true. A missing or empty stamp, or a parse error, gives false.
	 */
	private boolean checkCache() {
		boolean flag = false;
		try {
			String key = UserModel.instance.getAutoId() + "#" + UserModel.instance.getLoginId();
			String savedTime = DownloadDataCacheModel.instance.load(key);
			if (savedTime != null && !savedTime.equals("")) {
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
				Date saveDate = df.parse(savedTime);
				Date currentDate = df.parse(OFUtils.getCurrentDateTime());
				// The absolute value makes a stamp later than now count as well.
				long time = Math.abs(saveDate.getTime() - currentDate.getTime()) / 1000;// 秒
				if (time >= 10)// 距上次下载超过10秒则重新下载课程资料包数据
				{
					flag = true;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return flag;
	}

	private void showWaitBar() {
		// The dialog cannot be cancelled by the user; only downloadDataHandler dismisses it.
		waitbar = new MyTransparentDialog(this, getResources().getString(R.string.loading));
		waitbar.setCanceledOnTouchOutside(false);
		waitbar.setCancelable(false);
		waitbar.show();
	}

	private void sendDownloadCourseRequest() {
		// When offline, or in offline mode, nothing is sent, so no wait bar appears and no refresh
		// follows.
		if (OFUtils.isNetworkAvailable(this)) {
			if (!UserModel.instance.isOfflineMode()) {
				showWaitBar();
				HttpEngine g_httpEngine = new HttpEngine(SettingsModel.instance.getService_Url(),
						MPL_Request.MPSharing_downoloadCourseById_Request(courseId, categoryId), "POST", this);
				g_httpEngine.setHandlerType(0);
				g_httpEngine.setHttpListener(downloadDataHandler);
				HttpTaskPool.getInstance().submit(g_httpEngine);
			}
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler downloadDataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (waitbar != null) {
				waitbar.dismiss();
			}
			if (msg.what == 1) {
				receiveCourseData(msg);
			} else if (msg.what == 2) {
				MyToast.makeText(MP_SharingCourseLearnActivity.this,
						MP_SharingCourseLearnActivity.this.getString(R.string.msg_connect_failed),
						Toast.LENGTH_LONG).show();
			}
			refreshActivity();
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler questionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only shows messages: a status of "0" reads the count without changing any view. When
			// handleTimeoutandLockout returns true, no further message is shown here.
			if (msg.what == 1) {
				Map<String, Object> returnMap = MPL_Response
						.parseDownloadQuestionaireResponseFromJson(msg.getData().getByteArray("resp"));
				if (!MPL_Response.handleTimeoutandLockout(MP_SharingCourseLearnActivity.this, HttpMsg.response_st,
						HttpMsg.response_msg)) {
					if (returnMap != null) {
						if (HttpMsg.response_st.equals("0")) {
							Integer returnCount = (Integer) returnMap.get("returnCount");
						} else {
							if (HttpMsg.response_msg != null && !"".equals(HttpMsg.response_msg)) {
								MyToast.makeText(MP_SharingCourseLearnActivity.this, HttpMsg.response_msg,
										Toast.LENGTH_LONG).show();
							} else {
								MyToast.makeText(MP_SharingCourseLearnActivity.this,
										R.string.msg_download_question_failed, Toast.LENGTH_LONG).show();
							}
						}
					} else {
						MyToast.makeText(MP_SharingCourseLearnActivity.this,
								R.string.msg_download_question_failed, Toast.LENGTH_LONG).show();
					}
				}
			} else if (msg.what == 2) {
				MyToast.makeText(MP_SharingCourseLearnActivity.this,
						MP_SharingCourseLearnActivity.this.getString(R.string.msg_connect_failed),
						Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * A status of "0" saves the download stamp even when the parsed map is null. With a map, it
	 * processes the data, records the order status "1" under autoId_categoryId unless orderStatus
	 * is "-1", and returns without a toast. Every other path shows the server message, or the
	 * default failure text when that message is empty.
	 */
	private void receiveCourseData(Message msg) {
		Map<String, Object> returnMap = MPL_Response.parseCourseDataResponseFromJson(msg.getData()
				.getByteArray("resp"), -1, false, true, courseId, categoryId);
		if (!MPL_Response.handleTimeoutandLockout(this, HttpMsg.response_st, HttpMsg.response_msg)) {
			String msgStr = null;
			if (HttpMsg.response_st != null && HttpMsg.response_st.equals("0")) {
				saveCache();
				if (returnMap != null) {
					processCourseData(returnMap);
					if (!orderStatus.equals("-1")) {
						ContentOrderStatus.setContentOrderStatus(MP_SharingCourseLearnActivity.this,
								UserModel.instance.getAutoId() + "_" + categoryId, "1");
					}
					return;
				}
			} else {
				msgStr = HttpMsg.response_msg;
			}
			if (msgStr == null || "".equals(msgStr)) {
				msgStr = getString(R.string.msg_download_course_failed);
			}
			MyToast.makeText(MP_SharingCourseLearnActivity.this, msgStr, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * A returnCount of 0 keeps the current session id; otherwise the server's learningsessionid is
	 * adopted and written to the sharing table, so that refreshActivity queries the new session.
	 */
	private void processCourseData(Map<String, Object> returnMap) {
		Integer returnCount = (Integer) returnMap.get("returnCount");
		if (returnCount != 0) {
			// 处理课程资料包的数据
			this.learningSessionId = (Integer) returnMap.get("learningsessionid");
			MPSharing_SQLiteService.updateCourseLearningSessionIdByIds(this.categoryId, this.courseId,
					this.learningSessionId);
		}
	}

	private void saveCache() {
		String key = UserModel.instance.getAutoId() + "#" + UserModel.instance.getLoginId();
		DownloadDataCacheModel.instance.save(key, OFUtils.getCurrentDateTime());
	}

	/**
	 * Repeats initActivity's load but leaves haveCacheData alone; it builds a new adapter on each
	 * call.
	 */
	private void refreshActivity() {
		course = MPLearning_SQLiteService.getCourseById(this.courseId, learningSessionId);
		cwList = MPLearning_SQLiteService.getCoursewareListByCourse(this.courseId, learningSessionId);
		if (course != null && course.getDefunct() != null && !course.getDefunct().equals("Y")
				&& cwList != null && cwList.size() != 0) {
			msg_txt.setVisibility(View.GONE);
			total_lnl.setVisibility(View.VISIBLE);
			updateCWAttachedStatus();
			course_progress.setVisibility(View.VISIBLE);
			this.course_progress.setText(reckonProgress());
			this.course_name.setText(course.getName());
			setCoursewareEnable();
			initAdapter();
			refreshView();
		} else {
			msg_txt.setVisibility(View.VISIBLE);
			total_lnl.setVisibility(View.GONE);
		}
	}

	/**
	 * Marks "Y" only when checkFileExit returns 2 (complete); every other code gives "N".
	 */
	private void updateCWAttachedStatus() {
		for (CoursewareInfo obj : cwList) {
			// 更新课程资料的附件文件下载状态
			if (checkFileExit(obj) == 2) {
				obj.setExitLocal("Y");
			} else {
				obj.setExitLocal("N");
			}

		}
	}

	/**
	 * Copies stage and stage_mobile from a fresh query into the existing objects, matched by id.
	 * This keeps the current adapter and list, and then recomputes the flags, the progress text
	 * and which items can be opened.
	 */
	private void updateCourseStatus() {
		List<CoursewareInfo> newcwlist = MPLearning_SQLiteService.getCoursewareListByCourse(this.courseId,
				learningSessionId);
		for (CoursewareInfo courseware : cwList) {
			for (CoursewareInfo newcourseware : newcwlist) {
				if (courseware.getId() == newcourseware.getId()) {
					courseware.setStage(newcourseware.getStage());
					courseware.setStage_mobile(newcourseware.getStage_mobile());
					break;
				}
			}
		}
		this.updateCWAttachedStatus();
		course_progress.setText(reckonProgress());
		this.setCoursewareEnable();
		this.refreshView();
	}

	/**
	 * Returns 0 when there is no file, the file is empty, or refreshProgress gives -1. It returns
	 * 1 while downloading, 2 when complete, 3 for pending (-2) and 4 for paused (-3). The file
	 * name is the hash of the courseware path under DOWNLOAD_FILE_PATH. A non-empty file with no
	 * download record, or with no active download id, counts as complete (2).
	 */
	private int checkFileExit(CoursewareInfo cw) {
		int result = 0;
		String filePath = BaseApplication.DOWNLOAD_FILE_PATH + cw.getPath().hashCode();
		File file = new File(filePath);
		if (file.exists() && file.length() > 0) {
			// The relative id has the form learningSessionId[OF]courseId[OF]id, for example
			// 12[OF]34[OF]56, the same key that the download requests store as relativeId.
			String ids = cw.getLearningSessionId() + "[OF]" + cw.getCourseId()
					+ "[OF]" + cw.getId();
			FileDownloadModel temp = MPDownload_SQLiteService.selectFileDownloadRecordByrelativeId(ids,
					"Courseware");
			if (temp != null && temp.getId() > 0) {
				long downloadId = mDownloadManageUtils.checkCwDownloadStatus(ids);
				if (downloadId != -1) {
					int progress = mDownloadManageUtils.refreshProgress(downloadId);
					if (progress == -1) {
						result = 0;
					} else if (progress == 999) {
						result = 2;
					} else if (progress == -2) {
						result = 3;
					} else if (progress == -3) {
						result = 4;
					} else {
						result = 1;
					}
				} else {
					result = 2;
				}
			} else {
				result = 2;
			}
		}
		return result;
	}

	/**
	 * The status label acts on the code from checkFileExit. Code 0 clears any leftovers and
	 * requests the file again, 1 or 3 pauses, 2 opens, and 4 resumes. Without network, or in
	 * offline mode, it always just opens the courseware.
	 */
	public void clickButton(View target) {
		if (target.getId() == R.id.titleLeftButton) {
			back();
		} else if (target.getId() == R.id.titleRightButton) {
			List<CoursewareInfo> unExitsList = mDownloadManageUtils.checkCourseIsRunning(cwList);
			// The download-all path runs only when checkCourseIsRunning returns a non-empty list
			// and downloadingCw is null; otherwise a toast is shown.
			if (unExitsList != null && unExitsList.size() > 0 && downloadingCw == null) {
				submitCourseDownloadData(unExitsList);
			} else {
				MyToast.makeText(this, R.string.msg_exists_download_list, Toast.LENGTH_SHORT).show();
			}
		} else if (target.getId() == R.id.download_status_txt) {
			CoursewareInfo cw = (CoursewareInfo) target.getTag();
			if (OFUtils.isNetworkAvailable(this)) {
				if (!UserModel.instance.isOfflineMode()) {
					String ids = cw.getLearningSessionId() + "[OF]" + cw.getCourseId()
							+ "[OF]" + cw.getId();
					long downloadId = mDownloadManageUtils.checkCwDownloadStatus(ids);
					int result = checkFileExit(cw);
					if (result == 0) {
						String pathStr = BaseApplication.DOWNLOAD_FILE_PATH + cw.getPath().hashCode();
						deleteDownload(downloadId, pathStr);
						sendDownloadQuestionaireRequest(cw);
					} else if (result == 1 || result == 3) {
						mDownloadManager.pauseDownload(downloadId);
					} else if (result == 2) {
						openCw(cw);
					} else if (result == 4) {
						mDownloadManager.resumeDownload(downloadId);
					}
				} else {
					openCw(cw);
				}
			} else {
				openCw(cw);
			}
		}
	}

	private void openCw(CoursewareInfo cw) {
		// Null items are ignored, as are taps while a study screen is open; stage 1 means not yet
		// unlocked by setCoursewareEnable.
		if (cw != null && lockedflag) {
			if (cw.getStage() != 1) {
				lockedflag = false;
				gotoStudy(cw);
			}
		}
	}

	// 提交课程包中所有课程下载清单
	private void submitCourseDownloadData(List<CoursewareInfo> list) {
		// Builds one download entry per courseware with the same relative-id key as checkFileExit;
		// each fileSize must be a decimal integer string for parseInt.
		List<FileDownloadModel> fdList = new ArrayList<FileDownloadModel>();

		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				FileDownloadModel obj = new FileDownloadModel();
				obj.setFileType(list.get(i).getType());
				obj.setFilePath(list.get(i).getPath());
				obj.setFileName(list.get(i).getName());
				obj.setFileSize(Integer.parseInt(list.get(i).getFileSize()));
				obj.setChecksum(list.get(i).getCheckSum());
				obj.setDescription(list.get(i).getDescription());
				obj.setFileSource("Courseware");
				obj.setRelativeId(list.get(i).getLearningSessionId() + "[OF]" + list.get(i).getCourseId()
						+ "[OF]" + list.get(i).getId());
				obj.setRowversion(OFUtils.getCurrentDateTime());
				fdList.add(obj);
			}
		}
		// A return of -1 means there is no message to show; any other value is shown as a string
		// resource id.
		int resId = mDownloadManageUtils.startDownloadDocList(fdList);
		if (resId != -1) {
			MyToast.makeText(this, resId, Toast.LENGTH_SHORT).show();
		}
	}

	private void sendDownloadQuestionaireRequest(CoursewareInfo cw) {
		// The questionnaire request and the file download start together; the file download does
		// not wait for the questionnaire reply.
		HttpEngine g_httpEngine = new HttpEngine(SettingsModel.instance.getService_Url(),
				MPL_Request.getDownloadJson_Questionaire_Request(UserModel.instance.getAutoId(),
						cw.getLearningSessionId(), cw.getCourseId(), cw.getId()), "POST", this);
		g_httpEngine.setHandlerType(0);
		g_httpEngine.setHttpListener(questionHandler);
		HttpTaskPool.getInstance().submit(g_httpEngine);

		sendDownloadFileURLRequest(cw);
	}

	private void sendDownloadFileURLRequest(CoursewareInfo courseware) {
		// In offline mode nothing happens, and with no network the error toast appears only
		// outside offline mode.
		if (OFUtils.isNetworkAvailable(this)) {
			if (!UserModel.instance.isOfflineMode()) {
				sendDownLoadFileRequest(courseware);
			}
		} else {
			if (!UserModel.instance.isOfflineMode()) {
				MyToast.makeText(MP_SharingCourseLearnActivity.this, MP_SharingCourseLearnActivity.this
						.getString(R.string.login_error_net), Toast.LENGTH_LONG).show();
			}
		}
	}

	private void sendDownLoadFileRequest(CoursewareInfo courseware) {
		FileDownloadModel obj = new FileDownloadModel();
		obj.setFileType(courseware.getType());
		obj.setFilePath(courseware.getPath());
		obj.setFileName(courseware.getName());
		obj.setFileSize(Integer.parseInt(courseware.getFileSize()));
		obj.setChecksum(courseware.getCheckSum());
		obj.setDescription(courseware.getDescription());
		obj.setFileSource("Courseware");
		obj.setRelativeId(courseware.getLearningSessionId() + "[OF]" + courseware.getCourseId()
				+ "[OF]" + courseware.getId());
		obj.setRowversion(OFUtils.getCurrentDateTime());
		mDownloadManageUtils.addFileToDownload(obj);
	}

	// 删除课程下载
	private void deleteDownload(long downloadId, String pathStr) {
		File file = new File(pathStr);
		if (file.exists()) {
			file.delete();
		}
		MPDownload_SQLiteService.deleteFileDownloadRecord(downloadId + "");
		if (moveToDownload(downloadId)) {
			// Reads the row where moveToDownload stopped, which is the matching row whenever it
			// returned true.
			int status = mCursor.getInt(mStatusColumnId);
			boolean isCompleted = (status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED);
			String localUri = mCursor.getString(mLocalUriColumnId);
			if (isCompleted && localUri != null) {
				String path = Uri.parse(localUri).getPath();
				if (path.startsWith(Environment.getExternalStorageDirectory().getPath())) {
					mDownloadManager.markRowDeleted(downloadId);
					return;
				}
			}
		}
		mDownloadManager.remove(downloadId);
	}

	/**
	 * Scans the whole cursor from the start and leaves it on the matching row; when there is no
	 * match it ends after the last row and returns false.
	 */
	private boolean moveToDownload(long downloadId) {
		mCursor.moveToFirst();
		while (!mCursor.isAfterLast()) {
			if (mCursor.getLong(mIdColumnId) == downloadId) {
				return true;
			}
			mCursor.moveToNext();
		}
		return false;
	}

	private void gotoStudy(CoursewareInfo cw) {
		// A courseware just unlocked (stage 4) is stored as stage 2 in both tables before the
		// study screen opens.
		if (cw.getStage() == 4) {
			MPLearning_SQLiteService.updateCoursewareMobilestageById(2,
					cw.getId(), cw.getLearningSessionId(), cw.getCourseId());
			MPLearning_SQLiteService.updateCoursewareStageByAutoId(cw.getAutoId(), 2);
		}
		cw.setLastLearnTime(OFUtils.getCurrentDateTime());
		LearnRecord_SQLiteService.addCwLearnRecord(cw);
		Intent intent = new Intent(this, MPL_CoursewareActivity.class);
		intent.putExtra("learningSessionId", cw.getLearningSessionId());
		// For course ids -1 and -2 the real course id comes from the category string, which must
		// parse as an integer.
		if (cw.getCourseId() == -1 || cw.getCourseId() == -2) {
			intent.putExtra("courseId", Integer.parseInt(cw.getCatagory()));
		} else {
			intent.putExtra("courseId", cw.getCourseId());
		}
		intent.putExtra("coursewareId", cw.getId());
		intent.putExtra("history", false);
		intent.putExtra("onlyshowdesc", onlyShowDesc);
		intent.putExtra("nolimitquiz", noLimitQuiz);
		// Request code 4 is the one onActivityResult checks to unlock and refresh.
		startActivityForResult(intent, 4);

	}

	/**
	 * Counts the coursewares at stage 3 and reports the next position. For example, 2 of 5
	 * finished gives "3/5", and 5 of 5 gives the finish text; the result is also saved to the
	 * sharing table. An empty list returns "" and writes nothing.
	 */
	private String reckonProgress() {
		String progressStr = "";
		List<CoursewareInfo> cwList = MPLearning_SQLiteService.getCoursewareListByCourse(this.courseId, learningSessionId);
		if (cwList != null && cwList.size() > 0) {
			int finishedCount = 0;
			for (CoursewareInfo obj : cwList) {
				if (obj.getStage() == 3) {
					finishedCount++;
				}
			}
			if (finishedCount == cwList.size()) {
				progressStr = this.getString(R.string.status_finish);
			} else {
				progressStr = (finishedCount + 1) + "/" + cwList.size();
			}
			MPSharing_SQLiteService.updateCourseProgressById(this.categoryId, this.courseId, progressStr);
		}
		return progressStr;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 999 is passed back to the caller and closes this screen; result 202 from the
		// study screen unlocks opening and reloads the stages.
		if (resultCode == 999) {
			setResult(resultCode, data);
			finish();
		} else if (requestCode == 4 && resultCode == 202) {
			lockedflag = true;
			this.updateCourseStatus();
			
		}
	}

	// 返回操作
	private void back() {
		// Cancels the running file task and any queued HTTP tasks, then returns the course id,
		// category and current progress text to the caller.
		if (FileDownloadManager.rf != null) {
			FileDownloadManager.rf.cancel(true);
		}
		HttpTaskPool.getInstance().clear();
		String progress = reckonProgress();
		Intent intent = new Intent();
		intent.putExtra("categoryId", this.categoryId);
		intent.putExtra("type", "Course");
		intent.putExtra("progress", progress);
		intent.putExtra("courseId", this.courseId);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Sends the back key through back() so that the caller always receives the progress
		// result.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * onChange runs on the Handler given to the constructor, which belongs to the thread that
	 * creates the activity, and it posts refreshView there.
	 */
	private class MyContentObserver extends ContentObserver {
		public MyContentObserver() {
			super(new Handler());
		}

		@Override
		public void onChange(boolean selfChange) {
			new Handler().post(new Runnable() {

				@Override
				public void run() {
					refreshView();
				}
			});
		}
	}

	// 刷新进度
	private void refreshView() {
		if (cwList != null && cwList.size() > 0) {
			for (CoursewareInfo cw : cwList) {
				String ids = cw.getLearningSessionId() + "[OF]" + cw.getCourseId()
						+ "[OF]" + cw.getId();
				long downloadId = mDownloadManageUtils.checkCwDownloadStatus(ids);
				int result = checkFileExit(cw);
				if (result == 0) {
					cw.setExitLocal("N");
				} else if (result == 1) {
					cw.setExitLocal("S");
					int progress = mDownloadManageUtils.refreshProgress(downloadId);
					cw.setDownloadProgress(progress + "%");
				} else if (result == 3) {
					cw.setExitLocal("S");
					cw.setDownloadProgress(getString(R.string.download_pending));
				} else if (result == 2) {
					cw.setExitLocal("Y");
				} else if (result == 4) {
					cw.setExitLocal("S");
					cw.setDownloadProgress(getString(R.string.download_paused));
				}
			}
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-querying on resume picks up download changes made while the observer was
		// unregistered.
		if (mCursor != null) {
			mCursor.registerContentObserver(mContentObserver);
			mCursor.requery();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mCursor != null) {
			mCursor.unregisterContentObserver(mContentObserver);
		}
	}

	/**
	 * Closes the shared download cursor and clears the reference, so the later null checks skip
	 * it.
	 */
	protected void onDestory() {
		super.onDestroy();
		if (mCursor != null) {
			mCursor.close();
			mCursor = null;
		}
	}

}
