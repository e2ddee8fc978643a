/*
 * Carries one push message: id, title, body, an extra JSON string and a handled flag. It is
 * Serializable with a fixed serialVersionUID.
 */
package com.drasania.model;

import java.io.Serializable;

/**
 * 推送消息，extra为JSON字符串（pcode等）
 */
public class PushMessageBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String msgId;
	private String title;
	private String message;
	/**
	 * Kept as a raw JSON string, and nothing in this class parses it.
	 */
	private String extra;
	/**
	 * Defaults to false, so a new message counts as not handled until setHandled(true) is called.
	 */
	private boolean handled;

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public boolean isHandled() {
		return handled;
	}

	public void setHandled(boolean handled) {
		this.handled = handled;
	}
}
