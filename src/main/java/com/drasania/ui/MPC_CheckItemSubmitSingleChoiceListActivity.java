/*
 * Shows a check item's option beans as a single-choice list and returns the chosen option's code
 * as the item result. On create, it copies the options into menulist and marks one option "Y": the
 * one matching the saved result or, when there is none, the default value. Then it binds the
 * adapter. A tap marks only that row "Y" and all others "N", then closes right away. Every exit
 * goes through backEvent, which writes the first "Y" code, or "" if none, into checkItemBean and
 * returns it with RESULT_OK.
 */
package com.drasania.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.drasania.adapter.MPC_CheckItemSubmitSingleChoiceAdapter;
import com.drasania.model.MPC_CheckItemBean;
import com.drasania.model.MPC_CheckItemSubOptionBean;
import com.drasania.model.MPC_CheckObjectBean;
import com.drasania.model.MPC_CheckStepItemBean;
import com.drasania.model.MPC_CheckTypeItemBean;
import com.drasania.model.VP_DestinationBean;
import com.drasania.mpccore.R;

import java.util.ArrayList;

public class MPC_CheckItemSubmitSingleChoiceListActivity extends Activity {
	
	private MPC_CheckObjectBean checkObjectBean;
	private MPC_CheckItemBean   checkItemBean;
	private MPC_CheckTypeItemBean checkTypeItemBean;
	private MPC_CheckStepItemBean  checkStepItemBean;
	private VP_DestinationBean destinationBean;
	
	private TextView outletName;
	private ListView listview;
	private MPC_CheckItemSubmitSingleChoiceAdapter listadapter;
	private ArrayList<MPC_CheckItemSubOptionBean> menulist;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mpc_checkitem_submit_listchoice);
		outletName = (TextView)findViewById(R.id.mpc_checkitem_dialog_title);
	
		Bundle bundle=getIntent().getExtras();
		if(bundle!=null){
			 destinationBean = (VP_DestinationBean)bundle.getSerializable("destination");
			 checkTypeItemBean =  (MPC_CheckTypeItemBean)bundle.getSerializable("checktype");
			 checkStepItemBean =  (MPC_CheckStepItemBean)bundle.getSerializable("checkstep");
			 checkObjectBean =  (MPC_CheckObjectBean)bundle.getSerializable("checkobject");
			 checkItemBean =  (MPC_CheckItemBean)bundle.getSerializable("checkitem");
			 if(checkItemBean!=null){
					outletName.setText(checkItemBean.getItemName());
				}
		
		}
		listview = (ListView)findViewById(R.id.mpc_checkitem_submit_listchoice_listview);
		// getMenuList never returns null; with no options it returns an empty list.
		menulist = getMenuList();
		// Must run after menulist is filled; it sets at most one row to "Y", stops at the first
		// match and leaves other rows' flags as they arrived.
		updateVisitedStatus();
		// The adapter is only created when there are options, so an empty list shows no rows.
		if(menulist != null && menulist.size()>0){
			listadapter = new MPC_CheckItemSubmitSingleChoiceAdapter(this, R.layout.mpc_checkitem_submit_listchoice_singlelistitem, menulist);
			listview.setAdapter(listadapter);
		}
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				itemClick(view,position);
			}
		});
	}
	
	//读取单选列表
	private ArrayList<MPC_CheckItemSubOptionBean> getMenuList(){
		ArrayList<MPC_CheckItemSubOptionBean> menulist = new ArrayList<MPC_CheckItemSubOptionBean>();
		if(checkItemBean != null && checkItemBean.getItemOptionBeans() != null){
			
			for(int i=0;i < checkItemBean.getItemOptionBeans().length; i++){
				MPC_CheckItemSubOptionBean bean = checkItemBean.getItemOptionBeans()[i];
				menulist.add(bean);
			}
		}
		return menulist;
	}
	
	private void updateVisitedStatus(){
		for(int i=0 ; i < menulist.size();i++){
			MPC_CheckItemSubOptionBean object = menulist.get(i);
			// A saved result takes priority over the default: with result "B" and default "A",
			// only the row with code "B" is marked.
			if(checkItemBean.getResult() != null && !checkItemBean.getResult().equals("")){//已经有结果
				if(object.getCode().equals(checkItemBean.getResult()))
				{
					object.setChecked("Y");
					break;
				}
			}
			else{
				if(checkItemBean.getDefaultValue() != null   && !checkItemBean.getDefaultValue().equals("")){//默认值
					if(object.getCode().equals(checkItemBean.getDefaultValue()))
					{
						object.setChecked("Y");
						break;
					}
				}
			}
		}
	}
	
	/**
	 * index is the adapter position, which matches the menulist order.
	 */
	private void itemClick(View view,int index){
		RadioButton radioButton = (RadioButton)view.findViewById(R.id.mpc_checkitem_submit_listchoice_listitem_radiobutton);
		// Toggling only when unchecked keeps a tap on the selected row from unchecking it.
		if (!radioButton.isChecked()) {
			radioButton.toggle();
		}
		// After this loop exactly one row is "Y", the tapped one.
		for(int i=0;i<menulist.size();i++){
			if(i != index){
				menulist.get(i).setChecked("N");
			}
			else{
				menulist.get(i).setChecked("Y");
			}
		}
		listadapter.notifyDataSetChanged();
		// Selecting closes the screen at once; there is no separate confirm step.
		backEvent();
	}
	
	/**
	 * The first "Y" row wins; with none marked, the result becomes "".
	 */
	private void setResultToCheckItem(){
		String result = null;
		
		if(menulist != null && menulist.size()>0){
			for(int i=0;i < menulist.size();i++){
				if(menulist.get(i).getChecked().equals("Y")){
					result = menulist.get(i).getCode();
					break;
				}
			}
		}
		if(result != null){
			checkItemBean.setResult(result);
		}
		else{
			checkItemBean.setResult("");
		}
	}
	/**
	 * The result is written before the intent is built, so leaving by back without a tap returns
	 * the initially marked option's code, or "".
	 */
	private void backEvent(){
		setResultToCheckItem();
		Intent intent =new Intent();
		intent.putExtra("checkitem",checkItemBean);
		this.setResult(RESULT_OK, intent);	
		finish();
	}
	public void backClick(View argView) {
		if (argView.getId() == R.id.customer_title_back_btn) {
			backEvent();
		} 
	}

	public void rightClick(View argView) {
		if (argView.getId() == R.id.customer_title_rightbutton) {

		}
	}
	public boolean onKeyDown(int keyCode, KeyEvent event)   {  
	       boolean result;
	       switch (keyCode)  {
	       case KeyEvent.KEYCODE_BACK:
	    	   this.backEvent();
	           // Yes, we consumed this;
	           result = true;
	           break;
	       default:
	           // Call Activity.onKeyDown() for results we don't
	           // want to handle.
	           result = super.onKeyDown(keyCode, event);
	           break;
	       }
	       return result;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}	
}
