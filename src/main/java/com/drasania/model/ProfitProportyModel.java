/*
 * Holds one named entry of a daily profit breakdown, with a sort index and a text value.
 */
package com.drasania.model;

/**
 * 每日利润的一项
 */
public class ProfitProportyModel {

	// 名称
	private String name;
	// 排序号
	private int index;
	// 值
	private String value;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
