/*
 * Static file utilities: reading a file's size or a block at an offset, splitting a size into
 * sections, gzip compression of bytes or a string, Base64 encoding, and removing old files from a
 * folder. A block read, then compressed, then encoded passes null along: a failed read returns
 * null, compressing null throws inside the try and returns null, and encoding returns null for
 * null. Failures are logged rather than thrown.
 */
package com.drasania.utils;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.util.zip.GZIPOutputStream;

public class FileHelper {
	private static final String TAG = "FileHelper";

	public static int getFileSize(String fileName) {
		int result = 0;
		try {
			File file = new File(fileName);
			if (file.exists()) {
				result = (int) file.length();
			} else {
				// A missing file, like any exception, yields 0.
				result = 0;
			}
		} catch (Exception e) {
			Log.d(TAG, "getFIleSize exception!");
		}

		return result;
	}

	public static byte[] getBlockBytes(String fileName, int startPos,
			int blockSize) {
		// The buffer is always blockSize long; if fewer bytes remain in the file, the rest of the
		// array stays zero.
		byte[] data = new byte[blockSize];
		try {
			RandomAccessFile raf = new RandomAccessFile(fileName, "r");
			raf.seek(startPos);
			raf.read(data, 0, blockSize);
			raf.close();
		} catch (Exception e) {
			Log.d(TAG, "getBlockBytes exception!");
			// Null on failure, for example when the file cannot be opened.
			data = null;
		}
		return data;
	}

	/**
	 * Same ceiling division as FileDownloadHelper: 250 in blocks of 100 gives 3 sections.
	 */
	public static int getFileSections(int fileSize, int blockSize) {
		int result = 0;
		int temp = (int) (fileSize / blockSize);
		if (fileSize == (blockSize * temp)) {
			result = temp;
		} else {
			result = temp + 1;
		}
		return result;
	}

	public static int getFileSectionSize(int fileSize, int blockSize,
			int section) {
		int result = 0;

		int sections = getFileSections(fileSize, blockSize);

		if (section != (sections - 1)) {
			result = blockSize;
		} else {
			result = (fileSize - (section * blockSize));
		}
		return result;
	}

	public static String getBase64String(byte[] data) {
		// Null passes through without encoding.
		return data == null ? null : OFUtils.Base64Encode(data);
	}

	public static byte[] getGZipBytes(byte[] data) {
		byte[] result = null;
		try {
			ByteArrayOutputStream ms = new ByteArrayOutputStream();
			GZIPOutputStream gs = new GZIPOutputStream(ms);
			gs.write(data);
			// finish writes the gzip trailer into ms before its bytes are taken; without it the
			// compressed output would be incomplete.
			gs.finish();
			gs.close();
			result = ms.toByteArray();
			ms.close();
		} catch (Exception e) {
			Log.d(TAG, "getGZipBytes exception!");
		}
		return result;
	}

	public static String getGZipString(String str) {
		String result = null;
		try {
			ByteArrayOutputStream ms = new ByteArrayOutputStream();
			GZIPOutputStream gs = new GZIPOutputStream(ms);
			// ISO-8859-1 maps each byte to one char and back, so the compressed bytes survive
			// being held in a String.
			gs.write(str.getBytes("ISO-8859-1"));
			gs.finish();
			gs.close();
			result = ms.toString("ISO-8859-1");
			ms.close();
		} catch (Exception e) {
			Log.d(TAG, "getGZipString exception!");
		}
		return result;
	}

	public static void clearImageFolder(int maxDays, String imageFolder) {
		try {
			File imagefolder = new File(imageFolder);
			// listFiles returns null when the folder is missing or not a directory, which skips
			// the loop.
			File[] images = imagefolder.listFiles();
			if (images != null) {

				for (int i = 0; i < images.length; i++) {
					Long createDate = images[i].lastModified();
					// The long literal keeps the product in long arithmetic; maxDays 7 gives
					// 604,800,000 ms, and files last modified longer ago than that are deleted.
					if ((System.currentTimeMillis() - createDate) > 1000L * 60
							* 60 * 24 * maxDays) {
						images[i].delete();
					}
				}
			}
		} catch (Exception e) {

		}
	}

}
