/*
 * Turns raw UTF-8 JSON server replies into app models. Each parser reads the envelope fields "st"
 * and "msg", and goes into "body"/"data" only when "st" equals "0". Most parsers first clear and
 * then fill the static HttpMsg.response_st and response_msg, so a caller runs the parser and then
 * reads those two fields for status. The login, clear-data and soft-update parsers instead carry
 * status in their return value. Each parser catches its own failures and logs them, giving a null,
 * empty or partly filled result instead of throwing. The login parser also writes the cloud menu
 * style into the shared SettingsModel, and handleTimeoutandLockout closes an Activity when a
 * status code calls for it.
 */
package com.drasania.http.response;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.drasania.common.SettingsModel;
import com.drasania.http.HttpMsg;
import com.drasania.model.AdvertisementModel;
import com.drasania.model.MainMenuItemBean;
import com.drasania.model.ShortcutMenuModel;
import com.drasania.softupdate.model.SoftUpdateItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResponseParse {
    private static final String TAG = "ResponseParse";

    /**
     * Builds a LoginResponse from a login reply. It returns null when bytes is null or when the
     * outer envelope cannot be read: bad JSON, a missing "st" or "msg", or, on success, a missing
     * "body". Status travels in the returned object through setSt and setMg; HttpMsg is not
     * touched here.
     */
    public static LoginResponse getLoginResponseFromJson(byte[] bytes) {
        LoginResponse loginresp = new LoginResponse();

        if (bytes == null) {
            loginresp = null;
        } else {
            try {
                String jsonStr = new String(bytes, "UTF-8");
                JSONObject jsonObject = new JSONObject(jsonStr);
                loginresp.setSt(jsonObject.getString("st"));
                loginresp.setMg(jsonObject.getString("msg"));
                if (jsonObject.getString("st") != null && jsonObject.getString("st").equals("0")) {
                    // "body" is read outside the inner try, so a success reply without it makes
                    // the whole result null. Failures inside "data" only end the inner block.
                    JSONObject jsonObject1 = jsonObject.getJSONObject("body");
                    // The inner try keeps a partly parsed login usable. For example, if "ocpid" is
                    // missing, su, userid_real and username stay set, every later field keeps its
                    // initial value, and verify, menustyle and appupdate are skipped.
                    try {
                        JSONObject bodyObject_data = jsonObject1.getJSONObject("data");

                        if (bodyObject_data.getString("su") != null) {
                            loginresp.setSu(bodyObject_data.getString("su"));
                        }
                        loginresp.setUserid_real(bodyObject_data.getString("userid_real"));
                        loginresp.setUser_real_name(bodyObject_data.getString("username"));
                        loginresp.setOcpId(bodyObject_data.getString("ocpid"));
                        loginresp.setOrg(bodyObject_data.getString("org"));
                        loginresp.setOfflineMode(bodyObject_data.getString("offlinemode"));
                        // isNull is true both for an absent key and for JSON null, so either case
                        // falls back to 10000 offline logins.
                        if (!bodyObject_data.isNull("offlinecount")) {
                            loginresp.setOfflinelogincount(bodyObject_data.getInt("offlinecount"));
                        } else {
                            loginresp.setOfflinelogincount(10000);
                        }
                        // Same rule for categoryId: an absent or null value becomes an empty
                        // string rather than leaving the field unset.
                        if (!bodyObject_data.isNull("categoryId")) {
                            loginresp.setCategoryId(bodyObject_data.getString("categoryId"));
                        } else {
                            loginresp.setCategoryId("");
                        }
                        loginresp.setInit(bodyObject_data.getString("init"));
                        loginresp.setAccount(bodyObject_data.getString("account"));
                        // tenantlogo, applogo and appsplash are optional. When absent or null they
                        // are not set, so the object keeps their initial values.
                        if (!bodyObject_data.isNull("tenantlogo")) {
                            loginresp.setTenantlogo(bodyObject_data.getString("tenantlogo"));
                        }
                        if (!bodyObject_data.isNull("applogo")) {
                            loginresp.setApplogo(bodyObject_data.getString("applogo"));
                        }

                        if (!bodyObject_data.isNull("appsplash")) {
                            loginresp.setAppSplash(bodyObject_data.getString("appsplash"));
                        }

                        // verify is an array of objects that each carry a "type", and the types
                        // are joined with '#'. For [{"type":"sms"},{"type":"face"}] the result is
                        // "sms#face". A missing, null or empty-string verify leaves "".
                        String verifyTypes = "";
                        // optString on an array returns its JSON text, which is never empty, so
                        // this guard only filters an empty-string value. Any other non-array value
                        // makes getJSONArray throw into the inner catch.
                        if (!bodyObject_data.isNull("verify") && !bodyObject_data.optString("verify").equals("")) {
                            JSONArray verifyTypeArr = bodyObject_data.getJSONArray("verify");
                            if (verifyTypeArr.length() > 0) {
                                for (int i = 0; i < verifyTypeArr.length(); i++)
                                {
                                    String type = verifyTypeArr.getJSONObject(i).optString("type");
                                    // The empty check chooses the separator. An entry without
                                    // "type" yields "" from optString, so for types "" then "a"
                                    // the first pass leaves verifyTypes empty and the second
                                    // appends "a" with no '#'.
                                    if (verifyTypes.equals(""))
                                    {
                                        verifyTypes = verifyTypes + type;
                                    }
                                    else
                                    {
                                        verifyTypes = verifyTypes + "#" + type;
                                    }
                                }
                            }
                        }
                        loginresp.setVerifyTypes(verifyTypes);

                        // Side effect outside the returned object: the menu style is written to
                        // the shared SettingsModel singleton and saved at once. Because this
                        // happens before appupdate is read, a later failure in this block does not
                        // undo it.
                        if (!bodyObject_data.isNull("menustyle")) {
                            SettingsModel.instance.setCloudMenuStyle(bodyObject_data
                                    .getString("menustyle"));
                            SettingsModel.instance.save();
                        }
                        // appupdate is mapped the same way parseSoftUpdateResponse maps body.data.
                        // All six keys are required, and a missing one is caught by the inner
                        // handler, leaving suitem unset.
                        if (!bodyObject_data.isNull("appupdate") && !bodyObject_data.optString("appupdate").equals("")) {
                            JSONObject soft_data = bodyObject_data
                                    .getJSONObject("appupdate");
                            SoftUpdateItem suItem = new SoftUpdateItem();
                            suItem.setFileName(soft_data.getString("app"));
                            suItem.setVerCode(soft_data.getString("appvercode"));
                            suItem.setVerName(soft_data.getString("appvername"));
                            suItem.setFileDesc(soft_data.getString("desc"));
                            suItem.setFileURL(soft_data.getString("url"));
                            suItem.setForce(soft_data.getString("force"));
                            loginresp.setSuitem(suItem);
                        }
                    } catch (Exception e) {
                        Log.i(TAG, e.getMessage(), e);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
                loginresp = null;
            }
        }
        return loginresp;

    }

    /**
     * Reports whether a clear-data reply had st "0", and removes the local file at the path
     * dbName. Null bytes give false without touching the file. The file is deleted after st is
     * read, whatever its value. A decoding or JSON error, or a missing "st", skips the deletion.
     * As a static synchronized method it locks on the ResponseParse class, so two clear-data calls
     * never overlap.
     */
    public static synchronized boolean parseClearDataResponseFromJson(byte[] bytes, String dbName) {
        boolean isOk = true;
        if (bytes == null) {
            isOk = false;
        } else {
            String jsonStr;
            try {
                jsonStr = new String(bytes, "UTF-8");

                JSONObject jsonObject = new JSONObject(jsonStr);
                String st = jsonObject.getString("st");// 状态码0表示成功
                if (!"0".equals(st)) {
                    // 有错误
                    isOk = false;
                }

                File db_file = new File(dbName);
                // A missing file is not treated as an error; isOk depends only on st.
                if (db_file.exists()) {
                    db_file.delete();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return isOk;

    }

    /**
     * Always returns a non-null SoftUpdateItem, which is empty when bytes is null. Otherwise
     * status and msg are set first, and the six file fields are set only when st is "0". A parse
     * error after setStatus leaves only status and msg filled, so the status, not a null check,
     * tells success.
     */
    public static SoftUpdateItem parseSoftUpdateResponse(byte[] bytes) {
        SoftUpdateItem suItem = new SoftUpdateItem();
        if (bytes != null) {
            String jsonStr;
            try {
                jsonStr = new String(bytes, "UTF-8");

                JSONObject jsonObject = new JSONObject(jsonStr);
                String st = jsonObject.getString("st");// 状态码0表示成功
                suItem.setStatus(st);
                suItem.setMsg(jsonObject.getString("msg"));// 操作信息
                if ("0".equals(st)) {
                    // 状态正确
                    JSONObject body_data = jsonObject.getJSONObject("body").getJSONObject("data");

                    String app = body_data.getString("app");
                    String appvercode = body_data.getString("appvercode");
                    String appvername = body_data.getString("appvername");
                    String desc = body_data.getString("desc");
                    String url = body_data.getString("url");
                    String force = body_data.getString("force");
                    suItem.setFileName(app);
                    suItem.setVerCode(appvercode);
                    suItem.setVerName(appvername);
                    suItem.setFileDesc(desc);
                    suItem.setFileURL(url);
                    suItem.setForce(force);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return suItem;

    }

    /**
     * Records st and msg of a password-change reply in HttpMsg. The returned map is null for null
     * bytes and otherwise always empty, so the outcome is read from HttpMsg.response_st.
     */
    public static Map<String, Object> parseModifyPwdResponseFromJson(byte[] bytes) {
        // Clearing first means a null input or a failed parse leaves both fields null, instead of
        // showing values from an earlier call.
        HttpMsg.response_msg = null;
        HttpMsg.response_st = null;
        Map<String, Object> returnMap = new HashMap<String, Object>();
        if (bytes == null) {
            returnMap = null;
        } else {
            try {
                String jsonStr = new String(bytes, "UTF-8");
                JSONObject jsonObject = new JSONObject(jsonStr);
                String st = jsonObject.getString("st");
                HttpMsg.response_st = st;
                HttpMsg.response_msg = jsonObject.getString("msg");

                "0".equals(st);

            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
        return returnMap;
    }

    /**
     * Returns the menu items from body.data in array order, and never returns null: null bytes, a
     * non-zero st or a top-level parse error give an empty list. All six keys are required per
     * entry. Items are added one at a time, so if the third entry lacks a key, the first two are
     * returned and the rest are dropped. The catch logs at debug level without the exception.
     */
    public static ArrayList<MainMenuItemBean> parseDownloadMainMenuConfigFromJson(byte[] bytes) {
        HttpMsg.response_msg = null;
        HttpMsg.response_st = null;
        ArrayList<MainMenuItemBean> beans = new ArrayList<MainMenuItemBean>();
        if (bytes != null) {
            try {
                String jsonStr = new String(bytes, "UTF-8");
                JSONObject jsonObject = new JSONObject(jsonStr);
                String st = jsonObject.getString("st");
                HttpMsg.response_st = st;
                HttpMsg.response_msg = jsonObject.getString("msg");

                if ("0".equals(st)) {
                    // 状态正确
                    JSONObject jsonObject1 = jsonObject.getJSONObject("body");
                    JSONArray list = jsonObject1.getJSONArray("data");
                    int len = list.length();
                    if (len > 0) {
                        for (int i = 0; i < len; i++) {
                            JSONObject bodyObject_inner = list.getJSONObject(i);
                            MainMenuItemBean bean = new MainMenuItemBean();
                            bean.setMenuItemCode(bodyObject_inner.getString("menuItemcode"));
                            bean.setMenuItemName(bodyObject_inner.getString("menuitemname"));
                            bean.setMenuItemIconURL(bodyObject_inner.getString("menuitemicon"));
                            bean.setMenuItemDefault(bodyObject_inner.getString("menuitemdefault"));
                            bean.setMenuItemExtra(bodyObject_inner.getString("menuitemextra"));
                            bean.setMenuItemGroup(bodyObject_inner.getString("menuitemgroup"));
                            beans.add(bean);
                        }
                    }
                }
            } catch (Exception e) {
                Log.d(TAG, "parseDownloadMainMenuConfigFromJson failed!");
            }
        }
        return beans;
    }


    /**
     * Handles the envelope like the login parser but reads only su, userid_real, username, ocpid,
     * org, offlinemode and init, and copies status into HttpMsg. Every "data" key sits in the
     * single outer try, so any missing key returns null rather than a partial object. Unlike the
     * other parsers this is an instance method, so a ResponseParse object is needed to call it.
     */
    public LoginResponse parseRegistResponseFromJson(byte[] bytes) {
        HttpMsg.response_msg = null;
        HttpMsg.response_st = null;
        LoginResponse loginresp = new LoginResponse();

        if (bytes == null) {
            loginresp = null;
        } else {
            try {
                String jsonStr = new String(bytes, "UTF-8");
                JSONObject jsonObject = new JSONObject(jsonStr);
                HttpMsg.response_st = jsonObject.getString("st");
                HttpMsg.response_msg = jsonObject.getString("msg");
                if (jsonObject.getString("st") != null && jsonObject.getString("st").equals("0")) {
                    JSONObject bodyObject_data = jsonObject.getJSONObject("body")
                            .getJSONObject("data");

                    if (bodyObject_data.getString("su") != null) {
                        loginresp.setSu(bodyObject_data.getString("su"));
                    }
                    loginresp.setUserid_real(bodyObject_data.getString("userid_real"));
                    loginresp.setUser_real_name(bodyObject_data.getString("username"));
                    loginresp.setOcpId(bodyObject_data.getString("ocpid"));
                    loginresp.setOrg(bodyObject_data.getString("org"));
                    loginresp.setOfflineMode(bodyObject_data.getString("offlinemode"));
                    loginresp.setInit(bodyObject_data.getString("init"));

                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
                loginresp = null;
            }
        }
        return loginresp;

    }
    /**
     * When status is "-1" or "-2", closes the given Activity with result code 999, puts the server
     * message in the "msg" extra, and returns true. Any other status, including null, returns
     * false and leaves the Activity running. Both codes take the same path, so the receiving
     * screen cannot tell them apart from the result alone.
     */
    public static Boolean handleTimeoutandLockout(Activity ctx,String status, String msg) {
        Boolean isHandled = false;
        Intent intent = new Intent();
        if (status != null && status.equals("-1")) {
            intent.putExtra("msg", msg);
            ctx.setResult(999, intent);
            ctx.finish();
            isHandled = true;
        } else if (status != null && status.equals("-2")) {
            intent.putExtra("msg", msg);
            ctx.setResult(999, intent);
            ctx.finish();
            isHandled = true;
        }
        return isHandled;
    }

    /**
     * Reads registration settings into a map with up to two keys. "registerTypes" holds the tenant
     * code first, then each type from data.registerTypes: for code "T1" and
     * [{"type":"phone"},{"type":"email"}] it is ["T1","phone","email"]. "adsList" appears only
     * when ads is present and non-empty. A non-zero st returns an empty map. Null bytes or any
     * parse error return null, which also discards ads already read.
     */
    public static Map<String, Object> parseRegisterConfigurationResponseFromJson(byte[] bytes) {
        HttpMsg.response_msg = null;
        HttpMsg.response_st = null;
        Map<String, Object> returnMap = new HashMap<String, Object>();
        ArrayList<String> registerTypes = new ArrayList<String>();
        if (bytes == null) {
            returnMap = null;
        } else {
            try {
                String jsonStr = new String(bytes, "UTF-8");
                JSONObject jsonObject = new JSONObject(jsonStr);
                HttpMsg.response_st = jsonObject.getString("st");
                HttpMsg.response_msg = jsonObject.getString("msg");

                if (jsonObject.getString("st") != null && jsonObject.getString("st").equals("0")) {
                    // Response status is success
                    JSONObject bodyObject = jsonObject.getJSONObject("body");
                    JSONObject bodyObject_data = bodyObject.getJSONObject("data");

                    JSONObject tenantInfo_data = bodyObject_data
                            .getJSONObject("tenantInfo");
                    tenantInfo_data.getString("name");
                    tenantInfo_data.getString("brief");

                    String code = tenantInfo_data.getString("code");
                    registerTypes.add(code);

                    // Read advertisement information from ads
                    if (!bodyObject_data.isNull("ads")) {
                        JSONArray adsArray = bodyObject_data.getJSONArray("ads");

                        if (adsArray.length() > 0) {
                            ArrayList<AdvertisementModel> adsList = new ArrayList<AdvertisementModel>();
                            for(int i = 0; i < adsArray.length(); i++){
                                // The cast expects each ads element to be an object; any other
                                // element throws ClassCastException, which the Exception catch
                                // turns into a null map.
                                JSONObject adsObj = (JSONObject)adsArray.get(i);
                                AdvertisementModel ads = new AdvertisementModel(
                                        adsObj.getString("type"),
                                        adsObj.getString("title"),
                                        adsObj.getString("thumb"),
                                        adsObj.getString("source"));

                                adsList.add(ads);
                            }

                            returnMap.put("adsList", adsList);
                        }
                    }

                    // Once st is "0", registerTypes is required: if it is missing, getJSONArray
                    // throws and the map becomes null.
                    JSONArray registerTypes_data = bodyObject_data.getJSONArray("registerTypes");
                    for (int i = 0; i < registerTypes_data.length(); i++) {
                        JSONObject jobj = (JSONObject) registerTypes_data.get(i);
                        String str = jobj.getString("type");
                        registerTypes.add(str);
                    }
                    returnMap.put("registerTypes", registerTypes);
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
                returnMap = null;
            }
        }
        return returnMap;
    }

    /**
     * Parses the reply to a registration upload into a LoginResponse. It fills the same account
     * fields, logos, '#'-joined verify types and optional appupdate as the login parser, and
     * copies status into HttpMsg. There is no inner handler, so a missing required key, or a
     * verify value that is neither empty nor an array, returns null rather than a partial object.
     * offlinecount, categoryId, appsplash and menustyle are not read.
     */
    public static LoginResponse parseUploadRegisterInfoResponseFromJson(byte[] bytes) {
        HttpMsg.response_msg = null;
        HttpMsg.response_st = null;
        LoginResponse loginresp = new LoginResponse();

        if (bytes == null) {
            loginresp = null;
        } else {
            try {
                String jsonStr = new String(bytes, "UTF-8");
                JSONObject jsonObject = new JSONObject(jsonStr);
                HttpMsg.response_st = jsonObject.getString("st");
                HttpMsg.response_msg = jsonObject.getString("msg");
                if (jsonObject.getString("st") != null && jsonObject.getString("st").equals("0")) {
                    JSONObject bodyObject_data = jsonObject.getJSONObject("body")
                            .getJSONObject("data");

                    if (bodyObject_data.getString("su") != null) {
                        loginresp.setSu(bodyObject_data.getString("su"));
                    }
                    loginresp.setUserid_real(bodyObject_data.getString("userid_real"));
                    loginresp.setUser_real_name(bodyObject_data.getString("username"));
                    loginresp.setOcpId(bodyObject_data.getString("ocpid"));
                    loginresp.setOrg(bodyObject_data.getString("org"));
                    loginresp.setOfflineMode(bodyObject_data.getString("offlinemode"));
                    loginresp.setInit(bodyObject_data.getString("init"));
                    loginresp.setAccount(bodyObject_data.getString("account"));
                    if (!bodyObject_data.isNull("tenantlogo")) {
                        loginresp.setTenantlogo(bodyObject_data.getString("tenantlogo"));
                    }
                    if (!bodyObject_data.isNull("applogo")) {
                        loginresp.setApplogo(bodyObject_data.getString("applogo"));
                    }

                    String verifyTypes = "";
                    if (!bodyObject_data.isNull("verify") && !bodyObject_data.optString("verify").equals("")) {
                        JSONArray verifyTypeArr = bodyObject_data.getJSONArray("verify");
                        if (verifyTypeArr.length() > 0) {
                            for (int i = 0; i < verifyTypeArr.length(); i++)
                            {
                                String type = verifyTypeArr.getJSONObject(i).optString("type");
                                if (verifyTypes.equals(""))
                                {
                                    verifyTypes = verifyTypes + type;
                                }
                                else
                                {
                                    verifyTypes = verifyTypes + "#" + type;
                                }
                            }
                        }
                    }
                    loginresp.setVerifyTypes(verifyTypes);
                    if (!bodyObject_data.isNull("appupdate") && !bodyObject_data.optString("appupdate").equals("")) {
                        JSONObject soft_data = bodyObject_data
                                .getJSONObject("appupdate");
                        SoftUpdateItem suItem = new SoftUpdateItem();
                        suItem.setFileName(soft_data.getString("app"));
                        suItem.setVerCode(soft_data.getString("appvercode"));
                        suItem.setVerName(soft_data.getString("appvername"));
                        suItem.setFileDesc(soft_data.getString("desc"));
                        suItem.setFileURL(soft_data.getString("url"));
                        suItem.setForce(soft_data.getString("force"));
                        loginresp.setSuitem(suItem);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
                loginresp = null;
            }
        }
        return loginresp;
    }

    /**
     * Only records st and msg of a verification-message reply in HttpMsg. There is no return
     * value, so callers read the outcome from those fields, which stay null if bytes is null or
     * the reply cannot be parsed.
     */
    public static void parseGetVerificationMessageResponseFromJson(byte[] bytes)
    {
        HttpMsg.response_msg = null;
        HttpMsg.response_st = null;
        if(bytes != null)
        {
            try {
                String jsonStr = new String(bytes, "UTF-8");
                JSONObject jsonObject = new JSONObject(jsonStr);
                HttpMsg.response_st = jsonObject.getString("st");
                HttpMsg.response_msg = jsonObject.getString("msg");
            }
            catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
    }

    /**
     * Same contract as the verification-message parser, applied to a password-reset reply.
     */
    public static void parseResetPasswordResponseFromJson(byte[] bytes)
    {
        HttpMsg.response_msg = null;
        HttpMsg.response_st = null;
        if(bytes != null)
        {
            try {
                String jsonStr = new String(bytes, "UTF-8");
                JSONObject jsonObject = new JSONObject(jsonStr);
                HttpMsg.response_st = jsonObject.getString("st");
                HttpMsg.response_msg = jsonObject.getString("msg");
            }
            catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
    }

    /**
     * Returns null for null bytes, and an empty map when st is not "0" or the reply cannot be
     * parsed. On success it returns a map with "returnCount" = 1; that count is fixed, not read
     * from the reply.
     */
    public static Map<String, Object> parseUploadQuestionaireResultResponseFromJson(byte[] bytes) {
        HttpMsg.response_msg = null;
        HttpMsg.response_st = null;
        Map<String, Object> returnMap = new HashMap<String, Object>();

        if (bytes == null) {
            returnMap = null;
        } else {
            try {
                String jsonStr = new String(bytes, "UTF-8");
                JSONObject jsonObject = new JSONObject(jsonStr);
                String st = jsonObject.getString("st");
                HttpMsg.response_st = st;
                HttpMsg.response_msg = jsonObject.getString("msg");
                // The early return hands back the still-empty map; HttpMsg already holds st and
                // msg at this point.
                if (!"0".equals(st)) {
                    return returnMap;
                }
                else {
                    int returned = 1;
                    returnMap.put("returnCount", returned);
                }

            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
        return returnMap;
    }

    /**
     * Same contract as the questionnaire parser: null for null bytes, an empty map on a failure or
     * a non-zero st, and returnCount 1 on success.
     */
    public static Map<String, Object> parseUploadActionDetailsResponseFromJson(byte[] bytes) {
        HttpMsg.response_msg = null;
        HttpMsg.response_st = null;
        Map<String, Object> returnMap = new HashMap<String, Object>();

        if (bytes == null) {
            returnMap = null;
        } else {
            try {
                String jsonStr = new String(bytes, "UTF-8");
                JSONObject jsonObject = new JSONObject(jsonStr);
                String st = jsonObject.getString("st");
                HttpMsg.response_st = st;
                HttpMsg.response_msg = jsonObject.getString("msg");
                if (!"0".equals(st)) {
                    return returnMap;
                }
                else {
                    int returned = 1;
                    returnMap.put("returnCount", returned);
                }

            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
        return returnMap;
    }

    /**
     * Returns shortcut entries from body.data in order. It gives an empty list for null bytes, a
     * non-zero st or a top-level error, and the entries read so far if one entry fails.
     */
    public static ArrayList<ShortcutMenuModel> parseDownloadShortcutMenuFromJson(Context ctx, byte[] bytes) {
        HttpMsg.response_msg = null;
        HttpMsg.response_st = null;
        ArrayList<ShortcutMenuModel> beans = new ArrayList<ShortcutMenuModel>();
        if (bytes != null) {
            try {
                String jsonStr = new String(bytes, "UTF-8");
                JSONObject jsonObject = new JSONObject(jsonStr);
                String st = jsonObject.getString("st");
                HttpMsg.response_st = st;
                HttpMsg.response_msg = jsonObject.getString("msg");

                if ("0".equals(st)) {
                    // 状态正确
                    JSONObject jsonObject1 = jsonObject.getJSONObject("body");
                    JSONArray list = jsonObject1.getJSONArray("data");
                    int len = list.length();
                    if (len > 0) {
                        for (int i = 0; i < len; i++) {
                            JSONObject bodyObject_inner = list.getJSONObject(i);
                            ShortcutMenuModel bean = new ShortcutMenuModel();
                            // index and type are read as ints. Each entry must also carry a "meta"
                            // object, which is kept only as its JSON text through toString.
                            bean.setIndex(bodyObject_inner.getInt("index"));
                            bean.setNameen(bodyObject_inner.getString("nameen"));
                            bean.setNamezh(bodyObject_inner.getString("namezh"));
                            bean.setType(bodyObject_inner.getInt("type"));
                            bean.setIconurl(bodyObject_inner.getString("iconurl"));
                            JSONObject bodyObject_meta = bodyObject_inner.getJSONObject("meta");
                            bean.setMeta(bodyObject_meta.toString());
                            beans.add(bean);
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
        return beans;
    }

    /**
     * Records only st and msg of a verify-result submission in HttpMsg, like the other void
     * parsers. Both fields stay null when bytes is null or "st" is missing.
     */
    public static void parseSubmitVerifyResultResponseFromJson(byte[] bytes)
    {
        HttpMsg.response_msg = null;
        HttpMsg.response_st = null;
        if(bytes != null)
        {
            try {
                String jsonStr = new String(bytes, "UTF-8");
                JSONObject jsonObject = new JSONObject(jsonStr);
                String st = jsonObject.getString("st");
                HttpMsg.response_st = st;
                HttpMsg.response_msg = jsonObject.getString("msg");
            }
            catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
    }
}
