/*
 * Lets the user name a new group, mark it public or private, and optionally attach a square cover
 * picture from the camera or the album, then creates the group on the server. The picture flow
 * writes to fixed temporary files under external storage. A camera shot goes to an original file
 * and is then cropped into the crop file, while an album pick is cropped straight into it;
 * onActivityResult then previews the crop file and sets haveProtrait. On submit, CreateGroupTask
 * first uploads the picture to get an icon id, then calls HttpService.createGroup, and on success
 * hands the parsed Group back to the caller through setResult. The path and URIs are kept across
 * recreation through onSaveInstanceState.
 */
package com.norvelia.cjdb.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.norvelia.base.BaseNotifActivity;
import com.norvelia.bean.Group;
import com.norvelia.cjdb.Globals;
import com.norvelia.cjdb.R;
import com.norvelia.service.HttpService;
import com.norvelia.utils.BitmapUtils;
import com.norvelia.utils.HttpUtils;
import com.norvelia.utils.JsonUtils;
import com.norvelia.utils.NetworkUtils;
import com.norvelia.widget.ListViewDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新建组
 * 
 */
public class CreateGroupActivity extends BaseNotifActivity implements View.OnClickListener {
	private static final String TAG = "CreateGroupActivity";
	/* sd card */
	private static final String FILE_SAVEPATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/WorkCircle/Portrait/";
	/* 请求码 */
	public static final int REQUEST_GETIMAGE_ALBUM = 0; // 相册选择
	public static final int REQUEST_GETIMAGE_CAMEAR = 1; // 拍摄
	public static final int REQUEST_GETIMAGE_CUT = 2; // 封面
	/* 头像裁剪大小 */
	private static final int CROP_SIZE = 200;
	
	/**
	 * Set only when an album or crop result arrives, so protraitPath can name a file that was
	 * never written until then; onClick clears the path in that case so no upload is attempted.
	 */
	private boolean haveProtrait = false;

	private EditText nameEt;
	private CheckBox publicCb;
	private CheckBox privateCb;
	private ImageView pictureIv;
	private Button completeBtn;
	private Button backBtn;

	private CreateGroupTask task;
	private ProgressDialog dialog;

	/**
	 * Path of the crop output file, used both as the preview source and as the file to upload.
	 */
	private String protraitPath;
	private File protraitFile;

	private Uri orgUri;// 原图地址
	private Uri cropUri;// 裁剪图地址

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The camera or crop app may run while this activity is destroyed, so without restoring
		// these onActivityResult would decode a null path or crop from a null URI.
		if (savedInstanceState != null) {
			protraitPath = savedInstanceState.getString("protraitPath");
			orgUri = savedInstanceState.getParcelable("orgUri");
			cropUri = savedInstanceState.getParcelable("cropUri");
		}
		setContentView(R.layout.activity_create_group);
		initViews();
		setListener();
	}

	private void initViews() {
		nameEt = (EditText) findViewById(R.id.group_name_et);
		publicCb = (CheckBox) findViewById(R.id.group_public_cb);
		privateCb = (CheckBox) findViewById(R.id.group_private_cb);
		pictureIv = (ImageView) findViewById(R.id.picture_iv);
		completeBtn = (Button) findViewById(R.id.complete_btn);
		backBtn = (Button) findViewById(R.id.back_btn);
	}

	private void setListener() {
		backBtn.setOnClickListener(this);
		completeBtn.setOnClickListener(this);
		pictureIv.setOnClickListener(this);
		// 类型选择
		publicCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					privateCb.setChecked(false);
				} else {
					privateCb.setChecked(true);
				}
			}
		});
		privateCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					publicCb.setChecked(false);
				} else {
					publicCb.setChecked(true);
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 监听返回键
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.picture_iv:
			showPictureDialog();
			break;
		case R.id.complete_btn:
			if (validate()) {
				String groupName = nameEt.getText().toString().trim();
				// 0 means public and 1 means private, and the value is sent as a string.
				int permission = 1;
				if (publicCb.isChecked()) {
					permission = 0;
				}
				if (!haveProtrait) {
					protraitPath = null;
				}
				startTask(groupName, String.valueOf(permission), protraitPath);
			}
			break;
		}
	}

	private boolean validate() {
		boolean re = true;
		String groupName = nameEt.getText().toString().trim();
		if (TextUtils.isEmpty(groupName)) {
			nameEt.setError(getString(R.string.group_name_cannot_null));
			re = false;
		}
		return re;
	}

	private void showPictureDialog() {
		List<String> list = new ArrayList<String>();
		list.add(getString(R.string.camera_shoot));
		list.add(getString(R.string.photo_album));
		// Item 0 is the camera and item 1 is the album, matching the values pictureChoose tests
		// for which.
		ListViewDialog dialog = new ListViewDialog(this, list);
		dialog.setOnClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// 处理选择的项
				pictureChoose(which);
			}
		});
		dialog.show();
	}

	private void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}

	public void pictureChoose(int which) {
		// Requires mounted external storage, otherwise only a toast is shown; the file names are
		// fixed, so each new pick overwrites the previous temporary files.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// 创建目录
			File savedir = new File(FILE_SAVEPATH);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
			// 文件名称
			String origFileName = "temp_org.jpg";
			String cropFileName = "temp.jpg";

			// 保存路径
			protraitPath = FILE_SAVEPATH + cropFileName;
			protraitFile = new File(protraitPath);
			// 原图Uri
			orgUri = Uri.fromFile(new File(FILE_SAVEPATH, origFileName));
			// 裁剪图的Uri
			cropUri = Uri.fromFile(protraitFile);

			// For example, which 1 (album) crops straight into cropUri, while which 0 (camera)
			// saves the full photo to orgUri for a later crop.
			if (which == 1) {
				// 相册选择对话
				startActionPickCrop(cropUri);
			} else if (which == 0) {
				// 照相选择
				startActionCamera(orgUri);
			}
		} else {
			showToast(getString(R.string.choose_no_sdcard));
		}
	}

	// 启动相机
	private void startActionCamera(Uri output) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, REQUEST_GETIMAGE_CAMEAR);
	}

	// 相册选择并裁剪
	private void startActionPickCrop(Uri output) {
		// Asks the picker to crop to a 1:1 square of CROP_SIZE (200 x 200) and write it to output,
		// so the result needs no separate crop step.
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setType("image/*");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", CROP_SIZE);
		intent.putExtra("outputY", CROP_SIZE);
		startActivityForResult(Intent.createChooser(intent, getString(R.string.choose_pic)), REQUEST_GETIMAGE_ALBUM);
	}

	// 启动裁剪
	private void startActionCrop(Uri data, Uri output) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(data, "image/*");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", CROP_SIZE);
		intent.putExtra("outputY", CROP_SIZE);
		startActivityForResult(intent, REQUEST_GETIMAGE_CUT);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("protraitPath", protraitPath);
		outState.putParcelable("orgUri", orgUri);
		outState.putParcelable("cropUri", cropUri);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results leave haveProtrait and the preview unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Falls through on purpose: both an album result and a crop result mean the crop file
			// has been written. Its bitmap is scaled to 72 x 72 for the preview.
			case REQUEST_GETIMAGE_ALBUM:// 相册选择
				// 封面设置
			case REQUEST_GETIMAGE_CUT: // 裁剪后封面
				haveProtrait = true;
				pictureIv.setImageBitmap(BitmapUtils.zoomBitmap(BitmapFactory.decodeFile(protraitPath), 72, 72));
				break;
			// A camera result only fills orgUri with the full photo, so it is sent through the
			// cropper, whose result comes back as REQUEST_GETIMAGE_CUT.
			case REQUEST_GETIMAGE_CAMEAR:
				// 拍照后再次裁剪
				startActionCrop(orgUri, cropUri);
				break;
			}
		}
	}

	private void getProgressDialog() {
		dialog = new ProgressDialog(this);
		dialog.setMessage(getResources().getString(R.string.group_creating));
		dialog.setCanceledOnTouchOutside(false);
		// Outside touches are disabled, so this runs when the dialog is cancelled with the back
		// key, and it stops the upload.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				cancelTask();
			}
		});
		dialog.show();
	}

	/**
	 * isPublic carries the permission value. The three arguments are passed in the fixed order
	 * that doInBackground reads by index.
	 */
	private void startTask(String groupName, String isPublic, String protraitPath) {
		if (!NetworkUtils.isNetworkConnected(this)) {
			showToast(getString(R.string.no_connection));
		} else {
			task = new CreateGroupTask();
			task.execute(groupName, isPublic, protraitPath);
		}
	}

	private void cancelTask() {
		if (task != null) {
			// A cancelled AsyncTask gets onCancelled instead of onPostExecute, so no success
			// toast, result or finish follows.
			task.cancel(true);
			task = null;
		}
	}

	class CreateGroupTask extends AsyncTask<String, Integer, String> {
		private static final String TAG = "CreateGroupTask";

		@Override
		protected void onPreExecute() {
			getProgressDialog();
		}

		@Override
		protected void onPostExecute(String result) {
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			task = null;
			if (TextUtils.isEmpty(result)) {
				showToast(getString(R.string.cannot_connection_server));
			} else {
				try {
					JSONObject json = new JSONObject(result);
					// 读取返回结果
					JSONObject res = json.getJSONObject("RESULT");
					Group data = new Group();
					data.setId(res.getString("id"));
					data.setName(res.getString("name"));
					data.setProfile(JsonUtils.getJSONString(res, "description"));
					String img = JsonUtils.getJSONString(res, "icon");
					if (!TextUtils.isEmpty(img)) {
						String imgURL="http://" + Globals.server() + "/fxspt";
						data.setImg(imgURL + img);
						Log.e("result----", result);
						Log.e("data.getImg", data.getImg());
					}

					showToast(getString(R.string.create_success));
					Intent it = new Intent();
					Bundle bundle = new Bundle();
					bundle.putSerializable("group", data);
					it.putExtras(bundle);
					setResult(RESULT_OK, it);
					finish();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			String iconDir = "";
			try {
				//params:1、groupName	 2、permission	 3、	icon
				//测试
				Log.e(params[0]+params[1]+params[2], "1111");
				// 上传封面得到iconId
				if (!TextUtils.isEmpty(params[2])) {
					try {
						String fileURL = "http://" + Globals.server() + "/fxspt/files/upload";
						String fileJson = HttpUtils.doUploadFile(fileURL, params[2]);
						if (!TextUtils.isEmpty(fileJson)) {
							JSONObject json = new JSONObject(fileJson);
							iconDir = json.getString("id");
						}
					} catch (Exception e) {
						Log.d(TAG, "doUploadFile error:" + e.toString());
					}
				}
				// 请求创建小组
				result = HttpService.createGroup(params[0], params[1], iconDir);
				Log.e("creategruop_result", result);//测试
			} catch (Exception e) {
				Log.e(TAG, String.valueOf(e.getMessage()), e);
			}
			return result;
		}
	}
}
