/*
 * Stand-in for the SuperSaiyanScrollView library (no registry serves it): a frame around a list
 * that, while the list scrolls, shows the section of its first visible row in an overlay.
 */
package com.talneria.supersaiyan.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talneria.supersaiyan.OverlaySizeScheme;
import com.talneria.supersaiyan.SectionedListAdapter;

public class SuperSaiyanScrollView extends FrameLayout {
	private final TextView overlay;
	private ListView listView;

	public SuperSaiyanScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		overlay = new TextView(context);
		overlay.setBackgroundColor(0xCC263238);
		overlay.setTextColor(Color.WHITE);
		overlay.setGravity(Gravity.CENTER);
		overlay.setVisibility(View.INVISIBLE);
		setOverlaySizeScheme(OverlaySizeScheme.Normal);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		listView = (ListView) getChildAt(0);
		addView(overlay, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				boolean shown = view.getAdapter() instanceof SectionedListAdapter
						&& ((SectionedListAdapter<?>) view.getAdapter()).isShowSectionOverlays();
				overlay.setVisibility(shown && scrollState != SCROLL_STATE_IDLE ? View.VISIBLE : View.INVISIBLE);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (view.getAdapter() instanceof SectionedListAdapter && totalItemCount > 0) {
					overlay.setText(((SectionedListAdapter<?>) view.getAdapter()).getSection(firstVisibleItem));
				}
			}
		});
	}

	public void setOverlaySizeScheme(OverlaySizeScheme scheme) {
		overlay.setTextSize(TypedValue.COMPLEX_UNIT_SP, scheme.textSize);
		int padding = scheme.textSize / 2;
		overlay.setPadding(padding * 2, padding, padding * 2, padding);
	}

	/** Shows the overlay for the list's current sections, after the list changed. */
	public void refresh() {
		if (listView.getAdapter() instanceof SectionedListAdapter && listView.getCount() > 0) {
			SectionedListAdapter<?> adapter = (SectionedListAdapter<?>) listView.getAdapter();
			overlay.setText(adapter.getSection(listView.getFirstVisiblePosition()));
		}
	}
}
