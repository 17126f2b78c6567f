/*
 * Lets the user set a new password: two entry fields must be non-blank and equal before a
 * background task posts the new password with the shared AShared.changeId to the setPw endpoint.
 * The request is a JSON object passed through Security.encrypt and sent as one form field. When
 * the reply code is "0004", a non-cancelable alert sends the user on to the login screen. Any
 * other code shows a wait alert that closes itself after one second. Focus changes swap the lock
 * icons next to each field.
 */
package com.quavevik.highlights.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.quavevik.ccmodel.AShared;
import com.quavevik.ccmodel.CCMenu;
import com.quavevik.highlights.BaseActivity;
import com.quavevik.highlights.R;
import com.quavevik.util.Security;
import com.quavevik.widget.CCAlertOne;
import com.quavevik.widget.CCAlertWait;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class FindPwSaveFragment extends SherlockFragment {
	View v;	
	EditText etPw01 ,etPw02;
	ImageView img01, img02;
	String pw01, pw02;
	Button btn;
	// Alert
    private CCAlertOne ccAlert;
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {		
		v = inflater.inflate(R.layout.fragment_find_pwsave, container, false);
		// Sets the shared clickable flag on AShared each time this screen builds its view.
		AShared.getInstance().clickable = true;
		
		etPw01   = (EditText)v.findViewById(R.id.change_pw01);
		etPw02   = (EditText)v.findViewById(R.id.change_pw02);
		img01 = (ImageView)v.findViewById(R.id.save_pw01);
		img02 = (ImageView)v.findViewById(R.id.save_pw02);
		
		// SHOW_FORCED asks for the soft keyboard at once, aimed at the first password field.
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);			
		imm.showSoftInput(etPw01, InputMethodManager.SHOW_FORCED);		
		
		btn = (Button)v.findViewById(R.id.change_btn);		
		btn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {				
				pw01 = etPw01.getText().toString();
				pw02 = etPw02.getText().toString();
	        	// The checks run in order and only the first failure shows a toast. Blank tests
	        	// use trim, so "   " counts as empty, but the equality test uses the raw text, so
	        	// "abc " and "abc" count as different.
	        	if(pw01.trim().length()<1){	        		
	        		Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.alert_pwsave_edit) , Toast.LENGTH_SHORT).show();
	        	}else if(pw02.trim().length()<1){// 비밀번호 확인란 체크
	        		Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.alert_pwsave_edit), Toast.LENGTH_SHORT).show();
	        	}else if(!pw01.equals(pw02)){// 비밀번호가 일치하지 않습니다.
	        		Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.alert_register_pwcheck), Toast.LENGTH_SHORT).show();
	        	}else{
	        		PwSaveAsyncTask asyncTask = new PwSaveAsyncTask();
	 				// At this point etPw02 holds the same text as pw01, so either field gives the
	 				// new password.
	 				asyncTask.execute(etPw02.getText().toString());
	        	}
			}
			
		});
		
		etPw01.setOnFocusChangeListener(new View.OnFocusChangeListener() {
	        public void onFocusChange(View v, boolean hasFocus) {
	            if (hasFocus) {
	            	img01.setImageResource(R.drawable.ic_password02);
	                
	            } else {
	            	img01.setImageResource(R.drawable.ic_password01);
	                
	            }
	        }
	    });
		
		etPw02.setOnFocusChangeListener(new View.OnFocusChangeListener() {	            
	        public void onFocusChange(View v, boolean hasFocus) {
	            if (hasFocus) {
	            	img02.setImageResource(R.drawable.ic_password02);
	                
	            } else {
	            	img02.setImageResource(R.drawable.ic_password01);
	            }
	        }
	    });
		
		
		return v;
	}
	
	/**
	 * Takes the new password as args[0], posts it off the UI thread and hands the parsed server
	 * reply to onPostExecute on the UI thread.
	 */
	class PwSaveAsyncTask extends AsyncTask<String, String, JSONObject>{

		/**
		 * Keeps the varargs so doInBackground can read them; only the first element is used.
		 */
		String[] strings;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected JSONObject doInBackground(String... args) {
			AShared.getInstance().getPref();
			
			strings = args;
			
			List<NameValuePair> postParams = new ArrayList<NameValuePair>();
			JSONObject obj = new JSONObject();	        	
        	
        	try {
        		// The id comes from AShared.changeId, not from this screen. If a put fails, the
        		// exception is only printed and the request is still sent with whatever keys went
        		// in.
        		obj.put("id", AShared.getInstance().changeId);
        		obj.put("pw", strings[0]);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			 
	       	// The whole JSON text travels encrypted in the single form field "highlights", with a
	       	// fixed key string.
	       	postParams.add(new BasicNameValuePair( "highlights",Security.encrypt(obj.toString(), "YOUR_16_CHAR_KEY")));
	    	JSONObject dictation = AShared.getInstance().getJSONParser().makeHttpRequest( "http://app-server.example/Api/App/setPw", "POST", postParams);
	    	return dictation;
		}

		@Override
		protected void onPostExecute(JSONObject result) {	
			// the screen was left while the request ran
			if (getActivity() == null)
				return;
			Log.i(AShared.getInstance().ApplicationKey, "==================" + result.toString() + "=======================");

			try {				
				JSONObject contentJ = new JSONObject(result.toString());
				String code = contentJ.getString("code");
								
				// Only "0004" leads to the login screen; every other code, including a missing
				// one, falls to the else branch or the catch.
				if(code.equals("0004")){
					ccAlert = new CCAlertOne(getActivity(), getActivity().getResources().getString(R.string.alert_pwsave_ok), new View.OnClickListener(){

						@Override
						public void onClick(View v) {							
							// The alert is dismissed before the fragment swap so it does not stay
							// over the login screen.
							ccAlert.dismiss();
							((BaseActivity)getActivity()).fragmentReplace(CCMenu.LOGIN);
						}

					});
					// Not cancelable, so the button is the only way out, which always ends on
					// CCMenu.LOGIN.
					ccAlert.setCancelable(false);
					ccAlert.show();
				}else{	
					CCAlertWait ccAlertWiat = new CCAlertWait(getActivity(), "제대로 변경이 되지 않았습니다.", "");
					ccAlertWiat.show();
					// onPostExecute runs on the main thread, so this Handler posts the dismiss
					// back to it after 1000 ms.
					Handler handler = new Handler(); 
					handler.postDelayed(new Runnable() { 

					    public void run() { 
					    	ccAlertWiat.dismiss();
					    } 
					}, 1000);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();				
			}
		}
	}
}
