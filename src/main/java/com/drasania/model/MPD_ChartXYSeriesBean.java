/*
 * Groups chart points into one data series named by a code and a display name.
 */
package com.drasania.model;

import java.util.ArrayList;

/**
 * 图表的数据系列
 */
public class MPD_ChartXYSeriesBean {
	private String code;
	private String name;
	private ArrayList<MPD_ChartXYPointBean> points;

	public void setCode(String code) {
		this.code = code;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Keeps the passed list object itself, so later changes to that list show up in the series.
	 */
	public void setPoints(ArrayList<MPD_ChartXYPointBean> points) {
		this.points = points;
	}
}
