/*
 * Lets the user browse one of two storage roots and pick a single file, returning its path to the
 * caller. onCreate builds the list for the internal root, then sets up the adapter and listeners,
 * in that order. Folder taps, the two root buttons and getData all share mDir and is_in. getData
 * reads both to decide whether to add a row that leads back up, so callers set them before calling
 * it. Tapping a file or pressing back ends the activity through finishWithResult2, which passes
 * the collected paths under "files".
 */
package com.norvelia.cjdb.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.norvelia.adapter.FilesManagementAdapter;
import com.norvelia.cjdb.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MulSelectFileActivity extends Activity implements View.OnClickListener{

	private List<Map<String, Object>> mData;
	private FilesManagementAdapter adapter;
	private ListView listview;
	private Button btn_in,btn_out;
	private String url_out = "/mnt/sdcard1/";
	private String url_in = "/mnt/sdcard/";		//默认显示内置
	/**
	 * Folder currently shown; it starts at the internal root.
	 */
	private String mDir = url_in;
	
	/**
	 * True while browsing the internal root and false for the external one; getData uses it to
	 * pick which root counts as the top level.
	 */
	private boolean is_in = true;
	/**
	 * Paths handed back under "files"; a file tap adds one path and finishes at once.
	 */
	private List<String> data;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gridview_file);
		getIntent();
		initview();
		setAdpter();
		setListener();
	}
	
								//初始化控件
	public void initview(){
		data = new ArrayList<String>();
		// mDir already equals url_in here, so the first list has no row leading back up.
		mData = getData(url_in);
		listview = (ListView) findViewById(R.id.listview_file);		
		btn_in = (Button) findViewById(R.id.in_btn);
		btn_out = (Button) findViewById(R.id.out_btn);
	}
								//设置适配器
	public void setAdpter(){
		adapter = new FilesManagementAdapter(this, mData);
		listview.setAdapter(adapter);
	}
								//设置点击监听
	public void setListener(){
		btn_in.setOnClickListener(this);
		btn_out.setOnClickListener(this);
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.e("MyListView4-click", (String) mData.get(position).get(
						"info"));
					// Rows are told apart only by their icon: subfolders and the row leading back
					// up both carry the folder icon, so both navigate instead of selecting.
					if ((Integer) mData.get(position).get("img") == R.drawable.mulu_96) {

					// mDir must change before getData runs, because the back-up check compares it
					// with the root; opening /mnt/sdcard/DCIM makes it differ from /mnt/sdcard, so
					// a row pointing to /mnt/sdcard is added.
					mDir = (String) mData
							.get(position).get("info");
					mData = getData(mDir);
					adapter = new FilesManagementAdapter(MulSelectFileActivity.this,
							mData);
					listview.setAdapter(adapter);
				} else {

						String cachefilename = (String) mData.get(position).get("info");		//缓存读取的文件路径
						data.add(cachefilename);
						finishWithResult2(data);
						Log.e("jjj", cachefilename);
						Toast.makeText(MulSelectFileActivity.this, "已经为您添加", 1000).show();
				}
			}
		});
	}

								//获得文件信息,存在List中返回
	private List<Map<String, Object>> getData(String url) {
										// 列表
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		File f = new File(url);
		File[] files = f.listFiles();
		// 返回上一层的选项
			if (is_in && !new File(mDir).equals(new File(url_in))) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("title", "\0 ");
			map.put("info", f.getParent());
			map.put("img", R.drawable.mulu_96);
			list.add(map);
		}
		if (!is_in && !new File(mDir).equals(new File(url_out))) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("title", "\001 ");
			map.put("info", f.getParent());
			map.put("img", R.drawable.mulu_96);
			list.add(map);
		} 
		// listFiles gives null when the path is not a readable folder; the list then holds at most
		// the row leading back up.
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("title", files[i].getName());
				map.put("info", files[i].getPath());
				// The folder icon set here is what the click listener checks to choose between
				// opening and selecting.
				if (files[i].isDirectory()) {
					map.put("img", R.drawable.mulu_96);
				} else {
					map.put("img", R.drawable.ic_launcher);
				}
				list.add(map);
			}
		}
		return list;
	}

								//返回携带取得的附件信息
	private void finishWithResult2(List<String> data) {
		Intent intent = new Intent();
		// The cast holds because initview always creates data as an ArrayList.
		intent.putStringArrayListExtra("files", (ArrayList<String>) data);
		setResult(RESULT_OK,intent);
		this.finish();
	}

								//返回点击监听
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 按下键盘上返回按钮
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back returns RESULT_OK with the paths gathered so far, which may be an empty list.
			finishWithResult2(data);
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}


								//点击监听
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.in_btn:
			// Switching roots resets mDir to the root before getData, so the new list starts
			// without a row leading back up.
			is_in = true;
			mDir = url_in;
			mData = getData(url_in);
			adapter = new FilesManagementAdapter(MulSelectFileActivity.this,mData);
			listview.setAdapter(adapter);
			break;
		case R.id.out_btn:
			is_in = false;
			mDir = url_out;
			mData = getData(url_out);
			adapter = new FilesManagementAdapter(MulSelectFileActivity.this,mData);
			listview.setAdapter(adapter);
			break;
		default:
			break;
		}
	}
}
