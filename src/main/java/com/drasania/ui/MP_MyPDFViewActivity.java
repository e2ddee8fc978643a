/*
 * Displays a PDF file from a path given in the launching intent and remembers the last page read
 * per document in the "FILE_READ" SharedPreferences. onCreate reads the extras, loads the saved
 * page through checkReadRecord, then display opens the file at that page. onPageChanged keeps the
 * page counter current. back() stores the page under relativeKeyStr + "#" + pdfName before
 * finishing, so the back button and the back key both save progress; with no file path the
 * activity goes straight to back().
 */
package com.drasania.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.joanzapata.pdfview.PDFView;
import com.joanzapata.pdfview.listener.OnPageChangeListener;
import com.drasania.mplcore.R;

import java.io.File;

public class MP_MyPDFViewActivity extends Activity implements OnPageChangeListener {

    private PDFView pdfView;
    private String pdfName;
    private TextView title_txt;
    private TextView pageNum_txt;
    /**
     * The page to open on: 1 at start, then the saved page, then updated on each page change.
     */
    private int pageNumber = 1;

    private String coursewareName;
    private String relativeKeyStr;
    private String filePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_mypdfview);
        // This runs before the extras are read, so the title is still null and the counter shows
        // "1 / 1" until the first page change.
        initTitle();

        Bundle b = this.getIntent().getExtras();
        if (b != null) {
            filePath = b.getString("filepath");
            pdfName = b.getString("filename");
            relativeKeyStr = b.getString("relativeKeyStr");
            coursewareName = b.getString("coursewarename");
        }
        // This has to run before display so that defaultPage receives the saved page.
        checkReadRecord();
        pdfView = (PDFView) findViewById(R.id.pdfView);
        if (filePath != null && !"".equals(filePath)) {
            display(pdfName, false);
        } else {
            this.back();
        }

    }

    private void initTitle() {
        title_txt = (TextView) findViewById(R.id.title_txt);
        pageNum_txt = (TextView) findViewById(R.id.pagenum_txt);
        title_txt.setText(coursewareName);
        pageNum_txt.setText(pageNumber + " / " + pageNumber);
    }

    /**
     * 检查阅读记录
     */
    private void checkReadRecord(){
        SharedPreferences caches = getSharedPreferences("FILE_READ", Context.MODE_PRIVATE);
        // With relativeKeyStr "c1" and pdfName "a.pdf" the key is "c1#a.pdf"; page 1 is used when
        // nothing has been saved.
        pageNumber = caches.getInt(relativeKeyStr + "#" + pdfName, 1);
    }

    /**
     * 显示PDF文件
     * @param assetFileName
     */
    private void display(String assetFileName, boolean jumpToFirstPage) {
        // Passing true ignores the saved page and opens at page 1.
        if (jumpToFirstPage)
            pageNumber = 1;
        pdfName = assetFileName;
        pdfView.fromFile(new File(filePath))
                .defaultPage(pageNumber)
                .onPageChange(MP_MyPDFViewActivity.this)
                .load();
    }

    /**
     * 刷新Title
     *
     * @param page
     * @param pageCount
     */
    private void refreshTitle(int page, int pageCount) {
        title_txt.setText(coursewareName);
        pageNum_txt.setText(page + " / " + pageCount);
    }

    /* 页面改变调用 */
    @Override
    public void onPageChanged(int page, int pageCount) {
        pageNumber = page;
        refreshTitle(page, pageCount);
    }

    /**
     * 保存阅读记录
     */
    private void saveReadRecord() {
        // The +1 puts the view's current page on the scale of the stored value, whose default is
        // 1.
        int currentPage  = pdfView.getCurrentPage() + 1;
        SharedPreferences caches = getSharedPreferences("FILE_READ", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = caches.edit();
        editor.putInt(relativeKeyStr + "#" + pdfName, currentPage);
        // commit writes synchronously, so the record is stored before finish runs.
        editor.commit();
    }

    /**
     * 点击返回键
     */
    private void back(){
        saveReadRecord();
        setResult(-1);
        this.finish();
    }

    /**
     * Only the back button is handled here.
     */
    public void bthClick (View view){
        if (view.getId() == R.id.back_btn){
            back();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean eventProcessed = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                back();
                eventProcessed = true;
                break;
            default:
                eventProcessed = super.onKeyDown(keyCode, event);
                break;
        }
        return eventProcessed;
    }
}
