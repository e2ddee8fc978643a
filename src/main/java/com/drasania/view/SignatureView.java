/*
 * Captures a handwritten signature as one Path built from touch events, optionally drawn over an
 * earlier bitmap that is stretched to fill the view. Each touch event extends the path and
 * invalidates the view. onDraw paints the background bitmap and then the path. getSignatureBytes
 * renders the same drawing onto white and encodes it as JPEG, and clearSign discards both the path
 * and the background bitmap.
 */
package com.drasania.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.ByteArrayOutputStream;

/**
 * 手写签名View：记录手指轨迹，可导出为jpg
 */
public class SignatureView extends View {

	private Paint paint;
	private Path path = new Path();
	// 已有签名（从文件读取）作为底图
	private Bitmap signbg;
	/**
	 * Holds the previous touch point, which serves as the control point of the next curve segment.
	 */
	private float lastX;
	private float lastY;

	public SignatureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
	}

	public void setSignbg(Bitmap bitmap) {
		this.signbg = bitmap;
		invalidate();
	}

	// 清除签名
	public void clearSign() {
		path.reset();
		signbg = null;
		invalidate();
	}

	// 白底jpg格式的签名内容
	public byte[] getSignatureBytes() {
		// Math.max avoids zero bitmap dimensions when the view has not been laid out yet.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// The white fill gives the exported strokes a white background instead of transparent
		// pixels.
		canvas.drawColor(Color.WHITE);
		draw(canvas);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		bitmap.recycle();
		return out.toByteArray();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (signbg != null) {
			// A null source rect takes the whole bitmap, which is scaled to the view's size
			// whatever its aspect ratio.
			canvas.drawBitmap(signbg, null, new Rect(0, 0, getWidth(), getHeight()), null);
		}
		canvas.drawPath(path, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			path.moveTo(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			// Curves through the previous point and ends midway between it and the current point;
			// for example, last (10,10) and now (20,30) end at (15,20), which rounds the corners.
			path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
			break;
		case MotionEvent.ACTION_UP:
			path.lineTo(x, y);
			break;
		default:
			// Other actions, such as cancel, are not consumed and leave lastX and lastY unchanged.
			return false;
		}
		lastX = x;
		lastY = y;
		invalidate();
		return true;
	}
}
