/*
 * Serializable check step: its code, name, description, pre and post texts, a next index and a
 * status. Its forms text is the JSON that MPC_CheckObjectBean.initCheckObjectBeansFormStep parses
 * into object beans: an array of entries with indexcode, parentobjpath, objlist and an optional
 * objfilterheads.
 */
package com.drasania.model;

import java.io.Serializable;

/*
 * 巡检步骤项
 */
public class MPC_CheckStepItemBean implements Serializable {
    private static final long serialVersionUID = 2450539160096890130L;
    private String checkStepCode;
    private String checkStepName;
    private String nextIndex;
    private String status = "N";//巡检步骤状态Y:已巡检N:未巡检
    /**
     * Null or "" makes initCheckObjectBeansFormStep return an empty list.
     */
    private String forms;
    private String checkStepDesc;
    /**
     * Capitalised field names; the setters assign them directly, so renaming a field means
     * changing its setter too.
     */
    private String StepPreDesc;
    private String StepPostDesc;

    /**
     * Not filled by initCheckObjectBeansFormStep, which returns an ArrayList and does not touch
     * this field; it stays null until setObjectBeans is called.
     */
    private MPC_CheckObjectBean[] objectBeans;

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

    public String getNextIndex() {
        return nextIndex;
    }

    public void setNextIndex(String nextIndex) {
        this.nextIndex = nextIndex;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getForms() {
        return forms;
    }

    public void setForms(String forms) {
        this.forms = forms;
    }

    public String getCheckStepDesc() {
        return checkStepDesc;
    }

    public void setCheckStepDesc(String checkStepDesc) {
        this.checkStepDesc = checkStepDesc;
    }

    public String getStepPreDesc() {
        return StepPreDesc;
    }

    public void setStepPreDesc(String stepPreDesc) {
        StepPreDesc = stepPreDesc;
    }

    public String getStepPostDesc() {
        return StepPostDesc;
    }

    public void setStepPostDesc(String stepPostDesc) {
        StepPostDesc = stepPostDesc;
    }

    public MPC_CheckObjectBean[] getObjectBeans() {
        return objectBeans;
    }

    public void setObjectBeans(MPC_CheckObjectBean[] objectBeans) {
        this.objectBeans = objectBeans;
    }

}
