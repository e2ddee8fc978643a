/*
 * Lists successful downloads in an expandable list and opens a tapped file through OpenFileUtils.
 * The list uses the adapter from the uncompleted tab. onCreate queries the download manager once
 * for visible, successful downloads and binds that one cursor to the adapter. Between
 * visibleOnScreen and invisibleOnScreen, the refresher requeries the same cursor every second and
 * re-expands the groups. A long press on a child goes to the uncompleted tab's shared
 * confirm-and-delete flow, and onDestroy stops the refresher before it closes the cursor.
 */
package com.drasania.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import com.jallemex.providers.DownloadManager;
import com.drasania.common.BaseApplication;
import com.drasania.db.MPDownload_SQLiteService;
import com.drasania.model.FileDownloadModel;
import com.drasania.mplcore.R;
import com.drasania.utils.OpenFileUtils;

import java.net.URLDecoder;

/**
 * 下载管理：已完成的下载。点击打开文件，长按删除
 */
public class Tab_DownloadCompletedActivity extends Activity {
	private DownloadManager mDownloadManager;
	private Cursor mCursor;
	private ExpandableListView listView;
	/**
	 * Reuses the uncompleted tab's adapter; rows from this cursor fall through to its success
	 * status label.
	 */
	private Tab_DownloadUncompletedActivity.DownloadListAdapter adapter;
	private Handler handler = new Handler();

	private Runnable refresher = new Runnable() {
		@Override
		public void run() {
			refresh();
			// Reschedules itself, so the loop keeps running until removeCallbacks is called.
			handler.postDelayed(this, 1000);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_activity_download_completed);
		mDownloadManager = (DownloadManager) BaseApplication.instance.getDownloadManager();
		mCursor = mDownloadManager.query(new DownloadManager.Query()
				.setOnlyIncludeVisibleInDownloadsUi(true).setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL));
		adapter = new Tab_DownloadUncompletedActivity.DownloadListAdapter(this, mCursor);
		listView = (ExpandableListView) findViewById(R.id.completed_data_listview);
		listView.setEmptyView(findViewById(R.id.empty));
		listView.setAdapter(adapter);
		Tab_DownloadUncompletedActivity.expandAll(listView, adapter);
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// id is the child id the adapter reports for the row, which openFile treats as the
				// download id.
				openFile(id);
				return true;
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				return Tab_DownloadUncompletedActivity.deleteOnLongClick(Tab_DownloadCompletedActivity.this,
						mDownloadManager, listView, position);
			}
		});
	}

	/**
	 * 与课件/文档页相同的方式解密并打开文件
	 */
	private void openFile(long downloadId) {
		// The local record is keyed by the download id as a string; without a record or a file
		// name there is nothing to open.
		FileDownloadModel file = MPDownload_SQLiteService.selectFileDownloadRecordByDownloadId(downloadId + "");
		if (file == null || file.getFileName() == null) {
			return;
		}
		String decodeKey;
		if ("Courseware".equals(file.getFileSource())) {
			String decodedPath = file.getFilePath();
			try {
				// If decoding fails, the raw stored path is kept.
				decodedPath = URLDecoder.decode(file.getFilePath(), "UTF-8");
			} catch (Exception e) {
			}
			// The key is the last path segment without its extension, e.g. a path ending in
			// /lesson%201.pdf decodes and gives lesson 1.
			decodeKey = decodedPath.substring(decodedPath.lastIndexOf("/") + 1, decodedPath.lastIndexOf("."));
		} else {
			// Other sources use the file name minus its extension, e.g. report.pdf gives report.
			decodeKey = file.getFileName().substring(0, file.getFileName().lastIndexOf("."));
		}
		Intent intent = new OpenFileUtils(this, file, this).openFile(decodeKey);
		if (intent != null) {
			// The relative id is passed on with each [OF] replaced by #.
			intent.putExtra("relativeKeyStr", file.getRelativeId().replace("[OF]", "#"));
			startActivity(intent);
		}
	}

	public void visibleOnScreen() {
		// Removing first means repeated calls never start a second loop.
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
			Tab_DownloadUncompletedActivity.expandAll(listView, adapter);
		}
	}

	@Override
	protected void onDestroy() {
		// The loop stops before the cursor closes, so no later tick requeries a closed cursor.
		handler.removeCallbacks(refresher);
		mCursor.close();
		super.onDestroy();
	}
}
