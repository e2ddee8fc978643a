package com.zaltetro.lib.a.a;

import android.graphics.Bitmap;

/**
 * 在UI线程中把加载好的图片设置到ImageView
 */
class d implements Runnable {

	final ImageLoader imageLoader;
	private Bitmap bitmap;
	private e photoToLoad;

	d(ImageLoader imageLoader, Bitmap bitmap, e photoToLoad) {
		this.imageLoader = imageLoader;
		this.bitmap = bitmap;
		this.photoToLoad = photoToLoad;
	}

	public void run() {
		// ImageView已被复用显示其它图片
		if (imageLoader.imageViewReused(photoToLoad)) {
			return;
		}
		if (bitmap != null) {
			photoToLoad.b.setImageBitmap(bitmap);
		}
	}
}
