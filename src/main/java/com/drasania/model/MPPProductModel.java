/*
 * Describes one paid-service product as string fields: id, name, description, price, currency, a
 * selection flag and a trade number. It implements Serializable, so instances can be written and
 * read with Java serialization.
 */
package com.drasania.model;

import java.io.Serializable;

/**
 * 付费服务产品
 */
public class MPPProductModel implements Serializable {

	/**
	 * Fixed at 1L, so serialized forms still match after fields change; fields unknown to the
	 * stored form get their defaults.
	 */
	private static final long serialVersionUID = 1L;

	private String pid;
	private String name;
	private String desc;
	/**
	 * Price stays text next to a separate currency, and nothing here converts it to a number.
	 */
	private String price;
	private String currency;
	/**
	 * Defaults to "N", so a new product reads as unchecked until setChecked is called.
	 */
	private String checked = "N";
	private String tradeno;

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getChecked() {
		return checked;
	}

	public void setChecked(String checked) {
		this.checked = checked;
	}

	public String getTradeno() {
		return tradeno;
	}

	public void setTradeno(String tradeno) {
		this.tradeno = tradeno;
	}
}
