/*
 * Serializable holder for payment account settings: a partner id, a seller id, two RSA key strings
 * and a notify URL. It only stores the values, with one getter and setter per field, and does no
 * checking or conversion.
 */
package com.drasania.model;

import java.io.Serializable;

public class MPPAliPayConfig implements Serializable {
    private static final long serialVersionUID = -6442163386348631142L;
    private String partnerid;
    private String sellerid;
    /**
     * rsaprivate and rsapkcs8 are independent strings; nothing here derives one from the other or
     * checks that they match.
     */
    private String rsaprivate;
    private String rsapkcs8;
    /**
     * Stored as given, with no URL parsing or validation.
     */
    private String notifyurl;

    public String getPartnerid() {
        return partnerid;
    }

    public void setPartnerid(String partnerid) {
        this.partnerid = partnerid;
    }

    public String getSellerid() {
        return sellerid;
    }

    public void setSellerid(String sellerid) {
        this.sellerid = sellerid;
    }

    public String getRsaprivate() {
        return rsaprivate;
    }

    public void setRsaprivate(String rsaprivate) {
        this.rsaprivate = rsaprivate;
    }

    public String getRsapkcs8() {
        return rsapkcs8;
    }

    public void setRsapkcs8(String rsapkcs8) {
        this.rsapkcs8 = rsapkcs8;
    }

    public String getNotifyurl() {
        return notifyurl;
    }

    public void setNotifyurl(String notifyurl) {
        this.notifyurl = notifyurl;
    }
}
