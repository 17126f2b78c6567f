/*
 * Posts a coin-use request for one content code on a background thread. If a JSON result for that
 * code is already cached in the app's private preferences, it parses and returns the cached copy
 * instead of calling the server. It reads the same ApplicationKey plus code cache entry as the
 * sentence-check task. Both UI-thread callbacks are empty, and the result handed to onPostExecute
 * is ignored there.
 */
package com.quavevik.component;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.quavevik.ccmodel.AShared;
import com.quavevik.util.JSONParser;
import com.quavevik.util.Security;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CoinUseAsyncTask extends AsyncTask<Integer, String, JSONObject> {
	private int contentCode;
	Context ctx;
	private JSONParser jsonParser;
	private ProgressDialog mLoagindDialog;
	

	public CoinUseAsyncTask(Context ctx) {
		this.ctx = ctx;
		jsonParser = new JSONParser();	
	}
	
	@Override
	protected void onPreExecute() {
	}
	
	@Override
	protected JSONObject doInBackground(Integer... params) {
		SharedPreferences pref = AShared.getInstance().getBaseActivity().getSharedPreferences(AShared.getInstance().ApplicationKey, Context.MODE_PRIVATE);
		// Cached result is stored under ApplicationKey + content code
		String jsonString = pref.getString(AShared.getInstance().ApplicationKey + params[0].toString(), "null");
		String id = pref.getString("ID", "none");
		JSONObject object;
		// The coin-use request goes out only when no cache entry exists; any cached value skips
		// the server call entirely.
		if ( jsonString.equals("null")) {
			contentCode = params[0];
			
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			JSONObject jsonObj = new JSONObject();

			try {
				jsonObj.put("code", contentCode);
				// Unlike the sentence-check task, this one sends a missing ID as the literal
				// default "none".
				jsonObj.put("id", id);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			Log.i("highlights", jsonObj.toString());

			param.add(new BasicNameValuePair("highlights", Security.encrypt(jsonObj.toString(), "PLACEHOLDERKEY16")));
			object = jsonParser.makeHttpRequest("http://api.booksite.example/Api/App/coinUse", "POST", param);
		} else {
			try {
				object = new JSONObject(jsonString);
			} catch (JSONException e) {
				e.printStackTrace();
				// Cached text that cannot be parsed produces null rather than a network request.
				object = null;
			}
		}
		return object;

	}
	
	@Override
	protected void onPostExecute(JSONObject result) {
		
	}
}
