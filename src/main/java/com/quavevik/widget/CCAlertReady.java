/*
 * Shows a transparent, undimmed overlay holding a single image that switches to the go_text
 * drawable one second after creation. The int constructor's value sets the window's vertical
 * offset, and every other constructor leaves that value at 0.
 */
package com.quavevik.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavevik.highlights.R;

/**
 * CCAlertReady : 음성 녹음 Class
 *
 */
public class CCAlertReady extends Dialog {
	boolean ssb = false;
	private boolean tiptitle = false;
	private SpannableStringBuilder mssbTitle, mssbSubTitle, mssbTipTitle;
	private String mTitle, mSubtitle, mTiptitle = null;
	private int readyWidth;
	private TextView mSubtitleView, mTiptitleView;
	private ImageView bg;
	Context context;

	/**
	 * CCAlertReady's Constructor
	 * @param context
	 */
	public CCAlertReady(Context context) {
		super(context, R.style.Theme_Highlights_NotitleBar);
		// Replaces the window background with a fully transparent color.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		this.context = context;

	}

	/**
	 * CCAlertReady's Constructor
	 * @param context
	 * @param title
	 * @param subtitle
	 */
	public CCAlertReady(Context context, int title, String subtitle) {
		super(context, R.style.Theme_Highlights_NotitleBar);
		// ColorDrawable reads the int as ARGB; 0x222222 has a zero alpha byte, so this background
		// is fully transparent as well.
		getWindow().setBackgroundDrawable(new ColorDrawable(0x222222));
		this.context = context;
		this.readyWidth = title;
		mSubtitle = subtitle;
	}


	/**
	 * CCAlertReady's Constructor
	 * @param context
	 * @param title
	 * @param subtitle
	 */
	public CCAlertReady(Context context, SpannableStringBuilder title, SpannableStringBuilder subtitle) {
		super(context, R.style.Theme_Highlights_NotitleBar);
		getWindow().setBackgroundDrawable(new ColorDrawable(0x222222));
		this.context = context;
		this.ssb = true;
		this.mssbTitle = title;
		this.mssbSubTitle = subtitle;
	}

	/**
	 * CCAlertReady's Constructor
	 * @param context
	 * @param title
	 * @param subtitle
	 * @param tiptitle
	 */
	public CCAlertReady(Context context, SpannableStringBuilder title, SpannableStringBuilder subtitle, SpannableStringBuilder tiptitle) {
		super(context, R.style.Theme_Highlights_NotitleBar);
		getWindow().setBackgroundDrawable(new ColorDrawable(0x222222));
		this.context = context;
		this.ssb = true;
		this.mssbTitle = title;
		this.mssbSubTitle = subtitle;
		this.mssbTipTitle = tiptitle;
		this.tiptitle = true;
	}
	/**
	 * CCAlertReady's Constructor
	 * @param context
	 * @param title
	 * @param subtitle
	 * @param tiptitle
	 */
	public CCAlertReady(Context context, String title, String subtitle, String tiptitle) {
		super(context, R.style.Theme_Highlights_NotitleBar);
		getWindow().setBackgroundDrawable(new ColorDrawable(0x222222));
		this.context = context;
		this.mTitle = title;
		this.mSubtitle = subtitle;
		this.mTiptitle = tiptitle;
		this.tiptitle = true;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		// FLAG_DIM_BEHIND is set, but a dim amount of 0 leaves the content behind unchanged.
		lpWindow.dimAmount = 0.0f;
		// Vertical offset in pixels: readyWidth 400 gives y = 1520, while constructors that never
		// set readyWidth give 1920.
		lpWindow.y = 1920 - this.readyWidth;
		getWindow().setAttributes(lpWindow);

		setContentView(R.layout.speaking_ready);

		setLayout();

		// A Handler created without a looper binds to the thread running onCreate, the main
		// thread, so the posted runnable may touch the view.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// After the 1000 ms delay the image's background is swapped to go_text, so the
				// layout's initial image shows for one second first.
				bg.setBackgroundResource(R.drawable.go_text);
			}
		}, 1000);
	}


	private void setSubtitle(String subtitle) {
		mSubtitleView.setText(subtitle);
	}

	private void setTiptitle(String tiptitle) {
		mTiptitleView.setText(tiptitle);
	}
	private void setLayout() {
		bg = (ImageView)findViewById(R.id.ready);
	}
}
