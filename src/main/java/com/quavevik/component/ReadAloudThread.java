/*
 * Runs one read-aloud progress request, chosen by the first argument, on whichever thread executes
 * it. It loads the subtitle size and learner codes from shared preferences, builds a JSON body for
 * GET, SET or SUBMIT, encrypts it into a single "highlights" form field and posts it through the
 * shared JSONParser. GET copies the saved step, sentence, pass count and grade from the response
 * into AShared and then calls onSpeaking, while SET and SUBMIT only send. The inner handler maps
 * message codes either to filling in dictation answers or to an error dialog.
 */
package com.quavevik.component;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;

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

public class ReadAloudThread implements Runnable {
	/**
	 * Message codes the handler switches on: 0 fills in dictation answers, 1 shows the error
	 * number, 2 a null-result notice and 3 the exception text.
	 */
	private static final int SEND_THREAD_501 = 0;
	private static final int SEND_THREAD_503 = 1;
	private static final int SEND_THREAD_NULL = 2;
	private static final int SEND_THREAD_JSON = 3;
	String dictation;
	String exception;
	int error;
	/**
	 * Kept in a field so each dialog's click listener can dismiss it; every error case replaces it
	 * with a new dialog.
	 */
	CCAlertOne ccAlertOne;
	/**
	 * Created with the no-argument Handler constructor, so it binds to the Looper of the thread
	 * that constructs this object, and that thread must have one.
	 */
	private SendMassgeHandler mMainHandler = new SendMassgeHandler();
	/**
	 * Index 0 is the procType. GET also reads index 8 as studyType, SET reads indexes 1 to 5, and
	 * SUBMIT reads index 1 as the grade, so GET needs at least nine arguments.
	 */
	String[] strings = null;
	
	public ReadAloudThread(String... args) {
		strings = args;
	};

	@Override
	public void run() {
		// Applied for every procType before any request is sent; 20 is used when no size was
		// saved.
		SharedPreferences pref = AShared.getInstance().getPref();
		int size = pref.getInt("SubtitleSize", 20);
		AShared.getInstance().setSubtitleFontSize(size);
		int contentCode = pref.getInt("code", -1);
		// Defaults to the text "null", which is not "none", so a missing ID is sent as "null"
		// instead of taking the "none" branches below.
		String memberID = pref.getString("ID", "null");
		String memberCode = pref.getString("memberCode", "null");
		String academiCode = pref.getString("schoolCode", "null");
		String memberClassCode = pref.getString("memberClassCode", "null");
		// Must be GET, SET or SUBMIT: the response is only assigned inside those branches, but it
		// is read unconditionally after them.
		String procType = strings[0];
		JSONObject dictation = null;
		
		if (procType.equals("GET")) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			JSONObject obj = new JSONObject();
			try {
				obj.put("academiCode", academiCode);
				obj.put("memberCode", memberCode);
				obj.put("memberClassCode", memberClassCode);
				obj.put("contentCd", contentCode);
				obj.put("procType", procType);
				// GET sends an empty memberid for the "none" user, while SET and SUBMIT send
				// "testuser".
				if (memberID.equals("none")) {
					obj.put("memberid", "");
				} else {
					obj.put("memberid", memberID);
				}
				obj.put("studyType", strings[8]);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Log.i("\ud30c\uc2f1\uc804", obj.toString());
			params.add(new BasicNameValuePair("highlights", Security.encrypt(obj.toString(), "YOUR_AES_KEY_16B")));
			// Blocking network call on the current thread, so run must not be executed on the main
			// thread.
			dictation = AShared.getInstance().getJSONParser().makeHttpRequest("http://api.bookapp.example/Api/App/learningReadAloudSave", "POST", params);
			Log.i("\ud30c\uc2f1\ud6c4", dictation.toString());
			try {
				JSONObject contentJ = new JSONObject(dictation.toString());
				String page = contentJ.getString("info");
				JSONObject cPage = new JSONObject(page);
				// Each getString throws on a missing key, so fields copied before the failing one
				// keep the new values and those after it keep their old ones.
				AShared.getInstance().setsaveGrade(cPage.getString("saveGrade"));
				AShared.getInstance().setsavePassCnt(cPage.getString("savePassCnt"));
				AShared.getInstance().setsaveCompSentence(cPage.getString("saveCompSentence"));
				AShared.getInstance().setsaveSentence(cPage.getString("saveSentence"));
				AShared.getInstance().setsaveStep(cPage.getString("saveStep"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (procType.equals("SET")) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			JSONObject obj = new JSONObject();
			Log.i("string", strings[5]);
			try {
				obj.put("procType", procType);
				// Positional mapping: strings[1] to strings[5] become saveStep, saveSentence,
				// saveCompSentence, savePassCnt and saveGrade, in that order.
				obj.put("saveStep", strings[1]);
				obj.put("saveSentence", strings[2]);
				obj.put("saveCompSentence", strings[3]);
				obj.put("savePassCnt", strings[4]);
				obj.put("saveGrade", strings[5]);
				obj.put("academiCode", academiCode);
				obj.put("memberCode", memberCode);
				obj.put("memberClassCode", memberClassCode);
				obj.put("contentCd", contentCode);
				if (memberID.equals("none")) {
					obj.put("memberid", "testuser");
				} else {
					obj.put("memberid", memberID);
				}
				obj.put("studyType", "1");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Log.i("\ud30c\uc2f1\uc804", obj.toString());
			params.add(new BasicNameValuePair("highlights", Security.encrypt(obj.toString(), "YOUR_AES_KEY_16B")));
			dictation = AShared.getInstance().getJSONParser().makeHttpRequest("http://api.bookapp.example/Api/App/learningReadAloudSave", "POST", params);
			Log.i("\ud30c\uc2f1\ud6c4", dictation.toString());
		} else if (procType.equals("SUBMIT")) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			JSONObject obj = new JSONObject();
			try {
				obj.put("academiCode", academiCode);
				obj.put("memberCode", memberCode);
				obj.put("memberClassCode", memberClassCode);
				obj.put("contentCd", contentCode);
				obj.put("procType", procType);
				if (memberID.equals("none")) {
					obj.put("memberid", "testuser");
				} else {
					obj.put("memberid", memberID);
				}
				obj.put("studyType", "1");
				// A non-numeric grade throws NumberFormatException, which the JSONException catch
				// does not handle, so run stops before posting.
				obj.put("grade", Integer.parseInt(strings[1]));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Log.i("\ud30c\uc2f1\uc804", obj.toString());
			params.add(new BasicNameValuePair("highlights", Security.encrypt(obj.toString(), "YOUR_AES_KEY_16B")));
			dictation = AShared.getInstance().getJSONParser().makeHttpRequest("http://api.bookapp.example/Api/App/learningReadAloudSave", "POST", params);
			Log.i("\ud30c\uc2f1\ud6c4", dictation.toString());
		}
		
		// Parses info only as a check and discards the result; a missing or malformed info just
		// prints a stack trace.
		try {
			String page = dictation.getString("info");
			new JSONObject(page);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Runs after the saved fields were written to AShared, so onSpeaking sees whatever this
		// response managed to set.
		if (procType.equals("GET")) {
			AShared.getInstance().onSpeaking();
		}
	}
    	
    class SendMassgeHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
				case SEND_THREAD_501:
					// Sentences are separated by "||", the words inside a sentence by ':'
					String dic = dictation;
					int prevPos = 0;
					int count = 0;
					// Example: "a:b||c||" gives words a and b for sentence 0 and word c for
					// sentence 1. The next search from position 8 finds nothing, so the progress
					// indicator is hidden and the dictation fragment is shown. Any text after the
					// last "||" is ignored.
					while (true) {
						int nextPos = dic.indexOf("||", prevPos);
						if (nextPos == -1) {
							AShared.getInstance().getBaseActivity().setProgressBarIndeterminateVisibility(false);
							AShared.getInstance().getBaseActivity().fragmentReplace(CCMenu.DICTATION);
							// Return is the only way out of the loop, so this case never falls
							// through into the next one.
							return;
						}
						// split drops trailing empty entries, so "a:" yields one word. The
						// sentence list must be longer than count, and each word list at least as
						// long as its word count.
						String[] words = dic.substring(prevPos, nextPos).split(":");
						for (int j = 0; j < words.length; j++) {
							if (words[j] != null) {
								((Sentence) AShared.getInstance().getSentCheckList().get(count)).words.get(j).userAnser = words[j];
							}
						}
						prevPos = nextPos + 2;
						count++;
					}
				case SEND_THREAD_503:
					SpannableStringBuilder title = new SpannableStringBuilder("Dictation Error");
					title.setSpan(new ForegroundColorSpan(Color.RED), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					SpannableStringBuilder subTitle = new SpannableStringBuilder("Error Code : " + error);
					subTitle.setSpan(new ForegroundColorSpan(Color.BLACK), 0, subTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					OnClickListener clickListener = new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Dismisses whatever dialog the field holds at click time, which is
							// the newest one if another error arrived in the meantime.
							ccAlertOne.dismiss();
						}
					};
					
					ccAlertOne = new CCAlertOne(AShared.getInstance().getBaseActivity(), title, subTitle, clickListener); 
					break;
				case SEND_THREAD_NULL:
					
					title = new SpannableStringBuilder("Dictation Error");
					title.setSpan(new ForegroundColorSpan(Color.RED), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					subTitle = new SpannableStringBuilder("result null");
					subTitle.setSpan(new ForegroundColorSpan(Color.BLACK), 0, subTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					clickListener = new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							ccAlertOne.dismiss();
						}
					};
					
					ccAlertOne = new CCAlertOne(AShared.getInstance().getBaseActivity(), title, subTitle, clickListener); 
					break;
				case SEND_THREAD_JSON:
					title = new SpannableStringBuilder("Dictation Error");
					title.setSpan(new ForegroundColorSpan(Color.RED), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					subTitle = new SpannableStringBuilder("Exception : " + exception);
					subTitle.setSpan(new ForegroundColorSpan(Color.BLACK), 0, subTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					clickListener = new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							ccAlertOne.dismiss();
						}
					};
					
					ccAlertOne = new CCAlertOne(AShared.getInstance().getBaseActivity(), title, subTitle, clickListener); 
					break;
			}
		};
	};
}
