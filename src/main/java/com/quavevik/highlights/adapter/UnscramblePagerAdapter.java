/*
 * Supplies the unscramble pager's pages, one per entry of AShared's sentence check list as counted
 * at construction. Pages are built on demand through UnscramblePage.newInstance, cached by
 * position and dropped from the cache when the pager destroys them. Because getItemPosition always
 * answers POSITION_NONE, every notifyDataSetChanged makes the pager rebuild its pages.
 */
package com.quavevik.highlights.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quavevik.ccmodel.AShared;
import com.quavevik.ccmodel.Sentence;
import com.quavevik.highlights.fragments.UnscramblePage;

import java.util.HashMap;
import java.util.Map;

public class UnscramblePagerAdapter extends PagerAdapter {
	private static UnscramblePagerAdapter instance = null;

	private Context context;
	private LayoutInflater mInflater;
	private UnscramblePage.OnUnscrambleListener onUnscrambleListener;

	protected boolean pauseOnScroll = false;
	protected boolean pauseOnFling = true;

	private int mCount = 1;
	private Map<Integer, int[]> pageMap = new HashMap<Integer, int[]>();
	
	private SparseArray<View> views = new SparseArray<View>();
	
	/**
	 * The first call creates the shared instance; later calls return it and ignore their context
	 * and listener.
	 */
	public static UnscramblePagerAdapter getInstance(Context context, UnscramblePage.OnUnscrambleListener onUnscrambleListener) {
		
		if(instance == null) {
			
			instance = new UnscramblePagerAdapter(context, onUnscrambleListener);
		}
		
		return instance;	
	}
	
	public UnscramblePagerAdapter(Context context, UnscramblePage.OnUnscrambleListener onUnscrambleListener) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.onUnscrambleListener = onUnscrambleListener;
		
		pageMap.clear();
		
		int cnt = 0;
		
		for (Sentence sentence: AShared.getInstance().getSentCheckList()) {
			cnt++;
		}
		
		mCount = cnt;
	}
	
	public View getPage(int position) {
		
		if (views.get(position) == null) {
			// A page is built only when the cache has no entry, so repeated calls for one position
			// return the same view.
			views.put(position, UnscramblePage.newInstance(context, position, onUnscrambleListener));
		} 
		
		return views.get(position);
	}
	
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(View pager, int position) {
		
		// The insert index position%3 is cut to the pager's current child count.
		View v = getPage(position);
		
		((ViewPager)pager).addView(v, Math.min(position%3, ((ViewPager)pager).getChildCount()));
		
		return v;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View view = (View)object;
		
		((ViewPager) container).removeView(view);
		
		// Dropping the cache entry makes the next instantiateItem for this position build a new
		// page.
		views.remove(position);
	}
	
	@Override
	public void notifyDataSetChanged() {
		for (int i=0; i<views.size(); i++) {
			int key = views.keyAt(i);
			View view = views.get(key);
		}
		
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mCount;
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		return String.format("%d", position);
	}

	@Override
	public boolean isViewFromObject(View pager, Object obj) {
		// instantiateItem returns the page view itself, so an identity comparison matches.
		return pager == obj;
	}

	/**
	 * When count exceeds the number of pageMap entries, this returns true and changes nothing.
	 * Otherwise mCount takes count only if pageMap has that key, the pager is refreshed and false
	 * is returned.
	 */
	public boolean setCount(int count) {
		if (count > pageMap.size()) {
			return true;
		} else {
			if (pageMap.containsKey(count)) {
				mCount = count;
			}
			notifyDataSetChanged();
		}
		
		return false;
	}
	
	public int[] getPageMapValue(int key) {
		
		return pageMap.get(key);
	}
}
