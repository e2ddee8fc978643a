// Part of the stand-in for the app's backend server (which can't be had here): the team commands - director audit of salesmen's original data, revenue products and profits, events, stores and subordinates with their clients, remarks - answered from team.json, the CRM data and what the app stores.
package backend;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class TeamCommands {

	/** 业务类型(菜单 extra 的 type)对应的客户阶段 */
	private static final String POTENTIAL = "Potential", OBJECTIVE = "Objective";

	/** team.json 的一份可修改副本 */
	final JSONObject db;
	/** 活动(web 区的 web.json，活动页面由它给出) */
	private final JSONArray events;
	private final BackendServer server;
	private final CrmCommands crm;

	private TeamCommands(BackendServer server, CrmCommands crm) {
		this.server = server;
		this.crm = crm;
		this.db = CrmCommands.load("/backend/team.json");
		this.events = CrmCommands.load("/backend/web.json").optJSONArray("events");
	}

	static void register(final BackendServer server, final CrmCommands crm) {
		final TeamCommands c = new TeamCommands(server, crm);
		server.on(60024, req -> c.salesmen(req));
		server.on(60025, req -> c.pendingRecords(req));
		server.on(60026, req -> c.approve(req));
		server.on(60034, req -> c.revenueProducts(req));
		server.on(60028, req -> c.profits(req));
		server.on(60038, req -> c.events(req));
		server.on(60035, req -> c.stores(req));
		server.on(60036, req -> c.subLevel(req));
		server.on(60037, req -> c.remark(req));
		// 上级也可看下属客户的联系记录和工作记录：以客户所属业务员的身份交给 CRM 的命令
		for (int cmd : new int[] { 60010, 60023 }) {
			final BackendServer.Command before = server.command(cmd);
			server.on(cmd, req -> before.answer(c.asOwner(req)));
		}
	}

	// ---------------------------------------------------------------- 工具

	private String uid(JSONObject req) throws Exception {
		return server.caller(req).getString("userid_real");
	}

	/** 直接下属 */
	private List<String> subordinates(String uid) throws Exception {
		JSONArray subs = db.getJSONObject("team").optJSONArray(uid);
		List<String> out = new ArrayList<String>();
		for (int i = 0; subs != null && i < subs.length(); i++) {
			out.add(subs.getString(i));
		}
		return out;
	}

	/** 所有下属(逐级) */
	private List<String> below(String uid) throws Exception {
		List<String> out = new ArrayList<String>();
		List<String> todo = subordinates(uid);
		while (!todo.isEmpty()) {
			String u = todo.remove(0);
			if (!out.contains(u) && !u.equals(uid)) {
				out.add(u);
				todo.addAll(subordinates(u));
			}
		}
		return out;
	}

	private String type(JSONObject req) throws Exception {
		String type = CrmCommands.data(req).optString("businessType");
		if (!POTENTIAL.equals(type) && !OBJECTIVE.equals(type)) {
			CrmCommands.refused(req, "无效的业务类型", "Unknown business type");
		}
		return type;
	}

	/** 业务员在该业务类型下的客户：Potential 为潜在客户，Objective 为目标客户和会员 */
	private List<JSONObject> clients(String uid, String type) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject c : CrmCommands.list(crm.db.getJSONArray("customers"))) {
			boolean possible = c.getString("stage").equals("possible");
			if (c.getString("uid").equals(uid) && possible == POTENTIAL.equals(type)) {
				out.add(c);
			}
		}
		return out;
	}

	/** 一个人下一级的行：下属(Salesman)在前，然后是他的客户(Client) */
	private List<JSONObject> children(String uid, String type) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (String sub : subordinates(uid)) {
			JSONObject u = server.user("userid_real", sub);
			rows.add(new JSONObject().put("userId", Integer.parseInt(sub)).put("userName", u.getString("username"))
					.put("userType", "Salesman").put("userAccount", u.getString("account"))
					.put("childrenTotal", children(sub, type).size()));
		}
		JSONObject owner = server.user("userid_real", uid);
		for (JSONObject c : clients(uid, type)) {
			rows.add(new JSONObject().put("userId", c.getInt("customerid")).put("userName", c.getString("name"))
					.put("userType", "Client").put("gender", c.optInt("gender"))
					.put("createTime", c.getString("createdate").split(" ")[0])
					.put("salesman", owner == null ? "" : owner.getString("username")));
		}
		return rows;
	}

	private JSONObject crmCustomer(int id) throws Exception {
		for (JSONObject c : CrmCommands.list(crm.db.getJSONArray("customers"))) {
			if (c.getInt("customerid") == id) {
				return c;
			}
		}
		return null;
	}

	/** 客户属于发请求者的下属时，改以该下属的身份请求 */
	JSONObject asOwner(JSONObject req) throws Exception {
		String uid = uid(req);
		JSONObject c = crmCustomer(CrmCommands.parseInt(CrmCommands.data(req).optString("customerid"), 0));
		if (c != null && below(uid).contains(c.getString("uid"))) {
			return new JSONObject(req.toString()).put("uid", c.getString("uid"));
		}
		return req;
	}

	// ---------------------------------------------------------------- 主管审核

	// cmd 60024 我的业务员及其待审核的原始数据数量
	private JSONObject salesmen(JSONObject req) throws Exception {
		String uid = uid(req);
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (String sub : subordinates(uid)) {
			JSONObject u = server.user("userid_real", sub);
			int amount = 0;
			for (JSONObject r : crm.originalData(sub, true)) {
				amount += r.getInt("amount");
			}
			rows.add(new JSONObject().put("id", Integer.parseInt(sub)).put("name", u.getString("username"))
					.put("account", u.getString("account")).put("amount", amount));
		}
		return new JSONObject().put("salesman", CrmCommands.page(rows, CrmCommands.data(req)));
	}

	// cmd 60025 某业务员的原始数据(审核中的和已通过的)，只限我的下属
	private JSONArray pendingRecords(JSONObject req) throws Exception {
		String uid = uid(req);
		String salesman = CrmCommands.data(req).optString("salesmanid");
		if (!below(uid).contains(salesman)) {
			CrmCommands.refused(req, "不是您的下属", "Not one of your salesmen");
		}
		return CrmCommands.page(crm.originalData(salesman, false), CrmCommands.data(req));
	}

	// cmd 60026 审核通过一条原始数据(状态 2 -> 3)
	private Object approve(JSONObject req) throws Exception {
		String uid = uid(req);
		int id = CrmCommands.parseInt(CrmCommands.data(req).optString("recordid"), 0);
		JSONObject record = null;
		for (JSONObject r : CrmCommands.list(crm.db.getJSONArray("originalData"))) {
			if (r.getInt("id") == id) {
				record = r;
			}
		}
		if (record == null || !below(uid).contains(record.getString("uid"))) {
			CrmCommands.refused(req, "记录不存在", "No such record");
		}
		if (record.getInt("status") != 2) {
			CrmCommands.refused(req, "该记录已审核", "This record has been approved already");
		}
		record.put("status", 3).put("approver", uid).put("approvedate", CrmCommands.now());
		return CrmCommands.ok(BackendServer.text(req, "审核通过", "Approved"), new JSONObject());
	}

	// ---------------------------------------------------------------- 收益

	private List<JSONObject> revenue(String uid) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject r : CrmCommands.list(db.getJSONArray("revenue"))) {
			if (r.getString("uid").equals(uid)) {
				out.add(r);
			}
		}
		return out;
	}

	// cmd 60034 我的收益产品(名称取 CRM 的产品词典)
	private JSONArray revenueProducts(JSONObject req) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject r : revenue(uid(req))) {
			rows.add(new JSONObject().put("productId", r.getInt("productId"))
					.put("productName", crm.dictName(req, "products", r.getInt("productId"))));
		}
		return CrmCommands.page(rows, CrmCommands.data(req));
	}

	// cmd 60028 一个产品的收益，新的月份在前
	private JSONArray profits(JSONObject req) throws Exception {
		int productId = CrmCommands.parseInt(CrmCommands.data(req).optString("productId"), 0);
		JSONObject product = null;
		for (JSONObject r : revenue(uid(req))) {
			if (r.getInt("productId") == productId) {
				product = r;
			}
		}
		if (product == null) {
			CrmCommands.refused(req, "您没有该产品", "You hold no such product");
		}
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject p : CrmCommands.list(product.getJSONArray("profits"))) {
			JSONArray items = new JSONArray();
			for (JSONObject it : CrmCommands.list(p.getJSONArray("items"))) {
				items.put(new JSONObject().put("name", CrmCommands.local(req, it.get("name"))).put("index", it.getInt("index"))
						.put("value", it.getString("value")));
			}
			rows.add(new JSONObject().put("date", p.getString("date")).put("items", items));
		}
		rows.sort((a, b) -> b.optString("date").compareTo(a.optString("date")));
		return CrmCommands.page(rows, CrmCommands.data(req));
	}

	// ---------------------------------------------------------------- 活动

	// cmd 60038 某类活动(activity 或 notification)；已答复(cmd 60040)过的为已查看
	private JSONArray events(JSONObject req) throws Exception {
		String uid = uid(req);
		String type = CrmCommands.data(req).optString("eventType");
		if (type.isEmpty()) {
			CrmCommands.refused(req, "缺少活动类型", "No event type");
		}
		JSONArray rows = new JSONArray();
		for (JSONObject e : CrmCommands.list(events)) {
			if (!e.getString("eventType").equals(type)) {
				continue;
			}
			boolean viewed = false;
			for (JSONObject a : server.getUploads(60040)) {
				viewed |= a.getString("uid").equals(uid) && a.getString("eventId").equals(e.getString("eventId"));
			}
			rows.put(new JSONObject().put("eventId", e.getString("eventId")).put("eventName", e.getString("name"))
					.put("url", "/web/event.html?id=" + e.getString("eventId")).put("viewed", viewed));
		}
		return rows;
	}

	// ---------------------------------------------------------------- 门店和下属

	// cmd 60035 我(或我的下属)管的门店，childrenTotal 为店长下一级的人数
	private JSONArray stores(JSONObject req) throws Exception {
		String uid = uid(req);
		String type = type(req);
		List<String> below = below(uid);
		JSONArray rows = new JSONArray();
		for (JSONObject st : CrmCommands.list(db.getJSONArray("stores"))) {
			String manager = String.valueOf(st.getInt("managerId"));
			if (!st.getString("leader").equals(uid) && !below.contains(manager) && !manager.equals(uid)) {
				continue;
			}
			rows.put(new JSONObject().put("storeId", st.getInt("storeId")).put("storeName", CrmCommands.local(req, st.get("storeName")))
					.put("managerId", st.getInt("managerId"))
					.put("childrenTotal", st.getInt("managerId") > 0 ? children(manager, type).size() : 0));
		}
		return rows;
	}

	// cmd 60036 某人(我或我的下属)下一级：下属和客户
	private JSONArray subLevel(JSONObject req) throws Exception {
		String uid = uid(req);
		String type = type(req);
		String of = CrmCommands.data(req).optString("userId");
		if (!of.equals(uid) && !below(uid).contains(of)) {
			CrmCommands.refused(req, "不是您的下属", "Not one of your subordinates");
		}
		JSONArray rows = new JSONArray();
		for (JSONObject r : children(of, type)) {
			rows.put(r);
		}
		return rows;
	}

	// cmd 60037 为(我或下属的)客户记下意向和备注，记入客户的联系记录
	private Object remark(JSONObject req) throws Exception {
		String uid = uid(req);
		JSONObject d = CrmCommands.data(req);
		JSONObject c = crmCustomer(CrmCommands.parseInt(d.optString("clientId"), 0));
		if (c == null || (!c.getString("uid").equals(uid) && !below(uid).contains(c.getString("uid")))) {
			CrmCommands.refused(req, "客户不存在", "No such client");
		}
		String prospect = d.optString("prospect").trim(), remarks = d.optString("remarks").trim();
		if (prospect.isEmpty()) {
			CrmCommands.refused(req, "请输入客户意向", "Enter the client's intention");
		}
		String zh = "客户意向:" + prospect + (remarks.isEmpty() ? "" : "[OF]备注:" + remarks);
		String en = "Intention:" + prospect + (remarks.isEmpty() ? "" : "[OF]Remark:" + remarks);
		crm.db.getJSONArray("contactRecords").put(new JSONObject().put("customerid", c.getInt("customerid"))
				.put("createdate", CrmCommands.now()).put("remark", new JSONObject().put("zh", zh).put("en", en)));
		server.store(60037, uid, new JSONArray().put(new JSONObject().put("clientId", c.getInt("customerid"))
				.put("prospect", prospect).put("remarks", remarks)));
		return CrmCommands.ok(BackendServer.text(req, "备注已保存", "Remark saved"), new JSONObject());
	}
}
