/*
 * Lets the user take or retake a photo for one form item, which arrives as a DynamicItemBean in
 * the checkitem extra. The camera writes to IMAGE_BASE_PATH plus a fresh UUID. On success the file
 * goes to saveCameraImage with a watermark time and colour, any earlier local photo is deleted,
 * and the item's value becomes the UUID. The item is then returned with RESULT_OK, after an upload
 * if auto-upload is on and the user is online. The pending UUID and path are kept in the saved
 * instance state so they survive recreation while the camera is open.
 */
package com.drasania.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.drasania.common.BaseApplication;
import com.drasania.common.SettingsModel;
import com.drasania.common.UserModel;
import com.drasania.model.DynamicItemBean;
import com.drasania.mpcontentcore.R;
import com.drasania.utils.CommonMethod;
import com.drasania.utils.FileUploadManage;
import com.drasania.utils.OFUtils;
import com.drasania.utils.ResoureExchange;
import com.drasania.utils.UUIDHelper;

import java.io.File;

/**
 * 表单图片项：拍照，保存为 IMAGE_BASE_PATH + UUID，结果为UUID
 */
public class CheckItemSubmitImageActivity extends Activity {
	private DynamicItemBean checkItemBean;
	private ImageView imageView;
	/**
	 * Both are set together in captureEvent and read in onActivityResult; they must survive
	 * recreation, so onSaveInstanceState stores them.
	 */
	private String captureImageUUID, captureImagePath;

	/**
	 * Only a successful upload returns the item; any other upload message leaves the activity
	 * open.
	 */
	@SuppressLint("HandlerLeak")
	private Handler msghandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == FileUploadManage.MSG_UPLOAD_SUCCESS) {
				backEvent();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.checkitem_imagepager);
		int titleLayoutId = R.layout.mpl_title;
		// A non-empty title_style meta-data value selects a title layout by name through
		// ResoureExchange, in place of the default mpl_title.
		String titleLayoutName = BaseApplication.instance.getMetaDataValueFromAppByKey("title_style");
		if (titleLayoutName != null && !"".equals(titleLayoutName)) {
			titleLayoutId = ResoureExchange.getInstance(this).getLayoutId(titleLayoutName);
		}
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, titleLayoutId);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// This item is read, changed and sent back whole in backEvent.
			checkItemBean = (DynamicItemBean) bundle.getSerializable("checkitem");
		}
		// Restores the pending capture target after recreation so onActivityResult can still find
		// the file.
		if (savedInstanceState != null) {
			captureImageUUID = savedInstanceState.getString("captureImageUUID");
			captureImagePath = savedInstanceState.getString("captureImagePath");
		}
		TextView title = (TextView) findViewById(R.id.titleText);
		title.setText(checkItemBean.getProplabel());
		ImageView titleRight = (ImageView) findViewById(R.id.titleRightButton);
		titleRight.setVisibility(View.INVISIBLE);

		// 点击图片重新拍照
		imageView = (ImageView) findViewById(R.id.img_view);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				captureEvent();
			}
		});

		String value = checkItemBean.getPropvalue();
		if (value != null && !value.equals("")) {
			// A value containing http is treated as a remote URL and loaded through ImageLoader;
			// any other value is a UUID, resolved under IMAGE_BASE_PATH.
			if (value.contains("http")) {
				ImageLoader.getInstance().displayImage(value, imageView);
			} else {
				setCaptureImageToView(BaseApplication.IMAGE_BASE_PATH + value);
			}
		} else if (savedInstanceState == null) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					captureEvent();
				}
			}, 100L);
		}
	}

	private void captureEvent() {
		// Each capture gets a new UUID, so a retake writes a new file and leaves the current photo
		// alone until the new one succeeds.
		captureImageUUID = UUIDHelper.getUUID();
		captureImagePath = BaseApplication.IMAGE_BASE_PATH + captureImageUUID;
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// EXTRA_OUTPUT makes the camera write the full image to captureImagePath instead of
		// returning a thumbnail in the result Intent.
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(captureImagePath)));
		// 48 is the request code that onActivityResult matches against.
		startActivityForResult(cameraIntent, 48);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("captureImageUUID", captureImageUUID);
		outState.putString("captureImagePath", captureImagePath);
	}

	/**
	 * Returns RESULT_OK with the item on every path, including a cancelled capture, so the caller
	 * must check the item's value rather than the result code.
	 */
	private void backEvent() {
		Intent returnIntent = new Intent();
		returnIntent.putExtra("checkitem", checkItemBean);
		setResult(Activity.RESULT_OK, returnIntent);
		finish();
	}

	public void clickButton(View view) {
		if (view.getId() == R.id.titleLeftButton) {
			backEvent();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through backEvent so the item is returned instead of the activity finishing
		// with RESULT_CANCELED.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backEvent();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The file check guards against a RESULT_OK when nothing was written at captureImagePath.
		if (requestCode == 48 && resultCode == Activity.RESULT_OK && captureImagePath != null && new File(captureImagePath).exists()) {
			CommonMethod.saveCameraImage(this, captureImagePath, OFUtils.getCaptureWaterMarkDateTime(), R.color.watersign);
			// 删除上次拍的照片
			String oldValue = checkItemBean.getPropvalue();
			// A remote URL is never deleted; only a local UUID file is removed, and only after the
			// new photo exists.
			if (oldValue != null && !oldValue.equals("") && !oldValue.contains("http")) {
				File oldFile = new File(BaseApplication.IMAGE_BASE_PATH + oldValue);
				if (oldFile.exists()) {
					oldFile.delete();
				}
			}
			// Example: UUID abc is saved to IMAGE_BASE_PATH + abc, and the item stores abc, not
			// the full path.
			checkItemBean.setPropvalue(captureImageUUID);
			setCaptureImageToView(captureImagePath);

			// Uploads only when online and pictureAutoUpload is 1, returning once msghandler sees
			// MSG_UPLOAD_SUCCESS; otherwise it returns at once and the photo stays local.
			if (!UserModel.instance.isOfflineMode() && "1".equals(SettingsModel.instance.getPictureAutoUpload())) {
				FileUploadManage fum = new FileUploadManage(this, msghandler);
				fum.startUploadFile(captureImagePath, captureImageUUID, 0);
			} else {
				backEvent();
			}
		} else if (requestCode == 48) {
			// 取消拍照
			backEvent();
		}
	}

	private void setCaptureImageToView(String filename) {
		// decodeFile returns null for a missing or unreadable file, and the view then keeps its
		// previous image.
		Bitmap bitmap = BitmapFactory.decodeFile(filename);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
	}
}
