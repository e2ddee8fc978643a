/*
 * Carries the paid-account fields st, msg, status and validDate as plain strings, with getters and
 * setters only; the class does no parsing or format checking, so values are read back exactly as
 * they were set.
 */
package com.drasania.model;

/**
 * 付费账户信息
 */
public class MPPAccountInfo {

	private String st;
	private String msg;
	private String status;
	private String validDate;

	public String getSt() {
		return st;
	}

	public void setSt(String st) {
		this.st = st;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getValidDate() {
		return validDate;
	}

	public void setValidDate(String validDate) {
		this.validDate = validDate;
	}
}
