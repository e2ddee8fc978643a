/*
 * Converts JSON text from other screens into check-item and dynamic-item beans and back, and
 * builds the grouped, ordered list a form is drawn from. getCheckItemBeans2 parses dynamic items
 * and getMenuList fills their option beans and Y/N defaults. groupingDynamicItem then builds
 * header and member lists, and getMenuList flattens them into header-then-sorted-members order.
 * processListToString writes that list back to JSON. Sub-options travel as one flat string with
 * [OF] between options and [=] between code and name. Most parse failures are caught and logged,
 * leaving null or partial results.
 */
package com.drasania.utils;

import android.util.Log;

import com.drasania.common.SettingsModel;
import com.drasania.model.MPC_CheckItemBean;
import com.drasania.model.MPC_CheckItemResultBean;
import com.drasania.model.MPC_CheckItemSubOptionBean;
import com.drasania.model.MPQ_DynamicItemBean;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class CheckItemHelper {
    private static final String TAG = "CheckItemHelper";

    /**
     * Expects a JSON array of objects; every key is required except itemfile (default "") and
     * itemgroup (default null). An empty array or null input gives null. The array is allocated
     * before the loop, so a missing key at element k returns an array whose later slots are null
     * and whose slot k is only partly filled.
     */
    public static MPC_CheckItemBean[] getCheckItemBeans(String extra) {
        MPC_CheckItemBean[] beans = null;
        try {
            if (extra != null) {
                JSONArray arrays = new JSONArray(extra);
                if (arrays != null && arrays.length() > 0) {
                    beans = new MPC_CheckItemBean[arrays.length()];
                    JSONObject obj;
                    for (int i = 0; i < beans.length; i++) {
                        beans[i] = new MPC_CheckItemBean();
                        obj = arrays.getJSONObject(i);
                        beans[i].setItemCode(obj.getString("itemcode"));
                        beans[i].setItemName(obj.getString("itemname"));
                        beans[i].setItemDesc(obj.getString("itemdesc"));
                        beans[i].setItemType(obj.getString("itemtype"));
                        beans[i].setItemFile(obj.optString("itemfile", ""));
                        beans[i].setItemOptions(obj.getString("itemoptions"));
                        beans[i].setDefaultValue(obj.getString("defaultvalue"));
                        beans[i].setRegex(obj.getString("regex"));
                        beans[i].setRegexMsg(obj.getString("regexmsg"));
                        beans[i].setResult(obj.getString("result"));
                        beans[i].setOptional(obj.getString("optional"));
                        beans[i].setItemGroup(obj.optString("itemgroup", null));
                    }
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "getCheckItemBeans from extra failed!");
        }
        return beans;
    }

    public static MPC_CheckItemSubOptionBean[] getSubOptionBeans(String subOptions) {
        MPC_CheckItemSubOptionBean[] subOptionBeans = null;
        try {
            if (subOptions != null) {
                if (!subOptions.equals("")) {
                    // The expected format is code[=]name pieces joined by [OF], for example
                    // "A[=]Yes[OF]B[=]No" giving two beans with codes A and B. A piece without a
                    // [=] part throws inside the loop and returns an array with trailing null
                    // slots; an empty string gives null.
                    String[] items = OFUtils.breakStr2Array(subOptions, "[OF]");
                    if (items != null) {
                        subOptionBeans = new MPC_CheckItemSubOptionBean[items.length];
                        String[] itemstrs;
                        for (int i = 0; i < items.length; i++) {
                            subOptionBeans[i] = new MPC_CheckItemSubOptionBean();
                            itemstrs = OFUtils.breakStr2Array(items[i], "[=]");
                            subOptionBeans[i].setCode(itemstrs[0]);
                            subOptionBeans[i].setName(itemstrs[1]);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "getSubOptionBeans failed!");
        }
        return subOptionBeans;
    }

    /**
     * Writes [{"itemcode":…,"result":…}, …] in list order. A null list is caught and returns null.
     */
    public static String genCheckItemsResult(ArrayList<MPC_CheckItemBean> beans) {
        String result = null;
        try {

            JSONStringer jsonStringer = new JSONStringer();
            jsonStringer.array();
            for (int i = 0; i < beans.size(); i++) {
                jsonStringer.object();
                jsonStringer
                        .key("itemcode");
                jsonStringer.value(beans.get(i)
                        .getItemCode());
                jsonStringer.key("result");
                jsonStringer.value(beans.get(i).getResult());
                jsonStringer.endObject();
            }
            jsonStringer.endArray();
            result = jsonStringer.toString();
        } catch (Exception e) {
            Log.d(TAG, "genCheckObjectResult failed!");
        }
        return result;
    }


    /**
     * Array form of the same output, except that beans marked as group headers ("Y") are skipped.
     * A bean whose isGroup is null throws, so the whole result becomes null.
     */
    public static String genCheckItemsResult(MPC_CheckItemBean[] beans) {
        String result = null;
        try {
            JSONStringer jsonStringer = new JSONStringer();
            jsonStringer.array();
            for (int i = 0; i < beans.length; i++) {
                if (!beans[i].getIsGroup().equals("Y")) {
                    jsonStringer.object();
                    jsonStringer
                            .key("itemcode");
                    jsonStringer
                            .value(beans[i].getItemCode());
                    jsonStringer.key("result");
                    jsonStringer.value(beans[i].getResult());
                    jsonStringer.endObject();
                }
            }
            jsonStringer.endArray();
            result = jsonStringer.toString();
        } catch (Exception e) {
            Log.d(TAG, "genCheckObjectResult failed!");
        }
        return result;
    }

    /**
     * Reads back the shape written by genCheckItemsResult. An empty array, null input or a missing
     * key gives null here because the exception is caught after the array was assigned only for
     * non-empty input, leaving earlier slots filled and later ones null.
     */
    public static MPC_CheckItemResultBean[] getCheckItemResultBeans(
            String extra) {
        MPC_CheckItemResultBean[] beans = null;
        if (extra != null) {
            try {
                JSONArray arrays = new JSONArray(extra);
                if (arrays != null && arrays.length() > 0) {
                    beans = new MPC_CheckItemResultBean[arrays.length()];
                    for (int i = 0; i < beans.length; i++) {
                        beans[i] = new MPC_CheckItemResultBean();
                        JSONObject obj = arrays.getJSONObject(i);
                        beans[i].setItemCode(obj.getString("itemcode"));
                        beans[i].setItemResult(obj.getString("result"));
                    }
                }
            } catch (Exception e) {
                Log.d(TAG, "MPC_CheckItemResultBean from extra failed!");
            }
        }
        return beans;
    }

    /**
     * Returns the name of the first option whose code equals result, or null when none matches or
     * beans is null.
     */
    public static String getSingleSubOptionName(
            MPC_CheckItemSubOptionBean[] beans, String result) {
        String name = null;
        try {
            if (beans != null) {
                for (int i = 0; i < beans.length; i++) {

                    if (beans[i].getCode().equals(result)) {
                        name = beans[i].getName();
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "getSingleSubOptionName failed!");
        }
        return name;
    }

    /**
     * result holds several codes separated by [OF]. Names are joined with ";" in the order of
     * beans, not of result: options A, B, C with result "C[OF]A" give "A;C". No match gives "" and
     * null beans give null.
     */
    public static String getMultipleSubOptionName(
            MPC_CheckItemSubOptionBean[] beans, String result) {
        String name = null;
        try {
            if (beans != null) {
                name = "";
                for (int i = 0; i < beans.length; i++) {
                    String[] results = OFUtils.breakStr2Array(result, "[OF]");
                    for (int j = 0; j < results.length; j++) {
                        if (beans[i].getCode().equals(results[j])) {
                            if (name.equals("")) {
                                name = beans[i].getName();
                            } else {
                                name = name + ";" + beans[i].getName();
                            }
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "getSingleSubOptionName failed!");
        }
        return name;
    }

    /**
     * Always returns a list, empty when the bean or its option array is null; the option beans
     * themselves are shared, not copied.
     */
    public static ArrayList<MPC_CheckItemSubOptionBean> getSubOptionList(
            MPQ_DynamicItemBean checkItemBean) {
        ArrayList<MPC_CheckItemSubOptionBean> list = new ArrayList<MPC_CheckItemSubOptionBean>();
        if (checkItemBean != null) {
            if (checkItemBean.getItemOptionBeans() != null) {
                for (int i = 0; i < checkItemBean
                        .getItemOptionBeans().length; i++) {
                    MPC_CheckItemSubOptionBean subBean = checkItemBean
                            .getItemOptionBeans()[i];
                    list.add(subBean);
                }
            }
        }
        return list;

    }

    /**
     * Parses dynamic items: proplabel is resolved to the current language through getLocalValue,
     * and group is kept as JSON text for later grouping. dynamicid and entityid are set only when
     * present and above 0. editable is the inverse of readonly, defaulting to true when readonly
     * is missing or null. Unlike getCheckItemBeans, the result array is created only after the
     * whole loop succeeds, so any bad element makes the result null.
     */
    public static MPQ_DynamicItemBean[] getCheckItemBeans2(String extra) {
        MPQ_DynamicItemBean[] beans = null;
        try {
            if (extra != null) {
                JSONArray arrays = new JSONArray(extra);
                if (arrays != null && arrays.length() > 0) {
                    ArrayList<MPQ_DynamicItemBean> list = new ArrayList<MPQ_DynamicItemBean>();
                    for (int i = 0; i < arrays.length(); i++) {
                        final MPQ_DynamicItemBean bean = new MPQ_DynamicItemBean();
                        JSONObject obj = arrays.getJSONObject(i);
                        bean.setPropkey(obj.getString("propkey"));
                        bean.setProplabel(getLocalValue(obj.getString("proplabel")));
                        bean.setPropvalue(obj.getString("propvalue"));
                        bean.setDatatype(obj.getString("datatype"));
                        bean.setInputtype(obj.getString("inputtype"));
                        bean.setPropdesc(obj.getString("propdesc"));
                        bean.setSuboptions(obj.getString("suboptions"));
                        bean.setGroup(obj.getJSONObject("group").toString());
                        bean.setPropindex(obj.getInt("propindex"));
                        bean.setOptional(obj.getString("optional"));
                        bean.setDefaultValue(obj.getString("defaultvalue"));
                        bean.setIsdynamic(obj.getBoolean("isdynamic"));
                        bean.setField(obj.getString("field"));
                        if (!obj.isNull("dynamicid")) {
                            if (obj.optLong("dynamicid") > 0) {
                                bean.setDynamicid(obj.getLong("dynamicid"));
                            }
                        }
                        if (!obj.isNull("entityid")) {
                            if (obj.optLong("entityid") > 0) {
                                bean.setEntityid(obj.getLong("entityid"));
                            }
                        }
                        bean.setIshidden(obj.getBoolean("ishidden"));
                        if (!obj.isNull("readonly")) {
                            bean.setEditable(!obj.getBoolean("readonly"));
                        } else {
                            bean.setEditable(true);
                        }
                        list.add(bean);
                    }
                    beans = new MPQ_DynamicItemBean[arrays.length()];
                    for (int i = 0; i < list.size(); i++) {
                        beans[i] = list.get(i);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "getCheckItemBeans from extra failed!",e);
        }
        return beans;
    }

    /**
     * Expects an object with zh and en keys. Language setting 0 picks zh and any other value picks
     * en, so {"zh":"A","en":"B"} gives "A" under setting 0. Bad JSON or a missing key gives null.
     */
    public static String getLocalValue(String str) {
        String localValue = null;
        try {
            JSONObject obj = new JSONObject(str);
            int local_language = SettingsModel.instance.getLocalLanguage();
            if (local_language == 0) {
                localValue = obj.getString("zh");
            } else {
                localValue = obj.getString("en");
            }

        } catch (Exception e) {
            Log.e(TAG, "getLocalValue",e);
        }
        return localValue;
    }

    /**
     * The beans in jobItemBeans are modified in place. getInputtype must be non-null because
     * nothing here catches exceptions. Null entries are skipped.
     */
    public static ArrayList<MPQ_DynamicItemBean> getMenuList(MPQ_DynamicItemBean[] jobItemBeans) {
        ArrayList<MPQ_DynamicItemBean> checkJobItemList = new ArrayList<MPQ_DynamicItemBean>();
        ArrayList<MPQ_DynamicItemBean> newCheckJobItemList = new ArrayList<MPQ_DynamicItemBean>();
        if (jobItemBeans != null) {
            if (jobItemBeans != null && jobItemBeans.length > 0) {
                for (int i = 0; i < jobItemBeans.length; i++) {
                    if (jobItemBeans[i] != null) {
                        jobItemBeans[i]
                                .setItemOptionBeans(CheckItemHelper
                                        .getSubOptionBeans(jobItemBeans[i]
                                                .getSuboptions()));
                        // An empty Y/N value is first set to N and then replaced by a non-empty
                        // default value, so a default of "Y" yields "Y".
                        if (jobItemBeans[i].getInputtype().equals("Y/N")) {
                            if (jobItemBeans[i]
                                    .getPropvalue() == null
                                    || jobItemBeans[i]
                                    .getPropvalue()
                                    .equals("")) {
                                // 默认为N
                                jobItemBeans[i]
                                        .setPropvalue("N");
                                if (jobItemBeans[i]
                                        .getDefaultValue() != null &&
                                        !(jobItemBeans[i].getDefaultValue().equals(""))) {
                                    jobItemBeans[i].setPropvalue(jobItemBeans[i]
                                            .getDefaultValue());
                                }
                            }
                        }
                        checkJobItemList
                                .add(jobItemBeans[i]);
                    }

                }
                //对checkJobItemList进行分组
                ArrayList<ArrayList<MPQ_DynamicItemBean>> toatlList = groupingDynamicItem(checkJobItemList);
                // Each inner list begins with its header, so group is set before it is added.
                // Items are matched to headers by code and label only, so an item appears under
                // every header sharing them, even with a different index.
                for (int i = 0; i < toatlList.size(); i++) {
                    ArrayList<MPQ_DynamicItemBean> templist = toatlList.get(i);
                    MPQ_DynamicItemBean group = null;
                    ArrayList<MPQ_DynamicItemBean> list = new ArrayList<MPQ_DynamicItemBean>();
                    // 过滤数据
                    for (int j = 0; j < templist.size(); j++) {
                        if (templist.get(j).getIsGroup().equals("N")) {
                            list.add(templist.get(j));
                        } else {
                            group = templist.get(j);
                        }
                    }
                    // 根据index对list进行排序
                    newCheckJobItemList.add(group);
                    Collections.sort(list, new ComparatorCheckItemBean());
                    newCheckJobItemList.addAll(list);
                }
            }
        }
        return newCheckJobItemList;

    }

    /**
     * 将checkJobItemList根据组件进行分组
     * 每个分组的第一个元素为组头(IsGroup为Y),其余为组员,组员的IsGroup置为N
     */
    public static ArrayList<ArrayList<MPQ_DynamicItemBean>> groupingDynamicItem(ArrayList<MPQ_DynamicItemBean> checkJobItemList) {
        // First pass: one header per distinct (index, label, code) taken from each item's group
        // JSON, kept sorted after each insert. Second pass: every item whose group code and
        // localized name match a header is marked N and appended after it. Items with unparsable
        // group JSON are left out of all groups.
        ArrayList<ArrayList<MPQ_DynamicItemBean>> totalList = new ArrayList<ArrayList<MPQ_DynamicItemBean>>();
        ArrayList<MPQ_DynamicItemBean> groups = new ArrayList<MPQ_DynamicItemBean>();
        //从checkJobItemList中提取分组
        for (MPQ_DynamicItemBean obj : checkJobItemList) {
            MPQ_DynamicItemBean groupItem = new MPQ_DynamicItemBean();
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(obj.getGroup());
                groupItem.setIsGroup("Y");
                groupItem.setPropindex(jsonObject.getInt("index"));
                groupItem.setPropkey(jsonObject.getString("code"));
                groupItem.setProplabel(getLocalValue(jsonObject.getString("name")));
                //判断是否重复,然后根据index从小到大进行排序
                if (!filterGroups(groups, groupItem)) {
                    groups.add(groupItem);
                }
                Collections.sort(groups, new ComparatorCheckItemBean());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        //将分组完毕的对象为分组
        if (groups != null) {
            for (MPQ_DynamicItemBean obj : groups) {
                ArrayList<MPQ_DynamicItemBean> groupList = new ArrayList<MPQ_DynamicItemBean>();
                groupList.add(obj);
                for (MPQ_DynamicItemBean item : checkJobItemList) {
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(item.getGroup());
                        String str = getLocalValue(jsonObject.getString("name"));
                        if (jsonObject.getString("code").equals(obj.getPropkey()) && (obj.getProplabel() == null ? str == null : obj.getProplabel().equals(str))) {
                            item.setIsGroup("N");
                            groupList.add(item);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                totalList.add(groupList);
            }
        }
        return totalList;
    }

    /**
     * 判断list中是否已存在相同的分组
     */
    private static boolean filterGroups(ArrayList<MPQ_DynamicItemBean> list, MPQ_DynamicItemBean obj) {
        // Two headers count as the same only when index, label (null-safe) and key all match; a
        // null key in the list throws NullPointerException.
        boolean flag = false;
        for (int i = 0; i < list.size(); i++) {
            if ((list.get(i).getPropindex() == obj.getPropindex()) && (list.get(i).getProplabel() == null ? obj.getProplabel() == null : list.get(i).getProplabel().equals(obj.getProplabel())) && list.get(i).getPropkey().equals(obj.getPropkey())) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * 将list转换成字符串
     */
    public static String processListToString(ArrayList<MPQ_DynamicItemBean> list) {
        // Inverse of getCheckItemBeans2. The one localized label is written under both en and zh,
        // and readonly is written as the negation of editable.
        JSONStringer jsonStringer = null;
        try {
            jsonStringer = new JSONStringer();
            jsonStringer.array();
            for (int i = 0; i < list.size(); i++) {
                MPQ_DynamicItemBean obj = list.get(i);
                jsonStringer.object();
                //主键
                jsonStringer.key("propkey");
                jsonStringer.value(obj.getPropkey());
                //提示词
                jsonStringer.key("proplabel");
                jsonStringer.object();
                jsonStringer.key("en");
                jsonStringer.value(obj.getProplabel());

                jsonStringer.key("zh");
                jsonStringer.value(obj.getProplabel());
                jsonStringer.endObject();
                //内容
                jsonStringer.key("propvalue");
                jsonStringer.value(obj.getPropvalue());
                //数据类型
                jsonStringer.key("datatype");
                jsonStringer.value(obj.getDatatype());
                //输入类型
                jsonStringer.key("inputtype");
                jsonStringer.value(obj.getInputtype());
                //属性描述
                jsonStringer.key("propdesc");
                jsonStringer.value(obj.getPropdesc());
                //所有子options
                jsonStringer.key("suboptions");
                jsonStringer.value(obj.getSuboptions());
                //组件
                jsonStringer.key("group");
                String str = obj.getGroup();
                JSONObject jsonObject;
                // Re-parsing group turns it into a nested object in the output instead of a quoted
                // string. Bad group JSON stops the loop, and only JSONException is caught, so a
                // null list propagates.
                jsonObject = new JSONObject(str);
                jsonStringer.value(jsonObject);
                jsonStringer.key("optional");
                jsonStringer.value(obj.getOptional());
                jsonStringer.key("propindex");
                jsonStringer.value(obj.getPropindex());
                jsonStringer.key("defaultvalue");
                jsonStringer.value(obj.getDefaultValue());
                jsonStringer.key("isdynamic");
                jsonStringer.value(obj.isIsdynamic());
                jsonStringer.key("field");
                jsonStringer.value(obj.getField());
                jsonStringer.key("dynamicid");
                jsonStringer.value(obj.getDynamicid());
                jsonStringer.key("entityid");
                jsonStringer.value(obj.getEntityid());
                jsonStringer.key("ishidden");
                jsonStringer.value(obj.isHidden());
                jsonStringer.key("readonly");
                jsonStringer.value(!obj.isEditable());
                jsonStringer.endObject();
            }
            jsonStringer.endArray();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String requestStr = jsonStringer.toString();
        // A null from toString is turned into an empty string, so callers receive a non-null
        // value.
        if (requestStr == null) {
            requestStr = "";
        }

        return requestStr;
    }
    /**
     * Joins the optional type and url fields with "#": {"type":"a"} gives "a#". Text that is not a
     * JSON object gives null.
     */
    public static String getQuestionTypeAndUrl(String str){
        String value=null;
        try {
            JSONObject jsonObject=new JSONObject(str);
            String type=jsonObject.optString("type", "");
            String url=jsonObject.optString("url", "");
            value=type+"#"+url;
        } catch (Exception e){
         return  value;
        }
        return value;
    }
}
