/*
 * Writes downloaded byte blocks into a file in the application's download directory at a given
 * offset, and splits a file size into fixed-size sections.
 */
package com.drasania.utils;

import android.util.Log;

import com.drasania.common.BaseApplication;

import java.io.File;
import java.io.RandomAccessFile;

public class FileDownloadHelper {
	private static final String TAG = "FileDownloadHelp";

	/**
	 * Returns true without writing when data is null, and false only if creating or writing
	 * throws. Each block goes at startPos, so blocks can be written in any order.
	 */
	public static boolean saveBlockBytes(String fileName, String path,
			int startPos, byte[] data, int blockSize) {
		if (data != null) {
			try {
				final File courseware_path = new File(
						BaseApplication.DOWNLOAD_FILE_PATH);
				if (!courseware_path.exists())// 文件夹是否存在
				{
					courseware_path.mkdirs();// 生成文件夹
				}
				// the stored file is named after the hash of its source path
				String name = "" + path.hashCode();
				String filepath = BaseApplication.DOWNLOAD_FILE_PATH + name;

				File f = new File(filepath);
				if (!f.exists()) {
					f.createNewFile();
				}
				RandomAccessFile raf = new RandomAccessFile(f, "rw");
				raf.seek(startPos);
				raf.write(data, 0, data.length);
				raf.close();
			} catch (Exception e) {
				Log.d(TAG, "getBlockBytes exception!");
				return false;
			}
		}
		return true;
	}

	/**
	 * This is ceiling division: 250 bytes in blocks of 100 gives temp 2, and 200 differs from 250,
	 * so the result is 3. A blockSize of zero throws ArithmeticException.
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

	/**
	 * Every section but the last gets a full block and the last gets the remainder: 250 bytes,
	 * block 100, section 2 gives 50.
	 */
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

}
