package com.zaltetro.lib.a.a;

import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

import java.io.File;

/**
 * 富文本中的网络图片：先显示占位Drawable，下载完成后刷新TextView
 */
class h implements Html.ImageGetter {

	// 图片保存目录
	final String a;
	final TextView b;

	h(String saveDir, TextView textView) {
		this.a = saveDir;
		this.b = textView;
	}

	public Drawable getDrawable(String source) {
		j drawable = new j();
		String savePath = a + File.separator + source.hashCode();
		// 以String[]传入，ImageDownloadTask按String[]取参数
		new ImageDownloadTask(this, drawable).execute((Object[]) new String[] { savePath, source });
		return drawable;
	}
}
