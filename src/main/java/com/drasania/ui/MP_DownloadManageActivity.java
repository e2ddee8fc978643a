/*
 * Hosts two download lists, uncompleted and completed, as the two pages of a ViewPager inside an
 * ActivityGroup. Each list is a child activity started through a LocalActivityManager, and its
 * decor view becomes a page. Two radio buttons and the pager keep each other in step: a click
 * selects a page, and a page change checks its button. Resume and pause are forwarded to both
 * children, which are also told whether they are on screen, looked up by the ids they were started
 * with.
 */
package com.drasania.ui;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.drasania.common.BaseApplication;
import com.drasania.mplcore.R;
import com.drasania.utils.ResoureExchange;

import java.util.ArrayList;

public class MP_DownloadManageActivity extends ActivityGroup {
	private RadioButton tab_completed, tab_uncompleted;
	private ViewPager container;
	private RadioButton[] buttons;
	/**
	 * Created in onCreate with single mode off, so it can keep both child activities running at
	 * once.
	 */
	private LocalActivityManager activityManage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_download_manege);

		// A non-empty "title_style" meta-data value names a layout that ResoureExchange resolves
		// to an id, replacing the default title layout.
		int id = R.layout.mpl_title;
		String titleStyle = BaseApplication.instance
				.getMetaDataValueFromAppByKey("title_style");
		if (titleStyle != null && !"".equals(titleStyle)) {
			id = ResoureExchange.getInstance(this).getLayoutId(titleStyle);
		}
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, id);
		// The manager is created and given the saved state before initPagerViewer, which starts
		// the child activities through it.
		activityManage = new LocalActivityManager(this, false);
		activityManage.dispatchCreate(savedInstanceState);

		TextView titleText = (TextView) this.findViewById(R.id.titleText);
		Bundle b = getIntent().getExtras();
		if (null != b) {
			String title = b.getString("title");
			titleText.setText(title);
		}

		// set left button image
		ImageView leftButton = (ImageView)this.findViewById(R.id.titleLeftButton);
		String tenantCode=BaseApplication.instance.getMetaDataValueFromAppByKey("TENANT_CODE");
		if (tenantCode.equals("dwmmp") || tenantCode.equals("dwmmp_uat")) {
			leftButton.setImageResource(R.drawable.icon_menu);
		}else {
			leftButton.setImageResource(R.drawable.title_menu_btn);
		}
		
		ImageView imageView = (ImageView) findViewById(R.id.titleRightButton);
		imageView.setVisibility(View.INVISIBLE);

		initTab();
		initPagerViewer();
	}

	@Override
	protected void onResume() {
		super.onResume();
		activityManage.dispatchResume();
		// This lookup id must equal the id passed to getView in initPagerViewer, otherwise
		// getActivity finds no child.
		Activity activity = activityManage
				.getActivity("com.drasania.ui.Tab_DownloadUncompletedActivity");
		((Tab_DownloadUncompletedActivity) activity).visibleOnScreen();
		activity = activityManage
				.getActivity("com.drasania.ui.Tab_DownloadCompletedActivity");
		((Tab_DownloadCompletedActivity) activity).visibleOnScreen();
	};

	@Override
	protected void onPause() {
		super.onPause();
		// The pause reaches the children before each is told it is off screen.
		activityManage.dispatchPause(true);
		Activity activity = activityManage
				.getActivity("com.drasania.ui.Tab_DownloadUncompletedActivity");
		((Tab_DownloadUncompletedActivity) activity).invisibleOnScreen();
		activity = activityManage
				.getActivity("com.drasania.ui.Tab_DownloadCompletedActivity");
		((Tab_DownloadCompletedActivity) activity).invisibleOnScreen();
	}

	private void initTab() {
		// The array index is the page position: 0 is uncompleted and 1 is completed. This matches
		// the order pages are added in initPagerViewer and the indexes given to the click
		// listeners.
		buttons = new RadioButton[2];
		tab_uncompleted = (RadioButton) findViewById(R.id.tab_uncompleted);
		buttons[0] = tab_uncompleted;
		tab_completed = (RadioButton) findViewById(R.id.tab_completed);
		buttons[1] = tab_completed;

		tab_uncompleted.setOnClickListener(new MyOnClickListener(0));
		tab_completed.setOnClickListener(new MyOnClickListener(1));
	}

	private void initPagerViewer() {
		container = (ViewPager) findViewById(R.id.container);
		ArrayList<View> list = new ArrayList<View>();

		Intent intent = new Intent(this,
				Tab_DownloadUncompletedActivity.class);
		list.add(getView("com.drasania.ui.Tab_DownloadUncompletedActivity",
				intent));
		intent = new Intent(this, Tab_DownloadCompletedActivity.class);
		list.add(getView("com.drasania.ui.Tab_DownloadCompletedActivity",
				intent));

		container.setAdapter(new MyPagerAdapter(list));
		container.setCurrentItem(0);
		container.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	private View getView(String id, Intent intent) {
		// startActivity runs the child under this id and returns its Window. The decor view, the
		// child's whole screen, becomes the page.
		return activityManage.startActivity(id, intent).getDecorView();
	}

	public void clickButton(View v){
    	if (v.getId() == R.id.titleLeftButton) {
			setResult(Activity.RESULT_OK);
			finish();
		}
    }
	
	/**
	 * Moves the pager to a fixed page. The page change listener then updates the radio buttons.
	 */
	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			container.setCurrentItem(index);
		}
	};

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			// Example: position 1 checks buttons[1] and unchecks buttons[0], leaving only the
			// selected tab checked.
			for (int i = 0; i < buttons.length; i++) {
				buttons[position].setChecked(true);
				if (position != i) {
					buttons[i].setChecked(false);
				}
			}

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	}

	public class MyPagerAdapter extends PagerAdapter {

		ArrayList<View> list;

		public MyPagerAdapter(ArrayList<View> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			// Fixed at the two pages that initPagerViewer puts into the list.
			return 2;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			ViewPager pViewPager = ((ViewPager) container);
			pViewPager.removeViewAt(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * Adds the prebuilt page view to the pager and returns that same view as the page key,
		 * which isViewFromObject compares by identity.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			ViewPager pViewPager = ((ViewPager) container);
			pViewPager.addView(list.get(position));
			return list.get(position);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		@Override
		public Parcelable saveState() {
			// Returning null saves no adapter state, so restoreState has nothing to read.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void setPrimaryItem(View container, int position,
				Object object) {
			super.setPrimaryItem(container, position, object);
		}
	}

	
}
