/*
 * Shows the introductory text for a quiz type, step or object before its questions, then sends the
 * user onward. onCreate reads the caller's extras into fields, and how deep it reads depends on
 * the "from" extra. initActivity shows the matching pre-description, and clickButton's next button
 * uses the same "from" value to open the step list, the object list or the question screen with
 * request codes 110, 111 or 112. onActivityResult closes this screen when a child returns 999, or
 * when a step or object list comes back cancelled.
 */
package com.drasania.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasania.common.BaseApplication;
import com.drasania.model.MPC_CheckObjectBean;
import com.drasania.model.MPC_CheckStepItemBean;
import com.drasania.model.MPC_CheckTypeItemBean;
import com.drasania.model.VP_DestinationBean;
import com.drasania.mpccore.R;
import com.drasania.utils.CheckStepHelper;
import com.drasania.utils.ResoureExchange;

import java.util.ArrayList;
import java.util.List;

public class MPQ_QuizPreDescActivity extends Activity{
	
	/**
	 * Shown in the custom title bar and forwarded unchanged to every screen opened from here.
	 */
	private String titleStr;

	/**
	 * Passed through to the next screen as it is; this class never reads its contents.
	 */
	private VP_DestinationBean destinationBean;
	
	private MPC_CheckTypeItemBean typeObj;
	
	private MPC_CheckStepItemBean stepObj;
	
	private MPC_CheckObjectBean objectObj;
	
	/**
	 * Positions forwarded to later screens; the step and object indices are read from extras only
	 * for the matching origin and otherwise stay at 0.
	 */
	private int typeIndex;
	
	private int stepIndex;
	
	private int objectIndex;
	
	private TextView predesc_txt;
	
	/**
	 * Name of the calling screen; it selects which beans are read, which text is shown and where
	 * the next button goes. A null or unrecognised value leaves the text unset and makes the next
	 * button do nothing.
	 */
	private String from;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window feature requests before setContentView; the custom title layout
		// itself can only be set afterwards, as done below.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); 
		
		this.setContentView(R.layout.mpq_quizpredesc);
		
		int layoutId = R.layout.mpl_title;
		// A non-empty title_style meta-data value replaces the default mpl_title layout with the
		// layout of that name, resolved through ResoureExchange.
		String titlestyle = BaseApplication.instance.getMetaDataValueFromAppByKey("title_style");
		if(titlestyle != null && !"".equals(titlestyle)){
			layoutId = ResoureExchange.getInstance(this).getLayoutId(titlestyle);
		}
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, layoutId); 
		
		// Without extras every field stays null or 0, the title shows nothing and initActivity
		// leaves the text unset.
		Bundle ex = this.getIntent().getExtras();
		if(ex != null){
			titleStr = ex.getString("title");
			destinationBean = (VP_DestinationBean)ex.getSerializable("destinationBean");
			this.typeObj = (MPC_CheckTypeItemBean)ex.getSerializable("typeObj");
			this.typeIndex = ex.getInt("typeIndex");
			from = ex.getString("from");
			// Only the step and object origins carry deeper context; from the type list only
			// typeObj and typeIndex are read, so stepObj and objectObj stay null on that path.
			if(from != null && "MPQ_QuizStepListActivity".equals(from)){
				this.stepObj = (MPC_CheckStepItemBean)ex.getSerializable("stepObj");
				this.stepIndex = ex.getInt("stepIndex");
			}else if(from != null && "MPQ_QuizObjectListActivity".equals(from)){
				this.stepObj = (MPC_CheckStepItemBean)ex.getSerializable("stepObj");
				this.stepIndex = ex.getInt("stepIndex");
				this.objectObj = (MPC_CheckObjectBean)ex.getSerializable("objectObj");
				this.objectIndex = ex.getInt("objectIndex");
			}
		}
		
		TextView titleTxt = (TextView)findViewById(R.id.titleText);
		titleTxt.setText(titleStr);
		ImageView titleRightButton = (ImageView)findViewById(R.id.titleRightButton);
		// INVISIBLE rather than GONE keeps the button's space in the title bar.
		titleRightButton.setVisibility(View.INVISIBLE);
		
		initActivity();
	}
	
	/**
	 * Shows the pre-description of the deepest level the caller sent; each branch uses only the
	 * bean that onCreate filled for that origin.
	 */
	private void initActivity(){
		
		predesc_txt = (TextView)findViewById(R.id.predesc_txt);
		if(from != null && "MPQ_QuizTypeListActivity".equals(from)){
			predesc_txt.setText(this.typeObj.getTypePreDesc());
		}else if(from != null && "MPQ_QuizStepListActivity".equals(from)){
			predesc_txt.setText(this.stepObj.getStepPreDesc());
		}else if(from != null && "MPQ_QuizObjectListActivity".equals(from)){
			predesc_txt.setText(this.objectObj.getObjPreDesc());
		}
		
	}
	
	/**
	 * 页面按钮事件监听
	 * @param target
	 */
	public void clickButton(View target){
		// The title's back button, like the hardware back key, finishes with RESULT_OK, which
		// callers can tell apart from the RESULT_CANCELED sent by the step list's type-name tap.
		if(target.getId() == R.id.titleLeftButton){
			this.setResult(Activity.RESULT_OK);
			this.finish();
		}else if(target.getId() == R.id.next_btn){
			if(from != null && "MPQ_QuizTypeListActivity".equals(from)){
				nextStepFromType();
			}else if(from != null && "MPQ_QuizStepListActivity".equals(from)){
				nextStepFromStep();
			}else if(from != null && "MPQ_QuizObjectListActivity".equals(from)){
				nextStepFromObject();
			}
		}
	}
	
	/**
	 * Opens the question or object page when the type only has an N.A. step, otherwise the step list
	 */
	private void nextStepFromType(){
		// Each step gets its object beans attached as an array, copied one element at a time from
		// the list built for that type and step.
		List<MPC_CheckStepItemBean> stepList = CheckStepHelper.getCheckStepItemBeanList(this.typeObj.getStepBeans());
		for(MPC_CheckStepItemBean temp : stepList){
			ArrayList<MPC_CheckObjectBean> objList = MPC_CheckObjectBean.initCheckObjectBeansFormStep(this.typeObj, temp);
			MPC_CheckObjectBean[] arrays = new MPC_CheckObjectBean[objList.size()];
			for(int x = 0;x < objList.size();x++){
				arrays[x] = objList.get(x);
			}
			temp.setObjectBeans(arrays);
		}
		
		// A single step named N.A. skips the step list. Example: one N.A. step holding one N.A.
		// object opens the question page with step and object index 0; one N.A. step holding two
		// objects opens the object list at step index 0; two steps open the step list.
		if(stepList != null && stepList.size() == 1 && stepList.get(0).getCheckStepName().equals("N.A.")){
			// The object list is built again here rather than taken from the array attached above.
			ArrayList<MPC_CheckObjectBean> checkobjectlist = MPC_CheckObjectBean.initCheckObjectBeansFormStep(this.typeObj, stepList.get(0));
			if(checkobjectlist != null && checkobjectlist.size() == 1 && checkobjectlist.get(0).getObjName().equals("N.A.")){
				this.gotoQuestionPageIntent(this.typeObj, this.typeIndex, stepList.get(0), 0, checkobjectlist.get(0), 0);//go to question page
			}else {
				this.gotoObjectPageIntent(this.typeObj, this.typeIndex, stepList.get(0), 0);//go to object page
			}
		}else{
			this.gotoStepPageIntent(this.typeObj, this.typeIndex);//go to step page		
		}
		
	}
	
	/**
	 * Opens the question page when the step only has an N.A. object, otherwise the object list
	 */
	private void nextStepFromStep(){
		//2.1>check if h/w have objects
		//2.2>if only N.A. go directly to question
		ArrayList<MPC_CheckObjectBean> checkobjectlist = MPC_CheckObjectBean.initCheckObjectBeansFormStep(this.typeObj, this.stepObj);
		// A lone object named N.A. means the step has no real objects, so the object list is
		// skipped and object index 0 is sent.
		if(checkobjectlist != null && checkobjectlist.size() == 1 && checkobjectlist.get(0).getObjName().equals("N.A.")){
			this.gotoQuestionPageIntent(this.typeObj, this.typeIndex, this.stepObj, stepIndex, checkobjectlist.get(0), 0);//go to question page
		}else {
			this.gotoObjectPageIntent(this.typeObj, this.typeIndex, this.stepObj, stepIndex);//go to object page
		}
	}
	
	/**
	 * Every level is already known, so the question page opens directly with the indices received.
	 */
	private void nextStepFromObject(){
		this.gotoQuestionPageIntent(this.typeObj, this.typeIndex, this.stepObj, this.stepIndex, this.objectObj, this.objectIndex);//go to question page
	}
	
	private void gotoStepPageIntent(MPC_CheckTypeItemBean typeobj,int typeindex){
		Intent questionTypeIntent = new Intent(this, MPQ_QuizStepListActivity.class);
		questionTypeIntent.putExtra("title", this.titleStr);
		questionTypeIntent.putExtra("destinationBean", destinationBean);
		questionTypeIntent.putExtra("typeObj", typeobj);
		questionTypeIntent.putExtra("typeIndex", typeindex);
		// Request code 110 marks the step list; if it comes back cancelled, onActivityResult
		// closes this screen too.
		this.startActivityForResult(questionTypeIntent, 110);
		
	}

	private void gotoObjectPageIntent(MPC_CheckTypeItemBean typeobj,int typeindex,MPC_CheckStepItemBean stepobj,int stepindex){
		Intent objectIntent = new Intent(this, MPQ_QuizObjectListActivity.class);
		objectIntent.putExtra("title", this.titleStr);
		objectIntent.putExtra("destinationBean", destinationBean);
		objectIntent.putExtra("typeObj", typeobj);
		objectIntent.putExtra("typeIndex", typeindex);
		objectIntent.putExtra("stepObj", stepobj);
		objectIntent.putExtra("stepIndex", stepindex);
		// Request code 111 marks the object list, and a cancelled result is handled the same way
		// as for 110.
		this.startActivityForResult(objectIntent, 111);
	}
	
	private void gotoQuestionPageIntent(MPC_CheckTypeItemBean typeobj,int typeindex,MPC_CheckStepItemBean stepobj,int stepindex,MPC_CheckObjectBean objectobj,int objectindex){
		Intent questionIntent = new Intent(this, MPQ_QuizQuestionActivity.class);
		questionIntent.putExtra("title", this.titleStr);
		questionIntent.putExtra("destinationBean", destinationBean);
		questionIntent.putExtra("typeObj", typeobj);
    	questionIntent.putExtra("typeIndex", typeindex);
    	questionIntent.putExtra("stepObj", stepobj);
    	questionIntent.putExtra("stepIndex", stepindex);
    	questionIntent.putExtra("objectObj", objectobj);
    	questionIntent.putExtra("objectIndex", objectindex);
		// Request code 112 marks the question page; only a 999 result from it closes this screen.
		this.startActivityForResult(questionIntent, 112);		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnflag = false;

		if (KeyEvent.KEYCODE_BACK == keyCode) {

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
		// A 999 result from any child is handed up unchanged with its data, so the caller receives
		// it next; the step list does the same.
		if(resultCode == 999){
			this.setResult(resultCode,data);
			this.finish();
		}else if(requestCode == 110 && resultCode == Activity.RESULT_CANCELED){
			this.setResult(Activity.RESULT_OK);
			this.finish();
		}else if(requestCode == 111 && resultCode == Activity.RESULT_CANCELED){
			this.setResult(Activity.RESULT_OK);
			this.finish();
		}
	}	
}
