/*
 * Holds the server's update description: status and message, the APK file name and download URL, a
 * numeric version code and a display name (both strings), a description and a force flag.
 * SoftUpdateManager parses verCode as an integer, treats a force of 1 or true as mandatory, and
 * falls back to the package name when fileName is empty.
 */
package com.drasania.softupdate.model;

/**
 * 软件更新信息
 */
public class SoftUpdateItem {

	private String status;
	private String msg;
	private String fileName;
	private String verCode;
	private String verName;
	private String fileDesc;
	private String fileURL;
	private String force;

	public void setStatus(String status) {
		this.status = status;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getVerCode() {
		return verCode;
	}

	public void setVerCode(String verCode) {
		this.verCode = verCode;
	}

	public String getVerName() {
		return verName;
	}

	public void setVerName(String verName) {
		this.verName = verName;
	}

	public String getFileDesc() {
		return fileDesc;
	}

	public void setFileDesc(String fileDesc) {
		this.fileDesc = fileDesc;
	}

	public String getFileURL() {
		return fileURL;
	}

	public void setFileURL(String fileURL) {
		this.fileURL = fileURL;
	}

	public String getForce() {
		return force;
	}

	public void setForce(String force) {
		this.force = force;
	}
}
