/*
 * Holds one feedback answer for a destination store: the store's code and name, the feedback
 * form's code, name and type, the answer text, a row version and a submission flag. It is a plain
 * holder. Every value is stored exactly as the caller passes it, and nothing ties the store or
 * form fields to any other object.
 */
package com.drasania.model;

/**
 * 店铺反馈结果
 */
public class FB_OutletFeedbackResultBean {
	/**
	 * Record id, which is 0 on a fresh instance until the caller sets it.
	 */
	private int id;
	private String destinationCode;
	private String destinationName;
	private String fbCode;
	private String fbName;
	private String fbType;
	private String fbContent;
	private String rowversion;
	// B:未提交 M:已提交
	private String pos_status;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDestinationCode() {
		return destinationCode;
	}

	public void setDestinationCode(String destinationCode) {
		this.destinationCode = destinationCode;
	}

	public String getDestinationName() {
		return destinationName;
	}

	public void setDestinationName(String destinationName) {
		this.destinationName = destinationName;
	}

	public String getFbCode() {
		return fbCode;
	}

	public void setFbCode(String fbCode) {
		this.fbCode = fbCode;
	}

	public String getFbName() {
		return fbName;
	}

	public void setFbName(String fbName) {
		this.fbName = fbName;
	}

	public String getFbType() {
		return fbType;
	}

	public void setFbType(String fbType) {
		this.fbType = fbType;
	}

	public String getFbContent() {
		return fbContent;
	}

	public void setFbContent(String fbContent) {
		this.fbContent = fbContent;
	}

	public String getRowversion() {
		return rowversion;
	}

	public void setRowversion(String rowversion) {
		this.rowversion = rowversion;
	}

	public String getPos_status() {
		return pos_status;
	}

	/**
	 * Accepts any string. Only the two codes noted on the field are documented, and nothing here
	 * rejects other values.
	 */
	public void setPos_status(String pos_status) {
		this.pos_status = pos_status;
	}
}
