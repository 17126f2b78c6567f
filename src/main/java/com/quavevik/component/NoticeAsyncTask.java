/*
 * Fetches the notice list and shows the notice screen. doInBackground posts an empty form and
 * returns the reply. onPostExecute rebuilds AShared's noticeList from the "info" array, one
 * NoticeData per entry built from its subject, content and date, then switches to the NOTICE
 * fragment.
 */
package com.quavevik.component;

import android.os.AsyncTask;
import android.util.Log;

import com.quavevik.ccmodel.AShared;
import com.quavevik.ccmodel.CCMenu;
import com.quavevik.ccmodel.NoticeData;
import com.quavevik.util.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeAsyncTask extends AsyncTask<Integer, String, JSONObject> {
	private JSONParser jsonParser = new JSONParser();
	private int contentCode;

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected JSONObject doInBackground(Integer... params) {

		/** 파라미터 셋팅 **/
		List<NameValuePair> param = new ArrayList<NameValuePair>();

		JSONObject jsonSync = jsonParser.makeHttpRequest("http://service.example/Api/App/noticeLists", "POST",
				param);
		Log.i(AShared.getInstance().ApplicationKey, "NoticeAsyncTask : "+jsonSync.toString());
		return jsonSync;
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		
		// Clearing first keeps old notices from piling up. If parsing stops partway, the list
		// keeps the entries added so far and the screen is still shown.
		AShared.getInstance().noticeList.clear();
		try {
		
			JSONArray jsonArray = result.getJSONArray("info");
			for(int i=0; i<jsonArray.length(); i++){
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				NoticeData nd = new NoticeData(
								jsonObject.getString("nSubject"),
								jsonObject.getString("nContent"),
								jsonObject.getString("nRegDate"));
				AShared.getInstance().noticeList.add(nd);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		AShared.getInstance().getBaseActivity().fragmentReplace(CCMenu.NOTICE);

	}
}
