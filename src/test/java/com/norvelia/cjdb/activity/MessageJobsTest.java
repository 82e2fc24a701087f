package com.norvelia.cjdb.activity;

import static com.norvelia.cjdb.AppRun.delivered;
import static com.norvelia.cjdb.AppRun.idle;
import static com.norvelia.cjdb.AppRun.print;
import static com.norvelia.cjdb.AppRun.pull;
import static com.norvelia.cjdb.AppRun.shown;
import static com.norvelia.cjdb.AppRun.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvelia.bean.Contact;
import com.norvelia.bean.Group;
import com.norvelia.bean.MsgItem;
import com.norvelia.bean.Session;
import com.norvelia.bean.UploadTask;
import com.norvelia.cjdb.AppRun;
import com.norvelia.cjdb.Globals;
import com.norvelia.cjdb.R;
import com.norvelia.db.MessageDB;
import com.norvelia.db.SessionDB;
import com.norvelia.service.ClientContext;
import com.norvelia.service.ClientController;
import com.norvelia.service.ReceiveService;
import com.norvelia.service.UploadService;
import com.norvelia.stub.MediaStoreProvider;
import com.norvelia.stub.XmppServer;
import com.norvelia.utils.FileUtils;
import com.norvelia.utils.NewsStatusSP;
import com.norvelia.xmpp.XmppService;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The inbox, the chat screens and the groups with seed accounts of the office stand-in
 * (zhangsan, lisi, wangwu; password 123) logged in against the office and XMPP stand-ins. All
 * accounts run in this one app, as in com.norvelia.xmpp.ChatJobsTest: each is logged in through
 * LoginActivity and its chat started as MainActivity asks for it (ReceiveService); the chat sends
 * as the account started last, and a screen works for the account logged in when it was opened.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {
	private Application app;
	private final List<ServiceController<ReceiveService>> chats = new ArrayList<ServiceController<ReceiveService>>();
	private XmppServer xmpp;

	@BeforeClass
	public static void officeStandIn() throws Exception {
		AppRun.office();
	}

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// an XMPP stand-in of its own: no session or offline message outlives the test
		xmpp = new XmppServer("127.0.0.1", 0).addSeedUsers().start().setProperties();
		// the databases exist before the chat's threads write to them (two first opens at once
		// would both create the table)
		new SessionDB(app).getAll("");
		new MessageDB(app).get("", "", 0);
		// alert by vibration: Robolectric has no notification ringtone to play
		new NewsStatusSP(app).insert("23:00", "08:00", "101", "0", "1", "101");
		// the controller singleton outlives earlier tests' screens
		ClientController.getController(app).getClientContext().setChatActivity(false);
	}

	@After
	public void tearDown() throws Exception {
		try {
			for (ServiceController<ReceiveService> chat : chats) {
				chat.destroy();
			}
			// the app's connections close before the stand-in stops (else Smack would reconnect)
			waitFor(() -> !xmpp.isOnline("zhangsan") && !xmpp.isOnline("lisi") && !xmpp.isOnline("wangwu"));
		} finally {
			xmpp.stop();
		}
	}

	/** Logs in through LoginActivity and starts the account's chat; returns MainActivity's intent. */
	private Intent signIn(String account) throws Exception {
		Intent main = AppRun.login(account, "123");
		chats.add(AppRun.chat());
		return main;
	}

	@Test
	public void inboxListsTheAccountsSessionsNewestFirstWithTheBadgeRefreshesOnANewMessageAndOpensEachRow() throws Exception {
		Intent toMain = signIn("zhangsan");
		final SessionDB sessions = new SessionDB(app);
		long hour = 3600000;
		sessions.save(session("zhangsan", "lisi", 2, "李四", "明天见", System.currentTimeMillis() - 2 * hour, 2));
		sessions.save(session("zhangsan", "G1001", 4, "办公室工作群", "周五大扫除", System.currentTimeMillis() - hour, 1));
		sessions.save(session("lisi", "wangwu", 2, "王五", "收到", System.currentTimeMillis(), 5)); // another account's
		MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
		main.findViewById(R.id.radio_button1).performClick();
		idle();
		final ListView inbox = (ListView) main.getSupportFragmentManager().findFragmentByTag("tab2")
				.getView().findViewById(R.id.listView);
		String doFolder = main.getString(R.string.title_do_manage);
		String mail = main.getString(R.string.inside_mail);
		assertEquals(Arrays.asList(doFolder, "（发文）公文传输2014-9-8", mail, "办公室工作群", "李四"), titles(inbox));
		assertEquals(Arrays.asList("2", "李四", "明天见"), row(inbox, "李四"));
		TextView badge = (TextView) main.findViewById(R.id.count_text2);
		assertEquals("3", badge.getText().toString());
		assertEquals(View.VISIBLE, badge.getVisibility());

		// lisi writes: the inbox and the badge follow
		signIn("lisi");
		XmppService.sendMessage(session("lisi", "zhangsan", 2, null, null, 0, 0), text("李四", "在吗"));
		waitFor(() -> titles(inbox).indexOf("李四") == 3);
		assertEquals(Arrays.asList("3", "李四", "在吗"), row(inbox, "李四"));
		assertEquals("4", badge.getText().toString());
		print("消息 MessageFragment", main);

		// the rows open their screens (the mail and meeting rows: MailJobsTest, MeetingJobsTest)
		Session chat = (Session) open(main, inbox, "李四").getSerializableExtra("session");
		assertEquals(Arrays.asList("zhangsan", "lisi", 2), Arrays.asList(chat.getUid(), chat.getSid(), chat.getType()));
		Session group = (Session) open(main, inbox, "办公室工作群").getSerializableExtra("session");
		assertEquals(Arrays.asList("G1001", 4), Arrays.asList(group.getSid(), group.getType()));
		assertEquals(DocumentActivity.class.getName(), open(main, inbox, doFolder).getComponent().getClassName());
		assertEquals(DoDetailActivity.class.getName(),
				open(main, inbox, "（发文）公文传输2014-9-8").getComponent().getClassName());
	}

	@Test
	public void chatShowsItsHistoryPagesOlderOnAPullSendsTextWithAFaceTakesAReplyAndBackClearsTheUnread() throws Exception {
		Intent toMain = signIn("zhangsan");
		MessageDB messages = new MessageDB(app);
		long start = System.currentTimeMillis() - 3600000;
		for (int i = 1; i <= 12; i++) {
			messages.insert(received("zhangsan", "lisi", "李四", "第" + i + "条", start + i * 60000));
		}
		final SessionDB sessions = new SessionDB(app);
		Session withLisi = session("zhangsan", "lisi", 2, "李四", "第12条", start + 12 * 60000, 2);
		sessions.save(withLisi);

		// opened from the inbox: the main screen pauses, the chat starts, the main screen stops
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, toMain).setup();
		ClientController.getController(app).goChatActivity(main.get(), withLisi);
		main.pause();
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
				shadowOf(main.get()).getNextStartedActivity()).setup().get();
		main.stop();
		assertEquals("李四", ((TextView) chat.findViewById(R.id.title)).getText().toString());
		ListView list = (ListView) chat.findViewById(R.id.msg_listView);
		assertEquals(10, items(list).size());
		assertEquals("第3条", items(list).get(0).getMsg());
		list.setSelection(0);
		idle();
		pull(list);
		assertEquals(12, items(list).size());
		assertEquals("第1条", items(list).get(0).getMsg());

		// a face from the panel shows as an image in the text; then the text is sent
		chat.findViewById(R.id.face_btn).performClick();
		idle();
		assertEquals(View.VISIBLE, chat.findViewById(R.id.face_ll).getVisibility());
		GridView faces = (GridView) ((ViewGroup) chat.findViewById(R.id.face_pager)).getChildAt(0);
		faces.performItemClick(null, 0, 0);
		EditText input = (EditText) chat.findViewById(R.id.msg_et);
		input.append("收到]");
		faces.performItemClick(null, ClientContext.FACE_NUM, 0); // backspace takes the "]" alone
		assertEquals("[表情1]收到", input.getText().toString());
		assertEquals(1, input.getText().getSpans(0, input.length(), ImageSpan.class).length);
		chat.findViewById(R.id.send_btn).performClick();
		MsgItem sent = items(list).get(12);
		assertEquals(Arrays.asList("[表情1]收到", "张三", 2), Arrays.asList(sent.getMsg(), sent.getName(), sent.getState()));
		assertEquals(1, faceImages(list, 12));
		assertEquals("", input.getText().toString());
		assertEquals("[表情1]收到", messages.get("zhangsan", "lisi", sent.getMid()).getMsg());
		assertEquals("[表情1]收到", sessions.get("zhangsan", "lisi").getMsg());
		input.append("带上预算草案");
		chat.findViewById(R.id.send_btn).performClick();

		// lisi, offline till now, gets both under zhangsan's name in the order they were sent and
		// answers; the open chat shows the answer, and no notification is posted while it shows
		signIn("lisi");
		waitFor(() -> sessions.get("lisi", "zhangsan") != null && sessions.get("lisi", "zhangsan").getUnread() == 2);
		Session atLisi = sessions.get("lisi", "zhangsan");
		assertEquals(Arrays.asList("张三", "带上预算草案"), Arrays.asList(atLisi.getName(), atLisi.getMsg()));
		List<MsgItem> history = messages.get("lisi", "zhangsan", 0);
		assertEquals(Arrays.asList("[表情1]收到", "带上预算草案"), Arrays.asList(history.get(0).getMsg(), history.get(1).getMsg()));
		XmppService.sendMessage(atLisi, text("李四", "好的"));
		waitFor(() -> items(list).size() == 15);
		assertEquals("好的", items(list).get(14).getMsg());
		assertTrue(items(list).get(14).isIncome());
		assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().size());
		chat.findViewById(R.id.face_btn).performClick(); // the face panel closes
		idle();
		print("聊天 ChatActivity", chat);

		// back clears the unread count
		assertEquals(3, sessions.get("zhangsan", "lisi").getUnread());
		chat.findViewById(R.id.back_btn).performClick();
		assertEquals(0, sessions.get("zhangsan", "lisi").getUnread());
		assertTrue(chat.isFinishing());
	}

	@Test
	public void picturesPhotosVideosFilesAndVoiceAreUploadedWithProgressOnTheItemThenSent() throws Exception {
		signIn("lisi");
		signIn("zhangsan");
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, chatIntent(
				session("zhangsan", "lisi", 2, "李四", null, 0, 0))).setup().get();
		ListView list = (ListView) chat.findViewById(R.id.msg_listView);
		File dir = new File(Environment.getExternalStorageDirectory(), "Download");
		dir.mkdirs();

		// a picture from the gallery, a video and a file: picked, then uploaded by UploadService
		File picture = write(new File(dir, "会场.png"), png(40, 30));
		pick(chat, R.id.photo_btn, ClientController.REQUEST_IMAGE, picture);
		upload(chat, list, 0);
		File video = write(new File(dir, "现场.mp4"), bytes(30000, 1));
		pick(chat, R.id.video_btn, ClientController.REQUEST_VIDEO, video);
		upload(chat, list, 1);
		File doc = write(new File(dir, "季度报告.doc"), bytes(20000, 2));
		pick(chat, R.id.file_btn, ClientController.REQUEST_FILE, doc);
		assertEquals(chat.getString(R.string.at_send), fileState(list, 2));
		upload(chat, list, 2);
		assertEquals(chat.getString(R.string.sended), fileState(list, 2));

		// a photo: without a card the camera says so; with one it saves where the chat asks
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStoreProvider.AUTHORITY);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		chat.findViewById(R.id.camera_btn).performClick();
		assertEquals(chat.getString(R.string.choose_no_sdcard), ShadowToast.getTextOfLatestToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		chat.findViewById(R.id.camera_btn).performClick();
		IntentForResult camera = shadowOf(chat).getNextStartedActivityForResult();
		assertEquals(ClientController.REQUEST_CAMERA, camera.requestCode);
		write(new File(FileUtils.getPath(app, (Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))), png(60, 45));
		shadowOf(chat).receiveResult(camera.intent, Activity.RESULT_OK, null);
		upload(chat, list, 3);

		// voice: held to speak, a finger's wobble, let go after a second
		chat.findViewById(R.id.input_btn).performClick();
		View say = chat.findViewById(R.id.say_btn);
		long t = SystemClock.uptimeMillis();
		say.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		say.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, -5, 0));
		Thread.sleep(1100);
		say.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, 10, -5, 0));
		upload(chat, list, 4);
		print("聊天 ChatActivity 发图片、视频、文件、照片、语音", chat);

		// lisi gets each with its file; the stand-in holds what was picked
		final MessageDB messages = new MessageDB(app);
		waitFor(() -> messages.get("lisi", "zhangsan", 0).size() == 5);
		Map<String, MsgItem> got = new HashMap<String, MsgItem>();
		for (MsgItem item : messages.get("lisi", "zhangsan", 0)) {
			got.put(item.getFileName(), item);
		}
		File[] sent = { picture, video, doc, new File(items(list).get(3).getFilePath()),
				new File(items(list).get(4).getFilePath()) };
		int[] types = { 3, 4, 4, 3, 2 };
		for (int i = 0; i < 5; i++) {
			MsgItem item = got.get(sent[i].getName());
			assertEquals(types[i], item.getType());
			assertEquals("张三", item.getName());
			assertArrayEquals(Files.readAllBytes(sent[i].toPath()), AppRun.office().file(item.getFileId()).bytes);
		}
		assertEquals(doc.length(), got.get(doc.getName()).getFileSize());
		assertTrue(got.get(sent[4].getName()).getFileSize() >= 1000); // the voice's length, in ms
		assertEquals(chat.getString(R.string._voice_), new SessionDB(app).get("zhangsan", "lisi").getMsg());
	}

	@Test
	public void thePeerSeesThePictureDownloadsAndPlaysTheVoiceAndOpensTheFile() throws Exception {
		signIn("lisi");
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, chatIntent(
				session("lisi", "zhangsan", 2, "张三", null, 0, 0))).setup().get();
		ListView list = (ListView) chat.findViewById(R.id.msg_listView);
		// zhangsan's uploads reach the stand-in, then the chat tells lisi of them (as UploadThread does)
		signIn("zhangsan");
		Session toLisi = session("zhangsan", "lisi", 2, "李四", null, 0, 0);
		byte[] voice = bytes(3000, 4);
		byte[] doc = bytes(20000, 5);
		MsgItem[] sent = { uploaded(3, "会场.png", png(40, 30), 40 * 30), uploaded(2, "1797.amr", voice, 3000),
				uploaded(4, "季度报告.doc", doc, doc.length) };
		for (int i = 0; i < sent.length; i++) {
			final int n = i + 1;
			Thread.sleep(5); // one after the other, in time order
			XmppService.sendFileMessage(toLisi, sent[i], false);
			waitFor(() -> items(list).size() == n);
		}

		// the picture, fetched from the stand-in
		final View picture = list.getAdapter().getView(1, null, list);
		waitFor(() -> ((ImageView) picture.findViewById(R.id.imageView3)).getDrawable() instanceof BitmapDrawable);
		Bitmap shown = ((BitmapDrawable) ((ImageView) picture.findViewById(R.id.imageView3)).getDrawable()).getBitmap();
		assertEquals(Arrays.asList(40, 30), Arrays.asList(shown.getWidth(), shown.getHeight()));

		// the voice: marked unheard, downloaded on a tap and played to its end
		final MessageDB messages = new MessageDB(app);
		final MsgItem heard = items(list).get(1);
		View voiceRow = list.getAdapter().getView(2, null, list);
		assertEquals(View.VISIBLE, voiceRow.findViewById(R.id.state_ib).getVisibility());
		final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Globals.VOICE_SAVEPATH + "1797.amr"),
				new ShadowMediaPlayer.MediaInfo(3000, 0));
		voiceRow.findViewById(R.id.relativeLayout1).performClick();
		waitFor(() -> messages.get("lisi", "zhangsan", heard.getMid()).getState() == 5);
		assertArrayEquals(voice, Files.readAllBytes(new File(Globals.VOICE_SAVEPATH, "1797.amr").toPath()));
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
		assertEquals(View.GONE, list.getAdapter().getView(2, null, list).findViewById(R.id.state_ib).getVisibility());

		// the file: its detail screen downloads and opens it; back in the chat it shows downloaded
		list.getAdapter().getView(3, null, list).findViewById(R.id.relativeLayout1).performClick();
		IntentForResult asked = shadowOf(chat).getNextStartedActivityForResult();
		assertEquals(ClientController.REQUEST_FILE_DETAIL, asked.requestCode);
		final FileDetailActivity detail = Robolectric.buildActivity(FileDetailActivity.class, asked.intent).setup().get();
		assertEquals(Arrays.asList("<doc_96>", "季度报告.doc", "19.53KB"), shown(detail.findViewById(R.id.file_icon).getRootView()).subList(2, 5));
		detail.findViewById(R.id.button01).performClick();
		Intent opened = AppRun.waitForStart(detail);
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		File saved = new File(opened.getData().getPath());
		assertArrayEquals(doc, Files.readAllBytes(saved.toPath()));
		print("文件 FileDetailActivity", detail);
		detail.findViewById(R.id.back_button).performClick();
		shadowOf(chat).receiveResult(asked.intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		assertEquals(saved.getAbsolutePath(), items(list).get(2).getFilePath());
		assertEquals(chat.getString(R.string.downloaded), fileState(list, 2));
		idle();
		print("聊天 ChatActivity 收到图片、语音、文件", chat);
	}

	@Test
	public void aTextThatCouldNotBeSentShowsAWarningAndIsResentFromIt() throws Exception {
		signIn("lisi");
		signIn("zhangsan");
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, chatIntent(
				session("zhangsan", "lisi", 2, "李四", null, 0, 0))).setup().get();
		ListView list = (ListView) chat.findViewById(R.id.msg_listView);
		chats.remove(chats.size() - 1).destroy(); // zhangsan's chat goes offline
		waitFor(() -> !xmpp.isOnline("zhangsan"));

		((EditText) chat.findViewById(R.id.msg_et)).setText("收到请回复");
		chat.findViewById(R.id.send_btn).performClick();
		final MsgItem failed = items(list).get(0);
		final MessageDB messages = new MessageDB(app);
		assertEquals(3, messages.get("zhangsan", "lisi", failed.getMid()).getState());
		View warning = list.getAdapter().getView(1, null, list).findViewById(R.id.state_ib);
		assertEquals(View.VISIBLE, warning.getVisibility());

		// online again: the warning offers to send it again
		chats.add(AppRun.chat());
		warning.performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("重新发送？", shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(2, messages.get("zhangsan", "lisi", failed.getMid()).getState());
		assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.state_ib).getVisibility());
		waitFor(() -> messages.get("lisi", "zhangsan", failed.getMid()) != null);
		assertEquals("收到请回复", messages.get("lisi", "zhangsan", failed.getMid()).getMsg());
	}

	@Test
	public void chatDetailsShowTheMembersAddPeopleThroughTheContactPickerAndClearTheHistory() throws Exception {
		AppRun.login("zhangsan", "123");
		new MessageDB(app).insert(received("zhangsan", "lisi", "李四", "第1条", System.currentTimeMillis()));
		ActivityController<ChatActivity> open = Robolectric.buildActivity(ChatActivity.class, chatIntent(
				session("zhangsan", "lisi", 2, "李四", null, 0, 0))).setup();
		ChatActivity chat = open.get();
		ListView history = (ListView) chat.findViewById(R.id.msg_listView);
		assertEquals(1, items(history).size());
		chat.findViewById(R.id.more_btn).performClick();
		ChatDetailActivity detail = Robolectric.buildActivity(ChatDetailActivity.class,
				shadowOf(chat).getNextStartedActivity()).setup().get();
		final GridView members = (GridView) detail.findViewById(R.id.gridView);
		waitFor(() -> members.getAdapter().getCount() > 0);
		assertEquals(Arrays.asList("李四", "添加"), names(members));

		// the last cell opens the contact picker: a unit, a person in it, confirmed
		members.performItemClick(null, 1, 1);
		IntentForResult pick = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(ClientController.REQUEST_SELECT_CONTACT, pick.requestCode);
		ContactSelectActivity units = Robolectric.buildActivity(ContactSelectActivity.class, pick.intent).setup().get();
		pickerRows(units).performItemClick(null, 2, 2); // 区信息中心
		Intent down = shadowOf(units).getNextStartedActivityForResult().intent;
		ContactSelectActivity people = Robolectric.buildActivity(ContactSelectActivity.class, delivered(down)).setup().get();
		pickerRows(people).performItemClick(null, 1, 1); // 王五
		people.findViewById(R.id.button_count).performClick();
		shadowOf(units).receiveResult(down, Activity.RESULT_OK, delivered(shadowOf(people).getResultIntent()));
		shadowOf(detail).receiveResult(pick.intent, shadowOf(units).getResultCode(),
				delivered(shadowOf(units).getResultIntent()));
		assertEquals(Arrays.asList("李四", "王五", "添加"), names(members));
		idle();
		print("聊天详情 ChatDetailActivity", detail);

		// 清空聊天记录: the chat, come back to, is empty
		detail.findViewById(R.id.bottom_btn).performClick();
		open.pause().stop().restart().resume();
		assertTrue(items(history).isEmpty());
	}

	@Test
	public void groupDetailJoinsListsTheMembersWhoOpenTheirContactDetailAndQuits() throws Exception {
		AppRun.login("lisi", "123");
		// as the work circle's group list opens a group it lists
		Group group = new Group();
		group.setId("G1002");
		group.setName("信息中心");
		group.setImg("http://" + Globals.server() + "/fxspt/files/download/icon-g1002.png");
		Activity circle = Robolectric.buildActivity(Activity.class).setup().get();
		ClientController.getController(circle).goGroupDetailActivity(circle, group, 2);
		final GroupDetailActivity detail = Robolectric.buildActivity(GroupDetailActivity.class,
				shadowOf(circle).getNextStartedActivity()).setup().get();
		final View content = detail.findViewById(R.id.content_layout);
		waitFor(() -> content.getVisibility() == View.VISIBLE);
		final ImageView icon = (ImageView) detail.findViewById(R.id.group_icon);
		waitFor(() -> icon.getDrawable() instanceof BitmapDrawable);
		assertEquals(Arrays.asList("信息中心", "创建人：王五", "创建时间：2024-03-05 14:10:00", "群组简介：区信息中心",
				"1 人", "加入群组"), groupShown(detail));

		// join: the detail is read again
		detail.findViewById(R.id.join_btn).performClick();
		waitFor(() -> groupShown(detail).contains("2 人"));
		assertEquals("已加入群组", ShadowToast.getTextOfLatestToast());
		assertEquals("退出群组", groupShown(detail).get(5));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.chat_btn).getVisibility());
		print("群组资料 GroupDetailActivity", detail);

		// the members, all loaded; a pull loads them again; a member opens the contact detail
		detail.findViewById(R.id.group_members_layout).performClick();
		GroupMembersActivity members = Robolectric.buildActivity(GroupMembersActivity.class,
				shadowOf(detail).getNextStartedActivity()).setup().get();
		final ListView rows = (ListView) members.findViewById(R.id.listView);
		waitFor(() -> rows.getAdapter().getCount() > 2);
		assertEquals(Arrays.asList("王五 管理员", "李四"), memberRows(rows));
		assertEquals(members.getString(R.string.all_loaded), ((TextView) members.findViewById(R.id.listview_foot_more)).getText().toString());
		pull(rows);
		assertTrue(memberRows(rows).isEmpty());
		waitFor(() -> rows.getAdapter().getCount() > 2);
		assertEquals(Arrays.asList("王五 管理员", "李四"), memberRows(rows));
		print("群组成员 GroupMembersActivity", members);
		rows.performItemClick(null, 2, 2);
		Contact lisi = (Contact) shadowOf(members).getNextStartedActivity().getSerializableExtra("contact");
		final ContactDetailActivity person = Robolectric.buildActivity(ContactDetailActivity.class,
				new Intent(app, ContactDetailActivity.class).putExtra("contact", lisi)).setup().get();
		waitFor(() -> person.findViewById(R.id.scrollView).getVisibility() == View.VISIBLE);
		assertEquals("13800000002", ((TextView) person.findViewById(R.id.mobile_tv)).getText().toString());

		// quit
		detail.findViewById(R.id.join_btn).performClick();
		waitFor(() -> groupShown(detail).contains("1 人"));
		assertEquals("已退出群组", ShadowToast.getTextOfLatestToast());
		assertEquals("加入群组", groupShown(detail).get(5));
		assertEquals(View.GONE, detail.findViewById(R.id.chat_btn).getVisibility());
	}

	@Test
	public void aMembersGroupDetailOpensTheGroupChatWhoseMessageReachesTheOtherMembersAndWhoseMoreButtonLeadsBack() throws Exception {
		signIn("wangwu");
		signIn("lisi");
		signIn("zhangsan");
		// as the work circle's group list opens a group it lists (CircleJobsTest), here one of zhangsan's
		Group office = new Group();
		office.setId("G1001");
		office.setName("办公室工作群");
		Activity circle = Robolectric.buildActivity(Activity.class).setup().get();
		ClientController.getController(circle).goGroupDetailActivity(circle, office, 2);
		GroupDetailActivity detail = Robolectric.buildActivity(GroupDetailActivity.class,
				shadowOf(circle).getNextStartedActivity()).setup().get();
		final View toChat = detail.findViewById(R.id.chat_btn);
		waitFor(() -> toChat.getVisibility() == View.VISIBLE);
		toChat.performClick();
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
				shadowOf(detail).getNextStartedActivity()).setup().get();
		assertEquals("办公室工作群", ((TextView) chat.findViewById(R.id.title)).getText().toString());
		((EditText) chat.findViewById(R.id.msg_et)).setText("周五下午大扫除");
		chat.findViewById(R.id.send_btn).performClick();
		assertEquals(2, items((ListView) chat.findViewById(R.id.msg_listView)).get(0).getState());

		final SessionDB sessions = new SessionDB(app);
		waitFor(() -> sessions.get("lisi", "G1001") != null && sessions.get("wangwu", "G1001") != null);
		for (String member : new String[] { "lisi", "wangwu" }) {
			Session s = sessions.get(member, "G1001");
			assertEquals(Arrays.asList(4, "办公室工作群", "周五下午大扫除", 1),
					Arrays.asList(s.getType(), s.getName(), s.getMsg(), s.getUnread()));
			MsgItem got = new MessageDB(app).get(member, "G1001", 0).get(0);
			assertEquals(Arrays.asList("zhangsan", "张三"), Arrays.asList(got.getSender(), got.getName()));
		}

		// the sender's own copy (it is a member too) is passed over: once a later message to itself
		// is in, the group's history holds the one item sent
		XmppService.sendMessage(session("zhangsan", "zhangsan", 2, "张三", null, 0, 0), text("张三", "备忘"));
		waitFor(() -> sessions.get("zhangsan", "zhangsan") != null);
		assertEquals(1, new MessageDB(app).get("zhangsan", "G1001", 0).size());

		// the chat's more button opens the group's detail, whose button goes back to the chat
		chat.findViewById(R.id.more_btn).performClick();
		GroupDetailActivity again = Robolectric.buildActivity(GroupDetailActivity.class,
				shadowOf(chat).getNextStartedActivity()).setup().get();
		final View back = again.findViewById(R.id.chat_btn);
		waitFor(() -> back.getVisibility() == View.VISIBLE);
		back.performClick();
		assertTrue(again.isFinishing());
	}

	// ---- helpers ----

	private static Session session(String uid, String sid, int type, String name, String msg, long time, int unread) {
		Session s = new Session();
		s.setUid(uid);
		s.setSid(sid);
		s.setType(type);
		s.setName(name);
		s.setMsg(msg);
		s.setTime(time);
		s.setUnread(unread);
		return s;
	}

	/** A text item as ChatActivity makes it for the sender of that name. */
	private static MsgItem text(String name, String msg) {
		MsgItem item = new MsgItem();
		item.setType(1);
		item.setName(name);
		item.setMsg(msg);
		return item;
	}

	/** The titles of the inbox's rows, in order. */
	private static List<String> titles(ListView inbox) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < inbox.getAdapter().getCount(); i++) {
			Object o = inbox.getAdapter().getItem(i);
			if (o instanceof Session) {
				out.add(((Session) o).getName());
			}
		}
		return out;
	}

	/** The unread count, title and last message the inbox row of that title shows. */
	private static List<String> row(ListView inbox, String title) {
		int i = titles(inbox).indexOf(title) + 1;
		View row = inbox.getAdapter().getView(i, null, inbox);
		List<String> out = new ArrayList<String>();
		for (int id : new int[] { R.id.count, R.id.title, R.id.content }) {
			TextView text = (TextView) row.findViewById(id);
			out.add(text.getVisibility() == View.VISIBLE ? text.getText().toString() : "");
		}
		return out;
	}

	/** Taps the inbox row of that title; returns the intent of the screen it starts. */
	private static Intent open(MainActivity main, ListView inbox, String title) {
		int i = titles(inbox).indexOf(title) + 1;
		inbox.performItemClick(inbox.getAdapter().getView(i, null, inbox), i, i);
		return shadowOf(main).getNextStartedActivity();
	}

	/** A message of the peer as the chat layer stores it on arrival. */
	private static MsgItem received(String uid, String sid, String name, String msg, long time) {
		MsgItem item = text(name, msg);
		item.setUid(uid);
		item.setSid(sid);
		item.setSender(sid);
		item.setIncome(true);
		item.setState(4);
		item.setTime(time);
		XmppService.getMid(item);
		return item;
	}

	/** The messages a chat screen lists, in order. */
	private static List<MsgItem> items(ListView list) {
		List<MsgItem> out = new ArrayList<MsgItem>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object o = list.getAdapter().getItem(i);
			if (o instanceof MsgItem) {
				out.add((MsgItem) o);
			}
		}
		return out;
	}

	/** The images (faces) in the text of a chat screen's message row. */
	private static int faceImages(ListView list, int index) {
		View row = list.getAdapter().getView(index + 1, null, list);
		CharSequence text = ((TextView) row.findViewById(R.id.textView2)).getText();
		return ((Spanned) text).getSpans(0, text.length(), ImageSpan.class).length;
	}

	private static Intent chatIntent(Session session) {
		return new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("session", session);
	}

	/** Taps the button of the chat's more panel and answers the picker it opens with the file. */
	private static void pick(ChatActivity chat, int button, int request, File file) {
		chat.findViewById(R.id.add_btn).performClick();
		chat.findViewById(button).performClick();
		IntentForResult asked = shadowOf(chat).getNextStartedActivityForResult();
		assertEquals(request, asked.requestCode);
		shadowOf(chat).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
	}

	/**
	 * Runs the upload the chat screen asked UploadService for, and waits until the screen shows its
	 * item sent. Robolectric's MediaRecorder writes no file: a recording is written here.
	 */
	private static void upload(ChatActivity chat, final ListView list, final int index) throws Exception {
		Intent it = shadowOf(chat).getNextStartedService();
		assertEquals(UploadService.class.getName(), it.getComponent().getClassName());
		File file = new File(((UploadTask) it.getSerializableExtra("data")).getPath());
		if (!file.exists()) {
			write(file, bytes(3000, 3));
		}
		assertEquals(1, items(list).get(index).getState());
		Robolectric.buildService(UploadService.class, it).create().startCommand(0, 1);
		waitFor(() -> items(list).get(index).getState() == 2);
	}

	/** What the chat's file row at that index says of its file. */
	private static String fileState(ListView list, int index) {
		View row = list.getAdapter().getView(index + 1, null, list);
		return ((TextView) row.findViewById(R.id.file_state)).getText().toString();
	}

	private static File write(File file, byte[] bytes) throws Exception {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), bytes);
		return file;
	}

	private static byte[] bytes(int n, long seed) {
		byte[] b = new byte[n];
		new Random(seed).nextBytes(b);
		return b;
	}

	/** A PNG picture of that size. */
	private static byte[] png(int w, int h) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	/** A file item whose file the stand-in holds, as UploadThread has it once its upload is done. */
	private static MsgItem uploaded(int type, String name, byte[] bytes, long size) throws Exception {
		MsgItem item = text("张三", "");
		item.setType(type);
		item.setFileName(name);
		item.setFileSize(size);
		item.setFileId(AppRun.office().addFile(name, bytes, false).id);
		return item;
	}

	/** The names a grid of members shows. */
	private static List<String> names(GridView grid) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			out.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.vw_name)).getText().toString());
		}
		return out;
	}

	/** The contact picker's rows, once loaded. */
	private static ListView pickerRows(ContactSelectActivity picker) throws Exception {
		final ListView rows = (ListView) picker.findViewById(R.id.partListView);
		waitFor(() -> rows.getAdapter().getCount() > 2); // more than the pull header and the footer
		return rows;
	}


	/** What the group detail says: name, creator, creation time, profile, member count, button. */
	private static List<String> groupShown(GroupDetailActivity detail) {
		List<String> out = new ArrayList<String>();
		for (int id : new int[] { R.id.group_name, R.id.group_creator, R.id.group_created, R.id.group_profile,
				R.id.group_member_count, R.id.join_btn }) {
			out.add(((TextView) detail.findViewById(id)).getText().toString());
		}
		return out;
	}

	/** The texts of each row of a member list. */
	private static List<String> memberRows(ListView rows) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			if (rows.getAdapter().getItem(i) instanceof Contact) {
				out.add(String.join(" ", shown(rows.getAdapter().getView(i, null, rows))).replace("<ic_default_male> ", ""));
			}
		}
		return out;
	}
}
