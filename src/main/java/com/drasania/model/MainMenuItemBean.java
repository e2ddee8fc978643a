/*
 * Carries one home-screen menu entry: code, name, an icon given both as a URL string and as an
 * int, a badge count kept as a String, a group flag, default and extra target menus, a database id
 * and a level. isGroup is the only field with an initial value, "N"; the rest start null or 0. It
 * only stores values and has no behavior beyond field access.
 */
package com.drasania.model;

/**
 * Module       : 首页模块
 */
public class MainMenuItemBean {
		
	//业务模块代码
	private String menuItemCode;
	//业务模块名称
	private String menuItemName;
	//业务模块图标
	private String menuItemIconURL;
	//业务模块图标
	private int menuItemIconStub;
	//业务模块待办事件数量
	private String badgeNo;
	//是否分组
	private String isGroup = "N";
	//缺省访问的目标菜单
	private String menuItemDefault;
	//扩展访问的目标菜单
	private String menuItemExtra;

	//数据库Id
	private int id;
	
	//级别
	private String menuItemGroup;
	
	
	public String getMenuItemGroup() {
		return menuItemGroup;
	}
	public void setMenuItemGroup(String menuItemGroup) {
		this.menuItemGroup = menuItemGroup;
	}
	public String getMenuItemCode() {
		return menuItemCode;
	}
	public void setMenuItemCode(String menuItemCode) {
		this.menuItemCode = menuItemCode;
	}
	public String getMenuItemName() {
		return menuItemName;
	}
	public void setMenuItemName(String menuItemName) {
		this.menuItemName = menuItemName;
	}
	public String getMenuItemIconURL() {
		return menuItemIconURL;
	}
	public void setMenuItemIconURL(String menuItemIconURL) {
		this.menuItemIconURL = menuItemIconURL;
	}
	/**
	 * The int icon field reads 0 when unset; it is separate from the URL field, and either can be
	 * filled without the other.
	 */
	public int getMenuItemIconStub() {
		return menuItemIconStub;
	}
	public void setMenuItemIconStub(int menuItemIconStub) {
		this.menuItemIconStub = menuItemIconStub;
	}
	/**
	 * The badge count is a String, so a caller that needs a number must parse it and handle null
	 * or non-numeric text.
	 */
	public String getBadgeNo() {
		return badgeNo;
	}
	public void setBadgeNo(String badgeNo) {
		this.badgeNo = badgeNo;
	}
	/**
	 * Returns "N" for a fresh bean; any other string passed to setIsGroup is stored unchecked.
	 */
	public String getIsGroup() {
		return isGroup;
	}
	public void setIsGroup(String isGroup) {
		this.isGroup = isGroup;
	}
	public String getMenuItemDefault() {
		return menuItemDefault;
	}
	public void setMenuItemDefault(String menuItemDefault) {
		this.menuItemDefault = menuItemDefault;
	}
	public String getMenuItemExtra() {
		return menuItemExtra;
	}
	public void setMenuItemExtra(String menuItemExtra) {
		this.menuItemExtra = menuItemExtra;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
}
