/*
 * Data holder for one KPI row of a visit plan template, with group, name and value kept as text
 * and an isGroup flag marking group rows.
 */
package com.drasania.model;

/**
 * template kpi列表Bean
 */
public class VP_VisitPlanCompletionBean {

	/**
	 * The field name is capitalised, which lets setId assign it without this.
	 */
	private int Id;
	private String kpiGroup;
	private String kpiName;
	private String kpiValue;
	private String rowversion;

	// 是否组信息 Y or N
	private String isGroup = "N";

	public int getId() {
		return Id;
	}

	public void setId(int id) {
		Id = id;
	}

	public String getKpiGroup() {
		return kpiGroup;
	}

	public void setKpiGroup(String kpiGroup) {
		this.kpiGroup = kpiGroup;
	}

	public String getKpiName() {
		return kpiName;
	}

	public void setKpiName(String kpiName) {
		this.kpiName = kpiName;
	}

	public String getKpiValue() {
		return kpiValue;
	}

	public void setKpiValue(String kpiValue) {
		this.kpiValue = kpiValue;
	}

	public String getRowversion() {
		return rowversion;
	}

	public void setRowversion(String rowversion) {
		this.rowversion = rowversion;
	}

	/**
	 * isGroup starts as "N", so a row counts as a plain item until setIsGroup changes it.
	 */
	public String getIsGroup() {
		return isGroup;
	}

	public void setIsGroup(String isGroup) {
		this.isGroup = isGroup;
	}
}
