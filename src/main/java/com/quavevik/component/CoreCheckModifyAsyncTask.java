/*
 * Performs the same core reading list refresh as the plain core-check task, but under a
 * non-cancelable progress dialog and followed by an adapter refresh. onPreExecute creates the
 * dialog. onPostExecute dismisses it, switches to CCMenu.CORELIBRARY and calls
 * CoreReadingFragment.getInstance().changeAdapter(), so the adapter is rebuilt from the
 * AShared.contents list filled on the background thread. A context is required because the dialog
 * and its waiting string both come from it.
 */
package com.quavevik.component;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.quavevik.ccmodel.AShared;
import com.quavevik.ccmodel.CCMenu;
import com.quavevik.highlights.R;
import com.quavevik.highlights.fragments.CoreReadingFragment;
import com.quavevik.util.Security;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CoreCheckModifyAsyncTask extends AsyncTask<String, String, String> {
	String modify = "";
	private ProgressDialog mLoagindDialog;
	Context ctx;
	
	public CoreCheckModifyAsyncTask(Context ctx) {
		this.ctx = ctx;
	}
	
	
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mLoagindDialog = ProgressDialog.show(ctx, null, ctx.getResources().getString(R.string.alert_title_waiting), true, true);
		mLoagindDialog.setCancelable(false);
	}

	@Override
	protected String doInBackground(String... params) {
		SharedPreferences pref = AShared.getInstance().getPref();
		
		// The second argument is optional and is only stored in modify, but callers must still
		// pass at least two elements because params[1] is read directly.
		if ( params[1] != null )
			modify = params[1]; 
		
		int size = pref.getInt("SubtitleSize", 20);
		AShared.getInstance().setSubtitleFontSize(size);
		//id
		String memberID = pref.getString("ID","");
		
		String core = "";
		
		// Reload the core list when nothing is loaded yet or a reload is requested
		if ( AShared.getInstance().contents.size()==0  || params[0].equals("core"))
		{
			List<NameValuePair> params2 = new ArrayList<NameValuePair>();
			JSONObject obj = new JSONObject();
	
			try {
				if (!memberID.equals("none"))
					obj.put("id", memberID);
				else
					obj.put("id", "");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Log.i("fdsa", obj.toString());
	
			params2.add(new BasicNameValuePair("highlights", Security.encrypt(obj.toString(), "PLACEHOLDERKEY16")));
	
			core = AShared.getInstance().getJSONParser().makeHttpRequestS("http://api.booksite.example/Api/App/coreReadingLists", "POST", params2);
			Log.i("fdsafdsa", core);
			
			// Clearing first means the adapter refreshed in onPostExecute sees only the newly
			// parsed entries.
			AShared.getInstance().contents.clear();
			Log.i(AShared.getInstance().ApplicationKey, "CoreList: " + core);
	
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("recommendContents", core);
			editor.commit();			
			AShared.getInstance().setContents(core, "bookList", AShared.getInstance().contents);
		
		}
		// Returns "" when no fetch was needed; onPostExecute ignores the value and refreshes the
		// screen either way.
		return core;
	}
	
	
	@Override
	protected void onPostExecute(String result) {
		// The dialog always exists here because onPreExecute creates it unconditionally, and it is
		// dismissed before the fragment swap.
		mLoagindDialog.dismiss();
		AShared.getInstance().getBaseActivity().fragmentReplace(CCMenu.CORELIBRARY);
		CoreReadingFragment.getInstance().changeAdapter();
		
	}
}
