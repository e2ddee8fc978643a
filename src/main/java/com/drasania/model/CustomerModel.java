/*
 * Holds one customer's profile, marketing progress and product interests in plain mutable fields,
 * each with its own getter and setter and no logic beyond storing and returning values. Several
 * attributes come in pairs, an int code plus a display name, and each half is set on its own, so
 * whoever fills the object must keep each pair consistent. Multi-valued data goes either in one
 * delimited string or, for purchases, in a List whose entries each combine a name and an amount.
 * The class implements Serializable, so an instance can be written and read back as a serialized
 * object.
 */
package com.drasania.model;

import java.io.Serializable;
import java.util.List;

/**
 * 客户（潜在客户、目标客户、会员）
 */
public class CustomerModel implements Serializable {

	/**
	 * Fixed serial version. Changing it makes previously serialized instances fail to deserialize
	 * with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	// 客户Id
	private int id;
	// 姓名
	private String name;
	// 性别 1-男
	private int sex;
	// 手机
	private String mobilePhone;
	// 固定电话
	private String phoneNumber;
	// 身份证号
	private String identityno;
	// 邮箱
	private String email;
	// 单位
	private String agency;
	// 地址
	private String address;
	// 备注
	private String remark;
	// 对应的用户Id，0-未注册
	private int user_id;
	// 联系状态
	private int contactstate;
	/**
	 * Display text paired with contactstate. Setting either one leaves the other unchanged.
	 */
	private String contactstateName;
	// 营销方式
	private int marketing;
	/**
	 * Display text for the marketing code. It is stored separately and is not derived from the
	 * code.
	 */
	private String marketingName;
	// 优先级
	private int priority;
	/**
	 * Display text for the priority code. The caller must set both the code and this text.
	 */
	private String priorityName;
	// 邀约次数
	private int inviteSum;
	// 面谈次数
	private int interviewSum;
	// 已完成的营销步骤
	private String finishedStepName;
	// 客户星级
	private int levelId;
	/**
	 * Display text for levelId. A fresh instance holds null here and 0 in levelId.
	 */
	private String levelName;
	// 意向产品，以[OF]分隔
	private String product;
	// 已购产品，每项为 名称[OF]金额
	private List<String> purchased;
	// 最近一次邀约的产品Id，以[OF]分隔
	private String lastInvitedProducts;
	// 最近一次面谈的产品Id，以[OF]分隔
	private String lastInterviewProducts;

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

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getIdentityno() {
		return identityno;
	}

	public void setIdentityno(String identityno) {
		this.identityno = identityno;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getAgency() {
		return agency;
	}

	public void setAgency(String agency) {
		this.agency = agency;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * Returns 0 on a fresh instance until setUser_id is called, which the field comment treats as
	 * not registered.
	 */
	public int getUser_id() {
		return user_id;
	}

	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}

	public int getContactstate() {
		return contactstate;
	}

	public void setContactstate(int contactstate) {
		this.contactstate = contactstate;
	}

	public String getContactstateName() {
		return contactstateName;
	}

	public void setContactstateName(String contactstateName) {
		this.contactstateName = contactstateName;
	}

	public int getMarketing() {
		return marketing;
	}

	public void setMarketing(int marketing) {
		this.marketing = marketing;
	}

	public String getMarketingName() {
		return marketingName;
	}

	public void setMarketingName(String marketingName) {
		this.marketingName = marketingName;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public String getPriorityName() {
		return priorityName;
	}

	public void setPriorityName(String priorityName) {
		this.priorityName = priorityName;
	}

	public int getInviteSum() {
		return inviteSum;
	}

	public void setInviteSum(int inviteSum) {
		this.inviteSum = inviteSum;
	}

	public int getInterviewSum() {
		return interviewSum;
	}

	public void setInterviewSum(int interviewSum) {
		this.interviewSum = interviewSum;
	}

	public String getFinishedStepName() {
		return finishedStepName;
	}

	public void setFinishedStepName(String finishedStepName) {
		this.finishedStepName = finishedStepName;
	}

	public int getLevelId() {
		return levelId;
	}

	public void setLevelId(int levelId) {
		this.levelId = levelId;
	}

	public String getLevelName() {
		return levelName;
	}

	public void setLevelName(String levelName) {
		this.levelName = levelName;
	}

	public String getProduct() {
		return product;
	}

	public void setProduct(String product) {
		this.product = product;
	}

	/**
	 * Returns the stored list reference itself, so changes the caller makes to it are seen by this
	 * object. It is null until setPurchased is called.
	 */
	public List<String> getPurchased() {
		return purchased;
	}

	/**
	 * Keeps the given reference rather than a copy. Serializing this object only succeeds if that
	 * list implementation is itself serializable.
	 */
	public void setPurchased(List<String> purchased) {
		this.purchased = purchased;
	}

	public String getLastInvitedProducts() {
		return lastInvitedProducts;
	}

	public void setLastInvitedProducts(String lastInvitedProducts) {
		this.lastInvitedProducts = lastInvitedProducts;
	}

	public String getLastInterviewProducts() {
		return lastInterviewProducts;
	}

	public void setLastInterviewProducts(String lastInterviewProducts) {
		this.lastInterviewProducts = lastInterviewProducts;
	}

}
