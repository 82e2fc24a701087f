/*
 * Shows one image file, named by the "filepath" argument. The image is first decoded at a
 * power-of-two sample size until it fits the screen, then scaled by a matrix to fit within
 * displayWidth by displayHeight and centred. onCreateView reads the arguments, decodes the bounds,
 * decodes the bitmap and calls init, which sets the scale before center adds the offset.
 */
package com.norvelia.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norvelia.cjdb.R;

public class ImageFragment extends Fragment {
	

	private ImageView imageview;
	private int screenWidth ;
	private int screenHeight;
	private String filepath;

	private int position;

	private Bitmap bitmap;

	//图片太大的设置，默认为1.不缩小
	private int sampleSize = 1;

	private int displayHeight = 480, displayWidth = 320;// 屏幕的宽高
	private int imgWidth, imgHeight;// 图片的宽高
	private float minScale = 1f;// 最小缩放比例
	private Matrix matrix = new Matrix();

	@Override
	public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.activity_fragment, null);
		 // Must run before decoding, since it sets filepath. It needs arguments to be set, because
		 // getArguments is used without a null check.
		 initview();
		imageview = (ImageView) v.findViewById(R.id.fragment_image);
		//对位图文件的大小进行设置
		BitmapFactory.Options options = new BitmapFactory.Options();
		// 如果设置下面这个参数，只会读取图片尺寸信息到options中，不会真正的加载图片。
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, this call returns no bitmap and only fills outWidth and
		// outHeight.
		BitmapFactory.decodeFile(filepath, options);
		// 获得图片宽高
		int originalHeight = options.outHeight;
		int originalWidth = options.outWidth;
		// 现在主要目的是设置图片的显示大小，防止OOM
		options.inJustDecodeBounds = false; // 这里一定要将其设置回false，因为之前我们将其设置成了true
		// 获得屏幕宽高
		screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = getActivity().getWindowManager().getDefaultDisplay()
				.getHeight();
		
		// 如果图片高度或宽度超过屏幕，那么则认为图片太大,进行缩小处理
		while (originalHeight / sampleSize > screenHeight
				|| originalWidth / sampleSize > screenWidth) {
			// Doubling keeps sampleSize a power of two. With integer division, an image 4000 high
			// against a screenHeight of 1080 steps through 1, 2 and 4, stopping at 4 since 4000/4 =
			// 1000.
			sampleSize += sampleSize; // 增加比例
		}
		//这一行代码，就是实现图片的缩放处理
		options.inSampleSize = sampleSize;
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		bitmap = BitmapFactory.decodeFile(filepath, options);
		imageview.setImageBitmap(bitmap);
		// init runs only when decoding produced a bitmap, so an unreadable file leaves the matrix
		// untouched.
		if (bitmap != null) {
			init();
		}
		return v;
	}
	public void initview(){
		Bundle bundle = getArguments();
		position = bundle.getInt("position");
		filepath = bundle.getString("filepath");
	}
	/**
	 * 获取最小缩放尺寸比例
	 */

	private float getMinScale() {
		// Taking the smaller ratio lets the whole image fit. For example, a 640 by 480 image in
		// the 320 by 480 area gives mx 0.5 and my 1, so the scale is 0.5 and the result is 320 by
		// 240.
		float mx = (float) displayWidth / imgWidth;
		float my = (float) displayHeight / imgHeight;
		return mx < my ? mx : my;
	}

	/**
	 * 让图片居中显示
	 */

	private void center() {
		// 图片矩阵
		RectF rect = new RectF(0, 0, imgWidth, imgHeight);
		// 对矩阵应用 Matrix
		matrix.mapRect(rect);

		// rect holds the image bounds after the current matrix. On each axis, a smaller image is
		// centred, and a larger one is shifted only when an edge leaves a gap. Continuing the
		// example, a height of 240 gives y = 240 - 120 - 0 = 120.
		float rectWidth = rect.width();
		float rectHeight = rect.height();
		float x = 0, y = 0;
		if (rectWidth < displayWidth) {
			Log.e("width:displaywidth", rectWidth + "" + displayWidth);
			x = displayWidth / 2 - rectWidth / 2 - rect.left;
		} else if (rect.left > 0) {
			x = -rect.left;
			Log.e("rect.left>0", rect.left + ">" + 0);
		} else if (rect.right < displayWidth) {
			Log.e("rect.left<displaywidt", rect.right + "<" + displayWidth);
			x = displayWidth - rect.right;
		}
		if (rectHeight < displayHeight) {
			y = displayHeight / 2 - rectHeight / 2 - rect.top;
		} else if (rect.top > 0) {
			y = -rect.top;
		} else if (rect.bottom < displayHeight) {
			y = displayHeight - rect.bottom;
		}
		Log.e("dx:dy", x + "" + y);
		matrix.postTranslate(x, y);
	}

	private void init() {
		imgWidth = bitmap.getWidth();
		imgHeight = bitmap.getHeight();
		imageview.setImageBitmap(bitmap);

		minScale = getMinScale();

		// setScale replaces any earlier matrix, and center must follow because it measures the
		// scaled bounds.
		matrix.setScale(minScale, minScale);
		center();
		imageview.setImageMatrix(matrix);


	}


}
