/*
 * Plain data holder for one questionnaire result entry. It ties a record to a learning session,
 * course, courseware and questionnaire by integer ids, and carries its answer text, score, status
 * and row version. It has only getters and setters, so every field stays 0 or null until a caller
 * sets it.
 */
package com.drasania.model;

public class QuestionaireResultInfo {
	
	/**
	 * Kept apart from questionaireResultId; the two ids are set independently, and no setter
	 * changes the other.
	 */
	private int   id;
	private int questionaireResultId;
	private int learningSessionId;
	private int courseId;
	private int coursewareId;
	private int questionaireId;
	
	private String content;
	/**
	 * The score is stored as text, so callers must parse it before doing arithmetic with it.
	 */
	private String score;
	private int status;
	/**
	 * posStatus is a string while status is an int; they are separate fields and neither setter
	 * touches the other.
	 */
	private String posStatus;
	private int type;
	private String rowversion;
	
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getQuestionaireResultId() {
		return questionaireResultId;
	}
	public void setQuestionaireResultId(int questionaireResultId) {
		this.questionaireResultId = questionaireResultId;
	}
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
	public int getQuestionaireId() {
		return questionaireId;
	}
	public void setQuestionaireId(int questionaireId) {
		this.questionaireId = questionaireId;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getScore() {
		return score;
	}
	public void setScore(String score) {
		this.score = score;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getPosStatus() {
		return posStatus;
	}
	public void setPosStatus(String posStatus) {
		this.posStatus = posStatus;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getRowversion() {
		return rowversion;
	}
	public void setRowversion(String rowversion) {
		this.rowversion = rowversion;
	}
	

}
