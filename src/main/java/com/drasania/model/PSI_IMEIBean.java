/*
 * Holds one IMEI record tied to an outlet: row id, outlet id, category and channel with their
 * names, a type code, a version, a processing status and a count of matching IMEIs. pos_status
 * starts at "B", which the field comment lists as the downloadable state; every other field starts
 * null. The class only stores values and does not check type or status against the listed codes.
 */
package com.drasania.model;

/**
 * MPTS显示IMEI的实体
 */
public class PSI_IMEIBean {

	// 唯一ID
	private Integer id;
	// 门店ID
	private Integer outletid;
	// type T-入库 F-扫描 M-手工
	private String type;
	// 门店类别
	private Long outletcategory;
	// 版本号
	private String rowversion;
	// pos_status B-可以下载、D–下载完成、R-可以上传、X-作业中、S-上传完成、H-历史数据、I-初始值
	private String pos_status = "B";
	// 记录某类型库中，相同IMEI的笔数
	private String status_desc;
	// IMEI
	private String IMEI;
	// 门店名称
	private String outletname;
	// 门店类别名称
	private String outletcategoryname;
	// 门店渠道
	private String outletchannel;
	// 门店渠道名称
	private String outletchannelname;
	
	
	public String getOutletchannel() {
		return outletchannel;
	}
	public void setOutletchannel(String outletchannel) {
		this.outletchannel = outletchannel;
	}
	public String getOutletchannelname() {
		return outletchannelname;
	}
	public void setOutletchannelname(String outletchannelname) {
		this.outletchannelname = outletchannelname;
	}
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public Integer getOutletid() {
		return outletid;
	}
	public void setOutletid(Integer outletid) {
		this.outletid = outletid;
	}
	public Long getOutletcategory() {
		return outletcategory;
	}
	public void setOutletcategory(Long outletcategory) {
		this.outletcategory = outletcategory;
	}
	public String getRowversion() {
		return rowversion;
	}
	public void setRowversion(String rowversion) {
		this.rowversion = rowversion;
	}
	public String getIMEI() {
		return IMEI;
	}
	/**
	 * The parameter is named iMEI, so the unqualified assignment targets the field IMEI.
	 */
	public void setIMEI(String iMEI) {
		IMEI = iMEI;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	/**
	 * Returns "B" for a fresh bean, so a record that setPos_status never touched reads as
	 * downloadable under the listed codes.
	 */
	public String getPos_status() {
		return pos_status;
	}
	public void setPos_status(String pos_status) {
		this.pos_status = pos_status;
	}
	/**
	 * The field comment describes a count, but it is kept as text, so arithmetic on it needs
	 * parsing and a null check.
	 */
	public String getStatus_desc() {
		return status_desc;
	}
	public void setStatus_desc(String status_desc) {
		this.status_desc = status_desc;
	}
	public String getOutletname() {
		return outletname;
	}
	public void setOutletname(String outletname) {
		this.outletname = outletname;
	}
	public String getOutletcategoryname() {
		return outletcategoryname;
	}
	public void setOutletcategoryname(String outletcategoryname) {
		this.outletcategoryname = outletcategoryname;
	}
	
}
