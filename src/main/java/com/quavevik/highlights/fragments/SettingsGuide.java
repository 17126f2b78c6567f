/*
 * Shows a help text whose web addresses become tappable links, and declares an expandable list
 * adapter with its row data type. onCreateView inflates the layout, sets the text at 16 dip and
 * runs Linkify over it. GuideAdapter builds a collapsed title row and an expanded content row for
 * each GuideData item, and reuses a recycled view when it is given one.
 */
package com.quavevik.highlights.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.quavevik.highlights.R;
import com.nhaarman.listviewanimations.itemmanipulation.ExpandableListItemAdapter;

import java.util.ArrayList;

public class SettingsGuide extends SherlockFragment {
	private ListView mList;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_settings_guide, container, false);
		TextView textView = (TextView) v.findViewById(R.id.guide_webview);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		// LinkMovementMethod makes the link spans that Linkify adds respond to taps; without it
		// they would only be styled.
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		textView.setText(R.string.setting_guide);
		// Must run after setText, because Linkify scans the text already in the view; only web
		// URLs are matched.
		Linkify.addLinks(textView, Linkify.WEB_URLS);
		return v;
	}
	/**
	 * Inner non-static class, so each instance needs an enclosing SettingsGuide.
	 */
	public class GuideAdapter extends ExpandableListItemAdapter<SettingsGuide.GuideData> {
		private Context mContext;
		private ArrayList<GuideData> data;
		private LayoutInflater mInflater;
		public GuideAdapter(Context context, ArrayList<GuideData> objects) {
			super(context, objects);
			this.data = objects;
			this.mContext = context;
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public View getTitleView(final int position, View convertView, ViewGroup parent) {
			final GuideData guideData = getItem(position);
			if(convertView == null) {
				convertView = mInflater.inflate(R.layout.item_setting, parent, false);
				TextView title = (TextView) convertView.findViewById(R.id.item_title);
				if(title != null) {
					title.setText(guideData.title);
				}
			}else{
				TextView title = (TextView) convertView.findViewById(R.id.item_title);
				ImageButton imageButton = (ImageButton) convertView.findViewById(R.id.item_extention);
				if(title != null) {
					title.setText(guideData.title);
				}
				if(title != null) {
					title.setText(guideData.title);
				}
				if(imageButton != null) {
					// A selected item gets 270 degrees and any other item gets 90.
					if(guideData.select) {
						imageButton.setRotation(270);
					} else {
						imageButton.setRotation(90);
					}
				}
			}
			return convertView;
		}
		
		@Override
		public View getContentView(final int position, View convertView, ViewGroup parent) {
			final GuideData guideData = getItem(position);
			if(convertView == null) {
				convertView = mInflater.inflate(R.layout.item_expand, parent, false);
				TextView title = (TextView) convertView.findViewById(R.id.item_subtitle);
				if(title != null) {
					title.setText(guideData.substance);
				}
			}else{
				TextView title = (TextView) convertView.findViewById(R.id.item_subtitle);
				if(title != null) {
					title.setText(guideData.substance);
				}
			}
			return convertView;
		}			
	}	
	/**
	 * Holds one entry: title for the row header, substance for the expanded body, and select,
	 * which starts false and sets the arrow rotation.
	 */
	public class GuideData {
		String title;
		String substance;
		boolean select = false;
		
		public GuideData(String title, String substance) {
			this.title = title;
			this.substance = substance;
		}
	}	
}
