/*
 * Builds the JSON request texts the app sends to its server, one static method per command, each
 * returning the finished text as a String. A builder that writes anything opens a root object
 * first. It then calls setCommonJsonRequestStr for the shared header keys and adds a numeric
 * "cmd", usually a "uid" and sometimes a "tenantcode". Most builders then nest the command's own
 * fields under "body" and then "data", closing each level in reverse order. Some builders read a
 * start time or unsent rows from the SQLite service classes, and many take the user id or password
 * from the UserModel singleton. Apart from those singletons and the log tag the methods share no
 * state, so they can be called in any order.
 */
package com.drasania.http.request;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.drasania.common.SettingsModel;
import com.drasania.common.UserModel;
import com.drasania.db.MPLearning_SQLiteService;
import com.drasania.db.MPNews_SQLiteService;
import com.drasania.http.HttpMsg;
import com.drasania.model.ActionDetailsInfo;
import com.drasania.model.CourseInfo;
import com.drasania.model.FeedbackInfo;
import com.drasania.model.QuestionaireResultInfo;
import com.drasania.utils.OFUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * Holds only static builders. Each one returns "" rather than null when the stringer produced no
 * text.
 */
public class MPL_Request {
	/**
	 * Log tag used by the builders' error logging. getSoftUpdateJson_Request prints its stack
	 * trace instead of using it.
	 */
	private static final String TAG = "RequestBuilder";

	/**
	 * Writes the four header keys into an object the caller must already have opened with
	 * object(). JSONStringer.key() throws a JSONException when no object is open, so the call
	 * order matters. "ver" is whatever RequestCommon reports for the version it was built with,
	 * and "lg" is read from SettingsModel at call time, so a language change shows up in the next
	 * request built.
	 */
	public static void setCommonJsonRequestStr(JSONStringer jsonStringer)
			throws JSONException {
		// A fresh RequestCommon is built on every call from HttpMsg.applid and fixed literals, so
		// nothing is cached between requests.
		RequestCommon requestcomm = new RequestCommon(HttpMsg.applid,
				"android", "v1.0", "0");
		jsonStringer.key("aid").value(requestcomm.getApplid());
		jsonStringer.key("os").value(requestcomm.getMobileos());
		jsonStringer.key("ver").value(requestcomm.getApiversion());
		jsonStringer.key("lg").value(
				SettingsModel.instance.getLocalLanguage());

	}
	/**
	 * Writes the same header as the one-argument overload, except that "ver" is the caller's
	 * apiversion string instead of the RequestCommon version. This lets each command pin its own
	 * version, such as "v1.1" or "v1.2".
	 */
	public static void setCommonJsonRequestStr(JSONStringer jsonStringer,String apiversion)
			throws JSONException {
		RequestCommon requestcomm = new RequestCommon(HttpMsg.applid,
				"android", "v1.0", "0");
		jsonStringer.key("aid").value(requestcomm.getApplid());
		jsonStringer.key("os").value(requestcomm.getMobileos());
		jsonStringer.key("ver").value(apiversion);
		jsonStringer.key("lg").value(
				SettingsModel.instance.getLocalLanguage());

	}

	// ***************************************download*******************************************
	/**
	 * download courseware feedback request
	 * 
	 * @param uid     user id    
	 * @param courseId course Id
	 * @param coursewareId courseware Id
	 * @return JSON string
	 */
	public static String getDownloadJson_CoursewareFeedback_Request(String uid,int learningSessionId,
			int courseId,int coursewareId) {
		// Builds the courseware-feedback download (cmd 17, version "v1.1").
		SQLiteDatabase db = null;
		Cursor cur = null;
		JSONStringer jsonStringer = null;
		// The start of the window is always the literal "0" here, not read from the database. Only
		// "endtime" changes from one call to the next.
		String starttime = "0";
		try {
			jsonStringer = new JSONStringer();
			jsonStringer.object();
			setCommonJsonRequestStr(jsonStringer,"v1.1");
			// The long literal selects JSONStringer.value(long), so "cmd" is written as a bare
			// number such as 17, not as a string.
			jsonStringer.key("cmd").value(17l);
			jsonStringer.key("uid").value(uid);
			// key("body").object() opens a nested object. Every object() must be matched by an
			// endObject() in reverse order, or JSONStringer throws a JSONException.
			jsonStringer.key("body").object();
			{
				jsonStringer.key("data");
				jsonStringer.object();
				jsonStringer.key("courseid").value(courseId);
				jsonStringer.key("courseware_id").value(coursewareId);
				jsonStringer.key("starttime").value(starttime);
				// The end of the window is the current time from OFUtils.getCurrentDateTime(),
				// taken when the request is built, not when it is sent.
				jsonStringer.key("endtime").value(OFUtils.getCurrentDateTime());
				jsonStringer.endObject();
			}
			// The first endObject closes "body" and the second closes the root. "data" was already
			// closed inside the braces.
			jsonStringer.endObject();
			jsonStringer.endObject();
		} catch (JSONException e) {
			Log.e(TAG, e.getMessage(), e);
		} finally {
			if (cur != null) {
				cur.close();
				cur = null;
			}
			if (db != null) {
				db.close();
				db = null;
			}
		}
		// Android's JSONStringer.toString() returns null when nothing has been written. This check
		// turns that into "". After a normal build the text looks like
		// {"aid":…,"os":…,"ver":"v1.1","lg":…,"cmd":17,"uid":"u1","body":{"data":{"courseid":5,"courseware_id":9,"starttime":"0","endtime":…}}}.
		String result = jsonStringer.toString();
		if (result == null)
			result = "";
		return result;
	}
	
	/**
	 * download Questionaire request
	 * 
	 * @param uid     user id    
	 * @param learningSessionId sessionId
	 * @param courseId courseId
	 * @param coursewareId coursewareId
	 * @return JSON string
	 */
	public static String getDownloadJson_Questionaire_Request(String uid,int learningSessionId,
			int courseId,int coursewareId) {
		// Builds the questionnaire download (cmd 7, "v1.2"). It sends no time window, only the
		// three ids. The keys are "course" and "courseware", not "courseid"/"courseware_id" as in
		// cmd 17.
		JSONStringer jsonStringer = null;
		try {
			jsonStringer = new JSONStringer();
			jsonStringer.object();
			setCommonJsonRequestStr(jsonStringer,"v1.2");
			jsonStringer.key("cmd").value(7L);
			jsonStringer.key("uid").value(uid);
			jsonStringer.key("body").object();
			{
				jsonStringer.key("data");
				jsonStringer.object();
				jsonStringer.key("learningSessionId").value(learningSessionId);
				jsonStringer.key("course").value(courseId);
				jsonStringer.key("courseware").value(coursewareId);
				jsonStringer.endObject();
			}
			jsonStringer.endObject();
			jsonStringer.endObject();
		} catch (JSONException e) {
			Log.e(TAG, e.getMessage(), e);
		}
		String result = jsonStringer.toString();
		if (result == null)
			result = "";
		return result;
	}
	
	/**
	 * download Doit request
	 * 
	 * @param uid     user id    
	 * @param learningSessionId sessionId
	 * @param courseId courseId
	 * @param coursewareId coursewareId
	 * @return JSON string
	 */
	public static String getDownloadJson_Doit_Request(String uid,int learningSessionId,
			int courseId,int coursewareId) {
		// Builds the Doit download (cmd 300005) with camel-case id keys. For example, ("u1", 3,
		// 12, 40) yields
		// {"aid":…,"os":…,"ver":"v1.0","lg":…,"cmd":300005,"uid":"u1","body":{"data":{"learningSessionId":3,"courseId":12,"coursewareId":40}}}.
		JSONStringer jsonStringer = null;
		try {
			jsonStringer = new JSONStringer();
			jsonStringer.object();
			setCommonJsonRequestStr(jsonStringer,"v1.0");
			jsonStringer.key("cmd").value(300005L);
			jsonStringer.key("uid").value(uid);
			jsonStringer.key("body").object();
			{
				jsonStringer.key("data");
				jsonStringer.object();
				jsonStringer.key("learningSessionId").value(learningSessionId);
				jsonStringer.key("courseId").value(courseId);
				jsonStringer.key("coursewareId").value(coursewareId);
				jsonStringer.endObject();
			}
			jsonStringer.endObject();
			jsonStringer.endObject();
		} catch (JSONException e) {
			Log.e(TAG, e.getMessage(), e);
		}
		String result = jsonStringer.toString();
		if (result == null)
			result = "";
		return result;
	}
	
	/**
	 * QuestionaireResult
	 * @param uid
	 * @param learningSessionId
	 * @param courseId
	 * @param coursewareId
	 * @return
	 */
	public static String getDownloadJson_QuestionaireResult_Request(String uid,int learningSessionId,
			int courseId,int coursewareId) {
		SQLiteDatabase db = null;
		Cursor cur = null;
		JSONStringer jsonStringer = null;
		// The start of the window is whatever MPLearning_SQLiteService.getMaxQuestinaireResultTime
		// returns for this courseware id. It is read before the try block, so an exception from
		// that call leaves this method uncaught and unlogged.
		String starttime = MPLearning_SQLiteService.getMaxQuestinaireResultTime(coursewareId);
		try {
			jsonStringer = new JSONStringer();
			jsonStringer.object();
			setCommonJsonRequestStr(jsonStringer,"v1.2");
			jsonStringer.key("cmd").value(18L);
			jsonStringer.key("uid").value(uid);
			jsonStringer.key("body").object();
			{
				jsonStringer.key("data");
				jsonStringer.object();
				jsonStringer.key("learningSessionId").value(learningSessionId);
				jsonStringer.key("course").value(courseId);
				// This command spells the key "coursewareid", unlike "courseware_id" in the cmd 17
				// request. Each builder's key spellings have to stay exactly as written.
				jsonStringer.key("coursewareid").value(coursewareId);
				jsonStringer.key("starttime").value(starttime);
				jsonStringer.key("endtime").value(OFUtils.getCurrentDateTime());
				jsonStringer.endObject();
			}
			jsonStringer.endObject();
			jsonStringer.endObject();
		} catch (JSONException e) {
			Log.e(TAG, e.getMessage(), e);
		} finally {
			if (cur != null) {
				cur.close();
				cur = null;
			}
			if (db != null) {
				db.close();
				db = null;
			}
		}
		String result = jsonStringer.toString();
		if (result == null)
			result = "";
		return result;
	}
	
	/**
	 * upload courseware feedback
	 * @param uid
	 * @param feedbackInfo
	 * @return
	 */
	public static String getUploadJson_CoursewareFeedback_Request(String uid,
			FeedbackInfo feedbackInfo) {
		// Builds the feedback upload (cmd 16, "v1.1"). "data" is an array holding exactly one
		// object built from feedbackInfo, which must be non-null: only JSONException is caught, so
		// a NullPointerException from a getter leaves the method.
		JSONStringer jsonStringer = null;
		try {
			jsonStringer = new JSONStringer();
			jsonStringer.object();
			setCommonJsonRequestStr(jsonStringer,"v1.1");
			jsonStringer.key("cmd").value(16L);
			jsonStringer.key("uid").value(uid);
			jsonStringer.key("body").object();
			{
				jsonStringer.key("data");
				// array() opens a JSON array. The single object inside it is closed by endObject
				// before endArray, keeping the nesting balanced.
				jsonStringer.array();
				{
					jsonStringer.object();
					jsonStringer.key("id").value(feedbackInfo.getId());
					jsonStringer.key("learningSessionId").value(feedbackInfo.getLearningSessionId());
					jsonStringer.key("courseid").value(feedbackInfo.getCourseId());
					jsonStringer.key("courseware_id")
							.value(feedbackInfo.getCoursewareId());
					jsonStringer.key("status").value(
							feedbackInfo.getStatus());
					jsonStringer.key("content").value(
							feedbackInfo.getContent());
					jsonStringer.key("create_user_id").value(
							feedbackInfo.getCreateUserId());
					jsonStringer.key("create_user_name").value(
							feedbackInfo.getCreateUserName());
					jsonStringer.key("create_datetime").value(
							feedbackInfo.getCreateDateTime());
					jsonStringer.endObject();
				}
				jsonStringer.endArray();
			}
			jsonStringer.endObject();
			jsonStringer.endObject();
		} catch (JSONException e) {
			Log.e(TAG, e.getMessage(), e);
		}
		String result = jsonStringer.toString();
		if (result == null)
			result = "";
		return result;
	}
	
	/**
	 * upload QuestionaireResult
	 * @param uid
	 * @param qrList
	 * @return
	 */
	public static String getUploadJson_QuestionaireResult_Request(String uid,
			List<QuestionaireResultInfo> qrList) {
		// Builds the questionnaire-result upload (cmd 8). It writes one object per list entry, in
		// list order. An empty list gives "data":[], while a null list throws from the for-each
		// loop and is not caught here.
		JSONStringer jsonStringer = null;
		try {
			jsonStringer = new JSONStringer();
			jsonStringer.object();
			setCommonJsonRequestStr(jsonStringer,"v1.1");
			jsonStringer.key("cmd").value(8L);
			jsonStringer.key("uid").value(uid);
			jsonStringer.key("body").object();
			{
				jsonStringer.key("data");
				jsonStringer.array();
				// Each entry carries the same eight keys. For two results with ids 4 and 5, "data"
				// becomes [{"id":4,…},{"id":5,…}].
				for(QuestionaireResultInfo qr:qrList)
				{
					jsonStringer.object();
					jsonStringer.key("id").value(qr.getId());
					jsonStringer.key("learningSessionId").value(qr.getLearningSessionId());
					jsonStringer.key("courseid").value(qr.getCourseId());
					jsonStringer.key("coursewareid").value(qr.getCoursewareId());
					jsonStringer.key("questionaireId").value(qr.getQuestionaireId());
					jsonStringer.key("content").value(qr.getContent());
					jsonStringer.key("score").value(qr.getScore());
					jsonStringer.key("rowversion").value(qr.getRowversion());
					jsonStringer.endObject();
				}
				jsonStringer.endArray();
			}
			jsonStringer.endObject();
			jsonStringer.endObject();
		} catch (JSONException e) {
			Log.e(TAG, e.getMessage(), e);
		}
		String result = jsonStringer.toString();
		if (result == null)
			result = "";
		return result;
	}
	
	/**
	 * upload Doit Result
	 * @param uid
	 * @param qr
	 * @return
	 */
	public static String getUploadJson_DoitResult_Request(String uid,
			QuestionaireResultInfo qr) {
		// Builds the Doit result upload (cmd 300006, "v1.0"). It sends the same eight fields as
		// the cmd 8 upload, but "data" is a single object, not an array, so only one result goes
		// per request.
		JSONStringer jsonStringer = null;
		try {
			jsonStringer = new JSONStringer();
			jsonStringer.object();
			setCommonJsonRequestStr(jsonStringer,"v1.0");
			jsonStringer.key("cmd").value(300006L);
			jsonStringer.key("uid").value(uid);
			jsonStringer.key("body").object();
			{
				jsonStringer.key("data");
				jsonStringer.object();
				{
					jsonStringer.key("id").value(qr.getId());
					jsonStringer.key("learningSessionId").value(qr.getLearningSessionId());
					jsonStringer.key("courseid").value(qr.getCourseId());
					jsonStringer.key("coursewareid").value(qr.getCoursewareId());
					jsonStringer.key("questionaireId").value(qr.getQuestionaireId());
					jsonStringer.key("content").value(qr.getContent());
					jsonStringer.key("score").value(qr.getScore());
					jsonStringer.key("rowversion").value(qr.getRowversion());
					// This endObject closes "data". The surrounding braces only group lines, and
					// the two calls after them close "body" and then the root.
					jsonStringer.endObject();
				}
			}
			jsonStringer.endObject();
			jsonStringer.endObject();
		} catch (JSONException e) {
			Log.e(TAG, e.getMessage(), e);
		}
		String result = jsonStringer.toString();
		if (result == null)
			result = "";
		return result;
	}

	// ***************************************upload*******************************************

	/**
	 * upload action details request
	 * 
	 * @param uid   user id    
	 * @return JSON string
	 */
	public static String getUploadJson_ActionDetails_Request(String uid) {
		// Sends every row returned by getActionDetailsListByUnupload as cmd 29. When that list is
		// null or empty nothing is written at all. toString() then yields null and the method
		// returns "", which a caller can test to skip sending.
		JSONStringer jsonStringer = null;
		try {
			// The database read sits inside the try, but only JSONException is caught, so a
			// runtime failure in the query still propagates.
			List<ActionDetailsInfo> list = MPLearning_SQLiteService.getActionDetailsListByUnupload();
			jsonStringer = new JSONStringer();
			// Only this branch writes anything, including the header.
			if(list!=null&&list.size()>0)
			{
			jsonStringer.object();
			// Uses the one-argument header, so "ver" comes from RequestCommon, not a pinned
			// literal.
			setCommonJsonRequestStr(jsonStringer);
			jsonStringer.key("cmd").value(29L);
			jsonStringer.key("uid").value(uid);
			jsonStringer.key("body").object();
			{
				jsonStringer.key("data");
				jsonStringer.array();
				{
					// One object per row, in list order, each with seven fields from the
					// ActionDetailsInfo getters.
					for(ActionDetailsInfo ad:list)
					{
						jsonStringer.object();
						jsonStringer.key("id").value(ad.getId());
						jsonStringer.key("userid").value(ad.getUserId());
						jsonStringer.key("actiontype").value(ad.getActionType());
						jsonStringer.key("starttime").value(ad.getStartTime());
						jsonStringer.key("endtime").value(ad.getEndTime());
						jsonStringer.key("rowversion").value(ad.getRowversion());
						jsonStringer.key("appendcolum").value(ad.getAppendColum());
						jsonStringer.endObject();
					}
				}
				jsonStringer.endArray();
			}
			jsonStringer.endObject();
			jsonStringer.endObject();
			}
		} catch (JSONException e) {
			Log.e(TAG, e.getMessage(), e);
		}
		String result = jsonStringer.toString();
		if (result == null)
			result = "";
		return result;
	}

	// ***************************************PublishAndRemind*******************************************

	/**
	 * Publish And Remind List request
	 * 
	 * @param uid
	 *            user id
	 * @return JSON string
	 */
	public static String getDownloadJson_PublishAndRemind_Request(String uid) {
		// Builds the publish-and-remind download (cmd 9). Its only body field is "starttime" from
		// MPNews_SQLiteService.getMaxNewsTime(), read before the try so that errors from it are
		// not caught here. getNewsCount_Request sends the same body under cmd 40001.
		JSONStringer jsonStringer = null;
		SQLiteDatabase db = null;
		String starttime = MPNews_SQLiteService.getMaxNewsTime();
		Cursor cur = null;
		try {
			jsonStringer = new JSONStringer();
			jsonStringer.object();
			setCommonJsonRequestStr(jsonStringer);
			jsonStringer.key("cmd").value(9L);
			jsonStringer.key("uid").value(uid);
			jsonStringer.key("body").object();
			{
				jsonStringer.key("data");
				jsonStringer.object();
				jsonStringer.key("starttime").value(starttime);
				jsonStringer.endObject();
			}
			jsonStringer.endObject();
			jsonStringer.endObject();
		} catch (JSONException e) {
			Log.e(TAG, e.getMessage(), e);
		} finally {
			if (cur != null) {
				cur.close();
				cur = null;
			}
			if (db != null) {
				db.close();
				db = null;
			}
		}
		String result = jsonStringer.toString();
		if (result == null)
			result = "";
		return result;
	}

	// ***************************************Download cleardata*******************************************
	/**
	 * clear data request
	 * @param uid
	 * @return
	 */
	public static String getClearDataJson_Request(String uid) {
		// Builds the clear-data request (cmd 101). It has no body: the root holds only the header,
		// "cmd" and "uid".
		JSONStringer jsonStringer = null;
		try {
			jsonStringer = new JSONStringer();
			jsonStringer.object();
			setCommonJsonRequestStr(jsonStringer);
			jsonStringer.key("cmd").value(101L);
			jsonStringer.key("uid").value(uid);
			jsonStringer.endObject();
		} catch (JSONException e) {
			Log.e(TAG, e.getMessage(), e);
		}
		String result = jsonStringer.toString();
		if (result == null)
			result = "";
		return result;
	}
	// ***************************************Download versionupdate*******************************************
	/**
	 * soft update request
	 * @param uid
	 * @return
	 */
	public static String getSoftUpdateJson_Request(String uid,String appVerCode,String appVerName) {
		// Builds the update check (cmd 2). appVerCode and appVerName are written as JSON strings
		// exactly as given. Any JSONException goes to printStackTrace, not to Log.
		JSONStringer jsonStringer = null;
		try {
			jsonStringer = new JSONStringer();
			jsonStringer.object();
			setCommonJsonRequestStr(jsonStringer);
			jsonStringer.key("cmd").value(2L);
			jsonStringer.key("uid").value(uid);
			jsonStringer.key("body").object();
			{
				jsonStringer.key("data");
				jsonStringer.object();
				jsonStringer.key("appvercode").value(appVerCode);
				jsonStringer.key("appvername").value(appVerName);
				jsonStringer.endObject();
			}
			jsonStringer.endObject();
			jsonStringer.endObject();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		String result = jsonStringer.toString();
		if (result == null)
			result = "";
		return result;
	}
	// ***************************************Download offlinecourse*******************************************
	/**
	 * offline course list request
	 * @param isDownloadHistory
	 * @return
	 */
	public static String getOfflineDownload_CourseList_Request(int isDownloadHistory) {
		// Builds the offline course list request (cmd 38001). It carries no "uid" key, unlike most
		// builders. "history" is the caller's int written as a number, and "starttime" is always
		// "0".
		JSONStringer jsonStringer = null;
		try {
			jsonStringer = new JSONStringer();
			jsonStringer.object();
			setCommonJsonRequestStr(jsonStringer);
			jsonStringer.key("cmd").value(38001L);
			jsonStringer.key("body").object();
			{
				jsonStringer.key("data");
				jsonStringer.object();
				jsonStringer.key("history").value(isDownloadHistory);
				jsonStringer.key("starttime").value("0");
				jsonStringer.endObject();
			}
			jsonStringer.endObject();
			jsonStringer.endObject();
		} catch (JSONException e) {
			Log.e(TAG, e.getMessage(), e);
		}
		String result = jsonStringer.toString();
		if (result == null)
			result = "";
		return result;
	}
	
	/**
	 * Builds the offline course data request (cmd 39001), which also has no "uid".
	 * "learningsessionids" goes out as one JSON string, not an array, while "size" and "history"
	 * go out as numbers.
	 */
	public static String getOfflineDownload_CourseData_Request(int size,String learningsessionids,int isDownloadHistory,String maxdate) {
		JSONStringer jsonStringer = null;
		try {
			jsonStringer = new JSONStringer();
			jsonStringer.object();
			setCommonJsonRequestStr(jsonStringer);
			jsonStringer.key("cmd").value(39001L);
			jsonStringer.key("body").object();
			{
				jsonStringer.key("data");
				jsonStringer.object();
				jsonStringer.key("size").value(size);
				jsonStringer.key("learningsessionids").value(learningsessionids);
				jsonStringer.key("history").value(isDownloadHistory);
				
				// The key is written first and the value chosen afterwards. A null or empty
				// maxdate becomes "0", so maxdate "" gives "starttime":"0" and any other date
				// string is sent unchanged.
				jsonStringer.key("starttime");
				if(maxdate!=null&&!maxdate.equals(""))
				{
					jsonStringer.value(maxdate);
				}else{
					jsonStringer.value("0");
				}
				
				jsonStringer.endObject();
			}
			jsonStringer.endObject();
			jsonStringer.endObject();
		} catch (JSONException e) {
			Log.e(TAG, e.getMessage(), e);
		}
		String result = jsonStringer.toString();
		if (result == null)
			result = "";
		return result;
	}
	// ***************************************download_news_count*******************************************
	/**
	 * request
	 * @return
	 */
	public static String getNewsCount_Request() {
		// Builds the news count request (cmd 40001). "uid" comes from
		// UserModel.instance.getAutoId(), not from a parameter. The start time is read from
		// MPNews_SQLiteService before the try, so errors from that read are not caught here.
		JSONStringer jsonStringer = null;
		String starttime = MPNews_SQLiteService.getMaxNewsTime();
		try {
			jsonStringer = new JSONStringer();
			jsonStringer.object();
			setCommonJsonRequestStr(jsonStringer);
			jsonStringer.key("cmd").value(40001L);
			jsonStringer.key("uid").value(UserModel.instance.getAutoId());
			jsonStringer.key("body").object();
			{
				jsonStringer.key("data");
				jsonStringer.object();
				jsonStringer.key("starttime").value(starttime);
				jsonStringer.endObject();
			}
			jsonStringer.endObject();
			jsonStringer.endObject();
		} catch (JSONException e) {
			Log.e(TAG, e.getMessage(), e);
		}
		String result = jsonStringer.toString();
		if (result == null)
			result = "";
		return result;
	}
	// ***************************************update_password*******************************************
		/**
		 * request
		 * @param npwd new password
		 * @return
		 */
		public static String modifyPassword_Request(String npwd) {
			// Builds the password change (cmd 50001). "pwd" is the password currently held by
			// UserModel and "npwd" is the argument, so the model must already hold the old
			// password when this is built.
			JSONStringer jsonStringer = null;
			try {
				jsonStringer = new JSONStringer();
				jsonStringer.object();
				setCommonJsonRequestStr(jsonStringer);
				jsonStringer.key("cmd").value(50001L);
				jsonStringer.key("uid").value(UserModel.instance.getAutoId());
				jsonStringer.key("body").object();
				{
					jsonStringer.key("data");
					jsonStringer.object();
					jsonStringer.key("pwd").value(UserModel.instance.getPassword());
					jsonStringer.key("npwd").value(npwd);
					jsonStringer.endObject();
				}
				jsonStringer.endObject();
				jsonStringer.endObject();
			} catch (JSONException e) {
				Log.e(TAG, e.getMessage(), e);
			}
			String result = jsonStringer.toString();
			if (result == null)
				result = "";
			return result;
		}
		// ***************************************downoload_news_by_channel*******************************************
			/**
			 * request
			 * @param channelid channel id
			 * @return
			 */
			public static String downloadNewsByChannel_Request(int channelid) {
				JSONStringer jsonStringer = null;
				// The start time comes from the newest stored news for this one channel, so each
				// channel advances separately.
				String starttime = MPNews_SQLiteService.getMaxNewsTimeByChannel(channelid);
				try {
					jsonStringer = new JSONStringer();
					jsonStringer.object();
					setCommonJsonRequestStr(jsonStringer);
					jsonStringer.key("cmd").value(90002L);
					jsonStringer.key("uid").value(UserModel.instance.getAutoId());
					jsonStringer.key("body").object();
					{
						jsonStringer.key("data");
						jsonStringer.object();
						// channelid+"" turns the int into text, so channel 7 is sent as "7", a
						// JSON string rather than a number.
						jsonStringer.key("channelid").value(channelid+"");
						jsonStringer.key("starttime").value(starttime);
						jsonStringer.endObject();
					}
					jsonStringer.endObject();
					jsonStringer.endObject();
				} catch (JSONException e) {
					Log.e(TAG, e.getMessage(), e);
				}
				String result = jsonStringer.toString();
				if (result == null)
					result = "";
				return result;
			}
			// ***************************************regist*******************************************
			/**
			 * request
			 * @param username
			 * @param pwd
			 * @return
			 */
			public static String getRegist_Request(String username,String pwd) {
				// Builds the registration request (cmd 130001). username goes under "uid" and pwd
				// sits at the root beside a fixed "tenantcode", with no body at all. This builder
				// catches any Exception, not just JSONException.
				JSONStringer jsonStringer = null;
				try {
					jsonStringer = new JSONStringer();
					jsonStringer.object();
					setCommonJsonRequestStr(jsonStringer);
					jsonStringer.key("cmd").value(130001l);
					jsonStringer.key("uid").value(username);
					jsonStringer.key("pwd").value(pwd);
					jsonStringer.key("tenantcode").value("mpl_demo");
					jsonStringer.endObject();
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(), e);
				}
				String result = jsonStringer.toString();
				if (result == null)
					result = "";
				return result;
			}
			
			// ***************************************MPSharing call server interface*****************************************
			/**
			 * request
			 * @param lastCheckDate last updated date
			 * @return
			 */
			public static String MPSharing_downoloadCategory_Request(String lastCheckDate) {
				// Builds the category download (cmd 1001, "v1.4"). lastCheckDate is sent under the
				// key "rowversion". Catching Exception means any runtime exception while building,
				// for example from reading UserModel, is logged rather than thrown.
				JSONStringer jsonStringer = null;
				try {
					jsonStringer = new JSONStringer();
					jsonStringer.object();
					setCommonJsonRequestStr(jsonStringer,"v1.4");
					jsonStringer.key("cmd").value(1001l);
					// "tenantcode" is written before "uid" in the root object. The literal is the
					// same in every builder that sends it.
					jsonStringer.key("tenantcode").value("mpl_demo");
					jsonStringer.key("uid").value(UserModel.instance.getAutoId());
					jsonStringer.key("body").object();
					{
						jsonStringer.key("data");
						jsonStringer.object();
						jsonStringer.key("rowversion").value(lastCheckDate);
						jsonStringer.endObject();
					}
					jsonStringer.endObject();
					jsonStringer.endObject();
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(), e);
				}
				String result = jsonStringer.toString();
				if (result == null)
					result = "";
				return result;
			}
			/**
			 * Builds the shared course download (cmd 1100, "v1.1"). courseId and shareId are
			 * written as numbers under "data".
			 */
			public static String MPSharing_downoloadCourseById_Request(int courseId,int shareId) {
				JSONStringer jsonStringer = null;
				try {
					jsonStringer = new JSONStringer();
					jsonStringer.object();
					setCommonJsonRequestStr(jsonStringer,"v1.1");
					jsonStringer.key("cmd").value(1100l);
					jsonStringer.key("tenantcode").value("mpl_demo");
					jsonStringer.key("uid").value(UserModel.instance.getAutoId());
					jsonStringer.key("body").object();
					{
						jsonStringer.key("data");
						jsonStringer.object();
						jsonStringer.key("courseId").value(courseId);
						jsonStringer.key("shareId").value(shareId);
						jsonStringer.endObject();
					}
					jsonStringer.endObject();
					jsonStringer.endObject();
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(), e);
				}
				String result = jsonStringer.toString();
				if (result == null)
					result = "";
				return result;
			}
			/**
			 * Builds the shared document download (cmd 1101, "v1.1"). docId is the only field
			 * under "data".
			 */
			public static String MPSharing_downoloadDocumentById_Request(int docId) {
				JSONStringer jsonStringer = null;
				try {
					jsonStringer = new JSONStringer();
					jsonStringer.object();
					setCommonJsonRequestStr(jsonStringer,"v1.1");
					jsonStringer.key("cmd").value(1101l);
					jsonStringer.key("tenantcode").value("mpl_demo");
					jsonStringer.key("uid").value(UserModel.instance.getAutoId());
					jsonStringer.key("body").object();
					{
						jsonStringer.key("data");
						jsonStringer.object();
						jsonStringer.key("docId").value(docId);
						jsonStringer.endObject();
					}
					jsonStringer.endObject();
					jsonStringer.endObject();
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(), e);
				}
				String result = jsonStringer.toString();
				if (result == null)
					result = "";
				return result;
			}
			/**
			 * Builds the course search (cmd 1010, "v1.2"). keyword and type are written as given,
			 * and JSONStringer writes a null argument as JSON null rather than "".
			 */
			public static String MPSharing_SearchCourse_Request(String keyword,String type) {
				JSONStringer jsonStringer = null;
				try {
					jsonStringer = new JSONStringer();
					jsonStringer.object();
					setCommonJsonRequestStr(jsonStringer,"v1.2");
					jsonStringer.key("cmd").value(1010l);
					jsonStringer.key("tenantcode").value("mpl_demo");
					jsonStringer.key("uid").value(UserModel.instance.getAutoId());
					jsonStringer.key("body").object();
					{
						jsonStringer.key("data");
						jsonStringer.object();
						jsonStringer.key("keyword").value(keyword);
						jsonStringer.key("type").value(type);
						jsonStringer.endObject();
					}
					jsonStringer.endObject();
					jsonStringer.endObject();
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(), e);
				}
				String result = jsonStringer.toString();
				if (result == null)
					result = "";
				return result;
			}
			//********************** Pay ***********************
			public static String getPayAccountInfo_Request(){
				// Builds the pay account request (cmd 190007). "data" is an empty object, so the
				// body still keeps the body/data nesting with no fields, as {"data":{}}.
				JSONStringer jsonStringer = null;
				try {
					jsonStringer = new JSONStringer();
					jsonStringer.object();
					setCommonJsonRequestStr(jsonStringer);
					jsonStringer.key("cmd").value(190007L);
					jsonStringer.key("uid").value(UserModel.instance.getAutoId());
					jsonStringer.key("body").object();
					{
						jsonStringer.key("data");
						jsonStringer.object();
						jsonStringer.endObject();
					}
					jsonStringer.endObject();
					jsonStringer.endObject();
				} catch (JSONException e) {
					Log.e(TAG, e.getMessage(), e);
				}
				String result = jsonStringer.toString();
				if (result == null)
					result = "";
				return result;
			}
			/**
			 * getPayServiceProducts 
			 */
			public static String getPayServiceProducts_Request(){
				// Builds the product list request (cmd 190008). "paytype" is the fixed string "1",
				// not a number.
				JSONStringer jsonStringer = null;
				try {
					jsonStringer = new JSONStringer();
					jsonStringer.object();
					setCommonJsonRequestStr(jsonStringer);
					jsonStringer.key("cmd").value(190008L);
					jsonStringer.key("uid").value(UserModel.instance.getAutoId());
					jsonStringer.key("body").object();
					{
						jsonStringer.key("data");
						jsonStringer.object();
						jsonStringer.key("paytype").value("1");
						jsonStringer.endObject();
						
					}
					jsonStringer.endObject();
					
					jsonStringer.endObject();
				} catch (JSONException e) {
					Log.e(TAG, e.getMessage(), e);
				}
				String result = jsonStringer.toString();
				if (result == null)
					result = "";
				return result;
			}
			/***
			 * getPaySubmitServiceOrder 
			 */
			public static String getPaySubmitServiceOrder_Request(String pid,String tradeno){
				// Builds the order submit request (cmd 190009). pid is written as given, so a null
				// pid appears as JSON null.
				JSONStringer jsonStringer = null;
				try {
					jsonStringer = new JSONStringer();
					jsonStringer.object();
					setCommonJsonRequestStr(jsonStringer);
					jsonStringer.key("cmd").value(190009L);
					jsonStringer.key("uid").value(UserModel.instance.getAutoId());
					jsonStringer.key("body").object();
					{
						jsonStringer.key("data");
						jsonStringer.object();
						jsonStringer.key("pid").value(pid);
						jsonStringer.key("tradeno");
						// A null tradeno is replaced with "", so "tradeno" is never serialized as
						// JSON null.
						if(tradeno!=null)
						{
							jsonStringer.value(tradeno);
						}else{
							jsonStringer.value("");
						}
						jsonStringer.endObject();
						
					}
					jsonStringer.endObject();
					
					jsonStringer.endObject();
				} catch (JSONException e) {
					Log.e(TAG, e.getMessage(), e);
				}
				String result = jsonStringer.toString();
				if (result == null)
					result = "";
				return result;
			}
			/***
			 * set Pay Channel Config 
			 */
			public static String getPayChannelConfig_Request(String tradeno){
				// Builds the pay channel request (cmd 190010). "paychannel" is a fixed literal.
				// tradeno is written as given, with no null substitution, unlike the order submit.
				JSONStringer jsonStringer = null;
				try {
					jsonStringer = new JSONStringer();
					jsonStringer.object();
					setCommonJsonRequestStr(jsonStringer);
					jsonStringer.key("cmd").value(190010L);
					jsonStringer.key("uid").value(UserModel.instance.getAutoId());
					jsonStringer.key("body").object();
					{
						jsonStringer.key("data");
						jsonStringer.object();
						jsonStringer.key("tradeno").value(tradeno);
						jsonStringer.key("paychannel").value("alipay");
						jsonStringer.endObject();
						
					}
					jsonStringer.endObject();
					
					jsonStringer.endObject();
				} catch (JSONException e) {
					Log.e(TAG, e.getMessage(), e);
				}
				String result = jsonStringer.toString();
				if (result == null)
					result = "";
				return result;
			}
			//********************************MPShare************************************
			/**
			 * getMyThoughtsList 
			 */
			public static String getMyThoughtsList_Request(String lastCheckDate, int categoryId) {
				// Builds the thoughts list request (cmd 300001). categoryId goes out as a number
				// under "categoryid" and lastCheckDate under "rowversion". It has no "tenantcode"
				// and uses the RequestCommon version.
				JSONStringer jsonStringer = null;
				try {
					jsonStringer = new JSONStringer();
					jsonStringer.object();
					setCommonJsonRequestStr(jsonStringer);
					jsonStringer.key("cmd").value(300001L);
					jsonStringer.key("uid").value(UserModel.instance.getAutoId());
					jsonStringer.key("body").object();
					{
						jsonStringer.key("data");
						jsonStringer.object();
						jsonStringer.key("categoryid").value(categoryId);
						jsonStringer.key("rowversion").value(lastCheckDate);
						jsonStringer.endObject();
					}
					jsonStringer.endObject();
					jsonStringer.endObject();
				} catch (JSONException e) {
					Log.e(TAG, e.getMessage(), e);
				}
				String result = jsonStringer.toString();
				if (result == null)
					result = "";
				return result;
			}
			/**
			 * getThoughtsInfo 
			 */
			public static String getThoughtsInfo_Request(int learningsessionid,int courseid,int id,String lastCheckDate){
				// Builds the thoughts detail request (cmd 300002). It writes three ints as numbers
				// plus lastCheckDate as "rowversion". The keys are all lower case, unlike the
				// camel-case keys of the Doit request.
				JSONStringer jsonStringer = null;
				try {
					jsonStringer = new JSONStringer();
					jsonStringer.object();
					setCommonJsonRequestStr(jsonStringer);
					jsonStringer.key("cmd").value(300002L);
					jsonStringer.key("uid").value(UserModel.instance.getAutoId());
					jsonStringer.key("body").object();
					{
						jsonStringer.key("data");
						jsonStringer.object();
						jsonStringer.key("learningsessionid").value(learningsessionid);
						jsonStringer.key("courseid").value(courseid);
						jsonStringer.key("id").value(id);
						jsonStringer.key("rowversion").value(lastCheckDate);
						jsonStringer.endObject();
					}
					jsonStringer.endObject();
					jsonStringer.endObject();
				} catch (JSONException e) {
					Log.e(TAG, e.getMessage(), e);
				}
				String result = jsonStringer.toString();
				if (result == null)
					result = "";
				return result;
			}
			/**
			 * getContentByCategory 
			 */
			public static String MPSharing_downloadContentByCategory_Request(
					String lastCheckDate, int categoryId) {
				// Builds the content-by-category request (cmd 1011). It sends the same two data
				// fields as cmd 300001, but adds "tenantcode" and pins "v1.0".
				JSONStringer jsonStringer = null;
				try {
					jsonStringer = new JSONStringer();
					jsonStringer.object();
					setCommonJsonRequestStr(jsonStringer,"v1.0");
					jsonStringer.key("cmd").value(1011L);
					jsonStringer.key("tenantcode").value("mpl_demo");
					jsonStringer.key("uid").value(UserModel.instance.getAutoId());
					jsonStringer.key("body").object();
					{
						jsonStringer.key("data");
						jsonStringer.object();
						jsonStringer.key("categoryid").value(categoryId);
						jsonStringer.key("rowversion").value(lastCheckDate);
						jsonStringer.endObject();
					}
					jsonStringer.endObject();
					jsonStringer.endObject();
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(), e);
				}
				String result = jsonStringer.toString();
				if (result == null)
					result = "";
				return result;
			}
			/**
			 * getTop10Rank 
			 */
			public static String MPSharing_getTop10RankByCategory_Request(String categoryId) {
				// categoryId is a String here, so "categoryid" is sent as a JSON string, such as
				// "3". The int-taking builders send the same key as a number.
				JSONStringer jsonStringer = null;
				try {
					jsonStringer = new JSONStringer();
					jsonStringer.object();
					setCommonJsonRequestStr(jsonStringer,"v1.0");
					jsonStringer.key("cmd").value(1012L);
					jsonStringer.key("tenantcode").value("mpl_demo");
					jsonStringer.key("uid").value(UserModel.instance.getAutoId());
					jsonStringer.key("body").object();
					{
						jsonStringer.key("data");
						jsonStringer.object();
						jsonStringer.key("categoryid").value(categoryId);
						jsonStringer.endObject();
					}
					jsonStringer.endObject();
					jsonStringer.endObject();
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(), e);
				}
				String result = jsonStringer.toString();
				if (result == null)
					result = "";
				return result;
			}
			/**
			 * getRankByCategoryIds 
			 */
			public static String MPSharing_getRankByCategoryIds_Request(
					String categoryIds) {
				// Builds the rank-by-categories request (cmd 1013). categoryIds goes out as a
				// single string value, not an array.
				JSONStringer jsonStringer = null;
				try {
					jsonStringer = new JSONStringer();
					jsonStringer.object();
					setCommonJsonRequestStr(jsonStringer,"v1.0");
					jsonStringer.key("cmd").value(1013L);
					jsonStringer.key("tenantcode").value("mpl_demo");
					jsonStringer.key("uid").value(UserModel.instance.getAutoId());
					jsonStringer.key("body").object();
					{
						jsonStringer.key("data");
						jsonStringer.object();
						jsonStringer.key("categoryids").value(categoryIds);
						jsonStringer.endObject();
					}
					jsonStringer.endObject();
					jsonStringer.endObject();
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(), e);
				}
				String result = jsonStringer.toString();
				if (result == null)
					result = "";
				return result;
			}
			
			/**
			 * download Website Url
			 */
			public static String DownloadWebsiteUrl_Request() {
				// Builds the website URL request (cmd 300003). It has no parameters, so "data" is
				// an empty object.
				JSONStringer jsonStringer = null;
				try {
					jsonStringer = new JSONStringer();
					jsonStringer.object();
					setCommonJsonRequestStr(jsonStringer,"v1.0");
					jsonStringer.key("cmd").value(300003L);
					jsonStringer.key("tenantcode").value("mpl_demo");
					jsonStringer.key("uid").value(UserModel.instance.getAutoId());
					jsonStringer.key("body").object();
					{
						jsonStringer.key("data");
						jsonStringer.object();
						jsonStringer.endObject();
					}
					jsonStringer.endObject();
					jsonStringer.endObject();
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(), e);
				}
				String result = jsonStringer.toString();
				if (result == null)
					result = "";
				return result;
			}
			
			/**
			 * check whether learning data needs update
			 */
			public static String CheckLearningDataNeedUpdate_Request(String rowversion) {
				// Builds the learning data update check (cmd 300004). rowversion is passed through
				// as given under "data".
				JSONStringer jsonStringer = null;
				try {
					jsonStringer = new JSONStringer();
					jsonStringer.object();
					setCommonJsonRequestStr(jsonStringer,"v1.0");
					jsonStringer.key("cmd").value(300004L);
					jsonStringer.key("tenantcode").value("mpl_demo");
					jsonStringer.key("uid").value(UserModel.instance.getAutoId());
					jsonStringer.key("body").object();
					{
						jsonStringer.key("data");
						jsonStringer.object();
						jsonStringer.key("rowversion").value(rowversion);
						jsonStringer.endObject();
					}
					jsonStringer.endObject();
					jsonStringer.endObject();
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(), e);
				}
				String result = jsonStringer.toString();
				if (result == null)
					result = "";
				return result;
			}
			
			/**
			 * get course rank by ids
			 */
			public static String GetCourseRankByIds_Request(ArrayList<CourseInfo> courseList) {
				// Builds the course rank request (cmd 1014). It writes one object per course, in
				// list order. Two courses with session 3 and ids 10 and 11 give
				// "data":[{"learningsessionid":3,"courseid":10},{"learningsessionid":3,"courseid":11}].
				// An empty list gives [].
				JSONStringer jsonStringer = null;
				try {
					jsonStringer = new JSONStringer();
					jsonStringer.object();
					setCommonJsonRequestStr(jsonStringer,"v1.0");
					jsonStringer.key("cmd").value(1014L);
					jsonStringer.key("tenantcode").value("mpl_demo");
					jsonStringer.key("uid").value(UserModel.instance.getAutoId());
					jsonStringer.key("body").object();
					{
						jsonStringer.key("data");
						jsonStringer.array();
						{
							// An indexed loop calls courseList.get(i) twice per entry. A null list
							// or null element throws here and falls to the catch(Exception) below,
							// which only logs it.
							for (int i = 0; i < courseList.size(); i++) {
								jsonStringer.object();
								jsonStringer.key("learningsessionid").value(courseList.get(i).getLearningSessionId());
								jsonStringer.key("courseid").value(courseList.get(i).getId());
								jsonStringer.endObject();
							}
						}
						jsonStringer.endArray();
					}
					jsonStringer.endObject();
					jsonStringer.endObject();
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(), e);
				}
				String result = jsonStringer.toString();
				if (result == null)
					result = "";
				return result;
			}
			
			// ***************************************MP****************************************
			/**
			 * MP_getTop10ScoreRank
			 */
			public static String MP_getTop10ScoreRank_Request() {
				// Builds the top score rank request (cmd 300010). "data" is an empty object.
				JSONStringer jsonStringer = null;
				try {
					jsonStringer = new JSONStringer();
					jsonStringer.object();
					setCommonJsonRequestStr(jsonStringer,"v1.0");
					jsonStringer.key("cmd").value(300010L);
					jsonStringer.key("tenantcode").value("mpl_demo");
					jsonStringer.key("uid").value(UserModel.instance.getAutoId());
					jsonStringer.key("body").object();
					{
						jsonStringer.key("data");
						jsonStringer.object();
						jsonStringer.endObject();
					}
					jsonStringer.endObject();
					jsonStringer.endObject();
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(), e);
				}
				String result = jsonStringer.toString();
				if (result == null)
					result = "";
				return result;
			}
			
			/**
			 * MP_getScoreCardTemplateList
			 */
			public static String MP_getScoreCardTemplateList_Request() {
				// Builds the score card template list request (cmd 300012). "data" is an empty
				// object.
				JSONStringer jsonStringer = null;
				try {
					jsonStringer = new JSONStringer();
					jsonStringer.object();
					setCommonJsonRequestStr(jsonStringer,"v1.0");
					jsonStringer.key("cmd").value(300012L);
					jsonStringer.key("tenantcode").value("mpl_demo");
					jsonStringer.key("uid").value(UserModel.instance.getAutoId());
					jsonStringer.key("body").object();
					{
						jsonStringer.key("data");
						jsonStringer.object();
						jsonStringer.endObject();
					}
					jsonStringer.endObject();
					jsonStringer.endObject();
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(), e);
				}
				String result = jsonStringer.toString();
				if (result == null)
					result = "";
				return result;
			}
			
			/**
			 * MP_getScoreCardData
			 */
			public static String MP_getScoreCardData_Request(String templateId) {
				// Builds the score card data request (cmd 300011). templateId is sent as a string
				// under "templateid".
				JSONStringer jsonStringer = null;
				try {
					jsonStringer = new JSONStringer();
					jsonStringer.object();
					setCommonJsonRequestStr(jsonStringer,"v1.0");
					jsonStringer.key("cmd").value(300011L);
					jsonStringer.key("tenantcode").value("mpl_demo");
					jsonStringer.key("uid").value(UserModel.instance.getAutoId());
					jsonStringer.key("body").object();
					{
						jsonStringer.key("data");
						jsonStringer.object();
						jsonStringer.key("templateid").value(templateId);
						jsonStringer.endObject();
					}
					jsonStringer.endObject();
					jsonStringer.endObject();
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(), e);
				}
				String result = jsonStringer.toString();
				if (result == null)
					result = "";
				return result;
			}
}
