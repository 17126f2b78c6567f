/*
 * Lets a user start a password reset. The auth button checks the id and phone fields, shows a wait
 * dialog, and after two seconds runs FindIdAsyncTask, which posts the encrypted id and mobile
 * number. On a "0004" reply, the task stores the auth number in finalNum and records the sent id
 * in AShared.changeId. The find button compares the typed number to finalNum and, on a match, asks
 * BaseActivity to replace this screen with the CCMenu.FINDPWSAVE fragment, then opens the soft
 * keyboard. onCreateView also logs the book codes kept in shared preferences.
 */
package com.quavevik.highlights.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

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

/**
 * Class Description: 비밀번호 찾기
 */
public class FindPWFragment extends SherlockFragment implements View.OnTouchListener {

	private EditText etId = null;
	private EditText etPhone = null;
	private EditText etAuth = null;

    private View v;
	private Button btnPw;
	private Button btnFind;

	/**
	 * Set to true when an auth request is scheduled and cleared when the auth button's checks
	 * fail; the find button acts only while it is true.
	 */
	private boolean authCheck;
	private CCAlertOne ccAlert;
    private ImageView imageView_Id;
    private ImageView imageView_Phone;
    private ImageView imageView_Authnum;

    private String finalId = "";
    private String finalNum = "";
	
	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.fragment_find_pw, container, false);

		// A new view starts with clickable enabled and no pending auth request.
		AShared.getInstance().clickable = true;
		authCheck = false;
		etId = (EditText)v.findViewById(R.id.edit_text_id);
		etPhone = (EditText)v.findViewById(R.id.edit_text_phonenum);
		etAuth =  (EditText)v.findViewById(R.id.edit_text_authnum);
		btnPw = (Button)v.findViewById(R.id.Btn_pw_auth);
		btnFind = (Button)v.findViewById(R.id.Btn_find_pw);
		btnPw.setOnTouchListener(this);
		btnFind.setOnTouchListener(this);

		TextView view = (TextView)v.findViewById(R.id.findPwMessage);

		imageView_Id = (ImageView) v.findViewById(R.id.image_id);
		imageView_Phone = (ImageView) v.findViewById(R.id.image_phonenum);
		imageView_Authnum = (ImageView) v.findViewById(R.id.image_authnum);

		etId.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					imageView_Id.setImageResource(R.drawable.ic_login02);
				} else {
					imageView_Id.setImageResource(R.drawable.ic_login01);
				}
			}
		});
		
		etPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					imageView_Phone.setImageResource(R.drawable.ic_phone_on);
				} else {
					imageView_Phone.setImageResource(R.drawable.ic_phone_off);
				}
			}
		});
		
		etAuth.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					imageView_Authnum.setImageResource(R.drawable.ic_authnum_on);
				} else {
					imageView_Authnum.setImageResource(R.drawable.ic_authnum_off);
				}
			}
		});
		
		// Reads the app's private preferences. "bookcode" is a comma-separated list of keys, and
		// each key maps to another comma-separated string. Every piece is only logged and nothing
		// is kept; for example, bookcode "a,b" logs the entries stored under "a" and "b".
		SharedPreferences pref = getActivity().getSharedPreferences(AShared.getInstance().ApplicationKey, Activity.MODE_PRIVATE); 

      // The loop is skipped when bookcode is absent or empty.
      if (!pref.getString("bookcode", "").equals("")) {
      	Log.i("bookcode", pref.getString("bookcode", "")); 

      	String[] strCode = pref.getString("bookcode", "").split(","); 

      	for (int i = 0; i < strCode.length; i++) {
      		String info = pref.getString(strCode[i], ""); 
      		
      		String[] strInfo = info.split(","); 
      		
      		for (int j = 0; j < strInfo.length; j++) {
      			Log.i("strInfo", strInfo[j].toString());
				}
      		
      		Log.i("info",info);
			}

      }
		
		return v;
	}

	@Override
	public void onPause() {
		v.getViewTreeObserver().removeGlobalOnLayoutListener(onGlobalLayoutListener);
		super.onPause();
	}

	/**
	 * Same reset as on the id screen: each layout pass marks the keyboard as hidden, restores
	 * full-screen menu dragging and the menu icon, and re-enables clickable.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			int heightDiff = v.getRootView().getHeight() - v.getHeight();
			Log.i(AShared.getInstance().ApplicationKey, "Height : " + heightDiff + ", FALSE");
			AShared.getInstance().setSoftKeyboard(false);
			Log.i(AShared.getInstance().ApplicationKey, "L TOUCHMODE_FULLSCREEN");

			// 1 = full-screen touch mode of the sliding menu
			AShared.getInstance().getBaseActivity().sm.setTouchModeAbove(1);
			AShared.getInstance().getBaseActivity().setActionBarIcon(R.drawable.ic_menu);

			AShared.getInstance().clickable = true;
		}
	};

	/**
	 * ACTION_DOWN gives pressed feedback and ACTION_UP restores the colour and runs the action.
	 * Returning true consumes every event, so normal click handling never runs.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
            case R.id.Btn_pw_auth:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    btnPw.setBackgroundColor(Color.rgb(157, 157, 157));
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    btnPw.setBackgroundColor(Color.rgb(188, 188, 188));
                    // Checks id first, then phone. The first field that is empty after trimming
                    // gets its alert and clears authCheck.
                    if (etId.getText().toString().trim().length() < 1) {
                        authCheck = false;
                        dialog(getActivity().getResources().getString(R.string.alert_register_not_id));
                    } else if (etPhone.getText().toString().trim().length() < 1) {
                        authCheck = false;
                        dialog(getActivity().getResources().getString(R.string.alert_register_not_phone));
                    } else {
                        final CCAlertWait ccAlertWiat = new CCAlertWait(getActivity(),getActivity().getResources().getString(R.string.alert_findid_auth_send),"");
                        ccAlertWiat.show();
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                ccAlertWiat.dismiss();
                                // Despite the task's name, this sends the id and phone, read
                                // untrimmed when the 2000 ms delay ends, to the password endpoint.
                                new FindIdAsyncTask().execute(new String[]{etId.getText().toString(), etPhone.getText().toString()});
                            }
                        }, 2000);

                        // Set before the reply arrives, so a tap on the find button in the
                        // meantime is compared against whatever finalNum held before.
                        authCheck = true;
                    }
                }
                break;
            case R.id.Btn_find_pw:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    btnFind.setBackgroundColor(Color.rgb(23, 99, 123));
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    btnFind.setBackgroundColor(Color.rgb(36, 138, 178));

                    // Without a prior auth request, ACTION_UP only restores the colour.
                    if (authCheck == true) {
                        if (etId.getText().toString().trim().length() < 1) {
                            dialog(getActivity().getResources().getString(R.string.alert_register_not_id));
                        } else if (etPhone.getText().toString().trim().length() < 1) {
                            dialog(getActivity().getResources().getString(R.string.alert_register_not_phone));
                        } else if (etAuth.getText().toString().trim().length() < 1) {
                            dialog(getActivity().getResources().getString(R.string.alert_findid_auth_not));
                        } else if (etAuth.getText().toString().equals(finalNum)) {

                            ((BaseActivity) getActivity()).fragmentReplace(CCMenu.FINDPWSAVE);
                            // The keyboard toggle is posted 100 ms after the fragment replacement
                            // is requested, and getActivity is read when the runnable runs.
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    InputMethodManager inputmanager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                    inputmanager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT , 0);
                                }
                            }, 100);

                        } else {
                            // Any code that differs from finalNum shows the failure alert,
                            // including a code typed before the reply arrived.
                            dialog(getActivity().getResources().getString(R.string.alert_findid_auth_fail));
                        }
                    }
                }
                break;
		}
		return true;
	}

	/**
	 * Each call replaces ccAlert, so the OK button dismisses the newest dialog.
	 */
	public void dialog(String msg) {
		ccAlert = new CCAlertOne(getActivity(),msg,new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ccAlert.dismiss();
            }
        });
		ccAlert.show();
	}

	/**
	 * Expects args[0] to be the id and args[1] the mobile number. The inner class lets
	 * onPostExecute write the fragment's finalNum.
	 */
	class FindIdAsyncTask extends AsyncTask<String,String,JSONObject> {
		String[] strings;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... args) {
			// Keeping args lets onPostExecute put the same id into AShared.changeId.
			strings = args;
			AShared.getInstance().getPref();

			List<NameValuePair> params = new ArrayList<NameValuePair>();
	        JSONObject obj = new JSONObject();
	        try 
	        {
	            obj.put("id",strings[0]);
	            obj.put("mobile", strings[1]);
	        } catch (JSONException e) {
	            e.printStackTrace();
	        }

	        Log.i("obj",obj.toString());
	        // The JSON object with keys "id" and "mobile" is encrypted with Security.encrypt and
	        // sent as the single POST field "highlights".
	        params.add(new BasicNameValuePair("highlights", Security.encrypt(obj.toString(),"ENCRYPTION_KEY16")));
	 
	        // Runs on the background thread, and the resulting object goes unchanged to
	        // onPostExecute.
	        JSONObject dictation = AShared.getInstance().getJSONParser().makeHttpRequest("http://books.example/Api/App/findPw", "POST", params);
	        return dictation;
	     }

		@Override
	    protected void onPostExecute(JSONObject result) {

            Log.i(AShared.getInstance().ApplicationKey, "==================" + result.toString() + "=======================");

            try {
            	JSONObject contentJ = new JSONObject(result.toString());
	            	
            	// Only code "0004" carries data. Its "info" value is a nested JSON string whose
            	// "num" becomes the code the user must type.
            	if (contentJ.getString("code").equals("0004")) {
            		
            		String page = contentJ.getString("info");
	            	JSONObject cPage = new JSONObject(page);

	            	finalNum = cPage.getString("num");
	            	// The stored id is the text that was sent, not a value from the reply; the
	            	// screen reached through CCMenu.FINDPWSAVE can read it from AShared.
	            	AShared.getInstance().changeId = strings[0];
	            	
            	} else { 
					// Any other code shows alert_findpw_id for 1000 ms, and finalNum keeps its old
					// value.
					final CCAlertWait ccAlertWiat = new CCAlertWait(getActivity(),getActivity().getResources().getString(R.string.alert_findpw_id),"");
					ccAlertWiat.show();
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						public void run() {
							ccAlertWiat.dismiss();
						}
					}, 1000);
				}
            	
            } catch (JSONException e) {
				// A missing key or malformed info is only printed, leaving finalNum and changeId
				// as they were.
				e.printStackTrace();
			}
		}
	}
}
