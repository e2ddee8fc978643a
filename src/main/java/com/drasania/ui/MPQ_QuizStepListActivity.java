/*
 * Lists the steps of one quiz type, marks which ones are open according to the saved quiz
 * progress, and opens the next screen for a tapped step. initData reads the type from the intent,
 * initActivity builds the step beans with their objects, and refreshData sets their status from
 * QuizProgressSetting. The list's click handler or gotoNext then chooses between the
 * pre-description, object list and question screens. A non-empty "flag" extra makes the screen
 * jump straight to the step stored in the progress, and onNewIntent runs the whole setup again for
 * a new intent.
 */
package com.drasania.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.drasania.adapter.MPQ_QuizStepListAdapter;
import com.drasania.common.BaseApplication;
import com.drasania.common.QuizProgressSetting;
import com.drasania.model.MPC_CheckObjectBean;
import com.drasania.model.MPC_CheckStepItemBean;
import com.drasania.model.MPC_CheckTypeItemBean;
import com.drasania.model.VP_DestinationBean;
import com.drasania.mpccore.R;
import com.drasania.utils.CheckStepHelper;
import com.drasania.utils.OFUtils;
import com.drasania.utils.ResoureExchange;
import com.drasania.view.MyToast;

import java.util.ArrayList;
import java.util.List;

public class MPQ_QuizStepListActivity extends Activity {

	private String titleStr;

	private VP_DestinationBean destinationBean;

	private MPC_CheckTypeItemBean typeObj;

	private int typeIndex;

	private TextView type_name_txt;

	private ListView step_listView;

	private MPQ_QuizStepListAdapter adapter;

	/**
	 * Built again by initActivity on every initData call; the same bean objects are written back
	 * into typeObj, so the status and objects set on them go with typeObj to later screens.
	 */
	private List<MPC_CheckStepItemBean> stepList;

	private TextView titleTxt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		this.setContentView(R.layout.mpq_quizsteplist);

		int layoutId = R.layout.mpl_title;
		String titlestyle = BaseApplication.instance
				.getMetaDataValueFromAppByKey("title_style");
		if (titlestyle != null && !"".equals(titlestyle)) {
			layoutId = ResoureExchange.getInstance(this).getLayoutId(
					titlestyle);
		}
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, layoutId);

		// Looked up once here, because initData, which also runs from onNewIntent, sets its text
		// each time.
		titleTxt = (TextView) findViewById(R.id.titleText);
		ImageView titleRightButton = (ImageView) findViewById(R.id.titleRightButton);
		titleRightButton.setVisibility(View.INVISIBLE);

		initData(this.getIntent());

	}

	/**
	 * A new launch delivered to this instance reloads the title, type and list from the new
	 * extras; if it has no extras, the previous type and title are used again.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		initData(intent);
	}

	private void initData(Intent intent) {
		String flag = null;
		boolean resume = false;
		Bundle ex = intent.getExtras();
		if (ex != null) {
			titleStr = ex.getString("title");
			titleTxt.setText(titleStr);
			destinationBean = (VP_DestinationBean) ex
					.getSerializable("destinationBean");
			this.typeObj = (MPC_CheckTypeItemBean) ex
					.getSerializable("typeObj");
			this.typeIndex = ex.getInt("typeIndex");
			flag = ex.getString("flag");
			resume = ex.getBoolean("resume");
		}

		initActivity();
		// Any non-empty flag text triggers the jump, and resume then decides whether the
		// pre-description is skipped.
		if (flag != null && !"".equals(flag)) {
			gotoNext(resume);
		}
	}

	private void gotoNext(boolean resume) {
		// The second '#'-separated part of the saved progress is the step index to jump to; the
		// loop finds a step only when that index is inside the list, and otherwise nothing opens.
		String[] strs = OFUtils.breakStr2Array(
				QuizProgressSetting.instance.getQuiz_progress(), "#");
		MPC_CheckStepItemBean clickObj = null;
		for (int i = 0; i < stepList.size(); i++) {
			if (i == Integer.parseInt(strs[1])) {
				clickObj = stepList.get(i);
				break;
			}

		}
		if (clickObj != null) {
			if (resume) {
				// Resuming skips the pre-description and passes the gotoNext flag on to the opened
				// screen.
				nextStep(clickObj, Integer.parseInt(strs[1]),true);
			}else{
				// A pre-description counts only when it is non-null, non-empty and not the literal
				// text "null"; that screen is started without a request code, so its result never
				// reaches onActivityResult here.
				if (clickObj.getStepPreDesc() != null
						&& !clickObj.getStepPreDesc().equals("")
						&& !clickObj.getStepPreDesc().equals("null")) {
					Intent intent = new Intent(
							MPQ_QuizStepListActivity.this,
							MPQ_QuizPreDescActivity.class);
					intent.putExtra("title", titleStr);
					intent.putExtra("destinationBean", destinationBean);
					intent.putExtra("typeObj", typeObj);
					intent.putExtra("typeIndex", typeIndex);
					intent.putExtra("stepObj", clickObj);
					intent.putExtra("stepIndex", Integer.parseInt(strs[1]));
					intent.putExtra("from", "MPQ_QuizStepListActivity");
					MPQ_QuizStepListActivity.this.startActivity(intent);
				}else{
					nextStep(clickObj, Integer.parseInt(strs[1]),false);
				}
			}

		}
	}

	private void initActivity() {

		type_name_txt = (TextView) findViewById(R.id.type_name_txt);
		// A type named N.A., or with no name, leaves the header text as the layout sets it.
		if (typeObj.getCheckTypeName() != null
				&& !typeObj.getCheckTypeName().equals("N.A.")) {
			type_name_txt.setText(typeObj.getCheckTypeName());
		}

		// load step information
		stepList = CheckStepHelper.getCheckStepItemBeanList(this.typeObj
				.getStepBeans());
		// Objects are attached before refreshData and before the write-back into typeObj, so
		// typeObj carries each step's objects when it is forwarded.
		for (MPC_CheckStepItemBean temp : stepList) {
			ArrayList<MPC_CheckObjectBean> objList = MPC_CheckObjectBean
					.initCheckObjectBeansFormStep(this.typeObj, temp);
			MPC_CheckObjectBean[] arrays = new MPC_CheckObjectBean[objList
					.size()];
			for (int x = 0; x < objList.size(); x++) {
				arrays[x] = objList.get(x);
			}
			temp.setObjectBeans(arrays);
		}

		// check status to show
		refreshData();

		MPC_CheckStepItemBean[] stepBeans = new MPC_CheckStepItemBean[stepList
				.size()];
		for (int i = 0; i < stepList.size(); i++) {
			stepBeans[i] = stepList.get(i);
		}
		this.typeObj.setStepBeans(stepBeans);
		// listview and array adapter
		step_listView = (ListView) findViewById(R.id.step_listView);
		adapter = new MPQ_QuizStepListAdapter(this,
				R.layout.mpq_quizsteplistitem, stepList);
		step_listView.setAdapter(adapter);
		step_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The step bean is read from the row's tag, and position is sent on as the step
				// index.
				MPC_CheckStepItemBean clickObj = (MPC_CheckStepItemBean) view
						.getTag();
				// Steps marked N are locked and only show a toast; refreshData only ever sets Y,
				// so a step stays N only if it already had that status.
				if (!clickObj.getStatus().equals("N")) {
					if (clickObj.getStepPreDesc() != null
							&& !clickObj.getStepPreDesc().equals("")
							&& !clickObj.getStepPreDesc().equals("null")) {
						Intent intent = new Intent(
								MPQ_QuizStepListActivity.this,
								MPQ_QuizPreDescActivity.class);
						intent.putExtra("title", titleStr);
						intent.putExtra("destinationBean", destinationBean);
						intent.putExtra("typeObj", typeObj);
						intent.putExtra("typeIndex", typeIndex);
						intent.putExtra("stepObj", clickObj);
						intent.putExtra("stepIndex", position);
						intent.putExtra("from", "MPQ_QuizStepListActivity");
						MPQ_QuizStepListActivity.this.startActivity(intent);
					}else{
						// 2.check if h/w have objects
						// 3.>if only N.A. go directly to question
						nextStep(clickObj, position,false);
					}
					
				} else {
					MyToast.makeText(MPQ_QuizStepListActivity.this,
							R.string.msg_unclickable_quiz, Toast.LENGTH_SHORT)
							.show();
				}

			}
		});

	}

	/**
	 * 根据答题进度将已开放的步骤标记为Y
	 */
	private void refreshData() {

		// The first progress part is the type index reached, and the second is the step index
		// within it. Example with parts 2 and 1: for typeIndex 1 every step becomes Y; for
		// typeIndex 2 steps 0 and 1 become Y and the rest keep their status; for typeIndex 3
		// nothing changes.
		String[] proArrs = OFUtils.breakStr2Array(
				QuizProgressSetting.instance.getQuiz_progress(), "#");
		// 大于走完全程都是Y,小于都是空
		if (Integer.parseInt(proArrs[0]) > typeIndex) {

			for (int i = 0; i < stepList.size(); i++) {
				stepList.get(i).setStatus("Y");
			}
		} else if (Integer.parseInt(proArrs[0]) == typeIndex)// 如果当前层的题目未做完
		{
			for (int i = 0; i < stepList.size(); i++) {
				if (i <= Integer.parseInt(proArrs[1])) {
					stepList.get(i).setStatus("Y");
				}
			}
		}

	}
	
	/**
	 * A single object named N.A. opens the question page at object index 0, and anything else
	 * opens the object list; gotoFlag adds a flag extra of gotoNext to either intent.
	 */
	private void nextStep(MPC_CheckStepItemBean clickObj, int position,boolean gotoFlag) {
		ArrayList<MPC_CheckObjectBean> checkobjectlist = MPC_CheckObjectBean
				.initCheckObjectBeansFormStep(this.typeObj, clickObj);
		if (checkobjectlist != null && checkobjectlist.size() == 1
				&& checkobjectlist.get(0).getObjName().equals("N.A.")) {// go to
																		// question
																		// page
			Intent questionTypeIntent = new Intent(
					MPQ_QuizStepListActivity.this,
					MPQ_QuizQuestionActivity.class);
			questionTypeIntent.putExtra("title", titleStr);
			questionTypeIntent
					.putExtra("destinationBean", destinationBean);
			questionTypeIntent.putExtra("typeObj", typeObj);
			questionTypeIntent.putExtra("typeIndex", typeIndex);
			questionTypeIntent.putExtra("stepObj", clickObj);
			questionTypeIntent.putExtra("stepIndex", position);
			questionTypeIntent.putExtra("objectObj",
					checkobjectlist.get(0));
			questionTypeIntent.putExtra("objectIndex",
					0);
			if(gotoFlag){
				questionTypeIntent.putExtra("flag", "gotoNext");
			}
			// Request codes 112 and 111 reach onActivityResult, which acts only on a 999 result.
			MPQ_QuizStepListActivity.this.startActivityForResult(
					questionTypeIntent, 112);

		} else {// go to object page
			Intent questionTypeIntent = new Intent(
					MPQ_QuizStepListActivity.this,
					MPQ_QuizObjectListActivity.class);
			questionTypeIntent.putExtra("title", titleStr);
			questionTypeIntent
					.putExtra("destinationBean", destinationBean);
			questionTypeIntent.putExtra("typeObj", typeObj);
			questionTypeIntent.putExtra("typeIndex", typeIndex);
			questionTypeIntent.putExtra("stepObj", clickObj);
			questionTypeIntent.putExtra("stepIndex", position);
			if(gotoFlag){
				questionTypeIntent.putExtra("flag", "gotoNext");
			}
			MPQ_QuizStepListActivity.this.startActivityForResult(
					questionTypeIntent, 111);
		}
	}

	/**
	 * 页面按钮事件监听
	 * 
	 * @param target
	 */
	public void clickButton(View target) {
		// The back button reports RESULT_OK, while a tap on the type name reports RESULT_CANCELED,
		// which also closes a pre-description screen that opened this list with code 110.
		if (target.getId() == R.id.titleLeftButton) {
			this.setResult(Activity.RESULT_OK);
			this.finish();
		} else if (target.getId() == R.id.type_name_txt) {
			this.setResult(Activity.RESULT_CANCELED);
			this.finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnflag = false;

		if (KeyEvent.KEYCODE_BACK == keyCode) {

			// Consumes the back key and returns RESULT_OK, as the title's back button does.
			this.setResult(Activity.RESULT_OK);
			this.finish();
			returnflag = true;

		} else {
			returnflag = super.onKeyDown(keyCode, event);
		}

		return returnflag;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A 999 result from a child is passed up with its data and closes this screen; any other
		// result leaves it open with its list statuses unchanged.
		if (resultCode == 999) {
			this.setResult(resultCode, data);
			this.finish();
		}

	}
}
