/*
 * Shows the app's main menu either as a grouped scrolling list or as a paged grid with one page
 * per menu group and a row of page dots. The style comes from the user's saved preference, then
 * the cloud preference, then the app metadata. Both views are built from the same menu
 * configuration, and taps on list rows or menu icons reach clickItem, which asks to exit, switches
 * user or hands the item code to the application's bridge. Shortly after creation, a push message
 * in the launch extras can open training or news screens or force a logout; without one, the item
 * flagged as default is opened. Logout paths pause running downloads and reset login and category
 * state, and onActivityResult reacts to the screens this activity starts.
 */
package com.drasania.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jallemex.providers.DownloadManager;
import com.drasania.adapter.MainMenuAdapter;
import com.drasania.adapter.ViewPagerAdapter;
import com.drasania.common.BaseApplication;
import com.drasania.common.SettingsModel;
import com.drasania.common.UserModel;
import com.drasania.db.CategoryService;
import com.drasania.db.MPLearning_SQLiteService;
import com.drasania.db.MPNews_SQLiteService;
import com.drasania.http.HttpEngine;
import com.drasania.http.HttpTaskPool;
import com.drasania.http.request.RequestBuilder;
import com.drasania.model.MainMenuItemBean;
import com.drasania.model.NewsInfo;
import com.drasania.model.PushMessageBean;
import com.drasania.mplportal.R;
import com.drasania.service.MPLPortal_MainMenuService;
import com.drasania.utils.FunctionCodeHelper;
import com.drasania.utils.JSONHelper;
import com.drasania.utils.MainMenuItemHelper;
import com.drasania.utils.ManageDataUtils;
import com.drasania.utils.MenuItemExtraHelper;
import com.drasania.utils.OFUtils;
import com.drasania.utils.ResoureExchange;
import com.drasania.view.MyTransparentDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MPL_MainMenuActivity extends Activity implements OnClickListener, OnPageChangeListener {
	private MainMenuAdapter myAdapter;
	private TextView title;
	private PopupWindow popupWindow;

	/**
	 * Push message read from the launch extras in gotoNewPage; stays null when the activity was
	 * started without one.
	 */
	private PushMessageBean pushMsg = null;

	/**
	 * Flattened rows for the list view: each group appears as a synthetic header item flagged "Y"
	 * as a group, followed by the configured items of that group.
	 */
	private List<MainMenuItemBean> allMenuList = null;
	/**
	 * One inner list per group for the grid pager; element 0 of each inner list is a header item
	 * carrying only the group name, and the rest are that group's items.
	 */
	private List<ArrayList<MainMenuItemBean>> allMenuForGrid;

	private ViewPagerAdapter vpAdapter;
	private ViewPager viewpage;
	private ListView listView;
	private LinearLayout listview_lnl;
	private LinearLayout gridview_lnl;

	private List<View> views;
	private ImageView left;
	/**
	 * Localised name of the grid group last shown; changeMenuStyle puts it back into the title bar
	 * when switching to grid style.
	 */
	private String titleStr;
	/**
	 * "list" or "grid", chosen in onCreate or refreshView and toggled by changeMenuStyle; null or
	 * empty shows the list, and any other value leaves both containers at their layout visibility.
	 */
	private String menuType;
	/**
	 * Index of the grid page whose dot is disabled to mark it as current; it is kept across
	 * rebuilds.
	 */
	private int currentIndex;
	private ImageView[] dots;/* 小圆点 */
	/**
	 * "meta" string from the launch extras; parsed as JSON in getGroupIndex, its "id" picks the
	 * grid page opened first.
	 */
	private String groupMeta;

	/**
	 * Wait dialog shown while the exit logout request runs; exitAppHandler dismisses it.
	 */
	private MyTransparentDialog exitWaitbar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView and setFeatureInt after it, or the
		// custom title layout is not applied.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.mpl_mainmenu);

		int titleResId = R.layout.mpl_title;
		// The "title_style" metadata entry names a layout resolved by name; when it is absent or
		// empty the default title layout is kept.
		String titleStyle = BaseApplication.instance.getMetaDataValueFromAppByKey("title_style");
		if(titleStyle != null && !"".equals(titleStyle)){
			titleResId = ResoureExchange.getInstance(this).getLayoutId(titleStyle);
		}
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, titleResId);

		// Style precedence is the user's saved style, then the cloud style, then the "menu_style"
		// metadata; the last may be null, which initView treats as list.
		menuType = "list";
		SettingsModel.instance.load();
		String userMenuStyle = SettingsModel.instance.getUserMenuStyle();
		if(userMenuStyle != null && !"".equals(userMenuStyle)){
			menuType = userMenuStyle;
		}else{
			String cloudMenuStyle = SettingsModel.instance.getCloudMenuStyle();
			if(cloudMenuStyle != null && !"".equals(cloudMenuStyle)){
				menuType = cloudMenuStyle;
			}else{
				menuType = BaseApplication.instance.getMetaDataValueFromAppByKey("menu_style");
			}
		}
		// initTitle reads menuType to pick the left button icon, so it must run after the style is
		// decided.
		initTitle();

		// Both lists must exist before initView, because the builders clear and refill them.
		allMenuList = new ArrayList<MainMenuItemBean>();
		allMenuForGrid = new ArrayList<ArrayList<MainMenuItemBean>>();

		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null){
			groupMeta = bundle.getString("meta");
		}
		
		initView();
		
		// The handler belongs to the main thread, so gotoNewPage runs there 100 ms later, after
		// onCreate has returned.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				gotoNewPage();
			}
		}, 100);
	}

	@SuppressLint("ResourceAsColor")
	private void initTitle(){
		title = (TextView)findViewById(R.id.titleText);
		title.setText(getString(R.string.title_activity_main_menu));
		// Icon names get "_" plus the "title_btn_color" value appended; with a value of "white",
		// "icon_home" becomes "icon_home_white", which is then resolved as a drawable by name.
		String titleTheme = BaseApplication.instance.getMetaDataValueFromAppByKey("title_btn_color");
		String home = "icon_home";
		String grid = "icon_menustyle_grid";
		String list = "icon_menustyle_list";
		String userinfo = "icon_userinfo";
		if(titleTheme != null && !titleTheme.equals("")){
			home += "_" + titleTheme;
			grid += "_" + titleTheme;
			list += "_" + titleTheme;
			userinfo += "_" + titleTheme;
		}

		left = (ImageView)findViewById(R.id.titleLeftButton);
		// In home-page mode the left button shows a home icon and closes this screen; otherwise it
		// shows the style it would switch to, the grid icon while in list style and the list icon
		// while in grid style.
		if(SettingsModel.instance.getUser_homepage().equals("YES")){
			left.setImageResource(ResoureExchange.getInstance(this).getDrawableId(home));
		}else{
			if("list".equals(menuType)){
				left.setImageResource(ResoureExchange.getInstance(this).getDrawableId(grid));
			}else if("grid".equals(menuType)){
				left.setImageResource(ResoureExchange.getInstance(this).getDrawableId(list));
			}
		}

		ImageView right = (ImageView)findViewById(R.id.titleRightButton);
		right.setImageResource(ResoureExchange.getInstance(this).getDrawableId(userinfo));

		// The metadata flags hide the buttons with INVISIBLE, so they still take their space in
		// the title bar.
		boolean flag = BaseApplication.instance.getBooleanMetaDataValueFromAppByKey("show_menu_leftbtn");
		if(flag){
			left.setVisibility(View.VISIBLE);
		}else{
			left.setVisibility(View.INVISIBLE);
		}
		flag = BaseApplication.instance.getBooleanMetaDataValueFromAppByKey("show_menu_rightbtn");
		if(flag){
			right.setVisibility(View.VISIBLE);
		}else{
			right.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Only the left button icon is reapplied here after refreshView may have changed menuType; the
	 * title text and right button keep their earlier state.
	 */
	private void refreshTitle(){
		String titleTheme = BaseApplication.instance.getMetaDataValueFromAppByKey("title_btn_color");
		String home = "icon_home";
		String grid = "icon_menustyle_grid";
		String list = "icon_menustyle_list";
		if(titleTheme != null && !titleTheme.equals("")){
			home += "_" + titleTheme;
			grid += "_" + titleTheme;
			list += "_" + titleTheme;
		}

		if(SettingsModel.instance.getUser_homepage().equals("YES")){
			left.setImageResource(ResoureExchange.getInstance(this).getDrawableId(home));
		}else{
			if("list".equals(menuType)){
				left.setImageResource(ResoureExchange.getInstance(this).getDrawableId(grid));
			}else if("grid".equals(menuType)){
				left.setImageResource(ResoureExchange.getInstance(this).getDrawableId(list));
			}
		}
	}

	private void initView(){
		listview_lnl = (LinearLayout)findViewById(R.id.listview_lnl);
		// Both containers are filled every time whatever the style, so changeMenuStyle only has to
		// swap their visibility.
		getAllMenuCfgForListview();

		gridview_lnl = (LinearLayout)findViewById(R.id.gridview_lnl);
		getAllMenuCfgForGridview();

		if(menuType != null && !"".equals(menuType)){
			if("list".equals(menuType)){
				listview_lnl.setVisibility(View.VISIBLE);
				gridview_lnl.setVisibility(View.GONE);
			}else if("grid".equals(menuType)){
				listview_lnl.setVisibility(View.GONE);
				gridview_lnl.setVisibility(View.VISIBLE);
			}
		}else{
			listview_lnl.setVisibility(View.VISIBLE);
			gridview_lnl.setVisibility(View.GONE);
		}
	}

	private void initTheme(){
		BaseApplication.instance.getMetaDataValueFromAppByKey("menu_style");
		LinearLayout lnl = (LinearLayout)findViewById(R.id.total_lnl);
	}

	private void gotoNewPage(){
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null){
			pushMsg = (PushMessageBean) bundle.getSerializable("pushmessage");
			if (pushMsg != null){
				JSONObject jsonObject  = JSONHelper.getJSONString(pushMsg.getExtra());
				// optString gives an empty string for a missing "pcode", which matches none of the
				// codes below, so nothing is opened and the default function is not run either.
				if(jsonObject == null || jsonObject.optString("pcode") == null){
					return;
				}
				// "04" and "05" open training under request 10 and "06" opens news under request
				// 13; both refresh badges on RESULT_OK in onActivityResult. "03" wipes related
				// data and returns to the login screen.
				if (jsonObject.optString("pcode").equals("04") || jsonObject.optString("pcode").equals("05")) {
					Intent intent = new Intent(this, MPL_MyTrainingActivity.class);
					intent.putExtra("downloadData", true);
					intent.putExtra("pushmessage", pushMsg);
					this.startActivityForResult(intent, 10);
				} else if(jsonObject.optString("pcode").equals("06")) {
					Intent newsIntent = new Intent(this, MPL_NewsActivity.class);
					newsIntent.putExtra("downloadData", true);
					newsIntent.putExtra("groupName", pushMsg.getTitle());
					newsIntent.putExtra("ext1", jsonObject.optString("ext1"));
					// The news screen receives the push message under the key "pusgMsg", not
					// "pushmessage"; the receiving side must read this exact key.
					newsIntent.putExtra("pusgMsg", pushMsg);
					this.startActivityForResult(newsIntent, 13);
				} else if (jsonObject.optString("pcode").equals("03")) {
					ManageDataUtils.deleteRelativeData();
					ManageDataUtils.deleteDBDataByName(jsonObject);
					logoutToLogin(null);
				}
			} else {
				// Only a launch without a push message opens the default function.
				openDefaultFunction();
			}
		}else{
			openDefaultFunction();
		}
	}

	private void openDefaultFunction(){
		// In home-page mode no item is opened automatically.
		if(!SettingsModel.instance.getUser_homepage().equals("YES")){
			MainMenuItemBean menuObj = findDefaultFunction();
			if(menuObj != null){
				clickItem(menuObj);
			}
		}
	}

	/**
	 * Returns the first configured item whose default flag is "Y", or null if none. It reads the
	 * configuration directly rather than allMenuList, so a synthetic group header is never
	 * returned.
	 */
	private MainMenuItemBean findDefaultFunction(){
		MainMenuItemBean defaultFunction = null;
		ArrayList<MainMenuItemBean> mList = MPLPortal_MainMenuService.getMainMenuConfig();
		for (int i = 0; i < mList.size(); i++) {
			if(mList.get(i).getMenuItemDefault() != null && mList.get(i).getMenuItemDefault().equals("Y")){
				defaultFunction = mList.get(i);
				break;
			}
		}
		return defaultFunction;
	}

	private void getAllMenuCfgForListview() {
		if(allMenuList != null){
			allMenuList.clear();
		}

		ArrayList<MainMenuItemBean> mList = MPLPortal_MainMenuService.getMainMenuConfig();
		if (mList != null && mList.size() > 0) {
			// Groups keep the order of their first appearance; items in groups A, B, A, C give
			// headers A, B, C, each followed by its items in configuration order.
			ArrayList<String> groups = new ArrayList<String>();
			for (MainMenuItemBean group : mList) {
				String groupname = group.getMenuItemGroup();
				if (!groups.contains(groupname)) {
					groups.add(groupname);
				}
			}
			if (groups != null) {
				for (String groupTitle : groups) {
					MainMenuItemBean groupItem = new MainMenuItemBean();
					groupItem.setIsGroup("Y");
					groupItem.setMenuItemName(groupTitle);
					allMenuList.add(groupItem);
					for (MainMenuItemBean item : mList) {
						if (groupItem.getMenuItemName().equals(item.getMenuItemGroup())) {
							item.setMenuItemIconStub(FunctionCodeHelper.getDefaultIcon(item.getMenuItemCode()));
							allMenuList.add(item);
						}
					}
				}	

				// Badges are written into allMenuList entries, so they are computed after the list
				// has been rebuilt.
				updateMenuItemBadgeNo();
			}
			// A null or empty configuration leaves the list empty and skips the adapter setup.
			loadMainMenuInListview();
		}
	}

	private void getAllMenuCfgForGridview() {
		if(allMenuForGrid != null){
			allMenuForGrid.clear();
		}

		ArrayList<MainMenuItemBean> mList = MPLPortal_MainMenuService.getMainMenuConfig();
		if (mList != null && mList.size() > 0) {
			ArrayList<String> groups = new ArrayList<String>();
			for (MainMenuItemBean group : mList) {
				String groupname = group.getMenuItemGroup();
				if (!groups.contains(groupname)) {
					groups.add(groupname);
				}
			}
			if (groups != null) {
				String appType = BaseApplication.instance.getMetaDataValueFromAppByKey("TENANT_CODE");
				for (int i = 0; i < groups.size(); i++) {
					ArrayList<MainMenuItemBean> tempList = new ArrayList<MainMenuItemBean>();
					MainMenuItemBean groupItem = new MainMenuItemBean();
					// The header has only its name set; loadMainMenuInGridview and setCurDot treat
					// a first item with id 0 and a non-empty name as a header when deriving the
					// title.
					groupItem.setMenuItemName(groups.get(i));
					tempList.add(groupItem);
					for (MainMenuItemBean item : mList) {
						if (groups.get(i).equals(item.getMenuItemGroup())) {
							// Grid icons use the three-argument variant, which also receives the
							// "TENANT_CODE" metadata value.
							item.setMenuItemIconStub(FunctionCodeHelper.getDefaultIcon(item.getMenuItemCode(), true, appType));
							tempList.add(item);
						}
					}
					allMenuForGrid.add(tempList);
				}

				updateMenuItemBadgeNo();
			}
			// An empty configuration skips the pager, dots and title setup, which matters because
			// loadMainMenuInGridview reads allMenuForGrid.get(0).
			loadMainMenuInGridview();
		}
	}

	private void loadMainMenuInListview() {
		listView = (ListView)findViewById(R.id.menuList);
		if (allMenuList != null && allMenuList.size() > 0) {
			// Later rebuilds refill this same allMenuList object and only notify the existing
			// adapter, so the adapter must display this list instance.
			if (listView.getAdapter() == null) {
				myAdapter = new MainMenuAdapter(this, R.id.menuItemName, allMenuList);
				listView.setAdapter(myAdapter);
			} else {
				myAdapter.notifyDataSetChanged();
			}
			listView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The item is read from the row view's tag, which the adapter must set; header
					// rows are ignored by clickItem.
					MainMenuItemBean obj = (MainMenuItemBean) view.getTag();
					clickItem(obj);
				}
			});
		}
	}

	private void loadMainMenuInGridview() {
		if(views != null){
			views.clear();
		}else{
			views = new ArrayList<View>();
		}

		// The initial title comes from the first group's header, so at least one group must exist.
		MainMenuItemBean menu = allMenuForGrid.get(0).get(0);
		if(menu.getId() == 0 && menu.getMenuItemName()!=null && !menu.getMenuItemName().equals("")){
			titleStr = MainMenuItemHelper.getLocalValue(menu.getMenuItemName());
			title.setText(titleStr);
		}

		viewpage = (ViewPager)findViewById(R.id.viewpager);
		// A new pager adapter is created on every rebuild, unlike the list adapter, which is
		// reused.
		vpAdapter = new ViewPagerAdapter(allMenuForGrid,this);
		viewpage.setAdapter(vpAdapter);
		viewpage.setOnPageChangeListener(this);
		// initDots must follow setAdapter, because it may move the pager to a page through
		// getGroupIndex.
		initDots();
	}

	/**
	 * Public with a single View argument, the form used by android:onClick in layouts; it
	 * dispatches on the view id for menu icons, title buttons and popup entries.
	 */
	public void clickButton(final View view) {
		if (view.getId() == R.id.menu_icon) {
			MainMenuItemBean obj = (MainMenuItemBean)view.getTag();
			clickItem(obj);
		} else if (view.getId() == R.id.titleLeftButton) {
			if(SettingsModel.instance.getUser_homepage().equals("YES")){
				setResult(Activity.RESULT_CANCELED);
				this.finish();
			}else{
				changeMenuStyle();
			}
		} else if (view.getId() == R.id.titleRightButton) {
			// After 100 ms the tenant code picks the popup: "dwmmp" and "dwmmp_uat" get the
			// account popup, any other value or null the portal popup.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					String appType = BaseApplication.instance.getMetaDataValueFromAppByKey("TENANT_CODE");
					if(appType != null && (appType.equals("dwmmp") || appType.equals("dwmmp_uat"))){
						showUserInfoForDwmmp(view);
					}else{
						showUserInfoForPortal(view);
					}
				}
			}, 100);
		} else if(view.getId() == R.id.user_type_txt){
			if(popupWindow != null){
				popupWindow.dismiss();
			}
		} else if(view.getId() == R.id.change_account_txt){
			if(popupWindow != null){
				popupWindow.dismiss();
			}
			logoutToLogin(null);
		} else if(view.getId() == R.id.logout_txt){
			if(popupWindow != null){
				popupWindow.dismiss();
			}
			// For those two tenants the entry logs out directly; otherwise it opens the login
			// function screen under request 1, whose RESULT_OK rebuilds the view and reruns
			// gotoNewPage.
			String appType = BaseApplication.instance.getMetaDataValueFromAppByKey("TENANT_CODE");
			if(appType != null && (appType.equals("dwmmp") || appType.equals("dwmmp_uat"))){
				logout();
			}else{
				Intent loginIntent = new Intent(this, MPL_LoginFunctionActivity.class);
				loginIntent.putExtra("form", "mainmenu");
				startActivityForResult(loginIntent, 1);
			}
		} else if(view.getId() == R.id.setting_txt){
			Intent intent = new Intent(this, MPL_SettingsActivity.class);
			startActivityForResult(intent, 12);
			
			if(popupWindow != null){
				popupWindow.dismiss();
			}
		} else if(view.getId() == R.id.app_sharing_txt){
			Intent intent = new Intent();  
			intent.setAction("android.intent.action.VIEW");
			// The "app_share_url" metadata value is opened with a VIEW intent.
			String appShareUrl = BaseApplication.instance.getMetaDataValueFromAppByKey("app_share_url");
			Uri content_url = Uri.parse(appShareUrl);  
			intent.setData(content_url);  
			startActivity(intent);
			
			if(popupWindow != null){
				popupWindow.dismiss();
			}
		}
	}

	/**
	 * Only visibility is swapped, since both views are already built; grid style restores titleStr
	 * and list style shows the fixed menu title.
	 */
	private void changeMenuStyle(){
		String titleTheme = BaseApplication.instance.getMetaDataValueFromAppByKey("title_btn_color");
		String grid = "icon_menustyle_grid";
		String list = "icon_menustyle_list";
		if(titleTheme != null && !titleTheme.equals("")){
			grid += "_" + titleTheme;
			list += "_" + titleTheme;
		}
		if("list".equals(menuType)){
			menuType = "grid";
			listview_lnl.setVisibility(View.GONE);
			gridview_lnl.setVisibility(View.VISIBLE);

			left.setImageResource(ResoureExchange.getInstance(this).getDrawableId(list));
			title.setText(titleStr);
		}else if("grid".equals(menuType)){
			menuType = "list";
			listview_lnl.setVisibility(View.VISIBLE);
			gridview_lnl.setVisibility(View.GONE);

			left.setImageResource(ResoureExchange.getInstance(this).getDrawableId(grid));
			title.setText(getString(R.string.title_activity_main_menu));
		}
		// Saved as the user's style, it takes precedence over the cloud and metadata styles on the
		// next onCreate or refreshView; a value other than list or grid is saved unchanged.
		SettingsModel.instance.setUserMenuStyle(menuType);
		SettingsModel.instance.save();
	}

	private void showUserInfoForDwmmp(View parent){
		LinearLayout lnl = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dwmmp_userinfo_poupwindow, null);  
		int w = (int) getResources().getDimension(R.dimen.dwmmp_userinfo_poupwindow_width);
		int h = (int) getResources().getDimension(R.dimen.dwmmp_userinfo_poupwindow_height);  
		popupWindow = new PopupWindow(lnl,w, h);
		TextView user_type_txt = (TextView)lnl.findViewById(R.id.user_type_txt);
		// A logged-in user of type 1 sees the login id, other types a temporary-account label;
		// when logged out the text stays as laid out.
		if(UserModel.instance.isLoginStatus()){
			if(UserModel.instance.userType == 1){
				user_type_txt.setText(UserModel.instance.getLoginId());
			}else{
				user_type_txt.setText(getString(R.string.usertype_temporary_account));
			}
		}
		// A background drawable together with focusable and outside-touchable lets a touch outside
		// the popup dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable()); 
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);  
		// The x offset is relative to the anchor's left edge; a 1080 px screen and a 600 px popup
		// give 540 - 300 = 240.
		int xPos = windowManager.getDefaultDisplay().getWidth() / 2 - popupWindow.getWidth() / 2;
		popupWindow.showAsDropDown(parent, xPos, 0); 
	}

	private void showUserInfoForPortal(View parent){
		LinearLayout lnl = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.portal_userinfo_poupwindow, null);  
		int  w = (int) getResources().getDimension(R.dimen.portal_userinfo_poupwindow_width);
		int h = (int) getResources().getDimension(R.dimen.portal_userinfo_poupwindow_height);  
		popupWindow = new PopupWindow(lnl,w, h);

		TextView userinfo_txt = (TextView)lnl.findViewById(R.id.userinfo_txt);
		TextView logout_txt = (TextView)lnl.findViewById(R.id.logout_txt);
		changeTextviewValue(userinfo_txt, logout_txt);

		popupWindow.setBackgroundDrawable(new BitmapDrawable()); 
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);  
		int xPos = windowManager.getDefaultDisplay().getWidth() / 2 - popupWindow.getWidth() / 2;
		popupWindow.showAsDropDown(parent, xPos, 0); 
	}

	/**
	 * Only a non-empty login id with user type 1 counts as a named account; anything else shows
	 * the not-logged-in label and turns the logout entry into a login entry.
	 */
	private void changeTextviewValue(TextView userinfo_txt, TextView logout_txt){
		if (UserModel.instance.getLoginId() != null
				&& !UserModel.instance.getLoginId().equals("")) {
			if (UserModel.instance.getUserType() == 1) {
				userinfo_txt.setText(UserModel.instance.getUserName());
				logout_txt.setText(getString(R.string.function_lab_change_account2));
			} else {
				userinfo_txt.setText(getString(R.string.login_status_unlogin));
				logout_txt.setText(getString(R.string.login));
			}
		}else{
			userinfo_txt.setText(getString(R.string.login_status_unlogin));
			logout_txt.setText(getString(R.string.login));
		}
	}

	private void clickItem(MainMenuItemBean obj){
		// Synthetic group headers carry "Y" and do nothing when tapped.
		if ("Y".equals(obj.getIsGroup()))
			return;

		String title = MainMenuItemHelper.getLocalValue(obj.getMenuItemName());
		String code = obj.getMenuItemCode();
		// Two codes ask to exit and one switches user; every other code goes to the bridge with
		// the localised title and the item's extra.
		if(code.equals("com.drasania.mpl.MainMenu") || code.equals("com.drasania.ui.Logout")){
			exitApp();
		}else if(code.equals("com.drasania.crm.changeuser")){
			logoutToLogin(null);
		}else {
			BaseApplication.instance.handleJSBridge(this, code, title, obj.getMenuItemExtra());
		}
	}

	private void exitApp(){
		new AlertDialog.Builder(MPL_MainMenuActivity.this)
				.setTitle(getString(R.string.exit_app))
				.setMessage(getString(R.string.mainmenu_exit_notice))
				.setCancelable(false)
				.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Online and not in offline mode, a logout request runs on a
								// background thread while the wait dialog blocks input; otherwise
								// logout happens at once.
								if(OFUtils.isNetworkAvailable(MPL_MainMenuActivity.this) && !UserModel.instance.isOfflineMode()){
									exitWaitbar = new MyTransparentDialog(MPL_MainMenuActivity.this, getResources().getString(R.string.waiting_msg));
									exitWaitbar.setCanceledOnTouchOutside(false);
									exitWaitbar.setCancelable(false);
									exitWaitbar.show();
									
									HttpEngine httpEngine =  new HttpEngine(SettingsModel.instance.getService_Url(),RequestBuilder.getLogoutJson_Request(UserModel.instance.getLoginId()), "POST", MPL_MainMenuActivity.this);
									// The handler was created on the main thread with this
									// activity, so its reply is handled on the UI thread.
									httpEngine.setHttpListener(exitAppHandler);
									new Thread(httpEngine).start();
								}else{
									if(exitWaitbar != null){
										exitWaitbar.dismiss();
									}
									logout();
								}
							}
						})
				.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

				}
				}).create().show();
	}

	/**
	 * Any message, whatever the request's outcome, dismisses the wait dialog and logs out; the
	 * message content is not examined.
	 */
	@SuppressLint("HandlerLeak")
	private Handler exitAppHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(exitWaitbar != null){
				exitWaitbar.dismiss();
			}
			logout();
		}
	};

	private void pauseAllDownloadThread()
    {
        DownloadManager mDownloadManager = (DownloadManager)BaseApplication.instance.getDownloadManager();

        // Only downloads that are visible in the downloads UI and currently running are selected,
        // and each is paused by its id.
        DownloadManager.Query baseQuery = new DownloadManager.Query()
        .setOnlyIncludeVisibleInDownloadsUi(true).setFilterByStatus(DownloadManager.STATUS_RUNNING);

        Cursor mCursor = mDownloadManager.query(baseQuery);
        if (mCursor != null)
        {
            // startManagingCursor ties the cursor's lifecycle to this activity.
            startManagingCursor(mCursor);
            while (mCursor.moveToNext())
            {
            	int mIdColumnId = mCursor.getColumnIndexOrThrow(DownloadManager.COLUMN_ID);
                long id = mCursor.getInt(mIdColumnId);

                mDownloadManager.pauseDownload(id);
            }
        }
    }
	
	/**
	 * In home-page mode it only returns RESULT_OK to the caller. Otherwise it clears temporary
	 * files and login status, resets the local category to the cloud one, leaves home-page mode,
	 * cancels notifications, clears pending HTTP tasks and finishes without opening the login
	 * screen.
	 */
	private void logout() {
		pauseAllDownloadThread();
		if(SettingsModel.instance.getUser_homepage().equals("YES")){
			setResult(Activity.RESULT_OK);
			this.finish();
		}else{
			ManageDataUtils.deleteTempdirFile();
			UserModel.instance.setLoginStatus(false);
			UserModel.instance.save();
			CategoryService.instance.setLocalCategoryId(CategoryService.instance.getCloudCategoryId());
			CategoryService.instance.save();
			SettingsModel.instance.setUser_homepage("NO");
			SettingsModel.instance.save();
			BaseApplication.instance.CancelNotifyMsg();

			HttpTaskPool.getInstance().clear();
			this.finish();
		}
	}

	/**
	 * Same reset as logout, but home-page mode returns result code 9999, and standalone mode opens
	 * the login screen with loginType "manual" and the optional message.
	 */
	private void logoutToLogin(String msg) {
		pauseAllDownloadThread();
		if(SettingsModel.instance.getUser_homepage().equals("YES")){
			setResult(9999);
			this.finish();
		}else{
			ManageDataUtils.deleteTempdirFile();
			UserModel.instance.setLoginStatus(false);
			UserModel.instance.save();
			CategoryService.instance.setLocalCategoryId(CategoryService.instance.getCloudCategoryId());
			CategoryService.instance.save();
			SettingsModel.instance.setUser_homepage("NO");
			SettingsModel.instance.save();
			BaseApplication.instance.CancelNotifyMsg();

			HttpTaskPool.getInstance().clear();
			Intent loginAct = new Intent(this, MPL_LoginActivity.class);
			if(msg != null){
				loginAct.putExtra("msg", msg);
			}
			loginAct.putExtra("loginType", "manual");
			this.startActivity(loginAct);
			this.finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode,int resultCode, Intent data) {
		// Result code 999 from any request returns to login with the child's "msg" extra, so that
		// child must send data with extras.
		if (resultCode == 999) {
			logoutToLogin(data.getExtras().getString("msg"));
		}else if(resultCode == Activity.RESULT_OK && requestCode == 10){
			// Badges are refreshed only in list style, since they are written into allMenuList,
			// the list view's data.
			if(menuType != null && menuType.equals("list")){
				updateMenuItemBadgeNo();
				myAdapter.notifyDataSetChanged();
			}
		}else if(resultCode == Activity.RESULT_OK && requestCode == 13){
			if(menuType != null && menuType.equals("list")){
				updateMenuItemBadgeNo();
				myAdapter.notifyDataSetChanged();
			}
		}else if(resultCode == Activity.RESULT_CANCELED && requestCode == 20){
			if(data != null){
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					String gotoValue = (String) bundle.get("goto");
					if(gotoValue != null && gotoValue.equals("addPossibleCustomer")){
						Intent intent = new Intent(this, PossibleCustomerManageActivity.class);
						intent.putExtra("goto", "addPossibleCustomer");
						this.startActivityForResult(intent, 21);
					}else if(gotoValue != null && "possibleCustomerList".equals(gotoValue)){
						Intent intent = new Intent(this, PossibleCustomerManageActivity.class);
						this.startActivityForResult(intent, 21);
					}
				}
			}
		}else if (requestCode == 18){
			if (resultCode == Activity.RESULT_OK){
				logoutToLogin(null);
			}else if (resultCode == 1){
				if(data != null){
					Bundle bundle = data.getExtras();
					if (bundle != null){
						String title = bundle.getString("title");
	 					String url = bundle.getString("url");
						
						Intent content = new Intent(this, MainWebViewActivity.class);
	 					content.putExtra("title",title);
						content.putExtra("ext1",url);
						content.putExtra("operate", "riskAppraisal");
						this.startActivityForResult(content, 18);
					}
				}
			}else if (resultCode == 0) {
				if(data != null){
					Bundle bundle = data.getExtras();
					if (bundle != null){
						String extra = bundle.getString("extra");
						if(menuType != null && menuType.equals("grid")){
							getGroupIndex(extra);
						}else{
							title.setText(getString(R.string.title_activity_main_menu));
						}
					}
				}
			}else if(resultCode == 200){
				refreshView();
			}
		}else if(resultCode == Activity.RESULT_OK && requestCode == 1){
			refreshView();
			
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					gotoNewPage();
				}
			}, 100);
			
		}else{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Repeats onCreate's style precedence with freshly loaded settings, then rebuilds both views;
	 * initDots reuses groupMeta from the original launch.
	 */
	private void refreshView(){
		SettingsModel.instance.load();
		String userMenuStyle = SettingsModel.instance.getUserMenuStyle();
		if(userMenuStyle != null && !"".equals(userMenuStyle)){
			menuType = userMenuStyle;
		}else{
			String cloudMenuStyle = SettingsModel.instance.getCloudMenuStyle();
			if(cloudMenuStyle != null && !"".equals(cloudMenuStyle)){
				menuType = cloudMenuStyle;
			}else{
				menuType = BaseApplication.instance.getMetaDataValueFromAppByKey("menu_style");
			}
		}

		refreshTitle();
		initView();
	}

	/**
	 * Only counts above zero are written, so a count of zero leaves an item's badge as it was.
	 */
	private void updateMenuItemBadgeNo(){
		try {
			//Courseware(ELearning)
			int unfinishedCount = MPLearning_SQLiteService.getCoursewareCount(OFUtils.getCurrentDateTime(), -1);
			if(unfinishedCount > 0){
				// Only the first item with the training code receives the count.
				for (int i = 0; i < allMenuList.size(); i++) {
					if("com.drasania.mpl.MyTraining".equals(allMenuList.get(i).getMenuItemCode())){
						allMenuList.get(i).setBadgeNo(unfinishedCount+"");
						break;
					}
				}
			}
			
			//news
			List<NewsInfo> channellist = MPNews_SQLiteService.getAllChannel(OFUtils.getCurrentDateTime());
			if(channellist != null && channellist.size() > 0) {
				for (NewsInfo obj: channellist) {
					int key = obj.getTypeKey();
		    		int value = MPNews_SQLiteService.getNewsCountByChannelId(OFUtils.getCurrentDateTime(),0,key);
		    		if(value > 0){
		    			for (int i = 0; i < allMenuList.size(); i++) {
		    				JSONObject extraJsonObj = MenuItemExtraHelper.getJSONObject(allMenuList.get(i).getMenuItemExtra());
		    				// A news item matches a channel when its extra's "ext1" equals the
		    				// channel key as text; key 7 matches "7". An item without "ext1" makes
		    				// getString throw, which ends all remaining badge updates through the
		    				// catch below.
		    				if("com.drasania.mpl.News".equals(allMenuList.get(i).getMenuItemCode()) && (key+"").equals(extraJsonObj.getString("ext1"))){
		    					allMenuList.get(i).setBadgeNo(value+"");
		    					break;
		    				}
						}
		    		}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Back is always consumed: home-page mode returns RESULT_CANCELED, and standalone mode
		// asks for exit confirmation.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(SettingsModel.instance.getUser_homepage().equals("YES")){
				setResult(Activity.RESULT_CANCELED);
				this.finish();
			}
			else{
				exitApp();
			}
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	private void initDots(){
		LinearLayout ll = (LinearLayout)findViewById(R.id.ll);
		// Earlier dots are removed so that a rebuild leaves one dot per group.
		if(ll.getChildCount() > 0){
			ll.removeAllViews();
		}

		dots = new ImageView[allMenuForGrid.size()];
		for (int i = 0; i < allMenuForGrid.size(); i++) {
			LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			mParams.setMargins(10,10,10,10);

			ImageView iv = new ImageView(this);
			iv.setLayoutParams(mParams);
			iv.setBackgroundColor(getResources().getColor(R.color.transparent_color));
			iv.setImageResource(R.drawable.menu_dot);
			iv.setEnabled(true);
			iv.setOnClickListener(this);
			// The tag holds the page index, which onClick reads back.
			iv.setTag(i);

			dots[i] = iv;
			ll.addView(iv);
		}

		// In grid style a "meta" extra selects the starting page and title; in list style
		// currentIndex keeps its value, which is 0 on the first build.
		if(menuType != null && menuType.equals("grid")){
			if(groupMeta != null && !groupMeta.equals("")){
				getGroupIndex(groupMeta);
			}else{
				currentIndex = 0;
			}
		}else{
			title.setText(getString(R.string.title_activity_main_menu));
		}
		// The disabled dot marks the current page; setCurDot moves this state when the page
		// changes.
		dots[currentIndex].setEnabled(false);
	}

	/**
	 * Matches the extra's "id" against each group name parsed as JSON for "groupId"; with {"id":3}
	 * and groups whose groupIds are 1 and 3, the index is 1. No match or a parse failure gives
	 * page 0 and leaves titleStr unchanged.
	 */
	private void getGroupIndex(String extra){
		int index = 0;
		JSONObject metaJsonObj = MenuItemExtraHelper.getJSONObject(extra);
		ArrayList<MainMenuItemBean> menuList = MPLPortal_MainMenuService.getMainMenuConfig();
		if (menuList != null && menuList.size() > 0) {
			ArrayList<String> groups = new ArrayList<String>();
			for (MainMenuItemBean group : menuList) {
				String groupname = group.getMenuItemGroup();
				if (!groups.contains(groupname)) {
					groups.add(groupname);
				}
			}
			try {
				int id = metaJsonObj.getInt("id");
				for (int i = 0; i < groups.size(); i++) {
					JSONObject menuExtraJsonObj = MenuItemExtraHelper.getJSONObject(groups.get(i));
					int groupId = menuExtraJsonObj.getInt("groupId");
					if(groupId == id){
						index = i;
						titleStr = MainMenuItemHelper.getLocalValue(groups.get(i));
						break;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// currentIndex is set before the pager moves, so setCurDot reached through onPageSelected
		// sees an equal index and returns early; updating the dots is left to the caller.
		currentIndex = index;
		setCurView(currentIndex);
		title.setText(titleStr);
	}
	
	/**
	 * 设置当前展示的view
	 */
	private void setCurView(int position) {
		// Positions outside the grid pages are ignored.
		if (position < 0 || position >= allMenuForGrid.size()) {
			return;
		}
		viewpage.setCurrentItem(position);
	}
	
	/**
	 * Out-of-range or unchanged positions are ignored. Moving from page 0 to 2 disables dots[2],
	 * re-enables dots[0], sets currentIndex to 2 and shows page 2's header name as the title.
	 */
	private void setCurDot(int positon) {
		if (positon < 0 || positon > allMenuForGrid.size() - 1 || currentIndex == positon) {
			return;
		}
		dots[positon].setEnabled(false);
		dots[currentIndex].setEnabled(true);

		currentIndex = positon;
		MainMenuItemBean menu = allMenuForGrid.get(positon).get(0);
		if(menu.getId() == 0 && menu.getMenuItemName()!=null && !menu.getMenuItemName().equals("")){
			titleStr = MainMenuItemHelper.getLocalValue(menu.getMenuItemName());
			title.setText(titleStr);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}
	
	@Override
	public void onPageSelected(int position) {
		// Swipes reach the dots and title through here.
		setCurDot(position);
	}

	@Override
	public void onClick(View view) {
		// In this class only the dots get this listener, so the tag is an Integer page index.
		// setCurView fires onPageSelected, whose setCurDot moves the dot, so the direct call
		// afterwards returns early.
		int position = (Integer)view.getTag();
		setCurView(position);
		setCurDot(position);
	}
}
