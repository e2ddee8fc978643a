// Stand-in for the app's backend server (which can't be had here): the start/account commands - login, main menu, logout and the uploads sent during login.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

class AccountCommands {

	/** 登录应答中取自用户种子记录的字段(ResponseParse.getLoginResponseFromJson 读取的) */
	private static final String[] LOGIN_FIELDS = { "su", "userid_real", "username", "ocpid", "org", "offlinemode",
			"offlinecount", "categoryId", "init", "account", "tenantlogo", "applogo", "appsplash", "verify", "menustyle" };

	static void register(final BackendServer server) {
		server.on(1, req -> login(server, req));
		server.on(3, req -> logout(server, req));
		server.on(8, req -> upload(server, 8, req));
		server.on(29, req -> upload(server, 29, req));
		server.on(120001, req -> mainMenu(server, req));
	}

	// cmd 1 登录：核对账号和密码
	private static JSONObject login(BackendServer server, JSONObject req) throws Exception {
		String tenant = req.optString("tenantcode");
		JSONObject user = server.user("account", req.optString("uid"));
		if (user == null || !user.getString("password").equals(req.optString("pwd"))
				|| !(tenant.equals("") || tenant.equals(server.seed.getString("tenant")))) {
			throw new BackendServer.Refused("1", BackendServer.text(req, "用户名或密码错误", "Wrong user name or password"));
		}
		server.online.add(user.getString("account"));
		return account(server, user);
	}

	/** 登录和注册的应答：用户的字段，加上最新发布的版本(由客户端比较版本号；下载地址在本服务上) */
	static JSONObject account(BackendServer server, JSONObject user) throws Exception {
		JSONObject data = new JSONObject();
		for (String f : LOGIN_FIELDS) {
			if (user.has(f)) {
				data.put(f, user.get(f));
			}
		}
		JSONObject release = new JSONObject(server.seed.getJSONObject("release").toString());
		if (release.optString("url").equals("") && !release.optString("app").equals("")) {
			// 安装包的内容由发布信息算出
			String apk = release.getString("app") + " " + release.optString("appvername") + " (" + release.optString("appvercode") + ")";
			release.put("url", server.file(release.getString("app"), apk.getBytes("UTF-8")));
		}
		data.put("appupdate", release);
		return data;
	}

	// cmd 3 注销(uid 为账号)
	private static JSONObject logout(BackendServer server, JSONObject req) {
		server.online.remove(req.optString("uid"));
		return new JSONObject();
	}

	// cmd 8 测验结果、cmd 29 使用日志：保存上传的数据行
	private static JSONObject upload(BackendServer server, int cmd, JSONObject req) throws Exception {
		server.caller(req);
		int count = server.store(cmd, req.getString("uid"), req.getJSONObject("body").getJSONArray("data"));
		return new JSONObject().put("count", count);
	}

	// cmd 120001 主菜单：用户的菜单项，名称和分组为 {"zh","en"} 的 JSON 文本；extra 中的 ${server} 换成本服务器的地址
	private static JSONArray mainMenu(BackendServer server, JSONObject req) throws Exception {
		JSONArray codes = server.caller(req).getJSONArray("menu");
		JSONArray items = server.seed.getJSONArray("menuItems");
		JSONObject groups = server.seed.getJSONObject("menuGroups");
		JSONArray data = new JSONArray();
		for (int i = 0; i < codes.length(); i++) {
			for (int j = 0; j < items.length(); j++) {
				JSONObject item = items.getJSONObject(j);
				if (item.getString("code").equals(codes.getString(i))) {
					JSONObject extra = item.optJSONObject("extra");
					data.put(new JSONObject()
							.put("menuItemcode", item.getString("code"))
							.put("menuitemname", item.getJSONObject("name").toString())
							.put("menuitemicon", item.optString("icon"))
							.put("menuitemdefault", item.optString("default", "N"))
							.put("menuitemextra", extra == null ? "{}" : extra.toString().replace("${server}", "http://127.0.0.1:" + server.getPort()))
							.put("menuitemgroup", groups.getJSONObject(item.getString("group")).toString()));
				}
			}
		}
		return data;
	}
}
