package com.zaltetro.lib.ui.a;

import android.content.Context;

/**
 * 聊天消息列表的适配器，语音播放动画用它的Context取资源
 */
class a {

	final Context a;

	a(Context context) {
		this.a = context;
	}
}
