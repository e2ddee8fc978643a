/*
 * Holds one customer work record as mutable fields, each read and written by a plain getter and
 * setter with no checks or conversion. Times and days (interviewTime, createTime, the agreement
 * days) are kept as strings exactly as given, so their format is whatever the filling code
 * supplies. Integer codes such as worktype, source and inviteStatus start at 0 and totalPrice at
 * 0.0, which read the same as values explicitly set to zero.
 */
package com.drasania.model;

public class CustomerWorkRecordModel
{
	/**
	 * A double, so amounts such as 0.1 are not held exactly; round before displaying or comparing
	 * totals.
	 */
	private double totalPrice;
	/**
	 * Start and end days are independent strings; nothing checks that the end falls after the
	 * start.
	 */
	private String agreementEndDay;
	private String agreementStartDay;
	private String agreementNo;
	private String agreementProduct;
	/**
	 * finishedsteps and clientlevel are plain text and are never split or parsed in this class.
	 */
	private String finishedsteps;
	private int source;
	private String interviewTime;
	private String wantedproduct;
	private int inviteStatus;
	private String clientlevel;
	private String remark;
	private String manager;
	private String prospect;
	private String createTime;
	private int worktype;
	public int getWorktype()
	{
		return worktype;
	}
	public void setWorktype(int worktype)
	{
		this.worktype = worktype;
	}
	public String getCreateTime()
	{
		return createTime;
	}
	public void setCreateTime(String createTime)
	{
		this.createTime = createTime;
	}
	public String getRemark()
	{
		return remark;
	}
	public void setRemark(String remark)
	{
		this.remark = remark;
	}
	public String getClientlevel()
	{
		return clientlevel;
	}
	public void setClientlevel(String clientlevel)
	{
		this.clientlevel = clientlevel;
	}
	public int getInviteStatus()
	{
		return inviteStatus;
	}
	public void setInviteStatus(int inviteStatus)
	{
		this.inviteStatus = inviteStatus;
	}
	public String getWantedproduct()
	{
		return wantedproduct;
	}
	public void setWantedproduct(String wantedproduct)
	{
		this.wantedproduct = wantedproduct;
	}
	public String getInterviewTime()
	{
		return interviewTime;
	}
	public void setInterviewTime(String interviewTime)
	{
		this.interviewTime = interviewTime;
	}
	public int getSource()
	{
		return source;
	}
	public void setSource(int source)
	{
		this.source = source;
	}
	public String getFinishedsteps()
	{
		return finishedsteps;
	}
	public void setFinishedsteps(String finishedsteps)
	{
		this.finishedsteps = finishedsteps;
	}
	public String getAgreementProduct()
	{
		return agreementProduct;
	}
	public void setAgreementProduct(String agreementProduct)
	{
		this.agreementProduct = agreementProduct;
	}
	public String getAgreementNo()
	{
		return agreementNo;
	}
	public void setAgreementNo(String agreementNo)
	{
		this.agreementNo = agreementNo;
	}
	public double getTotalPrice()
	{
		return totalPrice;
	}
	public void setTotalPrice(double totalPrice)
	{
		this.totalPrice = totalPrice;
	}
	public String getAgreementStartDay()
	{
		return agreementStartDay;
	}
	public void setAgreementStartDay(String agreementStartDay)
	{
		this.agreementStartDay = agreementStartDay;
	}
	public String getAgreementEndDay()
	{
		return agreementEndDay;
	}
	public void setAgreementEndDay(String agreementEndDay)
	{
		this.agreementEndDay = agreementEndDay;
	}
	public String getProspect()
	{
		return prospect;
	}
	public void setProspect(String prospect)
	{
		this.prospect = prospect;
	}
	public String getManager()
	{
		return manager;
	}
	public void setManager(String manager)
	{
		this.manager = manager;
	}
	
}
