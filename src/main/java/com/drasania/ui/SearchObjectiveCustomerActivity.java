/*
 * Builds a search form for objective customers from server dictionary data and returns the user's
 * choices to the caller. onCreate requests the marketingsteps, products and clientlevels
 * dictionaries in one call. On status "0", downloadHandler stores the reply in dataList and
 * initActivity splits the entries by group, filling one radio group per dictionary. The search
 * button reads the checked button of each group through its tag and returns the choices and the
 * remark text as intent extras.
 */
package com.drasania.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.drasania.common.BaseApplication;
import com.drasania.common.SettingsModel;
import com.drasania.common.UserModel;
import com.drasania.http.HttpEngine;
import com.drasania.http.HttpMsg;
import com.drasania.http.HttpTaskPool;
import com.drasania.http.request.MPContent_Request;
import com.drasania.http.response.MPContent_Response;
import com.drasania.model.DictionaryDataModel;
import com.drasania.mpcontentcore.R;
import com.drasania.utils.ResoureExchange;
import com.drasania.view.MyToast;
import com.drasania.view.MyTransparentDialog;

import java.util.ArrayList;

public class SearchObjectiveCustomerActivity extends Activity {

    /**
     * Dictionary entries from the last reply, each carrying the name of the group it belongs to.
     */
    private ArrayList<DictionaryDataModel> dataList;
    private RadioGroup finished_step_group;
    private RadioGroup interview_product_group;
    private RadioGroup star_level_group;
    private EditText remark_txt;
    private Dialog waitBar;
    
    @SuppressLint("HandlerLeak")
	private Handler downloadHandler = new Handler() {

        // Handles the dictionary reply: what 1 carries the bytes under "resp" and what 2 means the
        // request failed; the wait dialog is dismissed before either case.
        @Override
        public void handleMessage(Message msg) {
            if (waitBar != null) {
                waitBar.dismiss();
            }
            if (msg.what == 1) {
            	dataList = MPContent_Response.parseDownloadDictionaryDataListResponseFromJson(msg.getData().getByteArray(
                        "resp"));
                // Stops here when the shared timeout and lockout check has dealt with the reply.
                if (MPContent_Response.handleTimeoutandLockout(SearchObjectiveCustomerActivity.this, HttpMsg.response_st, HttpMsg.response_msg)) {
                    return;
                }
                if (HttpMsg.response_st != null && !"".equals(HttpMsg.response_st)) {
                    if ("0".equals(HttpMsg.response_st)) {
                    	initActivity();
                    }else {
                        // 显示错误提示
                        MyToast.makeText(SearchObjectiveCustomerActivity.this, HttpMsg.response_msg, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // With no status, show the server message if present, otherwise the generic
                    // network error.
                    if (HttpMsg.response_msg != null && !HttpMsg.response_msg.equals("")) {
                        MyToast.makeText(SearchObjectiveCustomerActivity.this, HttpMsg.response_msg, Toast.LENGTH_SHORT).show();
                    } else {
                        MyToast.makeText(SearchObjectiveCustomerActivity.this,
                                R.string.network_error, Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (msg.what == 2) {
                MyToast.makeText(SearchObjectiveCustomerActivity.this, R.string.network_error, Toast.LENGTH_SHORT).show();
            }
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_search_objective_customer);
        int titleResId = R.layout.mpl_title;
    	String titleStyle = BaseApplication.instance.getMetaDataValueFromAppByKey("title_style");
    	if(titleStyle != null && !"".equals(titleStyle)){
    		titleResId = ResoureExchange.getInstance(SearchObjectiveCustomerActivity.this).getLayoutId(titleStyle);
    	}
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, titleResId);
        // Keeps the soft keyboard hidden when the form opens, even though the form has a remark
        // field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        TextView title_txt = (TextView)this.findViewById(R.id.titleText);
        title_txt.setText(R.string.button_search);
        ImageView right = (ImageView)findViewById(R.id.titleRightButton);
        right.setVisibility(View.INVISIBLE);
        finished_step_group = (RadioGroup) findViewById(R.id.finished_step_group);
        interview_product_group = (RadioGroup) findViewById(R.id.interview_product_group);
        star_level_group = (RadioGroup) findViewById(R.id.star_level_group);
        remark_txt = (EditText) findViewById(R.id.remark_txt);
        // One request names all three groups the form needs, so a single reply fills every radio
        // group.
        sendDownloadDataRequest("products[OF]clientlevels[OF]marketingsteps");
    }

    /**
     * Non-cancelable loading dialog that stays up until downloadHandler dismisses it.
     */
    private void showWaitBar() {
        waitBar = new MyTransparentDialog(this, getResources().getString(R.string.loading));
        waitBar.setCanceledOnTouchOutside(false); // 点击屏幕外dialog不消失
        waitBar.setCancelable(false); // 点击返回键dialog也不消失
        waitBar.show();
    }

    /*
     * 请求下载字典数据
     */
    private void sendDownloadDataRequest(String datakey) {
        showWaitBar();
        // The request carries the user's auto id and the group key; its reply goes to
        // downloadHandler.
        HttpEngine g_httpEngine = new HttpEngine(SettingsModel.instance.getService_Url(), MPContent_Request.getDownloadDateDictionaryFormJson_Request(UserModel.instance
                .getAutoId(), datakey), "POST", this);
        g_httpEngine.setHandlerType(0);
        g_httpEngine.setHttpListener(downloadHandler);
        HttpTaskPool.getInstance().submit(g_httpEngine);
    }
    
    @SuppressWarnings("deprecation")
	private void initActivity(){
		if(dataList != null && dataList.size() > 0){
	    	ArrayList<DictionaryDataModel> finishedStepList = new ArrayList<DictionaryDataModel>();
	    	ArrayList<DictionaryDataModel> productList = new ArrayList<DictionaryDataModel>();
	    	ArrayList<DictionaryDataModel> levelList = new ArrayList<DictionaryDataModel>();
    		for(int i = 0; i < dataList.size(); i++){
    			if(dataList.get(i).getGroup().equals("marketingsteps")){
    				finishedStepList.add(dataList.get(i));
    			}else if(dataList.get(i).getGroup().equals("products")){
    				productList.add(dataList.get(i));
    			}else if(dataList.get(i).getGroup().equals("clientlevels")){
    				levelList.add(dataList.get(i));
    			}
    		}

            RadioButton childView;
            DictionaryDataModel obj;
            finished_step_group = (RadioGroup) findViewById(R.id.finished_step_group);
            for(int i = 0; i < finishedStepList.size(); i++){
            	childView = (RadioButton)LayoutInflater.from(this).inflate(R.layout.listview_singlelist_item, null);
            	obj = (DictionaryDataModel)(finishedStepList.get(i));
            	// The childId doubles as the view id, so getCheckedRadioButtonId returns it for
            	// the chosen entry.
            	childView.setId(obj.getChildId());
            	childView.setTag(obj);
                childView.setText(obj.getChildName());
                finished_step_group.addView(childView);
            }
            interview_product_group = (RadioGroup) findViewById(R.id.interview_product_group);
            for(int i = 0; i < productList.size(); i++){
            	childView = (RadioButton)LayoutInflater.from(this).inflate(R.layout.listview_singlelist_item, null);
            	obj = (DictionaryDataModel)(productList.get(i));
            	childView.setId(obj.getChildId());
            	childView.setTag(obj);
                childView.setText(obj.getChildName());
                interview_product_group.addView(childView);
            }
            star_level_group = (RadioGroup) findViewById(R.id.star_level_group);
            for(int i = 0; i < levelList.size(); i++){
            	childView = (RadioButton)LayoutInflater.from(this).inflate(R.layout.listview_singlelist_item, null);
            	obj = (DictionaryDataModel)(levelList.get(i));
            	childView.setId(obj.getChildId());
            	childView.setTag(obj);
                childView.setText(obj.getChildName());
                star_level_group.addView(childView);
            }
            remark_txt = (EditText) findViewById(R.id.remark_txt);
		}
	}
    
    /**
     * The back button returns RESULT_CANCELED with no data. Search returns each choice as
     * childId#childName, for example childId 3 with name Gold gives 3#Gold, or an empty string
     * when that group has nothing checked; the remark is the raw text.
     */
    public void clickButton(View view){
    	if(view.getId() == R.id.titleLeftButton){
			this.setResult(RESULT_CANCELED);
			finish();
    	}else if(view.getId() == R.id.search_btn){
    		String remarkStr = remark_txt.getText().toString();
    		Intent intent = new Intent();
    		String finished_step = "";
    		// -1 is RadioGroup's value for no checked button; the lookup searches only this
    		// group's own buttons.
    		if(finished_step_group.getCheckedRadioButtonId() != -1){
	    		RadioButton rd = (RadioButton)finished_step_group.findViewById(finished_step_group.getCheckedRadioButtonId());
	    		finished_step = ((DictionaryDataModel)(rd.getTag())).getChildId() + "#" + ((DictionaryDataModel)(rd.getTag())).getChildName();
    		}
    		String interview_product = "";
    		if(interview_product_group.getCheckedRadioButtonId() != -1){
	    		RadioButton rd = (RadioButton)interview_product_group.findViewById(interview_product_group.getCheckedRadioButtonId());
	    		interview_product = ((DictionaryDataModel)(rd.getTag())).getChildId() + "#" + ((DictionaryDataModel)(rd.getTag())).getChildName();
    		}
    		String star_level = "";
    		if(star_level_group.getCheckedRadioButtonId() != -1){
	    		RadioButton rd = (RadioButton)star_level_group.findViewById(star_level_group.getCheckedRadioButtonId());
	    		star_level = ((DictionaryDataModel)(rd.getTag())).getChildId() + "#" + ((DictionaryDataModel)(rd.getTag())).getChildName();
    		}
    		// The caller reads these four extras by name, and each one is always present even when
    		// it is empty.
    		intent.putExtra("finished_step", finished_step);
    		intent.putExtra("interview_product", interview_product);
    		intent.putExtra("star_level", star_level);
    		intent.putExtra("remark", remarkStr);
		    setResult(RESULT_OK, intent);
	    	finish();
    	}
    }
}
