/*
 * Holds one attendance check-in or check-out record: row id, outlet id and name, time, longitude
 * and latitude, direction, a Base64 photo string and a coordinate-type tag. Time and coordinates
 * are kept as strings, so any parsing or formatting happens outside this class.
 */
package com.drasania.model;

/**
 * 进销存打卡
 */
public class PSI_CheckInOutBean {

	// 唯一Id
	private Integer id;
	// 考勤门店Id
	private Integer outletid;
	// 考勤门店名称
	private String outletname;
	// 打卡时间
	private String checktime;
	// 打卡经度
	private String lon;
	// 打卡纬度
	private String lat;
	// 上下班
	private Integer checktype;
	// 考勤照片（图片压缩转化Base64）
	private String image;

	// 坐标类型，默认mapabc
	private String gpstype = "mapabc";
	

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getOutletid() {
		return outletid;
	}

	public void setOutletid(Integer outletid) {
		this.outletid = outletid;
	}

	public String getChecktime() {
		return checktime;
	}

	public void setChecktime(String checktime) {
		this.checktime = checktime;
	}

	public String getLon() {
		return lon;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	/**
	 * checktype is a boxed Integer and may be null; comparing it with an int value unboxes it and
	 * throws NullPointerException when null.
	 */
	public Integer getChecktype() {
		return checktype;
	}

	public void setChecktype(Integer checktype) {
		this.checktype = checktype;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getOutletname() {
		return outletname;
	}

	public void setOutletname(String outletname) {
		this.outletname = outletname;
	}

	/**
	 * Starts as the coordinate type given in the field initializer, so a record built without
	 * setGpstype still reports a type.
	 */
	public String getGpstype() {
		return gpstype;
	}

	public void setGpstype(String gpstype) {
		this.gpstype = gpstype;
	}
	
}
