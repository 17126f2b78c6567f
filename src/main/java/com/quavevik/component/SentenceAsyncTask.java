/*
 * Loads read-aloud sentences for one content code. It prefers JSON cached in shared preferences
 * under ApplicationKey plus the code, and otherwise posts the encrypted code and user ID to the
 * server. A modal wait dialog is shown before the work and dismissed afterward. On success the
 * sentences go into AShared, and if the read-check list is not empty one ReadAloudThread is
 * started.
 */
package com.quavevik.component;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.Toast;

import com.quavevik.ccmodel.AShared;
import com.quavevik.highlights.R;
import com.quavevik.util.JSONParser;
import com.quavevik.util.Security;
import com.quavevik.widget.CCAlertOne;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SentenceAsyncTask extends AsyncTask<Integer, String, JSONObject> {

	private JSONParser jsonParser = new JSONParser();
	// Progress Dialog
	private ProgressDialog mLoagindDialog;
	private CCAlertOne ccAlert;
	private int contentCode;

	Context ctx;

	public SentenceAsyncTask(Context context) {
		ctx = context;
	}

	@Override
	protected void onPreExecute() {
		// 로딩 시작알림
		mLoagindDialog = ProgressDialog.show(ctx, null,
				ctx.getResources().getString(R.string.alert_title_waiting), true,
				true);
		// Not cancelable, so the user cannot dismiss the dialog while the load runs.
		mLoagindDialog.setCancelable(false);
	}

	@Override
	protected JSONObject doInBackground(Integer... args) {
		SharedPreferences pref = AShared.getInstance().getBaseActivity()
				.getSharedPreferences(AShared.getInstance().ApplicationKey, Context.MODE_PRIVATE);
		// For ApplicationKey "K" and code 12 the key is "K12"; the default string "null" marks a
		// cache miss.
		String jsonString = pref.getString(AShared.getInstance().ApplicationKey
				+ args[0].toString(), "null");
		String id = pref.getString("ID", "none");

		JSONObject json = null;
		if (jsonString.equals("null")) {
			// Set only on the network path; the cached path does not use it.
			contentCode = args[0];
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj.put("code", contentCode);
				// "none" is the default when no ID is stored, and then an empty id is sent.
				if (id.equals("none")) {
					jsonObj.put("id", "");
				} else {
					jsonObj.put("id", id);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			param.add(new BasicNameValuePair("highlights", Security.encrypt(jsonObj.toString(),
					"YOUR_16_BYTE_KEY")));
			json = jsonParser.makeHttpRequest("http://api.books.example/Api/App/learningReadAloud", "POST", param);

		} else {
			try {
				// Malformed cached JSON leaves json null, which leads to the toast in
				// onPostExecute.
				json = new JSONObject(jsonString);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return json;
	}

	@Override
	protected void onPostExecute(JSONObject json) {
		if (json != null) {
			AShared.getInstance().setReadAloudSentence(json);
			if (AShared.getInstance().getReadCheckList().size() != 0) {
				// The pool has five threads but gets a single task; shutdown lets that task finish
				// and then stops the pool.
				ExecutorService executor = Executors.newFixedThreadPool(5);
				executor.execute(new ReadAloudThread("GET", "2", "", "", "", "", "", "sample.wav", "1"));
				executor.shutdown();
			}
		} else {
			Toast.makeText(ctx, "데이터를 불러오지 못했습니다. 다시 시작해 주세요.", Toast.LENGTH_SHORT).show();
		}
		// Runs on both branches, so the dialog closes whether or not data arrived.
		mLoagindDialog.dismiss();

	}
}
