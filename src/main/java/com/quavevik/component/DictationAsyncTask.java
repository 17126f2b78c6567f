/*
 * Runs the dictation exchange with the server and applies the reply to the shared sentence check
 * list. doInBackground reads the member, school, class and content codes from AShared's
 * preferences. Depending on the first argument, it posts an encrypted GET, SET or SUBMIT request
 * to the same save endpoint, and any other action sends nothing and returns null. onPostExecute
 * then either fills each word's userAnser from the returned dictation text and opens the dictation
 * screen, stays silent, or shows a CCAlertOne error dialog. The GET request is built from
 * AShared.getSentCheckList(), so that list must be loaded before the task runs.
 */
package com.quavevik.component;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;

import com.quavevik.ccmodel.AShared;
import com.quavevik.ccmodel.CCMenu;
import com.quavevik.ccmodel.Sentence;
import com.quavevik.util.Security;
import com.quavevik.widget.CCAlertOne;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class DictationAsyncTask extends AsyncTask<String, String, JSONObject> {
	/**
	 * Kept in a field so each dialog's click listener can dismiss the dialog it belongs to.
	 */
	CCAlertOne ccAlertOne;

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	// params[0]: "GET", "SET" or "SUBMIT"; params[1]: result text (SET) or grade (SUBMIT)
	@Override
	protected JSONObject doInBackground(String... params) {
		Log.i(AShared.getInstance().ApplicationKey, "[START] DictationAsyncTask");
		SharedPreferences pref = AShared.getInstance().getPref();
		int size = pref.getInt("SubtitleSize", 20);
		AShared.getInstance().setSubtitleFontSize(size);
		// Missing preferences fall back to -1 for the content code and to the text "null" for the
		// member, school and class codes, and these defaults are sent unchanged.
		int contentCode = pref.getInt("code", -1);
		String memberCode = pref.getString("memberCode", "null");
		String academiCode = pref.getString("schoolCode", "null");
		String memberClassCode = pref.getString("memberClassCode", "null");
		
		String procType = params[0];
		JSONObject dictation = null;
		List<NameValuePair> param;
		// GET builds a template from the checklist: blankText joins each sentence's word_info
		// followed by "||", and resultText holds one ':' per character of word_info beyond the
		// first, also followed by "||".
		if ( procType.equals("GET") ) {
			String resultText = "";
			String blankText = "";
			for ( Sentence s: AShared.getInstance().getSentCheckList() ) {
				blankText += s.word_info + "||";
				// For example, word_info "ab" and "xyz" give blankText "ab||xyz||" and resultText
				// ":||::||".
				for ( int i = 0 ; i < s.word_info.length()-1 ; i++ ) {
					resultText += ":";
				}
				resultText += "||";
			}
			param = new ArrayList<NameValuePair>();
			JSONObject obj = new JSONObject();

			try {
				obj.put("academiCode", academiCode);
				obj.put("memberCode", memberCode);
				obj.put("memberClassCode", memberClassCode);
				obj.put("contentCd", contentCode);
				obj.put("procType", procType);
				obj.put("blankText", blankText);
				obj.put("resultText", resultText);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			param.add(new BasicNameValuePair("highlights", Security.encrypt(obj.toString(), "PLACEHOLDERKEY16")));
			dictation = AShared.getInstance().getJSONParser().makeHttpRequest("http://api.booksite.example/Api/App/learningListenSave", "POST", param);
			
		} else if ( procType.equals("SET") ) {
			// SET sends the caller's result text as it is instead of a template built from the
			// checklist.
			param = new ArrayList<NameValuePair>();
			JSONObject obj = new JSONObject();

			try {
				obj.put("academiCode", academiCode);
				obj.put("memberCode", memberCode);
				obj.put("memberClassCode", memberClassCode);
				obj.put("contentCd", contentCode);
				obj.put("resultText", params[1]);
				obj.put("procType", procType);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			param.add(new BasicNameValuePair("highlights", Security.encrypt(obj.toString(), "PLACEHOLDERKEY16")));
			dictation = AShared.getInstance().getJSONParser().makeHttpRequest("http://api.booksite.example/Api/App/learningListenSave", "POST", param);
		} else if ( procType.equals("SUBMIT") ) {
			param = new ArrayList<NameValuePair>();
			JSONObject obj = new JSONObject();
			
			try {
				obj.put("academiCode", academiCode);
				obj.put("memberCode", memberCode);
				obj.put("memberClassCode", memberClassCode);
				obj.put("contentCd", contentCode);
				obj.put("procType", procType);
				// params[1] must hold a decimal integer such as "85", because Integer.parseInt
				// converts it before it is sent as the grade.
				obj.put("grade", Integer.parseInt(params[1]) );
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			param.add(new BasicNameValuePair("highlights", Security.encrypt( obj.toString(), "PLACEHOLDERKEY16")));

			dictation = AShared.getInstance().getJSONParser().makeHttpRequest("http://api.booksite.example/Api/App/learningListenSave", "POST", param);
		}
		// Stays null when the action is none of the three, and onPostExecute reports that as
		// "result null".
		return dictation;
	}
	
	
	// Counts the occurrences of del in str
	private int count(String str, String del) {
		return count(str, del, 0);
	}
	
	/**
	 * Searches from pos and recurses from one past each match, so overlapping matches are counted:
	 * count("||||", "||") finds positions 0, 1 and 2 and returns 3.
	 */
	private int count( String str, String del, int pos ) {
		int findPos = str.indexOf(del, pos);
		return ( findPos == -1 ) ? 0 : ( count( str, del, findPos + 1 ) + 1 );
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		Log.i(AShared.getInstance().ApplicationKey, "[END] DictationAsyncTask");
		
		// A null reply means either that no request was made or that the parser returned nothing.
		if ( result == null ) {
			SpannableStringBuilder title = new SpannableStringBuilder("Dictation Error");
    		title.setSpan(new ForegroundColorSpan(Color.RED), 0, title.length(),	Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    		SpannableStringBuilder subtitle = new SpannableStringBuilder("result null");
    		subtitle.setSpan(new ForegroundColorSpan(Color.BLACK), 0, subtitle.length(),	Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    		ccAlertOne = new CCAlertOne(AShared.getInstance().getBaseActivity(), title, subtitle, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ccAlertOne.dismiss();
				}
			} );
    		ccAlertOne.show();
		} else {
			try {
				// Codes 500 and 501 carry a dictation string to apply, and 502 and 503 are
				// ignored. Any other code ends in an alert, and so does a reply with no integer
				// "error", through the JSONException handler.
				if (result.getInt("error") == 500 || result.getInt("error") == 501) {
					// Sentences are separated by "||", words within a sentence by ":"
					String dic = result.getString("dictation");
	        		// Each "||"-terminated segment is one sentence, matched to the checklist by
	        		// position. For example, "a:b||c||" sets words 0 and 1 of sentence 0 to "a"
	        		// and "b" and word 0 of sentence 1 to "c"; text after the last "||" is
	        		// ignored.
	        		int prevPos = 0;
	        		int nextPos;
	        		int count = 0;

	        		while ( true ) {
		        		nextPos = dic.indexOf("||", prevPos);
		        		
		        		if ( nextPos == -1 )
		        			break;
		        		
		        		String substring = dic.substring(prevPos, nextPos);
		        		// split drops trailing empty strings, so a segment ending in ':' fills
		        		// fewer words; each piece goes to the word with the same index.
		        		String[] words = substring.split(":");
		        		for ( int j = 0 ; j < words.length ; j++ ) {
		        			if ( words[j] != null )
		        				AShared.getInstance().getSentCheckList().get(count).words.get(j).userAnser = words[j];
		        		}
		        		prevPos = nextPos+2;
		        		count++;
	        		}

	        		// Hides the activity's indeterminate progress indicator before showing the
	        		// dictation screen with the filled answers.
	        		AShared.getInstance().getBaseActivity().setProgressBarIndeterminateVisibility(false);
	        		AShared.getInstance().getBaseActivity().fragmentReplace(CCMenu.DICTATION);
				} else if ( result.getInt("error") == 502 || result.getInt("error") == 503 ) {
					// 502 and 503 need no alert
				} else {
					SpannableStringBuilder title = new SpannableStringBuilder("Dictation Error");
		    		title.setSpan(new ForegroundColorSpan(Color.RED), 0, title.length(),	Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		    		SpannableStringBuilder subtitle = new SpannableStringBuilder("Error Code : " + result.getInt("error"));
		    		subtitle.setSpan(new ForegroundColorSpan(Color.BLACK), 0, subtitle.length(),	Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		    		ccAlertOne = new CCAlertOne(AShared.getInstance().getBaseActivity(), title, subtitle, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ccAlertOne.dismiss();
						}
					} );
		    		ccAlertOne.show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// Also reached when a 500 or 501 reply lacks a "dictation" string, and the
				// exception text is shown to the user.
				SpannableStringBuilder title = new SpannableStringBuilder("Dictation Error");
	    		title.setSpan(new ForegroundColorSpan(Color.RED), 0, title.length(),	Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	    		SpannableStringBuilder subtitle = new SpannableStringBuilder("Exception : " + e.toString());
	    		subtitle.setSpan(new ForegroundColorSpan(Color.BLACK), 0, subtitle.length(),	Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	    		ccAlertOne = new CCAlertOne(AShared.getInstance().getBaseActivity(), title, subtitle, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ccAlertOne.dismiss();
					}
				} );
	    		ccAlertOne.show();
			} catch (IllegalArgumentException e) {
				// This case is only logged, and no alert is shown.
				e.printStackTrace();
			}
		}
	}
}
