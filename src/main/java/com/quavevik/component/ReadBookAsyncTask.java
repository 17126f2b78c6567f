/*
 * Fetches a result value and a coin count for one content code and stores them in AShared. The
 * background step first looks for a cached JSON response in the app's private preferences. Only
 * when none is stored does it post the code and user ID to the server, encrypted into one
 * highlights field. Either way the response is parsed on the UI thread, where the nested info
 * object supplies result and coin.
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

public class ReadBookAsyncTask extends AsyncTask<Integer, String, JSONObject> {
	private JSONParser jsonParser = new JSONParser();
	Context ctx;
	private int contentCode;
	private ProgressDialog mLoagindDialog;
	public ReadBookAsyncTask(Context context) {
		ctx = context;
	}
	
	@Override
    protected void onPreExecute() {
		
    }

	@Override
	protected JSONObject doInBackground(Integer... params) {
		JSONObject json = null;
		SharedPreferences preferences = AShared.getInstance().getBaseActivity().getSharedPreferences(AShared.getInstance().ApplicationKey, Context.MODE_PRIVATE);
		// The cache key is ApplicationKey followed by the code, so key plus 42 gives key42. The
		// default text "null" marks a miss, so a stored "null" also counts as one.
		String string = preferences.getString(AShared.getInstance().ApplicationKey + params[0].toString(), "null");
		
		String id = preferences.getString("ID", "none");
		if(string.equals("null")) {
			contentCode = params[0];
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj.put("code", contentCode);
				jsonObj.put("id", id);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			param.add(new BasicNameValuePair("highlights", Security.encrypt(jsonObj.toString(), "YOUR_AES_KEY_16B")));
			json = jsonParser.makeHttpRequest("http://api.bookapp.example/Api/App/bookPossible", "POST", param);
			
		} else {
			try {
				// A malformed cached value leaves json null, which onPostExecute treats as nothing
				// to apply.
				json = new JSONObject(string);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return json;
	}
	
	@Override
	protected void onPostExecute(JSONObject jsonObject) {
		Log.i("fdsafdsa", String.valueOf(jsonObject));
		if (jsonObject == null)
			return;
		try {
			// info is held as JSON text and parsed again. If result is missing, neither field is
			// updated; if only coin is missing, cType is still set.
			String contentJ = jsonObject.getString("info");
			JSONObject contentObj = new JSONObject(contentJ);
			
			AShared.getInstance().cType = contentObj.getString("result");
			AShared.getInstance().coinCnt = contentObj.getString("coin");
			
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
    }
}
