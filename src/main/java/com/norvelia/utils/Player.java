/*
 * Plays one audio file at a time through a single MediaPlayer held in a field. startPlay releases
 * any previous player before creating a new one, and both a finished playback and a failed start
 * go through stopPlay, which stops and releases the player and clears the field. The caller's
 * completion listener runs after the player has already been released.
 */
package com.norvelia.utils;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * 语音播放。一次只播一个文件，开始新的播放前先停掉旧的。
 */
public class Player {

	private final Context context;
	private MediaPlayer mediaPlayer;
	private MediaPlayer.OnCompletionListener onCompletionListener;

	public Player(Context context) {
		this.context = context;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
		this.onCompletionListener = listener;
	}

	/**
	 * 播放 path 指向的音频文件，能开始播放时返回 true。
	 */
	public boolean startPlay(String path) {
		stopPlay();
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Release first, so a listener that starts a new playback does not have its new
				// player freed afterwards.
				stopPlay();
				if (onCompletionListener != null) {
					onCompletionListener.onCompletion(mp);
				}
			}
		});
		try {
			mediaPlayer.setDataSource(path);
			// prepare() blocks until the file is loaded; a bad path or format ends in the catch,
			// which releases the player and returns false.
			mediaPlayer.prepare();
			mediaPlayer.start();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			stopPlay();
			return false;
		}
	}

	/**
	 * 停止并释放当前的播放，没有在播时什么也不做。
	 */
	public void stopPlay() {
		if (mediaPlayer != null) {
			try {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
}
