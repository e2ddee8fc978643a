/*
 * Downloads a file in one or more sections. Each request is submitted to the HTTP task pool with
 * downloadhandler as its listener. Each finished section is written at the current offset before
 * the next one is requested. Progress, success and interrupt events go straight to the caller's
 * msgHandler. startDownloadFile must be called first, because it sets the path and offset that
 * every request reads.
 */
package com.drasania.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.drasania.http.FileHttpEngine;
import com.drasania.http.HttpTaskPool;

import java.util.concurrent.RunnableFuture;

public class FileDownloadManager {
	public static final int MSG_DOWNLOAD_SUCCESS = 1;
	public static final int MSG_DOWNLOAD_CANCEL = 2;
	public static final int MSG_DOWNLOAD_INTERRUPT = 3;
	public static final int MSG_DOWNLOAD_PROCESS = 4;

	/**
	 * Bytes per request. It starts at 60 KiB and the constructor changes it by network type.
	 */
	private int section_blocksize = 1024 * 60;
	private int totalsections = 1;
	private int sectionindex = 0;
	private String path = null;
	private String fileName;
	private int startpos = 0;
	private int fileSize = 0;
	private int downloadfileSize = 0;
	private Activity ctx;
	/**
	 * This field is static, so it holds the future of the latest request from any instance.
	 */
	public static RunnableFuture<String> rf = null;
	/**
	 * While this is true, downloadhandler ignores every message. Each new request sets it back to
	 * false.
	 */
	public boolean cancel = false;
	private Handler msgHandler = null;
	private boolean isSplit = false;

	public FileDownloadManager(Activity ctx, Handler msgHandler, int fileSize) {
		this.ctx = ctx;
		this.msgHandler = msgHandler;
		if (NetWorkHelper.isWifi(ctx)) {
			section_blocksize = 1024 * 1000;
		}
		// This check runs after the Wi-Fi check, so 400 KiB wins if both checks report true.
		if (NetWorkHelper.is3G(ctx)) {
			section_blocksize = 1024 * 400;
		}
		this.fileSize = fileSize;
	}

	@SuppressLint("HandlerLeak")
	private Handler downloadhandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (!cancel) {
				if (msg.what == MSG_DOWNLOAD_SUCCESS) {
					// For a non-final section, the block is saved and the offset moves on by one
					// block before the next request. For example, with 1,024,000-byte blocks,
					// offset 0 becomes 1,024,000.
					if (sectionindex != (totalsections - 1)) {
						byte[] resp = (byte[]) msg.getData().get("resp");
						if (!FileDownloadHelper.saveBlockBytes(fileName, path,
								startpos, resp, section_blocksize)) {
							sendMSG(MSG_DOWNLOAD_INTERRUPT);
							return;
						}
						sectionindex = sectionindex + 1;
						startpos = startpos + section_blocksize;
						sendMSG(MSG_DOWNLOAD_PROCESS);
						senddownloadFile();
					} else {
						byte[] resp = (byte[]) msg.getData().get("resp");
						if (!FileDownloadHelper.saveBlockBytes(
								fileName,
								path,
								startpos,
								resp,
								(fileSize - startpos))) {
							sendMSG(MSG_DOWNLOAD_INTERRUPT);
							return;
						}
						startpos = fileSize;
						sendMSG(MSG_DOWNLOAD_SUCCESS);
					}
				} else if (msg.what == MSG_DOWNLOAD_CANCEL) {
					sendMSG(MSG_DOWNLOAD_INTERRUPT);
				} else if (msg.what == MSG_DOWNLOAD_PROCESS) {

				} else if (msg.what == MSG_DOWNLOAD_INTERRUPT) {
					int handler_type = (Integer) msg.getData().get(
							"handler_type");
					int contentLength = (Integer) msg.getData().get(
							"contentLength");
					int process = (Integer) msg.getData().get("process");
					// Gives the percentage of the whole span: startpos 1000, process 500 and
					// contentLength 1000 give 1500*100/2000 = 75.
					int p = (startpos + process) * 100
							/ (startpos + contentLength);
					sendProcessMSG(MSG_DOWNLOAD_PROCESS, handler_type, p,
							(startpos + process));
				}
			}
		}
	};

	public void startDownloadFile(String path, String fileName, int startpos) {
		this.path = path;
		this.fileName = fileName;
		this.startpos = startpos;
		// Both branches leave the number of bytes remaining after startpos.
		if (startpos == 0) {
			downloadfileSize = fileSize;
		} else {
			downloadfileSize = fileSize - startpos;
		}
		// The section count is recomputed only in split mode. For example, 3,000,000 bytes in
		// 1,024,000-byte blocks gives 3.
		if (isSplit)
			totalsections = FileDownloadHelper.getFileSections(downloadfileSize,
					section_blocksize);
		if (totalsections == 1)
			isSplit = false;
		sendMSG(MSG_DOWNLOAD_PROCESS);
		senddownloadFile();
	}

	private void senddownloadFile() {
		cancel = false;
		// Each call builds a new engine from the current startpos, so callers must advance the
		// offset first.
		FileHttpEngine fileHttpEngine = new FileHttpEngine(path, "", "GET",
				startpos, section_blocksize, fileSize, isSplit, ctx);
		fileHttpEngine.setHttpListener(downloadhandler);
		rf = HttpTaskPool.getInstance().submit(fileHttpEngine);
	}

	private void sendMSG(int what) {
		Message msg = new Message();
		msg.what = what;
		Bundle data = new Bundle();
		data.putString("path", path);
		data.putInt("startpos", startpos);
		data.putString("filename", fileName);
		data.putInt("filesize", fileSize);
		msg.setData(data);
		// dispatchMessage runs the caller's handler at once on this thread instead of queuing the
		// message.
		msgHandler.dispatchMessage(msg);
	}

	private void sendProcessMSG(int what, int handler_type, int process,
			int startPos) {
		Message msg = new Message();
		msg.what = what;
		Bundle data = new Bundle();
		data.putInt("handler_type", handler_type);
		data.putInt("p", process);
		data.putString("path", path);
		// The byte offset is reported only when the download is not split.
		if (!isSplit)
			data.putInt("startpos", startPos);
		msg.setData(data);
		msgHandler.dispatchMessage(msg);
	}

}
