/*
 * Lets a user recover their account id in two steps. The auth button checks that a name and a
 * phone number were typed, shows a wait dialog, and after two seconds starts FindIdAsyncTask,
 * which posts the encrypted name and mobile to the server. On a reply with code "0004", the task
 * stores the returned auth number and id in finalNum and finalId. The find button then compares
 * the typed auth number to finalNum and, on a match, shows the id in a dialog. authCheck gates
 * that second step, and a global layout listener resets shared sliding-menu and keyboard state.
 */
package com.quavevik.highlights.fragments;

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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.quavevik.ccmodel.AShared;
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
 * Class Description: 아이디 찾기
 */
public class FindIDFragment extends SherlockFragment implements View.OnTouchListener {

    /**
     * The three input fields, each paired with an icon that swaps its image when the field gains
     * or loses focus.
     */
    private EditText etName = null;
    private EditText etPhone = null;
    private EditText etAuth = null;

    private View v;
    private Button btnId;
    private Button btnFind;

    /**
     * Set to true once an auth request has been scheduled, and cleared on every failed check of
     * the auth button; the find button does nothing until it is true.
     */
    private boolean authCheck;
    private CCAlertOne ccAlert;
    private ImageView imageView_Name;
    private ImageView imageView_Phone;
    private ImageView imageView_Authnum;

    /**
     * Written only by onPostExecute on a "0004" reply. The typed auth number must equal finalNum
     * exactly, and finalId is what the user is shown on a match.
     */
    private String finalId = "";
    private String finalNum = "";

    @Override
    public void onPause() {
		// Paired with the registration in onCreateView, so the listener stops resetting shared
		// state once the fragment is paused.
		v.getViewTreeObserver().removeGlobalOnLayoutListener(onGlobalLayoutListener);
		super.onPause();
	}

    /**
     * Runs on every layout pass of the view tree, which includes the soft keyboard opening or
     * closing. Each pass marks the keyboard as hidden in AShared, re-enables full-screen dragging
     * of the sliding menu, restores the menu icon and sets clickable back to true; heightDiff is
     * only logged.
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
    	};
    };

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	v= inflater.inflate(R.layout.fragment_find_id, container, false);
    	v.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);

    	AShared.getInstance().clickable = true;
    	// A freshly created view has no pending auth request, so the find button stays inert until
    	// the auth button succeeds.
    	authCheck = false;
    	etName = (EditText)v.findViewById(R.id.edit_text_name);
    	etPhone = (EditText)v.findViewById(R.id.edit_text_phonenum);
    	etAuth =  (EditText)v.findViewById(R.id.edit_text_authnum);

    	btnId = (Button)v.findViewById(R.id.Btn_id_auth);
    	btnFind = (Button)v.findViewById(R.id.Btn_find_id);

    	btnId.setOnTouchListener(this);
    	btnFind.setOnTouchListener(this);

    	TextView view = (TextView)v.findViewById(R.id.findIdMessage);

		imageView_Name = (ImageView) v.findViewById(R.id.image_name);
		imageView_Phone = (ImageView) v.findViewById(R.id.image_phonenum);
		imageView_Authnum = (ImageView) v.findViewById(R.id.image_authnum);

		etName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					imageView_Name.setImageResource(R.drawable.ic_login02);
				} else {
					imageView_Name.setImageResource(R.drawable.ic_login01);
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

        return v;
    }

	/**
	 * Drives both buttons from raw touch events: ACTION_DOWN darkens the button as pressed
	 * feedback, and ACTION_UP restores its colour and runs the action. Returning true consumes
	 * every event, so the buttons' own click handling never runs.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
            case R.id.Btn_id_auth:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    btnId.setBackgroundColor(Color.rgb(157, 157, 157));
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    btnId.setBackgroundColor(Color.rgb(188, 188, 188));
                    // Checks name first, then phone. The first field that is empty after trimming
                    // gets its alert, and authCheck is cleared.
                    if (etName.getText().toString().trim().length() < 1) {
                        authCheck = false;
                        dialog(getActivity().getResources().getString(R.string.alert_findid_name));
                    } else if (etPhone.getText().toString().trim().length() < 1) {
                        authCheck = false;
                        dialog(getActivity().getResources().getString(R.string.alert_register_not_phone));
                    } else {
                        final CCAlertWait ccAlertWiat = new CCAlertWait(getActivity(),getActivity().getResources().getString(R.string.alert_findid_auth_send),"");
                        ccAlertWiat.show();
                        Handler handler = new Handler();
                        // The request starts only after the wait dialog has been shown for 2000
                        // ms. The field text is read at that moment and sent untrimmed, so edits
                        // made during the delay are what gets sent.
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                ccAlertWiat.dismiss();
                                new FindIdAsyncTask().execute(new String[]{etName.getText().toString(), etPhone.getText().toString()});
                            }
                        }, 2000);

                        // Set at once, before the request is sent or answered, so the find button
                        // already works while finalNum still holds its earlier value.
                        authCheck = true;
                    }
                }
                break;
            case R.id.Btn_find_id:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    btnFind.setBackgroundColor(Color.rgb(23, 99, 123));
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    btnFind.setBackgroundColor(Color.rgb(36, 138, 178));

                    // If no auth request has been made, ACTION_UP only restores the colour and
                    // shows nothing.
                    if (authCheck == true) {
                        if (etName.getText().toString().trim().length() < 1) {
                            dialog(getActivity().getResources().getString(R.string.alert_findid_name));
                        } else if (etPhone.getText().toString().trim().length() < 1) {
                            dialog(getActivity().getResources().getString(R.string.alert_register_not_phone));
                        } else if (etAuth.getText().toString().trim().length() < 1) {
                            dialog(getActivity().getResources().getString(R.string.alert_findid_auth_not));
                        } else if (etAuth.getText().toString().equals(finalNum)) {

                            ccAlert = new CCAlertOne(getActivity(),"귀하의 아이디 " + finalId,new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ccAlert.dismiss();
                                }
                            });
                            ccAlert.setCancelable(false);
                            ccAlert.show();

                        } else {
                            dialog(getActivity().getResources().getString(R.string.alert_findid_auth_fail));
                        }
                    }
                }
                break;
		}
		return true;
	}

    /**
     * Each call replaces ccAlert, so the OK button dismisses the most recently created dialog.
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
     * Inner, non-static task, so onPostExecute can write the enclosing fragment's finalNum and
     * finalId. It expects args[0] to be the name and args[1] the mobile number.
     */
    class FindIdAsyncTask extends AsyncTask<String,String,JSONObject> {
		String[] strings;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected JSONObject doInBackground(String... args) {
			strings = args;
			AShared.getInstance().getPref();

	        List<NameValuePair> params = new ArrayList<NameValuePair>();
	        // The JSON object with keys "name" and "mobile" is encrypted with Security.encrypt and
	        // sent as the single POST field "highlights".
	        JSONObject obj = new JSONObject();
	        try {
	            obj.put("name",strings[0]);
	            obj.put("mobile", strings[1]);
	        } catch (JSONException e) {
	            e.printStackTrace();
	        }

	        Log.i("obj",obj.toString());
	        params.add(new BasicNameValuePair("highlights", Security.encrypt(obj.toString(),"ENCRYPTION_KEY16")));

	        // Runs on the background thread. The parsed reply is handed unchanged to
	        // onPostExecute.
	        JSONObject dictation = AShared.getInstance().getJSONParser().makeHttpRequest("http://books.example/Api/App/findId", "POST", params);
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

            	// Only code "0004" carries data. Its "info" value is itself a JSON string, whose
            	// "num" and "id" are kept for the find button. Any other code shows the
            	// alert_findid_ok message for 1000 ms and leaves both fields unchanged.
            	if (contentJ.getString("code").equals("0004")) {
            		String page = contentJ.getString("info");
	            	JSONObject cPage = new JSONObject(page);

	            	finalNum = cPage.getString("num");
	            	finalId = cPage.getString("id");

            	} else {
					final CCAlertWait ccAlertWiat = new CCAlertWait(getActivity(),getActivity().getResources().getString(R.string.alert_findid_ok),"");
					ccAlertWiat.show();
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						public void run() {
							ccAlertWiat.dismiss();
						}
					}, 1000);
				}

            } catch (JSONException e) {
				// A missing key or malformed info is only printed, so finalNum and finalId keep
				// their previous values.
				e.printStackTrace();
			}
		}
	}
}
