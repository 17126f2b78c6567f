/*
 * Runs a listening dictation exercise. Each shared sentence becomes a list row whose marked words
 * are blank input fields, a MediaPlayer plays the audio segment of the selected sentence, and the
 * typed words are graded against the hidden correct words. initList fills three linked maps from
 * the shared sentence list (key: ordinal to "sentence-word" id, answer: id to correct word,
 * userAnser: id to typed text) and installs DictationAdapter. The adapter's rows, listeners and
 * text watchers read and update those maps together with currPosition, currIndex and currEditText.
 * The next control grades the answers and then either moves to the result screen or switches to a
 * review mode (wrongAnswerCheck) that colours wrong words and is stored in preferences under the
 * title plus "dic". onCreateView must run before initList, because it creates userAnser, the
 * player and the views that initList touches.
 */
package com.quavevik.highlights.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.quavevik.ccmodel.AShared;
import com.quavevik.ccmodel.CCMenu;
import com.quavevik.ccmodel.Sentence;
import com.quavevik.ccmodel.Subtitle;
import com.quavevik.ccmodel.Word;
import com.quavevik.component.DictationThread;
import com.quavevik.component.SyncAsyncTask;
import com.quavevik.effect.ImageUtils;
import com.quavevik.highlights.BaseActivity;
import com.quavevik.highlights.R;
import com.quavevik.util.JSONParser;
import com.quavevik.util.Security;
import com.quavevik.widget.CCAlertOne;
import com.quavevik.widget.CCAlertTwo;
import com.quavevik.widget.CCAlertWait;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the click listener of the enter_btn label; onClick dispatches on the view id.
 */
public class Dictation extends SherlockFragment implements OnClickListener{
	
	/**
	 * Inflated in onCreateView. The global layout listener is attached to and detached from its
	 * ViewTreeObserver and compares its height with the window root's height.
	 */
	private View rootView; 
	
    /**
     * Inflates the study menu, checks the listen item and gives the item at index 1 the dictation
     * icon; onCreateView has already called setHasOptionsMenu(true).
     */
    @Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
		Log.i(AShared.getInstance().ApplicationKey, "onCreateOptionsMenu");
		inflater.inflate(R.menu.menu_study, menu);
		menu.findItem(R.id.study_listen).setChecked(true);
		menu.getItem(1).setIcon(getResources().getDrawable(R.drawable.ic_dictation));
		
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		Log.i(AShared.getInstance().ApplicationKey,  "onPrepareOptionsMenu");
		super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * The unscramble item switches fragments only when its per-title flag is unset or equals
	 * "Unscramble". Read and read-aloud start a SyncAsyncTask with the content code stored under
	 * "code", or 0 when it is absent. The superclass result is returned in all cases.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		Log.i(AShared.getInstance().ApplicationKey,  "onPrepareOptionsMenu");
			switch(item.getItemId()){
				case R.id.action_unscramble:
						
						SharedPreferences pref01= AShared.getInstance().getPref();
						String title= pref01.getString("title", "");
						String unscramle = pref01.getString(title+"un", "");
						Log.i("unscramle", unscramle);
						// The flag key is the current title followed by "un", so each title keeps
						// its own unscramble state; an empty value means nothing was stored.
						if (unscramle.equals("Unscramble") || unscramle.equals("")) {
							AShared.getInstance().getBaseActivity().fragmentReplace(CCMenu.UNSCRAMBLE);
						}
					break;
				case R.id.study_read:
					SyncAsyncTask syncTask = new SyncAsyncTask(getActivity(), "Read");
			        syncTask.execute(pref.getInt("code", 0));	
			        AShared.getInstance().onReading();
					break;
				case R.id.study_readaloud:
					SyncAsyncTask syncTask2 = new SyncAsyncTask(getActivity(), "ReadAloud");
			        syncTask2.execute(pref.getInt("code", 0));	
					break;
			}
		return super.onOptionsItemSelected(item);
	}
	@Override
	public void onDestroyView(){
		super.onDestroyView();
		TCAgent.onPageEnd(getActivity(), "Dictation");
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		TCAgent.onPageStart(getActivity(), "Dictation");
		initList();
		screenWidth = ImageUtils.getScreenWidth(getActivity());
		// Shows a wait dialog with the dictation tips; the handler below dismisses it after 2000
		// ms whether or not anything has finished.
		ccAlertWait = new CCAlertWait(getActivity(), "听写", getActivity().getResources().getString(R.string.alert_message_content_dictation), getActivity().getResources().getString(R.string.alert_tip_content_dictation));
		ccAlertWait.show();
		
		Handler handler = new Handler();
		handler.postDelayed(new Runnable(){   
			@Override
		    public void run(){
		    	ccAlertWait.dismiss();
		     }
		}, 2000);
		
		super.onActivityCreated(savedInstanceState);
	}
	/**
	 * Hides the keyboard for the focused blank and forgets that blank; with no focused blank it
	 * does nothing. Clearing currEditText also stops the text watcher from recording input until a
	 * field gains focus again.
	 */
	public void hideSoftKeyboard() {
		if (currEditText != null) {
			InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(currEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			currEditText = null;
		}
	}
	
	/**
	 * Pauses the audio without releasing the player, closes the keyboard if the shared state says
	 * it is open (toggleSoftInput flips the current state), and detaches the layout listener while
	 * the fragment is paused.
	 */
	@Override
	public void onPause() {
		
		if (mContentPlayer != null) {
			mContentPlayer.pause();
		}	
			if ( AShared.getInstance().getSoftKeyboard()) {
				InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
			}
			
			rootView.getViewTreeObserver().removeGlobalOnLayoutListener(onGlobalLayoutListener);	
		super.onPause();
	}
	
	public EditText getCurrEditText() {
		return currEditText;
	}
	
	//////////////////// DICTATION ///////////////////////////
	private DictationAdapter adapter;
	
	
	private ListView mList;
	private ImageView playStop;
	public ImageView next;
	/**
	 * True only when every id in key has a non-empty entry in userAnser; the text watcher and the
	 * editor action handler recompute it before they use it.
	 */
	boolean bcheck;
	ArrayList<String> sentences01;
	private Context context;
	public boolean isSoft;
	private ProgressDialog pDialog;
	private SharedPreferences pref;
	private ImageView nextim;
	
    private CCAlertOne ccAlert;
	private CCAlertWait ccAlertWait;
	private CCAlertTwo ccAlertTwo;
	
	/**
	 * Labels under the play, repeat and next cells; each turns orange while its cell is pressed
	 * and back to gray on release.
	 */
	private TextView tp,tr, tn;
	
	
	/**
	 * Label that, after grading has been confirmed, shows the correct word for the focused blank.
	 */
	private TextView etText;
	
	/**
	 * Screen width in pixels, used by positioningTextView to decide where a row of words wraps.
	 */
	private int screenWidth;
	
	/**
	 * Builds the view and all control listeners but no list rows, which come from initList in
	 * onActivityCreated. It also restores review mode from preferences and opens the sentence
	 * audio from the cache directory.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		pref = AShared.getInstance().getPref();
		  
		// A stored "Dictation" value under title+"dic" means an earlier attempt ended with wrong
		// answers, so the screen reopens in review mode with correct answers shown (nextCheck).
		String str = pref.getString("title", "");
		if(pref.getString(str+"dic", "").equals("Dictation")){
			wrongAnswerCheck = true;
			nextCheck = true;
		}

		userAnser = new HashMap<String, String>();
			
		// The audio path is cacheDir/ApplicationKey/title/mp3name. For example, title "T1" and mp3
		// "a.mp3" give .../T1/a.mp3, or .../T1/a when the shared mp3Exist marker is anything other
		// than ".mp3".
		String mp3 = pref.getString("mp3", "");
		
		String fileName = pref.getString("title", "")+"/"+ mp3;
		
		if (!AShared.getInstance().mp3Exist.equals(".mp3")) {
			fileName = fileName.replace(".mp3", "");
		}
		
		File cacheDir = new File(getActivity().getCacheDir().getAbsolutePath()+"/"+ AShared.getInstance().ApplicationKey+"/"+fileName);
		
		AShared.getInstance().setFileDir(cacheDir.getAbsolutePath());
		
		Log.i("cacheDir", cacheDir.toString());
		// MediaPlayer.create returns a player that is already prepared, or null if the file cannot
		// be opened.
		mContentPlayer = MediaPlayer.create(getActivity(), Uri.fromFile(cacheDir));
		AShared.getInstance().setFileDir(cacheDir.getAbsolutePath());
		bcheck = true;
		densitiy = getActivity().getResources().getDisplayMetrics().density; 
		mLayoutInflater = inflater;
		context= inflater.getContext();
		rootView = inflater.inflate(R.layout.dictation, container, false);
		
		
		// Registered here and removed in onPause and nextStep.
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
		rootLayout = (RelativeLayout)rootView.findViewById(R.id.dictation_roo);
		
		
		playStop =(ImageView) rootView.findViewById(R.id.imageview_play);
		next =(ImageView) rootView.findViewById(R.id.imageview_next);
		
		
		isSoft =false;
		etText = (TextView)rootView.findViewById(R.id.enter_btn);
		etText.setOnClickListener(this);
		
		tp = (TextView)rootView.findViewById(R.id.textview_play);
		tp.setTypeface(tp.getTypeface(), Typeface.BOLD);
		tp.setTextColor(getResources().getColor(R.color.highlights_gray_text));
		
		
		tr = (TextView)rootView.findViewById(R.id.textview_repeat);
		tr.setTypeface(tr.getTypeface(), Typeface.BOLD);
		tr.setTextColor(getResources().getColor(R.color.highlights_gray_text));
		
		
		tn = (TextView)rootView.findViewById(R.id.textview_next);
		tn.setTypeface(tr.getTypeface(), Typeface.BOLD);
		tn.setTextColor(getResources().getColor(R.color.highlights_gray_text));
			
		
		mList = (ListView) rootView.findViewById(R.id.list_dictation);
		// Normal transcript mode scrolls to new rows only when the last row is already visible.
		// Focus-before-descendants lets the list take focus before the EditTexts inside its rows.
		mList.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
		mList.setDescendantFocusability(ListView.FOCUS_BEFORE_DESCENDANTS);

	     
		// Created on the UI thread, so the Handler is bound to that thread's looper and
		// CountThread's messages are handled where view updates are allowed.
		mStopHandler = new StopHandler();
		
		// layout lists play, repeat and next in that order, so layoutSize[2] below is the next
		// cell; each cell gets one third of the screen width.
		layoutSize = new RelativeLayout[layout.length];
		for (int i = 0 ; i < layout.length ; i++) {
			layoutSize[i] = (RelativeLayout) rootView.findViewById(layout[i]);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) layoutSize[i].getLayoutParams();
			lp.width = ImageUtils.getScreenWidth(getActivity()) / 3;
			layoutSize[i].setLayoutParams(lp);
		}
		
		// The next cell acts on release: it closes the keyboard and then grades. In review mode it
		// grades directly; otherwise it first asks for confirmation in a two-button dialog.
		// Returning true consumes each touch, so the cell receives no click events.
		layoutSize[2].setOnTouchListener(new OnTouchListener() { 
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					
					next.setImageResource(R.drawable.next_3);
					tn.setTextColor(getResources().getColor(R.color.highlights_orenge));
				}else if (event.getAction() == MotionEvent.ACTION_UP) {
					nextim.setVisibility(View.GONE);
					InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);

					// Review-mode grading. userCheck becomes true if any typed answer is an empty
					// string, which happens after a blank was filled and then erased.
					if (wrongAnswerCheck) {
						int correct = 0;
						
				          boolean userCheck = false;
						AShared.getInstance().setDictationTotal(key.size());
				    	 
				    	 // key ordinals run from 0 to n-1, so the loop visits each blank once. The
				    	 // placeholders "left" and "right" never match, so a blank missing from
				    	 // either map counts as wrong. The comparison ignores case: answer "Cat"
				    	 // and typed "cat" count as correct.
				    	 for (int i = 0 ; i < AShared.getInstance().getDictationTotal() ; i++) {
					        	String leftAnswer = "left";
					        	String rightAnswer = "right";
					        	 if (key.containsKey(i)) {
					        		 
					        		 if ( userAnser.get(key.get(i) ) != null) {
					        			 if (userAnser.get(key.get(i)).equals("")) {
					        				 userCheck = true;
					        			 }
					        		 }
					        		 
					        		 if (userAnser.containsKey(key.get(i))) {
					        			 rightAnswer = userAnser.get(key.get(i)).toLowerCase();
					        		 }
					        		 if (answer.containsKey(key.get(i))) {
					        			 leftAnswer = answer.get(key.get(i)).toLowerCase();
					        		 }
					        		 if (rightAnswer.equals(leftAnswer)) {
					        			 correct ++;
					        		 }
					        		 
					        	 } 
					        }
				         
				         // Grading goes ahead only when no answer is empty and the number of typed
				         // entries equals the number of answers. If all are correct, the stored
				         // review flag is cleared and the result screen follows after about 1.5 s
				         // (1000 ms here plus 500 ms in nextStep). Otherwise the check-words alert
				         // is shown.
				         if ( (!userCheck && answer.size() == userAnser.size()) ) {
				        	 if (correct >= key.size()) {
									SharedPreferences pref = AShared.getInstance().getPref();
									String title =pref.getString("title", "");
									SharedPreferences.Editor editor = pref.edit();
									editor.putString(title+"dic", "");
									editor.commit();
									
									Handler handler = new Handler();
									handler.postDelayed(new Runnable(){   
										@Override
									    public void run(){
										 InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
											imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
											nextStep();
									     }
									}, 1000);
								} else {
									ccAlert = new CCAlertOne(getActivity(), context.getResources().getString(R.string.alert_title_content_dictation_word_check), new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											ccAlert.dismiss();
										}
									});
									ccAlert.setCancelable(false);
									ccAlert.show();
								}
				         } else {
				        	 ccAlert = new CCAlertOne(getActivity(), context.getResources().getString(R.string.alert_title_content_dictation_word_check), new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										ccAlert.dismiss();
									}
								});
								ccAlert.setCancelable(false);
								ccAlert.show();
				         }
				         
						
					} else {
						 
						 // Confirmation dialog. The first button grades and picks what follows;
						 // the second only closes the dialog and toggles the keyboard.
						 ccAlertTwo = new CCAlertTwo(context, context.getResources().getString(R.string.alert_title_content_dictation_next_step),context.getResources().getString(R.string.alert_message_content_dictation_next_step) , new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// nextCheck makes rebuilt rows and the editor action handler
									// show the correct word for the focused blank.
									nextCheck = true;
									boolean selectCheck = true;
							         AShared.getInstance().setDictationTotal(key.size());
							         int correct = 0;
							         for (int i = 0 ; i < AShared.getInstance().getDictationTotal() ; i++) {
							        	 
							        	String leftAnswer = "left";
							        	String rightAnswer = "right";
							        	 if (key.containsKey(i)) {
							        		 if (userAnser.containsKey(key.get(i))) {
							        			 rightAnswer = userAnser.get(key.get(i)).toLowerCase();
							        		 }
							        		 if (answer.containsKey(key.get(i))) {
							        			 leftAnswer = answer.get(key.get(i)).toLowerCase();
							        		 }
							        		 if (rightAnswer.equals(leftAnswer)) {
							        			 correct ++;
							        		 } else {
							        			 // Only the first wrong blank moves the selection:
							        			 // its id, found by its correct word, is split on "-"
							        			 // and the sentence number becomes the highlighted
							        			 // row. If no answer equals the lowercased word,
							        			 // getKeyByValue returns null, split throws, and the
							        			 // catch leaves the selection where it was.
							        			 if (selectCheck) {
							        				 try {
							        					 String[] ss = getKeyByValue(answer, leftAnswer).split("-");
							        					 
														 currIndex = Integer.parseInt(ss[0]);
														 currPosition = currIndex;
														 selectCheck = false;
							        				 } catch(Exception e) {
							        				   e.printStackTrace();
							        				 }
							        			 }
							        		 }
							        	 } 
							         }
							         
							         // The score goes to shared state for the result screen;
							         // setDictationTotal above holds the number of blanks.
							         AShared.getInstance().setDictationPoint(correct);
							         
							         if (correct >= key.size()) {
												SharedPreferences pref = AShared.getInstance().getPref();
												String title =pref.getString("title", "");
												SharedPreferences.Editor editor = pref.edit();
												editor.putString(title+"dic", "");
												editor.commit();
												
												Handler handler = new Handler();
												handler.postDelayed(new Runnable(){   
													@Override
												    public void run(){
													 InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
														imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
														nextStep();
												     }
												}, 1000);
											} else {
												// Not all correct: switch to review mode and store
												// that under title+"dic" so a reopened screen
												// resumes it. Then redraw the rows with wrong words
												// coloured and, after 1 s, call fragmentTitle with
												// CCMenu.DICTATION.
												wrongAnswerCheck = true;
												dicCnt = 1;
												nextim.setVisibility(View.GONE);
												SharedPreferences pref = AShared.getInstance().getPref();
												String title =pref.getString("title", "");
												SharedPreferences.Editor editor = pref.edit();
												editor.putString(title+"dic", "Dictation");
												editor.commit();
												adapter.notifyDataSetChanged();
												
												Handler handler = new Handler();
												handler.postDelayed(new Runnable(){   
													@Override
												    public void run(){
													 InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
														imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
														AShared.getInstance().getBaseActivity().fragmentTitle(CCMenu.DICTATION);
												     }
												}, 1000);
											}
									         
									ccAlertTwo.dismiss();
								}
							}, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									ccAlertTwo.dismiss();
									
									InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
									imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
								}
							});
							ccAlertTwo.show();
					
					}
					
					// Restores the released look of the next cell after every branch above,
					// including while a dialog is still open.
					next.setImageResource(R.drawable.next_1);
					tn.setTextColor(getResources().getColor(R.color.highlights_gray_text));
					
					// Unless the content is marked free, the current answers are uploaded as step4
					// on each release of this cell, whether or not grading passed.
					if(!pref.getString("free", "").equals("free")){
						saveDictation("step4");
					}
				}
				return true;
			}
		});
		
		
		nextim = (ImageView)rootView.findViewById(R.id.next_button);
		// The tag holds the current drawable id, so clicks can tell the enabled image
		// (ic_btn_next_on) from the disabled one set by onNextImageButton02.
		nextim.setTag(R.drawable.ic_btn_next_on);
		
		// The button starts fully visible and fades to transparent over 1 s after a 0.5 s delay.
		// fillAfter keeps it invisible until one of the onNextImageButton methods starts a
		// fade-in.
		AlphaAnimation alphaAnimation = new AlphaAnimation(1,0);
		alphaAnimation.setDuration(1000);
		alphaAnimation.setStartOffset(500);
		alphaAnimation.setFillAfter(true);
		nextim.startAnimation(alphaAnimation);
		
		nextim.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// Clicks are ignored while the tag marks the button as off. The grading below
				// repeats the next cell's touch handler, except that the empty-answer alert here
				// uses a literal message instead of the string resource.
				if ((Integer)nextim.getTag() == R.drawable.ic_btn_next_on) {
					
					nextim.setVisibility(View.GONE);

						InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
					if (wrongAnswerCheck) {
					         int correct = 0;
							boolean userCheck = false;
							AShared.getInstance().setDictationTotal(key.size());
					    	 
					    	 for (int i = 0 ; i < AShared.getInstance().getDictationTotal() ; i++) {
						        	String leftAnswer = "left";
						        	String rightAnswer = "right";
						        	 if (key.containsKey(i)) {
						        		 
						        		 if ( userAnser.get(key.get(i) ) != null) {
						        			 if (userAnser.get(key.get(i)).equals("")) {
						        				 userCheck = true;
						        			 }
						        		 }
						        		 
						        		 if (userAnser.containsKey(key.get(i))) {
						        			 rightAnswer = userAnser.get(key.get(i)).toLowerCase();
						        		 }
						        		 if (answer.containsKey(key.get(i))) {
						        			 leftAnswer = answer.get(key.get(i)).toLowerCase();
						        		 }
						        		 if (rightAnswer.equals(leftAnswer)) {
						        			 correct ++;
						        		 }
						        		 
						        	 } 
						        }
					         
					         if ( (!userCheck && answer.size() == userAnser.size()) ) {
					        	 if (correct >= key.size()) {
										SharedPreferences pref = AShared.getInstance().getPref();
										String title =pref.getString("title", "");
										SharedPreferences.Editor editor = pref.edit();
										editor.putString(title+"dic", "");
										editor.commit();
										
										Handler handler = new Handler();
										handler.postDelayed(new Runnable(){   
											@Override
										    public void run(){
											 InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
												imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
												nextStep();
										     }
										}, 1000);
									} else {
										ccAlert = new CCAlertOne(getActivity(), context.getResources().getString(R.string.alert_title_content_dictation_word_check), new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												ccAlert.dismiss();
											}
										});
										ccAlert.setCancelable(false);
										ccAlert.show();
									}
					         } else {
					        	 ccAlert = new CCAlertOne(getActivity(), "단어를 입력해 주세요." , new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											ccAlert.dismiss();
										}
									});
									ccAlert.setCancelable(false);
									ccAlert.show();
					         }
					         
							
						} else {
							 
							 ccAlertTwo = new CCAlertTwo(context, context.getResources().getString(R.string.alert_title_content_dictation_next_step),context.getResources().getString(R.string.alert_message_content_dictation_next_step) , new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										nextCheck = true;
										boolean selectCheck = true;
								         AShared.getInstance().setDictationTotal(key.size());
								         int correct = 0;
								         for (int i = 0 ; i < AShared.getInstance().getDictationTotal() ; i++) {
								        	 
								        	String leftAnswer = "left";
								        	String rightAnswer = "right";
								        	 if (key.containsKey(i)) {
								        		 if (userAnser.containsKey(key.get(i))) {
								        			 rightAnswer = userAnser.get(key.get(i)).toLowerCase();
								        		 }
								        		 if (answer.containsKey(key.get(i))) {
								        			 leftAnswer = answer.get(key.get(i)).toLowerCase();
								        		 }
								        		 if (rightAnswer.equals(leftAnswer)) {
								        			 correct ++;
								        		 } else {
								        			 if (selectCheck) {
								        				 try {
								        					 String[] ss = getKeyByValue(answer, leftAnswer).split("-");
								        					 
															 currIndex = Integer.parseInt(ss[0]);
															 currPosition = currIndex;
															 selectCheck = false;
								        				 } catch(Exception e) {
								        				   e.printStackTrace();
								        				 }
								        			 }
								        		 }
								        	 } 
								         }
								         
								         AShared.getInstance().setDictationPoint(correct);
								         
								         if (correct >= key.size()) {
													SharedPreferences pref = AShared.getInstance().getPref();
													String title =pref.getString("title", "");
													SharedPreferences.Editor editor = pref.edit();
													editor.putString(title+"dic", "");
													editor.commit();
													
													Handler handler = new Handler();
													handler.postDelayed(new Runnable(){   
														@Override
													    public void run(){
														 InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
															imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
															nextStep();
													     }
													}, 1000);
												} else {
													wrongAnswerCheck = true;
													dicCnt = 1;
													nextim.setVisibility(View.GONE);
													
													Log.i("currpostion01", String.valueOf(currPosition));
													
													SharedPreferences pref = AShared.getInstance().getPref();
													String title =pref.getString("title", "");
													SharedPreferences.Editor editor = pref.edit();
													editor.putString(title+"dic", "Dictation");
													editor.commit();
													adapter.notifyDataSetChanged();
													
													Handler handler = new Handler();
													handler.postDelayed(new Runnable(){   
														@Override
													    public void run(){
													 Log.i("currpostion02", String.valueOf(currPosition));
														 InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
															imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
															AShared.getInstance().getBaseActivity().fragmentTitle(CCMenu.DICTATION);
													     }
													}, 1000);
												}
										         
										ccAlertTwo.dismiss();
									}
								}, new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										ccAlertTwo.dismiss();
										
										InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
										imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
									}
								});
								ccAlertTwo.show();
						
						}
					// As with the next cell, the answers are uploaded as step4 after each accepted
					// click unless the content is free.
					if(!pref.getString("free", "").equals("free")){
						saveDictation("step4");
					}
					
				}
			}
		});
		
		nextim.setFocusable(true);
		play = (RelativeLayout)rootView.findViewById(R.id.relativelayout_play);
		// On press, the play cell shows the pressed icon for the current state. A release inside
		// the cell switches between pausing and replaying the current sentence; a release outside
		// only restores the icon. The up event is consumed here, so a tap does not reach the empty
		// click listener below.
		play.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					
					if (mContentPlayer.isPlaying()) {
						Log.i("play", "플레이 중임");
						playStop.setImageResource(R.drawable.ic_stop03);
					} else {
						Log.i("play", "플레이 중이 아님");
						playStop.setImageResource(R.drawable.ic_play03);
					}
					
					tp.setTextColor(getResources().getColor(R.color.highlights_orenge));
				}
				else if (event.getAction() == MotionEvent.ACTION_UP) {
					// getX and getY are relative to the touched view, which is why isViewContains
					// tests a rectangle anchored at 0,0.
					if (isViewContains(v, event.getX(), event.getY())) {
						if (mContentPlayer.isPlaying()) {
							Log.i("play_stop", "멈춤");
							mContentPlayer.pause();
							playStop.setImageResource(R.drawable.ic_play02);
							
							tp.setText(getResources().getString(R.string.listening_play));
							
						} else {
							Log.i("play_start", "시작");
							replay();
							playStop.setImageResource(R.drawable.ic_stop02);
							
							tp.setText(getResources().getString(R.string.listening_stop));
						}
					} else {
						
						if (mContentPlayer.isPlaying()) {
							Log.i("play", "너는 들어오는거니??  "+mContentPlayer.isPlaying());
							playStop.setImageResource(R.drawable.ic_stop02);
						} else {
							Log.i("play", "너는 들어오는거니??  "+mContentPlayer.isPlaying());
							playStop.setImageResource(R.drawable.ic_play02);
						}
					}
					tp.setTextColor(getResources().getColor(R.color.highlights_gray_text));
					return true;
				}
				return false;
			}
		});
		play.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		
		repeat = (RelativeLayout)rootView.findViewById(R.id.repeat);
		
		// A release inside the repeat cell toggles isRepeat, which StopHandler reads to restart
		// the sentence when its segment ends. A press previews the opposite state, and a release
		// outside restores the look of the current state.
		repeat.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ImageView ic = (ImageView)v.findViewById(R.id.imageview_repeat);

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (isRepeat) {
						Log.i("down" ,"반복 눌려져있는 상태");
						ic.setImageResource(R.drawable.ic_replay02);
						tr.setTextColor(getResources().getColor(R.color.highlights_gray_text));
						tr.setText(getResources().getString(R.string.listening_repeat));
					} else {
						Log.i("down" ,"반복 처음");
						ic.setImageResource(R.drawable.ic_replay03);
						tr.setTextColor(getResources().getColor(R.color.highlights_orenge));
						tr.setText(getResources().getString(R.string.listening_repeat_off));
						
					}
					
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					if (isViewContains(v, event.getX(), event.getY())) {
						if (isRepeat) {
							Log.i("up1" ,"반복 눌려져있는 상태");
							isRepeat = false;
							ic.setImageResource(R.drawable.ic_replay02);
							tr.setTextColor(getResources().getColor(R.color.highlights_gray_text));							
							tr.setText(getResources().getString(R.string.listening_repeat));
						} else {
							Log.i("up1" ,"반복 눌려져있지 않는 상태");
							isRepeat = true;
							ic.setImageResource(R.drawable.ic_replay03);
							tr.setTextColor(getResources().getColor(R.color.highlights_orenge));
							tr.setText(getResources().getString(R.string.listening_repeat_off));
						}
						
					} else {
						if (isRepeat) {
							Log.i("up2" ,"반복 눌려져있는 상태");
							ic.setImageResource(R.drawable.ic_replay03);
							tr.setTextColor(getResources().getColor(R.color.highlights_orenge));
							tr.setText(getResources().getString(R.string.listening_repeat_off));
						} else {
							Log.i("up2" ,"반복 눌려져있지 않는 상태");
							ic.setImageResource(R.drawable.ic_replay02);
							tr.setTextColor(getResources().getColor(R.color.highlights_gray_text));
							tr.setText(getResources().getString(R.string.listening_repeat));
						}
						}
					return true;
				}
				return false;
			}
		});
		
		repeat.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		
		
		return rootView;
	}
	
	/**
	 * Sizes in dp, multiplied by density and fontRatio in positioningTextView. Blanks get the full
	 * padding and margins; plain words get half of the horizontal ones.
	 */
	private static final int MINFONTSIZE = 10;
	private static final int MINPADDING_LEFT = 12;
	private static final int MINPADDING_TOP = 6;
	private static final int MAXFONTSIZE = 80;
	private static final int DEFUALTFONTSIZE = 22;
	private static final int MINMARGIN_LEFT = 4;
	private static final int MINMARGIN_TOP = 1;
	
	/**
	 * Message codes posted by CountThread: the stop code once playback passes the segment end, and
	 * the generation-time code on every other 30 ms tick. StopHandler acts only on the stop code.
	 */
	private static final int SEND_THREAD_STOP_MESSAGE = 1;
	private static final int SEND_THREAD_GENERATION_TIME = 2;
	
	/**
	 * Text size in sp, applied to every word view of a row.
	 */
	private int fontSize = DEFUALTFONTSIZE;
    private float fontRatio = 1f;
	
	private float densitiy;
	private LayoutInflater mLayoutInflater;
	private RelativeLayout rootLayout;
	
	/**
	 * The same Sentence objects as the shared sentCheckList, in the same order, so a list position
	 * is also the sentence index used in the "sentence-word" ids.
	 */
	private ArrayList<Sentence> sentences;
	
	/**
	 * Maps each blank's ordinal (0, 1, 2, ... across all sentences) to its id "s-w", where s is
	 * the sentence index and w the word index. For example, word_info "0101" followed by "001"
	 * gives 0:"0-1", 1:"0-3", 2:"1-2".
	 */
	private Map<Integer, String> key = new HashMap<Integer, String>();
	/**
	 * Maps id "s-w" to the correct word; getKeyByValue searches it by value to turn a field's hint
	 * back into its id.
	 */
	private Map<String, String> answer = new HashMap<String, String>();
	/**
	 * Maps id "s-w" to the text typed for that blank. It is filled by initList from saved
	 * Word.userAnser values and by the text watcher, and an entry may hold an empty string after a
	 * field is cleared.
	 */
	private Map<String, String> userAnser;
	
	private EditText currEditText;
	
	/**
	 * Set once grading succeeds; rows then stop requesting focus for the current blank.
	 */
	private boolean isSuccess = false;
	
	JSONParser jsonParser = new JSONParser();
	
	Subtitle subtitle = null;
	int code = -1;
	private int testnum = 0;
	
	  private int dictationCount = 0;
	  private ArrayList<String> useranswer;
	  private RelativeLayout[] btnSize;
	  
	  
    private Map<Integer, ArrayList<String>> dictations = new HashMap<Integer, ArrayList<String>>();
    
    private RelativeLayout[] layoutSize;
	
    private RelativeLayout play, repeat;
    
    /**
     * Order matters: index 2 is the next cell, which gets its own touch handler.
     */
    private int[] layout = {R.id.play, R.id.repeat, R.id.next};
    private int[] layout01 = {R.id.relativelayout_play, R.id.relativelayout_repeat, R.id.relativelayout_next};
    
	
	/**
	 * Runs on each layout pass while registered, but acts only when the activity's current menu is
	 * CORELIBRARY. It then marks the soft keyboard closed, sets the sliding menu to full-screen
	 * touch mode, picks the action bar icon and re-enables clicks in shared state. heightDiff is
	 * computed only for the log.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		
		@Override
		public void onGlobalLayout() {
			if (AShared.getInstance().getBaseActivity().currMenu == CCMenu.CORELIBRARY) {
				int heightDiff = rootView.getRootView().getHeight() - rootView.getHeight();
	            
	            Log.i("size", heightDiff + ", " + rootView.getRootView().getHeight() + ", " + rootView.getHeight() + ", " + AShared.getInstance().softKeyboardHeight);
	            
	            AShared.getInstance().setSoftKeyboard(false);
	            Log.i(AShared.getInstance().ApplicationKey, "A TOUCHMODE_FULLSCREEN");
	            // 1: full-screen touch mode of the sliding menu
	            AShared.getInstance().getBaseActivity().sm.setTouchModeAbove(1);
	            	
	            if (AShared.getInstance().getBaseActivity().currMenu == CCMenu.LOGIN || AShared.getInstance().getBaseActivity().currMenu == CCMenu.VIDEOSETTING || AShared.getInstance().getBaseActivity().currMenu == CCMenu.OPERATIONGUIDE || AShared.getInstance().getBaseActivity().currMenu == CCMenu.VERSIONINFO) {
	            	AShared.getInstance().getBaseActivity().setActionBarIcon(R.drawable.ic_arrow01);
	            } else {
	            	AShared.getInstance().getBaseActivity().setActionBarIcon(R.drawable.btt_list);
	            }
	            
	            AShared.getInstance().clickable = true;
			
			}
		}
	};
	
	private void nextBtn() {
		

		
			}
	
	/**
	 * Switches to the result screen after 500 ms. Detaching the layout listener first keeps it
	 * from acting during the switch, and isSuccess stops rows from requesting focus. Callers
	 * already wait 1 s, so the screen changes about 1.5 s after grading.
	 */
	private void nextStep() {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable(){   
			@Override
		    public void run(){
		    	rootView.getViewTreeObserver().removeGlobalOnLayoutListener(onGlobalLayoutListener);		
				isSuccess = true;
				mContentPlayer.stop();
				((BaseActivity)getActivity()).fragmentReplace(CCMenu.RESULT);
		     }
		}, 500);
		
	}
	
	/**
	 * Hit test in the view's own coordinates: true when the point lies within 0..width and
	 * 0..height, so a finger dragged off a button and released outside is ignored.
	 */
	private boolean isViewContains(View view, float rx, float ry) {
	    int w = view.getWidth();
	    int h = view.getHeight();

	    RectF rect = new RectF(0, 0, w, h);
	    return rect.contains(rx, ry);
	}
	
	/**
	 * Replays the current sentence from the shared sentence list: seek to sync_start, start, and
	 * let a CountThread pause playback once the position passes sync_end. For example, sync_start
	 * 4000 and sync_end 7500 play from 4.0 s to just past 7.5 s. The 500 ms check calls replay
	 * again if the player is not playing, which retries a start that did not take and also
	 * restarts a segment that was paused or ended within that time.
	 */
	private void replay() {
		try {
			playStop.setImageResource(R.drawable.ic_stop02);
			tp.setText(getResources().getString(R.string.listening_stop));
			if (mContentPlayer.isPlaying()) {
				mContentPlayer.pause();
			}
			mContentPlayer.seekTo((int)AShared.getInstance().getSentCheckList().get(currPosition).sync_start);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		mContentPlayer.start();
		
		// delta is the absolute end time of the segment in player milliseconds, compared directly
		// with getCurrentPosition.
		long delta = AShared.getInstance().getSentCheckList().get(currPosition).sync_end;
		Log.i("delta", (int)AShared.getInstance().getSentCheckList().get(currPosition).sync_start + ", " + delta);
		
		mCountThread = new CountThread((int)delta);
		mCountThread.start();
		
		Handler handler = new Handler();
		handler.postDelayed(new Runnable(){   
			@Override
		    public void run(){
				if (!mContentPlayer.isPlaying()) {
					replay();
				}
		     }
		}, 500);
	}
	
	 private MediaPlayer mContentPlayer = null;
	 
	 private boolean isRepeat = false;
	
	private StopHandler mStopHandler = null;
	
	/**
	 * Runs on the UI thread. A stop message pauses the player only while it is playing and, with
	 * repeat on, restarts the sentence at once through replay.
	 */
	private class StopHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case SEND_THREAD_STOP_MESSAGE:
					if (mContentPlayer != null && mContentPlayer.isPlaying()) {
						mContentPlayer.pause();
						playStop.setImageResource(R.drawable.ic_play02);
						tp.setText(getResources().getString(R.string.listening_play));
						
						tp.setTextColor(getResources().getColor(R.color.highlights_gray_text));
						
						if (isRepeat) {
							replay();
						}
						
						
					}
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	 }
	 
	/**
	 * Polls the player every 30 ms on a background thread while it plays and posts to StopHandler:
	 * the stop code once the position passes msec (the segment's sync_end), otherwise the
	 * generation-time code. The loop ends when the player is no longer playing, for example after
	 * StopHandler paused it.
	 */
	private class CountThread extends Thread implements Runnable {

		public int msec = 0;
		public CountThread(int msec){
			this.msec =msec;
		}
		
		public void run() {
			super.run();

			while (mContentPlayer.isPlaying()) {
				try {
					Thread.sleep(30);
					if (msec < mContentPlayer.getCurrentPosition()) {
						Message msg = mStopHandler.obtainMessage();
						msg.what = SEND_THREAD_STOP_MESSAGE;
						mStopHandler.sendMessage(msg);
					} else {
						Message msg = mStopHandler.obtainMessage();
						msg.what = SEND_THREAD_GENERATION_TIME;
						mStopHandler.sendMessage(msg);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
		}
	}
	/**
	 * Index of the highlighted sentence row, shared by playback, rows and listeners; currIndex is
	 * the word index of the focused blank within that sentence.
	 */
	private int currPosition = 0;
	private int currIndex 	 = 0;
	
	private CountThread mCountThread = null;
	
    
    /**
     * Plays the current row's sentence from the fragment's sentences list; with no list loaded it
     * only updates the controls. The 500 ms retry repeats the whole call while the player is not
     * playing.
     */
    public void playingSentence() {
    	playStop.setImageResource(R.drawable.ic_stop02);
		tp.setText(getResources().getString(R.string.listening_stop));
		
		if (sentences != null) {
			if (mContentPlayer.isPlaying()) {
				mContentPlayer.pause();
			}		
			
			Log.i("delta", "2-1:" + mContentPlayer.getCurrentPosition());
			mContentPlayer.seekTo((int)sentences.get(currPosition).sync_start);	
			mContentPlayer.start();

			
			
            long delta = sentences.get(currPosition).sync_end;
            Log.i("delta", "1-2:" + mContentPlayer.getCurrentPosition());
            Log.i("delta", "1-3:" + (int)sentences.get(currPosition).sync_start +", "+ delta);

			mCountThread = new CountThread((int)delta);		
			mCountThread.start();
			
		}
		
    	Handler handler = new Handler();
		handler.postDelayed(new Runnable(){   
			@Override
		    public void run(){
				if (!mContentPlayer.isPlaying()) {
					playingSentence();
				}
		     }
		}, 500);
		
    }
    /**
     * Same as playingSentence() but first makes position the current row, so later replays and the
     * repeat loop use it. Row taps, blank taps and editor actions call this overload.
     */
    public void playingSentence(final int position) {
    	playStop.setImageResource(R.drawable.ic_stop02);
    	try {
    		tp.setText(getResources().getString(R.string.listening_stop));
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
		currPosition = position;
		if (sentences != null) {
			if (mContentPlayer.isPlaying()) {
				mContentPlayer.pause();
			}		
			
			Log.i("delta", "2-1:" + mContentPlayer.getCurrentPosition());
			mContentPlayer.seekTo((int)sentences.get(currPosition).sync_start);	
			mContentPlayer.start();
			
            long delta = sentences.get(currPosition).sync_end;
            Log.i("delta", "2-2:" + mContentPlayer.getCurrentPosition());
            Log.i("delta", "2-3:" + (int)sentences.get(currPosition).sync_start +", "+ delta);
            
			mCountThread = new CountThread((int)delta);
			mCountThread.start();
			
		}
		
    	Handler handler = new Handler();
		handler.postDelayed(new Runnable(){   
			@Override
		    public void run(){
				if (!mContentPlayer.isPlaying()) {
					playingSentence(position);
				}
		     }
		}, 500);
		
    }
	/**
	 * Review mode, set from preferences in onCreateView or after a failed grading. Rows then
	 * colour each answer, and the next control grades without the confirmation dialog.
	 */
	private boolean wrongAnswerCheck = false;
	
	//////////////////// DICTATION ///////////////////////////
	private void onNextImageButton01(){
    	// Shows the enabled next button with a 0.5 s fade-in from 20% opacity, leaving the
    	// selection and keyboard alone. Making it non-focusable keeps it from taking focus away
    	// from a blank.
    	nextim.setImageResource(R.drawable.ic_btn_next_on);
    	nextim.setTag(R.drawable.ic_btn_next_on);
    	nextim.setVisibility(View.VISIBLE);
    	nextim.setFocusable(false);
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.2f, 1);
    	alphaAnimation.setDuration(500);
    	alphaAnimation.setFillAfter(true);
    	nextim.startAnimation(alphaAnimation);
    }
	private int editTextIndex = 0;
	
	private int[] etLength = null;
	private int etCount = 0;
	
	/**
	 * Enables the next button like onNextImageButton01, then resets the highlight to the first
	 * sentence, rebuilds the rows and toggles the keyboard with SHOW_IMPLICIT.
	 */
	private void onNextImageButton(){
		nextim.setImageResource(R.drawable.ic_btn_next_on);
		nextim.setTag(R.drawable.ic_btn_next_on);
		nextim.setVisibility(View.VISIBLE);
		nextim.setFocusable(false);
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.2f, 1);
		alphaAnimation.setDuration(500);
		alphaAnimation.setFillAfter(true);
		nextim.startAnimation(alphaAnimation);
		currPosition = 0;
		adapter.notifyDataSetChanged();
		
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
    }
	
	/**
	 * Marks the button off in both image and tag, so its click handler ignores it, and hides it.
	 */
	private void onNextImageButton02(){
		nextim.setImageResource(R.drawable.ic_btn_next_off);
		nextim.setTag(R.drawable.ic_btn_next_off);
		nextim.setVisibility(View.GONE);
		nextim.setFocusable(false);
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.2f, 1);
		alphaAnimation.setDuration(500);
		alphaAnimation.setFillAfter(false);
		nextim.startAnimation(alphaAnimation);
    }
	
	/**
	 * Rebuilds key, answer and userAnser from the shared sentence list, sets each Word's dictation
	 * flag, restores saved answers, decides whether the next button starts visible, scores
	 * existing answers in review mode and installs a new DictationAdapter. It clears the maps in
	 * place, so it must run after onCreateView has created userAnser.
	 */
	public void initList() {
		userAnser.clear();
        key.clear();
        answer.clear();
        // 듣기단어값 add
        sentences = new ArrayList<Sentence>();
        sentences01 = new ArrayList<String>();
        this.subtitle= AShared.getInstance().getSubtitle();
        dictationCount = 0;
            
        int cnt = 0;
        int wordCnt = 0;
        
        // cnt is the sentence index and dictationCount the running blank ordinal, so ids and
        // ordinals match the positions the adapter uses later.
        for (Sentence s : AShared.getInstance().getSentCheckList()){
        	Log.i("sent", s.sent);
        	Log.i("size2", s.words.size()+ ", " + s.word_info+", "+s.word_info.length());
        	int wordSize=0;
        	// A sentence containing "-" leaves its last word out of the scan, so that word never
        	// becomes a blank here.
        	if(s.sent.contains("-")){
        		wordSize = s.words.size()-1;
        	}else{
        		wordSize = s.words.size();
        	}

            for (int i = 0; i < wordSize; i++) {
					try {
						// word_info holds one character per word, and "1" marks a blank. An empty
						// string or the literal "null" skips the sentence's words, leaving their
						// dictation flags as they were.
						if (!s.word_info.isEmpty() && !s.word_info.equals("null")) {
							if (Character.valueOf(s.word_info.charAt(i)).toString().equals("1")) {
								s.words.get(i).dictation = true;
								// Id format "sentence-word": sentence 2, word 5 gives "2-5", the
								// same format the adapter builds with String.format for each
								// field.
								String value = String.format("%d-%d", cnt, i); 
								key.put(dictationCount, value);
								answer.put(value, s.words.get(i).word);
								// Only words with a saved answer get a userAnser entry, so
								// userAnser.size() equals dictationCount only when every blank has
								// a saved answer, possibly an empty one.
								if(s.words.get(i).userAnser!=null){
									userAnser.put(value, s.words.get(i).userAnser);
								}
								dictationCount++;
								
								if (s.words.get(i).userAnser != null) {
									if (!s.words.get(i).userAnser.equals("")) {
										wordCnt++;
									}
								}
								
								if(s.words.get(i).word != null){
									sentences01.add(s.words.get(i).word);		
								}
								
								
								
								Log.i("words", wordCnt+", "+s.words.get(i).word + ", "+ s.words.get(i).userAnser+ ", "+s.wordsCheck+", i = "+String.valueOf(i));
							} else {
								s.words.get(i).dictation = false;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						break;
					}
			}
            
            Log.i("wordcnt", wordCnt +", "+dictationCount);
				// Both counters accumulate over the sentences, so the state left after the last
				// sentence decides: the next button ends up visible only when every blank has a
				// non-empty saved answer.
				if (wordCnt == dictationCount) {
					nextim.setImageResource(R.drawable.ic_btn_next_on);
					nextim.setTag(R.drawable.ic_btn_next_on);
					nextim.setFocusable(false);
					AlphaAnimation alphaAnimation = new AlphaAnimation(0.2f, 1);
					alphaAnimation.setDuration(500);
					alphaAnimation.setFillAfter(true);
					nextim.startAnimation(alphaAnimation);
					currPosition = 0;
					InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
					nextim.setVisibility(View.VISIBLE);
				} else {
					nextim.setVisibility(View.GONE);
				}			
            
            cnt ++;
            
            sentences.add(s);
    	}
    	
    	
    	
    	Log.i("sentences", sentences01.get(0)+ ", "+ sentences01.size());
    	
        etLength = new int[sentences.size()];       
        int correct = 0;
        // In review mode the saved answers are scored at once, with the same case-insensitive rule
        // as the next control, and the score goes to shared state.
        if (wrongAnswerCheck) {
        	for (int i = 0 ; i < dictationCount ; i++) {
	        	
	        	String leftAnswer = "left";
	        	String rightAnswer = "right";
	        	 if (key.containsKey(i)) {
	        		 if (userAnser.containsKey(key.get(i))) {
	        			 rightAnswer = userAnser.get(key.get(i)).toLowerCase();
	        		 }
	        		 if (answer.containsKey(key.get(i))) {
	        			 leftAnswer = answer.get(key.get(i)).toLowerCase();
	        		 }
	        		 if (rightAnswer.equals(leftAnswer)) {
	        			 correct ++;
	        		 }
	        	 } 
	        }
 	 
	     
	      Log.i("aaaaaaa",String.valueOf(correct));
        	
	    
	      AShared.getInstance().setDictationPoint(correct);
        }
        // A new adapter over the same sentences list; setItemsCanFocus lets the EditTexts inside
        // rows take focus.
        adapter = new DictationAdapter(getActivity(), R.layout.item_dictation, sentences);
        mList.setItemsCanFocus(true);
        mList.setAdapter(adapter);
	}
	
	int dicCnt = 0;
	
	/**
	 * Set when the learner confirms grading. Rows and the editor action handler then show the
	 * correct word for the focused blank and clear the blank if its text differs.
	 */
	boolean nextCheck = false;
	
	/**
	 * Builds one row per sentence: plain words become TextViews and blanks become EditTexts,
	 * flowed into lines by positioningTextView. Each getView call inflates a new row, and the
	 * listeners created for a row share its texts list so focus can move between the row's blanks.
	 */
	private class DictationAdapter extends ArrayAdapter<Sentence>
    {
		private Context context;
        private LayoutInflater mInflater;
        private SparseArray<View> views = new SparseArray<View>();
        private ArrayList<Sentence> sentences;
        
    	public DictationAdapter(Context context, int resourceId, ArrayList<Sentence> objects)
        {
            super(context, resourceId, objects);
            this.context = context;
            this.sentences = objects;
            mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        
        @Override
        public Sentence getItem(int position)
        {
            return super.getItem(position);
        }
        
        @Override
        public int getCount()
        {
            return this.sentences.size();
        }
       
        
    	@Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {


	    	View v = convertView;
	    	final Sentence sentence = this.sentences.get(position);
	    	
	    	// Sentences flagged isEnd get no row view from this method.
	    	if (sentence.isEnd) {
	    		v = null;
			} else {
		    	
	    		// The row's blanks in word order; editTextIndex indexes into this list.
	    		final ArrayList<EditText> texts = new ArrayList<EditText>();
		    	texts.clear();
		        
		        // A fresh row outside review mode is built here. Review mode and recycled rows go
		        // through the branch below, which also inflates a new row and adds the
		        // correct-answer display for the focused blank.
		        if (v == null && !wrongAnswerCheck ) {
		        	
		        	v = mInflater.inflate(R.layout.item_dictation, null);
		            
		            RelativeLayout rl = (RelativeLayout)v.findViewById(R.id.layout_dictation);
		            
					// The highlighted sentence gets a light blue background and darker text for
					// its plain words.
					if (position == currPosition) {
						rl.setBackgroundColor(0xFFD3E8F0);
					} else {
						rl.setBackgroundColor(Color.WHITE);
					}
					
		            
			    	ArrayList<View> views = new ArrayList<View>();
			    	for (int i = 0; i < sentence.words.size(); i++) {
			    		Word w = sentence.words.get(i);
			    		int dictationIndex = 0;
			    		if (w.dictation) {
			    			final int index = i;
			    			// Each blank's hint is its correct word, drawn fully transparent
			    			// (alpha 0). It stays hidden, yet it sizes the field in
			    			// positioningTextView and identifies the blank's id through
			    			// getKeyByValue.
			    			EditText et = new EditText(context);
			    			et.setImeOptions(EditorInfo.IME_ACTION_NEXT);
			    			et.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			    			et.setPrivateImeOptions("defaultInputmode=english");
			    			et.setLines(1);
			    			et.setHint(w.word);
			    			et.setText(null);
			    			et.setFocusable(true);
			    			
			    			// The length filter caps typed input at the word's length; the text
			    			// watcher relies on this when it treats text as long as the hint as a
			    			// finished word.
			    			int maxLength = w.word.length();
			    			InputFilter[] filterArray = new InputFilter[1];
			    			filterArray[0] = new InputFilter.LengthFilter(maxLength);
			    			et.setFilters(filterArray);
			    			
			    			et.setHintTextColor(0x00FFFFFF);
			    			// View ids are the word index + 1, so they are unique within a row and
			    			// never 0. positioningTextView uses 0 to mean that no view has been
			    			// placed yet, and its RelativeLayout rules refer to these ids.
			    			et.setId(i+1);
			    			et.setTextIsSelectable(false);
			    			et.setTextColor(getActivity().getResources().getColor(R.color.highlights_gray_title));
			    			et.setBackgroundResource(R.drawable.unscramble_default);
			    			// In review mode a correct saved answer is shown in gray, and a wrong
			    			// one in orange with the correct word visible as a gray hint; outside
			    			// review mode saved text is shown plainly.
			    			if (wrongAnswerCheck) {
			    				
			    				if (userAnser.containsKey(String.format("%d-%d", position, index))) {
			    					if (userAnser.get(String.format("%d-%d", position, index)).toLowerCase().equals(w.word.toLowerCase())) {
			    						et.setText(userAnser.get(String.format("%d-%d", position, index)));
			    						et.setTextColor(getActivity().getResources().getColor(R.color.highlights_gray_title));
			    						et.setHintTextColor(0x00FFFFFF);
			    						Log.i("et1", et.getText().toString());
									} else {
										Log.i("et2", et.getText().toString());
										et.setText(userAnser.get(String.format("%d-%d", position, index)));
				    					et.setTextColor(getActivity().getResources().getColor(R.color.highlights_orenge));
				    					et.setHintTextColor(getActivity().getResources().getColor(R.color.highlights_gray_text));
									}
								}
			    				
			    				
			    			} else {
			    				if (userAnser.containsKey(String.format("%d-%d", position, index))) {
			    					et.setText(userAnser.get(String.format("%d-%d", position, index)));
			    					et.setTextColor(getActivity().getResources().getColor(R.color.highlights_gray_title));
			    					 et.setHintTextColor(0x00FFFFFF);
								}
			    			}
			    			
			    			// Each listener captures this row's position and the word index, so it
			    			// reads and writes the same "position-index" id that initList created.
			    			et.setOnTouchListener(TouchListener(texts, position));
			    			et.setOnFocusChangeListener(FocusChangeListener(texts, position, index));
			    			et.setOnEditorActionListener(EditorActionListener(texts, dictationIndex));
			    			et.addTextChangedListener(textWatcherInput(position, index));

			    			
			    			texts.add(et);
			    		
			    			// Focuses the blank at the current sentence and word unless grading
			    			// has already succeeded.
			    			if (position == currPosition && i == currIndex && !isSuccess) {
			    				et.requestFocus();
			    			}
			    			views.add(et);
			    			dictationIndex++;
						} else {
							TextView tv = new TextView(context);
				    		tv.setLines(1);
				    		tv.setText(w.word);
				    		tv.setId(i+1);
				    		if (position == currPosition) {
								tv.setTextColor(getActivity().getResources().getColor(R.color.highlights_gray_title));
							} else {
								tv.setTextColor(getActivity().getResources().getColor(R.color.highlights_gray_text));
							}
				    		views.add(tv);
				    		
						}
						
					}
			    	
			    	positioningTextView(views, rl);
				
		        } else {
		        	v = mInflater.inflate(R.layout.item_dictation, null);
		        	
		        	boolean b = true;
		        	// Removes views with ids 1, 2, 3, ... from the inflated row until an id is
		        	// missing, so no views with the ids about to be reused remain.
		        	for (int cnt = 1 ; b ; cnt++) {
		            	View tV = v.findViewById(cnt);
		            	if (tV != null) {
		            	    ViewManager vm = (ViewManager)tV.getParent();
		            	    if (vm != null) {
		            	    	vm.removeView(tV);
		                	}
		            	    continue;
		            	} else b = false;
		            	
		            }		        		
		            
		            
		            RelativeLayout rl = (RelativeLayout)v.findViewById(R.id.layout_dictation);
		            
					if (position == currPosition) {
						rl.setBackgroundColor(0xFFD3E8F0);
					} else {
						rl.setBackgroundColor(Color.WHITE);
					}
					
		            
			    	ArrayList<View> views = new ArrayList<View>();
			    	int dictationIndex = 0;
			    	for (int i = 0; i < sentence.words.size(); i++) {
			    		Word w = sentence.words.get(i);
			    		if (w.dictation) {
			    			final int index = i;
			    			EditText et = new EditText(context);
			    			et.setImeOptions(EditorInfo.IME_ACTION_NEXT);
			    			et.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			    			et.setPrivateImeOptions("defaultInputmode=english");
			    			et.setLines(1);
			    			et.setHint(w.word);
			    			et.setHintTextColor(context.getResources().getColor(R.color.white));
			    			et.setFocusable(true);
			    			
			    			int maxLength = w.word.length();
			    			InputFilter[] filterArray = new InputFilter[1];
			    			filterArray[0] = new InputFilter.LengthFilter(maxLength);
			    			et.setFilters(filterArray);
			    			
			    			et.setHintTextColor(0x00FFFFFF);
			    			et.setId(i+1);
			    			et.setTextIsSelectable(false);
			    			et.setTextColor(getActivity().getResources().getColor(R.color.highlights_gray_title));
			    			et.setBackgroundResource(R.drawable.unscramble_default);
			    			if (wrongAnswerCheck) {
			    				
			    				if (userAnser.containsKey(String.format("%d-%d", position, index))) {
			    					if (userAnser.get(String.format("%d-%d", position, index)).toLowerCase().equals(w.word.toLowerCase())) {
			    						et.setText(userAnser.get(String.format("%d-%d", position, index)));
			    						et.setTextColor(getActivity().getResources().getColor(R.color.highlights_gray_title));
			    						et.setHintTextColor(context.getResources().getColor(R.color.white));
									} else {
										et.setText(userAnser.get(String.format("%d-%d", position, index)));
				    					et.setTextColor(getActivity().getResources().getColor(R.color.highlights_orenge));
				    					et.setHintTextColor(context.getResources().getColor(R.color.white));
									}
								}
			    				
			    				
			    			} else {
			    				if (userAnser.containsKey(String.format("%d-%d", position, index))) {
			    					et.setText(userAnser.get(String.format("%d-%d", position, index)));
			    					et.setTextColor(getActivity().getResources().getColor(R.color.highlights_gray_title));
			    					 et.setHintTextColor(0x00FFFFFF);
								}
			    				
			    			}
			    			
			    			et.setOnTouchListener(TouchListener(texts, position));
			    			et.setOnFocusChangeListener(FocusChangeListener(texts, position, index));
			    			et.setOnEditorActionListener(EditorActionListener(texts, dictationIndex));
			    			et.addTextChangedListener(textWatcherInput(position, index));

			    			
			    			texts.add(et);
			    		
			    			if (position == currPosition && i == currIndex && !isSuccess) {
			    				et.requestFocus();
			    				
			    				// After confirmed grading, a focused blank whose text differs from
			    				// the correct word is cleared and the correct word appears in
			    				// etText; this comparison is case-sensitive, unlike grading.
			    				if (nextCheck) {
									if (!et.getText().toString().equals(answer.get(currPosition + "-" + currIndex))) {
										et.setHint(w.word);
										et.setText("");
									}
									
									etText.setVisibility(View.VISIBLE);
									etText.setText(getActivity().getResources().getString(R.string.dictation_correct) + " : " + answer.get(position + "-" + currIndex));
								}
			    			}
			    			views.add(et);

			    			
			    			dictationIndex ++;
						} else {
							TextView tv = new TextView(context);
				    		tv.setLines(1);
				    		tv.setText(w.word);
				    		tv.setId(i+1);
				    		if (position == currPosition) {
								tv.setTextColor(getActivity().getResources().getColor(R.color.highlights_gray_title));
							} else {
								tv.setTextColor(getActivity().getResources().getColor(R.color.highlights_gray_text));
							}
				    		views.add(tv);
				    		
						}
						
					}
			    	
			    	positioningTextView(views, rl);
		            
			    	 
		        }
		        
		        
		        // Tapping the row outside its blanks selects it through ClickListener.
		        v.setOnClickListener(ClickListener(texts, position));
		        
		        // Rows with more than one blank move focus to the blank held in editTextIndex,
		        // which FocusChangeListener and the editor action handler keep up to date; it must
		        // be a valid index into this row's texts.
		        if (currPosition == position && texts.size() > 1) {
		        	Log.i(AShared.getInstance().ApplicationKey, "position : " + position +  ", editTextIndex : " + editTextIndex);

		        	
		        	texts.get(editTextIndex).requestFocus();
				}
		        
		        etCount = 0;
			
	    	}
			
            return v;
       }
        



    	/**
    	 * Requires a focused blank: currEditText must not be null.
    	 */
    	public void HideKeyboard() {
    	    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    	    imm.hideSoftInputFromWindow(currEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    	}

    	/**
    	 * Row click: hides the next button, blocks clicks in shared state, resets to the row's
    	 * first blank, makes this row current, rebuilds the rows and plays the sentence. The 100
    	 * ms delay runs after the rebuild that notifyDataSetChanged requests; it then forces the
    	 * keyboard up for the focused view and scrolls the row to a quarter of the list height
    	 * from the top.
    	 */
    	private OnClickListener ClickListener(final ArrayList<EditText> texts, final int position) {
    		
    		OnClickListener onClickLinstener = new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Log.i("onClick" , String.valueOf(currPosition));

					Log.i(AShared.getInstance().ApplicationKey, "ClickListener");
					
					nextim.setVisibility(View.GONE);
				
					AShared.getInstance().clickable = false;
					
					editTextIndex = 0;
					
					// Needs the row to have at least one blank whose hint exactly matches an
					// answer value. With duplicate words the key found may belong to another
					// sentence, and only its word index is used.
					// A row without blanks has no word to select; its sentence still plays.
					if (!texts.isEmpty()) {
					String[] ss = getKeyByValue(answer, texts.get(0).getHint().toString()).split("-");
					
		        	currIndex = Integer.parseInt(ss[1]);
					}
		        	
		        	
		        	currPosition = position; 
		            
		            adapter.notifyDataSetChanged();
					
					
					Handler handler = new Handler();
					handler.postDelayed(new Runnable(){   
						@Override
					    public void run(){
							
							
							getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		            		View view = getActivity().getCurrentFocus();
		            		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		            		imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
		            		
		            		
		            		mList.smoothScrollToPositionFromTop(currPosition, mList.getHeight()/4);
		            		
						     }
						}, 100);
					
					playingSentence(position);
					
				}
			};
    		return onClickLinstener; 
    	}
    	
    	/**
    	 * A release inside a blank rebuilds the rows and plays the sentence. Returning false
    	 * leaves the event to the EditText, so it still takes focus and places the cursor.
    	 */
    	private OnTouchListener TouchListener(final ArrayList<EditText> texts, final int position) {

    		View.OnTouchListener onTouchListener = new View.OnTouchListener() {
                @Override
                public boolean onTouch(final View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {

					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						// 해당 뷰 내부에 있을 경우.
	            		if (isViewContains(v, event.getX(), event.getY()))
	                    {
		            		adapter.notifyDataSetChanged();
		            		
		            		playingSentence(position);
	                    }
	                    
					}
					return false;
				}
			};
			
			return onTouchListener;
    		
    	}
    	
    	/**
    	 * Handles the keyboard's Next or Done on a blank; index is the blank's place in texts.
    	 * With every blank filled, it enables the next button and reopens the keyboard outside
    	 * review mode, and in review mode moves to the next sentence unless this is the last. With
    	 * blanks left, it moves to the next blank in the row or, at the row's end, to the next
    	 * sentence. It returns true for these two actions, marking them handled.
    	 */
    	private OnEditorActionListener EditorActionListener(final ArrayList<EditText> texts, final int index) {
    		
    		OnEditorActionListener onEditorActionListener = new OnEditorActionListener() {
				
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					Log.i(AShared.getInstance().ApplicationKey, "EditorActionListener");
					
					if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {	
						
						Log.i("onEditorAction" , String.valueOf(currPosition));
						
						// Counts ids with a non-empty typed answer; bcheck is true only when that
						// count equals the number of blanks.
						int cnt = 0;
						for (int i = 0 ; i < key.size() ; i++) {
							String ss = key.get(i);
							if (userAnser.get(ss) != null && !userAnser.get(ss).isEmpty()) {
								cnt++;
							}
						}
						
						if (cnt == key.size()) {
	        				bcheck =true;
						} else {
							bcheck =false;
						}
	        			
        				if (bcheck) {
							if (!wrongAnswerCheck) {
								Log.i("wrongAnswerCheck", String.valueOf(wrongAnswerCheck) + ", " + bcheck );
	        					if (currEditText.length() > 0 && bcheck) {
									onNextImageButton01();
								} else if (!bcheck) {
									onNextImageButton02();
								}
	        					if (!bcheck) {
									bcheck =true;
								}
	        					
	            				Handler handler = new Handler();
	            				handler.postDelayed(new Runnable(){   
	            					@Override
	            				    public void run(){
	            						InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	                        			imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
	            				     }
	            				}, 100);
	            				
							} else if (currPosition == sentences.size() - 1) {
								// On the last sentence there is nowhere to go, so only the
								// keyboard is toggled after 100 ms.
								Handler handler = new Handler();
								handler.postDelayed(new Runnable(){   
									@Override
								    public void run(){
									InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		                			imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
								     }
								}, 100);
								
							} else {
								
								// Moves to the next row, wrapping with the adapter count, and to
								// the blank whose ordinal follows this field's. With key 0:"0-1",
								// 1:"0-3", 2:"1-2", a field whose hint matches the answer at "0-3"
								// gives ordinal 1; the next ordinal is 2, so currIndex becomes
								// word 2. With duplicate words the hint may resolve to another
								// sentence's id.
								currPosition = (currPosition+1) % adapter.getCount();
								editTextIndex = 0;
								
								
								int keyIdx = (getKeyByValue(key, getKeyByValue(answer, texts.get(index).getHint().toString())) + 1) % key.size();
								
								String[] ss =key.get(keyIdx).split("-");
				            	
				            	currIndex = Integer.parseInt(ss[1]);
								adapter.notifyDataSetChanged();
								

								Handler handler = new Handler();
								handler.postDelayed(new Runnable(){   
									@Override
								    public void run(){
			        					
										getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
					            		View view = getActivity().getCurrentFocus();
					            		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					            		imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
					            		
					            		
					            		mList.smoothScrollToPositionFromTop(currPosition, mList.getHeight()/4);
					            		
									     }
								}, 100);
								
								playingSentence(currPosition);
								
							}
						} else {
							onNextImageButton02();
							
							// If the row has another blank, focus moves there; after confirmed
							// grading the correct word is shown and the field is cleared when its
							// text differs.
							if (texts.size() > index + 1) {
								editTextIndex = index + 1;
								texts.get(editTextIndex).requestFocus();
                        		
                        		if (nextCheck) {
                        			etText.setText("정답 : " + answer.get(currPosition + "-" + currIndex));
									if (!texts.get(editTextIndex).getText().toString().equals(answer.get(currPosition + "-" + currIndex))) {
										texts.get(editTextIndex).setText("");
									}
								}
							} else {
								// At the row's last blank, the last sentence only toggles the
								// keyboard; any other sentence advances as in the all-filled case.
								if (currPosition == sentences.size() - 1) {
									Handler handler = new Handler();
									handler.postDelayed(new Runnable(){   
										@Override
									    public void run(){
											InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				                			imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
									     }
									}, 100);	
									
								} else {
									currPosition = (currPosition+1) % adapter.getCount();
									editTextIndex = 0;
									
									
									int keyIdx = (getKeyByValue(key, getKeyByValue(answer, texts.get(index).getHint().toString())) + 1) % key.size();
									
									String[] ss =key.get(keyIdx).split("-");
					            	
					            	currIndex = Integer.parseInt(ss[1]);
									adapter.notifyDataSetChanged();
								
									Handler handler = new Handler();
									handler.postDelayed(new Runnable(){   
										@Override
									    public void run(){
											
											getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
						            		View view = getActivity().getCurrentFocus();
						            		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
						            		imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
						            		
						            		mList.smoothScrollToPositionFromTop(currPosition, mList.getHeight()/4);
						            		
										     }
									}, 100);
									playingSentence(currPosition);
									return true;
								}
								
							}
							
						}
						
        				
						return true;
					}
          
					return false;
				}
			};
			
			return onEditorActionListener;
    	}
    	
        private OnClickListener ClickListener(final int position) {
    		OnClickListener onClickListener = new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					playingSentence(position);
					
				}
			};
    		return onClickListener; 
    	}
        
    	
    	/**
    	 * On any focus change, answers are uploaded as step3 when an ID is stored in preferences
    	 * and review mode is off. Gaining focus makes this blank current (row, word, place in
    	 * texts, currEditText) and rebuilds the rows. Losing focus restores the default background
    	 * and recolours the text by the same rules the rows use.
    	 */
    	private OnFocusChangeListener FocusChangeListener(final ArrayList<EditText> texts, final int position, final int index) {
    		
    		OnFocusChangeListener onFocusChangeListener = new OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					
					if (!AShared.getInstance().getPref().getString("ID", "none").equals("none") && !wrongAnswerCheck) {
						
					saveDictation("step3");
					}
					
					EditText editText = (EditText)v;
					Log.i(AShared.getInstance().ApplicationKey, "FocusChangeListener : " + editText.getHint().toString());
					
					if (hasFocus) {
						editTextIndex = texts.indexOf(editText);
						
						currPosition = position;
			        	currIndex = index;
			            
			            adapter.notifyDataSetChanged();
			        	
						currEditText = editText;
						v.setBackgroundResource(R.drawable.unscramble_success);
					} else {
						if (currEditText == editText) {
							currEditText = null;
						}
						v.setBackgroundResource(R.drawable.unscramble_default);
						if (userAnser.containsKey(String.format("%d-%d", position, index))) {
							
							if (wrongAnswerCheck) {
								if (userAnser.get(String.format("%d-%d", position, index)).toLowerCase().equals(editText.getHint().toString().toLowerCase())) {
									
									editText.setTextColor(context.getResources().getColor(R.color.highlights_gray_title));
        							editText.setHintTextColor(0x00FFFFFF);
								} else {
        							editText.setTextColor(context.getResources().getColor(R.color.highlights_orenge));
        							editText.setHintTextColor(context.getResources().getColor(R.color.highlights_gray_text));
								}
							} else {
								editText.setTextColor(context.getResources().getColor(R.color.highlights_gray_title));
		    					editText.setHintTextColor(0x00FFFFFF);
							}
							
						}
					}
				}
			};
			
			return onFocusChangeListener;
    	}
    	
    	
    	/**
    	 * Watches one blank, identified by position and index. Each change stores currEditText's
    	 * text under that id, then recounts filled blanks to update bcheck and either the next
    	 * button or, in review mode, the grade.
    	 */
    	private TextWatcher textWatcherInput(final int position, final int index) {
    		TextWatcher textWatcher = new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					Log.i(AShared.getInstance().ApplicationKey, "textWatcherInput, " + wrongAnswerCheck );
					if (currEditText != null) {
    	            	userAnser.put(String.format("%d-%d", position, index), currEditText.getText().toString());
    		            Log.i(AShared.getInstance().ApplicationKey,"currEditText, fdsafdsafdsafdsafdsa");
				
					} else {
						// nothing was recorded, so nothing else changes
						return;
					}
					
					int cnt = 0;

		            for (int i = 0 ; i < key.size() ; i++) {
		            	String ss = key.get(i);
		            	if (userAnser.get(ss) != null && !userAnser.get(ss).isEmpty()) {
		            		cnt++;
		            	}
		            }
		            
		            if (cnt == key.size()) {
        				bcheck =true;
					} else {
						bcheck =false;
					}
		           
					if (!wrongAnswerCheck) {
						
						Log.i(AShared.getInstance().ApplicationKey, "Not wrongAnswerCheck");

					      Log.i("dictationCount", dictationCount + ", " + String.valueOf(userAnser.size()) + ", " + currEditText.getHint().length() + ", " + currEditText.getText().length()); 
						  // Outside review mode, the next button appears when every blank has a
						  // typed entry, the focused word is as long as its answer (the length
						  // filter makes that its maximum) and no entry is empty.
						  if (dictationCount == userAnser.size() && currEditText.getHint().length() == currEditText.getText().length() && bcheck) {
							  onNextImageButton();
							  nextim.setImageResource(R.drawable.ic_btn_next_on);
							  nextim.setVisibility(View.VISIBLE);
							Log.i("dictationCount", dictationCount + ", " + String.valueOf(userAnser.size()) + ", " + currEditText.getHint().length() + ", " + currEditText.getText().length());		
					      }
        				
        				if (!bcheck) {
							bcheck =true;
						}
					} else {
						Log.i(AShared.getInstance().ApplicationKey, "wrongAnswerCheck");
						// In review mode, once every blank has an entry and the focused word is
						// full length, the rows are rebuilt and all blanks re-graded; if all are
						// correct, isSuccess is set and the next button enabled. Clearing the
						// focused field also rebuilds the rows.
						if (dictationCount == userAnser.size() && currEditText.getHint().length() == currEditText.getText().length()) {
							
							  adapter.notifyDataSetChanged();
							  
							  int correct =0;
							  for (int i = 0 ; i < userAnser.size() ; i++) {
								   
								  String leftAnswer = "left";
								  String rightAnswer = "right";
								   if (key.containsKey(i)) {
									   if (userAnser.containsKey(key.get(i))) {
										   rightAnswer = userAnser.get(key.get(i)).toLowerCase();
									   }
									   if (answer.containsKey(key.get(i))) {
										   leftAnswer = answer.get(key.get(i)).toLowerCase();
									   }
									   if (rightAnswer.equals(leftAnswer)) {
										   correct ++;
									   }
								   } 
							  }
							  Log.i("key.size", key.size() + ", " + correct);
							  if (key.size() <= correct) {
							     isSuccess = true;
							     onNextImageButton();
							  }
							
							  
					      } else {
					    	  if (currEditText != null && currEditText.getText().length() == 0) {
					    		  adapter.notifyDataSetChanged();
					    	  }
					      }
						
					}
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
				}
				
			};
			
			return textWatcher;
    	}
    	
    	/**
    	 * Rewrites the focused blank one character at a time, each one gray when it equals the
    	 * answer's character at the same place and orange otherwise. For example, answer "cat" and
    	 * typed "cot" give a gray c, an orange o and a gray t. word must be no longer than the
    	 * hint, which the length filter ensures for typed text.
    	 */
    	private void checkSpelling(String word) {
    		String anser = currEditText.getHint().toString();
    		
    		EditText editText = currEditText;
    		currEditText.setFocusable(false);
    		editText.setText("");
    		
    		for (int i = 0 ; i < word.length() ; i++) {
    			Character cr = new Character(word.charAt(i));
    			
    			SpannableStringBuilder sb = new SpannableStringBuilder(cr.toString());
    			if (word.charAt(i) == anser.charAt(i)) {
    				sb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.highlights_gray_title)), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else {
					sb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.highlights_orenge)), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
    			editText.append(sb);
			}
    		
    		editText.setFocusable(true);
    		editText.setSelection(currEditText.length());
    	}
    	
    	
    	// Listener for editText.OnKeyListener
    	private OnKeyListener KeyListener() {
    		// Key listener that passes every key on by returning false.
    		OnKeyListener onKeyListener = new OnKeyListener() {
				
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					return false;
				}
			};
    		return onKeyListener;
    	}



        
    	/**
    	 * Returns the on-screen row for a visible position, or a newly built row from the adapter
    	 * for one scrolled out of view; a negative position or an exception gives null.
    	 */
    	public View getViewByPosition(int position, ListView listView) {
    	    if (position > -1) {
    	    	try {
    	    		View view = null;
    	            int firstListItemPosition = listView.getFirstVisiblePosition();
    	            int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;
    	        
    	            if (position < firstListItemPosition || position > lastListItemPosition ) {
    	                view = listView.getAdapter().getView(position, null, listView);
    	            } else {
    	                final int childIndex = position - firstListItemPosition;
    	                view = (View) listView.getChildAt(childIndex);
    	            }
    	            return view;
    	        } catch (Exception e) {
    	            System.out.println(e);
				}
			}
    		return null;
    	}
    	    
    	/**
    	 * Lays a sentence's word views out in wrapped lines inside a RelativeLayout. Each view's
    	 * width is estimated from its text bounds (the hint for blanks) plus a padding allowance.
    	 * When the running width reaches the available width, the view starts a new line below the
    	 * first view of the current line; otherwise it goes to the right of the previous view on
    	 * the same baseline.
    	 */
    	private void positioningTextView(ArrayList<View> viewList, RelativeLayout rl) {
    		
    		rl.bringToFront();
    		
    		
    		int prevID = 0;
    		int viewID = 0;
    		// With density 2 and fontRatio 1: the left allowance is 120 px, the blank allowance
    		// textViewPM 64 px, the plain-word allowance 32 px and the height allowance 28 px; on
    		// a 1080 px screen a line holds 960 px of estimated width.
    		int startMargin = (int)(60 * densitiy);
			int calculateWidth = 0;
			int textViewPM  = (int)((16 * fontRatio * 2) * densitiy);
			int textViewPMHeight  = (int)((7 * fontRatio * 2) * densitiy);
			int textViewHeight  = 0;
			int totalHeight = 0;
			int rayout_width = screenWidth-startMargin;
			int textLine = 1;
			
			
			// Sets the font size and detaches each view from any earlier parent first, since a
			// view can have only one parent.
			for (View v : viewList) {
				if (v instanceof TextView) {
					((TextView)v).setTextSize(fontSize);
				}
				if (v instanceof EditText) {
					((EditText)v).setTextSize(fontSize);
				}
				ViewGroup parent = (ViewGroup)v.getParent();
				if (parent != null) {
					parent.removeView(v);
				}
			}
			   
			for (int i = 0; i < viewList.size(); i++) {
				View view = viewList.get(i);
		    	RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		    	if (  view instanceof EditText ) {
		    		final EditText et = (EditText)view;
		    		view.setPadding((int)(MINPADDING_LEFT * densitiy * fontRatio), 
				    		(int)(MINPADDING_TOP * densitiy * fontRatio), 
				    		(int)(MINPADDING_LEFT * densitiy * fontRatio), 
				    		(int)(MINPADDING_TOP * densitiy * fontRatio));
		    		
		    		rp.setMargins((int)(MINMARGIN_LEFT * densitiy * fontRatio), 
		    				(int)(MINMARGIN_TOP * densitiy * fontRatio), 
		    				(int)(MINMARGIN_LEFT * densitiy * fontRatio), 
		    				(int)(MINMARGIN_TOP * densitiy * fontRatio));
		    		
					int currWidth =0;
					Rect bounds = new Rect(); 
				    Paint textPaint = et.getPaint(); 
				    textPaint.getTextBounds(et.getHint().toString(), 0, et.getHint().length(), bounds); 
				    currWidth =bounds.width()+textViewPM ;
		    		
		    		calculateWidth+=currWidth;
		    		// The first view anchors the top line and sets the line height from its own
		    		// line height plus the padding allowance; viewID then tracks the first view of
		    		// the current line for BELOW rules.
		    		if (viewID == 0) { 
		    			textViewHeight = (et.getLineHeight()+textViewPMHeight);
		    			totalHeight =textViewHeight;
		    			viewID = et.getId();
		    			rp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		    			rl.addView(et, rp);
					} else {
						// The comparison includes the new view's width, so the view that would
						// overflow opens the next line and resets the running width to its own.
						// For example, with 960 px available, 900 px used and a 100 px word, 1000
						// >= 960, so the word wraps.
						if (rayout_width <= calculateWidth) {
				    		textLine++;
				    		
				    		rp.addRule(RelativeLayout.BELOW, viewID);
				    		rp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				    		
				    		rl.addView(et,rp);
			    				
				    		calculateWidth = currWidth;
				    		totalHeight += textViewHeight;
				    		viewID = et.getId();
			    		} else {
			    			rp.addRule(RelativeLayout.RIGHT_OF, prevID);
				    		rp.addRule(RelativeLayout.ALIGN_BASELINE, prevID);
				    		rl.addView(et,rp);
				    	} 
					}
					
		    		prevID = et.getId();
				} else if( view instanceof TextView) {
					final TextView tv = (TextView)view;
					view.setPadding((int)(MINPADDING_LEFT * densitiy * fontRatio / 2), 
				    		(int)(MINPADDING_TOP * densitiy * fontRatio), 
				    		(int)(MINPADDING_LEFT * densitiy * fontRatio/2), 
				    		(int)(MINPADDING_TOP * densitiy * fontRatio));
		    		
		    		rp.setMargins((int)(MINMARGIN_LEFT * densitiy * fontRatio/2), 
		    				(int)(MINMARGIN_TOP * densitiy * fontRatio), 
		    				(int)(MINMARGIN_LEFT * densitiy * fontRatio/2), 
		    				(int)(MINMARGIN_TOP * densitiy * fontRatio));
		    		
		    		
		    		// Plain words use half the horizontal padding, margin and width allowance of
		    		// blanks; their placement follows the same rules.
		    		int currWidth =0;
					Rect bounds = new Rect(); 
				    Paint textPaint = tv.getPaint(); 
				    textPaint.getTextBounds(tv.getText().toString(), 0, tv.getText().length(), bounds); 
				    currWidth =bounds.width()+Math.round(textViewPM/2.0f);
				    
		    		calculateWidth+=currWidth;
		    		if (viewID == 0) { 
		    			textViewHeight = (tv.getLineHeight()+textViewPMHeight);
		    			totalHeight =textViewHeight;
		    			viewID = tv.getId();
		    			rp.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		    			rl.addView(tv, rp);
					} else {
						if (rayout_width <= calculateWidth) {
				    		textLine++;
				    		
				    		rp.addRule(RelativeLayout.BELOW, viewID);
				    		rp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				    		
				    		rl.addView(tv,rp);
			    				
				    		calculateWidth = currWidth;
				    		totalHeight += textViewHeight;
				    		viewID = tv.getId();
			    		} else {
			    			rp.addRule(RelativeLayout.RIGHT_OF, prevID);
				    		rp.addRule(RelativeLayout.ALIGN_BASELINE, prevID);
				    		rl.addView(tv,rp);
				    	}
					}
					
		    		prevID = tv.getId();
				}
			}
			
    	}
    	
    }

	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.enter_btn:
			
			break;
			
		}
	}
	
	/**
	 * Uploads all answers unless the content is marked free. The string lists each sentence's
	 * word_info slots separated by ":", with the typed answer in "1" slots and nothing elsewhere,
	 * and ends each sentence with "||". For example, word_info "010" with answer "dog" gives
	 * ":dog:||".
	 */
	private void saveDictation(String stepType){
		String step = stepType;
		if(!pref.getString("free", "").equals("free")){
    	String result = "";
    	// index into key, counted across all sentences
    	int j = 0;
    	for (int k = 0; k < AShared.getInstance().getSentCheckList().size(); k++) {
			Sentence sentence = AShared.getInstance().getSentCheckList().get(k);
			for (int i = 0; i < sentence.word_info.length(); i++) {
				Character c = sentence.word_info.charAt(i);
				// j advances once per "1" slot, whether or not an answer is stored for it.
				if(c.toString().equals("1")){
					if(key.containsKey(j)){
						if(userAnser.containsKey(key.get(j))){
							if(userAnser.get(key.get(j))!=null)
							result += userAnser.get(key.get(j));
						}
					}
					j++;
			}
				if(i < sentence.word_info.length()-1)
					result += ":";
			}
			result += "||";
		}
    	
    	// The send runs on a pool thread; shutdown lets that task finish but accepts no new ones,
    	// so each call uses its own pool.
    	ExecutorService pool = Executors.newFixedThreadPool(5);
		pool.execute(new DictationThread("SET",result,step));
		pool.shutdown();
		}
	}
	
	/**
	 * Linear search that returns the first key whose value equals value, in the map's iteration
	 * order (unordered for a HashMap), or null when nothing matches; value must not be null.
	 */
	public <T, E> T getKeyByValue(Map<T, E> map, E value) {
	    for (Entry<T, E> entry : map.entrySet()) {
	        if (value.equals(entry.getValue())) {
	            return entry.getKey();
	        }
	    }
	    return null;
	}
	
	/**
	 * Fetches word lists for the content code: shows a wait dialog, posts the code as an encrypted
	 * JSON parameter on a background thread, and on the UI thread groups the returned words by
	 * sentence into dictations before rebuilding the list with initList.
	 */
	private class ELSDDictationAsyncTask extends AsyncTask<String, String, String> {
		
		/**
		 * Before starting background thread
		 * Show the wait dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			ccAlertWait = new CCAlertWait(getActivity(), "Dictation",getActivity().getResources().getString(R.string.alert_message_content_dictation), getActivity().getResources().getString(R.string.alert_tip_content_dictation));
			ccAlertWait.show();
			
		}

		/**
		 * getting dictationData JSON
		 * */
		protected String doInBackground(String... args) {
			JSONObject obj = new JSONObject();
			try {
				obj.put("contentcode", code);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			 List<NameValuePair> params = new ArrayList<NameValuePair>();
	         params.add(new BasicNameValuePair("kangaroo", Security.encrypt(obj.toString(), "REPLACE_WITH_KEY")));
	         
	         JSONObject jsonDictation =  jsonParser.makeHttpRequest("https://api.example/assets/eLibraryDictationWordLists.php", "POST", params);
	         
	         // A null response becomes "ERROR", which onPostExecute treats like an empty reply.
	         return jsonDictation != null ? jsonDictation.toString() : "ERROR";
		}

		/**
		 * After completing background task
		 * Dismiss the wait dialog after getting all dictationsData
		 * **/
		@Override
			protected void onPostExecute(String string) {
			
			// The dialog is dismissed 2 s after the reply arrives, whatever the result.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable(){   
				@Override
			    public void run(){
			    	ccAlertWait.dismiss();
			     }
			}, 2000);
			
			// Both maps are emptied before parsing, so a failed or empty reply leaves no dictation
			// words.
			dictations.clear();
			userAnser.clear();
			
			if (string.length() > 0 && !string.equals("ERROR")) {
				try {
					JSONObject res = new JSONObject(string);
					JSONArray questions = res.getJSONArray("WordsInfo");
					
					int cnt = 1;
					int index;
					ArrayList<String> words =new ArrayList<String>();
					
					for (int i = 0; i < questions.length(); i++) {
						// Each entry is split on "_": field 0 is the sentence number and field 2
						// the word, with , . " ? ! : removed.
						String[] s = questions.getString(i).split("_");
						
						String word = s[2];
						word = word.replace(",", "");
						word = word.replace(".", "");
						word = word.replace("\"", "");
						word = word.replace("?", "");
						word = word.replace("!", "");
						word = word.replace(":", "");
						
						index = Integer.parseInt(s[0]);
						
						// Words with the current sentence number are collected; when a new number
						// appears, the collected list is stored under the previous number and a
						// new list begins.
						if (cnt == index) {
							words.add(word);
							continue;
						}
						
						dictations.put(cnt, words);
						cnt = index;
						words = new ArrayList<String>();
					}
			        
					// initList rebuilds from the shared sentence list; it does not read
					// dictations.
					initList();
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			
		}

	}
	

}
