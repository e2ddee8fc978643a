/*
 * Shows a single-choice list of scores for one audit item and returns the chosen score to the
 * caller. onCreate builds the options from the "scoretype" and "scoredesc" extras into a fresh
 * check item bean, getMenuList copies them into the displayed list, and updateVisitedStatus
 * pre-checks the option matching the passed-in score or the default. A tap marks one option and
 * usually closes at once, but a type B option that needs input waits for a remark. backEvent turns
 * the checked option into the result string and returns it with the group index.
 */
package com.drasania.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.drasania.adapter.MPC_CheckItemSubmitSingleChoiceAdapter;
import com.drasania.model.MPC_CheckItemBean;
import com.drasania.model.MPC_CheckItemSubOptionBean;
import com.drasania.mpccore.R;
import com.drasania.utils.OFUtils;
import com.drasania.view.MyToast;

import java.util.ArrayList;

public class MPC_CheckObjectAuditListActivity extends Activity {
	private MPC_CheckItemBean checkItemBean;
	private TextView outletName;
	private ListView listview;
	private MPC_CheckItemSubmitSingleChoiceAdapter listadapter;
	private ArrayList<MPC_CheckItemSubOptionBean> menulist;
	/**
	 * Score passed in and, after a tap, the code of the tapped option; for type B a saved score
	 * has the form code|name|extra|remark.
	 */
	private String score;
	private EditText etRemark;
	private View btLayout;
	private String scoreType,scoreDesc;
	/**
	 * Read from the extras and echoed back unchanged in the result intent.
	 */
	private int groupIndex;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mpc_checkitem_submit_listchoice);
		outletName = (TextView) findViewById(R.id.mpc_checkitem_dialog_title);
		
		Bundle bundle = getIntent().getExtras();
    	if (bundle != null) {
    		String title = bundle.getString("title");
    		score = bundle.getString("score");
    		groupIndex = bundle.getInt("groupindex");
    		outletName.setText(title);
    		scoreType=bundle.getString("scoretype");
    		scoreDesc=bundle.getString("scoredesc");
			
    	}
		
		etRemark = (EditText)findViewById(R.id.mpc_checkitem_submit_text);
    	btLayout = (View)findViewById(R.id.mpc_checkitem_submit_btlayout);
    
		checkItemBean = new MPC_CheckItemBean();		
		// Type A: scoreDesc is "min,max,step,weight" and yields one option per step from min
		// upward, e.g. "0,10,5,1" gives (10-0)/5+1 = 3 options with codes 0, 5 and 10; with
		// "0,9,5,1" the count is 9/5+1 = 2, so the list stops at 5, the last value not above max.
		if (scoreType!=null&&scoreType.equalsIgnoreCase("A")) {
			String []strs=OFUtils.breakStr2Array(scoreDesc, ",");
			int min=Integer.parseInt(strs[0]);
			int max=Integer.parseInt(strs[1]);
			int step=Integer.parseInt(strs[2]);
			float weight=Float.parseFloat(strs[3]);
			int num=(max-min)/step+1;
			MPC_CheckItemSubOptionBean[] itemOptionBeans = new MPC_CheckItemSubOptionBean[num];
			for (int i = 0; i < num; i++) {
				itemOptionBeans[i] = new MPC_CheckItemSubOptionBean();
				itemOptionBeans[i].setCode(""+(min+i*step));
				itemOptionBeans[i].setName((min+i*step)+getString(R.string.mpc_checkobject_audit_points));
			}
			checkItemBean.setItemOptionBeans(itemOptionBeans);
			checkItemBean.setResult(score);
		}
		if (scoreType!=null&&scoreType.equalsIgnoreCase("B")) {
			// Type B: scoreDesc holds ";"-separated options, each "code|name|extra|needInput", and
			// each option must have all four fields.
			String []strs=OFUtils.breakStr2Array(scoreDesc, ";");
			MPC_CheckItemSubOptionBean[] itemOptionBeans = new MPC_CheckItemSubOptionBean[strs.length];
			for (int i = 0; i < strs.length; i++) {
				String[] models=OFUtils.breakStr2Array(strs[i], "|");
				itemOptionBeans[i] = new MPC_CheckItemSubOptionBean();
				itemOptionBeans[i].setCode(models[0]);
				itemOptionBeans[i].setName(models[1]);
				itemOptionBeans[i].setExtra(models[2]);
				itemOptionBeans[i].setNeedInput(models[3]);
			}
			checkItemBean.setItemOptionBeans(itemOptionBeans);
			checkItemBean.setResult(score);
		}
		
		this.listview = (ListView) findViewById(R.id.mpc_checkitem_submit_listchoice_listview);
		this.menulist = getMenuList();
		updateVisitedStatus();
		if (menulist != null && menulist.size() > 0) {
			listadapter = new MPC_CheckItemSubmitSingleChoiceAdapter(this,
					R.layout.mpc_checkitem_submit_listchoice_singlelistitem, menulist);
			listview.setAdapter(listadapter);
		}
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				itemClick(arg1, arg2);
			}
		});
	}

	/**
	 * Adds the same option objects the bean holds, so checked flags set later change the bean's
	 * options too; with no options the list is empty.
	 */
	private ArrayList<MPC_CheckItemSubOptionBean> getMenuList() {
		ArrayList<MPC_CheckItemSubOptionBean> list = new ArrayList<MPC_CheckItemSubOptionBean>();
		if (checkItemBean == null || checkItemBean.getItemOptionBeans() == null) {
			return list;
		} else {
			for (int i = 0; i < checkItemBean.getItemOptionBeans().length; i++) {
				MPC_CheckItemSubOptionBean bean = checkItemBean.getItemOptionBeans()[i];
				list.add(bean);
			}
		}
		return list;
	}

	/**
	 * For type B the stored result is split on "|", its first field taken as the selected code and
	 * its fourth as the remark. With a stored code, the first option with that code is checked
	 * and, if it needs input, the remark area is shown; with no stored code, the option equal to
	 * the item's default value is checked instead.
	 */
	private void updateVisitedStatus() {
		String res = null;
		if (scoreType.equals("A")) {
			res = checkItemBean.getResult();
		} else if (scoreType.equals("B")) {
			String results[] = OFUtils.breakStr2Array(checkItemBean.getResult(), "|");
			if (results != null) {
				res = results[0];
				etRemark.setText(results[3]);				
			}
		}
		
		for (int i = 0; i < menulist.size(); i++) {
			MPC_CheckItemSubOptionBean object = menulist.get(i);
			if (res != null && !res.equals("")) {
				if (object.getCode().equals(res)) {
					object.setChecked("Y");
					if(menulist.get(i).getNeedInput().equals("Y")){
						etRemark.setVisibility(View.VISIBLE);
						btLayout.setVisibility(View.VISIBLE);
					}
					break;
				}				
			} else {
				if (checkItemBean.getDefaultValue() != null && !checkItemBean.getDefaultValue().equals("")) {
					if (object.getCode().equals(checkItemBean.getDefaultValue())) {
						object.setChecked("Y");
						break;
					}
				}				
			}
		}
	}

	/**
	 * Checks the tapped row's radio button at once, before the adapter redraws from the flags set
	 * below.
	 */
	private void itemClick(View view, int index){
		RadioButton radioButton = (RadioButton) view.findViewById(R.id.mpc_checkitem_submit_listchoice_listitem_radiobutton);
		if (!radioButton.isChecked()) {
			radioButton.toggle();
		}
		// 遍历全部，将不是点击的Radio设置为未选中状态，点击的设置为选中状态
		for (int i = 0; i < menulist.size(); i++) {
			if (i != index) {
				menulist.get(i).setChecked("N");
			} else {
				menulist.get(i).setChecked("Y");
				score=menulist.get(i).getCode();
			}
		}
		listadapter.notifyDataSetChanged();
		// A type B option needing input keeps the screen open for a remark sent through the submit
		// button; any other choice clears the remark, hides the input area and returns
		// immediately.
		if (scoreType.equals("B")) {
			if (menulist.get(index).getNeedInput().equals("Y")) {
			etRemark.setHint(R.string.mpc_audit_remark_hint);
			etRemark.setVisibility(View.VISIBLE);
			btLayout.setVisibility(View.VISIBLE);
			}
            else {
			etRemark.setText(null);  
			etRemark.setVisibility(View.GONE);
			btLayout.setVisibility(View.GONE);
			backEvent(new Intent());
            }
		}
		else {
			backEvent(new Intent());
		}	
	}
	
	/**
	 * Builds the result from the first checked option: for type A just its code; for type B
	 * "code|name|extra|" plus the remark with every "|" removed so it still splits into four
	 * fields, e.g. code 2, name Good, extra x and remark "a|b" give "2|Good|x|ab". With nothing
	 * checked the result is empty.
	 */
	private void setResultToCheckItem() {
		String result = null;
		if (menulist != null && menulist.size() > 0) {
			for (int i = 0; i < menulist.size(); i++) {
				if (menulist.get(i).getChecked().equals("Y")) {
					if (scoreType.equals("A")){
						result = menulist.get(i).getCode();
						break;
					} else if (scoreType.equals("B")) {
						result = menulist.get(i).getCode() + "|" + menulist.get(i).getName() + "|" + menulist.get(i).getExtra() + "|";	
						if(etRemark.getText().toString() != null && !etRemark.getText().toString().equals("")){
							result += etRemark.getText().toString().replace("|", "");
						}
					}					
					break;
				}	
			}			
		}
		if (result != null) {
			checkItemBean.setResult(result);
		} else {
			checkItemBean.setResult("");
		}
	}

	/**
	 * A null intent (back button, cancel, back key) still sets RESULT_OK but sends no extras, so
	 * only the tap and submit paths deliver groupindex and score.
	 */
	private void backEvent(Intent intent) {
		setResultToCheckItem();
		if (intent != null) {
			intent.putExtra("groupindex",groupIndex);
			intent.putExtra("score",checkItemBean.getResult());
			setResult(RESULT_OK, intent);
		}
		else {
			setResult(RESULT_OK);
		}
		finish();
	}

	public void backClick(View target) {
		int id = target.getId();
		if (id == R.id.customer_title_back_btn) {
			backEvent(null);
		}
	}

	public void rightClick(View target) {
		int id = target.getId();
		if (id == R.id.customer_title_rightbutton) {
			
		}
	}

	public void submitClick(View target) {
		int id = target.getId();
		if (id == R.id.mpc_checkitem_submit_button) {
			// Submit needs a non-empty remark; without one a hint is shown and the screen stays
			// open.
			if(etRemark.getText().toString() != null && !etRemark.getText().toString().equals("")){
				backEvent(new Intent());
			}
			else {
				MyToast.makeText(MPC_CheckObjectAuditListActivity.this, R.string.mpc_audit_remark_hint, Toast.LENGTH_SHORT).show();
			}
		} else if (id == R.id.mpc_checkitem_submit_cancel) {
			backEvent(null);
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backEvent(null);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
