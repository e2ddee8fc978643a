/*
 * Carries one person's attendance search result: name, check-in and check-out times, and how many
 * times each happened.
 */
package com.drasania.model;

/**
 * 进销存考勤查询结果
 */
public class PSI_CheckinoutSearchResultBean {

	// 姓名
	private String name;
	// 签到时间
	private String starttime;
	// 签退时间
	private String endtime;
	// 签到次数
	private Integer checkinnum;
	// 签退次数
	private Integer checkoutnum;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStarttime() {
		return starttime;
	}

	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public Integer getCheckinnum() {
		return checkinnum;
	}

	public void setCheckinnum(Integer checkinnum) {
		this.checkinnum = checkinnum;
	}

	public Integer getCheckoutnum() {
		return checkoutnum;
	}

	public void setCheckoutnum(Integer checkoutnum) {
		this.checkoutnum = checkoutnum;
	}

}
