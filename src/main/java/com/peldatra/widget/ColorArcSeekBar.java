/*
 * A display-only arc: it handles no touches, so its progress changes only through setProgress,
 * which stores the value and redraws. onSizeChanged fixes the drawing rectangle. onDraw paints the
 * whole arc grey, paints the share progress/maxProgress of it in colour on top, and centres the
 * marker bitmap on the coloured end.
 */
package com.peldatra.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.peldatra.wificontroller.R;

/**
 * Shows a progress on the same arc as ArcSeekBar, from startAngle degrees clockwise from 3 o'clock
 * over sweepAngle degrees of the view's oval: up to the progress in colour, with the marker bitmap
 * at its end.
 */
public class ColorArcSeekBar extends View {
	/**
	 * The arc runs from 15 to 165 degrees, so it passes under the centre and its middle, 90, is
	 * straight below.
	 */
	private int startAngle = 15;
	private int sweepAngle = 150;
	private int barWidth = 20;
	private int maxProgress = 100;
	private int progress = 0;
	private Paint arcRing;
	private Paint arcColor;
	private RectF rect = new RectF();
	private Bitmap progressMark;

	public ColorArcSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		arcRing = new Paint(Paint.ANTI_ALIAS_FLAG);
		arcRing.setStyle(Paint.Style.STROKE);
		arcRing.setStrokeWidth(barWidth);
		arcRing.setColor(getResources().getColor(R.color.progress_gray));
		arcColor = new Paint(arcRing);
		arcColor.setColor(getResources().getColor(R.color.seek_arc_progress));
		progressMark = BitmapFactory.decodeResource(getResources(), R.drawable.select);
	}

	/**
	 * After this call the bitmap is null. Nothing may draw after it.
	 */
	public void clear() {
		if (progressMark != null && !progressMark.isRecycled()) {
			progressMark.recycle();
		}
		progressMark = null;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Inset by barWidth on each side: a 400 by 300 view gives an oval from (20, 20) to (380,
		// 280), which is an ellipse whenever the view is not square.
		rect.set(barWidth, barWidth, w - barWidth, h - barWidth);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The float cast keeps fractions: progress 16 of 31 colours 150 * 16 / 31, about 77.4
		// degrees.
		float sweep = (float) sweepAngle * progress / maxProgress;
		canvas.drawArc(rect, startAngle, sweepAngle, false, arcRing);
		canvas.drawArc(rect, startAngle, sweep, false, arcColor);
		double a = Math.toRadians(startAngle + sweep);
		// Half the width and half the height act as separate radii, so the marker follows the
		// oval.
		canvas.drawBitmap(progressMark,
				(float) (rect.centerX() + rect.width() / 2 * Math.cos(a)) - progressMark.getWidth() / 2,
				(float) (rect.centerY() + rect.height() / 2 * Math.sin(a)) - progressMark.getHeight() / 2,
				null);
		super.onDraw(canvas);
	}

	public void setMaxProgress(int maxProgress) {
		this.maxProgress = maxProgress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}
}
