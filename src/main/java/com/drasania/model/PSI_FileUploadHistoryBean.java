/*
 * Describes one file-upload history row: file name, type, size, start position, version, upload
 * status, image key and index, share id, and destination id, code and name. parseFromCursor fills
 * the bean from a database Cursor by reading columns strictly by position, so the query that
 * produced the cursor must select its columns in the exact order the method reads them. The other
 * fields are set through plain accessors.
 */
package com.drasania.model;

import android.database.Cursor;
import android.util.Log;

public class PSI_FileUploadHistoryBean {
	/**
	 * Log tag used only for parseFromCursor's failure message.
	 */
	private static final String TAG = "FileUploadHistoryBean";
	// 数据库ID号
	private int ID;
	// 档名
	private String filename;
    // 档案类型
	private String filetype;
	// 档案大小
	private int filesize;
	// 档案起始位置
	private int startpos;
	// 版本号
	private String rowversion;
	// 上传状态
	private String pos_status;
	private int imageindex; // 图片序号
	// 唯一KEY
	private String imagekey;
	/**
	 * Read from cursor column 6, between the image index and the file name.
	 */
	private String fileshareid;
	
	private String destinationid;
	private String destinationcode;
	private String destinationname;
	
	

	public int getID() {
		return ID;
	}
	public void setID(int iD) {
		ID = iD;
	}
	public String getFilename() {
		return filename;
	}
	public void setFilename(String filename) {
		this.filename = filename;
	}
	public String getFiletype() {
		return filetype;
	}
	public void setFiletype(String filetype) {
		this.filetype = filetype;
	}
	public int getFilesize() {
		return filesize;
	}
	public void setFilesize(int filesize) {
		this.filesize = filesize;
	}
	public int getStartpos() {
		return startpos;
	}
	public void setStartpos(int startpos) {
		this.startpos = startpos;
	}
	public String getRowversion() {
		return rowversion;
	}
	public void setRowversion(String rowversion) {
		this.rowversion = rowversion;
	}
	public String getPos_status() {
		return pos_status;
	}
	public void setPos_status(String pos_status) {
		this.pos_status = pos_status;
	}

	/**
	 * 从数据库检索结果中，获得PSI_FileUploadHistoryBean相关属性值。
	 * 
	 * @param cur
	 *            要解析的Cursor对象
	 */
	public void parseFromCursor(Cursor cur) {
		// Column position: each read advances it, so ID comes from column 0 and pos_status from
		// column 12, thirteen columns in all.
		int index = 0;
		// The cursor must already sit on a row; reading before the first row or past the last
		// throws, and the catch below absorbs it.
		try {
			ID = cur.getInt(index++);
			// Destination columns 1 to 3 come before the image and file columns; if a query orders
			// them differently, values land in the wrong fields without any error, because
			// getString accepts any column type.
			this.setDestinationid(cur.getString(index++));
			this.setDestinationcode(cur.getString(index++));
			this.setDestinationname(cur.getString(index++));
			this.imagekey = cur.getString(index++); //图片关键字
			this.imageindex = cur.getInt(index++); //图片序号
			this.fileshareid = cur.getString(index++); //FILESHAREID
			this.filename = cur.getString(index++);
			this.filetype = cur.getString(index++);
			this.filesize = cur.getInt(index++);
			this.startpos = cur.getInt(index++);
			this.rowversion = cur.getString(index++);
			this.pos_status = cur.getString(index++);
		} catch (Exception e) {
			// When a read fails, the fields read before it keep their new values and the rest keep
			// their old ones, so the bean can be partly filled; only a debug log records the
			// failure.
			Log.d(TAG, "parseFromCursor exception");
		}
	}
	public String getImagekey() {
		return imagekey;
	}
	public void setImagekey(String imagekey) {
		this.imagekey = imagekey;
	}
	public int getImageindex() {
		return imageindex;
	}
	public void setImageindex(int imageindex) {
		this.imageindex = imageindex;
	}
	public String getFileshareid() {
		return fileshareid;
	}
	public void setFileshareid(String fileshareid) {
		this.fileshareid = fileshareid;
	}
	public String getDestinationid() {
		return destinationid;
	}
	public void setDestinationid(String destinationid) {
		this.destinationid = destinationid;
	}
	public String getDestinationcode() {
		return destinationcode;
	}
	public void setDestinationcode(String destinationcode) {
		this.destinationcode = destinationcode;
	}
	public String getDestinationname() {
		return destinationname;
	}
	public void setDestinationname(String destinationname) {
		this.destinationname = destinationname;
	}
}
