/*
 * Builds a header row and a six-by-seven grid of TextViews once, in the constructor. After that it
 * only rebinds them. The state lives in month, which is the 1st of the month shown, and in
 * selected. bindCells redraws all 42 cells from these and the agenda list, and hangs a
 * MonthCellDescriptor on each cell as its tag. init sets both fields and redraws. setAgendas
 * redraws only once init has run. A tap reads the cell's tag, moves selected, redraws, then
 * notifies the listener.
 */
package com.norvelia.calendar;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvelia.cjdb.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * One month as a grid of day cells under a row of week day names (Sunday first), six weeks high.
 * init(date) shows the month of date with that day selected; days given to setAgendas carry a dot
 * under their number. Tapping a day of the month shown selects it and calls the
 * OnDateSelectedListener. The host moves between months by calling init again.
 */
public class CalendarPickerView extends LinearLayout {

	public enum SelectionMode {
		SINGLE
	}

	/**
	 * The cell argument is read from the view's tag after the redraw, so its isSelected is true.
	 */
	public interface OnDateSelectedListener {
		void onDateSelected(Date date, MonthCellDescriptor cell);
	}

	/** Returned by init, to set the selection mode. */
	public class FluentInitializer {
		public FluentInitializer inMode(SelectionMode mode) {
			selectionMode = mode;
			return this;
		}
	}

	private SelectionMode selectionMode = SelectionMode.SINGLE;
	private OnDateSelectedListener onDateSelectedListener;
	/**
	 * Stored as Calendars so that hasAgenda can compare them by day.
	 */
	private final List<Calendar> agendas = new ArrayList<Calendar>();
	/** 所显示月份的 1 号 */
	private Calendar month;
	private Calendar selected;
	/**
	 * 42 cells, six weeks of seven days, filled row by row at index w * 7 + d.
	 */
	private final TextView[] cells = new TextView[42];
	private final int textColor, otherMonthColor, todayColor;
	private final ShapeDrawable selectedBg;
	/**
	 * The dot's size in pixels. For example, 5 × density 2.0 gives 10 px, and newCell pads each
	 * cell by half of this above and below.
	 */
	private final int dotSize;

	public CalendarPickerView(Context context) {
		this(context, null);
	}

	public CalendarPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		textColor = getResources().getColor(R.color.widgets_text);
		otherMonthColor = getResources().getColor(R.color.widgets_calendar_other_month);
		todayColor = getResources().getColor(R.color.widgets_calendar_today);
		selectedBg = new ShapeDrawable(new OvalShape());
		selectedBg.getPaint().setColor(getResources().getColor(R.color.widgets_calendar_selected));
		dotSize = (int) (5 * getResources().getDisplayMetrics().density);
		int cellHeight = getResources().getDimensionPixelSize(R.dimen.widgets_calendar_cell_height);

		// The header has one equal-width cell per entry of the string array.
		String[] weekDays = getResources().getStringArray(R.array.widgets_week_days);
		LinearLayout header = newRow(context);
		for (String name : weekDays) {
			TextView tv = newCell(context, LayoutParams.WRAP_CONTENT);
			tv.setText(name);
			tv.setTextColor(getResources().getColor(R.color.widgets_text_light));
			header.addView(tv);
		}
		addView(header);
		for (int w = 0; w < 6; w++) {
			LinearLayout row = newRow(context);
			for (int d = 0; d < 7; d++) {
				TextView tv = newCell(context, cellHeight);
				// Every cell shares one listener, which tells cells apart by their tags.
				tv.setOnClickListener(cellClick);
				cells[w * 7 + d] = tv;
				row.addView(tv);
			}
			addView(row);
		}
	}

	private LinearLayout newRow(Context context) {
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(HORIZONTAL);
		row.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		return row;
	}

	private TextView newCell(Context context, int height) {
		TextView tv = new TextView(context);
		// Zero width with weight 1 gives each cell an equal share of its row.
		tv.setLayoutParams(new LayoutParams(0, height, 1));
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		tv.setPadding(0, dotSize / 2, 0, dotSize / 2);
		return tv;
	}

	public void setOnDateSelectedListener(OnDateSelectedListener listener) {
		onDateSelectedListener = listener;
	}

	/** The days that have agenda entries (the time of day does not matter). */
	public void setAgendas(List<Date> dates) {
		agendas.clear();
		for (Date date : dates) {
			Calendar c = Calendar.getInstance();
			c.setTime(date);
			agendas.add(c);
		}
		// Before the first init, month is null and there is nothing to draw. The dots appear when
		// init calls bindCells.
		if (month != null) {
			bindCells();
		}
	}

	/**
	 * selected keeps the time of day given, while month becomes the 1st at midnight. For example,
	 * the 15th at 14:30 gives month = the 1st at 00:00.
	 */
	public FluentInitializer init(Date selectedDate) {
		selected = Calendar.getInstance();
		selected.setTime(selectedDate);
		month = startOfDay(selected);
		month.set(Calendar.DAY_OF_MONTH, 1);
		bindCells();
		return new FluentInitializer();
	}

	private static Calendar startOfDay(Calendar c) {
		Calendar day = (Calendar) c.clone();
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		return day;
	}

	/**
	 * Only the year and day of year are compared, so times of day are ignored. A null on either
	 * side gives false.
	 */
	private static boolean sameDay(Calendar a, Calendar b) {
		return a != null && b != null && a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
				&& a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}

	private boolean hasAgenda(Calendar day) {
		for (Calendar c : agendas) {
			if (sameDay(c, day)) {
				return true;
			}
		}
		return false;
	}

	private void bindCells() {
		Calendar today = Calendar.getInstance();
		// A clone, so that stepping through the days never moves month.
		Calendar day = (Calendar) month.clone();
		// 第一格是 1 号所在那周的星期日
		day.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - month.get(Calendar.DAY_OF_WEEK));
		// For example, if the 1st is a Wednesday (DAY_OF_WEEK 4), the offset is 1 − 4 = −3, so the
		// grid starts on the Sunday three days earlier. If the 1st is a Sunday, the offset is 0.
		// The 42 cells then run on into the next month.
		for (TextView tv : cells) {
			// Comparing the month number alone is enough, since the grid spans only 42 days around
			// month.
			boolean inMonth = day.get(Calendar.MONTH) == month.get(Calendar.MONTH);
			// A selected date falling in a neighbouring month's cell is not marked.
			MonthCellDescriptor cell = new MonthCellDescriptor(day.getTime(),
					day.get(Calendar.DAY_OF_MONTH), inMonth, inMonth && sameDay(day, selected),
					sameDay(day, today), hasAgenda(day));
			showCell(tv, cell);
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
	}

	private void showCell(TextView tv, MonthCellDescriptor cell) {
		tv.setTag(cell);
		tv.setText(String.valueOf(cell.getValue()));
		// Cells outside the month are disabled, and the click handler also rejects them.
		tv.setEnabled(cell.isCurrentMonth());
		if (cell.isSelected()) {
			tv.setTextColor(0xFFFFFFFF);
			// Only one cell is marked selected per bind, so the one shared oval is never shown
			// twice.
			tv.setBackgroundDrawable(selectedBg);
		} else {
			tv.setTextColor(!cell.isCurrentMonth() ? otherMonthColor
					: cell.isToday() ? todayColor : textColor);
			tv.setBackgroundDrawable(null);
		}
		if (cell.hasAgenda()) {
			// setCompoundDrawables uses the bounds as set, so the dot needs explicit bounds to be
			// drawn at dotSize.
			ShapeDrawable dot = new ShapeDrawable(new OvalShape());
			dot.getPaint().setColor(getResources().getColor(R.color.widgets_calendar_agenda));
			dot.setBounds(0, 0, dotSize, dotSize);
			tv.setCompoundDrawables(null, null, null, dot);
		} else {
			tv.setCompoundDrawables(null, null, null, null);
		}
	}

	private final View.OnClickListener cellClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			MonthCellDescriptor cell = (MonthCellDescriptor) v.getTag();
			// Cells have no tag until init first binds them, and cells outside the month are
			// ignored.
			if (cell == null || !cell.isCurrentMonth()) {
				return;
			}
			// SINGLE: 新选的一天取代原来的
			selected = Calendar.getInstance();
			selected.setTime(cell.getDate());
			bindCells();
			if (onDateSelectedListener != null) {
				onDateSelectedListener.onDateSelected(cell.getDate(),
						(MonthCellDescriptor) v.getTag());
			}
		}
	};
}
