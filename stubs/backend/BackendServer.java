// Stand-in for the app's backend server (which can't be had here): answers the app's JSON commands on loopback from seed.json and what was uploaded.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class BackendServer {

	/** 一个命令：由请求算出 body.data；拒绝时抛出 Refused */
	public interface Command {
		Object answer(JSONObject req) throws Exception;
	}

	/** 拒绝请求：以 st(非"0") 和 msg 作答 */
	public static class Refused extends Exception {
		final String st;

		public Refused(String st, String msg) {
			super(msg);
			this.st = st;
		}
	}

	final JSONObject seed;
	/** 已登录的账号 */
	final Set<String> online = new HashSet<String>();
	private final Map<Integer, Command> commands = new HashMap<Integer, Command>();
	private final Map<Integer, List<JSONObject>> uploads = new HashMap<Integer, List<JSONObject>>();
	private final HttpServer server;

	public BackendServer(int port) throws IOException {
		InputStream in = BackendServer.class.getResourceAsStream("/backend/seed.json");
		if (in == null) {
			throw new IOException("/backend/seed.json not on the classpath");
		}
		try {
			seed = new JSONObject(new String(in.readAllBytes(), "UTF-8"));
		} catch (Exception e) {
			throw new IOException("seed.json unreadable", e);
		} finally {
			in.close();
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		// 每个业务区在此登记自己的命令
		AccountCommands.register(this);
	}

	public static void main(String[] args) throws IOException {
		BackendServer s = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		s.start();
		System.out.println("backend stand-in on http://127.0.0.1:" + s.getPort() + "/");
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	void on(int cmd, Command command) {
		commands.put(cmd, command);
	}

	/** 某命令上传并保存下来的数据行(每行带上传者 uid) */
	public synchronized List<JSONObject> getUploads(int cmd) {
		List<JSONObject> rows = uploads.get(cmd);
		return rows == null ? new ArrayList<JSONObject>() : new ArrayList<JSONObject>(rows);
	}

	public synchronized boolean isOnline(String account) {
		return online.contains(account);
	}

	/** 保存上传的数据行，同一 uid 下相同 id 的行被替换 */
	synchronized int store(int cmd, String uid, JSONArray rows) throws Exception {
		List<JSONObject> list = uploads.get(cmd);
		if (list == null) {
			list = new ArrayList<JSONObject>();
			uploads.put(cmd, list);
		}
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.getJSONObject(i).put("uid", uid);
			for (int j = list.size() - 1; j >= 0; j--) {
				JSONObject old = list.get(j);
				if (row.has("id") && uid.equals(old.getString("uid")) && row.getString("id").equals(old.optString("id"))) {
					list.remove(j);
				}
			}
			list.add(row);
		}
		return rows.length();
	}

	/** 种子数据中 key 字段等于 value 的用户 */
	JSONObject user(String key, String value) throws Exception {
		JSONArray users = seed.getJSONArray("users");
		for (int i = 0; i < users.length(); i++) {
			if (users.getJSONObject(i).getString(key).equals(value)) {
				return users.getJSONObject(i);
			}
		}
		return null;
	}

	/** 发请求的用户(uid 为 userid_real)，不存在时拒绝 */
	JSONObject caller(JSONObject req) throws Exception {
		JSONObject user = user("userid_real", req.optString("uid"));
		if (user == null) {
			throw new Refused("1", text(req, "用户不存在", "Unknown user"));
		}
		return user;
	}

	/** 按请求的语言(lg 0 中文, 1 英文)取提示 */
	static String text(JSONObject req, String zh, String en) {
		return req.optInt("lg") == 1 ? en : zh;
	}

	private void handle(HttpExchange ex) throws IOException {
		JSONObject resp = new JSONObject();
		try {
			String st = "0", msg = "";
			Object data = new JSONObject();
			try {
				JSONObject req = new JSONObject(new String(ex.getRequestBody().readAllBytes(), "UTF-8"));
				Command command = commands.get(req.optInt("cmd"));
				if (command == null) {
					throw new Refused("1", text(req, "不支持的命令 ", "Unknown command ") + req.opt("cmd"));
				}
				synchronized (this) {
					data = command.answer(req);
				}
			} catch (Refused e) {
				st = e.st;
				msg = e.getMessage();
			} catch (Exception e) {
				st = "1";
				msg = "Bad request: " + e.getMessage();
			}
			resp.put("st", st).put("msg", msg).put("body", new JSONObject().put("data", data));
		} catch (Exception e) {
			throw new IOException(e);
		}
		byte[] bytes = resp.toString().getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		ex.sendResponseHeaders(200, bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
