/*
 * Shows a check item's photo in a pager, takes new photos with the camera app and records them for
 * upload. onCreate reads the item context and image list from the extras. After a short delay it
 * either shows the saved photo or, on a fresh start, opens the camera. When the camera returns,
 * onActivityResult writes an upload-history record with status "B" and sets the item's result to
 * the new file id. When online with auto-upload on, it also starts FileUploadManage, which reports
 * back through msghandler. The right title button resumes a recorded upload or retakes the photo,
 * and backEvent returns the item.
 */
package com.drasania.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import com.drasania.model.MPC_CheckItemBean;
import com.drasania.model.MPC_CheckObjectBean;
import com.drasania.model.MPC_CheckStepItemBean;
import com.drasania.model.MPC_CheckTypeItemBean;
import com.drasania.model.VP_DestinationBean;
import com.drasania.mpccore.R;
import com.drasania.service.FileService;
import com.drasania.utils.CommonMethod;
import com.drasania.utils.MPCConfig;
import com.drasania.utils.OFUtils;
import com.drasania.utils.UUIDHelper;

import java.io.File;

public class MPC_CheckItemSubmitImageActivity extends Activity
{
    /**
     * Caller context: destinationBean keys the upload-history rows, checkObjectBean and
     * checkItemBean form imagekey, and checkItemBean carries the result.
     */
    private VP_DestinationBean destinationBean;
    private MPC_CheckTypeItemBean checkTypeItemBean;
    private MPC_CheckStepItemBean checkStepItemBean;
    private MPC_CheckObjectBean checkObjectBean;
    private MPC_CheckItemBean checkItemBean;

    private Dialog g_waitBar;

    /**
     * State of the current capture or resumed upload. fileName and fileshareid feed the history
     * records and the result, while captureImageUUID and captureImagePath are kept across
     * recreation by onSaveInstanceState.
     */
    private String captureDateTime, fileName, captureImageUUID, captureImagePath, imagekey, fileshareid;

    /**
     * Sources for the pager adapter; replaced from the extras and, when that list is missing, by a
     * single empty slot so the pager still gets one page.
     */
    private String[] imageUrls = new String[1];
    private int[] imageIndexs = null;
    /**
     * First page to show; the current page index is also stored in each upload-history record.
     */
    private int pagerPosition = 0;
    private Button rightBtn; // 只在处于reCapture为1下有效
    private ViewPager pager;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The custom title must be requested before setContentView and its layout set right after
        // it, or the title bar views would not exist for the lookups below.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

        setContentView(R.layout.psi_imagepager);
        this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.mpl_custom_title);

        TextView presenter_title = (TextView) findViewById(R.id.customer_title);

        // 读取界面参数
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null)
        {
            destinationBean = (VP_DestinationBean) bundle.getSerializable("destination");
            checkTypeItemBean = (MPC_CheckTypeItemBean) bundle.getSerializable("checktype");
            checkStepItemBean = (MPC_CheckStepItemBean) bundle.getSerializable("checkstep");
            checkObjectBean = (MPC_CheckObjectBean) bundle.getSerializable("checkobject");
            checkItemBean = (MPC_CheckItemBean) bundle.getSerializable("checkitem");

            // Joins the object path and the item code with a dash; path "A" and code "7" give
            // "A-7".
            imagekey = checkObjectBean.getObjPath() + "-" + checkItemBean.getItemCode();

            imageUrls = bundle.getStringArray("images");
            imageIndexs = bundle.getIntArray("indexs");
            pagerPosition = bundle.getInt("index", 0);
        }
        // If the activity was recreated while the camera was open, the pending capture's id and
        // path are restored so onActivityResult can find the photo.
        if (savedInstanceState != null)
        {
            captureImageUUID = savedInstanceState.getString("captureImageUUID");
            captureImagePath = savedInstanceState.getString("captureImagePath");
        }

        presenter_title.setText(checkItemBean.getItemName());

        Button btn = (Button) findViewById(R.id.customer_title_back_btn);
        btn.setVisibility(View.VISIBLE);

        rightBtn = (Button) findViewById(R.id.customer_title_rightbutton);
        // The retake button appears only when MPCConfig.reCapture is the string "1".
        if (MPCConfig.reCapture.equals("1"))
            rightBtn.setVisibility(View.VISIBLE);
        else
            rightBtn.setVisibility(View.GONE);

        if (imageUrls == null)
        {
            imageUrls = new String[1];
            imageIndexs = new int[1];
        }

        MPC_ImagePagerAdapter mAdapter = new MPC_ImagePagerAdapter(this, imageUrls);

        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(mAdapter);
        pager.setCurrentItem(pagerPosition);

        // 如果已经拍过照，则显示
        if (checkItemBean.getResult() != null && !checkItemBean.getResult().equals(""))
        {
            // The view is set 100 ms later, after the pager has had a chance to create its pages,
            // because setCaptureImageToView finds the page with getChildAt.
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    setCaptureImageToView(BaseApplication.IMAGE_BASE_PATH + checkItemBean.getResult());
                }
            }, 100L);

        }
        else if (savedInstanceState == null)
        {
            // The camera opens by itself only on a fresh start with no saved photo. After
            // recreation savedInstanceState is non-null, so no second capture starts while the
            // first result is still due.
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    captureEvent();
                }
            }, 100L);
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    public void backClick(View target)
    {

        int btnid = target.getId();

        if (btnid == R.id.customer_title_back_btn)
            backEvent();
    }

    /**
     * Returns the item as RESULT_OK with whatever result it now holds, then closes.
     */
    private void backEvent()
    {
    	Intent mIntent = new Intent();
    	mIntent.putExtra("checkitem", checkItemBean);
        this.setResult(Activity.RESULT_OK, mIntent);
        this.finish();
    }

    /**
     * "Yes" shows the recorded file and resumes its upload from the saved start position, unless
     * that position already equals the file size. "No" deletes the local file and its history row,
     * clears the item's result and starts a new capture.
     */
    private void showNeedResumeUplaodDialog(final FileUploadHistoryBeanV2 bean)
    {
        new AlertDialog.Builder(this).setTitle(getString(R.string.simpledialog_title))
                .setMessage(getString(R.string.psi_outlet_image_upload_continute))
                .setPositiveButton(getString(R.string.button_yes), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // 看图，并开始上载
                        setCaptureImageToView(bean.getFilename());
                        if (bean.getFilesize() != bean.getStartpos())
                        {
                            FileUploadManage fum = new FileUploadManage(MPC_CheckItemSubmitImageActivity.this,
                                    msghandler);
                            fum.startUploadFile(bean.getFilename(), bean.getFileshareid(), bean.getStartpos());
                        }
                    }
                }).setNegativeButton(getString(R.string.button_no), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // 取消
                        File file = new File(bean.getFilename());
                        file.delete();
                        FileService.deleteFileUploadHistory(bean.getFileshareid());
                        checkItemBean.setResult("");
                        captureEvent();
                    }
                }).show();
    }

    public void rightClick(View target)
    {
        if (target.getId() == R.id.customer_title_rightbutton)
        {
            // Looks up a history record for this destination, image key and page. If one exists,
            // its file name and share id become current so the records written later refer to that
            // file, and the user is asked whether to resume.
            FileUploadHistoryBeanV2 bean = FileService.getFileUploadHistory(destinationBean.getDestinationId(),
                    imagekey, pager.getCurrentItem());
            if (bean != null)
            {
                fileName = bean.getFilename();
                fileshareid = bean.getFileshareid();

                showNeedResumeUplaodDialog(bean);
            }
            else
            {
                captureEvent();
            }
        }
    }

    /**
     * Builds a history record from an upload message: size and start position come from its data
     * bundle, the rest from the current capture fields and page. msghandler supplies the status.
     */
    private FileUploadHistoryBeanV2 getFileUploadHistory(String pos_status, Message msg)
    {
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

    /**
     * Variant for a file just captured: the size is passed in, the start position is 0 and the
     * share id is the given UUID.
     */
    private FileUploadHistoryBeanV2 getFileUploadHistory(String pos_status, int fileSize, String fileUUID)
    {
        FileUploadHistoryBeanV2 bean = new FileUploadHistoryBeanV2();
        bean.setFilename(fileName);
        bean.setFilesize(fileSize);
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
     * The result is the share id, not a path; setCaptureImageToView is called with IMAGE_BASE_PATH
     * prefixed to it.
     */
    private void saveImageToCheckItem()
    {
        if (fileshareid != null)
            checkItemBean.setResult(fileshareid);
        else
            checkItemBean.setResult("");
    }
    
    private void captureEvent()
    {
        captureDateTime = OFUtils.getCaptureDateTime();
        // Each capture gets a fresh UUID that names the file under IMAGE_BASE_PATH and later
        // becomes the stored share id.
        captureImageUUID = UUIDHelper.getUUID();
        captureImagePath = BaseApplication.IMAGE_BASE_PATH + captureImageUUID;

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(captureImagePath)));

        // 48 is the request code that onActivityResult checks.
        this.startActivityForResult(cameraIntent, 48);
    }

    /**
     * Keeps the pending capture's id and path so they survive if this activity is destroyed while
     * the camera runs.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putString("captureImageUUID", captureImageUUID);
        outState.putString("captureImagePath", captureImagePath);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean iskeydown = true;

        // Back is consumed and acts like the back button.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            backEvent();
        }
        else
            iskeydown = super.onKeyDown(keyCode, event);

        return iskeydown;
    }

    /**
     * Handles messages from FileUploadManage. Code 4 records the upload with status "B". Code 1
     * records status "M", stores the result and closes the screen. Other codes are ignored.
     */
    @SuppressLint("HandlerLeak")
    private Handler msghandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            if (msg.what == 4)
            {
                FileService.insertFileUploadHistory(getFileUploadHistory("B", msg));
            }
            else if (msg.what == 1)
            {
                FileService.insertFileUploadHistory(getFileUploadHistory("M", msg));
                saveImageToCheckItem();
                backEvent();
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 48 && resultCode == Activity.RESULT_OK)
        {
            // Passes the new photo's path, watermark text, configured size and colour to
            // CommonMethod.saveCameraImage before the file length is read.
            CommonMethod.saveCameraImage(this, captureImagePath, OFUtils.getCaptureWaterMarkDateTime(),
                    MPCConfig.waterMark, MPCConfig.pictureWidth, MPCConfig.pictureHeight, R.color.watersign);

            fileName = captureImagePath;
            fileshareid = captureImageUUID;
            File file = new File(captureImagePath);
            // Length is cast to int; File.length gives 0 for a missing file.
            int fileSize = (int) file.length();

            if (file.exists())
            {
                fileSize = (int) file.length();
            }

            // 删除上次已经拍照了的图片
            if (checkItemBean.getResult() != null && !checkItemBean.getResult().equals(""))
            {
                // 在本地需清空本地图片，同时从fileUploadHistory中清空相关数据(如果有)
                File fileShared = new File(BaseApplication.IMAGE_BASE_PATH + checkItemBean.getResult());
                if (fileShared.exists())
                    fileShared.delete();

                FileService.deleteFileUploadHistory(checkItemBean.getResult());
            }

            // The new file is recorded with start position 0 and the result is switched to its
            // UUID before any upload begins, so both exist whether or not an upload follows.
            FileService.insertFileUploadHistory(getFileUploadHistory("B", fileSize, captureImageUUID));
            saveImageToCheckItem();

            // Uploads only when not offline and the auto-upload setting is "1"; the screen then
            // stays open until msghandler gets code 1. Otherwise the item returns at once with its
            // new result.
            if (!UserModel.instance.isOfflineMode() && SettingsModel.instance.getPictureAutoUpload().equals("1"))
            {
                setCaptureImageToView(captureImagePath);
                FileUploadManage fum = new FileUploadManage(MPC_CheckItemSubmitImageActivity.this, msghandler);
                fum.startUploadFile(captureImagePath, fileshareid, 0);
            }
            else
            {
                backEvent();
            }
        }
        else
        {
            // A cancelled or failed capture returns the item without changing it here.
            backEvent();
        }
    }

    /**
     * Decodes the file and shows it in the image view of the pager child found with the current
     * item index. A file that cannot be decoded leaves the view as it was, and any exception is
     * only logged.
     */
    private void setCaptureImageToView(String filename)
    {
        try
        {
            Bitmap bitmap = BitmapFactory.decodeFile(filename);
            if (bitmap != null)
            {
                ImageView imageView = (ImageView) pager.getChildAt(pager.getCurrentItem()).findViewById(R.id.psi_image);
                imageView.setImageBitmap(bitmap);
            }
        }
        catch (Exception e)
        {
            Log.d("CheckItemImage", "setCaptureImageToView");
        }
    }

}
