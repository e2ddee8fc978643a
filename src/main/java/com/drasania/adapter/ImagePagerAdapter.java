/*
 * Feeds a ViewPager with one full-size ImageView per drawable resource id in the given array,
 * building each page on demand and removing it when the pager destroys it.
 */
package com.drasania.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 引导页：每页显示一张图片
 */
public class ImagePagerAdapter extends PagerAdapter {
	private Context ctx;
	private int[] pics;

	public ImagePagerAdapter(Context context, int[] pics) {
		this.ctx = context;
		this.pics = pics;
	}

	@Override
	public int getCount() {
		// A null array gives zero pages instead of an exception.
		return pics == null ? 0 : pics.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Each page is a new ImageView stretched with FIT_XY to fill the container, ignoring
		// aspect ratio. The view itself is returned as the page key, which is why isViewFromObject
		// compares by identity.
		ImageView iv = new ImageView(ctx);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		iv.setImageResource(pics[position]);
		container.addView(iv, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return iv;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
