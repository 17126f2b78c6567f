/*
 * Loads the purchasable plans and opens the payment screen. doInBackground reads the saved user
 * ID, encrypts it together with the fixed payment method "Alipay" and posts it. onPostExecute
 * turns each element of the reply's "info" array into a string map and stores the list in AShared
 * with setPaymentList. It then switches the BaseActivity given to the constructor to the PAYMENT
 * fragment.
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

public class PaymentAsyncTask extends AsyncTask<Integer, String, JSONObject> {
	private JSONParser jsonParser = new JSONParser();
	Context context;
	public PaymentAsyncTask(Context context) {
		this.context = context;
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected JSONObject doInBackground(Integer... params) {
		// The ID comes from the base activity's private preferences file named by ApplicationKey,
		// and defaults to "none" when unset.
		String id = AShared.getInstance()
				.getBaseActivity().getSharedPreferences(
				AShared.getInstance().ApplicationKey, Context.MODE_PRIVATE).getString("ID",
				"none");

		/** 파라미터 셋팅 **/
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("id", id);
			jsonObj.put("payment", "Alipay");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.i("id", jsonObj.toString());
		param.add(new BasicNameValuePair("highlights", Security.encrypt(
				jsonObj.toString(), "YOUR_16_BYTE_KEY")));
		JSONObject jsonSync = jsonParser.makeHttpRequest(
				"http://service.example/Api/App/paymentsLists", "POST", param);

		return jsonSync;
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		Log.i("result", result.toString());
		ArrayList<HashMap<String, String>> resultData = new ArrayList<HashMap<String, String>>();
		try {

			JSONArray jsonArray = result.getJSONArray("info");
			// Each entry must carry all nine keys. A missing one throws and ends the loop, so only
			// the entries before it reach the list.
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonSync = jsonArray.getJSONObject(i);
				HashMap<String, String> temp_data = new HashMap<String, String>();

				String code = jsonSync.getString("code");
				String open_yn = jsonSync.getString("open_yn");
				String coupon_type = jsonSync.getString("coupon_type");
				String coaching_eum = jsonSync.getString("coaching_eum");
				String month_info = jsonSync.getString("month_info");
				String cost = jsonSync.getString("cost");
				String img_url = jsonSync.getString("img_url");
				String coupon_title = jsonSync.getString("coupon_title");
				String content = jsonSync.getString("content");

				// The map uses the same key names as the JSON, so screens that read the payment
				// list look values up by the server's field names.
				temp_data.put("code", code);
				temp_data.put("open_yn", open_yn);
				temp_data.put("coupon_type", coupon_type);
				temp_data.put("coaching_eum", coaching_eum);
				temp_data.put("month_info", month_info);
				temp_data.put("cost", cost);
				temp_data.put("img_url", img_url);
				temp_data.put("coupon_title", coupon_title);
				temp_data.put("content", content);
				resultData.add(temp_data);

			}

		} catch (JSONException e) {
			e.printStackTrace();

		}
		
		// The list is stored and the screen opened even after a parse failure, and then the list
		// may be empty or partial.
		AShared.getInstance().setPaymentList(resultData);

		((BaseActivity) context)
				.fragmentReplace(CCMenu.PAYMENT);

	}

}
