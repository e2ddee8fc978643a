/*
 * Holds four strings describing the calling client: the application id, mobile OS, API version and
 * language. The constructor sets all four, and each field has a plain getter and setter, so a
 * value can be replaced after construction.
 */
package com.drasania.http.request;

public class RequestCommon {
	/**
	 * 应用id
	 */
	private String applid;
	/**
	 * 手机操作系统
	 */
	private String mobileos;
	/**
	 * 接口版本
	 */
	private String apiversion;

	/**
	 * 语言
	 */
	private String language;

	public String getApplid() {
		return applid;
	}

	public void setApplid(String applid) {
		this.applid = applid;
	}

	public String getMobileos() {
		return mobileos;
	}

	public void setMobileos(String mobileos) {
		this.mobileos = mobileos;
	}

	public String getApiversion() {
		return apiversion;
	}

	public void setApiversion(String apiversion) {
		this.apiversion = apiversion;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	/**
	 * There is no no-argument constructor. Because all four parameters are Strings, passing them
	 * out of order compiles but stores the values in the wrong fields.
	 */
	public RequestCommon(String applid, String mobileos, String apiversion, String language) {
		this.applid = applid;
		this.mobileos = mobileos;
		this.apiversion = apiversion;
		this.language = language;
	}

}
