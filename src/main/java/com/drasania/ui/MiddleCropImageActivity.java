/*
 * Shows an image from the path passed in the intent, scaled to at most MAX_IMAGE_SIZE, under a
 * square cover as wide as the screen, and on confirmation writes a square copy next to the source.
 * The written path goes back to the caller under CROPED_IMAGE_PATH with RESULT_OK; reset, back,
 * the title button and a failed crop all return RESULT_CANCELED. When no bitmap can be loaded, the
 * activity closes at once without setting a result.
 */
package com.drasania.ui;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drasania.common.BaseApplication;
import com.drasania.mpcontentcore.R;
import com.drasania.utils.CommonMethod;
import com.drasania.utils.ResoureExchange;

/**
 * 裁剪图片并存储到相应的路径当中
 */
public class MiddleCropImageActivity extends Activity {
	/**
	 * Public intent-extra keys: callers put the source path and take-photo flag under these, and
	 * read the cropped path from the result.
	 */
	public static final String SOURCE_IMAGE_PATH = "source-image-path";
	public static final String CROPED_IMAGE_PATH = "croped-image-path";
	public static final String ISTAKEPHOTE = "is-take-photo";
	public static final int MAX_IMAGE_SIZE = 1024;
	public static final boolean ForceRecoveryImage = true;

	private ContentResolver mContentResolver;
	private Bitmap mSourceBitmap = null;
	private TextView cropTextView, resetTextView;
	private String mSourceImagePath = "";
	private String mCropedImagePath = "";
	private boolean mIsTakePhoto = false;

	/**
	 * 
	 * 初始化裁剪图片
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_middle_crop_image);
		
		int title = R.layout.mpl_title;
		String title_style = BaseApplication.instance.getMetaDataValueFromAppByKey("title_style");
		if (title_style != null && !"".equals(title_style)) {
			title = ResoureExchange.getInstance(this).getLayoutId(title_style);
		}
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, title);
		
		mContentResolver = this.getContentResolver();
		
		TextView title_txt = (TextView) findViewById(R.id.titleText);
		title_txt.setText(R.string.crop_photo);
		ImageView right = (ImageView) findViewById(R.id.titleRightButton);
		right.setVisibility(4);
		
		// 从extras中获得源文件路径
		Intent intent = this.getIntent();
		Bundle extras = intent.getExtras();

		if (extras != null) {
			mSourceImagePath = extras.getString(SOURCE_IMAGE_PATH);
			// The output path is the source path with "_croped.jpg" appended; for example
			// "/x/a.jpg" becomes "/x/a.jpg_croped.jpg".
			mCropedImagePath = mSourceImagePath + "_croped.jpg";

			// 将该图片分别读入内存
			mSourceBitmap = CommonMethod.getBitmap(mSourceImagePath, mContentResolver, MAX_IMAGE_SIZE, ForceRecoveryImage);
			ImageView image = (ImageView) findViewById(R.id.image);
			image.setImageBitmap(mSourceBitmap);
			
			mIsTakePhoto = extras.getBoolean(ISTAKEPHOTE);
		}

		// Covers both a missing extras bundle and a file that could not be decoded; finishing
		// without setResult leaves the caller with RESULT_CANCELED.
		if (mSourceBitmap == null) {
			Log.d("Error", "[MiddleCropImageActivity] cannot get valid bitmap form " + mSourceImagePath);
			finish();
			return;
		}

		// 获取窗体宽度，设置正方形遮罩
		View imageCover = (View) findViewById(R.id.imageCover);
		// The cover is a square with the display's width as its side, matching the square shape
		// doCrop produces.
		int windowWidth = getWindowManager().getDefaultDisplay().getWidth();
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(windowWidth, windowWidth);
		imageCover.setLayoutParams(layoutParams);

		// reset按钮的相应
		resetTextView = (TextView) findViewById(R.id.reset);
		resetTextView.setText(mIsTakePhoto?R.string.re_select:R.string.re_select);
		resetTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				cancelCrop();
			}
		});

		// crop按钮的相应
		cropTextView = (TextView) findViewById(R.id.crop);
		cropTextView.setText(R.string.use_photo);
		cropTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				doCrop();
			}
		});
	}

	private void cancelCrop() {
		setResult(RESULT_CANCELED);
		finish();
	}

	public void clickButton(View view){

		if(view.getId()==R.id.titleLeftButton){
			setResult(Activity.RESULT_CANCELED);
			finish();
		}
	}

	/**
	 * 裁剪为正方形图片，成功后返回裁剪后的图片路径
	 */
	private void doCrop() {
		// Cropping reads the source file again rather than using mSourceBitmap, with the same size
		// limit; 0xFF000000 is opaque black in ARGB.
		boolean result = CommonMethod.getSquareImage(mSourceImagePath,
				mCropedImagePath, mContentResolver, MAX_IMAGE_SIZE, 0xFF000000, ForceRecoveryImage);
		if (result) {
			Intent intent = new Intent();
			intent.putExtra(CROPED_IMAGE_PATH, mCropedImagePath);
			Log.d("MiddleCropImageActivity.CROPED_IMAGE_PATH ::: ",
					mCropedImagePath + "###");
			setResult(Activity.RESULT_OK, intent);
			finish();
		} else {
			cancelCrop();
		}
	}

	/**
	 * Back behaves like reset, so the caller receives an explicit canceled result.
	 */
	@Override
	public void onBackPressed() {
		cancelCrop();
	}
}
