/*
 * Loads the intensive reading list and opens the intensive library screen. The request runs only
 * while AShared's intensiveContents is empty, so after a successful load later runs skip the
 * network and return an empty string. A null reply leaves the list empty, and the next run tries
 * again. A reply is cached raw in preferences and handed to setContents to fill the shared list.
 */
package com.quavevik.component;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.quavevik.ccmodel.AShared;
import com.quavevik.ccmodel.CCMenu;
import com.quavevik.util.Security;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class IntensiveCheckAsyncTask extends AsyncTask<String, String, String> {
	

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... args) {
		SharedPreferences pref = AShared.getInstance().getPref();
		int size = pref.getInt("SubtitleSize", 20);
		AShared.getInstance().setSubtitleFontSize(size);
		String memberID = pref.getString("ID", "");
		String intensive="";
		if (AShared.getInstance().intensiveContents.size() == 0) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
	        JSONObject obj = new JSONObject();
	        // A stored ID of "none" is sent as an empty id, the same as a missing ID given the ""
	        // default above.
	        if(!memberID.equals("none")){
	        try {
				obj.put("id", memberID);
				} catch (JSONException e) {
				e.printStackTrace();
			}
	        }
			else{
				try {
					obj.put("id", "");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
	        Log.i("fdsa",obj.toString());
	        params.add(new BasicNameValuePair("highlights", Security.encrypt(obj.toString(), "YOUR_16_BYTE_KEY")));
	        intensive = AShared.getInstance().getJSONParser().makeHttpRequestS("http://api.example/Api/App/intensiveReadingLists", "POST", params);   	
	        Log.i("fdsafdsa",String.valueOf(intensive));
	        if(intensive != null){
	        Log.i(AShared.getInstance().ApplicationKey, "IntensiveList: "
					+ intensive);
	        SharedPreferences.Editor editor = pref.edit();
            editor.putString("intensiveContents", intensive);
            // commit writes the preference synchronously on this background thread.
            editor.commit();
	        AShared.getInstance().setContents(intensive, "bookList", AShared.getInstance().intensiveContents);
		}
			}
	
		return intensive ;
	}

    @Override
    protected void onPostExecute(String result) {
    	AShared.getInstance().getBaseActivity().fragmentReplace(CCMenu.INTENSIVELIBRARY);
    }

}
