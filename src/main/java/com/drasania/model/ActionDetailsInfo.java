/*
 * Plain record for one learning action row: ids, an action type, and start and end time strings. A
 * new instance already carries the status and row version set below, so code that saves it need
 * not set them.
 */
package com.drasania.model;

import com.drasania.utils.OFUtils;

/**
 * 学习行为明细（学习课件、测试、查看文档的开始/结束时间），表t_actiondetails
 */
public class ActionDetailsInfo {

	private int id;
	private int userId;
	private int actionType;
	private String startTime;
	private String endTime;
	private String appendColum;
	// 新记录待上传(B)，行版本为记录时间
	private String posStatus = "B";
	/**
	 * Evaluated once for each instance, at construction. The row version is therefore the time the
	 * object was made, not the time it is saved, unless setRowversion replaces it.
	 */
	private String rowversion = OFUtils.getCurrentDateTime();

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getActionType() {
		return actionType;
	}

	public void setActionType(int actionType) {
		this.actionType = actionType;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getAppendColum() {
		return appendColum;
	}

	public void setAppendColum(String appendColum) {
		this.appendColum = appendColum;
	}

	public String getPosStatus() {
		return posStatus;
	}

	public void setPosStatus(String posStatus) {
		this.posStatus = posStatus;
	}

	public String getRowversion() {
		return rowversion;
	}

	public void setRowversion(String rowversion) {
		this.rowversion = rowversion;
	}
}
