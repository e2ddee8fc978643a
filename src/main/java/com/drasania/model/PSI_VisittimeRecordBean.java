/*
 * Records one action taken at a store: the store and its category, start and end times, the action
 * and when the record was made. Every field has a getter and a setter, and the class has no other
 * logic.
 */
package com.drasania.model;

/**
 * 进销存门店操作记录
 */
public class PSI_VisittimeRecordBean {

	// 门店Id
	private Integer outletid;
	// 门店名称
	private String outletname;
	// 门店类别
	private Long outletcategory;
	// 门店类别名称
	private String outletcategoryname;
	// 开始时间
	private String starttime;
	// 结束时间
	private String endtime;
	// 操作
	private String action;
	// 记录时间
	private String rowversion;

	public Integer getOutletid() {
		return outletid;
	}

	public void setOutletid(Integer outletid) {
		this.outletid = outletid;
	}

	public String getOutletname() {
		return outletname;
	}

	public void setOutletname(String outletname) {
		this.outletname = outletname;
	}

	public Long getOutletcategory() {
		return outletcategory;
	}

	public void setOutletcategory(Long outletcategory) {
		this.outletcategory = outletcategory;
	}

	public String getOutletcategoryname() {
		return outletcategoryname;
	}

	public void setOutletcategoryname(String outletcategoryname) {
		this.outletcategoryname = outletcategoryname;
	}

	public String getStarttime() {
		return starttime;
	}

	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getRowversion() {
		return rowversion;
	}

	public void setRowversion(String rowversion) {
		this.rowversion = rowversion;
	}

}
