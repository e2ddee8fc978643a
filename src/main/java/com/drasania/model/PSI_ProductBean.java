/*
 * Identifies one product in the PSI module by id, product id, name and an own-product flag.
 */
package com.drasania.model;

/**
 * 进销存产品
 */
public class PSI_ProductBean {

	// 唯一Id
	private Integer id;
	// 产品Id
	private Integer productid;
	// 产品名称
	private String name;
	// 是否本品 Y/N
	private String isown;

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getProductid() {
		return productid;
	}

	public void setProductid(Integer productid) {
		this.productid = productid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIsown() {
		return isown;
	}

	public void setIsown(String isown) {
		this.isown = isown;
	}

}
