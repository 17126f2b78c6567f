/*
 * Shows a dimmed, title-less alert with a title, an optional subtitle and one button. Each
 * constructor records whether the texts are spannable (ssb) and whether a subtitle was given.
 * onCreate inflates the layout, collapses or restores the subtitle view from that flag, fills the
 * texts from the matching source, and then attaches the single listener. The context-only
 * constructor leaves both texts null, which TextView.setText shows as empty text.
 */
package com.quavevik.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavevik.highlights.R;

/**
 * CCAlertOne : Dialog for one button
 *
 */
public class CCAlertOne extends Dialog {
	boolean ssb = false;
	private boolean subtitle = false;

	private SpannableStringBuilder mssbTitle, mssbSubTitle;
	private String mTitle, mSubtitle;
	private Button mLeftButton;
	private View.OnClickListener mLeftClickListener;

	private TextView mTitleView, mSubtitleView;
	private float densitiy;
	
	private RelativeLayout parent_layout,  child_layout;
	Context context;

	/**
	 * CCAlertOne's Constructor
	 * @param context
	 */
	public CCAlertOne(Context context) {
		super(context, R.style.Theme_Highlights_NotitleBar);
		this.context = context;
	}

	/**
	 * CCAlertOne's Constructor
	 * @param context
	 * @param title
	 * @param subtitle
	 * @param leftClickListenter
	 */
	public CCAlertOne(Context context, SpannableStringBuilder title,
			SpannableStringBuilder subtitle,
			View.OnClickListener leftClickListenter) {
		super(context, R.style.Theme_Highlights_NotitleBar);
		this.context = context;
		ssb = true;
		this.subtitle = true;

		mssbTitle = title;
		mssbSubTitle = subtitle;

		
		mLeftClickListener = leftClickListenter;
	}

	/**
	 * CCAlertOne's Constructor
	 * @param context
	 * @param title
	 * @param leftClickListenter
	 */
	public CCAlertOne(Context context, SpannableStringBuilder title,
			View.OnClickListener leftClickListenter) {
		super(context, R.style.Theme_Highlights_NotitleBar);
		this.context = context;
		ssb = true;

		mssbTitle = title;

		mLeftClickListener = leftClickListenter;

	}

	/**
	 * CCAlertOne's Constructor
	 * @param context
	 * @param title
	 * @param leftClickListenter
	 */
	public CCAlertOne(Context context, String title,
			View.OnClickListener leftClickListenter) {
		super(context, R.style.Theme_Highlights_NotitleBar);
		this.context = context;
		mTitle = title;

		mLeftClickListener = leftClickListenter;

	}

	/**
	 * CCAlertOne's Constructor
	 * @param context
	 * @param title
	 * @param subtitle
	 * @param leftClickListener
	 */
	public CCAlertOne(Context context, String title, String subtitle,
			View.OnClickListener leftClickListener) {
		super(context, R.style.Theme_Highlights_NotitleBar);
		this.context = context;
		this.subtitle = true;
		mTitle = title;
		mSubtitle = subtitle;

		mLeftClickListener = leftClickListener;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		densitiy = context.getResources().getDisplayMetrics().density;


		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpWindow.dimAmount = 0.8f;
		getWindow().setAttributes(lpWindow);

		setContentView(R.layout.ccalert_one);

		setLayout();

		// Without a subtitle the view is emptied, given zero height and hidden; INVISIBLE alone
		// would still reserve its space, so the zero height is what removes the gap.
		if (subtitle == false) {
			mSubtitleView.setText("");
			ViewGroup.LayoutParams lp = mSubtitleView.getLayoutParams();
			lp.height = 0;
			mSubtitleView.setLayoutParams(lp);
			mSubtitleView.setVisibility(View.INVISIBLE);

		} else {
			// With a subtitle the height goes back to WRAP_CONTENT, so the view grows to fit its
			// lines whatever height the layout gave it.
			ViewGroup.LayoutParams lp = mSubtitleView.getLayoutParams();
			lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			mSubtitleView.setLayoutParams(lp);
			mSubtitleView.setVisibility(View.VISIBLE);
		}

		// ssb picks the spannable texts, which keep their styling; otherwise the plain strings go
		// through setTitle and setSubtitle. The subtitle is filled only when its flag is true, so
		// a collapsed view stays empty.
		if (ssb) {
			mTitleView.setText(mssbTitle);
			if (subtitle)
				mSubtitleView.setText(mssbSubTitle);
		} else {
			setTitle(mTitle);

			if (subtitle)
				setSubtitle(mSubtitle);

		}
		
		
		int height = mTitleView.getLineHeight() * mTitleView.getLineCount() + mSubtitleView.getLineHeight() * mSubtitleView.getLineCount();
		
		// A null listener leaves the button with no click handler.
		mLeftButton.setOnClickListener(mLeftClickListener);
	}

	/**
	 * Private and taking a String, so calls with a String inside this class resolve here instead
	 * of to Dialog.setTitle(CharSequence), writing to the layout's title view rather than the
	 * window title.
	 */
	private void setTitle(String title) {
		mTitleView.setText(title);

	}

	private void setSubtitle(String subtitle) {
		mSubtitleView.setText(subtitle);

	}

	private void setLayout() {
		parent_layout = (RelativeLayout)findViewById(R.id.relativeLayout_parent);
		child_layout = (RelativeLayout)findViewById(R.id.relativeLayout_child);
		mTitleView = (TextView)findViewById(R.id.alert_title_text);
		mSubtitleView = (TextView)findViewById(R.id.alert_subtitle_text);
		
		mLeftButton = (Button)findViewById(R.id.alert_yes);
	}

}
