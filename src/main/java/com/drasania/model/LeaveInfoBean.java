/*
 * Carries one leave request: id, applicant, date range, type code and its description, reason,
 * approval state and the time it was filed. Dates and status are strings, so their format and
 * allowed values come from whoever sets them. Nothing here checks that the end date follows the
 * start date.
 */
package com.drasania.model;

/**
 * 请假申请
 */
public class LeaveInfoBean {

	// 请假Id
	private int leaveid;
	// 申请人
	private String username;
	// 开始日期
	private String startdate;
	// 结束日期
	private String enddate;
	// 请假类型
	private String leavetype;
	// 请假类型说明
	private String leavetypedesc;
	// 请假事由
	private String leavedesc;
	// 审批状态
	private String leavestatus;
	// 申请时间
	private String leaverowversion;

	public int getLeaveid() {
		return leaveid;
	}

	public void setLeaveid(int leaveid) {
		this.leaveid = leaveid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getStartdate() {
		return startdate;
	}

	public void setStartdate(String startdate) {
		this.startdate = startdate;
	}

	public String getEnddate() {
		return enddate;
	}

	public void setEnddate(String enddate) {
		this.enddate = enddate;
	}

	/**
	 * The type code is stored separately from leavetypedesc, and setting one does not change the
	 * other.
	 */
	public void setLeavetype(String leavetype) {
		this.leavetype = leavetype;
	}

	public String getLeavetypedesc() {
		return leavetypedesc;
	}

	public void setLeavetypedesc(String leavetypedesc) {
		this.leavetypedesc = leavetypedesc;
	}

	public String getLeavedesc() {
		return leavedesc;
	}

	public void setLeavedesc(String leavedesc) {
		this.leavedesc = leavedesc;
	}

	public String getLeavestatus() {
		return leavestatus;
	}

	public void setLeavestatus(String leavestatus) {
		this.leavestatus = leavestatus;
	}

	/**
	 * Returns the filing time as the exact text it was set with.
	 */
	public String getLeaverowversion() {
		return leaverowversion;
	}

	public void setLeaverowversion(String leaverowversion) {
		this.leaverowversion = leaverowversion;
	}

}
