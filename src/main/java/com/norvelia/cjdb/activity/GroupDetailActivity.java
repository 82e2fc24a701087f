/*
 * Shows a group's details and lets the user join or leave it, or open its chat. onCreate reads the
 * "group" and "from" extras, shows the name and icon at once, then calls getData. getData fetches
 * the details on a worker thread, writes them into the group and the fields below, and posts a
 * result code to myHandler. joinOrQuit posts MSG_JOIN_QUIT on success, and the handler then calls
 * getData again to refresh the view. The isRequesting flag and a 30-second timeout Runnable are
 * shared by both requests, so at most one request is accepted at a time from the buttons.
 */
package com.norvelia.cjdb.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norvelia.base.BaseNotifActivity;
import com.norvelia.bean.Group;
import com.norvelia.bean.Session;
import com.norvelia.cjdb.R;
import com.norvelia.db.SessionDB;
import com.norvelia.service.ClientController;
import com.norvelia.service.HttpService;
import com.norvelia.utils.HttpUtils;
import com.norvelia.utils.JsonUtils;
import com.norvelia.utils.NetworkUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

/**
 * 群组资料: 读取 "group" 的详情 (groupsDetail) 显示名称, 创建人, 创建时间, 简介和人数; 未加入时
 * 可加入 (jointo), 已加入时可退出 (quit), 成功后重新读取详情. 成员一行打开成员列表.
 * 已加入时可发消息: 从群组列表打开 (from 2) 时进入群聊, 从群聊打开 (from 1) 时回到群聊.
 */
public class GroupDetailActivity extends BaseNotifActivity implements
		View.OnClickListener {
	/* 加入或退出的结果 */
	private static final int MSG_JOIN_QUIT = 1005;

	/**
	 * Taken from the intent's "group" extra. getData updates its name and profile in place, so
	 * later reads of the group see the server values.
	 */
	private Group group;
	/**
	 * 1 means opened from the group chat, so the chat button just finishes. Any other value, 2 by
	 * default, opens a chat.
	 */
	private int from;
	private ClientController controller;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	private Button backBtn;
	private Button joinBtn;
	private Button chatBtn;
	private ImageView iconImg;
	private TextView nameTv;
	private TextView creatorTv;
	private TextView createdTv;
	private TextView profileTv;
	private TextView memberCountTv;
	private LinearLayout membersLayout;
	private View contentLayout;
	private LinearLayout loadingLayout;
	private TextView loadingTextView;
	private ProgressBar loadingProgressBar;

	/* 详情里读出的值, 在工作线程里写, 收到 1003 后显示 */
	private boolean isJoin = false;
	/**
	 * Clamped to at least 0 when read, so a negative server value shows as 0.
	 */
	private int memberNum = 0;
	private String creator = "";
	private String createdOn = "";
	/**
	 * Set when a request starts and cleared by myHandler once any result or timeout is handled. A
	 * worker only posts its result while this is still true, so a reply that arrives after the
	 * timeout is dropped.
	 */
	private boolean isRequesting = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_detail);

		group = (Group) getIntent().getExtras().getSerializable("group");
		from = getIntent().getIntExtra("from", 2);
		controller = ClientController.getController(this);
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.ic_default)
				.showImageForEmptyUri(R.drawable.ic_default)
				.showImageOnFail(R.drawable.ic_default)
				.cacheInMemory().cacheOnDisc()
				.build();
		// Gives the image loader the login session cookie, so icon requests are made in the same
		// session as the HTTP calls.
		imageLoader.setCookie("JSESSIONID=" + HttpUtils.JSESSIONID);

		initViews();
		// Must follow initViews, because getData writes to the loading views found there.
		getData();
	}

	private void initViews() {
		backBtn = (Button) findViewById(R.id.back_btn);
		joinBtn = (Button) findViewById(R.id.join_btn);
		chatBtn = (Button) findViewById(R.id.chat_btn);
		iconImg = (ImageView) findViewById(R.id.group_icon);
		nameTv = (TextView) findViewById(R.id.group_name);
		creatorTv = (TextView) findViewById(R.id.group_creator);
		createdTv = (TextView) findViewById(R.id.group_created);
		profileTv = (TextView) findViewById(R.id.group_profile);
		memberCountTv = (TextView) findViewById(R.id.group_member_count);
		membersLayout = (LinearLayout) findViewById(R.id.group_members_layout);
		contentLayout = findViewById(R.id.content_layout);
		loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
		loadingTextView = (TextView) loadingLayout.findViewById(R.id.textView);
		loadingProgressBar = (ProgressBar) loadingLayout
				.findViewById(R.id.progressBar);

		backBtn.setOnClickListener(this);
		joinBtn.setOnClickListener(this);
		chatBtn.setOnClickListener(this);
		membersLayout.setOnClickListener(this);
		loadingLayout.setOnClickListener(this);

		// Shows the name carried in the extra while the details load. dataToView shows it again
		// after the server may have replaced it.
		nameTv.setText(group.getName());
		if (TextUtils.isEmpty(group.getImg())) {
			iconImg.setImageResource(R.drawable.ic_group);
		} else {
			imageLoader.displayImage(group.getImg(), iconImg, options);
		}
	}

	/**
	 * 显示详情
	 */
	private void dataToView() {
		nameTv.setText(group.getName());
		creatorTv.setText(getString(R.string.screens_group_creator) + creator);
		createdTv.setText(getString(R.string.screens_group_created) + createdOn);
		profileTv.setText(getString(R.string.screens_group_profile)
				+ (group.getProfile() == null ? "" : group.getProfile()));
		// The member count fills a format argument in the string resource rather than being
		// appended to it.
		memberCountTv.setText(getString(R.string.screens_group_member_count, memberNum));
		joinBtn.setText(isJoin ? R.string.screens_quit_group : R.string.screens_join_group);
		// Re-enables the button that joinOrQuit disabled while its request ran.
		joinBtn.setEnabled(true);
		chatBtn.setVisibility(isJoin ? View.VISIBLE : View.GONE);
		loadingLayout.setVisibility(View.GONE);
		contentLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 读取详情: 1003 成功, 1004 无返回, 1002 异常, 1001 超时, 1000 无网络.
	 */
	private void getData() {
		if (NetworkUtils.isNetworkConnected(this)) {
			isRequesting = true;
			loadingTextView.setText(R.string.loading);
			loadingProgressBar.setVisibility(View.VISIBLE);
			// If no result arrives within 30 s, the timeout Runnable sends 1001. The handler
			// removes this callback when any other result arrives first.
			myHandler.postDelayed(timeout, 30000);
			new Thread() {
				public void run() {
					super.run();
					// The message starts as 1004 with a "cannot connect" text, and it stays that
					// way if the service returns null.
					Message msg = new Message();
					msg.what = 1004;
					msg.obj = getString(R.string.cannot_connection_server);
					try {
						Thread.sleep(1000);
						String result = HttpService.getGroupDetail(group.getId());
						if (result != null) {
							// A reply without a RESULT object makes getJSONObject throw, which
							// ends up as 1002.
							JSONObject obj = new JSONObject(result).getJSONObject("RESULT");
							String name = JsonUtils.getJSONString(obj, "name");
							// An empty name or description leaves the value already on the group
							// unchanged.
							if (!TextUtils.isEmpty(name)) {
								group.setName(name);
							}
							String description = JsonUtils.getJSONString(obj, "description");
							if (!TextUtils.isEmpty(description)) {
								group.setProfile(description);
							}
							// Only the value 1 counts as joined. Any other value, such as 0, shows
							// the join button.
							isJoin = JsonUtils.getJSONInt(obj, "isJoin") == 1;
							memberNum = Math.max(JsonUtils.getJSONInt(obj, "memberNum"), 0);
							createdOn = JsonUtils.getJSONString(obj, "createdOn");
							creator = JsonUtils.getJSONString(
									JsonUtils.getJSONObject(obj, "creator"), "nickName");
							msg.what = 1003;
						}
					} catch (Exception e) {
						e.printStackTrace();
						msg.obj = e;
						msg.what = 1002;
					}
					if (isRequesting)
						myHandler.sendMessage(msg);
				}
			}.start();
		} else {
			myHandler.sendEmptyMessage(1000);
		}
	}

	/**
	 * 未加入时申请加入, 已加入时退出. 回复的 MSG_CODE 为 1 即成功, 发 MSG_JOIN_QUIT.
	 */
	private void joinOrQuit() {
		if (NetworkUtils.isNetworkConnected(this)) {
			isRequesting = true;
			joinBtn.setEnabled(false);
			myHandler.postDelayed(timeout, 30000);
			// Captures the joined state at click time, so the worker exits if the user was a
			// member and joins otherwise, even if isJoin changes before the worker runs.
			final boolean quit = isJoin;
			new Thread() {
				public void run() {
					super.run();
					Message msg = new Message();
					msg.what = 1004;
					msg.obj = getString(R.string.cannot_connection_server);
					try {
						String result = quit ? HttpService.requestExitGroup(group.getId())
								: HttpService.requestJoinGroup(group.getId(), "");
						if (result != null) {
							JSONObject obj = JsonUtils.getJSONObject(
									new JSONObject(result), "RESULT");
							String info = JsonUtils.getJSONString(obj, "MSG_INFO");
							// Only MSG_CODE 1 is success. Otherwise the message stays 1004 and
							// carries the server's MSG_INFO, or a generic failure text if that is
							// empty.
							if (JsonUtils.getJSONInt(obj, "MSG_CODE") == 1) {
								msg.what = MSG_JOIN_QUIT;
								msg.obj = !TextUtils.isEmpty(info) ? info : getString(quit
										? R.string.screens_quit_success
										: R.string.screens_join_success);
							} else {
								msg.obj = !TextUtils.isEmpty(info) ? info
										: getString(R.string.screens_operate_failure);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						msg.obj = e;
						msg.what = 1002;
					}
					if (isRequesting)
						myHandler.sendMessage(msg);
				}
			}.start();
		} else {
			myHandler.sendEmptyMessage(1000);
		}
	}

	/**
	 * 详情未显示时, 出错写在加载提示上 (点击重新加载); 已显示时只提示, 按钮恢复可用.
	 */
	private final Handler myHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			// For Runnables posted with postDelayed, super.dispatchMessage runs the Runnable and
			// the message has a callback. Such messages are skipped, so only coded messages such
			// as the 1001 the timeout sends are handled.
			super.dispatchMessage(msg);
			if (msg.getCallback() != null) {
				return;
			}
			// Any handled result cancels the pending timeout, so a completed request does not
			// later report 1001.
			removeCallbacks(timeout);
			switch (msg.what) {
			case 1003:
				dataToView();
				break;
			case MSG_JOIN_QUIT:
				showToast((String) msg.obj);
				// The flag is cleared so getData can start the refresh. The case then returns
				// instead of breaking, because the reset at the end would otherwise clear the flag
				// getData has just set.
				isRequesting = false;
				getData();
				return;
			case 1000:
				showError(getString(R.string.no_connection));
				break;
			case 1001:
				// A timeout only counts while a request is still marked pending.
				if (isRequesting)
					showError(getString(R.string.connection_timeout));
				break;
			case 1002:
				showError(getString(R.string.contection_excption)
						+ ((Exception) msg.obj).getMessage());
				break;
			case 1004:
				showError((String) msg.obj);
				break;
			default:
				break;
			}
			isRequesting = false;
		}
	};

	private void showError(String str) {
		// If the details are already shown, an error only re-enables the join button. Otherwise
		// the loading area turns into a tap-to-reload prompt and its spinner is hidden.
		if (contentLayout.getVisibility() == View.VISIBLE) {
			joinBtn.setEnabled(true);
		} else {
			loadingTextView.setText(R.string.click_reload);
			loadingProgressBar.setVisibility(View.GONE);
		}
		showToast(str);
	}

	private final Runnable timeout = new Runnable() {
		public void run() {
			Message msg = new Message();
			msg.what = 1001;
			myHandler.sendMessage(msg);
		}
	};

	private void showToast(String str) {
		Toast.makeText(this, str, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.join_btn:
			if (!isRequesting) {
				joinOrQuit();
			}
			break;
		case R.id.chat_btn:
			// The activity was opened from the group chat, so finishing returns there instead of
			// opening a second chat.
			if (from == 1) {
				finish();
				break;
			}
			// 群会话与收到群消息时保存的一样: uid 为登录帐号, sid 为群 id, 类型 4
			String account = getSharedPreferences("config", MODE_PRIVATE).getString("account", "");
			// Reuses a saved session for this account and group if one exists. Otherwise a new
			// session is built with the same uid, sid and type 4 that received group messages use,
			// stamped with the current time.
			Session session = new SessionDB(this).get(account, group.getId());
			if (session == null) {
				session = new Session();
				session.setUid(account);
				session.setSid(group.getId());
				session.setType(4);
				session.setName(group.getName());
				session.setImg(group.getImg());
				session.setTime(System.currentTimeMillis());
			}
			controller.goChatActivity(this, session);
			break;
		case R.id.group_members_layout:
			controller.goGroupMembersActivity(this, group);
			break;
		case R.id.loading_layout:
			// The loading area is only a retry target when no request is running. Taps on it while
			// loading are ignored.
			if (!isRequesting) {
				getData();
			}
			break;
		default:
			break;
		}
	}

}
