/*
 * Maps one row of a shared-document table to a plain object: identifiers, category, title, file
 * metadata and location, checksum, and local download state. Every field is written and read
 * through its own getter and setter, with no validation or conversion. Two ids are kept, autoId
 * and id, and callers must use the one that matches the key they look up by. Deletion, version and
 * download progress are held as strings, whose accepted values are decided by the code that sets
 * them.
 */
package com.drasania.model;

/**
 * 分享文档，表t_mpsharing_document
 */
public class DocumentModel {

	/**
	 * Separate from id below; nothing in this class links the two values.
	 */
	private int autoId;
	private int id;
	private int categoryId;
	private String docTitle;
	private String type;
	private String meta;
	private String fileType;
	private String fileName;
	private String url;
	/**
	 * Size held in an int, so values above Integer.MAX_VALUE cannot be represented.
	 */
	private int fileSize;
	private String checksum;
	private String description;
	private String defunct;
	private int gorupIndex;
	/**
	 * Row version kept as text and passed through unchanged.
	 */
	private String rowversion;
	/**
	 * Progress is kept as a string rather than a number, so callers must parse it before doing
	 * arithmetic.
	 */
	private String downloadProgress;
	private String exitLocal;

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

	public int getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public String getDocTitle() {
		return docTitle;
	}

	public void setDocTitle(String docTitle) {
		this.docTitle = docTitle;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMeta() {
		return meta;
	}

	public void setMeta(String meta) {
		this.meta = meta;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getFileSize() {
		return fileSize;
	}

	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}

	public String getChecksum() {
		return checksum;
	}

	public void setChecksum(String checksum) {
		this.checksum = checksum;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDefunct() {
		return defunct;
	}

	public void setDefunct(String defunct) {
		this.defunct = defunct;
	}

	public int getGorupIndex() {
		return gorupIndex;
	}

	public void setGorupIndex(int gorupIndex) {
		this.gorupIndex = gorupIndex;
	}

	public String getRowversion() {
		return rowversion;
	}

	public void setRowversion(String rowversion) {
		this.rowversion = rowversion;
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
}
