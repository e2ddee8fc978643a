/*
 * Lists the stored survey results of one check form and opens screens to add, rename or fill them
 * in. onCreate reads the form from extras, loads matching results through
 * MPC_SurveyObjectResultService, and binds them to the list. When the repeat value is "null" or
 * "0", it skips the list and opens MPC_SurveyResultSubmitActivity directly. After a child screen
 * returns, result code 999 is passed up and the screen finishes; other results close non-repeating
 * forms or reload the list.
 */
package com.drasania.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.drasania.adapter.MPC_SurveyResultListAdapter;
import com.drasania.model.MPC_CheckFormItemBean;
import com.drasania.model.MPC_CheckObjectBatchResultBean;
import com.drasania.model.MPC_CheckObjectBean;
import com.drasania.model.MPC_CheckTypeItemBean;
import com.drasania.model.VP_DestinationBean;
import com.drasania.mpccore.R;
import com.drasania.service.MPC_SurveyObjectResultService;
import com.drasania.utils.CheckItemHelper;
import com.drasania.utils.CheckStepHelper;

import java.util.ArrayList;

public class MPC_SurveyResultListActivity extends Activity {
	private MPC_SurveyResultListAdapter listadapter;
	private ListView listview;
	/**
	 * Rows shown by the adapter; list positions index into it, and its size numbers new entries.
	 */
	private ArrayList<MPC_CheckObjectBatchResultBean> menulist;
	
	/**
	 * Read from extras in onCreate; nearly every method dereferences it.
	 */
	private MPC_CheckFormItemBean checkFormItemBean;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.mpc_surveyresultlist);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.mpl_custom_title);
		TextView title=(TextView) findViewById(R.id.customer_title);
		Button backBtn=(Button) findViewById(R.id.customer_title_back_btn);
		backBtn.setVisibility(View.VISIBLE);
		Button rightBtn=(Button) findViewById(R.id.customer_title_rightbutton);
		rightBtn.setBackgroundResource(R.drawable.title_refresh_btn);
		// Hidden, so rightClick is not reached from the title bar.
		rightBtn.setVisibility(View.GONE);
		
		Bundle bundle=getIntent().getExtras();
		if(bundle!=null){
			checkFormItemBean=(MPC_CheckFormItemBean) bundle.getSerializable("checkform");
			title.setText(checkFormItemBean.getCheckFormName());
		}
		listview=(ListView) findViewById(R.id.fb_listview);
		// The list is loaded before the adapter is built and the click listener is set.
		menulist=getMenuList();
		updateVisitedStatus();
		initListAdapter();
		listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				itemClick(position);
			}
		});
		
		// non-repeatable forms skip the list and open the single survey directly
		if(checkFormItemBean.getRepeat().equals("null") || checkFormItemBean.getRepeat().equals("0")){
			// The repeat value is compared with the text "null" as well as "0". A non-repeating
			// form gets a single destination with fixed id and code "1", named after the form.
			VP_DestinationBean destinationBean = new VP_DestinationBean();
			destinationBean.setDestinationId("1");
			destinationBean.setDestinationCode("1");
			destinationBean.setDestinationName(checkFormItemBean.getCheckFormName());
			destinationBean.setVpStartDate(checkFormItemBean.getStartDate());
			destinationBean.setVpEndDate(checkFormItemBean.getEndDate());
			
			goNextActivity(destinationBean);
		}
	}
	
	/**
	 * Builds check types for the destination, parses the steps of the first type, builds check
	 * objects from its first step, and parses the first object's items. Only index 0 is used at
	 * each level, so each list and array must be non-empty. The results go to the submit screen
	 * under request code 79.
	 */
	private void goNextActivity(VP_DestinationBean destinationBean){
		ArrayList<MPC_CheckTypeItemBean> checktypelist = MPC_CheckFormItemBean.initCheckTypeList(destinationBean, checkFormItemBean);
		checktypelist.get(0).setStepBeans(
				CheckStepHelper.getCheckStepItemBeans(checktypelist.get(0).getSteps()));

		ArrayList<MPC_CheckObjectBean> checkobjectlist = MPC_CheckObjectBean
				.initCheckObjectBeansFormStep(checktypelist.get(0),checktypelist.get(0).getStepBeans()[0]);
		checkobjectlist.get(0).setCheckItemBeans(
				CheckItemHelper
						.getCheckItemBeans(checkobjectlist
								.get(0).getCheckItemList()));

		Intent intent = new Intent(this,
				MPC_SurveyResultSubmitActivity.class);
		intent.putExtra("destination",
				destinationBean);
		intent.putExtra("checktype", checktypelist.get(0));
		intent.putExtra("checkstep", checktypelist.get(0).getStepBeans()[0]);
		intent.putExtra("checkobject",
				checkobjectlist.get(0));
		intent.putExtra("repeat", checkFormItemBean.getRepeat());
		startActivityForResult(intent, 79);
	}
	
	/**
	 * Reached when the confirm screen's CLEAR_TOP intent brings this instance to the top. Only
	 * repeat "0" closes the screen here; any other value, including "null", reloads the list.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		if(checkFormItemBean.getRepeat().equals("0")){
			backEvent();
		}else{
			refreshListView();
		}
	}
	
	/**
	 * A null list keeps the previous adapter; otherwise a new adapter replaces it on each call.
	 */
	private void initListAdapter(){
		if(menulist!=null){
			listadapter=new MPC_SurveyResultListAdapter(this, R.layout.mpc_surveyresultlistitem, menulist);
			listview.setAdapter(listadapter);
		}
	}
	
	private ArrayList<MPC_CheckObjectBatchResultBean> getMenuList(){
		// Results are filtered by form id, row version, start date and end date.
		ArrayList<MPC_CheckObjectBatchResultBean> list = MPC_SurveyObjectResultService.getCheckObjectResults(checkFormItemBean.getCheckFormId(),checkFormItemBean.getCheckFormRowversion(),checkFormItemBean.getStartDate(),checkFormItemBean.getEndDate());
		return list;
	}
	
	private void updateVisitedStatus(){
		
	}
	
	/**
	 * Rebuilds a destination from the tapped row's stored id, code and name plus the form's dates,
	 * and opens the name editor with request code 79.
	 */
	private void itemClick(int position){
		VP_DestinationBean destinationBean = new VP_DestinationBean();
		destinationBean.setDestinationId(menulist.get(position).getDestinationId());
		destinationBean.setDestinationCode(menulist.get(position).getDestinationCode());
		destinationBean.setDestinationName(menulist.get(position).getDestinationName());
		destinationBean.setVpStartDate(checkFormItemBean.getStartDate());
		destinationBean.setVpEndDate(checkFormItemBean.getEndDate());
		
		Intent intent=new Intent(this,MPC_SurveyResultNameEditActivity.class);
		intent.putExtra("destination", destinationBean);
		intent.putExtra("checkform", checkFormItemBean);
		startActivityForResult(intent,79);
	}
	
	private void backEvent(){
		setResult(RESULT_OK);
		finish();
	}

	public void addClick(View v){
		VP_DestinationBean destinationBean = new VP_DestinationBean();
		// The new id and code are the row count plus one: with 3 rows the new entry gets "4".
		destinationBean.setDestinationId((menulist.size() + 1) + "");
		destinationBean.setDestinationCode((menulist.size() + 1) + "");
		// A null name makes the name editor show its hint instead of prefilled text.
		destinationBean.setDestinationName(null);
		destinationBean.setVpStartDate(checkFormItemBean.getStartDate());
		destinationBean.setVpEndDate(checkFormItemBean.getEndDate());
		
		Intent intent=new Intent(this,MPC_SurveyResultNameEditActivity.class);
		intent.putExtra("destination", destinationBean);
		intent.putExtra("checkform", checkFormItemBean);
		startActivityForResult(intent,62);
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
			
		}
	}
	
	/**
	 * Re-queries the stored results and rebuilds the adapter, so new or renamed entries appear.
	 */
	private void refreshListView(){
		menulist=getMenuList();
		updateVisitedStatus();
		initListAdapter();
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
	
	
	/**
	 * The request code is not checked. Result 999 is passed up with its data so the whole chain of
	 * screens unwinds. Any other result closes a non-repeating form or reloads the list.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==999){
			setResult(resultCode, data);
			finish();
		}
		else{
			if(checkFormItemBean.getRepeat().equals("null") || checkFormItemBean.getRepeat().equals("0")){
				backEvent();
			}else{
				refreshListView();
			}
		}
	}
}
