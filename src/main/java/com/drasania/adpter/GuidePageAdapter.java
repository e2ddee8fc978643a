/*
 * Shows a fixed list of views built by the caller as pager pages. A page's view is added to the
 * container when requested and removed when the page is destroyed.
 */
package com.drasania.adpter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 课件页的标签页：课件信息、测验记录、反馈
 */
public class GuidePageAdapter extends PagerAdapter {
	private List<View> pageViews;

	public GuidePageAdapter(Context context, List<View> pageViews) {
		// The Context is not kept, only the view list. The same View objects are added again
		// whenever a page is recreated, so each must be detached before that happens.
		this.pageViews = pageViews;
	}

	@Override
	public int getCount() {
		return pageViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(pageViews.get(position));
		return pageViews.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
