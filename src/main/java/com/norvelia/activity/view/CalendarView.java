/*
 * Draws a month as a 7x7 grid, with a week-day header row over 42 day cells, and turns taps into
 * picked dates. The month field holds 00:00 on the 1st of the shown month. Both onDraw and
 * onTouchEvent map a cell index to a date through dayAt, so the day drawn in a cell is the day a
 * tap on it selects. The month buttons only shift month and redraw. The selected day survives
 * month changes but is circled only while it lies inside the shown month.
 */
package com.norvelia.activity.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.norvelia.cjdb.R;

import java.util.Calendar;
import java.util.Date;

/**
 * Month calendar drawn as a grid: a row of week day names (Sunday first) and six weeks. It opens
 * on the current month; clickLeftMonth / clickRightMonth step back and forth, and
 * getYearAndmonth gives the month shown, for the host's title. Tapping a day of the month shown
 * marks it and calls OnItemClick with its date.
 */
public class CalendarView extends View {

	/**
	 * The Date it gets is the picked day at 00:00, because month is zeroed to midnight and dayAt
	 * only adds whole days.
	 */
	public interface OnItemClickListener {
		void OnItemClick(Date clickDate);
	}

	private static final int ROWS = 7;// 星期行 + 6 周

	private OnItemClickListener onItemClickListener;
	/** 所显示月份的 1 号 */
	private final Calendar month = Calendar.getInstance();
	private final Calendar today = Calendar.getInstance();
	/**
	 * This is null until the first tap on an in-month day. sameDay treats null as no match, so
	 * nothing is circled at first.
	 */
	private Calendar selected;
	private final String[] weekDays;
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int textColor, otherMonthColor, todayColor, weekColor;

	public CalendarView(Context context) {
		this(context, null);
	}

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		weekDays = getResources().getStringArray(R.array.widgets_week_days);
		textColor = getResources().getColor(R.color.widgets_text);
		otherMonthColor = getResources().getColor(R.color.widgets_calendar_other_month);
		todayColor = getResources().getColor(R.color.widgets_calendar_today);
		weekColor = getResources().getColor(R.color.widgets_text_light);
		selectedPaint.setColor(getResources().getColor(R.color.widgets_calendar_selected));
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(15 * getResources().getDisplayMetrics().scaledDensity);
		// Zeroing the day and time makes month the start of the 1st. Adding months keeps the day
		// at 1, because every month has a 1st, so dayAt's offset stays right after clickLeftMonth
		// and clickRightMonth.
		month.set(Calendar.DAY_OF_MONTH, 1);
		month.set(Calendar.HOUR_OF_DAY, 0);
		month.set(Calendar.MINUTE, 0);
		month.set(Calendar.SECOND, 0);
		month.set(Calendar.MILLISECOND, 0);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	/** The month shown, e.g. "2015年3月". */
	public String getYearAndmonth() {
		// Calendar.MONTH counts from zero, hence the +1.
		return getResources().getString(R.string.widgets_year_month, month.get(Calendar.YEAR),
				month.get(Calendar.MONTH) + 1);
	}

	public void clickLeftMonth() {
		month.add(Calendar.MONTH, -1);
		invalidate();
	}

	public void clickRightMonth() {
		month.add(Calendar.MONTH, 1);
		invalidate();
	}

	/** The day in grid cell index (0-41, week by week). */
	private Calendar dayAt(int index) {
		Calendar day = (Calendar) month.clone();
		// DAY_OF_WEEK - SUNDAY is the column of the 1st, from 0 for Sunday to 6 for Saturday. If
		// the 1st is a Wednesday the offset is 3, so index 0 goes back 3 days to the Sunday before
		// and index 3 is the 1st.
		day.add(Calendar.DAY_OF_MONTH, index - (month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY));
		return day;
	}

	private static boolean sameDay(Calendar a, Calendar b) {
		return a != null && b != null && a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
				&& a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// The height falls back to the width through resolveSize, so the view is square unless the
		// parent fixes or caps the height.
		setMeasuredDimension(width, resolveSize(width, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cellW = getWidth() / 7f, cellH = getHeight() / (float) ROWS;
		// ascent is negative, so this is minus half the text height around the baseline;
		// subtracting it from a cell centre centres the text there.
		float textOffset = (textPaint.descent() + textPaint.ascent()) / 2;
		textPaint.setColor(weekColor);
		for (int i = 0; i < 7; i++) {
			canvas.drawText(weekDays[i], cellW * (i + 0.5f), cellH / 2 - textOffset, textPaint);
		}
		for (int i = 0; i < 42; i++) {
			Calendar day = dayAt(i);
			// Day rows start at 1 because row 0 is the header. For example, index 8 is column 1,
			// row 1, centred at 1.5 cellW and 2.5 cellH.
			float cx = cellW * (i % 7 + 0.5f), cy = cellH * (i / 7 + 1.5f);
			boolean inMonth = day.get(Calendar.MONTH) == month.get(Calendar.MONTH);
			// The branch order sets the priority: a selected in-month day first, then other-month
			// days, then today, then plain.
			if (inMonth && sameDay(day, selected)) {
				canvas.drawCircle(cx, cy, Math.min(cellW, cellH) * 0.42f, selectedPaint);
				textPaint.setColor(0xFFFFFFFF);
			} else if (!inMonth) {
				textPaint.setColor(otherMonthColor);
			} else if (sameDay(day, today)) {
				textPaint.setColor(todayColor);
			} else {
				textPaint.setColor(textColor);
			}
			canvas.drawText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)), cx, cy - textOffset,
					textPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			int col = (int) (event.getX() / (getWidth() / 7f));
			// Subtracting one skips the header row, so a header tap gives -1 and the range check
			// drops it.
			int row = (int) (event.getY() / (getHeight() / (float) ROWS)) - 1;
			if (row >= 0 && row < 6 && col >= 0 && col < 7) {
				Calendar day = dayAt(row * 7 + col);
				if (day.get(Calendar.MONTH) == month.get(Calendar.MONTH)) {
					selected = day;
					invalidate();
					if (onItemClickListener != null) {
						onItemClickListener.OnItemClick(day.getTime());
					}
				}
			}
		}
		// Returning true for every event, ACTION_DOWN included, is what lets the view receive the
		// later ACTION_UP.
		return true;
	}
}
