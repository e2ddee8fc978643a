/*
 * Holds one PSI store menu entry with its name, a completion flag and a disabled flag.
 */
package com.drasania.model;

/**
 * 进销存门店菜单项
 */
public class PSI_MenuItemBean {

	// 菜单名称
	private String name;
	// 完成状态 Y/N
	private String status;
	// 是否屏蔽 Y/N
	private String disabled;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getDisabled() {
		return disabled;
	}

	public void setDisabled(String disabled) {
		this.disabled = disabled;
	}

}
