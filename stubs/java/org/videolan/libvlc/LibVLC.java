/*
 * Stand-in for libVLC (a native player no registry serves), written from the app's calls: it hands
 * playback to android.media.MediaPlayer, so play, pause, stop, time, length, position, rate and the
 * end of the media are real. Video output and its settings have no effect: the app plays audio.
 */
package org.videolan.libvlc;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.util.Log;
import android.view.Surface;

public class LibVLC {
	public static final int HW_ACCELERATION_FULL = 2;
	public static final int AOUT_OPENSLES = 2;
	private static final String TAG = "LibVLC";

	private static LibVLC instance;
	private final MediaList mediaList = new MediaList();
	private MediaPlayer player;
	private boolean prepared;
	// The time asked for while the player still seeks to it; libVLC reports it at once.
	private long seekTarget = -1;
	private float rate = 1f;

	public static LibVLC getInstance() {
		if (instance == null) {
			instance = new LibVLC();
		}
		return instance;
	}

	/** Stops what plays, as the native library's restart does. */
	public static void restart(Context context) {
		if (instance != null) {
			instance.stop();
		}
	}

	public static String PathToURI(String path) {
		return Uri.fromFile(new java.io.File(path)).toString();
	}

	public MediaList getMediaList() {
		return mediaList;
	}

	/** Plays the media at index from its start; an index outside the list changes nothing. */
	public void playIndex(int index) {
		if (index < 0 || index >= mediaList.media.size()) {
			return;
		}
		stop();
		try {
			player = new MediaPlayer();
			player.setDataSource(mediaList.media.get(index).location);
			player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
				@Override
				public void onSeekComplete(MediaPlayer mp) {
					seekTarget = -1;
				}
			});
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					EventHandler.getInstance().callback(EventHandler.MediaPlayerEndReached);
				}
			});
			player.prepare();
			prepared = true;
			applyRate();
			player.start();
		} catch (Exception e) {
			Log.e(TAG, "cannot play " + mediaList.media.get(index).location + ": " + e);
		}
	}

	public boolean isPlaying() {
		return prepared && player.isPlaying();
	}

	public void play() {
		if (prepared) {
			player.start();
		}
	}

	public void pause() {
		if (isPlaying()) {
			player.pause();
		}
	}

	public void stop() {
		if (player != null) {
			player.release();
			player = null;
		}
		prepared = false;
		seekTarget = -1;
	}

	public void destroy() {
		stop();
		instance = null;
	}

	public long getTime() {
		if (!prepared) {
			return 0;
		}
		return seekTarget >= 0 ? seekTarget : player.getCurrentPosition();
	}

	public void setTime(long time) {
		if (prepared) {
			seekTarget = time;
			player.seekTo((int) time);
		}
	}

	public long getLength() {
		return prepared ? player.getDuration() : 0;
	}

	/** The time as a share of the length, 0 to 1. */
	public float getPosition() {
		long length = getLength();
		return length > 0 ? (float) getTime() / length : 0f;
	}

	public void setPosition(float position) {
		setTime((long) (position * getLength()));
	}

	public void setRate(float rate) {
		this.rate = rate;
		applyRate();
	}

	private void applyRate() {
		if (prepared) {
			boolean playing = player.isPlaying();
			player.setPlaybackParams(new PlaybackParams().setSpeed(rate));
			if (!playing) {
				player.pause();
			}
		}
	}

	/**
	 * Draws nothing here, unlike libVLC, which renders video onto the surface given.
	 */
	public void attachSurface(Surface surface, IVideoPlayer player) {
	}

	public void detachSurface() {
	}

	/**
	 * libVLC closes its audio output here; this stub stops and releases the MediaPlayer.
	 */
	public void closeAout() {
		stop();
	}

	/**
	 * This setter and those below change nothing here, while libVLC applies them as options to its
	 * native player.
	 */
	public void setHardwareAcceleration(int hardwareAcceleration) {
	}

	public void eventVideoPlayerActivityCreated(boolean created) {
	}

	public void setSubtitlesEncoding(String encoding) {
	}

	public void setAout(int aout) {
	}

	public void setChroma(String chroma) {
	}

	public void setVerboseMode(boolean verbose) {
	}
}
