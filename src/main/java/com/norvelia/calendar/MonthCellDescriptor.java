/*
 * Immutable snapshot of one grid cell, made by CalendarPickerView.bindCells on every redraw and
 * stored as the cell view's tag.
 */
package com.norvelia.calendar;

import java.util.Date;

/** One day cell of CalendarPickerView's month grid. */
public class MonthCellDescriptor {
	private final Date date;
	private final int value;// 几号
	/**
	 * When false, the cell is drawn in the other-month colour and ignores taps.
	 */
	private final boolean isCurrentMonth;
	private final boolean isSelected;
	private final boolean isToday;
	private final boolean hasAgenda;

	/**
	 * The constructor is package-private, so only code in this package creates descriptors.
	 */
	MonthCellDescriptor(Date date, int value, boolean isCurrentMonth, boolean isSelected,
			boolean isToday, boolean hasAgenda) {
		this.date = date;
		this.value = value;
		this.isCurrentMonth = isCurrentMonth;
		this.isSelected = isSelected;
		this.isToday = isToday;
		this.hasAgenda = hasAgenda;
	}

	public Date getDate() {
		return date;
	}

	public int getValue() {
		return value;
	}

	/** Only days of the month shown can be selected. */
	public boolean isCurrentMonth() {
		return isCurrentMonth;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public boolean isToday() {
		return isToday;
	}

	public boolean hasAgenda() {
		return hasAgenda;
	}
}
