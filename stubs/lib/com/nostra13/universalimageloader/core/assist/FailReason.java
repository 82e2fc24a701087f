/*
 * Stand-in for Universal Image Loader's FailReason (the code calls ImageLoader.setCookie, which no
 * served version of that library has; see ImageLoader): why a display failed.
 */
package com.nostra13.universalimageloader.core.assist;

public enum FailReason {
	/** The image could not be read (network or file error). */
	IO_ERROR,
	/** The bytes were read but are not an image. */
	DECODING_ERROR
}
