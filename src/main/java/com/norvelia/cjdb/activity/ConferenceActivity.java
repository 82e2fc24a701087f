/*
 * Shows the signed-in user's conferences as a paged list loaded from the web service, drawn either
 * with the inner card adapter or with ConferenceListAdapter as chosen by the "list_mode"
 * preference. getData fetches one page on a worker thread and posts a coded Message to myHandler,
 * which appends the rows, advances the start/end window and updates the footer. Pull-to-refresh
 * resets the window, and scrolling the footer into view loads the next page. Tapping a row opens
 * the detail screen for a result, and an OK result removes that row. A separate check-in request
 * reports through defalutHandler behind a progress dialog, with its own timeout.
 */
package com.norvelia.cjdb.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norvelia.adapter.ConferenceListAdapter;
import com.norvelia.bean.Conference;
import com.norvelia.cjdb.OAApp;
import com.norvelia.cjdb.R;
import com.norvelia.service.ClientController;
import com.norvelia.service.HttpService;
import com.norvelia.utils.JsonUtils;
import com.norvelia.utils.LogUtils;
import com.norvelia.utils.NetworkUtils;
import com.norvelia.utils.StringUtil;
import com.norvelia.widget.PullToRefreshListview;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 会议列表
 *
 */
public class ConferenceActivity extends Activity implements
		View.OnClickListener {

	/**
	 * Only defalutHandler handles this code; the other message codes (1000 to 1004) are written as
	 * literals and shared by both handlers.
	 */
	private static final int MSG_CHECKIN_SUCCESS = 1;
	protected static final String TAG = "ConferenceActivity";
	private PullToRefreshListview listView;
	private ConferenceListAdapter listAdapter;
	private CardAdapter adapter;
	private Button moreButton;
	private Button moreButton2;
	private ProgressDialog dialog;
	private SharedPreferences sp;

	/**
	 * Both adapters read this one list, and initViews replaces it before setAdapter builds
	 * ConferenceListAdapter around it, so reassigning it afterwards would leave that adapter on
	 * the old instance.
	 */
	private List<Conference> list = new ArrayList<Conference>();;
	private int totalCount = 0;
	/**
	 * start and end bound the index range of the next page, and start / ROW_COUNT + 1 is the page
	 * number sent to the server, e.g. start 20 gives page 3.
	 */
	private final int ROW_COUNT = 10;
	private int start = 0;
	private int end = 9;
	/**
	 * Set when a request starts and cleared after any handler message; the worker threads post
	 * results only while it is still true, and scroll loading and refresh are ignored while it is
	 * set.
	 */
	private boolean isRequesting = false;
	/**
	 * Toggled in onResume and onPause so toastInfo only shows toasts while the screen is in front.
	 */
	private boolean isResume = false;
	/**
	 * Each getData call takes the next number, and a worker posts its result only if no newer
	 * request has started since.
	 */
	private volatile int requestSeq = 0;

	private View loadMoreView;
	private TextView foot_more;
	private ProgressBar foot_progress;
	private Button backButton;
	private ClientController controller;

	// 处理会议列表加载结果
	private final Handler myHandler = new Handler() {
		// Overrides dispatchMessage so posted Runnables still run through super; a message
		// carrying a callback is the timeout Runnable itself and returns early, while the 1001
		// message it sends arrives later as a normal message.
		public void dispatchMessage(Message msg) {
					super.dispatchMessage(msg);
					if (msg.getCallback() != null) {
						return;
					}
					// Any result cancels the pending 30-second timeout so no 1001 follows a
					// finished load.
					removeCallbacks(timeout);
					switch (msg.what) {
					// A page arrived: its rows are appended, and the window moves on, e.g. start
					// 0, end 9 becomes start 10, end 19.
					case 1003:
								list.addAll((List<Conference>) msg.obj);
								start = end + 1;
								end = end + ROW_COUNT;
								adapter.notifyDataSetChanged();
								listAdapter.notifyDataSetChanged();
					listView.onRefreshComplete(getString(R.string.pull_to_refresh_update)
							+ new Date().toLocaleString());

							// E.g. totalCount 25 after the third page gives start 30, so the
							// footer reports everything loaded; an empty first result with
							// totalCount 0 does the same.
							if (totalCount <= start) {
								foot_progress.setVisibility(View.GONE);
								foot_more.setText(R.string.all_loaded);
							} else {
								foot_progress.setVisibility(View.VISIBLE);
								foot_more.setText(R.string.loading);
							}
							break;
					// No network: the footer is made visible with the retry text and a toast
					// explains why.
					case 1000:
								adapter.notifyDataSetChanged();
								listAdapter.notifyDataSetChanged();
					listView.onRefreshComplete();
								// 设置底部视图
								loadMoreView.setVisibility(View.VISIBLE);
								foot_progress.setVisibility(View.GONE);
								foot_more.setText(R.string.rerefresh);
								toastInfo(getString(R.string.network_poor));
							break;
					// Timeout: isRequesting is still true here because it is cleared after the
					// switch, so the toast shows, and the late worker result is then dropped by
					// its isRequesting check.
					case 1001:
								adapter.notifyDataSetChanged();
								listAdapter.notifyDataSetChanged();
					listView.onRefreshComplete();
							foot_progress.setVisibility(View.GONE);
							foot_more.setText(R.string.rerefresh);
							if (isRequesting) {
								toastInfo(getString(R.string.connection_timeout));
							}
							break;
					// The worker caught an exception, which arrives in msg.obj and is appended to
					// the error text.
					case 1002:
								adapter.notifyDataSetChanged();
								listAdapter.notifyDataSetChanged();
					listView.onRefreshComplete();
							foot_progress.setVisibility(View.GONE);
							foot_more.setText(R.string.rerefresh);
							toastInfo(getString(R.string.error) + ((Exception) msg.obj).toString());
						break;
					
					
					// The server returned null; msg.obj holds the message text prepared by the
					// worker.
					case 1004:
						adapter.notifyDataSetChanged();
						listAdapter.notifyDataSetChanged();
						listView.onRefreshComplete();
						foot_progress.setVisibility(View.GONE);
						foot_more.setText(R.string.rerefresh);
						toastInfo((String) msg.obj);
					break;
					default:
					break;
					}
			// Cleared for every result code, including unknown ones, which re-enables scroll
			// loading and refresh.
			isRequesting = false;
			}

			};

	// 加载超时任务
	private final Runnable timeout = new Runnable() {
				// Runs on the main thread 30 seconds after getData unless a result removed it
				// first.
				public void run() {
					Message msg = new Message();
					msg.what = 1001;
					myHandler.sendMessage(msg);
				}
	};
	
	

	/**
	 * Handles check-in results with the same early return for posted Runnables, and dismisses the
	 * progress dialog before any toast.
	 */
	private final Handler defalutHandler = new Handler() {
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			if (msg.getCallback() != null) {
				return;
			}
			removeCallbacks(defalutTimeout);
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			switch (msg.what) {
			case MSG_CHECKIN_SUCCESS:
				toastInfo(getString(R.string.checkin_success));
				// Relies on currentPosition still pointing at the row being checked in; the status
				// is set to "1" locally and the detail screen opens.
				list.get(currentPosition).setISCHECKIN("1");
				gotoDetail(currentPosition);
				break;
			case 1001:
				if (isRequesting) {
					toastInfo(getString(R.string.connection_timeout));
				}
				break;
			case 1002:
				toastInfo(getString(R.string.contection_excption)
						+ ((Exception) msg.obj).getMessage());
				break;
			case 1000:
				toastInfo(getString(R.string.network_poor));
				break;
		case 1004:
			toastInfo((String) msg.obj);
		break;
		default:
		break;

			}
			// Reset here and also when the progress dialog is cancelled, so a late worker result
			// is not posted.
			isRequesting = false;

		}

	};

	// 签收超时任务
	private final Runnable defalutTimeout = new Runnable() {
		public void run() {
			Message msg = new Message();
			msg.what = 1001;
			defalutHandler.sendMessage(msg);
		}
	};

	/**
	 * initViews must run before setAdapter because it creates the list and finds the list view,
	 * and the receiver registered here is unregistered in onDestroy.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_conference);
		OAApp.getInstance().addActivity(this);
		controller=ClientController.getController(getApplicationContext());
		initViews();
		setAdapter();
		setListeners();
		getData();
        regUIEventReceiver();
	}

	private void initViews() {
		backButton = (Button) findViewById(R.id.back_button);
		moreButton = (Button) findViewById(R.id.more_button);
		moreButton2 = (Button) findViewById(R.id.more_button2);
		listView = (PullToRefreshListview) findViewById(R.id.list);
		loadMoreView = getLayoutInflater().inflate(R.layout.listview_footer,
				null);
		loadMoreView.setClickable(false);
		loadMoreView.setEnabled(false);
		foot_more = (TextView) loadMoreView
				.findViewById(R.id.listview_foot_more);
		foot_progress = (ProgressBar) loadMoreView
				.findViewById(R.id.listview_foot_progress);
		listView.addFooterView(loadMoreView);
		// Replaces the list created by the field initializer; this has to happen before setAdapter
		// passes the list to ConferenceListAdapter.
		list = new ArrayList<Conference>();
		sp= getSharedPreferences("config", Context.MODE_PRIVATE);
		// Mode 0 (card) shows moreButton, which switches to mode 1, and mode 1 shows moreButton2,
		// which switches back.
		int listModel=sp.getInt("list_mode", 0);
		if(listModel==0)
		{
			moreButton2.setVisibility(View.GONE);
			moreButton.setVisibility(View.VISIBLE);
		}
		else
		{
			moreButton.setVisibility(View.GONE);
			moreButton2.setVisibility(View.VISIBLE);
		}
	}

	private void setListeners() {
		backButton.setOnClickListener(this);
		moreButton.setOnClickListener(this);
		moreButton2.setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int index, long id) {
				// The click index is shifted down by one before it is used as a list index; index
				// 0 maps to -1 and is ignored, as are indexes past the end, such as the footer.
				int position = index - 1;
				if (position >= 0 && position < list.size()) {
					currentPosition = position;
					gotoDetail(position);
				}

			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				listView.onScrollStateChanged(view, scrollState);
				// Loads the next page only when nothing is in flight and the server reported more
				// rows than start.
				if (!isRequesting && totalCount > start) {
					boolean flag = false;
					try {
						// The footer counts as reached when its adapter position is the last
						// visible one; a failed lookup counts as not reached.
						if (view.getPositionForView(loadMoreView) == view
								.getLastVisiblePosition()) {
							flag = true;
						}
					} catch (Exception e) {

						e.printStackTrace();
						flag = false;
					}
					if (flag) {
						foot_more.setText(R.string.loading);
						foot_progress.setVisibility(View.VISIBLE);
						getData();
					}
				}

			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				listView.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
			}
		});
		listView.setOnRefreshListener(new PullToRefreshListview.OnRefreshListener() {
			public void onRefresh() {
				// A pull during a running request only completes the gesture visually and starts
				// nothing.
				if (!isRequesting) {
					foot_progress.setVisibility(View.GONE);
					foot_more.setText("");
					if (NetworkUtils.isNetworkConnected(ConferenceActivity.this)) {
						// Clears the rows and resets the window to 0..9 so the next request asks
						// for page 1.
						list.clear();
						start = 0;
						end = ROW_COUNT - 1;
						getData();
					} else {
						myHandler.sendEmptyMessage(1000);
					}
				}

			}
		});
		listView.setItemsCanFocus(true);
	}

	/**
	 * Each adapter is created once and reused, so switching modes only swaps which one the list
	 * view uses, and no data is reloaded.
	 */
	private void setAdapter() {
		if (adapter == null) {
			adapter = new CardAdapter();
		}
		if (listAdapter == null) {
			listAdapter = new ConferenceListAdapter(this, list);
		}
		if(getListMode()==0)
		{
			listView.setAdapter(adapter);
		}
		else
		{
			listView.setAdapter(listAdapter);
		}
	}
	
	private void setListMode(int mode)
	{
		// commit writes synchronously, so the getListMode call inside setAdapter right after
		// already reads the new mode.
		SharedPreferences.Editor editor = getSharedPreferences("config", Context.MODE_PRIVATE).edit();
		editor.putInt("list_mode", mode);
		editor.commit();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			OAApp.getInstance().removeActivity(this);
			finish();
			break;
		case R.id.more_button:
			moreButton.setVisibility(View.GONE);
			moreButton2.setVisibility(View.VISIBLE);	
			setListMode(1);
			setAdapter();
			break;
		case R.id.more_button2:
			moreButton2.setVisibility(View.GONE);
			moreButton.setVisibility(View.VISIBLE);	
			setListMode(0);
			setAdapter();
			break;
		default:
			break;
		}
	}

	/**
	 * Back without key repeat unregisters the activity from OAApp and finishes it; super.onKeyDown
	 * still runs afterwards.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			OAApp.getInstance().removeActivity(this);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	class UIEventReceiver extends BroadcastReceiver {

		public void onReceive(Context context, Intent intent) {

			// Only event_type 1 is acted on: it reapplies the adapter for the stored mode; a
			// missing extra reads as -1 and is ignored.
			int eventType = intent.getIntExtra("event_type", -1);

			switch (eventType) {
				case 1:
					setAdapter();
                    break;
				default:
					break;
				}

			}

		}

	/**
	 * Request code 3 is the one gotoDetail uses; an OK result removes the row at currentPosition
	 * if it still exists.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			switch (requestCode) {
		case 3:
            if (resultCode == RESULT_OK) {
                if (list.size() > currentPosition) {
                    list.remove(currentPosition);
                    adapter.notifyDataSetChanged();
                    listAdapter.notifyDataSetChanged();
                    // Shrinks the counters with the row, e.g. start 10 becomes 9, so start /
                    // ROW_COUNT + 1 yields page 1 for the next load.
                    totalCount--;
                    start--;
                    end--;
                }
            }
			    break;
		default:
			    break;
			}

		}

	// 访问web服务器获取会议数据
	private void getData() {
		// Without a network it reports code 1000 at once and starts no thread.
		if (NetworkUtils.isNetworkConnected(this)) {
			isRequesting = true;
			final int seq = ++requestSeq;
			// Arms the 30-second timeout before the thread starts, so a load that hangs still ends
			// with code 1001.
			myHandler.postDelayed(timeout, 30000L);
			new Thread() {
				public void run() {
					super.run();
					Message msg = new Message();
					try {
						// Waits one second before the request and reads the user id from the
						// "config" preferences, defaulting to "" when absent.
						Thread.sleep(1000);
						SharedPreferences sp = getSharedPreferences("config", Context.MODE_PRIVATE);
						String userName = sp.getString("userGUID", "");
						// Sends the page number derived from start and the page size of ROW_COUNT.
						String jsondatas = HttpService.getConference(
								userName,
								String.valueOf(start / ROW_COUNT + 1),
								String.valueOf(ROW_COUNT));
						Log.e("result_comferens", String.valueOf(jsondatas));
						if (jsondatas != null) {
							// totalCount is written from the worker thread and is refreshed from
							// "totalcount" on every page.
							totalCount = JsonUtils.getJSONInt(new JSONObject(jsondatas), "totalcount");
							JSONArray  result= JsonUtils.getJsonArray(new JSONObject(jsondatas), "list");
							List<Conference> rows = new ArrayList<Conference>();


								if(result != null)
								{
									for(int i=0;i<result.length();i++)
									{
										JSONObject jonsobj=result.getJSONObject(i);

										Conference conference = new Conference();

										conference.setMEETING_GUID(JsonUtils.getJSONString(jonsobj, "meetingId"));
										conference.setMEETING_UNDERTAKEDEPT(JsonUtils.getJSONString(jonsobj, "organizer"));//主办人
										conference.setMEETING_NAME(JsonUtils.getJSONString(jonsobj, "meetingName"));
										conference.setMEETING_PLACE(JsonUtils.getJSONString(jonsobj, "meetingPlace"));
										conference.setMEETING_BEGINDATE(JsonUtils.getJSONString(jonsobj, "meetingTime"));
										conference.setISCHECKIN(JsonUtils.getJSONString(jonsobj, "status"));
										conference.setSENDID(JsonUtils.getJSONString(jonsobj, "sendId"));
										// Rows are collected on the worker thread and appended to
										// list on the main thread when the 1003 message
										// arrives.
										rows.add(conference);
									}
								}

								// The window advances on the main thread even when the response
								// holds no "list" array.
								msg.obj = rows;
								msg.what = 1003;

						}
						else
						{
							msg.what = 1004;
							msg.obj = getString(R.string.loading_fail);
						}
					} catch (Exception e) {
						e.printStackTrace();
						msg.obj = e;
						msg.what = 1002;
					}
					// Posts only if the request was not timed out or cancelled and no newer
					// getData call has started since; otherwise the result is discarded.
					if (isRequesting && seq == requestSeq) {
						myHandler.sendMessage(msg);
					}
				}
			}.start();
		} else {
			myHandler.sendEmptyMessage(1000);
		}
	}

	/**
	 * Messages raised while the activity is paused are dropped rather than queued.
	 */
	private void toastInfo(String e) {
		if (isResume) {
			Toast.makeText(this, e, Toast.LENGTH_LONG).show();
		}
	}

	protected void onResume() {
		super.onResume();
		isResume = true;
	}

	protected void onPause() {
		super.onPause();
		isResume = false;
	}

	/**
	 * Cancelling the dialog removes the check-in timeout and clears isRequesting so the worker
	 * does not post its result.
	 */
	private void getDefalutProgressDialog(String msg, boolean indeterminate) {
		dialog = new ProgressDialog(this);
		dialog.setMessage(msg);
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				defalutHandler.removeCallbacks(defalutTimeout);
				isRequesting = false;
			}
		});
		dialog.show();
	}


	/**
	 * Arms a 20-second timeout and shows a progress dialog, then submits the check-in for the
	 * row's meeting id on a worker thread, which reads list.get(position) itself.
	 */
	private void sendChinkin(final int position) {

		if (NetworkUtils.isNetworkConnected(this)) {
			isRequesting = true;
			defalutHandler
					.postDelayed(defalutTimeout, 20000L);
			getDefalutProgressDialog(getString(R.string.checkining), false);
			new Thread() {
				public void run() {
					super.run();
					Message msg = new Message();
					// Failure is the default; only a response equal to "1" turns it into success,
					// and an exception replaces it with code 1002.
					msg.what = 1004;
					msg.obj = getString(R.string.checkin_failure);
					try {
						Thread.sleep(1000);

						String result = HttpService.submitConferenceSign(list.get(position).getMEETING_GUID());

						LogUtils.log(TAG, "会议签收："+result);
						if (result != null &&"1".equals(result)) {
							msg.what = MSG_CHECKIN_SUCCESS;
						}
					} catch (Exception e) {
						e.printStackTrace();
						msg.obj = e;
						msg.what = 1002;
					}
					if (isRequesting) {
						defalutHandler.sendMessage(msg);
					}
				}
			}.start();
		} else {
			defalutHandler.sendEmptyMessage(1000);
		}
	}

	private int currentPosition;

	/**
	 * 是否签收
	 * @param position
	 */
	private void whetherCheckinDialog(final int position) {
		// Confirming starts sendChinkin for the given position and closes the dialog; declining
		// only closes it.
		final Dialog dlog = new Dialog(this, R.style.MyDialogStyle);
        dlog.setContentView(R.layout.alterdialog);
        Button bt_ok = (Button) dlog.findViewById(R.id.bt_ok);
        Button bt_no = (Button) dlog.findViewById(R.id.bt_no);
        TextView tv_message = (TextView) dlog.findViewById(R.id.tv_join);
        TextView title=(TextView) dlog.findViewById(R.id.title);
        title.setText("签收");
        tv_message.setText("是否签收?");
        bt_ok.setText("签收");
		bt_no.setText("不签收");
        bt_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sendChinkin(position);
				dlog.dismiss();
			}
		});
        bt_no.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dlog.dismiss();
			}
		});
        dlog.show();
	}

	/**
	 * Passes the row's send id, name and meeting id, and uses request code 3 so onActivityResult
	 * can remove the row afterwards.
	 */
	private void gotoDetail(int position) {
		Intent it = new Intent(ConferenceActivity.this,
				ConferenceDetailActivity.class);
		it.putExtra("SENDID", list.get(position).getSENDID());
			it.putExtra("meetingName",
					list.get(position).getMEETING_NAME());
		it.putExtra("Meeting_GUID", list.get(position).getMEETING_GUID());
		startActivityForResult(it, 3);
	}


	/**
	 * 卡片式Adapter
	 *
	 */
	public class CardAdapter extends BaseAdapter {

		private final View.OnClickListener clickListener = new View.OnClickListener() {

					public void onClick(View v) {
					}
				};

		public int getCount() {
			return list.size();
		}

		/**
		 * Returns null instead of the Conference; callers get rows from list directly.
		 */
		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses the holder stored in a recycled view's tag, so the findViewById lookups run only
		 * when a new row view is inflated.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			Conference data = list.get(position);
			ViewHolder viewHolder;

			if (convertView == null) {
				viewHolder = new ViewHolder();
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(
						R.layout.listview_card_conference_item, null);

				viewHolder.textView01 = (TextView) convertView
						.findViewById(R.id.textView01);
				viewHolder.textView02 = (TextView) convertView
						.findViewById(R.id.textView02);
				viewHolder.textView03 = (TextView) convertView
						.findViewById(R.id.textView03);
				viewHolder.textView04 = (TextView) convertView
						.findViewById(R.id.textView04);
				viewHolder.textView05 = (TextView) convertView
						.findViewById(R.id.textView05);

				viewHolder.textView06 = (TextView) convertView
						.findViewById(R.id.textView06);
				viewHolder.imageview01 = (ImageView) convertView
						.findViewById(R.id.imageView1);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			String beginDate=data.getMEETING_BEGINDATE();
			if(TextUtils.isEmpty(beginDate))
			{
				viewHolder.textView01.setText("");
			}
			else
			{
				// Drops everything from the last ':' onward, e.g. "09:30:00" shows "09:30"; a
				// non-empty value needs at least one ':' for the substring call.
				int index=beginDate.lastIndexOf(":");
				String text=beginDate.substring(0, index);
				viewHolder.textView01.setText(StringUtil.filterEmptyStr(text));
			}
			viewHolder.textView02.setText(StringUtil.filterEmptyStr(data.getMEETING_NAME()));//会议名称
			//主办人
			viewHolder.textView03.setText(StringUtil
					.filterEmptyStr(getString(R.string.organizer))
					+ StringUtil.filterEmptyStr(getString(R.string.maohao))
					+ StringUtil.filterEmptyStr(data.getMEETING_UNDERTAKEDEPT()));
			//会议地址
			viewHolder.textView04.setText(StringUtil
					.filterEmptyStr(getString(R.string.conference_address))
					+ StringUtil.filterEmptyStr(getString(R.string.maohao))
					+ StringUtil.filterEmptyStr(data.getMEETING_PLACE()));

			//承办单位
			viewHolder.textView05.setText(StringUtil
					.filterEmptyStr(getString(R.string.attend_count))
					+ StringUtil.filterEmptyStr(getString(R.string.maohao))
					+ StringUtil.filterEmptyStr(data.getMEETING_UNDERTAKEDEPT()));
			viewHolder.textView06.setText(StringUtil
					.filterEmptyStr(getString(R.string.card_state)
							+ StringUtil.filterEmptyStr(data.getISCHECKIN())));
			// Only the status text "未阅" gets the read_not icon; any other value, including "1"
			// after a local check-in, gets read_is.
			if (!data.getISCHECKIN().equals("未阅"))
			{
				viewHolder.imageview01.setImageResource(R.drawable.read_is);
			}
			else
			{
				viewHolder.imageview01.setImageResource(R.drawable.read_not);
			}
			return convertView;
		}
	}

	
	/**
	 * Caches one card row's six text views and icon so they are looked up once per inflated view.
	 */
	static final class ViewHolder {
		TextView textView01;
		TextView textView02;
		TextView textView03;
		TextView textView04;
		TextView textView05;
		TextView textView06;
        ImageView imageview01;
	}

	// 获取当前会议的列表模式 0：卡片模式 1：传统模式
	private int getListMode() {
		// Reads the same "config" preference that setListMode writes, defaulting to card mode 0.
		SharedPreferences sp = getSharedPreferences("config", Context.MODE_PRIVATE);
		return sp.getInt("list_mode", 0);
	}

    @Override
    protected void onDestroy() {
        unregUIEventReceiver();
        super.onDestroy();
    }

    /**
     * One receiver instance is used for both registration and unregistration, which
     * unregisterReceiver needs to match.
     */
    private UIEventReceiver uiEventReceiver = new UIEventReceiver();

    //注册广播接收器
    private void regUIEventReceiver() {
            // Only broadcasts with this action reach UIEventReceiver.
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.notrhdoo_work.action.UIRefreshEvent");
        registerReceiver(uiEventReceiver, filter);
	}

    private void unregUIEventReceiver() {
        unregisterReceiver(uiEventReceiver);
    }

}
