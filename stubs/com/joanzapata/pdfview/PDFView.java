// Stand-in for the android-pdfview library's PDFView: no PDF renderer here; a plain View that counts the pages of the file, keeps the current page and reports page changes; a horizontal swipe turns the page.
package com.joanzapata.pdfview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.joanzapata.pdfview.listener.OnPageChangeListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Nothing is drawn: the page count comes from scanning the file's bytes, and only the current page
 * number and the listener change as pages are turned.
 */
public class PDFView extends View {

	// 页面对象 "/Type /Page"（不含 "/Pages"）
	private static final Pattern PAGE_OBJECT = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");

	private final GestureDetector mGestureDetector;
	private OnPageChangeListener mOnPageChangeListener;
	private int mPageCount;
	// 当前页，从0开始
	private int mCurrentPage;

	public PDFView(Context context, AttributeSet set) {
		super(context, set);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (Math.abs(velocityX) <= Math.abs(velocityY)) {
					return false;
				}
				// 向左滑到下一页，向右滑到上一页（jumpTo从1开始计页）
				jumpTo(velocityX < 0 ? mCurrentPage + 2 : mCurrentPage);
				return true;
			}
		});
	}

	public Configurator fromFile(File file) {
		return new Configurator(file);
	}

	/**
	 * 跳到第page页（从1开始）
	 */
	public void jumpTo(int page) {
		mCurrentPage = Math.max(0, Math.min(page - 1, mPageCount - 1));
		invalidate();
		if (mOnPageChangeListener != null) {
			mOnPageChangeListener.onPageChanged(mCurrentPage + 1, mPageCount);
		}
	}

	public int getCurrentPage() {
		return mCurrentPage;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);
	}

	/**
	 * The count comes from regex matches on raw lines, not from a PDF parser. Page objects inside
	 * compressed streams are not found, and an IOException leaves whatever was counted before it.
	 */
	private static int countPages(File file) {
		int count = 0;
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "ISO-8859-1"));
			String line;
			while ((line = reader.readLine()) != null) {
				Matcher m = PAGE_OBJECT.matcher(line);
				while (m.find()) {
					count++;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return count;
	}

	public class Configurator {
		private final File file;
		private int defaultPage = 1;
		private OnPageChangeListener onPageChangeListener;

		private Configurator(File file) {
			this.file = file;
		}

		public Configurator defaultPage(int defaultPage) {
			this.defaultPage = defaultPage;
			return this;
		}

		public Configurator onPageChange(OnPageChangeListener onPageChangeListener) {
			this.onPageChangeListener = onPageChangeListener;
			return this;
		}

		public void load() {
			mOnPageChangeListener = onPageChangeListener;
			mPageCount = countPages(file);
			jumpTo(defaultPage);
		}
	}
}
