/*
 * Shows a list of score-card templates fetched from the service and opens a bar-chart screen for
 * the one tapped. onCreate builds the custom title bar and calls sendDownloadDataRequest. That
 * call either draws at once (no network or offline mode) or shows a modal wait dialog and submits
 * a POST whose reply reaches downloadHandler. The handler dismisses the dialog, parses the reply
 * into dataList, reports errors by toast and calls initActivity, which shows either the list or
 * the empty-state message. A 999 result from the chart screen is passed back to this screen's
 * caller, and this screen closes.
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

import com.drasania.adpter.MP_ScoreCardTemplateListAdapter;
import com.drasania.common.BaseApplication;
import com.drasania.common.SettingsModel;
import com.drasania.common.UserModel;
import com.drasania.http.HttpEngine;
import com.drasania.http.HttpMsg;
import com.drasania.http.HttpTaskPool;
import com.drasania.http.request.MPL_Request;
import com.drasania.http.response.MPL_Response;
import com.drasania.model.ScoreCardTemplateModel;
import com.drasania.mplcore.R;
import com.drasania.utils.OFUtils;
import com.drasania.utils.ResoureExchange;
import com.drasania.view.MyToast;
import com.drasania.view.MyTransparentDialog;

import java.util.List;

public class MP_ScoreCardTemplateListActivity extends Activity {
	private ListView template_listview;
	private Dialog waitBar;
	private TextView msg;
	private List<ScoreCardTemplateModel> dataList;
	private MP_ScoreCardTemplateListAdapter myAdapter;
	/**
	 * Message what 1 carries the raw reply under "resp"; what 2 only shows the
	 * communication-failed toast; any other value goes straight to redrawing.
	 */
	@SuppressLint("HandlerLeak")
	private Handler downloadHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (waitBar != null) {
				waitBar.dismiss();
			}
			// 处理返回的消息
			if (msg.what == 1) {
				Bundle data = msg.getData();
				byte[] result = data.getByteArray("resp");
				//解析返回的数据
				dataList = MPL_Response.parseMPGetScoreCardTemplateListResponseFromJson(result);
				// When the helper reports a timeout or lockout, the method returns before
				// initActivity, so the screen is not redrawn for this reply.
				if(MPL_Response.handleTimeoutandLockout(MP_ScoreCardTemplateListActivity.this,HttpMsg.response_st, HttpMsg.response_msg)){
	    	    	return;
	    	    }
				// An empty status shows the server message, or the generic failure text if that is
				// empty too; status "0" shows no toast; any other status shows the server message.
				if(HttpMsg.response_st==null||"".equals(HttpMsg.response_st)){
					if(HttpMsg.response_msg==null||"".equals(HttpMsg.response_msg)){
						MyToast.makeText(MP_ScoreCardTemplateListActivity.this, R.string.communication_failed, Toast.LENGTH_LONG).show();
					}else{
						MyToast.makeText(MP_ScoreCardTemplateListActivity.this, HttpMsg.response_msg, Toast.LENGTH_LONG).show();
					}
				}else if(!"0".equals(HttpMsg.response_st)){
					MyToast.makeText(MP_ScoreCardTemplateListActivity.this, HttpMsg.response_msg, Toast.LENGTH_SHORT)
					.show();
				}
			} else if (msg.what == 2) {
				MyToast.makeText(MP_ScoreCardTemplateListActivity.this, getString(R.string.communication_failed),
						Toast.LENGTH_LONG).show();
			}
			// Runs after a failure as well, so a null or empty dataList switches the screen to the
			// empty-state message.
			initActivity();
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, and setFeatureInt after it, or
		// the custom title is not applied.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_scorecardtemplatelist);
		int layoutId = R.layout.mpl_title;
		// A non-empty "title_style" meta-data value names a layout resolved by ResoureExchange;
		// otherwise the default mpl_title layout is used.
		String layoutValue=BaseApplication.instance.getMetaDataValueFromAppByKey("title_style");
		if(null != layoutValue && !"".equals(layoutValue)){
			layoutId = ResoureExchange.getInstance(this).getLayoutId(layoutValue);
		}
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, layoutId);
		TextView title = (TextView) findViewById(R.id.titleText);
		Bundle b =getIntent().getExtras();
		if(null != b){
			String titleValue = b.getString("title");
			title.setText(titleValue);
		}
		ImageView leftBtn=(ImageView) findViewById(R.id.titleLeftButton);
		String themeValue=BaseApplication.instance.getMetaDataValueFromAppByKey("title_btn_color");
		// A "title_btn_color" of, say, "red" selects the drawable "icon_menu_red"; without it,
		// plain "icon_menu" is used.
		String iconName="icon_menu";
		if(null != themeValue && !themeValue.equals("")){
			iconName+= "_" + themeValue;
		}
		leftBtn.setImageResource(ResoureExchange.getInstance(this).getDrawableId(iconName));
		ImageView rightBtn=(ImageView) findViewById(R.id.titleRightButton);
		// INVISIBLE rather than GONE keeps the button's space, so the title layout does not shift.
		rightBtn.setVisibility(View.INVISIBLE);
		sendDownloadDataRequest();
	}
	private void showWaitBar() {
		waitBar = new MyTransparentDialog(this, getResources().getString(R.string.loading));
		waitBar.setCanceledOnTouchOutside(false);
		waitBar.setCancelable(false);
		waitBar.show();
	}
	
	private void sendDownloadDataRequest(){
		// Without network, or in offline mode, no request is made and initActivity draws whatever
		// dataList holds, which is null on first load, so the empty message shows.
		boolean isConnectingToInternet = OFUtils.isNetworkAvailable(this);
		if (isConnectingToInternet) {
			if (UserModel.instance.isOfflineMode()) {
				initActivity();
			} else {
				showWaitBar();
				HttpEngine g_httpEngine = new HttpEngine(SettingsModel.instance.getService_Url(),
						MPL_Request.MP_getScoreCardTemplateList_Request(), "POST",this);
				g_httpEngine.setHandlerType(0);
				g_httpEngine.setHttpListener(downloadHandler);
				HttpTaskPool.getInstance().submit(g_httpEngine);
			}
		} else {
			initActivity();
		}
	}
	private void initActivity(){
		template_listview = (ListView) findViewById(R.id.template_listview);
		msg = (TextView) findViewById(R.id.msg);
		if(dataList!=null&&dataList.size()>0){
			template_listview.setVisibility(View.VISIBLE);
			msg.setVisibility(View.GONE);
			myAdapter = new MP_ScoreCardTemplateListAdapter(this, R.id.name_txt, dataList);
			if(template_listview.getAdapter()==null){
				template_listview.setAdapter(myAdapter);
			}else{
				myAdapter.notifyDataSetChanged();
			}
			
		}else{
			template_listview.setVisibility(View.GONE);
			msg.setVisibility(View.VISIBLE);
		}
		// The row view's tag is cast to ScoreCardTemplateModel, so the adapter must tag each row
		// with its template.
		template_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				ScoreCardTemplateModel obj = (ScoreCardTemplateModel) view.getTag();
				clickItem(obj);
			}
		});
	}
	/**
	 * Passes the template's name as the chart title and its id as "templateId"; onActivityResult
	 * reacts only to the result code, not to request code 128.
	 */
	private void clickItem(ScoreCardTemplateModel obj){
		Intent intent = new Intent(this,MP_BarChartActivity.class);
		intent.putExtra("title", obj.getName());
		intent.putExtra("templateId", obj.getId());
		startActivityForResult(intent, 128);
	}
	
	/**
	 * Only the title-bar left button is handled; it closes the screen with RESULT_CANCELED.
	 */
	public void clickButton(View view){
		int view_id = view.getId();
		switch (view_id) {
		case R.id.titleLeftButton:
			this.setResult(Activity.RESULT_CANCELED);
			this.finish();
			break;
		}
	}
	/**
	 * Back is consumed and ends the screen with RESULT_CANCELED; every other key keeps the default
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			flag = true;
			this.setResult(Activity.RESULT_CANCELED);
			this.finish();
			break;
		default:
			flag = super.onKeyDown(keyCode, event);
			break;
		}
		return flag;  
    }
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 999 is forwarded with its data to this screen's caller, and this screen
		// finishes too, so the whole chain unwinds; any other result leaves the list showing.
		if(resultCode == 999){
			this.setResult(resultCode, data);
			this.finish();
		}
	}
}
