/*
 * Opens the mail screen and at once tries, on a background thread, to log in to a mail store with
 * fixed account values. On success the Store is kept on the application object, MailBoxActivity is
 * started, and this screen closes. On failure the thread posts message 0 to MyHandler, which shows
 * a toast on the main thread. The two image buttons close the screen or open MyEmail_toWrite.
 */
package com.norvelia.cjdb.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.norvelia.cjdb.OAApp;
import com.norvelia.cjdb.R;
import com.norvelia.utils.EmailConnUtil;

import java.lang.ref.WeakReference;

import javax.mail.Store;

/**
 * 邮箱设置
 */
public class MyEmail extends Activity implements View.OnClickListener {

    /**
     * Account values passed to EmailConnUtil.login.
     */
    private static final String USERNAME = "mailuser@mail.example";
    private static final String PASSWORD = "YOUR_PASSWORD";
    private static final String POP3HOST = "pop3host";
    private static final String SMTPHOST = "smtphost";

    private Handler handler;
    private ImageView iv_mymail_01;
    private ImageView iv_mymail_02;
    private Intent intent;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myemail);
        context = this;
        init();
        // The handler must exist before getData starts the login thread, because the failure path
        // posts to it.
        handler = new MyHandler(this);
        getData();
    }

    /**
     * 初始化界面
     */
    private void init() {
        iv_mymail_01 = (ImageView) findViewById(R.id.iv_mymail_01);
        iv_mymail_01.setOnClickListener(this);
        iv_mymail_02 = (ImageView) findViewById(R.id.iv_mymail_02);
        iv_mymail_02.setOnClickListener(this);
    }

    /**
     * 初始化数据
     */
    public void getData() {
        // 登录
        login();
    }

    /**
     * Runs the login off the main thread, since Android does not allow network calls there.
     */
    private void login() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 尝试登陆邮箱
                Store store = EmailConnUtil.login("pop.163.com", USERNAME, PASSWORD);
                // A null Store is the only failure signal checked here.
                if (store != null) {
                    // 保存store
                    OAApp app = (OAApp) getApplication();
                    // Keeping the Store on the application lets it outlive this activity, which
                    // finishes next.
                    app.setStore(store);
                    // 转向邮件主页面
                    startActivity(new Intent(context, MailBoxActivity.class));
                    MyEmail.this.finish();
                } else {
                    // The message goes to the handler created in onCreate, so the toast is shown
                    // on the main thread and not on this worker.
                    handler.obtainMessage(0).sendToTarget();
                }
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // 返回
            case R.id.iv_mymail_01:
                this.finish();
                break;

            // 写邮件
            case R.id.iv_mymail_02:
                intent = new Intent(this, MyEmail_toWrite.class);
                startActivity(intent);
                break;

            default:
                break;
        }

    }

    /**
     * 静态内部类，不持有外部类的引用，避免了内存泄漏
     */
    private static class MyHandler extends Handler {

        /**
         * A weak reference lets the activity be collected while a message is still pending.
         */
        private WeakReference<MyEmail> wrActivity;

        public MyHandler(MyEmail activity) {
            this.wrActivity = new WeakReference<MyEmail>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Null once the activity has been collected, in which case the message is dropped.
            final MyEmail activity = wrActivity.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
            // 0 错误标志 密码或用户名不正确
                case 0:
                    Toast.makeText(activity.getApplicationContext(), "用户名或密码不正确", Toast.LENGTH_SHORT)
                            .show();
                    break;
                default:
                    break;
            }
        }
    }

}
