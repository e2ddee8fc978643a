// Part of the stand-in for the app's backend server (which can't be had here): store visits - visit plans, check forms, sign in/out, photos, check results and store feedback, from visit.json and what the app uploaded.
package backend;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class VisitCommands {

	private static JSONObject data;

	static void register(final BackendServer server) throws java.io.IOException {
		InputStream in = BackendServer.class.getResourceAsStream("/backend/visit.json");
		try {
			data = new JSONObject(new String(in.readAllBytes(), "UTF-8"));
		} catch (Exception e) {
			throw new java.io.IOException("visit.json unreadable", e);
		} finally {
			in.close();
		}
		server.on(70001, req -> visitPlan(server, req, "Day"));
		server.on(70003, req -> visitPlan(server, req, "Month"));
		server.on(60001, req -> checkForms(server, req));
		server.on(60002, req -> checkResults(server, req));
		server.on(80001, req -> feedbackCategories(server, req));
		server.on(80002, req -> feedback(server, req));
		server.on(110001, req -> checkInOut(server, req, 110001, new JSONArray().put(body(req))));
		server.on(110002, req -> checkInOut(server, req, 110001, req.getJSONObject("body").getJSONArray("data")));
		server.on(110003, req -> checkInOutImage(server, req, new JSONArray().put(body(req))));
		server.on(110004, req -> checkInOutImage(server, req, req.getJSONObject("body").getJSONArray("data")));
	}

	private static JSONObject body(JSONObject req) throws Exception {
		return req.getJSONObject("body").getJSONObject("data");
	}

	/** 把数据中的 {zh, en} 文本换成请求语言的文本 */
	private static Object local(JSONObject req, Object value) throws Exception {
		if (value instanceof JSONObject) {
			JSONObject o = (JSONObject) value;
			if (o.length() == 2 && o.has("zh") && o.has("en")) {
				return BackendServer.text(req, o.getString("zh"), o.getString("en"));
			}
			JSONObject copy = new JSONObject();
			for (Iterator<String> keys = o.keys(); keys.hasNext();) {
				String k = keys.next();
				copy.put(k, local(req, o.get(k)));
			}
			return copy;
		}
		if (value instanceof JSONArray) {
			JSONArray a = (JSONArray) value;
			JSONArray copy = new JSONArray();
			for (int i = 0; i < a.length(); i++) {
				copy.put(local(req, a.get(i)));
			}
			return copy;
		}
		return value;
	}

	private static JSONObject find(String list, String key, String value) throws Exception {
		JSONArray rows = data.getJSONArray(list);
		for (int i = 0; i < rows.length(); i++) {
			if (rows.getJSONObject(i).getString(key).equals(value)) {
				return rows.getJSONObject(i);
			}
		}
		return null;
	}

	/** 调用者今天(日计划)或本月(月计划)要拜访的门店 */
	private static JSONObject plan(String uid, String visitType) throws Exception {
		JSONArray plans = data.getJSONArray("plans");
		for (int i = 0; i < plans.length(); i++) {
			JSONObject p = plans.getJSONObject(i);
			if (p.getString("user").equals(uid) && p.getString("visittype").equals(visitType)) {
				return p;
			}
		}
		return null;
	}

	/** 门店在调用者的日计划或月计划中，否则拒绝 */
	private static JSONObject plannedStore(JSONObject req, String uid, String code) throws Exception {
		for (String type : new String[] { "Day", "Month" }) {
			JSONObject p = plan(uid, type);
			if (p != null && p.getJSONArray("stores").toString().contains("\"" + code + "\"")) {
				return find("stores", "destinationcode", code);
			}
		}
		throw new BackendServer.Refused("1", BackendServer.text(req, "门店不在拜访计划中: ", "Store not in your visit plan: ") + code);
	}

	// cmd 70001 日计划 / 70003 月计划：请求日期所在的日或月，门店状态 "2"(已发布)
	private static JSONObject visitPlan(BackendServer server, JSONObject req, String visitType) throws Exception {
		String uid = server.caller(req).getString("userid_real");
		JSONObject p = plan(uid, visitType);
		if (p == null || p.getJSONArray("stores").length() == 0) {
			throw new BackendServer.Refused("1", BackendServer.text(req, "没有拜访计划", "You have no stores to visit"));
		}
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		c.setTime(day.parse(body(req).getString("date")));
		String start = day.format(c.getTime()), end = start;
		if (visitType.equals("Month")) {
			c.set(Calendar.DAY_OF_MONTH, 1);
			start = day.format(c.getTime());
			c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
			end = day.format(c.getTime());
		}
		JSONArray list = new JSONArray();
		JSONArray codes = p.getJSONArray("stores");
		for (int i = 0; i < codes.length(); i++) {
			JSONObject store = find("stores", "destinationcode", codes.getString(i));
			JSONArray extra = new JSONArray().put(new JSONObject().put("key", "destinationaddress")
					.put("label", BackendServer.text(req, "地址", "Address")).put("name", BackendServer.text(req, "地址", "Address"))
					.put("value", local(req, store.get("address"))));
			list.put(new JSONObject().put("destinationid", store.getString("destinationid"))
					.put("destinationcode", store.getString("destinationcode"))
					.put("destinationname", local(req, store.get("destinationname")))
					.put("seq", String.valueOf(i + 1)).put("extra", extra.toString())
					.put("startdate", start).put("enddate", end).put("status", "2"));
		}
		return new JSONObject().put("visitplanname", local(req, p.get("visitplanname"))).put("planlist", list);
	}

	// cmd 60001 门店的检查表；检查项的 result 为该门店已上传的最近结果
	private static JSONArray checkForms(BackendServer server, JSONObject req) throws Exception {
		String uid = server.caller(req).getString("userid_real");
		String code = body(req).getString("destinationcode");
		JSONArray formIds = plannedStore(req, uid, code).getJSONArray("forms");
		List<JSONObject> results = server.getUploads(60002);
		JSONArray answer = new JSONArray();
		for (int i = 0; i < formIds.length(); i++) {
			JSONObject form = (JSONObject) local(req, find("forms", "checkformid", formIds.getString(i)));
			JSONArray types = form.getJSONArray("checktypelist");
			for (int t = 0; t < types.length(); t++) {
				JSONArray steps = types.getJSONObject(t).getJSONArray("steps");
				for (int st = 0; st < steps.length(); st++) {
					JSONArray forms = steps.getJSONObject(st).getJSONArray("forms");
					for (int f = 0; f < forms.length(); f++) {
						JSONArray objs = forms.getJSONObject(f).getJSONArray("objlist");
						for (int o = 0; o < objs.length(); o++) {
							fillResults(objs.getJSONObject(o), results, uid, code, form.getString("checkformid"));
						}
					}
				}
			}
			answer.put(form);
		}
		return answer;
	}

	private static void fillResults(JSONObject obj, List<JSONObject> results, String uid, String code, String formId) throws Exception {
		JSONArray items = obj.getJSONArray("checkitemlist");
		for (JSONObject r : results) {
			if (r.getString("uid").equals(uid) && r.getString("destinationcode").equals(code)
					&& r.getString("checkformid").equals(formId) && r.getString("objpath").equals(obj.getString("objpath"))) {
				JSONArray done = r.getJSONArray("checkitemlist");
				for (int i = 0; i < items.length(); i++) {
					for (int j = 0; j < done.length(); j++) {
						if (done.getJSONObject(j).getString("itemcode").equals(items.getJSONObject(i).getString("itemcode"))) {
							items.getJSONObject(i).put("result", done.getJSONObject(j).optString("result"));
						}
					}
				}
			}
		}
	}

	// cmd 60002 检查结果：按门店、检查表、计划期和对象保存，后传的替换先传的
	private static JSONObject checkResults(BackendServer server, JSONObject req) throws Exception {
		String uid = server.caller(req).getString("userid_real");
		JSONArray forms = req.getJSONObject("body").getJSONArray("data");
		JSONArray rows = new JSONArray();
		for (int i = 0; i < forms.length(); i++) {
			JSONObject form = forms.getJSONObject(i);
			plannedStore(req, uid, form.getString("destinationcode"));
			JSONArray objs = form.getJSONArray("objlist");
			for (int o = 0; o < objs.length(); o++) {
				JSONObject obj = objs.getJSONObject(o);
				rows.put(new JSONObject()
						.put("id", form.getString("destinationcode") + "|" + form.getString("checkformid") + "|"
								+ form.getString("vpstartdate") + "|" + obj.getString("objpath"))
						.put("destinationcode", form.getString("destinationcode")).put("checkformid", form.getString("checkformid"))
						.put("vpstartdate", form.getString("vpstartdate")).put("vpenddate", form.getString("vpenddate"))
						.put("submittime", form.optString("submittime")).put("objpath", obj.getString("objpath"))
						.put("checkitemlist", obj.getJSONArray("checkitemlist")).put("score", obj.optString("score"))
						.put("rowversion", obj.optString("rowversion")));
			}
		}
		int count = server.store(60002, uid, rows);
		return new JSONObject().put("count", count);
	}

	// cmd 80001 门店反馈的类别
	private static Object feedbackCategories(BackendServer server, JSONObject req) throws Exception {
		plannedStore(req, server.caller(req).getString("userid_real"), body(req).getString("destinationcode"));
		return local(req, data.getJSONArray("feedback"));
	}

	// cmd 80002 门店反馈：每店每类别保存最近一条
	private static BackendServer.Reply feedback(BackendServer server, JSONObject req) throws Exception {
		String uid = server.caller(req).getString("userid_real");
		JSONArray rows = req.getJSONObject("body").getJSONArray("data");
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.getJSONObject(i);
			plannedStore(req, uid, row.getString("destinationcode"));
			if (find("feedback", "fbcode", row.getString("fbcode")) == null) {
				throw new BackendServer.Refused("1", BackendServer.text(req, "没有这个反馈类别: ", "No such feedback category: ") + row.getString("fbcode"));
			}
			if (row.optString("feedback").trim().equals("")) {
				throw new BackendServer.Refused("1", BackendServer.text(req, "反馈内容为空", "The feedback is empty"));
			}
			row.put("id", row.getString("destinationcode") + "|" + row.getString("fbcode"));
		}
		int count = server.store(80002, uid, rows);
		return new BackendServer.Reply(new JSONObject().put("count", count),
				BackendServer.text(req, "反馈已提交", "Thank you, feedback received"));
	}

	// cmd 110001 签到/签出，110002 批量：checktype 1 签到 2 签出
	private static BackendServer.Reply checkInOut(BackendServer server, JSONObject req, int cmd, JSONArray rows) throws Exception {
		String uid = server.caller(req).getString("userid_real");
		String time = "";
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.getJSONObject(i);
			plannedStore(req, uid, row.getString("destinationcode"));
			row.put("id", row.getString("destinationcode") + "|" + row.getInt("checktype") + "|" + row.getString("rowversion"));
			time = row.getString("rowversion");
		}
		server.store(cmd, uid, rows);
		return new BackendServer.Reply(new JSONObject().put("count", rows.length()),
				BackendServer.text(req, "已记录 ", "Recorded at ") + time);
	}

	// cmd 110003 签到/签出照片，110004 批量：image 为已上传文件的 fileshareid
	private static BackendServer.Reply checkInOutImage(BackendServer server, JSONObject req, JSONArray rows) throws Exception {
		String uid = server.caller(req).getString("userid_real");
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.getJSONObject(i);
			plannedStore(req, uid, row.getString("destinationcode"));
			row.put("id", row.getString("destinationcode") + "|" + row.getInt("checktype") + "|" + row.getString("image"));
		}
		server.store(110003, uid, rows);
		return new BackendServer.Reply(new JSONObject().put("count", rows.length()),
				BackendServer.text(req, "照片已记录", "Photo recorded"));
	}
}
