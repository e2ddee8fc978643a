/*
 * Courseware record that mirrors table columns. It holds ids linking it to a course and a learning
 * session, and file details for the package: name, path, size and checksum. It also holds schedule
 * fields, quiz and journal types, and local state such as download progress, last learning time
 * and a collected flag. Every value is a string, int or boolean copied in unchanged. The only
 * derived check reads studyType to decide pull learning.
 */
package com.drasania.model;

/**
 * 课件，表t_mpl_courseware
 */
public class CoursewareInfo {

	private int autoId;
	private int id;
	private int learningSessionId;
	private int courseId;
	private String courseName;
	private String name;
	private String description;
	private String icon;
	private String type;
	private String catagory;
	private String fileName;
	private String path;
	private String fileSize;
	private String checkSum;
	private String period;
	private int stage;
	private String startDate;
	private String endDate;
	private int sequence;
	private int starting;
	private String defunct;
	private String rowversion;
	private int stage_mobile;
	private String quizType;
	private String journalType;
	private String interactiveMode;
	/**
	 * Progress is kept as a string; nothing in this class parses it, so any numeric use is left to
	 * callers.
	 */
	private String downloadProgress;
	private String exitLocal;
	private String lastLearnTime;
	/**
	 * A plain boolean, so a new courseware reads as not collected until setCollected(true) is
	 * called.
	 */
	private boolean collected;
	private String studyType;

	/**
	 * 所属课程是否为自主学习（studytype为pull）
	 */
	public boolean isPullLearning() {
		// Same test as on CourseInfo, but on this object's own studyType field, which must be
		// filled through setStudyType. Because the literal is the receiver, null gives false, and
		// the match ignores case.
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

	public int getCourseId() {
		return courseId;
	}

	public void setCourseId(int courseId) {
		this.courseId = courseId;
	}

	public String getCourseName() {
		return courseName;
	}

	public void setCourseName(String courseName) {
		this.courseName = courseName;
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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCatagory() {
		return catagory;
	}

	public void setCatagory(String catagory) {
		this.catagory = catagory;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getFileSize() {
		return fileSize;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	public String getCheckSum() {
		return checkSum;
	}

	public void setCheckSum(String checkSum) {
		this.checkSum = checkSum;
	}

	public String getPeriod() {
		return period;
	}

	public void setPeriod(String period) {
		this.period = period;
	}

	public int getStage() {
		return stage;
	}

	public void setStage(int stage) {
		this.stage = stage;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public void setStarting(int starting) {
		this.starting = starting;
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

	public int getStage_mobile() {
		return stage_mobile;
	}

	public void setStage_mobile(int stage_mobile) {
		this.stage_mobile = stage_mobile;
	}

	public String getQuizType() {
		return quizType;
	}

	public void setQuizType(String quizType) {
		this.quizType = quizType;
	}

	public String getJournalType() {
		return journalType;
	}

	public void setJournalType(String journalType) {
		this.journalType = journalType;
	}

	public String getInteractiveMode() {
		return interactiveMode;
	}

	public void setInteractiveMode(String interactiveMode) {
		this.interactiveMode = interactiveMode;
	}

	public String getDownloadProgress() {
		return downloadProgress;
	}

	public void setDownloadProgress(String downloadProgress) {
		this.downloadProgress = downloadProgress;
	}

	public String getExitLocal() {
		return exitLocal;
	}

	public void setExitLocal(String exitLocal) {
		this.exitLocal = exitLocal;
	}

	public String getLastLearnTime() {
		return lastLearnTime;
	}

	public void setLastLearnTime(String lastLearnTime) {
		this.lastLearnTime = lastLearnTime;
	}

	public boolean isCollected() {
		return collected;
	}

	public void setCollected(boolean collected) {
		this.collected = collected;
	}

	public void setStudyType(String studyType) {
		this.studyType = studyType;
	}
}
