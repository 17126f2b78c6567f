/*
 * Runs a sentence-unscrambling exercise as a ViewPager of pages, one per sentence, and plays the
 * audio segment of the sentence on screen from a cached media file. Playback seeks to a sentence's
 * sync_start, and a background CountThread polls the player position and posts messages to
 * StopHandler on the main thread, which pauses at sync_end and, with repeat on, starts the segment
 * again. Page submissions come back through onUnscrambleListener: word results are written into a
 * per-sentence flag string in shared preferences, and once every page is submitted the next button
 * fades in. The next button, the next area and the dictation menu item all lead to dictation().
 */
package com.quavevik.highlights.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.quavevik.ccmodel.AShared;
import com.quavevik.ccmodel.CCMenu;
import com.quavevik.ccmodel.Sentence;
import com.quavevik.component.DictationThread;
import com.quavevik.component.SyncAsyncTask;
import com.quavevik.effect.ImageUtils;
import com.quavevik.highlights.R;
import com.quavevik.highlights.adapter.UnscramblePagerAdapter;
import com.quavevik.widget.CCAlertWait;
import com.tendcloud.tenddata.TCAgent;
import com.viewpagerindicator.UnderlinePageIndicator;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Unscramble extends SherlockFragment {
	UnscramblePagerAdapter mAdapter;
	ViewPager mPager;
	UnderlinePageIndicator mIndicator;
	
	private RelativeLayout unscramble_layout;
	/**
	 * Index of the current page, used to pick the sentence to play; page positions and sentence
	 * list positions are taken to match.
	 */
	private int currPosition = 0;
	private int currParagraph = 0;
	private int currSentence = 0;
	private int submitSentence = 0;

    private ArrayList<Sentence> sentences;
	
	/**
	 * Filled in the same order as layout, so index 2 is the next area that gets the touch listener
	 * below.
	 */
	private RelativeLayout[] layoutSize;
	private int[] layout = {R.id.play, R.id.repeat, R.id.next};
	
	private ImageView playStop, next, nextim;
	private RelativeLayout play, repeat;
	private TextView tp, tr, tn;
	private LayoutInflater mLayoutInflater;
	private SharedPreferences pref;
	
	//媒體文件
    private MediaPlayer mContentPlayer = null;
    // holds the instruction dialog's delayed start
    private Handler handler01;
	//狀態
	private boolean isRepeat = false;
	//控制音檔停止，處理訊息執行緒
	private StopHandler mStopHandler = null;
	/**
	 * Posted by CountThread when playback reaches the sentence end; StopHandler pauses on it.
	 */
	private static final int SEND_THREAD_STOP_MESSAGE = 1;
	/**
	 * Posted on every other poll; StopHandler's default branch ignores it.
	 */
	private static final int SEND_THREAD_GENERATION_TIME = 2;
	//時間經過計數
	private CountThread mCountThread = null;
	
	private boolean[][] words = new boolean[0][];
	private boolean bcheck = false;
	//判斷一份是否測驗完
	private Map<Integer, Integer> map = new HashMap<Integer, Integer>();

	private CCAlertWait ccAlertWait;
	private int paragraphsSize, sentencesSize;
	
    private UnscramblePage.OnUnscrambleListener onUnscrambleListener = new UnscramblePage.OnUnscrambleListener() {
    	@Override
		public void onUnscrambleWordSubmit(int sentPos, int wordPos) {
    		SharedPreferences pref = AShared.getInstance().getPref();
    		SharedPreferences.Editor editor = pref.edit();
    		String title = pref.getString("title", "");
    		
    		// The stored value is one character per word of sentence sentPos, under the key title
    		// plus the position.
    		String sent = pref.getString(title+String.format("%d", sentPos), "");
    		String des_sent = "";
    		
    		// Rebuilds the string with only the character at wordPos set to '1'. For example,
    		// "0000" with wordPos 2 becomes "0010". A wordPos past the end leaves the string
    		// unchanged, and a missing key gives an empty string, which stays empty.
    		for(int i=0; i<sent.length(); i++){
    			if(i==wordPos){
    				des_sent += "1";
    			}else{
    				des_sent += sent.charAt(i);
    			}
    		}
    		
    		editor.putString(title+String.format("%d", sentPos), des_sent);
    		editor.commit();
    		
    		Log.i("sentpos", title+String.format("%d", sentPos)+","+sentPos+", "+des_sent+", "+sent);
		}
		
		@Override
		public void onUnscrambleSentenceSubmit(int sentencePos) {
			// Keyed by page position, so submitting the same page twice does not grow the count.
			map.put(sentencePos, 1);
			
			// The next button turns on once the number of distinct submitted pages reaches the
			// page count. For example, with 5 pages the fifth different submission enables it.
			if (map.size() >= mAdapter.getCount()) {
				nextim.setImageResource(R.drawable.ic_btn_next_on);
				// The tag mirrors the shown drawable, and the next button's click handler checks
				// it before calling dictation().
				nextim.setTag(R.drawable.ic_btn_next_on);
				nextim.setFocusable(true);

				AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
				alphaAnimation.setDuration(1000);
				alphaAnimation.setFillAfter(true);
				nextim.startAnimation(alphaAnimation);
				
				//記錄完成測驗後記錄TextView狀態
				SharedPreferences pref = AShared.getInstance().getPref();
				String title = pref.getString("title","");
				SharedPreferences.Editor editor = pref.edit();

				// Overwrites the "Unscramble" value written in onCreateView, so the key title +
				// "un" records that this exercise is finished.
				editor.putString(title + "un", "Dictation");
				editor.commit();
			}
			
			// Moves the pager to the page after the submitted one. For example, submitting page 2
			// selects page 3, and the selection in turn starts that sentence's audio.
			if(sentencePos<=mAdapter.getCount()){
				mIndicator.setCurrentItem(sentencePos+1);
			}
		}
		
		@Override
		public void onUnscrambleReset(int position) {}
	};
	
	@Override
    public void onPause() {
    	// MediaPlayer.create returns null when the file cannot be opened, so the player may be
    	// absent here.
    	if (mContentPlayer != null)
			mContentPlayer.pause();
		
        super.onPause();
    }
    
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		Log.i(AShared.getInstance().ApplicationKey, "onCreateOptionsMenu");
		inflater.inflate(R.menu.menu_study, menu);
		
		menu.findItem(R.id.study_listen).setChecked(true);
		// Sets the field that onOptionsItemSelected reads the "code" value from. It uses a
		// different preferences file from the local pref in onCreateView.
		pref = getActivity().getSharedPreferences(AShared.getInstance().ApplicationKey, Context.MODE_PRIVATE);
		menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.ic_unscramble));
		
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		Log.i(AShared.getInstance().ApplicationKey, "onPrepareOptionsMenu");
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.i(AShared.getInstance().ApplicationKey, "onPrepareOptionsMenu");
		
		switch (item.getItemId()) {
		case R.id.action_dictation:
			dictation();
			break;
		case R.id.study_read:
			// Starts a sync task for reading mode with the stored code, which defaults to 0, and
			// tells AShared that reading has begun.
			SyncAsyncTask syncTask = new SyncAsyncTask(getActivity(), "Read");
			syncTask.execute(pref.getInt("code", 0));
			AShared.getInstance().onReading();
			break;
		case R.id.study_readaloud:
			SyncAsyncTask readAloudTask = new SyncAsyncTask(getActivity(), "ReadAloud");
			readAloudTask.execute(pref.getInt("code", 0));
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onActivityCreated(android.os.Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		TCAgent.onPageStart(getActivity(), "Unscramble");//統計頁面起始時間
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		TCAgent.onPageEnd(getActivity(), "Unscramble");//統計頁面結束時間
		// Drops the pending two-second dismiss-and-play callback, so it cannot touch the dialog or
		// player after the view is gone.
		handler01.removeCallbacksAndMessages(null);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		setHasOptionsMenu(true);

        // Holds its own list of the shared sentence entries. The playingSentence overloads read
        // this list, while replay() reads AShared's list directly.
        sentences = new ArrayList<Sentence>();
        //從AShared中將sentence資料取出放入方法中使用
        for(Sentence s : AShared.getInstance().getSentCheckList()){
        	sentences.add(s);
        }

		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		SharedPreferences pref = getActivity().getSharedPreferences("Highlights", Context.MODE_PRIVATE);
		String mp3 = pref.getString("mp3", "");
		String fileName = pref.getString("title", "") + "/" + mp3;
		// When the stored extension is not ".mp3", the extension is removed from the file name.
		// For example, "title/a.mp3" becomes "title/a".
		if(!AShared.getInstance().mp3Exist.equals(".mp3")){
			fileName = fileName.replace(".mp3", ""); 
		}

		// The audio is expected at cacheDir/ApplicationKey/title/file. The same path is passed to
		// AShared below.
		File cacheDir = new File(getActivity().getCacheDir().getAbsolutePath() + "/" + AShared.getInstance().ApplicationKey +"/" + fileName);
		
		mContentPlayer = MediaPlayer.create(getActivity(), Uri.fromFile(cacheDir));
		
		AShared.getInstance().setFileDir(cacheDir.getAbsolutePath());
		// Created here on the main thread, so its messages, including those sent from CountThread,
		// are handled on the UI thread.
		mStopHandler = new StopHandler();
		mLayoutInflater = inflater;

		//主畫面
		unscramble_layout = (RelativeLayout)inflater.inflate(R.layout.unscramble, container, false);
		
		tp = (TextView)unscramble_layout.findViewById(R.id.textview_play);
		tp.setTypeface(tp.getTypeface(), Typeface.BOLD);
		tp.setTextColor(getResources().getColor(R.color.highlights_gray_text));
		tr = (TextView)unscramble_layout.findViewById(R.id.textview_repeat);
		tr.setTypeface(tr.getTypeface(), Typeface.BOLD);
		tr.setTextColor(getResources().getColor(R.color.highlights_gray_text));
		tn = (TextView)unscramble_layout.findViewById(R.id.textview_next);
		tn.setTypeface(tr.getTypeface(), Typeface.BOLD);
		tn.setTextColor(getResources().getColor(R.color.highlights_gray_text));
		
		SharedPreferences useCache_pref = AShared.getInstance().getPref();
		String title = useCache_pref.getString("title","");
		SharedPreferences.Editor editor = useCache_pref.edit();
		
		// Marks the exercise as in progress for this title when the view is built.
		editor.putString(title + "un", "Unscramble");
		editor.commit();
		
		playStop = (ImageView)unscramble_layout.findViewById(R.id.imageview_play);
		next = (ImageView)unscramble_layout.findViewById(R.id.imageview_next);
		layoutSize = new RelativeLayout[layout.length];
		for(int i=0; i<layout.length; i++){
			layoutSize[i] = (RelativeLayout)unscramble_layout.findViewById(layout[i]);
			// The cast assumes each button's parent is a LinearLayout. Each of the three buttons
			// gets a third of the screen width.
			LinearLayout.LayoutParams lp =  (LinearLayout.LayoutParams) layoutSize[i].getLayoutParams();
			lp.width = ImageUtils.getScreenWidth(getActivity())/3;
			layoutSize[i].setLayoutParams(lp);
		}
		
		layoutSize[2].setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// On press it shows the pressed image and orange text. On release it calls
				// dictation() and restores the normal look.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					next.setImageResource(R.drawable.next_3);
					tn.setTextColor(getResources().getColor(R.color.highlights_orenge));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					dictation();
					next.setImageResource(R.drawable.next_1);
					tn.setTextColor(getResources().getColor(R.color.highlights_gray_text));
				}
				return true;
			}
		});
		
		nextim = (ImageView)unscramble_layout.findViewById(R.id.next_button);
		//下一步按鍵
		nextim.setTag(R.drawable.ic_btn_next_off);
		AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
		alphaAnimation.setDuration(1000);
		alphaAnimation.setStartOffset(500);
		alphaAnimation.setFillAfter(true);
		nextim.startAnimation(alphaAnimation);
		nextim.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ((Integer)nextim.getTag() == R.drawable.ic_btn_next_on) {
					dictation();
				}
			}
		});
		
		//播放按鍵
		play = (RelativeLayout)unscramble_layout.findViewById(R.id.play);
		play.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// On press it only previews the icon for the current state. The action is taken on
				// release.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if(mContentPlayer.isPlaying()){
						playStop.setImageResource(R.drawable.ic_stop03);
					}else{
						playStop.setImageResource(R.drawable.ic_play03);
					}
					tp.setTextColor(getResources().getColor(R.color.highlights_orenge));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// A release inside the button toggles playback: it pauses if playing,
					// otherwise replay() restarts the current sentence. A release outside only
					// restores the normal icon.
					if(isViewContains(v, event.getX(), event.getY())){
						if (mContentPlayer.isPlaying()) {
							mContentPlayer.pause();
							playStop.setImageResource(R.drawable.ic_play02);
							tp.setText(getResources().getString(R.string.listening_play));
						} else {
							replay();

							playStop.setImageResource(R.drawable.ic_stop02);
							tp.setText(getResources().getString(R.string.listening_stop));
						}
					}else{
						if(mContentPlayer.isPlaying()){
							playStop.setImageResource(R.drawable.ic_stop02);
						}else{
							playStop.setImageResource(R.drawable.ic_play02);
						}
					}
					tp.setTextColor(getResources().getColor(R.color.highlights_gray_text));
				}else{
					// Events other than down and up, such as moves, are left unconsumed.
					return false;
				}
				return true;
			}
		});
		// Registering a click listener also marks the view clickable; the touch listener above
		// does the work.
		play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {}
		});
		
		//重複按鍵
		repeat = (RelativeLayout)unscramble_layout.findViewById(R.id.repeat);
		repeat.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ImageView ic = (ImageView)v.findViewById(R.id.imageview_repeat);
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// On press it shows the state a release would switch to. The flag itself
					// changes only on a release inside the button.
					if(isRepeat){
						ic.setImageResource(R.drawable.ic_replay02);
						tr.setTextColor(getResources().getColor(R.color.highlights_gray_text));
						tr.setText(getResources().getString(R.string.listening_repeat));
					}else{
						ic.setImageResource(R.drawable.ic_replay03);
						tr.setTextColor(getResources().getColor(R.color.highlights_orenge));
						tr.setText(getResources().getString(R.string.listening_repeat_off));
					}
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					if(isViewContains(v, event.getX(), event.getY())){
						if (isRepeat) {
							isRepeat = false;
							ic.setImageResource(R.drawable.ic_replay02);
							tr.setTextColor(getResources().getColor(R.color.highlights_gray_text));
							tr.setText(getResources().getString(R.string.listening_repeat));
						} else {
							isRepeat = true;
							ic.setImageResource(R.drawable.ic_replay03);	
							tr.setTextColor(getResources().getColor(R.color.highlights_orenge));				
							tr.setText(getResources().getString(R.string.listening_repeat_off));
						}
					}else{
						if (isRepeat) {
							ic.setImageResource(R.drawable.ic_replay03);	
							tr.setTextColor(getResources().getColor(R.color.highlights_orenge));				
							tr.setText(getResources().getString(R.string.listening_repeat_off));
						} else {
							ic.setImageResource(R.drawable.ic_replay02);
							tr.setTextColor(getResources().getColor(R.color.highlights_gray_text));
							tr.setText(getResources().getString(R.string.listening_repeat));
						}
					}
				}else{
					return false;
				}
				return true;
			}
		});
		repeat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {}
		});
		
    	// The adapter reports word and sentence submissions back through onUnscrambleListener.
    	mAdapter = new UnscramblePagerAdapter(getActivity(), onUnscrambleListener);
    	mPager = (ViewPager)unscramble_layout.findViewById(R.id.pager);
    	mPager.setAdapter(mAdapter);

    	mIndicator = (UnderlinePageIndicator)unscramble_layout.findViewById(R.id.indicator);
    	mIndicator.setViewPager(mPager);
		mIndicator.setFades(false);
		mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {}
			
			@Override
			public void onPageSelected(int position) {
				if (position == 0) {
					Log.i(AShared.getInstance().ApplicationKey, "U TOUCHMODE_FULLSCREEN");
					//側選單全螢幕滑動
    				AShared.getInstance().getBaseActivity().sm.setTouchModeAbove(1);
    			} else {
    				Log.i(AShared.getInstance().ApplicationKey, "U TOUCHMODE_NONE");
    				//側選單不可滑動
        			AShared.getInstance().getBaseActivity().sm.setTouchModeAbove(2);
    			}
				
				// Each page selection restarts playback, now with the sentence for the new page.
				currPosition = position;
				replay();
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {}
		});

		SpannableStringBuilder ssb = new SpannableStringBuilder("Dictation");
		
		ccAlertWait = new CCAlertWait(getActivity(), "拼句子", getActivity().getResources().getString(R.string.alert_message_content_unscramble), getActivity().getResources().getString(R.string.alert_tip_content_unscramble));
		ccAlertWait.show();
		
		handler01 = new Handler();
		// The instruction dialog stays up for 2 seconds, then playback of the current sentence
		// starts, unless the screen was left before.
		handler01.postDelayed(new Runnable() {
			@Override
			public void run() {
				ccAlertWait.dismiss();
				replay();
			}
		}, 2000);
		
    	return unscramble_layout;
	}

	/**
	 * MotionEvent getX and getY are relative to the view, so the bounds rectangle starts at the
	 * origin. For example, for a 300 by 120 view, a release at (310, 50) is outside and returns
	 * false.
	 */
	private boolean isViewContains(View view, float rx, float ry) {
	    int w = view.getWidth();
	    int h = view.getHeight();

	    RectF rect = new RectF(0, 0, w, h);

	    return rect.contains(rx, ry);
	}
	
	/**
	 * A stored ID other than the default "none" shows the progress spinner and runs
	 * DictationThread("GET") on a pool. Calling shutdown lets that task finish and then frees the
	 * pool. Without an ID, the dictation screen replaces this one directly.
	 */
	private void dictation(){
		//若無ID則登入，有則直接進行聽寫模式
		if(!AShared.getInstance().getPref().getString("ID","none").equals("none")){
			AShared.getInstance().getBaseActivity().setProgressBarIndeterminateVisibility(true);
			ExecutorService executor = Executors.newFixedThreadPool(5);
			executor.execute(new DictationThread("GET"));
			executor.shutdown();
		}else{
			AShared.getInstance().getBaseActivity().fragmentReplace(CCMenu.DICTATION);
		}
	}
	
	/**
	 * Each instance polls one playback run and stops looping once the player is no longer playing.
	 */
	private class CountThread extends Thread implements Runnable {
		public int msec;
		
		public CountThread(int msec){
			this.msec = msec;
		}

		@Override
		public void run() {
			super.run();
			// Checks about every 30 ms. Once the position is within 100 ms of the end, STOP is
			// posted. For example, with msec 5000 and position 4910, 4910 + 100 > 5000, so STOP is
			// sent. Several STOP messages can be queued before the pause lands.
			while (mContentPlayer.isPlaying()) {
				try {
					Thread.sleep(30);
					Log.i("msec", msec+", "+mContentPlayer.getCurrentPosition());
					
					if (msec < mContentPlayer.getCurrentPosition() + 100) {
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
	
	private class StopHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case SEND_THREAD_STOP_MESSAGE:
					// The isPlaying check means only the first of several queued STOP messages
					// pauses and resets the play button.
					if (mContentPlayer != null && mContentPlayer.isPlaying()) {
						mContentPlayer.pause();
						playStop.setImageResource(R.drawable.ic_play02);
						tp.setText(getResources().getString(R.string.listening_play));
						tp.setTextColor(getResources().getColor(R.color.highlights_gray_text));
						
						// With repeat on, the same sentence starts again from its sync_start, and
						// a new CountThread is started.
						if (isRepeat)
							replay();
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
	 * Plays the segment of the sentence at currPosition. If the player is not playing 500 ms
	 * later, the method calls itself again, so a start that did not take effect is retried.
	 */
	public void playingSentence(){
		playStop.setImageResource(R.drawable.ic_stop02);
		tp.setText(getResources().getString(R.string.listening_stop));

		if (sentences != null) {
			if (mContentPlayer.isPlaying())
				mContentPlayer.pause();
			// sync_start and sync_end are used as millisecond positions for seekTo and for
			// comparison with getCurrentPosition.
			mContentPlayer.seekTo((int)sentences.get(currPosition).sync_start);
			mContentPlayer.start();
			
			long delta = sentences.get(currPosition).sync_end;
			mCountThread = new CountThread((int)delta);
			mCountThread.start();
		}
		
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(!mContentPlayer.isPlaying()){
					playingSentence();
				}
			}
		}, 500);
	}

	/**
	 * Same as the overload without arguments, but it first makes position the current one, and
	 * retries stay on that position.
	 */
	public void playingSentence(final int position){
		playStop.setImageResource(R.drawable.ic_stop02);
		tp.setText(getResources().getString(R.string.listening_stop));

		currPosition = position;
		
		if (sentences != null) {
			if (mContentPlayer.isPlaying())
				mContentPlayer.pause();
			mContentPlayer.seekTo((int)sentences.get(position).sync_start);
			mContentPlayer.start();
			
			long delta = sentences.get(position).sync_end;
			mCountThread = new CountThread((int)delta);
			mCountThread.start();
		}
		
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(!mContentPlayer.isPlaying()){
					playingSentence(position);
				}
			}
		}, 500);
	}
	
	/**
	 * Restarts the current sentence from AShared's list. Errors while pausing or seeking are only
	 * logged, and start() runs either way.
	 */
	private void replay(){
		try {
			playStop.setImageResource(R.drawable.ic_stop02);
			tp.setText(getResources().getString(R.string.listening_stop));
			
			if(mContentPlayer.isPlaying())
				mContentPlayer.pause();
			mContentPlayer.seekTo((int)((Sentence)AShared.getInstance().getSentCheckList().get(currPosition)).sync_start);
		} catch (Exception e) {
			e.printStackTrace();
		}
				
		mContentPlayer.start();
		
		long delta = ((Sentence)AShared.getInstance().getSentCheckList().get(currPosition)).sync_end;
		mCountThread = new CountThread((int)delta);
		mCountThread.start();
		
		// If the player is not playing 500 ms later, replay() runs again, which also starts
		// another CountThread.
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(!mContentPlayer.isPlaying()){
					replay();
				}
			}
		}, 500);
	}
	
	/**
	 * Turns the next button back to its off image and unfocusable state, then replays the current
	 * sentence.
	 */
	private void reset(){
		nextim.setImageResource(R.drawable.ic_btn_next_off);
		nextim.setFocusable(false);
		
		replay();
	}

}
