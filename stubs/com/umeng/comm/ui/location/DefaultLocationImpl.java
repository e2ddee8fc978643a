// Stand-in for the Umeng community SDK's DefaultLocationImpl: the community's location source, handing on to Android's LocationManager.
package com.umeng.comm.ui.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class DefaultLocationImpl {

	/**
	 * 最近一次已知位置，没有时返回null
	 */
	public Location getLastLocation(Context context) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			for (String provider : manager.getProviders(true)) {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null) {
					return location;
				}
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		return null;
	}
}
