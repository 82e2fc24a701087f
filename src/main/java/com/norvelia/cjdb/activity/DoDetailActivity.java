/*
 * Shows one workflow item in detail, with form rows, opinion frames, attachments and a document
 * link, and drives sending it to a next step. onCreate turns the DoSketch extra and letterType
 * into request parameters. getData then parses the server JSON on a worker thread into shared
 * lists, which myHandler hands to dataToView. The send button loads the step buttons; the chosen
 * position returns through onActivityResult, and sendMenuSelect routes it toward postSend. Each
 * request pairs a thread with a Handler, a 30-second timeout Runnable and the isRequesting flag.
 * Codes 1000 to 1004 mean no network, timeout, exception, success and a failure text.
 */
package com.norvelia.cjdb.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norvelia.adapter.DoShowAdapter;
import com.norvelia.bean.AllComment;
import com.norvelia.bean.Attachment;
import com.norvelia.bean.Comment;
import com.norvelia.bean.Comments;
import com.norvelia.bean.Contact;
import com.norvelia.bean.DoComment;
import com.norvelia.bean.DoDetailsShow;
import com.norvelia.bean.DoMenuItem;
import com.norvelia.bean.DoSketch;
import com.norvelia.bean.Document;
import com.norvelia.bean.SendButon;
import com.norvelia.cjdb.OAApp;
import com.norvelia.cjdb.R;
import com.norvelia.download.FileDownloader;
import com.norvelia.fragment.AttachmentFragment;
import com.norvelia.fragment.CommentFragment;
import com.norvelia.service.ClientController;
import com.norvelia.service.HttpService;
import com.norvelia.thread.AttachmentDownloadThread;
import com.norvelia.utils.DocmentUtils;
import com.norvelia.utils.JsonUtils;
import com.norvelia.utils.LogUtils;
import com.norvelia.utils.NetworkUtils;
import com.norvelia.utils.StringUtil;
import com.norvelia.widget.DownloadDialog;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoDetailActivity extends FragmentActivity implements View.OnClickListener {

	/** 请求跳转到编辑评论界面 */
	private static final int GOTO_EDIT_COMMENT_ACTIVITY = 0x000;

	/**
	 * Result codes for defalutHandler and defalutHandler2. They stay below 1000, so they never
	 * collide with the shared codes 1000 to 1004 that the same handlers also switch on.
	 */
	private static final int MSG_SUCCESS_GET_SEND_NEXT_STEP = 0x000;
	private static final int MSG_SUCCESS_GET_SEND_NEXT_STEP2 = 0x002;
	private static final int MSG_SUCCESS_GET_SEND_NEXT_STEP3 = 0x003;
	private static final int MSG_SUCCESS_GET_SEND_NEXT_SELECT = 0x004;
	private static final int MSG_SUCCESS_DELETE_COMMENT = 0x006;

	/**
	 * Request code for the list menu opened by doMenu_detail and doMenu. onActivityResult reads
	 * the returned result code as the position of the chosen entry.
	 */
	private static final int REQUEST_SEND_LIST_MENU = 0x001;

	/**
	 * Request code whose RESULT_OK reply carries the new opinion text under the "comment" extra.
	 */
	private static final int REQUEST_EDIT = 0x005;

	private static final String TAG = "DoDetailActivity";

	/**
	 * Set when a request starts. Each request handler clears it after processing a message, and
	 * cancelling the default progress dialog clears it too. Worker threads post their result only
	 * while it is still true, so a response that arrives after a timeout or a cancel is dropped.
	 */
	private boolean isRequesting = false;

	private Button backButton;
	private Button sendButton;
	private TextView textView;
	private TextView text_title;

	/**
	 * Opinion texts returned by the edit screen, one appended for each RESULT_OK reply.
	 */
	List<DoComment> doComments = new ArrayList<DoComment>();
	private TextView table_title, doc_textView;
	private TextView title001, title002, title003, title004, title005, title006;
	private TextView text001, text002, text003, text004, text005, text006;
	private TextView file_title;
	private ListView listview_table;
	private LinearLayout layout001, layout002, layout003, layout004, layout005,
			layout006, send_layout;
	private Button more_button, hide_button;

	private LinearLayout docLayout;
	/**
	 * Item kind from the sketch. 1 selects the second details request and the drafting layout; 0
	 * and 2 only choose the module id and the other header fields.
	 */
	int doType = 0;
	/**
	 * The list the item was opened from. It chooses the folder sent to the server, the title text
	 * and whether the send bar is shown.
	 */
	int letterType = 0;
	private String folder;
	private String moduleId;
	/**
	 * Filled from each form's document object during parsing. An empty documentrowGUID means there
	 * is no document: the doc_layout click then does nothing and the label reads "none".
	 */
	private final Document document = new Document();
	private ImageButton do_write_btn;

	/**
	 * Menu entries for the visible step buttons, in button order. onActivityResult indexes it with
	 * the chosen menu position.
	 */
	List<DoMenuItem> doMenuItems = new ArrayList<DoMenuItem>();
	/**
	 * Files collected from every form's "files" array and handed to attachmentFragment.
	 */
	List<Attachment> attachments = new ArrayList<Attachment>();
	/**
	 * Candidate recipients from the last sendNextStepSelect call, cleared before each fill.
	 */
	List<Contact> list = new ArrayList<Contact>();

	private LinearLayout main_content_layou;
	private LinearLayout loadingLayout;
	private LinearLayout contentLayout;
	private LinearLayout main_content_layout;
	private LinearLayout layou_word;
	/**
	 * Holds one Comments entry per opinion frame of the last parsed form, in server order.
	 * dataToView places the entries into the comment fragments by position.
	 */
	private AllComment allComment = new AllComment();
	private String main_content, commentGUID, comment_edit;
	private String fawenriqi, fawenshijian, fawenhao, ngrq, chaosong, ngr;
	private String shouwenriqi, shouwenshijian, shouwenbianhao, laiwendanwei,
	bljg, beizhu;
	private boolean isEdit = false, isOfficialManage;
	private boolean isSub;
	private String huanji, zhubanchushi, zhusong;
	private String houwenbianhao;
	private String fileGUID, form_name;
	CommentFragment commentFragment01, commentFragment02, commentFragment03,
			commentFragment04, commentFragment05, commentFragment06,commentFragment07;
	AttachmentFragment attachmentFragment;

	private String bureauName, title, shifougongkai, leibie, shouwenleibie, type;
	private TextView main_content_tv;
	private FileDownloader downer;
	private String fileurl, appGUID;
	private String instanceGUID;
	/**
	 * Candidate count reported by the last recipient lookup. Above 1, the user picks contacts and
	 * postSend sends contactList; otherwise postSend sends the client context's selected contacts.
	 */
	private int totalCount = 0;

	/**
	 * Rows shown by the table adapter. The more and hide buttons append the doShowMore rows to it
	 * and remove them again.
	 */
	List<DoDetailsShow> doShow = new ArrayList<DoDetailsShow>();
	List<List> ALLdoShow = new ArrayList<List>();
	private List<DoDetailsShow> doShowTemp = new ArrayList<DoDetailsShow>();
	List<DoDetailsShow> doShowMore = new ArrayList<DoDetailsShow>();
	List<DoDetailsShow> doShowTempMore = new ArrayList<DoDetailsShow>();

	String taskId;
	String activitiUser;
	String processSerialNumber;
	private String activityInstanceId;
	private String transitionId;
	DoMenuItem subMenu;
	String formIds;
	private String currentActionGUID;
	private String menuAction;
	private String menuName;
	private String preActor;

	/**
	 * Receives the errors from doMenu_detail and the delete result. For every message it dismisses
	 * the progress dialog and clears isRequesting.
	 */
	private final Handler defalutHandler2 = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			removeCallbacks(defalutTimeout);
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			switch (msg.what) {
			case MSG_SUCCESS_DELETE_COMMENT:
				showToast(getString(R.string.delete_success));
				main_content = "";
				main_content_tv.setText(main_content);
				break;
			// Code 1002 carries the exception in obj, so its message is appended to the toast.
			case 1002:
				showToast(getString(R.string.contection_excption)
						+ ((Exception) msg.obj).getMessage());
				break;
			// The timeout toast appears only if the request was still pending when the timeout
			// fired.
			case 1001:
				if (isRequesting) {
					showToast(getString(R.string.connection_timeout));
				}
				break;

			case 1004:
				showToast((String) msg.obj);
				break;
			case 1000:
				showToast(getString(R.string.network_poor));
				break;
			}

			isRequesting = false;
		}
	};

	private ClientController controller;

	/**
	 * Posted by getData with a 30-second delay. When it runs, it queues code 1001 on myHandler,
	 * which switches the loading view to the reload prompt.
	 */
	private final Runnable timeout = new Runnable() {
		public void run() {
			Message msg = new Message();
			msg.what = 1001;
			myHandler.sendMessage(msg);
		}
	};

	/**
	 * Posted by postSend with a 30-second delay. It queues 1001 on sendHandler, which closes the
	 * send dialog and clears the pending flag.
	 */
	private final Runnable sendTimeout = new Runnable() {
		public void run() {
			Message msg = new Message();
			msg.what = 1001;
			sendHandler.sendMessage(msg);
		}
	};

	/**
	 * Receives messages from the download thread: 8006 updates the dialog with arg1 and arg2, 8007
	 * carries the finished File and opens it, and 8008 carries a failure text. download also sends
	 * 8007 itself when the file is already on disk.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 8006:
				if (downloadDialog != null) {
					downloadDialog.setProgress(msg.arg1, msg.arg2);
				}
				break;

			case 8007:
				if (downloadDialog != null) {
					downloadDialog.dismiss();
					downloadDialog = null;
				}
				downloadThread = null;
				// The full path is lowercased before the viewer intent is built. startActivity
				// throws when no app can handle the intent; that case is caught and shown as a
				// toast.
				File attacfile = (File) msg.obj;
				String filePath = attacfile.getAbsolutePath();
				Intent it = DocmentUtils.getOpenFileIntent(filePath
						.toLowerCase());
				try {
					startActivity(it);
				} catch (Exception e) {
					e.printStackTrace();
					toastInfo("无法打开此类型文件，请先下载第三方Office应用！");
				}
				break;
			case 8008:
				downloadThread = null;
				if (downloadDialog != null) {
					downloadDialog.dismiss();
					downloadDialog = null;
				}
				toastInfo("下载失败：" + (String) msg.obj);
				break;
			}
		}
	};

	private AttachmentDownloadThread downloadThread;
	private DownloadDialog downloadDialog;

	/**
	 * 默认处理信息
	 */
	private final Handler defalutHandler = new Handler() {

		// Handles the results of sendNextStep, sendNextStep2, sendNextStep3 and
		// sendNextStepSelect. super.dispatchMessage runs a posted Runnable first. When that
		// Runnable is defalutTimeout, it has just queued a 1001 message, so this pass returns and
		// the 1001 message is handled on its own pass.
		public void dispatchMessage(Message msg) {

			super.dispatchMessage(msg);
			if (msg.getCallback() == defalutTimeout) {
				return;
			}

			// A real result cancels the pending timeout and closes the dialog opened by
			// getDefalutProgressDialog.
			removeCallbacks(defalutTimeout);
			if (dialog != null) {

				dialog.dismiss();

				dialog = null;

			}

			switch (msg.what) {
			// Shows a confirmation for the single recipient id that came back from the next-step
			// lookup.
			case MSG_SUCCESS_GET_SEND_NEXT_STEP:
				sendNenxtStepDialog(msg.getData().getString("content"), msg
						.getData().getString("recipientsGUID"));
				break;
			case MSG_SUCCESS_GET_SEND_NEXT_SELECT:
				// With more than one candidate, the user picks contacts. Otherwise the first
				// parsed contact, if there is one, is offered in a confirmation.
				if (totalCount > 1) {
					sendContactSelect(
							msg.getData().getString("action"),
							msg.getData().getString("itemname")
							);
				} else if (!list.isEmpty()) {
					String content = getString(R.string.send_content)
							+ list.get(0).getNickName();
					sendNenxtStepDialog(content, list.get(0).getId());
				} else {
					toastInfo(getString(R.string.load_failure));
				}

				break;

			// Reads the bundle keys msg, action, isMain and size. With isMain set and size 0, the
			// reminder is skipped and the contact picker opens directly.
			case MSG_SUCCESS_GET_SEND_NEXT_STEP2:
				sendNenxtStep2Dialog(msg.getData().getString("msg"), msg
						.getData().getString("action"), msg.getData()
						.getBoolean("isMain"), msg.getData().getInt("size"));
				break;
			// The final submission succeeded, so the calling screen receives RESULT_OK and this
			// screen closes.
			case MSG_SUCCESS_GET_SEND_NEXT_STEP3:
				toastInfo(getString(R.string.send_success));
				setResult(RESULT_OK);
				finish();
				break;
			case 1002:

				toastInfo(getString(R.string.contection_excption)
						+ ((Exception) msg.obj).getMessage());
				break;
			case 1001:
				if (isRequesting) {
					// 超时
					toastInfo(getString(R.string.connection_timeout));
				}
				break;

			case 1004:
				toastInfo((String) msg.obj);
				break;
			case 1000:
				toastInfo(getString(R.string.network_poor));

				break;
			}

			isRequesting = false;
		}

	};

	/**
	 * Handles postSend results the same way as defalutHandler, but keyed to sendTimeout. Here 1003
	 * means the server replied with isSuccess true.
	 */
	private final Handler sendHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			if (msg.getCallback() == sendTimeout) {
				return;
			}

			removeCallbacks(sendTimeout);
			if (dialog != null) {

				dialog.dismiss();

				dialog = null;

			}
			switch (msg.what) {
			case 1003:
				toastInfo(getString(R.string.send_success));
				setResult(RESULT_OK);
				finish();
				break;
			case 1002:
				toastInfo(getString(R.string.contection_excption)
						+ ((Exception) msg.obj).getMessage());
				break;
			case 1001:
				if (isRequesting) {
					// 超时
					toastInfo(getString(R.string.connection_timeout));
				}
				break;
			case 1004:
				toastInfo((String) msg.obj);
				break;
			case 1000:
				toastInfo(getString(R.string.network_poor));
				break;
			}

			isRequesting = false;
		}
	};

	/**
	 * Handles getData results, plus the no-network code from doMenu_detail. Each failure code
	 * turns the loading view into a tap-to-reload prompt, because tapping loadingTextView calls
	 * getData again. 1003 builds the adapter over doShow, fills the views and reveals the content.
	 */
	private final Handler myHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			if (msg.getCallback() == timeout) {
				return;
			}
			removeCallbacks(timeout);
			switch (msg.what) {
			case 1001:
				loadingTextView.setText(R.string.click_reload);
				loadingProgressBar.setVisibility(View.GONE);
				if (isRequesting) {
					// 超时
					toastInfo(getString(R.string.connection_timeout));
				}
				break;

			case 1002:
				loadingTextView.setText(R.string.click_reload);
				loadingProgressBar.setVisibility(View.GONE);
				toastInfo(getString(R.string.contection_excption)
						+ ((Exception) msg.obj).getMessage());
				break;
			case 1004:
				loadingTextView.setText(R.string.click_reload);
				loadingProgressBar.setVisibility(View.GONE);
				toastInfo((String) msg.obj);
				break;
			case 1000:
				loadingTextView.setText(R.string.click_reload);
				loadingProgressBar.setVisibility(View.GONE);
				toastInfo(getString(R.string.network_poor));
				break;
			case 1003:
				loadingLayout.setVisibility(View.GONE);
				 // A new adapter is built on each successful load, because getData clears and
				 // refills doShow before posting 1003.
				 showAdapter = new DoShowAdapter(doShow, getApplicationContext());
				 listview_table.setAdapter(showAdapter);
				dataToView();
				contentLayout.setVisibility(View.VISIBLE);

				break;
			}
			isRequesting = false;
		}
	};
	/**
	 * Summary of the item from the "detail" extra. Its instance GUID, task id and type become the
	 * keys for the later requests.
	 */
	DoSketch doSketch;
	private ProgressBar loadingProgressBar;
	/**
	 * Action string of the chosen button. postSend reads the activity instance id and the
	 * transition id from it by position.
	 */
	private String currentAction;
	/**
	 * Contacts returned under "selects" for request code 2. postSend sends them when totalCount is
	 * above 1.
	 */
	private ArrayList<Contact> contactList;

	private DoShowAdapter showAdapter;
	/**
	 * Names of the visible buttons in sorted order, passed to the list menu.
	 */
	ArrayList<String> btnItems;
	/**
	 * Progress dialog shared by the send and default requests. Each of their handlers dismisses it
	 * and sets it back to null.
	 */
	private ProgressDialog dialog;
	private TextView loadingTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_do_detail);

		// The "detail" extra must be present, because getTaskName is called on it straight away.
		doSketch = (DoSketch) this.getIntent().getSerializableExtra("detail");
		 Log.e("doSketch", "doSketch= " + doSketch.getTaskName());
		instanceGUID =doSketch.getInstanceGUID();
		taskId = doSketch.getTaskID();
		
		doType = doSketch.getType();
		letterType = this.getIntent().getIntExtra("letterType", 0);
		// Only 0, 1 and 3 map to a folder; other values (4, a search result) send an empty folder.
		// The types 0, 1 and 2 map to a module below; other values leave moduleId null for the
		// request.
		switch (letterType) {
		case 0:
			folder = "todo";
			break;
		case 1:
			folder = "doing";
			break;
		case 3:
			folder = "done";
			break;
		default:
			folder = "";
			break;
		}
		switch (doType) {
		case 0:
			moduleId = "shouwen";
			break;
		case 1:
			moduleId = "fawen";
			break;
		case 2:
			moduleId = "qingjia";
			break;
		default:
			break;
		}

		// initViews must run before getData, because every failure code in myHandler writes to the
		// loading views that initViews looks up.
		controller = ClientController.getController(getApplicationContext());
		initViews();
		setListener();
		getData();
	}

	/**
	 * Looks up the views and the comment and attachment fragments declared in the layout, and
	 * registers this activity as their click listener. The content stays invisible until a load
	 * succeeds.
	 */
	private void initViews() {
		listview_table = (ListView) this.findViewById(R.id.listview_table);
		
		textView = (TextView) this.findViewById(R.id.title_textView);
		do_write_btn = (ImageButton) this.findViewById(R.id.do_write_btn);
		do_write_btn.setOnClickListener(this);
		main_content_layou = (LinearLayout) this
				.findViewById(R.id.main_content_layou);
		sendButton = (Button) this.findViewById(R.id.right_button);
		sendButton.setOnClickListener(this);
		backButton = (Button) this.findViewById(R.id.back_button);
		backButton.setOnClickListener(this);
		main_content_layout = (LinearLayout) this
				.findViewById(R.id.main_content_layout);
		main_content_tv = (TextView) this.findViewById(R.id.main_content_tv);
		text001 = (TextView) this.findViewById(R.id.text001);
		text002 = (TextView) this.findViewById(R.id.text002);
		text003 = (TextView) this.findViewById(R.id.text003);
		text004 = (TextView) this.findViewById(R.id.text004);
		text005 = (TextView) this.findViewById(R.id.text005);
		text006 = (TextView) this.findViewById(R.id.text006);
		title001 = (TextView) this.findViewById(R.id.title001);
		title002 = (TextView) this.findViewById(R.id.title002);
		title003 = (TextView) this.findViewById(R.id.title003);
		title004 = (TextView) this.findViewById(R.id.title004);
		title005 = (TextView) this.findViewById(R.id.title005);
		title006 = (TextView) this.findViewById(R.id.title006);
		layout001 = (LinearLayout) this.findViewById(R.id.layout001);
		layout001 = (LinearLayout) this.findViewById(R.id.layout002);
		layout003 = (LinearLayout) this.findViewById(R.id.layout003);
		layout004 = (LinearLayout) this.findViewById(R.id.layout004);
		layout005 = (LinearLayout) this.findViewById(R.id.layout005);
		layout006 = (LinearLayout) this.findViewById(R.id.layout006);
		send_layout = (LinearLayout) this.findViewById(R.id.send_layout);
		text_title = (TextView) this.findViewById(R.id.text_title);
		doc_textView = (TextView) this.findViewById(R.id.doc_textView);
		table_title = (TextView) this.findViewById(R.id.table_title);
		more_button = (Button) this.findViewById(R.id.more_button);
		more_button.setOnClickListener(this);
		hide_button = (Button) this.findViewById(R.id.hide_button);
		hide_button.setOnClickListener(this);
		docLayout = (LinearLayout) this.findViewById(R.id.doc_layout);
		layou_word = (LinearLayout) this.findViewById(R.id.layou_word);
		docLayout.setOnClickListener(this);
		loadingLayout = (LinearLayout) this.findViewById(R.id.loading_layout);
		contentLayout = (LinearLayout) this.findViewById(R.id.content_layout);
		// The loading text and progress bar sit inside loadingLayout. Tapping the text is the
		// reload action handled in onClick.
		loadingTextView = (TextView) loadingLayout.findViewById(R.id.textView);
		loadingProgressBar = (ProgressBar) loadingLayout
				.findViewById(R.id.progressBar);
		loadingTextView.setOnClickListener(this);
		contentLayout.setVisibility(View.INVISIBLE);
		
		 FragmentManager fm = getSupportFragmentManager();   
		 commentFragment01 = (CommentFragment) fm.findFragmentById(R.id.comment_fragment01);  
		 commentFragment02 = (CommentFragment) fm.findFragmentById(R.id.comment_fragment02);  
		 commentFragment03 = (CommentFragment) fm.findFragmentById(R.id.comment_fragment03);  
		 commentFragment04 = (CommentFragment) fm.findFragmentById(R.id.comment_fragment04);  
		 commentFragment05 = (CommentFragment) fm.findFragmentById(R.id.comment_fragment05);  
		 commentFragment06 = (CommentFragment) fm.findFragmentById(R.id.comment_fragment06);  
		 commentFragment07 = (CommentFragment) fm.findFragmentById(R.id.comment_fragment07);  
		 attachmentFragment = (AttachmentFragment) fm.findFragmentById(R.id.attachment_fragment);  
		
		if (letterType == 0) {
			textView.setText(getString(R.string.do_detail));
			send_layout.setVisibility(View.VISIBLE);
		} else if(letterType == 1) {
			textView.setText(getString(R.string.in_detail));//在办件
			send_layout.setVisibility(View.GONE);
		} else if(letterType ==3) {
			send_layout.setVisibility(View.GONE);
			textView.setText(getString(R.string.circulate_detail));
		} else {
			send_layout.setVisibility(View.GONE);
		}
	}

	/**
	 * Tapping the opinion area opens the edit dialog only when isEdit was set by the last load.
	 */
	private void setListener() {
		main_content_layou.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (isEdit) {
					editCommentDialg();
				}

			}
		});
	}

	/**
	 * Builds a two-option dialog from the do_deldialog layout, with the delete text in tv_message
	 * and the edit text in tv_message2. Either option just closes the dialog.
	 */
	private void editCommentDialg() {
		final Dialog dialog = new Dialog(this, R.style.MyDialogStyle);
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
				dialog.dismiss();
			}
		});
		tv_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	private void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}

	/**
	 * Loads the item on a worker thread. Without a network it posts 1000 at once. Otherwise it
	 * marks the request as pending, arms the 30-second timeout and starts the thread.
	 */
	private void getData() {
		if (NetworkUtils.isNetworkConnected(this)) {
			isRequesting = true;
			// The timeout is armed before the thread starts, so the reload prompt appears even if
			// the thread never returns.
			myHandler.postDelayed(timeout, 30000L);
			new Thread() {
				public void run() {
					super.run();
					Message msg = new Message();
					try {
						Thread.sleep(1000);
						String userGUID = getSharedPreferences("config", 0)
								.getString("user_id", "");
						String result = null;
						/** fawen */
						if (doType == 1) {
							result = HttpService.getDoDetails2(userGUID,
									instanceGUID, doType, folder, moduleId);
						} else {
							result = HttpService.getDoDetails(userGUID,
									instanceGUID, doType, folder, moduleId);
							HttpService.getDoDetails_fragment(userGUID,
									instanceGUID, doType, folder, moduleId);
						}
						// The lists are cleared only after a non-null response, so a failed reload
						// keeps the data from the previous load.
						if (result != null) {

							doShow.clear();
							doShowMore.clear();
							attachments.clear();
							allComment.getAllComment().clear();
							// The response is an array of forms. Each form has a formName, a
							// fromData array whose entries may carry table_row and table_row_more
							// arrays, an optional files array and an optional document object.
							// form_name ends up holding the last form's name.
							JSONArray JsonArray = new JSONArray(result);
							JSONObject formObj=null;
							for (int i = 0; i < JsonArray.length(); i++) {
								
								formObj = JsonArray.getJSONObject(i);
								
								form_name = JsonUtils.getJSONString(formObj,
										"formName");
								JSONArray formArr = formObj
										.getJSONArray("fromData");

								for (int j = 0; j < formArr.length(); j++) {
									JSONObject simpleObj = formArr
											.getJSONObject(j);

									JSONArray table_row_arr = JsonUtils
											.getJsonArray(simpleObj,
													"table_row");

									// table_row entries become the rows shown at once; a missing
									// array is simply skipped.
									if (table_row_arr != null) {
										for (int k = 0; k < table_row_arr
												.length(); k++) {
											JSONObject lineobj = table_row_arr
													.getJSONObject(k);
											DoDetailsShow dShow = new DoDetailsShow();
											dShow.setE_id(JsonUtils
													.getJSONString(lineobj,
															"id"));
											dShow.setE_name(JsonUtils
													.getJSONString(lineobj,
															"name"));
											dShow.setE_value(JsonUtils
													.getJSONString(lineobj,
															"value"));
											doShow.add(dShow);
										}
									}
									JSONArray table_row_more = JsonUtils
											.getJsonArray(simpleObj,
													"table_row_more");
									if (table_row_more != null) {
										for (int k = 0; k < table_row_more
												.length(); k++) {
											JSONObject lineobj = table_row_more
													.getJSONObject(k);
											DoDetailsShow dShow = new DoDetailsShow();
											dShow.setE_id(JsonUtils
													.getJSONString(lineobj,
															"id"));
											dShow.setE_name(JsonUtils
													.getJSONString(lineobj,
															"name"));
											// A value whose text contains "{" is read as an
											// object. Its year, month and day are joined with "-"
											// in that order and no padding is added here, so a
											// month of 3 stays "3".
											String timeValue=JsonUtils
											.getJSONString(lineobj,
													"value");
											if(timeValue.contains("{")){
												JSONObject timeobj = lineobj
														.getJSONObject("value");
												if (timeobj != null) {
													String value = JsonUtils
															.getJSONString(timeobj,
																	"year")
															+ "-"
															+ JsonUtils
																	.getJSONString(timeobj,
																			"month")
															+ "-"
															+ JsonUtils
																	.getJSONString(timeobj,
																			"day");
													
													dShow.setE_value(value);
												}
											}else{
												dShow.setE_value(timeValue);
											}
											doShowMore.add(dShow);
										}
									}
								}
								// 附件与正文
								JSONArray filesArr = JsonUtils.getJsonArray(formObj, "files");
								// A missing files array yields null, and the loop body then never
								// runs.
								for (int j = 0; filesArr != null && j < filesArr.length(); j++) {
									Attachment attachment = new Attachment();
									attachment.setFileGUID(JsonUtils.getJSONString(filesArr.getJSONObject(j), "fileGUID"));
									attachment.setFileName(JsonUtils.getJSONString(filesArr.getJSONObject(j), "fileName"));
									attachments.add(attachment);
								}
								// Each form that has a document object overwrites the shared
								// document, so the last such form wins.
								JSONObject documentObj = JsonUtils.getJSONObject(formObj, "document");
								if (documentObj != null) {
									document.setWorkflowinstanceGUID(JsonUtils.getJSONString(documentObj, "workflowinstanceGUID"));
									document.setDocumentrowGUID(JsonUtils.getJSONString(documentObj, "documentrowGUID"));
									document.setStep(JsonUtils.getJSONString(documentObj, "step"));
									document.setDocumentTitle(JsonUtils.getJSONString(documentObj, "documentTitle"));
								}
							}
							
							// Opinion frames are read only from the last form in the array. A
							// missing opinionFrame or opinions key makes getJSONArray throw, and
							// the load then ends as code 1002. An empty form array skips this
							// block and still reports success.
							if (formObj != null) {
								JSONArray opinionFragmentArr = formObj
										.getJSONArray("opinionFrame");

								for (int i = 0; i < opinionFragmentArr.length(); i++) {
									JSONObject SingleFragment = opinionFragmentArr
											.getJSONObject(i);
									Comments comments = new Comments();
									// isEdit takes each frame's readOnly flag, defaulting to false
									// when the flag is absent, so after the loop it holds the last
									// frame's value.
									isEdit=JsonUtils
									.getJSONBoolean(SingleFragment,"readOnly",false);
									comments.setEdit(isEdit);
									 Log.e("isedit", "isedit=" + isEdit);
									comments.setCommentName(SingleFragment.getString("OpinionFrameName"));
									commentGUID=SingleFragment.getString("OpinionFrameId");
									comments.setCommentGUID(commentGUID);
									comments.setInstanceGUID(instanceGUID);
									
									JSONArray commentsArr = SingleFragment.getJSONArray("opinions"); 
									// category, content, opinionDate, userName and editable are
									// read with getString, which throws when the key is absent.
									// The other fields go through JsonUtils.getJSONString.
									for (int k = 0; k < commentsArr.length(); k++) {
										JSONObject commentsObj = commentsArr.getJSONObject(k);
										Comment comment = new Comment();
										comment.setCommentContent(commentsObj.getString("category"));
										comment.setCommentContent(commentsObj.getString("content"));
										comment.setCommentDate(commentsObj.getString("opinionDate"));
										comment.setCommentPerson(commentsObj.getString("userName"));
										// editable is read as text and then parsed, so only
										// "true", in any letter case, gives true.
										Boolean editValue = Boolean.parseBoolean(commentsObj
												.getString("editable"));
										comment.setAgentUserDeptId(JsonUtils
												.getJSONString(commentsObj,"agentUserDeptId"));
										comment.setAgentUserDeptName(JsonUtils
												.getJSONString(commentsObj,"agentUserDeptName"));
										comment.setAgentUserId(JsonUtils
												.getJSONString(commentsObj,"agentUserId"));
										comment.setAgentUserName(JsonUtils
												.getJSONString(commentsObj,"agentUserName"));
										comment.setDepartmentId(JsonUtils
												.getJSONString(commentsObj,"departmentId"));
										comment.setDepartmentName(JsonUtils
												.getJSONString(commentsObj,"departmentName"));
										comment.setId(JsonUtils
												.getJSONString(commentsObj,"id"));
										comment.setIsAgent(JsonUtils
												.getJSONString(commentsObj,"isAgent"));
										comment.setIsDepartmentOpinion(JsonUtils
												.getJSONString(commentsObj,"isDepartmentOpinion"));
										comment.setOpinionType(JsonUtils
												.getJSONString(commentsObj,"opinionType"));
										comment.setProcessInstanceId(JsonUtils
												.getJSONString(commentsObj,"processInstanceId"));
										comment.setProcessSerialNumber(JsonUtils
												.getJSONString(commentsObj,"processSerialNumber"));
										comment.setSaveDate(JsonUtils
												.getJSONString(commentsObj,"saveDate"));
										comment.setSignatureName(JsonUtils
												.getJSONString(commentsObj,"signatureName"));
										comment.setTaskId(JsonUtils
												.getJSONString(commentsObj,"taskId"));
										comment.setTenantId(JsonUtils
												.getJSONString(commentsObj,"tenantId"));
										comment.setUserId(JsonUtils
												.getJSONString(commentsObj,"userId"));
										comment.setEdit(editValue);
										
										
										comments.getComments().add(comment);
									}
									// 每个意见框只添加一次
									allComment.getAllComment().add(comments);
								}
							}

							msg.what = 1003;
						} else {
							msg.what = 1004;
							msg.obj = getString(R.string.loading_fail);
						}
					} catch (Exception e) {
						e.printStackTrace();
						msg.obj = e;
						msg.what = 1002;
					}

					// The result is posted only while the request is still pending. After the
					// timeout message or a cancel, isRequesting is false and this result is
					// dropped.
					if (isRequesting) {
						myHandler.sendMessage(msg);
					}
				}
			}.start();
		} else {
			myHandler.sendEmptyMessage(1000);
		}
	}

	/**
	 * Returns the key's value as text. When the key is missing or cannot be converted, it prints
	 * the stack trace and returns an empty string.
	 */
	private String getJSONString(JSONObject jo, String key) {
		String string = "";
		try {
			string = jo.getString(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return string;
	}

	/**
	 * Returns false when the key is missing or its value is not a boolean.
	 */
	public static boolean getJSONBoolean(JSONObject jo, String key) {
		boolean string = false;
		try {
			string = jo.getBoolean(key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return string;
	}
	
	/**
	 * Binds the parsed data to the screen after a load. Opinion frames go to fragments by
	 * position: for doType 1, frames 0 to 4 fill fragments 01 to 05; otherwise they fill 03 to 07,
	 * and 01 and 02 are hidden. With four frames and doType 0, fragments 03 to 06 get data and 07
	 * is hidden.
	 */
	private void dataToView() {
		if (doType == 1) {
			if (allComment.getAllComment().size() > 0) {
				commentFragment01.setData(allComment.getAllComment().get(0));
			}
			if (allComment.getAllComment().size() > 1) {
				commentFragment02.setData(allComment.getAllComment().get(1));
			}
			if (allComment.getAllComment().size() > 2) {
				commentFragment03.setData(allComment.getAllComment().get(2));
			}
			if (allComment.getAllComment().size() > 3) {
				commentFragment04.setData(allComment.getAllComment().get(3));
			}else {
				// Fragments 04 and 05 are hidden when there are too few frames. Fragments 01 to 03
				// are left as laid out even when they get no data.
				commentFragment04.getView().setVisibility(View.GONE);
			}
			if (allComment.getAllComment().size() > 4) {
				commentFragment05.setData(allComment.getAllComment().get(4));
			}else {
				commentFragment05.getView().setVisibility(View.GONE);
			}
			
			commentFragment06.getView().setVisibility(View.GONE);
			commentFragment07.getView().setVisibility(View.GONE);
			
		} else {
			if (allComment.getAllComment().size() > 0) {
				commentFragment03.setData(allComment.getAllComment().get(0));
			}
			if (allComment.getAllComment().size() > 1) {
				commentFragment04.setData(allComment.getAllComment().get(1));
			}
			if (allComment.getAllComment().size() > 2) {
				commentFragment05.setData(allComment.getAllComment().get(2));

			}
			if (allComment.getAllComment().size() > 3) {
				commentFragment06.setData(allComment.getAllComment().get(3));
			}else {
				commentFragment06.getView().setVisibility(View.GONE);
			}
			if (allComment.getAllComment().size() > 4) {
				commentFragment07.setData(allComment.getAllComment().get(4));
			}else {
				commentFragment07.getView().setVisibility(View.GONE);
			}
			commentFragment01.getView().setVisibility(View.GONE);
			commentFragment02.getView().setVisibility(View.GONE);
			layou_word.setVisibility(View.GONE);
			
			main_content_layout.setVisibility(View.GONE);
			if (!TextUtils.isEmpty(main_content)) {
				main_content_tv.setText(main_content);
			}
		}

		if (attachments != null) {
			attachmentFragment.setData(attachments);
		}

		contentLayout.setVisibility(View.VISIBLE);

		text001.setText(StringUtil.filterEmptyStr(title));

		// The header labels and values depend on doType: 1 shows the drafting fields, 0 the
		// receiving fields, and any other type the leave fields, which leave title006 untouched.
		if (doType == 1) {

			table_title.setText(form_name);

			title002.setText(getString(R.string.nigaoriqi2));
			text002.setText(StringUtil.filterEmptyStr(ngrq));

			title003.setText(getString(R.string.nigaoren));
			text003.setText(StringUtil.filterEmptyStr(ngr));

			title004.setText(getString(R.string.chaosong));
			text004.setText(StringUtil.filterEmptyStr(chaosong));

			title005.setText(getString(R.string.fawenriqi));
			text005.setText(StringUtil.filterEmptyStr(fawenriqi));
			
			title006.setText(getString(R.string.fawenhao));
			text006.setText(StringUtil.filterEmptyStr(fawenhao));
			
		} else if (doType == 0) {

			table_title.setText(form_name);

			title003.setText(getString(R.string.laiwendanwei));
			text003.setText(StringUtil.filterEmptyStr(laiwendanwei));

			title004.setText(getString(R.string.shouwenriqi));
			text004.setText(StringUtil.filterEmptyStr(shouwenshijian));

			title002.setText(getString(R.string.handle_file_number));
			text002.setText(StringUtil.filterEmptyStr(shouwenbianhao));

			title005.setText(getString(R.string.banlijieguo));
			text005.setText(StringUtil.filterEmptyStr(bljg));

			title006.setText(getString(R.string.beizhu));
			text006.setText(StringUtil.filterEmptyStr(beizhu));
		} else {

			table_title
					.setText(StringUtil
							.filterEmptyStr(getString(R.string.unit))
							+ StringUtil
									.filterEmptyStr(getString(R.string.incoming_unit)));

			title002.setText(getString(R.string.leave_cause));
			text002.setText(StringUtil.filterEmptyStr(chaosong));

			title003.setText(getString(R.string.proposer));
			text003.setText(StringUtil.filterEmptyStr(zhubanchushi));

			title004.setText(getString(R.string.leave_time));
			text004.setText(StringUtil.filterEmptyStr(zhusong));

			title005.setText(getString(R.string.destination));
			text005.setText(StringUtil.filterEmptyStr(huanji));

		}

		table_title.setFocusable(true);
		table_title.setFocusableInTouchMode(true);
		table_title.requestFocus();

		// The document label reads "none" when no documentrowGUID was parsed. When there is one,
		// the label shows the title plus ".doc", but only if title is non-empty. An appGUID of "6"
		// picks the document label; any other value picks the draft label.
		if (TextUtils.isEmpty(document.getDocumentrowGUID())) {
			if ("6".equals(appGUID)) {
				doc_textView.setText(StringUtil
						.filterEmptyStr(getString(R.string.document))
						+ StringUtil.filterEmptyStr(getString(R.string.none)));
			} else {
				doc_textView.setText(StringUtil
						.filterEmptyStr(getString(R.string.draft))
						+ StringUtil.filterEmptyStr(getString(R.string.none)));
			}
		}else{
		if (!TextUtils.isEmpty(title)) {
			
			if ("6".equals(appGUID)) {
			doc_textView.setText(StringUtil
					.filterEmptyStr(getString(R.string.document))
					+ title + ".doc");
			} else {
			doc_textView.setText(StringUtil.filterEmptyStr(getString(R.string.draft))
					+ title + ".doc");
			}
		}
		}
	}

	/**
	 * Downloads an attachment into OADownload on external storage, unless a file with that name is
	 * already there. A cached file is sent straight to handler as 8007, so it opens the same way
	 * as a fresh download. Otherwise a progress dialog is shown and AttachmentDownloadThread
	 * reports progress to handler.
	 */
	private void download(String url, String fileName) {
		LogUtils.log(TAG, "download:" + url);
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) { // 判断是否有SD卡
			String path = Environment.getExternalStorageDirectory()
					+ "/OADownload/";
			File file = new File(path + fileName);
			if (file.exists()) {
				Message msg = new Message();
				msg.what = 8007;
				msg.obj = file;
				handler.sendMessage(msg);

			} else {
				getDownloadProgressDialog();
				downloadThread = new AttachmentDownloadThread(url, fileName,
						handler);
				downloadThread.start();
			}
		} else {
			toastInfo(getString(R.string.no_sdcard));
		}
	}

	private void toastInfo(String str) {
		Toast.makeText(this, str, Toast.LENGTH_LONG).show();
	}

	/**
	 * Touching outside the dialog does not cancel it. A cancel stops the running download thread
	 * and drops the reference to it.
	 */
	private void getDownloadProgressDialog() {
		downloadDialog = new DownloadDialog(this);
		downloadDialog.setCanceledOnTouchOutside(false);
		downloadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (downloadThread != null) {
					downloadThread.stopDownload();
					downloadThread = null;

				}
			}
		});
		downloadDialog.show();
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.back_button:
			OAApp.getInstance().removeActivity(this);
			finish();
			break;

		case R.id.more_button:
			more_button.setVisibility(View.GONE);
			// The extra rows are appended at the end, and hide removes them again with removeAll.
			// The two buttons swap visibility, so each button is offered only in the state it
			// applies to.
			doShow.addAll(doShow.size(), doShowMore);
			 showAdapter.notifyDataSetChanged();
			hide_button.setVisibility(View.VISIBLE);
			break;
			
		// Both branches fetch the step buttons through doMenu_detail, whatever the doType.
		case R.id.right_button:
			if (doType == 0) {
				doMenu_detail();
			}else{
				doMenu_detail();
			}
			break;
		case R.id.hide_button:
			hide_button.setVisibility(View.GONE);
			doShow.removeAll(doShowMore);
			 showAdapter.notifyDataSetChanged();
			more_button.setVisibility(View.VISIBLE);
			break;
		case R.id.doc_layout:
			// The document viewer opens only when a documentrowGUID was parsed. The file name
			// passed on is the document title plus ".doc".
			if (!TextUtils.isEmpty(document.getDocumentrowGUID())) {
				Intent it = new Intent(this, AccessoryTextActivity.class);
				it.putExtra("instanceGUID",
						document.getWorkflowinstanceGUID());
				it.putExtra("documentrowGUID",
						document.getDocumentrowGUID());
				it.putExtra("step", document.getStep());
				it.putExtra("fileName", document.getDocumentTitle() + ".doc");
				startActivity(it);
			}
			break;
		// Tapping the loading text after a failure retries the whole load.
		case R.id.textView:
			loadingTextView.setText(R.string.loading);
			loadingProgressBar.setVisibility(View.VISIBLE);
			getData();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_SEND_LIST_MENU:
			 Log.e("resultCode", "resultCode=" + resultCode);
			// 结果码为选中项的序号
			if (resultCode >= 0 && resultCode < doMenuItems.size()) {
				// Result codes outside the range of doMenuItems are ignored, so only a position
				// the list can hold is used.
				sendMenuSelect(doMenuItems.get(resultCode));
			}
			break;
		// Request code 2 returns the picked contacts under "selects". They are stored for
		// postSend, which uses them when totalCount is above 1.
		case 2:
			if (resultCode == RESULT_OK) {
				contactList = (ArrayList<Contact>) data
						.getSerializableExtra("selects");
					postSend();
			}
			break;
		// Request code 4 needs no data, because postSend reads the recipients from the client
		// context or from contactList.
		case 4:
			if (resultCode == RESULT_OK) {
				postSend();
			}
			break;
		// The returned opinion text replaces main_content and is also recorded in doComments.
		case REQUEST_EDIT:
			if (resultCode == RESULT_OK) {
				if (resultCode == RESULT_OK) {
					main_content = data.getExtras().getString("comment");
					DoComment doComment = new DoComment();
					doComment.setCommentContent(main_content);
					doComments.add(doComment);
					main_content_tv.setText(main_content);
				}
			}
			break;
		default:
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 提交
	 */
	private void postSend() {
		// Submits the item to the chosen next step. The message starts as 1004 with the
		// send-failure text and becomes 1003 only when the reply has isSuccess true; a false value
		// leaves the failure text in place.
		if (NetworkUtils.isNetworkConnected(this)) {
			isRequesting = true;
			// The timeout and the non-cancelable dialog both start before the worker thread, and
			// sendHandler removes them on the first result.
			sendHandler.postDelayed(sendTimeout, 30000L);
			getSendProgressDialog();
			new Thread() {
				public void run() {
					super.run();
					Message msg = new Message();
					msg.what = 1004;
					msg.obj = getString(R.string.send_failure);
					try {
						Thread.sleep(1000);
						String userGUID = getSharedPreferences("config", 0)
								.getString("userGUID", "");
						getSharedPreferences("config", 0)
								.getString("sessionid", "");
						controller.getClientContext().isTogether();
						String recipientsGUID = "";
						boolean gap = false;
						List<Contact> selectContacts = null;
						// The contacts picked on the contact screen are used when several
						// candidates existed. Otherwise the contacts placed in the client context
						// are used, for example by sendNenxtStepDialog.
						if(totalCount>1){
							selectContacts=contactList;
						}else{
							selectContacts = controller.getClientContext().getSelectContacts();
						}
						// The ids are taken by position from currentAction. The last "&" part
						// gives transitionId and the part before it gives activityInstanceId, each
						// as the text after its first "=". For
						// "a=1&activityInstanceId=X&transitionId=Y" that yields X and Y. Key names
						// are not checked, and fewer than two parts throws, which ends as message
						// 1002.
						String[] strs=currentAction.split("&");
						String names[]=strs[strs.length-1].split("=");
						String actnames[]=strs[strs.length-2].split("=");
						transitionId=names[1];
						activityInstanceId=actnames[1];
						// Recipient ids are joined with commas and no trailing separator: ids a, b
						// and c give "a,b,c", and no contacts give an empty string.
						for (Contact contact : selectContacts) {
							if (gap) {
								recipientsGUID += ",";
							}
							recipientsGUID += contact.getId();
							gap = true;
						}
						String result = HttpService.postSend(userGUID,
								activityInstanceId, transitionId, recipientsGUID);
						if (result != null) {
							JSONObject obj = new JSONObject(result);
							boolean isSuccess = obj.getBoolean("isSuccess");
							if (isSuccess) {
								msg.what = 1003;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						msg.obj = e;
						msg.what = 1002;
					}

					if (isRequesting) {
						sendHandler.sendMessage(msg);
					}
				}

			}.start();
		} else {
			sendHandler.sendEmptyMessage(1000);
		}
	}

	/**
	 * Fetches the step buttons for taskId in the current folder and opens them as a list menu.
	 * Only buttons whose isButtonShow entry is true are kept, sorted by buttonOrders. No progress
	 * dialog is shown.
	 */
	private void doMenu_detail() {
		isSub = false;
		if (NetworkUtils.isNetworkConnected(this)) {
			// This request posts no timeout, shows no progress dialog and leaves isRequesting
			// alone. Any network or parse error is printed and reported through defalutHandler2.
			new Thread() {
				public void run() {
					super.run();
					btnItems = new ArrayList<String>();
					try {
						String result = HttpService.getDoDetailsWitdBtn(
								taskId, folder
								);
						ArrayList<SendButon> items = new ArrayList<SendButon>();
						 Log.e("doMenu_detail", "doMenu_detail=" + result);
						JSONObject menuObj = new JSONObject(result);
							JSONArray namesArr = JsonUtils.getJsonArray(menuObj, "buttonNames");
							JSONArray idArr = JsonUtils.getJsonArray(menuObj, "buttonIds");
							JSONArray orderArr = JsonUtils.getJsonArray(menuObj, "buttonOrders");
						JSONArray booleanArr = JsonUtils.getJsonArray(menuObj, "isButtonShow");	
							JSONArray actionArr = JsonUtils.getJsonArray(menuObj, "buttonActions");
							JSONArray statusArr = JsonUtils.getJsonArray(menuObj, "buttonStatus");
								// The six arrays run in parallel: index i in each one describes
								// the same button.
								for (int i = 0; i < namesArr.length(); i++) {
								if (booleanArr.getBoolean(i)) {
									SendButon sendbtn = new SendButon();
								
									sendbtn.setButtonNames(namesArr.getString(i));
									sendbtn.setButtonIds(idArr.getString(i));
									int order=orderArr.getInt(i);
									sendbtn.setButtonOrders(orderArr.getInt(i));
									sendbtn.setButtonShow(booleanArr.getBoolean(i));
									// 按顺序插入
									if(items.size()!=0){
										// Insertion keeps items sorted by order. A button whose
										// order equals an existing one goes after it, because only
										// a strictly smaller order inserts earlier. Orders 3, 1, 2
										// give [3], then [1, 3], then [1, 2, 3].
										for(int j = 0;j<=items.size();j++){
											if (j==items.size()) {
												items.add(j, sendbtn);
												break;
											}
											if(order<items.get(j).getButtonOrders()){
												items.add(j, sendbtn);
												break;
											}
										}
										}else{
									items.add(sendbtn);}
								
								}
						}
							// doMenuItems is rebuilt in the sorted order. Each button's action and
							// status come from the index where its id sits in the original arrays,
							// because sorting moved the button away from that index.
							doMenuItems.clear();
							for(int j=0;j<items.size();j++){
							btnItems.add(items.get(j).getButtonNames());
							// 菜单项: 按钮的下一步动作及其类型, 与 buttonIds 同序
							for (int i = 0; i < idArr.length(); i++) {
								if (idArr.getString(i).equals(items.get(j).getButtonIds())) {
									DoMenuItem menuItem = new DoMenuItem();
									menuItem.setItemName(items.get(j).getButtonNames());
									menuItem.setItemAction(actionArr.getString(i));
									menuItem.setActionStatus(statusArr.getInt(i));
									doMenuItems.add(menuItem);
								}
							}
							Log.e("sendbtnlist", "sendbtnlist=" + items.get(j).getButtonNames()+" "
									+items.get(j).getButtonIds()+" "
									+items.get(j).getButtonOrders()+" "+items.get(j).isButtonShow());
							}
							
							// The menu result comes back with REQUEST_SEND_LIST_MENU, and its
							// position indexes doMenuItems.
							controller.gotoListMenuActivity(
									DoDetailActivity.this, btnItems,
									REQUEST_SEND_LIST_MENU);
					} catch (Exception e) {
						e.printStackTrace();
						defalutHandler2.obtainMessage(1002, e).sendToTarget();
					}
				}
			}.start();
		} else {
			// The missing network is reported through myHandler, which also sets the loading text
			// to the reload prompt.
			myHandler.sendEmptyMessage(1000);
		}
	}

	/**
	 * 获得转发情况
	 */
	private void doMenu() {
		// Reopens the list menu from doMenuItems when it has entries. Otherwise, if menuAction is
		// set, it asks for the next step directly.
		isSub = false;
		if (doMenuItems != null && doMenuItems.size() > 0) {
			ArrayList<String> items = new ArrayList<String>();
			for (int i = 0; i < doMenuItems.size(); i++) {
				items.add(doMenuItems.get(i).getItemName());
			}
			controller.gotoListMenuActivity(this, items,
					REQUEST_SEND_LIST_MENU);
			return;
		}
		if (!TextUtils.isEmpty(menuAction)) {
			sendNextStep();
		}
	}

	/**
	 * 获得子选项转发情况
	 */
	private void doMenu(DoMenuItem doMenu) {
		// Remembers the chosen item in subMenu, marks isSub and shows the names of its sub-items
		// in the same list menu. The returned position is still read against doMenuItems in
		// onActivityResult.
		isSub = true;
		subMenu = doMenu;
		if (doMenu.getSubMenuItems() != null
				&& doMenu.getSubMenuItems().size() > 0) {
			ArrayList<String> items = new ArrayList<String>();
			for (int i = 0; i < doMenu.getSubMenuItems().size(); i++) {
				items.add(doMenu.getSubMenuItems().get(i).getItemName());
			}
			controller.gotoListMenuActivity(this, items,
					REQUEST_SEND_LIST_MENU);
			return;
		}
		if (!TextUtils.isEmpty(menuAction)) {
			sendNextStep();
		}
	}

	private void sendMenuSelect(DoMenuItem doMenuItem) {
		// The action is kept for postSend to parse. Any status other than the two listed fetches
		// the candidate recipients first.
		currentAction = doMenuItem.getItemAction();
		if (doMenuItem.getActionStatus() == 43) {
			// 直接提交
			sendNextStep2(doMenuItem.getItemAction());
		} else if (doMenuItem.getActionStatus() == 88) {
			// 加载子菜单
			doMenu(doMenuItem);
		} else {
			sendNextStepSelect(doMenuItem);
		}
	}

	/**
	 * 联系人选择界面
	 */
	private void sendContactSelect(String action,String itemname) {
		
		 // Stores the action for postSend, then clears the context's selection and marks it
		 // together before opening the contact picker with the item name and action.
		 currentAction=action;
		   ClientController controller = ClientController
		   .getController(getApplicationContext());
		   controller.getClientContext().setTogether(true);
		   controller.getClientContext().clearSelectContacts();
		   ArrayList<Contact> tempList=new ArrayList<Contact>();
		   ClientController.getController(getApplicationContext()).gotoContactSub(this, true, true,
		  	"", itemname, "", action,tempList);
	}

	/**
	 * Reduces a "yyyy-MM-dd HH:mm:ss" timestamp to its "yyyy-MM-dd" part. Text that does not parse
	 * gives an empty string after the stack trace is printed.
	 */
	String convertTime(String str) {
		String result = "";
		try {
			SimpleDateFormat need_format = new SimpleDateFormat("yyyy-MM-dd");
			SimpleDateFormat format = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss", Locale.US);
			result = need_format.format(format.parse(str));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 显示发送进度对话框
	 */
	private void getSendProgressDialog() {
		// The dialog cannot be cancelled, so it closes only when sendHandler receives a result or
		// the timeout.
		dialog = new ProgressDialog(this);
		dialog.setMessage(getString(R.string.sending));
		dialog.setCancelable(false);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
			}
		});
		dialog.show();
	}

	/**
	 * Posts the action as the final step. The message starts as 1004 with the save-failure text
	 * and becomes MSG_SUCCESS_GET_SEND_NEXT_STEP3 only when isSuccess is true, which closes the
	 * screen with RESULT_OK.
	 */
	private void sendNextStep3(final String action) {
		if (NetworkUtils.isNetworkConnected(this)) {
			isRequesting = true;
			defalutHandler.postDelayed(defalutTimeout, 30000L);
			getDefalutProgressDialog(getString(R.string.sending));
			new Thread() {
				public void run() {
					super.run();
					Message msg = new Message();
					msg.what = 1004;
					msg.obj = getString(R.string.save_failure);
					try {
						Thread.sleep(1000);

						String result = HttpService.postSendNextStep(action);

						if (result != null) {

							JSONObject obj = new JSONObject(result);

							boolean isSuccess = obj.getBoolean("isSuccess");

							if (isSuccess) {

								msg.what = MSG_SUCCESS_GET_SEND_NEXT_STEP3;

							}

						}

					} catch (Exception e) {

						e.printStackTrace();

						msg.obj = e;
						msg.what = 1002;
					}

					if (isRequesting) {

						defalutHandler.sendMessage(msg);

					}
				}

			}.start();

		} else {

			defalutHandler.sendEmptyMessage(1000);
		}
	}

	/**
	 * Fetches the confirmation text and the recipient for an action that needs no contact choice.
	 * The reply's msg and recipientsGUID go to sendNenxtStepDialog, and its actionGUID is kept in
	 * currentActionGUID.
	 */
	private void sendNextStep2(final String action) {
		if (NetworkUtils.isNetworkConnected(this)) {
			isRequesting = true;
			defalutHandler.postDelayed(defalutTimeout, 30000L);
			getDefalutProgressDialog(getString(R.string.waiting));
			new Thread() {
				public void run() {
					super.run();
					Message msg = new Message();
					try {
						Thread.sleep(1000);
						String result = HttpService.getSendNextStep(action);

						if (result != null) {

							JSONObject obj = new JSONObject(result);

							String content = JsonUtils.getJSONString(obj, "msg");

							String recipientsGUID = JsonUtils.getJSONString(
									obj, "recipientsGUID");
							currentActionGUID = JsonUtils.getJSONString(obj,
									"actionGUID");

							Bundle bundle = new Bundle();
							bundle.putString("content", content);
							bundle.putString("recipientsGUID", recipientsGUID);
							msg.setData(bundle);
							msg.what = MSG_SUCCESS_GET_SEND_NEXT_STEP;
						} else {
							msg.what = 1004;
							msg.obj = getString(R.string.load_failure);
						}
					} catch (Exception e) {
						e.printStackTrace();
						msg.obj = e;
						msg.what = 1002;
					}

					if (isRequesting) {
						defalutHandler.sendMessage(msg);
					}
				}

			}.start();
		} else {
			defalutHandler.sendEmptyMessage(1000);
		}
	}

	/**
	 * Performs the same lookup as sendNextStep2, but for menuAction instead of a passed action.
	 */
	private void sendNextStep() {
		if (NetworkUtils.isNetworkConnected(this)) {
			isRequesting = true;
			defalutHandler.postDelayed(defalutTimeout, 30000L);
			getDefalutProgressDialog(getString(R.string.waiting));
			new Thread() {
				public void run() {
					super.run();
					Message msg = new Message();
					try {
						Thread.sleep(1000);
						String result = HttpService.getSendNextStep(menuAction);

						if (result != null) {

							JSONObject obj = new JSONObject(result);

							String content = JsonUtils.getJSONString(obj, "msg");

							String recipientsGUID = JsonUtils.getJSONString(
									obj, "recipientsGUID");

							currentActionGUID = JsonUtils.getJSONString(obj,
									"actionGUID");

							Bundle bundle = new Bundle();
							bundle.putString("content", content);
							bundle.putString("recipientsGUID", recipientsGUID);
							msg.setData(bundle);
							msg.what = MSG_SUCCESS_GET_SEND_NEXT_STEP;
						} else {
							msg.what = 1004;
							msg.obj = getString(R.string.load_failure);
						}
					} catch (Exception e) {
						e.printStackTrace();
						msg.obj = e;
						msg.what = 1002;
					}

					if (isRequesting) {
						defalutHandler.sendMessage(msg);

					}
				}
			}.start();
		} else {
			defalutHandler.sendEmptyMessage(1000);
		}
	}

	/**
	 * Loads the candidate recipients for an action. The contacts replace those in list and the
	 * action and item name are passed on to the result handler.
	 */
	private void sendNextStepSelect(final DoMenuItem doMenuItem) {
		if (NetworkUtils.isNetworkConnected(this)) {
			isRequesting = true;
			defalutHandler.postDelayed(defalutTimeout, 30000L);
			getDefalutProgressDialog(getString(R.string.waiting));
			new Thread() {
				public void run() {
					super.run();
					Message msg = new Message();
					try {
						Thread.sleep(1000);
						String result = HttpService
								.getSpecialContacts(doMenuItem.getItemAction());

						if (result != null) {
							 Log.d("result", result);
							JSONObject obj = new JSONObject(result);
							// total_count, not the length of the parsed array, decides which
							// branch defalutHandler takes.
							totalCount = JsonUtils.getJSONInt(obj, "total_count");
							JSONArray resArray = JsonUtils.getJsonArray(obj, "result");
							Contact data;
							list.clear();
							// An empty result array leaves list empty. The handler then reports a
							// load failure, unless total_count is above 1.
							if (resArray.length() > 0) {
								for (int i = 0; i < resArray.length(); i++) {
									JSONObject resObj = resArray
											.getJSONObject(i);
									data = new Contact();
									data.setId(JsonUtils.getJSONString(resObj,
											"id"));
									data.setType(JsonUtils.getJSONInt(resObj,
											"type"));
									data.setNickName((JsonUtils
											.getJSONString(resObj, "name")));
									data.setTelephone(JsonUtils.getJSONString(
											resObj, "mobile"));
									list.add(data);
								}
							}

							Bundle bundle = new Bundle();
							bundle.putString("action", doMenuItem.getItemAction());

							bundle.putString("itemname", doMenuItem.getItemName());

							msg.setData(bundle);
							msg.what = MSG_SUCCESS_GET_SEND_NEXT_SELECT;
						} else {
							msg.what = 1004;
							msg.obj = getString(R.string.load_failure);
						}
					} catch (Exception e) {
						e.printStackTrace();
						msg.obj = e;
						msg.what = 1002;
					}

					if (isRequesting) {
						defalutHandler.sendMessage(msg);
					}
				}

			}.start();
		} else {
			defalutHandler.sendEmptyMessage(1000);
		}
	}

	/**
	 * The dialog title is menuName. OK submits to the single recipient given by recipientsGUID;
	 * Cancel just closes the dialog.
	 */
	private void sendNenxtStepDialog(String content,
			final String recipientsGUID) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(content);
		builder.setTitle(menuName);
		builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The confirmed recipient becomes the context's only selected contact, which
				// postSend picks up when totalCount is not above 1.
				controller.getClientContext().clearSelectContacts();
				Contact contact = new Contact();
				contact.setId(recipientsGUID);
				controller.getClientContext().addSelectContact(contact);
				controller.getClientContext().setTogether(true);
				postSend();

			}
		});
		builder.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.show();
	}

	private void sendNenxtStep2Dialog(String msg, final String action,
			final boolean isMain, int size) {
		if (isMain && size == 0) {
			currentAction=action;
			 // currentActionGUID is the text after "actionGUID=" in the action; for example,
			 // "a=1&actionGUID=xyz" gives "xyz".
			 currentActionGUID=currentAction.substring(currentAction.indexOf("actionGUID=")+"actionGUID=".length());
			   ClientController controller = ClientController.getController(getApplicationContext());
			   controller.getClientContext().setTogether(true);
			   controller.getClientContext().clearSelectContacts();
			   controller.gotoContactSub(this, true, true, 1, "", "", action);
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg);
		builder.setTitle(R.string.kindly_reminder);
		builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// With isMain set, OK opens the contact picker for the action; otherwise OK
				// submits the action directly through sendNextStep3.
				if (isMain) {// 打开联系人界面
					currentAction=action;
					currentActionGUID=currentAction.substring(currentAction.indexOf("actionGUID=")+"actionGUID=".length());
					   ClientController controller = ClientController.getController(getApplicationContext());
					   controller.getClientContext().setTogether(true);
					   controller.getClientContext().clearSelectContacts();
					   controller.gotoContactSub(DoDetailActivity.this, true, true, 1, "", "", action);
				} else {

					sendNextStep3(action);
				}
			}
		});
		builder.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.show();
	}

	/**
	 * 获取默认的处理进度条
	 */
	private void getDefalutProgressDialog(String text) {
		// Unlike the send dialog, this one can be cancelled. A cancel removes the timeout and
		// clears isRequesting, so the worker's later result is never posted.
		dialog = new ProgressDialog(this);
		dialog.setMessage(text);
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				defalutHandler.removeCallbacks(defalutTimeout);
				isRequesting = false;
			}
		});
		dialog.show();
	}

	/**
	 * 默认处理超时时候调用
	 */
	private final Runnable defalutTimeout = new Runnable() {

		// Posted 30 seconds after each default request starts. It queues 1001, which shows a
		// timeout toast only if the request is still pending.
		public void run() {

			Message msg = new Message();
			msg.what = 1001;
			defalutHandler.sendMessage(msg);
		}
	};



	/**
	 * A first back press removes this screen from OAApp's list and finishes it before the default
	 * key handling runs.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			OAApp.getInstance().removeActivity(this);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
