/*
 * Shows the check objects for one check type and step at a destination as groups in an expandable
 * list, with each object's check items as the children. onCreate reads the destination, type and
 * step from the intent extras. It then builds menulist and runs it through item preparation,
 * stored status and results, filter heads and the adapter. Search and filter rebuild menulist from
 * the cached alllist through the same steps. Tapping an item opens an editor chosen by item type,
 * and onActivityResult writes the answer back into the bean at groupIndex/childIndex. Every way
 * out goes through backEvent, which blocks leaving while a mandatory item is empty and otherwise
 * saves results and logs.
 */
package com.drasania.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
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
import com.drasania.service.MPC_CheckLogService;
import com.drasania.service.MPC_CheckObjectResultService;
import com.drasania.service.MPC_CheckObjectService;
import com.drasania.utils.CheckItemHelper;
import com.drasania.utils.CheckObjectFilterHelper;
import com.drasania.utils.MPCConfig;
import com.drasania.utils.OFUtils;

import java.util.ArrayList;

public class MPC_CheckObjectAndItemListActivity extends Activity {

	private MPC_CheckTypeItemBean checkTypeItemBean;
	private MPC_CheckStepItemBean checkStepItemBean;
	/**
	 * Taken from the "parentobjpath" extra and passed only to the stored-status lookup in
	 * updateVisitedStatus.
	 */
	private String parentObjPath;
	
	private String indexcode;
	
	private Button rightBtn;
	private TextView title;
	private ExpandableListView listview;
	
	/**
	 * Supplies the destination code, name, id and visit-period dates for the status lookup and for
	 * every saved result and log row; it is set only when the intent has extras.
	 */
	private VP_DestinationBean destinationBean;
	/**
	 * checkNeedMerge does its item preparation only while this equals "1".
	 */
	private String mergeMode = "1";
	private boolean needMerge = false;
	
	/**
	 * Zero-based positions and totals from the extras, where Bundle.getInt gives 0 for a missing
	 * key; they drive the centre label and the prev/next bounds in buttonOnClick.
	 */
	private int parentIndex;
	private int parentTotal;
	private int grandParentIndex;
	private int grandParentTotal;
	
	/**
	 * Chooses between the two-level label and bounds that use the grandparent position, and the
	 * one-level ones that use only the parent position.
	 */
	private boolean gloalNav = false;
	
	/**
	 * The full object set, built once on the first getMenuList call and then reused. Search and
	 * filter select from it, so the shown lists share the same bean objects and entered answers
	 * stay on them across searches.
	 */
	private ArrayList<MPC_CheckObjectBean> alllist;
	/**
	 * The currently shown subset; list group positions, groupIndex and the audit view tags all
	 * index into this list.
	 */
	private ArrayList<MPC_CheckObjectBean> menulist;
	private MPC_CheckObjectAndItemListAdapter listadapter;
	
	private EditText search_edittext;
	private ImageView search_image;
	private ImageView filter_image;
	
	private TextView outletName;
	
	private LinearLayout prevandnextLayout;
	private Button prevandnextCenter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android throws; the custom title
		// layout is set right after the content.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

		setContentView(R.layout.mpc_checkobjecanditemtlist);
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
		// The keyboard's action key does the same as the search icon. Saving first matters because
		// searchEvent reloads stored results over the beans, which would otherwise replace answers
		// not yet saved.
		search_edittext.setOnEditorActionListener(new TextView.OnEditorActionListener(){

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				search_edittext.clearFocus();
				hideSIP(search_edittext);
				saveCheckItemsResult();
				searchEvent();
				return true;
			}

		});
		LinearLayout searchLayout = (LinearLayout)findViewById(R.id.search_layout);
		// The search bar is shown only when the MPCConfig.searchObject flag is "1".
		if(MPCConfig.searchObject.equals("1")){
			searchLayout.setVisibility(View.VISIBLE);
		}
		else{
			searchLayout.setVisibility(View.GONE);
		}
		
		outletName = (TextView)findViewById(R.id.vp_outletname_textview);
		
		Bundle extras = this.getIntent().getExtras();
		if (extras != null) {

			this.destinationBean = (VP_DestinationBean) extras
					.getSerializable("destination");
			this.checkTypeItemBean = (MPC_CheckTypeItemBean) extras
					.getSerializable("checktype");
			this.checkStepItemBean = (MPC_CheckStepItemBean) extras
			.getSerializable("checkstep");
			// checkTypeItemBean is dereferenced here, so it must be present whenever extras exist.
			outletName.setText(this.checkTypeItemBean.getCheckTypeName());
			parentObjPath = (String) extras.getString("parentobjpath");
			indexcode = (String) extras.getString("indexcode");
			if (this.checkStepItemBean != null)
			if(this.checkStepItemBean!=null && this.checkStepItemBean.getCheckStepName()!=null && this.checkStepItemBean.getCheckStepName().equals("N.A.")){
				title.setText(this.checkTypeItemBean.getCheckTypeName());
			}
			else
				title.setText(this.checkStepItemBean.getCheckStepName());
			parentIndex = extras.getInt("parentindex");
			parentTotal = extras.getInt("parenttotal");
			
			this.grandParentIndex = extras.getInt("grandparentindex");
			this.grandParentTotal = extras.getInt("grandparenttotal");
			
		}

		listview = (ExpandableListView) findViewById(R.id.mpc_checkobjectanditem_listview);

		// A null key returns every object. Order matters: checkNeedMerge sets Y/N defaults before
		// updateVisitedStatus overwrites them with stored answers, and the filter heads need
		// menulist before the adapter is built.
		menulist = getMenuList(null);
		checkNeedMerge();
		updateVisitedStatus();
		initFilterHeadBeans();
		initAndSetAdapter();
		
		listview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				
				itemClick(groupPosition,childPosition);
				// Returning false leaves the click unconsumed by this listener.
				return false;
			}
		});
		
		listview.setGroupIndicator(this.getResources().getDrawable(R.drawable.expander_group));
		
		// Examples for the centre label: grandParentIndex 1, parentIndex 2, grandParentTotal 4
		// gives "2.3/4" on the two-level path. On the one-level path, parentIndex 0 and
		// parentTotal 3 give "1/3", and a parentTotal of 1 hides the bar.
		if (menulist != null && menulist.size() > 0) {
			prevandnextLayout=(LinearLayout)findViewById(R.id.mpc_prevandnext_Layout);
			
			if(parentTotal >=1){
				prevandnextLayout.setVisibility(View.VISIBLE);
				prevandnextCenter=(Button)findViewById(R.id.mpc_center_button);
				
				if(gloalNav){
					if(parentTotal==1){
						prevandnextCenter.setText((grandParentIndex+1)+"/"+grandParentTotal);
					}
					else{
						prevandnextCenter.setText((grandParentIndex+1)+"."+(parentIndex+1)+"/"+grandParentTotal);
					}
				}
				else{
					prevandnextCenter.setText((parentIndex+1)+"/"+parentTotal);
					if(parentTotal==1){
						prevandnextLayout.setVisibility(View.GONE);
					}
				}
			}
		}
		
		smartNext();
	}
	
	private void hideSIP(EditText edittext){
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
		imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
	}

	/**
	 * A new adapter is made over the current menulist on each call, and every group is expanded so
	 * items show without tapping a header.
	 */
	private void initAndSetAdapter(){
		if(menulist!=null){
			listadapter = new MPC_CheckObjectAndItemListAdapter(MPC_CheckObjectAndItemListActivity.this,menulist);
			listview.setAdapter(listadapter);
			
			if(menulist.size()>0){
				for(int i =0;i<menulist.size();i++)
					listview.expandGroup(i);
			}
		}
	}
	
	/**
	 * Filter definitions come from the first shown object's filter heads only; with no objects or
	 * no heads, the filter icon is hidden.
	 */
	private void initFilterHeadBeans(){
		if(menulist!=null && menulist.size()>0){
			filterHeadBeans = CheckObjectFilterHelper.getCheckObjectFilterDefineBeans(menulist.get(0).getObjFilterHeads());
		}
		else{
			filterHeadBeans=null;
		}
		
		if(filterHeadBeans==null){
			filter_image.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * For every item of every shown object, parses the option string into option beans. A "Y/N"
	 * item with a null or empty result gets "N", or its default value when that is non-empty.
	 * Example: an empty result with default "Y" becomes "Y"; with default "" it becomes "N".
	 * Answered items keep their result. An exception is logged and swallowed, so items after the
	 * failing one stay unprocessed.
	 */
	private void checkNeedMerge(){
		try{
		if(mergeMode.equals("1")){
			if(menulist!=null&&menulist.size()>0){
				for(int i =0;i<menulist.size();i++){
					MPC_CheckItemBean[] checkitembeans = menulist.get(i).getCheckItemBeans();
					if(checkitembeans!=null&&checkitembeans.length>0){
						for(int j =0;j<checkitembeans.length;j++){
							if(checkitembeans[j]!=null){
								checkitembeans[j].setItemOptionBeans(CheckItemHelper.getSubOptionBeans(checkitembeans[j].getItemOptions()));
								if("Y/N".equals(checkitembeans[j].getItemType()) && (checkitembeans[j].getResult()==null||checkitembeans[j].getResult().equals(""))){
									checkitembeans[j].setResult("N");
									if(checkitembeans[j].getDefaultValue()!=null&&!checkitembeans[j].getDefaultValue().equals(""))
										checkitembeans[j].setResult(checkitembeans[j].getDefaultValue());
								}
							}
						}
					}
				}
				
			}
		}
		}catch(Exception e){
			Log.d("MPC_CheckObjectAndItemListActivity","checkNeedMerge");
		}
	}
	
	private void smartNext(){
		if(!needMerge&&menulist!=null&&menulist.size()>0){
			menulist.size();
		}
	}
	
	private void smartPrev(){
		if(!needMerge&&menulist!=null&&menulist.size()>0){
			menulist.size();
		}
	}

	/**
	 * The first call builds alllist: each object gets filter beans parsed from its filters, and
	 * its item list is parsed and grouped by getGroupCheckItemBeans. A null or empty key returns
	 * all objects. Otherwise the match is a case-sensitive substring test on objName, so "Shelf"
	 * matches "Front Shelf" but not "shelf", and objects with a null name drop out.
	 */
	private ArrayList<MPC_CheckObjectBean> getMenuList(String searchKey) {
		if (alllist == null) {
			alllist = MPC_CheckObjectBean
					.initCheckObjectBeansFormStep(this.checkTypeItemBean,this.checkStepItemBean);
			for (int i = 0; i < alllist.size(); i++) {
				alllist.get(i).setFilterBeans(CheckObjectFilterHelper.getCheckObjectFilterBeans(alllist.get(i).getFilters()));
				alllist.get(i).setCheckItemBeans(
						getGroupCheckItemBeans(CheckItemHelper
								.getCheckItemBeans(alllist.get(i)
										.getCheckItemList())));

			}
		}

		// A fresh list each call, but it holds the same bean references as alllist.
		ArrayList<MPC_CheckObjectBean> list = new ArrayList<MPC_CheckObjectBean>();
		for(int i =0;i<alllist.size();i++){
			if(searchKey == null || searchKey.equals("")){
				list.add(alllist.get(i));
			}
			else{
				if(alllist.get(i).getObjName()!=null && alllist.get(i).getObjName().indexOf(searchKey)!=-1){
					list.add(alllist.get(i));
				}
			}
		}
		
		return list;
	}

	/**
	 * Keeps an object unless, at some position j, both filter codes match and the definition's
	 * filterResult is non-null and differs from the object's value. A null filterResult therefore
	 * matches anything. Example: definition {A,"X"} against the object's {A,"Y"} excludes the
	 * object, while {A,null} keeps it. Arrays are compared position by position up to the shorter
	 * length, and an object with no filter beans is always kept.
	 */
	private ArrayList<MPC_CheckObjectBean> getMenuList(String searchKey,MPC_CheckObjectFilterDefineBean[] filterBeans) {
		if (alllist == null) {
			alllist = MPC_CheckObjectBean
					.initCheckObjectBeansFormStep(this.checkTypeItemBean,this.checkStepItemBean);
			for (int i = 0; i < alllist.size(); i++) {
				alllist.get(i).setFilterBeans(CheckObjectFilterHelper.getCheckObjectFilterBeans(alllist.get(i).getFilters()));
				alllist.get(i).setCheckItemBeans(
						getGroupCheckItemBeans(CheckItemHelper
								.getCheckItemBeans(alllist.get(i)
										.getCheckItemList())));
				
			}
		}
		
		ArrayList<MPC_CheckObjectBean> list = new ArrayList<MPC_CheckObjectBean>();
		for(int i =0;i<alllist.size();i++){
			boolean select = true;
				MPC_CheckObjectFilterBean[] filtersBeans =alllist.get(i).getFilterBeans();
				for(int j =0;filtersBeans!=null&&j<filterBeans.length&&j<filtersBeans.length;j++){
					if(filtersBeans[j].getFilterCode().equals(filterBeans[j].getFilterCode())){
						if(filterBeans[j].getFilterResult()!=null && !filterBeans[j].getFilterResult().equals(filtersBeans[j].getFilterValue())){
							select=false;
							break;
						}
					}
				}
				if(select){
					list.add(alllist.get(i));
				}
		}
		
		return list;
	}
	
	/**
	 * Every shown object is first reset to "N", then set to "Y" if its objPath appears in the
	 * stored status list for this destination, type, step, parent path and index code. Stored item
	 * answers are then applied.
	 */
	private void updateVisitedStatus(){
		ArrayList<MPC_CheckObjectBean> checkObjectBeanStatus = MPC_CheckObjectService.getCheckObjectStausList(destinationBean,checkTypeItemBean,checkStepItemBean,parentObjPath,indexcode);
		for(int i=0;i<menulist.size();i++){
			menulist.get(i).setStatus("N");
			if(checkObjectBeanStatus!=null&&checkObjectBeanStatus.size()>0){
				for(int j=0;j<checkObjectBeanStatus.size();j++){
					if(menulist.get(i).getObjPath().equals(checkObjectBeanStatus.get(j).getObjPath())){
						menulist.get(i).setStatus("Y");
						break;
					}
				}
				
			}
		}
		updateCheckItemStatus();
	}

	
	/**
	 * Loads stored results for the shown objects in the visit period. For each object, it uses the
	 * first row with the same objPath and exactly equal start and end dates, copies a non-empty
	 * score, and copies each non-empty stored item result onto the first item with the same code.
	 * That item and its object are marked "Y". Stored values overwrite in-memory answers.
	 * Exceptions are logged and swallowed.
	 */
	private void updateCheckItemStatus(){
		try{
		ArrayList<MPC_CheckObjectResultBean> his=MPC_CheckObjectResultService.getCheckObjectResults(menulist,destinationBean.getVpStartDate(),destinationBean.getVpEndDate());
		if(his!=null&&his.size()>0){
			for(int i=0;i<menulist.size();i++){
				for(int j=0;j<his.size();j++){
					if(menulist.get(i).getObjPath().equals(his.get(j).getObjPath()) && his.get(j).getVpStartDate().equals(destinationBean.getVpStartDate()) &&his.get(j).getVpEndDate().equals(destinationBean.getVpEndDate())){
						if(his.get(j).getScore()!=null&&!his.get(j).getScore().equals(""))
						menulist.get(i).setScore(his.get(j).getScore());
						MPC_CheckItemResultBean[] hisitems = CheckItemHelper.getCheckItemResultBeans(his.get(j).getCheckItemList());
						for(int k=0;hisitems!=null&&menulist.get(i).getCheckItemBeans()!=null&&k<hisitems.length;k++){
							for(int m=0;m<menulist.get(i).getCheckItemBeans().length;m++){
								if(hisitems[k].getItemCode().equals(menulist.get(i).getCheckItemBeans()[m].getItemCode())){
									if(hisitems[k].getItemResult()!=null&&!hisitems[k].getItemResult().equals("")){
										menulist.get(i).getCheckItemBeans()[m].setResult(hisitems[k].getItemResult());
										menulist.get(i).getCheckItemBeans()[m].setStatus("Y");
										menulist.get(i).setStatus("Y");
										break;
									}
								}
							}
						}
						break;
					}					
				}
			}
		}
		}catch(Exception e){
			Log.d("MPC_CheckObjectAndItemListActivity","updateCheckItemStatus");
		}
	}
	
	/**
	 * Gathers distinct group names in first-seen order, skipping null, "" and the literal "null".
	 * If there are any, it builds a new array with a header bean (isGroup "Y") per group, followed
	 * by that group's items. Example: a(G1), b(G2), c(G1), d(no group) gives [G1, a, c, G2, b],
	 * and d is not included. With no group names, the input array is returned unchanged.
	 */
	private MPC_CheckItemBean[] getGroupCheckItemBeans(
			MPC_CheckItemBean[] bean) {
		ArrayList<MPC_CheckItemBean> list = new ArrayList<MPC_CheckItemBean>();
		ArrayList<String> names = new ArrayList<String>();
		if(bean ==null||bean.length==0) return bean;
		for (int i = 0; i < bean.length; i++) {
			if (bean[i].getItemGroup() != null
					&& !bean[i].getItemGroup().equals("")
					&& !bean[i].getItemGroup().equals("null")
					&& !names.contains(bean[i].getItemGroup())) {
				names.add(bean[i].getItemGroup());
			}
		}

		if (names.size() > 0) {
			for (int i = 0; i < names.size(); i++) {
				MPC_CheckItemBean groupbean = new MPC_CheckItemBean();
				groupbean.setIsGroup("Y");
				groupbean.setItemGroup(names.get(i));
				list.add(groupbean);
				for (int j = 0; j < bean.length; j++) {
					if (groupbean.getItemGroup().equals(
							bean[j].getItemGroup())) {
						list.add(bean[j]);
					}
				}
			}

			MPC_CheckItemBean[] newbean = new MPC_CheckItemBean[list.size()];
			for (int i = 0; i < list.size(); i++) {
				newbean[i] = list.get(i);
			}

			bean = newbean;
		}
		return bean;
	}
	
	/**
	 * Records the tapped position for onActivityResult and ignores group header rows. It then
	 * dispatches on item type, ignoring case: each editor gets destination, type, step, object and
	 * item under request 66, barcode uses the scanner under request 69, and any other type does
	 * nothing.
	 */
	private void itemClick(int groupPosition, int childPosition){
		groupIndex=groupPosition;
		childIndex=childPosition;
				
		if(!menulist.get(groupPosition).getCheckItemBeans()[childPosition].getIsGroup().equals("Y")){
		if (menulist.get(groupPosition).getCheckItemBeans()[childPosition].getItemType().equalsIgnoreCase("picture")) {
			Intent detailactivityIntent = new Intent(MPC_CheckObjectAndItemListActivity.this,
					MPC_CheckItemSubmitImageActivity.class);
			detailactivityIntent.putExtra("destination", destinationBean);
			detailactivityIntent.putExtra("checktype", checkTypeItemBean);
			detailactivityIntent.putExtra("checkstep", checkStepItemBean);
			detailactivityIntent.putExtra("checkobject", menulist.get(groupPosition));
			detailactivityIntent.putExtra("checkitem", menulist.get(groupPosition).getCheckItemBeans()[childPosition]);
			// The picture editor also gets a one-element images array whose slot is null.
			String[] images = new String[1];
			detailactivityIntent.putExtra("images",
					images);
			startActivityForResult(detailactivityIntent,
					66);
		}
		else if (menulist.get(groupPosition).getCheckItemBeans()[childPosition].getItemType().equalsIgnoreCase("decimal")
				|| menulist.get(groupPosition).getCheckItemBeans()[childPosition].getItemType().equalsIgnoreCase("integer")
				|| menulist.get(groupPosition).getCheckItemBeans()[childPosition].getItemType().equalsIgnoreCase("text")) {
			Intent detailactivityIntent = new Intent(MPC_CheckObjectAndItemListActivity.this,
					MPC_CheckItemSubmitTextActivity.class);
			detailactivityIntent.putExtra("destination", destinationBean);
			detailactivityIntent.putExtra("checktype", checkTypeItemBean);
			detailactivityIntent.putExtra("checkstep", checkStepItemBean);
			detailactivityIntent.putExtra("checkobject", menulist.get(groupPosition));
			detailactivityIntent.putExtra("checkitem", menulist.get(groupPosition).getCheckItemBeans()[childPosition]);
			startActivityForResult(detailactivityIntent,
					66);
			
		}
		else if (menulist.get(groupPosition).getCheckItemBeans()[childPosition].getItemType()
				.equalsIgnoreCase("radio") || menulist.get(groupPosition).getCheckItemBeans()[childPosition].getItemType()
				.equalsIgnoreCase("single-choice")) {
			Intent detailactivityIntent = new Intent(MPC_CheckObjectAndItemListActivity.this,
					MPC_CheckItemSubmitSingleChoiceListActivity.class);
			detailactivityIntent.putExtra("destination", destinationBean);
			detailactivityIntent.putExtra("checktype", checkTypeItemBean);
			detailactivityIntent.putExtra("checkstep", checkStepItemBean);
			detailactivityIntent.putExtra("checkobject", menulist.get(groupPosition));
			detailactivityIntent.putExtra("checkitem", menulist.get(groupPosition).getCheckItemBeans()[childPosition]);
			startActivityForResult(detailactivityIntent,
					66);

		}
		else if (menulist.get(groupPosition).getCheckItemBeans()[childPosition].getItemType()
				.equalsIgnoreCase("multiple-choice")) {
			Intent detailactivityIntent = new Intent(MPC_CheckObjectAndItemListActivity.this,
					MPC_CheckItemSubmitMultipleChoiceListActivity.class);
			detailactivityIntent.putExtra("destination", destinationBean);
			detailactivityIntent.putExtra("checktype", checkTypeItemBean);
			detailactivityIntent.putExtra("checkstep", checkStepItemBean);
			detailactivityIntent.putExtra("checkobject", menulist.get(groupPosition));
			detailactivityIntent.putExtra("checkitem", menulist.get(groupPosition).getCheckItemBeans()[childPosition]);
			startActivityForResult(detailactivityIntent,
					66);
		}
		else if (menulist.get(groupPosition).getCheckItemBeans()[childPosition].getItemType()
				.equalsIgnoreCase("signature")) {
			Intent detailactivityIntent = new Intent(MPC_CheckObjectAndItemListActivity.this,
					MPC_CheckItemSubmitSignatureActivity.class);
			detailactivityIntent.putExtra("destination", destinationBean);
			detailactivityIntent.putExtra("checktype", checkTypeItemBean);
			detailactivityIntent.putExtra("checkstep", checkStepItemBean);
			detailactivityIntent.putExtra("checkobject", menulist.get(groupPosition));
			detailactivityIntent.putExtra("checkitem", menulist.get(groupPosition).getCheckItemBeans()[childPosition]);
			startActivityForResult(detailactivityIntent,
					66);
		}
		else if (menulist.get(groupPosition).getCheckItemBeans()[childPosition].getItemType()
				.equalsIgnoreCase("barcode")) {
			
			// The scanner result comes back to onActivityResult under request code 69.
			BarcodeScanManager scanManager = new BarcodeScanManager(this,69);
			scanManager.invokeBarcodeScan("UPC_A,UPC_E,EAN_8,EAN_13,CODE_39,CODE_93,CODE_128,ITF,RSS_14,RSS_EXPANDED,QR_CODE,DATA_MATRIX");
		
		}
		else if (menulist.get(groupPosition).getCheckItemBeans()[childPosition].getItemType()
				.equalsIgnoreCase("date")) {
			Intent detailactivityIntent = new Intent(MPC_CheckObjectAndItemListActivity.this,
					MPC_CheckItemSubmitDateActivity.class);
			detailactivityIntent.putExtra("destination", destinationBean);
			detailactivityIntent.putExtra("checktype", checkTypeItemBean);
			detailactivityIntent.putExtra("checkstep", checkStepItemBean);
			detailactivityIntent.putExtra("checkobject", menulist.get(groupPosition));
			detailactivityIntent.putExtra("checkitem", menulist.get(groupPosition).getCheckItemBeans()[childPosition]);
			startActivityForResult(detailactivityIntent,
					66);
		}
		else if (menulist.get(groupPosition).getCheckItemBeans()[childPosition].getItemType()
				.equalsIgnoreCase("time")) {
			Intent detailactivityIntent = new Intent(MPC_CheckObjectAndItemListActivity.this,
					MPC_CheckItemSubmitTimeActivity.class);
			detailactivityIntent.putExtra("destination", destinationBean);
			detailactivityIntent.putExtra("checktype", checkTypeItemBean);
			detailactivityIntent.putExtra("checkstep", checkStepItemBean);
			detailactivityIntent.putExtra("checkobject", menulist.get(groupPosition));
			detailactivityIntent.putExtra("checkitem", menulist.get(groupPosition).getCheckItemBeans()[childPosition]);
			startActivityForResult(detailactivityIntent,
					66);
		}
		}
	}
	/**
	 * Builds one result row per shown object, holding destination, period, form id, object
	 * identity, serialized item answers, score, pos_status "B" and the current time as rowversion.
	 * These are saved as one batch, followed by one log row per object carrying the type, step and
	 * parent path. Only menulist is saved, so callers save before replacing it; an empty list
	 * saves nothing.
	 */
	private void saveCheckItemsResult(){
		
		if(menulist!=null&&menulist.size()>0){
			
			ArrayList<MPC_CheckObjectResultBean> results = new ArrayList<MPC_CheckObjectResultBean>();
			for(int i = 0;i<menulist.size();i++){
				MPC_CheckObjectResultBean result = new MPC_CheckObjectResultBean();
				result.setDestinationCode(destinationBean.getDestinationCode());
				result.setDestinationName(destinationBean.getDestinationName());
				result.setVpStartDate(destinationBean.getVpStartDate());
				result.setVpEndDate(destinationBean.getVpEndDate());
				result.setCheckFormId(checkTypeItemBean.getCheckFormId());
				result.setIndexCode(menulist.get(i).getIndexCode());
				result.setObjPath(menulist.get(i).getObjPath());
				result.setObjCode(menulist.get(i).getObjCode());
				result.setObjName(menulist.get(i).getObjName());
				result.setCheckItemList(CheckItemHelper.genCheckItemsResult(menulist.get(i).getCheckItemBeans()));
				result.setPos_status("B");
				result.setRowversion(OFUtils.getCurrentDateTime());
				result.setDestinationId(destinationBean.getDestinationId());
				result.setCheckFormRowversion(checkTypeItemBean.getCheckFormRowversion());
				result.setScore(menulist.get(i).getScore());
				results.add(result);
			}
			
			MPC_CheckObjectResultService.saveCheckObjectResults(results);
			
			ArrayList<MPC_CheckLogBean> logs = new ArrayList<MPC_CheckLogBean>();
			for(int i = 0;i<menulist.size();i++){
				MPC_CheckLogBean log = new MPC_CheckLogBean();
				log.setDestinationCode(destinationBean.getDestinationCode());
				log.setDestinationName(destinationBean.getDestinationName());
				log.setCheckFormId(checkTypeItemBean.getCheckFormId());
				log.setCheckTypeCode(this.checkTypeItemBean.getCheckTypeCode());
				log.setCheckTypeName(this.checkTypeItemBean.getCheckTypeName());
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
	 * Returns the first item, scanning objects then items in order, whose optional flag is "M" and
	 * whose result is null or empty; the outer loop stops once one is found. Example: if object 1
	 * is complete and object 2 has an empty mandatory item, that item is returned. Returns null
	 * when every mandatory item is answered.
	 */
	private MPC_CheckItemBean getEmptyCheckItemResult(){
		MPC_CheckItemBean checkItemBean = null;
		if(menulist!=null&&menulist.size()>0){
			for(int i = 0;i<menulist.size()&&checkItemBean==null;i++){
				MPC_CheckItemBean[] checkItemBeans = menulist.get(i).getCheckItemBeans();
				for(int j=0;checkItemBeans!=null&&j<checkItemBeans.length;j++){
					if(checkItemBeans[j].getOptional()!=null&&!checkItemBeans[j].getOptional().equals("")&&checkItemBeans[j].getOptional().equals("M")){
						if(checkItemBeans[j].getResult()==null||checkItemBeans[j].getResult().equals("")){
							checkItemBean = checkItemBeans[j];
							break;
						}
					}
				}
			}
		}
		
		return checkItemBean;
	}
	private void showEmptyDialog(MPC_CheckItemBean checkItemBean){
		String message=getString(R.string.mpc_checkobjectanditem_empty_msg);
		// The message resource carries an "XXX" placeholder that is replaced by the item name.
		message = message.replace("XXX", checkItemBean.getItemName());
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.simpledialog_title))
				.setMessage(message)
				.setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();				
			}
		}).show();
	}
	
	/**
	 * Leaving is allowed only when no mandatory item is empty. In that case answers and logs are
	 * saved and RESULT_OK is set, carrying the given intent (with parentindex) when navigating.
	 * Otherwise the dialog is shown, nothing is saved and the activity stays open.
	 */
	private void backEvent(Intent customerintent){
		MPC_CheckItemBean emptyitem = this.getEmptyCheckItemResult();
		if(emptyitem==null){
			this.saveCheckItemsResult();
			if(customerintent!=null)
				this.setResult(RESULT_OK,customerintent);
			else
				this.setResult(RESULT_OK);
			this.finish();
		}		
		else
		{
			this.showEmptyDialog(emptyitem);
		}
	}
	/**
	 * The title back button takes the same checked path as the hardware back key.
	 */
	public void backClick(final View v) {
		if (v.getId() == R.id.customer_title_back_btn) {
			backEvent(null);
		}
	}

	public void rightClick(final View v) {
		if (v.getId() == R.id.customer_title_rightbutton) {
			
		}
	}

	/**
	 * The group index comes from the view's Integer tag. The audit screen gets the object's name
	 * and score fields under request 77, and its returned score is written back in
	 * onActivityResult.
	 */
	public void auditClick(final View v) {
		if (v.getId() == R.id.mpc_checkobjectanditem_group_audit) {
			int groupindex = (Integer)v.getTag();
			Intent detailactivityIntent = new Intent(MPC_CheckObjectAndItemListActivity.this,
					MPC_CheckObjectAuditListActivity.class);
			detailactivityIntent.putExtra("title", this.menulist.get(groupindex).getObjName());
			detailactivityIntent.putExtra("groupindex", groupindex);
			detailactivityIntent.putExtra("score", this.menulist.get(groupindex).getScore());
			detailactivityIntent.putExtra("scoretype", this.menulist.get(groupindex).getScoreType());
			detailactivityIntent.putExtra("scoredesc",this.menulist.get(groupindex).getScoreDesc());
			startActivityForResult(detailactivityIntent, 77);
		}
	}
	
	/**
	 * Shows the tapped object's description in a popup anchored below the tapped view.
	 */
	public void descClick(final View v) {
		if (v.getId() == R.id.mpc_checkobjectanditem_group_desc) {
			int groupindex = (Integer)v.getTag();
			PopupWindow popupWindow = makePopupWindow(this,this.menulist.get(groupindex).getObjDesc());
			popupWindow.showAsDropDown(v);
		}
	}
	
	/**
	 * Full width, wrapped height. With a background drawable, focusable and outside-touchable set,
	 * the popup can close on an outside tap, and the text view scrolls long descriptions.
	 */
	private PopupWindow makePopupWindow(Context ctx,String desc)
	{
		PopupWindow window=null;
		LayoutInflater objLayoutInflater = LayoutInflater.from(this);
		View viewTitle = objLayoutInflater.inflate(
				R.layout.mpc_checkobject_descinfo, null);
		TextView objDescTextView = (TextView) viewTitle.findViewById(R.id.mpc_checkobject_desc);
		objDescTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
		objDescTextView.setText(desc);
		window = new PopupWindow(viewTitle,LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		Resources resources = getResources();
        Drawable bgDrawable = resources.getDrawable(R.drawable.grouptips);
        window.setBackgroundDrawable(bgDrawable);
        window.setFocusable(true);
        window.setOutsideTouchable(true);
        
		return window;
	}
	
	/**
	 * Rebuilds the list from alllist with the typed key and reruns the onCreate pipeline, except
	 * the filter heads, replacing the adapter.
	 */
	private void searchEvent(){
		menulist = getMenuList(search_edittext.getEditableText().toString());
		checkNeedMerge();
		updateVisitedStatus();
		initAndSetAdapter();
	}
	
	/**
	 * Same pipeline as searchEvent, but selects by filter definitions instead of a search key.
	 */
	private void filterEvent(MPC_CheckObjectFilterDefineBean[] filterBeans){
		menulist = getMenuList(null,filterBeans);
		checkNeedMerge();
		updateVisitedStatus();
		initAndSetAdapter();
	}
	
	/**
	 * Both branches save the shown answers first, since the rebuilt list reloads stored results.
	 * The filter icon sends the current filter definitions and the title to the filter screen
	 * under request 70.
	 */
	public void searchClick(final View v) {
		if (v.getId() == R.id.search_imageView) {
			search_edittext.clearFocus();
			hideSIP(search_edittext);
			saveCheckItemsResult();
			searchEvent();
		}
		else if(v.getId()==R.id.filter_imageView){
			saveCheckItemsResult();
			Intent filterIntent = new Intent(MPC_CheckObjectAndItemListActivity.this,
					MPC_CheckObjectListFilterActivity.class);
			filterIntent.putExtra("title", title.getText().toString());
			filterIntent.putExtra("filters", filterHeadBeans);
			startActivityForResult(filterIntent,
					70);
		}
	}
	
	
	/**
	 * Prev and next leave through backEvent with parentindex set one lower or higher in the
	 * result. On the one-level path, prev needs parentIndex > 0, and next on the last entry
	 * (parentIndex == parentTotal-1) just leaves without an index. Example: index 1 of 3 sends 2
	 * for next.
	 */
	public void buttonOnClick(View v){
		if(v.getId()==R.id.mpc_prev_button){
			if(gloalNav){
				if(grandParentIndex>=0&&parentIndex>=0){
					Intent customerintent = new Intent();
					customerintent.putExtra("parentindex", parentIndex-1);
					backEvent(customerintent);
				}
			}
			else{
				if (parentIndex > 0) {
					Intent customerintent = new Intent();
					customerintent.putExtra("parentindex", parentIndex-1);
					backEvent(customerintent);
				}
			}	
		}
		else if(v.getId()==R.id.mpc_next_button){
			if(gloalNav){
				if(grandParentIndex<=grandParentTotal-1&&parentIndex<=parentTotal-1){
					Intent customerintent = new Intent();
					customerintent.putExtra("parentindex", parentIndex+1);
					backEvent(customerintent);
				}
				else
				{
					backEvent(null);
				}
			}
			else{
				if (parentIndex < parentTotal-1) {
					Intent customerintent = new Intent();
					customerintent.putExtra("parentindex", parentIndex+1);
					backEvent(customerintent);
				}
				else
				{
					backEvent(null);
				}
			}
		}
	}
	
	/**
	 * Hardware back is consumed and sent through backEvent, so it is also blocked by empty
	 * mandatory items and it saves on exit.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backEvent(null);
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}


	/**
	 * Updates the bean at the last tapped position only if the returned item has the same item
	 * code. The status becomes "Y" only for a non-empty result, so an empty return clears the
	 * answer but leaves the status as it was.
	 */
	private void refreshCheckItem(Intent data){
		Bundle extras = data.getExtras();
		if (extras != null) {
			MPC_CheckItemBean checkitembean = (MPC_CheckItemBean) extras
			.getSerializable("checkitem");
			if(checkitembean!=null){
				MPC_CheckItemBean[] checkitembeans = menulist.get(groupIndex).getCheckItemBeans();
				if(checkitembeans[childIndex].getItemCode().equals(checkitembean.getItemCode())){
						checkitembeans[childIndex].setResult(checkitembean.getResult());
						if(checkitembeans[childIndex].getResult()!=null&&!checkitembeans[childIndex].getResult().equals("")){
							checkitembeans[childIndex].setStatus("Y");
						}
				}
			}
		}
	}
	/**
	 * Filter definitions from initFilterHeadBeans, passed to the filter screen.
	 */
	private MPC_CheckObjectFilterDefineBean[] filterHeadBeans;
	/**
	 * Group and child position of the last item tapped in itemClick, read when an editor or
	 * scanner returns.
	 */
	private int groupIndex;
	private int childIndex;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Result code 999 from any child is passed up with the same data, and this screen finishes
		// without the mandatory check or saving.
		if(resultCode==999){
			this.setResult(resultCode,data);
			this.finish();
		}
		else if(requestCode == 70){
			if(data!=null){
				Bundle bundle = data.getExtras();

				Parcelable[] filterparcels = bundle
						.getParcelableArray("filters");
				if(filterparcels!=null){
				MPC_CheckObjectFilterDefineBean[] fhbeans = new MPC_CheckObjectFilterDefineBean[filterparcels.length];
				for (int i = 0; i < filterparcels.length; i++) {
					fhbeans[i] = (MPC_CheckObjectFilterDefineBean) filterparcels[i];
				}
				search_edittext.setText(null);
				filterEvent(fhbeans);
				}
			}
		}
		else if(requestCode == 66){
			if (data != null) {
				
				refreshCheckItem(data);
				
				listadapter.notifyDataSetChanged();
				smartPrev();
			}
		}
		else if(requestCode == 69){
			if (resultCode == Activity.RESULT_OK) {
				String contents = null;
				String formatName = null;
				byte[] rawBytes = null;
				Integer intentOrientation = Integer.MIN_VALUE;
				String errorCorrectionLevel = null;
				
				contents = data.getStringExtra("SCAN_RESULT");
				formatName = data.getStringExtra("SCAN_RESULT_FORMAT");
				rawBytes = data.getByteArrayExtra("SCAN_RESULT_BYTES");
				
				 intentOrientation = data.getIntExtra("SCAN_RESULT_ORIENTATION", Integer.MIN_VALUE);
				if (intentOrientation != Integer.MIN_VALUE) {
					intentOrientation = intentOrientation;
				}
				errorCorrectionLevel = data.getStringExtra("SCAN_RESULT_ERROR_CORRECTION_LEVEL");
				
				menulist.get(groupIndex).getCheckItemBeans()[childIndex].setResult(contents);
				menulist.get(groupIndex).getCheckItemBeans()[childIndex].setStatus("Y");
			
				listadapter.notifyDataSetChanged();
			} 
		}
		else if(requestCode == 77){
			if(resultCode ==RESULT_OK){
				if(data!=null){
					Bundle extras = data.getExtras();
					int groupindex = extras.getInt("groupindex");
					String score =  extras.getString("score");
					this.menulist.get(groupindex).setScore(score);
					listadapter.notifyDataSetChanged();
					smartPrev();
				}
			}
		
		}
	}
}
