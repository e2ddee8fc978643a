/*
 * Holds one IMEI verification result as four strings: the IMEI, the scan time, a status and the
 * product name, with no parsing or validation.
 */
package com.drasania.model;

/**
 * IMEI验证查询结果
 */
public class PSI_IMEISearchResultItemBean {

	// IMEI
	private String imei;
	// 扫描时间
	private String datetime;
	// 状态
	private String status;
	// 产品名称
	private String pname;

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getDatetime() {
		return datetime;
	}

	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getPname() {
		return pname;
	}

	public void setPname(String pname) {
		this.pname = pname;
	}

}
