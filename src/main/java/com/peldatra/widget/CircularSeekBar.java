/*
 * Draws a grey ring, a coloured arc from 12 o'clock, and a marker bitmap at the arc's end, and
 * turns touches into progress. onSizeChanged fixes the centre and radius that both onDraw and the
 * touch maths use. A touch sets the drawn angle and the progress together; there is no progress
 * setter, so the value follows touches only. The listener hears only when the rounded progress
 * changes.
 */
package com.peldatra.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.peldatra.wificontroller.R;

/**
 * A ring that the user drags, with a marker bitmap at the progress. The angle runs clockwise from
 * 12 o'clock, and the progress is its share of the whole circle times maxProgress.
 */
public class CircularSeekBar extends View {
	private int angle = 0;
	/**
	 * Also the stroke width of both paints and the inset of the radius, so the stroke stays inside
	 * the view.
	 */
	private int barWidth = 20;// 圆环宽度
	private int maxProgress = 100;// 最大进度
	private int progress = 0;
	private Paint circleRing;
	private Paint circleColor;
	private RectF rect = new RectF();
	private Bitmap progressMark;
	private OnSeekChangeListener mListener;
	private float cx;
	private float cy;
	private float radius;

	public CircularSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		circleRing = new Paint(Paint.ANTI_ALIAS_FLAG);
		circleRing.setStyle(Paint.Style.STROKE);
		circleRing.setStrokeWidth(barWidth);
		circleRing.setColor(getResources().getColor(R.color.progress_gray));
		circleColor = new Paint(circleRing);
		circleColor.setColor(getResources().getColor(R.color.seek_arc_progress));
		progressMark = BitmapFactory.decodeResource(getResources(), R.drawable.vernier);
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
		cx = w / 2f;
		cy = h / 2f;
		// On a 400 by 300 view: cx 200, cy 150, radius 150 - 20 = 130. The stroke, centred on the
		// radius, reaches 140 and stays inside.
		radius = Math.min(cx, cy) - barWidth;
		rect.set(cx - radius, cy - radius, cx + radius, cy + radius);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawCircle(cx, cy, radius, circleRing);
		// drawArc counts from 3 o'clock, the ring from 12.
		canvas.drawArc(rect, -90, angle, false, circleColor);
		// The same shift as the arc: angle 0 gives a = -90 degrees, which puts the marker at (cx,
		// cy - radius), the top. Half the bitmap's size is subtracted to centre it on that point.
		double a = Math.toRadians(angle - 90);
		canvas.drawBitmap(progressMark,
				(float) (cx + radius * Math.cos(a)) - progressMark.getWidth() / 2,
				(float) (cy + radius * Math.sin(a)) - progressMark.getHeight() / 2, null);
		super.onDraw(canvas);
	}

	public void setMaxProgress(int maxProgress) {
		this.maxProgress = maxProgress;
	}

	public void setSeekBarChangeListener(OnSeekChangeListener listener) {
		mListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only down and move change the value; returning true for every action keeps the rest of
		// the gesture coming to this view.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Keeps a scrolling parent from taking the drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			moved(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			moved(event.getX(), event.getY());
			break;
		}
		return true;
	}

	private void moved(float x, float y) {
		// atan2(x - cx, cy - y) is 0 at 12 o'clock and grows clockwise: a touch right of the
		// centre gives 90, a quarter of maxProgress.
		float degrees = (float) (Math.toDegrees(Math.atan2(x - cx, cy - y)) + 360) % 360;
		// Left of the centre, atan2 gives -90, which + 360 and % 360 turn into 270. angle and
		// progress are rounded separately: with maxProgress 100, 270 degrees gives 75.
		angle = Math.round(degrees);
		int newProgress = Math.round(degrees / 360 * maxProgress);
		// A move inside one progress step changes only the angle: the listener gets no call, but
		// the ring still redraws.
		if (newProgress != progress) {
			progress = newProgress;
			mListener.onProgressChange(this, progress);
		}
		invalidate();
	}

	public interface OnSeekChangeListener {
		/**
		 * Notification that the progress level has changed.
		 */
		void onProgressChange(CircularSeekBar view, int newProgress);
	}
}
