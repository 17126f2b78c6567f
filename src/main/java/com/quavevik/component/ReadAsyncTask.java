/*
 * Shows a waiting dialog while the task runs. The background step does no work and always returns
 * null, so completion only closes the dialog.
 */
package com.quavevik.component;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.quavevik.highlights.R;
import com.quavevik.util.JSONParser;

import org.json.JSONObject;

public class ReadAsyncTask extends AsyncTask<Integer, String, JSONObject> {
	private JSONParser jsonParser = new JSONParser();
	Context ctx;
	private int contentCode;
	private ProgressDialog mLoagindDialog;
	public ReadAsyncTask(Context context) {
		ctx = context;
	}
	
	@Override
    protected void onPreExecute() {
		// The cancelable flag passed here is overridden on the next line, so the user cannot
		// dismiss the dialog; ctx must be able to host one.
		mLoagindDialog = ProgressDialog.show(ctx, null, ctx.getResources().getString(R.string.alert_title_waiting), true, true);
		mLoagindDialog.setCancelable(false);
    }

	@Override
	protected JSONObject doInBackground(Integer... params) {
		JSONObject json = null;
		
		return json;
	}
	
	@Override
	protected void onPostExecute(JSONObject jsonObject) {
		mLoagindDialog.dismiss();
    }
}
