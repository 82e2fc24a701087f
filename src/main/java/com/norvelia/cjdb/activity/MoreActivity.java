/*
 * Settings screen: it shows the stored user name and organisation, opens other settings screens
 * and runs logout. Logout starts two threads and a 15-second timeout. The server logout thread
 * waits until the circle thread has set circleDone, then posts 8005. Handling 8005 clears stored
 * credentials, stops the receive service and closes all tracked activities, and the timeout posts
 * 8005 itself if the threads have not finished.
 */
package com.norvelia.cjdb.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvelia.cjdb.OAApp;
import com.norvelia.cjdb.R;
import com.norvelia.service.ClientController;
import com.norvelia.service.HttpService;

import org.json.JSONObject;

/**
 * 显示的更多资料的Activty
 *
 */
@SuppressLint("HandlerLeak")
public class MoreActivity extends Activity implements OnClickListener {
	private Button rl_exit_local;
	private Button back_button;
	private ProgressDialog dialog;//登出的显示
	private ClientController controller;
	private RelativeLayout rl_helpe,rl_lock_pattern,rl_new_information_more,rl_updata,rl_return_idea;
	private Intent intent;
	private Toast toast;
	/**
	 * Set true when logout starts and false when the progress dialog is cancelled.
	 */
	private boolean isRequesting = false;
	private String res;
	// 工作圈登出线程结束（成功或失败）
	private volatile boolean circleDone;
	private TextView tv_user_name,tv_user_org;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_more);
		/** 添加当前的activity到管理数组中，退出时一起关闭 */
		OAApp.getInstance().addActivity(this);
		initViews();
		setListener();
		controller = ClientController.getController(getApplicationContext());
	
		
		//开启后台消息接受的线程
		controller.startReceiveService();
	}
	
	private void initViews() {
		rl_lock_pattern = (RelativeLayout) findViewById(R.id.rl_lock_pattern);
		rl_exit_local = (Button) findViewById(R.id.rl_exit_local);
		back_button = (Button) findViewById(R.id.back_button);
		rl_new_information_more = (RelativeLayout) findViewById(R.id.rl_new_information_more);
		rl_updata = (RelativeLayout) findViewById(R.id.rl_updata);
		rl_return_idea = (RelativeLayout) findViewById(R.id.rl_return_idea);
		rl_helpe = (RelativeLayout) findViewById(R.id.rl_helpe);
		tv_user_name=(TextView) findViewById(R.id.tv_user_name);
		tv_user_org=(TextView) findViewById(R.id.tv_user_org);
		
		// Both values come from the "config" preferences and default to empty text.
		String user_name=getSharedPreferences("config", Context.MODE_PRIVATE).getString("userName", "");
		String user_org=getSharedPreferences("config", Context.MODE_PRIVATE).getString("org_name", "");
		tv_user_name.setText(user_name);
		tv_user_org.setText(user_org);
	}
	
	private void setListener() {
		rl_lock_pattern.setOnClickListener(this);
		rl_exit_local.setOnClickListener(this);
		back_button.setOnClickListener(this);
		rl_new_information_more.setOnClickListener(this);
		rl_updata.setOnClickListener(this);
		rl_return_idea.setOnClickListener(this);
		rl_helpe.setOnClickListener(this);
	}
	
	/**
	 * Reuses one Toast, so rapid taps replace its text instead of queueing new toasts.
	 */
	private void showToast(CharSequence message) {
		if (toast == null) {
			toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
		} else {
			toast.setText(message);
		}
		toast.show();
	}

	/**
	 * Builds and shows a fresh ProgressDialog on each call, replacing the dialog field. With
	 * on_caceled false, as in exitLogout, back cannot cancel it.
	 */
	private void getDefalutProgressDialog(String message, boolean on_caceled) {
		dialog = new ProgressDialog(this);
		dialog.setMessage(message);
		dialog.setCancelable(on_caceled);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				isRequesting = false;
			}
		});
		dialog.show();
	}

	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.rl_lock_pattern://手势密码设置
			intent = new Intent(MoreActivity.this,LockPattern.class);
			startActivity(intent);
			break;
			
		case R.id.rl_exit_local://退出登陆
			exitLogout();
			break;
		case R.id.back_button://返回键
			finish();
			break;
		case R.id.rl_new_information_more://新功能介绍
			intent = new Intent(MoreActivity.this,New_Information.class);
			startActivity(intent);
			break;
		case R.id.rl_updata://版本更新
			intent = new Intent(MoreActivity.this,Verison_Updata.class);
			startActivity(intent);
			break;
		case R.id.rl_return_idea://意见反馈
			intent = new Intent(MoreActivity.this,Opinion_Back.class);
			startActivity(intent);
			break;
		case R.id.rl_helpe://帮助
			showToast("帮助");
			break;
		}
	}
	
	private void exitLogout() {
		isRequesting = true;
		// The timeout is posted before the threads start; handling 8005 removes it if it is still
		// pending.
		myHandler.postDelayed(logoutTimeout, 15 * 1000);//15秒后超时
		getDefalutProgressDialog(getString(R.string.logouting), false);		
		//1  退出循环 
		new LogoutCirclThread(getApplicationContext(), myHandler, 1080).start();
		//2  推送服务器
		new LogoutThread(getApplicationContext(), myHandler, 8005).start();
	}
	
	
	/**
	 * dispatchMessage also receives the posted logoutTimeout Runnable; super runs it, and its what
	 * is 0, so the switch skips it. Only 8005 is acted on, and the circle thread's 1080 or 1002 do
	 * nothing here. The order is: dialog dismissed, both credential sets removed, receive service
	 * stopped, then every activity registered with OAApp closed.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case 8005://登出
				myHandler.removeCallbacks(logoutTimeout);
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
				
				clearLogout();
				
				clearLogoutXMPP();
				
				controller.stopReceiveService();
				OAApp.getInstance().exit();//关闭所有的Activty
				break;
				
			}
		}
	};
	
	

	public class LogoutThread extends Thread {
		private Handler handler;
		private int requestCode;
		private Context context;

		public LogoutThread(Context context, Handler handler, int requestCode) {
			this.handler = handler;
			this.requestCode = requestCode;
			this.context = context;
		}

		/**
		 * Sleeps a second, calls the server logout and parses isSuccess only to validate the
		 * reply; the value does not change what is sent. On failure the exception rides in
		 * msg.obj, which the handler does not read.
		 */
		public void run() {
			Message msg = new Message();
			msg.what = requestCode;
			try {
				Thread.sleep(1000);
				String result = HttpService.logout();
				if (result != null) {
					new JSONObject(result).getBoolean("isSuccess");
				}
			} catch (Exception e) {
				e.printStackTrace();
				// the local logout goes on at once, as it would after the timeout
				msg.obj = e;
			}
			// wait until the circle logout has finished
			while(true) {
				if(!circleDone) {
					try {
						Thread.currentThread().sleep(20);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else {
					break;
				}
			}
			
			if(handler != null){
				handler.sendMessage(msg);
			}
		}
	}
	
	private Runnable logoutTimeout = new Runnable() {
		@Override
		public void run() {
			Message msg = new Message();
			// Sends the same code as a finished logout, so the handler's cleanup runs even when
			// the server never answers.
			msg.what = 8005;
			myHandler.sendMessage(msg);
		}
	};
	
	
	/**
	 * 清除本地保存的密码
	 */
	private void clearLogout() {
		SharedPreferences sharedPref = getSharedPreferences("config", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		// Removes only account and password; userName and org_name stay in place.
		editor.remove("account");
		editor.remove("password");
		editor.commit();
	}
	
	/**
	 * 清除XMPP密码
	 */
	private void clearLogoutXMPP() {
		SharedPreferences sharedPrefs = getSharedPreferences("client_preferences",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.remove("XMPP_USERNAME");
		editor.remove("XMPP_PASSWORD");
		editor.commit();	
	}
	
	
	public class LogoutCirclThread extends Thread {
		private Handler handler;
		private int requestCode;
		private Context context;
		
		public LogoutCirclThread(Context context, Handler handler,
				int requestCode) {
			this.handler = handler;
			this.requestCode = requestCode;
			this.context = context;
		}

		/**
		 * Sends 1080 on success, or 1002 with the exception on failure. circleDone is set in both
		 * cases before sending, which releases LogoutThread.
		 */
		public void run() {
			Message msg = new Message();
			msg.what = requestCode;
			try {
				Thread.sleep(1000);
				String result = HttpService.logoutCricl();
				res = result;
			} catch (Exception e) {
				e.printStackTrace();
				msg.obj = e;
				msg.what = 1002;
			}
			circleDone = true;
			
			if(handler != null){
				handler.sendMessage(msg);
			}
		}
	}

}
