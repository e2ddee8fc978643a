/*
 * Holds a store's id, name, manager id and number of subordinates.
 */
package com.drasania.model;

/**
 * 门店
 */
public class OutletModel {

	// 门店Id
	private int outletId;
	// 门店名称
	private String outletName;
	// 店长Id
	private int managerId;
	// 下属人数
	private int childrenTotal;

	public void setOutletId(int outletId) {
		this.outletId = outletId;
	}

	public String getOutletName() {
		return outletName;
	}

	public void setOutletName(String outletName) {
		this.outletName = outletName;
	}

	public int getManagerId() {
		return managerId;
	}

	public void setManagerId(int managerId) {
		this.managerId = managerId;
	}

	public int getChildrenTotal() {
		return childrenTotal;
	}

	public void setChildrenTotal(int childrenTotal) {
		this.childrenTotal = childrenTotal;
	}

}
