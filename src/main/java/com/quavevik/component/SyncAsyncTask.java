/*
 * Loads subtitle sync data for a content code from the shared-preferences cache or, on a miss,
 * from the server. It then starts a follow-up task chosen by the title given to the constructor.
 * "Down" starts CheckSentAsyncTask; "ReadAloud" stores the subtitles and starts SentenceAsyncTask;
 * any other title stores them and starts ReadAsyncTask.
 */
package com.quavevik.component;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.quavevik.ccmodel.AShared;
import com.quavevik.util.JSONParser;
import com.quavevik.util.Security;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncAsyncTask extends AsyncTask<Integer, String, JSONObject> {

	private JSONParser jsonParser = new JSONParser();
	// Progress Dialog
	private ProgressDialog pDialog;
	private String title;
	private int contentCode;


	Context ctx;

	public SyncAsyncTask(Context context, String s) {

		ctx = context;
		title = s;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected JSONObject doInBackground(Integer... args) {
		SharedPreferences pref = AShared.getInstance().getBaseActivity()
				.getSharedPreferences(AShared.getInstance().ApplicationKey, Context.MODE_PRIVATE);
		// Same cache key as SentenceAsyncTask: ApplicationKey followed by the code; "null" means
		// no cached entry.
		String jsonString = pref.getString(AShared.getInstance().ApplicationKey
				+ args[0].toString(), "null");
		Log.i("sjoi",jsonString);

		JSONObject json = null;
		// Set before the branch so onPostExecute can pass the code on for both cached and fetched
		// data.
		contentCode = args[0];

		if (jsonString.equals("null")) {
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj.put("code", contentCode);

				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Log.i("contet",jsonObj.toString());
			param.add(new BasicNameValuePair("highlights", Security.encrypt(
					jsonObj.toString(), "YOUR_16_BYTE_KEY")));
			// The encrypted body carries only the content code.
			json = jsonParser.makeHttpRequest("http://api.books.example/Api/App/syncInfo", "POST", param);
			Log.i("json",String.valueOf(json));
		} else {
			try {
				json = new JSONObject(jsonString);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return json;
	}

	@Override
	protected void onPostExecute(JSONObject json) {
		if(json!=null){
			//다운로드 버튼인 경우.
			if (title.equals("Down")) {
				CheckSentAsyncTask d = new CheckSentAsyncTask(ctx, "");
				d.execute(contentCode);
			}
			//음성 자막인 경우.
			else if (title.equals("ReadAloud")) {
				AShared.getInstance().setSubtitles(json);
				SentenceAsyncTask s = new SentenceAsyncTask(ctx);
				s.execute(contentCode);
			}
			//싱크 자막인 경우.
			else {
				AShared.getInstance().setSubtitles(json);
				ReadAsyncTask read = new ReadAsyncTask(ctx);
				// ReadAsyncTask gets 0, not the content code.
				read.execute(0);
			}
		} else {
			// Reached on a failed request and on malformed cached JSON alike.
			Toast.makeText(ctx, "no data", Toast.LENGTH_SHORT).show();
		}
	}
}
