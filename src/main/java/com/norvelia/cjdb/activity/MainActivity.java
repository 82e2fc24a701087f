/*
 * MainActivity is the main screen: four tabs whose pages are fragments, a radio-button bar that
 * selects them, and unread-count badges. The activity starts the client receive service through
 * ClientController and checks for an app update on a worker thread. If the server reports a newer
 * build, a Handler message brings control back to the UI thread. There the stored Version decides
 * between a forced and an optional update dialog, and either one can launch the downloader. Logout
 * clears saved credentials from two preference files and stops the service. onResume and onPause
 * flip a chat-activity flag on the shared client context.
 */
package com.norvelia.cjdb.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.norvelia.base.BaseNotifActivity;
import com.norvelia.bean.Version;
import com.norvelia.cjdb.Globals;
import com.norvelia.cjdb.OAApp;
import com.norvelia.cjdb.R;
import com.norvelia.download.MulThreadDownloaderActivity;
import com.norvelia.fragment.ContactFragment;
import com.norvelia.fragment.HomeFragment;
import com.norvelia.fragment.InformationFragment;
import com.norvelia.fragment.MessageFragment;
import com.norvelia.service.ClientController;
import com.norvelia.utils.CheckUpdateUtils;
import com.norvelia.utils.LogUtils;
import com.norvelia.widget.CustomDialog;
import com.norvelia.widget.DummyTabContent;

/**
 * The activity is its own radio-group listener, so tapping a bottom-bar button drives tab
 * selection through onCheckedChanged.
 */
public class MainActivity extends BaseNotifActivity implements RadioGroup.OnCheckedChangeListener{

	private static String TAG = "MainActivity";
	private TabHost tabHost;
	private RadioGroup radioderGroup;
	private ClientController controller;

	/**
	 * These badges are indexed 0 to 3 by showCount, in the same order as tab1 to tab4.
	 */
	private TextView count_text1, count_text2, count_text3, count_text4;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		/** 添加当前的activity到管理数组中 */
		OAApp.getInstance().addActivity(this);
		
		initViews();
		setListener();
		// The tab-change listener is attached after the tabs are added, so it never fires for the
		// initially current first tab; the home fragment has to be shown by hand here.
		fragmentChange("tab1");
		
		// The application context is used, so the controller does not hold on to this activity.
		controller =  ClientController.getController(getApplicationContext());
		// 启动服务
		controller.startReceiveService();

		LogUtils.d(TAG, "currentTimeMillis="+System.currentTimeMillis());
		
		// The update check runs on its own thread so the remote version lookup does not block
		// onCreate; its result reaches the UI only through updateHandler.
		new Thread(new Runnable() { //起一个线程去检查更新
	        public void run() {
				String serverInfo = "http://" + Globals.checkServer("update.example:8080") + "/doc/app_version.json";
	        	doUpdate(getString(R.string.app_name), "com.norvelia", serverInfo);
	        }
	    }).start();
		
		
	}

	private void initViews() {
		
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		// setup() must come before addTab when the TabHost is found with findViewById rather than
		// hosted by a TabActivity.
		tabHost.setup();

		// Each tab's content view is a DummyTabContent; the visible pages are the fragments that
		// fragmentChange places in R.id.realtabcontent, and the tab tags double as fragment tags.
		tabHost.addTab(tabHost
				.newTabSpec("tab1")
				.setIndicator(getString(R.string.office))
				.setContent(new DummyTabContent(getBaseContext())));
		tabHost.addTab(tabHost
				.newTabSpec("tab2")
				.setIndicator(getString(R.string.message))
				.setContent(new DummyTabContent(getBaseContext())));
		tabHost.addTab(tabHost
				.newTabSpec("tab3")
				.setIndicator(getString(R.string.information))
				.setContent(new DummyTabContent(getBaseContext())));
		tabHost.addTab(tabHost
				.newTabSpec("tab4")
				.setIndicator(getString(R.string.contact))
				.setContent(new DummyTabContent(getBaseContext())));

		radioderGroup = (RadioGroup) findViewById(R.id.radio_group);
		radioderGroup.setOnCheckedChangeListener(this);

		count_text1 = (TextView) findViewById(R.id.count_text1);
		count_text2 = (TextView) findViewById(R.id.count_text2);
		count_text3 = (TextView) findViewById(R.id.count_text3);
		count_text4 = (TextView) findViewById(R.id.count_text4);

	}

	private void setListener() {
		TabHost.OnTabChangeListener tabChangeListener = new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				fragmentChange(tabId);
			}
		};
		tabHost.setOnTabChangedListener(tabChangeListener);
	}

	/**
	 * This hides every existing tab fragment, then shows the chosen one or creates it on first
	 * use, so fragments stay alive and keep their state between switches. For example, the first
	 * switch to "tab2" hides the home fragment and adds a new MessageFragment tagged "tab2". An
	 * unknown tabId leaves all pages hidden.
	 */
	private void fragmentChange(String tabId) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		// The casts rely on each tag only ever being used for its matching fragment type.
		HomeFragment f1 = (HomeFragment) fm.findFragmentByTag("tab1");
		MessageFragment f2 = (MessageFragment) fm.findFragmentByTag("tab2");
		InformationFragment f3 = (InformationFragment) fm
				.findFragmentByTag("tab3");
		ContactFragment f4 = (ContactFragment) fm.findFragmentByTag("tab4");
		if (f1 != null) {
			ft.hide(f1);
		}
		if (f2 != null) {
			ft.hide(f2);
		}
		if (f3 != null) {
			ft.hide(f3);
		}
		if (f4 != null) {
			ft.hide(f4);
		}

		if (tabId.equalsIgnoreCase("tab1")) {
			if (f1 == null) {
				ft.add(R.id.realtabcontent, new HomeFragment(), "tab1");
			} else {
				ft.show(f1);
			}
		}else if (tabId.equalsIgnoreCase("tab2")) {
			if (f2 == null) {
				ft.add(R.id.realtabcontent,new MessageFragment(),"tab2");
			} else {
				ft.show(f2);
			}
		}else if (tabId.equalsIgnoreCase("tab3")) {
			if (f3 == null) {
				ft.add(R.id.realtabcontent, new InformationFragment(),"tab3");
			} else {
				ft.show(f3);
			}
		}else if (tabId.equalsIgnoreCase("tab4")) {
			if (f4 == null) {
				ft.add(R.id.realtabcontent, new ContactFragment(),"tab4");
			} else {
				ft.show(f4);
			}
		}
		// commit() schedules the transaction; it runs asynchronously on the main thread.
		ft.commit();
	}
	
	//点击返回键的时候将应用移到后台
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first Back press sends the whole task to the background instead of finishing this
		// activity; repeat events from a held key fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			moveTaskToBack(false);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

			// Credentials are cleared before the service stops and the login screen opens, so the
			// login screen cannot reuse the old account.
			case R.id.menu_logout:
				clearLogout();
				clearLogoutXMPP();
				controller.stopReceiveService();// 停止服务
				controller.goLoginActivity(MainActivity.this); // 跳转到登陆界面
				finish();
				break;
	
			case R.id.menu_exit:

				// Exit closes every activity registered with OAApp but does not clear credentials.
				OAApp.getInstance().finishAllActivity();
				break;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}




  /**
   * Only the account and password keys are removed from "config"; any other settings survive
   * logout.
   */
  private void clearLogout(){
	
	SharedPreferences sharedPref = this.getSharedPreferences("config",Context.MODE_PRIVATE);
	SharedPreferences.Editor editor = sharedPref.edit();
	editor.remove("account");
	editor.remove("password");
	editor.commit();
	
  }

  /**
   * The XMPP credentials live in a separate preferences file, so both files must be cleared for a
   * full logout.
   */
  private void clearLogoutXMPP(){
		
		SharedPreferences sharedPrefs =
		this.getSharedPreferences("client_preferences",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.remove("XMPP_USERNAME");
		editor.remove("XMPP_PASSWORD");
		editor.commit();
  }

  /** 注销 */
  public void logout() {
	  clearLogout();
	  clearLogoutXMPP();
	  controller.stopReceiveService();
      OAApp.getInstance().finishAllActivity();
      controller.goLoginActivity(MainActivity.this);
  }

	/**
	 * Every button is first reset to its normal icon and grey text, and then only the checked one
	 * gets its _select icon and blue. For example, radio_button2 selects "tab3" and switches three
	 * to bg_information_select with 0xff50ade6, while the other three stay 0xff757575. This
	 * assumes the group's first four children are the four RadioButtons in tab order.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		Drawable fist = this.getResources().getDrawable(R.drawable.work);
		Drawable two = this.getResources().getDrawable(R.drawable.information);
		Drawable three = this.getResources().getDrawable(R.drawable.bg_information);
		Drawable four = this.getResources().getDrawable(R.drawable.contacts);
		
		int fistcolor = 0xff757575;
		int twocolor = 0xff757575;
		int threecolor = 0xff757575;
		int fourcolor = 0xff757575;
		
		switch (checkedId) {
		case R.id.radio_button0:
			// Changing the current tab fires the tab-change listener, which swaps fragments
			// through fragmentChange.
			tabHost.setCurrentTabByTag("tab1");

			fist = this.getResources().getDrawable(R.drawable.work_select);
			fistcolor = 0xff50ade6;
			break;
		case R.id.radio_button1:
			tabHost.setCurrentTabByTag("tab2");

			two = this.getResources().getDrawable(R.drawable.information_select);
			twocolor = 0xff50ade6;
			break;
		case R.id.radio_button2:
			tabHost.setCurrentTabByTag("tab3");

			three = this.getResources().getDrawable(R.drawable.bg_information_select);
			threecolor = 0xff50ade6;
			break;
		case R.id.radio_button3:
			tabHost.setCurrentTabByTag("tab4");

			four =this.getResources().getDrawable(R.drawable.contacts_select);
			fourcolor = 0xff50ade6;
			break;

		default:
			break;
		}
		
		 ((RadioButton) group.getChildAt(0)).setCompoundDrawablesWithIntrinsicBounds(
		 null, fist, null, null);
		((RadioButton) group.getChildAt(1)).setCompoundDrawablesWithIntrinsicBounds(null, two, null, null);
		((RadioButton) group.getChildAt(2)).setCompoundDrawablesWithIntrinsicBounds(null, three, null, null);
		((RadioButton) group.getChildAt(3)).setCompoundDrawablesWithIntrinsicBounds(null, four, null, null);
		
		((RadioButton) group.getChildAt(0)).setTextColor(fistcolor);
		((RadioButton) group.getChildAt(1)).setTextColor(twocolor);
		((RadioButton) group.getChildAt(2)).setTextColor(threecolor);
		((RadioButton) group.getChildAt(3)).setTextColor(fourcolor);

	}

	/**
	 * A count of zero hides the badge and any other value shows it as text; showCount(1, 5)
	 * displays "5" on count_text2. Positions outside 0 to 3 are ignored.
	 */
	public void showCount(int position, int count) {
		// 根据Index的位置判断是哪个item
		switch (position) {
		case 0:
			if (count != 0) {
				count_text1.setText(String.valueOf(count));
				count_text1.setVisibility(View.VISIBLE);
			} else {
				count_text1.setVisibility(View.GONE);
			}

			break;
		case 1:
			if (count != 0) {
				count_text2.setText(String.valueOf(count));
				count_text2.setVisibility(View.VISIBLE);
			} else {
				count_text2.setVisibility(View.GONE);
			}
			break;
		case 2:
			if (count != 0) {
				count_text3.setText(String.valueOf(count));
				count_text3.setVisibility(View.VISIBLE);
			} else {
				count_text3.setVisibility(View.GONE);
			}
			break;
		case 3:
			if (count != 0) {
				count_text4.setText(String.valueOf(count));
				count_text4.setVisibility(View.VISIBLE);
			} else {
				count_text4.setVisibility(View.GONE);
			}
			break;
		}
	}

	/**
	 * The field is set while the activity is constructed on the main thread, so handleMessage runs
	 * on the UI thread even though the message is sent from the update thread.
	 */
	Handler updateHandler =  new Handler(){
		@Override
		public void handleMessage(Message msg) {

			if(!isRequesting){
				updataNextStep();
			}

		}
	};

	/**
	 * The prompt is triggered only when a remote Version was obtained and the installed
	 * versionCode is strictly lower; installed 12 against server 13 sends the message, while 13
	 * against 13 does not. The message carries no data, and the dialogs read the version field
	 * instead.
	 */
	private void doUpdate(String appName,String packageName,String serverInfo){
		CheckUpdateUtils.getVersionName(this, packageName);
		version = CheckUpdateUtils.getNewVersion(this,serverInfo);
		if (version != null) {
			int versionCode = CheckUpdateUtils.getVersionCode(this, packageName);
			if (versionCode< version.getVersionCode()) {
				updateHandler.obtainMessage().sendToTarget();
			}
		}
	}
	
	private Version version;
	private boolean isRequesting = false;
	/**
	 * The force_update flag picks the dialog: a mandatory prompt or one the user may postpone.
	 */
	private void updataNextStep() {
		this.runOnUiThread(new Runnable() {
			public void run() {
		
				if (version.getForce_update()) {
					forceUpdateDialog();
				} else {
					confirmUpdateDialog();
				}

			}
		});

	}
	/**
	 * 强制更新提示
	 */
	private void forceUpdateDialog() {

		// An empty server description falls back to a built-in message, and the same applies in
		// confirmUpdateDialog.
		String des = version.getVersiondescribed();
		if(TextUtils.isEmpty(des)){
			des = getString(R.string.upgrad_must);
		}
		AlertDialog.Builder mUpdateDialog = new AlertDialog.Builder(this);
		mUpdateDialog.setTitle(R.string.check_new_version);//标题
		mUpdateDialog.setMessage(des);//提示
		mUpdateDialog.setPositiveButton(R.string.current_update, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				doDownload();
			}
		});
		mUpdateDialog.setNegativeButton(R.string.upgrad_cancel_must_no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Declining a forced update ends the whole process, so the app cannot run on the
				// outdated build.
				finish();
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);
			}
		});
		mUpdateDialog.show();
	}
	
	/**
	 * "Next time" just dismisses the dialog, and the check runs again the next time onCreate
	 * executes.
	 */
	private void confirmUpdateDialog() {

		String des = version.getVersiondescribed();
		if(TextUtils.isEmpty(des)){
			des = getString(R.string.upgrad_confirm);
		}
		CustomDialog.Builder mUpdateDialog = new CustomDialog.Builder(this);
		mUpdateDialog.setTitle(R.string.check_new_version);//标题
		mUpdateDialog.setMessage(des);//提示
		
		mUpdateDialog.setPositiveButton(R.string.current_update, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				doDownload();

			}

		});
		mUpdateDialog.setNegativeButton(R.string.next_update, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}

		});
		mUpdateDialog.create().show();
	}

	/**
	 * The download URL is downloadServer and apkFile joined directly, so the server value must
	 * already end with any needed separator. The force flag is passed on for the downloader to
	 * use.
	 */
	private void doDownload(){
		Intent intent = new Intent(this,MulThreadDownloaderActivity.class);
		intent.putExtra("com.app.intent.extra.EXTRA_IS_FORCE_UPDATE", version.getForce_update());
		intent.putExtra("com.app.intent.extra.EXTRA_UPDATE_URL", version.getDownloadServer()+version.getApkFile());
		intent.putExtra("com.app.intent.extra.EXTRA_UPDATE_VERSION", version.getVersionName());
		startActivity(intent);
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		// The client context is told this screen is no longer in front.
		controller.getClientContext().setChatActivity(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// When the screen comes back to the front, any pending notification flag is cleared.
		controller.getClientContext().setChatActivity(true);
		if (controller.getClientContext().isNotification()) {
			controller.getClientContext().setNotification(false);
		}
	}
	
	
}
