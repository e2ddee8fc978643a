/*
 * Holds the five strings that describe one menu target: a display name, a first-level group code,
 * a second-level code, and two Y/N flags as the field comments describe them. Nothing is
 * validated, so the flags can hold any string, and every field starts null.
 */
package com.drasania.model;

public class MPTS_TargetMenuItemBean {		

	//业务模块名称
	private String menuname;	//"打卡"
	
	//功能业务访问控制(第一级)
	private String menuGroupCode;	//"MPCK"
	
	//功能业务访问控制(第二级及其子级)
	private String menuExtraName;	//"MPCK01"
		
	//第二级是否直接进入对应功能页面(Y)还是进入子列表(N)
	private String menuNextLevel;	//"N/Y"
	
	//是否渠道访问
	private String menuNeedByStore;	//"N/Y"
	
	
	public String getMenuname() {
		return menuname;
	}
	public void setMenuname(String menuname) {
		this.menuname = menuname;
	}

	public String getMenuGroupCode() {
		return menuGroupCode;
	}

	public void setMenuGroupCode(String menuGroupCode) {
		this.menuGroupCode = menuGroupCode;
	}

	public String getMenuExtraName() {
		return menuExtraName;
	}

	public void setMenuExtraName(String menuExtraName) {
		this.menuExtraName = menuExtraName;
	}

	/**
	 * Returns the raw flag string; nothing here limits it to Y or N, and it is null until set.
	 */
	public String getMenuNextLevel() {
		return menuNextLevel;
	}

	public void setMenuNextLevel(String menuNextLevel) {
		this.menuNextLevel = menuNextLevel;
	}

	public String getMenuNeedByStore() {
		return menuNeedByStore;
	}

	public void setMenuNeedByStore(String menuNeedByStore) {
		this.menuNeedByStore = menuNeedByStore;
	}
	 
	 
}
