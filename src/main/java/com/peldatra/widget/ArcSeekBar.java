/*
 * Draws a draggable marker bitmap along an elliptical arc and keeps three linked values in step:
 * an angle from 0 to middleAngle degrees measured from startAngle, a percent, and an integer
 * progress up to maxProgress. onMeasure fixes the centre and the start point, touch events turn
 * finger positions into an angle through moved and setAngle, and onDraw places the marker from
 * that angle. setAngle and setProgress call each other, and the CALLED_FROM_ANGLE flag keeps that
 * from looping. Progress listeners hear every change, while the seek listener is told only when
 * the finger lifts.
 */
package com.peldatra.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.peldatra.utils.LogUtil;
import com.peldatra.wificontroller.R;

public class ArcSeekBar extends View {
	private Context mContext;
	/**
	 * Current sweep in whole degrees past startAngle; moved clamps it to 0..middleAngle.
	 */
	private int angle = 0;
	/**
	 * Degrees clockwise from the 3 o'clock direction where the arc begins, so an angle of 0 sits
	 * 15 degrees below the horizontal.
	 */
	private  int startAngle =15;
	private  int middleAngle =150;// 1/2圆弧角度
	private int barWidth = 100; // 进度条宽度
	private int offsetWidth = 20;// 圆各点偏移大小
	private  int maxProgress =100;// 最大进度
	private int progress = 0;
	private int progressPercent; // 进度百分比
	// 根据大小设备大小控制滑块滚动支持(默认为 3)
	private float adjustmentFactor = 3.0f;
	/**
	 * True between a touch down or move and the matching up, and it selects which bitmap
	 * drawMarkerAtProgress paints.
	 */
	private boolean IS_PRESSED = false;
	/**
	 * Set by setAngle just before it calls setProgress, so setProgress stores the value without
	 * working an angle back out of it; setProgress always resets it.
	 */
	private boolean CALLED_FROM_ANGLE = false;
	private Paint innerColor = new Paint();
	private Paint circleColor = new Paint();
	private Paint circleRing = new Paint();
	private RectF rect = new RectF();// 矩形
	/**
	 * Both bitmaps are decoded from the same drawable, and drawing and the offset getters
	 * dereference them without a null check.
	 */
	private Bitmap progressMark;
	private Bitmap progressMarkPressed;
	private OnArcSeekChangeListener mListener;
	private OnArcSeekProgressChangeListener mListenerProgress;
	private float dx;
	private float dy;
	/**
	 * Starts at the arc's start point and then follows the raw touch position.
	 */
	private float markPointX;// 拖动点的坐标
	private float markPointY;
	private float startPointX;// 起始点的坐标
	private float startPointY;
	/**
	 * View centre, which is also used as the horizontal and vertical radii of the arc the marker
	 * follows.
	 */
	private float cx;
	private float cy;
	private float outerRadius;// 圆半径
	private float innerRadius;// 内圆半径
	private int width;
	private int height;
	private float left;// 矩形左上角的点的横坐标
	private float right;
	private float top;
	private float bottom;

	public ArcSeekBar(Context context) {
		super(context);
		this.mContext = context;
		Log.d("debug", "ArcSeekBar(Context context)");
		initDrawable();
	}

	public ArcSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		Log.d("debug", "ArcSeekBar(Context context, AttributeSet attrs)");
		initDrawable();
	}

	public ArcSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		Log.d("debug", "ArcSeekBar(Context context, AttributeSet attrs, int defStyle)");
		initDrawable();
	}

	/**
	 * Calls clear first so that running this again recycles the previous bitmaps before decoding
	 * new ones.
	 */
	public void initDrawable() {
		clear();
		Log.d("debug", "initDrawable()");
		progressMark = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.select);
		progressMarkPressed = BitmapFactory.decodeResource(
				mContext.getResources(), R.drawable.select);		
	}

	/**
	 * After this both bitmaps are null, so initDrawable must run again before the view draws or
	 * measures offsets.
	 */
	public void clear() {
		Log.d("debug", "clear()");
		if (progressMark != null && !progressMark.isRecycled()) {
			progressMark.recycle();
		}
		progressMark = null;
		if (progressMarkPressed != null && !progressMarkPressed.isRecycled()) {
			progressMarkPressed.recycle();
		}
		progressMarkPressed = null;
		System.gc();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		Log.d("debug", "onMeasure(int widthMeasureSpec, int heightMeasureSpec)");
		// The offset trims the usable size; for example, a 440 by 400 view gives width 420, height
		// 380, min 380, outerRadius 190 and the centre at 220,200.
		width = getMeasuredWidth()-offsetWidth;
		height = getMeasuredHeight() - offsetWidth;
		int min = (width > height) ? height : width;
		cx = getMeasuredWidth() / 2;
		cy = getMeasuredHeight() / 2;
		outerRadius = min / 2;
		innerRadius = outerRadius - barWidth;
		// 圆弧外接矩形的左上角
		left = cx - outerRadius;
		// 表示右下角
		right = cx + outerRadius;
		top = cy - outerRadius;
		bottom = cy + outerRadius;
		// The arc is an ellipse with radii cx and cy rather than outerRadius; with cx 220 and cos
		// 15 degrees about 0.966, startPointX is about 432.5.
		startPointX = (float) (cx + cx * Math.cos(startAngle * Math.PI / 180));
		startPointY = (float) (cy + cy * Math.sin(startAngle * Math.PI / 180));
		LogUtil.printInfo(Float.toString(startPointX));
		LogUtil.printInfo(Float.toString(startPointY));
		markPointX = startPointX - offsetWidth;
		markPointY = startPointY;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Log.d("debug", "onDraw");
		// These values are computed first, and drawMarkerAtProgress then assigns dx and dy again
		// from the current angle.
		dx = getXFromAngle();
		dy = getYFromAngle();
		drawMarkerAtProgress(canvas);
		super.onDraw(canvas);
	}

	public void drawMarkerAtProgress(Canvas canvas) {
		Log.d("debug", "drawMarkerAtProgress(Canvas canvas)");
		// Past half the arc (angle above 75) the marker is nudged right by a quarter of its width,
		// otherwise left by a fifth; the integer division drops any fraction of a pixel.
		if(angle>middleAngle/2){		
			dx = (float) (cx + cx * Math.cos((startAngle +angle)
				* Math.PI / 180)) - offsetWidth+progressMark.getWidth()/4;
		}else{
			dx = (float) (cx + cx * Math.cos((startAngle +angle)
					* Math.PI / 180)) - offsetWidth-progressMark.getWidth()/5;
		}
		// The vertical position is lifted by half the bitmap height so the bitmap is centred on
		// the arc point.
		dy = (float) (cy + cy * Math.sin((startAngle +angle)
				* Math.PI / 180))- offsetWidth-progressMark.getHeight()/2;
		if (IS_PRESSED) {			
			canvas.drawBitmap(progressMarkPressed, dx, dy, null);
		} else {
			canvas.drawBitmap(progressMark, dx, dy, null);
		}
	}

	public float getXFromAngle() {
		Log.d("debug", "getXFromAngle()");
		int progressMarkW = progressMark.getWidth();
		int progressMarkPressedW = progressMarkPressed.getWidth();
		// The wider of the two bitmaps is used so the offset does not jump when the pressed image
		// is swapped in.
		int offsetX = (progressMarkW > progressMarkPressedW) ? progressMarkW
				: progressMarkPressedW;
		float x = markPointX - (offsetX / 2);
		return x;
	}

	public float getYFromAngle() {
		Log.d("debug", "getYFromAngle()");
		int progressMarkH = progressMark.getHeight();
		int progressMarkPressedH = progressMarkPressed.getHeight();
		int offsetY = (progressMarkH > progressMarkPressedH) ? progressMarkH
				: progressMarkPressedH;
		float y = markPointY - (offsetY / 2);
		return y;
	}

	public int getAngle() {
		Log.d("debug", "getAngle");
		return angle;
	}

	/**
	 * set angle to progress
	 * @param angle
	 */
	public void setAngle(int angle) {
		Log.d("debug", "setAngle(int angle)");
		this.angle = angle;
		// set Progress Percent
		float p = (float) this.angle / middleAngle * 100f;
		// progress
		float progress = (p / 100f) * this.getMaxProgress();
		this.setProgressPercent(Math.round(p));
		// Must be set before setProgress, or that call would convert the progress back into an
		// angle and call setAngle again.
		CALLED_FROM_ANGLE = true;
		this.setProgress(Math.round(progress));
	}

	public void setSeekBarChangeListener(OnArcSeekChangeListener listener) {
		Log.d("debug", "setSeekBarChangeListener(OnArcSeekChangeListener listener)");
		mListener = listener;
	}

	public void setSeekBarProgressChangeListener(
			OnArcSeekProgressChangeListener listener) {
		Log.d("debug", "setSeekBarProgressChangeListener(OnArcSeekProgressChangeListener listener)");
		mListenerProgress = listener;
	}

	public OnArcSeekProgressChangeListener getSeekBarProgressChangeListener() {
		Log.d("debug", "OnArcSeekProgressChangeListener getSeekBarProgressChangeListener()");
		return mListenerProgress;
	}

	public OnArcSeekChangeListener getSeekBarChangeListener() {
		Log.d("debug", "getSeekBarChangeListener");
		return mListener;
	}

	public int getBarWidth() {
		Log.d("debug", "getBarWidth()");
		return barWidth;
	}

	public void setBarWidth(int width) {
		Log.d("debug", "setBarWidth(int barWidth)");
		barWidth = width;
	}

	public int getMaxProgress() {
		Log.d("debug", "getMaxProgress()");
		return maxProgress;
	}

	public void setMaxProgress(int maxProgress) {
		Log.d("debug", "setMaxProgress(int maxProgress)");
		this.maxProgress = maxProgress;
	}

	public int getProgress() {
		Log.d("debug", "getProgress()");
		return progress;
	}

	/**
	 * maxProgress must not be 0, because the integer division would throw.
	 */
	public void setProgress(int progress) {
		Log.d("debug", "setProgress(int progress)");
		// Listeners fire only on a real change, but the flag below is cleared either way.
		if (this.progress != progress) {
			this.progress = progress;
			if (!CALLED_FROM_ANGLE) {
				// Integer arithmetic: progress 33 of 100 gives 33 percent and angle 150*33/100 =
				// 49; setAngle(49) rounds back to progress 33, so the nested call sees no change
				// and does not notify.
				int newPercent = (this.progress * 100) / maxProgress;
				int newAngle = (middleAngle * newPercent) / 100;
				this.setAngle(newAngle);
				// Replaces the rounded percent that setAngle just stored with the integer percent
				// worked out here.
				this.setProgressPercent(newPercent);
			}
			if (mListenerProgress != null) {
				mListenerProgress.onProgressChange(this, this.getProgress());
			}
		}
		CALLED_FROM_ANGLE = false;

	}

	public int getProgressPercent() {
		Log.d("debug", "getProgressPercent()");
		return progressPercent;
	}

	public void setProgressPercent(int progressPercent) {
		Log.d("debug", "setProgressPercent(int progressPercent)");
		this.progressPercent = progressPercent;
	}

	public void setRingBackgroundColor(int color) {
		Log.d("debug", "setRingBackgroundColor(int color)");
		circleRing.setColor(color);
	}

	public void setBackGroundColor(int color) {
		Log.d("debug", "setBackGroundColor(int color)");
		innerColor.setColor(color);
	}

	public void setProgressColor(int color) {
		Log.d("debug", "setProgressColor(int color)");		
		circleColor.setColor(color);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Log.d("debug", "onTouchEvent(MotionEvent event)");
		// DOWN and MOVE both drag the marker, and UP releases it and reports the final progress.
		float mx = event.getX();
		float my = event.getY();
		boolean up = false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			up = false;
			moved(mx, my, up);
			break;
		case MotionEvent.ACTION_MOVE:
			up = false;
			moved(mx, my, up);
			break;
		case MotionEvent.ACTION_UP:
			up = true;
			moved(mx, my, up);
			if (mListener != null) {
				mListener.onProgressChange(this,
						this.getProgress());
			}
			break;
		}
		// Always consuming the event keeps the MOVE and UP events of the gesture coming to this
		// view.
		return true;
	}

	private void moved(float x, float y, boolean up) {
		Log.d("debug", "moved(float x, float y, boolean up)");
		float distance = (float) Math.sqrt(Math.pow((x - cx), 2)
				+ Math.pow((y - cy), 2));
		if (!up) {
			IS_PRESSED = true;
			markPointX = x;
			markPointY = y;
			// atan2(x - cx, cy - y) measures clockwise from 12 o'clock; subtracting 90 and
			// startAngle moves the zero to the arc start, and adding 360 before the modulo keeps
			// the result in 0..360. A touch straight below the centre gives 180 - 90 - 15 = 75,
			// which is half the arc.
			float sweep = (float) (Math.toDegrees(Math.atan2(x - cx, cy - y))
					- 90 - startAngle + 360) % 360;
			if (sweep < 0) {
				sweep += 2 * Math.PI;
			}
			// 将角度限制在圆弧范围内
			if ((sweep < 0) || (sweep > 335)) {
				sweep = 0;
			} else if (sweep > middleAngle) {
				sweep = middleAngle;
			}
			// Updates the angle, percent and progress, and notifies progress listeners, before the
			// redraw is requested.
			this.setAngle(Math.round(sweep));
			invalidate();
		} else {
			// Only swaps back to the normal bitmap; the angle stays where the last move left it.
			IS_PRESSED = false;
			invalidate();
		}
	}

	public float getAdjustmentFactor() {
		Log.d("debug", "getAdjustmentFactor");
		return adjustmentFactor;
	}

	/**
	 * 
	 * @param adjustmentFactor
	 *            根据大小设备大小控制滑块滚动支持(默认为 3)
	 */
	public void setAdjustmentFactor(float adjustmentFactor) {
		Log.d("debug", "setAdjustmentFactor");
		this.adjustmentFactor = adjustmentFactor;
	}

	public interface OnArcSeekChangeListener {
		/**
		 * Notification that the progress level has changed.
		 * 
		 * @param circularSeekBar
		 *            The SeekBar whose progress has changed
		 * @param progress
		 *            The current progress
		 */
		void onProgressChange(ArcSeekBar circularSeekBar, int progress);
	}

	public interface OnArcSeekProgressChangeListener {
		/**
		 * Notification that the progress level has changed.
		 * 
		 * @param circularSeekBar
		 *            The SeekBar whose progress has changed
		 * @param progress
		 *            The current progress
		 */
		void onProgressChange(ArcSeekBar circularSeekBar, int progress);
	}
}
