/*
 * Shows a paged, pull-to-refresh list of contact records for the CustomerModel passed as the
 * "customer" extra, and offers to phone that customer. onCreate reads the page size from app
 * meta-data and builds the adapter over recordsList. It then either sends the first download or,
 * when there is no network or offline mode is on, shows the empty state at once.
 * sendDownloadDataRequest posts offset and pageSize through the shared HttpTaskPool, and
 * downloadHandler, created on the UI thread, appends or replaces records, advances offset, sets
 * downloadMoreFlag and redraws. Pulling down sets isRefresh so that the next successful response
 * replaces the list, and reaching the last item shows the load-more button only while more pages
 * are expected.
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
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.drasania.adapter.CustomerContactRecordListAdapter;
import com.drasania.common.BaseApplication;
import com.drasania.common.SettingsModel;
import com.drasania.common.UserModel;
import com.drasania.http.HttpEngine;
import com.drasania.http.HttpMsg;
import com.drasania.http.HttpTaskPool;
import com.drasania.http.request.MPContent_Request;
import com.drasania.http.response.MPContent_Response;
import com.drasania.model.CustomerContactRecordModel;
import com.drasania.model.CustomerModel;
import com.drasania.mpcontentcore.R;
import com.drasania.utils.OFUtils;
import com.drasania.utils.ResoureExchange;
import com.drasania.view.MyToast;
import com.drasania.view.MyTransparentDialog;

import java.util.ArrayList;
import java.util.List;

public class ContactRecordListActivity extends Activity {

    /**
     * The adapter is built over this same list object, so it is only cleared and appended in
     * place; assigning a new list would leave the adapter showing the old one.
     */
    private List<CustomerContactRecordModel> recordsList;

    private PullToRefreshListView customer_contact_listview;

    private CustomerModel customer;

    private CustomerContactRecordListAdapter adapter;

    /**
     * True only when the last page came back full, meaning another page may exist.
     */
    private boolean downloadMoreFlag;

    /**
     * Set by pull-to-refresh so that the next successful response clears the list and resets
     * offset before appending; reset to false once that response has been handled.
     */
    private boolean isRefresh;

    /**
     * Stays -1 until onCreate reads it from meta-data.
     */
    private int pageSize = -1;

    /**
     * Count of records received so far, sent as the request offset for the next page.
     */
    private int offset = 0;

    private Button download_more_btn;

    private LinearLayout listlnl;

    private TextView msg;

    private Dialog waitBar;

    @SuppressLint("HandlerLeak")
    private Handler downloadHandler = new Handler() {
        @SuppressWarnings("static-access")
        @Override
        public void handleMessage(Message msg) {
            if (waitBar != null) {
                waitBar.dismiss();
            }
            Bundle bundle = null;
            if (msg.what == 1) {
                bundle = msg.getData();
                List<CustomerContactRecordModel> list = MPContent_Response.parsePossibleCustomerContactRecordsResponseFromJson(bundle
                        .getByteArray("resp"));

                // When the timeout or lockout check handles the response, the method returns here,
                // so no redraw follows.
                if (MPContent_Response.handleTimeoutandLockout(ContactRecordListActivity.this,
                        HttpMsg.response_st, HttpMsg.response_msg))
                    return;

                if (HttpMsg.response_st != null && !"".equals(HttpMsg.response_st)) {
                    // A status of "0" counts as success; any other non-empty status shows the
                    // server message.
                    if ("0".equals(HttpMsg.response_st)) {
                        if (isRefresh) {
                            recordsList.clear();
                            offset = 0;
                        }
                        if (list != null && list.size() > 0) {
                            offset += list.size();
                            // With pageSize 20, a first page of 20 sets offset to 20 and keeps
                            // loading enabled, and a following page of 7 sets offset to 27 and
                            // turns it off.
                            if (list.size() < pageSize) {
                                downloadMoreFlag = false;
                            } else {
                                downloadMoreFlag = true;
                            }
                            recordsList.addAll(list);
                        } else {
                            // An empty success page also ends paging.
                            downloadMoreFlag = false;
                        }
                    } else {
                        MyToast.makeText(ContactRecordListActivity.this, HttpMsg.response_msg,
                                0).show();
                    }
                } else {
                    if (HttpMsg.response_msg != null && !HttpMsg.response_msg.equals("")) {
                        MyToast.makeText(ContactRecordListActivity.this, HttpMsg.response_msg,
                                0).show();
                    } else {
                        MyToast.makeText(ContactRecordListActivity.this, R.string.network_error,
                                0).show();
                    }
                }
            } else if (msg.what == 2) {
                MyToast.makeText(ContactRecordListActivity.this,
                        getString(R.string.network_error), 0).show();
            }
            // The redraw path depends on state: a pull refresh goes through refreshActivity, an
            // attached adapter only needs a data change notice, and otherwise initListView
            // attaches the adapter for the first time.
            if (isRefresh) {
                isRefresh = false;
                refreshActivity();
            } else if (customer_contact_listview.getRefreshableView().getAdapter() != null) {
                adapter.notifyDataSetChanged();
            } else {
                initListView();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_customer_contact_recordlist);
        int titleID = R.layout.mpl_title;

        String titleStyleID = BaseApplication.instance.getMetaDataValueFromAppByKey("title_style");
        if ((null != titleStyleID) && (!"".equals(titleStyleID))) {
            titleID = ResoureExchange.getInstance(this).getLayoutId(titleStyleID);
        }
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, titleID);

        // The "download_pagesize" meta-data entry must hold an integer, or parseInt throws and the
        // activity fails to start.
        String temp = BaseApplication.instance.getMetaDataValueFromAppByKey("download_pagesize");
        pageSize = Integer.parseInt(temp);

        customer = (CustomerModel) getIntent().getSerializableExtra("customer");

        TextView title_txt = (TextView) findViewById(R.id.titleText);
        title_txt.setText(new StringBuilder().append(getString(R.string.title_customer_contact))
                .append(customer.getName()).toString());

        ImageView titleRightButton = (ImageView) findViewById(R.id.titleRightButton);
        titleRightButton.setImageResource(R.drawable.title_phone);
        // The call button is shown only when the customer has a mobile or landline number.
        final String phongStr = checkCallNumber();

        if (phongStr != null && !phongStr.equals("")) {
            titleRightButton.setVisibility(View.VISIBLE);
        } else {
            titleRightButton.setVisibility(View.INVISIBLE);
        }
        listlnl = (LinearLayout) findViewById(R.id.listlnl);
        customer_contact_listview = (PullToRefreshListView) findViewById(R.id.customer_contact_listview);
        recordsList = new ArrayList<CustomerContactRecordModel>();
        adapter = new CustomerContactRecordListAdapter(this, R.id.create_date_txt, recordsList);
        download_more_btn = (Button) findViewById(R.id.download_more_btn);
        msg = (TextView) findViewById(R.id.msg);
        // A request is sent only when the network is up and offline mode is off; otherwise
        // initListView runs on the empty list and shows the message view.
        if (OFUtils.isNetworkAvailable(this)) {
            if (UserModel.instance.isOfflineMode()) {
                initListView();
            } else {
                sendDownloadDataRequest();
            }
        } else {
            initListView();
        }
    }

    /**
     * Attaches the adapter only when records exist, so after an empty first load the adapter stays
     * detached and the next response comes back here. Both scroll listeners are set on each call.
     */
    private void initListView() {
        if (recordsList != null && recordsList.size() > 0) {
            listlnl.setVisibility(View.VISIBLE);
            customer_contact_listview.setVisibility(View.VISIBLE);
            msg.setVisibility(View.GONE);
            ListView actualListView = customer_contact_listview.getRefreshableView();
            registerForContextMenu(actualListView);
            actualListView.setAdapter(adapter);
        } else {
            listlnl.setVisibility(View.GONE);
            customer_contact_listview.setVisibility(View.GONE);
            msg.setVisibility(View.VISIBLE);
        }
        customer_contact_listview
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

                    @Override
                    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                        // Update the LastUpdatedLabel
                        String label = DateUtils.formatDateTime(getApplicationContext(),
                                System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                                        | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                        // Do work to refresh the list here.
                        offset = 0;
                        isRefresh = true;
                        sendDownloadDataRequest();
                    }
                });
        customer_contact_listview.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Shows the load-more button only while another page may exist; the button click
                // hides it again.
                if (downloadMoreFlag) {
                    download_more_btn.setVisibility(View.VISIBLE);
                } else {
                    download_more_btn.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Creates a new dialog on each request; it cannot be cancelled by the user and is dismissed
     * only in downloadHandler.
     */
    private void showWaitBar() {
        waitBar = new MyTransparentDialog(this, getResources().getString(R.string.loading));
        waitBar.setCanceledOnTouchOutside(false);
        waitBar.setCancelable(false);
        waitBar.show();
    }

    /**
     * 发送获取联系记录请求
     */
    private void sendDownloadDataRequest() {
        showWaitBar();
        // The request carries the user id, the customer id, the current offset and pageSize, and
        // is posted to the configured service URL.
        HttpEngine g_httpEngine = new HttpEngine(SettingsModel.instance.getService_Url(),
                MPContent_Request.getDownloadPossibleCustomerContactListJson_Request(
                        UserModel.instance.getAutoId(), customer.getId(), offset, pageSize),
                "POST", this);
        g_httpEngine.setHandlerType(0);
        g_httpEngine.setHttpListener(downloadHandler);
        HttpTaskPool.getInstance().submit(g_httpEngine);
    }

    /**
     * onRefreshComplete is called only when records exist.
     */
    private void refreshActivity() {
        if (recordsList != null && recordsList.size() > 0) {
            listlnl.setVisibility(View.VISIBLE);
            customer_contact_listview.setVisibility(View.VISIBLE);
            msg.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
            customer_contact_listview.onRefreshComplete();
        } else {
            listlnl.setVisibility(View.GONE);
            customer_contact_listview.setVisibility(View.GONE);
            msg.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Prefers the mobile number, falls back to the landline number, and returns "" when neither is
     * set.
     */
    private String checkCallNumber() {
        String result = "";
        if (customer.getMobilePhone() != null && !customer.getMobilePhone().equals("")) {
            result = customer.getMobilePhone();
        } else if (customer.getPhoneNumber() != null && !customer.getPhoneNumber().equals("")) {
            result = customer.getPhoneNumber();
        }
        return result;
    }

    /**
     * Left title button cancels, the phone button asks for confirmation before calling, and the
     * load-more button fetches the next page.
     */
    public void clickButton(View view) {
        if (view.getId() == R.id.titleLeftButton) {
            this.setResult(RESULT_CANCELED);
            finish();
        } else if (view.getId() == R.id.titleRightButton) {
            final String phongStr = checkCallNumber();
            if (phongStr != null && !phongStr.equals("")) {
                new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.simpledialog_title))
                        .setMessage(
                                new StringBuilder().append(getString(R.string.msg_confirm_call))
                                        .append(phongStr).toString())
                        .setPositiveButton(getString(R.string.button_ok),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // ACTION_CALL dials straight away and needs the CALL_PHONE
                                        // permission.
                                        Intent intent = new Intent(Intent.ACTION_CALL, Uri
                                                .parse("tel:" + phongStr));
                                        startActivityForResult(intent, 110);
                                    }
                                })
                        .setNegativeButton(getString(R.string.button_cancel),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    }
                                }).setCancelable(false).show();
            } else {
                MyToast.makeText(this, R.string.msg_user_contact_phone_is_null,
                        0).show();
            }
        } else if (view.getId() == R.id.download_more_btn) {
            // isRefresh is false here, so the response appends to the list from the current
            // offset.
            sendDownloadDataRequest();
            download_more_btn.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back ends the activity with RESULT_CANCELED, the same as the left title button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.setResult(RESULT_CANCELED);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 999 from a started activity is passed on unchanged to this activity's
        // caller, and this activity then finishes.
        if (resultCode == 999) {
            setResult(resultCode, data);
            finish();
        }
    }

}
