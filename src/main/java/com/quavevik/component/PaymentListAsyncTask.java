/*
 * Loads the user's payment history and opens the payment-history screen. doInBackground posts the
 * encrypted user ID. onPostExecute records the reply's code in AShared.paymentListSuccess and,
 * only for "0002", builds a list of five-field string maps from the "info" array and stores it
 * with setCashList. The PAYMENTLIST fragment opens for every code, so paymentListSuccess is what
 * tells a refreshed list apart from one left by an earlier call.
 */
package com.quavevik.component;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.quavevik.ccmodel.AShared;
import com.quavevik.ccmodel.CCMenu;
import com.quavevik.highlights.BaseActivity;
import com.quavevik.util.JSONParser;
import com.quavevik.util.Security;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentListAsyncTask extends
		AsyncTask<Integer, String, JSONObject> {
	private JSONParser jsonParser = new JSONParser();
	Context context;

	public PaymentListAsyncTask(Context context) {
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected JSONObject doInBackground(Integer... params) {
		String id = AShared.getInstance()
				.getBaseActivity().getSharedPreferences(
				AShared.getInstance().ApplicationKey, Context.MODE_PRIVATE).getString("ID",
				"none");

		/** 파라미터 셋팅 **/
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("id", id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		param.add(new BasicNameValuePair("highlights", Security.encrypt(
				jsonObj.toString(), "YOUR_16_BYTE_KEY")));
		JSONObject jsonSync = jsonParser.makeHttpRequest(
				"http://service.example/Api/App/cashLists", "POST", param);

		return jsonSync;
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		Log.i("result", result.toString());
		ArrayList<HashMap<String, String>> resultData = new ArrayList<HashMap<String, String>>();
		// Starts empty, so a reply without "code" stores an empty string and skips the list.
		String succesCode = "";
		try {
			JSONObject contentJ = new JSONObject(result.toString());
			succesCode = contentJ.getString("code");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		AShared.getInstance().paymentListSuccess = succesCode;

		// For any other code the cash list is not touched, so it keeps whatever an earlier call
		// stored.
		if (succesCode.equals("0002")) {
			try {

				// A missing field throws and stops the loop. The entries read before it are still
				// stored below.
				JSONArray jsonArray = result.getJSONArray("info");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonSync = jsonArray.getJSONObject(i);
					HashMap<String, String> temp_data = new HashMap<String, String>();

					String payment = jsonSync.getString("payment");
					String cost = jsonSync.getString("cost");
					String account_info = jsonSync.getString("account_info");
					String account_date = jsonSync.getString("account_date");
					String coupon_type = jsonSync.getString("coupon_type");

					temp_data.put("payment", payment);
					temp_data.put("cost", cost);
					temp_data.put("account_info", account_info);
					temp_data.put("account_date", account_date);
					temp_data.put("coupon_type", coupon_type);
					resultData.add(temp_data);

				}

			} catch (JSONException e) {
				e.printStackTrace();

			}
			
			AShared.getInstance().setCashList(resultData);
		}

		((BaseActivity) context)
				.fragmentReplace(CCMenu.PAYMENTLIST);

	}

}
