/*
 * Turns touch gestures on the video screen into calls on the VideoFragment singleton. A single tap
 * toggles the media controller's visibility, and a mostly vertical drag that starts in the left or
 * right fifth of the screen reports a slide fraction to mTouchListener. onDown sets mDown, so the
 * first onScroll of each gesture calls onGestureBegin once before any slide is reported. onFling
 * returns false in every branch.
 */
package com.quavevik.highlights.fragments;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.quavevik.util.DeviceUtils;

class SwipeGestureDetector extends GestureDetector.SimpleOnGestureListener {

	Context context;
	/**
	 * Set by onDown and cleared by the first onScroll that follows it.
	 */
	private boolean mDown = false;

	public SwipeGestureDetector(Context context) {
		this.context = context;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		if (e1 == null || e2 == null)
			return false;
		if (e1.getPointerCount() > 1 || e2.getPointerCount() > 1)
			return false;
		else {

		}
		return false;
	}

	public boolean onScroll(final MotionEvent e1, final MotionEvent e2,
			float distanceX, float distanceY) {
		if (e1 == null)
			return false;
		if (mDown) {
			VideoFragment.getInstance().mTouchListener.onGestureBegin(null);
			mDown = false;
		}

		final float mOldX = e1.getX(), mOldY = e1.getY();
		float y = e2.getY(0);
		final int windowWidth = DeviceUtils.getScreenWidth(context);
		final int windowHeight = DeviceUtils.getScreenHeight(context);
		// With a width of 1080, the left zone is x < 216 and the right zone is x > 864.
		final double marginX = windowWidth / 5.0;
		// Mostly vertical drags starting in the right or left fifth of the screen
		if ((Math.abs(y - mOldY) * 2) > Math.abs(e2.getX(0) - mOldX)) {
			// A drag counts as vertical when twice its vertical travel exceeds its horizontal
			// travel: dy 40 and dx 70 gives 80 > 70, so it passes.
			if (mOldX > windowWidth * 4.0 / 5.0) {
				// Reports the total upward travel from the down point as a fraction of the height,
				// with up positive; a height of 2000 and a rise of 500 gives 0.25, sent again with
				// each scroll event.
				VideoFragment.getInstance().mTouchListener
						.onRightSlide((mOldY - e2.getY(0)) / windowHeight);
			} else if (mOldX < marginX) {
				VideoFragment.getInstance().mTouchListener
						.onLeftSlide((mOldY - e2.getY(0)) / windowHeight);
			}
		}
		// mDown is always false here, either already or because it was cleared above.
		return mDown;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		VideoFragment.getInstance().setMediaControlListener();

		if (VideoFragment.getInstance().media_Controller.getVisibility() != View.VISIBLE) {
			VideoFragment.getInstance().media_Controller
					.setVisibility(View.VISIBLE);

		} else {

			VideoFragment.getInstance().media_Controller
					.setVisibility(View.INVISIBLE);

		}

		return true;
	}

	@Override
	public boolean onDown(MotionEvent event) {
		// Returning true lets GestureDetector deliver the later scroll and tap callbacks for this
		// gesture.
		mDown = true;
		return true;
	}
}
