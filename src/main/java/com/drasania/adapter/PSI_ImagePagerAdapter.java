/*
 * Backs a ViewPager that shows one image per entry of a string array. Each page is inflated from a
 * layout. A non-empty entry is loaded into the page's ImageView by the shared ImageLoader, with a
 * spinner shown while it loads. A null or empty entry leaves the page blank, and each page view is
 * tagged with its position so its screen can find it.
 */
package com.drasania.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.drasania.psicore.R;

/**
 * 门店图片浏览：每页一张图片，没有地址的页面留空，由界面放入拍照结果
 */
public class PSI_ImagePagerAdapter extends PagerAdapter {
	/**
	 * Page sources, one per page: the array length is the page count, and a null or empty entry
	 * means a page with no image.
	 */
	private String[] images;
	private LayoutInflater inflater;
	private DisplayImageOptions options;

	public PSI_ImagePagerAdapter(Context context, String[] images) {
		this.images = images;
		inflater = LayoutInflater.from(context);
		// Memory and disk caching let a page swiped back into view reload without fetching again;
		// RGB_565 uses two bytes per pixel instead of four.
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		return images.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View imageLayout = inflater.inflate(R.layout.psi_imagepager_item, container, false);
		ImageView imageView = (ImageView) imageLayout.findViewById(R.id.psi_image);
		final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);
		// Hidden until the loader reports a start, so a blank page never shows the spinner.
		spinner.setVisibility(View.GONE);

		String url = images[position];
		if (url != null && !url.equals("")) {
			if (!url.contains("://")) {
				url = "file://" + url;
			}
			ImageLoader.getInstance().displayImage(url, imageView, options, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					spinner.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					spinner.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					spinner.setVisibility(View.GONE);
				}
			});
		}
		imageLayout.setTag(position); // the page's position, by which its screen finds the page shown
		container.addView(imageLayout);
		return imageLayout;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
