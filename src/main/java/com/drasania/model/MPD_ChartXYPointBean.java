/*
 * Holds one chart point, pairing a string x label with a double y value.
 */
package com.drasania.model;

/**
 * 图表的点
 */
public class MPD_ChartXYPointBean {
	private String x;
	private double y;

	public void setX(String x) {
		this.x = x;
	}

	public void setY(double y) {
		this.y = y;
	}
}
