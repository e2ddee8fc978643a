/*
 * Holds the id and name of a product used for earnings, with plain getters and setters.
 */
package com.drasania.model;

/**
 * 收益产品
 */
public class ProductModel {

	// 产品Id
	private int proId;
	// 产品名称
	private String proName;

	public int getProId() {
		return proId;
	}

	public void setProId(int proId) {
		this.proId = proId;
	}

	public String getProName() {
		return proName;
	}

	public void setProName(String proName) {
		this.proName = proName;
	}

}
