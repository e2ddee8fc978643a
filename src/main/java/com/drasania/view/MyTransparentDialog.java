/*
 * Shows a waiting indicator: a spinner above a white message, inside a translucent black rounded
 * panel. The window's own background is made transparent, so only the panel is visible. The
 * constructor builds the view tree once, and the setMessage overloads only swap the label's text
 * afterwards.
 */
package com.drasania.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 透明背景的等待对话框：转圈 + 提示文字
 */
public class MyTransparentDialog extends Dialog {

	private TextView messageView;

	public MyTransparentDialog(Context context, String message) {
		super(context);
		// requestWindowFeature has to run before setContentView, which is why it comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		float density = context.getResources().getDisplayMetrics().density;
		int pad = (int) (16 * density);

		GradientDrawable bg = new GradientDrawable();
		bg.setColor(0xAA000000);
		bg.setCornerRadius(10 * density);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setPadding(pad, pad, pad, pad);
		layout.setBackgroundDrawable(bg);

		ProgressBar progressBar = new ProgressBar(context);
		layout.addView(progressBar);

		messageView = new TextView(context);
		messageView.setTextColor(Color.WHITE);
		messageView.setGravity(Gravity.CENTER);
		// The top padding is half the panel padding and separates the text from the spinner; at
		// density 2 the panel padding is 32px, so the gap is 16px.
		messageView.setPadding(0, pad / 2, 0, 0);
		layout.addView(messageView);

		setContentView(layout);
		// This runs last because messageView must already exist when setMessage is called.
		setMessage(message);
	}

	public void setMessage(String message) {
		messageView.setText(message);
	}

	public void setMessage(int resId) {
		messageView.setText(resId);
	}
}
