/*
 * Summarizes one uploaded batch of raw customer data: batch id, customer count, upload time and
 * review status.
 */
package com.drasania.model;

/**
 * 原始客户数据（批次）
 */
public class OriginalDataModel {

	// 批次Id
	private int id;
	// 客户数量
	private int amount;
	// 上传时间
	private String createdate;
	// 审核状态，2-已通过
	private int status;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public String getCreatedate() {
		return createdate;
	}

	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

}
