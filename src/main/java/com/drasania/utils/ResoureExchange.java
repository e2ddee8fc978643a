/*
 * Looks up this application's layout, drawable, string and array IDs by resource name through one
 * lazily created shared instance.
 */
package com.drasania.utils;

import android.content.Context;

/**
 * 按名称取本应用的资源ID，找不到时返回-1
 */
public class ResoureExchange {

	private static ResoureExchange instance;
	private Context context;

	private ResoureExchange(Context context) {
		Context appContext = context.getApplicationContext();
		// The application context is kept so the singleton holds no Activity; the first caller's
		// context is the one used.
		this.context = appContext != null ? appContext : context;
	}

	public static synchronized ResoureExchange getInstance(Context context) {
		if (instance == null) {
			instance = new ResoureExchange(context);
		}
		return instance;
	}

	public int getLayoutId(String name) {
		return getResId(name, "layout");
	}

	public int getDrawableId(String name) {
		return getResId(name, "drawable");
	}

	public int getStringId(String name) {
		return getResId(name, "string");
	}

	public int getArrayId(String name) {
		return getResId(name, "array");
	}

	private int getResId(String name, String type) {
		if (name == null || name.equals("")) {
			return -1;
		}
		int id = context.getResources().getIdentifier(name, type, context.getPackageName());
		// getIdentifier returns 0 when no resource matches, and that is mapped to -1.
		return id > 0 ? id : -1;
	}
}
