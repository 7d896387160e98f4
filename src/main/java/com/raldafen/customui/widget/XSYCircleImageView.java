/*
 * An ImageView that clips its drawing to the largest circle centred in the view. It can also
 * stroke a border around that circle, with the border width and colour taken from XML attributes.
 */
package com.raldafen.customui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.raldafen.customui.R;

/**
 * 圆形图片，带边框
 */
public class XSYCircleImageView extends ImageView {

	private final Path clipPath = new Path();
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int borderWidth;

	public XSYCircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.XSYCircleImageView);
		borderWidth = a.getDimensionPixelSize(R.styleable.XSYCircleImageView_border_width_ci, 0);
		int borderColor = a.getColor(R.styleable.XSYCircleImageView_border_color_ci, Color.BLACK);
		a.recycle();
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(borderWidth);
		borderPaint.setColor(borderColor);
	}

	public void setBorderColor(int color) {
		borderPaint.setColor(color);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float radius = Math.min(cx, cy);
		clipPath.reset();
		clipPath.addCircle(cx, cy, radius, Path.Direction.CW);
		// The clip is saved and restored so that it applies only to the image drawn by
		// super.onDraw; the border is painted after the restore.
		canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restore();
		if (borderWidth > 0) {
			// A stroke is centred on its path, so the radius is cut by half the width to keep the
			// border inside the circle. For example, a 100×80 view with a 4px border has radius 40
			// and a stroke spanning 36 to 40.
			canvas.drawCircle(cx, cy, radius - borderWidth / 2f, borderPaint);
		}
	}
}
