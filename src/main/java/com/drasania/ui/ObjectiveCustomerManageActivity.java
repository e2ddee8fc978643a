/*
 * Shows a paged, pull-to-refresh list of intended customers downloaded from the service, filtered
 * by conditions picked on a search screen. onCreate builds the title and list, then downloads at
 * once only when the network is up and the user is not in offline mode. sendDownloadDataRequest
 * posts the current filters, offset and pageSize and blocks the screen with a dialog.
 * downloadHandler parses the reply, replaces or appends rows, advances offset and sets
 * downloadMoreFlag, then redraws. The fields offset, isRefresh, downloadMoreFlag and the
 * condition_* filters are shared by these steps and by onActivityResult, which resets them before
 * reloading.
 */
package com.drasania.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.drasania.adapter.ObjectiveCustomerListAdapter;
import com.drasania.common.BaseApplication;
import com.drasania.common.SettingsModel;
import com.drasania.common.UserModel;
import com.drasania.http.HttpEngine;
import com.drasania.http.HttpMsg;
import com.drasania.http.HttpTaskPool;
import com.drasania.http.request.MPContent_Request;
import com.drasania.http.response.MPContent_Response;
import com.drasania.model.CustomerModel;
import com.drasania.mpcontentcore.R;
import com.drasania.utils.OFUtils;
import com.drasania.utils.ResoureExchange;
import com.drasania.view.MyToast;
import com.drasania.view.MyTransparentDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 意向客户管理Activity
 */
public class ObjectiveCustomerManageActivity extends Activity {

	/**
	 * Built over objectiveCustomerList, which downloadHandler changes in place, so
	 * notifyDataSetChanged is enough to show new rows.
	 */
	private ObjectiveCustomerListAdapter adapter;
	private PullToRefreshListView objective_customer_listview;
	private List<CustomerModel> objectiveCustomerList;// 意向客户列表

	/** 分页下载的大小 */
	private int pageSize = -1;
	/** 分页下载的偏移量 */
	private int offset = 0;

	/** 是否下拉刷新的标志 */
	private boolean isRefresh;
	/** 是否可以分页下载的标记 */
	private boolean downloadMoreFlag;
	/** 分页下载的按钮 */
	private Button download_more_btn;
	/** 无数据提示信息 */
	private TextView msg;
	/**
	 * Replaced by a new dialog on each request and dismissed when downloadHandler runs.
	 */
	private Dialog waitBar;

	private TextView search_txt;

	// 查询条件变量
	private String condition_finished_step="";
	/**
	 * The condition_* filters are passed in a fixed order to every download request.
	 * onActivityResult sets them from the search screen, and initData clears them to empty
	 * strings.
	 */
	private String condition_products="";
	private String condition_client_level="";
	/**
	 * Holds the search remark text as given. It can become null when the search result carries no
	 * "remark" extra.
	 */
	private String condition_key="";
	
	/**
	 * Shown and hidden together with the list view, opposite to the no-data message.
	 */
	private LinearLayout listlnl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature must be called before setContentView, or the custom title feature
		// cannot be set.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_objective_customer_manage);

		int title_resource_id = R.layout.mpl_title;
		// A non-empty "title_style" meta-data value names a layout that replaces the default
		// mpl_title layout.
		String title_style = BaseApplication.instance
				.getMetaDataValueFromAppByKey("title_style");
		if (title_style != null && !"".equals(title_style)) {
			title_resource_id = ResoureExchange.getInstance(this).getLayoutId(
					title_style);
		}
		Window window = getWindow();
		window.setFeatureInt(Window.FEATURE_CUSTOM_TITLE, title_resource_id);

		String temp = BaseApplication.instance
				.getMetaDataValueFromAppByKey("download_pagesize");
		// Integer.parseInt throws NumberFormatException when the meta-data value is missing or not
		// numeric, so the screen cannot start without a valid page size.
		pageSize = Integer.parseInt(temp);

		TextView titleTxt = (TextView) findViewById(R.id.titleText);
		titleTxt.setText(R.string.title_target_customer_manage);

		ImageView left = (ImageView) findViewById(R.id.titleLeftButton);
		left.setImageResource(R.drawable.icon_menu);

		// 添加新的意向客户
		ImageView right = (ImageView) findViewById(R.id.titleRightButton);
		right.setVisibility(View.VISIBLE);
		right.setImageResource(R.drawable.icon_add);

		// An optional "title" extra overrides the default title text.
		Bundle b = getIntent().getExtras();
		if (b != null) {
			String title = b.getString("title");
			if (title != null && !"".equals(title))
				titleTxt.setText(title);
		}
		search_txt = (TextView) findViewById(R.id.search_txt);
		search_txt.setText(R.string.msg_select_search_condition);
		
		listlnl=(LinearLayout) findViewById(R.id.listlnl);
		
		objective_customer_listview = (PullToRefreshListView) findViewById(R.id.objective_customer_listview);

		objectiveCustomerList = new ArrayList<CustomerModel>();
		adapter = new ObjectiveCustomerListAdapter(
				ObjectiveCustomerManageActivity.this, R.id.telephone_txt,
				objectiveCustomerList);
				
		objective_customer_listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//跳转到客户详细页面
				Intent intent=new Intent(ObjectiveCustomerManageActivity.this,ManageObjectiveCustomerTabActivity.class);
				Bundle b=new Bundle();
				// Depends on the row view's tag holding a CustomerModel; any other tag type throws
				// ClassCastException.
				CustomerModel obj=(CustomerModel)view.getTag();
				b.putSerializable("customer", obj);
				intent.putExtras(b);
				intent.putExtra("from", "ObjectiveCustomerManageActivity");//从何处跳转过去的
				// Uses request code 26, the same as the add screen. Returning with RESULT_OK or
				// RESULT_CANCELED reloads the first page with the filters cleared.
				startActivityForResult(intent, 26);
			}
		});
		
		download_more_btn = (Button) findViewById(R.id.download_more_btn);
		msg = (TextView) findViewById(R.id.msg);

		// Without a network, or in offline mode, nothing is downloaded. The list is still empty,
		// so initActivity shows the no-data message.
		if (OFUtils.isNetworkAvailable(ObjectiveCustomerManageActivity.this)) {
			if (UserModel.instance.isOfflineMode()) {
				initActivity();
			} else {
			 	sendDownloadDataRequest(condition_key,condition_finished_step,condition_products,condition_client_level);
			}
		} else {
			initActivity();
		}
	}

	/**
	 * Shows either the list or the no-data message, attaching the adapter the first time there are
	 * rows. It also installs the refresh and last-item listeners, and it runs again after every
	 * response that was not a refresh.
	 */
	private void initActivity() {
		if (objectiveCustomerList != null && objectiveCustomerList.size() > 0) {
			listlnl.setVisibility(View.VISIBLE);
			objective_customer_listview.setVisibility(View.VISIBLE);
			msg.setVisibility(View.GONE);
			ListView actualListView = objective_customer_listview
					.getRefreshableView();
			// The adapter is attached only once and only when rows exist. Later calls just notify
			// it.
			if (actualListView.getAdapter() == null) {
				registerForContextMenu(actualListView);
				actualListView.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}

		} else {
			listlnl.setVisibility(View.GONE);
			objective_customer_listview.setVisibility(View.GONE);
			msg.setVisibility(View.VISIBLE);
		}

		objective_customer_listview
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// A pull restarts paging at zero, and isRefresh makes downloadHandler
						// clear the old rows instead of appending to them.
						offset = 0;
						isRefresh = true;
						sendDownloadDataRequest(condition_key,condition_finished_step,condition_products,condition_client_level);
					}
				});
		objective_customer_listview
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
						// 如果可以分页下载，则显示下一页按钮
						if (downloadMoreFlag) {
							download_more_btn.setVisibility(View.VISIBLE);
						} else {
							download_more_btn.setVisibility(View.GONE);
						}
					}

				});
	}

	/**
	 * The dialog cannot be cancelled by touch or the back key, so it stays up until
	 * downloadHandler dismisses it.
	 */
	private void showWaitBar() {
		// 显示加载对话框
		waitBar = new MyTransparentDialog(this, getResources().getString(
				R.string.loading));
		waitBar.setCanceledOnTouchOutside(false);
		waitBar.setCancelable(false);
		waitBar.show();
	}

	/**
	 * 发送下载数据的请求
	 */
	private void sendDownloadDataRequest(String keywords,String pushStep,String WantedProduct,String startlevel) {
		// 下载数据
		showWaitBar();
		// The request carries the user id, the four filters, and the current offset and pageSize.
		// The next page is therefore chosen entirely by offset.
		HttpEngine httpEngine = new HttpEngine(SettingsModel.instance
				.getService_Url(), MPContent_Request
				.getDownloadObjectiveCustomerListJson_Request(
						UserModel.instance.getAutoId(), keywords, pushStep,WantedProduct,startlevel,
						offset, pageSize), "POST", this);
		httpEngine.setHandlerType(0);
		// Responses arrive on downloadHandler: what 1 carries the reply bytes under "resp", and
		// what 2 signals a network failure.
		httpEngine.setHttpListener(downloadHandler);
		HttpTaskPool.getInstance().submit(httpEngine);
	}

	/**
	 * Same visibility logic as initActivity, but it also calls onRefreshComplete to stop the pull
	 * indicator. It does not re-register the listeners.
	 */
	private void refreshActivity() {
		if (objectiveCustomerList != null && objectiveCustomerList.size() > 0) {
			listlnl.setVisibility(View.VISIBLE);
			objective_customer_listview.setVisibility(View.VISIBLE);
			msg.setVisibility(View.GONE);
			ListView actualListView = objective_customer_listview
					.getRefreshableView();
			if (actualListView.getAdapter() == null) {
				registerForContextMenu(actualListView);
				actualListView.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
				objective_customer_listview.onRefreshComplete();
			}
		} else {
			listlnl.setVisibility(View.GONE);
			objective_customer_listview.setVisibility(View.GONE);
			msg.setVisibility(View.VISIBLE);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler downloadHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (null != waitBar) {
				waitBar.dismiss();
			}

			List<CustomerModel> list = null;
			if (msg.what == 1) {
				byte[] datas = msg.getData().getByteArray("resp");
				list = MPContent_Response
						.parseObjectiveCustomerListResponseFromJson(datas);

				// 处理网络超时和锁定信息
				boolean lockoutflag = MPContent_Response
						.handleTimeoutandLockout(
								ObjectiveCustomerManageActivity.this,
								HttpMsg.response_st, HttpMsg.response_msg);
				if (lockoutflag)
					return;

				// The status and message are read from static fields on HttpMsg; a status of "0"
				// means success.
				if (HttpMsg.response_st != null
						&& !"".equals(HttpMsg.response_st)) {
					if ("0".equals(HttpMsg.response_st)) {
						if (isRefresh) {
							// A refresh replaces the whole list, and offset restarts so it counts
							// only the rows kept.
							objectiveCustomerList.clear();
							offset = 0;
						}
						if (list != null && list.size() > 0) {
							// Example with pageSize 20: a first page of 20 rows gives offset 20
							// and downloadMoreFlag true. A next page of 7 rows gives offset 27 and
							// downloadMoreFlag false. An empty page also ends paging.
							offset += list.size();
							if (list.size() < pageSize) {
								downloadMoreFlag = false;
							} else {
								downloadMoreFlag = true;
							}
							objectiveCustomerList.addAll(list);
						} else {
							downloadMoreFlag = false;
						}
					} else {
						// A non-zero status shows the server message and leaves the list
						// untouched.
						MyToast.makeText(
								ObjectiveCustomerManageActivity.this,
								HttpMsg.response_msg, Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					if (HttpMsg.response_msg != null
							&& !HttpMsg.response_msg.equals("")) {
						MyToast.makeText(
								ObjectiveCustomerManageActivity.this,
								HttpMsg.response_msg, Toast.LENGTH_SHORT)
								.show();
					} else {
						MyToast.makeText(
								ObjectiveCustomerManageActivity.this,
								R.string.network_error, Toast.LENGTH_SHORT)
								.show();
					}
				}
			} else if (msg.what == 2) {
				MyToast.makeText(
						ObjectiveCustomerManageActivity.this,
						getString(R.string.network_error),
						Toast.LENGTH_SHORT).show();
			}
			// A refresh redraw also clears isRefresh, so the next page request appends instead of
			// replacing.
			if (isRefresh) {
				isRefresh = false;
				refreshActivity();
			} else {
				initActivity();
			}
		}
	};

	/**
	 * 处理各功能按钮的点击事件
	 * 
	 * @param view 当前点击的View
	 */
	public void clickButton(View view) {
		// Dispatches clicks by view id. Button views carry their CustomerModel in the view tag.
		if (view.getId() == R.id.search_lnl) {
			Intent intent=new Intent(this,SearchObjectiveCustomerActivity.class);
			startActivityForResult(intent, 24);
		} else if (view.getId() == R.id.download_more_btn) {
			// Sends the current offset, so the next page is fetched. The button stays hidden until
			// the last item becomes visible again with downloadMoreFlag set.
			sendDownloadDataRequest(condition_key,condition_finished_step,condition_products,condition_client_level);//获取下一页的数据
			download_more_btn.setVisibility(View.GONE);
		} else if (view.getId() == R.id.titleLeftButton) {
			// Reports RESULT_CANCELED to the caller and closes.
			setResult(RESULT_CANCELED);
			finish();
		//添加新的意向新客户
		} else if (view.getId() == R.id.titleRightButton) {
			Intent intent=new Intent(this,AddObjectiveCustomerActivity.class);
			startActivityForResult(intent, 26);
		} else if (view.getId() == R.id.check_records_btn) {//查看意向客户的工作记录
			Intent intent=new Intent(this,CustomerWorkRecordListActivity.class);
			Bundle b=new Bundle();
			CustomerModel obj=(CustomerModel)view.getTag();
			b.putSerializable("customer", obj);
			intent.putExtras(b);
			startActivityForResult(intent, 27);
		} else if (view.getId() == R.id.call_btn) {
			final CustomerModel obj=(CustomerModel) view.getTag();
			// A mobile number is preferred over the landline number; with neither, a toast is
			// shown instead of the dialog.
			String phongStr="";
			if (obj.getMobilePhone() != null && !obj.getMobilePhone().equals(""))
				phongStr = obj.getMobilePhone();
			else if(obj.getPhoneNumber() != null && !obj.getPhoneNumber().equals(""))
				phongStr =obj.getPhoneNumber();
			
			if(phongStr != null && !phongStr.equals("")) {
			    new AlertDialog.Builder(ObjectiveCustomerManageActivity.this)
			    .setTitle(getString(R.string.simpledialog_title))
			    .setMessage(getString(R.string.msg_confirm_call)+phongStr)
			    .setPositiveButton(getString(R.string.button_ok)
			    	     ,new DialogInterface.OnClickListener(){
								public void onClick(DialogInterface dialog,int which) {
									// Re-checks the same preference order when the user confirms.
									// ACTION_CALL dials directly and needs the CALL_PHONE
									// permission.
									if (obj.getMobilePhone() != null && !obj.getMobilePhone().equals("")) {
										Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + obj.getMobilePhone()));
										startActivityForResult(intent, 110);
									} else if(obj.getPhoneNumber() != null && !obj.getPhoneNumber().equals("")){
										Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + obj.getPhoneNumber()));
										startActivityForResult(intent, 110);
									}
								}
			    	        }
			    )
			    .setNegativeButton(getString(R.string.button_cancel)
						,new DialogInterface.OnClickListener(){
			            public void onClick(DialogInterface dialog,int which){ }
			            }
			    )
			    .setCancelable(false)
			    .show();
			} else {
				MyToast.makeText(this, R.string.msg_user_contact_phone_is_null, Toast.LENGTH_SHORT).show();
			}
			
			
			
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A child returning 999 is passed up unchanged, so each screen in the chain closes in
		// turn.
		if (resultCode == 999) {
			// 如果子activity返回999，应该关闭所有的activity，回到主菜单
			setResult(resultCode, data);
			finish();
		}else if (requestCode == 24&&resultCode==-1) {
			Bundle b=data.getExtras();
			if(b != null){
				String finished_step=b.getString("finished_step");
				String interview_product=b.getString("interview_product");
				String star_level=b.getString("star_level");
				String remark=b.getString("remark");
				String conditionStr="";
				if(finished_step!=null&&!finished_step.equals("")){
					// Each value has the form "code#label". For "3#Visited", the filter becomes
					// "3" and "Visited" is added to the summary. A value without '#' throws
					// ArrayIndexOutOfBoundsException.
					conditionStr+=finished_step.split("#")[1];
					condition_finished_step=finished_step.split("#")[0];
				}else{
					condition_finished_step="";
				}
				if(interview_product!=null&&!interview_product.equals("")){
					// Labels are joined with "、", the separator is added only after the first
					// label.
					if(!conditionStr.equals(""))conditionStr+="、";
					conditionStr+=interview_product.split("#")[1];
					condition_products=interview_product.split("#")[0];
				}else{
					condition_products="";
				}
				if(star_level!=null&&!star_level.equals("")){
					if(!conditionStr.equals(""))conditionStr+="、";
					conditionStr+=star_level.split("#")[1];
					condition_client_level=star_level.split("#")[0];
				}else{
					condition_client_level="";
				}
				
				if(remark!=null&&!"".equals(remark)){
					if(!conditionStr.equals(""))conditionStr+="、";
					conditionStr+=remark;
				}
				// The remark serves as both the keyword filter and the last label in the summary.
				condition_key=remark;
				// With no conditions chosen, the summary falls back to the default prompt.
				if(conditionStr.equals(""))conditionStr=getString(R.string.msg_select_search_condition);
				search_txt.setText(conditionStr);
				
				// A new search restarts at the first page and replaces the current rows.
				offset = 0;
				isRefresh = true;
				sendDownloadDataRequest(condition_key,condition_finished_step,condition_products,condition_client_level);
			}
		}else if (requestCode == 26&&resultCode==-1) {
			// After adding a customer or returning from one, the filters are cleared and the first
			// page is fetched again.
			initData();
			sendDownloadDataRequest(condition_key,condition_finished_step,condition_products,condition_client_level);
		}else if (requestCode == 26&&resultCode==0) {
			initData();
			sendDownloadDataRequest(condition_key,condition_finished_step,condition_products,condition_client_level);
		}
	}
	/**
	 * 初始化数据
	 */
	private void initData(){
		// Sets isRefresh so the next response replaces the list instead of appending to it.
		offset = 0;
		isRefresh = true;
		condition_key="";
		condition_finished_step="";
		condition_products="";
		condition_client_level="";
		search_txt.setText(R.string.msg_select_search_condition);
	}
}
