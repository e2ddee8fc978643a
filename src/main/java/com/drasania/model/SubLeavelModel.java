/*
 * Describes one subordinate of the current user, marked by userType as Salesman or Client. Some
 * fields, as their comments note, apply to only one kind and stay at their defaults, null or 0,
 * for the other. The class is Serializable so a record can go through Java serialization intact.
 */
package com.drasania.model;

import java.io.Serializable;

/**
 * 下级（业务员或客户）
 */
public class SubLeavelModel implements Serializable {

	/**
	 * A fixed id, so serialized copies keep loading as long as the field layout stays compatible.
	 */
	private static final long serialVersionUID = 1L;

	// 用户Id
	private int userId;
	// 姓名
	private String userName;
	// 类型 Salesman/Client
	private String userType;
	// 账号（业务员）
	private String userAccount;
	// 下属人数（业务员）
	private int childrenTotal;
	// 性别 1-男（客户）
	private int gender;
	// 加入时间（客户）
	private String createTime;
	// 所属业务员（客户）
	private String salesman;
	// 上级Id
	private int higherLevelId;

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserType() {
		return userType;
	}

	/**
	 * Accepts any string; code that branches on Salesman versus Client must match those exact
	 * spellings.
	 */
	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getUserAccount() {
		return userAccount;
	}

	public void setUserAccount(String userAccount) {
		this.userAccount = userAccount;
	}

	public int getChildrenTotal() {
		return childrenTotal;
	}

	public void setChildrenTotal(int childrenTotal) {
		this.childrenTotal = childrenTotal;
	}

	public int getGender() {
		return gender;
	}

	/**
	 * Per the field comment, 1 means male; every other code is stored without any check.
	 */
	public void setGender(int gender) {
		this.gender = gender;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getSalesman() {
		return salesman;
	}

	public void setSalesman(String salesman) {
		this.salesman = salesman;
	}

	public void setHigherLevelId(int higherLevelId) {
		this.higherLevelId = higherLevelId;
	}

}
