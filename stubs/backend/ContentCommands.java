// Stand-in for the app's backend server (which can't be had here): news, the shared-content catalogue (courses and their quizzes, documents, search), credits, VIP orders, rankings and scorecards, answered from content.json and what the app uploaded.
package backend;

import java.io.InputStream;
import java.security.KeyPairGenerator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContentCommands {

	private static final Map<BackendServer, ContentCommands> ALL = Collections.synchronizedMap(new WeakHashMap<BackendServer, ContentCommands>());

	private final BackendServer server;
	private final JSONObject data;
	/** 各用户的积分余额(种子用户为 0) */
	private final Map<String, Integer> credits = new HashMap<String, Integer>();
	/** 已开通的付费内容：uid:节点id -> 开通时间 */
	private final Map<String, String> unlocked = new HashMap<String, String>();
	/** 已用过的充值卡 */
	private final Set<String> usedCards = new HashSet<String>();
	/** VIP 订单：tradeno -> {uid, pid, paid} */
	private final Map<String, JSONObject> orders = new HashMap<String, JSONObject>();
	/** 课件、文档的下载地址：文件名 -> url */
	private final Map<String, String> urls = new HashMap<String, String>();
	private String rsaPkcs8;

	private ContentCommands(BackendServer server, JSONObject data) {
		this.server = server;
		this.data = data;
	}

	static void register(final BackendServer server) throws java.io.IOException {
		final ContentCommands c = new ContentCommands(server, load());
		ALL.put(server, c);
		c.serveFiles();
		server.on(90002, c::news);
		server.on(1001, c::catalogue);
		server.on(1011, c::categoryContent);
		server.on(1010, c::search);
		server.on(1100, c::course);
		server.on(1101, c::document);
		server.on(1012, c::top10ByCategory);
		server.on(1013, c::rankByCategories);
		server.on(300010, c::scoreRank);
		server.on(300012, c::scorecardTemplates);
		server.on(300011, c::scorecard);
		server.on(190001, c::myCredit);
		server.on(190002, c::recharge);
		server.on(190007, c::payAccount);
		server.on(190008, c::products);
		server.on(190009, c::submitOrder);
		server.on(190010, c::payChannel);
		// 在 LearningCommands 之后：共享课程课件的测验由内容数据作答，其余交回学习命令
		final BackendServer.Command learning = server.command(7);
		server.on(7, req -> c.questionaires(req, learning));
	}

	/** 测试用：设置某用户(userid_real)的积分余额 */
	public static void setCredit(BackendServer server, String uid, int credit) {
		ContentCommands c = ALL.get(server);
		synchronized (server) {
			c.credits.put(uid, credit);
		}
	}

	/** 某用户的积分余额 */
	public static int getCredit(BackendServer server, String uid) {
		ContentCommands c = ALL.get(server);
		synchronized (server) {
			return c.credit(uid);
		}
	}

	private static JSONObject load() throws java.io.IOException {
		InputStream in = BackendServer.class.getResourceAsStream("/backend/content.json");
		if (in == null) {
			throw new java.io.IOException("/backend/content.json not on the classpath");
		}
		try {
			return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
		} catch (org.json.JSONException e) {
			throw new java.io.IOException("content.json unreadable", e);
		} finally {
			in.close();
		}
	}

	private static JSONObject body(JSONObject req) {
		JSONObject body = req.optJSONObject("body");
		JSONObject d = body == null ? null : body.optJSONObject("data");
		return d == null ? new JSONObject() : d;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	// 课件和文档的文件：内容按文件名和大小生成，由 BackendServer 的 /files/ 送出
	private void serveFiles() throws java.io.IOException {
		try {
			JSONObject courses = data.getJSONObject("courses");
			for (String id : courses.keySet()) {
				JSONArray cws = courses.getJSONObject(id).getJSONArray("coursewares");
				for (int i = 0; i < cws.length(); i++) {
					serve(cws.getJSONObject(i));
				}
			}
			JSONObject docs = data.getJSONObject("documents");
			for (String id : docs.keySet()) {
				for (int i = 0; i < docs.getJSONArray(id).length(); i++) {
					serve(docs.getJSONArray(id).getJSONObject(i));
				}
			}
		} catch (org.json.JSONException e) {
			throw new java.io.IOException("content.json: bad files", e);
		}
	}

	private void serve(JSONObject f) throws org.json.JSONException {
		String name = f.getString("file");
		byte[] bytes = new byte[f.getInt("size")];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) (name.charAt(i % name.length()) + i / 1024);
		}
		urls.put(name, server.file(name, bytes));
	}

	// ---------------------------------------------------------------- 新闻

	// cmd 90002 某频道的新闻：starttime 之后更新的条目
	private JSONArray news(JSONObject req) throws Exception {
		server.caller(req);
		JSONObject d = body(req);
		String channel = d.optString("channelid");
		String since = d.optString("starttime", "");
		if (since.equals("null") || since.equals("0")) {
			since = "";
		}
		JSONArray items = data.getJSONArray("news");
		JSONArray out = new JSONArray();
		for (int i = 0; i < items.length(); i++) {
			JSONObject n = items.getJSONObject(i);
			String date = n.getString("date");
			if (!String.valueOf(n.getInt("channel")).equals(channel) || date.compareTo(since) <= 0) {
				continue;
			}
			out.put(new JSONObject().put("id", n.getInt("id")).put("type_key", n.getInt("channel"))
					.put("type_value", channel).put("title", n.getString("title")).put("desc", n.getString("desc"))
					.put("content", n.getString("content")).put("titleimg", "")
					.put("category1", n.getString("category1")).put("category2", n.getString("category2"))
					.put("category3", "").put("category4", "").put("category5", "")
					.put("startdate", date.substring(0, 10)).put("enddate", "2099-12-31")
					.put("create_user", "admin").put("update_user", "admin")
					.put("create_datetime", date).put("update_datetime", date)
					.put("defunct", "N").put("rowversion", date).put("attachment", new JSONArray()));
		}
		return out;
	}

	// ---------------------------------------------------------------- 内容目录

	private int credit(String uid) {
		Integer c = credits.get(uid);
		return c == null ? 0 : c;
	}

	private boolean vipActive(String uid) throws Exception {
		for (JSONObject o : orders.values()) {
			if (o.getString("uid").equals(uid) && o.getBoolean("paid")) {
				return true;
			}
		}
		return false;
	}

	/** 收费节点：付费方式 1(VIP) 或积分大于 0 */
	private static boolean priced(JSONObject node) {
		return node.optString("paytype", "0").equals("1") || node.optInt("credit") > 0;
	}

	/** 对该用户的订购状态："-1" 免费，"1" 已开通，"0" 未开通 */
	private String ordered(JSONObject node, String uid) throws Exception {
		if (!priced(node)) {
			return "-1";
		}
		if (node.optString("paytype", "0").equals("1")) {
			return vipActive(uid) ? "1" : "0";
		}
		return unlocked.containsKey(uid + ":" + node.getInt("id")) ? "1" : "0";
	}

	private JSONObject meta(JSONObject node, String uid) throws Exception {
		JSONObject meta = new JSONObject();
		if (node.has("courseId")) {
			meta.put("courseId", String.valueOf(node.getInt("courseId")));
		}
		if (node.has("docId")) {
			meta.put("docId", String.valueOf(node.getInt("docId")));
		}
		meta.put("openDoc", node.optString("openDoc", "1")).put("accessMsg", node.optString("accessMsg", ""))
				.put("lockStatus", node.optString("lockStatus", "1")).put("icon", "")
				.put("description", node.optString("description", ""));
		if (!node.getString("type").equals("Category")) {
			meta.put("credit", node.optInt("credit")).put("paytype", node.optString("paytype", "0"))
					.put("ordered", ordered(node, uid));
		}
		return meta;
	}

	private JSONObject node(JSONObject node, String uid) throws Exception {
		JSONArray children = new JSONArray();
		JSONArray kids = node.optJSONArray("children");
		for (int i = 0; kids != null && i < kids.length(); i++) {
			children.put(node(kids.getJSONObject(i), uid));
		}
		return new JSONObject().put("id", node.getInt("id")).put("name", node.getString("name"))
				.put("title", node.optString("title", "")).put("type", node.getString("type"))
				.put("meta", meta(node, uid)).put("children", children);
	}

	/** 目录中所有节点(深度优先) */
	private List<JSONObject> all(JSONArray nodes, List<JSONObject> out) throws Exception {
		for (int i = 0; i < nodes.length(); i++) {
			JSONObject n = nodes.getJSONObject(i);
			out.add(n);
			if (n.has("children")) {
				all(n.getJSONArray("children"), out);
			}
		}
		return out;
	}

	private List<JSONObject> all() throws Exception {
		return all(data.getJSONObject("catalogue").getJSONArray("tree"), new ArrayList<JSONObject>());
	}

	private JSONObject findNode(String key, int id) throws Exception {
		for (JSONObject n : all()) {
			if (n.optInt(key, -1) == id) {
				return n;
			}
		}
		return null;
	}

	// cmd 1001 内容目录：目录版本为数据版本和该用户最近一次开通的较晚者，客户端版本相同时 noChange
	private JSONObject catalogue(JSONObject req) throws Exception {
		String uid = server.caller(req).getString("userid_real");
		String version = data.getJSONObject("catalogue").getString("rowversion");
		for (Map.Entry<String, String> e : unlocked.entrySet()) {
			if (e.getKey().startsWith(uid + ":") && e.getValue().compareTo(version) > 0) {
				version = e.getValue();
			}
		}
		if (version.equals(body(req).optString("rowversion"))) {
			return new JSONObject().put("status", "noChange").put("rowversion", version);
		}
		JSONArray tree = data.getJSONObject("catalogue").getJSONArray("tree");
		JSONArray content = new JSONArray();
		for (int i = 0; i < tree.length(); i++) {
			content.put(node(tree.getJSONObject(i), uid));
		}
		return new JSONObject().put("status", "change").put("rowversion", version).put("content", content);
	}

	// cmd 1011 某目录下的内容
	private JSONArray categoryContent(JSONObject req) throws Exception {
		String uid = server.caller(req).getString("userid_real");
		JSONObject category = findNode("id", body(req).optInt("categoryid"));
		if (category == null || !category.getString("type").equals("Category")) {
			throw new BackendServer.Refused("1", BackendServer.text(req, "目录不存在", "No such category"));
		}
		JSONArray out = new JSONArray();
		JSONArray kids = category.getJSONArray("children");
		for (int i = 0; i < kids.length(); i++) {
			out.put(node(kids.getJSONObject(i), uid));
		}
		return out;
	}

	// cmd 1010 搜索课程和文档：名称或简介包含关键字；"#关键字#" 为名称精确匹配；type 为 Document 时只找文档
	private JSONArray search(JSONObject req) throws Exception {
		String uid = server.caller(req).getString("userid_real");
		String key = body(req).optString("keyword").trim();
		String type = body(req).optString("type");
		boolean precise = key.length() > 2 && key.startsWith("#") && key.endsWith("#");
		if (precise) {
			key = key.substring(1, key.length() - 1);
		}
		JSONArray out = new JSONArray();
		if (key.equals("")) {
			return out;
		}
		for (JSONObject n : all()) {
			String t = n.getString("type");
			if (t.equals("Category") || (!type.equals("") && !type.equals(t))) {
				continue;
			}
			boolean hit = precise ? n.getString("name").equals(key)
					: n.getString("name").contains(key) || n.optString("description").contains(key);
			if (hit) {
				out.put(new JSONObject().put("id", String.valueOf(n.getInt("id"))).put("name", n.getString("name"))
						.put("type", t).put("meta", meta(n, uid)));
			}
		}
		return out;
	}

	/** 打开收费内容：已开通则放行；积分内容在余额足够时扣除积分并开通，否则拒绝；VIP 内容需有效账户 */
	private void checkAccess(JSONObject node, String uid, JSONObject req) throws Exception {
		if (!ordered(node, uid).equals("0")) {
			return;
		}
		if (node.optString("paytype", "0").equals("1")) {
			throw new BackendServer.Refused("2", BackendServer.text(req, "需要开通 VIP 服务", "A VIP service is required"));
		}
		int price = node.getInt("credit");
		if (credit(uid) < price) {
			throw new BackendServer.Refused("3", BackendServer.text(req, "积分不足", "Not enough credits"));
		}
		credits.put(uid, credit(uid) - price);
		unlocked.put(uid + ":" + node.getInt("id"), now());
	}

	/** 该用户已完成的课件：上传过测验结果(cmd 8)或学习记录(cmd 29)的课件 id */
	private Set<Integer> done(String uid) throws Exception {
		Set<Integer> ids = new HashSet<Integer>();
		for (JSONObject r : server.getUploads(8)) {
			if (r.optString("uid").equals(uid)) {
				ids.add(r.optInt("coursewareid"));
			}
		}
		for (JSONObject r : server.getUploads(29)) {
			String[] keys = r.optString("appendcolum").split("#");
			if (r.optString("uid").equals(uid) && keys.length == 3) {
				ids.add(Integer.parseInt(keys[2].trim()));
			}
		}
		return ids;
	}

	// cmd 1100 共享课程：课程与课件(课件已完成的为 3，其余 4)，收费课程先检查开通
	private JSONArray course(JSONObject req) throws Exception {
		String uid = server.caller(req).getString("userid_real");
		int courseId = body(req).optInt("courseId");
		JSONObject node = findNode("courseId", courseId);
		JSONObject course = data.getJSONObject("courses").optJSONObject(String.valueOf(courseId));
		if (node == null || course == null) {
			throw new BackendServer.Refused("4444", BackendServer.text(req, "课程已下线", "The course is no longer available"));
		}
		checkAccess(node, uid, req);
		int lsid = course.getInt("learningsessionid");
		String version = data.getJSONObject("catalogue").getString("rowversion");
		Set<Integer> done = done(uid);
		JSONArray cws = new JSONArray();
		JSONArray list = course.getJSONArray("coursewares");
		for (int i = 0; i < list.length(); i++) {
			JSONObject cw = list.getJSONObject(i);
			cws.put(new JSONObject().put("id", cw.getInt("id")).put("learningsessionid", lsid).put("courseid", courseId)
					.put("coursewarename", cw.getString("name")).put("coursewaredescription", "")
					.put("coursewareicon", "").put("coursewaretype", 1).put("file_name", cw.getString("file"))
					.put("path", urls.get(cw.getString("file"))).put("file_size", String.valueOf(cw.getInt("size")))
					.put("period", cw.getString("period")).put("quizType", cw.has("quiz") ? "M" : "N")
					.put("coursewarestage", done.contains(cw.getInt("id")) ? 3 : 4)
					.put("coursewarestartdate", "2024-01-01").put("coursewareenddate", "2099-12-31")
					.put("coursewaresequence", String.valueOf(i + 1)).put("coursewaredefunct", "N")
					.put("coursewarerowversion", version));
		}
		JSONObject coursedata = new JSONObject().put("courseid", courseId).put("learningsessionid", lsid)
				.put("coursename", node.getString("name")).put("coursedescription", node.optString("description"))
				.put("courseicon", "").put("coursestage", 2).put("coursestartdate", "2024-01-01")
				.put("courseenddate", "2099-12-31").put("coursedefunct", "N").put("courserowversion", version)
				.put("coursetype", "1").put("studytype", "");
		return new JSONArray().put(new JSONObject().put("coursedata", coursedata).put("coursewarelist", cws));
	}

	// cmd 1101 共享文档包：包内文档及下载地址，收费文档先检查开通
	private JSONObject document(JSONObject req) throws Exception {
		String uid = server.caller(req).getString("userid_real");
		int docId = body(req).optInt("docId");
		JSONObject node = findNode("docId", docId);
		JSONArray docs = data.getJSONObject("documents").optJSONArray(String.valueOf(docId));
		if (node == null || docs == null) {
			throw new BackendServer.Refused("4444", BackendServer.text(req, "文档已下线", "The documents are no longer available"));
		}
		checkAccess(node, uid, req);
		JSONArray children = new JSONArray();
		for (int i = 0; i < docs.length(); i++) {
			JSONObject d = docs.getJSONObject(i);
			children.put(new JSONObject().put("id", d.getInt("id")).put("name", d.getString("name")).put("type", "File")
					.put("meta", new JSONObject().put("type", d.getString("type")).put("filename", d.getString("file"))
							.put("url", urls.get(d.getString("file"))).put("size", d.getInt("size"))
							.put("checksum", "").put("description", d.optString("description"))));
		}
		return new JSONObject().put("id", docId).put("children", children);
	}

	// cmd 7 课件的测验：共享课程的课件给出其测验(没有时为空)，收费课程须已开通；其他课件交回学习命令
	private Object questionaires(JSONObject req, BackendServer.Command learning) throws Exception {
		JSONObject d = body(req);
		JSONObject course = data.getJSONObject("courses").optJSONObject(String.valueOf(d.optInt("course")));
		JSONArray cws = course == null || course.getInt("learningsessionid") != d.optInt("learningSessionId") ? new JSONArray()
				: course.getJSONArray("coursewares");
		for (int i = 0; i < cws.length(); i++) {
			JSONObject cw = cws.getJSONObject(i);
			if (cw.getInt("id") != d.optInt("courseware")) {
				continue;
			}
			if (ordered(findNode("courseId", d.optInt("course")), server.caller(req).getString("userid_real")).equals("0")) {
				throw new BackendServer.Refused("2", BackendServer.text(req, "课程未开通", "The course is not open to you"));
			}
			JSONObject q = cw.optJSONObject("quiz");
			return q == null ? new JSONArray() : new JSONArray().put(new JSONObject().put("id", q.getInt("id"))
					.put("coursewareid", cw.getInt("id")).put("name", q.getString("name")).put("description", q.getString("description"))
					.put("total_score", q.getString("total_score")).put("icon", "").put("content", q.getJSONArray("content").toString())
					.put("passrate", q.getString("passrate")).put("defunct", "N")
					.put("rowversion", data.getJSONObject("catalogue").getString("rowversion")));
		}
		return learning.answer(req);
	}

	// ---------------------------------------------------------------- 排名

	/** 某目录下全部课件 id */
	private Set<Integer> coursewaresUnder(JSONObject category) throws Exception {
		Set<Integer> ids = new HashSet<Integer>();
		for (JSONObject n : all(category.getJSONArray("children"), new ArrayList<JSONObject>())) {
			JSONObject course = n.has("courseId") ? data.getJSONObject("courses").optJSONObject(String.valueOf(n.getInt("courseId"))) : null;
			for (int i = 0; course != null && i < course.getJSONArray("coursewares").length(); i++) {
				ids.add(course.getJSONArray("coursewares").getJSONObject(i).getInt("id"));
			}
		}
		return ids;
	}

	/** 目录完成率排名：[用户, 完成率(0-100)]，完成率高者在前，同率按账号 */
	private List<Object[]> completion(JSONObject category) throws Exception {
		Set<Integer> cws = coursewaresUnder(category);
		List<Object[]> rows = new ArrayList<Object[]>();
		JSONArray users = server.seed.getJSONArray("users");
		for (int i = 0; i < users.length(); i++) {
			JSONObject u = users.getJSONObject(i);
			Set<Integer> done = done(u.getString("userid_real"));
			done.retainAll(cws);
			rows.add(new Object[] { u, cws.isEmpty() ? 0 : done.size() * 100 / cws.size() });
		}
		sortByValue(rows);
		return rows;
	}

	/** 值大者在前，同值按账号 */
	private static void sortByValue(List<Object[]> rows) {
		rows.sort((a, b) -> (Integer) a[1] - (Integer) b[1] != 0 ? (Integer) b[1] - (Integer) a[1]
				: ((JSONObject) a[0]).optString("account").compareTo(((JSONObject) b[0]).optString("account")));
	}

	private static int rankOf(List<Object[]> rows, String uid) {
		for (int i = 0; i < rows.size(); i++) {
			if (((JSONObject) rows.get(i)[0]).optString("userid_real").equals(uid)) {
				return i + 1;
			}
		}
		return rows.size();
	}

	// cmd 1012 目录前 10 名的完成率与我的名次
	private JSONObject top10ByCategory(JSONObject req) throws Exception {
		String uid = server.caller(req).getString("userid_real");
		JSONObject category = findNode("id", Integer.parseInt(body(req).optString("categoryid", "0").trim()));
		if (category == null || !category.getString("type").equals("Category")) {
			throw new BackendServer.Refused("1", BackendServer.text(req, "目录不存在", "No such category"));
		}
		List<Object[]> rows = completion(category);
		int mine = rankOf(rows, uid);
		JSONArray top = new JSONArray();
		for (int i = 0; i < rows.size() && i < 10; i++) {
			top.put(new JSONObject().put("ranking", String.valueOf(i + 1)).put("completionrate", rows.get(i)[1] + "%")
					.put("username", ((JSONObject) rows.get(i)[0]).getString("username")));
		}
		return new JSONObject().put("categoryname", category.getString("name")).put("myranking", String.valueOf(mine))
				.put("mycompletionrate", rows.get(mine - 1)[1] + "%").put("toplist", top);
	}

	// cmd 1013 多个目录下我的名次和完成率
	private JSONArray rankByCategories(JSONObject req) throws Exception {
		String uid = server.caller(req).getString("userid_real");
		JSONArray out = new JSONArray();
		for (String id : body(req).optString("categoryids").split(",")) {
			JSONObject category = id.trim().equals("") ? null : findNode("id", Integer.parseInt(id.trim()));
			if (category == null || !category.getString("type").equals("Category")) {
				continue;
			}
			List<Object[]> rows = completion(category);
			int mine = rankOf(rows, uid);
			out.put(new JSONObject().put("categoryid", id.trim()).put("ranking", String.valueOf(mine))
					.put("completionrate", rows.get(mine - 1)[1] + "%"));
		}
		return out;
	}

	/** 某用户某课程(courseid 为 0 时全部)上传的测验得分之和 */
	private static int score(BackendServer server, String uid, int courseId) {
		int sum = 0;
		for (JSONObject r : server.getUploads(8)) {
			if (r.optString("uid").equals(uid) && (courseId == 0 || r.optInt("courseid") == courseId)) {
				sum += (int) Math.round(r.optDouble("score", 0));
			}
		}
		return sum;
	}

	// cmd 300010 积分排行：积分为上传的测验得分之和
	private JSONObject scoreRank(JSONObject req) throws Exception {
		String uid = server.caller(req).getString("userid_real");
		List<Object[]> rows = new ArrayList<Object[]>();
		JSONArray users = server.seed.getJSONArray("users");
		for (int i = 0; i < users.length(); i++) {
			JSONObject u = users.getJSONObject(i);
			rows.add(new Object[] { u, score(server, u.getString("userid_real"), 0) });
		}
		sortByValue(rows);
		int mine = rankOf(rows, uid);
		JSONArray top = new JSONArray();
		for (int i = 0; i < rows.size() && i < 10; i++) {
			top.put(new JSONObject().put("ranking", String.valueOf(i + 1)).put("point", String.valueOf(rows.get(i)[1]))
					.put("username", ((JSONObject) rows.get(i)[0]).getString("username")));
		}
		return new JSONObject().put("myranking", String.valueOf(mine)).put("mypoint", String.valueOf(rows.get(mine - 1)[1]))
				.put("toplist", top);
	}

	// cmd 300012 记分卡模板
	private JSONArray scorecardTemplates(JSONObject req) throws Exception {
		server.caller(req);
		JSONArray cards = data.getJSONArray("scorecards");
		JSONArray out = new JSONArray();
		for (int i = 0; i < cards.length(); i++) {
			out.put(new JSONObject().put("templateid", cards.getJSONObject(i).getString("templateid"))
					.put("templatename", cards.getJSONObject(i).getString("templatename")));
		}
		return out;
	}

	// cmd 300011 记分卡：各场景得分为该课程上传的测验得分之和，总分为其和
	private JSONObject scorecard(JSONObject req) throws Exception {
		String uid = server.caller(req).getString("userid_real");
		String id = body(req).optString("templateid");
		JSONArray cards = data.getJSONArray("scorecards");
		for (int i = 0; i < cards.length(); i++) {
			JSONObject card = cards.getJSONObject(i);
			if (!card.getString("templateid").equals(id)) {
				continue;
			}
			JSONArray details = new JSONArray();
			int total = 0;
			for (int j = 0; j < card.getJSONArray("scenarios").length(); j++) {
				JSONObject sc = card.getJSONArray("scenarios").getJSONObject(j);
				int score = score(server, uid, sc.getInt("courseid"));
				total += score;
				details.put(new JSONObject().put("scenario", sc.getString("scenario")).put("score", score));
			}
			return new JSONObject().put("totalscore", String.valueOf(total)).put("updatedate", today()).put("details", details);
		}
		throw new BackendServer.Refused("1", BackendServer.text(req, "记分卡不存在", "No such scorecard"));
	}

	// ---------------------------------------------------------------- 积分与付费

	// cmd 190001 我的积分
	private JSONObject myCredit(JSONObject req) throws Exception {
		String uid = server.caller(req).getString("userid_real");
		JSONObject c = data.getJSONObject("credit");
		return new JSONObject().put("credit", credit(uid)).put("validdate", c.getString("validdate"))
				.put("helptype", c.getString("helptype")).put("helpcontent", c.getString("helpcontent"));
	}

	// cmd 190002 充值卡充值：卡号和密码须与发行的卡相符且未用过，如支付服务拒绝未知的卡
	private JSONObject recharge(JSONObject req) throws Exception {
		String uid = server.caller(req).getString("userid_real");
		JSONObject d = body(req);
		JSONArray cards = data.getJSONArray("prepaidCards");
		for (int i = 0; i < cards.length(); i++) {
			JSONObject card = cards.getJSONObject(i);
			if (card.getString("serialno").equals(d.optString("serialno"))
					&& card.getString("password").equals(d.optString("password")) && usedCards.add(card.getString("serialno"))) {
				credits.put(uid, credit(uid) + card.getInt("credit"));
				return new JSONObject().put("recharge", card.getInt("credit")).put("credit", credit(uid))
						.put("validdate", data.getJSONObject("credit").getString("validdate"));
			}
		}
		throw new BackendServer.Refused("1", BackendServer.text(req, "充值卡无效", "Unknown card or wrong password"));
	}

	// cmd 190007 VIP 账户：有已付款的订单时有效
	private JSONObject payAccount(JSONObject req) throws Exception {
		String uid = server.caller(req).getString("userid_real");
		boolean active = vipActive(uid);
		return new JSONObject().put("status", active ? "1" : "0").put("validdate", active ? "2099-12-31" : "-");
	}

	// cmd 190008 VIP 服务产品
	private JSONArray products(JSONObject req) throws Exception {
		server.caller(req);
		return data.getJSONArray("products");
	}

	// cmd 190009 提交订单：记下未付款的订单，返回交易号
	private JSONObject submitOrder(JSONObject req) throws Exception {
		String uid = server.caller(req).getString("userid_real");
		String pid = body(req).optString("pid");
		JSONArray products = data.getJSONArray("products");
		for (int i = 0; i < products.length(); i++) {
			if (products.getJSONObject(i).getString("pid").equals(pid)) {
				String tradeno = "T" + (orders.size() + 1) + "-" + uid;
				orders.put(tradeno, new JSONObject().put("uid", uid).put("pid", pid).put("paid", false));
				return new JSONObject().put("tradeno", tradeno);
			}
		}
		throw new BackendServer.Refused("1", BackendServer.text(req, "产品不存在", "No such product"));
	}

	// cmd 190010 支付渠道配置：只对本人的订单给出，签名密钥在启动时生成
	private JSONObject payChannel(JSONObject req) throws Exception {
		String uid = server.caller(req).getString("userid_real");
		JSONObject order = orders.get(body(req).optString("tradeno"));
		if (order == null || !order.getString("uid").equals(uid)) {
			throw new BackendServer.Refused("1", BackendServer.text(req, "订单不存在", "No such order"));
		}
		if (rsaPkcs8 == null) {
			KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
			g.initialize(1024);
			rsaPkcs8 = Base64.getEncoder().encodeToString(g.generateKeyPair().getPrivate().getEncoded());
		}
		JSONObject a = data.getJSONObject("alipay");
		return new JSONObject().put("partnerid", a.getString("partnerid")).put("sellerid", a.getString("sellerid"))
				.put("rsaprivate", rsaPkcs8).put("rsapkcs8", rsaPkcs8)
				.put("notifyurl", "http://127.0.0.1:" + server.getPort() + a.getString("notifyurl"));
	}
}
