/*
 * Refreshes the user's library from the server, then routes to the screen or follow-up task named
 * by the first argument. doInBackground first copies the saved subtitle size (20 when unset) into
 * AShared and posts the encrypted user ID. On a non-null reply it caches the raw text under
 * "myContents" and parses it into AShared's myContents through the "bookList" key. The argument is
 * passed through unchanged as the result so onPostExecute can dispatch on it.
 */
package com.quavevik.component;

import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.quavevik.ccmodel.AShared;
import com.quavevik.ccmodel.CCMenu;
import com.quavevik.util.Security;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MyLibraryCheckAsyncTask extends AsyncTask<String, String, String> {

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... params) {

		SharedPreferences pref = AShared.getInstance().getPref();
		int size = pref.getInt("SubtitleSize", 20);
		AShared.getInstance().setSubtitleFontSize(size);
		String memberID = pref.getString("ID", "");

		List<NameValuePair> params2 = new ArrayList<NameValuePair>();

		JSONObject obj = new JSONObject();
		try {
			obj.put("id", memberID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params2.add(new BasicNameValuePair("highlights", Security.encrypt(
				obj.toString(), "YOUR_16_BYTE_KEY")));
		String mylibrary = AShared
				.getInstance()
				.getJSONParser()
				.makeHttpRequestS(
						"http://service.example/Api/App/myBookLists", "POST",
						params2);

		if (mylibrary != null) {
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("myContents", mylibrary);
			editor.commit();

			AShared.getInstance().setContents(mylibrary, "bookList",
					AShared.getInstance().myContents);
		}

		// Callers must pass at least one argument, because params[0] is read here as the routing
		// label.
		return params[0];
	}

	@Override
	protected void onPostExecute(String result) {

		// A label other than these five does nothing. Navigation still happens when the library
		// request returned null and nothing was cached.
		if (result.equals("myLibrary")) {
			AShared.getInstance().getBaseActivity()
					.fragmentReplace(CCMenu.MYLIBRARY);
		} else if (result.equals("core")) {
			new CoreCheckAsyncTask().execute("", "");
		} else if (result.equals("intensive")) {
			new IntensiveCheckAsyncTask().execute();
		} else if (result.equals("extensive")) {
			new ExtensiveCheckAsyncTask().execute();
		} else if (result.equals("download")) {
			AShared.getInstance().getBaseActivity()
					.fragmentReplace(CCMenu.FILE_DOWNLOAD);
		}
	}
}
