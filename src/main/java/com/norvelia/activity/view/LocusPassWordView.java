package com.norvelia.activity.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.norvelia.cjdb.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 3x3 gesture-password pad. Cells are numbered 0-8, row by row. Dragging across cells links them;
 * lifting the finger gives the touched cells to the OnCompleteListener as "i,j,k". The saved
 * password is the MD5 of such a string (the callers hash it); the view keeps it in its own
 * SharedPreferences, so every screen that shows the pad checks against the same one.
 */
public class LocusPassWordView extends View {
	private static final String PREFS = "locus_password";
	private static final String KEY_PASSWORD = "password";

	public interface OnCompleteListener {
		void onComplete(String password);
	}

	private OnCompleteListener onCompleteListener;
	private final List<Integer> selected = new ArrayList<Integer>();
	private boolean error = false;
	private boolean tracking = false;
	private float touchX, touchY;

	// 九宫格的位置: 左上角与格宽
	private float gridLeft, gridTop, cellSize;

	private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int normalColor, selectedColor, errorColor;

	private final Runnable clearTask = new Runnable() {
		@Override
		public void run() {
			clearPassword();
		}
	};

	public LocusPassWordView(Context context) {
		this(context, null);
	}

	public LocusPassWordView(Context context, AttributeSet attrs) {
		super(context, attrs);
		normalColor = getResources().getColor(R.color.widgets_locus_normal);
		selectedColor = getResources().getColor(R.color.widgets_locus_selected);
		errorColor = getResources().getColor(R.color.widgets_locus_error);
		ringPaint.setStyle(Paint.Style.STROKE);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void setOnCompleteListener(OnCompleteListener listener) {
		onCompleteListener = listener;
	}

	private SharedPreferences prefs() {
		return getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** True when md5 is the saved password's MD5. */
	public boolean verifyPassword(String md5) {
		String saved = prefs().getString(KEY_PASSWORD, "");
		return !TextUtils.isEmpty(saved) && saved.equals(md5);
	}

	/** Saves md5 as the password ("" removes the password). */
	public void resetPassWord(String md5) {
		prefs().edit().putString(KEY_PASSWORD, md5).commit();
	}

	public boolean isPasswordEmpty() {
		return TextUtils.isEmpty(prefs().getString(KEY_PASSWORD, ""));
	}

	/** Wipes the drawn pattern (and its error mark) from the pad. */
	public void clearPassword() {
		removeCallbacks(clearTask);
		selected.clear();
		error = false;
		tracking = false;
		invalidate();
	}

	/** Wipes the drawn pattern after ms milliseconds, so a wrong one is seen first. */
	public void clearPassword(long ms) {
		removeCallbacks(clearTask);
		postDelayed(clearTask, ms);
	}

	/** Shows the drawn pattern as wrong until it is cleared. */
	public void markError() {
		error = true;
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		float side = Math.min(w, h);
		cellSize = side / 3;
		gridLeft = (w - side) / 2;
		gridTop = (h - side) / 2;
		ringPaint.setStrokeWidth(cellSize / 30);
		linePaint.setStrokeWidth(cellSize / 12);
	}

	private float centerX(int cell) {
		return gridLeft + cellSize * (cell % 3 + 0.5f);
	}

	private float centerY(int cell) {
		return gridTop + cellSize * (cell / 3 + 0.5f);
	}

	/** The cell whose circle holds (x, y), or -1. */
	private int cellAt(float x, float y) {
		float r = cellSize / 3;
		for (int i = 0; i < 9; i++) {
			float dx = x - centerX(i), dy = y - centerY(i);
			if (dx * dx + dy * dy <= r * r) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX(), y = event.getY();
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// 新的一笔: 上一次的图案(含延时清除中的错误图案)作废
			clearPassword();
			tracking = true;
			addCell(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			if (tracking) {
				addCell(x, y);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (tracking) {
				addCell(x, y);
				tracking = false;
				invalidate();
				if (!selected.isEmpty() && onCompleteListener != null) {
					onCompleteListener.onComplete(TextUtils.join(",", selected));
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			clearPassword();
			break;
		}
		touchX = x;
		touchY = y;
		invalidate();
		return true;
	}

	private void addCell(float x, float y) {
		int cell = cellAt(x, y);
		if (cell >= 0 && !selected.contains(cell)) {
			selected.add(cell);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int color = error ? errorColor : selectedColor;
		float r = cellSize / 3;
		for (int i = 0; i < 9; i++) {
			boolean on = selected.contains(i);
			ringPaint.setColor(on ? color : normalColor);
			canvas.drawCircle(centerX(i), centerY(i), r, ringPaint);
			if (on) {
				dotPaint.setColor(color);
				canvas.drawCircle(centerX(i), centerY(i), r / 3, dotPaint);
			}
		}
		linePaint.setColor(color);
		for (int i = 1; i < selected.size(); i++) {
			int a = selected.get(i - 1), b = selected.get(i);
			canvas.drawLine(centerX(a), centerY(a), centerX(b), centerY(b), linePaint);
		}
		// 手指还在拖动: 从最后一格连到手指
		if (tracking && !selected.isEmpty()) {
			int last = selected.get(selected.size() - 1);
			canvas.drawLine(centerX(last), centerY(last), touchX, touchY, linePaint);
		}
	}
}
