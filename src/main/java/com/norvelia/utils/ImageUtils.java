/*
 * Loads local images for picker screens. LocalImgFileList groups the media store's image paths by
 * folder. imgExcute decodes down-sampled thumbnails on a small thread pool and delivers them on
 * the main thread. save writes a bitmap to disk and asks the media scanner to index it. The thread
 * pool and the byte-bounded LruCache are static and shared by all instances, while each instance
 * keeps its own map of the last path requested per ImageView. imgExcute records that path before
 * any decode, and the main-thread check against it drops results for views that have since asked
 * for another image or been cancelled.
 */
package com.norvelia.utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.LruCache;
import android.widget.ImageView;

import com.norvelia.widget.FileTraversal;
import com.norvelia.widget.ImgCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 本地图片工具：读取媒体库里的图片、后台解码缩略图、保存图片。
 */
public class ImageUtils {

	// 缩略图的目标边长（像素）
	private static final int THUMB_SIZE = 200;

	/**
	 * Three worker threads shared by every instance, so at most three decodes run at a time.
	 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(3);

	// 解码过的缩略图，按路径缓存
	private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
			4 * 1024 * 1024) {
		// Entries are weighed in bytes, so the cache holds up to 4,194,304 bytes of pixel data
		// before evicting the least recently used.
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	private final Context context;
	/**
	 * Bound to the main looper, so posted callbacks run on the UI thread whichever thread created
	 * this object.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	// 每个 ImageView 最后一次请求的路径。列表复用控件时，旧的结果不再回调
	private final Map<ImageView, String> requests = new WeakHashMap<ImageView, String>();

	public ImageUtils(Context context) {
		this.context = context;
	}

	/**
	 * 媒体库里的全部图片，按所在文件夹分组，文件夹按第一次出现的顺序排列（最新的在前）。
	 */
	public List<FileTraversal> LocalImgFileList() {
		Map<String, FileTraversal> folders = new LinkedHashMap<String, FileTraversal>();
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null,
				null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		// A null cursor yields an empty list.
		if (cursor != null) {
			try {
				int index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				while (cursor.moveToNext()) {
					String path = cursor.getString(index);
					if (path == null) {
						continue;
					}
					// Paths without a parent directory are grouped under the empty key with an
					// empty folder name.
					File parent = new File(path).getParentFile();
					String dir = parent == null ? "" : parent.getAbsolutePath();
					FileTraversal folder = folders.get(dir);
					if (folder == null) {
						folder = new FileTraversal();
						folder.filename = parent == null ? "" : parent.getName();
						folders.put(dir, folder);
					}
					// Rows come sorted by DATE_MODIFIED descending, so paths within a folder stay
					// newest first and a folder's position is set by its newest image.
					folder.filecontent.add(path);
				}
			} finally {
				cursor.close();
			}
		}
		return new ArrayList<FileTraversal>(folders.values());
	}

	/**
	 * 在后台线程解码 path 的缩略图，完成后在主线程调用 callBack。
	 * 同一个 imageView 又请求了别的图片时，之前的结果丢弃。
	 */
	public void imgExcute(final ImageView imageView, final ImgCallBack callBack,
			final String path) {
		// Registering first makes a decode still running for this view's previous path fail the
		// equality check below.
		synchronized (requests) {
			requests.put(imageView, path);
		}
		Bitmap cached = cache.get(path);
		// A cache hit calls back at once on the calling thread, not through the handler.
		if (cached != null) {
			callBack.resultImgCall(imageView, cached);
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = decodeThumbnail(path, THUMB_SIZE);
				// A failed decode produces no callback, so the view keeps whatever it showed.
				if (bitmap == null) {
					return;
				}
				// Cached even when the result is then discarded, so a later request for the same
				// path hits the cache.
				cache.put(path, bitmap);
				handler.post(new Runnable() {
					@Override
					public void run() {
						String current;
						synchronized (requests) {
							current = requests.get(imageView);
						}
						// path.equals(null) is false, so a cancelled view is skipped too.
						if (path.equals(current)) {
							callBack.resultImgCall(imageView, bitmap);
						}
					}
				});
			}
		});
	}

	/**
	 * imageView 不再显示图片（列表把它复用成了别的格子）：它还在解码的图片不再回调。
	 */
	public void cancel(ImageView imageView) {
		synchronized (requests) {
			requests.remove(imageView);
		}
	}

	/**
	 * 按 2 的幂缩小解码，使短边不小于 size。
	 */
	private static Bitmap decodeThumbnail(String path, int size) {
		// This first pass reads only the bounds; a width or height of zero or less means the file
		// could not be decoded.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		// For 4000x3000 and size 200, doubling continues while both sides would still be at least
		// 200, giving sample 8 (500x375); at 16 the short side would be 187. An image under 400 on
		// either side decodes at full size.
		while (options.outWidth / (sample * 2) >= size
				&& options.outHeight / (sample * 2) >= size) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 把 bitmap 存为 dir 下的 name（.png 结尾存 PNG，其余存 JPEG），并通知媒体库。
	 */
	public static void save(Context context, Bitmap bitmap, String dir, String name)
			throws IOException {
		File folder = new File(dir);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		File file = new File(folder, name);
		// Only a name ending in .png, in any letter case, gives PNG.
		Bitmap.CompressFormat format = name.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG
				: Bitmap.CompressFormat.JPEG;
		FileOutputStream out = new FileOutputStream(file);
		try {
			// Quality 100 is the maximum for JPEG; PNG ignores the value.
			bitmap.compress(format, 100, out);
			out.flush();
		} finally {
			out.close();
		}
		// Broadcast only after the stream is closed, so the scanner reads the complete file.
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
				Uri.fromFile(file)));
	}
}
