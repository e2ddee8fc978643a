// Stand-in for the app's backend server (which can't be had here): the account commands beyond login - register with an invitation code, guest accounts, SMS/email codes, reset and change password, account verification, shortcut home page.
package backend;

import java.io.InputStream;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

class AccountMoreCommands {

	/** 发出的验证码记在上传表的这个命令下(短信/邮件发件箱) */
	static final int OUTBOX = 130002;

	static void register(final BackendServer server) {
		final JSONObject data = load();
		final Random random = new Random();
		server.on(130006, req -> registerConfig(data, req));
		server.on(130002, req -> sendCode(server, random, req));
		server.on(130007, req -> register(server, data, req));
		server.on(130005, req -> resetPassword(server, req));
		server.on(130003, req -> verifyAccount(server, req));
		server.on(50001, req -> changePassword(server, req));
		server.on(60027, req -> shortcuts(server, data, req));
	}

	private static JSONObject load() {
		try (InputStream in = BackendServer.class.getResourceAsStream("/backend/account.json")) {
			return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
		} catch (Exception e) {
			throw new IllegalStateException("/backend/account.json unreadable", e);
		}
	}

	private static boolean contains(JSONArray list, String value) throws Exception {
		for (int i = 0; i < list.length(); i++) {
			if (list.getString(i).equals(value)) {
				return true;
			}
		}
		return false;
	}

	private static JSONObject body(JSONObject req) throws Exception {
		return req.getJSONObject("body").getJSONObject("data");
	}

	private static JSONObject invitation(JSONObject data, JSONObject req, String code) throws Exception {
		JSONArray list = data.getJSONArray("invitations");
		for (int i = 0; i < list.length(); i++) {
			if (list.getJSONObject(i).getString("code").equalsIgnoreCase(code.trim())) {
				return list.getJSONObject(i);
			}
		}
		throw new BackendServer.Refused("1", BackendServer.text(req, "邀请码无效", "Invalid invitation code"));
	}

	/** 账号或绑定的手机号为 name 的用户 */
	private static JSONObject userByName(BackendServer server, String name) throws Exception {
		JSONObject user = server.user("account", name);
		JSONArray users = server.seed.getJSONArray("users");
		for (int i = 0; user == null && i < users.length(); i++) {
			if (name.equals(users.getJSONObject(i).optString("mobile"))) {
				user = users.getJSONObject(i);
			}
		}
		return user;
	}

	// cmd 130006 注册配置：邀请码对应的租户和可用的注册方式
	private static JSONObject registerConfig(JSONObject data, JSONObject req) throws Exception {
		JSONObject inv = invitation(data, req, body(req).optString("registercode"));
		JSONArray types = new JSONArray();
		JSONArray names = inv.getJSONArray("registerTypes");
		for (int i = 0; i < names.length(); i++) {
			types.put(new JSONObject().put("type", names.getString(i)));
		}
		return new JSONObject().put("tenantInfo", inv.getJSONObject("tenantInfo")).put("registerTypes", types);
	}

	// cmd 130002 发验证码：reason 0 注册(号码未注册)、1 找回密码(用户存在)、2 验证帐户；type 0 短信、1 邮件
	private static BackendServer.Reply sendCode(BackendServer server, Random random, JSONObject req) throws Exception {
		JSONObject d = body(req);
		String receiver = d.optString("receiver").trim();
		int reason = d.optInt("reason"), type = d.optInt("type");
		if (receiver.equals("") || (type == 0 && !receiver.matches("\\d{11}") && reason != 1)
				|| (type == 1 && !receiver.contains("@"))) {
			throw new BackendServer.Refused("1", BackendServer.text(req, "号码或邮箱不正确", "Invalid number or address"));
		}
		if (reason == 0 && userByName(server, receiver) != null) {
			throw new BackendServer.Refused("1", BackendServer.text(req, "该号码已注册", "This number is already registered"));
		}
		if (reason == 1 && userByName(server, receiver) == null) {
			throw new BackendServer.Refused("1", BackendServer.text(req, "用户不存在", "Unknown user"));
		}
		String code = String.format("%06d", random.nextInt(1000000));
		server.store(OUTBOX, receiver, new JSONArray().put(new JSONObject().put("receiver", receiver)
				.put("reason", reason).put("type", type).put("identifycode", code)));
		return new BackendServer.Reply(new JSONObject(), BackendServer.text(req, "验证码已发送", "The code has been sent"));
	}

	/** 核对并用掉发给 receiver 的最近一个验证码 */
	private static void checkCode(BackendServer server, JSONObject req, String receiver, int reason, String code) throws Exception {
		List<JSONObject> sent = server.getUploads(OUTBOX);
		for (int i = sent.size() - 1; i >= 0; i--) {
			JSONObject row = sent.get(i);
			if (row.getString("receiver").equals(receiver) && row.getInt("reason") == reason) {
				if (row.getString("identifycode").equals(code) && !row.optBoolean("used")) {
					row.put("used", true);
					return;
				}
				break;
			}
		}
		throw new BackendServer.Refused("1", BackendServer.text(req, "验证码错误", "Wrong verification code"));
	}

	// cmd 130007 注册：手机号(带短信验证码)、用户名，或访客帐户；注册后即为登录
	private static JSONObject register(BackendServer server, JSONObject data, JSONObject req) throws Exception {
		JSONObject d = body(req);
		JSONObject inv = invitation(data, req, d.optString("registercode"));
		String type = d.optString("registertype");
		String tenant = req.optString("tenantcode");
		if (!contains(inv.getJSONArray("registerTypes"), type)
				|| !(tenant.equals("") || tenant.equals(inv.getJSONObject("tenantInfo").getString("code")))) {
			throw new BackendServer.Refused("1", BackendServer.text(req, "不支持该注册方式", "This way of registering is not offered"));
		}
		JSONArray users = server.seed.getJSONArray("users");
		int id = 0;
		for (int i = 0; i < users.length(); i++) {
			String real = users.getJSONObject(i).getString("userid_real");
			id = real.matches("\\d+") ? Math.max(id, Integer.parseInt(real)) : id;
		}
		String uid = String.valueOf(id + 1);
		String account = req.optString("uid").trim(), password = req.optString("pwd");
		JSONArray menu = inv.getJSONArray("menu");
		if (type.equals("GuestAccount")) {
			account = "guest" + uid;
			password = account;
			menu = inv.optJSONArray("guestMenu") != null ? inv.getJSONArray("guestMenu") : menu;
		} else {
			if (account.equals("") || password.length() < 6) {
				throw new BackendServer.Refused("1", BackendServer.text(req, "用户名或密码不正确", "Invalid user name or password"));
			}
			if (userByName(server, account) != null) {
				throw new BackendServer.Refused("1", BackendServer.text(req, "用户名已存在", "This user name is taken"));
			}
			if (type.equals("MobileNumber")) {
				checkCode(server, req, account, 0, d.optString("identifycode"));
			}
		}
		JSONObject user = new JSONObject().put("account", account).put("password", password).put("userid_real", uid)
				.put("username", account).put("su", "0").put("ocpid", inv.getString("ocpid")).put("org", inv.getString("org"))
				.put("offlinemode", inv.getString("offlinemode")).put("init", "1").put("menu", menu);
		if (inv.has("offlinecount")) {
			user.put("offlinecount", inv.getInt("offlinecount"));
		}
		if (type.equals("MobileNumber")) {
			user.put("mobile", account);
		}
		users.put(user);
		server.online.add(account);
		return AccountCommands.account(server, user);
	}

	// cmd 130005 找回密码：凭发给该用户的验证码设新密码(uid 为账号或手机号)
	private static BackendServer.Reply resetPassword(BackendServer server, JSONObject req) throws Exception {
		JSONObject d = body(req);
		String name = req.optString("uid").trim();
		JSONObject user = userByName(server, name);
		if (user == null) {
			throw new BackendServer.Refused("1", BackendServer.text(req, "用户不存在", "Unknown user"));
		}
		checkCode(server, req, name, 1, d.optString("identifycode"));
		if (d.optString("npwd").length() < 6) {
			throw new BackendServer.Refused("1", BackendServer.text(req, "密码不能少于6位", "The password needs 6 characters or more"));
		}
		user.put("password", d.getString("npwd"));
		return new BackendServer.Reply(new JSONObject(), BackendServer.text(req, "密码已重置，请用新密码登录", "Your password has been reset"));
	}

	// cmd 130003 验证帐户：凭验证码绑定手机号(type 0)或邮箱(type 1)，之后登录不再要求验证(uid 为账号)
	private static JSONObject verifyAccount(BackendServer server, JSONObject req) throws Exception {
		JSONObject d = body(req);
		JSONObject user = server.user("account", req.optString("uid"));
		if (user == null) {
			throw new BackendServer.Refused("1", BackendServer.text(req, "用户不存在", "Unknown user"));
		}
		String receiver = d.optString("receiver").trim();
		checkCode(server, req, receiver, 2, d.optString("identifycode"));
		user.put(d.optInt("type") == 1 ? "email" : "mobile", receiver);
		user.remove("verify");
		return new JSONObject();
	}

	// cmd 50001 修改密码：核对原密码(uid 为 userid_real)，改后不再要求首次修改
	private static BackendServer.Reply changePassword(BackendServer server, JSONObject req) throws Exception {
		JSONObject user = server.caller(req);
		JSONObject d = body(req);
		if (!user.getString("password").equals(d.optString("pwd"))) {
			throw new BackendServer.Refused("1", BackendServer.text(req, "原密码错误", "Wrong current password"));
		}
		if (d.optString("npwd").length() < 6) {
			throw new BackendServer.Refused("1", BackendServer.text(req, "密码不能少于6位", "The password needs 6 characters or more"));
		}
		user.put("password", d.getString("npwd")).put("init", "1");
		return new BackendServer.Reply(new JSONObject(), BackendServer.text(req, "密码已修改", "Your password has been changed"));
	}

	// cmd 60027 快捷首页：用户菜单里有的功能(type 2)和分组(type 1)的磁贴
	private static JSONArray shortcuts(BackendServer server, JSONObject data, JSONObject req) throws Exception {
		JSONArray menu = server.caller(req).getJSONArray("menu");
		JSONArray items = server.seed.getJSONArray("menuItems");
		JSONObject groups = server.seed.getJSONObject("menuGroups");
		JSONArray tiles = data.getJSONArray("shortcuts");
		JSONArray answer = new JSONArray();
		for (int i = 0; i < tiles.length(); i++) {
			JSONObject tile = tiles.getJSONObject(i);
			JSONObject meta = null;
			if (tile.getInt("type") == 2 && contains(menu, tile.getString("code"))) {
				meta = new JSONObject().put("code", tile.getString("code"));
			}
			for (int j = 0; tile.getInt("type") == 1 && meta == null && j < items.length(); j++) {
				JSONObject item = items.getJSONObject(j);
				if (item.getString("group").equals(tile.getString("group")) && contains(menu, item.getString("code"))) {
					meta = new JSONObject().put("id", groups.getJSONObject(tile.getString("group")).getInt("groupId"));
				}
			}
			if (meta != null) {
				answer.put(new JSONObject().put("index", tile.getInt("index")).put("namezh", tile.getString("namezh"))
						.put("nameen", tile.getString("nameen")).put("type", tile.getInt("type"))
						.put("iconurl", tile.optString("iconurl")).put("meta", meta));
			}
		}
		return answer;
	}
}
