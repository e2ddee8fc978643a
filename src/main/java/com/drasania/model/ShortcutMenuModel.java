/*
 * Describes one shortcut menu entry: its position index, the nameen and namezh strings, a type
 * code, an icon URL and a free-form meta string, with no behaviour beyond accessors.
 */
package com.drasania.model;

/**
 * 快捷菜单项，type 1-主菜单 2-功能
 */
public class ShortcutMenuModel {

	private int index;
	private String nameen;
	private String namezh;
	/**
	 * Per the class comment, 1 is a main menu and 2 is a function, but any int is accepted and
	 * stored as given.
	 */
	private int type;
	private String iconurl;
	private String meta;

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setNameen(String nameen) {
		this.nameen = nameen;
	}

	public void setNamezh(String namezh) {
		this.namezh = namezh;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getIconurl() {
		return iconurl;
	}

	public void setIconurl(String iconurl) {
		this.iconurl = iconurl;
	}

	public String getMeta() {
		return meta;
	}

	public void setMeta(String meta) {
		this.meta = meta;
	}
}
