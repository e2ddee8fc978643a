/*
 * Shows one courseware item of a learning session and leads the learner through it: its details,
 * the download and playback of its file, past quiz results and feedback, and then a quiz, game or
 * journal followed by the next item. onCreate reads the item ids from the Intent and loads the
 * item from the local database through initActivity. It also opens a DownloadManager cursor whose
 * content observer calls refreshProgress, which keeps the play area and progress bar in step with
 * the download. Taps are dispatched by view id in clickButton, network calls go through
 * HttpTaskPool and return on Handler fields, and child screens return through onActivityResult.
 * Shared fields such as courseware, downloadId, canceled and the study start time tie these paths
 * together, and initActivity must run before any method that reads the views it looks up.
 */
package com.drasania.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.jallemex.providers.DownloadManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.drasania.adpter.FeedBackAdapter;
import com.drasania.adpter.GuidePageAdapter;
import com.drasania.adpter.QuizeListAdapter;
import com.drasania.common.BaseApplication;
import com.drasania.common.SettingsModel;
import com.drasania.common.UserModel;
import com.drasania.db.MPDownload_SQLiteService;
import com.drasania.db.MPLearning_SQLiteService;
import com.drasania.db.MyCollections_SQLiteService;
import com.drasania.http.HttpEngine;
import com.drasania.http.HttpMsg;
import com.drasania.http.HttpTaskPool;
import com.drasania.http.request.MPL_Request;
import com.drasania.http.response.MPL_Response;
import com.drasania.model.ActionDetailsInfo;
import com.drasania.model.CoursewareInfo;
import com.drasania.model.FeedbackInfo;
import com.drasania.model.FileDownloadModel;
import com.drasania.model.LearningDoitStatus;
import com.drasania.model.QuestionaireResultInfo;
import com.drasania.mplcore.R;
import com.drasania.utils.DownloadManageUtils;
import com.drasania.utils.OFUtils;
import com.drasania.utils.OpenFileUtils;
import com.drasania.utils.ResoureExchange;
import com.drasania.utils.TongjiHelper;
import com.drasania.view.MyToast;
import com.drasania.view.MyTransparentDialog;

import java.io.File;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class MPL_CoursewareActivity extends Activity {
	private TextView tabs_course_name;
	private TextView tabs_count;
	private TextView tabs_courseware_name;
	private TextView tabs_courseware_desc;
	
	private TextView course_progress;
	
	private Button quizButton;
	private Button cw_doit_btn;
	
	private Dialog waitBar;
	/**
	 * Set when the user cancels the wait dialog; the HTTP handlers check it and skip their normal
	 * handling of a reply that arrives afterwards. showWaitBar resets it to false for each new
	 * request.
	 */
	private boolean canceled = false;
	private List<QuestionaireResultInfo> quizeList;
	private List<FeedbackInfo> fbList;
	private QuizeListAdapter quizeAdapter;
	private FeedBackAdapter feedBackAdapter;
	private ListView qrListView;
	private TextView quize_txt_msg;
	private ListView fbListView;
	private EditText feedbackText;
	private TextView feedback_txt_msg;
	private Button uploadFeedbackBtn;
	/**
	 * One radio button per pager page, indexed like pageViews, so its length is 1 when only the
	 * description page is shown and 3 otherwise; GuidePageChangeListener checks exactly the button
	 * at the selected index.
	 */
	private RadioButton[] buttons;
	private RadioButton coursewareInfo;
	private RadioButton historyTest;
	private RadioButton feedback;
	private ViewPager container;
	private ArrayList<View> pageViews;
	private LinearLayout play_lnl;
	
	/**
	 * These three ids identify the item on screen and key most database and request calls; they
	 * come from the Intent on first load and from the next item when continueLearnNextCw moves on.
	 */
	private int coursewareId;
	private int learningSessionId;
	private int courseId;
	private CoursewareInfo courseware;
	private View statusView;
	/**
	 * The only assignments set it to true, so the prompt block in onActivityResult runs after
	 * every file-viewing result.
	 */
	private boolean startTest = true;
	/**
	 * True when the screen was opened with the "history" extra; the stage then comes from the
	 * Intent, feedback upload is disabled, and startTest goes straight to the survey without its
	 * checks.
	 */
	private boolean isHistory = false;
	
	/**
	 * Position of this item in its course as counted by the database; shown as "n / total" and put
	 * in place of "#" in dialog titles.
	 */
	private int orderCount = 0;
	
	private boolean isLearn = false;
	
	/**
	 * The time dialogs parse these with the pattern "yyyy-MM-dd HH:mm:ss"; the start is set when a
	 * file is opened and the end when an action record is written, and a value that does not parse
	 * leaves the shown session time blank.
	 */
	private String startStudyTime = "";
	private String endStudyTime = "";
	
	/**
	 * Index of the selected page, set by both tab taps and swipes; onActivityResult reloads the
	 * quiz list only while index 1 is showing.
	 */
	private int curIndex;
	
	private ImageView courseware_play;
	private ImageView cwimg;
	private TextView cwtype;
	private TextView cwsize;
	private TextView cwstatus;
	private TextView cwtime;
	
	private ProgressBar downloadProgressBar;
	
	private CheckBox titleCollectButton;
	
	private FrameLayout progress_fln;
	private TextView downloadTextView;
	
	/**
	 * Id of this item's DownloadManager job, or -1 when checkCwDownloadStatus finds none; every
	 * progress, pause, resume and remove call uses it.
	 */
	private long downloadId = -1;

	private String surveyType;
	
	/**
	 * Set by refreshProgress; the title reload button starts gotoDownloadFile only while it is
	 * true.
	 */
	private boolean canReDownload = false;
	private DownloadManager mDownloadManager;

	/**
	 * Cursor over the download row, filtered by the downloadId found in onCreate; the column
	 * indexes below are looked up once against it and reused by deleteDownload, moveToDownload and
	 * getErrorMessage.
	 */
	private Cursor mCursor;
	private int mStatusColumnId;
	private int mIdColumnId;
	private int mReasonColumndId;
	private int mLocalUriColumnId;
	/**
	 * Calls refreshProgress whenever the download rows change; registered in onResume and removed
	 * in onPause, so redraws happen only while the screen is in front.
	 */
	private MyContentObserver mContentObserver = new MyContentObserver();
	
	private DownloadManageUtils downloadManager;
	
	private String themeType;
	private String appType;
	
	/**
	 * Built as DOWNLOAD_FILE_PATH plus the hash of the remote path plus the original extension;
	 * refreshProgress and checkFileExit look for the downloaded file at this path with the
	 * extension cut off.
	 */
	private String localFilePath;
	
	/**
	 * A value of "1" turns either option on: onlyShowDesc hides the tab bar and keeps only the
	 * description page, and noLimitQuiz keeps the quiz button visible for a finished item.
	 */
	private String onlyShowDesc;
	private String noLimitQuiz;
	
	private DisplayImageOptions coursewareOptions;
	
	/**
	 * Set by a play-area tap so refreshProgress opens the file as soon as it sees a completed
	 * download; cleared when that happens, when the reload button is used, and when moving to
	 * another item.
	 */
	private boolean openFlag = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature has to be requested before setContentView, and setFeatureInt
		// afterwards installs the chosen title layout.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		themeType = BaseApplication.instance.getMetaDataValueFromAppByKey("appthemetype");
		appType = BaseApplication.instance.getMetaDataValueFromAppByKey("TENANT_CODE");
		setContentView(R.layout.activity_courseware);
		onlyShowDesc = this.getIntent().getExtras().getString("onlyshowdesc", "0");
		noLimitQuiz = this.getIntent().getExtras().getString("nolimitquiz", "0");
		int resourceId = R.layout.mpl_title;
		
		// A non-empty "title_style" meta-data value names a layout resource that replaces the
		// default title layout.
		String titleStyle = BaseApplication.instance.getMetaDataValueFromAppByKey("title_style");
		if(titleStyle!= null && !"".equals(titleStyle)){
			resourceId = ResoureExchange.getInstance(this).getLayoutId(titleStyle);
		}
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, resourceId);

		mDownloadManager = (DownloadManager) BaseApplication.instance.getDownloadManager();

		statusView = (LinearLayout) findViewById(R.id.img2);
		// Alpha 100 out of 255 makes the status panel background partly transparent.
		statusView.getBackground().setAlpha(100);

		cwimg = (ImageView) findViewById(R.id.cwimg);
		cwtype = (TextView) findViewById(R.id.cw_type_txt);
		cwsize = (TextView) findViewById(R.id.cw_size_txt);
		cwtime = (TextView) findViewById(R.id.cwtime);
		cwstatus = (TextView) findViewById(R.id.tabs_cw_status);
		cwstatus.getPaint().setFakeBoldText(true);
		courseware_play = (ImageView) findViewById(R.id.courseware_play);
		View tabLayout = (View) findViewById(R.id.tablayout);
		// With onlyShowDesc "1" the tab bar is removed, matching initPageview, which then adds
		// only the description page.
		if(onlyShowDesc != null && onlyShowDesc.equals("1")){
			tabLayout.setVisibility(View.GONE);
		}else{
			tabLayout.setVisibility(View.VISIBLE);
		}
		
		// Has to exist before initActivity, which uses it to look up downloadId.
		downloadManager = new DownloadManageUtils(this, mDownloadManager);

		surveyType = BaseApplication.instance.getMetaDataValueFromAppByKey("survey_type");
		
		// Order matters: initTitle finds titleCollectButton, which initActivity then checks;
		// initActivity sets courseware, orderCount and the info-page views that initCoursewareInfo
		// fills; refreshProgress needs the progress views and localFilePath that initActivity
		// sets.
		initTitle();
		initActivity(null);
		initCoursewareInfo();
		
		// The query is built once, here, so its filter uses the downloadId that initActivity found
		// at this moment.
		DownloadManager.Query baseQuery = new DownloadManager.Query().setOnlyIncludeVisibleInDownloadsUi(
                true).setFilterById(downloadId);
        mCursor = mDownloadManager.query(baseQuery);
        if (mCursor != null) {
        	// Hands the cursor's lifecycle to the activity; onDestroy also closes it.
        	this.startManagingCursor(mCursor);
            mStatusColumnId = mCursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS);
            mIdColumnId = mCursor.getColumnIndexOrThrow(DownloadManager.COLUMN_ID);
            mReasonColumndId = mCursor.getColumnIndexOrThrow(DownloadManager.COLUMN_REASON);
            mLocalUriColumnId = mCursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI);
        }
        // Draws the download state once before any change notification arrives.
        refreshProgress();
	}
	
	/**
	 * Maps the download's progress code onto the play area, the progress overlay and
	 * canReDownload, and returns canReDownload. Codes -1, -3 and 999 show the play area, -2 shows
	 * the overlay with the pending text and an empty bar, and any other value is shown as a
	 * percentage; for example 42 sets the bar to 42 and the text to "42%". With no job found only
	 * canReDownload is set to true and the views are left as they are.
	 */
	private boolean refreshProgress(){
		// The same "[OF]"-joined key is given to the download when sendDownLoadFileRequest queues
		// it, so this lookup finds the job for this item.
		String ids = courseware.getLearningSessionId()+"[OF]"+courseware.getCourseId()+"[OF]"+courseware.getId();
		// Looked up on each call because a download may have been queued or removed since the last
		// refresh.
		downloadId = downloadManager.checkCwDownloadStatus(ids);
		if(downloadId != -1){
			int progress = downloadManager.refreshProgress(downloadId);
			if(progress == -1){
				canReDownload = true;
				progress_fln.setVisibility(View.GONE);
				play_lnl.setVisibility(View.VISIBLE);
			}else if(progress == -2){
				canReDownload = false;
				progress_fln.setVisibility(View.VISIBLE);
				play_lnl.setVisibility(View.GONE);
				downloadProgressBar.setProgress(0);
				downloadTextView.setText(R.string.download_pending);
			}else if(progress == -3){
				canReDownload = false;
				progress_fln.setVisibility(View.GONE);
				play_lnl.setVisibility(View.VISIBLE);
			}else if(progress == 999){
				canReDownload = true;
				progress_fln.setVisibility(View.GONE);
				play_lnl.setVisibility(View.VISIBLE);
				
				// Cuts off the extension: for ".../12345.mp4" it tests ".../12345", the name the
				// finished file is checked under here and in checkFileExit.
				String fileName = localFilePath.substring(0, localFilePath.lastIndexOf("."));
				File f = new File(fileName);
				if(f.exists()){
					courseware_play.setImageDrawable(getResources().getDrawable(R.drawable.courseware_file_play_finished));
					// The flag was set by the play-area tap that started the download; clearing it
					// before opening keeps later change notifications from opening the file again.
					if(openFlag){
						openFlag = false;
						openCoursewareFile(localFilePath);
					}
				}
			}else{
				canReDownload = false;
				progress_fln.setVisibility(View.VISIBLE);
				play_lnl.setVisibility(View.GONE);
				
				downloadProgressBar.setProgress(progress);
				downloadTextView.setText(progress+"%");
			}
		}else{
    		canReDownload = true;
		}
		return canReDownload;
	}
	
	@Override
	protected void onResume() {  
        super.onResume();  
        // The observer was unregistered while paused, so requery picks up any change made in the
        // meantime.
        if (mCursor != null) {  
            mCursor.registerContentObserver(mContentObserver);  
            mCursor.requery();  
        }  
    }  
  
    protected void onPause() {  
        super.onPause();  
        if (mCursor != null) {  
            mCursor.unregisterContentObserver(mContentObserver);  
        }  
    }
    
    private class MyContentObserver extends ContentObserver {  
        public MyContentObserver() {  
            super(new Handler());  
        }  
  
        @Override  
        public void onChange(boolean selfChange) {  
        	refreshProgress();
        }  
    }  
    
	/**
	 * Sets up the custom title bar: the reload button uses the drawable named
	 * "courseware_file_reload" with an optional "_" plus title_btn_color suffix and is hidden in
	 * offline mode, and the collect checkbox shows only when the "collect_courseware" flag is set.
	 */
	private void initTitle() {
		String titleTheme = BaseApplication.instance.getMetaDataValueFromAppByKey("title_btn_color");
		String rightResId = "courseware_file_reload";
		if(titleTheme!= null && !titleTheme.equals("")){
			rightResId = rightResId+"_"+titleTheme;
		}
		ImageView right = (ImageView) findViewById(R.id.titleRightButton);
		right.setImageResource(ResoureExchange.getInstance(this).getDrawableId(rightResId));
		
		if (UserModel.instance.isOfflineMode()) {
			right.setVisibility(View.INVISIBLE);
		} else {
			right.setVisibility(View.VISIBLE);
		}
		
		//去掉标题栏的游戏按钮
		ImageView gotoTestButton = (ImageView) findViewById(R.id.gotoTestButton);
		gotoTestButton.setVisibility(View.GONE);
		
		titleCollectButton = (CheckBox) findViewById(R.id.titleCollectButton);
		boolean flag = BaseApplication.instance.getBooleanMetaDataValueFromAppByKey("collect_courseware");
		if (flag) {
			titleCollectButton.setVisibility(View.VISIBLE);
		} else {
			titleCollectButton.setVisibility(View.GONE);
		}
		
		TextView title = (TextView) findViewById(R.id.titleText);
		title.setText(this.getString(R.string.title_activity_courseware_study));
	}
    
    /**
     * Resolves a themed drawable by name: with a non-empty themeType it looks up buttonName + "_"
     * + themeType, otherwise buttonName alone.
     */
    private int getThemeButton(String buttonName) {
    	if(themeType != null && !themeType.equalsIgnoreCase("")){
			return ResoureExchange.getInstance(getApplicationContext()).getDrawableId(buttonName + "_"+themeType);
		} else {
			return ResoureExchange.getInstance(getApplicationContext()).getDrawableId(buttonName);
		}
    	
    }
	
	/**
	 * Loads the item to show and rebuilds every part of the screen from it. With a non-null info
	 * of positive id it takes the ids from that item, which is how continueLearnNextCw moves on;
	 * otherwise it reads the ids, the history flag and the stage from the launching Intent. It
	 * ends by rebuilding the pager pages, so a second call replaces the tabs' views.
	 */
	private void initActivity(CoursewareInfo info) {
		int stage = 0;
		if(info != null && info.getId() > 0){
			coursewareId = info.getId();
			learningSessionId = info.getLearningSessionId();
			courseId = info.getCourseId();
			isHistory = false;
		}else{
			Intent intent = getIntent();
			coursewareId = intent.getExtras().getInt("coursewareId");
			learningSessionId = intent.getExtras().getInt("learningSessionId");
			courseId = intent.getExtras().getInt("courseId");
			isHistory = intent.getBooleanExtra("history", false);
			stage = intent.getExtras().getInt("stage");
		}
		
		courseware = MPLearning_SQLiteService.getCoursewareById(coursewareId, learningSessionId, courseId);
		String ids = courseware.getLearningSessionId()+"[OF]"+courseware.getCourseId()+"[OF]"+courseware.getId();
		downloadId = downloadManager.checkCwDownloadStatus(ids);
		
		// A new item at stage 1 is shown as stage 2; this changes only the object in memory. A
		// history view takes the stage passed in the Intent instead.
		if (!isHistory) {
			if (courseware.getStage() == 1) {
				courseware.setStage(2);
			}
		} else {
			courseware.setStage(stage);
		}
		
		// The collected state comes from the collections table, so the checkbox reflects what
		// clickButton last stored there.
		CoursewareInfo collectionRecord = MyCollections_SQLiteService.selectCwByIds(learningSessionId, courseId, coursewareId);
		if (collectionRecord != null && collectionRecord.getId() > 0) {
			courseware.setCollected(true);
		} else {
			courseware.setCollected(false);
		}
		
		titleCollectButton.setChecked(courseware.isCollected());
		
		if (isHistory) {
			//加载默认图片
			dynamicLoadPicture(R.drawable.default_big_courseware_img);
		} else {
			dynamicLoadPicture(R.drawable.default_big_courseware_img);
		}
		
		progress_fln = (FrameLayout) this.findViewById(R.id.progress_fln);
		downloadProgressBar = (ProgressBar) findViewById(R.id.download_courseware_progress);
		// Sizes the progress bar to the pixel size of the play button background so the two line
		// up.
		FrameLayout.LayoutParams lParams = (FrameLayout.LayoutParams) downloadProgressBar.getLayoutParams();
		Bitmap bmp = BitmapFactory.decodeResource(getResources(),R.drawable.courseware_play_normalbg);
		lParams.width = bmp.getWidth();
		lParams.height = bmp.getHeight();
		downloadProgressBar.setLayoutParams(lParams);
		downloadTextView = (TextView) this.findViewById(R.id.progress_txt);
		play_lnl = (LinearLayout) findViewById(R.id.play_lnl);
		orderCount = Integer.parseInt(MPLearning_SQLiteService.getOrderCountInCourse(courseware)+"");
		
		// The extension keeps its dot, so "intro.mp4" gives ".mp4"; the local name is the hash of
		// the remote path followed by that extension.
		int index = courseware.getFileName().lastIndexOf(".");
		String extension = courseware.getFileName().substring(index);
		String name = courseware.getPath().hashCode()+extension;
		localFilePath = BaseApplication.DOWNLOAD_FILE_PATH+name;
		
		int result = checkFileExit(localFilePath);
		if(result == 2){
			courseware_play.setImageDrawable(getResources().getDrawable(R.drawable.courseware_file_play_finished));
		}else{
			courseware_play.setImageDrawable(getResources().getDrawable(R.drawable.courseware_file_play));
		}
		
		String size = "~";
		// Formats the byte count: above 1024 KB it shows megabytes, otherwise kilobytes, with one
		// decimal rounded half up. For 2097152 bytes, 2097152/1024 = 2048 > 1024, so
		// 2097152/1024/1024 = 2.0 gives "2.0M"; 512000 bytes gives 500 KB, "500.0K". Sizes of 0
		// and 1 keep "~".
		int cwSize = Integer.parseInt(courseware.getFileSize());
		if(cwSize > 1){
			if(((cwSize/1024) > 1024)){
				BigDecimal   b   =   new   BigDecimal((float)(Float.parseFloat(cwSize+".0")/1024.0/1024.0));   
				double   f1   =   b.setScale(1,   BigDecimal.ROUND_HALF_UP).doubleValue();
				size = f1 + "M";
			}else{
				BigDecimal   b   =   new   BigDecimal((float)(Float.parseFloat(cwSize+".0")/1024.0));   
				double   f1   =   b.setScale(1,   BigDecimal.ROUND_HALF_UP).doubleValue();  
				size = f1 + "K";
			}
		}
		
		cwsize.setText(size);
		
		// Only the extension decides the label: a match in the video array gives "Video", and
		// every other file is labelled "PDF".
		if(checkEndsWithInStringArray(localFilePath, getResources().getStringArray(R.array.video))){
			cwtype.setText("Video");
		}else{
			cwtype.setText("PDF");
		}
		
		course_progress = (TextView) findViewById(R.id.course_progress_txt);
		// 计算学习进度
		List<CoursewareInfo> list = MPLearning_SQLiteService
				.getCoursewareListByLearningSessionIds(String.valueOf(courseware.getLearningSessionId()));
		course_progress.setText(orderCount+" / "+list.size());
		
		// The period is stored as amount and unit separated by two spaces: "30  Mins" gives "30"
		// and "Mins". English or Chinese unit names are swapped for the localized string, and any
		// other unit is shown as stored.
		String period = courseware.getPeriod().split("  ")[0];
		String temp = courseware.getPeriod().split("  ")[1];
		
		if(temp.equals("Mins") || temp.equals("分钟")){
			temp = getString(R.string.min);
		}else if(temp.equals("Hours") || temp.equals("小时")){
			temp = getString(R.string.hours);
		}else if(temp.equals("Days") || temp.equals("天")){
			temp = getString(R.string.day);
		}
		

		period = period + " "+temp;

		cwtime.setText(getString(R.string.study_time) + ": " + period);

		if (this.isAdvancedMode()) {
			//隐藏白色半透明背景
			statusView.setVisibility(View.INVISIBLE);
		} else {
			//显示白色半透明背景
			statusView.setVisibility(View.VISIBLE);
		}
		
		quizButton = (Button) findViewById(R.id.cw_gototest_btn);
		
		// Quiz button rules. Quiz type "N" shows it only for doit items whose journal type is not
		// "N", labelled as journal. Otherwise a finished (stage 3) item outside the advanced modes
		// hides it unless noLimitQuiz is "1", and every other case shows it, labelled by mode as
		// game, journal or test. In the advanced modes the button keeps the disabled-looking
		// background until a learning record exists.
		if (courseware.getQuizType() != null && courseware.getQuizType().equals("N")) {
			if (isDoitModel() && !courseware.getJournalType().equals("N")) {
				quizButton.setVisibility(View.VISIBLE);
				if (hasLearningRecord()) {
					quizButton.setBackgroundResource(getThemeButton("courseware_quiz"));
				} else {
					quizButton.setBackgroundResource(getThemeButton("courseware_quiz_disabled"));
				}
				
				if( isDoitModel()) {
					quizButton.setText(R.string.courseware_goto_journal);	
				}
			} else {
				quizButton.setVisibility(View.INVISIBLE);	
			}
		} else {
			if (courseware.getStage() == 3 && !this.isAdvancedMode()) {
				if(noLimitQuiz != null && noLimitQuiz.equals("1")){
					quizButton.setVisibility(View.VISIBLE);	
				}else{
					quizButton.setVisibility(View.INVISIBLE);
				}
			} else {
				quizButton.setVisibility(View.VISIBLE);
				
				if (this.isAdvancedMode()) {
					if (hasLearningRecord()) {
						quizButton.setBackgroundResource(getThemeButton("courseware_quiz"));
					} else {
						quizButton.setBackgroundResource(getThemeButton("courseware_quiz_disabled"));
					}
				}
				if (getQuizModel().equalsIgnoreCase("game")) {
					quizButton.setText(R.string.courseware_goto_game);
				} else if (getQuizModel().equalsIgnoreCase("doit")) {
					quizButton.setText(R.string.courseware_goto_journal);
				} else {
					quizButton.setText(R.string.courseware_goto_test);
				}
			}
		}
		
		// Stages 2 and 4 share the "learning" label; a stage outside 1 to 4 leaves the text empty.
		String stageName = "";
		if( courseware.getStage() == 1 ) {
			stageName = this.getString(R.string.status_unlearning);
		} else if( courseware.getStage() == 2 ) {
			stageName = this.getString(R.string.status_learning);
		} else if( courseware.getStage() == 3 ) {
			stageName = this.getString(R.string.status_finish);
		} else if( courseware.getStage() == 4 ) {
			stageName = this.getString(R.string.status_learning);
		}
		cwstatus.setText(stageName);
		
		initPageview();
	}
	
	/**
	 * True when the database returns at least one type 1 action record under the
	 * "session#course#courseware" key; closeFile writes a type 1 record under that same key
	 * through addActionDetails, which is how viewing the file unlocks the advanced-mode buttons.
	 */
	private boolean hasLearningRecord() {
		List<ActionDetailsInfo> adList = MPLearning_SQLiteService.getActionDetailsListByids(new StringBuilder().
				append(courseware.getLearningSessionId()).append("#").append(courseware.getCourseId()).
				append("#").append(courseware.getId()).toString(), 1);
		
		return adList == null || adList.size() <= 0 ? false : true;
	}
	
	/**
	 * Returns the item's interactive mode, or "quiz" when it is null or empty, so callers can
	 * compare it without a null check.
	 */
	private String getQuizModel() {
		String model = courseware.getInteractiveMode();
		if (model == null || model.equals("")) {
			model = "quiz";
		}
		return model;
	}
	
	/**
	 * "game" and "doit" count as advanced modes, compared without regard to case; in these modes
	 * the quiz button needs a learning record before it works.
	 */
	private boolean isAdvancedMode() {
		String model = getQuizModel();
		if (model.equalsIgnoreCase("game") || model.equalsIgnoreCase("doit")) {
			return true;
		} else {
			return false;
		}
	}
	
	private boolean isDoitModel() {
		String model = getQuizModel();
		
		return model.equalsIgnoreCase("doit");
	}
	
	private boolean isDoitEnable() {
		return false;
	}
	
	/**
	 * Builds image options that show the given resource while loading and for an empty URI, then
	 * loads the icon URL with the default picture's pixel size appended as "&w=" and "&h="
	 * parameters. An icon that is null, empty or the literal text "null" shows the default picture
	 * directly.
	 */
	private void dynamicLoadPicture(int picId) {
		coursewareOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(picId)
		.showImageForEmptyUri(picId)  
		.cacheInMemory(true)  
		.cacheOnDisk(true)  
		.build();
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), picId);
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		if(courseware.getIcon() != null && !courseware.getIcon().equals("") && !courseware.getIcon().equals("null")){
			String param = "&w="+width+"&h="+height;
			String url = courseware.getIcon()+param;
			ImageLoader.getInstance().displayImage(url, cwimg, coursewareOptions);
		}else{
			Bitmap defaultBitmap = BitmapFactory.decodeResource(this.getResources(), picId);
			cwimg.setImageBitmap(defaultBitmap);
		}
	}
	
	/**
	 * Inflates and fills all three tab pages but adds only the first to the pager when
	 * onlyShowDesc is "1"; the quiz and feedback views are still set up in that case, so
	 * refreshPageView can use them. Each added page gets a radio button whose listener carries the
	 * page's index.
	 */
	private void initPageview() {
		LayoutInflater inflater = getLayoutInflater();
		pageViews = new ArrayList<View>();
		View page1, page2, page3;
		page1 = inflater.inflate(R.layout.tab_cousewareinfo, null);
		page2 = inflater.inflate(R.layout.tab_historytest, null);
		page3 = inflater.inflate(R.layout.tab_feedback, null);
		
		if(onlyShowDesc != null && onlyShowDesc.equals("1")){
			pageViews.add(page1);
		}else{
			pageViews.add(page1);
			pageViews.add(page2);
			pageViews.add(page3);
		}
		
		
		initCoursewareInfoPage(page1);
		initQuizRecordsPage(page2);
		initFeedbackPage(page3);

		container = (ViewPager) findViewById(R.id.container);
		container.setAdapter(new GuidePageAdapter(this, pageViews));
		container.setOnPageChangeListener(new GuidePageChangeListener());

		buttons = new RadioButton[pageViews.size()];

		coursewareInfo = (RadioButton) findViewById(R.id.tab_coursewareinfo);

		coursewareInfo.setOnClickListener(new GuideButtonClickListener(0));
		buttons[0] = coursewareInfo;
		// Guarded like the page list above, so buttons is written only at indexes it has.
		if(onlyShowDesc == null || !onlyShowDesc.equals("1")) {
			historyTest = (RadioButton) findViewById(R.id.tab_historytest);

			historyTest.setOnClickListener(new GuideButtonClickListener(1));
			buttons[1] = historyTest;

			feedback = (RadioButton) findViewById(R.id.tab_feedback);

			feedback.setOnClickListener(new GuideButtonClickListener(2));
			buttons[2] = feedback;
		}
	}
	
	/**
	 * The journal button on the info page shows only for game-mode items whose quiz type is not
	 * "N", with the disabled background until a learning record exists.
	 */
	private void initCoursewareInfoPage(View layout) {
		tabs_course_name = (TextView) layout.findViewById(R.id.tabs_course_name);
		tabs_count = (TextView) layout.findViewById(R.id.tabs_count);
		tabs_courseware_name = (TextView) layout.findViewById(R.id.tabs_courseware_name);
		tabs_courseware_desc = (TextView) layout.findViewById(R.id.tabs_courseware_desc);
		
		cw_doit_btn = (Button) layout.findViewById(R.id.cw_doit_btn);
		if (courseware.getQuizType() != null && courseware.getQuizType().equals("N")) {
			cw_doit_btn.setVisibility(View.GONE);
		} else {
			if (getQuizModel().equalsIgnoreCase("game")) {
				cw_doit_btn.setVisibility(View.VISIBLE);
				 if (hasLearningRecord()) {
					 cw_doit_btn.setBackgroundResource(getThemeButton("courseware_quiz"));
				 } else {
					 cw_doit_btn.setBackgroundResource(getThemeButton("courseware_quiz_disabled"));
				 }
			} else {
				cw_doit_btn.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Loads cloud and local quiz results for this item into a new list bound to a new adapter;
	 * tapping a row opens that result through checkQuestionResult.
	 */
	private void initQuizRecordsPage(View layout1) {
		qrListView = (ListView) layout1.findViewById(R.id.questionResultListView);
		quize_txt_msg = (TextView) layout1.findViewById(R.id.txt_msg2);
		if (quizeList != null && quizeList.size() > 0) {
			quizeList.clear();
		}
		quizeList = MPLearning_SQLiteService.getCloudAndLocalQuestionaireResultList(
				coursewareId, learningSessionId);
		quizeAdapter = new QuizeListAdapter(this, R.layout.listview_questionaireresult_item, quizeList);
		qrListView.setAdapter(quizeAdapter);
		qrListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				checkQuestionResult(position);
			}
		});
	}

	/**
	 * Feedback upload is greyed out and made unclickable without a network, in offline mode, or
	 * for a history view. The feedback list for this item is then loaded from the database.
	 */
	private void initFeedbackPage(View layout1) {
		feedbackText = (EditText) layout1.findViewById(R.id.feedbackText);
		uploadFeedbackBtn = (Button) layout1.findViewById(R.id.feedbackUploadBnt);
		if(!OFUtils.isNetworkAvailable(this) || UserModel.instance.isOfflineMode() || isHistory){
			//设置颜色为灰色,不能响应点击事件
			uploadFeedbackBtn.setBackgroundColor(Color.GRAY);
			uploadFeedbackBtn.setClickable(false);
		}
		fbListView = (ListView) layout1.findViewById(R.id.feedbackListView);
		feedback_txt_msg = (TextView) layout1.findViewById(R.id.txt_msg);
		if (fbList != null && fbList.size() > 0) {
			fbList.clear();
		}
		fbList = MPLearning_SQLiteService.getFeedbackList(coursewareId, null);
		feedBackAdapter = new FeedBackAdapter(this, R.layout.listview_feedback_item, fbList);
		fbListView.setAdapter(feedBackAdapter);
	}

	/**
	 * Opens the survey screen to review one past result, passing its ids, type and status. Right
	 * answers are shown only for a finished item outside the advanced modes. Request code 8 is
	 * shared with toSurveyActivity, so the return goes through the same branch of
	 * onActivityResult.
	 */
	private void checkQuestionResult(int position){
		QuestionaireResultInfo qr = quizeList.get(position);
		Intent intent = new Intent(this, MPL_SurveyActivity.class);
		intent.putExtra("coursewareId", coursewareId);
		intent.putExtra("learningSessionId", learningSessionId);
		intent.putExtra("courseId", courseId);
		intent.putExtra("id", qr.getId());
		intent.putExtra("questionaireResultId", qr.getQuestionaireResultId());
		intent.putExtra("type", qr.getType());
		intent.putExtra("status", qr.getStatus());
		
		intent.putExtra("quiztype", this.getQuizModel());
		intent.putExtra("showrightanswer", courseware.getStage() == 3 && !this.isAdvancedMode() );
		startActivityForResult(intent, 8);
	}

	/**
	 * Fills the info page; with orderCount 3 and 10 items returned for the session, the count
	 * reads as the course label followed by "3 of 10".
	 */
	public void initCoursewareInfo() {
		tabs_course_name.setText(courseware.getCourseName());

		List<CoursewareInfo> list = MPLearning_SQLiteService
				.getCoursewareListByLearningSessionIds(String.valueOf(courseware.getLearningSessionId()));
		tabs_count.setText(getString(R.string.course) + " " + orderCount + " of " + list.size());

		tabs_courseware_name.setText(courseware.getName());
		tabs_courseware_name.getPaint().setFakeBoldText(true);

		String desc = "";
		// A null or empty description falls back to the no_description string.
		if (courseware.getDescription() != null && courseware.getDescription().length() > 0) {
			desc = courseware.getDescription();
		} else {
			desc = getString(R.string.no_description);
		}

		tabs_courseware_desc.setText(desc);
	}

	/**
	 * Replaces any open wait dialog with a new one and clears canceled. Outside touches do not
	 * cancel it; a cancel sets canceled so the pending handler skips its usual handling of the
	 * reply.
	 */
	private void showWaitBar() {
		if (waitBar != null) {
			waitBar.dismiss();
			waitBar = null;
		}

		canceled = false;
		waitBar = new MyTransparentDialog(this, getResources().getString(R.string.loading));
		waitBar.setCanceledOnTouchOutside(false);
		waitBar.setOnCancelListener(new DialogInterface.OnCancelListener() {

			public void onCancel(DialogInterface dialog) {
				canceled = true;
			}
		});
		waitBar.show();
	}
	
	/**
	 * Without a valid item it only shows a failure toast. Offline it refreshes the tab from the
	 * local database; online it posts the request and questionResultHandler refreshes the tab when
	 * the reply arrives.
	 */
	private void sendDownloadQuestionaireResult() {
		if (courseware == null || courseware.getId() <= 0) {
			MyToast.makeText(this, getString(R.string.msg_download_questionresult_failed), Toast.LENGTH_LONG).show();
			return;
		}
		if (UserModel.instance.isOfflineMode()) {
			refreshPageView();
		} else {
			showWaitBar();
			HttpEngine httpEngine = new HttpEngine(SettingsModel.instance.getService_Url(),
					MPL_Request.getDownloadJson_QuestionaireResult_Request(UserModel.instance.getAutoId(),
							learningSessionId, courseId, coursewareId), "POST", this);
			httpEngine.setHandlerType(0);
			httpEngine.setHttpListener(questionResultHandler);
			HttpTaskPool.getInstance().submit(httpEngine);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler questionResultHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (waitBar != null) {
				waitBar.dismiss();
			}

			if (canceled == true) {
				refreshPageView();
			} else {
				if (msg.what == 1) {
					Bundle bundle = msg.getData();
					byte[] data = bundle.getByteArray("resp");
					Map<String, Object> returnMap = MPL_Response.parseDownloadQuestionaireResultResponseFromJson(data);
					// When this returns true the handler stops without refreshing the tab; the
					// wait dialog was already dismissed above.
					if (MPL_Response.handleTimeoutandLockout(MPL_CoursewareActivity.this, HttpMsg.response_st,
							HttpMsg.response_msg)) {
						return;
					}
					if (returnMap != null) {
						if (HttpMsg.response_st.equals("0")) {
							Integer returnCount = (Integer) returnMap.get("returnCount");
						} else {
							if (HttpMsg.response_msg != null && !"".equals(HttpMsg.response_msg)) {
								MyToast.makeText(MPL_CoursewareActivity.this, HttpMsg.response_msg, Toast.LENGTH_LONG)
										.show();
							} else {
								MyToast.makeText(MPL_CoursewareActivity.this,
										R.string.msg_download_questionresult_failed, Toast.LENGTH_LONG).show();
							}
						}
					} else {
						MyToast.makeText(MPL_CoursewareActivity.this, R.string.msg_download_questionresult_failed,
								Toast.LENGTH_LONG).show();
					}
				} else if (msg.what == 2) {
					MyToast.makeText(MPL_CoursewareActivity.this, getString(R.string.msg_connect_failed),
							Toast.LENGTH_LONG).show();
				}

				refreshPageView();
			}
		}
	};

	/**
	 * Reloads both lists from the local database into the same list objects that were passed to
	 * the adapters, then notifies the adapters, or hides an empty list and shows a message
	 * instead. Quiz results are loaded only for items whose quiz type is set and not "N". The
	 * feedback box is cleared at the end, which is how a successful upload empties it.
	 */
	private void refreshPageView() {
		quizeList.clear();
        if (courseware.getQuizType() != null && !courseware.getQuizType().equals("N")) {
    		List<QuestionaireResultInfo> tempList = MPLearning_SQLiteService
    				.getCloudAndLocalQuestionaireResultList(coursewareId, learningSessionId);
    		quizeList.addAll(tempList);
        }

		if (quizeList != null && quizeList.size() > 0) {
			qrListView.setVisibility(View.VISIBLE);
			quize_txt_msg.setVisibility(View.GONE);
			if( qrListView.getAdapter() == null ) {
				qrListView.setAdapter(quizeAdapter);
			} else {
				quizeAdapter.notifyDataSetChanged();
			}
		} else {
			qrListView.setVisibility(View.GONE);
			quize_txt_msg.setVisibility(View.VISIBLE);
			// Only the exact value "game" gets the no-game-history message here; every other mode
			// gets the test message.
			if (getQuizModel() != null && !getQuizModel().equals("") && getQuizModel().equals("game")) {
				quize_txt_msg.setText(R.string.no_gamehistory);
			} else {
				quize_txt_msg.setText(R.string.no_testhistory);
			}
		}
		
		fbList.clear();
		List<FeedbackInfo> temp2List = MPLearning_SQLiteService.getFeedbackList(coursewareId, null);
		
		fbList.addAll(temp2List);
		if (fbList != null && fbList.size() > 0) {
			fbListView.setVisibility(View.VISIBLE);
			feedback_txt_msg.setVisibility(View.GONE);
			if( fbListView.getAdapter() == null) {
				fbListView.setAdapter(feedBackAdapter);
			} else {
				feedBackAdapter.notifyDataSetChanged();
			}
		} else {
			feedback_txt_msg.setVisibility(View.VISIBLE);
			feedback_txt_msg.setText(R.string.no_feedback);
			fbListView.setVisibility(View.GONE);
		}
		feedbackText.setText("");
	}

	/**
	 * Same pattern as the quiz download: a toast for an invalid item, a local refresh offline,
	 * otherwise a request whose reply goes to coursewareFeedBackDownloadHandler.
	 */
	private void sendDownloadFeedbackRequest() {
		if (courseware == null || courseware.getId() <= 0) {
			MyToast.makeText(this, getString(R.string.msg_download_courseware_feedback_failed), Toast.LENGTH_LONG)
					.show();
			return;
		}
		if (UserModel.instance.isOfflineMode()) {
			refreshPageView();
		} else {
			showWaitBar();
			HttpEngine httpEngine = new HttpEngine(SettingsModel.instance.getService_Url(),
					MPL_Request.getDownloadJson_CoursewareFeedback_Request(UserModel.instance.getAutoId(),
							learningSessionId, courseId, coursewareId), "POST", this);
			httpEngine.setHandlerType(0);
			httpEngine.setHttpListener(coursewareFeedBackDownloadHandler);
			HttpTaskPool.getInstance().submit(httpEngine);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler coursewareFeedBackDownloadHandler = new Handler() {

		public void handleMessage(Message msg) {
			if (waitBar != null) {
				waitBar.dismiss();
			}

			if (canceled) {
				refreshPageView();
			} else {
				if (msg.what == 1) {
					Bundle bundle = msg.getData();
					byte[] data = bundle.getByteArray("resp");
					Map<String, Object> returnMap = MPL_Response.parseDownloadCoursewareFeedbackResponseFromJson(data,
							learningSessionId, coursewareId);
					if (MPL_Response.handleTimeoutandLockout(MPL_CoursewareActivity.this, HttpMsg.response_st,
							HttpMsg.response_msg)) {
						return;
					}

					if (returnMap != null) {
						if (HttpMsg.response_st.equals("0")) {
							Integer returnCount = (Integer) returnMap.get("returnCount");
						} else {
							if (HttpMsg.response_msg != null && !"".equals(HttpMsg.response_msg)) {
								MyToast.makeText(MPL_CoursewareActivity.this, HttpMsg.response_msg, Toast.LENGTH_LONG)
										.show();
							} else {
								MyToast.makeText(MPL_CoursewareActivity.this,
										R.string.msg_download_courseware_feedback_failed, Toast.LENGTH_LONG).show();
							}
						}
					} else {
						MyToast.makeText(MPL_CoursewareActivity.this, R.string.msg_download_courseware_feedback_failed,
								Toast.LENGTH_LONG).show();
					}
				} else if (msg.what == 2) {
					MyToast.makeText(MPL_CoursewareActivity.this, getString(R.string.msg_connect_failed),
							Toast.LENGTH_LONG).show();
				}

				refreshPageView();
			}
		}
	};

	/**
	 * An empty box plays the shake animation and sends nothing, and offline mode sends nothing
	 * either. Otherwise the text is wrapped with the item ids and the current user and posted, and
	 * coursewareFeedBackUploadHandler takes the reply.
	 */
	private void sendUploadFeedbackRequest() {
		if (feedbackText.getText() == null || feedbackText.getText().toString().length() <= 0) {
			Animation shake = AnimationUtils.loadAnimation(MPL_CoursewareActivity.this, R.anim.shake);
			feedbackText.startAnimation(shake);
			return;
		} else {
			if (!UserModel.instance.isOfflineMode()) {
				showWaitBar();
				FeedbackInfo feedback = new FeedbackInfo();
				feedback.setLearningSessionId(courseware.getLearningSessionId());
				feedback.setCourseId(courseware.getCourseId());
				feedback.setCoursewareId(coursewareId);
				feedback.setContent(feedbackText.getText().toString());
				feedback.setCreateUserId(UserModel.instance.getAutoId());
				feedback.setCreateUserName(UserModel.instance.getUserName());
				HttpEngine httpEngine = new HttpEngine(SettingsModel.instance.getService_Url(),
						MPL_Request.getUploadJson_CoursewareFeedback_Request(UserModel.instance.getAutoId(), feedback),
						"POST", this);
				httpEngine.setHandlerType(0);
				httpEngine.setHttpListener(coursewareFeedBackUploadHandler);
				HttpTaskPool.getInstance().submit(httpEngine);
			}
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler coursewareFeedBackUploadHandler = new Handler() {

		public void handleMessage(Message msg) {
			if (waitBar != null) {
				waitBar.dismiss();
			}

			if (!canceled) {
				if (msg.what == 1) {
					Bundle bundle = msg.getData();
					byte[] data = bundle.getByteArray("resp");
					Map<String, Object> returnMap = MPL_Response.parseUploadCoursewareFeedbackResponseFromJson(data);
					if (MPL_Response.handleTimeoutandLockout(MPL_CoursewareActivity.this, HttpMsg.response_st,
							HttpMsg.response_msg)) {
						return;
					}

					if (returnMap != null) {
						if (HttpMsg.response_st.equals("0")) {
							Integer returnCount = (Integer) returnMap.get("returnCount");
							if (returnCount > 0) {
								sendDownloadFeedbackRequest();
							}
						} else {
							if (HttpMsg.response_msg != null && !"".equals(HttpMsg.response_msg)) {
								MyToast.makeText(MPL_CoursewareActivity.this, HttpMsg.response_msg, Toast.LENGTH_LONG)
										.show();
							} else {
								MyToast.makeText(MPL_CoursewareActivity.this,
										R.string.msg_upload_courseware_feedback_failed, Toast.LENGTH_LONG).show();
							}
						}
					} else {
						MyToast.makeText(MPL_CoursewareActivity.this, R.string.msg_upload_courseware_feedback_failed,
								Toast.LENGTH_LONG).show();
					}
				} else if (msg.what == 2) {
					MyToast.makeText(MPL_CoursewareActivity.this, getString(R.string.msg_connect_failed),
							Toast.LENGTH_LONG).show();
				}
			}
		}
	};

	/**
	 * Dispatches taps by view id. In the advanced modes the quiz and journal buttons need a
	 * learning record first, and otherwise tell the user to watch the video or read the PDF,
	 * chosen by the file extension. The storage check runs before any download action.
	 */
	public void clickButton(View target) {
		if (target.getId() == R.id.titleLeftButton) {
			back();
		} else if (target.getId() == R.id.cw_gototest_btn) {
				if (this.isAdvancedMode()) {
					if (hasLearningRecord()) {
						if (isDoitModel()) {
							gotoDoit();
						} else {
							startTest();	
						}
					} else {
						if(checkEndsWithInStringArray(localFilePath, getResources().getStringArray(R.array.video))){
							MyToast.makeText(this, R.string.msg_watch_the_video_first, Toast.LENGTH_LONG).show();
						}else{
							MyToast.makeText(this, R.string.msg_watch_the_pdf_first, Toast.LENGTH_LONG).show();
						}
					}
				} else {	
					startTest();
				}
		} else if (target.getId() == R.id.cw_doit_btn) {
				if (this.isAdvancedMode()) {
					if (hasLearningRecord()) {
						gotoDoit();
					} else {
						if(checkEndsWithInStringArray(localFilePath, getResources().getStringArray(R.array.video))){
							MyToast.makeText(this, R.string.msg_watch_the_video_first, Toast.LENGTH_LONG).show();
						}else{
							MyToast.makeText(this, R.string.msg_watch_the_pdf_first, Toast.LENGTH_LONG).show();
						}
					}
				} else {	
					gotoDoit();
				}
		} else if (target.getId() == R.id.feedbackUploadBnt) {
			sendUploadFeedbackRequest();
		} else if (target.getId() == R.id.titleRightButton) {
			// The reload button clears openFlag so a download it starts does not open the file
			// when it completes, and it does nothing while canReDownload is false.
			if(isEnoughForDownload()){
				openFlag = false;
				if(this.canReDownload) {
					gotoDownloadFile();
				} 
			}else{
				MyToast.makeText(MPL_CoursewareActivity.this, R.string.msg_not_enough_for_download, Toast.LENGTH_LONG).show();
			}
		} else if (target.getId() == R.id.play_lnl) {
			// Setting openFlag lets refreshProgress open the file once a download started here
			// completes.
			if(isEnoughForDownload()){
				openFlag = true;
				gotoStudy();
			}else{
				MyToast.makeText(MPL_CoursewareActivity.this, R.string.msg_not_enough_for_download, Toast.LENGTH_LONG).show();
			}
		} else if (target.getId() == R.id.progress_fln) {
			//暂停或继续下载
			if(isEnoughForDownload()){
				// Toggles the running download: code -3 resumes it, -2 and any percentage pause
				// it, and -1 or 999 leave it alone.
				int progress = downloadManager.refreshProgress(downloadId);
				if(progress == -3){
					mDownloadManager.resumeDownload(downloadId);
				}else if((progress == -2) || (progress != -1 && progress != 999)){
					mDownloadManager.pauseDownload(downloadId);
				}
			}else{
				MyToast.makeText(MPL_CoursewareActivity.this, R.string.msg_not_enough_for_download, Toast.LENGTH_LONG).show();
			}
		} else if (target.getId() == R.id.titleCollectButton) {
			// The checkbox has already toggled when this runs, so its new state decides whether
			// the item is added to or removed from the collections table.
			if (titleCollectButton.isChecked()) {
				courseware.setCollected(true);
				MyCollections_SQLiteService.addMyCollectionRecord(courseware);
				MyToast.makeText(MPL_CoursewareActivity.this, R.string.msg_collected, Toast.LENGTH_SHORT).show();
			} else {
				courseware.setCollected(false); 
				MyCollections_SQLiteService.deleteMyCollectionRecord(courseware);
				MyToast.makeText(MPL_CoursewareActivity.this, R.string.msg_cancel_collected, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Requires free external storage of at least twice the file size: a 10,000,000-byte file needs
	 * 20,000,000 bytes available. Free space is available blocks times block size from StatFs on
	 * the external storage root, and each figure is logged under "cwstorage".
	 */
	private boolean isEnoughForDownload(){
		StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
		int blockCounts = statFs.getBlockCount();
		Log.e("cwstorage", "blockCounts" + blockCounts);
		int avCounts = statFs.getAvailableBlocks();
		Log.e("cwstorage", "avCounts" + avCounts);
		long blockSize = statFs.getBlockSize();
		Log.e("cwstorage", "blockSize" +blockSize);
		long spaceLeft = avCounts * blockSize;
		Log.e("cwstorage", "spaceLeft" + spaceLeft);
		Log.e("cwstorage", "downloadSize" + Integer.parseInt(courseware.getFileSize()));
		if(spaceLeft >= Integer.parseInt(courseware.getFileSize()) * 2){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Opens the journal list screen for this item with its name as the title; no result is
	 * awaited.
	 */
	private void gotoDoit() {
		Intent intent = new Intent(this, MP_EditableThoughtsInfoListActivity.class);
		intent.putExtra("title", courseware.getName());
		intent.putExtra("coursewareId", coursewareId);
		intent.putExtra("learningSessionId", courseware.getLearningSessionId());
		intent.putExtra("courseId", courseware.getCourseId());
		startActivity(intent);
	}
	
	/**
	 * Clears the current download before a new one is queued: the local file at the extension-less
	 * path, the download record in the local table, and the DownloadManager row. A finished or
	 * failed row whose local file lies on external storage is only marked deleted; any other row,
	 * or one not in the cursor, is removed.
	 */
	private void deleteDownload() {
		String pathStr = BaseApplication.DOWNLOAD_FILE_PATH + courseware.getPath().hashCode();
		File file = new File(pathStr);
		if(file.exists()) {
			file.delete();
		}
		
		MPDownload_SQLiteService.deleteFileDownloadRecord(downloadId + "");
		
		if (moveToDownload(downloadId)) {
            int status = mCursor.getInt(mStatusColumnId);
            boolean isDone = (status == DownloadManager.STATUS_SUCCESSFUL
                    || status == DownloadManager.STATUS_FAILED);
            String localUri = mCursor.getString(mLocalUriColumnId);
            if (isDone && (localUri != null)) {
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
	 * Scans the cursor from the start for the row with the given id and leaves the cursor on it,
	 * so deleteDownload can read that row's status and URI right after a true result.
	 */
	private boolean moveToDownload(long downloadId) {
        for (mCursor.moveToFirst(); !mCursor.isAfterLast(); mCursor.moveToNext()) {
            if (mCursor.getLong(mIdColumnId) == downloadId) {
                return true;
            }
        }
        return false;
    }
	
	/**
	 * Turns the reason column of the current cursor row into a message; "file already exists" and
	 * "insufficient space" get wording that depends on whether the file is on external storage,
	 * and any other reason gets the generic failure text.
	 */
	private String getErrorMessage(Cursor c) {
        String errorMsg;
        switch (c.getInt(mReasonColumndId)) {
            case DownloadManager.ERROR_FILE_ALREADY_EXISTS:
                if (isOnExternalStorage(c)) {
                    errorMsg = getString(R.string.dialog_file_already_exists);
                } else {
                    errorMsg = getString(R.string.dialog_failed_body);
                }
                break;

            case DownloadManager.ERROR_CANNOT_RESUME:
                errorMsg = getString(R.string.dialog_cannot_resume);
                break;

            case DownloadManager.ERROR_DEVICE_NOT_FOUND:
                errorMsg = getString(R.string.dialog_media_not_found);
                break;

            case DownloadManager.ERROR_INSUFFICIENT_SPACE:
                if (isOnExternalStorage(c)) {
                    errorMsg = getString(R.string.dialog_insufficient_space_on_external);
                } else {
                    errorMsg = getString(R.string.dialog_insufficient_space_on_cache);
                }
                break;

            default:
                errorMsg = getString(R.string.dialog_failed_body);
                break;
        }
        return errorMsg;
    }
	
	/**
	 * True only for a file: URI whose path starts with the external storage directory; a missing
	 * URI or another scheme gives false.
	 */
	private boolean isOnExternalStorage(Cursor c) {
        String localUriString = c.getString(mLocalUriColumnId);
        if (localUriString == null) {
            return false;
        }
        Uri localUri = Uri.parse(localUriString);
        if (!localUri.getScheme().equals("file")) {
            return false;
        }
        String path = localUri.getPath();
        String externalPath = Environment.getExternalStorageDirectory().getPath();
        return path.startsWith(externalPath);
    }
	
	/**
	 * Starts a quiz or game. A history view goes straight to the survey. Otherwise an unfinished
	 * result (status 1) is offered for resuming; with none, a user without a learning record must
	 * confirm first, and one with a record goes straight in.
	 */
	private void startTest() {
		if (isHistory) {
			toSurveyActivity();
		} else {
			List<QuestionaireResultInfo> qrList = MPLearning_SQLiteService.getQuestionaireResultListByStatus(coursewareId,
					learningSessionId, 1, null);
			if (qrList != null && qrList.size() > 0) {
				// Only the first unfinished result in the returned list is offered.
				QuestionaireResultInfo result = qrList.get(0);
				showContinueDialog(result.getId());
			}else{
				if(!hasLearningRecord()) {
					AlertDialog.Builder ab = new AlertDialog.Builder(this);
					ab.setTitle(R.string.title_activity_courseware_study);

					LayoutInflater inflater = LayoutInflater.from(this);
					View dialogView = inflater.inflate(R.layout.dialog_nolearn_to_test, null);
					TextView msg = (TextView) dialogView.findViewById(R.id.msg);
					if (getQuizModel() != null && !getQuizModel().equals("") && getQuizModel().equals("game")) {
						msg.setText(R.string.msg_start_game);
					} else {
						msg.setText(R.string.msg_start_test);
					}
					ab.setView(dialogView);
					ab.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							toSurveyActivity();
						}
					});
					ab.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
						}
					});
					AlertDialog dialog = ab.create();
					// Not cancellable, so the user has to answer yes or no.
					dialog.setCancelable(false);
					dialog.show();
				}else{
					toSurveyActivity();
				}
			}
		}
	}

	/**
	 * Yes resumes the saved result by passing its id with status 1; no starts a fresh survey with
	 * status 0 and then deletes the saved result from the local database. Both use request code 4,
	 * so on return only the 999 check and the language reset in onActivityResult apply.
	 */
	private void showContinueDialog(final int questionaireResultId) {
		new AlertDialog.Builder(this).setTitle(getString(R.string.simpledialog_title))
				.setMessage(getString(R.string.msg_if_goon_last_test))
				.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Intent intent = new Intent(MPL_CoursewareActivity.this, MPL_SurveyActivity.class);
						intent.putExtra("coursewareId", coursewareId);
						intent.putExtra("learningSessionId", courseware.getLearningSessionId());
						intent.putExtra("courseId", courseware.getCourseId());
						intent.putExtra("isHistory", isHistory);
						intent.putExtra("questionaireResultId", questionaireResultId);
						intent.putExtra("status", 1);
						intent.putExtra("quiztype", getQuizModel());
						startActivityForResult(intent, 4);
					}
				}).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Intent intent = new Intent(MPL_CoursewareActivity.this, MPL_SurveyActivity.class);
						intent.putExtra("coursewareId", coursewareId);
						intent.putExtra("learningSessionId", courseware.getLearningSessionId());
						intent.putExtra("courseId", courseware.getCourseId());
						intent.putExtra("isHistory", isHistory);
						intent.putExtra("status", 0);
						intent.putExtra("quiztype", getQuizModel());
						startActivityForResult(intent, 4);

						MPLearning_SQLiteService.deleteQuestionaireResultById(questionaireResultId);
					}
				}).show();
	}
	
	/**
	 * Classifies the local copy into the codes that gotoStudy and gotoDownloadFile switch on: 0
	 * when the extension-less file is missing or empty or the job reports -1; 2 when the file
	 * exists and there is no download record, no job, or the job reports 999; 3 for -2; 4 for -3;
	 * and 1 for any other progress value.
	 */
	private int checkFileExit(String filePath){
		int result = 0;
		String fileName = filePath.substring(0, filePath.lastIndexOf("."));
		File f = new File(fileName);
		if(f.exists() && f.length() > 0){
			FileDownloadModel temp = MPDownload_SQLiteService.selectFileDownloadRecordByrelativeId(courseware.getLearningSessionId()+"[OF]"+courseware.getCourseId()+"[OF]"+courseware.getId(), "Courseware");
			if(temp != null && temp.getId() > 0 ){
				if(downloadId != -1){
					int progress = downloadManager.refreshProgress(downloadId);
					if(progress == -1){
						result = 0;///没有下载完成，请重新下载
					}else if(progress == 999){
						result = 2;//下载完成
					}else if(progress == -2){
						result = 3;
					}else if(progress == -3){
						result = 4;
					}else{
						result = 1;//下载中
					}
				}else{
					result = 2;//下载完成
				}	
			}else{
				result = 2;
			}
				
		}else{
			result = 0;
		}
		
		return result;
	}
	
	/**
	 * Play-area action per checkFileExit code: 0 clears the old download and queues a new one, 1
	 * and 3 pause the job, 2 opens the file, and 4 resumes it.
	 */
	private void gotoStudy() {
		int result = checkFileExit(localFilePath);
		if(result == 0){
			deleteDownload();
			sendDownloadFileURLRequest();
		}else if(result == 1){
			mDownloadManager.pauseDownload(downloadId);
		}else if(result == 2){
			openCoursewareFile(localFilePath);
		}else if(result == 3){
			mDownloadManager.pauseDownload(downloadId);
		}else if(result == 4){
			mDownloadManager.resumeDownload(downloadId);
		}
	}
	
	/**
	 * Queues the file only with a network in online mode; offline mode without a network returns
	 * silently, and online mode without one shows the network error toast.
	 */
	private void sendDownloadFileURLRequest() {
		if (OFUtils.isNetworkAvailable(this)) {
			if (!UserModel.instance.isOfflineMode()) {
				sendDownLoadFileRequest();
			}
		} else {
			if (UserModel.instance.isOfflineMode()) {
				return;
			} else {
				MyToast.makeText(this, getString(R.string.login_error_net), 1).show();
			}
		}
	}
	
	/**
	 * Describes the file with the "[OF]" relative id and the source "Courseware" so the download
	 * lookups in refreshProgress and checkFileExit find it later, hands it to the download helper,
	 * then redraws the progress state.
	 */
	private void sendDownLoadFileRequest(){
		FileDownloadModel obj = new FileDownloadModel();
		obj.setFileType(courseware.getType());
		obj.setFilePath(courseware.getPath());
		obj.setFileName(courseware.getName());
		obj.setFileSize(Integer.parseInt(courseware.getFileSize()));
		obj.setChecksum(courseware.getCheckSum());
		obj.setDescription(courseware.getDescription());
		obj.setFileSource("Courseware");
		obj.setRelativeId(courseware.getLearningSessionId()+"[OF]"+courseware.getCourseId()+"[OF]"+courseware.getId());
		obj.setRowversion(OFUtils.getCurrentDateTime());

		downloadManager.addFileToDownload(obj);
		refreshProgress();
	}
	
	/**
	 * Opens the downloaded file in a viewer and starts timing the session; the start time set here
	 * and the end time set by addActionDetails become the learning record. The viewer key is the
	 * last segment of the URL-decoded remote path without its extension, so ".../My%20Lesson.pdf"
	 * gives "My Lesson". A null intent starts nothing, and request code 1000 routes the return to
	 * the file-closed branch of onActivityResult.
	 */
	private void openCoursewareFile(String filePath){
		isLearn = true;
		startStudyTime = OFUtils.getCurrentDateTime();
		FileDownloadModel fileObj = new FileDownloadModel(courseware.getType(), courseware.getFileName(),
				courseware.getPath(), Integer.parseInt(courseware.getFileSize()), courseware.getCheckSum(),
				courseware.getDescription());

		OpenFileUtils openUtil = new OpenFileUtils(this, fileObj, this);
		
		TongjiHelper.onEventStart(this, "ViewCoursewave");
		
		String decodedPath = "";
		try {
			decodedPath = URLDecoder.decode(courseware.getPath(), "UTF-8");
		} catch (Exception e) {
		}
		
		String decodeKey = decodedPath.substring(decodedPath.lastIndexOf("/") + 1, decodedPath.lastIndexOf("."));
		
		Intent intent = openUtil.openFile(decodeKey);
		if(intent != null){
			intent.putExtra("coursewarename", courseware.getName());
			intent.putExtra("relativeKeyStr", courseware.getLearningSessionId() + "#"
					+ courseware.getCourseId() + "#" + courseware.getId());
			startActivityForResult(intent, 1000);
		}
	}
	
	/**
	 * True when the path ends with any entry, compared by endsWith and so case-sensitive; an empty
	 * array gives false.
	 */
	private boolean checkEndsWithInStringArray(String filaPath, String[] extensions){
		boolean found = false;
		for(String aEnd : extensions) {
			if (filaPath.endsWith(aEnd)) {
				found = true;
				break;
			}
		}
		
		return found;
	}
	
	/**
	 * Writes one action record for this item and the current user spanning startStudyTime to now:
	 * type 1 from closeFile after viewing, type 2 from disposeSpecialCw. It also sets
	 * endStudyTime, which the time dialogs then reuse.
	 */
	private void addActionDetails(int actionType) {
		endStudyTime = OFUtils.getCurrentDateTime();
		ActionDetailsInfo ad = new ActionDetailsInfo();
		ad.setActionType(actionType);
		ad.setAppendColum(courseware.getLearningSessionId() + "#" + courseware.getCourseId() 
				+ "#" + courseware.getId());
		ad.setUserId(Integer.parseInt(UserModel.instance.getAutoId()));
		ad.setStartTime(startStudyTime);
		ad.setEndTime(endStudyTime);
		MPLearning_SQLiteService.insertActionDetails(ad);
	}

	/**
	 * Offers the quiz after a viewing session, except for history views and finished items.
	 * Session minutes round any part minute up: 125 seconds is 2 min 5 s, so 3; 61 seconds gives
	 * 2; 60 seconds gives 1, and 1 or less shows the less-than-a-minute text. The total comes from
	 * the database as "hours#minutes", where "0#1" shows the one-minute string and "0#0" falls
	 * back to less than a minute.
	 */
	private void showQuizDialog() {
		if (isHistory || courseware.getStage() == 3) {
			return;
		}

		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				startTest();
			}
		});
		ab.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		String ids = courseware.getLearningSessionId() + "#" + courseware.getCourseId() + "#"
				+ courseware.getId();
		
		LayoutInflater inflater = LayoutInflater.from(this);
		View dialogView = inflater.inflate(R.layout.dialog_test, null);
		
		TextView learnTimeTxt = (TextView) dialogView.findViewById(R.id.learntime);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String time = "";
		try {
			Date startTime = format.parse(startStudyTime);
			//时间单位按照分钟显示
			if("".equals(endStudyTime)) {
				endStudyTime = OFUtils.getCurrentDateTime();
			}
			Long seconds = (format.parse(endStudyTime).getTime() - startTime.getTime())/1000;
			int min = 0;
			if (seconds >= 60) {
				min = (int)(seconds/60);
				seconds = seconds%60;
			}
			
			if (seconds > 0) {
				min++;
			}
 
			if (min > 1) {
				time = min + " " +getString(R.string.min);
			} else {
				time = getString(R.string.less_one_min);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		learnTimeTxt.setText(getString(R.string.cw_learn_time) + " " + time);
        
		TextView totalLearnTimeTxt = (TextView) dialogView.findViewById(R.id.totallearntime);
		String totalLearnTime = MPLearning_SQLiteService.getTotalStudyTime(ids, null, 1);
		String hour = totalLearnTime.split("#")[0];
		String min = totalLearnTime.split("#")[1];
		String totalTime = "";
		if(Integer.parseInt(hour) > 0){
			totalTime += hour + " " +getString(R.string.hours);
		}
		if(Integer.parseInt(min) > 0){
			if(Integer.parseInt(min) == 1){
				totalTime += min + " " +getString(R.string.onemin);	
			}else{
				totalTime += min + " " +getString(R.string.min);
			}
		}
		
		if("".equals(totalTime)) {
			totalLearnTimeTxt.setText(getString(R.string.cw_total_learn_time) + " " + getString(R.string.less_one_min));
		} else {
			totalLearnTimeTxt.setText(getString(R.string.cw_total_learn_time) + " " + totalTime);
		}

		TextView testmsg = (TextView) dialogView.findViewById(R.id.testmsg);
		
		testmsg.setText(R.string.msg_if_gointo_courseware_test);
		ab.setView(dialogView);

		// The "#" in the course title string is replaced by orderCount, so orderCount 3 puts "3"
		// there.
		String titleStr = getString(R.string.course).replace("#", "" + orderCount);
		ab.setTitle(titleStr);
		AlertDialog dialog = ab.create();
		dialog.show();
	}
	
	/**
	 * Same gating as showQuizDialog but without study times; yes starts the game through
	 * startTest.
	 */
	private void showGameDialog() {
		if (isHistory || courseware.getStage() == 3) {
			return;
		}

		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				startTest();
			}
		});

		ab.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		
		
		LayoutInflater inflater = LayoutInflater.from(this);
		View dialogView = inflater.inflate(R.layout.dialog_start_game, null);
		
		TextView testmsg = (TextView) dialogView.findViewById(R.id.testmsg);
		
		testmsg.setText(R.string.msg_if_gointo_courseware_game);
		ab.setView(dialogView);

		String titleStr = getString(R.string.course).replace("#", "" + orderCount);
		ab.setTitle(titleStr);
		AlertDialog dialog = ab.create();
		dialog.show();
	}

	/**
	 * Opens the reflection screen with request code 9; its result records the doit step as done
	 * and may finish this screen or move to the next item.
	 */
	private void gotoApply() {
		Intent intent = new Intent(this, MPL_ApplyActivity.class);
		intent.putExtra("from", "MPL_CoursewareActivity");
		intent.putExtra("coursewareId", coursewareId);
		intent.putExtra("learningSessionId", learningSessionId);
		intent.putExtra("courseId", courseId);
		intent.putExtra("iddoitModel", isDoitModel());
		startActivityForResult(intent, 9);
	}
	
	/**
	 * Does nothing for a history view. Journal type "N" records the doit status as "1" at once and
	 * then ends the course or offers the next item, as showContinueLearnForGameDialog does. Any
	 * other journal type asks whether to reflect now and opens gotoApply on yes.
	 */
	private void showDoitDialog() {
		if (isHistory) {
			return;
		}

		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		
		LayoutInflater inflater = LayoutInflater.from(this);
		View dialogView = inflater.inflate(R.layout.dialog_start_game, null);
		
		TextView testmsg = (TextView) dialogView.findViewById(R.id.testmsg);
		if (courseware.getJournalType() != null && courseware.getJournalType().equalsIgnoreCase("N")) {
			LearningDoitStatus.setDoitStatus(this, 
					LearningDoitStatus.getKey(courseware, UserModel.instance.getLoginId()), "1");
			CoursewareInfo cw = MPLearning_SQLiteService.getNextCourseware(coursewareId, courseId, learningSessionId);
			if (cw == null) {
				// Both last-item messages close the screen with result 202; isPullLearning only
				// picks the text.
				if (!courseware.isPullLearning()) {
					testmsg.setText(R.string.msg_course_completed);
					ab.setPositiveButton(getString(R.string.cancle_download), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							setResult(202);
							finish();
						}
					});
				} else {
					testmsg.setText(R.string.survey_result_pass3);
					ab.setPositiveButton(getString(R.string.cancle_download), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							setResult(202);
							finish();
						}
					});
				}
			} else {
				testmsg.setText(R.string.msg_continue_learn_next_courseware_after_game);
				ab.setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						continueLearnNextCw(coursewareId, courseId, learningSessionId);
					}
				});
				ab.setNegativeButton(getString(R.string.dialog_next_time), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						setResult(202);
						finish();
					}
				});
			}
		} else {
			testmsg.setText(R.string.let_is_reflect_msg);
			ab.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					gotoApply();
				}
			});

			ab.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
		}

		ab.setView(dialogView);

		String titleStr = getString(R.string.course).replace("#", "" + orderCount);
		ab.setTitle(titleStr);
		ab.create().show();
	}
	
	/**
	 * Starts the quiz screen with request code 8 and begins the "DoQuiz" event, which
	 * onActivityResult ends.
	 */
	private void toSurveyActivity() {
		TongjiHelper.onEventStart(this, "DoQuiz");
		Intent intent = new Intent(this, MPL_SurveyActivity.class);
		intent.putExtra("coursewareId", coursewareId);
		intent.putExtra("learningSessionId", courseware.getLearningSessionId());
		intent.putExtra("courseId", courseware.getCourseId());
		intent.putExtra("isHistory", isHistory);
		intent.putExtra("quiztype", getQuizModel());
		startActivityForResult(intent, 8);
	}
	
	/**
	 * Reload-button action per checkFileExit code; unlike gotoStudy, a complete file (2) asks
	 * before downloading again instead of opening it.
	 */
	private void gotoDownloadFile(){
		int result = checkFileExit(localFilePath);
		if(result == 0){   
			deleteDownload();
			sendDownloadFileURLRequest();
		}else if(result == 1){//下载中
			mDownloadManager.pauseDownload(downloadId);
		}else if(result == 2){//下载完成
			showReDownloadDialog();
		}else if(result == 3){
			mDownloadManager.pauseDownload(downloadId);
		}else if(result == 4){
			mDownloadManager.resumeDownload(downloadId);
		}
	}
	
	/**
	 * Yes with a network resets the play icon, deletes the old download and queues a new one; yes
	 * without a network does nothing.
	 */
	private void showReDownloadDialog(){
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setTitle(R.string.simpledialog_title);
		ab.setMessage(R.string.msg_reDownload);
		
		ab.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
	
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//删除文件
				if(OFUtils.isNetworkAvailable(MPL_CoursewareActivity.this)) {
					courseware_play.setImageDrawable(getResources().getDrawable(R.drawable.courseware_file_play));
					
			        deleteDownload();
					
					sendDownloadFileURLRequest();
				}
			}
			
		});
		ab.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog dialog = ab.create();
		dialog.setCancelable(false);
		dialog.show();
	}
	
	/**
	 * After a completed item, shows session and total study time as showQuizDialog does, then
	 * either ends the course when there is no next item or asks whether to go on. Every button
	 * except yes-to-continue returns 202 and closes the screen, and the dialog cannot be
	 * cancelled.
	 */
	private void showContinueLearnForQuizDialog() {
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		String titleStr = getString(R.string.course).replace("#", "" + orderCount);
		ab.setTitle(titleStr);
		String ids = courseware.getLearningSessionId() + "#" + courseware.getCourseId() + "#"
		+ courseware.getId();
		
		LayoutInflater inflater = LayoutInflater.from(this);
		View dialogView = inflater.inflate(R.layout.dialog_test, null);
		
		TextView learnTimeTxt = (TextView) dialogView.findViewById(R.id.learntime);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String time = "";
		try {
			Date startTime = format.parse(startStudyTime);
			//时间单位按照分钟显示
			if("".equals(endStudyTime)) {
				endStudyTime = OFUtils.getCurrentDateTime();
			}
			Date endTime = format.parse(endStudyTime);
			Long seconds = (endTime.getTime() - startTime.getTime())/1000;
			int min = 0;
			if (seconds >= 60) {
				min = (int)(seconds/60);
				seconds = seconds%60;
			}
			
			if (seconds > 0) {
				min++;
			}
 
			if (min > 1) {
				time = min + " " +getString(R.string.min);
			} else {
				time = getString(R.string.less_one_min);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		learnTimeTxt.setText(getString(R.string.cw_learn_time) + " " + time);
        
		TextView totalLearnTimeTxt = (TextView) dialogView.findViewById(R.id.totallearntime);
		String totalLearnTime = MPLearning_SQLiteService.getTotalStudyTime(ids, null, 1);
		String hour = totalLearnTime.split("#")[0];
		String min = totalLearnTime.split("#")[1];
		String totalTime = "";
		if(Integer.parseInt(hour) > 0){
			totalTime += hour + " " +getString(R.string.hours);
		}
		if(Integer.parseInt(min) > 0){
			if(Integer.parseInt(min) == 1){
				totalTime += min + " " +getString(R.string.onemin);	
			}else{
				totalTime += min + " " +getString(R.string.min);
			}
		}
		
		if("".equals(totalTime)) {
			totalLearnTimeTxt.setText(getString(R.string.cw_total_learn_time) + " " + getString(R.string.less_one_min));
		} else {
			totalLearnTimeTxt.setText(getString(R.string.cw_total_learn_time) + " " + totalTime);
		}
		
		TextView testmsg = (TextView) dialogView.findViewById(R.id.testmsg);
		ab.setView(dialogView);
		
		// A null next item marks this as the last item of the course.
		CoursewareInfo cw = MPLearning_SQLiteService.getNextCourseware(coursewareId, courseId, learningSessionId);
		if (cw == null) {//最后一课
			if (!courseware.isPullLearning()) {
				testmsg.setText(R.string.msg_course_completed);
				ab.setPositiveButton(getString(R.string.cancle_download), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						setResult(202);
						finish();
					}
				});
			} else {
				testmsg.setText(R.string.survey_result_pass3);
				ab.setPositiveButton(getString(R.string.cancle_download), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						setResult(202);
						finish();
					}
				});
			}
		} else {
				testmsg.setText(R.string.msg_continue_learn_next_courseware);
				ab.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						continueLearnNextCw(coursewareId, courseId, learningSessionId);
					}
				});
				ab.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						setResult(202);
						finish();
					}
				});
		}

		AlertDialog dialog = ab.create();
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Offers the same choices without study times: both time rows are hidden, and the next-item
	 * prompt uses the after-game message with OK and "next time" buttons.
	 */
	private void showContinueLearnForGameDialog() {
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		String titleStr = getString(R.string.course).replace("#", "" + orderCount);
		ab.setTitle(titleStr);

		LayoutInflater inflater = LayoutInflater.from(this);
		View dialogView = inflater.inflate(R.layout.dialog_test, null);
		
		TextView learnTimeTxt = (TextView) dialogView.findViewById(R.id.learntime);
		learnTimeTxt.setVisibility(View.GONE);
        
		TextView totalLearnTimeTxt = (TextView) dialogView.findViewById(R.id.totallearntime);
		totalLearnTimeTxt.setVisibility(View.GONE);
		
		TextView testmsg = (TextView) dialogView.findViewById(R.id.testmsg);
		ab.setView(dialogView);
		CoursewareInfo cw = MPLearning_SQLiteService.getNextCourseware(coursewareId, courseId, learningSessionId);
		if (cw == null) {
			if (!courseware.isPullLearning()) {
				testmsg.setText(R.string.msg_course_completed);
				ab.setPositiveButton(getString(R.string.cancle_download), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						setResult(202);
						finish();
					}
				});
			} else {
				testmsg.setText(R.string.survey_result_pass3);
				ab.setPositiveButton(getString(R.string.cancle_download), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						setResult(202);
						finish();
					}
				});
			}
		} else {
			testmsg.setText(R.string.msg_continue_learn_next_courseware_after_game);
			ab.setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					continueLearnNextCw(coursewareId, courseId, learningSessionId);
				}
			});
			ab.setNegativeButton(getString(R.string.dialog_next_time), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					setResult(202);
					finish();
				}
			});
		}
		AlertDialog dialog = ab.create();
		dialog.setCancelable(false);
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode ==  999){
			setResult(resultCode, data);
			finish();
		}else{
			BaseApplication.instance.setAppLanguage();
			// After viewing, closeFile removes the temp copy and writes a type 1 record. Items of
			// quiz type "N" not yet finished are completed at once by disposeSpecialCw, and a
			// finished doit item whose doit status reads "0" gets the doit prompt. Every other
			// item gets the game, doit or quiz prompt by mode.
			if (requestCode == 1000) {
				TongjiHelper.onEventEnd(MPL_CoursewareActivity.this, "ViewCoursewave");
				closeFile();
				
				if (startTest) {
		        	if (courseware.getQuizType() != null && courseware.getQuizType().equals("N")) {
		        		
		        		if (courseware.getStage() != 3) {
		        			quizButton.setBackgroundResource(getThemeButton("courseware_quiz"));
		        			cw_doit_btn.setBackgroundResource(getThemeButton("courseware_quiz"));
		        			if( isDoitModel() ) {
		        				quizButton.setText(R.string.courseware_goto_journal);	
		        			}
		        			disposeSpecialCw();
		        		} else {
		        			if (!isHistory) {
		        				// The status key combines the item with the login id;
		        				// setDoitStatus in this class writes "1", and only a stored "0"
		        				// brings up the prompt here.
		        				if (isDoitModel() && LearningDoitStatus.getDoitStatus(this,
		        						LearningDoitStatus.getKey(courseware, UserModel.instance.getLoginId())).equals("0")) {
		        					quizButton.setBackgroundResource(getThemeButton("courseware_quiz"));
		        					cw_doit_btn.setBackgroundResource(getThemeButton("courseware_quiz"));
		        					if( isDoitModel() ) {
		        						quizButton.setText(R.string.courseware_goto_journal);	
		        					}
		        					showDoitDialog();
		        				}
		        			}
		        		}
	        		} else {
	        			if ( this.isAdvancedMode()) {
	        				quizButton.setBackgroundResource(getThemeButton("courseware_quiz"));
	        				cw_doit_btn.setBackgroundResource(getThemeButton("courseware_quiz"));
	        			}
	        			if (getQuizModel().equalsIgnoreCase("game")) {
	        				showGameDialog();
	        			} else if (getQuizModel().equalsIgnoreCase("doit")) {
	        				showDoitDialog();
	        			} else {
	        				showQuizDialog();
	        			}
	        		}
				}
				startTest = true;
			} else if (requestCode == 8) {
				TongjiHelper.onEventEnd(MPL_CoursewareActivity.this, "DoQuiz");
				// Missing data does nothing. continued with 200 moves to the item the survey
				// names, 201 reloads the quiz list when that tab is open, and continued false
				// closes with 202.
				if (data != null) {
					boolean continued = data.getExtras().getBoolean("continued");
						if (continued) {
							if (resultCode == 200) {
								int coursewareId = data.getExtras().getInt("coursewareId");
								int learningSessionId = data.getExtras().getInt("learningSessionId");
								int courseId = data.getExtras().getInt("courseId");
								openFlag = false;
								continueLearnNextCw(coursewareId, courseId, learningSessionId);
							} else if( resultCode == 201 ) {
								if (this.curIndex == 1) {
									if (courseware.getQuizType() != null && !courseware.getQuizType().equals("N")) {
										sendDownloadQuestionaireResult();
									} else {
										refreshPageView();
									}
								}
							}
						} else {
							setResult(202);
							finish();
						}
				}
			} else if (requestCode == 9) {
				// A zero result code or missing data is ignored; otherwise the doit step is
				// recorded first, then finished closes with 202 and continued moves to the named
				// item.
				if (resultCode != 0 && data != null) {
					LearningDoitStatus.setDoitStatus(this,
							LearningDoitStatus.getKey(courseware, UserModel.instance.getLoginId()), "1");
					
					boolean finished = data.getExtras().getBoolean("finished");
					if (finished) {
						setResult(202);
						finish();
					} else {
						boolean continued = data.getExtras().getBoolean("continued");
						if (continued) {
							int coursewareId = data.getExtras().getInt("coursewareId");
							int learningSessionId = data.getExtras().getInt("learningSessionId");
							int courseId = data.getExtras().getInt("courseId");
							openFlag = false;
							continueLearnNextCw(coursewareId, courseId, learningSessionId);
						}
					}
				}
			} 
		}
	}

	/**
	 * Deletes the temporary copy named after the local file, extension included, under
	 * TEMPFILEPATH, then writes the type 1 action record that marks the item as viewed.
	 */
	private void closeFile() {
		String fileName = localFilePath.substring(localFilePath
				.lastIndexOf("/") + 1);
		File f = new File(BaseApplication.TEMPFILEPATH + fileName);
		if (f.exists()) {
			f.delete();
		}
		
		addActionDetails(1);
	}
	
	/**
	 * Moves to the item after the given one. With none it closes with 202; otherwise a stage 1
	 * item is saved as stage 2 through both stage updates, the screen is rebuilt for it by
	 * initActivity, the first tab is selected, and the info and progress are redrawn.
	 */
	private void continueLearnNextCw( int coursewareId, int courseId, int learningSessionId) {
		CoursewareInfo cw = MPLearning_SQLiteService.getNextCourseware(coursewareId, courseId, learningSessionId);
		if (cw == null) {
			setResult(202);
			finish();
		} else {
			if (cw.getStage() == 1) {
				MPLearning_SQLiteService.updateCoursewareMobilestageById(2,
						cw.getId(), cw.getLearningSessionId(),
						cw.getCourseId());
				MPLearning_SQLiteService.updateCoursewareStageByAutoId(
						cw.getAutoId(), 2);
			}
			
			initActivity(cw);
			// The history and feedback radio buttons are touched only when all three tabs exist.
			if(onlyShowDesc == null || !onlyShowDesc.equals("1")) {
				coursewareInfo.setChecked(true);
				historyTest.setChecked(false);
				feedback.setChecked(false);
				container.setCurrentItem(0, true);
			}
			initCoursewareInfo();
			refreshProgress();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Closes the download cursor and drops the reference.
		if (mCursor != null) {
			mCursor.close();
			mCursor = null;
		}
	}

	/**
	 * Completes an item that has no quiz: stage 3 is saved through both updates, a type 2 action
	 * record is written, and a result with questionnaire id -99, score 100 and status 2 is stored.
	 * Online it then uploads pending results; offline it goes straight to the mode's follow-up
	 * dialog.
	 */
	private void disposeSpecialCw() {
		MPLearning_SQLiteService.updateCoursewareMobilestageById(3, courseware.getId(),
				courseware.getLearningSessionId(), courseware.getCourseId());
		MPLearning_SQLiteService.updateCoursewareStageByAutoId(courseware.getAutoId(),
				3);

		addActionDetails(2);
		QuestionaireResultInfo qr = new QuestionaireResultInfo();
		qr.setLearningSessionId(courseware.getLearningSessionId());
		qr.setCourseId(courseware.getCourseId());
		qr.setCoursewareId(coursewareId);
		qr.setQuestionaireId(-99);
		qr.setScore(String.valueOf(100));
		qr.setStatus(2);
		qr.setPosStatus("B");
		qr.setType(0);
		qr.setContent("");
		MPLearning_SQLiteService.insertQuestionaireResult(qr);
		
		if (!UserModel.instance.isOfflineMode()) {
			sendUploadQuestionaireResultRequest();
		} else {
			if (getQuizModel().equalsIgnoreCase("game")) {
				showContinueLearnForGameDialog();
			} else if (getQuizModel().equalsIgnoreCase("doit")) {
				showDoitDialog();
			} else {
				showContinueLearnForQuizDialog();
			}
		}
	}

	/**
	 * First step of the upload chain after completion: pending results are posted and their
	 * handler continues with action details, or with none pending it goes to action details
	 * directly. The wait dialog shown here is dismissed further along the chain.
	 */
	private void sendUploadQuestionaireResultRequest() {
		List<QuestionaireResultInfo> unQr = MPLearning_SQLiteService.getQuestionaireResultListByUploaded(coursewareId,
				learningSessionId, false);
		showWaitBar();
		if (unQr != null && unQr.size() > 0) {
			HttpEngine httpEngine = new HttpEngine(
					SettingsModel.instance.getService_Url(),
					MPL_Request.getUploadJson_QuestionaireResult_Request(
							UserModel.instance.getAutoId(), unQr),
					"POST", this);
			httpEngine.setHandlerType(0);
			httpEngine
					.setHttpListener(uploadQuestionaireResultHandler);
			HttpTaskPool.getInstance().submit(httpEngine);
		} else {
			sendUploadActionDetailsRequest();
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler uploadQuestionaireResultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (canceled == true) {
				if (waitBar != null) {
					waitBar.dismiss();
				}

				if (getQuizModel().equalsIgnoreCase("game")) {
					showContinueLearnForGameDialog();
				} else if (getQuizModel().equalsIgnoreCase("doit")) {
					showDoitDialog();
				} else {
					showContinueLearnForQuizDialog();
				}
			} else {
				if (msg.what == 1) {
					Bundle bundle = msg.getData();
					byte[] data = bundle.getByteArray("resp");
					Map<String, Object> returnMap = MPL_Response
							.parseUploadQuestionaireResultResponseFromJson(data);
					if (MPL_Response.handleTimeoutandLockout(
							MPL_CoursewareActivity.this,
							HttpMsg.response_st, HttpMsg.response_msg)) {
						return;
					}

					if (returnMap != null) {
						if (HttpMsg.response_st
								.equals("0")) {
							Integer returnCount = (Integer) returnMap
									.get("returnCount");
							if (returnCount > 0) {
								MPLearning_SQLiteService
										.updateQuestionaireResultStatus(0);
							}
						}
					}
					sendUploadActionDetailsRequest();
				} else if (msg.what == 2) {
					if (waitBar != null) {
						waitBar.dismiss();
					}

					MyToast.makeText(MPL_CoursewareActivity.this, getString(R.string.msg_connect_failed),
							Toast.LENGTH_LONG).show();
					
					if (getQuizModel().equalsIgnoreCase("game")) {
						showContinueLearnForGameDialog();
					} else if (getQuizModel().equalsIgnoreCase("doit")) {
						showDoitDialog();
					} else {
						showContinueLearnForQuizDialog();
					}
				}
			}
		}
	};

	/**
	 * 上传ACTION DETAILS
	 */
	private void sendUploadActionDetailsRequest() {
		// Posts pending action records when a network exists and the request builder returns a
		// non-empty body. Without a network, or with an empty body, it dismisses the wait dialog
		// and shows the mode's follow-up dialog itself.
		if (OFUtils.isNetworkAvailable(this)) {
			String requestString = MPL_Request
					.getUploadJson_ActionDetails_Request(UserModel.instance
							.getAutoId());

			if (requestString != null && requestString.length() > 0) {
				HttpEngine httpEngine = new HttpEngine(
						SettingsModel.instance.getService_Url(),
						requestString, "POST", this);
				httpEngine.setHandlerType(0);
				httpEngine
						.setHttpListener(uploadActionDteailsHandler);
				HttpTaskPool.getInstance().submit(httpEngine);
			} else {
				if (waitBar != null) {
					waitBar.dismiss();
				}
				
				if (getQuizModel().equalsIgnoreCase("game")) {
					showContinueLearnForGameDialog();
				} else if (getQuizModel().equalsIgnoreCase("doit")) {
					showDoitDialog();
				} else {
					showContinueLearnForQuizDialog();
				}
			}
		}else {
			if (waitBar != null) {
				waitBar.dismiss();
			}
			
			if (getQuizModel().equalsIgnoreCase("game")) {
				showContinueLearnForGameDialog();
			} else if (getQuizModel().equalsIgnoreCase("doit")) {
				showDoitDialog();
			} else {
				showContinueLearnForQuizDialog();
			}
		}
	}
	
	@SuppressLint("HandlerLeak")
	private Handler uploadActionDteailsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (waitBar != null) {
				waitBar.dismiss();
			}

			if (canceled == true) {				
				if (getQuizModel().equalsIgnoreCase("game")) {
					showContinueLearnForGameDialog();
				} else if (getQuizModel().equalsIgnoreCase("doit")) {
					showDoitDialog();
				} else {
					showContinueLearnForQuizDialog();
				}
			} else {
				if (msg.what == 1) {
					Bundle bundle = msg.getData();
					byte[] data = bundle.getByteArray("resp");
					Map<String, Object> returnMap = MPL_Response
							.parseUploadActionDetailsResponseFromJson(data);
					if (MPL_Response.handleTimeoutandLockout(
							MPL_CoursewareActivity.this,
							HttpMsg.response_st, HttpMsg.response_msg)) {
						return;
					}

					if (returnMap != null) {
						if (HttpMsg.response_st
								.equals("0")) {
							Integer returnCount = (Integer) returnMap
									.get("returnCount");
							if (returnCount > 0) {
								String ids = courseware.getLearningSessionId() + "#" + courseware.getCourseId() + "#" + courseware.getId();
								MPLearning_SQLiteService.updateActionDetailsStatus(ids);
							}
						}
					}
				} else if (msg.what == 2) {

					MyToast.makeText(MPL_CoursewareActivity.this, getString(R.string.msg_connect_failed),
							Toast.LENGTH_LONG).show();
				}
				
				if (getQuizModel().equalsIgnoreCase("game")) {
					showContinueLearnForGameDialog();
				} else if (getQuizModel().equalsIgnoreCase("doit")) {
					showDoitDialog();
				} else {
					showContinueLearnForQuizDialog();
				}
			}
		}
	};

	/**
	 * Result 202 is what this screen returns on leaving, the same code used when a course ends or
	 * a continue prompt is declined.
	 */
	private void back() {
		setResult(202);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean tag;
		// The back key goes through back so it returns 202 like the title back button; other keys
		// get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			tag = true;
		} else {
			tag = super.onKeyDown(keyCode, event);
		}
		return tag;
	}

	/**
	 * Moves the pager to the tab's fixed index; the page change listener then updates the checked
	 * buttons and loads that tab's data.
	 */
	class GuideButtonClickListener implements View.OnClickListener {
		private int index = 0;

		public GuideButtonClickListener(int position) {
			index = position;
		}

		@Override
		public void onClick(View v) {
			curIndex = index;
			container.setCurrentItem(index, true);
		}
	}

	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		/**
		 * Keeps one radio button checked and loads data for the page shown: the info page is
		 * refilled, the quiz tab is fetched from the server or, for quiz type "N", reloaded
		 * locally, and the feedback tab is fetched.
		 */
		@Override
		public void onPageSelected(int index) {
			curIndex = index;
			for (int i = 0; i < buttons.length; i++) {
				if (index != i) {
					buttons[i].setChecked(false);
				} else {
					buttons[i].setChecked(true);
				}
			}

			if (index == 0) {
				initCoursewareInfo();
			} else if (index == 1) {
				if (courseware.getQuizType() != null && !courseware.getQuizType().equals("N")) {
					sendDownloadQuestionaireResult();
				} else {
					refreshPageView();
				}
			} else if (index == 2) {
				sendDownloadFeedbackRequest();
			}
		}
	}
}
