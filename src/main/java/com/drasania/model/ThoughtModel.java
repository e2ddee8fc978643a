/*
 * Carries a learning reflection tied to a learning session, a course and a courseware item,
 * together with a name, a description, an icon and one question with its answer. Two separate
 * version strings, rowversion and thoughtRowversion, are held, so the record and the thought each
 * keep their own marker.
 */
package com.drasania.model;

/**
 * 学习心得
 */
public class ThoughtModel {

	/**
	 * Primitive ids read 0 when a source leaves them out, so 0 cannot be told apart from a missing
	 * id.
	 */
	private int learningSessionId;
	private int courseId;
	private int coursewareId;
	private String name;
	private String desc;
	private String icon;
	private String rowversion;
	private int thoughtId;
	/**
	 * The question and its answer are plain strings, stored as given with no length or emptiness
	 * checks.
	 */
	private String question;
	private String answer;
	private String thoughtRowversion;

	public int getLearningSessionId() {
		return learningSessionId;
	}

	public void setLearningSessionId(int learningSessionId) {
		this.learningSessionId = learningSessionId;
	}

	public int getCourseId() {
		return courseId;
	}

	public void setCourseId(int courseId) {
		this.courseId = courseId;
	}

	public int getCoursewareId() {
		return coursewareId;
	}

	public void setCoursewareId(int coursewareId) {
		this.coursewareId = coursewareId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setRowversion(String rowversion) {
		this.rowversion = rowversion;
	}

	public void setThoughtId(int thoughtId) {
		this.thoughtId = thoughtId;
	}

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public void setThoughtRowversion(String thoughtRowversion) {
		this.thoughtRowversion = thoughtRowversion;
	}
}
