/*
 * Shows a check item's sub-options as a single-choice list and returns the item with the chosen
 * option's code stored as its value. onCreate reads the item from the "checkitem" extra, builds
 * the option list through CheckItemHelper, marks the current or default option, and attaches the
 * adapter. A tap, the title's left button and the back key all lead to backEvent. backEvent writes
 * the checked option's code into the item and finishes with RESULT_OK. The menulist entries are
 * shared with the adapter, so their checked flags hold the selection.
 */
package com.drasania.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.drasania.adapter.MPC_CheckItemSubmitSingleChoiceAdapter;
import com.drasania.common.BaseApplication;
import com.drasania.model.MPC_CheckItemSubOptionBean;
import com.drasania.model.MPQ_DynamicItemBean;
import com.drasania.mpccore.R;
import com.drasania.utils.CheckItemHelper;
import com.drasania.utils.ResoureExchange;

import java.util.ArrayList;

public class MPQ_CheckItemSubmitSingleChoiceListActivity extends Activity {

	private MPQ_DynamicItemBean checkItemBean;
	private ArrayList<MPC_CheckItemSubOptionBean> menulist;
	private MPC_CheckItemSubmitSingleChoiceAdapter listadapter;
	private ListView listview;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title must be requested before setContentView; its layout is then set
		// afterwards with setFeatureInt.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.mpq_checkitem_submit_listchoice);
		int customTitleLayoutId=R.layout.mpl_title;
		// A non-empty "title_style" metadata value replaces the default title layout with the
		// layout ResoureExchange resolves from that name.
		String style = BaseApplication.instance.getMetaDataValueFromAppByKey("title_style");
		if(style!=null && !"".equals(style)){
			customTitleLayoutId = ResoureExchange.getInstance(this).getLayoutId(style);
		}
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, customTitleLayoutId);

		TextView title = (TextView) findViewById(R.id.titleText);
		ImageView rightImageButton = (ImageView) findViewById(R.id.titleRightButton);
		rightImageButton.setVisibility(View.INVISIBLE);

		// ===========Check Item Info
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			// 检查项属性
			checkItemBean = (MPQ_DynamicItemBean) bundle
					.getSerializable("checkitem");
			if (checkItemBean != null) {
				title.setText(checkItemBean.getProplabel());
				
			}
		}

		listview = (ListView) findViewById(R.id.mpc_checkitem_submit_listchoice_listview);

		// ==============Get Checked Status and set menulist
		menulist = CheckItemHelper.getSubOptionList(checkItemBean);
		updateVisitedStatus();

		// With no options no adapter is set, so the list stays empty.
		if (menulist != null && menulist.size() > 0)
		{
			listadapter = new MPC_CheckItemSubmitSingleChoiceAdapter(this,R.layout.mpc_checkitem_submit_listchoice_singlelistitem, menulist);
			listview.setAdapter(listadapter);
		}
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				itemClick(arg1, arg2);
			}
		});
	}

	/**
	 * Marks the first option whose code equals the item's stored value. The default value is the
	 * target only when the stored value is null or empty. The loop stops at the first match and
	 * never sets any flag to "N". For example, a value of "B" over options A, B and C checks B and
	 * leaves A and C as they were.
	 */
	private void updateVisitedStatus() {
		for (int i = 0; i < menulist.size(); i++) {
			MPC_CheckItemSubOptionBean object = (MPC_CheckItemSubOptionBean) menulist
					.get(i);
			if (checkItemBean.getPropvalue() != null
					&&!checkItemBean.getPropvalue().equals("")){
				if (object.getCode().equals(checkItemBean.getPropvalue()))
				{
					object.setChecked("Y");
					break;
				}
			
			}else{
				if (checkItemBean.getDefaultValue() != null
				&&!checkItemBean.getDefaultValue().equals(""))
				{
					if (object.getCode().equals(checkItemBean.getDefaultValue()))
						{
						object.setChecked("Y");
						break;
						}
				}
			}
		}
	}

	private void itemClick(View arg1, int arg2) {

		RadioButton radioButton = (RadioButton) arg1
				.findViewById(R.id.mpc_checkitem_submit_listchoice_listitem_radiobutton);
		// Checks the tapped row's radio button at once, so the choice shows before the activity
		// closes.
		if (!radioButton.isChecked()) {
			radioButton.toggle();
		}

		// Only the row at the tapped position keeps "Y", so exactly one option is checked when
		// backEvent reads the list.
		for (int i = 0; i < menulist.size(); i++) {
			if (i != arg2) {
				menulist.get(i).setChecked("N");
			} else {
				menulist.get(i).setChecked("Y");
			}
		}

		listadapter.notifyDataSetChanged();

		backEvent();

	}

	/**
	 * Stores the code of the first option flagged "Y"; with no options or none checked, the value
	 * becomes the empty string.
	 */
	private void setResultToCheckItem() {
		String selectedString=null;
		if (menulist != null && menulist.size() > 0) {
			
			for (int i = 0; i < menulist.size(); i++)
			{
				if (menulist.get(i).getChecked().equals("Y"))
				{
				selectedString = menulist.get(i).getCode();
				break;
				}
			}

		}
		if (selectedString !=null)
		{
			checkItemBean.setPropvalue(selectedString);
		}else
		{
			checkItemBean.setPropvalue("");
		}
	}

	/**
	 * Back Event
	 */
	private void backEvent() {

		// ===============================================
		// Set Result Back to Check Page
		// ===============================================
		setResultToCheckItem();

		// The selection is written before this result is sent, so leaving by back or by the title
		// button also saves it.
		Intent intent = new Intent();
		intent.putExtra("checkitem", checkItemBean);
		this.setResult(Activity.RESULT_OK, intent);
		this.finish();
	}

	/**
	 * Click Button Listener
	 * 
	 * @param v
	 */
	public void clickButton(View v) {
		int buttontID = v.getId();
		if (buttontID == R.id.titleLeftButton) {
			backEvent();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming back here makes the activity return the selection instead of closing with no
		// result.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backEvent();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
