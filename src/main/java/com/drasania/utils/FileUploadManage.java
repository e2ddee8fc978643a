/*
 * Uploads a local file in sections, each read at an offset, gzip-compressed, Base64-encoded and
 * sent as one POST, while a transparent dialog shows the percentage done. startUploadFile sizes
 * the upload and sends the current section. Each success reply is parsed into HttpMsg's shared
 * status fields, and status "0" moves startpos and sectionindex to the next section or finishes. A
 * cancel reply from the engine resends the same section until retryCount runs out, then reports an
 * interrupt. Reports reach the caller's msgHandler synchronously through dispatchMessage.
 */
package com.drasania.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.drasania.common.SettingsModel;
import com.drasania.common.UserModel;
import com.drasania.http.HttpEngine;
import com.drasania.http.HttpMsg;
import com.drasania.http.HttpTaskPool;
import com.drasania.http.request.MPContent_Request;
import com.drasania.http.request.RequestCommon;
import com.drasania.http.response.MPCResponse;
import com.drasania.mpcontentcore.R;
import com.drasania.view.MyToast;
import com.drasania.view.MyTransparentDialog;

import java.io.File;

public class FileUploadManage {
	public static final int MSG_UPLOAD_SUCCESS = 1;
	public static final int MSG_UPLOAD_CANCEL = 2;
	public static final int MSG_UPLOAD_INTERRUPT = 3;
	public static final int MSG_UPLOAD_PROCESS = 4;

	/**
	 * Default 5 KB; 50 KB on Wi-Fi, 30 KB on 3G, and the 3G check runs last, so it wins if both
	 * report true.
	 */
	private int section_blocksize = 1024 * 5;
	private int totalsections = 1;
	private int sectionindex = 0;
	private String fileshareid = null;
	private String fileName;
	private int startpos = 0;
	private int fileSize = 0;
	private int uploadfileSize = 0;
	private Activity ctx;
	private Dialog g_waitBar = null;
	public boolean cancel = false;
	private Handler msgHandler = null;
	/**
	 * Retries left for the current section; reset to 3 after each accepted section.
	 */
	private int retryCount = 3;

	public FileUploadManage(Activity ctx, Handler msgHandler) {
		this.ctx = ctx;
		this.msgHandler = msgHandler;
		if (NetWorkHelper.isWifi(ctx)) {
			section_blocksize = 1024 * 50;
		}
		if (NetWorkHelper.is3G(ctx)) {
			section_blocksize = 1024 * 30;
		}
	}

	public void startUploadFile(String fileName, String fileshareid,
			int startpos) {
		// A missing file sends no request and reports success at once, with fileSize 0.
		boolean isExits = new File(fileName).exists();
		this.fileName = fileName;
		this.fileshareid = fileshareid;
		this.startpos = startpos;

		if (isExits) {
			fileSize = FileHelper.getFileSize(fileName);
			if (startpos == 0)
				uploadfileSize = fileSize;
			else
				uploadfileSize = fileSize - startpos;

			// For example, 120,000 bytes in 51,200-byte blocks gives 3 sections, the last one
			// 17,600 bytes.
			totalsections = FileHelper.getFileSections(uploadfileSize,
					section_blocksize);

			showUploadWaitBar();
			sendMSG(MSG_UPLOAD_PROCESS);
			setWaitBarMsg(getUploadingProcessTitle(startpos, fileSize));
			senduploadFile(sectionindex);
		} else {
			fileSize = 0;
			sendMSG(MSG_UPLOAD_SUCCESS);
		}
	}

	private void resetRertyCount() {
		retryCount = 3;
	}

	private void showUploadWaitBar() {
		g_waitBar = new MyTransparentDialog(ctx, ctx
				.getString(R.string.psi_uploading));
		g_waitBar
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface arg0) {
						// Cancelling the dialog sets cancel, so uploadhandler ignores all later
						// replies; the caller is told MSG_UPLOAD_CANCEL.
						cancel = true;
						sendMSG(MSG_UPLOAD_CANCEL);
					}
				});
		g_waitBar.show();
	}

	private void setWaitBarMsg(String msg) {
		((MyTransparentDialog) g_waitBar).setMessage(msg);
	}

	@SuppressLint("HandlerLeak")
	private Handler uploadhandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (!cancel) {
				if (msg.what == MSG_UPLOAD_SUCCESS) {
					// 读取本块上传的应答(st/msg)，不沿用上一次请求留下的结果
					MPCResponse.parseUploadFileResultResponseFromJson(ctx, msg.getData().getByteArray("resp"));
					// Status "0" means the server accepted this section.
					if ((HttpMsg.response_st != null)
							&& ("0".equals(HttpMsg.response_st))) {
						resetRertyCount();
						if (sectionindex != (totalsections - 1)) {
							sectionindex = sectionindex + 1;
							// Each accepted section moves the offset by a full block; only the
							// last section can be shorter.
							startpos = startpos + section_blocksize;
							sendMSG(MSG_UPLOAD_PROCESS);
							setWaitBarMsg(getUploadingProcessTitle(startpos,
									fileSize));
							senduploadFile(sectionindex);
						} else {
							// Setting startpos to fileSize makes the title read 100% and the
							// success bundle carry the full size.
							startpos = fileSize;
							setWaitBarMsg(getUploadingProcessTitle(startpos,
									fileSize));
							g_waitBar.dismiss();
							sendMSG(MSG_UPLOAD_SUCCESS);
						}
					} else if ((HttpMsg.response_msg != null)
							&& (!"".equals(HttpMsg.response_msg))) {
						// A rejected section with a server message shows that message and stops
						// the upload without notifying msgHandler.
						g_waitBar.dismiss();
						MyToast.makeText(ctx, HttpMsg.response_msg,
								0).show();
					} else {
						g_waitBar.dismiss();
						MyToast.makeText(ctx, R.string.network_error,
								0).show();
					}
				} else if (msg.what == MSG_UPLOAD_CANCEL) {
					// A cancel reported by the engine is retried on the same section; with the
					// default of 3, three retries run before the interrupt is reported.
					if (retryCount > 0) {
						retryUpload();
					} else {
						g_waitBar.dismiss();
						MyToast.makeText(ctx, R.string.network_error,
								0).show();
						sendMSG(MSG_UPLOAD_INTERRUPT);
					}
				}
			}
		}
	};

	private void retryUpload() {
		retryCount--;
		// Called only when retryCount was above 0, so after the decrement this check holds and the
		// section is resent.
		if (retryCount >= 0) {
			senduploadFile(sectionindex);
		}
	}

	private void senduploadFile(int index) {
		cancel = false;
		// The size comes from uploadfileSize, so index counts sections from this upload's starting
		// offset and only the last one gets the remainder.
		int blocksize = FileHelper.getFileSectionSize(uploadfileSize,
				section_blocksize, index);
		// Read, compress, then encode; a failure at any step leaves content null.
		String content = FileHelper.getBase64String(FileHelper
				.getGZipBytes(FileHelper.getBlockBytes(fileName, startpos,
						blocksize)));
		RequestCommon requestCommon = new RequestCommon(HttpMsg.applid,
				"android", "v1.0", "0");
		String serviceUrl = SettingsModel.instance.getService_Url();
		// The request carries the user id, file name, full file size, offset, section size and
		// encoded content, and replies go to uploadhandler.
		HttpEngine httpEngine = new HttpEngine(serviceUrl,
				MPContent_Request.getPSIUploadOutletImageFleJson_Request(
						UserModel.instance.getAutoId(), fileName, fileSize,
						"jpg", null, fileshareid, startpos, blocksize, content,
						requestCommon), "POST", ctx);
		httpEngine.setHttpListener(uploadhandler);
		HttpTaskPool.getInstance().submit(httpEngine);
	}

	private void sendMSG(int what) {
		Message msg = new Message();
		msg.what = what;
		Bundle data = new Bundle();
		data.putString("fileshareid", fileshareid);
		data.putInt("startpos", startpos);
		data.putString("filename", fileName);
		data.putInt("filesize", fileSize);
		msg.setData(data);
		msgHandler.dispatchMessage(msg);
	}

	private String getUploadingProcessTitle(int done, int total) {
		String title = ctx.getString(R.string.file_uploading_process);
		// Replaces the "xxx" placeholder with the percent, e.g. 51,200 of 120,000 gives 5,120,000
		// / 120,000 = 42; a total of 0 gives 0 and avoids division by zero.
		return title.replace("xxx", "" + (total > 0 ? (done * 100) / total : 0));
	}

	/**
	 * @return the retryCount
	 */
	public int getRetryCount() {
		return retryCount;
	}

	/**
	 * @param retryCount
	 *            the retryCount to set
	 */
	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

}
