/*
 * Browses thought items for one category in two levels: courses first, then the coursewares of a
 * chosen course. After the themed title bar is set up, sendDownloadDataRequest fetches a course
 * list, whose entries carry courseware lists, into dataList, or skips straight to initActivity
 * when offline or without network. initActivity turns each course into a ThoughtModel row in
 * childList, while groupList holds the chosen course shown above the split line. The field index
 * tracks the level: tapping a course at level 0 drills into its coursewares, tapping the header
 * goes back, and tapping a courseware opens MP_EditableThoughtsInfoListActivity. A result code of
 * 999 from that screen is passed up and finishes this one.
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.drasania.adpter.MP_ThoughtsListAdapter;
import com.drasania.common.BaseApplication;
import com.drasania.common.SettingsModel;
import com.drasania.common.UserModel;
import com.drasania.http.HttpEngine;
import com.drasania.http.HttpMsg;
import com.drasania.http.HttpTaskPool;
import com.drasania.http.request.MPL_Request;
import com.drasania.http.response.MPL_Response;
import com.drasania.model.CourseInfo;
import com.drasania.model.CoursewareInfo;
import com.drasania.model.ThoughtModel;
import com.drasania.mplcore.R;
import com.drasania.utils.OFUtils;
import com.drasania.utils.ResoureExchange;
import com.drasania.view.MyToast;
import com.drasania.view.MyTransparentDialog;

import java.util.ArrayList;
import java.util.List;

public class MP_ThoughtsListActivity extends Activity {
	
	private ListView group_listview;
	private ListView children_listview;
	private View split_line;
	private TextView msg;
	
	private List<CourseInfo> dataList;
	
	private Dialog waitBar;
	
	private MP_ThoughtsListAdapter groupdAdapter;
	private MP_ThoughtsListAdapter childrenAdapter;
	
	private List<ThoughtModel> groupList;
	private List<ThoughtModel> childList;
	
	/**
	 * Browsing level: 0 shows courses and a non-zero value shows one course's coursewares. It is
	 * reset only by the refresh branch of clickButton.
	 */
	private int index;
	
	/**
	 * Read from the extras and sent with the list request; it stays 0 when no extras arrive.
	 */
	private int categoryId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_thoughtslist);
		int titleId = R.layout.mpl_title;
		//选择 标题 样式
		String  title_style = BaseApplication.instance.getMetaDataValueFromAppByKey("title_style");
		if( title_style != null && !"".equals(title_style) )
		{
			 titleId = ResoureExchange.getInstance(this).getLayoutId(title_style);
		}
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, titleId);
		TextView title = (TextView) findViewById(R.id.titleText);
		//接收 数据
		Bundle extras = getIntent().getExtras();
		// Without extras the title falls back to the generic category string.
		if (extras != null) {
			categoryId=extras.getInt("categoryId");
			String text = extras.getString("title");
			title.setText(text);
		}else{
			title.setText(getString(R.string.title_category));
		}
		ImageView left = (ImageView) findViewById(R.id.titleLeftButton);
		//选择 刷新 和 列表图标 的样式
		String  title_theme = BaseApplication.instance.getMetaDataValueFromAppByKey("title_btn_color");
		String left_drawableName = "icon_menu";
		String drawableName = "icon_refresh";
		// Both title icons take the same theme suffix, e.g. "white" yields "icon_menu_white" and
		// "icon_refresh_white".
		if( title_theme != null && !title_theme.equals("")){
			left_drawableName = left_drawableName + "_" + title_theme;
			 drawableName = drawableName + "_" + title_theme;
		}
		
		int leftDrawableValue = ResoureExchange.getInstance(this).getDrawableId(left_drawableName);
		left.setImageResource(leftDrawableValue);
		
		ImageView right = (ImageView) findViewById(R.id.titleRightButton);
		int refreshDrawableValue = ResoureExchange.getInstance(this).getDrawableId(drawableName);
		right.setImageResource(refreshDrawableValue);
		// The refresh button is hidden, so it takes no taps until it is made visible.
		right.setVisibility(View.INVISIBLE);
		
		sendDownloadDataRequest();
	}
	
	private void showWaitBar() {
		waitBar = new MyTransparentDialog(this, getResources().getString(R.string.loading));
		waitBar.setCanceledOnTouchOutside(false);
		waitBar.setCancelable(false);
		waitBar.show();
	}
	
	private void sendDownloadDataRequest() {
		boolean flag = OFUtils.isNetworkAvailable(this);
		if (flag) {
			// Offline mode skips the request, so initActivity works from the existing dataList,
			// which is null on first load.
			if (UserModel.instance.isOfflineMode()) {
				initActivity();
			} else {
				showWaitBar();
				HttpEngine g_httpEngine = new HttpEngine(
						SettingsModel.instance.getService_Url(),
						MPL_Request.getMyThoughtsList_Request("", categoryId),
						"POST", this);
				g_httpEngine.setHandlerType(0);
				g_httpEngine.setHttpListener(downloadHandler);
				HttpTaskPool.getInstance().submit(g_httpEngine);
			}
		} else {
			initActivity();
		}
	}
	
	@SuppressLint("HandlerLeak")
	private Handler downloadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (waitBar != null) {
				waitBar.dismiss();
			}
			
			// 1: 请求成功, 2: 请求异常
			if (msg.what == 1) {
				// dataList is replaced before the status is checked, so an error reply still
				// resets the data.
				dataList = MPL_Response.parseGetMyThoughtsListResponseFromJson(msg.getData().getByteArray("resp"));
				if (MPL_Response.handleTimeoutandLockout(MP_ThoughtsListActivity.this, HttpMsg.response_st, HttpMsg.response_msg)) {
					return;
				}
				// A non-empty status other than "0" shows the server message as given, while a
				// null or empty status is treated as failed communication, with a generic fallback
				// text.
				if (HttpMsg.response_st != null && !"".equals(HttpMsg.response_st)) {
					if(!"0".equals(HttpMsg.response_st)){
						MyToast.makeText(MP_ThoughtsListActivity.this, HttpMsg.response_msg, Toast.LENGTH_SHORT).show();
					}
				} else {
					if (HttpMsg.response_msg != null && !"".equals(HttpMsg.response_msg)) {
						MyToast.makeText(MP_ThoughtsListActivity.this,
								HttpMsg.response_msg, Toast.LENGTH_LONG).show();
					} else {
						MyToast.makeText(MP_ThoughtsListActivity.this,
								R.string.communication_failed, Toast.LENGTH_LONG)
								.show();
					}
				}
			} else if (msg.what == 2) {
				MyToast.makeText(
						MP_ThoughtsListActivity.this,
						MP_ThoughtsListActivity.this
								.getString(R.string.communication_failed),
						Toast.LENGTH_LONG).show();
			}
			// Runs after success, after either error branch and for any other what value, but not
			// after the timeout or lockout return above.
			initActivity();
		};
	};
	
	private void initActivity() {
		group_listview = (ListView) findViewById(R.id.group_listview);
		split_line = (View) findViewById(R.id.split_line);
		split_line.setVisibility(View.GONE);
		children_listview = (ListView) findViewById(R.id.children_listview);
		msg = (TextView) findViewById(R.id.msg);
		
		// The adapters created below are bound to these exact list objects, so
		// getChildrenDataToList edits them in place and refreshActivity only needs
		// notifyDataSetChanged.
		groupList = new ArrayList<ThoughtModel>();
		childList = new ArrayList<ThoughtModel>();
		
		if (dataList != null && dataList.size() > 0) {
			for (int i = 0; i < dataList.size(); i++) {
				CourseInfo temp = dataList.get(i);
				ThoughtModel obj = new ThoughtModel();
				obj.setLearningSessionId(temp.getLearningSessionId());
				obj.setCourseId(temp.getId());
				// A courseware id of 0 marks a row as a course rather than a courseware.
				obj.setCoursewareId(0);
				obj.setName(temp.getName());
				obj.setDesc(temp.getDescription());
				obj.setIcon(temp.getIcon());
				obj.setRowversion(temp.getRowversion());
				childList.add(obj);
			}
		}
		
		if (childList != null && childList.size() != 0) {
			group_listview.setVisibility(View.VISIBLE);
			children_listview.setVisibility(View.VISIBLE);
			msg.setVisibility(View.GONE);
			
			// A single course is opened at once. For example, one course with three coursewares
			// leaves that course in groupList, three rows in childList, and index moves up by one.
			if (childList.size() == 1) {
				index++;
				getChildrenDataToList(childList.get(0), true);
				refreshActivity();
			}
		} else {
			group_listview.setVisibility(View.GONE);
			children_listview.setVisibility(View.GONE);
			msg.setVisibility(View.VISIBLE);
		}
		
		// New adapters over the current lists replace any set on earlier runs, and both click
		// listeners are re-registered each time.
		groupdAdapter = new MP_ThoughtsListAdapter(this, R.id.item, groupList, true);
		group_listview.setAdapter(groupdAdapter);
		group_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Each row view carries its ThoughtModel as its tag, which the handlers read
				// instead of using the position.
				ThoughtModel obj = (ThoughtModel) view.getTag();
				// Tapping the header rebuilds the full course list and steps index back down.
				getChildrenDataToList(obj, false);
				index--;
				refreshActivity();
			}
		});
		
		childrenAdapter = new MP_ThoughtsListAdapter(this, R.id.item, childList, false);
		children_listview.setAdapter(childrenAdapter);
		children_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				ThoughtModel obj = (ThoughtModel) view.getTag();
				// At level 0 a tap drills into the course's coursewares; at any other level it
				// opens the editing screen with the row's session, course and courseware ids.
				if (index == 0) {
					getChildrenDataToList(obj, true);
					index++;
					refreshActivity();
				} else {
					Intent intent = new Intent(MP_ThoughtsListActivity.this, MP_EditableThoughtsInfoListActivity.class);
					intent.putExtra("learningSessionId", obj.getLearningSessionId());
					intent.putExtra("courseId", obj.getCourseId());
					intent.putExtra("coursewareId", obj.getCoursewareId());
					intent.putExtra("title", obj.getName());
					// Request code 2; onActivityResult looks only at the result code.
					startActivityForResult(intent, 2);
				}
			}
		});
	}
	
	/**
	 * Both lists are cleared first. With add true, obj becomes the only group row and children are
	 * the coursewares of every dataList entry matching its session and course ids; with add false
	 * the group stays empty and children are rebuilt from all courses. dataList must be non-null.
	 */
	private void getChildrenDataToList(ThoughtModel obj, boolean add) {
		groupList.clear();
		childList.clear();
		if (add) {
			groupList.add(obj);
			List<CoursewareInfo> list;
			for (int i = 0; i < dataList.size(); i++) {
				// Both ids must match, and if two entries match, both courseware lists are
				// appended in dataList order.
				if (dataList.get(i).getLearningSessionId() == obj.getLearningSessionId() && dataList.get(i).getId() == obj.getCourseId()) {
					list = dataList.get(i).getCwList();
					if (list != null && list.size() > 0) {
						for (int j = 0; j < list.size(); j++) {
							CoursewareInfo temp = list.get(j);
							ThoughtModel t = new ThoughtModel(); 
							t.setLearningSessionId(temp.getLearningSessionId());
							t.setCourseId(temp.getCourseId());
							t.setCoursewareId(temp.getId());
							t.setName(temp.getName());
							t.setDesc(temp.getDescription());
							t.setIcon(temp.getIcon());
							t.setRowversion(temp.getRowversion());
							childList.add(t);
						}
					}
				}
			}
		} else {
			for (int i = 0; i < dataList.size(); i++) {
				CourseInfo temp = dataList.get(i);
				ThoughtModel t = new ThoughtModel();
				t.setLearningSessionId(temp.getLearningSessionId());
				t.setCourseId(temp.getId());
				t.setCoursewareId(0);
				t.setName(temp.getName());
				t.setDesc(temp.getDescription());
				t.setIcon(temp.getIcon());
				t.setRowversion(temp.getRowversion());
				childList.add(t);
			}
		}
	}
	
	/**
	 * The split line shows only while a course header is present, i.e. at the courseware level.
	 */
	private void refreshActivity() {
		if (groupList != null && groupList.size() > 0) {
			split_line.setVisibility(View.VISIBLE);
		} else {
			split_line.setVisibility(View.GONE);
		}
		
		if (group_listview.getAdapter() == null) {
			group_listview.setAdapter(groupdAdapter);
		} else {
			groupdAdapter.notifyDataSetChanged();
		}
		
		if (children_listview.getAdapter() == null) {
			children_listview.setAdapter(childrenAdapter);
		} else {
			childrenAdapter.notifyDataSetChanged();
		}
	}
	
	public void clickButton(View view) {
		if (view.getId() == R.id.titleLeftButton) {
			setResult(RESULT_CANCELED);
			this.finish();
		} else if (view.getId() == R.id.titleRightButton) {
			// Refresh returns to level 0 and empties the old data before refetching, so
			// initActivity starts from courses again.
			index = 0;
			if (dataList != null)
				dataList.clear();
			sendDownloadDataRequest();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				setResult(RESULT_CANCELED);
				MP_ThoughtsListActivity.this.finish();
				result = true;
				break;
			default:
				result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 999 is forwarded with its data, so it reaches whoever started this activity
		// too, and this screen closes.
		if (resultCode==999) {
			setResult(resultCode, data);
			this.finish();
		}
	}
}
