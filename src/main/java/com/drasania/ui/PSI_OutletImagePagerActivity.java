/*
 * Shows an outlet's images in a swipeable pager and lets the user photograph a replacement for the
 * current page, upload it, then bind the uploaded file to the outlet on the server. Control runs
 * from rightClick, which looks for an earlier upload record for the current page, through
 * captureEvent and the camera result in onActivityResult, to FileUploadManageV1, which reports to
 * msghandler; a finished upload triggers sendBindOutletImage, whose reply arrives in bindhandler.
 * The fields fileName, fileshareid and captureImagePath carry state between these callbacks, and
 * each step reads the pager's current item as the image index. A popup menu can also copy an image
 * into the download folder.
 */
package com.drasania.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.drasania.adapter.IMG_ContextMenuListAdapter;
import com.drasania.adapter.PSI_ImagePagerAdapter;
import com.drasania.common.BaseApplication;
import com.drasania.common.SettingsModel;
import com.drasania.common.UserModel;
import com.drasania.http.HttpEngine;
import com.drasania.http.HttpMsg;
import com.drasania.http.HttpTaskPool;
import com.drasania.http.request.PSIRequest;
import com.drasania.http.response.PSIResponse;
import com.drasania.model.IMG_ContextMenuItemBean;
import com.drasania.model.PSI_FileUploadHistoryBean;
import com.drasania.model.PSI_VisittimeRecordBean;
import com.drasania.psicore.R;
import com.drasania.service.PSIService;
import com.drasania.utils.CommonMethod;
import com.drasania.utils.OFUtils;
import com.drasania.view.MyToast;
import com.drasania.view.MyTransparentDialog;

import java.io.File;
import java.util.ArrayList;

public class PSI_OutletImagePagerActivity extends Activity{
	
	/**
	 * Outlet identity fields, filled from the launching intent's extras and copied into history
	 * rows, visit records and the bind request.
	 */
	private int outletid;
	private String outletname;
	private Long outletcategory;
	private String outletcategoryname;
	private Button rightBtn;
	
	private String imagekey;
	private String desc;
	/**
	 * Server-side id of the uploaded file; set by getFileUploadHistory or from a resumed history
	 * record, then sent by sendBindOutletImage.
	 */
	private String fileshareid;
	/**
	 * Replaced by the "images" extra; onCreate falls back to a one-element array so the pager
	 * still has a page.
	 */
	private String[] imageUrls = new String[1];
	private int[] imageIndexs = null;
	private int pagerPosition = 0;
	private ViewPager pager;
	private String saveImgUrl;
	
	/**
	 * Created in sendBindOutletImage; every branch of bindhandler dismisses it.
	 */
	private Dialog g_waitBar;
	
	/**
	 * Path of the image being uploaded, stored in history rows and used to update the row once
	 * binding succeeds.
	 */
	private String fileName;
	/**
	 * Kept in the instance state because the activity may be recreated while the camera app is in
	 * front, and onActivityResult needs this path.
	 */
	private String captureImagePath;
	private String captureDateTime;
	
	//下拉菜单
	private PopupWindow window;
	private ArrayList<IMG_ContextMenuItemBean> menulist;
	
	/**
	 * Receives the bind request's outcome: what 1 carries the response bytes under "resp", what 2
	 * means the request failed.
	 */
	@SuppressLint("HandlerLeak") private Handler bindhandler = new Handler()
	{	
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if(msg.what == 1)
			{
				// Parsing fills the static HttpMsg.response_st and response_msg that the checks
				// below read.
				PSIResponse.parseUploadPSICheckInOutResultResponseFromJson(PSI_OutletImagePagerActivity.this, msg.getData().getByteArray(
						"resp"));
				
				// Timeout or lockout is checked first; the helper reports it, so only the wait
				// dialog is closed here.
				if(PSIResponse.handleTimeoutandLockout(PSI_OutletImagePagerActivity.this, HttpMsg.response_st, HttpMsg.response_msg))
				{
					g_waitBar.dismiss();
					return;
				}
				else if(HttpMsg.response_st !=null && "0".equals(HttpMsg.response_st))
				{
					g_waitBar.dismiss();
					//更新系统日志
					PSIService.savePSIVisittime(getVisititemBean("PSI_ACTION_OUTLET_IMAGE"));
					//更新FileUpload
					PSIService.updateFileUploadHistory(outletid, imagekey, pager.getCurrentItem(), fileName);
					
					MyToast.makeText(PSI_OutletImagePagerActivity.this, HttpMsg.response_msg, Toast.LENGTH_SHORT).show();
					return;
				}
				else if(HttpMsg.response_msg != null && !"".equals(HttpMsg.response_msg))
				{
					g_waitBar.dismiss();
					
					MyToast.makeText(PSI_OutletImagePagerActivity.this, HttpMsg.response_msg, Toast.LENGTH_SHORT).show();
					return;
				}
				else
				{
					g_waitBar.dismiss();
					MyToast.makeText(PSI_OutletImagePagerActivity.this, R.string.psi_network_error, Toast.LENGTH_SHORT).show();
				}
			}
			else if(msg.what == 2)
			{
				g_waitBar.dismiss();
				MyToast.makeText(PSI_OutletImagePagerActivity.this, R.string.psi_network_error, Toast.LENGTH_SHORT).show();
				return;
			}
		}
	};
	
	/**
	 * Receives upload progress; what 4 and what 1 both record a history row with status "B", and
	 * only what 1 goes on to bind.
	 */
	@SuppressLint("HandlerLeak") private Handler msghandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if(msg.what == 4)
			{
				
				//更新FileUpload
				PSIService.insertFileUploadHistory(getFileUploadHistory("B", msg));
			}
			else if(msg.what == 1)
			{
				
				//更新FileUpload
				PSIService.insertFileUploadHistory(getFileUploadHistory("B", msg));
				// getFileUploadHistory has just set fileshareid from the message, so the bind
				// request sends the id of this upload.
				sendBindOutletImage();
			}
		}
	};
	
	public void onCreate(Bundle savedInstanceState) {   
		super.onCreate(savedInstanceState);
		if(savedInstanceState != null)
		{
			captureImagePath = savedInstanceState.getString("captureImagePath");
		}
		// Custom title features must be requested before setContentView, which would otherwise
		// throw.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.psi_imagepager);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.mpl_custom_title);
		//获取页面标题
		TextView title = (TextView)findViewById(R.id.customer_title);
		
		Bundle bundle = this.getIntent().getExtras();
		if(bundle != null)
		{
			outletid = bundle.getInt("outletid");
			outletname = bundle.getString("outletname");
			outletcategory = bundle.getLong("outletcategory");
			outletcategoryname = bundle.getString("outletcategoryname");
			imagekey = bundle.getString("imagekey");
			desc = bundle.getString("desc");
			imageUrls = bundle.getStringArray("images");
			imageIndexs = bundle.getIntArray("indexs");
			pagerPosition =  bundle.getInt("index", 0);
		}
		//页面标题menu
		title.setText(desc);
		Button backBtn = (Button)findViewById(R.id.customer_title_back_btn);
		backBtn.setVisibility(View.VISIBLE);		
		rightBtn = (Button)findViewById(R.id.customer_title_rightbutton);
		rightBtn.setBackgroundResource(R.drawable.btn_capture_selector);
		rightBtn.setVisibility(View.VISIBLE);
		
		// With no "images" extra the pager shows one empty page.
		if(imageUrls == null){
			imageUrls = new String[1];
			imageIndexs = new int[1];
		}
		pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new PSI_ImagePagerAdapter(this,imageUrls));
        pager.setCurrentItem(pagerPosition);
        	
        initPopList();
	}
	/**
	 * Builds the popup's single "save" entry.
	 */
	private void initPopList() {
		menulist = new ArrayList<IMG_ContextMenuItemBean>();
		IMG_ContextMenuItemBean bean= new IMG_ContextMenuItemBean();
		bean.setMenuCode("save");
		bean.setMenuName(getString(R.string.psi_image_savetolocal));
		menulist.add(bean);
	}
	
	
	 protected void onStop() {
		// Stops pending image loads when the activity leaves the screen.
		ImageLoader.getInstance().stop();
	    super.onStop();
	 }

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("captureImagePath", captureImagePath);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	

	/**
	 * 上下文菜单
	 */
	private PopupWindow makePopupWindow(Context ctx) {
		LayoutInflater mngr = LayoutInflater.from(this);
        View contentView = mngr.inflate(R.layout.psi_popup_list, null);
        ListView listview = (ListView) contentView.findViewById(R.id.popup_listview);
        IMG_ContextMenuListAdapter listadapter = new IMG_ContextMenuListAdapter(this, R.layout.img_contextmenu_item, menulist);
        listview.setAdapter(listadapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				itemClick(position, window);
			}
		});
        window = new PopupWindow(ctx);
        window.setContentView(contentView);
        // Popup width is the pager's width at call time minus 100dp; height fits one 54dp row.
        window.setWidth(pager.getWidth() - DipToPixels(ctx,100));//屏幕边宽为100
        window.setHeight(DipToPixels(ctx,54));//一个Item 54
		window.setFocusable(true);
		window.setTouchable(true);
		return window;
    }
	
	/**
	 * Converts dp to pixels, rounding to nearest: at density 2.0, 54dp gives 54*2+0.5 = 108.5,
	 * truncated to 108.
	 */
	public static int DipToPixels(Context context,int Dip){
	    final float SCALE = context.getResources().getDisplayMetrics().density;
	    float valueDips = Dip;
	    int valuePixels = (int) (valueDips * SCALE + 0.5f);
	    return valuePixels;
	}
	
	/**
	 * The chosen position is not read because the menu has one entry. A network URL maps to the
	 * image loader's cache file named by the URL's hashCode, e.g. hash -12345 reads
	 * CACHE_PATH+"-12345" and writes DOWNLOAD_FILE_PATH+"-12345.jpg"; a local path is decoded
	 * directly.
	 */
	protected void itemClick(int position, PopupWindow view) {
        view.dismiss();
        
        if(saveImgUrl!=null){
        	String urlHashCode = null;
        	String cachefileName; 
        	//网络图片使用本地缓存文件
        	if(saveImgUrl.startsWith("http")){
        		urlHashCode = ""+saveImgUrl.hashCode();
        		cachefileName = BaseApplication.CACHE_PATH + urlHashCode;
        	}else{
        		cachefileName = saveImgUrl;
        	}
        	
        	
        	File downloadFolder = new File(BaseApplication.DOWNLOAD_FILE_PATH);
        	// mkdir creates only the last folder level, so the parent must already exist.
        	if(!downloadFolder.exists()){
        		downloadFolder.mkdir();
        	}
        	OFUtils.saveFile(BitmapFactory.decodeFile(cachefileName), BaseApplication.DOWNLOAD_FILE_PATH + urlHashCode + ".jpg");
        	MyToast.makeText(PSI_OutletImagePagerActivity.this, getString(R.string.psi_image_saveinfo)+ BaseApplication.DOWNLOAD_FILE_PATH , Toast.LENGTH_SHORT).show();
        }
    }
	
	public void onClick(View target){
		switch (target.getId()) {
		case R.id.psi_image:
			break;
		default:
			break;
		}
	}
	
	public void backClick(View target){
		int id = target.getId();
		if(id == R.id.customer_title_back_btn){
			backEvent();
		}
	}
	/**
	 * Reports RESULT_OK to the caller whatever happened on this screen.
	 */
	private void backEvent()
	{
		setResult(Activity.RESULT_OK);
		finish();
	}
	
	/**
	 * Offers to continue an earlier upload of this page. Yes shows the saved file and either binds
	 * at once, when startpos equals filesize so every byte was sent, or resumes uploading from
	 * startpos. No deletes the local file, updates the history row and starts a new capture.
	 */
	private void showNeedResumeUplaodDialog(final PSI_FileUploadHistoryBean bean){
		new AlertDialog.Builder(this)
		.setTitle(getString(R.string.simpledialog_title))
		.setMessage(getString(R.string.psi_outlet_image_upload_continute))
		.setPositiveButton(getString(R.string.button_yes), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				//继续上传文件
				setCaptureImageToView(bean.getFilename());
				
				//上传的文件已完成，发送BindService
				if(bean.getFilesize()==bean.getStartpos()){
					fileshareid = bean.getFileshareid();
					sendBindOutletImage();
				}else{
					FileUploadManageV1 fileUploadManage = new FileUploadManageV1(PSI_OutletImagePagerActivity.this, msghandler);
					fileUploadManage.startUploadFile(bean.getFilename(), bean.getFileshareid(), bean.getStartpos());
				}
			}
		}).setNegativeButton(getString(R.string.button_no), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//删除未完成的文件
				new File(bean.getFilename()).delete();
				//更新FileUpload
				PSIService.updateFileUploadHistory(outletid, imagekey, pager.getCurrentItem(),bean.getFilename());
				
				//继续拍下一张照片
				captureEvent();
			}
		}).show();
	}
	
	public void rightClick(View target){
		int id = target.getId();
		//Capture按钮
		
		if(id == R.id.customer_title_rightbutton){
			//检查文件上传历史，是否已经有B状态日志。有则通知重发
			PSI_FileUploadHistoryBean bean = PSIService.getFileUploadHistory(outletid,
					imagekey,
					pager.getCurrentItem());
			// Taking the file name from the record makes later history rows refer to the same
			// file.
			if(bean!=null){
				fileName = bean.getFilename();
				showNeedResumeUplaodDialog(bean);
			}else{
				captureEvent();
			}
			
		}
		
	}
	
	/**
	 * Posts the bind request with the user id, outlet, category, fileshareid, image key,
	 * description and current page index. The wait dialog is shown before the task is submitted,
	 * and cancelling it sets the engine's cancel flag.
	 */
	private void sendBindOutletImage() {
		
		String serviceUrl = SettingsModel.instance.getService_Url();
		final HttpEngine httpEngine = new HttpEngine(serviceUrl, PSIRequest
				.getPSIOutletImageBindJson_Request(UserModel.instance.getAutoId(), outletid, outletcategory, fileshareid, imagekey,desc,pager.getCurrentItem()), "POST", this);
		httpEngine.setHttpListener(bindhandler);
		g_waitBar = new MyTransparentDialog(this, this.getString(R.string.file_uploading_success));
		g_waitBar.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			
			@Override
			public void onCancel(DialogInterface dialog)
			{
				httpEngine.setCancel(true);
			}
		});
		g_waitBar.show();
		HttpTaskPool.getInstance().submit(httpEngine);
	}

	/**
	 * Visit record for the given action with no start or end time, stamped with the current time.
	 */
	private PSI_VisittimeRecordBean getVisititemBean(String action){
		
		PSI_VisittimeRecordBean bean = new PSI_VisittimeRecordBean();
		bean.setAction(action);
		bean.setOutletid(outletid);
		bean.setOutletname(outletname);
		bean.setOutletcategory(outletcategory);
		bean.setOutletcategoryname(outletcategoryname);
		bean.setStarttime(null);
		bean.setEndtime(null);
		bean.setRowversion(OFUtils.getCurrentDateTime());
		return bean;
	}
	
	/**
	 * Builds a history row from the upload message's filesize, startpos and fileshareid; as a side
	 * effect it also stores fileshareid in the field that sendBindOutletImage reads.
	 */
	private PSI_FileUploadHistoryBean getFileUploadHistory(String pos_status, Message msg){
		
		PSI_FileUploadHistoryBean bean = new PSI_FileUploadHistoryBean();
		bean.setFilename(fileName);
		bean.setFilesize(msg.getData().getInt("filesize"));
		bean.setFiletype("jpg");
		bean.setDestinationid(outletid+"");
		bean.setDestinationcode("");
		bean.setDestinationname(outletname);
		bean.setImagekey(imagekey);
		bean.setImageindex(pager.getCurrentItem());
		fileshareid = msg.getData().getString("fileshareid");
		bean.setFileshareid(fileshareid);
		bean.setPos_status(pos_status);
		bean.setStartpos(msg.getData().getInt("startpos"));
		bean.setRowversion(OFUtils.getCurrentDateTime());
		return bean;
		
	}
	

	/**
	 * The image path joins user id, outlet id, image key and capture time, e.g. user 7, outlet 12,
	 * key "front" gives IMAGE_BASE_PATH+"7_12_front_<time>.jpg". Request code 48 is the one
	 * onActivityResult checks.
	 */
	private  void captureEvent(){
		captureDateTime =  OFUtils.getCaptureDateTime();
		captureImagePath = BaseApplication.IMAGE_BASE_PATH + UserModel.instance.getAutoId() + "_" + outletid +
				"_" + imagekey + "_" + captureDateTime + ".jpg";
		
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(captureImagePath)));
		startActivityForResult(intent, 48);
	}
	
	 public boolean onKeyDown(int keyCode, KeyEvent event)
	 {
		 boolean isOnClick;
		 // Back is consumed here so it always goes through backEvent and sets the result.
		 if (keyCode == KeyEvent.KEYCODE_BACK) {//返回按钮
			 backEvent();
			 isOnClick = true;
		 }else{
			 isOnClick =  super.onKeyDown(keyCode, event);
		 }
		return isOnClick;
	 }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled capture or other request code does nothing.
		if (requestCode == 48 && resultCode == RESULT_OK)
		{
			// 拍照返回后保存水印
			CommonMethod.saveCameraImage(this, captureImagePath, OFUtils
					.getCaptureWaterMarkDateTime(), R.color.watersign);
			fileName = captureImagePath;
			File file = new File(captureImagePath);
			// 判断文件的合理性,200K以上就认为文件有问题，直接删除并且提示重新拍照
			if (file.exists() && file.length() <= 200 * 1024)
			{
				//1.刷新图片
				setCaptureImageToView(captureImagePath);
				
				// A new upload starts at offset 0 with no fileshareid; progress comes back through
				// msghandler.
				FileUploadManageV1 fileUploadManage = new FileUploadManageV1(this, msghandler);
				
				//2.上传文件
				fileUploadManage.startUploadFile(captureImagePath,null,0);
				
			}
			else
			{
				file.delete();
				MyToast.makeText(this, R.string.takeimage_fail,
						Toast.LENGTH_SHORT)
						.show();

			}
		}
	}
	
	/**
	 * Decodes the file and shows it on the page view whose tag equals the current index, then
	 * retags the image view with the file path; if decoding returns null the page is left
	 * unchanged.
	 */
	private void setCaptureImageToView(String filename){
		Bitmap bitmap = BitmapFactory.decodeFile(filename);
		if(bitmap!=null){
			ImageView imageView = (ImageView)pager.findViewWithTag(pager.getCurrentItem()).findViewById(R.id.psi_image);
			imageView.setImageBitmap(bitmap);
			imageView.setTag(filename);
		}
	}
	
	
}
