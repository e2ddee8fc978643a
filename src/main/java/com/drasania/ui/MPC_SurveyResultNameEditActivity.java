/*
 * Lets the user enter or edit a survey name for a destination, then opens
 * MPC_SurveyResultSubmitActivity for it. onCreate reads the destination and form from extras, then
 * prefills the stored name or shows a hint. The continue button saves the typed name into the
 * destination and builds the first check type, step and object, following the same path as the
 * list screen. Result 999 from the submit screen is passed up to the caller.
 */
package com.drasania.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.drasania.model.MPC_CheckFormItemBean;
import com.drasania.model.MPC_CheckObjectBean;
import com.drasania.model.MPC_CheckTypeItemBean;
import com.drasania.model.VP_DestinationBean;
import com.drasania.mpccore.R;
import com.drasania.utils.CheckItemHelper;
import com.drasania.utils.CheckStepHelper;

import java.util.ArrayList;

public class MPC_SurveyResultNameEditActivity extends Activity {
	/**
	 * Holds the name being typed; rightClick reads it as the destination name.
	 */
	private EditText content;
	
	private MPC_CheckFormItemBean checkFormItemBean;
	private VP_DestinationBean destinationBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.mpc_surveyresultnameedit);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.mpl_custom_title);
		TextView title=(TextView) findViewById(R.id.customer_title);
		Button backBtn=(Button) findViewById(R.id.customer_title_back_btn);
		backBtn.setVisibility(View.VISIBLE);
		Button rightBtn=(Button) findViewById(R.id.customer_title_rightbutton);
		rightBtn.setBackgroundResource(R.drawable.btn_style_six);
		rightBtn.setText(R.string.survey_continue);
		rightBtn.setTextColor(Color.BLACK);
		rightBtn.setVisibility(View.VISIBLE);
		content=(EditText) findViewById(R.id.fb_submittext_edit);
		
		Bundle bundle=getIntent().getExtras();
		if(bundle!=null){
			destinationBean=(VP_DestinationBean) bundle.getSerializable("destination");
			checkFormItemBean=(MPC_CheckFormItemBean) bundle.getSerializable("checkform");
			title.setText(checkFormItemBean.getCheckFormName());
		}
		// A name that is already set, as for an existing row, is prefilled; a null name, as from
		// addClick, shows the hint instead.
		if(destinationBean.getDestinationName()!=null){
			content.setText(destinationBean.getDestinationName());
		}else {
			content.setHint(R.string.survey_name_hint);
		}
		
	}
	
	/**
	 * Reports RESULT_OK so the list screen reloads or closes, depending on its repeat value.
	 */
	private void backEvent(){
		setResult(RESULT_OK);
		finish();
	}
	
	public void backClick(View v){
		int id=v.getId();
		if(id==R.id.customer_title_back_btn){
			backEvent();
		}
	}
	
	public void rightClick(View v){
		int id=v.getId();
		if(id==R.id.customer_title_rightbutton){
			// Empty text does nothing: no screen opens and no message is shown.
			if(content.getEditableText().toString()!=null&&!content.getEditableText().toString().equals("")){
				
				// The name is stored before initCheckTypeList runs, so the built check types and
				// the extras carry the new name.
				destinationBean.setDestinationName(content.getEditableText().toString());
				ArrayList<MPC_CheckTypeItemBean> checktypelist = MPC_CheckFormItemBean.initCheckTypeList(destinationBean, checkFormItemBean);
				checktypelist.get(0).setStepBeans(
						CheckStepHelper.getCheckStepItemBeans(checktypelist.get(0).getSteps()));
				
				// Only the first type, first step and first object are used, so each must be
				// non-empty.
				ArrayList<MPC_CheckObjectBean> checkobjectlist = MPC_CheckObjectBean.initCheckObjectBeansFormStep(checktypelist.get(0),checktypelist.get(0).getStepBeans()[0]);
				checkobjectlist.get(0).setCheckItemBeans(
						CheckItemHelper.getCheckItemBeans(checkobjectlist.get(0).getCheckItemList()));

				Intent intent = new Intent(this,
						MPC_SurveyResultSubmitActivity.class);
				intent.putExtra("destination",
						destinationBean);
				intent.putExtra("checktype", checktypelist.get(0));
				intent.putExtra("checkstep", checktypelist.get(0).getStepBeans()[0]);
				intent.putExtra("checkobject",
						checkobjectlist.get(0));
				intent.putExtra("repeat", checkFormItemBean.getRepeat());
				// Request code 80 is not checked when the result returns; only the result code
				// matters.
				startActivityForResult(intent, 80);
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag=true;
		if(keyCode==KeyEvent.KEYCODE_BACK){
			backEvent();
		}else {
			flag=super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 999 is forwarded with its data and this screen closes. Any other result leaves
		// the name editor open.
		if(resultCode==999){
			setResult(resultCode, data);
			finish();
		}
	}

}
