/*
 * Pages the emoji panel over ready-made grid views. Each page object is the view itself, added to
 * and removed from the JazzyViewPager given to the constructor rather than the container passed
 * in.
 */
package com.norvelia.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.norvelia.widget.pageindicator.JazzyViewPager;

import java.util.List;

/**
 * 表情面板的分页：每页是一张现成的表情网格。
 */
public class FacePageAdeapter extends PagerAdapter {

	private List<View> views;
	private JazzyViewPager viewPager;

	public FacePageAdeapter(List<View> views, JazzyViewPager viewPager) {
		this.views = views;
		this.viewPager = viewPager;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		// The same view instance comes back each time its page does, so destroyItem must have
		// taken it off the pager first.
		viewPager.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		viewPager.removeView((View) object);
	}
}
