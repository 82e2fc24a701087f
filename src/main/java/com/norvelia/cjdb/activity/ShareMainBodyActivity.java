/*
 * Shows one shared post from the Intent extra "data": author, time, text, an optional forwarded
 * quote, up to nine images and six files, then tabbed lists of comments and forwards loaded from
 * the server. onCreate builds the views, fills the header, binds adapters over comlist and
 * comlist2 and starts one background load per list. Each load adds its rows on the main thread,
 * then sends a status code to myHandler, which updates the adapters, the active footer and the tab
 * counts. Favourite toggles and comment deletion report to defalutHandler. Both handlers clear
 * isRequesting, which blocks tab refreshes while it is set.
 */
package com.norvelia.cjdb.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvelia.adapter.CommentAdapter_Share;
import com.norvelia.adapter.ShareListAdapter;
import com.norvelia.base.BaseNotifActivity;
import com.norvelia.bean.Attachment_share;
import com.norvelia.bean.Comment;
import com.norvelia.bean.Contact;
import com.norvelia.bean.DoFile;
import com.norvelia.bean.ShareItem;
import com.norvelia.cjdb.Globals;
import com.norvelia.cjdb.R;
import com.norvelia.service.ClientController;
import com.norvelia.service.HttpService;
import com.norvelia.utils.JsonUtils;
import com.norvelia.utils.NetworkUtils;
import com.norvelia.utils.StringUtil;
import com.norvelia.widget.ListViewDialog;
import com.norvelia.widget.NoScrollListView;
import com.norvelia.widget.ObservableScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One onClick serves the back button, the author avatar, both pairs of tab headers, the comment,
 * forward and favourite actions and the nine image cells. After its switch it also opens any
 * clicked view whose tag is an Attachment_share.
 */
public class ShareMainBodyActivity extends BaseNotifActivity implements
		OnClickListener {

	private ImageView attach_icon001, attach_icon002, attach_icon003,
			attach_icon004, attach_icon005, attach_icon006;

	private TextView attach_name010101, attach_name020202, attach_name030303,
			attach_name040404, attach_name050505;

	private TextView attach_name060606;

	private LinearLayout attach_layout010101, attach_layout020202,
			attach_layout030303, attach_layout040404, attach_layout050505,
			attach_layout060606;

	private Button back_btn;
	private TextView attach_name0101, attach_name0202, attach_name0303,
			attach_name0404;

	private TextView attach_name0505, attach_name0606;

	private LinearLayout attach_layout0101, attach_layout0202,
			attach_layout0303, attach_layout0404, attach_layout0505,
			attach_layout0606;

	private NoScrollListView list_comment, list_transpond;

	private ImageView public_icon;

	private TextView public_name, public_time, public_text, public_fj_text;

	private View loadMoreView;

	private View commentFooter, forwardFooter;

	private TextView foot_more;

	private ProgressBar foot_progress;

	private TextView title_transpond, title_comment;

	private TextView title_transpond2, title_comment2;

	private TextView tv_public_null;
	private TextView item_text_transpond;

	private LinearLayout maintext_transpond, maintext_comment, maintext_collect;

	private LinearLayout layout_transpond, layout_comment, layout_transpond2,
			layout_comment2;

	/**
	 * Comment count from the server's TOTAL_COUNT; deletions and newly added comments also change
	 * it locally, and it feeds the tab titles and the "commentcount" result.
	 */
	private int totalCount = 0;
	private final int ROW_COUNT = 1000;
	/**
	 * start and end mark a window of ROW_COUNT rows: 0..999 at first, and each successful load
	 * moves it on by ROW_COUNT (to 1000..1999). Only start is read back, in the footer check of
	 * message 1003; the requests themselves send just the post id.
	 */
	private int start = 0, end = ROW_COUNT - 1;
	/**
	 * Backing list of commentAdapter, changed on the main thread: cleared by refresh, filled
	 * through runOnUiThread in getData, trimmed after a confirmed delete and prepended to in
	 * onActivityResult.
	 */
	private List<Comment> comlist = new ArrayList<Comment>();
	private CommentAdapter_Share commentAdapter;

	/**
	 * Id of the shown post, sent by getData and getData2 to fetch its comments and forwards.
	 */
	private String currentId;
	/**
	 * Id of the post's author, opened as a contact of type 2 when the avatar is tapped.
	 */
	private String contactId;

	private ClientController controller;

	private LinearLayout linearLayout_01, linearLayout_02, linearLayout_03;

	private View view_h1;

	/**
	 * Starts from data.isFavor() and is written back to data after each toggle and each failed
	 * toggle, so the post object carries the state shown by the icon.
	 */
	private boolean isFavor;

	private int currentPosition;/* 当前position */

	private ListViewDialog dialog;/* Item弹出框 */

	private ImageView icon_comment;/* 用户头像 */

	private LinearLayout layou_comment;

	/**
	 * Forward-list counterparts of totalCount, start, end, comlist and commentAdapter, filled by
	 * getData2; forwards use the same Comment type and adapter class as comments.
	 */
	private int totalCount2 = 0;
	private final int ROW_COUNT2 = 1000;
	private int start2 = 0, end2 = ROW_COUNT2 - 1;
	private List<Comment> comlist2 = new ArrayList<Comment>();
	private CommentAdapter_Share commentAdapter2;

	private ImageView collect;

	private ProgressDialog dialog_pro;

	/**
	 * Set by getData, getData2 and deleteComment, and cleared after any message either handler
	 * processes; refresh and refresh2 return early while it is set. With both initial loads
	 * running, the first reply already clears it.
	 */
	private boolean isRequesting = false;// 是否正在请求..

	/**
	 * The post passed in by the caller; also read on back, for favourite toggles, and when opening
	 * the forward, comment and reply screens.
	 */
	private ShareItem data;

	private ImageView imageView0101, imageView0202, imageView0303,
			imageView0404, imageView0505, imageView0606, imageView0707,
			imageView0808, imageView0909;
	private LinearLayout linearLayout1;

	private RelativeLayout viewOutScroll;
	private ObservableScrollView scrollView1;
	private RelativeLayout relativeLayout1;

	private ImageView attach_01icon, attach_02icon, attach_03icon;

	private ImageView attach_04icon, attach_05icon, attach_06icon;

	private ImageView public_fj_icon;

	private TableLayout item_layou_transpond;

	List<DoFile> doFiles = new ArrayList<DoFile>();
	private ObservableScrollView scrollView;
	private String ClassName;
	private String TAG = "CooperationPublicTextActivity";
	/**
	 * The nine grid cells of the image area, three per row. initData fills them in attachment
	 * order and tags each shown cell with its Attachment_share so that onClick can open it.
	 */
	private ImageView[] imageViews = new ImageView[9];
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	private DisplayImageOptions options;
	/**
	 * True when the comment list was refreshed last, false after refresh2; message 1003 reads it
	 * to decide which footer text is written last.
	 */
	private boolean isComment = true;

	/**
	 * Order matters: initViews finds the footer and image fields that initData writes to, and the
	 * adapters exist before getData and getData2 start because myHandler calls
	 * notifyDataSetChanged on both for every reply.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_main_body);
		initViews();
		initData();
		commentAdapter = new CommentAdapter_Share(this, comlist);
		commentAdapter2 = new CommentAdapter_Share(this, comlist2);
		list_comment.setAdapter(commentAdapter);
		list_transpond.setAdapter(commentAdapter2);
		// Both loads start at once; each sets isRequesting and posts its own 30 second timeout.
		getData();
		getData2();
		setListeners();
		scrollView = (ObservableScrollView) findViewById(R.id.scrollView1);
		// Gives the scroll view its in-scroll and out-of-scroll header views; the scroll listener
		// below does nothing.
		scrollView.setFloatView(findViewById(R.id.viewInScroll),
				findViewById(R.id.viewOutScroll));
		scrollView
				.setOnScrollListener(new ObservableScrollView.OnScrollListener() {

					@Override
					public void onScrollChanged(ObservableScrollView scrollView,
							int l, int t, int oldl, int oldt) {
					}
				});
		IntentFilter filter = new IntentFilter(); // 过滤用来生成不同的filter对象
		// Broadcast actions that reload a list: comments through refresh, forwards through
		// refresh2. onActivityResult sends the forward action itself after request 15.
		filter.addAction("action.comment.refresh");
		filter.addAction("action.forward.refresh");
		registerReceiver(receiver, filter);// 有注册就有注销

	}

	/**
	 * Both checks run, so an intent with neither action does nothing; each reload is still skipped
	 * while isRequesting is set or the network is down.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("action.comment.refresh".equals(intent.getAction())) {
				refresh();
			}
			if ("action.forward.refresh".equals(intent.getAction())) {
				refresh2();
			}

		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);// 正向注册 反向就注销receiver
	}

	/**
	 * Points loadMoreView, foot_more and foot_progress at one list's footer, so later footer
	 * updates in myHandler land on that list; refresh and refresh2 call it before showing the
	 * loading text.
	 */
	private void useFooter(View footer) {
		loadMoreView = footer;
		foot_more = (TextView) footer.findViewById(R.id.listview_foot_more);
		foot_progress = (ProgressBar) footer
				.findViewById(R.id.listview_foot_progress);
	}

	/**
	 * Reloads the comment list from scratch: it clears the rows, shows the loading footer, resets
	 * the row window and starts getData. Nothing happens while a request is outstanding or without
	 * a network.
	 */
	private void refresh() {
		if (isRequesting) {
			return;
		}
		// 请求服务器获取数据...
		if (NetworkUtils.isNetworkConnected(this)) {
			useFooter(commentFooter);
			// 清楚历史数据在重新加载数据...
			comlist.clear();
			commentAdapter.notifyDataSetChanged();
			foot_progress.setVisibility(View.VISIBLE);
			foot_more.setText(R.string.loading);

			// After the reset start is 0 and end is 999; a successful load then moves them to 1000
			// and 1999.
			start = 0;
			end = start + ROW_COUNT - 1;
			getData();
			// Set after the load starts, but the reply is handled on the main thread only after
			// this method returns, so message 1003 already sees the new value.
			isComment = true;
		}
	}

	/**
	 * Same as refresh for the forward list: it switches to forwardFooter, resets start2 and end2,
	 * runs getData2 and marks forwards as the list refreshed last.
	 */
	private void refresh2() {
		if (isRequesting) {
			return;
		}
		// 请求服务器获取数据...
		if (NetworkUtils.isNetworkConnected(this)) {
			useFooter(forwardFooter);
			// 清楚历史数据在重新加载数据...
			comlist2.clear();
			commentAdapter2.notifyDataSetChanged();
			foot_progress.setVisibility(View.VISIBLE);
			foot_more.setText(R.string.loading);

			start2 = 0;
			end2 = start2 + ROW_COUNT2 - 1;
			getData2();
			isComment = false;

		}
	}

	private void refresh3() {
		// 清楚历史数据在重新加载数据...
		comlist.clear();
		commentAdapter.notifyDataSetChanged();
		foot_progress.setVisibility(View.VISIBLE);
		foot_more.setText(R.string.loading);

		start = 0;
		end = start + ROW_COUNT - 1;
		getData();
		isComment = true;

	}

	/**
	 * Fills the header from the ShareItem extra, then lays out its attachments. It writes to
	 * fields found by initViews, so it runs after it; without a "data" extra the first call on
	 * data throws NullPointerException.
	 */
	private void initData() {
		data = (ShareItem) getIntent().getSerializableExtra("data");
		// The comment count arrives as text; when it is the bare label 评论, the comment footer
		// shows all_loaded3 at once instead of the loading spinner.
		if (data.getComment().equals("评论")) {
			foot_progress.setVisibility(View.GONE);
			foot_more.setText(R.string.all_loaded3);
		}

		currentId = data.getId();
		contactId = data.getcId();
		public_name.setText(data.getName());

		public_time.setText(data.getCreateTime());
		public_text.setText(StringUtil.stringSpecial(data.getPublic_text()));

		// The forward count is shown as is when it equals 转发, otherwise behind that prefix: a
		// value of "5" becomes "转发 5". Message 1003 later rewrites both titles from totalCount2.
		if (TextUtils.equals(data.getTranspond(), "转发")) {

			title_transpond.setText(data.getTranspond());
			title_transpond2.setText(data.getTranspond());
		} else {
			title_transpond.setText("转发 " + data.getTranspond());
			title_transpond2.setText("转发 " + data.getTranspond());
		}

		if (TextUtils.equals(data.getComment(), "评论")) {

			title_comment.setText(data.getComment());
			title_comment2.setText(data.getComment());
		} else {
			title_comment.setText("评论 " + data.getComment());
			title_comment2.setText("评论 " + data.getComment());
		}

		if (TextUtils.isEmpty(data.getIconUrl())) {
			public_icon.setImageResource(R.drawable.ic_male);
		}

		isFavor = data.isFavor();
		if (isFavor == true) {
			Drawable drawable = getResources().getDrawable(
					R.drawable.collect_sucess);
			collect.setImageDrawable(drawable);
		} else {
			collect.setImageDrawable(getResources().getDrawable(
					R.drawable.collect));
		}
		ClassName = (String) getIntent().getSerializableExtra("ClassName");
		Log.d(TAG, "ClassName= " + ClassName);
		// A ClassName extra makes the page scroll down to the tabs through runnable after 200 ms;
		// without it the scroll view just takes focus.
		if (ClassName != null) {
			Log.d(TAG, "ClassName2= " + ClassName);
			Handler handler = new Handler();
			handler.postDelayed(runnable, 200);
		} else {
			scrollView1.setFocusable(true);
			scrollView1.setFocusableInTouchMode(true);
			scrollView1.requestFocus();
		}

		// Every file slot, image row and cell starts hidden; the loop below shows only those it
		// fills, so a post with no attachments leaves them all gone.
		attach_layout0101.setVisibility(View.GONE);
		attach_layout0202.setVisibility(View.GONE);
		attach_layout0303.setVisibility(View.GONE);
		attach_layout0404.setVisibility(View.GONE);
		attach_layout0505.setVisibility(View.GONE);
		attach_layout0606.setVisibility(View.GONE);

		linearLayout_01.setVisibility(View.GONE);
		linearLayout_02.setVisibility(View.GONE);
		linearLayout_03.setVisibility(View.GONE);

		imageView0101.setVisibility(View.GONE);
		imageView0202.setVisibility(View.GONE);
		imageView0303.setVisibility(View.GONE);
		imageView0404.setVisibility(View.GONE);
		imageView0505.setVisibility(View.GONE);
		imageView0606.setVisibility(View.GONE);
		imageView0707.setVisibility(View.GONE);
		imageView0808.setVisibility(View.GONE);
		imageView0909.setVisibility(View.GONE);

		attach_layout010101.setVisibility(View.GONE);
		attach_layout020202.setVisibility(View.GONE);
		attach_layout030303.setVisibility(View.GONE);

		attach_layout040404.setVisibility(View.GONE);
		attach_layout050505.setVisibility(View.GONE);
		attach_layout060606.setVisibility(View.GONE);

		// A non-null forwarded text shows the quoted block as "@name：text"; otherwise the block is
		// hidden.
		if (data.getTranspond_text() != null) {
			item_layou_transpond.setVisibility(View.VISIBLE);
			item_text_transpond.setText("@" + data.getTranspond_name() + "："
					+ StringUtil.stringSpecial(data.getTranspond_text()));
		} else {
			item_layou_transpond.setVisibility(View.GONE);
		}

		// imageLen and fileLen count images and files separately, so each kind fills its own slots
		// in order however they are mixed: for file a, image x, file b, x goes to cell 1 and a and
		// b to file slots 1 and 2.
		int imageLen = 0;
		int fileLen = 0;
		for (int i = 0; i < data.getAttachments().size(); i++) {
			Attachment_share attachment = data
					.getAttachments().get(i);
			// The kind is decided from the file name through ShareListAdapter.getFileType and
			// isImage.
			if (ShareListAdapter.isImage(ShareListAdapter.getFileType(attachment
					.getFileName()))) {
				imageLen++;
				// Cells 1, 4 and 7 also reveal their row, so two images show only the first row
				// and five images show the first two rows.
				switch (imageLen) {
				case 1:
					linearLayout_01.setVisibility(View.VISIBLE);
					imageViews[0].setVisibility(View.VISIBLE);
					imageViews[0].setTag(attachment);
					// Images load from the server's download path by attachment id through
					// Universal Image Loader, with the default-picture options built in initViews.
					imageLoader.displayImage("http://" + Globals.server2() + "/fxspt/files/download/"
							+ attachment.getId(),
							imageViews[0], options);
					break;
				case 2:
					imageViews[1].setVisibility(View.VISIBLE);
					imageViews[1].setTag(attachment);
					imageLoader.displayImage("http://" + Globals.server2() + "/fxspt/files/download/"
							+ attachment.getId(),
							imageViews[1], options);
					break;
				case 3:
					imageViews[2].setVisibility(View.VISIBLE);
					imageViews[2].setTag(attachment);
					imageLoader.displayImage("http://" + Globals.server2() + "/fxspt/files/download/"
							+ attachment.getId(),
							imageViews[2], options);
					break;
				case 4:
					linearLayout_02.setVisibility(View.VISIBLE);
					imageViews[3].setVisibility(View.VISIBLE);
					imageViews[3].setTag(attachment);
					imageLoader.displayImage("http://" + Globals.server2() + "/fxspt/files/download/"
							+ attachment.getId(),
							imageViews[3], options);
					break;
				case 5:
					imageViews[4].setVisibility(View.VISIBLE);
					imageViews[4].setTag(attachment);
					imageLoader.displayImage("http://" + Globals.server2() + "/fxspt/files/download/"
							+ attachment.getId(),
							imageViews[4], options);
					break;
				case 6:
					imageViews[5].setVisibility(View.VISIBLE);
					imageViews[5].setTag(attachment);
					imageLoader.displayImage("http://" + Globals.server2() + "/fxspt/files/download/"
							+ attachment.getId(),
							imageViews[5], options);
					break;
				case 7:
					linearLayout_03.setVisibility(View.VISIBLE);
					imageViews[6].setVisibility(View.VISIBLE);
					imageViews[6].setTag(attachment);
					imageLoader.displayImage("http://" + Globals.server2() + "/fxspt/files/download/"
							+ attachment.getId(),
							imageViews[6], options);

					break;
				case 8:
					imageViews[7].setVisibility(View.VISIBLE);
					imageViews[7].setTag(attachment);
					imageLoader.displayImage("http://" + Globals.server2() + "/fxspt/files/download/"
							+ attachment.getId(),
							imageViews[7], options);
					break;
				case 9:
					imageViews[8].setVisibility(View.VISIBLE);
					imageViews[8].setTag(attachment);
					imageLoader.displayImage("http://" + Globals.server2() + "/fxspt/files/download/"
							+ attachment.getId(),
							imageViews[8], options);
					break;

				// Images beyond the ninth are counted but not shown.
				default:
					break;
				}
			} else {
				// Non-image attachments fill the six file slots in order.
				fileLen++;
				System.out.println("总数为：" + fileLen);
				switch (fileLen) {
				case 1:
					attach_layout0101.setVisibility(View.VISIBLE);
					attach_name0101.setText(attachment.getFileName());
					// contains is a substring test on the whole name, checked in this order:
					// "plan.docx" matches .doc, and a name with none of the listed endings gets
					// the unknown icon.
					if (attachment.getFileName().contains(".doc")
							|| attachment.getFileName().contains(".docx")) {
						attach_01icon.setImageResource(R.drawable.doc_96);
					} else if (attachment.getFileName().contains(".ppt")
							|| attachment.getFileName().contains(".pptx")) {
						attach_01icon.setImageResource(R.drawable.ppt_96);
					} else if (attachment.getFileName().contains(".xls")
							|| attachment.getFileName().contains(".xlsx")) {
						attach_01icon.setImageResource(R.drawable.xls_96);
					} else if (attachment.getFileName().contains(".pdf")) {
						attach_01icon.setImageResource(R.drawable.pdf_96);
					} else if (attachment.getFileName().contains(".txt")) {
						attach_01icon.setImageResource(R.drawable.txt_96);
					} else {
						attach_01icon.setImageResource(R.drawable.unknow_96);
					}
					// The slot keeps its attachment as tag; attachClickListener reads it back to
					// open the file details.
					attach_layout0101.setOnClickListener(attachClickListener);
					attach_layout0101.setTag(attachment);
					break;

				case 2:
					attach_layout0202.setVisibility(View.VISIBLE);
					attach_name0202.setText(attachment.getFileName());
					if (attachment.getFileName().contains(".doc")
							|| attachment.getFileName().contains(".docx")) {
						attach_02icon.setImageResource(R.drawable.doc_96);
					} else if (attachment.getFileName().contains(".ppt")
							|| attachment.getFileName().contains(".pptx")) {
						attach_02icon.setImageResource(R.drawable.ppt_96);
					} else if (attachment.getFileName().contains(".xls")
							|| attachment.getFileName().contains(".xlsx")) {
						attach_02icon.setImageResource(R.drawable.xls_96);
					} else if (attachment.getFileName().contains(".pdf")) {
						attach_02icon.setImageResource(R.drawable.pdf_96);
					} else if (attachment.getFileName().contains(".txt")) {
						attach_02icon.setImageResource(R.drawable.txt_96);
					} else {
						attach_02icon.setImageResource(R.drawable.unknow_96);
					}
					attach_layout0202.setOnClickListener(attachClickListener);
					attach_layout0202.setTag(attachment);
					break;
				case 3:
					attach_layout0303.setVisibility(View.VISIBLE);
					attach_name0303.setText(attachment.getFileName());
					if (attachment.getFileName().contains(".doc")
							|| attachment.getFileName().contains(".docx")) {
						attach_03icon.setImageResource(R.drawable.doc_96);
					} else if (attachment.getFileName().contains(".ppt")
							|| attachment.getFileName().contains(".pptx")) {
						attach_03icon.setImageResource(R.drawable.ppt_96);
					} else if (attachment.getFileName().contains(".xls")
							|| attachment.getFileName().contains(".xlsx")) {
						attach_03icon.setImageResource(R.drawable.xls_96);
					} else if (attachment.getFileName().contains(".pdf")) {
						attach_03icon.setImageResource(R.drawable.pdf_96);
					} else if (attachment.getFileName().contains(".txt")) {
						attach_03icon.setImageResource(R.drawable.txt_96);
					} else {
						attach_03icon.setImageResource(R.drawable.unknow_96);
					}
					attach_layout0303.setOnClickListener(attachClickListener);
					attach_layout0303.setTag(attachment);
					break;
				case 4:
					attach_layout0404.setVisibility(View.VISIBLE);
					attach_name0404.setText(attachment.getFileName());
					if (attachment.getFileName().contains(".doc")
							|| attachment.getFileName().contains(".docx")) {
						attach_04icon.setImageResource(R.drawable.doc_96);
					} else if (attachment.getFileName().contains(".ppt")
							|| attachment.getFileName().contains(".pptx")) {
						attach_04icon.setImageResource(R.drawable.ppt_96);
					} else if (attachment.getFileName().contains(".xls")
							|| attachment.getFileName().contains(".xlsx")) {
						attach_04icon.setImageResource(R.drawable.xls_96);
					} else if (attachment.getFileName().contains(".pdf")) {
						attach_04icon.setImageResource(R.drawable.pdf_96);
					} else if (attachment.getFileName().contains(".txt")) {
						attach_04icon.setImageResource(R.drawable.txt_96);
					} else {
						attach_04icon.setImageResource(R.drawable.unknow_96);
					}
					attach_layout0404.setOnClickListener(attachClickListener);
					attach_layout0404.setTag(attachment);

					break;
				case 5:
					attach_layout0505.setVisibility(View.VISIBLE);
					attach_name0505.setText(attachment.getFileName());
					if (attachment.getFileName().contains(".doc")
							|| attachment.getFileName().contains(".docx")) {
						attach_05icon.setImageResource(R.drawable.doc_96);
					} else if (attachment.getFileName().contains(".ppt")
							|| attachment.getFileName().contains(".pptx")) {
						attach_05icon.setImageResource(R.drawable.ppt_96);
					} else if (attachment.getFileName().contains(".xls")
							|| attachment.getFileName().contains(".xlsx")) {
						attach_05icon.setImageResource(R.drawable.xls_96);
					} else if (attachment.getFileName().contains(".pdf")) {
						attach_05icon.setImageResource(R.drawable.pdf_96);
					} else if (attachment.getFileName().contains(".txt")) {
						attach_05icon.setImageResource(R.drawable.txt_96);
					} else {
						attach_05icon.setImageResource(R.drawable.unknow_96);
					}
					attach_layout0505.setOnClickListener(attachClickListener);
					attach_layout0505.setTag(attachment);
					break;
				case 6:
					attach_layout0606.setVisibility(View.VISIBLE);
					attach_name0606.setText(attachment.getFileName());
					if (attachment.getFileName().contains(".doc")
							|| attachment.getFileName().contains(".docx")) {
						attach_06icon.setImageResource(R.drawable.doc_96);
					} else if (attachment.getFileName().contains(".ppt")
							|| attachment.getFileName().contains(".pptx")) {
						attach_06icon.setImageResource(R.drawable.ppt_96);
					} else if (attachment.getFileName().contains(".xls")
							|| attachment.getFileName().contains(".xlsx")) {
						attach_06icon.setImageResource(R.drawable.xls_96);
					} else if (attachment.getFileName().contains(".pdf")) {
						attach_06icon.setImageResource(R.drawable.pdf_96);
					} else if (attachment.getFileName().contains(".txt")) {
						attach_06icon.setImageResource(R.drawable.txt_96);
					} else {
						attach_06icon.setImageResource(R.drawable.unknow_96);
					}
					attach_layout0606.setOnClickListener(attachClickListener);
					attach_layout0606.setTag(attachment);
					break;

				// Files beyond the sixth are not shown.
				default:
					break;
				}
			}

		}

	}

	/**
	 * Finds every view and builds the image options. It also inflates the two list footers and
	 * leaves the shared footer fields on the comment footer, which initData relies on.
	 */
	private void initViews() {
		// Stub, empty-URI and failure images are all ic_default, and loaded images are cached in
		// memory and on disc.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.ic_default)
				.showImageForEmptyUri(R.drawable.ic_default)
				.showImageOnFail(R.drawable.ic_default).cacheInMemory()
				.cacheOnDisc().build();

		back_btn = (Button) findViewById(R.id.back_btn);
		list_comment = (NoScrollListView) findViewById(R.id.list_comment);
		list_transpond = (NoScrollListView) findViewById(R.id.list_transpond);

		// 初始化加载更多View
		loadMoreView = getLayoutInflater().inflate(R.layout.listview_comment,
				null);
		loadMoreView.setClickable(false);
		loadMoreView.setEnabled(false);
		foot_more = (TextView) loadMoreView
				.findViewById(R.id.listview_foot_more);
		foot_progress = (ProgressBar) loadMoreView
				.findViewById(R.id.listview_foot_progress);
		// Each list has its own footer; loadMoreView, foot_more and foot_progress point at the
		// footer of the list refreshed last.
		commentFooter = loadMoreView;
		// The forward list gets its own footer from the same layout; useFooter moves the shared
		// fields to it when forwards refresh.
		forwardFooter = getLayoutInflater().inflate(R.layout.listview_comment,
				null);
		forwardFooter.setClickable(false);
		forwardFooter.setEnabled(false);
		list_comment.addFooterView(commentFooter);
		list_transpond.addFooterView(forwardFooter);

		maintext_comment = (LinearLayout) findViewById(R.id.maintext_comment);
		maintext_transpond = (LinearLayout) findViewById(R.id.maintext_transpond);
		maintext_collect = (LinearLayout) findViewById(R.id.maintext_collect);

		layout_comment = (LinearLayout) findViewById(R.id.layout_comment);
		layout_transpond = (LinearLayout) findViewById(R.id.layout_transpond);

		layout_comment2 = (LinearLayout) findViewById(R.id.layout_comment2);
		layout_transpond2 = (LinearLayout) findViewById(R.id.layout_transpond2);

		linearLayout1 = (LinearLayout) findViewById(R.id.linearLayout1);
		viewOutScroll = (RelativeLayout) findViewById(R.id.viewInScroll);
		scrollView1 = (ObservableScrollView) findViewById(R.id.scrollView1);
		relativeLayout1 = (RelativeLayout) findViewById(R.id.relativeLayout1);

		public_icon = (ImageView) findViewById(R.id.public_icon);

		attach_01icon = (ImageView) findViewById(R.id.attach_icon0101);
		attach_02icon = (ImageView) findViewById(R.id.attach_icon0202);
		attach_03icon = (ImageView) findViewById(R.id.attach_icon0303);

		attach_name0101 = (TextView) findViewById(R.id.attach_name0101);
		attach_name0202 = (TextView) findViewById(R.id.attach_name0202);
		attach_name0303 = (TextView) findViewById(R.id.attach_name0303);

		attach_layout0101 = (LinearLayout) findViewById(R.id.attach_layout0101);
		attach_layout0202 = (LinearLayout) findViewById(R.id.attach_layout0202);
		attach_layout0303 = (LinearLayout) findViewById(R.id.attach_layout0303);

		linearLayout_01 = (LinearLayout) findViewById(R.id.linearlayout_01);
		linearLayout_02 = (LinearLayout) findViewById(R.id.linearlayout_02);
		linearLayout_03 = (LinearLayout) findViewById(R.id.linearlayout_03);

		public_name = (TextView) findViewById(R.id.public_name);
		public_time = (TextView) findViewById(R.id.public_time);
		public_text = (TextView) findViewById(R.id.public_text);
		title_transpond = (TextView) findViewById(R.id.title_transpond);
		title_transpond2 = (TextView) findViewById(R.id.title_transpond2);
		title_comment = (TextView) findViewById(R.id.title_comment);
		title_comment2 = (TextView) findViewById(R.id.title_comment2);
		tv_public_null = (TextView) findViewById(R.id.tv_public_null);

		view_h1 = findViewById(R.id.view_h1);

		// The array holds the grid cells used by initData and setListeners; imageView0101 to
		// imageView0909 are separate views that initData only hides.
		imageViews[0] = (ImageView) findViewById(R.id.imageView1);
		imageViews[1] = (ImageView) findViewById(R.id.imageView2);
		imageViews[2] = (ImageView) findViewById(R.id.imageView3);
		imageViews[3] = (ImageView) findViewById(R.id.imageView4);
		imageViews[4] = (ImageView) findViewById(R.id.imageView5);
		imageViews[5] = (ImageView) findViewById(R.id.imageView6);
		imageViews[6] = (ImageView) findViewById(R.id.imageView7);
		imageViews[7] = (ImageView) findViewById(R.id.imageView8);
		imageViews[8] = (ImageView) findViewById(R.id.imageView9);

		attach_04icon = (ImageView) findViewById(R.id.attach_icon0404);
		attach_05icon = (ImageView) findViewById(R.id.attach_icon0505);
		attach_06icon = (ImageView) findViewById(R.id.attach_icon0606);

		attach_name0404 = (TextView) findViewById(R.id.attach_name0404);
		attach_name0505 = (TextView) findViewById(R.id.attach_name0505);
		attach_name0606 = (TextView) findViewById(R.id.attach_name_fj6);

		attach_layout0404 = (LinearLayout) findViewById(R.id.attach_layout0404);
		attach_layout0505 = (LinearLayout) findViewById(R.id.attach_layout0505);
		attach_layout0606 = (LinearLayout) findViewById(R.id.attach_layout0606);

		collect = (ImageView) findViewById(R.id.collect);
		item_layou_transpond = (TableLayout) findViewById(R.id.item_layou_transpond);
		item_text_transpond = (TextView) findViewById(R.id.item_text_transpond);

		attach_layout010101 = (LinearLayout) findViewById(R.id.attach_layout010101);
		attach_layout020202 = (LinearLayout) findViewById(R.id.attach_layout020202);
		attach_layout030303 = (LinearLayout) findViewById(R.id.attach_layout030303);

		attach_layout040404 = (LinearLayout) findViewById(R.id.attach_layout040404);
		attach_layout050505 = (LinearLayout) findViewById(R.id.attach_layout050505);

		attach_layout060606 = (LinearLayout) findViewById(R.id.attach_layout060606);

		attach_icon001 = (ImageView) findViewById(R.id.attach_icon010101);
		attach_icon002 = (ImageView) findViewById(R.id.attach_icon020202);
		attach_icon003 = (ImageView) findViewById(R.id.attach_icon030303);
		attach_icon004 = (ImageView) findViewById(R.id.attach_icon040404);
		attach_icon005 = (ImageView) findViewById(R.id.attach_icon050505);
		attach_icon006 = (ImageView) findViewById(R.id.attach_icon060606);

		attach_name010101 = (TextView) findViewById(R.id.attach_name010101);
		attach_name020202 = (TextView) findViewById(R.id.attach_name020202);
		attach_name030303 = (TextView) findViewById(R.id.attach_name030303);
		attach_name040404 = (TextView) findViewById(R.id.attach_name040404);
		attach_name050505 = (TextView) findViewById(R.id.attach_name050505);

		attach_name060606 = (TextView) findViewById(R.id.attach_name060606);

		attach_icon001 = (ImageView) findViewById(R.id.attach_icon010101);
		attach_icon002 = (ImageView) findViewById(R.id.attach_icon020202);
		attach_icon003 = (ImageView) findViewById(R.id.attach_icon030303);
		attach_icon004 = (ImageView) findViewById(R.id.attach_icon040404);
		attach_icon005 = (ImageView) findViewById(R.id.attach_icon050505);
		attach_icon006 = (ImageView) findViewById(R.id.attach_icon060606);

		imageView0101 = (ImageView) findViewById(R.id.imageView0101);
		imageView0202 = (ImageView) findViewById(R.id.imageView0202);
		imageView0303 = (ImageView) findViewById(R.id.imageView0303);
		imageView0404 = (ImageView) findViewById(R.id.imageView0404);
		imageView0505 = (ImageView) findViewById(R.id.imageView0505);
		imageView0606 = (ImageView) findViewById(R.id.imageView0606);
		imageView0707 = (ImageView) findViewById(R.id.imageView0707);
		imageView0808 = (ImageView) findViewById(R.id.imageView0808);
		imageView0909 = (ImageView) findViewById(R.id.imageView0909);
	}

	/**
	 * Wires the activity's onClick to the buttons, tabs, avatar and image cells, and sets the row
	 * handlers of both lists.
	 */
	private void setListeners() {

		back_btn.setOnClickListener(this);

		maintext_comment.setOnClickListener(this);
		maintext_transpond.setOnClickListener(this);
		maintext_collect.setOnClickListener(this);

		layout_comment.setOnClickListener(this);
		layout_transpond.setOnClickListener(this);
		layout_comment2.setOnClickListener(this);
		layout_transpond2.setOnClickListener(this);

		public_icon.setOnClickListener(this);

		// All nine cells get onClick even while hidden; only those tagged by initData open
		// anything.
		for (int i = 0; i < imageViews.length; i++) {
			imageViews[i].setOnClickListener(this);
		}

		// Returns false, so the long press is not consumed.
		list_comment.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {

				List<String> title = new ArrayList<String>();

				return false;
			}
		});

		// A tap on a comment row does not act by itself; it installs handlers on that row's avatar
		// and body, which respond to later taps on them. The handlers capture postion and read
		// comlist at that index when tapped.
		list_comment.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					final int postion, long id) {

				// Positions at or past comlist.size(), such as the footer row, are ignored.
				if (postion >= 0 && postion < comlist.size()) {
					currentPosition = postion;

					// The row index must also be below totalCount, the server count adjusted by
					// local adds and deletes.
					if (totalCount > currentPosition) {
						icon_comment = (ImageView) view
								.findViewById(R.id.icon_comment);
						layou_comment = (LinearLayout) view
								.findViewById(R.id.layou_comment);

						// Opens the commenter's contact page, only when the row has a user id
						// taken from the poster's oid.
						icon_comment.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Contact contact = new Contact();
								contact.setId(comlist.get(postion).getUserId());
								contact.setType(2);
								if (contact.getId() != null) {
									ClientController
											.getController(
													ShareMainBodyActivity.this)
											.goContactDetailActivity(
													ShareMainBodyActivity.this,
													contact);
								}
							}
						});

						// Shows a menu with reply and, for the user's own comment, delete.
						layou_comment.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View arg0) {
								// The logged-in account name is read from the "config"
								// preferences, "" when absent, and compared with the comment's
								// username.
								SharedPreferences mySharedPreferences = getSharedPreferences(
										"config", Context.MODE_PRIVATE);
								String userNAME = mySharedPreferences.getString(
										"account", "");
								String user_name_comment = comlist
										.get(postion).getUser_name_comment();

								List<String> list = new ArrayList<String>();
								list.add(getResources().getString(
										R.string.reply_commment));
								if (user_name_comment.equals(userNAME)) {
									list.add(getResources().getString(
											R.string.delete_commment));
								}
								dialog = new ListViewDialog(
										ShareMainBodyActivity.this, list);

								dialog.setOnClickListener(new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// which is the menu index: 0 is reply, and 1 is delete,
										// which exists only when that entry was added.
										switch (which) {
										/* 跳转到评论界面 */
										case 0:
											// The reply screen gets a Comment with only the
											// commenter's nickname set, plus the post; nothing
											// opens when the nickname is null.
											Comment comment = new Comment();
											String nameComment = comlist.get(
													postion).getName_comment();
											comment.setName_comment(nameComment);
											if (nameComment != null) {
												ClientController
														.getController(
																ShareMainBodyActivity.this)
														.goRelpyShareCommentActivity(
																ShareMainBodyActivity.this,
																comment, data);
											}
											break;
										/* 删除该评论 */
										case 1:

											// Deletion runs on a thread; the row leaves comlist
											// only when the server confirms, in defalutHandler.
											deleteComment(postion);
											dialog.dismiss();
											break;
										default:
											break;
										}
										dialog.dismiss();
									}
								});
								dialog.show();
							}
						});
					}
				}
			}
		});

		// Forward rows work like comment rows: a tap installs an avatar handler that opens the
		// forwarder's contact from comlist2.
		list_transpond.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					final int position, long id) {
				ImageView icon_comment = (ImageView) view.findViewById(R.id.icon_comment);
				icon_comment.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Contact contact = new Contact();
						contact.setId(comlist2.get(position).getUserId());
						contact.setType(2);
						if (contact.getId() != null) {
							ClientController.getController(
									ShareMainBodyActivity.this)
									.goContactDetailActivity(
											ShareMainBodyActivity.this, contact);
						}
					}
				});
			}
		});
	}

	/**
	 * Scrolls past linearLayout1 and view_h1 so the tab area comes to the top. getHeight returns 0
	 * until the views are laid out, so initData posts this with a delay rather than running it at
	 * once.
	 */
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			scrollView.scrollTo(0, linearLayout1.getHeight()
					+ view_h1.getHeight());
		}
	};

	/**
	 * Because this overrides dispatchMessage rather than handleMessage, posted Runnables such as
	 * timeout pass through it too. They are only run and return early, so the 1001 that timeout
	 * sends still finds the flag set.
	 */
	private final Handler myHandler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			if (msg.getCallback() != null) {
				return;
			}
			// removeCallbacks drops every pending timeout post, including one set by the other
			// list's load, so once any reply arrives neither load can time out.
			removeCallbacks(timeout);// 取消超时管理

			switch (msg.what) {
			// Code 1000 leaves the footer visible with rerefresh and toasts no_connection.
			case 1000: {
				commentAdapter.notifyDataSetChanged();
				commentAdapter2.notifyDataSetChanged();

				loadMoreView.setVisibility(View.VISIBLE);
				foot_progress.setVisibility(View.GONE);
				foot_more.setText(R.string.rerefresh);

				showToast(getString(R.string.no_connection));
				break;
			}
			// Code 1001 comes from timeout 30 s after a load began; the toast appears only while
			// the flag is still set.
			case 1001: {
				commentAdapter.notifyDataSetChanged();
				commentAdapter2.notifyDataSetChanged();

				foot_progress.setVisibility(View.GONE);
				foot_more.setText(R.string.rerefresh);

				if (isRequesting) {
					showToast(getString(R.string.connection_timeout));
				}
				break;
			}
			// Code 1002 carries the exception from a failed request or parse, and its message is
			// appended to the toast.
			case 1002: {
				commentAdapter.notifyDataSetChanged();
				commentAdapter2.notifyDataSetChanged();
				foot_progress.setVisibility(View.GONE);
				foot_more.setText(R.string.rerefresh);

				showToast(getString(R.string.contection_excption)
						+ ((Exception) msg.obj).getMessage());
				break;
			}
			case 1003:// 数据加载成功
			{
				// Footer check against the window already moved on by the load: for 12 comments
				// start is 1000, 12 <= 1000, so the spinner hides and all_loaded2 shows; 0
				// comments show all_loaded3; only more than 1000 keeps the loading text.
				commentAdapter.notifyDataSetChanged();
				commentAdapter2.notifyDataSetChanged();

				// 数据小于预计加载的数据 （已经没数据了）
				// 数据大于预计加载的数据 （可能还会更多数据）
				if (totalCount <= start) {
					foot_progress.setVisibility(View.GONE);
					if (totalCount == 0) {
						foot_more.setText(R.string.all_loaded3);
					} else {
						foot_more.setText(R.string.all_loaded2);
					}
				} else {
					foot_progress.setVisibility(View.VISIBLE);
					foot_more.setText(R.string.loading);
				}
				// foot_more is the footer of the list refreshed last. When forwards are the active
				// tab, this branch writes after the comment branch and its text replaces it.
				if (!isComment) {
					if (totalCount2 <= start2) {
						foot_progress.setVisibility(View.GONE);
						if (totalCount2 == 0) {
							foot_more.setText(R.string.all_loaded4);
						} else {
							foot_more.setText(R.string.all_loaded2);
						}
					} else {
						foot_progress.setVisibility(View.VISIBLE);
						foot_more.setText(R.string.loading);
					}
				}
				// Both tab titles are rebuilt from the counts on every success: 7 forwards give
				// "转发 7", none gives the bare word.
				if (totalCount2 > 0) {
					title_transpond.setText("转发 " + totalCount2);
					title_transpond2.setText("转发 " + totalCount2);
				} else {
					title_transpond.setText("转发");
					title_transpond2.setText("转发");
				}
				if (totalCount > 0) {
					title_comment.setText("评论 " + totalCount);
					title_comment2.setText("评论 " + totalCount);
				} else {

					title_comment.setText("评论");
					title_comment2.setText("评论");
				}
				break;
			}
			// Code 1004 means the request returned null, or whatever text the sender placed in
			// obj; obj is toasted when present.
			case 1004: {

				commentAdapter.notifyDataSetChanged();
				commentAdapter2.notifyDataSetChanged();
				foot_progress.setVisibility(View.GONE);
				foot_more.setText(R.string.rerefresh);

				if (msg.obj != null) {
					showToast((String) msg.obj);
				}
				break;
			}
			}

			// Any reply or timeout handled here clears the request flag.
			isRequesting = false;
		}
	};

	/**
	 * Posted by getData and getData2 30 s ahead; if it runs, myHandler handles a 1001.
	 */
	private final Runnable timeout = new Runnable() {

		@Override
		public void run() {
			Message msg = new Message();
			msg.what = 1001;
			myHandler.sendMessage(msg);
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Back hands totalCount and the post time to the caller before closing, the same as the
		// hardware back key.
		case R.id.back_btn:
			Intent intent = new Intent();
			intent.putExtra("commentcount", totalCount);
			intent.putExtra("createtime", data.getCreateTime());
			setResult(RESULT_OK, intent);
			finish();
			break;
		// Opens the author's contact page with contactId and type 2.
		case R.id.public_icon:
			Contact contact = new Contact();
			contact.setId(contactId.toString());
			contact.setType(2);
			ClientController.getController(this).goContactDetailActivity(this,
					contact);
			break;
		// Switches to forwards: both title sets are recoloured, the comment list hides, this tab
		// gets the highlight background and the forward list reloads.
		case R.id.layout_transpond:
			title_comment.setTextColor(getResources().getColor(
					R.color.grey_black));
			title_transpond.setTextColor(getResources().getColor(
					R.color.black_grey));
			title_comment2.setTextColor(getResources().getColor(
					R.color.grey_black));
			title_transpond2.setTextColor(getResources().getColor(
					R.color.black_grey));
			list_comment.setVisibility(View.GONE);
			list_transpond.setVisibility(View.VISIBLE);
			layout_comment.setBackgroundDrawable(null);
			layout_transpond.setBackgroundResource(R.drawable.comment_title_item);
			refresh2();
			break;
		case R.id.layout_comment:
			title_transpond.setTextColor(getResources().getColor(
					R.color.grey_black));
			title_comment.setTextColor(getResources().getColor(
					R.color.black_grey));
			title_transpond2.setTextColor(getResources().getColor(
					R.color.grey_black));
			title_comment2.setTextColor(getResources().getColor(
					R.color.black_grey));
			list_transpond.setVisibility(View.GONE);
			list_comment.setVisibility(View.VISIBLE);
			layout_transpond.setBackgroundDrawable(null);
			layout_comment.setBackgroundResource(R.drawable.comment_title_item);
			refresh();
			break;

		// Same as layout_transpond, but the backgrounds change on the second header pair; the
		// first pair's backgrounds stay as they were.
		case R.id.layout_transpond2:
			title_comment.setTextColor(getResources().getColor(
					R.color.grey_black));
			title_transpond.setTextColor(getResources().getColor(
					R.color.black_grey));
			title_comment2.setTextColor(getResources().getColor(
					R.color.grey_black));
			title_transpond2.setTextColor(getResources().getColor(
					R.color.black_grey));
			list_comment.setVisibility(View.GONE);
			list_transpond.setVisibility(View.VISIBLE);
			layout_comment2.setBackgroundDrawable(null);
			layout_transpond2
					.setBackgroundResource(R.drawable.comment_title_item);
			refresh2();
			break;
		case R.id.layout_comment2:
			title_transpond.setTextColor(getResources().getColor(
					R.color.grey_black));
			title_comment.setTextColor(getResources().getColor(
					R.color.black_grey));
			title_transpond2.setTextColor(getResources().getColor(
					R.color.grey_black));
			title_comment2.setTextColor(getResources().getColor(
					R.color.black_grey));
			list_transpond.setVisibility(View.GONE);
			list_comment.setVisibility(View.VISIBLE);
			layout_transpond2.setBackgroundDrawable(null);
			layout_comment2.setBackgroundResource(R.drawable.comment_title_item);
			refresh();
			break;
		// The forward and comment actions open their screens through ClientController, passing the
		// post.
		case R.id.maintext_transpond:

			ClientController.getController(getApplicationContext())
					.goCooperationTranspondActivity(this, data);

			break;

		case R.id.maintext_comment:

			ClientController.getController(getApplicationContext())
					.goShareCommentActivity(this, data);

			break;

		case R.id.maintext_collect:

			// The icon and isFavor switch immediately, before the server answers. The reply
			// decides which toast defalutHandler shows, and a failure restores the state in arg1.
			if (isFavor == true) {
				collect.setImageDrawable(getResources().getDrawable(
						R.drawable.collect));
				isFavor = false;
				// The id is read here on the main thread, before the thread starts.
				final String microblogId = data.getId();
				new Thread() {

					@Override
					public void run() {
						super.run();
						// The message starts as a failure with arg1 1, so a null reply, a code
						// other than 1 or an exception all restore the favourite state.
						Message msg = new Message();
						msg.what = 1005;
						msg.obj = getString(R.string.collect_cancel_failure);
						msg.arg1 = 1;
						try {
							// Called with 0 here and 1 when adding; the reply is read as
							// {"RESULT":{"MSG_CODE":..}}, and MSG_CODE 1 counts as success.
							String result = HttpService.sendFavor(microblogId,
									0);
							if (result != null) {
								JSONObject resObj = new JSONObject(result)
										.getJSONObject("RESULT");
								int MSG_CODE = JsonUtils.getJSONInt(resObj,
										"MSG_CODE");
								JsonUtils.getJSONString(
										resObj, "MSG_INFO");
								if (MSG_CODE == 1) {
									msg.what = 1007;

								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							msg.obj = getString(R.string.collect_cancel_failure);
							msg.what = 1005;
						}
						defalutHandler.sendMessage(msg);
					}
				}.start();

				Log.d(TAG, "取消了收藏：" + data);
			} else {
				Drawable drawable = getResources().getDrawable(
						R.drawable.collect_sucess);
				collect.setImageDrawable(drawable);
				isFavor = true;
				final String microblogId = data.getId();
				new Thread() {

					@Override
					public void run() {
						super.run();
						// arg1 stays 0 here, so a failure sets isFavor back to false.
						Message msg = new Message();
						msg.what = 1005;
						msg.obj = getString(R.string.collect_failure);
						try {
							String result = HttpService.sendFavor(microblogId,
									1);
							if (result != null) {
								JSONObject resObj = new JSONObject(result)
										.getJSONObject("RESULT");
								int MSG_CODE = JsonUtils.getJSONInt(resObj,
										"MSG_CODE");
								JsonUtils.getJSONString(
										resObj, "MSG_INFO");
								if (MSG_CODE == 1) {
									msg.what = 1006;

								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							msg.obj = getString(R.string.collect_failure);
							msg.what = 1005;
						}
						defalutHandler.sendMessage(msg);
					}
				}.start();

				Log.d(TAG, "点击了收藏：" + data);
			}

			// The post object takes the new state at once, before the server answers.
			data.setFavor(isFavor);
			break;
		default:
			break;
		}
		// Runs after the switch for every click; only views tagged with an Attachment_share, the
		// filled image cells, open the image viewer.
		Attachment_share data = (Attachment_share) v.getTag();
		if (data != null) {
			Intent intent2 = new Intent(this, ShowImageAndSaveActivity.class);
			Bundle bundle = new Bundle();
			intent2.putExtra("isAttachment", true);// data是附件！
			bundle.putSerializable("data", data);
			intent2.putExtras(bundle);
			startActivity(intent2);
		}

	}

	private void toastInfo(String text) {
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}

	/**
	 * The first press of back returns totalCount and the post time like back_btn; the event still
	 * goes on to super afterwards.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0/* 忽略掉长按事件 */) {
			Intent intent = new Intent();
			intent.putExtra("commentcount", totalCount);
			intent.putExtra("createtime", data.getCreateTime());
			setResult(RESULT_OK, intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void showToast(String str) {
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Opens the file details for a file slot, passing the tagged Attachment_share and its file id
	 * as "id".
	 */
	private OnClickListener attachClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Attachment_share data = (Attachment_share) v.getTag();
			Log.d(ShareMainBodyActivity.this.TAG, "附件：" + data);
			Intent intent = new Intent(ShareMainBodyActivity.this,
					FileDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("Attachment_share", data);
			intent.putExtra("id", data.getFileId());
			intent.putExtras(bundle);
			ShareMainBodyActivity.this.startActivity(intent);
		}
	};

	/**
	 * Loads the comment list on a new thread, only with a network. It sets isRequesting and posts
	 * the 30 s timeout before starting; without a network nothing happens and the flag keeps its
	 * value.
	 */
	private void getData() {
		if (NetworkUtils.isNetworkConnected(this)) {
			isRequesting = true;
			myHandler.postDelayed(timeout, 30 * 1000);
			{
				new Thread() {
					@Override
					public void run() {
						super.run();
						Message msg = new Message();
						// Defaults to 1004 with cannot_connection_server, which stays when the
						// request returns null.
						msg.what = 1004;
						msg.obj = getString(R.string.cannot_connection_server);
						final List<Comment> loaded = new ArrayList<Comment>();
						try {
							Thread.sleep(1000);
							String result = HttpService
									.getCommentList(String.valueOf(currentId));
							if (result != null) {
								Log.d(TAG, result);
								JSONObject obj = new JSONObject(result);
								// totalCount is written from this thread; the main thread reads it
								// when message 1003 is handled.
								totalCount = obj.getInt("TOTAL_COUNT");

								JSONArray resArray = obj.getJSONArray("RESULT");
								// Each RESULT entry becomes a Comment from poster.nickName,
								// poster.username and poster.oid, plus the entry's id, createTime
								// and content.
								for (int i = 0; i < resArray.length(); i++) {
									JSONObject resObj = resArray
											.getJSONObject(i);
									Comment data = new Comment();
									JsonUtils.getJSONString(
											resObj, "icon");
									JSONObject posterObj = resObj
											.getJSONObject("poster");
									data.setName_comment(posterObj
											.getString("nickName"));
									data.setUser_name_comment(posterObj
											.getString("username"));
									data.setUserId(JsonUtils.getJSONString(posterObj,
											"oid"));
									data.setId_comment(resObj.getString("id"));
									data.setTime_comment(resObj
											.getString("createTime"));
									data.setText_comment(resObj
											.getString("content"));
									loaded.add(data);
									Log.d(TAG, "Comlist= " + loaded.size());
								}
								// The window moves only when a reply is parsed: 0..999 becomes
								// 1000..1999.
								start = end + 1;
								end = end + ROW_COUNT;
								msg.what = 1003;
							}
						} catch (Exception e) {
							e.printStackTrace();
							msg.obj = e;
							msg.what = 1002;
						}
						// the rows join the adapter's list on the main thread, before the reply
						runOnUiThread(new Runnable() {
							public void run() {
								comlist.addAll(loaded);
							}
						});
						myHandler.sendMessage(msg);

					}
				}.start();

			}
		}
	}

	/**
	 * Mirror of getData for forwards: it calls getForwardsList and fills totalCount2, comlist2 and
	 * the second window.
	 */
	private void getData2() {
		if (NetworkUtils.isNetworkConnected(this)) {
			isRequesting = true;
			myHandler.postDelayed(timeout, 30 * 1000);
			{
				new Thread() {
					@Override
					public void run() {
						super.run();
						Message msg = new Message();
						msg.what = 1004;
						msg.obj = getString(R.string.cannot_connection_server);
						final List<Comment> loaded = new ArrayList<Comment>();
						try {
							Thread.sleep(1000);
							String result2 = HttpService
									.getForwardsList(String.valueOf(currentId));
							if (result2 != null) {
								Log.d(TAG, result2);
								JSONObject obj = new JSONObject(result2);
								totalCount2 = obj.getInt("TOTAL_COUNT");

								JSONArray resArray = obj.getJSONArray("RESULT");
								for (int i = 0; i < resArray.length(); i++) {
									JSONObject resObj = resArray
											.getJSONObject(i);
									Comment data = new Comment();
									JsonUtils.getJSONString(
											resObj, "icon");
									JSONObject posterObj = resObj
											.getJSONObject("poster");
									data.setName_comment(posterObj
											.getString("nickName"));
									data.setUser_name_comment(posterObj
											.getString("username"));
									data.setUserId(JsonUtils.getJSONString(posterObj,
											"oid"));
									data.setId_comment(resObj.getString("id"));
									// Forwards carry their time in postDate instead of createTime.
									data.setTime_comment(resObj
											.getString("postDate"));
									data.setText_comment(resObj
											.getString("content"));
									loaded.add(data);
									Log.d(TAG, "Comlist2= " + loaded.size());
								}
								start2 = end2 + 1;
								end2 = end2 + ROW_COUNT2;
								msg.what = 1003;
							}
						} catch (Exception e) {
							e.printStackTrace();
							msg.obj = e;
							msg.what = 1002;
						}
						// the rows join the adapter's list on the main thread, before the reply
						runOnUiThread(new Runnable() {
							public void run() {
								comlist2.addAll(loaded);
							}
						});
						myHandler.sendMessage(msg);

					}
				}.start();

			}
		}
	}

	/**
	 * Shows a progress dialog that the back key can cancel when cancelable, but a touch outside
	 * cannot. Cancelling only removes a pending defalutTimeout; the started thread is not stopped.
	 */
	private void getDefaultProgressDialog(final String msg,
			final boolean cancelable) {
		dialog_pro = new ProgressDialog(this);
		dialog_pro.setMessage(msg);
		dialog_pro.setCancelable(cancelable);
		dialog_pro.setCanceledOnTouchOutside(false);

		dialog_pro.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				defalutHandler.removeCallbacks(defalutTimeout);
			}
		});
		dialog_pro.show();
	}

	/**
	 * Returns true if a dialog was showing; the field is cleared so a second call does nothing.
	 */
	private boolean dismissProgressDialog() {
		if (dialog_pro != null) {
			dialog_pro.dismiss();
			dialog_pro = null;
			return true;
		}
		return false;
	}

	/**
	 * Receives replies from deleteComment and the favourite toggles; every message closes the
	 * progress dialog first.
	 */
	private Handler defalutHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dismissProgressDialog();
			removeCallbacks(defalutTimeout);// 取消超时管理
			switch (msg.what) {
			case 1000:
				showToast(getString(R.string.no_connection));
				break;
			case 1001:
				showToast(getString(R.string.connection_timeout));
				break;
			case 1002: {

				showToast(getString(R.string.contection_excption)
						+ ((Exception) msg.obj).getMessage());

				break;
			}
			// Code 1003 means the server confirmed a delete, with the row in arg1. Example: 3
			// comments become 2 and the titles read "评论 2"; at 0 they read "评论 " with a trailing
			// space.
			case 1003: {
				showToast(getString(R.string.delete_commment_success));
				comlist.remove(msg.arg1);
				totalCount--;
				if (totalCount <= 0) {
					title_comment.setText("评论 ");
					title_comment2.setText("评论 ");
				} else {
					title_comment.setText("评论 " + totalCount);
					title_comment2.setText("评论 " + totalCount);
				}
				// The activity result is set here with the new count, not only on back.
				Intent intent = new Intent();
				intent.putExtra("commentcount", totalCount);
				intent.putExtra("createtime", data.getCreateTime());
				setResult(RESULT_OK, intent);
				commentAdapter.notifyDataSetChanged();
				break;
			}
			// Code 1004 shows the server's MSG_INFO after a refused delete, or
			// cannot_connection_server after a null reply.
			case 1004:
				showToast((String) msg.obj);
				break;
			/* 收藏失败 */
			case 1005:
				// arg1 is 1 when the item was a favourite before the toggle.
				isFavor = msg.arg1 == 1;
				collect.setImageDrawable(getResources().getDrawable(
						isFavor ? R.drawable.collect_sucess : R.drawable.collect));
				data.setFavor(isFavor);
				showToast((String) msg.obj);
				break;
			/* 收藏成功 */
			case 1006:
				showToast(getString(R.string.collect_success));
				break;
			/* 取消收藏成功 */
			case 1007:
				showToast(getString(R.string.collect_cancel_success));
				break;
			default:
				break;
			}
			// as in myHandler: the reply is handled, so refresh() and refresh2() may start again
			isRequesting = false;
		}
	};

	/**
	 * Delivers a 1001 to defalutHandler; each handled message and the dialog's cancel handler
	 * remove it from the queue.
	 */
	private Runnable defalutTimeout = new Runnable() {
		@Override
		public void run() {
			defalutHandler.obtainMessage(1001).sendToTarget();
		}
	};

	/**
	 * Deletes the comment at postion on a thread while a cancelable progress dialog shows. Without
	 * a network it sends 1000 directly, which toasts no_connection.
	 */
	private void deleteComment(final int postion) {
		if (NetworkUtils.isNetworkConnected(this)) {
			getDefaultProgressDialog(getString(R.string.deleteing), true);
			isRequesting = true;
			{
				new Thread() {
					@Override
					public void run() {
						Message msg = new Message();
						msg.what = 1004;
						msg.obj = getString(R.string.cannot_connection_server);
						try {
							// The comment id is read on the worker thread, from comlist at the
							// index captured when the menu was opened.
							String result = HttpService
									.doDeleteComment(comlist.get(postion)
											.getId_comment());
							if (result != null) {

								JSONObject resObj = new JSONObject(result)
										.getJSONObject("RESULT");
								int MSG_CODE = JsonUtils.getJSONInt(resObj,
										"MSG_CODE");
								String MSG_INFO = JsonUtils.getJSONString(
										resObj, "MSG_INFO");
								// MSG_CODE 1 turns the reply into 1003 with the row index; any
								// other code keeps 1004, and MSG_INFO becomes the toast text
								// either way.
								if (MSG_CODE == 1) {
									msg.what = 1003;
									msg.arg1 = postion;
								}
								msg.obj = MSG_INFO;

							}
						} catch (Exception e) {
							e.printStackTrace();
							msg.obj = e;
							msg.what = 1002;
						}
						// The reply always goes to defalutHandler, which closes the dialog.
						defalutHandler.sendMessage(msg);
					}
				}.start();

			}
		} else {
			defalutHandler.sendEmptyMessage(1000);

		}
	}

	/**
	 * Only RESULT_OK replies are handled.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent dataIntent) {
		super.onActivityResult(requestCode, resultCode, dataIntent);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Request 13 returns a new Comment under "comment"; it goes to the top, the count and
			// titles go up by one and the activity result is updated.
			case 13:
				comlist.add(0,
						(Comment) dataIntent.getExtras().getSerializable(
								"comment"));
				totalCount++;
				title_comment.setText("评论 " + totalCount);
				title_comment2.setText("评论 " + totalCount);
				commentAdapter.notifyDataSetChanged();
				Intent intent = new Intent();
				intent.putExtra("commentcount", totalCount);
				intent.putExtra("createtime", data.getCreateTime());
				setResult(RESULT_OK, intent);

				break;
			// 转发成功: 本页的转发列表和动态列表都刷新
			case 15:
				// The broadcast reaches this activity's own receiver, which answers with refresh2.
				sendBroadcast(new Intent("action.forward.refresh"));
				break;
			default:
				break;
			}
		}

	}

}
