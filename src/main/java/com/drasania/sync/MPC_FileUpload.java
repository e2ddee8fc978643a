/*
 * Tracks rows of t_file_upload_history flagged 'B'. needUpload tests for one by destinationCode,
 * getUploadBeans fetches them through FileService, and updateBeanStatus flags them 'M'. Unlike the
 * check and the fetch, the status update keys on fileshareid, so it re-flags the rows of one
 * fileshareid at a time rather than a whole destination.
 */
package com.drasania.sync;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.drasania.common.BaseApplication;
import com.drasania.model.FileUploadHistoryBeanV2;
import com.drasania.service.FileService;

import java.util.ArrayList;

public class MPC_FileUpload implements UploadTask  {


	private static final String TAG = "MPC_FileUpload";

	@Override
	public  boolean needUpload(String destinationCode) {

		boolean uploadneeded = false;
		try
		{
			SQLiteDatabase dbr = BaseApplication.dbHelper.getReadableDatabase();
			Cursor cur=null;
			if(destinationCode!=null)
			{
				cur =dbr.rawQuery("select * from t_file_upload_history where pos_status='B' and destinationCode=?",
						new String[]{destinationCode});
			}
			else
			{
				cur =dbr.rawQuery("select * from t_file_upload_history where pos_status='B' ",null);

			}

			// A single matching row is enough to report true, and a null code searches across all
			// destinations.
			if(cur!=null && cur.moveToNext()) {
				uploadneeded= true;
			}

			if(cur!=null)
				cur.close();

			if(dbr!=null)
				dbr.close();
		}
		catch (Exception ex)
		{
			Log.d(TAG, "needUpload failed!");
		}

		return uploadneeded;
	}

	@Override
	public ArrayList<FileUploadHistoryBeanV2> getUploadBeans(String destinationCode) {
		return FileService.getFileUploadHistorys(destinationCode, "B");
	}

	@Override
	public void updateBeanStatus(String fileshareid, String st) {
		try
		{
			if(st!=null)
			{
				if(st.equals("0"))
				{
					SQLiteDatabase db = BaseApplication.dbHelper.getWritableDatabase();
					ContentValues contentValue = new ContentValues();
					contentValue.put("pos_status", "M");
					// The first parameter is matched against fileshareid, not destinationCode, and
					// it must be non-null to bind.
					db.update("t_file_upload_history", contentValue, "fileshareid=? and pos_status='B'", new String[]{fileshareid});
					if(db!=null)
						db.close();
				}
			}

		}
		catch (Exception ex)
		{
			Log.d(TAG, "updateBeanStatus failed!");
		}
	}
	
	
	
}
