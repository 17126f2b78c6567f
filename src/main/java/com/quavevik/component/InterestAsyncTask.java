/*
 * Reads or saves the member's reading-interest levels, chosen by the type given at construction.
 * With "get", doInBackground posts the encrypted member id, and onPostExecute unpacks twelve
 * levels into AShared's interest list and opens the interest screen. Any other type posts the
 * caller's twelve values, and onPostExecute then does nothing. Preferences come from the base
 * activity under ApplicationKey rather than from AShared.getPref().
 */
package com.quavevik.component;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.quavevik.ccmodel.AShared;
import com.quavevik.ccmodel.CCMenu;
import com.quavevik.util.JSONParser;
import com.quavevik.util.Security;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class InterestAsyncTask extends AsyncTask<String, String, JSONObject> {
	private String type = "";
	private JSONParser jsonParser = new JSONParser();
	Context ctx;

	public InterestAsyncTask(String type) {
		this.type = type;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected JSONObject doInBackground(String... values) {
		SharedPreferences pref = AShared.getInstance().getBaseActivity()
				.getSharedPreferences(AShared.getInstance().ApplicationKey, Context.MODE_PRIVATE);
		// Falls back to "none" when no ID is stored, and that value is sent as the id.
		String idKey = pref.getString("ID", "none");
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		JSONObject jsonObj = new JSONObject();
		JSONObject jsonData = new JSONObject();
		JSONObject jsonSync;
		if (type.equals("get")) {
			try {
				jsonObj.put("id", idKey);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Log.i("jsonObj", jsonObj.toString());
			param.add(new BasicNameValuePair("highlights", Security.encrypt(
					jsonObj.toString(), "YOUR_16_BYTE_KEY")));
			jsonSync = jsonParser.makeHttpRequest(
					"http://api.example/Api/App/getInterests", "POST", param);

			Log.i("jsonObj", jsonObj.toString());
		} else {
			try {
				// values needs at least twelve entries in this order: fiction, non_fiction, then
				// category_1 through category_10; only JSONException is caught here.
				jsonData.put("fiction", values[0]);
				jsonData.put("non_fiction", values[1]);
				jsonData.put("category_1", values[2]);
				jsonData.put("category_2", values[3]);
				jsonData.put("category_3", values[4]);
				jsonData.put("category_4", values[5]);
				jsonData.put("category_5", values[6]);
				jsonData.put("category_6", values[7]);
				jsonData.put("category_7", values[8]);
				jsonData.put("category_8", values[9]);
				jsonData.put("category_9", values[10]);
				jsonData.put("category_10", values[11]);

				jsonObj.put("id", idKey);
				// The interest values travel as a JSON string inside the outer object, not as a
				// nested object.
				jsonObj.put("data", jsonData.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Log.i("jsonObj", jsonObj.toString());
			param.add(new BasicNameValuePair("highlights", Security.encrypt(
					jsonObj.toString(), "YOUR_16_BYTE_KEY")));
			jsonSync = jsonParser.makeHttpRequest(
					"http://api.example/Api/App/setInterests", "POST", param);
		}
		Log.i("json", jsonSync.toString());

		return jsonSync;
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		ArrayList<String> categoryList = new ArrayList<String>();
		if (type.equals("get")) {
			if (result == null || result.equals("")) {

			}
				try {
					// The reply is copied through its string form; then its "info" string is
					// parsed as a second object holding the twelve keys.
					JSONObject contentJ = new JSONObject(result.toString());
					String sPage = contentJ.getString("info");
					JSONObject cPage = new JSONObject(sPage);
					HashMap<String, String> temp_data = new HashMap<String, String>();
					String fic = cPage.getString("fiction");
					String nofic = cPage.getString("non_fiction");
					String cate1 = cPage.getString("category_1");
					String cate2 = cPage.getString("category_2");
					String cate3 = cPage.getString("category_3");
					String cate4 = cPage.getString("category_4");
					String cate5 = cPage.getString("category_5");
					String cate6 = cPage.getString("category_6");
					String cate7 = cPage.getString("category_7");
					String cate8 = cPage.getString("category_8");
					String cate9 = cPage.getString("category_9");
					String cate10 = cPage.getString("category_10");

					// Index 0 is fiction, 1 is non_fiction, and 2 to 11 are category_1 to
					// category_10; all reads happen before any add, so a missing key leaves the
					// list empty for the catch block.
					categoryList.add(fic);
					categoryList.add(nofic);
					categoryList.add(cate1);
					categoryList.add(cate2);
					categoryList.add(cate3);
					categoryList.add(cate4);
					categoryList.add(cate5);
					categoryList.add(cate6);
					categoryList.add(cate7);
					categoryList.add(cate8);
					categoryList.add(cate9);
					categoryList.add(cate10);
					Log.i("catedogy", categoryList.get(5));

					AShared.getInstance().setInterestList(categoryList);
				} catch (JSONException e) {

					e.printStackTrace();
					// Defaults when any key is missing: 3 for fiction and non_fiction and 5 for
					// each of the ten categories, keeping the list at twelve entries.
					categoryList.add("3");
					categoryList.add("3");
					categoryList.add("5");
					categoryList.add("5");
					categoryList.add("5");
					categoryList.add("5");
					categoryList.add("5");
					categoryList.add("5");
					categoryList.add("5");
					categoryList.add("5");
					categoryList.add("5");
					categoryList.add("5");

					AShared.getInstance().setInterestList(categoryList);
				}
			// Opens the interest screen whether the list came from the server or from the
			// defaults.
			AShared.getInstance().getBaseActivity().fragmentReplace(CCMenu.INTEREST);

		}
	}
}
