/*
 * Runs file downloads: each request becomes a row in a private SQLite table, and a DownloadTask on
 * DownloadThreadPool streams the URL into the destination file while writing progress and status
 * back to that row. The row's status is how callers and tasks talk to each other: pause and remove
 * change or delete the row, and a running task stops when a conditional update no longer finds it
 * RUNNING. Every change is followed by notifyChange on CONTENT_URI, which query() cursors observe.
 * Creating a manager also requeues work left pending or running by an earlier process.
 */
package com.jallemex.providers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.jallemex.providers.downloads.DownloadThreadPool;
import com.drasania.common.BaseApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 应用内下载管理：下载记录保存在自己的SQLite表中，通过DownloadThreadPool执行下载
 */
public class DownloadManager {

	private static final String TAG = DownloadManager.class.getSimpleName();

	public final static String COLUMN_ID = "_id";
	public final static String COLUMN_LOCAL_URI = "local_uri";
	public final static String COLUMN_STATUS = "status";
	public final static String COLUMN_REASON = "reason";
	public final static String COLUMN_TOTAL_SIZE_BYTES = "total_size";
	public final static String COLUMN_BYTES_DOWNLOADED_SO_FAR = "bytes_so_far";
	private final static String COLUMN_TITLE = "title";
	private final static String COLUMN_DESCRIPTION = "description";
	private final static String COLUMN_URI = "uri";
	private final static String COLUMN_VISIBLE = "is_visible_in_downloads_ui";
	private final static String COLUMN_PACKAGE = "package";

	/**
	 * Each status is a distinct bit, so a Query can match several at once; for example, flags 24
	 * match SUCCESSFUL or FAILED.
	 */
	public final static int STATUS_PENDING = 1 << 0;
	public final static int STATUS_RUNNING = 1 << 1;
	public final static int STATUS_PAUSED = 1 << 2;
	public final static int STATUS_SUCCESSFUL = 1 << 3;
	public final static int STATUS_FAILED = 1 << 4;

	/**
	 * When a response is not 2xx, COLUMN_REASON holds the HTTP status code itself instead of one
	 * of these values.
	 */
	public final static int ERROR_FILE_ERROR = 1001;
	public final static int ERROR_HTTP_DATA_ERROR = 1004;
	public final static int ERROR_INSUFFICIENT_SPACE = 1006;
	public final static int ERROR_DEVICE_NOT_FOUND = 1007;
	public final static int ERROR_CANNOT_RESUME = 1008;
	public final static int ERROR_FILE_ALREADY_EXISTS = 1009;

	/** 下载记录变化时通知的地址，query() 返回的游标在此登记 */
	public static final Uri CONTENT_URI = Uri.parse("content://com.jallemex.downloads/my_downloads");

	private static final String TABLE = "downloads";
	private static final int BUFFER_SIZE = 8192;
	/**
	 * Progress is written at most once per 64 KiB read, which limits database writes and change
	 * notifications.
	 */
	private static final long PROGRESS_STEP = 64 * 1024;

	private DownloadDatabase mDatabase;
	private String mPackageName;
	/**
	 * While false, query returns only rows inserted under this manager's package name.
	 */
	private boolean mAccessAllDownloads = false;

	public DownloadManager(ContentResolver resolver, String packageName) {
		mPackageName = packageName;
		// Storage is opened with the application-wide context; the resolver argument is not used
		// here.
		mDatabase = new DownloadDatabase(BaseApplication.instance);
		restartPendingDownloads();
	}

	/**
	 * 进程重启后，继续上次未完成（等待或下载中）的任务
	 */
	private void restartPendingDownloads() {
		SQLiteDatabase db = mDatabase.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(COLUMN_STATUS, STATUS_PENDING);
		// A RUNNING row at startup belongs to a task from the previous process, so it is reset to
		// PENDING and the new task's PENDING-to-RUNNING claim can succeed.
		db.update(TABLE, values, COLUMN_STATUS + "=" + STATUS_RUNNING, null);
		Cursor c = db.query(TABLE, new String[] { COLUMN_ID }, COLUMN_STATUS + "=" + STATUS_PENDING, null, null, null, null);
		while (c.moveToNext()) {
			DownloadThreadPool.getInstance().submitTask(new DownloadTask(c.getLong(0)));
		}
		c.close();
	}

	public void setAccessAllDownloads(boolean accessAllDownloads) {
		mAccessAllDownloads = accessAllDownloads;
	}

	/**
	 * Inserts a row and starts a task, unless the destination file already exists; in that case
	 * the row is stored as FAILED with ERROR_FILE_ALREADY_EXISTS and no task runs. Returns the row
	 * id, or -1 if the insert failed. The total size starts at -1, meaning unknown.
	 */
	public long enqueue(Request request) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_URI, request.mUri.toString());
		values.put(COLUMN_LOCAL_URI, Uri.fromFile(request.mDestination).toString());
		values.put(COLUMN_TITLE, request.mTitle == null ? null : request.mTitle.toString());
		values.put(COLUMN_DESCRIPTION, request.mDescription == null ? null : request.mDescription.toString());
		boolean exists = request.mDestination.exists();
		values.put(COLUMN_STATUS, exists ? STATUS_FAILED : STATUS_PENDING);
		values.put(COLUMN_REASON, exists ? ERROR_FILE_ALREADY_EXISTS : 0);
		values.put(COLUMN_TOTAL_SIZE_BYTES, -1);
		values.put(COLUMN_BYTES_DOWNLOADED_SO_FAR, 0);
		values.put(COLUMN_VISIBLE, 1);
		values.put(COLUMN_PACKAGE, mPackageName);
		long id = mDatabase.getWritableDatabase().insert(TABLE, null, values);
		if (id != -1 && !exists) {
			DownloadThreadPool.getInstance().submitTask(new DownloadTask(id));
		}
		changed();
		return id;
	}

	public Cursor query(Query query) {
		List<String> selection = new ArrayList<String>();
		if (!mAccessAllDownloads) {
			// The package name is escaped as an SQL string literal; ids and flags are numbers and
			// are concatenated directly.
			selection.add(COLUMN_PACKAGE + "=" + DatabaseUtils.sqlEscapeString(mPackageName));
		}
		if (query.mIds != null) {
			StringBuilder ids = new StringBuilder();
			for (long id : query.mIds) {
				// Builds a comma-separated list; for example, ids {3, 7} give "_id IN (3,7)".
				ids.append(ids.length() == 0 ? "" : ",").append(id);
			}
			selection.add(COLUMN_ID + " IN (" + ids + ")");
		}
		if (query.mStatusFlags != 0) {
			selection.add("(" + COLUMN_STATUS + " & " + query.mStatusFlags + ")!=0");
		}
		if (query.mOnlyIncludeVisibleInDownloadsUi) {
			selection.add(COLUMN_VISIBLE + "=1");
		}
		// Rows come newest first, because ids autoincrement.
		Cursor c = mDatabase.getReadableDatabase().query(TABLE, null,
				selection.isEmpty() ? null : TextUtils.join(" AND ", selection), null, null, null, COLUMN_ID + " DESC");
		// Without this, observers of the returned cursor would not hear changed().
		c.setNotificationUri(BaseApplication.instance.getContentResolver(), CONTENT_URI);
		return c;
	}

	private static void changed() {
		BaseApplication.instance.getContentResolver().notifyChange(CONTENT_URI, null);
	}

	public void pauseDownload(long id) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_STATUS, STATUS_PAUSED);
		// Only pending or running rows can be paused; a running task notices at its next progress
		// update and returns, leaving the partial file for a later resume.
		mDatabase.getWritableDatabase().update(TABLE, values, COLUMN_ID + "=" + id + " AND "
				+ COLUMN_STATUS + " IN (" + STATUS_PENDING + "," + STATUS_RUNNING + ")", null);
		changed();
	}

	public void resumeDownload(long id) {
		ContentValues values = new ContentValues();
		values.put(COLUMN_STATUS, STATUS_PENDING);
		values.put(COLUMN_REASON, 0);
		// Only a PAUSED row returns to PENDING, with its reason cleared; the new task then
		// continues from the existing file length.
		if (mDatabase.getWritableDatabase().update(TABLE, values, COLUMN_ID + "=" + id + " AND "
				+ COLUMN_STATUS + "=" + STATUS_PAUSED, null) > 0) {
			DownloadThreadPool.getInstance().submitTask(new DownloadTask(id));
		}
		changed();
	}

	/**
	 * 删除已完成的下载：删除本地文件和下载记录
	 */
	public void markRowDeleted(long id) {
		// Behaves exactly like remove.
		remove(id);
	}

	/**
	 * 取消下载并删除记录，正在下载的任务会停止，已下载（部分或全部）的文件被删除
	 */
	public void remove(long id) {
		SQLiteDatabase db = mDatabase.getWritableDatabase();
		Cursor c = db.query(TABLE, new String[] { COLUMN_LOCAL_URI }, COLUMN_ID + "=" + id, null, null, null, null);
		String localUri = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		// The row is deleted first, so a running task stops at its next conditional progress
		// update.
		db.delete(TABLE, COLUMN_ID + "=" + id, null);
		if (localUri != null) {
			File file = new File(Uri.parse(localUri).getPath());
			if (file.exists()) {
				file.delete();
			}
		}
		changed();
	}

	/**
	 * 执行一个下载任务；任务开始时把状态由等待改为下载中，
	 * 每次更新进度时若状态已不是下载中（暂停/删除）则停止
	 */
	private class DownloadTask implements Runnable {
		private long mId;

		DownloadTask(long id) {
			mId = id;
		}

		@Override
		public void run() {
			SQLiteDatabase db = mDatabase.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(COLUMN_STATUS, STATUS_RUNNING);
			// Switching from PENDING to RUNNING claims the row: if it was paused, deleted or
			// already claimed, no row changes and this task exits without downloading.
			if (db.update(TABLE, values, COLUMN_ID + "=" + mId + " AND " + COLUMN_STATUS + "=" + STATUS_PENDING, null) == 0) {
				return;
			}
			Cursor c = db.query(TABLE, new String[] { COLUMN_URI, COLUMN_LOCAL_URI },
					COLUMN_ID + "=" + mId, null, null, null, null);
			if (!c.moveToFirst()) {
				c.close();
				return;
			}
			String uri = c.getString(0);
			File file = new File(Uri.parse(c.getString(1)).getPath());
			c.close();
			long current = 0;

			HttpURLConnection conn = null;
			InputStream in = null;
			FileOutputStream out = null;
			try {
				if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
					finish(STATUS_FAILED, ERROR_DEVICE_NOT_FOUND);
					return;
				}
				File dir = file.getParentFile();
				if (dir != null && !dir.exists() && !dir.mkdirs()) {
					finish(STATUS_FAILED, ERROR_FILE_ERROR);
					return;
				}
				// A non-empty existing file holds an earlier attempt's bytes, and its length
				// becomes the offset of the HTTP Range request.
				boolean resuming = file.exists() && file.length() > 0;
				if (resuming) {
					current = file.length();
				}

				conn = (HttpURLConnection) new URL(uri).openConnection();
				conn.setConnectTimeout(20000);
				conn.setReadTimeout(30000);
				if (resuming) {
					conn.setRequestProperty("Range", "bytes=" + current + "-");
				}
				int code = conn.getResponseCode();
				if (code < 200 || code >= 300) {
					// The HTTP status itself, such as 404, is stored as the reason.
					finish(STATUS_FAILED, code);
					return;
				}
				// A server that ignores Range answers with the full body; appending that to the
				// partial file would corrupt it, so the task fails instead.
				if (resuming && code != HttpURLConnection.HTTP_PARTIAL) {
					finish(STATUS_FAILED, ERROR_CANNOT_RESUME);
					return;
				}
				int length = conn.getContentLength();
				// When resuming, the content length covers only the remaining bytes; 300000 on
				// disk plus 700000 reported gives a total of 1000000, and an unknown length keeps
				// -1.
				long total = length < 0 ? -1 : current + length;
				// Only the bytes still to come are compared with the directory's usable space.
				if (length > 0 && dir != null && dir.getUsableSpace() < length) {
					finish(STATUS_FAILED, ERROR_INSUFFICIENT_SPACE);
					return;
				}
				// This first write records the total and also detects a pause or removal before
				// any data is read.
				if (!updateProgress(total, current)) {
					return;
				}

				in = conn.getInputStream();
				// Append mode when resuming, so new bytes follow the existing ones.
				out = new FileOutputStream(file, resuming);
				byte[] buffer = new byte[BUFFER_SIZE];
				long lastUpdate = current;
				int read;
				while ((read = in.read(buffer)) != -1) {
					try {
						out.write(buffer, 0, read);
					} catch (IOException e) {
						// A failed write with less than one buffer of free space left is reported
						// as insufficient space; any other failed write is reported as a file
						// error.
						finish(STATUS_FAILED, dir != null && dir.getUsableSpace() < BUFFER_SIZE
								? ERROR_INSUFFICIENT_SPACE : ERROR_FILE_ERROR);
						return;
					}
					current += read;
					// With 8192-byte reads, an update happens after every eight full buffers
					// (65536 bytes).
					if (current - lastUpdate >= PROGRESS_STEP) {
						lastUpdate = current;
						if (!updateProgress(total, current)) {
							return;
						}
					}
				}
				out.flush();
				// A body shorter or longer than the known total fails the task; the file stays on
				// disk.
				if (total != -1 && current != total) {
					finish(STATUS_FAILED, ERROR_HTTP_DATA_ERROR);
					return;
				}
				// The final progress write also confirms the row is still RUNNING, so a pause or
				// removal at the very end is not overwritten with success.
				if (updateProgress(current, current)) {
					finish(STATUS_SUCCESSFUL, 0);
				}
			} catch (IOException e) {
				Log.d(TAG, "download " + mId + " failed: " + e.getMessage());
				finish(STATUS_FAILED, ERROR_HTTP_DATA_ERROR);
			} finally {
				try {
					if (out != null) {
						out.close();
					}
					if (in != null) {
						in.close();
					}
				} catch (IOException e) {
					Log.d(TAG, "close stream exception!");
				}
				if (conn != null) {
					conn.disconnect();
				}
			}
		}

		/**
		 * @return false 任务已被暂停或删除
		 */
		private boolean updateProgress(long total, long current) {
			ContentValues values = new ContentValues();
			values.put(COLUMN_TOTAL_SIZE_BYTES, total);
			values.put(COLUMN_BYTES_DOWNLOADED_SO_FAR, current);
			// Checks and writes at once: a paused or removed row matches nothing, so the method
			// returns false; the notification fires either way.
			boolean running = mDatabase.getWritableDatabase().update(TABLE, values,
					COLUMN_ID + "=" + mId + " AND " + COLUMN_STATUS + "=" + STATUS_RUNNING, null) > 0;
			changed();
			return running;
		}

		private void finish(int status, int reason) {
			ContentValues values = new ContentValues();
			values.put(COLUMN_STATUS, status);
			values.put(COLUMN_REASON, reason);
			// Only a RUNNING row is overwritten, so a pause or removal that came first is kept.
			mDatabase.getWritableDatabase().update(TABLE, values,
					COLUMN_ID + "=" + mId + " AND " + COLUMN_STATUS + "=" + STATUS_RUNNING, null);
			changed();
		}
	}

	private static class DownloadDatabase extends SQLiteOpenHelper {

		DownloadDatabase(Context context) {
			super(context, "downloads.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE + " (" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ COLUMN_URI + " TEXT, " + COLUMN_LOCAL_URI + " TEXT, " + COLUMN_TITLE + " TEXT, "
					+ COLUMN_DESCRIPTION + " TEXT, " + COLUMN_STATUS + " INTEGER, " + COLUMN_REASON + " INTEGER, "
					+ COLUMN_TOTAL_SIZE_BYTES + " INTEGER, " + COLUMN_BYTES_DOWNLOADED_SO_FAR + " INTEGER, "
					+ COLUMN_VISIBLE + " INTEGER, " + COLUMN_PACKAGE + " TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// An upgrade discards all download records and rebuilds an empty table.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE);
			onCreate(db);
		}
	}

	public static class Request {
		private Uri mUri;
		private File mDestination;
		private CharSequence mTitle;
		private CharSequence mDescription;

		public Request(Uri uri) {
			mUri = uri;
		}

		public Request setDestinationInExternalFilesDir(Context context, String dirType, String subPath) {
			mDestination = new File(context.getExternalFilesDir(dirType), subPath);
			return this;
		}

		public Request setTitle(CharSequence title) {
			mTitle = title;
			return this;
		}

		public Request setDescription(CharSequence description) {
			mDescription = description;
			return this;
		}

		/**
		 * 本下载管理不显示通知栏，保留此方法以兼容调用
		 */
		public Request setShowRunningNotification(boolean show) {
			return this;
		}
	}

	public static class Query {
		/**
		 * A null id list means no id filter, and zero flags mean no status filter.
		 */
		private long[] mIds = null;
		private int mStatusFlags = 0;
		private boolean mOnlyIncludeVisibleInDownloadsUi = false;

		public Query setFilterById(long... ids) {
			mIds = ids;
			return this;
		}

		public Query setFilterByStatus(int flags) {
			mStatusFlags = flags;
			return this;
		}

		public Query setOnlyIncludeVisibleInDownloadsUi(boolean value) {
			mOnlyIncludeVisibleInDownloadsUi = value;
			return this;
		}
	}
}
