/*
 * Shows image paths as swipeable pages, one ImageFragment each, starting at the position given by
 * the caller, and reports back with result code 12 whether the current image should be deleted.
 * initview must run before initdata and setCurrentItem, because it loads the paths and start
 * position that both of them use.
 */
package com.norvelia.cjdb.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norvelia.adapter.ViewPagerAdapter;
import com.norvelia.cjdb.R;
import com.norvelia.fragment.ImageFragment;

import java.util.ArrayList;
import java.util.List;

public class ShowImageAndDeleteActivity extends FragmentActivity implements
		View.OnClickListener, ViewPager.OnPageChangeListener {

	private ImageButton delete_btn;
	private ViewPager viewpager;
	private List<Fragment> frag_data;
	private ViewPagerAdapter viewpageradapter;
	private TextView text_page;
	private List<String> data = new ArrayList<String>();
	private int currentitem = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_show_image_viewpager);
		initview();
		initdata();
		viewpager.setAdapter(viewpageradapter);
		delete_btn.setOnClickListener(this);
		viewpager.setOnPageChangeListener(this);
		viewpager.setCurrentItem(currentitem);
	}

	public void initview() {
		delete_btn = (ImageButton) findViewById(R.id.delete_btn);
		text_page = (TextView) findViewById(R.id.text_page);
		viewpager = (ViewPager) findViewById(R.id.image_veiwpager);
		Intent intent = getIntent();
		currentitem = intent.getIntExtra("position", 0);
		data = intent.getStringArrayListExtra("data");
		Log.e("currentitem", currentitem + "");
		// The label shows the total count, an underscore, then the one-based page; e.g. five
		// images opened at position 2 show "5_3".
		text_page.setText(data.size() + "_" + (currentitem + 1));
		Log.e("data.size()", data.size() + "");
	}

	public void initdata() {
		// 动态生成フラグメント
		frag_data = new ArrayList<Fragment>();
		for (int i = 0; i < data.size(); i++) {
			frag_data.add(getFragment(i, data.get(i)));
		}
		viewpageradapter = new ViewPagerAdapter(getSupportFragmentManager(),
				frag_data);
	}

	@Override
	public void onClick(View arg0) {
		// Only the delete button is registered with this listener, so any click means deleting the
		// image on the current page; the caller receives its zero-based index.
		int position = viewpager.getCurrentItem();
		Intent intent = new Intent();
		intent.putExtra("isdelete", true);
		intent.putExtra("position", position);
		setResult(12, intent);
		finish();
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {
		text_page.setText(data.size() + "_" + (arg0 + 1));
	}

	/**
	 * Hands the page index and file path to the fragment through its arguments bundle.
	 */
	public android.support.v4.app.Fragment getFragment(int position,
			String filepath) {
		android.support.v4.app.Fragment fragment = new ImageFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("position", position);
		bundle.putString("filepath", filepath);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.putExtra("isdelete", false);
			// A back press reports that nothing was deleted, with -1 as the position, before the
			// activity closes.
			intent.putExtra("position", -1);
			setResult(12, intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
