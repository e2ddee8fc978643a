/*
 * Builds the JSON request strings for the credit and personal-info commands 190001 to 190004. Each
 * builder opens an object and writes the common aid, os, ver and lg fields through
 * setCommonJsonRequestStr. It then writes cmd and uid, and nests its parameters under body.data.
 * The resulting text serves as the post data of an HttpEngine, whose statistics key is built from
 * the cmd and ver written here.
 */
package com.drasania.http.request;

import com.drasania.common.SettingsModel;
import com.drasania.http.HttpMsg;
import com.drasania.model.DynamicItemBean;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 积分及个人信息请求的json拼装。
 */
public class Credit_Request {
    /**
     * 写入公共字段aid、os、ver、lg，ver取默认的apiversion。
     *
     * @param jsonStringer
     * @throws JSONException
     */
    public static void setCommonJsonRequestStr(JSONStringer jsonStringer) throws JSONException {
        // Only the applid, mobileos and apiversion getters are read; lg comes from SettingsModel's
        // local language, not from HttpMsg.language.
        RequestCommon requestcomm = new RequestCommon(HttpMsg.applid,
                HttpMsg.mobileos, HttpMsg.apiversion, HttpMsg.language);
        jsonStringer.key("aid").value(requestcomm.getApplid());
        jsonStringer.key("os").value(requestcomm.getMobileos());
        jsonStringer.key("ver").value(requestcomm.getApiversion());
        jsonStringer.key("lg").value(SettingsModel.instance.getLocalLanguage());
    }

    /**
     * 写入公共字段aid、os、ver、lg，ver取incomeapiversion。
     *
     * @param jsonStringer
     * @throws JSONException
     */
    public static void setCommonJsonRequestStr(JSONStringer jsonStringer,
                                                String incomeapiversion) throws JSONException {
        RequestCommon requestcomm = new RequestCommon(HttpMsg.applid,
                HttpMsg.mobileos, HttpMsg.apiversion, HttpMsg.language);
        jsonStringer.key("aid").value(requestcomm.getApplid());
        jsonStringer.key("os").value(requestcomm.getMobileos());
        // Same as the overload above except that ver takes the caller's value, which also changes
        // the cmd-ver key that HttpEngine reports.
        jsonStringer.key("ver").value(incomeapiversion);
        jsonStringer.key("lg").value(SettingsModel.instance.getLocalLanguage());
    }

    /**
     * 获得我的积分信息。
     *
     * @param uid
     * @return
     */
    public static String getMyCreditJson_Request(String uid) {
        JSONStringer jsonStringer = null;
        try {
            jsonStringer = new JSONStringer();
            jsonStringer.object();

            // public common
            setCommonJsonRequestStr(jsonStringer);
            // With uid "u1" the result has aid, os "android", ver "v1.0", lg, cmd 190001, uid "u1"
            // and body {"data":{}}, in that key order; the empty data object is still sent.
            jsonStringer.key("cmd").value(190001);
            jsonStringer.key("uid").value(uid);
            jsonStringer.key("body");
            jsonStringer.object();
            jsonStringer.key("data");
            jsonStringer.object();
            // The three endObject calls close data, body and the outer object in that order,
            // matching the three object calls above.
            jsonStringer.endObject();
            jsonStringer.endObject();
            jsonStringer.endObject();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // If a JSONException interrupted building, the stringer is still converted here; a null
        // result becomes "", so callers never receive null.
        String requestStr = jsonStringer.toString();
        if (requestStr == null) {
            requestStr = "";
        }
        return requestStr;
    }

    /**
     * 充值积分操作。
     *
     * @param uid
     * @param serialNo
     * @param password
     * @return
     */
    public static String getReChargeCreditJson_Request(String uid, String serialNo, String password) {
        JSONStringer jsonStringer = null;
        try {
            jsonStringer = new JSONStringer();
            jsonStringer.object();

            // public common
            setCommonJsonRequestStr(jsonStringer);
            jsonStringer.key("cmd").value(190002);
            jsonStringer.key("uid").value(uid);
            jsonStringer.key("body");
            jsonStringer.object();
            jsonStringer.key("data");
            jsonStringer.object();
            // loginid is always sent as an empty string.
            jsonStringer.key("loginid").value("");
            jsonStringer.key("serialno").value(serialNo);
            jsonStringer.key("password").value(password);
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
     * 获取个人信息表单。
     *
     * @param uid
     * @param formid
     * @param extra
     * @return
     */
    public static String getMyUserInfoFormJson_Request(String uid, String formid, String extra) {
        JSONStringer jsonStringer = null;
        try {
            jsonStringer = new JSONStringer();
            jsonStringer.object();

            // Passing "v1.0" yields the same ver as the one-argument overload while
            // HttpMsg.apiversion is "v1.0".
            setCommonJsonRequestStr(jsonStringer, "v1.0");
            jsonStringer.key("cmd").value(190003);
            jsonStringer.key("uid").value(uid);
            jsonStringer.key("body");
            jsonStringer.object();
            jsonStringer.key("data");
            jsonStringer.object();
            jsonStringer.key("formid").value(formid);
            jsonStringer.key("extra").value(extra);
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
     * 个人中心，更新个人信息。
     *
     * @param uid
     * @param formid
     * @param extra
     * @param datalist
     * @return
     */
    public static String updateMyUserInfoJson_Request(String uid, String formid, String extra, ArrayList<DynamicItemBean> datalist) {
        JSONStringer jsonStringer = null;
        try {
            jsonStringer = new JSONStringer();
            jsonStringer.object();

            // public common
            setCommonJsonRequestStr(jsonStringer, "v1.0");
            jsonStringer.key("cmd").value(190004);
            jsonStringer.key("uid").value(uid);
            jsonStringer.key("body");
            jsonStringer.object();
            jsonStringer.key("data");
            jsonStringer.object();
            jsonStringer.key("formid").value(formid);
            jsonStringer.key("extra").value(extra);
            // formprops is an array with one object per datalist entry, in list order; an empty
            // list sends [].
            jsonStringer.key("formprops");

            jsonStringer.array();
            for (int i = 0; i < datalist.size(); i++) {
                DynamicItemBean obj = datalist.get(i);
                jsonStringer.object();
                jsonStringer.key("propkey").value(obj.getPropkey());
                jsonStringer.key("proplabel");
                jsonStringer.object();
                // Both language labels receive the same getProplabel value.
                jsonStringer.key("en").value(obj.getProplabel());
                jsonStringer.key("zh").value(obj.getProplabel());
                jsonStringer.endObject();
                jsonStringer.key("propvalue").value(obj.getPropvalue());
                jsonStringer.key("datatype").value(obj.getDatatype());
                jsonStringer.key("inputtype").value(obj.getInputtype());
                jsonStringer.key("propdesc").value(obj.getPropdesc());
                jsonStringer.key("suboptions").value(obj.getSuboptions());
                jsonStringer.key("group");
                String groupStr = obj.getGroup();
                JSONObject group;
                // group is held as text. Text that fails to parse as a JSON object is sent as an
                // empty object {} rather than aborting the whole request.
                try {
                    group = new JSONObject(groupStr);
                } catch (JSONException e) {
                    group = new JSONObject();
                }
                jsonStringer.value(group);
                jsonStringer.key("optional").value(obj.getOptional());

                jsonStringer.key("propindex").value(obj.getPropindex());
                jsonStringer.key("defaultvalue").value(obj.getDefaultValue());
                jsonStringer.key("isdynamic").value(obj.isIsdynamic());
                jsonStringer.key("field").value(obj.getField());
                jsonStringer.key("dynamicid").value(obj.getDynamicid());

                jsonStringer.key("entityid").value(obj.getEntityid());

                jsonStringer.key("ishidden").value(obj.isHidden());
                // readonly is the inverse of isEditable, so an editable item sends false.
                jsonStringer.key("readonly").value(!obj.isEditable());

                jsonStringer.endObject();
            }
            jsonStringer.endArray();

            // These close data, body and the outer object once the formprops array has been
            // closed.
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
