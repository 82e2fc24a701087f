/*
 * Shows the installed version name and, when the update row is tapped, checks a remote JSON on a
 * worker thread under a progress dialog. doUpdate compares the remote versionCode with the
 * installed one. It either posts to updateHandler, which opens a forced or optional update dialog,
 * or shows an already-latest toast. Accepting either dialog starts MulThreadDownloaderActivity
 * through doDownload. The version field is set on the worker thread and read afterwards by the
 * dialogs and doDownload on the UI thread.
 */
package com.norvelia.cjdb.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvelia.bean.Version;
import com.norvelia.cjdb.Globals;
import com.norvelia.cjdb.R;
import com.norvelia.download.MulThreadDownloaderActivity;
import com.norvelia.utils.CheckUpdateUtils;
import com.norvelia.utils.NewsStatusSP;
import com.norvelia.widget.CustomDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 版本检测更新界面
 */
public class Verison_Updata extends Activity implements View.OnClickListener {

    // 更新版本
    private Version version;
    private RelativeLayout rl_update_version;
    private ImageView iv_version_01;
    private TextView tv_verison_name;

    private NewsStatusSP nsp;
    /**
     * Filled by getVersionName in onCreate; if the package lookup throws, the exception is printed
     * and this stays null.
     */
    private String versionc;
    private boolean isRequesting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.version);
        init();
        setListeners();
        try {
            getVersionName();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        tv_verison_name.setText("当前版本：V" + versionc);
    }

    /**
     * Reads the stored news-status map first. The "sw" and "values" entries must be integer
     * strings, since Integer.parseInt throws NumberFormatException on null or non-numeric text.
     * For values 100 to 103 with a non-zero sw, NewsStatusSP.isTime is called with the stored
     * start and end times; other values skip it. The view lookups come after, so a parse failure
     * stops onCreate before any view is bound.
     */
    private void init() {
        nsp = new NewsStatusSP(getApplicationContext());
        Map<String, String> map = new HashMap<String, String>();
        map = nsp.selector();
        String sw = map.get("sw");
        int ss = Integer.parseInt(sw);
        String stime = map.get("stime");
        String etime = map.get("etime");
        String values = map.get("values");
        int val = Integer.parseInt(values);
        switch (val) {
            case 100:
                if (ss != 0) {
                    NewsStatusSP.isTime(stime, etime);
                }
                break;
            case 101:
                if (ss != 0) {
                    NewsStatusSP.isTime(stime, etime);
                }
                break;
            case 102:
                if (ss != 0) {
                    NewsStatusSP.isTime(stime, etime);
                }
                break;
            case 103:
                if (ss != 0) {
                    NewsStatusSP.isTime(stime, etime);
                }
                break;
        }

        tv_verison_name = (TextView) findViewById(R.id.tv_verison_name);
        rl_update_version = (RelativeLayout) findViewById(R.id.rl_update_version);
        iv_version_01 = (ImageView) findViewById(R.id.iv_version_01);
    }

    /**
     * 设置事件监听
     */
    private void setListeners() {
        iv_version_01.setOnClickListener(this);
        rl_update_version.setOnClickListener(this);
    }

    /**
     * 获取当前版本号
     *
     * @return
     * @throws Exception
     */
    private String getVersionName() throws Exception {
        PackageManager packageManager = getPackageManager();
        PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
        versionc = packInfo.versionName;
        return packInfo.versionName;
    }

    @Override
    public void onClick(final View arg0) {
        switch (arg0.getId()) {
            case R.id.iv_version_01:
                finish();
                break;
            case R.id.rl_update_version:
                // Indeterminate and cancelable. The worker thread dismisses it when doUpdate
                // returns, whatever the result.
                final ProgressDialog dialog = ProgressDialog.show(this, null, "检查更新中...", true);
                dialog.setCancelable(true);
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        // Host from Globals.server() with a fixed JSON path.
                        String serverInfo =
                                "http://" + Globals.server() + "/doc/haidian_version.json";
                        doUpdate(getString(R.string.app_name), "com.norvelia", serverInfo);
                        dialog.dismiss();
                    }
                }).start();
                break;
            default:
                break;
        }
    }

    /**
     * check is the version need update
     *
     * @param appName
     * @param packageName
     * @param serverInfo  默认json地址
     */
    private void doUpdate(String appName, String packageName, String serverInfo) {
        // Runs on the worker thread. A null Version does nothing apart from letting the caller
        // dismiss the progress dialog. Otherwise installed versionCode 5 against remote 6 posts to
        // updateHandler, while 6 against 6 shows the toast, posted to the UI thread because this
        // code runs off it.
        CheckUpdateUtils.getVersionName(Verison_Updata.this, packageName);
        version = CheckUpdateUtils.getNewVersion(this, serverInfo);
        if (version != null) {
            int nowVersion = CheckUpdateUtils.getVersionCode(this, packageName);
            if (nowVersion < version.getVersionCode()) {
                updateHandler.obtainMessage().sendToTarget();
            } else {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Toast.makeText(Verison_Updata.this, "已经是最新版了！", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    /**
     * Created during field initialization on the main thread, so it is bound to the main looper
     * and sendToTarget from the worker lands here on the UI thread. isRequesting is not set to
     * true anywhere in this class, so updataNextStep is always reached.
     */
    Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!isRequesting) {
                updataNextStep();
            }

        }
    };

    /**
     * 版本更新二级处理
     */
    private void updataNextStep() {
        // When called from updateHandler this is already on the UI thread, so runOnUiThread runs
        // the block immediately; getForce_update chooses which dialog opens.
        runOnUiThread(new Runnable() {

            @Override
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
     * 强制更新对话框
     */
    private void forceUpdateDialog() {
        // Falls back to the default must-upgrade text when the server sends no description.
        String message = version.getVersiondescribed();
        if (TextUtils.isEmpty(message)) {
            message = getString(R.string.upgrad_must);
        }
        AlertDialog.Builder mUpdateDialog = new AlertDialog.Builder(Verison_Updata.this);
        mUpdateDialog.setTitle(R.string.check_new_version);
        mUpdateDialog.setMessage(message);
        mUpdateDialog.setPositiveButton(R.string.current_update,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        doDownload();
                    }

                });
        // Declining a forced update finishes the activity and kills the whole app process.
        mUpdateDialog.setNegativeButton(R.string.upgrad_cancel_must_no,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(0);

                    }

                });
        mUpdateDialog.show();

    }

    /**
     * 更新要求确定对话框
     */
    private void confirmUpdateDialog() {
        String message = version.getVersiondescribed();
        // 没有更新描述，用默认的
        if (TextUtils.isEmpty(message)) {
            message = getString(R.string.upgrad_confirm);
        }
        // Built with the project's CustomDialog builder rather than AlertDialog. Its negative
        // button only dismisses, leaving the user on this screen.
        CustomDialog.Builder mUpdateDialog =
                new CustomDialog.Builder(Verison_Updata.this);
        mUpdateDialog.setTitle(R.string.check_new_version);
        mUpdateDialog.setMessage(message);
        mUpdateDialog.setPositiveButton(R.string.current_update,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        doDownload();
                    }

                });
        mUpdateDialog.setNegativeButton(R.string.next_update,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }

                });
        mUpdateDialog.create().show();
    }

    /**
     * 启动下载
     */
    private void doDownload() {
        // Passes the force flag, the APK URL formed by concatenating downloadServer and apkFile,
        // and the version name as extras to the downloader.
        Intent intent = new Intent(Verison_Updata.this, MulThreadDownloaderActivity.class);
        intent.putExtra("com.app.intent.extra.EXTRA_IS_FORCE_UPDATE", version.getForce_update());
        intent.putExtra("com.app.intent.extra.EXTRA_UPDATE_URL", version.getDownloadServer()
                + version.getApkFile());
        intent.putExtra("com.app.intent.extra.EXTRA_UPDATE_VERSION", version.getVersionName());
        startActivity(intent);
    }

}
