/*
 * Shows the reader's interest settings as a list. The first is a fiction value and the second a
 * non-fiction value, each defaulting to 3. Ten category values follow, each defaulting to 5. Saved
 * values come from the shared interest list, which the adapter also uses as its rows. The adapter
 * tracks the user's choices, and setInterests later sends all twelve through InterestAsyncTask in
 * "set" mode.
 */
package com.quavevik.highlights.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.quavevik.ccmodel.AShared;
import com.quavevik.component.InterestAsyncTask;
import com.quavevik.highlights.R;
import com.quavevik.highlights.adapter.ReadingInterestAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class ReadingInterestFragment extends SherlockFragment {

	private HashMap<String, String> list;
	private ArrayList<HashMap<String, String>> categoryList;
	ReadingInterestAdapter adapter;

	private LayoutInflater mInflater;

	/**
	 * Defaults used when no saved interests exist: 3 for the first two values and 5 for the ten
	 * categories.
	 */
	int fic = 3;
	int nofic = 3;
	int cate1 = 5;
	int cate2 = 5;
	int cate3 = 5;
	int cate4 = 5;
	int cate5 = 5;
	int cate6 = 5;
	int cate7 = 5;
	int cate8 = 5;
	int cate9 = 5;
	int cate10 = 5;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_interest, container, false);

		AShared.getInstance().clickable = true;

		// An empty list resets every value to its default, so a reused fragment instance does not
		// keep old numbers.
		if (AShared.getInstance().getInterestList().size() == 0) {
			fic = 3;
			nofic = 3;
			cate1 = 5;
			cate2 = 5;
			cate3 = 5;
			cate4 = 5;
			cate5 = 5;
			cate6 = 5;
			cate7 = 5;
			cate8 = 5;
			cate9 = 5;
			cate10 = 5;
		} else {

			// A non-empty list needs at least twelve entries, read in order from index 0 to 11. If
			// one entry cannot be parsed, parsing stops there. For example, when entry 4 is bad,
			// the first four values take the parsed numbers and the rest keep their current
			// values.
			try {
				fic = Integer.parseInt(AShared.getInstance().getInterestList()
						.get(0));
				nofic = Integer.parseInt(AShared.getInstance()
						.getInterestList().get(1));
				cate1 = Integer.parseInt(AShared.getInstance()
						.getInterestList().get(2));
				cate2 = Integer.parseInt(AShared.getInstance()
						.getInterestList().get(3));
				cate3 = Integer.parseInt(AShared.getInstance()
						.getInterestList().get(4));
				cate4 = Integer.parseInt(AShared.getInstance()
						.getInterestList().get(5));
				cate5 = Integer.parseInt(AShared.getInstance()
						.getInterestList().get(6));
				cate6 = Integer.parseInt(AShared.getInstance()
						.getInterestList().get(7));
				cate7 = Integer.parseInt(AShared.getInstance()
						.getInterestList().get(8));
				cate8 = Integer.parseInt(AShared.getInstance()
						.getInterestList().get(9));
				cate9 = Integer.parseInt(AShared.getInstance()
						.getInterestList().get(10));
				cate10 = Integer.parseInt(AShared.getInstance()
						.getInterestList().get(11));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}

		ListView listview = (ListView) v.findViewById(R.id.listview);

		// The adapter receives the parsed values as its starting selections and keeps its own
		// record of what the user picks.
		adapter = new ReadingInterestAdapter(getActivity(),
				R.layout.item_interest, AShared.getInstance()
						.getInterestList(), fic, nofic, cate1, cate2, cate3,
				cate4, cate5, cate6, cate7, cate8, cate9, cate10);

		mInflater = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

		listview.setAdapter(adapter);
		listview.setItemsCanFocus(false);
		listview.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listview.setSelection(listview.getChildCount());

		return v;
	}

	/**
	 * This only works after onCreateView has created the adapter, and the adapter's array must
	 * hold at least twelve entries. Each value is sent as text, so a choice of 2 in slot 0 goes as
	 * "2", in the same order it was loaded.
	 */
	public void setInterests() {

		int[] radioCheck = adapter.getRadioCheck();

		new InterestAsyncTask("set").execute("" + radioCheck[0], ""
				+ radioCheck[1], "" + radioCheck[2], "" + radioCheck[3], ""
				+ radioCheck[4], "" + radioCheck[5], "" + radioCheck[6], ""
				+ radioCheck[7], "" + radioCheck[8], "" + radioCheck[9], ""
				+ radioCheck[10], "" + radioCheck[11]);
	}
}
