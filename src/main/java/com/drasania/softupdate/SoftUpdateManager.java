/*
 * Compares the server's version code with the installed package's. If the server's is newer, it
 * asks the user to update, downloads the apk on a background thread into the app's files folder,
 * and hands the file to the system installer. The download thread posts progress, finish or
 * failure to mHandler, which runs on the thread that built the manager and drives the dialogs.
 * Each flow ends by sending one outcome to receiveMsgHandler. The outcome is MSG_EXIT whenever the
 * update is forced, including after the installer has been launched, and MSG_CONTINUE otherwise.
 */
package com.drasania.softupdate;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.drasania.common.R;
import com.drasania.softupdate.model.SoftUpdateItem;
import com.drasania.utils.ApkFileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 软件版本更新：提示有新版本，下载apk并启动安装
 */
public class SoftUpdateManager {

	private static final String TAG = "SoftUpdateManager";

	// 下载中
	private static final int DOWNLOAD = 1;
	// 下载完成
	private static final int DOWNLOAD_FINISH = 2;
	// 下载失败
	private static final int DOWNLOAD_FAILED = 3;

	// 通知调用方：退出应用 / 继续登录
	private static final int MSG_EXIT = -1;
	private static final int MSG_CONTINUE = -2;

	private Context mContext;
	private SoftUpdateItem suitem;
	private String packageName;
	private Handler receiveMsgHandler;

	private File apkFile;
	/**
	 * Percent written so far, set by the download thread just before each DOWNLOAD message and
	 * read when that message is handled.
	 */
	private int progress;
	/**
	 * Set by the cancel button on the UI thread and read by the download thread. Once it is true,
	 * the thread stops reading and sends neither a finish nor a failure message.
	 */
	private boolean cancelUpdate = false;
	private ProgressBar mProgress;
	private Dialog mDownloadDialog;

	/**
	 * Bound to the constructing thread's looper, so messages from the download thread are handled
	 * there. It relies on mProgress and mDownloadDialog, which showDownloadDialog sets before the
	 * thread starts.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD:
				mProgress.setProgress(progress);
				break;
			case DOWNLOAD_FINISH:
				mDownloadDialog.dismiss();
				installApk();
				break;
			case DOWNLOAD_FAILED:
				mDownloadDialog.dismiss();
				sendResult();
				break;
			default:
				break;
			}
		}
	};

	public SoftUpdateManager(Context context, SoftUpdateItem suitem, String packageName,
			Handler receiveMsgHandler) {
		this.mContext = context;
		this.suitem = suitem;
		this.packageName = packageName;
		this.receiveMsgHandler = receiveMsgHandler;
	}

	/**
	 * 服务器版本号是否大于当前版本号
	 */
	public boolean isUpdate() {
		// Stays 0 if the package is not found, so then any positive server code counts as newer.
		int versionCode = 0;
		try {
			versionCode = mContext.getPackageManager().getPackageInfo(packageName, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "getVersionCode", e);
		}
		try {
			// A null or non-numeric server code ends in the catch and means no update. Whitespace
			// is trimmed first, so " 2 " parses as 2, which is newer than an installed 1.
			return Integer.parseInt(suitem.getVerCode().trim()) > versionCode;
		} catch (Exception e) {
			return false;
		}
	}

	public void checkUpdate() {
		if (isUpdate()) {
			showNoticeDialog();
		} else {
			Toast.makeText(mContext, R.string.soft_update_no, Toast.LENGTH_LONG).show();
			receiveMsgHandler.sendEmptyMessage(MSG_CONTINUE);
		}
	}

	private boolean isForce() {
		// Forced when the flag is "1" or any case of "true"; null or any other value means the
		// update is optional.
		return "1".equals(suitem.getForce()) || "true".equalsIgnoreCase(suitem.getForce());
	}

	// 强制更新时取消即退出，否则继续
	private void sendResult() {
		receiveMsgHandler.sendEmptyMessage(isForce() ? MSG_EXIT : MSG_CONTINUE);
	}

	private void showNoticeDialog() {
		// The message opens with the forced or the optional notice; the version name and the file
		// description follow on their own lines, each only when non-null and non-empty.
		StringBuilder message = new StringBuilder(mContext.getString(isForce() ? R.string.soft_update_info_force
				: R.string.soft_update_info));
		if (suitem.getVerName() != null && !"".equals(suitem.getVerName())) {
			message.append("\n").append(suitem.getVerName());
		}
		if (suitem.getFileDesc() != null && !"".equals(suitem.getFileDesc())) {
			message.append("\n").append(suitem.getFileDesc());
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.soft_update_title);
		builder.setMessage(message.toString());
		builder.setPositiveButton(R.string.soft_update_updatebtn, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showDownloadDialog();
			}
		});
		builder.setNegativeButton(isForce() ? R.string.soft_update_later_force : R.string.soft_update_later,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						sendResult();
					}
				});
		// Not cancelable, so the dialog closes only through one of its two buttons, and each
		// button leads to a result for the caller.
		builder.setCancelable(false);
		builder.create().show();
	}

	private void showDownloadDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.soft_updating);
		View v = LayoutInflater.from(mContext).inflate(R.layout.softupdate_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		builder.setView(v);
		builder.setNegativeButton(R.string.soft_update_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				cancelUpdate = true;
				sendResult();
			}
		});
		builder.setCancelable(false);
		mDownloadDialog = builder.create();
		mDownloadDialog.show();
		// The dialog and mProgress exist before the thread starts, so the first DOWNLOAD messages
		// already find them.
		downloadApk();
	}

	private void downloadApk() {
		// getExternalFilesDir gives null when shared storage is unavailable, and the internal
		// files folder is used instead; ApkFileProvider serves both folders.
		File dir = mContext.getExternalFilesDir("download");
		if (dir == null) {
			dir = mContext.getFilesDir();
		}
		// The name falls back to the package name and gets ".apk" added when it lacks it:
		// "com.example.app" becomes "com.example.app.apk", while "new.apk" stays as it is.
		String name = suitem.getFileName();
		if (name == null || "".equals(name)) {
			name = packageName;
		}
		if (!name.endsWith(".apk")) {
			name += ".apk";
		}
		apkFile = new File(dir, name);
		new Thread(new DownloadApkRunnable()).start();
	}

	private class DownloadApkRunnable implements Runnable {
		public void run() {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(suitem.getFileURL()).openConnection();
				conn.setConnectTimeout(30000);
				conn.setReadTimeout(30000);
				conn.connect();
				// This is -1 when the server sends no length; then no progress messages are sent
				// and the bar stays at 0.
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();
				FileOutputStream fos = new FileOutputStream(apkFile);
				int count = 0;
				byte[] buf = new byte[4096];
				int numread;
				// The cancel flag is checked before each 4 KB read, so a cancel stops the copy
				// within one buffer; the partial file stays on disk.
				while (!cancelUpdate && (numread = is.read(buf)) != -1) {
					fos.write(buf, 0, numread);
					count += numread;
					if (length > 0) {
						// Float division avoids integer truncation: 1,000,000 of 4,000,000 bytes
						// gives 25, where int division would give 0 until the end.
						progress = (int) (((float) count / length) * 100);
						mHandler.sendEmptyMessage(DOWNLOAD);
					}
				}
				fos.close();
				is.close();
				conn.disconnect();
				// After a cancel, the dialog's button has already sent the result, so the thread
				// stays silent to avoid sending a second one.
				if (!cancelUpdate) {
					mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
				}
			} catch (Exception e) {
				Log.e(TAG, "downloadApk", e);
				if (!cancelUpdate) {
					mHandler.sendEmptyMessage(DOWNLOAD_FAILED);
				}
			}
		}
	}

	private void installApk() {
		// Even without a file, the caller still gets an outcome.
		if (!apkFile.exists()) {
			sendResult();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// The installer is another app. On N and later it gets a content address, which it can
		// read thanks to the grant flag added above.
		intent.setDataAndType(ApkFileProvider.getUri(mContext, apkFile), "application/vnd.android.package-archive");
		mContext.startActivity(intent);
		// Sent right after the installer is launched, without waiting for it to finish, so a
		// forced update asks the caller to exit at this point.
		sendResult();
	}
}
