/*
 * Holds one sales row for a product at an outlet: ids, outlet name and category, an ownership
 * flag, type, product name, status, business date, version and three counters. volumein, volumeout
 * and totalvolume are Strings starting at "0", and pos_status starts at "B"; the other reference
 * fields start null. Unlike the stock bean it has no channel fields and only one total, and
 * nothing here derives totalvolume from the other counters.
 */
package com.drasania.model;

/**
 * MPPI显示销量的实体
 */
public class PSI_ProductSalesBean {

	//唯一ID
	private Integer id;	
	//门店ID
	private Integer outletid;
	//销售出ID
	private Integer productid;
	//门店名称
	private String outletname;
	//门店类别
	private Long outletcategory;
	//门店类别名称
	private String outletcategoryname;
	//是否有物料
	private String isown;
	//类别
	private String type;
	//促销活动名称
	private String productname;
	//pos_status B-可以下载、D–下载完成、R-可以上传、X-作业中、S-上传完成、H-历史数据、I-初始值
	private String pos_status="B";
	//销量台数
	private String volumein = "0";
	//禁用台数
	private String volumeout = "0";
	//上自然月总销量
	private String totalvolume = "0";
    //业务日期
	private String workdate;;
	//ROW 版本
	private String  rowversion;
	
	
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
	public String getIsown() {
		return isown;
	}
	public void setIsown(String isown) {
		this.isown = isown;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public Integer getProductid() {
		return productid;
	}
	public void setProductid(Integer productid) {
		this.productid = productid;
	}
	public String getProductname() {
		return productname;
	}
	public void setProductname(String productname) {
		this.productname = productname;
	}
	public String getPos_status() {
		return pos_status;
	}
	public void setPos_status(String pos_status) {
		this.pos_status = pos_status;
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
	/**
	 * Counts are text; Integer.parseInt on them throws NumberFormatException when a setter stored
	 * null, an empty string or non-digits.
	 */
	public String getVolumein() {
		return volumein;
	}
	public void setVolumein(String volumein) {
		this.volumein = volumein;
	}
	public String getVolumeout() {
		return volumeout;
	}
	public void setVolumeout(String volumeout) {
		this.volumeout = volumeout;
	}
	public String getWorkdate() {
		return workdate;
	}
	public void setWorkdate(String workdate) {
		this.workdate = workdate;
	}
	
	/**
	 * The field comment calls this the previous calendar month's total, and it does not follow
	 * volumein; for example, setting volumein to "3" leaves it at "0".
	 */
	public String getTotalvolume() {
		return totalvolume;
	}
	public void setTotalvolume(String totalvolume) {
		this.totalvolume = totalvolume;
	}
	public String getRowversion() {
		return rowversion;
	}
	public void setRowversion(String rowversion) {
		this.rowversion = rowversion;
	}	

}
