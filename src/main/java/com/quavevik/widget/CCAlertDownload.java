/*
 * Shows a dimmed, title-less download progress dialog whose cancel button runs the listener passed
 * at construction. onCreate inflates the layout and looks up the text views and progress bar, and
 * the caller then drives the display through the setters. Those views are found only in onCreate,
 * so calling any setter before the dialog has been created fails on a null view.
 */
package com.quavevik.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavevik.highlights.R;

/**
 * CCAlertDownload : Dialog for download (XML Setting)
 *
 */
public class CCAlertDownload extends Dialog {
	boolean ssb = false;
	Context context;
	private TextView mFileName, mFileCount, mDownloadSpeed;
	private Button mCancel;
	private View.OnClickListener mCancelClickListener;
	private ProgressBar progress; 

	/**
	 * CCAlertDownload's Constructor
	 * @param context
	 * @param cancelListener
	 */
	public CCAlertDownload(Context context, View.OnClickListener cancelListener) {
		super(context, R.style.Theme_Highlights_NotitleBar);

		// Kept until onCreate, because the button does not exist before the layout is inflated.
		mCancelClickListener = cancelListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		// Sets the dimming of the content behind the dialog to 0.8 of full darkness; it applies
		// because FLAG_DIM_BEHIND is set above.
		lpWindow.dimAmount = 0.8f;
		getWindow().setAttributes(lpWindow);

		setContentView(R.layout.ccalert_download);
		setLayout();
		mCancel.setOnClickListener(mCancelClickListener);
	}

	private void setLayout(){
		mFileName = (TextView)findViewById(R.id.textview_fileName);
		mFileCount = (TextView)findViewById(R.id.textview_totalCount);
		mDownloadSpeed = (TextView)findViewById(R.id.textview_downloadspeed);
		mCancel = (Button)findViewById(R.id.alert_yes);
		progress = (ProgressBar)findViewById(R.id.download_progressbar);
	}
	public void setProgress(int per) {
		progress.setProgress(per);
	}

	/**
	 * Max and progress share one scale: setMax(200) then setProgress(50) fills a quarter of the
	 * bar.
	 */
	public void setMax(int per) {
		progress.setMax(per);
	}

	public void setFilename(String name) {
		mFileName.setText(name);
	}

	public void setFileCount(String fileCount) {
		mFileCount.setText(fileCount);
	}

	public void setDownloadSpeed(String name) {
		mDownloadSpeed.setText(name);
	}

}
