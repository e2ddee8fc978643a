/*
 * Shows a guide as a pager of images chosen by tenant and entry point, with a row of dot
 * indicators and a next button whose image follows the page. initPics builds string-array resource
 * names from the tenant code and the "from" extra. demo resolves each entry to a drawable id,
 * filling pics_bg with the pages and pics_button with one button image per page. currentIndex
 * tracks the selected page and its disabled dot. On the last page, the button either opens a menu
 * (for "login") or clears the first-login or first-register flag and returns RESULT_OK.
 */
package com.drasania.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drasania.adapter.ImagePagerAdapter;
import com.drasania.common.BaseApplication;
import com.drasania.common.SettingsModel;
import com.drasania.model.PushMessageBean;
import com.drasania.mplportal.R;
import com.drasania.utils.JSONHelper;
import com.drasania.utils.ResoureExchange;

import org.json.JSONObject;

public class MPL_LeadActivity extends Activity implements View.OnClickListener, ViewPager.OnPageChangeListener {
	
	/**
	 * getBoolean defaults to false, so extras without "canBack" turn off the back key. With no
	 * extras at all it stays true.
	 */
	private boolean canBack = true;
	private ViewPager viewpage;
	private ImagePagerAdapter vpAdapter;
	private int[] pics_bg;
	/**
	 * Indexed by page position, so it needs at least as many entries as pics_bg.
	 */
	private int[] pics_button;
	private ImageView[] dots;
	private ImageView nextBtn;
	private int currentIndex;
	private String fromStr;
	private PushMessageBean pushMsg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.mpl_lead);
		
		// Must run before the adapter and initDots are set up, since both read pics_bg.
		initPics();
		
		viewpage = (ViewPager) this.findViewById(R.id.viewpager);
		vpAdapter =new ImagePagerAdapter(this, pics_bg);
		viewpage.setAdapter(vpAdapter);
		viewpage.setOnPageChangeListener(this);
		initDots();
		
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			canBack = bundle.getBoolean("canBack");
			pushMsg = (PushMessageBean) bundle.getSerializable("pushmessage");
		}
		nextBtn = (ImageView) this.findViewById(R.id.next_step_btn);
		
		nextBtn.setImageResource(pics_button[0]);
	}
	
	private void initPics() {
		
		// "login" is used only when the intent has no extras; otherwise the "from" extra is taken
		// as it is.
		fromStr = "login";
		Bundle  bun = getIntent().getExtras();
		if (bun != null) {
			fromStr = bun.getString("from");
		}
		
		String appType = BaseApplication.instance.getMetaDataValueFromAppByKey("TENANT_CODE");
		
		// The three presentation tenant codes share the "rev" resource names.
		if (appType.equals("presentation") || appType.equals("presentation_uat") || appType.equals("presentation_cn")) {
			appType = "rev";
		} 
		
		picOptions(fromStr, appType);
	}

	/**
	 * Any value other than "login" or "before_login" uses the register arrays. For example, tenant
	 * "rev" with "before_login" reads "rev_before_login_leadpage" and
	 * "rev_before_login_leadpage_button".
	 */
	private void picOptions(String fromStr, String appType) {
		if (fromStr.equals("login")) {
			
			String mainTag = appType + "_leadpage";
			String buttonTag = appType + "_leadpage_button";
			
			demo(mainTag, buttonTag);
			
		} else if (fromStr.equals("before_login")) {
			
			String mainTag = appType + "_before_login_leadpage";
			String buttonTag = appType + "_before_login_leadpage_button";
			
			demo(mainTag, buttonTag);
			
		} else {
			String mainTag = appType + "_register_leadpage";
			String buttonTag = appType + "_register_leadpage_button";
			
			demo(mainTag, buttonTag);
		}
	}

	/**
	 * Looks up both arrays by name, then maps each entry to a drawable id. The page count is the
	 * length of the main array.
	 */
	private void demo(String mainTag, String buttonTag) {
		int main_id = ResoureExchange.getInstance(this).getArrayId(mainTag);
		int button_id = ResoureExchange.getInstance(this).getArrayId(buttonTag);
		
		String[] picStr =  getResources().getStringArray(main_id);	
		pics_bg = new int[picStr.length];
		for (int i = 0; i < picStr.length; i++) {
			int id =ResoureExchange.getInstance(this).getDrawableId(picStr[i]);
			pics_bg[i] = id;
		}
		
		String[] buttonStr =  getResources().getStringArray(button_id);	
		pics_button = new int[buttonStr.length];
		for (int i = 0; i < buttonStr.length; i++) {
			int id =ResoureExchange.getInstance(this).getDrawableId(buttonStr[i]);
			pics_button[i] = id;
		}
	}
	
	@SuppressWarnings("unused")
	private void initTitle() {
		TextView textView = (TextView) this.findViewById(R.id.titleText);
		textView.setText("");
		ImageView leftTitleIcon = (ImageView) this.findViewById(R.id.titleLeftButton);
		leftTitleIcon.setVisibility(View.INVISIBLE);
		ImageView rightTitleIcon = (ImageView) this.findViewById(R.id.titleRightButton);
		rightTitleIcon.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Builds one dot per page, tagged with its position for onClick. The selected page is marked
	 * by disabling its dot, starting at 0, so at least one page is required.
	 */
	private void initDots() {
		LinearLayout ll = (LinearLayout) this.findViewById(R.id.ll);
		
		if (ll.getChildCount() > 0) {
			ll.removeAllViews();
		}
		dots = new ImageView[pics_bg.length];  
        for (int i = 0; i < pics_bg.length; i++) {  
            LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(  
                    ViewGroup.LayoutParams.WRAP_CONTENT,  
                    ViewGroup.LayoutParams.WRAP_CONTENT);  
            mParams.setMargins(10, 10, 10, 10);  
            ImageView iv = new ImageView(this);  
            iv.setLayoutParams(mParams);
            iv.setBackgroundColor(this.getResources().getColor(R.color.transparent_color));
            iv.setImageResource(R.drawable.menu_dot);  
            iv.setEnabled(true);  
            iv.setOnClickListener(this);  
            iv.setTag(i);  
            dots[i] = iv;  
            ll.addView(iv);  
        }
        currentIndex = 0;  
        dots[currentIndex].setEnabled(false);
	}
	
	private void goToMytraining() {
		Intent mainmenu = null;
		
		// The "user_homepage" meta-data flag picks the shortcut menu over the main menu.
		boolean user_homepage = BaseApplication.instance.getBooleanMetaDataValueFromAppByKey("user_homepage");
		if(user_homepage){
			mainmenu = new Intent(MPL_LeadActivity.this, DWMMP_Shortcut_MenuActivity.class);
		}else{
			mainmenu = new Intent(MPL_LeadActivity.this, MPL_MainMenuActivity.class);
		}
		
		if(pushMsg != null){
			JSONObject object = JSONHelper.getJSONString(pushMsg.getExtra());
			// The push message is forwarded only when its extra parses as JSON and "pcode" is not
			// "01". optString returns "" for a missing key, so a missing pcode also forwards it.
			if(object != null && object.optString("pcode") != null && !object.optString("pcode").equals("01")){
				mainmenu.putExtra("pushmessage", pushMsg);
			}
		}
		startActivity(mainmenu);
		finish();
	}
	
	private void setCurView(int position) {
		// Positions outside the pages are ignored.
		if(position < 0 || position >= pics_bg.length) {
			return;
		}
		viewpage.setCurrentItem(position);
	}
	
	private void setCurDot(int positon) {
		// Does nothing when the position is out of range or already current. Otherwise it disables
		// the new dot, re-enables the old one and then records the new index.
		if (positon < 0 || positon > pics_bg.length - 1 || currentIndex == positon) {  
            return;
        }
		dots[positon].setEnabled(false);
		dots[currentIndex].setEnabled(true);
		currentIndex = positon;
	}
	
	
	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
		// Swipe path: keeps the dots and the button image in step with the shown page.
		setCurDot(arg0);
		nextBtn.setImageResource(pics_button[arg0]);
	}
	
	@Override
	public void onClick(View v) {
		// The tag set in initDots gives the page position of the dot.
		int positon = (Integer) v.getTag();
		setCurView(positon);
		setCurDot(positon);
		nextBtn.setImageResource(pics_button[positon]);
	}

	public void clickButton(View v) {
		if (v.getId() == R.id.next_step_btn) {
			// On the last page the guide ends; with a single page, that happens on the first
			// press. From page 0 it moves ahead one page; on other middle pages nothing happens.
			if (currentIndex == pics_bg.length - 1) {
				if (fromStr != null && fromStr.equals("login")) {
					goToMytraining();
				} else if (fromStr != null && fromStr.equals("before_login")) {
					// Clears the first-login guide flag and saves the settings before returning
					// OK.
					SettingsModel.instance.setFirstLoginLead(false);
					SettingsModel.instance.save();
					setResult(Activity.RESULT_OK);
					this.finish();
				} else {
					SettingsModel.instance.setFirstRegisterLead(false);
					SettingsModel.instance.save();
					setResult(Activity.RESULT_OK);
					this.finish();
				}
			} else if (currentIndex == 0) {
				currentIndex++;
				setCurView(currentIndex);
				setCurDot(currentIndex);
				nextBtn.setImageResource(pics_button[currentIndex]);
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning true consumes the back key, so the guide cannot be left this way.
			if (!canBack) {
				return true;
			} else {
				return super.onKeyDown(keyCode, event);
			}
		}
		else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
