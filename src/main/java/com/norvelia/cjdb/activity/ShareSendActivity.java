/*
 * Composes and posts a share message with optional images, files, @-mentions and a visibility
 * scope, then hands the created item back to the caller. Button and grid clicks open picker
 * screens through the client controller, and onActivityResult folds their results into the weibo
 * draft, the mention map and the hidden id text. Sending hides the keyboard, stores the message
 * and, when the network is connected, runs DefaultTask. DefaultTask uploads each attachment not
 * yet in uploadIds, posts the message with the collected ids, and turns the JSON reply into a
 * ShareItem set as the activity result. Cancelling the progress dialog cancels the task through
 * cancelTask.
 */
package com.norvelia.cjdb.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.Toast;

import com.norvelia.adapter.FilesAdapter;
import com.norvelia.adapter.ImagesAdapter;
import com.norvelia.base.BaseNotifActivity;
import com.norvelia.bean.Attachment_share;
import com.norvelia.bean.Contact;
import com.norvelia.bean.ShareItem;
import com.norvelia.bean.Weibo;
import com.norvelia.cjdb.Globals;
import com.norvelia.cjdb.R;
import com.norvelia.service.ClientController;
import com.norvelia.service.HttpService;
import com.norvelia.utils.HttpUtils;
import com.norvelia.utils.JsonUtils;
import com.norvelia.utils.NetworkUtils;
import com.norvelia.widget.pageindicator.JazzyViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShareSendActivity extends BaseNotifActivity implements
		View.OnClickListener {
	private Button back_btn, send_comment;
	private Button button_sharing_scope;
	private ImageButton imagebtn_newimage, imagebtn_newfile, imagebtn_attention;
	private GridView gridView_add_image;
	private GridView gridView_add_file;
	ImagesAdapter imagesAdapter;
	FilesAdapter filesAdapter;
	private EditText edit_comment_input;

	/**
	 * Id form of the message passed to the send call; it is recomputed on every send press from
	 * allicontenttemp or the current text.
	 */
	private String allicontent = null;

	private String allicontenttemp = null;
	/**
	 * Maps a local attachment path to the id its upload returned, so a resend after a failed post
	 * reuses finished uploads instead of uploading them again.
	 */
	HashMap<String, String> uploadIds;
	private HashMap<String, String> mentionIds = new HashMap<String, String>();
	private ClientController controller;
	ArrayList<String> listfile = new ArrayList<String>();
	/**
	 * Draft being composed: message, image and file path lists shown by both grids, share range
	 * and visible groups. Every change to its lists here is followed by notifyDataSetChanged on
	 * the matching adapter.
	 */
	private Weibo weibo = new Weibo();
	private String TAG = "CooperationCommentActivity";
	/**
	 * Running send task, or null when none runs; cleared when the task completes and by
	 * cancelTask.
	 */
	private DefaultTask task;
	private ProgressDialog dialog;
	private InputMethodManager imm;
	/**
	 * Window attributes whose soft input mode the back-key handler checks.
	 */
	private WindowManager.LayoutParams params;
	private ImageButton faceBtn;
	FaceFragment fragment_face;
	private JazzyViewPager.TransitionEffect mEffects[] = {
			JazzyViewPager.TransitionEffect.Standard,
			JazzyViewPager.TransitionEffect.Tablet,
			JazzyViewPager.TransitionEffect.CubeIn,
			JazzyViewPager.TransitionEffect.CubeOut,
			JazzyViewPager.TransitionEffect.FlipVertical,
			JazzyViewPager.TransitionEffect.FlipHorizontal,
			JazzyViewPager.TransitionEffect.Stack,
			JazzyViewPager.TransitionEffect.ZoomIn,
			JazzyViewPager.TransitionEffect.ZoomOut,
			JazzyViewPager.TransitionEffect.RotateUp,
			JazzyViewPager.TransitionEffect.RotateDown,
			JazzyViewPager.TransitionEffect.Accordion, };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_send);
		// initViews must run before setListeners and setAdapter, because both use the views it
		// looks up.
		initData();
		initViews();
		setListeners();
		setAdapter();// 附件添加的

	}

	/**
	 * The click handlers treat a position equal to a list's size as the pick-more cell, so that
	 * cell sits just past the last item.
	 */
	private void setAdapter() {
		imagesAdapter = new ImagesAdapter(this, weibo.getImages());
		gridView_add_image.setAdapter(imagesAdapter);
		filesAdapter = new FilesAdapter(this, weibo.getFiles());
		gridView_add_file.setAdapter(filesAdapter);
	}

	private void initData() {
		uploadIds = new HashMap<String, String>();
		controller = ClientController
				.getController(getApplicationContext());

	}

	private void initViews() {
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		params = getWindow().getAttributes();
		back_btn = (Button) findViewById(R.id.back_btn);
		send_comment = (Button) findViewById(R.id.send_comment);
		button_sharing_scope = (Button) findViewById(R.id.button_sharing_scope);
		edit_comment_input = (EditText) findViewById(R.id.edit_comment_input);
		imagebtn_newimage = (ImageButton) findViewById(R.id.imagebtn_newimage);
		imagebtn_newfile = (ImageButton) findViewById(R.id.imagebtn_newfile);
		imagebtn_attention = (ImageButton) findViewById(R.id.imagebtn_attention);
		gridView_add_image = (GridView) findViewById(R.id.gridView_add_image);
		gridView_add_file = (GridView) findViewById(R.id.gridView_add_file);
		faceBtn = (ImageButton) findViewById(R.id.imagebtn_expression);
		fragment_face = (FaceFragment) getSupportFragmentManager()
				.findFragmentById(R.id.fragment_face);
		// The emoji panel starts hidden and is handed the input box that its picks go into.
		fragment_face.getView().setVisibility(View.GONE);
		fragment_face.setMsgEt(edit_comment_input);
	}

	private void setListeners() {
		back_btn.setOnClickListener(this);
		send_comment.setOnClickListener(this);
		button_sharing_scope.setOnClickListener(this);
		imagebtn_newimage.setOnClickListener(this);
		imagebtn_newfile.setOnClickListener(this);
		imagebtn_attention.setOnClickListener(this);
		faceBtn.setOnClickListener(this);
		// 返回键先收起表情面板
		edit_comment_input.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				// Back only closes an open emoji panel and consumes the key, and only while the
				// window's soft input mode is the visible state; otherwise it returns false and
				// default back handling runs.
				boolean consumed = false;
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& params.softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE) {
					if (fragment_face.getView().getVisibility() == View.VISIBLE) {
						fragment_face.getView().setVisibility(View.GONE);
						consumed = true;
					}
				}
				return consumed;
			}
		});
		edit_comment_input.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		gridView_add_image
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// A position equal to the image count is the cell after the last image and
						// opens the multi-image picker with the current list. Any other position
						// opens the viewer with request code 12, whose delete result is handled in
						// onActivityResult.
						if (position == weibo.getImages().size()) {
							ClientController
									.getController(getApplicationContext())
									.goMulSelectImageActivity(
											ShareSendActivity.this,weibo.getImages());
						} else {
							Intent intent = new Intent(
									ShareSendActivity.this,
									ShowImageAndDeleteActivity.class);
							intent.putExtra("data", weibo.getImages());
							intent.putExtra("position", position);
							startActivityForResult(intent, 12);
						}
					}
				});
		gridView_add_file.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// Files follow the same layout: the cell past the last file opens the file picker,
				// and any other cell asks for confirmation before removing that entry.
				if (position == weibo.getFiles().size()) {
					ClientController.getController(getApplicationContext())
							.goMulSelectFileActivity(ShareSendActivity.this,
									weibo.getFiles());
				} else {
					String s = weibo.getFiles().get(position);
					AlertDialog.Builder builder = new AlertDialog.Builder(
							ShareSendActivity.this);
					builder.setTitle("删除对话框");
					builder.setPositiveButton("删除",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// position is captured as final from the click. After the
									// removal the grid is refreshed, and it is hidden once no
									// files remain.
									weibo.getFiles().remove(position);
									filesAdapter.notifyDataSetChanged();
									if(weibo.getFiles().size()==0){
										gridView_add_file.setVisibility(View.GONE);
									}
								}
							});
					builder.create().show();
				}

			}
		});// 添加网格文件时候弹出对话框删除功能

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.send_comment:

			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);// 隐藏软键盘
			String content = edit_comment_input.getText().toString();
			// The id form of the current text is built here so the background task sends the value
			// current at the moment of sending.
			allicontent = TextUtils.isEmpty(allicontenttemp) ? allicontenttemp
					: toIdContent(content);
			// An empty message stops here with a toast and no task starts, but allicontent has
			// already been recomputed above.
			if (TextUtils.isEmpty(content)) {
				showToast(getString(R.string.content_is_null));
				return;
			}
			// The message is stored before the task starts because both doInBackground and
			// onPostExecute read it from weibo.
			weibo.setMessage(content);
			startTask();// 进行网络和后台交互的
			break;
		case R.id.imagebtn_attention:
			// An empty list is passed as the current selection; picked contacts come back in the
			// "selects" extra read in onActivityResult.
			ArrayList<Contact> tempList = new ArrayList<Contact>();
			ClientController.getController(getApplicationContext())
					.goWorkGroupContactSelectActivity(this, null, "0", true,
							tempList);
			break;
		case R.id.imagebtn_expression:
			if (fragment_face.getView().getVisibility() == View.VISIBLE) {
				fragment_face.getView().setVisibility(View.GONE);
			} else {
				// Before the panel is shown, the keyboard is hidden and the UI thread pauses 80
				// ms.
				imm.hideSoftInputFromWindow(
						edit_comment_input.getWindowToken(), 0);
				try {
					Thread.sleep(80);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				fragment_face.getView().setVisibility(View.VISIBLE);
			}
			break;
		case R.id.button_sharing_scope:
			// The current range and groups are passed so the scope screen starts from them.
			ClientController.getController(getApplicationContext())
					.goSharingScopeActivity(this, weibo.getShareRange(),
							weibo.getGroupVisible());
			break;
		case R.id.imagebtn_newimage:
			ClientController.getController(getApplicationContext())
					.goMulSelectImageActivity(this, weibo.getImages());
			break;
		case R.id.imagebtn_newfile:
			ClientController.getController(getApplicationContext())
					.goMulSelectFileActivity(this, weibo.getFiles());
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are dispatched by request code, and super is called after every branch.
		switch (requestCode) {
		case 2:// 返回中间选择可见分组的。
			if (resultCode == RESULT_OK) {
				weibo.setGroupVisible(data
						.getStringArrayListExtra("groupVisible"));
				// A missing shareRange extra falls back to 0.
				weibo.setShareRange(data.getIntExtra("shareRange", 0));
			}
			break;
		case 3:// 添加图片
			if (resultCode == RESULT_OK) {
				// The picker was given the current list and returns the whole selection, so the
				// image list is replaced rather than appended to; the grid is shown only when it
				// has items.
				weibo.getImages().clear();
				weibo.getImages().addAll(
						data.getStringArrayListExtra("files"));
				imagesAdapter.notifyDataSetChanged();
				if (weibo.getImages().size() > 0) {
					gridView_add_image.setVisibility(View.VISIBLE);
					for (int i = 0; i < weibo.getImages().size(); i++) {
						Log.e("filespath", weibo.getImages().get(i));
					}
				}
			}
			break;
		case 4:// @中间结果返回处理
			if (resultCode == RESULT_OK) {
				StringBuilder tempStr = new StringBuilder();
				StringBuilder icontenttemp = new StringBuilder();
				ArrayList<Contact> tempList = (ArrayList<Contact>) data
						.getSerializableExtra("selects");
				// The same picks are walked twice. The first pass builds the visible "@nick " run;
				// the second builds the "@id " run and records each pair in mentionIds. Example:
				// picks x (id 7) and y (id 9) give "@x @y " and "@7 @9 ".
				for (Contact temp : tempList) {
					tempStr.append("@").append(temp.getNickName()).append(" ");
				}
				for (Contact temp : tempList) {
					icontenttemp.append("@").append(temp.getId()).append(" ");
					mentionIds.put("@" + temp.getNickName() + " ",
							"@" + temp.getId() + " ");
				}
				String ori = edit_comment_input.getText().toString();
				// Both texts get their mentions at the cursor's start position.
				int index = edit_comment_input.getSelectionStart();
				StringBuilder stringBuilder = new StringBuilder(ori);
				StringBuilder icontent;
				// The hidden text is seeded from the visible text only when no mention has been
				// inserted yet. After that it is rebuilt from the current visible text.
				if (!TextUtils.isEmpty(allicontenttemp)) {
					icontent = new StringBuilder(toIdContent(ori));
				} else {
					icontent = new StringBuilder(ori);
				}
				// The id run goes in at the length of the id form of the text before the cursor,
				// because earlier mentions there can have a different length as ids. Example: with
				// visible "hi @x " before the cursor and x mapped to id 12345, the prefix becomes
				// "hi @12345 ", so the offset is 10, not 6.
				icontent.insert(toIdContent(ori.substring(0, index)).length(),
						icontenttemp.toString());
				stringBuilder.insert(index, tempStr.toString());
				// allicontenttemp is overwritten only by non-empty text.
				if (!TextUtils.isEmpty(icontent)) {
					allicontenttemp = icontent.toString();
				}
				edit_comment_input.setText(stringBuilder.toString());
				// The cursor moves to just after the inserted nicknames.
				edit_comment_input.setSelection(index
						+ tempStr.toString().length());
			}
			break;
		case 11:// 添加附件
			if (resultCode == RESULT_OK) {
				// Unlike images, returned files are appended to the existing list.
				weibo.getFiles().addAll(
						data.getStringArrayListExtra("files"));
				filesAdapter.notifyDataSetChanged();
				if (weibo.getFiles().size() > 0) {
					gridView_add_file.setVisibility(View.VISIBLE);
					for (int i = 0; i < weibo.getFiles().size(); i++) {
						Log.e("filespath", weibo.getFiles().get(i));
					}
				}
			}
			break;
		case 12:
			// When the viewer reports a deletion with a position other than -1, that image is
			// removed, and the grid is hidden once none remain.
			boolean isdelete = data.getBooleanExtra("isdelete", false);
			if (isdelete) {
				int position = data.getIntExtra("position", -1);
				if (position != -1) {
					weibo.getImages().remove(position);
					imagesAdapter.notifyDataSetChanged();
					if(weibo.getImages().size()==0){
						gridView_add_image.setVisibility(View.GONE);
					}
				}
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void getProgressDialog() {
		// The dialog ignores outside touches but can still be cancelled, and cancelling it cancels
		// the task. It is kept in dialog so onPostExecute can dismiss it.
		dialog = new ProgressDialog(this);
		dialog.setMessage(getResources().getString(R.string.sending));
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				cancelTask();
			}
		});
		dialog.show();
	}

	private String toIdContent(String text) {
		// Every recorded "@nickname " token in the text is swapped for its "@id " token; text with
		// no recorded mention comes back unchanged.
		String result = text;
		for (Map.Entry<String, String> entry : mentionIds.entrySet()) {
			result = result.replace(entry.getKey(), entry.getValue());
		}
		return result;
	}

	private void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}

	private void startTask() {
		// A new task starts only when connected; otherwise only a toast is shown and task is left
		// as it was.
		if (NetworkUtils.isNetworkConnected(this)) {
			task = new DefaultTask();
			task.execute();
		} else {
			showToast(getString(R.string.no_connection));
			return;
		}
	}

	private void cancelTask() {
		if (task != null) {
			// cancel(true) may interrupt the background work, and AsyncTask then skips
			// onPostExecute, so no result is set. Clearing task lets a later send start fresh.
			task.cancel(true);
			task = null;
		}
	}

	/**
	 * Runs the uploads and the post off the UI thread; the progress dialog is shown before the
	 * work and dismissed after it.
	 */
	class DefaultTask extends AsyncTask<String, Integer, String> {

		private static final String TAG = "DefaultTask";

		@Override
		protected void onPreExecute() {
			getProgressDialog();
		}

		@Override
		protected void onPostExecute(String result) {
			// An empty result means no reply came. Text that is not JSON, such as the error text
			// from doInBackground, is shown as is. JSON is read under the RESULT object.
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			task = null;
			if (TextUtils.isEmpty(result)) {
				showToast(getString(R.string.cannot_connection_server));
			} else {
				if (!JsonUtils.isJson(result)) {
					showToast(result);
				} else {
					try {
						Log.e("result_id", result);
						JSONObject jo = new JSONObject(result);
						// getString throws if id or postDate is missing; the catch below only
						// prints the trace, and the activity stays open.
						String id = jo.getJSONObject("RESULT").getString("id");
						String time = jo.getJSONObject("RESULT").getString(
								"postDate");
						if (!TextUtils.isEmpty(id)) {
							String nickname = jo.getJSONObject("RESULT")
									.getJSONObject("poster")
									.getString("nickName");
							ShareItem shareitem = new ShareItem();
							JSONArray attachmentsArray = jo.getJSONObject(
									"RESULT").getJSONArray("attachments");
							if (attachmentsArray != null) {
								// Each attachment's name fills both name and fileName, and its id
								// fills both id and fileId.
								for (int j = 0; j < attachmentsArray.length(); j++) {
									JSONObject tempObj = attachmentsArray
											.getJSONObject(j);
									Attachment_share Attachment_share = new Attachment_share();
									Attachment_share
											.setName(tempObj.getString("name"));
									Attachment_share
											.setId(tempObj.getString("id"));
									Attachment_share.setFileName(tempObj
											.getString("name"));
									Attachment_share.setFileId(tempObj
											.getString("id"));
									shareitem.getAttachments().add(
											Attachment_share);

								}
							}
							shareitem.setComment("评论");
							shareitem.setPublic_text(weibo.getMessage());
							shareitem.setTranspond("转发");
							shareitem.setName(nickname);
							shareitem.setFavor(false);
							shareitem.setId(id);
							shareitem.setCreateTime(time);
							// The new item goes back to the caller as the "shareitem" extra with
							// RESULT_OK, and then the activity finishes.
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putSerializable("shareitem", shareitem);
							intent.putExtras(bundle);

							ShareSendActivity.this.setResult(RESULT_OK,
									intent);
							showToast("成功发表动态");
							finish();
						} else {
							showToast("转发动态失败");
						}
					} catch (Exception e) {

						e.printStackTrace();
					}

				}
			}
		}

		@Override
		protected String doInBackground(String... params) {
			// Images are uploaded before files, so attachIds keeps that order, and a path already
			// in uploadIds reuses its id. Any exception from an upload or from JSON parsing
			// becomes the returned error text, while ids uploaded before it stay in uploadIds for
			// the next try.
			String result;
			try {
				// 判断有没文件
				ArrayList<String> attachIds = new ArrayList<String>();
				String value;
				for (String temp : weibo.getImages()) {
					value = uploadIds.get(temp);
					if (TextUtils.isEmpty(value)) {
						Log.e("看是不是连接问题", value + 1 + "");
						String uploadResult = HttpUtils
								.doUploadFile(
										"http://" + Globals.server() + "/fxspt/files/upload",
										temp);
						String id = new JSONObject(uploadResult)
								.getString("id");
						attachIds.add(id);
						uploadIds.put(temp, id);
					} else {
						attachIds.add(value);
					}
				}
				for (String temp : weibo.getFiles()) {
					value = uploadIds.get(temp);
					if (TextUtils.isEmpty(value)){
						String uploadResult = HttpUtils
								.doUploadFile(
										"http://" + Globals.server() + "/fxspt/files/upload",
										temp);
						String id = new JSONObject(uploadResult)
								.getString("id");
						attachIds.add(id);
						uploadIds.put(temp, id);
					}else{
						attachIds.add(value);
					}
				}
				// The message, range, visible groups, collected attachment ids and mention id text
				// are sent together, with null as the third argument.
				result = HttpService.WorkGroupSendWeibo(weibo.getMessage(),
						weibo.getShareRange(), null,
						weibo.getGroupVisible(), attachIds,
						 allicontent);
			} catch (Exception e) {
				Log.e(TAG, e.getMessage() + "");
				result = getString(R.string.contection_excption)
						+ e.getMessage();
			}
			return result;
		}
	}
}
