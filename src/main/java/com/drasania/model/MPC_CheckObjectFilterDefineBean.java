/*
 * Defines one filter for inspection objects: its code, display name, the available options in one
 * string, and the current choice. It implements Parcelable so it can travel in an Intent or
 * Bundle. writeToParcel writes the four strings in a fixed order, and CREATOR reads them back in
 * that same order into a new instance.
 */
package com.drasania.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 巡检对象的筛选条件
 */
public class MPC_CheckObjectFilterDefineBean implements Parcelable {
    private String filterCode;
    private String filterName;
    // 选项,以[OF]分隔
    private String filterOptions;
    // 选中的选项,null为全部
    private String filterResult;

    public String getFilterCode() {
        return filterCode;
    }

    public void setFilterCode(String filterCode) {
        this.filterCode = filterCode;
    }

    public String getFilterName() {
        return filterName;
    }

    public void setFilterName(String filterName) {
        this.filterName = filterName;
    }

    public String getFilterOptions() {
        return filterOptions;
    }

    public void setFilterOptions(String filterOptions) {
        this.filterOptions = filterOptions;
    }

    public String getFilterResult() {
        return filterResult;
    }

    public void setFilterResult(String filterResult) {
        this.filterResult = filterResult;
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * The write order (code, name, options, result) must match the read order in createFromParcel.
     * Any new field has to be added at the same position in both.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(filterCode);
        dest.writeString(filterName);
        dest.writeString(filterOptions);
        dest.writeString(filterResult);
    }

    public static final Parcelable.Creator<MPC_CheckObjectFilterDefineBean> CREATOR = new Parcelable.Creator<MPC_CheckObjectFilterDefineBean>() {
        public MPC_CheckObjectFilterDefineBean createFromParcel(Parcel source) {
            MPC_CheckObjectFilterDefineBean bean = new MPC_CheckObjectFilterDefineBean();
            bean.filterCode = source.readString();
            bean.filterName = source.readString();
            bean.filterOptions = source.readString();
            bean.filterResult = source.readString();
            return bean;
        }

        // Used by the framework to allocate arrays when unparcelling lists of these beans.
        public MPC_CheckObjectFilterDefineBean[] newArray(int size) {
            return new MPC_CheckObjectFilterDefineBean[size];
        }
    };
}
