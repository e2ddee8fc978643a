/*
 * Plain mutable record of one check log entry. It holds the destination, the check type and step
 * codes and names, the form id and form version, an index code, the object's code, name, path and
 * parent path, a row version and a status string, with one getter and setter per field. Unlike the
 * other check beans it does not implement Serializable, so it cannot be written with Java
 * serialization.
 */
package com.drasania.model;

public class MPC_CheckLogBean {
    /**
     * Primitive id, so it reads 0 until setId is called; setId assigns this field directly despite
     * the capitalised name.
     */
    private int Id;
    private String destinationCode;
    private String destinationName;
    /**
     * Same index code, object path, parent path and object code fields as MPC_CheckObjectBean, so
     * a log entry can carry one object's identity.
     */
    private String indexCode;
    private String checkTypeCode;
    private String checkTypeName;
    private String checkStepCode;
    private String checkStepName;
    private String objPath;
    private String objName;
    private String rowversion;
    /**
     * No default here, so it stays null until set, whereas MPC_CheckObjectResultBean starts its
     * pos_status at "B".
     */
    private String pos_status;
    private String checkFormId;
    private String objCode;
    private String parentObjPath;
    /**
     * Kept apart from rowversion: one versions the form, the other this entry.
     */
    private String checkFormRowversion;

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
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

    public String getObjName() {
        return objName;
    }

    public void setObjName(String objName) {
        this.objName = objName;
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

    public String getCheckFormId() {
        return checkFormId;
    }

    public void setCheckFormId(String checkFormId) {
        this.checkFormId = checkFormId;
    }

    public String getObjCode() {
        return objCode;
    }

    public void setObjCode(String objCode) {
        this.objCode = objCode;
    }

    public String getParentObjPath() {
        return parentObjPath;
    }

    public void setParentObjPath(String parentObjPath) {
        this.parentObjPath = parentObjPath;
    }

    public String getCheckFormRowversion() {
        return checkFormRowversion;
    }

    public void setCheckFormRowversion(String checkFormRowversion) {
        this.checkFormRowversion = checkFormRowversion;
    }

}
