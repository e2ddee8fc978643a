/*
 * Describes one inspection question: its code, name, description, type, attached file, options,
 * default value, validation pattern with its message, the recorded result, whether it is optional,
 * its group, and whether the row is itself a group header. Options exist in two forms, the raw
 * itemOptions string and the itemOptionBeans array, and this class does not keep them in step, so
 * callers set both. The class is Serializable together with its option beans, so a whole item and
 * its options can be serialized as one object.
 */
package com.drasania.model;

import java.io.Serializable;

/**
 * 巡检项
 */
public class MPC_CheckItemBean implements Serializable {
    private static final long serialVersionUID = -3526383021596554827L;
    private String itemCode;
    private String itemName;
    private String itemDesc;
    private String itemType;
    private String itemFile;
    private String itemOptions;
    private String defaultValue;
    /**
     * Pattern text, paired with regexMsg for its message. This class only stores it and never
     * compiles or applies it.
     */
    private String regex;
    private String regexMsg;
    private String result;
    /**
     * Optional flag kept as a string, like isGroup and status, rather than as a boolean.
     */
    private String optional;
    private String itemGroup;
    // 是否组信息 Y or N
    private String isGroup = "N";
    // 巡检状态Y:已巡检N:未巡检
    private String status = "N";
    /**
     * Null until set. The array reference is stored and returned as is, so editing its elements
     * through the getter changes this item.
     */
    private MPC_CheckItemSubOptionBean[] itemOptionBeans;

    public String getItemCode() {
        return itemCode;
    }

    public void setItemCode(String itemCode) {
        this.itemCode = itemCode;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getItemDesc() {
        return itemDesc;
    }

    public void setItemDesc(String itemDesc) {
        this.itemDesc = itemDesc;
    }

    public String getItemType() {
        return itemType;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public String getItemFile() {
        return itemFile;
    }

    public void setItemFile(String itemFile) {
        this.itemFile = itemFile;
    }

    public String getItemOptions() {
        return itemOptions;
    }

    public void setItemOptions(String itemOptions) {
        this.itemOptions = itemOptions;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public String getRegex() {
        return regex;
    }

    public void setRegex(String regex) {
        this.regex = regex;
    }

    public String getRegexMsg() {
        return regexMsg;
    }

    public void setRegexMsg(String regexMsg) {
        this.regexMsg = regexMsg;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getOptional() {
        return optional;
    }

    public void setOptional(String optional) {
        this.optional = optional;
    }

    public String getItemGroup() {
        return itemGroup;
    }

    public void setItemGroup(String itemGroup) {
        this.itemGroup = itemGroup;
    }

    public String getIsGroup() {
        return isGroup;
    }

    public void setIsGroup(String isGroup) {
        this.isGroup = isGroup;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public MPC_CheckItemSubOptionBean[] getItemOptionBeans() {
        return itemOptionBeans;
    }

    public void setItemOptionBeans(MPC_CheckItemSubOptionBean[] itemOptionBeans) {
        this.itemOptionBeans = itemOptionBeans;
    }
}
