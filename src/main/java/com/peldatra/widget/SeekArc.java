/*
 * Reads max, start and sweep from layout attributes and draws the arc grey, its progress share in
 * colour, and a round thumb at the coloured end. onSizeChanged fixes the centre and radius that
 * drawing and touch both use. Progress from setProgress and from touches both pass through
 * updateProgress, which stores it, tells the listener with fromUser false or true, and redraws.
 * Unlike CircularSeekBar, it reports every touch event, whether or not the value changed.
 */
package com.peldatra.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.peldatra.wificontroller.R;

/**
 * An arc that the user drags, from startAngle clockwise over sweepAngle degrees, counted from
 * 12 o'clock; progress 0..max along it. Its attributes are R.styleable.SeekArc's (max,
 * startAngle, sweepAngle).
 */
public class SeekArc extends View {
	private int mMax = 100;
	private int mProgress = 0;
	private int mStartAngle = 0;
	private int mSweepAngle = 360;
	private int mArcWidth = 20;
	private Paint mArcPaint;
	private Paint mProgressPaint;
	private RectF mArcRect = new RectF();
	private float cx;
	private float cy;
	private float radius;
	private OnSeekArcChangeListener mOnSeekArcChangeListener;

	public SeekArc(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SeekArc);
		// An attribute that the layout leaves out keeps the field's default above.
		mMax = a.getInteger(R.styleable.SeekArc_max, mMax);
		mStartAngle = a.getInteger(R.styleable.SeekArc_startAngle, mStartAngle);
		mSweepAngle = a.getInteger(R.styleable.SeekArc_sweepAngle, mSweepAngle);
		a.recycle();
		mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mArcPaint.setStyle(Paint.Style.STROKE);
		mArcPaint.setStrokeWidth(mArcWidth);
		mArcPaint.setColor(getResources().getColor(R.color.progress_gray));
		mProgressPaint = new Paint(mArcPaint);
		mProgressPaint.setColor(getResources().getColor(R.color.seek_arc_progress));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		cx = w / 2f;
		cy = h / 2f;
		radius = Math.min(cx, cy) - mArcWidth;
		mArcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// drawArc counts from 3 o'clock, the arc from 12.
		float sweep = (float) mSweepAngle * mProgress / mMax;
		// The full arc is drawn first so that the coloured part lies on top. With start 210 and
		// sweep 300, the gap lies between 150 and 210 degrees from 12 o'clock, centred at the
		// bottom.
		canvas.drawArc(mArcRect, mStartAngle - 90, mSweepAngle, false, mArcPaint);
		canvas.drawArc(mArcRect, mStartAngle - 90, sweep, false, mProgressPaint);
		double thumb = Math.toRadians(mStartAngle - 90 + sweep);
		// The thumb's radius is half the stroke width, so the thumb is as wide as the arc.
		canvas.drawCircle((float) (cx + radius * Math.cos(thumb)),
				(float) (cy + radius * Math.sin(thumb)), mArcWidth / 2f, mProgressPaint);
		super.onDraw(canvas);
	}

	public void setProgress(int progress) {
		updateProgress(progress, false);
	}

	public void setOnSeekArcChangeListener(OnSeekArcChangeListener l) {
		mOnSeekArcChangeListener = l;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Keeps a scrolling parent from taking the drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			// Start is reported before the touch's first progress.
			mOnSeekArcChangeListener.onStartTrackingTouch(this);
			updateOnTouch(event);
			break;
		case MotionEvent.ACTION_MOVE:
			updateOnTouch(event);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mOnSeekArcChangeListener.onStopTrackingTouch(this);
			break;
		}
		return true;
	}

	/**
	 * atan2 gives -180 to 180 degrees, so for any start up to 360, adding 720 keeps the sum
	 * non-negative before % 360, whose result in Java takes the sign of its left side.
	 */
	private void updateOnTouch(MotionEvent event) {
		// 0 at 12 o'clock, clockwise, then counted from the arc's start.
		double angle = (Math.toDegrees(Math.atan2(event.getX() - cx, cy - event.getY()))
				+ 720 - mStartAngle) % 360;
		// A touch in the gap between the arc's ends moves nothing.
		if (angle <= mSweepAngle) {
			// With start 210, sweep 300 and max 31: a touch at the top gives 150 and round(15.5) =
			// 16; at the right, 240 and round(24.8) = 25; at the bottom, 330, which is past the
			// sweep and ignored.
			updateProgress((int) Math.round(mMax * angle / mSweepAngle), true);
		}
	}

	/**
	 * No clamping and no change check: setProgress values go in as given, and the listener hears
	 * every call.
	 */
	private void updateProgress(int progress, boolean fromUser) {
		mProgress = progress;
		if (mOnSeekArcChangeListener != null) {
			mOnSeekArcChangeListener.onProgressChanged(this, progress, fromUser);
		}
		invalidate();
	}

	public interface OnSeekArcChangeListener {
		void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser);

		void onStartTrackingTouch(SeekArc seekArc);

		void onStopTrackingTouch(SeekArc seekArc);
	}
}
