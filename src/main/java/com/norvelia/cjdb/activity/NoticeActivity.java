/*
 * Shows the news channel whose name equals the notice-channel string resource, inside a
 * NoticeInformation fragment. onCreate starts findChannel only when the network is up. findChannel
 * fetches the channel list on a worker thread, finds the id by name, and then on the UI thread
 * adds the fragment and marks it visible so it loads. Errors are shown as a toast, and if no
 * channel matches, nothing is shown.
 */
package com.norvelia.cjdb.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

import com.norvelia.cjdb.R;
import com.norvelia.information.fragment.NoticeInformation;
import com.norvelia.service.HttpService;
import com.norvelia.utils.JsonUtils;
import com.norvelia.utils.NetworkUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 通知公告: 资讯频道里名为 "通知公告" 的那一栏, 由资讯页的同一个 NoticeInformation 显示 (下拉刷新,
 * 点击一行打开 NoticeDetailActivity). 频道 id 在工作线程里从频道列表按名称找; 没有这一栏时不显示列表.
 */
public class NoticeActivity extends FragmentActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 不恢复保存的 fragment (NoticeInformation 没有无参构造函数), 重建时重新查找频道
		super.onCreate(null);
		setContentView(R.layout.activity_notice);
		findViewById(R.id.back_button).setOnClickListener(this);
		if (NetworkUtils.isNetworkConnected(this)) {
			findChannel();
		} else {
			toastInfo(getString(R.string.network_poor));
		}
	}

	/**
	 * 找到通知公告一栏后在主线程里放进它的 NoticeInformation, 并让它加载; 出错时提示.
	 */
	private void findChannel() {
		new Thread() {
			@Override
			public void run() {
				super.run();
				String channelId = null;
				// 服务器无返回时提示加载失败
				String error = getString(R.string.loading_fail);
				try {
					String channels = HttpService.getDepartmentNewsListHeader();
					if (channels != null) {
						// A reply from the server clears the error. If no channel then matches,
						// both id and error stay null, and the UI step does nothing.
						error = null;
						JSONArray array = new JSONArray(channels);
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							// The match is on the exact name in the string resource, so the
							// server's channel name must equal it.
							if (getString(R.string.screens_notice_channel).equals(
									JsonUtils.getJSONString(obj, "name"))) {
								channelId = JsonUtils.getJSONString(obj, "id");
								break;
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					error = getString(R.string.contection_excption) + e.getMessage();
				}
				final String id = channelId;
				final String info = error;
				runOnUiThread(new Runnable() {
					public void run() {
						if (info != null) {
							toastInfo(info);
						} else if (id != null && !getSupportFragmentManager().isDestroyed()) {
							// 界面状态不保存 (见 onCreate), 界面已停下时也可放入
							NoticeInformation notices = new NoticeInformation(id);
							// Skipped if the fragment manager was destroyed, meaning the activity
							// finished while the thread ran. commitNow adds the fragment
							// synchronously, so the visibility hint below reaches a fragment that
							// is already added.
							getSupportFragmentManager().beginTransaction()
									.add(R.id.notice_content, notices)
									.commitNowAllowingStateLoss();
							// NoticeInformation loads when it becomes visible, so this hint starts
							// its first load.
							notices.setUserVisibleHint(true);
						}
					}
				});
			}
		}.start();
	}

	private void toastInfo(String info) {
		Toast.makeText(this, info, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			break;
		default:
			break;
		}
	}

}
