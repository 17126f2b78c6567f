/*
 * Shows a two-button confirmation dialog. One of several constructors stores the title, an
 * optional subtitle, button labels and listeners, and onCreate applies them only after the layout
 * is inflated. Constructors fill either the plain-string fields or the spannable fields, and the
 * ssb and subtitle flags record which. onCreate picks a layout, looks up the views through
 * setLayout, then sizes or hides the subtitle, writes the texts and attaches the listeners. The
 * view fields stay null until onCreate, so the private setters must not run before it.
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
import android.widget.TextView;

import com.quavevik.highlights.R;

public class CCAlertTwo extends Dialog
{
	private Button mLeftButton;
	private Button mRightButton;
	private TextView mTitleView;
	private TextView mSubtitleView;
	private String mTitle;
	private String mSubtitle;
	/**
	 * True when a spannable constructor was used; onCreate then reads mssbTitle and mssbSubTitle
	 * and ignores mTitle and mSubtitle.
	 */
	boolean ssb=false;
	private SpannableStringBuilder mssbTitle;
	private SpannableStringBuilder mssbSubTitle;
	private View.OnClickListener mLeftClickListener;
	private View.OnClickListener mRightClickListener;
	/**
	 * Set only by constructors that take a subtitle; when false, onCreate collapses the subtitle
	 * view.
	 */
	private boolean subtitle=false;
	// Custom texts for the left and right buttons
	private String pay="";
	/**
	 * Both stay empty unless the six-argument constructor ran, in which case onCreate replaces
	 * both button labels.
	 */
	private String free="";
	Context context;
	
	public CCAlertTwo(Context context)
	{
		super(context, R.style.Theme_Highlights_NotitleBar);
	}
	
	/**
	 * Only the left button gets a listener here; the right button keeps none.
	 */
	public CCAlertTwo(Context context, String title, View.OnClickListener singleListener)
	{
		super(context, R.style.Theme_Highlights_NotitleBar);
		mTitle = title;
		mLeftClickListener = singleListener;
	}
	
	public CCAlertTwo(Context context, String title, View.OnClickListener leftListener, View.OnClickListener rightListener)
	{
		super(context, R.style.Theme_Highlights_NotitleBar);
		this.context=context;
		mTitle = title;
		mLeftClickListener = leftListener;
		mRightClickListener = rightListener;
	}
	
	public CCAlertTwo(Context context, String title, String left, String right, View.OnClickListener leftListener, View.OnClickListener rightListener)
	{
		super(context, R.style.Theme_Highlights_NotitleBar);
		this.context=context;
		mTitle = title;
		mLeftClickListener = leftListener;
		mRightClickListener = rightListener;
		this.pay=left;
		this.free=right;
	}
   
	public CCAlertTwo(Context context, String title, String subtitle, View.OnClickListener leftListener, View.OnClickListener rightListener)
	{
		super(context, R.style.Theme_Highlights_NotitleBar);
		this.context=context;
		this.subtitle=true;
		mTitle = title;
		mSubtitle = subtitle;
		mLeftClickListener = leftListener;
		mRightClickListener = rightListener;
	}
	
	public CCAlertTwo(Context context,  SpannableStringBuilder title, View.OnClickListener leftListener, View.OnClickListener rightListener)
    {
    	super(context, R.style.Theme_Highlights_NotitleBar);
    	this.context=context;
    	ssb=true;
    	mssbTitle=title;
    	mLeftClickListener=leftListener;
    	mRightClickListener=rightListener;
    }
	
	public CCAlertTwo(Context context,  SpannableStringBuilder title,SpannableStringBuilder subtitle, View.OnClickListener leftListener, View.OnClickListener rightListener)
    {
    	super(context, R.style.Theme_Highlights_NotitleBar);
    	this.context=context;
    	ssb=true;
    	this.subtitle=true;
    	mssbTitle=title;
    	mssbSubTitle=subtitle;
    	mLeftClickListener=leftListener;
    	mRightClickListener=rightListener;
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        // Fresh attributes are set so the content behind the dialog is dimmed by 0.8.
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.8f;
        getWindow().setAttributes(lpWindow);
        // A title containing this fixed text selects the alternate layout. Spannable constructors
        // leave mTitle null, so they always get the standard layout.
        if(mTitle!=null && mTitle.contains("海来慈吗")){
        	setContentView(R.layout.ccalert_two_exit);
        }else{
        	setContentView(R.layout.ccalert_two);
        }	
		// Must follow setContentView, because findViewById finds the views only once the layout is
		// inflated.
		setLayout();
	    if(!subtitle){
	    	mSubtitleView.setText("");
			// Zero height together with INVISIBLE removes the subtitle's space entirely; INVISIBLE
			// alone would still reserve it.
			ViewGroup.LayoutParams lp=mSubtitleView.getLayoutParams();
			lp.height=0;
		    mSubtitleView.setLayoutParams(lp);
		    mSubtitleView.setVisibility(View.INVISIBLE);
	    }else{
	    	// Resets the height to wrap its text, so a shown subtitle takes only the space its
	    	// content needs.
	    	ViewGroup.LayoutParams lp=mSubtitleView.getLayoutParams();
			lp.height=ViewGroup.LayoutParams.WRAP_CONTENT;
		    mSubtitleView.setLayoutParams(lp);
		    mSubtitleView.setVisibility(View.VISIBLE);
	    }
		if(ssb){
			mTitleView.setText(mssbTitle);
			if(subtitle)
    	        mSubtitleView.setText(mssbSubTitle);
		}else{
  	        setTitle(mTitle);
  	        if(subtitle)
  	          setSubtitle(mSubtitle);
		}
		// Labels are replaced only when a left label was given; the right label is then applied
		// too, even if it is empty.
		if(!pay.equals("")){
			mLeftButton.setText(pay);
			mRightButton.setText(free);
		}
		setClickListener(mLeftClickListener, mRightClickListener);	
	}

	private void setTitle(String title)
	{
		mTitleView.setText(title);
	}
	
	private void setSubtitle(String subtitle)
	{
		mSubtitleView.setText(subtitle);
	}
	
	private void setClickListener(View.OnClickListener left, View.OnClickListener right)
	{
        // With both listeners, each button gets its own. With only left, just the left button gets
        // one. When left is null, neither button gets a listener, so a right-only call has no
        // effect.
        if ((left != null) && (right != null))
        {
        	mLeftButton.setOnClickListener(left);
        	mRightButton.setOnClickListener(right);
        }
        else if ((left != null) && (right == null))
        {
        	mLeftButton.setOnClickListener(left);
        }
	}

	private void setLayout()
	{
		mTitleView = (TextView)findViewById(R.id.alert_title_text);
		mSubtitleView = (TextView)findViewById(R.id.alert_subtitle_text);
		mLeftButton = (Button)findViewById(R.id.alert_yes);
		mRightButton = (Button)findViewById(R.id.alert_no);	
	}
	
}
