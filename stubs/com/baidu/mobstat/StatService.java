// Stand-in for Baidu Mobile Statistics' StatService: no statistics service here; events are not recorded or sent.
package com.baidu.mobstat;

import android.content.Context;

public class StatService {
	public static void setSendLogStrategy(Context context, SendStrategyEnum sendStrategy, int timeInterval, boolean onlyWifi) {
	}

	public static void onEvent(Context context, String eventId, String label, int acc) {
	}

	public static void onEventStart(Context context, String eventId, String label) {
	}

	public static void onEventEnd(Context context, String eventId, String label) {
	}
}
