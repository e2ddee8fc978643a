/*
 * Wraps an AMap LocationManagerProxy so that a plain Android LocationListener receives its
 * updates. startListening stores the target and registers this object with the network provider.
 * Each callback is forwarded only while a target is set, and stopListening unregisters this object
 * and clears the target.
 */
package com.drasania.utils;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.amap.api.location.LocationManagerProxy;

/**
 * 通过高德定位取位置，并转交给一个android.location.LocationListener
 */
public class AMapLocationListenerProxy implements LocationListener {

	// 高德网络定位（LocationProviderProxy.AMapNetwork），打开GPS时与GPS混合定位
	private static final String AMAP_NETWORK = "lbs";

	private LocationManagerProxy locationManagerProxy;
	private LocationListener listener;

	public AMapLocationListenerProxy(LocationManagerProxy locationManagerProxy) {
		this.locationManagerProxy = locationManagerProxy;
	}

	/**
	 * A null listener is refused and nothing is registered; a later call replaces the forwarding
	 * target.
	 */
	public boolean startListening(LocationListener listener, long minTime, float minDistance) {
		if (listener == null) {
			return false;
		}
		this.listener = listener;
		locationManagerProxy.requestLocationUpdates(AMAP_NETWORK, minTime, minDistance, this);
		return true;
	}

	public void stopListening() {
		// The target is cleared after unregistering, so any callback delivered late is dropped.
		locationManagerProxy.removeUpdates(this);
		listener = null;
	}

	@Override
	public void onLocationChanged(Location location) {
		if (listener != null) {
			listener.onLocationChanged(location);
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		if (listener != null) {
			listener.onStatusChanged(provider, status, extras);
		}
	}

	@Override
	public void onProviderEnabled(String provider) {
		if (listener != null) {
			listener.onProviderEnabled(provider);
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
		if (listener != null) {
			listener.onProviderDisabled(provider);
		}
	}
}
