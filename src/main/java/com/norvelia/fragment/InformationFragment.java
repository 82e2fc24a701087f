/*
 * Builds a tabbed pager of news channels. getData fetches the channel list on a worker thread and
 * posts a result code to myHandler. On success the handler stores the JSON in the "config"
 * preferences, and on any failure it falls back to the stored copy. initChannels then builds one
 * tab and one page per channel: a HomeInfromation for the first and NoticeInformation for the
 * rest. If neither a fresh nor a stored list can be parsed, the loading area becomes a
 * tap-to-reload prompt.
 */
package com.norvelia.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norvelia.cjdb.Config;
import com.norvelia.cjdb.R;
import com.norvelia.information.fragment.HomeInfromation;
import com.norvelia.information.fragment.NoticeInformation;
import com.norvelia.service.HttpService;
import com.norvelia.utils.JsonUtils;
import com.norvelia.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 资讯 (主界面第三个标签): 新闻频道 (getShowChannel) 作标签, 每个频道一页, 第一个频道用
 * HomeInfromation (带图片轮播), 其余用 NoticeInformation (翻到时才加载). 频道列表读到后存进
 * "config" 的 Config.INFORMATIONFRAGMENT_HEAD, 读不到时用上次存下的.
 */
public class InformationFragment extends Fragment implements
		ViewPager.OnPageChangeListener {

	/**
	 * Kept from onCreateView for inflating the tab views later in initChannels.
	 */
	private LayoutInflater inflater;
	private LinearLayout channelTabs;
	private ViewPager viewPager;
	private LinearLayout loadingLayout;
	private TextView loadingTextView;
	private ProgressBar loadingProgressBar;

	/* 频道的 id 和名称, 下标相同 */
	private List<String> channelIds = new ArrayList<String>();
	private List<String> channelNames = new ArrayList<String>();
	/**
	 * Set while a fetch runs. Results are only posted while it is true, so a reply after the
	 * timeout has been handled is dropped.
	 */
	private boolean isRequesting = false;
	/**
	 * Toasts are only shown between onResume and onPause.
	 */
	private boolean isResume = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		View view = inflater.inflate(R.layout.fragment_information, container, false);
		channelTabs = (LinearLayout) view.findViewById(R.id.channel_tabs);
		viewPager = (ViewPager) view.findViewById(R.id.channel_pager);
		loadingLayout = (LinearLayout) view.findViewById(R.id.loading_layout);
		loadingTextView = (TextView) loadingLayout.findViewById(R.id.textView);
		loadingProgressBar = (ProgressBar) loadingLayout.findViewById(R.id.progressBar);
		loadingLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 加载失败后点击重新加载
				if (!isRequesting && channelIds.size() == 0) {
					loadingTextView.setText(R.string.loading);
					loadingProgressBar.setVisibility(View.VISIBLE);
					getData();
				}
			}
		});
		// A new view has no tabs or pages, so the lists are emptied and the channels are built
		// again for it.
		channelIds.clear();
		channelNames.clear();
		getData();
		return view;
	}

	/**
	 * 工作线程里读频道列表: 1003 成功 (已存下), 1004 无返回, 1002 异常, 1001 超时, 1000 无网络.
	 */
	private void getData() {
		if (NetworkUtils.isNetworkConnected(getActivity())) {
			isRequesting = true;
			myHandler.postDelayed(timeout, 30000L);
			new Thread() {
				@Override
				public void run() {
					super.run();
					Message msg = new Message();
					msg.what = 1004;
					// Stays 1004 with "load failed" if the service returns null.
					msg.obj = getString(R.string.loading_fail);
					try {
						Thread.sleep(1000);
						String res = HttpService.getDepartmentNewsListHeader();
						if (res != null) {
							// 先解析, 是频道列表才存下
							new JSONArray(res);
							msg.what = 1003;
							msg.obj = res;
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
	 * 按频道列表建标签和各页. 列表解析不了或为空时返回 false.
	 */
	private boolean initChannels(String json) {
		// A list that cannot be parsed is cleared completely, so no partial tabs are built. Both
		// empty and unparsable input return false.
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				channelIds.add(JsonUtils.getJSONString(obj, "id"));
				channelNames.add(JsonUtils.getJSONString(obj, "name"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			channelIds.clear();
			channelNames.clear();
		}
		if (channelIds.size() == 0) {
			return false;
		}
		for (int i = 0; i < channelNames.size(); i++) {
			TextView tab = (TextView) inflater.inflate(R.layout.item_information_tab,
					channelTabs, false);
			tab.setText(channelNames.get(i));
			final int index = i;
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(index);
				}
			});
			channelTabs.addView(tab);
		}
		// 各页一起建好, NoticeInformation 翻到时 (setUserVisibleHint) 已有界面可加载
		viewPager.setOffscreenPageLimit(channelIds.size());
		// The child fragment manager keeps the page fragments inside this fragment.
		viewPager.setAdapter(new ChannelAdapter(getChildFragmentManager()));
		viewPager.setOnPageChangeListener(this);
		// The first tab starts highlighted. The pager also starts on page 0.
		selectTab(0);
		loadingLayout.setVisibility(View.GONE);
		return true;
	}

	/**
	 * 选中的标签蓝字浅蓝底.
	 */
	private void selectTab(int position) {
		for (int i = 0; i < channelTabs.getChildCount(); i++) {
			TextView tab = (TextView) channelTabs.getChildAt(i);
			if (i == position) {
				tab.setTextColor(0xff1e6fb8);
				tab.setBackgroundColor(0xffe3eef8);
			} else {
				tab.setTextColor(0xff666666);
				tab.setBackgroundColor(0xffffffff);
			}
		}
	}

	/**
	 * 收到结果时, 成功的存下再建页; 失败的用上次存下的频道列表, 也没有时显示点击重新加载.
	 */
	private final Handler myHandler = new Handler() {
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			// Skips the Runnable messages that the timeout's postDelayed produces. Only coded
			// messages go on.
			if (msg.getCallback() != null) {
				return;
			}
			removeCallbacks(timeout);
			// Skipped when the fragment is no longer attached, since getActivity would then be
			// null. isRequesting is still reset below.
			if (isAdded()) {
				SharedPreferences preferences = getActivity().getSharedPreferences(
						Config.FILE, Context.MODE_PRIVATE);
				String saved = preferences.getString(Config.INFORMATIONFRAGMENT_HEAD, "");
				String error = null;
				switch (msg.what) {
				case 1003:
					// A fresh list replaces the stored copy, and it is used as the source for
					// building the pages.
					preferences.edit().putString(Config.INFORMATIONFRAGMENT_HEAD,
							(String) msg.obj).commit();
					saved = (String) msg.obj;
					break;
				case 1001:
					// A timeout is only an error while the fetch is still pending.
					if (isRequesting) {
						error = getString(R.string.connection_timeout);
					}
					break;
				case 1000:
					error = getString(R.string.network_poor);
					break;
				case 1004:
					error = (String) msg.obj;
					break;
				case 1002:
					error = getString(R.string.contection_excption)
							+ ((Exception) msg.obj).getMessage();
					break;
				default:
					break;
				}
				// Pages are built at most once per view. If the fetch fails but a stored list
				// exists, that list is shown without a toast. The toast only appears when neither
				// list works, and only while the fragment is resumed.
				if (channelIds.size() == 0 && !initChannels(saved)) {
					loadingTextView.setText(R.string.click_reload);
					loadingProgressBar.setVisibility(View.GONE);
					if (error != null) {
						toastInfo(error);
					}
				}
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
		if (isResume) {
			Toast.makeText(getActivity(), info, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		isResume = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		isResume = false;
	}

	@Override
	public void onPageSelected(int position) {
		// Scrolls the tab strip's parent so that the selected tab's left edge, minus one tab
		// width, sits at the start, clamped at 0. A tab at left 300 and width 100 scrolls to 200.
		selectTab(position);
		// 选中的标签滚进可见处
		View tab = channelTabs.getChildAt(position);
		((View) channelTabs.getParent()).scrollTo(
				Math.max(tab.getLeft() - tab.getWidth(), 0), 0);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * 第一个频道为 HomeInfromation, 其余为 NoticeInformation.
	 */
	private class ChannelAdapter extends FragmentPagerAdapter {

		public ChannelAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Page 0 is always a HomeInfromation. Every later channel is a NoticeInformation built
			// with its channel id.
			if (position == 0) {
				return new HomeInfromation(channelIds.get(position));
			}
			return new NoticeInformation(channelIds.get(position));
		}

		@Override
		public int getCount() {
			// Matches the tab count, because both come from channelIds.
			return channelIds.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return channelNames.get(position);
		}
	}

}
