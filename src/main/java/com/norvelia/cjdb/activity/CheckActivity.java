/*
 * Defines an activity that only runs the base onCreate and sets no layout.
 */
package com.norvelia.cjdb.activity;

import android.app.Activity;
import android.os.Bundle;

public class CheckActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
