/*
 * Shows pending, running, paused and failed downloads in an expandable list. A tap pauses, resumes
 * or offers to delete a download, and a long press offers to delete it. The class also holds the
 * static pieces the completed tab reuses: expandAll, deleteOnLongClick, confirmDelete and
 * DownloadListAdapter. One cursor created in onCreate backs the adapter, and the refresher
 * requeries it once a second while the tab is marked visible. Deletion always goes through
 * confirmDelete, which removes the download manager entry and the matching local record only after
 * the user confirms.
 */
package com.drasania.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jallemex.providers.DownloadManager;
import com.drasania.adpter.DownloadManageExpandableListAdapter;
import com.drasania.common.BaseApplication;
import com.drasania.db.MPDownload_SQLiteService;
import com.drasania.model.FileDownloadModel;
import com.drasania.mplcore.R;

/**
 * 下载管理：未完成的下载（等待、下载中、暂停、失败）。点击暂停/继续，长按取消下载
 */
public class Tab_DownloadUncompletedActivity extends Activity {
	/**
	 * The four status constants are ORed into one value for setFilterByStatus, so the query covers
	 * rows in any of these states.
	 */
	private static final int UNCOMPLETED = DownloadManager.STATUS_PENDING | DownloadManager.STATUS_RUNNING
			| DownloadManager.STATUS_PAUSED | DownloadManager.STATUS_FAILED;

	private DownloadManager mDownloadManager;
	private Cursor mCursor;
	private ExpandableListView listView;
	private DownloadListAdapter adapter;
	private Handler handler = new Handler();

	private Runnable refresher = new Runnable() {
		@Override
		public void run() {
			refresh();
			handler.postDelayed(this, 1000);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_activity_download_uncompleted);
		mDownloadManager = (DownloadManager) BaseApplication.instance.getDownloadManager();
		mCursor = mDownloadManager.query(new DownloadManager.Query()
				.setOnlyIncludeVisibleInDownloadsUi(true).setFilterByStatus(UNCOMPLETED));
		adapter = new DownloadListAdapter(this, mCursor);
		listView = (ExpandableListView) findViewById(R.id.uncompleted_data_listview);
		listView.setEmptyView(findViewById(R.id.empty));
		listView.setAdapter(adapter);
		expandAll(listView, adapter);
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// Status is read from this child's cursor row: paused resumes, failed offers
				// deletion, and pending or running pauses.
				int status = adapter.getStatus(groupPosition, childPosition);
				if (status == DownloadManager.STATUS_PAUSED) {
					mDownloadManager.resumeDownload(id);
				} else if (status == DownloadManager.STATUS_FAILED) {
					confirmDelete(Tab_DownloadUncompletedActivity.this, mDownloadManager, id);
				} else {
					mDownloadManager.pauseDownload(id);
				}
				// Requeries at once so the new state shows without waiting for the next one-second
				// tick.
				refresh();
				return true;
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				return deleteOnLongClick(Tab_DownloadUncompletedActivity.this, mDownloadManager, listView, position);
			}
		});
	}

	public void visibleOnScreen() {
		// Clears any queued tick first, so calling this twice does not run two loops.
		handler.removeCallbacks(refresher);
		handler.post(refresher);
	}

	public void invisibleOnScreen() {
		handler.removeCallbacks(refresher);
	}

	@SuppressWarnings("deprecation")
	private void refresh() {
		if (!mCursor.isClosed()) {
			mCursor.requery();
			expandAll(listView, adapter);
		}
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacks(refresher);
		mCursor.close();
		super.onDestroy();
	}

	/**
	 * Expands every group the adapter currently has; callers run it after each requery so newly
	 * added groups show their children too.
	 */
	static void expandAll(ExpandableListView listView, DownloadListAdapter adapter) {
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			listView.expandGroup(i);
		}
	}

	static boolean deleteOnLongClick(Activity ctx, DownloadManager dm, ExpandableListView listView, int position) {
		// The flat position also counts group headers, so it is converted to a packed group/child
		// position.
		long packed = listView.getExpandableListPosition(position);
		if (ExpandableListView.getPackedPositionType(packed) != ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
			// Returning false for a group header leaves the long press unconsumed.
			return false;
		}
		// The adapter's child id is the value confirmDelete treats as the download id.
		long id = listView.getExpandableListAdapter().getChildId(ExpandableListView.getPackedPositionGroup(packed),
				ExpandableListView.getPackedPositionChild(packed));
		confirmDelete(ctx, dm, id);
		return true;
	}

	/**
	 * 确认后删除下载任务、已下载的文件和下载记录
	 */
	static void confirmDelete(Activity ctx, final DownloadManager dm, final long id) {
		// Nothing is removed until OK is pressed; Cancel has no listener and only dismisses the
		// dialog.
		new AlertDialog.Builder(ctx).setTitle(R.string.cancle_download)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The manager entry is removed first and then the local record keyed by
						// the id string, which also supplies the row's title.
						dm.remove(id);
						MPDownload_SQLiteService.deleteFileDownloadRecord(id + "");
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}

	/**
	 * 按课程/文档分类分组的下载列表，子项为一个下载任务
	 */
	static class DownloadListAdapter extends DownloadManageExpandableListAdapter {
		private Context ctx;
		private Cursor cursor;

		DownloadListAdapter(Context context, Cursor cursor) {
			super(context, cursor);
			this.ctx = context;
			this.cursor = cursor;
		}

		/**
		 * Moves the shared cursor to the child's row and reads its status; this moves the cursor,
		 * so any later read must position it again.
		 */
		int getStatus(int groupPosition, int childPosition) {
			moveCursorToChildPosition(groupPosition, childPosition);
			return cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = LayoutInflater.from(ctx).inflate(R.layout.download_list_item, parent, false);
			}
			// The row checkbox is always hidden in these download tabs.
			view.findViewById(R.id.download_checkbox).setVisibility(View.GONE);
			// If the cursor cannot be placed on the child, the view is returned unfilled.
			if (!moveCursorToChildPosition(groupPosition, childPosition)) {
				return view;
			}
			long id = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_ID));
			int status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
			long total = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
			long current = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));

			// The title comes from the local download record, with a fixed label when that record
			// or its name is missing.
			FileDownloadModel file = MPDownload_SQLiteService.selectFileDownloadRecordByDownloadId(id + "");
			TextView title = (TextView) view.findViewById(R.id.download_title);
			if (file != null && file.getFileName() != null) {
				title.setText(file.getFileName());
			} else {
				title.setText(R.string.download_unknown_title);
			}

			TextView statusText = (TextView) view.findViewById(R.id.status_text);
			if (status == DownloadManager.STATUS_PENDING) {
				statusText.setText(R.string.download_queued);
			} else if (status == DownloadManager.STATUS_RUNNING) {
				statusText.setText(R.string.download_running);
			} else if (status == DownloadManager.STATUS_PAUSED) {
				statusText.setText(R.string.download_paused);
			} else if (status == DownloadManager.STATUS_FAILED) {
				statusText.setText(R.string.download_error);
			} else {
				// Any other status, such as the successful rows of the completed tab, gets the
				// success label.
				statusText.setText(R.string.download_success);
			}

			TextView sizeText = (TextView) view.findViewById(R.id.size_text);
			// An unknown or zero total leaves the size text blank.
			sizeText.setText(total > 0 ? Formatter.formatFileSize(ctx, total) : "");

			ProgressBar progress = (ProgressBar) view.findViewById(R.id.download_progress);
			// Successful or failed rows have no progress bar.
			if (status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED) {
				progress.setVisibility(View.GONE);
			} else {
				progress.setVisibility(View.VISIBLE);
				// Without a known total the bar is indeterminate instead of filling.
				progress.setIndeterminate(total <= 0);
				progress.setMax(100);
				// The multiply happens in long before the int cast, so large byte counts do not
				// overflow; e.g. 3,000,000 of 12,000,000 bytes gives 25.
				progress.setProgress(total > 0 ? (int) (current * 100 / total) : 0);
			}
			return view;
		}
	}
}
