// Stand-in for the JPush SDK's JPushInterface: no push service here; setting up, alias and resuming do nothing.
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {
	public static void setDebugMode(boolean debugMode) {
	}

	public static void init(Context context) {
	}

	public static void setAliasAndTags(Context context, String alias, Set<String> tags) {
	}

	public static void resumePush(Context context) {
	}
}
