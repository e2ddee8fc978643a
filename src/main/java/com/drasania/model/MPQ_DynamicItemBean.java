/*
 * Serializable holder for one property of a dynamic form item: its key, label, current value, data
 * and input types, description, options, group, position, flags and owning IDs. Only optional
 * ("P") and status ("N") have non-null defaults; the other references start null, the booleans
 * false and propindex 0. Sub-options exist twice, as a raw suboptions string and as an
 * itemOptionBeans array, and nothing here keeps the two in step.
 */
package com.drasania.model;

import java.io.Serializable;

public class MPQ_DynamicItemBean implements Serializable{

	/**
	 * Fixed serialization ID; changing it makes instances serialized earlier fail to deserialize
	 * with an InvalidClassException.
	 */
	private static final long serialVersionUID = -5524548613550090095L;
	
	private String propkey;
	private String proplabel;
	private String propvalue;
	private String datatype;
	private String inputtype;
	private String propdesc;
	private String suboptions;
	private String group;
	/**
	 * Primitive int, so an index that was never set reads as 0 and cannot be told apart from an
	 * explicit first position.
	 */
	private int propindex;
	/**
	 * Starts as "P", so a caller that never calls setOptional still gets a non-null value.
	 */
	private String optional="P";
	private String isGroup;
	private String defaultValue;
	/**
	 * Exposed through isHidden() and setIshidden(), so JavaBeans introspection derives a read
	 * property named hidden and a write property named ishidden.
	 */
	private boolean ishidden;	
	private boolean isdynamic;
	private String field;
	/**
	 * Boxed Long, like entityid below, so it can be null; unboxing it into a long without a check
	 * throws NullPointerException.
	 */
	private Long dynamicid;
	private Long entityid;
	/**
	 * The accessors are isEditable() and setEditable(), so bean introspection reports this field
	 * as the property editable.
	 */
	private boolean isEditable;

	/**
	 * The array is stored and returned by reference, so changes a caller makes to the returned
	 * array also change this bean.
	 */
	private MPC_CheckItemSubOptionBean[] itemOptionBeans;
	
	/**
	 * Starts as "N" and stays non-null unless a caller passes null to setStatus.
	 */
	private String status="N";	
	
	
	
	public String getPropkey() {
		return propkey;
	}
	public void setPropkey(String propkey) {
		this.propkey = propkey;
	}
	public String getProplabel() {
		return proplabel;
	}
	public void setProplabel(String proplabel) {
		this.proplabel = proplabel;
	}
	public String getPropvalue() {
		return propvalue;
	}
	public void setPropvalue(String propvalue) {
		this.propvalue = propvalue;
	}
	public String getDatatype() {
		return datatype;
	}
	public void setDatatype(String datatype) {
		this.datatype = datatype;
	}
	public String getInputtype() {
		return inputtype;
	}
	public void setInputtype(String inputtype) {
		this.inputtype = inputtype;
	}
	public String getPropdesc() {
		return propdesc;
	}
	public void setPropdesc(String propdesc) {
		this.propdesc = propdesc;
	}
	public String getSuboptions() {
		return suboptions;
	}
	public void setSuboptions(String suboptions) {
		this.suboptions = suboptions;
	}
	public String getGroup() {
		return group;
	}
	public void setGroup(String group) {
		this.group = group;
	}
	public int getPropindex() {
		return propindex;
	}
	public void setPropindex(int propindex) {
		this.propindex = propindex;
	}
	public String getOptional() {
		return optional;
	}
	public void setOptional(String optional) {
		this.optional = optional;
	}
	public String getDefaultValue() {
		return defaultValue;
	}
	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	/**
	 * Static accessor for the serialization constant; it reads no instance state.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	public MPC_CheckItemSubOptionBean[] getItemOptionBeans() {
		return itemOptionBeans;
	}
	public void setItemOptionBeans(MPC_CheckItemSubOptionBean[] itemOptionBeans) {
		this.itemOptionBeans = itemOptionBeans;
	}
	public boolean isHidden() {
		return ishidden;
	}
	public void setIshidden(boolean ishidden) {
		this.ishidden = ishidden;
	}
	public boolean isIsdynamic() {
		return isdynamic;
	}
	public void setIsdynamic(boolean isdynamic) {
		this.isdynamic = isdynamic;
	}
	public String getField() {
		return field;
	}
	public void setField(String field) {
		this.field = field;
	}
	public Long getDynamicid() {
		return dynamicid;
	}
	public void setDynamicid(Long dynamicid) {
		this.dynamicid = dynamicid;
	}
	public Long getEntityid() {
		return entityid;
	}
	public void setEntityid(Long entityid) {
		this.entityid = entityid;
	}
	public boolean isEditable() {
		return isEditable;
	}
	public void setEditable(boolean isEditable) {
		this.isEditable = isEditable;
	}
	/**
	 * @return the isGroup
	 */
	public String getIsGroup() {
		return isGroup;
	}
	/**
	 * @param isGroup the isGroup to set
	 */
	public void setIsGroup(String isGroup) {
		this.isGroup = isGroup;
	}
	
}
