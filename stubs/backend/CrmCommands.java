// Part of the stand-in for the app's backend server (which can't be had here): the CRM commands - original data, possible/target customers and members, contact and work records, agreements - answered from crm.json and what the app stores.
package backend;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class CrmCommands {

	/** crm.json 的一份可修改副本(每个服务器实例一份) */
	final JSONObject db;
	private final BackendServer server;

	private CrmCommands(BackendServer server) {
		this.server = server;
		this.db = load("/backend/crm.json");
	}

	static JSONObject load(String path) {
		try (InputStream in = BackendServer.class.getResourceAsStream(path)) {
			return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
		} catch (Exception e) {
			throw new IllegalStateException(path + " unreadable", e);
		}
	}

	static CrmCommands register(final BackendServer server) {
		final CrmCommands c = new CrmCommands(server);
		server.on(60007, req -> c.originalDataList(req));
		server.on(60008, req -> c.uploadOriginalData(req));
		server.on(60010, req -> c.contactRecords(req));
		server.on(60011, req -> c.addPossible(req));
		server.on(60012, req -> c.updatePossible(req));
		server.on(60013, req -> c.deleteCustomer(req, "possible"));
		server.on(60014, req -> c.possibleList(req));
		server.on(60015, req -> c.targetList(req, "target"));
		server.on(60016, req -> c.dictionary(req));
		server.on(60017, req -> c.addTarget(req));
		server.on(60018, req -> c.invitation(req));
		server.on(60019, req -> c.interview(req));
		server.on(60020, req -> c.addAgreement(req));
		server.on(60021, req -> c.targetList(req, "member"));
		server.on(60022, req -> c.deleteCustomer(req, "target"));
		server.on(60023, req -> c.workRecords(req));
		server.on(60031, req -> c.agreements(req));
		server.on(60032, req -> c.modifyAgreement(req));
		server.on(60033, req -> c.deleteAgreement(req));
		return c;
	}

	// ---------------------------------------------------------------- 工具

	static JSONObject data(JSONObject req) {
		JSONObject body = req.optJSONObject("body");
		JSONObject data = body == null ? null : body.optJSONObject("data");
		return data == null ? new JSONObject() : data;
	}

	/** {"zh","en"} 按请求语言取文字；普通字符串原样返回 */
	static String local(JSONObject req, Object text) {
		if (text instanceof JSONObject) {
			JSONObject t = (JSONObject) text;
			return req.optInt("lg") == 1 ? t.optString("en") : t.optString("zh");
		}
		return text == null ? "" : text.toString();
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** 按 offset/length 分页 */
	static JSONArray page(List<JSONObject> rows, JSONObject d) {
		int offset = Math.max(0, parseInt(d.optString("offset"), 0));
		int length = parseInt(d.optString("length"), rows.size());
		if (length <= 0) {
			length = rows.size();
		}
		JSONArray out = new JSONArray();
		for (int i = offset; i < rows.size() && i < offset + length; i++) {
			out.put(rows.get(i));
		}
		return out;
	}

	static int parseInt(String v, int def) {
		try {
			return Integer.parseInt(v.trim());
		} catch (Exception e) {
			return def;
		}
	}

	static List<String> ids(String joined) {
		List<String> out = new ArrayList<String>();
		if (joined == null) {
			return out;
		}
		for (String p : joined.split("\\[OF\\]")) {
			if (!p.trim().isEmpty()) {
				out.add(p.trim());
			}
		}
		return out;
	}

	static List<JSONObject> list(JSONArray a) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (int i = 0; i < a.length(); i++) {
			out.add(a.getJSONObject(i));
		}
		return out;
	}

	static int nextId(JSONArray rows, String key) throws Exception {
		int max = 0;
		for (int i = 0; i < rows.length(); i++) {
			max = Math.max(max, rows.getJSONObject(i).optInt(key));
		}
		return max + 1;
	}

	static String refused(JSONObject req, String zh, String en) throws BackendServer.Refused {
		throw new BackendServer.Refused("1", BackendServer.text(req, zh, en));
	}

	/** 成功并带提示(msg)的应答 */
	static BackendServer.Reply ok(String msg, Object data) {
		return new BackendServer.Reply(data, msg);
	}

	/** 词典项 */
	JSONObject dict(String group, int id) throws Exception {
		JSONArray items = db.getJSONObject("dictionary").optJSONArray(group);
		for (int i = 0; items != null && i < items.length(); i++) {
			if (items.getJSONObject(i).getInt("id") == id) {
				return items.getJSONObject(i);
			}
		}
		return null;
	}

	String dictName(JSONObject req, String group, int id) throws Exception {
		JSONObject item = dict(group, id);
		return item == null ? "" : local(req, item.get("name"));
	}

	/** "1[OF]2" 的各项名称，以 [OF] 相连 */
	String dictNames(JSONObject req, String group, String joined) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (String id : ids(joined)) {
			String name = dictName(req, group, parseInt(id, 0));
			if (!name.isEmpty()) {
				sb.append(sb.length() == 0 ? "" : "[OF]").append(name);
			}
		}
		return sb.toString();
	}

	/** 请求中的值必须是该词典的一项 */
	int dictValue(JSONObject req, String group, String value) throws Exception {
		int id = parseInt(value, 0);
		if (dict(group, id) == null) {
			refused(req, "无效的选项 " + group, "Invalid choice for " + group);
		}
		return id;
	}

	JSONObject customer(JSONObject req, String uid, int id) throws Exception {
		JSONArray all = db.getJSONArray("customers");
		for (int i = 0; i < all.length(); i++) {
			JSONObject c = all.getJSONObject(i);
			if (c.getInt("customerid") == id && c.getString("uid").equals(uid)) {
				return c;
			}
		}
		refused(req, "客户不存在", "No such customer");
		return null;
	}

	static boolean isMobile(String phone) {
		return phone.length() == 11 && phone.startsWith("1") && phone.chars().allMatch(Character::isDigit);
	}

	// ---------------------------------------------------------------- 原始数据

	// cmd 60007 我上报的原始数据批次，新的在前
	private JSONArray originalDataList(JSONObject req) throws Exception {
		String uid = server.caller(req).getString("userid_real");
		return page(originalData(uid, false), data(req));
	}

	List<JSONObject> originalData(String uid, boolean pendingOnly) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject r : list(db.getJSONArray("originalData"))) {
			if (r.getString("uid").equals(uid) && (!pendingOnly || r.getInt("status") == 2)) {
				rows.add(new JSONObject().put("id", r.getInt("id")).put("amount", r.getInt("amount"))
						.put("createdate", r.getString("createdate")).put("status", r.getInt("status")));
			}
		}
		rows.sort((a, b) -> b.optString("createdate").compareTo(a.optString("createdate")));
		return rows;
	}

	// cmd 60008 上报(recordid 0)或修改(审核中的)批次的数量
	private JSONObject uploadOriginalData(JSONObject req) throws Exception {
		String uid = server.caller(req).getString("userid_real");
		JSONObject d = data(req);
		int amount = parseInt(d.optString("amount"), -1);
		if (amount <= 0) {
			refused(req, "请输入正确的数量", "Enter a valid amount");
		}
		int id = parseInt(d.optString("recordid"), 0);
		JSONArray rows = db.getJSONArray("originalData");
		if (id == 0) {
			id = nextId(rows, "id");
			rows.put(new JSONObject().put("id", id).put("uid", uid).put("amount", amount).put("createdate", now()).put("status", 2));
		} else {
			JSONObject row = null;
			for (JSONObject r : list(rows)) {
				if (r.getInt("id") == id && r.getString("uid").equals(uid)) {
					row = r;
				}
			}
			if (row == null) {
				refused(req, "记录不存在", "No such record");
			}
			if (row.getInt("status") != 2) {
				refused(req, "已审核的记录不能修改", "An approved record can't be changed");
			}
			row.put("amount", amount);
		}
		return new JSONObject().put("recordid", id);
	}

	// ---------------------------------------------------------------- 词典

	// cmd 60016 datakey 为 "a[OF]b"
	private JSONArray dictionary(JSONObject req) throws Exception {
		server.caller(req);
		JSONObject dict = db.getJSONObject("dictionary");
		JSONArray out = new JSONArray();
		for (String key : ids(data(req).optString("datakey"))) {
			JSONArray items = dict.optJSONArray(key);
			if (items == null) {
				refused(req, "没有词典 " + key, "No dictionary " + key);
			}
			JSONArray list = new JSONArray();
			for (int i = 0; i < items.length(); i++) {
				JSONObject it = items.getJSONObject(i);
				list.put(new JSONObject().put("id", it.getInt("id")).put("name", local(req, it.get("name")))
						.put("unit", local(req, it.opt("unit"))).put("index", String.valueOf(i + 1))
						.put("highlight", it.optBoolean("highlight")));
			}
			out.put(new JSONObject().put("datakey", key).put("datalist", list));
		}
		return out;
	}

	// ---------------------------------------------------------------- 潜在客户

	private JSONObject possibleRow(JSONObject req, JSONObject c) throws Exception {
		JSONObject row = new JSONObject();
		for (String k : new String[] { "name", "phone", "tel", "identityno", "gender", "email", "agency", "address",
				"contactstate", "marketing", "priority", "remark", "user_id" }) {
			row.put(k, c.opt(k));
		}
		row.put("customerid", String.valueOf(c.getInt("customerid")));
		row.put("contactstateName", dictName(req, "contactstatus", c.optInt("contactstate")));
		row.put("marketingName", dictName(req, "marketingmethod", c.optInt("marketing")));
		row.put("priorityName", dictName(req, "priority", c.optInt("priority")));
		return row;
	}

	static boolean matches(JSONObject c, String keywords) {
		if (keywords == null || keywords.isEmpty()) {
			return true;
		}
		for (String k : new String[] { "name", "phone", "tel", "agency", "remark", "email" }) {
			if (c.optString(k).contains(keywords)) {
				return true;
			}
		}
		return false;
	}

	// cmd 60014 按日期、联系状态、营销方式、优先级和关键字筛选我的潜在客户
	private JSONArray possibleList(JSONObject req) throws Exception {
		String uid = server.caller(req).getString("userid_real");
		JSONObject d = data(req);
		String start = d.optString("startdate"), end = d.optString("enddate");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject c : list(db.getJSONArray("customers"))) {
			String date = c.optString("createdate").split(" ")[0];
			if (!c.getString("uid").equals(uid) || !"possible".equals(c.getString("stage"))
					|| (!start.isEmpty() && date.compareTo(start) < 0) || (!end.isEmpty() && date.compareTo(end) > 0)
					|| !same(d.optString("contactstate"), c.optInt("contactstate"))
					|| !same(d.optString("marketing"), c.optInt("marketing"))
					|| !same(d.optString("priority"), c.optInt("priority"))
					|| !matches(c, d.optString("keywords"))) {
				continue;
			}
			rows.add(possibleRow(req, c));
		}
		rows.sort((a, b) -> b.optString("customerid").compareTo(a.optString("customerid")));
		return page(rows, d);
	}

	static boolean same(String filter, int value) {
		return filter == null || filter.isEmpty() || parseInt(filter, -1) == value;
	}

	/** 新客户的必填项：姓名、11 位手机号、机构 */
	private void checkCustomer(JSONObject req, JSONObject d) throws Exception {
		if (d.optString("customername").trim().isEmpty()) {
			refused(req, "请输入客户姓名", "Enter the customer's name");
		}
		if (!isMobile(d.optString("phone"))) {
			refused(req, "手机号不正确", "Invalid mobile number");
		}
		if (d.optString("agency").trim().isEmpty()) {
			refused(req, "请输入所属机构", "Enter the agency");
		}
	}

	private JSONObject newCustomer(String uid, JSONObject d, String stage) throws Exception {
		JSONArray all = db.getJSONArray("customers");
		JSONObject c = new JSONObject().put("customerid", nextId(all, "customerid")).put("uid", uid).put("stage", stage)
				.put("name", d.optString("customername")).put("phone", d.optString("phone"))
				.put("tel", d.optString("tel")).put("identityno", d.optString("identityno"))
				.put("gender", parseInt(d.optString("gender"), 1)).put("email", d.optString("email"))
				.put("agency", d.optString("agency")).put("address", d.optString("address"))
				.put("remark", d.optString("remark")).put("user_id", 0).put("createdate", now());
		all.put(c);
		return c;
	}

	// cmd 60011 新增潜在客户(联系状态为第一项)
	private Object addPossible(JSONObject req) throws Exception {
		String uid = server.caller(req).getString("userid_real");
		JSONObject d = data(req);
		checkCustomer(req, d);
		int marketing = dictValue(req, "marketingmethod", d.optString("marketing"));
		int priority = dictValue(req, "priority", d.optString("priority"));
		JSONObject c = newCustomer(uid, d, "possible").put("marketing", marketing).put("priority", priority)
				.put("contactstate", db.getJSONObject("dictionary").getJSONArray("contactstatus").getJSONObject(0).getInt("id"));
		server.store(60011, uid, new JSONArray().put(new JSONObject(c.toString())));
		return ok(BackendServer.text(req, "已添加潜在客户", "Possible customer added"), new JSONObject().put("customerid", c.getInt("customerid")));
	}

	// cmd 60012 更新跟进状态，并记一条联系记录
	private Object updatePossible(JSONObject req) throws Exception {
		String uid = server.caller(req).getString("userid_real");
		JSONObject d = data(req);
		JSONObject c = customer(req, uid, parseInt(d.optString("customerid"), 0));
		int state = dictValue(req, "contactstatus", d.optString("contactstate"));
		int marketing = dictValue(req, "marketingmethod", d.optString("marketing"));
		int priority = dictValue(req, "priority", d.optString("priority"));
		c.put("contactstate", state).put("marketing", marketing).put("priority", priority).put("remark", d.optString("remark"));
		JSONObject zh = new JSONObject(), en = new JSONObject();
		String remark = d.optString("remark");
		db.getJSONArray("contactRecords").put(new JSONObject().put("customerid", c.getInt("customerid")).put("createdate", now())
				.put("remark", new JSONObject()
						.put("zh", "联系状态:" + local(zh.put("lg", 0), dict("contactstatus", state).get("name")) + "[OF]营销方式:"
								+ local(zh, dict("marketingmethod", marketing).get("name")) + (remark.isEmpty() ? "" : "[OF]备注:" + remark))
						.put("en", "Contact status:" + local(en.put("lg", 1), dict("contactstatus", state).get("name")) + "[OF]Marketing:"
								+ local(en, dict("marketingmethod", marketing).get("name")) + (remark.isEmpty() ? "" : "[OF]Remark:" + remark))));
		return ok(BackendServer.text(req, "已更新", "Customer updated"), new JSONObject());
	}

	// cmd 60013/60022 删除潜在客户或目标客户
	private Object deleteCustomer(JSONObject req, String stage) throws Exception {
		String uid = server.caller(req).getString("userid_real");
		JSONObject c = customer(req, uid, parseInt(data(req).optString("customerid"), 0));
		if (!stage.equals(c.getString("stage"))) {
			refused(req, "该客户不能删除", "This customer can't be deleted");
		}
		JSONArray all = db.getJSONArray("customers");
		for (int i = all.length() - 1; i >= 0; i--) {
			if (all.getJSONObject(i) == c) {
				all.remove(i);
			}
		}
		return ok(BackendServer.text(req, "已删除", "Customer deleted"), new JSONObject());
	}

	// cmd 60010 客户的联系记录，新的在前
	private JSONArray contactRecords(JSONObject req) throws Exception {
		String uid = server.caller(req).getString("userid_real");
		JSONObject d = data(req);
		int id = parseInt(d.optString("customerid"), 0);
		customer(req, uid, id);
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject r : list(db.getJSONArray("contactRecords"))) {
			if (r.getInt("customerid") == id) {
				rows.add(new JSONObject().put("createdate", r.getString("createdate")).put("remark", local(req, r.get("remark"))));
			}
		}
		rows.sort((a, b) -> b.optString("createdate").compareTo(a.optString("createdate")));
		return page(rows, d);
	}

	// ---------------------------------------------------------------- 目标客户和会员

	private JSONObject targetRow(JSONObject req, JSONObject c) throws Exception {
		JSONObject row = new JSONObject();
		for (String k : new String[] { "customerid", "name", "phone", "tel", "identityno", "gender", "email", "agency",
				"address", "levelId", "products", "remark", "user_id" }) {
			row.put(k, c.opt(k));
		}
		int invited = 0, interviewed = 0;
		String lastInvited = "", lastInterview = "";
		for (JSONObject w : list(db.getJSONArray("workRecords"))) {
			if (w.getInt("customerid") == c.getInt("customerid")) {
				if (w.getInt("worktype") == 1) {
					invited++;
					lastInvited = w.getJSONObject("detail").optString("wantedproduct");
				} else if (w.getInt("worktype") == 2) {
					interviewed++;
					lastInterview = w.getJSONObject("detail").optString("wantedproduct");
				}
			}
		}
		List<String> steps = ids(c.optString("finishedSteps"));
		row.put("invitedSum", invited).put("interviewSum", interviewed)
				.put("finishedStepName", steps.isEmpty() ? "" : dictName(req, "marketingsteps", parseInt(steps.get(steps.size() - 1), 0)))
				.put("levelName", dictName(req, "clientlevels", c.optInt("levelId")))
				.put("lastInvitedProducts", lastInvited).put("lastInterviewProducts", lastInterview);
		JSONArray purchased = new JSONArray();
		for (JSONObject a : list(db.getJSONArray("agreements"))) {
			if (a.getInt("customerid") == c.getInt("customerid") && a.optBoolean("hasSigned")) {
				purchased.put(new JSONObject().put("name", dictName(req, "products", a.getInt("productid"))).put("amount", a.get("amount").toString()));
			}
		}
		row.put("purchased", purchased);
		return row;
	}

	// cmd 60015 目标客户 / 60021 会员：按完成步骤、意向产品、星级和关键字筛选
	private JSONArray targetList(JSONObject req, String stage) throws Exception {
		String uid = server.caller(req).getString("userid_real");
		JSONObject d = data(req);
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject c : list(db.getJSONArray("customers"))) {
			if (!c.getString("uid").equals(uid) || !stage.equals(c.getString("stage"))
					|| !contains(d.optString("finishedstep"), c.optString("finishedSteps"))
					|| !contains(d.optString("products"), c.optString("products"))
					|| !same(d.optString("clientlevels"), c.optInt("levelId"))
					|| !matches(c, d.optString("keywords"))) {
				continue;
			}
			rows.add(targetRow(req, c));
		}
		rows.sort((a, b) -> b.optInt("customerid") - a.optInt("customerid"));
		return page(rows, d);
	}

	static boolean contains(String filter, String joined) {
		return filter == null || filter.isEmpty() || ids(joined).contains(filter.trim());
	}

	// cmd 60017 新增目标客户
	private Object addTarget(JSONObject req) throws Exception {
		String uid = server.caller(req).getString("userid_real");
		JSONObject d = data(req);
		checkCustomer(req, d);
		if (d.optString("email").trim().isEmpty()) {
			refused(req, "请输入邮箱", "Enter the e-mail");
		}
		for (String p : ids(d.optString("products"))) {
			dictValue(req, "products", p);
		}
		for (String p : ids(d.optString("finishedStep"))) {
			dictValue(req, "marketingsteps", p);
		}
		int level = dictValue(req, "clientlevels", d.optString("startlevel"));
		JSONObject c = newCustomer(uid, d, "target").put("levelId", level).put("products", d.optString("products"))
				.put("finishedSteps", d.optString("finishedStep"));
		server.store(60017, uid, new JSONArray().put(new JSONObject(c.toString())));
		return ok(BackendServer.text(req, "已添加目标客户", "Target customer added"), new JSONObject().put("customerid", c.getInt("customerid")));
	}

	private JSONObject workRecord(JSONObject c, int type, String remark, int level, JSONObject detail) throws Exception {
		JSONObject w = new JSONObject().put("customerid", c.getInt("customerid")).put("worktype", type).put("createTime", now())
				.put("remark", remark).put("startlevel", level).put("detail", detail);
		db.getJSONArray("workRecords").put(w);
		return w;
	}

	/** 目标客户的已完成步骤加上一步 */
	static void addStep(JSONObject c, String step) throws Exception {
		List<String> steps = ids(c.optString("finishedSteps"));
		if (!steps.contains(step)) {
			steps.add(step);
			steps.sort((a, b) -> parseInt(a, 0) - parseInt(b, 0));
			c.put("finishedSteps", String.join("[OF]", steps));
		}
	}

	// cmd 60018 邀约记录：成功(0)时带面谈时间和意向产品
	private Object invitation(JSONObject req) throws Exception {
		String uid = server.caller(req).getString("userid_real");
		JSONObject d = data(req);
		JSONObject c = customer(req, uid, parseInt(d.optString("customerid"), 0));
		String status = d.optString("invitingstatus");
		if (!"0".equals(status) && !"1".equals(status)) {
			refused(req, "邀约结果不正确", "Invalid invitation result");
		}
		int level = dictValue(req, "clientlevels", d.optString("startlevel"));
		JSONObject detail = new JSONObject().put("invitestatus", parseInt(status, 1));
		if ("0".equals(status)) {
			if (d.optString("invitdatetime").trim().isEmpty()) {
				refused(req, "请选择面谈时间", "Choose the interview time");
			}
			for (String p : ids(d.optString("wantedproduct"))) {
				dictValue(req, "products", p);
			}
			detail.put("wantedproduct", d.optString("wantedproduct")).put("interviewTime", d.optString("invitdatetime"));
			addStep(c, "1");
		} else {
			detail.put("wantedproduct", "").put("interviewTime", "");
		}
		c.put("levelId", level);
		workRecord(c, 1, d.optString("remark"), level, detail);
		return ok(BackendServer.text(req, "已保存邀约记录", "Invitation saved"), new JSONObject());
	}

	// cmd 60019 面谈记录
	private Object interview(JSONObject req) throws Exception {
		String uid = server.caller(req).getString("userid_real");
		JSONObject d = data(req);
		JSONObject c = customer(req, uid, parseInt(d.optString("customerid"), 0));
		int source = parseInt(d.optString("source"), 0);
		if (source != 1 && source != 2) {
			refused(req, "来源不正确", "Invalid source");
		}
		for (String p : ids(d.optString("products"))) {
			dictValue(req, "products", p);
		}
		for (String p : ids(d.optString("finishedStep"))) {
			dictValue(req, "marketingsteps", p);
			addStep(c, p);
		}
		int level = dictValue(req, "clientlevels", d.optString("startlevel"));
		c.put("levelId", level);
		if (!ids(d.optString("products")).isEmpty()) {
			c.put("products", d.optString("products"));
		}
		workRecord(c, 2, d.optString("remark"), level, new JSONObject().put("source", source)
				.put("wantedproduct", d.optString("products")).put("finishedsteps", d.optString("finishedStep")));
		return ok(BackendServer.text(req, "已保存面谈记录", "Interview saved"), new JSONObject());
	}

	// cmd 60023 客户工作记录(时间线)，新的在前；产品、步骤、星级以名称给出
	private JSONArray workRecords(JSONObject req) throws Exception {
		String uid = server.caller(req).getString("userid_real");
		JSONObject d = data(req);
		int id = parseInt(d.optString("customerid"), 0);
		customer(req, uid, id);
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject w : list(db.getJSONArray("workRecords"))) {
			if (w.getInt("customerid") != id) {
				continue;
			}
			JSONObject src = w.getJSONObject("detail"), detail = new JSONObject(src.toString());
			int type = w.getInt("worktype");
			if (type == 1 || type == 2) {
				detail.put("wantedproduct", dictNames(req, "products", src.optString("wantedproduct")));
			}
			if (type == 2) {
				detail.put("finishedsteps", dictNames(req, "marketingsteps", src.optString("finishedsteps")));
			}
			if (type == 3) {
				detail.put("product", dictName(req, "products", src.optInt("product")));
			}
			rows.add(new JSONObject().put("worktype", type).put("createTime", w.getString("createTime"))
					.put("remark", w.optString("remark")).put("clientlevel", dictName(req, "clientlevels", w.optInt("startlevel")))
					.put("detail", detail));
		}
		rows.sort((a, b) -> b.optString("createTime").compareTo(a.optString("createTime")));
		return page(rows, d);
	}

	// ---------------------------------------------------------------- 协议

	private JSONObject agreement(JSONObject req, int customerid, int id) throws Exception {
		for (JSONObject a : list(db.getJSONArray("agreements"))) {
			if (a.getInt("agreementid") == id && (customerid == 0 || a.getInt("customerid") == customerid)) {
				return a;
			}
		}
		refused(req, "协议不存在", "No such agreement");
		return null;
	}

	// cmd 60031 客户的协议
	private JSONArray agreements(JSONObject req) throws Exception {
		String uid = server.caller(req).getString("userid_real");
		int id = parseInt(data(req).optString("customerid"), 0);
		customer(req, uid, id);
		JSONArray out = new JSONArray();
		for (JSONObject a : list(db.getJSONArray("agreements"))) {
			if (a.getInt("customerid") != id) {
				continue;
			}
			JSONObject row = new JSONObject(a.toString());
			JSONObject product = dict("products", a.getInt("productid"));
			row.put("productName", local(req, product.get("name"))).put("amountunitName", local(req, product.opt("unit")))
					.put("periodunitName", dictName(req, "period", a.optInt("periodunit")))
					.put("distributionName", dictName(req, "distribution", a.optInt("distribution")));
			out.put(row);
		}
		return out;
	}

	/** 协议的金额、期限、收益率、身份证和地址 */
	private void checkAgreement(JSONObject req, JSONObject d) throws Exception {
		if (parseDouble(d.optString("totalprice")) <= 0) {
			refused(req, "请输入合同金额", "Enter the amount");
		}
		if (parseDouble(d.optString("period")) <= 0) {
			refused(req, "请输入期限", "Enter the period");
		}
		if (d.optString("rate").trim().isEmpty() || parseDouble(d.optString("rate")) < 0) {
			refused(req, "请输入收益率", "Enter the rate of return");
		}
		if (d.optString("address").trim().isEmpty()) {
			refused(req, "请输入地址", "Enter the address");
		}
		dictValue(req, "period", d.optString("periodunit"));
		dictValue(req, "distribution", d.optString("distribution"));
	}

	static double parseDouble(String v) {
		try {
			return Double.parseDouble(v.trim());
		} catch (Exception e) {
			return -1;
		}
	}

	/** 问卷照片必须已经上传(或已在协议上) */
	private JSONArray surveys(JSONObject req, JSONArray ids, JSONArray known) throws Exception {
		JSONArray out = new JSONArray();
		for (int i = 0; ids != null && i < ids.length(); i++) {
			String id = ids.optString(i);
			if (id.isEmpty()) {
				continue;
			}
			if (server.getFile(id) == null && !known.toString().contains("\"" + id + "\"")) {
				refused(req, "问卷照片未上传", "Survey photo not uploaded");
			}
			out.put(id);
		}
		return out;
	}

	// cmd 60020 新增协议(未签)，附问卷照片
	private Object addAgreement(JSONObject req) throws Exception {
		String uid = server.caller(req).getString("userid_real");
		JSONObject d = data(req);
		JSONObject c = customer(req, uid, parseInt(d.optString("customerid"), 0));
		int product = dictValue(req, "products", d.optString("productid"));
		checkAgreement(req, d);
		JSONArray survey = surveys(req, d.optJSONArray("survey"), new JSONArray());
		if (survey.length() == 0) {
			refused(req, "请上传问卷", "Upload the survey");
		}
		JSONArray all = db.getJSONArray("agreements");
		int id = nextId(all, "agreementid");
		JSONObject a = new JSONObject().put("agreementid", id).put("customerid", c.getInt("customerid")).put("productid", product)
				.put("agreementNo", String.format("AG-%d-%04d", 2024, id)).put("amount", parseDouble(d.optString("totalprice")))
				.put("period", parseDouble(d.optString("period"))).put("periodunit", parseInt(d.optString("periodunit"), 0))
				.put("rate", parseDouble(d.optString("rate"))).put("distribution", parseInt(d.optString("distribution"), 0))
				.put("survey", survey).put("identityno", d.optString("identityno")).put("address", d.optString("address"))
				.put("remark", d.optString("remark")).put("hasSigned", false).put("agreementStartDate", now().split(" ")[0])
				.put("status", "0");
		all.put(a);
		addStep(c, "3");
		workRecord(c, 3, d.optString("remark"), c.optInt("levelId"), new JSONObject().put("product", product)
				.put("agreementNo", a.getString("agreementNo")).put("totalPrice", a.getDouble("amount"))
				.put("agreementStartDay", a.getString("agreementStartDate")).put("agreementEndDay", ""));
		return ok(BackendServer.text(req, "已保存协议", "Agreement saved"), new JSONObject().put("agreementid", id));
	}

	// cmd 60032 修改未签协议
	private Object modifyAgreement(JSONObject req) throws Exception {
		String uid = server.caller(req).getString("userid_real");
		JSONObject d = data(req);
		JSONObject a = agreement(req, 0, parseInt(d.optString("agreementid"), 0));
		customer(req, uid, a.getInt("customerid"));
		if (a.optBoolean("hasSigned")) {
			refused(req, "已签协议不能修改", "A signed agreement can't be changed");
		}
		checkAgreement(req, d);
		JSONArray survey = surveys(req, d.optJSONArray("survey"), a.optJSONArray("survey"));
		a.put("amount", parseDouble(d.optString("totalprice"))).put("period", parseDouble(d.optString("period")))
				.put("periodunit", parseInt(d.optString("periodunit"), 0)).put("rate", parseDouble(d.optString("rate")))
				.put("distribution", parseInt(d.optString("distribution"), 0)).put("identityno", d.optString("identityno"))
				.put("address", d.optString("address")).put("remark", d.optString("remark"));
		if (survey.length() > 0) {
			a.put("survey", survey);
		}
		return ok(BackendServer.text(req, "已修改协议", "Agreement changed"), new JSONObject());
	}

	// cmd 60033 删除未签协议
	private Object deleteAgreement(JSONObject req) throws Exception {
		String uid = server.caller(req).getString("userid_real");
		JSONObject d = data(req);
		int customerid = parseInt(d.optString("customerid"), 0);
		customer(req, uid, customerid);
		JSONObject a = agreement(req, customerid, parseInt(d.optString("agreementid"), 0));
		if (a.optBoolean("hasSigned")) {
			refused(req, "已签协议不能删除", "A signed agreement can't be deleted");
		}
		JSONArray all = db.getJSONArray("agreements");
		for (int i = all.length() - 1; i >= 0; i--) {
			if (all.getJSONObject(i) == a) {
				all.remove(i);
			}
		}
		return ok(BackendServer.text(req, "已删除协议", "Agreement deleted"), new JSONObject());
	}

}
