package com.quavevik.highlights.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.quavevik.ccmodel.AShared;
import com.quavevik.ccmodel.CCMenu;
import com.quavevik.highlights.R;

import java.util.HashMap;

/**
 * The member's data that MyPageAsyncTask loaded, and the way to change it.
 */
public class MyPageFragment extends SherlockFragment {
	private static final String[] KEYS = { "U_NAME", "BIRTHDAY", "U_PCS", "COUPON_TYPE", "PERIOD_END", "LEVEL",
			"coin", "P_NAME", "P_BIRTHDAY", "P_PCS" };
	private static final int[] IDS = { R.id.mypage_name, R.id.mypage_birthday, R.id.mypage_phone,
			R.id.mypage_coupon_type, R.id.mypage_period_end, R.id.mypage_level, R.id.mypage_coin,
			R.id.mypage_parent_name, R.id.mypage_parent_birthday, R.id.mypage_parent_phone };

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_mypage, container, false);
		HashMap<String, String> myPage = AShared.getInstance().myPage;
		for (int i = 0; i < KEYS.length; i++) {
			((TextView) v.findViewById(IDS[i])).setText(myPage.get(KEYS[i]));
		}
		Button change = (Button) v.findViewById(R.id.mypage_change);
		change.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AShared.getInstance().getBaseActivity().fragmentReplace(CCMenu.INFORCHANGE);
			}
		});
		return v;
	}
}
