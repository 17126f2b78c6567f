/*
 * Shows a dimmed, title-less login dialog with an ID field, a password field and two buttons. The
 * constructors only store the button listeners and display text. onCreate inflates the layout,
 * empties both fields, makes each field's icon follow its focus, and then hands the stored
 * listeners to the buttons. The typed values are reached through the two static field references
 * rather than through the dialog instance.
 */
package com.quavevik.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.quavevik.highlights.R;

/**
 * CCAlertLogin : login dialog(username, password)
 *
 */
public class CCAlertLogin extends Dialog {
	boolean ssb = false;
	private boolean subtitle = false;

	private SpannableStringBuilder mssbTitle, mssbSubTitle;
	private String mTitle, mSubtitle;
	private Button mLeftButton, mRightButton;
	private View.OnClickListener mLeftClickListener, mRightClickListener;

	/**
	 * Static, so they point at the fields of whichever dialog ran onCreate last; creating another
	 * dialog repoints both, and nothing clears them when a dialog is dismissed.
	 */
	public static EditText editId;
	public static EditText editPass;
	private String pay = "";
	private String free = "";
	Context context;

	public CCAlertLogin(Context context) {
		super(context, R.style.Theme_Highlights_NotitleBar);

	}

	public CCAlertLogin(Context context, SpannableStringBuilder title,
			SpannableStringBuilder subtitle,
			View.OnClickListener leftClickListener,
			View.OnClickListener rightClickListener) {
		super(context, R.style.Theme_Highlights_NotitleBar);
		this.context = context;
		ssb = true;
		this.subtitle = true;

		mssbTitle = title;
		mssbSubTitle = subtitle;

		mLeftClickListener = leftClickListener;
		mRightClickListener = rightClickListener;
	}

	public CCAlertLogin(Context context, SpannableStringBuilder title,
			View.OnClickListener leftClickListener,
			View.OnClickListener rightClickListener) {
		super(context, R.style.Theme_Highlights_NotitleBar);
		this.context = context;
		ssb = true;
		mssbTitle = title;
		mLeftClickListener = leftClickListener;
		mRightClickListener = rightClickListener;
	}

	public CCAlertLogin(Context context, String title,
			View.OnClickListener singleClickListener) {
		super(context, R.style.Theme_Highlights_NotitleBar);
		mTitle = title;
		mLeftClickListener = singleClickListener;
	}

	public CCAlertLogin(Context context, String title,
			View.OnClickListener leftClickListener,
			View.OnClickListener rightClickListener) {
		super(context, R.style.Theme_Highlights_NotitleBar);
		this.context = context;
		mTitle = title;
		mLeftClickListener = leftClickListener;
		mRightClickListener = rightClickListener;
	}

	public CCAlertLogin(Context context, String title, String subtitle,
			View.OnClickListener leftClickListener,
			View.OnClickListener rightClickListener) {
		super(context, R.style.Theme_Highlights_NotitleBar);
		this.context = context;
		this.subtitle = true;
		mTitle = title;
		mSubtitle = subtitle;

		mLeftClickListener = leftClickListener;
		mRightClickListener = rightClickListener;
	}

	public CCAlertLogin(Context context, String top, String withdraw,
			String deposit, View.OnClickListener leftClickListener,
			View.OnClickListener rightClickListener) {
		super(context, R.style.Theme_Highlights_NotitleBar);
		this.context = context;
		mTitle = top;
		mLeftClickListener = leftClickListener;
		mRightClickListener = rightClickListener;
		pay = withdraw;
		free = deposit;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		// Dims the screen behind the dialog to 0.8 of full darkness, which works together with
		// FLAG_DIM_BEHIND on the previous line.
		lpWindow.dimAmount = 0.8f;
		getWindow().setAttributes(lpWindow);

		setContentView(R.layout.ccalert_login);
		setLayout();

		// Must run after setLayout, since the buttons are only looked up there.
		setClickListener(mLeftClickListener, mRightClickListener);
	}

	/**
	 * Wires both buttons only when both listeners are non-null, or just the left one when the
	 * right is null; with a null left listener neither button gets a handler, even if a right
	 * listener was passed.
	 */
	private void setClickListener(View.OnClickListener left,
			View.OnClickListener right) {
		if (left != null && right != null) {
			mLeftButton.setOnClickListener(left);
			mRightButton.setOnClickListener(right);
		} else if (left != null && right == null) {
			mLeftButton.setOnClickListener(left);
		}
	}

	private void setLayout() {
		editId = (EditText) findViewById(R.id.alert_edit_id);
		editPass = (EditText) findViewById(R.id.alert_edit_pass);
		mLeftButton = (Button) findViewById(R.id.alert_yes);
		mRightButton = (Button) findViewById(R.id.alert_no);
		final ImageView imgId = (ImageView) findViewById(R.id.image_login_id);
		final ImageView imgPass = (ImageView) findViewById(R.id.image_login_pass);
		// Making the field focusable in touch mode lets a tap move focus into it, which is what
		// triggers the icon swap below.
		editId.setFocusable(true);
		editId.setFocusableInTouchMode(true);
		// Starts the field empty whatever text the layout gives it.
		editId.setText("");
		
		editId.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Focused shows the 02 icon and unfocused the 01 icon; the password field below
				// follows the same rule with its own pair.
				if(hasFocus){
					imgId.setImageResource(R.drawable.ic_login02);
				}else{
					imgId.setImageResource(R.drawable.ic_login01);
				}
			}
		});
		
		editPass.setFocusable(true);
		editPass.setFocusableInTouchMode(true);
		editPass.setText("");
		editPass.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					imgPass.setImageResource(R.drawable.ic_password02);
				}else{
					imgPass.setImageResource(R.drawable.ic_password01);
				}
			}
		});
	}
}
