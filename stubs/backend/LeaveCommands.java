// Part of the stand-in for the app's backend server (which can't be had here): the leave commands - submit, my applications, cancel, subordinates' applications, approve/reject - answered from leave.json and what the app stores.
package backend;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class LeaveCommands {

	/** 状态：1 待审批, 2 已撤销, 3 已批准, 4 未批准 */
	static final String WAITING = "1", CANCELED = "2", APPROVED = "3", UNAPPROVED = "4";

	/** leave.json 的一份可修改副本(每个服务器实例一份) */
	final JSONObject db;
	private final BackendServer server;

	private LeaveCommands(BackendServer server) {
		this.server = server;
		this.db = CrmCommands.load("/backend/leave.json");
	}

	static void register(final BackendServer server) {
		final LeaveCommands c = new LeaveCommands(server);
		server.on(200001, req -> c.submit(req));
		server.on(200002, req -> c.myList(req));
		server.on(200003, req -> c.cancel(req));
		server.on(200004, req -> c.subordinatesList(req));
		server.on(200005, req -> c.approve(req));
	}

	/** 请假类型的名称，未知类型为 null */
	String typeName(JSONObject req, String code) throws Exception {
		JSONArray types = db.getJSONArray("leaveTypes");
		for (int i = 0; i < types.length(); i++) {
			if (types.getJSONObject(i).getString("code").equals(code)) {
				return CrmCommands.local(req, types.getJSONObject(i).get("name"));
			}
		}
		return null;
	}

	/** 应用给 app 的一行：补上申请人姓名和类型名称 */
	JSONObject row(JSONObject req, JSONObject a) throws Exception {
		JSONObject user = server.user("userid_real", a.getString("uid"));
		return new JSONObject().put("leaveid", a.getInt("leaveid")).put("username", user == null ? "" : user.getString("username"))
				.put("startdate", a.getString("startdate")).put("enddate", a.getString("enddate"))
				.put("leavetype", a.getString("leavetype")).put("leavetypedesc", typeName(req, a.getString("leavetype")))
				.put("leavedesc", a.optString("leavedesc")).put("leavestatus", a.getString("leavestatus"))
				.put("leaverowversion", a.getString("leaverowversion"));
	}

	/** 申请人在 uids 中的请假单，新的在前 */
	JSONArray rows(JSONObject req, List<String> uids) throws Exception {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject a : CrmCommands.list(db.getJSONArray("applications"))) {
			if (uids.contains(a.getString("uid"))) {
				found.add(a);
			}
		}
		found.sort((a, b) -> b.optString("leaverowversion").compareTo(a.optString("leaverowversion")));
		JSONArray out = new JSONArray();
		for (JSONObject a : found) {
			out.put(row(req, a));
		}
		return out;
	}

	JSONObject application(JSONObject req) throws Exception {
		int id = CrmCommands.data(req).optInt("leaveid", -1);
		for (JSONObject a : CrmCommands.list(db.getJSONArray("applications"))) {
			if (a.getInt("leaveid") == id) {
				return a;
			}
		}
		CrmCommands.refused(req, "请假单不存在", "No such leave application");
		return null;
	}

	/** 我的下属(userid_real) */
	List<String> subordinates(String uid) throws Exception {
		List<String> out = new ArrayList<String>();
		JSONArray subs = db.getJSONObject("approvers").optJSONArray(uid);
		for (int i = 0; subs != null && i < subs.length(); i++) {
			out.add(subs.getString(i));
		}
		return out;
	}

	static java.util.Date date(String v) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		f.setLenient(false);
		try {
			return v == null || v.length() != 10 ? null : f.parse(v);
		} catch (ParseException e) {
			return null;
		}
	}

	// cmd 200001 提交请假单 {leavetype, startdate, enddate, leavedesc}
	private Object submit(JSONObject req) throws Exception {
		String uid = server.caller(req).getString("userid_real");
		JSONObject d = CrmCommands.data(req);
		String type = d.optString("leavetype");
		if (typeName(req, type) == null) {
			CrmCommands.refused(req, "请选择请假类型", "Choose a leave type");
		}
		java.util.Date start = date(d.optString("startdate")), end = date(d.optString("enddate"));
		if (start == null || end == null) {
			CrmCommands.refused(req, "请填写请假日期", "Enter the leave dates");
		}
		if (end.before(start)) {
			CrmCommands.refused(req, "结束日期早于开始日期", "The end date is before the start date");
		}
		JSONArray apps = db.getJSONArray("applications");
		JSONObject a = new JSONObject().put("leaveid", CrmCommands.nextId(apps, "leaveid")).put("uid", uid).put("startdate", d.getString("startdate"))
				.put("enddate", d.getString("enddate")).put("leavetype", type).put("leavedesc", d.optString("leavedesc"))
				.put("leavestatus", WAITING).put("leaverowversion", CrmCommands.now());
		apps.put(a);
		server.store(200001, uid, new JSONArray().put(new JSONObject(a.toString()).put("id", a.getString("leaveid"))));
		return CrmCommands.ok(BackendServer.text(req, "请假申请已提交", "Leave application submitted"), new JSONObject());
	}

	// cmd 200002 我的请假单
	private JSONArray myList(JSONObject req) throws Exception {
		List<String> me = new ArrayList<String>();
		me.add(server.caller(req).getString("userid_real"));
		return rows(req, me);
	}

	// cmd 200003 撤销自己待审批的请假单
	private JSONObject cancel(JSONObject req) throws Exception {
		String uid = server.caller(req).getString("userid_real");
		JSONObject a = application(req);
		if (!a.getString("uid").equals(uid)) {
			CrmCommands.refused(req, "只能撤销自己的请假单", "You can only cancel your own leave");
		}
		if (!WAITING.equals(a.getString("leavestatus"))) {
			CrmCommands.refused(req, "只能撤销待审批的请假单", "Only leave waiting for approval can be cancelled");
		}
		a.put("leavestatus", CANCELED);
		server.store(200003, uid, new JSONArray().put(new JSONObject().put("id", a.getString("leaveid")).put("leaveid", a.getInt("leaveid"))));
		return new JSONObject();
	}

	// cmd 200004 我的下属的请假单
	private JSONArray subordinatesList(JSONObject req) throws Exception {
		return rows(req, subordinates(server.caller(req).getString("userid_real")));
	}

	// cmd 200005 审批下属待审批的请假单：approvestatus "1" 批准, "2" 不批准
	private JSONObject approve(JSONObject req) throws Exception {
		String uid = server.caller(req).getString("userid_real");
		JSONObject a = application(req);
		if (!subordinates(uid).contains(a.getString("uid"))) {
			CrmCommands.refused(req, "不是你的下属的请假单", "Not a leave application of your team");
		}
		String decision = CrmCommands.data(req).optString("approvestatus");
		if (!decision.equals("1") && !decision.equals("2")) {
			CrmCommands.refused(req, "无效的审批结果", "Invalid decision");
		}
		if (!WAITING.equals(a.getString("leavestatus"))) {
			CrmCommands.refused(req, "该请假单已处理", "This leave application is no longer waiting");
		}
		a.put("leavestatus", decision.equals("1") ? APPROVED : UNAPPROVED);
		server.store(200005, uid, new JSONArray().put(new JSONObject().put("id", a.getString("leaveid")).put("leaveid", a.getInt("leaveid"))
				.put("approvestatus", decision).put("leavestatus", a.getString("leavestatus"))));
		return new JSONObject();
	}
}
