/*
 * Fetches the free library book list with an empty parameter list, then opens the free library
 * screen. A non-null reply is cached raw in preferences under "freeContents" and passed to
 * setContents with the "bookList" key to fill AShared's freeContents. onPostExecute switches
 * fragments even when the request returned null.
 */
package com.quavevik.component;

import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.quavevik.ccmodel.AShared;
import com.quavevik.ccmodel.CCMenu;
import com.quavevik.widget.CCAlertOne;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class FreeAsyncTask extends AsyncTask<String, String, String> {
	CCAlertOne ccAlertOne;

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... args) {
		SharedPreferences pref = AShared.getInstance().getPref();
		String intensive="";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		
		intensive = AShared.getInstance().getJSONParser().makeHttpRequestS("http://api.example/Api/App/freeLibraryLists", "POST", params);
		if(intensive != null){
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("freeContents", intensive);
			editor.commit();
			AShared.getInstance().setContents(intensive, "bookList", AShared.getInstance().freeContents);
		}
			return intensive ;
	}

    @Override
    protected void onPostExecute(String result) {
    	AShared.getInstance().getBaseActivity().fragmentReplace(CCMenu.FREELIBRARY);
    }
}
