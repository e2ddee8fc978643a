/*
 * Groups per-object results under one destination (code, name and id), a start and end date, a
 * form id and a form version. The objects travel in ojblist. It is not Serializable, unlike the
 * MPC_CheckObjectResultBean items it holds.
 */
package com.drasania.model;

import java.util.ArrayList;

public class MPC_CheckObjectBatchResultBean {
    private String destinationCode;
    private String destinationName;
    private String destinationId;
    private String vpStartDate;
    private String vpEndDate;
    private String checkFormId;
    private String checkFormRowversion;
    /**
     * Null until setOjblist is called; the getter returns this same list, so a caller that adds to
     * it changes the batch.
     */
    private ArrayList<MPC_CheckObjectResultBean> ojblist;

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

    public String getCheckFormId() {
        return checkFormId;
    }

    public void setCheckFormId(String checkFormId) {
        this.checkFormId = checkFormId;
    }

    public ArrayList<MPC_CheckObjectResultBean> getOjblist() {
        return ojblist;
    }

    public void setOjblist(ArrayList<MPC_CheckObjectResultBean> ojblist) {
        this.ojblist = ojblist;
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

}
