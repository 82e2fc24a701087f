/*
 * Date picker dialog whose views are inflated in the constructor, so they exist before setTitle or
 * the button setters are called. The confirm button reads the picker and stores the formatted date
 * in a static field shared by all instances. It then dismisses the dialog and calls its listener.
 * The back button only dismisses and calls its listener.
 */
package com.norvelia.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.norvelia.cjdb.R;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

/**
 * Dialog for picking a date. Confirm keeps the picked date, written "yyyy/MM/dd", for getDate(),
 * then calls the confirm listener; both buttons close the dialog.
 */
public class TimesetDialog extends Dialog {
	/** 最近一次确定的日期 */
	private static String date = "";

	private final TextView titleView;
	private final DatePicker datePicker;
	private final Button backButton, confirmButton;

	public TimesetDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.widgets_timeset_dialog);
		titleView = (TextView) findViewById(R.id.timeset_title);
		datePicker = (DatePicker) findViewById(R.id.timeset_date);
		backButton = (Button) findViewById(R.id.timeset_back);
		confirmButton = (Button) findViewById(R.id.timeset_confirm);
	}

	/**
	 * Static, so it returns whatever the most recent confirm in any instance stored, even after
	 * that dialog is gone.
	 */
	public static String getDate() {
		return date;
	}

	@Override
	public void setTitle(CharSequence title) {
		// The layout has its own title view, so the window title is not used.
		titleView.setText(title);
	}

	public void setBackButton(String text, final DialogInterface.OnClickListener listener) {
		backButton.setText(text);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (listener != null) {
					listener.onClick(TimesetDialog.this, DialogInterface.BUTTON_NEGATIVE);
				}
			}
		});
	}

	public void setConfirmButton(String text, final DialogInterface.OnClickListener listener) {
		confirmButton.setText(text);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing focus commits a value still being typed into the picker's fields before
				// it is read.
				datePicker.clearFocus();
				// getMonth() is zero-based, as GregorianCalendar expects, so picking March gives
				// month 2, which formats as "03".
				GregorianCalendar cal = new GregorianCalendar(datePicker.getYear(),
						datePicker.getMonth(), datePicker.getDayOfMonth());
				date = new SimpleDateFormat("yyyy/MM/dd")
						.format(cal.getTime());
				// The date is stored before dismissing, so the listener can already read it
				// through getDate().
				dismiss();
				if (listener != null) {
					listener.onClick(TimesetDialog.this, DialogInterface.BUTTON_POSITIVE);
				}
			}
		});
	}
}
