/*
 * Shows the member's payment records in a list filled from the shared cash list, and reads the
 * saved member ID from the app's private preferences. When the shared payment-list status is not
 * "0002", it also shows a blocking alert whose button sends the user to the settings screen.
 */
package com.quavevik.highlights.fragments;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.quavevik.ccmodel.AShared;
import com.quavevik.ccmodel.CCMenu;
import com.quavevik.highlights.R;
import com.quavevik.highlights.adapter.PaymentListAdapter;
import com.quavevik.widget.CCAlertOne;

public class PaymentListFragment extends SherlockFragment {

	private ListView listview;
	private CCAlertOne ccAlert;
	private String memberId = "";

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_pay, container, false);
		listview = (ListView) v.findViewById(R.id.paylist);
		// The adapter uses whatever the shared cash list holds at creation time, so rows change
		// only if the fragment's view is built again.
		PaymentListAdapter adapter = new PaymentListAdapter(getActivity(),
				R.layout.item_paylist, AShared.getInstance().getCashList());

		listview.setAdapter(adapter);

		SharedPreferences sPref = getActivity().getSharedPreferences(
				AShared.getInstance().ApplicationKey, Activity.MODE_PRIVATE);

		// 取出保存在SharedPreferences的資訊
		memberId = sPref.getString("ID", "none");

		TextView text = (TextView) v.findViewById(R.id.text);
		text.setVisibility(View.GONE);

		// Any status other than exactly "0002" raises the alert, including one left over from an
		// earlier request.
		if (!AShared.getInstance().paymentListSuccess.equals("0002")) {
			ccAlert = new CCAlertOne(getActivity(), getActivity().getResources().getString(R.string.alert_title_not_payment), new View.OnClickListener() {
				public void onClick(View v) {
					ccAlert.dismiss();

						AShared.getInstance().getBaseActivity().fragmentReplace(CCMenu.SETTING);
				}
			});
			// Back cannot dismiss the alert, so its button and the move to settings are the only
			// way out.
			ccAlert.setCancelable(false);
			ccAlert.show();
		}

		return v;
	}
}
