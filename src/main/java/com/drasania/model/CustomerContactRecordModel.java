/*
 * Holds one customer contact entry as two strings, the contact text and the record time, each null
 * until set.
 */
package com.drasania.model;

/**
 * 客户联系记录
 */
public class CustomerContactRecordModel {

	// 联系内容，多项以[OF]分隔
	private String remark;
	// 记录时间
	private String createDate;

	/**
	 * Returns the raw text with the [OF] separators still in it; splitting it is up to the caller.
	 */
	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

}
