/*
 * Stand-in for Universal Image Loader's ImageLoadingListener (see ImageLoader): told on the main
 * thread how a displayImage call goes.
 */
package com.nostra13.universalimageloader.core.assist;

import android.graphics.Bitmap;
import android.view.View;

public interface ImageLoadingListener {

	void onLoadingStarted(String imageUri, View view);

	void onLoadingFailed(String imageUri, View view, FailReason failReason);

	void onLoadingComplete(String imageUri, View view, Bitmap loadedImage);

	/** The view was given another image before this one arrived. */
	void onLoadingCancelled(String imageUri, View view);
}
