/*
 * Lets the user draw a signature for a check item, writes it to a file under the image base path
 * named by a fresh UUID, and returns the item with its value set to that UUID. onCreate reads the
 * item from the "checkitem" extra and, if it already has a value, loads that image as the
 * signature background. The submit button saves the drawing and stores the id in the item. It then
 * either starts an upload, whose completion message (what == 1) on msghandler returns the result,
 * or returns at once when offline or when auto upload is off. fileshareid and fileName are shared
 * state: saveSignToImage sets both, and both are cleared together on failure or on clear.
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
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.drasania.common.BaseApplication;
import com.drasania.common.SettingsModel;
import com.drasania.common.UserModel;
import com.drasania.model.DynamicItemBean;
import com.drasania.model.FileUploadHistoryBean;
import com.drasania.mpcontentcore.R;
import com.drasania.utils.FileUploadManage;
import com.drasania.utils.OFUtils;
import com.drasania.utils.ResoureExchange;
import com.drasania.utils.UUIDHelper;
import com.drasania.view.SignatureView;

import java.io.File;
import java.io.FileOutputStream;

public class CheckItemSubmitSignatureActivity extends Activity {
	private DynamicItemBean checkItemBean;
	private SignatureView content;
	/**
	 * UUID of the signature file written in this session, or null if none has been written; it is
	 * also the value stored into the item.
	 */
	private String fileshareid = null;
	/**
	 * Full path of that file, always IMAGE_BASE_PATH + fileshareid while set.
	 */
	private String fileName = null;
	private int imageindex = 0;
	/**
	 * Runs on the main thread and receives progress from the FileUploadManage started in
	 * clickButton; message 1 means the upload finished, so the id is stored and the screen
	 * returns.
	 */
	@SuppressLint("HandlerLeak")
	private Handler msghandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// 上传完成：保存结果并返回
				saveTextToCheckItem();
				backEvent();
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, since Android rejects window feature requests after
		// content has been added.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.checkitem_submit_signature);
		int titleLayoutId = R.layout.mpl_title;
		// The default title layout is replaced only when the "title_style" metadata is non-empty;
		// that name is resolved to a layout id through ResoureExchange.
		String titleLayoutName = BaseApplication.instance
				.getMetaDataValueFromAppByKey("title_style");
		if (titleLayoutName != null && !"".equals(titleLayoutName)) {
			titleLayoutId = ResoureExchange.getInstance(this).getLayoutId(
					titleLayoutName);
		}
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				titleLayoutId);
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			this.checkItemBean = (DynamicItemBean) bundle
					.getSerializable("checkitem");
		}
		TextView title = (TextView) findViewById(R.id.titleText);
		title.setText(this.checkItemBean.getProplabel());
		ImageView titleRight = (ImageView) findViewById(R.id.titleRightButton);
		titleRight.setVisibility(ImageView.INVISIBLE);
		this.content = (SignatureView) findViewById(R.id.checkitem_submit_text);
		this.content.setDrawingCacheEnabled(true);
		// 当前值
		if (this.checkItemBean.getPropvalue() != null
				&& !this.checkItemBean.getPropvalue().equals("")) {
			// The stored value is a file name relative to IMAGE_BASE_PATH, the same form that
			// saveSignToImage produces.
			setImageToSignView(BaseApplication.IMAGE_BASE_PATH
					+ this.checkItemBean.getPropvalue());
		}
	}
	/**
	 * Builds an upload history record from the "filesize" and "startpos" ints in a progress
	 * message, plus the current file fields.
	 */
	private FileUploadHistoryBean getFileUploadHistory(String pos_status,
			Message msg) {
		FileUploadHistoryBean tmp = new FileUploadHistoryBean();
		tmp.setFilename(fileName);
		tmp.setFilesize(msg.getData().getInt("filesize"));
		tmp.setFiletype("jpg");
		tmp.setImageindex(imageindex);
		tmp.setFileshareid(fileshareid);
		tmp.setPos_status(pos_status);
		tmp.setStartpos(msg.getData().getInt("startpos"));
		tmp.setRowversion(OFUtils.getCurrentDateTime());
		return tmp;
	}
	/**
	 * Variant for an upload starting from scratch: start position and image index are 0, the share
	 * id comes from mfileName, and the file name comes from the field.
	 */
	private FileUploadHistoryBean getFileUploadHistory(String pos_status,int filetotalsize,
			String mfileName) {
		FileUploadHistoryBean tmp = new FileUploadHistoryBean();
		tmp.setFilename(fileName);
		tmp.setFilesize(filetotalsize);
		tmp.setFiletype("jpg");
		tmp.setImageindex(0);
		tmp.setFileshareid(mfileName);
		tmp.setPos_status(pos_status);
		tmp.setStartpos(0);
		tmp.setRowversion(OFUtils.getCurrentDateTime());
		return tmp;
	}
	// 完成
	private void backEvent() {
		Intent returnIntent = new Intent();
		// The same bean that was received, changed in place, goes back to the caller.
		returnIntent.putExtra("checkitem", this.checkItemBean);
		this.setResult(Activity.RESULT_OK, returnIntent);
		this.finish();
	}

	public void clickButton(View view) {
		if (view.getId() == R.id.titleLeftButton) {
			backEvent();
		} else if (view.getId() == R.id.checkitem_submit_button) {
			// A signature was already saved in this session, so a second press returns without
			// writing another file.
			if(fileshareid != null){
				backEvent();
				return;
			}
			// A negative result means the file was not written; the screen stays open so the user
			// can retry.
			if(saveSignToImage() < 0){
				return;
			}
			saveTextToCheckItem();
			// 是否自动上传/是否离线
			if (!UserModel.instance.isOfflineMode()
					&& SettingsModel.instance.getPictureAutoUpload().equals("1")) {
				FileUploadManage fum = new FileUploadManage(this,
						this.msghandler);
				fum.startUploadFile(fileName, fileshareid,0);
			} else {
				backEvent();
			}
		}  else if (view.getId() == R.id.checkitem_submit_clear) {
			// Erasing the drawing also deletes its saved file and resets the item value to null,
			// because fileshareid is null by then.
			this.content.clearSign();
			fileshareid = null;
			if(fileName !=null){
				File file = new File(fileName);
				if(file !=null && file.exists()){
					file.delete();
				}
				fileName=null;
			}
			saveTextToCheckItem();
		}
	}
	// 保存到文件
	private int saveSignToImage() {
		// Each save gets a new UUID, so a signature drawn after a clear goes to a new file.
		fileshareid = UUIDHelper.getUUID();
		fileName = BaseApplication.IMAGE_BASE_PATH + fileshareid;
		byte[] arr = this.content.getSignatureBytes();
		saveBytesToFile(arr, fileName);
		// File existence is the only success signal, because saveBytesToFile swallows errors and
		// deletes any partial file.
		if(!new File(fileName).exists()){
			fileshareid = null;
			fileName = null;
			return -1;
		}
		int filesize =arr.length;
		return filesize;
	}
	private void saveBytesToFile(byte[] data, String filename){
		try {
			FileOutputStream fos = new FileOutputStream(filename);
			fos.write(data);
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
			// Removing the partial file makes the existence check in saveSignToImage report the
			// failure.
			new File(filename).delete();
		}
	}
	/**
	 * Copies fileshareid into the item; this is null after a clear or a failed save.
	 */
	private void saveTextToCheckItem() {
		// 保存
		this.checkItemBean.setPropvalue(fileshareid);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backEvent();
			return true;
		}
		return super.onKeyDown(keyCode, msg);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}
	private void setImageToSignView(String picpath) {
		try {
			// decodeFile yields null for a missing or undecodable file, and in that case the view
			// keeps its blank state.
			Bitmap photo = BitmapFactory.decodeFile(picpath);
			if (photo != null) {
				this.content.setSignbg(photo);
			}
		} catch (Exception e) {
			Log.d("CheckItemImage", "setCaptureImageToView");
		}
	}
}
