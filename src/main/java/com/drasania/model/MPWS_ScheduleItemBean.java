/*
 * Represents one day of a work schedule and turns it into an editable list of four sub-items and
 * back. initSubitemList copies work status, start time, end time and remark into
 * MPWS_ScheduleSubItem objects, each with an input type. After those objects are edited,
 * updateFromSubitemList copies the values back into the fields by position. The two methods share
 * the sublist field and must run in that order.
 */
package com.drasania.model;

import android.content.Context;

import com.drasania.psicore.R;

import java.util.ArrayList;

/**
 * 一天的排班
 */
public class MPWS_ScheduleItemBean {
	private String name;
	private String date;
	private String startTime;
	private String endTime;
	private int dayOfWeek;
	// "1":上班
	private String workStatus;
	/**
	 * Display text for workStatus; the two move together through the single-choice sub-item.
	 */
	private String workStatusDesc;
	private String remark;
	private ArrayList<MPWS_ScheduleSubItem> sublist;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public int getDayOfWeek() {
		return dayOfWeek;
	}

	public void setDayOfWeek(int dayOfWeek) {
		this.dayOfWeek = dayOfWeek;
	}

	public String getWorkStatus() {
		return workStatus;
	}

	public void setWorkStatus(String workStatus) {
		this.workStatus = workStatus;
	}

	public String getWorkStatusDesc() {
		return workStatusDesc;
	}

	public void setWorkStatusDesc(String workStatusDesc) {
		this.workStatusDesc = workStatusDesc;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * Returns the live list, so edits made through it are what updateFromSubitemList later copies
	 * back; it is null before initSubitemList runs.
	 */
	public ArrayList<MPWS_ScheduleSubItem> getSublist() {
		return sublist;
	}

	// 生成当天的子项：上班状态、上班时间、下班时间、备注
	public void initSubitemList(Context ctx) {
		// Replaces any earlier list, dropping edits that were not yet written back.
		sublist = new ArrayList<MPWS_ScheduleSubItem>();
		// The order of these adds fixes the indexes read back later: 0 status, 1 start time, 2 end
		// time, 3 remark. Only the status entry carries a description.
		sublist.add(new MPWS_ScheduleSubItem(ctx.getString(R.string.mpws_workstatus), "single-choice", workStatus, workStatusDesc));
		sublist.add(new MPWS_ScheduleSubItem(ctx.getString(R.string.mpws_startworktime), "time", startTime, null));
		sublist.add(new MPWS_ScheduleSubItem(ctx.getString(R.string.mpws_endworktime), "time", endTime, null));
		sublist.add(new MPWS_ScheduleSubItem(ctx.getString(R.string.mpws_remark), "text", remark, null));
	}

	// 把子项中修改的值写回
	public void updateFromSubitemList() {
		// Before initSubitemList has run there is nothing to copy, so the fields stay unchanged.
		if (sublist == null) {
			return;
		}
		// Reads by fixed position, so the list must still hold its four entries in the order they
		// were created; a shorter list throws IndexOutOfBoundsException.
		workStatus = sublist.get(0).getValue();
		workStatusDesc = sublist.get(0).getValueDesc();
		startTime = sublist.get(1).getValue();
		endTime = sublist.get(2).getValue();
		remark = sublist.get(3).getValue();
	}
}
