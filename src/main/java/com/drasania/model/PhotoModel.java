/*
 * Holds a photo's identifier string, file path and creation time, all Strings that start null;
 * there is no validation or file access here.
 */
package com.drasania.model;

public class PhotoModel {

	private String ImageUUID;
	private String ImagePath;
	private String createDateTime;

	public String getImageUUID() {
		return ImageUUID;
	}

	public void setImageUUID(String imageUUID) {
		ImageUUID = imageUUID;
	}

	public String getImagePath() {
		return ImagePath;
	}

	public void setImagePath(String imagePath) {
		ImagePath = imagePath;
	}

	public String getCreateDateTime() {
		return createDateTime;
	}

	public void setCreateDateTime(String createDateTime) {
		this.createDateTime = createDateTime;
	}
}
