/*
 * Takes a store photo with the camera for one destination and sign type, records it in the local
 * upload history, and uploads it when the app is online and auto upload is enabled. onCreate reads
 * the destination and image list, then opens the camera after a short delay. onActivityResult
 * watermarks the photo, replaces any earlier capture, and either starts FileUploadManage or leaves
 * the screen. msghandler turns upload progress and completion messages into history rows. finish
 * is only reached through backEvent, which hands fileshareid back to the caller, and the capture
 * fields are saved across recreation so a camera result can still be matched.
 */
package com.drasania.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasania.adapter.MPC_ImagePagerAdapter;
import com.drasania.common.BaseApplication;
import com.drasania.common.SettingsModel;
import com.drasania.common.UserModel;
import com.drasania.model.FileUploadHistoryBeanV2;
import com.drasania.model.VP_DestinationBean;
import com.drasania.mpccore.R;
import com.drasania.service.FileService;
import com.drasania.utils.CommonMethod;
import com.drasania.utils.MPCConfig;
import com.drasania.utils.OFUtils;
import com.drasania.utils.UUIDHelper;

import java.io.File;

public class VP_StoreSubmitImageActivity extends Activity {
	
    /**
     * Always reports RESULT_OK, even after a cancelled camera, so the only sign of a capture is
     * the fileshareid extra, which stays null until a photo has been accepted here or restored.
     */
    private void backEvent() {
    	Intent intent=new Intent();
    	intent.putExtra("fileshareid", fileshareid);
    	setResult(Activity.RESULT_OK,intent);
        finish();
    }
    
    /**
     * Offers to reuse an earlier capture found in the upload history; yes shows that file and may
     * resume its upload, no discards it and opens the camera again.
     */
    private void showNeedResumeUplaodDialog(final FileUploadHistoryBeanV2 bean) {
        new AlertDialog.Builder(VP_StoreSubmitImageActivity.this)
                .setTitle(getString(R.string.simpledialog_title))
                .setMessage(getString(R.string.psi_outlet_image_upload_continute))
                .setPositiveButton(getString(R.string.button_yes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            	
                            	setCaptureImageToView(bean.getFilename());
                            	
                            	// Example: a row with filesize 200000 and startpos 200000 is fully
                            	// sent, so nothing restarts; startpos 80000 resumes from offset
                            	// 80000.
                            	if(bean.getFilesize()!=bean.getStartpos()){
                            		FileUploadManage fum = new FileUploadManage(VP_StoreSubmitImageActivity.this, msghandler);
                    				fum.startUploadFile(bean.getFilename(), bean.getFileshareid(),bean.getStartpos());
                            	}
                            }
                        })
                .setNegativeButton(getString(R.string.button_no),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            	
                            	File f=new File(bean.getFilename());
                            	f.delete();
                            	FileService.deleteFileUploadHistory(bean.getFileshareid());
								
								// Cleared before captureEvent so the next onActivityResult does
								// not try to delete the file and history row already removed
								// above.
								fileName=null;
								fileshareid=null;
								
								captureEvent();
                            }
                        }).show();
    }

    
    /**
     * With a share id from this session, looks up the history row for this destination, imagekey
     * and current pager page; a hit restores fileName and fileshareid from the row and asks
     * whether to resume, while a miss or no share id goes straight to the camera.
     */
    public void rightClick(View target)
    {
    	if(target.getId() == R.id.customer_title_rightbutton){
    		
    		if(fileshareid!=null){
    			
    		    FileUploadHistoryBeanV2 bean=FileService.getFileUploadHistory(destinationBean.getDestinationId(), imagekey,pager.getCurrentItem());
    	    	
    	    	if(bean!=null){
    	    		fileName=bean.getFilename();
    	    		fileshareid=bean.getFileshareid();
    	    		showNeedResumeUplaodDialog(bean);
    	    	}else{
    	    		captureEvent();
    	    	}
    			
    		}else{
    			captureEvent();
    		}
    		
    	}
    }
    
    private String signType;
    
    
    private String[] imageUrls=new String[1];
    private int[] imageIndexs=null;
    private int pagerPosition = 0;
    private VP_DestinationBean destinationBean;
    
    
    private Button rightBtn;
    
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

        setContentView(R.layout.psi_imagepager);

        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.mpl_custom_title);

        TextView title = (TextView) this.findViewById(R.id.customer_title);

        Bundle extras = getIntent().getExtras();
        if(extras!=null){
        	destinationBean=(VP_DestinationBean)extras.getSerializable("destination");
        	
        	signType=extras.getString("signtype");
        	
        	// The destination extra must be present whenever extras are, since its code is read
        	// here; example: code S01 with sign type in gives the key S01-in, which groups history
        	// rows for this photo slot.
        	imagekey=destinationBean.getDestinationCode()+"-"+signType;
        
        	imageUrls = extras.getStringArray("images");
        	
        	imageIndexs = extras.getIntArray("indexs");
        	
        	pagerPosition = extras.getInt("index",0);
        	
        }
        
        title.setText(R.string.mpc_signin_storepic);
        
        Button backBtn=(Button)this.findViewById(R.id.customer_title_back_btn);
        backBtn.setVisibility(View.VISIBLE);
        
        
        
        rightBtn=(Button)this.findViewById(R.id.customer_title_rightbutton);
        rightBtn.setVisibility(View.GONE);
        
        // Without an images extra the pager still gets one empty page, and imageIndexs a matching
        // single slot.
        if(imageUrls==null){
        	imageUrls=new String[1];
        	imageIndexs=new int[1];
        }

        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new MPC_ImagePagerAdapter(this,imageUrls));
        pager.setCurrentItem(pagerPosition);
        
        
        // After recreation, for example while the camera app was in front, the capture fields come
        // back from onSaveInstanceState and the camera is not relaunched; only a fresh start opens
        // it, 100 ms later.
        if(savedInstanceState!=null){
        	captureImagePath=savedInstanceState.getString("captureImagePath");
        	captureImageUUID=savedInstanceState.getString("captureImageUUID");
        	captureDateTime=savedInstanceState.getString("captureDateTime");
        	fileName=savedInstanceState.getString("fileName");
        	fileshareid=savedInstanceState.getString("fileshareid");
        }else{
        new Handler().postDelayed(new Runnable() {

            public void run() {
            	captureEvent();
            }
        }, 100);
        }
        
    }

    
    @Override
    protected void onStop() {
        super.onStop();
        
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys here must match the ones read back in onCreate.
        outState.putString("captureImagePath", captureImagePath);
        outState.putString("captureImageUUID", captureImageUUID);
        outState.putString("captureDateTime", captureDateTime);
        outState.putString("fileName", fileName);
        outState.putString("fileshareid", fileshareid);
    }

    private ViewPager pager;

    // title返回事件
  	public void backClick(View target) {

  		if (target.getId() == R.id.customer_title_back_btn) {

  			backEvent();
  		}
  	}
    
    private String fileName;
    private String captureImagePath;
    private String captureDateTime;
    private String captureImageUUID;
    
    /**
     * Builds a history row from an upload message, taking filesize and startpos from its data
     * bundle and the current fileName and fileshareid; destination, imagekey and pager page tie
     * the row to this photo slot.
     */
    private FileUploadHistoryBeanV2 getFileUploadHistory(String pos_status,Message msg) {
		
		FileUploadHistoryBeanV2 bean = new FileUploadHistoryBeanV2();
		
		bean.setFilename(fileName);
		bean.setFilesize(msg.getData().getInt("filesize"));
		bean.setFiletype("jpg");
		bean.setDestinationId(destinationBean.getDestinationId());
		bean.setDestinationCode(destinationBean.getDestinationCode());
		bean.setDestinationName(null);
		bean.setImagekey(imagekey);
		bean.setImageindex(pager.getCurrentItem());
		bean.setFileshareid(fileshareid);
		bean.setPos_status(pos_status);
		bean.setStartpos(msg.getData().getInt("startpos"));
		bean.setRowversion(OFUtils.getCurrentDateTime());
		
		return bean;
	}
    
    private String fileshareid;
    private String imagekey;
    
	@SuppressLint("HandlerLeak")
    private Handler msghandler = new Handler(){
        public void handleMessage(final Message msg)
        {
            super.handleMessage(msg);
            
            if(msg.what == 4){
				
				FileService.insertFileUploadHistory(getFileUploadHistory("B",msg));
				
			}else if (msg.what == 1){
				//更新主表为已上传
				FileService.insertFileUploadHistory(getFileUploadHistory("M",msg));
				backEvent();
				
			}
        }
    };
    
    /**
     * Same row as the message-based overload but for a fresh capture: size and share id are passed
     * in and startpos is 0, so nothing counts as sent yet.
     */
    private FileUploadHistoryBeanV2 getFileUploadHistory(String pos_status,int filesizes,String fileUUID) {
		
		FileUploadHistoryBeanV2 bean = new FileUploadHistoryBeanV2();
		
		bean.setFilename(fileName);
		bean.setFilesize(filesizes);
		bean.setFiletype("jpg");
		bean.setDestinationId(destinationBean.getDestinationId());
		bean.setDestinationCode(destinationBean.getDestinationCode());
		bean.setDestinationName(null);
		bean.setImagekey(imagekey);
		bean.setImageindex(pager.getCurrentItem());
		bean.setFileshareid(fileUUID);
		bean.setPos_status(pos_status);
		bean.setStartpos(0);
		bean.setRowversion(OFUtils.getCurrentDateTime());
		
		return bean;
	}
    
    /**
     * Each capture gets a new UUID that serves both as the file name under IMAGE_BASE_PATH and as
     * the share id; the camera writes to that path and reports back to onActivityResult with
     * request code 48.
     */
    private void captureEvent(){

		captureDateTime=OFUtils.getCaptureDateTime();
		captureImageUUID=UUIDHelper.getUUID();

		captureImagePath=BaseApplication.IMAGE_BASE_PATH+captureImageUUID;
		
		Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(captureImagePath)));
		
		startActivityForResult(captureIntent, 48);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	backEvent();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Any other request code or a cancelled camera leaves the screen without touching history.
		if(requestCode==48 && resultCode ==Activity.RESULT_OK){
			// Passes the captured file to saveCameraImage with the watermark text, capture time,
			// configured picture size and color before the file is measured below.
			CommonMethod.saveCameraImage(this,captureImagePath, 
					OFUtils.getCaptureWaterMarkDateTime(), 
					MPCConfig.waterMark, MPCConfig.pictureWidth, MPCConfig.pictureHeight,R.color.watersign);
			
			
    		// A previous capture from this session is replaced: its file and history row are
    		// removed so only the newest photo stays for this slot.
    		if(fileName !=null && !fileName.equals("")){
    			File deleteFile=new File(fileName);
    			if(deleteFile.exists()){
    				deleteFile.delete();
    			}
    			FileService.deleteFileUploadHistory(fileshareid);
    		}
			
			fileName=captureImagePath;
			fileshareid=captureImageUUID;
			
			int filesizes=0;
			File file = new File(captureImagePath);
			long flength=0;
            if(file.exists()) {
                 flength=file.length();
            }
            
			// Length is 0 when the file is missing and is narrowed to int for the history row.
			filesizes=(int)flength;
			
			// Recorded as status B with startpos 0 before any upload starts, so rightClick can
			// later find it and offer to resume.
			FileService.insertFileUploadHistory(getFileUploadHistory("B",filesizes,captureImageUUID));
			

			boolean canUpload=false;
			
			// Uploads only when online and the auto-upload setting equals 1; otherwise the photo
			// stays recorded locally and the screen returns at once.
			if(UserModel.instance.isOfflineMode()){
				canUpload=false;
			}else{
				if(SettingsModel.instance.getPictureAutoUpload().equals("1")){
					canUpload=true;
				}else{
					canUpload=false;
				}
			}
			
			if(canUpload){
				setCaptureImageToView(captureImagePath);
				FileUploadManage fum = new FileUploadManage(this, msghandler);
				// Offset 0 sends from the beginning; completion arrives as what 1 in msghandler,
				// which then calls backEvent.
				fum.startUploadFile(captureImagePath, fileshareid,0);
			}else{
				backEvent();
			}
			
		}else{
			backEvent();
		}
		
	}
    
    /**
     * Shows a decoded file in the image view of the pager child found at the current item index; a
     * failed decode leaves the view unchanged and exceptions are only logged.
     */
    private void setCaptureImageToView(String filename){
    	
		try {
	    	Bitmap bitmap=BitmapFactory.decodeFile(filename);
	        
	        if(bitmap!=null){
	        	ImageView ivimage = (ImageView)pager.getChildAt(pager.getCurrentItem()).findViewById(R.id.psi_image);
	        	ivimage.setImageBitmap(bitmap);
	        }
	        
		} catch (Exception e) {
			Log.d("CheckItemImage", "setCaptureImageToView");
		}
    }
    
    
}
