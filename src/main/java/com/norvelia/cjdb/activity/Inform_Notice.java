/*
 * Shows notices on two pages held by a ViewFlipper: an unread list and a read list, switched by
 * two top tabs. init connects the unread ListView to an Inform_Notice_Adapter and routes the two
 * tab layouts and the close image to onClick. The boolean currentView records which page is
 * showing, so onClick only flips when the tapped tab is not already active. Each switch first
 * resets both tabs through init_text_and_view, then highlights the chosen tab and animates the
 * flipper forward or back. Tapping the unread row at position 1 opens Inform_Notice_Particulars.
 */
package com.norvelia.cjdb.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.norvelia.adapter.Inform_Notice_Adapter;
import com.norvelia.cjdb.R;

public class Inform_Notice extends Activity implements View.OnClickListener {
	//实例化全局变量
	private ImageView iv_inform_notice_01;
	//设置未读顶部导航变量
	private RelativeLayout rl_inform_unread;
	private TextView tv_inform_unread;
	private View v_inform_unread;
	//设置已读顶部导航变量
	private RelativeLayout rl_inform_already;
	private TextView tv_inform_already;
	private View v_inform_already;
	//设置动画的ViewFlipper变量
	private ViewFlipper vf_theme;
	//当前是否显示未读页
	private boolean currentView = true;
	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.inform_notice);
		// init must run after setContentView, because every findViewById it makes searches the
		// inflated inform_notice layout and would return null before it.
		this.init();
	}
	private void init(){
		vf_theme = (ViewFlipper) this.findViewById(R.id.vf_theme);
		//实例化第一个ListView
		ListView lv_1 = (ListView) this.findViewById(R.id.view_01).findViewById(R.id.lv_inform_notice_unread);
		Inform_Notice_Adapter ina = new Inform_Notice_Adapter(this);
		lv_1.setAdapter(ina);
		lv_1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only the row at position 1 opens the detail screen; a tap on any other row does
				// nothing.
				if(position == 1){
					Intent intent = new Intent(Inform_Notice.this,Inform_Notice_Particulars.class);
					startActivity(intent);
				}
			}
		});
		/**
		 * 设置顶部导航布局
		 */
		tv_inform_unread = (TextView) this.findViewById(R.id.tv_inform_unread);
		tv_inform_already = (TextView) this.findViewById(R.id.tv_inform_already);
		v_inform_unread = this.findViewById(R.id.v_inform_unread);
		v_inform_already = this.findViewById(R.id.v_inform_already);
		//查找两个按钮的RelativeLayout布局
		rl_inform_unread = (RelativeLayout) this.findViewById(R.id.rl_inform_unread);
		rl_inform_already = (RelativeLayout) this.findViewById(R.id.rl_inform_already);
		//给两个按钮添加点击事件
		rl_inform_unread.setOnClickListener(this);
		rl_inform_already.setOnClickListener(this);
		//给关闭按钮添加点击事件
		iv_inform_notice_01 = (ImageView) this.findViewById(R.id.iv_inform_notice_01);
		iv_inform_notice_01.setOnClickListener(this);
	}
	/**
	 * 给点击事件列表OnClickListener
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.iv_inform_notice_01:
				this.finish();
				break;
			case R.id.rl_inform_unread:
				// The guard keeps a tap on the already active unread tab from resetting the colors
				// and stepping the flipper again to the page that is not shown.
				if(!currentView){
					currentView = true;
					// Both tabs are reset first, so only the tab recolored on the next two lines
					// keeps the highlight.
					this.init_text_and_view();
					tv_inform_unread.setTextColor(Color.parseColor("#43A8FF"));
					v_inform_unread.setBackgroundColor(Color.parseColor("#43A8FF"));
					vf_theme.setInAnimation(this,R.anim.push_right_in);
					vf_theme.setOutAnimation(this, R.anim.push_right_out);
					// The flipper steps back one child to the unread page, using the push_right
					// animations set just above.
					vf_theme.showPrevious();
				}
				break;
			case R.id.rl_inform_already:
				// This is the mirror of the unread case: currentView becomes false before the
				// flipper moves, so a second tap on this tab is ignored.
				if(currentView){
					currentView = false;
					this.init_text_and_view();
					tv_inform_already.setTextColor(Color.parseColor("#43A8FF"));
					v_inform_already.setBackgroundColor(Color.parseColor("#43A8FF"));
					vf_theme.setInAnimation(this, R.anim.push_left_in);
					vf_theme.setOutAnimation(this, R.anim.push_left_out);
					// The flipper steps forward one child to the read page, using the push_left
					// animations.
					vf_theme.showNext();
				}
				break;
			default:
				break;
		}
	}
	/**
	 * Puts both tabs in their unselected colors; onClick calls this before highlighting the tab
	 * that was picked.
	 */
	public void init_text_and_view(){
		tv_inform_unread.setTextColor(Color.parseColor("#000000"));
		v_inform_unread.setBackgroundColor(Color.parseColor("#afafaf"));
		tv_inform_already.setTextColor(Color.parseColor("#000000"));
		v_inform_already.setBackgroundColor(Color.parseColor("#afafaf"));
	}
}
