/*
 * Adapts a list of section titles into TextViews inflated from one layout, all drawn in a font
 * loaded once from assets. Titles containing "Lv" have their zeros stripped when the first zero is
 * the third character. addAll chooses a bulk or per-item add by SDK level.
 */
package com.talneria.supersaiyan;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talneria.supersaiyan.util.VersionHelper;

import java.util.Collection;

public class SectionTitleAdapter extends ArrayAdapter<CharSequence>{

	private Context context;

	private LayoutInflater inflater; 
	private Typeface type ;
	private int layoutResId;

	public SectionTitleAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);

		this.context = context; 
		inflater = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE); 
		type =  Typeface.createFromAsset(context.getAssets(), "fonts/NanumBarunGothic.ttf"); // 폰트 위치
		layoutResId = textViewResourceId;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		CharSequence item = getItem(position);


		View view;
		if(convertView == null) 
			view = inflater.inflate(layoutResId, null, false);
		else
			view = convertView ;

		// The layout's root view must be a TextView, or this cast throws.
		TextView textView = (TextView) view;

		textView.setTypeface(type); 

		// For example, "Lv05" has its first zero at index 2 and is shown as "Lv5", while "Lv10" is
		// left unchanged.
		if(item.toString().contains("Lv")){
			StringBuffer sb = new StringBuffer(item.toString());
			if(sb.indexOf("0") == 2 ) // 세 번째 글자가 0 이면 0 을 지운다
				item = item.toString().replace("0", "");

		}

		textView.setText(item);

		return view;
	}

	@SuppressLint("NewApi")
	@Override
	public void addAll(Collection<? extends CharSequence> collection) {
		
			// ArrayAdapter.addAll exists only from API 11, so older devices add each item singly.
			if (VersionHelper.getVersionSdkIntCompat() >= 11) {
				super.addAll(collection);
			} else {
				for (CharSequence object : collection) {
					super.add(object);
				}
			}
	}
}
