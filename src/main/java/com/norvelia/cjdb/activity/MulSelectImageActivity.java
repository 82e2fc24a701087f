/*
 * Shows a grid of local images with a camera tile in front, lets the user pick up to nine, and
 * returns the chosen paths under "files". onCreate gathers the paths from ImageUtils into
 * allFileList and seeds the selection from the caller's "selects" extra. selectList, hashImage and
 * the thumbnails in select_layout are kept in step: a selection adds a path, maps it to a small
 * ImageView and adds that view to the strip, and a deselection removes all three. A photo taken
 * with the camera is saved to filePath, and on success it is appended and returned at once.
 */
package com.norvelia.cjdb.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norvelia.adapter.ImgsAdapter;
import com.norvelia.base.BaseNotifActivity;
import com.norvelia.cjdb.R;
import com.norvelia.utils.ImageUtils;
import com.norvelia.utils.TimeUtils;
import com.norvelia.widget.FileTraversal;
import com.norvelia.widget.ImgCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MulSelectImageActivity extends BaseNotifActivity implements View.OnClickListener{
	/**
	 * Request code that onActivityResult matches to recognise the camera's reply.
	 */
	public static final int REQUEST_GETIMAGE_CAMEAR = 1;
	
	Button choise_button;
	private Button back_btn,send_comment;
	LinearLayout select_layout;
	RelativeLayout relativeLayout2;
	
	GridView imgGridView;

	ArrayList<String> selectList;		//选中图片的列表。点击图片后，添加到这个里面。
	ImgsAdapter imgsAdapter;			//图片选择的行适配器
	ArrayList<String> allFileList;	//全部图片列表。包括照相机图标和图片列表
	List<FileTraversal> locallist;	//存放图片文件map的列表
	FileTraversal fileTraversal;	//图片文件map
	Bundle bundle;
	HashMap<String, ImageView> hashImage;	//存放界面上选中的图片
	ImageUtils util;
	
	/**
	 * Built once from the external storage directory; startCamera creates the folder if it is
	 * missing.
	 */
	private static final String FILE_SAVEPATH = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/WorkCircle/Images/";	//拍照保存的路径
	/**
	 * Path of the photo being taken; it is kept in the saved state so onActivityResult can still
	 * find it if the activity is recreated while the camera runs.
	 */
	private  String filePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restored before anything else reads filePath, since a recreated activity receives the
		// camera result after onCreate.
		if (savedInstanceState != null) {
			filePath = savedInstanceState.getString("filePath");
		}
		setContentView(R.layout.activity_mulselect_image);
		initViews();
		setListeners();
		Intent intent = getIntent();
		/**
		 * 上个Activity传来的已经选过的图片的列表
		 */
		selectList = intent.getStringArrayListExtra("selects");
		allFileList = new ArrayList<String>();
		util = new ImageUtils(this);
		locallist = util.LocalImgFileList();
		for(FileTraversal temp : locallist){
			allFileList.addAll(temp.filecontent);
		}
		// The camera tile is the resource id as a string at index 0, so each image's index in
		// allFileList equals its grid position, and position 0 means the camera.
		allFileList.add(0, String.valueOf(R.drawable.photograph));		//放置照相机图标
		imgsAdapter = new ImgsAdapter(this, allFileList, selectList, onItemClickClass);
		imgGridView.setAdapter(imgsAdapter);
		// Created before initSelectLayout, which fills it with the thumbnails of the preselected
		// paths.
		hashImage = new HashMap<String, ImageView>();
		initSelectLayout();
	}
	
	private void initViews() {
		choise_button = (Button) findViewById(R.id.button3);
		back_btn = (Button) findViewById(R.id.back_btn);
		send_comment = (Button) findViewById(R.id.send_comment);
		select_layout = (LinearLayout) findViewById(R.id.selected_image_layout);
		relativeLayout2 = (RelativeLayout) findViewById(R.id.relativeLayout2);
		imgGridView = (GridView) findViewById(R.id.gridView1);
	}
	private void setListeners() {
		back_btn.setOnClickListener(this);
		send_comment.setOnClickListener(this);
		choise_button.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:		//返回键
			finish();
			break;
		case R.id.button3:		//点击确定
			// Confirm refuses an empty selection, while the back button finishes without setting
			// any result.
			if(selectList.size() == 0){
				Toast.makeText(getApplicationContext(), "未选择！", Toast.LENGTH_SHORT).show();
			}else{
				Intent intent = new Intent();
				intent.putStringArrayListExtra("files", selectList);
				setResult(RESULT_OK, intent);
				finish();
			}
			break;
		default:
			break;
		}
	}
	ImgsAdapter.OnItemClickClass onItemClickClass = new ImgsAdapter.OnItemClickClass() {		//点击选择图片时的监听
		@Override
		public void OnItemClick(View v, int Position, CheckBox checkBox) {
			if (Position == 0) {	//点击启动相机
				startCamera();
			}else{
				String filapath = allFileList.get(Position);
				// A tap toggles the image: a selected path loses its thumbnail, map entry and list
				// entry, and an unselected one gains all three.
				if (selectList.contains(filapath)) {		//点击的已经被选上的
					select_layout.removeView(hashImage.get(filapath));
					select_layout.invalidate();
					hashImage.remove(filapath);
					selectList.remove(filapath);
				} else {							//点击的没有被选上的
					// With nine paths already selected, a tenth tap only shows a toast and leaves
					// the list and strip unchanged.
					if(selectList.size()>=9){
						Toast.makeText(getApplicationContext(), "最多只能选9张!", Toast.LENGTH_SHORT).show();
					}else{
						ImageView imageView = newIconImage(filapath);
						hashImage.put(filapath, imageView);
						selectList.add(filapath);
						select_layout.addView(imageView);
						select_layout.invalidate();
					}
				}
				choise_button.setText("确定(" + selectList.size() + ")");	//确定键的确定数量
				// Refreshes the grid so it shows the new selection state.
				imgsAdapter.notifyDataSetChanged();		//刷新列表
			}
		}
	};

	// 动态newimagevier
	/**
	 * newImageBtton
	 * @param filepath		
	 * @return		ImageView
	 */
	public ImageView newIconImage(String filepath) {
		// getDimension returns pixels, truncated here. The same value is used for width and
		// height, so thumbnails are square.
		int buttonWidth = (int) getResources().getDimension(R.dimen.dimen_36dp);	//顶部的小图标宽度
		LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
				buttonWidth, buttonWidth);
		layoutParam.setMargins(10, 0, 10, 0);
		ImageView newImage = new ImageView(this);
		newImage.setLayoutParams(layoutParam);
		newImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		newImage.setImageResource(R.drawable.imgbg);	//显示底部宽高背景
		// The imgbg placeholder stays until ImageUtils hands back a bitmap through imgCallBack.
		util.imgExcute(newImage, imgCallBack, filepath);
		newImage.setOnClickListener(new OnSelectClickListener());
		// The tag carries the path so OnSelectClickListener can find the matching entries in
		// hashImage and selectList.
		newImage.setTag(filepath);
		return newImage;
	}
	
	ImgCallBack imgCallBack = new ImgCallBack() {
		@Override
		public void resultImgCall(ImageView imgview, Bitmap bitmap) {
			imgview.setImageBitmap(bitmap);
		}
	};

	/**
	 * 点击后消除 选择栏的图片
	 */
	class OnSelectClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// Tapping a thumbnail undoes a selection the same way a second grid tap does, keyed by
			// the path in its tag.
			String s = (String) v.getTag();
			select_layout.removeView(hashImage.get(s));
			hashImage.remove(s);
			selectList.remove(s);
			choise_button.setText("确定(" + selectList.size() + ")");
			imgsAdapter.notifyDataSetChanged();
		}
	};

	private void showToast(String string) {
		Toast.makeText(this, string, Toast.LENGTH_LONG).show();
	}

	private void startCamera() {
		//判断是否有外存储卡
		if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
			File fileDir = new File(FILE_SAVEPATH);	//按FILE_SAVEPATH里面的路径创建文件夹
			if (!fileDir.exists()) {
				fileDir.mkdirs();
			}
			// Named from the current time through TimeUtils, and kept in the field so
			// onActivityResult can check the file.
			filePath = FILE_SAVEPATH + TimeUtils.getYYMMDDHHMMSS(System	.currentTimeMillis()) + ".jpg";		//命名文件
			File file = new File(filePath);
			Uri urifile = Uri.fromFile(file);	//file转Uri
			startActionCamera(urifile);
		} else {
			showToast(getString(R.string.choose_no_sdcard));
		}
	}
	/**
	 * 调用相机
	 * 
	 * @param uri
	 */
	private void startActionCamera(Uri uri) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);	//开启照相机
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);	//照片存放位置
		intent.putExtra("return-data", true);
		startActivityForResult(intent, REQUEST_GETIMAGE_CAMEAR);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("filePath", filePath);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_GETIMAGE_CAMEAR:
			if (resultCode == RESULT_OK) {
				// The camera writes to the EXTRA_OUTPUT URI, so success is judged by the file on
				// disk and not by the returned intent.
				File file = new File(filePath);
				if (file.exists()) {
					// If nine are already selected, the new photo is deleted and the screen stays
					// open. Otherwise it is appended and returned with the rest at once, without
					// going back to the grid.
					if(selectList.size()>=9){
						file.delete();		//删除拍摄的照片
						Toast.makeText(getApplicationContext(), "最多只能选9张图片!", Toast.LENGTH_SHORT).show();
						return;
					}else{
						selectList.add(file.getAbsolutePath());
						Intent intent = new Intent();
						intent.putStringArrayListExtra("files", selectList);
						setResult(RESULT_OK, intent);
						finish();
					}
				} else {
					Toast.makeText(getApplicationContext(), "拍照文件不存在！", Toast.LENGTH_SHORT).show();
				}
				
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 初次显示已经选择的照片
	 */
	private void initSelectLayout(){
		// Rebuilds the strip for the paths the caller passed in, so they show as selected and can
		// be removed.
		for(int i = 0; i < selectList.size(); i++ ){
			String filepath = selectList.get(i);
			ImageView imageView = newIconImage(filepath);
			hashImage.put(filepath, imageView);
			select_layout.addView(imageView);
			choise_button.setText("确定(" + selectList.size() + ")");
		}
	}
}
