// Part of the stand-in for the app's backend server (which can't be had here): the sales (PSI) outlet commands - outlets, check-in/out and its history, sales by period, comments, display counts, phone models and demo phones - answered from psi.json and what the app submitted.
package backend;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class PsiCommands {

	/** 样机串码：13 到 20 位字母或数字 */
	private static final String IMEI_FORMAT = "^[A-Za-z0-9]{13,20}$";

	private final BackendServer server;
	private final JSONObject data;
	/** 门店展示位数量，键为门店 id */
	private final Map<Integer, String> shownumbers = new LinkedHashMap<Integer, String>();
	/** 机模数量和需求，键为 门店id/产品id */
	private final Map<String, JSONObject> models = new LinkedHashMap<String, JSONObject>();
	/** 样机需求和串码，键为 门店id/产品id */
	private final Map<String, JSONObject> prototypes = new LinkedHashMap<String, JSONObject>();

	private PsiCommands(BackendServer server) throws Exception {
		this.server = server;
		InputStream in = BackendServer.class.getResourceAsStream("/backend/psi.json");
		try {
			data = new JSONObject(new String(in.readAllBytes(), "UTF-8"));
		} finally {
			in.close();
		}
		JSONArray rows = data.getJSONArray("shownumbers");
		for (int i = 0; i < rows.length(); i++) {
			shownumbers.put(rows.getJSONObject(i).getInt("outletid"), rows.getJSONObject(i).getString("shownumber"));
		}
		rows = data.getJSONArray("models");
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.getJSONObject(i);
			models.put(row.getInt("outletid") + "/" + row.getInt("productid"), row);
		}
		rows = data.getJSONArray("prototypes");
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.getJSONObject(i);
			prototypes.put(row.getInt("outletid") + "/" + row.getInt("productid"), row);
		}
	}

	static void register(BackendServer server) {
		final PsiCommands c;
		try {
			c = new PsiCommands(server);
		} catch (Exception e) {
			throw new IllegalStateException("/backend/psi.json unreadable", e);
		}
		server.on(20, c::outlets);
		server.on(21, c::checkInOut);
		server.on(25, c::checkHistory);
		server.on(36001, c::sales);
		server.on(37001, c::comments);
		server.on(100002, c::showNumber);
		server.on(100003, c::submitShowNumber);
		server.on(100004, c::materialProducts);
		server.on(100005, c::modelInfo);
		server.on(100006, c::submitModelInfo);
		server.on(100007, c::prototypeInfo);
		server.on(100008, c::submitPrototypeInfo);
		server.on(100009, c::deletePrototypeImeis);
	}

	private static JSONObject body(JSONObject req) throws Exception {
		return req.getJSONObject("body").getJSONObject("data");
	}

	/** 门店须分配给发请求的用户 */
	private JSONObject outlet(JSONObject req, int outletid) throws Exception {
		String uid = server.caller(req).getString("userid_real");
		JSONArray outlets = data.getJSONArray("outlets");
		for (int i = 0; i < outlets.length(); i++) {
			JSONObject o = outlets.getJSONObject(i);
			if (o.getInt("id") == outletid && contains(o.getJSONArray("users"), uid)) {
				return o;
			}
		}
		throw new BackendServer.Refused("1", BackendServer.text(req, "不是您负责的门店", "Not one of your outlets"));
	}

	private JSONObject product(JSONObject req, int productid) throws Exception {
		JSONArray products = data.getJSONArray("products");
		for (int i = 0; i < products.length(); i++) {
			if (products.getJSONObject(i).getInt("id") == productid) {
				return products.getJSONObject(i);
			}
		}
		throw new BackendServer.Refused("1", BackendServer.text(req, "产品不存在", "Unknown product"));
	}

	private static boolean contains(JSONArray a, String value) throws Exception {
		for (int i = 0; i < a.length(); i++) {
			if (a.getString(i).equals(value)) {
				return true;
			}
		}
		return false;
	}

	/** 查询区间 st..et (yyyy-MM-dd)，结束日期不得早于开始日期 */
	private static void checkPeriod(JSONObject req, String st, String et) throws Exception {
		if (!st.matches("\\d{4}-\\d{2}-\\d{2}") || !et.matches("\\d{4}-\\d{2}-\\d{2}")) {
			throw new BackendServer.Refused("1", BackendServer.text(req, "日期格式错误", "Bad date"));
		}
		if (et.compareTo(st) < 0) {
			throw new BackendServer.Refused("1", BackendServer.text(req, "结束日期早于开始日期", "The end date is before the start date"));
		}
	}

	private static void checkCount(JSONObject req, String value) throws Exception {
		if (!value.matches("\\d{1,6}")) {
			throw new BackendServer.Refused("1", BackendServer.text(req, "数量须为整数", "Counts must be whole numbers"));
		}
	}

	// cmd 20 我负责的门店
	private Object outlets(JSONObject req) throws Exception {
		String uid = server.caller(req).getString("userid_real");
		JSONArray outlets = data.getJSONArray("outlets");
		JSONArray list = new JSONArray();
		for (int i = 0; i < outlets.length(); i++) {
			JSONObject o = outlets.getJSONObject(i);
			if (contains(o.getJSONArray("users"), uid)) {
				list.put(new JSONObject().put("id", o.getInt("id")).put("name", o.getString("name"))
						.put("category", o.getLong("category")).put("categoryname", o.getString("categoryname"))
						.put("channel", o.getString("channel")).put("channelname", o.getString("channelname")));
			}
		}
		return list;
	}

	/** 某门店的全部签到签退：种子记录加上传的记录，按时间先后 */
	private List<JSONObject> checks(int outletid) throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray seed = data.getJSONArray("checks");
		for (int i = 0; i < seed.length(); i++) {
			list.add(seed.getJSONObject(i));
		}
		list.addAll(server.getUploads(21));
		List<JSONObject> result = new ArrayList<JSONObject>();
		for (JSONObject c : list) {
			if (c.getInt("outletid") == outletid) {
				result.add(c);
			}
		}
		result.sort((a, b) -> a.optString("checktime").compareTo(b.optString("checktime")));
		return result;
	}

	// cmd 21 签到(checktype 1)或签退(2)：签退前须已签到
	private Object checkInOut(JSONObject req) throws Exception {
		String uid = server.caller(req).getString("userid_real");
		JSONObject d = body(req);
		int outletid = d.getInt("outletid");
		outlet(req, outletid);
		int type = d.getInt("checktype");
		if (type != 1 && type != 2) {
			throw new BackendServer.Refused("1", BackendServer.text(req, "签到类型错误", "Bad check type"));
		}
		if (!d.optString("checktime").matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}")) {
			throw new BackendServer.Refused("1", BackendServer.text(req, "签到时间错误", "Bad check time"));
		}
		if (type == 2) {
			JSONObject last = null;
			for (JSONObject c : checks(outletid)) {
				if (uid.equals(c.getString("uid"))) {
					last = c;
				}
			}
			if (last == null || last.getInt("checktype") != 1) {
				throw new BackendServer.Refused("1", BackendServer.text(req, "请先进店签到", "Please check in first"));
			}
		}
		JSONObject row = new JSONObject().put("outletid", outletid).put("outletname", d.optString("outletname"))
				.put("checktype", type).put("checktime", d.getString("checktime"))
				.put("lat", d.optString("lat", "")).put("lon", d.optString("lon", ""));
		server.store(21, uid, new JSONArray().put(row));
		return new BackendServer.Reply(new JSONObject(), type == 1 ? BackendServer.text(req, "签到成功", "Checked in")
				: BackendServer.text(req, "签退成功", "Checked out"));
	}

	// cmd 25 门店签到签退记录：每人每天一行
	private Object checkHistory(JSONObject req) throws Exception {
		JSONObject d = body(req);
		int outletid = d.getInt("outletid");
		outlet(req, outletid);
		String st = d.optString("st"), et = d.optString("et");
		checkPeriod(req, st, et);
		Map<String, JSONObject> rows = new LinkedHashMap<String, JSONObject>();
		for (JSONObject c : checks(outletid)) {
			String date = c.getString("checktime").substring(0, 10);
			if (date.compareTo(st) < 0 || date.compareTo(et) > 0) {
				continue;
			}
			String key = date + "/" + c.getString("uid");
			JSONObject row = rows.get(key);
			if (row == null) {
				JSONObject user = server.user("userid_real", c.getString("uid"));
				row = new JSONObject().put("name", user == null ? c.getString("uid") : user.getString("username"))
						.put("st", c.getString("checktime")).put("et", "").put("checkinnum", 0).put("checkoutnum", 0);
				rows.put(key, row);
			}
			if (c.getInt("checktype") == 1) {
				row.put("checkinnum", row.getInt("checkinnum") + 1);
			} else {
				row.put("checkoutnum", row.getInt("checkoutnum") + 1);
				row.put("et", c.getString("checktime"));
			}
		}
		JSONArray list = new JSONArray(rows.values());
		if (list.length() == 0) {
			return new BackendServer.Reply(list, BackendServer.text(req, "该期间没有签到记录", "No check-ins in this period"));
		}
		return list;
	}

	// cmd 36001 门店各产品在期间内的销量(type 为 sellout_volume 或 sellin_volume)
	private Object sales(JSONObject req) throws Exception {
		JSONObject d = body(req);
		int outletid = d.getInt("outletid");
		outlet(req, outletid);
		String st = d.optString("startdate"), et = d.optString("enddate");
		checkPeriod(req, st, et);
		String type = d.optString("type");
		if (!type.equals("sellout_volume") && !type.equals("sellin_volume")) {
			throw new BackendServer.Refused("1", BackendServer.text(req, "查询类型错误", "Bad sales type"));
		}
		String isown = d.optString("isown");
		Map<Integer, Integer> volumes = new LinkedHashMap<Integer, Integer>();
		JSONArray sales = data.getJSONArray("sales");
		for (int i = 0; i < sales.length(); i++) {
			JSONObject row = sales.getJSONObject(i);
			String date = row.getString("date");
			if (row.getInt("outletid") != outletid || date.compareTo(st) < 0 || date.compareTo(et) > 0) {
				continue;
			}
			int pid = row.getInt("pid");
			if (!isown.equals("") && !isown.equals(product(req, pid).getString("isown"))) {
				continue;
			}
			Integer v = volumes.get(pid);
			volumes.put(pid, (v == null ? 0 : v) + row.getInt(type));
		}
		int total = 0;
		JSONArray list = new JSONArray();
		for (Map.Entry<Integer, Integer> e : volumes.entrySet()) {
			JSONObject p = product(req, e.getKey());
			list.put(new JSONObject().put("pid", e.getKey()).put("pname", p.getString("name"))
					.put("isown", p.getString("isown")).put("volume", String.valueOf(e.getValue())));
			total += e.getValue();
		}
		JSONObject answer = new JSONObject().put("totalvolume", String.valueOf(total)).put("list", list);
		if (list.length() == 0) {
			return new BackendServer.Reply(answer, BackendServer.text(req, "该期间没有销量", "No sales in this period"));
		}
		return answer;
	}

	// cmd 37001 门店点评：commentid 之后的最多 length 条，按先后
	private Object comments(JSONObject req) throws Exception {
		JSONObject d = body(req);
		int outletid = d.getInt("outletid");
		outlet(req, outletid);
		int after = d.optInt("commentid");
		int length = d.optInt("length", 10);
		JSONArray comments = data.getJSONArray("comments");
		JSONArray list = new JSONArray();
		for (int i = 0; i < comments.length() && list.length() < length; i++) {
			JSONObject c = comments.getJSONObject(i);
			if (c.getInt("outletid") == outletid && c.getInt("commentid") > after) {
				// 点评内容以网页的形式给出
				String html = "<p>" + c.getString("text") + "</p>";
				list.put(new JSONObject().put("commentid", c.getInt("commentid"))
						.put("username", c.getString("username")).put("userloginid", c.getString("userloginid"))
						.put("usericon", "").put("submitclient", c.getString("submitclient"))
						.put("rowversion", c.getString("rowversion"))
						.put("content", "data:text/html;charset=utf-8," + URLEncoder.encode(html, "UTF-8").replace("+", "%20")));
			}
		}
		return new JSONObject().put("size", list.length()).put("list", list);
	}

	// cmd 100002 门店展示位数量
	private Object showNumber(JSONObject req) throws Exception {
		int outletid = body(req).getInt("outletid");
		outlet(req, outletid);
		String n = shownumbers.get(outletid);
		return new JSONObject().put("shownumber", n == null ? "" : n);
	}

	// cmd 100003 提交门店展示位数量
	private Object submitShowNumber(JSONObject req) throws Exception {
		JSONObject d = body(req);
		int outletid = d.getInt("outletid");
		outlet(req, outletid);
		String n = d.optString("shownumber");
		checkCount(req, n);
		shownumbers.put(outletid, n);
		server.store(100003, req.getString("uid"), new JSONArray().put(new JSONObject().put("outletid", outletid).put("shownumber", n)));
		return new BackendServer.Reply(new JSONObject(), BackendServer.text(req, "已保存", "Saved"));
	}

	// cmd 100004 有某种物料(model 机模 / prototype 样机)的产品
	private Object materialProducts(JSONObject req) throws Exception {
		JSONObject d = body(req);
		outlet(req, d.getInt("outletid"));
		String type = d.optString("materialtype");
		JSONArray products = data.getJSONArray("products");
		JSONArray list = new JSONArray();
		for (int i = 0; i < products.length(); i++) {
			JSONObject p = products.getJSONObject(i);
			if (contains(p.getJSONArray("materials"), type)) {
				list.put(new JSONObject().put("id", p.getInt("id")).put("name", p.getString("name")));
			}
		}
		if (list.length() == 0) {
			return new BackendServer.Reply(list, BackendServer.text(req, "没有相关产品", "No products"));
		}
		return list;
	}

	// cmd 100005 门店某产品的机模数量和需求
	private Object modelInfo(JSONObject req) throws Exception {
		JSONObject d = body(req);
		int outletid = d.getInt("outletid");
		outlet(req, outletid);
		product(req, d.getInt("productid"));
		JSONObject m = models.get(outletid + "/" + d.getInt("productid"));
		return new JSONObject().put("modelnumber", m == null ? "" : m.getString("modelnumber"))
				.put("requirenumber", m == null ? "" : m.getString("requirenumber"));
	}

	// cmd 100006 提交机模数量和需求
	private Object submitModelInfo(JSONObject req) throws Exception {
		JSONObject d = body(req);
		int outletid = d.getInt("outletid");
		outlet(req, outletid);
		int productid = d.getInt("productid");
		product(req, productid);
		checkCount(req, d.optString("modelnumber"));
		checkCount(req, d.optString("requirenumber"));
		JSONObject row = new JSONObject().put("outletid", outletid).put("productid", productid)
				.put("modelnumber", d.getString("modelnumber")).put("requirenumber", d.getString("requirenumber"));
		models.put(outletid + "/" + productid, row);
		server.store(100006, req.getString("uid"), new JSONArray().put(new JSONObject(row.toString())));
		return new BackendServer.Reply(new JSONObject(), BackendServer.text(req, "已保存", "Saved"));
	}

	// cmd 100007 门店某产品的样机需求和串码
	private Object prototypeInfo(JSONObject req) throws Exception {
		JSONObject d = body(req);
		int outletid = d.getInt("outletid");
		outlet(req, outletid);
		product(req, d.getInt("productid"));
		JSONObject p = prototypes.get(outletid + "/" + d.getInt("productid"));
		if (p == null) {
			return new BackendServer.Reply(new JSONObject().put("requirenumber", "").put("imeis", new JSONArray()),
					BackendServer.text(req, "尚无样机", "No demo phones yet"));
		}
		return new JSONObject().put("requirenumber", p.getString("requirenumber")).put("imeis", p.getJSONArray("imeis"));
	}

	// cmd 100008 提交样机需求和全部串码(type 状态, note 备注)
	private Object submitPrototypeInfo(JSONObject req) throws Exception {
		JSONObject d = body(req);
		int outletid = d.getInt("outletid");
		outlet(req, outletid);
		int productid = d.getInt("productid");
		product(req, productid);
		JSONObject info = d.getJSONObject("prototypeinfo");
		checkCount(req, info.optString("requirenumber"));
		JSONArray sent = info.getJSONArray("imeis");
		JSONArray imeis = new JSONArray();
		List<String> seen = new ArrayList<String>();
		for (int i = 0; i < sent.length(); i++) {
			JSONObject row = sent.getJSONObject(i);
			String imei = row.optString("imei");
			if (!imei.matches(IMEI_FORMAT)) {
				throw new BackendServer.Refused("1", BackendServer.text(req, "串码格式错误：", "Bad IMEI: ") + imei);
			}
			if (seen.contains(imei)) {
				throw new BackendServer.Refused("1", BackendServer.text(req, "串码重复：", "Duplicate IMEI: ") + imei);
			}
			seen.add(imei);
			imeis.put(new JSONObject().put("imei", imei).put("status", row.optString("type", "1"))
					.put("remark", row.optString("note", "")));
		}
		JSONObject p = new JSONObject().put("outletid", outletid).put("productid", productid)
				.put("requirenumber", info.getString("requirenumber")).put("imeis", imeis);
		prototypes.put(outletid + "/" + productid, p);
		server.store(100008, req.getString("uid"), new JSONArray().put(new JSONObject(p.toString())));
		return new BackendServer.Reply(new JSONObject(), BackendServer.text(req, "已保存", "Saved"));
	}

	// cmd 100009 删除样机串码
	private Object deletePrototypeImeis(JSONObject req) throws Exception {
		JSONObject d = body(req);
		int outletid = d.getInt("outletid");
		outlet(req, outletid);
		int productid = d.getInt("productid");
		JSONObject p = prototypes.get(outletid + "/" + productid);
		JSONArray gone = d.getJSONArray("imeis");
		for (int i = 0; i < gone.length(); i++) {
			String imei = gone.getJSONObject(i).optString("imei");
			JSONArray imeis = p == null ? new JSONArray() : p.getJSONArray("imeis");
			int at = -1;
			for (int j = 0; j < imeis.length(); j++) {
				if (imeis.getJSONObject(j).getString("imei").equals(imei)) {
					at = j;
				}
			}
			if (at < 0) {
				throw new BackendServer.Refused("1", BackendServer.text(req, "没有该串码：", "No such IMEI: ") + imei);
			}
			imeis.remove(at);
		}
		server.store(100009, req.getString("uid"), gone);
		return new BackendServer.Reply(new JSONObject(), BackendServer.text(req, "已删除", "Deleted"));
	}
}
