/*
 * Runs the launch screen: it shows the installed version as three digit images, checks a remote
 * JSON for a newer build, then either offers an update or moves on to the gesture, main or login
 * screen. onCreate queues MESSAGE_INIT to EventHandler, which starts a worker thread that calls
 * doUpdate. doUpdate posts SET_VERSION and then MESSAGE_DO_UPDATE or MESSAGE_LOGING back to the
 * handler. A 12-second checkUpdateTimeout runs alongside and forces MESSAGE_LOGING if no answer
 * comes; the shared isRequesting flag stops a late result from being delivered after that. The
 * static mStepId records how far the flow has got, so onResume can close or rerun the check once a
 * version result exists.
 */
package com.norvelia.cjdb.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.norvelia.bean.Version;
import com.norvelia.cjdb.Globals;
import com.norvelia.cjdb.R;
import com.norvelia.download.BackgroundNotification;
import com.norvelia.download.MulThreadDownloaderActivity;
import com.norvelia.test.TestData;
import com.norvelia.utils.CheckUpdateUtils;
import com.norvelia.utils.HttpUtils;
import com.norvelia.utils.LogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 欢迎页
 *
 */
public class StartActivity extends Activity {
    private static String TAG = StartActivity.class.getSimpleName();

    /**
     * Latest version info from the server; stays null until doUpdate gets an answer, and onResume,
     * the update dialogs and doDownload read it afterwards.
     */
    private Version ver = null;

    /**
     * Step codes ascend INIT < CHECK_UPDATE < DO_UPDATE < LOGING, and onResume relies on that
     * order when it tests mStepId >= MESSAGE_CHECK_UPDATE. SET_VERSION only updates the display
     * and is never stored in mStepId.
     */
    public static final int MESSAGE_INIT = 0x1001;  //init
    public static final int MESSAGE_CHECK_UPDATE = 0x1002;
    public static final int MESSAGE_DO_UPDATE = 0x1003;
    public static final int MESSAGE_LOGING = 0x1004;
    public static final int SET_VERSION = 0x1005;

    /**
     * Static, so the step survives across instances of this activity within the same process; each
     * handler case that advances the flow writes it before acting.
     */
    private static int mStepId = MESSAGE_INIT;

    public static final int DIALOG_LOGIN_FORCE_UPDATE = 1015;
    public static final int DIALOG_LOGIN_CONFIRM_UPDATE = 1016;

    /**
     * Constructed during field initialization on the main thread, so it is bound to the main
     * looper and messages sent from the update thread are handled on the UI thread.
     */
    private EventHandler mHandler = new EventHandler();

    /**
     * True while a version check is outstanding. It is written by the worker thread and by the
     * timeout and handler on the main thread, and doUpdate delivers its result only while it is
     * still true.
     */
    private boolean isRequesting = false;

    private SharedPreferences sp;
    private ImageView second, fourth, sixth;
    private AlertDialog mUpdateDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        initViews();

        // Writes 0 to the system-wide auto-rotate setting, turning accelerometer rotation off for
        // the whole device, not just this screen.
        Settings.System.putInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);

        //Launch notification
        BackgroundNotification.init(getApplicationContext());
        // Queued rather than handled inline, so the check starts after onCreate returns.
        mHandler.sendEmptyMessage(MESSAGE_INIT);
    }

    public class EventHandler extends Handler {
        public EventHandler() {
            super();
        }

        public EventHandler(Looper loop) {
            super(loop);
        }

        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, msg.toString());

            switch (msg.what) {
                case MESSAGE_INIT:
                    checkInit();
                    break;

                // Arms the timeout first, then runs doUpdate on a worker thread so the fetch does
                // not block the UI thread.
                case MESSAGE_CHECK_UPDATE:
                    StartActivity.mStepId = MESSAGE_CHECK_UPDATE;
                    // If neither MESSAGE_DO_UPDATE nor MESSAGE_LOGING arrives within 12000 ms,
                    // checkUpdateTimeout moves on to the next screen; both of those cases cancel
                    // it with removeCallbacks.
                    mHandler.postDelayed(checkUpdateTimeout, 12000);
                    new Thread() {
                        @Override
                        public void run() {
                            isRequesting = true;
                            String appName = "norvelia";
                            String packageName = "com.norvelia";
                            // The host comes from Globals.checkServer with the given hostname
                            // passed in; the JSON file name is fixed.
                            String serverInfo = "http://" + Globals.checkServer("files.vendor.example") + "/workcircle_version.json";
                            doUpdate(appName, packageName, serverInfo);
                        }
                    }.start();
                    break;

                // Reached only when the server reports a higher versionCode than the installed
                // one. Clearing isRequesting and the timeout here keeps the timeout from also
                // launching the next screen behind the dialog.
                case MESSAGE_DO_UPDATE:
                    isRequesting = false;
                    removeCallbacks(checkUpdateTimeout);

                    StartActivity.mStepId = MESSAGE_DO_UPDATE;
                    // The handler already runs on the main looper, so this block runs immediately.
                    // The force flag picks which managed dialog showDialog obtains from
                    // onCreateDialog.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (ver.getForce_update()) {
                                showDialog(DIALOG_LOGIN_FORCE_UPDATE);
                            } else {
                                showDialog(DIALOG_LOGIN_CONFIRM_UPDATE);
                            }
                        }
                    });
                    break;

                // Final step: picks the next screen and finishes this one. A logged-in user with
                // the gesture preference on goes to GesturePasswordActivity, a logged-in user
                // without it goes to MainActivity, and anyone else goes to LoginActivity.
                case MESSAGE_LOGING:
                    isRequesting = false;
                    removeCallbacks(checkUpdateTimeout);

                    StartActivity.mStepId = MESSAGE_LOGING;
                    boolean gesture = getSharedPreferences("gesture_btn_value",
                            Context.MODE_PRIVATE).getBoolean("gesture_value", false);
                    Intent intent;
                    // getLoginStatus also restores the session cookie, so it runs before the
                    // target activity starts.
                    if (getLoginStatus()) {
                    	intent = new Intent(StartActivity.this, gesture ? GesturePasswordActivity.class : MainActivity.class);
                    }else{
                    	intent = new Intent(StartActivity.this, LoginActivity.class);
                    }
                    startActivity(intent);
                    finish();
                    break;

                case SET_VERSION:
                    // Expects a single-digit x.y.z string, because only characters 0, 2 and 4 are
                    // parsed: "1.2.3" shows 1, 2 and 3. A shorter string throws
                    // StringIndexOutOfBoundsException, and a non-digit at those positions throws
                    // NumberFormatException.
                    String versionc = msg.obj.toString();
                    int v1 = Integer.parseInt(versionc.substring(0, 1));
                    int v2 = Integer.parseInt(versionc.substring(2, 3));
                    int v3 = Integer.parseInt(versionc.substring(4, 5));
                    second.setImageDrawable(getImg(v1));
                    fourth.setImageDrawable(getImg(v2));
                    sixth.setImageDrawable(getImg(v3));
                    break;

                default:
                    break;

            }
        }
    }

    /**
     * Maps a digit 0–9 to its version image. Any other value falls to default and returns null,
     * which leaves the ImageView empty.
     */
    private Drawable getImg(int nu) {
        Drawable drawable = null;
        switch (nu) {
            case 0:
                drawable = getResources().getDrawable(R.drawable.version_zero);
                break;
            case 1:
                drawable = getResources().getDrawable(R.drawable.version_one);
                break;
            case 2:
                drawable = getResources().getDrawable(R.drawable.version_two);
                break;
            case 3:
                drawable = getResources().getDrawable(R.drawable.version_three);
                break;
            case 4:
                drawable = getResources().getDrawable(R.drawable.version_four);
                break;
            case 5:
                drawable = getResources().getDrawable(R.drawable.version_five);
                break;
            case 6:
                drawable = getResources().getDrawable(R.drawable.version_six);
                break;
            case 7:
                drawable = getResources().getDrawable(R.drawable.version_seven);
                break;
            case 8:
                drawable = getResources().getDrawable(R.drawable.version_eight);
                break;
            case 9:
                drawable = getResources().getDrawable(R.drawable.version_nine);
                break;
            default:
                break;
        }
        return drawable;
    }


    /**
     * Runs on a worker thread. It first posts the installed version name for display, then fetches
     * the remote Version. A null result leads to MESSAGE_LOGING. Otherwise the installed
     * versionCode is compared with the remote one: installed 5 against remote 6 gives
     * MESSAGE_DO_UPDATE, while an equal or lower remote code gives MESSAGE_LOGING. Either message
     * is sent only while isRequesting is still true, so a reply that arrives after the timeout is
     * dropped.
     */
    private void doUpdate(String appName, String packageName, String serverInfo) {
        setVersionCode(CheckUpdateUtils.getVersionName(this, packageName));
        // Assigned on this worker thread and read later on the main thread by the handler and the
        // dialogs.
        ver = CheckUpdateUtils.getNewVersion(this, serverInfo);
        Message message = null;
        if (ver == null) {
            message = Message.obtain(mHandler, MESSAGE_LOGING);
            if (isRequesting) {
                mHandler.sendMessage(message);
            }
        } else {
            int nowVersion = CheckUpdateUtils.getVersionCode(this, packageName);
            message = new Message();
            if (nowVersion < ver.getVersionCode()) {
                message.what = MESSAGE_DO_UPDATE;
            } else {
                message.what = MESSAGE_LOGING;
            }

            if (isRequesting) {
                mHandler.sendMessage(message);
            }

        }
    }


    /**
     * Calls handleMessage directly instead of sending, so MESSAGE_CHECK_UPDATE runs synchronously
     * inside the MESSAGE_INIT handling.
     */
    private void checkInit() {
        Message message = Message.obtain(mHandler, MESSAGE_CHECK_UPDATE);
        mHandler.handleMessage(message);
    }

    /**
     * Passes the force flag, the APK URL formed by joining downloadServer and apkFile, and the
     * version name to the downloader as extras. This activity is not finished, so onResume runs
     * again if the user returns to it.
     */
    private void doDownload() {
        Intent intent = new Intent(StartActivity.this, MulThreadDownloaderActivity.class);
        intent.putExtra("com.app.intent.extra.EXTRA_IS_FORCE_UPDATE", ver.getForce_update());
        intent.putExtra("com.app.intent.extra.EXTRA_UPDATE_URL", ver.getDownloadServer() + ver.getApkFile());
        intent.putExtra("com.app.intent.extra.EXTRA_UPDATE_VERSION", ver.getVersionName());
        startActivity(intent);
    }


    @Override
    protected void onResume() {

        // Acts only once a version result exists and the check has begun; on the first launch ver
        // is still null, so nothing happens. With a forced update, returning here just closes the
        // screen. Otherwise the check is repeated against a different JSON file and again ends in
        // MESSAGE_DO_UPDATE or MESSAGE_LOGING.
        if (ver != null && StartActivity.mStepId >= MESSAGE_CHECK_UPDATE) {
            if (ver.getForce_update()) {
                finish();
            } else {
                new Thread() {
                    @Override
                    public void run() {
                        isRequesting = true;
                        String appName = "WorkCircle";
                        String packageName = "com.norvelia";
                        String serverInfo = "http://" + Globals.checkServer("files.vendor.example") + "/weizhiquan_version.json";
                        doUpdate(appName, packageName, serverInfo);
                    }
                }.start();
            }
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * 获取登录态
     *
     * @return
     */
    private boolean getLoginStatus() {
        // Treats the user as logged in when both account and password are stored non-empty in the
        // "config" preferences. As side effects it sets the test-data flag when the stored pair
        // matches the built-in guest account. It also copies the saved JSESSIONID into HttpUtils
        // and into the image loader cookie, so later requests reuse the session.
        boolean isLogin = false;

        SharedPreferences sharedPref =
                getSharedPreferences("config", Context.MODE_PRIVATE);
        String account = sharedPref.getString("account", "");
        String pwd = sharedPref.getString("password", "");

        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(pwd)) {
            if ("guest".equals(account) && "123456".equals(pwd)) {
                TestData.TEST_DATA = true;
            } else {
                TestData.TEST_DATA = false;
            }

            // A missing session id defaults to empty, which gives the cookie "JSESSIONID=".
            HttpUtils.JSESSIONID = sharedPref.getString("JSESSIONID", "");

            ImageLoader.getInstance().setCookie("JSESSIONID=" + HttpUtils.JSESSIONID);
            isLogin = true;
        }
        return isLogin;
    }


    /**
     * Posted on the main looper by MESSAGE_CHECK_UPDATE. It clears isRequesting first so that a
     * late doUpdate result is not sent, then handles MESSAGE_LOGING inline, which leaves this
     * screen.
     */
    private Runnable checkUpdateTimeout = new Runnable() {

        @Override
        public void run() {
            LogUtils.d(TAG, "Check update timeout");

            isRequesting = false;

            Message message = Message.obtain(mHandler, MESSAGE_LOGING);
            mHandler.handleMessage(message);

        }
    };

    /**
     * @param versionc 版本信息
     */
    private void setVersionCode(String versionc) {
        // Sent rather than handled inline because doUpdate calls this from the worker thread, and
        // the digit ImageViews must be updated on the main thread.
        Message msg = new Message();
        msg.what = SET_VERSION;
        msg.obj = versionc;
        mHandler.sendMessage(msg);
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        second = (ImageView) findViewById(R.id.second);
        fourth = (ImageView) findViewById(R.id.fourth);
        sixth = (ImageView) findViewById(R.id.sixth);
    }

    /**
     * 对 返回事件作 控制
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press closes the screen at once, and returning true stops the default
        // handling. Repeats of a held key are passed to super.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Builds the two update dialogs for showDialog; the managed-dialog API calls this once per id
     * and reuses the result. In the forced dialog, declining or cancelling finishes the activity
     * and kills the whole app process. In the confirm dialog, both of those handle MESSAGE_LOGING
     * inline and continue to the next screen.
     */
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_LOGIN_FORCE_UPDATE:
                mUpdateDialog = new AlertDialog.Builder(StartActivity.this)
                        .setTitle(R.string.tip)
                        .setMessage(R.string.upgrad_must)
                        .setPositiveButton(R.string.update,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        doDownload();
                                    }

                                })
                        .setNegativeButton(R.string.cancel,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        finish();
                                        android.os.Process.killProcess(android.os.Process.myPid());
                                        System.exit(0);
                                    }

                                })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                dialog.dismiss();
                                finish();
                                android.os.Process.killProcess(android.os.Process.myPid());
                                System.exit(0);
                            }
                        }).setOnKeyListener(mDlgKeyListener).create();

                mUpdateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        Log.d(TAG, "updateDialog onDismiss");
                        dialog.dismiss();

                    }
                });
                dialog = mUpdateDialog;
                break;

            case DIALOG_LOGIN_CONFIRM_UPDATE:
                mUpdateDialog = new AlertDialog.Builder(StartActivity.this)
                        .setTitle(R.string.tip)
                        .setMessage(R.string.upgrad_confirm)
                        .setPositiveButton(R.string.update,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        doDownload();
                                    }

                                })
                        .setNegativeButton(R.string.cancel,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        Message message = Message.obtain(mHandler, MESSAGE_LOGING);
                                        mHandler.handleMessage(message);
                                    }
                                })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                dialog.dismiss();
                                Message message = Message.obtain(mHandler, MESSAGE_LOGING);
                                mHandler.handleMessage(message);
                            }
                        }).setOnKeyListener(mDlgKeyListener).create();
                mUpdateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        Log.d(TAG, "updateDialog onDismiss");
                        dialog.dismiss();

                    }
                });
                dialog = mUpdateDialog;
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Consumes the search key so it has no effect while an update dialog is open. Every other key,
     * including back, falls through to the dialog's default handling, where back cancels the
     * dialog and fires its cancel listener.
     */
    private DialogInterface.OnKeyListener mDlgKeyListener = new DialogInterface.OnKeyListener() {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
                return true;
            } else {
                return false;
            }
        }
    };
}
