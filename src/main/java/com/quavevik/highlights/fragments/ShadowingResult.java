/*
 * Shows the score summary after a shadowing recording and lets the user replay the recording or
 * submit it. onCreateView reads the member data and record title from the preferences held by
 * AShared, fills in the great, good and bad counts and the sentence point, and wires two click
 * handlers. The replay handler toggles a MediaPlayer over a .wav under Download/Highlights, and
 * playCheck tracks whether playback is on. The submit handler either runs Upload, which copies the
 * current .wav to a timestamped name and hands it to a ReadAloudThread, or, when no ID is stored,
 * shows a notice and changes screens after two seconds.
 */
package com.quavevik.highlights.fragments;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.quavevik.ccmodel.AShared;
import com.quavevik.component.ReadAloudThread;
import com.quavevik.highlights.BaseActivity;
import com.quavevik.highlights.R;
import com.quavevik.widget.CCAlertOne;
import com.quavevik.widget.CCAlertWait;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ShadowingResult extends SherlockFragment {

	private View rootView;

	private RelativeLayout result_retest_layout;

	private RelativeLayout result_submit_layout;

	private TextView result_greatscore;

	private TextView result_goodscore;

	private TextView result_badscore;

	private TextView result_sentence_point_title;

	private TextView result_sentence_point;

	private TextView result_retest;

	private TextView result_submit;

	private MediaPlayer mContentPlayer = null;

	/**
	 * True while the replay button shows its stop label; the click handler flips it, and the
	 * completion listener clears it when playback ends.
	 */
	private boolean playCheck;

	private int grade;


	private CCAlertOne ccAlertOne;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	/**
	 * Set in onCreateView from the preferences; recordTitle names both the folder and the .wav
	 * that Upload copies.
	 */
	String recordTitle = "";
	String memberID = "";
	String memberClassCode = "";
	String strDate = "";
	String filepath = "";
	String directory = "";
	String strPath = "";
	String fileName = "";
	File fileNow = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Root of external storage; the recording paths are built as filepath +
		// "/Download/Highlights/" + recordTitle.
		filepath = Environment.getExternalStorageDirectory().getPath();

		SharedPreferences pref = AShared.getInstance().getPref();
		int size = pref.getInt("SubtitleSize", 20);
		AShared.getInstance().setSubtitleFontSize(size);

		// The default here is "null", but the submit handler reads ID again with the default
		// "none", so a missing ID sends submit to the notice branch.
		memberID = pref.getString("ID", "null");
		memberClassCode = pref.getString("memberClassCode", "null");
		recordTitle = pref.getString("title", "");

		rootView = inflater.inflate(R.layout.fragment_recording_result,
				container, false);

		result_retest_layout = (RelativeLayout) rootView
				.findViewById(R.id.result_retest_layout);
		result_submit_layout = (RelativeLayout) rootView
				.findViewById(R.id.result_submit_layout);

		result_greatscore = (TextView) rootView
				.findViewById(R.id.result_greatscore);

		result_goodscore = (TextView) rootView
				.findViewById(R.id.result_goodscore);

		result_badscore = (TextView) rootView.findViewById(R.id.result_badscore);

		result_sentence_point_title = (TextView) rootView
				.findViewById(R.id.result_sentence_point_title);

		result_sentence_point = (TextView) rootView
				.findViewById(R.id.result_sentence_point);

		result_retest = (TextView) rootView.findViewById(R.id.result_retest);

		result_submit = (TextView) rootView.findViewById(R.id.result_submit);

		result_greatscore.setText(AShared.getInstance().getSentResultList()
				.get("great"));

		result_goodscore.setText(AShared.getInstance().getSentResultList()
				.get("good"));

		result_badscore.setText(AShared.getInstance().getSentResultList()
				.get("bad"));

		// The point value is joined directly to a localized suffix string.
		result_sentence_point.setText(AShared.getInstance().getSentencePoint()
				+ getActivity().getResources().getString(R.string.result_point));

		this.playCheck = false;

		SimpleDateFormat CurDateFormat;
		long now = System.currentTimeMillis();
		Date date = new Date(now);
		// The pattern comes from resources, so the text in strDate follows R.string.server_date.
		CurDateFormat = new SimpleDateFormat(getActivity().getResources()
				.getString(R.string.server_date));
		strDate = CurDateFormat.format(date);

		result_retest_layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!playCheck) {
					// The clip name without ".mp3" names both the folder and the .wav, so
					// "lesson1.mp3" gives .../Download/Highlights/lesson1/lesson1.wav.
					String filename = AShared.getInstance().getFileName()
							.replace(".mp3", "");

					String path = Environment.getExternalStorageDirectory()
							.getAbsolutePath() + "/Download/Highlights/" + filename
							+ "/" + filename + ".wav";
					Log.i("file", path);

					File originDir = new File(path);
					// If create returns null for a file it cannot prepare, the next call throws
					// and the empty catch absorbs it; the label below still changes to stop.
					try {
						mContentPlayer = MediaPlayer.create(getActivity(),
								Uri.fromFile(originDir));
						mContentPlayer
								.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
									@Override
									public void onCompletion(MediaPlayer mp) {
										// Resets the toggle and label, so the next tap starts
										// playback again.
										if (!mp.isPlaying()) {
											playCheck = false;
											result_retest
													.setText(getActivity()
															.getResources()
															.getString(
																	R.string.result_play));
										}
									}
								});
						// Each play tap creates a new MediaPlayer and replaces the one held in
						// mContentPlayer.
						mContentPlayer.start();
					} catch (Exception e) {
					}

					playCheck = true;

					result_retest.setText(getActivity().getResources()
							.getString(R.string.result_stop));
				} else {
					result_retest.setText(getActivity().getResources()
							.getString(R.string.result_play));
					try {
						// Pausing does not lead to a resume: the next tap goes through the create
						// branch and plays from the start.
						mContentPlayer.pause();
					} catch (Exception e) {
					}
					playCheck = false;
				}
			}
		});

		result_submit_layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Any stored ID other than the literal "none" counts as a member and uploads.
				if (!AShared
						.getInstance()
						.getPref()
						.getString("ID", "none")
						.equals("none")) {

					try {
						new Upload().execute("");
					} catch (Exception e) {

						e.printStackTrace();
					}

				} else {
					
					final CCAlertWait ccAlertWait = new CCAlertWait(getActivity(),getResources().getString(R.string.result_free_info_title),getResources().getString(R.string.result_free_info_subtitle));

					ccAlertWait.show();

					// The Handler is created on the UI thread inside onClick, so the runnable runs
					// there 2000 ms later.
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							ccAlertWait.dismiss();
							((BaseActivity) getActivity())
							.threeFragment();
						}
					}, 2000);
					
				}

			}
		});

		return rootView;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pauses only when playback is running; the player stays allocated.
		if (mContentPlayer != null && mContentPlayer.isPlaying()) {
			mContentPlayer.pause();
		}
	}

	/**
	 * Makes sure filepath exists as a directory, moves any existing <title>.wav aside to
	 * <title>_<millis>.wav, then renames filepath itself to <title>.wav and returns that path; the
	 * results of renameTo are not checked.
	 */
	public String getFilename(String filepath) {
		File file = new File(filepath);

		if (!file.exists()) {
			file.mkdirs();
		}
		File filePre = new File(
				filepath + "/Download/Highlights/" + recordTitle + "/",
				recordTitle + ".wav");

		File fileNow = new File(
				filepath + "/Download/Highlights/" + recordTitle + "/",
				recordTitle + "_" + System.currentTimeMillis() + ".wav");

		filePre.renameTo(fileNow);

		file.renameTo(filePre);

		String tempPath = filePre.toString();
		Log.d("Highlights", "tempPath:" + tempPath);
		return tempPath;
	}

	// Returns false only when the source file is missing; a failed copy still reports true.
	private boolean copyFile(File file, String save_file)

	{

		boolean result;

		if (file != null && file.exists()) {

			try {

				FileInputStream fis = new FileInputStream(file);

				FileOutputStream newfos = new FileOutputStream(save_file);

				int readcount = 0;

				// Copies in 1024-byte chunks and writes only readcount bytes, so the last partial
				// chunk is not padded; read returns -1 at end of file.
				byte[] buffer = new byte[1024];

				while ((readcount = fis.read(buffer, 0, 1024)) != -1) {

					newfos.write(buffer, 0, readcount);

				}

				newfos.close();

				fis.close();

				result = true;

			} catch (Exception e) {

				e.printStackTrace();

				result = true;

			}

		} else {

			result = false;

		}

		return result;

	}

	/**
	 * onPreExecute shows a modal progress dialog, doInBackground copies the recording off the UI
	 * thread, and onPostExecute, back on the UI thread, starts the submit thread, changes the
	 * screen and shows a notice.
	 */
	class Upload extends AsyncTask<String, Void, Void> {

		private ProgressDialog mLoagindDialog;

		@Override
		protected void onPreExecute() {
			mLoagindDialog = ProgressDialog.show(getActivity(), null,
					getActivity().getResources()
							.getString(R.string.alert_title_waiting), true,
					true);
			// show() is passed cancelable true, and this line turns that off, so the back key
			// cannot close the dialog.
			mLoagindDialog.setCancelable(false);
		}

		@Override
		protected Void doInBackground(String... urls) {

			try {
				File filePre = new File(
						filepath + "/Download/Highlights/" + recordTitle + "/",
						recordTitle + ".wav");

				// The fileName field written here is read in onPostExecute; the title "lesson1"
				// gives "lesson1_<millis>.wav".
				fileName = recordTitle + "_" + System.currentTimeMillis() + ".wav";

				// The copy's boolean result is ignored, and the original <title>.wav stays in
				// place.
				copyFile(
						filePre,
						filepath + "/Download/Highlights/" + recordTitle + "/" + fileName);

			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mLoagindDialog.dismiss();

			// The pool holds five threads but gets one task; shutdown lets that task finish and
			// then releases the pool.
			ExecutorService executorService = Executors.newFixedThreadPool(5);

			// Passes "SUBMIT", the sentence point as decimal text, the directory field and the
			// timestamped copy name.
			executorService.execute(new ReadAloudThread(
					"SUBMIT", String.format("%d", AShared
							.getInstance().getSentencePoint()), directory,
					fileName));

			executorService.shutdown();

			((BaseActivity) getActivity()).threeFragment();

			// The notice stays up for 2000 ms through the Handler below, the same delay as the
			// non-member branch.
			final CCAlertWait ccAlertWait = new CCAlertWait(getActivity(),
					getResources().getString(R.string.result_submit),
					getResources().getString(R.string.result_alert));

			ccAlertWait.show();

			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (fileNow != null) {
						fileNow.delete();
					}
					
					ccAlertWait.dismiss();
				}
			}, 2000);
		}
	}
}
