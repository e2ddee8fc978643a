/*
 * Holds one applied filter for inspection objects: the filter's code, display name and chosen
 * value, in a Serializable holder.
 */
package com.drasania.model;

import java.io.Serializable;

/**
 * 巡检对象的筛选值
 */
public class MPC_CheckObjectFilterBean implements Serializable {
    private static final long serialVersionUID = 3381541536719343385L;
    private String filterCode;
    private String filterName;
    /**
     * The chosen value as text; a fresh instance holds null here.
     */
    private String filterValue;

    public String getFilterCode() {
        return filterCode;
    }

    public void setFilterCode(String filterCode) {
        this.filterCode = filterCode;
    }

    public void setFilterName(String filterName) {
        this.filterName = filterName;
    }

    public String getFilterValue() {
        return filterValue;
    }

    public void setFilterValue(String filterValue) {
        this.filterValue = filterValue;
    }
}
