/*
 * Stand-in for the SuperSaiyanScrollView library (no registry serves it), written from the app's
 * calls: shows the items of a sub-adapter grouped into titled sections. The Sectionizer names each
 * item's section; sections and the items within them are sorted in their natural order, in the
 * order they come in, or by the comparator given (Explicit).
 */
package com.talneria.supersaiyan;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class SectionedListAdapter<T extends BaseAdapter> extends BaseAdapter {

	public enum Sorting {
		Natural, InputOrder, Explicit
	}

	public static class Builder<T extends BaseAdapter> {
		private final SectionedListAdapter<T> adapter;

		private Builder(Context context, T subAdapter) {
			adapter = new SectionedListAdapter<T>(context, subAdapter);
		}

		public static <T extends BaseAdapter> Builder<T> create(Context context, T subAdapter) {
			return new Builder<T>(context, subAdapter);
		}

		public Builder<T> setSectionizer(Sectionizer<?> sectionizer) {
			adapter.sectionizer = sectionizer;
			return this;
		}

		public Builder<T> sortKeys() {
			adapter.keySorting = Sorting.Natural;
			return this;
		}

		public Builder<T> sortValues(Comparator<?> comparator) {
			adapter.valueSorting = Sorting.Explicit;
			adapter.valueComparator = comparator;
			return this;
		}

		public SectionedListAdapter<T> build() {
			adapter.refreshSections();
			return adapter;
		}
	}

	private final T subAdapter;
	private final SectionTitleAdapter titleAdapter;
	private Sectionizer<?> sectionizer;
	private Sorting keySorting = Sorting.InputOrder;
	private Sorting valueSorting = Sorting.InputOrder;
	private Comparator<? super CharSequence> keyComparator;
	private Comparator<?> valueComparator;
	private boolean showSectionTitles = true;
	private boolean showSectionOverlays = true;
	// one row each: a section title (its text) or the position of an item in the sub-adapter
	private final List<Object> rows = new ArrayList<Object>();

	private SectionedListAdapter(Context context, T subAdapter) {
		this.subAdapter = subAdapter;
		this.titleAdapter = new SectionTitleAdapter(context, R.layout.list_header);
		subAdapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}
		});
	}

	public void setSectionizer(Sectionizer<?> sectionizer) {
		this.sectionizer = sectionizer;
	}

	public void setKeySorting(Sorting sorting) {
		keySorting = sorting;
	}

	public void setValueSorting(Sorting sorting) {
		valueSorting = sorting;
	}

	public void setKeyComparator(Comparator<? super CharSequence> comparator) {
		keyComparator = comparator;
	}

	public void setValueComparator(Comparator<?> comparator) {
		valueComparator = comparator;
	}

	public void setShowSectionTitles(boolean show) {
		showSectionTitles = show;
	}

	public void setShowSectionOverlays(boolean show) {
		showSectionOverlays = show;
	}

	public boolean isShowSectionOverlays() {
		return showSectionOverlays;
	}

	/** The section that the row at position belongs to. */
	public CharSequence getSection(int position) {
		for (int i = position; i >= 0; i--) {
			if (rows.get(i) instanceof CharSequence) {
				return (CharSequence) rows.get(i);
			}
		}
		return "";
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void refreshSections() {
		Map<String, List<Integer>> sections = new LinkedHashMap<String, List<Integer>>();
		for (int i = 0; i < subAdapter.getCount(); i++) {
			String key = ((Sectionizer) sectionizer).toSection(subAdapter.getItem(i)).toString();
			if (!sections.containsKey(key)) {
				sections.put(key, new ArrayList<Integer>());
			}
			sections.get(key).add(i);
		}
		List<String> keys = new ArrayList<String>(sections.keySet());
		if (keySorting == Sorting.Natural) {
			Collections.sort(keys);
		} else if (keySorting == Sorting.Explicit) {
			Collections.sort(keys, (Comparator) keyComparator);
		}
		rows.clear();
		titleAdapter.clear();
		for (String key : keys) {
			List<Integer> items = sections.get(key);
			if (valueSorting != Sorting.InputOrder) {
				final Comparator values = valueComparator;
				Collections.sort(items, new Comparator<Integer>() {
					@Override
					public int compare(Integer lhs, Integer rhs) {
						Object l = subAdapter.getItem(lhs);
						Object r = subAdapter.getItem(rhs);
						return values != null ? values.compare(l, r) : ((Comparable) l).compareTo(r);
					}
				});
			}
			if (showSectionTitles) {
				rows.add(key);
				titleAdapter.add(key);
			}
			rows.addAll(items);
		}
	}

	@Override
	public void notifyDataSetChanged() {
		refreshSections();
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return rows.size();
	}

	@Override
	public Object getItem(int position) {
		Object row = rows.get(position);
		return row instanceof Integer ? subAdapter.getItem((Integer) row) : row;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return rows.get(position) instanceof Integer;
	}

	@Override
	public int getViewTypeCount() {
		return subAdapter.getViewTypeCount() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		Object row = rows.get(position);
		return row instanceof Integer ? subAdapter.getItemViewType((Integer) row) : subAdapter.getViewTypeCount();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object row = rows.get(position);
		if (row instanceof Integer) {
			return subAdapter.getView((Integer) row, convertView, parent);
		}
		return titleAdapter.getView(titleAdapter.getPosition((CharSequence) row), convertView, parent);
	}
}
