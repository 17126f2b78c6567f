/*
 * Plays a lesson's audio or video through LibVLC and keeps a sentence list, a pager of page images
 * and on-screen subtitle lines in step with the playback time. Sentences are copied from AShared
 * into a list that SentenceAdapter shares. While isPlaying holds, a ticker thread started by
 * sync() posts to handler every 100 ms; each tick runs setProgress and setScrollPosition, which
 * map the time to a sentence cursor through findSentence and apply the sentence, range or A-B
 * repeat rules. The controller overlay is shown and hidden through FADE_OUT and SHOW_PROGRESS
 * messages on mHandler, and touch gestures change speed, volume or position. onResume calls
 * setupPopup, which after 2 s builds the controller, creates the player and seeks back to the last
 * seen time; onPause saves the cursor and then pauses or tears down the player.
 */
package com.quavevik.highlights.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.quavevik.ccmodel.AShared;
import com.quavevik.ccmodel.CCMenu;
import com.quavevik.ccmodel.Sentence;
import com.quavevik.component.CheckSentAsyncTask;
import com.quavevik.component.ReadLogAsyncTask;
import com.quavevik.component.ReadSaveAsyncTask;
import com.quavevik.component.SyncAsyncTask;
import com.quavevik.effect.ImageUtils;
import com.quavevik.highlights.BaseActivity;
import com.quavevik.highlights.R;
import com.quavevik.util.DeviceUtils;
import com.quavevik.util.HighlightsUtils;
import com.quavevik.widget.CCAlertWait;
import com.quavevik.widget.CenterLayout;
import com.quavevik.widget.CommonGestures;
import com.quavevik.widget.ExtendedViewPager;
import com.quavevik.widget.TextViewOutline;
import com.quavevik.widget.TouchImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.videolan.libvlc.EventHandler;
import org.videolan.libvlc.IVideoPlayer;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.LibVlcUtil;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaList;

public class VideoFragment extends SherlockFragment implements SurfaceHolder.Callback, IVideoPlayer {

    public final static String TAG = "LibVLCAndroidSample/VideoActivity";
    public final static String LOCATION = "com.compdigitec.libvlcandroidsample.VideoActivity.location";

    /**
     * Controller timeout in ms (one hour). It is used where the overlay should stay up, such as
     * while paused or after the A point is set.
     */
    private static final int DEFAULT_LONG_TIME_SHOW = 3600000;
    /**
     * Layout modes cycled by the screen-ratio button. ORIGIN fits the video's aspect ratio inside
     * the area and STRETCH fills it.
     */
    private static final int VIDEO_MODE_ORIGIN = 701;
    private static final int VIDEO_MODE_STRETCH = 702;
    /**
     * Repeat modes. The repeat buttons step through them with repeatMode++, so their numeric order
     * matters. DEFAULT follows playback, SENTENCE loops the current sentence, SENTENCES loops the
     * index range reStart..reEnd, and AB loops between the times reA and reB.
     */
    private static final int REPEAT_MODE_DEFAULT = 801;
    private static final int REPEAT_MODE_SENTENCE = 802;
    private static final int REPEAT_MODE_SENTENCES = 803;
    private static final int REPEAT_MODE_AB = 804;
    /**
     * Auto-hide delay in ms that show() passes to show(int).
     */
    private static final int DEFAULT_TIME_OUT = 3000;
    /**
     * Minimum height in pixels of the list header that holds the title and subject.
     */
    private static final int TOP_HEIGHT = 260;
    /**
     * The what code for myHandler messages that carry a new video size in arg1 and arg2. Other
     * messages to that handler carry a LibVLC event in their Bundle.
     */
    private static final int VideoSizeChanged = -1;

    /**
     * The what codes handled by mHandler. FADE_OUT hides the controller, and SHOW_PROGRESS
     * refreshes the seek bar and reschedules itself.
     */
    private static final int FADE_OUT = 1;
    private static final int SHOW_PROGRESS = 2;

    private SurfaceHolder holder;
    private LibVLC libvlc;
    private SurfaceView mSurface;
    public SeekBar mProgress;
    public TextView mSpeedView;
    private TextView mFileName;
    private ImageButton mPauseButton;
    private SentenceAdapter adapter = null;
    private boolean translateKr = false;
    private boolean translateEn = true;
    public boolean screen_sensor = true;
    private PagerAdapter pagerAdapter;

    private TextViewOutline subtitle_en, subtitle_kr;
    private SharedPreferences pref;
    public boolean autoScroll = true;
    GestureDetector gestureDetector;
    View.OnTouchListener gestureListener;
    private ExtendedViewPager mViewPager;
    private boolean paged = true;
    private int repeatMode = REPEAT_MODE_DEFAULT;
    /**
     * Step of the A-B button: 0 off, 1 A set, 2 A and B set.
     */
    private int repeatABCount = 0;
    CenterLayout video_root;
    int deviceSize;
    /**
     * Upper bound for setSpeed. The lower bound of 0.5 is written inline.
     */
    private float mMaxSpeed = 2.0f;
    private float mVideoAspectRatio = -1;
    /**
     * Sentence cursor, equal to the index of the playing sentence plus 2, which is its ListView
     * position plus 1 because row 0 is the header. findSentence returns values on this scale, the
     * adapter highlights index currPosition - 2, and repeat ranges are derived as currPosition - 2
     * and currPosition - 1. The start value of 1 highlights nothing.
     */
    private int currPosition = 1;
    public ImageButton mAutoScroll, mScreenToggle, mSound, mRepeate, mRepeateAB;
    private ImageButton mTranslate, mScreenRatio;
    private ImageButton mSpeedUp, mSpeedDown;
    private LinearLayout video_linearlayout;
    private boolean mVideoView = true;
    private TextView mInfoView;
    public WebView webView;
    private ImageView nextim;
    private DisplayImageOptions options;
    private RelativeLayout video_header;
    private TextView mCurrentTime, mEndTime;
    private long mDuration;
    long totalTime;
    private AudioManager mAM;
    private CommonGestures mGestures;
    private Context mContext;
    private String mFilePath;
    TextView actiontitle;
    private float densitiy;
    private Typeface type;
    private boolean screenNextBtn;
    public RelativeLayout media_Controller;
    private RelativeLayout speedOnOff;
    public RelativeLayout bottom_TextView;
    private ListView mList;
    /**
     * Single shared instance handed out by getInstance().
     */
    private final static VideoFragment instance = new VideoFragment();
    private VideoFragment context;
    /**
     * The same list object is passed to SentenceAdapter, so setSubtitle's clear and refill change
     * the adapter's data in place. Indices here equal adapter positions.
     */
    private ArrayList<Sentence> sentences = new ArrayList<Sentence>();
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private boolean mDragging;
    private boolean mShowing;
    private OnShownListener mShownListener;
    private OnHiddenListener mHiddenListener;

    public static VideoFragment getInstance() {
        return instance;
    }

    public void hideMediaController() {
        media_Controller.setVisibility(View.INVISIBLE);
    }

    public void setInstantSeeking(boolean seekWhenDragging) {
        mInstantSeeking = seekWhenDragging;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.i(AShared.getInstance().ApplicationKey, "onCreateOptionsMenu");
        inflater.inflate(R.menu.media_read, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Each study option starts a background task with the stored int "code" (0 when absent); Read
     * and Listen also notify AShared. Every item then falls through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.i(AShared.getInstance().ApplicationKey, "onPrepareOptionsMenu");
        switch (item.getItemId()) {
            case R.id.study_read:
                SyncAsyncTask syncTask = new SyncAsyncTask(getActivity(), "Read");
                syncTask.execute(pref.getInt("code", 0));
                AShared.getInstance().onReading();
                break;
            case R.id.study_listen:
                CheckSentAsyncTask checkSyncTask = new CheckSentAsyncTask(getActivity(), "");
                checkSyncTask.execute(pref.getInt("code", 0));
                AShared.getInstance().onListening();
                break;
            case R.id.study_readaloud:
                SyncAsyncTask syncTask01 = new SyncAsyncTask(getActivity(), "ReadAloud");
                syncTask01.execute(pref.getInt("code", 0));
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the layout and wires the list, pager, subtitle overlays and footer button. Playback
     * does not start here; it starts in setupPopup after onResume. The orientation is forced to
     * portrait first.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        video_linearlayout = (LinearLayout) inflater.inflate(R.layout.sample, container, false);
        mVideoView = true;
        // Fills sentences before the adapter exists, so setSubtitle skips the adapter refresh on
        // this call.
        setSubtitle();

        gestureDetector = new GestureDetector(getActivity(), new SwipeGestureDetector(getActivity()));
        mScaleDetector = new ScaleGestureDetector(getActivity(), new ScaleListener());
        //Create and set on touch listener
        gestureListener = new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                //Pass touch event to scale detector
                mScaleDetector.onTouchEvent(event);
                gestureDetector.onTouchEvent(event);
                paged = true;
                final Handler handler = new Handler();
                final Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        paged = false;
                    }
                };
                handler.postDelayed(runnable, 2000);
                return true;
            }
        };
        pref = getActivity().getSharedPreferences("Highlights", Context.MODE_PRIVATE);
        String couponType = pref.getString("couponType", "");
        // Only the "F" coupon type starts the read log task.
        if (couponType.equals("F")) {
            ReadLogAsyncTask readTask = new ReadLogAsyncTask(getActivity());
            readTask.execute(pref.getInt("code", 0));
        }
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.menu_side_logo_thumnail).showImageForEmptyUri(R.drawable.menu_side_logo_thumnail)
                .showImageOnFail(R.drawable.error).cacheInMemory(true).delayBeforeLoading(0).considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();

        mContext = getActivity();
        deviceSize = DeviceUtils.getScreenWidth(mContext);
        // filePath must contain a slash. fileName keeps everything from the last slash on, so
        // "x/y.mp4" gives "/y.mp4", which is appended to the cache path below. With no slash,
        // lastIndexOf gives -1 and substring throws.
        String filePath = pref.getString("filePath", "");
        int sub = filePath.lastIndexOf("/");
        String fileName = filePath.substring(sub, filePath.length());
        final File cacheDir = new File(getActivity().getCacheDir().getAbsolutePath() + "/" + AShared.getInstance().ApplicationKey + fileName);
        // Stores the per-file cache directory in AShared. The media path is then built from
        // AShared's directory, file name and mp3Exist.
        AShared.getInstance().setFileDir(cacheDir.getAbsolutePath());
        String mVideoPath = new File(AShared.getInstance().getFineDir(), AShared.getInstance().getFileName() + AShared.getInstance().mp3Exist).getAbsolutePath();
        mFilePath = mVideoPath;
        Log.i("mFi", mFilePath);
        // Resets speed, cursor, time and auto-scroll, so a newly created view starts from the
        // beginning. A resume without a new view keeps currentPosition, and setupPopup seeks to
        // it.
        mSpeed = (float) 1.0;
        translateKr = false;
        currentPosition = 0;
        autoScroll = true;
        currPosition = 1;
        video_root = (CenterLayout) video_linearlayout.findViewById(R.id.video_root);
        mSurface = (SurfaceView) video_linearlayout.findViewById(R.id.surface);
        holder = mSurface.getHolder();
        mSurface.setEnabled(false);
        // The callback lets surfaceChanged attach the surface to libvlc once the player exists.
        holder.addCallback(this);
        final int color = getActivity().getResources().getColor(R.color.highlights_gray_title);
        mList = (ListView) video_linearlayout.findViewById(R.id.sentence_list);
        subtitle_en = (TextViewOutline) video_linearlayout.findViewById(R.id.video_subtitle_en);
        // Both overlays use the shared subtitle font size and an outline of width 7 in the title
        // gray.
        subtitle_en.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AShared.getInstance().getSubtitleFontSize());
        subtitle_en.setStroke(true, 7, color);
        subtitle_kr = (TextViewOutline) video_linearlayout.findViewById(R.id.video_subtitle_kr);
        subtitle_kr.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AShared.getInstance().getSubtitleFontSize());
        subtitle_kr.setStroke(true, 7, color);
        View headerView = getActivity().getLayoutInflater().inflate(R.layout.video_header_discription, null);
        video_header = (RelativeLayout) headerView.findViewById(R.id.video_header_discription);
        video_header.setMinimumHeight(TOP_HEIGHT);
        media_Controller = (RelativeLayout) video_linearlayout.findViewById(R.id.mediacontroller);
        mAM = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        final TextView title = (TextView) video_header.findViewById(R.id.video_title);
        title.setText(pref.getString("title", ""));
        final TextView subTitle = (TextView) video_header.findViewById(R.id.video_subtitle);
        subTitle.setText(pref.getString("subject", ""));

        // The header is added before the adapter is set, so ListView positions are shifted by one:
        // position 0 is the header and sentence i sits at position i + 1.
        mList.addHeaderView(headerView);
        adapter = new SentenceAdapter(getActivity(), R.layout.video_sentence, sentences);
        mList.setAdapter(adapter);
        mList.smoothScrollToPositionFromTop(0, 0, 0);
        try {
            // Runs again in setupPopup, which replaces these references.
            initControllerView(media_Controller);
        } catch (Exception e) {
            e.printStackTrace();
        }

        bottom_TextView = (RelativeLayout)video_linearlayout.findViewById(R.id.bottom_text);
        // The bottom text is shown only by the landscape branches of screenMode.
        bottom_TextView.setVisibility(View.GONE);

        // Next button in the footer
        nextim = (ImageView) video_linearlayout.findViewById(R.id.next_button02);
        nextim.setTag(R.drawable.ic_btn_next_off);
        // Fades the next button from opaque to clear over 1 s, starting after 0.5 s. fillAfter
        // keeps it clear until onNextImageButton fades it back in when playback ends.
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(1000L);
        alphaAnimation.setStartOffset(500L);
        alphaAnimation.setFillAfter(true);
        nextim.startAnimation(alphaAnimation);

        // Shows a non-cancelable wait dialog and starts the sentence check 2 s (waitingTime -
        // 1000) later. The dialog is dismissed 3 s after that, 5 s in all. A project_sn that does
        // not parse as an int is caught and printed, and onListening still runs.
        nextim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int waitingTime = 3000;
                final CCAlertWait ccAlertNext = new CCAlertWait(getActivity(), getActivity().getResources().getString(R.string.toast_listen), getActivity().getResources().getString(R.string.alert_title_waiting));
                ccAlertNext.setCancelable(false);
                ccAlertNext.show();
                final Handler alertHandler = new Handler();
                final Runnable alertRunnable = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            CheckSentAsyncTask checkSyncTask = new CheckSentAsyncTask(getActivity(), "read");
                            checkSyncTask.execute(Integer.parseInt(HighlightsUtils.project_sn));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        AShared.getInstance().onListening();
                        final Handler handler = new Handler();
                        final Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                ccAlertNext.dismiss();
                            }
                        };
                        handler.postDelayed(runnable, waitingTime);
                    }
                };
                alertHandler.postDelayed(alertRunnable, waitingTime - 1000);
            }
        });
        mViewPager = (ExtendedViewPager) video_linearlayout.findViewById(R.id.view_pager);
        mViewPager.setAdapter(pagerAdapter = new TouchImageAdapter());
        mViewPager.setPagingEnabled(true);
        // ViewPager raises an offscreen limit below 1 to 1, so neighbouring pages are still kept.
        mViewPager.setOffscreenPageLimit(0);
        Handler pagerHandler = new Handler();
        // Resets the pager and list to their first item 100 ms after setup.
        Runnable pagerRunnable = new Runnable() {
            @Override
            public void run() {
                mViewPager.setCurrentItem(0);
                mList.setSelection(0);
            }
        };
        pagerHandler.postDelayed(pagerRunnable, 100);

        // Keeps the sentence list in step with pages the user turns.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Page 0 and the other pages set different touch modes (1 and 2) on the activity's
                // sliding menu.
                if (position == 0) {
                    AShared.getInstance().getBaseActivity().sm.setTouchModeAbove(1);
                } else {
                    AShared.getInstance().getBaseActivity().sm.setTouchModeAbove(2);
                }
                // A swipe (paged true) seeks to the first sentence on the new page. page_num is
                // 1-based and position is 0-based, so page_num 3 matches position 2. onItemClick
                // clears paged before setSentencePosition moves the pager, so that move does not
                // seek a second time.
                if (paged) {
                    for (int i = 0; i < sentences.size(); i++) {
                        Log.i("text01", sentences.get(i).sent_kr + ", " + sentences.get(i).sent + ", " + sentences.get(i).title);
                        if (sentences.get(i).page_num - 1 == position) {
                            int currentPos = i + 1;
                            setSentencePosition(currentPos);
                            ViewGroup.LayoutParams lp, lp1;
                            if (translateEn) {
                                lp = subtitle_en.getLayoutParams();
                                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                subtitle_en.setLayoutParams(lp);
                                subtitle_en.setText(sentences.get(i).sent);
                            } else {
                                lp1 = subtitle_en.getLayoutParams();
                                lp1.height = 0;
                                subtitle_en.setLayoutParams(lp1);
                            }
                            if (translateKr) {
                                lp = subtitle_kr.getLayoutParams();
                                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                subtitle_kr.setLayoutParams(lp);
                                subtitle_kr.setText(sentences.get(i).sent_kr);
                            } else {
                                lp1 = subtitle_kr.getLayoutParams();
                                lp1.height = 0;
                                subtitle_kr.setLayoutParams(lp1);
                            }
                            break;
                        }
                    }
                }
                paged = true;
                if (position == 0) {
                    mList.setSelection(0);
                }
            }

            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        return video_linearlayout;
    }

    public interface OnShownListener {
        public void onShown();
    }

    public interface OnHiddenListener {
        public void onHidden();
    }

    /**
     * SHOW_PROGRESS reschedules itself only while the controller shows and the bar is not being
     * dragged. setProgress returns the getPosition fraction cast to long, which is 0 before the
     * very end, so the delay 1000 - pos % 1000 comes to 1000 ms.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FADE_OUT:
                    hide();
                    break;
                case SHOW_PROGRESS:
                    long pos = setProgress();
                    if (!mDragging && mShowing) {
                        msg = obtainMessage(SHOW_PROGRESS);
                        sendMessageDelayed(msg, 1000 - (pos % 1000));
                        updatePausePlay();
                    }
                    break;
            }
        }
    };
    /**
     * Show the controller on screen. It goes away automatically
     * after the given timeout, or stays when the timeout is 0.
     */
    public void show(int timeout) {
        if (!mShowing) {
            media_Controller.setVisibility(View.VISIBLE);
            if (mPauseButton != null) {
                mPauseButton.requestFocus();
            }
            mShowing = true;
            if (mShownListener != null) {
                mShownListener.onShown();
            }
        }
        // The icon and progress are refreshed on every call, even when the controller is already
        // showing.
        updatePausePlay();
        mHandler.sendEmptyMessage(SHOW_PROGRESS);

        // A nonzero timeout replaces any pending FADE_OUT, so each call restarts the countdown.
        if (timeout != 0) {
            mHandler.removeMessages(FADE_OUT);
            mHandler.sendMessageDelayed(mHandler.obtainMessage(FADE_OUT), timeout);
        }
    }

    /**
     * Ticker thread. sync() starts a new one only when none exists or the previous one has ended.
     */
    Thread syncThread = null;
    private int drmPrev = 0;
    private int drmPercent = 100;

    /**
     * The loop runs only while isPlaying is true, so callers set isPlaying before calling;
     * onDestroyView clears it to end the loop. Each pass sleeps 100 ms and then posts message 1004
     * to handler, whose callback ignores the what code.
     */
    public void sync() {
        if (syncThread == null || syncThread.isAlive() == false) {
            syncThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    drmPrev = drmPercent;
                    while (isPlaying) {
                        try {
                            Thread.sleep(100);
                            Message msg = Message.obtain();
                            msg.what = 1004;
                            handler.sendMessage(msg);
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
     * Tick receiver. It updates the seek bar and sentence cursor only while libvlc reports
     * playing. Exceptions, such as a null libvlc before the player exists, are caught and printed.
     * Runnables posted here, as setupPopup does, run directly and bypass this callback.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            try {
                if (libvlc.isPlaying()) {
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
     * Show the controller on screen. It will go away
     * automatically after 3 seconds of inactivity.
     */
    public void show() {
        show(DEFAULT_TIME_OUT);
    }

    /**
     * Remove the controller from the screen.
     */
    public void hide() {
        // Also stops the SHOW_PROGRESS loop. The hidden listener fires only on an actual change
        // from showing to hidden.
        if (mShowing) {
            try {
                media_Controller.setVisibility(View.INVISIBLE);
                mHandler.removeMessages(SHOW_PROGRESS);
                mInfoView.setVisibility(View.INVISIBLE);
            } catch (IllegalArgumentException ex) {
            }
            mShowing = false;
            if (mHiddenListener != null) {
                mHiddenListener.onHidden();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        TCAgent.onPageEnd(getActivity(), "Let's Read");
        // ends the ticker thread
        isPlaying = false;
        if (libvlc != null) {
            if (libvlc.isPlaying()) {
                libvlc.pause();
                libvlc.destroy();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        TCAgent.onPageStart(getActivity(), "Let's Read");
        screenNextBtn = false;
        ViewGroup.LayoutParams vrlp = video_root.getLayoutParams();
        vrlp.height = ImageUtils.getScreenWidth(getActivity());
        video_root.setLayoutParams(vrlp);
        // The action bar title view is looked up through the platform's "action_bar_title" id.
        int actionBarTitleId = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
        actiontitle = (TextView) AShared.getInstance().getBaseActivity().findViewById(actionBarTitleId);
        actiontitle.setTextColor(Color.WHITE);
        actiontitle.setPadding((int) (10 * densitiy), 0, 0, 0);
        actiontitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19);
        // Dragging the list by finger turns auto-scroll off, so playback stops re-centring the
        // list. The auto-scroll button turns it back on.
        mList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        if (autoScroll) {
                            show();
                            autoScroll = false;
                            mAutoScroll.setImageResource(R.drawable.ic_auto_off);
                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                paged = false;
                // After a long press has set repeat, the next tap extends the range [reStart,
                // reEnd) to reach the tapped sentence. With reStart 2 and reEnd 3, tapping
                // position 6 (index 5) gives reEnd 6, covering indices 2 to 5. Tapping position 1
                // (index 0) instead gives reEnd 3 and reStart 0.
                if (repeat == true) {
                    if (position - 1 != reStart) {
                        if (reStart > position - 1) {
                            reEnd = reStart + 1;
                            reStart = position - 1;
                        } else {
                            reEnd = position;
                        }
                    }
                    adapter.notifyDataSetChanged();
                    repeat = false;
                } else if (repeatMode == REPEAT_MODE_DEFAULT) {
                    if (position > 0) {
                        isPlaying = true;
                        sync();
                        setSentencePosition(position);
                    }
                    if (!libvlc.isPlaying()) {
                        createPlayer(mFilePath);
                        setupControls();
                        sync();
                        setSentencePosition(position);
                        mPauseButton.setImageResource(getResources().getIdentifier("ic_stop", "drawable", mContext.getPackageName()));
                    }
                } else if (repeatMode == REPEAT_MODE_SENTENCE) {
                    // Moves the one-sentence loop to the tapped sentence: reStart becomes its
                    // index and reEnd the next index.
                    setSentencePosition(position);
                    reStart = currPosition - 2;
                    reEnd = currPosition - 1;
                    adapter.notifyDataSetChanged();
                } else if (repeatMode == REPEAT_MODE_SENTENCES) {
                    // A tap inside the range (list positions reStart + 1 to reEnd) only seeks. A
                    // tap outside seeks there and drops back to DEFAULT.
                    if (!(reStart < position && position <= reEnd)) {
                        setSentencePosition(position);
                        repeatMode = REPEAT_MODE_DEFAULT;
                        adapter.notifyDataSetChanged();
                    } else {
                        setSentencePosition(position);
                    }
                }
            }
        });
        mList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (position > 0) {
                    isPlaying = true;
                    sync();
                    // The end-marker entry cannot start a range.
                    if (!(sentences.get(position - 1).isEnd)) {
                        repeat = true;
                        currPosition = position + 1;
                        libvlc.setTime(sentences.get(position - 1).sync);
                        setScrollPosition();
                        repeatMode = REPEAT_MODE_SENTENCES;
                        reStart = position - 1;
                        reEnd = position;
                        setListViewPosition(currPosition - 1);
                        adapter.notifyDataSetChanged();
                    }
                    if (mRepeateAB != null && repeatMode == REPEAT_MODE_AB) {
                        mRepeateAB.setImageResource(R.drawable.ic_repeat_off);
                        repeatMode = REPEAT_MODE_DEFAULT;
                    }
                    repeatMode++;
                    if (repeatMode > REPEAT_MODE_SENTENCE) {
                        repeatMode = REPEAT_MODE_DEFAULT;
                        mRepeate.setImageResource(R.drawable.ic_replay_off);
                    } else {
                        mRepeate.setImageResource(R.drawable.ic_replay_on);
                    }
                    reStart = currPosition - 2;
                    reEnd = currPosition - 1;
                    adapter.notifyDataSetChanged();
                }
                return false;
            }
        });
    }

    /**
     * Register a callback to be invoked when the controller
     * is shown
     *
     * @param l The callback to be invoked
     */
    public void setOnShownListener(OnShownListener l) {
        mShownListener = l;
    }

    /**
     * Register a callback to be invoked when the controller
     * is hidden
     *
     * @param l The callback to be invoked
     */
    public void setOnHiddenListener(OnHiddenListener l) {
        mHiddenListener = l;
    }

    /**
     * Returns the playback fraction cast to long, which is 0 until the very end, or 0 when there
     * is no player or the bar is being dragged. The bar gets the fraction times 100, matching the
     * max of 100 set in setupControls, so 0.42 shows as 42. mDuration keeps the length in ms.
     */
    private long setProgress() {
        if (libvlc == null || mDragging) {
            return 0;
        }
        long position = (long) libvlc.getPosition();
        long duration = libvlc.getLength();
        if (mProgress != null) {
            if (duration > 0) {
                long pos = (long) (1000L * libvlc.getPosition());
                mProgress.setProgress((int) (libvlc.getPosition() * 100));
            }
        }
        mDuration = duration;
        return position;
    }

    /**
     * Only drags by the user seek. While playing, progress p becomes position p / 100, so 35 gives
     * 0.35, and progress 0 is ignored. When not playing, the player is recreated and then
     * positioned.
     */
    private final SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        private long startTime;

        @Override
        public void onStartTrackingTouch(SeekBar bar) {
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            if (!fromuser) {
                return;
            }
            if (libvlc.isPlaying()) {
                if (progress != 0) {
                    libvlc.setPosition((float) progress / 100);
                }
            } else {
                if (libvlc.getPosition() <= 1.0) {
                    createPlayer(mFilePath);
                    setupControls();
                    libvlc.setPosition((float) progress / 100);
                    mPauseButton.setImageResource(getResources().getIdentifier("ic_stop", "drawable", mContext.getPackageName()));
                }
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
        }
    };

    private boolean mInstantSeeking = false;

    public CommonGestures.TouchListener mTouchListener = new CommonGestures.TouchListener() {
        @Override
        public void onGestureBegin(MotionEvent e) {
            Log.i("onGestureBegin", "onGestureBegin");
            if (mVolume < 0)
                mVolume = 0;
            if (mSpeed < 0.5f)
                mSpeed = 0.5f;
            else if (mSpeed > mMaxSpeed)
                mSpeed = mMaxSpeed;
        }

        @Override
        public void onGestureEnd() {
        }

        @Override
        public void onRightSlide(float percent) {
            // Speed changes by a tenth of the slide fraction: at speed 1.0 a percent of 0.5 gives
            // 1.05, and setSpeed clamps the result to 0.5 to 2.0.
            show();
            float s = mSpeed + percent * 0.1f;
            setSpeed(s);
        }

        @Override
        public void onLeftSlide(float percent) {
            // The target volume is the current stream volume plus mMaxVolume * percent plus
            // mVolume; with a max of 15 and percent 0.2 that adds 3. setVolume clamps and displays
            // it. The pause button is hidden so the info text stands alone.
            show();
            int v = (int) (mMaxVolume * percent) + mVolume;
            int cv = getVolume();
            setVolume(cv + v);
            mPauseButton.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onSingleTap() {
            Log.i("onSingleTap", "onSingleTap");
            if (mShowing) {
                hide();
            } else if (!mShowing) {
                show();
            }
        }

        @Override
        public void onDoubleTap() {
            // A double tap acts like the screen-ratio button, switching between the ORIGIN and
            // STRETCH layouts.
            mScreenRatio.performClick();
        }

        @Override
        public void onLongPress() {
        }

        @Override
        public void onCenterSlide(float percent) {
            // Seeks back from the current time by percent times a tenth of the length, clamps the
            // result to 0..length, and leaves the player paused. With length 100000 ms, time 30000
            // and percent 0.5, the step is 5000 and the new time 25000.
            show();
            long d = libvlc.getLength();
            int s = (int) (d * percent * 0.1f);
            long p = libvlc.getTime() - s;
            if (p < 0)
                p = 0;
            else if (p > d)
                p = d;
            libvlc.pause();
            libvlc.setTime(p);
            mProgress.setProgress((int) (p * 1000 / d));
        }
    };

    /**
     * Offset that onLeftSlide adds; onGestureBegin raises it to at least 0.
     */
    private int mVolume;
    /**
     * Maximum music-stream volume, read in initControllerView.
     */
    private int mMaxVolume;
    /**
     * Mute toggle keyed on the live stream volume. Above 0, the volume is stored in the listener's
     * own field and set to 0; at 0, the stored value is written back.
     */
    private View.OnClickListener mSoundToggleListener = new View.OnClickListener() {
        int volume;

        @Override
        public void onClick(View v) {
            ImageButton ib = (ImageButton) v;
            AudioManager mAM = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
            if (mAM.getStreamVolume(AudioManager.STREAM_MUSIC) > 0) {
                volume = getVolume();
                mAM.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                ib.setImageResource(R.drawable.ic_sound_off);
            } else {
                ib.setImageResource(R.drawable.ic_sound_on);
                mAM.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
            }
        }
    };
    public int getVolume() {
        return mAM.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * Clamps to 0..mMaxVolume before writing the music stream, then shows "Volume v / max" through
     * setInfoText.
     */
    private void setVolume(int v) {
        if (v > mMaxVolume)
            v = mMaxVolume;
        else if (v < 0)
            v = 0;
        AudioManager am = mAM;
        am.setStreamVolume(AudioManager.STREAM_MUSIC, v, 0);
        setInfoText(String.format("Volume\n%d / %d", v, mMaxVolume));
        show();
    }

    /**
     * Displayed speed in the range 0.5 to 2.0. It is not the LibVLC rate; see setSpeed.
     */
    private float mSpeed;
    ScaleGestureDetector mScaleDetector;

    public float getSpeed() {
        return mSpeed;
    }

    /**
     * Maps the displayed speed onto a narrower LibVLC rate, 1 + (s - 1) / 5. Display 2.0 plays at
     * 1.2, display 0.5 at 0.9, and 1.0 stays at 1.0. libvlc must already exist, since setRate is
     * called on it directly.
     */
    public void setSpeed(float s) {
        if (s > mMaxSpeed)
            s = mMaxSpeed;
        else if (s < 0.5f)
            s = 0.5f;

        mSpeed = s;
        mSpeedView.setText(String.format("X %.1f", s));
        float ss = (s - 1) / 5;
        libvlc.setRate(1 + ss);

        show();
    }

    /**
     * Speed up and speed down step by 0.1 through setSpeed, which clamps the value and redraws the
     * label.
     */
    private View.OnClickListener mSpeedUpListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.i("Highlights", "mSpeedUpListener");
            show();
            setSpeed(getSpeed() + 0.1f);
        }
    };

    private View.OnClickListener mSpeedDownListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.i("Highlights", "mSpeedDownListener");
            show();
            setSpeed(getSpeed() - 0.1f);
        }
    };

    private View.OnClickListener mPauseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            doPauseResume();
        }
    };
    /**
     * Toggles between DEFAULT and SENTENCE. The ++ moves DEFAULT to SENTENCE and anything above
     * SENTENCE back to DEFAULT, so SENTENCES also ends at DEFAULT. AB is cleared to DEFAULT first.
     * The range is then set to the current sentence, from index currPosition - 2 up to the next
     * index.
     */
    private View.OnClickListener mRepeateListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ImageButton ib = (ImageButton) v;
            if (mRepeateAB != null && repeatMode == REPEAT_MODE_AB) {
                mRepeateAB.setImageResource(R.drawable.ic_repeat_off);
                repeatMode = REPEAT_MODE_DEFAULT;
            }
            repeatMode++;
            if (repeatMode > REPEAT_MODE_SENTENCE) {
                repeatMode = REPEAT_MODE_DEFAULT;
                ib.setImageResource(R.drawable.ic_replay_off);
            } else {
                ib.setImageResource(R.drawable.ic_replay_on);
            }
            reStart = currPosition - 2;
            reEnd = currPosition - 1;
            adapter.notifyDataSetChanged();
        }
    };
    /**
     * Turns auto-scroll back on, re-centres the current sentence and restarts the ticker.
     * doPauseResume also clicks this after restarting near the end.
     */
    private View.OnClickListener mAutoScrollListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ImageButton ib = (ImageButton) v;
            setListViewPosition(currPosition - 1);
            autoScroll = true;
            ib.setImageResource(R.drawable.ic_auto_on);
            isPlaying = true;
            sync();
        }
    };
    /**
     * Switches the video area between the full screen height with the list hidden and a square of
     * screen width with the list shown, then notifies the pager adapter.
     */
    public View.OnClickListener mScreenToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ImageButton ib = (ImageButton) v;
            if (mVideoView == true) {
                ViewGroup.LayoutParams vrlp = video_root.getLayoutParams();
                ib.setImageResource(R.drawable.ic_zoomout);
                mList.setVisibility(ListView.INVISIBLE);
                vrlp.height = ImageUtils.getScreenHeight(getActivity());
                video_root.setLayoutParams(vrlp);
                mVideoView = false;
            } else {
                ViewGroup.LayoutParams vrlp = video_root.getLayoutParams();
                ib.setImageResource(R.drawable.ic_fullshot);
                mList.setVisibility(ListView.VISIBLE);
                vrlp.height = ImageUtils.getScreenWidth(getActivity());
                video_root.setLayoutParams(vrlp);
                mVideoView = true;
            }
            pagerAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Width-to-height ratio (1.25) of the portrait video area used by screenMode.
     */
    private float rootRatio = 5f / 4f;

    /**
     * Steps screenMode from ORIGIN to STRETCH and back, then reapplies the layout for the current
     * orientation.
     */
    private View.OnClickListener mScreenRatioListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.i("Highlights", "mScreenToggleListener");
            screenMode++;
            if (screenMode > VIDEO_MODE_STRETCH) {
                screenMode = VIDEO_MODE_ORIGIN;
            }
            screenMode(getResources().getConfiguration());
        }
    };

    /**
     * Repeat range as sentence indices, with the start inclusive and the end exclusive. Passing
     * the sync of index reEnd is what triggers the jump back to reStart.
     */
    private int reStart = -1;
    private int reEnd = -1;
    /**
     * A and B points of the A-B loop, as playback times in ms.
     */
    private int reA = -1;
    private int reB = -1;
    /**
     * Set by a long press. The next tap uses it to extend the range and then clears it.
     */
    private boolean repeat = false;

    /**
     * Each press advances repeatABCount 0 -> 1 -> 2 -> 0. Step 1 records A from the current time
     * and holds the controller for an hour, step 2 records B and enters AB mode, and step 0
     * returns to DEFAULT. Presses at 12000 ms and 20500 ms make playback jump from past 20500 back
     * to 12000. Every press also cancels a sentence repeat below AB.
     */
    private View.OnClickListener mABListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mRepeate != null) {
                mRepeate.setImageResource(R.drawable.ic_replay_off);
                if (repeatMode < REPEAT_MODE_AB) {
                    mRepeate.setImageResource(R.drawable.ic_replay_off);
                    repeatMode = REPEAT_MODE_DEFAULT;
                }
            }
            repeatABCount++;
            if (repeatABCount > 2) {
                repeatABCount = 0;
            }
            ImageButton ib = (ImageButton) v;
            switch (repeatABCount) {
                case 0:
                    show();
                    repeatMode = REPEAT_MODE_DEFAULT;
                    ib.setImageResource(R.drawable.ic_repeat_off);
                    break;
                case 1:
                    show(DEFAULT_LONG_TIME_SHOW);
                    ib.setImageResource(R.drawable.ic_repeat_a);
                    reA = (int) libvlc.getTime();
                    break;
                case 2:
                    show();
                    ib.setImageResource(R.drawable.ic_repeat_ab);
                    reB = (int) libvlc.getTime();
                    repeatMode = REPEAT_MODE_AB;
                    break;
            }
        }
    };
    /**
     * Last playback time in ms seen by setScrollPosition. setupPopup seeks to it when the player
     * is recreated on resume.
     */
    private long currentPosition = 0;

    /**
     * Pager source that shows one cached page image per page, with the page count taken from the
     * last sentence's page_num.
     */
    private class TouchImageAdapter extends PagerAdapter {
        private String title = AShared.getInstance().getPref().getString("title", "");

        @Override
        public int getCount() {
            // An empty or unreadable sentence list throws inside the try. The activity then
            // switches to the library menu, a toast is shown and the count is 0.
            int page = 0;
            try {
                page = AShared.getInstance().getSentList().get(AShared.getInstance().getSentList().size() - 1).page_num;
            } catch (Exception e) {
                e.printStackTrace();
                AShared.getInstance().getBaseActivity().fragmentReplace(CCMenu.CORELIBRARY);
                Toast.makeText(getActivity(), "데이터를 불러오지 못했습니다.", Toast.LENGTH_SHORT).show();
            }
            return page;
        }

        @Override
        public int getItemPosition(Object object) {
            return Integer.parseInt(HighlightsUtils.project_page);
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            TouchImageView img = new TouchImageView(container.getContext());
            // Images are files in the app cache named by the title followed by the 1-based page
            // number, so position 0 loads page 1.
            img.setImageURI(Uri.fromFile(new File(String.format("/data/data/com.quavevik.highlights/cache/Highlights/%s/%s%d", title, title, position + 1))));
            container.addView(img, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return img;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Receives LibVLC events, once createPlayer has registered it, and size messages posted by
     * setSurfaceLayout.
     */
    private Handler myHandler = new MyHandler(this);

    @SuppressLint("HandlerLeak")
    private class MyHandler extends Handler {
        private WeakReference<VideoFragment> mOwner;

        public MyHandler(VideoFragment owner) {
            mOwner = new WeakReference<VideoFragment>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            VideoFragment player = mOwner.get();

            if (msg.what == VideoSizeChanged) {
                player.setSize(msg.arg1, msg.arg2);
                return;
            }
            Bundle b = msg.getData();
            int event = b.getInt("event");

            switch (event) {
                case EventHandler.MediaPlayerEndReached:
                    Log.d(TAG, "MediaPlayerEndReached");
                    try {
                        updatePausePlay();
                        onNextImageButton();
                        libvlc.pause();
                        break;
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
            }


        }
    }

    /**
     * Handler and runnable of the once-a-second time label loop from setupControls. releasePlayer
     * and destoryPlayer remove the runnable.
     */
    private Handler handlerSeekbar;
    private Runnable runnableSeekbar;
    String txtEndTime = "";


    /**
     * Re-centres the list only while auto-scroll is on; the overlay text is updated either way.
     */
    private void setSubtitle(int nextPosition) {
        if (autoScroll) {
            setListViewPosition(nextPosition - 1);
        }
        setSubtitleString(nextPosition);
    }

    /**
     * nextPosition is on the cursor scale: list position nextPosition - 1 is the row of sentence
     * index nextPosition - 2. That row's text is copied into the overlays, and its page_num
     * (1-based) selects the pager page. A cursor of 1 reads index -1; the exception is caught and
     * the overlays stay as they were. An overlay that is turned off is collapsed to height 0.
     */
    private void setSubtitleString(int nextPosition) {
        try {
            TextView tv = (TextView) getViewByPosition(nextPosition - 1, mList).findViewById(R.id.sentence);
            TextView tv_kr = (TextView) getViewByPosition(nextPosition - 1, mList).findViewById(R.id.sentence_kr);
            ViewGroup.LayoutParams lp, lp1;
            if (tv != null && tv_kr != null && mList.isSmoothScrollbarEnabled()) {
                mViewPager.setCurrentItem(sentences.get(nextPosition - 2).page_num - 1, false);
                if (translateEn) {
                    lp = subtitle_en.getLayoutParams();
                    lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    subtitle_en.setLayoutParams(lp);
                    subtitle_en.setText(tv.getText().toString());
                } else {
                    lp1 = subtitle_en.getLayoutParams();
                    lp1.height = 0;
                    subtitle_en.setLayoutParams(lp1);
                }
                if (translateKr) {
                    lp = subtitle_kr.getLayoutParams();
                    lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    subtitle_kr.setLayoutParams(lp);
                    subtitle_kr.setText(tv_kr.getText().toString());
                } else {
                    lp1 = subtitle_kr.getLayoutParams();
                    lp1.height = 0;
                    subtitle_kr.setLayoutParams(lp1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Smooth-scrolls to ListView position position, offset so that a row of the measured height
     * sits mid-list. A list height of 1200 and a row height of 200 give an offset of 500 px. The
     * row measured is the one at position - 1.
     */
    private void setListViewPosition(int position) {
        View v = getViewByPosition(position - 1, mList);
        if (v != null) {
            final TextView text = (TextView) v.findViewById(R.id.sentence);
            final TextView text_kr = (TextView) v.findViewById(R.id.sentence_kr);
            if (text != null && text_kr != null) {
                int height = v.getHeight();
                // A row built off-screen has not been laid out and reports height 0. Its height is
                // then estimated from both text blocks plus 56 * densitiy.
                if (height == 0) {
                    int line = text.getLineHeight() * text.getLineCount();
                    int line_kr = text_kr.getLineHeight() * text_kr.getLineCount();
                    height = line + line_kr + (int) (56 * densitiy);
                }
                if (mList.isSmoothScrollbarEnabled()) {
                    mList.smoothScrollToPositionFromTop(position, (mList.getHeight() - height) / 2, 300);
                }
            }
        } else {
            // A null row, as for position 0, scrolls to the top.
            mList.smoothScrollToPositionFromTop(0, 0, 0);
        }
    }

    /**
     * Returns the on-screen child for a visible position. Otherwise it returns a fresh, unattached
     * view from the list's adapter, which counts the header as position 0. Negative positions and
     * any exception give null.
     */
    public View getViewByPosition(int pos, ListView listView) {
        View view = null;
        if (pos > -1) {
            try {
                final int firstListItemPosition = listView.getFirstVisiblePosition();
                final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

                if (pos < firstListItemPosition || pos > lastListItemPosition) {
                    view = listView.getAdapter().getView(pos, null, listView);
                } else {
                    final int childIndex = pos - firstListItemPosition;
                    view = listView.getChildAt(childIndex);
                }
            } catch (Exception e) {
                System.out.println(e);
            }
        }
        return view;
    }


    /**
     * Runs on every tick and after each seek. It reads the time, finds the cursor, and acts by
     * mode. DEFAULT moves the highlight only when the cursor changes. The loop modes jump back
     * once playback passes the sync of index reEnd and then run again to resync. In SENTENCE with
     * reStart 4 and reEnd 5, passing sentences[5].sync seeks to sentences[4].sync.
     */
    private void setScrollPosition() {
        currentPosition = (int) libvlc.getTime();
        int nextPosition = findSentence(currentPosition);
        switch (repeatMode) {
            case REPEAT_MODE_DEFAULT:
                if (nextPosition != -1 && nextPosition != currPosition) {
                    setSubtitle(nextPosition);
                    currPosition = nextPosition;
                    adapter.notifyDataSetChanged();
                }
                break;
            case REPEAT_MODE_SENTENCE:
                // currPosition is not advanced in this mode, so the highlight stays on the looped
                // sentence.
                if (nextPosition != -1 && nextPosition != currPosition) {
                    if (currentPosition > sentences.get(reEnd).sync) {
                        libvlc.setTime(sentences.get(reStart).sync);
                        setScrollPosition();
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
            case REPEAT_MODE_SENTENCES:
                // Subtitles and scroll follow every tick in this mode, even when the cursor has
                // not changed.
                setSubtitle(nextPosition);
                if (nextPosition != -1 && nextPosition != currPosition) {
                    if (currentPosition > sentences.get(reEnd).sync) {
                        libvlc.setTime(sentences.get(reStart).sync);
                        setScrollPosition();
                    } else {
                        currPosition = nextPosition;
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
            case REPEAT_MODE_AB:
                // Once the playback time passes B it returns to A. currPosition is assigned even
                // when findSentence gives -1.
                // B set before A repeats nothing: the jump to A would pass B again at once.
                if (currentPosition > reB && reB > reA) {
                    libvlc.setTime(reA);
                    setScrollPosition();
                } else {
                    currPosition = nextPosition;
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * Finds the controller views by resource name and wires gestures, the pause button and the
     * seek bar; the other buttons get their listeners in setMediaController. The speed buttons
     * start hidden. Each call replaces the previous references.
     */
    private void initControllerView(View v) {
        mGestures = new CommonGestures(v);
        mGestures.setTouchListener(mTouchListener, true);

        mMaxVolume = mAM.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        // Video info
        mInfoView = (TextView) v.findViewById(getResources().getIdentifier(
                "video_info_text", "id", mContext.getPackageName()));

        // Whole Play / Pause button
        mPauseButton = (ImageButton) v.findViewById(getResources().getIdentifier(
                "mediacontroller_play_pause", "id", mContext.getPackageName()));
        if (mPauseButton != null) {
            mPauseButton.requestFocus();
            mPauseButton.setOnClickListener(mPauseListener);
        }

        // Speed up button
        mSpeedUp = (ImageButton) v.findViewById(getResources().getIdentifier(
                "image_speed_up", "id", mContext.getPackageName()));
        if (mSpeedUp != null) {
            mSpeedUp.setVisibility(View.INVISIBLE);
        }

        // Speed down button
        mSpeedDown = (ImageButton) v.findViewById(getResources().getIdentifier(
                "image_speed_down", "id", mContext.getPackageName()));
        if (mSpeedDown != null) {
            mSpeedDown.setVisibility(View.INVISIBLE);
        }

        // Sound On / Off button
        mSound = (ImageButton) v.findViewById(getResources().getIdentifier(
                "mediacontroller_sound", "id", mContext.getPackageName()));

        // Translator options button
        mTranslate = (ImageButton) v.findViewById(getResources().getIdentifier(
                "mediacontroller_translation", "id", mContext.getPackageName()));

        // Repeate options button
        mRepeate = (ImageButton) v.findViewById(getResources().getIdentifier(
                "mediacontroller_repeate", "id", mContext.getPackageName()));

        // A-B Repeate options button
        mRepeateAB = (ImageButton) v.findViewById(getResources().getIdentifier(
                "mediacontroller_repeate_ab", "id", mContext.getPackageName()));

        // Screen Ratio options button
        mScreenRatio = (ImageButton) v.findViewById(getResources().getIdentifier(
                "mediacontroller_screen_ratio", "id", mContext.getPackageName()));

        // Screen On / Off options button
        mScreenToggle = (ImageButton) v.findViewById(getResources().getIdentifier(
                "mediacontroller_ratio", "id", mContext.getPackageName()));

        mAutoScroll = (ImageButton) v.findViewById(getResources().getIdentifier(
                "mediacontroller_auto_scroll", "id", mContext.getPackageName()));
        if (mAutoScroll != null) {
            mAutoScroll.requestFocus();
        }

        // Seek bar
        mProgress = (SeekBar) v.findViewById(getResources().getIdentifier(
                "mediacontroller_seekbar", "id", mContext.getPackageName()));
        if (mProgress instanceof SeekBar) {
            SeekBar seeker = (SeekBar) mProgress;
            seeker.setOnSeekBarChangeListener(mSeekListener);
        }

        mEndTime = (TextView) v.findViewById(getResources().getIdentifier(
                "mediacontroller_time_total", "id", mContext.getPackageName()));

        mCurrentTime = (TextView) v.findViewById(getResources().getIdentifier(
                "mediacontroller_time_current", "id", mContext.getPackageName()));
        mSpeedView = (TextView) v.findViewById(getResources().getIdentifier(
                "playbackspeed", "id", mContext.getPackageName()));

        // File name label
        mFileName = (TextView) v.findViewById(getResources().getIdentifier("mediacontroller_file_name",
                "id", mContext.getPackageName()));
        if (mFileName != null) {
            mFileName.setText("");
        }

        // Speed controls on / off toggle
        speedOnOff = (RelativeLayout) v.findViewById(getResources().getIdentifier("mediacontroller_speed_onoff",
                    "id", mContext.getPackageName()));
        // Tapping the speed area shows or hides both speed buttons, tinting the label blue while
        // they show. speedOnOff, mSpeedUp and mSpeedDown must exist in the layout, since they are
        // used here without checks.
        speedOnOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mSpeedUp.getVisibility() == View.VISIBLE){
                    mSpeedUp.setVisibility(View.INVISIBLE);
                    mSpeedDown.setVisibility(View.INVISIBLE);
                    mSpeedView.setTextColor(Color.WHITE);
                }else{
                    mSpeedUp.setVisibility(View.VISIBLE);
                    mSpeedDown.setVisibility(View.VISIBLE);
                    mSpeedView.setTextColor(0xFF248AB2);
                }
            }
        });
    }

    private int screenMode = VIDEO_MODE_ORIGIN;

    /**
     * Sizes video_root for the orientation and the ORIGIN or STRETCH mode. With screen_sensor off,
     * the landscape layout is used whatever the orientation. Landscape hides the action bar, locks
     * the sliding menu and shows the overlays; portrait reverses these and hides the overlays.
     */
    private void screenMode(Configuration config) {
        if (screen_sensor) {
            if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    Log.i("Highlights", "ORIENTATION_LANDSCAPE");
                    AShared.getInstance().getBaseActivity().sm.setSlidingEnabled(false);
                    getActivity().getActionBar().hide();
                    ViewGroup.LayoutParams vrlp = video_root.getLayoutParams();
                    bottom_TextView.setVisibility(View.VISIBLE);
                    switch (screenMode) {
                        // ORIGIN fits mVideoAspectRatio inside the screen. On a 1920 x 1080 tablet
                        // (ratio 1.78), a ratio of 1.33 is narrower, so the width becomes 1080 *
                        // 1.33 = 1440. A wider video keeps the width and gets a smaller height.
                        case VIDEO_MODE_ORIGIN:
                            vrlp.width = ImageUtils.getScreenWidth(getActivity());
                            if (isTablet(getActivity())) {
                                vrlp.height = ImageUtils.getScreenHeight(getActivity());
                            } else {
                                vrlp.height = ImageUtils.getScreenHeight(getActivity()) - getStatusBarHeight();
                            }
                            float screenRatio = (float) vrlp.width / (float) vrlp.height;
                            Log.i(AShared.getInstance().ApplicationKey, "ORIENTATION_LANDSCAPE | ROOT RATIO : " + screenRatio + ", ORIGIN RATIO : " + mVideoAspectRatio);
                            if (mVideoAspectRatio > screenRatio) {
                                vrlp.height = (int) (vrlp.width / mVideoAspectRatio);
                            } else {
                                vrlp.width = (int) (vrlp.height * mVideoAspectRatio);
                            }
                            video_root.setLayoutParams(vrlp);
                            break;
                        case VIDEO_MODE_STRETCH:
                            vrlp.width = ImageUtils.getScreenWidth(getActivity());
                            vrlp.height = ImageUtils.getScreenHeight(getActivity()) - getStatusBarHeight();
                            video_root.setLayoutParams(vrlp);
                            break;
                    }
                    subtitle_en.setVisibility(View.VISIBLE);
                    subtitle_kr.setVisibility(View.VISIBLE);
            } else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
                Log.i("Highlights", "ORIENTATION_PORTRAIT");
                AShared.getInstance().getBaseActivity().sm.setSlidingEnabled(true);
                getActivity().getActionBar().show();
                bottom_TextView.setVisibility(View.GONE);
                Log.i("listening", getResources().getString(R.string.listening));
                ViewGroup.LayoutParams vrlp = video_root.getLayoutParams();
                switch (screenMode) {
                    // Portrait ORIGIN starts from a square of screen width and adds 300 px of
                    // height. For a ratio above 1.25 the height is width / ratio + 300, so a width
                    // of 1080 at 16:9 gives 607 + 300 = 907.
                    case VIDEO_MODE_ORIGIN:
                        vrlp.width = ImageUtils.getScreenWidth(getActivity());
                        vrlp.height = ImageUtils.getScreenWidth(getActivity());
                        Log.i(AShared.getInstance().ApplicationKey, "ORIENTATION_PORTRAIT | ROOT RATIO : " + rootRatio + ", ORIGIN RATIO : " + mVideoAspectRatio);
                        if (mVideoAspectRatio > rootRatio) {
                            vrlp.height = (int) (vrlp.width / mVideoAspectRatio) + 300;
                        } else {
                            vrlp.height = vrlp.height + 300;
                            vrlp.width = (int) (vrlp.height * mVideoAspectRatio);
                        }
                        video_root.setLayoutParams(vrlp);
                        break;
                    case VIDEO_MODE_STRETCH:
                        vrlp.width = ImageUtils.getScreenWidth(getActivity());
                        // A width of 1080 divided by 1.25 gives a height of 864.
                        vrlp.height = (int) (ImageUtils.getScreenWidth(getActivity()) / rootRatio);
                        video_root.setLayoutParams(vrlp);
                        break;
                }
                subtitle_en.setVisibility(View.INVISIBLE);
                subtitle_kr.setVisibility(View.INVISIBLE);
            }
        } else {
            AShared.getInstance().getBaseActivity().sm.setSlidingEnabled(false);
            getActivity().getActionBar().hide();
            ViewGroup.LayoutParams vrlp = video_root.getLayoutParams();
            switch (screenMode) {
                case VIDEO_MODE_ORIGIN:
                    vrlp.width = ImageUtils.getScreenWidth(getActivity());
                    if (isTablet(getActivity())) {
                        vrlp.height = ImageUtils.getScreenHeight(getActivity());
                    } else {
                        vrlp.height = ImageUtils.getScreenHeight(getActivity()) - getStatusBarHeight();
                    }
                    float screenRatio = (float) vrlp.width / (float) vrlp.height;
                    Log.i(AShared.getInstance().ApplicationKey, "ORIENTATION_LANDSCAPE | ROOT RATIO : " + screenRatio + ", ORIGIN RATIO : " + mVideoAspectRatio);
                    if (mVideoAspectRatio > screenRatio) {
                        vrlp.height = (int) (vrlp.width / mVideoAspectRatio);
                    } else {
                        vrlp.width = (int) (vrlp.height * mVideoAspectRatio);
                    }
                    video_root.setLayoutParams(vrlp);
                    break;
                case VIDEO_MODE_STRETCH:
                    vrlp.width = ImageUtils.getScreenWidth(getActivity());
                    vrlp.height = ImageUtils.getScreenHeight(getActivity()) - getStatusBarHeight();
                    video_root.setLayoutParams(vrlp);
                    break;
            }
            Log.i("vplp.height", vrlp.height+", "+vrlp.width);
            subtitle_en.setVisibility(View.VISIBLE);
            subtitle_kr.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads the platform's status_bar_height dimension, and returns 0 when the resource is not
     * found.
     */
    public int getStatusBarHeight() {

        int result = 0;

        int resourceId = getResources()

                .getIdentifier("status_bar_height", "dimen", "android");

        if (resourceId > 0) result = getResources()

                .getDimensionPixelSize(resourceId);

        return result;

    }

    /**
     * Large and xlarge screen layouts count as tablets. In landscape ORIGIN they get the full
     * height, without subtracting the status bar.
     */
    public boolean isTablet(Context context) {
        boolean isTablet = (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_XLARGE;
        boolean isTablet2 = (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_LARGE;
        return (isTablet || isTablet2);
    }

    private String mPause;

    /**
     * Pauses without freeing anything; the surface and audio output stay attached. It is used when
     * leaving while playing and at the start of createPlayer. It also stops the time label loop
     * and detaches myHandler from LibVLC events.
     */
    public void releasePlayer() {
        if (handlerSeekbar != null && runnableSeekbar != null) {
            handlerSeekbar.removeCallbacks(runnableSeekbar);
        }
        EventHandler em = EventHandler.getInstance();
        em.removeHandler(myHandler);
        if (libvlc != null) {
            libvlc.pause();
            mPause = "release";
            mVideoHeight = 0;
            mVideoWidth = 0;
        }
    }

    /**
     * Full teardown: stops playback, detaches the surface, closes the audio output and drops
     * holder, after which setSize returns early. Used from onPause when the player is not playing,
     * and from onDestroy.
     */
    public void destoryPlayer() {
        if (handlerSeekbar != null && runnableSeekbar != null) {
            handlerSeekbar.removeCallbacks(runnableSeekbar);
        }
        EventHandler em = EventHandler.getInstance();
        em.removeHandler(myHandler);
        if (libvlc != null) {
            libvlc.stop();
            libvlc.detachSurface();
            holder = null;
            libvlc.closeAout();
            mPause = "destroy";
            mVideoHeight = 0;
            mVideoWidth = 0;
        }
    }

    /**
     * Shows a message in place of the pause button and holds the controller up. After 1000 ms
     * (DEFAULT_TIME_OUT - 2000) it restores the button and starts the normal 3 s hide. If
     * something hid the info view in the meantime, the delayed step does nothing.
     */
    public void setInfoText(String s) {
        mInfoView.setText(s);
        mInfoView.setVisibility(View.VISIBLE);
        mPauseButton.setVisibility(View.INVISIBLE);
        show(360000);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mInfoView.getVisibility() == View.VISIBLE) {
                    mInfoView.setVisibility(View.INVISIBLE);
                    mPauseButton.setVisibility(View.VISIBLE);
                    show();
                }
            }
        }, DEFAULT_TIME_OUT - 2000);
    }

    /**
     * Keeps the ticker loop alive. It is separate from the player's own state, which
     * libvlc.isPlaying() reports.
     */
    private boolean isPlaying = false;

    public void eventHardwareAccelerationError() {
        // LibVLC callback. Pauses through releasePlayer and shows a toast.
        Log.e(TAG, "Error with hardware acceleration");
        this.releasePlayer();
        Toast.makeText(getActivity(), "Error with hardware acceleration", Toast.LENGTH_LONG).show();
    }

    /**
     * Returns 1 + the index of whichever comes first: the first sentence whose sync is after pos,
     * or the first end marker. It returns -1 when there is neither. With syncs 0, 3000 and 7000
     * followed by an end marker, pos 4500 stops at index 2 and returns 3, so currPosition - 2 = 1,
     * the sentence starting at 3000. Pos 9000 reaches the marker at index 3 and returns 4.
     */
    private int findSentence(long pos) {
        int index = -1;
        for (Sentence s : sentences) {
            if ((pos < s.sync || s.isEnd)) {
                index = sentences.indexOf(s) + 1;
                break;
            }
        }
        return index;
    }

    /**
     * Surface setup hook for LibVLC. Returns -1 on ICS or later or when there is no surface, and 0
     * for a zero-area size. Otherwise it applies the format (when hal is nonzero) and the buffer
     * size to the holder and returns 1.
     */
    public int configureSurface(Surface surface, int width, int height,
                                int hal) {
        Log.d(TAG, "configureSurface: width = " + width + ", height = " + height);
        if (LibVlcUtil.isICSOrLater() || surface == null) {
            return -1;
        } else if (width * height == 0) {
            return 0;
        } else {
            if (hal != 0)
                holder.setFormat(hal);
            holder.setFixedSize(width, height);
        }
        return 1;

    }
    /**
     * Defers setMediaController to the next global layout of video_root. The listener removes
     * itself first, so it runs once per registration.
     */
    public void setMediaControlListener() {
        video_root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                video_root.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                VideoFragment.this.setMediaController();
            }
        });
    }
    /**
     * With the sliding menu closed, attaches the button listeners and sets each icon from the
     * current state (screen, sound, A-B step, repeat, auto-scroll, speed), so a rebuilt controller
     * matches. With the menu open, the controller is only hidden.
     */
    public void setMediaController() {
        Log.i(AShared.getInstance().ApplicationKey, "setMediaController");
        if (!((BaseActivity) getActivity()).sm.isMenuShowing()) {
            Log.i(AShared.getInstance().ApplicationKey, "Menu Not Showing");
            Log.i(AShared.getInstance().ApplicationKey, "mWindow Not Null");
            setScreenRatioClickListener(mScreenRatioListener);
            setScreenToggleClickListener(mScreenToggleListener);
            setAutoScrollClickListener(mAutoScrollListener);
            setRepeateABClickListener(mABListener);
            setRepeateClickListener(mRepeateListener);
            setSpeedUpClickListener(mSpeedUpListener);
            setSpeedDownClickListener(mSpeedDownListener);
            setSoundClickListener(mSoundToggleListener);
            AudioManager mAM = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
            if (mScreenToggle != null) {
                // screenNextBtn records whether the requested orientation is anything other than
                // sensor-landscape.
                if (getActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
                    mScreenToggle.setImageResource(R.drawable.ic_fullshot);
                    screenNextBtn = true;
                } else {
                    screenNextBtn = false;
                    mScreenToggle.setImageResource(R.drawable.ic_zoomout);
                }
            }
            if (mSound != null) {
                if (mAM.getStreamVolume(AudioManager.STREAM_MUSIC) > 0) {
                    mSound.setImageResource(R.drawable.ic_sound_on);
                } else {
                    mSound.setImageResource(R.drawable.ic_sound_off);
                }
            }
            if (mRepeateAB != null) {
                switch (repeatABCount) {
                    case 0:
                        mRepeateAB.setImageResource(R.drawable.ic_repeat_off);
                        break;
                    case 1:
                        mRepeateAB.setImageResource(R.drawable.ic_repeat_a);
                        break;
                    case 2:
                        mRepeateAB.setImageResource(R.drawable.ic_repeat_ab);
                        break;
                }
            }
            if (mRepeate != null) {
                if (repeatMode == REPEAT_MODE_DEFAULT) {
                    mRepeate.setImageResource(R.drawable.ic_replay_off);
                } else {
                    mRepeate.setImageResource(R.drawable.ic_replay_on);
                }
            }
            if (mAutoScroll != null) {
                if (autoScroll) {
                    mAutoScroll.setImageResource(R.drawable.ic_auto_on);
                } else {
                    mAutoScroll.setImageResource(R.drawable.ic_auto_off);
                }
            }
            if (mSpeedView != null) {
                mSpeedView.setText(String.format("X %.1f", getSpeed()));
            }
        } else {
            Log.i(AShared.getInstance().ApplicationKey, "Menu Showing");
            media_Controller.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Runs at end of media. Unless the "free" preference equals "free", it saves progress with the
     * last sentence's page_num as both page arguments. It then fades the next button in from 0.2
     * to full opacity over 0.5 s, and fillAfter keeps it visible. An empty sentence list throws
     * here, and MyHandler catches it.
     */
    private void onNextImageButton() {
        if (!pref.getString("free", "").equals("free")) {
            ReadSaveAsyncTask readTask = new ReadSaveAsyncTask(getActivity());
            readTask.execute(
                    String.valueOf(AShared.getInstance().getSentList().get(AShared.getInstance().getSentList().size() - 1).page_num),
                    String.valueOf(AShared.getInstance().getSentList().get(AShared.getInstance().getSentList().size() - 1).page_num),
                    "last_page_proc",
                    HighlightsUtils.project_sn);
        }
        nextim.setImageResource(R.drawable.ic_btn_next_on);
        nextim.setTag(R.drawable.ic_btn_next_on);
        nextim.setVisibility(View.VISIBLE);
        nextim.setFocusable(false);
        final AlphaAnimation alphaAnimation = new AlphaAnimation(0.2f, 1.0f);
        alphaAnimation.setDuration(500L);
        alphaAnimation.setFillAfter(true);
        nextim.startAnimation(alphaAnimation);
    }

    /**
     * Same progress save as onNextImageButton, without touching the button.
     */
    private void onNextImageButton01() {
        if (!pref.getString("free", "").equals("free")) {
            ReadSaveAsyncTask readTask = new ReadSaveAsyncTask(getActivity());
            readTask.execute(
                    String.valueOf(AShared.getInstance().getSentList().get(AShared.getInstance().getSentList().size() - 1).page_num),
                    String.valueOf(AShared.getInstance().getSentList().get(AShared.getInstance().getSentList().size() - 1).page_num),
                    "last_page_proc",
                    HighlightsUtils.project_sn);
        }
    }

    /**
     * Pausing holds the controller for an hour and hides the next button. Resuming within the last
     * 10 s rebuilds the player from the start, restarts the ticker and clicks auto-scroll to
     * re-centre; otherwise playback simply continues. With a length of 60000 ms, time 52000
     * restarts and time 40000 resumes. libvlc must already exist.
     */
    private void doPauseResume() {
        if (libvlc.isPlaying()) {
            libvlc.pause();
            show(DEFAULT_LONG_TIME_SHOW);
            nextim.setVisibility(View.GONE);

        } else {
            if (libvlc.getTime() >= libvlc.getLength() - 10000) {
                createPlayer(mFilePath);
                sync();
                setupControls();
                mAutoScroll.performClick();
            } else {
                libvlc.play();
            }
            show(3000);
        }

        updatePausePlay();
    }

    /**
     * Shows the stop icon while playing and the play icon otherwise. An exception, such as libvlc
     * still being null, leaves the icon unchanged.
     */
    private void updatePausePlay() {
        if (mPauseButton != null) {
            try {
                if (libvlc.isPlaying()) {
                    mPauseButton.setImageResource(getResources().getIdentifier("ic_stop", "drawable", mContext.getPackageName()));
                } else {
                    mPauseButton.setImageResource(getResources().getIdentifier("ic_play", "drawable", mContext.getPackageName()));
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Each listener setter skips a button that was not found in the layout.
     */
    public void setScreenToggleClickListener(View.OnClickListener l) {
        if (mScreenToggle != null)
            mScreenToggle.setOnClickListener(l);
    }
    public void setScreenRatioClickListener(View.OnClickListener l) {
        if (mScreenRatio != null)
            mScreenRatio.setOnClickListener(l);
    }
    public void setRepeateABClickListener(View.OnClickListener l) {
        if (mRepeateAB != null)
            mRepeateAB.setOnClickListener(l);
    }
    public void setRepeateClickListener(View.OnClickListener l) {
        if (mRepeate != null)
            mRepeate.setOnClickListener(l);
    }
    public void setSpeedUpClickListener(View.OnClickListener l) {
        if (mSpeedUp != null)
            mSpeedUp.setOnClickListener(l);
    }
    public void setSpeedDownClickListener(View.OnClickListener l) {
        if (mSpeedDown != null)
            mSpeedDown.setOnClickListener(l);
    }

    public void setAutoScrollClickListener(View.OnClickListener l) {
        if (mAutoScroll != null)
            mAutoScroll.setOnClickListener(l);
    }
    public void setSoundClickListener(View.OnClickListener l) {
        if (mSound != null)
            mSound.setOnClickListener(l);
    }

    /**
     * Stores the sentence cursor currPosition, not a playback time, under the file name key, as
     * the int that the shadowing screen reads under the same key.
     */
    public void saveCurrentPosition() {
        SharedPreferences.Editor editor = AShared.getInstance().getPref().edit();
        editor.putInt(AShared.getInstance().getFileName(), currPosition);
        editor.commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        setupPopup();
    }

    @Override
    public void onPause() {
        super.onPause();
        saveCurrentPosition();
        if(libvlc != null){
            if(!libvlc.isPlaying())
                destoryPlayer();
            else
                releasePlayer();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destoryPlayer();
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceholder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height) {
        if (libvlc != null)
            libvlc.attachSurface(surfaceholder.getSurface(), this);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceholder) {
    }

    private int mVideoHeight;
    private int mVideoWidth;

    @Override
    public void setSurfaceSize(int width, int height, int visible_width, int visible_height, int sar_num, int sar_den) {
    }

    /**
     * Fits the video into the window while keeping its aspect ratio. The decor size is swapped
     * when it disagrees with the orientation. A 1080 x 1920 portrait window and a 1280 x 720 video
     * (ratio 1.78) give a width of 1080 and a height of 1080 / 1.78 = 607. The buffer takes the
     * video's own size and the view the fitted size. An area of 1 or less, or a missing holder or
     * surface, only records the values.
     */
    private void setSize(int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;
        if (mVideoWidth * mVideoHeight <= 1 || holder == null || mSurface == null)
            return;

        // get screen size
        int w = getActivity().getWindow().getDecorView().getWidth();
        int h = getActivity().getWindow().getDecorView().getHeight();
        boolean isPortrait = getActivity().getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT;

        if (w > h && isPortrait || w < h && !isPortrait) {
            int i = w;
            w = h;
            h = i;
        }

        float videoAR = (float) mVideoWidth / (float) mVideoHeight;
        float screenAR = (float) w / (float) h;

        if (screenAR < videoAR)
            h = (int) (w / videoAR);
        else
            w = (int) (h * videoAR);

        // force surface buffer size
        holder.setFixedSize(mVideoWidth, mVideoHeight);
        // set display size
        ViewGroup.LayoutParams lp = mSurface.getLayoutParams();
        lp.width = w;
        lp.height = h;
        mSurface.setLayoutParams(lp);
        mSurface.invalidate();
    }

    /**
     * Size callback from LibVLC. It posts the size to myHandler, so setSize runs on that handler's
     * thread.
     */
    public void setSurfaceLayout(int width, int height, int visible_width,
                                 int visible_height, int sar_num, int sar_den) {
        Message msg = Message.obtain(myHandler, VideoSizeChanged, width, height);
        msg.sendToTarget();
    }

    /**
     * Releases the previous player, then configures the shared LibVLC instance (full hardware
     * acceleration, OpenSL ES audio, RV32 chroma) and restarts it. It then registers myHandler for
     * events, replaces the media list with the single path and plays index 0. Any exception ends
     * in a toast.
     */
    private void createPlayer(String media) {
        releasePlayer();
        try {
            // throws on a null path, handled below
            media.length();
            // Create a new media player
            libvlc = LibVLC.getInstance();
            libvlc.setHardwareAcceleration(LibVLC.HW_ACCELERATION_FULL);
            libvlc.eventVideoPlayerActivityCreated(true);
            libvlc.setSubtitlesEncoding("");
            libvlc.setAout(LibVLC.AOUT_OPENSLES);
            libvlc.setChroma("RV32");
            libvlc.setVerboseMode(true);
            LibVLC.restart(getActivity());
            EventHandler.getInstance().addHandler(myHandler);
            MediaList list = libvlc.getMediaList();
            list.clear();
            list.add(new Media(libvlc, LibVLC.PathToURI(media)), false);
            libvlc.playIndex(0);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                Toast.makeText(getActivity(), "Error creating player!", Toast.LENGTH_LONG).show();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Shows a non-cancelable wait dialog. 2 s later, on the ticker handler, it rebuilds the
     * controller, creates the player, starts the ticker and seeks to currentPosition. The
     * controller is marked as showing and fades out after 1 s.
     */
    private void setupPopup() {
        final CCAlertWait ccAlertWiat = new CCAlertWait(getActivity(), "Let's Read Practice", getActivity().getResources().getString(R.string.alert_message_content_listening));
        ccAlertWiat.setCancelable(false);
        ccAlertWiat.show();
        final Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                ccAlertWiat.dismiss();
                try {
                    initControllerView(media_Controller);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (!((BaseActivity) getActivity()).sm.isMenuShowing()) {
                        setMediaControlListener();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    createPlayer(mFilePath);
                    libvlc.playIndex(currPosition);
                    setupControls();
                    mPauseButton.setImageResource(getResources().getIdentifier("ic_stop", "drawable", mContext.getPackageName()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // isPlaying must be true before sync(), or the ticker exits at once.
                isPlaying = true;
                mShowing = true;
                mHandler.removeMessages(FADE_OUT);
                mHandler.sendMessageDelayed(mHandler.obtainMessage(FADE_OUT), 1000);
                sync();
                mList.setFocusable(true);
                libvlc.setTime(currentPosition);
                // The sentence cursor is restored only when currentPosition is after 0 and before
                // the last sentence's sync; otherwise the list returns to the top.
                if (currentPosition > 0 && adapter.sentences.get(adapter.sentences.size() - 1).sync > currentPosition) {
                    try {
                        int nextPosition = findSentence(currentPosition);
                        setListViewPosition(nextPosition - 1);
                        currPosition = nextPosition;
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    mList.smoothScrollToPositionFromTop(0, 0, 0);
                }
            }
        };
        this.handler.postDelayed(runnable, 2000);
    }
    /**
     * After 2 s, reads the length and shows it as mm:ss, so 185000 ms gives 03:05. It also sets
     * the bar max to 100 to match the fraction-times-100 progress. It then starts a loop that
     * relabels the current time each second until releasePlayer or destoryPlayer removes it.
     */
    private void setupControls() {
        // Get media duration
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (libvlc != null) {
                    int duration = (int) libvlc.getLength();
                    // Format time.
                    int minutes = (duration / (1000 * 60));
                    int seconds = (duration / 1000) % 60;
                    txtEndTime = String.format("%02d:%02d", minutes, seconds);
                    mEndTime.setText(txtEndTime);
                    mProgress.setMax(100);
                }

            }
        }, 2000);
        // Update the current time label every second.
        handlerSeekbar = new Handler();
        runnableSeekbar = new Runnable() {
            @Override
            public void run() {
                if (libvlc != null) {
                    long curTime = libvlc.getTime();
                    // Format time.
                    int minutes = (int) ((curTime / (1000 * 60)));
                    int seconds = (int) ((curTime / 1000) % 60);
                    String time = String.format("%02d:%02d", minutes, seconds);
                    mCurrentTime.setText(time);
                }
                handlerSeekbar.postDelayed(runnableSeekbar, 1000);
            }
        };
        runnableSeekbar.run();
    }

    /**
     * Refills sentences from AShared's list and refreshes the adapter if there is one; the adapter
     * holds this same list object.
     */
    public void setSubtitle() {
        sentences.clear();
        for (Sentence s : AShared.getInstance().getSentList()) {
            sentences.add(s);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Row source for the sentence list. It highlights index currPosition - 2, mirrors that row
     * into the subtitle overlays, and marks rows inside a repeat range.
     */
    private class SentenceAdapter extends ArrayAdapter<Sentence> {
        private ArrayList<Sentence> sentences;
        private LayoutInflater mInflater;

        public SentenceAdapter(Context context, int textViewResourceId, ArrayList<Sentence> sentences) {
            super(context, textViewResourceId, sentences);
            this.sentences = sentences;
            mInflater = (LayoutInflater) context.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
        }


        @Override
        public int getCount() {
            // Shows one row fewer than the list holds, leaving out the last entry. An empty list
            // gives 0.
            return sentences != null && (sentences.size() - 1) >= 0 ? sentences.size() - 1 : 0;
        }

        @Override
        public View getView(final int position, View v, ViewGroup view) {
            Sentence sentence = sentences.get(position);
            // An end-marker entry gets no view.
            if (sentence.isEnd) {
                v = null;
            } else {
                if (v == null) {
                    v = mInflater.inflate(R.layout.video_sentence, null);
                    RelativeLayout back = (RelativeLayout) v.findViewById(R.id.sentence_layout);
                    TextView tv = (TextView) v.findViewById(R.id.sentence);
                    TextView tv_kr = (TextView) v.findViewById(R.id.sentence_kr);
                    back.setTag(position);
                }
                if (sentence != null) {
                    RelativeLayout back = (RelativeLayout) v.findViewById(R.id.sentence_layout);
                    TextView tv = (TextView) v.findViewById(R.id.sentence);
                    TextView tv_kr = (TextView) v.findViewById(R.id.sentence_kr);
                    ImageButton ib = (ImageButton) v.findViewById(R.id.sentence_mark);
                    if (back != null) {
                        back.setTag(position);
                    }
                    if (tv != null) {
                        // The highlighted row also writes its text into the overlays, so each time
                        // that row is redrawn the subtitles are updated too.
                        if (position == currPosition - 2) {
                            ViewGroup.LayoutParams lp, lp1;
                            if (translateEn) {
                                lp = tv.getLayoutParams();
                                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                tv.setLayoutParams(lp);
                                tv.setVisibility(TextView.VISIBLE);
                                tv.setText(sentence.sent);
                                tv_kr.setText(sentence.sent_kr);
                                tv.setTextColor(0xFF248AB2);
                            } else {
                                tv.setText("");
                                lp1 = tv.getLayoutParams();
                                lp1.height = 0;
                                tv.setLayoutParams(lp1);
                                tv.setVisibility(TextView.INVISIBLE);
                            }
                            if (translateEn) {
                                lp = subtitle_en.getLayoutParams();
                                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                subtitle_en.setLayoutParams(lp);
                                subtitle_en.setText(tv.getText().toString());
                            } else {
                                lp1 = subtitle_en.getLayoutParams();
                                lp1.height = 0;
                                subtitle_en.setLayoutParams(lp1);
                            }
                            if (translateKr) {
                                lp = subtitle_kr.getLayoutParams();
                                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                subtitle_kr.setLayoutParams(lp);
                                subtitle_kr.setText(tv_kr.getText().toString());
                            } else {
                                lp1 = subtitle_kr.getLayoutParams();
                                lp1.height = 0;
                                subtitle_kr.setLayoutParams(lp1);
                            }
                        } else {
                            if (translateEn) {
                                ViewGroup.LayoutParams lp = tv.getLayoutParams();
                                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                                tv.setLayoutParams(lp);
                                tv.setVisibility(TextView.VISIBLE);
                                tv.setText(sentence.sent);
                                tv_kr.setText(sentence.sent_kr);
                                tv.setTextColor(0xFF808285);
                            } else {
                                tv.setText("");
                                tv_kr.setText("");
                                ViewGroup.LayoutParams lp = tv.getLayoutParams();
                                lp.height = 0;
                                tv.setLayoutParams(lp);
                                tv.setVisibility(TextView.INVISIBLE);
                            }
                        }
                    }

                    // The second-language line shows only when translateKr is on and the text is
                    // non-empty; otherwise it collapses to height 0. The current row uses dark
                    // text and the others gray.
                    if (sentence.sent_kr != null && !sentence.sent_kr.equals("") && tv_kr != null) {
                        if (translateKr) {
                            ViewGroup.LayoutParams lp = tv_kr.getLayoutParams();
                            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            tv_kr.setLayoutParams(lp);
                            tv_kr.setVisibility(TextView.VISIBLE);
                            tv_kr.setText(sentence.sent_kr);
                            if (position == currPosition - 2) {
                                tv_kr.setTextColor(0xFF231F20);
                            } else {
                                tv_kr.setTextColor(0xFF808285);
                            }
                        } else {
                            ViewGroup.LayoutParams lp = tv_kr.getLayoutParams();
                            lp.height = 0;
                            tv_kr.setLayoutParams(lp);
                            tv_kr.setVisibility(TextView.INVISIBLE);
                        }
                    } else {
                        ViewGroup.LayoutParams lp = tv_kr.getLayoutParams();
                        lp.height = 0;
                        tv_kr.setLayoutParams(lp);
                        tv_kr.setVisibility(TextView.INVISIBLE);
                    }
                    if (ib != null) {
                        // The marker is non-focusable so row clicks still reach the list. It shows
                        // for reStart <= position < reEnd in any mode from SENTENCE up.
                        ib.setFocusable(false);
                        if (repeatMode >= REPEAT_MODE_SENTENCE) {
                            if (reStart <= position && position < reEnd) {
                                ib.setVisibility(View.VISIBLE);
                            } else {
                                ib.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            ib.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }
            return v;
        }

    }

    /**
     * Takes a ListView position, so position must be at least 1 (sentence index position - 1), and
     * does nothing for the end marker. It sets the cursor to position + 1 and centres the row now.
     * It centres it again after 450 ms, once the 300 ms scroll has had time to finish. It switches
     * the pager page without animation if needed, seeks to the sentence's sync and resyncs.
     */
    private void setSentencePosition(int position) {
        if (!sentences.get(position - 1).isEnd) {
            currPosition = position + 1;
            setListViewPosition(currPosition - 1);
            Handler handler = new Handler();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    setListViewPosition(currPosition - 1);
                }
            };
            handler.postDelayed(runnable, 450);
            if (mViewPager.getCurrentItem() != sentences.get(position - 1).page_num - 1) {
                mViewPager.setCurrentItem(sentences.get(position - 1).page_num - 1, false);
            }
            libvlc.setTime(sentences.get(position - 1).sync);
            libvlc.playIndex((int) libvlc.getTime());
            setScrollPosition();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Pager source that renders each page as an SVG in a WebView. The page count is the
     * second-to-last sentence's page_num plus 1. POSITION_NONE makes each notifyDataSetChanged
     * recreate the pages.
     */
    private class MyPagerAdapter extends PagerAdapter {

        Context mContext;
        LayoutInflater mInflater;
        private String title = AShared.getInstance().getPref().getString("title", "");

        public MyPagerAdapter(Context c) {
            mContext = c;
            mInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return AShared.getInstance().getSentList().get(AShared.getInstance().getSentList().size() - 2).page_num + 1;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            RelativeLayout subLayout = new RelativeLayout(mContext);
            RelativeLayout subLayout01 = new RelativeLayout(mContext);
            final RelativeLayout.LayoutParams paramsView = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            final RelativeLayout.LayoutParams params;
            // A deviceSize above 720, or the full-screen video mode, uses the full width;
            // otherwise normal mode gets a fixed 540 px column. Each page built replaces webView,
            // and page touches go through gestureListener.
            if (deviceSize > 720) {
                params = new RelativeLayout.LayoutParams
                        (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            } else if (mVideoView) {
                params = new RelativeLayout.LayoutParams
                        (540, ViewGroup.LayoutParams.MATCH_PARENT);
            } else {
                params = new RelativeLayout.LayoutParams
                        (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            subLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            subLayout01.setLayoutParams(paramsView);
            subLayout.setBackgroundColor(Color.WHITE);
            subLayout.setLayoutParams(params);
            webView = new WebView(mContext);
            View view = new View(mContext);
            // The page URL is built from the title and the 1-based page number. JavaScript is off
            // and zoom is allowed.
            String svgUrl = String.format("http://content.example/content/Highlights_Content/%s/SVG_Content/%d.svg", title, position + 1);
            Log.i("svgUrl", svgUrl);
            WebSettings set = webView.getSettings();
            set.setJavaScriptEnabled(false);
            set.setSupportZoom(true);
            webView.loadUrl(svgUrl);
            webView.setLayoutParams(params);
            view.setLayoutParams(paramsView);
            subLayout.addView(webView);
            webView.setOnTouchListener(gestureListener);
            ((ViewPager) container).addView(subLayout, 0);

            return subLayout;
        }

        @Override
        public void destroyItem(ViewGroup view, int position, Object object) {
            view.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View v, Object o) {
            return v == o;
        }

    }

}
