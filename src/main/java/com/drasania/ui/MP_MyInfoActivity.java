/*
 * Shows a server-defined form of the current user's information as a list, lets the user edit
 * items through one editor activity per input type, and posts the edited values back. onCreate
 * reads the form id and form content from the launching intent, then sendDownloadFormRequest posts
 * a request through HttpTaskPool whose reply reaches downloadHandler. On status "0", initActivity
 * turns the parsed dynamicItemList into list rows. A tapped row opens an editor with request code
 * 102, and onActivityResult merges the returned item back into the list. The save button sends
 * every non-group item, with the reply going to submitHandler. Both handlers decide the outcome
 * from the static status and message in HttpMsg after parsing.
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.drasania.adapter.DynamicItemListAdapter;
import com.drasania.common.BaseApplication;
import com.drasania.common.SettingsModel;
import com.drasania.common.UserModel;
import com.drasania.http.HttpEngine;
import com.drasania.http.HttpMsg;
import com.drasania.http.HttpTaskPool;
import com.drasania.http.request.Credit_Request;
import com.drasania.http.response.MPContent_Response;
import com.drasania.model.CheckItemSubOptionBean;
import com.drasania.model.DynamicItemBean;
import com.drasania.mpcontentcore.R;
import com.drasania.utils.BarcodeScanManager;
import com.drasania.utils.DynamicItemHelper;
import com.drasania.utils.ResoureExchange;
import com.drasania.view.MyToast;
import com.drasania.view.MyTransparentDialog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MP_MyInfoActivity extends Activity {

    private TextView titleTxt = null;

    private ImageView left;

    private ImageView right;

    /**
     * Origin of the launch, either "mainmenu" or "content"; it selects which extras onCreate reads
     * for the title and the form id.
     */
    private String from;

    private String title;
    /**
     * Sent with both the download and the submit request; when launched from "content", formId
     * comes from the "formid" field of the extra JSON.
     */
    private String formId;
    private String formContent;
    private String extra;

    /**
     * The single loading dialog; showWaitBar replaces any previous one, and each handler dismisses
     * it on every message before doing anything else.
     */
    private Dialog waitBar;

    private ListView dynamicitem_listview;

    private DynamicItemListAdapter adapter;

    /**
     * Filled by downloadHandler, then trimmed by initActivity so its positions match the list view
     * rows that clickItem and refreshCheckItem index into.
     */
    private ArrayList<DynamicItemBean> dynamicItemList;

    //是否可以编辑
    private boolean isEditable = true;

    // 异步下载Handler
    @SuppressLint("HandlerLeak")
    private Handler downloadHandler = new Handler() {
        // what == 1 carries the response body under the key "resp"; what == 2 is treated as a
        // network failure.
        @Override
        public void handleMessage(Message msg) {

            // 取消进度条
            if (waitBar != null) {
                waitBar.dismiss();
            }

            if (msg.what == 1) {

                // Parsing comes first, and the timeout/lockout check then reads the HttpMsg status
                // and message; if that check returns true, this handler stops and the list is not
                // shown.
                dynamicItemList = MPContent_Response.parseDownloadDynamicitemFormResponseFromJson(msg.getData()
                        .getByteArray("resp"));
                if (MPContent_Response.handleTimeoutandLockout(MP_MyInfoActivity.this, HttpMsg.response_st,
                        HttpMsg.response_msg))
                    return;
                // With nothing to show, the server message is used if the status is non-empty,
                // else the message if it is non-empty, else the generic network error.
                if (dynamicItemList == null || dynamicItemList.size() == 0) {
                    if (HttpMsg.response_st != null && !"".equals(HttpMsg.response_st)) {
                        MyToast.makeText(MP_MyInfoActivity.this, HttpMsg.response_msg, Toast.LENGTH_SHORT).show();
                    } else if (HttpMsg.response_msg != null && !HttpMsg.response_msg.equals("")) {
                        MyToast.makeText(MP_MyInfoActivity.this, HttpMsg.response_msg, Toast.LENGTH_SHORT).show();
                    } else {
                        MyToast.makeText(MP_MyInfoActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Only status "0" builds the list; any other status, even with items parsed,
                    // shows the message or the network error instead.
                    if ("0".equals(HttpMsg.response_st)) {
                        initActivity();
                    } else {
                        // 错误码不为0并且提示消息不为空，则显示错误信息提示
                        if (HttpMsg.response_msg != null && !"".equals(HttpMsg.response_msg)) {
                            MyToast.makeText(MP_MyInfoActivity.this, HttpMsg.response_msg, Toast.LENGTH_SHORT).show();
                        } else {
                            MyToast.makeText(MP_MyInfoActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            } else if (msg.what == 2) {
                MyToast.makeText(MP_MyInfoActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT)
                        .show();
            }
        }

    };

    // 异步提交Handler
    @SuppressLint("HandlerLeak")
    private Handler submitHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // 取消进度条
            if (waitBar != null) {
                waitBar.dismiss();
            }

            if (msg.what == 1) {

                // The parse result is not kept; success or failure is read only from HttpMsg
                // below.
                MPContent_Response.parseSubmitDynamicitemFormResponseFromJson(msg.getData()
                        .getByteArray("resp"));
                if (MPContent_Response.handleTimeoutandLockout(MP_MyInfoActivity.this, HttpMsg.response_st,
                        HttpMsg.response_msg))
                    return;
                // On success only a toast is shown; the edited list stays as it is and is not
                // downloaded again.
                if ("0".equals(HttpMsg.response_st)) {
                    //提交成功
                    submitFormSuccess();
                } else {
                    // 错误码不为0并且提示消息不为空，则显示错误信息提示
                    if (HttpMsg.response_msg != null && !"".equals(HttpMsg.response_msg)) {
                        MyToast.makeText(MP_MyInfoActivity.this, HttpMsg.response_msg, Toast.LENGTH_SHORT).show();
                    } else {
                        MyToast.makeText(MP_MyInfoActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (msg.what == 2) {
                // 联网失败
                MyToast.makeText(MP_MyInfoActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
            }

        }
    };
    /**
     * Built in initActivity and handed to the adapter for loading item images.
     */
    private DisplayImageOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom-title feature has to be requested before setContentView, while setFeatureInt
        // below installs the title layout after the content is set.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        this.setContentView(R.layout.activity_dynamicitemlist);

        //设置自定义标题
        int titleid = R.layout.mpl_title;
        // A non-empty "title_style" value in the app meta-data names a layout that ResoureExchange
        // resolves to an id; otherwise the default mpl_title layout is used.
        String tsl=BaseApplication.instance.getMetaDataValueFromAppByKey("title_style");
            if(tsl!=null&&!"".equals(tsl)){
            titleid= ResoureExchange.getInstance(MP_MyInfoActivity.this).getLayoutId(tsl);
        }
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, titleid);
        titleTxt = (TextView) findViewById(R.id.titleText);
        left = (ImageView) findViewById(R.id.titleLeftButton);
        left.setImageResource(R.drawable.icon_menu);
        right = (ImageView) findViewById(R.id.titleRightButton);
        right.setImageResource(R.drawable.icon_save);


        // From "mainmenu", ext1 and ext2 give the form id and form content. From "content", the id
        // is read from the extra JSON, so {"formid":"F1"} gives formId "F1" and formContent "". If
        // that JSON fails to parse, or there are no extras, the ids stay null and the download
        // below is still sent.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            from = bundle.getString("from");
            if ("mainmenu".equals(from)) {
                left.setImageDrawable(getResources().getDrawable(R.drawable.title_menu_btn));
                title = bundle.getString("title");
                formId = bundle.getString("ext1");
                formContent = bundle.getString("ext2");
            } else if ("content".equals(from)) {//从内容详情获取动态表单
                left.setImageDrawable(getResources().getDrawable(R.drawable.title_back_btn));
                title = bundle.getString("fname");
                extra =bundle.getString("extra");
                try {
                    JSONObject jsolOne=new JSONObject(extra);
                    formId = jsolOne.getString("formid");
                    formContent = "";
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        }

        // The title from the intent is shown only until initActivity replaces it with the first
        // item's label.
        titleTxt.setText(title);

        //下载表单
        sendDownloadFormRequest();
    }

    /**
     * 展示等待动画
     */
    private void showWaitBar() {
        // The previous dialog is dismissed so only one is ever open. Since the dialog can't be
        // cancelled by touch or back, it stays until a handler dismisses it.
        if (waitBar != null) {
            waitBar.dismiss();
        }
        waitBar = new MyTransparentDialog(this, getResources().getString(R.string.loading));
        waitBar.setCanceledOnTouchOutside(false);
        waitBar.setCancelable(false);
        waitBar.show();
    }

    /**
     * 下载动态表单请求
     */
    private void sendDownloadFormRequest() {
        showWaitBar();

        // The request carries the user's auto id, formId and formContent and is sent as a POST.
        // Handler type 0 makes the engine deliver its reply to downloadHandler.
        HttpEngine g_httpEngine = new HttpEngine(SettingsModel.instance.getService_Url(),
                Credit_Request.getMyUserInfoFormJson_Request(UserModel.instance.getAutoId(), formId, formContent), "POST", this);
        g_httpEngine.setHandlerType(0);
        g_httpEngine.setHttpListener(downloadHandler);
        HttpTaskPool.getInstance().submit(g_httpEngine);
    }

    /**
     * 初始化界面
     */
    private void initActivity() {

        // The first entry is a header: its label becomes the title and it is removed. This needs a
        // non-empty list, which downloadHandler checks before calling here.
        DynamicItemBean obj = dynamicItemList.get(0);
        titleTxt.setText(obj.getProplabel());
        dynamicItemList.remove(0);

        ArrayList<DynamicItemBean> tempList = new ArrayList<DynamicItemBean>();

        // Rows to drop are first gathered and then removed together, so indices don't shift during
        // the loop. For example, [hidden A, group B at index 0 with no label, C] leaves only [C].
        for (int i = 0; i < dynamicItemList.size(); i++) {
            DynamicItemBean temp = dynamicItemList.get(i);
            if (temp.isHidden() || (temp.getIsGroup().equals("Y") && temp.getPropindex() == 0 &&
                    (temp.getProplabel() == null || "".equals(temp.getProplabel())))) {
                tempList.add(temp);
            }
        }

        dynamicItemList.removeAll(tempList);





        // The result_photo drawable is shown while loading and for an empty URI, and images are
        // cached both in memory and on disk.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.result_photo)
                .showImageForEmptyUri(R.drawable.result_photo).cacheInMemory(true)
                .cacheOnDisk(true).build();

        // 设置Adapter
        dynamicitem_listview = (ListView) findViewById(R.id.dynamicitem_listview);
        // The adapter wraps dynamicItemList itself, so later edits to the list appear after
        // notifyDataSetChanged.
        adapter = new DynamicItemListAdapter(MP_MyInfoActivity.this,
                R.layout.checkitemlistitem_text,
                dynamicItemList,
                isEditable, options);
        // The adapter is attached only when the list view has none yet; otherwise the attached
        // adapter is just told to refresh.
        if (dynamicitem_listview.getAdapter() == null)
            dynamicitem_listview.setAdapter(adapter);
        else
            adapter.notifyDataSetChanged();

        // The row position is passed straight to clickItem, which indexes dynamicItemList, so rows
        // must keep the list's order.
        dynamicitem_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                clickItem(position);
            }
        });
    }

    /**
     * A row is editable only when both the item and the activity allow editing. The input type is
     * matched case-insensitively: most types open an editor activity with the item under
     * "checkitem" and request code 102, barcode starts a scan with request code 103, and location
     * or an unknown type does nothing.
     */
    private void clickItem(int position) {

        //判断是否为只读
        boolean isReadonly = true;
        if (dynamicItemList.get(position).isEditable() && isEditable)
            isReadonly = false;

        //判断是否可编辑
        if (!isReadonly) {
            //输入类型为图片
            if (dynamicItemList.get(position).getInputtype().equalsIgnoreCase("picture")) {
                Intent intent = new Intent(MP_MyInfoActivity.this, CheckItemSubmitImageActivity.class);
                // 加入Extra数据
                intent.putExtra("checkitem", dynamicItemList.get(position));
                // 增加图片浏览功能
                String[] imageArray = new String[1];
                // The "images" extra is an array of length one whose single slot is left null.
                intent.putExtra("images", imageArray);
                // 打开新Activity
                startActivityForResult(intent, 102);
            }
            //输入类型为decimal, integer, input, text
            else if (dynamicItemList.get(position).getInputtype().equalsIgnoreCase("decimal") ||
                    dynamicItemList.get(position).getInputtype().equalsIgnoreCase("integer") ||
                    dynamicItemList.get(position).getInputtype().equalsIgnoreCase("text") ||
                    dynamicItemList.get(position).getInputtype().equalsIgnoreCase("input")) {
                Intent intent = new Intent(MP_MyInfoActivity.this, CheckItemSubmitTextActivity.class);
                // 加入Extra数据
                intent.putExtra("checkitem", dynamicItemList.get(position));
                // 打开新Activity
                startActivityForResult(intent, 102);
            }
            //输入类型为select
            else if (dynamicItemList.get(position).getInputtype().equalsIgnoreCase("select")) {
                Intent intent = new Intent(MP_MyInfoActivity.this, CheckItemSubmitSingleChoiceListActivity.class);
                // 加入Extra数据
                intent.putExtra("checkitem", dynamicItemList.get(position));
                // 打开新Activity
                startActivityForResult(intent, 102);
            }
            //输入类型为checkbox
            else if (dynamicItemList.get(position).getInputtype().equalsIgnoreCase("checkbox")) {
                Intent intent = new Intent(MP_MyInfoActivity.this, CheckItemSubmitMultipleChoiceListActivity.class);
                // 加入Extra数据
                intent.putExtra("checkitem", dynamicItemList.get(position));
                // 打开新Activity
                startActivityForResult(intent, 102);
            }
            //输入类型为signature
            else if (dynamicItemList.get(position).getInputtype().equalsIgnoreCase("signature")) {
                Intent intent = new Intent(MP_MyInfoActivity.this, CheckItemSubmitSignatureActivity.class);
                // 加入Extra数据
                intent.putExtra("checkitem", dynamicItemList.get(position));
                // 打开新Activity
                startActivityForResult(intent, 102);
            }
            //输入类型为barcode
            else if (dynamicItemList.get(position).getInputtype().equalsIgnoreCase("barcode")) {
                // Request code 103 routes the scan result to the barcode branch of
                // onActivityResult; SCANMODE is the comma-separated list of barcode formats to
                // accept.
                BarcodeScanManager scanManager = new BarcodeScanManager(this,
                        103);
                String SCANMODE = "UPC_A,UPC_E,EAN_8,EAN_13,CODE_39,CODE_93,CODE_128,ITF,RSS_14,RSS_EXPANDED";
                scanManager.invokeBarcodeScan(SCANMODE);
            }
            //输入类型为date
            else if (dynamicItemList.get(position).getInputtype().equalsIgnoreCase("date")) {
                Intent intent = new Intent(MP_MyInfoActivity.this, CheckItemSubmitDateActivity.class);
                // 加入Extra数据
                intent.putExtra("checkitem", dynamicItemList.get(position));
                // 打开新Activity
                startActivityForResult(intent, 102);
            }
            //输入类型为time
            else if (dynamicItemList.get(position).getInputtype().equalsIgnoreCase("time")) {
                Intent intent = new Intent(MP_MyInfoActivity.this, CheckItemSubmitTimeActivity.class);
                // 加入Extra数据
                intent.putExtra("checkitem", dynamicItemList.get(position));
                // 打开新Activity
                startActivityForResult(intent, 102);
            }
            //输入类型为datetime
            else if (dynamicItemList.get(position).getInputtype().equalsIgnoreCase("datetime")) {
                Intent intent = new Intent(MP_MyInfoActivity.this, CheckItemSubmitDateTimeActivity.class);
                // 加入Extra数据
                intent.putExtra("checkitem", dynamicItemList.get(position));
                // 打开新Activity
                startActivityForResult(intent, 102);
            }
            //输入类型为range(数字输入)
            else if (dynamicItemList.get(position).getInputtype().equalsIgnoreCase("range")) {
                Intent intent = new Intent(MP_MyInfoActivity.this, CheckItemSubmitRangeActivity.class);
                // 加入Extra数据
                intent.putExtra("checkitem", dynamicItemList.get(position));
                // 打开新Activity
                startActivityForResult(intent, 102);
            }
            //输入类型为location（位置）
            else if (dynamicItemList.get(position).getInputtype().equalsIgnoreCase("location")) {
                //尚未实现
            }
        }
    }

    /**
     * 提交动态表单请求
     */
    private void sendSubmitFormRequest() {
        // Before a successful download there is nothing to submit, so no request is sent and no
        // dialog is shown.
        if (dynamicItemList == null)
            return;
        showWaitBar();
        ArrayList<DynamicItemBean> list = new ArrayList<>();

        // Group rows are left out, so a list of [group G, item X, item Y] submits [X, Y].
        for (DynamicItemBean obj : dynamicItemList) {
            if (!obj.getIsGroup().equals("Y"))
                list.add(obj);
        }
        // The request has the same shape as the download, plus the filtered items, and its reply
        // goes to submitHandler.
        HttpEngine g_httpEngine = new HttpEngine(SettingsModel.instance.getService_Url(),
                Credit_Request.updateMyUserInfoJson_Request(UserModel.instance.getAutoId(), formId, formContent, list), "POST", this);
        g_httpEngine.setHandlerType(0);
        g_httpEngine.setHttpListener(submitHandler);
        HttpTaskPool.getInstance().submit(g_httpEngine);
    }

    /**
     * 表单提交成功
     */
    private void submitFormSuccess() {
        //提交成功
        MyToast.makeText(MP_MyInfoActivity.this, R.string.submit_success, Toast.LENGTH_SHORT).show();
    }

    /**
     * 左右键的单击事件
     *
     * @param view
     */
    public void clickButton(View view) {
        // The left button closes with result -1 (RESULT_OK), while the right button submits the
        // form.
        if (view.getId() == R.id.titleLeftButton) {
            setResult(-1);
            finish();
        } else if (view.getId() == R.id.titleRightButton) {
            //提交表单
            sendSubmitFormRequest();
        }
    }

    /**
     * 返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes with RESULT_OK, just like the left title button; every other key gets the
        // default handling.
        boolean eventProcessed = false;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                setResult(-1);
                finish();
                eventProcessed = true;
                break;

            default:
                eventProcessed = super.onKeyDown(keyCode, event);
                break;
        }

        return eventProcessed;
    }

    /**
     * 刷新检查项
     *
     * @param intent
     */
    private void refreshCheckItem(Intent intent) {
        // Copies the value of the returned item onto every list item with the same propkey. If the
        // returned item has options, the option whose code equals the new value is then marked
        // checked.
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            DynamicItemBean checkItemBean = (DynamicItemBean) bundle.getSerializable("checkitem");
            if (checkItemBean != null) {

                for (int i = 0; i < dynamicItemList.size(); i++) {

                    DynamicItemBean temp = dynamicItemList.get(i);
                    // For example, a list item "age" holding "30" with a returned "age" of "31"
                    // becomes "31"; an equal value is left untouched, and a null value is always
                    // overwritten.
                    if (temp.getPropkey().equals(checkItemBean.getPropkey())
                            && (temp.getPropvalue() == null || !temp.getPropvalue().equals(checkItemBean.getPropvalue()))) {
                        temp.setPropvalue(checkItemBean.getPropvalue());
                    }
                }


                //更新菜单
                if (checkItemBean.getItemOptionBeans() != null &&
                        checkItemBean.getItemOptionBeans().length > 0) {

                    // Only the first option whose code matches is handled, and an empty code is
                    // never marked checked.
                    ArrayList<CheckItemSubOptionBean> menulist = DynamicItemHelper.getSubOptionList(checkItemBean);

                    for (int i = 0; i < menulist.size(); i++) {

                        //找到本次选中的菜单选项，加以勾选
                        if (menulist.get(i).getCode().equals(checkItemBean.getPropvalue())) {
                            //表单缓存中的检查项选项状态改变
                            if (menulist.get(i).getCode() != null && !menulist.get(i).getCode().equals("")) {


                                menulist.get(i).setChecked("Y");
                            }

                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result code 999 from any child is passed on with its data to this activity's caller and
        // closes this screen; it is checked before the request code.
        if (resultCode == 999) {
            setResult(resultCode, data);
            finish();
        }else if (requestCode == 102) {
            // An editor returning no data leaves the list unchanged.
            if (data != null) {
                //刷新检查项
                refreshCheckItem(data);
                //刷新Adapter
                adapter.notifyDataSetChanged();
            }
        } else if (requestCode == 103) {
            // The scan branch acts only on RESULT_OK, and then only refreshes the adapter.
            if (resultCode == RESULT_OK) {

                String contents = data.getStringExtra("SCAN_RESULT");
                String format = data.getStringExtra("SCAN_RESULT_FORMAT");
                // Handle successful scan
                byte[] rawBytes = data.getByteArrayExtra("SCAN_RESULT_BYTES");
                int intentOrientation = data.getIntExtra("SCAN_RESULT_ORIENTATION", Integer.MIN_VALUE);
                // Integer.MIN_VALUE is the default meaning the orientation extra was absent, which
                // maps to null.
                Integer orientation = (intentOrientation == Integer.MIN_VALUE) ? null : intentOrientation;
                String errorCorrectionLevel = data.getStringExtra("SCAN_RESULT_ERROR_CORRECTION_LEVEL");

                //刷新Adapter
                adapter.notifyDataSetChanged();
            }
        }
    }

}
