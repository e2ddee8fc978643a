/*
 * Keeps two category ids for each account in a SharedPreferences file named after the current
 * UserModel's autoId and loginId joined by '#', so each account reads and writes its own copy. The
 * constructor publishes the latest instance through the static field. Both load and save need
 * UserModel.instance to be set and loaded first.
 */
package com.drasania.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.drasania.common.UserModel;

public class CategoryService {

    private static final String KEY_LOCALCATEGORY = "localCategoryId";
    private static final String KEY_CLOUDCATEGORY = "cloudCategoryId";

    /*
     * shared instance, set by the constructor
     */
    public static CategoryService instance;

    public String localCategoryId;

    public String getLocalCategoryId() {
        return localCategoryId;
    }

    public void setLocalCategoryId(String localCategoryId) {
        this.localCategoryId = localCategoryId;
    }

    public String cloudCategoryId;

    public String getCloudCategoryId() {
        return cloudCategoryId;
    }

    public void setCloudCategoryId(String cloudCategoryId) {
        this.cloudCategoryId = cloudCategoryId;
    }

    /*
     * private Context.
     */
    private Context context;

    public CategoryService(Context context) {
        this.context = context;
        instance = this;
    }

    /***
     * 加载分类信息
     */
    public void load() {
        try {
            // The file name is rebuilt on every call. For example, autoId "12" and loginId "u7"
            // give "12#u7". If UserModel.instance is null, the resulting exception is caught and
            // logged and the fields stay unchanged.
            SharedPreferences section = context.getSharedPreferences(
                    UserModel.instance.getAutoId() + "#" + UserModel.instance.getLoginId(), Context.MODE_PRIVATE);
            // Missing keys read as empty strings, not null.
            this.localCategoryId = section.getString(KEY_LOCALCATEGORY, "");
            this.cloudCategoryId = section.getString(KEY_CLOUDCATEGORY, "");

        } catch (Exception ex) {
            Log.d(CategoryService.class.getName(), ex.getMessage());
        }
    }

    /***
     * 保存分类信息
     */
    public void save() {
        try {
            SharedPreferences settings = context.getSharedPreferences(
                    UserModel.instance.getAutoId() + "#" + UserModel.instance.getLoginId(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(KEY_LOCALCATEGORY, this.localCategoryId);
            editor.putString(KEY_CLOUDCATEGORY, this.cloudCategoryId);
            // commit writes synchronously on the calling thread.
            editor.commit();
        } catch (Exception ex) {
            Log.d(CategoryService.class.getName(), ex.getMessage());
        }
    }
}
