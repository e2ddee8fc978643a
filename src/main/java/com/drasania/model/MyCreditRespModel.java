/*
 * Response payload for a credit query, extending BaseRespModel with a balance, a validity date, a
 * count of days until expiry, a help-type flag and optional help content. The field comments tie
 * helpContent to helpType H or M, but the class does not enforce that pairing.
 */
package com.drasania.model;

/**
 * Function     : 我的积分响应
 */
public class MyCreditRespModel extends BaseRespModel {

	/**
	 * 积分余额
	 */
	private int credit;
	/**
	 * 积分有效期
	 */
	private String validDate;
	
	/**
	 * 后n天即将过期
	 */
	private int reCharge;
	
	/**
	 * 帮助提示标识（H-有HTML说明+没改版;C-无HTML说明+没改版;M-有HTML说明+改版;N-无HTML说明+改版）
	 */
	private String helpType;
	
	/**
	 * 帮助提示内容当H或M有该内容
	 */
	private String helpContent;
	
	public int getCredit() {
		return credit;
	}
	public void setCredit(int credit) {
		this.credit = credit;
	}
	public String getValidDate() {
		return validDate;
	}
	public void setValidDate(String validDate) {
		this.validDate = validDate;
	}
	public int getReCharge() {
		return reCharge;
	}
	public void setReCharge(int reCharge) {
		this.reCharge = reCharge;
	}
	public String getHelpType() {
		return helpType;
	}
	public void setHelpType(String helpType) {
		this.helpType = helpType;
	}
	public String getHelpContent() {
		return helpContent;
	}
	public void setHelpContent(String helpContent) {
		this.helpContent = helpContent;
	}
}
