/*
 * Loads the sentence-check data for one content code and hands it to AShared.setCheckSentence on
 * the UI thread. It first looks for a copy cached in the app's private preferences and only posts
 * an encrypted request to the server when none is cached. A progress dialog is shown in
 * onPreExecute and dismissed in onPostExecute unless the title is "read", in which case no dialog
 * is created. Both methods test the title the same way, so dismiss is only called on a dialog that
 * was actually created.
 */
package com.quavevik.component;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.quavevik.ccmodel.AShared;
import com.quavevik.highlights.R;
import com.quavevik.util.JSONParser;
import com.quavevik.util.Security;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckSentAsyncTask extends AsyncTask<Integer, String, JSONObject> {
	private int contentCode;
	private ProgressDialog mLoagindDialog;
	Context ctx;
	private JSONParser jsonParser;
	private String title;

	public CheckSentAsyncTask(Context ctx, String title) {
		this.ctx = ctx;
		this.title = title;
		jsonParser = new JSONParser();
	}

	@Override
	protected void onPreExecute() {
		// The title only decides whether a dialog is shown; "read" runs without one.
		if ( !title.equals("read") ) {
			mLoagindDialog = ProgressDialog.show(ctx, null,
				ctx.getResources().getString(R.string.alert_title_waiting),
				true, true);
			// show() was given true for cancelable, but this call overrides it, so the user cannot
			// dismiss the dialog while the request runs.
			mLoagindDialog.setCancelable(false);
		}
	}

	@Override
	protected JSONObject doInBackground(Integer... params) {
		SharedPreferences pref = AShared.getInstance().getBaseActivity().getSharedPreferences(AShared.getInstance().ApplicationKey, Context.MODE_PRIVATE);
		// Cached result is stored under ApplicationKey + content code
		String jsonString = pref.getString(AShared.getInstance().ApplicationKey + params[0].toString(), "null");
		final String id = pref.getString("ID", "none");
		JSONObject object;
		// "null" is the default when nothing is cached; a cached entry holding exactly that text
		// would also lead to a network request.
		if ( jsonString.equals("null")) {
			contentCode = params[0];
			
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			JSONObject jsonObj = new JSONObject();

			try {
				// When no ID is stored, so the "none" default comes back, the request carries an
				// empty id instead of that default.
				if (!id.equals("none")) {
					jsonObj.put("code", contentCode);
					jsonObj.put("id", id);
				} else {
					jsonObj.put("code", contentCode);
					jsonObj.put("id", "");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			Log.i("jsonObj", jsonObj.toString());

			param.add(new BasicNameValuePair("highlights", Security.encrypt(jsonObj.toString(), "PLACEHOLDERKEY16")));
			object = jsonParser.makeHttpRequest("http://api.booksite.example/Api/App/learningListen", "POST", param);
		} else {
			try {
				object = new JSONObject(jsonString);
			} catch (JSONException e) {
				e.printStackTrace();
				// A cached entry that cannot be parsed yields null, which onPostExecute reports as
				// "no data" without trying the network.
				object = null;
			}
		}
		return object;

	}

	@Override
	protected void onPostExecute(JSONObject result) {
		// Null comes either from the parser or from an unreadable cache entry, and in that case
		// AShared's check sentence is left as it was.
		if ( result == null ) {
			if ( !title.equals("read") )
				mLoagindDialog.dismiss();
			Toast.makeText(ctx, "no data", Toast.LENGTH_SHORT).show();
		} else {
			AShared.getInstance().setCheckSentence(result);
			if ( !title.equals("read") )
				mLoagindDialog.dismiss();
		}
	}

}
