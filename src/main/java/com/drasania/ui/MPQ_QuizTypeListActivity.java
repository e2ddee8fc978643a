/*
 * Shows the check types of one quiz form as a list and sends a chosen type on to the next quiz
 * screen. The title and form id come from the extras of the launching intent or of a later new
 * intent. initActivity loads the form, stamps each type with the form's id and rowversion, and
 * marks the types up to the saved progress index as open. A tap, or an automatic jump when a
 * "flag" extra is present, can pass through the pre-description screen and then reaches nextStep,
 * which picks the step list, object list or question screen. A child result of 999 closes this
 * screen and passes that result up.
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

import com.drasania.adapter.MPQ_QuizTypeListAdapter;
import com.drasania.common.BaseApplication;
import com.drasania.common.QuizProgressSetting;
import com.drasania.model.MPC_CheckFormItemBean;
import com.drasania.model.MPC_CheckObjectBean;
import com.drasania.model.MPC_CheckStepItemBean;
import com.drasania.model.MPC_CheckTypeItemBean;
import com.drasania.model.VP_DestinationBean;
import com.drasania.mpccore.R;
import com.drasania.service.MPQ_QuizService;
import com.drasania.utils.CheckStepHelper;
import com.drasania.utils.CheckTypeHelper;
import com.drasania.utils.OFUtils;
import com.drasania.utils.ResoureExchange;
import com.drasania.view.MyToast;

import java.util.ArrayList;
import java.util.List;

public class MPQ_QuizTypeListActivity extends Activity{

	private ListView type_listView;
	private MPQ_QuizTypeListAdapter adapter;
	private TextView titleTxt;
	private String titleStr;
	
	/**
	 * Rebuilt on every initData; the order of this list gives the indices sent as typeIndex and
	 * compared with the saved progress.
	 */
	private List<MPC_CheckTypeItemBean>  typeList;
	
	private String checkformid;
	
	/**
	 * Built in initActivity from the form's name and dates, and sent with every child screen
	 * launch.
	 */
	private VP_DestinationBean destinationBean;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before setContentView; the title layout itself can only be applied afterwards,
		// with setFeatureInt.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.mpq_quiztypelist);
		// Falls back to mpl_title unless the app meta-data gives a non-empty "title_style" layout
		// name, which ResoureExchange turns into a layout id.
		int titleResId = R.layout.mpl_title;
		String titleStyle = BaseApplication.instance.getMetaDataValueFromAppByKey("title_style");
		if (titleStyle != null && !"".equals(titleStyle)) {
			titleResId = ResoureExchange.getInstance(this).getLayoutId(titleStyle);
		}
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, titleResId);

		titleTxt = (TextView) findViewById(R.id.titleText);
		ImageView right_pic = (ImageView) findViewById(R.id.titleRightButton);
		right_pic.setVisibility(View.INVISIBLE);
		
		initData(getIntent());
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// This instance is reused for a new launch, and the list is reloaded from the new extras.
		initData(intent);
	}
	
	/**
	 * Without extras, title and form id keep the values from any earlier call, and no automatic
	 * jump happens because flag stays null.
	 */
	private void initData(Intent intent) {
		
		boolean resume = false;
		String flag = null;
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			titleStr = bundle.getString("title");
			titleTxt.setText(titleStr);
			
			checkformid = bundle.getString("checkformid");
			flag = bundle.getString("flag");
			resume = bundle.getBoolean("resume");
		}
		
		initActivity();
		
		// Any non-empty flag, whatever its text, replaces the user's tap by opening the type at
		// the saved progress index; resume then decides whether that type continues where it
		// stopped.
		if(flag!=null && !flag.equals("")){
			gotoNext(resume);
		}
	}
	/**
	 * Reads the first '#'-separated part of the saved quiz progress as a type index; with progress
	 * "2#1" it picks typeList.get(2). An index outside the list leaves clickObj null, and nothing
	 * is launched.
	 */
	private void gotoNext(boolean resume){
		
		String[] strs = OFUtils.breakStr2Array(QuizProgressSetting.instance.getQuiz_progress(), "#");
		MPC_CheckTypeItemBean clickObj = null;
		for(int i=0;i<typeList.size();i++){
			if(i==Integer.parseInt(strs[0])){
				clickObj = typeList.get(i);
				break;
			}
		}
		if(clickObj!=null){
			if(resume){//有断点续做
				nextStep(clickObj,Integer.parseInt(strs[0]),true);
			}
			else{
				// Without resume, a type with a pre-description that is not null, not empty and
				// not the text "null" first opens the pre-description screen with request 107.
				// Otherwise it goes straight to nextStep without the gotoNext flag.
				if(clickObj.getTypePreDesc()!=null && !clickObj.getTypePreDesc().equals("") && !clickObj.getTypePreDesc().equals("null")){
					Intent intent = new Intent(MPQ_QuizTypeListActivity.this,MPQ_QuizPreDescActivity.class);
					intent.putExtra("title", titleStr);
					intent.putExtra("destinationBean", destinationBean);
					intent.putExtra("typeObj", clickObj);
					intent.putExtra("typeIndex", Integer.parseInt(strs[0]));
					intent.putExtra("from", "MPQ_QuizTypeListActivity");
					startActivityForResult(intent, 107);
				}
				else{
					nextStep(clickObj,Integer.parseInt(strs[0]),false);
				}
			}
		}
	}
	
	/**
	 * Needs checkformid from initData. Each call replaces typeList, destinationBean and the
	 * adapter, so a new intent rebuilds the whole screen.
	 */
	private void initActivity(){
		
		MPC_CheckFormItemBean obj = MPQ_QuizService.getQuizFormBeans(checkformid);
		typeList = CheckTypeHelper.getCheckTypeItemBeans(obj.getCheckTypeList());
		for(MPC_CheckTypeItemBean temp:typeList){
			
			// This makes the form id and rowversion travel with the type bean that later screens
			// receive as typeObj.
			temp.setCheckFormId(checkformid);
			temp.setCheckFormRowversion(obj.getCheckFormRowversion());
		}
		// Runs after typeList is built and before the adapter is created, so the list first shows
		// the opened statuses.
		refreshData();
		
		destinationBean = new VP_DestinationBean();
		destinationBean.setDestinationId("1");
		destinationBean.setDestinationCode("1");
		destinationBean.setDestinationName(obj.getCheckFormName());
		destinationBean.setVpStartDate(obj.getStartDate());
		destinationBean.setVpEndDate(obj.getEndDate());
			
		type_listView=(ListView) findViewById(R.id.type_listView);
		adapter=new MPQ_QuizTypeListAdapter(this,R.layout.mpq_quiztypelistitem, typeList);
		type_listView.setAdapter(adapter);
		type_listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){		
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The bean is read from the row view's tag; position is used only as typeIndex.
				MPC_CheckTypeItemBean clickObj = (MPC_CheckTypeItemBean)view.getTag();

				// Types still marked "N" stay locked and only show a toast. Any other status,
				// including the "Y" set by refreshData, can be opened.
				if(!clickObj.getStatus().equals("N")){
					if(clickObj.getTypePreDesc()!= null && !clickObj.getTypePreDesc().equals("") && !clickObj.getTypePreDesc().equals("null")){
						Intent intent = new Intent(MPQ_QuizTypeListActivity.this,MPQ_QuizPreDescActivity.class);
						intent.putExtra("title", titleStr);
						intent.putExtra("destinationBean", destinationBean);
						intent.putExtra("typeObj", clickObj);
						intent.putExtra("typeIndex", position);
						intent.putExtra("from", "MPQ_QuizTypeListActivity");
						startActivityForResult(intent, 107);
					}
					else{
						nextStep(clickObj,position,false);
					}
				}
				else{
					MyToast.makeText(MPQ_QuizTypeListActivity.this, R.string.msg_unclickable_quiz, 0).show(); 
				}
			}
		});
	}
	/**
	 * Opens every type whose index is at most the saved progress index. With progress "2#1" and
	 * five types, items 0, 1 and 2 get "Y", and items 3 and 4 keep their own status.
	 */
	private void refreshData(){
		
		String typePro = OFUtils.breakStr2Array(QuizProgressSetting.instance.getQuiz_progress(), "#")[0];
		for(int i=0;i<typeList.size();i++){
			
			if(i<=Integer.parseInt(typePro)){
				typeList.get(i).setStatus("Y");
			}
		}
	}
	/**
	 * Fills each step's object array, then chooses the screen. A single step named "N.A." whose
	 * only object is also "N.A." goes straight to the question screen (request 112). A single
	 * "N.A." step with other objects goes to the object list (111), and anything else goes to the
	 * step list (110). gotoFlag passes flag="gotoNext" on to the child screen.
	 */
	private void nextStep(MPC_CheckTypeItemBean clickObj, int position,boolean gotoFlag){
		List<MPC_CheckStepItemBean> stepList = CheckStepHelper.getCheckStepItemBeanList(clickObj.getStepBeans());
		for(MPC_CheckStepItemBean temp:stepList){
			ArrayList<MPC_CheckObjectBean> objList = MPC_CheckObjectBean.initCheckObjectBeansFormStep(clickObj, temp);
			// The step bean stores its objects as an array, so the list is copied element by
			// element.
			MPC_CheckObjectBean[] arrays = new MPC_CheckObjectBean[objList.size()];
			for(int i=0;i<objList.size();i++){
				arrays[i] = objList.get(i);
			}
			temp.setObjectBeans(arrays);
		}
		if(stepList!=null && stepList.size()==1 && stepList.get(0).getCheckStepName().equals("N.A.") ){
			
			ArrayList<MPC_CheckObjectBean> checkobjectlist = MPC_CheckObjectBean.initCheckObjectBeansFormStep(clickObj, stepList.get(0));
			if(checkobjectlist!=null && checkobjectlist.size() == 1 && checkobjectlist.get(0).getObjName().equals("N.A.")){
				
				Intent intent = new Intent(MPQ_QuizTypeListActivity.this,MPQ_QuizQuestionActivity.class);
				intent.putExtra("title", titleStr);
				intent.putExtra("destinationBean", destinationBean);
				intent.putExtra("typeObj", clickObj);
				intent.putExtra("typeIndex", position);
				intent.putExtra("stepObj", stepList.get(0));
				intent.putExtra("stepIndex", 0);
				intent.putExtra("objectObj", checkobjectlist.get(0));
				intent.putExtra("objectIndex", 0);
				if (gotoFlag) intent.putExtra("flag", "gotoNext");
				startActivityForResult(intent, 112);
			}
			else{
				Intent intent = new Intent(MPQ_QuizTypeListActivity.this,MPQ_QuizObjectListActivity.class);
				intent.putExtra("title", titleStr);
				intent.putExtra("destinationBean", destinationBean);
				intent.putExtra("typeObj", clickObj);
				intent.putExtra("typeIndex", position);
				intent.putExtra("stepObj", stepList.get(0));
				intent.putExtra("stepIndex", 0);
				if (gotoFlag) intent.putExtra("flag", "gotoNext");
				startActivityForResult(intent, 111);
			}
		} 
		else {
			
			Intent intent = new Intent(MPQ_QuizTypeListActivity.this,MPQ_QuizStepListActivity.class);
			intent.putExtra("title", titleStr);
			intent.putExtra("destinationBean", destinationBean);
			intent.putExtra("typeObj", clickObj);
			intent.putExtra("typeIndex", position);
			if (gotoFlag) intent.putExtra("flag", "gotoNext");
			startActivityForResult(intent, 110);
		}
	}
	/**
	 * Only the left title button is handled: like the back key, it returns RESULT_OK and closes.
	 */
	public void clickButton(View target) {

		if (target.getId() == R.id.titleLeftButton) {
			setResult(RESULT_OK);
			finish();
		}
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{ 
	    if(keyCode == KeyEvent.KEYCODE_BACK){ 
	        setResult(RESULT_OK);
       		finish();
	       
	        return true; 
	    } 
		else 
	    { 
	        return super.onKeyDown(keyCode, event); 
	    } 
	} 
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == 999) {
			setResult(resultCode, data);
			finish();
		}
	}
}
