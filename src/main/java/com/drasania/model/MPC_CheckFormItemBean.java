/*
 * Serializable holder for one check form: its id, name, two version strings, destination, start
 * and end dates, a repeat value, and the form's check types kept as unparsed JSON array text. The
 * static initCheckTypeList turns that text into MPC_CheckTypeItemBean objects, one per array
 * element. Each one combines the destination code and name from a VP_DestinationBean, the form id,
 * name and form version from this bean, and the type fields read from the element. Parsing never
 * throws to the caller; on any failure it returns whatever it had built so far.
 */
package com.drasania.model;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MPC_CheckFormItemBean implements Serializable {
    /**
     * Fixed serialization id; changing it makes instances serialized under the old value fail to
     * deserialize.
     */
    private static final long serialVersionUID = -6879893594942643365L;
    private String checkFormId;
    private String checkFormName;
    private String rowversion;
    private String checkFormRowversion;
    /**
     * JSON array text read only by initCheckTypeList; each element needs the keys typecode,
     * typename, typedesc and steps.
     */
    private String checkTypeList;
    private String destinationCode;
    private String destinationName;
    private String startDate;
    private String endDate;
    private String repeat;

    public String getCheckFormId() {
        return checkFormId;
    }

    public void setCheckFormId(String checkFormId) {
        this.checkFormId = checkFormId;
    }

    public String getCheckFormName() {
        return checkFormName;
    }

    public void setCheckFormName(String checkFormName) {
        this.checkFormName = checkFormName;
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

    public String getCheckTypeList() {
        return checkTypeList;
    }

    public void setCheckTypeList(String checkTypeList) {
        this.checkTypeList = checkTypeList;
    }

    /**
     * 生成巡检类型ArrayList
     *
     * @param destinationBean 目的地
     * @param checkformBean 巡检表单
     * @return 巡检类型ArrayList
     */
    public static ArrayList<MPC_CheckTypeItemBean> initCheckTypeList(VP_DestinationBean destinationBean, MPC_CheckFormItemBean checkformBean) {
        // The result is never null; callers get an empty list when the text is empty or fails to
        // parse before the first element.
        ArrayList<MPC_CheckTypeItemBean> beans = new ArrayList<MPC_CheckTypeItemBean>();
        try {
            // Malformed text throws here and lands in the catch below, so the method returns an
            // empty list.
            JSONArray list = new JSONArray(checkformBean.getCheckTypeList());
            int len = list.length();
            if (len > 0) {
                for (int i = 0; i < len; i++) {
                    JSONObject bodyObject_inner = list.getJSONObject(i);
                    MPC_CheckTypeItemBean bean = new MPC_CheckTypeItemBean();
                    bean.setDestinationCode(destinationBean.getDestinationCode());
                    bean.setDestinationName(destinationBean.getDestinationName());
                    bean.setCheckFormId(checkformBean.getCheckFormId());
                    bean.setCheckFormName(checkformBean.getCheckFormName());
                    bean.setCheckFormRowversion(checkformBean.getCheckFormRowversion());

                    // getString throws when a key is missing, which ends the whole loop; e.g. with
                    // three elements where the second lacks "typedesc", only the first bean is
                    // returned.
                    bean.setCheckTypeCode(bodyObject_inner.getString("typecode"));
                    bean.setCheckTypeName(bodyObject_inner.getString("typename"));
                    bean.setCheckTypeDesc(bodyObject_inner.getString("typedesc"));
                    // The steps value is stored as its string form without being parsed here, so a
                    // nested array stays JSON text on the bean.
                    String object = bodyObject_inner.getString("steps");
                    if (object != null) {
                        bean.setSteps(object);
                    } else {
                        bean.setSteps(null);
                    }
                    beans.add(bean);
                }
            }
        } catch (Exception e) {
            // The exception itself is not logged, only this message under an empty tag, and any
            // beans added before the failure stay in the result.
            Log.d("", "initCheckTypeList failed");
        }

        return beans;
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

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getRepeat() {
        return repeat;
    }

    public void setRepeat(String repeat) {
        this.repeat = repeat;
    }
}
