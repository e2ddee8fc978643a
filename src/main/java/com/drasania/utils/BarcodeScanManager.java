/*
 * Launches the external barcode scanner app for a result with the requested formats. It first
 * checks that some activity answers the scan action and that the scanner package's version code
 * reaches a fixed minimum. If either check fails, a dialog offers to install the scanner apk. That
 * apk is read from "assets/barcodescan.apk" on the class path, copied to the app's files folder
 * and handed to the system installer. Results come back to the activity's onActivityResult under
 * the request code passed to the constructor.
 */
package com.drasania.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.util.Log;

import com.drasania.mpcontentcore.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

/**
 * 二维码处理
 */
public class BarcodeScanManager {
    private Activity activity;
    /**
     * Returned in onActivityResult, so the caller can match the scan result to this request.
     */
    private int requestCode;
    public static final String ONE_D_CODE_TYPES = "UPC_A,UPC_E,EAN_8,EAN_13,CODE_39,CODE_93,CODE_128,ITF,RSS_14,RSS_EXPANDED";
    public static final String QR_CODE_TYPES = "QR_CODE";
    public static final String DATA_MATRIX_TYPES = "DATA_MATRIX";
    public static final String PRODUCT_CODE_TYPES = "UPC_A,UPC_E,EAN_8,EAN_13,RSS_14";
    /**
     * Format names are passed comma-separated as the SCAN_FORMATS extra; this one asks for QR and
     * Data Matrix together.
     */
    public static final String WTO_D_CODE_TYPES = "QR_CODE,DATA_MATRIX";

    public BarcodeScanManager(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }


    public void invokeBarcodeScan(String types) {
        Intent intent1 = new Intent("com.drasania.barcode.SCAN");
        intent1.addCategory("android.intent.category.DEFAULT");
        // Extras take no part in intent resolution, so the lookup below matches only on the action
        // and the default category.
        intent1.putExtra("SCAN_FORMATS", types);
        Dialog alertDialog;
        // Null means no installed activity answers the scan action.
        String packageName = findTargetAppPackage(intent1);
        if (packageName == null) {
            Log.d("scan demo", "can not find scan intent.");
            alertDialog = new AlertDialog.Builder(activity)
                    .setTitle(R.string.simpledialog_title)
                    .setMessage(
                            R.string.barcodescan_install_info)
                    .setPositiveButton(R.string.button_ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    installBarcodeScanApk();
                                }
                            }).setNegativeButton(R.string.button_cancel,

                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                }
                            }).create();
            alertDialog.show();
            // Returns without scanning; a scan starts only on a later call, once a suitable
            // scanner is installed.
            return;
        } else {
            int newvercode = 87;// 新版本的版本号
            // This is 0 when the scanner package is not found, so the prompt also appears when the
            // handler that was found belongs to some other package.
            int oldvercode = getVerCodeFromAppPackage("com.drasania.barcode");
            if (newvercode > oldvercode) {
                alertDialog = new AlertDialog.Builder(activity)
                        .setTitle(R.string.simpledialog_title)
                        .setMessage(
                                R.string.barcodescan_upgrade_info)
                        .setPositiveButton(R.string.button_ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        installBarcodeScanApk();
                                    }
                                }).setNegativeButton(R.string.button_cancel,

                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                    }
                                }).create();
                alertDialog.show();
                return;
            } else {
                // Pinned to the scanner package, so only it is started even if other apps answer
                // the same action.
                intent1.setPackage("com.drasania.barcode");
                intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // CLEAR_WHEN_TASK_RESET marks the scanner activity, and anything above it, to be
                // cleared when the task is reset, for example when the task is relaunched from the
                // launcher.
                intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                activity.startActivityForResult(intent1, requestCode);
            }

        }
    }

    // 查找二维码处理程序的包名
    private String findTargetAppPackage(Intent intent) {
        PackageManager pm = activity.getPackageManager();
        // MATCH_DEFAULT_ONLY keeps only activities that startActivity could launch with this
        // intent.
        List<ResolveInfo> infos = pm.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        if (infos != null) {
            // Only the first resolved activity counts; an empty list gives null.
            for (ResolveInfo info : infos) {
                String packageName = info.activityInfo.packageName;
                return packageName;
            }
        }
        return null;
    }

    private int getVerCodeFromAppPackage(String packageName) {
        int versionCode = 0;
        PackageManager pm = activity.getPackageManager();
        try {
            // Any exception, such as the package being absent, leaves versionCode at 0.
            PackageInfo pi = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                versionCode = pi.versionCode;
            }
        } catch (Exception e) {
        }
        return versionCode;
    }

    private boolean checkApkExist(Context context, String packageName) {
        // A null or empty name is reported as not installed.
        if (packageName == null || "".equals(packageName))
            return false;
        try {
            context.getPackageManager()
                    .getApplicationInfo(packageName,

                            PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void installBarcodeScanApk() {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        String type = "application/vnd.android.package-archive";
        activity.getAssets();
        try {
            // Read through the class loader from the assets folder packed on the class path, not
            // through the AssetManager.
            InputStream is = getClass().getResourceAsStream(
                    "/assets/barcodescan.apk");
            // Before N, the copy is world-readable for the installer's file address. From N on,
            // that mode throws, so the copy stays private and is served by ApkFileProvider.
            FileOutputStream fos = activity.openFileOutput("barcodescan.apk",
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                            ? Context.MODE_PRIVATE : Context.MODE_WORLD_READABLE);
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
            fos.flush();
            is.close();
            fos.close();
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        // This is the file openFileOutput wrote to in the app's files folder.
        File f = new File(activity.getFilesDir().getPath() + "/"
                + "barcodescan.apk");
        // The grant lets the installer read the content address that getUri returns on N and
        // later.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(ApkFileProvider.getUri(activity, f), type);
        activity.startActivity(intent);
    }
}
