package com.zaltetro.lib.a.a;

import android.widget.ImageView;

/**
 * 待加载的图片：url和显示它的ImageView
 */
class e {

	final String a;
	final ImageView b;

	e(ImageLoader imageLoader, String url, ImageView imageView) {
		this.a = url;
		this.b = imageView;
	}
}
