/*
 * Plays a downloaded .wav recording picked from the shared hearing list, shows its title, date and
 * a title image, and lets the user play, pause and step to the previous or next entry.
 * onCreateView fills the parallel title and date arrays and points the static HighlightsUtils.pos
 * at the entry whose title matches AShared's sound name. It then starts that file's player. The
 * back and forward buttons move that same index and call NextAndBack, which swaps in a new player
 * for the new entry. The seek bar listener keeps the elapsed-time label current and pauses at the
 * end, while the lifecycle methods pause, restart and release the one player field.
 */
package com.quavevik.highlights.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.quavevik.ccmodel.AShared;
import com.quavevik.effect.RoundedBitmapDisplayer;
import com.quavevik.highlights.R;
import com.quavevik.util.HighlightsUtils;
import com.quavevik.widget.CCAlertOne;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class RecordingHearingFragment extends SherlockFragment implements
		View.OnClickListener {

	private View rootView;

	private TextView hearing_main_title;
	private TextView hearing_sub_title;
	private ImageView hearing_imageview_title;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	private CCAlertOne ccAlertOne;

	private ImageView play;
	private ImageView back;
	private ImageView forward;
	private SeekBar mProgress;
	private RelativeLayout result_submit_layout;
	private RelativeLayout result_retest_layout;
	private Context context;

	private MediaPlayer mContentPlayer = null;
	
	private TextView startTime;
	private TextView endTime;
	
	private int grade;
	
	PlaybarMonitor mSeek;

	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_recording_hearing,
				container, false);
		context = inflater.getContext();
		
		// 副標題物件
		hearing_main_title = (TextView) rootView
				.findViewById(R.id.hearing_main_title);
		hearing_sub_title = (TextView) rootView
				.findViewById(R.id.hearing_sub_title);
		hearing_imageview_title = (ImageView) rootView
				.findViewById(R.id.hearing_imageview_title);
		play = (ImageView) rootView.findViewById(R.id.Hearing_Play);
		
		back = (ImageView) rootView.findViewById(R.id.Hearing_Back);
		forward = (ImageView) rootView.findViewById(R.id.Hearing_Forward);

		play.setOnClickListener(this);
		back.setOnClickListener(this);
		forward.setOnClickListener(this);

		// 下載圖片物件
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.menu_side_logo_thumnail)
				.showImageForEmptyUri(R.drawable.menu_side_logo_thumnail)
				.showImageOnFail(R.drawable.error)
				.delayBeforeLoading(
						AShared.getInstance().thumbnailDelayTime)
				.cacheInMemory(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.displayer(new RoundedBitmapDisplayer(10)).build();

		HashMap<String, Object> data = new HashMap<String, Object>();
		
		// Both arrays run parallel to the hearing list, so index i of each names the same entry.
		title = new String[AShared.getInstance().getHearingList().size()];
		date = new String[AShared.getInstance().getHearingList().size()];
		
		for (int i = 0; i < AShared.getInstance().getHearingList().size() ; i++) {
			HashMap<String, String> temp_data = (HashMap<String, String>) AShared
					.getInstance().getHearingList().get(i);
			
			title[i] = temp_data.get("title");
			date[i] = temp_data.get("date");
			Log.i("title",title[i]+", "+date[i]);
			// If no entry matches the sound name, pos keeps whatever value it held before this
			// view was built.
			if (title[i].equals(AShared.getInstance().getSoundName())) {
				HighlightsUtils.pos = i;
			}
		}

		hearing_main_title.setText(title[HighlightsUtils.pos]);
		hearing_sub_title.setText(date[HighlightsUtils.pos] );
		Log.i("title",title[HighlightsUtils.pos]+", "+date[HighlightsUtils.pos]+", "+HighlightsUtils.pos);
		
		// For a title "Ep1" this gives <external storage>/Download/Highlights/Ep1/Ep1.wav.
		String path = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/Download/Highlights/"+title[HighlightsUtils.pos]+"/"+title[HighlightsUtils.pos]+".wav";
					
		File originDir = new File(path);
		// MediaPlayer.create returns null when the file cannot be prepared, so start() then
		// throws. The catch only prints it, and the seek bar, monitor and time labels stay unset.
		try {
			mContentPlayer = MediaPlayer.create(getActivity(),
					Uri.fromFile(originDir));
			mContentPlayer.start();
			
			// The seek bar id is looked up by name at run time rather than through R.id.
			mProgress = (SeekBar) rootView.findViewById(getResources().getIdentifier(
					"hearing_seekbar", "id", getActivity().getPackageName()));
			mSeek = new PlaybarMonitor(mProgress, mContentPlayer);
			 
			// The maximum is the duration in milliseconds, so progress values share units with
			// player positions.
			mProgress.setMax(mContentPlayer.getDuration());
			
			startTime = (TextView) rootView.findViewById(R.id.Hearing_StartTime);
			endTime = (TextView) rootView.findViewById(R.id.Hearing_EndTime);
			int duration = mProgress.getMax();
			
			// Whole minutes, then leftover seconds. For 185000 ms, m = 3 and s = 5, and the first
			// branch writes "03:05".
			int m = duration / (60 * 1000);
			int s = (duration % (60 * 1000)) / 1000;
			if (m < 10 && s < 10) {
				endTime.setText("0" + m + ":0" + s);
			} else if (m < 10) {
				endTime.setText("0" + m + ":" + s);
			} else {
				endTime.setText(m + ":" + s); 
			}
			mProgress.setOnSeekBarChangeListener(onseek);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 載入標題圖片
		timeThread();
		return rootView;

	}

	// 設定圖片大小會根據版面大小做變化
	public void timeThread() {
		// The title image view is sized to 240x320 dp. At density 2.0 that is 480x640 px. Views
		// are changed on the UI thread only, so both steps run there.
		((Activity) context).runOnUiThread(new Runnable() {
			// 設定圖片大小
			public void run() {
				int bitmapWidth = 0;
				int bitmapHeight = 0;

				float density = hearing_imageview_title.getContext()
						.getResources().getDisplayMetrics().density;
				bitmapWidth = (int) (240.0f * density);
				bitmapHeight = (int) (320.0f * density);

				android.view.ViewGroup.LayoutParams params = hearing_imageview_title
						.getLayoutParams();
				params.width = bitmapWidth;
				params.height = bitmapHeight;
				hearing_imageview_title.setLayoutParams(params);
				hearing_imageview_title.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				hearing_imageview_title.setAdjustViewBounds(false);

				((Activity) context).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// The URL names the entry's title twice and a fixed image index 1. Title
						// "Ep1" yields .../Ep1/img/Ep11.jpg.
						final String image_url = String.format(
								"http://content.example/Highlights_Content/%s/img/%s%d.jpg",
								title[HighlightsUtils.pos], title[HighlightsUtils.pos], 1);
						// The options supply the placeholder, error image and rounded corners; the
						// listener resizes the view once the bitmap arrives.
						imageLoader.displayImage(image_url,
								hearing_imageview_title, options,
								animateFirstListener);
						((Activity) context)
								.setProgressBarIndeterminateVisibility(false);
					}
				});
			}
		});

	}

	/**
	 * Fits the image view to the loaded bitmap's aspect ratio within its current layout size, and
	 * fades an image in only the first time its URI is shown.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static and synchronized, so the record of shown URIs is shared by every listener for the
		 * life of the process.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				android.view.ViewGroup.LayoutParams params = imageView
						.getLayoutParams();

				// Scales to the view's width with proportional height. A 300x600 image in a
				// 480x640 view becomes 480x960.
				Bitmap bitmap = Bitmap.createScaledBitmap(loadedImage,
						params.width, (int) (((float) loadedImage.getHeight() * params.width) / loadedImage.getWidth()),
						false);

				float imageRatioW = ((float) bitmap.getWidth())
						/ bitmap.getHeight();
				float imageRatioH = ((float) bitmap.getHeight())
						/ bitmap.getWidth();

				// Portrait case, traced with that 480x960 bitmap: ratioW = 0.5, and 480 < 640 *
				// 0.5 = 320 is false, so the view becomes 320x640.
				if (bitmap.getWidth() < bitmap.getHeight()) {
					if (params.width < params.height * imageRatioW) {
						params.width = params.width;
						params.height = (int) (((float) params.width) / imageRatioW);
					} else {
						params.width = (int) (params.height * imageRatioW);
						params.height = params.height;
					}
				} else {
					// Landscape or square case. An 800x600 image in a 480x640 view scales to
					// 480x360 with ratioH = 0.75. Since 640 < 360 is false, the view becomes
					// 480x360.
					if (params.height < params.width * imageRatioH) {
						params.height = params.height;
						params.width = (int) (((float) params.height) / imageRatioH);
					} else {
						params.height = (int) (params.width * imageRatioH);
						params.width = params.width;
					}
				}
				imageView.setLayoutParams(params);
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i("onDestroy","onDestroy1");
		// The player is null when the view was never created. Releasing here frees the native
		// media resources.
		if (mContentPlayer != null) {
			mContentPlayer.stop();
			mContentPlayer.release();
			Log.i("onDestroy","onDestroy2");
		}
		
	}

	@Override
	public void onResume() {
		super.onResume(); 
		if (mContentPlayer != null) {
			// Any player not playing at resume is restarted, including one the user paused or one
			// paused at the end of a track.
			if (!mContentPlayer.isPlaying()) {
				mContentPlayer.seekTo(mContentPlayer
						.getCurrentPosition());
				mContentPlayer.start();
			}

		}
		
	}

	@Override
	public void onPause() {
		// Pausing before super keeps the position, so onResume can continue from it.
		if(mContentPlayer != null){
			mContentPlayer.pause();
		}
		super.onPause();
	}
	/**
	 * Filled in onCreateView and always indexed through HighlightsUtils.pos.
	 */
	String[] title = null;
	String[] date = null;
	/**
	 * Reloads the screen for whatever entry HighlightsUtils.pos now names. onClick moves the index
	 * before calling this.
	 */
	public void NextAndBack(){
		hearing_main_title.setText(title[HighlightsUtils.pos]);
		hearing_sub_title.setText(date[HighlightsUtils.pos]);
		// Playback starts right away, so the button shows the stop image.
		play.setBackgroundResource(R.drawable.stop_on);
		Log.i("title",title[HighlightsUtils.pos]+", "+date[HighlightsUtils.pos]+", "+HighlightsUtils.pos);
		
		String path = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/Download/Highlights/"+title[HighlightsUtils.pos]+"/"+title[HighlightsUtils.pos]+".wav";
					
		File originDir = new File(path);
		try {
			
			// the previous track's player is let go before the next one is made
			if (mContentPlayer != null)
				mContentPlayer.release();
			mContentPlayer = MediaPlayer.create(getActivity(),
					Uri.fromFile(originDir));
			mContentPlayer.start();
			// Reloads the title image for the new entry.
			timeThread();
			mProgress.setMax(mContentPlayer.getDuration());
			// Progress is reset to the start of the new track's range.
			mProgress.setProgress(0);
			
			// The monitor is rebuilt so that it is bound to the new player.
			mSeek = new PlaybarMonitor(mProgress, mContentPlayer);
			
			startTime = (TextView) rootView.findViewById(R.id.Hearing_StartTime);
			endTime = (TextView) rootView.findViewById(R.id.Hearing_EndTime);
			int duration = mProgress.getMax();
			
			int m = duration / (60 * 1000);
			int s = (duration % (60 * 1000)) / 1000;
			if (m < 10 && s < 10) {
				endTime.setText("0" + m + ":0" + s);
			} else if (m < 10) {
				endTime.setText("0" + m + ":" + s);
			} else {
				endTime.setText(m + ":" + s); 
			}
			mProgress.setOnSeekBarChangeListener(onseek);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.Hearing_Play:
			try{
			// The button shows play_on while paused and stop_on while playing.
			if (mContentPlayer.isPlaying()) {
				mContentPlayer.pause();
				play.setBackgroundResource(R.drawable.play_on);
			} else if (!mContentPlayer.isPlaying()) {
				mContentPlayer.start();
				play.setBackgroundResource(R.drawable.stop_on);
			}
			}catch (Exception e) {
				e.printStackTrace(); 
			}
			break;
		case R.id.Hearing_Back:
			// The index is decremented first and then clamped. At 0 it drops to -1, is set back to
			// 0, and nothing reloads.
			HighlightsUtils.pos--;
			try{
				if (HighlightsUtils.pos < 0) {
					HighlightsUtils.pos = 0;
				} else {
					// The current track is paused before NextAndBack replaces its player.
					if (mContentPlayer.isPlaying()) {
						mContentPlayer.pause();
					}
					NextAndBack();
				}
			}catch (Exception e) {
				e.printStackTrace(); 
			}
			break;
		case R.id.Hearing_Forward:
			// Clamped to the last entry. With 5 entries at index 4, it goes to 5, is set back to
			// 4, and nothing reloads.
			HighlightsUtils.pos++;
			try{
				if (HighlightsUtils.pos >= AShared.getInstance().getHearingList().size()) {
					HighlightsUtils.pos = AShared.getInstance().getHearingList().size() - 1;
				} else {
					if (mContentPlayer.isPlaying()) {
						mContentPlayer.pause();
					}
					NextAndBack();
				}
			}catch (Exception e) {
				e.printStackTrace(); 
			}
			break;
		}
	}
	SeekBar.OnSeekBarChangeListener onseek = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			
			Log.i("time", mProgress.getMax()+", "+progress+", "+fromUser+", ");
			
	
			// The label reads the player's real position rather than the progress argument.
			int m = mContentPlayer.getCurrentPosition() / (60 * 1000);
			int s = (mContentPlayer.getCurrentPosition() % (60 * 1000)) / 1000;
			if (m < 10 && s < 10) {
				startTime.setText("0" + m + ":0" + s);
			} else if (m < 10) {
				startTime.setText("0" + m + ":" + s);
			} else {
				startTime.setText(m + ":" + s); 
			}
			
			// Reaching the maximum counts as the end of the track. The bar is pinned to the
			// duration, playback pauses, and the button shows play again.
			if(mProgress.getMax()<=progress){
				
				mProgress.setProgress(mContentPlayer.getDuration());
				mContentPlayer.pause();
				play.setBackgroundResource(R.drawable.play_on);
			
			}

		}
	};
}
