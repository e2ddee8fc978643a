/*
 * Checks whether the GPS provider is enabled and opens the system location settings, which return
 * to the caller with a request code.
 */
package com.drasania.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

public class GPSHelper {

	// GPS是否已打开
	public static boolean checkGPSOpenStatus(Context ctx) {
		LocationManager lm = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
		// A missing location service counts as GPS off.
		return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	// 打开系统的定位设置，返回时回调onActivityResult(requestCode)
	public static void openGPSSettings(Activity activity, int requestCode) {
		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		activity.startActivityForResult(intent, requestCode);
	}
}
