/*
 * Stand-in for the NewPopupMenu library (no registry serves it), written from the app's calls: a
 * popup with a header and a list of items over the anchor's window; a tap on an item tells the
 * listener and closes the popup. The width is given in dp.
 */
package com.selraro.android.lib.newpopupmenu;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

public class PopupMenu {

	public interface OnItemSelectedListener {
		void onItemSelected(MenuItem item);
	}

	private final Context context;
	private final List<MenuItem> items = new ArrayList<MenuItem>();
	private CharSequence headerTitle;
	private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
	private OnItemSelectedListener listener;
	private PopupWindow window;

	public PopupMenu(Context context) {
		this.context = context;
	}

	public MenuItem add(int itemId, int titleRes) {
		MenuItem item = new MenuItem(itemId, context.getString(titleRes));
		items.add(item);
		return item;
	}

	public void setHeaderTitle(CharSequence title) {
		headerTitle = title;
	}

	public void setWidth(int width) {
		this.width = (int) (width * context.getResources().getDisplayMetrics().density);
	}

	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		this.listener = listener;
	}

	public void show(View anchor) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View root = inflater.inflate(R.layout.popup_menu, null);
		TextView header = (TextView) root.findViewById(R.id.header_title);
		header.setText(headerTitle);
		header.setVisibility(headerTitle == null ? View.GONE : View.VISIBLE);
		LinearLayout list = (LinearLayout) root.findViewById(R.id.items);
		for (final MenuItem item : items) {
			View row = inflater.inflate(R.layout.menu_list_item, list, false);
			((TextView) row.findViewById(R.id.title)).setText(item.getTitle());
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					window.dismiss();
					if (listener != null) {
						listener.onItemSelected(item);
					}
				}
			});
			list.addView(row);
		}
		window = new PopupWindow(root, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		window.showAtLocation(anchor, Gravity.CENTER, 0, 0);
	}
}
