/*
 * Chat screen for one session. It loads stored messages from MessageDB a page at a time into a
 * MessageAdapter and sends typed text through XmppService. Voice, image and file messages are
 * stored first and then handed to UploadService when the network is up. Recording works by
 * press-and-hold, where sliding up cancels, and a paged face picker inserts image spans into the
 * input. The screen refreshes when chat broadcasts arrive. The session, adapter, mMsgDB and
 * mSessionDB are shared by every path. onCreate must run initData before initViews, because the
 * adapter is built there, and initFacePage before setListener, because the page indicator is
 * looked up there.
 */
package com.norvelia.cjdb.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.norvelia.adapter.FaceAdapter;
import com.norvelia.adapter.FacePageAdeapter;
import com.norvelia.adapter.MessageAdapter;
import com.norvelia.bean.Group;
import com.norvelia.bean.MsgItem;
import com.norvelia.bean.Session;
import com.norvelia.bean.UploadTask;
import com.norvelia.bean.VolumeEntity;
import com.norvelia.cjdb.Globals;
import com.norvelia.cjdb.R;
import com.norvelia.db.MessageDB;
import com.norvelia.db.SessionDB;
import com.norvelia.service.ClientContext;
import com.norvelia.service.ClientController;
import com.norvelia.service.ReceiveService;
import com.norvelia.service.UploadService;
import com.norvelia.utils.FileUtils;
import com.norvelia.utils.NetworkUtils;
import com.norvelia.utils.Recorder;
import com.norvelia.widget.VolumeViewer;
import com.norvelia.widget.pageindicator.CirclePageIndicator;
import com.norvelia.widget.pageindicator.JazzyViewPager;
import com.norvelia.widget.xlistivew.MsgListView;
import com.norvelia.xmpp.XmppService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Serves as the click listener for every button, the touch listener for the message list, and the
 * pull-to-refresh listener whose onRefresh loads one more page of older messages.
 */
public class ChatActivity extends FragmentActivity implements View.OnClickListener,
		View.OnTouchListener,MsgListView.IXListViewListener {
	private static final String TAG = "ChatActivity";
	private MsgListView mMsgListView;
	private MessageAdapter adapter;
	private SharedPreferences share;

	/**
	 * Shared app-wide controller; supplies the face map, the foreground-chat flag and the
	 * navigation to picker, camera and detail screens.
	 */
	private ClientController controller;

	private ImageButton faceBtn;
	private Button sendBtn;
	private View view;
	private LinearLayout faceLinearLayout;
	private JazzyViewPager faceViewPager;

	private Button backBtn;
	/**
	 * Captures the press-and-hold voice clip; its file and getRecorderTime decide whether a voice
	 * message is sent.
	 */
	private Recorder recorder;
	private Button moreBtn;
	// 录音状态
	private PopupWindow popupWindow;
	/**
	 * Model read by volViewer: volume step, background and icon resources, and whether the volume
	 * bars are drawn.
	 */
	private VolumeEntity volumeEntity;

	/**
	 * Stop flag for the volume animation thread. ACTION_DOWN clears it; ACTION_UP sets it, and so
	 * does moving into the zone nearest the button.
	 */
	private boolean isFlage;

	// 按住说话按钮
	private Button sayBtn;
	String title;
	private String account;
	private String nickName;
	private String headImg;
	/**
	 * Deserialized from the launching intent and reassigned from SessionDB on back, so it can
	 * become null after the back handlers run.
	 */
	private Session session;
	private CirclePageIndicator indicator;
	/**
	 * Transition effects that can be passed to faceViewPager.setTransitionEffect; initFacePage
	 * applies entry 0.
	 */
	private JazzyViewPager.TransitionEffect[] mEffects = {
			JazzyViewPager.TransitionEffect.Standard,
			JazzyViewPager.TransitionEffect.Tablet,// 平板-大片
			JazzyViewPager.TransitionEffect.CubeIn,// 立方体-扭过来
			JazzyViewPager.TransitionEffect.CubeOut,// 立方体-扭过去
			JazzyViewPager.TransitionEffect.FlipVertical,// 上下翻转
			JazzyViewPager.TransitionEffect.FlipHorizontal,// 左右翻转
			JazzyViewPager.TransitionEffect.Stack,// 叠加却无视第一张
			JazzyViewPager.TransitionEffect.ZoomIn,// Zoom如名字
			JazzyViewPager.TransitionEffect.ZoomOut,// Zoom如名字
			JazzyViewPager.TransitionEffect.RotateUp,// 向上
			JazzyViewPager.TransitionEffect.RotateDown,// 向下
			JazzyViewPager.TransitionEffect.Accordion };// 投影效果

	// 表情图片list
	private List<String> faceKeys;
	/**
	 * Updated by the indicator's page listener; multiplied by ClientContext.FACE_NUM to turn a
	 * grid position into an index into the whole face map.
	 */
	private int currentFacePage = 0;

	private LinearLayout moreLayout;
	private ImageButton addBtn;

	private Button photoBtn;
	private Button cameraBtn;
	private Button videoBtn;
	private Button fileBtn;
	/**
	 * True while the face panel is open; face_btn toggles it, and the back key and onPause reset
	 * it.
	 */
	private boolean isFaceShow = false;

	private InputMethodManager imm;
	private WindowManager.LayoutParams params;
	private EditText msgEt;
	private ImageButton inputBtn;
	/**
	 * True while the text field is shown and false while the hold-to-talk button replaces it;
	 * input_btn flips it.
	 */
	private boolean isKeyboard = true;

	private float postionY; // 初始位置的Y坐标
	private int buttonY; // 按钮的Y坐标
	/**
	 * Reused buffer for getLocationOnScreen, so its contents are only valid right after each call.
	 */
	private int[] location = new int[2];
	private TextView volText;
	private VolumeViewer volViewer;
	/**
	 * Number of extra history pages requested from MessageDB. It is static, so initData resets it
	 * to 0 for every new chat screen.
	 */
	private static int MsgPagerNum;
	private SessionDB mSessionDB;
	private MessageDB mMsgDB;
	/**
	 * Path the camera is told to write to. It is saved in onSaveInstanceState and read back in
	 * onCreate so request 6 can still find it if the activity is recreated.
	 */
	private String cameraFile;

	/**
	 * Created on the main thread, so messages from the animation thread are handled there, where
	 * invalidating the view is allowed.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			volViewer.invalidate();
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only a recreated activity has saved state; a fresh launch leaves cameraFile null until
		// the camera button sets it.
		if (savedInstanceState != null) {
			cameraFile = savedInstanceState.getString("cameraFile");
		}
		setContentView(R.layout.activity_chat);

		// initData must come first: initViews binds the adapter built there, and setListener needs
		// the indicator that initFacePage assigns.
		initData();

		initViews();
		initFacePage();
		setListener();
		initChatReceiver();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver in initChatReceiver, which runs in every onCreate.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Together with onPause, this flag is true only between onResume and onPause.
		controller.getClientContext().setChatActivity(true);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// 从聊天详情回来时, 记录可能已被清空
		refresh();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Reads the account, display name and avatar from the "config" preferences; these are stamped
	 * on every outgoing message as sender, name and image.
	 */
	private void initData() {
		controller = ClientController.getController(getApplicationContext());
		account = getSharedPreferences("config", MODE_PRIVATE).getString(
				"account", "");
		nickName = getSharedPreferences("config", MODE_PRIVATE).getString(
				"userName", "");
		headImg = getSharedPreferences("config", MODE_PRIVATE).getString(
				"head_img", "");
		// The launching intent must carry a "session" extra; the next line dereferences it without
		// a null check.
		session = (Session) getIntent().getSerializableExtra("session");
		title = session.getName();
		// Copies the face-map keys once. Image lookups on click pair faceKeys.get(n) with the
		// map's values().toArray()[n], so the map must keep the same iteration order after this
		// point.
		Set<String> keySet = controller.getClientContext().getFaceMap()
				.keySet();
		faceKeys = new ArrayList<String>();
		faceKeys.addAll(keySet);
		MsgPagerNum = 0;
		// mMsgDB has to exist, and MsgPagerNum must be reset, before initMsgData runs in the next
		// line.
		mMsgDB = new MessageDB(this);
		adapter = new MessageAdapter(this, session, initMsgData());
		share = getSharedPreferences("config", MODE_PRIVATE);
		recorder = new Recorder(getApplicationContext());
		mSessionDB = new SessionDB(this);
	}

	@SuppressLint("NewApi")
	private void initViews() {
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		params = getWindow().getAttributes();

		if (!TextUtils.isEmpty(title))
			((TextView) findViewById(R.id.title)).setText(title);
		sendBtn = (Button) findViewById(R.id.send_btn);
		faceBtn = (ImageButton) findViewById(R.id.face_btn);
		faceLinearLayout = (LinearLayout) findViewById(R.id.face_ll);

		faceViewPager = (JazzyViewPager) findViewById(R.id.face_pager);
		msgEt = (EditText) findViewById(R.id.msg_et);
		mMsgListView = (MsgListView) findViewById(R.id.msg_listView);
		mMsgListView.setOnTouchListener(this);
		mMsgListView.setPullLoadEnable(false);
		mMsgListView.setXListViewListener(this);
		mMsgListView.setAdapter(adapter);
		// Scrolls to the last row so the newest stored message is visible on open.
		mMsgListView.setSelection(adapter.getCount() - 1);

		backBtn = (Button) findViewById(R.id.back_btn);
		moreBtn = (Button) findViewById(R.id.more_btn);
		addBtn = (ImageButton) findViewById(R.id.add_btn);
		inputBtn = (ImageButton) findViewById(R.id.input_btn);

		photoBtn = (Button) findViewById(R.id.photo_btn);
		sayBtn = (Button) findViewById(R.id.say_btn);
		cameraBtn = (Button) findViewById(R.id.camera_btn);
		videoBtn = (Button) findViewById(R.id.video_btn);
		fileBtn = (Button) findViewById(R.id.file_btn);
		moreLayout = (LinearLayout) findViewById(R.id.more_ll);

		volumeEntity = new VolumeEntity();
		// Content of the recording popup, built once and shown centred over chat_main on each
		// press of the talk button.
		view = View.inflate(this, R.layout.activity_volume, null);
		view.setBackgroundResource(R.drawable.voice_shape);
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		volText = (TextView) view.findViewById(R.id.volm_text);
		volViewer = (VolumeViewer) view.findViewById(R.id.volm);
		volViewer.setVolume(volumeEntity);
	}

	private void setListener() {
		faceBtn.setOnClickListener(this);
		sendBtn.setOnClickListener(this);
		// Back while the face panel is open, or while the window's soft-input mode is
		// SOFT_INPUT_STATE_VISIBLE, only hides the panel and consumes the key. Otherwise the key
		// passes on.
		msgEt.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (params.softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
							|| isFaceShow) {
						faceLinearLayout.setVisibility(View.GONE);
						isFaceShow = false;
						return true;
					}
				}
				return false;
			}
		});
		msgEt.addTextChangedListener(new TextWatcher() {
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
				// Non-empty text swaps input_btn for sendBtn and forces the text field back into
				// view; clearing the text swaps them back, which happens after each send.
				if (s.length() > 0) {
					sayBtn.setVisibility(View.GONE);
					msgEt.setVisibility(View.VISIBLE);
					inputBtn.setVisibility(View.GONE);
					sendBtn.setVisibility(View.VISIBLE);
				} else {
					sendBtn.setVisibility(View.GONE);
					inputBtn.setVisibility(View.VISIBLE);
				}
			}
		});
		msgEt.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Both panels are hidden only when the keyboard was actually shown; returning
				// false lets the EditText still place the cursor.
				boolean shown = imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
				if (shown) {
					faceLinearLayout.setVisibility(View.GONE);
					moreLayout.setVisibility(View.GONE);
				}
				return false;
			}
		});
		// indicator is assigned in initFacePage, which is why onCreate calls that method before
		// this one.
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				currentFacePage = position;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		moreBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		inputBtn.setOnClickListener(this);
		addBtn.setOnClickListener(this);
		photoBtn.setOnClickListener(this);
		sayBtn.setOnClickListener(this);
		cameraBtn.setOnClickListener(this);
		videoBtn.setOnClickListener(this);
		fileBtn.setOnClickListener(this);

		
		sayBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Branches on the raw action: DOWN starts recording, MOVE updates the cancel
				// zones, UP stops and then sends or discards. The inner switch only ever sees
				// ACTION_DOWN.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					isFlage = false;
					int action = event.getAction();
					switch (action & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_DOWN:
						volumeEntity.setDrawVol(false);
						volumeEntity.setPrText("上滑取消发送");
						volumeEntity.setBgNum(R.drawable.vol_bg1);
						// The popup is shown before the button position is read; buttonY is the
						// screen Y of the talk button, and the MOVE and UP handlers measure slide
						// distance from it.
						popupWindow.showAtLocation(
								(View) findViewById(R.id.chat_main), Gravity.CENTER,
								0, 0);
						view.setBackgroundResource(R.drawable.voice_shape);
						sayBtn.getLocationOnScreen(location);
						buttonY = location[1];
						// 录音期间循环刷新音量动画
						new Thread() {
							public void run() {
								// The inner loop does not check isFlage, so after the flag is set
								// the thread finishes its current cycle of steps 1 to 6, up to
								// about 1.2 s at 200 ms each, before it exits.
								while (!isFlage) {
									int i = 1;
									while (i < 7) {
										try {
											Thread.sleep(200);
											volumeEntity.setmVolumeValue(i);
											handler.sendEmptyMessage(-1);
											i++;
										} catch (Exception e) {
											e.printStackTrace();
											break;
										}
									}
								}

							}
						}.start();
						sayBtn.setText(getString(R.string.loosen_end));
						recorder.startRecord();
						break;

					}
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					// getY is relative to the talk button, so a finger above the button gives a
					// negative value and -postionY is how far it has slid up.
					postionY = event.getY();
					volViewer.getLocationOnScreen(location);
					int volViewY = location[1];

					// First zone: the finger lies between the button and the bottom of the volume
					// viewer. Example: buttonY 1500, viewer top 700 and height 300 give a gap of
					// 500, so a slide of 0 to 500 px lands here. The animation is also stopped.
					if ((-postionY) < (buttonY - (volViewer.getHeight() + volViewY))
							&& (-postionY) > 0) {
						isFlage = true;
						volumeEntity.setDrawVol(true);
						view.setBackgroundResource(R.drawable.voice_shape);
						volumeEntity.setBgNum(R.drawable.vol_bg1);
						volumeEntity.setiBpNum(R.drawable.vol_del2);
						volText.setText(getString(R.string.movetohere_cancle_send));
						volViewer.invalidate();
					}
					// Second zone: with the same numbers, a slide of 500 to 1200 px, which puts
					// the finger over or above the viewer. ACTION_UP treats this zone as cancel.
					if ((-postionY) < (buttonY - volViewer.getHeight())
							&& (-postionY) > (buttonY - (volViewer.getHeight() + volViewY))) {
						volumeEntity.setDrawVol(true);
						view.setBackgroundResource(R.drawable.voice1_shape);
						volumeEntity.setBgNum(R.drawable.vol_bg2);
						volumeEntity.setiBpNum(R.drawable.vol_del1);
						volText.setText(getString(R.string.up_cancle_send));
						volViewer.invalidate();
					}

				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// Stops the animation and the recorder before the position check, so the file
					// is complete whether it is kept or deleted.
					isFlage = true;
					recorder.stopRecord();
					postionY = event.getY();
					volViewer.getLocationOnScreen(location);
					int volViewY = location[1];
					popupWindow.dismiss();
					sayBtn.setText(getString(R.string.hold_to));
					// Releasing inside the second zone deletes the clip. Anywhere else, a clip
					// with getRecorderTime under 200 is deleted as too short, and a longer one is
					// sent.
					if ((-postionY) < (buttonY - volViewer.getHeight())
							&& (-postionY) > (buttonY - (volViewer.getHeight() + volViewY))) {
						if (recorder.getFile() != null)
							recorder.getFile().delete();
					} else {
						if (recorder.getFile() != null) {
							if (recorder.getRecorderTime() < 200) {
								recorder.getFile().delete();
							} else {
								sendVoiceMessage();
							}
						}
					}
				}
				// Returning false lets the Button still handle its own press state and click.
				return false;
			}
		});

		mMsgListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

	}

	private void initFacePage() {
		List<View> lv = new ArrayList<View>();
		// 把要显示的数据分页

		for (int i = 0; i < 6; i++) {
			// Builds one face grid per page index 0 to 5; FaceAdapter takes that index to decide
			// which faces the page shows.
			lv.add(getGridView(i));
		}

		FacePageAdeapter adapter = new FacePageAdeapter(lv, faceViewPager);
		faceViewPager.setAdapter(adapter);
		faceViewPager.setCurrentItem(currentFacePage);
		faceViewPager.setTransitionEffect(mEffects[0]);

		// 表情页数小圆点的显示
		indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		// The indicator follows the pager; its page listener, set in setListener, keeps
		// currentFacePage in step.
		indicator.setViewPager(faceViewPager);

		adapter.notifyDataSetChanged();
		faceLinearLayout.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			// Re-reads the session from the database so that saving it with unread 0 writes
			// current data. If the row no longer exists, nothing is saved.
			session = mSessionDB.get(session.getUid(), session.getSid());
			if (session != null) {
				session.setUnread(0);
				mSessionDB.save(session);
			}
			finish();
			break;
		case R.id.more_btn:
			// Session type 2 opens the chat detail screen, type 4 opens the group detail screen
			// with a Group built from the session id and name, and type 3 does nothing here.
			if (session.getType() == 2) {
				controller.goChatDetailActivity(this,
						session);
			} else if (session.getType() == 3) {

			} else if (session.getType() == 4) {
				Group group = new Group();
				group.setId(session.getSid());
				group.setName(session.getName());
				controller.goGroupDetailActivity(this, group, 1);
			}
			break;
		case R.id.face_btn:
			// Opening the face panel hides the keyboard and the more panel first, so only one
			// input surface is showing at a time.
			if (!isFaceShow) {
				imm.hideSoftInputFromWindow(msgEt.getWindowToken(), 0);
				try {
					Thread.sleep(80);// 等待软键盘收起
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				moreLayout.setVisibility(View.GONE);
				faceLinearLayout.setVisibility(View.VISIBLE);
				isFaceShow = true;
			} else {
				faceLinearLayout.setVisibility(View.GONE);
				isFaceShow = false;
			}
			break;
		case R.id.add_btn:
			// The more panel toggles on its own visibility; opening it also hides the keyboard and
			// the face panel.
			if (moreLayout.getVisibility() == View.GONE) {
				hideKeyboard();
				faceLinearLayout.setVisibility(View.GONE);
				moreLayout.setVisibility(View.VISIBLE);
			} else {
				moreLayout.setVisibility(View.GONE);
			}
			break;
		case R.id.send_btn:
			// Builds an outgoing text item (type 1, state 0) stamped with the local account, name
			// and avatar. It is sent at once, with no network check.
			String msg = msgEt.getText().toString();
			MsgItem item = new MsgItem();
			item.setUid(account);
			item.setSid(session.getSid());
			item.setType(1);
			item.setTime(System.currentTimeMillis());
			item.setIncome(false);
			item.setState(0);
			item.setName(nickName);
			item.setImg(headImg);
			item.setSender(account);
			item.setMsg(msg);

			// Session type 2 uses the one-to-one send; types 3 and 4 both go through the group
			// send.
			if (session.getType() == 2) {
				XmppService.sendMessage(session, item);
			} else if (session.getType() == 3) {
				XmppService.sendGroupMessage(session, item);
			} else if (session.getType() == 4) {
				XmppService.sendGroupMessage(session, item);
			}
			// The adapter is updated and the list scrolled before the item is written to
			// MessageDB, and the session row stores this text and time as its latest message.
			adapter.upDateMsg(item);

			session.setMsg(msg);
			session.setTime(System.currentTimeMillis());
			mSessionDB.save(session);
			mMsgListView.setSelection(adapter.getCount() - 1);
			mMsgDB.insert(item);
			// Clearing the field runs afterTextChanged, which hides sendBtn and shows input_btn
			// again.
			msgEt.setText("");
			break;
		case R.id.input_btn:
			// Both branches hide the keyboard first. Switching to voice hides the text field and
			// shows the hold-to-talk button, and the other branch does the reverse.
			isKeyboard = !isKeyboard;
			if (isKeyboard) {
				hideKeyboard();
				inputBtn.setImageResource(R.drawable.ic_voice);
				sayBtn.setVisibility(View.GONE);
				msgEt.setVisibility(View.VISIBLE);
			} else {
				hideKeyboard();
				inputBtn.setImageResource(R.drawable.ic_keyboard);
				msgEt.setVisibility(View.GONE);
				sayBtn.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.photo_btn:
			controller.goImageSelect(this);
			break;
		case R.id.camera_btn:
			// Needs mounted external storage. The file name is the current time in milliseconds
			// plus ".jpg", kept in cameraFile so request 6 can send that image.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				File savedir = new File(Globals.IMAGE_SAVEPATH);
				if (!savedir.exists()) {
					savedir.mkdirs();
				}
				cameraFile = Globals.IMAGE_SAVEPATH + System.currentTimeMillis()
						+ ".jpg";
				controller.goCamera(this, Uri.fromFile(new File(cameraFile)));

			} else {
				showToast(getString(R.string.choose_no_sdcard));
			}
			break;
		case R.id.video_btn:
			controller.goVideoSelect(this);
			break;

		case R.id.file_btn:
			controller.goFileSelect(this);
			break;
		default:
			break;
		}
	}

	/**
	 * Used by add_btn and input_btn so the keyboard is down before panels change.
	 */
	private void hideKeyboard() {
		imm.hideSoftInputFromWindow(msgEt.getWindowToken(), 0);
		try {
			Thread.sleep(80);// 等待软键盘收起
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	private void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onPause() {
		// Leaves the screen with the keyboard and face panel closed, and clears the
		// foreground-chat flag set in onResume.
		imm.hideSoftInputFromWindow(msgEt.getWindowToken(), 0);
		faceLinearLayout.setVisibility(View.GONE);
		isFaceShow = false;
		controller.getClientContext().setChatActivity(false);
		super.onPause();
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event (repeat count 0) resets unread; like back_btn, it re-reads the
		// session and saves it only if the row still exists.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			session = mSessionDB.get(session.getUid(), session.getSid());
			if (session != null) {
				session.setUnread(0);
				mSessionDB.save(session);
			}
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 获取表情的gridview的子view
	 */
	private GridView getGridView(final int i) {
		// Seven columns with transparent selector and background. The page index i is passed to
		// FaceAdapter, and a click maps back through currentFacePage.
		GridView gv = new GridView(this);
		gv.setNumColumns(7);
		gv.setSelector(new ColorDrawable(Color.TRANSPARENT)); // 设置GrisView
																// 的选中效果为透明
		gv.setBackgroundColor(Color.TRANSPARENT);
		gv.setCacheColorHint(0);
		gv.setHorizontalSpacing(1);
		gv.setVerticalSpacing(1);
		gv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		gv.setGravity(Gravity.CENTER);
		gv.setAdapter(new FaceAdapter(ChatActivity.this, i));
		// Consumes ACTION_MOVE so the grid itself never scrolls and horizontal swipes are left to
		// the pager.
		gv.setOnTouchListener(forbidenScroll());

		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Grid position FACE_NUM is the cell after the last face on each page and acts as
				// backspace. With the cursor at 0 nothing is deleted.
				if (arg2 == ClientContext.FACE_NUM) {// 退格监听
					int selection = msgEt.getSelectionStart();
					String text = msgEt.getText().toString();
					if (selection > 0) {
						// ss is the single character just before the cursor. When it is "]" and
						// closes a face key opened by the nearest "[", the whole key is removed as
						// one unit. Otherwise only one character goes.
						String ss = text.substring(selection - 1, selection);
						int start = text.lastIndexOf("[", selection - 1);
						if ("]".equals(ss) && start >= 0
								&& faceKeys.contains(text.substring(start, selection))) {
							int end = selection;
							msgEt.getText().delete(start, end);
						} else {
							msgEt.getText().delete(selection - 1, selection);
						}
					}
				} else {
					// Example: the third page (currentFacePage 2), position 5, gives 2 * FACE_NUM
					// + 5 as the index into both faceKeys and the map's values.
					int count = currentFacePage * ClientContext.FACE_NUM + arg2;// 计算出点击表情在整个viewpager中的总数
					// Values are resource ids; the cast and the index rely on the same map
					// iteration order used to fill faceKeys.
					Bitmap bitmap = BitmapFactory.decodeResource(ChatActivity.this.getResources(), 
							(Integer)controller.getClientContext().getFaceMap().values().toArray()[count]);
					
					if (bitmap != null) {
						int rawHeigh = bitmap.getHeight();
						int rawWidth = bitmap.getWidth();
						// Scales to 40 x 40 px: an 80 x 60 face gives widthScale 0.5 and
						// heightScale about 0.667, so the aspect ratio is not kept.
						int newHeight = 40;
						int newWidth = 40;
						// 计算缩放因子
						float heightScale = ((float) newHeight) / rawHeigh;
						float widthScale = ((float) newWidth) / rawWidth;
						// 新建立矩阵
						Matrix matrix = new Matrix();
						matrix.postScale(widthScale, heightScale);
						Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0,
								rawWidth, rawHeigh, matrix, true);
						ImageSpan imageSpan = new ImageSpan(ChatActivity.this, newBitmap);
						String emojiStr = faceKeys.get(count);
						SpannableString spannableString = new SpannableString(
								emojiStr);
						// The span covers the key from its first "[" to its first "]" inclusive,
						// so the text keeps the key while the field shows the picture. The result
						// is appended at the end, not at the cursor.
						spannableString.setSpan(imageSpan, emojiStr
								.indexOf('['), emojiStr.indexOf(']') + 1,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						msgEt.append(spannableString);
					} else {
						// Without a bitmap the plain key text is inserted at the cursor, and the
						// cursor moves past it. Example: cursor at 2 and a 5-character key leave
						// it at 7.
						String ori = msgEt.getText().toString();
						int index = msgEt.getSelectionStart();
						StringBuilder stringBuilder = new StringBuilder(ori);
						stringBuilder.insert(index, faceKeys.get(count));
						msgEt.setText(stringBuilder.toString());
						msgEt.setSelection(index + faceKeys.get(count).length());
					}
				}
			}
		});

		return gv;
	}

	/**
	 * Returns a fresh listener for each grid; consuming MOVE blocks drag handling inside the grid
	 * while taps still reach the item click.
	 */
	private View.OnTouchListener forbidenScroll() {
		return new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					return true;
				}
				return false;
			}
		};
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves list touches to the list itself; the activity only registers so
		// that it is the listener.
		return false;
	}

	@Override
	public void onRefresh() {
		// Requests one more page, so MsgPagerNum grows by one on each pull and the adapter's list
		// is replaced with the larger result.
		MsgPagerNum++;
		List<MsgItem> msgList = initMsgData();
		int position = adapter.getCount();
		adapter.setMessageList(msgList);
		mMsgListView.stopRefresh();
		// Keeps the old top in view. With 20 rows before and 40 after, row 19 is selected, the row
		// just above the old first row when older messages come first.
		mMsgListView
				.setSelection(adapter.getCount() - position - 1);

		Log.i(TAG, "MsgPagerNum = " + MsgPagerNum + ", adapter.getCount() = "
				+ adapter.getCount());
	}

	@Override
	public void onLoadMore() {

	}

	public void refresh() {
		List<MsgItem> msgList = initMsgData();
		adapter.setMessageList(msgList);
	}

	private List<MsgItem> initMsgData() {
		// Uses the local account, the session id and MsgPagerNum, so refresh after a pull still
		// returns the enlarged range.
		List<MsgItem> list = mMsgDB.get(account,session.getSid(), MsgPagerNum);
		return list;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the camera target path across a process or configuration restart while the camera
		// app is in front.
		outState.putString("cameraFile", cameraFile);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The more panel is closed on every return, including cancelled picks.
		moreLayout.setVisibility(View.GONE);
		// Request 10 is video and 7 is file, both sent through sendFileMessage; 5 is a picked
		// image and 6 the camera shot, both sent through sendImageMessage; 8 reloads the history.
		if (resultCode == RESULT_OK) {

			switch (requestCode) {
			// 发送视频
			case 10:
				// The picker returns a content Uri, which FileUtils.getPath turns into a file path
				// before it is sent.
				Uri videoUri = data.getData();
				String videoPath = FileUtils.getPath(this, videoUri);
				sendFileMessage(videoPath);
				break;
			// 发送文件
			case 7:
				Uri fileUri = data.getData();
				String filePath = FileUtils.getPath(this, fileUri);
				sendFileMessage(filePath);
				
				break;
			// 发送图片
			case 5:
				Uri imageUri = data.getData();
				String imagePath = FileUtils.getPath(this, imageUri);

				sendImageMessage(imagePath);
				break;
			//发送拍摄的图片
			case 6:
				sendImageMessage(cameraFile);
				break;
			case 8:
				refresh();
				break;
			default:
				break;
			}
		}
	}

	
	/**
	 * 发送语音消息
	 */
	private void sendVoiceMessage() {
		// Builds a type 2 item from the recorder's file. fileSize holds getRecorderTime, not a
		// byte count, and the item starts in state 1.
		MsgItem item = new MsgItem();
		item.setUid(session.getUid());
		item.setSid(session.getSid());
		item.setType(2);
		item.setTime(System.currentTimeMillis());
		item.setIncome(false);
		// getMid runs before the upload task reads item.getMid(), and that id becomes the upload
		// packet ID.
		XmppService.getMid(item);
		item.setState(1);
		item.setSender(account);
		item.setName(nickName);
		item.setImg(headImg);
		item.setMsg(getString(R.string._voice_));
		item.setFilePath(recorder.getFile().getAbsolutePath());
		item.setFileSize(recorder.getRecorderTime());
		item.setFileName(FileUtils.getFileName(item.getFilePath()));

		// Offline, the item is stored with state 0 and no upload starts; online, it is stored and
		// UploadService receives an UploadTask. Any session type other than 2 is flagged as a
		// group.
		if (!NetworkUtils.isNetworkConnected(this)) {
			item.setState(0);
			mMsgDB.insert(item);
		} else {
			mMsgDB.insert(item);

			UploadTask task = new UploadTask();
			task.setSession(session);
			task.setPacketID(item.getMid());
			if (session.getType() != 2) {
				task.setGroup(true);
			}
			task.setPath(item.getFilePath());

			Intent it = new Intent(this, UploadService.class);
			it.putExtra("data", task);
			startService(it);
		}
		// In both cases the session row shows the placeholder text and the new time, and the item
		// is added to the list right away.
		session.setMsg(item.getMsg());
		session.setTime(System.currentTimeMillis());
		mSessionDB.save(session);
		adapter.upDateMsg(item);
		mMsgListView.setSelection(adapter.getCount() - 1);
	}

	private void sendImageMessage(String imagePath) {

		// An empty path or a file that no longer exists returns without sending anything, as when
		// the picker gives an unresolvable Uri.
		if (!TextUtils.isEmpty(imagePath)) {
			File imgFile = new File(imagePath);
			if (!imgFile.exists()) {
				return;
			}

			MsgItem item = new MsgItem();
			item.setUid(session.getUid());
			item.setSid(session.getSid());
			item.setType(3);
			item.setTime(System.currentTimeMillis());
			item.setIncome(false);
			XmppService.getMid(item);
			item.setState(1);
			item.setSender(account);
			item.setName(nickName);
			item.setImg(headImg);
			item.setMsg(getString(R.string._image_));
			item.setFilePath(imagePath);
			// Unlike voice, fileSize here is the file's length in bytes.
			item.setFileSize(imgFile.length());
			item.setFileName(FileUtils.getFileName(imagePath));

			if (!NetworkUtils.isNetworkConnected(this)) {
				item.setState(0);
				mMsgDB.insert(item);
			} else {
				mMsgDB.insert(item);

				UploadTask task = new UploadTask();
				task.setSession(session);
				task.setPacketID(item.getMid());
				if (session.getType() != 2) {
					task.setGroup(true);
				}
				task.setPath(imagePath);

				Intent it = new Intent(this, UploadService.class);
				it.putExtra("data", task);
				startService(it);
			}
			session.setMsg(item.getMsg());
			session.setTime(System.currentTimeMillis());
			mSessionDB.save(session);
			adapter.upDateMsg(item);
			mMsgListView.setSelection(adapter.getCount() - 1);
		}
	}

	private void sendFileMessage(String filePath) {

		// Same flow as sendImageMessage, but with type 4 and the file placeholder text; a missing
		// file is skipped silently.
		if (!TextUtils.isEmpty(filePath)) {
			File fileFile = new File(filePath);
			if (!fileFile.exists()) {
				return;
			}

			MsgItem item = new MsgItem();
			item.setUid(session.getUid());
			item.setSid(session.getSid());
			item.setType(4);
			item.setTime(System.currentTimeMillis());
			item.setIncome(false);
			XmppService.getMid(item);
			item.setState(1);
			item.setSender(account);
			item.setName(nickName);
			item.setImg(headImg);
			item.setMsg(getString(R.string._file_));
			item.setFilePath(filePath);
			item.setFileSize(fileFile.length());
			item.setFileName(FileUtils.getFileName(filePath));

			if (!NetworkUtils.isNetworkConnected(this)) {
				item.setState(0);
				mMsgDB.insert(item);
			} else {
				mMsgDB.insert(item);

				UploadTask task = new UploadTask();
				task.setSession(session);
				task.setPacketID(item.getMid());
				if (session.getType() != 2) {
					task.setGroup(true);
				}
				task.setPath(filePath);

				Intent it = new Intent(this, UploadService.class);
				it.putExtra("data", task);
				startService(it);
			}
			session.setMsg(item.getMsg());
			session.setTime(System.currentTimeMillis());
			mSessionDB.save(session);
			adapter.upDateMsg(item);
			mMsgListView.setSelection(adapter.getCount() - 1);
		}
	}

	/**
	 * 重发非文本类型的消息
	 * 
	 * @param item
	 */
	private void resendOtherMessage(MsgItem item) {
		// Session types other than 2 are sent as group messages, matching the upload flag used in
		// the send methods.
		boolean isGroup = false;
		if (session.getType() != 2) {
			isGroup = true;
		}
		// This method only sets the state and starts the send; showResendDialog writes the state
		// to MessageDB afterwards.
		if (!NetworkUtils.isNetworkConnected(this)) {
			item.setState(0);
		} else {
			item.setState(1);
			// With no file id, the whole upload is queued again. With a file id, the upload is
			// skipped and only the file message is sent through XmppService.
			if (TextUtils.isEmpty(item.getFileId())) {
				UploadTask task = new UploadTask();
				task.setSession(session);
				task.setPacketID(item.getMid());
				task.setGroup(isGroup);
				task.setPath(item.getFilePath());

				Intent it = new Intent(this, UploadService.class);
				it.putExtra("data", task);
				startService(it);
			} else {
				XmppService.sendFileMessage(session, item, isGroup);
			}
		}
	}

	public void showResendQuickActionBar(View view, MsgItem item) {

	}

	public void showResendDialog(final MsgItem item) {
		// Text items (type 1) are sent again directly, type 2 sessions one-to-one and all others
		// as a group; every other type goes through resendOtherMessage.
		AlertDialog.Builder builder = new AlertDialog.Builder(ChatActivity.this);
		builder.setMessage("重新发送？");
		builder.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (item.getType() == 1) {
							if(session.getType() == 2){
								XmppService.sendMessage(session, item);
							}else{
								XmppService.sendGroupMessage(session, item);
							}
						} else {
							resendOtherMessage(item);
						}

						// Writes whatever state the item holds after the resend into MessageDB,
						// then redraws the list so the item's status updates.
						mMsgDB.updateState(session.getSid(), item.getMid(),
								item.getState());
						adapter.notifyDataSetChanged();
					}
				});

		builder.setNegativeButton(getString(R.string.cancel), null);
		builder.show();

	}
	
	private void initChatReceiver(){
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("chat.newmessage");
		intentFilter.addAction("chat.errormessage");
		intentFilter.addAction("chat.sendfailure");
		intentFilter.addAction("action.progress");
		// Passing the permission means only senders that hold
		// ReceiveService.CHAT_BROADCAST_PERMISSION can reach this receiver.
		registerReceiver(receiver, intentFilter, ReceiveService.CHAT_BROADCAST_PERMISSION, null);
	}
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("chat.loginsuccess".equals(action)) {
				session.getType();
			} else if ("chat.newmessage".equals(action)) {
				refresh();
				mMsgListView.setSelection(adapter.getCount() - 1);
			} else if ("action.progress".equals(action)) {
				String sid = intent.getStringExtra("EXTRA_ID");
				// Progress for other sessions is ignored. Example: 500 of 1000 sent does not
				// refresh, 1000 of 1000 does, and -1 does too; missing extras default to 0 and 0,
				// which also refreshes.
				if (session.getSid().equals(sid)) {
					int sendSize = intent.getIntExtra("EXTRA_SEND_SIZE", 0);
					int totalSize = intent.getIntExtra("EXTRA_TOTAL_SIZE", 0);
					if (sendSize == -1 || sendSize == totalSize) {
						refresh();
					}
				}
			}else{
				refresh();
			}
		}
	};
}
