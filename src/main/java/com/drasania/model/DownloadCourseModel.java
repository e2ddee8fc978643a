/*
 * Holds a course download record and gives it value semantics: equals and hashCode both cover all
 * five fields, so two objects with the same ids, version strings and process text compare equal
 * and hash alike. Every field is mutable through a setter, so changing one while the object is a
 * key in a hash map or set leaves it filed under its old hash.
 */
package com.drasania.model;

public class DownloadCourseModel {

	private int autoId;
	private int learningSessionID;
	private String courserowversion;
	private String process;
	private String ROWVERSION;
	
		

	public int getAutoId() {
		return autoId;
	}



	public void setAutoId(int autoId) {
		this.autoId = autoId;
	}



	public int getLearningSessionID() {
		return learningSessionID;
	}



	public void setLearningSessionID(int learningSessionID) {
		this.learningSessionID = learningSessionID;
	}



	public String getCourserowversion() {
		return courserowversion;
	}



	public void setCourserowversion(String courserowversion) {
		this.courserowversion = courserowversion;
	}



	public String getProcess() {
		return process;
	}



	public void setProcess(String process) {
		this.process = process;
	}



	public String getROWVERSION() {
		return ROWVERSION;
	}



	public void setROWVERSION(String rOWVERSION) {
		ROWVERSION = rOWVERSION;
	}



	/**
	 * Each step multiplies by 31 and adds the next field's hash, with null counting as 0; for
	 * example autoId 2, learningSessionID 5 and all strings null give 31, 963, 29853, 925448, then
	 * 28688888.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((ROWVERSION == null) ? 0 : ROWVERSION.hashCode());
		result = prime * result + autoId;
		result = prime * result
				+ ((courserowversion == null) ? 0 : courserowversion.hashCode());
		result = prime * result + learningSessionID;
		result = prime * result + ((process == null) ? 0 : process.hashCode());
		return result;
	}



	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// getClass rather than instanceof, so an instance of a subclass never equals a
		// DownloadCourseModel.
		if (getClass() != obj.getClass())
			return false;
		DownloadCourseModel other = (DownloadCourseModel) obj;
		if (ROWVERSION == null) {
			if (other.ROWVERSION != null)
				return false;
		} else if (!ROWVERSION.equals(other.ROWVERSION))
			return false;
		if (autoId != other.autoId)
			return false;
		if (courserowversion == null) {
			if (other.courserowversion != null)
				return false;
		} else if (!courserowversion.equals(other.courserowversion))
			return false;
		if (learningSessionID != other.learningSessionID)
			return false;
		if (process == null) {
			if (other.process != null)
				return false;
		} else if (!process.equals(other.process))
			return false;
		return true;
	}


}
