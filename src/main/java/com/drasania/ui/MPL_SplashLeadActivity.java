/*
 * Shows a swipeable series of guide images with a row of dots and a next button whose image
 * changes with the page. Background and button drawables come from '#'-separated meta-data lists.
 * The pager, the dots and the button all follow currentIndex, which setCurDot keeps in step. The
 * button is visible only on the last page, where pressing it marks the guide as seen in
 * SettingsModel and returns RESULT_OK. The back key is swallowed unless the caller passed canBack.
 */
package com.drasania.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.drasania.adapter.ImagePagerAdapter;
import com.drasania.common.BaseApplication;
import com.drasania.common.SettingsModel;
import com.drasania.mplportal.R;
import com.drasania.utils.OFUtils;
import com.drasania.utils.ResoureExchange;

/**
 * 闪屏页引导界面
 */
public class MPL_SplashLeadActivity extends Activity implements View.OnClickListener, ViewPager.OnPageChangeListener {

  private ViewPager viewpage;
  private ImagePagerAdapter vpAdapter;
  /**
   * One dot per background image; the disabled dot marks the current page.
   */
  private ImageView[] dots;
  private int[] pics_bg;
  /**
   * onPageSelected and onClick index this by page, so it needs an entry for each background image.
   */
  private int[] pics_button;
  private int currentIndex = 0;
  private ImageView nextBtn;
  
  /**
   * Set from the canBack extra; while false, the back key can't leave the guide.
   */
  private boolean canBack = false;// 是否可以返回
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.mpl_splashlead);

    initPics();

    viewpage = (ViewPager) findViewById(R.id.viewpager);
    vpAdapter = new ImagePagerAdapter(this, pics_bg);
    viewpage.setAdapter(vpAdapter);
    viewpage.setOnPageChangeListener(this);

    initDots();

    Bundle b = getIntent().getExtras();
    if (b != null) {
      this.canBack = b.getBoolean("canBack");
    }
    
    nextBtn = (ImageView) findViewById(R.id.next_step_btn);
    // currentIndex is 0 after initDots, so the first button image shows, and the button stays
    // hidden unless there is only one page.
    nextBtn.setImageResource(pics_button[0]);
    if (currentIndex != pics_bg.length - 1) {
      nextBtn.setVisibility(View.INVISIBLE);
    }
  }

  /**
  * 初始化引导页图片
  */
  private void initPics() {
    String appType = BaseApplication.instance.getMetaDataValueFromAppByKey("TENANT_CODE");
    String tenantStr = appType;
    picOptions(tenantStr);
  }

  /**
   * Reads the guide background and button image names from the app meta-data.
   */
  private void picOptions(String tenantStr) {
    // 获取Metadata数据
    String bgStr = BaseApplication.instance.getMetaDataValueFromAppByKey("splashguide_images");
    String buttonStr = BaseApplication.instance.getMetaDataValueFromAppByKey("splashguide_button_images");

    demo(bgStr, buttonStr);
  }

  /**
   * Splits each '#'-separated list and looks up each name as a drawable, keeping the order; for
   * example, "guide_a#guide_b" gives a two-page guide.
   */
  private void demo(String bgStr, String buttonStr) {
    // 解析背景图资源
    String[] resStrs1 = OFUtils.breakStr2Array(bgStr, "#");
    pics_bg = new int[resStrs1.length];
    for (int i = 0; i < resStrs1.length; i++) {
      int resId = ResoureExchange.getInstance(getApplicationContext()).getDrawableId(resStrs1[i]);
      pics_bg[i] = resId;
    }

    // 解析按钮图资源
    String[] resStrs2 = OFUtils.breakStr2Array(buttonStr, "#");
    pics_button = new int[resStrs2.length];
    for (int i = 0; i < resStrs2.length; i++) {
      int resId = ResoureExchange.getInstance(getApplicationContext()).getDrawableId(resStrs2[i]);
      pics_button[i] = resId;
    }
  }

  private void initDots() {
    LinearLayout ll = (LinearLayout) findViewById(R.id.ll);
    ll.setVisibility(View.VISIBLE);
    // Removes any existing dots so their count matches pics_bg.
    if (ll.getChildCount() > 0) {
      ll.removeAllViews();
    }
    dots = new ImageView[pics_bg.length];
    for (int i = 0; i < pics_bg.length; i++) {
      LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
          LinearLayout.LayoutParams.WRAP_CONTENT);
      mParams.setMargins(10, 10, 10, 10);
      ImageView iv = new ImageView(this);
      iv.setLayoutParams(mParams);
      iv.setBackgroundColor(getResources().getColor(R.color.transparent_color));
      iv.setImageResource(R.drawable.menu_dot);
      iv.setEnabled(true);
      iv.setOnClickListener(this);
      // The tag stores the page index that onClick reads back.
      iv.setTag(i);

      dots[i] = iv;
      ll.addView(iv);
    }
    currentIndex = 0;
    // Disables the first dot to mark page 0; this needs at least one image.
    dots[currentIndex].setEnabled(false);
  }

  private void setCurView(int position) {
    // Positions out of range are ignored.
    if (position < 0 || position >= pics_bg.length) {
      return;
    }
    viewpage.setCurrentItem(position);
  }

  private void setCurDot(int positon) {
    // Ignores invalid positions and the current one. Otherwise it moves the disabled state from
    // the old dot to the new one and shows the button only on the last page; with three pages,
    // going from 0 to 2 re-enables dot 0, disables dot 2 and shows the button.
    if (positon < 0 || positon > pics_bg.length - 1 || currentIndex == positon) {
      return;
    }
    dots[positon].setEnabled(false);
    dots[currentIndex].setEnabled(true);
    currentIndex = positon;
    if (positon == pics_bg.length - 1) {
      nextBtn.setVisibility(View.VISIBLE);
    }
    else nextBtn.setVisibility(View.INVISIBLE);
  }

  @Override
  public void onPageScrollStateChanged(int arg0) {
  }

  @Override
  public void onPageScrolled(int arg0, float arg1, int arg2) {
  }

  @Override
  public void onPageSelected(int position) {
    setCurDot(position);
    nextBtn.setImageResource(pics_button[position]);
  }

  @Override
  public void onClick(View view) {
    // A dot tap jumps the pager to the page stored in its tag and updates the dot and button
    // image.
    int position = (Integer) view.getTag();
    setCurView(position);
    setCurDot(position);
    nextBtn.setImageResource(pics_button[position]);
  }

  /**
   * 引导界面点击按钮处理
   */
  public void clickButton(View view) {
    if (view.getId() == R.id.next_step_btn) {
      // On the last page, the guide is marked as seen and saved, so the splash screen skips it on
      // later launches; RESULT_OK tells the caller to go on to login.
      if (this.currentIndex == pics_bg.length - 1) {
        // 更新本地缓存
        SettingsModel.instance.setFirstLoginLead(false);
        SettingsModel.instance.save();
        setResult(Activity.RESULT_OK);
        finish();
      } else if (this.currentIndex == 0) {
        ++currentIndex;
        setCurView(currentIndex);
        setCurDot(currentIndex);
        nextBtn.setImageResource(pics_button[currentIndex]);
      }
    }
  }

  @Override
  public boolean onKeyDown(final int keyCode, final KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      // Returning true without calling super consumes back, keeping the user on the guide while
      // canBack is false.
      return canBack ? super.onKeyDown(keyCode, event) : true;
    }
    else return super.onKeyDown(keyCode, event);
  }

}
