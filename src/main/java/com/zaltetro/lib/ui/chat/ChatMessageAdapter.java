/*
 * Holds the Context given at construction, for other classes in the package to read.
 */
package com.zaltetro.lib.ui.chat;

import android.content.Context;

/**
 * 聊天消息列表的适配器，语音播放动画用它的Context取资源
 */
class ChatMessageAdapter {

	final Context context;

	ChatMessageAdapter(Context context) {
		this.context = context;
	}
}
