/*
 * Runs the pattern-lock setup screen. When a stored pattern exists, the user must first draw it,
 * then draw a new pattern twice; otherwise the new pattern is simply drawn twice. The drawn
 * pattern arrives from LocusPassWordView as comma-separated cell indices, which both drive the
 * step machine in the completion listener and light the matching cells of a nine-image preview
 * grid. Remaining wrong tries live in row 1 of ErrorNumberDB as an MD5 hash of the count, read in
 * onCreate and written back in onStop. Running out wipes that table and the pattern and sends the
 * user to LoginActivity.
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
import android.widget.AbsListView;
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
import com.norvelia.utils.StringUtil;

public class SetPasswordActivity extends Activity {

	private LocusPassWordView lpwv;
	private String password;
	private String[] checkeds;
	/**
	 * Nine preview drawables, one per grid cell; the adapter holds this same array, so changing an
	 * entry and calling notifyDataSetChanged repaints that cell.
	 */
	private Integer[] imgs;
	private setPwdGridViewAdapter adapter;
	/**
	 * Cleared in onCreate when no pattern is stored; chooses between the verify-then-change flow
	 * and the first-time set flow.
	 */
	private boolean needverify = true;
	private Toast toast;
	private boolean flag = false;
	private ErrorNumberDB db;
	private Cursor cursor;
	private int num = 5;// 初始次数
	/**
	 * Step of the current flow: 0 waits for the first drawing, 1 for the confirmation in
	 * first-time setup, and 2 and 3 for the new pattern and its confirmation after verification.
	 */
	private int temp = 0;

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
		imgs = new Integer[] { R.drawable.password_unselector,
				R.drawable.password_unselector,
				R.drawable.password_unselector,
				R.drawable.password_unselector,
				R.drawable.password_unselector,
				R.drawable.password_unselector,
				R.drawable.password_unselector,
				R.drawable.password_unselector,
				R.drawable.password_unselector

		};
		lpwv = (LocusPassWordView) findViewById(R.id.mLocusPassWordView);
		db = new ErrorNumberDB(this);
		// The count is stored hashed, so the loop below recovers it by comparing against the
		// hashes of 0 to 5; a value matching none of them leaves num at 5.
		cursor = db.select(1);
		boolean isNext = cursor.moveToNext();

		if (isNext) {
			String nm = cursor.getString(cursor.getColumnIndex("num"));//数据库中保存的MD5加密数字
			for (int i = 0; i < 6; i++) {
				if (nm.equals(MD5.MD5Encode(i + ""))) {
					num = i;//记录剩余次数num 
				}
			}
		} else {
			// With no row yet, a row holding the full count of 5 is created so later updates on id
			// 1 have a target.
			ContentValues values = new ContentValues();
			values.put("_id", 1);
			values.put("num", MD5.MD5Encode("5"));
			db.insert(values);
		}
		cursor.close();

		GridView gvShow = (GridView) this.findViewById(R.id.gvShow);
		adapter = new setPwdGridViewAdapter(this, imgs);

		DateUtils.dip2px(getApplicationContext(), 60);

		gvShow.setAdapter(adapter);

		// 添加完成监听
		lpwv.setOnCompleteListener(new LocusPassWordView.OnCompleteListener() {
			String t_temp = "";
			String falgs = "";

			@Override
			public void onComplete(String mPassword) {
				String currentPassword = MD5.MD5Encode(mPassword);
				

				SetPasswordActivity.this.password = mPassword;
				// Example: "0,4,8" splits to three indices and lights cells 0, 4 and 8; all cells
				// are reset first so cells from an earlier drawing go dark. Empty pieces become
				// -1, which matches no cell.
				checkeds = password.split(",");
				for (int i = 0; i < imgs.length; i++) {
					imgs[i] = R.drawable.password_unselector;
				}
				for (int i = 0; i < imgs.length; i++) {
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
				if (needverify) {

					switch (temp) {
					case 0:// 第一次输入密码
						// The drawn pattern is compared as an MD5 hash, the same form that
						// resetPassWord is given.
						if (lpwv.verifyPassword(currentPassword)) {
							showToast("密码输入正确,请输入新密码!");
							((TextView) findViewById(R.id.tvTitle))
									.setText("绘制解锁图案");
							temp = 2;
							lpwv.clearPassword();// 清除密码
						} else {// 输入错误
							temp = 0;
							// Example: with num at 1, a wrong drawing drops it to 0 and comeLogin
							// runs; the tip below is still set before the activity closes.
							num--;
							if (num <= 0) {
								comeLogin();
							}
							Log.e("标记位:", num + "");
							TextView tvTip = (TextView) findViewById(R.id.tvTip);
							tvTip.setText("密码错误你还有" + num + "次机会");
							lpwv.markError();
							lpwv.postInvalidate();// 强制重绘
							lpwv.clearPassword(200);// 清除密码
						}
						break;
					case 2:
						// 第一次输入新密码
						falgs = mPassword;
						temp = 3;
						showToast("请再输入一次!");
						lpwv.clearPassword();
						break;
					case 3:
						// 第二次输入新密码
						if (falgs.equals(mPassword)) {
							if (StringUtil.isNotEmpty(password)) {
								lpwv.resetPassWord(MD5.MD5Encode(password));
								lpwv.clearPassword();
								ContentValues values = new ContentValues();
								values.put("num", MD5.MD5Encode("5"));
								db.updataNum(values, 1);
								num = 5;
								db.updata(values);
								showToast("请记住密码.");
								finish();
							}

						} else {// 密码输入两次输入不同
							// A mismatch returns to step 2, so the user draws the new pattern
							// again from its first entry.
							falgs = "";
							temp = 2;
							showToast("两次密码不匹配");
						}
						lpwv.clearPassword();
						break;
					default:
						break;
					}// 第一次验证
				} else {// 第一次设置

					switch (temp) {
					case 0:// 第一次输入密码

						t_temp = mPassword;
						temp = 1;
						showToast("请再输入一次!");
						lpwv.clearPassword();
						break;
					case 1:
						// 第二次输入密码
						if (t_temp.equals(mPassword)) {
							// The first-time path stores the pattern but leaves the try count
							// untouched.
							if (StringUtil.isNotEmpty(password)) {
								lpwv.resetPassWord(MD5.MD5Encode(password));//保存密码
								lpwv.clearPassword();
								showToast("请记住密码.");
								finish();
							}
						} else// 密码两次输入不同
						{
							t_temp = "";
							temp = 0;
							showToast("两次密码不匹配");
						}
						lpwv.clearPassword();
						break;
					default:
						break;
					}
				}

			}
		});

		// Runs after the listener is registered but before any drawing can arrive, so the listener
		// sees the final needverify value.
		if (lpwv.isPasswordEmpty()) {
			needverify = false;
			showToast("请输入密码");
		}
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
	 * Deletes the stored rows, blanks the stored pattern, then opens login and closes this screen;
	 * the next onCreate finds no row and starts again at 5.
	 */
	public void comeLogin() {
		Intent i = new Intent(SetPasswordActivity.this, LoginActivity.class);
		db.deleteAll();
		lpwv.resetPassWord("");//密码置空
		lpwv.clearPassword();
		startActivity(i);
		this.finish();

	}

	// 初始图片的适配器
	class setPwdGridViewAdapter extends BaseAdapter {
		/**
		 * The adapter for the preview grid; data is the activity's imgs array itself, and getItem
		 * and getItemId return fixed placeholders, so only getView reads it.
		 */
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
			// New views are sized 20 by 20 pixels and recycled ones are reused; either way the
			// image is set from data on each call.
			if (convertView == null) {
				imageView = new ImageView(context);
				imageView.setLayoutParams(new AbsListView.LayoutParams(20, 20));
				imageView.setAdjustViewBounds(false);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setPadding(1, 1, 1, 1);
			} else {
				imageView = (ImageView) convertView;
			}

			imageView.setImageResource(data[position]);

			return imageView;
		}

	};

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}

	// 退出
	@Override
	protected void onStop() {
		super.onStop();
		// Saves the current try count, hashed, whenever the screen leaves view, so the next
		// onCreate reads the count left here.
		ContentValues values = new ContentValues();
		values.put("num", MD5.MD5Encode(num + ""));
		db.updataNum(values, 1);
	}

	// 重新回到页面
	@Override
	protected void onRestart() {
		super.onRestart();
	}

}
