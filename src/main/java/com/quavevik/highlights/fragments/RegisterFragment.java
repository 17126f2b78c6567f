/*
 * Builds and runs a member sign-up form with name, ID, password and confirmation, phone, and a
 * birth date picked from three spinners. The ID must first pass a server duplicate check in
 * IdCheckAsyncTask, which sets the shared idCheck flag only after the user dismisses the success
 * alert. Touching the ID field clears that flag. Pressing the register button checks the fields in
 * order, then IdSecondCheckAsyncTask repeats the duplicate check, splits the phone number and
 * checks the birth date and password match before MemberRegisterAsyncTask posts the form. Every
 * request sends one encrypted JSON parameter and reads a "code" field from the reply, treating
 * "0004" as success.
 */
package com.quavevik.highlights.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.quavevik.ccmodel.AShared;
import com.quavevik.ccmodel.CCMenu;
import com.quavevik.highlights.BaseActivity;
import com.quavevik.highlights.R;
import com.quavevik.highlights.adapter.ReadingInterestAdapter;
import com.quavevik.util.JSONParser;
import com.quavevik.util.Security;
import com.quavevik.widget.CCAlertOne;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the touch listener for both buttons and the selection listener for the three date
 * spinners, and tells the sources apart by view ID.
 */
public class RegisterFragment extends SherlockFragment implements
		View.OnTouchListener,AdapterView.OnItemSelectedListener  {
	
	private EditText etId;
	private EditText etPw, etPwcheck, etName, etPhone, etProName;
	private TextView infoMsg, memberInfo;
	private Button regiBtn;
	private Button idCheckBtn;
	private LayoutInflater mInflater;
	private ArrayList<HashMap<String, String>> categoryList;
	private HashMap<String, String> list;
	private CCAlertOne ccAlertOne;
	private TextView regiMsg;
	ReadingInterestAdapter adapter;

	/**
	 * Birth date parts taken from the spinners; they stay empty until the matching spinner reports
	 * a selection, and month and day are padded to two digits.
	 */
	private String strYear = "";
	private String strMonth = "";
	private String strDay = "";

	private String proYear = "";
	private String proMonth = "";
	private String proDay = "";
	Spinner sp1;
	Spinner sp2;
	Spinner sp3;
	
	/**
	 * Phone number parts written by IdSecondCheckAsyncTask and read by MemberRegisterAsyncTask to
	 * build the mobile field; all three stay empty if the number could not be split.
	 */
	private String num1 = "";
	private String num2 = "";
	private String num3 = "";
	
	/**
	 * Current calendar year, captured once when the view is built and used to compute the age
	 * passed to MemberRegisterAsyncTask.
	 */
	private int year;
	/**
	 * True only after a duplicate check succeeded for the ID as currently entered; the register
	 * button will not proceed while it is false.
	 */
	private boolean idCheck;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_register, container, false);
		AShared.getInstance().clickable=true;
		
		Calendar cal =  Calendar.getInstance();
		year = cal.get(Calendar.YEAR);
		idCheck = false;
		
		etName = (EditText) v.findViewById(R.id.regi_edit_name);
		etId = (EditText) v.findViewById(R.id.regi_edit_id);
		etId.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Editing the ID invalidates the previous duplicate check
				idCheck = false;
				// Returning false leaves the touch to the EditText itself, so focus and cursor
				// placement still work.
				return false;
			}
		});
		
		etPw = (EditText) v.findViewById(R.id.regi_edit_pw);
		etPwcheck = (EditText) v.findViewById(R.id.regi_edit_pw_check);
		etPhone = (EditText) v.findViewById(R.id.regi_edit_phone);
		etProName = (EditText) v.findViewById(R.id.regi_edit_pro_name);
		
		// Only the password field gets this filter; the confirmation field accepts any character.
		etPw.setFilters(new InputFilter[]{filterAlphaNum}); 
		
		sp1 = (Spinner) v.findViewById(R.id.sp1);
		sp2 = (Spinner) v.findViewById(R.id.sp2);
		sp3 = (Spinner) v.findViewById(R.id.sp3);
		
		sp1.setOnItemSelectedListener(this);
		sp2.setOnItemSelectedListener(this);
		sp3.setOnItemSelectedListener(this);
		
		infoMsg = (TextView) v.findViewById(R.id.regi_member_info_msg);
		memberInfo = (TextView) v.findViewById(R.id.regi_member_info);

		regiBtn = (Button) v.findViewById(R.id.regi_btn_ok);
		regiBtn.setOnTouchListener(this);
		idCheckBtn = (Button) v.findViewById(R.id.Btn_id_check);
		idCheckBtn.setOnTouchListener(this);

		yearSpinners();
		monthSpinners();
		daySpinners();
		
		return v;
	}	
	
	// Rejects any input that is not made of letters and digits only
	public InputFilter filterAlphaNum = new InputFilter() { 
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, 
				int dstart, int dend) { 

			// The whole inserted chunk must match, so pasting "ab1!" drops all four characters,
			// not just the "!"; returning null keeps the input as typed.
			Pattern ps = Pattern.compile("^[a-zA-Z0-9]*$"); 
			if(!ps.matcher(source).matches()){ 
				return ""; 

			} 
			return null; 
		} 
	}; 


	private void yearSpinners() {
		ArrayAdapter<CharSequence> fAdapter = ArrayAdapter
				.createFromResource(getActivity(), R.array.year,
						R.layout.spinner_item);
		fAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp1.setAdapter(fAdapter);
	}

	private void monthSpinners() {
		ArrayAdapter<CharSequence> fAdapter = ArrayAdapter
				.createFromResource(getActivity(), R.array.month,
						R.layout.spinner_item);
		fAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp2.setAdapter(fAdapter);

	}

	private void daySpinners() {
		ArrayAdapter<CharSequence> fAdapter = ArrayAdapter
				.createFromResource(getActivity(), R.array.day,
						R.layout.spinner_item);
		fAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp3.setAdapter(fAdapter);

	}


	private String str = "";
	/**
	 * Returns "number" when the confirmation text parses as an int; otherwise the loop overwrites
	 * str for each character, and a char never compares below zero, so non-empty text gives
	 * "right" while empty text leaves str as the last call left it.
	 */
	public String Check() {
		try {
			@SuppressWarnings("unused")
			int i = Integer.parseInt(etPwcheck.getText().toString());
			str = "number";
		} catch (NumberFormatException nfe) {
			nfe.printStackTrace();
			for (int j = 0; j < etPwcheck.getText().toString().length(); j++) {

				if (etPwcheck.getText().toString().charAt(j) >= 0) {
					str = "right";
				} else {
					str = "eng";
				}
			}
		}

		return str;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		// Each button darkens on ACTION_DOWN and restores its color and acts on ACTION_UP, so the
		// action runs once per press; returning true consumes the whole gesture.
		int id = v.getId();
		
		if(id == R.id.Btn_id_check){
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				idCheckBtn.setBackgroundColor(Color.rgb(157, 157, 157));
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				idCheckBtn.setBackgroundColor(Color.rgb(188, 188, 188));
				// A blank or whitespace-only ID is rejected before any request is made.
				if(etId.getText().toString().trim().length() < 1){
					dialog(getActivity().getResources().getString(R.string.alert_register_not_id));
				} else {
					new IdCheckAsyncTask().execute("");
				}
			}
		} else if (id == R.id.regi_btn_ok) { // 등록하기
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				regiBtn.setBackgroundColor(Color.rgb(23, 99, 123));
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				regiBtn.setBackgroundColor(Color.rgb(36, 138, 178));
				// Checks run in this order and stop at the first failure; the length rule applies
				// to the trimmed confirmation, which needs at least 5 characters, while its
				// equality with the password is checked only later, in IdSecondCheckAsyncTask.
				if(idCheck){
					if ((etName.getText().toString().trim()).length() < 1) {
						dialog(getActivity().getResources().getString(R.string.alert_register_not_name));
					} else if ((etId.getText().toString().trim()).length() < 1) {
						dialog(getActivity().getResources().getString(R.string.alert_register_not_id));
					} else if ((etPw.getText().toString().trim()).length() < 1) {
						dialog(getActivity().getResources().getString(R.string.alert_register_not_pw));
					} else if ((etPwcheck.getText().toString().trim()).length() < 1) {
						dialog(getActivity().getResources().getString(R.string.alert_register_not_pwcheck));
					} else if ((etPwcheck.getText().toString().trim()).length() < 5) {
						dialog(getActivity().getResources().getString(R.string.alert_register_not_length));
					}  else if ((etPhone.getText().toString().trim()).length() < 1) {
						dialog(getActivity().getResources().getString(R.string.alert_register_not_phone));
					}  else {
						// Runs the duplicate check again so that submission uses the server's
						// current verdict on the ID.
						new IdSecondCheckAsyncTask().execute("");
					}
				} else {
					ccAlertOne = new CCAlertOne(getActivity(),getActivity().getResources().getString(R.string.alert_register_regicheck),new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							ccAlertOne.dismiss();
						}
					});
					ccAlertOne.show();
				}
				
			}
		}
		return true;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View arg1, int position,
			long arg3) {
		// The selected item's text, not its position, becomes the stored value.
		int viewID = parent.getId();
		
		if(viewID == R.id.sp1) {
			strYear = sp1.getSelectedItem().toString();
			Log.i("str", strYear);
		} else if (viewID == R.id.sp2) {
			strMonth = sp2.getSelectedItem().toString();
			// Pads single digits, so month "3" becomes "03" and the birth field reads as
			// year-03-day.
			if (strMonth.length() == 1) {
				strMonth = "0" + strMonth;
			}
			Log.i("str", strMonth);
		} else if (viewID == R.id.sp3) {
			strDay = sp3.getSelectedItem().toString();
			if (strDay.length() == 1) {
				strDay = "0" + strDay;
			}
			Log.i("str", strDay);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		
	}

	public class IdCheckAsyncTask extends
			AsyncTask<String, String, JSONObject> {
		Context ctx;
		private int contentCode;
		private ProgressDialog mLoagindDialog;
		private JSONParser jsonParser = new JSONParser();

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected JSONObject doInBackground(String... args) {
			// The ID goes out as a JSON object, encrypted into the single "highlights" form
			// parameter and posted to the duplicate-ID endpoint.
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj.put("id", etId.getText().toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}

			param.add(new BasicNameValuePair("highlights", Security.encrypt(
					jsonObj.toString(), "YOUR_16_CHAR_KEY")));

			JSONObject jsonSync = jsonParser.makeHttpRequest(
					"http://api.example/Api/App/dupId", "POST", param);

			return jsonSync;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			Log.i("fdsafdsa",result.toString());

			try {

				JSONObject jsonObj = new JSONObject(result.toString());

				// A missing "code" field throws JSONException, which is only logged, so no alert
				// appears and idCheck keeps its value.
				String deviceCode = jsonObj.getString("code");
				if (deviceCode.equals("0004")) {
					// idCheck becomes true in the dismiss handler, not here, so it is set only
					// once the user acknowledges the alert.
					ccAlertOne = new CCAlertOne(getActivity(),getActivity().getResources().getString(R.string.alert_register_idok),new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							ccAlertOne.dismiss();
							idCheck = true;
						}
					});
					ccAlertOne.show();
				} else {
					// Any other code clears the ID field along with the flag, so the user must
					// enter an ID and check it again.
					ccAlertOne = new CCAlertOne(getActivity(),getActivity().getResources().getString(R.string.alert_register_idcheck),new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							ccAlertOne.dismiss();
							idCheck=false;
							etId.setText("");
						}
					});
					ccAlertOne.show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	public class IdSecondCheckAsyncTask extends
			AsyncTask<String, String, JSONObject> {
		Context ctx;
		private int contentCode;
		private ProgressDialog mLoagindDialog;
		private JSONParser jsonParser = new JSONParser();

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected JSONObject doInBackground(String... args) {
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj.put("id", etId.getText().toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}

			param.add(new BasicNameValuePair("highlights", Security.encrypt(
					jsonObj.toString(), "YOUR_16_CHAR_KEY")));

			JSONObject jsonSync = jsonParser.makeHttpRequest(
					"http://api.example/Api/App/dupId", "POST", param);

			return jsonSync;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			Log.i("fdsafdsa",result.toString());

			try {

				JSONObject jsonObj = new JSONObject(result.toString());

				String deviceCode = jsonObj.getString("code");
				if (deviceCode.equals("0004")) {
					idCheck = true;
					
					// Age counts calendar years only and ignores month and day, so a year 30 below
					// the current one gives 30 whatever the birthday.
					int age = year - Integer.parseInt(strYear);
					if(!strYear.equals("") && !strMonth.equals("") && !strDay.equals("")){
						try {
							// Split the phone number into its three parts
							num1 = "";
							num2 = "";
							num3 = "";
							// Dashes are stripped before splitting: "010-1234-5678" becomes 11
							// digits split 3-4-4 into 010, 1234, 5678, and 10 digits split 3-3-4,
							// so 0212345678 gives 021, 234, 5678.
							String num = etPhone.getText().toString().replace("-", "");
							if(num.length() == 11){
								num1 = num.substring(0, 3);
								num2 = num.substring(3, 7);
								num3 = num.substring(7, 11);
							}else if(num.length() == 10){
								num1 = num.substring(0, 3);
								num2 = num.substring(3, 6);
								num3 = num.substring(6, 10);
							}
						} catch (Exception e) {
							e.printStackTrace();
							dialog(getActivity().getResources().getString(R.string.alert_register_not_right_phone));
							etPhone.setText("");
						}
						// Any other digit count leaves the parts empty and lands in the else
						// branch, which clears the phone field.
						if(!num1.equals("") && !num2.equals("") && !num3.equals("")){
							// Password and confirmation are compared exactly, without trimming.
							if(!etPw.getText().toString().equals(etPwcheck.getText().toString())){
								dialog(getActivity().getResources().getString(R.string.alert_register_pwcheck));
							} else {
								// The computed age is the task's only argument.
								new MemberRegisterAsyncTask().execute(age);
							}
						}else {
							dialog(getActivity().getResources().getString(R.string.alert_register_not_phone));
							etPhone.setText("");
						}
					} else {
						dialog(getActivity().getResources().getString(R.string.alert_register_not_birth));
					}
				} else {
					ccAlertOne = new CCAlertOne(getActivity(),getActivity().getResources().getString(R.string.alert_register_idcheck),new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							ccAlertOne.dismiss();
							idCheck=false;
							etId.setText("");
						}
					});
					ccAlertOne.show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public class MemberRegisterAsyncTask extends
			AsyncTask<Integer, String, JSONObject> {
		Context ctx;
		private int contentCode;
		private ProgressDialog mLoagindDialog;
		private JSONParser jsonParser = new JSONParser();

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected JSONObject doInBackground(Integer... args) {

			// Reads from the app's private preferences; the token lookup key is the application
			// key followed by the age passed in.
			SharedPreferences pref = AShared.getInstance().getBaseActivity().getSharedPreferences(AShared.getInstance().ApplicationKey, Context.MODE_PRIVATE); 
			String tokenKey = pref.getString(AShared.getInstance().ApplicationKey+args[0].toString(), "null");
			String msgId = pref.getString("ID", "none");

			List<NameValuePair> param = new ArrayList<NameValuePair>();
			JSONObject jsonObj = new JSONObject();

			try {
				jsonObj.put("name", etName.getText().toString());
				jsonObj.put("id", etId.getText().toString());
				jsonObj.put("pw", etPw.getText().toString());
				// Birth is sent as year-month-day built from the spinner strings, and mobile as
				// the three phone parts joined with dashes.
				jsonObj.put("birth", strYear + "-" + strMonth + "-" + strDay);
				jsonObj.put("mobile", num1 + "-" + num2 + "-" + num3);

			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Uses the same encryption and single-parameter shape as the duplicate checks, posted
			// to the join endpoint.
			param.add(new BasicNameValuePair("highlights", Security.encrypt(
					jsonObj.toString(), "YOUR_16_CHAR_KEY")));

			JSONObject jsonSync = jsonParser.makeHttpRequest(
					"http://api.example/Api/App/join", "POST", param);

			return jsonSync;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			Log.i("fdsafdsa",result.toString());

			try {

				JSONObject jsonObj = new JSONObject(result.toString());

				String deviceCode = jsonObj.getString("code");
				// On success the dismiss handler switches to the login screen through the host
				// BaseActivity.
				if (deviceCode.equals("0004")) {
					ccAlertOne = new CCAlertOne(getActivity(),getActivity().getResources().getString(R.string.alert_register_regiok),new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							ccAlertOne.dismiss();
							((BaseActivity)getActivity()).fragmentReplace(CCMenu.LOGIN);
						}
					});
					ccAlertOne.show();
				} else {
					ccAlertOne = new CCAlertOne(getActivity(),"\uc0ac\uc6a9 \ubd88\uac00\ub2a5\ud55c \uc544\uc774\ub514 \uc785\ub2c8\ub2e4.",new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							ccAlertOne.dismiss();
							// A refused registration clears idCheck, so the user must pass the
							// duplicate check again before retrying.
							idCheck = false;
						}
					});
					ccAlertOne.show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Each call stores the new alert in ccAlertOne, and the click handler dismisses whatever that
	 * field holds; every other alert in this class shares the same field.
	 */
	public void dialog(String msg){
		ccAlertOne = new CCAlertOne(getActivity(),msg,new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ccAlertOne.dismiss();
			}
		});
		ccAlertOne.show();
	}
}
