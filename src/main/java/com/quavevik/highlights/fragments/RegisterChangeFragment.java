/*
 * Lets a signed-in user edit their profile. The form is pre-filled from
 * AShared.getInstance().myPage and the stored ID, and birth dates are chosen with three spinners.
 * A release on the save button validates the fields, splits the phone number into three parts and
 * starts MemberRegisterAsyncTask, which posts encrypted JSON and shows a dialog based on the
 * response code. onItemSelected writes strYear, strMonth and strDay, and onTouch writes num1 to
 * num3. The task then reads those fields and the EditTexts directly, so it only sees what was set
 * before execute was called.
 */
package com.quavevik.highlights.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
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

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterChangeFragment extends SherlockFragment implements View.OnTouchListener, AdapterView.OnItemSelectedListener{
	
	private TextView memberInfo;
	private TextView infoMsg;
	private CCAlertOne ccAlertOne;
	private Button regiBtn;
	/**
	 * Current calendar year, set in onCreateView; the age is derived from it both for the spinner
	 * index and for the under-15 check.
	 */
	private int year;
	private EditText etName,etId,etPw,etPwcheck,etPhone,etProName;
	/**
	 * The str* values come from the spinners, padded to two characters by onItemSelected; the pro*
	 * values come from P_BIRTHDAY and feed the guardian check and p_birth.
	 */
	private String strYear = "", strMonth = "", strDay = "", proYear = "", proMonth = "", proDay = "";
	/**
	 * num1 to num3 hold the split phone number; p_mobile is sent empty while num4 is empty.
	 */
	private String num1="", num2="", num3="", num4="", num5="", num6="";
	Spinner sp1;
	Spinner sp2;
	Spinner sp3;
	private ArrayList<HashMap<String, String>> categoryList;
	private HashMap<String, String> list;
	private LayoutInflater mInflater;
	ReadingInterestAdapter adapter;

	private Button idCheckBtn;
	private boolean idCheck;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_register, container, false);
		AShared.getInstance().clickable = true;
		SharedPreferences pre = getActivity().getSharedPreferences(AShared.getInstance().ApplicationKey, Activity.MODE_PRIVATE);
		// "none" is the fallback when no ID is stored; it is shown in the disabled ID field, so it
		// still passes the non-empty check.
		String userid = pre.getString("ID", "none");

		Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        
        idCheck = false;
		
		etName = (EditText) v.findViewById(R.id.regi_edit_name);
		etId = (EditText) v.findViewById(R.id.regi_edit_id);
		etPw = (EditText) v.findViewById(R.id.regi_edit_pw);
		etPwcheck = (EditText) v.findViewById(R.id.regi_edit_pw_check);
		etPhone = (EditText) v.findViewById(R.id.regi_edit_phone);
		etProName = (EditText) v.findViewById(R.id.regi_edit_pro_name);
		
		etName.setText(AShared.getInstance().myPage.get("U_NAME"));
		etName.setEnabled(false);
		etId.setText(userid);
		etId.setEnabled(false);
		// A stored phone of "0" leaves the field blank; otherwise dashes are removed so the 10-
		// and 11-digit length checks in onTouch can match.
		if(!AShared.getInstance().myPage.get("U_PCS").equals("0")) {
			etPhone.setText(AShared.getInstance().myPage.get("U_PCS").replace("-", ""));
		}
		etProName.setText(AShared.getInstance().myPage.get("P_NAME"));
		
		sp1 = (Spinner) v.findViewById(R.id.sp1);
		sp2 = (Spinner) v.findViewById(R.id.sp2);
		sp3 = (Spinner) v.findViewById(R.id.sp3);

		sp1.setOnItemSelectedListener(this);
		sp2.setOnItemSelectedListener(this);
		sp3.setOnItemSelectedListener(this);
		
		infoMsg = (TextView) v.findViewById(R.id.regi_member_info_msg);
		memberInfo = (TextView) v.findViewById(R.id.regi_member_info);

		regiBtn = (Button) v.findViewById(R.id.regi_btn_ok);
		regiBtn.setText(getActivity().getResources().getString(R.string.find_pw_save));
		regiBtn.setOnTouchListener(this);
		
		idCheckBtn = (Button)v.findViewById(R.id.Btn_id_check);
		idCheckBtn.setVisibility(View.GONE);
		
		// The adapters must be attached before the setSelection calls below, because a selection
		// is an index into each adapter.
		yearSpinners();
		monthSpinners();
		daySpinners();

		// 본인 생년월일로 스피너 선택
		try {
			// BIRTHDAY is expected as year-month-day; a missing key or a bad part throws, the
			// stack trace is printed and the spinners keep their defaults.
			String[] birth = AShared.getInstance().myPage.get("BIRTHDAY").split("-");
			
			// A leading zero is dropped from a single-digit part, so "05" becomes "5".
			if(Integer.parseInt(birth[1]) < 10) {
				birth[1] = birth[1].replace("0", "");
			} else if(Integer.parseInt(birth[2]) < 10) {
				birth[2] = birth[2].replace("0", "");
			}
			
			
			int age, month, day;
			// The age is used as the year spinner index, so index 0 of the year array must be the
			// current year; a birth year 30 years back selects index 30.
			age = year - Integer.parseInt(birth[0]);
			// Month 1 to 12 and day 1 to 31 map to zero-based indexes 0 to 11 and 0 to 30.
			month = Integer.parseInt(birth[1])-1;
			day = Integer.parseInt(birth[2])-1;
			
			// strYear is set here so it holds a value even before the spinner listener fires.
			strYear = birth[0];
			
			sp1.setSelection(age);
			sp2.setSelection(month);
			sp3.setSelection(day);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		
		try {
			//보호자 일경우
			if(!AShared.getInstance().myPage.get("P_BIRTHDAY").equals("")) {
				String[] proBirth = AShared.getInstance().myPage.get("P_BIRTHDAY").split("-");
				
				if(Integer.parseInt(proBirth[1]) < 10) {
					proBirth[1] = proBirth[1].replace("0", "");
				} else if(Integer.parseInt(proBirth[2]) < 10) {
					proBirth[2] = proBirth[2].replace("0", "");
				}
				
				
				int proAgeValue, proMonthValue, proDayValue;
				proAgeValue = year - Integer.parseInt(proBirth[0]);
				proMonthValue = Integer.parseInt(proBirth[1])-1;
				proDayValue = Integer.parseInt(proBirth[2])-1;
				
				proYear = proBirth[0];
				proMonth = proBirth[1];
				proDay = proBirth[2];
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		

		return v;
	}

	/**
	 * Each of these three helpers fills one spinner from a string-array resource, using
	 * spinner_item for the closed view and the platform dropdown layout for the list.
	 */
	private void yearSpinners() {
		ArrayAdapter<CharSequence> fAdapter;
		fAdapter = ArrayAdapter.createFromResource(getActivity(),
	            R.array.year, R.layout.spinner_item);
		fAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp1.setAdapter(fAdapter);
	}
	
	private void monthSpinners() {
		ArrayAdapter<CharSequence> fAdapter;
		fAdapter = ArrayAdapter.createFromResource(getActivity(),
	            R.array.month, R.layout.spinner_item);
		fAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp2.setAdapter(fAdapter);
	}
	
	private void daySpinners() {
		ArrayAdapter<CharSequence> fAdapter;
		fAdapter = ArrayAdapter.createFromResource(getActivity(),
	            R.array.day, R.layout.spinner_item);
		fAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp3.setAdapter(fAdapter);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(v.getId() == R.id.regi_btn_ok) {
			if(event.getAction() == MotionEvent.ACTION_DOWN) {
				regiBtn.setBackgroundColor(Color.rgb(23, 99, 123));
			} else if(event.getAction() == MotionEvent.ACTION_UP) {
				
				regiBtn.setBackgroundColor(Color.rgb(36, 138, 178));
				
				// 값 체크
				if(etName.getText().toString().trim().length() < 1) {
					dialog(getActivity().getResources().getString(R.string.alert_register_not_name));
				} else if(etId.getText().toString().trim().length() < 1) {
					dialog(getActivity().getResources().getString(R.string.alert_register_not_id));
				} else if(etPw.getText().toString().trim().length() < 1) {
					dialog(getActivity().getResources().getString(R.string.alert_register_not_pw));
				} else if(etPwcheck.getText().toString().trim().length() < 1) {
					dialog(getActivity().getResources().getString(R.string.alert_register_not_pwcheck));
				} else if(etPhone.getText().toString().trim().length() < 1) {
					dialog(getActivity().getResources().getString(R.string.alert_register_not_phone));
				} else {
					
					Log.i("year", year+", "+strYear);
					// The age is computed from the selected year, not the full date. If the
					// selected year is 14 years before the current year, age is 14 and the
					// guardian branch runs.
					int age = year - Integer.parseInt(strYear);
					
					// Under 15, a guardian birthday and a guardian name are required before the
					// phone check.
					if(age < 15) {
						// 보호자 내용 미작성 시
						if(proYear.equals("") || proMonth.equals("") || proDay.equals("")) {
							dialog(getActivity().getResources().getString(R.string.alert_register_not_birth));
						} else if(etProName.getText().toString().trim().length() < 1) {
							dialog(getActivity().getResources().getString(R.string.register_edit_pro_name));
						} else {
							
							try {
								
								// a number of another length leaves the parts empty
								num1 = "";
								// Dashes are not removed on this path, so only a digits-only entry
								// of length 10 or 11 is split.
								String phonenum = etPhone.getText().toString();
								
								// An 11-digit "12345678901" splits 3-4-4 into "123", "4567",
								// "8901"; a 10-digit number splits 3-3-4.
								if(phonenum.length() == 11) {
									num1 = phonenum.substring(0, 3);
									num2 = phonenum.substring(3, 7);
									num3 = phonenum.substring(7, 11);
								} else if(phonenum.length() == 10) {
									num1 = phonenum.substring(0, 3);
									num2 = phonenum.substring(3, 6);
									num3 = phonenum.substring(6, 10);
								}
																
							} catch (Exception e) {
								e.printStackTrace();
								dialog(getActivity().getResources().getString(R.string.alert_register_not_right_phone));
							}
							
							if(num1.equals("") || num2.equals("") || num3.equals("")) {
								dialog(getActivity().getResources().getString(R.string.alert_register_not_phone));
							} else {
								// The passwords are compared exactly, without trimming.
								if(!etPw.getText().toString().equals(etPwcheck.getText().toString())) {
									dialog(getActivity().getResources().getString(R.string.alert_register_pwcheck));
								} else {
									// The task reads the fields and num1 to num3 itself, so the
									// split must be done before this call.
									new MemberRegisterAsyncTask().execute(age);
								}
							}
						}
					} else {
						
						// 본인 내용 미작성 시
						if(strYear.equals("") || strMonth.equals("") || strDay.equals("")) {
							dialog(getActivity().getResources().getString(R.string.alert_register_not_birth));
						} else {
							
							try {
								
								// a number of another length leaves the parts empty
								num1 = "";
								// Dashes are stripped here before the length check, so
								// "123-4567-8901" splits the same way as the digits alone.
								String phonenum = etPhone.getText().toString().replace("-", "");
								
								if(phonenum.length() == 11) {
									num1 = phonenum.substring(0, 3);
									num2 = phonenum.substring(3, 7);
									num3 = phonenum.substring(7, 11);
								} else if(phonenum.length() == 10) {
									num1 = phonenum.substring(0, 3);
									num2 = phonenum.substring(3, 6);
									num3 = phonenum.substring(6, 10);
								}
							} catch (Exception ex) {
								ex.printStackTrace();
								dialog(getActivity().getResources().getString(R.string.alert_register_not_phone));
							}

							if(num1.equals("") || num2.equals("") || num3.equals("")) {
								dialog(getActivity().getResources().getString(R.string.alert_register_not_phone));
							} else {
								
								if(!etPw.getText().toString().equals(etPwcheck.getText().toString())) {
									dialog(getActivity().getResources().getString(R.string.alert_register_pwcheck));
								} else {
									new MemberRegisterAsyncTask().execute(age);
								}
							}
						}
					}
				
				}
			}
		}
		// Returning true for every event, including those on other views, marks the touch as
		// handled.
		return true;
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// One listener serves all three spinners and dispatches by view id. A one-character value
		// is left-padded, so "5" becomes "05".
		int viewID = parent.getId();

		if(viewID == R.id.sp1) {
			strYear = sp1.getSelectedItem().toString();
			if(strYear.length() == 1) {
				strYear = "0" + strYear;
			}
			
			Log.i("str", strYear);
			 						
		} else if(viewID == R.id.sp2) {
			strMonth = sp2.getSelectedItem().toString();
			if(strMonth.length() == 1) {
				strMonth = "0" + strMonth;
			}
			
			Log.i("str", strMonth);
			
		} else if(viewID == R.id.sp3) {
			strDay = sp3.getSelectedItem().toString();
			if(strDay.length() == 1) {
				strDay = "0" + strDay;
			}
			
			Log.i("str", strDay);
			
		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
				
	}
	
	/**
	 * alert dialog
	 */
	public void dialog(String msg) {
		// The alert is kept in a field so its button listener can dismiss it; each call replaces
		// the reference with the newest dialog.
		ccAlertOne = new CCAlertOne(getActivity(), msg, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ccAlertOne.dismiss();
			}
		});
		ccAlertOne.show();
	}

    /**
     * An inner task that reads the fragment's EditTexts and string fields from the background
     * thread and reports the server reply on the UI thread.
     */
    public class MemberRegisterAsyncTask extends AsyncTask<Integer, String, JSONObject> {	
    	
    	private ProgressDialog mLoagindDialog;    	
    	private JSONParser jsonParser = new JSONParser();
    	private int contentCode;
    	Context ctx;
    	
    	@Override
    	protected void onPreExecute() {    		
    	}

    	@Override
    	protected JSONObject doInBackground(Integer... args) {
    		
    		List<NameValuePair> param = new ArrayList<NameValuePair>();
    		// Sends id, pw, mobile as "a-b-c", p_name, p_mobile and p_birth. A JSONException is
    		// only logged, and whatever was put so far is still sent.
    		JSONObject jsonObj = new JSONObject();
    		
    		try {
				jsonObj.put("id", etId.getText().toString());
				jsonObj.put("pw", etPw.getText().toString());
				jsonObj.put("mobile", num1+"-"+num2+"-"+num3);
				jsonObj.put("p_name", etProName.getText().toString());
				if(num4.equals("")) {
					jsonObj.put("p_mobile", "");
				} else {
					jsonObj.put("p_mobile", num4+"-"+num5+"-"+num6);
				}
								
				// With empty guardian values, p_birth becomes "--".
				jsonObj.put("p_birth", proYear+"-"+proMonth+"-"+proDay);
			} catch (JSONException e) {
				e.printStackTrace();
			}
    		
    		// The JSON text is encrypted with Security.encrypt and sent as the single form
    		// parameter "highlights".
    		param.add(new BasicNameValuePair("highlights", Security.encrypt(jsonObj.toString(),"YOUR_16_BYTE_KEY")));
    		
    		// A POST through JSONParser; the parsed reply goes straight to onPostExecute.
    		JSONObject jsonSync = jsonParser.makeHttpRequest("http://service.example/Api/App/modify", "POST", param);   		
    		
    		return jsonSync;
    		
    	}
    	

    	// 동기화 후
    	@Override
    	protected void onPostExecute(JSONObject result) {
    		
    		Log.i("fdsafdsa", result.toString());
    		
    		try {
				// Code "0004" means success. Its alert's button dismisses the dialog and replaces
				// the fragment with CCMenu.CORELIBRARY through BaseActivity. Any other code shows
				// the failure alert, and a reply with no "code" throws JSONException, which is
				// logged with no dialog.
				JSONObject jsonObj = new JSONObject(result.toString());
				
				if(jsonObj.getString("code").equals("0004")) {
					ccAlertOne = new CCAlertOne(getActivity(), getActivity().getResources().getString(R.string.alert_register_modifyok), new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							ccAlertOne.dismiss();
							
							((BaseActivity)getActivity()).fragmentReplace(CCMenu.CORELIBRARY);
						}
					});
					ccAlertOne.show();
				} else {
					ccAlertOne = new CCAlertOne(getActivity(), getActivity().getResources().getString(R.string.alert_register_modify_fail), new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							ccAlertOne.dismiss();
						}
					});
					ccAlertOne.show();
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
    		
    	}
    	
    }
}
