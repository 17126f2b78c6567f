/*
 * Runs a book search off the UI thread: it sends the search text to the server as an encrypted
 * form field, stores a non-null reply as the book list in the AShared singleton, and then switches
 * the base activity to the extensive library list fragment.
 */
package com.quavevik.component;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.quavevik.ccmodel.AShared;
import com.quavevik.ccmodel.CCMenu;
import com.quavevik.util.JSONParser;
import com.quavevik.util.Security;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchBookAsyncTask extends AsyncTask<String, String, String> {
	
	private JSONParser jsonParser = new JSONParser(); 
	private ProgressDialog mLoagindDialog;
	private String searchText;
	Context ctx;
	
	public SearchBookAsyncTask(Context context) {
		ctx = context;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected String doInBackground(String... args) {
		// Only the first argument is used; execute must be given at least one string.
		searchText = args[0];
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("searchText", searchText);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.i("aaa", searchText);
		// The JSON body is encrypted with Security.encrypt and sent as the single form field
		// "highlights".
		param.add(new BasicNameValuePair("highlights", Security.encrypt(jsonObj.toString(), "YOUR_16_BYTE_KEY")));
		String extensiveList = AShared.getInstance().getJSONParser().makeHttpRequestS("http://api.books.example/Api/App/extensiveSearchLists", "POST", param);
		
		// A null reply leaves the stored extensiveContents unchanged.
		if(extensiveList!=null){
			// 검색 추천 콘텐츠 데이터 설정
			AShared.getInstance().setContents(extensiveList, "bookList", AShared.getInstance().extensiveContents);
		}
		return extensiveList;
	}

	@Override
	protected void onPostExecute(String result) {
		// The fragment switch happens even when the result is null, so the list then shows the
		// previously stored contents.
		AShared.getInstance().getBaseActivity().fragmentReplace(CCMenu.EXTENSIVELIBRARYLIST);
	}
}
