package com.norvelia.cjdb.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norvelia.adapter.Infomation__notic_adapter;
import com.norvelia.bean.InfomationNews;
import com.norvelia.cjdb.R;
import com.norvelia.service.HttpService;
import com.norvelia.utils.JsonUtils;
import com.norvelia.utils.NetworkUtils;
import com.norvelia.widget.PullToRefreshListview;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 通知公告: 资讯频道里名为 "通知公告" 的那一栏的文章列表, 和资讯页一样取自 getArticleList,
 * 点击一行打开 NoticeDetailActivity. 频道 id 每次加载时从频道列表里按名称找.
 */
public class NoticeActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private Button back_button;
	private PullToRefreshListview listView;
	private View loadMoreView;
	private TextView foot_more;
	private ProgressBar foot_progress;
	private Infomation__notic_adapter adapter;

	private List<InfomationNews> list = new ArrayList<InfomationNews>();
	private boolean isRequesting = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice);

		back_button = (Button) findViewById(R.id.back_button);
		listView = (PullToRefreshListview) findViewById(R.id.listView);
		loadMoreView = getLayoutInflater().inflate(R.layout.listview_footer, null);
		loadMoreView.setClickable(false);
		loadMoreView.setEnabled(false);
		foot_more = (TextView) loadMoreView.findViewById(R.id.listview_foot_more);
		foot_progress = (ProgressBar) loadMoreView
				.findViewById(R.id.listview_foot_progress);
		listView.addFooterView(loadMoreView);
		adapter = new Infomation__notic_adapter(list, this);
		listView.setAdapter(adapter);

		setListeners();
		foot_progress.setVisibility(View.VISIBLE);
		getData();
	}

	private void setListeners() {
		back_button.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		listView.setOnRefreshListener(new PullToRefreshListview.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (!isRequesting) {
					foot_progress.setVisibility(View.GONE);
					foot_more.setText("");
					if (NetworkUtils.isNetworkConnected(NoticeActivity.this)) {
						getData();
					} else {
						myHandler.sendEmptyMessage(1000);
					}
				}
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// 第一行是下拉刷新的表头
		if (position - 1 >= 0 && position - 1 < list.size()) {
			Intent intent = new Intent(this, NoticeDetailActivity.class);
			intent.putExtra("id", list.get(position - 1).getId());
			startActivity(intent);
		}
	}

	/**
	 * 工作线程里先取频道列表找到通知公告一栏, 再取它的文章. 结果放进 news, 由 1003 换进列表;
	 * 没有这一栏时列表为空.
	 */
	private void getData() {
		if (NetworkUtils.isNetworkConnected(this)) {
			isRequesting = true;
			myHandler.postDelayed(timeout, 30000L);
			new Thread() {
				@Override
				public void run() {
					super.run();
					Message msg = new Message();
					// 服务器无返回时保持 1004
					msg.what = 1004;
					msg.obj = getString(R.string.loading_fail);
					try {
						Thread.sleep(1000);
						String channels = HttpService.getDepartmentNewsListHeader();
						if (channels != null) {
							String channelId = null;
							JSONArray array = new JSONArray(channels);
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj = array.getJSONObject(i);
								if (getString(R.string.screens_notice_channel).equals(
										JsonUtils.getJSONString(obj, "name"))) {
									channelId = JsonUtils.getJSONString(obj, "id");
									break;
								}
							}
							// 没有通知公告这一栏: 空列表
							String res = channelId == null ? "[]" : HttpService
									.getDepartmentNewsList(channelId);
							if (res != null) {
								List<InfomationNews> news = new ArrayList<InfomationNews>();
								JSONArray newsArray = new JSONArray(res);
								for (int i = 0; i < newsArray.length(); i++) {
									JSONObject obj = newsArray.getJSONObject(i);
									InfomationNews item = new InfomationNews();
									item.setTitle(JsonUtils.getJSONString(obj, "title"));
									item.setId(JsonUtils.getJSONString(obj, "article_id"));
									item.setMonad(JsonUtils.getJSONString(obj, "user_id"));
									item.setTime(JsonUtils.getJSONString(obj, "release_date"));
									item.setContent(JsonUtils.getJSONString(obj, "summary"));
									news.add(item);
								}
								msg.what = 1003;
								msg.obj = news;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						msg.obj = e;
						msg.what = 1002;
					}
					if (isRequesting) {
						myHandler.sendMessage(msg);
					}
				}
			}.start();
		} else {
			myHandler.sendEmptyMessage(1000);
		}
	}

	/**
	 * 1003 成功, 1004 无返回, 1002 异常, 1001 超时, 1000 无网络.
	 */
	private final Handler myHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			removeCallbacks(timeout);
			switch (msg.what) {
			case 1003:
				list.clear();
				list.addAll((List<InfomationNews>) msg.obj);
				adapter.notifyDataSetChanged();
				listView.onRefreshComplete(getString(R.string.pull_to_refresh_update)
						+ new Date().toLocaleString());
				foot_progress.setVisibility(View.GONE);
				foot_more.setText(R.string.all_loaded);
				break;
			case 1001:
				listView.onRefreshComplete();
				foot_progress.setVisibility(View.GONE);
				foot_more.setText(R.string.rerefresh);
				if (isRequesting) {
					toastInfo(getString(R.string.connection_timeout));
				}
				break;
			case 1000:
				listView.onRefreshComplete();
				foot_progress.setVisibility(View.GONE);
				foot_more.setText(R.string.rerefresh);
				toastInfo(getString(R.string.network_poor));
				break;
			case 1004:
				listView.onRefreshComplete();
				foot_progress.setVisibility(View.GONE);
				foot_more.setText(R.string.rerefresh);
				toastInfo((String) msg.obj);
				break;
			case 1002:
				listView.onRefreshComplete();
				foot_progress.setVisibility(View.GONE);
				foot_more.setText(R.string.rerefresh);
				toastInfo(getString(R.string.contection_excption)
						+ ((Exception) msg.obj).getMessage());
				break;
			default:
				break;
			}
			isRequesting = false;
		}
	};

	private final Runnable timeout = new Runnable() {
		public void run() {
			Message msg = new Message();
			msg.what = 1001;
			myHandler.sendMessage(msg);
		}
	};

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
