/*
 * Shows the settings menu and routes taps on its seven buttons either to another screen through
 * the hosting BaseActivity or, for the four account items, to a background task once a login ID is
 * stored. onCreateView binds the views, and onActivityCreated, which the framework calls after it,
 * shows the app version and attaches one shared touch listener to every button. That listener acts
 * only on a release that lands inside the button. It uses the clickable flag on the AShared
 * singleton, which both callbacks reset to true, to ignore repeat taps. When no ID is stored, a
 * one-button alert asks the user to log in.
 */
package com.quavevik.highlights.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.quavevik.ccmodel.AShared;
import com.quavevik.ccmodel.CCMenu;
import com.quavevik.component.InterestAsyncTask;
import com.quavevik.component.MyPageAsyncTask;
import com.quavevik.component.PaymentAsyncTask;
import com.quavevik.component.PaymentListAsyncTask;
import com.quavevik.highlights.BaseActivity;
import com.quavevik.highlights.R;
import com.quavevik.util.StringUtils;
import com.quavevik.widget.CCAlertOne;

public class Settings extends SherlockFragment {
	private RelativeLayout rLayoutVideo, rLayoutGuide, rLayoutInfo;
	private TextView info_text;
	private SharedPreferences pref;
	private TextView settings_section, settings_video_settings, settings_operation_guide, settings_version_info, settings_reading_interest, settings_mypage;
	private ImageButton login_arrow;
	private CCAlertOne ccAlertOne;
	private Button ibVS, ibOG, ibVI, ibRI, ibMY, ibPAY, ibPAYLIST;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_settings, container, false);
		// Clears any tap lock left on the shared global flag before the buttons are shown.
		AShared.getInstance().clickable = true;
		rLayoutVideo = (RelativeLayout) v.findViewById(R.id.video_settins);
		rLayoutGuide = (RelativeLayout) v.findViewById(R.id.operation_guide);
		rLayoutInfo = (RelativeLayout) v.findViewById(R.id.version_info);
		info_text = (TextView) v.findViewById(R.id.text_version);
		
		settings_video_settings = (TextView) v.findViewById(R.id.settings_video_settings);
		settings_operation_guide = (TextView) v.findViewById(R.id.settings_operation_guide);
		settings_version_info = (TextView) v.findViewById(R.id.settings_version_info);
		settings_reading_interest = (TextView) v.findViewById(R.id.settings_reading_interest);
		settings_mypage = (TextView) v.findViewById(R.id.settings_mypage);
		
		ibVS = (Button) v.findViewById(R.id.ib_video_settings);
		ibOG = (Button) v.findViewById(R.id.ib_operation_guide);
		ibVI = (Button) v.findViewById(R.id.ib_version_info);
		ibRI = (Button) v.findViewById(R.id.ib_reading_interest);
		ibMY = (Button) v.findViewById(R.id.ib_mypage);
		ibPAY = (Button) v.findViewById(R.id.ib_pay_info);
		ibPAYLIST = (Button) v.findViewById(R.id.ib_paylist_info);		
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		AShared.getInstance().clickable = true;
		String appVersion = StringUtils.getVersionName(getActivity());
		// The preferences file is named by the application key, and the same file holds the login
		// ID that the touch listener reads, so pref must be set here before any tap is handled.
		pref = getActivity().getSharedPreferences(AShared.getInstance().ApplicationKey, Context.MODE_PRIVATE);
		String contentVersion = pref.getString("contentVersion", "0.0.0");
		info_text.setText(appVersion);
		pref.getString("ID", "none").equals("none");
		
		// One listener serves all seven buttons and tells them apart by view ID in its switch.
		ibVS.setOnTouchListener(touchListener);
		ibOG.setOnTouchListener(touchListener);
		ibVI.setOnTouchListener(touchListener);
		ibRI.setOnTouchListener(touchListener);
		ibMY.setOnTouchListener(touchListener);
		ibPAY.setOnTouchListener(touchListener);
		ibPAYLIST.setOnTouchListener(touchListener);
		super.onActivityCreated(savedInstanceState);
	}
	// Handles a release inside the button; further clicks are blocked for 500 ms.
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// A press only logs and falls through to return false, so the button's own touch
			// handling still runs for it.
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				Log.i(AShared.getInstance().ApplicationKey, "SETTING DOWN");
			}else if(event.getAction() == MotionEvent.ACTION_UP){
				// Only a release inside the button's bounds counts; dragging off the button before
				// lifting the finger cancels the action.
				boolean valid = isViewContains(v, event.getX(), event.getY());
				if(valid){
					
					// Acts only while the shared flag is true; a release while it is false just
					// clears the flag again.
					if(AShared.getInstance().clickable){
						switch(v.getId()){
						case R.id.ib_video_settings:
							((BaseActivity) getActivity()).fragmentReplace(CCMenu.VIDEOSETTING);
							break;
						case R.id.ib_operation_guide:
							((BaseActivity) getActivity()).fragmentReplace(CCMenu.OPERATIONGUIDE);
							break;
						case R.id.ib_version_info:
							((BaseActivity) getActivity()).fragmentReplace(CCMenu.VERSIONINFO);
							break;
						case R.id.ib_reading_interest:
							
							// A missing ID reads as "none", so a user who never logged in gets the
							// login alert, and so does a stored value of "none".
							if(pref.getString("ID", "none").equals("none")) {
								// The alert is kept in a field so its button listener can reach
								// and dismiss it.
								ccAlertOne = new CCAlertOne(getActivity(), getActivity().getResources().getString(R.string.alert_title_content_able_login), new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										ccAlertOne.dismiss();
									}
								});
								ccAlertOne.show();
							}else{
								new InterestAsyncTask("get").execute("");
							}
							break;
						case R.id.ib_mypage:
							
							if(pref.getString("ID", "none").equals("none")) {
								ccAlertOne = new CCAlertOne(getActivity(), getActivity().getResources().getString(R.string.alert_title_content_able_login), new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										ccAlertOne.dismiss();
									}
								});
								ccAlertOne.show();
							}else{
								new MyPageAsyncTask(getActivity()).execute("");
							}	
							break;
						case R.id.ib_pay_info:
							
							if(pref.getString("ID", "none").equals("none")) {
								ccAlertOne = new CCAlertOne(getActivity(), getActivity().getResources().getString(R.string.alert_title_content_able_login), new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										ccAlertOne.dismiss();
									}
								});
								ccAlertOne.show();
							}else{
								PaymentAsyncTask syncTask = new PaymentAsyncTask(getActivity());
								syncTask.execute();
							}
							break;
						case R.id.ib_paylist_info:
							
							if(pref.getString("ID", "none").equals("none")) {
								ccAlertOne = new CCAlertOne(getActivity(), getActivity().getResources().getString(R.string.alert_title_content_able_login), new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										ccAlertOne.dismiss();
									}
								});
								ccAlertOne.show();
							}else{
								PaymentListAsyncTask paylistTask = new PaymentListAsyncTask(getActivity());
								paylistTask.execute();
							}
							break;
						}
						// The handler is created on the UI thread, so the reset runs there 500 ms
						// later, after the flag has been cleared below.
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {							
							@Override
							public void run() {
								AShared.getInstance().clickable = true;						
							}
						}, 500);				
					};
					// Runs for every release inside the button, so a second tap within 500 ms is
					// ignored until the posted reset fires.
					AShared.getInstance().clickable = false;	
				}
				// Any release, inside or outside, is consumed here; other actions such as moves
				// reach the final return false.
				return true;
			}
			return false;
		}
	};
	/**
	 * Touch coordinates in onTouch are relative to the view, so the test rectangle starts at 0,0.
	 * RectF.contains includes the left and top edges but not the right and bottom ones, so on a
	 * 200 by 80 button a release at (150, 40) counts and one at (200, 40) or (-5, 40) does not.
	 */
	private boolean isViewContains(View view, float rx, float ry){
		int width = view.getWidth();
		int height = view.getHeight();
		RectF rect = new RectF(0,0, width, height);
		return rect.contains(rx, ry);
	}
}
