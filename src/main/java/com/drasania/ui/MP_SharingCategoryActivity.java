/*
 * An Android screen for browsing a tree of shared learning content, using two lists: a breadcrumb
 * list of the categories opened so far and a list of the children at the current level. On start
 * it asks the server for category changes when the device is online and not in offline mode, can
 * then ask for ranking data, and builds both lists from the local SQLite store through
 * MPSharing_SQLiteService. Tapping a course or document leaf checks access and pay type, may query
 * the user's credit balance or account status over HTTP, and then opens a learning screen. A
 * per-row download button fetches the item's details and queues its files with the download
 * manager. HTTP replies arrive on Handler fields as message 1 (success, bytes under "resp") or
 * message 2 (failure), and most of them read the outcome from the static HttpMsg.response_st and
 * response_msg fields.
 */
package com.drasania.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jallemex.providers.DownloadManager;
import com.drasania.adpter.MP_SharingCategoryAdapter;
import com.drasania.common.BaseApplication;
import com.drasania.common.SettingsModel;
import com.drasania.common.UserModel;
import com.drasania.db.CategoryService;
import com.drasania.db.MPLearning_SQLiteService;
import com.drasania.db.MPSharing_SQLiteService;
import com.drasania.http.HttpEngine;
import com.drasania.http.HttpMsg;
import com.drasania.http.HttpTaskPool;
import com.drasania.http.request.Credit_Request;
import com.drasania.http.request.MPL_Request;
import com.drasania.http.response.Credit_Response;
import com.drasania.http.response.MPL_Response;
import com.drasania.model.CategoryModel;
import com.drasania.model.ContentOrderStatus;
import com.drasania.model.CourseInfo;
import com.drasania.model.CoursewareInfo;
import com.drasania.model.DocumentModel;
import com.drasania.model.FileDownloadModel;
import com.drasania.model.MPPAccountInfo;
import com.drasania.model.MyCreditRespModel;
import com.drasania.mplcore.R;
import com.drasania.utils.DownloadManageUtils;
import com.drasania.utils.OFUtils;
import com.drasania.utils.ResoureExchange;
import com.drasania.view.MyToast;
import com.drasania.view.MyTransparentDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MP_SharingCategoryActivity extends Activity {
	/**
	 * selected_listview shows the breadcrumb path and children_listview shows the entries at the
	 * current level.
	 */
	private ListView selected_listview, children_listview;
	private MP_SharingCategoryAdapter selectedAdapter, childrenAdapter;

	/**
	 * selectedCategoryList is the breadcrumb path from a root down to the open category.
	 * currentCategoryList is the list object that childrenAdapter is bound to, so later code
	 * changes it only through clear and addAll; if it were reassigned to a new list, the adapter
	 * would keep showing the old one.
	 */
	private List<CategoryModel> selectedCategoryList, currentCategoryList;			
	private TextView msg;
	private Dialog waitBar;
	
	private LinearLayout total_lnl;
	private View split_line;
	
	/**
	 * These come from the launching intent. needranking equal to "1" turns on the ranking request;
	 * the other two are only passed on to child screens.
	 */
	private String onlyShowDesc, needranking,noLimitQuiz;
	/**
	 * The leaf tapped most recently, its parent category and its list position. They are kept so
	 * that the asynchronous credit and account handlers can still open the item through
	 * openChildNode after the reply arrives.
	 */
	private CategoryModel selectCategory, selectParentCategory;
	private int selectIndex;

	/**
	 * Controls whether a ranking reply may rewrite the children list. It is cleared once the reply
	 * has been applied, after a single root is auto-expanded, and on any child tap or breadcrumb
	 * tap other than the first; a tap on the first breadcrumb sets it again.
	 */
	private boolean needRefresh = true;
	
    /**
     * Ranking and completion data per category id, filled by the ranking reply and merged into
     * rows by processRankingData.
     */
    private ArrayList<CategoryModel> rankingList;
    
    /**
     * The item whose download details are being fetched. While it is non-null, further
     * download-button taps are ignored, so every end path of a download request sets it back to
     * null.
     */
    private CategoryModel downloadCategory;
    private DownloadManager mDownloadManager;
    private DownloadManageUtils mDownloadManageUtils;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature must be requested before setContentView; the title layout
		// itself is set after the content view through setFeatureInt.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_mpsharingcategory);
		String appType = BaseApplication.instance.getMetaDataValueFromAppByKey("TENANT_CODE");	
		int resId = R.layout.mpl_title;
		// A non-empty title_style meta-data value names a layout resource that replaces the
		// default title bar layout.
		String title_style = BaseApplication.instance.getMetaDataValueFromAppByKey("title_style");	
		if(title_style!=null&&!"".equals(title_style)){
			resId = ResoureExchange.getInstance(this).getLayoutId(title_style);			
		}
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, resId);
		
		mDownloadManager = (DownloadManager) BaseApplication.instance.getDownloadManager();
		mDownloadManageUtils = new DownloadManageUtils(this, mDownloadManager);

		TextView title = (TextView) findViewById(R.id.titleText);
		Bundle b = this.getIntent().getExtras();

		if (b != null) {
			onlyShowDesc = b.getString("onlyshowdesc");
			needranking = b.getString("needranking");	
			noLimitQuiz = b.getString("nolimitquiz");
			
			String titleName = b.getString("title");	
			
			title.setText(titleName);
		}else{
			title.setText(this.getString(R.string.title_category));
		}	
		title.setHeight(50);
		ImageView left = (ImageView) findViewById(R.id.titleLeftButton);
		// The tenant code from manifest meta-data chooses the icon for the left title button.
		if(appType.equals("dwmmp")||appType.equals("dwmmp_uat")){
			left.setImageDrawable(getResources().getDrawable(R.drawable.icon_menu));
		}else{
			left.setImageDrawable(getResources().getDrawable(R.drawable.title_menu_btn));
		}		
		ImageView right = (ImageView) findViewById(R.id.titleRightButton);	
		
		right.setVisibility(View.VISIBLE);
		right.setImageDrawable(getResources().getDrawable(R.drawable.icon_search));
		
		total_lnl = (LinearLayout)findViewById(R.id.total_lnl);
		
		// The background is looked up by name from the tenant code. For example, a tenant "abc"
		// looks for a drawable "abc_sharing_bg"; an id of zero or less means no such drawable
		// exists, and white is used instead.
		int bg_resid = ResoureExchange.getInstance(this).getDrawableId(appType+"_sharing_bg");
        if(bg_resid>0){
        	total_lnl.setBackgroundResource(bg_resid);
        }else{
        	total_lnl.setBackgroundResource(R.color.white);
        }	
		
		// Every path from this call ends in initActivity, either directly or from
		// downloadCategoryHandler, so the lists are always built from the local store after any
		// sync.
		sendDownloadCourseRequest();	
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only replaces the stored intent so that later getIntent calls see it; the lists and the
		// title are not rebuilt.
		this.setIntent(intent);
	}

	/**
	 * There are three paths. With no network, or in offline mode, the local data is shown at once;
	 * otherwise a category sync request is sent, and its handler shows the data.
	 */
	private void sendDownloadCourseRequest(){
		if(OFUtils.isNetworkAvailable(MP_SharingCategoryActivity.this)){
			if(UserModel.instance.isOfflineMode()){
				initActivity();
			}else{
				showWaitBar();
				String lastCheckDate = "";
				// When the cloud and local category ids are both known and differ, every stored
				// category is marked defunct and lastCheckDate stays empty, which asks for a full
				// download. Otherwise only changes since the newest stored download time are
				// requested.
				if(CategoryService.instance.getCloudCategoryId()!=null&&
						CategoryService.instance.getLocalCategoryId()!=null&&
						!CategoryService.instance.getCloudCategoryId().equals(CategoryService.instance.getLocalCategoryId())){
					MPSharing_SQLiteService.updateAllMPSharingCategoryDefunct();
				}else{
					lastCheckDate = MPSharing_SQLiteService.getMaxDownloadCategoryTime();
				}
				HttpEngine g_httpEngine = new HttpEngine(SettingsModel.instance.getService_Url() , MPL_Request.MPSharing_downoloadCategory_Request(lastCheckDate), "POST", MP_SharingCategoryActivity.this);
				g_httpEngine.setHandlerType(0);
		        g_httpEngine.setHttpListener(downloadCategoryHandler);
		        HttpTaskPool.getInstance().submit(g_httpEngine);
		   }
		}else{
          initActivity();	
		}
	}
	
	/**
	 * Joins the ids of the root categories (parent id 0) with commas. For example, roots 3, 7 and
	 * 9 give "3,7,9"; with no roots the result is an empty string.
	 */
	private String getCategoryIds(){
		String ids = "";
		List<CategoryModel> list = MPSharing_SQLiteService.getMPSharingCategoryByParentId(0);
		for(int i=0; i<list.size(); i++){
			if(ids.equals("")){
				ids += list.get(i).getId();
			}else{
				ids +=","+list.get(i).getId();	
			}
		}
		return ids;
	}
	
	/**
	 * Asks for ranking data for every root category; downloadRankingDataHandler handles the reply.
	 */
	private void sendDownloadRankingDateRequest(){
		String categoryIds = getCategoryIds();
		HttpEngine g_httpEngine = new HttpEngine(SettingsModel.instance.getService_Url() , MPL_Request.MPSharing_getRankByCategoryIds_Request(categoryIds), "POST", MP_SharingCategoryActivity.this);
		g_httpEngine.setHandlerType(0);
        g_httpEngine.setHttpListener(downloadRankingDataHandler);
        HttpTaskPool.getInstance().submit(g_httpEngine);
	}
	
	@SuppressLint("HandlerLeak")
	private Handler downloadCategoryHandler = new Handler(){
		public void handleMessage(Message msg) {		
			if(msg.what==1){
				MPL_Response.parseMPSharingDdownloadCategoryResponseFromJson(msg.getData().getByteArray("resp"));
				
				if (MPL_Response.handleTimeoutandLockout(MP_SharingCategoryActivity.this, HttpMsg.response_st, HttpMsg.response_msg)) {
					if(waitBar!=null)waitBar.dismiss();
					return;
				}
				if (HttpMsg.response_st != null && !"".equals(HttpMsg.response_st)) {
					if ("0".equals(HttpMsg.response_st)) {
						// The ranking request is sent before initActivity runs. This handler and
						// the ranking handler belong to the same thread and handle one message at
						// a time, so the ranking reply is processed only after this method
						// returns, by which time currentCategoryList has been built.
						if(needranking!=null&&needranking.equals("1")){
							sendDownloadRankingDateRequest();
						}
					}else{
						MyToast.makeText(MP_SharingCategoryActivity.this, HttpMsg.response_msg, Toast.LENGTH_SHORT).show();
					}
				}else{
					if (HttpMsg.response_msg != null && !"".equals(HttpMsg.response_msg)) {
						MyToast.makeText(MP_SharingCategoryActivity.this, HttpMsg.response_msg,Toast.LENGTH_LONG).show();
					}else{
						MyToast.makeText(MP_SharingCategoryActivity.this, R.string.communication_failed, Toast.LENGTH_LONG).show();
					}
				}
			}else if(msg.what==2){
	    		MyToast.makeText(MP_SharingCategoryActivity.this, getString(R.string.communication_failed),Toast.LENGTH_LONG).show();
	    	}	
			
			initActivity();
		}
    };
    
    @SuppressLint("HandlerLeak")
	private Handler downloadRankingDataHandler = new Handler(){
		public void handleMessage(Message msg) {		
			if(msg.what==1){
				rankingList = MPL_Response.parseMPSharingGetRankByCategoryIdsResponseFromJson(msg.getData().getByteArray("resp"));
				
				if (!MPL_Response.handleTimeoutandLockout(MP_SharingCategoryActivity.this, HttpMsg.response_st, HttpMsg.response_msg)) {
					if (HttpMsg.response_st != null && !"".equals(HttpMsg.response_st)) {
						if ("0".equals(HttpMsg.response_st)) {
							if(rankingList!=null&&rankingList.size()>0){
								if(needRefresh){						
									currentCategoryList = processRankingData(currentCategoryList);
									refreshActivity();
									needRefresh = false;
								}
							}
						}else{
							if (HttpMsg.response_msg != null && !"".equals(HttpMsg.response_msg)) {
							}
						}
					}					
				}
			}else if(msg.what==2){
	    	}				
		}
    };
    
    /**
     * Copies ranking and completion rate into each row whose id matches a ranking entry, comparing
     * every row with every entry. It changes the rows in place and returns the same list object,
     * which keeps the adapter's binding valid. For example, a row with id 7 and an entry with id 7
     * and ranking 2 give that row ranking 2; rows with no match keep their values.
     */
    private List<CategoryModel> processRankingData(List<CategoryModel> categoryList){
    	List<CategoryModel> tempList = categoryList;
    	if(rankingList!=null&&rankingList.size()>0){
    		for(int j=0; j<tempList.size(); j++){
    			CategoryModel obj = tempList.get(j);
    			for(int i=0; i<rankingList.size(); i++){    					
    				CategoryModel temp = rankingList.get(i);  					
    				if(temp.getId()==obj.getId()){
    					obj.setRanking(temp.getRanking());
    					obj.setCompletionRate(temp.getCompletionRate());
    				}
    			}			
    		}
    	}
    	return tempList;
    }
	
	/**
	 * Looks up the views, loads the root categories and attaches both adapters and their click
	 * listeners. Both lists start from the root level with an empty breadcrumb.
	 */
	private void initActivity() {
		if(waitBar!=null)waitBar.dismiss();
		selected_listview = (ListView) findViewById(R.id.selected_listview);	
		split_line = (View)findViewById(R.id.split_line);
		split_line.setVisibility(View.GONE);
		children_listview = (ListView) findViewById(R.id.children_listview);

		msg = (TextView) findViewById(R.id.msg);
		selectedCategoryList = new ArrayList<CategoryModel>();
		currentCategoryList = new ArrayList<CategoryModel>();
		
		// This replaces the empty list created just above; the adapter created below is bound to
		// this loaded list.
		currentCategoryList = MPSharing_SQLiteService.getMPSharingCategoryByParentId(0);		
		
		for(CategoryModel obj:currentCategoryList){
			// Root rows get their background colour resolved to an actual colour value through
			// getResources.
			obj.setBgcolor(this.getResources().getColor(R.color.sharing_content_bgcolor1));
		}
		
		if(currentCategoryList==null||currentCategoryList.size()==0){			
			selected_listview.setVisibility(View.GONE);
			children_listview.setVisibility(View.GONE);
			msg.setVisibility(View.VISIBLE);
			msg.setText(R.string.no_relative_data);
		}else{
			selected_listview.setVisibility(View.VISIBLE);
			children_listview.setVisibility(View.VISIBLE);
			msg.setVisibility(View.GONE);	
			
		    // A single root is opened automatically, so the user starts at its children with the
		    // root as the only breadcrumb. needRefresh is cleared so that a later ranking reply
		    // for the roots does not overwrite these child rows.
		    if(currentCategoryList.size()==1){	
		    	needRefresh = false;
		    	getChildrenDataToList(currentCategoryList.get(0),true);		    	
		    	refreshActivity();
			}
		}
		
		selectedAdapter = new MP_SharingCategoryAdapter(this,
				R.id.item, selectedCategoryList,
				true);		
		selected_listview.setAdapter(selectedAdapter);
		// Each row's view tag carries its CategoryModel. Both branches go up the tree. For
		// example, with the breadcrumb [A, B, C], tapping A at position 0 loads A's siblings,
		// which are the roots, and empties the breadcrumb; tapping B at position 1 loads B's
		// siblings under A and leaves [A].
		selected_listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				CategoryModel obj = (CategoryModel)arg1.getTag();
				
				if(arg2==0){			
					needRefresh = true;
					getChildrenDataToList(obj,false);		
					// Going back to the first breadcrumb shows root-level rows again, so the
					// stored ranking data is applied to them once more.
					currentCategoryList = processRankingData(currentCategoryList);  						
					refreshActivity();			
				}else{
					needRefresh = false;
					// initData empties the children list before loading, so if the parent has no
					// children the list stays empty. The position-0 branch instead keeps the old
					// rows in that case.
					initData(obj);
				}				
			}
		});

		childrenAdapter = new MP_SharingCategoryAdapter(
				this, R.id.item,
				currentCategoryList, false);
		
		
		children_listview.setAdapter(childrenAdapter);		
		children_listview.setOnItemClickListener(new OnItemClickListener() {
			// A Category row opens one level down. A Course or Document row is a leaf and goes
			// through the access and payment checks before a learning screen opens.
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				needRefresh = false;
				CategoryModel obj = (CategoryModel) arg1.getTag();

				if (obj.getType().equals("Category")) {
					getChildrenDataToList(obj,true);			
						
					// When the new level holds leaves rather than categories, the last breadcrumb
					// entry gets a different background.
					if(!currentCategoryList.get(0).getType().equals("Category")){
						selectedCategoryList.get(selectedCategoryList.size()-1).setBgcolor(R.color.sharing_content_bgcolor);
					}												
					refreshActivity();						
				} else {	
					// An openDoc value of "0" blocks the item. A dialog shows the item's own
					// access message, or a default text when that message is empty, and its only
					// button just closes it.
					if(obj.getOpenDoc()!=null&&"0".equals(obj.getOpenDoc())){
						String msg = "";
						if(obj.getAccessMsg()!=null&&!"".equals(obj.getAccessMsg())){
							msg = obj.getAccessMsg();
						}else{
							msg = getString(R.string.accessmsg);
						}
						new AlertDialog.Builder(MP_SharingCategoryActivity.this)
						.setTitle(getString(R.string.simpledialog_title))
						.setMessage(msg)
						.setPositiveButton(
								getString(R.string.cancle_download),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
									}
								})

						.setCancelable(false).show();
						return;
					}else{
						CategoryModel pc = null;
						// The parent category is found by a search of all stored categories for a
						// Category row whose id is the leaf's parentKnotId and whose leafNodeId is
						// 0. If nothing matches, pc stays null.
						List<CategoryModel> cList = MPSharing_SQLiteService.getAllMPSharingCategory();
						if(cList!=null&&cList.size()>0){
							for(CategoryModel temp:cList){
								if(temp.getId()==obj.getParentKnotId()&&temp.getLeafNodeId()==0&&temp.getType().equals("Category")){
									pc = temp;
									break;
								}
							}
						}								
						selectCategory = obj;
						selectParentCategory = pc;
						selectIndex = arg2;
						// In offline mode a leaf opens only when its content is stored locally:
						// for a course, the course row and at least one courseware; for a
						// document, at least one stored document. Otherwise the tap does nothing.
						// Online, no local check is made.
						if(UserModel.instance.isOfflineMode()){
							if (obj.getType().equals("Course")) {
								CourseInfo course = MPLearning_SQLiteService.getCourseById(obj.getLearningSessionId(), obj.getLeafNodeId());
								List<CoursewareInfo> cwList = MPLearning_SQLiteService.getCoursewareListByCourse(obj.getLeafNodeId(), obj.getLearningSessionId());
								if(course!=null&&cwList.size()>0){
									// Chargeable content first needs a balance or account check;
									// the reply handler opens the item through openChildNode if
									// the checks pass.
									if(isChargeContent()){
										sendGetMyCreditRequest();
									}else{
										gotoCourseLearnActivity(obj, arg2, pc);
									}
								}						
							}else if(obj.getType().equals("Document")){							
								List<DocumentModel> dlist = MPSharing_SQLiteService.getMPSharingDocumentByCategoryId(obj.getId());		
								if(dlist!=null&&dlist.size()>0){
									if(isChargeContent()){
										sendGetMyCreditRequest();
									}else{
										gotoDocLearnActivity(obj, arg2, pc);										
									}
								}
							}
						}else{
							if (obj.getType().equals("Course")) {
								if(isChargeContent()){
									sendGetMyCreditRequest();
								}else{
									gotoCourseLearnActivity(obj, arg2, pc);									
								}						
							}else if(obj.getType().equals("Document")){
								if(isChargeContent()){
									sendGetMyCreditRequest();
								}else{
									gotoDocLearnActivity(obj, arg2, pc);	
								}
							}
						}			
					}							
				}
			}
		});
	}
	
	/**
	 * Opens the course learning screen with request code 18, which onActivityResult handles.
	 * categoryIndex is the one-based position with two digits, so position 0 gives "01", position
	 * 8 gives "09" and position 12 gives "13". The title comes from the parent category found for
	 * the leaf.
	 */
	private void gotoCourseLearnActivity(CategoryModel obj, int arg2, CategoryModel pc){	
		Intent intent = new Intent(MP_SharingCategoryActivity.this, MP_SharingCourseLearnActivity.class);
		intent.putExtra("categoryId", obj.getId());
		String index =  "";
		if(arg2+1<10){
			index =  "0"+(arg2+1);
		}else{
			index =  (arg2+1)+"";
		}
		intent.putExtra("categoryIndex", index);
		intent.putExtra("title", pc.getName());
		intent.putExtra("courseId", obj.getLeafNodeId());
		intent.putExtra("learningSessionId", obj.getLearningSessionId());
		intent.putExtra("orderstatus", obj.getOrdered());
		intent.putExtra("onlyshowdesc", onlyShowDesc);
		intent.putExtra("nolimitquiz", noLimitQuiz);
		startActivityForResult(intent, 18);	
	}
	
	/**
	 * Like gotoCourseLearnActivity, but it passes the document id and name and no onlyshowdesc or
	 * nolimitquiz values.
	 */
	private void gotoDocLearnActivity(CategoryModel obj, int arg2, CategoryModel pc){
		Intent intent = new Intent(MP_SharingCategoryActivity.this, MP_SharingDocumentLearnActivity.class);
		intent.putExtra("categoryId", obj.getId());
		
		String index =  "";
		if(arg2+1<10){
			index =  "0"+(arg2+1);
		}else{
			index =  (arg2+1)+"";
		}
		intent.putExtra("categoryIndex", index);
		intent.putExtra("title", pc.getName());
		intent.putExtra("docId", obj.getLeafNodeId());
		intent.putExtra("docName", obj.getName());
		intent.putExtra("orderstatus", obj.getOrdered());
		startActivityForResult(intent, 18);
	}
	
	/**
	 * Shows the split line only while the breadcrumb has entries. The breadcrumb adapter is
	 * notified, but the children list has its adapter set again in both branches, which makes it
	 * rebuild its rows from the current list.
	 */
	private void refreshActivity(){	
		if(selectedCategoryList.size()>0){
			split_line.setVisibility(View.VISIBLE);
		}else{
			split_line.setVisibility(View.GONE);
		}
		
		if (selected_listview.getAdapter() == null) {
			selected_listview.setAdapter(selectedAdapter);
		} else {
			selectedAdapter.notifyDataSetChanged();
		}
		if (children_listview.getAdapter() == null) {
			children_listview.setAdapter(childrenAdapter);
		} else {
			children_listview.setAdapter(childrenAdapter);
		}
	}
	
	/**
	 * Used by breadcrumb taps after the first position. The children list is cleared before the
	 * load.
	 */
	private void initData(CategoryModel c){
		currentCategoryList.clear();
		getChildrenDataToList(c,false);
		refreshActivity();
	}
	
	/**
	 * With add true, it loads c's children and pushes c onto the breadcrumb. With add false, it
	 * loads the children of c's parent and removes c and every entry after it from the breadcrumb,
	 * so c is expected to be in selectedCategoryList. If the target level has no children, it
	 * returns early and neither list changes.
	 */
	private void getChildrenDataToList(CategoryModel c, boolean add){
		int id;
		if(add){
			id = c.getId();
		}else{
			id = c.getParentKnotId();			
		}
		List<CategoryModel> list = MPSharing_SQLiteService.getMPSharingCategoryByParentId(id);
		if(list==null||list.size()==0){
			return;
		}
		currentCategoryList.clear();	
		
		if(!add){
			int index = selectedCategoryList.indexOf(c);
			ArrayList<CategoryModel> tempList = new ArrayList<CategoryModel>();
			// Entries are collected from the end back to c's index. removeAll then removes every
			// entry equal to those collected, including any duplicates earlier in the path.
			for (int i = selectedCategoryList.size()-1; i>=index; i--) {
				tempList.add(selectedCategoryList.get(i));
			}
			selectedCategoryList.removeAll(tempList);
		}else{
			selectedCategoryList.add(c);
		}		
		currentCategoryList.addAll(list);
	}
	
	/**
	 * Each call creates a new dialog and overwrites waitBar, so the handlers can dismiss only the
	 * most recent one. It cannot be cancelled by touch or the back key; only a handler closes it.
	 */
	private void showWaitBar(){
		waitBar = new MyTransparentDialog(MP_SharingCategoryActivity.this,getResources().getString(R.string.loading));	
    	waitBar.setCanceledOnTouchOutside(false);
		waitBar.setCancelable(false);
    	waitBar.show();
	}
	
	/**
	 * Reads selectCategory, which must be set first. With pay type "0" (credit), the item is
	 * chargeable when ordered is neither "-1" nor "1", its credit is above 0, and the local order
	 * status stored under "<autoId>_<categoryId>" is "0"; for example, user 5 and category 12 give
	 * the key "5_12". With pay type "1" (account), the item is chargeable unless ordered is "-1".
	 * Any other pay type is free.
	 */
	private boolean isChargeContent() {
		boolean b = false;
		if (selectCategory.getPayType().equals("0")) {
			String localStatus = ContentOrderStatus.getContentOrderStatus(MP_SharingCategoryActivity.this,UserModel.instance.getAutoId() + "_"+ selectCategory.getId());
			if (!selectCategory.getOrdered().equals("-1")&& !selectCategory.getOrdered().equals("1")&& selectCategory.getCredit() > 0 && localStatus.equals("0")) {
				b = true;
			}
		}else if (selectCategory.getPayType().equals("1")) {
			if (!selectCategory.getOrdered().equals("-1")) {
				b = true;
			}
		}
		return b;
	}
	
	/**
	 * Pay type "0" asks for the user's credit balance and sends the reply to mycredithandler; any
	 * other pay type asks for account information and sends the reply to myaccounthandler.
	 */
	private void sendGetMyCreditRequest() {
		showWaitBar();
		String serviceUrl = SettingsModel.instance.getService_Url();
		String request = "";
		if (selectCategory.getPayType().equals("0")) {
			request = Credit_Request.getMyCreditJson_Request(UserModel.instance.getAutoId());
		} else {
			request = MPL_Request.getPayAccountInfo_Request();
		}
		HttpEngine httpEngine = new HttpEngine(serviceUrl, request, "POST",MP_SharingCategoryActivity.this);
		if (selectCategory.getPayType().equals("0")) {
			httpEngine.setHttpListener(mycredithandler);
		} else {
			httpEngine.setHttpListener(myaccounthandler);
		}
		HttpTaskPool.getInstance().submit(httpEngine);
	}
	
	@SuppressLint("HandlerLeak")
	private Handler mycredithandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				MyCreditRespModel myCreditModel = Credit_Response.parseGetMyCreditFromJson(msg.getData().getByteArray("resp"));
				if (myCreditModel == null) {
					waitBar.dismiss();
					MyToast.makeText(MP_SharingCategoryActivity.this, R.string.msg_connect_failed, Toast.LENGTH_SHORT).show();
				}else {
					if (Credit_Response.handleTimeoutandLockout(MP_SharingCategoryActivity.this, myCreditModel.getSt(),myCreditModel.getMsg())) {
						waitBar.dismiss();
					} else {
						waitBar.dismiss();
						if ("0".equals(myCreditModel.getSt())) {
							if (myCreditModel.getCredit() >= selectCategory.getCredit()){
								showCreditChargeDialog();
							} else {
								showCreditReChargeDialog(getString(R.string.creditrecharge_msg));
							}
						} else {
							MyToast.makeText(MP_SharingCategoryActivity.this,myCreditModel.getMsg(),Toast.LENGTH_SHORT).show();
						}
					}
				}
			} else if (msg.what == 2) {
				waitBar.dismiss();
				MyToast.makeText(MP_SharingCategoryActivity.this,R.string.msg_connect_failed, Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	@SuppressLint("HandlerLeak")
	private Handler myaccounthandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				MPPAccountInfo myAccountModel = MPL_Response.parseMPPGetAccountInfoResponseFromJson(msg.getData().getByteArray("resp"));
				if (myAccountModel == null) {
					waitBar.dismiss();
					MyToast.makeText(MP_SharingCategoryActivity.this,R.string.msg_connect_failed, Toast.LENGTH_SHORT).show();
					showAccountChargeDialog();
				} else {
					if (MPL_Response.handleTimeoutandLockout(MP_SharingCategoryActivity.this, HttpMsg.response_st,HttpMsg.response_msg)) {
						waitBar.dismiss();
					} else {
						waitBar.dismiss();
						if ("0".equals(myAccountModel.getSt())) {
							if (myAccountModel.getStatus().equals("1")){
								openChildNode();
							} else {
								showAccountChargeDialog();
							}
						} else {
							MyToast.makeText(MP_SharingCategoryActivity.this,myAccountModel.getMsg(),Toast.LENGTH_SHORT).show();
						}
					}
				}
			} else if (msg.what == 2) {
				waitBar.dismiss();
				MyToast.makeText(MP_SharingCategoryActivity.this,R.string.msg_connect_failed, Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	/**
	 * Opens the item saved by the last leaf tap or download tap, using its saved position and
	 * parent; types other than Course and Document do nothing.
	 */
	private void openChildNode() {
		if(selectCategory.getType().equals("Course")) {
			gotoCourseLearnActivity(selectCategory, selectIndex, selectParentCategory);
		}else if(selectCategory.getType().equals("Document")) {
			gotoDocLearnActivity(selectCategory, selectIndex, selectParentCategory);
		}
	}
	
	/**
	 * The message template has "#credit" replaced with the item's credit, shown in red. Continuing
	 * only dismisses the dialog and opens the item.
	 */
	private void showCreditChargeDialog() {
		new AlertDialog.Builder(MP_SharingCategoryActivity.this)
				.setTitle(getString(R.string.simpledialog_title))
				.setMessage(getSpannableString(getString(R.string.creditcharge_msg),"#credit", selectCategory.getCredit()+ ""))
				.setPositiveButton(getString(R.string.creditcharge_continue),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int whichButton) {
						dialog.dismiss();
						openChildNode();
					}
				})
				.setNegativeButton(getString(R.string.creditcharge_cancel),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int whichButton) {
						dialog.dismiss();
					}
				}).show();
	}
	
	/**
	 * The position of src is found before the replacement, and that position is where dest starts
	 * in the new text. For example, msg "Cost #credit pts", src "#credit" and dest "20" give index
	 * 5, the text "Cost 20 pts" and a red span from 5 to 7. replace changes every occurrence but
	 * colours only the first, and the template is expected to contain src.
	 */
	private SpannableStringBuilder getSpannableString(
			String msg,String src,String dest) {
		SpannableStringBuilder style;
		int temp = msg.indexOf(src, 0);
		msg = msg.replace(src, dest);
		style = new SpannableStringBuilder(msg);	
		style.setSpan(
				new ForegroundColorSpan(getResources().getColor(R.color.red)),
				temp, temp + dest.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		return style;
	}
	
	/**
	 * The whole message is red; continuing opens the credit screen, and cancelling only closes the
	 * dialog.
	 */
	private void showCreditReChargeDialog(String msg){
		SpannableStringBuilder style;
		style = new SpannableStringBuilder(msg);	
		style.setSpan(
				new ForegroundColorSpan(getResources().getColor(R.color.red)),0, msg.length(),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		new AlertDialog.Builder(MP_SharingCategoryActivity.this)
				.setTitle(getString(R.string.simpledialog_title))
				.setMessage(style)
				.setPositiveButton(
						getString(R.string.creditrecharge_continue),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								goToRecharge();
							}
						})
				.setNegativeButton(
						getString(R.string.creditrecharge_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
							}
						}).show();
	}
	
	private void showAccountChargeDialog() {
		new AlertDialog.Builder(MP_SharingCategoryActivity.this)
				.setTitle(getString(R.string.simpledialog_title))
				.setMessage(getString(R.string.pay_accountcharge_msg))
				.setPositiveButton(getString(R.string.pay_accountcharge_confirm),new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int whichButton) {
								dialog.dismiss();
								goToBuyVIP();
							}
						})
				.setNegativeButton(getString(R.string.pay_accountcharge_cancel),new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int whichButton) {
								dialog.dismiss();
							}
						}).show();
	}
	
	/**
	 * Request code 18 means a result from the credit screen goes through the same onActivityResult
	 * branch as results from the learning screens.
	 */
	private void goToRecharge() {
		Intent intent = new Intent(MP_SharingCategoryActivity.this,MP_MyCreditActivity.class);
		intent.putExtra("back", true);
		startActivityForResult(intent, 18);	
	}
	
	/**
	 * Passes this class name as notifyclass. Request code 110 has no branch of its own in
	 * onActivityResult; only a 999 result from it is acted on.
	 */
	private void goToBuyVIP() {
		Intent intent = new Intent(MP_SharingCategoryActivity.this,MPP_ProductListActivity.class);
		intent.putExtra("notifyclass", MP_SharingCategoryActivity.class.getName());
		startActivityForResult(intent, 110);	
	}

	/**
	 * Returns RESULT_OK to the caller whenever the screen is left through the menu button or the
	 * back key.
	 */
	private void gobackMainMenu() {
		setResult(Activity.RESULT_OK);
		finish();
	}

	/**
	 * Receives taps for the two title buttons and for a row's download button; the tapped view's
	 * tag carries that row's CategoryModel.
	 */
	public void clickButton(View target) {
		if (target.getId() == R.id.titleLeftButton) {
			gobackMainMenu();
		} else if (target.getId() == R.id.titleRightButton) {
			Intent intent = new Intent(MP_SharingCategoryActivity.this, MP_SharingSearchActivity.class);
			intent.putExtra("onlyshowdesc", onlyShowDesc);
			intent.putExtra("nolimitquiz", noLimitQuiz);
			startActivityForResult(intent, 18);
		}else if(target.getId() == R.id.download_list_btn){
			// Overwrites selectCategory so that isChargeContent checks the row being downloaded.
			// This replaces any leaf selection still waiting for a credit reply.
			selectCategory = (CategoryModel)target.getTag();		
			if(isChargeContent()){
				MyToast.makeText(MP_SharingCategoryActivity.this, R.string.msg_unable_download_file_list, Toast.LENGTH_SHORT).show();
				downloadCategory = null;
			}else{
				// A non-null downloadCategory means an earlier download request is still in
				// progress, so this tap is ignored without a message.
				if(downloadCategory==null){
					downloadCategory = (CategoryModel)target.getTag();
			    	MyToast.makeText(MP_SharingCategoryActivity.this, R.string.msg_add_to_download_list, Toast.LENGTH_SHORT).show();
					downloadCourseOrDocData();
				}
		    }
		}
	}
	
	/**
	 * Without a network, or in offline mode, it only clears downloadCategory, after the "added to
	 * download list" toast has already been shown. Courses and documents use different requests
	 * and different reply handlers.
	 */
	private void downloadCourseOrDocData(){
		if(OFUtils.isNetworkAvailable(MP_SharingCategoryActivity.this)){
			if(UserModel.instance.isOfflineMode()){
				downloadCategory = null;
			}else{
				showWaitBar();
				if(downloadCategory.getType().equals("Course")){
			    	HttpEngine g_httpEngine = new HttpEngine(SettingsModel.instance.getService_Url() , MPL_Request.MPSharing_downoloadCourseById_Request(downloadCategory.getLeafNodeId(),downloadCategory.getId()), "POST", MP_SharingCategoryActivity.this);
					g_httpEngine.setHandlerType(0);
			        g_httpEngine.setHttpListener(downloadDataHandler);
			        HttpTaskPool.getInstance().submit(g_httpEngine);
				}else if(downloadCategory.getType().equals("Document")){
					HttpEngine g_httpEngine = new HttpEngine(SettingsModel.instance.getService_Url() , MPL_Request.MPSharing_downoloadDocumentById_Request(downloadCategory.getLeafNodeId()), "POST", MP_SharingCategoryActivity.this);
			    	g_httpEngine.setHandlerType(0);
				    g_httpEngine.setHttpListener(downloadDocumentHandler);
				    HttpTaskPool.getInstance().submit(g_httpEngine);
				}
		    }
		}else{
			downloadCategory = null;
		}
	}
	@SuppressLint("HandlerLeak")
	private Handler downloadDataHandler = new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what==1){
				receiveCourseData(msg);				
			}else if(msg.what==2){		
				if(waitBar!=null)waitBar.dismiss();
				downloadCategory = null;
				MyToast.makeText(MP_SharingCategoryActivity.this, getString(R.string.msg_connect_failed),Toast.LENGTH_LONG).show();
			}
		}
	};
	
	@SuppressWarnings("unchecked")
	private void receiveCourseData(Message msg) {	
		Map<String, Object> returnMap = MPL_Response.parseCourseDataResponseFromJson(msg.getData().getByteArray("resp"), -1,false,true,downloadCategory.getLeafNodeId(),downloadCategory.getId());		
		if (!MPL_Response.handleTimeoutandLockout(MP_SharingCategoryActivity.this, HttpMsg.response_st, HttpMsg.response_msg)) {
			String errorMsg = null;
			if (HttpMsg.response_st != null && HttpMsg.response_st.equals("0")) {
				if (returnMap != null) {	
					processCourseData(returnMap);
					return;
				}			
			}else{
				errorMsg = HttpMsg.response_msg;
			}
			if(waitBar!=null)waitBar.dismiss();
			if (errorMsg == null||"".equals(errorMsg)) {
				errorMsg = getString(R.string.msg_download_course_failed);			
			}		
			downloadCategory = null;
			MyToast.makeText(MP_SharingCategoryActivity.this, errorMsg,Toast.LENGTH_LONG).show();	
		}
	}
	
	/**
	 * A returnCount of 0 means there is nothing to queue. Otherwise the learning session id
	 * returned is saved for this item, and its coursewares are loaded under that session; those
	 * the download manager is already running are left out, and the rest are queued.
	 */
	private void processCourseData(Map<String, Object> returnMap){
		if((Integer)returnMap.get("returnCount")!=0){	
			int learningSessionId = (Integer) returnMap.get("learningsessionid");
			MPSharing_SQLiteService.updateCourseLearningSessionIdByIds(downloadCategory.getId(), downloadCategory.getLeafNodeId(), learningSessionId);
			List<CoursewareInfo> cwList = MPLearning_SQLiteService.getCoursewareListByCourse(downloadCategory.getLeafNodeId(), learningSessionId);
			if(cwList!=null&&cwList.size()>0){
			    List<CoursewareInfo> unExitsList = mDownloadManageUtils.checkCourseIsRunning(cwList);
			    if(unExitsList!=null&&unExitsList.size()>0){
			    	submitCourseDownloadData(unExitsList);
			    }else{
			    	if(waitBar!=null)waitBar.dismiss();
					MyToast.makeText(MP_SharingCategoryActivity.this, R.string.msg_exists_download_list, Toast.LENGTH_SHORT).show();
			    }
			}else{
				if(waitBar!=null)waitBar.dismiss();
			}
			downloadCategory = null;
		}else{
			if(waitBar!=null)waitBar.dismiss();
			downloadCategory = null;
		}
	}
	
	/**
	 * Converts each courseware into a download entry. The relative id joins session, course and
	 * courseware ids with "[OF]", so 4, 11 and 30 give "4[OF]11[OF]30". The file size is stored as
	 * text and parsed with Integer.parseInt, which throws NumberFormatException on non-numeric
	 * text.
	 */
	private void submitCourseDownloadData(List<CoursewareInfo> list){
		List<FileDownloadModel> fdList = new ArrayList<FileDownloadModel>();	
		if(list!=null&&list.size()>0){		
			for(int i=0;i<list.size();i++){
				FileDownloadModel obj = new FileDownloadModel();
				obj.setFileType(list.get(i).getType());
				obj.setFilePath(list.get(i).getPath());
				obj.setFileName(list.get(i).getName());
				obj.setFileSize(Integer.parseInt(list.get(i).getFileSize()));
				obj.setChecksum(list.get(i).getCheckSum());
				obj.setDescription(list.get(i).getDescription());
				obj.setFileSource("Courseware");
				obj.setRelativeId(list.get(i).getLearningSessionId()+"[OF]"+list.get(i).getCourseId()+"[OF]"+list.get(i).getId());
				obj.setRowversion(OFUtils.getCurrentDateTime());	
				fdList.add(obj);
			}
		}
		int resId = mDownloadManageUtils.startDownloadDocList(fdList);
		if(waitBar!=null)waitBar.dismiss();
		// A result of -1 means no message. The "added to download list" message is skipped because
		// clickButton has already shown it.
		if(resId!=-1&&resId!=R.string.msg_add_to_download_list){
			MyToast.makeText(MP_SharingCategoryActivity.this, resId,Toast.LENGTH_SHORT).show();
		}
	}
	
	@SuppressLint("HandlerLeak")
	private Handler downloadDocumentHandler = new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what==1){		
				MPL_Response.parseMPSharingDdownloadDocumentByIdResponseFromJson(msg.getData().getByteArray("resp"),downloadCategory.getLeafNodeId());
				if (!MPL_Response.handleTimeoutandLockout(MP_SharingCategoryActivity.this, HttpMsg.response_st, HttpMsg.response_msg)) {
					if (HttpMsg.response_st != null && HttpMsg.response_st.equals("0")) {	  										
						List<DocumentModel> docList = MPSharing_SQLiteService.getMPSharingDocumentByCategoryId(downloadCategory.getLeafNodeId());
						if(docList!=null&&docList.size()>0){					
							List<DocumentModel> unExitsList = mDownloadManageUtils.checkDocumentIsRunning(docList);
						    if(unExitsList!=null&&unExitsList.size()>0){
						    	submitDocDownloadData(unExitsList);
						    }else{
						    	if(waitBar!=null)waitBar.dismiss();
						    	MyToast.makeText(MP_SharingCategoryActivity.this, R.string.msg_exists_download_list, Toast.LENGTH_SHORT).show();
						    }
						}else{
							if(waitBar!=null)waitBar.dismiss();
						}
						downloadCategory = null;
					}else{
						downloadCategory = null;
						if (HttpMsg.response_msg != null && !"".equals(HttpMsg.response_msg)) {
							if(waitBar!=null)waitBar.dismiss();
							MyToast.makeText(MP_SharingCategoryActivity.this, HttpMsg.response_msg,Toast.LENGTH_LONG).show();
						}else{
							if(waitBar!=null)waitBar.dismiss();
							MyToast.makeText(MP_SharingCategoryActivity.this, R.string.communication_failed, Toast.LENGTH_LONG).show();
						}
					}
				}
			}else if(msg.what==2){
				if(waitBar!=null)waitBar.dismiss();
				downloadCategory = null;
	    		MyToast.makeText(MP_SharingCategoryActivity.this, getString(R.string.msg_connect_failed),Toast.LENGTH_LONG).show();
	    	}	
		}
    };
	
	/**
	 * Like submitCourseDownloadData, with the relative id "<categoryId>[OF]<docId>", for example
	 * "12[OF]40". Here every result other than -1 is shown as a toast, including the "added"
	 * message.
	 */
	private void submitDocDownloadData(List<DocumentModel> list){
		List<FileDownloadModel> fdList = new ArrayList<FileDownloadModel>();	
		if(list!=null&&list.size()>0){		
			for(DocumentModel doc:list){
				FileDownloadModel obj = new FileDownloadModel();
				obj.setFileType(doc.getFileType());
				obj.setFilePath(doc.getUrl());
				obj.setFileName(doc.getFileName());
				obj.setFileSize(doc.getFileSize());
				obj.setChecksum(doc.getChecksum());
				obj.setDescription(doc.getDescription());
				obj.setFileSource("Document");
				obj.setRelativeId(doc.getCategoryId()+"[OF]"+doc.getId());
				obj.setRowversion(OFUtils.getCurrentDateTime());	
				fdList.add(obj);
			}
		}
		int resId = mDownloadManageUtils.startDownloadDocList(fdList);
		if(waitBar!=null)waitBar.dismiss();
		if(resId!=-1){
			MyToast.makeText(MP_SharingCategoryActivity.this, resId,Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {
		boolean flag = true;
		if (keycode == KeyEvent.KEYCODE_BACK) {
			gobackMainMenu();
		} else {
			flag = super.onKeyDown(keycode, event);
		}
		return flag;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 999) {
			setResult(resultCode, data);
			finish();
		}else if(requestCode == 18&&resultCode==Activity.RESULT_OK){
			if(data!=null){
				Bundle b = data.getExtras();
				if(b!=null){
					int categoryId = b.getInt("categoryId");
					String type = b.getString("type");
					if("Course".equals(type)){
						int courseId = b.getInt("courseId");
						String progress = b.getString("progress");
			            for(int i=0;i<currentCategoryList.size();i++){
			            	if(currentCategoryList.get(i).getId()==categoryId
			            			&&currentCategoryList.get(i).getLeafNodeId()==courseId){
			            		currentCategoryList.get(i).setProgress(progress);
			            	}
			            }
			            if (children_listview.getAdapter() == null) {
			    			children_listview.setAdapter(childrenAdapter);
			    		} else {
			    			childrenAdapter.notifyDataSetChanged();	
			    		}
					}
				}
			}
		}
	}
	
}
