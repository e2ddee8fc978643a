/*
 * Represents one store entry in a visit plan in its stored form: the plan name; the store's id,
 * code and name; a sequence; the store attributes packed as one JSON string in extra; start and
 * end dates; a status; a rowversion; and whether the plan is by Day or Month.
 * VP_VisitPlanResultBean carries the same store and plan fields, but it keeps the attributes as a
 * VP_DestinationPropBean array and adds fields for visit state.
 */
package com.drasania.model;

/**
 * 拜访计划
 */
public class VP_VisitPlanBean {
	private String visitPlanName;
	private String destinationId;
	private String destinationCode;
	private String destinationName;
	/**
	 * The sequence is a string, so ordering by it compares text unless the caller parses it; for
	 * example "10" sorts before "9".
	 */
	private String seq;
	// 门店属性json
	private String extra;
	private String startdate;
	private String enddate;
	private String status;
	private String rowversion;
	// Day / Month
	private String visitType;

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

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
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

	public String getStatus() {
		return status;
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

	public String getVisitType() {
		return visitType;
	}

	public void setVisitType(String visitType) {
		this.visitType = visitType;
	}
}
