/*
 * Shows the check objects of one check type and step for a destination, and lets the user record
 * their results. Objects are loaded once into alllist, and menulist is the subset that a name
 * search or a filter leaves. If mergeMode is "1" and every listed object has exactly one Y/N check
 * item, rows become switches that are edited in place. Those results and their logs are saved
 * whenever the user leaves, searches or filters. Otherwise tapping a row opens
 * MPC_CheckItemListActivity for that object. Every rebuild runs getMenuList, checkNeedMerge,
 * updateVisitedStatus and initAndSetAdapter in that order.
 */
package com.drasania.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drasania.adapter.MPC_CheckObjectListAdapter;
import com.drasania.model.MPC_CheckItemBean;
import com.drasania.model.MPC_CheckItemResultBean;
import com.drasania.model.MPC_CheckLogBean;
import com.drasania.model.MPC_CheckObjectBean;
import com.drasania.model.MPC_CheckObjectFilterBean;
import com.drasania.model.MPC_CheckObjectFilterDefineBean;
import com.drasania.model.MPC_CheckObjectResultBean;
import com.drasania.model.MPC_CheckStepItemBean;
import com.drasania.model.MPC_CheckTypeItemBean;
import com.drasania.model.VP_DestinationBean;
import com.drasania.mpccore.R;
import com.drasania.service.MPC_CheckLogService;
import com.drasania.service.MPC_CheckObjectResultService;
import com.drasania.service.MPC_CheckObjectService;
import com.drasania.utils.CheckItemHelper;
import com.drasania.utils.CheckObjectFilterHelper;
import com.drasania.utils.MPCConfig;
import com.drasania.utils.OFUtils;

import java.util.ArrayList;

public class MPC_CheckObjectListActivity extends Activity {
	private TextView title;
	private Button rightBtn;
	private TextView outletName;
	private ListView listview;
	private MPC_CheckObjectListAdapter listadapter;
	
	private VP_DestinationBean destinationBean;
	private MPC_CheckTypeItemBean checkTypeItemBean; 
	private MPC_CheckStepItemBean checkStepItemBean;
	/**
	 * The list currently shown; the adapter is built on this exact list object, so assigning a new
	 * list needs a new adapter.
	 */
	private ArrayList<MPC_CheckObjectBean> menulist;
	/**
	 * Built lazily on first use and then cached; search and filter both narrow from it, so
	 * shrinking menulist never drops objects for good.
	 */
	private ArrayList<MPC_CheckObjectBean> alllist;
	/**
	 * Filter definitions taken from the first listed object; null hides the filter icon.
	 */
	private MPC_CheckObjectFilterDefineBean[] filterHeadBeans;
	
	private EditText search_edittext;
	private ImageView search_image; 
	private ImageView filter_image;
	
	private String mergeMode = "1";  //0：不启用合并, 1:启用合并
	private boolean needMerge = false;//1. 目标对象下所有检查项目都只有一项并且为Y/N 2. parameter为1
	private boolean needSearch = false;
	
	/**
	 * Position of this screen among its siblings on the calling screen, read from the extras and
	 * used by the prev and next buttons.
	 */
	private int parentIndex;
	private int parentTotal;
	private String parentObjPath;
	private String indexcode;
	private LinearLayout prevandnextLayout;
	private Button prevandnextCenter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The custom title feature must be requested before setContentView, and its layout can
		// only be set after.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.mpc_checkobjectlist);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.mpl_custom_title);
		
		title = (TextView) findViewById(R.id.customer_title);
		Button backBtn = (Button) findViewById(R.id.customer_title_back_btn);
		backBtn.setVisibility(View.VISIBLE);
		
		rightBtn = (Button) findViewById(R.id.customer_title_rightbutton);
		rightBtn.setBackgroundResource(R.drawable.title_refresh_btn);
		rightBtn.setVisibility(View.GONE);
		
		search_edittext = (EditText)findViewById(R.id.search_editText);
		search_image = (ImageView)findViewById(R.id.search_imageView);	
		filter_image = (ImageView)findViewById(R.id.filter_imageView);
		// Returning true consumes the keyboard action; results are saved before searchEvent
		// replaces menulist so in-place edits are stored first.
		search_edittext.setOnEditorActionListener(new TextView.OnEditorActionListener(){
			@Override
			public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
				search_edittext.clearFocus();
				hideSIP(search_edittext);
				saveCheckItemsResult();
				searchEvent();
				return true;
			}});
		
		LinearLayout searchLayout = (LinearLayout) findViewById(R.id.search_layout);		
        if(MPCConfig.searchObject.equals("1")){
        	searchLayout.setVisibility(View.VISIBLE);
        }
        else{
        	searchLayout.setVisibility(View.GONE);
        }
		
		outletName = (TextView)findViewById(R.id.vp_outletname_textview);		
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			destinationBean = (VP_DestinationBean)bundle.getSerializable("destination");
			checkTypeItemBean = (MPC_CheckTypeItemBean)bundle.getSerializable("checktype");
			checkStepItemBean = (MPC_CheckStepItemBean)bundle.getSerializable("checkstep");
            // This dereferences checkTypeItemBean, so the caller is expected to pass "checktype"
            // whenever it passes extras.
            outletName.setText(checkTypeItemBean.getCheckTypeName());
            parentObjPath = bundle.getString("parentobjpath");
            indexcode = bundle.getString("indexcode");
            if(checkStepItemBean != null){
                // A step named "N.A." falls back to the check type name for the title.
                if(checkStepItemBean.getCheckStepName() != null && checkStepItemBean.getCheckStepName().equals("N.A.")){
                    title.setText(checkTypeItemBean.getCheckTypeName());
                }
                else{
                    title.setText(checkStepItemBean.getCheckStepName());
                }
            }
            // getInt yields 0 when the key is absent, so a caller without these extras gets index
            // 0 of total 0.
            parentIndex = bundle.getInt("parentindex");
			parentTotal = bundle.getInt("parenttotal");
            
		}
		
		listview = (ListView) findViewById(R.id.mpc_checkobject_listview);
		// The first load uses no search key; merge must be decided before status and adapter,
		// since both depend on needMerge.
		menulist = getMenuList(null);
		checkNeedMerge();
		updateVisitedStatus();
		initFilterHeadBeans();
		initAndSetAdapter();
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				itemClick(position);
			}});
		if(menulist != null && menulist.size() > 0){
			prevandnextLayout = (LinearLayout)findViewById(R.id.mpc_prevandnext_Layout);
			if(parentTotal > 1){
				prevandnextCenter = (Button) findViewById(R.id.mpc_center_button);
				// The counter is 1-based, e.g. parentIndex 2 with parentTotal 5 shows "3/5".
				prevandnextCenter.setText(new StringBuilder(String.valueOf(parentIndex+1)).append("/").append(parentTotal).toString());
				prevandnextLayout.setVisibility(View.GONE);
			}
		}

		// With a single object and no merge, the item screen opens at once, skipping a one-row
		// list.
		smartNext();
	}
	
	private void hideSIP(EditText editText){
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}
	
	/**
	 * The row layout follows needMerge: switch rows when merged, plain object rows otherwise.
	 */
	private void initAndSetAdapter(){
		if(menulist != null){
			if(needMerge){
				listadapter = new MPC_CheckObjectListAdapter(this, R.layout.mpc_checkitemlistitem_switch, menulist);
			}
			else{
				listadapter = new MPC_CheckObjectListAdapter(this, R.layout.mpc_checkobjectlistitem, menulist);
			}
			listview.setAdapter(listadapter);
		}
	}
	
	/**
	 * Only the first object's filter heads are parsed, so all objects are assumed to share one
	 * filter layout.
	 */
	private void initFilterHeadBeans(){
		if(menulist != null && menulist.size() > 0){
			filterHeadBeans = CheckObjectFilterHelper.getCheckObjectFilterDefineBeans(menulist.get(0).getObjFilterHeads());
		}
		else{
			filterHeadBeans = null;
		}
		if(filterHeadBeans == null){
			filter_image.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Counts the objects whose only check item has type Y/N, ignoring case; e.g. three objects
	 * with two qualifying give mcount 2, which differs from 3, so no merge. Any exception is only
	 * logged.
	 */
	private void checkNeedMerge(){
		try{
			if(mergeMode.equals("1")){
				if(menulist != null && menulist.size() > 0){
					 //1. 目标对象下所有检查项目都只有一项并且为Y/N 
					 int mcount = 0;
					 for (int i = 0; i < menulist.size(); i++) {
						 MPC_CheckItemBean[] checkitembeans = menulist.get(i).getCheckItemBeans();
						 if(checkitembeans != null && checkitembeans.length == 1){
							 if(checkitembeans[0].getItemType().equalsIgnoreCase("Y/N")){
								 mcount++;
							 }
						 }
					 }
					 if(mcount == menulist.size()){
						 needMerge = true;
					 }
					 
					 //Item Result processing
					 if(needMerge){
						 for (int i = 0; i < menulist.size(); i++) {
							 MPC_CheckItemBean[] checkitembeans = menulist.get(i).getCheckItemBeans();
							 if(checkitembeans != null && checkitembeans.length > 0){
								 for (int j = 0; j < checkitembeans.length; j++) {
									 if(checkitembeans[j] != null){
										 checkitembeans[j].setItemOptionBeans(CheckItemHelper.getSubOptionBeans(checkitembeans[j].getItemOptions()));
										 if(checkitembeans[j].getItemType().equals("Y/N") && (checkitembeans[j].getResult() == null || checkitembeans[j].getResult().equals(""))){
											checkitembeans[j].setResult("N");
											if(checkitembeans[j].getDefaultValue() != null && !checkitembeans[j].getDefaultValue().equals("")){
											   checkitembeans[j].setResult(checkitembeans[j].getDefaultValue());
											}
										 }
									 }
								 }
							 }
						 }
					 }
				}
			}
			else{
				needMerge = false;
			}
		}
		catch(Exception e){
			Log.d("MPC_CheckObjectListActivity", "checkNeedMerge");
		}
	}
	
	/**
	 * Runs from onCreate only; it is the forward counterpart of smartPrev.
	 */
	private void smartNext(){
		if(!needMerge && menulist != null && menulist.size() > 0){
			if(menulist.size() == 1){
				itemClick(0);
			}
		}
	}
	
	/**
	 * After returning from the item screen, a one-object unmerged list closes too, so the user
	 * goes straight back past it.
	 */
	private void smartPrev(){
		if(!needMerge && menulist != null && menulist.size() > 0){
			if(menulist.size() == 1){
				backEvent(null);
			}
		}
	}
		
	/**
	 * Keeps objects whose name contains searchKey as a case-sensitive substring; a null or empty
	 * key keeps every object. The same object instances sit in both lists, so edits made through
	 * menulist also show in alllist.
	 */
	private ArrayList<MPC_CheckObjectBean> getMenuList(String searchKey) {
		if(alllist == null){
			alllist = MPC_CheckObjectBean.initCheckObjectBeansFormStep(checkTypeItemBean, checkStepItemBean);
			for (int i = 0; i < alllist.size(); i++) {
				alllist.get(i).setFilterBeans(CheckObjectFilterHelper.getCheckObjectFilterBeans(alllist.get(i).getFilters()));
				alllist.get(i).setCheckItemBeans(CheckItemHelper.getCheckItemBeans(alllist.get(i).getCheckItemList()));
			}
		}
		ArrayList<MPC_CheckObjectBean> list = new ArrayList<MPC_CheckObjectBean>();
		for (int i = 0; i < alllist.size(); i++) {
			if(searchKey != null && !searchKey.equals("")){
				if(alllist.get(i).getObjName().indexOf(searchKey) != -1){
					list.add(alllist.get(i));
				}
			}
			else{
				list.add(alllist.get(i));
			}
		}
		return list;
	}

	/**
	 * Matches filters by position: entry j of an object is compared with head j only when their
	 * filter codes are equal. A head whose result is null places no constraint. E.g. heads [A=x,
	 * B=null] reject an object whose A value is y and accept one with A=x and any B. The loop
	 * stops at the shorter array, and an object with no filter beans always passes.
	 */
	private ArrayList<MPC_CheckObjectBean> getMenuList(String searchKey, MPC_CheckObjectFilterDefineBean[] filterHeadBeans) {
		if(alllist == null){
			alllist = MPC_CheckObjectBean.initCheckObjectBeansFormStep(checkTypeItemBean, checkStepItemBean);
			for (int i = 0; i < alllist.size(); i++) {
				alllist.get(i).setFilterBeans(CheckObjectFilterHelper.getCheckObjectFilterBeans(alllist.get(i).getFilters()));
				alllist.get(i).setCheckItemBeans(CheckItemHelper.getCheckItemBeans(alllist.get(i).getCheckItemList()));
			}
		}
		ArrayList<MPC_CheckObjectBean> list = new ArrayList<MPC_CheckObjectBean>();
		for (int i = 0; i < alllist.size(); i++) {
			boolean isSame = true;
			MPC_CheckObjectFilterBean[] filterBeans = alllist.get(i).getFilterBeans();
			for (int j = 0; filterBeans != null && j < filterHeadBeans.length && j < filterBeans.length; j++) {
				if(filterBeans[j].getFilterCode().equals(filterHeadBeans[j].getFilterCode())){
					if(filterHeadBeans[j].getFilterResult() != null){
						if(!filterHeadBeans[j].getFilterResult().equals(filterBeans[j].getFilterValue())){
							isSame = false;
							break;
						}
					}
				}
			}
			if(isSame){
				list.add(alllist.get(i));
			}
		}
		return list;
	}
	
	/**
	 * Every shown object is reset to "N" and then marked "Y" if its objPath appears among the
	 * stored check object statuses for this destination, type, step, parent path and index code.
	 */
	private void updateVisitedStatus(){
		ArrayList<MPC_CheckObjectBean> checkObjectBeanStatus = MPC_CheckObjectService.getCheckObjectStausList(destinationBean, checkTypeItemBean, checkStepItemBean,parentObjPath,indexcode);
		for (int i = 0; i < menulist.size(); i++) {
			menulist.get(i).setStatus("N");
			if (checkObjectBeanStatus != null && checkObjectBeanStatus.size() > 0) {
				for (int j = 0; j < checkObjectBeanStatus.size(); j++) {
					if (menulist.get(i).getObjPath().equals(checkObjectBeanStatus.get(j).getObjPath())) {
						menulist.get(i).setStatus("Y");
						break;
					}
				}
			}
		}
		// Merged rows also take their switch value from saved results, which can mark further
		// objects visited.
		if(needMerge){
			updateCheckItemStatus();
		}
	}
	
	/**
	 * For each object, the first saved result with the same objPath whose first item result is
	 * non-empty is copied into the object's single check item, which also marks it visited. An
	 * exception is only logged, so objects processed before it keep their updates.
	 */
	private void updateCheckItemStatus(){
		try{
			ArrayList<MPC_CheckObjectResultBean> his = MPC_CheckObjectResultService.getCheckObjectResults(menulist, destinationBean.getVpStartDate(), destinationBean.getVpEndDate());
			if (his != null && his.size() > 0) {
				for (int i = 0; i < menulist.size(); i++) {
					for (int j = 0; j < his.size(); j++) {
						if (menulist.get(i).getObjPath().equals(his.get(j).getObjPath())) {
							MPC_CheckItemResultBean[] hisitems = CheckItemHelper.getCheckItemResultBeans(his.get(j).getCheckItemList());
							if(hisitems[0].getItemResult() != null && !hisitems[0].getItemResult().equals("")){
								menulist.get(i).getCheckItemBeans()[0].setResult(hisitems[0].getItemResult());
								menulist.get(i).setStatus("Y");
								break;
							}
						}
					}
				}
			}
		}
		catch(Exception e){
			Log.d("MPC_CheckObjectListActivity", "updateCheckItemStatus");
		}
	}

	/**
	 * Only unmerged lists open the item screen. Index and list size are passed so that screen can
	 * show its position and ask for a neighbour through its result.
	 */
	private void itemClick(int index) {
		if(!needMerge){
		    Intent intent = new Intent(this, MPC_CheckItemListActivity.class);
		    intent.putExtra("destination", destinationBean);
		    intent.putExtra("checktype", checkTypeItemBean);
		    intent.putExtra("checkstep", checkStepItemBean);
		    intent.putExtra("checkobject", menulist.get(index));
		    intent.putExtra("parentindex", index);
		    intent.putExtra("parenttotal", menulist.size());   
		    startActivityForResult(intent, 0x41);
		}
	}
	
	/**
	 * Writes one result bean and one log bean per shown object, both with pos_status "B" and the
	 * current time as rowversion. Nothing is written unless merged mode is on and the list is
	 * non-empty.
	 */
	private void saveCheckItemsResult(){
		if(needMerge && menulist != null && menulist.size() > 0){
			ArrayList<MPC_CheckObjectResultBean> results = new ArrayList<MPC_CheckObjectResultBean>();
			for (int i = 0; i < menulist.size(); i++) {
				MPC_CheckObjectResultBean bean = new MPC_CheckObjectResultBean();
				bean.setDestinationCode(destinationBean.getDestinationCode());
				bean.setDestinationName(destinationBean.getDestinationName());
				bean.setVpStartDate(destinationBean.getVpStartDate());
				bean.setVpEndDate(destinationBean.getVpEndDate());
				bean.setCheckFormId(checkTypeItemBean.getCheckFormId());
				bean.setIndexCode(menulist.get(i).getIndexCode());
				bean.setObjPath(menulist.get(i).getObjPath());
				bean.setObjCode(menulist.get(i).getObjCode());
				bean.setObjName(menulist.get(i).getObjName());
				bean.setCheckItemList(CheckItemHelper.genCheckItemsResult(menulist.get(i).getCheckItemBeans()));
				bean.setPos_status("B");
				bean.setRowversion(OFUtils.getCurrentDateTime());
				bean.setDestinationId(destinationBean.getDestinationId());
				bean.setCheckFormRowversion(checkTypeItemBean.getCheckFormRowversion());
				results.add(bean);
			}
			MPC_CheckObjectResultService.saveCheckObjectResults(results);
			
			ArrayList<MPC_CheckLogBean> logs = new ArrayList<MPC_CheckLogBean>();
			for (int i = 0; i < menulist.size(); i++) {
				MPC_CheckLogBean log = new MPC_CheckLogBean();
		    	log.setDestinationCode(destinationBean.getDestinationCode());
		    	log.setDestinationName(destinationBean.getDestinationName());
		    	log.setCheckFormId(checkTypeItemBean.getCheckFormId());
		    	log.setCheckTypeCode(checkTypeItemBean.getCheckTypeCode());
		    	log.setCheckTypeName(checkTypeItemBean.getCheckTypeName());
		    	log.setCheckStepCode(menulist.get(i).getCheckStepCode());
		    	log.setCheckStepName(menulist.get(i).getCheckStepName());
		    	log.setParentObjPath(menulist.get(i).getParentObjPath());
		    	log.setIndexCode(menulist.get(i).getIndexCode());
		    	log.setObjPath(menulist.get(i).getObjPath());
		    	log.setObjCode(menulist.get(i).getObjCode());
		    	log.setObjName(menulist.get(i).getObjName());
		    	log.setPos_status("B");
		    	log.setRowversion(OFUtils.getCurrentDateTime());
		    	log.setCheckFormRowversion(checkTypeItemBean.getCheckFormRowversion());
		    	logs.add(log);
			}
			MPC_CheckLogService.saveCheckLogs(logs);
		}
	}
	
	/**
	 * Saving comes before finish, so every exit through here stores merged edits. A given intent
	 * carries the parentindex back to the caller.
	 */
	private void backEvent(Intent intent){
		saveCheckItemsResult();
		if(intent != null){
			setResult(Activity.RESULT_OK, intent);
		}
		else{
			setResult(Activity.RESULT_OK);
		}
		finish();
	}
	
	public void backClick(View target){
		if(target.getId() == R.id.customer_title_back_btn){
	        backEvent(null);
		}
	}
	
	public void rightClick(View target){
		if(target.getId() == R.id.customer_title_rightbutton){
        }
	}
	
	/**
	 * Rebuilds the list from the search text, in the same step order as onCreate.
	 */
	private void searchEvent(){
		menulist = getMenuList(search_edittext.getEditableText().toString());
		checkNeedMerge();
		updateVisitedStatus();
		initAndSetAdapter();
	}
	
	/**
	 * Filtering starts from all objects and ignores any search text; the caller clears the search
	 * field first.
	 */
	private void filterEvent(MPC_CheckObjectFilterDefineBean[] filterHeadBeans){
		menulist = getMenuList(null,filterHeadBeans);
		checkNeedMerge();
		updateVisitedStatus();
		initAndSetAdapter();
	}
	
	/**
	 * Both the search icon and the filter icon save first, because the list is about to be rebuilt
	 * or left. The filter screen receives the current heads and answers under request code 0x46.
	 */
	public void searchClick(View target){
		if(target.getId() == R.id.search_imageView){
		   search_edittext.clearFocus();
	       hideSIP(search_edittext);
	       saveCheckItemsResult();
	       searchEvent();
		}
		else if(target.getId() == R.id.filter_imageView){
			saveCheckItemsResult();
			Intent intent = new Intent(this, MPC_CheckObjectListFilterActivity.class);
			intent.putExtra("title",title.getText().toString());
			intent.putExtra("filters",filterHeadBeans);
			startActivityForResult(intent, 0x46);
		}
	}
	
	/**
	 * Prev does nothing at index 0. Next beyond the last sibling returns without an index. E.g.
	 * parentIndex 4 of parentTotal 5 just goes back, while parentIndex 1 returns parentindex 2 for
	 * the caller to open.
	 */
	public void buttonOnClick(View target){
		if(target.getId() == R.id.mpc_prev_button){
			if(this.parentIndex > 0){
				Intent intent = new Intent();
				int i = this.parentIndex;
				i--;
				intent.putExtra("parentindex", i);
				backEvent(intent);
			}
		}
		else if(target.getId() == R.id.mpc_next_button){
			if(this.parentIndex < this.parentTotal -1){
				Intent intent = new Intent();
				int i = this.parentIndex;
				i++;
				intent.putExtra("parentindex", i);
				backEvent(intent);
			}
			else{
				backEvent(null);
			}
		}
	}
	
	/**
	 * The hardware back key goes through backEvent so merged results are saved; other keys keep
	 * default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b_result = false;
		if(keyCode == KeyEvent.KEYCODE_BACK){
			backEvent(null);
			b_result = true;
		}
		else{
		    b_result = super.onKeyDown(keyCode, event);
		}
		return b_result;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 999 is passed up unchanged with its data and closes this screen too, so it
		// unwinds the whole chain of screens.
		if(resultCode == 999){
			setResult(resultCode, data);
			finish();
			return;
		}
		
		// The filter screen returns a Parcelable array, which is cast element by element into a
		// new typed array.
		if(requestCode == 0x46){
			if(data != null){
				Bundle extras = data.getExtras();
				Parcelable[] parcelables = extras.getParcelableArray("filters");
				if(parcelables != null){
					MPC_CheckObjectFilterDefineBean[] fhBeans = new MPC_CheckObjectFilterDefineBean[parcelables.length];
					for (int i = 0; i < fhBeans.length; i++) {
						fhBeans[i] = (MPC_CheckObjectFilterDefineBean)parcelables[i];
					}
					search_edittext.setText(null);
				    filterEvent(fhBeans);
				}
			}
			return;
		}
		else{
    	   // Any other return (from the item screen) refreshes visited status in place. A
    	   // parentindex in the result reopens the item screen at that sibling, defaulting to 0
    	   // when the key is absent.
    	   updateVisitedStatus();
           listadapter.notifyDataSetChanged();           
           smartPrev();
           if(data != null){
        	   Bundle bundle = data.getExtras();
        	   if(bundle != null){
        		   int mindex = bundle.getInt("parentindex");
        		   itemClick(mindex);
        	   }
           }
		}
	}
}
