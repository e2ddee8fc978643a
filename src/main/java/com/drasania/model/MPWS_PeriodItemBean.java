/*
 * Describes one scheduling period with a name, a date range, view, add and modify permission flags
 * and a week number. getPeriodDate turns the stored range into text in the device's date format.
 */
package com.drasania.model;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 排班周期
 */
public class MPWS_PeriodItemBean {
	private String name;
	private String startDate;
	private String endDate;
	// 查看/新增/修改权限 "1":有权限
	private String view;
	private String add;
	private String modify;
	private String weekOfYear;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public void setView(String view) {
		this.view = view;
	}

	public String getAdd() {
		return add;
	}

	public void setAdd(String add) {
		this.add = add;
	}

	public String getModify() {
		return modify;
	}

	public void setModify(String modify) {
		this.modify = modify;
	}

	public String getWeekOfYear() {
		return weekOfYear;
	}

	public void setWeekOfYear(String weekOfYear) {
		this.weekOfYear = weekOfYear;
	}

	// 周期的起止日期，按系统的日期格式显示
	public String getPeriodDate(Context ctx) {
		try {
			// The stored dates must match the yyyy-MM-dd pattern, and they are parsed again on
			// every call.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
			// getDateFormat follows the device's date setting, so the same period can show
			// differently on different devices.
			java.text.DateFormat df = DateFormat.getDateFormat(ctx);
			return df.format(sdf.parse(startDate)) + " - " + df.format(sdf.parse(endDate));
		} catch (Exception e) {
			return startDate + " - " + endDate;
		}
	}
}
