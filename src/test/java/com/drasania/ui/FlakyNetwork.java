package com.drasania.ui;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/** A network between the app and the backend stand-in that drops chosen requests of one command (HTTP 503), as a weak mobile link does. */
class FlakyNetwork {
	private final HttpServer server;
	private final String target;
	private final int cmd;
	private final Set<Integer> drop = new HashSet<Integer>();
	/**
	 * Counts only requests carrying cmd, so ordinals name the nth such request; guarded by this.
	 */
	private int seen = 0;
	int dropped = 0;

	/** Forwards to target; drops the requests of cmd whose 1-based ordinals are given. */
	FlakyNetwork(String target, int cmd, Integer... dropOrdinals) throws Exception {
		this.target = target;
		this.cmd = cmd;
		for (Integer i : dropOrdinals)
			drop.add(i);
		// Port 0 takes any free port; url() reads the one given.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/MpxService";
	}

	/** From now on drops these ordinals (counting on from the requests already seen). */
	synchronized void dropNext(Integer... ordinals) {
		drop.clear();
		for (Integer i : ordinals)
			drop.add(seen + i);
	}

	synchronized int seen() {
		return seen;
	}

	void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws java.io.IOException {
		byte[] body = ex.getRequestBody().readAllBytes();
		boolean fail = false;
		try {
			// A JSON body without "cmd" counts as command 0.
			if (new JSONObject(new String(body, "UTF-8")).optInt("cmd") == cmd) {
				synchronized (this) {
					seen++;
					fail = drop.contains(seen);
					if (fail)
						dropped++;
				}
			}
		} catch (Exception e) {
			// 不是 JSON：照转
		}
		if (fail) {
			// Length -1 sends no body; the dropped request never reaches target.
			ex.sendResponseHeaders(503, -1);
			ex.close();
			return;
		}
		HttpURLConnection c = (HttpURLConnection) new URL(target).openConnection();
		c.setDoOutput(true);
		c.setRequestMethod("POST");
		try (OutputStream out = c.getOutputStream()) {
			out.write(body);
		}
		byte[] answer;
		try (InputStream in = c.getInputStream()) {
			answer = in.readAllBytes();
		}
		ex.sendResponseHeaders(c.getResponseCode(), answer.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(answer);
		}
	}
}
