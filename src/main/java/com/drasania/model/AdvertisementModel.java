/*
 * Immutable holder for one advertisement entry. All four strings are fixed in the constructor and
 * can only be read afterwards; none is checked for null.
 */
package com.drasania.model;

/**
 * 租户广告（启动页）
 */
public class AdvertisementModel {

	private String type;
	private String title;
	private String thumb;
	private String source;

	public AdvertisementModel(String type, String title, String thumb, String source) {
		this.type = type;
		this.title = title;
		this.thumb = thumb;
		this.source = source;
	}

	public String getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public String getThumb() {
		return thumb;
	}

	public String getSource() {
		return source;
	}
}
