/*
 * Holds one product's summed IMEI-based sales figure along with its id, name and own-product flag.
 */
package com.drasania.model;

/**
 * IMEI销量查询结果（按产品汇总）
 */
public class PSI_IMEISalesSearchResultBean {

	// 产品Id
	private int productid;
	// 产品名称
	private String productname;
	// 是否本品 Y/N
	private String isown;
	// 销量
	private String volume;

	public int getProductid() {
		return productid;
	}

	public void setProductid(int productid) {
		this.productid = productid;
	}

	public void setProductname(String productname) {
		this.productname = productname;
	}

	public void setIsown(String isown) {
		this.isown = isown;
	}

	public String getVolume() {
		return volume;
	}

	public void setVolume(String volume) {
		this.volume = volume;
	}

}
