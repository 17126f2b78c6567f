/*
 * Turns touches on one view into tap, double-tap, long-press and slide callbacks. The constructor
 * builds a GestureDetector and installs a touch listener on the view, replacing any listener the
 * view had. Nothing reaches the detector until setTouchListener supplies a listener with enabled
 * set to true. The sliding flag is shared: the detector's onScroll opens a slide with
 * onGestureBegin, and the touch listener closes it with onGestureEnd when the finger lifts.
 */
package com.quavevik.widget;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * CommonGestures : the taps and slides on a view, handed to a TouchListener. A vertical slide is
 * reported as the share of the view's height it travelled upwards, for the left, centre or right
 * third of the view where it started.
 *
 */
public class CommonGestures {
	private final View view;
	private TouchListener listener;
	private boolean enabled;
	/**
	 * True from the first scroll of a gesture until the ACTION_UP that follows it.
	 */
	private boolean sliding;
	private final GestureDetector detector;

	public interface TouchListener {
		void onGestureBegin(MotionEvent e);

		void onGestureEnd();

		void onRightSlide(float percent);

		void onLeftSlide(float percent);

		void onSingleTap();

		void onDoubleTap();

		void onLongPress();

		void onCenterSlide(float percent);
	}

	public CommonGestures(View view) {
		this.view = view;
		detector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Claiming the down event makes the detector keep following the gesture, so
				// scrolls, long presses and taps are reported.
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				// Fires only after the double-tap timeout passes with no second tap, so a double
				// tap never also produces a single tap.
				listener.onSingleTap();
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				listener.onDoubleTap();
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				listener.onLongPress();
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (!sliding) {
					sliding = true;
					listener.onGestureBegin(e1);
				}
				// Measured from the down event, not from the last step, so it is the total upward
				// travel. With height 1000, down at y 800 and the finger now at 600, the value is
				// 0.2. Moving downward gives negative values.
				float percent = (e1.getY() - e2.getY()) / CommonGestures.this.view.getHeight();
				float third = CommonGestures.this.view.getWidth() / 3f;
				// The third is chosen by where the finger went down, so a slide keeps the same
				// callback even if it crosses into another third. An x exactly on a boundary
				// counts as centre.
				if (e1.getX() < third) {
					listener.onLeftSlide(percent);
				} else if (e1.getX() > third * 2) {
					listener.onRightSlide(percent);
				} else {
					listener.onCenterSlide(percent);
				}
				return true;
			}
		});
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// When disabled, or before any listener is set, the event is left to the view. The
				// detector callbacks, which call listener without a null check, are then never
				// reached.
				if (!enabled || listener == null) {
					return false;
				}
				boolean handled = detector.onTouchEvent(event);
				// This check comes after the detector, so the final scroll is reported before
				// onGestureEnd.
				if (event.getAction() == MotionEvent.ACTION_UP && sliding) {
					sliding = false;
					listener.onGestureEnd();
				}
				return handled;
			}
		});
	}

	/**
	 * Both values are read on every touch, so a later call switches the listener or turns gestures
	 * off at once.
	 */
	public void setTouchListener(TouchListener listener, boolean enabled) {
		this.listener = listener;
		this.enabled = enabled;
	}
}
