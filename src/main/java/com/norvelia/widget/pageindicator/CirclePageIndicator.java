/*
 * Draws one dot per adapter page in the page color and one dot in the current color, all with a 3
 * dp radius. It installs itself as the pager's page-change listener and tracks both the selected
 * page and the in-progress scroll position. It redraws on each change and passes every event on to
 * the host's listener afterwards. Between swipes the current dot sits on the selected page; during
 * a swipe it slides between pages by the scroll offset.
 */
package com.norvelia.widget.pageindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.norvelia.cjdb.R;

/**
 * A row of dots, one per page of a ViewPager, with the current page's dot filled; it follows the
 * pager while swiped. It takes the pager's page-change listener, so hosts give theirs to
 * setOnPageChangeListener, which is called after the indicator has updated.
 */
public class CirclePageIndicator extends View implements PageIndicator {
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener listener;
	/**
	 * The page last selected, where the current dot rests when no swipe is in progress.
	 */
	private int currentPage;
	/**
	 * The left page of an ongoing swipe; together with pageOffset (0 to 1 toward the next page) it
	 * places the sliding dot. Both reset when scrolling goes idle.
	 */
	private int scrollPage;
	private float pageOffset;
	/**
	 * Dot radius in pixels: 3 dp, which is 9 px at density 3.
	 */
	private final float radius;
	private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint currentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		radius = 3 * getResources().getDisplayMetrics().density;
		pagePaint.setColor(getResources().getColor(R.color.widgets_indicator_page));
		currentPaint.setColor(getResources().getColor(R.color.widgets_indicator_current));
	}

	@Override
	public void setViewPager(ViewPager view) {
		// Setting the same pager again is ignored. A new pager gets this view as its listener,
		// replacing any listener it had.
		if (viewPager == view) {
			return;
		}
		viewPager = view;
		viewPager.setOnPageChangeListener(this);
		currentPage = viewPager.getCurrentItem();
		scrollPage = currentPage;
		pageOffset = 0;
		requestLayout();
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		// The pager must already have been set, because this call uses the viewPager field.
		viewPager.setCurrentItem(item);
		currentPage = item;
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		requestLayout();
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		scrollPage = position;
		pageOffset = positionOffset;
		invalidate();
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		currentPage = position;
		invalidate();
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// When scrolling goes idle the fraction is dropped, so the dot snaps onto the selected
		// page even if the last scroll callback left an offset.
		if (state == ViewPager.SCROLL_STATE_IDLE) {
			scrollPage = currentPage;
			pageOffset = 0;
			invalidate();
		}
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}

	/**
	 * With no pager or no adapter the count is 0, so the view measures to its padding plus 1 px
	 * and draws nothing.
	 */
	private int getCount() {
		return viewPager == null || viewPager.getAdapter() == null ? 0
				: viewPager.getAdapter().getCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getCount();
		// The width is count dots of diameter 2r plus count − 1 gaps of 2r, plus 1 px. For 5 dots
		// with r = 3 that is 30 + 24 + 1 = 55 px, besides padding.
		int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * radius
				+ Math.max(0, count - 1) * 2 * radius + 1);
		// The height is one dot diameter plus 1 px.
		int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius + 1);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		if (count == 0) {
			return;
		}
		// 圆点间距 4r, 整排居中
		float step = 4 * radius;
		// This is the distance from the first to the last dot center; a step of 4r is a diameter
		// plus a 2r gap, matching onMeasure.
		float rowWidth = (count - 1) * step;
		// Centers the row in the padded width. With width 55, no padding and r = 3: rowWidth is 48
		// and left is 3.5.
		float left = getPaddingLeft()
				+ (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + i * step, cy, radius, pagePaint);
		}
		// 滑动中实心点跟着手指走
		float current = pageOffset > 0 ? scrollPage + pageOffset : currentPage;
		// Swiping from page 1 halfway to page 2 gives current = 1.5, which puts the dot midway
		// between the two.
		canvas.drawCircle(left + current * step, cy, radius, currentPaint);
	}
}
