/*
 * Shows a paged, pull-to-refresh list of records for the salesman id passed in the launching
 * intent, and lets the user approve a record whose status is 2 through a confirmation dialog.
 * onCreate reads the page size and title, then either requests the first page or builds the
 * empty-message view. downloadHandler appends each page, advances offset, decides whether more
 * pages exist, and then builds or refreshes the list. After a successful approval, submitHandler
 * resets offset and reloads from the start. Both handlers read the outcome from the HttpMsg status
 * and message fields after parsing the response bytes.
 */
package com.drasania.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.drasania.adapter.OriginalCustomerDataListAdapter;
import com.drasania.common.BaseApplication;
import com.drasania.common.SettingsModel;
import com.drasania.common.UserModel;
import com.drasania.http.HttpEngine;
import com.drasania.http.HttpMsg;
import com.drasania.http.HttpTaskPool;
import com.drasania.http.request.MPContent_Request;
import com.drasania.http.response.MPContent_Response;
import com.drasania.model.OriginalDataModel;
import com.drasania.mpcontentcore.R;
import com.drasania.utils.OFUtils;
import com.drasania.utils.ResoureExchange;
import com.drasania.view.MyToast;
import com.drasania.view.MyTransparentDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class DirectorAuditingDataListActivity extends Activity {
	private LinearLayout listlnl;
	private PullToRefreshListView original_data_listview;
	private OriginalCustomerDataListAdapter adapter;
	private List<OriginalDataModel> originalDataList;
	private Dialog waitBar;
	/**
	 * Set before a reload so downloadHandler replaces the rows instead of appending to them; the
	 * handler clears it again once the reply is handled.
	 */
	private boolean isRefresh;
	/**
	 * Filled from the "download_pagesize" metadata in onCreate; a returned page shorter than this
	 * means there is nothing more to load.
	 */
	private int pageSize = -1;
	/**
	 * Count of records already loaded, sent as the start position of the next request; it goes
	 * back to 0 on pull-to-refresh and after a successful approval.
	 */
	private int offset = 0;
	private Button download_more_btn;
	private TextView msg;
	/**
	 * True only when the last page came back full, which lets the load-more button appear once the
	 * last row is visible.
	 */
	private boolean downloadMoreFlag;
	
	/**
	 * Taken from the intent's "id" extra; it stays 0 when the intent carries no extras.
	 */
	private int salesmanId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature has to be requested before setContentView, or the window
		// rejects it.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		this.setContentView(R.layout.activity_director_auditing_data_list);
		
		int titleId = R.layout.mpl_title;
		// A non-empty "title_style" metadata value names a different title layout; a missing or
		// empty value keeps mpl_title.
		String titleStyle = BaseApplication.instance.getMetaDataValueFromAppByKey("title_style");
		if(titleStyle != null && !"".equals(titleStyle)){
			titleId = ResoureExchange.getInstance(this).getLayoutId(titleStyle);
		}
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, titleId);
		
		String pageSizeValue = BaseApplication.instance.getMetaDataValueFromAppByKey("download_pagesize");
		// Integer.parseInt throws if the metadata is absent or not numeric, so the app must define
		// "download_pagesize".
		pageSize = Integer.parseInt(pageSizeValue);
		
		TextView title_txt = (TextView)findViewById(R.id.titleText);
		ImageView titleRightButton = (ImageView)findViewById(R.id.titleRightButton);
		titleRightButton.setVisibility(View.INVISIBLE);
		
		Bundle bundle = this.getIntent().getExtras();
		if(bundle != null){
			salesmanId = bundle.getInt("id");
			String name = bundle.getString("name");
			String title = getString(R.string.title_director_auditing_data);
			if(name != null){
				// Every "#" in the title resource is replaced by the name, or removed when no name
				// was passed.
				title = title.replaceAll("#", name);
			}else{
				title = title.replaceAll("#", "");
			}
			title_txt.setText(title);
		}
		
		listlnl = (LinearLayout)findViewById(R.id.listlnl);
		original_data_listview = (PullToRefreshListView)findViewById(R.id.original_data_listview);
		
		originalDataList = new ArrayList<OriginalDataModel>();
		adapter = new OriginalCustomerDataListAdapter(this, R.layout.listview_original_customer_data_item, originalDataList);
		
		download_more_btn = (Button)findViewById(R.id.download_more_btn);
		msg = (TextView)findViewById(R.id.msg);
		
		// Data is requested only when the network is up and the user is not in offline mode;
		// otherwise the still-empty list leads initActivity to show the message view.
		if(OFUtils.isNetworkAvailable(this)){
			if(UserModel.instance.isOfflineMode()){
				initActivity();
			}else{
				sendDownloadDataRequest();
			}
		}else{
			initActivity();
		}
	}
	
	private void initActivity(){
		// The adapter is attached only when rows exist; with no rows the list is hidden and msg is
		// shown, but the listeners below are registered either way.
		if(originalDataList != null && originalDataList.size() > 0){
			listlnl.setVisibility(View.VISIBLE);
			original_data_listview.setVisibility(View.VISIBLE);
			msg.setVisibility(View.GONE);
			
			ListView actualListView = original_data_listview.getRefreshableView();
			registerForContextMenu(actualListView);
			actualListView.setAdapter(adapter);
		}else{
			listlnl.setVisibility(View.GONE);
			original_data_listview.setVisibility(View.GONE);
			msg.setVisibility(View.VISIBLE);
		}
		original_data_listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>(){
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
						| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// A pull restarts from the first record, and isRefresh makes downloadHandler drop
				// the old rows when the reply arrives.
				offset = 0;
				isRefresh = true;
				sendDownloadDataRequest();
			}
		});
		original_data_listview.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener(){
			@Override
			public void onLastItemVisible() {
				if(downloadMoreFlag){
					download_more_btn.setVisibility(View.VISIBLE);
				}else{
					download_more_btn.setVisibility(View.GONE);
				}
			}
		});
		original_data_listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row's tag is cast to OriginalDataModel, so every row must carry one; only
				// records with status 2 open the approval dialog.
				final OriginalDataModel data = (OriginalDataModel)view.getTag();
				if(data.getStatus() == 2){
					showDialog(data);
				}
			}
		});
	}
	
	private void showWaitBar(){
		// Each call creates a new dialog and overwrites waitBar, and the handlers dismiss
		// whichever one was stored last.
		waitBar = new MyTransparentDialog(this ,getResources().getString(R.string.loading));
		waitBar.setCanceledOnTouchOutside(false);
		waitBar.setCancelable(false);
		waitBar.show();
	}
	
	private void sendDownloadDataRequest() {
		showWaitBar();
		HttpEngine g_httpEngine = new HttpEngine(SettingsModel.instance.getService_Url(), 
				MPContent_Request.getDownloadUnderApprovalRecordsBySalesmanJson_Request(UserModel.instance.getAutoId(),salesmanId, offset, pageSize), "POST", this);
		// Replies arrive as Messages on downloadHandler: what 1 carries the "resp" bytes and what
		// 2 signals a network failure.
		g_httpEngine.setHandlerType(0);
		g_httpEngine.setHttpListener(downloadHandler);
		HttpTaskPool.getInstance().submit(g_httpEngine);
	}
	
	@SuppressLint("HandlerLeak")
	private Handler downloadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The dialog is dismissed before any branch, so it also closes on the early return
			// below.
			if(waitBar != null){
				waitBar.dismiss();
			}
			if (msg.what == 1) {
				// The status checks that follow read HttpMsg.response_st and response_msg rather
				// than dataList.
				List<OriginalDataModel> dataList = MPContent_Response.parseOriginalCustomerListResponseFromJson(msg.getData().getByteArray("resp"));

				// When a timeout or lockout is handled, the return also skips the list update at
				// the end of this method.
				if (MPContent_Response.handleTimeoutandLockout(DirectorAuditingDataListActivity.this, HttpMsg.response_st, HttpMsg.response_msg)) {
					return;
				} else if (HttpMsg.response_st != null && !"".equals(HttpMsg.response_st)) {
					if ("0".equals(HttpMsg.response_st)) {
						if (dataList != null && dataList.size() > 0) {
							if(isRefresh){
								originalDataList.clear();
								offset = 0;
							}
							// With pageSize 20, a first page of 20 rows gives offset 20 and
							// downloadMoreFlag true; a next page of 7 rows gives offset 27 and
							// turns the flag off.
							offset += dataList.size();
							if(dataList.size() < pageSize){
								downloadMoreFlag = false;
							}else{
								downloadMoreFlag = true;
							}
							originalDataList.addAll(dataList);
						} else {
							// An empty page clears the list only on a refresh; during load-more it
							// only stops further loading.
							if(isRefresh){
								originalDataList.clear();
								offset = 0;
								adapter.notifyDataSetChanged();
							}
							downloadMoreFlag = false;
						}
					}else{
						MyToast.makeText(DirectorAuditingDataListActivity.this, HttpMsg.response_msg, Toast.LENGTH_SHORT).show();
					}
				} else if (HttpMsg.response_msg != null && !HttpMsg.response_msg.equals("")) {
					MyToast.makeText(DirectorAuditingDataListActivity.this, HttpMsg.response_msg, Toast.LENGTH_SHORT).show();
				} else {
					MyToast.makeText(DirectorAuditingDataListActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
				}
			} else if (msg.what == 2) {
				MyToast.makeText(DirectorAuditingDataListActivity.this, DirectorAuditingDataListActivity.this.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
			}
			// On a refresh the flag is reset and the existing views are updated; on a first load
			// with no adapter yet, initActivity builds the list; otherwise refreshActivity applies
			// the appended rows.
			if(isRefresh){
				isRefresh = false;
				refreshActivity();
			}else if(original_data_listview.getRefreshableView().getAdapter() == null){
				initActivity();
			}else{
				refreshActivity();
			}
		}
	};
	
	@SuppressLint("HandlerLeak")
	private Handler submitHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(waitBar != null){
				waitBar.dismiss();
			}
			if (msg.what == 1) {
				MPContent_Response.parseSubmitAuditingResultResponseFromJson(msg.getData().getByteArray("resp"));

				if (MPContent_Response.handleTimeoutandLockout(DirectorAuditingDataListActivity.this, HttpMsg.response_st, HttpMsg.response_msg)) {
					return;
				} else if (HttpMsg.response_st != null && !"".equals(HttpMsg.response_st)) {
					if ("0".equals(HttpMsg.response_st)) {
						// A successful approval reloads from the first record, so the list
						// reflects the record's new state.
						offset = 0;
						isRefresh = true;
						sendDownloadDataRequest();
					}else{
						MyToast.makeText(DirectorAuditingDataListActivity.this, HttpMsg.response_msg, Toast.LENGTH_SHORT).show();
					}
				} else if (HttpMsg.response_msg != null && !HttpMsg.response_msg.equals("")) {
					MyToast.makeText(DirectorAuditingDataListActivity.this, HttpMsg.response_msg, Toast.LENGTH_SHORT).show();
				} else {
					MyToast.makeText(DirectorAuditingDataListActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
				}
			} else if (msg.what == 2) {
				MyToast.makeText(DirectorAuditingDataListActivity.this, DirectorAuditingDataListActivity.this.getString(R.string.network_error), Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	/**
	 * Attaches the adapter the first time rows exist; later calls notify the adapter and end the
	 * pull-to-refresh animation, and an empty list hides the views and shows msg.
	 */
	private void refreshActivity(){
		if(originalDataList != null && originalDataList.size() > 0){
			listlnl.setVisibility(View.VISIBLE);
			original_data_listview.setVisibility(View.VISIBLE);
			msg.setVisibility(View.GONE);
			ListView actualListView = original_data_listview.getRefreshableView();
			if(actualListView.getAdapter() == null){
				registerForContextMenu(actualListView);
				actualListView.setAdapter(adapter);
			}else{
				adapter.notifyDataSetChanged();
				original_data_listview.onRefreshComplete();
			}
		}else{
			listlnl.setVisibility(View.GONE);
			original_data_listview.setVisibility(View.GONE);
			msg.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Handles clicks from the title back button, which returns RESULT_OK, and from the load-more
	 * button.
	 */
	public void clickButton(View view){
		if (view.getId() == R.id.titleLeftButton) {
			setResult(Activity.RESULT_OK);
			finish();
		}else if(view.getId() == R.id.download_more_btn){
			// isRefresh is left unset and offset is kept, so the next page is appended after the
			// rows already shown.
			sendDownloadDataRequest();
			download_more_btn.setVisibility(View.GONE);
		}
	}
	
	private void showDialog(final OriginalDataModel data){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.simpledialog_title));
		LayoutInflater l_inflater = LayoutInflater.from(this);
		final View l_dialogView = l_inflater.inflate(
				R.layout.director_auditing_dialog, null);
		builder.setView(l_dialogView);
		
		// The positive slot carries the cancel label; it restores the showing flag so the dialog
		// closes normally.
		builder.setPositiveButton(getString(R.string.button_cancel), new DialogInterface.OnClickListener(){
 			public void onClick(DialogInterface dialog, int which) {
				controlDialog(dialog, true);
 			}
 		});
		// Only submit when both boxes are checked; otherwise keep the dialog open
		builder.setNegativeButton(getString(R.string.button_auditing_passed), new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which){
					CheckBox cb1 = (CheckBox)l_dialogView.findViewById(R.id.cb1);
					CheckBox cb2 = (CheckBox)l_dialogView.findViewById(R.id.cb2);
					if(cb1.isChecked() && cb2.isChecked()){
						controlDialog(dialog, true);
						submitAuditingResult(data);
					}else{
						controlDialog(dialog, false);
					}
			}
		});
		AlertDialog dialog = builder.create();
		// Because the dialog is not cancelable, only its two buttons can close it.
		dialog.setCancelable(false);
		dialog.show();
	}
	
	// Sets the dialog's private mShowing flag so a button click can keep it from closing
	private void controlDialog(DialogInterface dialog, boolean flag){
		try {    
	        // The field is looked up on the direct superclass of the dialog's runtime class; if
	        // the lookup or set fails, the exception is printed and the dialog behaves as usual.
	        Field field = dialog.getClass().getSuperclass().getDeclaredField(    
	                "mShowing" );    
	        field.setAccessible( true );    
	        field.set(dialog, flag);    
	    }catch (Exception e) {    
	        e.printStackTrace();    
	    }    
	}

	private void submitAuditingResult(OriginalDataModel data) {
		showWaitBar();
		// Sends only the record id with the user's id; the reply goes to submitHandler rather than
		// downloadHandler.
		HttpEngine g_httpEngine = new HttpEngine(SettingsModel.instance.getService_Url(), 
				MPContent_Request.getSubmitAuditingResultJson_Request(UserModel.instance.getAutoId(), data.getId()), "POST", this);
		g_httpEngine.setHandlerType(0);
		g_httpEngine.setHttpListener(submitHandler);
		HttpTaskPool.getInstance().submit(g_httpEngine);
	}
	
	/**
	 * The back key returns RESULT_OK, like the title button, and is consumed so the default
	 * handling does not run.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(Activity.RESULT_OK);
			finish();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
}
