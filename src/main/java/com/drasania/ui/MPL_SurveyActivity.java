package com.drasania.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.drasania.android.survey.ISurveyConfig;
import com.drasania.android.survey.SurveyBean;
import com.drasania.android.survey.SurveyConfigFactory;
import com.drasania.android.survey.SurveyOptionBean;
import com.drasania.common.BaseApplication;
import com.drasania.common.SettingsModel;
import com.drasania.common.UserModel;
import com.drasania.db.MPLearning_SQLiteService;
import com.drasania.http.HttpEngine;
import com.drasania.http.HttpMsg;
import com.drasania.http.HttpTaskPool;
import com.drasania.http.request.MPL_Request;
import com.drasania.http.response.MPL_Response;
import com.drasania.model.ActionDetailsInfo;
import com.drasania.model.CoursewareInfo;
import com.drasania.model.QuestionaireInfo;
import com.drasania.model.QuestionaireResultInfo;
import com.drasania.mplcore.R;
import com.drasania.utils.OFUtils;
import com.drasania.utils.ResoureExchange;
import com.drasania.view.MyToast;
import com.drasania.view.MyTransparentDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MPL_SurveyActivity extends Activity {
	
	private String surveyType; //试题类型
	/**
	 * True only when the "quiztype" extra is "game" (any case); the end-of-quiz code checks it
	 * after the same "game" test to pick the dialog.
	 */
	private boolean doItFlag;//闯关标志位
	private boolean showRightAnswer; // 是否显示正确答案
	/**
	 * Radio buttons of the inflated image single-choice layout, cleared and refilled by
	 * loadSurveyScreen_image_single_pro and read by the image single-choice save path and row
	 * clicks.
	 */
	private List<RadioButton> singleRadioButtonList; 
	/**
	 * Read from the "id" extra; when positive it is preferred over questionaireResultId to look up
	 * the stored result.
	 */
	private int id_2;
	/**
	 * Defaults to -1 when the extra is missing, so only positive values trigger a result lookup.
	 */
	private int questionaireResultId;
	private CoursewareInfo courseware;
	
	/**
	 * When true, option views are made unclickable, the last page's next button reads as "back",
	 * and finishing writes no new result.
	 */
	private boolean isHistory; // 判断是不是历史试题
	private int courseId;
	private int learningSessionId;
	private QuestionaireInfo question; 
	private QuestionaireResultInfo result;
	
	// 预下一控制标志
	private boolean isQuestionaireError = false; // 无试题，显示资料解析错误不能进入考试题
	/**
	 * Both flags are reset to false by setPreAndNextButtonText on every page load; isNextEnd
	 * becomes true on the last page so the next button finalizes the quiz instead of advancing.
	 */
	private boolean isPreEnd = false; // 判断前一试题是否结束
	private boolean isNextEnd = false; // 判断后一试题是否结束
	/**
	 * Set by the wait dialog's cancel listener and cleared by showWaitBar; each HTTP handler
	 * checks it first and skips response processing while it is true.
	 */
	private boolean canceled = false; // 取消下载

	// 试题做好类型常量 
	// 1代表单选，2代表多选，3代表图片试题，4代表单选图片试题，5代表图片想法，6代表多选图片试题，7代表图片评分，8代表想法
	private static final int TYPE_SINGLE = 1;
	/**
	 * These constants mirror the string types "1" to "8" that SurveyBean.getType returns and that
	 * checkingType holds as an int; addScore uses them to decide whether the answer is graded.
	 */
	private static final int TYPE_MULTI = 2;
	private static final int TYPE_IMAGE = 3;
	private static final int TYPE_IMAGE_SINGLE = 4;
	private static final int TYPE_IMAGE_THOUGHT = 5;
	private static final int TYPE_IMAGE_MULTI = 6;
	private static final int TYPE_IMAGE_SCORE = 7;
	private static final int TYPE_TEXT = 8;

	// 定义一些和考试题相关参数
	private String standardAnswer; // 试题标准答案
	/**
	 * Captured once in onCreate and written with every action-details row as the session start.
	 */
	private String startTime; // 考试开始时间
	private String endTime = ""; // 考试结束时间
	private String standardScore; // 试题标准分数
	/**
	 * Parsed from the current SurveyBean's type by every screen builder; saveQuestionResult
	 * dispatches on it, so it always refers to the question currently on screen.
	 */
	private int checkingType; // 试题类型
	/**
	 * Key into questionScoreMap; saving the same question twice overwrites its entry instead of
	 * adding a second one.
	 */
	private String checkingSurveyId; // 试题ID
	/**
	 * Field copy of the total, set in the end dialogs so the dialog button listeners can read it
	 * after the method returns.
	 */
	private double allScore; // 试题总分
	/**
	 * Both come from the questionnaire strings only when no saved result is shown; isPass compares
	 * a total against total_score * pass_rate, e.g. 100 * 0.6 gives a threshold of 60.
	 */
	private double total_score; // 考试总分
	private double pass_rate; // 通过率
	/**
	 * Added to the map total in getAllScore when status is 1, and reduced in addScore when an
	 * already answered question is answered again.
	 */
	private double surveyHistoryAllScore; // 历史试题分
	private SurveyBean surveyBean;
	private int type;
	/**
	 * One entry per question id holding its earned score as a string; getAllScore sums the values,
	 * so moving back and forth between questions never counts a question twice.
	 */
	private Map<String, String> questionScoreMap; // 答题结果集合(checkingSurveyId, score)
	/**
	 * Chooses whether options are editable, whether parsed content carries history, and whether
	 * the result row is inserted or updated.
	 */
	private int status; // 0-做题 1-看历史 2-看详情
	/**
	 * Created lazily by showWaitBar and reused; every path that ends a network step dismisses it
	 * before showing a dialog or the question.
	 */
	private Dialog waitBar;
	/**
	 * Scratch list cleared before each multi-choice save; its order follows the checkbox order,
	 * which fixes the "#"-joined answer order.
	 */
	private ArrayList<Integer> multiCheckedOptionIdList; // 多选选项的集合
	/**
	 * Filled by the text and inflated image multi-choice builders with checkbox ids 1..n, and
	 * cleared by them before refilling.
	 */
	private List<CheckBox> multiCheckBoxList;
	/**
	 * Holds the parsed question sequence and the collected answers; navigation asks it for the
	 * previous or next SurveyBean and saving asks it for the serialized result content.
	 */
	private ISurveyConfig iSurveyConfig;
	/**
	 * Raw questionnaire text, taken from the saved result when one was requested and found,
	 * otherwise from the questionnaire row.
	 */
	private String content; // 考试内容
	
	// 图片试题定义参数
	private DisplayImageOptions surveyOptions;
	
	/**
	 * Defaults to -1 when missing; it keys the courseware, questionnaire and result lookups.
	 */
	private int coursewareId;

	// 下载试题线程。
	@SuppressLint("HandlerLeak")
	private Handler questionHandler = new Handler() {
		// Receives the download response on the main thread: what 1 carries the body under "resp",
		// what 2 signals a connection failure; unless cancelled or stopped by the timeout check,
		// every path ends by loading the question from the local store.
		@Override
		public void handleMessage(Message msg) {
			// Dismissed before anything else so the spinner never outlives the response, including
			// the cancelled case.
			if (waitBar != null) {
				waitBar.dismiss();
			}
			if (canceled) {
			} else {
				if (msg.what == 1) { // 连接服务器成功
					@SuppressWarnings("rawtypes")
					Map resultMap = MPL_Response
							.parseDownloadQuestionaireResponseFromJson(msg
									.getData().getByteArray("resp"));
					// A true return stops here, so no question is loaded after a timeout or
					// lockout response.
					if (MPL_Response.handleTimeoutandLockout(
							MPL_SurveyActivity.this, HttpMsg.response_st,
							HttpMsg.response_msg)) {
						return;
					} else if (resultMap == null) {
						MyToast.makeText(MPL_SurveyActivity.this,
								R.string.msg_download_question_failed,
								Toast.LENGTH_LONG).show();
					} else {
						// Status "0" is treated as success and needs no message; loading continues
						// below either way.
						if (HttpMsg.response_st.equals("0")) {
							@SuppressWarnings("unused")
							Integer returnCount = (Integer) resultMap
									.get("returnCount");

						} else {
							// A non-empty server message is shown as is; otherwise a generic
							// download-failure string is used.
							if ((HttpMsg.response_msg != null)
									&& !"".equals(HttpMsg.response_msg)) {

								MyToast.makeText(MPL_SurveyActivity.this,
										HttpMsg.response_msg,
										Toast.LENGTH_LONG).show();
							} else {
								MyToast.makeText(MPL_SurveyActivity.this,
										R.string.msg_download_question_failed,
										Toast.LENGTH_LONG).show();
							}
						}
					}
				} else if (msg.what == 2) { // 连接服务器失败
					// 无网络提示无网络
					if(!UserModel.instance.isOfflineMode()){
						// The connection-failure toast is suppressed in offline mode; the local
						// questionnaire is still loaded after it.
						MyToast.makeText(MPL_SurveyActivity.this,
								getString(R.string.msg_connect_failed),
								Toast.LENGTH_LONG).show();
					}

				}
				
				// 无论联网还是未联网，都是要加载本地试题
				initSuveryQuestion();
				
			}

		}
	};

	/**
	 * 发送下载问卷内容。
	 */
	private void sendDownloadQuestionaireRequest() {
		// 判断是否有网络
		if (OFUtils.isNetworkAvailable(MPL_SurveyActivity.this)) {
			// 离线模式，直接跳转初始化试题页面，加载本地试题。
			if (UserModel.instance.isOfflineMode()) {
				// Offline mode skips the server even when a network is available and goes straight
				// to the local questionnaire.
				initSuveryQuestion();
				return;
			}
			// Showing the wait bar also resets canceled, so a previous cancellation does not
			// swallow this response.
			showWaitBar();
			// The request body carries the user id, the courseware's learning session and course
			// ids and coursewareId; courseware must already be loaded by getRequestDate.
			HttpEngine g_httpEngine = new HttpEngine(
					SettingsModel.instance.getService_Url(),
					MPL_Request.getDownloadJson_Questionaire_Request(
							UserModel.instance.getAutoId(),
							courseware.getLearningSessionId(),
							courseware.getCourseId(), coursewareId), "POST",
					MPL_SurveyActivity.this);
			g_httpEngine.setHandlerType(0);
			g_httpEngine.setHttpListener(questionHandler);
			// The request runs asynchronously in the pool; its result arrives in questionHandler,
			// which dismisses the wait bar and loads the question.
			HttpTaskPool.getInstance().submit(g_httpEngine);
		} else {
			// 无网络提示无网络
			if(!UserModel.instance.isOfflineMode()){
				// Without a network only the toast differs by mode; the local questionnaire is
				// loaded in both.
				MyToast.makeText(MPL_SurveyActivity.this,
					getString(R.string.login_error_net), Toast.LENGTH_SHORT).show();
			}
			initSuveryQuestion();
		}
	}

	/**
	 * 初始化考试页面。
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The custom title feature has to be requested before setContentView, so the order of
		// these calls matters.
		super.onCreate(savedInstanceState);// 自定义表头
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_survey);
		// The default title layout can be replaced by the "title_style" application metadata,
		// mapped to a layout id through ResoureExchange; a null or empty value keeps the default.
		int title_style = R.layout.mpl_title;
		String demoStr = BaseApplication.instance
				.getMetaDataValueFromAppByKey("title_style");
		if (demoStr != null && !"".equals(demoStr))
			title_style = ResoureExchange.getInstance(this).getLayoutId(
					demoStr);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				title_style);
		// The extras must exist; a "quiztype" of "game" in any case selects game mode, any other
		// value selects the test mode.
		surveyType = getIntent().getExtras().getString("quiztype");
		if(surveyType.equalsIgnoreCase("game")){
			doItFlag = true;//是闯关
		}else{
			doItFlag = false;//是测评
		}
		// Defaults to false, so correct-answer markers appear only when the caller asks for them.
		showRightAnswer = getIntent().getExtras().getBoolean("showrightanswer", false);
		initTitle();
		// getRequestDate must run before initSuveryInfo, which relies on the ids and the
		// courseware it loads.
		startTime = OFUtils.getCurrentDateTime();
		getRequestDate();
		initSuveryInfo();
	}
	
	/**
	 * 获得请求参数。
	 */
	private void getRequestDate(){
		// Some ids use getIntExtra with -1 as default while others read the extras Bundle, where a
		// missing int yields 0.
		Intent intent = getIntent();
		coursewareId = intent.getIntExtra("coursewareId", -1);
		learningSessionId = intent.getExtras().getInt("learningSessionId");
		courseId = intent.getExtras().getInt("courseId");
		isHistory = intent.getExtras().getBoolean("isHistory");
		id_2 = intent.getExtras().getInt("id");
		questionaireResultId = intent.getIntExtra("questionaireResultId", -1);
		type = intent.getIntExtra("type", 0);
		status = intent.getIntExtra("status", 0);
		// The courseware is looked up by all three ids and is needed later for requests, result
		// rows and action details.
		courseware = MPLearning_SQLiteService.getCoursewareById(
				coursewareId, learningSessionId, courseId);
	}
	
	/**
	 * 初始化试题信息。
	 */
	private void initSuveryInfo(){
		// Created once per activity; every question, navigation step and result serialization
		// passes through this object.
		iSurveyConfig = SurveyConfigFactory.getInstance(2);
		multiCheckedOptionIdList = new ArrayList<Integer>();
		multiCheckBoxList = new ArrayList<CheckBox>();
		singleRadioButtonList = new ArrayList<RadioButton>();
		questionScoreMap = new HashMap<String, String>();
		// Read before branching so the local questionnaire is known when there is no network or
		// the app is offline.
		question = MPLearning_SQLiteService
				.getQuestionaireByCoursewareId(coursewareId);
		// Status 0 means a new attempt: offline uses only the local questionnaire; online with a
		// network downloads first and then loads locally; online without a network falls back to
		// the local copy or disables navigation.
		if (status == 0) { // 直接点击Quize
			if(UserModel.instance.isOfflineMode()){ //当前是离线模式。
				if(question != null && question.getAutoId()>0){
					initSuveryQuestion();
				}else{
					// 未联网，就提示无网络。
					if(!UserModel.instance.isOfflineMode()){
						MyToast.makeText(MPL_SurveyActivity.this,
								getString(R.string.login_error_net),
								Toast.LENGTH_SHORT).show();
					}
					// With nothing to show, navigation is disabled and the error flag makes
					// leaving the screen write no result.
					setButtonWhenNoQuestionaire();
				}
			}else{
				// 判断是否有网络， 如果有网络就去服务器下载
				if (OFUtils.isNetworkAvailable(MPL_SurveyActivity.this)) {
					// The download's handler loads the question afterwards, so nothing else
					// happens here.
					sendDownloadQuestionaireRequest();
					// 无网请求加载本地试题
				} else {
					// 已下载就加载已下载试题
					if (question != null && question.getAutoId() > 0) {
						initSuveryQuestion();
					} else {
						// 未联网，就提示无网络。
						if(!UserModel.instance.isOfflineMode()){
							MyToast.makeText(MPL_SurveyActivity.this,
									getString(R.string.login_error_net),
									Toast.LENGTH_SHORT).show();
						}
						setButtonWhenNoQuestionaire();
					}
				}
			}
		} else {
			// For viewing a past attempt the result row is found by id_2 first, otherwise by
			// questionaireResultId; type is passed to the lookup in both cases.
			if (id_2 > 0) {
				result = MPLearning_SQLiteService
						.getQuestionaireResultById(id_2, 0, type);
			} else if (questionaireResultId > 0) {
				result = MPLearning_SQLiteService
						.getQuestionaireResultById(0, questionaireResultId,
								type);
			}

			// The same decision tree as for a new attempt, but it checks for a stored result
			// instead of a questionnaire.
			if(UserModel.instance.isOfflineMode()){
				if(result != null && result.getId()>0){
					initSuveryQuestion();
				}else{
					if(!UserModel.instance.isOfflineMode()){
						MyToast.makeText(MPL_SurveyActivity.this,
								getString(R.string.login_error_net),
								Toast.LENGTH_SHORT).show();
					}
					setButtonWhenNoQuestionaire();
				}
			}else{
				
				// 未联网或已下载 就加载已下载的历史试题
				if (OFUtils.isNetworkAvailable(MPL_SurveyActivity.this)) {
					sendDownloadQuestionaireRequest();
					// 无网请求加载本地试题
				} else {
					// 已下载就加载已下载试题
					if (result != null && result.getId() > 0) {
						initSuveryQuestion();
					} else {
						// 未联网，就提示无网络。
						if(!UserModel.instance.isOfflineMode()){
							MyToast.makeText(MPL_SurveyActivity.this,
									getString(R.string.login_error_net),
									Toast.LENGTH_SHORT).show();
						}
						setButtonWhenNoQuestionaire();
					}
				}
			
			}
			
		}
	}
	
	/**
	 * 试题无法显示。
	 */
	private void setButtonWhenNoQuestionaire(){
		// Disables and greys both navigation buttons and marks the quiz as unusable;
		// saveTestResult and the back button then finish without storing a score.
		TextView next_button = (TextView) this
				.findViewById(R.id.survey_nextsurvey);
		TextView pre_button = (TextView) this
				.findViewById(R.id.survey_back);
		next_button.setEnabled(false);
		pre_button.setEnabled(false);
		next_button
				.setTextColor(getResources()
						.getColor(
								R.color.survey_centertab_textcolor));
		pre_button
				.setTextColor(getResources()
						.getColor(
								R.color.survey_centertab_textcolor));
		isQuestionaireError = true;
	}
	

	/**
	 * 初始化考试题目。
	 */
	private void initSuveryQuestion() {

		   // Called both directly and from the download handler, so it dismisses the wait bar
		   // itself in case one is still showing.
		   if (waitBar != null) {
			   waitBar.dismiss();
		   }

		   // Queries the store again when the first read found no questionnaire, so a row present
		   // now but not at the first query is used.
		   if(question == null || question.getAutoId() <= 0){
			   question = MPLearning_SQLiteService.getQuestionaireByCoursewareId(coursewareId);
		   }

		   // A found result supplies its own stored content; total_score and pass_rate are then
		   // left at their current values, which are 0 unless set earlier.
		   if ((id_2 > 0 || questionaireResultId > 0) && result != null) {
			   content = result.getContent();
		   } else {
			   if(question != null && question.getAutoId() > 0){
				   content = question.getContent();
			       // Both strings must parse as numbers, e.g. "100" and "0.6", or parseDouble
			       // throws.
			       total_score = Double.parseDouble(question.getTotalScore());
			       pass_rate = Double.parseDouble(question.getPassRate());
			   }
		   }

		   // Empty or missing content leaves the initial layout untouched and loads no question.
		   if (!(content == null || content.length() <= 0)) {
			   // Only the history view (status 1) asks the parser to include history data; doing
			   // the quiz and viewing details both parse without it.
			   if (status == 0) { // 做题
				   surveyBean = iSurveyConfig.getSurveyQuestionContent(content, false);
			   } else if (status == 1) { // 看历史
				   surveyBean = iSurveyConfig.getSurveyQuestionContent(content, true);
			   } else if (status == 2) { // 看详情
				   surveyBean = iSurveyConfig.getSurveyQuestionContent(content, false);
			   }
			   
			   loadSurveyQuestion();
		   } 
	}

	/**
	 * 加载考试题目。
	 */
	private void loadSurveyQuestion() {
         // This local type shadows the int field of the same name; it holds the question's type
         // string such as "1" or "4".
         String type = surveyBean == null ? null : surveyBean.getType();
          // A missing bean or a blank type means there is no question: navigation is disabled and
          // the message depends on game versus test mode.
          if (surveyBean == null || (type == null || "".equals(type))) {
		   // 关闭下一试题按钮和上一试题按钮
		   setButtonWhenNoQuestionaire();
		   int resId;
		   if (surveyType != null && !surveyType.equals("")
				   && surveyType.equalsIgnoreCase("game")) {
			   resId = R.string.msg_no_game_content;
		   } else {
			   resId = R.string.msg_no_testquestion_content;
		   }
	       MyToast.makeText(this, resId, Toast.LENGTH_LONG).show();
	      } else {
		   // The parser can flag the content as malformed; the screen then stays put with
		   // navigation disabled.
		   if (surveyBean != null && surveyBean.isQuestionaireError() == true) {
		    // 关闭下一试题按钮和上一试题按钮
			setButtonWhenNoQuestionaire();
		    MyToast.makeText(this, R.string.msg_testquestion_format_wrong_not_display, Toast.LENGTH_LONG).show();
		   } else {
				// 增加考试页面
				if ("1".equals(type)) { //单选
					// Types 4 and 6 use the fixed three-slot layouts only for the "rev1.0" style
					// and the inflated list layouts for any other or blank style; types outside 1
					// to 8 change nothing.
					loadSurveyScreen_single();
				} else if ("2".equals(type)) { //多选
					loadSurveyScreen_multi();
				} else if ("3".equals(type)) { //图片试题
					loadSurveyScreen_image();
				} else if ("4".equals(type)) { //单选图片试题
					if (surveyBean.getDefaultStyle() != null
							&& !"".equals(surveyBean.getDefaultStyle())) {
						if ("rev1.0".equals(surveyBean
								.getDefaultStyle())) {
							loadSurveyScreen_image_single();
						} else {
							loadSurveyScreen_image_single_pro();
						}
					} else {
						loadSurveyScreen_image_single_pro();
					}
				} else if ("6".equals(type)) { //多选图片试题
					if (surveyBean.getDefaultStyle() != null
							&& !"".equals(surveyBean.getDefaultStyle())) {
						if ("rev1.0".equals(surveyBean
								.getDefaultStyle())) {
							loadSurveyScreen_image_multi();
						} else {
							loadSurveyScreen_image_multi_prd();
						}
					} else {
						loadSurveyScreen_image_multi_prd();
					}
				} else if ("5".equals(type)) { //图片想法
					loadSurveyScreen_image_thought();
				} else if ("7".equals(type)) { //图片评分
					loadSurveyScreen_image_score();
				} else if ("8".equals(type)) { //想法
					loadSurveyScreen_text();
				}
		   }
       }
  }

	/**
	 * 初始化标题
	 */
	private void initTitle() {
		// 右侧不显示任何按钮或者更多按钮
		ImageView rightButton = (ImageView) findViewById(R.id.titleRightButton);
		// The right-hand title button is hidden on every screen of this activity.
		rightButton.setVisibility(View.INVISIBLE);

		TextView title = (TextView) findViewById(R.id.titleText);
		// Each screen builder calls this again after setContentView, so the title text follows the
		// current mode on every page.
		if(surveyType != null && !surveyType.equals("")
				&& surveyType.equalsIgnoreCase("game")){
			title.setText(getString(R.string.title_activity_game));
		}else{
			title.setText(getString(R.string.title_activity_quiz));
		}
	}

	/**
	 * Builds a text single-choice page with one RadioButton per option inside the layout's
	 * RadioGroup; ids 1..n let the checked id serve directly as the 1-based answer number.
	 */
	private void loadSurveyScreen_single() {
		setContentView(R.layout.survey_single);
		initTitle();
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.survey_single);

		TextView tv_mark = (TextView) findViewById(R.id.tv_mark);
		TextView page = (TextView) findViewById(R.id.pageNum);

		// 显示题号
		checkingSurveyId = surveyBean.getCheckingSurveyId();
		// checkingType must be set before any save runs, since saveQuestionResult dispatches on
		// it.
		checkingType = Integer.parseInt(surveyBean.getType());

		String questionTitle = surveyBean.getQuestionTitle();
        standardAnswer = surveyBean.getAnswer();
		// A null or empty score counts as "0", so a correct answer still adds 0 to the total.
		if ("".equals(surveyBean.getScore()) || surveyBean.getScore() == null) {
			standardScore = "0";
		} else {
			standardScore = surveyBean.getScore();
		}

		String nav = surveyBean.getNav();

		ArrayList<SurveyOptionBean> optionBeanList = surveyBean.getOptions();
		if (optionBeanList != null) {
			int size = optionBeanList.size();
			// An empty option list marks the quiz as unusable but the page is still drawn.
			if (size == 0) {
				isQuestionaireError = true;
			}
			for (int i = 0; i < size; i++) {
				LayoutParams param = new LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				param.bottomMargin = 15;
				RadioButton radioButton = new RadioButton(MPL_SurveyActivity.this);
				radioButton.setLayoutParams(param);
				// Detail view and history make the options read-only.
				if (status == 2 || isHistory) {
					radioButton.setClickable(false);
				}
			    radioButton.setId(i + 1);
				// The standard answer for single choice is one option number as text, e.g. "2"
				// marks the second option.
				boolean isAnswerOption = standardAnswer.equals("" + (i+1));
				
				// The marker is appended only when correct answers are shown; e.g. the title
				// "Paris" plus " [√]" gets blue from index 5 to 9 and grey from 0 to 5.
				SpannableString spStr = null;
				spStr =  new SpannableString(optionBeanList.get(i)
						.getAnswerTitle() +  ((showRightAnswer && isAnswerOption) ? rightFlag : ""));
				if (showRightAnswer && isAnswerOption) {
					spStr.setSpan(new ForegroundColorSpan(Color.BLUE), optionBeanList.get(i)
					.getAnswerTitle().length(), optionBeanList.get(i)
					.getAnswerTitle().length() + rightFlag.length(),
					SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				spStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_black_grey)),0,optionBeanList.get(i).getAnswerTitle().length(),SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
				
				radioButton.setText(spStr);
				// An option starts checked when the stored option is flagged "1" or the bean's
				// finished answer equals its number; getFinishAnswer must not be null.
				if ("1".equals(optionBeanList.get(i).getOption_checked())
						|| (surveyBean.getFinishAnswer().equals(i + 1 + ""))) {
					radioButton.setChecked(true);
					// tv_mark shows the stored input text of the checked option.
					tv_mark.setText(optionBeanList.get(i).getOption_input());
				}
				radioGroup.addView(radioButton);
			}

			// 显示页码
			String[] strs = nav.split("/");
			// nav has the form "current/total", e.g. "3/10" is shown as "3 / 10"; it must contain
			// a slash or strs[1] fails.
			page.setText(new StringBuilder(strs[0]).append(" / ").append(strs[1]));

			TextView survey_id = (TextView) findViewById(R.id.survey_id);
			// The question label is the localized word followed by the question id.
			survey_id.setText(new StringBuilder(getString(R.string.question))
					.append(" ").append(checkingSurveyId));

			TextView survey_title = (TextView) findViewById(R.id.survey_title);
			survey_title.setText(questionTitle);
			survey_title.setTextColor(getResources().getColor(R.color.color_black_grey));
			
			ImageView descImageview=(ImageView)findViewById(R.id.desc_img);
			  // The description image is shown only for a non-empty URL and is requested at the
			  // placeholder's size.
			  if(surveyBean.getQuestionImageDescUrl()!=null&&!"".equals(surveyBean.getQuestionImageDescUrl())){
				descImageview.setVisibility(View.VISIBLE);
				dynamicLoadBackground(
							R.drawable.game_default_img2, true,
							surveyBean.getQuestionImageDescUrl(), descImageview);
			}else{
				descImageview.setVisibility(View.GONE);
			}

			// 判断是否是最后一道题
			setPreAndNextButtonText(nav);
		}
	}

	private void loadSurveyScreen_multi() {
		// Clearing first keeps checkboxes from the previous question out of the answer that
		// saveMultiChoiceResult collects.
		multiCheckBoxList.clear();
		setContentView(R.layout.survey_multi);
		initTitle();
		TextView survey_id = (TextView) findViewById(R.id.survey_id);
		TextView survey_title = (TextView) findViewById(R.id.survey_title);
		TextView page = (TextView) findViewById(R.id.pageNum);
		
		LinearLayout multi_layout = (LinearLayout) findViewById(R.id.multi_layout);
		// 显示题号
		checkingSurveyId = surveyBean.getCheckingSurveyId();
		checkingType = Integer.parseInt(surveyBean.getType());

		String questionTitle = surveyBean.getQuestionTitle();

		standardAnswer = surveyBean.getAnswer();
		
		// Multi-choice standard answers are option numbers joined by "#", e.g. "1#3".
		String[] rightAnswerOps = OFUtils.breakStr2Array(standardAnswer, "#");
		if ("".equals(surveyBean.getScore()) || surveyBean.getScore() == null) {
			standardScore = "0";
		} else {
			standardScore = surveyBean.getScore();
		}

		String nav = surveyBean.getNav();

		ArrayList<SurveyOptionBean> optionBeanList = surveyBean.getOptions();
		if (optionBeanList != null) {
			int size = optionBeanList.size();
			if (size == 0) {
				isQuestionaireError = true;
			}
			for (int i = 0; i < size; i++) {
				LayoutParams param = new LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				param.bottomMargin = 15;
				CheckBox cb = new CheckBox(MPL_SurveyActivity.this);
				cb.setLayoutParams(param);
			    cb.setId(i + 1);
			    
			    if (status == 2 || isHistory) {
					cb.setClickable(false);
				}
				// Each option gets a hidden TextView below it that holds the stored input text
				// when the option was checked.
				final TextView tv_mark = new TextView(MPL_SurveyActivity.this);
				tv_mark.setSingleLine();
				tv_mark.setVisibility(View.GONE);
				
				// With "1#3", options 1 and 3 are flagged as correct, so only they receive the
				// marker.
				boolean isAnswerOption = false ;
				       if(rightAnswerOps != null){
				    	   for(int j = 0; j < rightAnswerOps.length; j++){
				    		   if(rightAnswerOps[j] != null && rightAnswerOps[j].equals("" + (i+1))){
				    			   isAnswerOption = true;
				    			   break;
				    		   }
				    	   }
				       }
				
				SpannableString spStr = new SpannableString(optionBeanList.get(i).getAnswerTitle() + ((showRightAnswer && isAnswerOption) ? rightFlag :""));
				if(showRightAnswer && isAnswerOption){
				     spStr.setSpan(new ForegroundColorSpan(Color.BLUE), optionBeanList.get(i).getAnswerTitle().length(), optionBeanList.get(i).getAnswerTitle().length() + rightFlag.length(),
				                SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				spStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_black_grey)),0,optionBeanList.get(i).getAnswerTitle().length(),SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
				cb.setText(spStr);
				
				// Unlike single choice, only the stored checked flag decides the preset; the
				// finished answer is not consulted.
				if ("1".equals(optionBeanList.get(i).getOption_checked())) {
					cb.setChecked(true);
					tv_mark.setText(optionBeanList.get(i).getOption_input());
					tv_mark.setTextColor(getResources().getColor(R.color.color_black_grey));
				}

				multi_layout.addView(cb);
				multi_layout.addView(tv_mark);
				// The list keeps checkboxes in option order with ids 1..n, which
				// saveMultiChoiceResult turns into the "#"-joined answer.
				multiCheckBoxList.add(cb);

				
			}

			// 显示页码
			String[] strs = nav.split("/");
			page.setText(new StringBuilder(strs[0]).append(" / ").append(strs[1]));

			survey_id.setText(new StringBuilder(getString(R.string.question))
					.append(" ").append(checkingSurveyId));

			survey_title.setText(questionTitle);

			ImageView descImageview=(ImageView)findViewById(R.id.desc_img);
			  if(surveyBean.getQuestionImageDescUrl()!=null&&!"".equals(surveyBean.getQuestionImageDescUrl())){
				descImageview.setVisibility(View.VISIBLE);
				dynamicLoadBackground(
							R.drawable.game_default_img2, true,
							surveyBean.getQuestionImageDescUrl(), descImageview);
			}else{
				descImageview.setVisibility(View.GONE);
			}
			
			// 判断是否是最后一道题
			setPreAndNextButtonText(nav);
		}

	}
	
	
	
	/**
	 * 加载图片，url为空时显示默认图片。
	 */
	private void dynamicLoadBackground(int picId,boolean hasPrama,String url,ImageView view){
		// Rebuilt on each call: the given drawable is used while loading and for an empty URI, and
		// images are cached in memory and on disk.
		surveyOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(picId).showImageForEmptyUri(picId) // 空url图片显示项
				.cacheInMemory(true) // 使用内存缓存
				.cacheOnDisk(true) // 使用磁盘缓存
				.build();
		
        // With hasPrama the thumbnail is requested at the pixel size of the decoded placeholder,
        // e.g. a 200x150 bitmap gives "?imageMogr2/thumbnail/200x150!".
        if(hasPrama){
	        Bitmap bmp=BitmapFactory.decodeResource(getResources(), picId);
			int width=bmp.getWidth();
			int height=bmp.getHeight();
			// Null, empty and the literal text "null" all count as no URL; the placeholder bitmap
			// is then set directly without the image loader.
			if(url==null||url.equals("")||url.equals("null")){
				Bitmap bitmap2 = BitmapFactory.decodeResource(getResources(), picId);
				view.setImageBitmap(bitmap2);
			}else{
				String param = "?imageMogr2/thumbnail/" + width + "x" + height
						+ "!";
				String s = url + param;
				ImageLoader.getInstance().displayImage(
						s, view, surveyOptions);
			}
		}else{
		    // Without hasPrama only a width is requested, taken from the screen, e.g. 1080 gives
		    // "?imageMogr2/thumbnail/1080x".
		    DisplayMetrics dm = new DisplayMetrics();
		    getWindowManager().getDefaultDisplay().getMetrics(dm);
		    int screenWidth =dm.widthPixels;
		    Log.e("width", screenWidth+"**************");
			if(url==null||url.equals("")||url.equals("null")){
				Bitmap bitmap2 = BitmapFactory.decodeResource(getResources(), picId);
				view.setImageBitmap(bitmap2);
			}else{
				String param = "?imageMogr2/thumbnail/" + screenWidth + "x"
						;
				String s = url + param;
				ImageLoader.getInstance().displayImage(
						s, view, surveyOptions);
			}
		}
	}

	/**
	 * 加载图片试题。
	 */
	private void loadSurveyScreen_image() {
		// Image-only question with no input; addScore later grants its full score whatever the
		// user does.
		setContentView(R.layout.survey_image);
		initTitle();
		checkingSurveyId = surveyBean.getCheckingSurveyId();
		checkingType = Integer.parseInt(surveyBean.getType());
		
		ImageView question_bg=(ImageView)findViewById(R.id.question_bg);
		
		// The background is sized to the screen width.
		dynamicLoadBackground(
				R.drawable.game_default_img1, false,
				surveyBean.getBgImageUrl(), question_bg);
				
		standardAnswer = surveyBean.getAnswer();
		
		if ("".equals(surveyBean.getScore()) || surveyBean.getScore() == null) {
			standardScore = "0";
		} else {
			standardScore = surveyBean.getScore();
		}

		TextView page = (TextView) findViewById(R.id.pageNum);
		String nav = surveyBean.getNav();
		// Same "current/total" navigation text as on the other pages.
		String[] strs = nav.split("/");
		page.setText(new StringBuilder(strs[0]).append(" / ").append(strs[1]));

		setPreAndNextButtonText(nav);
	}

	/**
	 * Fixed three-slot image single choice for the "rev1.0" style: only the first three options
	 * are used, each stored as the tag of its RadioButton.
	 */
	private void loadSurveyScreen_image_single(){
		setContentView(R.layout.survey_image_single);
		initTitle();
		checkingSurveyId = surveyBean.getCheckingSurveyId();
		checkingType = Integer.parseInt(surveyBean.getType());
		ImageView question_bg=(ImageView)findViewById(R.id.question_bg);
		dynamicLoadBackground(R.drawable.game_default_img1,false,surveyBean.getBgImageUrl(), question_bg);

		FrameLayout fram1 = (FrameLayout)this.findViewById(R.id.fram1);
		RadioButton option1 = (RadioButton) this
				.findViewById(R.id.single_option1);
		ImageView option1_img = (ImageView) this.findViewById(R.id.option1_img);
		
		FrameLayout fram2 = (FrameLayout)this.findViewById(R.id.fram2);
		RadioButton option2 = (RadioButton) this
				.findViewById(R.id.single_option2);
		ImageView option2_img = (ImageView) this.findViewById(R.id.option2_img);
		
		FrameLayout fram3 = (FrameLayout)this.findViewById(R.id.fram3);
		RadioButton option3 = (RadioButton) this
				.findViewById(R.id.single_option3);
		ImageView option3_img = (ImageView) this.findViewById(R.id.option3_img);
				
		ArrayList<SurveyOptionBean> optionBeanList = surveyBean.getOptions();
		if (optionBeanList != null) {
			int size = optionBeanList.size();
			// With no options all three slots are hidden; with any options all three are shown.
			if (size == 0) {
				isQuestionaireError = true;
				fram1.setVisibility(View.GONE);
				fram2.setVisibility(View.GONE);
				fram3.setVisibility(View.GONE);
			}else{
				fram1.setVisibility(View.VISIBLE);
				fram2.setVisibility(View.VISIBLE);
				fram3.setVisibility(View.VISIBLE);
			}
			for (int i = 0; i < size; i++) {
				if (i == 0) {
					option1.setTag(optionBeanList.get(i));
					dynamicLoadBackground(
							R.drawable.survey_option_default_img, true,
							optionBeanList.get(i).getImageUrl(), option1_img);

					// Presets follow the same rule as text single choice: stored flag "1" or a
					// finished answer equal to the slot number.
					if ("1".equals(optionBeanList.get(i).getOption_checked())
							|| (surveyBean.getFinishAnswer().equals(i + 1 + ""))) {
						option1.setChecked(true);
					}
				} else if (i == 1) {
					option2.setTag(optionBeanList.get(i));
					
					dynamicLoadBackground(
							R.drawable.survey_option_default_img, true,
							optionBeanList.get(i).getImageUrl(), option2_img);

					if ("1".equals(optionBeanList.get(i).getOption_checked())
							|| (surveyBean.getFinishAnswer().equals(i + 1 + ""))) {
						option2.setChecked(true);
					}
				} else if (i == 2) {
					option3.setTag(optionBeanList.get(i));
					dynamicLoadBackground(
							R.drawable.survey_option_default_img, true,
							optionBeanList.get(i).getImageUrl(), option3_img);

					if ("1".equals(optionBeanList.get(i).getOption_checked())
							|| (surveyBean.getFinishAnswer().equals(i + 1 + ""))) {
						option3.setChecked(true);
					}
				}
			}

			// Read-only in detail view and history.
			if (status == 2 || isHistory) {
				option1.setClickable(false);
				option2.setClickable(false);
				option3.setClickable(false);
			}
			
			// These assignments happen only when an option list exists, so with a null list
			// standardAnswer and the navigation keep their previous state.
			standardAnswer = surveyBean.getAnswer();
			if ("".equals(surveyBean.getScore()) || surveyBean.getScore() == null) {
				standardScore = "0";
			} else {
				standardScore = surveyBean.getScore();
			}

			TextView page = (TextView) findViewById(R.id.pageNum);
			String nav = surveyBean.getNav();
			String[] strs = nav.split("/");
			page.setText(new StringBuilder(strs[0]).append(" / ").append(strs[1]));
			setPreAndNextButtonText(nav);
		}
	}
	
	/**
	 * Image single choice for non-"rev1.0" styles: one inflated row per option, each holding a
	 * RadioButton and an image.
	 */
	private void loadSurveyScreen_image_single_pro() {
		setContentView(R.layout.survey_image_single_pro);
		initTitle();
		// Cleared after the new layout is set and before rows are added, so only this question's
		// buttons remain.
		singleRadioButtonList.clear();
		checkingSurveyId = surveyBean.getCheckingSurveyId();
		checkingType = Integer.parseInt(surveyBean.getType());
		ImageView question_bg = (ImageView) findViewById(R.id.question_bg);
		dynamicLoadBackground(R.drawable.game_default_img1, false, surveyBean.getBgImageUrl(), question_bg);
		
		TextView survey_id = (TextView) findViewById(R.id.survey_id);
		survey_id.setText(new StringBuilder(getString(R.string.question)).append(" ").append(checkingSurveyId));
		
		TextView survey_title = (TextView) findViewById(R.id.survey_title);
		survey_title.setText(surveyBean.getQuestionTitle());
		
		ImageView descImageview = (ImageView) findViewById(R.id.desc_img);
		if(surveyBean.getQuestionImageDescUrl() != null && !"".equals(surveyBean.getQuestionImageDescUrl())){
			descImageview.setVisibility(View.VISIBLE);
			dynamicLoadBackground(R.drawable.game_default_img2, true,surveyBean.getQuestionImageDescUrl(), descImageview);
		}else{
			descImageview.setVisibility(View.GONE);
		}
		
		LinearLayout radioGroup = (LinearLayout) findViewById(R.id.options_lnl);
		ArrayList<SurveyOptionBean> optionBeanList = surveyBean.getOptions();
		if (optionBeanList != null) {
			int size = optionBeanList.size();
			if (size == 0) {
				isQuestionaireError = true;
			}
			
			for (int i = 0; i < size; i++) {
				View optionView = LayoutInflater.from(MPL_SurveyActivity.this).inflate(R.layout.listview_survey_single_option_item, null);
				// Row and RadioButton get the same tag i + 1, so a row click can find its button
				// and the saved option number is read from the tag.
				optionView.setTag(i + 1); //组件tag
				RadioButton radioButton = (RadioButton) optionView.findViewById(R.id.single_option_btn);
				radioButton.setTag(i + 1); //组件tag
				if (status == 2 || isHistory) {
					radioButton.setClickable(false);
				}
				// Presets use the stored flag or the finished answer, as in the other
				// single-choice pages.
				if ("1".equals(optionBeanList.get(i).getOption_checked()) || (surveyBean.getFinishAnswer().equals(i + 1 + ""))) {
					radioButton.setChecked(true);
				}
				ImageView radioImg = (ImageView) optionView.findViewById(R.id.option_img);
				dynamicLoadBackground(R.drawable.survey_option_default_img, true,optionBeanList.get(i).getImageUrl(), radioImg);
				radioGroup.addView(optionView);
				// The list order matches option order, which hasCheckedSingleRadio and the save
				// method iterate.
				singleRadioButtonList.add(radioButton);
			}

			standardAnswer = surveyBean.getAnswer();
			if ("".equals(surveyBean.getScore()) || surveyBean.getScore() == null) {
				standardScore = "0";
			} else {
				standardScore = surveyBean.getScore();
			}

			TextView page = (TextView) findViewById(R.id.pageNum);
			String nav = surveyBean.getNav();
			String[] strs = nav.split("/");
			page.setText(new StringBuilder(strs[0]).append(" / ").append(strs[1]));
			setPreAndNextButtonText(nav);
		}
	}

	/**
	 * Fixed three-slot image multi choice for the "rev1.0" style; extra options beyond three are
	 * not shown.
	 */
	private void loadSurveyScreen_image_multi() {
		setContentView(R.layout.survey_image_multi);
		initTitle();
		checkingSurveyId = surveyBean.getCheckingSurveyId();
		checkingType = Integer.parseInt(surveyBean.getType());
		ImageView question_bg=(ImageView)findViewById(R.id.question_bg);
		
		dynamicLoadBackground(
				R.drawable.game_default_img1, false,
				surveyBean.getBgImageUrl(), question_bg);

		FrameLayout fram1 = (FrameLayout)this.findViewById(R.id.fram1);
		CheckBox option1 = (CheckBox) this
				.findViewById(R.id.multi_option1);
		ImageView option1_img = (ImageView) this.findViewById(R.id.option1_img);
		
		FrameLayout fram2 = (FrameLayout)this.findViewById(R.id.fram2);
		CheckBox option2 = (CheckBox) this
				.findViewById(R.id.multi_option2);
		ImageView option2_img = (ImageView) this.findViewById(R.id.option2_img);
		
		FrameLayout fram3 = (FrameLayout)this.findViewById(R.id.fram3);
		CheckBox option3 = (CheckBox) this
				.findViewById(R.id.multi_option3);
		ImageView option3_img = (ImageView) this.findViewById(R.id.option3_img);
		
		
		// An empty list hides the slots and marks the quiz as unusable; presets use only the
		// stored checked flag.
		ArrayList<SurveyOptionBean> optionBeanList = surveyBean.getOptions();
		if (optionBeanList != null) {
			int size = optionBeanList.size();
			if (size == 0) {
				isQuestionaireError = true;
				fram1.setVisibility(View.GONE);
				fram2.setVisibility(View.GONE);
				fram3.setVisibility(View.GONE);
			}else{
				fram1.setVisibility(View.VISIBLE);
				fram2.setVisibility(View.VISIBLE);
				fram3.setVisibility(View.VISIBLE);
			}
			for (int i = 0; i < size; i++) {
				if (i == 0) {
					option1.setTag(optionBeanList.get(i));
					dynamicLoadBackground(
							R.drawable.survey_option_default_img, true,
							optionBeanList.get(i).getImageUrl(), option1_img);

					if ("1".equals(optionBeanList.get(i).getOption_checked())) {
						option1.setChecked(true);
					}
				} else if (i == 1) {
					option2.setTag(optionBeanList.get(i));
					dynamicLoadBackground(
							R.drawable.survey_option_default_img, true,
							optionBeanList.get(i).getImageUrl(), option2_img);

					if ("1".equals(optionBeanList.get(i).getOption_checked())) {
						option2.setChecked(true);
					}
				} else if (i == 2) {
					option3.setTag(optionBeanList.get(i));
					dynamicLoadBackground(
							R.drawable.survey_option_default_img, true,
							optionBeanList.get(i).getImageUrl(), option3_img);

					if ("1".equals(optionBeanList.get(i).getOption_checked())) {
						option3.setChecked(true);
					}
				}
			}

			// Read-only in detail view and history.
			if (status == 2 || isHistory) {
				option1.setClickable(false);
				option2.setClickable(false);
				option3.setClickable(false);
			}
			
			standardAnswer = surveyBean.getAnswer();
			if ("".equals(surveyBean.getScore()) || surveyBean.getScore() == null) {
				standardScore = "0";
			} else {
				standardScore = surveyBean.getScore();
			}

			TextView page = (TextView) findViewById(R.id.pageNum);
			String nav = surveyBean.getNav();
			String[] strs = nav.split("/");
			page.setText(new StringBuilder(strs[0]).append(" / ").append(strs[1]));
			setPreAndNextButtonText(nav);
		}
	}
	
	/**
	 * Image multi choice for non-"rev1.0" styles with one inflated row per option.
	 */
	private void loadSurveyScreen_image_multi_prd(){
		setContentView(R.layout.survey_image_multi_pro);
		initTitle();
		// Cleared so the checked ids collected later belong only to this question.
		multiCheckBoxList.clear();
		checkingSurveyId = surveyBean.getCheckingSurveyId();
		checkingType = Integer.parseInt(surveyBean.getType());
		ImageView question_bg = (ImageView) findViewById(R.id.question_bg);
		dynamicLoadBackground(R.drawable.game_default_img1, false,surveyBean.getBgImageUrl(), question_bg);
		
		TextView survey_id = (TextView) findViewById(R.id.survey_id);
		survey_id.setText(new StringBuilder(getString(R.string.question)).append(" ").append(checkingSurveyId));
		
		TextView survey_title = (TextView) findViewById(R.id.survey_title);
		survey_title.setText(surveyBean.getQuestionTitle());
		
		ImageView descImageview = (ImageView) findViewById(R.id.desc_img);
		if(surveyBean.getQuestionImageDescUrl() != null && !"".equals(surveyBean.getQuestionImageDescUrl())){
			descImageview.setVisibility(View.VISIBLE);
			dynamicLoadBackground(R.drawable.game_default_img2, true,surveyBean.getQuestionImageDescUrl(), descImageview);
		}else{
			descImageview.setVisibility(View.GONE);
		}
		
		ArrayList<SurveyOptionBean> optionBeanList = surveyBean.getOptions();
		if (optionBeanList != null) {
			int size = optionBeanList.size();
			if (size == 0) {
				isQuestionaireError = true;
			}
			LinearLayout options_lnl = (LinearLayout) findViewById(R.id.options_lnl);
			for (int i = 0; i < size; i++) {
				View optionView = LayoutInflater.from(MPL_SurveyActivity.this).inflate(R.layout.listview_survey_multi_option_item, null);
				CheckBox cb = (CheckBox) optionView.findViewById(R.id.multi_option_btn);
				// Ids 1..n become the option numbers in the saved "#"-joined answer.
				cb.setId(i + 1);
				cb.setTag(optionBeanList.get(i)); //设置tag
				if (status == 2 || isHistory) {
					cb.setClickable(false);
				}
				if ("1".equals(optionBeanList.get(i).getOption_checked())) {
					cb.setChecked(true);
				}
				ImageView radioImg = (ImageView) optionView.findViewById(R.id.option_img);
				dynamicLoadBackground(R.drawable.survey_option_default_img, true,optionBeanList.get(i).getImageUrl(), radioImg);
				options_lnl.addView(optionView);
				multiCheckBoxList.add(cb);
			}
			standardAnswer = surveyBean.getAnswer();
			if ("".equals(surveyBean.getScore()) || surveyBean.getScore() == null) {
				standardScore = "0";
			} else {
				standardScore = surveyBean.getScore();
			}
			TextView page = (TextView) findViewById(R.id.pageNum);
			String nav = surveyBean.getNav();
			String[] strs = nav.split("/");
			page.setText(new StringBuilder(strs[0]).append(" / ").append(strs[1]));
			setPreAndNextButtonText(nav);
		}
	}
	
	private void loadSurveyScreen_image_thought(){
		// "rev1.0" selects the older layout; any other or blank style uses the other one.
		if(surveyBean.getDefaultStyle() != null && !"".equals(surveyBean.getDefaultStyle())){
			if("rev1.0".equals(surveyBean.getDefaultStyle())){
				setContentView(R.layout.survey_image_thought);
			}else{
				setContentView(R.layout.survey_image_thought_prd);
			}
		}else{
			setContentView(R.layout.survey_image_thought_prd);
		}
		initTitle();
		checkingSurveyId = surveyBean.getCheckingSurveyId();
		checkingType = Integer.parseInt(surveyBean.getType());
	    ImageView question_bg=(ImageView)findViewById(R.id.question_bg);
	    
		// The non-"rev1.0" layout gets a screen-width background plus an optional description
		// image; "rev1.0" only gets a background with a different placeholder.
		if(!"rev1.0".equals(surveyBean.getDefaultStyle())){
			dynamicLoadBackground(R.drawable.game_default_img1, false,surveyBean.getBgImageUrl(), question_bg);
			ImageView descImageview=(ImageView)findViewById(R.id.desc_img);
			if(surveyBean.getQuestionImageDescUrl()!=null&&!"".equals(surveyBean.getQuestionImageDescUrl())){
				descImageview.setVisibility(View.VISIBLE);
				dynamicLoadBackground(R.drawable.game_default_img2, true, surveyBean.getQuestionImageDescUrl(), descImageview);
			}else{
				descImageview.setVisibility(View.GONE);
			}
		}else{
			// 背景图
			dynamicLoadBackground(R.drawable.game_default_img2, false, surveyBean.getBgImageUrl(), question_bg);
		}
		
		TextView thought_title_txt = (TextView) findViewById(R.id.thought_title_txt);
		thought_title_txt.setText(surveyBean.getQuestionTitle());
		
		// Previously entered text is restored when the bean carries it.
		EditText thought_value_txt = (EditText) findViewById(R.id.thought_value_txt);
		if(surveyBean.getText() != null){
			thought_value_txt.setText(surveyBean.getText());
		}
		if( status == 2 || isHistory){
			thought_value_txt.setEnabled(false);
		}
		
		// The bean's text is stored as standard answer, but addScore grants this type its full
		// score without comparing it.
		standardAnswer = surveyBean.getText();		
		if ("".equals(surveyBean.getScore()) || surveyBean.getScore() == null) {
			standardScore = "0";
		} else {
			standardScore = surveyBean.getScore();
		}
		TextView page = (TextView) findViewById(R.id.pageNum);
		String nav = surveyBean.getNav();
		String[] strs = nav.split("/");
		page.setText(new StringBuilder(strs[0]).append(" / ").append(strs[1]));
		setPreAndNextButtonText(nav);
	}

	private void loadSurveyScreen_image_score() {
		setContentView(R.layout.survey_image_score);
		initTitle();
		checkingSurveyId = surveyBean.getCheckingSurveyId();
		checkingType = Integer.parseInt(surveyBean.getType());
		ImageView question_bg=(ImageView)findViewById(R.id.question_bg);
		
		dynamicLoadBackground(
				R.drawable.game_default_img1, false,
				surveyBean.getBgImageUrl(), question_bg);
		
		// The button shows the running total of questions saved so far, e.g. two saved questions
		// worth 10 and 5 display 15.0.
		Button score_btn = (Button) findViewById(R.id.score_btn);
		double allScore = getAllScore();
		score_btn.setText(new StringBuilder(getString(R.string.game_image_socre_lab)).append(": ").append(allScore));

		standardAnswer = surveyBean.getAnswer();
		if ("".equals(surveyBean.getScore()) || surveyBean.getScore() == null) {
			standardScore = "0";
		} else {
			standardScore = surveyBean.getScore();
		}

		TextView page = (TextView) findViewById(R.id.pageNum);
		String nav = surveyBean.getNav();
		String[] strs = nav.split("/");
		page.setText(new StringBuilder(strs[0]).append(" / ").append(strs[1]));
		setPreAndNextButtonText(nav);
	}
	
	/**
	 * Free-text page; the bean's text fills tv_content and is saved back from there.
	 */
	private void loadSurveyScreen_text() {

		setContentView(R.layout.survey_text);
		initTitle();
		TextView survey_id = (TextView) findViewById(R.id.survey_id);
		TextView survey_title = (TextView) findViewById(R.id.survey_title);
		TextView tv_content = (TextView) findViewById(R.id.tv_content);
		TextView page = (TextView) findViewById(R.id.pageNum);
		// Editing is disabled in detail view and history.
		if( status == 2 || isHistory){
			tv_content.setEnabled(false);
		}

		// 显示题号
		checkingSurveyId = surveyBean.getCheckingSurveyId();
		checkingType = Integer.parseInt(surveyBean.getType());

		String questionTitle = surveyBean.getQuestionTitle();

		standardAnswer = surveyBean.getAnswer();
		if ("".equals(surveyBean.getScore()) || surveyBean.getScore() == null) {
			standardScore = "0";
		} else {
			standardScore = surveyBean.getScore();
		}

		String nav = surveyBean.getNav();
		String text = surveyBean.getText();

		// 显示页码
		String[] strs = nav.split("/");
		page.setText(new StringBuilder(strs[0]).append(" / ").append(strs[1]));

		survey_id.setText(new StringBuilder(getString(R.string.question))
				.append(" ").append(checkingSurveyId));

		survey_title.setText(questionTitle);

		tv_content.setText(text);
		

		// 判断是否是最后一道题
		setPreAndNextButtonText(nav);

	}

	/**
	 * 导航页面关闭按钮
	 * 
	 * @param target
	 */
	public void clickButton(View target) {

		// The title's left button behaves like the back key.
		if (target.getId() == R.id.titleLeftButton) {
			saveTestResult();
		
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back saves and finishes through saveTestResult; super is not called for this key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			saveTestResult();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 保存考试结果
	 */
	private void saveTestResult() {
		// Result code 201 is set before finishing; every branch records one action-details row and
		// finishes, and none writes a quiz result.
		setResult(201);
		if (isQuestionaireError == true || isHistory == true) {
			addActionDetails();
			finish();
		} else if (result != null && result.getId() > 0) { // 已经完成了考试
			addActionDetails();
			finish();
		} else { // 没有完成考试

			addActionDetails();
			finish();
		}
	}

	private void setPreAndNextButtonText(String nav) {
		// Called for each page, so both flags describe only the current page.
		isPreEnd = false;
		isNextEnd = false;
		// nav such as "1/10" splits into "1" and "10".
		String[] strs = OFUtils.breakStr2Array(nav, "/");
		// On the first page the previous button is made unclickable and greyed.
		if ("1".equals(strs[0])) {
			TextView pre_button = (TextView) this.findViewById(R.id.survey_back);
			pre_button.setClickable(false);
			pre_button.setTextColor(getResources().getColor(R.color.survey_centertab_textcolor));

		} 
		
		// When current equals total, e.g. "10/10", the next button is relabelled and isNextEnd
		// makes its next click finish the quiz.
		if(strs != null && strs[0].equals(strs[1])){
			TextView next_button = (TextView) this.findViewById(R.id.survey_nextsurvey);
			// Read-only views say "back" on the last page; an attempt in progress gets the
			// game-over label.
			if(status == 2 || isHistory){
				next_button.setText(getString(R.string.back));
			}else{
				next_button.setText(getString(R.string.surveycheck_gameover));
			}
			isNextEnd = true;
		}

	}

	/**
	 * 按钮点击处理
	 * @param target
	 */
	public void buttonOnClick(View target) {
		// The previous button either ends the screen when isPreEnd is set or saves the current
		// answer and loads the previous question.
		if (target.getId() == R.id.survey_back) {
			//上一题
			if (status == 2 && isPreEnd) { // 看详情
				// In detail view it only records the visit and closes.
				addActionDetails();
				finish();
			} else if (status != 2 && isPreEnd) {// 做题
				// Ending from the previous button without an error stores a result with status 1,
				// whereas saveSurveyResultEnd uses 2 for a finished attempt.
				setResult(201);
				if(isQuestionaireError){
					addActionDetails();
					finish();
				}else{
					double allScore = getAllScore();
					// The content comes from the answers collected so far in iSurveyConfig.
					String content = iSurveyConfig.getSurveyResultContent();
					QuestionaireResultInfo qr = new QuestionaireResultInfo();
					qr.setLearningSessionId(courseware.getLearningSessionId());
					qr.setCourseId(courseware.getCourseId());
					qr.setCoursewareId(coursewareId);
					qr.setQuestionaireId(question.getId());
					qr.setScore(String.valueOf(allScore));
					qr.setContent(content);
					qr.setStatus(1);
					qr.setPosStatus("B");
					qr.setType(0);
					// In history view the existing result row is updated; otherwise a new row is
					// inserted.
					if (status == 1) {
						qr.setId(result.getId());
						MPLearning_SQLiteService.updateQuestionaireResult(qr,
								result.getId(), result.getQuestionaireResultId(),
								0);
					} else {
						MPLearning_SQLiteService.insertQuestionaireResult(qr);
					}
					addActionDetails();
					finish();
				}
			} else {
				// The current answer is saved before moving, so it survives navigation and is
				// already scored when the total is taken.
				saveQuestionResult();
				surveyBean = iSurveyConfig.getPreSurvey();
				// 加载考试视图
				loadSurveyQuestion();
			}

		} else if (target.getId() == R.id.survey_nextsurvey) {
			//下一题
			if (isNextEnd && status == 2) {// 看详情
				// In detail view the last page's button only records the visit and closes.
				addActionDetails();
				finish();
			} else if (isNextEnd && status != 2) {// 做题
				// Not history: the last answer is saved first in every mode, because
				// saveQuestionResult is evaluated before the game check.
				if (isHistory == false) { //不是历史试题
					// In game mode an unanswered last question blocks the finish with a toast:
					// type "5" asks for input, every other type asks for a selection.
					if (!saveQuestionResult() && surveyType != null && !surveyType.equals("")
							&& surveyType.equalsIgnoreCase("game")) {
						MyToast.makeText(this, "5".equals(surveyBean.getType()) ? R.string.msg_question_must_input : R.string.msg_question_must_select, Toast.LENGTH_SHORT).show();
						return;
					}
					// The total is stored, the courseware stage may be advanced, the visit is
					// recorded, and then the upload chain runs and ends in a dialog.
					double allScore = getAllScore();
					saveSurveyResultEnd(allScore);
					addActionDetails();
					
					// 将数据传送到服务器
					sendUploadQuestionaireResultRequest();
				} else { // 是历史试题
					addActionDetails();
					finish();
				}
			} else {
				// Middle pages save first; in game mode types 1, 2, 4, 5 and 6 must be answered
				// before advancing, while types 3, 7 and 8 always advance.
				boolean flag = saveQuestionResult();
				
				if(surveyType != null && !surveyType.equals("")
						&& surveyType.equalsIgnoreCase("game")){
					String sType = surveyBean.getType();
					if(sType.equals("6") || sType.equals("4") || sType.equals("2") || sType.equals("1") || sType.equals("5")){
						//---多选、单选、多选图、单选图、想法不能为空---
						if(flag){
							// Moving on replaces the bean, and loadSurveyQuestion rebuilds the
							// page from it.
							surveyBean = iSurveyConfig.getNextSurvey();
							// 加载考试视图
							loadSurveyQuestion();
						}else{
							if(sType.equals("5")){
								MyToast.makeText(this, R.string.msg_question_must_input,	Toast.LENGTH_SHORT).show();
							}else{
								MyToast.makeText(this, R.string.msg_question_must_select,	Toast.LENGTH_SHORT).show();
							}
						}
					}else{
						surveyBean = iSurveyConfig.getNextSurvey();
						// 加载考试视图
						loadSurveyQuestion();
					}
					
				}else{
					// In test mode the next question is loaded whether or not the current one was
					// answered.
					surveyBean = iSurveyConfig.getNextSurvey();
					// 加载考试视图
					loadSurveyQuestion();
				}
				
			}

		} else if (target.getId() == R.id.single_option1) {
			// 点击单选按钮，实现单选的互斥
			controlImageSingleView(target);

		} else if (target.getId() == R.id.single_option2) {
			// 点击单选按钮，实现单选的互斥
			controlImageSingleView(target);
		} else if (target.getId() == R.id.single_option3) {
			// 点击单选按钮，实现单选的互斥
			controlImageSingleView(target);
		} else if (target.getId() == R.id.single_option_item_lnl) {
			// A row click checks the RadioButton whose tag is the same object as the row's tag and
			// unchecks all others; the tags are small Integers, which autoboxing shares.
			for (int i = 0; i < singleRadioButtonList.size(); i++) {
				if (singleRadioButtonList.get(i).getTag() == target.getTag()) {
					singleRadioButtonList.get(i).setChecked(true);
				} else {
					singleRadioButtonList.get(i).setChecked(false);
				}
			}
		} 
	}

	
	/**
	 * 控制图片单选按钮的切换。
	 * @param btn
	 */
	private void controlImageSingleView(View btn) {
		
		// The three image radio buttons are kept exclusive here by unchecking the two that were
		// not clicked.
		RadioButton option1 = (RadioButton) this
				.findViewById(R.id.single_option1);
		RadioButton option2 = (RadioButton) this
				.findViewById(R.id.single_option2);
		RadioButton option3 = (RadioButton) this
				.findViewById(R.id.single_option3);
		
		
		if (btn.getId() == R.id.single_option1) {
			option2.setChecked(false);
			option3.setChecked(false);

		} else if (btn.getId() == R.id.single_option2) {
			option1.setChecked(false);
			option3.setChecked(false);

		} else if (btn.getId() == R.id.single_option3) {
			option1.setChecked(false);
			option2.setChecked(false);

		}
	}

	// 保存上一道或者下一道题结果
	private boolean saveQuestionResult() {
		// Defaults to true, so types 3, 7 and 8 and any unknown type count as answered.
		boolean flag = true;
		
		if (checkingType == Integer.parseInt("1")) {
			// Only the choice and thought types report whether an answer exists; the result feeds
			// the game-mode checks in buttonOnClick.
			flag = saveSingleChoiceResult();
		} else if (checkingType == Integer.parseInt("2")) {
			flag = saveMultiChoiceResult();
		} else if (checkingType == Integer.parseInt("3")) {
			saveImageResult();
		} else if (checkingType == Integer.parseInt("4")) {
			flag = saveImageSingleChoiceResult();
		} else if (checkingType == Integer.parseInt("6")) {
			flag = saveImageMultiChoiceResult();
		} else if (checkingType == Integer.parseInt("5")) {
			flag = saveImageThoughtResult();
		} else if (checkingType == Integer.parseInt("7")) {
			saveImageScoreResult();
		} else if (checkingType == Integer.parseInt("8")) {
			saveTextResult();
		} 

		return flag;
	}

	// 保存单选题结果
	private boolean saveSingleChoiceResult() {
		String[] surveyResult_Single = new String[2];
		RadioGroup mRadioGroup = (RadioGroup) findViewById(R.id.survey_single);
		TextView tv_mark = (TextView) this.findViewById(R.id.tv_mark);
		// getCheckedRadioButtonId returns -1 when nothing is checked; the dynamic buttons have ids
		// 1..n.
		int  optionId = mRadioGroup.getCheckedRadioButtonId();

		// The pair handed to the config is the option number as text and the text of tv_mark.
		surveyResult_Single[0] = String.valueOf(optionId);
		surveyResult_Single[1] = tv_mark.getText().toString();
		iSurveyConfig.saveSurveyResultToHashMap_single(surveyResult_Single);
		// With nothing checked "-1" is scored, which never equals an option number, so the
		// question earns 0.
		addScore(String.valueOf(optionId), TYPE_SINGLE);
		// Neither 0 nor -1 is a valid option id, so both mean unanswered.
		return optionId != 0 && optionId != -1;
	}

	// 保存多选题结果
	private boolean saveMultiChoiceResult() {
		multiCheckedOptionIdList.clear();
		int multiCheckBoxSize = multiCheckBoxList.size();
		for (int i = 0; i < multiCheckBoxSize; i++) {
			// Checked ids are collected in checkbox order, e.g. boxes 1 and 3 give [1, 3].
			if (multiCheckBoxList.get(i).isChecked()) {
				multiCheckedOptionIdList.add(multiCheckBoxList.get(i).getId());
			}
		}
		// The second argument is null here and in both image multi-choice saves.
		iSurveyConfig.saveSurveyResultToHashMap_multi(multiCheckedOptionIdList, null);
		// The ids are joined with "#", e.g. [1, 3] becomes "1#3"; with none checked answer stays
		// null and scores 0.
		String answer = null;
		int size = multiCheckedOptionIdList.size();
		for (int i = 0; i < size; i++) {
			if (answer == null) {
				answer = String.valueOf(multiCheckedOptionIdList.get(i));
			} else {
				answer = new StringBuilder(answer).append("#")
						.append(multiCheckedOptionIdList.get(i)).toString();
			}
		}
		addScore(answer, TYPE_MULTI);
		return answer != null && !answer.equals("");
	}

	// 保存图片类型结果
	private void saveImageResult() {
		// 加入到总览试图中
		addScore("", TYPE_IMAGE);
	}

	// 保存单选类型结果
	private boolean saveImageSingleChoiceResult() {
		boolean flag = true;
		// The layout variant decides the save path: "rev1.0" reads the three fixed buttons,
		// anything else reads the inflated list.
		if (surveyBean.getDefaultStyle() != null
				&& !"".equals(surveyBean.getDefaultStyle())) {
			if ("rev1.0".equals(surveyBean.getDefaultStyle())) {
				flag  = saveImageSingleChoiceResult_rev();
			} else {
				saveImageSingleChoiceResult_prd();
				// For the list variant the answered flag comes from whether any button in the list
				// is checked.
				flag = hasCheckedSingleRadio();
			}
		} else {
			saveImageSingleChoiceResult_prd();
			flag = hasCheckedSingleRadio();
		}
		return flag;
	}

	private boolean hasCheckedSingleRadio() {
		for (RadioButton rb : singleRadioButtonList) {
			if (rb.isChecked()) {
				return true;
			}
		}
		return false;
	}

	// 保存单选类型结果
	private boolean saveImageSingleChoiceResult_rev() {
		String[] surveyResult_Single = new String[2];
		RadioButton option1 = (RadioButton) this
				.findViewById(R.id.single_option1);
		RadioButton option2 = (RadioButton) this
				.findViewById(R.id.single_option2);
		RadioButton option3 = (RadioButton) this
				.findViewById(R.id.single_option3);
		// The first checked slot wins in the order 1, 2, 3; 0 remains when none is checked.
		int optionId = 0;

		if (option1.isChecked()) {
			SurveyOptionBean tag = (SurveyOptionBean) option1.getTag();
			optionId = 1;

		} else if (option2.isChecked()) {
			SurveyOptionBean tag = (SurveyOptionBean) option2.getTag();
			optionId = 2;

		} else if (option3.isChecked()) {
			SurveyOptionBean tag = (SurveyOptionBean) option3.getTag();
			optionId = 3;
		}

		surveyResult_Single[0] = String.valueOf(optionId);
		surveyResult_Single[1] = "";
		iSurveyConfig.saveSurveyResultToHashMap_single(surveyResult_Single);
		addScore(String.valueOf(optionId), TYPE_IMAGE_SINGLE);
		// 0 means no slot was checked.
		return optionId != 0;
	}
	
	// 保存单选类型结果
	private void saveImageSingleChoiceResult_prd() {
		String[] surveyResult_Single = new String[2];
		int optionId = 0;
		// The option number comes from the button's Integer tag; if several are checked the last
		// one in list order wins, and 0 remains when none is.
		for(int i = 0; i < singleRadioButtonList.size(); i++){
			if(singleRadioButtonList.get(i).isChecked()){
				optionId = (Integer) singleRadioButtonList.get(i).getTag();
			}
		}
		surveyResult_Single[0] = String.valueOf(optionId);
		surveyResult_Single[1] = "";
		iSurveyConfig.saveSurveyResultToHashMap_single(surveyResult_Single);
		addScore(String.valueOf(optionId), TYPE_IMAGE_SINGLE);
	}

	// 保存多选类型结果
	private boolean saveImageMultiChoiceResult() {
		boolean flag = true;  
		if (surveyBean.getDefaultStyle() != null
				&& !"".equals(surveyBean.getDefaultStyle())) {
			if ("rev1.0".equals(surveyBean.getDefaultStyle())) {
				flag = saveImageMultiChoiceResult_rev();
			} else {
				saveImageMultiChoiceResult_prd();
				// The list variant counts as answered when at least one id was collected.
				flag = !multiCheckedOptionIdList.isEmpty();
			}
		} else {
			saveImageMultiChoiceResult_prd();
			flag = !multiCheckedOptionIdList.isEmpty();
		}
		return flag;
	}

	// 保存多选类型结果
	private boolean saveImageMultiChoiceResult_rev() {
		CheckBox option1 = (CheckBox) this.findViewById(R.id.multi_option1);
		CheckBox option2 = (CheckBox) this.findViewById(R.id.multi_option2);
		CheckBox option3 = (CheckBox) this.findViewById(R.id.multi_option3);

		// Slots map to option numbers 1, 2 and 3 in the same order the "#"-joined answer uses.
		multiCheckedOptionIdList.clear();

		if (option1.isChecked()) {
			multiCheckedOptionIdList.add(1);
		}
		if (option2.isChecked()) {
			multiCheckedOptionIdList.add(2);
		}
		if (option3.isChecked()) {
			multiCheckedOptionIdList.add(3);
		}
		iSurveyConfig.saveSurveyResultToHashMap_multi(multiCheckedOptionIdList, null);

		String answer = null;
		int size = multiCheckedOptionIdList.size();
		for (int i = 0; i < size; i++) {
			if (answer == null) {
				answer = String.valueOf(multiCheckedOptionIdList.get(i));
			} else {
				answer = new StringBuilder(answer).append("#")
						.append(multiCheckedOptionIdList.get(i)).toString();
			}
		}
		addScore(answer, TYPE_IMAGE_MULTI);
		return answer != null && !answer.equals("");
	}

	// 保存多选类型结果
	private void saveImageMultiChoiceResult_prd() {
		multiCheckedOptionIdList.clear();
		int multiCheckBoxSize = multiCheckBoxList.size();
		for (int i = 0; i < multiCheckBoxSize; i++) {
			if (multiCheckBoxList.get(i).isChecked()) {
				multiCheckedOptionIdList.add(multiCheckBoxList.get(i).getId());
			}
		}
		iSurveyConfig.saveSurveyResultToHashMap_multi(multiCheckedOptionIdList, null);
		String answer = null;
		int size = multiCheckedOptionIdList.size();
		for (int i = 0; i < size; i++) {
			if (answer == null) {
				answer = String.valueOf(multiCheckedOptionIdList.get(i));
			} else {
				answer = new StringBuilder(answer).append("#")
						.append(multiCheckedOptionIdList.get(i)).toString();
			}
		}
		addScore(answer, TYPE_IMAGE_MULTI);
	}
	
	// 保存想法类型结果
	private boolean saveImageThoughtResult() {
		EditText thought_value_txt = (EditText) findViewById(R.id.thought_value_txt);
		// The typed text is stored as the answer and scored without comparison.
		String content = thought_value_txt.getText().toString();

		iSurveyConfig.saveSurveyResultToHashMap_text(content);

		addScore(content, TYPE_IMAGE_THOUGHT);
		// Empty text counts as unanswered, which blocks advancing in game mode.
		return content != null && !content.equals("");
	}

	// 保存图片打分类型结果
	private void saveImageScoreResult() {
		// 加入到总览试图中
		addScore("", TYPE_IMAGE_SCORE);
	}

	// 保存想法类型结果
	private void saveTextResult() {
		TextView tv_content = (TextView) findViewById(R.id.tv_content);
		// The text is stored, then graded by isEquals against the standard answer.
		String content = tv_content.getText().toString();

		iSurveyConfig.saveSurveyResultToHashMap_text(content);

		addScore(content, TYPE_TEXT);
	}
	
	private double getAllScore(){
		double allScore = 0;
		// Sums every saved question's score, e.g. values "10", "0" and "5" give 15.0.
		Iterator<Map.Entry<String, String>> iter = questionScoreMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> entry = (Map.Entry<String, String>) iter.next();
			double score = Double.parseDouble(String.valueOf(entry.getValue()));
			allScore += score;

		}
		// When viewing history the stored history total is added on top of the newly saved scores.
		if(status == 1){
			allScore += surveyHistoryAllScore;
		}
		return allScore;
	}

	private void addScore(String answer, int type) {
		// Image, image-thought and image-score questions always earn their standard score,
		// whatever was entered.
		if (type == TYPE_IMAGE || type == TYPE_IMAGE_THOUGHT
				|| type == TYPE_IMAGE_SCORE) { // 图片打分和图片类型不用考虑分数
			questionScoreMap.put(checkingSurveyId,
					String.valueOf(standardScore));
		} else {
			// A correct answer earns standardScore and a wrong one "0"; the entry is overwritten
			// each time the same question is saved.
			if (isEquals(answer)) { // 如果自己的答案和标准答案相同
				if (status == 0) { // 新答案
					questionScoreMap.put(checkingSurveyId,
							String.valueOf(standardScore));
				} else {
					// A question already answered in the stored attempt has its history score
					// removed from surveyHistoryAllScore, e.g. 30 minus 10 leaves 20, so the newly
					// saved score replaces it in the total.
					if ("Y".equals(surveyBean.getAnswered())) { // 如果是对又答的情况，就差额计算分值，防止分值累加
						float historyScore = Float.parseFloat(surveyBean
								.getHistoryScore());
						if (surveyHistoryAllScore > 0) {
							surveyHistoryAllScore -= historyScore;
						}
						questionScoreMap.put(checkingSurveyId,
								String.valueOf(standardScore));
					} else { // 如果是错又答的情况，就直接分值累加
						questionScoreMap.put(checkingSurveyId,
								String.valueOf(standardScore));
					}
				}
			} else {
				if (status == 0) { // 新答案
					questionScoreMap.put(checkingSurveyId, "0");
				} else {
					// The same subtraction applies when the new answer is wrong; the question then
					// contributes 0.
					if ("Y".equals(surveyBean.getAnswered())) { // 如果是对又答的情况，就差额计算分值，防止分值累加
						float historyScore = Float.parseFloat(surveyBean
								.getHistoryScore());
						if (surveyHistoryAllScore > 0) {
							surveyHistoryAllScore -= historyScore;
						}
						questionScoreMap.put(checkingSurveyId, "0");
					} else { // 如果是错又答的情况，就直接分值累加
						questionScoreMap.put(checkingSurveyId, "0");
					}
				}
			}
		}

	}
	
	// 判断答案是否等于标准答案
	private boolean isEquals(String answer) {
		// Both strings must be non-empty, otherwise the answer counts as wrong.
		boolean isEquals = false;
		if (standardAnswer != null && !"".equals(standardAnswer) && answer != null && !"".equals(answer)) {
			// Both are split on "#", and each part must parse as a number, so "2" and "2.0" are
			// equal.
			String[] standardAnswerStr = OFUtils.breakStr2Array(standardAnswer, "#");
			String[] answerStr = OFUtils.breakStr2Array(answer, "#");
			int standardAnswerStrLen = standardAnswerStr.length;
			int answerStrLen = answerStr.length;

			// Different part counts mean wrong; for equal counts every matching pair is counted,
			// e.g. "1#3" against "3#1" gives 2 matches, equal to the length, so it is correct.
			if (standardAnswerStrLen == answerStrLen) {
				int sum = 0;
				for (int i = 0; i < standardAnswerStrLen; i++) {
					for (int j = 0; j < answerStrLen; j++) {
						if (Double.parseDouble(standardAnswerStr[i]) == Double.parseDouble(answerStr[j])) {
							sum++;
						}
					}
				}
				if (sum == standardAnswerStrLen) {
					isEquals = true;
				}
			} else {
				isEquals = false;
			}
		}
		return isEquals;
	}

	// 保存总考试结果
	private void saveSurveyResultEnd(double allScore) {
		// The serialized answers come from iSurveyConfig; courseware and question must both be
		// loaded.
		String con = iSurveyConfig.getSurveyResultContent();

		QuestionaireResultInfo qr = new QuestionaireResultInfo();
		qr.setLearningSessionId(courseware.getLearningSessionId());
		qr.setCourseId(courseware.getCourseId());
		qr.setCoursewareId(coursewareId);
		qr.setQuestionaireId(question.getId());
		qr.setScore(String.valueOf(allScore));
		qr.setContent(con);
		// Status 2 marks a finished attempt, unlike status 1 written when leaving early.
		qr.setStatus(2);
		qr.setPosStatus("B");
		qr.setType(0);
		// History view updates the existing result row; otherwise a new row is inserted.
		if (status == 1) {
			qr.setId(result.getId());
			MPLearning_SQLiteService.updateQuestionaireResult(qr,
					result.getId(), result.getQuestionaireResultId(), 0);
		} else {
			MPLearning_SQLiteService.insertQuestionaireResult(qr);
		}

		// 通过则更新课件阶段
		boolean isPass = isPass(allScore);
		// A passing total sets the courseware stage to 3 by its auto id.
		if (isPass) {
			MPLearning_SQLiteService.updateCoursewareStageByAutoId(
					courseware.getAutoId(), 3);
		} else {
			isPass(allScore);
		}

	}

	private boolean isPass(double allScore) {
		boolean isPass = false;
		// The threshold is inclusive: with total_score 100 and pass_rate 0.6 a total of exactly 60
		// passes, and with either value at 0 any non-negative total passes.
		if (allScore >= (total_score * pass_rate)) {
			isPass = true;
		}
		return isPass;
	}

	/**
	 * 发送上传问卷结果。
	 */
	private void sendUploadQuestionaireResultRequest() {
		
		// 判断是否有网络
		if (OFUtils.isNetworkAvailable(MPL_SurveyActivity.this)) {
			
			// Online but in offline mode nothing is uploaded and the final dialog is shown
			// directly.
			if(UserModel.instance.isOfflineMode()){
				if (surveyType != null && !surveyType.equals("") && surveyType
								.equalsIgnoreCase("game")) {
					if(doItFlag){
						showDoItDialog();
					}else{
						showGameOverDialog();
					}
				} else {
					showScoreDialog();
				}
			}else{
				
				// Collects the result rows for this courseware and session that are not yet
				// uploaded; the wait bar stays up until the action-details step finishes.
				List<QuestionaireResultInfo> unQr = MPLearning_SQLiteService
						.getQuestionaireResultListByUploaded(coursewareId,
								learningSessionId, false);
				// 显示上传状态
				showWaitBar();
				// With nothing pending the chain skips straight to uploading action details.
				if (unQr != null && unQr.size() > 0) {

					HttpEngine g_httpEngine = new HttpEngine(
							SettingsModel.instance.getService_Url(),
							MPL_Request
									.getUploadJson_QuestionaireResult_Request(
											UserModel.instance.getAutoId(), unQr),
							"POST", MPL_SurveyActivity.this);
					g_httpEngine.setHandlerType(0);
					g_httpEngine.setHttpListener(uploadQuestionaireResultHandler);
					HttpTaskPool.getInstance().submit(g_httpEngine);
				} else {
					// This path still ends in the final dialog through
					// sendUploadActionDetailsRequest.
					sendUploadActionDetailsRequest();
				}

			}

		} else {
			// Without a network nothing is uploaded; the final dialog is chosen by game mode and
			// doItFlag.
			if (surveyType != null && !surveyType.equals("") && surveyType
					.equalsIgnoreCase("game")) {
				if(doItFlag){
					showDoItDialog();
				}else{
					showGameOverDialog();
				}
			} else {
				showScoreDialog();
			}
		}
	}

	// 上传试题结果状态
	@SuppressLint("HandlerLeak")
	private Handler uploadQuestionaireResultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A cancelled upload only removes the wait bar and shows no dialog.
			if (canceled) {
				if (waitBar != null) {
					waitBar.dismiss();
				}
			} else {
				// On a server answer the wait bar is left up because the action-details upload
				// follows.
				if (msg.what == 1) {
					@SuppressWarnings("rawtypes")
					Map resultMap = MPL_Response
							.parseUploadQuestionaireResultResponseFromJson(msg
									.getData().getByteArray("resp"));
					// A true return stops the chain here, so no dialog follows.
					if (MPL_Response.handleTimeoutandLockout(
							MPL_SurveyActivity.this, HttpMsg.response_st,
							HttpMsg.response_msg)) {
						return;
					} else if (resultMap == null) {
					} else {
						// A positive returnCount on status "0" updates the stored result status
						// with 0.
						if (HttpMsg.response_st.equals("0")) {
							Integer returnCount = (Integer) resultMap
									.get("returnCount");
							if (returnCount.intValue() > 0) {
								// Whether or not the update ran, the action-details upload is sent
								// next.
								MPLearning_SQLiteService
										.updateQuestionaireResultStatus(0);
							}
						} else {
							if ((HttpMsg.response_msg != null)
									&& !"".equals(HttpMsg.response_msg)) {

							}
						}
					}

					// 发送学习详情数据
					sendUploadActionDetailsRequest();
				} else if (msg.what == 2) {
					// On connection failure the chain stops: the wait bar goes, a toast appears
					// unless offline, and the final dialog is shown.
					if (waitBar != null) {
						waitBar.dismiss();
					}
					if(!UserModel.instance.isOfflineMode()){
						MyToast.makeText(MPL_SurveyActivity.this,
								getString(R.string.msg_connect_failed),
								Toast.LENGTH_LONG).show();
					}
					if (surveyType != null && !surveyType.equals("") && surveyType
							.equalsIgnoreCase("game")) {
						if(doItFlag){
							showDoItDialog();
						}else{
							showGameOverDialog();
						}
					} else {
						showScoreDialog();
					}
				}
			}
		}

	};

	/**
	 * 发送上传学习详情。
	 */
	private void sendUploadActionDetailsRequest() {
		// 判断是否有网络
		if (OFUtils.isNetworkAvailable(MPL_SurveyActivity.this)) {
			// The request text is built from the stored action details for the user; null or empty
			// means there is nothing to send.
			String requestString = MPL_Request
					.getUploadJson_ActionDetails_Request(UserModel.instance
							.getAutoId());
			// A non-empty request is posted and uploadActionDteailsHandler finishes the chain.
			if (requestString != null && requestString.length() > 0) {

				HttpEngine g_httpEngine = new HttpEngine(
						SettingsModel.instance.getService_Url(), requestString,
						"POST", MPL_SurveyActivity.this);
				g_httpEngine.setHandlerType(0);
				g_httpEngine.setHttpListener(uploadActionDteailsHandler);
				HttpTaskPool.getInstance().submit(g_httpEngine);
			} else {
				// With nothing to send the wait bar is dismissed and the final dialog shown here
				// instead.
				if (waitBar != null) {
					waitBar.dismiss();
				}
				if (surveyType != null && !surveyType.equals("") && surveyType
						.equalsIgnoreCase("game")) {
					if(doItFlag){
						showDoItDialog();
					}else{
						showGameOverDialog();
					}
				} else {
					showScoreDialog();
				}
			}
		} else {
			// Without a network the chain ends here with the final dialog.
			if (waitBar != null) {
				waitBar.dismiss();
			}

			if (surveyType != null && !surveyType.equals("") && surveyType
					.equalsIgnoreCase("game")) {
				if(doItFlag){
					showDoItDialog();
				}else{
					showGameOverDialog();
				}
			} else {
				showScoreDialog();
			}
		}
	}

	// 上传学习详情结果状态
	@SuppressLint("HandlerLeak")
	private Handler uploadActionDteailsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// This is the last step of the upload chain, so the wait bar is removed in every case.
			if (waitBar != null) {
				waitBar.dismiss();
			}
			if (canceled) {
			} else {
				if (msg.what == 1) {
					@SuppressWarnings("rawtypes")
					Map resultMap = MPL_Response
							.parseUploadActionDetailsResponseFromJson(msg
									.getData().getByteArray("resp"));
					// A true return leaves without a dialog.
					if (MPL_Response.handleTimeoutandLockout(
							MPL_SurveyActivity.this, HttpMsg.response_st,
							HttpMsg.response_msg)) {
						return;
					} else if (resultMap == null) {
					} else {
						if (HttpMsg.response_st.equals("0")) {
							Integer returnCount = (Integer) resultMap
									.get("returnCount");
							// A positive returnCount marks the action details uploaded using the
							// "session#course#id" key that addActionDetails writes.
							if (returnCount.intValue() > 0) {
								String courseIds = courseware
										.getLearningSessionId()
										+ "#"
										+ courseware.getCourseId()
										+ "#"
										+ courseware.getId();
								MPLearning_SQLiteService
										.updateActionDetailsStatus(courseIds);
							}
						} else {
							if ((HttpMsg.response_msg != null)
									&& !"".equals(HttpMsg.response_msg)) {
							}
						}
					}

				} else if (msg.what == 2) { // 连接服务器失败
					if(!UserModel.instance.isOfflineMode()){
						MyToast.makeText(MPL_SurveyActivity.this,
								getString(R.string.msg_connect_failed),
								Toast.LENGTH_LONG).show();
					}
				}

				// Except after a timeout or a cancel, the final dialog follows, chosen by game
				// mode and doItFlag.
				if (surveyType != null && !surveyType.equals("") && surveyType
						.equalsIgnoreCase("game")) {
					if(doItFlag){
						showDoItDialog();
					}else{
						showGameOverDialog();
					}
				} else {
					showScoreDialog();
				}
			}
		}

	};

	private void showWaitBar() {
		// Resetting canceled lets a new request's response be processed even after an earlier
		// cancel.
		canceled = false;
		// The dialog is created once and reused; later calls only show it again when hidden.
		if (waitBar == null) {
			waitBar = new MyTransparentDialog(MPL_SurveyActivity.this, getResources().getString(R.string.loading));
			waitBar.setCanceledOnTouchOutside(false);
			waitBar.setCancelable(false);
			// A cancel sets canceled, so the pending handler skips its work, and reloads the
			// current question from the bean.
			waitBar.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface arg0) {
					canceled = true;

					loadSurveyQuestion();
				}
			});

			waitBar.show();
		} else {
			if (!waitBar.isShowing()) {
				waitBar.show();
			}
		}
	}

	/**
	 * 显示测验结果框。
	 */
	private void showScoreDialog() {

	    // Recomputed here because the button listeners below read the field after this method
	    // returns.
	    allScore = getAllScore();

		// A total score of exactly the text "0", or a pass rate of 0, hides the score, attempt
		// count and highest score and uses the neutral result messages.
		Boolean isTotalScoreZero = question.getTotalScore() != null
				&& !question.getTotalScore().equals("")
				&& question.getTotalScore().equals("0");
		 Boolean isPassRateZero = pass_rate == 0 ? true : false;

		AlertDialog.Builder ab = new AlertDialog.Builder(MPL_SurveyActivity.this);
		
		int title_activity_quiz = R.string.title_activity_quiz ;
		if(surveyType != null && !surveyType.equals("")
				&& surveyType.equalsIgnoreCase("game")){
			title_activity_quiz = R.string.title_activity_game;
		}else{
			title_activity_quiz = R.string.title_activity_quiz;
		}
		ab.setTitle(getString(title_activity_quiz));
		
		LayoutInflater l_inflater = LayoutInflater
				.from(MPL_SurveyActivity.this);
		View l_dialogView = l_inflater.inflate(
				R.layout.mpl_survey_dialog, null);
		TextView tv_score = (TextView) l_dialogView.findViewById(R.id.score);
		if (isTotalScoreZero || isPassRateZero) {
			tv_score.setVisibility(View.GONE);
		} else {
			tv_score.setVisibility(View.VISIBLE);
			// The score is truncated to an int, e.g. 59.5 shows as "59/100", and is coloured from
			// the end of the label to the end of the text.
			int score = (int) allScore;
			String str = new StringBuilder(getString(R.string.survey_study_score)).append(" ").append(score).append("/").append(question.getTotalScore()).toString();
			SpannableString ss = new SpannableString(str);
			int sl = getString(R.string.survey_study_score).length();
			if (isPass(allScore)) {
				ss.setSpan(
						new ForegroundColorSpan(getResources().getColor(
								R.color.survey_pass_quize_textcolor)), sl,
						str.length(),
						SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				ss.setSpan(
						new ForegroundColorSpan(getResources().getColor(
								R.color.survey_fail_pass_quize_textcolor)),
						sl, str.length(),
						SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);

			}
			tv_score.setText(ss);
		}

		// No next courseware means this is the last one, which changes both the message and the
		// buttons.
		CoursewareInfo cw = MPLearning_SQLiteService
				.getNextCourseware(coursewareId, courseId, learningSessionId);
		TextView tv_result_title = (TextView) l_dialogView
				.findViewById(R.id.survey_result_title);
		if (isTotalScoreZero || isPassRateZero) {
			if (cw == null) {
				tv_result_title.setText(R.string.survey_result_pass3);
			} else {
				tv_result_title.setText(R.string.survey_result_pass4);
			}
		} else {
			if (isPass(allScore)) {
				// A pass also sets the courseware's mobile stage to 3.
				MPLearning_SQLiteService.updateCoursewareMobilestageById(3,
						coursewareId, learningSessionId, courseId);
				if (cw == null) {

					String msg = getString(R.string.survey_result_pass2);
					SpannableStringBuilder style = new SpannableStringBuilder(
							msg);

					int temp;
					// The resource text is compared against a fixed literal to tell which language
					// is in use; the highlighted phrase and its length of 4 or 6 characters must
					// occur in that text.
					if (msg.equals("\u606d\u559c\uff01\u60a8\u5df2\u7ecf\u901a\u8fc7\u672c\u6b21\u81ea\u6d4b.")) {
						temp = msg.indexOf("已经通过", 0);
						style.setSpan(
								new ForegroundColorSpan(getResources()
										.getColor(
												R.color.survey_pass_quize_textcolor)),
								temp, temp + 4, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
					} else {
						temp = msg.indexOf("passed", 0);
						style.setSpan(
								new ForegroundColorSpan(getResources()
										.getColor(
												R.color.survey_pass_quize_textcolor)),
								temp, temp + 6, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
					}
					tv_result_title.setText(style);

				} else {
					String msg = getString(R.string.survey_result_pass);
					SpannableStringBuilder style = new SpannableStringBuilder(
							msg);

					int temp;
					// Same language check for the message offering to continue learning.
					if (msg.equals("\u606d\u559c\uff01\u60a8\u5df2\u7ecf\u901a\u8fc7\u672c\u6b21\u81ea\u6d4b\uff0c\u662f\u5426\u7ee7\u7eed\u5b66\u4e60\uff1f")) {
						temp = msg.indexOf("已经通过", 0);
						style.setSpan(
								new ForegroundColorSpan(getResources()
										.getColor(
												R.color.survey_pass_quize_textcolor)),
								temp, temp + 4, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
					} else {
						temp = msg.indexOf("passed", 0);
						style.setSpan(
								new ForegroundColorSpan(getResources()
										.getColor(
												R.color.survey_pass_quize_textcolor)),
								temp, temp + 6, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
					}
					tv_result_title.setText(style);
				}

			} else {
				String msg = getString(R.string.survey_result_fail);
				SpannableStringBuilder style = new SpannableStringBuilder(msg);
				int temp;
				// Failure message: the searched phrase, 4 or 12 characters long, must occur in the
				// resource text for the span to be valid.
				if (msg.equals("\u5bf9\u4e0d\u8d77\uff0c\u60a8\u672a\u80fd\u901a\u8fc7\u672c\u6b21\u81ea\u6d4b\uff0c\u662f\u5426\u91cd\u65b0\u5c1d\u8bd5\uff1f")) {
					temp = msg.indexOf("未能通过", 0);
					style.setSpan(
							new ForegroundColorSpan(getResources().getColor(
									R.color.survey_fail_pass_quize_textcolor)),
							temp, temp + 4, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
				} else {
					temp = msg.indexOf("did not pass", 0);
					style.setSpan(
							new ForegroundColorSpan(getResources().getColor(
									R.color.survey_fail_pass_quize_textcolor)),
							temp, temp + 12, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
				}
				tv_result_title.setText(style);
			}
		}

		TextView testCountTxt = (TextView) l_dialogView
				.findViewById(R.id.testcounttxt);
		TextView hightestScoreTxt = (TextView) l_dialogView
				.findViewById(R.id.hightestscore);

		if (isTotalScoreZero || isPassRateZero) {
			testCountTxt.setVisibility(View.GONE);
			hightestScoreTxt.setVisibility(View.GONE);
		} else {
			testCountTxt.setVisibility(View.VISIBLE);
			hightestScoreTxt.setVisibility(View.VISIBLE);
		}

		// The number of stored attempts replaces "#" in the test_count string, e.g. "3".
		List<QuestionaireResultInfo> qrList = (ArrayList<QuestionaireResultInfo>) MPLearning_SQLiteService
				.getQuizeCount(coursewareId, learningSessionId);
		String count = new StringBuilder(String.valueOf(qrList.size())).toString();
		String msg = getString(R.string.test_count)
				.replace("#", count).toString();
		testCountTxt.setText(msg);
		QuestionaireResultInfo obj;

		// Scores are stored as text such as "80.0" and cut at the dot to 80; each whole part must
		// parse as an int.
		int hightestScore = 0;
		for (int i = 0; i < qrList.size(); i++) {
			obj = qrList.get(i);
			String s = obj.getScore();
			int index = obj.getScore().indexOf(".");
			if (index > 0) {
				s = s.substring(0, index);
			}
			if (Integer.parseInt(s) > hightestScore) {
				hightestScore = Integer.parseInt(s);
			}
		}

		if (hightestScoreTxt.getVisibility() == View.VISIBLE) {
			// A best score of 100 hides the highest-score line.
			if (hightestScore == 100) {
				hightestScoreTxt.setVisibility(View.GONE);
			} else {
				hightestScoreTxt.setVisibility(View.VISIBLE);
				String a = new StringBuilder(getString(R.string.hightest_score))
						.append(" ").append(hightestScore).append(" ")
						.append(getString(R.string.hightestscore)).toString();
				hightestScoreTxt.setText(a);
			}
		}

		TextView allFinishedTxt = (TextView) l_dialogView
				.findViewById(R.id.msg_survey_result);
		TextView courseLearnTimeTxt = (TextView) l_dialogView
				.findViewById(R.id.courselearntime);
		// The all-finished block shows only for a scored pass on the last courseware that is not
		// pull learning.
		if (isPass(allScore) && cw == null && !courseware.isPullLearning()
				&& !(isTotalScoreZero || isPassRateZero)) {
			allFinishedTxt.setVisibility(View.VISIBLE);
			courseLearnTimeTxt.setVisibility(View.VISIBLE);

			String courseIds = learningSessionId + "#" + courseId + "#";
			String totalLearnTime = MPLearning_SQLiteService
					.getTotalStudyTime(null, courseIds, 1);
			// The study time arrives as "hours#minutes#seconds"; seconds are ignored, and "0#0#40"
			// yields an empty text that becomes the less-than-a-minute string.
			String hour = totalLearnTime.split("#")[0];
			String min = totalLearnTime.split("#")[1];
			String s = totalLearnTime.split("#")[2];
			String totalTime = "";
			if (Integer.parseInt(hour) > 0) {
				totalTime = new StringBuilder(totalTime).append(hour)
						.append(" ").append(getString(R.string.hours))
						.toString();
			}
			if (Integer.parseInt(min) > 0) {
				if (Integer.parseInt(min) == 1) {
					totalTime = new StringBuilder(totalTime).append(min)
							.append(" ").append(getString(R.string.onemin))
							.toString();
				} else {
					totalTime = new StringBuilder(totalTime).append(min)
							.append(" ").append(getString(R.string.min))
							.toString();
				}

			}

			if ("".equals(totalTime)) {
				totalTime = getString(R.string.less_one_min);
			}
			courseLearnTimeTxt
					.setText(new StringBuilder(getString(R.string.course_total_learn_time))
									.append(" ").append(totalTime).toString());
		} else {
			allFinishedTxt.setVisibility(View.GONE);
			courseLearnTimeTxt.setVisibility(View.GONE);
		}

		ab.setView((View) l_dialogView);
		// Passing the last courseware offers a single button that returns 200 with continued
		// false.
		if (isPass(allScore) && cw == null) {
			ab.setPositiveButton(getString(R.string.cancle_download), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent();
					intent.putExtra("continued", false);
					setResult(200, intent);
					finish();
				}
			});
		} else {
			// "Yes" returns continued true; a pass sends 200 with the courseware ids, a failure
			// 201.
			ab.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent();
					intent.putExtra("continued", true);
					if (isPass(allScore)) {
						intent.putExtra("coursewareId", coursewareId);
						intent.putExtra("learningSessionId",
								learningSessionId);
						intent.putExtra("courseId", courseId);
						setResult(200, intent);
					} else {
						setResult(201, intent);
					}
					finish();
				}
			});
			// "No" returns continued false with 200 for a pass and 201 for a failure.
			ab.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent();
					intent.putExtra("continued", false);
					if (isPass(allScore)) {
						setResult(200, intent);
					} else {
						setResult(201, intent);
					}
					finish();
				}
			});
		}
		AlertDialog dialog = ab.create();
		// Not cancelable, so the user must pick a button, and every button sets a result and
		// finishes.
		dialog.setCancelable(false);
		dialog.show();

	}
	
	private void showDoItDialog() {
		AlertDialog.Builder ab = new AlertDialog.Builder(MPL_SurveyActivity.this);
		// The title replaces "#" in the course string with the courseware's order count.
		int orderCount = Integer.parseInt(""
				+ MPLearning_SQLiteService
						.getOrderCountInCourse(courseware));
		String titleStr = getString(R.string.course).replace("#",
				new StringBuilder(String.valueOf(orderCount)).toString());
		ab.setTitle(titleStr);

		LayoutInflater l_inflater = LayoutInflater
				.from(MPL_SurveyActivity.this);
		View l_dialogView = l_inflater.inflate(
				R.layout.mpl_game_dialog, null);
		TextView msg_txt = (TextView) l_dialogView.findViewById(R.id.msg_txt);
		msg_txt.setText(R.string.let_is_doit_msg);
		ab.setView((View) l_dialogView);

		// "Yes" opens the apply screen, whose answer is handled in onActivityResult for request
		// code 9.
		ab.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				gotoApply();
			}
		});
		// "No" returns 201 with continued true and closes.
		ab.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				intent.putExtra("continued", true);
				setResult(201, intent);
				finish();
			}
		});
		
		AlertDialog dialog = ab.create();
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * 游戏试题完成弹出框。
	 */
	private void showGameOverDialog() {
		AlertDialog.Builder ab = new AlertDialog.Builder(MPL_SurveyActivity.this);
		ab.setTitle(getString(R.string.simpledialog_title));

		LayoutInflater l_inflater = LayoutInflater
				.from(MPL_SurveyActivity.this);
		View l_dialogView = l_inflater.inflate(
				R.layout.mpl_game_dialog, null);
		TextView msg_txt = (TextView) l_dialogView.findViewById(R.id.msg_txt);
		msg_txt.setText(R.string.game_over_msg);
		ab.setView((View) l_dialogView);
		
	    // A passing total sets the courseware's mobile stage to 3 before the buttons are built.
	    allScore = getAllScore();
		if (isPass(allScore)) {
			MPLearning_SQLiteService.updateCoursewareMobilestageById(3,
					coursewareId, learningSessionId, courseId);
		}

		CoursewareInfo cw = MPLearning_SQLiteService
				.getNextCourseware(coursewareId, courseId, learningSessionId);
		// Buttons mirror the score dialog: a pass on the last courseware gets one finishing
		// button; otherwise continue and stop choices pass the pass state on.
		if (isPass(allScore) && cw == null) {
			ab.setPositiveButton(getString(R.string.cancle_download), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					quizFinishedDetailNextStep(false, true, -1, -1, -1);
				}
			});
		} else {
			ab.setPositiveButton(getString(R.string.button_continue_learn2), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					quizFinishedDetailNextStep(true, isPass(allScore), learningSessionId, courseId, coursewareId);
				}
			});

			ab.setNegativeButton(getString(R.string.continue_download), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					quizFinishedDetailNextStep(false, isPass(allScore), -1, -1, -1);
				}
			});
		}
		
		AlertDialog dialog = ab.create();
		dialog.setCancelable(false);
		dialog.show();
	}
	
	/**
	 * 测验结果框后续步骤。
	 * @param continued
	 * @param passed
	 */
	private void quizFinishedDetailNextStep(boolean continued, boolean passed, int learningSessionId, int courseId, int coursewareId) {
		Intent intent = new Intent();
		// The result code is 200 for a pass and 201 otherwise; the ids are put into the Intent
		// only when continuing after a pass, so the -1 arguments passed elsewhere never reach the
		// caller.
		if (continued) {
			intent.putExtra("continued", continued);
			if (passed) {
				intent.putExtra("learningSessionId", learningSessionId);
				intent.putExtra("courseId", courseId);
				intent.putExtra("coursewareId", coursewareId);
				setResult(200, intent);
			} else {
				setResult(201, intent);
			}
		} else {
			intent.putExtra("continued", continued);
			if (passed) {
				setResult(200, intent);
			} else {
				setResult(201, intent);
			}
		}
		finish();	
	}
	
	/**
	 * 加载应用。
	 */
	 private void gotoApply() {

	    	// The source tag and the current ids go to the apply screen; request code 9 routes its
	    	// reply to onActivityResult.
	    	Intent intent = new Intent(MPL_SurveyActivity.this, MPL_ApplyActivity.class);
			intent.putExtra("from", "MPL_SurveyActivity");
			intent.putExtra("coursewareId", coursewareId);
			intent.putExtra("learningSessionId", learningSessionId);
			intent.putExtra("courseId", courseId);
		   	startActivityForResult(intent, 9);
		 
	    }

	/**
	 * 记录学习详情。
	 */
	private void addActionDetails() {
		// One row per call records start and end time, action type 2 and the "session#course#id"
		// key, e.g. "12#34#56"; the user's auto id must parse as an int.
		endTime = OFUtils.getCurrentDateTime();
		ActionDetailsInfo ad = new ActionDetailsInfo();
		ad.setActionType(2);
		ad.setAppendColum(courseware.getLearningSessionId() + "#"
				+ courseware.getCourseId() + "#" + courseware.getId());
		ad.setUserId(Integer.parseInt(UserModel.instance.getAutoId()));
		ad.setStartTime(startTime);
		ad.setEndTime(endTime);
		MPLearning_SQLiteService.insertActionDetails(ad);
	}

		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// Result code 999 is passed straight up to this activity's caller.
			if (resultCode == 999) {
				setResult(resultCode, data);
				finish();
			} else {
				if (requestCode == 9) {
					// A result of 0 from the apply screen continues without a pass.
					if (resultCode == 0) {
						quizFinishedDetailNextStep(true, false, -1, -1, -1);
					} else {

						// Without data nothing happens and this activity stays open.
						if (data != null) {
							boolean finished = data.getExtras().getBoolean("finished");

							// A finished reply ends with a pass and no continuation.
							if (finished) {
								quizFinishedDetailNextStep(false, true, -1, -1, -1);
							} else {
								boolean continued = data.getExtras().getBoolean("continued");
								if (continued) {
									// When continuing, 200 forwards the returned ids as a pass and
									// 201 as a failure; any other code leaves this activity open.
									if (resultCode == 200) { 
										quizFinishedDetailNextStep(true, true, data.getExtras().getInt("learningSessionId"), data.getExtras().getInt("courseId"), data.getExtras().getInt("coursewareId"));
									} else {
										if (resultCode == 201) {
											quizFinishedDetailNextStep(true, false, data.getExtras().getInt("learningSessionId"), data.getExtras().getInt("courseId"), data.getExtras().getInt("coursewareId"));
										}
									}
								} else {
									// When not continuing, 200 ends as a pass and every other code
									// as a failure.
									if (resultCode == 200) { 
										quizFinishedDetailNextStep(false, true, -1, -1, -1);
									} else {
										quizFinishedDetailNextStep(false, false, -1, -1, -1);
									}
								}
							}
						}
					}
				}
			}
		}

	
	/**
	 * Appended after an option title when correct answers are shown; its 4 characters set the end
	 * of the blue span.
	 */
	private String rightFlag = " [√]";
    

}
