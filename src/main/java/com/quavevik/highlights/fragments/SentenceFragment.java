/*
 * Runs a sentence-by-sentence read-aloud drill. For each selected sentence it plays that slice of
 * a cached audio file, records the learner, sends the recording to a recognizer, scores the
 * returned XML and then retries the sentence, moves on, or opens the next screen. onCreateView
 * restores saved progress and starts playback. CountThread polls the player and messages
 * StopHandler, which pauses at the sentence end and starts recording after a short "ready" popup.
 * mHandler ticks every 100 ms to drive the progress bar and starts Upload when the time limit is
 * hit, and Upload hands the recognizer output to result(), which updates the counts and schedules
 * delayed popups and the next step. onPause stores in passValue which phase was interrupted so
 * that onResume can restart that phase; the AShared singleton supplies the sentence list and saved
 * progress.
 */
package com.quavevik.highlights.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.animation.AlphaAnimation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.quavevik.ccmodel.AShared;
import com.quavevik.ccmodel.CCMenu;
import com.quavevik.ccmodel.Sentence;
import com.quavevik.component.CheckSentAsyncTask;
import com.quavevik.component.ReadAloudThread;
import com.quavevik.component.Recognize;
import com.quavevik.component.SyncAsyncTask;
import com.quavevik.highlights.BaseActivity;
import com.quavevik.highlights.R;
import com.quavevik.util.HighlightsUtils;
import com.quavevik.widget.CCAlertOne;
import com.quavevik.widget.CCAlertWait;
import com.tendcloud.tenddata.TCAgent;
import com.viewpagerindicator.UnderlinePageIndicator;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Implements OnClickListener so the record, replay and pass buttons share one onClick that
 * dispatches on the view id.
 */
public class SentenceFragment extends SherlockFragment implements OnClickListener{
	/**
	 * Message codes that CountThread sends to StopHandler. 1 means playback has reached the
	 * sentence's stop point; 2 means it is still playing.
	 */
	private static final int SEND_THREAD_STOP_MESSAGE = 1;
	private static final int SEND_THREAD_GENERATION_TIME = 2;
	
	/**
	 * Set true when the pass button is tapped and reset to false in onCreateView.
	 */
	boolean passCheck ;
	
	/**
	 * Holds only the entries of the shared read-check list whose select_num is 1, in list order.
	 * currPosition is an index into this list.
	 */
	private ArrayList<Sentence> sentences;
	private LayoutInflater mLayoutInflater;
	private ListView mList;
	private CCAlertOne ccAlert;
	private boolean drawPatchCentered=true;
	SentenceAdapter adapter;	

	ViewPager mPager;
	UnderlinePageIndicator mIndicator;
	ProgressThread pthread;

	private ImageView recordBtn;
	private RelativeLayout unscramble;
	private RelativeLayout unscramble_layout;
	private RelativeLayout play;
	private RelativeLayout repeat;
	private ImageView playStop;
	private ImageView nextim;
	private TextView tp,tr;
	private int innerRepeatMode = 3, outerRepeatMode =60;

	private int repeatBehavior = 0;
	private MediaPlayer mContentPlayer = null;
	/**
	 * Recorder and recognizer. startRecording begins capture, Upload calls stopRecording and then
	 * startRecognizing to get the XML result, and pauseRecording is called when a sentence is
	 * restarted.
	 */
	private Recognize mRecognize = null;
	/**
	 * True means the next tap on the record button starts recording; false means a tap stops it
	 * and uploads. StopHandler sets it false when it starts recording on its own, and Upload sets
	 * it back to true after recognition.
	 */
	private boolean isTouchDown = true;;

	private StopHandler mStopHandler = null;
	private CountThread mCountThread = null;
	private int progress = 0;
	private Map<Integer, Integer> map = new HashMap<Integer, Integer>();

	/**
	 * Average per-word score of the latest attempt, or 0 when the result could not be parsed.
	 */
	int totalAver;
	int maxTotal;

	private TextView txtSentence,txtRecordResult;
	private TextView mRecordTime;
	private ProgressBar progressBar;
	SharedPreferences pref;
	private boolean isRepeat;
	private TextView greatScore;
	private TextView goodScore;
	private TextView badScore;
	private TextView maxScore,maxSentence;
	private ImageView playBtn;


	/**
	 * Elapsed milliseconds, each advanced by 100 on every mHandler tick. Both are reset to 100
	 * when a sentence restarts and to 0 in onResume.
	 */
	private int mCurRecTime =0,mCurProgressTime = 0;
	
	private RelativeLayout passBtn;
	RelativeLayout layout;
	private TextView passTxt;

	/**
	 * Running sum of the averages of passing attempts. When progress is restored it starts at
	 * saved grade × (saveSentence − savePass), for example 70 × (4 − 1) = 210.
	 */
	private int totalSum;

	private int greatSum,goodSum,badSum;
	/**
	 * 1-based number shown as "n / total".
	 */
	private int currSentence;
	/**
	 * Count of sentences finished, either by a passing score or by a pass.
	 */
	private int saveSentence;
	/**
	 * 0-based index into sentences. It is normally currSentence − 1, but it is clamped to the last
	 * index when the restored count equals the list size.
	 */
	private int currPosition;
	
	/**
	 * Passes used so far. The value is restored from AShared and then incremented by the pass
	 * button.
	 */
	private int savePass;
	/**
	 * Passes still left: a budget based on the list size, minus savePass.
	 */
	private int passNum;

	
	private PopupWindow mPopupWindow;
	/**
	 * Handlers holding delayed Runnables. onPause and replayBtn clear their pending messages.
	 */
	Handler handler01, handler02;
	private boolean replaybtn = true;

	/**
	 * maxRecording comes from the sentence's select_sentence_length, curRecording is the sentence
	 * audio length in whole seconds, and max is the recording limit in ms computed by LimitTime.
	 */
	int maxRecording ,curRecording;
	int max;
	int readyWidth = 0;
	
	private CCAlertWait ccAlertWait;


	/**
	 * Marker written by onPause, or by the pass button, that names the interrupted phase. onResume
	 * reads it, restarts that phase and clears it.
	 */
	String passValue;
	ProgressDialog mLoagindDialog;

	/**
	 * Returns false, so any view this listener is attached to still gets its normal click
	 * handling.
	 */
	private View.OnTouchListener btnOneRecognizeTouch = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			event.getAction();
			return false;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
	}

	/**
	 * A self-rescheduling 100 ms tick on the main thread. Each message adds 100 to both counters.
	 * While mCurRecTime is below max + 100 it updates the bar and the mm:ss label and posts the
	 * next tick; once it reaches that value the recording ends and recognition starts. Example:
	 * with max 6100 and a start from 100, the tick stops when mCurRecTime reaches 6200.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			mCurRecTime = mCurRecTime+100;
			mCurProgressTime = mCurProgressTime+100;

			if(mCurRecTime >= 0  ) {
				if(mCurRecTime < max+100) {
					progressBar.setProgress(mCurProgressTime);
					progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.custom_progress_bar_horizontal));
					mHandler.sendEmptyMessageDelayed(0, 100);	

					// Splits the elapsed ms into minutes and seconds. For example, 65000 gives m =
					// 1 and s = 5, which is shown as "01:05".
					int m = mCurProgressTime/(60*1000);
					int s = (mCurProgressTime%60000)/1000;
					if( m < 10 &&  s < 10) {
						mRecordTime.setText("0"+m+":"+"0"+s);
					}else if(m < 10){
						mRecordTime.setText("0"+m+":"+s);
					}else{
						mRecordTime.setText(m+":"+s);
					}
				}else {
					if(mCurRecTime >= max+100) {
						// Uploads only if the base activity's current menu is still the sentence
						// screen, so a late tick after a screen switch does not start recognition.
						if(AShared.getInstance().getBaseActivity().currMenu == CCMenu.SENTENCE){	
								recordBtn.setEnabled(false);
								recordBtn.setBackgroundResource(R.drawable.recording_01);
								mHandler.removeMessages(0);
								txtRecordResult.setText(getActivity().getResources().getString(R.string.sentence_recognize));
								(upload = new Upload()).execute("");
						}
					}
				}
			}
		}
	};
	
	/**
	 * Great, good and bad counts handed to AShared when the drill finishes.
	 */
	HashMap<String,String> resultData = new HashMap<String,String>();

	/**
	 * Order matters here: sentences, currPosition and the restored counters must be set before
	 * LimitTime and the text setup, because both index sentences with currPosition. At least one
	 * selected sentence is needed, or get(currPosition) throws.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		sentences = new ArrayList<Sentence>();
		pref = getActivity().getSharedPreferences("Highlights", getActivity().MODE_PRIVATE);

		for(Sentence s : AShared.getInstance().getReadCheckList()) {
			if(s.select_num == 1) {
				sentences.add(s);
			}
		}
		
		// When the "free" preference is set and no "ID" is stored, the drill starts at the first
		// sentence with no restored score. Otherwise completed count, pass count and grade are
		// restored from AShared; for example, 3 completed of 10 gives currSentence 4 and
		// currPosition 3.
		if(pref.getString("free", "").equals("free")){
			if(pref.getString("ID", "none").equals("none")){
				currSentence = 1;
				saveSentence = 0;
				currPosition = 0;
				
				savePass = 0; 
			} else {
				currSentence = Integer.parseInt(AShared.getInstance().getsaveCompSentence())+1;
				saveSentence = Integer.parseInt(AShared.getInstance().getsaveCompSentence());
				// When every sentence was already completed (for example 10 of 10), currPosition
				// is clamped to 9 so it still indexes a real entry.
				if(sentences.size() == saveSentence ){
					currPosition = saveSentence-1;
				} else { 
					currPosition = saveSentence; 
				}
				
				savePass =  Integer.parseInt(AShared.getInstance().getsavePassCnt());
				totalSum = Integer.parseInt(AShared.getInstance().getsaveGrade())*(saveSentence-savePass);
			}
		} else {
			currSentence = Integer.parseInt(AShared.getInstance().getsaveCompSentence())+1;
			saveSentence = Integer.parseInt(AShared.getInstance().getsaveCompSentence());
			if(sentences.size() == saveSentence ){
				currPosition = saveSentence-1;
			} else { 
				currPosition = saveSentence; 
			}
			
			savePass =  Integer.parseInt(AShared.getInstance().getsavePassCnt());
			totalSum = Integer.parseInt(AShared.getInstance().getsaveGrade())*(saveSentence-savePass);
		}
		maxRecording = 0;
		curRecording = 0;
		max  = 0;
		passValue = "";

		totalAver = 0;
		getActivity().setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		isRepeat = false;
		// Builds cacheDir/ApplicationKey/title/mp3 and strips ".mp3" unless AShared's mp3Exist
		// equals ".mp3". MediaPlayer.create returns null when the file cannot be prepared; replay
		// then lands in its catch branch and shows the missing-file alert.
		String mp3 = pref.getString("mp3", "");
		String fileName = pref.getString("title", "")+ "/" + mp3;
		if(!AShared.getInstance().mp3Exist.equals(".mp3"))
			fileName = fileName.replace(".mp3", "");
		File file = new File(getActivity().getCacheDir().getAbsolutePath() + "/"+ AShared.getInstance().ApplicationKey +"/" + fileName);
		mContentPlayer =  MediaPlayer.create(getActivity(), Uri.fromFile(file));
		AShared.getInstance().setFileDir(file.getAbsolutePath());
		// The same Recognize instance is reused for every sentence; only the text passed to
		// startRecognizing changes.
		mRecognize = new Recognize("");
		mStopHandler = new StopHandler();

		greatSum  = 0;
		goodSum  = 0;
		badSum  = 0;
		passCheck = false;
		
		mLayoutInflater = inflater;
		unscramble_layout = (RelativeLayout) inflater.inflate(R.layout.speaking_sentence, container, false);
		txtSentence = (TextView) unscramble_layout.findViewById(R.id.txtView);
		layout = (RelativeLayout) unscramble_layout.findViewById(R.id.pager);
		
		// Runs once after the first layout: the listener removes itself and stores the measured
		// height of the pager layout in readyWidth.
		ViewTreeObserver tree = txtSentence.getViewTreeObserver();
		tree.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
				layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);				
				readyWidth = layout.getMeasuredHeight();
			}
		});
		
		// Sentences with more than 10 space-separated words use text size 30 so they fit; later
		// sentence switches set 40 for shorter ones.
		String[] strLength = sentences.get(currPosition).sent.split(" ");
		if(strLength.length>10) {
			txtSentence.setTextSize(30);
		}
		txtSentence.setText(sentences.get(currPosition).sent);
		
		recordBtn = (ImageView) unscramble_layout.findViewById(R.id.recognition_record); 
		recordBtn.setOnClickListener(this);
		// The record button stays disabled until StopHandler enables it after the reference audio
		// ends, so the learner cannot record over the playback.
		recordBtn.setEnabled(false);
		
		
		unscramble = (RelativeLayout) unscramble_layout.findViewById(R.id.layout_unscramble_parent);
		txtRecordResult = (TextView) unscramble_layout.findViewById(R.id.recoding_result);
		
		playBtn = (ImageView) unscramble_layout.findViewById(R.id.recognition_replay);
		passBtn = (RelativeLayout) unscramble_layout.findViewById(R.id.recognition_passlayout);
		passTxt = (TextView) unscramble_layout.findViewById(R.id.recognition_passtxt);
		
		playBtn.setOnClickListener(this);
		passBtn.setOnClickListener(this);
		
		
		maxSentence = (TextView) unscramble_layout.findViewById(R.id.recognition_maxsentence);
		maxSentence.setText(currSentence+" / "+sentences.size());
		maxScore = (TextView) unscramble_layout.findViewById(R.id.recognition_maxscore);
		greatScore = (TextView) unscramble_layout.findViewById(R.id.recognition_greatscore);
		goodScore= (TextView) unscramble_layout.findViewById(R.id.recognition_goodscore);
		badScore= (TextView) unscramble_layout.findViewById(R.id.recognition_badscore);

		progressBar = (ProgressBar) unscramble_layout.findViewById(R.id.recoding_progressbar);
		mRecordTime = (TextView) unscramble_layout.findViewById(R.id.recoding_time);

		nextim = (ImageView) unscramble_layout.findViewById(R.id.next_button);

		// The tag stores the drawable id as state. The button starts "off" and faded out, and only
		// a tag of ic_btn_next_on makes a tap finish the drill.
		nextim.setTag(R.drawable.ic_btn_next_off); // 태그에 상태 설정
		AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
		alphaAnimation.setDuration(1000);
		alphaAnimation.setStartOffset(500);
		alphaAnimation.setFillAfter(true);
		nextim.startAnimation(alphaAnimation);
		
		nextim.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 태그 상태별 구분
				if ((Integer) nextim.getTag() == R.drawable.ic_btn_next_on) {
					ccAlertWait = new CCAlertWait(getActivity(),
						"Shadowing 转至检索结果页面",
						getActivity().getResources().getString(
								R.string.alert_title_waiting)
						);
					ccAlertWait.show();
					
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							ccAlertWait.dismiss();
							
						}
					}, 2000);
					
					// Final average: totalSum divided by sentences reached minus passes. For
					// example, totalSum 240 with currSentence 4 and savePass 1 gives 80.
					AShared.getInstance().setSentencePoint(totalSum/(currSentence-savePass));
					
					resultData.put("great", greatSum+"");
					resultData.put("good", goodSum+"");
					resultData.put("bad", badSum+"");
					// Reports step "4" with the final counts; saveReadAloud skips this for free
					// users.
					saveReadAloud("SET", "4");
					AShared.getInstance().sentResultList(resultData);
					
					// Stops the reference audio before the fragment is replaced, so it does not
					// keep playing under the next screen.
					mContentPlayer.stop();
					((BaseActivity) getActivity()).fragmentReplace(CCMenu.SHADOWING);
				}
			}
		});	
		
		// 패스부분

		if (sentences.size() <= 5) {			
			// Pass budget by list size: up to 5 sentences allow 3 passes, 6 to 10 allow 5, and
			// more allow 10, minus passes already used. For example, 8 sentences with 2 restored
			// passes leave 3.
			passNum = 3;
			passNum = passNum - savePass;
			passTxt.setText("" + passNum);
		} else if (sentences.size() > 5 && sentences.size() <= 10) {
			passNum = 5;
			passNum = passNum - savePass;
			passTxt.setText("" + passNum);
		} else {
			passNum = 10;
			passNum = passNum-savePass;
			passTxt.setText("" + passNum);
		}
		
		
		// Must follow the currPosition setup, because the limit is computed from the current
		// sentence.
		LimitTime();
		
		// Shows an instruction dialog for 2 s, then dismisses it and plays the first sentence.
		// replay starts the CountThread that later hands control to recording.
		ccAlertWait = new CCAlertWait(getActivity(),"Sentence Recording", getActivity()
				.getResources().getString(R.string.alert_message_content_sentence),getActivity()
				.getResources().getString(R.string.alert_tip_content_sentence)
				);
		ccAlertWait.show();
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				ccAlertWait.dismiss();
				txtRecordResult.setText(getActivity().getResources().getString(R.string.sentence_play));
				replay();
			}
		}, 2000);
		
		return unscramble_layout;
	}
	
	@Override
	public void onActivityCreated(Bundle savedState){
		super.onActivityCreated(savedState);
		TCAgent.onPageStart( getActivity(), "Sentence Recording" );
	}
	/**
	 * Stops the mHandler tick and dismisses both popups so that neither outlives the view.
	 */
	@Override
	public void onDestroyView(){
		super.onDestroyView();
		TCAgent.onPageEnd( getActivity(), "Sentence Recording" );
		
		mHandler.removeMessages(0);		
		System.gc();	
		if(mPopupWindow != null) {
			mPopupWindow.dismiss();
		}
		if(mPopupResult != null) {
			mPopupResult.dismiss();
		}
	}
	
	/**
	 * Sets the recording limit in ms. Audio under 5 whole seconds gets a fixed 6100; otherwise it
	 * is 400 per select_sentence_length unit plus 1000 per audio second plus 1. For example, a
	 * length of 12 and 7.8 s of audio (truncated to 7) give 4800 + 7000 + 1 = 11801.
	 */
	private void LimitTime() {
		maxRecording  = sentences.get(currPosition).select_sentence_length;
		curRecording = (int) (sentences.get(currPosition).sync_end - sentences.get(currPosition).sync_start)/1000;
		
		if(curRecording<5) {
			max = (6000+100);
		} else {
			max = (400 * maxRecording)+(1000*curRecording)+1;
		}
		
		progressBar.setMax(max);

	}
	
	/**
	 * Runs only when the "free" preference is not "free". It submits one ReadAloudThread to a new
	 * pool and shuts the pool down, so the report runs off the UI thread and the pool's threads
	 * end afterwards. The average is an integer division; for example, totalSum 150 with
	 * currSentence 3 and savePass 1 gives 75.
	 */
	private void saveReadAloud(String type, String stepNum) {
		if(!pref.getString("free", "").equals("free")){
			int sentenceNum = sentences.get(currPosition).num;
			ExecutorService executor = Executors.newFixedThreadPool(5);
			int total = totalSum/(currSentence-savePass);
			
			executor.execute(new ReadAloudThread(type, stepNum, sentenceNum+"", saveSentence+"", savePass+"", total+"", "", "sample.wav", HighlightsUtils.studyType));
			executor.shutdown();
		}
	}
	
	/**
	 * Pauses the player if it is playing, seeks to the sentence's sync_start in ms, starts it, and
	 * launches a CountThread with sync_end as the stop point. Any exception, including a null
	 * player, shows a non-cancelable alert whose button returns to the core library screen.
	 */
	private void replay() {
		try{
			if(mContentPlayer.isPlaying())
				mContentPlayer.pause();

			mContentPlayer.seekTo((int) sentences.get(currPosition).sync_start);
			mContentPlayer.start();

			long delta = sentences.get(currPosition).sync_end;
			mCountThread = new CountThread((int) delta);
			mCountThread.start();
		} catch(Exception e){
			e.printStackTrace();
			ccAlert = new CCAlertOne(getActivity(), "没有MP3文件。请删除文件，然后重新下载", new OnClickListener() {
			
				@Override
				public void onClick(View v) {
	
					ccAlert.dismiss();
					AShared.getInstance().getBaseActivity().fragmentReplace(CCMenu.CORELIBRARY);
				}
			});
			
			ccAlert.setCancelable(false);
			ccAlert.show();
		}
	}

	/**
	 * rx and ry are relative to the view's own top-left corner, since the rectangle starts at 0,0.
	 */
	private boolean isViewContains(View view, float rx, float ry) {
		int w = view.getWidth();
		int h = view.getHeight();

		RectF rect = new RectF(0, 0, w, h);
		return rect.contains(rx, ry);
	}

	
	/**
	 * Marks the read-aloud item as checked and sets icons by position, so this depends on the
	 * order of the first two items in menu_study.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		Log.i(AShared.getInstance().ApplicationKey, "onCreateOptionsMenu");
		inflater.inflate(R.menu.menu_study, menu);
		menu.findItem(R.id.study_readaloud).setChecked(true);
		menu.getItem(0).setIcon( getResources().getDrawable(R.drawable.recording_on) );
		menu.getItem(1).setIcon( getResources().getDrawable(R.drawable.shadowing_off) );
		super.onCreateOptionsMenu(menu,inflater);
	}
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		Log.i(AShared.getInstance().ApplicationKey, "onPrepareOptionsMenu");
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.i(AShared.getInstance().ApplicationKey, "onOptionsItemSelected");
		// Dictation switches to the shadowing screen. The read and listen items start their sync
		// tasks with the stored "code" preference (default 0) and then notify AShared.
		switch (item.getItemId()) {
		case R.id.action_dictation:
			((BaseActivity) getActivity()).fragmentReplace(CCMenu.SHADOWING);
			break;
		case R.id.study_read: //set read check 
		{
			SyncAsyncTask syncTask = new SyncAsyncTask(getActivity(), "Read");
			syncTask.execute(pref.getInt("code", 0));
			AShared.getInstance().onReading();
			break;
		}
		case R.id.study_listen: // set lesson check
		{
			CheckSentAsyncTask checkSyncTask = new CheckSentAsyncTask(getActivity(), "");
			checkSyncTask.execute(pref.getInt("code", 00));
			AShared.getInstance().onListening();
			break;
		}
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * onResume compares this against the marker it checks and, on a match, restarts playback
	 * through replayBtn.
	 */
	public String value = "";
	/**
	 * Parses the recognizer XML and scores each wordinfo element: above 2000 scores 100 (bold
	 * blue), above 1000 scores 70 (orange), and anything else scores 40 (red). Each word is
	 * appended to txtSentence in its colour; Upload cleared that text beforehand. The average is
	 * the sum divided by the word count. For example, 2500, 1500 and 800 give 210 / 3 = 70.
	 */
	public void result(String result) throws InterruptedException {

		NodeList t_nodes = null;
		NodeList s_nodes = null;
		int score = 0;

		int		t_len;

		try {
			try{
				InputSource		t_is = new InputSource();
				DocumentBuilderFactory	t_dbf = DocumentBuilderFactory.newInstance();
				DocumentBuilder		t_db  = t_dbf.newDocumentBuilder();

				t_is = new InputSource();
				t_is.setCharacterStream(new StringReader(result));	// 엔진의 처리 결과를 XML로 파싱할 준비를 한다.
				Document	t_doc = t_db.parse(t_is);				// 엔진의 처리 결과를 XML로 파싱한다.
				score = 0;
				
				// An error element resets the score to 0, but the wordinfo loop below still runs
				// and can add to it.
				s_nodes = t_doc.getElementsByTagName("error");
				if ( s_nodes.getLength() > 0 ) {
					String error = "음성인식 실패 (" + s_nodes.item(0).getTextContent() + ")";

					SpannableStringBuilder fsb = new SpannableStringBuilder(error);
					fsb.setSpan(new StyleSpan(Typeface.BOLD), 0, error.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					fsb.setSpan(new ForegroundColorSpan(0xFFFF00FF), 0, error.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					score = 0;
				}
				else {
					String error = "음성인식 성공\n";

					SpannableStringBuilder fsb = new SpannableStringBuilder(error);				
					fsb.setSpan(new StyleSpan(Typeface.BOLD), 0, error.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					fsb.setSpan(new ForegroundColorSpan(0xFF00FFFF), 0, error.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				t_nodes = t_doc.getElementsByTagName("wordinfo");		// 배열 형태로 받는다.
				t_len = t_nodes.getLength();

				for ( int i = 0; i < t_len; i++ ) {
					NodeList	c_nodes = t_nodes.item(i).getChildNodes();	// 결과를 저장한 배열 형태를 분해한다.
					String 		word = c_nodes.item(0).getTextContent();	// 인식단어를 저장한다.
					// Each wordinfo must have the word text as child 0 and an integer as child 1;
					// otherwise parseInt or item() throws, and the catch sets the score to 0.
					int			t_rg = Integer.parseInt(c_nodes.item(1).getTextContent());

					int			t_score = 0;

					SpannableStringBuilder sb = new SpannableStringBuilder(word + " ");
					if (t_rg > 2000) { t_score = 100; sb.setSpan(new StyleSpan(Typeface.BOLD), 0, word.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					sb.setSpan(new ForegroundColorSpan(Color.rgb(89, 140, 213)), 0, word.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					else if (t_rg > 1000) { t_score = 70;
					sb.setSpan(new ForegroundColorSpan(Color.rgb(255, 186, 0)), 0, word.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					} 
					else {t_score = 40;
					sb.setSpan(new ForegroundColorSpan(Color.rgb(231, 82, 82)), 0, word.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
					

					txtSentence.append(sb);

					score += t_score;

				}
				NodeList t_nodes1;
				// sentenceinfo must exist and its child 1 must parse. If not, the exception sets
				// the score to 0 even when words were already scored.
				t_nodes1 = t_doc.getElementsByTagName("sentenceinfo");
				t_nodes1 = t_nodes1.item(0).getChildNodes();

				int t_rg = Integer.parseInt(t_nodes1.item(1).getTextContent());
				if ( t_rg > 3000 ) {
					SpannableStringBuilder sb = new SpannableStringBuilder("GREAT");
					sb.setSpan(new StyleSpan(Typeface.BOLD), 0, "GREAT".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					sb.setSpan(new ForegroundColorSpan(Color.rgb(89, 140, 213)), 0, "GREAT".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else if ( t_rg > 1000 ) {
					SpannableStringBuilder sb = new SpannableStringBuilder("GOOD");
					sb.setSpan(new ForegroundColorSpan(Color.rgb(255, 186, 0)), 0, "GOOD".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else {
					SpannableStringBuilder sb = new SpannableStringBuilder("BAD");
					sb.setSpan(new ForegroundColorSpan(Color.rgb(231, 82, 82)), 0, "BAD".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				
			}
			catch ( Exception e1 ) {
				e1.printStackTrace();
				score = 0;
			}
			
			// A zero score skips the division, because t_nodes is still null when parsing failed.
			if ( score == 0 ) {
				totalAver = score;
			}
			else {
				totalAver = score/t_nodes.getLength();
			}
			
			maxTotal = totalAver;		
			// Only a passed attempt's average is added to totalSum, which is divided by the number
			// of sentences done.
			if (totalAver >= 50)
				totalSum+=totalAver;
			
			// There are three outcomes. An average of 0 shows the fail popup and replays the same
			// sentence after 2 s; 1 to 49 shows the result popup and retries the same sentence
			// after 2 s; 50 or more counts the sentence and advances.
			if(totalAver == 0) {
				failHandler = new Handler();
				popupViewResult(totalAver);
				txtRecordResult.setText(getActivity().getResources().getString(R.string.sentence_recognize_fail));
				
				txtSentence.setText(sentences.get(currPosition).sent);
				
				mCurRecTime = 100;
				mCurProgressTime = 100;
				mHandler.removeMessages(0);
				progressBar.setProgress(0);
				mRecordTime.setText("00:00");
				
				failHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mPopupResult.dismiss();
						replay();
						txtRecordResult.setText(getActivity().getResources().getString(R.string.sentence_play));
					}
				}, 2000);
			} 
			else if ( totalAver < 50 ) { //badpopup

				// In the retry case below, currSentence and currPosition stay unchanged, so the
				// same sentence is reset and replayed.
				txtRecordResult.setText(getActivity().getResources().getString(R.string.sentence_recognize_success));
				popupViewResult(totalAver);
				
				badHandler = new Handler();
				badHandler.postDelayed(new Runnable() {
					@Override
					public void run() {				
						mPopupResult.dismiss();	
						mCurRecTime = 100;
						mCurProgressTime = 100;
						mHandler.removeMessages(0);
						progressBar.setProgress(0);
						mRecordTime.setText("00:00");				
						
						maxSentence.setText(currSentence+" / "+sentences.size());
						txtSentence.setText(sentences.get(currPosition).sent);
						
						replay();
						txtRecordResult.setText(getActivity().getResources().getString(R.string.sentence_play));
					}
				}, 2000);
			}
			else if ( totalAver >= 50 ){ //good or great
				// A passing attempt counts as completed and is reported as step 2. It is then
				// banded: above 80 is great, 61 to 80 is good, and 50 to 60 is counted as bad even
				// though it advances. For example, 55 adds to badSum.
				saveSentence++;
				saveReadAloud("SET", "2");
				if(totalAver > 80) {
					greatSum++;
				}
				else if(totalAver > 60 && totalAver <= 80) {
					goodSum++;
				}
				else {
					badSum++;
				}

				txtRecordResult.setText(getActivity().getResources().getString(R.string.sentence_recognize_success));
				// Replay stays disabled until the next sentence has been set up in the delayed
				// Runnable below.
				playBtn.setEnabled(false);
				
				// Timeline: a 2 s wait, then the result popup, then another 2 s before either
				// revealing the next button (last sentence) or loading the next sentence.
				resultHandler = new Handler();

				resultHandler.postDelayed(new Runnable() {
					@Override
					public void run() {		
						popupViewResult(totalAver);		

						if(currPosition == sentences.size()-1) {
							// 마지막 문장
							Handler handler01 = new Handler();
							handler01.postDelayed(new Runnable() {
								@Override
								public void run() {				
									mPopupResult.dismiss();	
									
									
									nextim.setVisibility(View.VISIBLE);
									nextim.setImageResource(R.drawable.ic_btn_next_on);
									nextim.setTag(R.drawable.ic_btn_next_on); // 태그에 상태 설정
									nextim.setFocusable(true);
									AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
									alphaAnimation.setDuration(1000);
									alphaAnimation.setFillAfter(true);
									nextim.startAnimation(alphaAnimation);
								}
							}, 2000);
						} else { // 다음 문장으로
							
							// The index moves when the popup appears. The delayed Runnable then
							// resets the UI for the new sentence, and LimitTime recomputes the
							// limit for it.
							currPosition++;
							currSentence++;
							
							handler02 = new Handler();
							handler02.postDelayed(new Runnable() {
								@Override
								public void run() {				
									mPopupResult.dismiss();	
									playBtn.setEnabled(true);
									mCurRecTime = 100;
									mCurProgressTime = 100;
									mHandler.removeMessages(0);
									progressBar.setProgress(0);
									mRecordTime.setText("00:00");
									
		
									maxSentence.setText(currSentence+" / "+sentences.size());
									
									String[] strLength = sentences.get(currPosition).sent.split(" ");
									if(strLength.length>10)
										txtSentence.setTextSize(30);
									else txtSentence.setTextSize(40);
									
									
									txtSentence.setText(sentences.get(currPosition).sent);
									
									replay();
									txtRecordResult.setText(getActivity().getResources().getString(R.string.sentence_play));
									LimitTime();
								}
							}, 2000);
						}
					}
				},2000);
			}
			
			// Refreshed after every attempt; the counts only change on passing attempts.
			greatScore.setText(""+greatSum);
			goodScore.setText(""+goodSum);
			badScore.setText(""+badSum);
		}
		catch ( IllegalArgumentException | SecurityException | IllegalStateException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the horizontal progress dialog only for id 1; any other id returns whatever the field
	 * already holds.
	 */
	protected Dialog onCreateDialog(int id) {

		if (id == 1) {
			mLoagindDialog = new ProgressDialog(getActivity());
			mLoagindDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mLoagindDialog.setMessage("语音识别中");
			mLoagindDialog.setCancelable(false);
		}

		return mLoagindDialog;
	}

	// the recognition upload that runs, cancelled when the screen pauses
	private Upload upload;

	/**
	 * onPreExecute runs on the UI thread: it shows a non-cancelable dialog and clears txtSentence
	 * so result can append the scored words. doInBackground stops recording and runs recognition
	 * on the punctuation-stripped sentence. onPostExecute runs result and then dismisses the
	 * dialog; after a cancel, only onCancelled runs.
	 */
	class Upload extends AsyncTask<String, Void, Void> {
        private ProgressDialog mLoagindDialog;
        String Result ="";
        
        @Override
        protected void onPreExecute() {
            mLoagindDialog = ProgressDialog.show(getActivity(), null,
            		getActivity().getResources().getString(R.string.sentence_recognize), true, true);
            mLoagindDialog.setCancelable(false);
            txtSentence.setText("");
        }
        
		@Override
		protected Void doInBackground(String... urls) {
			try {
				mRecognize.stopRecording();	
				
				// If recognition throws, the exception is logged and Result stays "", so parsing
				// fails in result() and the attempt scores 0.
				Result = mRecognize.startRecognizing(StringReplace(sentences.get(currPosition).sent));
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) { 
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			// Re-arms the record button so the next tap starts a new recording.
			isTouchDown = true; 
			return null;
		}

		protected void onPostExecute(Void unused) {
			try {
				result(Result);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			mLoagindDialog.dismiss();
		}
		
		@Override
		protected void onCancelled(){
			super.onCancelled();
			mLoagindDialog.dismiss();
		}

	}

	/**
	 * Removes double quotes, question marks, exclamation marks and colons before recognition. For
	 * example, `"Really?" she said: no!` becomes `Really she said no`.
	 */
	public static String StringReplace(String str) {
		str = str.replace("\"", "").replace("?", "").replace("!","").replace(":", "");
		return str;
	}

	/**
	 * Stops the tick, then checks the branches in order and takes the first match. If the player
	 * is playing, it pauses and marks "mContentPlayer". If the ready popup is showing, it marks
	 * "resume". If the result popup is showing, it marks "rAlert" and clears the pending result
	 * handlers. Otherwise it marks "async" and cancels any upload.
	 */
	@Override
	public void onPause() {

		mHandler.removeMessages(0);
		if ((mContentPlayer != null) && mContentPlayer.isPlaying()) {
			mContentPlayer.pause();
			passValue = "mContentPlayer";

		} else if ((mContentPlayer == null || !mContentPlayer.isPlaying()) && mPopupWindow != null
				&& mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
			handler01.removeMessages(0);
			passValue = "resume";

		} else  if (mPopupWindow != null && mPopupWindow.isShowing() && !mContentPlayer.isPlaying()) {
			passValue = "mAlert";
			mPopupWindow.dismiss();
			handler01.removeMessages(0);
			handler02.removeMessages(0);

		} else if(mPopupResult != null && mPopupResult.isShowing()) {
			passValue = "rAlert";
			mPopupResult.dismiss();
			handler01.removeMessages(0);
			
			if(handler02 != null){
				handler02.removeMessages(0);
			}
				
			if(failHandler != null){
				failHandler.removeMessages(0);
			}
			
			if(badHandler != null){
				badHandler.removeMessages(0);
			}
			
			if(resultHandler != null){
				resultHandler.removeMessages(0);
			}
		}
		else {
			passValue = "async";
			if(handler01 != null){
				handler01.removeMessages(0);
			}
			if(handler02 != null){
				handler02.removeMessages(0);
			}
			if(upload != null)
				upload.cancel(true);
		}
		// Whatever the branch, popups are also dismissed once the base activity's menu is no
		// longer the sentence screen.
		if(mPopupWindow != null){
			if(AShared.getInstance().getBaseActivity().currMenu != CCMenu.SENTENCE){
				mPopupWindow.dismiss();
				handler01.removeMessages(0);
			}
		}
		
		if(mPopupResult != null){
			if(AShared.getInstance().getBaseActivity().currMenu != CCMenu.SENTENCE){
				mPopupResult.dismiss();
				handler01.removeMessages(0);
				
				if(failHandler != null){
					failHandler.removeMessages(0);
				}
				
				if(badHandler != null){
					badHandler.removeMessages(0);
				}
				
				if(resultHandler != null){
					resultHandler.removeMessages(0);
				}
			}
		}
		
		super.onPause();
	}

	/**
	 * Resets both counters to 0, then acts on passValue and clears it. "resume" restarts the tick
	 * and enables recording, "mContentPlayer" resumes playback from the current position with a
	 * new CountThread, "mAlert" and "rAlert" reset the UI and replay the current sentence, and
	 * "async" replays through replayBtn.
	 */
	@Override
	public void onResume() {
		mCurProgressTime =0;
		mCurRecTime =0;

		if(passValue.equals("resume")) {
			mHandler.sendEmptyMessage(0);
			// What 0 reaches StopHandler's default case; only what 1 pauses the player and starts
			// recording.
			mStopHandler.sendEmptyMessage(0);
			recordBtn.setEnabled(true);
			recordBtn.setBackgroundResource(R.drawable.recording_01_on);
			passValue = "";

		}
		
		if(passValue.equals("mContentPlayer")) {
			try{
				// Seeks to the position where onPause stopped so playback continues from there;
				// the new CountThread still stops at the same sync_end.
				mContentPlayer.seekTo(mContentPlayer.getCurrentPosition());
			}
			catch(IllegalStateException e){
				e.printStackTrace();
			}
			mContentPlayer.start();

			
			long delta = sentences.get(currPosition).sync_end;
			mCountThread = new CountThread((int) delta);
			mCountThread.start();
				
			passValue = "";
		}
		
		if(passValue.equals("mAlert")) {
			// Recording ready.
			mCurRecTime = 100;
			mCurProgressTime = 100;
			mHandler.removeMessages(0);

			try {
				mRecognize.startRecording();
			} catch ( Exception e) {
				e.printStackTrace();
			}
			
			if(handler01 != null)
				handler01.removeMessages(0);
			
			if(mPopupWindow !=null ||mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			}
			if(mContentPlayer != null) {
				mContentPlayer.pause();
			}
			replaybtn = false;
			
			progressBar.setProgress(0);
			mRecordTime.setText("00:00");
			
			txtSentence.setText(sentences.get(currPosition).sent);
			passTxt.setText(""+passNum);
			maxSentence.setText(currSentence+" / "+sentences.size());
			replay();
			txtRecordResult.setText(getActivity().getString(R.string.sentence_play));
			passValue = "";
		}
		
		if(passValue.equals("rAlert")) {
			mCurRecTime = 100;
			mCurProgressTime = 100;
			mHandler.removeMessages(0);

			try {
				mRecognize.pauseRecording();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			if(handler01 != null)
				handler01.removeMessages(0);

			if(mPopupWindow !=null ||mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			}
			if(mContentPlayer != null) {
				mContentPlayer.pause();
			}
			
			recordBtn.setEnabled(false);
			recordBtn.setBackgroundResource(R.drawable.recording_01);
			
			replaybtn = false;
			
			progressBar.setProgress(0);
			mRecordTime.setText("00:00");
			txtSentence.setText(sentences.get(currPosition).sent);
			passTxt.setText(""+passNum);
			maxSentence.setText(currSentence+" / "+sentences.size());
			replay();
			txtRecordResult.setText(getActivity().getString(R.string.sentence_play));
			passValue = "";
		}
		
		if(passValue.equals("async")) {
			if(handler01 != null)
				handler01.sendEmptyMessage(0);
			if(handler02 != null)
				handler02.sendEmptyMessage(0);
			replayBtn();
			passValue = "";

		}else {
			// Any other passValue, including "pass" from the pass button or one already cleared
			// above, only resets the progress bar.
			if(progressBar.getProgress() >0) {
				progressBar.setProgress(0);
			}
		}
		if(value.equals("재실행")) {
			replayBtn();
		}	
		
		super.onResume();
	}

	/**
	 * A first tap on the record button (isTouchDown true) starts the tick and recording; a second
	 * tap disables the button and uploads. Replay restarts the sentence whether or not audio is
	 * playing. Pass only acts while passes remain.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.recognition_record) {
			if ( isTouchDown && mRecognize != null ) {
				txtRecordResult.setText(getActivity().getResources().getString(R.string.sentence_record));
				
				mHandler.sendEmptyMessageDelayed(0, 100);

				mRecognize.startRecording();
				isTouchDown = false;
			}
			else if ( !isTouchDown ) {
				recordBtn.setEnabled(false);
				recordBtn.setBackgroundResource(R.drawable.recording_01);
				mHandler.removeMessages(0);
				txtRecordResult.setText(getActivity().getResources().getString(R.string.sentence_recognize));
				
				(upload = new Upload()).execute("");
			}
		} else if (id == R.id.recognition_replay) {
			if(mContentPlayer.isPlaying()) {
				mContentPlayer.pause();
				replayBtn();
			}else {
				replayBtn();
			}

		}else if (id == R.id.recognition_passlayout) {
			// 다음문장 재생
			passCheck = true;
			if(passNum != 0) {
				// On the last sentence, pass only reveals the next button and spends no pass.
				if(currPosition == sentences.size()-1) {
					nextim.setVisibility(View.VISIBLE);
					nextim.setImageResource(R.drawable.ic_btn_next_on);
					nextim.setTag(R.drawable.ic_btn_next_on); // 태그에 상태 설정
					nextim.setFocusable(true);
					AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
					alphaAnimation.setDuration(1000);
					alphaAnimation.setFillAfter(true);
					nextim.startAnimation(alphaAnimation);
				}else { 
					// A pass counts the sentence as finished and also as passed, so it adds to the
					// divisor's subtraction but not to totalSum.
					savePass++;
					saveSentence++;
					
					passNum--;
					
					currPosition++;
					currSentence++;
										
					mCurRecTime = 100;
					mCurProgressTime = 100;
					mHandler.removeMessages(0);
					try {
						mRecognize.pauseRecording();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if(handler01 != null)
						handler01.removeMessages(0);
					
					if(mPopupWindow !=null && mPopupWindow.isShowing()) {
						mPopupWindow.dismiss();
					}
					if(mContentPlayer != null) {
						mContentPlayer.pause();
					}
					recordBtn.setEnabled(false);
					recordBtn.setBackgroundResource(R.drawable.recording_01);
					replaybtn = false;
					passValue = "pass";
					progressBar.setProgress(0);
					mRecordTime.setText("00:00");
					
					String[] strLength = sentences.get(currPosition).sent.split(" ");
					if(strLength.length>10)
						txtSentence.setTextSize(30);
					else txtSentence.setTextSize(40);
					
					txtSentence.setText(sentences.get(currPosition).sent);
					passTxt.setText(""+passNum);
					maxSentence.setText(currSentence+" / "+sentences.size());
				
					// The 1 s delay lets the new text and reset UI show before the new sentence
					// plays.
					Handler handler02 = new Handler();
					handler02.postDelayed(new Runnable() {
						@Override
						public void run() {				
							replay();
						}
					},1000);
					txtRecordResult.setText(getActivity().getResources().getString(R.string.sentence_play));
					LimitTime();
					// Called after the increments, so the report carries the updated completed and
					// pass counts.
					saveReadAloud("SET", "2");
				}
			}
		}
	}
	
	/**
	 * Restarts playback of the current sentence. It resets both counters to 100, stops the tick,
	 * pauses recording, clears handler01, dismisses the ready popup, pauses the player and
	 * disables recording until playback ends again.
	 */
	public void replayBtn() {
		mCurRecTime = 100;
		mCurProgressTime = 100;
		mHandler.removeMessages(0);

		try {
			mRecognize.pauseRecording();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		if(handler01 != null)
			handler01.removeMessages(0);
		
		if(mPopupWindow !=null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
		if(mContentPlayer != null) {
			mContentPlayer.pause();
		}
		recordBtn.setEnabled(false);
		recordBtn.setBackgroundResource(R.drawable.recording_01);
		replaybtn = false;
		progressBar.setProgress(0);
		mRecordTime.setText("00:00");
		replay();
		txtRecordResult.setText(getActivity().getResources().getString(R.string.sentence_play));
	}
	
	/**
	 * Handlers created in result() for the fail, retry and success delays; onPause clears their
	 * pending messages.
	 */
	Handler failHandler, badHandler,resultHandler;
	private PopupWindow mPopupResult;
	public void dismissPopup() {
		if(mPopupWindow != null)
			mPopupWindow.dismiss();
	}
	
	/**
	 * Shows the ready popup horizontally centred and 50 px up, then swaps its image to go_text
	 * after 1 s. StopHandler dismisses it after 2 s.
	 */
	public void popupView() {
		View popupView = getActivity().getLayoutInflater().inflate(R.layout.speaking_ready, null);
		ImageView bg = (ImageView) popupView.findViewById(R.id.ready);

		mPopupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				bg.setBackgroundResource(R.drawable.go_text);
			}
		}, 1000);
		
		mPopupWindow.setAnimationStyle(-1);
		mPopupWindow.showAtLocation(popupView, Gravity.CENTER_HORIZONTAL, 0, -50);
	}

	/**
	 * Chooses popup art by band: exactly 0 shows the fail art and hides the title and score; 1 to
	 * 60 shows bad, 61 to 80 good, and above 80 great. For example, 55 shows the bad art.
	 */
	public void popupViewResult(int total) {
		View popupView = getActivity().getLayoutInflater().inflate(R.layout.speaking_result, null);

		TextView score = (TextView) popupView.findViewById(R.id.Result_Score);
		ImageView title = (ImageView) popupView.findViewById(R.id.Result_Title);
		ImageView txt = (ImageView) popupView.findViewById(R.id.Result_Text);
		ImageView bg = (ImageView) popupView.findViewById(R.id.result_bg);
		
		score.setText(total+getActivity().getResources().getString(R.string.result_point));
		
		title.setVisibility(View.VISIBLE);
		txt.setVisibility(View.VISIBLE);
		score.setVisibility(View.VISIBLE);
		
		if(total <= 60) {
			if(total == 0) {		
				txt.setBackgroundResource(R.drawable.fail_03);
				bg.setBackgroundResource(R.drawable.fail_bg_03);
				title.setVisibility(View.GONE);
				score.setVisibility(View.GONE);
				
			} else {				
				title.setBackgroundResource(R.drawable.bad_02);
				txt.setBackgroundResource(R.drawable.bad_text);
				bg.setBackgroundResource(R.drawable.bad_bg);
			}
		} else if(total > 60 && total <= 80) {
			title.setBackgroundResource(R.drawable.good_02);
			txt.setBackgroundResource(R.drawable.good_text);
			bg.setBackgroundResource(R.drawable.good_bg);
		} else {
			title.setBackgroundResource(R.drawable.great_02);
			txt.setBackgroundResource(R.drawable.great_text);
			bg.setBackgroundResource(R.drawable.great_bg);
		}
		
		mPopupResult = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupResult.setAnimationStyle(-1);
		mPopupResult.showAtLocation(popupView, Gravity.CENTER, 0, -50);
		
	}

	/**
	 * Runs on the UI thread. A stop message acts only while the player is still playing, because
	 * CountThread can send several before the pause takes effect. It pauses, shows the ready
	 * popup, and after 2 s enables the record button and starts the tick and recording;
	 * isTouchDown becomes false so the next tap stops.
	 */
	private class StopHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case SEND_THREAD_STOP_MESSAGE:
					if (mContentPlayer != null && mContentPlayer.isPlaying()) {
						mContentPlayer.pause();

						try {
							popupView();
							handler01 = new Handler();
							handler01.postDelayed(new Runnable() {
								@Override
								public void run() {				
									mPopupWindow.dismiss();
									
									txtRecordResult.setText(getActivity().getResources().getString(R.string.sentence_record));
									recordBtn.setBackgroundResource(R.drawable.recording_01_on);
									mHandler.sendEmptyMessageDelayed(0, 100);
									recordBtn.setEnabled(true);		
									
									isTouchDown = false;
									mRecognize.startRecording();
								}
							}, 2000);
						} catch ( Exception e ) {
							e.printStackTrace();
							// If the popup cannot be shown, the sentence replays instead of
							// recording.
							replayBtn();
						}
					}else{
						if(mPopupWindow !=null) {
						}
					}
					break;
				case SEND_THREAD_GENERATION_TIME:
					if(mPopupWindow !=null) {
					}
					break;
				default:
					break;
				}
			} catch ( Exception e ) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Polls every 30 ms while the player is playing. The stop point is msec − 50 compared with
	 * position + 100, so stop messages start once the position is within 150 ms of sync_end. For
	 * example, with sync_end 8000 they start after 7850. The loop ends once StopHandler pauses the
	 * player.
	 */
	private class CountThread extends Thread implements Runnable {
		public int msec;

		public CountThread(int msec) {
			this.msec = msec;
		}

		public void run() {
			super.run();

			while (mContentPlayer.isPlaying()) {
				try {
					Thread.sleep(30);
					int stopTime = msec - 50;

					int aheadPosition = mContentPlayer
							.getCurrentPosition() + 100;

					if (stopTime < aheadPosition) {
						Message msg = mStopHandler
								.obtainMessage();
						msg.what = SEND_THREAD_STOP_MESSAGE;
						mStopHandler.sendMessage(msg);
					} else {
						Message msg = mStopHandler
								.obtainMessage();
						msg.what = SEND_THREAD_GENERATION_TIME;
						mStopHandler.sendMessage(msg);
					}

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		} // end run()
	} // end of CountThread

	/**
	 * Sends the handler a message every 100 ms, with a "total" count that rises by one each time,
	 * until setState sets a nonzero state.
	 */
	class ProgressThread extends Thread {
		private int state;
		private int total;
		private Handler handler;

		public ProgressThread(Handler handler) {
			this.handler = handler;
		}

		public void setState(int state) {
			this.state = state;
		}

		public void run() {

			state = 0;
			total = 0;
			while (state == 0) {

				try {
					// 0.1 초의 딜레이를 가지고 계속적으로 상태값을 변화 시킨다.
					Thread.sleep(100);
				} catch (Exception e) {
				}

				Message msg = handler.obtainMessage();
				Bundle b = new Bundle();
				b.putInt("total", total);
				msg.setData(b);
				handler.sendMessage(msg);

				total++;
			}
		}
	}

	/**
	 * Builds rows for the sentence list. Rows whose sentence has select_num 1 show the sentence in
	 * bold in a fixed colour and collapse the second text view to height 0 and invisible; other
	 * rows are returned without changes.
	 */
	private class SentenceAdapter extends ArrayAdapter<Sentence> {

		private ArrayList<Sentence> sentences;
		private LayoutInflater mInflater;

		public SentenceAdapter(Context context, int textViewResourceId,
				ArrayList<Sentence> objects) {
			super(context, textViewResourceId, objects);
			this.sentences = objects;
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;

			// Inflates a new row only when there is no recycled view; the text views are looked up
			// again below in both cases.
			if (v == null) {
				v = mInflater.inflate(R.layout.sentence_item, null);
				TextView sentence = (TextView) v.findViewById(R.id.sentence);
				TextView sentence_kr = (TextView) v
						.findViewById(R.id.sentence_kr);
			}

			Sentence sentence = sentences.get(position);
			if (sentence != null) {
				TextView tv = (TextView) v.findViewById(R.id.sentence);
				TextView tv_kr = (TextView) v.findViewById(R.id.sentence_kr);
				if (sentence.select_num == 1) {
					if (tv != null) {
						ViewGroup.LayoutParams lp = tv.getLayoutParams();
						// WRAP_CONTENT restores the height in case a recycled row had it changed.
						lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
						tv.setLayoutParams(lp);
						tv.setVisibility(View.VISIBLE);

						tv.setText(sentence.sent);
						tv.setTypeface(tv.getTypeface(), Typeface.BOLD);
						tv.setTextColor(0xffeb6242);
					}

					if (tv_kr != null) {
						ViewGroup.LayoutParams lp = tv_kr.getLayoutParams();
						lp.height = 0;
						tv_kr.setLayoutParams(lp);
						tv_kr.setVisibility(View.INVISIBLE);
					}

				}
			}
			return v;
		}

	}

}
