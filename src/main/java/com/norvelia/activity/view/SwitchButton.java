/*
 * Custom toggle view drawn from three bitmaps: a green track, a plain track and a thumb. Its size
 * is the green track bitmap's size. onTouch records the finger's x in nowX and tells a tap from a
 * drag of more than 10 px, then invalidates so onDraw places the thumb. nowStatus is the value
 * that isChecked and the listener report; mNowChecked chooses which track onDraw paints last.
 */
package com.norvelia.activity.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.norvelia.cjdb.R;

public class SwitchButton extends View implements View.OnTouchListener {
    
    private Bitmap bg_on, bg_off, slipper_btn;
    private float downX, nowX;
    /**
     * Set once the finger has moved more than 10 px from downX in the current gesture; cleared on
     * ACTION_UP.
     */
    private boolean onSlip = false;
    private OnChangedListener listener;
    private boolean nowStatus = false; // 开关的标识
    private boolean mNowChecked = false; // 开关按钮的状态
    private static final String TAG = "SwitchButton";
    private float silpX;
    
    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    public SwitchButton(Context context) {
        super(context);
        init();
    }
    
    /**
     * Both constructors call this, and it must come first because onMeasure and onDraw read the
     * bitmaps' widths.
     */
    public void init() {
        bg_on = BitmapFactory.decodeResource(getResources(), R.drawable.track_green);
        bg_off = BitmapFactory.decodeResource(getResources(), R.drawable.track);
        slipper_btn = BitmapFactory.decodeResource(getResources(), R.drawable.thumb);
        setOnTouchListener(this);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
    	
        super.onDraw(canvas);
        Matrix matrix = new Matrix();
        Paint paint = new Paint();
        float x;
        // While dragging, the thumb is centred on the finger and stops at the track width. With a
        // 100 px track and a 40 px thumb, nowX 70 gives x = 50.
        if (onSlip) {
            if (nowX >= bg_on.getWidth()) {
                x = bg_on.getWidth()-slipper_btn.getWidth()/2;
            } else {
                x = nowX-slipper_btn.getWidth()/2;
            }
        } else {
            if (nowStatus == true) {
                x = bg_on.getWidth()-slipper_btn.getWidth();
            } else {
                x = 0;
            }
        }
        
        // Out-of-range positions are clamped. With a 100 px track and a 40 px thumb, dragging to
        // nowX 100 gives 80, which is above 60, so x becomes 65.
        if (x < 0) {
            x = 0;
        } else if (x > bg_on.getWidth()-slipper_btn.getWidth()) {
        	x=bg_on.getWidth()-slipper_btn.getWidth()+5;
        }
        // The first track depends on which half of the track nowX lies in; the track chosen by
        // mNowChecked is then drawn on top at the same origin.
        if (nowX < (bg_on.getWidth()/2)) {
            canvas.drawBitmap(bg_off, matrix, paint);
        } else {
            canvas.drawBitmap(bg_on, matrix, paint);
        }
        if (mNowChecked) {
            canvas.drawBitmap(bg_on, matrix, paint);
        } else {
            canvas.drawBitmap(bg_off, matrix, paint);
        }
        // Drawn last at (x, 0) so the thumb sits above both tracks.
        canvas.drawBitmap(slipper_btn, x, 0, paint);
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A press outside the plain track bitmap's bounds is not consumed here and leaves
                // downX unchanged.
                if (event.getX() > bg_off.getWidth() || event.getY() > bg_off.getHeight()) {
                    return false;
                }
                downX = event.getX();
                nowX = downX;
                break;
            case MotionEvent.ACTION_MOVE: //滑动事件
                nowX = event.getX();
                if (Math.abs(nowX - downX) > 10f)
                    onSlip = true;
                break;
            case MotionEvent.ACTION_UP: //松开事件
                // Ends a drag: releasing at or right of mid-track turns the switch on (at x = 50
                // on a 100 px track). The listener fires only when nowStatus actually changes.
                if (onSlip) {
                    if (event.getX() >= (bg_on.getWidth() / 2)) {
                        mNowChecked = true;
                        if (!nowStatus) {
                            nowStatus = true;
                            if (listener != null) {
                                listener.OnChanged(SwitchButton.this, nowStatus);
                            }
                        }
                    } else {
                        if (nowStatus) {
                            mNowChecked = false;
                            nowStatus = false;
                            if (listener != null) {
                                listener.OnChanged(SwitchButton.this, nowStatus);
                            }
                        }
                        nowX = 0;
                    }
                } else {
                    if (nowStatus) {
                        nowStatus = false;
                        mNowChecked = false;
                        nowX = 0;
                    } else {
                        nowStatus = true;
                        mNowChecked = true;
                        nowX = bg_on.getWidth() - slipper_btn.getWidth();
                    }
                    if (listener != null) {
                        listener.OnChanged(SwitchButton.this, nowStatus);
                    }
                }
                onSlip = false;
                break;
            // Other actions are consumed without a redraw.
            default:
                return true;
        }
        invalidate();
        return true;
    }
    
    public void setOnChangedListener(OnChangedListener listener) {
        this.listener = listener;
    }
    
    /**
     * Sets both flags and the thumb position, and notifies the listener even when the state is
     * unchanged. nowX becomes the full track width, so onDraw picks the on track.
     */
    public void setChecked(boolean checked) {
        if (checked) {
            nowX = bg_off.getWidth();
            mNowChecked = true;
        } else {
            nowX = 0;
            mNowChecked = false;
        }
        nowStatus = checked;
        if (listener != null) {
            listener.OnChanged(SwitchButton.this, nowStatus);
        }
        invalidate();
    }
    
    public boolean isChecked() {
        return nowStatus;
    }
    
    /**
     * Ignores the parent's measure specs.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	this.setMeasuredDimension(bg_on.getWidth(),bg_on.getHeight());
    }
    
    public interface OnChangedListener {
        public void OnChanged(SwitchButton switchButton, boolean checkState);
    }
}
