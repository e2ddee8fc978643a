/*
 * Serializable description of one dynamic property item: its key, label, value, type hints,
 * grouping and sub-options, plus flags for dynamic, hidden and editable. Getters and setters read
 * and store fields directly with no validation. optional starts as "P" and status as "N"; every
 * other field starts as null, 0 or false.
 */
package com.drasania.model;

import java.io.Serializable;

public class DynamicItemBean implements Serializable
{
	private String propkey;
    private String proplabel;
    private String propvalue;
    private int propindex;
    private String datatype;
    private String inputtype;
    private String group;
    private String optional = "P";
    private String defaultValue;
    private String status = "N";
    private String propdesc;
    private String suboptions;
    /**
     * Serializing this bean also serializes this array, so writing fails with
     * NotSerializableException unless each non-null element's class is serializable.
     */
    private CheckItemSubOptionBean[] itemOptionBeans;
    private boolean isdynamic, ishidden;
    private String field;
    /**
     * Boxed Long, so null is possible; unboxing a null into a long throws NullPointerException.
     */
    private Long dynamicid, entityid;
    private String isGroup;

	/**
	 * A fixed ID keeps streams written earlier readable after compatible field changes; changing
	 * it makes those streams fail with InvalidClassException.
	 */
	private static final long serialVersionUID = -5524548613550090095L;

	public String getPropkey()
	{
		return propkey;
	}

	public void setPropkey(String key)
	{
		propkey = key;
	}

	public String getProplabel()
	{
		return proplabel;
	}

	public void setProplabel(String label)
	{
		proplabel = label;
	}

	public String getPropvalue()
	{
		return propvalue;
	}

	public void setPropvalue(String value)
	{
		propvalue = value;
	}

	public String getDatatype()
	{
		return datatype;
	}

	public void setDatatype(String type)
	{
		datatype = type;
	}

	public String getInputtype()
	{
		return inputtype;
	}

	public void setInputtype(String type)
	{
		inputtype = type;
	}

	public String getPropdesc()
	{
		return propdesc;
	}

	public void setPropdesc(String desc)
	{
		propdesc = desc;
	}

	public String getSuboptions()
	{
		return suboptions;
	}

	public void setSuboptions(String suboptions)
	{
		this.suboptions = suboptions;
	}

	public String getGroup()
	{
		return group;
	}

	public void setGroup(String group)
	{
		this.group = group;
	}

	public int getPropindex()
	{
		return propindex;
	}

	public void setPropindex(int index)
	{
		propindex = index;
	}

	public String getOptional()
	{
		return optional;
	}

	public void setOptional(String optional)
	{
		this.optional = optional;
	}

	public String getDefaultValue()
	{
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue)
	{
		this.defaultValue = defaultValue;
	}

	public String getStatus()
	{
		return status;
	}

	public void setStatus(String status)
	{
		this.status = status;
	}

	/**
	 * Static accessor for the constant above; it is the same for every instance.
	 */
	public static long getSerialversionuid()
	{
		return serialVersionUID;
	}
	
	public CheckItemSubOptionBean[] getItemOptionBeans()
	{
		return itemOptionBeans;
	}

	/**
	 * Stores the caller's array reference without copying, and the getter hands back that same
	 * reference, so later changes to its elements show through this bean.
	 */
	public void setItemOptionBeans(CheckItemSubOptionBean[] itemOptionBeans)
	{
		this.itemOptionBeans = itemOptionBeans;
	}

	public boolean isHidden()
	{
		return ishidden;
	}

	public void setIshidden(boolean ishidden)
	{
		this.ishidden = ishidden;
	}

	public boolean isIsdynamic()
	{
		return isdynamic;
	}

	public void setIsdynamic(boolean isdynamic)
	{
		this.isdynamic = isdynamic;
	}

	public String getField()
	{
		return field;
	}

	public void setField(String field)
	{
		this.field = field;
	}

	public Long getDynamicid()
	{
		return dynamicid;
	}

	public void setDynamicid(Long dynamicid)
	{
		this.dynamicid = dynamicid;
	}

	public Long getEntityid()
	{
		return entityid;
	}

	public void setEntityid(Long entityid)
	{
		this.entityid = entityid;
	}

	/**
	 * Declared after the methods but still a non-transient instance field, so it is serialized
	 * with the rest and starts false.
	 */
	private boolean isEditable;

	public boolean isEditable()
	{
		return isEditable;
	}

	public void setEditable(boolean isEditable)
	{
		this.isEditable = isEditable;
	}
	public String getIsGroup()
	{
		return isGroup;
	}

	public void setIsGroup(String isGroup)
	{
		this.isGroup = isGroup;
	}

}
