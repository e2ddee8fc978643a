/*
 * Holds one editable schedule field: a label, an input type that picks the editor, a value and,
 * for single-choice fields, the display text of the chosen option. Name and input type are fixed
 * at construction, while value and valueDesc can be changed.
 */
package com.drasania.model;

/**
 * 排班的子项
 */
public class MPWS_ScheduleSubItem {
	private String name;
	// single-choice / time / text
	private String inputType;
	private String value;
	// single-choice 选中项的显示文字
	private String valueDesc;

	public MPWS_ScheduleSubItem(String name, String inputType, String value, String valueDesc) {
		this.name = name;
		this.inputType = inputType;
		this.value = value;
		this.valueDesc = valueDesc;
	}

	public String getName() {
		return name;
	}

	public String getInputType() {
		return inputType;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getValueDesc() {
		return valueDesc;
	}

	public void setValueDesc(String valueDesc) {
		this.valueDesc = valueDesc;
	}
}
