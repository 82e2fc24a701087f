/*
 * Screen that downloads the update package named in its starting intent, shows progress, and hands
 * the finished file to the package installer. `onCreate` reads the version, force flag and URL.
 * `startDownload` measures free external storage, and `download` runs a `FileDownloader` on a
 * worker thread. The worker sends messages to `handler` on the main thread, which updates the bar,
 * copies percentages into `BackgroundNotification`, and on success or failure finishes the screen
 * and requests a finish notification. `onStart` and `onStop` report to `BackgroundNotification`,
 * so a progress notification appears while this screen is in the background.
 */
package com.norvelia.download;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norvelia.cjdb.R;

import java.io.File;
import java.io.IOException;

public class MulThreadDownloaderActivity extends Activity {
	/**
	 * Result codes, also used as `Message.what` values and passed to
	 * `BackgroundNotification.showDownLoadFinishNotification`.
	 */
	public static final int VERSION_DOWNLOAD_INSUFFICIENT_STORAGE_SPACE = -2;
	public static final int VERSION_DOWNLOAD_FAIL = -1;
	public static final int VERSION_DOWNLOAD_COMPLETE = 0;
	public static final int VERSION_DOWNLOAD_PROGRESS_INDICATE = 1;
	public static final int DIALOG_EXIT = 0X406;
	private ProgressBar progressBar;
	private TextView resultView;
	private boolean isForceUpdate;
	/**
	 * `volatile` because `finish` writes it on the main thread and the worker in `download` reads
	 * it.
	 */
	private volatile boolean isFinished;
	private boolean isRunInBackground;
	FileDownloader downer;
										
	/**
	 * Created during construction on the main thread, so messages sent from the worker are handled
	 * on that thread, where views may be touched.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {			
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case VERSION_DOWNLOAD_INSUFFICIENT_STORAGE_SPACE:
					Toast.makeText(MulThreadDownloaderActivity.this,
							R.string.insufficient_storage_space,
							Toast.LENGTH_LONG).show();
					// Finishing first sets `isFinished`. `BackgroundNotification` posts the finish
					// notification only when no tracked activity is in front, so in the foreground
					// only the toast shows.
					finish();
					BackgroundNotification.showDownLoadFinishNotification(MulThreadDownloaderActivity.this, msg.what);
					break;
				case VERSION_DOWNLOAD_FAIL:
					Toast.makeText(MulThreadDownloaderActivity.this, R.string.download_fail, Toast.LENGTH_LONG).show();
					finish();
					BackgroundNotification.showDownLoadFinishNotification(MulThreadDownloaderActivity.this, msg.what);
					break;
				case VERSION_DOWNLOAD_PROGRESS_INDICATE:
					int size = msg.getData().getInt("size");
					progressBar.setProgress(size);					
					
					// Computed in float so integer division does not drop to 0: size 512 of max
					// 2048 gives 0.25 × 100 = 25.
					int result = (int) (((float) size / (float) progressBar
							.getMax()) * 100);
					resultView.setText(new StringBuilder().append(result).append("%").toString());
					BackgroundNotification.UpdateDownLoadingNotification(result);
					// Completion is detected when the reported size reaches the bar maximum, which
					// `download` sets to the file size. The saved file is then opened with the APK
					// MIME type so the installer handles it.
					if (progressBar.getMax() == size) {

						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(downer.getSaveFile()),
								"application/vnd.android.package-archive");
						startActivity(intent);
						finish();
						BackgroundNotification.showDownLoadFinishNotification(MulThreadDownloaderActivity.this, VERSION_DOWNLOAD_COMPLETE);
					}
					break;
				default:
					break;
				}
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		setContentView(R.layout.activity_downloader);
		progressBar = (ProgressBar) this.findViewById(R.id.downloadbar);
		resultView = (TextView) this.findViewById(R.id.progressNumber);	
		TextView verInfo = (TextView) this.findViewById(R.id.verInfo);	
		String verName = getIntent().getStringExtra("com.app.intent.extra.EXTRA_UPDATE_VERSION");
		if(verName != null){
			verInfo.setText("Version " + verName);
		}
		
		// The force flag defaults to true. A missing or empty URL leaves the screen idle with no
		// download.
		isForceUpdate = getIntent().getBooleanExtra("com.app.intent.extra.EXTRA_IS_FORCE_UPDATE", true);
		String downloadUrl = getIntent().getStringExtra("com.app.intent.extra.EXTRA_UPDATE_URL");
		if (downloadUrl != null && downloadUrl.length() > 0) {
			startDownload(downloadUrl);
		} else {
			isFinished = false;
			isRunInBackground = false;
		}
	}

    @Override
    protected void onStart() {
    	super.onStart();
    	// Cancels any posted notification and counts this screen as running; it pairs with the
    	// stop report in `onStop`.
    	BackgroundNotification.cancelBackgroudNotificationIf(this);
    }
    
    @Override
    protected void onRestart() {
    	super.onRestart();
    }
    
    
    @Override
    protected void onResume() {
    	super.onResume();
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
    	// Passing `isFinished` makes a finished screen leave the tracked stack instead of posting
    	// a progress notification.
    	BackgroundNotification.showDownLoadingNotificationIf(this, isFinished);
    	if(!isFinished){
    		isRunInBackground = true;
    	}
    }
    
    @Override
    public void finish() {
    	// Sets the flag after `super.finish()`; `onStop`, which follows, and the worker's check
    	// both see true.
    	super.finish();
    	isFinished = true;
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Only the first press opens the dialog, not auto-repeats, and the dialog replaces the
		// default close.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			showDialog(DIALOG_EXIT);
			result = true;
		} else {
			result = false;
		}
		return result;
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {		
		Dialog dlg = null;	
		switch (id) {
		case DIALOG_EXIT:
			String message;
			String positiveText;
			String negativeText;
			// Wording depends on `isForceUpdate`. The positive button only dismisses and the
			// download continues; the negative button stops `downer`, if it exists yet, and
			// finishes the screen.
			if(isForceUpdate){
				message = getString(R.string.upgrad_cancel_must);
				positiveText = getString(R.string.upgrad_cancel_must_yes);
				negativeText = getString(R.string.upgrad_cancel_must_no);
			}else{
				message = getString(R.string.upgrad_cancel_confirm);
				positiveText = getString(R.string.upgrad_cancel_confirm_yes);
				negativeText = getString(R.string.upgrad_cancel_confirm_no);
			}
			dlg = new AlertDialog.Builder(this).setTitle(getString(R.string.tip))
					.setMessage(message).setPositiveButton(positiveText,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).setNegativeButton(negativeText,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {

									if (downer != null) {
										downer.stop();
									}
									dialog.dismiss();
									finish();
								}
							}).create();
			break;
		}
		return dlg;
	}

	public void startDownload(String path) {
		// Free space is block size × available blocks; for example 4096 × 1000 = 4,096,000 bytes.
		// Without mounted storage, a toast shows and the screen finishes.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File file = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(file.getPath());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			download(path, file,blockSize*availableBlocks);
		} else {
			Toast.makeText(this, R.string.sdcarderror, Toast.LENGTH_LONG).show();
			finish();
		}
	}

	public void download(final String path, final File saveDir,final long remainSize) {
		// Building and running the downloader happens off the main thread. Every outcome returns
		// to the UI only through messages to `handler`.
		new Thread(new Runnable() {
			@Override
			public void run() {

				try {
					downer = new FileDownloader(MulThreadDownloaderActivity.this, path,saveDir, 3);
				} catch (Exception e1) {
					Message msg = new Message();
					msg.what = VERSION_DOWNLOAD_FAIL;
					msg.getData()
							.putString("error", "Download fail!");
					handler.sendMessage(msg);
					return;
				}
				// Stops here if the screen finished while the downloader was being built, for
				// example after the user cancelled.
				if (isFinished) {
					return;
				}
				// Bytes still needed are the file size minus what is already saved. A 10 MB file
				// with 4 MB saved needs more than 6 MB free; otherwise the space error is sent.
				if(downer.getFileSize() - downer.getSaveFile().length() >= remainSize){
					Message msg = new Message();
					msg.what = VERSION_DOWNLOAD_INSUFFICIENT_STORAGE_SPACE;
					msg.getData()
							.putString("error", "Insufficient storage space!");
					handler.sendMessage(msg);
				}else{
					// The bar maximum uses the same units as the sizes the listener reports, so
					// the full-size check in `handler` matches.
					progressBar.setMax(downer.getFileSize());
					try {
						downer.start(new DownloadProgressListener() {
							@Override
							public void onDownloadSize(int size) {
								Message msg = new Message();
								msg.what = VERSION_DOWNLOAD_PROGRESS_INDICATE;
								msg.getData().putInt("size", size);
								handler.sendMessage(msg);
							}
						});
					} catch (IOException e) {
						Message msg = new Message();
						msg.what = VERSION_DOWNLOAD_INSUFFICIENT_STORAGE_SPACE;
						msg.getData().putString("error",
								"Insufficient storage space!");
						handler.sendMessage(msg);
					}catch (Exception e) {
						Message msg = new Message();
						msg.what = VERSION_DOWNLOAD_FAIL;
						msg.getData()
								.putString("error", "Download fail!");
						handler.sendMessage(msg);
					}
				}
			}
		}).start();
	}
}
