/*
 * Downloads an attachment image from the server and shows it fitted to the screen. The user can
 * drag it, pinch-zoom it, save it, or tap it to close. Loading is asynchronous: only when the
 * download completes does init store the bitmap's size, attach the touch listener and apply the
 * initial fit-and-centre matrix. Each touch event rebuilds matrix from savedMatrix, the snapshot
 * taken when the gesture began. Then checkView clamps the zoom, and center keeps the image centred
 * or pressed against the display edges.
 */
package com.norvelia.cjdb.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.norvelia.base.BaseNotifActivity;
import com.norvelia.bean.Attachment_share;
import com.norvelia.cjdb.Globals;
import com.norvelia.cjdb.R;
import com.norvelia.utils.ImageUtils;
import com.norvelia.utils.UIHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

public class ShowImageAndSaveActivity extends BaseNotifActivity implements View.OnTouchListener {
	private Bitmap bitmap;// 获得图片
	private ImageView imgv;// 显示界面
	private ImageView save;// 保存按钮

	private static final String DIRECTORY = "WorkCircle/nothdoo";

	private String path;

	Attachment_share Attachment_share;
	private DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	private int state_height;// 设备状态栏高度 上方时间 信号等的高度
	private ViewTreeObserver viewTreeObserver;// 获得当前屏幕的状态
	private int window_height;
	private int window_width;
	/**
	 * Fallbacks that onCreate replaces with the real display size before any image is laid out.
	 */
	private int displayHeight = 480;// 屏幕高度默认值
	private int displayWidth = 320;

	/**
	 * Replaced in init by the fit-to-screen scale, so a pinch can never end smaller than the
	 * initial view.
	 */
	private float minScale = 1f;// 用户手放开后图片要回弹的最小值
	private float maxScale = 10f;// 用户手放开后图片要回弹的最大值

	private PointF point0 = new PointF();
	private Matrix matrix = new Matrix();// 矩阵 在改变图片大小位置时用到
	private Matrix savedMatrix = new Matrix();

	private int imgWidth, imgHeight;// 图片宽度 高度
	private float currentScale = 1f;// 图片缩放尺度
	private final float ZOOM_MIN_SPACE = 10;// 图片两个尖距离最小间距

	private final int NONE = 0;// 初始状态
	private final int DRAG = 1;// 拖动
	private final int ZOOM = 2;// 缩放
	private int mode = NONE;// 事件模式 默认为初始状态

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_show_big_iamge);
		WindowManager manager = getWindowManager();// 获得屏幕宽高
		displayHeight = manager.getDefaultDisplay().getHeight();
		displayWidth = manager.getDefaultDisplay().getWidth();

		path = Globals.IMAGE_SAVEPATH;// 保存路径
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.ic_default) // 解码期间显示图像
		.showImageForEmptyUri(R.drawable.ic_default) // 在空URI期间显示图片
		.showImageOnFail(R.drawable.ic_default) // 加载失败时显示图像
		.cacheInMemory() // 加载图像前内存缓存
		.cacheOnDisc() // 加载图像前磁盘缓存
		.build(); // 创建配置过得DisplayImageOption对象

		imgv = (ImageView) findViewById(R.id.bigiamge);
		save = (ImageView) findViewById(R.id.saveimage);
		Intent intent = getIntent();
		boolean flag = intent.getBooleanExtra("isAttachment", false);
		// Only an intent carrying this flag loads an image; otherwise no bitmap is set and the
		// touch listener is never attached.
		if (flag) {
			Attachment_share = (Attachment_share) intent
					.getSerializableExtra("data");
			imageLoader.displayImage("http://" + Globals.server() + "/fxspt/files/download/" + Attachment_share.getId(), 
					imgv, options, new ImageLoadingListener () {   
					   
					    @Override   
					    public void onLoadingStarted(String arg0, View arg1) {   
					           
					    }   
					       
					    @Override   
					    public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {   
					           
					    }   
					       
					    @Override   
					    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {   
					        bitmap = loadedImage;
					        viewTreeObserver = imgv.getViewTreeObserver();
					    	viewTreeObserver
					    			.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

					    				@Override
					    				public void onGlobalLayout() {
					    					// Measures the status bar height once, from the top of
					    					// the visible window frame, and keeps that first value
					    					// on later layout passes.
					    					if (state_height == 0) {
					    						// 获取状况栏高度
					    						Rect frame = new Rect();
					    						getWindow().getDecorView()
					    								.getWindowVisibleDisplayFrame(frame);
					    						state_height = frame.top;
					    					}
					    				}
					    			});
					    	// Touch handling starts only here, after the bitmap exists, so onTouch
					    	// never works with an image of unknown size.
					    	init();
					    }   
					       
					    @Override   
					    public void onLoadingCancelled(String arg0, View arg1) {   
					           
					    }   
					}); 
		} 
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				try {
					// Saves the last loaded bitmap under the attachment's name. Failures are
					// printed and shown to the user.
					ImageUtils.save(ShowImageAndSaveActivity.this, bitmap, path, Attachment_share.getName().toString());
					UIHelper.ToastMessage(ShowImageAndSaveActivity.this, getString(R.string.image_saved)
							+ "(" + "SD卡>WorkCircle>Images" + ")");
				} catch (Exception e) {
					e.printStackTrace();
					UIHelper.ToastMessage(ShowImageAndSaveActivity.this, getString(R.string.save_failure));
				}
			}
		});

		imgv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_UNKNOWN
				|| (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		ImageView imgv = (ImageView) v;
		switch (event.getAction() & MotionEvent.ACTION_MASK) { //设置其事件监听状态
		case MotionEvent.ACTION_DOWN:
			// Each gesture starts from a copy of the current matrix, so each move is applied
			// relative to where the finger went down instead of piling up event by event.
			savedMatrix.set(matrix);
			point0.set(event.getX(), event.getY());
			mode = DRAG;
			break;

		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(event);
			// Two fingers closer than 10 px do not switch to zoom, which keeps whenMove from
			// dividing by a near-zero starting distance.
			if (oldDist > ZOOM_MIN_SPACE) {
				savedMatrix.set(matrix);
				setMidPoint(event);
				mode = ZOOM;
			}
			break;

		case MotionEvent.ACTION_MOVE:

			whenMove(event);
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			mode = NONE;
			break;
		}
		imgv.setImageMatrix(matrix);
		checkView();
		// Returning true consumes the event, so the view keeps receiving the move and up events of
		// the gesture.
		return true;
	}
	
	private void init() {
		imgv.setOnTouchListener(this);
		
		imgWidth = bitmap.getWidth();
		imgHeight = bitmap.getHeight();
		imgv.setVisibility(View.VISIBLE);

		minScale = getMinScale();
		matrix.setScale(minScale, minScale); // 设置图片显示比例
		/*
		 * 配置图片与屏幕上下左右间距，目前设置居中效果
		 */
		center();
		/*
		 * 显示图片
		 */
		imgv.setImageBitmap(bitmap);
		imgv.setImageMatrix(matrix);
	}

	private float oldDist;// 用来判断两个手指间初始距离

	private float getMinScale() {
		// Fits the whole image: e.g. a 640x480 image on a 320x480 display gives 0.5 and 1.0, so
		// 0.5. A 100x100 image gives 3.2 and 4.8, which is capped to 1, so small images are never
		// enlarged.
		float x = displayWidth / (float) imgWidth;
		float y = displayHeight / (float) imgHeight;
		float min = x < y ? x : y;
		return min > 1 ? 1 : min; // 当图片<屏幕时返回1
	}

	private void center() { // 图片居中函数

		RectF rect = new RectF(0, 0, imgWidth, imgHeight);
		// Maps the image bounds through the current matrix to get its on-screen rectangle.
		matrix.mapRect(rect);
		float width = rect.width();
		float height = rect.height();
		float dx = 0, dy = 0;
		// width height < 屏幕尺寸的话那么就居中
		if (width < displayWidth) {
			// A dimension smaller than the display is centred. For example, a 160-wide image at
			// left 0 on a 320-wide display moves by 160 - 80 - 0 = 80. A larger one is only
			// shifted to close a gap at either edge.
			dx = displayWidth / 2 - width / 2 - rect.left;
		} else if (rect.left > 0) { // 左移
			dx = -rect.left;
		} else if (rect.right < displayWidth) { // 右移
			dx = displayWidth - rect.right;
		}

		if (height < displayHeight) {
			dy = displayHeight / 2 - height / 2 - rect.top;
		} else if (rect.top > 0) { // 上移
			dy = -rect.top;
		} else if (rect.bottom < displayHeight) {
			dy = displayHeight - rect.bottom;
		}

		matrix.postTranslate(dx, dy);
	}

	private float spacing(MotionEvent event) {
		// Straight-line distance between the first two pointers; e.g. (0,0) and (30,40) give 50.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	private void whenMove(MotionEvent event) {
		switch (mode) {
		case DRAG:
			matrix.set(savedMatrix);
			matrix.postTranslate(event.getX() - point0.x, event.getY()
					- point0.y);
			break;

		case ZOOM:
			float newDist = spacing(event);
			if (newDist > ZOOM_MIN_SPACE) {
				matrix.set(savedMatrix);
				// Scales by the ratio to the starting finger distance, around the midpoint fixed
				// at pointer-down; e.g. 100 px growing to 150 px gives 1.5 times the saved matrix.
				float sxy = newDist / oldDist;
				matrix.postScale(sxy, sxy, pointM.x, pointM.y);

			}
			break;
		}
	}

	private PointF pointM = new PointF();

	// 设置两点中心点位置
	private void setMidPoint(MotionEvent event) {
		float x = (event.getX(0) + event.getX(1));
		float y = (event.getY(0) + event.getY(1));
		pointM.set(x / 2, y / 2);
	}

	private void checkView() {
		currentScale = getCurrentScale(); // 得到当前的大小

		if (mode == ZOOM) {
			if (currentScale < minScale) {
				// Below the minimum, the matrix is reset to a plain fit scale that drops any
				// offset; center then repositions it.
				matrix.setScale(minScale, minScale);
			}
			if (currentScale > maxScale) {
				// Above the maximum, the zoom falls back to the matrix saved when the pinch began.
				matrix.set(savedMatrix);
			}
		}
		center();
	}

	private float getCurrentScale() { 
		// 读取当前缩放比例
		float[] values = new float[9];
		matrix.getValues(values);
		// Index 0 is the x scale; this matrix is only scaled uniformly and translated, so it
		// equals the current zoom.
		return values[0];
	}
}
