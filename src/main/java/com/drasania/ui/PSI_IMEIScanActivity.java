/*
 * Lets a user collect device IMEIs for one outlet, check them and upload them to the service, or
 * report that there were no sales when the list is empty. Outlet and throttle settings come from
 * the launching intent. Today's stored list for the given type seeds the adapter-backed list that
 * the confirm and delete actions change. Upload goes through HttpEngine on HttpTaskPool, and the
 * shared handler reads the result from the static HttpMsg fields. On success, pending rows are
 * marked and the list is saved through PSIService.
 */
package com.drasania.ui;

import android.annotation.SuppressLint;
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
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.drasania.adapter.PSI_IMEIListAdapter;
import com.drasania.common.SettingsModel;
import com.drasania.common.UserModel;
import com.drasania.http.HttpEngine;
import com.drasania.http.HttpMsg;
import com.drasania.http.HttpTaskPool;
import com.drasania.http.request.PSIRequest;
import com.drasania.http.response.PSIResponse;
import com.drasania.model.PSI_IMEIBean;
import com.drasania.model.PSI_VisittimeRecordBean;
import com.drasania.psicore.R;
import com.drasania.service.PSIService;
import com.drasania.utils.ApkFileProvider;
import com.drasania.utils.OFUtils;
import com.drasania.view.MyToast;
import com.drasania.view.MyTransparentDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class PSI_IMEIScanActivity extends Activity {

	/**
	 * The outlet fields and type are copied from the launching intent's extras in onCreate and
	 * stamped onto every bean and visit record this screen creates.
	 */
	private Integer outletid = null;
	private String outletname = null;
	private Long outletcategory = null;
	private String outletcategoryname = null;
	private String outletchannel = null;
	private String outletchannelname = null;
	
	private EditText imei;
	private Button confirmButton;
	private Button uploadbutton;
	private ListView listview;
	
	
	/**
	 * Scopes both the stored list loaded for today and the duplicate check in PSIService to one
	 * kind of IMEI submission.
	 */
	private String type;

	private TextView title;
	/**
	 * Recreated by each send method before its request is submitted, so the handler always
	 * dismisses the dialog of the request that is answering.
	 */
	private Dialog g_waitBar = null;
	/**
	 * Minimum minutes between submits, kept as a string and parsed on upload; "0" turns the
	 * throttle off, and it is the value used when no extra is supplied.
	 */
	private String delaymins = "0";
	/**
	 * Text shown when a submit is throttled; every "X" in it is replaced by the minutes still to
	 * wait.
	 */
	private String delaymsg;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				// Parsing fills the static HttpMsg.response_st and response_msg that every later
				// check in this method reads.
				boolean isok = PSIResponse
						.parseUploadPSIIMEIResultResponseFromJson(
								PSI_IMEIScanActivity.this,
								msg.getData().getByteArray("resp"));

				// 判断超时和锁死
				if (PSIResponse.handleTimeoutandLockout(
						PSI_IMEIScanActivity.this, HttpMsg.response_st,
						HttpMsg.response_msg)) {
					g_waitBar.dismiss(); // 关闭请求等待
				} else {

					// On a failed parse, the server text is shown only when a status code came
					// back; otherwise both inner branches show the same generic network error.
					if (!isok) {
						if (HttpMsg.response_st != null
								&& !"".equals(HttpMsg.response_st)) {
							g_waitBar.dismiss(); // 关闭请求等待
							MyToast.makeText(PSI_IMEIScanActivity.this,
									HttpMsg.response_msg, Toast.LENGTH_SHORT)
									.show();
						} else {
							if (HttpMsg.response_msg != null
									&& !HttpMsg.response_msg.equals("")) {
								g_waitBar.dismiss(); // 关闭请求等待
								MyToast.makeText(PSI_IMEIScanActivity.this,
										R.string.psi_network_error,
										Toast.LENGTH_SHORT).show();
							} else {
								g_waitBar.dismiss(); // 关闭请求等待
								MyToast.makeText(PSI_IMEIScanActivity.this,
										R.string.psi_network_error,
										Toast.LENGTH_SHORT).show();
							}
						}
					} else {

						// Only status "0" counts as accepted; then refreshListView marks the
						// pending rows as uploaded and saves the list before the server message is
						// shown.
						if ("0".equals(HttpMsg.response_st)) {
							g_waitBar.dismiss(); // 关闭请求等待
							refreshListView();

							MyToast.makeText(PSI_IMEIScanActivity.this,
									HttpMsg.response_msg, Toast.LENGTH_SHORT)
									.show();
						} else {
							if (HttpMsg.response_msg != null
									&& !"".equals(HttpMsg.response_msg)) {
								g_waitBar.dismiss(); // 关闭请求等待
								MyToast.makeText(PSI_IMEIScanActivity.this,
										HttpMsg.response_msg,
										Toast.LENGTH_SHORT).show();
							} else {
								g_waitBar.dismiss(); // 关闭请求等待
								MyToast.makeText(PSI_IMEIScanActivity.this,
										R.string.psi_network_error,
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				}
			} else if (msg.what == 2) {
				g_waitBar.dismiss(); // 关闭请求等待
				MyToast.makeText(PSI_IMEIScanActivity.this,
						R.string.psi_network_error, Toast.LENGTH_SHORT).show();
			}
		}
	};

	private ArrayList<PSI_IMEIBean> imeilist;
	
	private PSI_IMEIListAdapter listadapter;

	/**
	 * One click handler for the scan, confirm, upload and row-delete buttons, told apart by view
	 * id; the editor action listener also calls it with the confirm button.
	 */
	public void myClick(View view) {
		if (view.getId() == R.id.psi_imeiscan_scanbutton) {
			
			invokeBarcodeScan();
		}else if (view.getId() == R.id.psi_imeiscan_confirmbutton) {
			
			
			if(imei.getText().toString()==null || imei.getText().toString().equals("")){
				MyToast.makeText(PSI_IMEIScanActivity.this, R.string.psi_imei_blank_msg, Toast.LENGTH_SHORT).show();
				
				
			}else{
				// Accepts only 13 to 20 ASCII letters or digits; the regex alone enforces this,
				// and the length checks just fail fast before it.
				if(imei.getText().toString().length()>=13 && imei.getText().toString().length()<=20 && imei.getText().toString().matches("^[A-Za-z0-9]{13,20}$")){
					
					// Rejects a duplicate found either in the on-screen list or among the records
					// PSIService stores for this type. The on-screen check compares the raw text,
					// while new beans are stored uppercased.
					if(checkIMEIExist(imei.getText().toString()) || PSIService.checkPSIIMEIExist(imei.getText().toString(),type)){
						
						MyToast.makeText(PSI_IMEIScanActivity.this, R.string.psi_imei_exist_msg, Toast.LENGTH_SHORT).show();
						
					}else{
					
						PSI_IMEIBean object = new PSI_IMEIBean();
						// New rows take the current time, the default status text and the outlet
						// data, and go to the top of the list so the latest scan shows first.
						object.setIMEI(imei.getText().toString().toUpperCase());
						
						object.setOutletid(outletid);
						object.setOutletname(outletname);
						object.setOutletcategory(outletcategory);
						object.setOutletcategoryname(outletcategoryname);
						
						object.setType(type);
						
						object.setRowversion(OFUtils.getFormatDateTime(OFUtils.getCurrentDateTime()));
						object.setStatus_desc(getResources().getString(R.string.psi_imeibean_default_status_desc));
						
						object.setOutletchannel(outletchannel);
						object.setOutletchannelname(outletchannelname);
						
						imeilist.add(0, object);
						
						listadapter.notifyDataSetChanged();
						
						imei.setText(null);
						
						// Relabels the upload button now that the list is no longer empty.
						checkNullIMEI();
					}
				}else{
					MyToast.makeText(PSI_IMEIScanActivity.this, R.string.psi_imei_length_invalid, Toast.LENGTH_SHORT).show();
				}
			}
			
		}else if (view.getId() == R.id.psi_imeiscan_uploadbutton) {
			
			// Looks up today's last submit time for this outlet, which getVisititemBean records
			// below before each real upload.
			String lastSearchdt = PSIService.getPSIVisitedOutletAction(OFUtils.getCurrentDate(),
					outletid, "PSI_ACTION_SUBMIT_IMEI");
			
			if(lastSearchdt!=null && !delaymins.equals("0")){
				long lastsm = OFUtils.getDateTimeFromString(lastSearchdt).getTime();
				long nowsm = OFUtils.getDateTimeFromString(OFUtils.getCurrentDateTime()).getTime();
				int delay = Integer.parseInt(delaymins);
				// Example: with delaymins "10" and 210000 ms since the last submit, the wait is
				// 10*60*1000 = 600000 ms, so the submit is blocked, and gapmin = 10 - 210000/60000
				// = 10 - 3 = 7 minutes.
				if(nowsm - lastsm <= delay * 60 * 1000){
					int gapmin = delay - (int)((nowsm - lastsm) / 60000);
					MyToast.makeText(PSI_IMEIScanActivity.this, delaymsg.replace("X", String.valueOf(gapmin)), Toast.LENGTH_SHORT).show();
					
					// A throttled submit still saves the unsent list locally before returning, so
					// confirmed rows survive leaving the screen.
					if(imeilist!=null && imeilist.size()>0){
						PSIService.savePSIIMEIList(imeilist);
					}
					return;
				}
			}
			
			PSIService.savePSIVisittime(getVisititemBean("PSI_ACTION_SUBMIT_IMEI"));
			
			// Uploads when any row is still pending. A list that is empty sends the no-sales
			// report instead. A non-empty list with no pending rows sends nothing, but the visit
			// time is still saved.
			if(needUpload()){
				sendUploadIMEIRequest();
			}else{
				if(imeilist!=null && imeilist.size()==0){
					sendUploadNoSalesRequest();
				}
			}
			
		}else if (view.getId() == R.id.psi_imeiscan_listitem_deletebutton) {
			// The tag on the delete button is cast to the Integer row position that is removed
			// from imeilist.
			int index = (Integer)view.getTag();
			imeilist.remove(index);
			listadapter.notifyDataSetChanged();
			checkNullIMEI();
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The custom title feature must be requested before setContentView, and its layout is set
		// right after.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.psi_imeiscan_list);
		getWindow()
				.setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
						R.layout.mpl_custom_title);
		title = (TextView) findViewById(R.id.customer_title);

		Bundle bundle = this.getIntent().getExtras();

		// With no extras, the outlet fields and type stay null, delaymins stays "0" and delaymsg
		// stays null, which is safe only because the throttle branch needs a non-zero delay. A
		// missing "outletid" read through getInt gives 0.
		if (bundle != null) {
			outletid = bundle.getInt("outletid");
			outletname = bundle.getString("outletname");
			outletcategory = bundle.getLong("outletcategory");
			outletcategoryname = bundle.getString("outletcategoryname");
			
			outletchannel = bundle.getString("outletchannel");
			outletchannelname = bundle.getString("outletchannelname");
			
			type = bundle.getString("type");
			
			delaymins = bundle.getString("imeisubmitinterval");
			
			if(delaymins==null){
				delaymins = "0";
			}
			
			delaymsg = bundle.getString("imeisubmitintervalmsg");
			
			if(delaymsg==null){
				delaymsg=getString(R.string.psi_imeisubmit_msg);
			}			
		}
		
		title.setText(R.string.psi_menu_submit_imei);

		((Button) findViewById(R.id.customer_title_back_btn))
				.setVisibility(Button.VISIBLE);
		
		imei = (EditText) findViewById(R.id.psi_imeiscan_edit);

		confirmButton = (Button) findViewById(R.id.psi_imeiscan_confirmbutton);
		uploadbutton = (Button) findViewById(R.id.psi_imeiscan_uploadbutton);
		
		listview = (ListView) findViewById(R.id.psi_imeiscan_listview);
		
		// Any editor action, such as pressing Done or Enter on the keyboard, goes through the same
		// validation as tapping confirm, and returning true consumes the event.
		imei.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				myClick(confirmButton);
				
				return true;
			}
		});
		
		// Must run before the adapter is built, because the adapter is created with imeilist.
		updateIMEIList();

		listadapter = new PSI_IMEIListAdapter(this, R.layout.psi_imeiscan_listitem,
				imeilist);

		listview.setAdapter(listadapter);
		
		checkNullIMEI();
	}
	
	private void hideSIP(EditText editText) {
        //得到InputMethodManager的实例
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        //隐藏软键盘
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

	
	private void updateIMEIList(){
		imeilist = PSIService.getPSIIMEIList(OFUtils.getCurrentDate(),type);		
	}
	
	/**
	 * The upload button reads as a no-data submit while the list is empty and as a normal submit
	 * otherwise; a null list leaves the label alone.
	 */
	private void checkNullIMEI(){
		if(imeilist!=null){
			if(imeilist.size()==0){
				uploadbutton.setText(R.string.psi_imeiscan_nodata_submit);
			}else{
				uploadbutton.setText(R.string.psi_imeiscan_submit);
			}
		}	
	}

	public static final String QR_CODE_TYPES = "QR_CODE";
    public static final String DATA_MATRIX_TYPES = "DATA_MATRIX";
	public static final String ONE_D_CODE_TYPES = "UPC_A,UPC_E,EAN_8,EAN_13,CODE_39,CODE_93,CODE_128,ITF,RSS_14,RSS_EXPANDED";
	public static final String PRODUCT_CODE_TYPES = "UPC_A,UPC_E,EAN_8,EAN_13,RSS_14";

	/**
	 * Asks the external scanner for one-dimensional formats. When no activity resolves the scan
	 * action, the user is offered the bundled installer. When the installed scanner's version code
	 * is below 100, an upgrade is offered instead. Only otherwise is the scan started, and its
	 * result returns to onActivityResult under request code 45.
	 */
	private void invokeBarcodeScan() {
		Intent intentScan = new Intent("com.drasania.barcode.SCAN");

		intentScan.addCategory(Intent.CATEGORY_DEFAULT);
		
		String modes = ONE_D_CODE_TYPES;

		intentScan.putExtra("SCAN_FORMATS", modes);

		String targetAppPackage = findTargetAppPackage(intentScan);
		if (targetAppPackage == null) {
			Log.d("scan demo", "can not find scan intent.");
			
			Dialog alertDialog = new AlertDialog.Builder(PSI_IMEIScanActivity.this)
			.setTitle(R.string.psi_menu_submit_imei)
			.setMessage(R.string.psi_imeiscan_install_info)
			.setIcon(R.drawable.icon)
			.setPositiveButton(R.string.button_save,new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int whichButton) {

							installBarcodeScanApk();
						}
					})
			.setNegativeButton(R.string.button_cancel,new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int whichButton) {
							
						}
					}).create();// 创建
			alertDialog.show();// 显示
		}else{
			
			int newvercode = 100;
			// Gives 0 when the package is missing, so in that case the upgrade prompt would win
			// too.
			int oldvercode = getVerCodeFromAppPackage("com.drasania.barcode");
			
			if(newvercode > oldvercode){
				//apk upgrade
				
				Dialog alertDialog = new AlertDialog.Builder(PSI_IMEIScanActivity.this)
				.setTitle(R.string.psi_menu_submit_imei)
				.setMessage(R.string.psi_imeiscan_upgrade_info)
				.setIcon(R.drawable.icon)
				.setPositiveButton(R.string.button_save,new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int whichButton) {

								installBarcodeScanApk();
							}
						})
				.setNegativeButton(R.string.button_cancel,new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int whichButton) {
								
							}
						}).create();// 创建
				alertDialog.show();// 显示
		
			}else{
			
				intentScan.setPackage("com.drasania.barcode");
				intentScan.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intentScan.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				startActivityForResult(intentScan, 45);
			}
		}
	}

	/**
	 * Returns the package of the first activity that matches with the default category, or null
	 * when none does.
	 */
	private String findTargetAppPackage(Intent intent) {
		PackageManager pm = getPackageManager();
		List<ResolveInfo> availableApps = pm.queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		if (availableApps != null) {
			for (ResolveInfo availableApp : availableApps) {
				String packageName = availableApp.activityInfo.packageName;
							
				return packageName;
			}
		}
		return null;
	}

	private int getVerCodeFromAPK(String apkPath) {  
        PackageManager pm = getPackageManager();  
        int vercode = 0;  
        try {  
            PackageInfo info = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);  
            if(info!=null)  
                vercode = info.versionCode;  
        } catch (Exception e) {  
        }  
        return vercode;  
    }  
	
	/**
	 * Any lookup failure, such as the package not being installed, is swallowed and gives a
	 * version code of 0.
	 */
	private int getVerCodeFromAppPackage(String packageName) {  
        PackageManager pm = getPackageManager();  
        int vercode = 0;  
        try {  
            PackageInfo info = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);  
            if(info!=null)  
                vercode = info.versionCode;  
        } catch (Exception e) {  
        }  
        return vercode;  
    }  
	
	/** 
     * 检查包是否存在 
     */  
    public boolean checkApkExist(Context context, String packageName) {  
      if (packageName == null || "".equals(packageName))  
        return false;  
      try {  
        context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);  
        return true;  
      } catch (PackageManager.NameNotFoundException e) {  
        return false;  
      }  
    }  

	/**
	 * Copies the scanner APK bundled as a raw resource into the app's files directory in 1 KB
	 * chunks, then opens the system installer on a URI from ApkFileProvider. The file is private
	 * from Android N on and world-readable before, where a plain file path was still readable by
	 * the installer.
	 */
	private void installBarcodeScanApk() {

		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		String type = "application/vnd.android.package-archive";

		try {
			InputStream is = this.getResources().openRawResource(
					R.raw.barcodescan);
			// 复制安装包到应用文件目录
			FileOutputStream fos = this.openFileOutput("barcodescan.apk",
					Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
							? Context.MODE_PRIVATE : Context.MODE_WORLD_READABLE);
			byte[] buffer = new byte[1024];
			int len;
			while ((len = is.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
			}
			fos.flush();
			is.close();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// This path matches where openFileOutput wrote the file, because both resolve under
		// getFilesDir.
		File f = new File(this.getFilesDir().getPath() + "/barcodescan.apk");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// The read-permission flag above lets the installer open the content URI handed out here.
		intent.setDataAndType(ApkFileProvider.getUri(this, f), type);
		startActivity(intent);
		
	}

	/**
	 * Reports whether any row still has pos_status "B", the status refreshListView turns into "M"
	 * after a successful upload.
	 */
	private boolean needUpload(){
		boolean result = false;
		
		if(imeilist.size()>0){
			
			for (int i=0;i<imeilist.size();i++){
				if(imeilist.get(i).getPos_status().equals("B")){
					return true;
				}
			}
			return result;
		}else{
			return result;
		}
		
	}
	
	private boolean checkIMEIExist(String imei){
		boolean result = false;
		
		if(imeilist.size()>0){
			
			for (int i=0;i<imeilist.size();i++){
				if(imeilist.get(i).getIMEI().equals(imei)){
					return true;
				}
			}
			return result;
		}else{
			return result;
		}
		
	}
	
	/**
	 * Sends the whole on-screen list, including rows already marked as uploaded, tagged with the
	 * current user's id. Cancelling the wait dialog only sets the engine's cancel flag.
	 */
	private void sendUploadIMEIRequest(){
		String serviceUrl = SettingsModel.instance.getService_Url();
		
		String req = PSIRequest.getPSIIMEIJson_Request(UserModel.instance.getAutoId(), imeilist);
		final HttpEngine httpEngine = new HttpEngine(serviceUrl,
				req, "POST", this);
		httpEngine.setHttpListener(handler);
		// 等待请求
		g_waitBar = new MyTransparentDialog(PSI_IMEIScanActivity.this,
				getString(R.string.psi_uploading));
		g_waitBar.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				if (httpEngine != null) {
					// 取消请求
					httpEngine.setCancel(true);
				}
			}
		});
		g_waitBar.show();
		HttpTaskPool.getInstance().submit(httpEngine);		
	}
	
	/**
	 * Sends one bean with a fixed 13-digit IMEI and the outlet data as the no-sales report.
	 */
	private void sendUploadNoSalesRequest(){

		PSI_IMEIBean object = new PSI_IMEIBean();
		object.setIMEI("0000000000000");
		
		object.setOutletid(outletid);
		object.setOutletname(outletname);
		object.setOutletcategory(outletcategory);
		object.setOutletcategoryname(outletcategoryname);
		
		object.setType(type);
		
		object.setRowversion(OFUtils.getFormatDateTime(OFUtils.getCurrentDateTime()));
		object.setStatus_desc(getResources().getString(R.string.psi_imeibean_default_status_desc));
		
		object.setOutletchannel(outletchannel);
		object.setOutletchannelname(outletchannelname);
		
		// This local list shadows the field, so the on-screen list stays empty; on success,
		// refreshListView then finds nothing to mark or save.
		ArrayList<PSI_IMEIBean> imeilist = new ArrayList<PSI_IMEIBean>();
		
		imeilist.add(object);
		
		String serviceUrl = SettingsModel.instance.getService_Url();
		String req = PSIRequest.getPSIIMEIJson_Request(UserModel.instance.getAutoId(), imeilist);
		final HttpEngine httpEngine = new HttpEngine(serviceUrl,
				req, "POST", this);
		httpEngine.setHttpListener(handler);
		// 等待请求
		g_waitBar = new MyTransparentDialog(PSI_IMEIScanActivity.this,
				getString(R.string.psi_uploading));
		g_waitBar.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				if (httpEngine != null) {
					// 取消请求
					httpEngine.setCancel(true);
				}
			}
		});
		g_waitBar.show();
		HttpTaskPool.getInstance().submit(httpEngine);		
	}

	/**
	 * Builds the visit record saved before each real upload. It has no start or end time, and its
	 * rowversion is the raw current datetime that the throttle check later parses back.
	 */
	private PSI_VisittimeRecordBean getVisititemBean(String action){
		PSI_VisittimeRecordBean object = new PSI_VisittimeRecordBean();
		
		object.setAction(action);
		object.setOutletid(outletid);
		object.setOutletname(outletname);
		object.setOutletcategory(outletcategory);
		object.setOutletcategoryname(outletcategoryname);
		
		object.setStarttime(null);
		object.setEndtime(null);
		object.setRowversion(OFUtils.getCurrentDateTime());
		
		return object;
	}
	
	
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode) {
		case 45:
			if (resultCode == RESULT_OK) {
				// Only the scanned text is used; it just fills the edit box, so the user must
				// still confirm and go through the usual validation.
				String contents = intent.getStringExtra("SCAN_RESULT");
				String formateName = intent.getStringExtra("SCAN_RESULT_FORMAT");
				byte[] rawBytes = intent.getByteArrayExtra("SCAN_RESULT_BYTES");
				int intentOrientation = intent.getIntExtra("SCAN_RESULT_ORIENTATION", Integer.MIN_VALUE);
				Integer orientation = (intentOrientation == Integer.MIN_VALUE) ? null : intentOrientation;
				String errorCorrectionLevel = intent.getStringExtra("SCAN_RESULT_ERROR_CORRECTION_LEVEL");
				
				imei.setText(contents);
			}
		}
	}
	
	/**
	 * Called only after the server accepts an upload. Each pending "B" row becomes "M" with the
	 * success status text, the list view is redrawn, and a non-empty list is saved through
	 * PSIService.
	 */
	protected void refreshListView() {
		
		for (int i=0;i<imeilist.size();i++){
			if(imeilist.get(i).getPos_status().equals("B")){
				imeilist.get(i).setPos_status("M");
				imeilist.get(i).setStatus_desc(getResources().getString(R.string.psi_imeibean_success_status_desc));
			}
		}
		
		listadapter.notifyDataSetChanged();
		
		if(imeilist!=null && imeilist.size()>0){
			PSIService.savePSIIMEIList(imeilist);
		}
	}
	
	/**
	 * Returns RESULT_OK to the caller whenever the title back button is used.
	 */
	public void backClick(View target) {

		if (target.getId() == R.id.customer_title_back_btn) {
			setResult(RESULT_OK);
			finish();
		}
	}
}
