/*
 * A ViewPager that, while paging is disabled, neither intercepts nor handles touches, so its pages
 * cannot be swiped and its children still receive events. setPagingEnabled switches this at any
 * time, and paging starts enabled.
 */
package com.quavevik.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ExtendedViewPager : a ViewPager whose swiping can be turned off.
 *
 */
public class ExtendedViewPager extends ViewPager {
	private boolean pagingEnabled = true;

	public ExtendedViewPager(Context context) {
		super(context);
	}

	public ExtendedViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPagingEnabled(boolean enabled) {
		this.pagingEnabled = enabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// The && short-circuits, so while disabled the pager's own handling is never called and no
		// drag can begin.
		return pagingEnabled && super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return pagingEnabled && super.onTouchEvent(event);
	}
}
