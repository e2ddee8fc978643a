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

	/** 带提示的成功应答：st "0"，msg 为提示，body.data 为 data */
	public static class Reply {
		final Object data;
		final String msg;

		public Reply(Object data, String msg) {
			this.data = data;
			this.msg = msg;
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
		FormCommands.register(this);
		LeaveCommands.register(this);
		VisitCommands.register(this);
		AccountMoreCommands.register(this);
		PsiCommands.register(this);
		AuditCommands.register(this);
		LearningCommands.register(this);
		ContentCommands.register(this);
		CrmCommands crm = CrmCommands.register(this);
		// 在 CrmCommands 之后：cmd 60016 的 cancelreason 由 WebCommands 答，其余交回 CrmCommands
		WebCommands.register(this);
		TeamCommands.register(this, crm);
		on(35002, this::fileUpload);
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

	/** 已登记的命令(没有时为 null)，供后登记者把自己不处理的请求交回 */
	Command command(int cmd) {
		return commands.get(cmd);
	}

	/** 在 path 下另开一个处理器(如 GET 的网页)，不经命令分派 */
	void serve(String path, com.sun.net.httpserver.HttpHandler handler) {
		server.createContext(path, handler);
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

	/** 分块上传(cmd 35002)收到的文件内容，按 fileshareid */
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();

	/** 已收到的上传文件内容(未传完时为已收到的部分)，没有时为 null */
	public synchronized byte[] getFile(String fileshareid) {
		return files.get(fileshareid);
	}

	// cmd 35002 文件分块上传：content 为 gzip 后 base64 的块，从 startpos 接续；收齐 filesize 后记入上传
	private JSONObject fileUpload(JSONObject req) throws Exception {
		JSONObject user = caller(req);
		JSONObject d = req.getJSONObject("body").getJSONObject("data");
		String id = d.optString("fileshareid");
		if (id.equals("")) {
			id = java.util.UUID.randomUUID().toString();
		}
		byte[] old = files.containsKey(id) ? files.get(id) : new byte[0];
		int startpos = d.getInt("startpos");
		if (startpos > old.length) {
			throw new Refused("1", text(req, "文件块不连续", "Block does not follow the received part"));
		}
		byte[] block = new java.util.zip.GZIPInputStream(new java.io.ByteArrayInputStream(
				java.util.Base64.getMimeDecoder().decode(d.getString("content")))).readAllBytes();
		byte[] all = java.util.Arrays.copyOf(old, startpos + block.length);
		System.arraycopy(block, 0, all, startpos, block.length);
		files.put(id, all);
		if (all.length >= d.getInt("filesize")) {
			store(35002, user.getString("userid_real"), new JSONArray().put(new JSONObject().put("id", id)
					.put("fileshareid", id).put("filename", d.optString("filename")).put("filesize", all.length)));
		}
		return new JSONObject().put("fileshareid", id).put("startpos", all.length);
	}

	/** 会话：登录成功时以 Cookie OFSESSIONID 记下用户(userid_real)，不带 uid 的命令由 req 的 "session" 得知用户 */
	private static void session(HttpExchange ex, JSONObject req) throws Exception {
		String cookie = ex.getRequestHeaders().getFirst("Cookie");
		for (String part : cookie == null ? new String[0] : cookie.split(";")) {
			if (part.trim().startsWith("OFSESSIONID=")) {
				req.put("session", part.trim().substring("OFSESSIONID=".length()));
			}
		}
	}

	/** 供下载的文件(按文件名)，由 GET /files/<名> 送出，支持 Range */
	private final Map<String, byte[]> served = new HashMap<String, byte[]>();

	/** 登记一个供下载的文件，返回它的下载地址 */
	synchronized String file(String name, byte[] content) {
		if (served.isEmpty()) {
			server.createContext("/files/", this::serveFile);
		}
		served.put(name, content);
		return "http://127.0.0.1:" + getPort() + "/files/" + name;
	}

	private void serveFile(HttpExchange ex) throws IOException {
		byte[] content;
		synchronized (this) {
			content = served.get(ex.getRequestURI().getPath().substring("/files/".length()));
		}
		if (content == null) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		int from = 0, to = content.length - 1, code = 200;
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range != null && range.startsWith("bytes=")) {
			String[] r = range.substring(6).split("-", -1);
			from = Integer.parseInt(r[0]);
			if (r.length > 1 && !r[1].equals("")) {
				to = Math.min(to, Integer.parseInt(r[1]));
			}
			code = 206;
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + content.length);
		}
		ex.sendResponseHeaders(code, to - from + 1);
		OutputStream out = ex.getResponseBody();
		out.write(content, from, to - from + 1);
		out.close();
	}

	private void handle(HttpExchange ex) throws IOException {
		JSONObject resp = new JSONObject();
		try {
			String st = "0", msg = "";
			Object data = new JSONObject();
			try {
				JSONObject req = new JSONObject(new String(ex.getRequestBody().readAllBytes(), "UTF-8"));
				session(ex, req);
				Command command = commands.get(req.optInt("cmd"));
				if (command == null) {
					throw new Refused("1", text(req, "不支持的命令 ", "Unknown command ") + req.opt("cmd"));
				}
				synchronized (this) {
					data = command.answer(req);
				}
				if (req.optInt("cmd") == 1 && data instanceof JSONObject) {
					ex.getResponseHeaders().add("Set-Cookie", "OFSESSIONID=" + ((JSONObject) data).optString("userid_real") + "; Path=/");
				}
				if (data instanceof Reply) {
					msg = ((Reply) data).msg;
					data = ((Reply) data).data;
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
