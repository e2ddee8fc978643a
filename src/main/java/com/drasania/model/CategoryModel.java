/*
 * Carries one category record as plain mutable state: every field has a getter and a setter that
 * read or store it directly, with no validation, copying or derived values. Nothing keeps the
 * fields consistent with one another, so the parent id, hierarchy index and session id on one
 * object are only as coherent as the code that fills them. The class defines no equals or
 * hashCode, so two objects are equal only when they are the same instance.
 */
package com.drasania.model;

public class CategoryModel
{
	
	/**
	 * Int fields start at 0 and String fields at null until a setter runs, so a 0 or null read
	 * back cannot be told apart from a value that was never set.
	 */
	private int autoId;
	private String rowversion;
	private int id;
	private int parentKnotId;
	private String name;
	private String description;
	private String subheadingName;
	private int hierarchyindex;
	private String type;
	private int bgcolor;
	private String metas;
	private String progress;
	private int learningSessionId;
	private int leafNodeId;
	private String defunct;
	private String openDoc;
	private String accessMsg;
    private String icon;
    private int credit = 0;
    /**
     * ordered starts as the string "-1" and payType as "0" rather than null, so a fresh object
     * returns those strings; numeric-looking text such as ordered, progress, completionRate and
     * ranking is never parsed here.
     */
    private String ordered = "-1";
    private int groupIndex;
    private String lockStatus;
    private String payType = "0";
    private String completionRate;
    private String ranking;
    
    
	
	public int getAutoId() {
		return autoId;
	}



	public void setAutoId(int autoId) {
		this.autoId = autoId;
	}



	public int getId() {
		return id;
	}



	public void setId(int id) {
		this.id = id;
	}



	public String getName() {
		return name;
	}



	public void setName(String name) {
		this.name = name;
	}



	public String getSubheadingName() {
		return subheadingName;
	}



	public void setSubheadingName(String subheadingName) {
		this.subheadingName = subheadingName;
	}



	public String getType() {
		return type;
	}



	public void setType(String type) {
		this.type = type;
	}



	public String getMetas() {
		return metas;
	}



	public void setMetas(String metas) {
		this.metas = metas;
	}



	public int getLearningSessionId() {
		return learningSessionId;
	}



	public void setLearningSessionId(int learningSessionId) {
		this.learningSessionId = learningSessionId;
	}



	public int getLeafNodeId() {
		return leafNodeId;
	}



	public void setLeafNodeId(int leafNodeId) {
		this.leafNodeId = leafNodeId;
	}



	public String getOpenDoc() {
		return openDoc;
	}



	public void setOpenDoc(String openDoc) {
		this.openDoc = openDoc;
	}



	public String getAccessMsg() {
		return accessMsg;
	}



	public void setAccessMsg(String accessMsg) {
		this.accessMsg = accessMsg;
	}



	public String getDescription() {
		return description;
	}



	public void setDescription(String description) {
		this.description = description;
	}



	public int getParentKnotId() {
		return parentKnotId;
	}



	public void setParentKnotId(int parentKnotId) {
		this.parentKnotId = parentKnotId;
	}



	/**
	 * The lower-case i in getHierarchyindex and setHierarchyindex follows the field name, so
	 * JavaBeans introspection reports the property as hierarchyindex.
	 */
	public int getHierarchyindex() {
		return hierarchyindex;
	}



	public void setHierarchyindex(int hierarchyindex) {
		this.hierarchyindex = hierarchyindex;
	}



	/**
	 * rowversion is held as an opaque string; nothing in this class compares or increments it.
	 */
	public String getRowversion() {
		return rowversion;
	}



	public void setRowversion(String rowversion) {
		this.rowversion = rowversion;
	}



	public int getBgcolor() {
		return bgcolor;
	}



	public void setBgcolor(int bgcolor) {
		this.bgcolor = bgcolor;
	}


	public String getProgress() {
		return progress;
	}



	public void setProgress(String progress) {
		this.progress = progress;
	}
	
	public String getDefunct() {
		return defunct;
	}



	public void setDefunct(String defunct) {
		this.defunct = defunct;
	}

	public int getGroupIndex() {
		return groupIndex;
	}



	public void setGroupIndex(int groupIndex) {
		this.groupIndex = groupIndex;
	}


	public int getCredit() {
		return credit;
	}



	public void setCredit(int credit) {
		this.credit = credit;
	}



	public String getOrdered() {
		return ordered;
	}



	public void setOrdered(String ordered) {
		this.ordered = ordered;
	}



	public String getPayType() {
		return payType;
	}



	public void setPayType(String payType) {
		this.payType = payType;
	}



	public String getIcon() {
		return icon;
	}



	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getLockStatus() {
		return lockStatus;
	}



	public void setLockStatus(String lockStatus) {
		this.lockStatus = lockStatus;
	}



	public String getCompletionRate() {
		return completionRate;
	}



	public void setCompletionRate(String completionRate) {
		this.completionRate = completionRate;
	}



	public String getRanking() {
		return ranking;
	}



	public void setRanking(String ranking) {
		this.ranking = ranking;
	}
	
}
