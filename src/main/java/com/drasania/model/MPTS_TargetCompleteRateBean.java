/*
 * Holds one row of a target versus achievement table: item name, target volume, weight, completed
 * volume, achievement rate, date and a nesting level. Every figure is stored as a string, so the
 * class does no arithmetic. The rate is set directly rather than computed from the two volumes.
 */
package com.drasania.model;

/**
 * 目标及达成率
 */
public class MPTS_TargetCompleteRateBean {
	private String itemName;
	// 目标量
	private String itemVolume;
	// 权重
	private String itemWeight;
	// 完成量
	private String itemCompleteVolume;
	// 达成率
	private String itemCompleteRate;
	private String date;
	// 层级 1/2/3
	private int level;

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public String getItemVolume() {
		return itemVolume;
	}

	public void setItemVolume(String itemVolume) {
		this.itemVolume = itemVolume;
	}

	public String getItemWeight() {
		return itemWeight;
	}

	public void setItemWeight(String itemWeight) {
		this.itemWeight = itemWeight;
	}

	public String getItemCompleteVolume() {
		return itemCompleteVolume;
	}

	public void setItemCompleteVolume(String itemCompleteVolume) {
		this.itemCompleteVolume = itemCompleteVolume;
	}

	public String getItemCompleteRate() {
		return itemCompleteRate;
	}

	public void setItemCompleteRate(String itemCompleteRate) {
		this.itemCompleteRate = itemCompleteRate;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setLevel(int level) {
		this.level = level;
	}
}
