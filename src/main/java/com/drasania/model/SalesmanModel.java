/*
 * Holds a salesman's id, name, account and the number of items waiting for review.
 */
package com.drasania.model;

/**
 * 业务员
 */
public class SalesmanModel {

	// 业务员Id
	private int id;
	// 姓名
	private String name;
	// 账号
	private String account;
	// 待审核数量
	private int amount;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

}
