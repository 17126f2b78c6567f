/*
 * Shows the speaking score over a translucent, undimmed window, picking a bad, good or great set
 * of title, text and background images from the total passed in.
 */
package com.quavevik.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavevik.highlights.R;

/**
 * CCAlertResult : Dialog for speaking Result Popup
 *
 */
public class CCAlertResult extends Dialog {
	private int total = 0;
	
	/**
	 * CCAlertResult's Constructor
	 * @param context
	 * @param totalScore
	 */
	public CCAlertResult(Context context, int totalScore) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.total = totalScore;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		// No dimming even though FLAG_DIM_BEHIND is set, so the content behind stays fully
		// visible.
		lpWindow.dimAmount = 0.0f;
		getWindow().setAttributes(lpWindow);
		
		setContentView(R.layout.speaking_result);
		
		TextView score = (TextView)findViewById(R.id.Result_Score);
		ImageView title = (ImageView)findViewById(R.id.Result_Title);
		ImageView txt = (ImageView)findViewById(R.id.Result_Text);
		ImageView bg = (ImageView)findViewById(R.id.result_bg);
		
		score.setText(total + "점"); 
		
		// Bands: 60 or less is bad (negatives included), 61 to 80 is good, above 80 is great; for
		// example 60 gives bad, 75 good and 81 great.
		if(total <=60)
		{
			title.setBackgroundResource(R.drawable.bad_02);
			txt.setBackgroundResource(R.drawable.bad_text);
			bg.setBackgroundResource(R.drawable.bad_bg);
		}
		else if(total > 60 && total <= 80)
		{
			title.setBackgroundResource(R.drawable.good_02);
			txt.setBackgroundResource(R.drawable.good_text);
			bg.setBackgroundResource(R.drawable.good_bg);
		}
		else
		{
			title.setBackgroundResource(R.drawable.great_02);
			txt.setBackgroundResource(R.drawable.great_text);
			bg.setBackgroundResource(R.drawable.great_bg);
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Dialog#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Only asks the VM to collect garbage after the dialog closes; the VM may ignore the
		// request.
		System.gc();
	}

}
