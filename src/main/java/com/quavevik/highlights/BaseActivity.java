/*
 * Runs the app's screens inside one activity with a left sliding menu. Most screen changes go
 * through fragmentReplace, which closes the menu, waits 400 ms and then asks getFragment for the
 * fragment to put in the main container. getFragment picks or reuses the fragment for a CCMenu
 * value, sets the action bar title and requested orientation, and updates the screen history in
 * currMenu, prevMenu and threeMenu. The back key and the action-bar home button read that history
 * to return to an earlier screen, go back to the last library screen, or ask to quit. State shared
 * with other code lives in the AShared singleton, including the clickable flag that stops repeated
 * home taps and the soft-keyboard flag.
 */
package com.quavevik.highlights;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.MenuItem;
import com.quavevik.ccmodel.AShared;
import com.quavevik.ccmodel.CCMenu;
import com.quavevik.component.DictationThread;
import com.quavevik.component.MyLevelModifyAsyncTask;
import com.quavevik.effect.ImageUtils;
import com.quavevik.highlights.fragments.AgreementFragment;
import com.quavevik.highlights.fragments.CoreReadingFragment;
import com.quavevik.highlights.fragments.Dictation;
import com.quavevik.highlights.fragments.DictationResult;
import com.quavevik.highlights.fragments.DownloadFragment;
import com.quavevik.highlights.fragments.ExtensiveCategoryListFragment;
import com.quavevik.highlights.fragments.ExtensiveReadingFragment;
import com.quavevik.highlights.fragments.FindIDFragment;
import com.quavevik.highlights.fragments.FindPWFragment;
import com.quavevik.highlights.fragments.FindPwSaveFragment;
import com.quavevik.highlights.fragments.FreeLibraryFragment;
import com.quavevik.highlights.fragments.IntensiveReadingFragment;
import com.quavevik.highlights.fragments.LoginFragment;
import com.quavevik.highlights.fragments.MenuFragment;
import com.quavevik.highlights.fragments.MyLibraryFragment;
import com.quavevik.highlights.fragments.MyPageFragment;
import com.quavevik.highlights.fragments.Notice;
import com.quavevik.highlights.fragments.PaymentFragment;
import com.quavevik.highlights.fragments.PaymentListFragment;
import com.quavevik.highlights.fragments.ReadingInterestFragment;
import com.quavevik.highlights.fragments.RecordingFragment;
import com.quavevik.highlights.fragments.RecordingHearingFragment;
import com.quavevik.highlights.fragments.RegisterChangeFragment;
import com.quavevik.highlights.fragments.RegisterFragment;
import com.quavevik.highlights.fragments.SentenceFragment;
import com.quavevik.highlights.fragments.Settings;
import com.quavevik.highlights.fragments.SettingsGuide;
import com.quavevik.highlights.fragments.SettingsVersionCheck;
import com.quavevik.highlights.fragments.SettingsVideo;
import com.quavevik.highlights.fragments.ShadowingFragment;
import com.quavevik.highlights.fragments.ShadowingResult;
import com.quavevik.highlights.fragments.Unscramble;
import com.quavevik.highlights.fragments.VideoFragment;
import com.quavevik.util.HighlightsUtils;
import com.quavevik.widget.CCAlertPicker;
import com.quavevik.widget.CCAlertTwo;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.nhaarman.listviewanimations.ArrayAdapter;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BaseActivity extends SlidingFragmentActivity implements
		ActionBar.OnNavigationListener {
	/**
	 * Used only by the sliding-menu listener logs; the other logs in this class pass the literal
	 * "Highlights".
	 */
	private static final String TAG = "Highligths";
	public SlidingMenu sm;
	public float density;
	protected int screenWidth;
	/**
	 * The 500 default is replaced in onCreate by the shorter screen side minus a 60 dp icon strip.
	 */
	public int slidingMenuWidth = 500;
	/**
	 * Filled from the "memberLevel" preference on each getFragment call and "none" when unset;
	 * shown in the core library title and passed to the level picker.
	 */
	String userLevel = "";
	/**
	 * The screen shown now; getFragment sets it after it has used the old value to update
	 * prevMenu.
	 */
	public CCMenu currMenu = CCMenu.CORELIBRARY;
	/**
	 * The last library screen chosen (core, intensive, extensive, my library, download, free,
	 * recording); threeFragment returns to it.
	 */
	private CCMenu threeMenu = CCMenu.CORELIBRARY;
	/**
	 * The last screen that was not one of the ten detail screens (video setting, guide, version,
	 * interest, agreement, my page, find ID, find password, payment, payment list), so back from a
	 * detail screen lands on the screen that opened it.
	 */
	private CCMenu prevMenu = CCMenu.CORELIBRARY;
	/**
	 * Menu list in the behind view; created or recovered in onCreate and later used for its window
	 * token and adapter.
	 */
	protected MenuFragment mFrag;
	/**
	 * The fragment that getFragment returned most recently; the back key casts it to VideoFragment
	 * while READING is shown.
	 */
	public SherlockFragment currFragment = null;
	/**
	 * allLibrary, reading, readaloud, mylibrary, download, recording and interest are built once
	 * and reused on later switches, while the other screens get a new instance each time.
	 */
	public CoreReadingFragment allLibrary = null;
	private VideoFragment reading = null;
	private Dictation dic = null;
	private SentenceFragment readaloud = null;
	private ExtensiveReadingFragment extensive = null;
	private MyLibraryFragment mylibrary = null;
	private DownloadFragment download = null;
	private RecordingFragment recording = null;
	private Dictation dictation = null;
	private ReadingInterestFragment interest = null;
	/**
	 * Grade index for the core library title: 0 shows the member level, and 1 to 6 add G1 to G6.
	 */
	public int currentItem = 0;
	/**
	 * Set to "extensiveMenu" when the extensive list is built; the back key and home button check
	 * and reset the field of the same name on AShared.
	 */
	private String extensiveMenu = "basic";

	private CCAlertTwo ccAlertTwo;
	private CCAlertPicker ccAlertPicker;

	/**
	 * Also passes the index on to the core library fragment once it exists; the title changes only
	 * on the next getFragment call for CORELIBRARY.
	 */
	public void setCurrentItem(int i) {
		currentItem = i;
		if (allLibrary != null) {
			allLibrary.setLevel(currentItem);
		}
	}

	/**
	 * Positions 0, 1 and 2 follow the order of ListeningAdapter's labels: Listening, Unscramble,
	 * Dictation. Choosing the screen already shown does nothing. Returns false in every case.
	 */
	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		Log.i("Highlights", "onNavigationItemSelected");
		switch (itemPosition) {
		case 0:
			if (this.currMenu != CCMenu.LISTENING) {
				fragmentReplace(CCMenu.LISTENING);
			}

			break;
		case 1:
			if (this.currMenu != CCMenu.UNSCRAMBLE) {
				fragmentReplace(CCMenu.UNSCRAMBLE);
			}

			break;
		case 2:
			if (this.currMenu != CCMenu.DICTATION) {
				// When logged in (ID is not "none"), this branch shows the progress spinner and
				// starts DictationThread with "GET" on a background thread instead of calling
				// fragmentReplace itself; getFragment hides the spinner again on the next switch.
				if (!AShared.getInstance().getPref()
						.getString("ID", "none").equals("none")) {
					this.setProgressBarIndeterminateVisibility(true);
					ExecutorService executor = Executors.newFixedThreadPool(5);
					executor.execute(new DictationThread("GET"));
					// shutdown lets the one queued task run to the end and then lets the pool's
					// threads stop.
					executor.shutdown();
				} else {
					fragmentReplace(CCMenu.DICTATION);
				}
			}

			break;

		default:
			break;
		}

		return false;
	}

	/**
	 * Three fixed labels shown as TextViews; a recycled convertView keeps the padding and
	 * background it got when it was first inflated.
	 */
	protected class ListeningAdapter extends ArrayAdapter<String> {

		Context mContext = null;

		public ListeningAdapter(Context context) {
			mContext = context;
			addAll(new String[] { "Listening", "Unscramble", "Dictation" });
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv = (TextView) convertView;
			// New rows get left padding of 10 dp turned into pixels with the activity's density
			// (for example 10 × 3.0 = 30 px) and a green background. The black text color is
			// overwritten with white below for every row.
			if (tv == null) {
				tv = (TextView) LayoutInflater.from(mContext).inflate(
						android.R.layout.simple_list_item_1, parent, false);

				tv.setTextColor(Color.BLACK);
				tv.setPadding((int) (10 * density), 0, 0, 0);
				tv.setBackgroundColor(0xff2ab081);
			}
			if (tv != null) {
				tv.setText(getItem(position));
				tv.setTextColor(Color.WHITE);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
			}

			return tv;
		}
	}

	private ListeningAdapter mListeningAdapter = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Must come before super.onCreate sets up the window; it enables the indeterminate
		// progress spinner that onNavigationItemSelected and getFragment switch on and off.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);

		// Registers this activity in AShared so getFragment and other code can reach it through
		// getBaseActivity.
		AShared.getInstance().setBaseActivity(this);
		density = this.getResources().getDisplayMetrics().density;
		AShared.getInstance().setDensity(density);

		// Looks up the platform action bar title view by its system id to make the title white.
		// The id can be 0 and the view can be null, so both are checked.
		int titleId = Resources.getSystem().getIdentifier("action_bar_title",
				"id", "android");

		if (titleId > 0) {
			TextView title = (TextView) findViewById(titleId);
			if (title != null) {
				title.setTextColor(Color.WHITE);
			}
		}

		setBehindContentView(R.layout.fragment_menu);

		// On a fresh start a new MenuFragment is added. After recreation the fragment manager has
		// already restored it, so it is found by id instead of adding a second one.
		if (savedInstanceState == null) {
			FragmentTransaction t = this.getSupportFragmentManager()
					.beginTransaction();
			mFrag = new MenuFragment();
			t.replace(R.id.menu_fragment, mFrag);
			t.commit();
		} else {
			mFrag = (MenuFragment) this.getSupportFragmentManager()
					.findFragmentById(R.id.menu_fragment);
		}

		int width = ImageUtils.getScreenWidth(this);
		int height = ImageUtils.getScreenHeight(this);

		// Example: a 1080 × 1920 screen with density 3 gives 1080 here, an icon strip of 180 px,
		// and a menu 900 px wide.
		slidingMenuWidth = width < height ? width : height;

		int iconLayoutWidth = (int) (60 * density);

		Log.i("Highlights",
				String.format("Sliding Menu Width : %d / %d", slidingMenuWidth,
						iconLayoutWidth));
		slidingMenuWidth = slidingMenuWidth - iconLayoutWidth;
		// AShared gets the shorter side whatever the current orientation.
		AShared.getInstance().screenWidth = width >= height ? height : width;
		sm = getSlidingMenu();

		sm.setMode(SlidingMenu.LEFT);
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindWidth(slidingMenuWidth);
		sm.setFadeDegree(0.35f);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		sm.setSelectorEnabled(true);
		sm.setSlidingEnabled(true);

		// Before the menu slides in, the reading video is set to auto-scroll and its media
		// controller is hidden, or the sentence screen's popup is closed and it is paused. The
		// soft keyboard is then hidden through the menu view's window token.
		sm.setOnOpenStartListener(new SlidingMenu.OnOpenStartListener() {
			@Override
			public void onOpenStart() {
				Log.d(TAG, "onOpenStart");

				if (currMenu == CCMenu.READING) {
					if (reading != null) {
						reading.autoScroll = true;
						reading.hideMediaController();
					} else {
						Log.i("Highlights", "CurrFragment is NULL");
					}
				} else if (currMenu == CCMenu.SENTENCE) {
					readaloud.dismissPopup();
					readaloud.onPause();
				}

				InputMethodManager imm = (InputMethodManager) BaseActivity.this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mFrag.getView().getWindowToken(), 0);
			}
		});

		// Locks portrait while the menu is open; onClosed switches back to the sensor only for
		// LISTENING and UNSCRAMBLE.
		sm.setOnOpenListener(new SlidingMenu.OnOpenListener() {
			@Override
			public void onOpen() {
				Log.d(TAG, "onOpen");

				BaseActivity.this
						.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

				// refresh the menu list once the sliding menu is shown
				mFrag.mMenuAdapter.notifyDataSetChanged();
			}
		});

		// Re-enables the action-bar buttons that onOptionsItemSelected disabled.
		sm.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {

			@Override
			public void onOpened() {
				Log.d(TAG, "onOpened");
				AShared.getInstance().clickable = true;
			}
		});

		// Restarts sentence playback that onOpenStart paused, but only when the sentence screen is
		// still current.
		sm.setOnCloseListener(new SlidingMenu.OnCloseListener() {

			@Override
			public void onClose() {
				Log.d(TAG, "onClose");

				if (readaloud != null) {
					if (currMenu == CCMenu.SENTENCE) {
						readaloud.replayBtn();
					}
				}

			}
		});

		// Once the menu is fully closed, clickable is restored. For READING, the media control
		// listener is restored through VideoFragment's shared instance.
		sm.setOnClosedListener(new SlidingMenu.OnClosedListener() {
			@Override
			public void onClosed() {
				Log.d(TAG, "onClosed");
				AShared.getInstance().clickable = true;
				
				if (currMenu == CCMenu.READING) {
					if (currFragment != null)
						VideoFragment.getInstance().setMediaControlListener();
				} else if (currMenu == CCMenu.SHADOWING) {
				}

				if (currMenu == CCMenu.LISTENING
						|| currMenu == CCMenu.UNSCRAMBLE) {
					BaseActivity.this
							.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				}

			}
		});

		// Shows the home affordance so tapping the icon reaches onOptionsItemSelected as
		// android.R.id.home.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

	}

	@Override
	protected void onDestroy() {
		// onDestroy and onPause both call AShared.deserialize before the framework callback.
		AShared.getInstance().deserialize();
		super.onDestroy();
	}

	@Override
	protected void onPostResume() {
		Log.i("Highlights", "onPostResume");
		super.onPostResume();
	}

	@Override
	protected void onPause() {
		Log.i("Highlights", "onPause");
		// Closes the sentence popup before pausing so it is not left attached to a window that is
		// going away.
		if (readaloud != null)
			readaloud.dismissPopup();

		AShared.getInstance().deserialize();
		super.onPause();
	}

	@Override
	protected void onResume() {
		Log.i("Highlights", "onResume");
		super.onResume();
	}

	@Override
	protected void onRestart() {
		Log.i("Highlights", "onRestart");

		super.onRestart();
	}

	/**
	 * Takes an icon resource id; setActionBarHomeIcon below loads the Drawable first and sets that
	 * instead.
	 */
	public void setActionBarIcon(int iconImg) {
		this.getSherlock().getActionBar().setIcon(iconImg);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Any item is handled only while AShared.clickable is true, and the flag is cleared at
		// once to absorb repeated taps. When it is already false, the tap goes straight to the
		// superclass.
		boolean ret = true;

		if (AShared.getInstance().clickable) {
			AShared.getInstance().clickable = false;

			switch (item.getItemId()) {
				case android.R.id.home:

					// Clears the extensive-list flag so a later back press goes to threeMenu and
					// not to the extensive list.
					AShared.getInstance().extensiveMenu = "basic";

					InputMethodManager imm = (InputMethodManager) BaseActivity.this
							.getSystemService(Context.INPUT_METHOD_SERVICE);

					// 判断软键盘状态
					if (AShared.getInstance().getSoftKeyboard()) {
						View v = null;
						// 编辑时 软键盘切换
						if (currMenu == CCMenu.DICTATION) {
							Log.i(AShared.getInstance().ApplicationKey,
									"Soft Keyboard DICTATION");
							imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
									0);
						} else { // 登录时 软键盘切换
							Log.i(AShared.getInstance().ApplicationKey,
									"Soft Keyboard LOGIN");
							v = this.getCurrentFocus();
							if (v != null)
								imm.hideSoftInputFromWindow(
										v.getWindowToken(),
										InputMethodManager.HIDE_NOT_ALWAYS);
						}

						AShared.getInstance().setSoftKeyboard(false);
					} else {
						Log.i(AShared.getInstance().ApplicationKey,
								"Software Keyboard was not shown");

						// A detail screen goes back to prevMenu, and the interest screen saves its
						// choices first. The sentence screen is paused before the menu is toggled,
						// and any other screen just toggles the menu.
						if (currMenu == CCMenu.VIDEOSETTING
								|| currMenu == CCMenu.OPERATIONGUIDE
								|| currMenu == CCMenu.VERSIONINFO
								|| currMenu == CCMenu.INTEREST
								|| currMenu == CCMenu.AGREEMENT
								|| currMenu == CCMenu.MYPAGE
								|| currMenu == CCMenu.FINDID
								|| currMenu == CCMenu.FINDPW
								|| currMenu == CCMenu.PAYMENT
								|| currMenu == CCMenu.PAYMENTLIST) {

							if (currMenu == CCMenu.INTEREST) {
								interest.setInterests();
							}
							fragmentReplace(prevMenu);

						} else if (currMenu == CCMenu.SENTENCE) {
							readaloud.dismissPopup();
							readaloud.onPause();

							toggle();
						} else
							toggle();

						// Pauses the reading video the same way onOpenStart does.
						if (currMenu == CCMenu.READING) {
							if (reading != null) {
								reading.autoScroll = true;
								reading.hideMediaController();
							} else {
								Log.i("Highlights", "CurrFragment is NULL");
							}
						}
					}

					// Home returns without calling super, and clickable stays false until
					// fragmentReplace, fragmentTitle or a menu open or close callback sets it
					// again.
					return ret;
				default:
					// For other items the flag comes back after 500 ms, on the main thread,
					// through the Handler made here.
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							AShared.getInstance().clickable = true;
						}
					}, 500);

					break;
			}

		}
		ret = super.onOptionsItemSelected(item);

		return ret;

	}

	public void setActionBarHomeIcon(int drawableId) {
		this.getSherlock()
				.getActionBar()
				.setIcon(
						this.getResources().getDrawable(drawableId));

	}

	/**
	 * 切换 selected fragment
	 * 
	 * @param reqNewFragmentIndex
	 */
	public void fragmentReplace(final CCMenu reqNewFragmentIndex) {

		// 侧拉菜单Blocked 解除
		AShared.getInstance().clickable = true;

		// Closes the menu first; the 400 ms delay below gives it time to slide shut before the
		// fragment is swapped.
		this.getSlidingMenu().showContent();

		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {

				try {
					FragmentTransaction t = getSupportFragmentManager()
							.beginTransaction();
					// Detail screens get the back-arrow icon and forward slide animations; every
					// other screen gets the list icon.
					if (reqNewFragmentIndex == CCMenu.VIDEOSETTING
							|| reqNewFragmentIndex == CCMenu.OPERATIONGUIDE
							|| reqNewFragmentIndex == CCMenu.VERSIONINFO
							|| reqNewFragmentIndex == CCMenu.INTEREST
							|| reqNewFragmentIndex == CCMenu.AGREEMENT
							|| reqNewFragmentIndex == CCMenu.MYPAGE
							|| reqNewFragmentIndex == CCMenu.FINDID
							|| reqNewFragmentIndex == CCMenu.FINDPW
							|| reqNewFragmentIndex == CCMenu.PAYMENT
							|| reqNewFragmentIndex == CCMenu.PAYMENTLIST) {
						getSherlock()
								.getActionBar()
								.setIcon(R.drawable.ic_arrow01);

						t.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);

					} else {
						getSherlock().getActionBar()
								.setIcon(R.drawable.btt_list);
					}

					// currMenu still holds the screen being left here, because getFragment has not
					// run yet. When leaving a detail screen, the reversed animations replace any
					// set above, since the later call wins. Example: VIDEOSETTING back to SETTING
					// uses pop_enter and pop_exit.
					if (currMenu == CCMenu.VIDEOSETTING
							|| currMenu == CCMenu.OPERATIONGUIDE
							|| currMenu == CCMenu.VERSIONINFO
							|| currMenu == CCMenu.INTEREST
							|| currMenu == CCMenu.MYPAGE
							|| currMenu == CCMenu.AGREEMENT
							|| currMenu == CCMenu.FINDID
							|| currMenu == CCMenu.FINDPW
							|| currMenu == CCMenu.PAYMENT
							|| currMenu == CCMenu.PAYMENTLIST) {

						t.setCustomAnimations(R.anim.pop_enter, R.anim.pop_exit, R.anim.enter, R.anim.exit);

					}

					// getFragment runs even when nothing is replaced, so currMenu, prevMenu,
					// threeMenu, the title and the orientation are always updated.
					currFragment = (SherlockFragment) getFragment(reqNewFragmentIndex);
					// A screen kept for reuse may be shown already; replacing it with itself would
					// take its view away.
					if (currFragment != getSupportFragmentManager().findFragmentById(R.id.fragment_mainContainer)) {
						t.replace(R.id.fragment_mainContainer, currFragment);
						t.commit();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}, 400);

	}

	/**
	 * 切换 title
	 * 
	 * @param reqNewFragmentIndex
	 */
	public void fragmentTitle(final CCMenu reqNewFragmentIndex) {

		// 侧拉菜单Blocked 解除
		AShared.getInstance().clickable = true;

		this.getSlidingMenu().showContent();

		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {

				try {
					String title = ""
							+ getResources().getString(
									R.string.action_bar_title_check);
					getActionBar().setTitle(title);					
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}, 400);

	}

	/**
	 * Returns to the last non-detail screen recorded by getFragment.
	 */
	public void prevFragment() {
		fragmentReplace(prevMenu);
	}

	/**
	 * Returns to the last library screen recorded by getFragment.
	 */
	public void threeFragment() {
		fragmentReplace(threeMenu);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Unlike the home button, back hides the keyboard, resets the icon and then still goes on
		// to navigate in the same press.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			InputMethodManager imm = (InputMethodManager) BaseActivity.this
					.getSystemService(Context.INPUT_METHOD_SERVICE);

			// 判断软键盘状态
			if (AShared.getInstance().getSoftKeyboard()) {
				View v = this.getCurrentFocus();
				if (v != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
					
					if (currMenu == CCMenu.VIDEOSETTING
							|| currMenu == CCMenu.OPERATIONGUIDE
							|| currMenu == CCMenu.VERSIONINFO
							|| currMenu == CCMenu.INTEREST
							|| currMenu == CCMenu.AGREEMENT
							|| currMenu == CCMenu.MYPAGE
							|| currMenu == CCMenu.FINDID
							|| currMenu == CCMenu.FINDPW) {
						getSherlock().getActionBar().setIcon(R.drawable.ic_arrow01);
					}
					else{
						getSherlock().getActionBar().setIcon(R.drawable.btt_list);
					}
				}
			}

			// With the menu open, back is left to the superclass; the handling below applies only
			// while the content is showing.
			if (sm.isMenuShowing() == false) {

				// On a library screen, back asks for confirmation. Yes kills the process, and no
				// only closes the dialog. Returning false without calling super skips the
				// framework's own back handling.
				if (currMenu == CCMenu.CORELIBRARY
						|| currMenu == CCMenu.EXTENSIVELIBRARY
						|| currMenu == CCMenu.FREELIBRARY
						|| currMenu == CCMenu.MYLIBRARY
						|| currMenu == CCMenu.FILE_DOWNLOAD
						|| currMenu == CCMenu.INTENSIVELIBRARY
						|| currMenu == CCMenu.FILE_SOUND) {
					// 主界面 退出软件
					this.ccAlertTwo = new CCAlertTwo(
							BaseActivity.this,
							getResources().getString(
									R.string.alert_title_content_exit),
							new OnClickListener() {
								@Override
								public void onClick(View v) {
									ccAlertTwo.dismiss();
									android.os.Process.killProcess(android.os.Process
											.myPid());
								}
							},
							new OnClickListener() {
								@Override
								public void onClick(View v) {
									ccAlertTwo.dismiss();
								}
							});
					this.ccAlertTwo.show();
					return false;
				}
				else if (currMenu == CCMenu.VIDEOSETTING
						|| currMenu == CCMenu.OPERATIONGUIDE
						|| currMenu == CCMenu.VERSIONINFO
						|| currMenu == CCMenu.INTEREST
						|| currMenu == CCMenu.AGREEMENT
						|| currMenu == CCMenu.MYPAGE
						|| currMenu == CCMenu.FINDID
						|| currMenu == CCMenu.FINDPW
						|| currMenu == CCMenu.PAYMENT
						|| currMenu == CCMenu.PAYMENTLIST) {
					// Settings 界面
					prevFragment();
					if (currMenu == CCMenu.INTEREST) {
						interest.setInterests();
					}
				} else if (currMenu == CCMenu.READING) {
					// In landscape, back only leaves full-screen video. It re-enables sliding,
					// restores the media listener, forces portrait and shows the action bar,
					// without changing screens.
					if (this.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {// 判断当前是否横屏
						AShared.getInstance().getBaseActivity().sm
								.setSlidingEnabled(true);
						VideoFragment fg = (VideoFragment) currFragment;
						fg.setMediaControlListener();
						fg.screen_sensor = true;
						fg.bottom_TextView.setVisibility(View.GONE);
						this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						this.getActionBar().show();

					} else {// 竖屏

						// This goes to the extensive list directly, without the menu close or the
						// 400 ms delay, and without passing through the history update in
						// fragmentReplace's animations.
						if (AShared.getInstance().extensiveMenu
								.equals("extensiveMenu")) {
							FragmentTransaction t = this
									.getSupportFragmentManager()
									.beginTransaction();
							currFragment = (SherlockFragment) getFragment(CCMenu.EXTENSIVELIBRARYLIST);
							t.replace(R.id.fragment_mainContainer,
									currFragment);
							t.commit();
							AShared.getInstance().extensiveMenu = "basic";
						} else {
							threeFragment();
						}

					}
					// The page index is reset to "0" whenever back leaves or unrotates the reading
					// screen.
					HighlightsUtils.project_page = "0";
				} else {
					// Any other screen goes to the extensive list when its flag is set, or else to
					// the last library screen.
					if (AShared.getInstance().extensiveMenu
							.equals("extensiveMenu")) {
						FragmentTransaction t = this
								.getSupportFragmentManager()
								.beginTransaction();
						currFragment = (SherlockFragment) getFragment(CCMenu.EXTENSIVELIBRARYLIST);
						t.replace(R.id.fragment_mainContainer, currFragment);
						t.commit();
						AShared.getInstance().extensiveMenu = "basic";
					} else {
						threeFragment();
					}
				}
				return false;
			} else {
				return super.onKeyDown(keyCode, event);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Besides returning the fragment, this hides the progress spinner and the keyboard, sets the
	 * title, records screen history and sets the orientation. The caller must put the returned
	 * fragment on screen itself.
	 */
	private Fragment getFragment(CCMenu fragmentClicked) {

		AShared.getInstance().getBaseActivity()
				.setProgressBarIndeterminateVisibility(false);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		Fragment newFragment = null;
		// A CCMenu value with no case below keeps this default title.
		String titleText = "Highlights Library";

		SharedPreferences pref = AShared.getInstance().getPref();
		userLevel = pref.getString("memberLevel", "none");
		String titlePref = pref.getString("title", "");
		final String id = pref.getString("ID", "none");
		// The dictation title depends on a preference whose key is the stored title plus "dic"; a
		// non-empty value selects the check title.
		final String strCheck = pref.getString(titlePref + "dic", "");

		switch (fragmentClicked) {
			case CORELIBRARY : {
				threeMenu = CCMenu.CORELIBRARY;
				if (allLibrary == null) {
					allLibrary = CoreReadingFragment.getInstance();
				}
				newFragment = allLibrary;
				titleText = getResources().getString(
						R.string.action_bar_title_core);
				// Examples: index 0 with memberLevel "3" gives the core title plus "(Lv3)▲", index
				// 0 with "none" adds nothing, and index 2 adds "(G2)".
				switch (currentItem) {
					case 0 : {
						titleText = titleText
								+ (userLevel.equals("none") ? "" : "(Lv"
										+ userLevel + ")▲");
					}
						break;
					case 1 : {
						titleText = titleText + "(G1)";
					}
						break;
					case 2 : {
						titleText = titleText + "(G2)";
					}
						break;
					case 3 : {
						titleText = titleText + "(G3)";
					}
						break;
					case 4 : {
						titleText = titleText + "(G4)";
					}
						break;
					case 5 : {
						titleText = titleText + "(G5)";
					}
						break;
					case 6 : {
						titleText = titleText + "(G6)";
					}
						break;
				}
				Log.i("Highlights", "ALLLIBRARY");
			}
				break;
			case INTENSIVELIBRARY : {
				threeMenu = CCMenu.INTENSIVELIBRARY;
				newFragment = new IntensiveReadingFragment();
				Log.i("Highlights", "RECOMMENDLIBRARY");
				titleText = getResources().getString(
						R.string.action_bar_title_intensive);
				break;
			}

			case EXTENSIVELIBRARY : {
				threeMenu = CCMenu.EXTENSIVELIBRARY;
				newFragment = new ExtensiveCategoryListFragment();
				Log.i("Highlights", "EXTENSIVE");
				titleText = getResources().getString(
						R.string.action_bar_title_extensive);
				break;
			}
			case MYLIBRARY : {
				threeMenu = CCMenu.MYLIBRARY;
				if (mylibrary == null) {
					mylibrary = new MyLibraryFragment();
				}
				newFragment = mylibrary;
				Log.i("Highlights", "MYLIBRARY");
				titleText = getResources().getString(
						R.string.action_bar_title_mylibrary);
				break;
			}
			case FILE_DOWNLOAD : {
				threeMenu = CCMenu.FILE_DOWNLOAD;
				if (download == null) {
					download = new DownloadFragment();
				}
				newFragment = download;
				Log.i("Highlights", "FILE_DOWNLOAD");
				titleText = getResources().getString(
						R.string.action_bar_title_download);
				break;
			}
			case FREELIBRARY : {
				threeMenu = CCMenu.FREELIBRARY;
				newFragment = new FreeLibraryFragment();
				Log.i("Highlights", "FREELIBRARY");
				titleText = getResources().getString(
						R.string.action_bar_title_freelibrary);
				break;
			}
			case FILE_SOUND : {
				threeMenu = CCMenu.FILE_SOUND;
				if (recording == null) {
					recording = new RecordingFragment();
				}
				newFragment = recording;
				Log.i("Highlights", "FILE_SOUND");
				titleText = getResources().getString(
						R.string.action_bar_title_recording);
				break;
			}
			case EXTENSIVELIBRARYLIST : {
				extensiveMenu = "extensiveMenu";
				newFragment = new ExtensiveReadingFragment();
				Log.i("Highlights", "EXTENSIVELIBRARYLIST");
				titleText = getResources().getString(
						R.string.action_bar_title_extensive);
				break;
			}
			case LOGIN : {
				newFragment = new LoginFragment();
				Log.i("Highlights", "LOGIN");
				titleText = getResources().getString(
						R.string.action_bar_title_login);
				break;
			}
			case SETTING : {
				newFragment = new Settings();
				Log.i("Highlights", "SETTING");
				titleText = getResources().getString(
						R.string.action_bar_title_setting);
				break;
			}
			case VIDEOSETTING : {
				newFragment = new SettingsVideo();
				Log.i("Highlights", "VIDEOSETTING");
				titleText = getResources().getString(
						R.string.action_bar_title_setting_video);
				break;
			}
			case OPERATIONGUIDE : {
				newFragment = new SettingsGuide();
				Log.i("Highlights", "OPERATIONGUIDE");
				titleText = getResources().getString(
						R.string.action_bar_title_guide);
				break;
			}
			case VERSIONINFO : {
				newFragment = new SettingsVersionCheck();
				Log.i("Highlights", "VERSIONINFO");
				titleText = getResources().getString(
						R.string.action_bar_title_setting_version);
				break;
			}
			case NOTICE : {
				newFragment = new Notice();
				Log.i("Highlights", "NOTICE");
				titleText = getResources().getString(
						R.string.action_bar_title_notice);
				break;
			}
			case PAYMENT : {
				newFragment = new PaymentFragment();
				Log.i("Highlights", "FILE_SOUND");
				titleText = getResources().getString(
						R.string.action_bar_title_payment);
				break;
			}
			case PAYMENTLIST : {
				newFragment = new PaymentListFragment();
				Log.i("Highlights", "FILE_SOUND");
				titleText = getResources().getString(
						R.string.action_bar_title_paymentlist);
				break;
			}

			case READING : {
				if (reading == null) {
					reading = VideoFragment.getInstance();
				}
				newFragment = reading;
				Log.i("Highlights", "LISTENING");
				titleText = getResources().getString(
						R.string.action_bar_title_reading);
				break;
			}
			case UNSCRAMBLE : {
				newFragment = new Unscramble();
				Log.i("Highlights", "UNSCRAMBLE");
				titleText = getResources().getString(
						R.string.action_bar_title_unscramble);
				break;
			}
			case DICTATION : {
				newFragment = new Dictation();
				Log.i("Highlights", "DICTATION, " + strCheck);
				if (strCheck.equals("")) {
					titleText = getResources().getString(
							R.string.action_bar_title_dictation);
				} else {
					titleText = getResources().getString(
							R.string.action_bar_title_check);
				}

				break;
			}
			case RESULT : {
				newFragment = new DictationResult();
				Log.i("Highlights", "DICTATIONRESULT");
				titleText = getResources().getString(
						R.string.action_bar_title_result);
				break;
			}
			case INTEREST : {
				if (interest == null) {
					interest = new ReadingInterestFragment();
				}
				newFragment = interest;
				Log.i("Highlights", "FILE_SOUND");
				titleText = getResources().getString(
						R.string.action_bar_title_setting_interest);
				break;
			}

			case SHADOWING_RESULT : {
				newFragment = new ShadowingResult();
				Log.i("Highlights", "SHADOWING_RESULT");
				titleText = getResources().getString(
						R.string.action_bar_title_result);
				break;
			}
			case SHADOWING : {
				newFragment = new ShadowingFragment();
				Log.i("Highlights", "SHADOWING");
				titleText = getResources().getString(
						R.string.action_bar_title_shadowing);
				break;
			}

			case SENTENCE : {
				if (readaloud == null) {
					readaloud = new SentenceFragment();
				}
				newFragment = readaloud;
				Log.i("Highlights", "SENTENCE");
				titleText = getResources().getString(
						R.string.action_bar_title_sentence);

				break;
			}

			case HEARING : {
				newFragment = new RecordingHearingFragment();
				Log.i("Highlights", "FILE_SOUND");
				titleText = getResources().getString(
						R.string.action_bar_title_recording);
				break;
			}
			case AGREEMENT : {
				newFragment = new AgreementFragment();
				Log.i("Highlights", "FILE_SOUND");
				titleText = getResources().getString(
						R.string.action_bar_title_agreement);
				break;
			}
			case REGISTER : {
				newFragment = new RegisterFragment();
				Log.i("Highlights", "FILE_SOUND");
				titleText = getResources().getString(
						R.string.action_bar_title_register);
				break;
			}
			case FINDID : {
				newFragment = new FindIDFragment();
				Log.i("Highlights", "FILE_SOUND");
				titleText = getResources().getString(
						R.string.action_bar_title_find_id);
				break;
			}
			case FINDPW : {
				newFragment = new FindPWFragment();
				Log.i("Highlights", "FILE_SOUND");
				titleText = getResources().getString(
						R.string.action_bar_title_find);
				break;
			}
			case MYPAGE : {
				newFragment = new MyPageFragment();
				Log.i("Highlights", "FILE_SOUND");
				titleText = getResources().getString(
						R.string.action_bar_title_mypage);
				break;
			}
			case FINDPWSAVE : {
				newFragment = new FindPwSaveFragment();
				Log.i("Highlights", "FILE_SOUND");
				titleText = getResources().getString(
						R.string.action_bar_title_find);
				break;
			}
			case INFORCHANGE : {
				newFragment = new RegisterChangeFragment();
				Log.i("Highlights", "FILE_SOUND");
				titleText = getResources().getString(
						R.string.action_bar_title_register);
				break;
			}
		}

		// prevMenu moves only when leaving a non-detail screen. Example: CORELIBRARY to SETTING
		// sets prevMenu to CORELIBRARY, SETTING to VIDEOSETTING sets it to SETTING, and back from
		// VIDEOSETTING keeps SETTING.
		if (currMenu != CCMenu.VIDEOSETTING
				&& currMenu != CCMenu.OPERATIONGUIDE
				&& currMenu != CCMenu.VERSIONINFO
				&& currMenu != CCMenu.INTEREST
				&& currMenu != CCMenu.AGREEMENT
				&& currMenu != CCMenu.MYPAGE
				&& currMenu != CCMenu.FINDID
				&& currMenu != CCMenu.FINDPW
				&& currMenu != CCMenu.PAYMENT
				&& currMenu != CCMenu.PAYMENTLIST) {
			prevMenu = currMenu;
		}

		currMenu = fragmentClicked;

		// The reading position is saved on every switch once the reading fragment exists, even
		// when switching to it.
		if (reading != null)
			reading.saveCurrentPosition();

		// Video-type screens may rotate with the sensor, and all others are held in portrait with
		// full-screen menu swiping.
		if (currMenu == CCMenu.LISTENING || currMenu == CCMenu.SHADOWING
				|| currMenu == CCMenu.READING) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		} else {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		}

		getActionBar().setTitle(titleText);

		// The listener is set again on each call so it holds this call's login id; a login made
		// later only counts after the next getFragment.
		int titleId = Resources.getSystem().getIdentifier("action_bar_title",
				"id", "android");
		TextView title = (TextView) findViewById(titleId);
		title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the core library title reacts. A logged-in user gets a level picker seeded
				// with userLevel, and its confirm button starts MyLevelModifyAsyncTask with 0.
				if (currMenu == CCMenu.CORELIBRARY) {
					// 主界面 修改level
					if (!id.equals("none")) {
						ccAlertPicker = new CCAlertPicker(
								BaseActivity.this,
								userLevel,
								new OnClickListener() {
									@Override
									public void onClick(View button) {
										Integer btn = 0;
										new MyLevelModifyAsyncTask(
												BaseActivity.this).execute(btn);
										ccAlertPicker.dismiss();
									}
								}, new OnClickListener() {
									@Override
									public void onClick(View button) {
										ccAlertPicker.dismiss();
									}
								});
						ccAlertPicker.show();
					} else {
						// Without a login the level cannot change, so only a short message saying
						// login is needed is shown.
						Toast.makeText(BaseActivity.this, "登录才可以改变级别", Toast.LENGTH_SHORT)
								.show();
					}
				}

			}
		});
		title.setTextColor(Color.WHITE);

		return newFragment;
	}
}
