package com.norvelia.widget.xlistivew;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.norvelia.cjdb.R;
import com.norvelia.widget.PullHeader;

/**
 * ListView with a pull-down header that asks its IXListViewListener to refresh, and a "load more"
 * row at the end (shown only after setPullLoadEnable(true)) that asks it to load more. The header
 * is position 0.
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private PullHeader header;
	private View footerContent;
	private IXListViewListener listener;

	public XListView(Context context) {
		super(context);
		init(context, R.string.widgets_pull_to_refresh, R.string.widgets_release_to_refresh,
				R.string.widgets_refreshing);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, R.string.widgets_pull_to_refresh, R.string.widgets_release_to_refresh,
				R.string.widgets_refreshing);
	}

	/** For lists whose pull says something else (the texts of the three header states). */
	protected XListView(Context context, AttributeSet attrs, int pullText, int releaseText,
			int refreshingText) {
		super(context, attrs);
		init(context, pullText, releaseText, refreshingText);
	}

	private void init(Context context, int pullText, int releaseText, int refreshingText) {
		header = new PullHeader(context, pullText, releaseText, refreshingText);
		addHeaderView(header.getView(), null, false);
		// 外层始终在, 关闭加载更多时只隐藏内容, 行高为 0
		LinearLayout footer = new LinearLayout(context);
		footerContent = LayoutInflater.from(context).inflate(R.layout.widgets_load_more_footer,
				footer, false);
		footer.addView(footerContent);
		footerContent.setVisibility(View.GONE);
		footerContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onLoadMore();
				}
			}
		});
		addFooterView(footer, null, false);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void setPullLoadEnable(boolean enable) {
		footerContent.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	/** Ends a refresh: the header folds away. */
	public void stopRefresh() {
		header.reset();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (header.onTouch(this, ev, getFirstVisiblePosition() == 0) && listener != null) {
			listener.onRefresh();
		}
		return super.onTouchEvent(ev);
	}
}
