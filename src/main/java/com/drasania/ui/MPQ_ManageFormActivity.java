/*
 * Loads a questionnaire form for the quiz code passed in the launching intent, shows its fields as
 * a list, and lets the user fill each field in a separate editor screen before submitting.
 * onCreate sends an HTTP request. downloadHandler parses the reply into form, and initActivity
 * turns the form's property string into dynamicItemList and binds it to the ListView. After that,
 * a saved progress marker can offer to resume earlier answers. On submit, mandatory fields are
 * checked, the form is stored locally, progress is recorded, and nextStep opens the type, step,
 * object or question screen depending on how many real entries the form has.
 */
package com.drasania.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.drasania.adapter.MPQ_DynamicItemListAdapter;
import com.drasania.common.BaseApplication;
import com.drasania.common.QuizProgressSetting;
import com.drasania.common.SettingsModel;
import com.drasania.common.UserModel;
import com.drasania.http.HttpEngine;
import com.drasania.http.HttpMsg;
import com.drasania.http.HttpTaskPool;
import com.drasania.http.request.MPCRequest;
import com.drasania.http.request.RequestCommon;
import com.drasania.http.response.MPCResponse;
import com.drasania.model.MPC_CheckFormItemBean;
import com.drasania.model.MPC_CheckItemSubOptionBean;
import com.drasania.model.MPC_CheckObjectBean;
import com.drasania.model.MPC_CheckStepItemBean;
import com.drasania.model.MPC_CheckTypeItemBean;
import com.drasania.model.MPQ_DynamicFormBean;
import com.drasania.model.MPQ_DynamicItemBean;
import com.drasania.model.VP_DestinationBean;
import com.drasania.mpccore.R;
import com.drasania.service.MPQ_DynamicFormService;
import com.drasania.service.MPQ_QuizService;
import com.drasania.utils.CheckItemHelper;
import com.drasania.utils.CheckStepHelper;
import com.drasania.utils.CheckTypeHelper;
import com.drasania.utils.OFUtils;
import com.drasania.utils.ResoureExchange;
import com.drasania.view.MyToast;
import com.drasania.view.MyTransparentDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen that shows one downloaded dynamic form and routes the user into the quiz screens after
 * the form is saved.
 */
public class MPQ_ManageFormActivity extends Activity {

    /**
     * List view whose row positions map directly onto indexes of dynamicItemList, because the
     * adapter is built from that same list.
     */
    private ListView dynamicitem_listview;
    /**
     * Rows currently shown; each time it is rebuilt, its first entry is dropped and hidden items
     * and unlabelled leading group rows are filtered out.
     */
    private ArrayList<MPQ_DynamicItemBean> dynamicItemList;
    private MPQ_DynamicItemListAdapter adapter;

    /**
     * Never reassigned in this class; clickItem combines it with each item's own editable flag,
     * and it is also passed to the adapter.
     */
    private boolean isEditable = true;
    private TextView titleTxt;
    private ImageView left;
    private ImageView right;
    private LinearLayout submitButton;
    /**
     * At most one loading dialog is kept here, so that showWaitBar and downloadHandler can dismiss
     * it.
     */
    private Dialog waitBar;
    private String appType;

    /**
     * Built in initActivity and reused by refreshActivity, so refreshActivity depends on
     * initActivity having run first.
     */
    private DisplayImageOptions options;

    private String quizcode;
    private String title;

    /**
     * Null until the first reply with what == 1 arrives; assigned from that reply before its
     * status is checked.
     */
    private MPQ_DynamicFormBean form;

    /**
     * Receives the HTTP result: what 1 carries the reply bytes under "resp", and what 2 reports a
     * failed request. Either way, the wait dialog is dismissed first so the screen is usable
     * again.
     */
    @SuppressLint("HandlerLeak")
    private Handler downloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (waitBar != null) {
                waitBar.dismiss();
            }
            if (msg.what == 1) {
                // The form is parsed before the status is examined, so form holds whatever this
                // reply produced, even when the status later shows an error.
                form = MPCResponse.parseDownloadQuizFormGroupResponseFromJson(
                        msg.getData().getByteArray("resp"), quizcode);
                // handle timeout and lockout
                if (!MPCResponse.handleTimeoutandLockout(MPQ_ManageFormActivity.this,
                        HttpMsg.response_st, HttpMsg.response_msg)) {
                    // Status "0" builds the screen. Any other status shows the server message if
                    // there is one, and otherwise shows a generic network error.
                    if ("0".equals(HttpMsg.response_st)) {
                        initActivity();
                    } else if (HttpMsg.response_msg != null && !"".equals(HttpMsg.response_msg)) {
                        MyToast.makeText(MPQ_ManageFormActivity.this, HttpMsg.response_msg, Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        MyToast.makeText(MPQ_ManageFormActivity.this,
                                        R.string.psi_network_error,
                                        Toast.LENGTH_SHORT)
                                .show();
                    }
                }
            } else if (msg.what == 2) {
                MyToast.makeText(MPQ_ManageFormActivity.this,
                        getString(R.string.psi_network_error),
                        Toast.LENGTH_SHORT)
                        .show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must come before setContentView, and the custom title layout is
        // applied with setFeatureInt after it.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.mpc_checkitemlist);

        // The tenant code from the app meta-data only chooses which menu icon the left title
        // button shows.
        appType = BaseApplication.instance.getMetaDataValueFromAppByKey("TENANT_CODE");

        // customize title layout
        int titlestyle = R.layout.mpl_title;
        // An optional meta-data entry names a replacement title layout; without it, mpl_title is
        // used.
        String title_style = BaseApplication.instance.getMetaDataValueFromAppByKey("title_style");
        if (title_style != null && !"".equals(title_style))
            titlestyle = ResoureExchange.getInstance(MPQ_ManageFormActivity.this).getLayoutId(
                    title_style);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, titlestyle);

        // This screen does not show the outlet-name row of the shared layout.
        TextView outlet_name_lnl = (TextView) findViewById(R.id.outlet_name_lnl);
        outlet_name_lnl.setVisibility(View.GONE);

        titleTxt = (TextView) findViewById(R.id.titleText);
        left = (ImageView) findViewById(R.id.titleLeftButton);
        if (appType.equals("dwmmp") || appType.equals("dwmmp_uat")) {
            left.setImageResource(R.drawable.icon_menu);
        } else {
            left.setImageResource(R.drawable.title_menu_btn);
        }
        right = (ImageView) findViewById(R.id.titleRightButton);
        right.setVisibility(View.GONE);

        submitButton = (LinearLayout) findViewById(R.id.submitButton);
        submitButton.setVisibility(View.VISIBLE);

        // Get data from another Activity
        Bundle bundle = this.getIntent().getExtras();
        // A "goto" of "mainmenu" unwinds this screen. With operate "logout" it returns without
        // finishing and without loading a form; otherwise it finishes with RESULT_OK.
        if (bundle != null) {
            String goto2 = bundle.getString("goto");
            if (goto2 != null && goto2.equals("mainmenu")) {
                String operate = bundle.getString("operate");
                if (operate != null && operate.equals("logout")) {
                    return;
                } else {
                    this.setResult(Activity.RESULT_OK);
                    finish();
                    return;
                }
            }
            // The quiz code arrives in the "ext1" extra and is sent with the download request.
            title = bundle.getString("title");
            quizcode = bundle.getString("ext1");
        }

        if (title != null && !"".equals(title)) {
            titleTxt.setText(title);
        }

        // The form is fetched on every creation; nothing is restored from savedInstanceState.
        sendDownloadFormRequest();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Get data from another Activity
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            String goto2 = bundle.getString("goto");
            if (goto2 != null && goto2.equals("mainmenu")) {
                this.setResult(Activity.RESULT_OK);
                finish();
                return;
            }
        }
    }

    /**
     * Dismisses any earlier dialog before creating a new one, so repeated calls never stack
     * dialogs. The dialog cannot be cancelled, which blocks input until downloadHandler dismisses
     * it.
     */
    private void showWaitBar() {
        if (waitBar != null) {
            waitBar.dismiss();
        }

        waitBar = new MyTransparentDialog(MPQ_ManageFormActivity.this, getResources().getString(
                R.string.loading));
        waitBar.setCanceledOnTouchOutside(false);
        waitBar.setCancelable(false);
        waitBar.show();
    }

    /*
     * Send DownloadForm request
     */
    private void sendDownloadFormRequest() {
        showWaitBar();

        // The locally stored row version is sent with the user id and quiz code. The reply goes to
        // downloadHandler through the task pool.
        String rowversion = MPQ_DynamicFormService.getDownloadData();
        RequestCommon rc = new RequestCommon(HttpMsg.applid, "android", "v1.0", "0");
        HttpEngine httpEngine = new HttpEngine(SettingsModel.instance.getService_Url(), MPCRequest
                .getDownloadQuizFormJson_Request(UserModel.instance.getAutoId(), quizcode,
                        rowversion, rc), "POST", MPQ_ManageFormActivity.this);
        httpEngine.setHandlerType(0);
        httpEngine.setHttpListener(downloadHandler);
        HttpTaskPool.getInstance().submit(httpEngine);
    }

    /*
     * Init form GUI view
     */
    private void initActivity() {
        if (form != null)
            titleTxt.setText(form.getFormName());
        if (form != null && form.getFormId() != null && !form.getFormId().equals("")) {
            if (form.getFormprops() != null && !form.getFormprops().equals("")) {
                MPQ_DynamicItemBean[] beans = CheckItemHelper.getCheckItemBeans2(form
                        .getFormprops());
                dynamicItemList = CheckItemHelper.getMenuList(beans);
            } else {
                MyToast.makeText(MPQ_ManageFormActivity.this, R.string.msg_download_form_failed,
                        Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            MyToast.makeText(MPQ_ManageFormActivity.this, R.string.msg_download_form_failed,
                    Toast.LENGTH_SHORT).show();
            return;
        }
        // The first entry built by getMenuList is always removed before filtering.
        dynamicItemList.remove(0);

        // Skip hidden items and group header rows without a label
        ArrayList<MPQ_DynamicItemBean> tempList = new ArrayList<MPQ_DynamicItemBean>();
        // Matches are collected first and removed afterwards, so the list is not changed while it
        // is being iterated. For example, a hidden field is removed, a group row at propindex 0
        // with label "" is removed, and a group row at propindex 0 labelled "Section A" stays.
        for (int i = 0; i < dynamicItemList.size(); i++) {
            MPQ_DynamicItemBean temp = dynamicItemList.get(i);
            if (temp.isHidden()
                    || (temp.getIsGroup().equals("Y") && temp.getPropindex() == 0 && (temp
                            .getProplabel() == null || "".equals(temp.getProplabel())))) {
                tempList.add(temp);
            }
        }
        dynamicItemList.removeAll(tempList);

        // Images show the stub icon while loading or when their URI is empty, and they are cached
        // in memory and on disk.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.mpc_stub_icon)
                .showImageForEmptyUri(R.drawable.mpc_stub_icon).cacheInMemory(true)
                .cacheOnDisk(true).build();

        dynamicitem_listview = (ListView) findViewById(R.id.mpc_checkitem_listview);
        adapter = new MPQ_DynamicItemListAdapter(MPQ_ManageFormActivity.this,
                R.layout.mpc_checkitemlistitem_text, dynamicItemList, isEditable, options);
        if (dynamicitem_listview.getAdapter() == null) {
            dynamicitem_listview.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        // The clicked row position is used unchanged as the index into dynamicItemList.
        dynamicitem_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                clickItem(arg2);
            }
        });

        // Builds the key as login id, form id and form row version joined by "[OF]", for example
        // user "u1", form "F9" and version "r3" give "u1[OF]F9[OF]r3". The key is saved to
        // settings before the progress is loaded.
        String quiz_progress_key = new StringBuilder().append(UserModel.instance.getLoginId())
                .append("[OF]").append(form.getCheckFormId()).append("[OF]")
                .append(form.getCheckformrowversion()).toString();
        SettingsModel.instance.setQuiz_progress_key(quiz_progress_key);
        SettingsModel.instance.save();
        QuizProgressSetting.instance.loadQuizProgress();
        String quiz_progress = QuizProgressSetting.instance.getQuiz_progress();
        // A non-empty value is a marker that saveProgress wrote earlier, so the user is asked
        // whether to resume.
        if (quiz_progress != null && !quiz_progress.equals("")) {
            showContinueDialog();
        }
    }

    // Continue when user access Quiz again
    private void showContinueDialog() {
        // The dialog cannot be dismissed without choosing. Yes reloads the locally saved answers
        // and jumps ahead in resume mode. No deletes the saved form data and check results and
        // clears the progress marker, leaving the freshly downloaded form on screen.
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.simpledialog_title))
                .setMessage(getString(R.string.msg_continue_dialog))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.button_yes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                MPQ_DynamicFormBean obj = MPQ_DynamicFormService
                                        .getDynamicFormData(form.getCheckFormId(), form.getCheckformrowversion());
                                refreshActivity(obj);
                                nextStep(obj, true);
                            }
                        })
                .setNegativeButton(getString(R.string.button_no),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                MPQ_DynamicFormService.deleteDynamicFormData(form.getCheckFormId(), form.getCheckformrowversion());
                                MPQ_QuizService.deleteCheckObjectResults();

                                // Clear progress
                                QuizProgressSetting.instance.setQuiz_progress("");
                                QuizProgressSetting.instance.saveQuizProgress();
                            }
                        }).create()
                .show();
    }

    /**
     * Rebuilds the list from a locally saved form using the same drop-first-then-filter steps as
     * initActivity. It always attaches a new adapter, reusing the image options that initActivity
     * built.
     */
    private void refreshActivity(MPQ_DynamicFormBean obj) {
        if (obj.getFormprops() != null && !obj.getFormprops().equals("")) {
            MPQ_DynamicItemBean[] beans = CheckItemHelper.getCheckItemBeans2(obj.getFormprops());
            dynamicItemList = CheckItemHelper.getMenuList(beans);
        } else {
            MyToast.makeText(MPQ_ManageFormActivity.this, R.string.msg_download_form_failed,
                    Toast.LENGTH_SHORT).show();
        }
        dynamicItemList.remove(0);

        // Skip hidden items and group header rows without a label
        ArrayList<MPQ_DynamicItemBean> tempList = new ArrayList<MPQ_DynamicItemBean>();
        for (int i = 0; i < dynamicItemList.size(); i++) {
            MPQ_DynamicItemBean temp = dynamicItemList.get(i);
            if (temp.isHidden()
                    || (temp.getIsGroup().equals("Y") && temp.getPropindex() == 0 && (temp
                    .getProplabel() == null || "".equals(temp.getProplabel())))) {
                tempList.add(temp);
            }
        }
        dynamicItemList.removeAll(tempList);

        adapter = new MPQ_DynamicItemListAdapter(MPQ_ManageFormActivity.this,
                R.layout.mpc_checkitemlistitem_text, dynamicItemList, isEditable, options);
        dynamicitem_listview.setAdapter(adapter);
    }

    /**
     * Opens the editor that matches the item's input type, compared without regard to case. Types
     * not listed here, and read-only items, do nothing. Every editor uses request code 66, so its
     * result comes back through refreshCheckItem.
     */
    private void clickItem(int position) {
        boolean isReadonly = true;
        if (dynamicItemList.get(position).isEditable() && isEditable)
            isReadonly = false;

        if (!isReadonly) {
            if (dynamicItemList.get(position).getInputtype().equalsIgnoreCase("picture")) {
                Intent intent = new Intent(MPQ_ManageFormActivity.this,
                        MPQ_CheckItemSubmitImageActivity.class);
                intent.putExtra("checkitem", dynamicItemList.get(position));
                // The image editor receives a one-slot path array whose slot is empty.
                String[] imagepaths = new String[1];
                intent.putExtra("images", imagepaths);
                startActivityForResult(intent, 66);
            } else if (dynamicItemList.get(position).getInputtype().equalsIgnoreCase("decimal")
                    || dynamicItemList.get(position).getInputtype().equalsIgnoreCase("integer")
                    || dynamicItemList.get(position).getInputtype().equalsIgnoreCase("text")
                    || dynamicItemList.get(position).getInputtype().equalsIgnoreCase("input")) {
                Intent intent = new Intent(MPQ_ManageFormActivity.this,
                        MPQ_CheckItemSubmitTextActivity.class);
                intent.putExtra("checkitem", dynamicItemList.get(position));
                startActivityForResult(intent, 66);
            } else if (dynamicItemList.get(position).getInputtype().equalsIgnoreCase("select")) {
                Intent intent = new Intent(MPQ_ManageFormActivity.this,
                        MPQ_CheckItemSubmitSingleChoiceListActivity.class);
                intent.putExtra("checkitem", dynamicItemList.get(position));
                startActivityForResult(intent, 66);
            } else if (dynamicItemList.get(position).getInputtype().equalsIgnoreCase("checkbox")) {
                Intent intent = new Intent(MPQ_ManageFormActivity.this,
                        MPQ_CheckItemSubmitMultipleChoiceListActivity.class);
                intent.putExtra("checkitem", dynamicItemList.get(position));
                startActivityForResult(intent, 66);
            } else if (dynamicItemList.get(position).getInputtype().equalsIgnoreCase("date")) {
                Intent intent = new Intent(MPQ_ManageFormActivity.this,
                        MPQ_CheckItemSubmitDateActivity.class);
                intent.putExtra("checkitem", dynamicItemList.get(position));
                startActivityForResult(intent, 66);
            } else if (dynamicItemList.get(position).getInputtype().equalsIgnoreCase("time")) {
                Intent intent = new Intent(MPQ_ManageFormActivity.this,
                        MPQ_CheckItemSubmitTimeActivity.class);
                intent.putExtra("checkitem", dynamicItemList.get(position));
                startActivityForResult(intent, 66);
            }
        }
    }

    /**
     * Returns the first item whose optional flag is "M" and whose value is null or empty, or null
     * if there is none. For example, given items A ("O", ""), B ("M", "x") and C ("M", ""), it
     * returns C.
     */
    private MPQ_DynamicItemBean getEmptyCheckItemResult() {
        MPQ_DynamicItemBean checkItemBean = null;
        if (dynamicItemList != null && dynamicItemList.size() > 0) {
            for (int i = 0; i < dynamicItemList.size(); i++) {
                if (dynamicItemList.get(i).getOptional() != null
                        && !dynamicItemList.get(i).getOptional().equals("")) {
                    if (dynamicItemList.get(i).getOptional().equals("M")) {
                        if (dynamicItemList.get(i).getPropvalue() == null
                                || dynamicItemList.get(i).getPropvalue().equals("")) {
                            checkItemBean = dynamicItemList.get(i);
                            break;
                        }
                    }
                }
            }
        }
        return checkItemBean;
    }

    /**
     * Submits only when every mandatory field is filled. It loads the stored form row for this
     * form id and version, replaces its property string with the serialized list, and stamps the
     * current time as the row version. If the save succeeds, it records progress and opens the
     * next screen without resume mode.
     */
    private void saveFormData() {
        MPQ_DynamicItemBean checkItemBean = getEmptyCheckItemResult();
        if (checkItemBean == null) {
            MPQ_DynamicFormBean obj = MPQ_DynamicFormService.getDynamicForm(form.getCheckFormId(),
                    form.getCheckformrowversion());
            obj.setFormprops(CheckItemHelper.processListToString(dynamicItemList));
            obj.setRowversion(OFUtils.getCurrentDateTime());
            boolean flag = MPQ_DynamicFormService.saveDynamicFormData(obj);
            if (flag) {
                saveProgress(0, 0, 0, 0);
                nextStep(obj, false);
            }
        } else {
            // The message template's "XXX" placeholder is replaced with the label of the first
            // empty mandatory field.
            String message = getString(R.string.mpq_checkitem_empty_msg);
            MyToast.makeText(this, message.replace("XXX", checkItemBean.getProplabel()), Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Progress is stored as "type#step#object#question". When nothing is stored yet, "0#0#0#0" is
     * written whatever the arguments are.
     */
    private void saveProgress(int type_index, int step_index, int object_index, int question_index) {
        String quiz_progress = QuizProgressSetting.instance.getQuiz_progress();

        if (quiz_progress != null && !quiz_progress.equals("")) {
            String[] split = quiz_progress.split("#");
            String newProgress = new StringBuilder()
                    .append(type_index).append("#")
                    .append(step_index).append("#")
                    .append(object_index).append("#")
                    .append(question_index).toString();

            String[] split2 = newProgress.split("#");

            // Each marker is packed into one number, type×10^9 + step×10^6 + object×1000 +
            // question. For example, "0#2#1#5" becomes 2,001,005. This keeps the order correct
            // only while step, object and question stay below 1000 and the total fits in an int.
            // Both strings must have four '#'-separated parts.
            int o = Integer.parseInt(split[0]) * 1000 * 1000 * 1000
                    + Integer.parseInt(split[1]) * 1000 * 1000
                    + Integer.parseInt(split[2]) * 1000
                    + Integer.parseInt(split[3]);

            int n = Integer.parseInt(split2[0]) * 1000 * 1000 * 1000
                    + Integer.parseInt(split2[1]) * 1000 * 1000
                    + Integer.parseInt(split2[2]) * 1000
                    + Integer.parseInt(split2[3]);

            // The marker is overwritten only when the new value is not smaller, so recorded
            // progress never moves backwards. Saving "0#0#0#0" over 2,001,005 is skipped.
            if (n >= o) {
                QuizProgressSetting.instance.setQuiz_progress(newProgress);
                QuizProgressSetting.instance.saveQuizProgress();
            }
        } else {
            QuizProgressSetting.instance.setQuiz_progress("0#0#0#0");
            QuizProgressSetting.instance.saveQuizProgress();
        }
    }

    /**
     * Chooses the first quiz screen by skipping levels that hold a single placeholder entry named
     * "N.A.". A lone "N.A." type leads to the step list (110). A lone "N.A." step leads to the
     * object list (111). A lone "N.A." object leads straight to the questions (112). Anything else
     * opens the type list (109). isGotoNext adds the "gotoNext" flag and resume=true to whichever
     * screen is chosen.
     */
    private void nextStep(MPQ_DynamicFormBean obj, boolean isGotoNext) {
        MPC_CheckFormItemBean formObj = MPQ_QuizService.getQuizFormBeans(obj.getCheckFormId());

        // The destination uses fixed id and code "1", and takes its name and date range from the
        // quiz form.
        VP_DestinationBean destinationBean = new VP_DestinationBean();
        destinationBean.setDestinationId("1");
        destinationBean.setDestinationCode("1");
        destinationBean.setDestinationName(formObj.getCheckFormName());
        destinationBean.setVpStartDate(formObj.getStartDate());
        destinationBean.setVpEndDate(formObj.getEndDate());

        List<MPC_CheckTypeItemBean> typeList = CheckTypeHelper
                .getCheckTypeItemBeans(formObj.getCheckTypeList());

        if (typeList != null && typeList.size() == 1
                && typeList.get(0).getCheckTypeName().equals("N.A.")) {

            List<MPC_CheckStepItemBean> stepList = CheckStepHelper
                    .getCheckStepItemBeanList(typeList.get(0).getStepBeans());
            // Each step gets its check objects as an array built from the list that
            // initCheckObjectBeansFormStep returns.
            for (MPC_CheckStepItemBean temp : stepList) {
                ArrayList<MPC_CheckObjectBean> objList = MPC_CheckObjectBean.initCheckObjectBeansFormStep(typeList.get(0),
                        temp);
                MPC_CheckObjectBean[] arrays = new MPC_CheckObjectBean[objList.size()];
                for (int i = 0; i < objList.size(); i++) {
                    arrays[i] = objList.get(i);
                }
                temp.setObjectBeans(arrays);
            }

            if (stepList != null && stepList.size() == 1
                    && stepList.get(0).getCheckStepName().equals("N.A.")) {

                // check for current type and step ONLY has one object,
                // jump to question list directly
                ArrayList<MPC_CheckObjectBean> checkobjectlist = MPC_CheckObjectBean
                        .initCheckObjectBeansFormStep(typeList.get(0), stepList.get(0));
                if (checkobjectlist != null && checkobjectlist.size() == 1
                        && checkobjectlist.get(0).getObjName().equals("N.A.")) {
                    Intent intent = new Intent(MPQ_ManageFormActivity.this,
                            MPQ_QuizQuestionActivity.class);
                    intent.putExtra("title", title);
                    intent.putExtra("destinationBean", destinationBean);
                    intent.putExtra("typeObj", typeList.get(0));
                    intent.putExtra("typeIndex", 0);
                    intent.putExtra("stepObj", stepList.get(0));
                    intent.putExtra("stepIndex", 0);
                    intent.putExtra("objectObj", checkobjectlist.get(0));
                    intent.putExtra("objectIndex", 0);

                    if (isGotoNext) {
                        intent.putExtra("flag", "gotoNext");
                        intent.putExtra("resume", true);
                    }

                    startActivityForResult(intent, 112);
                } else {
                    Intent intent = new Intent(MPQ_ManageFormActivity.this,
                            MPQ_QuizObjectListActivity.class);
                    intent.putExtra("title", title);
                    intent.putExtra("destinationBean", destinationBean);
                    intent.putExtra("typeObj", typeList.get(0));
                    intent.putExtra("typeIndex", 0);
                    intent.putExtra("stepObj", stepList.get(0));
                    intent.putExtra("stepIndex", 0);

                    if (isGotoNext) {
                        intent.putExtra("flag", "gotoNext");
                        intent.putExtra("resume", true);
                    }

                    startActivityForResult(intent, 111);
                }
            } else {
                Intent intent = new Intent(MPQ_ManageFormActivity.this,
                        MPQ_QuizStepListActivity.class);
                intent.putExtra("title", title);
                intent.putExtra("destinationBean", destinationBean);
                intent.putExtra("typeObj", typeList.get(0));
                intent.putExtra("typeIndex", 0);

                if (isGotoNext) {
                    intent.putExtra("flag", "gotoNext");
                    intent.putExtra("resume", true);
                }

                startActivityForResult(intent, 110);
            }
        } else {
            Intent intent = new Intent(MPQ_ManageFormActivity.this,
                    MPQ_QuizTypeListActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("checkformid", obj.getCheckFormId());

            if (isGotoNext) {
                intent.putExtra("flag", "gotoNext");
                intent.putExtra("resume", true);
            }

            startActivityForResult(intent, 109);
        }
    }

    /**
     * Has the public void (View) signature that Android's XML onClick attribute requires. The left
     * title button closes with RESULT_OK. Submit does nothing until a form with a non-empty id has
     * loaded.
     */
    public void clickButton(View target) {
        if (target.getId() == R.id.titleLeftButton) {
            setResult(Activity.RESULT_OK);
            finish();
        } else if (target.getId() == R.id.submitButton) {
            if (form != null) {
                if (form.getFormId() != null && !form.getFormId().equals("")) {
                    saveFormData();
                }
            }
        }
    }

    /**
     * Back finishes with RESULT_OK, the same result the title button gives, instead of the default
     * cancelled result.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.setResult(Activity.RESULT_OK);
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Copies the edited value into every list item that has the same property key, because the
     * loop does not stop at the first match. If the returned item has options, the first option
     * whose code equals the new value is marked "Y", on the option list CheckItemHelper builds
     * from the returned bean. An empty code is never marked.
     */
    private void refreshCheckItem(Intent data) {
        Bundle bundle = data.getExtras();
        if (bundle != null) {

            int i = 0;
            MPQ_DynamicItemBean checkItemBean = (MPQ_DynamicItemBean) bundle
                    .getSerializable("checkitem");
            if (checkItemBean != null) {
                for (i = 0; i < dynamicItemList.size(); i++) {
                    MPQ_DynamicItemBean temp = dynamicItemList.get(i);
                    if (temp.getPropkey().equals(checkItemBean.getPropkey())) {
                        if (temp.getPropvalue() == null
                                || !temp.getPropvalue().equals(checkItemBean.getPropvalue()))
                            temp.setPropvalue(checkItemBean.getPropvalue());
                    }
                }

                if (checkItemBean.getItemOptionBeans() != null
                        && checkItemBean.getItemOptionBeans().length > 0) {
                    ArrayList<MPC_CheckItemSubOptionBean> menulist = CheckItemHelper
                            .getSubOptionList(checkItemBean);
                    for (i = 0; i < menulist.size(); i++) {
                        if (menulist.get(i).getCode().equals(checkItemBean.getPropvalue())) {
                            if (menulist.get(i).getCode() != null
                                    && !menulist.get(i).getCode().equals("")) {
                                menulist.get(i).setChecked("Y");
                            }
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * A result code of 999 is passed up unchanged, together with its data, and this screen
     * finishes, so a deeper screen can close the whole chain. Results from the quiz screens
     * (109–112) are acted on only in that case.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 999) {
            this.setResult(resultCode, data);
            finish();
        } else if (requestCode == 66) {
            // An editor closed without data leaves the list unchanged.
            if (data != null) {
                refreshCheckItem(data);
                adapter.notifyDataSetChanged();
            }
        } else if (requestCode == 69) {
            // handle scan result
            if (resultCode == RESULT_OK) {
                String contents = data.getStringExtra("SCAN_RESULT");
                String format = data.getStringExtra("SCAN_RESULT_FORMAT");
                byte[] rawBytes = data.getByteArrayExtra("SCAN_RESULT_BYTES");
                int intentOrientation = data.getIntExtra("SCAN_RESULT_ORIENTATION",
                        Integer.MIN_VALUE);
                // Integer.MIN_VALUE serves as the "absent" default, so a missing orientation extra
                // becomes null instead of a real angle.
                Integer orientation = (intentOrientation == Integer.MIN_VALUE) ? null
                        : intentOrientation;
                String errorCorrectionLevel = data.getStringExtra("SCAN_RESULT_ERROR_CORRECTION_LEVEL");

                // A successful scan only redraws the list.
                adapter.notifyDataSetChanged();
            }
        }
    }
}
