/*
 * Names one material product, a dummy or a prototype unit, tied to a store id.
 */
package com.drasania.model;

/**
 * 物料（机模、样机）产品
 */
public class PSI_MaterialProductBean {

	// 唯一Id
	private int id;
	// 名称
	private String name;
	// 门店Id
	private int outletid;

	/**
	 * Leaves id and outletid at 0 and name null; outletid can only be set through the
	 * three-argument constructor.
	 */
	public PSI_MaterialProductBean() {
	}

	public PSI_MaterialProductBean(int id, String name, int outletid) {
		this.id = id;
		this.name = name;
		this.outletid = outletid;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
