/*
 * Unlocks the app with a drawn gesture pattern and allows a limited number of wrong tries that
 * persist across launches. The remaining count lives in num and is stored in ErrorNumberDB row 1
 * as the MD5 of its decimal string; onCreate restores it and onStop writes it back. Each completed
 * pattern lights its cells in a nine-cell preview grid and is then checked by passing its MD5 to
 * verifyPassword. A match opens MainActivity; a miss decrements num, and at zero comeLogin wipes
 * the record and sends the user to LoginActivity.
 */
package com.norvelia.cjdb.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvelia.activity.view.LocusPassWordView;
import com.norvelia.cjdb.R;
import com.norvelia.db.ErrorNumberDB;
import com.norvelia.utils.DateUtils;
import com.norvelia.utils.MD5;

public class GesturePasswordActivity extends Activity {
	private LocusPassWordView lpwv;
	private String password;
	private Toast toast;
	private String[] checkeds;
	private boolean needverify = true;
	private boolean flag = false;
	/**
	 * Remaining tries; 5 when no stored row matches.
	 */
	private int num = 5;
	private int temp = 0;
	private setPwdGridViewAdapter adapter;
	private Cursor cursor;
	private ErrorNumberDB db;

	/**
	 * Shared by reference with the grid adapter, so in-place changes show after
	 * notifyDataSetChanged.
	 */
	private Integer[] imgs = { R.drawable.password_unselector,
			R.drawable.password_unselector, R.drawable.password_unselector,
			R.drawable.password_unselector, R.drawable.password_unselector,
			R.drawable.password_unselector, R.drawable.password_unselector,
			R.drawable.password_unselector, R.drawable.password_unselector };

	private void showToast(CharSequence message) {
		if (null == toast) {
			toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
		} else {
			toast.setText(message);
		}
		toast.show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setpassword_activity);
		lpwv = (LocusPassWordView) findViewById(R.id.mLocusPassWordView);
		db = new ErrorNumberDB(this);
		cursor = db.select(1);
		if (cursor.moveToNext()) {
			String nm = cursor.getString(cursor.getColumnIndex("num"));
			// The count is stored hashed, so it is recovered by hashing each candidate from 0 to 5
			// and comparing; a stored MD5 of "3" gives num 3, and no match leaves 5.
			for (int i = 0; i < 6; i++) {
				if (nm.equals(MD5.MD5Encode(i + ""))) {
					num = i;
				}
			}
		} else {
			// First run: create row 1 holding a count of 5.
			ContentValues values = new ContentValues();
			values.put("_id", 1);
			values.put("num", MD5.MD5Encode(5 + ""));
			db.insert(values);
		}
		cursor.close();
		GridView gvShow = (GridView) findViewById(R.id.gvShow);
		adapter = new setPwdGridViewAdapter(this, imgs);
		DateUtils.dip2px(getApplicationContext(), 60);
		gvShow.setAdapter(adapter);
		lpwv.setOnCompleteListener(new LocusPassWordView.OnCompleteListener() {
			String t_temp = "";
			String falgs = "";

			@Override
			public void onComplete(String mPassword) {
				String currentPassword = MD5.MD5Encode(mPassword);
				password = mPassword;
				// The pattern is a comma-separated list of cell indices; "0,4,8" lights cells 0, 4
				// and 8, and empty pieces map to -1, which matches no cell.
				checkeds = password.split(",");
				int i;
				// Every cell is reset first so the previous pattern's cells do not stay lit.
				for (i = 0; i < imgs.length; i++) {
					imgs[i] = R.drawable.password_unselector;
				}
				for (i = 0; i < imgs.length; i++) {
					for (int j = 0; j < checkeds.length; j++) {
						int flag = -1;
						if (!"".equals(checkeds[j])) {
							flag = Integer.parseInt(checkeds[j]);
						}
						if (i == flag) {
							imgs[i] = R.drawable.password_selector;
						}
					}
				}
				adapter.notifyDataSetChanged();
				if (lpwv.verifyPassword(currentPassword)) {
					showToast("密码输入正确!");
					// a right pattern restores the attempts, as SetPasswordActivity does; onStop saves them
					num = 5;
					Intent intent = new Intent(GesturePasswordActivity.this,
							MainActivity.class);
					GesturePasswordActivity.this.startActivity(intent);
					lpwv.clearPassword();
					finish();
				} else {
					temp = 0;
					// With num at 1, one more miss brings it to 0 and triggers comeLogin.
					num = num - 1;
					if (num <= 0) {
						comeLogin();
					}
					String s = String.valueOf(num);

					Log.e("标记位:", s + "");
					TextView tvTip = (TextView) findViewById(R.id.tvTip);
					tvTip.setText("密码错误你还有" + num + "次机会");
					// The error mark is applied and redrawn before the pattern is cleared.
					lpwv.markError();
					lpwv.postInvalidate();
					lpwv.clearPassword(200);
				}

			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		db.closeDB();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Deleting every ErrorNumberDB row makes the next onCreate start again from 5, and the stored
	 * gesture is reset to empty.
	 */
	public void comeLogin() {
		Intent intent = new Intent(this, LoginActivity.class);
		db.deleteAll();
		lpwv.resetPassWord("");
		lpwv.clearPassword();
		startActivity(intent);
		finish();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStop() {
		super.onStop();
		ContentValues values = new ContentValues();
		// Runs whenever the activity stops, including after finish, so the latest count is always
		// written back hashed.
		values.put("num", MD5.MD5Encode(num + ""));
		db.updataNum(values, 1);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	class setPwdGridViewAdapter extends BaseAdapter {
		private Context context;
		private Integer[] data;

		public setPwdGridViewAdapter(Context context, Integer[] data) {
			this.context = context;
			this.data = data;
		}

		@Override
		public int getCount() {
			return data.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			if (convertView == null) {
				imageView = new ImageView(context);
				// Each grid cell is a fixed 20 by 20 pixel image.
				imageView.setLayoutParams(new GridView.LayoutParams(20, 20));
				imageView.setAdjustViewBounds(false);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setPadding(1, 1, 1, 1);
			} else {
				imageView = (ImageView) convertView;
			}
			imageView.setImageResource(data[position]);
			return imageView;
		}
	}

}
