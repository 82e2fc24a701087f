/*
 * Shows a text field and two tappable views: the image closes the screen, and the
 * rl_update_version row shows whatever was typed in a short toast.
 */
package com.norvelia.cjdb.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norvelia.cjdb.R;

public class Opinion_Back extends Activity implements View.OnClickListener {
	private ImageView iv_opinion_01;
	private RelativeLayout rl_update_version;
	private EditText editText01;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.opinion_back);
		init();
	}

	private void init() {
		iv_opinion_01 = (ImageView) findViewById(R.id.iv_opinion_01);
		iv_opinion_01.setOnClickListener(this);
		editText01 = (EditText) findViewById(R.id.editText01);
		rl_update_version = (RelativeLayout) findViewById(R.id.rl_update_version);
		rl_update_version.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_opinion_01:
			finish();
			break;
		case R.id.rl_update_version:
			// The typed text is only shown back in a toast; this code does not send or store it.
			Toast.makeText(getApplicationContext(), editText01.getText().toString(), Toast.LENGTH_SHORT).show();

			break;
		default:
			break;
		}

	}
}
