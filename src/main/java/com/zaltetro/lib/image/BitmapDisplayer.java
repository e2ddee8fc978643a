/*
 * Runs on the UI thread once a bitmap has loaded. It puts the bitmap into the target ImageView
 * only if that view still belongs to this request; otherwise the bitmap is dropped.
 */
package com.zaltetro.lib.image;

import android.graphics.Bitmap;

/**
 * 在UI线程中把加载好的图片设置到ImageView
 */
class BitmapDisplayer implements Runnable {

	final ImageLoader imageLoader;
	private Bitmap bitmap;
	private PhotoToLoad photoToLoad;

	BitmapDisplayer(ImageLoader imageLoader, Bitmap bitmap, PhotoToLoad photoToLoad) {
		this.imageLoader = imageLoader;
		this.bitmap = bitmap;
		this.photoToLoad = photoToLoad;
	}

	public void run() {
		// ImageView已被复用显示其它图片
		if (imageLoader.imageViewReused(photoToLoad)) {
			return;
		}
		// A null bitmap leaves whatever the view already shows.
		if (bitmap != null) {
			photoToLoad.imageView.setImageBitmap(bitmap);
		}
	}
}
