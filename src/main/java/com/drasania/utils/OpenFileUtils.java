/*
 * Prepares a downloaded file for viewing and builds the Intent that opens it. openFile first calls
 * decodeAndCopyFile, which either decrypts the stored download or copies it. It then picks an
 * Intent by matching the returned name's suffix against string arrays in resources. PDF and video
 * open in in-app activities built from the static from field; other types use ACTION_VIEW with a
 * file Uri and a MIME type. Each constructor call overwrites from, so all instances share it.
 */
package com.drasania.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.drasania.common.BaseApplication;
import com.drasania.model.FileDownloadModel;
import com.drasania.mplcore.R;
import com.drasania.ui.MP_MyPDFViewActivity;
import com.drasania.ui.MP_VideoPlayActivity;

import java.io.File;

public class OpenFileUtils {
	Context ctx;
	FileDownloadModel file;
	//全局变量方便保存上下文时使用
	public static Activity from;
	
	/**
	 * ctx supplies the resources for suffix matching, while context becomes the static from used
	 * by the PDF and video Intents; from stays null until a constructor runs.
	 */
	public OpenFileUtils(Context ctx,FileDownloadModel file,Activity context){
		this.ctx=ctx;
		this.file=file;
		from=context;
	}

	/**
	 * The stored name is the hash of the file path plus the suffix after the last '.' in the file
	 * name, dot included, so the name must contain a '.'. Example: name "a.pdf" with path hash 42
	 * gives "42.pdf", read from DOWNLOAD_FILE_PATH + "42". openFile looks for the returned name
	 * under TEMPFILEPATH.
	 */
	public String decodeAndCopyFile(String chksum) {
		int pointNum=file.getFileName().lastIndexOf(".");
		String fileSuffix=file.getFileName().substring(pointNum);
		String fileName=file.getFilePath().hashCode()+fileSuffix;
		String inputfilePath=BaseApplication.DOWNLOAD_FILE_PATH+fileName;
		String fileNameNoSuffix = inputfilePath.substring(0, inputfilePath.lastIndexOf("."));
		File temp_path=new File(BaseApplication.TEMPFILEPATH);
		if(!temp_path.exists()){//文件夹不存在则创建
			temp_path.mkdirs();
		}
		// A missing or empty checksum, or one not starting with "1", means a plain copy. A leading
		// "1" means decryption, with the remaining characters passed as chksum2 alongside the
		// caller's chksum.
		if(file.getChecksum()==null||file.getChecksum().equals("")){
			DecodeUtils.copyFile(fileNameNoSuffix, fileName);
		}else if(file.getChecksum().startsWith("1")){
			String chksum2=file.getChecksum().substring(1);
			boolean isHeader = false;
			// Files of at most 466 bytes are read whole and decrypted with isHeader true. Larger
			// files have only their first and last 233 bytes read and decrypted with isHeader
			// false, then passed to saveFile with the size. Example: a 1000-byte file decrypts
			// bytes 0-232 and 767-999; above 466 bytes the two slices never overlap.
			if(file.getFileSize()<=466){
				isHeader = true;
				byte[] inputsbytes = DecodeUtils.getBytes(fileNameNoSuffix);
				DecodeUtils.decryptFile(inputsbytes, chksum, isHeader, fileName, chksum2);
			}else{
				byte[] head_bytes=DecodeUtils.getBytes(fileNameNoSuffix, 0, 233);
				head_bytes=DecodeUtils.decryptSplitFile(head_bytes, chksum, isHeader);
				byte[] rear_bytes=DecodeUtils.getBytes(fileNameNoSuffix, file.getFileSize()-233, 233);
				rear_bytes=DecodeUtils.decryptSplitFile(rear_bytes, chksum, isHeader);
				DecodeUtils.saveFile(head_bytes, rear_bytes, fileNameNoSuffix, fileName,file.getFileSize(),chksum2);
			}
		}else{
			DecodeUtils.copyFile(fileNameNoSuffix, fileName);
		}
		return fileName;
	}

	public Intent openFile(String chksum) {
		Intent intent = null;
		// Decoding runs before matching, so the suffix tested is the one kept in the generated
		// name.
		String originFileName=decodeAndCopyFile(chksum);
		/* 根据文件后缀选择打开方式 */
		String filePath = BaseApplication.TEMPFILEPATH + originFileName;
		// Categories are tested in this order and the first match wins; a suffix found in no array
		// leaves the result null.
		if (checkEndsWithInStringArray(originFileName,
				ctx.getResources().getStringArray(R.array.pdf))) {
			intent = getPdfFileIntent(filePath,
					originFileName);
		} else if (checkEndsWithInStringArray(originFileName, ctx
				.getResources().getStringArray(R.array.ppt))) {
			intent = getPptFileIntent(filePath);
		} else if (checkEndsWithInStringArray(originFileName, ctx
				.getResources().getStringArray(R.array.word))) {
			intent = getWordFileIntent(filePath);
		} else if (checkEndsWithInStringArray(originFileName, ctx
				.getResources().getStringArray(R.array.excel))) {
			intent = getExcelFileIntent(filePath);
		} else if (checkEndsWithInStringArray(originFileName, ctx
				.getResources().getStringArray(R.array.video))) {
			intent = getVideoFileIntent(filePath,
					originFileName);
		} else if (checkEndsWithInStringArray(originFileName, ctx
				.getResources().getStringArray(R.array.audio))) {
			intent = getAudioFileIntent(filePath);
		} else if (checkEndsWithInStringArray(originFileName, ctx
				.getResources().getStringArray(R.array.text))) {
			intent = getTextFileIntent(filePath, false);
		} else if (checkEndsWithInStringArray(originFileName, ctx
				.getResources().getStringArray(R.array.image))) {
			intent = getImageFileIntent(filePath);
		}
		return intent;
	}
	// 判断文件后缀是否在给定列表中
	private boolean checkEndsWithInStringArray(String checkItsEnd, String[] fileEndings) {
		boolean theValue = false;
		for (String aEnd : fileEndings) {
			if (checkItsEnd.endsWith(aEnd)) {
				theValue = true;
				break;
			}
		}
		return theValue;
	}

	/**
	 * Uses the static from as its context, so a constructor must have run first.
	 */
	public static Intent getPdfFileIntent(String filePath,  String name){
		Intent intent = new Intent(from, MP_MyPDFViewActivity.class);
		intent.putExtra("filepath", filePath);
		intent.putExtra("filename", name);
		return intent;
	}

	// Android获取一个用于打开图片文件的intent
	public static Intent getImageFileIntent(String param) {
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri = Uri.fromFile(new File(param));
		intent.setDataAndType(uri, "image/*");
		return intent;
	}

	// Android获取一个用于打开音频文件的intent
	public static Intent getAudioFileIntent(String param) {
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("oneshot", 0);
		intent.putExtra("configchange", 0);
		Uri uri = Uri.fromFile(new File(param));
		intent.setDataAndType(uri, "audio/*");
		return intent;
	}

	/**
	 * Like the PDF intent, this needs from to be set, and it passes the path and display name as
	 * extras.
	 */
	public static Intent getVideoFileIntent(String filePath, String name) {
		Intent intent = new Intent(from, MP_VideoPlayActivity.class);
		intent.putExtra("filepath", filePath);
		intent.putExtra("filename", name);
		return intent;
	}

	public static Intent getWordFileIntent(String param) {
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri = Uri.fromFile(new File(param));
		intent.setDataAndType(uri, "application/msword");
		return intent;
	}

	public static Intent getExcelFileIntent(String param) {
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri = Uri.fromFile(new File(param));
		intent.setDataAndType(uri, "application/vnd.ms-excel");
		return intent;
	}

	public static Intent getPptFileIntent(String param) {
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri = Uri.fromFile(new File(param));
		intent.setDataAndType(uri, "application/vnd.ms-powerpoint");
		return intent;
	}

	/**
	 * When paramBoolean is true, param is parsed as a Uri string; otherwise it is treated as a
	 * file path. openFile always passes false.
	 */
	public static Intent getTextFileIntent(String param, boolean paramBoolean) {
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.addCategory("android.intent.category.DEFAULT");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (paramBoolean) {
			Uri uri1 = Uri.parse(param);
			intent.setDataAndType(uri1, "text/plain");
		} else {
			Uri uri2 = Uri.fromFile(new File(param));
			intent.setDataAndType(uri2, "text/plain");
		}

		return intent;
	}
}
