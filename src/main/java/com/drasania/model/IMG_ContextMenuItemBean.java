/*
 * Pairs a code with a display name for one entry in an image's long-press menu; both are plain
 * strings set by the caller.
 */
package com.drasania.model;

/**
 * 图片长按菜单项
 */
public class IMG_ContextMenuItemBean {
	private String menuCode;
	private String menuName;

	public void setMenuCode(String menuCode) {
		this.menuCode = menuCode;
	}

	public String getMenuName() {
		return menuName;
	}

	public void setMenuName(String menuName) {
		this.menuName = menuName;
	}
}
