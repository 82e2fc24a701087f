package com.norvelia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

import com.norvelia.cjdb.R;

/**
 * ListView with one header row (position 0) that shows the pull-to-refresh state, so data row n
 * sits at position n + 1. Hosts that set their own OnScrollListener forward onScroll and
 * onScrollStateChanged to this list: a pull only starts while the list shows its first row and
 * is not flinging.
 */
public class PullToRefreshListview extends ListView implements AbsListView.OnScrollListener {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private PullHeader header;
	private OnRefreshListener refreshListener;
	private int firstVisibleItem = 0;
	private int scrollState = SCROLL_STATE_IDLE;

	public PullToRefreshListview(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshListview(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		header = new PullHeader(context, R.string.widgets_pull_to_refresh,
				R.string.widgets_release_to_refresh, R.string.widgets_refreshing);
		// 头部不可点, 宿主的点击处理减 1 即为数据下标
		addHeaderView(header.getView(), null, false);
		super.setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	/** Folds the header away after a refresh (or a load that did not come from a pull). */
	public void onRefreshComplete() {
		header.reset();
	}

	/** The same, and shows text (the update time) under the header hint. */
	public void onRefreshComplete(String text) {
		header.setTime(text);
		onRefreshComplete();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (header.onTouch(this, ev, firstVisibleItem == 0 && scrollState != SCROLL_STATE_FLING)
				&& refreshListener != null) {
			refreshListener.onRefresh();
		}
		return super.onTouchEvent(ev);
	}
}
