/*
 * Builds the JSON request strings that the app sends to its backend, one static method per
 * command. Every builder opens a JSONStringer, writes the shared header pairs aid, os, ver and lg
 * through setCommonJsonRequestStr, then a numeric cmd, the user id uid, and a body object whose
 * data member carries the command's payload as an object or an array. The lg value is read from
 * the SettingsModel singleton, and several builders choose ver from the TENANT_CODE entry that
 * BaseApplication returns. No state is kept between calls; each method returns a fresh string, or
 * an empty string when the stringer yields null.
 */
package com.drasania.http.request;

import com.drasania.common.BaseApplication;
import com.drasania.common.SettingsModel;
import com.drasania.model.FB_OutletFeedbackResultBean;
import com.drasania.model.MPC_CheckInOutBean;
import com.drasania.model.MPC_CheckInOutImageBean;
import com.drasania.model.MPC_CheckObjectBatchResultBean;
import com.drasania.model.MPC_CheckObjectResultBean;
import com.drasania.model.MPQ_DynamicFormBean;
import com.drasania.model.VP_DestinationBean;
import com.drasania.utils.OFUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONStringer;

/**
 * Holds only static builders. The write order in each one matters because JSONStringer accepts a
 * key only inside an open object and a value only right after a key or inside an array, so every
 * object() or array() call needs a matching end call, closed in reverse order.
 */
public class MPCRequest {

	/**
	 * 通用参数设置方法
	 * 
	 * @param jsonStringer
	 * @param requestComm
	 */
	public static void setCommonJsonRequestStr(JSONStringer jsonStringer,
			RequestCommon requestComm) throws JSONException {

		// Writes four key/value pairs into whatever object is currently open, so callers invoke it
		// right after opening the root object and before cmd. Here ver comes from requestComm's
		// API version, while the overload below takes ver as an argument.
		jsonStringer.key("aid");
		jsonStringer.value(requestComm.getApplid());

		jsonStringer.key("os");
		jsonStringer.value(requestComm.getMobileos());

		jsonStringer.key("ver");
		jsonStringer.value(requestComm.getApiversion());

		jsonStringer.key("lg");
		jsonStringer.value(SettingsModel.instance.getLocalLanguage());

	}

	/**
	 * Writes the same header as the overload above except that ver is the given string, so a
	 * builder can send a fixed version such as "v1.0" or a tenant-chosen one instead of
	 * requestComm's own.
	 */
	public static void setCommonJsonRequestStr(JSONStringer jsonStringer,
			String version, RequestCommon requestComm) throws JSONException {

		jsonStringer.key("aid");
		jsonStringer.value(requestComm.getApplid());

		jsonStringer.key("os");
		jsonStringer.value(requestComm.getMobileos());

		jsonStringer.key("ver");
		jsonStringer.value(version);

		jsonStringer.key("lg");
		jsonStringer.value(SettingsModel.instance.getLocalLanguage());

	}

	/**
	 * Builds the visit-plan download request. The payload is data: {date}, and visitType selects
	 * the command code.
	 */
	public static String getVPVisitPlanJson_Request(String uid, String date,
			RequestCommon requestComm, String visitType) {
		JSONStringer jsonStringer = null;

		try {

			jsonStringer = new JSONStringer();
			jsonStringer.object();

			setCommonJsonRequestStr(jsonStringer, requestComm);

			jsonStringer.key("cmd");
			// The comparison is exact and case-sensitive: "Day" sends 70001 and "Month" sends
			// 70003. visitType must not be null, because equals is called on it.
			if (visitType.equals("Day")) {
				jsonStringer.value(70001L);
			} else if (visitType.equals("Month")) {
				jsonStringer.value(70003L);
			}

			jsonStringer.key("uid");
			jsonStringer.value(uid);

			// The payload sits two levels deep, in body and then data, and the three endObject
			// calls below close data, body and the root in that order.
			jsonStringer.key("body");
			jsonStringer.object();

			jsonStringer.key("data");

			jsonStringer.object();

			jsonStringer.key("date");
			jsonStringer.value(date);

			jsonStringer.endObject();
			jsonStringer.endObject();
			jsonStringer.endObject();

		} catch (JSONException e) {

			// A JSONException is printed and not rethrown, so the method still goes on to read the
			// stringer and return a string.
			e.printStackTrace();
		}

		String requestStr = jsonStringer.toString();

		// When the stringer gives back null instead of text, the caller receives an empty string,
		// so these builders hand back a non-null String.
		if (requestStr == null) {
			requestStr = "";
		}

		return requestStr;

	}

	/**
	 * Builds one check-in or check-out record under cmd 110001 from a single bean. data is one
	 * object with the destination's id, code and name, its rowversion, the lon/lat position, the
	 * check type and the GPS type.
	 */
	public static String getMPCCheckInOutJson_Request(String uid,
			MPC_CheckInOutBean bean, RequestCommon requestComm) {

		JSONStringer jsonStringer = null;
		try {
			jsonStringer = new JSONStringer();
			jsonStringer.object();

			setCommonJsonRequestStr(jsonStringer, requestComm);

			jsonStringer.key("cmd");
			jsonStringer.value(110001L);

			jsonStringer.key("uid");
			jsonStringer.value(uid);

			jsonStringer.key("body");
			jsonStringer.object();

			jsonStringer.key("data");

			jsonStringer.object();

			jsonStringer.key("destinationid");
			jsonStringer.value(bean.getDestinationId());

			jsonStringer.key("destinationcode");
			jsonStringer.value(bean.getDestinationCode());

			jsonStringer.key("destinationname");
			jsonStringer.value(bean.getDestinationName());

			jsonStringer.key("rowversion");
			jsonStringer.value(bean.getRowversion());

			jsonStringer.key("lon");
			jsonStringer.value(bean.getLon());

			jsonStringer.key("lat");
			jsonStringer.value(bean.getLat());

			// checktype and gpstype are copied from the bean as they are; this method checks or
			// maps no values.
			jsonStringer.key("checktype");
			jsonStringer.value(bean.getCheckType());

			jsonStringer.key("gpstype");
			jsonStringer.value(bean.getGpsType());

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
	 * Batch form of the check-in/out request under its own code, 110002. data becomes an array
	 * with one object per bean, in list order, each using the same eight keys as the single
	 * request. An empty list yields "data":[], and a null list throws NullPointerException at
	 * size().
	 */
	public static String getMPCCheckInOutBatchJson_Request(String uid,
			ArrayList<MPC_CheckInOutBean> beans, RequestCommon requestComm) {

		JSONStringer jsonStringer = null;
		try {
			jsonStringer = new JSONStringer();
			jsonStringer.object();

			setCommonJsonRequestStr(jsonStringer, requestComm);

			jsonStringer.key("cmd");
			jsonStringer.value(110002L);

			jsonStringer.key("uid");
			jsonStringer.value(uid);

			jsonStringer.key("body");
			jsonStringer.object();

			jsonStringer.key("data");

			// Because data is an array here rather than an object, each loop pass must open and
			// close its own object; endArray below closes the list before body and the root are
			// closed.
			jsonStringer.array();
			// The i-th bean becomes the i-th array element; beans.get(i) is read again for each
			// key.
			for (int i = 0; i < beans.size(); i++) {

				jsonStringer.object();

				jsonStringer.key("destinationid");
				jsonStringer.value(beans.get(i).getDestinationId());

				jsonStringer.key("destinationcode");
				jsonStringer.value(beans.get(i).getDestinationCode());

				jsonStringer.key("destinationname");
				jsonStringer.value(beans.get(i).getDestinationName());

				jsonStringer.key("rowversion");
				jsonStringer.value(beans.get(i).getRowversion());

				jsonStringer.key("lon");
				jsonStringer.value(beans.get(i).getLon());

				jsonStringer.key("lat");
				jsonStringer.value(beans.get(i).getLat());

				jsonStringer.key("checktype");
				jsonStringer.value(beans.get(i).getCheckType());

				jsonStringer.key("gpstype");
				jsonStringer.value(beans.get(i).getGpsType());

				jsonStringer.endObject();

			}
			// Closes data, then the two endObject calls close body and the root. For two beans the
			// result is body:{data:[{...},{...}]}.
			jsonStringer.endArray();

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
	 * Asks for the feedback of one outlet under cmd 80001. The only payload field is the
	 * destination code, passed in as a plain string.
	 */
	public static String getFeedBackOutletJson_Request(String uid,
			String destinationCode, RequestCommon requestComm) {

		JSONStringer jsonStringer = null;
		try {
			jsonStringer = new JSONStringer();
			jsonStringer.object();

			setCommonJsonRequestStr(jsonStringer, requestComm);

			jsonStringer.key("cmd");
			jsonStringer.value(80001L);

			jsonStringer.key("uid");
			jsonStringer.value(uid);

			jsonStringer.key("body");
			jsonStringer.object();

			jsonStringer.key("data");

			jsonStringer.object();

			jsonStringer.key("destinationcode");
			jsonStringer.value(destinationCode);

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
	 * Submits one feedback result under cmd 80002. The batch method below uses the same code and
	 * the same shape, with data as an array; here the array always holds exactly one object.
	 */
	public static String getFeedBackOutletSubmitJson_Request(String uid,
			FB_OutletFeedbackResultBean bean, RequestCommon requestComm) {

		JSONStringer jsonStringer = null;
		try {
			jsonStringer = new JSONStringer();
			jsonStringer.object();

			setCommonJsonRequestStr(jsonStringer, requestComm);

			jsonStringer.key("cmd");
			jsonStringer.value(80002L);

			jsonStringer.key("uid");
			jsonStringer.value(uid);

			jsonStringer.key("body");
			jsonStringer.object();

			jsonStringer.key("data");

			jsonStringer.array();
			jsonStringer.object();

			jsonStringer.key("destinationcode");
			jsonStringer.value(bean.getDestinationCode());

			jsonStringer.key("destinationname");
			jsonStringer.value(bean.getDestinationName());

			jsonStringer.key("fbcode");
			jsonStringer.value(bean.getFbCode());

			// The JSON key feedback carries the bean's fbContent value.
			jsonStringer.key("feedback");
			jsonStringer.value(bean.getFbContent());

			jsonStringer.key("fbtype");
			jsonStringer.value(bean.getFbType());

			// datetime is filled from the bean's rowversion value.
			jsonStringer.key("datetime");
			jsonStringer.value(bean.getRowversion());

			jsonStringer.endObject();
			// Closes the single-element data array. For one bean this gives
			// data:[{destinationcode, destinationname, fbcode, feedback, fbtype, datetime}].
			jsonStringer.endArray();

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
	 * Batch feedback submit under the same cmd 80002 as the single method. Each bean becomes one
	 * array element with the same six keys, so a one-bean list gives the same payload as
	 * getFeedBackOutletSubmitJson_Request. An empty list sends data:[].
	 */
	public static String getFeedBackOutletSubmitBatchJson_Request(String uid,
			ArrayList<FB_OutletFeedbackResultBean> beans,
			RequestCommon requestComm) {

		JSONStringer jsonStringer = null;
		try {
			jsonStringer = new JSONStringer();
			jsonStringer.object();

			setCommonJsonRequestStr(jsonStringer, requestComm);

			jsonStringer.key("cmd");
			jsonStringer.value(80002L);

			jsonStringer.key("uid");
			jsonStringer.value(uid);

			jsonStringer.key("body");
			jsonStringer.object();

			jsonStringer.key("data");

			jsonStringer.array();

			for (int i = 0; i < beans.size(); i++) {

				jsonStringer.object();
				jsonStringer.key("destinationcode");
				jsonStringer.value(beans.get(i).getDestinationCode());

				jsonStringer.key("destinationname");
				jsonStringer.value(beans.get(i).getDestinationName());

				jsonStringer.key("fbcode");
				jsonStringer.value(beans.get(i).getFbCode());

				jsonStringer.key("feedback");
				jsonStringer.value(beans.get(i).getFbContent());

				jsonStringer.key("fbtype");
				jsonStringer.value(beans.get(i).getFbType());

				jsonStringer.key("datetime");
				jsonStringer.value(beans.get(i).getRowversion());

				jsonStringer.endObject();

			}
			jsonStringer.endArray();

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
	 * Requests the check form for one destination under cmd 60001, using requestComm's own API
	 * version. Only the code and id are read from destinationBean, and rowversion is always "0".
	 */
	public static String getMPCCheckFormJson_Request(String uid,
			VP_DestinationBean destinationBean, RequestCommon requestComm) {

		JSONStringer jsonStringer = null;
		try {
			jsonStringer = new JSONStringer();
			jsonStringer.object();

			setCommonJsonRequestStr(jsonStringer, requestComm);

			jsonStringer.key("cmd");
			jsonStringer.value(60001L);

			jsonStringer.key("uid");
			jsonStringer.value(uid);

			jsonStringer.key("body");
			jsonStringer.object();

			jsonStringer.key("data");
			jsonStringer.object();

			jsonStringer.key("destinationcode");
			jsonStringer.value(destinationBean.getDestinationCode());

			// "0" is written as a string literal, not a number, so the JSON holds
			// "rowversion":"0".
			jsonStringer.key("rowversion");
			jsonStringer.value("0");

			jsonStringer.key("destinationid");
			jsonStringer.value(destinationBean.getDestinationId());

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
	 * Sends the same cmd 60001 and the same data as getMPCCheckFormJson_Request. The only
	 * difference is the ver header, which is chosen by tenant below instead of taken from
	 * requestComm.
	 */
	public static String getMPCCheckFormGroupJson_Request(String uid,
			VP_DestinationBean destinationBean, RequestCommon requestComm) {

		JSONStringer jsonStringer = null;
		try {
			jsonStringer = new JSONStringer();
			jsonStringer.object();

			// The TENANT_CODE metadata value must be non-null because equals is called on it. The
			// match is exact and case-sensitive, so "hp" gives "v1.1", and any other value,
			// including "HP", gives "v1.2".
			if (BaseApplication.instance.getMetaDataValueFromAppByKey(
					"TENANT_CODE").equals("hp"))// hp租户的后台接口版本不同
			{
				setCommonJsonRequestStr(jsonStringer, "v1.1", requestComm);
			} else {
				setCommonJsonRequestStr(jsonStringer, "v1.2", requestComm);
			}

			jsonStringer.key("cmd");
			jsonStringer.value(60001L);

			jsonStringer.key("uid");
			jsonStringer.value(uid);

			jsonStringer.key("body");
			jsonStringer.object();

			jsonStringer.key("data");
			jsonStringer.object();

			jsonStringer.key("destinationcode");
			jsonStringer.value(destinationBean.getDestinationCode());

			jsonStringer.key("rowversion");
			jsonStringer.value("0");

			jsonStringer.key("destinationid");
			jsonStringer.value(destinationBean.getDestinationId());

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
	 * 下载Survey form group
	 * 
	 * @param uid
	 * @param requestComm
	 * @return
	 */
	public static String getMPCSurveyFormGroupJson_Request(String uid,
			RequestCommon requestComm) {

		JSONStringer jsonStringer = null;
		try {
			jsonStringer = new JSONStringer();
			jsonStringer.object();

			// Fixes ver at "v1.0" whatever the tenant or requestComm. The data for cmd 60003 holds
			// only the constant code "user".
			setCommonJsonRequestStr(jsonStringer, "v1.0", requestComm);
			jsonStringer.key("cmd");
			jsonStringer.value(60003L);

			jsonStringer.key("uid");
			jsonStringer.value(uid);

			jsonStringer.key("body");
			jsonStringer.object();

			jsonStringer.key("data");
			jsonStringer.object();

			jsonStringer.key("code");
			jsonStringer.value("user");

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
	 * 提交打标签File
	 * 
	 * @param uid
	 * @param beans
	 * @param requestComm
	 * @return
	 */
	public static String getMPCCheckObjectResultJson_Request(String uid,
			ArrayList<MPC_CheckObjectResultBean> beans,
			RequestCommon requestComm) {

		// Sends all beans as one destination's result under cmd 60002. The destination, form id
		// and visit-plan dates come only from the first bean, and each bean then adds one entry to
		// objlist. The list must not be empty: get(0) would throw IndexOutOfBoundsException, which
		// the JSONException handler does not catch.
		JSONStringer jsonStringer = null;
		try {
			jsonStringer = new JSONStringer();
			jsonStringer.object();

			if (BaseApplication.instance.getMetaDataValueFromAppByKey(
					"TENANT_CODE").equals("hp"))// hp租户的后台接口版本不同
			{
				setCommonJsonRequestStr(jsonStringer, "v1.1", requestComm);
			} else {
				setCommonJsonRequestStr(jsonStringer, "v1.2", requestComm);
			}

			jsonStringer.key("cmd");
			jsonStringer.value(60002L);

			jsonStringer.key("uid");
			jsonStringer.value(uid);

			jsonStringer.key("body");
			jsonStringer.object();

			jsonStringer.key("data");
			// data is an array but holds exactly one object here. The batch method below uses the
			// same shape with one object per destination.
			jsonStringer.array();

			jsonStringer.object();
			jsonStringer.key("destinationcode");
			jsonStringer.value(beans.get(0).getDestinationCode());

			jsonStringer.key("destinationid");
			jsonStringer.value(beans.get(0).getDestinationId());

			jsonStringer.key("checkformid");
			jsonStringer.value(beans.get(0).getCheckFormId());

			jsonStringer.key("vpstartdate");
			jsonStringer.value(beans.get(0).getVpStartDate());

			jsonStringer.key("vpenddate");
			jsonStringer.value(beans.get(0).getVpEndDate());

			// submittime is the current date and time at the moment the request is built; it is
			// not a value stored in the beans.
			jsonStringer.key("submittime");
			jsonStringer.value(OFUtils.getCurrentDateTime());

			jsonStringer.key("objlist");
			jsonStringer.array();
			for (int i = 0; i < beans.size(); i++) {

				jsonStringer.object();

				jsonStringer.key("objpath");
				jsonStringer.value(beans.get(i).getObjPath());

				jsonStringer.key("checkitemlist");
				// The check item list is turned into a JSONArray before it is passed to value(),
				// so it is embedded as nested JSON rather than as a quoted string. If the
				// conversion throws JSONException, building stops and the handler below prints the
				// exception.
				JSONArray object = new JSONArray(beans.get(i)
						.getCheckItemList());

				jsonStringer.value(object);

				jsonStringer.key("rowversion");
				jsonStringer.value(beans.get(i).getRowversion());

				jsonStringer.key("score");
				jsonStringer.value(beans.get(i).getScore());

				jsonStringer.endObject();

			}
			// Five closes follow in reverse order of opening: the objlist array, the one data
			// entry, the data array, body, then the root. If one is dropped or reordered,
			// JSONStringer throws and the output is left incomplete.
			jsonStringer.endArray();
			jsonStringer.endObject();
			jsonStringer.endArray();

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
	 * 一周内批量提交只包含一次的打标签数据，每天批量提交包含它所依赖的一周所有上包含的数据
	 * 
	 * @param uid
	 * @param checkObjectBatchResultBeans
	 * @param requestComm
	 * @return
	 */
	public static String getMPCCheckObjectBatchResultJson_Request(String uid,
			ArrayList<MPC_CheckObjectBatchResultBean> checkObjectBatchResultBeans,
			RequestCommon requestComm) {

		// Batch form of cmd 60002. data gets one entry per MPC_CheckObjectBatchResultBean, each
		// with its own destination, form id and visit-plan dates plus an objlist built from that
		// bean's getOjblist(). For two beans holding 3 and 1 objects, data gets 2 entries whose
		// objlist arrays hold 3 and 1 items.
		JSONStringer jsonStringer = null;
		try {
			jsonStringer = new JSONStringer();
			jsonStringer.object();

			if (BaseApplication.instance.getMetaDataValueFromAppByKey(
					"TENANT_CODE").equals("hp"))// hp租户的后台接口版本不同
			{
				setCommonJsonRequestStr(jsonStringer, "v1.1", requestComm);
			} else {
				setCommonJsonRequestStr(jsonStringer, "v1.2", requestComm);
			}

			jsonStringer.key("cmd");
			jsonStringer.value(60002L);

			jsonStringer.key("uid");
			jsonStringer.value(uid);

			jsonStringer.key("body");
			jsonStringer.object();

			jsonStringer.key("data");
			jsonStringer.array();

			for (int j = 0; j < checkObjectBatchResultBeans.size(); j++) {
				jsonStringer.object();
				jsonStringer.key("destinationcode");
				jsonStringer
						.value(checkObjectBatchResultBeans.get(j)
								.getDestinationCode());

				jsonStringer.key("destinationid");
				jsonStringer.value(checkObjectBatchResultBeans.get(j)
						.getDestinationId());

				jsonStringer.key("checkformid");
				jsonStringer.value(checkObjectBatchResultBeans.get(j)
						.getCheckFormId());

				jsonStringer.key("vpstartdate");
				jsonStringer.value(checkObjectBatchResultBeans.get(j)
						.getVpStartDate());

				jsonStringer.key("vpenddate");
				jsonStringer.value(checkObjectBatchResultBeans.get(j)
						.getVpEndDate());

				// submittime is read again for every entry, so entries in one request can carry
				// different times if the clock moves on during the loop.
				jsonStringer.key("submittime");
				jsonStringer.value(OFUtils.getCurrentDateTime());

				jsonStringer.key("objlist");
				jsonStringer.array();
				// The outer loop indexes destinations with j and the inner loop indexes objects
				// with i. Every getter chain re-reads get(j).getOjblist().get(i), and an empty
				// inner list gives "objlist":[].
				for (int i = 0; i < checkObjectBatchResultBeans.get(j)
						.getOjblist().size(); i++) {

					jsonStringer.object();

					jsonStringer.key("objpath");
					jsonStringer.value(checkObjectBatchResultBeans.get(j)
							.getOjblist().get(i).getObjPath());

					jsonStringer.key("checkitemlist");

					JSONArray object = new JSONArray(checkObjectBatchResultBeans
							.get(j).getOjblist().get(i).getCheckItemList());

					jsonStringer.value(object);

					jsonStringer.key("rowversion");
					jsonStringer.value(checkObjectBatchResultBeans.get(j)
							.getOjblist().get(i).getRowversion());

					jsonStringer.key("score");
					jsonStringer.value(checkObjectBatchResultBeans.get(j)
							.getOjblist().get(i).getScore());

					jsonStringer.endObject();

				}
				// endArray closes this destination's objlist and endObject closes its data entry
				// before the outer loop moves on to the next j.
				jsonStringer.endArray();
				jsonStringer.endObject();
			}
			jsonStringer.endArray();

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
	 * 批量提交Survey结果
	 * 
	 * @param uid
	 * @param checkObjectBatchResultBeans
	 * @param requestComm
	 * @return
	 */
	public static String getMPCSurveyObjectBatchResultJson_Request(String uid,
			ArrayList<MPC_CheckObjectBatchResultBean> checkObjectBatchResultBeans,
			RequestCommon requestComm) {

		// Submits a batch of survey results under cmd 60004, with ver fixed at "v1.0". It has the
		// same nested layout as the 60002 check-object batch, but each entry also carries
		// destinationname.
		JSONStringer jsonStringer = null;
		try {
			jsonStringer = new JSONStringer();
			jsonStringer.object();

			setCommonJsonRequestStr(jsonStringer, "v1.0", requestComm);

			jsonStringer.key("cmd");
			jsonStringer.value(60004L);

			jsonStringer.key("uid");
			jsonStringer.value(uid);

			jsonStringer.key("body");
			jsonStringer.object();

			jsonStringer.key("data");
			jsonStringer.array();

			for (int j = 0; j < checkObjectBatchResultBeans.size(); j++) {
				jsonStringer.object();
				jsonStringer.key("destinationcode");
				jsonStringer.value(checkObjectBatchResultBeans.get(j)
						.getDestinationCode());

				jsonStringer.key("destinationname");
				jsonStringer.value(checkObjectBatchResultBeans.get(j)
						.getDestinationName());

				jsonStringer.key("destinationid");
				jsonStringer.value(checkObjectBatchResultBeans.get(j)
						.getDestinationId());

				jsonStringer.key("checkformid");
				jsonStringer.value(checkObjectBatchResultBeans.get(j)
						.getCheckFormId());

				jsonStringer.key("vpstartdate");
				jsonStringer.value(checkObjectBatchResultBeans.get(j)
						.getVpStartDate());

				jsonStringer.key("vpenddate");
				jsonStringer.value(checkObjectBatchResultBeans.get(j)
						.getVpEndDate());

				jsonStringer.key("submittime");
				jsonStringer.value(OFUtils.getCurrentDateTime());

				jsonStringer.key("objlist");
				jsonStringer.array();
				for (int i = 0; i < checkObjectBatchResultBeans.get(j)
						.getOjblist().size(); i++) {

					jsonStringer.object();

					jsonStringer.key("objpath");
					jsonStringer.value(checkObjectBatchResultBeans.get(j)
							.getOjblist().get(i).getObjPath());

					jsonStringer.key("checkitemlist");

					// As in the other result submissions, each objlist entry's checkitemlist is
					// embedded as a nested JSONArray.
					JSONArray object = new JSONArray(checkObjectBatchResultBeans
							.get(j).getOjblist().get(i).getCheckItemList());

					jsonStringer.value(object);

					jsonStringer.key("rowversion");
					jsonStringer.value(checkObjectBatchResultBeans.get(j)
							.getOjblist().get(i).getRowversion());

					jsonStringer.key("score");
					jsonStringer.value(checkObjectBatchResultBeans.get(j)
							.getOjblist().get(i).getScore());

					jsonStringer.endObject();

				}
				// Closes this entry's objlist and then the entry itself; after the loop, data,
				// body and the root are closed in that order.
				jsonStringer.endArray();
				jsonStringer.endObject();
			}
			jsonStringer.endArray();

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
	 * Builds a single check-in/out with an image under cmd 110003. It sends the same eight fields
	 * as cmd 110001 plus image, taken from the bean.
	 */
	public static String getMPCCheckInOutImageJson_Request(String uid,
			MPC_CheckInOutImageBean bean, RequestCommon requestComm) {

		JSONStringer jsonStringer = null;
		try {
			jsonStringer = new JSONStringer();
			jsonStringer.object();

			setCommonJsonRequestStr(jsonStringer, requestComm);

			jsonStringer.key("cmd");
			jsonStringer.value(110003L);

			jsonStringer.key("uid");
			jsonStringer.value(uid);

			jsonStringer.key("body");
			jsonStringer.object();

			jsonStringer.key("data");

			jsonStringer.object();

			jsonStringer.key("destinationid");
			jsonStringer.value(bean.getDestinationId());

			jsonStringer.key("destinationcode");
			jsonStringer.value(bean.getDestinationCode());

			jsonStringer.key("destinationname");
			jsonStringer.value(bean.getDestinationName());

			jsonStringer.key("rowversion");
			jsonStringer.value(bean.getRowversion());

			jsonStringer.key("lon");
			jsonStringer.value(bean.getLon());

			jsonStringer.key("lat");
			jsonStringer.value(bean.getLat());

			jsonStringer.key("checktype");
			jsonStringer.value(bean.getCheckType());

			jsonStringer.key("gpstype");
			jsonStringer.value(bean.getGpsType());

			// The bean's image value is passed to value() unchanged; this method does no encoding
			// of it.
			jsonStringer.key("image");
			jsonStringer.value(bean.getImage());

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
	 * Batch image check-in/out under cmd 110004. Each bean becomes one array element, in list
	 * order.
	 */
	public static String getMPCCheckInOutImageBatchJson_Request(String uid,
			ArrayList<MPC_CheckInOutImageBean> beans, RequestCommon requestComm) {

		JSONStringer jsonStringer = null;
		try {
			jsonStringer = new JSONStringer();
			jsonStringer.object();

			setCommonJsonRequestStr(jsonStringer, requestComm);

			jsonStringer.key("cmd");
			jsonStringer.value(110004L);

			jsonStringer.key("uid");
			jsonStringer.value(uid);

			jsonStringer.key("body");
			jsonStringer.object();

			jsonStringer.key("data");

			// Each pass opens and closes one object, so an empty list sends data:[].
			jsonStringer.array();
			for (int i = 0; i < beans.size(); i++) {

				jsonStringer.object();

				jsonStringer.key("destinationid");
				jsonStringer.value(beans.get(i).getDestinationId());

				jsonStringer.key("destinationcode");
				jsonStringer.value(beans.get(i).getDestinationCode());

				jsonStringer.key("destinationname");
				jsonStringer.value(beans.get(i).getDestinationName());

				// Unlike the single image request, each element also has a checktime key. It is
				// filled from the same getRowversion value that rowversion carries at the end of
				// the object.
				jsonStringer.key("checktime");
				jsonStringer.value(beans.get(i).getRowversion());

				jsonStringer.key("lon");
				jsonStringer.value(beans.get(i).getLon());

				jsonStringer.key("lat");
				jsonStringer.value(beans.get(i).getLat());

				jsonStringer.key("checktype");
				jsonStringer.value(beans.get(i).getCheckType());

				jsonStringer.key("gpstype");
				jsonStringer.value(beans.get(i).getGpsType());

				jsonStringer.key("image");
				jsonStringer.value(beans.get(i).getImage());

				jsonStringer.key("rowversion");
				jsonStringer.value(beans.get(i).getRowversion());

				jsonStringer.endObject();

			}
			jsonStringer.endArray();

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
	 * Builds the visit-plan completion request under cmd 70002. Its only payload is the rowversion
	 * string passed in, which is sent unchanged.
	 */
	public static String getVPCompletionJson_Request(String uid,
			String rowversion, RequestCommon requestComm) {
		JSONStringer jsonStringer = null;

		try {

			jsonStringer = new JSONStringer();
			jsonStringer.object();

			setCommonJsonRequestStr(jsonStringer, requestComm);

			jsonStringer.key("cmd");
			jsonStringer.value(70002L);

			jsonStringer.key("uid");
			jsonStringer.value(uid);

			jsonStringer.key("body");
			jsonStringer.object();

			jsonStringer.key("data");
			jsonStringer.object();

			jsonStringer.key("rowversion");
			jsonStringer.value(rowversion);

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
	 * Builds the product list request under cmd 140001. The request date and sell type are passed
	 * through as strings, and no format check is made here.
	 */
	public static String getMPDProductJson_Request(String uid,
			String requestdate, String sellType, RequestCommon requestComm) {
		JSONStringer jsonStringer = null;

		try {

			jsonStringer = new JSONStringer();
			jsonStringer.object();

			setCommonJsonRequestStr(jsonStringer, requestComm);

			jsonStringer.key("cmd");
			jsonStringer.value(140001L);

			jsonStringer.key("uid");
			jsonStringer.value(uid);

			jsonStringer.key("body");
			jsonStringer.object();

			jsonStringer.key("data");
			jsonStringer.object();

			jsonStringer.key("requestdate");// 请求日期
			jsonStringer.value(requestdate);

			jsonStringer.key("selltype");// 售卖单位
			jsonStringer.value(sellType);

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
	 * Builds the sales volume request under cmd 140002. pids is a single string and is written as
	 * given; it is not split or turned into an array.
	 */
	public static String getMPDProductSalesVolumeJson_Request(String uid,
			String requestdate, String sellType, String pids,
			String reporttype, RequestCommon requestComm) {
		JSONStringer jsonStringer = null;

		try {

			jsonStringer = new JSONStringer();
			jsonStringer.object();

			setCommonJsonRequestStr(jsonStringer, requestComm);

			jsonStringer.key("cmd");
			jsonStringer.value(140002L);

			jsonStringer.key("uid");
			jsonStringer.value(uid);

			jsonStringer.key("body");
			jsonStringer.object();

			jsonStringer.key("data");
			jsonStringer.object();

			jsonStringer.key("requestdate");// 请求日期
			jsonStringer.value(requestdate);

			jsonStringer.key("selltype");// 售卖单位
			jsonStringer.value(sellType);

			jsonStringer.key("pids");// 请求产品id
			jsonStringer.value(pids);

			jsonStringer.key("reporttype");// 销量报表类别
			jsonStringer.value(reporttype);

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
	 * Sends one block of a chunked file upload under cmd 35002, with ver fixed at "v1.1". The
	 * caller supplies the block's offset (startpos), its size (blocksize) and its content, while
	 * filename, filesize, filetype and filedesc describe the whole file.
	 */
	public static String getPSIUploadOutletImageFleJson_Request(String uid,
			String filename, int filesize, String filetype, String filedesc,
			String fileshareid, int startpos, int blocksize, String content,
			RequestCommon requestComm) {
		JSONStringer jsonStringer = null;

		try {

			jsonStringer = new JSONStringer();
			jsonStringer.object();

			setCommonJsonRequestStr(jsonStringer, "v1.1", requestComm);
			jsonStringer.key("cmd");
			jsonStringer.value(35002L);// 上传门店图片

			jsonStringer.key("uid");
			jsonStringer.value(uid);

			jsonStringer.key("body");
			jsonStringer.object();

			jsonStringer.key("data");
			jsonStringer.object();

			jsonStringer.key("filename");// 文件名称
			// The name sent joins the base name and the type with a dot: filename "shop01" and
			// filetype "jpg" become "shop01.jpg". filetype is also sent on its own below.
			jsonStringer.value(filename + "." + filetype);

			jsonStringer.key("filesize");// 文件尺寸
			jsonStringer.value(filesize);

			jsonStringer.key("filetype");// 文件类型
			jsonStringer.value(filetype);

			jsonStringer.key("filedesc");// 文件描述
			jsonStringer.value(filedesc);

			jsonStringer.key("fileshareid");// 文件共享ID，第一次上传为空字符串，第二次上传时，使用返回的该ID
			// A null fileshareid is written as an empty string, so the key is always present with
			// a string value.
			if (fileshareid != null)
				jsonStringer.value(fileshareid);
			else
				jsonStringer.value("");

			jsonStringer.key("startpos");// 开始位置
			// startpos, blocksize and filesize are ints, so they are written as JSON numbers, not
			// strings.
			jsonStringer.value(startpos);

			jsonStringer.key("blocksize");// 文件分块大小
			jsonStringer.value(blocksize);

			jsonStringer.key("content");// 文件内容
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
	 * Builds the quiz form download request under cmd 190005, keyed by quizcode. The caller's
	 * rowversion is sent unchanged.
	 */
	public static String getDownloadQuizFormJson_Request(String uid,
			String quizcode, String rowversion, RequestCommon requestComm) {
		JSONStringer jsonStringer = null;

		try {

			jsonStringer = new JSONStringer();
			jsonStringer.object();

			setCommonJsonRequestStr(jsonStringer, requestComm);
			jsonStringer.key("cmd");
			jsonStringer.value(190005L);

			jsonStringer.key("uid");
			jsonStringer.value(uid);

			jsonStringer.key("body");
			jsonStringer.object();

			jsonStringer.key("data");
			jsonStringer.object();

			jsonStringer.key("quizcode");
			jsonStringer.value(quizcode);

			jsonStringer.key("rowversion");
			jsonStringer.value(rowversion);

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
	 * Builds a quiz submission under cmd 190006. data holds two sibling objects: dynamicform,
	 * which describes the form, and quizdata, which is laid out like the single check-object
	 * submit. beans must be non-empty because the quizdata header fields come from beans.get(0).
	 */
	public static String getSubmitQuizFormJson_Request(String uid,
			MPQ_DynamicFormBean form,
			ArrayList<MPC_CheckObjectResultBean> beans, RequestCommon requestComm) {

		JSONStringer jsonStringer = null;

		try {

			jsonStringer = new JSONStringer();
			jsonStringer.object();

			// Uses requestComm's version, whereas the cmd 60002 submits choose between "v1.1" and
			// "v1.2" by tenant.
			setCommonJsonRequestStr(jsonStringer, requestComm);
			jsonStringer.key("cmd");
			jsonStringer.value(190006L);

			jsonStringer.key("uid");
			jsonStringer.value(uid);

			jsonStringer.key("body");
			jsonStringer.object();

			jsonStringer.key("data");
			jsonStringer.object();

			jsonStringer.key("dynamicform");
			jsonStringer.object();

			jsonStringer.key("formid");
			jsonStringer.value(form.getFormId());

			jsonStringer.key("formname");
			jsonStringer.value(form.getFormName());

			jsonStringer.key("formprops");
			// formprops is converted to a JSONArray and embedded as nested JSON. A JSONException
			// from this conversion stops the build before quizdata is written.
			JSONArray props = new JSONArray(form.getFormprops());
			jsonStringer.value(props);

			jsonStringer.key("rowversion");
			jsonStringer.value(form.getFormrowversion());

			// Closes dynamicform so that quizdata becomes its sibling inside data rather than a
			// member of it.
			jsonStringer.endObject();

			jsonStringer.key("quizdata");
			jsonStringer.object();

			jsonStringer.key("destinationcode");
			jsonStringer.value(beans.get(0).getDestinationCode());

			jsonStringer.key("destinationid");
			jsonStringer.value(beans.get(0).getDestinationId());

			jsonStringer.key("checkformid");
			jsonStringer.value(beans.get(0).getCheckFormId());

			jsonStringer.key("vpstartdate");
			jsonStringer.value(beans.get(0).getVpStartDate());

			jsonStringer.key("vpenddate");
			jsonStringer.value(beans.get(0).getVpEndDate());

			jsonStringer.key("submittime");
			jsonStringer.value(OFUtils.getCurrentDateTime());

			jsonStringer.key("objlist");
			jsonStringer.array();
			for (int i = 0; i < beans.size(); i++) {

				jsonStringer.object();

				jsonStringer.key("objpath");
				jsonStringer.value(beans.get(i).getObjPath());

				jsonStringer.key("checkitemlist");
				JSONArray object = new JSONArray(beans.get(i)
						.getCheckItemList());

				jsonStringer.value(object);

				jsonStringer.key("rowversion");
				jsonStringer.value(beans.get(i).getRowversion());

				jsonStringer.key("score");
				jsonStringer.value(beans.get(i).getScore());

				jsonStringer.endObject();

			}
			// The closing order from here is objlist, quizdata, data, body, root, which gives
			// data:{dynamicform:{...}, quizdata:{..., objlist:[...]}}.
			jsonStringer.endArray();
			jsonStringer.endObject();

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
	 * Builds the user list download request under cmd 300007. The given date is its only payload.
	 */
	public static String getMPDownloadUserListJson_Request(String uid,
			String date, RequestCommon requestComm) {
		JSONStringer jsonStringer = null;

		try {

			jsonStringer = new JSONStringer();
			jsonStringer.object();

			setCommonJsonRequestStr(jsonStringer, requestComm);
			
			jsonStringer.key("cmd");
			jsonStringer.value(300007L);

			jsonStringer.key("uid");
			jsonStringer.value(uid);

			jsonStringer.key("body");
			jsonStringer.object();

			jsonStringer.key("data");
			jsonStringer.object();

			jsonStringer.key("date");
			jsonStringer.value(date);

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
	 * 下载Check form group
	 * 
	 * @param uid
	 * @param destinationBean
	 * @param requestComm
	 * @return
	 */
	public static String getMPDownloadCheckFormGroupJson_Request(String uid,
			VP_DestinationBean destinationBean, RequestCommon requestComm) {

		// Builds the check form group download request under cmd 300008, using requestComm's
		// version. The data payload matches the one sent for cmd 60001, with rowversion fixed at
		// "0".
		JSONStringer jsonStringer = null;
		try {
			jsonStringer = new JSONStringer();
			jsonStringer.object();

			setCommonJsonRequestStr(jsonStringer, requestComm);
			jsonStringer.key("cmd");
			jsonStringer.value(300008L);

			jsonStringer.key("uid");
			jsonStringer.value(uid);

			jsonStringer.key("body");
			jsonStringer.object();

			jsonStringer.key("data");
			jsonStringer.object();

			jsonStringer.key("destinationcode");
			jsonStringer.value(destinationBean.getDestinationCode());

			jsonStringer.key("rowversion");
			jsonStringer.value("0");

			jsonStringer.key("destinationid");
			jsonStringer.value(destinationBean.getDestinationId());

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
	 * 提交打标签File
	 * 
	 * @param uid
	 * @param beans
	 * @param requestComm
	 * @return
	 */
	public static String getMPSubmitCheckObjectResultJson_Request(String uid,
			ArrayList<MPC_CheckObjectResultBean> beans,
			RequestCommon requestComm) {

		// Submits one destination's check-object results under cmd 300009, using requestComm's
		// version. Like the cmd 60002 submit, it reads the header fields from beans.get(0) only,
		// so the list must be non-empty; it also sends destinationname.
		JSONStringer jsonStringer = null;
		try {
			jsonStringer = new JSONStringer();
			jsonStringer.object();

			setCommonJsonRequestStr(jsonStringer, requestComm);

			jsonStringer.key("cmd");
			jsonStringer.value(300009L);

			jsonStringer.key("uid");
			jsonStringer.value(uid);

			jsonStringer.key("body");
			jsonStringer.object();

			jsonStringer.key("data");
			jsonStringer.array();

			jsonStringer.object();
			jsonStringer.key("destinationcode");
			jsonStringer.value(beans.get(0).getDestinationCode());
			
			jsonStringer.key("destinationname");
			jsonStringer.value(beans.get(0).getDestinationName());
			
			
			jsonStringer.key("destinationid");
			jsonStringer.value(beans.get(0).getDestinationId());

			jsonStringer.key("checkformid");
			jsonStringer.value(beans.get(0).getCheckFormId());

			jsonStringer.key("vpstartdate");
			jsonStringer.value(beans.get(0).getVpStartDate());

			jsonStringer.key("vpenddate");
			jsonStringer.value(beans.get(0).getVpEndDate());

			jsonStringer.key("submittime");
			jsonStringer.value(OFUtils.getCurrentDateTime());

			jsonStringer.key("objlist");
			jsonStringer.array();
			for (int i = 0; i < beans.size(); i++) {

				jsonStringer.object();

				jsonStringer.key("objpath");
				jsonStringer.value(beans.get(i).getObjPath());

				jsonStringer.key("checkitemlist");
				JSONArray object = new JSONArray(beans.get(i)
						.getCheckItemList());

				jsonStringer.value(object);

				jsonStringer.key("rowversion");
				jsonStringer.value(beans.get(i).getRowversion());

				jsonStringer.key("score");
				jsonStringer.value(beans.get(i).getScore());

				jsonStringer.endObject();

			}
			jsonStringer.endArray();
			jsonStringer.endObject();
			// Closes the single-element data array after objlist and its entry have been closed;
			// body and the root follow.
			jsonStringer.endArray();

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
	 * 一周内批量提交只包含一次的打标签数据，每天批量提交包含它所依赖的一周所有上包含的数据
	 * 
	 * @param uid
	 * @param checkObjectBatchResultBeans
	 * @param requestComm
	 * @return
	 */
	public static String getMPSubmitCheckObjectBatchResultJson_Request(String uid,
			ArrayList<MPC_CheckObjectBatchResultBean> checkObjectBatchResultBeans,
			RequestCommon requestComm) {

		// Batch submit that shares cmd 300009 with the single method above, so data has the same
		// layout whether it holds one entry or many. Each entry adds destinationname to the 60002
		// batch layout and takes its own submittime.
		JSONStringer jsonStringer = null;
		try {
			jsonStringer = new JSONStringer();
			jsonStringer.object();

			setCommonJsonRequestStr(jsonStringer, requestComm);

			jsonStringer.key("cmd");
			jsonStringer.value(300009L);

			jsonStringer.key("uid");
			jsonStringer.value(uid);

			jsonStringer.key("body");
			jsonStringer.object();

			jsonStringer.key("data");
			jsonStringer.array();

			for (int j = 0; j < checkObjectBatchResultBeans.size(); j++) {
				jsonStringer.object();
				jsonStringer.key("destinationcode");
				jsonStringer
						.value(checkObjectBatchResultBeans.get(j)
								.getDestinationCode());

				jsonStringer.key("destinationname");
				jsonStringer
						.value(checkObjectBatchResultBeans.get(j)
								.getDestinationName());
				
				jsonStringer.key("destinationid");
				jsonStringer.value(checkObjectBatchResultBeans.get(j)
						.getDestinationId());

				jsonStringer.key("checkformid");
				jsonStringer.value(checkObjectBatchResultBeans.get(j)
						.getCheckFormId());

				jsonStringer.key("vpstartdate");
				jsonStringer.value(checkObjectBatchResultBeans.get(j)
						.getVpStartDate());

				jsonStringer.key("vpenddate");
				jsonStringer.value(checkObjectBatchResultBeans.get(j)
						.getVpEndDate());

				jsonStringer.key("submittime");
				jsonStringer.value(OFUtils.getCurrentDateTime());

				jsonStringer.key("objlist");
				jsonStringer.array();
				// Each destination's objlist is built from its own getOjblist(). An empty inner
				// list gives "objlist":[], and a null one throws NullPointerException at size().
				for (int i = 0; i < checkObjectBatchResultBeans.get(j)
						.getOjblist().size(); i++) {

					jsonStringer.object();

					jsonStringer.key("objpath");
					jsonStringer.value(checkObjectBatchResultBeans.get(j)
							.getOjblist().get(i).getObjPath());

					jsonStringer.key("checkitemlist");

					JSONArray object = new JSONArray(checkObjectBatchResultBeans
							.get(j).getOjblist().get(i).getCheckItemList());

					jsonStringer.value(object);

					jsonStringer.key("rowversion");
					jsonStringer.value(checkObjectBatchResultBeans.get(j)
							.getOjblist().get(i).getRowversion());

					jsonStringer.key("score");
					jsonStringer.value(checkObjectBatchResultBeans.get(j)
							.getOjblist().get(i).getScore());

					jsonStringer.endObject();

				}
				jsonStringer.endArray();
				jsonStringer.endObject();
			}
			// Closes data after the last destination. With no batch beans the request is still
			// built, with "data":[].
			jsonStringer.endArray();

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
