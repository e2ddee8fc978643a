/*
 * Builds the JSON request text the client sends for each server command, covering customers,
 * dynamic forms, agreements, approvals, leave, uploads, outlets and events. Every builder creates
 * a fresh JSONStringer and opens the outer object. It then has one of the two
 * setCommonJsonRequestStr overloads write the header keys aid, os, ver and lg, and writes cmd, uid
 * and a body object that holds a data object with the command's own fields. The three objects are
 * closed in reverse order. A JSONException stops building and is printed, and whatever toString
 * then yields is returned, with null replaced by an empty string.
 */
package com.drasania.http.request;

import com.drasania.common.SettingsModel;
import com.drasania.http.HttpMsg;
import com.drasania.model.CustomerModel;
import com.drasania.model.DynamicItemBean;
import com.drasania.model.SignedRecordModel;
import com.drasania.utils.OFUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Has only static methods and no fields, so separate calls share no state of their own. The only
 * outside values read while building are HttpMsg.applid and the SettingsModel language.
 */
public class MPContent_Request {

	/**
	 * Writes the four header pairs into an object the caller has already opened with object().
	 * Calling it before object() makes JSONStringer throw JSONException, because a key is only
	 * legal inside an open object. The ver value is whatever getApiversion returns from a
	 * RequestCommon constructed with "v1.0", so callers that need a fixed version per command use
	 * the two-argument overload.
	 */
	public static void setCommonJsonRequestStr(final JSONStringer jsonStringer)
			throws JSONException {

		// A new RequestCommon is built on every call, and only its applid, mobileos and apiversion
		// getters are read. Nothing is cached between requests.
		final RequestCommon requestcomm = new RequestCommon(HttpMsg.applid,
				"android", "v1.0", "0");
		// Each key call must be followed by exactly one value call. Two keys in a row, or a value
		// with no key inside an object, make JSONStringer throw JSONException.
		jsonStringer.key("aid");
		jsonStringer.value(requestcomm.getApplid());
		jsonStringer.key("os");
		jsonStringer.value(requestcomm.getMobileos());
		jsonStringer.key("ver");
		jsonStringer.value(requestcomm.getApiversion());
		jsonStringer.key("lg");
		// lg carries the value of SettingsModel.instance.getLocalLanguage() at the moment of
		// building. A language change therefore shows up only in requests built after it.
		jsonStringer.value(SettingsModel.instance.getLocalLanguage());

	}

	/**
	 * Writes the same header as the one-argument overload, except that ver is the apiversion
	 * argument written as given, for example "v1.2" for the filtered potential-customer list. The
	 * RequestCommon still gets "v1.0", but here only its applid and mobileos are used, so that
	 * argument has no effect on the output.
	 */
	public static void setCommonJsonRequestStr(
			final JSONStringer jsonStringer, String apiversion)
			throws JSONException {

		final RequestCommon requestcomm = new RequestCommon(HttpMsg.applid,
				"android", "v1.0", "0");
		jsonStringer.key("aid");
		jsonStringer.value(requestcomm.getApplid());
		jsonStringer.key("os");
		jsonStringer.value(requestcomm.getMobileos());
		jsonStringer.key("ver");
		// The caller's version string goes out unchanged. A null argument is written as JSON null,
		// with no fallback to a default.
		jsonStringer.value(apiversion);
		jsonStringer.key("lg");
		jsonStringer.value(SettingsModel.instance.getLocalLanguage());

	}

	/**
	 * 获取动态表单
	 * 
	 * @param sessionId
	 *            会话ID
	 * @param formid
	 *            表单ID
	 * @param extra
	 *            额外参数
	 * @return
	 */
	public static String getDynamiciItemFormJson_Request(String sessionId,
			String formid, String extra) {
		// Builds command 60005 with header version v1.0, then formid and extra inside body.data.
		// For formid "F1" and extra "x" the tail of the text is
		// "cmd":60005,"uid":...,"body":{"data":{"formid":"F1","extra":"x"}}.
		JSONStringer jsonStringer = null;
		try {
			jsonStringer = new JSONStringer();
			// The outer object must be open before the header helper runs, since that helper only
			// emits key and value pairs.
			jsonStringer.object();
			MPContent_Request.setCommonJsonRequestStr(jsonStringer, "v1.0");
			jsonStringer.key("cmd");
			// cmd is written as a long, so it appears as a JSON number, while most ids further
			// down are converted to strings first.
			jsonStringer.value(60005L);
			// uid carries the sessionId argument without any check. A null session id is written
			// as JSON null.
			jsonStringer.key("uid");
			jsonStringer.value(sessionId);
			jsonStringer.key("body");
			jsonStringer.object();
			jsonStringer.key("data");
			jsonStringer.object();
			jsonStringer.key("formid");
			jsonStringer.value(formid);
			jsonStringer.key("extra");
			jsonStringer.value(extra);
			// The three endObject calls close data, body and the outer object in that order.
			// Dropping one leaves the text unbalanced.
			jsonStringer.endObject();
			jsonStringer.endObject();
			jsonStringer.endObject();
		} catch (JSONException e) {
			// Only JSONException is caught, and its stack trace is printed. Building stops at the
			// failing call with no retry, and any other exception leaves the method uncaught.
			e.printStackTrace();
		}
		// After a caught exception, what toString returns depends on the org.json implementation
		// in use. It may be null or partial text, and this value is all the method has to return.
		String requestStr = jsonStringer.toString();

		// Turns a null from toString into an empty string, so callers always receive a non-null
		// String. Callers must treat "" as a build that did not complete.
		if (requestStr == null) {
			requestStr = "";
		}

		return requestStr;
	}

	/**
	 * 提交动态表单
	 * 
	 * @param sessionId
	 *            会话ID
	 * @param formid
	 *            表单ID
	 * @param extra
	 *            额外参数
	 * @param dataList
	 *            表单项列表
	 * @return
	 */
	public static String submitDynamiciItemFormJson_Request(String sessionId,
			String formid, String extra, ArrayList<DynamicItemBean> dataList) {
		// Builds command 60006 with the same header and formid/extra fields as 60005, plus a
		// formprops array holding one object per DynamicItemBean. dataList must be non-null,
		// because a null list throws NullPointerException, which the catch does not handle. An
		// empty list sends "formprops":[].
		JSONStringer jsonStringer = null;
		try {
			jsonStringer = new JSONStringer();
			jsonStringer.object();
			MPContent_Request.setCommonJsonRequestStr(jsonStringer, "v1.0");
			jsonStringer.key("cmd");
			jsonStringer.value(60006L);
			jsonStringer.key("uid");
			jsonStringer.value(sessionId);
			jsonStringer.key("body");
			jsonStringer.object();
			jsonStringer.key("data");
			jsonStringer.object();
			jsonStringer.key("formid");
			jsonStringer.value(formid);
			jsonStringer.key("extra");
			jsonStringer.value(extra);

			jsonStringer.key("formprops");
			jsonStringer.array();

			// Reads by index with get(i), so formprops keeps the order of the list. A bean that is
			// null throws NullPointerException on its first getter.
			for (int i = 0; i < dataList.size(); i++) {
				DynamicItemBean bean = dataList.get(i);
				jsonStringer.object();
				jsonStringer.key("propkey");
				jsonStringer.value(bean.getPropkey());
				jsonStringer.key("proplabel");
				// proplabel is a nested object whose en and zh entries both carry the same
				// getProplabel() text. The bean supplies no separate value per language.
				jsonStringer.object();
				jsonStringer.key("en");
				jsonStringer.value(bean.getProplabel());
				jsonStringer.key("zh");
				jsonStringer.value(bean.getProplabel());
				jsonStringer.endObject();
				jsonStringer.key("propvalue");
				jsonStringer.value(bean.getPropvalue());
				jsonStringer.key("datatype");
				jsonStringer.value(bean.getDatatype());
				jsonStringer.key("inputtype");
				jsonStringer.value(bean.getInputtype());
				jsonStringer.key("propdesc");
				jsonStringer.value(bean.getPropdesc());
				jsonStringer.key("suboptions");
				jsonStringer.value(bean.getSuboptions());
				jsonStringer.key("group");

				// The group text is parsed into a JSONObject so that it is embedded as a nested
				// object, not as a quoted string. For example, group text {"id":1} comes out as
				// "group":{"id":1}. Text that is not a JSON object makes the constructor throw
				// JSONException, which ends building at this item.
				String tempStr = bean.getGroup();
				JSONObject tempJson = new JSONObject(tempStr);

				jsonStringer.value(tempJson);
				jsonStringer.key("optional");
				jsonStringer.value(bean.getOptional());
				jsonStringer.key("propindex");
				jsonStringer.value(bean.getPropindex());
				jsonStringer.key("defaultvalue");
				jsonStringer.value(bean.getDefaultValue());
				jsonStringer.key("isdynamic");
				// isdynamic and ishidden come from boolean getters and are written as JSON true or
				// false.
				jsonStringer.value(bean.isIsdynamic());
				jsonStringer.key("field");
				jsonStringer.value(bean.getField());
				jsonStringer.key("dynamicid");
				jsonStringer.value(bean.getDynamicid());

				jsonStringer.key("entityid");
				jsonStringer.value(bean.getEntityid());
				jsonStringer.key("ishidden");
				jsonStringer.value(bean.isHidden());
				jsonStringer.key("readonly");
				// readonly is the negation of isEditable. An editable bean sends "readonly":false,
				// and a bean that cannot be edited sends true.
				jsonStringer.value(!bean.isEditable());

				jsonStringer.endObject();
			}

			// Closes formprops and then data. The two endObject calls that follow close body and
			// the outer object.
			jsonStringer.endArray();
			jsonStringer.endObject();

			jsonStringer.endObject();
			jsonStringer.endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String requestStr = jsonStringer.toString();

		if (requestStr == null) {
			requestStr = "";
		}

		return requestStr;
	}

	/**
	 * 下载原始客户列表
	 * 
	 * @param sessionId
	 *            会话ID
	 * @param offset
	 *            偏移量
	 * @param length
	 *            长度
	 * @return
	 */
	public static String getDownloadOriginalCustomerListJson_Request(
			String sessionId, int offset, int length) {
		// Builds command 60007 at v1.0 with paging only. offset and length are turned into strings
		// with + "", so offset 20 and length 10 go out as "offset":"20","length":"10", not as
		// numbers. No range check is made, so a negative offset is sent as "-1" and so on.
		JSONStringer jsonStringer = null;
		try {
			jsonStringer = new JSONStringer();
			jsonStringer.object();
			MPContent_Request.setCommonJsonRequestStr(jsonStringer, "v1.0");
			jsonStringer.key("cmd");
			jsonStringer.value(60007L);
			jsonStringer.key("uid");
			jsonStringer.value(sessionId);
			jsonStringer.key("body");
			jsonStringer.object();
			jsonStringer.key("data");
			jsonStringer.object();

			jsonStringer.key("offset");
			jsonStringer.value(offset + "");
			jsonStringer.key("length");
			jsonStringer.value(length + "");

			jsonStringer.endObject();
			jsonStringer.endObject();
			jsonStringer.endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String requestStr = jsonStringer.toString();

		if (requestStr == null) {
			requestStr = "";
		}

		return requestStr;
	}

	/**
	 * 上传客户数据
	 * 
	 * @param sessionId
	 *            会话ID
	 * @param counts
	 *            客户数量
	 * @return
	 */
	public static String getUploadOriginalDataJson_Request(String sessionId,
			String counts, int id) {
		// Builds command 60008 at v1.0. The int id becomes the string recordid, and counts is sent
		// unchanged as amount. For id 7 and counts "15", data is {"recordid":"7","amount":"15"}.
		JSONStringer jsonStringer = null;
		try {
			jsonStringer = new JSONStringer();
			jsonStringer.object();
			MPContent_Request.setCommonJsonRequestStr(jsonStringer, "v1.0");
			jsonStringer.key("cmd");
			jsonStringer.value(60008L);
			jsonStringer.key("uid");
			jsonStringer.value(sessionId);
			jsonStringer.key("body");
			jsonStringer.object();
			jsonStringer.key("data");
			jsonStringer.object();

			jsonStringer.key("recordid");
			jsonStringer.value(id + "");
			jsonStringer.key("amount");
			jsonStringer.value(counts);

			jsonStringer.endObject();
			jsonStringer.endObject();
			jsonStringer.endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String requestStr = jsonStringer.toString();

		if (requestStr == null) {
			requestStr = "";
		}

		return requestStr;
	}

	/**
	 * 下载潜在客户列表
	 * 
	 * @param sessionId
	 *            当前会话ID
	 * @param offset
	 *            偏移量
	 * @param length
	 *            长度
	 * @return
	 */
	public static String getDownloadPossibleCustomerListJson_Request(
			String sessionId, int offset, int length) {
		// Builds command 60009 at v1.0 with offset and length as strings. The nine-argument
		// overload with the same name sends 60014 with filters and version v1.2 instead, so the
		// argument list decides which command goes out.
		JSONStringer jsonStringer = null;
		try {
			jsonStringer = new JSONStringer();
			jsonStringer.object();
			MPContent_Request.setCommonJsonRequestStr(jsonStringer, "v1.0");
			jsonStringer.key("cmd");
			jsonStringer.value(60009L);
			jsonStringer.key("uid");
			jsonStringer.value(sessionId);
			jsonStringer.key("body");
			jsonStringer.object();
			jsonStringer.key("data");
			jsonStringer.object();

			jsonStringer.key("offset");
			jsonStringer.value(offset + "");
			jsonStringer.key("length");
			jsonStringer.value(length + "");

			jsonStringer.endObject();
			jsonStringer.endObject();
			jsonStringer.endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String requestStr = jsonStringer.toString();

		if (requestStr == null) {
			requestStr = "";
		}

		return requestStr;
	}

	/**
	 * 下载联系人列表
	 * 
	 * @param sessionId
	 *            当前会话ID
	 * @param customerid
	 *            客户ID
	 * @param offset
	 *            偏移量
	 * @param length
	 *            长度
	 * @return
	 */
	public static String getDownloadPossibleCustomerContactListJson_Request(
			String sessionId, int customerid, int offset, int length) {
		// Builds command 60010 with header version v1.1. customerid, offset and length are all
		// converted to strings, so customer 42, offset 0 and length 20 give
		// {"customerid":"42","offset":"0","length":"20"}.
		JSONStringer jsonStringer = null;
		try {
			jsonStringer = new JSONStringer();
			jsonStringer.object();
			MPContent_Request.setCommonJsonRequestStr(jsonStringer, "v1.1");
			jsonStringer.key("cmd");
			jsonStringer.value(60010L);
			jsonStringer.key("uid");
			jsonStringer.value(sessionId);
			jsonStringer.key("body");
			jsonStringer.object();
			jsonStringer.key("data");
			jsonStringer.object();

			jsonStringer.key("customerid");
			jsonStringer.value(customerid + "");
			jsonStringer.key("offset");
			jsonStringer.value(offset + "");
			jsonStringer.key("length");
			jsonStringer.value(length + "");

			jsonStringer.endObject();
			jsonStringer.endObject();
			jsonStringer.endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String requestStr = jsonStringer.toString();

		if (requestStr == null) {
			requestStr = "";
		}

		return requestStr;
	}

	/**
	 * 提交潜在客户表单
	 * 
	 * @param sessionId
	 *            当前会话ID
	 * @param obj
	 *            客户model
	 * @return
	 */
	public static String getSubmitPossibleCustomerFormJson_Request(
			String sessionId, CustomerModel obj) {
		// Builds command 60011 at v1.4 from a CustomerModel. obj must be non-null, since its
		// getters are called directly and a NullPointerException is not caught.
		JSONStringer jsonStringer = null;
		try {
			jsonStringer = new JSONStringer();
			jsonStringer.object();
			MPContent_Request.setCommonJsonRequestStr(jsonStringer, "v1.4");
			jsonStringer.key("cmd");
			jsonStringer.value(60011L);
			jsonStringer.key("uid");
			jsonStringer.value(sessionId);
			jsonStringer.key("body");
			jsonStringer.object();
			jsonStringer.key("data");
			jsonStringer.object();

			// The wire keys differ from the getter names: getName goes to customername,
			// getMobilePhone to phone and getPhoneNumber to tel.
			jsonStringer.key("customername");
			jsonStringer.value(obj.getName());

			jsonStringer.key("identityno");
			jsonStringer.value(obj.getIdentityno());

			jsonStringer.key("phone");
			jsonStringer.value(obj.getMobilePhone());
			jsonStringer.key("tel");
			jsonStringer.value(obj.getPhoneNumber());
			jsonStringer.key("gender");
			// gender, marketing and priority are joined with "" so they go out as strings whatever
			// the getter type. A sex value of 1 becomes "1".
			jsonStringer.value(obj.getSex() + "");
			jsonStringer.key("email");
			jsonStringer.value(obj.getEmail());
			jsonStringer.key("agency");
			jsonStringer.value(obj.getAgency());
			jsonStringer.key("address");
			jsonStringer.value(obj.getAddress());
			jsonStringer.key("marketing");
			jsonStringer.value(obj.getMarketing() + "");
			jsonStringer.key("priority");
			jsonStringer.value(obj.getPriority() + "");
			jsonStringer.key("remark");
			jsonStringer.value(obj.getRemark());

			jsonStringer.endObject();
			jsonStringer.endObject();
			jsonStringer.endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String requestStr = jsonStringer.toString();

		if (requestStr == null) {
			requestStr = "";
		}

		return requestStr;
	}

	/**
	 * 更新潜在客户资料
	 * 
	 * @param sessionId
	 *            当前会话ID
	 * @param obj
	 *            客户model
	 * @return
	 */
	public static String getUpdatePossibleCustomerFormJson_Request(
			String sessionId, CustomerModel obj) {
		// Builds command 60012 at v1.1. It differs from the 60011 submit by adding customerid from
		// getId and contactstate, and by leaving out identityno, agency and address.
		JSONStringer jsonStringer = null;
		try {
			jsonStringer = new JSONStringer();
			jsonStringer.object();
			MPContent_Request.setCommonJsonRequestStr(jsonStringer, "v1.1");
			jsonStringer.key("cmd");
			jsonStringer.value(60012L);
			jsonStringer.key("uid");
			jsonStringer.value(sessionId);
			jsonStringer.key("body");
			jsonStringer.object();

			jsonStringer.key("data");
			jsonStringer.object();

			jsonStringer.key("customerid");
			// The model id is sent as a string, so id 42 becomes "42". obj must be non-null for
			// the same reason as in the submit builder.
			jsonStringer.value(obj.getId() + "");

			jsonStringer.key("customername");
			jsonStringer.value(obj.getName());

			jsonStringer.key("phone");
			jsonStringer.value(obj.getMobilePhone());
			jsonStringer.key("tel");
			jsonStringer.value(obj.getPhoneNumber());
			jsonStringer.key("gender");
			jsonStringer.value(obj.getSex() + "");
			jsonStringer.key("email");
			jsonStringer.value(obj.getEmail());
			jsonStringer.key("contactstate");
			// contactstate is converted to a string like gender, marketing and priority. Only
			// remark, name, phone, tel and email go out as the getters return them.
			jsonStringer.value(obj.getContactstate() + "");
			jsonStringer.key("marketing");
			jsonStringer.value(obj.getMarketing() + "");
			jsonStringer.key("priority");
			jsonStringer.value(obj.getPriority() + "");
			jsonStringer.key("remark");
			jsonStringer.value(obj.getRemark());

			jsonStringer.endObject();
			jsonStringer.endObject();
			jsonStringer.endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String requestStr = jsonStringer.toString();

		if (requestStr == null) {
			requestStr = "";
		}

		return requestStr;
	}

	/**
	 * 删除潜在客户
	 * 
	 * @param sessionId
	 *            当前会话ID
	 * @param id
	 *            客户id
	 * @return
	 */
	public static String getDeletePossibleCustomerJson_Request(
			String sessionId, int id) {
		// Builds command 60013 at v1.0 with the single field customerid, converted to a string.
		// The 60022 builder sends the same data shape, so only cmd tells the two apart.
		JSONStringer jsonStringer = null;
		try {
			jsonStringer = new JSONStringer();
			jsonStringer.object();
			MPContent_Request.setCommonJsonRequestStr(jsonStringer, "v1.0");
			jsonStringer.key("cmd");
			jsonStringer.value(60013L);
			jsonStringer.key("uid");
			jsonStringer.value(sessionId);
			jsonStringer.key("body");
			jsonStringer.object();

			jsonStringer.key("data");
			jsonStringer.object();

			jsonStringer.key("customerid");
			jsonStringer.value(id + "");

			jsonStringer.endObject();
			jsonStringer.endObject();
			jsonStringer.endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String requestStr = jsonStringer.toString();

		if (requestStr == null) {
			requestStr = "";
		}

		return requestStr;
	}

	/**
	 * 下载潜在客户列表
	 * 
	 * @param sessionId
	 *            当前会话ID
	 * @param startimedate
	 *            开始时间
	 * @param endtimedate
	 *            结束时间
	 * @param keywords
	 *            关键字
	 * @param contactstate
	 *            联系状况
	 * @param marketing
	 *            营销分类
	 * @param priority
	 *            优先级分类
	 * @param offset
	 *            偏移量
	 * @param length
	 *            长度
	 * @return
	 */
	public static String getDownloadPossibleCustomerListJson_Request(
			String sessionId, String startimedate, String endtimedate,
			String keywords, String contactstate, String marketing,
			String priority, int offset, int length) {
		// Builds command 60014 at v1.2. The filter strings are sent exactly as given: null becomes
		// JSON null, and an empty string stays "". The parameter startimedate goes to key
		// startdate, and endtimedate to enddate.
		JSONStringer jsonStringer = null;
		try {
			jsonStringer = new JSONStringer();
			jsonStringer.object();
			MPContent_Request.setCommonJsonRequestStr(jsonStringer, "v1.2");
			jsonStringer.key("cmd");
			jsonStringer.value(60014L);
			jsonStringer.key("uid");
			jsonStringer.value(sessionId);
			jsonStringer.key("body");
			jsonStringer.object();
			jsonStringer.key("data");
			jsonStringer.object();

			jsonStringer.key("startdate");
			jsonStringer.value(startimedate);
			jsonStringer.key("enddate");
			jsonStringer.value(endtimedate);
			jsonStringer.key("keywords");
			jsonStringer.value(keywords);

			// contactstate, marketing and priority arrive here as strings, unlike the 60012
			// builder, which converts them from the model.
			jsonStringer.key("contactstate");
			jsonStringer.value(contactstate);
			jsonStringer.key("marketing");
			jsonStringer.value(marketing);
			jsonStringer.key("priority");
			jsonStringer.value(priority);

			jsonStringer.key("startdate");
			jsonStringer.value(startimedate);
			jsonStringer.key("enddate");
			jsonStringer.value(endtimedate);

			// Paging values are converted from int to string as in the other list requests, so
			// offset 0 and length 20 become "0" and "20".
			jsonStringer.key("offset");
			jsonStringer.value(offset + "");
			jsonStringer.key("length");
			jsonStringer.value(length + "");

			jsonStringer.endObject();
			jsonStringer.endObject();
			jsonStringer.endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String requestStr = jsonStringer.toString();

		if (requestStr == null) {
			requestStr = "";
		}

		return requestStr;
	}

	/**
	 * 下载客户列表
	 * 
	 * @param sessionId
	 *            会话ID
	 * @param keywords
	 *            关键字
	 * @param pushStep
	 *            当前步骤
	 * @param WantedProduct
	 *            意向产品
	 * @param startlevel
	 *            开始星级评价
	 * @param offset
	 *            偏移量
	 * @param length
	 *            长度
	 * @return
	 */
	public static String getDownloadObjectiveCustomerListJson_Request(
			String sessionId, String keywords, String pushStep,
			String WantedProduct, String startlevel, int offset, int length) {
		// Builds command 60015 at v1.1. The parameter names do not match the wire keys: pushStep
		// goes out as finishedstep, WantedProduct as products and startlevel as clientlevels. All
		// four filters are strings passed through untouched, and only offset and length are
		// converted from int.
		JSONStringer jsonStringer = null;
		try {
			jsonStringer = new JSONStringer();
			jsonStringer.object();
			MPContent_Request.setCommonJsonRequestStr(jsonStringer, "v1.1");
			jsonStringer.key("cmd");
			jsonStringer.value(60015L);
			jsonStringer.key("uid");
			jsonStringer.value(sessionId);
			jsonStringer.key("body");
			jsonStringer.object();
			jsonStringer.key("data");
			jsonStringer.object();

			jsonStringer.key("keywords");
			jsonStringer.value(keywords);

			jsonStringer.key("finishedstep");
			jsonStringer.value(pushStep);
			jsonStringer.key("products");
			jsonStringer.value(WantedProduct);
			jsonStringer.key("clientlevels");
			jsonStringer.value(startlevel);

			jsonStringer.key("offset");
			jsonStringer.value(offset + "");
			jsonStringer.key("length");
			jsonStringer.value(length + "");

			jsonStringer.endObject();
			jsonStringer.endObject();
			jsonStringer.endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String requestStr = jsonStringer.toString();

		if (requestStr == null) {
			requestStr = "";
		}

		return requestStr;
	}

	/**
	 * 添加客户
	 * 
	 * @param sessionId
	 *            会话ID
	 * @param products
	 *            产品
	 * @param finishedStep
	 *            步骤
	 * @param startlevel
	 *            开始星级评价
	 * @param obj
	 *            客户资料
	 * @return
	 */
	public static String getAddObjectiveCustomerJson_Request(String sessionId,
			String products, String finishedStep, int startlevel,
			CustomerModel obj) {
		// Builds command 60017 at v1.3. products, finishedStep and the int startlevel come from
		// the arguments, while remark and the customer fields come from obj. A startlevel of 3 is
		// sent as "3".
		JSONStringer jsonStringer = null;
		try {
			jsonStringer = new JSONStringer();
			jsonStringer.object();
			MPContent_Request.setCommonJsonRequestStr(jsonStringer, "v1.3");
			jsonStringer.key("cmd");
			jsonStringer.value(60017L);
			jsonStringer.key("uid");
			jsonStringer.value(sessionId);
			jsonStringer.key("body");
			jsonStringer.object();
			jsonStringer.key("data");
			jsonStringer.object();

			jsonStringer.key("products");
			jsonStringer.value(products);

			// The key is spelled finishedStep with a capital S, while the 60015 list uses
			// finishedstep. JSON keys are case-sensitive, so each command keeps its own spelling.
			jsonStringer.key("finishedStep");
			jsonStringer.value(finishedStep);
			jsonStringer.key("startlevel");
			jsonStringer.value(startlevel + "");
			jsonStringer.key("remark");
			jsonStringer.value(obj.getRemark());

			jsonStringer.key("customername");
			jsonStringer.value(obj.getName());

			jsonStringer.key("identityno");
			jsonStringer.value(obj.getIdentityno());

			jsonStringer.key("phone");
			jsonStringer.value(obj.getMobilePhone());
			jsonStringer.key("tel");
			jsonStringer.value(obj.getPhoneNumber());
			jsonStringer.key("gender");
			jsonStringer.value(obj.getSex() + "");
			jsonStringer.key("email");
			jsonStringer.value(obj.getEmail());
			jsonStringer.key("agency");
			jsonStringer.value(obj.getAgency());
			jsonStringer.key("address");
			jsonStringer.value(obj.getAddress());

			jsonStringer.endObject();
			jsonStringer.endObject();
			jsonStringer.endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String requestStr = jsonStringer.toString();

		if (requestStr == null) {
			requestStr = "";
		}

		return requestStr;
	}

	/**
	 * 删除准客户
	 * 
	 * @param sessionId
	 *            会话ID
	 * @param id
	 *            客户ID
	 * @return
	 */
	public static String getDeleteObjectiveCustomerJson_Request(
			String sessionId, int id) {
		// Builds command 60022 at v1.0 with the same one-field data as the 60013 delete,
		// {"customerid":"<id>"}. An id of 0 or below is sent as given, for example "0".
		JSONStringer jsonStringer = null;
		try {
			jsonStringer = new JSONStringer();
			jsonStringer.object();
			MPContent_Request.setCommonJsonRequestStr(jsonStringer, "v1.0");
			jsonStringer.key("cmd");
			jsonStringer.value(60022L);
			jsonStringer.key("uid");
			jsonStringer.value(sessionId);
			jsonStringer.key("body");
			jsonStringer.object();

			jsonStringer.key("data");
			jsonStringer.object();

			jsonStringer.key("customerid");
			jsonStringer.value(id + "");

			jsonStringer.endObject();
			jsonStringer.endObject();
			jsonStringer.endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String requestStr = jsonStringer.toString();

		if (requestStr == null) {
			requestStr = "";
		}

		return requestStr;
	}

	/**
	 * 下载数据字典
	 * 
	 * @param sessionId
	 *            会话ID
	 * @param datakey
	 *            类型
	 * 
	 * @return
	 */
	public static String getDownloadDateDictionaryFormJson_Request(
			String sessionId, String datakey) {
		// Builds command 60016 at v1.0. datakey is the only data field and is sent as the caller's
		// string.
		JSONStringer jsonStringer = null;
		try {
			jsonStringer = new JSONStringer();
			jsonStringer.object();
			MPContent_Request.setCommonJsonRequestStr(jsonStringer, "v1.0");
			jsonStringer.key("cmd");
			jsonStringer.value(60016L);
			jsonStringer.key("uid");
			jsonStringer.value(sessionId);
			jsonStringer.key("body");
			jsonStringer.object();
			jsonStringer.key("data");
			jsonStringer.object();
			jsonStringer.key("datakey");
			jsonStringer.value(datakey);
			jsonStringer.endObject();
			jsonStringer.endObject();
			jsonStringer.endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String requestStr = jsonStringer.toString();

		if (requestStr == null) {
			requestStr = "";
		}

		return requestStr;
	}

	/**
	 * 邀约客户
	 * 
	 * @param sessionId
	 *            当前会话ID
	 * @param customerId
	 *            客户ID
	 * @param invitingstatus
	 *            邀约状态
	 * @param invitdatetime
	 *            预约时间
	 * @param wantedproduct
	 *            当前意向产品
	 * @param startlevel
	 *            评估等级
	 * @param remark
	 *            备注
	 * @return
	 */
	public static String getSubmitObjectiveCustomerInvitingFormJson_Request(
			String sessionId, int customerId, String invitingstatus,
			String invitdatetime, String wantedproduct, int startlevel,
			String remark) {
		// Builds command 60018 at v1.1. customerId and startlevel are ints turned into strings.
		// invitingstatus, invitdatetime, wantedproduct and remark pass through as given, and
		// invitdatetime is not parsed or checked here.
		JSONStringer jsonStringer = null;
		try {
			jsonStringer = new JSONStringer();
			jsonStringer.object();
			MPContent_Request.setCommonJsonRequestStr(jsonStringer, "v1.1");
			jsonStringer.key("cmd");
			jsonStringer.value(60018L);
			jsonStringer.key("uid");
			jsonStringer.value(sessionId);
			jsonStringer.key("body");
			jsonStringer.object();
			jsonStringer.key("data");
			jsonStringer.object();

			jsonStringer.key("customerid");
			jsonStringer.value(customerId + "");

			jsonStringer.key("invitingstatus");
			jsonStringer.value(invitingstatus);
			jsonStringer.key("invitdatetime");
			jsonStringer.value(invitdatetime);
			jsonStringer.key("wantedproduct");
			jsonStringer.value(wantedproduct);

			jsonStringer.key("startlevel");
			jsonStringer.value(startlevel + "");
			jsonStringer.key("remark");
			jsonStringer.value(remark);

			jsonStringer.endObject();
			jsonStringer.endObject();
			jsonStringer.endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String requestStr = jsonStringer.toString();

		if (requestStr == null) {
			requestStr = "";
		}

		return requestStr;
	}

	/**
	 * 提交约访表单
	 * 
	 * @param sessionId
	 *            当前会话ID
	 * @param customerId
	 *            客户ID
	 * @param resource
	 *            约谈内容
	 * @param products
	 *            约看产品
	 * @param finishedStep
	 *            跟进阶段
	 * @param startlevel
	 *            评估等级
	 * @param remark
	 *            客户反馈
	 * @return
	 */
	public static String getSubmitObjectiveCustomerInterviewFormJson_Request(
			String sessionId, int customerId, String resource,
			String products, String finishedStep, int startlevel, String remark) {
		// Builds command 60019 at v1.1. The resource argument is written under the key source, and
		// finishedStep keeps the capital S used by the 60017 add request.
		JSONStringer jsonStringer = null;
		try {
			jsonStringer = new JSONStringer();
			jsonStringer.object();
			MPContent_Request.setCommonJsonRequestStr(jsonStringer, "v1.1");
			jsonStringer.key("cmd");
			jsonStringer.value(60019L);
			jsonStringer.key("uid");
			jsonStringer.value(sessionId);
			jsonStringer.key("body");
			jsonStringer.object();
			jsonStringer.key("data");
			jsonStringer.object();

			jsonStringer.key("customerid");
			jsonStringer.value(customerId + "");

			jsonStringer.key("source");
			jsonStringer.value(resource);
			jsonStringer.key("products");
			jsonStringer.value(products);
			jsonStringer.key("finishedStep");
			jsonStringer.value(finishedStep);

			jsonStringer.key("startlevel");
			jsonStringer.value(startlevel + "");
			jsonStringer.key("remark");
			jsonStringer.value(remark);

			jsonStringer.endObject();
			jsonStringer.endObject();
			jsonStringer.endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String requestStr = jsonStringer.toString();

		if (requestStr == null) {
			requestStr = "";
		}

		return requestStr;
	}

	/**
	 * 提交客户签约表单
	 * 
	 * @param sessionId
	 *            当前会话ID
	 * @param obj
	 *            签约客户资料
	 * @return
	 */
	public static String getSubmitObjectiveCustomerAgreementFormJson_Request(
			String sessionId, SignedRecordModel obj) {
		// Builds command 60020 at v1.1 from a SignedRecordModel. customerid, productid, periodunit
		// and distribution are converted to strings. totalprice, amountUnitName, period and rate
		// pass the getter results directly, so their JSON type follows each getter's return type.
		JSONStringer jsonStringer = null;
		try {
			jsonStringer = new JSONStringer();
			jsonStringer.object();
			MPContent_Request.setCommonJsonRequestStr(jsonStringer, "v1.1");
			jsonStringer.key("cmd");
			jsonStringer.value(60020L);
			jsonStringer.key("uid");
			jsonStringer.value(sessionId);
			jsonStringer.key("body");
			jsonStringer.object();
			jsonStringer.key("data");
			jsonStringer.object();

			jsonStringer.key("customerid");
			jsonStringer.value(obj.getCustomerid() + "");
			jsonStringer.key("productid");
			jsonStringer.value(obj.getProductId() + "");
			jsonStringer.key("totalprice");
			jsonStringer.value(obj.getAmount());
			jsonStringer.key("amountUnitName");
			jsonStringer.value(obj.getUnitName());
			jsonStringer.key("period");
			jsonStringer.value(obj.getPeriod());
			jsonStringer.key("periodunit");
			jsonStringer.value(obj.getPeriodunit() + "");
			jsonStringer.key("rate");
			jsonStringer.value(obj.getRate());
			jsonStringer.key("distribution");
			jsonStringer.value(obj.getDistribution() + "");

			// survey is sent as a JSON array built from obj.getSurvey(), split by
			// OFUtils.breakStr2Array with "," as the separator argument.
			jsonStringer.key("survey");

			jsonStringer.array();
			String[] paths = OFUtils.breakStr2Array(obj.getSurvey(), ",");

			// paths[0] is read unconditionally, so the split must return at least one entry. An
			// empty array throws ArrayIndexOutOfBoundsException, which this catch does not handle.
			jsonStringer.value(paths[0]);

			// At most two entries are sent: the second only when it exists. Entries after index 1
			// are dropped, so a three-entry split still gives a two-element survey array.
			if (paths.length > 1) {
				jsonStringer.value(paths[1]);
			}

			jsonStringer.endArray();

			// identityno, address and remark follow the survey array inside the same data object.
			// They are taken from the record as strings with no conversion.
			jsonStringer.key("identityno");
			jsonStringer.value(obj.getIdentityno());
			jsonStringer.key("address");
			jsonStringer.value(obj.getAddress());
			jsonStringer.key("remark");
			jsonStringer.value(obj.getRemark());

			jsonStringer.endObject();
			jsonStringer.endObject();
			jsonStringer.endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String requestStr = jsonStringer.toString();

		if (requestStr == null) {
			requestStr = "";
		}

		return requestStr;
	}

	/**
	 * 下载成员列表
	 * 
	 * @param sessionId
	 *            会话ID
	 * @param keywords
	 *            关键字
	 * @param pushStep
	 *            当前步骤
	 * @param WantedProduct
	 *            意向产品
	 * @param startlevel
	 *            开始星级评价
	 * @param offset
	 *            偏移量
	 * @param length
	 *            长度
	 * @return
	 */
	public static String getDownloadMembersListJson_Request(String sessionId,
			String keywords, String pushStep, String WantedProduct,
			String startlevel, int offset, int length) {
		// Builds command 60021 at v1.1 with the same data keys and parameter mapping as the 60015
		// list: pushStep to finishedstep, WantedProduct to products and startlevel to
		// clientlevels. offset and length are the only values converted.
		JSONStringer jsonStringer = null;
		try {
			jsonStringer = new JSONStringer();
			jsonStringer.object();
			MPContent_Request.setCommonJsonRequestStr(jsonStringer, "v1.1");
			jsonStringer.key("cmd");
			jsonStringer.value(60021L);
			jsonStringer.key("uid");
			jsonStringer.value(sessionId);
			jsonStringer.key("body");
			jsonStringer.object();
			jsonStringer.key("data");
			jsonStringer.object();

			jsonStringer.key("keywords");
			jsonStringer.value(keywords);

			jsonStringer.key("finishedstep");
			jsonStringer.value(pushStep);
			jsonStringer.key("products");
			jsonStringer.value(WantedProduct);
			jsonStringer.key("clientlevels");
			jsonStringer.value(startlevel);

			jsonStringer.key("offset");
			jsonStringer.value(offset + "");
			jsonStringer.key("length");
			jsonStringer.value(length + "");

			jsonStringer.endObject();
			jsonStringer.endObject();
			jsonStringer.endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String requestStr = jsonStringer.toString();

		if (requestStr == null) {
			requestStr = "";
		}

		return requestStr;
	}

	/**
	 * 下载已经签约工单列表
	 * 
	 * @param sessionId
	 *            会话ID
	 * @return
	 */
	public static String getDownloadObjectiveCustomerWorkListJson_Request(
			String sessionId, int customerid, int offset, int length) {
		// Builds command 60023 at v1.0. customerid, offset and length are sent as strings, so
		// customer 5 with offset 10 and length 10 gives
		// {"customerid":"5","offset":"10","length":"10"}.
		JSONStringer jsonStringer = null;
		try {
			jsonStringer = new JSONStringer();
			jsonStringer.object();
			MPContent_Request.setCommonJsonRequestStr(jsonStringer, "v1.0");
			jsonStringer.key("cmd");
			jsonStringer.value(60023L);
			jsonStringer.key("uid");
			jsonStringer.value(sessionId);
			jsonStringer.key("body");
			jsonStringer.object();
			jsonStringer.key("data");
			jsonStringer.object();
			jsonStringer.key("customerid");
			jsonStringer.value(customerid + "");
			jsonStringer.key("offset");
			jsonStringer.value(offset + "");
			jsonStringer.key("length");
			jsonStringer.value(length + "");
			jsonStringer.endObject();
			jsonStringer.endObject();
			jsonStringer.endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String requestStr = jsonStringer.toString();

		if (requestStr == null) {
			requestStr = "";
		}

		return requestStr;
	}

	/**
	 * 下载客户经理列表
	 * 
	 * @param sessionId
	 *            会话ID
	 * @return
	 */
	public static String getDownloadSalesmanListJson_Request(
			String sessionId, int offset, int length) {
		// Builds command 60024 at v1.0 with paging only. Both values are sent as strings.
		JSONStringer jsonStringer = null;
		try {
			jsonStringer = new JSONStringer();
			jsonStringer.object();
			MPContent_Request.setCommonJsonRequestStr(jsonStringer, "v1.0");
			jsonStringer.key("cmd");
			jsonStringer.value(60024L);
			jsonStringer.key("uid");
			jsonStringer.value(sessionId);
			jsonStringer.key("body");
			jsonStringer.object();
			jsonStringer.key("data");
			jsonStringer.object();
			jsonStringer.key("offset");
			jsonStringer.value(offset + "");
			jsonStringer.key("length");
			jsonStringer.value(length + "");
			jsonStringer.endObject();
			jsonStringer.endObject();
			jsonStringer.endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String requestStr = jsonStringer.toString();

		if (requestStr == null) {
			requestStr = "";
		}

		return requestStr;
	}

	/**
	 * 下载销售人员待审核记录列表
	 * 
	 * @param sessionId
	 *            会话ID
	 * @return
	 */
	public static String getDownloadUnderApprovalRecordsBySalesmanJson_Request(
			String sessionId, int id, int offset, int length) {
		// Builds command 60025 at v1.0. The id parameter is sent under the key salesmanid,
		// followed by offset and length, all three as strings.
		JSONStringer jsonStringer = null;
		try {
			jsonStringer = new JSONStringer();
			jsonStringer.object();
			MPContent_Request.setCommonJsonRequestStr(jsonStringer, "v1.0");
			jsonStringer.key("cmd");
			jsonStringer.value(60025L);
			jsonStringer.key("uid");
			jsonStringer.value(sessionId);
			jsonStringer.key("body");
			jsonStringer.object();
			jsonStringer.key("data");
			jsonStringer.object();
			jsonStringer.key("salesmanid");
			jsonStringer.value(id + "");
			jsonStringer.key("offset");
			jsonStringer.value(offset + "");
			jsonStringer.key("length");
			jsonStringer.value(length + "");
			jsonStringer.endObject();
			jsonStringer.endObject();
			jsonStringer.endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String requestStr = jsonStringer.toString();

		if (requestStr == null) {
			requestStr = "";
		}

		return requestStr;
	}

	/**
	 * 提交审核结果
	 * 
	 * @param sessionId
	 *            会话ID
	 * @return
	 */
	public static String getSubmitAuditingResultJson_Request(String sessionId,
			int id) {
		// Builds command 60026 at v1.0. The id parameter becomes recordid as a string, and the
		// data object carries nothing else.
		JSONStringer jsonStringer = null;
		try {
			jsonStringer = new JSONStringer();
			jsonStringer.object();
			MPContent_Request.setCommonJsonRequestStr(jsonStringer, "v1.0");
			jsonStringer.key("cmd");
			jsonStringer.value(60026L);
			jsonStringer.key("uid");
			jsonStringer.value(sessionId);
			jsonStringer.key("body");
			jsonStringer.object();
			jsonStringer.key("data");
			jsonStringer.object();
			jsonStringer.key("recordid");
			jsonStringer.value(id + "");
			jsonStringer.endObject();
			jsonStringer.endObject();
			jsonStringer.endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String requestStr = jsonStringer.toString();

		if (requestStr == null) {
			requestStr = "";
		}

		return requestStr;
	}

	/**
	 * 下载我的业绩
	 * 
	 * @param sessionId
	 *            会话ID
	 * @return
	 */
	public static String getDownloadMyProfitsJson_Request(String sessionId,
			int productId, int offset, int length) {
		// Builds command 60028 at v1.1. The key is productId in camel case, unlike the lower-case
		// productid of the 60020 agreement, and its value is converted to a string along with
		// offset and length.
		JSONStringer jsonStringer = null;
		try {
			jsonStringer = new JSONStringer();
			jsonStringer.object();
			MPContent_Request.setCommonJsonRequestStr(jsonStringer, "v1.1");
			jsonStringer.key("cmd");
			jsonStringer.value(60028L);
			jsonStringer.key("uid");
			jsonStringer.value(sessionId);
			jsonStringer.key("body");
			jsonStringer.object();
			jsonStringer.key("data");
			jsonStringer.object();
			jsonStringer.key("productId");
			jsonStringer.value(productId + "");
			jsonStringer.key("offset");
			jsonStringer.value(offset + "");
			jsonStringer.key("length");
			jsonStringer.value(length + "");
			jsonStringer.endObject();
			jsonStringer.endObject();
			jsonStringer.endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String requestStr = jsonStringer.toString();

		if (requestStr == null) {
			requestStr = "";
		}

		return requestStr;
	}

	/**
	 * 下载风险测评内容
	 * 
	 * @param sessionId
	 *            会话ID
	 * @return
	 */
	public static String getDownloadRiskAppraisalContentJson_Request(
			String sessionId) {
		// Builds command 60029 at v1.0 with an empty data object. The text still contains
		// "body":{"data":{}}, because object() and endObject() are called with nothing between
		// them.
		JSONStringer jsonStringer = null;
		try {
			jsonStringer = new JSONStringer();
			jsonStringer.object();
			MPContent_Request.setCommonJsonRequestStr(jsonStringer, "v1.0");
			jsonStringer.key("cmd");
			jsonStringer.value(60029L);
			jsonStringer.key("uid");
			jsonStringer.value(sessionId);
			jsonStringer.key("body");
			jsonStringer.object();
			jsonStringer.key("data");
			jsonStringer.object();
			jsonStringer.endObject();
			jsonStringer.endObject();
			jsonStringer.endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String requestStr = jsonStringer.toString();

		if (requestStr == null) {
			requestStr = "";
		}

		return requestStr;
	}

	/**
	 * 提交风险测评结果
	 * 
	 * @param sessionId
	 *            当前会话ID
	 * @param formid
	 *            测评ID
	 * @param extra
	 *            额外参数
	 * @param dataList
	 *            插值项列表
	 * @return
	 */
	public static String submitRiskAppraisalResultJson_Request(
			String sessionId, String formid, String extra,
			ArrayList<DynamicItemBean> dataList) {
		// Builds command 60030 at v1.0 with the same formprops layout as the 60006 form submit,
		// item by item. A change to the item layout has to be made in both loops to keep the two
		// requests alike. dataList must be non-null here as well.
		JSONStringer jsonStringer = null;
		try {
			jsonStringer = new JSONStringer();
			jsonStringer.object();
			MPContent_Request.setCommonJsonRequestStr(jsonStringer, "v1.0");
			jsonStringer.key("cmd");
			jsonStringer.value(60030L);
			jsonStringer.key("uid");
			jsonStringer.value(sessionId);
			jsonStringer.key("body");
			jsonStringer.object();
			jsonStringer.key("data");
			jsonStringer.object();
			jsonStringer.key("formid");
			jsonStringer.value(formid);
			jsonStringer.key("extra");
			jsonStringer.value(extra);

			jsonStringer.key("formprops");
			jsonStringer.array();

			for (int i = 0; i < dataList.size(); i++) {
				DynamicItemBean bean = dataList.get(i);
				jsonStringer.object();
				jsonStringer.key("propkey");
				jsonStringer.value(bean.getPropkey());
				jsonStringer.key("proplabel");
				jsonStringer.object();
				jsonStringer.key("en");
				jsonStringer.value(bean.getProplabel());
				jsonStringer.key("zh");
				// As in 60006, en and zh both receive the single label text.
				jsonStringer.value(bean.getProplabel());
				jsonStringer.endObject();
				jsonStringer.key("propvalue");
				jsonStringer.value(bean.getPropvalue());
				jsonStringer.key("datatype");
				jsonStringer.value(bean.getDatatype());
				jsonStringer.key("inputtype");
				jsonStringer.value(bean.getInputtype());
				jsonStringer.key("propdesc");
				jsonStringer.value(bean.getPropdesc());
				jsonStringer.key("suboptions");
				jsonStringer.value(bean.getSuboptions());
				jsonStringer.key("group");

				String tempStr = bean.getGroup();
				// The group text must be a JSON object. Other text throws JSONException and stops
				// building partway through formprops.
				JSONObject tempJson = new JSONObject(tempStr);

				jsonStringer.value(tempJson);
				jsonStringer.key("optional");
				jsonStringer.value(bean.getOptional());
				jsonStringer.key("propindex");
				jsonStringer.value(bean.getPropindex());
				jsonStringer.key("defaultvalue");
				jsonStringer.value(bean.getDefaultValue());
				jsonStringer.key("isdynamic");
				jsonStringer.value(bean.isIsdynamic());
				jsonStringer.key("field");
				jsonStringer.value(bean.getField());
				jsonStringer.key("dynamicid");
				jsonStringer.value(bean.getDynamicid());

				jsonStringer.key("entityid");
				jsonStringer.value(bean.getEntityid());
				jsonStringer.key("ishidden");
				jsonStringer.value(bean.isHidden());
				jsonStringer.key("readonly");
				// readonly is again the inverse of isEditable, so a bean that is not editable
				// sends true.
				jsonStringer.value(!bean.isEditable());

				jsonStringer.endObject();
			}

			jsonStringer.endArray();
			jsonStringer.endObject();

			jsonStringer.endObject();
			jsonStringer.endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String requestStr = jsonStringer.toString();

		if (requestStr == null) {
			requestStr = "";
		}

		return requestStr;
	}
	
	/**
	 * 上传网点图片
	 * 
	 * @param sessionId
	 *            会话ID
	 * @param filename
	 *            文件名
	 * @param filesize
	 *            文件长度
	 * @param filetype
	 *            文件类型
	 * @return
	 */
	public static String getPSIUploadOutletImageFleJson_Request(
			String sessionId, String filename, int filesize,
			String filetype, String filedesc, String fileshareid,
			int startpos, int blocksize, String content,
			RequestCommon requestComm) {

		// Builds command 35002 at v1.1 for one block of a file upload. startpos and blocksize
		// describe the block, and content is written as the given string. Unlike most requests in
		// this class, filesize, startpos and blocksize go out as JSON numbers rather than strings.
		JSONStringer jsonStringer = null;
		try {
			jsonStringer = new JSONStringer();
			jsonStringer.object();
			MPContent_Request.setCommonJsonRequestStr(jsonStringer, "v1.1");
			jsonStringer.key("cmd");
			jsonStringer.value(35002L);
			jsonStringer.key("uid");
			jsonStringer.value(sessionId);
			jsonStringer.key("body");
			jsonStringer.object();
			jsonStringer.key("data");
			jsonStringer.object();
			jsonStringer.key("filename");		
			// The filename is the name joined to filetype with a dot, so "shop" and "jpg" give
			// "shop.jpg". String.valueOf turns a null name into "null", so the result would read
			// "null.jpg". filetype is also sent on its own just below.
			jsonStringer.value(new StringBuilder(String.valueOf(filename)).append(".").append(filetype)
					.toString());		
			jsonStringer.key("filesize");
			jsonStringer.value(filesize);
			jsonStringer.key("filetype");
			jsonStringer.value(filetype);
			jsonStringer.key("filedesc");
			jsonStringer.value(filedesc);
			jsonStringer.key("fileshareid");
			// A null fileshareid is sent as an empty string rather than JSON null, so this key
			// always holds a string.
			if (fileshareid != null)
				jsonStringer.value(fileshareid);
			else
				jsonStringer.value("");
			jsonStringer.key("startpos");
			jsonStringer.value(startpos);
			jsonStringer.key("blocksize");
			jsonStringer.value(blocksize);
			jsonStringer.key("content");
			jsonStringer.value(content);
			jsonStringer.endObject();
			jsonStringer.endObject();
			jsonStringer.endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String requestStr = jsonStringer.toString();

		if (requestStr == null) {
			requestStr = "";
		}

		return requestStr;

	}
	
	/**
	 * 微信社交分享
	 * 
	 * @param sessionId
	 *            会话ID
	 * @return
	 */
	public static String getWXSocialShareJson_Request(String sessionId, String url, int source) {
		// Builds command 60060 with the one-argument header, so ver comes from RequestCommon, not
		// from a literal here. source is an int written as a JSON number, and url goes out
		// unchanged.
		JSONStringer jsonStringer = null;
		try {
			jsonStringer = new JSONStringer();
			jsonStringer.object();
			MPContent_Request
					.setCommonJsonRequestStr(jsonStringer);
			jsonStringer.key("cmd");
			jsonStringer.value(60060L);
			jsonStringer.key("uid");
			jsonStringer.value(sessionId);
			jsonStringer.key("body");
			jsonStringer.object();
			jsonStringer.key("data");
			jsonStringer.object();
			jsonStringer.key("url");
			jsonStringer.value(url);
			jsonStringer.key("source");
			jsonStringer.value(source);
			jsonStringer.endObject();
			jsonStringer.endObject();
			jsonStringer.endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String requestStr = jsonStringer.toString();

		if (requestStr == null) {
			requestStr = "";
		}

		return requestStr;
	}
	
	/**
	 * 下载协议记录列表
	 * 
	 * @param uid
	 *            会话ID
	 * @return
	 */
	public static String geDownloadAgreementListJson_Request(String uid,
			String customerid) {
		// Builds command 60031 at v1.1. customerid arrives as a String and is written unchanged,
		// so no int conversion takes place.
		JSONStringer jsonStringer = null;
		try {
			jsonStringer = new JSONStringer();
			jsonStringer.object();
			MPContent_Request.setCommonJsonRequestStr(jsonStringer, "v1.1");

			jsonStringer.key("cmd");
			jsonStringer.value(60031L);

			jsonStringer.key("uid");
			jsonStringer.value(uid);

			jsonStringer.key("body");
			jsonStringer.object();

			jsonStringer.key("data");
			jsonStringer.object();

			jsonStringer.key("customerid");
			jsonStringer.value(customerid);

			jsonStringer.endObject();
			jsonStringer.endObject();
			jsonStringer.endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String requestStr = jsonStringer.toString();

		if (requestStr == null) {
			requestStr = "";
		}

		return requestStr;
	}
	
	/**
	 * 修改协议表单
	 * 
	 * @param uid
	 *            会话ID
	 * @param obj
	 *            协议信息对象
	 * @return
	 */
	public static String getModifyAgreementFormJson_Request(String uid,
			SignedRecordModel obj) {
		// Builds command 60032 at v1.1 with the same data as the 60020 agreement submit, except
		// that agreementid from getId and agreementnumber from getAgreementNo take the place of
		// productid.
		JSONStringer jsonStringer = null;
		try {
			jsonStringer = new JSONStringer();
			jsonStringer.object();
			MPContent_Request.setCommonJsonRequestStr(jsonStringer, "v1.1");

			jsonStringer.key("cmd");
			jsonStringer.value(60032L);

			jsonStringer.key("uid");
			jsonStringer.value(uid);

			jsonStringer.key("body");
			jsonStringer.object();

			jsonStringer.key("data");
			jsonStringer.object();

			jsonStringer.key("customerid");
			jsonStringer.value(obj.getCustomerid() + "");
			jsonStringer.key("agreementid");
			// The agreement id is converted to a string, while agreementnumber is written as
			// getAgreementNo returns it.
			jsonStringer.value(obj.getId() + "");
			jsonStringer.key("agreementnumber");
			jsonStringer.value(obj.getAgreementNo());
			jsonStringer.key("totalprice");
			jsonStringer.value(obj.getAmount());
			jsonStringer.key("amountUnitName");
			jsonStringer.value(obj.getUnitName());
			jsonStringer.key("period");
			jsonStringer.value(obj.getPeriod());
			jsonStringer.key("periodunit");
			jsonStringer.value(obj.getPeriodunit() + "");
			jsonStringer.key("rate");
			jsonStringer.value(obj.getRate());
			jsonStringer.key("distribution");
			jsonStringer.value(obj.getDistribution() + "");

			jsonStringer.key("survey");

			jsonStringer.array();
			// The survey rules match 60020: at least one split entry is required, and at most two
			// are sent.
			String[] paths = OFUtils.breakStr2Array(obj.getSurvey(), ",");

			jsonStringer.value(paths[0]);

			if (paths.length > 1) {
				jsonStringer.value(paths[1]);
			}

			jsonStringer.endArray();

			jsonStringer.key("identityno");
			jsonStringer.value(obj.getIdentityno());
			jsonStringer.key("address");
			jsonStringer.value(obj.getAddress());
			jsonStringer.key("remark");
			jsonStringer.value(obj.getRemark());

			jsonStringer.endObject();
			jsonStringer.endObject();
			jsonStringer.endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String requestStr = jsonStringer.toString();

		if (requestStr == null) {
			requestStr = "";
		}

		return requestStr;
	}
	
	/**
	 * 删除协议记录
	 * 
	 * @param uid
	 *           用户id
	 * @param customerid
	 *            客户id
	 * @param agreementid
	 *            协议id
	 * @return
	 */
	public static String
	geDeleteAgreementRecordJson_Request(String uid,String customerid,String agreementid) {
		// Builds command 60033 with the one-argument header. Both ids are strings passed through
		// as given, so null ids become JSON null.
		JSONStringer jsonStringer = null;
		try {
			jsonStringer = new JSONStringer();
			jsonStringer.object();
			MPContent_Request
					.setCommonJsonRequestStr(jsonStringer);

			jsonStringer.key("cmd");
			jsonStringer.value(60033L);

			jsonStringer.key("uid");
			jsonStringer.value(uid);

			jsonStringer.key("body");
			jsonStringer.object();

			jsonStringer.key("data");
			jsonStringer.object();

			jsonStringer.key("customerid");
			jsonStringer.value(customerid);
			jsonStringer.key("agreementid");
			jsonStringer.value(agreementid);

			jsonStringer.endObject();
			jsonStringer.endObject();
			jsonStringer.endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String requestStr = jsonStringer.toString();

		if (requestStr == null) {
			requestStr = "";
		}

		return requestStr;
	}
	
	/**
	 * 提交请假单
	 * 
	 * @param sessionId
	 *            会话ID
	 * @param dataList
	 *            插值列表
	 * @return
	 */
	public static String submitLeaveInfoJson_Request(String sessionId,
			ArrayList<DynamicItemBean> dataList) {
		// Builds command 200001 with the one-argument header. data is a flat object whose keys are
		// the beans' propkeys and whose values are their propvalues, so beans (days, "2") and
		// (reason, "ill") give {"days":"2","reason":"ill"}. An empty list gives {}.
		JSONStringer jsonStringer = null;
		try {
			jsonStringer = new JSONStringer();
			jsonStringer.object();
			MPContent_Request.setCommonJsonRequestStr(jsonStringer);

			jsonStringer.key("cmd");
			jsonStringer.value(200001L);

			jsonStringer.key("uid");
			jsonStringer.value(sessionId);

			jsonStringer.key("body");
			jsonStringer.object();

			jsonStringer.key("data");
			jsonStringer.object();

			for (int i = 0; i < dataList.size(); i++) {
				DynamicItemBean bean = dataList.get(i);
				// Keys are written in list order. A null propkey makes key() throw JSONException,
				// which ends building at that bean.
				jsonStringer.key(bean.getPropkey());
				jsonStringer.value(bean.getPropvalue());
			}

			jsonStringer.endObject();
			jsonStringer.endObject();
			jsonStringer.endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String requestStr = jsonStringer.toString();

		if (requestStr == null) {
			requestStr = "";
		}

		return requestStr;
	}
	/**
	 * 获取我的请假记录
	 * 
	 * @param sessionId
	 *            会话ID
	 * @return
	 */
	public static String GetMyleaveApplyListJson_Request(String sessionId) {
		// Builds command 200002 with the one-argument header and an empty data object.
		JSONStringer jsonStringer = null;
		try {
			jsonStringer = new JSONStringer();
			jsonStringer.object();
			MPContent_Request.setCommonJsonRequestStr(jsonStringer);

			jsonStringer.key("cmd");
			jsonStringer.value(200002L);

			jsonStringer.key("uid");
			jsonStringer.value(sessionId);

			jsonStringer.key("body");
			jsonStringer.object();

			jsonStringer.key("data");
			jsonStringer.object();

			jsonStringer.endObject();
			jsonStringer.endObject();
			jsonStringer.endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String requestStr = jsonStringer.toString();

		if (requestStr == null) {
			requestStr = "";
		}

		return requestStr;
	}
	/**
	 * 撤销请假单
	 * 
	 * @param sessionId
	 *            会话ID
	 * @param leaveid
	 *            请假单ID
	 * @return
	 */
	public static String CancelLeaveInfoJson_Request(String sessionId, int leaveid) {
		// Builds command 200003. leaveid is an int written as a JSON number, unlike the string ids
		// of the 600xx commands.
		JSONStringer jsonStringer = null;
		try {
			jsonStringer = new JSONStringer();
			jsonStringer.object();
			MPContent_Request.setCommonJsonRequestStr(jsonStringer);

			jsonStringer.key("cmd");
			jsonStringer.value(200003L);

			jsonStringer.key("uid");
			jsonStringer.value(sessionId);

			jsonStringer.key("body");
			jsonStringer.object();

			jsonStringer.key("data");
			jsonStringer.object();
			jsonStringer.key("leaveid");
			jsonStringer.value(leaveid);

			jsonStringer.endObject();
			jsonStringer.endObject();
			jsonStringer.endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String requestStr = jsonStringer.toString();

		if (requestStr == null) {
			requestStr = "";
		}

		return requestStr;
	}
	/**
	 * 获取我的下属的请假记录
	 * 
	 * @param sessionId
	 *            会话ID
	 * @return
	 */
	public static String GetMySubleavelLeaveApplyListJson_Request(String sessionId) {
		// Builds command 200004 with the same empty data as 200002. Only the cmd value differs
		// between the two.
		JSONStringer jsonStringer = null;
		try {
			jsonStringer = new JSONStringer();
			jsonStringer.object();
			MPContent_Request.setCommonJsonRequestStr(jsonStringer);

			jsonStringer.key("cmd");
			jsonStringer.value(200004L);

			jsonStringer.key("uid");
			jsonStringer.value(sessionId);

			jsonStringer.key("body");
			jsonStringer.object();

			jsonStringer.key("data");
			jsonStringer.object();

			jsonStringer.endObject();
			jsonStringer.endObject();
			jsonStringer.endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String requestStr = jsonStringer.toString();

		if (requestStr == null) {
			requestStr = "";
		}

		return requestStr;
	}
	/**
	 * 审核请假单
	 * 
	 * @param sessionId
	 *            会话ID
	 * @param leaveid
	 *            请假单ID
	 * @param approvestatus
	 *            审核状态
	 * @return
	 */
	public static String ApproveLeaveInfoJson_Request(String sessionId,int leaveid,String approvestatus) {
		// Builds command 200005. leaveid is written as a number, and approvestatus passes through
		// as the caller's string.
		JSONStringer jsonStringer = null;
		try {
			jsonStringer = new JSONStringer();
			jsonStringer.object();
			MPContent_Request.setCommonJsonRequestStr(jsonStringer);

			jsonStringer.key("cmd");
			jsonStringer.value(200005L);

			jsonStringer.key("uid");
			jsonStringer.value(sessionId);

			jsonStringer.key("body");
			jsonStringer.object();

			jsonStringer.key("data");
			jsonStringer.object();
			jsonStringer.key("leaveid");
			jsonStringer.value(leaveid);
			jsonStringer.key("approvestatus");
			jsonStringer.value(approvestatus);
			
			jsonStringer.endObject();
			jsonStringer.endObject();
			jsonStringer.endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String requestStr = jsonStringer.toString();

		if (requestStr == null) {
			requestStr = "";
		}

		return requestStr;
	}

	/**
	 * 获取可销售产品列表
	 * 
	 * @param sessionId
	 *            当前会话ID
	 * @param offset
	 *            偏移量
	 * @param length
	 *            长度
	 * @return
	 */
	public static String getDownloadRevenueProductListJson_Request(
			String sessionId, int offset, int length) {
		// Builds command 60034 at v1.0 with paging only. offset and length become strings such as
		// "0" and "20".
		JSONStringer jsonStringer = null;
		try {
			jsonStringer = new JSONStringer();
			jsonStringer.object();
			MPContent_Request.setCommonJsonRequestStr(jsonStringer, "v1.0");
			jsonStringer.key("cmd");
			jsonStringer.value(60034L);
			jsonStringer.key("uid");
			jsonStringer.value(sessionId);
			jsonStringer.key("body");
			jsonStringer.object();
			jsonStringer.key("data");
			jsonStringer.object();
			jsonStringer.key("offset");
			jsonStringer.value(offset + "");
			jsonStringer.key("length");
			jsonStringer.value(length + "");
			jsonStringer.endObject();
			jsonStringer.endObject();
			jsonStringer.endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String requestStr = jsonStringer.toString();

		if (requestStr == null) {
			requestStr = "";
		}

		return requestStr;
	}
	
	/**
	 * 获取网点列表
	 * 
	 * @param sessionId
	 *            当前会话ID
	 * @param businessType 业务类型
	 * @return
	 */
	public static String getDownloadOutletListJson_Request(
			String sessionId, String businessType) {
		// Builds command 60035 at v1.0. businessType is the only data field and is not checked.
		JSONStringer jsonStringer = null;
		try {
			jsonStringer = new JSONStringer();
			jsonStringer.object();
			MPContent_Request.setCommonJsonRequestStr(jsonStringer, "v1.0");
			jsonStringer.key("cmd");
			jsonStringer.value(60035L);
			jsonStringer.key("uid");
			jsonStringer.value(sessionId);
			jsonStringer.key("body");
			jsonStringer.object();
			jsonStringer.key("data");
			jsonStringer.object();
			jsonStringer.key("businessType");
			jsonStringer.value(businessType);
			jsonStringer.endObject();
			jsonStringer.endObject();
			jsonStringer.endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String requestStr = jsonStringer.toString();

		if (requestStr == null) {
			requestStr = "";
		}

		return requestStr;
	}
	
	/**
	 * 获取下属人员列表
	 * 
	 * @param sessionId
	 *            当前会话ID
	 * @param businessType 业务类型
	 * @return
	 */
	public static String getDownloadSubLeavelListJson_Request(
			String sessionId, String businessType, String userId) {
		// Builds command 60036 at v1.0. businessType and userId are strings written as given, in
		// that order.
		JSONStringer jsonStringer = null;
		try {
			jsonStringer = new JSONStringer();
			jsonStringer.object();
			MPContent_Request.setCommonJsonRequestStr(jsonStringer, "v1.0");
			jsonStringer.key("cmd");
			jsonStringer.value(60036L);
			jsonStringer.key("uid");
			jsonStringer.value(sessionId);
			jsonStringer.key("body");
			jsonStringer.object();
			jsonStringer.key("data");
			jsonStringer.object();
			jsonStringer.key("businessType");
			jsonStringer.value(businessType);
			jsonStringer.key("userId");
			jsonStringer.value(userId);
			jsonStringer.endObject();
			jsonStringer.endObject();
			jsonStringer.endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String requestStr = jsonStringer.toString();

		if (requestStr == null) {
			requestStr = "";
		}

		return requestStr;
	}
	
	/**
	 * 增加备注
	 * 
	 * @param sessionId
	 *            当前会话ID
	 * @param clientId 客户ID
	 * @param prospect 客户状态
	 * @param remarks 阶段备注
	 * @return
	 */
	public static String getAddRemarkJson_Request(
			String sessionId, String clientId, String prospect, String remarks) {
		// Builds command 60037 at v1.0. clientId, prospect and remarks are all strings passed
		// through unchanged.
		JSONStringer jsonStringer = null;
		try {
			jsonStringer = new JSONStringer();
			jsonStringer.object();
			MPContent_Request.setCommonJsonRequestStr(jsonStringer, "v1.0");
			jsonStringer.key("cmd");
			jsonStringer.value(60037L);
			jsonStringer.key("uid");
			jsonStringer.value(sessionId);
			jsonStringer.key("body");
			jsonStringer.object();
			jsonStringer.key("data");
			jsonStringer.object();
			jsonStringer.key("clientId");
			jsonStringer.value(clientId);
			jsonStringer.key("prospect");
			jsonStringer.value(prospect);
			jsonStringer.key("remarks");
			jsonStringer.value(remarks);
			jsonStringer.endObject();
			jsonStringer.endObject();
			jsonStringer.endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String requestStr = jsonStringer.toString();

		if (requestStr == null) {
			requestStr = "";
		}

		return requestStr;
	}
	
	/**
	 * 获取活动列表
	 * 
	 * @param sessionId
	 *            当前会话ID
	 * @param eventType 活动分类代码
	 * @return
	 */
	public static String getDownloadEventListJson_Request(
			String sessionId, String eventType) {
		// Builds command 60038 at v1.0. eventType is the only data field.
		JSONStringer jsonStringer = null;
		try {
			jsonStringer = new JSONStringer();
			jsonStringer.object();
			MPContent_Request.setCommonJsonRequestStr(jsonStringer, "v1.0");
			jsonStringer.key("cmd");
			jsonStringer.value(60038L);
			jsonStringer.key("uid");
			jsonStringer.value(sessionId);
			jsonStringer.key("body");
			jsonStringer.object();
			jsonStringer.key("data");
			jsonStringer.object();
			jsonStringer.key("eventType");
			jsonStringer.value(eventType);
			jsonStringer.endObject();
			jsonStringer.endObject();
			jsonStringer.endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String requestStr = jsonStringer.toString();

		if (requestStr == null) {
			requestStr = "";
		}

		return requestStr;
	}
	
	/**
	 * 参加活动
	 * 
	 * @param sessionId
	 *            当前会话ID
	 * @param eventId 活动Id
	 * @param eventType 活动分类
	 * @param isAttend 参加活动
	 * @param reason 不参加原因编码，-1 时不发送
	 * @param remarks 参加备注/不参加备注
	 * @return
	 */
	public static String getAttendEventJson_Request(
			String sessionId, String eventId, String eventType, boolean isAttend, int reason, String remarks) {
		// Builds command 60040 at v1.0. eventId and eventType are strings, isAttend is a JSON
		// boolean, and reason is included only when the caller supplies one.
		JSONStringer jsonStringer = null;
		try {
			jsonStringer = new JSONStringer();
			jsonStringer.object();
			MPContent_Request.setCommonJsonRequestStr(jsonStringer, "v1.0");
			jsonStringer.key("cmd");
			jsonStringer.value(60040L);
			jsonStringer.key("uid");
			jsonStringer.value(sessionId);
			jsonStringer.key("body");
			jsonStringer.object();
			jsonStringer.key("data");
			jsonStringer.object();
			jsonStringer.key("eventId");
			jsonStringer.value(eventId);
			jsonStringer.key("eventType");
			jsonStringer.value(eventType);
			jsonStringer.key("isAttend");
			jsonStringer.value(isAttend);
			// -1 means no reason. A reason of 3 adds "reason":"3", while -1 leaves the key out
			// entirely. Every other value, including 0 and other negatives, is sent as a string.
			if(reason != -1){
				jsonStringer.key("reason");
				jsonStringer.value(reason + "");
			}
			
			// remarks is always written, whether or not reason was included. A null remark becomes
			// JSON null.
			jsonStringer.key("remarks");
			jsonStringer.value(remarks);
			jsonStringer.endObject();
			jsonStringer.endObject();
			jsonStringer.endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String requestStr = jsonStringer.toString();

		if (requestStr == null) {
			requestStr = "";
		}

		return requestStr;
	}
}
