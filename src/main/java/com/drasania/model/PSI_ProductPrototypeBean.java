/*
 * Describes one prototype unit in a store: its IMEI, status, remark, whether it was added locally
 * and not yet uploaded, and a required quantity.
 */
package com.drasania.model;

/**
 * 门店样机
 */
public class PSI_ProductPrototypeBean {

	// 样机IMEI
	private String imei;
	// 状态
	private String status;
	// 备注
	private String remark;
	// 是否本地新增未上传 1/0
	private String islocal;
	// 需求数量
	private String requireNum;

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getIslocal() {
		return islocal;
	}

	public void setIslocal(String islocal) {
		this.islocal = islocal;
	}

	public String getRequireNum() {
		return requireNum;
	}

	public void setRequireNum(String requireNum) {
		this.requireNum = requireNum;
	}

}
