/*
 * Receives the outcome of a ShareSDK platform action and only logs it: the result map and a
 * success note on completion, the stack trace and a failure note on error, and a note on
 * cancellation.
 */
package com.drasania.ui;

import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

public class OneKeyShareCallback implements PlatformActionListener {

	@Override
	public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
		Log.d(this.getClass().getSimpleName(), res.toString());
		Log.e(this.getClass().getSimpleName(), "分享成功了~~~~~~~~~~~~~~~~~~~~~~~");
	}

	@Override
	public void onError(Platform plat, int action, Throwable t) {
		t.printStackTrace();
		Log.e(this.getClass().getSimpleName(), "分享失败了~~~~~~~~~~~~~~~~~~~~~~~");
	}

	@Override
	public void onCancel(Platform plat, int action) {
		Log.e(this.getClass().getSimpleName(), "分享取消了~~~~~~~~~~~~~~~~~~~~~~~");
	}

}
