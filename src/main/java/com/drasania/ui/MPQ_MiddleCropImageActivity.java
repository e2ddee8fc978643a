/*
 * Lets the user confirm a square crop of an image file whose path arrives in the launching intent,
 * and returns the path of the written square image or a cancelled result. onCreate reads the
 * extras, loads a size-limited preview bitmap and shows it under a cover sized to the screen
 * width. The crop button then runs doCrop, which writes the square image next to the source file
 * and returns its path with RESULT_OK. The reset button, the back key, the title's left button and
 * a failed crop all end the activity with RESULT_CANCELED.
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
import com.drasania.mpccore.R;
import com.drasania.utils.CommonMethod;
import com.drasania.utils.ResoureExchange;

public class MPQ_MiddleCropImageActivity extends Activity {

    /**
     * Intent extra key for the source image path; the output path is built from this value.
     */
    public static final String      SOURCE_IMAGE_PATH      = "source-image-path";

    /**
     * Result extra key under which doCrop returns the path of the written square image.
     */
    public static final String      CROPED_IMAGE_PATH      = "croped-image-path";

    public static final String      ISTAKEPHOTE            = "is-take-photo";

    /**
     * The same limit is passed to both the preview load and the square-image write, so preview and
     * output are bounded alike.
     */
    public static final int         MAX_IMAGE_SIZE         = 1024;

    public static final boolean     ForceRecoveryImage     = true;

    private ContentResolver         mContentResolver;

    private Bitmap                  mSourceBitmap          = null;

    private String                  mSourceImagePath       = "";

    /**
     * Set in onCreate by appending "_croped.jpg" to the source path, so "/sdcard/a.jpg" becomes
     * "/sdcard/a.jpg_croped.jpg"; the old extension is kept, not replaced.
     */
    private String                  mCropedImagePath       = "";

    private TextView                resetTextView;

    private TextView                cropTextView;

    private boolean                 mIsTakePhoto           = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The custom title feature must be requested before setContentView, and its layout set
        // only after it.
        this.requestWindowFeature( Window.FEATURE_CUSTOM_TITLE );
        setContentView( R.layout.mpq_middle_crop_image );
        int layoutId = R.layout.mpl_title;
        // A non-empty "title_style" metadata value picks another title layout; null or empty keeps
        // mpl_title.
        String title_style = BaseApplication.instance.getMetaDataValueFromAppByKey( "title_style" );
        if (title_style != null && !"".equals( title_style )) {
            layoutId = ResoureExchange.getInstance( this ).getLayoutId( title_style );
        }
        getWindow().setFeatureInt( Window.FEATURE_CUSTOM_TITLE, layoutId );

        mContentResolver = getContentResolver();
        TextView title_txt = (TextView) findViewById( R.id.titleText );
        title_txt.setText( R.string.crop_photo );

        ImageView titleRightButton = (ImageView) findViewById( R.id.titleRightButton );
        titleRightButton.setVisibility( View.GONE );

        Intent intent = this.getIntent();
        Bundle extras = intent.getExtras();
        // Without extras the path stays "" and the bitmap null, so the check below ends the
        // activity.
        if (extras != null) {
            mSourceImagePath = extras.getString( SOURCE_IMAGE_PATH );
            mCropedImagePath = mSourceImagePath + "_croped.jpg";
            mSourceBitmap = CommonMethod.getBitmap( mSourceImagePath, mContentResolver, MAX_IMAGE_SIZE, ForceRecoveryImage );
            ImageView image = (ImageView) findViewById( R.id.image );
            image.setImageBitmap( mSourceBitmap );
            mIsTakePhoto = extras.getBoolean( ISTAKEPHOTE );
        }
        if (mSourceBitmap == null) {
            Log.d( "Error", "[MiddleCropImageActivity] cannot get valid bitmap form " + mSourceImagePath );
            // No result is set here, so the caller receives the Activity default, RESULT_CANCELED.
            MPQ_MiddleCropImageActivity.this.finish();
        } else {
            View imageCover = findViewById( R.id.imageCover );
            // The cover gets width by width pixels so it is square, e.g. 1080 by 1080 on a
            // 1080-pixel-wide display.
            int width = MPQ_MiddleCropImageActivity.this.getWindowManager().getDefaultDisplay().getWidth();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( width, width );
            imageCover.setLayoutParams( params );

            resetTextView = (TextView) findViewById( R.id.reset );
            resetTextView.setText( mIsTakePhoto ? R.string.re_select : R.string.re_select );
            resetTextView.setOnClickListener( new OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelCrop();
                }
            } );

            cropTextView = (TextView) findViewById( R.id.crop );
            cropTextView.setText( R.string.use_photo );
            cropTextView.setOnClickListener( new OnClickListener() {

                @Override
                public void onClick(View v) {
                    doCrop();
                }
            } );
        }

    }

    /**
     * Shared cancel path for the reset button, a failed crop and the back key.
     */
    private void cancelCrop() {
        setResult( RESULT_CANCELED );
        finish();
    }

    /**
     * Only the title's left button is handled; views with any other id are ignored.
     */
    public void clickButton(View view) {
        if (view.getId() == R.id.titleLeftButton) {
            setResult( RESULT_CANCELED );
            finish();
        }
    }

    /**
     * Crops from the source file on disk, not from the preview bitmap; a false return is treated
     * as a cancel.
     */
    private void doCrop() {
        boolean ret = CommonMethod.getSquareImage( mSourceImagePath, mCropedImagePath, mContentResolver, MAX_IMAGE_SIZE, 0xFF000000, ForceRecoveryImage );
        if (ret) {
            Intent intent = new Intent();
            intent.putExtra( CROPED_IMAGE_PATH, mCropedImagePath );
            Log.d( "MiddleCropImageActivity.CROPED_IMAGE_PATH ::: ", mCropedImagePath + "###" );
            setResult( RESULT_OK, intent );
            finish();
        } else {
            cancelCrop();
        }
    }

    /**
     * Back is routed through cancelCrop so the caller always gets an explicit RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {
        cancelCrop();
    }
}
