package com.norvelia.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.format.Formatter;

import com.norvelia.cjdb.R;

/**
 * Progress of a file download: a bar and "done / total" in readable sizes. Back cancels it (the
 * host's cancel listener stops the download).
 */
public class DownloadDialog extends ProgressDialog {

	public DownloadDialog(Context context) {
		super(context);
		setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		setTitle(R.string.notification_downloading);
		setProgressNumberFormat(null);
		setMessage("");
		setCancelable(true);
	}

	/** total and done in bytes; total may be 0 while the size is unknown. */
	public void setProgress(int total, int done) {
		if (total > 0) {
			setIndeterminate(false);
			setMax(total);
			setProgress(done);
		}
		String text = Formatter.formatFileSize(getContext(), done);
		if (total > 0) {
			text += " / " + Formatter.formatFileSize(getContext(), total);
		}
		setMessage(text);
	}
}
