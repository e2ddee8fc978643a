/*
 * Describes one option in a schedule single-choice list by code, name and description, with a
 * checked flag. It is Serializable with a fixed serialVersionUID.
 */
package com.drasania.model;

import java.io.Serializable;

/**
 * 排班单选项
 */
public class MPWS_SingleChoiceItemBean implements Serializable {
	private static final long serialVersionUID = 686659205331364983L;
	private String code;
	private String name;
	private String desc;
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

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getChecked() {
		return checked;
	}

	public void setChecked(String checked) {
		this.checked = checked;
	}
}
