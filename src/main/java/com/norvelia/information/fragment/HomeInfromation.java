/*
 * Shows a pull-to-refresh list of news items fetched for the id given to the constructor, with an
 * image carousel above the list that advances on its own. getData arms a 30 s timeout on myHandler
 * and fetches on a worker thread. The parsed items, a failure text or the exception come back as
 * one message that myHandler handles on the UI thread: it appends the items, updates the footer
 * and clears isRequesting. isRequesting and requestSeq together decide whether a late worker reply
 * is still delivered. A PicRunnable thread sends a tick to hander every 5 s to move the ViewPager
 * one page, and onDestroy interrupts that thread.
 */
package com.norvelia.information.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norvelia.adapter.Infomation_newsAdapter;
import com.norvelia.bean.InfomationNews;
import com.norvelia.cjdb.R;
import com.norvelia.cjdb.activity.NoticeDetailActivity;
import com.norvelia.service.HttpService;
import com.norvelia.utils.JsonUtils;
import com.norvelia.utils.NetworkUtils;
import com.norvelia.widget.PullToRefreshListview;
import com.norvelia.widget.xlistivew.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The lint check is suppressed because the fragment takes its id as a constructor argument.
 */
@SuppressLint("ValidFragment")
public class HomeInfromation extends Fragment implements ViewPager.OnPageChangeListener, XListView.IXListViewListener, AdapterView.OnItemClickListener {
    /**
     * Footer row built in onActivityCreated. It is neither clickable nor enabled, and only its
     * text and progress bar change.
     */
    private View loadMoreView;
    private TextView foot_more;
    private ProgressBar foot_progress;

    /**
     * True from getData until myHandler handles its next message. A pull-to-refresh is ignored
     * while it is set, and the worker sends its reply only while it is still set.
     */
    private boolean isRequesting = false;
    private Infomation_newsAdapter adapter;

    private Activity context;

    /**
     * Compared with start when the view is rebuilt over a non-empty list. No code in this class
     * assigns it again, so after any successful load that test is true.
     */
    private int list_count = 0;
    private final int ROW_COUNT = 10;
    /**
     * Item window for the next page. Each successful reply moves it on by ROW_COUNT, so 0..9
     * becomes 10..19, and a pull-to-refresh resets it to 0..9.
     */
    private int start = 0;
    private int end = 9;
    /**
     * Passed unchanged to HttpService.getDepartmentNewsList on every fetch.
     */
    private String id;

    private ViewPager viewPager;
    private ViewGroup group;
    /**
     * Indicator dots, one per carousel image, in the same order as mImageViews.
     */
    private ImageView[] tips;
    private ImageView[] mImageViews;
    private int[] imgIdArray;

    private PullToRefreshListview mListView;
    private View mHeaderView;

    /**
     * Carousel ticker thread. It is created only once, so a second initViewPager call does not
     * start another ticker.
     */
    private Thread thread;

    /**
     * Raised by each getData call. The worker keeps the value it started with and delivers only if
     * no newer call happened since. It is volatile because the worker thread reads it.
     */
    private volatile int requestSeq = 0;

    public HomeInfromation(String id) {
        this.id = id;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_information_viewpager, container, false);
        ViewGroup viewGroup = (ViewGroup) view.getParent();
        if (viewGroup != null) {
            viewGroup.removeAllViewsInLayout();
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getActivity();
        mListView = (PullToRefreshListview) getView().findViewById(R.id.list_information_home);
        loadMoreView = context.getLayoutInflater().inflate(R.layout.listview_footer, null);
        loadMoreView.setClickable(false);
        loadMoreView.setEnabled(false);
        foot_more = (TextView) loadMoreView.findViewById(R.id.listview_foot_more);
        foot_progress = (ProgressBar) loadMoreView
                .findViewById(R.id.listview_foot_progress);
        mListView.addFooterView(loadMoreView);

        imgIdArray = new int[]{R.drawable.test_aa, R.drawable.test_bb, R.drawable.test_cc, R.drawable.test_dd};
        setAdapter();
        setListeners();
        // A non-empty list means the view is being rebuilt over data this instance already holds,
        // so the footer is restored instead of fetching again. Once start is above list_count, for
        // example start 10 after one load, the footer shows the all-loaded text.
        if (list.size() > 0) {
            if (start > list_count) {
                foot_more.setText(getString(R.string.all_loaded));
                foot_progress.setVisibility(View.GONE);
            } else {
                foot_more.setText("");
                foot_progress.setVisibility(View.GONE);
            }
        } else {
            getData();
        }
        if (imgIdArray.length > 0) {
            initViewPager();
        }
    }

    private void initViewPager() {
        // Inflated without a parent. The header is attached only by addHeaderView at the end of
        // this method.
        mHeaderView = LayoutInflater.from(context).inflate(R.layout.fragment_information_viewpager_viewpager, null);
        group = (ViewGroup) mHeaderView.findViewById(R.id.viewGroup);
        viewPager = (ViewPager) mHeaderView.findViewById(R.id.viewPager);

        // One dot per image. The first dot starts focused to match the page the pager opens on.
        tips = new ImageView[imgIdArray.length];
        for (int i = 0; i < tips.length; i++) {
            ImageView imageView = new ImageView(context);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(8, 8));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(4, 0, 0, 0);
            imageView.setLayoutParams(lp);
            tips[i] = imageView;
            if (i == 0) {
                tips[i].setBackgroundResource(R.drawable.page_indicator_focused);
            } else {
                tips[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
            }
            group.addView(imageView);
        }


        // One ImageView per image, which MyAdapter reuses for every pager position that maps to
        // it.
        mImageViews = new ImageView[imgIdArray.length];
        for (int i = 0; i < mImageViews.length; i++) {
            ImageView imageView = new ImageView(context);
            mImageViews[i] = imageView;
            imageView.setBackgroundResource(imgIdArray[i]);
        }

        viewPager.setAdapter(new MyAdapter());
        viewPager.setOnPageChangeListener(this);
        // Starting at length*100 (400 for four images) leaves a long way to swipe back. Since 400
        // % 4 is 0, the first image and the focused first dot agree.
        viewPager.setCurrentItem((mImageViews.length * 100));
        if (thread == null) {
            thread = new Thread(new PicRunnable());
            thread.start();
        }
        mListView.addHeaderView(mHeaderView);
    }

    /**
     * Creates the adapter over list on the first call; later calls only notify it. In both cases
     * the adapter is set on the list view again.
     */
    private void setAdapter() {
        if (adapter == null) {
            adapter = new Infomation_newsAdapter(list, context);
        } else {
            adapter.notifyDataSetChanged();
        }
        mListView.setAdapter(adapter);
    }

    private void setListeners() {
        mListView.setOnItemClickListener(this);
        mListView.setOnRefreshListener(new PullToRefreshListview.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Ignored while a request is in flight, so repeated pulls do not stack requests.
                if (!isRequesting) {
                    foot_progress.setVisibility(View.GONE);
                    foot_more.setText("");
                    if (NetworkUtils.isNetworkConnected(context)) {
                        // The list is cleared and the window reset only when online. Offline, the
                        // old items stay and message 1000 only shows the poor-network toast.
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
     * Posts the timeout first and then waits 1 s on a new thread before fetching, so the 30 s
     * covers that delay too. Each JSON object becomes one InfomationNews built from its title,
     * article_id, user_id, release_date and summary fields. The reply is 1003 with the item list,
     * 1004 with the loading_fail text when the response is null, or 1002 with the exception, which
     * includes JSON parse errors.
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
                        String res = HttpService.getDepartmentNewsList(id);
                        if (res != null) {
                            JSONArray array = new JSONArray(res);
                            List<InfomationNews> items = new ArrayList<InfomationNews>();
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject obj = array.getJSONObject(i);
                                InfomationNews news = new InfomationNews();
                                news.setTitle(JsonUtils.getJSONString(obj, "title"));
                                news.setId(JsonUtils.getJSONString(obj, "article_id"));
                                news.setMonad(JsonUtils.getJSONString(obj, "user_id"));
                                news.setTime(JsonUtils.getJSONString(obj, "release_date"));
                                news.setContent(JsonUtils.getJSONString(obj, "summary"));
                                // Items are collected here and appended to the list by the
                                // handler when it receives 1003.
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
                    // The handler clears isRequesting after any message, the timeout included, so
                    // a reply that comes after the timeout, or after a newer request started, is
                    // not delivered.
                    if (isRequesting && seq == requestSeq) {
                        myHandler.sendMessage(msg);
                    }
                }
            }.start();
        } else {
            // Offline, no timeout is armed and isRequesting stays unset. The handler still runs
            // its common steps for 1000.
            myHandler.sendEmptyMessage(1000);
        }
    }

    /**
     * Toasts only between onResume and onPause, so a reply handled while the fragment is paused
     * shows no text.
     */
    private void toastInfo(String info) {
        if (isResume) {
            Toast.makeText(context, info, Toast.LENGTH_LONG).show();
        }
    }

    private boolean isResume = false;

    public void onResume() {
        super.onResume();
        isResume = true;
    }

    public void onPause() {
        super.onPause();
        isResume = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (thread != null) {
            if (!thread.isInterrupted()) {
                thread.interrupt();
            }
        }

    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    /**
     * Maps the virtual page position to an image index; for example, 401 with four images gives 1.
     */
    @Override
    public void onPageSelected(int position) {
        position = position % mImageViews.length;
        setImageBackground(position);
    }

    /**
     * Only the dot at selectItems is focused; every other dot is set unfocused.
     */
    private void setImageBackground(int selectItems) {
        for (int i = 0; i < tips.length; i++) {
            if (i == selectItems) {
                tips[i].setBackgroundResource(R.drawable.page_indicator_focused);
            } else {
                tips[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
            }
        }
    }

    /**
     * XListView refresh callback. Through PicRunnableTow, it schedules message 1111 on hander
     * after 3 s, and that message calls load().
     */
    @Override
    public void onRefresh() {
        new Thread(new PicRunnableTow()).start();
    }

    @Override
    public void onLoadMore() {

    }

    private void load() {

    }

    List<InfomationNews> list = new ArrayList<InfomationNews>();
    private boolean notFirst = false;

    /**
     * position counts header rows, and the code treats the first two positions as headers, so
     * position 2 opens list item 0. Taps on the headers or on the footer (position list.size()+2)
     * fail the bounds check and do nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position,
                            long id) {
        if (position - 2 >= 0 && position - 2 < list.size()
                && list.size() != 0) {
            Intent intent = new Intent(context, NoticeDetailActivity.class);
            intent.putExtra("id", list.get(position - 2).getId());
            startActivity(intent);
        }
    }

    /**
     * super.dispatchMessage runs a posted Runnable first, and such messages (the timeout) stop
     * there. Only messages carrying a what code reach the common steps: drop the pending timeout,
     * close the pull header, handle the code, then clear isRequesting.
     */
    private final Handler myHandler = new Handler() {
        public void dispatchMessage(android.os.Message msg) {
            super.dispatchMessage(msg);
            // A reply that comes after the screen was left (the fragment detached) is dropped.
            if (msg.getCallback() != null || !isAdded()) {
                return;
            }
            removeCallbacks(timeout);
            // 失败时也收起下拉头, 否则再也拉不出新的刷新
            mListView.onRefreshComplete();
            switch (msg.what) {
                case 1003:
                    // Only getData sends 1003, and it always attaches the List it built.
                    list.addAll((List<InfomationNews>) msg.obj);
                    start = end + 1;
                    end += ROW_COUNT;
                    adapter.notifyDataSetChanged();
                    mListView.onRefreshComplete(getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
                    foot_progress.setVisibility(View.GONE);
                    foot_more.setText(R.string.all_loaded);
                    break;
                // 1001 comes from the timeout runnable. The toast shows only if a request is still
                // open, and the isRequesting=false at the end then stops the late worker reply
                // from being sent.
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
                    toastInfo(getString(R.string.contection_excption) + ((Exception) msg.obj).getMessage());
                    break;

                default:
                    break;
            }
            // Cleared last, after every code, so case 1001 still sees the open request when it
            // checks.
            isRequesting = false;
        }
    };
    /**
     * Runs on myHandler 30 s after getData and turns into message 1001, so the timeout and the
     * worker replies share one path through dispatchMessage.
     */
    private final Runnable timeout = new Runnable() {
        public void run() {
            Message msg = new Message();
            msg.what = 1001;
            myHandler.sendMessage(msg);
        }
    };

    /**
     * Ticks every 5 s until interrupted. An interrupt during sleep clears the flag, so it is set
     * again here; that iteration still sends its tick, and then the loop ends.
     */
    class PicRunnable implements Runnable {
        @Override
        public void run() {
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // keep the interrupt so the loop ends
                    Thread.currentThread().interrupt();
                }
                hander.sendEmptyMessage(0);
            }
        }
    }

    /**
     * Bound to the main looper so the ViewPager calls run on the UI thread, even though ticks come
     * from PicRunnable's thread. Code 1111 calls load(), and any other code, such as the 0 ticks,
     * moves one page forward without animation.
     */
    private Handler hander = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1111:
                    load();
                    break;
                default:
                    int position = viewPager.getCurrentItem();
                    position++;
                    viewPager.setCurrentItem(position, false);
                    break;
            }
        }
    };

    /**
     * Only schedules a delayed 1111 on hander; the thread running it ends right after.
     */
    class PicRunnableTow implements Runnable {
        @Override
        public void run() {
            Message message = new Message();
            message.what = 1111;
            hander.sendMessageDelayed(message, 3000);
        }
    }

    /**
     * Reports Integer.MAX_VALUE pages so swiping never reaches an end. Each position uses the
     * image at position modulo the image count; for example, 405 with four images is image 1.
     */
    public class MyAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(mImageViews[position % mImageViews.length]);
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(mImageViews[position % mImageViews.length], 0);
            return mImageViews[position % mImageViews.length];
        }
    }
}
