/*
 * Holds one file-upload history row and fills itself from a database cursor. parseFromCursor reads
 * thirteen columns by position, so the query feeding it must select them in exactly the order it
 * reads; column names are never consulted. The other members are plain getters and setters, apart
 * from TAG, which only labels the log line written when parsing fails.
 */
package com.drasania.model;

import android.database.Cursor;
import android.util.Log;

public class FileUploadHistoryBean
{
	private static final String	TAG	= "FileUploadHistoryBean";
	private int ID;
	private String filename;
	private String filetype;
	private String fileshareid;
	/**
	 * Stored as int, so values above 2147483647 cannot be held.
	 */
	private int filesize;
	private int startpos;
	private String rowversion;
	private String pos_status;
	private String imagekey;
	private int imageindex;
	private String destinationId;
	private String destinationCode;
	private String destinationName;

	public int getID()
	{
		return ID;
	}

	public void setID(int iD)
	{
		ID = iD;
	}

	public String getFilename()
	{
		return filename;
	}

	public void setFilename(String filename)
	{
		this.filename = filename;
	}

	public String getFiletype()
	{
		return filetype;
	}

	public void setFiletype(String filetype)
	{
		this.filetype = filetype;
	}

	public int getFilesize()
	{
		return filesize;
	}

	public void setFilesize(int filesize)
	{
		this.filesize = filesize;
	}

	public int getStartpos()
	{
		return startpos;
	}

	public void setStartpos(int startpos)
	{
		this.startpos = startpos;
	}

	public String getRowversion()
	{
		return rowversion;
	}

	public void setRowversion(String rowversion)
	{
		this.rowversion = rowversion;
	}

	public String getPos_status()
	{
		return pos_status;
	}

	public void setPos_status(String pos_status)
	{
		this.pos_status = pos_status;
	}

	/**
	 * The caller must already have moved the cursor onto a row; this reads the current row without
	 * moving it. Expected order: ID, destination id, code, name, imagekey, imageindex,
	 * fileshareid, filename, filetype, filesize, startpos, rowversion, pos_status (columns 0 to
	 * 12).
	 */
	public void parseFromCursor(Cursor cur) {

		int index = 0;
		try {
			ID = cur.getInt(index++);
			setDestinationId(cur.getString(index++));
			setDestinationCode(cur.getString(index++));
			setDestinationName(cur.getString(index++));
			imagekey = cur.getString(index++);
			imageindex = cur.getInt(index++);
			fileshareid = cur.getString(index++);
			filename = cur.getString(index++);
			filetype = cur.getString(index++);
			filesize = cur.getInt(index++);
			startpos = cur.getInt(index++);
			rowversion = cur.getString(index++);
			pos_status = cur.getString(index++);
		} catch (Exception e) {
			// A failure at some column leaves the fields read before it updated and later ones
			// unchanged; the error is only logged and the caller is not told.
			Log.d(TAG, "parseFromCursor exception");
		}
	}

	public String getImagekey()
	{
		return imagekey;
	}

	public void setImagekey(String imagekey)
	{
		this.imagekey = imagekey;
	}

	public int getImageindex()
	{
		return imageindex;
	}

	public void setImageindex(int imageindex)
	{
		this.imageindex = imageindex;
	}

	public String getFileshareid()
	{
		return fileshareid;
	}

	public void setFileshareid(String fileshareid)
	{
		this.fileshareid = fileshareid;
	}

	public String getDestinationId()
	{
		return destinationId;
	}

	public void setDestinationId(String destinationId)
	{
		this.destinationId = destinationId;
	}

	public String getDestinationCode()
	{
		return destinationCode;
	}

	public void setDestinationCode(String destinationCode)
	{
		this.destinationCode = destinationCode;
	}

	public String getDestinationName()
	{
		return destinationName;
	}

	public void setDestinationName(String destinationName)
	{
		this.destinationName = destinationName;
	}
}
