/*
 * Shows the closing description text of a quiz object, step or type, and decides whether the user
 * goes on to the next item or submits the whole quiz. onCreate reads the current type, step and
 * object beans and their indices from the intent extras. The string field flag picks which level's
 * text is on screen, and it is rewritten in place as the user moves between object, step and type
 * descriptions. Moving forward calls saveProgress, which stores a "type#step#object#question"
 * position, and then opens the matching list activity. Submitting posts the stored form data and
 * object results through HttpTaskPool, and submitdHandler handles the reply on the main thread,
 * clearing local quiz data and progress when it succeeds.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drasania.common.BaseApplication;
import com.drasania.common.QuizProgressSetting;
import com.drasania.common.SettingsModel;
import com.drasania.common.UserModel;
import com.drasania.http.HttpEngine;
import com.drasania.http.HttpMsg;
import com.drasania.http.HttpTaskPool;
import com.drasania.http.request.MPCRequest;
import com.drasania.http.request.RequestCommon;
import com.drasania.http.response.MPCResponse;
import com.drasania.model.MPC_CheckFormItemBean;
import com.drasania.model.MPC_CheckObjectBean;
import com.drasania.model.MPC_CheckObjectResultBean;
import com.drasania.model.MPC_CheckStepItemBean;
import com.drasania.model.MPC_CheckTypeItemBean;
import com.drasania.model.MPQ_DynamicFormBean;
import com.drasania.model.VP_DestinationBean;
import com.drasania.mpccore.R;
import com.drasania.service.MPQ_DynamicFormService;
import com.drasania.service.MPQ_QuizService;
import com.drasania.utils.CheckTypeHelper;
import com.drasania.utils.OFUtils;
import com.drasania.utils.ResoureExchange;
import com.drasania.view.MyToast;
import com.drasania.view.MyTransparentDialog;

import java.util.ArrayList;
import java.util.List;

public class MPQ_QuizPostDescActivity extends Activity{
	
	private TextView titleTxt;
	private ImageView right;
	private LinearLayout submitButton;
	private String titleStr;
	private Dialog waitBar;
	
	private TextView next_btn;
	private TextView postdesc_txt;
	
	private VP_DestinationBean destinationBean;
	private MPC_CheckTypeItemBean checkTypeItemBean;
	private MPC_CheckStepItemBean checkStepItemBean;
	private MPC_CheckObjectBean checkObjectBean;
	private int typeIndex = 0;//当前所在的type顺序index
	private int stepIndex = 0;//当前所在的step顺序index
	private int objectIndex;//当前所在的object顺序index
	/**
	 * Level whose description is shown: "step", "type" or "object". In initActivity any other
	 * value, or null, falls through to the type description.
	 */
	private String flag;
	
	@SuppressLint("HandlerLeak")
	private Handler submitdHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (waitBar != null)
				waitBar.dismiss();

			if (msg.what == 1) {
				Bundle data = msg.getData();
				byte[] resp = data.getByteArray("resp");
				MPCResponse.parseSubmitQuizFormGroupResponseFromJson(resp);
				// When this returns true the timeout or lockout case has been handled there, and
				// nothing more is done here.
				if (!MPCResponse.handleTimeoutandLockout(
						MPQ_QuizPostDescActivity.this, HttpMsg.response_st,
						HttpMsg.response_msg)) {
					// Status "0" means the server accepted the submission.
					if ("0".equals(HttpMsg.response_st)) {
						MyToast.makeText(MPQ_QuizPostDescActivity.this, HttpMsg.response_msg, Toast.LENGTH_SHORT).show();
						
						//成功的话，则删除当前quiz数据
						String[] strs = OFUtils.breakStr2Array(SettingsModel.instance.getQuiz_progress_key(), "[OF]");
						// Elements 1 and 2 of the "[OF]"-split progress key identify the dynamic
						// form record, the same ones submitQuizData reads from.
						MPQ_DynamicFormService.deleteDynamicFormData(strs[1], strs[2]);
						MPQ_QuizService.deleteCheckObjectResults();
						
						//清除record progress
						QuizProgressSetting.instance.setQuiz_progress("");
						QuizProgressSetting.instance.saveQuizProgress();
						
						Intent intent = new Intent(MPQ_QuizPostDescActivity.this, MPQ_ManageFormActivity.class);
						// CLEAR_TOP returns to an existing ManageForm screen and drops the quiz
						// screens stacked above it; "goto"="mainmenu" tells it where to go next.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("goto", "mainmenu");
						startActivity(intent);
						finish();
					} else {// show msg
						if (HttpMsg.response_msg != null && !"".equals(HttpMsg.response_msg)) {
							MyToast.makeText(MPQ_QuizPostDescActivity.this, HttpMsg.response_msg, Toast.LENGTH_SHORT).show();
						} else {
							MyToast.makeText(MPQ_QuizPostDescActivity.this, R.string.psi_network_error, Toast.LENGTH_SHORT).show();
						}
					}

				}
			} else if (msg.what == 2) {// network error
				if (waitBar != null)
					waitBar.dismiss();

				MyToast.makeText(MPQ_QuizPostDescActivity.this, getString(R.string.psi_network_error), Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set up the custom title
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		// requestWindowFeature must run before setContentView, and the custom title layout can
		// only be installed after it.
		setContentView(R.layout.mpq_quizpostdesc);

		int layoutId = R.layout.mpl_title;

		// The app meta-data "title_style", when present, names a layout that replaces the default
		// title bar.
		String title_style = BaseApplication.instance
				.getMetaDataValueFromAppByKey("title_style");
		if (title_style != null && !"".equals(title_style)) {
			layoutId = ResoureExchange.getInstance(MPQ_QuizPostDescActivity.this)
					.getLayoutId(title_style);
		}

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, layoutId);
		titleTxt = (TextView) findViewById(R.id.titleText);
		right = (ImageView) findViewById(R.id.titleRightButton);
		submitButton = (LinearLayout) findViewById(R.id.submitButton);

		// Get data from extras.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			titleStr = extras.getString("title");
			flag = extras.getString("flag");
			destinationBean = (VP_DestinationBean) extras.getSerializable("destinationBean");

			checkTypeItemBean = (MPC_CheckTypeItemBean) extras.getSerializable("typeObj");
			// getInt yields 0 when the key is absent, so a missing index counts as the first item.
			typeIndex = extras.getInt("typeIndex");
			checkStepItemBean = (MPC_CheckStepItemBean) extras.getSerializable("stepObj");
			stepIndex = extras.getInt("stepIndex");
			
			checkObjectBean = (MPC_CheckObjectBean) extras.getSerializable("objectObj");
			objectIndex = extras.getInt("objectIndex");
		}

		if (flag != null && "step".equals(flag)) {
			titleTxt.setText(checkStepItemBean.getCheckStepName());
		} else if (flag != null && "type".equals(flag)) {
			titleTxt.setText(checkTypeItemBean.getCheckTypeName());
		} else if (flag != null && "object".equals(flag)) {
			titleTxt.setText(checkObjectBean.getObjName());
		} else {
			titleTxt.setText(titleStr);
		}

		initActivity();

	}

	private void initActivity() {
		next_btn = (TextView) findViewById(R.id.next_btn);
		postdesc_txt = (TextView) findViewById(R.id.postdesc_txt);

		// Submit replaces Next only when every enclosing level is also at its end. For example,
		// with 3 types and 4 steps in the current type, a step screen shows Submit only at
		// typeIndex 2 and stepIndex 3.
		if (flag != null && "step".equals(flag)) {
			postdesc_txt.setText(checkStepItemBean.getStepPostDesc());
			
			if (checkIsLastStep() && checkIsLastType()) {
				initTitle(true);
			} else {
				initTitle(false);
			}
		} else if (flag != null && "object".equals(flag)) {
			postdesc_txt.setText(checkObjectBean.getObjPostDesc());
			
			if (checkIsLastObject() && checkIsLastStep() && checkIsLastType()) {
				initTitle(true);
			} else {
				initTitle(false);
			}
		}
		else {
			postdesc_txt.setText(checkTypeItemBean.getTypePostDesc());

			if (checkIsLastType()) {
				initTitle(true);
			} else {
				initTitle(false);
			}
		}
	}
	
	/**
	 * The object is last when objectIndex equals the length of the current step's object array
	 * minus one; with 4 objects only index 3 qualifies.
	 */
	private boolean checkIsLastObject(){
		boolean flag = false;
		int count = checkStepItemBean.getObjectBeans().length;
		if(objectIndex == count-1){
			flag = true;
		}
		return flag;
	}
	
	private boolean checkIsLastStep(){
		boolean flag = false;
		int count = checkTypeItemBean.getStepBeans().length;
		if(stepIndex == count-1){
			flag = true;
		}
		return flag;
	}
	
	/**
	 * Looks up the form by its id on every call and counts its types through CheckTypeHelper, then
	 * compares typeIndex with the last position.
	 */
	private boolean checkIsLastType(){
		boolean flag = false;
		MPC_CheckFormItemBean obj =  MPQ_QuizService.getQuizFormBeans(checkTypeItemBean
				.getCheckFormId());
		List<MPC_CheckTypeItemBean> typeList = CheckTypeHelper
				.getCheckTypeItemBeans(obj.getCheckTypeList());
		if(typeIndex == typeList.size()-1){
			flag = true;
		}
		
		return flag;
	}

	/**
	 * true shows Submit and removes the right title button; false shows Next and leaves the right
	 * button invisible, so it still takes up its space.
	 */
	private void initTitle(boolean flag) {
		if (flag) {
			right.setVisibility(View.GONE);
			submitButton.setVisibility(View.VISIBLE);
			next_btn.setVisibility(View.GONE);
		} else {
			right.setVisibility(View.INVISIBLE);
			submitButton.setVisibility(View.GONE);
			next_btn.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Steps back down the levels inside this same screen: from type to the step text, then to the
	 * object text, skipping any level whose text is empty. When no lower text remains it finishes
	 * with RESULT_OK. With a null or unknown flag it does nothing.
	 */
	private void back() {
		if (flag != null && "step".equals(flag)) {
			if (checkObjectBean.getObjPostDesc() != null
					&& !checkObjectBean.getObjPostDesc().equals("")) {
				titleTxt.setText(checkObjectBean.getObjName());
				postdesc_txt.setText(checkObjectBean.getObjPostDesc());

				flag = "object";
			} else {
				setResult(RESULT_OK);
				finish();
			}
		} else if (flag != null && "object".equals(flag)) {
			setResult(RESULT_OK);
			finish();
		}
		else if (flag != null && "type".equals(flag)) {
			if (checkStepItemBean.getStepPostDesc() != null
					&& !checkStepItemBean.getStepPostDesc().equals("")) {
				titleTxt.setText(checkStepItemBean.getCheckStepName());
				postdesc_txt.setText(checkStepItemBean.getStepPostDesc());

				flag = "step";
			} else {
				if (checkObjectBean.getObjPostDesc() != null
						&& !checkObjectBean.getObjPostDesc().equals("")) {
					titleTxt.setText(checkObjectBean.getObjName());
					postdesc_txt.setText(checkObjectBean.getObjPostDesc());
					
					flag = "object";
				}
				else{
					setResult(RESULT_OK);
					finish();
				}
			}
		}
	}

	/**
	 * Dispatches clicks by view id: the left title button goes back, Submit posts the quiz, and
	 * Next advances according to the current flag.
	 */
	public void clickButton(View target) {
		if (target.getId() == R.id.titleLeftButton) {
			back();

		} else if (target.getId() == R.id.submitButton) {
			submitQuizData();
		} else if (target.getId() == R.id.next_btn) {
			if (flag != null && "object".equals(flag)) {
				// After the last object, the step's own text is shown here before the user leaves
				// the step. Progress is recorded as the next step with object 0.
				if(checkIsLastObject()){
					if (checkStepItemBean.getStepPostDesc() != null
							&& !checkStepItemBean.getStepPostDesc().equals("")) {

						saveProgress(typeIndex, stepIndex+1, 0, 0);
						
						titleTxt.setText(checkStepItemBean.getCheckStepName());
						postdesc_txt.setText(checkStepItemBean.getStepPostDesc());
						flag = "step";

					}
					else {
						nextStepFromStep();
					}
				}
				else{
					// Not the last object yet, so progress moves to the next object and the object
					// list opens for it.
					boolean saveFlag = saveProgress(typeIndex, stepIndex, objectIndex+1, 0);
					gotoObjectPageIntent(saveFlag);
				}
			} else if (flag != null && "step".equals(flag)) {
				nextStepFromStep();
			}
			else {
				nextStepFromType();
			}
		}
	}
	
	/**
	 * The last type leads straight to submission; otherwise progress jumps to the first step of
	 * the next type and the type list opens.
	 */
	private void nextStepFromType(){
		if(checkIsLastType()){
			submitQuizData();
		}
		else{//jump to the next type item
			
			boolean saveFlag = saveProgress(typeIndex+1, 0, 0, 0);
			gotoTypePageIntent(saveFlag);

		}
	}
	
	private void nextStepFromStep(){
		if(checkIsLastStep()){
			if (checkTypeItemBean.getTypePostDesc() != null
						&& !checkTypeItemBean.getTypePostDesc().equals("")) {
					
				// Saves stepIndex+1 even though this is the last step. With 3 steps and stepIndex
				// 2, the stored step becomes 3 while the type text is shown.
				saveProgress(typeIndex, stepIndex+1, 0, 0);
				
					titleTxt.setText(checkTypeItemBean.getCheckTypeName());
					postdesc_txt
							.setText(checkTypeItemBean.getTypePostDesc());
					flag = "type";

				} else {
					nextStepFromType();
				}
			}
		else{
			// A further step exists, so progress is recorded for it and the step list opens.
			boolean saveFlag = saveProgress(typeIndex, stepIndex+1, 0, 0);
			//jump to the next step 
			gotoStepPageIntent(saveFlag);
		}
	}
	
	private void gotoTypePageIntent(boolean saveFlag) {
		// jump to the next type item 
		Intent intent = new Intent(MPQ_QuizPostDescActivity.this,
				MPQ_QuizTypeListActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("title", titleStr);
		intent.putExtra("checkformid", checkTypeItemBean.getCheckFormId());
		// "gotoNext" and resume=false are passed only when saveProgress accepted the new position;
		// otherwise the list opens without them.
		if(saveFlag){
			intent.putExtra("flag", "gotoNext");
			intent.putExtra("resume", false);
		}
		
		startActivity(intent);
		finish();
	}
	
	private void gotoStepPageIntent(boolean saveFlag) {
		// jump to the next step 
		Intent intent = new Intent(MPQ_QuizPostDescActivity.this, MPQ_QuizStepListActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("title", titleStr);
		intent.putExtra("destinationBean", destinationBean);
		intent.putExtra("typeObj", checkTypeItemBean);
		intent.putExtra("typeIndex", typeIndex);
		if(saveFlag){
			intent.putExtra("flag", "gotoNext");
			intent.putExtra("resume", false);
		}
		
		startActivity(intent);
		finish();
	}
	
	private void gotoObjectPageIntent(boolean saveFlag) {
		Intent intent = new Intent(MPQ_QuizPostDescActivity.this, MPQ_QuizObjectListActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("title", titleStr);
		intent.putExtra("destinationBean", destinationBean);
		intent.putExtra("typeObj", checkTypeItemBean);
		intent.putExtra("typeIndex", typeIndex);
		intent.putExtra("stepObj", checkStepItemBean);
		intent.putExtra("stepIndex", stepIndex);
		if(saveFlag){
			intent.putExtra("flag", "gotoNext");
			intent.putExtra("resume", false);
		}
		
		startActivity(intent);
		finish();
	}
	
	/**
	 * Accepts the new position only when it is not behind the stored one, returning true when it
	 * is saved. Nothing is written and false is returned when no progress is stored yet.
	 */
	private boolean saveProgress(int typeIndex, int stepIndex, int objectIndex,
			int questionIndex){
		boolean flag = false;
		
		String progressStr = QuizProgressSetting.instance
				.getQuiz_progress();

		if (progressStr != null && !progressStr.equals("")) {
			long oldInt, newInt;
			// The stored value must hold four '#'-separated integers, or the parsing below throws.
			String[] oldArr = progressStr.split("#");
			String newPro = typeIndex + "#" + stepIndex + "#" + objectIndex + "#" + questionIndex;
			String[] newArr = newPro.split("#");
			// Each field is weighted by a power of 1000 so one long compares positions in order.
			// For example "1#2#0#0" gives 1,002,000,000 and "1#3#0#0" gives 1,003,000,000, so the
			// second is saved. This ordering holds only while every index stays below 1000.
			oldInt = Integer.parseInt(oldArr[0])*1000L*1000*1000+Integer.parseInt(oldArr[1])*1000L*1000+Integer.parseInt(oldArr[2])*1000L+Integer.parseInt(oldArr[3]);
			newInt = Integer.parseInt(newArr[0])*1000L*1000*1000+Integer.parseInt(newArr[1])*1000L*1000+Integer.parseInt(newArr[2])*1000L+Integer.parseInt(newArr[3]);
			if(newInt>=oldInt){
				QuizProgressSetting.instance.setQuiz_progress(newPro);
				QuizProgressSetting.instance.saveQuizProgress();
				flag = true;
			}
		}
		
		return flag;
	}
	
	/**
	 * Closes any earlier dialog before opening a new one, so dialogs do not stack. The new dialog
	 * cannot be cancelled, which blocks input until submitdHandler dismisses it.
	 */
	private void showWaitBar(){
		if (waitBar != null) {
			waitBar.dismiss();
		}
		waitBar = new MyTransparentDialog(this, getResources().getString(R.string.loading));
		waitBar.setCanceledOnTouchOutside(false);
		waitBar.setCancelable(false);
		waitBar.show();
	}
	
	/**
	 * Sends the whole quiz: the dynamic form found by the progress key, plus the object results
	 * for this destination, form id and row version, wrapped in a JSON POST to the service URL.
	 */
	private void submitQuizData() {
		showWaitBar();
		
		String[] strs = OFUtils.breakStr2Array(SettingsModel.instance.getQuiz_progress_key(), "[OF]");
		MPQ_DynamicFormBean dynamicForm = MPQ_DynamicFormService.getDynamicFormData(strs[1], strs[2]);
		
		ArrayList<MPC_CheckObjectResultBean> objList = MPQ_QuizService
				.getCheckObjectResults(destinationBean, 
						checkTypeItemBean.getCheckFormId(), checkTypeItemBean
								.getCheckFormRowversion());
		
		RequestCommon requestCommon = new RequestCommon(HttpMsg.applid,
				"android", "v1.0", "0");
		HttpEngine g_httpEngine = new HttpEngine(
				SettingsModel.instance.getService_Url(), MPCRequest
						.getSubmitQuizFormJson_Request(UserModel.instance.getAutoId(),
								dynamicForm, objList, requestCommon), "POST",
						MPQ_QuizPostDescActivity.this);
		g_httpEngine.setHandlerType(0);
		g_httpEngine.setHttpListener(submitdHandler);

		// The request runs from the task pool, and its result comes back to submitdHandler.
		HttpTaskPool.getInstance().submit(g_httpEngine);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // Result code 999 is passed up unchanged and this screen closes, so the whole chain of
	    // quiz screens can unwind together.
	    if(resultCode == 999){
	    	setResult(resultCode, data);
	    	finish();
	    }
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// The back key goes through back(), so it first steps through the lower descriptions
		// instead of closing the screen, and the event is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			result = true;
		} else
			result = super.onKeyDown(keyCode, event);
		return result;
	}
}
