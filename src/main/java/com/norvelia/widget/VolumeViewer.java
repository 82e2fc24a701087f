package com.norvelia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.norvelia.bean.VolumeEntity;
import com.norvelia.cjdb.R;

/**
 * The picture of the voice recording popup, drawn from a VolumeEntity: its background picture
 * (bgNum) with, while recording, bars up to the volume level (1 to 6), or, once the finger has
 * moved up to cancel (isDrawVol), the cancel picture (iBpNum) instead of the bars. The host sets
 * the entity's fields and calls invalidate().
 */
public class VolumeViewer extends View {
	private static final int MAX_LEVEL = 6;

	private VolumeEntity volume;
	private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Rect rect = new Rect();

	public VolumeViewer(Context context) {
		super(context);
		init();
	}

	public VolumeViewer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		barPaint.setColor(getResources().getColor(R.color.widgets_volume_bar));
	}

	public void setVolume(VolumeEntity volume) {
		this.volume = volume;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int size = (int) (120 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (volume == null) {
			return;
		}
		int w = getWidth(), h = getHeight();
		if (volume.isDrawVol()) {
			// 上滑取消: 整块画取消图
			rect.set(0, 0, w, h);
			drawPicture(canvas, volume.getBgNum(), rect);
			rect.set(w / 4, h / 4, w * 3 / 4, h * 3 / 4);
			drawPicture(canvas, volume.getiBpNum(), rect);
			return;
		}
		// 左半边话筒, 右半边音量条 (自下而上, 一级一条)
		rect.set(0, 0, w / 2, h);
		drawPicture(canvas, volume.getBgNum(), rect);
		int level = Math.max(0, Math.min(MAX_LEVEL, volume.getmVolumeValue()));
		float barH = h / (MAX_LEVEL * 2f);
		for (int i = 0; i < level; i++) {
			float bottom = h - barH * (2 * i + 0.5f);
			float barW = w / 2f * (0.3f + 0.7f * (i + 1) / MAX_LEVEL);
			canvas.drawRect(w / 2f + 4, bottom - barH, w / 2f + 4 + barW - 8, bottom, barPaint);
		}
	}

	private void drawPicture(Canvas canvas, int resId, Rect bounds) {
		if (resId == 0) {
			return;
		}
		Drawable d = getResources().getDrawable(resId);
		d.setBounds(bounds);
		d.draw(canvas);
	}
}
