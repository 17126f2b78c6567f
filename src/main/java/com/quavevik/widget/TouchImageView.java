/*
 * An ImageView that follows two-finger pinches through a ScaleGestureDetector. It keeps one
 * cumulative scale factor and applies it to the view's scaleX and scaleY.
 */
package com.quavevik.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * TouchImageView : a page image that can be zoomed with two fingers, between 1 and 4 times.
 *
 */
public class TouchImageView extends ImageView {
	private float scale = 1f;
	private final ScaleGestureDetector scaleDetector;

	public TouchImageView(Context context) {
		super(context);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// The factor is cumulative and clamped to the range 1 to 4: at 3, a pinch step of
				// 1.5 would give 4.5, which is held at 4. Scaling happens about the view's pivot,
				// which by default is its centre.
				scale = Math.max(1f, Math.min(4f, scale * detector.getScaleFactor()));
				setScaleX(scale);
				setScaleY(scale);
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every event goes to the scale detector first, so the detector sees the full pointer
		// sequence.
		scaleDetector.onTouchEvent(event);
		// A single finger is left to the pager, which turns the pages.
		return event.getPointerCount() > 1 || super.onTouchEvent(event);
	}
}
