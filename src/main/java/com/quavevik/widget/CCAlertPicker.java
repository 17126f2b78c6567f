/*
 * Shows a dimmed, title-less dialog for choosing a level, offering a spinner and a number picker
 * plus two buttons. The title argument is used as the starting level: setLayout parses it to
 * preselect both widgets. Every change in either widget writes the chosen level as text into
 * AShared.getInstance().modifyLevel, and the buttons only run the caller's listeners.
 */
package com.quavevik.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.Spinner;

import com.quavevik.ccmodel.AShared;
import com.quavevik.highlights.R;

/**
 * CCAlertPicker : Dialog for number picker (difficulty level)
 *
 */
public class CCAlertPicker extends Dialog {
	boolean ssb = false;
	private boolean subtitle = false;

	private SpannableStringBuilder mssbTitle, mssbSubTitle;
	private String mTitle, mSubtitle;
	private Button mLeftButton, mRightButton;
	private NumberPicker numberPicker;
	private View.OnClickListener mLeftClickListener, mRightClickListener;
	
	private String pay = "";
	private String free = "";
	Context context; 
	private Spinner spinner;
	
	/**
	 * CCAlertPicker's Constructor
	 * @param context
	 */
	public CCAlertPicker(Context context) {
		super(context, R.style.Theme_Highlights_NotitleBar);
	}

	/**
	 * CCAlertPicker's Constructor
	 * @param context
	 * @param title
	 * @param subtitle
	 * @param leftClickListener
	 * @param rightClickListener
	 */
	public CCAlertPicker(Context context, SpannableStringBuilder title, SpannableStringBuilder subtitle,
			View.OnClickListener leftClickListener, View.OnClickListener rightClickListener) {
		super(context, R.style.Theme_Highlights_NotitleBar);
		this.context = context;
		ssb = true;
		this.subtitle = true;

		mssbTitle = title;
		// The plain string copy is needed because setLayout parses mTitle as the starting level
		// even when the title came in as spannable text.
		mTitle = title.toString();
		mssbSubTitle = subtitle;

		mLeftClickListener = leftClickListener;
		mRightClickListener = rightClickListener;
	}

	/**
	 * CCAlertPicker's Constructor
	 * @param context
	 * @param title
	 * @param leftClickListener
	 * @param rightClickListener
	 */
	public CCAlertPicker(Context context, SpannableStringBuilder title,
			View.OnClickListener leftClickListener, View.OnClickListener rightClickListener) {
		super(context, R.style.Theme_Highlights_NotitleBar);
		this.context = context;
		ssb = true;
		mssbTitle = title;
		mTitle = title.toString();
		mLeftClickListener = leftClickListener;
		mRightClickListener = rightClickListener;
	}

	/**
	 * CCAlertPicker's Constructor
	 * @param context
	 * @param title
	 * @param singleClickListener
	 */
	public CCAlertPicker(Context context, String title, View.OnClickListener singleClickListener) {
		super(context, R.style.Theme_Highlights_NotitleBar);
		this.context = context;
		mTitle = title;
		mLeftClickListener = singleClickListener;
	}

	/**
	 * CCAlertPicker's Constructor
	 * @param context
	 * @param title
	 * @param leftClickListener
	 * @param rightClickListener
	 */
	public CCAlertPicker(Context context, String title, View.OnClickListener leftClickListener, View.OnClickListener rightClickListener) {
		super(context, R.style.Theme_Highlights_NotitleBar);
		this.context = context;
		mTitle = title;
		mLeftClickListener = leftClickListener;
		mRightClickListener = rightClickListener;
	}

	/**
	 * CCAlertPicker's Constructor
	 * @param context
	 * @param title
	 * @param subtitle
	 * @param leftClickListener
	 * @param rightClickListener
	 */
	public CCAlertPicker(Context context, String title, String subtitle, View.OnClickListener leftClickListener, View.OnClickListener rightClickListener) {
		super(context, R.style.Theme_Highlights_NotitleBar);
		this.context = context;
		this.subtitle = true;
		mTitle = title;
		mSubtitle = subtitle;

		mLeftClickListener = leftClickListener;
		mRightClickListener = rightClickListener;
	}

	/**
	 * CCAlertPicker's Constructor
	 * @param context
	 * @param top
	 * @param withdraw
	 * @param deposit
	 * @param leftClickListener
	 * @param rightClickListener
	 */
	public CCAlertPicker(Context context, String top, String withdraw, String deposit,
			View.OnClickListener leftClickListener, View.OnClickListener rightClickListener) {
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
		lpWindow.dimAmount = 0.8f;
		getWindow().setAttributes(lpWindow);

		setContentView(R.layout.ccalert_numberpicker);
		
		setLayout();

		// Runs after setLayout, which looks up the buttons at its end.
		setClickListener(mLeftClickListener, mRightClickListener);
	}

	/**
	 * Both listeners are attached only when both are non-null, the left one alone when the right
	 * is null, and nothing when the left is null.
	 */
	private void setClickListener(View.OnClickListener left, View.OnClickListener right) {
		if (left != null && right != null) {
			mLeftButton.setOnClickListener(left);
			mRightButton.setOnClickListener(right);
		}
		else if (left != null && right == null) {
			mLeftButton.setOnClickListener(left);
		}
	}

	private void setLayout(){
		spinner = (Spinner)findViewById(R.id.spinner1);
		// Fills the spinner from R.array.level, drawing the closed spinner with
		// R.layout.spinner_level and the open list with the platform dropdown item; this reads
		// context, so the dialog must be built with a constructor that stores it.
		ArrayAdapter<CharSequence> fAdapter = ArrayAdapter.createFromResource(
				context, R.array.level, R.layout.spinner_level);
		fAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(fAdapter);
		// Levels are 1-based while spinner positions are 0-based: a title of "3" selects position
		// 2, the third entry. A title that is not a whole number makes parseInt throw
		// NumberFormatException here.
		spinner.setSelection(Integer.parseInt(mTitle)-1);
		spinner.setOnItemSelectedListener (new AdapterView.OnItemSelectedListener () {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Stores the entry's displayed text, so the shared value matches the resource
				// string of the chosen row.
				AShared.getInstance().modifyLevel = spinner.getSelectedItem().toString();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});
		numberPicker = (NumberPicker)findViewById(R.id.numberpicker);
		// The picker covers levels 1 to 30, set apart from however many entries the spinner array
		// holds.
		numberPicker.setMaxValue(30);
		numberPicker.setMinValue(1);
		numberPicker.setValue(Integer.parseInt(mTitle));
		// Wrapping lets scrolling past 30 continue at 1 and below 1 continue at 30.
		numberPicker.setWrapSelectorWheel(true);
		
		numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				// Logs the callback's new value next to the picker's current value under the tag
				// newVal.
				Log.i("newVal", newVal +", "+ numberPicker.getValue());
				// Written as a decimal string, the same form the spinner stores, so whichever
				// widget changed last decides the shared value.
				AShared.getInstance().modifyLevel = numberPicker.getValue() + "";
				
			}
		});
		
		// Looked up last; setClickListener depends on these being set, so onCreate must call
		// setLayout before it.
		mLeftButton = (Button)findViewById(R.id.alert_yes);
		mRightButton = (Button)findViewById(R.id.alert_no);
	}

}
