/*
 * Keeps the state of a resumable file download: which item it belongs to, where the file comes
 * from and goes, its total size and the offset to resume from. The courseware constructor derives
 * the owning key and the file details from a CoursewareInfo. The id, startpos, status and
 * rowversion fields are set later through setters.
 */
package com.drasania.model;

/**
 * 文件断点下载记录，表t_file_download
 */
public class FileDownloadRecord {

	private int id;
	private String relativeIds;
	private String fileSource;
	private String file_name;
	private String path;
	private int filesize;
	/**
	 * Offset to resume from, which is 0 on a newly constructed record.
	 */
	private int startpos;
	private int status;
	private String rowversion;

	public FileDownloadRecord() {
	}

	/**
	 * 课件的下载记录，relativeIds为 learningSessionId#courseId#coursewareId
	 */
	public FileDownloadRecord(CoursewareInfo cw, String fileSource) {
		// Joins the three ids with '#'; for example, session 3, course 12 and courseware 7 give
		// "3#12#7". Code that reads the key back must split on the same character and in the same
		// order.
		this.relativeIds = cw.getLearningSessionId() + "#" + cw.getCourseId() + "#" + cw.getId();
		this.fileSource = fileSource;
		this.file_name = cw.getFileName();
		this.path = cw.getPath();
		// Integer.parseInt throws NumberFormatException if the size string is null, empty,
		// non-numeric or beyond int range, and in that case the constructor fails.
		this.filesize = Integer.parseInt(cw.getFileSize());
	}

	public int getID() {
		return id;
	}

	public void setID(int id) {
		this.id = id;
	}

	public String getRelativeIds() {
		return relativeIds;
	}

	public void setRelativeIds(String relativeIds) {
		this.relativeIds = relativeIds;
	}

	public String getFileSource() {
		return fileSource;
	}

	public void setFileSource(String fileSource) {
		this.fileSource = fileSource;
	}

	public String getFile_name() {
		return file_name;
	}

	public void setFile_name(String file_name) {
		this.file_name = file_name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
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

	public void setStatus(int status) {
		this.status = status;
	}

	public void setRowversion(String rowversion) {
		this.rowversion = rowversion;
	}
}
