/*
 * Shows the strings from the "list" extra and finishes with the tapped item's index as the result
 * code, so item 0 returns 0 and item 2 returns 2. Backing out without a choice returns RESULT_NONE
 * (-2).
 */
package com.norvelia.cjdb.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.norvelia.cjdb.R;

import java.util.ArrayList;

/**
 * 列表菜单: 显示 "list" 里的各项, 选中一项即结束, 结果码为该项的序号 (第一项为 0).
 */
public class ListMenuActivity extends Activity implements View.OnClickListener {

	/**
	 * 没选任何一项就返回时的结果码. RESULT_CANCELED 是 0, 和第一项的序号相同, 所以不用它.
	 */
	private static final int RESULT_NONE = -2;

	/**
	 * Passed straight to the ArrayAdapter, so the rows show in the extra's order and the row
	 * position equals the index in this list.
	 */
	private ArrayList<String> list;
	private ListView listView;
	private Button backButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_menu);

		list = getIntent().getStringArrayListExtra("list");
		// Set before any interaction, so both the back button and the system back key return -2
		// unless an item click replaces it.
		setResult(RESULT_NONE);

		backButton = (Button) findViewById(R.id.back_button);
		backButton.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.menu_list);
		listView.setAdapter(new ArrayAdapter<String>(this,
				R.layout.item_list_menu, R.id.menu_text, list));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row position becomes the result code directly.
				setResult(position);
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			finish();
			break;
		default:
			break;
		}
	}

}
