package com.norvelia.activity.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.norvelia.cjdb.R;

/**
 * On/off switch of the settings screens: a CompoundButton drawn as a track (green when on) with
 * its thumb at the right when on and at the left when off. A tap toggles it and calls the
 * OnCheckedChangeListener; so does setChecked when it changes the state.
 */
public class Switch extends CompoundButton {
	private final Drawable trackOn, trackOff, thumb;
	private final int trackWidth, trackHeight;

	public Switch(Context context) {
		this(context, null);
	}

	public Switch(Context context, AttributeSet attrs) {
		super(context, attrs);
		trackOn = getResources().getDrawable(R.drawable.track_green);
		trackOff = getResources().getDrawable(R.drawable.track);
		thumb = getResources().getDrawable(R.drawable.thumb);
		float density = getResources().getDisplayMetrics().density;
		trackWidth = (int) (52 * density);
		trackHeight = (int) (28 * density);
		setClickable(true);
		setFocusable(true);
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize(trackWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(trackHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int left = getPaddingLeft();
		int top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - trackHeight) / 2;
		Drawable track = isChecked() ? trackOn : trackOff;
		track.setBounds(left, top, left + trackWidth, top + trackHeight);
		track.draw(canvas);
		// 圆钮: 与轨道等高的正方形, 开在右, 关在左
		int thumbLeft = isChecked() ? left + trackWidth - trackHeight : left;
		thumb.setBounds(thumbLeft, top, thumbLeft + trackHeight, top + trackHeight);
		thumb.draw(canvas);
	}
}
