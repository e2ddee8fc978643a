/*
 * Shows the rankings for one category. The launching intent supplies categoryId and the title
 * text, and the custom title bar layout is replaced by one named in the "title_style" app metadata
 * when that is set. Data is fetched only from onCreate. Online, an asynchronous POST's handler
 * parses the list and then fills the views; with no network or in offline mode, the views are
 * filled at once with no list and show the empty message. The first entry fills the summary line
 * and the rest feed the list adapter. Back and the title's left button both cancel.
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

import com.drasania.adpter.UserRankingAdapter;
import com.drasania.common.BaseApplication;
import com.drasania.common.SettingsModel;
import com.drasania.common.UserModel;
import com.drasania.http.HttpEngine;
import com.drasania.http.HttpMsg;
import com.drasania.http.HttpTaskPool;
import com.drasania.http.request.MPL_Request;
import com.drasania.http.response.MPL_Response;
import com.drasania.model.UserRankingModel;
import com.drasania.mplcore.R;
import com.drasania.utils.OFUtils;
import com.drasania.utils.ResoureExchange;
import com.drasania.view.MyToast;
import com.drasania.view.MyTransparentDialog;

import java.util.ArrayList;

public class MP_UserRankingActivity extends Activity {
    private LinearLayout data_lnl;

    private TextView categoryName_txt;
    private TextView myranking_txt;
    private TextView myCompletionRate_txt;
    private TextView msg;
    private ListView userRanking_listview;
    private String categoryId;
    /**
     * Null until a response is parsed, and after initActivity it no longer holds the first entry,
     * which has been moved into myInfo.
     */
    private ArrayList<UserRankingModel> userRankingList;
    private UserRankingModel myInfo;
    private UserRankingAdapter adapter;
    /**
     * Created only on the online request path, and dismissed by the response handler.
     */
    private Dialog waitbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_userranking);
        int titleResId = R.layout.mpl_title;
        // A missing or empty title_style keeps the default mpl_title layout; otherwise the layout
        // is looked up by that name.
        String titleStyle = BaseApplication.instance.getMetaDataValueFromAppByKey("title_style");
        if (titleStyle != null && !"".equals(titleStyle)) {
            titleResId = ResoureExchange.getInstance(this).getLayoutId(
                    titleStyle);
        }
        // setFeatureInt has to come after requestWindowFeature and setContentView for the custom
        // title to apply.
        getWindow()
                .setFeatureInt(Window.FEATURE_CUSTOM_TITLE, titleResId);
        ImageView rightBtn = (ImageView) findViewById(R.id.titleRightButton);
        rightBtn.setVisibility(View.INVISIBLE);
        TextView title = (TextView) this.findViewById(R.id.titleText);
        String titleName = "";
        // Without extras, categoryId stays null and is still sent in the request, and the title is
        // left blank.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            categoryId = b.getString("categoryId");
            titleName = b.getString("title");
        }
        title.setText(titleName);
        sendDownloadDataRequest();

    }

    private void showWaitBar() {
        waitbar = new MyTransparentDialog(this, getResources().getString(
                R.string.loading));
        waitbar.setCanceledOnTouchOutside(false);
        waitbar.setCancelable(false);
        waitbar.show();
    }

    private void sendDownloadDataRequest() {
        // Both no network and offline mode skip the request and go straight to initActivity with a
        // null list, which shows the empty message.
        if (OFUtils.isNetworkAvailable(this)) {
            if (UserModel.instance.isOfflineMode()) {
                initActivity();
            } else {
                showWaitBar();
                HttpEngine g_httpEngine = new HttpEngine(
                        SettingsModel.instance.getService_Url(),
                        MPL_Request
                                .MPSharing_getTop10RankByCategory_Request(categoryId),
                        "POST", this);
                g_httpEngine.setHandlerType(0);
                // The handler is built on the main thread, so its callback can update views and
                // call initActivity directly.
                g_httpEngine.setHttpListener(downloadDataHandler);
                HttpTaskPool.getInstance().submit(g_httpEngine);
            }
        } else {
            initActivity();

        }
    }

    @SuppressLint("HandlerLeak")
    private Handler downloadDataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Dismissed first so the dialog also closes on the timeout/lockout early return below.
            if (waitbar != null) {
                waitbar.dismiss();
            }
            // what 1 carries the raw response bytes under "resp"; what 2 is treated as a
            // connection failure.
            if (msg.what == 1) {
                // Parsed before the status check, so the list keeps whatever the parser returned
                // even when the status is not success.
                userRankingList = MPL_Response.parseMPSharingGetTop10RankByCategoryIdResponseFromJson(msg.getData().getByteArray("resp"));
                // When the helper handles a timeout or lockout it returns true, and the method
                // stops before initActivity, so the views are never filled.
                if (MPL_Response.handleTimeoutandLockout(
                        MP_UserRankingActivity.this,
                        HttpMsg.response_st, HttpMsg.response_msg)) {
                    return;
                }
                // Only status "0" counts as success. A null or other status shows the server
                // message, or the generic connect-failed text when that message is empty.
                if (HttpMsg.response_st == null
                        || !HttpMsg.response_st.equals("0")) {
                    if (HttpMsg.response_msg == null
                            || HttpMsg.response_msg.equals("")) {
                        MyToast.makeText(MP_UserRankingActivity.this,
                                R.string.msg_connect_failed,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        MyToast.makeText(MP_UserRankingActivity.this,
                                HttpMsg.response_msg, Toast.LENGTH_SHORT)
                                .show();
                    }
                }
            } else if (msg.what == 2) {
                MyToast.makeText(
                        MP_UserRankingActivity.this,
                        getString(R.string.msg_connect_failed),
                        Toast.LENGTH_LONG).show();
            }
            // Reached after success, a failure status and what 2 alike, so the screen settles into
            // either the list or the empty message.
            initActivity();
        }
    };

    private void initActivity() {
        data_lnl = (LinearLayout) findViewById(R.id.data_lnl);
        categoryName_txt = (TextView) findViewById(R.id.categoryName_txt);
        myranking_txt = (TextView) findViewById(R.id.myranking_txt);
        myCompletionRate_txt = (TextView) findViewById(R.id.myCompletionRate_txt);
        userRanking_listview = (ListView) findViewById(R.id.userRanking_listview);
        msg = (TextView) findViewById(R.id.msg);
        // A list holding only the user's own entry still counts as data: the summary shows and the
        // list below it is empty.
        if (userRankingList != null && userRankingList.size() > 0) {
            data_lnl.setVisibility(View.VISIBLE);
            msg.setVisibility(View.GONE);
            // The first entry holds the current user's own ranking
            myInfo = userRankingList.get(0);
            categoryName_txt.setText(myInfo.getCategoryName());
            myranking_txt.setText(getString(R.string.lab_my_ranking)+myInfo.getRanking());
            myCompletionRate_txt.setText(getString(R.string.lab_completion_rate)+myInfo.getCompletionRate());
            // Removing the entry changes userRankingList itself, so the adapter gets only the
            // other users; for example, five entries give one summary and four rows.
            userRankingList.remove(0);
            adapter = new UserRankingAdapter(this, R.id.cw_name_txt, userRankingList);
            // The adapter is attached only when the list view has none yet.
            if (userRanking_listview.getAdapter() == null) {
                userRanking_listview.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        } else {
            data_lnl.setVisibility(View.GONE);
            msg.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Only the title's left button is handled; any other view passed here does nothing.
     */
    public void clickButton(View view) {
        if (view.getId() == R.id.titleLeftButton) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
