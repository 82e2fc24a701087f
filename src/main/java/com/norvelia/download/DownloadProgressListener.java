/*
 * Callback a downloader uses to report its progress as an int size.
 */
package com.norvelia.download;

public interface DownloadProgressListener {
	public void onDownloadSize(int size);
}
