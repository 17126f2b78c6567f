/*
 * Shows the installed app version next to the latest version held by LauncherActivity and, when
 * the two differ, opens the app's store page. onCreateView binds the views, and onActivityCreated,
 * which runs after it, fills in both versions and attaches a touch listener to the update button.
 * That listener darkens the button on press, restores it on release and, for a release inside the
 * button, compares the two versions.
 */
package com.quavevik.highlights.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.quavevik.ccmodel.AShared;
import com.quavevik.highlights.LauncherActivity;
import com.quavevik.highlights.R;
import com.quavevik.util.JSONParser;
import com.quavevik.util.StringUtils;

public class SettingsVersionCheck extends SherlockFragment {
	private TextView clientTitle, clientVersion;
	private TextView serverTitle, serverVersion;
	private JSONParser jsonParser = new JSONParser();
	private Button updateVersion; 	
	private String appLastVersion;
	private String appVersion;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		SharedPreferences pref = getActivity().getSharedPreferences(AShared.getInstance().ApplicationKey, Context.MODE_PRIVATE);
		
		String contentVersion = pref.getString("contentVersion", "0.0.0");
		// Read from a static field at this moment, so a value set on LauncherActivity later is not
		// shown until this screen is created again.
		appLastVersion = LauncherActivity.appLastVersion;
		appVersion = StringUtils.getVersionName(getActivity());
		clientVersion.setText(appVersion);
		serverVersion.setText(appLastVersion);
		
		updateVersion.setOnTouchListener(new View.OnTouchListener() {			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Button bt = (Button) v;
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					// Pressed colour; the release case restores the normal one.
					bt.setBackgroundColor(Color.rgb(23, 99, 123));
					break;
				case MotionEvent.ACTION_UP:
					bt.setBackgroundColor(Color.rgb(36, 138, 178));
					boolean valid = isViewContains(v, event.getX(), event.getY());
					if(valid){
						// Plain string comparison, not an ordering. "1.2.0" against "1.2.1" opens
						// the store and equal strings only log. An installed version newer than
						// appLastVersion also opens the store, and so does a null appLastVersion.
						if(!appVersion.equals(appLastVersion)){	
							
							Intent marketLaunch = new Intent(Intent.ACTION_VIEW);
							marketLaunch.setData(Uri.parse("market://details?id=com.quavevik.highlights"));
							startActivity(marketLaunch);
						}else{
							Log.i(AShared.getInstance().ApplicationKey, "Version Update False ");
						}
					}
					break;
					
				};
				// Always false, so the button's normal click handling runs as well; its click
				// listener has an empty body.
				return false;
			}
		});	
		
		updateVersion.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});
	}
	
	/**
	 * Same bounds test as in Settings: touch coordinates are relative to the view, so the
	 * rectangle spans from 0,0 to width,height, with the right and bottom edges excluded.
	 */
	private boolean isViewContains(View view, float rx, float ry){
		int width = view.getWidth();
		int height = view.getHeight();
		RectF rect = new RectF(0,0, width, height);
		return rect.contains(rx, ry);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_settings_version, container, false);
		
		clientVersion = (TextView) v.findViewById(R.id.text_curr_version);
		clientTitle = (TextView) v.findViewById(R.id.settings_cversion_info);
		serverVersion = (TextView) v.findViewById(R.id.text_version);
		serverTitle = (TextView) v.findViewById(R.id.settings_sversion_info);
		updateVersion = (Button) v.findViewById(R.id.button_update_version);
		return v;
	}
	
}
