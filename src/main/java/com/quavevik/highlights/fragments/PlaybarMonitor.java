package com.quavevik.highlights.fragments;

import android.media.MediaPlayer;
import android.os.Handler;
import android.widget.SeekBar;

/**
 * PlaybarMonitor : keeps a seek bar at the player's position, in milliseconds, while it plays.
 *
 */
public class PlaybarMonitor implements Runnable {
	private static final int INTERVAL = 200;
	private final SeekBar seekBar;
	private final MediaPlayer player;
	private final Handler handler = new Handler();

	public PlaybarMonitor(SeekBar seekBar, MediaPlayer player) {
		this.seekBar = seekBar;
		this.player = player;
		handler.postDelayed(this, INTERVAL);
	}

	@Override
	public void run() {
		try {
			if (player.isPlaying()) {
				seekBar.setProgress(player.getCurrentPosition());
			}
			handler.postDelayed(this, INTERVAL);
		} catch (IllegalStateException e) {
			// the player was released: the monitor ends with it
		}
	}
}
