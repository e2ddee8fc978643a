/*
 * Holds one comment on a courseware item, keyed by learning session, course and courseware ids. It
 * also carries the comment's status, text, author, creation time, submission state and row
 * version. All values are stored as given, and because the creation time is a string, its format
 * is set by whoever fills it.
 */
package com.drasania.model;

/**
 * 课件评论/反馈
 */
public class FeedbackInfo {

	private int id;
	/**
	 * These three ids together place the comment within a session's course and courseware. Each is
	 * 0 on a new instance.
	 */
	private int learningSessionId;
	private int courseId;
	private int coursewareId;
	private String status;
	private String content;
	private String createUserId;
	private String createUserName;
	private String createDateTime;
	private String posStatus;
	private String rowversion;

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

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreateUserId() {
		return createUserId;
	}

	public void setCreateUserId(String createUserId) {
		this.createUserId = createUserId;
	}

	public String getCreateUserName() {
		return createUserName;
	}

	public void setCreateUserName(String createUserName) {
		this.createUserName = createUserName;
	}

	public String getCreateDateTime() {
		return createDateTime;
	}

	public void setCreateDateTime(String createDateTime) {
		this.createDateTime = createDateTime;
	}

	/**
	 * Stores the submission state as text, with no check on the value.
	 */
	public void setPosStatus(String posStatus) {
		this.posStatus = posStatus;
	}

	public void setRowversion(String rowversion) {
		this.rowversion = rowversion;
	}
}
