/*
 * Carries one row of a score ranking: rank, score and user name, all kept as strings, so nothing
 * here parses, orders or validates them.
 */
package com.drasania.model;

/**
 * 积分排名
 */
public class ScoreRankingModel {

	/**
	 * Kept as text, so ranking by it compares characters rather than numbers unless the caller
	 * parses it first.
	 */
	private String ranking;
	private String score;
	private String userName;

	public String getRanking() {
		return ranking;
	}

	public void setRanking(String ranking) {
		this.ranking = ranking;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
