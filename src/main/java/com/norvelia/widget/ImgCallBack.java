/*
 * Callback that pairs an ImageView with the bitmap decoded for it.
 */
package com.norvelia.widget;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 图片在后台解码完成后，在主线程回调。
 */
public interface ImgCallBack {
	void resultImgCall(ImageView imageView, Bitmap bitmap);
}
