/*
 * Holds one dynamic form record: a database row ID, the quiz code it belongs to, a linked item ID,
 * the form's own ID, name and property string, and three version strings. It has no logic: each
 * getter returns the field as stored and each setter overwrites it, so every String starts null
 * and ID starts at 0 until set.
 */
package com.drasania.model;

/**
 * Function     : 动态表单
 */

public class MPQ_DynamicFormBean {
	
	// 数据库ID号
	private int ID;
	
	// 答卷编号
	private String quizCode;
	
	// 关联item编号
	private String checkFormId;		
	
	// 表单ID号
	private String formId;			
	
	// 表单名称
	private String formName;		
	
	// 表单属性
	private String formprops;		
	
	// 表单版本
	private String formrowversion;
	
	// 关联表单版本
	private String checkformrowversion;
	
	// 条目版本号
	private String rowversion;

	/**
	 * ID is a primitive int, so a record that was never assigned reads as 0 and looks the same as
	 * one stored with ID 0.
	 */
	public int getID() 
	{
		return ID;
	}

	/**
	 * The parameter is spelled iD, so the unqualified assignment below reaches the field without
	 * needing this.
	 */
	public void setID(int iD) 
	{
		ID = iD;
	}

	public String getQuizCode() 
	{
		return quizCode;
	}

	public void setQuizCode(String quizCode) 
	{
		this.quizCode = quizCode;
	}

	public String getCheckFormId() 
	{
		return checkFormId;
	}

	public void setCheckFormId(String checkFormId) 
	{
		this.checkFormId = checkFormId;
	}

	public String getFormId() {
		return formId;
	}

	public void setFormId(String formId) {
		this.formId = formId;
	}

	public String getFormName() {
		return formName;
	}

	public void setFormName(String formName) {
		this.formName = formName;
	}

	/**
	 * formprops is returned as raw text; nothing here parses or checks its contents.
	 */
	public String getFormprops() {
		return formprops;
	}

	public void setFormprops(String formprops) {
		this.formprops = formprops;
	}

	public String getFormrowversion() {
		return formrowversion;
	}

	public void setFormrowversion(String formrowversion) {
		this.formrowversion = formrowversion;
	}

	public String getCheckformrowversion() {
		return checkformrowversion;
	}

	public void setCheckformrowversion(String checkformrowversion) {
		this.checkformrowversion = checkformrowversion;
	}

	public String getRowversion() {
		return rowversion;
	}

	public void setRowversion(String rowversion) {
		this.rowversion = rowversion;
	}

}
