package com.drasania.ui;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Lets ActivityThread launch embedded screens (LocalActivityManager.startActivity) under Robolectric:
 * no activity here is an SDK-sandbox activity, which the real check can't tell without a package manager service.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {
	/**
	 * Returning false for every intent sends each embedded launch down the ordinary activity path.
	 */
	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
