/*
 * Builds the target menu from a JSON "menuextra" extra and opens the matching screen when a row is
 * tapped. initConfig reads two visibility flags and three "[OF]"-joined strings that describe
 * subordinate levels, and initMenuList turns them into rows in a fixed order. handleClick maps a
 * row to one of four activities by its group code and level. Results from those screens come back
 * through onActivityResult, where only code 999 is passed up.
 */
package com.drasania.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.drasania.adapter.MPTS_TargetMenuListAdapter;
import com.drasania.model.MPTS_TargetMenuItemBean;
import com.drasania.psicore.R;
import com.drasania.utils.OFUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class MPTS_TargetMenuListActivity extends Activity {
	private ListView listview;
	private MPTS_TargetMenuListAdapter listadapter;
	private ArrayList<MPTS_TargetMenuItemBean> menulist;
	
	private String menuExtra;

	/**
	 * The default "1" keeps both sections when menuextra is missing or isn't valid JSON; valid
	 * JSON without the key yields "0" and hides the section.
	 */
	private String viewTarget = "1";
	private String viewTargetRate = "1";

	/**
	 * These three arrays are read in parallel, by the same index, in initMenuList.
	 */
	private String[] subMenuExtraNames;  //如果有下级，则显示下级的用户类型名
	private String[] subMenuNextIndexs;  //下级的级别值
	private String[] subMenuNeedByStores;  //下级的是否有所有下级标志

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);		
		setContentView(R.layout.mpts_targetmenulist);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.mpl_custom_title);
		TextView title = (TextView) findViewById(R.id.customer_title);

		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			String titlestr = bundle.getString("title");
			menuExtra = bundle.getString("menuextra");

			title.setText(titlestr);
		}
		
		Button backBtn = (Button)findViewById(R.id.customer_title_back_btn);
		backBtn.setVisibility(View.VISIBLE);
		
		listview = (ListView) findViewById(R.id.mpts_targetmenu_list);
		menulist = new ArrayList<MPTS_TargetMenuItemBean>();
		// initConfig must run before initMenuList, which reads the flags and arrays it sets.
		initConfig();
		initMenuList();
		updateVisitedStatus();
		if(menulist != null){
			listadapter = new MPTS_TargetMenuListAdapter(this,
					R.layout.mpts_targetmenu_listitem, menulist);
			listview.setAdapter(listadapter);
		}
		// position indexes menulist directly, since the adapter shows the rows in list order.
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				handleClick(position);
			}
		});
	}


	/**
	 * Parse errors are swallowed, so any field assigned before a throw keeps its new value and the
	 * rest keep their defaults.
	 */
	private void initConfig () {
		if (menuExtra != null) {
			try {
				JSONObject	obj = new JSONObject(menuExtra);

				viewTarget = obj.optString("viewtarget", "0");
				viewTargetRate = obj.optString("viewtargetrate", "0");
				
				// A missing or empty submenuname leaves the arrays null, so no subordinate rows
				// are added. When it is present, "categorypath" and "bystore" are required,
				// because getString throws when they are absent.
				String submenunames = obj.optString("submenuname", null);
				if(submenunames!=null&&!submenunames.equals("")){
					subMenuExtraNames = OFUtils.breakStr2Array(submenunames, "[OF]");
						// 拆分参数
					subMenuNextIndexs = OFUtils.breakStr2Array(obj.getString("categorypath"), "[OF]");
					subMenuNeedByStores = OFUtils.breakStr2Array(obj.getString("bystore"), "[OF]");
					
				}
				
			} catch (Exception e) {
				//JSON转换异常什么也不做
			}
		}
	}
	
	/**
	 * Row order is "my target", one row per subordinate name, then the same for completion rate.
	 * With names A and B and both flags "1", positions 0 to 5 are: mine, A, B, mine-rate, A-rate,
	 * B-rate. Level "0" marks own rows; subordinate rows take their level from subMenuNextIndexs.
	 */
	private void initMenuList() {		
		if (viewTarget != null && viewTarget.equals("1")) {
			MPTS_TargetMenuItemBean object = new MPTS_TargetMenuItemBean();
			object.setMenuname(getString(R.string.mpts_mytarget));
			object.setMenuGroupCode("viewtarget");
			object.setMenuNextLevel("0");
			object.setMenuExtraName(null);
			menulist.add(object);
			
			//下级多用户类型
			if(subMenuExtraNames != null){
				// Reads all three arrays at index i, so each must split into at least as many
				// parts as there are names.
				for (int i = 0; i < subMenuExtraNames.length; i++) {
					MPTS_TargetMenuItemBean	obj = new MPTS_TargetMenuItemBean();
					// Replaces every literal "usertype" in the string resource with this level's
					// name.
					obj.setMenuname(getString(R.string.mpts_subtarget).replace("usertype", subMenuExtraNames[i]));
					obj.setMenuGroupCode("viewtarget");  // 各个级别下级都是这个模块
					obj.setMenuNextLevel(subMenuNextIndexs[i]);  // 各个级别的下级值分别是.
					obj.setMenuExtraName(subMenuExtraNames[i]);  // 显示下级的用户类型名
					obj.setMenuNeedByStore(subMenuNeedByStores[i]);  // 显示下级的是否按所有下级
					menulist.add(obj);
				}
			}
			
		}	
		
		if (viewTargetRate != null && viewTargetRate.equals("1")) {
			MPTS_TargetMenuItemBean object = new MPTS_TargetMenuItemBean();
			object.setMenuname(getString(R.string.mpts_mytarget_completerate));
			object.setMenuGroupCode("viewtargetrate");
			object.setMenuNextLevel("0");
			object.setMenuExtraName(null);
			menulist.add(object);
			
			//下级多用户类型
			if(subMenuExtraNames != null){
				for (int i = 0; i < subMenuExtraNames.length; i++) {
					MPTS_TargetMenuItemBean	obj = new MPTS_TargetMenuItemBean();
					obj.setMenuname(getString(R.string.mpts_subtarget_completerate).replace("usertype", subMenuExtraNames[i]));
					obj.setMenuGroupCode("viewtargetrate");  // 各个级别下级都是这个模块
					obj.setMenuNextLevel(subMenuNextIndexs[i]);
					obj.setMenuExtraName(subMenuExtraNames[i]);  // 显示下级的用户类型名
					obj.setMenuNeedByStore(subMenuNeedByStores[i]);  // 显示下级的是否按所有下级
					menulist.add(obj);
				}
			}
		}	
	}

	/**
	 * The group code picks the module, and level "0" picks the own screen over the subordinate
	 * one. Every row sends the same four extras; own rows send a null rolename.
	 */
	protected void handleClick(int position) {
		MPTS_TargetMenuItemBean bean = menulist.get(position);
		if (bean.getMenuGroupCode().equals("viewtarget"))  //查看目标指标模块
		{
			Intent intent;
			if (bean.getMenuNextLevel().equals("0")) {   //自己查看的目标
				intent = new Intent(this, MPTS_MyTargetActivity.class);								
			}
			else {                                       //查看下级的目标
				intent = new Intent(this, MPTS_SubTargetActivity.class);								
			}
			intent.putExtra("title", bean.getMenuname());
			intent.putExtra("rolename", bean.getMenuExtraName());
			intent.putExtra("categorypath", bean.getMenuNextLevel());
			intent.putExtra("bystore", bean.getMenuNeedByStore());			
			// Request code 52 isn't checked on return, because onActivityResult looks only at the
			// result code.
			startActivityForResult(intent, 52);


		}
		else if (bean.getMenuGroupCode().equals("viewtargetrate"))  //查看目标完成率模块
		{
			Intent intent;
			if (bean.getMenuNextLevel().equals("0")) {   //自己查看的目标
				intent = new Intent(this, MPTS_MyTargetCompleteRateActivity.class);								
			}
			else {                                       //查看下级的目标
				intent = new Intent(this, MPTS_SubTargetCompleteRateActivity.class);								
			}
			intent.putExtra("title", bean.getMenuname());
			intent.putExtra("rolename", bean.getMenuExtraName());
			intent.putExtra("categorypath", bean.getMenuNextLevel());
			intent.putExtra("bystore", bean.getMenuNeedByStore());			
			startActivityForResult(intent, 52);
		}
	}

	/**
	 * Reruns updateVisitedStatus and redraws from menulist; listadapter must already exist.
	 */
	private void refreshListView() {
		updateVisitedStatus();
		listadapter.notifyDataSetChanged();
	}

	private void updateVisitedStatus() {

	}

	/**
	 * Back returns RESULT_OK to whatever opened this menu.
	 */
	private void backEvent(){
		this.setResult(Activity.RESULT_OK);
		finish();		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backEvent();
			return true;
			} else{
				return super.onKeyDown(keyCode, event);
			}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A child's 999 is forwarded with its data and this menu finishes as well, so the code
		// keeps passing up the stack. RESULT_OK from the target screens leaves the menu open.
		if (resultCode == 999) {
			setResult(resultCode, data);
			finish();
		}
	}
	public void backClick(View target){
		if(target.getId() == R.id.customer_title_back_btn){
			backEvent();
		}
	}
	
}
