/*
 * Runs the login screen. It reads an account and password, sends them to the server on a worker
 * thread and, when the reply reports success, stores the user's details in the "config"
 * preferences and opens MainActivity. Results come back to the UI thread through myHandler, which
 * decodes the JSON reply, shows toasts and clears isRequesting, the flag that marks a login in
 * flight. A 20-second runnable on the same handler ends a request that has not answered, and a
 * late reply is then dropped because the worker posts only while isRequesting is still true. A VPN
 * path through SangforNbAuth (enableVPN, vpnCallback, doVpnLogin) ends by posting
 * MSG_VPN_LOGIN_SUCCESS, which starts the same form login, while an AsyncTask path
 * (startLoginTask, LoginTask, dealResult) does a similar login under a 30-second timeout on its
 * own handler.
 */
package com.norvelia.cjdb.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.norvelia.cjdb.R;
import com.norvelia.service.ClientController;
import com.norvelia.service.HttpService;
import com.norvelia.test.TestData;
import com.norvelia.utils.HttpUtils;
import com.norvelia.utils.JsonUtils;
import com.norvelia.utils.LogUtils;
import com.norvelia.utils.NetworkUtils;
import com.norvelia.utils.UiUtils;
import com.sangfor.vpn.IVpnDelegate;
import com.sangfor.vpn.SFException;
import com.sangfor.vpn.auth.SangforNbAuth;
import com.sangfor.vpn.common.VpnCommon;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements IVpnDelegate so the VPN SDK can report init and auth results to vpnCallback;
 * enableVPN passes this activity to the SDK as its delegate.
 */
public class LoginActivity extends Activity implements View.OnClickListener, IVpnDelegate {

	private static final String TAG = "LoginActivity";
	private static final String CONFIG = "config";
	private static final int REQUEST_SET_NETWORK = 1;
	private static final int REQUEST_LOGIN = 2;
	private static final int REQUEST_LOGIN_ERROR = 3;
	/**
	 * Host for the SSL VPN. initSslVpn resolves it with InetAddress and passes the numeric address
	 * to vpnInit on port 443.
	 */
	private static final String ACCESSURL = "203.0.113.10";
	private static final int DLG_LOGIN = 1;
	/**
	 * Differs from the other what values myHandler switches on (2, 3, 1000, 1001), so the cases
	 * stay separate.
	 */
	private static final int MSG_VPN_LOGIN_SUCCESS = 666;
	private EditText accountTxt;
	private Button loginBtn;
	private ProgressDialog dialog;
	private LoginTask loginTask;
	/**
	 * Milliseconds that validateInfo waits before myRunnable posts the 1001 timeout message, i.e.
	 * 20 seconds.
	 */
	private final long TIME_LIMIT = 20000;
	private ClientController controller;
	private boolean delayVpn = false;
	/**
	 * True from the login click until myHandler finishes with a result. The worker thread and
	 * vpnCallback read it to decide whether to continue.
	 */
	private boolean isRequesting = false;
	private EditText vpnPwdTxt;
	private ImageView imageView_login_empty;
	private View view_line;
	private EditText pwdTxt;
	/**
	 * These three hold trimmed form values captured before the request starts; the worker thread
	 * and the success branches read them later.
	 */
	private String account;
	private String pwdVpn;
	private String pwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		controller = ClientController.getController(getApplicationContext());

		// When offline at start, the DLG_LOGIN dialog offers a jump to the network settings
		// screen.
		boolean isInternetPresent = NetworkUtils
				.isNetworkConnected(LoginActivity.this);
		if (!isInternetPresent) {
			showDialog(DLG_LOGIN);
		}

		initViews();
		setListeners();

		// 恢复最近的一个账户
		SharedPreferences sp = getSharedPreferences(CONFIG, MODE_PRIVATE);
		String recentAccount = sp.getString("recentAccount", "");
		if (!TextUtils.isEmpty(recentAccount)) {
			accountTxt.setText(recentAccount);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void initViews() {
		accountTxt = (EditText) findViewById(R.id.login_account);
		vpnPwdTxt = (EditText) findViewById(R.id.login_vpn_password);
		pwdTxt = (EditText) findViewById(R.id.login_password);
		imageView_login_empty = (ImageView) findViewById(R.id.imageView_login_empty);
		view_line = findViewById(R.id.view_line);
		loginBtn = (Button) findViewById(R.id.login_loginBtn);

		// The VPN password field and its divider start hidden, so the form shows only the account
		// and password.
		vpnPwdTxt.setVisibility(View.GONE);
		view_line.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_loginBtn:// 登录
			UiUtils.hideSoftkeyboard(getApplicationContext(), accountTxt);
			UiUtils.hideSoftkeyboard(getApplicationContext(), pwdTxt);
			UiUtils.hideSoftkeyboard(getApplicationContext(), vpnPwdTxt);
			// Set before validation so anything posted during it sees a request in flight.
			// validateInfo starts a request only when it returns true, so on false the dialog
			// opened just above is closed and the flag is reset here.
			isRequesting = true;
			getProgressDialog();
			if (!validateInfo()) {
				dismissProgressDialog();
				isRequesting = false;
			}
			break;
		case R.id.imageView_login_empty:
			accountTxt.setText("");
			pwdTxt.setText("");
			break;
		}

	}

	// 初始化VPN
	private void enableVPN() {
		// Walks three states: SDK not initialised leads to SDK init and initSslVpn; initialised
		// but not signed in starts name/password auth; signed in posts MSG_VPN_LOGIN_SUCCESS
		// straight away. Exceptions are logged, not rethrown.
		try {
			if (!controller.isInitVPN()) {
				try {
					SangforNbAuth.getInstance_2().init(this, this);
				} catch (SFException e) {
					e.printStackTrace();
				}
				if (!initSslVpn()) {
					LogUtils.e(TAG, "init ssl vpn fail.");
				}
			} else if (!controller.isSignVPN()) {
				// 用户名密码认证
				doVpnLogin(1);
			} else {
				myHandler.obtainMessage(MSG_VPN_LOGIN_SUCCESS).sendToTarget();
			}
		} catch (Exception e) {
			LogUtils.e(TAG, "enableVPN error.");
			e.printStackTrace();
		}
	}

	/**
	 * Returns true only when the host resolves and vpnInit accepts the address and port. A failed
	 * lookup leaves iAddr null, so the method logs "vpn host error" and returns false.
	 */
	private boolean initSslVpn() throws Exception {
		boolean init_result = false;
		SangforNbAuth sfAuth = SangforNbAuth.getInstance_2();
		InetAddress iAddr = null;
		int ssl_vpn_resource_port = 443;
		try {
			iAddr = InetAddress.getByName(ACCESSURL);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		if ((iAddr != null) && (iAddr.getHostAddress() != null)) {
			String vpn_host = iAddr.getHostAddress();
			if (!sfAuth.vpnInit(VpnCommon.ipToLong(vpn_host),
					ssl_vpn_resource_port)) {
				LogUtils.log(TAG,
						"vpn init fail, errno is " + sfAuth.vpnGeterr());
				init_result = false;

			} else {
				LogUtils.log(TAG, "current vpn status is "
						+ sfAuth.vpnQueryStatus());
				init_result = true;
			}
		} else {
			LogUtils.log(TAG, "vpn host error");
		}
		return init_result;
	}

	/**
	 * Runs the same checks as validateInfo plus a VPN password check. pwdVpn is set here to a
	 * fixed non-empty string, so its emptiness branch does not fire.
	 */
	private boolean validate() {
		account = accountTxt.getText().toString().trim();
		pwdVpn = "111111";
		pwd = pwdTxt.getText().toString().trim();

		if (TextUtils.isEmpty(account)) {
			accountTxt.setError(getResources().getString(R.string.account_null));
		} else if (TextUtils.isEmpty(pwdVpn)) {
			vpnPwdTxt.setError(getResources().getString(R.string.vpn_pwd_null));
		} else if (TextUtils.isEmpty(pwd)) {
			pwdTxt.setError(getResources().getString(R.string.pwd_null));
		} else if (!NetworkUtils.isNetworkConnected(LoginActivity.this)) {
			myHandler.obtainMessage(1000).sendToTarget();
		} else {
			return true;
		}
		return false;
	}

	/**
	 * 显示一个提示
	 * 
	 * @param str
	 */
	private void toastInfo(String str) {
		Toast.makeText(this, str, Toast.LENGTH_LONG).show();
	}

	/**
	 * 校验表单
	 */
	private boolean validateInfo() {
		// Returns true only when both fields are non-empty and the device is online. In that case
		// it also arms the timeout and starts the request thread, so a true result means a request
		// is under way. When offline it posts message 1000, which shows a toast.
		boolean result = false;

		UiUtils.hideSoftkeyboard(getApplicationContext(), accountTxt);
		UiUtils.hideSoftkeyboard(getApplicationContext(), pwdTxt);
		UiUtils.hideSoftkeyboard(getApplicationContext(), vpnPwdTxt);

		account = accountTxt.getText().toString().trim();
		pwd = pwdTxt.getText().toString().trim();

		if (TextUtils.isEmpty(account)) {
			accountTxt.setError(getResources().getString(R.string.account_null));
		} else if (TextUtils.isEmpty(pwd)) {
			pwdTxt.setError(getResources().getString(R.string.pwd_null));
		} else if (!NetworkUtils.isNetworkConnected(LoginActivity.this)) {
			myHandler.obtainMessage(1000).sendToTarget();
		} else {
			isRequesting = true;
			// myHandler removes this runnable at the top of every message it handles, so whichever
			// result or error arrives first disarms the timeout.
			myHandler.postDelayed(myRunnable, TIME_LIMIT);
			result = true;
			// 发送登录请求
			new Thread(){
				@Override
				public void run() {
					Message msg = new Message();
					try {
						// This exact account and password pair turns the static TestData.TEST_DATA
						// flag on, and any other input turns it off. The flag always reflects the
						// latest attempt.
						if("guest".equals(account) && "123456".equals(pwd)) {
							TestData.TEST_DATA = true;
						} else {
							TestData.TEST_DATA = false;
						}
						
						// The session id is cleared before login so the request does not carry an
						// earlier session. myHandler sets the new one from the reply.
						HttpUtils.JSESSIONID = "";
						String result = HttpService.login(account, pwd);
						HttpService.loginWorkCircle(account, pwd);
						// If either login call throws, the catch makes the message
						// REQUEST_LOGIN_ERROR with the exception in obj, and myHandler appends its
						// text to a toast.
						msg.what = REQUEST_LOGIN;
						Bundle bundle = new Bundle();
						bundle.putString("result", result);
						msg.setData(bundle);
					} catch (Exception e) {
						e.printStackTrace();
						msg.what = REQUEST_LOGIN_ERROR;
						msg.obj = e;
					}
					
					// Example: if the server answers after 25 s, myRunnable has already sent 1001
					// at 20 s and myHandler has reset isRequesting, so this result is not posted.
					if(isRequesting) {
						myHandler.sendMessage(msg);
					}
				}
			}.start();
		}
		return result;
	}

	/**
	 * 登录成功之后，用于保存个人信息
	 * 
	 * @param nickName
	 * @param userId
	 */
	private void saveUserInfo(String nickName, String userId, String sessionId,String orgName) {
		// Writes the same keys as myHandler's success branch, apart from isLogin, userGUID and
		// telephone. commit writes synchronously, before dealResult opens MainActivity.
		SharedPreferences sp = getSharedPreferences(CONFIG, MODE_APPEND);
		SharedPreferences.Editor ed = sp.edit();
		ed.putString("account", account);
		ed.putString("password", pwd);
		ed.putString("org_name", orgName);
		ed.putString("JSESSIONID", sessionId);
		ed.putString("recentAccount", account);
		ed.putString("userName", nickName);
		ed.putString("user_id", userId);
		ed.commit();
	}

	private void setListeners() {
		loginBtn.setOnClickListener(this);
		imageView_login_empty.setOnClickListener(this);
		// Shows the clear button only while the account field has text. Tapping it empties both
		// the account and password fields through onClick.
		accountTxt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String condition = s.toString();
				if (TextUtils.isEmpty(condition)) {
					imageView_login_empty.setVisibility(View.GONE);
				} else {
					imageView_login_empty.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first back press (repeat count 0) finishes the activity and ends the process through
		// System.exit, so the super call below runs only for other keys or repeated presses.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			finish();
			System.exit(0);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After a return from the settings request, connectivity is checked again and the dialog
		// reappears if the device is still offline.
		if (requestCode == REQUEST_SET_NETWORK) {
			// 检查网络连接
			boolean isInternetPresent = NetworkUtils
					.isNetworkConnected(LoginActivity.this);
			if (!isInternetPresent) {
				showDialog(DLG_LOGIN);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DLG_LOGIN:
			AlertDialog.Builder tipDialog = new AlertDialog.Builder(this).setMessage(
					getString(R.string.no_connection)).setTitle(
					getString(R.string.tip));
			tipDialog.setPositiveButton(getString(R.string.network_setting),
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent;
							// A value above 10 means API 11 or later. Older releases get an
							// explicit component for the wireless settings screen with a VIEW
							// action.
							if (Build.VERSION.SDK_INT > 10) {
								// 3.0以上打开设置界面
								intent = new Intent(
										android.provider.Settings.ACTION_WIRELESS_SETTINGS);
							} else {
								intent = new Intent();
								ComponentName component = new ComponentName(
										"com.android.settings",
										"com.android.settings.WirelessSettings");
								intent.setComponent(component);
								intent.setAction("android.intent.action.VIEW");
							}
							startActivity(intent);
							dialog.dismiss();
						}
					});
			tipDialog.setNegativeButton(getString(R.string.cancel),
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			tipDialog
					.setOnCancelListener(new android.content.DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							dialog.dismiss();
						}
					});
			dialog = tipDialog.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	private void showToast(String msg) {
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
	}

	private void getProgressDialog() {
		// A new dialog is built on each call and overwrites the field, so only the latest one can
		// be dismissed through it. Cancelling it with back also cancels any running LoginTask.
		dialog = new ProgressDialog(this);
		dialog.setMessage(getResources().getString(R.string.loging));
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface arg0) {
				cancelLoginTask();
			}
		});
		dialog.show();
	}

	/**
	 * Starts the AsyncTask login only when online; otherwise it shows a toast and starts no task
	 * and no timeout.
	 */
	private void startLoginTask(String account, String password) {
		if (!NetworkUtils.isNetworkConnected(LoginActivity.this)) {
			showToast(getString(R.string.no_connection));
		} else {
			loginTask = new LoginTask();
			loginTask.execute(account, password);
			// 30 * 1000l is 30000 ms. onPostExecute removes this callback, so defalutTimeout fires
			// only if the task has not finished by then.
			defaultHandler.postDelayed(defalutTimeout, 30 * 1000l);
		}
	}

	private void cancelLoginTask() {
		if (loginTask != null) {
			// cancel(true) may interrupt the worker. Setting the field to null lets a later cancel
			// or start see that no task is pending.
			loginTask.cancel(true);
			loginTask = null;
		}
	}

	/**
	 * Belongs to the validateInfo path: it sends 1001 to myHandler, which closes the dialog and
	 * shows the timeout toast.
	 */
	Runnable myRunnable = new Runnable() {

		@Override
		public void run() {
			myHandler.sendEmptyMessage(1001);
		}

	};
	/**
	 * Closes the progress dialog for any message, but shows the timeout toast only for 1001.
	 */
	private Handler defaultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			switch (msg.what) {
			case 1001:
				showToast(getString(R.string.connection_timeout));
				break;

			default:
				break;
			}
		}

	};
	/**
	 * Runs when the 30 s AsyncTask limit passes: cancels the task, then reports the timeout
	 * through defaultHandler.
	 */
	Runnable defalutTimeout = new Runnable() {

		@Override
		public void run() {
			cancelLoginTask();
			defaultHandler.sendEmptyMessage(1001);
		}

	};

	/**
	 * 登录成功后将返回的数据进行处理
	 * 
	 * @param result
	 */
	private void dealResult(String result) {
		// Accepts two reply shapes. Example:
		// {"RESULT":[{"success":true,"MSG_INFO":"ok"},{"nickName":"A","id":"7"}],"sessionId":"s"}
		// gives SUCCESS true, nickName "A", userId "7" and sessionId "s". Without RESULT, success
		// and msg are read from the top level.
		if (!TextUtils.isEmpty(result)) {
			try {
				JSONObject obj = new JSONObject(result);
				JSONArray resArray = JsonUtils.getJsonArray(obj, "RESULT");

				boolean SUCCESS;
				String MSG_INFO;
				if (resArray != null) {
					JSONObject res0 = resArray.getJSONObject(0);
					SUCCESS = res0.getBoolean("success");
					MSG_INFO = JsonUtils.getJSONString(res0, "MSG_INFO");
				} else {
					SUCCESS = obj.getBoolean("success");
					MSG_INFO = JsonUtils.getJSONString(obj, "msg");
				}

				if (SUCCESS) {
					// 成功
					String sessionId = JsonUtils.getJSONString(obj, "sessionId");
					String nickName = JsonUtils.getJSONString(obj, "userName");
					String userId = JsonUtils.getJSONString(obj, "userId");
					String orgName = JsonUtils.getJSONString(obj, "orgName");

					// When RESULT is present the second element is required. A one-element array
					// makes getJSONObject(1) throw, and the catch shows "error:" with the message.
					if (resArray != null) {
						JSONObject res1 = resArray.getJSONObject(1);
						nickName = res1.getString("nickName");
						userId = res1.getString("id");
					}
					saveUserInfo(nickName, userId, sessionId,orgName);
					Intent intent = new Intent(this, MainActivity.class);
					startActivity(intent);
					finish();
				}
				// The server message is shown even after a success, when MainActivity has already
				// been started.
				if (!TextUtils.isEmpty(MSG_INFO)) {
					showToast(MSG_INFO);
				}
			} catch (Exception e) {
				e.printStackTrace();
				showToast("error:" + e.getMessage());
			}

		} else {
			// 服务器不能返回数据
			showToast(getString(R.string.cannot_connection_server));
		}
	}

	/**
	 * 
	 * 登录
	 * 
	 */
	class LoginTask extends AsyncTask<String, Integer, String> {
		private static final String TAG = "LoginTask";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			getProgressDialog();
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread after doInBackground. It removes the 30 s timeout first so it
			// cannot fire later; a null result reaches dealResult's cannot_connection_server
			// toast.
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			defaultHandler.removeCallbacks(defalutTimeout);
			loginTask = null;
			dealResult(result);
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				if("guest".equals(params[0]) && "123456".equals(params[1])) {
					TestData.TEST_DATA = true;
				} else {
					TestData.TEST_DATA = false;
				}
				
				HttpUtils.JSESSIONID = "";
				result = HttpService.login(params[0], params[1]);
			} catch (Exception e) {
				// Any exception is only logged, so result stays null and dealResult reports that
				// the server could not be reached.
				Log.e(TAG, String.valueOf(e.getMessage()));
			}
			return result;
		}

	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	private boolean dismissProgressDialog() {
		// Returns true only when a dialog was open and has now been closed; the field is cleared
		// either way.
		boolean isProgressOpen = false;
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
			isProgressOpen = true;
		}
		return isProgressOpen;
	}

	@Override
	public void vpnCallback(int vpnResult, int authType) {
		SangforNbAuth sfAuth = SangforNbAuth.getInstance_2();

		// On init success the flag is stored in the controller, so a later enableVPN call skips
		// straight to auth. Failures show the SDK error code in a toast and close the progress
		// dialog.
		switch (vpnResult) {
		case 1:// VPN初始化成功
			LogUtils.i(TAG, "RESULT_VPN_INIT_SUCCESS, "
					+ "current vpn status is " + sfAuth.vpnQueryStatus());
			controller.setInitVPN(true);
			// Auth continues here only while a login click is pending; otherwise enableVPN later
			// finds init done and calls doVpnLogin(1) itself.
			if (isRequesting) {
				doVpnLogin(1);
			} 

			break;
		case -2:// VPN初始化失败
			LogUtils.i(TAG,
					"RESULT_VPN_INIT_FAIL, " + "error is " + sfAuth.vpnGeterr());
			toastInfo(getString(R.string.vpn_init_failure) + sfAuth.vpnGeterr());
			dismissProgressDialog();
			break;
		case 3:// VPN注销
			LogUtils.i(TAG, "RESULT_VPN_AUTH_LOGOUT");
			break;
		case -1:// VPN认证失败
			LogUtils.i(TAG,
					"RESULT_VPN_AUTH_FAIL, " + "error is " + sfAuth.vpnGeterr());
			toastInfo(getString(R.string.vpn_login_failure) + sfAuth.vpnGeterr());
			dismissProgressDialog();
			break;

		case 2:// VPN认证成功
			// Any auth type other than 17 is treated as a further step and fed back into
			// doVpnLogin. Only 17 ends the chain with MSG_VPN_LOGIN_SUCCESS.
			if (authType == 17) {
				LogUtils.i(TAG, "welcom to sangfor sslvpn!");
				myHandler.obtainMessage(MSG_VPN_LOGIN_SUCCESS).sendToTarget();
			} else {
				LogUtils.i(TAG,
						"auth success, and need next auth, next auth type is "
								+ authType);
				doVpnLogin(authType);
			}
			break;
		default:
			LogUtils.i(TAG, "RESULT_VPN_AUTH_LOGOUT");
			break;
		}

	}

	@Override
	public void vpnRndCodeCallback(byte[] rndCode) {
		LogUtils.log(TAG, "RndCode callback, the data is bitmap of rndCode.");
	}

	private void doVpnLogin(int param) {
		LogUtils.log(TAG, "doVpnLogin authType " + param);

		int authType = param;
		boolean ret = false;
		SangforNbAuth sForward = SangforNbAuth.getInstance_2();
		// Only types 0 and 1 set login parameters and call vpnLogin; any other type leaves ret
		// false and logs the failure line. ret shows only whether vpnLogin accepted the call,
		// while the auth outcome arrives later in vpnCallback as -1 or 2.
		switch (authType) {
		case 0:// 证书认证
			sForward.setLoginParam("CertAuth.Certs.PassWord", "123456");
			sForward.setLoginParam("CertAuth.Certs.P12File",
					"/sdcard/csh/csh.p12");
			ret = sForward.vpnLogin(authType);
			break;
		case 1:// 用户名密码认证
			sForward.setLoginParam("NamePasswordAuth.name", "vpn_user");
			sForward.setLoginParam("NamePasswordAuth.password", pwdVpn);
			ret = sForward.vpnLogin(authType);
			break;
		default:
			LogUtils.i(TAG, "default authType " + authType);
			break;
		}

		if (ret) {
			LogUtils.i(TAG, "success to call login method");
		} else {
			LogUtils.i(TAG, "fail to call login method");
		}
	}

	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message disarms the 20 s timeout, including the timeout message itself.
			myHandler.removeCallbacks(myRunnable);
			switch (msg.what) {
			// The value 2 equals REQUEST_LOGIN. Unlike dealResult, this branch reads the name and
			// id from the top level even when RESULT is present.
			case 2:
				if (dialog != null) {
					dialog.cancel();
					dialog = null;
				}
				Bundle data = msg.getData();
				String result = data.getString("result");

				if (!TextUtils.isEmpty(result)) {
					try {
						JSONObject obj = new JSONObject(result);
						JSONArray resArray = JsonUtils.getJsonArray(obj, "RESULT");

						boolean SUCCESS;
						String MSG_INFO;
						if (resArray != null) {
							JSONObject res0 = resArray.getJSONObject(0);
							SUCCESS = res0.getBoolean("success");
							MSG_INFO = JsonUtils.getJSONString(res0, "MSG_INFO");
						} else {
							SUCCESS = obj.getBoolean("success");
							MSG_INFO = JsonUtils.getJSONString(obj, "msg");
						}

						if (SUCCESS) {
							// 成功
							String nickName = JsonUtils.getJSONString(obj, "userName");
							String userId = JsonUtils.getJSONString(obj, "userId");
							String sessionid = JsonUtils.getJSONString(obj, "sessionId");
							String orgName = JsonUtils.getJSONString(obj, "orgName");
							String mobile = JsonUtils.getJSONString(obj, "mobile");
							

							SharedPreferences.Editor editor = getSharedPreferences(
									"config", MODE_PRIVATE).edit();
							editor.putString("account", account);
							editor.putString("password", pwd);
							editor.putString("org_name", orgName);
							editor.putString("JSESSIONID", sessionid);
							editor.putBoolean("isLogin", true);
							editor.putString("recentAccount", account);
							editor.putString("userName", nickName);
							editor.putString("user_id", userId);
							editor.putString("userGUID", userId);
							editor.putString("telephone", mobile);
							// Later HttpUtils requests in this process use the new session; the
							// same value is also kept in preferences.
							HttpUtils.JSESSIONID = sessionid;
							
							editor.commit();
							Intent it = new Intent(LoginActivity.this, MainActivity.class);
							startActivity(it);
							finish();
						}
						if (!TextUtils.isEmpty(MSG_INFO)) {
							showToast(MSG_INFO);
						}
					} catch (Exception e) {
						e.printStackTrace();
						showToast("error:" + e.getMessage());
					}
				} else {
					showToast(getString(R.string.cannot_connection_server));
				}
				break;
			case REQUEST_LOGIN_ERROR:
				dismissProgressDialog();
				toastInfo(getString(R.string.contection_excption)	+ ((Exception) msg.obj).getMessage());
				break;
			case MSG_VPN_LOGIN_SUCCESS:
				controller.setSignVPN(true);
				// While a click is pending, this stores recentAccount and starts the form login,
				// then returns early. That skips the reset at the bottom, so isRequesting stays
				// true for the worker thread's check.
				if (isRequesting) {
					SharedPreferences.Editor editor = getSharedPreferences(CONFIG, MODE_APPEND).edit();
					editor.putString("recentAccount", account);
					editor.commit();
					
					//登录
					validateInfo();
					// 保持请求状态，等待登录结果
					return;
				} else {
					delayVpn = true;
				}
				break;
			case 1000:
				toastInfo(getString(R.string.no_connection));
				break;
			// Uses cancel rather than dismiss, so any OnCancelListener on the dialog also runs.
			case 1001:
				if (dialog != null) {
					dialog.cancel();
					dialog = null;
				}
				toastInfo(getString(R.string.connection_timeout));
				LogUtils.d(TAG, "login timeout");
				break;
			default:
				break;
			}
			// Every path except the early return above ends the request here, including errors,
			// offline notices and timeouts.
			isRequesting = false;
		}
	};
}
