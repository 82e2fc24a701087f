/*
 * Settings screen for the gesture lock: it shows whether a gesture password exists, opens
 * SetPasswordActivity to draw or reset one, and stores an on/off flag. init restores the Switch
 * from the private SharedPreferences file gesture_btn_value, key gesture_value, defaulting to
 * false. onCheckedChanged writes each toggle back. onStart checks
 * LocusPassWordView.isPasswordEmpty each time the screen becomes visible, so the label is current
 * again after SetPasswordActivity closes.
 */
package com.norvelia.cjdb.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvelia.activity.view.LocusPassWordView;
import com.norvelia.activity.view.Switch;
import com.norvelia.cjdb.R;

public class LockPattern extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{
	// 全局变量
	//手势布局
	private RelativeLayout rl_lock_pattern_rec;
	//手势文本
	private TextView tv_lock_pattern_rec;
	//返回按钮
	private ImageView iv_lock_pattern_01;
	//开关
	private Switch lock_isopen;
	
	private LocusPassWordView lpwv;// 绘制手势密码的视图
	private Toast toast;
	SharedPreferences swithshared;
	
	/**
	 * One Toast is reused, so a new message replaces the text of the shown toast instead of
	 * queuing another.
	 */
	private void showToast(CharSequence msg) {
		if (toast == null) {
			toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		} else {
			toast.setText(msg);
		}
		toast.show();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.lock_pattern);
		this.init();
		// setListener runs after init, so restoring the Switch with setChecked happens before the
		// change listener is attached and does not write the preference back.
		this.setListener();
	}
	private void init(){
		//手势布局
		rl_lock_pattern_rec = (RelativeLayout) this.findViewById(R.id.rl_lock_pattern_rec);
		//手势文本
		tv_lock_pattern_rec = (TextView) this.findViewById(R.id.tv_lock_pattern_rec);
		//返回按钮
		iv_lock_pattern_01 = (ImageView) this.findViewById(R.id.iv_lock_pattern_01);
		//开关
		lock_isopen = (Switch) this.findViewById(R.id.lock_isopen);
		lpwv = (LocusPassWordView) this.findViewById(R.id.mLocusPassWordView);
		swithshared = this.getSharedPreferences("gesture_btn_value", MODE_PRIVATE);
		// 开关显示保存的状态（未保存时为关，与 StartActivity 读取的默认值相同）
		lock_isopen.setChecked(swithshared.getBoolean("gesture_value", false));
	}
	
	private void setListener(){
		iv_lock_pattern_01.setOnClickListener(this);
		rl_lock_pattern_rec.setOnClickListener(this);
		lock_isopen.setOnCheckedChangeListener(this);
	}
	@Override
	protected void onStart() {
		super.onStart();

		// With no stored gesture the row reads as draw; otherwise it reads as reset.
		if (lpwv.isPasswordEmpty()) {
			tv_lock_pattern_rec.setText("绘制手势密码");
		} else {
			tv_lock_pattern_rec.setText("重置手势密码");
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();

	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.iv_lock_pattern_01:
				this.finish();
				break;
			case R.id.rl_lock_pattern_rec:
				// This activity is not finished here, so returning from SetPasswordActivity runs
				// onStart again and refreshes the label.
				Intent intent = new Intent(this,SetPasswordActivity.class);
				startActivity(intent);
				break;
			default:
				break;
		}
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch(buttonView.getId()){
			case R.id.lock_isopen:
				// Both branches store isChecked under gesture_value; commit writes synchronously,
				// so the value is saved before the method continues.
				if(isChecked){
					SharedPreferences.Editor edit=swithshared.edit();
					edit.putBoolean("gesture_value", true);
					edit.commit();
				}else{
					SharedPreferences.Editor edit=swithshared.edit();
					edit.putBoolean("gesture_value", false);
					edit.commit();	
				}
				break;
			default:
				break;
		}
		// The flag is read back only for logging; it does not affect what was stored.
		Boolean gesture_value=swithshared.getBoolean("gesture_value", true);
		Log.e("gesture_value", "wangfang"+gesture_value);
	}

}
