/*
 * Shows one quiz question at a time for a single check object and lets the user pick one or
 * several options, keeping each answer in that object's item beans and saving them locally as the
 * user moves. onCreate reads the type, step and object from the launching intent, picks the
 * starting question (from saved progress when a flag is passed), merges earlier saved answers and
 * builds the views; refreshActivity then redraws whatever question itemIndex points to. The
 * Previous and Next buttons first copy the screen's selections into the bean array
 * (saveResultToCheckItem) and persist the whole object (saveCheckItemsResult). At the last
 * question, Next routes to a post-description screen, to the next object, step or type list, or
 * submits every saved result to the server. itemIndex, checkItemBean and menulist are the shared
 * state every method reads, and they must stay in step with one another.
 */
package com.drasania.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.drasania.adapter.MPQ_CheckItemSubmitMultipleChoiceAdapter;
import com.drasania.adapter.MPQ_CheckItemSubmitSingleChoiceAdapter;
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
import com.drasania.model.MPC_CheckItemBean;
import com.drasania.model.MPC_CheckItemResultBean;
import com.drasania.model.MPC_CheckItemSubOptionBean;
import com.drasania.model.MPC_CheckObjectBean;
import com.drasania.model.MPC_CheckObjectResultBean;
import com.drasania.model.MPC_CheckStepItemBean;
import com.drasania.model.MPC_CheckTypeItemBean;
import com.drasania.model.MPQ_DynamicFormBean;
import com.drasania.model.VP_DestinationBean;
import com.drasania.mpccore.R;
import com.drasania.service.MPQ_DynamicFormService;
import com.drasania.service.MPQ_QuizService;
import com.drasania.utils.CheckItemHelper;
import com.drasania.utils.CheckTypeHelper;
import com.drasania.utils.OFUtils;
import com.drasania.utils.ResoureExchange;
import com.drasania.view.MyToast;
import com.drasania.view.MyTransparentDialog;
import com.drasania.view.SVListView;

import java.util.ArrayList;
import java.util.List;

public class MPQ_QuizQuestionActivity extends Activity {
	private LinearLayout prevandnextLayout;
	private SVListView listview;
	private Button prevButton;
	private Button centerButton;
	private Button nextButton;
	private TextView question_title_txt;
	private ImageView question_file_img;
	
	/**
	 * Positions of the current type, step and object within their parents, plus the shown
	 * question's position in checkObjectBean.getCheckItemBeans(); they are passed on to following
	 * screens and encoded by saveProgress.
	 */
	private int typeIndex = 0;
	private int stepIndex = 0;
	private int objectIndex = 0;
	private int itemIndex = 0;
	
	private MPC_CheckTypeItemBean checkTypeItemBean;
	private MPC_CheckStepItemBean checkStepItemBean;
	private MPC_CheckObjectBean checkObjectBean;
	private MPC_CheckItemBean checkItemBean;
	
	/**
	 * Options of the shown question; their "Y"/"N" checked flags are the working answer until
	 * saveResultToCheckItem reads them back.
	 */
	private ArrayList<MPC_CheckItemSubOptionBean> menulist ;
	/**
	 * Only the adapter that matches the current item type is built and attached on each refresh.
	 */
	private MPQ_CheckItemSubmitSingleChoiceAdapter slistadapter;
	private MPQ_CheckItemSubmitMultipleChoiceAdapter mlistadapter;
	
	private String titleStr;
	private ScrollView sv;
	
	private VP_DestinationBean destinationBean;
	private DisplayImageOptions questionOptions;
	
	private Dialog waitBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, and setFeatureInt can only
		// apply the custom title after the content has been set.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		this.setContentView(R.layout.mpq_quiz_question_listchoice);
		
		int title_layoutId = R.layout.mpl_title;
		// An app metadata entry "title_style" can swap the default title bar layout for another
		// layout resource with that name.
		String title_style = BaseApplication.instance.getMetaDataValueFromAppByKey("title_style");
		if(title_style != null && !"".equals(title_style)){
			title_layoutId = ResoureExchange.getInstance(this).getLayoutId(title_style);
		}
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,title_layoutId);
		TextView titleTxt = (TextView) findViewById(R.id.titleText);
		ImageView rightBtn = (ImageView) findViewById(R.id.titleRightButton);
		rightBtn.setVisibility(View.INVISIBLE);
		
		String flag = null;
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			titleStr = bundle.getString("title");
			titleTxt.setText(titleStr);
			destinationBean = (VP_DestinationBean) bundle.getSerializable("destinationBean");
			checkTypeItemBean = (MPC_CheckTypeItemBean) bundle.getSerializable("typeObj");
			typeIndex = bundle.getInt("typeIndex");
			checkStepItemBean = (MPC_CheckStepItemBean) bundle.getSerializable("stepObj");
			stepIndex = bundle.getInt("stepIndex");
			checkObjectBean = (MPC_CheckObjectBean) bundle.getSerializable("objectObj");
			objectIndex = bundle.getInt("objectIndex");
			// The title falls back from object name to step name to type name, skipping null or
			// "N.A." values; if all three are skipped, the "title" extra stays shown.
			if(checkObjectBean.getObjName() != null && !checkObjectBean.getObjName().equals("N.A.")){
				titleTxt.setText(checkObjectBean.getObjName());
			}else if(checkStepItemBean.getCheckStepName() != null && !checkStepItemBean.getCheckStepName().equals("N.A.")){
				titleTxt.setText(checkStepItemBean.getCheckStepName());
			}else if(checkTypeItemBean.getCheckTypeName() != null && !checkTypeItemBean.getCheckTypeName().equals("N.A.")){
				titleTxt.setText(checkTypeItemBean.getCheckTypeName());
			}
			
			flag = bundle.getString("flag");
			
		}
		
		// With a non-empty flag the screen resumes at the fourth field (index 3) of the saved
		// progress, which saveProgress writes as type#step#object#question; "1#0#2#5", for
		// example, opens question 5.
		if(flag != null && !flag.equals("")){
			itemIndex = Integer.parseInt(OFUtils.breakStr2Array(QuizProgressSetting.instance.getQuiz_progress(),"#")[3]);
		}else{
			itemIndex = 0;
		}
		
		// The item bean array is parsed from the raw item list only once and cached on the object
		// bean, so later visits and the history merge reuse the same beans.
		if(checkObjectBean.getCheckItemBeans() == null){
			checkObjectBean.setCheckItemBeans(CheckItemHelper.getCheckItemBeans(checkObjectBean.getCheckItemList()));
		}
		checkItemBean = checkObjectBean.getCheckItemBeans()[itemIndex];
		
		// The history merge needs the item array built above, and it runs before initActivity so
		// the first render already shows stored answers.
		setHisCheckItemValue();
		
		initActivity();
		
	}
	
	/**
	 * Copies previously saved answers for this object into its item beans, matching items by item
	 * code and setting status "Y". A stored result that is null or empty is passed over, and the
	 * search goes on through the other stored results for a non-empty one; the first non-empty
	 * match wins.
	 */
	private void setHisCheckItemValue(){
		
		MPC_CheckObjectResultBean obj = MPQ_QuizService.getCheckObjectResult(checkObjectBean,destinationBean);
		if(obj != null){
			MPC_CheckItemResultBean[] resultbeans = CheckItemHelper.getCheckItemResultBeans(obj.getCheckItemList());
			if(resultbeans != null && resultbeans.length > 0){
				for(int i=0;i<checkObjectBean.getCheckItemBeans().length;i++){
					for(int j=0;j<resultbeans.length;j++){
						if(checkObjectBean.getCheckItemBeans()[i].getItemCode().equals(resultbeans[j].getItemCode())){
							if(resultbeans[j].getItemResult() != null && !resultbeans[j].getItemResult().equals("")){
								checkObjectBean.getCheckItemBeans()[i].setResult(resultbeans[j].getItemResult());
								checkObjectBean.getCheckItemBeans()[i].setStatus("Y");
								break;
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Looks up the views and wires them once; every later redraw goes through refreshActivity
	 * only.
	 */
	private void initActivity(){
		
		sv = (ScrollView) findViewById(R.id.sv);
		sv.smoothScrollTo(0, 0);
		
		// The placeholder drawable is shown while the question image loads and when the URI is
		// empty; loaded images are cached in memory and on disk.
		questionOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.quiz_default_img) 
		.showImageForEmptyUri(R.drawable.quiz_default_img) 
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.build();
		
		question_title_txt = (TextView) findViewById(R.id.question_title_txt);
		question_file_img = (ImageView) findViewById(R.id.question_file_img);
		
		listview = (SVListView) findViewById(R.id.answer_listview);
		// Row taps pass the row view and its position to itemClick, which updates both the widget
		// and menulist.
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				itemClick(arg1,arg2);
			}
		});
		
		initButton();
		
		refreshActivity();
		
	}
	
	/**
	 * The center button is styled grey because it only shows the "n/total" counter. Previous is
	 * grey at the first question and blue otherwise, and Next always starts blue.
	 */
	private void initButton(){
		prevandnextLayout = (LinearLayout) findViewById(R.id.mpc_prevandnext_Layout);
		
		centerButton = (Button) findViewById(R.id.center_button);
		centerButton.setTextColor(Color.parseColor("#F7F7F7"));
		centerButton.setBackgroundColor(Color.parseColor("#C8C9CA"));
		prevButton = (Button) findViewById(R.id.prev_button);
		if(itemIndex == 0){
			prevButton.setTextColor(Color.parseColor("#F7F7F7"));
			prevButton.setBackgroundColor(Color.parseColor("#C8C9CA"));
		}else{
			prevButton.setTextColor(Color.parseColor("#FFFFFF"));
			prevButton.setBackgroundColor(Color.parseColor("#0092D4"));
		}
		nextButton = (Button) findViewById(R.id.next_button);
		nextButton.setTextColor(Color.parseColor("#FFFFFF"));
		nextButton.setBackgroundColor(Color.parseColor("#0092D4"));
	}
	
	/**
	 * Redraws the screen for checkItemBean: question text, optional image, option list and
	 * counter. It is called after every change of itemIndex.
	 */
	private void refreshActivity(){
		
		sv.smoothScrollTo(0, 0);
		
		if(checkItemBean != null){
			
			question_title_txt.setText(checkItemBean.getItemName()+". "+checkItemBean.getItemDesc());
			
			// The helper's result is read as "type#url"; the image view is shown only when the
			// type part is "image".
			String fileStr = CheckItemHelper.getQuestionTypeAndUrl(checkItemBean.getItemFile());
			if(fileStr != null && !"".equals(fileStr) && !"#".equals(fileStr)){
				if(!fileStr.split("#")[0].equals("") && fileStr.split("#")[0].equals("image")){
					question_file_img.setVisibility(View.VISIBLE);
										
					// The image is requested at the placeholder's intrinsic size: a URL with no
					// "?" gets "?w=W&h=H" appended, and one that already has a query gets
					// "&w=W&h=H" instead.
					if(!fileStr.split("#")[1].equals("")){
						//按默认图片的宽高请求图片
						Drawable dw = getResources().getDrawable(R.drawable.quiz_default_img);
						int width = dw.getIntrinsicWidth();
						int height = dw.getIntrinsicHeight();
						String imgURL = null;
						if(fileStr.split("#")[1].contains("?")){
							imgURL = fileStr.split("#")[1]+"&w="+width+"&h="+height;
						}else{
							imgURL = fileStr.split("#")[1]+"?w="+width+"&h="+height;
						}
						ImageLoader.getInstance().displayImage(imgURL, question_file_img, questionOptions);
					}
				}else{
					question_file_img.setVisibility(View.GONE);
				}
			}else{
				question_file_img.setVisibility(View.GONE);
			}
			
			// Options are parsed again from the item's option data on every refresh, and
			// updateVisitedStatus then marks them from the stored result or the default value.
			menulist = getMenuList();
			
			updateVisitedStatus();
			
			if(checkItemBean.getItemType().equalsIgnoreCase("single-choice")){
				if(menulist != null && menulist.size() > 0){
					slistadapter = new MPQ_CheckItemSubmitSingleChoiceAdapter(this,R.layout.mpc_checkitem_submit_listchoice_singlelistitem,menulist);
					listview.setAdapter(slistadapter);
				}
			}else if(checkItemBean.getItemType().equalsIgnoreCase("multiple-choice")){
				if(menulist != null && menulist.size() > 0){
					mlistadapter = new MPQ_CheckItemSubmitMultipleChoiceAdapter(this,R.layout.mpc_checkitem_submit_listchoice_multiplelistitem,menulist);
					listview.setAdapter(mlistadapter);
				}
			}
			prevandnextLayout.setVisibility(View.VISIBLE);
			// With itemIndex 2 of 5 items the counter reads "3/5", and on the last item Next is
			// labelled as complete instead of next.
			centerButton.setText((itemIndex+1)+"/"+checkObjectBean.getCheckItemBeans().length);
			if(itemIndex == checkObjectBean.getCheckItemBeans().length - 1){
				nextButton.setText(R.string.survey_complete);
			}else{
				nextButton.setText(R.string.survey_next);
			}
		}else{
			// With no current item, the navigation bar is hidden and a "no questions" toast is
			// shown.
			prevandnextLayout.setVisibility(View.GONE);
			MyToast.makeText(this, R.string.msg_no_quiz_questions,Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Returns an empty list rather than null when there is no current item or it has no option
	 * beans. It also stores the parsed options back on the item bean.
	 */
	private ArrayList<MPC_CheckItemSubOptionBean> getMenuList(){
		
		ArrayList<MPC_CheckItemSubOptionBean> list = new ArrayList<MPC_CheckItemSubOptionBean>();
		
		if(checkItemBean != null){
			
			checkItemBean.setItemOptionBeans(CheckItemHelper.getSubOptionBeans(checkItemBean.getItemOptions()));
			
			MPC_CheckItemSubOptionBean bean;
			if(checkItemBean.getItemOptionBeans() != null){
				for(int i=0;i<checkItemBean.getItemOptionBeans().length;i++){
					bean = checkItemBean.getItemOptionBeans()[i];
					list.add(bean);
				}
			}
		}
		return list;
	}
	
	/**
	 * Marks options as checked ("Y") from the item's saved result, or from its default value when
	 * the result is null or empty; options are never reset to "N" here. Single choice marks the
	 * first matching code. Multiple choice splits on "[OF]", so a result of "A[OF]C" checks
	 * options A and C.
	 */
	private void updateVisitedStatus(){
		if(checkItemBean.getItemType().equalsIgnoreCase("single-choice")){
			MPC_CheckItemSubOptionBean object;
			
			for( int i=0;i<menulist.size();i++){
				object = menulist.get(i);
				if(checkItemBean.getResult() != null && !checkItemBean.getResult().equals("")){
					if(object.getCode().equals(checkItemBean.getResult())){
						object.setChecked("Y");
						break;
					}
				}else{
					if(checkItemBean.getDefaultValue() != null && !checkItemBean.getDefaultValue().equals("")){
						if(object.getCode().equals(checkItemBean.getDefaultValue())){
							object.setChecked("Y");
							break;
						}
					}
				}
			}
		}else if(checkItemBean.getItemType().equalsIgnoreCase("multiple-choice")){
			MPC_CheckItemSubOptionBean object;
			for( int i=0;i<menulist.size();i++){
				object = menulist.get(i);
				if(checkItemBean.getResult() != null && !checkItemBean.getResult().equals("")){
					String[] results = OFUtils.breakStr2Array(checkItemBean.getResult(), "[OF]");
					if(results != null){
						for( int j=0;j<results.length;j++){
							if(object.getCode().equals(results[j])){
								object.setChecked("Y");
								break;
							}
						}
					}
				}else{
					String[] defaultresults = OFUtils.breakStr2Array(checkItemBean.getDefaultValue(), "[OF]");
					if(defaultresults != null){
						for( int j=0;j<defaultresults.length;j++){
							if(object.getCode().equals(defaultresults[j])){
								object.setChecked("Y");
								break;
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * For single choice the tapped radio is forced on (a second tap never clears it), and every
	 * other option is flagged "N" to keep the choice exclusive. For multiple choice the checkbox
	 * is toggled and its new state is copied to that option. notifyDataSetChanged then redraws the
	 * rows from the flags.
	 */
	private void itemClick(View view,int index){
		
		if(checkItemBean.getItemType().equalsIgnoreCase("single-choice")){
			RadioButton rb = (RadioButton) view.findViewById(R.id.mpc_checkitem_submit_listchoice_listitem_radiobutton);
			if(!rb.isChecked()){
				rb.toggle();
			}
			for(int i=0;i<menulist.size();i++){
				if(i!=index){
					menulist.get(i).setChecked("N");
				}else{
					menulist.get(i).setChecked("Y");
				}
			}
			slistadapter.notifyDataSetChanged();
		}else if(checkItemBean.getItemType().equalsIgnoreCase("multiple-choice")){
			CheckBox cbox = (CheckBox) view.findViewById(R.id.mpc_checkitem_submit_listchoice_listitem_checkbox);
			cbox.toggle();
			if(cbox.isChecked()){
				menulist.get(index).setChecked("Y");
			}else{
				menulist.get(index).setChecked("N");
			}
			mlistadapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Builds a result record holding destination, form, object identity and the serialized answers
	 * of all items of this object. It marks the record with pos_status "B" and the current time as
	 * its rowversion, then saves it. Both Previous and Next call this, so partial answers survive
	 * moving between questions.
	 */
	private void saveCheckItemsResult(){
		MPC_CheckObjectResultBean obj = new MPC_CheckObjectResultBean();
		
		obj.setDestinationCode(destinationBean.getDestinationCode());
		obj.setDestinationName(destinationBean.getDestinationName());
		obj.setVpStartDate(destinationBean.getVpStartDate());
		obj.setVpEndDate(destinationBean.getVpEndDate());
		obj.setDestinationId(destinationBean.getDestinationId());
		
		obj.setCheckFormId(checkTypeItemBean.getCheckFormId());
		obj.setCheckFormRowversion(checkTypeItemBean.getCheckFormRowversion());
		obj.setIndexCode(checkObjectBean.getIndexCode());
		obj.setObjPath(checkObjectBean.getObjPath());
		obj.setObjCode(checkObjectBean.getObjCode());
		obj.setObjName(checkObjectBean.getObjName());
		
		obj.setCheckItemList(CheckItemHelper.genCheckItemsResult(checkObjectBean.getCheckItemBeans()));
		
		obj.setPos_status("B");
		obj.setRowversion(OFUtils.getCurrentDateTime());
		
		MPQ_QuizService.saveCheckObjectResult(obj);
	}
	
	/**
	 * Opens the post-description screen with the same context, plus a flag naming the level that
	 * ended ("object", "step" or "type"). It uses request code 108; a 999 result coming back is
	 * handled in onActivityResult.
	 */
	private void gotoPostDescIntent(String flagStr){
		Intent intent = new Intent(this,MPQ_QuizPostDescActivity.class);
		intent.putExtra("title", titleStr);
		intent.putExtra("destinationBean", destinationBean);
		intent.putExtra("typeObj", checkTypeItemBean);
		intent.putExtra("typeIndex", typeIndex);
		intent.putExtra("stepObj", checkStepItemBean);
		intent.putExtra("stepIndex", stepIndex);
		intent.putExtra("objectObj", checkObjectBean);
		intent.putExtra("objectIndex", objectIndex);
		intent.putExtra("flag", flagStr);
		startActivityForResult(intent, 108);
	}
	
	/**
	 * Each checkIsLast method compares the current index with its parent's child count minus one;
	 * checkIsLastType loads the form again from the quiz service to count its types.
	 */
	private  boolean checkIsLastObject(){
		int count = checkStepItemBean.getObjectBeans().length;
		return (objectIndex == count - 1);
	}
	
	private boolean checkIsLastStep(){
		int count = checkTypeItemBean.getStepBeans().length;
		return (stepIndex == count - 1);
	}
	
	private boolean checkIsLastType(){
		MPC_CheckFormItemBean obj = MPQ_QuizService.getQuizFormBeans(checkTypeItemBean.getCheckFormId());
		List<MPC_CheckTypeItemBean> list = CheckTypeHelper.getCheckTypeItemBeans(obj.getCheckTypeList());
		return (typeIndex == list.size() - 1);
	}
	
	/**
	 * Turns the checked flags into the item's result string. Single choice takes the code of the
	 * first "Y" option. Multiple choice joins all checked codes in list order with "[OF]", so
	 * options A, B, C with A and C checked give "A[OF]C". With nothing checked the result is "".
	 */
	private void saveResultToCheckItem(){
		String result = "";
		if(checkItemBean.getItemType().equalsIgnoreCase("single-choice")){
			if(menulist != null && menulist.size() > 0){
				for(int i=0;i<menulist.size();i++){
					if(menulist.get(i).getChecked().equals("Y")){
						result = menulist.get(i).getCode();
						break;
					}
				}
			}
		}else if(checkItemBean.getItemType().equalsIgnoreCase("multiple-choice")){
			if(menulist != null && menulist.size() > 0){
				for(int i=0;i<menulist.size();i++){
					if(menulist.get(i).getChecked().equals("Y")){
						if(result.equals("")){
							result = menulist.get(i).getCode();
						}else{
							result = result+"[OF]"+menulist.get(i).getCode();
						}
					}
				}
			}
		}
		// result starts as "" and is only ever set to option codes, so this just stores the joined
		// codes or an empty string.
		if(result != null && !result.equals("")){
			checkItemBean.setResult(result);
		}else{
			checkItemBean.setResult("");
		}
		// The array entry is what saveCheckItemsResult serializes, so the answer is written there
		// as well as on checkItemBean.
		checkObjectBean.getCheckItemBeans()[itemIndex].setResult(checkItemBean.getResult());
	}
	
	/**
	 * Encodes the four positions as one base-1000 number: type*10^9 + step*10^6 + object*10^3 +
	 * question, so 1#2#3#4 becomes 1002003004. The 1000L factors keep the arithmetic in long so it
	 * cannot overflow int. The new position is stored only if it is not behind the saved one, so
	 * going back never rewinds progress. It returns false and saves nothing when no progress
	 * string exists yet. The ordering holds only while each index stays below 1000.
	 */
	private boolean saveProgress(int typeIndex,int stepIndex,int objectIndex,int questionIndex){
		boolean flag = false;
		long oldInt;
		long newInt;
		String oldPro = QuizProgressSetting.instance.getQuiz_progress();
		if(oldPro != null && !oldPro.equals("")){
			String[] oldArr = oldPro.split("#");
			String newPro = typeIndex+"#"+stepIndex+"#"+objectIndex+"#"+questionIndex;
			String[] newArr = newPro.split("#");
			oldInt = Integer.parseInt(oldArr[0])*1000L*1000*1000+Integer.parseInt(oldArr[1])*1000L*1000+Integer.parseInt(oldArr[2])*1000L+Integer.parseInt(oldArr[3]);
			newInt = Integer.parseInt(newArr[0])*1000L*1000*1000+Integer.parseInt(newArr[1])*1000L*1000+Integer.parseInt(newArr[2])*1000L+Integer.parseInt(newArr[3]);
			if(newInt >= oldInt){
				QuizProgressSetting.instance.setQuiz_progress(newPro);
				QuizProgressSetting.instance.saveQuizProgress();
				flag = true;
			}
		}
		return flag;
	}
	
	/**
	 * Any dialog already showing is dismissed before a new one is created, so only one wait dialog
	 * is ever referenced. Touch and back cannot cancel it; the response handler dismisses it.
	 */
	private void showWaitBar() {
		if (waitBar != null) {
			waitBar.dismiss();
		}
		waitBar = new MyTransparentDialog(this, getResources().getString(R.string.loading));
		waitBar.setCanceledOnTouchOutside(false);
		waitBar.setCancelable(false);
		waitBar.show();
	}
	
	/**
	 * Fields 1 and 2 of the "[OF]"-separated progress key pick the dynamic form data. The request
	 * body combines that form data with every saved object result for this destination and form
	 * version. It is posted through the shared task pool, and submitdHandler receives the outcome.
	 */
	private void submitQuizData(){
		
		showWaitBar();
		
		String[] strs = OFUtils.breakStr2Array(SettingsModel.instance.getQuiz_progress_key(), "[OF]");
		MPQ_DynamicFormBean dyBean = MPQ_DynamicFormService.getDynamicFormData(strs[1], strs[2]);
		ArrayList<MPC_CheckObjectResultBean> results = MPQ_QuizService.getCheckObjectResults(destinationBean, checkTypeItemBean.getCheckFormId(), checkTypeItemBean.getCheckFormRowversion());
		
		RequestCommon common = new RequestCommon(HttpMsg.applid, "android", "v1.0", "0");
		HttpEngine hp = new HttpEngine(SettingsModel.instance.getService_Url(), MPCRequest.getSubmitQuizFormJson_Request(UserModel.instance.getAutoId(),dyBean,results,common), "POST", this);
		hp.setHandlerType(0);
		hp.setHttpListener(submitdHandler);
		HttpTaskPool.getInstance().submit(hp);
	
	}
	
	/**
	 * msg.what 1 carries a response body under "resp", and 2 signals a network failure. The parser
	 * leaves status and message in HttpMsg's static fields. A true return from
	 * handleTimeoutandLockout means it has already dealt with a timeout or lockout, so nothing
	 * more is done here.
	 */
	@SuppressLint("HandlerLeak")
	private Handler submitdHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if(waitBar != null){waitBar.dismiss();}
			if (msg.what == 1) {
				Bundle data = msg.getData();
				byte[] buf = data.getByteArray("resp");
				MPCResponse.parseSubmitQuizFormGroupResponseFromJson(buf);

				if (!MPCResponse.handleTimeoutandLockout(MPQ_QuizQuestionActivity.this, HttpMsg.response_st, HttpMsg.response_msg)) {
					// Status "0" means the server accepted the quiz. The local form data, saved
					// results and progress are then cleared, so a new quiz starts from scratch,
					// and the user returns to the form manager's main menu with the activities
					// above it cleared.
					if ("0".equals(HttpMsg.response_st)) {
						MyToast.makeText(MPQ_QuizQuestionActivity.this,HttpMsg.response_msg,Toast.LENGTH_SHORT).show();
						
						String[] strs = OFUtils.breakStr2Array(SettingsModel.instance.getQuiz_progress_key(), "[OF]");
						MPQ_DynamicFormService.deleteDynamicFormData(strs[1], strs[2]);
						MPQ_QuizService.deleteCheckObjectResults();
						
						QuizProgressSetting.instance.setQuiz_progress("");
						QuizProgressSetting.instance.saveQuizProgress();
						
						Intent intent = new Intent(MPQ_QuizQuestionActivity.this,MPQ_ManageFormActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("goto", "mainmenu");
						startActivity(intent);
						finish();
						
					}else if(HttpMsg.response_msg != null && !"".equals(HttpMsg.response_msg)){
						MyToast.makeText(MPQ_QuizQuestionActivity.this,HttpMsg.response_msg,Toast.LENGTH_SHORT).show();
					}else{
						MyToast.makeText(MPQ_QuizQuestionActivity.this,R.string.psi_network_error,Toast.LENGTH_SHORT).show();
					}
				}
			}else if(msg.what == 2){
				if(waitBar != null){waitBar.dismiss();}
				MyToast.makeText(MPQ_QuizQuestionActivity.this, getString(R.string.psi_network_error),Toast.LENGTH_SHORT).show();
			}
			
		}
		
	};
	
	/**
	 * Returns the current item bean to the caller with RESULT_OK. Selections made on this screen
	 * since the last Previous or Next are not run through saveResultToCheckItem here.
	 */
	private void backEvent(){
		Intent intent = new Intent();
		intent.putExtra("checkitem", checkItemBean);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	/**
	 * Click handler for the title bar's left button; other ids are ignored.
	 */
	public void clickButton(View target) {
		if(target.getId() == R.id.titleLeftButton){
			backEvent();
		}
	}
	
	/**
	 * Previous saves the current answer, steps back and recolours itself grey once it reaches the
	 * first question. The redraw is posted 100 ms later on the main thread's handler.
	 */
	public void buttonOnClick(View target) {
		if(target.getId() == R.id.prev_button){
			if(itemIndex > 0){
				saveResultToCheckItem();
				saveCheckItemsResult();
				itemIndex -- ;
				if(itemIndex == 0){
					prevButton.setTextColor(Color.parseColor("#F7F7F7"));
					prevButton.setBackgroundColor(Color.parseColor("#C8C9CA"));
				}else{
					prevButton.setTextColor(Color.parseColor("#FFFFFF"));
					prevButton.setBackgroundColor(Color.parseColor("#0092D4"));
				}
				checkItemBean = checkObjectBean.getCheckItemBeans()[itemIndex];
				new Handler().postDelayed(new Runnable(){
					public void run(){
						
						refreshActivity();
					}
				},100);
			}
		}else if(target.getId() == R.id.next_button){
			saveResultToCheckItem();
			// Moving on is allowed when the item has an answer or when its optional flag is
			// anything other than "M"; an "M" item with no answer only shows the empty-answer
			// toast.
			if((checkItemBean.getResult() != null && !checkItemBean.getResult().equals(""))||(!checkItemBean.getOptional().equals("M"))){
				saveCheckItemsResult();
				// Progress is recorded at the question just answered, before itemIndex moves
				// forward.
				saveProgress(typeIndex,stepIndex,objectIndex,itemIndex);
				if(itemIndex < checkObjectBean.getCheckItemBeans().length - 1 ){
					prevButton.setTextColor(Color.parseColor("#FFFFFF"));
					prevButton.setBackgroundColor(Color.parseColor("#0092D4"));
					itemIndex++;
					checkItemBean = checkObjectBean.getCheckItemBeans()[itemIndex];
					new Handler().postDelayed(new Runnable(){
						public void run(){
							
							refreshActivity();
						}
					},100);
				}else{
					// At the end of an object the route goes from most specific to least: object
					// post-description, then (if last object) step post-description, then (if last
					// step) type post-description, then (if last type) submission. Otherwise it
					// jumps to the next object, step or type list.
					if(checkObjectBean.getObjPostDesc() != null && !checkObjectBean.getObjPostDesc().equals("")){
						//显示postDesc
						gotoPostDescIntent("object");
					}else{//break out current object,and goto the next object,the next step,the last step...
						if(checkIsLastObject()){//当前是最后一个Object了
							//掉到当前的step的posdDesc
							if(checkStepItemBean.getStepPostDesc() != null && !checkStepItemBean.getStepPostDesc().equals("")){
								gotoPostDescIntent("step");
							}else{
								if(checkIsLastStep()){//当前是最后一个Step了
									//掉到当前的type的posDesc
									if(checkTypeItemBean.getTypePostDesc() != null && !checkTypeItemBean.getTypePostDesc().equals("")){
										gotoPostDescIntent("type");
									}else{
										if(checkIsLastType()){//当前是最后一个Type了
											//提交数据
											submitQuizData();
										}else{//下一个Type
											//保存进度，跳转到下一个type
											boolean setFlag = saveProgress(typeIndex+1, 0, 0, 0);
											Intent intent = new Intent(this,MPQ_QuizTypeListActivity.class);
											intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											intent.putExtra("title", titleStr);
											intent.putExtra("checkformid", checkTypeItemBean.getCheckFormId());
											if(setFlag){
												intent.putExtra("flag", "gotoNext");
												intent.putExtra("resume", false);
											}
											startActivity(intent);
											finish();
										}
									}
								}else{//下一个Step
									//保存进度，跳转到下一个Step
									boolean setFlag = saveProgress(typeIndex, stepIndex+1, 0, 0);
									Intent intent = new Intent(this,MPQ_QuizStepListActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									intent.putExtra("title", titleStr);
									intent.putExtra("destinationBean", destinationBean);
									intent.putExtra("typeObj", checkTypeItemBean);
									intent.putExtra("typeIndex", typeIndex);
									if(setFlag){
										intent.putExtra("flag", "gotoNext");
										intent.putExtra("resume", false);
									}
									startActivity(intent);
									finish();
								}
							}
						}else{//进入下一个Object	
							//保存进度，跳转到下一个Object
							boolean setFlag = saveProgress(typeIndex, stepIndex, objectIndex+1, 0);
							Intent intent = new Intent(this,MPQ_QuizObjectListActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.putExtra("title", titleStr);
							intent.putExtra("destinationBean", destinationBean);
							intent.putExtra("typeObj", checkTypeItemBean);
							intent.putExtra("typeIndex", typeIndex);
							intent.putExtra("stepObj", checkStepItemBean);
							intent.putExtra("stepIndex", stepIndex);
							if(setFlag){
								intent.putExtra("flag", "gotoNext");
								intent.putExtra("resume", false);
							}
							startActivity(intent);
							finish();
						}
					}
				}
			}else{
				MyToast.makeText(MPQ_QuizQuestionActivity.this, R.string.survey_item_emptymsg, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * The back key takes the same path as the title's back button and consumes the event; other
	 * keys go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backEvent();
			b = true;
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}
	
	/**
	 * A 999 result from the post-description screen is passed up to this screen's caller and this
	 * screen closes, so the whole chain of quiz screens unwinds.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == 999){
			setResult(resultCode, data);
			finish();
		}
	}

}
