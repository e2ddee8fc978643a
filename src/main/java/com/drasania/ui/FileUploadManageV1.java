/*
 * Sends one file to the service in gzip-compressed, Base64-encoded sections, one POST per section,
 * reporting progress to a caller-supplied Handler. startUploadFile works out the remaining bytes
 * and section count, shows a cancellable wait dialog and sends the first section. uploadhandler
 * advances sectionindex and startpos after each reply with status "0" and sends the next section,
 * until the last one triggers MSG_UPLOAD_SUCCESS. Request failures resend the current section
 * while attempts remain. Every status message carries fileshareid, startpos, filename and filesize
 * so the caller can resume from startpos.
 */
package com.drasania.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.drasania.common.SettingsModel;
import com.drasania.common.UserModel;
import com.drasania.http.HttpEngine;
import com.drasania.http.HttpMsg;
import com.drasania.http.HttpTaskPool;
import com.drasania.http.request.PSIRequest;
import com.drasania.http.response.PSIResponse;
import com.drasania.psicore.R;
import com.drasania.utils.FileHelper;
import com.drasania.utils.NetWorkHelper;
import com.drasania.view.MyToast;
import com.drasania.view.MyTransparentDialog;

public class FileUploadManageV1{

	/**
	 * Section size in bytes: 30 KB on Wi-Fi, 15 KB on 3G (checked second, so it wins if both
	 * report true), 5 KB on any other network.
	 */
	private int section_blocksize=5*1024;
	private int totalsections=1;
	private int sectionindex=0;
	/**
	 * Replaced by the server's reply after each section and sent with the next one, tying all
	 * sections to one share id.
	 */
	private String fileshareid=null;
	private int startpos=0;
	private int fileSize=0;
	private int uploadfileSize=0;
	private String fileName;
	private Dialog g_waitBar = null;
	public final static int MSG_UPLOAD_SUCCESS = 0x1;
	public final static int MSG_UPLOAD_CANCEL = 0x2;
	public final static int MSG_UPLOAD_INTERRUPT = 0x3;
	public final static int MSG_UPLOAD_PROCESS = 0x4;
    /**
     * Set when the wait dialog is cancelled; uploadhandler drops replies while it is true, and
     * senduploadFile clears it.
     */
    public boolean cancel = false;
    private Activity ctx;
    private Handler msgHandler=null;
    /**
     * Starts at 3, so even the first section can be resent up to three times after request
     * failures.
     */
    private int retryCount=3;
    
    public FileUploadManageV1(Activity ctx, Handler msgHandler){
    	this.ctx = ctx;
    	this.msgHandler=msgHandler;
        if(NetWorkHelper.isWifi(ctx)){
        	this.section_blocksize=30*1024;
        }
        if(NetWorkHelper.is3G(ctx))
        {
        	this.section_blocksize=15*1024;
        }
    }
    
    /**
     * The path is not checked for existence here; the size comes straight from FileHelper.
     */
    public void startUploadFile(String filename,String fileshareId, int startPos){
		this.fileName=filename;
		this.fileshareid=fileshareId;
		this.startpos=startPos;
		this.fileSize = FileHelper.getFileSize(filename);
		// Example: a 61440-byte file resumed at startPos 30720 leaves 30720 bytes to split into
		// sections.
		if(startPos==0)
		{
			this.uploadfileSize=this.fileSize;
		}else
		{
			this.uploadfileSize=this.fileSize-startPos;
		}
		this.totalsections=FileHelper.getFileSections(this.uploadfileSize, this.section_blocksize);
		showUploadWaitBar();
		sendMSG(MSG_UPLOAD_PROCESS);
		setWaitBarMsg(getUploadingProcessTitle(startPos, fileSize));
		// sectionindex is 0 on a new instance; a second call on the same instance continues from
		// its current value.
		senduploadFile(sectionindex);
	}
    
    private void resetRertyCount(){
    	retryCount=3;
    }
	
	private void showUploadWaitBar()
    {
		g_waitBar = new MyTransparentDialog(ctx, ctx.getString(R.string.psi_uploading));
    	g_waitBar.setOnCancelListener(new DialogInterface.OnCancelListener(){
			@Override
			public void onCancel(DialogInterface arg0) {
				cancel = true;
		    	sendMSG(MSG_UPLOAD_CANCEL);
			}
    	});
    	g_waitBar.show();
    }
	
	
	private void setWaitBarMsg(int msgID) {
		MyTransparentDialog dialog = (MyTransparentDialog)g_waitBar;
		dialog.setMessage(msgID);
	}
	
	private void setWaitBarMsg(String msg) {
		 MyTransparentDialog dialog = (MyTransparentDialog)g_waitBar;
		 dialog.setMessage(msg);
	}
	
	private void retryUpload(){
		// Each failure uses one attempt: 3 allows three resends, and the fourth failure reaches
		// the interrupt branch.
		retryCount=retryCount-1;
		if(retryCount>=0)
		{
			//retry current section
			senduploadFile(this.sectionindex);
		}
    }
	

   private void senduploadFile(int sectionindex)
   {
	    cancel = false;
   		// The section's length comes from FileHelper and its bytes are read from startpos, so
   		// startpos must already point at this section.
   		int blocksize=FileHelper.getFileSectionSize(this.uploadfileSize,this.section_blocksize, sectionindex);
   		byte[] blockbytes=FileHelper.getBlockBytes(this.fileName, this.startpos, blocksize);
   		byte[] gzipblockbytes=FileHelper.getGZipBytes(blockbytes);
   		String gzipblockbase64str=FileHelper.getBase64String(gzipblockbytes);
   		 
		 String serviceUrl= SettingsModel.instance.getService_Url();
		 
		 // The extension is fixed as "jpg", and the whole fileSize goes with every section.
		 String urlJson = PSIRequest.getPSIUploadOutletImageFleJson_Request(UserModel.instance.getAutoId(), this.fileName, this.fileSize,"jpg", null, this.fileshareid, this.startpos, blocksize, gzipblockbase64str);

   		final HttpEngine httpEngine = new HttpEngine(serviceUrl, urlJson, "POST", ctx);
   		httpEngine.setHttpListener(uploadhandler);

		HttpTaskPool.getInstance().submit(httpEngine);
   }
    
    @SuppressLint("HandlerLeak")
    private Handler uploadhandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(cancel)
			{
				return;
			}
			if(msg.what==1){	
				// fileshareid is overwritten by each parsed reply before the status is checked.
				fileshareid = PSIResponse.parseUploadFileResultResponseFromJson(ctx, msg.getData().getByteArray("resp"));
				if(PSIResponse.handleTimeoutandLockout(ctx, HttpMsg.response_st, HttpMsg.response_msg))
				{
					g_waitBar.dismiss();
					return;
		    	}else
				{
					 if(HttpMsg.response_st!=null &&"0".equals(HttpMsg.response_st))
					 {
						 resetRertyCount();
						
						// Last section: startpos jumps to fileSize so the title reads 100 percent
						// and the caller receives the full size.
						if(sectionindex==totalsections-1)
						{
							//finish upload
							startpos=fileSize;
							setWaitBarMsg(getUploadingProcessTitle(startpos, fileSize));
							g_waitBar.dismiss();
							sendMSG(MSG_UPLOAD_SUCCESS);
							return;
						}else
						{
							//upload next section
							sectionindex=sectionindex+1;
							// Advances by the configured block size, not by the bytes just sent,
							// so every section except the last is taken as full-size.
							startpos=startpos+section_blocksize;
							sendMSG(MSG_UPLOAD_PROCESS);
							setWaitBarMsg(getUploadingProcessTitle(startpos, fileSize));
							senduploadFile(sectionindex);
							return;
						}
					 }
					 else
					 {
						 // A non-zero status stops the upload without a message to msgHandler;
						 // only the dialog closes and a toast is shown.
						 if(HttpMsg.response_msg!=null && !"".equals(HttpMsg.response_msg))
						 {
							 g_waitBar.dismiss();
							 MyToast.makeText(ctx, HttpMsg.response_msg, Toast.LENGTH_SHORT).show();
						 }else
						 {
							 g_waitBar.dismiss();
							 MyToast.makeText(ctx, R.string.psi_network_error, Toast.LENGTH_SHORT).show();
						 }
					 }
				}
			}else if(msg.what==2){
				// Request failure: resend while attempts remain, otherwise close the dialog and
				// send MSG_UPLOAD_INTERRUPT with the current startpos.
				if(retryCount>0)
				{
					retryUpload();
				}
				else
				{
					g_waitBar.dismiss();
					MyToast.makeText(ctx, R.string.psi_network_error, Toast.LENGTH_SHORT).show();
					sendMSG(MSG_UPLOAD_INTERRUPT);
				}
			}
		}
 	};
 	
 	private void sendMSG(int msgid)
 	{
 		Message message = new Message();
 		message.what = msgid;
 		Bundle b = new Bundle();
 		b.putString("fileshareid", this.fileshareid);
 		b.putInt("startpos", this.startpos);
 		b.putString("filename", this.fileName);
 		b.putInt("filesize", this.fileSize);
 		message.setData(b);
 		// dispatchMessage runs the caller's handling directly on the current thread rather than
 		// queuing the message.
 		msgHandler.dispatchMessage(message);
 	}
 	
 	
	private String getUploadingProcessTitle(int startpos, int filesize) {
		String title =  this.ctx.getString(R.string.file_uploading_process);
		// Replaces "xxx" with a whole-number percentage: startpos 15360 of filesize 61440 gives
		// 25, and filesize 0 gives 0.
		title = title.replace("xxx", (filesize>0 ? startpos*100/filesize : 0)+"");
		return title;
	}


	public int getRetryCount() {
		return retryCount;
	}


	/**
	 * A value of 0 or less makes the next request failure interrupt the upload without a resend.
	 */
	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}
}
