/*
 * Stand-in for the SlidingMenu library (no registry serves it): a small replacement written from
 * the app's calls. It holds the menu behind the content; when the menu shows, the content moves
 * aside by the behind width with the shadow at its edge, and the listeners are told. The menu
 * opens and closes only through toggle, showMenu and showContent: mode, touch and selector
 * settings have no effect.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	public interface OnOpenStartListener {
		void onOpenStart();
	}

	public interface OnOpenListener {
		void onOpen();
	}

	public interface OnOpenedListener {
		void onOpened();
	}

	public interface OnCloseListener {
		void onClose();
	}

	public interface OnClosedListener {
		void onClosed();
	}

	private final FrameLayout behind;
	private final FrameLayout above;
	private final View shadow;
	private int behindWidth = LayoutParams.MATCH_PARENT;
	private int shadowWidth;
	private float fadeDegree;
	private boolean menuShowing;
	private OnOpenStartListener openStartListener;
	private OnOpenListener openListener;
	private OnOpenedListener openedListener;
	private OnCloseListener closeListener;
	private OnClosedListener closedListener;

	public SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context);
		above = new FrameLayout(context);
		shadow = new View(context);
		addView(behind, new LayoutParams(behindWidth, LayoutParams.MATCH_PARENT));
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(shadow, new LayoutParams(0, LayoutParams.MATCH_PARENT));
		behind.setVisibility(INVISIBLE);
		shadow.setVisibility(INVISIBLE);
	}

	public void setMenu(View v) {
		behind.removeAllViews();
		behind.addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setContent(View v) {
		above.removeAllViews();
		above.addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Ignored, where the library puts the menu left, right or on both sides; here the content
	 * always moves right.
	 */
	public void setMode(int mode) {
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
		shadow.setLayoutParams(new LayoutParams(shadowWidth, LayoutParams.MATCH_PARENT));
	}

	public void setShadowDrawable(int resId) {
		shadow.setBackgroundResource(resId);
	}

	public void setBehindWidth(int width) {
		behindWidth = width;
		behind.setLayoutParams(new LayoutParams(width, LayoutParams.MATCH_PARENT));
		if (menuShowing) {
			place();
		}
	}

	/** How far the menu darkens while it is covered, 0 to 1. */
	public void setFadeDegree(float degree) {
		fadeDegree = degree;
		place();
	}

	/**
	 * Ignored, where the library's touch mode decides where a drag opens the menu; here no touch
	 * opens it.
	 */
	public void setTouchModeAbove(int mode) {
	}

	public void setSelectorEnabled(boolean enabled) {
	}

	public void setSlidingEnabled(boolean enabled) {
	}

	public void setOnOpenStartListener(OnOpenStartListener listener) {
		openStartListener = listener;
	}

	public void setOnOpenListener(OnOpenListener listener) {
		openListener = listener;
	}

	public void setOnOpenedListener(OnOpenedListener listener) {
		openedListener = listener;
	}

	public void setOnCloseListener(OnCloseListener listener) {
		closeListener = listener;
	}

	public void setOnClosedListener(OnClosedListener listener) {
		closedListener = listener;
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	public void toggle() {
		if (menuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	/**
	 * Opens at once and calls all three open listeners here; the library animates the slide and
	 * calls the opened listener when it ends.
	 */
	public void showMenu() {
		if (menuShowing) {
			return;
		}
		if (openStartListener != null) {
			openStartListener.onOpenStart();
		}
		if (openListener != null) {
			openListener.onOpen();
		}
		menuShowing = true;
		place();
		if (openedListener != null) {
			openedListener.onOpened();
		}
	}

	public void showContent() {
		if (!menuShowing) {
			return;
		}
		if (closeListener != null) {
			closeListener.onClose();
		}
		menuShowing = false;
		place();
		if (closedListener != null) {
			closedListener.onClosed();
		}
	}

	// The content moves right by the menu's width; the menu is dimmed by the fade degree when hidden.
	private void place() {
		int offset = menuShowing ? (behindWidth > 0 ? behindWidth : getWidth()) : 0;
		above.setTranslationX(offset);
		shadow.setTranslationX(offset - shadowWidth);
		behind.setVisibility(menuShowing ? VISIBLE : INVISIBLE);
		shadow.setVisibility(menuShowing ? VISIBLE : INVISIBLE);
		behind.setAlpha(menuShowing ? 1f : 1f - fadeDegree);
	}
}
