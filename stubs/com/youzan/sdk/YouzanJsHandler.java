// Stand-in for the Youzan mall SDK's YouzanJsHandler: what the mall page asks of the app, through YouzanJsBridge.
package com.youzan.sdk;

public interface YouzanJsHandler {
	public void onCheckUserInfo();

	public void onGetShareData(YouzanShareData shareData);

	public void onWebReady();
}
