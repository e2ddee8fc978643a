/*
 * Opens network image streams with configurable connect and read timeouts, and attaches the cookie
 * value held by SettingsModel.instance to each request. The no-argument constructor uses 5 s to
 * connect and 20 s to read.
 */
package com.drasania.utils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FlushedInputStream;
import com.drasania.common.SettingsModel;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URLConnection;

public class MyURLConnectionImageDownloader extends ImageLoader {

	public static final int DEFAULT_HTTP_CONNECT_TIMEOUT = 5 * 1000; // milliseconds
	public static final int DEFAULT_HTTP_READ_TIMEOUT = 20 * 1000; // milliseconds

	private int connectTimeout;
	private int readTimeout;

	public MyURLConnectionImageDownloader() {
		this(DEFAULT_HTTP_CONNECT_TIMEOUT, DEFAULT_HTTP_READ_TIMEOUT);
	}

	/**
	 * Both values are in milliseconds and go straight to URLConnection, where 0 means waiting
	 * without limit.
	 */
	public MyURLConnectionImageDownloader(int connectTimeout, int readTimeout) {
		this.connectTimeout = connectTimeout;
		this.readTimeout = readTimeout;
	}

	// Opens the image stream, sending the session cookie along
	public InputStream getStreamFromNetwork(URI imageUri) throws IOException {
		URLConnection conn = imageUri.toURL().openConnection();
		conn.setConnectTimeout(connectTimeout);
		conn.setReadTimeout(readTimeout);
		conn.setRequestProperty("Cookie", SettingsModel.instance.getCookie());
		return new FlushedInputStream(new BufferedInputStream(conn.getInputStream(), 8192));
	}

}
