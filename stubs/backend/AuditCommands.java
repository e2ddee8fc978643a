// Stand-in for the app's backend server (which can't be had here): user audit, surveys, quizzes, targets and work schedules, answered from audit.json and what the app submitted.
package backend;

import java.io.InputStream;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.IsoFields;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class AuditCommands {

	static void register(final BackendServer server) throws java.io.IOException {
		final JSONObject data = load();
		server.on(300007, req -> auditUsers(server, data, req));
		server.on(300008, req -> auditForms(server, data, req));
		server.on(300009, req -> submitResults(server, 300009, req));
		server.on(60003, req -> surveys(server, data, req));
		server.on(60004, req -> submitResults(server, 60004, req));
		server.on(190005, req -> quiz(server, data, req));
		server.on(190006, req -> submitQuiz(server, data, req));
		server.on(180001, req -> myTargets(server, data, req, false));
		server.on(180004, req -> myTargets(server, data, req, true));
		server.on(180002, req -> subTargets(server, data, req, false, false));
		server.on(180003, req -> subTargets(server, data, req, true, false));
		server.on(180005, req -> subTargets(server, data, req, false, true));
		server.on(180006, req -> periods(server, data, req));
		server.on(180007, req -> week(server, data, req));
		server.on(180008, req -> submitWeek(server, data, req));
	}

	private static JSONObject load() throws java.io.IOException {
		InputStream in = BackendServer.class.getResourceAsStream("/backend/audit.json");
		if (in == null) {
			throw new java.io.IOException("/backend/audit.json not on the classpath");
		}
		try {
			return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
		} catch (org.json.JSONException e) {
			throw new java.io.IOException("audit.json unreadable", e);
		} finally {
			in.close();
		}
	}

	private static String local(JSONObject req, JSONObject text) throws Exception {
		return BackendServer.text(req, text.getString("zh"), text.getString("en"));
	}

	private static JSONObject body(JSONObject req) {
		JSONObject body = req.optJSONObject("body");
		return body == null ? new JSONObject() : body;
	}

	// cmd 300007 今天要考核的人员：考核人的计划，起止日为请求的日期
	private static JSONObject auditUsers(BackendServer server, JSONObject data, JSONObject req) throws Exception {
		String uid = server.caller(req).getString("userid_real");
		String date = body(req).getJSONObject("data").optString("date", LocalDate.now().toString());
		JSONArray plans = data.getJSONArray("auditPlans");
		for (int i = 0; i < plans.length(); i++) {
			JSONObject plan = plans.getJSONObject(i);
			if (plan.getString("auditor").equals(uid)) {
				JSONArray list = new JSONArray();
				JSONArray users = plan.getJSONArray("users");
				for (int j = 0; j < users.length(); j++) {
					list.put(new JSONObject(users.getJSONObject(j).toString()).put("startdate", date).put("enddate", date)
							.put("extra", ""));
				}
				return new JSONObject().put("visitplanname", local(req, plan.getJSONObject("visitplanname"))).put("planlist", list);
			}
		}
		throw new BackendServer.Refused("1", BackendServer.text(req, "今天没有要考核的人员", "Nobody to audit today"));
	}

	// cmd 300008 某个被考核人的考核表
	private static JSONArray auditForms(BackendServer server, JSONObject data, JSONObject req) throws Exception {
		server.caller(req);
		String code = body(req).getJSONObject("data").getString("destinationcode");
		JSONArray forms = data.getJSONArray("auditForms");
		JSONArray out = new JSONArray();
		for (int i = 0; i < forms.length(); i++) {
			JSONObject form = forms.getJSONObject(i);
			if (form.getJSONArray("users").toString().contains("\"" + code + "\"")) {
				out.put(new JSONObject().put("checkformid", form.getString("checkformid"))
						.put("checkformname", form.getString("checkformname"))
						.put("checkformrowversion", form.getString("checkformrowversion"))
						.put("checktypelist", form.getJSONArray("checktypelist").toString()));
			}
		}
		if (out.length() == 0) {
			throw new BackendServer.Refused("1", BackendServer.text(req, "没有考核表", "No audit form for this user"));
		}
		return out;
	}

	// cmd 300009 考核结果、cmd 60004 问卷答案：同一被考核人(问卷为同一答卷人)同一表单同一对象的新结果替换旧的
	private static BackendServer.Reply submitResults(BackendServer server, int cmd, JSONObject req) throws Exception {
		String uid = server.caller(req).getString("userid_real");
		JSONArray rows = body(req).getJSONArray("data");
		JSONArray stored = new JSONArray();
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.getJSONObject(i);
			JSONArray objs = row.getJSONArray("objlist");
			for (int j = 0; j < objs.length(); j++) {
				JSONObject obj = objs.getJSONObject(j);
				stored.put(new JSONObject().put("id", row.optString("destinationcode") + "|" + row.optString("checkformid") + "|"
						+ row.optString("vpstartdate") + "|" + obj.getString("objpath"))
						.put("destinationcode", row.optString("destinationcode"))
						.put("destinationname", row.optString("destinationname"))
						.put("checkformid", row.optString("checkformid"))
						.put("vpstartdate", row.optString("vpstartdate")).put("vpenddate", row.optString("vpenddate"))
						.put("objpath", obj.getString("objpath")).put("checkitemlist", obj.get("checkitemlist"))
						.put("score", obj.opt("score")));
			}
		}
		return new BackendServer.Reply(new JSONObject().put("count", server.store(cmd, uid, stored)), cmd == 60004
				? BackendServer.text(req, "问卷已提交", "Survey submitted") : BackendServer.text(req, "考核结果已提交", "Audit results submitted"));
	}

	private static boolean answered(BackendServer server, int cmd, String uid, String formid) {
		for (JSONObject row : server.getUploads(cmd)) {
			if (uid.equals(row.optString("uid")) && formid.equals(row.optString("checkformid"))) {
				return true;
			}
		}
		return false;
	}

	// cmd 60003 今天开放的问卷
	private static JSONArray surveys(BackendServer server, JSONObject data, JSONObject req) throws Exception {
		server.caller(req);
		LocalDate today = LocalDate.now();
		JSONArray surveys = data.getJSONArray("surveys");
		JSONArray out = new JSONArray();
		for (int i = 0; i < surveys.length(); i++) {
			JSONObject sv = surveys.getJSONObject(i);
			LocalDate start = today.plusDays(sv.getInt("startoffset")), end = today.plusDays(sv.getInt("endoffset"));
			if (today.isBefore(start) || today.isAfter(end)) {
				continue;
			}
			out.put(new JSONObject().put("checkformid", sv.getString("checkformid"))
					.put("checkformname", sv.getString("checkformname"))
					.put("checkformrowversion", sv.getString("checkformrowversion"))
					.put("startdate", start.toString()).put("enddate", end.toString()).put("repeat", sv.getString("repeat"))
					.put("checktypelist", sv.getJSONArray("checktypelist").toString()));
		}
		if (out.length() == 0) {
			throw new BackendServer.Refused("1", BackendServer.text(req, "目前没有问卷", "No survey open now"));
		}
		return out;
	}

	private static JSONObject findQuiz(JSONObject data, String code) throws Exception {
		JSONArray quizzes = data.getJSONArray("quizzes");
		for (int i = 0; i < quizzes.length(); i++) {
			if (quizzes.getJSONObject(i).getString("quizcode").equals(code)) {
				return quizzes.getJSONObject(i);
			}
		}
		return null;
	}

	// cmd 190005 问答：入口表单和题目；一次性问答交过后不再给出
	private static JSONArray quiz(BackendServer server, JSONObject data, JSONObject req) throws Exception {
		String uid = server.caller(req).getString("userid_real");
		JSONObject quiz = findQuiz(data, body(req).getJSONObject("data").optString("quizcode"));
		if (quiz == null) {
			throw new BackendServer.Refused("1", BackendServer.text(req, "没有这个问答", "No such quiz"));
		}
		JSONObject qd = quiz.getJSONObject("quizdata");
		if ("0".equals(qd.getString("repeat")) && answered(server, 190006, uid, qd.getString("checkformid"))) {
			throw new BackendServer.Refused("1", BackendServer.text(req, "您已完成该问答", "You have already taken this quiz"));
		}
		JSONObject form = quiz.getJSONObject("dynamicform");
		JSONArray props = new JSONArray();
		for (int i = 0; i < form.getJSONArray("formprops").length(); i++) {
			JSONObject p = new JSONObject(form.getJSONArray("formprops").getJSONObject(i).toString());
			p.put("proplabel", p.getJSONObject("proplabel").toString());
			p.getJSONObject("group").put("name", p.getJSONObject("group").getJSONObject("name").toString());
			props.put(p);
		}
		LocalDate today = LocalDate.now();
		return new JSONArray().put(new JSONObject().put("rowversion", quiz.getString("rowversion"))
				.put("dynamicform", new JSONObject().put("formid", form.getString("formid"))
						.put("formname", form.getString("formname")).put("rowversion", form.getString("rowversion"))
						.put("formprops", props.toString()))
				.put("quizdata", new JSONObject().put("checkformid", qd.getString("checkformid"))
						.put("checkformname", qd.getString("checkformname"))
						.put("startdate", today.plusDays(qd.getInt("startoffset")).toString())
						.put("enddate", today.plusDays(qd.getInt("endoffset")).toString())
						.put("repeat", qd.getString("repeat")).put("checkformrowversion", qd.getString("checkformrowversion"))
						.put("checktypelist", qd.getJSONArray("checktypelist").toString())));
	}

	// cmd 190006 交卷：按标准答案给每个对象打分，保存答案和得分
	private static Object submitQuiz(BackendServer server, JSONObject data, JSONObject req) throws Exception {
		String uid = server.caller(req).getString("userid_real");
		JSONObject d = body(req).getJSONObject("data");
		JSONObject qd = d.getJSONObject("quizdata");
		JSONObject answers = null;
		JSONArray quizzes = data.getJSONArray("quizzes");
		for (int i = 0; i < quizzes.length(); i++) {
			if (quizzes.getJSONObject(i).getJSONObject("quizdata").getString("checkformid").equals(qd.optString("checkformid"))) {
				answers = quizzes.getJSONObject(i).getJSONObject("answers");
			}
		}
		if (answers == null) {
			throw new BackendServer.Refused("1", BackendServer.text(req, "没有这个问答", "No such quiz"));
		}
		int score = 0, total = 0;
		for (java.util.Iterator<String> it = answers.keys(); it.hasNext();) {
			total += answers.getJSONObject(it.next()).length();
		}
		JSONArray objs = qd.getJSONArray("objlist");
		for (int i = 0; i < objs.length(); i++) {
			JSONObject obj = objs.getJSONObject(i);
			JSONObject right = answers.optJSONObject(obj.getString("objpath"));
			JSONArray items = obj.getJSONArray("checkitemlist");
			int objScore = 0;
			for (int j = 0; right != null && j < items.length(); j++) {
				JSONObject item = items.getJSONObject(j);
				if (right.optString(item.getString("itemcode"), null) != null
						&& right.getString(item.getString("itemcode")).equals(item.optString("result"))) {
					objScore++;
				}
			}
			obj.put("score", String.valueOf(objScore));
			score += objScore;
		}
		JSONObject row = new JSONObject().put("id", qd.optString("checkformid") + "|" + qd.optString("submittime"))
				.put("checkformid", qd.optString("checkformid")).put("dynamicform", d.getJSONObject("dynamicform"))
				.put("objlist", objs).put("score", score).put("total", total);
		server.store(190006, uid, new JSONArray().put(row));
		return new BackendServer.Reply(new JSONObject().put("score", score).put("total", total),
				BackendServer.text(req, "提交成功，得分 " + score + "/" + total, "Submitted, score " + score + "/" + total));
	}

	// 某用户某产品已有的销量
	private static int sold(JSONObject data, String uid, String item) throws Exception {
		int sum = 0;
		JSONArray sales = data.getJSONArray("sales");
		for (int i = 0; i < sales.length(); i++) {
			JSONObject sale = sales.getJSONObject(i);
			if (sale.getString("uid").equals(uid) && sale.getString("item").equals(item)) {
				sum += sale.getInt("volume");
			}
		}
		return sum;
	}

	private static String rate(int done, int target) {
		return (target == 0 ? 0 : Math.round(done * 100f / target)) + "%";
	}

	/** 按分组键把目标行分组，每组的各行按产品列出；rates 时带上按销量算的完成量和完成率 */
	private static JSONArray grouped(JSONObject data, List<JSONObject> rows, String groupKey, boolean weights, boolean rates)
			throws Exception {
		Map<String, List<JSONObject>> groups = new LinkedHashMap<String, List<JSONObject>>();
		for (JSONObject row : rows) {
			String key = row.getString(groupKey);
			if (!groups.containsKey(key)) {
				groups.put(key, new ArrayList<JSONObject>());
			}
			groups.get(key).add(row);
		}
		JSONArray details = new JSONArray();
		for (Map.Entry<String, List<JSONObject>> g : groups.entrySet()) {
			int volume = 0, done = 0;
			float weight = 0;
			JSONArray subs = new JSONArray();
			for (JSONObject row : g.getValue()) {
				int sold = sold(data, row.getString("uid"), row.getString("item"));
				volume += row.getInt("volume");
				done += sold;
				JSONObject sub = new JSONObject().put("itemname", row.getString("itemname")).put("itemvolume", String.valueOf(row.getInt("volume")));
				if (weights) {
					sub.put("itemweight", row.getString("weight"));
					weight += Float.parseFloat(row.getString("weight").replace("%", ""));
				}
				if (rates) {
					sub.put("itemcomplete", String.valueOf(sold)).put("itemcompleterate", rate(sold, row.getInt("volume")));
				}
				subs.put(sub);
			}
			JSONObject group = new JSONObject().put("groupname", g.getKey()).put("groupvolume", String.valueOf(volume)).put("subitems", subs);
			if (weights) {
				// 组的权重为组内各项权重之和
				group.put("groupweight", Math.round(weight) + "%");
			}
			if (rates) {
				group.put("groupcomplete", String.valueOf(done)).put("groupcompleterate", rate(done, volume));
			}
			details.put(group);
		}
		return details;
	}

	private static List<JSONObject> targetsOf(JSONObject data, List<String> uids) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		JSONArray targets = data.getJSONArray("targets");
		for (int i = 0; i < targets.length(); i++) {
			if (uids.contains(targets.getJSONObject(i).getString("uid"))) {
				rows.add(targets.getJSONObject(i));
			}
		}
		return rows;
	}

	// cmd 180001 我的目标 / 180004 我的完成率
	private static JSONObject myTargets(BackendServer server, JSONObject data, JSONObject req, boolean rates) throws Exception {
		String uid = server.caller(req).getString("userid_real");
		List<String> me = new ArrayList<String>();
		me.add(uid);
		List<JSONObject> rows = targetsOf(data, me);
		if (rows.isEmpty()) {
			throw new BackendServer.Refused("1", BackendServer.text(req, "没有目标", "No targets set"));
		}
		String month = LocalDate.now().toString().substring(0, 7);
		return new JSONObject().put(rates ? "summarydate" : "targetdate", month).put("details", grouped(data, rows, "group", true, rates));
	}

	// cmd 180002 下级目标(按人) / 180003 (按门店) / 180005 下级完成率；categorypath 为下级的级别
	private static JSONObject subTargets(BackendServer server, JSONObject data, JSONObject req, boolean byStore, boolean rates)
			throws Exception {
		String uid = server.caller(req).getString("userid_real");
		String level = body(req).getJSONObject("data").optString("categorypath");
		List<String> subs = new ArrayList<String>();
		Map<String, String> names = new LinkedHashMap<String, String>();
		JSONArray staff = data.getJSONArray("staff");
		for (int i = 0; i < staff.length(); i++) {
			JSONObject p = staff.getJSONObject(i);
			if (p.getString("manager").equals(uid) && p.getString("level").equals(level)) {
				subs.add(p.getString("uid"));
				names.put(p.getString("uid"), p.getString("name"));
			}
		}
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject row : targetsOf(data, subs)) {
			JSONObject r = new JSONObject(row.toString()).put("username", names.get(row.getString("uid")));
			if (!byStore) {
				r.put("itemname", r.getString("itemname"));
			}
			rows.add(r);
		}
		if (rows.isEmpty()) {
			throw new BackendServer.Refused("1", BackendServer.text(req, "下级没有目标", "No targets for your team"));
		}
		String month = LocalDate.now().toString().substring(0, 7);
		return new JSONObject().put(rates ? "summarydate" : "targetdate", month)
				.put("details", grouped(data, rows, byStore ? "storename" : "username", rates, rates));
	}

	private static LocalDate monday(int weekOffset) {
		return LocalDate.now().with(DayOfWeek.MONDAY).plusWeeks(weekOffset);
	}

	private static String weekOfYear(LocalDate monday) {
		return String.format("%d%02d", monday.get(IsoFields.WEEK_BASED_YEAR), monday.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR));
	}

	private static JSONObject period(JSONObject data, String week) throws Exception {
		JSONArray periods = data.getJSONObject("schedule").getJSONArray("periods");
		for (int i = 0; i < periods.length(); i++) {
			if (weekOfYear(monday(periods.getJSONObject(i).getInt("weekoffset"))).equals(week)) {
				return periods.getJSONObject(i);
			}
		}
		return null;
	}

	// cmd 180006 排班周期：上周、本周、下周；已提交的周不能再新增，过去的周不能修改
	private static JSONArray periods(BackendServer server, JSONObject data, JSONObject req) throws Exception {
		String uid = server.caller(req).getString("userid_real");
		JSONArray periods = data.getJSONObject("schedule").getJSONArray("periods");
		JSONArray out = new JSONArray();
		for (int i = 0; i < periods.length(); i++) {
			JSONObject p = periods.getJSONObject(i);
			LocalDate mon = monday(p.getInt("weekoffset"));
			String week = weekOfYear(mon);
			boolean submitted = submittedWeek(server, uid, week) != null;
			out.put(new JSONObject().put("name", local(req, p.getJSONObject("name"))).put("startdate", mon.toString())
					.put("enddate", mon.plusDays(6).toString()).put("view", p.getString("view"))
					.put("add", submitted ? "0" : p.getString("add")).put("modify", submitted ? p.getString("modify") : "0")
					.put("weekofyear", week));
		}
		return out;
	}

	private static JSONObject submittedWeek(BackendServer server, String uid, String week) {
		for (JSONObject row : server.getUploads(180008)) {
			if (uid.equals(row.optString("uid")) && week.equals(row.optString("id"))) {
				return row;
			}
		}
		return null;
	}

	// cmd 180007 一周的排班：提交过的按提交的，否则每天取默认值
	private static JSONObject week(BackendServer server, JSONObject data, JSONObject req) throws Exception {
		String uid = server.caller(req).getString("userid_real");
		String week = body(req).getJSONObject("data").optString("weekofyear");
		JSONObject p = period(data, week);
		if (p == null) {
			throw new BackendServer.Refused("1", BackendServer.text(req, "没有这一周", "No such week"));
		}
		JSONObject stored = submittedWeek(server, uid, week);
		JSONArray details;
		if (stored != null) {
			details = stored.getJSONArray("details");
		} else {
			details = new JSONArray();
			JSONObject day = data.getJSONObject("schedule").getJSONObject("day");
			LocalDate mon = monday(p.getInt("weekoffset"));
			for (int i = 0; i < 7; i++) {
				LocalDate d = mon.plusDays(i);
				details.put(new JSONObject(day.toString()).put("date", d.toString()).put("dayofweek", i + 1)
						.put("name", BackendServer.text(req, "周" + "一二三四五六日".charAt(i), d.getDayOfWeek().toString().substring(0, 3))));
			}
		}
		return new JSONObject().put("orderby", "1,2,3,4,5,6,7").put("details", details);
	}

	// cmd 180008 提交一周的排班；不可修改的周拒绝
	private static Object submitWeek(BackendServer server, JSONObject data, JSONObject req) throws Exception {
		String uid = server.caller(req).getString("userid_real");
		JSONObject d = body(req).getJSONObject("data");
		String week = d.optString("weekofyear");
		JSONObject p = period(data, week);
		boolean submitted = submittedWeek(server, uid, week) != null;
		if (p == null || !"1".equals(submitted ? p.getString("modify") : p.getString("add"))) {
			throw new BackendServer.Refused("1", BackendServer.text(req, "这一周的排班已不能修改", "This week can no longer be edited"));
		}
		server.store(180008, uid, new JSONArray().put(new JSONObject().put("id", week).put("details", d.getJSONArray("details"))));
		return new BackendServer.Reply(new JSONObject(), BackendServer.text(req, "排班已提交", "Schedule submitted"));
	}
}
