/*
 * Shows a paged list of salesmen loaded from the service and opens a detail list when an entry is
 * tapped. Each load goes through sendDownloadDataRequest, which shows a blocking wait dialog and
 * posts a request whose reply arrives in downloadHandler. The handler appends the page to
 * salesmanList, advances offset and decides whether more pages may exist. The fields offset,
 * pageSize, isRefresh and downloadMoreFlag are shared by the request builder, the handler and the
 * pull-to-refresh, load-more and activity-result callbacks. initActivity sets up the list while no
 * adapter is attached, and later replies go through refreshActivity.
 */
package com.drasania.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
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
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.drasania.adapter.SalesmanListAdapter;
import com.drasania.common.BaseApplication;
import com.drasania.common.SettingsModel;
import com.drasania.common.UserModel;
import com.drasania.http.HttpEngine;
import com.drasania.http.HttpMsg;
import com.drasania.http.HttpTaskPool;
import com.drasania.http.request.MPContent_Request;
import com.drasania.http.response.MPContent_Response;
import com.drasania.model.SalesmanModel;
import com.drasania.mpcontentcore.R;
import com.drasania.utils.OFUtils;
import com.drasania.utils.ResoureExchange;
import com.drasania.view.MyToast;
import com.drasania.view.MyTransparentDialog;

import java.util.ArrayList;
import java.util.List;

public class SalesmanListActivity extends Activity {

    private PullToRefreshListView salesman_listview;
    private SalesmanListAdapter adapter;
    private List<SalesmanModel> salesmanList;
    private Dialog waitBar;
    private Button download_more_btn;
    private TextView msg;
    private LinearLayout listlnl;
    /**
     * True when the last page came back full (at least pageSize rows), so another page may exist;
     * it is read when the last row becomes visible to show or hide the load-more button.
     */
    private boolean downloadMoreFlag;
    /**
     * Set by pull-to-refresh so the next reply replaces the rows instead of appending to them; the
     * handler clears it after that reply whatever the reply's outcome.
     */
    private boolean isRefresh;
    /**
     * Rows per page, read from the download_pagesize app metadata in onCreate; it stays -1 only
     * until then.
     */
    private int pageSize = -1;
    /**
     * Number of rows already loaded, sent as the paging start of the next request.
     */
    private int offset = 0;
    
    @SuppressLint("HandlerLeak")
	private Handler downloadHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (waitBar != null) {
                waitBar.dismiss();
            }
            if (msg.what == 1) {
                List<SalesmanModel> dataList = MPContent_Response.parseSalesmanListResponseFromJson(msg.getData().getByteArray(
                        "resp"));
                // When the shared timeout and lockout check reports that it has dealt with the
                // reply, return at once without touching the list or the views.
                if (MPContent_Response.handleTimeoutandLockout(SalesmanListActivity.this, HttpMsg.response_st, HttpMsg.response_msg)) {
                    return;
                }
                if (HttpMsg.response_st != null && !"".equals(HttpMsg.response_st)) {
                    if ("0".equals(HttpMsg.response_st)) {
                        if (dataList != null && dataList.size() > 0) {
                        	// A pull-down reply replaces the list, so rows and offset restart from
                        	// zero before the new page is counted.
                        	if(isRefresh){
                        		salesmanList.clear();
                                offset = 0;
                        	}
                        	offset += dataList.size();
                        	// Worked example with pageSize 20: a first page of 20 rows gives
                        	// offset 20 and keeps load-more on; a next page of 7 rows gives offset
                        	// 27 and turns it off.
                        	if(dataList.size() < pageSize){
                        		downloadMoreFlag = false;
                        	}else{
                        		downloadMoreFlag = true;
                        	}
                            salesmanList.addAll(dataList);
                        }else{
                        	// A null or empty page ends paging.
                        	downloadMoreFlag = false;
                        }
                    }else {
                        // 显示错误提示
                        MyToast.makeText(SalesmanListActivity.this, HttpMsg.response_msg, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // With no status at all, show the server message if there is one, otherwise
                    // the generic network error.
                    if (HttpMsg.response_msg != null && !HttpMsg.response_msg.equals("")) {
                        MyToast.makeText(SalesmanListActivity.this, HttpMsg.response_msg, Toast.LENGTH_SHORT).show();
                    } else {
                        MyToast.makeText(SalesmanListActivity.this,
                                R.string.network_error, Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (msg.what == 2) {
                MyToast.makeText(SalesmanListActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            }
            // Choose the view update. A refresh reply goes to refreshActivity; while no adapter is
            // attached the list is still in its first-time state, so initActivity installs the
            // listeners and, if rows exist, the adapter.
            if(isRefresh){
            	isRefresh = false;
            	refreshActivity();
            }else if(salesman_listview.getRefreshableView().getAdapter() == null){
            	initActivity();
            }else{
            	refreshActivity();
            }
        }
    };
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		// The custom title feature is requested before setContentView, as Android requires.
		super.onCreate(savedInstanceState);requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_salesman_list);
    	int titleResId = R.layout.mpl_title;
    	// A non-empty title_style metadata value names a layout that replaces the default title
    	// bar.
    	String titleStyle = BaseApplication.instance.getMetaDataValueFromAppByKey("title_style");
    	if(titleStyle != null && !"".equals(titleStyle)){
    		titleResId = ResoureExchange.getInstance(SalesmanListActivity.this).getLayoutId(titleStyle);
    	}
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, titleResId);
		String temp = BaseApplication.instance.getMetaDataValueFromAppByKey("download_pagesize");
		// pageSize has to be set before any request is built, because it goes into the request and
		// decides downloadMoreFlag.
		pageSize = Integer.parseInt(temp);
		TextView title_txt = (TextView)this.findViewById(R.id.titleText);
		ImageView left = (ImageView)findViewById(R.id.titleLeftButton);
		left.setImageResource(R.drawable.icon_menu);
		ImageView right = (ImageView)findViewById(R.id.titleRightButton);
		right.setVisibility(View.INVISIBLE);

        // The title comes from the "title" extra and falls back to the default salesman-list title
        // when that extra is empty.
        Bundle b = getIntent().getExtras();
        if(b!=null){
        	String title=b.getString("title");
        	if(title!=null && !"".equals(title)){
        		title_txt.setText(title);
        	}else{
        		title_txt.setText(R.string.title_salesman_list);
        	}
        }
        
        listlnl = (LinearLayout) findViewById(R.id.listlnl);
        salesman_listview = (PullToRefreshListView) findViewById(R.id.salesman_list);
        // The adapter is bound to this list instance, so later loads change it in place with clear
        // and addAll rather than replacing it.
        salesmanList = new ArrayList<SalesmanModel>();
        adapter = new SalesmanListAdapter(this, R.layout.listview_original_customer_data_item, salesmanList);
        download_more_btn = (Button) findViewById(R.id.download_more_btn);
        msg = (TextView) findViewById(R.id.msg);
        //如果有网络

        if(OFUtils.isNetworkAvailable(SalesmanListActivity.this)){
        	//如果用户在脱机模式下
            if(UserModel.instance.isOfflineMode()){
            	//显示列表
                initActivity();
            }
            //用户不在脱机模式
            else{
            	//向主机发送获取业务员列表的请求
                sendDownloadDataRequest();
            }
        }
        //没有网络
        else{
        	//显示列表
            initActivity();
        }
    
	}

	
	
	/**
	 * Shows the list and attaches the adapter only when rows exist, otherwise hides the list and
	 * shows the empty message; the refresh, last-item and click listeners are installed in both
	 * cases.
	 */
	private void initActivity() {
        if (salesmanList != null && salesmanList.size() > 0) {
        	listlnl.setVisibility(View.VISIBLE);
            salesman_listview.setVisibility(View.VISIBLE);
            msg.setVisibility(View.GONE);
	        ListView actualListView = salesman_listview.getRefreshableView();
	        registerForContextMenu(actualListView);
	        actualListView.setAdapter(adapter);
        }else{
        	listlnl.setVisibility(View.GONE);
            salesman_listview.setVisibility(View.GONE);
            msg.setVisibility(View.VISIBLE);
        }
        salesman_listview.setOnRefreshListener(new OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {

                // Do work to refresh the list here.
            	String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
            	refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Restart paging from the first row and mark the coming reply as a replacement for
                // the current rows.
                offset = 0;
            	isRefresh = true;
                sendDownloadDataRequest();
            }
        });
        //滚动到列表底部事件
        salesman_listview.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

            @Override
            public void onLastItemVisible() {
                // The load-more button appears only when the last page was full.
                if (downloadMoreFlag)
                    download_more_btn.setVisibility(View.VISIBLE);
                else
                    download_more_btn.setVisibility(View.GONE);
            }
        });
        //列表事件
        salesman_listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Relies on the adapter storing each row's SalesmanModel as the row view's tag.
				SalesmanModel data = (SalesmanModel) view.getTag();
                Intent intent = new Intent(SalesmanListActivity.this, DirectorAuditingDataListActivity.class);
                intent.putExtra("id", data.getId());              
                intent.putExtra("name", data.getName());   
                // Request code 24 is matched in onActivityResult to reload the list.
                startActivityForResult(intent, 24);
			}
        });
    }

    /**
     * Non-cancelable dialog that blocks input until downloadHandler dismisses it.
     */
    private void showWaitBar() {
        waitBar = new MyTransparentDialog(this, getResources().getString(R.string.loading));
        waitBar.setCanceledOnTouchOutside(false); // 点击屏幕外dialog不消失
        waitBar.setCancelable(false); // 点击返回键dialog也不消失
        waitBar.show();
    }

    /*
     * 请求下载业务员列表
     */
    private void sendDownloadDataRequest() {
        showWaitBar();
        // Posts the current offset and pageSize with the user's auto id; the reply is delivered to
        // downloadHandler through the task pool.
        HttpEngine g_httpEngine = new HttpEngine(SettingsModel.instance.getService_Url(), MPContent_Request.getDownloadSalesmanListJson_Request(UserModel.instance
                .getAutoId(), offset, pageSize), "POST", this);
        g_httpEngine.setHandlerType(0);
        g_httpEngine.setHttpListener(downloadHandler);
        HttpTaskPool.getInstance().submit(g_httpEngine);
    }
    
    /**
     * Redraws after a reply. The first time rows appear, the adapter is attached; after that the
     * adapter is notified and the pull-to-refresh indicator is stopped.
     */
    private void refreshActivity(){
    	if (salesmanList != null && salesmanList.size() > 0) {
    		listlnl.setVisibility(View.VISIBLE);
            salesman_listview.setVisibility(View.VISIBLE);
            msg.setVisibility(View.GONE);
            ListView actualListView = salesman_listview.getRefreshableView();
            if (actualListView.getAdapter() == null){
	            registerForContextMenu(actualListView);
	            actualListView.setAdapter(adapter);
            }else{
	            adapter.notifyDataSetChanged();
	            salesman_listview.onRefreshComplete();
            }
        }else{
        	listlnl.setVisibility(View.GONE);
            salesman_listview.setVisibility(View.GONE);
            msg.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * The left title button closes with RESULT_OK; the load-more button hides itself and requests
     * the page that starts at the current offset.
     */
    public void clickButton(View view){
    	if(view.getId() == R.id.titleLeftButton){
			this.setResult(RESULT_OK);
			finish();
    	}else if(view.getId() == R.id.download_more_btn){
    		download_more_btn.setVisibility(View.GONE);
    		sendDownloadDataRequest();
    	}
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Result code 999 from the child is passed on to this screen's caller and closes this
    	// screen as well.
    	if(resultCode == 999){
    		setResult(resultCode, data);
    		finish();
    	}else{
	    	if(resultCode == RESULT_OK){
		    	if(requestCode == 24){
		    		// When the child finishes with RESULT_OK, the list is emptied and reloaded
		    		// from the first page.
		    		salesmanList.clear();
		            offset = 0;
		            sendDownloadDataRequest();
		    	}
	    	}
    	}
    }
}
