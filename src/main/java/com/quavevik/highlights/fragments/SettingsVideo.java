/*
 * Lets the user pick one of three subtitle sizes, 16, 20 or 32, and keeps the choice both on the
 * AShared singleton and under SubtitleSize in the app's preferences. onCreateView inflates the
 * layout and keeps rootView and the radio group. onActivityCreated, which runs after it, checks
 * the button for the stored size and then listens for changes.
 */
package com.quavevik.highlights.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.quavevik.ccmodel.AShared;
import com.quavevik.highlights.R;

public class SettingsVideo extends SherlockFragment {
	private View rootView;
	private RadioButton radioButton;
	private RadioGroup radioGroup;
	private TextView settings_section, small_text, normal_text, large_text;
	private static final int SMALL_SIZE = 16;
	private static final int NORMAL_SIZE = 20;
	private static final int LARGE_SIZE = 32;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		final SharedPreferences pref = getActivity().getSharedPreferences(AShared.getInstance().ApplicationKey, Context.MODE_PRIVATE);
		// One editor is created here and reused for every change the listener below handles.
		final SharedPreferences.Editor editor = pref.edit();
		// With nothing stored, the default of 20 checks the normal button.
		int size = pref.getInt("SubtitleSize", NORMAL_SIZE);

		switch(size){
		case SMALL_SIZE:
			radioButton = (RadioButton) rootView.findViewById(R.id.radio_small);
			break;
		case NORMAL_SIZE:
			radioButton = (RadioButton) rootView.findViewById(R.id.radio_normal);
			break;
		case LARGE_SIZE:
			radioButton = (RadioButton) rootView.findViewById(R.id.radio_large);
			break;
		}	
		// Checking before the listener is attached keeps this initial selection from writing the
		// preferences again.
		radioButton.setChecked(true);	
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch(checkedId){
				case R.id.radio_small:{
						// Sets the size on the shared singleton and stages the same value for
						// saving; the other two cases do the same with their sizes.
						AShared.getInstance().setSubtitleFontSize(SMALL_SIZE);	
						editor.putInt("SubtitleSize", SMALL_SIZE);
					}
					break;
				case R.id.radio_normal:{
						AShared.getInstance().setSubtitleFontSize(NORMAL_SIZE);	
						editor.putInt("SubtitleSize", NORMAL_SIZE);
					}
					break;
				case R.id.radio_large:{
						AShared.getInstance().setSubtitleFontSize(LARGE_SIZE);	
						editor.putInt("SubtitleSize", LARGE_SIZE);
					}
					break;
				}
				// commit writes synchronously on the UI thread. It also runs when checkedId
				// matches none of the cases, and then nothing new has been staged.
				editor.commit();
			}
		});
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_settings_video, container, false);
		radioGroup = (RadioGroup) rootView.findViewById(R.id.radioGroup1);
		settings_section = (TextView) rootView.findViewById(R.id.settings_section);
		small_text = (TextView) rootView.findViewById(R.id.small_text);
		normal_text = (TextView) rootView.findViewById(R.id.normal_text);
		large_text = (TextView) rootView.findViewById(R.id.large_text);
		return rootView;
	}	
}
