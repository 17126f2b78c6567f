/*
 * Asks the server on a background thread to add a book to the member's list or remove it from that
 * list, and returns the server's JSON reply as text. Before it builds the request, it copies the
 * stored SubtitleSize preference (default 20) into AShared, so AShared's preferences must already
 * be available when execute is called. onPostExecute does nothing with the reply.
 */
package com.quavevik.component;

import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.quavevik.ccmodel.AShared;
import com.quavevik.util.JSONParser;
import com.quavevik.util.Security;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckBookAsyncTask extends AsyncTask<Integer, String, String> {
	private int contentCode;
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	// params[0]: book code, params[1]: 0 = add, 1 = delete
	@Override
	protected String doInBackground(Integer... params) {
		contentCode = params[0];
		SharedPreferences pref = AShared.getInstance().getPref();
		int size = pref.getInt("SubtitleSize", 20);
		AShared.getInstance().setSubtitleFontSize(size);
		//id
		String memberID = pref.getString("ID","");
		String procType = "";
		
		// An action value other than 0 or 1 leaves procType as an empty string, and the request is
		// still sent with that empty value.
		switch (params[1]) {
		case 0:
			procType= "add";
			break;
		case 1:
			procType= "del";
			break;

		default:
			break;
		}
			
		List<NameValuePair> params2 = new ArrayList<NameValuePair>();
		JSONObject obj = new JSONObject();

		try {
			obj.put("memberId", memberID);
			obj.put("bookCode", contentCode);
			obj.put("procType", procType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The JSON body is encrypted with Security.encrypt and posted as the single form field
		// "kangaroo".
		params2.add(new BasicNameValuePair("kangaroo", Security.encrypt(obj.toString(), "PLACEHOLDERKEY16")));
		JSONObject checkbook = new JSONParser().makeHttpRequest("https://www.partner-shop.example/assets/eLibraryAddOrDelMyBook.php", "POST", params2);
		return checkbook.toString();
	}

	
	@Override
	protected void onPostExecute(String result) {
		
	}

	
	
}
