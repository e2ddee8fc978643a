/*
 * Edits a multiple-choice check item passed in the "checkitem" extra. It lists the item's
 * sub-options with checkboxes, which start out ticked when their code is in the item's current
 * value or, if that is empty, in its default value. Values hold option codes separated by "[OF]".
 * Every exit path, whether the back key or the left or right title button, joins the ticked codes
 * into the item's value and returns the item with RESULT_OK.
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

import com.drasania.adapter.MPC_CheckItemSubmitMultipleChoiceAdapter;
import com.drasania.common.BaseApplication;
import com.drasania.model.MPC_CheckItemSubOptionBean;
import com.drasania.model.MPQ_DynamicItemBean;
import com.drasania.mpccore.R;
import com.drasania.utils.CheckItemHelper;
import com.drasania.utils.OFUtils;
import com.drasania.utils.ResoureExchange;

import java.util.ArrayList;

public class MPQ_CheckItemSubmitMultipleChoiceListActivity extends Activity {
	
	private ListView listview;
	private MPC_CheckItemSubmitMultipleChoiceAdapter listadapter;
	
	private ArrayList<MPC_CheckItemSubOptionBean> menulist;	
	private MPQ_DynamicItemBean checkItemBean;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.mpq_checkitem_submit_listchoice);
		int layout_id = R.layout.mpl_title;
		
		String title_style = BaseApplication.instance.getMetaDataValueFromAppByKey("title_style");
		if(title_style != null && !"".equals(title_style)){
			layout_id = ResoureExchange.getInstance(this).getLayoutId(title_style);
		}
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, layout_id);
		
		//title
		TextView title = (TextView)findViewById(R.id.titleText);
		ImageView titleRightButton = (ImageView) findViewById(R.id.titleRightButton);
		titleRightButton.setVisibility(View.VISIBLE);
		titleRightButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_save));
		
		menulist = new ArrayList<MPC_CheckItemSubOptionBean>();
		
		Bundle bundle = this.getIntent().getExtras();
		if(bundle != null) {
			checkItemBean = (MPQ_DynamicItemBean)bundle.getSerializable("checkitem");
			if(checkItemBean != null){
				title.setText(checkItemBean.getProplabel());
			}
		}
		
		//复选
		listview = (ListView)findViewById(R.id.mpc_checkitem_submit_listchoice_listview);		
		// The options come from CheckItemHelper; this activity only edits their checked flags.
		menulist = CheckItemHelper.getSubOptionList(checkItemBean);		
		
		initActivity();
	}
	
	private void initActivity() {		
		// Runs before the adapter exists, so the initial ticks are already in the models when the
		// rows are first drawn; it needs a non-null menulist and checkItemBean.
		updateVisitedStatus();
		if(menulist != null && menulist.size() > 0) {
			listadapter = new MPC_CheckItemSubmitMultipleChoiceAdapter(this, R.layout.mpc_checkitem_submit_listchoice_multiplelistitem, menulist);
			listview.setAdapter(listadapter);
		}
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				itemClick(view,position);					
			}
		});
	}
	
	private void updateVisitedStatus() {
		for(int i = 0; i < menulist.size(); i++) {
			MPC_CheckItemSubOptionBean object = menulist.get(i);				
			if(checkItemBean.getPropvalue() != null && !checkItemBean.getPropvalue().equals("")) {//用当前用户修改后的值
				// A value of "A[OF]C" splits into A and C, so only options with code A or C are
				// set to "Y"; others keep the flag they came with.
				String results[] = OFUtils.breakStr2Array(checkItemBean.getPropvalue(), "[OF]");
				if(results != null) {
					for(int j = 0; j < results.length; j++) {
						if(object.getCode().equals(results[j])) {
							object.setChecked("Y");
							break;
						}
					}
				}
			} else {//用默认值						
				// Used only when no user value is present, so an edited empty selection falls back
				// to the default on this pass.
				String defaultresults[] = OFUtils.breakStr2Array(checkItemBean.getDefaultValue(), "[OF]");
				if(defaultresults != null) {
					for(int j = 0; j < defaultresults.length; j++) {
						if(object.getCode().equals(defaultresults[j])) {
							object.setChecked("Y");
							break;
						}
					}
				}
			}
		}
	}
	
	private void itemClick(View view,int index) {
		CheckBox checkBox = (CheckBox)view.findViewById(R.id.mpc_checkitem_submit_listchoice_listitem_checkbox);
		// The row's checkbox is toggled first, and its new state is copied into the model so the
		// adapter redraws it consistently.
		checkBox.toggle();
		if(checkBox.isChecked()) {
			MPC_CheckItemSubOptionBean tempitem = menulist.get(index);
			tempitem.setChecked("Y");
		} else {
			MPC_CheckItemSubOptionBean tempitem = menulist.get(index);
			tempitem.setChecked("N");
		}
		listadapter.notifyDataSetChanged();
	}

	private void setResultToCheckItem() {
		String result = null;		
		// Ticked codes are joined in list order: codes A, B, C with A and C ticked give "A[OF]C".
		if(menulist != null && menulist.size() > 0) {
			result = "";
			for(int i = 0; i < menulist.size(); i++) {
				if(menulist.get(i).getChecked().equals("Y")) {
					if(result.equals(""))
						result = menulist.get(i).getCode();
					else
						result = result + "[OF]" + menulist.get(i).getCode();
				}
			}
		}		
		// No ticked options and an empty or null list both store "".
		if(result != null && !result.equals(""))
			checkItemBean.setPropvalue(result);
		else
			checkItemBean.setPropvalue("");
	}
	
	private void backEvent() {
		setResultToCheckItem();
		Intent retIntent = new Intent();
		retIntent.putExtra("checkitem", checkItemBean);
		setResult(RESULT_OK, retIntent);
		finish();
	}
	
	/**
	 * The two title buttons behave the same; both save the selection through backEvent.
	 */
	public void clickButton(View v) {
		if(v.getId() == R.id.titleLeftButton)
			backEvent();
		else if(v.getId() == R.id.titleRightButton) {
			backEvent();
		}
	}
		
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backEvent();
			ret = true;
		}
		else
			ret=super.onKeyDown(keyCode, event);
		return ret;
	}	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
