/*
 * Mirrors one row of the news attachment table as plain fields. Apart from id, every field has a
 * setter only, so this class is filled in but lets only its id be read back.
 */
package com.drasania.model;

/**
 * 新闻附件，表t_pr_publishandremind_attachment
 */
public class NewsAttachmentInfo {

	private int id;
	private int publishId;
	private String attachmentId;
	private String attachmentName;
	private String attachmentPath;
	/**
	 * Size and suffix are kept as text exactly as supplied, with no unit or dot handling here.
	 */
	private String attachmentSize;
	private String attachmentSuffix;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setPublishId(int publishId) {
		this.publishId = publishId;
	}

	public void setAttachmentId(String attachmentId) {
		this.attachmentId = attachmentId;
	}

	public void setAttachmentName(String attachmentName) {
		this.attachmentName = attachmentName;
	}

	public void setAttachmentPath(String attachmentPath) {
		this.attachmentPath = attachmentPath;
	}

	public void setAttachmentSize(String attachmentSize) {
		this.attachmentSize = attachmentSize;
	}

	public void setAttachmentSuffix(String attachmentSuffix) {
		this.attachmentSuffix = attachmentSuffix;
	}
}
