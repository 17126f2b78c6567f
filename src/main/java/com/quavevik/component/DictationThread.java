/*
 * Sends the learner's dictation state to the server on a worker thread and turns the reply into UI
 * updates on the handler's thread. run() chooses one of three request bodies from the first
 * argument, encrypts it into a single "highlights" form field, then reads the reply's nested
 * "info" object. It records the outcome in instance fields before posting a message code to
 * mMainHandler. SendMassgeHandler reads those same fields (dictation, error, exception), so each
 * one must be written before its message is sent.
 */
package com.quavevik.component;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;

import com.quavevik.ccmodel.AShared;
import com.quavevik.ccmodel.CCMenu;
import com.quavevik.ccmodel.Sentence;
import com.quavevik.util.HighlightsUtils;
import com.quavevik.util.Security;
import com.quavevik.widget.CCAlertOne;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class DictationThread implements Runnable {
	/**
	 * Message codes from run() to the handler: SEND_THREAD_501 covers server codes 500 and 501,
	 * and SEND_THREAD_503 covers any code outside 500 to 503.
	 */
	private static final int SEND_THREAD_501 = 0;
	private static final int SEND_THREAD_503 = 1;
	private static final int SEND_THREAD_NULL = 2;
	private static final int SEND_THREAD_JSON = 3;
	CCAlertOne ccAlertOne;
	int error;
	String exception;
	/**
	 * Handler() with no arguments binds to the Looper of the constructing thread, so this object
	 * must be created on a Looper thread, normally the main one, for handleMessage to run there
	 * and touch views.
	 */
	private SendMassgeHandler mMainHandler = new SendMassgeHandler();
	String[] strings;
	/**
	 * Holds the raw saved-answer string from a 500/501 reply; written in run() on the worker
	 * thread and parsed by the SEND_THREAD_501 case.
	 */
	String dictation;
	String stepPos;

	/**
	 * values[0] is GET, SET or SUBMIT; SET also needs values[1] (result text) and values[2] (step
	 * position), and SUBMIT needs values[1] as a decimal integer grade.
	 */
	public DictationThread(String... values) {
		strings = values;
	}

	@Override
	public void run() {
		SharedPreferences pref = AShared.getInstance().getPref();
		int size = pref.getInt("SubtitleSize", 20);
		AShared.getInstance().setSubtitleFontSize(size);
		int contentCode = pref.getInt("code", -1);
		String memberID = pref.getString("ID", "null");
		String memberCode = pref.getString("memberCode", "null");
		String academiCode = pref.getString("schoolCode", "null");
		String memberClassCode = pref.getString("memberClassCode", "null");
		String procType = strings[0];
		// This local shadows the String field of the same name, which is why the success branch
		// writes this.dictation explicitly.
		JSONObject dictation = null;
		JSONObject cPage = null;

		// Any other procType sends nothing and leaves dictation null, which leads to the "result
		// null" alert.
		if (procType.equals("GET")) {
			String resultText = "";
			String blankText = "";

			// Builds two parallel strings with one "||"-terminated segment per checked sentence:
			// blankText carries word_info, and resultText carries word_info.length() - 1 colons.
			// For "abc" and "de" this gives "abc||de||" and "::||:||".
			for (Sentence sentence : AShared.getInstance().getSentCheckList()) {
				blankText += sentence.word_info + "||";
				for (int i = 0; i < sentence.word_info.length() - 1; i++)
					resultText += ":";
				resultText += "||";
			}

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			JSONObject obj = new JSONObject();
			try {
				obj.put("academiCode", academiCode);
				obj.put("memberCode", memberCode);
				obj.put("memberClassCode", memberClassCode);
				obj.put("contentCd", contentCode);
				obj.put("memberid", memberID);
				obj.put("studyType", HighlightsUtils.studyType);
				obj.put("procType", procType);
				obj.put("blankText", blankText);
				obj.put("resultText", resultText);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Log.i("obj", obj.toString());
			params.add(new BasicNameValuePair("highlights", Security.encrypt(
					obj.toString(), "YOUR_16_BYTE_KEY")));
			dictation = AShared.getInstance()
					.getJSONParser()
					.makeHttpRequest(
							"http://api.example/Api/App/learningListenSave", "POST",
							params);
		} else if (procType.equals("SET")) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			JSONObject obj = new JSONObject();
			try {
				obj.put("academiCode", academiCode);
				obj.put("memberCode", memberCode);
				obj.put("memberid", memberID);
				obj.put("studyType", HighlightsUtils.studyType);
				obj.put("memberClassCode", memberClassCode);
				obj.put("contentCd", contentCode);
				obj.put("resultText", strings[1]);
				obj.put("procType", procType);
				obj.put("stepPos", strings[2]);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Log.i("obj", obj.toString());
			params.add(new BasicNameValuePair("highlights", Security.encrypt(
					obj.toString(), "YOUR_16_BYTE_KEY")));
			dictation = AShared.getInstance()
					.getJSONParser()
					.makeHttpRequest(
							"http://api.example/Api/App/learningListenSave", "POST",
							params);
		} else if (procType.equals("SUBMIT")) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			JSONObject obj = new JSONObject();
			try {
				obj.put("academiCode", academiCode);
				obj.put("memberCode", memberCode);
				obj.put("memberClassCode", memberClassCode);
				obj.put("contentCd", contentCode);
				obj.put("procType", procType);
				obj.put("memberid", memberID);
				obj.put("studyType", HighlightsUtils.studyType);
				// strings[1] must be a decimal integer string, since only JSONException is caught
				// around this parse.
				obj.put("grade", Integer.parseInt(strings[1]));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Log.i("obj", obj.toString());
			params.add(new BasicNameValuePair("highlights", Security.encrypt(
					obj.toString(), "YOUR_16_BYTE_KEY")));
			dictation = AShared.getInstance()
					.getJSONParser()
					.makeHttpRequest(
							"http://api.example/Api/App/learningListenSave", "POST",
							params);

		}
		try {
			if (dictation != null) {
				// The real payload is a JSON string under "info", so it is parsed a second time;
				// if that fails, cPage stays null and the check below lands in the generic catch,
				// so no message is posted.
				String page = dictation.getString("info");
				cPage = new JSONObject(page);
				Log.i("cpage", cPage.getInt("error") + "");
			}
		} catch (JSONException e2) {
			e2.printStackTrace();
		}

		if (dictation == null) {
			mMainHandler.sendEmptyMessage(SEND_THREAD_NULL);
		} else {
			try {
				// 500 and 501 carry the saved answers and step position; 502 and 503 post no
				// message, so the screen stays as it is; any other code is shown to the user.
				if (cPage.getInt("error") == 500 || cPage.getInt("error") == 501) {
					this.dictation = cPage.getString("dictation");
					// stepPos is kept in a static on HighlightsUtils, so other screens read it
					// from there rather than from this object.
					HighlightsUtils.stepPos = cPage.getString("stepPos");
					mMainHandler.sendEmptyMessage(SEND_THREAD_501);
				} else if (cPage.getInt("error") != 502 && cPage.getInt("error") != 503) {
					error = cPage.getInt("error");
					mMainHandler.sendEmptyMessage(SEND_THREAD_503);
				}
			} catch (JSONException e) {
				// Stored before sending so the alert can show it; this also catches a success
				// reply that lacks "dictation" or "stepPos".
				exception = e.toString();
				mMainHandler.sendEmptyMessage(SEND_THREAD_JSON);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	class SendMassgeHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SEND_THREAD_JSON:
				SpannableStringBuilder builder = new SpannableStringBuilder("Dictation Error");
				builder.setSpan(new ForegroundColorSpan(0xFFFF0000), 0,
						builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				SpannableStringBuilder builder1 = new SpannableStringBuilder(
						"Exception : " + exception);
				builder1.setSpan(new ForegroundColorSpan(0xFF000000), 0,
						builder1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				ccAlertOne = new CCAlertOne(AShared.getInstance()
						.getBaseActivity(), builder, builder1,
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								ccAlertOne.dismiss();

							}
						});
				break;
			case SEND_THREAD_501:
				// Sentences are separated by "||", the user's words within a sentence by ":"
				String dic = dictation;
				int prevPos = 0;
				int count = 0;
				int nextPos = 0;
				while (true) {
					nextPos = dic.indexOf("||", prevPos);
					// Stops at the first missing separator or once every checked sentence has a
					// segment, so text after the last "||" and extra segments are ignored.
					if (nextPos == -1
							|| count >= AShared.getInstance().getSentCheckList().size())
						break;
					String str = dic.substring(prevPos, nextPos);
					// split drops trailing empty strings, so "a::" yields only "a" and an
					// all-colon segment yields no words; those words keep their earlier userAnser.
					String[] words = str.split(":");
					int wordCount = AShared.getInstance().getSentCheckList()
							.get(count).words.size();
					// Bounded by both the received words and the sentence's word list. Example:
					// segment "go:to" for a three-word sentence sets words 0 and 1 and leaves word
					// 2 untouched.
					for (int j = 0; j < words.length && j < wordCount; j++) {
						if (words[j] != null) {
							Log.i("words.length",
									String.valueOf(words.length));
							AShared.getInstance().getSentCheckList()
									.get(count).words.get(j).userAnser = words[j];
						}
					}
					prevPos = nextPos + 2;
					count++;
				}
				AShared.getInstance().getBaseActivity()
						.setProgressBarIndeterminateVisibility(false);
				AShared.getInstance().getBaseActivity()
						.fragmentReplace(CCMenu.DICTATION);
				break;
			case SEND_THREAD_503:
				SpannableStringBuilder subject = new SpannableStringBuilder(
						"Dictation Error");
				subject.setSpan(new ForegroundColorSpan(0xFFFF0000), 0,
						subject.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	
				SpannableStringBuilder msg1 = new SpannableStringBuilder(
						"Error Code : " + error);
				msg1.setSpan(new ForegroundColorSpan(0xFF000000), 0,
						msg1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ccAlertOne = new CCAlertOne(AShared.getInstance()
						.getBaseActivity(), subject, msg1,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								ccAlertOne.dismiss();
							}
						});
				break;
			case SEND_THREAD_NULL:
				SpannableStringBuilder builder2 = new SpannableStringBuilder(
						"Dictation Error");
				builder2.setSpan(new ForegroundColorSpan(0xFFFF0000), 0,
						builder2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				SpannableStringBuilder builder3 = new SpannableStringBuilder(
						"result null");
				builder3.setSpan(new ForegroundColorSpan(0xFF000000), 0,
						builder3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				ccAlertOne = new CCAlertOne(AShared.getInstance()
						.getBaseActivity(), builder2, builder3,
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								ccAlertOne.dismiss();

							}
						});
			default:
				break;
			}
		}
	}
}
