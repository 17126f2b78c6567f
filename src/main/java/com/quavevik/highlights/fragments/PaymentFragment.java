package com.quavevik.highlights.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.quavevik.ccmodel.AShared;
import com.quavevik.highlights.R;
import com.quavevik.highlights.adapter.PaymentAdapter;

/**
 * The products that PaymentAsyncTask loaded, each shown by its image.
 */
public class PaymentFragment extends SherlockFragment {

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_pay, container, false);
		ListView listview = (ListView) v.findViewById(R.id.paylist);
		listview.setAdapter(new PaymentAdapter(getActivity(), R.layout.item_payment,
				AShared.getInstance().getPaymentList()));
		TextView text = (TextView) v.findViewById(R.id.text);
		text.setVisibility(View.GONE);
		return v;
	}
}
