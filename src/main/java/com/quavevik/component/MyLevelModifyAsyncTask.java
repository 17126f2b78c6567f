/*
 * Sends the signed-in user's chosen level to the server and reports the outcome in a one-button
 * dialog. doInBackground reads the saved ID and AShared's modifyLevel, encrypts them together as
 * one JSON string and posts it. onPostExecute then checks the reply's code. On the success code
 * the new level is also saved under "memberLevel", and dismissing the dialog starts
 * CoreCheckModifyAsyncTask, so that follow-up task runs only after the user confirms.
 */
package com.quavevik.component;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.quavevik.ccmodel.AShared;
import com.quavevik.highlights.R;
import com.quavevik.util.JSONParser;
import com.quavevik.util.Security;
import com.quavevik.widget.CCAlertOne;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MyLevelModifyAsyncTask extends
		AsyncTask<Integer, String, JSONObject> {
	private JSONParser jsonParser = new JSONParser();
	private ProgressDialog mLoagindDialog;
	private CCAlertOne ccAlert;
	private int contentCode;
	Context ctx;
	SharedPreferences pref;

	public MyLevelModifyAsyncTask(Context ctx) {
		this.ctx = ctx;
	}

	@Override
	protected void onPreExecute() {
		
	}

	@Override
	protected JSONObject doInBackground(Integer... params) {
		// pref is kept as a field because onPostExecute needs the same preferences to save the
		// level. AsyncTask runs that callback only after this method returns, so the field is set
		// by then.
		pref = AShared
				.getInstance().getPref();
		String strId = pref.getString("ID", "none"); // 아이디
		
		/** 파라미터 셋팅 **/
		List<NameValuePair> param = new ArrayList<NameValuePair>();
	
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("id", strId);
			jsonObj.put("level", AShared.getInstance().modifyLevel);
		} catch (JSONException e) {
			e.printStackTrace();
		}
				
		Log.i("fdsa", jsonObj.toString());
		// The whole JSON string is encrypted and sent as the single form field "highlights", so
		// the server gets id and level together in one value.
		param.add(new BasicNameValuePair("highlights", Security.encrypt(jsonObj.toString(), "YOUR_16_BYTE_KEY")));
		
		JSONObject jsonSync = jsonParser.makeHttpRequest("http://service.example/Api/App/modify", "POST",
				param);
		return jsonSync;
		
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		Log.i("fdsafdsa", result.toString());
		SharedPreferences.Editor editor = pref.edit();
		try {
			JSONObject json = new JSONObject(result.toString());
			
			String tempCode = json.getString("code");
			
			// Only "0004" saves the level; any other code shows the failure alert. A reply without
			// "code" throws, is caught below, and shows no dialog at all.
			if(tempCode.equals("0004")){
				editor.putString("memberLevel", AShared.getInstance().modifyLevel);
				editor.commit();
				ccAlert = new CCAlertOne(ctx, ctx.getResources().getString(R.string.alert_register_modifyok),
						 new View.OnClickListener() {
				        @Override
				        public void onClick(View v) {
				        	ccAlert.dismiss();
				        	new CoreCheckModifyAsyncTask(ctx).execute("core", "modify");
				           
				        }
				     });
				ccAlert.show();
			}else{
				ccAlert = new CCAlertOne(ctx, ctx.getResources().getString(R.string.alert_register_modify_fail),
						 new View.OnClickListener() {
				        @Override
				        public void onClick(View v) {
				        	ccAlert.dismiss();
				        }
				     });
				ccAlert.setCancelable(false);
				ccAlert.show();
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

}
