/*
 * Describes one file managed by the download feature: its ids, type, name, local path, size,
 * checksum, description, source and row version. The six-argument constructor fills only the file
 * attributes; id, downloadId, relativeId, fileSource and rowversion are set afterwards through
 * setters. The no-argument constructor leaves every field at its default.
 */
package com.drasania.model;

/**
 * 下载管理的文件记录
 */
public class FileDownloadModel {

	private int id;
	private String downloadId;
	private String relativeId;
	private String fileType;
	private String fileName;
	private String filePath;
	/**
	 * Size held in an int, so it cannot exceed Integer.MAX_VALUE.
	 */
	private int fileSize;
	private String checksum;
	private String description;
	private String fileSource;
	private String rowversion;

	/**
	 * Leaves every string null and the int fields 0, ready to be filled through setters.
	 */
	public FileDownloadModel() {
	}

	/**
	 * Sets only the file attributes. For example, new FileDownloadModel(type, name, path, 1024,
	 * sum, desc) yields id 0 and null downloadId, relativeId, fileSource and rowversion.
	 */
	public FileDownloadModel(String fileType, String fileName, String filePath, int fileSize, String checksum, String description) {
		this.fileType = fileType;
		this.fileName = fileName;
		this.filePath = filePath;
		this.fileSize = fileSize;
		this.checksum = checksum;
		this.description = description;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDownloadId() {
		return downloadId;
	}

	public void setDownloadId(String downloadId) {
		this.downloadId = downloadId;
	}

	public String getRelativeId() {
		return relativeId;
	}

	public void setRelativeId(String relativeId) {
		this.relativeId = relativeId;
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

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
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

	public String getFileSource() {
		return fileSource;
	}

	public void setFileSource(String fileSource) {
		this.fileSource = fileSource;
	}

	public String getRowversion() {
		return rowversion;
	}

	public void setRowversion(String rowversion) {
		this.rowversion = rowversion;
	}
}
