/*
 * Lists the user's saved coursework records from the local database under a custom title bar whose
 * layout and left icon can be switched by app settings. initActivity loads the records and shows
 * either the list or an empty-state message. Tapping a row writes a learning record stamped with
 * the current time, then opens the courseware screen with request code 4. When that screen returns
 * result 202, the list is reloaded and a new adapter is set. The back key and the title left
 * button both finish with RESULT_OK.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drasania.adpter.MyCollectionsAdapter;
import com.drasania.common.BaseApplication;
import com.drasania.db.LearnRecord_SQLiteService;
import com.drasania.db.MyCollections_SQLiteService;
import com.drasania.model.CoursewareInfo;
import com.drasania.mplcore.R;
import com.drasania.utils.OFUtils;
import com.drasania.utils.ResoureExchange;

import java.util.List;

/**
 * 我的收藏
 */
public class MP_MyCollectionsActivity extends Activity {
	
	private MyCollectionsAdapter adapter;
	private ListView collection_listview;
	private List<CoursewareInfo> collectionsList;
	private TextView msg_txt;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置标题
		int layoutId = R.layout.mpl_title;
		// FEATURE_CUSTOM_TITLE has to be requested before setContentView, and setFeatureInt can
		// only set the title layout after the content exists.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_mycollections);
		String title_style = BaseApplication.instance
				.getMetaDataValueFromAppByKey("title_style");
		if (title_style != null && !"".equals(title_style)) {
			layoutId = ResoureExchange.getInstance(this)
					.getLayoutId(title_style);
		}
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, layoutId);
		// The drawable name is icon_menu, or icon_menu_ followed by the colour setting when one is
		// given; for example a title_btn_color of blue selects icon_menu_blue.
		String title_color = "icon_menu";
		String title_btn_color = BaseApplication.instance
				.getMetaDataValueFromAppByKey("title_btn_color");
		if (title_btn_color != null && !title_btn_color.equals("")) {
			title_color = title_color + "_" + title_btn_color;
		}
		ImageView titleleftBtn = (ImageView) findViewById(R.id.titleLeftButton);
		titleleftBtn.setImageResource(ResoureExchange.getInstance(this)
				.getDrawableId(title_color));
		ImageView titleRightBtn = (ImageView) findViewById(R.id.titleRightButton);
		// INVISIBLE rather than GONE, so the button still takes up its space in the title bar.
		titleRightBtn.setVisibility(View.INVISIBLE);
		
		TextView titleView=(TextView)findViewById(R.id.titleText);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {//初始化标题名称
			String titleName = bundle.getString("title");
			titleView.setText(titleName);
		}
		initActivity();
	}

	private void initActivity(){
		// A null or empty result hides the list and shows the message view instead of building an
		// adapter.
		collectionsList = MyCollections_SQLiteService.selectAllCollectionRecord();
		collection_listview = (ListView) findViewById(R.id.collection_listview);
		msg_txt=(TextView)findViewById(R.id.msg);
		if (collectionsList != null && collectionsList.size() > 0) {
			collection_listview.setVisibility(View.VISIBLE);
			msg_txt.setVisibility(View.GONE);
			adapter = new MyCollectionsAdapter(this,R.layout.listview_mycollections_item, collectionsList);
			collection_listview.setAdapter(adapter);
			collection_listview.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,View view, int position,long id) 
						{
							// The record is taken from the tapped row's tag, not looked up in
							// collectionsList by position.
							CoursewareInfo cw = (CoursewareInfo) view.getTag();
							cw.setLastLearnTime(OFUtils.getCurrentDateTime());
							LearnRecord_SQLiteService.addCwLearnRecord(cw);
							Intent intent = new Intent(MP_MyCollectionsActivity.this,MPL_CoursewareActivity.class);
							intent.putExtra("learningSessionId", cw.getLearningSessionId());
							// Course ids -1 and -2 are treated as having no course, and the
							// category string is parsed instead; courseId 15 is passed as 15,
							// while courseId -1 with category "7" passes 7. A category that is not
							// numeric makes parseInt throw a NumberFormatException.
							if(cw.getCourseId() != -1 && cw.getCourseId() != -2){
								intent.putExtra("courseId",cw.getCourseId());
							}else{
								intent.putExtra("courseId",Integer.parseInt(cw.getCatagory()));
							}
							intent.putExtra("coursewareId", cw.getId());
							intent.putExtra("history", false);
							// Request code 4 is the one onActivityResult checks.
							startActivityForResult(intent, 4);
						}
					});
		} else {//如果没有收藏记录，提示用户
			collection_listview.setVisibility(View.GONE);
			msg_txt.setVisibility(View.VISIBLE);
		}
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data)	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only the pair resultCode 202 and requestCode 4 reloads; any other result leaves the
		// current list as it is.
		if (resultCode ==202 && requestCode ==4) {
			collectionsList = MyCollections_SQLiteService.selectAllCollectionRecord();
			adapter=new MyCollectionsAdapter(this, R.layout.listview_mycollections_item, collectionsList);
			collection_listview.setAdapter(adapter);
		}
	}
	/**
	 * 返回主菜单
	 */
	private void gobackMainMenu(){
		setResult(RESULT_OK);
		this.finish();
	}
	
	public void clickButton(View target){
		if (target.getId() == R.id.titleLeftButton) {
			gobackMainMenu();
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// The back key is always consumed and leaves through gobackMainMenu with RESULT_OK.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ret = true;
			gobackMainMenu();
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
}
