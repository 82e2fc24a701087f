/*
 * Records microphone audio into an AMR-NB file under Globals.VOICE_SAVEPATH, named by the current
 * time in milliseconds. startRecord first ends any running recording, then sets up and starts a
 * MediaRecorder. stopRecord stops and releases it and stores the elapsed time. After a failed
 * start the file is deleted and getFile returns null; after a failed stop the file stays, but the
 * duration reads 0.
 */
package com.norvelia.utils;

import android.content.Context;
import android.media.MediaRecorder;

import com.norvelia.cjdb.Globals;

import java.io.File;

/**
 * 录音：按住说话时开始，松开时停止，录成 Globals.VOICE_SAVEPATH 下的 amr 文件。
 */
public class Recorder {

	private final Context context;
	private MediaRecorder mediaRecorder;
	private File file;
	private long startTime;
	private long recorderTime;

	public Recorder(Context context) {
		this.context = context;
	}

	/**
	 * 开始一段新的录音，文件名取当前时间。开始失败时 getFile() 为 null。
	 */
	public void startRecord() {
		stopRecord();
		// Reset after stopping the previous recording, so a failed start reports 0 ms rather than
		// the old recording's length.
		recorderTime = 0;
		File dir = new File(Globals.VOICE_SAVEPATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		file = new File(dir, System.currentTimeMillis() + ".amr");
		mediaRecorder = new MediaRecorder();
		try {
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mediaRecorder.setOutputFile(file.getAbsolutePath());
			mediaRecorder.prepare();
			mediaRecorder.start();
			// The clock starts only once start() has succeeded; stopRecord subtracts it, so a stop
			// 1500 ms later records 1500.
			startTime = System.currentTimeMillis();
		} catch (Exception e) {
			e.printStackTrace();
			mediaRecorder.release();
			mediaRecorder = null;
			file.delete();
			file = null;
		}
	}

	/**
	 * 停止录音并记下时长。没有在录时什么也不做。
	 */
	public void stopRecord() {
		if (mediaRecorder != null) {
			recorderTime = System.currentTimeMillis() - startTime;
			try {
				mediaRecorder.stop();
			} catch (RuntimeException e) {
				// 录得太短时 stop 会失败，这段录音不可用
				e.printStackTrace();
				recorderTime = 0;
			}
			mediaRecorder.release();
			mediaRecorder = null;
		}
	}

	/**
	 * 最近一次录音的文件。
	 */
	public File getFile() {
		return file;
	}

	/**
	 * 最近一次录音的时长，毫秒。
	 */
	public long getRecorderTime() {
		return recorderTime;
	}
}
