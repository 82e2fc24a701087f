/*
 * Lists eight fixed home-screen modules, each with an on/off switch, and saves every switch change
 * to the "config" preferences. The starting states come from a boolean array in the launching
 * intent, whose entries follow the row order. The adapter reads the shared items list directly,
 * and a switch change updates both the matching Item and the stored flag. Tapping the close image
 * returns RESULT_OK.
 */
package com.norvelia.cjdb.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvelia.activity.view.SwitchButton;
import com.norvelia.bean.Item;
import com.norvelia.cjdb.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 主屏幕管理
 */
public class Desktop_Manager extends Activity implements View.OnClickListener {
	private ImageView iv_desttop_manager_01;
	private ListView lv_desktop_manager;
	List<Item> items;
	private Desktop_Manager_Adapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.desttop_manager);
		init();
	}

	private void init() {
		// The array must hold at least eight entries, and entry n sets the initial state of row n.
		boolean[] hume_manager_boolean = (boolean[]) getIntent().getSerializableExtra("hume_manager_boolean");
		items = new ArrayList<Item>();
		items.add(new Item(1, "收文管理", R.drawable.list_15, hume_manager_boolean[0]));
		items.add(new Item(2, "发文管理", R.drawable.list_1, hume_manager_boolean[1]));
		items.add(new Item(3, "请假管理", R.drawable.list_16, hume_manager_boolean[2]));
		items.add(new Item(4, "会议通知", R.drawable.list_2, hume_manager_boolean[3]));
		items.add(new Item(5, "个人日程", R.drawable.list_3, hume_manager_boolean[4]));
		items.add(new Item(6, "内部邮件", R.drawable.list_4, hume_manager_boolean[5]));
		items.add(new Item(7, "工作圈", R.drawable.list_14, hume_manager_boolean[6]));
		items.add(new Item(8, "值班表", R.drawable.list_17, hume_manager_boolean[7]));

		lv_desktop_manager = (ListView) findViewById(R.id.lv_desktop_manager);
		lv_desktop_manager.setDivider(null);
		adapter = new Desktop_Manager_Adapter(this);
		lv_desktop_manager.setAdapter(adapter);
		iv_desttop_manager_01 = (ImageView) findViewById(R.id.iv_desttop_manager_01);
		iv_desttop_manager_01.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_desttop_manager_01:
			// No data is returned; the switch states are already written to preferences as they
			// change.
			setResult(RESULT_OK);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Caches the row's child views in the row's tag so that recycled rows skip findViewById.
	 */
	static class ViewHolder {
		ImageView imageView;
		TextView textView;
		SwitchButton endiscard;
	}
	
	public class Desktop_Manager_Adapter extends BaseAdapter {
		private LayoutInflater mInflator;

		public Desktop_Manager_Adapter(Activity c) {
			super();
			mInflator = c.getLayoutInflater();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int i) {
			// Returns the position, not the Item.
			return i;
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			final int x = i;
			ViewHolder viewHolder;
			// General ListView optimization code.
			if (view == null) {
				view = mInflator.inflate(R.layout.desktop_manager_item, null);
				viewHolder = new ViewHolder();
				viewHolder.imageView = (ImageView) view.findViewById(R.id.iv_password);
				viewHolder.textView = (TextView) view.findViewById(R.id.tv_password);
				viewHolder.endiscard = (SwitchButton) view.findViewById(R.id.endiscard);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}

			viewHolder.imageView.setImageResource(items.get(i).getDrawable());
			viewHolder.textView.setText(items.get(i).getName());
			// A new listener is attached on every bind, so a recycled row always writes the key of
			// its current position x. Row 0 maps to "true1" through row 7 to "true8"; any other
			// position would write under an empty key.
			viewHolder.endiscard.setOnChangedListener(new SwitchButton.OnChangedListener() {
				@Override
				public void OnChanged(SwitchButton siwtchButton, boolean checkState) {
					String key = "";
					switch (x) {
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
					}
					// 行的状态随开关更新，重新绑定时 setChecked 写回的是当前值
					items.get(x).setChecked(checkState);
					SharedPreferences sp = getSharedPreferences("config", Activity.MODE_APPEND);
					SharedPreferences.Editor ed = sp.edit();
					ed.putBoolean(key, checkState);
					ed.commit();
				}
			});
			viewHolder.endiscard.setChecked(items.get(i).isChecked());
			return view;
		}

	}
}
