/*
 * Supplies Html with drawables for image sources. Each call returns an empty placeholder at once
 * and starts an ImageDownloadTask that saves the source under saveDir and fills in the
 * placeholder.
 */
package com.zaltetro.lib.image;

import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

import java.io.File;

/**
 * 富文本中的网络图片：先显示占位Drawable，下载完成后刷新TextView
 */
class UrlImageGetter implements Html.ImageGetter {

	// 图片保存目录
	final String saveDir;
	final TextView textView;

	UrlImageGetter(String saveDir, TextView textView) {
		this.saveDir = saveDir;
		this.textView = textView;
	}

	public Drawable getDrawable(String source) {
		UrlDrawable drawable = new UrlDrawable();
		// The local file name is the source's hashCode under saveDir.
		String savePath = saveDir + File.separator + source.hashCode();
		// 以String[]传入，ImageDownloadTask按String[]取参数
		new ImageDownloadTask(this, drawable).execute((Object[]) new String[] { savePath, source });
		return drawable;
	}
}
