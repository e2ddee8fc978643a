/*
 * Shows the check objects of one check step as an expandable list, with each object as a group and
 * its check items, plus inserted group-header rows, as children, and lets the user fill in
 * results. onCreate reads the destination, check type and step from the intent, builds the list,
 * applies Y/N defaults, overlays visit status and stored results from the services, then binds the
 * adapter. Tapping an item opens a type-specific entry screen or a barcode scan, and
 * onActivityResult writes the returned value into the bean at the remembered
 * groupIndex/childIndex. Search, filter and leaving the screen each first persist all shown object
 * results and check logs through saveCheckItemsResult. Leaving through back, prev or next is
 * refused while a mandatory item is empty, and prev/next hand the neighbouring parent index back
 * to the caller.
 */
package com.drasania.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drasania.adapter.MPC_CheckObjectAndItemListAdapter;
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
import com.drasania.service.MP_CheckLogService;
import com.drasania.service.MP_CheckObjectResultService;
import com.drasania.service.MP_CheckObjectService;
import com.drasania.utils.CheckItemHelper;
import com.drasania.utils.CheckObjectFilterHelper;
import com.drasania.utils.MPCConfig;
import com.drasania.utils.OFUtils;

import java.util.ArrayList;

public class MP_CheckObjectAndItemListActivity extends Activity {
	
	private TextView title;
	private EditText   search_edittext;
	private ImageView  search_image;
	private ImageView  filter_image;
	private Button rightBtn;
	private TextView outletName;
	private ExpandableListView listview;
	/**
	 * Objects currently shown. Built by getMenuList as a subset of alllist holding the same bean
	 * objects, so results written into menulist beans are also seen through alllist.
	 */
	private ArrayList<MPC_CheckObjectBean> menulist;
	/**
	 * Every check object of the step, parsed once on the first getMenuList call and reused by
	 * later searches and filters.
	 */
	private ArrayList<MPC_CheckObjectBean> alllist;
	/**
	 * Replaced by a new adapter each time initAndSetAdapter runs after a search or filter.
	 */
	private MPC_CheckObjectAndItemListAdapter listadapter;
	
	// information from menu screen
	private VP_DestinationBean destinationBean;
	private MPC_CheckTypeItemBean checkTypeItemBean;
	private MPC_CheckStepItemBean checkStepItemBean;
	/**
	 * Passed with indexcode to the status lookup in updateVisitedStatus.
	 */
	private String parentObjPath;
	private String indexcode;
	
	// merge
	private String mergeMode = "1";// 1:merge
	private boolean needMerge = false;
	
	// filter data
	private MPC_CheckObjectFilterDefineBean[] filterHeadBeans;
	
	/**
	 * Position of the last tapped child, set by itemClick and read when a result comes back
	 * (refreshCheckItem and the barcode branch).
	 */
	private int groupIndex;
	private int childIndex;
	
	private LinearLayout prevandnextLayout;
	private Button prevandnextCenter;
	
	/**
	 * Zero-based position among sibling parents and their count, read from the intent;
	 * Bundle.getInt yields 0 when a key is absent.
	 */
	private int parentIndex;
	private int parentTotal;
	
	private int grandParentIndex;
	private int grandParentTotal;
	
	/**
	 * When true, the centre label and prev/next use the grandparent position as well as the parent
	 * position.
	 */
	private boolean gloalNav = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState); 
		// Window features must be requested before setContentView, otherwise Android throws; the
		// custom title layout can only be installed after the content is set.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_checkobjecanditemtlist);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.mpl_custom_title);
		
		title = (TextView)this.findViewById(R.id.customer_title);
		
		Button backBtn = (Button)findViewById(R.id.customer_title_back_btn);
		backBtn.setVisibility(View.VISIBLE);
		
		rightBtn = (Button)findViewById(R.id.customer_title_rightbutton);
		rightBtn.setBackgroundResource(R.drawable.title_refresh_btn);
		rightBtn.setVisibility(View.GONE);
		
		search_edittext =  (EditText)findViewById(R.id.search_editText);
		search_image = (ImageView)this.findViewById(R.id.search_imageView);
		filter_image = (ImageView)this.findViewById(R.id.filter_imageView);
		// The keyboard action key behaves like the search icon. Results are saved before the list
		// is rebuilt because updateCheckItemStatus reloads stored results into the shared beans,
		// and saving first keeps those stored values in step with what was just entered.
		search_edittext.setOnEditorActionListener(new TextView.OnEditorActionListener() {  
		    @Override  
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {  
		             
		        search_edittext.clearFocus();
		        
		        // hide soft keyboard
		        hideSIP(search_edittext);
		        
		        saveCheckItemsResult();
		        // search event
		        searchEvent();
		            
		        // Returning true consumes the action so the keyboard does not apply its default
		        // handling.
		        return true;  
		    }  
		});
		LinearLayout searchLayout = (LinearLayout)findViewById(R.id.search_layout);
		// The search bar is shown only when the config flag is exactly "1".
		if(MPCConfig.searchObject.equals("1"))
		{
			searchLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			searchLayout.setVisibility(View.GONE);
		}
		
		outletName = (TextView)findViewById(R.id.vp_outletname_textview);
		
		Bundle bundle = getIntent().getExtras();
		if(bundle != null)
		{
			destinationBean  = (VP_DestinationBean)bundle.getSerializable("destination");
			checkTypeItemBean = (MPC_CheckTypeItemBean)bundle.getSerializable("checktype");
			checkStepItemBean = (MPC_CheckStepItemBean) bundle.getSerializable("checkstep");
			
			outletName.setText(destinationBean.getDestinationName());
			
			parentObjPath = bundle.getString("parentobjpath");
			indexcode = bundle.getString("indexcode");
			
			if(checkStepItemBean != null)
			{
				// A step named "N.A." shows the check type name as the title instead of the step
				// name.
				if(checkStepItemBean.getCheckStepName() != null && checkStepItemBean.getCheckStepName().equals("N.A."))
				{
					title.setText(checkTypeItemBean.getCheckTypeName());
				}
				else
				{
					title.setText(checkStepItemBean.getCheckStepName());
				}
			}
			
			// prev and next parameter
			parentIndex = bundle.getInt("parentindex");
			parentTotal = bundle.getInt("parenttotal");
			
			grandParentIndex = bundle.getInt("grandparentindex");
			grandParentTotal = bundle.getInt("grandparenttotal");
		}
		
		
		// list view
		listview = (ExpandableListView)findViewById(R.id.mpc_checkobjectanditem_listview);
		
		// A null search key returns every object. The order of the following calls matters: Y/N
		// defaults are applied first and stored results are overlaid afterwards, so a stored
		// non-empty result wins over a default; the adapter is bound last so it sees the filled
		// beans.
		menulist = getMenuList(null);
		
		// merge data
		checkNeedMerge();
		
		// update status
		updateVisitedStatus();
		
		// init filter head beans
		initFilterHeadBeans();
		
		// init adapter
		initAndSetAdapter();

		// set listener
		listview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				
				itemClick(groupPosition,childPosition);
				// Returning false leaves the list view to continue its default child-click
				// handling.
				return false;
			}
			
		});
		
		// custom expand/collapse icon
		 listview.setGroupIndicator(this.getResources().getDrawable(R.drawable.expander_group));
		 
		 // The prev/next bar is configured only when objects exist and parentTotal is at least 1.
		 // For example, parentIndex 2 and parentTotal 5 show "3/5". In global mode with
		 // grandParentIndex 1, grandParentTotal 4 and parentTotal 3, the label is "2.3/4" when
		 // parentIndex is 2. It becomes "2/4" when parentTotal is 1.
		 if (menulist  != null && menulist.size() > 0) {
			 
			// set next and prev button
			 prevandnextLayout = (LinearLayout)findViewById(R.id.mpc_prevandnext_Layout);
			 if(parentTotal >=1){
				 prevandnextLayout.setVisibility(View.VISIBLE);
				 prevandnextCenter = (Button)findViewById(R.id.mpc_center_button);
				 
				 if(gloalNav){
					 
					 if(parentTotal == 1){
						 prevandnextCenter.setText(new StringBuilder().append(grandParentIndex + 1)
					              .append("/").append(grandParentTotal).toString());
					 
					 }else{
						 prevandnextCenter.setText(new StringBuilder().append(grandParentIndex + 1)
					              .append(".").append(parentIndex + 1).append("/").append(grandParentTotal).toString());
					 }
					 
				 }else{
					 prevandnextCenter.setText(new StringBuilder().append(parentIndex + 1)
					              .append("/").append(parentTotal).toString());
					
					 // With a single parent there is no neighbour to move to, so the bar is
					 // hidden.
					 if(parentTotal == 1){
						 prevandnextLayout.setVisibility(View.GONE); 
					 }
				 }
			 
			 }
		 }
		 
		// smart next
		smartNext();
	}
	
	private void hideSIP(EditText editText){
		
		  InputMethodManager manager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);     
		  
		  manager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}
	
	/**
	 * A null menulist leaves the previous adapter in place. Every group is expanded so check items
	 * are visible without tapping each object.
	 */
	private void initAndSetAdapter(){
		if (menulist != null) {
			listadapter = new MPC_CheckObjectAndItemListAdapter(this, menulist);
			listview.setAdapter(listadapter);
			if (menulist.size() > 0) {
				for (int i = 0; i < menulist.size(); i++) {
					listview.expandGroup(i);
				}
			}
		}
	}
	
	/**
	 * Only the first object's filter heads are parsed. An empty list or a null parse result hides
	 * the filter icon, and nothing here makes it visible again.
	 */
	private void initFilterHeadBeans(){
		
		if(menulist  != null && menulist.size() > 0)
		{
			filterHeadBeans = CheckObjectFilterHelper.getCheckObjectFilterDefineBeans(menulist.get(0).getObjFilterHeads());
		}else
		{
			filterHeadBeans = null;
		}
		
		if(filterHeadBeans == null)
		{
			filter_image.setVisibility(View.GONE);
		}
	}
	
	/**
	 * For every non-null item of every shown object, parses its option string into option beans. A
	 * Y/N item with a null or empty result gets its default value, or "N" when the default is null
	 * or empty. For example, result "" and default "Y" give "Y", and result "" with no default
	 * gives "N". A filled result is never touched, so running this again after a search keeps the
	 * user's answers. Any exception is only logged, leaving the items already processed changed.
	 */
	private void checkNeedMerge(){
		
		try {
			if (mergeMode.equals("1")&& menulist != null && menulist.size() > 0) {
				for (int i = 0; i < menulist.size(); i++) {
					
					MPC_CheckItemBean[] itemlist = menulist.get(i).getCheckItemBeans();
					if (itemlist == null || itemlist.length <= 0) {
						continue;
					}
	
					for (int j = 0; j < itemlist.length; j++) {
						if (itemlist[j] != null) {
							
							// item option
							itemlist[j].setItemOptionBeans(CheckItemHelper.getSubOptionBeans(itemlist[j].getItemOptions())); 
							
							// Y/N Default is N
							if ("Y/N".equals(itemlist[j].getItemType())) {
								if (itemlist[j].getResult() == null || itemlist[j].getResult().equals("")) {
									itemlist[j].setResult("N");
									
									if (itemlist[j].getDefaultValue() != null && !itemlist[j].getDefaultValue().equals("")) {
										itemlist[j].setResult(itemlist[j].getDefaultValue());
									} 
								}
							}
						}
					}
				}
			} 
		}catch(Exception e){
			Log.d("MPC_CheckObjectAndItemListActivity", "checkNeedMerge");
		}
	}

	
	// smart next
	private void smartNext() {
		if(!needMerge && menulist != null && menulist.size() > 0)
		{
			menulist.size();
		}
    }
	
	//smart prev
	private void smartPrev() {
		if(!needMerge && menulist != null && menulist.size() > 0)
		{
			menulist.size();
		}
	}
	
	
	/**
	 * Builds alllist lazily on first use, parsing each object's filters and grouping its check
	 * items. A null or empty key returns all objects. Otherwise it keeps objects whose name
	 * contains the key as a case-sensitive substring, and objects with a null name are left out.
	 * For example, "Shelf" matches "Shelf A" but not "shelf b". The returned list is new, but its
	 * elements are the alllist beans.
	 */
	private ArrayList<MPC_CheckObjectBean> getMenuList(String searchKey) {
		
		if (alllist == null) {
			alllist = MPC_CheckObjectBean.initCheckObjectBeansFormStep(checkTypeItemBean,checkStepItemBean); 
			for (int i = 0; i < alllist.size(); i++) {
				// filters
				alllist.get(i).setFilterBeans(CheckObjectFilterHelper.getCheckObjectFilterBeans(alllist.get(i).getFilters()));
				// checkitems
				alllist.get(i).setCheckItemBeans(getGroupCheckItemBeans(CheckItemHelper.getCheckItemBeans(alllist.get(i).getCheckItemList()))); 
			}
		}
		
		ArrayList<MPC_CheckObjectBean> list = new ArrayList<MPC_CheckObjectBean> ();
		
		// Determine if it is search mode
		for (int j = 0; j < alllist.size(); j++) {
			if(searchKey != null && !searchKey.equals("")){
				if(alllist.get(j).getObjName() != null
						&& alllist.get(j).getObjName().indexOf(searchKey) != -1){
					list.add(alllist.get(j));
				}
			}else{
				list.add(alllist.get(j));
			}
		}
		
		return list;
	}
	
	/**
	 * Uses the same lazy build as the one-argument form. The filterHeadBeans parameter hides the
	 * field of the same name. Filters and heads are compared position by position up to the
	 * shorter array, and a position only counts when the codes match and the head has a selected
	 * result. The first differing value excludes the object. For example, with head code "C" and
	 * result "X", an object whose filter "C" has value "Y" is dropped and one with "X" is kept.
	 * Objects with no filter beans are always kept.
	 */
	private ArrayList<MPC_CheckObjectBean> getMenuList(String searchKey, MPC_CheckObjectFilterDefineBean[] filterHeadBeans) {
		
		if (alllist == null) {
			alllist = MPC_CheckObjectBean.initCheckObjectBeansFormStep(checkTypeItemBean,checkStepItemBean); 
			for (int i = 0; i < alllist.size(); i++) {
				
				// filters
				alllist.get(i).setFilterBeans(CheckObjectFilterHelper.getCheckObjectFilterBeans(alllist.get(i).getFilters()));
				// check items
				alllist.get(i).setCheckItemBeans(getGroupCheckItemBeans(CheckItemHelper.getCheckItemBeans(alllist.get(i).getCheckItemList()))); 
			}
		}
		
		ArrayList<MPC_CheckObjectBean> list = new ArrayList<MPC_CheckObjectBean> ();
		
		// keep objects matching the selected filters
		for (int j = 0; j < alllist.size(); j++) {
			
			boolean isSame = true;
			
			// filter
			MPC_CheckObjectFilterBean[] filterBeans = alllist.get(j).getFilterBeans();
			
			for(int k = 0; filterBeans != null && k < filterHeadBeans.length && k < filterBeans.length; k++){
				
				if(filterBeans[k].getFilterCode().equals(filterHeadBeans[k].getFilterCode())
						&& filterHeadBeans[k].getFilterResult() != null){
					
					if(!filterHeadBeans[k].getFilterResult().equals(filterBeans[k].getFilterValue())){
						
						isSame = false;
						
						break;
					}
				}
			}
			
			if(isSame){
				
				list.add(alllist.get(j));
			}
		}
		
		return list;
	}
	
	// update visit status
	private void updateVisitedStatus(){
		ArrayList<MPC_CheckObjectBean> checkObjectBeanStatus = MP_CheckObjectService.getCheckObjectStausList(destinationBean, checkTypeItemBean, checkStepItemBean, parentObjPath,indexcode);
		for (int i = 0; i< menulist.size(); i++) {
			menulist.get(i).setStatus("N");
			if (checkObjectBeanStatus != null && checkObjectBeanStatus.size() > 0) {
				for (int j = 0; j < checkObjectBeanStatus.size();j++) {
					if (menulist.get(i).getObjPath().equals(checkObjectBeanStatus.get(j).getObjPath())) {
						menulist.get(i).setStatus("Y");
						break;
					}
				}
			}
		}
		
		// update check items
		updateCheckItemStatus();
	}
	
	// update check items result
	private void updateCheckItemStatus(){
		
		try{
		
		ArrayList<MPC_CheckObjectResultBean> his = MP_CheckObjectResultService.getCheckObjectResults(menulist,destinationBean.getVpStartDate(), destinationBean.getVpEndDate());
			
		if (his != null && his.size() > 0) {
				
			for (int i = 0; i < menulist.size(); i++) {
					
				for (int j = 0; j < his.size(); j++) {
						
					if (menulist.get(i).getObjPath().equals(his.get(j).getObjPath())
							&& his.get(j).getVpStartDate().equals(destinationBean.getVpStartDate())
							&& his.get(j).getVpEndDate().equals(destinationBean.getVpEndDate())) {
							
						// object score
						if(his.get(j).getScore() != null 
								&& !his.get(j).getScore().equals("")){
							
							menulist.get(i).setScore(his.get(j).getScore());
						}
						
						//set current
						// 历史的CheckItem，从数据库中读出
						MPC_CheckItemResultBean[] hisitems = CheckItemHelper.getCheckItemResultBeans(his.get(j).getCheckItemList());
							for (int k = 0; hisitems != null && menulist.get(i).getCheckItemBeans() != null && k < hisitems.length; k++) {
								for (int m = 0; m < menulist.get(i).getCheckItemBeans().length; m++) {
									// 现在的CheckItem
									if (hisitems[k].getItemCode().equals(menulist.get(i).getCheckItemBeans()[m].getItemCode())
											&& hisitems[k].getItemResult() != null && !hisitems[k].getItemResult().equals("")){ 
										
										menulist.get(i).getCheckItemBeans()[m].setResult(hisitems[k].getItemResult());
										menulist.get(i).getCheckItemBeans()[m].setStatus("Y");
										menulist.get(i).setStatus("Y");
											
										break;
									}
								}
							}
							break;
						}
					}
				}
			}
		
		}catch(Exception e){
			
			Log.d("MPC_CheckObjectAndItemListActivity", "updateCheckItemStatus");
		}
	}
	
	// group check item
	private MPC_CheckItemBean[] getGroupCheckItemBeans(
			MPC_CheckItemBean[] checkItemBeans) {
		
		ArrayList<MPC_CheckItemBean> list = new ArrayList<MPC_CheckItemBean>();
		ArrayList<String> groupNames = new ArrayList<String>();

		if (checkItemBeans == null || checkItemBeans.length == 0) {
			return checkItemBeans;
		}

		// find all group
		for (int i = 0; i < checkItemBeans.length; i++) {
			if (checkItemBeans[i].getItemGroup() != null
					&& !checkItemBeans[i].getItemGroup().equals("")
					&& !checkItemBeans[i].getItemGroup().equals("null")
					&& !groupNames.contains(checkItemBeans[i].getItemGroup())) {
				groupNames.add(checkItemBeans[i].getItemGroup());// Group Name without duplication
			}
		}

		// group
		if (groupNames.size() > 0){
			
			for (int i = 0; i < groupNames.size(); i++) {
				MPC_CheckItemBean groupBean = new MPC_CheckItemBean();// Add group
				groupBean.setIsGroup("Y");
				groupBean.setItemGroup(groupNames.get(i));
				
				list.add(groupBean);
				for (int k = 0; k < checkItemBeans.length; k++) {
					if (groupBean.getItemGroup().equals(checkItemBeans[k].getItemGroup())) {
						list.add(checkItemBeans[k]);
					}
				}
			}
			checkItemBeans = list.toArray(new MPC_CheckItemBean[list.size()]);
		}
		
		return checkItemBeans;
	}


	
	// click
	private void itemClick(int groupIndex,int childIndex){
		
		this.groupIndex = groupIndex;
		this.childIndex = childIndex;
		
		// not group
		if(!menulist.get(groupIndex).getCheckItemBeans()[childIndex].getIsGroup()
				.equals("Y")){
			
			if(menulist.get(groupIndex).getCheckItemBeans()[childIndex]
					.getItemType().equalsIgnoreCase("picture")){
			
				 Intent intent = new Intent(this, MPC_CheckItemSubmitImageActivity.class);
				 
				 intent.putExtra("destination", destinationBean);
				 intent.putExtra("checktype", checkTypeItemBean);
				 intent.putExtra("checkstep", checkStepItemBean);
				 intent.putExtra("checkobject", menulist.get(groupIndex));
				 intent.putExtra("checkitem", menulist.get(groupIndex).getCheckItemBeans()[childIndex]);
				 
				 // The image screen receives a one-element String array whose only entry is null.
				 intent.putExtra("images", new String[1]);
				 
				 startActivityForResult(intent,66);
			}else if(menulist.get(groupIndex).getCheckItemBeans()[childIndex]
					.getItemType().equalsIgnoreCase("decimal")
					|| menulist.get(groupIndex).getCheckItemBeans()[childIndex]
					.getItemType().equalsIgnoreCase("integer")
					 || menulist.get(groupIndex).getCheckItemBeans()[childIndex]
							.getItemType().equalsIgnoreCase("text")){
				 
				 Intent intent = new Intent(this,MPC_CheckItemSubmitTextActivity.class);
				 
				 intent.putExtra("destination", destinationBean);
				 intent.putExtra("checktype", checkTypeItemBean);
				 intent.putExtra("checkstep", checkStepItemBean);
				 intent.putExtra("checkobject", menulist.get(groupIndex));
				 intent.putExtra("checkitem", menulist.get(groupIndex).getCheckItemBeans()[childIndex]);
				 startActivityForResult(intent,66);
			}else if(menulist.get(groupIndex).getCheckItemBeans()[childIndex]
					.getItemType().equalsIgnoreCase("radio")
					|| menulist.get(groupIndex).getCheckItemBeans()[childIndex]
							.getItemType().equalsIgnoreCase("single-choice")){
				 
				 Intent intent = new Intent(this, MPC_CheckItemSubmitSingleChoiceListActivity.class);
				 
				 intent.putExtra("destination", destinationBean);
				 intent.putExtra("checktype", checkTypeItemBean);
				 intent.putExtra("checkstep", checkStepItemBean);
				 intent.putExtra("checkobject", menulist.get(groupIndex));
				 intent.putExtra("checkitem", menulist.get(groupIndex).getCheckItemBeans()[childIndex]);
				 startActivityForResult(intent,66);
			}else if(menulist.get(groupIndex).getCheckItemBeans()[childIndex]
					.getItemType().equalsIgnoreCase("multiple-choice")){
				 
				 Intent intent = new Intent(this,MPC_CheckItemSubmitMultipleChoiceListActivity.class);
				 
				 intent.putExtra("destination", destinationBean);
				 intent.putExtra("checktype", checkTypeItemBean);
				 intent.putExtra("checkstep", checkStepItemBean);
				 intent.putExtra("checkobject", menulist.get(groupIndex));
				 intent.putExtra("checkitem", menulist.get(groupIndex).getCheckItemBeans()[childIndex]);
				 startActivityForResult(intent,66);
			}else if(menulist.get(groupIndex).getCheckItemBeans()[childIndex]
					.getItemType().equalsIgnoreCase("signature")){
				 
				 Intent intent = new Intent(this,MPC_CheckItemSubmitSignatureActivity.class);
				
				 intent.putExtra("destination", destinationBean);
				 intent.putExtra("checktype", checkTypeItemBean);
				 intent.putExtra("checkstep", checkStepItemBean);
				 intent.putExtra("checkobject", menulist.get(groupIndex));
				 intent.putExtra("checkitem", menulist.get(groupIndex).getCheckItemBeans()[childIndex]);
				 startActivityForResult(intent,66);
			}else if(menulist.get(groupIndex).getCheckItemBeans()[childIndex]
					.getItemType().equalsIgnoreCase("barcode")){
				 
				// The scan result returns through request code 69 with the SCAN_RESULT extras read
				// in onActivityResult. The string lists the barcode formats the scan may accept.
				new BarcodeScanManager(MP_CheckObjectAndItemListActivity.this,
						69).invokeBarcodeScan("UPC_A,UPC_E,EAN_8,EAN_13,CODE_39,CODE_93,CODE_128,ITF,RSS_14,RSS_EXPANDED,QR_CODE,DATA_MATRIX");
			}else if(menulist.get(groupIndex).getCheckItemBeans()[childIndex]
					.getItemType().equalsIgnoreCase("date")){
				 
				 Intent intent = new Intent(this,MPC_CheckItemSubmitDateActivity.class);
				 
				 intent.putExtra("destination", destinationBean);
				 intent.putExtra("checktype", checkTypeItemBean);
				 intent.putExtra("checkstep", checkStepItemBean);
				 intent.putExtra("checkobject", menulist.get(groupIndex));
				 intent.putExtra("checkitem", menulist.get(groupIndex).getCheckItemBeans()[childIndex]);
				 
				 startActivityForResult(intent,66);
			}else if(menulist.get(groupIndex).getCheckItemBeans()[childIndex]
					.getItemType().equalsIgnoreCase("time")){
				 
				 Intent intent = new Intent(this,MPC_CheckItemSubmitTimeActivity.class);
				 
				 intent.putExtra("destination", destinationBean);
				 intent.putExtra("checktype", checkTypeItemBean);
				 intent.putExtra("checkstep", checkStepItemBean);
				 intent.putExtra("checkobject", menulist.get(groupIndex));
				 intent.putExtra("checkitem", menulist.get(groupIndex).getCheckItemBeans()[childIndex]);
				 
				 startActivityForResult(intent,66);
			}
		}
	}
	
	// save object check items result
	private void saveCheckItemsResult() {

		if (menulist != null && menulist.size() > 0) {
			// object results
			ArrayList<MPC_CheckObjectResultBean> results = new ArrayList<MPC_CheckObjectResultBean>();
			
			for (int i = 0; i < menulist.size(); i++) {
				MPC_CheckObjectResultBean bean = new MPC_CheckObjectResultBean();

				// destination
				bean.setDestinationCode(destinationBean.getDestinationCode());
				bean.setDestinationName(destinationBean.getDestinationName());
							
				bean.setVpStartDate(destinationBean.getVpStartDate());
				bean.setVpEndDate(destinationBean.getVpEndDate());
				
				// check type
				bean.setCheckFormId(checkTypeItemBean.getCheckFormId());
				
				bean.setIndexCode(menulist.get(i).getIndexCode());
				bean.setObjPath(menulist.get(i).getObjPath());
				bean.setObjCode(menulist.get(i).getObjCode());
				bean.setObjName(menulist.get(i).getObjName());
				
				// check items
				bean.setCheckItemList(CheckItemHelper.genCheckItemsResult(menulist.get(i).getCheckItemBeans()));
				
				// Modify status in order to upload
				bean.setPos_status("B");
				bean.setRowversion(OFUtils.getCurrentDateTime());
				
				bean.setDestinationId(destinationBean.getDestinationId());
				bean.setCheckFormRowversion(checkTypeItemBean.getCheckFormRowversion());
				
				// score
				bean.setScore(menulist.get(i).getScore());
						
				// add to list
				results.add(bean);
			}
			
			// save object check items results
			MP_CheckObjectResultService.saveCheckObjectResults(results);
			
			// Write check log
			ArrayList<MPC_CheckLogBean> logs = new ArrayList<MPC_CheckLogBean> ();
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
			// save check log
			MP_CheckLogService.saveCheckLogs(logs);
		}
	}
	
	/**
	 * Returns the first shown item, in list order across objects, whose optional flag is "M" and
	 * whose result is null or empty, or null when there is none. A null or empty flag counts as
	 * not mandatory. Objects left out by a search or filter are not checked.
	 */
	private MPC_CheckItemBean getEmptyCheckItemResult() {
		
		MPC_CheckItemBean checkItemBean = null;
		
		if (menulist != null && menulist.size() > 0) {

			for (int i = 0; i < menulist.size(); i++) {
				
				// Stops the outer loop once the inner loop has found an item.
				if(checkItemBean != null){
					
					break;
				}
				
				MPC_CheckItemBean[] itemlist = menulist.get(i).getCheckItemBeans();
				
				for (int j = 0; itemlist != null && j < itemlist.length; j++) {
					
					// Optional 不存在时默认为选填项
					if (itemlist[j].getOptional() != null && !itemlist[j].getOptional().equals("") 
							&& itemlist[j].getOptional().equals("M")
							&& (itemlist[j].getResult() == null || itemlist[j].getResult().equals(""))) {
						
						checkItemBean = itemlist[j];
						
						break;
					}
				}
			}

		}
		
		return checkItemBean;
	}
	
	/**
	 * The message resource holds the placeholder "XXX", which is replaced by the item name.
	 */
	private void showEmptyDialog(MPC_CheckItemBean checkItemBean) {

		String message = getString(R.string.mpc_checkobjectanditem_empty_msg);

		new AlertDialog.Builder(
				MP_CheckObjectAndItemListActivity.this)
				.setTitle(getString(R.string.simpledialog_title))
				.setMessage(message.replace("XXX", checkItemBean.getItemName()))
				.setPositiveButton(getString(R.string.button_ok),new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						}).show();

	}

	// in order to back check object list and re-draw status
	private void backEvent(Intent intent){
		
		// Mandatory items
		MPC_CheckItemBean checkItemBean = getEmptyCheckItemResult();
		
		if (checkItemBean != null) {
			// Pop-up box shows which mandatory items are not filled
			showEmptyDialog(checkItemBean);
		} else {
			// save check items
			saveCheckItemsResult();
			
			if(intent != null ){
				
				setResult(Activity.RESULT_OK,intent);
			}else{
				
				setResult(Activity.RESULT_OK);
			}
			
			finish();
		}
	}

	/**
	 * Has the public View-parameter signature required for a layout onClick handler.
	 */
	public void backClick(View target){
		if(target.getId()==R.id.customer_title_back_btn){
			
			backEvent(null);
		}
	}
	public void rightClick(View target){
		int id = target.getId();
		if(id == R.id.customer_title_rightbutton){
		}
	}
	/**
	 * The audit button's tag holds the group index as an Integer. The audit screen returns through
	 * request code 77 with a new score for that group.
	 */
	public void auditClick(View target) {
		
		if (target.getId() == R.id.mpc_checkobjectanditem_group_audit) {
			
			int groupindex = (Integer)target.getTag();
			
			Intent intent = new Intent(this,MPC_CheckObjectAuditListActivity.class);
			
			intent.putExtra("title", menulist.get(groupindex).getObjName());
			intent.putExtra("groupindex", groupindex);
			intent.putExtra("score", menulist.get(groupindex).getScore());
			intent.putExtra("scoretype", menulist.get(groupindex).getScoreType());
			intent.putExtra("scoredesc", menulist.get(groupindex).getScoreDesc());
			
			startActivityForResult(intent, 77);
		}
	}
	
	// click description
	public void descClick(View target) {
		
		if (target.getId() == R.id.mpc_checkobjectanditem_group_desc) {
			
			int groupindex = (Integer) target.getTag();
			
			PopupWindow window = makePopupWindow(this,menulist.get(groupindex).getObjDesc());
			
			window.showAsDropDown(target);
		}
	}

	/**
	 * The popup spans the full width and wraps its height. Focusable with outside touch enabled
	 * plus a background drawable lets a touch outside dismiss it, and the scrolling movement
	 * method lets long descriptions scroll.
	 */
	@SuppressWarnings("deprecation")
	private PopupWindow makePopupWindow(Context ctx, String desc) {
		
		PopupWindow popupWindow = null;
		View contentView = LayoutInflater.from(this).inflate(R.layout.mpc_checkobject_descinfo, null);

		TextView textView = (TextView) contentView.findViewById(R.id.mpc_checkobject_desc);
		textView.setMovementMethod(ScrollingMovementMethod.getInstance());
		textView.setText(desc);
		
		popupWindow = new PopupWindow(contentView, LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		popupWindow.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.grouptips));

		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		
		return popupWindow;
	}
	
	/**
	 * Rebuilds from the search text in the same order as onCreate, without re-reading filter
	 * heads. A search starts from alllist, so it replaces any filter applied earlier.
	 */
	private void searchEvent(){
		
		menulist = getMenuList(search_edittext.getEditableText().toString());
		// merge
		checkNeedMerge();
		// update
		updateVisitedStatus();
		// init adapter
		initAndSetAdapter();
	}
	
	/**
	 * Rebuilds from the filter screen's selections without a search key, in the same order as
	 * searchEvent.
	 */
	private void filterEvent(MPC_CheckObjectFilterDefineBean[] filterHeadBeans){
		
		menulist = getMenuList(null, filterHeadBeans);
		// merge
		checkNeedMerge();
		// update
		updateVisitedStatus();
		// init adapter
		initAndSetAdapter();
	}
	
	/**
	 * The filter branch saves results first, then opens the filter screen with the current heads
	 * and title under request code 70.
	 */
	public void searchClick(View target) {
		
		if (target.getId() == R.id.search_imageView) {
			
			search_edittext.clearFocus();
			
			// hide soft keyboard
			hideSIP(search_edittext);
			
			// save check items
			saveCheckItemsResult();
			
			// search event
			searchEvent();
			
		}else if (target.getId() == R.id.filter_imageView) {
			
			// save check items
			saveCheckItemsResult();
			
			Intent intent = new Intent(this,MPC_CheckObjectListFilterActivity.class);
			
			intent.putExtra("title",  title.getText().toString());
			intent.putExtra("filters", filterHeadBeans);
			
			startActivityForResult(intent, 70);
		}
	}
	
	// next prev click
	public void buttonOnClick(View target) {
		
		if (target.getId() == R.id.mpc_prev_button) {
			
			if(gloalNav){
				
				if(grandParentIndex >= 0 && parentIndex >= 0){
					
					Intent intent = new Intent();
					
					intent.putExtra("parentindex", parentIndex-1);
					backEvent(intent);
				}
			}else{
				
				if (parentIndex > 0) {
					
					Intent intent = new Intent();
					
					intent.putExtra("parentindex", parentIndex-1);
					backEvent(intent);
				}
			}
			
		} else if (target.getId() == R.id.mpc_next_button) {
			
			if(gloalNav){
				
				if(grandParentIndex <= grandParentTotal-1 
						&& parentIndex <= parentTotal-1){
					
					Intent intent = new Intent();
					
					intent.putExtra("parentindex", parentIndex+1);
					backEvent(intent);
				}else{
					backEvent(null);
				}
				
			}else{
				
				if (parentIndex < parentTotal-1) {
					
					Intent intent = new Intent();
					intent.putExtra("parentindex", parentIndex+1);
					backEvent(intent);
				}else{
					backEvent(null);
				}
			}
		}
	}
	
	/**
	 * The back key is routed to backEvent and consumed so the mandatory check also applies to it.
	 * Other keys get default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		if(keyCode == KeyEvent.KEYCODE_BACK){
			
			backEvent(null);
			
			ret = true;
		}else{
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;

    }
	
	/**
	 * The returned bean is applied only when its item code matches the item at the remembered
	 * position. The status becomes "Y" only for a non-empty result, so clearing a value keeps the
	 * previous status.
	 */
	private void refreshCheckItem(Intent data){
		
		Bundle bundle = data.getExtras();
		
		if(bundle != null){
			
			MPC_CheckItemBean checkItemBean = (MPC_CheckItemBean) bundle.getSerializable("checkitem");
			
			if(checkItemBean != null){
				
				MPC_CheckItemBean[] checkitembeans = menulist.get(groupIndex).getCheckItemBeans();
				
				if (checkitembeans[childIndex].getItemCode().equals(checkItemBean.getItemCode())){
					
					checkitembeans[childIndex].setResult(checkItemBean.getResult());
					if (checkitembeans[childIndex].getResult() != null&& !checkitembeans[childIndex].getResult().equals("")){
						
						checkitembeans[childIndex].setStatus("Y");
					}
				}
			}
		}
	}
	
	/**
	 * Result code 999 is checked before any request code. It is passed to this screen's caller
	 * unchanged and this screen finishes, without the mandatory check or a save.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (resultCode == 999) {
			
			setResult(resultCode, data);
			
			finish();
		}else if(requestCode == 70){
			
			if(data != null){
				
				Bundle bundle = data.getExtras();
				
				// getParcelableArray returns Parcelable[], which cannot be cast to the bean array
				// as a whole, so each element is cast into a typed array.
				Parcelable[] parcelables = bundle.getParcelableArray("filters");
				
				if(parcelables != null){
					
					MPC_CheckObjectFilterDefineBean[] fhBeans = new MPC_CheckObjectFilterDefineBean[parcelables.length];
					for(int i=0;i<parcelables.length;i++){
						fhBeans[i] = (MPC_CheckObjectFilterDefineBean)parcelables[i];
					}
					
					// clear search key
					search_edittext.setText(null);
					
					// filter event
					filterEvent(fhBeans);
				}
			}
		}else if (requestCode == 66) {

			if (data != null) {
				
				// refresh check item result
				refreshCheckItem(data);
				
				// The adapter is refreshed because refreshCheckItem changed a bean in place.
				listadapter.notifyDataSetChanged();

				// smart prev
				smartPrev();
				
			}
		}else if (requestCode == 69){
			
			// Only the scanned text is stored in the remembered item, which is marked "Y". The
			// other scan extras are read but not used here.
			if (resultCode == Activity.RESULT_OK) {
				
			    String contents = data.getStringExtra("SCAN_RESULT");
			    String formatName = data.getStringExtra("SCAN_RESULT_FORMAT");
			    byte[] rawBytes = data.getByteArrayExtra("SCAN_RESULT_BYTES");
			    
			    int intentOrientation = data.getIntExtra("SCAN_RESULT_ORIENTATION", Integer.MIN_VALUE);
			    // Integer.MIN_VALUE is the default given to getIntExtra, so a missing orientation
			    // becomes null.
			    Integer orientation = (intentOrientation == Integer.MIN_VALUE) ? null : intentOrientation;
			    String errorCorrectionLevel = data.getStringExtra("SCAN_RESULT_ERROR_CORRECTION_LEVEL");
			    
			    menulist.get(groupIndex).getCheckItemBeans()[childIndex].setResult(contents);
			    menulist.get(groupIndex).getCheckItemBeans()[childIndex].setStatus("Y");
			    
			    listadapter.notifyDataSetChanged();
			    
			}
		}else if (requestCode == 77){
			
			if(resultCode == Activity.RESULT_OK && data != null){
				
				Intent intent = data;
		        Bundle bundle = intent.getExtras();
		        
		        // The group index comes back from the audit screen, and the new score is written
		        // to that object.
		        int groupindex=bundle.getInt("groupindex");
		        String score =bundle.getString("score");
		        
		        menulist.get(groupindex).setScore(score);
		        
		        listadapter.notifyDataSetChanged();
		        
		        // smart prev
		 		smartPrev();
			}
		}
	}
}
