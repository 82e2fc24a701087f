/*
 * Shows a home grid of module icons, with the visibility of each icon set by eight boolean flags
 * "true1".."true8" in the "config" preferences, after loading the list of desktop resources from
 * the server. onCreate calls getData, which runs the HTTP call and JSON parsing on a worker
 * thread, fills homeList and reports back through myHandler with a code from 1000 to 1004. A
 * 30-second timeout Runnable posted on the same handler competes with that result, and
 * isRequesting decides which one counts. On success, dataToView turns on the flag for each listed
 * module and showIcons rebuilds items and the adapter.
 */
package com.norvelia.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvelia.bean.HomeIcon;
import com.norvelia.bean.Item;
import com.norvelia.cjdb.R;
import com.norvelia.cjdb.activity.AgendaActivity;
import com.norvelia.cjdb.activity.ConferenceActivity;
import com.norvelia.cjdb.activity.CooperationCircleActivity;
import com.norvelia.cjdb.activity.Desktop_Manager;
import com.norvelia.cjdb.activity.DocumentActivity;
import com.norvelia.cjdb.activity.Duty;
import com.norvelia.cjdb.activity.MailsActivity;
import com.norvelia.cjdb.activity.MoreActivity;
import com.norvelia.cjdb.activity.NoticeActivity;
import com.norvelia.service.ClientController;
import com.norvelia.service.HttpService;
import com.norvelia.utils.HomeIconCode;
import com.norvelia.utils.JsonUtils;
import com.norvelia.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The Class HomeFragment. 
 */
public class HomeFragment extends Fragment implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	/** The context. */
	private Context context;
	/** The controller. */
	private ClientController controller;
	/** The list_home. */
	public GridView list_home;
	/** The btn_desktop_setting. */
	private Button btn_desktop_setting;
	/** The more. */
	private Button btn_more;

	/** The ids. */
	private int[] ids;
	/** The names. */
	private String[] names;

	/** The isRequesting. */
	private boolean isRequesting = false;

	/** The Constant HOME_ICON_MANAGER. */
	private final static int HOME_ICON_MANAGER = 1;

	/** The intent. */
	private Intent intent;

	/** The inflater. */
	public LayoutInflater inflater;

	/** The adapter. */
	public HomeAdapter adapter;

	/** The items. */
	private List<Item> items;
	/** The hume_manager_boolean. */
	public boolean[] hume_manager_boolean;

	/** The home list. */
	private List<HomeIcon> homeList = new ArrayList<HomeIcon>();

	/** The boo list. */
	private List<Boolean> booList = new ArrayList<Boolean>();

	/** The loading progress bar. */
	private ProgressBar loadingProgressBar;

	/** The loading text view. */
	private TextView loadingTextView;
	/** The loading layout. */
	private LinearLayout loadingLayout;

	/** The my handler. */
	private final Handler myHandler = new Handler() {
		// Runs the normal dispatch first. It then treats every message without a callback as the
		// end of the current request: it cancels the pending timeout, updates the loading area for
		// the code, and clears isRequesting. Clearing the flag makes the worker thread drop any
		// later result and lets a tap on the loading area start a new load.
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			// The timeout's own callback only sends 1001, which is handled when it arrives.
			if (msg.getCallback() != null) {
				return;
			}
			// Without this, the timeout would still post code 1001 thirty seconds after a load
			// that had already finished.
			removeCallbacks(timeout);
			switch (msg.what) {

			// Code 1000 comes only from getData when no network is connected; no worker thread or
			// timeout was started in that case.
			case 1000:
				loadingTextView.setText(R.string.click_reload);
				loadingProgressBar.setVisibility(View.GONE);
				toastInfo(getString(R.string.network_poor));
				break;
			// Code 1001 comes from the timeout Runnable. The toast shows only while a request is
			// still pending, so a 1001 after the flag was cleared only resets the loading area.
			case 1001:
				loadingTextView.setText(R.string.click_reload);
				loadingProgressBar.setVisibility(View.GONE);

				if (isRequesting) {
					toastInfo(getString(R.string.connection_timeout));
				}
				break;
			// Code 1002 carries the exception caught by the worker thread in msg.obj, and its
			// message is appended to the toast text.
			case 1002:
				loadingTextView.setText(R.string.click_reload);
				loadingProgressBar.setVisibility(View.GONE);
				toastInfo(getString(R.string.contection_excption)
						+ ((Exception) msg.obj).getMessage());
				break;
			// Code 1003 means homeList is filled. The loading area is hidden, and the grid, made
			// INVISIBLE in initViews, is shown after dataToView has set its adapter.
			case 1003:
				loadingLayout.setVisibility(View.GONE);
				dataToView();

				list_home.setVisibility(View.VISIBLE);
				break;
			// Code 1004 carries a ready string in msg.obj, set by the worker when HttpService
			// returned null.
			case 1004:
				loadingTextView.setText(R.string.click_reload);
				loadingProgressBar.setVisibility(View.GONE);
				toastInfo((String) msg.obj);
				break;

			default:
				break;
			}

			// Cleared after every code, including the default branch.
			isRequesting = false;
		}
	};

	/** The timeout. */
	private final Runnable timeout = new Runnable() {

		// Posts code 1001 instead of updating views directly. The Runnable itself arrives as a
		// callback message, which dispatchMessage skips, so the follow-up 1001 message is what
		// cancels and reports the request.
		@Override
		public void run() {

			Message msg = new Message();
			msg.what = 1001;
			myHandler.sendMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host activity serves as the context for preferences, intents and toasts throughout
		// the fragment.
		context = getActivity();
		controller = ClientController.getController(context);
		getData();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home, container, false);
		// Kept for HomeAdapter.getView, which inflates grid cells with it.
		this.inflater = inflater;
		list_home = (GridView) view.findViewById(R.id.list_home);
		btn_desktop_setting = (Button) view
				.findViewById(R.id.btn_desktop_setting);
		btn_more = (Button) view.findViewById(R.id.btn_more);
		loadingLayout = (LinearLayout) view.findViewById(R.id.loading_layout);
		// initViews looks up views inside loadingLayout, so loadingLayout must be assigned first,
		// and setListener needs every view field to be set.
		initViews();
		setListener();
		return view;
	}

	/**
	 * Inits the views.
	 */
	private void initViews() {
		loadingTextView = (TextView) loadingLayout.findViewById(R.id.textView);
		loadingProgressBar = (ProgressBar) loadingLayout
				.findViewById(R.id.progressBar);

		// INVISIBLE keeps the grid's layout space while it is hidden; code 1003 makes it visible.
		list_home.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is HOME_ICON_MANAGER, used when onClick opens Desktop_Manager.
		switch (requestCode) {
		case 1:
			if (resultCode == Activity.RESULT_OK) {
				// 按桌面管理改过的开关重建图标
				showIcons();
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Sets the listener.
	 */
	private void setListener() {
		list_home.setOnItemClickListener(this);
		btn_desktop_setting.setOnClickListener(this);
		btn_more.setOnClickListener(this);
		loadingLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_more:
			Intent intent2 = new Intent(context, MoreActivity.class);
			context.startActivity(intent2);
			break;
		case R.id.btn_desktop_setting:
			Intent intent = new Intent(context, Desktop_Manager.class);
			Bundle bundle = new Bundle();
			// Passes the eight flags last read by showIcons, in the order true1..true8. The array
			// is null until showIcons has run once.
			bundle.putSerializable("hume_manager_boolean", hume_manager_boolean);
			intent.putExtras(bundle);
			startActivityForResult(intent, HOME_ICON_MANAGER);

			break;
		case R.id.loading_layout:
			// 加载失败后点击重新加载
			if (!isRequesting) {
				// Reached only when isRequesting is false, so taps during a load neither start a
				// second worker nor post a second timeout. The prompt and spinner are reset before
				// the new request.
				loadingTextView.setText(R.string.loading);
				loadingProgressBar.setVisibility(View.VISIBLE);
				getData();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int idx, long id) {
		// Dispatches on the drawable of the item at the tapped position, which matches the grid
		// because HomeAdapter reads the same list by position. Each module branch scans homeList
		// for icons whose extra map has the matching "moduleId" and passes getUrlValue's string as
		// the "extra" Intent extra. If several icons match, the last one wins because putExtra
		// replaces the value; if none match, the activity starts without the extra.
		switch (items.get(idx).getDrawable()) {
		case R.drawable.ic_youjian_selector:
			intent = new Intent(context, MailsActivity.class);

			for (int i = 0; i < homeList.size(); i++) {
				HomeIcon homeIcon = homeList.get(i);
				Map<String, String> map = homeIcon.getExtra();
				if (map != null) {
					if (map.get("moduleId").equals("youjian")) {
						String extra = getUrlValue(homeIcon);
						intent.putExtra("extra", extra);
					}
				}

			}
			context.startActivity(intent);
			break;
		case R.drawable.ic_gongzuoquan_selector:
			intent = new Intent(context, CooperationCircleActivity.class);

			for (int i = 0; i < homeList.size(); i++) {
				HomeIcon homeIcon = homeList.get(i);
				Map<String, String> map = homeIcon.getExtra();
				if (map != null) {
					if (map.get("moduleId").equals("gongzuoquan")) {
						String extra = getUrlValue(homeIcon);
						intent.putExtra("extra", extra);
					}
				}

			}
			context.startActivity(intent);
			break;
		case R.drawable.ic_zhibanbiao_selector:
			intent = new Intent(context, Duty.class);

			for (int i = 0; i < homeList.size(); i++) {
				HomeIcon homeIcon = homeList.get(i);
				Map<String, String> map = homeIcon.getExtra();
				if (map != null) {
					if (map.get("moduleId").equals("zhibanbiao")) {
						String extra = getUrlValue(homeIcon);
						intent.putExtra("extra", extra);
					}
				}

			}
			context.startActivity(intent);
			break;
		case R.drawable.ic_shouwen_selector:
			intent = new Intent(context, DocumentActivity.class);

			for (int i = 0; i < homeList.size(); i++) {
				HomeIcon homeIcon = homeList.get(i);
				Map<String, String> map = homeIcon.getExtra();
				if (map != null) {
					if (map.get("moduleId").equals("shouwen")) {
						String extra = getUrlValue(homeIcon);
						intent.putExtra("extra", extra);
					}
				}

			}
			context.startActivity(intent);
			break;
		case R.drawable.ic_qingjia_selector:
			// The shouwen, qingjia and fawen branches all open DocumentActivity; only their
			// "extra" strings differ.
			intent = new Intent(context, DocumentActivity.class);

			for (int i = 0; i < homeList.size(); i++) {
				HomeIcon homeIcon = homeList.get(i);
				Map<String, String> map = homeIcon.getExtra();
				if (map != null) {
					if (map.get("moduleId").equals("qingjia")) {
						String extra = getUrlValue(homeIcon);
						intent.putExtra("extra", extra);
					}
				}

			}
			context.startActivity(intent);
			break;
		case R.drawable.ic_huiyi_selector:
			intent = new Intent(context, ConferenceActivity.class);
			for (int i = 0; i < homeList.size(); i++) {
				HomeIcon homeIcon = homeList.get(i);
				Map<String, String> map = homeIcon.getExtra();
				if (map != null) {
					if (map.get("moduleId").equals("huiyi")) {
						String extra = getUrlValue(homeIcon);
						intent.putExtra("extra", extra);
					}
				}

			}
			context.startActivity(intent);
			break;

		// This branch matches moduleId "richeng", not the drawable's full name.
		case R.drawable.ic_gerenricheng_selector:
			intent = new Intent(context, AgendaActivity.class);
			for (int i = 0; i < homeList.size(); i++) {
				HomeIcon homeIcon = homeList.get(i);
				Map<String, String> map = homeIcon.getExtra();
				if (map != null) {
					if (map.get("moduleId").equals("richeng")) {
						String extra = getUrlValue(homeIcon);
						intent.putExtra("extra", extra);
					}
				}

			}
			context.startActivity(intent);
			break;
		case R.drawable.ic_fawen_selector:
			intent = new Intent(context, DocumentActivity.class);

			for (int i = 0; i < homeList.size(); i++) {
				HomeIcon homeIcon = homeList.get(i);
				Map<String, String> map = homeIcon.getExtra();
				if (map != null) {
					if (map.get("moduleId").equals("fawen")) {
						String extra = getUrlValue(homeIcon);
						intent.putExtra("extra", extra);
					}
				}

			}
			context.startActivity(intent);
			break;
		// The notice item is always present in items and opens NoticeActivity without any extra.
		case R.drawable.list_5:
			intent = new Intent(context, NoticeActivity.class);
			context.startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Gets the url value.
	 * 
	 * @param hIcon
	 *            the h icon
	 * @return the url value
	 */
	public String getUrlValue(HomeIcon hIcon) {
		// Joins each entry of the icon's extra map as key=value followed by '&', then cuts the
		// last character to drop the trailing '&'. Entry order follows the map's iteration order,
		// which is not fixed for the HashMap built in getData. For example, {moduleId=huiyi,
		// type=2} may give "moduleId=huiyi&type=2" or "type=2&moduleId=huiyi". Values are joined
		// as they are, with no escaping.
		Map<String, String> map = hIcon.getExtra();
		Iterator<Map.Entry<String, String>> iter = map.entrySet().iterator();
		String extra = "";
		while (iter.hasNext()) {
			Map.Entry<String, String> entry = iter
					.next();
			String k = entry.getKey();
			String val = entry.getValue();
			extra += k + "=" + val + "&";
		}
		extra = extra.substring(0, (extra.length() - 1));
		return extra;
	}

	/**
	 * Gets the data.
	 */
	private void getData() {
		// Without a connection, no thread or timeout is started, and code 1000 is sent at once.
		if (NetworkUtils.isNetworkConnected(context)) {
			isRequesting = true;
			// Arms the 30-second timeout before the thread starts; dispatchMessage removes it when
			// any result code arrives.
			myHandler.postDelayed(timeout, 30 * 1000);
			new Thread() {
				public void run() {
					super.run();
					Message msg = new Message();
					try {
						sleep(1 * 1000);
						SharedPreferences preferences = context
								.getSharedPreferences("config",
										Context.MODE_PRIVATE);
						String userGUID = preferences.getString("userGUID", "");
						String result = HttpService
								.getHomedata();
						// A null response becomes code 1004. A missing "desktop_resources" array
						// or malformed JSON throws and becomes code 1002.
						if (result != null) {
							JSONObject resultJsonObject = new JSONObject(result);
							JSONArray array = resultJsonObject
									.getJSONArray("desktop_resources");
							for (int i = 0; i < array.length(); i++) {
								HomeIcon hIcon = new HomeIcon();
								JSONObject home = array.getJSONObject(i);
								// Copies every key of the element's "extra" object into a string
								// map, with getString converting non-string values to text. An
								// element without "extra" gets no setExtra call, and later code
								// skips icons whose map is null.
								JSONObject tempObj = JsonUtils.getJSONObject(
										home, "extra");
								Map<String, String> extraMap = new HashMap<String, String>();
								if (tempObj != null) {
									Iterator<String> iter = tempObj.keys();
									while (iter.hasNext()) {
										String key = iter.next();
										String value = tempObj.getString(key);
										extraMap.put(key, value);
									}
									hIcon.setExtra(extraMap);
								}

								hIcon.setId(JsonUtils.getJSONString(home, "id"));
								hIcon.setName(JsonUtils.getJSONString(home,
										"name"));
								// Icons are appended to homeList, which the main thread reads in
								// dataToView and onItemClick after code 1003.
								homeList.add(hIcon);
							}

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

					// Reads the flag only after the work is done. If the timeout's 1001 has
					// already cleared it, the result is dropped and the loading area keeps the
					// reload prompt.
					if (isRequesting) {
						myHandler.sendMessage(msg);
					}
				};
			}.start();
		} else {
			myHandler.sendEmptyMessage(1000);
		}
	}

	/**
	 * Data to view.
	 */
	private void dataToView() {
		// For each icon with an extra map, the "fawen" icon's query string is stored under key
		// "fawen" in "config". The moduleId's position is then looked up in
		// HomeIconCode.HOME_ICON_CODE, and setHomeIsShow forces that flag on. Flags are only ever
		// set to true here, so a flag stored as false is turned back on whenever the server lists
		// that module.
		for (int i = 0; i < homeList.size(); i++) {
			HomeIcon homeIcon = homeList.get(i);
			Map<String, String> map = homeIcon.getExtra();
			if (map != null) {
				String value = map.get("moduleId");
				if (value.equals("fawen")) {
					String extra = getUrlValue(homeIcon);
					SharedPreferences preferences = context
							.getSharedPreferences("config",
									Context.MODE_APPEND);
					SharedPreferences.Editor ed = preferences.edit();
					ed.putString("fawen", extra);
					ed.commit();
				}
				int temp = HomeIconCode.HOME_ICON_CODE.get(value);
				setHomeIsShow(temp);
			}
		}
		// Runs after the flags are written, so the rebuilt grid reflects them.
		showIcons();
	}

	/**
	 * Builds the grid from the flags "true1".."true8" in "config".
	 */
	private void showIcons() {
		// Rebuilds items from scratch and installs a new adapter, so each call replaces the whole
		// grid. onActivityResult also calls this, without reloading data.
		items = new ArrayList<Item>();
		// Each flag defaults to true, so all eight modules show when nothing is stored.
		boolean HOME_ICON_1 = context.getSharedPreferences("config",
				Context.MODE_PRIVATE).getBoolean("true1", true);
		boolean HOME_ICON_2 = context.getSharedPreferences("config",
				Context.MODE_PRIVATE).getBoolean("true2", true);
		boolean HOME_ICON_3 = context.getSharedPreferences("config",
				Context.MODE_PRIVATE).getBoolean("true3", true);
		boolean HOME_ICON_4 = context.getSharedPreferences("config",
				Context.MODE_PRIVATE).getBoolean("true4", true);
		boolean HOME_ICON_5 = context.getSharedPreferences("config",
				Context.MODE_PRIVATE).getBoolean("true5", true);
		boolean HOME_ICON_6 = context.getSharedPreferences("config",
				Context.MODE_PRIVATE).getBoolean("true6", true);
		boolean HOME_ICON_7 = context.getSharedPreferences("config",
				Context.MODE_PRIVATE).getBoolean("true7", true);
		boolean HOME_ICON_8 = context.getSharedPreferences("config",
				Context.MODE_PRIVATE).getBoolean("true8", true);

		hume_manager_boolean = new boolean[] { HOME_ICON_1, HOME_ICON_2,
				HOME_ICON_3, HOME_ICON_4, HOME_ICON_5, HOME_ICON_6, HOME_ICON_7, HOME_ICON_8, };
		// Items keep a fixed order, with ids 1..8 matching true1..true8. Items whose flag is false
		// are skipped, so the positions after them shift. For example, with true1 and true6 false,
		// the grid holds seven items: the fawen item at position 0 through the notice item at
		// position 6.
		if (HOME_ICON_1) {
			items.add(new Item(1, "收文管理", R.drawable.ic_shouwen_selector));
		}
		if (HOME_ICON_2) {
			items.add(new Item(2, "发文管理", R.drawable.ic_fawen_selector));
		}
		if (HOME_ICON_3) {
			items.add(new Item(3, "请假管理", R.drawable.ic_qingjia_selector));
		}

		if (HOME_ICON_4) {
			items.add(new Item(4, "会议通知", R.drawable.ic_huiyi_selector));
		}

		if (HOME_ICON_5) {
			items.add(new Item(5, "个人日程", R.drawable.ic_gerenricheng_selector));
		}

		if (HOME_ICON_6) {
			items.add(new Item(6, "内部邮件", R.drawable.ic_youjian_selector));
		}

		if (HOME_ICON_7) {
			items.add(new Item(7, "工作圈", R.drawable.ic_gongzuoquan_selector));
		}

		if (HOME_ICON_8) {
			items.add(new Item(8, "值班表", R.drawable.ic_zhibanbiao_selector));
		}
		// 通知公告: onItemClick 的 list_5 打开 NoticeActivity
		items.add(new Item(9, "通知公告", R.drawable.list_5));
		adapter = new HomeAdapter();
		list_home.setAdapter(adapter);
	}

	/**
	 * Sets the home is show.
	 * 
	 * @param p
	 *            the icon position whose visibility flag is set
	 */
	public void setHomeIsShow(int p) {
		// Maps positions 0..7 to keys true1..true8, the same numbering showIcons reads, and writes
		// true under that key with commit, which writes synchronously.
		String key = "";
		switch (p) {
		case 0:
			key = "true1";
			break;
		case 1:
			key = "true2";
			break;
		case 2:
			key = "true3";
			break;
		case 3:
			key = "true4";
			break;
		case 4:
			key = "true5";
			break;
		case 5:
			key = "true6";
			break;
		case 6:
			key = "true7";
			break;
		case 7:
			key = "true8";
			break;
		default:
			break;
		}
		SharedPreferences sp = context.getSharedPreferences("config",
				Context.MODE_APPEND);
		SharedPreferences.Editor ed = sp.edit();
		ed.putBoolean(key, true);
		ed.commit();
	}

	/**
	 * The Class ViewHolder.
	 */
	static class ViewHolder {

		/** The iv_home_icon. */
		ImageView iv_home_icon;

		/** The tv_home_name. */
		TextView tv_home_name;

		/** The rl_round. */
		RelativeLayout rl_round;

		/** The tv_round_sum. */
		TextView tv_round_sum;
	}

	/**
	 * The Class HomeAdapter.
	 */
	private class HomeAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// The grid size follows items, so it changes whenever showIcons replaces the list.
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId return placeholders; onItemClick reads items by position
			// instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// New cells are inflated and their child views cached in a ViewHolder tag. Recycled
			// cells reuse the tag, so only the text and image are reset.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_home_item, null);
				viewHolder = new ViewHolder();
				viewHolder.tv_home_name = (TextView) convertView
						.findViewById(R.id.tv_home_name);
				viewHolder.iv_home_icon = (ImageView) convertView
						.findViewById(R.id.iv_home_icon);

				viewHolder.rl_round = (RelativeLayout) convertView
						.findViewById(R.id.rl_round);
				viewHolder.tv_round_sum = (TextView) convertView
						.findViewById(R.id.tv_round_sum);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.tv_home_name.setText((items.get(position).getName()));
			viewHolder.iv_home_icon.setImageResource((items.get(position)
					.getDrawable()));
			return convertView;
		}
	}

	/**
	 * Toast info.
	 * 
	 * @param message
	 *            the message
	 */
	private void toastInfo(String message) {
		// Shows long toasts on the host activity context. It is called only from dispatchMessage.
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}
}
