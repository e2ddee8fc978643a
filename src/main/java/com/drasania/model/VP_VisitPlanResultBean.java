/*
 * Represents one store within a visit plan as shown to the user. It combines the plan fields
 * (name, dates, status, rowversion, visit type) with the store's attributes as a
 * VP_DestinationPropBean array and with the visit state: whether the store was visited, plus the
 * sign-in and sign-out times. VP_VisitPlanBean's extra JSON string has no counterpart here; the
 * attributes live only in props.
 */
package com.drasania.model;

/**
 * 拜访计划中的门店
 */
public class VP_VisitPlanResultBean {
	private String visitPlanName;
	private String destinationId;
	private String destinationCode;
	private String destinationName;
	private String seq;
	/**
	 * Null until setProps is called, so any code that iterates the array must check for null
	 * first.
	 */
	private VP_DestinationPropBean[] props;
	private String vpStartDate;
	private String vpEndDate;
	private String status;
	private String rowversion;
	private String visitType;
	// 是否已拜访(已签退) Y/N
	private String visted = "N";
	// 签到时间
	private String startDatetime;
	// 签退时间
	private String endDatetime;

	public String getVisitPlanName() {
		return visitPlanName;
	}

	public void setVisitPlanName(String visitPlanName) {
		this.visitPlanName = visitPlanName;
	}

	public String getDestinationId() {
		return destinationId;
	}

	public void setDestinationId(String destinationId) {
		this.destinationId = destinationId;
	}

	public String getDestinationCode() {
		return destinationCode;
	}

	public void setDestinationCode(String destinationCode) {
		this.destinationCode = destinationCode;
	}

	public String getDestinationName() {
		return destinationName;
	}

	public void setDestinationName(String destinationName) {
		this.destinationName = destinationName;
	}

	public String getSeq() {
		return seq;
	}

	public void setSeq(String seq) {
		this.seq = seq;
	}

	public VP_DestinationPropBean[] getProps() {
		return props;
	}

	public void setProps(VP_DestinationPropBean[] props) {
		this.props = props;
	}

	public String getVpStartDate() {
		return vpStartDate;
	}

	public void setVpStartDate(String vpStartDate) {
		this.vpStartDate = vpStartDate;
	}

	public String getVpEndDate() {
		return vpEndDate;
	}

	public void setVpEndDate(String vpEndDate) {
		this.vpEndDate = vpEndDate;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getRowversion() {
		return rowversion;
	}

	public void setRowversion(String rowversion) {
		this.rowversion = rowversion;
	}

	public void setVisitType(String visitType) {
		this.visitType = visitType;
	}

	/**
	 * Returns N on a new object, because the field starts at N, so a record never set reads as not
	 * visited rather than null.
	 */
	public String getVisted() {
		return visted;
	}

	/**
	 * Takes any string; comparisons elsewhere against Y or N work only with those exact values.
	 */
	public void setVisted(String visted) {
		this.visted = visted;
	}

	public String getStartDatetime() {
		return startDatetime;
	}

	public void setStartDatetime(String startDatetime) {
		this.startDatetime = startDatetime;
	}

	public String getEndDatetime() {
		return endDatetime;
	}

	public void setEndDatetime(String endDatetime) {
		this.endDatetime = endDatetime;
	}
}
