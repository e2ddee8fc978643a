/*
 * Shows the learning records stored in the local SQLite database as a list, or a message view in
 * its place when there are none. Tapping a record stamps it with the current time, saves it again
 * and opens MPL_CoursewareActivity with request code 4. A 202 result from that screen reloads the
 * records into a new adapter. The "onlyshowdesc" and "nolimitquiz" extras are passed on unchanged
 * to each courseware screen, and both the left title button and the back key close with RESULT_OK.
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

import com.drasania.adpter.LearnRecordAdapter;
import com.drasania.common.BaseApplication;
import com.drasania.db.LearnRecord_SQLiteService;
import com.drasania.model.CoursewareInfo;
import com.drasania.mplcore.R;
import com.drasania.utils.OFUtils;
import com.drasania.utils.ResoureExchange;

import java.util.List;

public class MP_LearnRecordActivity extends Activity{
	
	private ListView record_listview;
	
	private LearnRecordAdapter adapter;
	
	private List<CoursewareInfo> recordList;

	private TextView msg_txt;
	
	/**
	 * Both stay null when the intent has no extras and are forwarded as they are.
	 */
	private String onlyShowDesc;
	private String noLimitQuiz;
	

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		this.setContentView(R.layout.activity_learnrecord);
		
		String tenantCode=BaseApplication.instance.getMetaDataValueFromAppByKey("TENANT_CODE");	
		int id = R.layout.mpl_title;
		String titleStyle = BaseApplication.instance.getMetaDataValueFromAppByKey("title_style");
		
		if (titleStyle != null && !"".equals(titleStyle)) {
			id = ResoureExchange.getInstance(this).getLayoutId(titleStyle);
		}
		
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, id);
		
		ImageView leftButton = (ImageView)this.findViewById(R.id.titleLeftButton);
		if (tenantCode.equals("dwmmp") || tenantCode.equals("dwmmp_uat")) {
			leftButton.setImageDrawable(this.getResources().getDrawable(R.drawable.icon_menu));
		}else {
			leftButton.setImageDrawable(this.getResources().getDrawable(R.drawable.title_menu_btn));
		}
		
		TextView titleText = (TextView) this.findViewById(R.id.titleText);
		Bundle b = getIntent().getExtras();
		if(null != b){
			String title = b.getString("title");
			onlyShowDesc = b.getString("onlyshowdesc");
			noLimitQuiz = b.getString("nolimitquiz");
			titleText.setText(title);
		}
		ImageView mainPage = (ImageView)this.findViewById(R.id.titleRightButton);
		mainPage.setVisibility(View.INVISIBLE);
		
		
		initActivity();
	}
	
	private void initActivity() {
		// Records are read from the database on each call. The views are looked up here rather
		// than in onCreate, so onActivityResult relies on initActivity having run.
		recordList = LearnRecord_SQLiteService.selectAllLearnRecord();
		
		record_listview = (ListView)findViewById(R.id.record_listview);
		msg_txt = (TextView)findViewById(R.id.msg);
		if(null != recordList && recordList.size() > 0){
			record_listview.setVisibility(View.VISIBLE);
			msg_txt.setVisibility(View.GONE);
			adapter = new LearnRecordAdapter(
					MP_LearnRecordActivity.this, R.layout.listview_learnrecord_item, recordList);
			record_listview.setAdapter(adapter);
			
			record_listview
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
								// The row view's tag is read as that row's CoursewareInfo. Its
								// last learn time is updated and saved before the courseware
								// screen opens.
								CoursewareInfo cw = (CoursewareInfo) view.getTag();
								cw.setLastLearnTime(OFUtils.getCurrentDateTime());
								LearnRecord_SQLiteService.addCwLearnRecord(cw);

								Intent redirect = new Intent(MP_LearnRecordActivity.this,
										MPL_CoursewareActivity.class);
								redirect.putExtra("learningSessionId", cw.getLearningSessionId());
								
								// A course id of -1 or -2 is not sent as is. The category string
								// is parsed instead, so a category of "12" sends courseId 12.
								if(cw.getCourseId()==-1||cw.getCourseId()==-2){
									redirect.putExtra("courseId", Integer.parseInt(cw.getCatagory()));
								}else{
									redirect.putExtra("courseId", cw.getCourseId());
								}
								redirect.putExtra("coursewareId", cw.getId());
								redirect.putExtra("history", false);
								redirect.putExtra("onlyshowdesc", onlyShowDesc);
								redirect.putExtra("nolimitquiz", noLimitQuiz);
								startActivityForResult(redirect,4);
						}});
		}else{
			record_listview.setVisibility(View.GONE);
			msg_txt.setVisibility(View.VISIBLE);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a 202 result for request 4 reloads. The adapter is replaced, and the click listener
		// set earlier stays on the ListView.
		if(resultCode==202&&requestCode==4){
			recordList = LearnRecord_SQLiteService.selectAllLearnRecord();
			adapter = new LearnRecordAdapter(MP_LearnRecordActivity.this, R.layout.listview_learnrecord_item, recordList);
			record_listview.setAdapter(adapter);
		}
		
		
	}
	
	private void gobackMainMenu(){
    	setResult(Activity.RESULT_OK);
    	finish();
	}
	
	public void clickButton(View v){
    	if (v.getId() == R.id.titleLeftButton) {
			gobackMainMenu();
		}
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	 if (keyCode == KeyEvent.KEYCODE_BACK) {
 			gobackMainMenu();
 			return true;
 		}    	
 		return super.onKeyDown(keyCode, event);
	}

}
