/*
 * Shows a waiting dialog with no buttons, holding a title, a subtitle and an optional third tip
 * line. Constructors store either plain strings or spannable builders and set the ssb and tiptitle
 * flags. onCreate inflates the layout, looks up the three views, collapses or shows the tip line,
 * then writes the texts. The texts reach the views only inside onCreate, after setLayout.
 */
package com.quavevik.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.quavevik.highlights.R;

public class CCAlertWait extends Dialog
{
	private TextView mTitleView;
	private TextView mSubtitleView;
	private TextView mTiptitleView;
	private String mTitle;
	private String mSubtitle;
	boolean ssb=false;
	private SpannableStringBuilder mssbTitle;
	private SpannableStringBuilder mssbSubTitle;
	private SpannableStringBuilder mssbTipTitle;
	/**
	 * Set only by the constructors that take a tip text; when false, onCreate collapses the tip
	 * view to zero height.
	 */
	private boolean tiptitle=false;
	Context context;
	private String mTiptitle=null;
	
	public CCAlertWait(Context context)
	{
		super(context, R.style.Theme_Highlights_NotitleBar);
		// Color 0x222222 has a zero alpha byte, so this window background is drawn fully
		// transparent.
		getWindow().setBackgroundDrawable(new ColorDrawable(0x222222));
		this.context=context;
	}
	
	public CCAlertWait(Context context, String title, String subtitle)
	{
		super(context, R.style.Theme_Highlights_NotitleBar);
		getWindow().setBackgroundDrawable(new ColorDrawable(0x222222));
		this.context=context;
		mTitle = title;
		mSubtitle = subtitle;
	}
	
	public CCAlertWait(Context context, String title, String subtitle, String tiptitle)
	{
		super(context, R.style.Theme_Highlights_NotitleBar);
		getWindow().setBackgroundDrawable(new ColorDrawable(0x222222));
		this.context=context;
		mTitle = title;
		mSubtitle = subtitle;
		mTiptitle=tiptitle;
		this.tiptitle=true;
	}
	
	public CCAlertWait(Context context,  SpannableStringBuilder title, SpannableStringBuilder subtitle)
    {
    	super(context, R.style.Theme_Highlights_NotitleBar);
    	getWindow().setBackgroundDrawable(new ColorDrawable(0x222222));
    	this.context=context;
    	ssb=true;
    	mssbTitle=title;
    	mssbSubTitle=subtitle;
    }

	public CCAlertWait(Context context,  SpannableStringBuilder title, SpannableStringBuilder subtitle, SpannableStringBuilder tiptitle)
    {
    	super(context, R.style.Theme_Highlights_NotitleBar);
    	getWindow().setBackgroundDrawable(new ColorDrawable(0x222222));
    	this.context=context;
    	ssb=true;
    	mssbTitle=title;
    	mssbSubTitle=subtitle;
    	mssbTipTitle=tiptitle;
    	this.tiptitle=true;
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.8f;
        getWindow().setAttributes(lpWindow);
        setContentView(R.layout.ccalert_wait);
		setLayout();
		// Zero height with INVISIBLE keeps the hidden tip line from taking any space in the
		// layout.
		if(!tiptitle){
			mTiptitleView.setText("");
			ViewGroup.LayoutParams lp=mTiptitleView.getLayoutParams();
			lp.height=0;
			mTiptitleView.setLayoutParams(lp);
			mTiptitleView.setVisibility(View.INVISIBLE);
		   }else{
			   ViewGroup.LayoutParams lp=mTiptitleView.getLayoutParams();
				lp.height=ViewGroup.LayoutParams.WRAP_CONTENT;
			    mTiptitleView.setLayoutParams(lp);
			    mTiptitleView.setVisibility(View.VISIBLE);
		   }
		// In spannable mode the title and subtitle are always written as given, while the tip is
		// written only when tiptitle is set.
		if(ssb){
			mTitleView.setText(mssbTitle);		
			mSubtitleView.setText(mssbSubTitle);
			if(tiptitle)
			    mTiptitleView.setText(mssbTipTitle);
	    }else{
	    	setTitle(mTitle);
	    	setSubtitle(mSubtitle);
	    	if(tiptitle)
	    	    setTiptitle(mTiptitle);
	    }
	}

	private void setTitle(String title)
	{
		mTitleView.setText(title);
	}
	
	private void setSubtitle(String subtitle)
	{
		mSubtitleView.setText(subtitle);
	}
	
	private void setTiptitle(String tiptitle)
	{
		mTiptitleView.setText(tiptitle);
	}
	
	/**
	 * Called from onCreate right after setContentView; before that the three view fields are null.
	 */
	private void setLayout()
	{
		mTitleView = (TextView)findViewById(R.id.alert_title_text);
		mSubtitleView = (TextView)findViewById(R.id.alert_subtitle_text);
		mTiptitleView = (TextView)findViewById(R.id.alert_tiptitle_text);
	}

}
