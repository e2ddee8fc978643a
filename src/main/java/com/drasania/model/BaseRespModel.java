/*
 * Mutable holder for a server reply's status code and message, both strings that stay null until
 * set.
 */
package com.drasania.model;

/**
 * 服务器响应的状态码st与信息msg
 */
public class BaseRespModel {

	private String st;
	private String msg;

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
}
