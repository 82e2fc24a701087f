/*
 * Shows a pull-to-refresh list of notice items for the id given to the constructor, fetched the
 * first time the fragment becomes visible while its list is empty. getData arms a 30 s timeout on
 * myHandler and fetches on a worker thread. myHandler handles the single reply message on the UI
 * thread: it appends items, closes the pull header and clears isRequesting. isRequesting and
 * requestSeq decide whether a late reply is still delivered, and onCreateView sets up all views
 * and listeners.
 */
package com.norvelia.information.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norvelia.adapter.Infomation__notic_adapter;
import com.norvelia.bean.InfomationNews;
import com.norvelia.cjdb.R;
import com.norvelia.cjdb.activity.NoticeDetailActivity;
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
 * The lint check is suppressed because the fragment takes its id as a constructor argument.
 */
@SuppressLint("ValidFragment")
public class NoticeInformation extends Fragment implements AdapterView.OnItemClickListener {
	private PullToRefreshListview listView;
	private View loadMoreView;
	private TextView foot_more;
	private ProgressBar foot_progress;

	/**
	 * Set by getData and cleared by myHandler after any message. A pull is ignored while it is
	 * set.
	 */
	private boolean isRequesting = false;
	private Infomation__notic_adapter adapter;
	private Activity context;

	private int list_count = 0;
	private final int ROW_COUNT = 10;
	/**
	 * Item window for the next page. Each success moves it on by ROW_COUNT, so 0..9 becomes
	 * 10..19, and a pull resets it to 0..9.
	 */
	private int start = 0;
	private int end = 9;
	private String id;
	/**
	 * Raised by each getData call. The worker delivers only if its captured value is still
	 * current, and the field is volatile because that thread reads it.
	 */
	private volatile int requestSeq = 0;

	public NoticeInformation(String id) {
		this.id = id;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		Log.e("NoticeInformation", "setUserVisibleHint");
		// Loads only on the first visible moment while list is empty. isFirst stops later
		// visibility changes from starting another load, so after that new data comes only from
		// pull-to-refresh.
		if (isVisibleToUser) {
			if (list.size() == 0) {
				if (!isFirst) {
					isFirst = true;
					getData();
				}
			}
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		Log.e("NoticeInformation", "onCreateView");
		// Taken here so that the footer inflation and the adapter below have the activity.
		context = getActivity();
		View view = inflater.inflate(R.layout.fragment_information_notice,
				container, false);
		ViewGroup viewGroup = (ViewGroup) view.getParent();
		if (viewGroup != null) {
			viewGroup.removeAllViewsInLayout();
		}
		listView = (PullToRefreshListview) view
				.findViewById(R.id.listView_information_notice);
		loadMoreView = context.getLayoutInflater().inflate(
				R.layout.listview_footer, null);
		loadMoreView.setClickable(false);
		loadMoreView.setEnabled(false);
		foot_more = (TextView) loadMoreView
				.findViewById(R.id.listview_foot_more);
		foot_progress = (ProgressBar) loadMoreView
				.findViewById(R.id.listview_foot_progress);
		listView.addFooterView(loadMoreView);
		setAdapter();
		setListeners();
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		// The code treats position 0 as a header row, so position 1 opens list item 0. Taps on the
		// header or the footer fail the bounds check.
		if (position - 1 >= 0 && position - 1 < list.size()
				&& list.size() != 0) {
			Intent intent = new Intent(context, NoticeDetailActivity.class);
			intent.putExtra("id", list.get(position - 1).getId());
			startActivity(intent);
		}
	}

	private void setListeners() {
		listView.setOnItemClickListener(this);
		listView.setOnRefreshListener(new PullToRefreshListview.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Ignored while a request runs. Offline, the list and window stay as they are and
				// only message 1000 is sent.
				if (!isRequesting) {
					foot_progress.setVisibility(View.GONE);
					foot_more.setText("");
					if (NetworkUtils.isNetworkConnected(context)) {
						list.clear();
						adapter.notifyDataSetChanged();
						start = 0;
						end = ROW_COUNT - 1;
						getData();
					} else {
						myHandler.sendEmptyMessage(1000);
					}
				}
			}
		});
	}

	/**
	 * Builds a new adapter over list on each call. myHandler notifies it whenever list changes.
	 */
	private void setAdapter() {
		adapter = new Infomation__notic_adapter(list, getActivity());
		listView.setAdapter(adapter);
	}

	/**
	 * Changed only on the UI thread: myHandler appends to it and the pull handler clears it, while
	 * the worker hands over a separate list.
	 */
	List<InfomationNews> list = new ArrayList<InfomationNews>();
	private boolean isFirst = false;

	/**
	 * Arms a 30 s timeout, waits 1 s on a worker thread, then fetches items there for the handler
	 * to append to list. It receives 1003 for success, 1004 for a null response or 1002 for an
	 * exception.
	 */
	private void getData() {
		if (NetworkUtils.isNetworkConnected(context)) {
			isRequesting = true;
			final int seq = ++requestSeq;
			myHandler.postDelayed(timeout, 30000L);
			new Thread() {
				@Override
				public void run() {
					super.run();
					Message msg = new Message();
					try {
						Thread.sleep(1000);
						String res = HttpService
								.getDepartmentNewsList(id + "");
						if (res != null) {
							JSONArray array = new JSONArray(res);
							List<InfomationNews> items = new ArrayList<InfomationNews>();
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj = array.getJSONObject(i);
								InfomationNews news = new InfomationNews();
								news.setTitle(JsonUtils.getJSONString(obj,
										"title"));
								news.setId(JsonUtils.getJSONString(obj,
										"article_id"));
								news.setMonad(JsonUtils.getJSONString(obj,
										"user_id"));
								news.setTime(JsonUtils.getJSONString(obj,
										"release_date"));
								news.setContent(JsonUtils.getJSONString(obj,
										"summary"));
								items.add(news);
							}
							msg.obj = items;
							msg.what = 1003;
						} else {
							msg.what = 1004;
							msg.obj = getString(R.string.loading_fail);
						}
					} catch (Exception e) {
						e.printStackTrace();
						msg.obj = e;
						msg.what = 1002;
					}
					// A reply that comes after the timeout has cleared isRequesting, or after a
					// newer request started, is not delivered.
					if (isRequesting && seq == requestSeq) {
						myHandler.sendMessage(msg);
					}
				}
			}.start();
		} else {
			// Offline, no timeout is armed and isRequesting stays unset, but the handler still
			// runs its common steps for 1000.
			myHandler.sendEmptyMessage(1000);
		}
	}

	/**
	 * super.dispatchMessage runs a posted Runnable first, and the timeout message stops there.
	 * Messages with a what code then drop the pending timeout, close the pull header, handle their
	 * code and clear isRequesting.
	 */
	private final Handler myHandler = new Handler() {
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			// A reply that comes after the screen was left (the fragment detached) is dropped.
			if (msg.getCallback() != null || !isAdded()) {
				return;
			}
			removeCallbacks(timeout);
			// 失败时也收起下拉头, 否则再也拉不出新的刷新
			listView.onRefreshComplete();
			switch (msg.what) {
			case 1003:
				// Only getData sends 1003, and it always attaches the List it built.
				list.addAll((List<InfomationNews>) msg.obj);
				start = end + 1;
				end += ROW_COUNT;
				adapter.notifyDataSetChanged();
				listView.onRefreshComplete(getString(R.string.pull_to_refresh_update)
						+ new Date().toLocaleString());
				foot_progress.setVisibility(View.GONE);
				foot_more.setText(R.string.all_loaded);
				break;
			// Sent by the timeout runnable. The isRequesting=false at the end then keeps the late
			// worker reply from being sent.
			case 1001:
				adapter.notifyDataSetChanged();
				if (isRequesting) {
					toastInfo(getString(R.string.connection_timeout));
				}
				break;
			case 1000:
				adapter.notifyDataSetChanged();
				toastInfo(getString(R.string.network_poor));
				break;
			case 1004:
				adapter.notifyDataSetChanged();
				toastInfo((String) msg.obj);
				break;
			case 1002:
				adapter.notifyDataSetChanged();
				toastInfo(getString(R.string.contection_excption)
						+ ((Exception) msg.obj).getMessage());
				break;

			default:
				break;
			}
			// Cleared last, so case 1001 still sees the open request.
			isRequesting = false;
		}
	};
	/**
	 * Fires 30 s after getData and becomes message 1001, so the timeout goes through the same
	 * dispatch path as the worker replies.
	 */
	private final Runnable timeout = new Runnable() {
		public void run() {
			Message msg = new Message();
			msg.what = 1001;
			myHandler.sendMessage(msg);
		}
	};

	/**
	 * Shows the text whenever called, whether or not the fragment is resumed.
	 */
	private void toastInfo(String info) {
		Toast.makeText(context, info, Toast.LENGTH_LONG).show();
	}
}
