// Stand-in for the app's backend server (which can't be had here): the learning commands - my and past training, courseware files, quizzes and their results, feedback, reflections, the offline course list - answered from learning.json and what the app sent.
package backend;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class LearningCommands {

	private final BackendServer server;
	private final JSONObject data;
	/** 课件文件名 -> 下载地址 */
	private final Map<String, String> urls = new HashMap<String, String>();
	/** 课件文件名 -> 文件大小 */
	private final Map<String, Integer> sizes = new HashMap<String, Integer>();
	/** 测验结果(cmd 8 上传的行，按 uid#本地id) -> 服务器上的结果 id */
	private final Map<String, Integer> resultIds = new HashMap<String, Integer>();
	/** uid#课件id -> 种子数据中已写的心得；上传的心得(cmd 300006)在 server.getUploads(300006) */
	private final Map<String, JSONObject> reflections = new HashMap<String, JSONObject>();

	private LearningCommands(BackendServer server, JSONObject data) throws Exception {
		this.server = server;
		this.data = data;
		JSONObject files = data.getJSONObject("files");
		for (java.util.Iterator<String> it = files.keys(); it.hasNext();) {
			String name = it.next();
			byte[] pdf = pdf(files.getJSONObject(name).getInt("pages"), name);
			sizes.put(name, pdf.length);
			urls.put(name, server.file(name, pdf));
		}
		JSONArray seeded = data.getJSONArray("reflections");
		for (int i = 0; i < seeded.length(); i++) {
			JSONObject r = seeded.getJSONObject(i);
			JSONObject journal = journal(r.getInt("coursewareid"));
			JSONArray content = new JSONArray(journal.getJSONArray("content").toString());
			JSONArray answers = r.getJSONArray("answers");
			for (int j = 0; j < content.length(); j++) {
				JSONObject q = content.getJSONObject(j);
				q.getJSONObject(q.keys().next()).put("TEXT", answers.optString(j)).put("ANSWERED", "Y");
			}
			reflections.put(r.getString("uid") + "#" + r.getInt("coursewareid"), new JSONObject()
					.put("coursewareid", r.getInt("coursewareid")).put("questionaireId", journal.getInt("id"))
					.put("content", content.toString()).put("rowversion", r.getString("rowversion")));
		}
	}

	static void register(BackendServer server) throws java.io.IOException {
		final LearningCommands l;
		try {
			l = new LearningCommands(server, load());
		} catch (java.io.IOException e) {
			throw e;
		} catch (Exception e) {
			throw new java.io.IOException("learning.json unreadable", e);
		}
		server.on(300004, l::needUpdate);
		server.on(39001, l::courseData);
		server.on(38001, l::offlineCourses);
		server.on(7, l::questionaires);
		server.on(18, l::results);
		server.on(16, l::addFeedback);
		server.on(17, l::feedback);
		server.on(300005, l::journal);
		server.on(300006, l::saveReflection);
		server.on(300001, l::myReflections);
	}

	private static JSONObject load() throws Exception {
		InputStream in = BackendServer.class.getResourceAsStream("/backend/learning.json");
		if (in == null) {
			throw new java.io.IOException("/backend/learning.json not on the classpath");
		}
		try {
			return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
		} finally {
			in.close();
		}
	}

	/** 一个很小的 PDF，每页一个页面对象 */
	static byte[] pdf(int pages, String title) {
		List<String> objects = new ArrayList<String>();
		StringBuilder kids = new StringBuilder();
		for (int i = 0; i < pages; i++) {
			kids.append(i == 0 ? "" : " ").append(4 + 2 * i).append(" 0 R");
		}
		objects.add("<< /Type /Catalog /Pages 2 0 R >>");
		objects.add("<< /Type /Pages /Kids [" + kids + "] /Count " + pages + " >>");
		objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
		for (int i = 0; i < pages; i++) {
			objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 300 200] /Resources << /Font << /F1 3 0 R >> >> /Contents "
					+ (5 + 2 * i) + " 0 R >>");
			String text = "BT /F1 18 Tf 30 100 Td (" + title + " - " + (i + 1) + ") Tj ET";
			objects.add("<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream");
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		StringBuilder xref = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
		write(out, "%PDF-1.4\n");
		for (int i = 0; i < objects.size(); i++) {
			xref.append(String.format("%010d 00000 n \n", out.size()));
			write(out, (i + 1) + " 0 obj\n" + objects.get(i) + "\nendobj\n");
		}
		int start = out.size();
		write(out, xref + "trailer\n<< /Size " + (objects.size() + 1) + " /Root 1 0 R >>\nstartxref\n" + start + "\n%%EOF\n");
		return out.toByteArray();
	}

	private static void write(ByteArrayOutputStream out, String text) {
		byte[] b = text.getBytes(StandardCharsets.ISO_8859_1);
		out.write(b, 0, b.length);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static JSONObject body(JSONObject req) {
		JSONObject body = req.optJSONObject("body");
		JSONObject d = body == null ? null : body.optJSONObject("data");
		return d == null ? new JSONObject() : d;
	}

	/** {zh,en} 按请求的语言取 */
	private static String text(JSONObject req, JSONObject o, String key) throws Exception {
		JSONObject t = o.getJSONObject(key);
		return BackendServer.text(req, t.getString("zh"), t.getString("en"));
	}

	/** 发请求的用户的 userid_real：请求的 uid，没有 uid 时取登录会话 */
	private String learner(JSONObject req) throws Exception {
		String uid = req.optString("uid", req.optString("session"));
		if (server.user("userid_real", uid) == null) {
			throw new BackendServer.Refused("-1", BackendServer.text(req, "请重新登录", "Please log in again"));
		}
		return uid;
	}

	/** 用户参加的课程；history 为 true 时取已结束的，否则取未结束的 */
	private List<JSONObject> courses(String uid, boolean history) throws Exception {
		JSONArray enrolled = data.getJSONObject("enrolments").optJSONArray(uid);
		JSONArray all = data.getJSONArray("courses");
		String today = now().substring(0, 10);
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < all.length(); i++) {
			JSONObject c = all.getJSONObject(i);
			boolean mine = false;
			for (int j = 0; enrolled != null && j < enrolled.length(); j++) {
				mine |= enrolled.getInt(j) == c.getInt("learningsessionid");
			}
			if (mine && (c.getString("courseenddate").substring(0, 10).compareTo(today) < 0) == history) {
				list.add(c);
			}
		}
		return list;
	}

	private JSONObject course(int learningSessionId) throws Exception {
		JSONArray all = data.getJSONArray("courses");
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getInt("learningsessionid") == learningSessionId) {
				return all.getJSONObject(i);
			}
		}
		return null;
	}

	/** 含这个课件的课程 */
	private JSONObject courseOf(int coursewareId) throws Exception {
		JSONArray all = data.getJSONArray("courses");
		for (int i = 0; i < all.length(); i++) {
			JSONArray list = all.getJSONObject(i).getJSONArray("coursewares");
			for (int j = 0; j < list.length(); j++) {
				if (list.getJSONObject(j).getInt("id") == coursewareId) {
					return all.getJSONObject(i);
				}
			}
		}
		return null;
	}

	private JSONObject find(String list, int coursewareId) throws Exception {
		JSONArray all = data.getJSONArray(list);
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getInt("coursewareid") == coursewareId) {
				return all.getJSONObject(i);
			}
		}
		return null;
	}

	private JSONObject journal(int coursewareId) throws Exception {
		return find("journals", coursewareId);
	}

	/** 用户某课件的测验结果(cmd 8 上传的行)，带服务器 id */
	private List<JSONObject> resultsOf(String uid, int coursewareId) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		JSONArray seeded = data.getJSONArray("results");
		for (int i = 0; i < seeded.length(); i++) {
			JSONObject r = new JSONObject(seeded.getJSONObject(i).toString());
			rows.add(r.put("id", "seed" + i).put("content", r.getJSONArray("content").toString()));
		}
		rows.addAll(server.getUploads(8));
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject row : rows) {
			if (uid.equals(row.getString("uid")) && row.optInt("coursewareid") == coursewareId) {
				String key = uid + "#" + row.opt("id");
				if (!resultIds.containsKey(key)) {
					resultIds.put(key, 9001 + resultIds.size());
				}
				list.add(new JSONObject(row.toString()).put("serverid", resultIds.get(key)));
			}
		}
		return list;
	}

	/** 课件已完成：有一次得分达到及格线的结果(无测验的课件学完时上传 100 分) */
	private boolean finished(String uid, int coursewareId) throws Exception {
		JSONObject q = find("questionaires", coursewareId);
		double pass = q == null ? 100 : Double.parseDouble(q.getString("total_score")) * Double.parseDouble(q.getString("passrate"));
		for (JSONObject r : resultsOf(uid, coursewareId)) {
			if (Double.parseDouble(r.optString("score", "0")) >= pass) {
				return true;
			}
		}
		return false;
	}

	/** 用户在课件上写的心得：上传过的，否则种子数据中的；没有时为 null */
	private JSONObject reflection(String uid, int coursewareId) throws Exception {
		for (JSONObject r : server.getUploads(300006)) {
			if (uid.equals(r.getString("uid")) && r.getInt("coursewareid") == coursewareId) {
				return r;
			}
		}
		return reflections.get(uid + "#" + coursewareId);
	}

	// cmd 300004 学习数据是否要更新：用户未结束课程中有比 rowversion 新的
	private JSONObject needUpdate(JSONObject req) throws Exception {
		String uid = learner(req);
		String rowversion = body(req).optString("rowversion", "0");
		int update = 0;
		for (JSONObject c : courses(uid, false)) {
			if (c.getString("courserowversion").compareTo(rowversion) > 0) {
				update = 1;
			}
		}
		return new JSONObject().put("dataupdate", update);
	}

	// cmd 39001 课程数据：history 1 为已结束的课程；learningsessionids 非空时只取这些课程
	private JSONArray courseData(JSONObject req) throws Exception {
		String uid = learner(req);
		JSONObject d = body(req);
		String only = "," + d.optString("learningsessionids") + ",";
		JSONArray out = new JSONArray();
		for (JSONObject c : courses(uid, d.optInt("history") == 1)) {
			int lsid = c.getInt("learningsessionid");
			if (!only.equals(",,") && !only.contains("," + lsid + ",")) {
				continue;
			}
			JSONObject course = new JSONObject().put("courseid", c.getInt("courseid")).put("learningsessionid", lsid)
					.put("coursename", text(req, c, "coursename")).put("coursedescription", text(req, c, "coursedescription"))
					.put("courseicon", "").put("coursestage", 1).put("coursestartdate", c.getString("coursestartdate"))
					.put("courseenddate", c.getString("courseenddate")).put("coursedefunct", "N")
					.put("courserowversion", c.getString("courserowversion")).put("coursetype", c.getString("coursetype"))
					.put("studytype", "");
			JSONArray cws = new JSONArray(), quizzes = new JSONArray(), history = new JSONArray();
			JSONArray list = c.getJSONArray("coursewares");
			for (int i = 0; i < list.length(); i++) {
				JSONObject w = list.getJSONObject(i);
				int id = w.getInt("id");
				String file = w.getString("file_name");
				cws.put(new JSONObject().put("id", id).put("learningsessionid", lsid).put("courseid", c.getInt("courseid"))
						.put("coursewarename", text(req, w, "coursewarename"))
						.put("coursewaredescription", text(req, w, "coursewaredescription")).put("coursewareicon", "")
						.put("coursewaretype", 1).put("file_name", file).put("path", urls.get(file))
						.put("file_size", String.valueOf(sizes.get(file))).put("period", w.getString("period"))
						.put("coursewarestage", finished(uid, id) ? 3 : 1)
						.put("coursewarestartdate", c.getString("coursestartdate")).put("coursewareenddate", c.getString("courseenddate"))
						.put("coursewaresequence", String.valueOf(i + 1)).put("coursewaredefunct", "N")
						.put("coursewarerowversion", c.getString("courserowversion")).put("quizType", w.getString("quizType"))
						.put("journalType", w.getString("journalType")).put("interactivemodel", w.getString("interactivemodel")));
				JSONObject q = find("questionaires", id);
				if (q != null) {
					quizzes.put(new JSONObject().put("questionaireid", q.getInt("id")).put("coursewareid", id)
							.put("questionairename", q.getString("name")).put("questionairedescription", q.getString("description"))
							.put("total_score", q.getString("total_score")).put("questionaireicon", "")
							.put("questionairecontent", q.getJSONArray("content").toString()).put("questionairedefunct", "N")
							.put("questionairerowversion", c.getString("courserowversion")).put("passrate", q.getString("passrate")));
				}
				for (JSONObject r : resultsOf(uid, id)) {
					history.put(new JSONObject().put("id", r.getInt("serverid")).put("learningsessionid", lsid)
							.put("courseid", c.getInt("courseid")).put("coursewareid", id).put("questionaireid", r.opt("questionaireId"))
							.put("questionaireresultcontent", r.optString("content")).put("score", r.optString("score"))
							.put("questionaireresultrowversion", r.optString("rowversion")));
				}
			}
			out.put(new JSONObject().put("coursedata", course).put("coursewarelist", cws)
					.put("questionairelist", quizzes).put("questionairehistorylist", history));
		}
		return out;
	}

	// cmd 38001 可离线下载的课程：用户未结束且允许离线的课程，大小为其课件文件之和
	private JSONArray offlineCourses(JSONObject req) throws Exception {
		String uid = learner(req);
		JSONArray out = new JSONArray();
		for (JSONObject c : courses(uid, body(req).optInt("history") == 1)) {
			if (!c.optBoolean("offline")) {
				continue;
			}
			int size = 0;
			JSONArray list = c.getJSONArray("coursewares");
			for (int i = 0; i < list.length(); i++) {
				size += sizes.get(list.getJSONObject(i).getString("file_name"));
			}
			out.put(new JSONObject().put("learningsessionid", String.valueOf(c.getInt("learningsessionid")))
					.put("coursename", text(req, c, "coursename")).put("size", String.valueOf(size))
					.put("rowversion", c.getString("courserowversion")));
		}
		return out;
	}

	/** 用户参加的课程中的课件，否则拒绝 */
	private JSONObject courseware(JSONObject req, String uid, int learningSessionId, int coursewareId) throws Exception {
		JSONObject c = course(learningSessionId);
		JSONArray enrolled = data.getJSONObject("enrolments").optJSONArray(uid);
		for (int i = 0; c != null && enrolled != null && i < enrolled.length(); i++) {
			if (enrolled.getInt(i) == learningSessionId) {
				JSONArray list = c.getJSONArray("coursewares");
				for (int j = 0; j < list.length(); j++) {
					if (list.getJSONObject(j).getInt("id") == coursewareId) {
						return c;
					}
				}
			}
		}
		throw new BackendServer.Refused("1", BackendServer.text(req, "没有这个课件", "No such courseware"));
	}

	// cmd 7 课件的测验
	private JSONArray questionaires(JSONObject req) throws Exception {
		String uid = learner(req);
		JSONObject d = body(req);
		JSONObject c = courseware(req, uid, d.optInt("learningSessionId"), d.optInt("courseware"));
		JSONObject q = find("questionaires", d.optInt("courseware"));
		JSONArray out = new JSONArray();
		if (q != null) {
			out.put(new JSONObject().put("id", q.getInt("id")).put("coursewareid", q.getInt("coursewareid"))
					.put("name", q.getString("name")).put("description", q.getString("description"))
					.put("total_score", q.getString("total_score")).put("icon", "")
					.put("content", q.getJSONArray("content").toString()).put("passrate", q.getString("passrate"))
					.put("defunct", "N").put("rowversion", c.getString("courserowversion")));
		}
		return out;
	}

	// cmd 18 用户在课件上的测验结果(cmd 8 上传过的)
	private JSONArray results(JSONObject req) throws Exception {
		String uid = learner(req);
		JSONObject d = body(req);
		courseware(req, uid, d.optInt("learningSessionId"), d.optInt("coursewareid"));
		JSONArray out = new JSONArray();
		for (JSONObject r : resultsOf(uid, d.optInt("coursewareid"))) {
			out.put(new JSONObject().put("id", r.getInt("serverid")).put("learningSessionId", r.optInt("learningSessionId"))
					.put("courseid", r.opt("courseid")).put("coursewareid", r.opt("coursewareid"))
					.put("questionaireId", r.opt("questionaireId")).put("content", r.optString("content"))
					.put("score", r.optString("score")).put("rowversion", r.optString("rowversion")));
		}
		return out;
	}

	// cmd 16 写课件反馈：内容不能为空，作者为发请求的用户
	private JSONObject addFeedback(JSONObject req) throws Exception {
		String uid = learner(req);
		JSONArray rows = req.getJSONObject("body").getJSONArray("data");
		for (int i = 0; i < rows.length(); i++) {
			JSONObject r = rows.getJSONObject(i);
			courseware(req, uid, r.optInt("learningSessionId"), r.optInt("courseware_id"));
			if (r.optString("content").trim().equals("")) {
				throw new BackendServer.Refused("1", BackendServer.text(req, "反馈内容为空", "The feedback is empty"));
			}
			server.store(16, uid, new JSONArray().put(new JSONObject().put("id", 100 + server.getUploads(16).size())
					.put("courseware_id", r.getInt("courseware_id")).put("create_user_id", uid)
					.put("content", r.getString("content")).put("create_datetime", now())));
		}
		return new JSONObject().put("count", rows.length());
	}

	// cmd 17 课件的全部反馈，新的在前
	private JSONArray feedback(JSONObject req) throws Exception {
		learner(req);
		int cw = body(req).optInt("courseware_id");
		List<JSONObject> feedback = new ArrayList<JSONObject>();
		JSONArray seeded = data.getJSONArray("feedback");
		for (int i = 0; i < seeded.length(); i++) {
			feedback.add(seeded.getJSONObject(i));
		}
		feedback.addAll(server.getUploads(16));
		JSONArray out = new JSONArray();
		for (int i = feedback.size() - 1; i >= 0; i--) {
			JSONObject f = feedback.get(i);
			if (f.getInt("courseware_id") == cw) {
				JSONObject c = courseOf(cw);
				out.put(new JSONObject().put("id", f.getInt("id")).put("learningSessionId", c.getInt("learningsessionid"))
						.put("courseid", c.getInt("courseid")).put("courseware_id", cw).put("status", "1")
						.put("content", f.getString("content")).put("create_user_id", f.getString("create_user_id"))
						.put("create_user_name", server.user("userid_real", f.getString("create_user_id")).getString("username"))
						.put("create_datetime", f.getString("create_datetime")));
			}
		}
		return out;
	}

	// cmd 300005 课件的心得题：用户写过时带上他的回答；课件没有心得题时 id 为 0
	private JSONObject journal(JSONObject req) throws Exception {
		String uid = learner(req);
		JSONObject d = body(req);
		JSONObject c = courseware(req, uid, d.optInt("learningSessionId"), d.optInt("coursewareId"));
		JSONObject j = journal(d.optInt("coursewareId"));
		if (j == null) {
			return new JSONObject().put("id", 0);
		}
		JSONObject mine = reflection(uid, d.optInt("coursewareId"));
		return new JSONObject().put("id", j.getInt("id")).put("coursewareid", j.getInt("coursewareid"))
				.put("name", j.getString("name")).put("description", j.getString("description"))
				.put("total_score", j.getString("total_score")).put("icon", "")
				.put("content", mine == null ? j.getJSONArray("content").toString() : mine.getString("content"))
				.put("defunct", "N").put("rowversion", mine == null ? c.getString("courserowversion") : mine.getString("rowversion"))
				.put("passrate", j.getString("passrate"));
	}

	// cmd 300006 保存心得：课件要有心得题，内容是回答过的题目
	private JSONObject saveReflection(JSONObject req) throws Exception {
		String uid = learner(req);
		JSONObject d = body(req);
		courseware(req, uid, d.optInt("learningSessionId"), d.optInt("coursewareid"));
		JSONObject j = journal(d.optInt("coursewareid"));
		if (j == null || j.getInt("id") != d.optInt("questionaireId")) {
			throw new BackendServer.Refused("1", BackendServer.text(req, "没有这个心得题", "No such reflection journal"));
		}
		JSONArray content = new JSONArray(d.getString("content"));
		if (content.length() != j.getJSONArray("content").length()) {
			throw new BackendServer.Refused("1", BackendServer.text(req, "心得不完整", "The reflection is incomplete"));
		}
		server.store(300006, uid, new JSONArray().put(new JSONObject().put("id", d.optInt("coursewareid"))
				.put("coursewareid", d.optInt("coursewareid")).put("questionaireId", j.getInt("id"))
				.put("content", content.toString()).put("rowversion", now())));
		return new JSONObject().put("count", 1);
	}

	// cmd 300001 我的心得：分类下有用户心得的课程及其课件
	private JSONObject myReflections(JSONObject req) throws Exception {
		String uid = learner(req);
		int category = body(req).optInt("categoryid");
		JSONArray content = new JSONArray();
		String rowversion = "0";
		JSONArray all = data.getJSONArray("courses");
		for (int i = 0; i < all.length(); i++) {
			JSONObject c = all.getJSONObject(i);
			if (c.getInt("categoryid") != category) {
				continue;
			}
			JSONArray cws = new JSONArray();
			JSONArray list = c.getJSONArray("coursewares");
			for (int k = 0; k < list.length(); k++) {
				JSONObject w = list.getJSONObject(k);
				JSONObject mine = reflection(uid, w.getInt("id"));
				if (mine != null) {
					cws.put(new JSONObject().put("id", w.getInt("id")).put("coursewarename", text(req, w, "coursewarename"))
							.put("coursewaredescription", text(req, w, "coursewaredescription")).put("coursewareicon", "")
							.put("coursewarerowversion", mine.getString("rowversion")));
					rowversion = mine.getString("rowversion").compareTo(rowversion) > 0 ? mine.getString("rowversion") : rowversion;
				}
			}
			if (cws.length() > 0) {
				content.put(new JSONObject().put("courseid", c.getInt("courseid")).put("learningsessionid", c.getInt("learningsessionid"))
						.put("coursename", text(req, c, "coursename")).put("coursedescription", text(req, c, "coursedescription"))
						.put("courseicon", "").put("courserowversion", c.getString("courserowversion")).put("coursewarelist", cws));
			}
		}
		return new JSONObject().put("status", "1").put("rowversion", rowversion).put("content", content);
	}
}
