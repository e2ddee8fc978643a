/*
 * Describes one selectable entry of a grouped lookup list: its group key, id, name, sort position,
 * unit, and highlight and selection flags. It is a plain holder with no logic, and selection is
 * kept as a string flag rather than a boolean.
 */
package com.drasania.model;

/**
 * 数据字典项（按datakey分组）
 */
public class DictionaryDataModel {

	// 所属分组（datakey）
	private String group;
	// 字典项Id
	private int childId;
	// 字典项名称
	private String childName;
	// 排序号
	private String childIndex;
	// 单位
	private String unit;
	// 是否突出显示
	private boolean highlight;
	// 选中状态 Y/N
	private String checked;

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public int getChildId() {
		return childId;
	}

	public void setChildId(int childId) {
		this.childId = childId;
	}

	public String getChildName() {
		return childName;
	}

	public void setChildName(String childName) {
		this.childName = childName;
	}

	public void setChildIndex(String childIndex) {
		this.childIndex = childIndex;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public boolean isHighlight() {
		return highlight;
	}

	public void setHighlight(boolean highlight) {
		this.highlight = highlight;
	}

	/**
	 * Holds Y or N as text, so compare it with equals, not ==.
	 */
	public String getChecked() {
		return checked;
	}

	public void setChecked(String checked) {
		this.checked = checked;
	}

}
