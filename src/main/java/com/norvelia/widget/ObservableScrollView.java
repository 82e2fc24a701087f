package com.norvelia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView that reports its scrolling, and keeps a floating copy of a bar: once the bar inside
 * the scrolled content (inView) has scrolled past the top, its copy outside (outView, laid over
 * the top of this view) is shown; below that it is hidden.
 */
public class ObservableScrollView extends ScrollView {

	public interface OnScrollListener {
		void onScrollChanged(ObservableScrollView scrollView, int l, int t, int oldl, int oldt);
	}

	private OnScrollListener onScrollListener;
	private View inView, outView;

	public ObservableScrollView(Context context) {
		super(context);
	}

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollListener(OnScrollListener listener) {
		onScrollListener = listener;
	}

	public void setFloatView(View inView, View outView) {
		this.inView = inView;
		this.outView = outView;
		updateFloatView(getScrollY());
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		updateFloatView(t);
		if (onScrollListener != null) {
			onScrollListener.onScrollChanged(this, l, t, oldl, oldt);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		updateFloatView(getScrollY());
	}

	private void updateFloatView(int scrollY) {
		if (inView == null || outView == null) {
			return;
		}
		// inView 在滚动内容中的纵坐标
		int top = 0;
		View v = inView;
		while (v != null && v != this) {
			top += v.getTop();
			v = v.getParent() instanceof View ? (View) v.getParent() : null;
		}
		boolean floating = scrollY > 0 && scrollY >= top;
		outView.setVisibility(floating ? View.VISIBLE : View.INVISIBLE);
	}
}
