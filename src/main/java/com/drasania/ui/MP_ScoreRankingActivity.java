/*
 * Shows the user's own ranking and score above a list of top score rankings fetched from the
 * service. onCreate builds the custom title bar and calls sendDownloadDataRequest. That call
 * either draws at once (no network or offline mode) or shows a modal wait dialog and submits a
 * POST whose reply reaches downloadDataHandler. The handler parses the reply into
 * scoreRankingList, reports errors by toast and calls initActivity. initActivity takes the first
 * entry as the user's own and lists the rest.
 */
package com.drasania.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.drasania.adpter.ScoreRankingAdapter;
import com.drasania.common.BaseApplication;
import com.drasania.common.SettingsModel;
import com.drasania.common.UserModel;
import com.drasania.http.HttpEngine;
import com.drasania.http.HttpMsg;
import com.drasania.http.HttpTaskPool;
import com.drasania.http.request.MPL_Request;
import com.drasania.http.response.MPL_Response;
import com.drasania.model.ScoreRankingModel;
import com.drasania.mplcore.R;
import com.drasania.utils.OFUtils;
import com.drasania.utils.ResoureExchange;
import com.drasania.view.MyToast;
import com.drasania.view.MyTransparentDialog;

import java.util.ArrayList;

public class MP_ScoreRankingActivity extends Activity{
	private LinearLayout data_lnl;
	private TextView myranking_txt;
	private TextView myScore_txt;
	private ListView scoreRanking_listview;
	private Dialog waitbar;
	private ScoreRankingAdapter adapter;
	private TextView msg;
	private ArrayList<ScoreRankingModel> scoreRankingList;
	private ScoreRankingModel myInfo;
	/**
	 * what 1 carries the raw reply under "resp"; what 2 only shows the connect-failed toast; the
	 * dialog is dismissed first in every case.
	 */
	@SuppressLint("HandlerLeak")
	private Handler downloadDataHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (waitbar != null) {
				waitbar.dismiss();
			}
			if (msg.what == 1) {
				Bundle data = msg.getData();
				byte[] result = data.getByteArray("resp");
				scoreRankingList=MPL_Response.parseMPGetTop10ScoreRankResponseFromJson(result);
				// On a timeout or lockout reported by the helper, the method returns before
				// initActivity, so the screen is not redrawn.
				if(MPL_Response.handleTimeoutandLockout(MP_ScoreRankingActivity.this,HttpMsg.response_st, HttpMsg.response_msg)){
	    	    	return;
	    	    }
	    		// Any status other than "0", null included, shows the server message, or the
	    		// generic connect-failed text when that message is missing or empty.
	    		if(HttpMsg.response_st==null||!HttpMsg.response_st.equals("0")){
	    			if(HttpMsg.response_msg!=null&&!HttpMsg.response_msg.equals("")){
	    				MyToast.makeText(MP_ScoreRankingActivity.this, HttpMsg.response_msg, Toast.LENGTH_SHORT).show();
	    			}else{
	    				MyToast.makeText(MP_ScoreRankingActivity.this, R.string.msg_connect_failed, Toast.LENGTH_SHORT).show();
	    			}
	    		}
			} else if (msg.what == 2) {
				MyToast.makeText(MP_ScoreRankingActivity.this, getString(R.string.msg_connect_failed), Toast.LENGTH_LONG)
						.show();
			}
			// Also reached after failures, where a null or empty list switches to the empty-state
			// message.
			initActivity();
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_scoreranking);
		int layoutId = R.layout.mpl_title;
		String layoutValue=BaseApplication.instance.getMetaDataValueFromAppByKey("title_style");
		if(null != layoutValue && !"".equals(layoutValue)){
			layoutId = ResoureExchange.getInstance(this).getLayoutId(layoutValue);
		}
		
		getWindow().setFeatureInt(
				Window.FEATURE_CUSTOM_TITLE, layoutId);
		TextView title = (TextView) findViewById(R.id.titleText);
		// Starts as an empty string so the title is blanked, not left at the layout default, when
		// no extras arrive.
		String titleValue="";
		Bundle b =getIntent().getExtras();
		if(null != b){
			titleValue = b.getString("title");
		}
		title.setText(titleValue);
		
		String themeValue = BaseApplication.instance.getMetaDataValueFromAppByKey("title_btn_color");
		String iconName="icon_menu";
		// For example, "title_btn_color" = "blue" gives the drawable name "icon_menu_blue".
		if(null != themeValue && !themeValue.equals("")){
			iconName+="_"+themeValue;
		}
		ImageView leftBtn=(ImageView) findViewById(R.id.titleLeftButton);
		leftBtn.setImageResource(ResoureExchange.getInstance(this).getDrawableId(iconName));
		ImageView rightBtn=(ImageView) findViewById(R.id.titleRightButton);
		rightBtn.setVisibility(View.INVISIBLE);
		sendDownloadDataRequest();
	}
	private void showWaitBar() {
		waitbar = new MyTransparentDialog(this, getResources().getString(R.string.loading));
		waitbar.setCanceledOnTouchOutside(false);
		waitbar.setCancelable(false);
		waitbar.show();
	}

	private void sendDownloadDataRequest() {
		// With no network, or in offline mode, no request is sent and the list is still null, so
		// initActivity shows the empty message.
		boolean isConnectingToInternet = OFUtils.isNetworkAvailable(this);
		if (isConnectingToInternet) {
			if (UserModel.instance.isOfflineMode()) {
				initActivity();
			} else {
				showWaitBar();
				// MP_getTop10ScoreRank_Request
				HttpEngine g_httpEngine = new HttpEngine(SettingsModel.instance.getService_Url(),
						MPL_Request.MP_getTop10ScoreRank_Request(), "POST",this);
				g_httpEngine.setHandlerType(0);
				g_httpEngine.setHttpListener(downloadDataHandler);
				HttpTaskPool.getInstance().submit(g_httpEngine);
			}
		} else {
			initActivity();
		}
	}
	
	private void initActivity() {
		data_lnl = (LinearLayout) findViewById(R.id.data_lnl);
		myranking_txt=(TextView) findViewById(R.id.myranking_txt);
		myScore_txt=(TextView) findViewById(R.id.myCompletionRate_txt);
		scoreRanking_listview = (ListView) findViewById(R.id.scoreRanking_listview);
		msg = (TextView) findViewById(R.id.msg);
		// Any non-empty list shows the data block; with exactly one entry, the header is filled
		// and the list below is left empty.
		if (scoreRankingList != null && scoreRankingList.size() > 0) {
			data_lnl.setVisibility(View.VISIBLE);
			msg.setVisibility(View.GONE);
			// Entry 0 holds the user's own ranking and score; with 11 entries, the header takes
			// entry 0 and 10 rows are listed.
			myInfo=scoreRankingList.get(0);
			myranking_txt.setText(myInfo.getRanking());
			myScore_txt.setText(myInfo.getScore());
			// Removes entry 0 from scoreRankingList itself, so the adapter built next gets only
			// the other rankers.
			scoreRankingList.remove(0);
			adapter = new ScoreRankingAdapter(this, R.id.cw_name_txt, scoreRankingList);
			if(scoreRanking_listview.getAdapter()==null){
				scoreRanking_listview.setAdapter(adapter);
			}else{
				adapter.notifyDataSetChanged();
			}
			
		} else {
			data_lnl.setVisibility(View.GONE);
			msg.setVisibility(View.VISIBLE);
		}

	}
	
	/**
	 * Only the title-bar left button is handled, closing the screen with RESULT_CANCELED.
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
	 * Back is consumed and closes with RESULT_CANCELED; other keys fall through to the default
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
}
