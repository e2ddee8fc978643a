/*
 * Lists survey items of type 5 downloaded from the server for one learning session, course and
 * courseware, and opens MPL_ApplyActivity for the tapped item. initSuveryInfo posts the download
 * on the task pool unless the app is offline or has no network. The reply reaches questionHandler
 * on the main thread, which closes the wait dialog, reports errors and calls initActivity.
 * initActivity calls processData to turn the JSON content into dataList. A RESULT_OK from the
 * opened screen repeats the download.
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

import com.drasania.adpter.MP_EditableThoughtInfoAdapter;
import com.drasania.android.survey.ISurveyConfig;
import com.drasania.android.survey.SurveyBean;
import com.drasania.android.survey.SurveyConfigFactory;
import com.drasania.common.BaseApplication;
import com.drasania.common.SettingsModel;
import com.drasania.common.UserModel;
import com.drasania.http.HttpEngine;
import com.drasania.http.HttpMsg;
import com.drasania.http.HttpTaskPool;
import com.drasania.http.request.MPL_Request;
import com.drasania.http.response.MPL_Response;
import com.drasania.model.QuestionaireInfo;
import com.drasania.mplcore.R;
import com.drasania.utils.OFUtils;
import com.drasania.utils.ResoureExchange;
import com.drasania.view.MyToast;
import com.drasania.view.MyTransparentDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class MP_EditableThoughtsInfoListActivity extends Activity{
	
	private ListView thoughts_listview;
	private MP_EditableThoughtInfoAdapter adapter;
	private List<SurveyBean> dataList;
	private QuestionaireInfo question;
	
	private int learningSessionId;
	private int courseId;
	private int coursewareId;
	
	private TextView msg;
	private Dialog waitBar;
	/**
	 * processData asks this parser for the first item with getSurveyQuestionContent and for each
	 * later item with getNextSurvey.
	 */
	private ISurveyConfig iSurveyConfig;
	
	@SuppressLint("HandlerLeak")
	private Handler questionHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(null != waitBar){
				waitBar.dismiss();
			}
			if(msg.what==1){
				byte[] b = msg.getData().getByteArray("resp");
				// The status checks below read the static HttpMsg.response_st and response_msg
				// fields, not the parsed object.
				question = MPL_Response.parseDownloadApplyResponseFromJson(b);
				
				// When the timeout or lockout handling takes over, the method returns without
				// building the list.
				if(MPL_Response.handleTimeoutandLockout(MP_EditableThoughtsInfoListActivity.this, HttpMsg.response_st, HttpMsg.response_msg)){
					return;
				}	
				
				// Any status other than "0" counts as failure. The server's message is shown if it
				// has one, otherwise a generic download-failed text, and the list is still built
				// from whatever question holds.
				if(!HttpMsg.response_st.equals("0")){
					if(null != HttpMsg.response_msg && !"".equals(HttpMsg.response_msg)){
						MyToast.makeText(MP_EditableThoughtsInfoListActivity.this, HttpMsg.response_msg, Toast.LENGTH_LONG).show();
					}else{
						MyToast.makeText(MP_EditableThoughtsInfoListActivity.this, R.string.msg_download_question_failed, Toast.LENGTH_LONG).show();
					}
					
				}
			}else if(msg.what==2){
				if(!UserModel.instance.isOfflineMode())
					MyToast.makeText(MP_EditableThoughtsInfoListActivity.this, getString(R.string.msg_connect_failed), Toast.LENGTH_LONG).show();
			}
			// Reached for every reply except the timeout or lockout case, so the list or its
			// empty-message view is brought up to date.
			initActivity();
		};
		
	};

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		this.setContentView(R.layout.activity_thoughtsinfo);
		int id = R.layout.mpl_title;
		String titleStyle = BaseApplication.instance.getMetaDataValueFromAppByKey("title_style");
		if (titleStyle != null && !"".equals(titleStyle)) {
			id = ResoureExchange.getInstance(this).getLayoutId(titleStyle);
		}
		
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, id);
		
		ImageView imageView = (ImageView)findViewById(R.id.titleRightButton);
		imageView.setVisibility(View.INVISIBLE);
		
		TextView titleText = (TextView) this.findViewById(R.id.titleText);
		Bundle b = getIntent().getExtras();
		String title = b.getString("title");
		titleText.setText(title);
		
		learningSessionId = b.getInt("learningSessionId");
		courseId = b.getInt("courseId");
		coursewareId = b.getInt("coursewareId");
		
		iSurveyConfig = SurveyConfigFactory.getInstance(2);
	    
		thoughts_listview = (ListView)findViewById(R.id.thoughts_listview);
		msg = (TextView)findViewById(R.id.msg);
	    
		initSuveryInfo();

	}
	
	private void initSuveryInfo() {
		// Offline mode and a missing network each show a toast and send nothing. In those cases
		// neither questionHandler nor initActivity runs, and the list views keep their layout
		// state.
		if (UserModel.instance.isOfflineMode()) {
			MyToast.makeText(this, getString(R.string.mpl_msg_offline_login), Toast.LENGTH_SHORT).show();
		}else if (OFUtils.isNetworkAvailable(this)) {
			sendDownloadQuestionaireRequest();
		} else {
			MyToast.makeText(this,getString(R.string.login_error_net),Toast.LENGTH_SHORT).show();;
		}
	}

	private void showWaitBar() {
		waitBar = new MyTransparentDialog(this, getResources().getString(
				R.string.loading));
		waitBar.setCanceledOnTouchOutside(false);
		waitBar.setCancelable(false);
		waitBar.show();
	}

	private void sendDownloadQuestionaireRequest() {
		showWaitBar();
		HttpEngine g_httpEngine = new HttpEngine(SettingsModel.instance.getService_Url(), 
				MPL_Request.getDownloadJson_Doit_Request(UserModel.instance.getAutoId(),learningSessionId,courseId,coursewareId),
					  "POST", MP_EditableThoughtsInfoListActivity.this);
		g_httpEngine.setHandlerType(0);
		// Replies come back as what 1, with the response bytes under "resp", or what 2 for a
		// connection failure.
		g_httpEngine.setHttpListener(questionHandler);
		HttpTaskPool.getInstance().submit(g_httpEngine);
	}
	
	private void initActivity() {
		// processData runs only once a reply has been parsed. Otherwise dataList keeps any earlier
		// contents.
		if(null != question){
			processData();
		}
		if(null != dataList && dataList.size() > 0){
			thoughts_listview.setVisibility(View.VISIBLE);
			msg.setVisibility(View.GONE);
			adapter = new MP_EditableThoughtInfoAdapter(this, 
					R.id.cw_name_txt, dataList);
			thoughts_listview.setAdapter(adapter);
		}else{
			thoughts_listview.setVisibility(View.GONE);
			msg.setVisibility(View.VISIBLE);
		}
		
		thoughts_listview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
							// The row view's tag, cast to String, is sent as the "position" extra
							// along with the three ids. Request code 9 is what onActivityResult
							// checks before reloading.
							String navStr = (String) view.getTag();
							Intent redirect = new Intent(MP_EditableThoughtsInfoListActivity.this,
									MPL_ApplyActivity.class);
							redirect.putExtra("from", "MP_EditableThoughtsInfoListActivity");
							redirect.putExtra("position", navStr);
							redirect.putExtra("coursewareId", coursewareId);
							redirect.putExtra("learningSessionId", learningSessionId);
							redirect.putExtra("courseId", courseId);
							startActivityForResult(redirect, 9);
					}});
	}
	
	private void processData() {
		String contentStr = question.getContent();
		JSONArray array;
		try {
			array = new JSONArray(contentStr);
			// The JSON array is used only to count items, while iSurveyConfig reads the items from
			// the same string. A non-empty array starts a fresh dataList, so a reload replaces old
			// items; an empty one leaves dataList unchanged.
			if (array != null && array.length() > 0) {
				dataList = new ArrayList<SurveyBean>();
				SurveyBean bean = iSurveyConfig.getSurveyQuestionContent(contentStr, false);
				if (bean.getType() != null && !bean.getType().equals("")
						&& Integer.parseInt(bean.getType()) == 5) {
					dataList.add(bean);
				}
				// The first item already came from getSurveyQuestionContent, so the loop fetches
				// length minus one more. For a 3-item array, i runs 0 and 1, giving three beans in
				// all, and only those whose type is 5 are kept.
				for (int i = 0; i < array.length() - 1; i++) {
					SurveyBean temp = iSurveyConfig.getNextSurvey();
					if (temp.getType() != null && !temp.getType().equals("") && Integer.parseInt(temp.getType()) == 5) {
						dataList.add(temp);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void back(){
		setResult(Activity.RESULT_CANCELED);
    	finish();
	}

	
	public void clickButton(View v){
    	if (v.getId() == R.id.titleLeftButton) {
			back();
		}
    }
	
	  @Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
	    	 if (keyCode == KeyEvent.KEYCODE_BACK) {
	 			back();
	 			return true;
	 		}    	
	 		return super.onKeyDown(keyCode, event);
		}
	  
	  @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A 999 result is handed to this screen's caller unchanged, and this screen closes.
		switch (resultCode) {
		case 999:
			setResult(resultCode, data);
			finish();	
			break;
		}
        // RESULT_OK is -1, so the 999 case and this reload never both run for one result.
        if(requestCode==9&&resultCode==Activity.RESULT_OK){
        	initSuveryInfo();
        }
	}

}
