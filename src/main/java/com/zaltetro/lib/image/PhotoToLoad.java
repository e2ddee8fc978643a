/*
 * Pairs an image url with the ImageView that should finally show it.
 */
package com.zaltetro.lib.image;

import android.widget.ImageView;

/**
 * 待加载的图片：url和显示它的ImageView
 */
class PhotoToLoad {

	final String url;
	final ImageView imageView;

	PhotoToLoad(ImageLoader imageLoader, String url, ImageView imageView) {
		this.url = url;
		this.imageView = imageView;
	}
}
