// Stand-in for the android-pdfview library's OnPageChangeListener: told the page (from 1) and page count whenever PDFView shows a page.
package com.joanzapata.pdfview.listener;

public interface OnPageChangeListener {
	public void onPageChanged(int page, int pageCount);
}
