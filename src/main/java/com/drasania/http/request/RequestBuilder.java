/*
 * Builds the JSON request strings that the client sends to its server, one public static method
 * per command. Each builder opens a JSONStringer object, writes the shared header (aid, os, ver,
 * lg) through setCommonJsonRequestStr, then a numeric cmd and a uid. Every command except logout
 * then adds a body object that wraps a data object or array; the action-details request adds it
 * only when there are stored rows. Builders hold no state between calls, and each returns the
 * finished text, or an empty string when toString yields null.
 */
package com.drasania.http.request;

import android.util.Log;

import com.drasania.common.BaseApplication;
import com.drasania.common.SettingsModel;
import com.drasania.http.HttpMsg;
import com.drasania.model.ActionDetailsInfo;
import com.drasania.model.QuestionaireResultInfo;
import com.drasania.service.MPLPortal_SQLiteServices;

import java.util.List;

import org.json.JSONException;
import org.json.JSONStringer;

public class RequestBuilder {
	
	
	/**
	 * Log tag for the handlers that report failures with Log.e.
	 */
	private static final String TAG = "RequestBuilder";
	
	/**
	 * Writes the four header pairs aid, os, ver and lg into an object the caller has already
	 * opened, so it must run right after object() and before any other key. Later keys follow
	 * these four in the output.
	 */
	public static void setCommonJsonRequestStr(JSONStringer jsonStringer) throws JSONException {
		// Only aid, os and ver are read back from this RequestCommon; lg comes from SettingsModel
		// instead.
		RequestCommon requestcomm = new RequestCommon(
				HttpMsg.applid, "android","v1.0","0");
		jsonStringer.key("aid");
		jsonStringer.value(requestcomm.getApplid());
		jsonStringer.key("os");
		jsonStringer.value(requestcomm.getMobileos());
		jsonStringer.key("ver");
		jsonStringer.value(requestcomm.getApiversion());
		jsonStringer.key("lg");
		// SettingsModel.instance must be set before any builder runs, or this line throws
		// NullPointerException.
		jsonStringer.value(SettingsModel.instance.getLocalLanguage());
	}
	
	/**
	 * Same header as the one-argument version, but ver is the caller's apiversion rather than the
	 * value read from RequestCommon.
	 */
	public static void setCommonJsonRequestStr(JSONStringer jsonStringer , String apiversion) throws JSONException {
		RequestCommon requestcomm = new RequestCommon(
				HttpMsg.applid, "android","v1.0","0");
		jsonStringer.key("aid");
		jsonStringer.value(requestcomm.getApplid());
		jsonStringer.key("os");
		jsonStringer.value(requestcomm.getMobileos());
		jsonStringer.key("ver");
		jsonStringer.value(apiversion);
		jsonStringer.key("lg");
		jsonStringer.value(SettingsModel.instance.getLocalLanguage());
	}
	
	/**
	 * Login request, cmd 1, with uid and pwd at the top level. For example it yields
	 * {"aid":…,"os":…,"ver":…,"lg":…,"cmd":1,"uid":…,"pwd":…,"tenantcode":"","body":{"data":{"appver":…,"deviceuid":…}}}.
	 */
	public static String getLoginJson_Request(String uid, String pwd , int appver) {
		
		
		JSONStringer jsonStringer = null;
		try {
			jsonStringer = new JSONStringer();
			jsonStringer.object();
			setCommonJsonRequestStr(jsonStringer);
			jsonStringer.key("cmd");
			jsonStringer.value(1);
			jsonStringer.key("uid");
			jsonStringer.value(uid);
			jsonStringer.key("pwd");
			jsonStringer.value(pwd);
			// Login always sends an empty tenantcode, unlike the register upload, which takes it
			// from the caller.
			jsonStringer.key("tenantcode");
			jsonStringer.value("");
			jsonStringer.key("body");
			jsonStringer.object();
			jsonStringer.key("data");
			jsonStringer.object();
			jsonStringer.key("appver");
			jsonStringer.value(appver);
			jsonStringer.key("deviceuid");
			// The device id comes from the BaseApplication singleton, which must already exist.
			jsonStringer.value(BaseApplication.instance.getDeviceId_2());
			// The three endObject calls close data, body and the root object, in that order; the
			// count must match the object() calls, or the stringer is left unfinished.
			jsonStringer.endObject();
			jsonStringer.endObject();
			jsonStringer.endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// jsonStringer is always non-null here, because the constructor runs before any call that
		// can throw; the null check maps a null toString result to an empty string.
		String requeststr = jsonStringer.toString();
		return requeststr == null ? "" : requeststr;
	}
	
	/**
	 * Logout request, cmd 3: the header, cmd and uid only, with no body object.
	 */
	public static String getLogoutJson_Request(String uid) {
		JSONStringer jsonStringer = null;
		try {
			jsonStringer = new JSONStringer();
			jsonStringer.object();
			setCommonJsonRequestStr(jsonStringer);
			jsonStringer.key("cmd");
			jsonStringer.value(3);
			jsonStringer.key("uid");
			jsonStringer.value(uid);
			jsonStringer.endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		String requeststr = jsonStringer.toString();
		return requeststr == null ? "" : requeststr;
	}
	
	/**
	 * Requests registration configuration for a register code, cmd 130006, sent with an empty uid.
	 */
	public static String getRegister_configuration_Request(String registercode){
		JSONStringer jsonStringer = null;
		try {
			jsonStringer = new JSONStringer();
			jsonStringer.object();
			setCommonJsonRequestStr(jsonStringer);
			jsonStringer.key("cmd");
			jsonStringer.value(130006);
			jsonStringer.key("uid");
			jsonStringer.value("");
			jsonStringer.key("body");
			jsonStringer.object();
			jsonStringer.key("data");
			jsonStringer.object();
			jsonStringer.key("registercode");
			jsonStringer.value(registercode);
			jsonStringer.endObject();
			jsonStringer.endObject();
			jsonStringer.endObject();
		}catch (Exception e) {
			Log.e(TAG, e.getMessage(),e);
		}
		
		String requeststr = jsonStringer.toString();
		return requeststr == null ? "" : requeststr;
		
		
	}
	
	/**
	 * Uploads registration details, cmd 130007. Credentials and tenantcode sit at the top level,
	 * while appver, the codes and the type go in data.
	 */
	public static String uploadRegisterinfo_Request(String username,String pwd,String tenantcode,
            int appver,String registercode,String type,String identifycode){
		JSONStringer jsonStringer = null;
		try {
			jsonStringer = new JSONStringer();
			jsonStringer.object();
			setCommonJsonRequestStr(jsonStringer);
			jsonStringer.key("cmd");
			jsonStringer.value(130007);
			jsonStringer.key("uid");
			jsonStringer.value(username);
			jsonStringer.key("pwd");
			jsonStringer.value(pwd);
			jsonStringer.key("tenantcode");
			jsonStringer.value(tenantcode);
			jsonStringer.key("body");
			jsonStringer.object();
			jsonStringer.key("data");
			jsonStringer.object();
			jsonStringer.key("appver");
			jsonStringer.value(appver);
			jsonStringer.key("registercode");
			jsonStringer.value(registercode);
			jsonStringer.key("registertype");
			// The type parameter is written under the key registertype.
			jsonStringer.value(type);
			jsonStringer.key("identifycode");
			jsonStringer.value(identifycode);
			jsonStringer.endObject();
			jsonStringer.endObject();
			jsonStringer.endObject();
		}catch (Exception e) {
			Log.e(TAG, e.getMessage(),e);
		}
		
		String requeststr = jsonStringer.toString();
		return requeststr == null ? "" : requeststr;
		
	}
	
	/**
	 * Change-password request, cmd 50001. Unlike login, both the old pwd and the new npwd go
	 * inside body.data.
	 */
	public static String getChangePasswordJson_Request(String uid, String pwd , String newpwd) {
		JSONStringer jsonStringer = null;
		try {
			jsonStringer = new JSONStringer();
			jsonStringer.object();
			setCommonJsonRequestStr(jsonStringer);
			jsonStringer.key("cmd");
			jsonStringer.value(50001);
			jsonStringer.key("uid");
			jsonStringer.value(uid);
			jsonStringer.key("body");
			jsonStringer.object();
			jsonStringer.key("data");
			jsonStringer.object();
			jsonStringer.key("pwd");
			jsonStringer.value(pwd);
			jsonStringer.key("npwd");
			jsonStringer.value(newpwd);
			jsonStringer.endObject();
			jsonStringer.endObject();
			jsonStringer.endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		String requeststr = jsonStringer.toString();
		return requeststr == null ? "" : requeststr;
	}
	
	//check update
	public static String getSoftUpdateJson_Request(String uid, String appVerCode, String appVerName) {
		JSONStringer jsonStringer = null;
		try {
			jsonStringer = new JSONStringer();
			jsonStringer.object();
			setCommonJsonRequestStr(jsonStringer);
			jsonStringer.key("cmd");
			jsonStringer.value(2);
			jsonStringer.key("uid");
			jsonStringer.value(uid);
			jsonStringer.key("body");
			jsonStringer.object();
			jsonStringer.key("data");
			jsonStringer.object();
			jsonStringer.key("appvercode");
			jsonStringer.value(appVerCode);
			jsonStringer.key("appvername");
			jsonStringer.value(appVerName);
			jsonStringer.endObject();
			jsonStringer.endObject();
			jsonStringer.endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		String requeststr = jsonStringer.toString();
		return requeststr == null ? "" : requeststr;
	}
	
	//download menu configure file
	public static String getMainMenuConfigJson_Request(String uid, int appVerCode){
		JSONStringer jsonStringer = null;
		try {
			jsonStringer = new JSONStringer();
			jsonStringer.object();
			setCommonJsonRequestStr(jsonStringer);
			jsonStringer.key("cmd");
			jsonStringer.value(120001);
			jsonStringer.key("uid");
			jsonStringer.value(uid);
			jsonStringer.key("body");
			jsonStringer.object();
			jsonStringer.key("data");
			jsonStringer.object();
			jsonStringer.key("appvercode");
			jsonStringer.value(appVerCode);
			jsonStringer.endObject();
			jsonStringer.endObject();
			jsonStringer.endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		String requeststr = jsonStringer.toString();
		return requeststr == null ? "" : requeststr;
	}
	
	/**
	 * Requests a verification message, cmd 130002, with an empty uid. tenantcode is written before
	 * uid, so the key order differs from the other builders.
	 */
	public static String getVerification_Message_Request(String tenantcode,
	        int reason,int type,String receiver){
		
		JSONStringer jsonStringer = null;
		try {
			jsonStringer = new JSONStringer();
			jsonStringer.object();
			setCommonJsonRequestStr(jsonStringer);
			jsonStringer.key("cmd");
			jsonStringer.value(130002);
			jsonStringer.key("tenantcode");
			jsonStringer.value(tenantcode);
			jsonStringer.key("uid");
			jsonStringer.value("");
			jsonStringer.key("body");
			
			jsonStringer.object();
			jsonStringer.key("data");
			jsonStringer.object();
			jsonStringer.key("reason");
			jsonStringer.value(reason);
			jsonStringer.key("receiver");
			jsonStringer.value(receiver);
			jsonStringer.key("type");
			jsonStringer.value(type);
			jsonStringer.endObject();
			
			jsonStringer.endObject();
			jsonStringer.endObject();
		}catch (Exception e) {
			Log.e(TAG, e.getMessage(),e);
		}
		
		String requeststr = jsonStringer.toString();
		return requeststr == null ? "" : requeststr;
		
	}
	
	/**
	 * MPL reset Password Request
	 */
	public static String MPLResetPassword_Request(String mobile,String pwd,String identifyCode){
		
		JSONStringer jsonStringer = null;
		try {
			jsonStringer = new JSONStringer();
			jsonStringer.object();
			setCommonJsonRequestStr(jsonStringer);
			jsonStringer.key("cmd");
			jsonStringer.value(130005);
			jsonStringer.key("tenantcode");
			jsonStringer.value("");
			jsonStringer.key("uid");
			jsonStringer.value(mobile);
			jsonStringer.key("body");
			
			jsonStringer.object();
			jsonStringer.key("data");
			jsonStringer.object();
			jsonStringer.key("identifycode");
			jsonStringer.value(identifyCode);
			jsonStringer.key("npwd");
			jsonStringer.value(pwd);
			jsonStringer.endObject();
			
			jsonStringer.endObject();
			jsonStringer.endObject();
		}catch (Exception e) {
			Log.e(TAG, e.getMessage(),e);
		}
		
		String requeststr = jsonStringer.toString();
		return requeststr == null ? "" : requeststr;
	}
	
	/**
	 * Uploads questionnaire results, cmd 8. Here data is an array, with one object per
	 * QuestionaireResultInfo in list order.
	 */
	public static String getUploadJson_QuestionaireResult_Request(String uid, List<QuestionaireResultInfo> qrList){
		JSONStringer jsonStringer = null;
		try {
			jsonStringer = new JSONStringer();
			jsonStringer.object();
			// This is the only builder that uses the overload, so its header carries ver "v1.1".
			setCommonJsonRequestStr(jsonStringer,"v1.1");
			jsonStringer.key("cmd");
			jsonStringer.value(8);
			jsonStringer.key("uid");
			jsonStringer.value(uid);
			jsonStringer.key("body");
			jsonStringer.object();
			jsonStringer.key("data");
			jsonStringer.array();
			// qrList must be non-null: a null list throws NullPointerException, which the
			// JSONException handler below does not catch. An empty list produces "data":[].
			for(QuestionaireResultInfo qr :qrList){
				jsonStringer.object();
				jsonStringer.key("id");
				jsonStringer.value(qr.getId());
				jsonStringer.key("learningSessionId");
				jsonStringer.value(qr.getLearningSessionId());
				jsonStringer.key("courseid");
				jsonStringer.value(qr.getCourseId());
				jsonStringer.key("coursewareid");
				jsonStringer.value(qr.getCoursewareId());
				jsonStringer.key("questionaireId");
				jsonStringer.value(qr.getQuestionaireId());
				jsonStringer.key("content");
				jsonStringer.value(qr.getContent());
				jsonStringer.key("score");
				jsonStringer.value(qr.getScore());
				jsonStringer.key("rowversion");
				jsonStringer.value(qr.getRowversion());
				jsonStringer.endObject();
			}
			jsonStringer.endArray();
			jsonStringer.endObject();
			jsonStringer.endObject();
		} catch (JSONException e) {
			Log.e(TAG, e.getMessage(),e);
		}
		
		String requeststr = jsonStringer.toString();
		return requeststr == null ? "" : requeststr;
		
	}
	
	/**
	 * Uploads user action records, cmd 29. It reads its rows from local SQLite itself rather than
	 * taking them from the caller.
	 */
	public static String getUploadJson_ActionDetails_Request(String uid){
		JSONStringer jsonStringer = null;
		try {
			// The list is fetched before the stringer exists. An exception from this call other
			// than JSONException escapes the method, and a JSONException here would leave
			// jsonStringer null.
			List<ActionDetailsInfo> list = MPLPortal_SQLiteServices.getActionDetailsListByUnupload();
			jsonStringer = new JSONStringer();
			// With a null or empty list nothing is written, not even the header, so the result
			// comes from an empty stringer and the null check can turn it into an empty string.
			if(null != list && list.size() > 0){
				jsonStringer.object();
				setCommonJsonRequestStr(jsonStringer);
				jsonStringer.key("cmd");
				jsonStringer.value(29);
				jsonStringer.key("uid");
				jsonStringer.value(uid);
				jsonStringer.key("body");
				jsonStringer.object();
				jsonStringer.key("data");
				jsonStringer.array();
				// Each ActionDetailsInfo becomes one object in the data array. appendcolum is
				// spelled as written, so the server must expect that key name.
				for(ActionDetailsInfo ad :list){
					jsonStringer.object();
					jsonStringer.key("id");
					jsonStringer.value(ad.getId());
					jsonStringer.key("userid");
					jsonStringer.value(ad.getUserId());
					jsonStringer.key("actiontype");
					jsonStringer.value(ad.getActionType());
					jsonStringer.key("starttime");
					jsonStringer.value(ad.getStartTime());
					jsonStringer.key("endtime");
					jsonStringer.value(ad.getEndTime());
					jsonStringer.key("rowversion");
					jsonStringer.value(ad.getRowversion());
					jsonStringer.key("appendcolum");
					jsonStringer.value(ad.getAppendColum());
					jsonStringer.endObject();
				}
				jsonStringer.endArray();
				jsonStringer.endObject();
				jsonStringer.endObject();
			}
			
		} catch (JSONException e) {
			Log.e(TAG, e.getMessage(),e);
		}
		// For a non-empty list, the text holds every unuploaded row at the time of the query
		// above.
		String requeststr = jsonStringer.toString();
		return requeststr == null ? "" : requeststr;
	}
	
	/**
	 * Requests the shortcut menu, cmd 60027, for the given uid.
	 */
	public static String getShortcutMenuJson_Request(String uid){
		JSONStringer jsonStringer = null;
		try {
			jsonStringer = new JSONStringer();
			jsonStringer.object();
			setCommonJsonRequestStr(jsonStringer);
			jsonStringer.key("cmd");
			jsonStringer.value(60027);
			jsonStringer.key("uid");
			jsonStringer.value(uid);
			jsonStringer.key("body");
			jsonStringer.object();
			jsonStringer.key("data");
			// data is opened and closed at once, so the body is sent as {"data":{}}.
			jsonStringer.object();
			jsonStringer.endObject();
			jsonStringer.endObject();
			jsonStringer.endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		String requeststr = jsonStringer.toString();
		return requeststr == null ? "" : requeststr;
		
	}
	
	/**
	 * Submits an account verification result, cmd 130003. reason, receiver and type match the
	 * verification-message request, with identifycode added and the caller's uid in place of an
	 * empty one.
	 */
	public static String submitAccountVerifyResultJson_Request(String uid,int reason,String receiver,String identifycode, int type){
		JSONStringer jsonStringer = null;
		try {
			jsonStringer = new JSONStringer();
			jsonStringer.object();
			setCommonJsonRequestStr(jsonStringer);
			jsonStringer.key("cmd");
			jsonStringer.value(130003);
			jsonStringer.key("uid");
			jsonStringer.value(uid);
			jsonStringer.key("body");
			jsonStringer.object();
			jsonStringer.key("data");
			jsonStringer.object();
			jsonStringer.key("reason");
			jsonStringer.value(reason);
			jsonStringer.key("receiver");
			jsonStringer.value(receiver);
			jsonStringer.key("identifycode");
			jsonStringer.value(identifycode);
			jsonStringer.key("type");
			jsonStringer.value(type);
			jsonStringer.endObject();
			jsonStringer.endObject();
			jsonStringer.endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		String requeststr = jsonStringer.toString();
		return requeststr == null ? "" : requeststr;
		
	}
}
