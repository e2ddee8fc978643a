/*
 * Reuses the PSI_ImagePagerAdapter pager unchanged, passing the image locations straight to its
 * constructor.
 */
package com.drasania.adapter;

import android.content.Context;

/**
 * 拍照检查项的图片浏览：与门店图片浏览相同，每页一张图片，没有地址的页面留空，由界面放入拍照结果
 */
public class MPC_ImagePagerAdapter extends PSI_ImagePagerAdapter {

	public MPC_ImagePagerAdapter(Context context, String[] images) {
		super(context, images);
	}
}
