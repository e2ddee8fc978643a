// Stand-in for the app's backend server (which can't be had here): the web pages it serves (website, about, content, risk appraisal, events, mall) and the web/service commands - website URL, risk appraisal, event attendance, dictionaries, my profile.
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class WebCommands {

	static void register(final BackendServer server) throws IOException {
		final JSONObject web = load();
		// 页面由服务器按数据生成，不带 cmd
		server.serve("/web/", ex -> page(server, web, ex));
		server.on(300003, req -> website(server, web, req));
		server.on(60029, req -> riskAppraisal(server, web, req));
		server.on(60040, req -> attend(server, web, req));
		final BackendServer.Command before = server.command(60016);
		server.on(60016, req -> dictionary(server, web, req, before));
		server.on(190003, req -> myInfo(server, web, req));
		server.on(190004, req -> updateMyInfo(server, web, req));
	}

	private static JSONObject load() throws IOException {
		InputStream in = BackendServer.class.getResourceAsStream("/backend/web.json");
		if (in == null) {
			throw new IOException("/backend/web.json not on the classpath");
		}
		try {
			return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
		} catch (Exception e) {
			throw new IOException("web.json unreadable", e);
		} finally {
			in.close();
		}
	}

	// GET /web/<页面>：由数据生成的 HTML，meta 中有 contentId/description/thumb，按钮调用 App 的 JS 桥
	private static void page(BackendServer server, JSONObject web, HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring("/web/".length());
		String query = ex.getRequestURI().getQuery();
		int code = 200;
		String html;
		try {
			synchronized (server) {
				JSONObject page = name.equals("event.html") ? eventPage(server, web, param(query, "id"))
						: web.getJSONObject("pages").optJSONObject(name);
				if (page == null) {
					code = 404;
					html = "<html><body>Not found</body></html>";
				} else {
					html = html(page);
				}
			}
		} catch (Exception e) {
			code = 500;
			html = "<html><body>" + e.getMessage() + "</body></html>";
		}
		byte[] bytes = html.getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
		ex.sendResponseHeaders(code, bytes.length);
		OutputStream out = ex.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static String param(String query, String key) {
		if (query != null) {
			for (String p : query.split("&")) {
				if (p.startsWith(key + "=")) {
					return p.substring(key.length() + 1);
				}
			}
		}
		return "";
	}

	private static String html(JSONObject page) throws Exception {
		StringBuilder b = new StringBuilder("<html><head><meta charset=\"UTF-8\"><title>")
				.append(esc(page.optString("title"))).append("</title>");
		for (String meta : new String[] { "contentId", "description", "thumb" }) {
			b.append("<meta name=\"").append(meta).append("\" content=\"").append(esc(page.optString(meta))).append("\">");
		}
		b.append("</head><body><p id=\"text\">").append(esc(page.optString("text"))).append("</p>");
		JSONArray buttons = page.optJSONArray("buttons");
		for (int i = 0; buttons != null && i < buttons.length(); i++) {
			JSONObject btn = buttons.getJSONObject(i);
			b.append("<button id=\"").append(btn.getString("id")).append("\" onclick=\"")
					.append(esc(btn.getString("call"))).append("\">").append(esc(btn.getString("label"))).append("</button>");
		}
		return b.append("</body></html>").toString();
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static JSONObject event(JSONObject web, String eventId) throws Exception {
		JSONArray events = web.getJSONArray("events");
		for (int i = 0; i < events.length(); i++) {
			if (events.getJSONObject(i).getString("eventId").equals(eventId)) {
				return events.getJSONObject(i);
			}
		}
		return null;
	}

	// 活动页面：活动名称、各人的报名情况(来自 cmd 60040 保存的答复)，报名和不参加两个按钮
	private static JSONObject eventPage(BackendServer server, JSONObject web, String eventId) throws Exception {
		JSONObject event = event(web, eventId);
		if (event == null) {
			return null;
		}
		StringBuilder text = new StringBuilder(event.getString("name"));
		for (JSONObject row : server.getUploads(60040)) {
			if (row.getString("eventId").equals(eventId)) {
				JSONObject user = server.user("userid_real", row.getString("uid"));
				text.append(" | ").append(user == null ? row.getString("uid") : user.getString("username")).append(": ")
						.append(row.getBoolean("isAttend") ? "参加" : "不参加");
				if (!row.optString("reasonName").equals("")) {
					text.append(" (").append(row.getString("reasonName")).append(")");
				}
			}
		}
		String call = "window.origami.appinvoke('{\"isregister\":1,\"fcode\":\"com.drasania.event.attend\",\"fname\":\"%s\",\"extra\":{\"isAttend\":%s,\"needReason\":%s}}')";
		JSONArray buttons = new JSONArray()
				.put(new JSONObject().put("id", "attend").put("label", "报名").put("call", String.format(call, "报名", "true", "false")))
				.put(new JSONObject().put("id", "decline").put("label", "不参加").put("call",
						String.format(call, "不参加", "false", event.getBoolean("needReason"))));
		return new JSONObject().put("title", event.getString("name")).put("contentId", "").put("description", "")
				.put("thumb", "").put("text", text.toString()).put("buttons", buttons);
	}

	// cmd 300003 公司网站地址(相对服务地址)
	private static JSONObject website(BackendServer server, JSONObject web, JSONObject req) throws Exception {
		server.caller(req);
		return new JSONObject().put("url", web.getString("website"));
	}

	// cmd 60029 风险评估页面地址
	private static JSONObject riskAppraisal(BackendServer server, JSONObject web, JSONObject req) throws Exception {
		server.caller(req);
		return new JSONObject().put("content", web.getString("riskAppraisal"));
	}

	// cmd 60040 参加或不参加活动；不参加且活动要求原因时，原因须为 cancelreason 中的一项
	private static Object attend(BackendServer server, JSONObject web, JSONObject req) throws Exception {
		server.caller(req);
		JSONObject data = req.getJSONObject("body").getJSONObject("data");
		JSONObject event = event(web, data.optString("eventId"));
		if (event == null || !event.getString("eventType").equals(data.optString("eventType"))) {
			throw new BackendServer.Refused("1", BackendServer.text(req, "活动不存在", "No such event"));
		}
		boolean isAttend = data.getBoolean("isAttend");
		String reasonName = "";
		if (!isAttend && event.getBoolean("needReason")) {
			JSONObject reason = null;
			JSONArray reasons = web.getJSONObject("dictionaries").getJSONArray("cancelreason");
			for (int i = 0; i < reasons.length(); i++) {
				if (String.valueOf(reasons.getJSONObject(i).getInt("id")).equals(data.optString("reason"))) {
					reason = reasons.getJSONObject(i);
				}
			}
			if (reason == null) {
				throw new BackendServer.Refused("1", BackendServer.text(req, "请选择不参加的原因", "Please give a reason"));
			}
			reasonName = reason.getString("name");
		}
		JSONObject row = new JSONObject().put("id", data.getString("eventType") + ":" + data.getString("eventId"))
				.put("eventId", data.getString("eventId")).put("eventType", data.getString("eventType"))
				.put("isAttend", isAttend).put("reason", data.optString("reason")).put("reasonName", reasonName)
				.put("remarks", data.optString("remarks"));
		server.store(60040, req.getString("uid"), new JSONArray().put(row));
		return new BackendServer.Reply(new JSONObject(), isAttend ? BackendServer.text(req, "报名成功", "You are attending")
				: BackendServer.text(req, "已取消参加", "Attendance cancelled"));
	}

	// cmd 60016 数据字典：datakey 以 [OF] 分隔；本区没有的 datakey 交给先登记的同一命令
	private static Object dictionary(BackendServer server, JSONObject web, JSONObject req, BackendServer.Command before)
			throws Exception {
		JSONObject dictionaries = web.getJSONObject("dictionaries");
		String datakey = req.getJSONObject("body").getJSONObject("data").optString("datakey");
		JSONArray data = new JSONArray();
		for (String key : datakey.split("\\[OF\\]")) {
			if (!dictionaries.has(key)) {
				if (before == null) {
					throw new BackendServer.Refused("1", BackendServer.text(req, "没有数据字典 ", "No dictionary ") + key);
				}
				return before.answer(req);
			}
			data.put(new JSONObject().put("datakey", key).put("datalist", dictionaries.getJSONArray(key)));
		}
		return data;
	}

	// cmd 190003 我的资料表单：各项的值为用户改过的值(cmd 190004 保存的)，否则取自用户记录
	private static JSONObject myInfo(BackendServer server, JSONObject web, JSONObject req) throws Exception {
		JSONObject user = server.caller(req);
		JSONObject form = new JSONObject(web.getJSONObject("myinfo").toString());
		checkForm(form, req);
		form.put("formname", form.getJSONObject("formname").getString(req.optInt("lg") == 1 ? "en" : "zh"));
		JSONArray props = form.getJSONArray("formprops");
		List<JSONObject> saved = server.getUploads(190004);
		for (int i = 0; i < props.length(); i++) {
			JSONObject prop = props.getJSONObject(i);
			prop.put("propvalue", user.optString(prop.getString("field")));
			for (JSONObject row : saved) {
				if (row.getString("uid").equals(user.getString("userid_real")) && row.getString("id").equals(prop.getString("propkey"))) {
					prop.put("propvalue", row.getString("propvalue"));
				}
			}
			prop.remove("pattern");
			prop.remove("invalid");
		}
		return form;
	}

	/** 请求中的 formid 为空或为本表单 */
	private static void checkForm(JSONObject form, JSONObject req) throws Exception {
		JSONObject data = req.getJSONObject("body").getJSONObject("data");
		if (!data.isNull("formid") && !data.optString("formid").equals("") && !data.optString("formid").equals(form.getString("formid"))) {
			throw new BackendServer.Refused("1", BackendServer.text(req, "表单不存在", "No such form"));
		}
	}

	// cmd 190004 更新我的资料：只读项不改，值须符合该项的格式，全部通过才保存
	private static JSONObject updateMyInfo(BackendServer server, JSONObject web, JSONObject req) throws Exception {
		JSONObject user = server.caller(req);
		JSONObject form = web.getJSONObject("myinfo");
		checkForm(form, req);
		JSONArray props = form.getJSONArray("formprops");
		JSONArray sent = req.getJSONObject("body").getJSONObject("data").getJSONArray("formprops");
		JSONArray rows = new JSONArray();
		for (int i = 0; i < sent.length(); i++) {
			JSONObject item = sent.getJSONObject(i);
			for (int j = 0; j < props.length(); j++) {
				JSONObject prop = props.getJSONObject(j);
				if (!prop.getString("propkey").equals(item.optString("propkey")) || prop.optBoolean("readonly")) {
					continue;
				}
				String value = item.optString("propvalue");
				if (!value.equals("") && prop.has("pattern") && !value.matches(prop.getString("pattern"))) {
					JSONObject invalid = prop.getJSONObject("invalid");
					throw new BackendServer.Refused("1", BackendServer.text(req, invalid.getString("zh"), invalid.getString("en")));
				}
				rows.put(new JSONObject().put("id", prop.getString("propkey")).put("propvalue", value));
			}
		}
		server.store(190004, user.getString("userid_real"), rows);
		return new JSONObject();
	}
}
