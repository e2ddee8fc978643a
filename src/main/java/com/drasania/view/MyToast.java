/*
 * Builds toasts with a custom view: a white 15sp label with padding over a translucent dark
 * rounded rectangle, in place of the platform's default toast layout. The resource-id overload
 * resolves the text and delegates, so both variants look the same.
 */
package com.drasania.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 统一样式的提示框：深色圆角背景，白色文字
 */
public class MyToast extends Toast {

	public MyToast(Context context) {
		super(context);
	}

	public static MyToast makeText(Context context, CharSequence text, int duration) {
		MyToast toast = new MyToast(context);
		// Sizes are given in dp and scaled by density; at density 2.0 this gives 32px horizontal
		// and 20px vertical padding.
		float density = context.getResources().getDisplayMetrics().density;
		int padH = (int) (16 * density);
		int padV = (int) (10 * density);

		GradientDrawable bg = new GradientDrawable();
		bg.setColor(0xCC333333);
		bg.setCornerRadius(8 * density);

		TextView tv = new TextView(context);
		tv.setText(text);
		tv.setTextColor(Color.WHITE);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		tv.setGravity(Gravity.CENTER);
		tv.setPadding(padH, padV, padH, padV);
		tv.setBackgroundDrawable(bg);

		toast.setView(tv);
		// Toast只支持短/长两种时长
		toast.setDuration(duration == LENGTH_SHORT ? LENGTH_SHORT : LENGTH_LONG);
		return toast;
	}

	public static MyToast makeText(Context context, int resId, int duration) {
		return makeText(context, context.getResources().getText(resId), duration);
	}
}
