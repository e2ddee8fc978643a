/*
 * Serializable sub-option of a check item, holding a code, a name and a selection flag.
 */
package com.drasania.model;

import java.io.Serializable;

/**
 * 检查项的子选项
 */
public class CheckItemSubOptionBean implements Serializable {
	private static final long serialVersionUID = 764876040296047203L;
	private String code;
	private String name;
	// 是否选中 Y/N
	private String checked = "N";

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * checked is a string, not a boolean. It starts at "N", so a new option reads as unselected
	 * until setChecked("Y") is called.
	 */
	public String getChecked() {
		return checked;
	}

	public void setChecked(String checked) {
		this.checked = checked;
	}
}
