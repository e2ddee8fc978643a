/*
 * Runs one HTTP request on a worker thread and reports the outcome to an Android Handler. The
 * constructor stores the URL, body and method, and reports a "cmd-ver" statistics key parsed from
 * the body. setHttpListener and setHandlerType must then be called before run, which is meant to
 * be submitted to a thread pool such as HttpTaskPool. run sends the session cookie held in
 * SettingsModel, writes the body for POST and stores any new OFSESSIONID cookie. It then posts
 * either the response bytes (what 1) or an error (what 2), both tagged with handler_type, unless
 * setCancel(true) was called first.
 */
package com.drasania.http;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.drasania.common.SettingsModel;
import com.drasania.utils.TongjiHelper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class HttpEngine implements Runnable {

	/**
	 * Values of Message.what that run posts: 1 carries the body under "resp", and 2 carries
	 * "error" = -1. run writes the literals 1 and 2, so these constants must stay equal to them.
	 */
	public static final int HTTP_RECEIVE_OBJECT = 1;
	public static final int HTTP_RECEIVE_ERROR = 2;

	public static final String MOBILEENCODE = "UTF-8";
	public static final String SENDENCODE = "UTF-8";

	/**
	 * Receives every result message; it must be set before run, because run calls sendMessage on
	 * it without a null check.
	 */
	private Handler iHttpListener;
	private String iPostData;

	private Context ctx;

	private OutputStream dos = null;
	private InputStream dis = null;
	private byte[] resp = null;

	/**
	 * Checked only just before each message is posted, so cancelling does not stop the connection
	 * or the read; it only suppresses the callback.
	 */
	private boolean isCancel = false;

	private String httpmethod;
	private String serverurl = null;

	private boolean isProxy = false;

	// handler整型,用于多线程的消息处理
	private int handler_type;

	/**
	 * Statistics are reported here, at construction, whether or not the request is ever run.
	 */
	public HttpEngine(String serverUrl, String postData, String httpmethod,
			Context ctx) {
		this.serverurl = serverUrl;
		this.iPostData = postData;
		this.httpmethod = httpmethod;
		this.ctx = ctx;
		getTongjiKey(this.iPostData, this.ctx);
	}

	
	/**
	 * 根据postData得到"cmd-ver"形式的key,并上报
	 * @param postData
	 * @param ctx
	 */
	private void getTongjiKey(String postData,Context ctx){
		try {
			JSONObject jsonObject = new JSONObject(postData);			
			String ver=jsonObject.getString("ver");
			int cmd=jsonObject.getInt("cmd");
			// For a body with cmd 190001 and ver "v1.0" the key is "190001-v1.0". A body that is
			// not JSON or lacks either field throws, and the empty catch skips the report.
			String key=String.valueOf(cmd)+"-"+ver;
			TongjiHelper.onEvent(ctx, key);
		} catch (Exception e) {
		}		
	}

	
	public void setHttpListener(Handler httpListener) {
		this.iHttpListener = httpListener;
	}
	
	/**
	 * Copied into every result Bundle under "handler_type" so one Handler can tell apart the
	 * requests it issued.
	 */
	public void setHandlerType(int handler_Type) {
		this.handler_type=handler_Type;
	}

	
	/**
	 * 从serverurl中获取host地址
	 * 
	 * @param serverUrl
	 * @return
	 */
	private String getHost(String serverUrl) {
		int index = serverUrl.indexOf("//");
		int endindex = serverUrl.indexOf("/", index);
		return serverUrl.substring(index + 2, endindex);
	}

	@Override
	public void run() {

		HttpURLConnection httpconn = null;

		try {

			URL server = null;
			// 走代理时把url中的host换成代理地址
			if (isProxy) {
				String tempserver = serverurl.replace(getHost(serverurl),
						"10.0.0.172:80");
				server = new URL(tempserver);
			} else {
				server = new URL(serverurl);
			}

			CookieSyncManager.createInstance(ctx);
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			httpconn = (HttpURLConnection) server.openConnection();

			httpconn.setDoInput(true);

			// Sends the stored session cookie; a 200 response refreshes that value from set-cookie
			// below, so successive calls carry the server session forward.
			httpconn.setRequestProperty("Cookie", SettingsModel.instance
					.getCookie());
			httpconn.setDoOutput(true);
			httpconn.setRequestMethod(httpmethod);
			httpconn.setRequestProperty("Content-Type", "text/xml");

			int timeout = 60 * 1000; // 连接超时时间
			int bufferSize = 1024; // 读取缓存大小
			httpconn.setConnectTimeout(timeout);
			httpconn.setReadTimeout(timeout);

			// The body is encoded even for non-POST methods, but only POST sets Content-Length and
			// writes it.
			byte[] sendbyte = iPostData.getBytes(SENDENCODE);

			if (httpmethod.equals("POST")) {
				httpconn.setRequestProperty("Content-Length", ""
						+ sendbyte.length);
			}

			httpconn.connect();

			if (httpmethod.equals("POST")) {
				dos = httpconn.getOutputStream();
				dos.write(sendbyte);
				dos.flush();
				dos.close();
			}

			int rescode = httpconn.getResponseCode();

			Log.d(serverurl, rescode + "");
			if (rescode == 200) {

				// Only one set-cookie header is read. It is split on ';', and the part starting
				// with OFSESSIONID= (e.g. "OFSESSIONID=abc") is saved whole, name included, as the
				// next Cookie header value.
				String cookie = httpconn.getHeaderField("set-cookie");
				if (cookie != null) {
					String[] cookies = cookie.split(";");
					for (int i = 0; i < cookies.length; i++) {
						String temp = cookies[i];
						if (temp.startsWith("OFSESSIONID=")) {
							SettingsModel.instance.setCookie(temp);
							SettingsModel.instance.save();
						}
					}
				}
				
				dis = httpconn.getInputStream();
				httpconn.getContentLength();
				int temp = 0;

				resp = new byte[bufferSize];

				ByteArrayOutputStream bout = new ByteArrayOutputStream();

				// Reads in 1024-byte chunks until read returns -1 or 0, then replaces the buffer
				// with the whole body, so resp ends up exactly the response length.
				while ((temp = dis.read(resp)) > 0) {
					bout.write(resp, 0, temp);
				}
				resp = bout.toByteArray();

				bout.close();

				dis.close();

				if (!isCancel) {
					Message msg = new Message();
					msg.what = 1;
					Bundle bundler = new Bundle();
					bundler.putInt("handler_type", handler_type);
					bundler.putByteArray("resp", resp);
					msg.setData(bundler);
					iHttpListener.sendMessage(msg);

				}

			} else {
				// Any status other than 200, including other 2xx codes, is reported with the same
				// error payload as an exception.
				if (!isCancel) {
					Message msg = new Message();
					msg.what = 2;
					Bundle bundler = new Bundle();
					bundler.putInt("error", -1);
					bundler.putInt("handler_type", handler_type);
					msg.setData(bundler);
					iHttpListener.sendMessage(msg);
				}
			}

		} catch (Exception e) {
			if (!isCancel) {

				if (e != null) {
					if (e.getMessage() != null) {
						Log.d("http exception:", e.getMessage());
					}
				}
				Message msg = new Message();
				msg.what = 2;
				Bundle bundler = new Bundle();
				bundler.putInt("error", -1);
				bundler.putInt("handler_type", handler_type);
				msg.setData(bundler);
				iHttpListener.sendMessage(msg);
			}
		} finally {
			try {
				// Clearing iPostData means a second run on the same instance fails at getBytes and
				// reports an error, so each instance serves one request.
				iPostData = null;
				dis = null;
				if (httpconn != null) {
					httpconn.disconnect();
				}
			} catch (Exception e) {
			}
		}
	}

	public void setCancel(boolean flag) {
		isCancel = flag;
	}
}
