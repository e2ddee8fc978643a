/*
 * Serializable description of one object to inspect within a check step. It carries copies of the
 * destination, form, type and step identifiers along with the object's own code, path, texts,
 * filter and check-item data. initCheckObjectBeansFormStep builds these beans from a step's forms
 * JSON. It flattens every objlist entry of every form entry into one list and stamps all of them
 * with the same timestamp as their row version. The filterBeans and checkItemBeans arrays are
 * separate parsed forms of that data that this factory never fills, and score is also left for
 * callers to set.
 */
package com.drasania.model;

import android.util.Log;

import com.drasania.utils.OFUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 巡检对象项
 */
public class MPC_CheckObjectBean implements Serializable {
    /**
     * Fixed serialization id; changing it breaks reading instances serialized with the old value.
     */
    private static final long serialVersionUID = -4935072237789001448L;
    private int id;
    private String destinationCode;
    private String destinationName;
    private String checkFormId;
    private String checkTypeCode;
    private String checkTypeName;
    private String checkStepCode;
    private String checkStepName;
    private String indexCode;
    private String objCode;
    private String parentObjPath;
    private String objPath;
    private String objName;
    private String objDesc;
    private String objPreDesc;
    private String objPostDesc;
    private String nextIndex;
    /**
     * Text of the form entry's objfilterheads value, shared by every object from that entry; ""
     * when the key is absent.
     */
    private String objFilterHeads;
    /**
     * The filters and checkItemList values hold the raw string form of each objlist entry's
     * values; they are not parsed into filterBeans or checkItemBeans here.
     */
    private String filters;
    private String checkItemList;
    /**
     * Every new bean starts at "N" and the factory does not change it.
     */
    private String status = "N";
    private String rowversion;
    private String checkFormRowversion;
    /**
     * Never set by initCheckObjectBeansFormStep, so it stays null until a caller fills it;
     * scoreType and scoreDesc are set there.
     */
    private String score;
    private String scoreType;
    private String scoreDesc;


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDestinationCode() {
        return destinationCode;
    }

    public void setDestinationCode(String destinationCode) {
        this.destinationCode = destinationCode;
    }

    public String getDestinationName() {
        return destinationName;
    }

    public void setDestinationName(String destinationName) {
        this.destinationName = destinationName;
    }

    public String getParentObjPath() {
        return parentObjPath;
    }

    public void setParentObjPath(String parentObjPath) {
        this.parentObjPath = parentObjPath;
    }

    public String getIndexCode() {
        return indexCode;
    }

    public void setIndexCode(String indexCode) {
        this.indexCode = indexCode;
    }

    public String getObjCode() {
        return objCode;
    }

    public void setObjCode(String objCode) {
        this.objCode = objCode;
    }

    public String getObjPath() {
        return objPath;
    }

    public void setObjPath(String objPath) {
        this.objPath = objPath;
    }

    public String getObjName() {
        return objName;
    }

    public void setObjName(String objName) {
        this.objName = objName;
    }

    public String getObjDesc() {
        return objDesc;
    }

    public void setObjDesc(String objDesc) {
        this.objDesc = objDesc;
    }

    public String getObjPreDesc() {
        return objPreDesc;
    }

    public void setObjPreDesc(String objPreDesc) {
        this.objPreDesc = objPreDesc;
    }

    public String getObjPostDesc() {
        return objPostDesc;
    }

    public void setObjPostDesc(String objPostDesc) {
        this.objPostDesc = objPostDesc;
    }

    public String getNextIndex() {
        return nextIndex;
    }

    public void setNextIndex(String nextIndex) {
        this.nextIndex = nextIndex;
    }

    public String getObjFilterHeads() {
        return objFilterHeads;
    }

    public void setObjFilterHeads(String objFilterHeads) {
        this.objFilterHeads = objFilterHeads;
    }

    public String getFilters() {
        return filters;
    }

    public void setFilters(String filters) {
        this.filters = filters;
    }

    public String getCheckItemList() {
        return checkItemList;
    }

    public void setCheckItemList(String checkItemList) {
        this.checkItemList = checkItemList;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCheckFormId() {
        return checkFormId;
    }

    public void setCheckFormId(String checkFormId) {
        this.checkFormId = checkFormId;
    }

    public String getCheckTypeCode() {
        return checkTypeCode;
    }

    public void setCheckTypeCode(String checkTypeCode) {
        this.checkTypeCode = checkTypeCode;
    }

    public String getCheckTypeName() {
        return checkTypeName;
    }

    public void setCheckTypeName(String checkTypeName) {
        this.checkTypeName = checkTypeName;
    }

    public String getCheckStepCode() {
        return checkStepCode;
    }

    public void setCheckStepCode(String checkStepCode) {
        this.checkStepCode = checkStepCode;
    }

    public String getCheckStepName() {
        return checkStepName;
    }

    public void setCheckStepName(String checkStepName) {
        this.checkStepName = checkStepName;
    }

    /**
     * Both arrays are non-transient fields, so serializing this bean also serializes them whenever
     * they are set.
     */
    private MPC_CheckObjectFilterBean[] filterBeans;
    private MPC_CheckItemBean[] checkItemBeans;

    public MPC_CheckObjectFilterBean[] getFilterBeans() {
        return filterBeans;
    }

    public void setFilterBeans(MPC_CheckObjectFilterBean[] filterBeans) {
        this.filterBeans = filterBeans;
    }

    public MPC_CheckItemBean[] getCheckItemBeans() {
        return checkItemBeans;
    }

    public void setCheckItemBeans(MPC_CheckItemBean[] checkItemBeans) {
        this.checkItemBeans = checkItemBeans;
    }

    public String getRowversion() {
        return rowversion;
    }

    public void setRowversion(String rowversion) {
        this.rowversion = rowversion;
    }

    public String getCheckFormRowversion() {
        return checkFormRowversion;
    }

    public void setCheckFormRowversion(String checkFormRowversion) {
        this.checkFormRowversion = checkFormRowversion;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getScoreType() {
        return scoreType;
    }

    public void setScoreType(String scoreType) {
        this.scoreType = scoreType;
    }

    public String getScoreDesc() {
        return scoreDesc;
    }

    public void setScoreDesc(String scoreDesc) {
        this.scoreDesc = scoreDesc;
    }

    /**
     * Returns an empty list when the step's forms text is null or "". Otherwise each form entry
     * needs indexcode, parentobjpath and an objlist array, and each objlist element becomes one
     * bean. For example, two entries with objlists of 3 and 2 give 5 beans, all sharing one row
     * version. Any missing required key or bad JSON stops parsing. The list built so far is
     * returned; if the second entry lacks "indexcode", only the first 3 beans come back.
     */
    public static ArrayList<MPC_CheckObjectBean> initCheckObjectBeansFormStep(MPC_CheckTypeItemBean checkTypeBean, MPC_CheckStepItemBean checkStepBean) {
        ArrayList<MPC_CheckObjectBean> checkObjectBeans = new ArrayList<MPC_CheckObjectBean>();
        try {
            if (checkStepBean.getForms() != null && !checkStepBean.getForms().equals("")) {
                // Read once before the loops so every bean from this call gets the identical
                // rowversion.
                String datetime = OFUtils.getCurrentDateTime();
                JSONArray jsonObjectArray = new JSONArray(checkStepBean.getForms());
                if (null != jsonObjectArray && jsonObjectArray.length() > 0) {
                    for (int k = 0; k < jsonObjectArray.length(); k++) {
                        JSONObject object = jsonObjectArray.getJSONObject(k);
                        // optString yields "" when the key is absent, so this is the only optional
                        // field of the form entry; indexcode, parentobjpath and objlist throw when
                        // absent.
                        String objfilterheads = object.optString("objfilterheads");
                        String indexcode = object.getString("indexcode");
                        String parentobjpath = object.getString("parentobjpath");
                        JSONArray checkObjectArray = object.getJSONArray("objlist");
                        if (null != checkObjectArray && checkObjectArray.length() > 0) {
                            for (int m = 0; m < checkObjectArray.length(); m++) {
                                MPC_CheckObjectBean checkObjectBean = new MPC_CheckObjectBean();
                                // Copies the identifiers from the type and step beans onto each
                                // object, so a single object bean is enough to locate its form,
                                // type and step later.
                                checkObjectBean.setDestinationCode(checkTypeBean.getDestinationCode());
                                checkObjectBean.setDestinationName(checkTypeBean.getDestinationName());
                                checkObjectBean.setCheckFormId(checkTypeBean.getCheckFormId());
                                checkObjectBean.setCheckFormRowversion(checkTypeBean.getCheckFormRowversion());
                                checkObjectBean.setCheckTypeCode(checkTypeBean.getCheckTypeCode());
                                checkObjectBean.setCheckTypeName(checkTypeBean.getCheckTypeName());
                                checkObjectBean.setCheckStepCode(checkStepBean.getCheckStepCode());
                                checkObjectBean.setCheckStepName(checkStepBean.getCheckStepName());
                                checkObjectBean.setIndexCode(indexcode);
                                checkObjectBean.setObjFilterHeads(objfilterheads);
                                checkObjectBean.setParentObjPath(parentobjpath);

                                JSONObject temp = checkObjectArray.getJSONObject(m);
                                // objcode, objdesc, objpath, objname, nextindex, filters and
                                // checkitemlist are required; a missing one throws and ends the
                                // whole parse.
                                checkObjectBean.setObjCode(temp.getString("objcode"));
                                checkObjectBean.setObjDesc(temp.getString("objdesc"));
                                // The pre and post descriptions default to "" when absent.
                                checkObjectBean.setObjPreDesc(temp.optString("objpredesc", ""));
                                checkObjectBean.setObjPostDesc(temp.optString("objpostdesc", ""));
                                checkObjectBean.setObjPath(temp.getString("objpath"));
                                checkObjectBean.setObjName(temp.getString("objname"));
                                checkObjectBean.setNextIndex(temp.getString("nextindex"));
                                checkObjectBean.setFilters(temp.getString("filters"));
                                checkObjectBean.setCheckItemList(temp.getString("checkitemlist"));
                                // The row version is the local time of this call, not a value
                                // taken from the JSON.
                                checkObjectBean.setRowversion(datetime);

                                // Missing scoretype or scoredesc gives null here, not "", unlike
                                // the description fields above.
                                checkObjectBean.setScoreType(temp.optString("scoretype", null));
                                checkObjectBean.setScoreDesc(temp.optString("scoredesc", null));
                                checkObjectBeans.add(checkObjectBean);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Logs the stack trace as well, then falls through to return the partial list.
            Log.e("", "initCheckObjectBeansFormStep failed!", e);
        }

        return checkObjectBeans;
    }
}
