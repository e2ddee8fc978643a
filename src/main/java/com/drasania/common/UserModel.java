package com.drasania.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * Holds the login and session settings in memory. load and save are the only link between these
 * fields and the SharedPreferences file named by SECTION_NAME.
 */
public class UserModel {
    private static final String KEY_USERNAME = "userName";

    private static final String KEY_PASSWORD = "password";

    private static final String KEY_ISOFFLINEMODE = "isOfflineMode";

    private static final String KEY_APPLOGO = "applogo";

    private static final String KEY_LOGINSTATUS = "loginStatus";

    private static final String KEY_LOGINID = "loginid";

    private static final String KEY_AUTOID = "autoid";

    private static final String KEY_INIT = "init";

    private static final String KEY_VERIFYTYPE = "verifyType";

    private static final String KEY_TENANTLOGO = "tenantlogo";

    private static final String KEY_APPSPLASH = "appsplash";

    /**
     * This key backs the int canOfflineMode, while KEY_ISOFFLINEMODE backs the boolean
     * isOfflineMode. Keep each key with its own type: reading a stored int with getBoolean throws
     * ClassCastException.
     */
    private static final String KEY_OFFLINEMODE = "offlineMode";

    private static final String KEY_OFFLINELOGINCOUNT = "offlineLoginCount";

    private static final String KEY_OFFLINELOGINEDCOUNT = "offlineLoginedCount";

    private static final String KEY_USERTYPE = "userType";

    private static final String KEY_LOGINTYPE = "loginType";

    /**
     * Renaming this section starts from an empty file, so every field would read back as its load
     * default.
     */
    private static final String SECTION_NAME = "usermodel140401";

    public int userType;

    public int loginType;

    public int offlineLoginCount;

    public int offlineLoginedCount;

    /*
     * shared instance, set by the constructor
     */
    public static UserModel instance;

    /*
     * private Context.
     */
    private Context context;

    /*
     * private string password.
     */
    private String password = "";

    /*
     * private string userName.
     */
    private String userName;

    /*
     * private boolean isOfflineMode.
     */
    private boolean isOfflineMode;

    private String loginId;

    private String autoId;

    /*
     * private app logo
     */
    private String applogo;

    private String appSplash;

    /*
     * private boolean loginStatus.
     */
    private boolean loginStatus = false;

    /*
     * private int init.
     */
    private int init = 1;

    private String verifyType = "";

    /**
     * 公司Logo
     */
    private String tenantlogo;

    private int canOfflineMode;

    /**
     * Each construction replaces the static instance. CategoryService reads its ids through
     * instance, so it sees whichever object was built last.
     */
    public UserModel(Context context) {
        this.context = context;
        instance = this;
    }

    /**
     * @return the appSplash
     */
    public String getAppSplash() {
        return appSplash;
    }

    /**
     * @param appSplash the appSplash to set
     */
    public void setAppSplash(String appSplash) {
        this.appSplash = appSplash;
    }

    /**
     * @return the loginid
     */
    public String getLoginId() {
        return loginId;
    }

    /**
     * @param loginId the loginId to set
     */
    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    /**
     * @return the autoid
     */
    public String getAutoId() {
        return autoId;
    }

    /**
     * @param autoId the autoId to set
     */
    public void setAutoId(String autoId) {
        this.autoId = autoId;
    }

    /**
     * @return the userName
     */
    public String getUserName() {
        return userName;
    }

    /**
     * @param userName the userName to set
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * @return the password
     */
    public String getPassword() {
        return password;
    }

    /**
     * @param password the password to set
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * @return the isOfflineMode
     */
    public boolean isOfflineMode() {
        return isOfflineMode;
    }

    /**
     * @param isOfflineMode the isOfflineMode to set
     */
    public void setOfflineMode(boolean isOfflineMode) {
        this.isOfflineMode = isOfflineMode;
    }

    /**
     * @return the applogo
     */
    public String getApplogo() {
        return applogo;
    }

    /**
     * @param applogo the applogo to set
     */
    public void setApplogo(String applogo) {
        this.applogo = applogo;
    }

    /**
     * @return the loginStatus
     */
    public boolean isLoginStatus() {
        return loginStatus;
    }

    /**
     * @param loginStatus the loginStatus to set
     */
    public void setLoginStatus(boolean loginStatus) {
        this.loginStatus = loginStatus;
    }

    /**
     * @return the init
     */
    public int getInit() {
        return init;
    }

    /**
     * @param init the init to set
     */
    public void setInit(int init) {
        this.init = init;
    }

    /**
     * @return the verifyType
     */
    public String getVerifyType() {
        return verifyType;
    }

    /**
     * @param verifyType the verifyType to set
     */
    public void setVerifyType(String verifyType) {
        this.verifyType = verifyType;
    }

    /**
     * @return the tenantlogo
     */
    public String getTenantlogo() {
        return tenantlogo;
    }

    /**
     * @param tenantlogo the tenantlogo to set
     */
    public void setTenantlogo(String tenantlogo) {
        this.tenantlogo = tenantlogo;
    }

    /**
     * @return the canOfflineMode
     */
    public int getCanOfflineMode() {
        return canOfflineMode;
    }

    /**
     * @param canOfflineMode the canOfflineMode to set
     */
    public void setCanOfflineMode(int canOfflineMode) {
        this.canOfflineMode = canOfflineMode;
    }

    /**
     * @return the offlineLoginCount
     */
    public int getOfflineLoginCount() {
        return offlineLoginCount;
    }

    /**
     * @param offlineLoginCount the offlineLoginCount to set
     */
    public void setOfflineLoginCount(int offlineLoginCount) {
        this.offlineLoginCount = offlineLoginCount;
    }

    /**
     * @return the offlineLoginedCount
     */
    public int getOfflineLoginedCount() {
        return offlineLoginedCount;
    }

    /**
     * @param offlineLoginedCount
     */
    public void setOfflineLoginedCount(int offlineLoginedCount) {
        this.offlineLoginedCount = offlineLoginedCount;
    }

    /**
     * @return the userType
     */
    public int getUserType() {
        return userType;
    }

    /**
     * @param userType the userType to set
     */
    public void setUserType(int userType) {
        this.userType = userType;
    }

    /**
     * @return the loginType
     */
    public int getLoginType() {
        return loginType;
    }

    /**
     * @param loginType the loginType to set
     */
    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    /***
     * 加载用户信息
     */
    public void load() {
        try {

            // A missing key falls back to a default: "" for strings, false for booleans, 0 for
            // ints, and 1 for init. If an exception is thrown, loading stops at that key, so
            // earlier fields keep their new values and later ones keep their old ones.
            SharedPreferences user = context.getSharedPreferences(SECTION_NAME, Context.MODE_PRIVATE);
            this.isOfflineMode = user.getBoolean(KEY_ISOFFLINEMODE, false);
            this.loginId = user.getString(KEY_LOGINID, "");
            this.autoId = user.getString(KEY_AUTOID, "");
            this.userName = user.getString(KEY_USERNAME, "");
            this.password = user.getString(KEY_PASSWORD, "");
            this.applogo = user.getString(KEY_APPLOGO, "");
            this.loginStatus = user.getBoolean(KEY_LOGINSTATUS, false);
            this.init = user.getInt(KEY_INIT, 1);
            this.tenantlogo = user.getString(KEY_TENANTLOGO, "");
            this.appSplash = user.getString(KEY_APPSPLASH, "");
            this.canOfflineMode = user.getInt(KEY_OFFLINEMODE, 0);
            this.offlineLoginCount = user.getInt(KEY_OFFLINELOGINCOUNT, 0);
            this.offlineLoginedCount = user.getInt(KEY_OFFLINELOGINEDCOUNT, 0);
            this.userType = user.getInt(KEY_USERTYPE, 0);
            this.loginType = user.getInt(KEY_LOGINTYPE, 0);
            this.verifyType = user.getString(KEY_VERIFYTYPE, "");
        } catch (Exception ex) {
            Log.d(UserModel.class.getName(), ex.getMessage());
        }
    }

    /***
     * 保存用户信息
     */
    public void save() {
        try {
            // All fields go through one editor, so a single commit writes them together.
            SharedPreferences settings = context.getSharedPreferences(SECTION_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean(KEY_ISOFFLINEMODE, this.isOfflineMode);
            editor.putString(KEY_LOGINID, this.loginId);
            editor.putString(KEY_AUTOID, this.autoId);
            // In SharedPreferences, putString with null removes the key, so a null field is read
            // back by load as "".
            editor.putString(KEY_USERNAME, this.userName);
            editor.putString(KEY_PASSWORD, this.password);
            editor.putString(KEY_APPLOGO, this.applogo);
            editor.putBoolean(KEY_LOGINSTATUS, this.loginStatus);
            editor.putInt(KEY_INIT, this.init);
            editor.putString(KEY_TENANTLOGO, this.tenantlogo);
            editor.putString(KEY_APPSPLASH, this.appSplash);
            editor.putInt(KEY_OFFLINEMODE, this.canOfflineMode);
            editor.putInt(KEY_OFFLINELOGINCOUNT, this.offlineLoginCount);
            editor.putInt(KEY_OFFLINELOGINEDCOUNT, this.offlineLoginedCount);
            editor.putInt(KEY_USERTYPE, this.userType);
            editor.putInt(KEY_LOGINTYPE, this.loginType);
            editor.putString(KEY_VERIFYTYPE, this.verifyType);
            // commit writes synchronously before returning; its boolean result is not checked
            // here.
            editor.commit();
        } catch (Exception ex) {
            Log.d(UserModel.class.getName(), ex.getMessage());
        }
    }

}
