/*
 * Fetches the book list for one category in the background and then opens the extensive library
 * list screen. doInBackground encrypts {"category": values[0]} into the "highlights" field and
 * posts it. A reply string is passed to setContents with the "bookList" key and AShared's
 * extensiveContents as target. onPostExecute switches fragments whether or not the request
 * succeeded.
 */
package com.quavevik.component;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.quavevik.ccmodel.AShared;
import com.quavevik.ccmodel.CCMenu;
import com.quavevik.util.JSONParser;
import com.quavevik.util.Security;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ExtensiveCategoryListCheckAsyncTask extends AsyncTask<String, String, String> {
	private JSONParser jsonParser = new JSONParser();

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... values) {
		SharedPreferences pref = AShared.getInstance().getPref();
		int size = pref.getInt("SubtitleSize", 20);
		AShared.getInstance().setSubtitleFontSize(size);
		String memberID = pref.getString("ID", "none");

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		JSONObject obj = new JSONObject();
		try {
			obj.put("category", values[0]);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.add(new BasicNameValuePair("highlights", Security.encrypt(
				obj.toString(), "YOUR_16_BYTE_KEY")));
		String extensiveList = AShared.getInstance().getJSONParser()
				.makeHttpRequestS("http://api.example/Api/App/extensiveLists", "POST", params);
		Log.i("fdsafdsa", String.valueOf(extensiveList));
		// Null means the request failed; the shared list is then left as it was.
		if (extensiveList != null) {
			AShared.getInstance().setContents(extensiveList, "bookList",
					AShared.getInstance().extensiveContents);
		}
		return extensiveList;
	}

	@Override
	protected void onPostExecute(String result) {
		AShared.getInstance().getBaseActivity()
				.fragmentReplace(CCMenu.EXTENSIVELIBRARYLIST);
	}
}
