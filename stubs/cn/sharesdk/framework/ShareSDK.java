// Stand-in for ShareSDK's ShareSDK: no ShareSDK platforms here (sharing goes through Android's share chooser), so there is nothing to set up and no platform name has an id.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	public static void initSDK(Context context) {
	}

	public static int platformNameToId(String name) {
		return -1;
	}
}
