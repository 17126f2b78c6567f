/*
 * Saves page progress for a project or, in get_page_proc mode, asks the server for the saved page.
 * Member, school and class codes come from shared preferences and studyType from HighlightsUtils.
 * The JSON is encrypted into one highlights field and sent through makeHttpRequestSave. On the UI
 * thread, only get_page_proc reads the answer, storing info.sPage in HighlightsUtils.project_page.
 */
package com.quavevik.component;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.quavevik.ccmodel.AShared;
import com.quavevik.util.HighlightsUtils;
import com.quavevik.util.Security;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ReadSaveAsyncTask extends AsyncTask<String, String, JSONObject> {
	Context ctx;
	/**
	 * Set in doInBackground and read in onPostExecute, which AsyncTask runs afterwards, so the
	 * post step knows which mode was requested.
	 */
	String[] strings;

	public ReadSaveAsyncTask(Context context) {
		ctx = context;
	}
	
	@Override
    protected void onPreExecute() {
		super.onPreExecute();
    }

	@Override
	protected JSONObject doInBackground(String... params) {
		strings = params;
		
		SharedPreferences pref = AShared.getInstance().getPref();
		String user_id = pref.getString("ID", "none");
		String memberCode = pref.getString("memberCode", "null");
		String schoolCode = pref.getString("schoolCode", "null");
		String memberClassCode = pref.getString("memberClassCode", "null");
		
		List<NameValuePair> params1 = new ArrayList<NameValuePair>();
		JSONObject obj = new JSONObject();
			
		try {
			// Two argument layouts. get_page_proc takes the mode then the project number and sends
			// both page fields as 0; otherwise the arguments are page number, total pages, mode
			// and project number.
			if(strings[0].equals("get_page_proc")) {
				obj.put("user_id", user_id);
				// memberCode goes under MU_CD and schoolCode under MEM_CD; the other branch uses
				// the same pairing.
				obj.put("MU_CD", memberCode);
				obj.put("MEM_CD", schoolCode);
				obj.put("CLASS_CD", memberClassCode);
				obj.put("studyType", HighlightsUtils.studyType);
				obj.put("page_num", 0);
				obj.put("totalPageNum", 0);
				obj.put("mode", strings[0]);
				obj.put("project_sn", strings[1]);
			} else {
				obj.put("user_id", user_id);
				obj.put("MU_CD", memberCode);
				obj.put("MEM_CD", schoolCode);
				obj.put("CLASS_CD", memberClassCode);
				obj.put("studyType", HighlightsUtils.studyType);
				// Page fields are sent as strings here but as integer 0 in the other branch.
				obj.put("page_num", strings[0]);
				obj.put("totalPageNum", strings[1]);
				obj.put("mode", strings[2]);
				obj.put("project_sn", strings[3]);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		Log.i("obj", obj.toString());
		params1.add(new BasicNameValuePair("highlights", Security.encrypt(obj.toString(), "YOUR_AES_KEY_16B")));
		JSONObject dictation = AShared.getInstance().getJSONParser().makeHttpRequestSave("http://api.bookapp.example/Api/App/save", "POST", params1);
		
		return dictation;
	}
	
	@Override
	protected void onPostExecute(JSONObject jsonObject) {
		Log.i(AShared.getInstance().ApplicationKey, "==================" + jsonObject.toString() + "=======================");
		
		if(strings[0].equals("get_page_proc")) {
			try {
				String info = jsonObject.toString();
				JSONObject jsonObject2 = new JSONObject(info);
				String contentJ = jsonObject2.getString("info");
				
				JSONObject contentObj = new JSONObject(contentJ);
				HighlightsUtils.project_page = contentObj.getString("sPage");
				
			} catch (JSONException e) {
				e.printStackTrace();
				// Falls back to page "0" when info or sPage is missing or malformed, so
				// project_page is always replaced after a get_page_proc reply.
				HighlightsUtils.project_page = "0";
			}
		} 
    }
}
