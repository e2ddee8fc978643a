/*
 * Captures a handwritten signature for one check item, writes it to a file under the image base
 * path named by a fresh UUID, stores that UUID as the item's result and records the file in the
 * upload-history store. On submit without a share id, it saves a new image. When the app is online
 * and auto-upload is "1", it hands the file to FileUploadManage, whose progress comes back through
 * msghandler; otherwise it closes at once. With a share id already set, submit resumes the upload
 * from the start position stored in history. fileshareid and fileName are set together by
 * saveSignToImage and cleared together by the clear button, and backEvent returns the item bean to
 * the caller with RESULT_OK.
 */
package com.drasania.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.drasania.common.BaseApplication;
import com.drasania.common.SettingsModel;
import com.drasania.common.UserModel;
import com.drasania.model.FileUploadHistoryBeanV2;
import com.drasania.model.MPC_CheckItemBean;
import com.drasania.model.MPC_CheckObjectBean;
import com.drasania.model.MPC_CheckStepItemBean;
import com.drasania.model.MPC_CheckTypeItemBean;
import com.drasania.model.VP_DestinationBean;
import com.drasania.mpccore.R;
import com.drasania.service.FileService;
import com.drasania.utils.OFUtils;
import com.drasania.utils.UUIDHelper;
import com.drasania.view.SignatureView;

import java.io.File;
import java.io.FileOutputStream;

public class MPC_CheckItemSubmitSignatureActivity extends Activity {
	
	private MPC_CheckObjectBean checkObjectBean;
	private MPC_CheckItemBean   checkItemBean;
	private MPC_CheckTypeItemBean checkTypeItemBean;
	private MPC_CheckStepItemBean  checkStepItemBean;
	private VP_DestinationBean destinationBean;
	
	private TextView outletName;
	private SignatureView content;
	
	/**
	 * Null until saveSignToImage succeeds; submitClick uses null to choose between saving a new
	 * image and resuming an upload.
	 */
	private String fileshareid = null;
	private String fileName = null;
	/**
	 * For example, objPath "P1" and itemCode "C1" give "P1-C1"; history rows are stored and looked
	 * up by this key together with the destination id.
	 */
	private String imagekey = null; //objPath-itemCode
	/**
	 * Never reassigned in this class, so rows built from handler messages also carry index 0, the
	 * same as the other overload and the lookup in submitClick.
	 */
	private int    imageindex = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 Bundle bundle=getIntent().getExtras();
		 if(bundle!=null){
			 destinationBean = (VP_DestinationBean)bundle.getSerializable("destination");
			 checkTypeItemBean =  (MPC_CheckTypeItemBean)bundle.getSerializable("checktype");
			 checkStepItemBean =  (MPC_CheckStepItemBean)bundle.getSerializable("checkstep");
			 checkObjectBean =  (MPC_CheckObjectBean)bundle.getSerializable("checkobject");
			 checkItemBean =  (MPC_CheckItemBean)bundle.getSerializable("checkitem");
			 imagekey = checkObjectBean.getObjPath()+"-"+checkItemBean.getItemCode();
		 }
		setContentView(R.layout.mpc_checkitem_submit_signature);
		content = (SignatureView)findViewById(R.id.mpc_checkitem_submit_text);
		content.setDrawingCacheEnabled(true);
		outletName = (TextView)findViewById(R.id.mpc_checkitem_dialog_title);
	
		if(checkItemBean!=null){
			outletName.setText(checkItemBean.getItemName());
		}
		// The stored result is a file name relative to IMAGE_BASE_PATH (the share id written by
		// saveTextToCheckItem), so reopening shows the earlier signature as the background.
		if(checkItemBean.getResult()!=null && !checkItemBean.getResult().equals("")){//前一次有留存值
			setImageToSignView(BaseApplication.IMAGE_BASE_PATH+checkItemBean.getResult());
		}
	}
	
	@SuppressLint("HandlerLeak")
	private Handler msghandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 4) {//开始上传图片	
				FileService.insertFileUploadHistory(getFileUploadHistory("B",msg));
			}else if (msg.what == 1) {//添加上传图片资源到待上传数据库
				FileService.insertFileUploadHistory(getFileUploadHistory("M",msg));
				saveTextToCheckItem();
				backEvent();
			}
		}
	};
	
	//生成等待上传文件信息
	private  FileUploadHistoryBeanV2 getFileUploadHistory(String pos_status,Message msg) {
		FileUploadHistoryBeanV2 uploadbean = new FileUploadHistoryBeanV2();
		uploadbean.setFilename(fileName);
		uploadbean.setFilesize(msg.getData().getInt("filesize"));
		uploadbean.setFiletype("jpg");
		uploadbean.setDestinationId(destinationBean.getDestinationId());
		uploadbean.setDestinationCode(destinationBean.getDestinationCode());
		uploadbean.setDestinationName(null);
		uploadbean.setImagekey(imagekey);
		uploadbean.setImageindex(imageindex);
		uploadbean.setFileshareid(fileshareid);
		uploadbean.setPos_status(pos_status);
		uploadbean.setStartpos(msg.getData().getInt("startpos"));
		uploadbean.setRowversion(OFUtils.getCurrentDateTime());
		return uploadbean;
	}
	//生成等待上传文件信息
	private  FileUploadHistoryBeanV2 getFileUploadHistory(String pos_status,int filesize,String fileShareId) {
		FileUploadHistoryBeanV2 uploadbean = new FileUploadHistoryBeanV2();
		uploadbean.setFilename(fileName);
		uploadbean.setFilesize(filesize);
		uploadbean.setFiletype("jpg");
		uploadbean.setDestinationId(destinationBean.getDestinationId());
		uploadbean.setDestinationCode(destinationBean.getDestinationCode());
		uploadbean.setDestinationName(null);
		uploadbean.setImagekey(imagekey);
		uploadbean.setImageindex(0);
		uploadbean.setFileshareid(fileShareId);
		uploadbean.setPos_status(pos_status);
		uploadbean.setStartpos(0);
		uploadbean.setRowversion(OFUtils.getCurrentDateTime());
		return uploadbean;
	}
	/**
	 * Saves nothing itself, so leaving by back returns the bean with whatever result the last
	 * submit or clear wrote.
	 */
	private void backEvent(){
		Intent intent =new Intent();
		intent.putExtra("checkitem",checkItemBean);
		this.setResult(RESULT_OK, intent);	
		finish();
	}

	public void backClick(View argView) {
		if (argView.getId() == R.id.customer_title_back_btn) {
			backEvent();
		} 
	}

	public void rightClick(View argView) {
		if (argView.getId() == R.id.customer_title_rightbutton) {

		}
	}
	public void submitClick(View argView) {
		if (argView.getId() == R.id.mpc_checkitem_submit_button) {//提交
			//没有图片信息，做如下操作
			if(fileshareid == null){
				//1.保存SIGN到图片
			    int filesize = saveSignToImage();
			    // A negative size means the file was missing after the write; saveSignToImage has
			    // already reset both fields, so nothing is recorded and the screen stays open.
			    if(filesize < 0){
			    	return;
			    }
				//2.保存CheckItem结果
				saveTextToCheckItem();
				// The row is written with status "B" and start 0 before any upload begins, so a
				// later submit can find it and resume.
				FileService.insertFileUploadHistory(getFileUploadHistory("B",filesize,fileshareid));
			
				//3.启动文件上传
    			if(!UserModel.instance.isOfflineMode() && SettingsModel.instance.getPictureAutoUpload().equals("1")){
    				FileUploadManage fum = new FileUploadManage(this,msghandler);
    				// The screen stays open here until the handler's what==1 message calls
    				// backEvent.
    				fum.startUploadFile(fileName,fileshareid, 0);
    			}
    			else{
    				backEvent();
    			}
			}
			else{
				//5.继续上次未完成的上传图片处理
				FileUploadHistoryBeanV2 bean= FileService.getFileUploadHistory(destinationBean.getDestinationId(), imagekey, 0);
				if(bean != null){
					FileUploadManage fum = new FileUploadManage(this,msghandler);
					fum.startUploadFile(bean.getFilename(),bean.getFileshareid(), bean.getStartpos());
				}
				else{
					backEvent();
				}
			}
		}
		else if (argView.getId() == R.id.mpc_checkitem_submit_clear) {//清
			// Clearing also deletes the local file and resets the share id, so the next submit
			// creates a new UUID and file.
			content.clearSign();
			fileshareid = null;
			if(fileName != null){
				File file = new File(fileName);
				if(file!=null && file.exists()){
					file.delete();
				}
				fileName = null;
			}
			saveTextToCheckItem();//更新checkItem result为null状态
		}
	}

	//保存SIGN到图片
	private int saveSignToImage(){
		fileshareid = UUIDHelper.getUUID();
		fileName = BaseApplication.IMAGE_BASE_PATH + fileshareid;
		byte[] output = content.getSignatureBytes();
		saveBytesToFile(output,fileName);
		// The existence check catches write failures because saveBytesToFile deletes the partial
		// file when an exception occurs.
		if(!new File(fileName).exists()){
			fileshareid = null;
			fileName = null;
			return -1;
		}
		// The size is the byte array length, which equals the bytes written once the write
		// succeeded.
		int filesize = output.length;
		return filesize;
	}

	private void saveBytesToFile(byte[] bytes,String filename) {
		try {
			FileOutputStream fs = new FileOutputStream(filename);
			fs.write(bytes);
			fs.close();

		} catch (Exception e) {
			e.printStackTrace();
			new File(filename).delete();
		}
	}
	
	private void saveTextToCheckItem(){
		// After a clear fileshareid is null, so the result becomes null.
		checkItemBean.setResult(fileshareid);
	}
	
	/**
	 * The back key goes through backEvent, so the caller always receives RESULT_OK with the bean.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)   {  
	       boolean result;
	       switch (keyCode)  {
	       case KeyEvent.KEYCODE_BACK:
	    	   this.backEvent();
	           // Yes, we consumed this;
	           result = true;
	           break;
	       default:
	           // Call Activity.onKeyDown() for results we don't
	           // want to handle.
	           result = super.onKeyDown(keyCode, event);
	           break;
	       }
	       return result;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}	
	
	  /**
     * 从本地文件设置到图片View
     */
    private void setImageToSignView(String filename) {

    	try {
			  // decodeFile returns null for a missing or undecodable file, and the background is
			  // then left unchanged.
			  Bitmap bitmap = BitmapFactory.decodeFile(filename);
			  if(bitmap != null){
			    	content.setSignbg(bitmap);
			     }
		}
		catch(Exception ex) {
			 Log.d("CheckItemImage", "setCaptureImageToView");
		}
    }
	
}
