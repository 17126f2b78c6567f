/*
 * Loads the extensive-reading category overview for the stored member and turns it into one map
 * per category for the extensive library screen. doInBackground posts the encrypted member id
 * through this task's own JSONParser and returns the parsed reply. On the UI thread, onPostExecute
 * unpacks the reply into AShared's extensive list and switches fragments. A null reply does
 * nothing, so the screen does not change.
 */
package com.quavevik.component;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.quavevik.ccmodel.AShared;
import com.quavevik.ccmodel.CCMenu;
import com.quavevik.util.JSONParser;
import com.quavevik.util.Security;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExtensiveCheckAsyncTask extends AsyncTask<String, String, JSONObject> {
	private JSONParser jsonParser = new JSONParser();
	

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected JSONObject doInBackground(String... values) {
		SharedPreferences pref = AShared.getInstance().getPref();
		int size = pref.getInt("SubtitleSize", 20);
		AShared.getInstance().setSubtitleFontSize(size);
		String memberID = pref.getString("ID", "");

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        JSONObject obj = new JSONObject();
        try {
			obj.put("id", memberID);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
        Log.i("fdsa",obj.toString());
        params.add(new BasicNameValuePair("highlights", Security.encrypt(obj.toString(), "YOUR_16_BYTE_KEY")));
        JSONObject extensive = jsonParser.makeHttpRequest("http://api.example/Api/App/extensiveCategory", "POST", params);   	
        Log.i("fdsafdsa",String.valueOf(extensive));
        if(extensive != null){
        Log.i(AShared.getInstance().ApplicationKey, "RecommendList: "
				+ extensive);
	}
		return extensive ;
	}

    @Override
    protected void onPostExecute(JSONObject result) {
    	ArrayList<HashMap<String, String>> resultData = new ArrayList<HashMap<String, String>>();
        	if(result != null && !result.equals("")){
        	try {
        		// The payload is a JSON string under "info", so it is parsed again.
        		String value = result.getString("info");
        		JSONObject subdata = new JSONObject(value);
        		
        		
        		// Reads ten arrays keyed "100" through "109"; a missing key throws and ends the
        		// loop, but the maps already built are still stored below.
        		for(int j = 0; j< 10; j++){
        			HashMap<String, String> temp_data = new HashMap<String, String>();
        			JSONArray jsonArray = subdata.getJSONArray("10"+j);
    				for (int i = 0; i < jsonArray.length(); i++) {
    					JSONObject subdata01 = (JSONObject) jsonArray.get(i); 
    					

    					// Each entry adds its image as "img"+i, while parent_thema is overwritten,
    					// so the map keeps the last entry's theme. Example: two entries give img0,
    					// img1 and the second entry's parent_thema.
    					String img = subdata01.getString("img_path");
    					String parent_thema = subdata01.getString("parent_thema");
    					temp_data.put("img" + i, img);
    					temp_data.put("parent_thema", parent_thema);

    				}
    				resultData.add(temp_data);
        		}
			} catch (JSONException e) {
				e.printStackTrace();
			}
    		AShared.getInstance().setExtensiveList(resultData);
        	AShared.getInstance().getBaseActivity().fragmentReplace(CCMenu.EXTENSIVELIBRARY);
         }
    }

}
