// Stand-in for the Umeng community SDK's LocationSDKManager: keeps the location source the community uses.
package com.umeng.comm.core.sdkmanager;

import com.umeng.comm.ui.location.DefaultLocationImpl;

public class LocationSDKManager {
	private static LocationSDKManager instance;
	private DefaultLocationImpl currentSDK;

	public static synchronized LocationSDKManager getInstance() {
		if (instance == null) {
			instance = new LocationSDKManager();
		}
		return instance;
	}

	public void addAndUse(DefaultLocationImpl sdk) {
		currentSDK = sdk;
	}

	public DefaultLocationImpl getCurrentSDK() {
		return currentSDK;
	}
}
