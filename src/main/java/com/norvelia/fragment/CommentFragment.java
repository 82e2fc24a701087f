/*
 * Lists the processing comments for one record and lets the user add, edit, copy and delete them,
 * keeping the rows shown in step with each result. setData must run after onCreateView, because it
 * binds to the views found there and stores the Comments object that the click handlers and result
 * code read. New and edited text comes back from HandleActivity through onActivityResult under
 * REQUEST_NEW or REQUEST_EDIT. Deletion makes a network call on a worker thread and reports back
 * through defalutHandler, guarded by a 30-second timeout and the isRequesting flag.
 */
package com.norvelia.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvelia.adapter.CommentAdapter;
import com.norvelia.bean.Comment;
import com.norvelia.bean.Comments;
import com.norvelia.cjdb.R;
import com.norvelia.cjdb.activity.HandleActivity;
import com.norvelia.service.HttpService;
import com.norvelia.utils.CheckSdkVersion;
import com.norvelia.utils.DateUtils;
import com.norvelia.utils.NetworkUtils;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class CommentFragment extends Fragment {
	//intent
	private static final int REQUEST_NEW = 1;
	/**
	 * Request code for editing an existing comment. The row position goes out in the intent and is
	 * read back from the result to find the same list item.
	 */
	private static final int REQUEST_EDIT = 2;

	//result
	private static final int GOTO_EDIT_COMMENT_ACTIVITY = 0;

	//handler
	private static final int MSG_SUCCESS_DELETE_COMMENT = 1;

	//view
	private ListView listView;
	private TextView titleView;
	private TextView emptyView;
	private Button writeBtn;
	/**
	 * Progress dialog shown while a deletion runs. defalutHandler dismisses it and then nulls it.
	 * The Dialog locals in the copy and edit menus shadow this field and never touch it.
	 */
	private ProgressDialog dialog;

	/**处理意见适配器**/
	private CommentAdapter adapter;
	/**
	 * format_date supplies the yyyy-MM-dd HH:mm:ss output pattern used by convertTimeString.
	 */
	private SimpleDateFormat format,format_date;   //时间转换

	private Comments comments;  //处理意见对象
	/**
	 * This is the list setData took from comments.getComments(). Handlers index it by ListView
	 * position, so it must stay in the same order as the rows shown.
	 */
	private List<Comment> list;

	private String otherRecord;
	private boolean isEdit;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_comment, container, false);

		listView = (ListView) view.findViewById(R.id.listView);
		emptyView = (TextView) view.findViewById(R.id.empty_view);
		titleView = (TextView) view.findViewById(R.id.title_view);
		writeBtn = (Button) view.findViewById(R.id.write_btn);

		format = new SimpleDateFormat("yyyy年MM月dd日");
		format_date=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		setListener();

		return view;
	}



	public void setTitle(String title) {
		titleView.setText(title);
	}





	//绑定处理意见数据
	public void setData(Comments comments) {
		this.comments = comments;
		list = comments.getComments();
		isEdit = comments.isEdit();    //获取是否可编辑该处理意见
		Comment other = new Comment();

		//判断是否可以编辑处理意见
		if (!isEdit) {
			writeBtn.setVisibility(View.GONE);
		} else {
			writeBtn.setVisibility(View.VISIBLE);
		}

		//绑定我的处理意见和其他人处理意见标题
		setTitle(comments.getCommentName());

		// The adapter is built even when the list is empty, so a later REQUEST_NEW result can
		// notify it and attach it once the first comment is added.
		adapter = new CommentAdapter(getActivity(), list, isEdit);

		if (list.size() > 0) {
			listView.setAdapter(adapter);
			emptyView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		} else {
			listView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}

	}

	private void setListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// This reads through comments rather than list, so the position must match the row
				// order the adapter shows.
				final Comment data = comments.getComments().get(position);

				if (data.isEdit()) {   //处理意见是否可编辑
					// Only rows flagged editable open the edit/delete menu; taps on other rows do
					// nothing.
					editCommentDialg(position);
				}
			}

		});

		//处理意见的长按事件
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@SuppressLint("NewApi")
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				// Any row, editable or not, offers copy on a long press, and returning true keeps
				// the tap handler from also running.
				copyCommentDialog(position);
				return true;
			}
		});

		//签写文字按钮点击事件
		writeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//跳转到返回处理意见界面
				Intent it = new Intent(getActivity(), HandleActivity.class);
				it.putExtra("instanceGUID", comments.getInstanceGUID());
				it.putExtra("commentGUID", comments.getCommentGUID()); //添加处理意见的GUID
				// The REQUEST_NEW result is handled in onActivityResult, which appends the new
				// comment locally instead of reloading.
				startActivityForResult(it, REQUEST_NEW);
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case REQUEST_NEW:
				if (resultCode == Activity.RESULT_OK) {
					// On RESULT_OK the returned intent must carry the comment and rowGUID extras;
					// a null intent or missing extras would throw here.
					String comment = data.getExtras().getString("comment");
					String rowGUID = data.getExtras().getString("rowGUID");
					SharedPreferences sp = getActivity().getSharedPreferences("config", Context.MODE_PRIVATE);
					// The author shown is the saved user name from the config preferences, or an
					// empty string if none was stored.
					String account = sp.getString("userName", "");
					Comment doComment = new Comment();
					doComment.setCommentContent(comment);
					doComment.setCommentPerson(account);
					doComment.setCommentDate(DateUtils.timeToString3(System.currentTimeMillis()));
					doComment.setRowGUID(rowGUID);
					// The row GUID doubles as the id, because the edit menu and deleteComment send
					// getId() to identify the row.
					doComment.setId(rowGUID);
					// Marking the comment editable lets a tap open the edit/delete menu straight
					// away.
					doComment.setEdit(true);
					list.add(doComment);

					adapter.notifyDataSetChanged();
					// The adapter is set again because setData does not attach it when it first
					// finds the list empty.
					listView.setAdapter(adapter);

					if (list.size() > 0) {
						listView.setAdapter(adapter);
						emptyView.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
					} else {
						listView.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					}
				}
				break;
			case REQUEST_EDIT:
				if (resultCode == Activity.RESULT_OK && resultCode == Activity.RESULT_OK) {
					String comment = data.getExtras().getString("comment");
					// This expects the result to carry back the position that the edit menu put
					// into the request.
					int position = data.getExtras().getInt("position");
					Comment doComment = list.get(position);
					doComment.setCommentContent(comment);
					// The date is reset to now through DateUtils.timeToString3, so an edited
					// comment shows its edit time.
					doComment.setCommentDate(DateUtils.timeToString3(System.currentTimeMillis()));
					adapter.notifyDataSetChanged();
					listView.setAdapter(adapter);
				}
				break;
			default:
				break;
		}
	}




	/**
	 * Parses text in MM dd, yyyy form (two-digit month, space, day, comma, space, year) and
	 * returns it in yyyy-MM-dd HH:mm:ss form with a 00:00:00 time, since the input has no time.
	 * Null or empty input is returned unchanged, and text that does not match the pattern throws
	 * ParseException.
	 */
	private String convertTimeString(String time) throws Exception {
		if (!TextUtils.isEmpty(time)) {
			SimpleDateFormat format = new SimpleDateFormat("MM dd, yyyy", Locale.CHINA);
			time = format_date.format(format.parse(time));
		}
		return time;
	}

	@SuppressLint("NewApi")
	private void copyCommentDialog(final int position) {
		final Dialog dialog = new Dialog(getActivity(), R.style.MyDialogStyle);
		dialog.setContentView(R.layout.del_dialog);


		TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title);
		TextView tv_copy = (TextView) dialog.findViewById(R.id.tv_message);
		tv_title.setText(getString(R.string.options));
		tv_copy.setText(getString(R.string.copy));

		tv_copy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The comment is looked up when Copy is tapped, not when the menu opened.
				final Comment comment = comments.getComments().get(position);
				@SuppressWarnings("deprecation")
				CharSequence advice = comment.getCommentContent();
				// Below API 11 only the older text ClipboardManager exists. From API 11 the
				// ClipData API is used, with a label on the clip.
				if (CheckSdkVersion.getVersion() < 11) {
					android.text.ClipboardManager cmb = (android.text.ClipboardManager) getActivity()
							.getSystemService(Context.CLIPBOARD_SERVICE);
					cmb.setText(advice);
				} else {
					android.content.ClipboardManager cmb = (android.content.ClipboardManager) getActivity()
							.getSystemService(Context.CLIPBOARD_SERVICE);
					ClipData textCd = ClipData.newPlainText("处理意见", advice);
					cmb.setPrimaryClip(textCd);
				}
				showToast("已复制到剪切板");
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * A two-option menu: Edit opens HandleActivity preloaded with the comment's text and its id as
	 * rowGUID, and Delete calls deleteComment.
	 */
	private void editCommentDialg(final int position) {
		final Dialog dialog = new Dialog(getActivity(), R.style.MyDialogStyle);
		dialog.setContentView(R.layout.do_deldialog);

		TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title);
		TextView tv_del = (TextView) dialog.findViewById(R.id.tv_message);
		TextView tv_Edit = (TextView) dialog.findViewById(R.id.tv_message2);
		tv_title.setText(R.string.options);
		tv_Edit.setText(getString(R.string.edit));
		tv_del.setText(getString(R.string.delete));

		tv_Edit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final Comment data = comments.getComments().get(position);
				Intent it = new Intent(getActivity(), HandleActivity.class);
				it.putExtra("instanceGUID", comments.getInstanceGUID());
				// The position is sent along so onActivityResult can find the same list item on
				// return.
				it.putExtra("position", position);
				it.putExtra("commentGUID", comments.getCommentGUID());
				it.putExtra("commentContent", data.getCommentContent());
				it.putExtra("rowGUID", data.getId());
				startActivityForResult(it, REQUEST_EDIT);
				dialog.dismiss();
			}
		});

		tv_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteComment(position);
				dialog.dismiss();
			}

		});

		dialog.show();
	}

	private void showToast(String text) {
		Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
	}



	// 删除意见
	private void deleteComment(final int position) {
		// With a network connection, the request runs on a new thread and posts its outcome to
		// defalutHandler. Without one, code 1000 shows the poor-network toast at once.
		if (NetworkUtils.isNetworkConnected(getActivity())) {
			// Set before the thread starts. The handler and the progress dialog's cancel listener
			// clear it, and the thread posts its result only while it is still true.
			isRequesting = true;
			// After 30 seconds defalutTimeout sends code 1001. If that arrives first, the handler
			// clears isRequesting and the thread's later result is dropped.
			defalutHandler.postDelayed(defalutTimeout,
					30000L);
			getDefalutProgressDialog(getString(R.string.deleteing));
			new Thread() {
				@Override
				public void run() {
					super.run();
					Message msg = new Message();
					// The message starts as failure code 1004, so a null reply or an isSuccess of
					// false ends in the failure toast.
					msg.what = 1004;   //删除失败
					msg.obj = getString(R.string.delete_failure);
					String infor = null;
					try {
						Thread.sleep(1000);
						infor = HttpService.deleteComment_cjdb(list.get(position).getId());
						if (infor != null) {

							JSONObject object = new JSONObject(infor);

							boolean isSuccess = object
									.getBoolean("isSuccess");

							// Only on success does the code change to MSG_SUCCESS_DELETE_COMMENT,
							// with the position in a Bundle for the handler to remove.
							if (isSuccess) {
								Bundle bundle = new Bundle();
								bundle.putInt("position", position);
								msg.setData(bundle);
								msg.what = MSG_SUCCESS_DELETE_COMMENT;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						msg.obj = e;
						// Any exception, including bad JSON or a missing isSuccess key, becomes
						// code 1002 carrying the exception, so the toast can append its message.
						msg.what = 1002;   //连接异常
					}
					// Nothing is posted if the user cancelled the progress dialog or the timeout
					// message was already handled.
					if (isRequesting) {
						defalutHandler.sendMessage(msg);
					}
				}

			}.start();
		} else {
			defalutHandler.sendEmptyMessage(1000);   //网络不可用
		}
	}


	/**
	 * True while a delete is outstanding. Both the worker thread and the handler read it to decide
	 * whether a result is still wanted.
	 */
	private boolean isRequesting = true;
	// handler==================================================================
	private final Handler defalutHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			// dispatchMessage runs a posted Runnable or handleMessage first, then the code below.
			// Overriding it means Runnables posted through this handler also reach this code.
			super.dispatchMessage(msg);
			// The timeout Runnable is posted through this handler, so its own dispatch returns
			// early here. The 1001 message it sends comes back as a separate dispatch.
			if (msg.getCallback() == defalutTimeout) {
				return;
			}
			// Any real message cancels the pending timeout and closes the progress dialog.
			removeCallbacks(defalutTimeout);
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}

			switch (msg.what) {
				case 1001:   //连接超时
					// The timeout toast shows only if no result or cancel ended the request first.
					if (isRequesting) {
						showToast(getString(R.string.connection_timeout));
					}
					break;
				case 1002:
					showToast(getString(R.string.contection_excption)
							+ ((Exception) msg.obj).getMessage());
					break;
				case 1004:
					showToast((String) msg.obj);
					break;
				case 1000:
					showToast(getString(R.string.network_poor));
					break;
				case MSG_SUCCESS_DELETE_COMMENT:   //删除意见成功
					showToast(getString(R.string.delete_success));
					int position = msg.getData().getInt("position");
					// Removes the row at the position captured when the menu was opened.
					list.remove(position);
					adapter.notifyDataSetChanged();

					// When the last comment goes, the list is hidden and the empty view shown.
					if (list.size() == 0) {
						listView.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					}
					break;
			}
			// Every handled message ends the request, so a later result from the worker is not
			// sent.
			isRequesting = false;
		}
	};

	/**
	 * Posted with a 30-second delay in deleteComment; when it runs, it sends code 1001 through the
	 * handler.
	 */
	private final Runnable defalutTimeout = new Runnable() {
		@Override
		public void run() {
			Message msg = new Message();
			msg.what = 1001;
			defalutHandler.sendMessage(msg);
		}
	};

	private void getDefalutProgressDialog(String message) {

		dialog = new ProgressDialog(getActivity());
		dialog.setMessage(message);
		dialog.setCancelable(true);
		// Cancelling stops the timeout and marks the request done, so the worker's reply is
		// dropped. The worker thread itself keeps running to the end of its call.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				defalutHandler.removeCallbacks(defalutTimeout);
				isRequesting = false;
			}

		});
		dialog.show();
	}
}
