package com.zaltetro.lib.image;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * 占位Drawable：图片下载完成后再设置实际内容
 */
class UrlDrawable extends Drawable {

	private Drawable drawable;

	void setDrawable(Drawable drawable) {
		// 下载失败时返回的就是占位Drawable本身
		if (drawable == this) {
			return;
		}
		this.drawable = drawable;
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		// Copying the inner bounds makes this drawable report the image's size, so the next layout
		// of the text reserves room for it.
		setBounds(drawable.getBounds());
	}

	@Override
	public void draw(Canvas canvas) {
		if (drawable != null) {
			drawable.draw(canvas);
		}
	}

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	}

	@Override
	public int getOpacity() {
		// Reported as translucent, since the content may be empty or unknown.
		return PixelFormat.TRANSLUCENT;
	}
}
