// Stand-in for the Zaltetro (appkefu) customer service chat SDK's KFAPIs: no chat service here; login, nickname and starting a chat do nothing.
package com.zaltetro.lib.interfaces;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

public class KFAPIs {
	public static void visitorLogin(Context context) {
	}

	public static void setTagNickname(String nickname, Context context) {
	}

	public static void startChat(Activity activity, String workgroupName, String chatTitle,
			String nickname, Boolean hideTitleBar, int chatMenuStyle, Bitmap kefuAvatar,
			Bitmap userAvatar, Boolean showRobotButton, Boolean vibrate, Class<?> nextClass) {
	}
}
