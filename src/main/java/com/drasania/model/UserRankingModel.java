/*
 * Holds one row of a learning completion-rate ranking: category, rank, rate and user name, all as
 * display strings, so a rate such as 85% passes through as given and is never computed or sorted
 * here.
 */
package com.drasania.model;

/**
 * 学习完成率排名
 */
public class UserRankingModel {

	private String categoryName;
	private String ranking;
	private String completionRate;
	private String userName;

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getRanking() {
		return ranking;
	}

	public void setRanking(String ranking) {
		this.ranking = ranking;
	}

	public String getCompletionRate() {
		return completionRate;
	}

	public void setCompletionRate(String completionRate) {
		this.completionRate = completionRate;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
