/*
 * Loads the user's profile for the my-page screen. doInBackground posts the encrypted user ID and
 * returns the parsed reply. onPostExecute copies ten fields from the reply's "info" object into
 * AShared's myPage map under the same keys, then swaps in the MYPAGE fragment, so the fragment can
 * read myPage once it is shown. The Context given to the constructor must be a BaseActivity for
 * that switch.
 */
package com.quavevik.component;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.quavevik.ccmodel.AShared;
import com.quavevik.ccmodel.CCMenu;
import com.quavevik.highlights.BaseActivity;
import com.quavevik.util.Security;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPageAsyncTask extends AsyncTask<String, String, JSONObject>{

	Context ctx;
	String[] strings;
	public MyPageAsyncTask(Context ctx){
		this.ctx = ctx;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected JSONObject doInBackground(String... params) {
		strings = params;
		
		
		// The ID falls back to "none" when nothing is saved, and that value is sent as is.
		String user_id = AShared.getInstance().getPref().getString("ID", "none");
		List<NameValuePair> params2 = new ArrayList<NameValuePair>();
		JSONObject obj = new JSONObject();
		try {
			obj.put("id", user_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.i("obj", obj.toString());
		params2.add(new BasicNameValuePair("highlights", Security.encrypt(obj.toString(), "YOUR_16_BYTE_KEY")));
		
		
		
		JSONObject dictation = AShared.getInstance().getJSONParser()
				.makeHttpRequestSave(
						"http://service.example/Api/App/myPage",
						"POST", params2);
				
		return dictation;

	}

	@Override
	protected void onPostExecute(JSONObject result) {
		Log.i(AShared.getInstance().ApplicationKey, "=================="+result.toString()+"=======================");
		try {
			JSONObject json = new JSONObject(result.toString());
			
			// Reading "info" as a string and parsing it again accepts it whether the server sends
			// a nested object or a JSON-encoded string.
			String page = json.getString("info");
			JSONObject cPage = new JSONObject(page);
			
			// Each getString throws when its key is absent. That skips the remaining puts and the
			// fragment switch, leaving myPage partly updated.
			AShared.getInstance().myPage.put("U_NAME", cPage.getString("U_NAME"));
			AShared.getInstance().myPage.put("BIRTHDAY", cPage.getString("BIRTHDAY"));
			AShared.getInstance().myPage.put("U_PCS", cPage.getString("U_PCS"));
			AShared.getInstance().myPage.put("COUPON_TYPE", cPage.getString("COUPON_TYPE"));
			AShared.getInstance().myPage.put("PERIOD_END", cPage.getString("PERIOD_END"));
			AShared.getInstance().myPage.put("LEVEL", cPage.getString("LEVEL"));
			AShared.getInstance().myPage.put("coin", cPage.getString("coin"));
			AShared.getInstance().myPage.put("P_NAME", cPage.getString("P_NAME"));
			AShared.getInstance().myPage.put("P_BIRTHDAY", cPage.getString("P_BIRTHDAY"));
			AShared.getInstance().myPage.put("P_PCS", cPage.getString("P_PCS"));
			((BaseActivity)ctx).fragmentReplace(CCMenu.MYPAGE);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
