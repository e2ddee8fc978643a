/*
 * Groups one day's profit entries: a date string and a list of ProfitProportyModel items, where
 * the getter returns the very list reference the setter stored.
 */
package com.drasania.model;

import java.util.List;

/**
 * 每日利润对象
 */
public class ProfitModel {

	private String date;
	private List<ProfitProportyModel> proList;

	public ProfitModel() {
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public List<ProfitProportyModel> getProList() {
		return proList;
	}

	public void setProList(List<ProfitProportyModel> proList) {
		this.proList = proList;
	}

}
