// Stand-in for the Youzan mall SDK's YouzanJsHelper: no Youzan account or WeChat pay here; the page is told it is ready through the bridge, user info is handed to the page's script, and a WeChat pay link is held back, so orders stay unpaid.
package com.youzan.sdk;

import android.app.Activity;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

public class YouzanJsHelper {

	/**
	 * 通知页面已就绪：页面调用注入的 androidJS.webReady()
	 */
	public static void setWebReady(WebView webView) {
		webView.loadUrl("javascript:window.androidJS && window.androidJS.webReady()");
	}

	/**
	 * 把用户信息交给页面脚本(window.YouzanUser)
	 */
	public static void passUserInfoToJs(WebView webView, String userId, String nickName,
			String userName, int gender, String telephone, String avatar) {
		try {
			JSONObject user = new JSONObject().put("user_id", userId).put("nick_name", nickName)
					.put("name", userName).put("gender", gender).put("telephone", telephone).put("avatar", avatar);
			webView.loadUrl("javascript:window.YouzanUser=" + user + ";");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 微信支付链接不加载（无微信），订单保持未支付
	 */
	public static boolean handlerWapWeixinPay(Activity activity, String url) {
		return url != null && url.startsWith("weixin://");
	}
}
