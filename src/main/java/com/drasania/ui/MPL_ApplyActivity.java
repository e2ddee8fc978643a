/*
 * Runs one exercise questionnaire for a courseware. It downloads the questionnaire, shows its
 * questions one screen at a time, scores each answer on the device, and uploads the final result.
 * onCreate reads the intent ids, then either disables paging (offline or no network) or posts a
 * download whose reply reaches questionHandler. That handler hands the parsed QuestionaireInfo to
 * initSuveryQuestion, which turns its content into a SurveyBean through iSurveyConfig, and
 * loadSurveyQuestion then builds the layout for the bean's type. Each loader sets
 * checkingSurveyId, checkingType, standardAnswer and standardScore, and the save methods read
 * them, so a save must always follow the load of the same screen. On the last page the summed
 * score is uploaded, and uploadQuestionaireResultHandler either finishes the activity or shows the
 * closing dialog.
 */
package com.drasania.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class MPL_ApplyActivity extends Activity {

	/**
	 * Passed to addScore as the kind of answer being scored. Only TYPE_IMAGE, TYPE_IMAGE_THOUGHT
	 * and TYPE_IMAGE_SCORE change the outcome: those kinds always receive the full standard score.
	 * Every other kind is scored by comparing the answer with standardAnswer.
	 */
	private static final int TYPE_SINGLE = 1;
	private static final int TYPE_MULTI = 2;
	private static final int TYPE_IMAGE = 3;
	private static final int TYPE_IMAGE_SINGLE = 4;
	private static final int TYPE_IMAGE_THOUGHT = 5;
	private static final int TYPE_IMAGE_MULTI = 6;
	private static final int TYPE_IMAGE_SCORE = 7;
	private static final int TYPE_TEXT = 8;

	/**
	 * The three ids come from the intent extras and are sent with both the download and the
	 * upload. status chooses between the fresh path (0) and the history-aware paths in addScore,
	 * getAllScore and buttonOnClick.
	 */
	private int learningSessionId, courseId, coursewareId, status;
	private Dialog waitBar;
	private String from;
	/**
	 * isQuestionaireError is set whenever nothing can be shown or a loaded question has an empty
	 * option list. When it is set, the back-at-start branch of buttonOnClick finishes without
	 * writing a local result. isNextEnd is set by setPreAndNextButtonText on the last page.
	 */
	private boolean isQuestionaireError = false, isPreEnd = false, isNextEnd = false;
	/**
	 * Read from the extra key "iddoitModel". It only changes the label of the continue button in
	 * showGameOverDialog.
	 */
	private boolean isdoitModel=false;
	private DisplayImageOptions surveyOptions;
	private String content;
	/**
	 * Score from an earlier attempt. getAllScore adds it when status is 1, and addScore subtracts
	 * a re-answered question's history score from it so that question is not counted twice.
	 */
	private double surveyHistoryAllScore;
	/**
	 * Parsed from the downloaded questionnaire in initSuveryQuestion. Both must be numeric strings
	 * or parseDouble throws.
	 */
	private double total_score, pass_rate;
	private String surveyPosition;
	private QuestionaireInfo question;
	private QuestionaireResultInfo result;
	/**
	 * Maps checkingSurveyId to that question's score as a string, with one entry per question.
	 * Answering a question again overwrites its entry instead of adding to it, and getAllScore
	 * sums the values.
	 */
	private Map<String, String> questionScoreMap;
	private ISurveyConfig iSurveyConfig;
	/**
	 * Describe the screen currently shown and are overwritten by every loader. For multi-choice
	 * questions standardAnswer holds 1-based option numbers joined by '#', such as "1#3", which
	 * isEquals compares against.
	 */
	private String checkingSurveyId, standardAnswer, standardScore;
	private int checkingType;
	/**
	 * Reused buffer for checked option numbers. It is cleared at the start of every multi-choice
	 * save, so it only ever holds the current screen's selection.
	 */
	private ArrayList<Integer> multiCheckedOptionIdList;
	/**
	 * CheckBoxes of the current multi or multi_prd screen. The loaders clear this list, because
	 * each setContentView discards the previous views and stale boxes would otherwise be read on
	 * save.
	 */
	private List<CheckBox> multiCheckBoxList;
	/**
	 * Radio buttons of the current single_pro screen, each tagged with its 1-based option number,
	 * cleared on each load of that layout.
	 */
	private List<RadioButton> singleRadioButtonList;
	private SurveyBean surveyBean;

	@SuppressLint("HandlerLeak")
	private Handler questionHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (waitBar != null) {
				waitBar.dismiss();
			}

			if (msg.what == 1) {
				// The reply is parsed before HttpMsg.response_st and response_msg are checked, so
				// question is assigned even when the server status is not "0".
				question = MPL_Response.parseDownloadApplyResponseFromJson(msg.getData().getByteArray("resp"));
				if(MPL_Response.handleTimeoutandLockout(MPL_ApplyActivity.this, HttpMsg.response_st, HttpMsg.response_msg)){
					return;
				}
				// A non-"0" status shows the server's message when one is present, otherwise a
				// generic download-failed string.
				if (!HttpMsg.response_st.equals("0")) {
					if(HttpMsg.response_msg!=null&&!"".equals(HttpMsg.response_msg))
					{
						MyToast.makeText(MPL_ApplyActivity.this, HttpMsg.response_msg, Toast.LENGTH_LONG).show();
					}
					else
					{
						MyToast.makeText(MPL_ApplyActivity.this, R.string.msg_download_question_failed, Toast.LENGTH_LONG).show();
					}
				}
			} else if (msg.what == 2) {
				// While offline the connection error toast is suppressed, because initSuveryInfo
				// has already shown the offline notice.
				if(!UserModel.instance.isOfflineMode()){
					MyToast.makeText(MPL_ApplyActivity.this, getString(R.string.msg_connect_failed), Toast.LENGTH_LONG).show();
				}
			}
			initSuveryQuestion();
		}
	};
	
	@SuppressLint("HandlerLeak")
	private Handler uploadQuestionaireResultHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (waitBar != null) {
				waitBar.dismiss();
			}

			if (msg.what == 1) {
				Map<String, Object> returnMap = MPL_Response.parseUploadQuestionaireResultResponseFromJson(msg.getData().getByteArray("resp"));
				
				if(!MPL_Response.handleTimeoutandLockout(MPL_ApplyActivity.this, HttpMsg.response_st, HttpMsg.response_msg)){
					if(returnMap != null){
						if (HttpMsg.response_st.equals("0")) {
							// returnCount is unboxed from the map, so the parser must put an
							// Integer under that key whenever it returns a map.
							if ((Integer) returnMap.get("returnCount") > 0) {
								// When the caller is the editable thoughts list, the activity
								// returns RESULT_OK directly. Every other caller gets the
								// game-over dialog, which chooses the result code.
								if(from!=null&&from.equals("MP_EditableThoughtsInfoListActivity")){
									setResult(RESULT_OK);//设置为成功结果
									finish();
								}else{
									showGameOverDialog();
								}
							}
						} else {
							if(HttpMsg.response_msg!=null&&!"".equals(HttpMsg.response_msg))
							{
								MyToast.makeText(MPL_ApplyActivity.this, HttpMsg.response_msg, Toast.LENGTH_LONG).show();
							}
							else
							{
								MyToast.makeText(MPL_ApplyActivity.this, R.string.msg_upload_survey_failed, Toast.LENGTH_LONG).show();
							}
						}
					}else{
						MyToast.makeText(MPL_ApplyActivity.this, R.string.msg_upload_survey_failed, Toast.LENGTH_LONG).show();
					}
				}
			} else if (msg.what == 2) {
				if(!UserModel.instance.isOfflineMode()){
					MyToast.makeText(MPL_ApplyActivity.this, getString(R.string.msg_connect_failed), Toast.LENGTH_LONG).show();
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_survey);
		int titleResId = R.layout.mpl_title;
		/*获取在AndroidManifest.xml配置的自定义title样式*/
		String titleStyle = BaseApplication.instance.getMetaDataValueFromAppByKey("title_style");  
		// The default title layout is replaced only when the application meta-data "title_style"
		// names a non-empty layout.
		if(titleStyle != null && !"".equals(titleStyle)){
			titleResId = ResoureExchange.getInstance(this).getLayoutId(titleStyle);
		}
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, titleResId);
		initTitle();

		getRequestDate();
		
		initSuveryInfo();
		
	}
	
	/**
	 * Copies the launch extras into fields. The intent must carry extras or getExtras returns
	 * null. Missing int keys read as 0 and missing booleans as false. status is reset to 0, the
	 * fresh-attempt path.
	 */
	private void getRequestDate() {
		Bundle bundle = getIntent().getExtras();
		coursewareId = bundle.getInt("coursewareId");
		learningSessionId = bundle.getInt("learningSessionId");
		courseId = bundle.getInt("courseId");
		status = 0;
		from = bundle.getString("from");
		surveyPosition = bundle.getString("position");
		isdoitModel = bundle.getBoolean("iddoitModel");
	}

	/**
	 * Creates the per-screen lists and the score map before any screen can load, then decides
	 * whether to download. In offline mode, or when there is no network, no request is made,
	 * question stays null and paging is disabled at once.
	 */
	private void initSuveryInfo() {
		iSurveyConfig = SurveyConfigFactory.getInstance(2);
		multiCheckedOptionIdList = new ArrayList<Integer>();
		multiCheckBoxList = new ArrayList<CheckBox>();
		singleRadioButtonList = new ArrayList<RadioButton>();
		questionScoreMap = new HashMap<String, String>();

		if (UserModel.instance.isOfflineMode()) {
			MyToast.makeText(MPL_ApplyActivity.this, getString(R.string.mpl_msg_offline_login), Toast.LENGTH_SHORT).show();
			setButtonWhenNoQuestionaire();
		} else {
			if (OFUtils.isNetworkAvailable(this)) {
				sendDownloadQuestionaireRequest();
			} else {
				MyToast.makeText(MPL_ApplyActivity.this, getString(R.string.login_error_net), Toast.LENGTH_SHORT).show();
				setButtonWhenNoQuestionaire();
			}
		}
	}

	/**
	 * Greys out and disables both paging buttons on the current layout and marks the questionnaire
	 * as unusable. It is called from every path that cannot show a question.
	 */
	private void setButtonWhenNoQuestionaire() {
		TextView next_button = (TextView) findViewById(R.id.survey_nextsurvey);
		TextView pre_button = (TextView) findViewById(R.id.survey_back);
		next_button.setEnabled(false);
		pre_button.setEnabled(false);
		next_button.setTextColor(getResources().getColor(R.color.survey_centertab_textcolor));
		pre_button.setTextColor(getResources().getColor(R.color.survey_centertab_textcolor));
		isQuestionaireError = true;
	}

	private void sendDownloadQuestionaireRequest() {
		// The wait bar is shown before submitting. Both response handlers dismiss it, whatever the
		// outcome.
		showWaitBar();
		HttpEngine g_httpEngine = new HttpEngine(SettingsModel.instance.getService_Url(),
				MPL_Request.getDownloadJson_Doit_Request(UserModel.instance.getAutoId(), learningSessionId, courseId, coursewareId),
				"POST", MPL_ApplyActivity.this);
		g_httpEngine.setHandlerType(0);
		g_httpEngine.setHttpListener(questionHandler);
		HttpTaskPool.getInstance().submit(g_httpEngine);
	}



	/**
	 * Turns the downloaded questionnaire into the first SurveyBean to show. The total score and
	 * pass rate are parsed first, so a questionnaire with non-numeric values throws before
	 * anything is displayed. Empty content loads nothing and shows no message, while a null
	 * questionnaire disables paging and reports that there is no content.
	 */
	private void initSuveryQuestion() {
		if (waitBar != null) {
			waitBar.dismiss();
		}

		if (question != null) {
			content = question.getContent();
			total_score = Double.parseDouble(question.getTotalScore());
			pass_rate = Double.parseDouble(question.getPassRate());
			if (content != null && content.length() > 0) {				
				// When opened from the editable thoughts list, the content is parsed and then the
				// requested question is shown instead of the first one. The position is "n/m" and
				// getPositionSurvey is zero-based, so "3/5" selects index 2.
				if(from!=null&&from.equals("MP_EditableThoughtsInfoListActivity")){
					surveyBean = iSurveyConfig.getSurveyQuestionContent(content, false);
					String index = OFUtils.breakStr2Array(surveyPosition, "/")[0];
					surveyBean = iSurveyConfig.getPositionSurvey((Integer.parseInt(index)-1));
				}else{
					// status 1 parses the content with the flag set to true. Statuses 0 and 2 pass
					// false.
					if (status == 0) {
						surveyBean = iSurveyConfig.getSurveyQuestionContent(content, false);
					} else if (status == 1) {
						surveyBean = iSurveyConfig.getSurveyQuestionContent(content, true);
					} else if (status == 2) {
						surveyBean = iSurveyConfig.getSurveyQuestionContent(content, false);
					}
				}
				loadSurveyQuestion();
			}
		} else {
			setButtonWhenNoQuestionaire();
			int resId=R.string.msg_no_doit_content;
			MyToast.makeText(MPL_ApplyActivity.this, resId, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 0x0001：单选框
	 * 0x0002：多选框。
	 * 0x0003：看答案测试。
	 * 0x0004：单选框创意版
	 * 0x0005：心得编辑
	 * 0x0006：多选框创意版
	 * 0x0007：积分
	 * 0x0008：文字
	 */
	private void loadSurveyQuestion() {
		// Dispatches on the bean's type string. For types "4" and "6", only a defaultStyle of
		// exactly "rev1.0" selects the older three-slot layout; any other value, including null or
		// empty, selects the newer inflated-row layout. A type outside "1" to "8" loads no screen
		// and leaves the current layout in place.
		String type = surveyBean != null ? surveyBean.getType() : null;
		if (surveyBean != null && type != null && !"".equals(type)) {
			//题目格式异常时禁用翻页按钮并提示
			if (surveyBean != null && surveyBean.isQuestionaireError()) {
				setButtonWhenNoQuestionaire();
				MyToast.makeText(this, R.string.msg_testquestion_format_wrong_not_display, Toast.LENGTH_LONG).show();
			}else{
				if ("1".equals(type)) {
					loadSurveyScreen_single();
				} else if ("2".equals(type)) {
					loadSurveyScreen_multi();
				} else if ("3".equals(type)) {
					loadSurveyScreen_image();
				} else if ("4".equals(type)) {
					if(surveyBean.getDefaultStyle()!=null&&!"".equals(surveyBean.getDefaultStyle()))
					{
						if("rev1.0".equals(surveyBean.getDefaultStyle()))
						{
							loadSurveyScreen_image_single();
						}
						else
						{
							loadSurveyScreen_image_single_pro();
						}
					}
					else
					{
						loadSurveyScreen_image_single_pro();
					}					
				} else if ("6".equals(type)) {
					if(surveyBean.getDefaultStyle()!=null&&!"".equals(surveyBean.getDefaultStyle()))
					{
						if("rev1.0".equals(surveyBean.getDefaultStyle()))
						{
							loadSurveyScreen_image_multi();
						}
						else
						{
							loadSurveyScreen_image_multi_prd();
						}
					}
					else
					{
						loadSurveyScreen_image_multi_prd();
					}
					
				} else if ("5".equals(type)) {
					loadSurveyScreen_image_thought();
				} else if ("7".equals(type)) {
					loadSurveyScreen_image_score();
				} else if ("8".equals(type)) {
					loadSurveyScreen_text();
				}
			}
		} else {
			setButtonWhenNoQuestionaire();
			int resId=R.string.msg_no_doit_content;
			MyToast.makeText(MPL_ApplyActivity.this, resId, Toast.LENGTH_LONG).show();
			return;
		}

	}

	/**
	 * Every loader calls this again after its own setContentView, so the title text and hidden
	 * right button are reapplied for each question layout.
	 */
	private void initTitle() {
		ImageView left_btn = (ImageView) findViewById(R.id.titleRightButton);
		left_btn.setVisibility(View.INVISIBLE);
		TextView title = (TextView) findViewById(R.id.titleText);
		title.setText(getString(R.string.title_activity_doit));
	}

	/**
	 * Builds a RadioGroup question. Each button's id is its 1-based position, so the group's
	 * checked id is directly the option number that isEquals compares with standardAnswer. A
	 * missing or empty score becomes "0" so addScore always has a number to store.
	 */
	private void loadSurveyScreen_single() {
		setContentView(R.layout.survey_single);
		initTitle();
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.survey_single);
		TextView tv_mark = (TextView) findViewById(R.id.tv_mark);
		TextView page = (TextView) findViewById(R.id.pageNum);

		checkingSurveyId = surveyBean.getCheckingSurveyId();
		checkingType = Integer.parseInt(surveyBean.getType());
		String questionTitle = surveyBean.getQuestionTitle();
		standardAnswer = surveyBean.getAnswer();
		if("".equals(surveyBean.getScore())||surveyBean.getScore()==null)
		{
			standardScore="0";
		}
		else
		{
			standardScore = surveyBean.getScore();
		}
		String nav = surveyBean.getNav();
		ArrayList<SurveyOptionBean> optionBeanList = surveyBean.getOptions();
		// A null option list leaves the page counter, title and paging state untouched, because
		// all of that setup is inside this branch.
		if (optionBeanList != null) {
			int size = optionBeanList.size();
			if(size==0)
			{
				isQuestionaireError=true;
			}
			for (int i = 0; i < size; i++) {
				RadioButton radioButton = new RadioButton(this);
				radioButton.setId(i + 1);
				radioButton.setText(optionBeanList.get(i).getAnswerTitle());
				radioButton.setTextColor(getResources().getColor(R.color.color_black_grey));
				// An option is pre-checked when it is flagged "1" or when its number equals the
				// earlier finished answer. For example, finishAnswer "2" checks the second button.
				// getFinishAnswer must not be null here. The checked option's input text is shown
				// in tv_mark, which saveSingleChoiceResult later reads back.
				if ("1".equals(optionBeanList.get(i).getOption_checked()) || surveyBean.getFinishAnswer().equals(String.valueOf((i + 1)))) {
					radioButton.setChecked(true);
					tv_mark.setText(optionBeanList.get(i).getOption_input());
				}

				radioGroup.addView(radioButton);
			}

			// nav has the form "current/total", such as "2/5", shown as "2 / 5". It must contain
			// '/' or strs[1] is out of bounds.
			String[] strs = nav.split("/");
			page.setText(strs[0] + " / " + strs[1]);

			TextView survey_id = (TextView) findViewById(R.id.survey_id);
			survey_id.setText(getString(R.string.question) + " " + checkingSurveyId);
			TextView survey_title = (TextView) findViewById(R.id.survey_title);
			survey_title.setText(questionTitle);
			survey_title.setTextColor(getResources().getColor(R.color.color_black_grey));
			
			ImageView descImageview= (ImageView) findViewById(R.id.desc_img);
			if(surveyBean.getQuestionImageDescUrl()!=null&&!"".equals(surveyBean.getQuestionImageDescUrl()))
			{
				descImageview.setVisibility(View.VISIBLE);
				dynamicLoadBackground(R.drawable.game_default_img2,true,surveyBean.getQuestionImageDescUrl(),descImageview);
			}
			else
			{
				descImageview.setVisibility(View.GONE);
			}
			

			setPreAndNextButtonText(nav);
		}

	}

	/**
	 * Builds a CheckBox question. The box list is cleared before the new layout replaces the old
	 * views. Each box gets the id i+1, the option number saveMultiChoiceResult collects. A hidden
	 * single-line TextView follows each box and shows the option's input only when the option is
	 * pre-checked.
	 */
	private void loadSurveyScreen_multi() {
		multiCheckBoxList.clear();
		setContentView(R.layout.survey_multi);
		initTitle();
		TextView survey_id = (TextView) findViewById(R.id.survey_id);
		TextView survey_title = (TextView) findViewById(R.id.survey_title);
		TextView page = (TextView) findViewById(R.id.pageNum);
		LinearLayout multi_layout = (LinearLayout) findViewById(R.id.multi_layout);

		checkingSurveyId = surveyBean.getCheckingSurveyId();
		checkingType = Integer.parseInt(surveyBean.getType());
		String questionTitle = surveyBean.getQuestionTitle();
		standardAnswer = surveyBean.getAnswer();
		if("".equals(surveyBean.getScore())||surveyBean.getScore()==null)
		{
			standardScore="0";
		}
		else
		{
			standardScore = surveyBean.getScore();
		}
		String nav = surveyBean.getNav();
		ArrayList<SurveyOptionBean> optionBeanList = surveyBean.getOptions();
		if (optionBeanList != null) {
			int size = optionBeanList.size();
			if(size==0)
			{
				isQuestionaireError=true;
			}
			for (int i = 0; i < size; i++) {
				CheckBox cb = new CheckBox(this);
				cb.setId(i + 1);
				
				final TextView tv_mark = new TextView(this);
				tv_mark.setSingleLine();
				tv_mark.setVisibility(View.GONE);
				cb.setText(optionBeanList.get(i).getAnswerTitle());
				cb.setTextColor(getResources().getColor(R.color.color_black_grey));
				if ("1".equals(optionBeanList.get(i).getOption_checked())) {
					cb.setChecked(true);
					tv_mark.setText(optionBeanList.get(i).getOption_input());
					tv_mark.setTextColor(getResources().getColor(R.color.color_black_grey));
				}
				

				multi_layout.addView(cb); 
				multi_layout.addView(tv_mark);
				
				multiCheckBoxList.add(cb);			
				
			}

			String[] strs = nav.split("/");
			page.setText(strs[0] + " / " + strs[1]);

			survey_id.setText(getString(R.string.question) + " " + checkingSurveyId);
			survey_title.setText(questionTitle);
			ImageView descImageview= (ImageView) findViewById(R.id.desc_img);
			if(surveyBean.getQuestionImageDescUrl()!=null&&!"".equals(surveyBean.getQuestionImageDescUrl()))
			{
				descImageview.setVisibility(View.VISIBLE);
				dynamicLoadBackground(R.drawable.game_default_img2,true,surveyBean.getQuestionImageDescUrl(),descImageview);
			}
			else
			{
				descImageview.setVisibility(View.GONE);
			}
			
			setPreAndNextButtonText(nav);
		}

	}
	
	
	/**
	 * Loads a remote image into view through the universal image loader, with picId shown while
	 * loading and for an empty uri. With hasPrama the thumbnail is sized to the placeholder's own
	 * pixel size: a 200x150 drawable appends "?imageMogr2/thumbnail/200x150!". Without it only the
	 * screen width is fixed: on a 1080-pixel-wide screen the suffix is
	 * "?imageMogr2/thumbnail/1080x".
	 */
	private void dynamicLoadBackground(int picId,boolean hasPrama,String url,ImageView view)
	{
		surveyOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(picId)
		.showImageForEmptyUri(picId)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.build();
		if(hasPrama)
		{
			// The placeholder is decoded only to read its width and height for the thumbnail size.
			Bitmap bmp = BitmapFactory.decodeResource(getResources(), picId);
			int width = bmp.getWidth();
			int height = bmp.getHeight();
			// A null, empty or literal "null" url skips the loader and shows the decoded
			// placeholder directly.
			if (url != null&&!url.equals("")&&!url.equals("null")) {

				String param = "?imageMogr2/thumbnail/" + width + "x" + height + "!";
				String s = url + param;
				ImageLoader.getInstance().displayImage(s, view, surveyOptions);
			} 
			else 
			{
				Bitmap bitmap2 = BitmapFactory.decodeResource(getResources(),picId);
				view.setImageBitmap(bitmap2);
			}
		}
		else
		{
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int width = dm.widthPixels;
			Log.e("width",width+"**************");
			if (url != null&&!url.equals("")&&!url.equals("null")) 
			{
				String param = "?imageMogr2/thumbnail/" + width + "x";
				String s = url + param;
				ImageLoader.getInstance().displayImage(s, view, surveyOptions);
			} 
			else 
			{
				Bitmap bitmap2 = BitmapFactory.decodeResource(getResources(),picId);
				view.setImageBitmap(bitmap2);
			}
		}
	}
	
	

	/**
	 * Shows an image question with no input. saveImageResult awards the full standard score
	 * whatever the user does.
	 */
	private void loadSurveyScreen_image() {
		setContentView(R.layout.survey_image);
		initTitle();
		checkingSurveyId = surveyBean.getCheckingSurveyId();
		checkingType = Integer.parseInt(surveyBean.getType());

		ImageView question_bg = (ImageView) findViewById(R.id.question_bg);
		dynamicLoadBackground(R.drawable.game_default_img1,false,surveyBean.getBgImageUrl(),question_bg);
		standardAnswer = surveyBean.getAnswer();
		
		if("".equals(surveyBean.getScore())||surveyBean.getScore()==null)
		{
			standardScore="0";
		}
		else
		{
			standardScore = surveyBean.getScore();
		}

		TextView page = (TextView) findViewById(R.id.pageNum);
		String nav = surveyBean.getNav();
		String[] strs = nav.split("/");
		page.setText(strs[0] + " / " + strs[1]);

		setPreAndNextButtonText(nav);

	}

	/**
	 * Older image single-choice layout with three fixed slots. Only the first three options are
	 * placed, and any non-empty list makes all three frames visible, even when it has fewer
	 * options. Exclusivity among the three buttons is kept by controlImageSingleView when one is
	 * clicked.
	 */
	private void loadSurveyScreen_image_single() {
		setContentView(R.layout.survey_image_single);
		initTitle();
		checkingSurveyId = surveyBean.getCheckingSurveyId();
		checkingType = Integer.parseInt(surveyBean.getType());

		ImageView question_bg = (ImageView) findViewById(R.id.question_bg);
		dynamicLoadBackground(R.drawable.game_default_img1,false,surveyBean.getBgImageUrl(),question_bg);
		

		FrameLayout fram1 = (FrameLayout) findViewById(R.id.fram1);
		RadioButton option1 = (RadioButton) findViewById(R.id.single_option1);
		ImageView option1_img = (ImageView) findViewById(R.id.option1_img);
		FrameLayout fram2 = (FrameLayout) findViewById(R.id.fram2);
		RadioButton option2 = (RadioButton) findViewById(R.id.single_option2);
		ImageView option2_img = (ImageView) findViewById(R.id.option2_img);
		FrameLayout fram3 = (FrameLayout) findViewById(R.id.fram3);
		RadioButton option3 = (RadioButton) findViewById(R.id.single_option3);
		ImageView option3_img = (ImageView) findViewById(R.id.option3_img);

		ArrayList<SurveyOptionBean> optionBeanList = surveyBean.getOptions();
		if (optionBeanList != null) {
			int size = optionBeanList.size();
			if(size==0)
			{
				isQuestionaireError=true;
				fram1.setVisibility(View.GONE);
				fram2.setVisibility(View.GONE);
				fram3.setVisibility(View.GONE);
			}
			else
			{
				fram1.setVisibility(View.VISIBLE);
				fram2.setVisibility(View.VISIBLE);
				fram3.setVisibility(View.VISIBLE);
			}
			for (int i = 0; i < size; i++) {
				if (i == 0) {
					option1.setTag(optionBeanList.get(i));
					dynamicLoadBackground(R.drawable.survey_option_default_img,true,optionBeanList.get(i).getImageUrl(),option1_img);
					// Pre-checks a slot as in the plain single layout. Each slot's tag holds its
					// SurveyOptionBean, while the saved answer is the slot number 1, 2 or 3.
					if ("1".equals(optionBeanList.get(i).getOption_checked()) || surveyBean.getFinishAnswer().equals(String.valueOf((i + 1)))) {
						option1.setChecked(true);
					}
				} else if (i == 1) {
					option2.setTag(optionBeanList.get(i));
					dynamicLoadBackground(R.drawable.survey_option_default_img,true,optionBeanList.get(i).getImageUrl(),option2_img);
					if ("1".equals(optionBeanList.get(i).getOption_checked()) || surveyBean.getFinishAnswer().equals((i + 1) + "")) {
						option2.setChecked(true);
					}
				} else if (i == 2) {
					option3.setTag(optionBeanList.get(i));
					dynamicLoadBackground(R.drawable.survey_option_default_img,true,optionBeanList.get(i).getImageUrl(),option3_img);
					if ("1".equals(optionBeanList.get(i).getOption_checked()) || surveyBean.getFinishAnswer().equals((i + 1) + "")) {
						option3.setChecked(true);
					}
				}
			}
			standardAnswer = surveyBean.getAnswer();
			if("".equals(surveyBean.getScore())||surveyBean.getScore()==null)
			{
				standardScore="0";
			}
			else
			{
				standardScore = surveyBean.getScore();
			}

			TextView page = (TextView) findViewById(R.id.pageNum);
			String nav = surveyBean.getNav();
			String[] strs = nav.split("/");
			page.setText(strs[0] + " / " + strs[1]);

			setPreAndNextButtonText(nav);
		}

	}

	/**
	 * Newer image single-choice layout with one inflated row per option. Both the row and its
	 * radio button are tagged with the same 1-based Integer, which buttonOnClick uses to check the
	 * button when its row is tapped. That match compares references, so it relies on boxed values
	 * from -128 to 127 being shared instances.
	 */
	private void loadSurveyScreen_image_single_pro() {
		setContentView(R.layout.survey_image_single_pro);
		initTitle();
		singleRadioButtonList.clear();
		checkingSurveyId = surveyBean.getCheckingSurveyId();
		checkingType = Integer.parseInt(surveyBean.getType());

		ImageView question_bg = (ImageView) findViewById(R.id.question_bg);
		dynamicLoadBackground(R.drawable.game_default_img1,false,surveyBean.getBgImageUrl(),question_bg);
		
		TextView survey_id = (TextView) findViewById(R.id.survey_id);
		survey_id.setText(getString(R.string.question) + " " + checkingSurveyId);
		TextView survey_title = (TextView) findViewById(R.id.survey_title);
		survey_title.setText(surveyBean.getQuestionTitle());
		
		ImageView descImageview= (ImageView) findViewById(R.id.desc_img);
		if(surveyBean.getQuestionImageDescUrl()!=null&&!"".equals(surveyBean.getQuestionImageDescUrl()))
		{
			descImageview.setVisibility(View.VISIBLE);
			dynamicLoadBackground(R.drawable.game_default_img2,true,surveyBean.getQuestionImageDescUrl(),descImageview);
		}
		else
		{
			descImageview.setVisibility(View.GONE);
		}

		LinearLayout radioGroup = (LinearLayout) findViewById(R.id.options_lnl);

		ArrayList<SurveyOptionBean> optionBeanList = surveyBean.getOptions();
		if (optionBeanList != null) {
			int size = optionBeanList.size();
			if(size==0)
			{
				isQuestionaireError=true;
			}
			for (int i = 0; i < size; i++) {
				View optionView=LayoutInflater.from(this).inflate(R.layout.listview_survey_single_option_item, null);
				optionView.setTag(i + 1);
				RadioButton radioButton = (RadioButton) optionView.findViewById(R.id.single_option_btn);
				radioButton.setTag(i + 1);
				
				// Same pre-check rule as the other single layouts: flagged "1" or equal to the
				// finished answer.
				if ("1".equals(optionBeanList.get(i).getOption_checked()) || surveyBean.getFinishAnswer().equals(String.valueOf((i + 1)))) {
					radioButton.setChecked(true);
				}

				ImageView radioImg = (ImageView) optionView.findViewById(R.id.option_img);
				dynamicLoadBackground(R.drawable.survey_option_default_img,true,optionBeanList.get(i).getImageUrl(),radioImg);
				radioGroup.addView(optionView);
				singleRadioButtonList.add(radioButton);
			}
			standardAnswer = surveyBean.getAnswer();
			if("".equals(surveyBean.getScore())||surveyBean.getScore()==null)
			{
				standardScore="0";
			}
			else
			{
				standardScore = surveyBean.getScore();
			}

			TextView page = (TextView) findViewById(R.id.pageNum);
			String nav = surveyBean.getNav();
			String[] strs = nav.split("/");
			page.setText(strs[0] + " / " + strs[1]);

			setPreAndNextButtonText(nav);
		}

	}

	/**
	 * Older image multi-choice layout with three fixed CheckBox slots. Only the first three
	 * options are placed. Unlike the single-choice screens, boxes are pre-checked only from the
	 * option flag, not from finishAnswer.
	 */
	private void loadSurveyScreen_image_multi() {
		setContentView(R.layout.survey_image_multi);
		initTitle();
		checkingSurveyId = surveyBean.getCheckingSurveyId();
		checkingType = Integer.parseInt(surveyBean.getType());

		ImageView question_bg = (ImageView) findViewById(R.id.question_bg);
		dynamicLoadBackground(R.drawable.game_default_img1,false,surveyBean.getBgImageUrl(),question_bg);
		

		FrameLayout fram1 = (FrameLayout) findViewById(R.id.fram1);
		CheckBox option1 = (CheckBox) findViewById(R.id.multi_option1);
		ImageView option1_img = (ImageView) findViewById(R.id.option1_img);
		FrameLayout fram2 = (FrameLayout) findViewById(R.id.fram2);
		CheckBox option2 = (CheckBox) findViewById(R.id.multi_option2);
		ImageView option2_img = (ImageView) findViewById(R.id.option2_img);
		FrameLayout fram3 = (FrameLayout) findViewById(R.id.fram3);
		CheckBox option3 = (CheckBox) findViewById(R.id.multi_option3);
		ImageView option3_img = (ImageView) findViewById(R.id.option3_img);

		ArrayList<SurveyOptionBean> optionBeanList = surveyBean.getOptions();
		if (optionBeanList != null) {
			int size = optionBeanList.size();
			if(size==0)
			{
				isQuestionaireError=true;
				fram1.setVisibility(View.GONE);
				fram2.setVisibility(View.GONE);
				fram3.setVisibility(View.GONE);
			}
			else
			{
				fram1.setVisibility(View.VISIBLE);
				fram2.setVisibility(View.VISIBLE);
				fram3.setVisibility(View.VISIBLE);
			}
			for (int i = 0; i < size; i++) {
				if (i == 0) {
					option1.setTag(optionBeanList.get(i));
					dynamicLoadBackground(R.drawable.survey_option_default_img,true,optionBeanList.get(i).getImageUrl(),option1_img);

					if ("1".equals(optionBeanList.get(i).getOption_checked())) {
						option1.setChecked(true);
					}
				} else if (i == 1) {
					option2.setTag(optionBeanList.get(i));
					dynamicLoadBackground(R.drawable.survey_option_default_img,true,optionBeanList.get(i).getImageUrl(),option2_img);
					if ("1".equals(optionBeanList.get(i).getOption_checked())) {
						option2.setChecked(true);
					}
				} else if (i == 2) {
					option3.setTag(optionBeanList.get(i));
					dynamicLoadBackground(R.drawable.survey_option_default_img,true,optionBeanList.get(i).getImageUrl(),option3_img);
					if ("1".equals(optionBeanList.get(i).getOption_checked())) {
						option3.setChecked(true);
						
					}
				}
			}

			standardAnswer = surveyBean.getAnswer();
			if("".equals(surveyBean.getScore())||surveyBean.getScore()==null)
			{
				standardScore="0";
			}
			else
			{
				standardScore = surveyBean.getScore();
			}

			TextView page = (TextView) findViewById(R.id.pageNum);
			String nav = surveyBean.getNav();
			String[] strs = nav.split("/");
			page.setText(strs[0] + " / " + strs[1]);

			setPreAndNextButtonText(nav);
		}

	}

	/**
	 * Newer image multi-choice layout with one inflated row per option. Each CheckBox id is its
	 * 1-based position and its tag is the option bean. The boxes are collected in
	 * multiCheckBoxList for saveImageMultiChoiceResult_prd.
	 */
	private void loadSurveyScreen_image_multi_prd() {
		setContentView(R.layout.survey_image_multi_pro);
		initTitle();
		multiCheckBoxList.clear();
		checkingSurveyId = surveyBean.getCheckingSurveyId();
		checkingType = Integer.parseInt(surveyBean.getType());

		ImageView question_bg = (ImageView) findViewById(R.id.question_bg);
		dynamicLoadBackground(R.drawable.game_default_img1,false,surveyBean.getBgImageUrl(),question_bg);
		

		TextView survey_id = (TextView) findViewById(R.id.survey_id);
		survey_id.setText(getString(R.string.question) + " " + checkingSurveyId);
		TextView survey_title = (TextView) findViewById(R.id.survey_title);
		survey_title.setText(surveyBean.getQuestionTitle());
		
		ImageView descImageview= (ImageView) findViewById(R.id.desc_img);
		if(surveyBean.getQuestionImageDescUrl()!=null&&!"".equals(surveyBean.getQuestionImageDescUrl()))
		{
			descImageview.setVisibility(View.VISIBLE);
			dynamicLoadBackground(R.drawable.game_default_img2,true,surveyBean.getQuestionImageDescUrl(),descImageview);
		}
		else
		{
			descImageview.setVisibility(View.GONE);
		}

		ArrayList<SurveyOptionBean> optionBeanList = surveyBean.getOptions();
		if (optionBeanList != null) {
			int size = optionBeanList.size();
			if(size==0)
			{
				isQuestionaireError=true;
			}
			LinearLayout options_lnl = (LinearLayout) findViewById(R.id.options_lnl);
			for (int i = 0; i < size; i++) {
				View optionView=LayoutInflater.from(this).inflate(R.layout.listview_survey_multi_option_item, null);
				CheckBox cb = (CheckBox) optionView.findViewById(R.id.multi_option_btn);
				cb.setId(i + 1);
				cb.setTag(optionBeanList.get(i));
				
				if ("1".equals(optionBeanList.get(i).getOption_checked())) {
					cb.setChecked(true);
				}
				
				ImageView radioImg = (ImageView) optionView.findViewById(R.id.option_img);
				dynamicLoadBackground(R.drawable.survey_option_default_img,true,optionBeanList.get(i).getImageUrl(),radioImg);
				options_lnl.addView(optionView);
				multiCheckBoxList.add(cb);
			}


			standardAnswer = surveyBean.getAnswer();
			if("".equals(surveyBean.getScore())||surveyBean.getScore()==null)
			{
				standardScore="0";
			}
			else
			{
				standardScore = surveyBean.getScore();
			}

			TextView page = (TextView) findViewById(R.id.pageNum);
			String nav = surveyBean.getNav();
			String[] strs = nav.split("/");
			page.setText(strs[0] + " / " + strs[1]);

			setPreAndNextButtonText(nav);
		}

	}

	/**
	 * Free-text question. The layout and the placeholder images depend on defaultStyle, and only
	 * the non-rev1.0 layout has the description image. Any earlier text is put back into the
	 * editor. standardAnswer is set to that text, but addScore gives this type the full score
	 * regardless.
	 */
	private void loadSurveyScreen_image_thought() {
		if(surveyBean.getDefaultStyle()!=null&&!"".equals(surveyBean.getDefaultStyle()))
		{
			if("rev1.0".equals(surveyBean.getDefaultStyle()))
			{
				setContentView(R.layout.survey_image_thought);
			}
			else
			{
				setContentView(R.layout.survey_image_thought_prd);
			}
		}
		else
		{
			setContentView(R.layout.survey_image_thought_prd);
		}
		
		initTitle();
		checkingSurveyId = surveyBean.getCheckingSurveyId();
		checkingType = Integer.parseInt(surveyBean.getType());

		ImageView question_bg = (ImageView) findViewById(R.id.question_bg);
		if(!"rev1.0".equals(surveyBean.getDefaultStyle()))
		{
			dynamicLoadBackground(R.drawable.game_default_img1,false,surveyBean.getBgImageUrl(),question_bg);
			
			ImageView descImageview= (ImageView) findViewById(R.id.desc_img);
			if(surveyBean.getQuestionImageDescUrl()!=null&&!"".equals(surveyBean.getQuestionImageDescUrl()))
			{
				descImageview.setVisibility(View.VISIBLE);
				dynamicLoadBackground(R.drawable.game_default_img2,true,surveyBean.getQuestionImageDescUrl(),descImageview);
			}
			else
			{
				descImageview.setVisibility(View.GONE);
			}
		}
		else
		{
			dynamicLoadBackground(R.drawable.game_default_img2,false,surveyBean.getBgImageUrl(),question_bg);
		}

		TextView thought_title_txt = (TextView) findViewById(R.id.thought_title_txt);
		thought_title_txt.setText(surveyBean.getQuestionTitle());
		EditText thought_value_txt = (EditText) findViewById(R.id.thought_value_txt);
		
		if (surveyBean.getText() != null) {
			thought_value_txt.setText(surveyBean.getText());

		}

		standardAnswer = surveyBean.getText();
		if("".equals(surveyBean.getScore())||surveyBean.getScore()==null)
		{
			standardScore="0";
		}
		else
		{
			standardScore = surveyBean.getScore();
		}

		TextView page = (TextView) findViewById(R.id.pageNum);
		String nav = surveyBean.getNav();
		String[] strs = nav.split("/");
		page.setText(strs[0] + " / " + strs[1]);

		setPreAndNextButtonText(nav);

	}

	/**
	 * Shows the running total from getAllScore. This screen's own entry is added only when it is
	 * saved, so the figure excludes it on the first visit.
	 */
	private void loadSurveyScreen_image_score() {
		setContentView(R.layout.survey_image_score);
		initTitle();
		checkingSurveyId = surveyBean.getCheckingSurveyId();
		checkingType = Integer.parseInt(surveyBean.getType());

		ImageView question_bg = (ImageView) findViewById(R.id.question_bg);
		dynamicLoadBackground(R.drawable.game_default_img1,false,surveyBean.getBgImageUrl(),question_bg);
		

		Button score_btn = (Button) findViewById(R.id.score_btn);
		// The total comes from questionScoreMap, plus the history score when status is 1.
		double allScore = getAllScore();
		score_btn.setText(getString(R.string.game_image_socre_lab) + ": " + allScore);

		standardAnswer = surveyBean.getAnswer();
		if("".equals(surveyBean.getScore())||surveyBean.getScore()==null)
		{
			standardScore="0";
		}
		else
		{
			standardScore = surveyBean.getScore();
		}

		TextView page = (TextView) findViewById(R.id.pageNum);
		String nav = surveyBean.getNav();
		String[] strs = nav.split("/");
		page.setText(strs[0] + " / " + strs[1]);

		setPreAndNextButtonText(nav);
	}

	/**
	 * Read-only text question. saveTextResult reads the displayed text back as the answer and
	 * compares it with standardAnswer, so the score depends on that text matching the standard
	 * answer numerically.
	 */
	private void loadSurveyScreen_text() {
		setContentView(R.layout.survey_text);
		initTitle();
		TextView survey_id = (TextView) findViewById(R.id.survey_id);
		TextView survey_title = (TextView) findViewById(R.id.survey_title);
		TextView tv_content = (TextView) findViewById(R.id.tv_content);
		TextView page = (TextView) findViewById(R.id.pageNum);

		checkingSurveyId = surveyBean.getCheckingSurveyId();
		checkingType = Integer.parseInt(surveyBean.getType());
		String questionTitle = surveyBean.getQuestionTitle();
		standardAnswer = surveyBean.getAnswer();
		if("".equals(surveyBean.getScore())||surveyBean.getScore()==null)
		{
			standardScore="0";
		}
		else
		{
			standardScore = surveyBean.getScore();
		}
		String nav = surveyBean.getNav();
		String text = surveyBean.getText();
		String[] strs = nav.split("/");
		page.setText(strs[0] + " / " + strs[1]);
		survey_id.setText(getString(R.string.question) + " " + checkingSurveyId);
		survey_title.setText(questionTitle);
		tv_content.setText(text);

		setPreAndNextButtonText(nav);
	}

	/**
	 * Leaves with RESULT_CANCELED and saves nothing, whether reached from the title button or the
	 * hardware back key.
	 */
	private void back() {
		setResult(RESULT_CANCELED);
		finish();
	}

	public void clickButton(View target) {
		if (target.getId() == R.id.titleLeftButton) {
			back();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * Resets the end flags, then derives them from nav. On page 1 the back button is made
	 * unclickable and greyed. When both parts match, as in "5/5", the next button is relabelled as
	 * the finish label and isNextEnd is set, so the next click submits instead of advancing.
	 */
	private void setPreAndNextButtonText(String nav) {
		isPreEnd = false;
		isNextEnd = false;
		
		String[] strs = OFUtils.breakStr2Array(nav, "/");
		if ("1".equals(strs[0])) {
			TextView pre_button = (TextView) findViewById(R.id.survey_back);			
			pre_button.setClickable(false);
			pre_button.setTextColor(getResources().getColor(R.color.survey_centertab_textcolor));
		}
		if (strs != null) {
			if (strs[0].equals(strs[1])) {
				TextView next_button = (TextView) findViewById(R.id.survey_nextsurvey);
				next_button.setText(getString(R.string.surveycheck_gameover));
				isNextEnd = true;
			}
		}
	}

	/**
	 * Handles the paging buttons and the image option taps. Moving back saves the current answer
	 * without requiring one, while moving forward requires an answer for types 1, 2, 4, 5 and 6.
	 * Types 3, 7 and 8 always advance.
	 */
	public void buttonOnClick(View target) {
		if (target.getId() == R.id.survey_back) {
			// With status 2 the back-at-start case only cancels.
			if (isPreEnd && status == 2) {
				back();
			} else if (isPreEnd && status != 2) {

				// Result code 201 is set before either branch, so the caller gets it whether or
				// not a local result is written.
				setResult(201);

				if (isQuestionaireError) {
					finish();
				} else {
					// Writes a local result with status 1 and posStatus "B". Status 1 updates the
					// existing row and needs result to have been loaded; every other status
					// inserts a new row.
					double allScore = getAllScore();

					String content = iSurveyConfig.getSurveyResultContent();
					QuestionaireResultInfo qr = new QuestionaireResultInfo();
					qr.setLearningSessionId(learningSessionId);
					qr.setCourseId(courseId);
					qr.setCoursewareId(coursewareId);
					qr.setQuestionaireId(question.getId());
					qr.setScore(String.valueOf(allScore));
					qr.setContent(content);
					qr.setStatus(1);
					qr.setPosStatus("B");
					qr.setType(0);

					if (status == 1) {
						qr.setId(result.getId());
						MPLearning_SQLiteService.updateQuestionaireResult(qr, result.getId(), result.getQuestionaireResultId(), 0);
					} else {
						MPLearning_SQLiteService.insertQuestionaireResult(qr);
					}

					finish();
				}
			} else {
				// The answer is saved before moving, so its score and selection survive going
				// back; the return value is ignored.
				saveQuestionResult();
				surveyBean = iSurveyConfig.getPreSurvey();
				loadSurveyQuestion();
			}
		} else if (target.getId() == R.id.survey_nextsurvey) {
			// On the last page with status 2 the activity just closes without uploading.
			if (isNextEnd && status == 2) {
				finish();
			} else if (isNextEnd && status != 2) {
				// The final answer must be given before submitting. The toast asks for text input
				// on thought questions and for a selection otherwise.
				if (!saveQuestionResult()) {
					MyToast.makeText(this, "5".equals(surveyBean.getType()) ? R.string.msg_question_must_input : R.string.msg_question_must_select, Toast.LENGTH_SHORT).show();
					return;
				}
				double allScore = getAllScore();
				// The total is computed after the last save, so it includes the final question.
				saveSurveyResultEnd(allScore);
			} else {
				boolean flag = saveQuestionResult();
				String sType = surveyBean.getType();
				if (sType.equals("6")||sType.equals("4") || sType.equals("2")||sType.equals("1") ||  sType.equals("5")) {
					if(flag)
					{
						surveyBean = iSurveyConfig.getNextSurvey();
						loadSurveyQuestion();
					}
					else
					{
						if(sType.equals("5"))
						{
							MyToast.makeText(this, R.string.msg_question_must_input,Toast.LENGTH_SHORT).show();
						}
						else
						{
							MyToast.makeText(this, R.string.msg_question_must_select,Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					surveyBean = iSurveyConfig.getNextSurvey();
					loadSurveyQuestion();
				}
			}
		} else if (target.getId() == R.id.single_option1) {
			controlImageSingleView(target);
		} else if (target.getId() == R.id.single_option2) {
			controlImageSingleView(target);
		} else if (target.getId() == R.id.single_option3) {
			controlImageSingleView(target);
		}else if (target.getId() == R.id.single_option_item_lnl) {
			for(int i=0;i<singleRadioButtonList.size();i++)
			{
				if(singleRadioButtonList.get(i).getTag()==target.getTag())
				{
					singleRadioButtonList.get(i).setChecked(true);
				}
				else
				{
					singleRadioButtonList.get(i).setChecked(false);
				}
			}
		}
	}

	/**
	 * Unchecks the two slots that were not clicked. The clicked button keeps the check state it
	 * got from the click.
	 */
	private void controlImageSingleView(View btn) {
		RadioButton option1 = (RadioButton) findViewById(R.id.single_option1);
		RadioButton option2 = (RadioButton) findViewById(R.id.single_option2);
		RadioButton option3 = (RadioButton) findViewById(R.id.single_option3);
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

	/**
	 * Stores the current screen's answer and score according to checkingType and reports whether
	 * an answer was given. Types 3, 7 and 8 have nothing to choose, so they always report true.
	 */
	private boolean saveQuestionResult() {
		boolean flag=true;
		if (checkingType == Integer.parseInt("1")) {
			flag=saveSingleChoiceResult();
		} else if (checkingType == Integer.parseInt("2")) {
			flag=saveMultiChoiceResult();
		} else if (checkingType == Integer.parseInt("3")) {
			saveImageResult();
		} else if (checkingType == Integer.parseInt("4")) {
			flag=saveImageSingleChoiceResult();
		} else if (checkingType == Integer.parseInt("6")) {
			flag=saveImageMultiChoiceResult();
		} else if (checkingType == Integer.parseInt("5")) {
			flag=saveImageThoughtResult();
		} else if (checkingType == Integer.parseInt("7")) {
			saveImageScoreResult();
		} else if (checkingType == Integer.parseInt("8")) {
			saveTextResult();
		}
		return flag;
	}

	/**
	 * getCheckedRadioButtonId returns -1 when nothing is selected, and that value is still passed
	 * to addScore, which scores it 0. The first slot holds the option number and the second holds
	 * the mark text. The result is false when nothing is selected.
	 */
	private boolean saveSingleChoiceResult() {
		String[] surveyResult_Single = new String[2];
		RadioGroup mRadioGroup = (RadioGroup) findViewById(R.id.survey_single);
		TextView tv_mark = (TextView) findViewById(R.id.tv_mark);
		int checkedRadioButtonId = mRadioGroup.getCheckedRadioButtonId();
		surveyResult_Single[0] = String.valueOf(checkedRadioButtonId);
		surveyResult_Single[1] = tv_mark.getText().toString();
		iSurveyConfig.saveSurveyResultToHashMap_single(surveyResult_Single);
		addScore(String.valueOf(checkedRadioButtonId), TYPE_SINGLE);
		return !(checkedRadioButtonId==0||checkedRadioButtonId==-1);
	}

	/**
	 * Collects the ids of the checked boxes in display order and joins them with '#'. Boxes 1 and
	 * 3 give "1#3". With nothing checked the answer stays null, addScore stores 0 and the method
	 * returns false.
	 */
	private boolean saveMultiChoiceResult() {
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
				answer = answer + "#" + multiCheckedOptionIdList.get(i);
			}
		}
		addScore(answer, TYPE_MULTI);
		return !(answer==null||answer.equals(""));
	}

	private void saveImageResult() {
		addScore("", TYPE_IMAGE);
	}

	/**
	 * Picks the save routine matching the layout loadSurveyQuestion chose, using the same
	 * defaultStyle rule. For the inflated layout, whether an answer exists is taken from the
	 * button states.
	 */
	private boolean saveImageSingleChoiceResult() {
		boolean flag=true;
		if(surveyBean.getDefaultStyle()!=null&&!"".equals(surveyBean.getDefaultStyle()))
		{
			if("rev1.0".equals(surveyBean.getDefaultStyle()))
			{
				flag=saveImageSingleChoiceResult_rev();
			}
			else
			{
				saveImageSingleChoiceResult_prd();
				flag=isAnyChecked(singleRadioButtonList);
			}
		}
		else
		{
			saveImageSingleChoiceResult_prd();
			flag=isAnyChecked(singleRadioButtonList);
		}
		
		return flag;
	}
	
	/**
	 * Checks the slots in order 1, 2, 3 and keeps the first checked one. optionId stays 0 when
	 * none is checked, which makes the method return false.
	 */
	private boolean saveImageSingleChoiceResult_rev() {
		String[] surveyResult_Single = new String[2];
		RadioButton option1 = (RadioButton) findViewById(R.id.single_option1);
		RadioButton option2 = (RadioButton) findViewById(R.id.single_option2);
		RadioButton option3 = (RadioButton) findViewById(R.id.single_option3);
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
		return !(optionId==0);
	}

	/**
	 * Keeps the tag of the last checked button. Each tag is the 1-based option number set when the
	 * row was inflated, and 0 remains when nothing is checked.
	 */
	private void saveImageSingleChoiceResult_prd() {
		String[] surveyResult_Single = new String[2];
		int optionId = 0;
		for(int i=0;i<singleRadioButtonList.size();i++)
		{
			if(singleRadioButtonList.get(i).isChecked())
			{
				optionId=(Integer) singleRadioButtonList.get(i).getTag();
			}
		}
		
		surveyResult_Single[0] = String.valueOf(optionId);
		surveyResult_Single[1] = "";
		iSurveyConfig.saveSurveyResultToHashMap_single(surveyResult_Single);
		addScore(String.valueOf(optionId), TYPE_IMAGE_SINGLE);
	}

	/**
	 * Chooses between the three-slot and inflated-row multi saves by the same defaultStyle rule
	 * used when loading.
	 */
	private boolean saveImageMultiChoiceResult() {
		boolean flag=true;
		if(surveyBean.getDefaultStyle()!=null&&!"".equals(surveyBean.getDefaultStyle()))
		{
			if("rev1.0".equals(surveyBean.getDefaultStyle()))
			{
				flag=saveImageMultiChoiceResult_rev();
			}
			else
			{
				saveImageMultiChoiceResult_prd();
				flag=isAnyChecked(multiCheckBoxList);
			}
		}
		else
		{
			saveImageMultiChoiceResult_prd();
			flag=isAnyChecked(multiCheckBoxList);
		}
		return flag;
	}
	
	/**
	 * Records the slot numbers 1 to 3 of the checked boxes and joins them with '#'. Slots 2 and 3
	 * give "2#3". With no box checked the answer is null and the method returns false.
	 */
	private boolean saveImageMultiChoiceResult_rev() {
		CheckBox option1 = (CheckBox) findViewById(R.id.multi_option1);
		CheckBox option2 = (CheckBox) findViewById(R.id.multi_option2);
		CheckBox option3 = (CheckBox) findViewById(R.id.multi_option3);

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
		String answer=null;
		int size = multiCheckedOptionIdList.size();
		for (int i = 0; i < size; i++) {
			if (answer == null) {
				answer = String.valueOf(multiCheckedOptionIdList.get(i));
			} else {
				answer = answer + "#" + multiCheckedOptionIdList.get(i);
			}
		}

		addScore(answer, TYPE_IMAGE_MULTI);
		return !(answer==null || answer.equals(""));
	}
	
	/**
	 * Same joining as the plain multi save, using the box ids i+1 from multi_prd. The caller
	 * decides whether an answer exists through isAnyChecked.
	 */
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
				answer = answer + "#" + multiCheckedOptionIdList.get(i);
			}
		}
		addScore(answer, TYPE_IMAGE_MULTI);
	}


	private boolean isAnyChecked(List<? extends CompoundButton> buttons) {
		for (CompoundButton button : buttons) {
			if (button.isChecked()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Any non-empty text counts as an answer, including spaces only. The text goes into
	 * iSurveyConfig, and this type always receives the full score.
	 */
	private boolean saveImageThoughtResult() {
		EditText thought_value_txt = (EditText) findViewById(R.id.thought_value_txt);
		String content = thought_value_txt.getText().toString();
		iSurveyConfig.saveSurveyResultToHashMap_text(content);
		addScore(content, TYPE_IMAGE_THOUGHT);
		return !(content==null || content.equals(""));
	}

	private void saveImageScoreResult() {
		addScore("", TYPE_IMAGE_SCORE);
	}

	/**
	 * The displayed text is stored as the answer and also scored against standardAnswer.
	 */
	private void saveTextResult() {
		TextView tv_content = (TextView) findViewById(R.id.tv_content);
		String content = tv_content.getText().toString();
		iSurveyConfig.saveSurveyResultToHashMap_text(content);
		addScore(content, TYPE_TEXT);
	}

	/**
	 * Adds up every stored question score. Each value must parse as a double; with status 1 the
	 * earlier attempt's total is added on top.
	 */
	private double getAllScore() {
		double allScore = 0;
		Iterator<Map.Entry<String, String>> iter = questionScoreMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> entry = iter.next();
			double score = Double.parseDouble(String.valueOf(entry.getValue()));
			allScore += score;
		}

		if (status == 1) {
			allScore += surveyHistoryAllScore;
		}

		return allScore;
	}

	/**
	 * Writes the current question's score into questionScoreMap under checkingSurveyId. For
	 * example, with standardAnswer "1#3" and standardScore "5", the answer "3#1" stores "5" and
	 * "1" stores "0". On non-fresh paths a question already answered before has its history score
	 * removed from surveyHistoryAllScore, provided that total is still positive, so getAllScore
	 * does not count it twice.
	 */
	private void addScore(String answer, int type) {
		if (type != TYPE_IMAGE && type != TYPE_IMAGE_THOUGHT && type != TYPE_IMAGE_SCORE) {
			if (isEquals(answer)) {
				if (status == 0) {
					questionScoreMap.put(checkingSurveyId, String.valueOf(standardScore));
				} else {
					if ("Y".equals(surveyBean.getAnswered())) {
						float historyScore = Float.parseFloat(surveyBean.getHistoryScore());
						if (surveyHistoryAllScore > 0) {
							surveyHistoryAllScore = surveyHistoryAllScore - historyScore;
						}
						questionScoreMap.put(checkingSurveyId, String.valueOf(standardScore));
					} else {
						questionScoreMap.put(checkingSurveyId, String.valueOf(standardScore));
					}

				}
			} else {
				if (status == 0) {
					questionScoreMap.put(checkingSurveyId, "0");
				} else {
					if ("Y".equals(surveyBean.getAnswered())) {
						float historyScore = Float.parseFloat(surveyBean.getHistoryScore());
						if (surveyHistoryAllScore > 0) {
							surveyHistoryAllScore = surveyHistoryAllScore - historyScore;
						}
						questionScoreMap.put(checkingSurveyId, "0");
					} else {
						questionScoreMap.put(checkingSurveyId, "0");
					}

				}
			}
		} else {
			// Image, thought and score screens always get the full standard score.
			questionScoreMap.put(checkingSurveyId, String.valueOf(standardScore));
		}
	}

	/**
	 * Treats both strings as '#'-separated numbers and compares them regardless of order. The
	 * counts must be equal, and the number of equal pairs must reach the standard count: "1#3"
	 * against "3#1" finds 2 pairs, so they match. A repeated entry counts once per match, so "1#1"
	 * against "1#2" also reaches 2. Empty or null on either side never matches, and any
	 * non-numeric part throws NumberFormatException.
	 */
	private boolean isEquals(String answer) {
		boolean isEquals = false;
		if (standardAnswer == null || "".equals(standardAnswer)) {
			return isEquals;
		}

		if (answer == null || "".equals(answer)) {
			return isEquals;
		}
		
		String[] standardAnswerStr = OFUtils.breakStr2Array(standardAnswer, "#");
		String[] answerStr = OFUtils.breakStr2Array(answer, "#");
		int standardAnswerStrLen = standardAnswerStr.length;
		int answerStrLen = answerStr.length;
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

			return isEquals;
		}

		return isEquals;

	}

	/**
	 * Builds the final result with status 2 from iSurveyConfig's saved content and the summed
	 * score, then uploads it without a local copy. question must already be loaded, which holds
	 * because a last page is reachable only after a successful load.
	 */
	private void saveSurveyResultEnd(double allScore) {
		String con = iSurveyConfig.getSurveyResultContent();
		QuestionaireResultInfo qr = new QuestionaireResultInfo();
		qr.setLearningSessionId(learningSessionId);
		qr.setCourseId(courseId);
		qr.setCoursewareId(coursewareId);
		qr.setQuestionaireId(question.getId());
		qr.setScore(String.valueOf(allScore));
		qr.setContent(con);
		qr.setStatus(2);
		qr.setPosStatus("B");
		qr.setType(0);
		sendUploadQuestionaireResultRequest(qr);
	}
	
	/**
	 * A null result sends nothing and shows no wait bar.
	 */
	private void sendUploadQuestionaireResultRequest(QuestionaireResultInfo result){
		if(result != null){
			showWaitBar();
			HttpEngine g_httpEngine = new HttpEngine(SettingsModel.instance.getService_Url(), 
					MPL_Request.getUploadJson_DoitResult_Request(UserModel.instance.getAutoId(), result), 
					"POST" , MPL_ApplyActivity.this);
			g_httpEngine.setHandlerType(0);
			g_httpEngine.setHttpListener(uploadQuestionaireResultHandler);
			HttpTaskPool.getInstance().submit(g_httpEngine);
		}
	}

	/**
	 * The dialog is created once and reused. It cannot be cancelled by the user, so it stays until
	 * a response handler dismisses it.
	 */
	private void showWaitBar() {
		if (waitBar == null) {
			waitBar = new MyTransparentDialog(this, getResources().getString(R.string.loading));
			waitBar.setCanceledOnTouchOutside(false);
			waitBar.setCancelable(false);
			waitBar.show();
		} else {
			if (!waitBar.isShowing()) {
				waitBar.show();
			}
		}
	}
	
	/**
	 * Shown after a successful upload. It looks up the current courseware and the next one in the
	 * local database, and the current courseware must exist. When the stage is 3 and there is no
	 * next courseware, a single button returns 200 with finished true. Otherwise the continue
	 * button returns continued true, and the other button returns continued false. The code is 200
	 * for stage 3, with the ids attached only on continue, and 201 for any other stage.
	 */
	private void showGameOverDialog() {
		AlertDialog.Builder ab = new AlertDialog.Builder(this);
		ab.setTitle(getString(R.string.simpledialog_title));
		LayoutInflater l_inflater = LayoutInflater.from(this);
		View l_dialogView = l_inflater.inflate(
				R.layout.mpl_game_dialog, null);
		TextView msg_txt = (TextView) l_dialogView
				.findViewById(R.id.msg_txt);

		msg_txt.setText(R.string.game_over_msg);
		ab.setView(l_dialogView);
		final CoursewareInfo courseware = MPLearning_SQLiteService
				.getCoursewareById(coursewareId, learningSessionId, courseId);
		CoursewareInfo cw = MPLearning_SQLiteService.getNextCourseware(coursewareId, courseId, learningSessionId);
		if (courseware.getStage() == 3&& cw==null) {
			ab.setPositiveButton(getString(R.string.cancle_download),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent();
							intent.putExtra("continued", false);
							intent.putExtra("finished", true);
							setResult(200,intent);
							finish();
						}
					});
		} else {
			ab.setPositiveButton(getString(isdoitModel?R.string.button_continue_learnnextchapter:R.string.button_continue_learn2),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent();
							intent.putExtra("continued", true);
							intent.putExtra("finished", false);
							if (courseware.getStage() == 3) {
								intent.putExtra("coursewareId",coursewareId);
								intent.putExtra("learningSessionId",learningSessionId);
								intent.putExtra("courseId",courseId);
								setResult(200, intent);
							} else {
								setResult(201, intent);
							}
							finish();
						}
					});
			ab.setNegativeButton(getString(R.string.continue_download),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent();
							intent.putExtra("continued", false);
							intent.putExtra("finished", false);
							if (courseware.getStage() == 3) {
								setResult(200, intent);
							} else {
								setResult(201, intent);
							}
							finish();
							
						}
					});
		}

		AlertDialog dialog = ab.create();
		// The dialog cannot be cancelled, so the activity ends only through one of its buttons,
		// and each of them sets a result first.
		dialog.setCancelable(false);
		dialog.show();
	}

}
