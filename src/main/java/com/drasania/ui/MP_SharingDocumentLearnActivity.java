/*
 * Lists the documents under one sharing entry and lets the user download, pause, resume or open
 * each one. onCreate opens a cursor on the download manager and reads the intent extras. If a
 * document id is given and the device is online and not in offline mode, a server request runs
 * first, and its handler records the order status; the list is then built from the local database.
 * Otherwise the list is built straight away. Each row's state comes from checkFileExit, which
 * combines the file on disk, the download record table and the download manager's progress code.
 * refreshView turns that state into a row label, and a content observer reruns it while the
 * activity is resumed. Opening a file stores its ids and start time, and the next onStart saves
 * them as an action record.
 */
package com.drasania.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jallemex.providers.DownloadManager;
import com.drasania.adpter.MP_SharingDocumentLearnAdapter;
import com.drasania.common.BaseApplication;
import com.drasania.common.SettingsModel;
import com.drasania.common.UserModel;
import com.drasania.db.MPDownload_SQLiteService;
import com.drasania.db.MPLearning_SQLiteService;
import com.drasania.db.MPSharing_SQLiteService;
import com.drasania.http.HttpEngine;
import com.drasania.http.HttpMsg;
import com.drasania.http.HttpTaskPool;
import com.drasania.http.request.MPL_Request;
import com.drasania.http.response.MPL_Response;
import com.drasania.model.ActionDetailsInfo;
import com.drasania.model.ContentOrderStatus;
import com.drasania.model.DocumentModel;
import com.drasania.model.FileDownloadModel;
import com.drasania.mplcore.R;
import com.drasania.utils.DownloadManageUtils;
import com.drasania.utils.OFUtils;
import com.drasania.utils.OpenFileUtils;
import com.drasania.utils.ResoureExchange;
import com.drasania.utils.TongjiHelper;
import com.drasania.view.MyToast;
import com.drasania.view.MyTransparentDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MP_SharingDocumentLearnActivity extends Activity {

	private TextView msg_txt, doc_name;
	private LinearLayout total_lnl;
	private MP_SharingDocumentLearnAdapter docAdapter;
	private ListView doc_listview;
	private List<DocumentModel> docList;
	private DownloadManageUtils mDownloadManageUtils;
	private DownloadManager mDownloadManager;
	/**
	 * Cursor over the downloads that are visible in the downloads UI. moveToDownload moves it and
	 * deleteDownload reads its current row, and onResume requeries it.
	 */
	private Cursor mCursor;

	private int categoryId, documentId;
	private String titleStr, documentName;
	private Dialog waitbar;
	/**
	 * Replaced by the "orderstatus" extra. The value "-1" stops the handler from writing the
	 * content order status.
	 */
	private String orderStatus = "0";

	private MyContentObserver mContentObserver = new MyContentObserver();
	/**
	 * Set by openCoursewareFile and read and cleared in onStart, so each opened document is
	 * recorded once.
	 */
	private boolean openDocument = false;
	private String actionRelativeIds = "", startStudyTime = "",
			endStudyTime = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_mpsharingdocumentlearn);

		int layout_title = R.layout.mpl_title;
		String titleStyle = BaseApplication.instance
				.getMetaDataValueFromAppByKey("title_style");
		// A missing or empty meta value keeps the default mpl_title layout.
		if (titleStyle != null && !"".equals(titleStyle)) {
			layout_title = ResoureExchange.getInstance(this).getLayoutId(
					titleStyle);
		}
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, layout_title);

		mDownloadManager = (DownloadManager) BaseApplication.instance.getDownloadManager();
		DownloadManager.Query baseQuery = new DownloadManager.Query()
				.setOnlyIncludeVisibleInDownloadsUi(true);

		mCursor = mDownloadManager.query(baseQuery);
		mDownloadManageUtils = new DownloadManageUtils(this, mDownloadManager);

		// Lets the activity manage the cursor's lifecycle along with its own.
		if (mCursor != null) {
			startManagingCursor(mCursor);
		}

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			categoryId = bundle.getInt("categoryId");
			titleStr = bundle.getString("title");
			documentId = bundle.getInt("docId");
			documentName = bundle.getString("docName");
			orderStatus = bundle.getString("orderstatus");

			initTitle();

			// A positive document id fetches from the server before the list is built; otherwise
			// only local data is used.
			if (documentId > 0) {
				sendDownloadDocumentRequest();
			} else {
				initActivity();
			}

		}

	}

	private void initTitle() {
		ImageView right = (ImageView) findViewById(R.id.titleRightButton);
		right.setImageDrawable(getResources().getDrawable(
				R.drawable.icon_offline_download));
		right.setVisibility(View.INVISIBLE);

		TextView title = (TextView) findViewById(R.id.titleText);
		title.setText(titleStr);

	}

	private void showWaitBar() {
		waitbar = new MyTransparentDialog(this, getResources().getString(
				R.string.loading));
		waitbar.setCanceledOnTouchOutside(false);
		waitbar.setCancelable(false);
		waitbar.show();
	}

	private void sendDownloadDocumentRequest() {

		// With no network, or in offline mode, the list is built from stored data with no wait bar
		// and no request.
		if (OFUtils.isNetworkAvailable(this)) {
			if (UserModel.instance.isOfflineMode()) {
				initActivity();
			} else {
				showWaitBar();

				HttpEngine g_httpEngine = new HttpEngine(
						SettingsModel.instance.getService_Url(),
						MPL_Request
								.MPSharing_downoloadDocumentById_Request(documentId),
						"POST", this);
				g_httpEngine.setHandlerType(0);
				g_httpEngine.setHttpListener(downloadDocumentHandler);
				HttpTaskPool.getInstance().submit(g_httpEngine);
			}
		} else {
			initActivity();
		}

	}

	/**
	 * what 1 carries the response bytes and what 2 means the connection failed. Every path except
	 * the timeout/lockout return ends in initActivity, so the list is shown whether or not the
	 * request succeeded.
	 */
	@SuppressLint("HandlerLeak")
	private Handler downloadDocumentHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (waitbar != null) {
				waitbar.dismiss();
			}

			if (msg.what == 1) {
				byte[] mpchartbyte = msg.getData().getByteArray("resp");
				MPL_Response.parseMPSharingDdownloadDocumentByIdResponseFromJson(
						mpchartbyte, documentId);
				// When this returns true the handler stops here, and initActivity is not called.
				if (MPL_Response.handleTimeoutandLockout(
						MP_SharingDocumentLearnActivity.this,
						HttpMsg.response_st, HttpMsg.response_msg)) {
					return;
				}

				// The checks below read HttpMsg.response_st and response_msg after the parse
				// above.
				if (HttpMsg.response_st != null
						&& HttpMsg.response_st.equals("0")) {
					// 文档下载成功
					if (!orderStatus.equals("-1")) {
						// The key is the user's auto id, "_" and the category id. For example,
						// user "12" and category 7 give "12_7", which is set to "1".
						ContentOrderStatus.setContentOrderStatus(
								MP_SharingDocumentLearnActivity.this,
								UserModel.instance.getAutoId() + "_"
										+ categoryId, "1");
					}

				} else {
					if (HttpMsg.response_msg != null
							&& !"".equals(HttpMsg.response_msg)) {
						MyToast.makeText(MP_SharingDocumentLearnActivity.this,
								HttpMsg.response_msg, Toast.LENGTH_LONG).show();
					} else {
						MyToast.makeText(MP_SharingDocumentLearnActivity.this,
								R.string.communication_failed,
								Toast.LENGTH_LONG).show();
					}

				}

			} else if (msg.what == 2) {
				MyToast.makeText(MP_SharingDocumentLearnActivity.this,
						getString(R.string.msg_connect_failed),
						Toast.LENGTH_LONG).show();
			}

			initActivity();

		}
	};

	/**
	 * Binds the views and loads the documents stored under documentId. With no documents it shows
	 * msg_txt, hides total_lnl and returns before any adapter or click listener is set.
	 */
	private void initActivity() {

		msg_txt = (TextView) findViewById(R.id.msg_txt);
		total_lnl = (LinearLayout) findViewById(R.id.total_lnl);
		doc_name = (TextView) findViewById(R.id.doc_name_txt);
		doc_name.setText(documentName);

		doc_listview = (ListView) findViewById(R.id.doc_listview);

		docList = MPSharing_SQLiteService
				.getMPSharingDocumentByCategoryId(documentId);
		if (docList == null || docList.size() == 0) {
			msg_txt.setVisibility(View.VISIBLE);
			total_lnl.setVisibility(View.GONE);
			return;
		}

		msg_txt.setVisibility(View.GONE);
		total_lnl.setVisibility(View.VISIBLE);

		// This gives a first Y/N marker. refreshView then refines it into downloading, pending and
		// paused states.
		for (DocumentModel obj : docList) {
			if (checkFileExit(obj) == 2) {
				obj.setExitLocal("Y");
			} else {
				obj.setExitLocal("N");
			}

		}
		docAdapter = new MP_SharingDocumentLearnAdapter(this,
				R.id.doc_title_txt, docList);
		// The adapter is attached only if the list view has none yet.
		if (doc_listview.getAdapter() == null) {
			doc_listview.setAdapter(docAdapter);
		} else {
			docAdapter.notifyDataSetChanged();
		}

		doc_listview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The row's tag holds its DocumentModel. Only state 2 (downloaded) opens
						// the file, and taps in any other state are ignored.
						DocumentModel doc = (DocumentModel) view.getTag();
						if (checkFileExit(doc) == 2) {
							openCoursewareFile(doc);
						}

					}
				});

		refreshView();

	}

	/**
	 * Returns 0 when the file is missing, is empty, or the manager code is -1. It returns 2 when
	 * the file exists and there is no download record, no manager row, or code 999. Code -2 gives
	 * 3, -3 gives 4, and any other code gives 1. For example, a present file with a record and a
	 * row whose progress is 45 gives 1, which refreshView shows as "45%".
	 */
	private int checkFileExit(DocumentModel doc) {
		int result = 0;
		// The local name is the download directory plus the URL's hashCode, which can be negative.
		String fileName = BaseApplication.DOWNLOAD_FILE_PATH
				+ doc.getUrl().hashCode();
		File file = new File(fileName);
		if (file.exists() && file.length() > 0) {

			// 判断是否下载记录中存在此文档
			String ids = doc.getCategoryId() + "[OF]" + doc.getId();
			FileDownloadModel temp = MPDownload_SQLiteService
					.selectFileDownloadRecordByrelativeId(ids, "Document");
			if (temp != null && temp.getId() > 0) {
				// 判断是否还存在下载表中
				long downloadId = mDownloadManageUtils
						.checkDocDownloadStatus(ids);
				if (downloadId != -1) {

					int code = mDownloadManageUtils.refreshProgress(downloadId);

					if (code == -1) {
						result = 0;
					} else if (code == 999) {
						result = 2;
					} else if (code == -2) {
						result = 3;
					} else if (code == -3) {
						result = 4;
					} else {
						result = 1;
					}

				} else {
					// 下载表中不存在了
					result = 2;
				}

			} else {
				// 在下载记录中无此文档
				result = 2;
			}

		} else {
			result = 0;
		}

		return result;
	}

	public void clickButton(View view) {
		if (view.getId() == R.id.titleLeftButton) {
			back();
		} else if (view.getId() == R.id.titleRightButton) {
			// Only the documents returned here are queued for download. An empty result shows a
			// toast instead.
			List<DocumentModel> unExitsList = mDownloadManageUtils
					.checkDocumentIsRunning(docList);
			if (unExitsList != null && unExitsList.size() > 0) {
				submitDocDownloadData(unExitsList);
			} else {
				MyToast.makeText(MP_SharingDocumentLearnActivity.this,
						R.string.msg_exists_download_list, Toast.LENGTH_SHORT)
						.show();
			}

		} else if (view.getId() == R.id.download_status_txt) {
			DocumentModel doc = (DocumentModel) view.getTag();
			clickDocument(doc, view);
		}

	}

	private void submitDocDownloadData(List<DocumentModel> list) {
		List<FileDownloadModel> fdList = new ArrayList<FileDownloadModel>();

		if (list != null && list.size() > 0) {
			for (DocumentModel doc : list) {
				FileDownloadModel obj = new FileDownloadModel();
				obj.setFileType(doc.getFileType());
				obj.setFilePath(doc.getUrl());
				obj.setFileName(doc.getFileName());
				obj.setFileSize(doc.getFileSize());
				obj.setChecksum(doc.getChecksum());
				obj.setDescription(doc.getDescription());
				obj.setFileSource("Document");
				obj.setRelativeId(doc.getCategoryId() + "[OF]" + doc.getId());
				obj.setRowversion(OFUtils.getCurrentDateTime());

				fdList.add(obj);
			}
		}
		// A return value of -1 means there is no message to show. Any other value is used as a
		// string resource id.
		int resId = mDownloadManageUtils.startDownloadDocList(fdList);
		if (resId != -1) {
			MyToast.makeText(MP_SharingDocumentLearnActivity.this, resId,
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Needs a network and online mode. State 0 clears the old record and downloads again, 1 or 3
	 * pauses, 2 opens the file and 4 resumes.
	 */
	private void clickDocument(DocumentModel doc, View view) {
		if (!OFUtils.isNetworkAvailable(this)
				|| UserModel.instance.isOfflineMode()) {
			return;
		}

		String ids = doc.getCategoryId() + "[OF]" + doc.getId();
		// This is read before checkFileExit, so for a document with no manager row deleteDownload
		// receives -1.
		long downloadId = mDownloadManageUtils.checkDocDownloadStatus(ids);
		int result = checkFileExit(doc);
		if (result == 0) {
			// 当文件不存在的时候，先清除旧的下载记录再重新下载
			String pathStr = BaseApplication.DOWNLOAD_FILE_PATH
					+ doc.getUrl().hashCode();
			deleteDownload(downloadId, pathStr);
			sendDownLoadFileRequest(doc);
		} else if (result == 1 || result == 3) {
			// 下载中或等待下载时
			mDownloadManager.pauseDownload(downloadId);
		} else if (result == 2) {
			// 已下载时
			openCoursewareFile(doc);
		} else if (result == 4) {
			// 暂停时
			mDownloadManager.resumeDownload(downloadId);
		}

	}

	private void sendDownLoadFileRequest(DocumentModel doc) {
		FileDownloadModel obj = new FileDownloadModel();
		obj.setFileType(doc.getFileType());
		obj.setFilePath(doc.getUrl());
		obj.setFileName(doc.getFileName());
		obj.setFileSize(doc.getFileSize());
		obj.setChecksum(doc.getChecksum());
		obj.setDescription(doc.getDescription());
		obj.setFileSource("Document");
		obj.setRelativeId(doc.getCategoryId() + "[OF]" + doc.getId());
		obj.setRowversion(OFUtils.getCurrentDateTime());

		mDownloadManageUtils.addFileToDownload(obj);

	}

	/**
	 * Deletes the local file and the download record. If the cursor finds the manager row with a
	 * successful or failed status and a local URI on external storage, the row is only marked
	 * deleted. In every other case the row is removed.
	 */
	private void deleteDownload(long downloadId, String pathStr) {
		File file = new File(pathStr);
		if (file.exists()) {
			file.delete();
		}

		MPDownload_SQLiteService.deleteFileDownloadRecord(downloadId + "");

		if (moveToDownload(downloadId)) {
			int status = mCursor.getInt(mCursor
					.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
			boolean hasLocalFile = status == DownloadManager.STATUS_SUCCESSFUL
					|| status == DownloadManager.STATUS_FAILED;
			String localUri = mCursor.getString(mCursor
					.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI));

			if (hasLocalFile && localUri != null) {
				String path = Uri.parse(localUri).getPath();
				if (path.startsWith(Environment.getExternalStorageDirectory()
						.getPath())) {
					// delete files we know we downloaded to sdcard
					mDownloadManager.markRowDeleted(downloadId);
					return;
				}
			}

		}

		mDownloadManager.remove(downloadId);

	}

	/**
	 * Scans from the first row. On a match the cursor is left on that row, which deleteDownload
	 * then reads. On no match the cursor ends after the last row.
	 */
	private boolean moveToDownload(long id) {
		boolean find = false;
		mCursor.moveToFirst();
		while (!mCursor.isAfterLast()) {
			if (mCursor.getLong(mCursor
					.getColumnIndexOrThrow(DownloadManager.COLUMN_ID)) == id) {
				find = true;
				break;
			}
			mCursor.moveToNext();
		}
		return find;
	}

	private void openCoursewareFile(DocumentModel doc) {
		// The format is categoryId#id#0, so category 3 and document 8 give "3#8#0". The viewer
		// gets this as relativeKeyStr.
		actionRelativeIds = doc.getCategoryId() + "#" + doc.getId() + "#0";
		startStudyTime = OFUtils.getCurrentDateTime();
		openDocument = true;

		FileDownloadModel fileObj = new FileDownloadModel(doc.getFileType(),
				doc.getFileName(), doc.getUrl(), doc.getFileSize(),
				doc.getChecksum(), doc.getDescription());
		OpenFileUtils openUtil = new OpenFileUtils(this, fileObj, this);

		/* 文件打开 */
		TongjiHelper.onEventStart(this, "ViewAttachement");
		// The key is the file name up to its last dot, so "notes.pdf" gives "notes".
		String decodeKey = fileObj.getFileName().substring(0,
				fileObj.getFileName().lastIndexOf("."));
		Intent intent = openUtil.openFile(decodeKey);
		if (intent != null) {
			intent.putExtra("relativeKeyStr", actionRelativeIds);
			// onActivityResult matches request code 1000 to end the "ViewAttachement" event.
			startActivityForResult(intent, 1000);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Result code 999 is checked before the request code. It is passed on to the caller and
		// this screen finishes.
		if (resultCode == 999) {
			setResult(resultCode, intent);
			finish();
		} else if (requestCode == 1000) {
			TongjiHelper.onEventEnd(this, "ViewAttachement");
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Runs when the screen comes back after a document was opened. It saves an action of type
		// 3 with the stored start time, then clears the fields.
		if (openDocument) {
			addActionDetails(3);
			actionRelativeIds = "";
			startStudyTime = "";
			endStudyTime = "";
			openDocument = false;
		}
	}

	private void addActionDetails(int actionType) {
		endStudyTime = OFUtils.getCurrentDateTime();
		ActionDetailsInfo ad = new ActionDetailsInfo();
		ad.setActionType(actionType);
		ad.setAppendColum(actionRelativeIds);
		// The user id is parsed from the auto id string.
		ad.setUserId(Integer.parseInt(UserModel.instance.getAutoId()));
		ad.setStartTime(startStudyTime);
		ad.setEndTime(endStudyTime);

		MPLearning_SQLiteService.insertActionDetails(ad);
	}

	private void back() {

		Intent intent = new Intent();
		// The caller gets back the category id and the type "Document" with RESULT_OK.
		intent.putExtra("categoryId", categoryId);
		intent.putExtra("type", "Document");
		setResult(RESULT_OK, intent);

		finish();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	/**
	 * Recomputes each row's state through checkFileExit. Downloading rows show their progress as a
	 * percentage, and pending or paused rows show a string resource.
	 */
	private void refreshView() {
		if (docList == null || docList.size() <= 0) {
			return;
		}

		for (DocumentModel doc : docList) {

			String ids = doc.getCategoryId() + "[OF]" + doc.getId();
			long downloadId = mDownloadManageUtils.checkDocDownloadStatus(ids);
			int result = checkFileExit(doc);
			if (result == 0) {
				// 文件不存在
				doc.setExitLocal("N");
			} else if (result == 1) {
				// 下载中
				doc.setExitLocal("S");
				// Progress is read again here, so the percentage shown is the latest value.
				int code = mDownloadManageUtils.refreshProgress(downloadId);
				doc.setDownloadProgress(code + "%");
			} else if (result == 3) {
				// 等待下载
				doc.setExitLocal("S");
				doc.setDownloadProgress(getString(R.string.download_pending));
			} else if (result == 2) {
				// 已下载
				doc.setExitLocal("Y");
			} else if (result == 4) {
				// 已暂停
				doc.setExitLocal("S");
				doc.setDownloadProgress(getString(R.string.download_paused));
			}
		}

		docAdapter.notifyDataSetChanged();
	}

	private class MyContentObserver extends ContentObserver {
		public MyContentObserver() {
			// The Handler is created when the field is initialised with the activity, so onChange
			// runs refreshView on that thread.
			super(new Handler());
		}

		@Override
		public void onChange(boolean selfChange) {
			refreshView();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mCursor != null) {
			// The observer is active only between onResume and onPause. The requery picks up
			// download changes made while the screen was paused.
			mCursor.registerContentObserver(mContentObserver);
			mCursor.requery();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mCursor != null) {
			mCursor.unregisterContentObserver(mContentObserver);
		}
	}

	protected void onDestory() {
		super.onDestroy();

		if (mCursor != null) {
			mCursor.close();
			mCursor = null;
		}
	}
}
