package com.quavevik.highlights.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.quavevik.ccmodel.AShared;
import com.quavevik.ccmodel.NoticeData;
import com.quavevik.highlights.R;
import com.nhaarman.listviewanimations.itemmanipulation.ExpandableListItemAdapter;

import java.util.ArrayList;

/**
 * The notices that NoticeAsyncTask loaded: each row shows the title and date, and opens to the
 * notice's text when tapped.
 */
public class Notice extends SherlockFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_notice, container, false);
		ListView list = (ListView) v.findViewById(R.id.notice_listview);
		NoticeAdapter adapter = new NoticeAdapter(getActivity(), AShared.getInstance().noticeList);
		adapter.setAbsListView(list);
		list.setAdapter(adapter);
		return v;
	}

	public class NoticeAdapter extends ExpandableListItemAdapter<NoticeData> {
		private LayoutInflater mInflater;

		public NoticeAdapter(Context context, ArrayList<NoticeData> objects) {
			super(context, objects);
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getTitleView(int position, View convertView, ViewGroup parent) {
			NoticeData noticeData = getItem(position);
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_setting, parent, false);
			}
			((TextView) convertView.findViewById(R.id.item_title)).setText(noticeData.title + "\n" + noticeData.regDate);
			return convertView;
		}

		@Override
		public View getContentView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_expand, parent, false);
			}
			((TextView) convertView.findViewById(R.id.item_subtitle)).setText(getItem(position).substance);
			return convertView;
		}
	}
}
