// Stand-in for the AMap location SDK's LocationManagerProxy: hands on to Android's LocationManager; AMap's network provider "lbs" becomes Android's network provider, plus GPS while GPS is enabled.
package com.amap.api.location;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

public class LocationManagerProxy {
	// 高德网络定位（LocationProviderProxy.AMapNetwork）
	private static final String AMAP_NETWORK = "lbs";

	private static LocationManagerProxy instance;
	private final Context appContext;
	private final LocationManager locationManager;
	private boolean gpsEnable;

	private LocationManagerProxy(Context context) {
		appContext = context.getApplicationContext();
		locationManager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
	}

	public static synchronized LocationManagerProxy getInstance(Context context) {
		// 应用重新创建时(测试中每次)换成新应用的 LocationManager
		if (instance == null || instance.appContext != context.getApplicationContext()) {
			instance = new LocationManagerProxy(context);
		}
		return instance;
	}

	public void setGpsEnable(boolean enable) {
		gpsEnable = enable;
	}

	public void requestLocationUpdates(String provider, long minTime, float minDistance,
			LocationListener listener) {
		List<String> providers = new ArrayList<String>();
		if (AMAP_NETWORK.equals(provider)) {
			providers.add(LocationManager.NETWORK_PROVIDER);
			if (gpsEnable) {
				providers.add(LocationManager.GPS_PROVIDER);
			}
		} else {
			providers.add(provider);
		}

		List<String> existing = locationManager.getAllProviders();
		for (String p : providers) {
			if (existing.contains(p)) {
				try {
					locationManager.requestLocationUpdates(p, minTime, minDistance, listener);
				} catch (SecurityException e) {
					// 没有定位权限：不定位
					e.printStackTrace();
				}
			}
		}
	}

	public void removeUpdates(LocationListener listener) {
		locationManager.removeUpdates(listener);
	}
}
