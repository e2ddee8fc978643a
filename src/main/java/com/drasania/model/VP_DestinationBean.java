/*
 * Describes a store to visit, by id, code and name, together with the start and end dates of the
 * visit plan it belongs to. The dates are kept as strings and are not checked for format or order.
 */
package com.drasania.model;

import java.io.Serializable;

/**
 * 拜访的门店
 */
public class VP_DestinationBean implements Serializable {
	/**
	 * A fixed id keeps Java serialization able to read copies written by other builds, as long as
	 * the fields stay compatible.
	 */
	private static final long serialVersionUID = -838985846936750657L;
	private String destinationId;
	private String destinationCode;
	private String destinationName;
	// 拜访计划开始日期
	private String vpStartDate;
	// 拜访计划结束日期
	private String vpEndDate;

	public String getDestinationId() {
		return destinationId;
	}

	public void setDestinationId(String destinationId) {
		this.destinationId = destinationId;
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

	public String getVpStartDate() {
		return vpStartDate;
	}

	public void setVpStartDate(String vpStartDate) {
		this.vpStartDate = vpStartDate;
	}

	public String getVpEndDate() {
		return vpEndDate;
	}

	public void setVpEndDate(String vpEndDate) {
		this.vpEndDate = vpEndDate;
	}
}
