/*
 * Turns raw HTTP response bodies into model beans for visit plans, check forms, surveys, quizzes,
 * KPIs and products, and closes the calling activity on two session status codes. Every parser
 * decodes the bytes as UTF-8 JSON and copies "st" and "msg" into the static HttpMsg.response_st
 * and HttpMsg.response_msg fields. It reads "body" only when st is "0". Each parse clears those
 * two fields first, so callers must read them right after the call and before the next parse.
 * Failures are caught inside each method, so callers get an empty or partly filled list, null or
 * false instead of an exception. The quiz parser also saves what it reads through
 * MPQ_DynamicFormService and MPQ_QuizService.
 */
package com.drasania.http.response;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.drasania.http.HttpMsg;
import com.drasania.model.FB_ListItemBean;
import com.drasania.model.MPC_CheckFormItemBean;
import com.drasania.model.MPC_CheckItemSubOptionBean;
import com.drasania.model.MPC_CheckTypeItemBean;
import com.drasania.model.MPD_ChartXYPointBean;
import com.drasania.model.MPD_ChartXYSeriesBean;
import com.drasania.model.MPQ_DynamicFormBean;
import com.drasania.model.VP_DestinationBean;
import com.drasania.model.VP_VisitPlanBean;
import com.drasania.model.VP_VisitPlanCompletionBean;
import com.drasania.service.MPQ_DynamicFormService;
import com.drasania.service.MPQ_QuizService;
import com.drasania.utils.OFUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds only static methods. The one state they share is the HttpMsg status pair, which every
 * parse resets and then rewrites.
 */
public class MPCResponse {
	/**
	 * Log tag for the parsers that report failures through Log.e; the others print the stack trace
	 * instead.
	 */
	private static final String TAG = "ResponseParse";
	
	/**
	 * 状态为-1或-2时，带上消息以结果码999结束当前页面
	 * 
	 * @param ctx
	 * @param st
	 * @param msg
	 * @return 是否已处理
	 */
	public static Boolean handleTimeoutandLockout(Activity ctx, String st, String msg) {
		// Returns true only when st is exactly "-1" or "-2". In both cases the activity gets
		// result code 999 with msg under the "msg" extra and is finished, so the activity that
		// started it for a result receives 999. For any other st, including null, the activity is
		// left alone and false is returned, so the caller handles the response itself.
		Boolean isHandled = false;
		Intent intent = new Intent();
		// st is checked for null before equals, so a response with no status falls through to
		// false instead of throwing.
		if (st != null && st.equals("-1")) {
			intent.putExtra("msg", msg);
			ctx.setResult(999,intent);
			ctx.finish();
			isHandled = true;
		}
		else if (st != null && st.equals("-2")) {
			intent.putExtra("msg", msg);
			ctx.setResult(999,intent);
			ctx.finish();
			isHandled = true;	
		}
		
		return isHandled;
	}
	
	/**
	 * Returns "fileshareid" from body.data when st is "0", and null otherwise. For example,
	 * {"st":"1","msg":"x"} returns null but leaves response_st "1" and response_msg "x" for the
	 * caller to show.
	 */
	public static String parseUploadFileResultResponseFromJson(Context ctx, byte[] bytes) {
		// Cleared first so that null bytes or a failed parse leave both fields null, not the
		// status of an earlier call.
		HttpMsg.response_msg = null;
		HttpMsg.response_st = null;
		
		String fileshareid = null;
		if(bytes != null) {
			try {
				// 取得返回的json字符串内容
				String jsonStr = new String(bytes, "UTF-8");
				// 解析json
				JSONObject jsonObject = new JSONObject(jsonStr);
				// getString throws when "st" or "msg" is missing, and the catch handles it. If
				// only "msg" is missing, response_st is already set while response_msg stays null.
				String st = jsonObject.getString("st");
				HttpMsg.response_st = st;
				HttpMsg.response_msg = jsonObject.getString("msg");
				
				// Only status "0" means success; no other code reads the body.
				if("0".equals(st)){
					JSONObject bodyObject = jsonObject.getJSONObject("body");
					JSONObject body_data = bodyObject.getJSONObject("data");
					fileshareid = body_data.getString("fileshareid");
				}
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
		// A null result alone does not say why. response_st is null when no status was read and
		// holds the server code otherwise.
		return fileshareid;
	}
	
	/**
	 * 下载拜访计划任务列表
	 * 
	 * @param ctx
	 * @param bytes
	 * @return
	 */
	public static ArrayList<VP_VisitPlanBean> parseDownloadVisitPlanResultResponseFromJson(Context ctx, byte[] bytes, String visitType) {
		// Builds one VP_VisitPlanBean per element of body.data.planlist, copying the shared
		// "visitplanname" and the caller's visitType onto each. Returns an empty list for null
		// bytes, a non-zero status or an empty planlist. The loop runs inside the try, so a
		// missing key in the third of five entries stops parsing there and returns the first two
		// beans, with only the failure logged.
		HttpMsg.response_msg = null;
		HttpMsg.response_st = null;
		ArrayList<VP_VisitPlanBean> beans = new ArrayList<VP_VisitPlanBean>();
		if(bytes != null) {
			try {
				// 取得返回的json字符串内容
				String jsonStr = new String(bytes, "UTF-8");
				// 解析json
				JSONObject jsonObject = new JSONObject(jsonStr);
				String st = jsonObject.getString("st");
				HttpMsg.response_st = st;
				HttpMsg.response_msg = jsonObject.getString("msg");
				if("0".equals(st)){
					JSONObject body_data = jsonObject.getJSONObject("body").getJSONObject("data");
					String vpName = body_data.getString("visitplanname");
					JSONArray list = body_data.getJSONArray("planlist");
					int len = list.length();
					if(len>0){
						// Taken once before the loop, so every entry without its own "rowversion"
						// gets the same fallback time from OFUtils.getCurrentDateTime.
						String datetime = OFUtils.getCurrentDateTime();
						for(int i=0; i < len; i++) {
							JSONObject bodyObject_inner = list.getJSONObject(i);
							VP_VisitPlanBean bean = new VP_VisitPlanBean();
							bean.setVisitPlanName(vpName);
							bean.setDestinationId(bodyObject_inner.getString("destinationid"));
							bean.setDestinationCode(bodyObject_inner.getString("destinationcode"));
							bean.setDestinationName(bodyObject_inner.getString("destinationname"));
							bean.setSeq(bodyObject_inner.getString("seq"));
							// "extra" is read with getString here, so an entry without it ends the
							// parse. The user-list parser reads it with optString instead.
							bean.setExtra(bodyObject_inner.getString("extra"));
							bean.setStartdate(bodyObject_inner.getString("startdate"));
							bean.setEnddate(bodyObject_inner.getString("enddate"));
							bean.setStatus(bodyObject_inner.getString("status"));
							bean.setRowversion(bodyObject_inner.optString("rowversion", datetime));
							bean.setVisitType(visitType);
							
							beans.add(bean);
						}
					}
				}
			}
			catch(Exception e) {
				Log.e(TAG, "parseDownloadVisitPlanResultResponseFromJson failed!");
			}
		}
		return beans;
	}
	
	/**
	 * 获取店铺反馈表类型
	 * 
	 * @param ctx
	 * @param bytes
	 * @return
	 */
	public static ArrayList<FB_ListItemBean> parseDownloadOutletFeedbackCategoryFromJson(Context ctx, byte[] bytes) {
		// Maps each object in the body.data array to an FB_ListItemBean from its "fbcode",
		// "fbname" and "fbtype" keys, keeping server order. Returns an empty list for null bytes,
		// a non-zero status or an empty array.
		HttpMsg.response_msg = null;
		HttpMsg.response_st = null;
		
		ArrayList<FB_ListItemBean> beans = new ArrayList<FB_ListItemBean>();
		if(bytes != null) {
			try {
				// 取得返回的json字符串内容
				String jsonStr = new String(bytes, "UTF-8");
				// 解析json
				JSONObject jsonObject = new JSONObject(jsonStr);
				String st = jsonObject.getString("st");
				HttpMsg.response_st = st;
				HttpMsg.response_msg = jsonObject.getString("msg");
				if("0".equals(st)){
					// Here body.data is itself the array, unlike the visit-plan response, where
					// data is an object holding planlist.
					JSONArray list = jsonObject.getJSONObject("body").getJSONArray("data");
					int len = list.length();
					if(len>0){
						for(int i=0; i < len; i++) {
							JSONObject bodyObject_inner = list.getJSONObject(i);
							FB_ListItemBean bean = new FB_ListItemBean();
							bean.setCode(bodyObject_inner.getString("fbcode"));
							bean.setName(bodyObject_inner.getString("fbname"));
							bean.setType(bodyObject_inner.getString("fbtype"));
							
							beans.add(bean);
						}
					}
				}
			}
			catch(Exception e) {
				Log.e(TAG, "parseDownloadOutletFeedbackCategoryFromJson failed!");
			}
		}
		return beans;
	}
	
	/**
	 * 下载检查表问题项
	 * 
	 * @param ctx
	 * @param bytes
	 * @param destinationBean 
	 * @return
	 */
	public static ArrayList<MPC_CheckTypeItemBean> parseDownloadCheckFormResponseFromJson(Context ctx, byte[] bytes, VP_DestinationBean destinationBean) {
		// Reads one check form from body.data and returns one MPC_CheckTypeItemBean per entry in
		// its "checktypelist". Each bean is stamped with the form's id and rowversion and with
		// destinationBean's code and name. destinationBean must be non-null whenever the list has
		// entries. Otherwise the first entry throws, the failure is logged, and an empty list is
		// returned.
		HttpMsg.response_msg = null;
		HttpMsg.response_st = null;
		
		ArrayList<MPC_CheckTypeItemBean> beans = new ArrayList<MPC_CheckTypeItemBean>();
		if(bytes != null) {
			try {
				// 取得返回的json字符串内容
				String jsonStr = new String(bytes, "UTF-8");
				// 解析json
				JSONObject jsonObject = new JSONObject(jsonStr);
				String st = jsonObject.getString("st");
				HttpMsg.response_st = st;
				HttpMsg.response_msg = jsonObject.getString("msg");
				if("0".equals(st)) {
					JSONObject bodyObject = jsonObject.getJSONObject("body");
					JSONObject body_data = bodyObject.getJSONObject("data");
					// Read once and copied onto every type bean, so all beans from one response
					// carry the same form id and rowversion.
					String checkformid = body_data.getString("checkformid");
					String checkformrowversion = body_data.getString("checkformrowversion");
					JSONArray list = body_data.getJSONArray("checktypelist");
					int len = list.length();
					if(len>0) {
						for(int i=0; i < len; i++) {
							JSONObject bodyObject_inner = list.getJSONObject(i);
							MPC_CheckTypeItemBean bean = new MPC_CheckTypeItemBean();
							bean.setDestinationCode(destinationBean.getDestinationCode());
							bean.setDestinationName(destinationBean.getDestinationName());
							bean.setCheckFormId(checkformid);
							bean.setCheckFormRowversion(checkformrowversion);
							bean.setCheckTypeCode(bodyObject_inner.getString("typecode"));
							bean.setCheckTypeName(bodyObject_inner.getString("typename"));
							bean.setCheckTypeDesc(bodyObject_inner.getString("typedesc"));
							// "steps" is kept as text, not parsed. On Android, getString turns a
							// nested array or object into its JSON text, and it throws when the
							// key is missing.
							String object = bodyObject_inner.getString("steps");
							if(object != null) {
								bean.setSteps(object);
							} else {
								bean.setSteps(null);
							}
							
							beans.add(bean);
						}
					}
				}
			}
			catch(Exception e) {
				Log.e(TAG, "parseDownloadCheckFormResponseFromJson failed!", e);
			}
		}
		return beans;
	}
	
	/**
	 * 下载客户检查表问题项
	 * 
	 * @param ctx
	 * @param bytes
	 * @param destinationBean 
	 * @return
	 */
	public static ArrayList<MPC_CheckFormItemBean> parseDownloadCheckFormGroupResponseFromJson(Context ctx, byte[] bytes, VP_DestinationBean destinationBean) {
		// Returns one MPC_CheckFormItemBean per element of the body.data array, with the
		// destination taken from destinationBean. For example, a data array of two forms gives two
		// beans with the same destination code and different form ids.
		HttpMsg.response_msg = null;
		HttpMsg.response_st = null;
		ArrayList<MPC_CheckFormItemBean> formbeans = new ArrayList<MPC_CheckFormItemBean>();
		if(bytes != null) {
			try {
				// 取得返回的json字符串内容
				String jsonStr = new String(bytes, "UTF-8");
				// 解析json
				JSONObject jsonObject = new JSONObject(jsonStr);
				String st = jsonObject.getString("st");
				HttpMsg.response_st = st;
				HttpMsg.response_msg = jsonObject.getString("msg");
				if("0".equals(st)) {
					JSONArray body_data = jsonObject.getJSONObject("body").getJSONArray("data");
					for(int m = 0; m < body_data.length(); m++) {
						JSONObject mObject = body_data.getJSONObject(m);
						String checkformid = mObject.getString("checkformid");
						String checkformname = mObject.getString("checkformname");
						String checkformrowversion = mObject.getString("checkformrowversion");
						// The check type list is stored as the raw string of the value, not split
						// into type beans here.
						String checkTypeList = mObject.getString("checktypelist");
						MPC_CheckFormItemBean formbean = new MPC_CheckFormItemBean();
						formbean.setDestinationCode(destinationBean.getDestinationCode());
						formbean.setDestinationName(destinationBean.getDestinationName());
						formbean.setCheckFormId(checkformid);
						formbean.setCheckFormName(checkformname);
						formbean.setCheckFormRowversion(checkformrowversion);
						formbean.setCheckTypeList(checkTypeList);
						
						formbeans.add(formbean);
					}
				}
			}
			catch(Exception e) {
				Log.e(TAG, "parseDownloadCheckFormGroupResponseFromJson failed!", e);
			}
		}
		return formbeans;
	}
	
	/**
	 * 我的问卷-下载问卷列表
	 */
	public static ArrayList<MPC_CheckFormItemBean> parseDownloadSurveyFormGroupResponseFromJson(Context ctx, byte[] bytes) {
		// Same shape as the check-form group parser but with no destination argument. Each bean
		// gets the fixed destination code "1" and name "user", plus "startdate", "enddate" and
		// "repeat" from its entry, all of which must be present.
		HttpMsg.response_msg = null;
		HttpMsg.response_st = null;
		ArrayList<MPC_CheckFormItemBean> formbeans = new ArrayList<MPC_CheckFormItemBean>();
		if(bytes != null) {
			try {
				// 取得返回的json字符串内容
				String jsonStr = new String(bytes, "UTF-8");
				// 解析json
				JSONObject jsonObject = new JSONObject(jsonStr);
				String st = jsonObject.getString("st");
				HttpMsg.response_st = st;
				HttpMsg.response_msg = jsonObject.getString("msg");
				if("0".equals(st)) {
					JSONArray body_data = jsonObject.getJSONObject("body").getJSONArray("data");
					for(int m = 0; m < body_data.length(); m++) {
						JSONObject mObject = body_data.getJSONObject(m);
						String checkformid = mObject.getString("checkformid");
						String checkformname = mObject.getString("checkformname");
						String checkformrowversion = mObject.getString("checkformrowversion");
						String checkTypeList = mObject.getString("checktypelist");
						MPC_CheckFormItemBean formbean = new MPC_CheckFormItemBean();
						formbean.setDestinationCode("1");
						formbean.setDestinationName("user");
						formbean.setCheckFormId(checkformid);
						formbean.setCheckFormName(checkformname);
						formbean.setStartDate(mObject.getString("startdate"));
						formbean.setEndDate(mObject.getString("enddate"));
						formbean.setRepeat(mObject.getString("repeat"));
						formbean.setCheckFormRowversion(checkformrowversion);
						formbean.setCheckTypeList(checkTypeList);
						
						formbeans.add(formbean);
					}
				}
			}
			catch(Exception e) {
				Log.e(TAG, "parseDownloadCheckFormGroupResponseFromJson failed!", e);
			}
		}
		return formbeans;
	}
	
	/**
	 * 获取KPI隐式完成
	 * 
	 * @param ctx
	 * @param bytes
	 * @return
	 */
	public static ArrayList<VP_VisitPlanCompletionBean> parseDownloadVisitPlanCompletionFromJson(Context ctx, byte[] bytes) {
		// Flattens body.data.kpilist, a list of groups that each hold a "kpis" array, into one
		// bean per KPI. For example, two groups with three and two KPIs give five beans; the first
		// three carry the first group's name, and all five share "sumdatetime" as their
		// rowversion.
		HttpMsg.response_msg = null;
		HttpMsg.response_st = null;
		
		ArrayList<VP_VisitPlanCompletionBean> beans = new ArrayList<VP_VisitPlanCompletionBean>();
		if(bytes != null) {
			try {
				// 取得返回的json字符串内容
				String jsonStr = new String(bytes, "UTF-8");
				// 解析json
				JSONObject jsonObject = new JSONObject(jsonStr);
				String st = jsonObject.getString("st");
				HttpMsg.response_st = st;
				HttpMsg.response_msg = jsonObject.getString("msg");
				if("0".equals(st)) {
					JSONObject bodyObject = jsonObject.getJSONObject("body");
					JSONObject dataObject = bodyObject.getJSONObject("data");
					// Read once and used as the rowversion of every KPI bean in this response.
					String sumdt = dataObject.getString("sumdatetime");
					JSONArray list = dataObject.getJSONArray("kpilist");
					int len = list.length();
					if(len>0) {
						for(int i=0; i < len; i++) {
							JSONObject bodyObject_inner = list.getJSONObject(i);
							String group = bodyObject_inner.getString("group");
							JSONArray kpilist = bodyObject_inner.getJSONArray("kpis");
							for (int j = 0; j < kpilist.length(); j++) {
								VP_VisitPlanCompletionBean bean = new VP_VisitPlanCompletionBean();
								bean.setKpiGroup(group);
								bean.setKpiName(kpilist.getJSONObject(j).getString("name"));
								bean.setKpiValue(kpilist.getJSONObject(j).getString("value"));
								bean.setRowversion(sumdt);
								
								beans.add(bean);
							}
						}
					}
				}
			}
			catch(Exception e) {
				Log.e(TAG, "parseDownloadVisitPlanCompletionFromJson failed!", e);
			}
		}
		return beans;
	}
	
	/**
	 * 获取MP产品列表
	 * 
	 * @param ctx
	 * @param bytes
	 * @return
	 */
	public static ArrayList<MPC_CheckItemSubOptionBean> parseDownloadMPDProductResponseFromJson(Context ctx, byte[] bytes) {
		// Turns each element of body.data into a selectable option. "id" becomes the code as text,
		// "name" becomes the name, and every option starts unchecked as "N".
		HttpMsg.response_msg = null;
		HttpMsg.response_st = null;
		
		ArrayList<MPC_CheckItemSubOptionBean> beans = new ArrayList<MPC_CheckItemSubOptionBean>();
		if(bytes != null) {
			try {
				// 取得返回的json字符串内容
				String jsonStr = new String(bytes, "UTF-8");
				// 解析json
				JSONObject jsonObject = new JSONObject(jsonStr);
				String st = jsonObject.getString("st");
				HttpMsg.response_st = st;
				HttpMsg.response_msg = jsonObject.getString("msg");
				if("0".equals(st)) {
					JSONArray bodyArray_data = jsonObject.getJSONObject("body").getJSONArray("data");
					int len = bodyArray_data.length();
					if(len>0) {
						for(int i=0; i < len; i++) {
							JSONObject bodyObject_inner = bodyArray_data.getJSONObject(i);
							MPC_CheckItemSubOptionBean bean = new MPC_CheckItemSubOptionBean();
							// getInt needs a number or, on Android, a numeric string. An id of 12
							// gives code "12", while a non-numeric id throws and ends the list at
							// the options built so far.
							bean.setCode(bodyObject_inner.getInt("id")+"");
							bean.setName(bodyObject_inner.getString("name"));
							bean.setChecked("N");
							
							beans.add(bean);
						}
					}
				}
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
		return beans;
	}
	
	/**
	 * 获取MP产品历史任务
	 * 
	 * @param ctx
	 * @param bytes
	 * @return
	 */
	public static ArrayList<MPD_ChartXYSeriesBean> parseDownloadMPDProductVolumeResponseFromJson(Context ctx, byte[] bytes) {
		
		// Builds one chart series per product in body.data, with "pid" as its code and "pname" as
		// its name, and one point per element of the product's "list" array.
		HttpMsg.response_msg = null;
		HttpMsg.response_st = null;
		
		ArrayList<MPD_ChartXYSeriesBean> beans = new ArrayList<MPD_ChartXYSeriesBean>();
		if(bytes != null) {
			try {
				// 取得返回的json字符串内容
				String jsonStr = new String(bytes, "UTF-8");
				
				// 解析json
				JSONObject jsonObject = new JSONObject(jsonStr);
				String st = jsonObject.getString("st");
				HttpMsg.response_st = st;
				HttpMsg.response_msg = jsonObject.getString("msg");
				if("0".equals(st)) {
					JSONObject bodyObject = jsonObject.getJSONObject("body");
					JSONArray bodyArray_data = bodyObject.getJSONArray("data");
					int len = bodyArray_data.length();
					if(len>0) {
						for(int i=0; i < len; i++) {
							JSONObject bodyObject_inner = bodyArray_data.getJSONObject(i);
							MPD_ChartXYSeriesBean bean = new MPD_ChartXYSeriesBean();
							// A pid of 7 becomes code "7". A non-numeric pid throws and returns
							// only the series built before it.
							bean.setCode(bodyObject_inner.getInt("pid")+"");
							bean.setName(bodyObject_inner.getString("pname"));
							JSONArray list_data = bodyObject_inner.getJSONArray("list");
							ArrayList<MPD_ChartXYPointBean> list = new ArrayList<MPD_ChartXYPointBean>();
							for(int j=0; j<list_data.length(); j++) {
								MPD_ChartXYPointBean listitem = new MPD_ChartXYPointBean();
								listitem.setX(list_data.getJSONObject(j).getString("x"));
								// optDouble falls back to 0 when "y" is missing or not numeric, so
								// such a point plots at zero instead of failing. "x" is kept as
								// text and must be present.
								listitem.setY(list_data.getJSONObject(j).optDouble("y", 0));
								list.add(listitem);
							}
							bean.setPoints(list);
							
							// A product with an empty "list" is still added, as a series with no
							// points.
							beans.add(bean);
						}
					}
				}
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
		return beans;
	}
	
	/**
	 * 上传PSI CheckInOut
	 * 
	 * @param ctx
	 * @param bytes
	 * @return
	 */
	public static boolean parseUploadPSICheckInOutResultResponseFromJson(Context ctx, byte[] bytes) {
		// Reports the upload result as a boolean: true only when st is "0", and false for null
		// bytes, any other status or unreadable JSON. Nothing from the body is read.
		HttpMsg.response_msg = null;
		HttpMsg.response_st = null;
		
		boolean isOk = true;
		if(bytes == null) {
			isOk = false;
		} else {
			try {
				// 取得返回的json字符串内容
				String jsonStr = new String(bytes, "UTF-8");
				// 解析json
				JSONObject jsonObject = new JSONObject(jsonStr);
				String st = jsonObject.getString("st");
				HttpMsg.response_st = st;
				HttpMsg.response_msg = jsonObject.getString("msg");
				
				// The early return gives the same false the final return would. The status fields
				// are already set for the caller to show.
				if(!"0".equals(st)){
					isOk = false;
					return isOk;
				}
			}
			catch(Exception e) {
				isOk = false;
				e.printStackTrace();
			}
		}
		return isOk;
	}
	
	
	/**
	 * Parses body.data entries that each pair a "dynamicform" object with a "quizdata" object, and
	 * saves both halves of every entry through MPQ_DynamicFormService and MPQ_QuizService as it
	 * goes. The returned form is the one built from the last entry. It is null when bytes are
	 * null, st is not "0", data is empty or the first entry fails. The entry-level "rowversion" is
	 * set on both the form and the quiz bean.
	 */
	public static MPQ_DynamicFormBean parseDownloadQuizFormGroupResponseFromJson(byte[] bytes, String quizCode) {
		HttpMsg.response_msg = null;
		HttpMsg.response_st = null;
		MPQ_DynamicFormBean form = null;
		if(bytes != null) {
			try {
				// 取得返回的json字符串内容
				String jsonStr = new String(bytes, "UTF-8");
				// 解析json
				JSONObject jsonObject = new JSONObject(jsonStr);
				String st = jsonObject.getString("st");
				HttpMsg.response_st = st;
				HttpMsg.response_msg = jsonObject.getString("msg");
				if("0".equals(st)) {
					JSONObject bodyObject = jsonObject.getJSONObject("body");
					JSONArray body_data = bodyObject.getJSONArray("data");
					if(body_data != null && body_data.length()>0){
						for(int m = 0; m < body_data.length(); m++) {
							JSONObject mObject = body_data.getJSONObject(m);
							String rowversion = mObject.getString("rowversion");
							
							JSONObject dfObj = mObject.getJSONObject("dynamicform");
							
							// A new form per entry replaces the previous one, which was already
							// saved. If an entry throws after this line, earlier entries stay
							// saved and the partly filled form of the failing entry is returned.
							form = new MPQ_DynamicFormBean();
							
							form.setQuizCode(quizCode);
							String formid = dfObj.getString("formid");
							form.setFormId(formid);
							form.setFormName(dfObj.getString("formname"));
							form.setFormprops(dfObj.getString("formprops"));
							// Defaults to an empty string when the dynamic form has no rowversion.
							// Every quizdata field read below is required and throws when missing.
							form.setFormrowversion(dfObj.optString("rowversion", ""));
							form.setRowversion(rowversion);
							
							JSONObject quizObj = mObject.getJSONObject("quizdata");
							
							MPC_CheckFormItemBean formbean = new MPC_CheckFormItemBean();
							formbean.setDestinationCode("1");
							formbean.setDestinationName("user");
							String checkformid = quizObj.getString("checkformid");
							formbean.setCheckFormId(checkformid);
							formbean.setCheckFormName(quizObj.getString("checkformname"));
							formbean.setStartDate(quizObj.getString("startdate"));
							formbean.setEndDate(quizObj.getString("enddate"));
							formbean.setRepeat(quizObj.getString("repeat"));
							formbean.setCheckFormRowversion(quizObj.getString("checkformrowversion"));
							formbean.setRowversion(rowversion);
							formbean.setCheckTypeList(quizObj.getString("checktypelist"));
							
							// The form carries the same check form id and check form rowversion as
							// the quiz bean saved with it.
							form.setCheckFormId(checkformid);
							form.setCheckformrowversion(quizObj.getString("checkformrowversion"));
							
							// Saving happens inside the try, so an exception from either service
							// is caught too and ends the loop. The form is saved before its quiz
							// bean, so a failing quiz save leaves that form already stored.
							MPQ_DynamicFormService.saveDynamicForm(form);
							MPQ_QuizService.saveQuizFormBeans(formbean);
							
						}
					}
				}
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
		return form;
	}
	
	/**
	 * Same status check as the PSI upload: true only for st "0", and false for null bytes, any
	 * other status or unreadable JSON.
	 */
	public static boolean parseSubmitQuizFormGroupResponseFromJson(byte[] bytes) {
		HttpMsg.response_msg = null;
		HttpMsg.response_st = null;
		
		boolean isOk = true;
		if(bytes == null) {
			isOk = false;
		} else {
			try {
				// 取得返回的json字符串内容
				String jsonStr = new String(bytes, "UTF-8");
				// 解析json
				JSONObject jsonObject = new JSONObject(jsonStr);
				String st = jsonObject.getString("st");
				HttpMsg.response_st = st;
				HttpMsg.response_msg = jsonObject.getString("msg");
				if(!"0".equals(st)){
					isOk = false;
					return isOk;
				}
			}
			catch(Exception e) {
				isOk = false;
				e.printStackTrace();
			}
		}
		return isOk;
	}
	
	/**
	 * Parses body.data.planlist the same way as the visit-plan download, with the shared
	 * "visitplanname" and the caller's visitType on every bean. The difference is that "extra" is
	 * optional here and defaults to an empty string.
	 */
	public static ArrayList<VP_VisitPlanBean> parseDownloadUserListResultResponseFromJson(Context ctx, byte[] bytes, String visitType) {
		HttpMsg.response_msg = null;
		HttpMsg.response_st = null;
		ArrayList<VP_VisitPlanBean> beans = new ArrayList<VP_VisitPlanBean>();
		if(bytes != null) {
			try {
				// 取得返回的json字符串内容
				String jsonStr = new String(bytes, "UTF-8");
				// 解析json
				JSONObject jsonObject = new JSONObject(jsonStr);
				String st = jsonObject.getString("st");
				HttpMsg.response_st = st;
				HttpMsg.response_msg = jsonObject.getString("msg");
				if("0".equals(st)){
					JSONObject body_data = jsonObject.getJSONObject("body").getJSONObject("data");
					String vpName = body_data.getString("visitplanname");
					JSONArray list = body_data.getJSONArray("planlist");
					int len = list.length();
					if(len>0){
						String datetime = OFUtils.getCurrentDateTime();
						for(int i=0; i < len; i++) {
							JSONObject bodyObject_inner = list.getJSONObject(i);
							VP_VisitPlanBean bean = new VP_VisitPlanBean();
							bean.setVisitPlanName(vpName);
							bean.setDestinationId(bodyObject_inner.getString("destinationid"));
							bean.setDestinationCode(bodyObject_inner.getString("destinationcode"));
							bean.setDestinationName(bodyObject_inner.getString("destinationname"));
							bean.setSeq(bodyObject_inner.getString("seq"));
							bean.setExtra(bodyObject_inner.optString("extra"));
							bean.setStartdate(bodyObject_inner.getString("startdate"));
							bean.setEnddate(bodyObject_inner.getString("enddate"));
							bean.setStatus(bodyObject_inner.getString("status"));
							bean.setRowversion(bodyObject_inner.optString("rowversion", datetime));
							bean.setVisitType(visitType);
							
							beans.add(bean);
						}
					}
				}
			}
			catch(Exception e) {
				Log.e(TAG, "parseDownloadUserListResultResponseFromJson failed!", e);
			}
		}
		return beans;
	}
	
	//批量下载检查表问题项
		public static ArrayList<MPC_CheckFormItemBean> parseMPDownloadCheckFormGroupResponseFromJson(Context ctx, byte[] bytes, VP_DestinationBean destinationBean) {
			// Parses the same way as parseDownloadCheckFormGroupResponseFromJson: one bean per
			// body.data element, carrying destinationBean's code and name. Failures are logged
			// under this method's own name.
			HttpMsg.response_msg = null;
			HttpMsg.response_st = null;
			ArrayList<MPC_CheckFormItemBean> formbeans = new ArrayList<MPC_CheckFormItemBean>();
			if(bytes != null) {
				try {
					// 取得返回的json字符串内容
					String jsonStr = new String(bytes, "UTF-8");
					// 解析json
					JSONObject jsonObject = new JSONObject(jsonStr);
					String st = jsonObject.getString("st");
					HttpMsg.response_st = st;
					HttpMsg.response_msg = jsonObject.getString("msg");
					if("0".equals(st)) {
						JSONArray body_data = jsonObject.getJSONObject("body").getJSONArray("data");
						for(int m = 0; m < body_data.length(); m++) {
							JSONObject mObject = body_data.getJSONObject(m);
							String checkformid = mObject.getString("checkformid");
							String checkformname = mObject.getString("checkformname");
							String checkformrowversion = mObject.getString("checkformrowversion");
							String checkTypeList = mObject.getString("checktypelist");
							MPC_CheckFormItemBean formbean = new MPC_CheckFormItemBean();
							formbean.setDestinationCode(destinationBean.getDestinationCode());
							formbean.setDestinationName(destinationBean.getDestinationName());
							formbean.setCheckFormId(checkformid);
							formbean.setCheckFormName(checkformname);
							formbean.setCheckFormRowversion(checkformrowversion);
							formbean.setCheckTypeList(checkTypeList);
							
							formbeans.add(formbean);
						}
					}
				}
				catch(Exception e) {
					Log.e(TAG, "parseMPDownloadCheckFormGroupResponseFromJson failed!", e);
				}
			}
			return formbeans;
		}
}
