/*
 * Static helpers for date text, network checks and prompts, string splitting and replacement,
 * Base64, and camera photos. The date helpers build a new US-locale formatter for each call and
 * return null instead of throwing on bad input. The photo helpers form a chain of decodeFile,
 * zoomBitmap, addCaptureSignature and saveFile, and each one passes a null bitmap through or stops
 * on it. The network helpers read the active connection from the system connectivity service.
 */
package com.drasania.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.drasania.mplcore.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class OFUtils {

	private static final String TAG = "OFUtils";

	private static final String DATE_FORMAT = "yyyy-MM-dd";
	private static final String DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
	private static final String DATETIME_MINUTE_FORMAT = "yyyy-MM-dd HH:mm";
	// 拍照文件名中使用的时间
	private static final String CAPTURE_FORMAT = "yyyyMMddHHmmss";

	/**
	 * A new SimpleDateFormat for each call means no formatter instance is shared between threads;
	 * Locale.US keeps the digits ASCII.
	 */
	private static String format(Date date, String pattern) {
		return new SimpleDateFormat(pattern, Locale.US).format(date);
	}

	private static Date parse(String str, String pattern) {
		if (str == null) {
			return null;
		}
		try {
			// parse reads from the start of the text and may ignore trailing text, so a date-time
			// string also parses with the date-only pattern; text that does not match gives null.
			return new SimpleDateFormat(pattern, Locale.US).parse(str.trim());
		} catch (ParseException e) {
			return null;
		}
	}

	// yyyy-MM-dd
	public static String getCurrentDate() {
		return format(new Date(), DATE_FORMAT);
	}

	// yyyy-MM-dd HH:mm:ss
	public static String getCurrentDateTime() {
		return format(new Date(), DATETIME_FORMAT);
	}

	// yyyyMMddHHmmss
	public static String getCaptureDateTime() {
		return format(new Date(), CAPTURE_FORMAT);
	}

	// 照片水印上的拍照时间
	public static String getCaptureWaterMarkDateTime() {
		return format(new Date(), DATETIME_FORMAT);
	}

	// yyyy-MM-dd HH:mm
	public static String getFormatDateTime(Date date) {
		return format(date, DATETIME_MINUTE_FORMAT);
	}

	public static String getFormatDateTime(String dateTime) {
		Date date = getDateTimeFromString(dateTime);
		// Text that cannot be parsed comes back unchanged; parsed values lose their seconds.
		return date == null ? dateTime : getFormatDateTime(date);
	}

	// 解析yyyy-MM-dd HH:mm:ss或yyyy-MM-dd HH:mm，失败返回null
	public static Date getDateTimeFromString(String dateTime) {
		// A string without seconds fails the first pattern, so the minute pattern is tried next.
		Date date = parse(dateTime, DATETIME_FORMAT);
		if (date == null) {
			date = parse(dateTime, DATETIME_MINUTE_FORMAT);
		}
		return date;
	}

	// 解析yyyy-MM-dd，失败返回null
	public static Date getDateFromString(String date) {
		return parse(date, DATE_FORMAT);
	}

	// 取给定日期之前days天的日期 yyyy-MM-dd
	public static String getBeforeDate(String dateTime, int days) {
		Date date = getDateFromString(dateTime);
		if (date == null) {
			return null;
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// Calendar.add crosses month and year boundaries, e.g. 5 days before the 3rd lands in the
		// previous month; a negative days value moves forward.
		calendar.add(Calendar.DAY_OF_MONTH, -days);
		return format(calendar.getTime(), DATE_FORMAT);
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Only an active network that reports itself connected counts.
		return info != null && info.isConnected();
	}

	// 通讯失败后检查网络：网络已连接时提示，未连接时提示打开网络设置
	public static void checkNetworkInfo(final Context context) {
		// A connected network gets only a toast; otherwise a dialog offers to open the wireless
		// settings.
		if (isNetworkAvailable(context)) {
			Toast.makeText(context, R.string.msg_network_connected, Toast.LENGTH_SHORT).show();
			return;
		}
		new AlertDialog.Builder(context)
				.setTitle(R.string.simpledialog_title)
				.setMessage(R.string.network_error)
				.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
						// The new-task flag lets the settings screen start from a context that is
						// not an Activity.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				})
				.setNegativeButton(R.string.button_cancel, null)
				.show();
	}

	// 只有一个按钮的提示框
	public static void showSimpleDialog(Context context, String title, String message, int buttonTextId) {
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(buttonTextId, null)
				.show();
	}

	// 按分隔符（非正则）拆分字符串，字符串为空时返回null
	public static String[] breakStr2Array(String str, String separator) {
		// Null or empty input gives null, not an empty array.
		if (str == null || str.equals("")) {
			return null;
		}
		// The first pass counts separators that do not overlap, and the parts number one more than
		// the matches, e.g. a::b::c with :: gives 3.
		int count = 1;
		int index = str.indexOf(separator);
		while (index != -1) {
			count++;
			index = str.indexOf(separator, index + separator.length());
		}
		String[] strs = new String[count];
		int start = 0;
		for (int i = 0; i < count - 1; i++) {
			index = str.indexOf(separator, start);
			strs[i] = str.substring(start, index);
			start = index + separator.length();
		}
		// The text after the last separator is always the final part, so a trailing separator
		// yields an empty last element, e.g. a, gives a and an empty string.
		strs[count - 1] = str.substring(start);
		return strs;
	}

	public static String replaceString(String str, String oldStr, String newStr) {
		if (str == null || oldStr == null || oldStr.equals("")) {
			// An empty oldStr would match between every pair of characters, so the input is
			// returned unchanged; a null newStr deletes the matches.
			return str;
		}
		return str.replace(oldStr, newStr == null ? "" : newStr);
	}

	public static String Base64Encode(byte[] data) {
		// NO_WRAP keeps the output on one line with no line breaks.
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	/**
	 * 读取图片，按目标尺寸缩小采样
	 * @param restoreRotation 是否按照片的EXIF信息还原方向
	 */
	public static Bitmap decodeFile(String path, int destWidth, int destHeight, boolean restoreRotation) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		// This pass reads only the dimensions; a missing or undecodable file leaves them
		// non-positive, and the method returns null.
		BitmapFactory.decodeFile(path, bounds);
		if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
			return null;
		}
		int longSide = Math.max(bounds.outWidth, bounds.outHeight);
		int shortSide = Math.min(bounds.outWidth, bounds.outHeight);
		int destLong = Math.max(destWidth, destHeight);
		int destShort = Math.min(destWidth, destHeight);
		int scale = 1;
		// The scale doubles while both halved sides still meet the target's long and short sides,
		// so orientation does not matter and the result never falls below the target; e.g.
		// 3264x2448 into 480x800 gives scale 4, which is 816x612.
		while (longSide / (scale * 2) >= destLong && shortSide / (scale * 2) >= destShort) {
			scale *= 2;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = scale;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap != null && restoreRotation) {
			// The matrix comes from the image's stored orientation; null means no rotation is
			// applied.
			Matrix matrix = CommonMethod.getRestoreMatrixOfImage(path);
			if (matrix != null) {
				Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				// createBitmap can return the same instance, and that one must not be recycled.
				if (rotated != bitmap) {
					bitmap.recycle();
				}
				bitmap = rotated;
			}
		}
		return bitmap;
	}

	// 等比缩小到目标尺寸以内，不放大
	public static Bitmap zoomBitmap(Bitmap bitmap, int destWidth, int destHeight) {
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth(), height = bitmap.getHeight();
		// The smaller ratio keeps the aspect ratio, e.g. 816x612 into 480x800 gives 0.588 and
		// 480x360.
		float scale = Math.min((float) destWidth / width, (float) destHeight / height);
		// A bitmap that already fits is returned as it is and never enlarged.
		if (scale >= 1) {
			return bitmap;
		}
		// Math.max keeps each side at least one pixel.
		int finalWidth = Math.max(1, Math.round(width * scale));
		int finalHeight = Math.max(1, Math.round(height * scale));
		return Bitmap.createScaledBitmap(bitmap, finalWidth, finalHeight, true);
	}

	// 在照片右下角画上拍照时间等签名
	public static Bitmap addCaptureSignature(Bitmap bitmap, String signature, int color) {
		if (bitmap == null || signature == null || signature.equals("")) {
			return bitmap;
		}
		// Drawing needs a mutable copy, so the input bitmap is left unchanged.
		Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(result);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(color);
		// The text size is one twenty-fourth of the short side with a minimum of 12, e.g. 15 for
		// 480x360; the margin is half of that.
		paint.setTextSize(Math.max(12f, Math.min(result.getWidth(), result.getHeight()) / 24f));
		paint.setShadowLayer(1f, 1f, 1f, Color.BLACK);
		float margin = paint.getTextSize() / 2;
		// The text is right-aligned at the margin, but clamped so text wider than the image starts
		// at the left margin.
		float x = Math.max(margin, result.getWidth() - paint.measureText(signature) - margin);
		float y = result.getHeight() - margin;
		canvas.drawText(signature, x, y, paint);
		return result;
	}

	// 以JPEG格式保存图片
	public static void saveFile(Bitmap bitmap, String fileName) {
		if (bitmap == null || fileName == null) {
			return;
		}
		FileOutputStream out = null;
		try {
			File file = new File(fileName);
			File parent = file.getParentFile();
			if (parent != null && !parent.exists()) {
				// Missing parent folders are created first; write errors are only logged, so the
				// caller is not told of a failure.
				parent.mkdirs();
			}
			out = new FileOutputStream(file);
			// The image is always written as JPEG at quality 90, whatever extension the file name
			// has.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
		} catch (IOException e) {
			Log.e(TAG, "saveFile " + fileName + " failed", e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
