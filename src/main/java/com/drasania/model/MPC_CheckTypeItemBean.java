/*
 * Describes one inspection type for a store within a check form. It holds the store code and name;
 * the form's id, name and row version; the type's code, name and description; texts shown before
 * and after it; its steps; and whether it has been inspected. Steps appear twice, as the steps
 * string and as the stepBeans array, and the class keeps no link between them, so the caller must
 * fill both. The class is Serializable, so serializing an instance also serializes the stepBeans
 * array and each element in it.
 */
package com.drasania.model;

import java.io.Serializable;

/**
 * 巡检类型项
 */
public class MPC_CheckTypeItemBean implements Serializable {
    /**
     * Fixed serial version. Changing it causes instances serialized earlier to be rejected.
     */
    private static final long serialVersionUID = 1338759385390616596L;
    private String destinationCode;
    private String destinationName;
    private String checkFormId;
    private String checkFormName;
    /**
     * Form version text, held next to checkFormId and passed through unchanged.
     */
    private String checkFormRowversion;
    private String checkTypeCode;
    private String checkTypeName;
    private String checkTypeDesc;
    private String typePreDesc;
    private String typePostDesc;
    private String steps;
    // 巡检类型状态Y:已巡检N:未巡检
    private String status = "N";
    /**
     * Null until setStepBeans is called. The getter returns the same array, so changes made to it
     * affect this object.
     */
    private MPC_CheckStepItemBean[] stepBeans;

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

    public String getCheckFormId() {
        return checkFormId;
    }

    public void setCheckFormId(String checkFormId) {
        this.checkFormId = checkFormId;
    }

    public void setCheckFormName(String checkFormName) {
        this.checkFormName = checkFormName;
    }

    public String getCheckFormRowversion() {
        return checkFormRowversion;
    }

    public void setCheckFormRowversion(String checkFormRowversion) {
        this.checkFormRowversion = checkFormRowversion;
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

    public void setCheckTypeDesc(String checkTypeDesc) {
        this.checkTypeDesc = checkTypeDesc;
    }

    public String getTypePreDesc() {
        return typePreDesc;
    }

    public void setTypePreDesc(String typePreDesc) {
        this.typePreDesc = typePreDesc;
    }

    public String getTypePostDesc() {
        return typePostDesc;
    }

    public void setTypePostDesc(String typePostDesc) {
        this.typePostDesc = typePostDesc;
    }

    public String getSteps() {
        return steps;
    }

    public void setSteps(String steps) {
        this.steps = steps;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public MPC_CheckStepItemBean[] getStepBeans() {
        return stepBeans;
    }

    public void setStepBeans(MPC_CheckStepItemBean[] stepBeans) {
        this.stepBeans = stepBeans;
    }
}
