// Part of the stand-in for the app's backend server (which can't be had here): the server-defined forms - form definition (60005), filled form (60006), risk-appraisal questionnaire (60030) - answered from forms.json and what the app submitted.
package backend;

import java.io.IOException;
import java.io.InputStream;
import org.json.JSONArray;
import org.json.JSONObject;

class FormCommands {

	static void register(final BackendServer server) throws IOException {
		final JSONObject db;
		try (InputStream in = BackendServer.class.getResourceAsStream("/backend/forms.json")) {
			db = new JSONObject(new String(in.readAllBytes(), "UTF-8"));
		} catch (Exception e) {
			throw new IOException("/backend/forms.json unreadable", e);
		}
		server.on(60005, req -> form(server, db, req));
		server.on(60006, req -> submit(server, db, req));
		server.on(60030, req -> riskAppraisal(server, db, req));
	}

	private static JSONObject data(JSONObject req) throws Exception {
		return req.getJSONObject("body").getJSONObject("data");
	}

	private static JSONObject find(JSONObject db, JSONObject req) throws Exception {
		JSONArray forms = db.getJSONArray("forms");
		String formid = data(req).optString("formid");
		for (int i = 0; i < forms.length(); i++) {
			if (forms.getJSONObject(i).getString("formid").equals(formid)) {
				return forms.getJSONObject(i);
			}
		}
		throw new BackendServer.Refused("1", BackendServer.text(req, "表单不存在", "No such form"));
	}

	private static String label(JSONObject prop, JSONObject req) throws Exception {
		return prop.getJSONObject("proplabel").getString(req.optInt("lg") == 1 ? "en" : "zh");
	}

	// cmd 60005 表单定义：各项的值为该用户上次提交的值(cmd 60006/60030 保存的)，否则为空
	private static JSONObject form(BackendServer server, JSONObject db, JSONObject req) throws Exception {
		JSONObject user = server.caller(req);
		JSONObject form = new JSONObject(find(db, req).toString());
		form.put("formname", form.getJSONObject("formname").getString(req.optInt("lg") == 1 ? "en" : "zh"));
		JSONObject saved = null;
		for (int cmd : new int[] { 60006, 60030 }) {
			for (JSONObject row : server.getUploads(cmd)) {
				if (row.getString("uid").equals(user.getString("userid_real")) && row.getString("id").equals(form.getString("formid"))) {
					saved = row.getJSONObject("values");
				}
			}
		}
		JSONArray props = form.getJSONArray("formprops");
		for (int i = 0; i < props.length(); i++) {
			JSONObject prop = props.getJSONObject(i);
			prop.put("propvalue", saved == null ? "" : saved.optString(prop.getString("propkey")));
			for (String key : new String[] { "propdesc", "suboptions", "defaultvalue" }) {
				if (!prop.has(key)) {
					prop.put(key, "");
				}
			}
		}
		return form;
	}

	/** 检查提交的各项：必填项有值，值合该项的类型；返回 propkey -> 值 */
	private static JSONObject check(BackendServer server, JSONObject form, JSONObject req) throws Exception {
		JSONObject user = server.caller(req);
		JSONArray sent = data(req).optJSONArray("formprops");
		JSONObject values = new JSONObject();
		for (int i = 0; sent != null && i < sent.length(); i++) {
			values.put(sent.getJSONObject(i).optString("propkey"), sent.getJSONObject(i).isNull("propvalue") ? ""
					: sent.getJSONObject(i).optString("propvalue"));
		}
		JSONObject kept = new JSONObject();
		JSONArray props = form.getJSONArray("formprops");
		for (int i = 0; i < props.length(); i++) {
			JSONObject prop = props.getJSONObject(i);
			String key = prop.getString("propkey");
			String value = values.optString(key);
			if (value.equals("")) {
				if (prop.getString("optional").equals("M")) {
					throw new BackendServer.Refused("1", label(prop, req) + BackendServer.text(req, "不能为空", " is required"));
				}
				continue;
			}
			if (!valid(server, prop, value, user)) {
				throw new BackendServer.Refused("1", label(prop, req) + BackendServer.text(req, "的值不正确", ": invalid value"));
			}
			kept.put(key, value);
		}
		return kept;
	}

	private static boolean valid(BackendServer server, JSONObject prop, String value, JSONObject user) throws Exception {
		String type = prop.getString("inputtype");
		String datatype = prop.getString("datatype");
		if (type.equals("input") && datatype.equals("Long")) {
			return value.matches("-?\\d+");
		} else if (type.equals("input") && datatype.equals("Double")) {
			return value.matches("-?\\d+(\\.\\d+)?");
		} else if (type.equals("select") || type.equals("checkbox")) {
			Object o = prop.get("suboptions");
			String options = o instanceof JSONObject ? ((JSONObject) o).getString("zh") : o.toString();
			for (String code : value.split("\\[OF\\]", -1)) {
				if (!("[OF]" + options + "[OF]").contains("[OF]" + code + "[=]") || type.equals("select") && value.contains("[OF]")) {
					return false;
				}
			}
			return true;
		} else if (type.equals("date")) {
			return value.matches("\\d{4}-\\d{2}-\\d{2}");
		} else if (type.equals("time")) {
			return value.matches("([01]\\d|2[0-3]):[0-5]\\d");
		} else if (type.equals("datetime")) {
			return value.matches("\\d{4}-\\d{2}-\\d{2} ([01]\\d|2[0-3]):[0-5]\\d");
		} else if (type.equals("range")) {
			String[] r = value.split("\\[OF\\]");
			return r.length == 2 && r[0].matches("-?\\d+") && r[1].matches("-?\\d+") && Long.parseLong(r[0]) <= Long.parseLong(r[1]);
		} else if (type.equals("switch")) {
			return value.equals("Y") || value.equals("N");
		} else if (type.equals("signature") || type.equals("picture")) {
			// 签名与照片先经 cmd 35002 上传，值为上传文件的 fileshareid
			for (JSONObject row : server.getUploads(35002)) {
				if (row.getString("uid").equals(user.getString("userid_real")) && row.getString("fileshareid").equals(value)) {
					return true;
				}
			}
			return false;
		}
		return true;
	}

	// cmd 60006 提交表单：全部检查通过才保存
	private static JSONObject submit(BackendServer server, JSONObject db, JSONObject req) throws Exception {
		JSONObject form = find(db, req);
		JSONObject values = check(server, form, req);
		server.store(60006, req.getString("uid"), new JSONArray().put(new JSONObject().put("id", form.getString("formid")).put("values", values)));
		return new JSONObject();
	}

	// cmd 60030 风险评估问卷：各题所选项的代码即分数，总分所在的等级给出结果页
	private static JSONObject riskAppraisal(BackendServer server, JSONObject db, JSONObject req) throws Exception {
		JSONObject form = find(db, req);
		JSONObject values = check(server, form, req);
		int score = 0;
		for (java.util.Iterator<String> keys = values.keys(); keys.hasNext();) {
			score += Integer.parseInt(values.getString(keys.next()));
		}
		JSONArray levels = db.getJSONArray("riskLevels");
		String page = null;
		for (int i = levels.length() - 1; i >= 0; i--) {
			if (score <= levels.getJSONObject(i).getInt("maxScore")) {
				page = levels.getJSONObject(i).getString("page");
			}
		}
		server.store(60030, req.getString("uid"), new JSONArray().put(new JSONObject().put("id", form.getString("formid"))
				.put("values", values).put("score", score).put("content", page)));
		return new JSONObject().put("content", page);
	}
}
