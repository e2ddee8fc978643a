/*
 * Describes one category of store images: its key, title, icon, last update time, the image
 * addresses and their sequence numbers.
 */
package com.drasania.model;

/**
 * 门店图片分类
 */
public class PSI_OutletImageListItem {

	// 图片分类key
	private String imgKey;
	// 分类说明
	private String title;
	// 图标
	private String icon;
	// 最后更新时间
	private String lastUpdateTime;
	// 图片地址
	private String[] images;
	// 图片序号
	private int[] indexs;

	public String getImgKey() {
		return imgKey;
	}

	public void setImgKey(String imgKey) {
		this.imgKey = imgKey;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getLastUpdateTime() {
		return lastUpdateTime;
	}

	public void setLastUpdateTime(String lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	public String[] getImages() {
		return images;
	}

	public void setImages(String[] images) {
		this.images = images;
	}

	public int[] getIndexs() {
		return indexs;
	}

	public void setIndexs(int[] indexs) {
		this.indexs = indexs;
	}

}
