/*
 * Exposes apk files in the app's own internal or external files folders to the system installer.
 * getUri gives a plain file address before N. From N on, it gives a content address whose
 * authority is the package name plus ".apkfiles" and whose path is the file's absolute path.
 * openFile maps that path back to a file, refuses anything outside the two folders and opens it
 * read-only; the provider's other operations return null or 0.
 */
package com.drasania.utils;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 安装包交给系统安装程序：N 起不能传 file:// 给别的应用，改用本应用的 content:// 地址，随 Intent 授权读取
 */
public class ApkFileProvider extends ContentProvider {
	private static final String TYPE = "application/vnd.android.package-archive";

	/** The address the package installer reads apk by; the intent that carries it must grant read permission. */
	public static Uri getUri(Context context, File apk) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			return Uri.fromFile(apk);
		}
		return new Uri.Builder().scheme("content").authority(context.getPackageName() + ".apkfiles")
				.path(apk.getAbsolutePath()).build();
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		File apk = new File(uri.getPath());
		// only packages in the app's own folders
		if (!inside(apk, getContext().getFilesDir()) && !inside(apk, getContext().getExternalFilesDir(null))) {
			throw new FileNotFoundException(uri.toString());
		}
		return ParcelFileDescriptor.open(apk, ParcelFileDescriptor.MODE_READ_ONLY);
	}

	private static boolean inside(File file, File dir) {
		try {
			// Canonical paths resolve ".." and links, so "/data/x/files/../a.apk" resolves outside
			// and is refused. The added separator keeps a sibling folder such as "files2" from
			// counting as inside "files".
			return dir != null && file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public String getType(Uri uri) {
		return TYPE;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
