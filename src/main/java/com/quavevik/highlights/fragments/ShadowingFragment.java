/*
 * Runs a shadowing session: the content audio plays from a file under the app cache directory
 * while Recognize records the learner, and a sentence list follows playback using each Sentence's
 * sync time in milliseconds. Creating the view starts recording and a 10-minute CountDownTimer at
 * once, then shows an instruction dialog and starts playback 3 seconds later. The record button
 * switches between starting and stopping the recorder through isTouchDown. Once a recording ends,
 * the next button saves the book's details to preferences and switches to the result fragment.
 * currPosition is shared by the adapter's highlight, the scroll code and the saved resume point:
 * onPause stores it and stops recording, and onResume restarts playback and recording from it.
 */
package com.quavevik.highlights.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.quavevik.ccmodel.AShared;
import com.quavevik.ccmodel.CCMenu;
import com.quavevik.ccmodel.Content;
import com.quavevik.ccmodel.Sentence;
import com.quavevik.component.CheckSentAsyncTask;
import com.quavevik.component.Recognize;
import com.quavevik.component.SyncAsyncTask;
import com.quavevik.highlights.BaseActivity;
import com.quavevik.highlights.R;
import com.quavevik.util.StringUtils;
import com.quavevik.widget.CCAlertWait;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * Handles clicks for the auto-scroll, replay and next buttons itself; the record button uses a
 * separate touch listener.
 */
public class ShadowingFragment extends SherlockFragment implements View.OnClickListener{
	SharedPreferences pref;
	
	private ListView mList;
    private ImageView recordingBtn;	
    private ImageView autoBtn;
    private ImageView replayBtn;	
    private ImageView nextBtn;
    private ImageView stop;
    private MediaPlayer mTestSample;
    
	private TextView mCurrentTime = null;
	private TextView mEndTime = null;
	private int innerRepeatMode = 3;
	private int outerRepeatMode = 60;
	private int repeatBehavior = 0;
    private Recognize mRecognize = null;  //녹음기                 
	private Content content;
	private ArrayList<Sentence> sentences;

	View view;
	private Context context;

	/**
	 * True while the recorder is idle, so the next touch on the record button starts recording.
	 * False while recording, so the next touch stops it.
	 */
	private boolean isTouchDown = false;
	private StopHandler mStopHandler = null;
	private CountThread mCountThread = null;
	private ImageView nextim;
	private int drmPrev = 0;
	private int drmPercent = 100;	
	private CountDownTimer timer;
	private TextView limitTimer;
	SentenceAdapter adapter;
	/**
	 * Gates the smooth scroll in setListViewPosition. A touch scroll clears it, the auto button
	 * toggles it, and an item click, a replay or setSubtitle(int) sets it again.
	 */
	public boolean autoScroll = true;
	private TextView recognitionSentence;
	/**
	 * Set false when recording starts and true when it stops, whether by touch or by the timer.
	 * onClick lets the next button continue only when it is true, so moving on requires a finished
	 * recording.
	 */
	private boolean recording;
	
	/**
	 * Display density, used to estimate a row's height in pixels when the row has not been laid
	 * out yet.
	 */
	private float densitiy;
	
	/**
	 * Title from preferences. It is passed to Recognize and also forms the audio's cache path.
	 */
	String recordTitle = "";

	/**
	 * Starts TCAgent page tracking for "Shadowing"; onDestroyView ends it.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		TCAgent.onPageStart(getActivity(), "Shadowing");
	}
	
	/**
	 * Inflates the study menu and marks the read-aloud item as checked. The icon changes address
	 * items by index 0 and 1, so they depend on the item order in menu_study.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		Log.i(AShared.getInstance().ApplicationKey, "onCreateOptionsMenu");
		
		inflater.inflate(R.menu.menu_study, menu);
	    menu.findItem(R.id.study_readaloud).setChecked(true);
	    
	    menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.recording_off));
	    menu.getItem(1).setIcon(getResources().getDrawable(R.drawable.shadowing_on));
	    
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		Log.i(AShared.getInstance().ApplicationKey, "onPrepareOptionsMenu");
	    
		super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * Each navigation branch starts a task with the stored content code, which is pref "code" and
	 * defaults to 0. Choosing study_readaloud takes no action here.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.i(AShared.getInstance().ApplicationKey, "onOptionsItemSelected");
		
		switch (item.getItemId()) {
		case R.id.action_unscramble:
			//복습 화면
			
			try {
				//녹음 정지 요청		
				mContentPlayer.pause();
				mRecognize.stopRecording();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			SyncAsyncTask syncTask01 = new SyncAsyncTask(getActivity(), "ReadAloud");
			syncTask01.execute(pref.getInt("code", 0));
			break;
			
		case R.id.study_readaloud:
			//리딩어라우 화면 
			break;			
			
		case R.id.study_read:
			//리딩 화면
			SyncAsyncTask syncTask = new SyncAsyncTask(getActivity(), "Read");
			syncTask.execute(pref.getInt("code", 0));
			
			AShared.getInstance().onReading();
			break;	
			
		case R.id.study_listen:
			//리스닝 화면
			CheckSentAsyncTask checkSyncTask = new CheckSentAsyncTask(getActivity(), "");
			checkSyncTask.execute(pref.getInt("code", 0));
			
			AShared.getInstance().onListening();
			break;		
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Mirrors a directory tree recursively and AES-decrypts each file into the target. A
	 * directory's target is made with mkdir, so its parent must already exist. A file's missing
	 * parents are made with mkdirs, and if that fails an IOException is thrown.
	 */
	public void copyDirectory(File sourceLocation , File targetLocation) throws IOException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException {
        if (sourceLocation.isDirectory()) {
            if (!targetLocation.exists()) {
                targetLocation.mkdir();
            }
            String[] children = sourceLocation.list();
            for (int i=0; i < children.length; i++) {
                File src = new File(sourceLocation, children[i]);
                File dst = new File(targetLocation, children[i]);
                
                // The extension includes the dot, so "a.mp3" gives ".mp3". Only an exact,
                // case-sensitive ".txt" child is skipped. A name with no dot makes lastIndexOf
                // return -1, and substring(-1, …) then throws StringIndexOutOfBoundsException.
                String extention = children[i].substring(children[i].lastIndexOf("."), children[i].length());
                if(!extention.equals(".txt")){
                	Log.i(AShared.getInstance().ApplicationKey, "Extention : " + extention );
                	copyDirectory(src, dst);
                }
                
            }
        } else {
        	// File.length() is 0 for a missing target, so a file that has not been copied yet is
        	// always processed. A target whose length already equals the source's length is left
        	// as it is.
        	if(sourceLocation.exists() && sourceLocation.length() != targetLocation.length()) {
        		File directory = targetLocation.getParentFile();
                if (directory != null && !directory.exists() && !directory.mkdirs()) {
                    throw new IOException("Cannot create dir " + directory.getAbsolutePath());
                }
                
                // decrypt the source file while copying it
                FileInputStream fis = new FileInputStream(sourceLocation);
                FileOutputStream fos = new FileOutputStream (targetLocation);
                // The key is built from the string's bytes in the platform default charset.
                // Cipher.getInstance("AES") leaves the mode and padding to the provider's default.
                SecretKeySpec sks = new SecretKeySpec("PLACEHOLDER_KEY_".getBytes(), "AES");
                Cipher decrypt = Cipher.getInstance("AES");
                decrypt.init(Cipher.DECRYPT_MODE, sks);
                CipherInputStream cis = new CipherInputStream(fis, decrypt);

                // Copies in 4096-byte chunks until read returns -1. CipherInputStream handles the
                // final block when the source reaches its end.
                byte[] data = new byte[4096];
                int len;
                while((len = cis.read(data)) != -1){
                    fos.write(data, 0, len);
                }

                fos.flush();
                fos.close();
                cis.close();
                fis.close();
        	}
        	
        }
    }
	
	/**
	 * Refills the existing list in place rather than replacing it, because SentenceAdapter keeps a
	 * reference to this same ArrayList. In onCreateView this runs before the adapter exists, which
	 * is why adapter is checked for null.
	 */
	public void setSubtitle(){
    	this.sentences.clear();
		for(Sentence s : AShared.getInstance().getSentList()){
			this.sentences.add(s);
		}
		
		if(this.adapter!=null)
			this.adapter.notifyDataSetChanged();
    }
	
    /**
     * Builds the whole session: it resolves the audio file, creates the player and recorder,
     * starts recording and the timer, wires the list and buttons, and schedules playback behind
     * the instruction dialog.
     */
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	setHasOptionsMenu(true);
    	pref = AShared.getInstance().getPref();
    	String filePath = pref.getString("filePath", "");
		context = inflater.getContext();

		// For non-free accounts this computes grade × (completed − passed). For example, grade 3
		// with 10 completed and 4 passed gives 18. The result is only logged. Integer.parseInt
		// throws NumberFormatException if any saved value is not an integer.
		if(!pref.getString("free", "").equals("free")) {
			int saveSentence 	= Integer.parseInt(AShared.getInstance().getsaveCompSentence());
			int savePass 		= Integer.parseInt(AShared.getInstance().getsavePassCnt());
			int total 			= Integer.parseInt(AShared.getInstance().getsaveGrade()) * (saveSentence - savePass);
			Log.i("save", saveSentence + ", " + savePass + ", " + total);
		}
		
		float density  = getActivity().getResources().getDisplayMetrics().density;
		densitiy = density;
				
		recordTitle = pref.getString("title", "");
		
		// The relative path is title/mp3. When AShared's mp3Exist is not ".mp3", every ".mp3" in
		// the path is removed, so "Book/track.mp3" becomes "Book/track".
		String mp3= pref.getString("mp3", "");
		String fileName = pref.getString("title", "")+"/"+ mp3;
		if(!AShared.getInstance().mp3Exist.equals(".mp3"))
			fileName = fileName.replace(".mp3", "");
		
    	// The path is cacheDir/ApplicationKey/fileName. It names the audio file itself, and
    	// AShared keeps it as the file directory.
    	File cacheDir = new File(getActivity().getCacheDir().getAbsolutePath() + "/" + AShared.getInstance().ApplicationKey + "/" + fileName);
    	AShared.getInstance().setFileDir(cacheDir.getAbsolutePath());

    	String fileDir = filePath;    	    
    	
        new File(fileDir);
        // MediaPlayer.create returns null if the file cannot be prepared, and later calls on
        // mContentPlayer, such as getDuration, would then throw.
        mContentPlayer = MediaPlayer.create(getActivity(), Uri.fromFile(cacheDir));
        isTouchDown = true;
        
        Log.i(AShared.getInstance().ApplicationKey, cacheDir.getAbsolutePath());
        AShared.getInstance().setFileDir(cacheDir.getAbsolutePath());

		view = inflater.inflate(R.layout.fragment_speaking, container, false);
		
		mRecognize = new Recognize(recordTitle); 
		mStopHandler = new StopHandler();
		
		
    	File mediaFile = new File(AShared.getInstance().getFineDir(), AShared.getInstance().getFileName()+".mp3");
    	Log.i("media", mediaFile.toString());
		mContentPlayer = MediaPlayer.create(getActivity(), Uri.fromFile(cacheDir));
	
		// The list must exist before setSubtitle fills it and before the adapter wraps it further
		// down.
		sentences = new ArrayList<Sentence>();
		setSubtitle();
		
		mList = (ListView)view.findViewById(R.id.sentence_listview);
	    recordingBtn = (ImageView)view.findViewById(R.id.Shadowing_RecBtn);
	    autoBtn = (ImageView)view.findViewById(R.id.Shadowing_AutoBtn);
	    replayBtn = (ImageView)view.findViewById(R.id.Shadowing_ReplayBtn);
	    
		limitTimer = (TextView) view.findViewById(R.id.Shadowing_TimeTxt);
		
		// Runs for 600000 ms (10 minutes) and ticks every second. A tick with 125000 ms left gives
		// seconds = 5 and minutes = 2, shown as "02 : 05". The leading "0" is always added to the
		// minutes, which holds because the minutes never exceed 9.
		timer = new CountDownTimer(600000, 1000) {
			@Override
			 public void onTick(long millisUntilFinished) {
				Log.i("millss", "" + millisUntilFinished);
				seconds = (int) (millisUntilFinished / 1000) % 60;
				minutes = (int) (millisUntilFinished / (1000 * 60)) % 60;
							
				String time;
				
				if(seconds<10)
					time = "0" + seconds;
				else
					time = seconds + "";
				
				limitTimer.setText("0"+ minutes + " : " + time);
			}

			@Override
			public void onFinish() {
				recordingBtn.setBackgroundResource(R.drawable.recording_02);
				recording = true;
				timer.cancel();
				
				long now = System.currentTimeMillis();
				Date date = new Date(now);
				SimpleDateFormat CurDateFormat;
				CurDateFormat = new SimpleDateFormat(getActivity().getResources().getString(R.string.soundfile_date));
				
				String bookMarkDate = CurDateFormat.format(date);			
				content.setSaveDate(bookMarkDate);
				saveContentList();
				Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.toast_recording_end), Toast.LENGTH_SHORT).show();
				limitTimer.setText("00:00");
				
				isTouchDown = true;
				try {
					mRecognize.stopRecording();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		};
		
		//About Content Info. 현재 녹음 Content정보 생성
		if(AShared.getInstance().getContent() != null) {
			content = AShared.getInstance().getContent();
			content.setSound(true);
		}

		Log.i("Kangaroo", "START RECODING");
		// Recording begins as soon as the view is built and isTouchDown is left false, so the
		// first touch on the record button stops it.
		mRecognize.startRecording();
		recordingBtn.setBackgroundResource(R.drawable.recording_02_on);
		isTouchDown = false;
		recording = false;
		timer.start();
		Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.toast_recording_start), Toast.LENGTH_SHORT).show();
		recordingBtn.setOnTouchListener(btnOneRecognizeTouch);
		autoBtn.setOnClickListener(this);
		replayBtn.setOnClickListener(this);
		
		adapter = new SentenceAdapter (getActivity (), R.layout.sentence_item, sentences );
		mList.setAdapter (adapter);
	
		// Seeks to the tapped sentence's sync and plays. The boundary is the next sentence's sync,
		// or the duration for the last row. With syncs 0, 4000, 9000 and 15000, tapping row 2
		// plays from 9000 with delta 15000. CountThread checks once, 100 ms later, whether
		// playback has already passed delta; only StopHandler makes the record button clickable
		// again.
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TextView sentence = (TextView) view.findViewById(R.id.sentence);			
				if (sentence != null) {
					sentenceString = sentence.getText().toString();

					if(mContentPlayer.isPlaying())
						mContentPlayer.pause();

					mContentPlayer.seekTo((int) adapter.getItem(position).sync);
					mContentPlayer.start();
					
					// the last sentence runs to the end of the audio
					long delta = position + 1 < adapter.getCount() ? adapter.getItem(position+1).sync : mContentPlayer.getDuration();
					
					recordingBtn.setClickable(false);
					mCountThread = new CountThread((int) delta);
					mCountThread.start();
					
					setSentencePosition(position);
					
					autoScroll = true;
					autoBtn.setBackgroundResource(R.drawable.auto_03_on);
				}
			}
		});

		// A finger-driven scroll turns off following, so playback does not pull the list away from
		// where the user is reading.
		mList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch(scrollState) {
					case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
						if(autoScroll) {
							autoScroll = false;
							autoBtn.setBackgroundResource(R.drawable.auto_03_off);
						}
						break;
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

    	// The next button starts tagged "off" and fades to transparent over 1 s after a 0.5 s
    	// delay; fillAfter keeps it transparent. A view animation only changes drawing, so clicks
    	// still arrive, and onClick's recording check is what holds them back.
    	nextim = (ImageView) view.findViewById(R.id.next_button);
    	nextim.setTag(R.drawable.ic_btn_next_off);
    	
    	AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
		alphaAnimation.setDuration(1000);
		alphaAnimation.setStartOffset(500);
		alphaAnimation.setFillAfter(true);			
		nextim.startAnimation(alphaAnimation);
    	
		nextim.setOnClickListener(this);
		
		// These ids are looked up by name at runtime. getIdentifier returns 0 when a name is
		// missing, findViewById then gives null, and setProgress checks for that.
		mEndTime = (TextView) view.findViewById(getResources().getIdentifier("mediacontroller_time_total", "id", getActivity().getPackageName()));
		mCurrentTime = (TextView) view.findViewById(getResources().getIdentifier("mediacontroller_time_current", "id", getActivity().getPackageName()));
		
		mProgress = (SeekBar) view.findViewById(	getResources().getIdentifier("mediacontroller_seekbar", "id", getActivity().getPackageName()));			
		new PlaybarMonitor(mProgress, mContentPlayer);
		// The seek bar's maximum is the duration in milliseconds, and onProgressChanged reads
		// progress as milliseconds.
		mProgress.setMax(mContentPlayer.getDuration());
		
		
		
		t1 = (TextView)view.findViewById(R.id.mediacontroller_time_current);
		TextView t2 = (TextView)view.findViewById(R.id.mediacontroller_time_total);
		
		// Formats the total duration as mm:ss. For example, 83000 ms gives m = 1 and s = 23, shown
		// as "01:23".
		int duration = mProgress.getMax();
		int m = duration / 60000;
		int s = (duration%60000)/1000;
	    
		if(m<10 && s <10)
			t2.setText("0"+m+":0"+s);
		else if(m<10)
			t2.setText("0"+m+":"+s);
		else 
			t2.setText(m+":"+s);

		// The instruction dialog covers the first 3000 ms. handler01 is kept as a field so
		// onDestroyView can cancel the delayed start.
		ccAlertWait 	= new CCAlertWait(getActivity(), "Shadowing" ,getActivity().getResources().getString(R.string.alert_message_content_shadowing), getActivity().getResources().getString(R.string.alert_tip_content_shadowing));
		ccAlertWait.show();
		
		handler01 = new Handler();
		handler01.postDelayed(new Runnable() {
			@Override
			public void run() {
		        ccAlertWait.dismiss();
		        
		    	mContentPlayer.start();
		    	
		    	// scroll the list to the current sentence once playback has started
		    	Handler handler = new Handler();
		    	// Half a second after playback starts, the list is scrolled. currentPosition is
		    	// the value last stored by setScrollPosition, so while it is still 0 the else
		    	// branch simply scrolls to the top.
		    	handler.postDelayed(new Runnable() {
		    		@Override
		    		public void run() {
		    			int nextPosition = findSentence(currentPosition);
		    			if(currentPosition > 0 && adapter.sentences.get(adapter.sentences.size() - 1).sync > currentPosition) {
		    				setListViewPosition(nextPosition - 1);
		    				currPosition = nextPosition;
		    				adapter.notifyDataSetChanged();
		    				Log.i("handler2", currentPosition + ", " + nextPosition);
		    			} else {
		    				mList.smoothScrollToPositionFromTop(0, 0, 0);
		    				Log.i("handler1", currentPosition + ", " + nextPosition);
		    			}
		    		}
		    	}, 500);
			}
		}, 3000);	
		

		mProgress.setOnSeekBarChangeListener(onseek);	
		
		return view;
	}

	/**
	 * Returns one more than the index of the first sentence whose sync is after pos or that is
	 * flagged isEnd, or -1 if none matches. With syncs 0, 4000 and 9000, pos 5000 matches index 2
	 * and returns 3. Callers subtract 1 from the result.
	 */
	private int findSentence(long pos){
		
		for(Sentence s : this.sentences){
			
			if(pos < s.sync || s.isEnd){
				return this.sentences.indexOf(s) + 1;
			}
		}
		
		return -1;
	}
	
	/**
	 * Current-time label, assigned in onCreateView and updated by onseek.
	 */
	TextView t1;
    SeekBar.OnSeekBarChangeListener onseek= new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		// Fires for programmatic changes as well as drags, since fromUser is never checked. For
		// example, progress 65000 gives "01:05". The list is then re-scrolled to the sentence at
		// the player's own position; the bar never seeks the player.
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
			Log.i("time", ", "+progress);
			int m = progress / 60000;
			int s = (progress%60000)/1000;
			
			if(m<10 && s <10)
				t1.setText("0"+m+":0"+s);
			else if(m<10)
				t1.setText("0"+m+":"+s);
			else 
				t1.setText(m+":"+s);
			
			Log.i("time", m+", "+s +", "+progress);
			
			int nextPosition = findSentence(mContentPlayer.getCurrentPosition());
			Log.i("mContentPlayer.getCurrentPosition()", nextPosition+"");
			setListViewPosition(nextPosition - 1);
			adapter.notifyDataSetChanged();
			
			// While the player is paused, both inner isPlaying checks are false, so the else
			// branch resumes playback from its current position. This happens only if the
			// fragment's view contains an R.id.sentence row.
			if(!mContentPlayer.isPlaying()){
		    	
			    TextView sentence = (TextView) view.findViewById(R.id.sentence);			
				if (sentence != null) {
					sentenceString = sentence.getText().toString();

					if(mContentPlayer.isPlaying())
						mContentPlayer.pause();

					if(mContentPlayer.isPlaying()) {
						mContentPlayer.pause();
						
				    	if(nextPosition>= 0){
					    	mContentPlayer.seekTo((int)adapter.getItem(nextPosition).sync);					
					    	mContentPlayer.start();
					    	
							long delta = adapter.getItem(nextPosition+1).sync;
							
							recordingBtn.setClickable(false);
							mCountThread = new CountThread((int) delta);
							mCountThread.start();		    		
				    	}
					} else {
						mContentPlayer.start();
					}

				}
		    }		
		}        	
	};
	/**
	 * Acts only on ACTION_DOWN and toggles recording according to isTouchDown. It returns false,
	 * so the view's own touch handling still runs.
	 */
	private View.OnTouchListener btnOneRecognizeTouch = new View.OnTouchListener() {        	 
		@SuppressWarnings("static-access")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			Log.i("Kangaroo", "onTouch");
	    	switch (event.getAction()) {
		    	case MotionEvent.ACTION_DOWN:{
			    	if (v.getId() == R.id.Shadowing_RecBtn){
			    		Log.i("Kangaroo", "ACTION_DOWN");
			    		
			    		// Start branch. If mRecognize is null while isTouchDown is true, neither
			    		// branch runs and the touch does nothing.
			    		if(isTouchDown && mRecognize != null) {
			    			if(AShared.getInstance().getContent() != null) {
			    				content = AShared.getInstance().getContent();
			    				content.setSound(true);
			    			}		    			
			    				    			
							Log.i("Kangaroo", "START RECODING");
							mRecognize.startRecording();
							recordingBtn.setBackgroundResource(R.drawable.recording_02_on);
							isTouchDown = false;
							recording = false;
							timer.start();
							Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.toast_recording_start), Toast.LENGTH_SHORT).show();
							
							// The next button is hidden and reset to "off" for as long as
							// recording is in progress.
							nextim.setVisibility(View.GONE);
							nextim.setImageResource(R.drawable.ic_btn_next_off);
							nextim.setTag(R.drawable.ic_btn_next_off);
							nextim.setFocusable(true);
							
							AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
							alphaAnimation.setDuration(1000);
							alphaAnimation.setFillAfter(false);	
						
							nextim.startAnimation(alphaAnimation);
						} else {
				    		if(!isTouchDown) {
				    			recordingBtn.setBackgroundResource(R.drawable.recording_02);
				    			recording = true;
				    			timer.cancel();
				    			
								long now = System.currentTimeMillis();
								Date date = new Date(now);
								SimpleDateFormat CurDateFormat;
								CurDateFormat = new SimpleDateFormat(getActivity().getResources().getString(R.string.soundfile_date));
								
								String bookMarkDate = CurDateFormat.format(date);

				    			// The save date is written only when AShared holds a Content. It
				    			// goes into the content field that was set when recording started.
				    			if(AShared.getInstance().getContent() != null) 
									content.setSaveDate(bookMarkDate);
				    			
								saveContentList();
				    			Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.toast_recording_end), Toast.LENGTH_SHORT).show();
				    			
								isTouchDown = true;
								
								try {
									mRecognize.stopRecording();
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								
								// After a stop, the next button reappears with its "on" icon and
								// fades in.
								nextim.setVisibility(View.VISIBLE);
								nextim.setImageResource(R.drawable.ic_btn_next_on);
								nextim.setTag(R.drawable.ic_btn_next_on);
								nextim.setFocusable(true);
								
								AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
								alphaAnimation.setDuration(1000);
								alphaAnimation.setFillAfter(true);			
								nextim.startAnimation(alphaAnimation);					
				    		}
						}
			    	}
			    	break;
		    	}
	    	}
			return false;
	    	}
	};
	
    /**
     * Runs off the UI thread, so it reports through mStopHandler, created on the main thread in
     * onCreateView, instead of touching the player or button directly. It checks once and does not
     * loop.
     */
    private class CountThread extends Thread implements Runnable{
    	private int msec;
    	
    	public CountThread(int msec) {
    		this.msec = msec;
    	}
    	
    	public void run() {
    		super.run();
    		
			try {
				sleep(100);
				
				if(msec < mContentPlayer.getCurrentPosition()) {
					Message msg = mStopHandler.obtainMessage();
					msg.what = SEND_THREAD_STOP_MESSAGE;
					mStopHandler.sendMessage(msg);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
    	}
    }
    
    /**
     * StopHandler never reads msg.what, so any message it receives pauses the player.
     */
    private static final int SEND_THREAD_STOP_MESSAGE = 1;
    private class StopHandler extends Handler {
		public void handleMessage(Message msg) {
			try {
				// The record button is re-enabled only when the player was actually playing and
				// got paused.
				if(mContentPlayer != null && mContentPlayer.isPlaying()) {
					mContentPlayer.pause();
					recordingBtn.setClickable(true);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
    };
    
    private boolean drawPatchCentered = true;
    
	private MediaPlayer mContentPlayer = null;
	private MediaController mController = null;
	// holds the instruction dialog's delayed start
	private Handler handler01;
	private String sentenceString = "How are you today";
    /**
     * Written by the timer's onTick to build the remaining-time label.
     */
    int seconds=0;
    int minutes=0;
	/**
	 * Replay restarts at the first sentence's sync, with the second sentence's sync as the
	 * boundary, so getItem(1) needs at least two sentences. The next button only continues when
	 * recording is true.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.Shadowing_AutoBtn:
			if(autoScroll) {
				autoScroll = false;
				autoBtn.setBackgroundResource(R.drawable.auto_03_off);
			} else {
				autoScroll = true;
				autoBtn.setBackgroundResource(R.drawable.auto_03_on);
			}
			break;
			
		case R.id.next_button:
			if(recording) {
				nextStep();
				return;
			}
			
			break;	
			
		case R.id.Shadowing_ReplayBtn:
			if(mContentPlayer.isPlaying())
				mContentPlayer.pause();
			
			mContentPlayer.seekTo((int) adapter.getItem(0).sync);
			mContentPlayer.start();
			
			long delta = adapter.getItem(1).sync;
			mCountThread = new CountThread((int) delta);
			mCountThread.start();

			setSentencePosition(0);
			
			autoScroll = true;
			autoBtn.setBackgroundResource(R.drawable.auto_03_on);
			
			break;
			
		}

	}
	/**
	 * Highlights the row at currPosition − 1 in blue and draws the others in grey. For example,
	 * currPosition 3 highlights row 2. The translation view is collapsed to zero height and made
	 * invisible in every row.
	 */
	private class SentenceAdapter extends ArrayAdapter<Sentence> {
			 
	        private ArrayList<Sentence> sentences;
			private LayoutInflater mInflater;
	         
	        public SentenceAdapter(Context context, int resourceId, ArrayList<Sentence> objects) {
	            super(context, resourceId, objects);
	            this.sentences = objects;
	            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        }
	         
	        @Override
	        public View getView(int position, View convertView, ViewGroup parent) {
	            View v = convertView;
	            
	            if (v == null) {
					v = mInflater.inflate(R.layout.sentence_item, null);
					TextView tv = (TextView) v.findViewById(R.id.sentence);
					TextView tv_kr = (TextView) v.findViewById(R.id.sentence_kr);
				}	 
	            
	            Sentence sentence = (Sentence)sentences.get(position);
	            if (sentence != null) {
	                TextView tv = (TextView)v.findViewById(R.id.sentence);
	                TextView tv_kr = (TextView)v.findViewById(R.id.sentence_kr);

	        		Log.i("currposition", position + ", " + currPosition);
	                if (tv != null) {
	                	// Colour and text are set on both branches, so a recycled row never keeps
	                	// an old highlight.
	                	if(position == currPosition - 1) {
	                		ViewGroup.LayoutParams lp = (ViewGroup.LayoutParams) tv.getLayoutParams();
	                        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
	                        tv.setLayoutParams(lp);
	                        tv.setText(sentence.sent);
	                        tv.setTextColor(0xff248ab2);
	                	} else {
	                		tv.setText(sentence.sent);
	                		tv.setTextColor(0xff808285);
	                	}
	                }
	                
	                if(tv_kr!=null) {
	                	ViewGroup.LayoutParams lp = (ViewGroup.LayoutParams) tv_kr.getLayoutParams();
                		lp.height = 0;
                		tv_kr.setLayoutParams(lp);
	                	tv_kr.setVisibility(View.INVISIBLE);
	                }
	            }
	            return v;	 
	        }
	    }
	
    
    private long mDuration;
    private boolean mDragging;

    /**
     * Scales the position to a 0..1000 range, for example 30000 of 120000 ms gives 250. The
     * multiplication is done in long so 1000 × position cannot overflow. The end label shows the
     * remaining time with a leading "-".
     */
    private long setProgress() {
        if (mContentPlayer == null ) {
            return 0;
        }
        
        long position = mContentPlayer.getCurrentPosition();
        long duration = mContentPlayer.getDuration();
        if (mProgress != null) {
            if (duration > 0) {
                // use long to avoid overflow
                long pos = 1000L * position / duration;
                mProgress.setProgress( (int) pos);
            }
        }
        mDuration = duration;

        if (mEndTime != null)
        	mEndTime.setText( "-" + StringUtils.generateTime(mDuration - position));
        if (mCurrentTime != null)
        	mCurrentTime.setText(StringUtils.generateTime(position));

        return position;
    }
    
    /**
     * currPosition is the sentence marker shared by the adapter highlight, the scroll code and the
     * saved resume point. currentPosition is the player time in ms last read by setScrollPosition.
     */
    private int currPosition = 1;
    private long currentPosition = 0;
	/**
	 * On each message from sync()'s poller, while the player is playing, this updates progress and
	 * list scroll. Exceptions, such as IllegalStateException from a released player, are caught.
	 */
	Handler mHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			try {
	        	if(mContentPlayer.isPlaying()){
	        		setProgress();
	        		
	        		setScrollPosition();
	        	}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
	});

	/**
	 * Same as mHandler but updates only the progress, not the scroll.
	 */
	Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			try {
	        	if(mContentPlayer.isPlaying()){
	        		setProgress();
	        	}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
	});

	public SeekBar mProgress;
	Thread syncThread = null;

	/**
	 * Starts at most one poller, reusing it while it is alive. It sends a message to mHandler
	 * every 100 ms while playing and ends as soon as playback stops, so it has to be called again
	 * after playback restarts.
	 */
	public void sync() {

		if(syncThread == null || !syncThread.isAlive()) {
		     
			syncThread = new Thread(new Runnable() {
				   
				@Override  
				public void run() {
					drmPrev = drmPercent;
	
		        	while(mContentPlayer.isPlaying()){
				        	try {
				        		Thread.sleep(100);
				        		
					        		Message msg = Message.obtain();
					        		msg.what = 1000 + 4;
					        		mHandler.sendMessage(msg);
				        	} catch (Exception e) {
				        		e.printStackTrace();
				        	}
		        	}  
			        	}
				});
				syncThread.setPriority(Thread.MAX_PRIORITY);
				syncThread.start();     
        }    
	}	
	

	/**
	 * With syncs 0, 4000 and 9000 and the player at 5000, nextPosition is 3. setSubtitle(3)
	 * scrolls, and setListViewPosition sets currPosition to 2. currPosition is then assigned 2
	 * again, so the adapter highlights row 1, the sentence that started at 4000.
	 */
	private void setScrollPosition() {
		currentPosition = mContentPlayer.getCurrentPosition();
		int nextPosition = findSentence(currentPosition);

		if(nextPosition!= -1 && nextPosition!=currPosition) {
			setSubtitle(nextPosition);
			
			currPosition = nextPosition-1;
			adapter.notifyDataSetChanged();
		}
	}
	
    /**
     * Rows flagged isEnd are ignored. setListViewPosition overwrites currPosition, so the 450 ms
     * retry, which repeats the scroll once layout has settled, reads whatever currPosition holds
     * at that moment. The final seekTo leaves the player at this sentence's sync even if a caller
     * seeked elsewhere first.
     */
    private void setSentencePosition(int position) {
    	if (!sentences.get(position).isEnd){
    		currPosition = position;
			setListViewPosition(currPosition-1);
			
    		new Handler().postDelayed(new Runnable(){
    		     public void run(){
    		    	 setListViewPosition(currPosition-1);
    		     }
    		 }, 450);
			
			mContentPlayer.seekTo(( int ) sentences.get(position).sync);
			setScrollPosition();
			adapter.notifyDataSetChanged();
		}
    }
    
    /**
     * Visible rows come from the list's children. Off-screen rows are built fresh through the
     * adapter and are unattached, so their height is 0. A negative pos or any exception gives
     * null.
     */
    public View getViewByPosition(int pos, ListView listView) {
        View v = null;
        
        if (pos > -1) {
            try {
                final int firstListItemPosition = listView.getFirstVisiblePosition();
                final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;
                if (pos < firstListItemPosition || pos > lastListItemPosition ) {
                    v = listView.getAdapter().getView(pos, null, listView);
                } else {
                    final int childIndex = pos - firstListItemPosition;
                    v = listView.getChildAt(childIndex);
                }
            } catch(Exception e){
            	System.out.println(e);
            }
        }
        return v;
    }
    
    /**
     * autoScroll is set only after the scroll call, so this scroll still follows the previous
     * setting and later ones follow again.
     */
    private void setSubtitle(int nextPosition) {
    	setListViewPosition(nextPosition-1);
    	
    	autoScroll = true;
    }	 
    
    /**
     * Saves currPosition under the content's file-name key. commit writes synchronously, before
     * onPause goes on.
     */
    public void saveCurrentPosition(){
    	SharedPreferences.Editor editor = AShared.getInstance().getPref().edit();
    	editor.putInt(AShared.getInstance().getFileName(), currPosition);
    	editor.commit();	
    }

    
    /**
     * Stores position in currPosition, then measures row position − 1 to centre the target. For
     * example, a line height of 40 over 2 lines, a translation of 0 lines and density 2.0 gives 80
     * + 0 + 112 = 192 px. In a 1000 px list that puts the row 404 px from the top. When no row can
     * be produced, such as for position ≤ 0, the list jumps to the top whatever autoScroll says.
     */
    private void setListViewPosition(int position) {
    	currPosition = position;
    	
    	View view = getViewByPosition(position-1, mList);
    	if(view!=null){
    		TextView text = (TextView)view.findViewById(R.id.sentence);
    		TextView text_kr = (TextView)view.findViewById(R.id.sentence_kr);
    		if(text!=null && text_kr!=null){	
    			int height = view.getHeight();
    			if(height==0){
    				height = text.getLineHeight() * text.getLineCount() + text_kr.getLineHeight() * text_kr.getLineCount() + (int) (56*densitiy);
    			}
    			
    			if(mList.isSmoothScrollbarEnabled() && autoScroll)
    				mList.smoothScrollToPositionFromTop(position, (mList.getHeight() - height) / 2 , 300);
    		}
    	} else {    		
			mList.smoothScrollToPositionFromTop(0, 0, 0);
    	}
    }
    
    private void saveContentList() {
    	AShared.getInstance().deserialize();
	}
	
	/**
	 * Ends page tracking and drops the pending delayed start before the player is released, so
	 * that runnable cannot reach a released player.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		TCAgent.onPageEnd(getActivity(), "Shadowing");
		// the delayed start must not reach the released player
		handler01.removeCallbacksAndMessages(null);
		
		if(mContentPlayer != null ) {

	        mContentPlayer.release();
	        
			Log.i("onDestroyView", "onDestroyView2");
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		Log.i("onDestroy", "onDestroy1");
		
		if(mContentPlayer != null ) {

	        mContentPlayer.release();
	        
			Log.i("onDestroy", "onDestroy2");
		}
	}
	
	String onPause = "";
	/**
	 * Saves the resume point, then pauses playback, cancels the timer and stops recording. The
	 * "onResume" marker tells onResume to restart. The timer keeps no remaining time, so a resume
	 * starts a fresh 10 minutes.
	 */
	@Override
    public void onPause() {
        super.onPause();
		saveCurrentPosition();
		
        if (mContentPlayer != null) {
        	mContentPlayer.pause();
        	onPause = "onResume";
        	timer.cancel();
        	try {
        		//녹음 정지 요청
        		mRecognize.stopRecording();
        	} catch (InterruptedException e) {
        		e.printStackTrace();
        	}
        }
        
    }
	
	/**
	 * Runs only after a marked pause. The preferences read are AShared's, which
	 * saveCurrentPosition wrote. A saved 0 becomes 1, seeking to item 0's sync with item 1's as
	 * the boundary. setSentencePosition(pos) then seeks again, so playback actually starts at
	 * sentence pos. getItem(pos) requires pos to be below the sentence count.
	 */
	@Override
	public void onResume() {		
		if (mContentPlayer != null && !mContentPlayer.isPlaying() && onPause.equals("onResume")) {
			SharedPreferences pref = getActivity().getSharedPreferences("Highlights", Context.MODE_PRIVATE);
			pref = AShared.getInstance().getPref();
			// the stored position may be 0 or below (the first sentence)
			int pos = Math.max(pref.getInt(AShared.getInstance().getFileName(), 0), 1);
			
			mContentPlayer.seekTo((int) adapter.getItem(pos-1).sync);
			mContentPlayer.start();
			
			long delta = adapter.getItem(pos).sync;
			
			recordingBtn.setClickable(false);
			mCountThread = new CountThread((int) delta);
			mCountThread.start();
			
			setSentencePosition(pos);
			
			onPause = "";
			
			mRecognize.startRecording();
			timer.start();
        }
        
        super.onResume();
    }
	
	/**
	 * Shows a non-cancelable wait dialog and stops playback. It then stamps the content's
	 * registration date and records the book in preferences before switching to the result
	 * fragment.
	 */
	private void nextStep() {//콘텐츠가 끝났후 다음 스텝 버튼 클릭

		final CCAlertWait ccAlertNext;
		ccAlertNext 	= new CCAlertWait(getActivity(), "跳到结果页面",getActivity().getResources().getString(R.string.alert_title_waiting));
		ccAlertNext.setCancelable(false);
		ccAlertNext.show();

			mContentPlayer.stop();
			
			pref.getString("free", "").equals("free");
			
			try {
				long now = System.currentTimeMillis();
				//현재시간을 date 변수에 저장한다.
				Date date = new Date(now);
				//시간을 나타냇 포맷을 정한다 ( yyyy/MM/dd 같은 형태로 변형 가능 )
				SimpleDateFormat CurDateFormat;
				CurDateFormat = new SimpleDateFormat(getActivity().getResources().getString(R.string.soundfile_date));
				String bookMarkDate = CurDateFormat.format(date);
				content.setRegDate(bookMarkDate);
				
				SharedPreferences pref = getActivity().getSharedPreferences("Highlights", Context.MODE_PRIVATE);
				pref = AShared.getInstance().getPref();

				String bookCode = pref.getString("recording_bookcode", "");

				// contains is a substring test on the comma-separated list, so code 12 counts as
				// already present when "112" is in it, and then no record is written.
				SharedPreferences.Editor editor = pref.edit();
				if(bookCode.equals("")){
					editor.putString("recording_bookcode", content.getCode() + "");
					// Fields are joined with ",/" in this order: title, level, grl, genre, star
					// grade, subject, the thumbnail with a fixed URL prefix removed, an empty
					// field, mp3, mov, lexile and registration date.
					editor.putString("recording_" + content.getCode(),
									content.getTitle() + ",/" + content.getLevel()  + ",/"+
									content.getGrl()  + ",/"+
									content.getGenre() + ",/" +
									content.getStarGrade() + ",/"+
									content.getSubject() + ",/"+
									content.getThumbnail().replace("http://content.library.example", "")  + ",/"+
									"" + ",/"+
									content.getMp3() + ",/" +
									content.getMov() + ",/" +
									content.getLexile() + ",/" +
									content.getRegDate());
				}
				else if(!bookCode.contains(content.getCode() + "")) {

					editor.putString("recording_bookcode", bookCode + "," + content.getCode());
					editor.putString("recording_" + content.getCode(),
											content.getTitle() + ",/" + content.getLevel()  + ",/"+
											content.getGrl()  + ",/"+
											content.getGenre() + ",/" +
											content.getStarGrade() + ",/"+
											content.getSubject() + ",/"+
											content.getThumbnail().replace("http://content.library.example", "")  + ",/"+
											"" + ",/"+
											content.getMp3() + ",/" +
											content.getMov() + ",/" +
											content.getLexile() + ",/" +
											content.getRegDate());
				}

				editor.commit();

			} catch (Exception e) {
				e.printStackTrace();
			}

			((BaseActivity) getActivity()).fragmentReplace(CCMenu.SHADOWING_RESULT);
			// The wait dialog stays up for 2000 ms after the fragment switch is requested.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
			        ccAlertNext.dismiss();
				}
			}, 2000);	
	}
	
	/**
	 * The instruction dialog from onCreateView, dismissed by the delayed start runnable.
	 */
	private CCAlertWait ccAlertWait;

}
