/*
 * Holds one signing record for a customer: contract number, product, amount and unit, term and
 * unit, rate, distribution method, attachments, identity number, address and remarks, plus the
 * planned and actual purchase and start details. The class is Serializable, so a whole record can
 * be written and read back through Java serialization. Most values, including amounts, rates and
 * dates, are kept as strings, so they arrive already formatted and are neither parsed nor
 * validated here.
 */
package com.drasania.model;

import java.io.Serializable;

/**
 * 签约记录
 */
public class SignedRecordModel implements Serializable {

	/**
	 * The id is fixed at 1 and never derived from the field layout, so adding or removing fields
	 * does not block older serialized copies from loading; fields they lack come back at their
	 * defaults.
	 */
	private static final long serialVersionUID = 1L;

	// 签约Id
	private int id;
	// 客户Id
	private int customerid;
	// 合同编号
	private String agreementNo;
	// 产品Id
	private String productId;
	// 产品名称
	private String productName;
	// 金额
	private String amount;
	// 金额单位
	private String unitName;
	// 期限
	private String period;
	// 期限单位
	private int periodunit;
	/**
	 * Display text for the numeric periodunit code; the two are set separately, so nothing here
	 * keeps the name in step with the code.
	 */
	private String periodunitName;
	// 收益率
	private String rate;
	// 收益分配方式
	private int distribution;
	/**
	 * Display text for the numeric distribution code, set independently of it, so the two can
	 * disagree if only one is updated.
	 */
	private String distributionName;
	// 附件图片，以,分隔
	private String survey;
	// 身份证号
	private String identityno;
	// 地址
	private String address;
	// 备注
	private String remark;
	// 合同起始日
	private String agreementStartDate;
	// 是否已签约
	private boolean hasSigned;
	// 购买方式
	private String purchaseType;
	// 购买日期
	private String purchaseDate;
	// 购买金额
	private String purchaseAmount;
	// 实际金额
	private String realAmount;
	// 实际起始日
	private String realAgreementStartDate;
	// 到期日
	private String agreementEndDate;
	// 状态
	private String status;
	// 实际签约备注
	private String realRemark;

	/**
	 * The id is a primitive int and reads 0 when never set; the same holds for customerid,
	 * periodunit and distribution, so 0 cannot be told apart from a missing value.
	 */
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getCustomerid() {
		return customerid;
	}

	public void setCustomerid(int customerid) {
		this.customerid = customerid;
	}

	public String getAgreementNo() {
		return agreementNo;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getAmount() {
		return amount;
	}

	/**
	 * Stored verbatim with no parsing, so a value such as 10,000.00 keeps whatever formatting the
	 * caller supplies; its unit is carried separately in unitName.
	 */
	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getUnitName() {
		return unitName;
	}

	public void setUnitName(String unitName) {
		this.unitName = unitName;
	}

	public String getPeriod() {
		return period;
	}

	public void setPeriod(String period) {
		this.period = period;
	}

	public int getPeriodunit() {
		return periodunit;
	}

	public void setPeriodunit(int periodunit) {
		this.periodunit = periodunit;
	}

	public String getPeriodunitName() {
		return periodunitName;
	}

	public void setPeriodunitName(String periodunitName) {
		this.periodunitName = periodunitName;
	}

	public String getRate() {
		return rate;
	}

	public void setRate(String rate) {
		this.rate = rate;
	}

	public int getDistribution() {
		return distribution;
	}

	public void setDistribution(int distribution) {
		this.distribution = distribution;
	}

	public String getDistributionName() {
		return distributionName;
	}

	public void setDistributionName(String distributionName) {
		this.distributionName = distributionName;
	}

	public String getSurvey() {
		return survey;
	}

	/**
	 * Takes all attachment images as one comma-separated string; splitting it into separate images
	 * is left to whoever reads it.
	 */
	public void setSurvey(String survey) {
		this.survey = survey;
	}

	public String getIdentityno() {
		return identityno;
	}

	public void setIdentityno(String identityno) {
		this.identityno = identityno;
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

	public String getAgreementStartDate() {
		return agreementStartDate;
	}

	public void setAgreementStartDate(String agreementStartDate) {
		this.agreementStartDate = agreementStartDate;
	}

	/**
	 * Reads false on a new record, because the primitive boolean starts unset.
	 */
	public boolean isHasSigned() {
		return hasSigned;
	}

	public void setHasSigned(boolean hasSigned) {
		this.hasSigned = hasSigned;
	}

	public String getPurchaseType() {
		return purchaseType;
	}

	public void setPurchaseType(String purchaseType) {
		this.purchaseType = purchaseType;
	}

	public String getPurchaseDate() {
		return purchaseDate;
	}

	public void setPurchaseDate(String purchaseDate) {
		this.purchaseDate = purchaseDate;
	}

	public String getPurchaseAmount() {
		return purchaseAmount;
	}

	public void setPurchaseAmount(String purchaseAmount) {
		this.purchaseAmount = purchaseAmount;
	}

	public String getRealAmount() {
		return realAmount;
	}

	/**
	 * The actual amount is kept apart from amount and purchaseAmount, so all three can hold
	 * different values on the same record.
	 */
	public void setRealAmount(String realAmount) {
		this.realAmount = realAmount;
	}

	public String getRealAgreementStartDate() {
		return realAgreementStartDate;
	}

	/**
	 * Stored alongside agreementStartDate rather than replacing it, so the planned and actual
	 * start dates both remain available.
	 */
	public void setRealAgreementStartDate(String realAgreementStartDate) {
		this.realAgreementStartDate = realAgreementStartDate;
	}

	public String getAgreementEndDate() {
		return agreementEndDate;
	}

	public void setAgreementEndDate(String agreementEndDate) {
		this.agreementEndDate = agreementEndDate;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getRealRemark() {
		return realRemark;
	}

	public void setRealRemark(String realRemark) {
		this.realRemark = realRemark;
	}

}
