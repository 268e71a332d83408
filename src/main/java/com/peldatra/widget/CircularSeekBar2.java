/*
 * The same ring as CircularSeekBar, with a listener that receives the view typed as
 * CircularSeekBar2.
 */
package com.peldatra.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * CircularSeekBar with a listener of its own type.
 */
public class CircularSeekBar2 extends CircularSeekBar {

	public CircularSeekBar2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Overloads the base setter rather than overriding it, because the parameter type differs. It
	 * wraps the listener in a base-class one that forwards each change together with this view.
	 */
	public void setSeekBarChangeListener(final OnSeekChangeListener listener) {
		super.setSeekBarChangeListener(new CircularSeekBar.OnSeekChangeListener() {
			@Override
			public void onProgressChange(CircularSeekBar view, int newProgress) {
				listener.onProgressChange(CircularSeekBar2.this, newProgress);
			}
		});
	}

	public interface OnSeekChangeListener {
		/**
		 * Notification that the progress level has changed.
		 */
		void onProgressChange(CircularSeekBar2 view, int newProgress);
	}
}
