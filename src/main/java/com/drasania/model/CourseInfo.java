/*
 * Course record that carries database columns plus download state: whether a download is running,
 * percent strings, and the course's list of CoursewareInfo. Two derived checks read this state
 * without changing it. One tells whether any local download progress exists; the other tells
 * whether the course is in pull mode. Percent values stay as strings and are parsed only inside
 * the first check.
 */
package com.drasania.model;

import java.util.List;

/**
 * 课程，表t_mpl_course
 */
public class CourseInfo {

	private int autoId;
	private int id;
	private int learningSessionId;
	private String name;
	private String description;
	private String icon;
	private int stage;
	private int sequence;
	private int ishistory;
	private String startDate;
	private String endDate;
	private String defunct;
	private String rowversion;
	private String type;
	private String studyType;
	private String packageSize;
	private String ranking;
	private int isPrepared;
	private boolean downloading;
	private String downloadPercent;
	private String tempDownloadPerscent;
	/**
	 * setCwList keeps the given list reference, so callers and this course share one list; it is
	 * null until set.
	 */
	private List<CoursewareInfo> cwList;

	/**
	 * 本地已有该课程的部分下载内容（旧版本或未下载完）
	 */
	public boolean isExistsInLocal() {
		// A null or empty percent means nothing is stored locally; otherwise the string must parse
		// as a float. "0" gives false, "12.5" gives true, and a non-numeric value such as "abc"
		// throws NumberFormatException. The && order means parseFloat never sees null or an empty
		// string.
		return downloadPercent != null && !"".equals(downloadPercent) && Float.parseFloat(downloadPercent) > 0;
	}

	/**
	 * 自主学习（studytype为pull）：课件全部开放，不必按顺序逐个学习
	 */
	public boolean isPullLearning() {
		// The literal is the receiver, so this is null-safe and ignores case. "PULL" and "pull"
		// give true; null gives false.
		return "pull".equalsIgnoreCase(studyType);
	}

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

	public int getLearningSessionId() {
		return learningSessionId;
	}

	public void setLearningSessionId(int learningSessionId) {
		this.learningSessionId = learningSessionId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public int getStage() {
		return stage;
	}

	public void setStage(int stage) {
		this.stage = stage;
	}

	public int getSequence() {
		return sequence;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public int getIshistory() {
		return ishistory;
	}

	public void setIshistory(int ishistory) {
		this.ishistory = ishistory;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getDefunct() {
		return defunct;
	}

	public void setDefunct(String defunct) {
		this.defunct = defunct;
	}

	public String getRowversion() {
		return rowversion;
	}

	public void setRowversion(String rowversion) {
		this.rowversion = rowversion;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getStudyType() {
		return studyType;
	}

	public void setStudyType(String studyType) {
		this.studyType = studyType;
	}

	public String getPackageSize() {
		return packageSize;
	}

	public void setPackageSize(String packageSize) {
		this.packageSize = packageSize;
	}

	public void setRanking(String ranking) {
		this.ranking = ranking;
	}

	public int getIsPrepared() {
		return isPrepared;
	}

	public void setIsPrepared(int isPrepared) {
		this.isPrepared = isPrepared;
	}

	public boolean isDownloading() {
		return downloading;
	}

	public void setDownloading(boolean downloading) {
		this.downloading = downloading;
	}

	public String getDownloadPercent() {
		return downloadPercent;
	}

	public void setDownloadPercent(String downloadPercent) {
		this.downloadPercent = downloadPercent;
	}

	public String getTempDownloadPerscent() {
		return tempDownloadPerscent;
	}

	public void setTempDownloadPerscent(String tempDownloadPerscent) {
		this.tempDownloadPerscent = tempDownloadPerscent;
	}

	public List<CoursewareInfo> getCwList() {
		return cwList;
	}

	public void setCwList(List<CoursewareInfo> cwList) {
		this.cwList = cwList;
	}
}
