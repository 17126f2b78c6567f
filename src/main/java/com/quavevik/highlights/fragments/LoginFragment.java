/*
 * Runs the login screen in two modes switched by loginAble: login mode clears the stored ID and
 * wires the login, register, find-id and find-password buttons, while logged-in mode locks the
 * fields and turns the main button into a logout. LoginAsyncTask reads both fields, adds a device
 * token and posts the data encrypted as one form field. It then branches on the reply's code:
 * "0004" saves member data to SharedPreferences and switches to logged-in mode, and "0001", "0002"
 * and "0003" show alerts. A global layout listener, added in onCreateView and removed in onPause,
 * updates shared keyboard and sliding-menu state.
 */
package com.quavevik.highlights.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.quavevik.ccmodel.AShared;
import com.quavevik.ccmodel.CCMenu;
import com.quavevik.component.MyLibraryCheckAsyncTask;
import com.quavevik.highlights.BaseActivity;
import com.quavevik.highlights.R;
import com.quavevik.util.JSONParser;
import com.quavevik.util.Security;
import com.quavevik.util.StringUtils;
import com.quavevik.widget.CCAlertOne;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends SherlockFragment {

	EditText editText_Id;
	ImageView imageView_Id;
	EditText editText_Pass;
	ImageView imageView_Pass;
	Button login_button;
	Button register;
	Button find_id;
	Button find_pw;
	TextView loginMessage;

	// Progress Dialog
    private ProgressDialog pDialog;
    /**
     * Shared image loader; its disc and memory caches are cleared before every login attempt and
     * on logout.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    
    // Alert
    private CCAlertOne ccAlert;	
    
	// JSON parser class
	JSONParser jsonParser = new JSONParser();
	private View rootView;	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		// onActivityCreated runs after onCreateView, so the views loginAble touches already exist
		// here; calling it earlier would hit null fields.
		loginAble(true);
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onPause() {		
		// Detaches the listener so layout passes no longer update AShared while this fragment is
		// paused.
		rootView.getViewTreeObserver().removeGlobalOnLayoutListener(onGlobalLayoutListener);
		super.onPause();
	}

	/**
	 * Responds to global layout changes (such as the keyboard appearing or
	 * disappearing): marks the soft keyboard as hidden, switches the sliding
	 * menu to full-screen touch mode and restores the menu icon.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
	    public void onGlobalLayout() {
	        // heightDiff feeds only the log line; no branch depends on it, so every layout pass
	        // applies the same updates below.
	        int heightDiff = rootView.getRootView().getHeight() - rootView.getHeight();    
	        
	        Log.i(AShared.getInstance().ApplicationKey, "Height : "+ heightDiff + ", " + "FALSE");
	        AShared.getInstance().setSoftKeyboard(false);
			Log.i(AShared.getInstance().ApplicationKey, "L TOUCHMODE_FULLSCREEN");
			// 1 = full-screen touch mode
			AShared.getInstance().getBaseActivity().sm.setTouchModeAbove(1);
			AShared.getInstance().getBaseActivity().setActionBarIcon(R.drawable.ic_menu);
			// These updates set fixed values, so running them again on each layout pass leaves the
			// same state.
			AShared.getInstance().clickable = true;
	    }
	};	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		rootView = inflater.inflate(R.layout.fragment_login, container, false);
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
	    
	    editText_Id = (EditText)rootView.findViewById(R.id.edit_text_id);
	    editText_Id.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
	    // Private IME option asking keyboards that read it to start in English input mode.
	    editText_Id.setPrivateImeOptions("defaultInputmode=english");
	    imageView_Id = (ImageView)rootView.findViewById(R.id.image_id);	    
	    imageView_Id.setImageResource(R.drawable.ic_login02);
	    
	    editText_Pass = (EditText)rootView.findViewById(R.id.edit_text_pass);
	    editText_Pass.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
	    editText_Pass.setPrivateImeOptions("defaultInputmode=english");
	    TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener(){
	    	
	    	@Override
	    	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {	    		
	    		// Only the Done action starts a login. Returning false leaves the event
	    		// unconsumed, so the editor's default handling still runs.
	    		if (actionId == EditorInfo.IME_ACTION_DONE) {
	    			imageLoader.clearDiscCache();
	    			imageLoader.clearMemoryCache();
	    			hideKeyboard();
	    			// An AsyncTask can run only once, so each attempt builds a new task.
	    			new LoginAsyncTask().execute();
	    		} 
	    		return false;
	    	}
	    	
	    };
	    editText_Pass.setOnEditorActionListener(onEditorActionListener);
		// Masks the typed password with dots in the field.
		PasswordTransformationMethod passwdtm = new PasswordTransformationMethod();
	    editText_Pass.setTransformationMethod(passwdtm);
	    imageView_Pass= (ImageView)rootView.findViewById(R.id.image_pass);	    
	    
	    login_button = (Button)rootView.findViewById(R.id.button_login);
	    loginMessage = (TextView)rootView.findViewById(R.id.loginMessage);
	    
	    register = (Button)rootView.findViewById(R.id.login_register);
	    find_id = (Button)rootView.findViewById(R.id.login_id_find);
	    find_pw = (Button)rootView.findViewById(R.id.login_pw_find);
		return rootView;
	}
	
	/**
	 * true sets logged-out mode and false sets logged-in mode. Each call replaces login_button's
	 * touch listener, so the button always does what the latest mode sets.
	 */
	private void loginAble(boolean b) {
		
		if(b){
			
			SharedPreferences pref = AShared.getInstance().getPref();
			SharedPreferences.Editor editor = pref.edit();
	        // "none" marks no stored login under "ID". commit writes it at once, before the menu
	        // adapter is refreshed, so the menu reads the cleared value.
	        editor.putString("ID", "none");
	        
	        editor.commit();
	        AShared.getInstance().getMenuFragment().mMenuAdapter.notifyDataSetChanged();
	        
		    editText_Id.setFocusable(true);
		    editText_Id.setFocusableInTouchMode(true);
		    editText_Id.setText("");
		    // Uses the active icon while the field has focus and the idle icon when it does not.
		    editText_Id.setOnFocusChangeListener(new View.OnFocusChangeListener() {	            
		        public void onFocusChange(View v, boolean hasFocus) {
		            if (hasFocus) {
		            	imageView_Id.setImageResource(R.drawable.ic_login02);
		                
		            } else {
		            	imageView_Id.setImageResource(R.drawable.ic_login01);
		            }
		        }
		    });		    		    

		    editText_Pass.setFocusable(true);
		    editText_Pass.setFocusableInTouchMode(true);
		    editText_Pass.setText("");
		    editText_Pass.setOnFocusChangeListener(new View.OnFocusChangeListener() {	            
		        public void onFocusChange(View v, boolean hasFocus) {
		            if (hasFocus) {
		            	imageView_Pass.setImageResource(R.drawable.ic_password02);
		                
		            } else {
		            	imageView_Pass.setImageResource(R.drawable.ic_password01);
		            }
		        }
		    });
		    
		    // 로그인 버튼
	        login_button.setText(getActivity().getResources().getString(R.string.button_name_login));
	        // Returning true consumes every touch, so this listener alone drives the button. The
	        // colour darkens on ACTION_DOWN, and the login starts on ACTION_UP.
	        login_button.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						login_button.setBackgroundColor(Color.rgb(23, 99, 123));
		            } else if(event.getAction() == MotionEvent.ACTION_UP) {
		            	login_button.setBackgroundColor(Color.rgb(36, 138, 178));
		            	// Caches are cleared and the keyboard hidden before the request, so the
		            	// login starts from an empty image cache.
		            	imageLoader.clearDiscCache();
		            	imageLoader.clearMemoryCache();
		            	hideKeyboard();
		        	    new LoginAsyncTask().execute();	
				    }
					return true;
				}
			});
	        
		    register.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						register.setBackgroundColor(Color.rgb(157, 157, 157));
		            } else if(event.getAction() == MotionEvent.ACTION_UP) {
		            	register.setBackgroundColor(Color.rgb(188, 188, 188));
		            	// 회원 가입 버튼: the agreement comes first, then registration
		            	((BaseActivity)getActivity()).fragmentReplace(CCMenu.AGREEMENT);
				    }
					return true;
				}
			});
		    // Same press-colour pattern as register; release opens the find-id screen.
		    find_id.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						find_id.setBackgroundColor(Color.rgb(157, 157, 157));
		            } else if(event.getAction() == MotionEvent.ACTION_UP) {
		            	find_id.setBackgroundColor(Color.rgb(188, 188, 188));
		            	((BaseActivity)getActivity()).fragmentReplace(CCMenu.FINDID);
				    }
					return true;
				}
			});
		    // Same pattern; release opens the find-password screen.
		    find_pw.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						find_pw.setBackgroundColor(Color.rgb(157, 157, 157));
		            } else if(event.getAction() == MotionEvent.ACTION_UP) {
		            	find_pw.setBackgroundColor(Color.rgb(188, 188, 188));
		            	((BaseActivity)getActivity()).fragmentReplace(CCMenu.FINDPW);
				    }
					return true;
				}
			});
	        
	        // The menu fragment's loginF is called at the end of both modes, after the stored ID
	        // and views are updated.
	        AShared.getInstance().getMenuFragment().loginF();
		}else{
			SharedPreferences pref = getActivity().getSharedPreferences(AShared.getInstance().ApplicationKey, Context.MODE_PRIVATE);
			pref.getString("ID", "none");
			
			// Non-focusable fields can't be edited while logged in but keep showing the text used
			// to log in.
			editText_Id.setFocusable(false);
			editText_Pass.setFocusable(false);
			
			// 로그아웃 버튼
			login_button.setText(getActivity().getResources().getString(R.string.button_name_logout));
			login_button.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						login_button.setBackgroundColor(Color.rgb(23, 99, 123));
		            } else if(event.getAction() == MotionEvent.ACTION_UP) {
		            	login_button.setBackgroundColor(Color.rgb(36, 138, 178));
		            	imageLoader.clearDiscCache();
		            	imageLoader.clearMemoryCache();
		            	hideKeyboard();
		            	// Logout reuses login mode, which writes "none" to "ID" and empties both
		            	// fields.
		            	loginAble(true);
				    }
					return true;
				}
			});
			
			AShared.getInstance().getMenuFragment().loginF();
		}
	}
	
	/**
	 * Hides the keyboard through each field's window token, whichever field opened it.
	 */
	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);			
		imm.hideSoftInputFromWindow(editText_Id.getWindowToken(), 0); 
		imm.hideSoftInputFromWindow(editText_Pass.getWindowToken(), 0); 	
	}
	
	/**
     * Background Async Task that sends the login request
     * */
	private class LoginAsyncTask extends AsyncTask<String, String, String> {

		/**
         * Before starting background thread
         * Show Progress Dialog
         * */
        @Override
        protected void onPreExecute() {
			// Builds a new dialog each run and stores it in pDialog for onPostExecute to dismiss.
			// Cancelable lets Back close the dialog, but the request keeps running.
			super.onPreExecute();
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Login...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

		/**
         * Posting the encrypted login data
         * */
        @Override
		protected String doInBackground(String... args) {
        	
			// Both values are read when the task runs, not when the button was pressed.
			String id = editText_Id.getText().toString();
	        String pass = editText_Pass.getText().toString();
	        String token = StringUtils.getDeviceId(getActivity());
	        
	        Log.i("Highlights", "ID : "+id+", "+token);
	        
	        JSONObject obj = new JSONObject();
	        
	        try {
	        	obj.put("id", id);
	        	obj.put("pw", pass);
	        	// A null device id is replaced by a fixed token string, so the "token" key is
	        	// always present.
	        	if(token != null){
	        		
	        		obj.put("token", token);
	        	}else{
	        		obj.put("token", "1234");
	        	}
			} catch (JSONException e) {
				e.printStackTrace();
			}
	        
	        List<NameValuePair> params = new ArrayList<NameValuePair>();	    	
	    	// The JSON text is encrypted with a fixed key string and sent as the single form field
	    	// "highlights".
	    	params.add(new BasicNameValuePair("highlights",Security.encrypt(obj.toString(), "YOUR_16_CHAR_KEY")));
	    	
	    	// getting JSON Object
	    	JSONObject json = jsonParser.makeHttpRequest( "http://app-server.example/Api/App/login", "POST", params);
	    	
	    	Log.d("Highlights", "Login : " + json.toString());
	    	
	    	// Returns the reply as text, and onPostExecute parses it again into a JSONObject.
	    	return json.toString();
		}

		/**
         * After completing background task
         * Dismiss the progress dialog
         * **/
		@Override
		protected void onPostExecute(String result) {
		    // dismiss the dialog once done
			pDialog.dismiss();
			// the screen was left while the request ran
			if (getActivity() == null)
				return;
			SharedPreferences pref = getActivity().getSharedPreferences(AShared.getInstance().ApplicationKey, Context.MODE_PRIVATE);
	        SharedPreferences.Editor editor = pref.edit();
	        
			JSONObject contentJ;
			try {
				contentJ = new JSONObject(result.toString());
				String code = contentJ.getString("code");
				
				// With "0004", "info" holds a nested JSON string. Each getString throws if its key
				// is missing, which skips commit, so a partial reply saves nothing and the mode
				// does not change.
				if(code.equals("0004")){
					String info = contentJ.getString("info");
					JSONObject cPage = new JSONObject(info);					
					
					// Saves the ID and password exactly as typed, alongside the member fields from
					// "info".
					editor.putString("ID", editText_Id.getText().toString());
			        editor.putString("PW", editText_Pass.getText().toString());		        
			        editor.putString("memberCode", cPage.getString("memberCode"));
			        editor.putString("memberClassCode", cPage.getString("memberClassCode"));
			        editor.putString("memberLevel", cPage.getString("memberLevel"));	
			        editor.putString("schoolCode", cPage.getString("schoolCode"));
			        editor.putString("couponType", cPage.getString("couponType"));	
			        editor.putString("couponStart", cPage.getString("couponStart"));
			        editor.putString("couponEnd", cPage.getString("couponEnd"));		        
			        editor.commit();
			        
			        // Switches to logged-in mode only after commit, so the menu refresh in loginF
			        // sees the saved values.
			        loginAble(false);
			        // The member's core list is loaded again, after the member's own books.
			        AShared.getInstance().contents.clear();
			        // The list is cleared first so the task refills it rather than appending to
			        // old entries.
			        new MyLibraryCheckAsyncTask().execute("core");
				}else if(code.equals("0002")){
					// A fixed text is shown instead of "msg", but a missing "msg" key still throws
					// and skips the alert.
					contentJ.getString("msg");
					ccAlert = new CCAlertOne(getActivity(), "密码有误", new View.OnClickListener(){

						@Override
						public void onClick(View v) {
							// Clears the password and moves focus there so it can be typed again.
							ccAlert.hide();
							editText_Pass.requestFocus();
					    	editText_Pass.setText("");
						}
						
					});					
			    	ccAlert.show();
			    	
				}else if(code.equals("0003")){
					// "0003" is the only branch that shows the server's own message text.
					String msg = contentJ.getString("msg");
					ccAlert = new CCAlertOne(getActivity(), msg, new View.OnClickListener(){

						@Override
						public void onClick(View v) {
							ccAlert.hide();
							editText_Id.requestFocus();							
						}
						
					});					
			    	ccAlert.show();
				}else if(code.equals("0001")){
					contentJ.getString("msg");
					// Like the "0002" branch, this shows a fixed text and returns focus to the ID
					// field.
					ccAlert = new CCAlertOne(getActivity(), "账号不存在", new View.OnClickListener(){

						@Override
						public void onClick(View v) {
							ccAlert.hide();
							editText_Id.requestFocus();							
						}
						
					});					
			    	ccAlert.show();
				}							
			} catch (JSONException e) {
				e.printStackTrace();
				
			}
			
		}

	}
}
