/*
 * Starts an external barcode scanner app for a result, passing the wanted code formats as a
 * comma-separated list. Before launching, it checks two things: that some activity answers the
 * scan action, and that the scanner package's version code reaches a fixed minimum. If either
 * check fails, it offers to install a scanner apk bundled as a raw resource, which is copied to
 * app storage and handed to the system installer. The scan result returns to the activity's
 * onActivityResult under the request code given to the constructor.
 */
package com.drasania.ui;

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

import com.drasania.mpccore.R;
import com.drasania.utils.ApkFileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

public class BarcodeScanManager {

	public static final String ONE_D_CODE_TYPES = "UPC_A,UPC_E,EAN_8,EAN_13,CODE_39,CODE_93,CODE_128,ITF,RSS_14,RSS_EXPANDED";
	/**
	 * Format lists are comma-separated names sent as SCAN_FORMATS; this one appends the two 2D
	 * formats to the 1D list.
	 */
	public static final String ALL_CODE_TYPES = ONE_D_CODE_TYPES + ",QR_CODE,DATA_MATRIX";
	
	/** 条形码，UPC-A, UPC-E, EAN-8, EAN-13, RSS-14 */
	public static final String PRODUCT_CODE_TYPES = "UPC_A,UPC_E,EAN_8,EAN_13,RSS_14";
	// QR码
	public static final String QR_CODE_TYPES = "QR_CODE";
	// Data Matrix码
	public static final String DATA_MATRIX_TYPES = "DATA_MATRIX";
	// 同时扫描QR码和Data Matrix码
	public static final String WTO_D_CODE_TYPES = QR_CODE_TYPES + ("," + DATA_MATRIX_TYPES);
	
	private Activity activity;
	/**
	 * Comes back with the scan result, so the activity can tell this request apart from its
	 * others.
	 */
	private int requestCode;
	
	public BarcodeScanManager(Activity activity, int requestCode) {
		this.activity = activity;
		this.requestCode = requestCode;
	}
	
	public void invokeBarcodeScan(String codeFormat) {
        Intent intentScan = new Intent("com.drasania.barcode.SCAN");
        intentScan.addCategory(Intent.CATEGORY_DEFAULT);
		
		// 支持一维码: ONE_D_CODE_TYPES
		// 支持二维码: QR_CODE_TYPES
		// 支持条形码: PRODUCT_CODE_TYPES
		// 支持Data Matrix码: DATA_MATRIX_TYPES
		// 支持所有码：ALL_CODE_TYPES
		intentScan.putExtra("SCAN_FORMATS", codeFormat);

		// Only the action and the default category take part in resolution; the SCAN_FORMATS extra
		// does not affect which activities match.
		String matchedPkg = findTargetAppPackage(intentScan);
		// With no resolving activity, the bundled apk is offered; choosing no closes the dialog
		// and no scan starts.
		if (matchedPkg == null) {
			Log.d("scan demo", "can not find scan intent.");
			Dialog alertDialog = new AlertDialog.Builder(activity)
				.setTitle(R.string.simpledialog_title)
				.setMessage(R.string.psi_imeiscan_install_info)
				.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton) {
	                	installBarcodeScanApk();
	                }
	            })
	            .setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton) {

	                }
	            })
	            .create();
			alertDialog.show();
		} else {
			// 已安装的扫描程序版本过旧时提示升级
			int newvercode = 87;
			// A failed lookup gives 0. So when some other package answers the action but the
			// scanner package is absent, the upgrade prompt also appears.
			int oldvercode = getVerCodeFromAppPackage("com.drasania.barcode");
		    if (newvercode > oldvercode) {
		    	Dialog alertDialog = new AlertDialog.Builder(activity)
					.setTitle(R.string.mpc_barcode_scan)
					.setMessage(R.string.psi_imeiscan_upgrade_info)
					.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int whichButton) {
		                	installBarcodeScanApk();
		                }
		            })
		            .setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int whichButton) {

		                }
		            })
		            .create();
				alertDialog.show();
		    } else {
			    // Pinned to the scanner package, so it is the one started even when other apps
			    // answer the same action.
			    intentScan.setPackage("com.drasania.barcode");
				// With CLEAR_TOP and SINGLE_TOP, a scanner activity already in the task has the
				// activities above it closed and receives this intent through onNewIntent instead
				// of being recreated.
				intentScan.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intentScan.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				activity.startActivityForResult(intentScan, requestCode);
		    }
		}
    }
	
	private String findTargetAppPackage(Intent intent) {
		PackageManager pm = activity.getPackageManager();
		// MATCH_DEFAULT_ONLY keeps only activities that declare the default category, which are
		// the ones startActivity could reach with this intent.
		List<ResolveInfo> availableApps = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		if ( availableApps != null ) {
			// Returns the first match's package; an empty list falls through to null.
			for ( ResolveInfo availableApp : availableApps ) {
				return availableApp.activityInfo.packageName;
				
			}
		}
		return null;
	}
	
	private int getVerCodeFromAppPackage(String appPkgName) {
	    PackageManager pm = activity.getPackageManager();
	    PackageInfo pi;
	    int versionCode = 0;
	    
	    try {
	        // Any failure, including a package that is not installed, leaves the code at 0.
	        pi = pm.getPackageInfo(appPkgName, PackageManager.GET_ACTIVITIES);
	        if (pi != null) {
	        	versionCode = pi.versionCode;
	        }
	    } catch (Exception e) {
	    }
	    
	    return versionCode;
	}
	
	/**
	 * 检查应用是否已安装
	 */
	private boolean checkApkExist(Context context, String packageName) {
		// A null or empty name counts as not installed without asking the package manager.
		if (packageName == null || "".equals(packageName))
			return false;
		try {
			context.getPackageManager().getApplicationInfo(packageName,
					PackageManager.GET_UNINSTALLED_PACKAGES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	/**
	 * 安装barcode scan apk
	 */
	private void installBarcodeScanApk() {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(android.content.Intent.ACTION_VIEW);
        String type = "application/vnd.android.package-archive";
        try {
        	InputStream is = activity.getResources().openRawResource(R.raw.barcodescan);
        	
			// Before N, the copy is made world-readable so the installer can open it through a
			// file address. From N on, MODE_WORLD_READABLE throws, so the copy stays private and
			// is shared through ApkFileProvider instead.
			FileOutputStream fos = activity.openFileOutput("barcodescan.apk",
					Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
							? Context.MODE_PRIVATE : Context.MODE_WORLD_READABLE);
			byte[] buffer = new byte[1024];  
			int len = 0;  

			// Copied in 1 KB chunks. openFileOutput truncates first, so each install starts from a
			// fresh copy of the bundled apk.
			while ((len = is.read(buffer)) != -1) {  
				fos.write(buffer, 0, len);  
			}  
			fos.flush();
			is.close();
			fos.close();
			
        }catch (Exception e) {
			e.printStackTrace();
		}
        // This is the path openFileOutput wrote to: the app's files folder plus the same file
        // name.
        File f = new File(activity.getFilesDir().getPath()+"/barcodescan.apk");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(ApkFileProvider.getUri(activity, f), type);
        activity.startActivity(intent);
	}
	
}
