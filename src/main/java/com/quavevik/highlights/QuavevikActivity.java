/*
 * Sets up the app's main screen with its sliding menu. On recreation it rebuilds the current menu
 * from the saved "CurrMenu" integer and configures the action bar to match; on a fresh start it
 * picks a startup task instead. The fresh-start choice depends on whether a user ID is stored in
 * the "Highlights" preferences. A stored thumbnail directory is passed to the AShared singleton.
 * onSaveInstanceState and setCurrMenu form a round trip: one writes currMenu's integer value, the
 * other maps it back to a CCMenu.
 */
package com.quavevik.highlights;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.quavevik.ccmodel.AShared;
import com.quavevik.ccmodel.CCMenu;
import com.quavevik.ccmodel.Content;
import com.quavevik.component.FreeAsyncTask;
import com.quavevik.component.MyLibraryCheckAsyncTask;
import com.quavevik.effect.ImageUtils;
import com.quavevik.util.JSONParser;
import com.quavevik.widget.CCAlertTwo;

public class QuavevikActivity extends BaseActivity {

	public Context mContext = null;

	private ProgressDialog pDialog;
	JSONParser jsonParser = new JSONParser();

	public Content mContent = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;

		setContentView(R.layout.activity_sliding_menu);

		SharedPreferences prefs = getSharedPreferences("Highlights",
				Context.MODE_PRIVATE);
		// "none" is the fallback when no ID is stored, and the fresh-start branch tests for
		// exactly this value.
		String user_id = prefs.getString("ID", "none");

		// Restore the previous menu after recreation
		if (savedInstanceState != null) {
			setCurrMenu(savedInstanceState.getInt("CurrMenu"));
			// The listening, unscramble and dictation screens use list navigation and follow the
			// sensor orientation. Every other menu gets standard navigation and is locked to
			// portrait.
			if (currMenu == CCMenu.LISTENING || currMenu == CCMenu.UNSCRAMBLE
					|| currMenu == CCMenu.DICTATION) {
				getSupportActionBar().setNavigationMode(
						ActionBar.NAVIGATION_MODE_LIST);
				// The adapter is built only if none is set, and it is registered together with
				// this activity as the navigation callback.
				if (listeningAdapter == null) {
					listeningAdapter = new ListeningAdapter(this);
					getSupportActionBar().setListNavigationCallbacks(
							listeningAdapter, this);
				}
				getSupportActionBar().setDisplayShowTitleEnabled(false);
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			} else {
				getSupportActionBar().setNavigationMode(
						ActionBar.NAVIGATION_MODE_STANDARD);
				getActionBar().setDisplayOptions(14);
				getActionBar().setTitle("Highlights Library");
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		} else {
			// Without a stored ID the free task runs; otherwise the library check runs with
			// "core".
			if (user_id.equals("none")) {
				new FreeAsyncTask().execute("");
			} else {
				new MyLibraryCheckAsyncTask().execute("core");
			}
		}

		// An empty default means no directory was saved, so AShared is left unchanged.
		String filePath = prefs.getString("thumbnail", "");
		if (!filePath.isEmpty()) {
			AShared.getInstance().setFileDir(filePath);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("CurrMenu", currMenu.toValue());
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Rotation changes the screen width, so the shared value is refreshed before the menu
		// width is applied.
		AShared.getInstance().screenWidth = ImageUtils.getScreenWidth(this);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			sm.setBehindWidth(slidingMenuWidth);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			sm.setBehindWidth(slidingMenuWidth);
		}
	}

	private BaseActivity.ListeningAdapter listeningAdapter;

	private CCAlertTwo ccAlertTwo;

	/**
	 * Any code not listed here leaves currMenu unchanged. This includes 0, which getInt returns
	 * when the key is absent.
	 */
	private void setCurrMenu(int flag) {
		switch (flag) {
		case 11:
			currMenu = CCMenu.LISTENING;
			break;
		case 12:
			currMenu = CCMenu.UNSCRAMBLE;
			break;
		case 13:
			currMenu = CCMenu.DICTATION;
			break;
		case 10:
			currMenu = CCMenu.LISTENING_RESULT;
			break;
		case 21:
			currMenu = CCMenu.SHADOWING;
			break;
		case 20:
			currMenu = CCMenu.SHADOWING_RESULT;
			break;
		case 90:
			currMenu = CCMenu.VOCABULARY;
			break;
		case 91:
			currMenu = CCMenu.WEB_VIEW;
			break;
		case 92:
			currMenu = CCMenu.INTRODUCE_KANGAROO;
			break;
		case 93:
			currMenu = CCMenu.LOGIN;
			break;
		case 100:
			currMenu = CCMenu.CORELIBRARY;
			break;
		case 101:
			currMenu = CCMenu.MYLIBRARY;
			break;
		}
	}

	/**
	 * Logs every action it receives, but shows a toast only for ACTION_DELETE.
	 */
	private BroadcastReceiver finishReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.i("DDDD", action);
			if (Intent.ACTION_DELETE.equals(action)) {
				Log.i("finish", action);
				Toast.makeText(QuavevikActivity.this, action,
						Toast.LENGTH_SHORT).show();
			}
		}

	};
}
