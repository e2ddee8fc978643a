/*
 * Describes one store feedback form type: an id, code, name and type, plus the latest answer and
 * whether one was given. It implements Serializable, so instances can be written and read back as
 * serialized objects.
 */
package com.drasania.model;

import java.io.Serializable;

/**
 * 店铺反馈表类型
 */
public class FB_ListItemBean implements Serializable {
	/**
	 * Fixed serial version. Changing it means previously serialized forms are rejected on reading.
	 */
	private static final long serialVersionUID = 2942843340252141434L;
	private int id;
	private String code;
	private String name;
	private String type;
	// 是否已反馈 Y/N
	private String status = "N";
	// 最近一次反馈内容
	private String lastContent;

	public void setId(int id) {
		this.id = id;
	}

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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getLastContent() {
		return lastContent;
	}

	public void setLastContent(String lastContent) {
		this.lastContent = lastContent;
	}
}
