/*
 * Carries one event's id, name, page address and whether the user has opened it. A new instance
 * starts unviewed because the boolean defaults to false.
 */
package com.drasania.model;

/**
 * 活动
 */
public class EventModel {

	// 活动Id
	private String eventId;
	// 活动名称
	private String eventName;
	// 活动页面地址
	private String url;
	// 是否已查看
	private boolean viewed;

	public String getEventId() {
		return eventId;
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	public String getEventName() {
		return eventName;
	}

	public void setEventName(String eventName) {
		this.eventName = eventName;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Stays false until setViewed(true) is called.
	 */
	public boolean isViewed() {
		return viewed;
	}

	public void setViewed(boolean viewed) {
		this.viewed = viewed;
	}

}
