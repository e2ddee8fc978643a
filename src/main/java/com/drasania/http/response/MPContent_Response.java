/*
 * Turns raw HTTP response bytes into model objects and status flags for an Android app. Each
 * parser decodes the bytes as UTF-8 JSON and copies the "st" and "msg" fields into the static
 * HttpMsg.response_st and HttpMsg.response_msg. It reads "body" only when st equals "0". Callers
 * learn the outcome from HttpMsg after each call, and must read it before the next parser runs,
 * because every parser first clears both fields to null. Exceptions are caught and logged inside
 * each method, so a caller gets null, false, an empty list or a partly filled list instead of an
 * exception. handleTimeoutandLockout is separate: it closes an Activity with result code 999 for
 * status codes "-1" and "-2".
 */
package com.drasania.http.response;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.drasania.http.HttpMsg;
import com.drasania.model.CustomerContactRecordModel;
import com.drasania.model.CustomerModel;
import com.drasania.model.CustomerWorkRecordModel;
import com.drasania.model.DictionaryDataModel;
import com.drasania.model.DynamicItemBean;
import com.drasania.model.EventModel;
import com.drasania.model.LeaveInfoBean;
import com.drasania.model.OriginalDataModel;
import com.drasania.model.OutletModel;
import com.drasania.model.ProductModel;
import com.drasania.model.ProfitModel;
import com.drasania.model.ProfitProportyModel;
import com.drasania.model.SalesmanModel;
import com.drasania.model.SignedRecordModel;
import com.drasania.model.SubLeavelModel;
import com.drasania.utils.DynamicItemHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds only static methods and no fields. The state these methods share lives in HttpMsg, so
 * results from one call can be overwritten by the next.
 */
public class MPContent_Response {

	/**
	 * Returns true only for status "-1" or "-2". In both cases ctx is finished with result code
	 * 999, and statusmsg is placed in the result Intent under the extra "msg". A null statuscode
	 * or any other value returns false and leaves the activity running. Both codes take the same
	 * path, so the activity that started ctx for a result sees 999 either way and can read the
	 * message from the extra.
	 */
	public static Boolean handleTimeoutandLockout(Activity ctx,
			String statuscode, String statusmsg) {
		Boolean isHandled = false;
		// The Intent is built before the status is checked. It only reaches the system when one of
		// the two branches calls setResult.
		Intent intent = new Intent();
		if (statuscode != null && statuscode.equals("-1")) {
			intent.putExtra("msg", statusmsg);
			// setResult is called before finish, so the result is attached when the activity
			// closes and delivered to whichever activity started it for a result.
			ctx.setResult(999, intent);
			ctx.finish();
			isHandled = true;
		} else if (statuscode != null && statuscode.equals("-2")) {
			intent.putExtra("msg", statusmsg);
			ctx.setResult(999, intent);
			ctx.finish();
			isHandled = true;
		}
		return isHandled;
	}

	/**
	 * Builds a flat list for a dynamic form. Element 0 is a header entry that packs formid,
	 * formname and rowversion into the key, label and value slots. The entries DynamicItemHelper
	 * derives from "formprops" follow it. Returns null when the bytes are null, when st is not
	 * "0", or when a failure happens before the list is created.
	 */
	public static ArrayList<DynamicItemBean> parseDownloadDynamicitemFormResponseFromJson(
			byte[] httpResponse) {
		// Both status fields are cleared first, so a null response or a parse failure before "st"
		// is read leaves them null rather than showing the previous call's status.
		HttpMsg.response_msg = null;
		HttpMsg.response_st = null;

		ArrayList<DynamicItemBean> myList = null;
		if (httpResponse != null) {
			try {
				// The whole response is decoded as UTF-8. The checked encoding exception the
				// String constructor declares is absorbed by the catch below, like any JSON error.
				String jsonStr = new String(httpResponse, "UTF-8");
				JSONObject jsonObject = new JSONObject(jsonStr);
				// getString throws if "st" is missing, which jumps to the catch with both HttpMsg
				// fields still null. If "st" is present but "msg" is not, response_st is set and
				// response_msg stays null.
				String st = jsonObject.getString("st");
				HttpMsg.response_st = st;
				HttpMsg.response_msg = jsonObject.getString("msg");

				// A non-zero status returns null. The caller reads HttpMsg.response_msg to learn
				// why.
				if (!"0".equals(st)) {
					return myList;
				}

				JSONObject bodyObject = jsonObject.getJSONObject("body");
				JSONObject bodyObject_data = bodyObject.getJSONObject("data");

				// The list exists before the header fields are read. If formid, formname or
				// rowversion is missing, the method returns an empty list instead of null.
				myList = new ArrayList<DynamicItemBean>();
				// The header is a DynamicItemBean reused as a carrier. After a full parse, index 0
				// holds the form identity and the form properties start at index 1.
				DynamicItemBean formid = new DynamicItemBean();
				formid.setPropkey(bodyObject_data.getString("formid"));
				formid.setProplabel(bodyObject_data.getString("formname"));
				formid.setPropvalue(bodyObject_data.getString("rowversion"));
				myList.add(formid);

				// "formprops" must be present as an array, or the catch returns the list holding
				// only the header.
				JSONArray bodyArray_datas = bodyObject_data
						.getJSONArray("formprops");
				int nums = bodyArray_datas.length();
				if (nums > 0) {
					// The array is serialized back to a string because getCheckItemBeans takes
					// text. Its output is passed through getMenuList and appended after the
					// header. An empty formprops array leaves the header as the only element.
					myList.addAll(DynamicItemHelper.getMenuList(DynamicItemHelper
							.getCheckItemBeans(bodyArray_datas.toString())));
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return myList;
	}

	/**
	 * Gives no return value. Success or failure is visible only through HttpMsg.response_st ("0"
	 * means success) and HttpMsg.response_msg.
	 */
	public static void parseSubmitDynamicitemFormResponseFromJson(
			byte[] httpResponse) {
		HttpMsg.response_msg = null;
		HttpMsg.response_st = null;
		if (httpResponse != null) {
			try {
				String jsonStr = new String(httpResponse, "UTF-8");
				JSONObject jsonObject = new JSONObject(jsonStr);
				String st = jsonObject.getString("st");
				HttpMsg.response_st = st;
				HttpMsg.response_msg = jsonObject.getString("msg");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads body.data as an array of records with id, amount, createdate and status. An empty
	 * array leaves the result null, just like a failure, so callers tell "no rows" from "error" by
	 * checking HttpMsg.response_st.
	 */
	public static ArrayList<OriginalDataModel> parseOriginalCustomerListResponseFromJson(
			byte[] httpResponse) {
		HttpMsg.response_msg = null;
		HttpMsg.response_st = null;

		ArrayList<OriginalDataModel> myList = null;
		if (httpResponse != null) {
			try {
				String jsonStr = new String(httpResponse, "UTF-8");
				JSONObject jsonObject = new JSONObject(jsonStr);
				String st = jsonObject.getString("st");
				HttpMsg.response_st = st;
				HttpMsg.response_msg = jsonObject.getString("msg");

				if (!"0".equals(st)) {
					return myList;
				}

				JSONObject bodyObject = jsonObject.getJSONObject("body");
				JSONArray bodyArray_data = bodyObject.getJSONArray("data");

				// Only a non-empty array creates the list. With data [] the method returns null
				// even though st was "0".
				if (bodyArray_data != null && bodyArray_data.length() > 0) {
					myList = new ArrayList<OriginalDataModel>();

					for (int i = 0; i < bodyArray_data.length(); i++) {
						OriginalDataModel obj = new OriginalDataModel();
						// Each record is fetched again with getJSONObject(i) for every field.
						// getInt accepts numbers or numeric strings. A missing or non-numeric id,
						// amount or status throws, and the rows parsed so far are returned.
						obj.setId(bodyArray_data.getJSONObject(i)
								.getInt("id"));
						obj.setAmount(bodyArray_data.getJSONObject(i)
								.getInt("amount"));
						obj.setCreatedate(bodyArray_data.getJSONObject(i)
								.getString("createdate"));
						obj.setStatus(bodyArray_data.getJSONObject(i)
								.getInt("status"));

						myList.add(obj);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return myList;
	}

	/**
	 * Reports its outcome only through HttpMsg. A malformed body after a valid "st" still leaves
	 * response_st set.
	 */
	public static void parseUploadOriginalCustomerDateResponseFromJson(
			byte[] httpResponse) {
		HttpMsg.response_msg = null;
		HttpMsg.response_st = null;

		if (httpResponse != null) {
			try {
				String jsonStr = new String(httpResponse, "UTF-8");
				JSONObject jsonObject = new JSONObject(jsonStr);
				String st = jsonObject.getString("st");
				HttpMsg.response_st = st;
				HttpMsg.response_msg = jsonObject.getString("msg");

				if (!"0".equals(st)) {
					return;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Maps body.data records to CustomerModel. customerid, phone, name and gender are required.
	 * Every other field falls back to "" or 0 when absent. Returns null on a non-zero status, an
	 * empty array or an early failure.
	 */
	public static ArrayList<CustomerModel> parsePossibleCustomerListResponseFromJson(
			byte[] httpResponse) {
		HttpMsg.response_msg = null;
		HttpMsg.response_st = null;

		ArrayList<CustomerModel> myList = null;
		if (httpResponse != null) {
			try {
				String jsonStr = new String(httpResponse, "UTF-8");
				JSONObject jsonObject = new JSONObject(jsonStr);
				String st = jsonObject.getString("st");
				HttpMsg.response_st = st;
				HttpMsg.response_msg = jsonObject.getString("msg");

				if (!"0".equals(st)) {
					return myList;
				}

				JSONObject bodyObject = jsonObject.getJSONObject("body");
				JSONArray bodyArray_data = bodyObject.getJSONArray("data");

				if (bodyArray_data != null && bodyArray_data.length() > 0) {
					myList = new ArrayList<CustomerModel>();

					for (int i = 0; i < bodyArray_data.length(); i++) {
						CustomerModel obj = new CustomerModel();
						// The record is fetched once and reused, so each field read works on the
						// same JSONObject.
						JSONObject jsonObj = bodyArray_data.getJSONObject(i);
						// customerid is read as a string and parsed with Integer.parseInt, so it
						// must hold a plain decimal int. For example "42" gives 42, while "42.0"
						// throws NumberFormatException. The generic catch absorbs that and returns
						// the rows parsed before it.
						obj.setId(Integer.parseInt(jsonObj
								.getString("customerid")));
						obj.setMobilePhone(jsonObj.getString("phone"));
						obj.setPhoneNumber(jsonObj.optString("tel", ""));
						obj.setName(jsonObj.getString("name"));
						obj.setIdentityno(jsonObj.optString("identityno", ""));
						// gender is required and must be numeric. A record without it stops the
						// loop, and the list keeps only the earlier customers.
						obj.setSex(jsonObj.getInt("gender"));
						obj.setEmail(jsonObj.optString("email", ""));
						obj.setAgency(jsonObj.optString("agency", ""));
						obj.setAddress(jsonObj.optString("address", ""));
						// Codes such as contactstate, marketing and priority default to 0 and
						// their display names to "", so a partial record still produces a model.
						obj.setContactstate(jsonObj.optInt("contactstate", 0));
						obj.setContactstateName(jsonObj.optString("contactstateName", ""));
						obj.setMarketing(jsonObj.optInt("marketing", 0));
						obj.setMarketingName(jsonObj.optString("marketingName", ""));
						obj.setPriority(jsonObj.optInt("priority", 0));
						obj.setPriorityName(jsonObj.optString("priorityName", ""));
						obj.setUser_id(jsonObj.optInt("user_id", 0));
						myList.add(obj);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return myList;
	}

	/**
	 * Each record needs both "remark" and "createdate" as strings. The first record missing either
	 * ends parsing, and the earlier records are returned.
	 */
	public static ArrayList<CustomerContactRecordModel> parsePossibleCustomerContactRecordsResponseFromJson(
			byte[] httpResponse) {
		HttpMsg.response_msg = null;
		HttpMsg.response_st = null;

		ArrayList<CustomerContactRecordModel> myList = null;
		if (httpResponse != null) {
			try {
				String jsonStr = new String(httpResponse, "UTF-8");
				JSONObject jsonObject = new JSONObject(jsonStr);
				String st = jsonObject.getString("st");
				HttpMsg.response_st = st;
				HttpMsg.response_msg = jsonObject.getString("msg");

				if (!"0".equals(st)) {
					return myList;
				}

				JSONObject bodyObject = jsonObject.getJSONObject("body");
				JSONArray bodyArray_data = bodyObject.getJSONArray("data");

				if (bodyArray_data != null && bodyArray_data.length() > 0) {
					myList = new ArrayList<CustomerContactRecordModel>();

					for (int i = 0; i < bodyArray_data.length(); i++) {
						CustomerContactRecordModel obj = new CustomerContactRecordModel();
						obj.setRemark(bodyArray_data.getJSONObject(i).getString("remark"));
						obj.setCreateDate(bodyArray_data.getJSONObject(i).getString("createdate"));
						myList.add(obj);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return myList;
	}

	/**
	 * Returns true only when the bytes parse and st is "0". Null bytes, a non-zero status and
	 * malformed JSON all return false. HttpMsg.response_msg carries the server's text when one was
	 * read.
	 */
	public static boolean parseAddPossibleCustomerFormResponseFromJson(
			byte[] httpResponse) {
		HttpMsg.response_msg = null;
		HttpMsg.response_st = null;

		boolean flag = false;
		if (httpResponse != null) {
			try {
				String jsonStr = new String(httpResponse, "UTF-8");
				JSONObject jsonObject = new JSONObject(jsonStr);
				String st = jsonObject.getString("st");
				HttpMsg.response_st = st;
				HttpMsg.response_msg = jsonObject.getString("msg");

				if (!"0".equals(st)) {
					return flag;
				}

				// Reaching this line means st was "0". No body content is needed for success.
				flag = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return flag;
	}

	/**
	 * Updates only HttpMsg. The caller checks response_st for "0".
	 */
	public static void parseUpdatePossibleCustomerFormResponseFromJson(
			byte[] httpResponse) {
		HttpMsg.response_msg = null;
		HttpMsg.response_st = null;
		if (httpResponse != null) {
			try {
				String jsonStr = new String(httpResponse, "UTF-8");
				JSONObject jsonObject = new JSONObject(jsonStr);
				String st = jsonObject.getString("st");
				HttpMsg.response_st = st;
				HttpMsg.response_msg = jsonObject.getString("msg");

				if (!"0".equals(st)) {
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Updates only HttpMsg. A missing "st" leaves both fields null, which a caller comparing
	 * against "0" treats as failure.
	 */
	public static void parseDeletePossibleCustomerResponseFromJson(
			byte[] httpResponse) {
		HttpMsg.response_msg = null;
		HttpMsg.response_st = null;

		if (httpResponse != null) {
			try {
				String jsonStr = new String(httpResponse, "UTF-8");
				JSONObject jsonObject = new JSONObject(jsonStr);
				String st = jsonObject.getString("st");
				HttpMsg.response_st = st;
				HttpMsg.response_msg = jsonObject.getString("msg");

				if (!"0".equals(st)) {
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Same shape as the possible-customer parser, but customerid is read with getInt, which takes
	 * a JSON number or a numeric string. The invitation and interview counts, level, products,
	 * remark and last-product fields are optional, with "" or 0 defaults.
	 */
	public static ArrayList<CustomerModel> parseObjectiveCustomerListResponseFromJson(
			byte[] httpResponse) {
		HttpMsg.response_msg = null;
		HttpMsg.response_st = null;

		ArrayList<CustomerModel> myList = null;
		if (httpResponse != null) {
			try {
				String jsonStr = new String(httpResponse, "UTF-8");
				JSONObject jsonObject = new JSONObject(jsonStr);
				String st = jsonObject.getString("st");
				HttpMsg.response_st = st;
				HttpMsg.response_msg = jsonObject.getString("msg");

				if (!"0".equals(st)) {
					return myList;
				}

				JSONObject bodyObject = jsonObject.getJSONObject("body");
				JSONArray bodyArray_data = bodyObject.getJSONArray("data");

				if (bodyArray_data != null && bodyArray_data.length() > 0) {
					myList = new ArrayList<CustomerModel>();

					for (int i = 0; i < bodyArray_data.length(); i++) {
						CustomerModel obj = new CustomerModel();
						JSONObject jsonObj = bodyArray_data.getJSONObject(i);
						obj.setId(jsonObj.getInt("customerid"));
						obj.setMobilePhone(jsonObj.getString("phone"));
						obj.setPhoneNumber(jsonObj.optString("tel", ""));
						obj.setName(jsonObj.getString("name"));
						obj.setIdentityno(jsonObj.optString("identityno", ""));
						obj.setSex(jsonObj.getInt("gender"));
						obj.setEmail(jsonObj.optString("email", ""));
						obj.setAgency(jsonObj.optString("agency", ""));
						obj.setAddress(jsonObj.optString("address", ""));
						// The JSON key is "invitedSum" while the setter is setInviteSum. Renaming
						// either side breaks the mapping silently, because optInt just returns 0.
						obj.setInviteSum(jsonObj.optInt("invitedSum", 0));
						obj.setInterviewSum(jsonObj.optInt("interviewSum", 0));
						obj.setFinishedStepName(jsonObj.optString("finishedStepName", ""));
						obj.setLevelId(jsonObj.optInt("levelId", 0));
						obj.setLevelName(jsonObj.optString("levelName", ""));
						obj.setProduct(jsonObj.optString("products", ""));
						obj.setRemark(jsonObj.optString("remark", ""));
						obj.setUser_id(jsonObj.optInt("user_id", 0));
						obj.setLastInvitedProducts(jsonObj.optString("lastInvitedProducts", ""));
						obj.setLastInterviewProducts(jsonObj.optString("lastInterviewProducts", ""));
						myList.add(obj);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return myList;
	}

	/**
	 * Records the status in HttpMsg only.
	 */
	public static void parseDeleteObjectiveCustomerResponseFromJson(
			byte[] httpResponse) {
		HttpMsg.response_msg = null;
		HttpMsg.response_st = null;

		if (httpResponse != null) {
			try {
				String jsonStr = new String(httpResponse, "UTF-8");
				JSONObject jsonObject = new JSONObject(jsonStr);
				String st = jsonObject.getString("st");
				HttpMsg.response_st = st;
				HttpMsg.response_msg = jsonObject.getString("msg");

				if (!"0".equals(st)) {
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Flattens grouped dictionary data into one list. Each element of body.data carries a
	 * "datakey" and a "datalist" array, and every datalist item becomes one DictionaryDataModel
	 * tagged with that key as its group. For example, two groups where the first lists two items
	 * and the second lists none give two models, both with the first group's key.
	 */
	public static ArrayList<DictionaryDataModel> parseDownloadDictionaryDataListResponseFromJson(
			byte[] httpResponse) {
		HttpMsg.response_msg = null;
		HttpMsg.response_st = null;

		ArrayList<DictionaryDataModel> myList = null;
		if (httpResponse != null) {
			try {
				String jsonStr = new String(httpResponse, "UTF-8");
				JSONObject jsonObject = new JSONObject(jsonStr);
				String st = jsonObject.getString("st");
				HttpMsg.response_st = st;
				HttpMsg.response_msg = jsonObject.getString("msg");

				if (!"0".equals(st)) {
					// Returns null explicitly here. This matches leaving myList null.
					return null;
				}

				JSONObject bodyObject = jsonObject.getJSONObject("body");
				JSONArray bodyObj_data = bodyObject.getJSONArray("data");

				// An empty data array leaves the result null. A non-empty data array whose
				// datalists are all empty returns an empty, non-null list.
				if (bodyObj_data.length() > 0) {
					myList = new ArrayList<DictionaryDataModel>();
					for (int i = 0; i < bodyObj_data.length(); i++) {
						JSONObject jobj = bodyObj_data.getJSONObject(i);
						// "datakey" and "datalist" are required in each group. A group missing
						// either aborts the rest, keeping only the models already added.
						String datakey = jobj.getString("datakey");

						JSONArray dataArray = jobj.getJSONArray("datalist");
						if (dataArray != null && dataArray.length() > 0) {
							for (int j = 0; j < dataArray.length(); j++) {
								JSONObject innerObj = dataArray.getJSONObject(j);
								DictionaryDataModel obj = new DictionaryDataModel();
								obj.setGroup(datakey);
								obj.setChildId(innerObj.getInt("id"));
								obj.setChildName(innerObj.getString("name"));
								obj.setUnit(innerObj.optString("unit", ""));
								// "index" is read as a string, and getString turns a numeric index
								// such as 3 into "3". "id" and "name" are required, while "unit"
								// and "highlight" default to "" and false.
								obj.setChildIndex(innerObj.getString("index"));
								obj.setHighlight(innerObj.optBoolean("highlight", false));
								myList.add(obj);
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return myList;
	}

	/**
	 * Saves the status of an invitation form submission in HttpMsg only.
	 */
	public static void parseSaveObjectiveCustomerInvitingFormResponseFromJson(
			byte[] httpResponse) {
		HttpMsg.response_msg = null;
		HttpMsg.response_st = null;

		if (httpResponse != null) {
			try {
				String jsonStr = new String(httpResponse, "UTF-8");
				JSONObject jsonObject = new JSONObject(jsonStr);
				String st = jsonObject.getString("st");
				HttpMsg.response_st = st;
				HttpMsg.response_msg = jsonObject.getString("msg");

				if (!"0".equals(st)) {
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Saves the status of an interview form submission in HttpMsg only.
	 */
	public static void parseSaveObjectiveCustomerInterviewFormResponseFromJson(
			byte[] httpResponse) {
		HttpMsg.response_msg = null;
		HttpMsg.response_st = null;

		if (httpResponse != null) {
			try {
				String jsonStr = new String(httpResponse, "UTF-8");
				JSONObject jsonObject = new JSONObject(jsonStr);
				String st = jsonObject.getString("st");
				HttpMsg.response_st = st;
				HttpMsg.response_msg = jsonObject.getString("msg");

				if (!"0".equals(st)) {
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Saves the status of an agreement form submission in HttpMsg only.
	 */
	public static void parseSaveObjectiveCustomerAgreementFormResponseFromJson(
			byte[] httpResponse) {
		HttpMsg.response_msg = null;
		HttpMsg.response_st = null;

		if (httpResponse != null) {
			try {
				String jsonStr = new String(httpResponse, "UTF-8");
				JSONObject jsonObject = new JSONObject(jsonStr);
				String st = jsonObject.getString("st");
				HttpMsg.response_st = st;
				HttpMsg.response_msg = jsonObject.getString("msg");

				if (!"0".equals(st)) {
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Like the objective-customer list, but also builds a purchased-products list for each
	 * customer. Each purchase is encoded as one string with the name and amount joined by "[OF]".
	 * Returns null on a non-zero status, an empty array or an early failure.
	 */
	public static ArrayList<CustomerModel> parseMembersListResponseFromJson(
			byte[] httpResponse) {
		HttpMsg.response_msg = null;
		HttpMsg.response_st = null;

		ArrayList<CustomerModel> myList = null;
		if (httpResponse != null) {
			try {
				String jsonStr = new String(httpResponse, "UTF-8");
				JSONObject jsonObject = new JSONObject(jsonStr);
				String st = jsonObject.getString("st");
				HttpMsg.response_st = st;
				HttpMsg.response_msg = jsonObject.getString("msg");

				if (!"0".equals(st)) {
					return null;
				}

				JSONObject bodyObject = jsonObject.getJSONObject("body");
				JSONArray bodyArray_data = bodyObject.getJSONArray("data");

				if (bodyArray_data != null && bodyArray_data.length() > 0) {
					myList = new ArrayList<CustomerModel>();

					for (int i = 0; i < bodyArray_data.length(); i++) {
						CustomerModel obj = new CustomerModel();
						JSONObject jsonObj = bodyArray_data.getJSONObject(i);

						obj.setId(jsonObj.getInt("customerid"));
						obj.setMobilePhone(jsonObj.getString("phone"));
						obj.setName(jsonObj.getString("name"));
						obj.setSex(jsonObj.getInt("gender"));
						obj.setEmail(jsonObj.optString("email", ""));
						obj.setIdentityno(jsonObj.optString("identityno", ""));
						obj.setAgency(jsonObj.optString("agency", ""));
						obj.setAddress(jsonObj.optString("address", ""));
						obj.setInviteSum(jsonObj.optInt("invitedSum", 0));
						obj.setInterviewSum(jsonObj.optInt("interviewSum", 0));
						obj.setPhoneNumber(jsonObj.optString("tel", ""));
						obj.setFinishedStepName(jsonObj.optString("finishedStepName", ""));

						obj.setLevelId(jsonObj.optInt("levelId", 0));
						obj.setLevelName(jsonObj.optString("levelName", ""));
						obj.setProduct(jsonObj.optString("products", ""));
						// A fresh list is made for every customer, so setPurchased never receives
						// null. It is empty when "purchased" is absent, JSON null or an empty
						// array.
						List<String> pList = new ArrayList<String>();
						// isNull is true both for a missing key and for an explicit JSON null, so
						// either case skips the array read that would otherwise throw.
						if (!jsonObj.isNull("purchased")) {
							JSONArray purchasedArray = jsonObj
									.getJSONArray("purchased");
							if (purchasedArray != null
									&& purchasedArray.length() > 0) {
								for (int j = 0; j < purchasedArray.length(); j++) {
									JSONObject pj = purchasedArray
											.getJSONObject(j);
									// The name and amount are joined with the literal "[OF]". For
									// example, name "Fund A" with amount 100 becomes "Fund
									// A[OF]100". A missing side becomes "", so a purchase with no
									// amount gives "Fund A[OF]". A consumer must split on the same
									// marker.
									pList.add(pj.optString("name", "") + "[OF]" + pj.optString("amount", ""));
								}
							}
						}
						obj.setPurchased(pList);
						obj.setUser_id(jsonObj.optInt("user_id", 0));
						obj.setLastInvitedProducts(jsonObj.optString("lastInvitedProducts", ""));
						obj.setLastInterviewProducts(jsonObj.optString("lastInterviewProducts", ""));
						myList.add(obj);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return myList;
	}

	/**
	 * Reads work records whose "worktype" decides which fields of the nested "detail" object are
	 * read. worktype, createTime, remark, clientlevel and detail are required for every record.
	 * Returns null on a non-zero status, an empty array or an early failure.
	 */
	public static ArrayList<CustomerWorkRecordModel> parseObjectiveCustomerWorkRecordsResponseFromJson(
			byte[] httpResponse) {
		HttpMsg.response_msg = null;
		HttpMsg.response_st = null;

		ArrayList<CustomerWorkRecordModel> myList = null;
		if (httpResponse != null) {
			try {
				String jsonStr = new String(httpResponse, "UTF-8");
				JSONObject jsonObject = new JSONObject(jsonStr);
				String st = jsonObject.getString("st");
				HttpMsg.response_st = st;
				HttpMsg.response_msg = jsonObject.getString("msg");

				if (!"0".equals(st)) {
					return null;
				}

				JSONObject bodyObject = jsonObject.getJSONObject("body");
				JSONArray bodyArray_data = bodyObject.getJSONArray("data");

				if (bodyArray_data != null && bodyArray_data.length() > 0) {
					myList = new ArrayList<CustomerWorkRecordModel>();

					for (int i = 0; i < bodyArray_data.length(); i++) {
						CustomerWorkRecordModel obj = new CustomerWorkRecordModel();
						int workType = bodyArray_data.getJSONObject(i).getInt(
								"worktype");
						obj.setWorktype(workType);
						obj.setCreateTime(bodyArray_data.getJSONObject(i)
								.getString("createTime"));
						obj.setRemark(bodyArray_data.getJSONObject(i)
								.getString("remark"));
						obj.setClientlevel(bodyArray_data.getJSONObject(i)
								.getString("clientlevel"));
						// "detail" is read before the type check, so a record without it throws
						// even when its worktype is outside 1 to 4.
						JSONObject detailObj = bodyArray_data.getJSONObject(i)
								.getJSONObject("detail");
						// worktype 1 reads invitestatus, wantedproduct and interviewTime.
						if (workType == 1) {
							int invitestatus = detailObj.getInt("invitestatus");
							obj.setInviteStatus(invitestatus);
							obj.setWantedproduct(detailObj.getString("wantedproduct"));
							obj.setInterviewTime(detailObj.getString("interviewTime"));
						} else if (workType == 2) {
							obj.setSource(detailObj.getInt("source"));
							obj.setWantedproduct(detailObj
									.getString("wantedproduct"));
							obj.setFinishedsteps(detailObj
									.getString("finishedsteps"));
						} else if (workType == 3) {
							obj.setAgreementProduct(detailObj.getString("product"));
							obj.setAgreementNo(detailObj.getString("agreementNo"));
							obj.setTotalPrice(detailObj.getDouble("totalPrice"));
							obj.setAgreementStartDay(detailObj.getString("agreementStartDay"));
							obj.setAgreementEndDay(detailObj.getString("agreementEndDay"));
						}else if (workType == 4) {		
							obj.setProspect(detailObj.getString("prospect"));
							obj.setManager(detailObj.getString("manager"));				
						}
						myList.add(obj);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return myList;
	}

	/**
	 * Records the status in HttpMsg only.
	 */
	public static void parseAddObjectiveCustomerResponseFromJson(
			byte[] httpResponse) {
		HttpMsg.response_msg = null;
		HttpMsg.response_st = null;

		if (httpResponse != null) {
			try {
				String jsonStr = new String(httpResponse, "UTF-8");
				JSONObject jsonObject = new JSONObject(jsonStr);
				String st = jsonObject.getString("st");
				HttpMsg.response_st = st;
				HttpMsg.response_msg = jsonObject.getString("msg");

				if (!"0".equals(st)) {
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Here body.data is an object, not an array. The records sit under its "salesman" key. Each
	 * needs id, name, account and amount, and any missing field ends parsing with the rows read so
	 * far.
	 */
	public static ArrayList<SalesmanModel> parseSalesmanListResponseFromJson(
			byte[] httpResponse) {
		HttpMsg.response_msg = null;
		HttpMsg.response_st = null;

		ArrayList<SalesmanModel> myList = null;
		if (httpResponse != null) {
			try {
				String jsonStr = new String(httpResponse, "UTF-8");
				JSONObject jsonObject = new JSONObject(jsonStr);
				String st = jsonObject.getString("st");
				HttpMsg.response_st = st;
				HttpMsg.response_msg = jsonObject.getString("msg");

				if (!"0".equals(st)) {
					return myList;
				}

				JSONObject bodyObject = jsonObject.getJSONObject("body");
				JSONArray bodyArray = bodyObject.getJSONObject("data")
						.getJSONArray("salesman");

				if (bodyArray != null && bodyArray.length() > 0) {
					myList = new ArrayList<SalesmanModel>();

					for (int i = 0; i < bodyArray.length(); i++) {
						SalesmanModel obj = new SalesmanModel();

						obj.setId(bodyArray.getJSONObject(i).getInt("id"));
						obj.setName(bodyArray.getJSONObject(i).getString("name"));
						obj.setAccount(bodyArray.getJSONObject(i).getString("account"));
						obj.setAmount(bodyArray.getJSONObject(i).getInt("amount"));

						myList.add(obj);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return myList;
	}

	/**
	 * Same shape and field rules as parseOriginalCustomerListResponseFromJson. An empty array also
	 * returns null.
	 */
	public static ArrayList<OriginalDataModel> parseUnderApprovalRecordsBySalesmanResponseFromJson(
			byte[] httpResponse) {
		HttpMsg.response_msg = null;
		HttpMsg.response_st = null;

		ArrayList<OriginalDataModel> myList = null;
		if (httpResponse != null) {
			try {
				String jsonStr = new String(httpResponse, "UTF-8");
				JSONObject jsonObject = new JSONObject(jsonStr);
				String st = jsonObject.getString("st");
				HttpMsg.response_st = st;
				HttpMsg.response_msg = jsonObject.getString("msg");

				if (!"0".equals(st)) {
					return myList;
				}

				JSONObject bodyObject = jsonObject.getJSONObject("body");
				JSONArray bodyArray_data = bodyObject.getJSONArray("data");

				if (bodyArray_data != null && bodyArray_data.length() > 0) {
					myList = new ArrayList<OriginalDataModel>();

					for (int i = 0; i < bodyArray_data.length(); i++) {
						OriginalDataModel obj = new OriginalDataModel();
						obj.setId(bodyArray_data.getJSONObject(i).getInt("id"));
						obj.setAmount(bodyArray_data.getJSONObject(i).getInt("amount"));
						obj.setStatus(bodyArray_data.getJSONObject(i).getInt("status"));
						obj.setCreatedate(bodyArray_data.getJSONObject(i).getString("createdate"));
						myList.add(obj);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return myList;
	}

	/**
	 * Records the status of an audit submission in HttpMsg only.
	 */
	public static void parseSubmitAuditingResultResponseFromJson(
			byte[] httpResponse) {
		HttpMsg.response_msg = null;
		HttpMsg.response_st = null;

		if (httpResponse != null) {
			try {
				String jsonStr = new String(httpResponse, "UTF-8");
				JSONObject jsonObject = new JSONObject(jsonStr);
				String st = jsonObject.getString("st");
				HttpMsg.response_st = st;
				HttpMsg.response_msg = jsonObject.getString("msg");

				if (!"0".equals(st)) {
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Each element of body.data is a dated group with an "items" array of name, index and value
	 * entries. Every group becomes one ProfitModel carrying its items as ProfitProportyModel
	 * objects.
	 */
	public static ArrayList<ProfitModel> parseMyProfitListResponseFromJson(
			byte[] httpResponse) {
		HttpMsg.response_msg = null;
		HttpMsg.response_st = null;

		ArrayList<ProfitModel> myList = null;
		if (httpResponse != null) {
			try {
				String jsonStr = new String(httpResponse, "UTF-8");
				JSONObject jsonObject = new JSONObject(jsonStr);
				String st = jsonObject.getString("st");
				HttpMsg.response_st = st;
				HttpMsg.response_msg = jsonObject.getString("msg");

				if (!"0".equals(st)) {
					return null;
				}

				JSONObject bodyObject = jsonObject.getJSONObject("body");
				JSONArray bodyArray_data = bodyObject.getJSONArray("data");

				if (bodyArray_data != null && bodyArray_data.length() > 0) {
					myList = new ArrayList<ProfitModel>();

					for (int i = 0; i < bodyArray_data.length(); i++) {
						JSONObject dataObj = bodyArray_data.getJSONObject(i);
						ProfitModel obj = new ProfitModel();
						obj.setDate(dataObj.getString("date"));
						// "items" must be present as an array, or the loop stops and only the
						// earlier groups are returned.
						JSONArray proArray = dataObj.getJSONArray("items");

						// setProList runs only when items is non-empty. A group with no items
						// keeps whatever proList ProfitModel starts with.
						if (proArray != null && proArray.length() > 0) {
							List<ProfitProportyModel> proList = new ArrayList<ProfitProportyModel>();

							for (int j = 0; j < proArray.length(); j++) {
								JSONObject proObj = proArray.getJSONObject(j);
								ProfitProportyModel p = new ProfitProportyModel();
								p.setName(proObj.getString("name"));
								p.setIndex(proObj.getInt("index"));
								p.setValue(proObj.getString("value"));
								proList.add(p);
							}
							obj.setProList(proList);
						}

						myList.add(obj);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return myList;
	}

	/**
	 * Returns the string at body.data.content. It is null for null bytes, a non-zero status, or a
	 * missing body, data or content.
	 */
	public static String parseRiskAppraisalResultResponseFromJson(
			byte[] httpResponse) {
		HttpMsg.response_msg = null;
		HttpMsg.response_st = null;

		String returned = null;
		if (httpResponse != null) {
			try {
				String jsonStr = new String(httpResponse, "UTF-8");
				JSONObject jsonObject = new JSONObject(jsonStr);
				String st = jsonObject.getString("st");
				HttpMsg.response_st = st;
				HttpMsg.response_msg = jsonObject.getString("msg");

				if (!"0".equals(st)) {
					return null;
				}

				returned = jsonObject.getJSONObject("body")
						.getJSONObject("data").getString("content");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return returned;
	}

	/**
	 * Always returns a non-null list. It holds exactly four strings in the order title, url,
	 * description, thumb when st is "0" and body.data is an object. Otherwise it is empty. Missing
	 * fields become "", so callers index by position.
	 */
	public static ArrayList<String> parseDownloadWXShareDataFromJson(byte[] httpResponse) {
		HttpMsg.response_msg = null;
		HttpMsg.response_st = null;
		ArrayList<String> result = new ArrayList<String>();
		if (httpResponse != null) {
			try {
				String jsonStr = new String(httpResponse, "UTF-8");
				JSONObject jsonObject = new JSONObject(jsonStr);
				String st = jsonObject.getString("st");
				HttpMsg.response_st = st;
				HttpMsg.response_msg = jsonObject.getString("msg");
				if("0".equals(st)){
					JSONObject body = jsonObject.getJSONObject("body");
					JSONObject data = body.getJSONObject("data");
					result.add(data.optString("title",""));
					result.add(data.optString("url",""));
					result.add(data.optString("description",""));
					result.add(data.optString("thumb",""));
				}
			} catch (Exception e) {
		        // Failures go to logcat at debug level with the method name as tag, not to
		        // printStackTrace like most other parsers here.
		        Log.d("parseDownloadWXShareDataFromJson", e.getMessage(), e);
			}
		}
		return result;
	}

	/**
	 * Always returns a non-null list of agreements. It is empty on failure, a non-zero status or
	 * an empty data array. Almost every field is read with an opt getter and a default, so a
	 * single record rarely stops the loop. Only a non-object element or a non-array "survey" value
	 * does.
	 */
	public static ArrayList<SignedRecordModel> parseDownloadAgreementListFromJson(byte[] httpResponse) {
		HttpMsg.response_msg = null;
		HttpMsg.response_st = null;
		ArrayList<SignedRecordModel> result = new ArrayList<SignedRecordModel>();
		if (httpResponse != null) {
			try {
				String jsonStr = new String(httpResponse, "UTF-8");
				JSONObject jsonObject = new JSONObject(jsonStr);
				String st = jsonObject.getString("st");
				HttpMsg.response_st = st;
				HttpMsg.response_msg = jsonObject.getString("msg");
				if("0".equals(st)){
					JSONObject bodyObject = jsonObject.getJSONObject("body");
					JSONArray dataArray = bodyObject.getJSONArray("data");
					if(dataArray.length() > 0){
						for (int i = 0; i < dataArray.length(); i++) {
							JSONObject innerObject = dataArray.getJSONObject(i);
							SignedRecordModel obj = new SignedRecordModel();
							obj.setId(innerObject.optInt("agreementid", 0));
							obj.setCustomerid(innerObject.optInt("customerid", 0));
							obj.setProductName(innerObject.optString("productName", ""));
							obj.setAgreementStartDate(innerObject.optString("agreementStartDate", ""));
							// Numeric amounts are read as doubles and turned into strings. For
							// example, 5000 becomes "5000.0" and a missing amount becomes "0.0".
							// The same happens for period and rate.
							obj.setAmount(innerObject.optDouble("amount", 0.0d)+"");
							obj.setUnitName(innerObject.optString("amountunitName" , ""));
							obj.setPeriod(innerObject.optDouble("period", 0.0d)+"");
							obj.setPeriodunit(innerObject.optInt("periodunit", 0));
							obj.setPeriodunitName(innerObject.optString("periodunitName", ""));
							obj.setRate(innerObject.optDouble("rate", 0.0d)+"");
							obj.setDistribution(innerObject.optInt("distribution", 0));
							obj.setDistributionName(innerObject.optString("distributionName", ""));
							// The survey answers are joined into one comma-separated string. For
							// example, ["a","b","c"] becomes "a,b,c", and a missing or null survey
							// gives "".
							String surveyStr = "";
							if(!innerObject.isNull("survey")){
								JSONArray surveyArray = innerObject.getJSONArray("survey");
								if(surveyArray != null && surveyArray.length() > 0){
									for (int k = 0; k < surveyArray.length(); k++) {
										// The first element is added without a separator so the
										// string never starts with a comma.
										if(k == 0){
											surveyStr += surveyArray.getString(k);
										}else{
											surveyStr += ","+surveyArray.getString(k);
										}
									}
								}
							}
							obj.setSurvey(surveyStr);
							obj.setIdentityno(innerObject.optString("identityno", ""));
							obj.setAddress(innerObject.optString("address", ""));
							obj.setRemark(innerObject.optString("remark", ""));
							// hasSigned defaults to false, so a record without the flag counts as
							// unsigned.
							obj.setHasSigned(innerObject.optBoolean("hasSigned", false));
							obj.setPurchaseType(innerObject.optString("purchaseType", ""));
							obj.setPurchaseDate(innerObject.optString("purchaseDate", ""));
							obj.setPurchaseAmount(innerObject.optString("purchaseAmount", ""));
							obj.setRealAmount(innerObject.optString("realAmount", ""));
							
							obj.setRealAgreementStartDate(innerObject.optString("realAgreementStartDate", ""));
							obj.setAgreementEndDate(innerObject.optString("agreementEndDate", ""));
							obj.setStatus(innerObject.optString("status", ""));
							obj.setRealRemark(innerObject.optString("realRemark", ""));
							result.add(obj);
						}
					}
				}
			} catch (Exception e) {
		        Log.d("parseDownloadAgreementListFromJson", e.getMessage(), e);
			}
		}
		return result;
	}

	/**
	 * Stores only the status. The branch for st "0" does nothing further, so success is read from
	 * HttpMsg.response_st.
	 */
	public static void parseModifyAgreementResultFromJson(byte[] httpResponse) {
		HttpMsg.response_msg = null;
		HttpMsg.response_st = null;
		if (httpResponse != null) {
			try {
				String jsonStr = new String(httpResponse, "UTF-8");
				JSONObject jsonObject = new JSONObject(jsonStr);
				String st = jsonObject.getString("st");
				HttpMsg.response_st = st;
				HttpMsg.response_msg = jsonObject.getString("msg");
				if("0".equals(st)){
				}
			} catch (Exception e) {
		        Log.d("parseModifyAgreementResultFromJson", e.getMessage(), e);
			}
		}
	}

	/**
	 * Stores only the status, just like the modify parser. The caller checks HttpMsg.response_st
	 * for "0".
	 */
	public static void parseDeleteAgreementResultFromJson(byte[] httpResponse) {
		HttpMsg.response_msg = null;
		HttpMsg.response_st = null;
		if (httpResponse != null) {
			try {
				String jsonStr = new String(httpResponse, "UTF-8");
				JSONObject jsonObject = new JSONObject(jsonStr);
				String st = jsonObject.getString("st");
				HttpMsg.response_st = st;
				HttpMsg.response_msg = jsonObject.getString("msg");
				if("0".equals(st)){
				}
			} catch (Exception e) {
		        Log.d("parseDeleteAgreementResultFromJson", e.getMessage(), e);
			}
		}
	}
	
	/**
	 * Returns true only when st is "0". It is false for null bytes, a non-zero status or
	 * unparsable JSON.
	 */
	public static boolean parseSubmitLeaveInfoResponseFromJson(
			byte[] httpResponse) {
		HttpMsg.response_msg = null;
		HttpMsg.response_st = null;

		boolean flag = false;
		if (httpResponse != null) {
			try {
				String jsonStr = new String(httpResponse, "UTF-8");
				JSONObject jsonObject = new JSONObject(jsonStr);
				String st = jsonObject.getString("st");
				HttpMsg.response_st = st;
				HttpMsg.response_msg = jsonObject.getString("msg");

				if (!"0".equals(st)) {
					return flag;
				}

				flag = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return flag;
	}
	
	/**
	 * Always returns a non-null list of the user's leave requests. leaveid, username, startdate,
	 * enddate, leavetype and leavestatus are required. leavetypedesc, leavedesc and
	 * leaverowversion default to "". A record missing a required field ends the loop, and the
	 * earlier beans are returned.
	 */
	public static  ArrayList<LeaveInfoBean> parseGetMyLeaveApplyListFromJson(byte[] httpResponse) {
		HttpMsg.response_msg = null;
		HttpMsg.response_st = null;
		ArrayList<LeaveInfoBean> beans = new ArrayList<LeaveInfoBean>();
		if (httpResponse != null) {
			try {
				String jsonStr = new String(httpResponse, "UTF-8");
				JSONObject jsonObject = new JSONObject(jsonStr);
				String st = jsonObject.getString("st");
				HttpMsg.response_st = st;
				HttpMsg.response_msg = jsonObject.getString("msg");
				if("0".equals(st)){
					JSONObject bodyObject = jsonObject.getJSONObject("body");
					JSONArray dataArray = bodyObject.getJSONArray("data");
					if(dataArray.length() > 0){
						for (int i = 0; i < dataArray.length(); i++) {
							JSONObject bodyObject_inner = dataArray.getJSONObject(i);
							LeaveInfoBean obj = new LeaveInfoBean();
							obj.setLeaveid(bodyObject_inner.getInt("leaveid"));
							obj.setUsername(bodyObject_inner.getString("username"));
							obj.setStartdate(bodyObject_inner.getString("startdate"));
							obj.setEnddate(bodyObject_inner.getString("enddate"));
							obj.setLeavetype(bodyObject_inner.getString("leavetype"));
							obj.setLeavetypedesc(bodyObject_inner.optString("leavetypedesc",""));
							obj.setLeavedesc(bodyObject_inner.optString("leavedesc",""));
							obj.setLeavestatus(bodyObject_inner.getString("leavestatus"));
							obj.setLeaverowversion(bodyObject_inner.optString("leaverowversion",""));
							beans.add(obj);
						}
					}
				}
			} catch (Exception e) {
				Log.d("MPContent_Response", "parseGetMyLeaveApplyListFromJson failed!", e);
			}
		}
		return beans;
	}
	
	/**
	 * Returns true only when st is "0". The server text is left in HttpMsg.response_msg.
	 */
	public static boolean parseCancelLeaveInfoResponseFromJson(
			byte[] httpResponse) {
		HttpMsg.response_msg = null;
		HttpMsg.response_st = null;
		boolean flag = false;
		if (httpResponse != null) {
			try {
				String jsonStr = new String(httpResponse, "UTF-8");
				JSONObject jsonObject = new JSONObject(jsonStr);
				String st = jsonObject.getString("st");
				HttpMsg.response_st = st;
				HttpMsg.response_msg = jsonObject.getString("msg");
				if(!"0".equals(st)) {
					return flag;
				}
				flag = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return flag;
	}

	/**
	 * Like parseGetMyLeaveApplyListFromJson, but here leaverowversion is required, so a record
	 * without it stops parsing. The two description fields use the one-argument optString, which
	 * also yields "" when the key is absent.
	 */
	public static  ArrayList<LeaveInfoBean> parseGetMySubleavelLeaveApplyListFromJson(byte[] httpResponse) {
		HttpMsg.response_msg = null;
		HttpMsg.response_st = null;
		ArrayList<LeaveInfoBean> beans = new ArrayList<LeaveInfoBean>();
		if (httpResponse != null) {
			try {
				String jsonStr = new String(httpResponse, "UTF-8");
				JSONObject jsonObject = new JSONObject(jsonStr);
				String st = jsonObject.getString("st");
				HttpMsg.response_st = st;
				HttpMsg.response_msg = jsonObject.getString("msg");
				if("0".equals(st)){
					JSONObject bodyObject = jsonObject.getJSONObject("body");
					JSONArray dataArray = bodyObject.getJSONArray("data");
					if(dataArray.length() > 0){
						for (int i = 0; i < dataArray.length(); i++) {
							JSONObject bodyObject_inner = dataArray.getJSONObject(i);
							LeaveInfoBean obj = new LeaveInfoBean();
							obj.setLeaveid(bodyObject_inner.getInt("leaveid"));
							obj.setUsername(bodyObject_inner.getString("username"));
							obj.setStartdate(bodyObject_inner.getString("startdate"));
							obj.setEnddate(bodyObject_inner.getString("enddate"));
							obj.setLeavetype(bodyObject_inner.getString("leavetype"));
							obj.setLeavetypedesc(bodyObject_inner.optString("leavetypedesc"));
							obj.setLeavedesc(bodyObject_inner.optString("leavedesc"));
							obj.setLeavestatus(bodyObject_inner.getString("leavestatus"));
							obj.setLeaverowversion(bodyObject_inner.getString("leaverowversion"));
							beans.add(obj);
						}
					}
				}
			} catch (Exception e) {
				Log.d("MPContent_Response", "parseGetMySubleavelLeaveApplyListFromJson failed!", e);
			}
		}
		return beans;
	}
	
	/**
	 * Returns true only when st is "0".
	 */
	public static boolean parseApproveLeaveInfoResponseFromJson(
			byte[] httpResponse) {
		HttpMsg.response_msg = null;
		HttpMsg.response_st = null;
		boolean flag = false;
		if (httpResponse != null) {
			try {
				String jsonStr = new String(httpResponse, "UTF-8");
				JSONObject jsonObject = new JSONObject(jsonStr);
				String st = jsonObject.getString("st");
				HttpMsg.response_st = st;
				HttpMsg.response_msg = jsonObject.getString("msg");
				if(!"0".equals(st)){
					return flag;
				}
				flag = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return flag;
	}

	/**
	 * Each product record needs productId as an int and productName as a string. Returns null on a
	 * non-zero status, an empty array or an early failure.
	 */
	public static ArrayList<ProductModel> parseRevenueProductListResponseFromJson(
			byte[] httpResponse) {
		HttpMsg.response_msg = null;
		HttpMsg.response_st = null;

		ArrayList<ProductModel> myList = null;
		if (httpResponse != null) {
			try {
				String jsonStr = new String(httpResponse, "UTF-8");
				JSONObject jsonObject = new JSONObject(jsonStr);
				String st = jsonObject.getString("st");
				HttpMsg.response_st = st;
				HttpMsg.response_msg = jsonObject.getString("msg");

				if (!"0".equals(st)) {
					return myList;
				}

				JSONObject bodyObject = jsonObject.getJSONObject("body");
				JSONArray bodyArray_data = bodyObject.getJSONArray("data");

				if (bodyArray_data != null && bodyArray_data.length() > 0) {
					myList = new ArrayList<ProductModel>();

					for (int i = 0; i < bodyArray_data.length(); i++) {
						ProductModel obj = new ProductModel();
						obj.setProId(bodyArray_data.getJSONObject(i).getInt(
								"productId"));
						obj.setProName(bodyArray_data.getJSONObject(i)
								.getString("productName"));

						myList.add(obj);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return myList;
	}

		/**
		 * Every outlet field is read with a default: storeId and storeName become the outlet id
		 * and name, and managerId and childrenTotal default to 0. Only a non-object array element
		 * stops the loop.
		 */
		public static ArrayList<OutletModel> parseOutletListResponseFromJson(
				byte[] httpResponse) {
			HttpMsg.response_msg = null;
			HttpMsg.response_st = null;

			ArrayList<OutletModel> myList = null;
			if (httpResponse != null) {
				try {
					String jsonStr = new String(httpResponse, "UTF-8");
					JSONObject jsonObject = new JSONObject(jsonStr);
					String st = jsonObject.getString("st");
					HttpMsg.response_st = st;
					HttpMsg.response_msg = jsonObject.getString("msg");

					if (!"0".equals(st)) {
						return myList;
					}

					JSONObject bodyObject = jsonObject.getJSONObject("body");
					JSONArray bodyArray_data = bodyObject.getJSONArray("data");

					if (bodyArray_data != null && bodyArray_data.length() > 0) {
						myList = new ArrayList<OutletModel>();

						for (int i = 0; i < bodyArray_data.length(); i++) {
							OutletModel obj = new OutletModel();

							obj.setOutletId(bodyArray_data.getJSONObject(i).optInt("storeId",0));
							obj.setOutletName(bodyArray_data.getJSONObject(i).optString("storeName",""));
							obj.setManagerId(bodyArray_data.getJSONObject(i).optInt("managerId",0));
							obj.setChildrenTotal(bodyArray_data.getJSONObject(i).optInt("childrenTotal",0));

							myList.add(obj);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return myList;
		}


		/**
		 * Builds one level of a user hierarchy and stamps the given higherLevelId on every row.
		 * userType picks the extra fields. "Salesman" reads account and childrenTotal, while
		 * "Client" reads gender, createTime and salesman.
		 */
		public static ArrayList<SubLeavelModel> parseSubLeavelListResponseFromJson(
				byte[] httpResponse, int higherLevelId) {
			HttpMsg.response_msg = null;
			HttpMsg.response_st = null;

			ArrayList<SubLeavelModel> myList = null;
			if (httpResponse != null) {
				try {
					String jsonStr = new String(httpResponse, "UTF-8");
					JSONObject jsonObject = new JSONObject(jsonStr);
					String st = jsonObject.getString("st");
					HttpMsg.response_st = st;
					HttpMsg.response_msg = jsonObject.getString("msg");

					if (!"0".equals(st)) {
						return myList;
					}

					JSONObject bodyObject = jsonObject.getJSONObject("body");
					JSONArray bodyArray_data = bodyObject.getJSONArray("data");

					if (bodyArray_data != null && bodyArray_data.length() > 0) {
						myList = new ArrayList<SubLeavelModel>();

						for (int i = 0; i < bodyArray_data.length(); i++) {
							SubLeavelModel obj = new SubLeavelModel();
							JSONObject inner_obj = bodyArray_data.getJSONObject(i);
							obj.setUserId(inner_obj.getInt("userId"));
							obj.setUserName(inner_obj.getString("userName"));
							String userType = inner_obj.getString("userType");
							obj.setUserType(userType);
							// The match is exact and case-sensitive. Any other userType, such as
							// "salesman", still produces a row but without the type-specific
							// fields.
							if("Salesman".equals(userType)){
								obj.setUserAccount(inner_obj.optString("userAccount",""));
								obj.setChildrenTotal(inner_obj.optInt("childrenTotal",0));
							}else if("Client".equals(userType)){
								obj.setGender(inner_obj.optInt("gender",0));
								obj.setCreateTime(inner_obj.optString("createTime",""));
								obj.setSalesman(inner_obj.optString("salesman",""));
							}
							obj.setHigherLevelId(higherLevelId);
							myList.add(obj);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return myList;
		}

		/**
		 * Returns true only when st is "0", following the same rules as the other boolean parsers.
		 */
		public static boolean parseAddReamrkResponseFromJson(
				byte[] httpResponse) {
			HttpMsg.response_msg = null;
			HttpMsg.response_st = null;

			boolean flag = false;
			if (httpResponse != null) {
				try {
					String jsonStr = new String(httpResponse, "UTF-8");
					JSONObject jsonObject = new JSONObject(jsonStr);
					String st = jsonObject.getString("st");
					HttpMsg.response_st = st;
					HttpMsg.response_msg = jsonObject.getString("msg");

					if (!"0".equals(st)) {
						return flag;
					}

					flag = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return flag;
		}

	/**
	 * Returns null for a non-zero status, an empty array or an early failure. Otherwise every
	 * event field is optional: viewed defaults to false and the id, name and url default to "".
	 */
	public static ArrayList<EventModel> parseDownloadEventListResponseFromJson(byte[] httpResponse) {
		HttpMsg.response_msg = null;
		HttpMsg.response_st = null;
		
		ArrayList<EventModel> eventList = null;
		if (httpResponse != null) {
			try {
				String jsonStr = new String(httpResponse, "UTF-8");
				JSONObject jsonObject = new JSONObject(jsonStr);
				String st = jsonObject.getString("st");
				HttpMsg.response_st = st;
				HttpMsg.response_msg = jsonObject.getString("msg");
				
				if ("0".equals(st)) {
					JSONObject body = jsonObject.getJSONObject("body");
					JSONArray body_array_data = body.getJSONArray("data");
					if (body_array_data != null && body_array_data.length() > 0) {
						eventList = new ArrayList<EventModel>();
						for (int i = 0; i < body_array_data.length(); i++) {
							JSONObject inner_obj = body_array_data.getJSONObject(i);
							EventModel obj = new EventModel();
							obj.setViewed(inner_obj.optBoolean("viewed", false));
							obj.setEventId(inner_obj.optString("eventId", ""));
							obj.setEventName(inner_obj.optString("eventName", ""));
							obj.setUrl(inner_obj.optString("url", ""));
							eventList.add(obj);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return eventList;
	}
	
	/**
	 * Null bytes return false before the try block, after the status fields are cleared. The
	 * result otherwise matches the other boolean parsers: true only when st is "0".
	 */
	public static boolean parseAttendEventResponseFromJson(
			byte[] httpResponse) {
		HttpMsg.response_msg = null;
		HttpMsg.response_st = null;
		boolean flag = false;
		if (httpResponse == null) {
			return flag;
		}
		try {
			String jsonStr = new String(httpResponse, "UTF-8");
			JSONObject jsonObject = new JSONObject(jsonStr);
			String st = jsonObject.getString("st");
			HttpMsg.response_st = st;
			HttpMsg.response_msg = jsonObject.getString("msg");
			if (!"0".equals(st)) {
				return flag;
			}
			flag = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}
	
}
