/*
 * Shows up to three leaf items, courses or documents, found under one sharing category, and opens
 * the chosen one. onCreate reads the extras, builds the custom title bar and calls
 * sendDownloadCourseRequest. When the network is up and the user is not in offline mode, that
 * method posts a request to the server, and downloadHandler handles the reply. Every path ends in
 * initActivity, which reads the local tables, walks down to the leaves and fills the three slots.
 * A tap goes through clickLession and openCourse, either straight to a learn activity or, for paid
 * content, through a credit or account request whose handlers reopen the item via the shared
 * selectCategory and selectIndex fields.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.drasania.model.MPPAccountInfo;
import com.drasania.model.MyCreditRespModel;
import com.drasania.mplcore.R;
import com.drasania.utils.OFUtils;
import com.drasania.utils.ResoureExchange;
import com.drasania.view.MyToast;
import com.drasania.view.MyTransparentDialog;

import java.util.ArrayList;
import java.util.List;

public class MP_SharingHomeActivty extends Activity{
	
	
	// name
	private TextView lession1_name_txt;
	private TextView lession2_name_txt;
	private TextView lession3_name_txt;
	// desc
	private TextView lession1_desc_txt;
	private TextView lession2_desc_txt;
	private TextView lession3_desc_txt;
	// lock
	private LinearLayout lock_lnl1;
	private LinearLayout lock_lnl2;
	private LinearLayout lock_lnl3;
	// lession
	private LinearLayout lession1_lnl;
	private LinearLayout lession2_lnl;
	private LinearLayout lession3_lnl;
	
	/**
	 * Leaf items shown in the slots; slot n shows element n-1. initActivity rebuilds it on each
	 * call, and the refresh paths clear it before they sync.
	 */
	private List<CategoryModel> courseList;
	
	/**
	 * Replaced on each showWaitBar call, so only the most recent dialog can be dismissed through
	 * this field.
	 */
	private Dialog waitBar;
	/**
	 * Parent whose children are read in initActivity; stays 0 when no extras were passed.
	 */
	private int categoryId; // 目录ID
	/**
	 * Set in clickLession before any async credit or account request, then read back by the
	 * handlers, the charge dialog and openChildNode; refresh and returning from a learn activity
	 * set it to null.
	 */
	private CategoryModel selectCategory;
	private CategoryModel selectParentCategory;
	/**
	 * Slot code "01", "02" or "03", passed on to the learn activity as categoryIndex.
	 */
	private String selectIndex;
	/**
	 * This field, onlyShowDesc and noLimitQuiz are only forwarded to the course learn activity.
	 */
	private String cacheTime;
	private String onlyShowDesc;
	private String noLimitQuiz;
	/**
	 * One-based slot position from which items are blocked (openDoc "0"); 0 blocks none. With
	 * lockIndex 2, the item at index 0 stays open and the items at indexes 1 and 2 are blocked.
	 */
	private int lockIndex; // 屏蔽位置
	/**
	 * Stored as the access message on each blocked item and shown in the dialog when it is tapped.
	 */
	private String lockMsg; // 屏蔽信息
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature has to be requested before setContentView; setFeatureInt below
		// can only run after the content view is set.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_mpsharinghome);
		
		// custom title
		int defaultTitleLayout = R.layout.mpl_title;
		// The title_style meta-data value, when present, is resolved as a layout resource name and
		// replaces the default title layout.
		String twTitleStyle = BaseApplication.instance.getMetaDataValueFromAppByKey("title_style");
		if(twTitleStyle != null && !"".equals(twTitleStyle)){
			int returnLayoutId =  ResoureExchange.getInstance(this).getLayoutId(twTitleStyle);
			defaultTitleLayout = returnLayoutId;
		}
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,defaultTitleLayout);
		
		// title
		TextView title = (TextView) findViewById(R.id.titleText); // 设置标题名称
		// Without extras, categoryId and lockIndex keep their default 0 and the string options
		// stay null.
		Bundle b = this.getIntent().getExtras();
		if(b != null){ // 接收传递过来的参数：标题名称＋目录ID等
			String titleName = b.getString("title");
			title.setText(titleName);
			categoryId = b.getInt("categoryId");
			lockIndex = b.getInt("lockIndex");
			lockMsg = b.getString("lockMsg");
			cacheTime = b.getString("cacheTime");
			onlyShowDesc = b.getString("onlyshowdesc");
			noLimitQuiz = b.getString("nolimitquiz");
		} else { // 默认显示目录名称
			title.setText(getString(R.string.title_category));
		}

		// Drawable names get the title_btn_color meta-data value as a suffix, so a value "x" gives
		// "icon_menu_x" and "icon_refresh_x".
		String c = "icon_menu";
		String c1 = "icon_refresh";
		String titleBtnColor = BaseApplication.instance.getMetaDataValueFromAppByKey("title_btn_color");
		if(titleBtnColor != null && !titleBtnColor.equals("")){
			c += "_" + titleBtnColor;
			c1 += "_" + titleBtnColor;
		}
		
		ImageView leftBtn = (ImageView)findViewById(R.id.titleLeftButton);
		int tmpId;
		tmpId = ResoureExchange.getInstance(this).getDrawableId(c);
		leftBtn.setImageResource(tmpId);
		ImageView rightBtn = (ImageView)findViewById(R.id.titleRightButton);
		tmpId = ResoureExchange.getInstance(this).getDrawableId(c1);
		rightBtn.setImageResource(tmpId);
		
		// Each screen opening starts a sync or a local load at once, so the slots are filled
		// without user action.
		sendDownloadCourseRequest(); // client --> server [connect server~]
	}
	
	/**
	 * The dialog cannot be cancelled by touch or the back key, so each path that shows it must
	 * dismiss it itself.
	 */
	private void showWaitBar() {
		waitBar = new MyTransparentDialog(MP_SharingHomeActivty.this, getResources()
				.getString(R.string.loading));
		waitBar.setCanceledOnTouchOutside(false);
		waitBar.setCancelable(false);
		waitBar.show();
	}
	
	/**
	 * Takes one of three routes: no network, or offline mode, loads only local data; otherwise the
	 * wait bar is shown and a POST request is queued whose reply goes to downloadHandler.
	 */
	private void sendDownloadCourseRequest() {
		if (OFUtils.isNetworkAvailable(this)) { //To Check whether Network is Available Or Not!
			if (UserModel.instance.isOfflineMode()) { // The Mode is offline!!!
				initActivity(); // 尝试从本地数据库初始化课程信息
			} else {
				showWaitBar(); // 显示进度条！
				String lastCheckDate = "";
				// When the cloud and local category ids are both set and differ, all local sharing
				// categories are marked defunct and lastCheckDate stays empty, which requests
				// everything. Otherwise the newest stored download time is sent, so the request is
				// incremental.
				if (CategoryService.instance.getCloudCategoryId() != null
						&& CategoryService.instance.getLocalCategoryId() != null
						&& ! CategoryService.instance.getCloudCategoryId().equals(CategoryService.instance.getLocalCategoryId())) {
					MPSharing_SQLiteService.updateAllMPSharingCategoryDefunct(); // 如果cloudCategoryId不等localCategoryId，表示切换过课程！
				} else { // 取得当前课程目录最大更新时间，用于增量更新
					lastCheckDate = MPSharing_SQLiteService.getMaxDownloadCategoryTime();
				}
				HttpEngine g_httpEngine = new HttpEngine(SettingsModel.instance.getService_Url(), MPL_Request.MPSharing_downloadContentByCategory_Request(
					lastCheckDate, categoryId), "POST", this);
				g_httpEngine.setHandlerType(0);
				g_httpEngine.setHttpListener(downloadHandler);
				// Runs asynchronously; initActivity runs later from downloadHandler.
				HttpTaskPool.getInstance().submit(g_httpEngine);
			}
		} else { // There is no Network!!!
			initActivity();
		}
	}
	
	/**
	 * msg.what 1 carries the reply bytes under "resp", and 2 means the connection failed.
	 */
	@SuppressLint("HandlerLeak")
	private Handler downloadHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) { // 返回成功：解析响应数据，在initActivity()方法中显示出来
				// Parsing sets HttpMsg.response_st and response_msg, which the checks below read.
				MPL_Response.parseMPSharingDownloadContentByCategoryIdResponseFromJson(
					msg.getData().getByteArray("resp"), categoryId);
				// On a timeout or lockout the method returns before initActivity, so the slots are
				// not refreshed.
				if (MPL_Response.handleTimeoutandLockout(MP_SharingHomeActivty.this, HttpMsg.response_st,
					HttpMsg.response_msg)) {
					if (waitBar != null) {
						waitBar.dismiss();
					}
					return;
				}
				// An empty status shows the server message, or the generic failure text when that
				// is empty too. Any status other than "0" shows the server message.
				if (HttpMsg.response_st == null || "".equals(HttpMsg.response_st)) {
					if (HttpMsg.response_msg != null && !"".equals(HttpMsg.response_msg)) {
						MyToast.makeText(MP_SharingHomeActivty.this, HttpMsg.response_msg, 1)
						.show();
					} else {
						MyToast.makeText(MP_SharingHomeActivty.this, R.string.communication_failed,
							1).show();
					}
				} else if (!"0".equals(HttpMsg.response_st)) { // st返回0，表示成功
					MyToast.makeText(MP_SharingHomeActivty.this, HttpMsg.response_msg, 0).show();
				}
			} else if (msg.what == 2) { // 失败：连接服务器失败，显示“连接服务器失败...”
				MyToast.makeText(MP_SharingHomeActivty.this, getString(R.string.communication_failed),
						1).show();
			}
			// Runs after success, after a failed status and after a connection failure, so
			// whatever is stored locally is still shown.
			initActivity(); // 显示课程（目录）的具体信息！
		}
	};
	
	/**
	 * Marks an item unlocked ("1") only when a local course with a positive id exists for its leaf
	 * id and session and has at least one courseware. Every other item keeps the lock status it
	 * already had.
	 */
	private void checkCourseLockStatus() {
		if (courseList != null && courseList.size() > 0) {
			for (int i = 0; i < courseList.size(); i++) {
				CategoryModel obj = courseList.get(i);
				// 判断课程是否存在或者存在课件，如果存在，就设置为未锁
				CourseInfo course = MPLearning_SQLiteService.getCourseById(
					obj.getLeafNodeId(), obj.getLearningSessionId());
				if (course != null && course.getId() > 0) {
					List<CoursewareInfo> cwList = MPLearning_SQLiteService.getCoursewareListByCourse(
						obj.getLeafNodeId(), obj.getLearningSessionId());
					if (cwList != null && cwList.size() > 0) {
						obj.setLockStatus("1");
					} else {
						obj.setLockStatus(obj.getLockStatus());
					}
				} else { // 否则就沿用资源中的属性
					obj.setLockStatus(obj.getLockStatus());
				}
			}
		}
	}
	
	// 设置课程数据
	private void initActivity() {
		// Closes the wait bar left open by the download path; on the local-only paths it may be
		// null.
		if (waitBar != null) {
			waitBar.dismiss();
		}
		
		// 锁定图标
		lock_lnl1 = (LinearLayout)findViewById(R.id.lock_lnl1);
		// 课程布局：课程名称，课程简介
		lession1_lnl = (LinearLayout)findViewById(R.id.lession1_lnl);
		lession1_name_txt = (TextView)findViewById(R.id.lession1_name_txt);
		lession1_desc_txt = (TextView)findViewById(R.id.lession1_desc_txt);
		
		// 锁定图标
		lock_lnl2 = (LinearLayout)findViewById(R.id.lock_lnl2);
		// 课程布局：课程名称，课程简介
		lession2_lnl = (LinearLayout)findViewById(R.id.lession2_lnl);
		lession2_name_txt = (TextView)findViewById(R.id.lession2_name_txt);
		lession2_desc_txt = (TextView)findViewById(R.id.lession2_desc_txt);
		
		// 锁定图标
		lock_lnl3 = (LinearLayout)findViewById(R.id.lock_lnl3);
		// 课程布局：课程名称，课程简介
		lession3_lnl = (LinearLayout)findViewById(R.id.lession3_lnl);
		lession3_name_txt = (TextView)findViewById(R.id.lession3_name_txt);
		lession3_desc_txt = (TextView)findViewById(R.id.lession3_desc_txt);
		
		// 资源列表
		courseList = new ArrayList<CategoryModel>();
		
		List<CategoryModel> oneList = MPSharing_SQLiteService.getMPSharingCategoryByParentId(categoryId);
		getCourseList(oneList);  // 递归获取叶子节点列表（document，course）
		checkCourseLockStatus();  // 检查课程锁定状态：判断课程是否存在或者存在课件
		
		// Lock icons show only for lock status "0". Each slot's tag keeps its model for
		// clickButton. INVISIBLE keeps the slot's space in the layout.
		if (courseList != null && courseList.size() > 0) {
			/*
			 * 填充课程数据。
			 * 规则：1个课程显示第1行,2个课程显示第1、2行，3个以上课程显示第1、2、3行，
			 * 显示课程的名称、简介信息，隐藏没有使用的课程项，比如如果有三个课程，显示每个课程，
			 * 如果有2个课程，显示第1、2个课程，第3个课程项隐藏
			 */
			if(courseList.size()>=1 && courseList.get(0)!=null){
				if(courseList.get(0).getLockStatus()!=null && courseList.get(0).getLockStatus().equals("0")){
					lock_lnl1.setVisibility(View.VISIBLE);
				}else{
					lock_lnl1.setVisibility(View.GONE);
				}
				lession1_lnl.setVisibility(View.VISIBLE);
				lession1_lnl.setTag(courseList.get(0));
				lession1_name_txt.setText(courseList.get(0).getName());
				lession1_desc_txt.setText(courseList.get(0).getDescription());
			}else{
				// If the first item is null, all three slots are hidden, even when later items
				// exist.
				lession1_lnl.setVisibility(View.INVISIBLE);
				lession2_lnl.setVisibility(View.INVISIBLE);
				lession3_lnl.setVisibility(View.INVISIBLE);
			}
			
			if(courseList.size()>=2 && courseList.get(1)!=null){
				if(courseList.get(1).getLockStatus()!=null && courseList.get(1).getLockStatus().equals("0")){
					lock_lnl2.setVisibility(View.VISIBLE);
				}else{
					lock_lnl2.setVisibility(View.GONE);
				}
				lession2_lnl.setVisibility(View.VISIBLE);
				lession2_lnl.setTag(courseList.get(1));
				lession2_name_txt.setText(courseList.get(1).getName());
				lession2_desc_txt.setText(courseList.get(1).getDescription());
			}else{
				lession2_lnl.setVisibility(View.INVISIBLE);
				lession3_lnl.setVisibility(View.INVISIBLE);
			}
			
			if(courseList.size() >= 3 && courseList.get(2)!=null){
				if(courseList.get(2).getLockStatus()!=null && courseList.get(2).getLockStatus().equals("0")){
					lock_lnl3.setVisibility(View.VISIBLE);
				}else{
					lock_lnl3.setVisibility(View.GONE);
				}
				lession3_lnl.setVisibility(View.VISIBLE);
				lession3_lnl.setTag(courseList.get(2));
				lession3_name_txt.setText(courseList.get(2).getName());
				lession3_desc_txt.setText(courseList.get(2).getDescription());
			}else{
				lession3_lnl.setVisibility(View.INVISIBLE);
			}
			
		} else {  // 如果没有资源列表
			// The slots keep whatever visibility they already had; only the toast is shown.
			MyToast.makeText(this, R.string.no_relative_data, 0).show();
		}
	}
	
	// 从本地数据库递归获取叶子节点列表：第一个节点为目录时继续向下一级查找
	private void getCourseList(List<CategoryModel> list) {
		if (list != null && list.size() > 0) {
			CategoryModel c = list.get(0);
			if (c.getType().equals("Category")) { // 如果为课程目录，则首先获得目录ID所有节点对象，然后递归作为参数！
				List<CategoryModel> nextList = MPSharing_SQLiteService.
						getMPSharingCategoryByParentId(c.getId());
				getCourseList(nextList);
			} else { // document，course类型
				courseList.clear();
				courseList.addAll(list);
			}
		} else {
			courseList.clear();
		}

		// This loop also runs at each level as the recursion unwinds, on the same list and with
		// the same result.
		if(courseList!=null && courseList.size()>0){
			for(int i=0;i<courseList.size();i++){
				// With lockIndex 3, the items at indexes 0 and 1 get openDoc "1", and from index 2
				// on they get "0" plus lockMsg.
				if (lockIndex != 0 && i + 1 >= lockIndex) {
					courseList.get(i).setOpenDoc("0");
					courseList.get(i).setAccessMsg(lockMsg);
				} else {
					courseList.get(i).setOpenDoc("1");
				}
			}
		}

	}
	
	/**
	 * Refresh clears the selection and the list before syncing, so a slow reply cannot act on a
	 * stale selection. Slot taps are ignored until a tag with a positive id is set.
	 */
	public void clickButton(View target){
		if(target.getId()==R.id.titleLeftButton){ // 返回上级目录
			back(); 
			
		}else if(target.getId()==R.id.titleRightButton){ // 向服务器请求增量数据，并显示具体课程目录内容
			selectCategory = null;
			selectIndex = "";
			selectParentCategory =null;
			courseList.clear();
			sendDownloadCourseRequest();
			
		}else if(target.getId()==R.id.lession1_lnl){
			CategoryModel tag = (CategoryModel) target.getTag();
			if(tag != null && tag.getId() > 0){
				clickLession(tag, "01");
			}
		}else if(target.getId()==R.id.lession2_lnl){
			CategoryModel tag = (CategoryModel) target.getTag();
			if(tag != null && tag.getId() > 0){
				clickLession(tag, "02");
			}
		}else if(target.getId()==R.id.lession3_lnl){
			CategoryModel tag = (CategoryModel) target.getTag();
			if(tag != null && tag.getId() > 0){
				clickLession(tag, "03");
			}
		}
	}
	
	/**
	 * Acts only on items with lock status "1"; taps on locked items, or items with no status, do
	 * nothing. Blocked items show the access message, or the default text when that is empty.
	 * Other items are stored as the selection, so the async credit or account handlers can reopen
	 * them.
	 */
	private void clickLession(CategoryModel tag, String index){
		if(tag.getLockStatus()!=null && tag.getLockStatus().equals("1")){
			if(tag.getOpenDoc()!=null && "0".equals(tag.getOpenDoc())){
				String msg;
				if(tag.getAccessMsg()!=null && !"".equals(tag.getAccessMsg())){
					msg = tag.getAccessMsg();
				}else{
					msg = getString(R.string.accessmsg);
				}
				new AlertDialog.Builder(MP_SharingHomeActivty.this)
				.setTitle(getString(R.string.simpledialog_title)).setMessage(msg)
				.setPositiveButton(getString(R.string.cancle_download), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).setCancelable(false).show();
			}else{
				selectCategory = tag;
				selectIndex = index;
				openCourse(selectCategory, selectIndex);
			}
		}
	}
	
	/**
	 * Parent lookup scans all local sharing categories for a "Category" node with leafNodeId 0
	 * whose id equals the item's parent id; pc stays null if none matches.
	 */
	private void openCourse(CategoryModel obj, String index){
		if(obj.getOpenDoc()!=null && "0".equals(obj.getOpenDoc())){ // 1为查看，0为不查看。默认为1.
			String msg;
			if(obj.getAccessMsg()!=null && !"".equals(obj.getAccessMsg())){
				msg = obj.getAccessMsg();
			}else{
				msg = getString(R.string.accessmsg);
			}
			new AlertDialog.Builder(MP_SharingHomeActivty.this)
			.setTitle(getString(R.string.simpledialog_title)).setMessage(msg)
			.setPositiveButton(getString(R.string.cancle_download), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).setCancelable(false).show();
		}else{
			CategoryModel pc = null;
			List<CategoryModel> cList = MPSharing_SQLiteService.getAllMPSharingCategory();
			if (cList != null && cList.size() > 0) {
				for (CategoryModel temp : cList) {
					if (temp.getId() == obj.getParentKnotId()
						&& temp.getLeafNodeId() == 0 && temp.getType().equals("Category")) {
						pc = temp;
						break;  // 这时说明temp为父目录
					}
				}
			}
			selectParentCategory = pc;
			// In offline mode an item opens only if its content is stored locally: a course with
			// coursewares, or a document list that is not empty. Otherwise the tap does nothing.
			// Online, items open without this check.
			if (UserModel.instance.isOfflineMode()) {
				if (obj.getType().equals("Course")){
					// 判断课程是否存在或者存在课件，如果存在，就提示进入课件界面
					CourseInfo course = MPLearning_SQLiteService.getCourseById(
						obj.getLeafNodeId(), obj.getLearningSessionId());
					List<CoursewareInfo> cwList = MPLearning_SQLiteService.
							getCoursewareListByCourse(obj.getLeafNodeId(), obj.getLearningSessionId());
					if (course != null && cwList.size() > 0) {
						// Paid content does not open here; it goes through sendGetMyCreditRequest,
						// whose handlers call openChildNode with the stored selection.
						if (isChargeContent(obj)) {
							sendGetMyCreditRequest(); // 查询积分或付费账户
						} else {
							gotoCourseLearnActivity(obj,index,pc);
						}
					}
				} else if (obj.getType().equals("Document")) {
					List<DocumentModel> dlist = MPSharing_SQLiteService
					.getMPSharingDocumentByCategoryId(obj.getId());
					if (dlist != null && dlist.size() > 0) {
						if (isChargeContent(obj)) {
							sendGetMyCreditRequest();	// 查询积分或付费账户
						} else {
							gotoDocLearnActivity(obj,index,pc);
						}
					}
				}
			} else { // The Mode is Not offline.
				if (obj.getType().equals("Course")) {
					if (isChargeContent(obj)) {
						sendGetMyCreditRequest(); // 查询积分或付费账户
					} else {
						gotoCourseLearnActivity(obj,index,pc);
					}
				} else if (obj.getType().equals("Document")) {
					if (isChargeContent(obj)) {
						sendGetMyCreditRequest();	// 查询积分或付费账户
					} else {
						gotoDocLearnActivity(obj,index,pc);
					}
				}
			}
		}
	}
	
	/**
	 * Request code 19 makes onActivityResult clear the selection and sync again when the learn
	 * screen returns.
	 */
	private void gotoCourseLearnActivity(CategoryModel obj,String index,CategoryModel pc){
		Intent intent = new Intent(MP_SharingHomeActivty.this, MP_SharingCourseLearnActivity.class);
		intent.putExtra("categoryId", obj.getId());
		intent.putExtra("categoryIndex", index);
		intent.putExtra("title", obj.getName());
		intent.putExtra("courseId", obj.getLeafNodeId());
		intent.putExtra("learningSessionId", obj.getLearningSessionId());
		intent.putExtra("orderstatus", obj.getOrdered());
		intent.putExtra("cacheTime", cacheTime);
		intent.putExtra("onlyshowdesc", onlyShowDesc);
		intent.putExtra("nolimitquiz", noLimitQuiz);
		startActivityForResult(intent, 19);
	}
	
	/**
	 * Request code 20, handled like 19 in onActivityResult. Unlike the course path, the cache and
	 * quiz options are not forwarded.
	 */
	private void gotoDocLearnActivity(CategoryModel obj,String index,CategoryModel pc){
		Intent intent = new Intent(MP_SharingHomeActivty.this, MP_SharingDocumentLearnActivity.class);
		intent.putExtra("categoryId", obj.getId());
		intent.putExtra("categoryIndex", index);
		intent.putExtra("title", obj.getName());
		intent.putExtra("docId", obj.getLeafNodeId());
		intent.putExtra("docName",obj.getName());
		intent.putExtra("orderstatus", obj.getOrdered());
		startActivityForResult(intent, 20);
	}
	
	// 是否需要付费？
	private boolean isChargeContent(CategoryModel obj){
		if (obj.getPayType().equals("0")) {
			// "0"：表示使用积分
			String localStatus = ContentOrderStatus.getContentOrderStatus(MP_SharingHomeActivty.this,
				UserModel.instance.getAutoId() + "_" + obj.getId());
			if (!obj.getOrdered().equals("-1") && !obj.getOrdered().equals("1")
				&& obj.getCredit() > 0 && localStatus.equals("0")) {
				return true;
			}
		} else if (obj.getPayType().equals("1")) {
			if (!obj.getOrdered().equals("-1")) {
				return true;
			}
		}
		return false;
	}
	
	// 发送请求~~~连接服务器~~~
	private void sendGetMyCreditRequest() {
		showWaitBar();
		HttpEngine httpEngine = new HttpEngine(SettingsModel.instance.getService_Url(),
			selectCategory.getPayType().equals("0") ?
				Credit_Request.getMyCreditJson_Request(UserModel.instance.getAutoId())
			: MPL_Request.getPayAccountInfo_Request(), "POST", this);
		if (selectCategory.getPayType().equals("0")) {
			httpEngine.setHttpListener(mycredithandler);
		} else {
			httpEngine.setHttpListener(myaccounthandler);
		}
		HttpTaskPool.getInstance().submit(httpEngine);
	}
	
	@SuppressLint("HandlerLeak")
	private Handler mycredithandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				MyCreditRespModel myCreditModel = Credit_Response
				.parseGetMyCreditFromJson(msg.getData().getByteArray("resp"));
				if (myCreditModel == null) {
					waitBar.dismiss();
					MyToast.makeText(MP_SharingHomeActivty.this, R.string.msg_connect_failed,
						0).show();
				} else if (Credit_Response.handleTimeoutandLockout(MP_SharingHomeActivty.this,
					myCreditModel.getSt(), myCreditModel.getMsg())) {
					waitBar.dismiss();
				} else {
					waitBar.dismiss();
					if ("0".equals(myCreditModel.getSt())) {
						if (myCreditModel.getCredit() >= selectCategory.getCredit()) {
							showCreditChargeDialog(); // 确认扣除积分后打开课程
						} else {
							showCreditReChargeDialog(getString(R.string.creditrecharge_msg));
						}
					} else {
						MyToast.makeText(MP_SharingHomeActivty.this, myCreditModel.getMsg(),
							0).show();
					}
				}
			} else if (msg.what == 2) {
				waitBar.dismiss();
				MyToast.makeText(MP_SharingHomeActivty.this, R.string.msg_connect_failed,
					0).show();
			}
		}
	};
	
	@SuppressLint("HandlerLeak")
	private Handler myaccounthandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				MPPAccountInfo myAccountModel = MPL_Response.parseMPPGetAccountInfoResponseFromJson(
					msg.getData().getByteArray("resp"));
				if (myAccountModel == null) {
					waitBar.dismiss();
					MyToast.makeText(MP_SharingHomeActivty.this, R.string.msg_connect_failed,
						0).show();
					showAccountChargeDialog();
				} else if (MPL_Response.handleTimeoutandLockout(MP_SharingHomeActivty.this,
					HttpMsg.response_st, HttpMsg.response_msg)) {
					waitBar.dismiss();
				} else {
					waitBar.dismiss();
					if ("0".equals(myAccountModel.getSt())) {
						if (myAccountModel.getStatus().equals("1")) {
							openChildNode();
						} else {
							showAccountChargeDialog();
						}
					} else {
						MyToast.makeText(MP_SharingHomeActivty.this, myAccountModel.getMsg(),
							0).show();
					}
				}
			} else if (msg.what == 2) {
				waitBar.dismiss();
				MyToast.makeText(MP_SharingHomeActivty.this, R.string.msg_connect_failed,
					0).show();
			}
		}
	};
	
	/**
	 * The "#credit" placeholder in the message is replaced by the item's credit cost and shown in
	 * red. Continue calls openChildNode with the stored selection.
	 */
	private void showCreditChargeDialog(){
		new AlertDialog.Builder(MP_SharingHomeActivty.this)
		.setTitle(getString(R.string.simpledialog_title))
		.setMessage(
			getSpannableString(getString(R.string.creditcharge_msg), "#credit",
				(selectCategory.getCredit() + "")))
		.setPositiveButton(getString(R.string.creditcharge_continue),
			 new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				openChildNode();
			}
		})
		.setNegativeButton(getString(R.string.creditcharge_cancel),
			new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		})
		.show();
	}
	
	/**
	 * The span start is found in the original text before replacing. For "Costs #credit pts", src
	 * is found at 6 and dest "30" gives "Costs 30 pts", red over 6 to 8. Only the first occurrence
	 * is coloured, though replace substitutes all of them.
	 */
	private SpannableStringBuilder getSpannableString(String msg, String src, String dest) {
		int temp = msg.indexOf(src, 0);
		String s = msg.replace(src, dest);
		SpannableStringBuilder style = new SpannableStringBuilder(s);
		style.setSpan(
			new ForegroundColorSpan(getResources().getColor(
				R.color.red)), temp, temp + dest.length(),
			Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		return style;
	}
	
	/**
	 * Dispatches on the stored selection's type; types other than "Course" or "Document" do
	 * nothing.
	 */
	private void openChildNode(){
		if(selectCategory.getType().equals("Course")){
			gotoCourseLearnActivity(selectCategory,selectIndex,selectParentCategory);
		}else if(selectCategory.getType().equals("Document")){
			gotoDocLearnActivity(selectCategory,selectIndex,selectParentCategory);
		}
	}
	
	/**
	 * The whole message is coloured red. Continue opens the credit screen; cancel only closes the
	 * dialog.
	 */
	private void showCreditReChargeDialog(String msg){
		SpannableStringBuilder style = new SpannableStringBuilder(msg);
		style.setSpan(
			new ForegroundColorSpan(getResources().getColor(
				R.color.red)), 0, msg.length(),
			Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		new AlertDialog.Builder(MP_SharingHomeActivty.this)
		.setTitle(getString(R.string.simpledialog_title)).setMessage(style)
		.setPositiveButton(getString(R.string.creditrecharge_continue), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				goToRecharge();
			}
		}).setNegativeButton(getString(R.string.creditrecharge_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}
	
	private void showAccountChargeDialog(){
		new AlertDialog.Builder(MP_SharingHomeActivty.this)
		.setTitle(getString(R.string.simpledialog_title))
		.setMessage(getString(R.string.pay_accountcharge_msg))
		.setPositiveButton(getString(R.string.pay_accountcharge_confirm),
			 new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				goToBuyVIP();
			}
		})
		.setNegativeButton(getString(R.string.pay_accountcharge_cancel),
			new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		})
		.show();
	}
	
	/**
	 * Request code 18. onActivityResult acts on its result only when the result code is 999.
	 */
	private void goToRecharge() {
		Intent intent = new Intent(MP_SharingHomeActivty.this, MP_MyCreditActivity.class);
		intent.putExtra("back", true);
		startActivityForResult(intent, 18);
	}

	/**
	 * Request code 110, handled like 18. The notifyclass extra carries the category activity's
	 * class name.
	 */
	private void goToBuyVIP() {
		Intent intent = new Intent(MP_SharingHomeActivty.this, MPP_ProductListActivity.class);
		intent.putExtra("notifyclass", MP_SharingCategoryActivity.class.getName());
		startActivityForResult(intent, 110);
	}
	
	/**
	 * Returns RESULT_CANCELED to the caller; the refresh check in onActivityResult only runs for
	 * codes 19 and 20.
	 */
	private void back(){
		setResult(Activity.RESULT_CANCELED);
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here so it takes the same path as the title's left button.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * A result code of 999 from any child is passed up with its data and this screen finishes, so
	 * a chain of screens can close together. Returning from the course or document screen resets
	 * the selection and syncs again, so lock and order states are read anew.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == 999){
			this.setResult(resultCode, data);
			finish();
		}else if(requestCode==19 || requestCode==20){
			selectCategory = null;
			selectIndex = "";
			selectParentCategory=null;
			courseList.clear();
			sendDownloadCourseRequest();
		}
	}
}
