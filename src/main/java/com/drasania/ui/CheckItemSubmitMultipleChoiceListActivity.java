/*
 * Shows the item's sub-options as a checkbox list, pre-checks those whose code appears in the
 * stored propvalue, or in the default value when propvalue is empty, and on leaving writes the
 * checked codes back as propvalue joined by "[OF]". menulist holds the options with their "Y"/"N"
 * checked flags; the adapter renders it and row clicks update it. Every exit, by either title
 * button or the back key, saves the selection and returns the item with RESULT_OK.
 */
package com.drasania.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drasania.adapter.CheckItemSubmitMultipleChoiceAdapter;
import com.drasania.common.BaseApplication;
import com.drasania.model.CheckItemSubOptionBean;
import com.drasania.model.DynamicItemBean;
import com.drasania.mpcontentcore.R;
import com.drasania.utils.DynamicItemHelper;
import com.drasania.utils.OFUtils;
import com.drasania.utils.ResoureExchange;

import java.util.ArrayList;

public class CheckItemSubmitMultipleChoiceListActivity extends Activity {
	
	private DynamicItemBean checkItemBean=null;
    	
	private ListView listview;
	private CheckItemSubmitMultipleChoiceAdapter listadapter;			
	private ArrayList<CheckItemSubOptionBean> menulist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.checkitem_submit_listchoice);
		
		int titleStyle=R.layout.mpl_title;
        String layoutstyle = BaseApplication.instance.getMetaDataValueFromAppByKey("title_style");
        if(layoutstyle!=null && !"".equals(layoutstyle)){
			titleStyle=ResoureExchange.getInstance(this).getLayoutId(layoutstyle);
		}
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,titleStyle);
		

        //title
    	TextView titleText = (TextView) findViewById(R.id.titleText);
    	
    	ImageView titleRightButton=(ImageView) findViewById(R.id.titleRightButton);
    	titleRightButton.setVisibility(View.VISIBLE);
    	titleRightButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_save));
        
    	// Replaced a few lines below by the option list DynamicItemHelper builds from the item.
    	menulist = new ArrayList<CheckItemSubOptionBean>();
    	
        Bundle bundle = this.getIntent().getExtras();
        if(bundle!=null){
        	this.checkItemBean=(DynamicItemBean)bundle.getSerializable("checkitem");
        	if (checkItemBean!=null) {
        		titleText.setText(checkItemBean.getProplabel());
			}
        }
        
        listview = (ListView) findViewById(R.id.checkitem_submit_listchoice_listview);
        menulist = DynamicItemHelper.getSubOptionList(checkItemBean);
        
        this.initActivity();
    }
    
    /**
     * Checked flags are set before the adapter is created so the first render shows them. With an
     * empty list no adapter is set, but the click listener is still attached.
     */
    private void initActivity(){
    	this.updateVisitedStatus();
		if (menulist != null && menulist.size() > 0) {
			listadapter = new CheckItemSubmitMultipleChoiceAdapter(this, R.layout.checkitem_submit_listchoice_multiplelistitem,menulist);

			listview.setAdapter(listadapter);
		}
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				itemClick(view,position);
			}});
    }
    
    
    /**
     * An option is marked "Y" when its code equals any piece breakStr2Array makes of propvalue
     * with the "[OF]" delimiter, the same delimiter setResultToCheckItem joins with. Options with
     * no match keep their current flag. A non-empty propvalue always takes priority over the
     * default value.
     */
    private void updateVisitedStatus(){
    	for (int i = 0; i < menulist.size(); i++) {
			CheckItemSubOptionBean item=menulist.get(i);
			if (checkItemBean.getPropvalue()!=null && !checkItemBean.getPropvalue().equals("")) {
				String results[] = OFUtils.breakStr2Array(checkItemBean.getPropvalue(), "[OF]");
				if (results != null) {
					for (int j = 0; j < results.length; j++) {
						if (item.getCode().equals(results[j])){
							item.setChecked("Y");
							break;
						}
					}
				}
			}else{
				String defaultresults[] = OFUtils.breakStr2Array(checkItemBean.getDefaultValue(), "[OF]");
				if (defaultresults != null) {
					for (int j = 0; j < defaultresults.length; j++) {
						if (item.getCode().equals(defaultresults[j])){
							item.setChecked("Y");
							break;
						}
					}
				}
			}
		}
    }
	
	/**
	 * Toggles the row's checkbox itself, mirrors its new state into menulist as "Y" or "N", then
	 * refreshes the list.
	 */
	private void itemClick(View view,int position){
		CheckBox chk=(CheckBox)view.findViewById(R.id.checkitem_submit_listchoice_listitem_checkbox);
		chk.toggle();
		
		if (chk.isChecked()) {
			menulist.get(position).setChecked("Y");
		}else{
			menulist.get(position).setChecked("N");
		}
		listadapter.notifyDataSetChanged();
    }
	
    /**
     * Joins the codes of checked options with "[OF]" in list order, e.g. options A and C checked
     * give "A[OF]C". With no options or nothing checked, propvalue becomes an empty string.
     */
    private void setResultToCheckItem() {
    	String result = null;
    	if (menulist != null && menulist.size() > 0) {
    		result = "";
			for (int i = 0; i < menulist.size(); i++) {
				if (menulist.get(i).getChecked().equals("Y")) {
					if(result.equals(""))
						result = menulist.get(i).getCode();
					else
						result +="[OF]" +menulist.get(i).getCode();
				}
			}
    	}
    	if (result!=null && !result.equals("")) {
    		checkItemBean.setPropvalue(result);
    	}else{
    		checkItemBean.setPropvalue("");
    	}
	}
	
	/**
	 * Saves the selection before building the result, so every way of leaving commits it.
	 */
	private void backEvent(){
		this.setResultToCheckItem();
		Intent intent = new Intent();
        intent.putExtra("checkitem", checkItemBean);
        setResult(RESULT_OK, intent);
        this.finish();
	}
	
	/**
	 * Both title buttons do the same thing: save the selection and return.
	 */
	public void clickButton(View v) {
		if (v.getId() == R.id.titleLeftButton) {
			this.backEvent();
		}else if (v.getId() == R.id.titleRightButton) {
			this.backEvent();
		}
	}
	
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.backEvent();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
	
}
