/*
 * Supplies image bytes to Universal Image Loader over Apache HttpClient and adds the stored
 * session cookie to each request. Each call builds its own client and reads the whole response
 * body into memory. It then shuts the client down, so the returned stream no longer depends on the
 * connection.
 */
package com.drasania.utils;

import android.content.Context;
import android.net.Uri;

import com.nostra13.universalimageloader.core.assist.ContentLengthInputStream;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.drasania.common.SettingsModel;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import java.io.IOException;
import java.io.InputStream;

/**
 * 用HttpClient下载网络图片，请求时带上登录的session cookie
 */
public class MyHttpClientImageDownloader extends BaseImageDownloader {

	public MyHttpClientImageDownloader(Context context) {
		super(context);
	}

	@Override
	protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
			HttpParams params = httpClient.getParams();
			// Both timeouts come from the base downloader's settings.
			HttpConnectionParams.setConnectionTimeout(params, connectTimeout);
			HttpConnectionParams.setSoTimeout(params, readTimeout);

			// Uri.encode escapes every character except the base class's allowed URI characters,
			// so spaces in the URL become %20.
			HttpGet request = new HttpGet(Uri.encode(imageUri, ALLOWED_URI_CHARS));
			String cookie = SettingsModel.instance.getCookie();
			// The Cookie header is added only when a non-empty cookie is stored.
			if (cookie != null && !cookie.equals("")) {
				request.setHeader("Cookie", cookie);
			}
			HttpResponse response = httpClient.execute(request);
			int statusCode = response.getStatusLine().getStatusCode();
			HttpEntity entity = response.getEntity();
			// Any status other than 200, or a missing body, becomes an IOException for the loader.
			if (statusCode != HttpStatus.SC_OK || entity == null) {
				throw new IOException("Image request failed with response code " + statusCode);
			}
			// 读完整个内容后才关闭连接
			BufferedHttpEntity bufferedEntity = new BufferedHttpEntity(entity);
			// BufferedHttpEntity holds the full body, so the shutdown in finally cannot cut the
			// stream short; its length is passed to ContentLengthInputStream.
			return new ContentLengthInputStream(bufferedEntity.getContent(), (int) bufferedEntity.getContentLength());
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}
}
