/*
 * Maps a menu function code to a fallback drawable for menus that have no icon URL. One static
 * table, filled once when the class loads, serves both overloads. The list variant falls back to
 * the training icon for unknown codes. The grid variant falls back to a placeholder chosen by
 * application type.
 */
package com.drasania.utils;

import com.drasania.mplportal.R;

import java.util.HashMap;

/**
 * 菜单功能代码对应的默认图标（菜单没有配置图标URL时使用）
 */
public class FunctionCodeHelper {

	/**
	 * Keys are exact, case-sensitive strings, and several codes share one drawable.
	 */
	private static final HashMap<String, Integer> ICONS = new HashMap<String, Integer>();

	static {
		ICONS.put("com.drasania.mpl.MyTraining", R.drawable.ic_menu_my_training);
		ICONS.put("com.drasania.mpl.HistoryTraining", R.drawable.ic_menu_history);
		ICONS.put("com.drasania.mpl.News", R.drawable.ic_menu_news);
		ICONS.put("com.drasania.mpl.Category", R.drawable.ic_menu_category);
		ICONS.put("com.drasania.mpl.Register", R.drawable.ic_menu_register);
		ICONS.put("com.drasania.mpl.Settings", R.drawable.ic_menu_setting);
		ICONS.put("com.drasania.ui.SettingsActivity", R.drawable.ic_menu_setting);
		ICONS.put("com.drasania.ui.Logout", R.drawable.ic_menu_exitapp);
		ICONS.put("com.drasania.credit.mgmt", R.drawable.ic_menu_credit);
		ICONS.put("com.drasania.myinfo.mgmt", R.drawable.ic_menu_myinfo);
		ICONS.put("com.drasania.crm.customer", R.drawable.ic_menu_customerlist);
		ICONS.put("com.drasania.ui.VP_VisitPlanListActivity", R.drawable.ic_menu_visitplan);
		ICONS.put("com.drasania.ui.MPC_SyncActivity", R.drawable.ic_menu_syncdata);
		ICONS.put("com.drasania.useraudit.sync", R.drawable.ic_menu_syncdata);
		ICONS.put("com.drasania.ui.PSI_OutletListActivity", R.drawable.ic_menu_psi);
		ICONS.put("com.drasania.ui.PSI_Check_SearchActivity", R.drawable.ic_menu_searchcheck);
		ICONS.put("com.drasania.ui.PSI_Sales_SearchActivity", R.drawable.ic_menu_searchcheck);
		ICONS.put("com.drasania.ui.PSI_Outlet_CommentActivity", R.drawable.ic_menu_feedback);
		ICONS.put("com.drasania.ui.PSI_ManageMaterialActivity", R.drawable.ic_menu_material);
		ICONS.put("com.drasania.ui.MPTS_TargetMenuListActivity", R.drawable.ic_menu_targetsetting);
		ICONS.put("com.drasania.mpws", R.drawable.ic_menu_ws);
		ICONS.put("com.drasania.leave.submit", R.drawable.ic_menu_desk_clock);
		ICONS.put("com.drasania.leave.myleave", R.drawable.ic_menu_desk_clock);
		ICONS.put("com.drasania.leave.subleave", R.drawable.ic_menu_desk_clock);
	}

	// 列表菜单的默认图标
	public static int getDefaultIcon(String code) {
		Integer icon = ICONS.get(code);
		// Unknown codes, including null, fall back to the training icon; a HashMap lookup with a
		// null key simply finds nothing here.
		return icon != null ? icon : R.drawable.ic_menu_my_training;
	}

	// 九宫格菜单的默认图标，没有对应图标时按应用类型取九宫格的占位图
	public static int getDefaultIcon(String code, boolean isGrid, String appType) {
		// List menus always use the list fallback, whatever appType is.
		if (!isGrid) {
			return getDefaultIcon(code);
		}
		Integer icon = ICONS.get(code);
		if (icon != null) {
			return icon;
		}
		// Only the two named app types get the plain grid placeholder; every other value, null
		// included, gets the portal placeholder.
		if (appType != null && (appType.equals("dwmmp") || appType.equals("dwmmp_uat"))) {
			return R.drawable.icon_grid_menu;
		}
		return R.drawable.icon_grid_menu_portal;
	}
}
