/*
 * Builds a themed dialog from a layout resource. The Builder collects a title resource, the
 * message text and two optional buttons, each a string resource id with a listener. create()
 * inflates the layout, fills it and sets it as the dialog's content. A zero resource id means
 * absent: the title view is hidden, and that button is left as the layout defines it.
 */
package com.norvelia.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norvelia.cjdb.R;

/**
 * Dialog with a title, a message and up to two buttons, built by CustomDialog.Builder. A button
 * calls its listener with BUTTON_POSITIVE or BUTTON_NEGATIVE; the listener closes the dialog.
 */
public class CustomDialog extends Dialog {

	/**
	 * theme is a style resource; create() always passes R.style.Dialog.
	 */
	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private final Context context;
		/**
		 * String resource id; 0, the default, hides the title view.
		 */
		private int title;
		private String message;
		/**
		 * String resource ids for the button labels; 0 leaves that button unset.
		 */
		private int positiveText, negativeText;
		private DialogInterface.OnClickListener positiveListener, negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(int title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
			positiveText = text;
			positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
			negativeText = text;
			negativeListener = listener;
			return this;
		}

		public CustomDialog create() {
			final CustomDialog dialog = new CustomDialog(context, R.style.Dialog);
			// The layout is inflated with no parent, so its root's layout_ attributes are dropped
			// and setContentView decides its size.
			View layout = LayoutInflater.from(context).inflate(R.layout.widgets_custom_dialog, null);
			TextView titleView = (TextView) layout.findViewById(R.id.custom_dialog_title);
			if (title != 0) {
				titleView.setText(title);
			} else {
				titleView.setVisibility(View.GONE);
			}
			((TextView) layout.findViewById(R.id.custom_dialog_message)).setText(message);
			setButton(dialog, (Button) layout.findViewById(R.id.custom_dialog_positive),
					positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
			setButton(dialog, (Button) layout.findViewById(R.id.custom_dialog_negative),
					negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
			dialog.setContentView(layout);
			return dialog;
		}

		/**
		 * Only a nonzero text makes the button visible and gives it a click handler. A button with
		 * text but a null listener still shows, but a tap on it does nothing.
		 */
		private void setButton(final CustomDialog dialog, Button button, int text,
				final DialogInterface.OnClickListener listener, final int which) {
			if (text == 0) {
				return;
			}
			button.setText(text);
			button.setVisibility(View.VISIBLE);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onClick(dialog, which);
					}
				}
			});
		}
	}
}
