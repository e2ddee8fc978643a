/*
 * Describes one choice under an inspection item: a code, a name, a selection flag, extra text and
 * an input-needed flag. It is Serializable so it can be serialized inside the option array of
 * MPC_CheckItemBean.
 */
package com.drasania.model;

import java.io.Serializable;

/**
 * 巡检项的子选项
 */
public class MPC_CheckItemSubOptionBean implements Serializable {
    private static final long serialVersionUID = -4280469728493877134L;
    private String code;
    private String name;
    // 是否选中 Y/N
    private String checked = "N";
    private String extra;
    /**
     * Kept as a string like checked, so callers compare its text rather than test a boolean.
     */
    private String needInput;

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

    public String getChecked() {
        return checked;
    }

    public void setChecked(String checked) {
        this.checked = checked;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getNeedInput() {
        return needInput;
    }

    public void setNeedInput(String needInput) {
        this.needInput = needInput;
    }
}
