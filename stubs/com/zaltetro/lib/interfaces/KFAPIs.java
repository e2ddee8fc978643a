// Stand-in for the Zaltetro (appkefu) customer service chat SDK's KFAPIs: no chat service here; login, nickname and the chat asked for (group, title) are only kept, no chat opens.
package com.zaltetro.lib.interfaces;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

public class KFAPIs {
	/** 访客是否已登录、标签昵称、最近一次请求的会话组和标题 */
	public static boolean visitorLoggedIn;
	public static String tagNickname;
	public static String chatWorkgroup;
	public static String chatTitle;

	public static void visitorLogin(Context context) {
		visitorLoggedIn = true;
	}

	public static void setTagNickname(String nickname, Context context) {
		tagNickname = nickname;
	}

	public static void startChat(Activity activity, String workgroupName, String chatTitle,
			String nickname, Boolean hideTitleBar, int chatMenuStyle, Bitmap kefuAvatar,
			Bitmap userAvatar, Boolean showRobotButton, Boolean vibrate, Class<?> nextClass) {
		chatWorkgroup = workgroupName;
		KFAPIs.chatTitle = chatTitle;
	}
}
