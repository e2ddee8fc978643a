// Stand-in for the Youzan mall SDK's YouzanJsBridge: the JavaScript interface the mall page calls; hands each call on to the YouzanJsHandler on the main thread.
package com.youzan.sdk;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import org.json.JSONException;
import org.json.JSONObject;

public class YouzanJsBridge {
	private final YouzanJsHandler jsHandler;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public YouzanJsBridge(YouzanJsHandler jsHandler) {
		this.jsHandler = jsHandler;
	}

	@JavascriptInterface
	public void checkUserInfo() {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				jsHandler.onCheckUserInfo();
			}
		});
	}

	@JavascriptInterface
	public void returnShareData(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			final YouzanShareData shareData = new YouzanShareData(obj.optString("title"),
					obj.optString("desc"), obj.optString("link"), obj.optString("img_url"));
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					jsHandler.onGetShareData(shareData);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@JavascriptInterface
	public void webReady() {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				jsHandler.onWebReady();
			}
		});
	}
}
