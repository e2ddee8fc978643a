/*
 * Mirrors one row of the questionnaire table: an autoId and an id, the courseware id, display
 * text, content, total score, pass rate and row state. Several fields, among them name,
 * description and icon, have setters only, so they can be stored but not read back here.
 */
package com.drasania.model;

/**
 * 问卷/测试，表t_mpl_questionaire
 */
public class QuestionaireInfo {

	/**
	 * autoId and id are separate ints, and both read as 0 until they are set.
	 */
	private int autoId;
	private int id;
	private int coursewareId;
	private String name;
	private String description;
	private String icon;
	private String content;
	/**
	 * Total score and pass rate are strings, so checking a result against them needs parsing, and
	 * no format for them is fixed here.
	 */
	private String totalScore;
	private String passRate;
	private String defunct;
	private String rowversion;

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

	public void setCoursewareId(int coursewareId) {
		this.coursewareId = coursewareId;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTotalScore() {
		return totalScore;
	}

	public void setTotalScore(String totalScore) {
		this.totalScore = totalScore;
	}

	public String getPassRate() {
		return passRate;
	}

	public void setPassRate(String passRate) {
		this.passRate = passRate;
	}

	public void setDefunct(String defunct) {
		this.defunct = defunct;
	}

	public void setRowversion(String rowversion) {
		this.rowversion = rowversion;
	}
}
