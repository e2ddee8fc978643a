/*
 * Mirrors one row of the news and notice table, one field per column, with plain accessors and no
 * logic. Ids and the type key are ints, and every other column, including dates, the read flag and
 * the row version, is kept as text, so no parsing or comparison happens in this class. Several
 * columns, among them typeValue, the third to fifth categories and most audit fields, have setters
 * only.
 */
package com.drasania.model;

/**
 * 新闻/通知，表t_pr_publishandremind
 */
public class NewsInfo {

	private int id;
	private String title;
	/**
	 * Image reference for the title, kept as given with no URL or path handling.
	 */
	private String titleimg;
	private String description;
	private String content;
	private int typeKey;
	private String typeValue;
	private String category1;
	private String category2;
	private String category3;
	private String category4;
	private String category5;
	/**
	 * Start and end dates are raw strings with no range check, so endDate may come before
	 * startDate.
	 */
	private String startDate;
	private String endDate;
	private String createUser;
	/**
	 * Create and update times are strings, and only updateDateTime can be read back.
	 */
	private String createDateTime;
	private String updateUser;
	private String updateDateTime;
	/**
	 * Read flag as text; its allowed values are not fixed here, and it stays null until setIsread
	 * is called.
	 */
	private String isread;
	private String defunct;
	private String rowversion;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitleimg() {
		return titleimg;
	}

	public void setTitleimg(String titleimg) {
		this.titleimg = titleimg;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getTypeKey() {
		return typeKey;
	}

	public void setTypeKey(int typeKey) {
		this.typeKey = typeKey;
	}

	public void setTypeValue(String typeValue) {
		this.typeValue = typeValue;
	}

	public String getCategory1() {
		return category1;
	}

	public void setCategory1(String category1) {
		this.category1 = category1;
	}

	public String getCategory2() {
		return category2;
	}

	public void setCategory2(String category2) {
		this.category2 = category2;
	}

	public void setCategory3(String category3) {
		this.category3 = category3;
	}

	public void setCategory4(String category4) {
		this.category4 = category4;
	}

	public void setCategory5(String category5) {
		this.category5 = category5;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}

	public void setCreateDateTime(String createDateTime) {
		this.createDateTime = createDateTime;
	}

	public void setUpdateUser(String updateUser) {
		this.updateUser = updateUser;
	}

	public String getUpdateDateTime() {
		return updateDateTime;
	}

	public void setUpdateDateTime(String updateDateTime) {
		this.updateDateTime = updateDateTime;
	}

	public String getIsread() {
		return isread;
	}

	public void setIsread(String isread) {
		this.isread = isread;
	}

	public void setDefunct(String defunct) {
		this.defunct = defunct;
	}

	public void setRowversion(String rowversion) {
		this.rowversion = rowversion;
	}
}
