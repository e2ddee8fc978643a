/*
 * Pairs an inspection item's code with the result recorded for it, a compact Serializable
 * counterpart of the code and result held by MPC_CheckItemBean.
 */
package com.drasania.model;

import java.io.Serializable;

/**
 * 巡检项结果
 */
public class MPC_CheckItemResultBean implements Serializable {
    private static final long serialVersionUID = 2244232952142478264L;
    private String itemCode;
    /**
     * Result text, stored exactly as given.
     */
    private String itemResult;

    public String getItemCode() {
        return itemCode;
    }

    public void setItemCode(String itemCode) {
        this.itemCode = itemCode;
    }

    public String getItemResult() {
        return itemResult;
    }

    public void setItemResult(String itemResult) {
        this.itemResult = itemResult;
    }
}
