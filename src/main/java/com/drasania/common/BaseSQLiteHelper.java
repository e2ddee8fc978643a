/*
 * Base for the app's SQLite helpers. It passes name, factory and version to SQLiteOpenHelper, and
 * its own onCreate only logs the database path. dbName is static and mutable, so all helpers share
 * one value, which stays null until set.
 */
package com.drasania.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * 数据库帮助类的基类，表结构由子类从assets/sql下的脚本创建
 */
public abstract class BaseSQLiteHelper extends SQLiteOpenHelper {

	// 当前登录用户的数据库名（登录ID）
	public static String dbName = null;

	public BaseSQLiteHelper(Context context, String name, CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.i("BaseSQLiteHelper", "db onCreate: " + db.getPath());
	}
}
