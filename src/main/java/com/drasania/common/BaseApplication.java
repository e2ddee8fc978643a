/*
 * Application base class that stores itself in a static field at startup and offers helpers for
 * reading assets, raw resources and manifest meta-data, for copying, splicing and hashing files,
 * and for building a device identifier. Many methods are empty or return fixed values so a
 * subclass can supply login, push, GPS and download behaviour. copyFile and decodeFile write under
 * the static TEMPFILEPATH, which must name a writable directory before they run. loadServerUrl
 * needs SettingsModel.instance to exist.
 */
package com.drasania.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.UUID;

public class BaseApplication extends Application {

	public static String DOWNLOAD_FILE_PATH;

	public static String TEMPFILEPATH;

	public static String CACHE_PATH;
	public static String IMAGE_BASE_PATH;

	public static String DBPATH;

	/**
	 * Assigned in onCreate, so static callers see null until the framework has created the
	 * application.
	 */
	public static BaseApplication instance = null;
	public static BaseSQLiteHelper dbHelper = null;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;

	}

	// 供子类重写的空方法
	public void setAppLanguage() {
	};

	public void createDB(String userID) {
	};

	public void resumePush() {
	};

	public void setPushAlias() {
	};

	public void showNotifyMsg() {
	};

	public void CancelNotifyMsg() {
	};

	/**
	 * A server_url entry in the manifest meta-data replaces the stored service URL.
	 * SettingsModel.save writes every field, so SettingsModel.instance must be constructed and
	 * normally loaded first, or other stored settings get overwritten with in-memory initial
	 * values.
	 */
	public void loadServerUrl() {
		String service_Url = getMetaDataValueFromAppByKey("server_url");
		if (service_Url != null) {
			SettingsModel.instance.setService_Url(service_Url);
			SettingsModel.instance.save();
		}
	}

	public void startGPS() {
	};

	public void closeGPS() {
	};

	public String longitude;
	public String latitude;

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	/**
	 * Sizes the buffer from available(), reads once and decodes the bytes as UTF-8. Any failure,
	 * such as a missing asset, returns null rather than an empty string. getStringFromRaw below
	 * works the same way for a raw resource ID.
	 */
	public String getStringFromAssets(String fileName) {
		String Result = "";
		try {
			InputStream inputReader = getAssets().open(fileName);
			byte[] buffer = new byte[inputReader.available()];
			inputReader.read(buffer);
			Result = new String(buffer, "UTF-8");
			inputReader.close();

		} catch (Exception e) {
			Result = null;
		}
		return Result;
	}

	public String getStringFromRaw(int ID) {
		String Result = "";
		try {
			InputStream inputReader = getResources().openRawResource(ID);
			byte[] buffer = new byte[inputReader.available()];
			inputReader.read(buffer);
			Result = new String(buffer, "UTF-8");
			inputReader.close();

		} catch (Exception e) {
			Result = null;
		}

		return Result;
	}

	/**
	 * 将文件输出为byte[]
	 * 
	 * @param fileN
	 * @return
	 */
	public byte[] getBytesFromFile(String fileN) {
		// Reads the whole file into memory in 1024-byte chunks. A missing or unreadable file is
		// caught as IOException and gives null.
		byte[] out = null;
		FileInputStream in = null;
		BufferedInputStream bis = null;
		try {
			int size = 1024, len = -1, i = 0;
			in = new FileInputStream(fileN);
			bis = new BufferedInputStream(in, size);
			byte[] temp = new byte[size];
			ByteArrayOutputStream out_stream = new ByteArrayOutputStream();
			while ((len = bis.read(temp)) > 0) {
				out_stream.write(temp, i, len);
			}
			out = out_stream.toByteArray();
			if (bis != null) {
				bis.close();
			}
			if (out_stream != null) {
				out_stream.close();
				out_stream = null;
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
		return out;
	}

	/**
	 * 输出文件部份内容的流
	 * 
	 * @param fileName
	 * @return
	 */
	public byte[] getBytesFromFile(String fileName, int offset, int length) {

		// Skips offset bytes, then reads up to length bytes one at a time and stops at end of
		// file: offset 10 and length 5 on a 12-byte file return the two bytes at positions 10 and
		// 11. Open or read failures give null.
		byte[] out = null;
		try {
			File file = new File(fileName);
			FileInputStream fis = new FileInputStream(file);
			ByteArrayOutputStream bos = new ByteArrayOutputStream(233);
			fis.skip(offset);
			for (int i = 0; i < length; i++) {
				int n = fis.read();
				if (n == -1) {
					break;
				}
				bos.write(n);
			}
			fis.close();
			out = bos.toByteArray();
			bos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return out;
	}

	/**
	 * 将SD卡上的某文件copy到缓存目录
	 * 
	 * @param sdCardFilePath
	 * @return
	 */
	public File copyFile(String sdCardFilePath, String copyFileName) {
		// Errors are only printed, so the returned File always names the target path even when the
		// copy failed. Its logged length is then 0 or partial.
		InputStream inputStream = null;
		FileInputStream fis = null;
		FileOutputStream fos = null;
		try {
			// 找到文件
			File filein = new File(sdCardFilePath);
			inputStream = new FileInputStream(filein);
			fis = (FileInputStream) inputStream;
			fos = new FileOutputStream(TEMPFILEPATH + "/" + copyFileName);
			byte[] temp = new byte[1024];
			while (true) {
				int len = fis.read(temp);
				if (len == -1) {
					break;
				}
				fos.write(temp, 0, len);
			}
			fos.flush();
			fis.close();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		File dcfile = new File(TEMPFILEPATH + "/" + copyFileName);
		long lenoff = dcfile.length();
		Log.e("length", new Long(lenoff).toString());
		return dcfile;
	}

	/**
	 * 保存文件
	 * 
	 * @param mp4Content
	 * @param saveFilePath
	 * @return
	 */
	public File saveFile(byte[] mp4Content, String saveFilePath) {
		// Replaces any existing file. Like copyFile, it returns a File for the path whether or not
		// the write succeeded.
		File fout = null;
		FileOutputStream fos = null;
		try {
			File f = new File(saveFilePath);
			if (f.exists()) {
				f.delete();
			}
			fos = new FileOutputStream(saveFilePath);
			fos.write(mp4Content);
			fos.flush();
			fos.close();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// 找到文件
		fout = new File(saveFilePath);
		long lenoff = fout.length();
		Log.e("length", new Long(lenoff).toString());

		return fout;
	}

	/**
	 * 得到当前文件的MD5
	 * 
	 * @param file
	 * @return
	 */
	public String getFileMD5(File file) {
		// Returns null for anything that is not an existing regular file, and also when reading or
		// hashing fails.
		String value = null;
		if (file.isFile()) {
			MessageDigest digest = null;
			FileInputStream in = null;
			byte buffer[] = new byte[1024];
			int len;
			try {
				digest = MessageDigest.getInstance("MD5");
				in = new FileInputStream(file);
				while ((len = in.read(buffer, 0, 1024)) != -1) {
					digest.update(buffer, 0, len);
				}
				in.close();
				// The digest becomes a positive BigInteger, and %032x keeps leading zeros: a
				// digest starting with byte 0x0f prints as 0f... rather than as a 31-digit string.
				BigInteger bigInt = new BigInteger(1, digest.digest());
				value = String.format("%032x", bigInt);
			} catch (Exception e) {
				e.printStackTrace();
				return value;
			}
		}
		return value;
	}

	/**
	 * 拼接成一个新的文件
	 * 
	 * @return
	 */
	public File decodeFile(byte[] newFileHeadBytes, byte[] newFileFootBytes,
			String simpleBuyUrl, String savefileName, int mp4FormId,
			String cryptToken) {
		// Writes newFileHeadBytes, then a middle slice of the file at path simpleBuyUrl, then
		// newFileFootBytes into TEMPFILEPATH/savefileName. Null or empty parts are skipped. Any
		// exception gives null and may leave a partial file behind.
		File retFile = null;
		try {
			InputStream is = null;
			String newFileName = TEMPFILEPATH + "/" + savefileName;
			File f2 = new File(newFileName);
			if (f2.exists()) {
				f2.delete();
			}
			FileOutputStream fos = new FileOutputStream(newFileName);
			if (newFileHeadBytes != null && newFileHeadBytes.length > 0) {
				fos.write(newFileHeadBytes);
				fos.flush();
			}
			if (simpleBuyUrl != null && !simpleBuyUrl.equals("")) {
				File fin = new File(simpleBuyUrl);
				is = new FileInputStream(fin);
				byte[] bytes = new byte[1024];// 1k
				// 源文件开头的233字节和末尾的233字节不拷贝
				int content_size = mp4FormId - 466;
				// mp4FormId is taken as the source length. For 3000, content_size is 2534 and
				// count is 2, so 2048 bytes are copied from offset 233, then the remaining 486
				// byte by byte from offset 2281, leaving out the last 233.
				int count = content_size / 1024, c = 0;
				is.skip(233);
				for (int i = 0; i < count; i++) {
					int n = is.read(bytes);
					if (n == -1) {
						break;
					}
					fos.write(bytes, 0, n);
				}
				fos.flush();
				is.close();
				is = null;
				// Reopens the file at an absolute offset, so the tail starts at the right place
				// even if the block loop read short. If mp4FormId is below 466, count is 0 and
				// this remainder is negative, so nothing from the source is copied.
				if (((mp4FormId - (count * 1024 + 466)) > 0)) {
					is = new FileInputStream(fin);
					is.skip(count * 1024 + 233);
					for (; c < mp4FormId - (count * 1024 + 466); c++) {
						int n = is.read();
						if (n == -1) {
							break;
						}
						fos.write(n);
					}
					fos.flush();
					is.close();
				}
			}
			if (newFileFootBytes != null && newFileFootBytes.length > 0) {
				fos.write(newFileFootBytes);
				fos.flush();
			}
			fos.close();
			retFile = f2;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retFile;
	}

	/**
	 * A null key skips the lookup. A missing key, or any failure including an app with no
	 * meta-data, gives null. The integer and boolean variants below follow the same rules with 0
	 * and false, so those results cannot be told apart from an absent entry.
	 */
	public String getMetaDataValueFromAppByKey(String key) {
		String value;
		if (key == null) {
			value = null;
		} else {
			try {
				ApplicationInfo appInfo = this.getPackageManager()
						.getApplicationInfo(this.getPackageName(),
								PackageManager.GET_META_DATA);
				value = appInfo.metaData.getString(key);
			} catch (Exception exception) {
				value = null;
				Log.d("UIApplication",
						"getMetaDataValueFromAppByKey failed:" + key, exception);
			}
		}
		return value;
	}

	public int getIntegerMetaDataValueFromAppByKey(String key) {
		int value;
		if (key == null) {
			value = 0;
		} else {
			try {
				ApplicationInfo appInfo = this.getPackageManager()
						.getApplicationInfo(this.getPackageName(),
								PackageManager.GET_META_DATA);
				value = appInfo.metaData.getInt(key);
			} catch (Exception exception) {
				value = 0;
				Log.d("UIApplication", "getIntegerMetaDataValueFromAppByKey failed:"
						+ key, exception);
			}
		}
		return value;
	}

	public boolean getBooleanMetaDataValueFromAppByKey(String key) {
		boolean value;
		if (key == null) {
			value = false;
		} else {
			try {
				ApplicationInfo appInfo = this.getPackageManager()
						.getApplicationInfo(this.getPackageName(),
								PackageManager.GET_META_DATA);
				value = appInfo.metaData.getBoolean(key);
			} catch (Exception exception) {
				value = false;
				Log.d("UIApplication", "getBooleanMetaDataValueFromAppByKey failed:"
						+ key, exception);
			}
		}
		return value;
	}

	// 使用Class.forName()得到类对象

	public Class<?> getClassFromName(String className) {
		// Logs and returns null when the class cannot be loaded, so callers must check the result
		// before using it.
		Class<?> classObj = null;
		try {
			classObj = Class.forName(className);

		} catch (Exception e) {
			Log.i("BaseApplication", "activity not find!");
		}
		return classObj;
	}

	// 处理JS Binding事件
	public boolean handleJSBridge(Activity from, String action, String eventName,
			String url) {
		return false;
	}

	public void LoginTask() {

	};

	// 下载主菜单
	public void DownloadMainMenuTask(int appVerCode, Handler mainmenuHandler) {

	};

	// 上传答题结果
	public void uploadQuizResultTask(Handler handler, Activity mactivity) {

	};

	public void uploadActionDetailsTask() {

	};

	public String getDeviceId_2() {
		// Uses the first non-empty source, each marked with its own prefix: the Wi-Fi MAC with
		// colons removed (AA:BB:CC:DD:EE:FF gives wifiAABBCCDDEEFF), then the telephony device ID
		// (imei), then the SIM serial (sn), then the persisted UUID (uuid).
		StringBuilder deviceId = new StringBuilder();
		deviceId.append("");
		try {
			/**
			 * 取得WifiManager管理器
			 */
			WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			String wifiMac = info.getMacAddress();
			if (wifiMac != null && !wifiMac.equals("")) {
				deviceId.append("wifi");
				deviceId.append(wifiMac.replace(":", ""));
				return deviceId.toString();
			}
			/**
			 * 取得TelephonyManager 管理器
			 */
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm.getDeviceId();
			if (imei != null && !imei.equals("")) {
				deviceId.append("imei");
				deviceId.append(imei);
				return deviceId.toString();
			}
			/**
			 * SIM卡序列号
			 */
			String sn = tm.getSimSerialNumber();
			if (sn != null && !sn.equals("")) {
				deviceId.append("sn");
				deviceId.append(sn);
				return deviceId.toString();
			}

			/**
			 * 生成UUid
			 */
			String uuid = getUUID();
			if (uuid != null && !uuid.equals("")) {
				deviceId.append("uuid");

				deviceId.append(uuid);

				return deviceId.toString();
			}
		} catch (Exception e) {
			// Any exception, such as a missing permission or no telephony service, falls back to
			// the persisted UUID with the uuid prefix.
			deviceId.append("uuid").append(getUUID());
		}
		return deviceId.toString();
	}

	public String getUUID() {
		// Generates a random UUID once, commits it synchronously to the private DeviceUIDCache
		// preferences, and returns that same value on later calls. The result is null only if the
		// preferences object is null.
		String uuid = null;
		SharedPreferences mShare = getSharedPreferences("DeviceUIDCache",
				Activity.MODE_PRIVATE);
		if (mShare != null) {
			uuid = mShare.getString("uuid", "");
		}
		if (mShare != null && (uuid == null || uuid.equals(""))) {
			uuid = UUID.randomUUID().toString();
			SharedPreferences.Editor editor = mShare.edit();
			editor.putString("uuid", uuid);
			editor.commit();
		}
		return uuid;
	}

	public Object getDownloadManager() {
		return null;
	};

}
