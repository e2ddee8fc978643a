/*
 * A ListView that measures itself tall enough for every row, so that an enclosing scroll container
 * does the scrolling instead of the list.
 */
package com.drasania.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 嵌在ScrollView中的ListView，一次显示全部行
 */
public class SVListView extends ListView {

	public SVListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with a huge limit lets ListView size itself to the sum of its rows; shifting
		// right by 2 keeps the value within the bits MeasureSpec uses for size.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
