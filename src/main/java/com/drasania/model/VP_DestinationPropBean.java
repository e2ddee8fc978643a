/*
 * Holds one store attribute as key, label, name and value strings; VP_VisitPlanResultBean keeps an
 * array of these in its props field.
 */
package com.drasania.model;

/**
 * 门店属性
 */
public class VP_DestinationPropBean {
	private String key;
	private String label;
	private String name;
	private String value;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
