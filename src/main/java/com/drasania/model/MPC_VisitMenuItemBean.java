/*
 * Holds one entry of a store-visit menu as plain mutable fields, set and read through getter and
 * setter pairs, with no checks or logic between them.
 */
package com.drasania.model;

/**
 * 门店拜访菜单项
 */
public class MPC_VisitMenuItemBean {
    // VISITPLAN / MPC / FEEDBACK
    private String section;
    private String code;
    private String name;
    private String desc;
    // 是否已完成 Y/N
    private String status = "N";

    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
