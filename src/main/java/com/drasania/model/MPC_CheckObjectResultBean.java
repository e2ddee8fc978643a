/*
 * Serializable result for one inspected object. It repeats the destination (code, name and id),
 * the start and end dates, the form id and form version, and the object's index code, path, code
 * and name, so a result stands on its own without the object bean. It also carries the raw
 * check-item list text, the per-item results as an array, a score and a status.
 * MPC_CheckObjectBatchResultBean collects these into a list under one destination and form.
 */
package com.drasania.model;

import java.io.Serializable;

public class MPC_CheckObjectResultBean implements Serializable {
    /**
     * Fixed serialization id; changing it breaks deserializing results written with the old value.
     */
    private static final long serialVersionUID = -8527117599697094525L;
    /**
     * Primitive id, 0 until setId is called.
     */
    private int id;
    private String destinationCode;
    private String destinationName;
    private String destinationId;
    private String vpStartDate;
    private String vpEndDate;
    private String checkFormId;
    private String indexCode;
    private String objPath;
    private String objCode;
    private String objName;
    /**
     * String copy of the object's check-item list, kept alongside the parsed per-item results in
     * checkItemResultBeans.
     */
    private String checkItemList;
    private String rowversion;
    /**
     * Every new result starts at "B" until setPos_status changes it.
     */
    private String pos_status = "B";
    /**
     * Serialized together with the bean when set; the getter returns this same array, so changing
     * an element changes the stored result.
     */
    private MPC_CheckItemResultBean[] checkItemResultBeans;
    private String checkFormRowversion;
    /**
     * Plain string with no default, null until setScore is called.
     */
    private String score;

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

    public String getCheckFormId() {
        return checkFormId;
    }

    public void setCheckFormId(String checkFormId) {
        this.checkFormId = checkFormId;
    }

    public String getIndexCode() {
        return indexCode;
    }

    public void setIndexCode(String indexCode) {
        this.indexCode = indexCode;
    }

    public String getObjPath() {
        return objPath;
    }

    public void setObjPath(String objPath) {
        this.objPath = objPath;
    }

    public String getObjCode() {
        return objCode;
    }

    public void setObjCode(String objCode) {
        this.objCode = objCode;
    }

    public String getObjName() {
        return objName;
    }

    public void setObjName(String objName) {
        this.objName = objName;
    }

    public String getCheckItemList() {
        return checkItemList;
    }

    public void setCheckItemList(String checkItemList) {
        this.checkItemList = checkItemList;
    }

    public String getRowversion() {
        return rowversion;
    }

    public void setRowversion(String rowversion) {
        this.rowversion = rowversion;
    }

    public String getPos_status() {
        return pos_status;
    }

    public void setPos_status(String pos_status) {
        this.pos_status = pos_status;
    }

    public MPC_CheckItemResultBean[] getCheckItemResultBeans() {
        return checkItemResultBeans;
    }

    public void setCheckItemResultBeans(MPC_CheckItemResultBean[] checkItemResultBeans) {
        this.checkItemResultBeans = checkItemResultBeans;
    }

    public String getVpStartDate() {
        return vpStartDate;
    }

    public void setVpStartDate(String vpStartDate) {
        this.vpStartDate = vpStartDate;
    }

    public String getVpEndDate() {
        return vpEndDate;
    }

    public void setVpEndDate(String vpEndDate) {
        this.vpEndDate = vpEndDate;
    }

    public String getDestinationId() {
        return destinationId;
    }

    public void setDestinationId(String destinationId) {
        this.destinationId = destinationId;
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

}
