/*
 * Robolectric tests for the work circle: feeds, posting, post details, comments, forwards, groups
 * and the image picker's limits. Most tests log in, open the circle from the home grid, take a
 * tab's PullToRefreshListview and poll with waitFor until background loads settle. Screens started
 * for a result are checked against their request code with next, built from the delivered intent
 * with open, and their result is handed back to the caller with giveBack, as the framework would.
 * Outcomes are checked in the views and, through HttpService called from the test with the last
 * login's session, on the server, which keeps its state across tests. Pictures are PNG files
 * registered in MediaStoreProvider, and touches are built MotionEvents.
 */
package com.norvelia.cjdb.activity;

import static com.norvelia.cjdb.AppRun.contact;
import static com.norvelia.cjdb.AppRun.delivered;
import static com.norvelia.cjdb.AppRun.print;
import static com.norvelia.cjdb.AppRun.shown;
import static com.norvelia.cjdb.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTabHost;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norvelia.bean.Contact;
import com.norvelia.bean.Group;
import com.norvelia.bean.ShareItem;
import com.norvelia.cjdb.AppRun;
import com.norvelia.cjdb.Globals;
import com.norvelia.cjdb.R;
import com.norvelia.service.ClientContext;
import com.norvelia.service.ClientController;
import com.norvelia.service.HttpService;
import com.norvelia.stub.MediaStoreProvider;
import com.norvelia.widget.PullToRefreshListview;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The work circle, from the home 工作圈 icon, against the office stand-in's circle
 * (stubs/data/circle.json) and groups (groups.json). The stand-in keeps its state for the whole
 * test run, so each test works on posts of its own and finds rows by their text.
 */
@RunWith(RobolectricTestRunner.class)
public class CircleJobsTest {

	/**
	 * Runs once for the class; every test works against the same server state.
	 */
	@BeforeClass
	public static void standIn() throws Exception {
		AppRun.office();
	}

	// ---- 1. feeds ----

	@Test
	public void publicFeedShowsPostsWithSourceImagesFilesAndCountsPagesBy20AndRefreshes() throws Exception {
		// Each test opens the circle under its own login.
		CooperationCircleActivity circle = openCircle("zhangsan");
		PullToRefreshListview list = feed(circle, "tab1");
		// The first page holds 20 posts.
		waitFor(() -> items(list).size() == 20);
		// The total is read from the server to know how many the second page can add.
		int total = new JSONObject(HttpService.getPublicList(0, 20)).getInt("TOTAL_COUNT");
		print("工作圈 全部 SharePublicFragment", circle);

		// Rows are found by post text, since other tests add posts and shift positions.
		View forward = row(list, "转给大家看看，会场布置得很好。");
		assertTrue(shown(forward).containsAll(Arrays.asList("王五", "@李四：区政府常务会议会场布置完毕。")));
		// the source's three images, fetched with the session cookie
		waitFor(() -> bitmap(forward, R.id.imageView0101) && bitmap(forward, R.id.imageView0202)
				&& bitmap(forward, R.id.imageView0303));
		// Only three source images exist, so the fourth slot stays hidden.
		assertEquals(View.GONE, forward.findViewById(R.id.imageView0404).getVisibility());
		// A post with a file shows its icon and file name, and the filled favourite icon when
		// favoured.
		assertTrue(shown(row(list, "五月工作简报已发布，请各科室查阅。"))
				.containsAll(Arrays.asList("张三", "<doc_96>", "五月工作简报.doc", "<collect_sucess>")));
		// Comment and forward counts of 1 and the empty favourite icon.
		assertTrue(shown(row(list, "区政府常务会议会场布置完毕。")).containsAll(Arrays.asList("1", "1", "<collect>")));

		// the footer reached: the next 20
		scrollToEnd(list);
		// The second page adds up to 20 more, so a total of 27 leaves 27 rows and 50 leaves 40.
		waitFor(() -> items(list).size() == Math.min(total, 40));
		// The last row is the oldest post on the server.
		assertEquals("工作圈开通了，欢迎大家分享工作动态。", items(list).get(items(list).size() - 1).getPublic_text());
		// The footer lives outside the adapter, so it is looked up from the list's root view.
		assertEquals(circle.getString(R.string.all_loaded), text(list.getRootView(), R.id.listview_foot_more));

		// a pull starts again from the first page
		pull(list);
		// After a pull only the first 20 remain.
		waitFor(() -> items(list).size() == 20);
	}

	@Test
	public void atMeFeedListsThePostsThatNameTheUser() throws Exception {
		CooperationCircleActivity circle = openCircle("zhangsan");
		// The third tab must be made current before its fragment has a view to read.
		tab(circle, "tab3");
		PullToRefreshListview list = feed(circle, "tab3");
		// At least three posts mention this account; posts that do not must be absent.
		waitFor(() -> items(list).size() >= 3);
		print("工作圈 我的 SharePrivateFragment", circle);
		List<String> texts = texts(list);
		assertTrue(texts.containsAll(Arrays.asList("@张三 明天上午的常务会议材料已放在共享目录，请审阅。",
				"@张三 @李四 政务网络升级后请重新登录办公系统。", "@张三 新版办公系统培训安排在下周二上午。")));
		assertFalse(texts.contains("欢迎新同事加入区政府办公室！"));
	}

	@Test
	public void favouriteToggledInARowIsKeptByTheServer() throws Exception {
		// A separate account, so this favourite does not change what other tests see.
		CooperationCircleActivity circle = openCircle("lisi");
		PullToRefreshListview list = feed(circle, "tab1");
		String text = "值班表已调整，请大家核对各自的值班日期。";
		waitFor(() -> texts(list).contains(text));
		// The second page is loaded as well before the favourite is toggled.
		scrollToEnd(list);
		waitFor(() -> items(list).size() > 20);
		View row = row(list, text);
		// The icon changes at once; the server catches up in the background, hence the polling on
		// favoured.
		row.findViewById(R.id.item_layout_collect).performClick();
		assertTrue(shown(row).contains("<collect_sucess>"));
		// MB0009 is the server id of this post.
		waitFor(() -> favoured("MB0009"));

		// A second click undoes the favourite on screen and on the server.
		row.findViewById(R.id.item_layout_collect).performClick();
		assertTrue(shown(row).contains("<collect>"));
		waitFor(() -> !favoured("MB0009"));
	}

	@Test
	public void longPressDeletesOnesOwnPostAndNotAnothers() throws Exception {
		CooperationCircleActivity circle = openCircle("wangwu");
		PullToRefreshListview list = feed(circle, "tab1");
		String own = "信息中心内部：机房空调周六检修，请值班同事留意。";
		String others = "秘书科本周公文处理情况已汇总，共办理收文四十二件。";
		waitFor(() -> texts(list).containsAll(Arrays.asList(own, others)));

		// Another account's post: the delete entry refuses with a toast and the row stays.
		longPress(list, others);
		// Entry 0 of the long-press menu is delete.
		choose(0); // 删除
		waitFor(() -> "只能删除自己发布的动态".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(texts(list).contains(others));

		// The account's own post is removed from the list and the success toast shown.
		longPress(list, own);
		choose(0);
		waitFor(() -> !texts(list).contains(own));
		assertEquals(circle.getString(R.string.delete_dynamic_success), ShadowToast.getTextOfLatestToast());
		// A pull rereads the server, proving the delete was kept there.
		pull(list);
		waitFor(() -> texts(list).contains(others));
		assertFalse(texts(list).contains(own));
	}

	// ---- 2. posting ----

	@Test
	public void postWithImagesFileMentionAndFaceShowsAtTheTopOfThePublicFeed() throws Exception {
		// External storage is reported as mounted for the screens that pick and store pictures.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Two pictures in the media library, plus the camera cell in front, make three grid cells.
		pictures(2);
		CooperationCircleActivity circle = openCircle("zhangsan");
		PullToRefreshListview list = feed(circle, "tab1");
		circle.findViewById(R.id.publish_button).performClick();
		// Publishing starts ShareSendActivity with request code 14.
		IntentForResult sendIt = next(circle, 14, ShareSendActivity.class);
		ShareSendActivity send = open(sendIt, ShareSendActivity.class);
		// An empty text is refused with content_is_null before anything is sent.
		send.findViewById(R.id.send_comment).performClick();
		assertEquals(send.getString(R.string.content_is_null), ShadowToast.getTextOfLatestToast());
		EditText input = send.findViewById(R.id.edit_comment_input);
		input.setText("会场照片和会议纪要请查收");
		// The cursor is put at the end so the mention picked later lands after the text.
		input.setSelection(input.length());

		// two pictures of the phone, one from the camera
		send.findViewById(R.id.imagebtn_newimage).performClick();
		// The image button asks the picker with request code 3.
		IntentForResult pickIt = next(send, 3, MulSelectImageActivity.class);
		// The controller is kept so the picker can be recreated while the camera is shown.
		ActivityController<MulSelectImageActivity> pickerRun = Robolectric.buildActivity(MulSelectImageActivity.class,
				delivered(pickIt.intent)).setup();
		MulSelectImageActivity picker = pickerRun.get();
		GridView grid = picker.findViewById(R.id.gridView1);
		// Cells 1 and 2 are the two pictures; cell 0 starts the camera.
		waitFor(() -> grid.getCount() == 3);
		cell(grid, 1).performClick();
		cell(grid, 2).performClick();
		assertEquals("确定(2)", ((TextView) picker.findViewById(R.id.button3)).getText().toString());
		cell(grid, 0).performClick();
		IntentForResult camera = shadowOf(picker).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// Writes a picture to the file the camera intent names as its output.
		png(output(camera.intent), 0x9050C0);
		// The camera result goes to the recreated picker, so the earlier picks must survive
		// recreation.
		picker = pickerRun.recreate().get(); // the phone recreates the picker while the camera shows
		shadowOf(picker).receiveResult(camera.intent, Activity.RESULT_OK, null);
		// Three pictures reach the send screen, shown with the add cell as four items.
		giveBack(send, pickIt, picker);
		GridView images = send.findViewById(R.id.gridView_add_image);
		assertEquals(4, images.getAdapter().getCount()); // three and the add cell

		// the first one viewed and dropped
		images.performItemClick(null, 0, 0);
		IntentForResult showIt = next(send, 12, ShowImageAndDeleteActivity.class);
		ShowImageAndDeleteActivity show = open(showIt, ShowImageAndDeleteActivity.class);
		assertEquals("3_1", ((TextView) show.findViewById(R.id.text_page)).getText().toString());
		show.findViewById(R.id.delete_btn).performClick();
		// Deleting in the viewer and handing its result back leaves two pictures and the add cell.
		giveBack(send, showIt, show);
		assertEquals(3, images.getAdapter().getCount());

		// a file: the picker browses /mnt/sdcard, which the host lacks, so its pick is given back
		send.findViewById(R.id.imagebtn_newfile).performClick();
		// The file button uses request code 11.
		IntentForResult fileIt = next(send, 11, MulSelectFileActivity.class);
		// The picked file is written to the cache directory and returned under the "files" extra.
		File minutes = new File(RuntimeEnvironment.getApplication().getCacheDir(), "调研纪要.txt");
		Files.write(minutes.toPath(), "调研纪要：老旧小区改造。".getBytes("UTF-8"));
		shadowOf(send).receiveResult(fileIt.intent, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("files", new ArrayList<>(Arrays.asList(minutes.getPath()))));

		// @李四 with the contact picker, whose own steps ContactJobsTest runs
		send.findViewById(R.id.imagebtn_attention).performClick();
		// The mention button uses request code 4; the picker's result carries the chosen contacts
		// under "selects".
		IntentForResult atIt = next(send, 4, WorkGroupContactSelectActivity.class);
		shadowOf(send).receiveResult(atIt.intent, Activity.RESULT_OK,
				delivered(new Intent().putExtra("selects", new ArrayList<>(Arrays.asList(contact("u_lisi", "李四"))))));
		// a face from the face panel
		send.findViewById(R.id.imagebtn_expression).performClick();
		// Lets the face panel's fragment attach before its grid is searched.
		AppRun.idle();
		// The first GridView inside the face panel holds the faces.
		GridView faces = first(send.findViewById(R.id.fragment_face), GridView.class);
		// Item 0 inserts the first face's key.
		faces.performItemClick(null, 0, 0);
		input.append("]");
		// Position FACE_NUM is the backspace cell; it must delete only the typed "]" and leave the
		// face key whole.
		faces.performItemClick(null, ClientContext.FACE_NUM, 0); // backspace takes the typed "]" alone
		// The first key of the face map is the one item 0 inserted.
		String face = new ArrayList<>(ClientController.getController(send).getClientContext().getFaceMap().keySet()).get(0);
		assertEquals("会场照片和会议纪要请查收@李四 " + face, input.getText().toString());
		print("发表动态 ShareSendActivity", send);

		// Sending finishes the screen; its result puts the new post first in the feed.
		send.findViewById(R.id.send_comment).performClick();
		waitFor(send::isFinishing);
		giveBack(circle, sendIt, send);
		ShareItem top = items(list).get(0);
		assertEquals("会场照片和会议纪要请查收@李四 " + face, top.getPublic_text());
		// The row is drawn through the feed's own adapter, without the pull header.
		View row = data(list).getView(0, null, list);
		assertTrue(shown(row).containsAll(Arrays.asList("张三", "调研纪要.txt")));
		// the uploaded pictures served back
		waitFor(() -> bitmap(row, R.id.imageView01) && bitmap(row, R.id.imageView02));
		// Two pictures fill two slots, so the third stays hidden.
		assertEquals(View.GONE, row.findViewById(R.id.imageView03).getVisibility());

		// the mention reaches 李四's @me feed
		AppRun.login("lisi", "123");
		// After the login switch, the mentioned account's @me list from the server must contain
		// the new post's id.
		assertTrue(new JSONObject(HttpService.getAttention(0, 20)).getJSONArray("RESULT").toString()
				.contains(top.getId()));
	}

	@Test
	public void aMentionAfterTextTypedPastAnEarlierMentionIsInserted() throws Exception {
		// Two rounds, each appending text, moving the cursor to the end and picking one contact.
		CooperationCircleActivity circle = openCircle("wangwu");
		circle.findViewById(R.id.publish_button).performClick();
		ShareSendActivity send = open(next(circle, 14, ShareSendActivity.class), ShareSendActivity.class);
		EditText input = send.findViewById(R.id.edit_comment_input);
		for (Contact who : Arrays.asList(contact("u_lisi", "李四"), contact("u_zhangsan", "张三"))) {
			input.append("周五的协调会改在三楼会议室");
			input.setSelection(input.length());
			send.findViewById(R.id.imagebtn_attention).performClick();
			shadowOf(send).receiveResult(next(send, 4, WorkGroupContactSelectActivity.class).intent, Activity.RESULT_OK,
					delivered(new Intent().putExtra("selects", new ArrayList<>(Arrays.asList(who)))));
		}
		// The second mention follows the second stretch of text, not the first mention, each with
		// a trailing space.
		assertEquals("周五的协调会改在三楼会议室@李四 周五的协调会改在三楼会议室@张三 ", input.getText().toString());
	}

	// ---- 3. post detail ----

	@Test
	public void detailShowsTextImagesCommentsAndForwardsAndAnImageOpensToZoomAndSave() throws Exception {
		// openDetail scrolls the feed until this post is loaded, then opens it.
		ShareMainBodyActivity detail = openDetail("wangwu", "区政府常务会议会场布置完毕。");
		ListView comments = detail.findViewById(R.id.list_comment);
		// One comment, joined as name, date, time and text.
		waitFor(() -> rows(comments).size() == 1);
		assertEquals("周八 2024-05-21 16:45:00 辛苦了！", rows(comments).get(0));
		// The tab titles carry the counts.
		assertEquals("评论 1", text(detail.getWindow().getDecorView(), R.id.title_comment));
		// All three images of the post must load in the detail.
		waitFor(() -> bitmap(detail, R.id.imageView1) && bitmap(detail, R.id.imageView2) && bitmap(detail, R.id.imageView3));
		print("动态详情 ShareMainBodyActivity", detail);

		// Switching to the forward tab loads its list.
		detail.findViewById(R.id.layout_transpond).performClick();
		ListView forwards = detail.findViewById(R.id.list_transpond);
		waitFor(() -> rows(forwards).size() == 1);
		assertEquals("王五 2024-05-24 09:30:00 转给大家看看，会场布置得很好。", rows(forwards).get(0));
		assertEquals("转发 1", text(detail.getWindow().getDecorView(), R.id.title_transpond));

		// a tap opens the image: pinched to zoom, saved
		detail.findViewById(R.id.imageView1).performClick();
		// Tapping the first image starts the full-size viewer.
		Intent it = shadowOf(detail).getNextStartedActivity();
		ShowImageAndSaveActivity big = Robolectric.buildActivity(ShowImageAndSaveActivity.class, delivered(it)).setup().get();
		ImageView image = big.findViewById(R.id.bigiamge);
		waitFor(() -> bitmap(big, R.id.bigiamge));
		// The horizontal scale of the image matrix before the pinch.
		float before = scale(image.getImageMatrix());
		// Fingers going from 100 to 300 pixels apart should multiply the scale by 300 / 100 = 3.
		pinch(image, 100, 300);
		assertEquals(before * 3, scale(image.getImageMatrix()), 0.01f);
		// Saving writes the image under Globals.IMAGE_SAVEPATH and names the folder in the toast.
		big.findViewById(R.id.saveimage).performClick();
		assertTrue(new File(Globals.IMAGE_SAVEPATH, "会场照片1.png").isFile());
		assertEquals(big.getString(R.string.image_saved) + "(SD卡>WorkCircle>Images)", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void fileOfADetailDownloadsAndOpensAndPreviewsOnline() throws Exception {
		ShareMainBodyActivity detail = openDetail("lisi", "五月工作简报已发布，请各科室查阅。");
		// The detail lists the file's name.
		assertEquals("五月工作简报.doc", text(detail.getWindow().getDecorView(), R.id.attach_name0101));
		detail.findViewById(R.id.attach_layout0101).performClick();
		Intent it = shadowOf(detail).getNextStartedActivity();
		FileDetailActivity file = Robolectric.buildActivity(FileDetailActivity.class, delivered(it)).setup().get();
		// Removes any copy from an earlier run, so the file read below comes from this download.
		new File(Globals.FILE_SAVEPATH, "五月工作简报.doc").delete();
		print("附件 FileDetailActivity", file);

		file.findViewById(R.id.button01).performClick();
		// The VIEW intent points at the downloaded file, whose text is compared with the server's.
		Intent view = AppRun.waitForStart(file);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("五月工作简报\n一、重点工作推进情况\n二、下月工作安排\n",
				new String(Files.readAllBytes(new File(view.getData().getPath()).toPath()), "UTF-8"));

		// Online preview opens WebViewActivity with a URL carrying the file guid and the session
		// id.
		file.findViewById(R.id.button02).performClick();
		Intent preview = shadowOf(file).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), preview.getComponent().getClassName());
		assertEquals("五月工作简报.doc", preview.getStringExtra("fileName"));
		assertTrue(preview.getStringExtra("url").startsWith(
				"http://" + Globals.server2() + "/moa/utils/offices/Attachment.html?fileguid=mb-doc-01&JSESSIONID="));
	}

	// ---- 4. comments ----

	@Test
	public void commentAlsoForwardedShowsFirstInTheDetailAndItsCountGoesBackToTheFeed() throws Exception {
		CooperationCircleActivity circle = openCircle("lisi");
		PullToRefreshListview list = feed(circle, "tab1");
		String text = "财政局提醒：各单位二季度经费报销请于月底前提交。";
		waitFor(() -> texts(list).contains(text));
		// The comment button in the feed row opens the detail with request code 16.
		row(list, text).findViewById(R.id.item_layout_comment).performClick();
		IntentForResult detailIt = next(circle, 16, ShareMainBodyActivity.class);
		ShareMainBodyActivity detail = open(detailIt, ShareMainBodyActivity.class);
		// Lets the detail's loads run before its buttons are used.
		AppRun.idle();

		// Commenting from the detail uses request code 13.
		detail.findViewById(R.id.maintext_comment).performClick();
		IntentForResult commentIt = next(detail, 13, ShareCommentActivity.class);
		ShareCommentActivity comment = open(commentIt, ShareCommentActivity.class);
		// An empty comment is refused with please_write_comment.
		comment.findViewById(R.id.send_comment).performClick();
		assertEquals(comment.getString(R.string.please_write_comment), ShadowToast.getTextOfLatestToast());
		// @王五 with the contact picker, then the text
		comment.findViewById(R.id.imagebtn_attention).performClick();
		// Here the mention picker is ContactSelectActivity, not the work-group picker used when
		// posting.
		IntentForResult atIt = next(comment, 4, ContactSelectActivity.class);
		shadowOf(comment).receiveResult(atIt.intent, Activity.RESULT_OK,
				delivered(new Intent().putExtra("selects", new ArrayList<>(Arrays.asList(contact("u_wangwu", "王五"))))));
		((EditText) comment.findViewById(R.id.edit_comment_input)).append("办公室材料已提交。");
		// layout_check marks the comment to be forwarded too.
		comment.findViewById(R.id.layout_check).performClick(); // also forward
		comment.findViewById(R.id.send_comment).performClick();
		waitFor(comment::isFinishing);
		// Handing the result back puts the new comment first in the detail.
		giveBack(detail, commentIt, comment);

		ListView comments = detail.findViewById(R.id.list_comment);
		// Name, two non-space tokens for date and time, then the mention and the text.
		assertTrue(rows(comments).get(0).matches("李四 \\S+ \\S+ @王五 办公室材料已提交。"));
		assertEquals("评论 1", text(detail.getWindow().getDecorView(), R.id.title_comment));
		detail.findViewById(R.id.layout_transpond).performClick();
		// The forward made with the comment shows in the forward list with the same text.
		ListView forwards = detail.findViewById(R.id.list_transpond);
		waitFor(() -> rows(forwards).size() == 1);
		assertTrue(rows(forwards).get(0).endsWith(" @王五 办公室材料已提交。"));

		// Going back returns the new comment count to the feed, on screen and in the item.
		detail.findViewById(R.id.back_btn).performClick();
		giveBack(circle, detailIt, detail);
		assertTrue(shown(row(list, text)).contains("1"));
		assertEquals("1", items(list).get(texts(list).indexOf(text)).getComment());
	}

	@Test
	public void commentAvatarOpensItsPosterAndOnlyOnesOwnCommentCanBeDeleted() throws Exception {
		// A post with comments from more than one account.
		ShareMainBodyActivity detail = openDetail("zhangsan", "@张三 明天上午的常务会议材料已放在共享目录，请审阅。");
		ListView comments = detail.findViewById(R.id.list_comment);
		// Waits for a known comment of another account.
		waitFor(() -> rows(comments).contains("王五 2024-05-24 16:52:00 投影设备已调试好。"));
		// a commenter's avatar opens that commenter
		commentRow(comments, "收到，今晚看完。").findViewById(R.id.icon_comment).performClick();
		// The avatar starts ContactDetailActivity with the commenter's contact.
		Intent person = shadowOf(detail).getNextStartedActivity();
		assertEquals(ContactDetailActivity.class.getName(), person.getComponent().getClassName());
		assertEquals("u_zhangsan", ((Contact) person.getSerializableExtra("contact")).getId());

		// another's comment: reply only
		View wangwu = commentRow(comments, "投影设备已调试好。");
		// Another account's comment offers only reply.
		wangwu.findViewById(R.id.layou_comment).performClick();
		assertEquals(Arrays.asList(detail.getString(R.string.reply_commment)), dialogItems());
		choose(0);
		// The reply opens the comment screen with request code 13.
		IntentForResult replyIt = next(detail, 13, ShareCommentActivity.class);
		ShareCommentActivity reply = open(replyIt, ShareCommentActivity.class);
		((EditText) reply.findViewById(R.id.edit_comment_input)).setText("好的");
		reply.findViewById(R.id.send_comment).performClick();
		waitFor(reply::isFinishing);
		giveBack(detail, replyIt, reply);
		// The reply is shown first, by this account, with the reply prefix and the other's name.
		assertTrue(rows(comments).get(0).startsWith("张三 "));
		assertTrue(rows(comments).get(0).endsWith(" 回复@王五:好的"));

		// one's own: reply or delete
		View own = commentRow(comments, "回复@王五:好的");
		// The account's own comment offers reply and delete; entry 1 deletes it.
		own.findViewById(R.id.layou_comment).performClick();
		assertEquals(Arrays.asList(detail.getString(R.string.reply_commment), detail.getString(R.string.delete_commment)),
				dialogItems());
		choose(1);
		waitFor(() -> !rows(comments).toString().contains("回复@王五:好的"));
		assertEquals(detail.getString(R.string.delete_commment_success), ShadowToast.getTextOfLatestToast());
		assertEquals(2, rows(comments).size());
		// The server must agree on the count left after the delete.
		assertEquals(2, new JSONObject(HttpService.getCommentList("MB0024")).getInt("TOTAL_COUNT"));
		// and the detail still reloads its lists: the comment tab reads them anew
		detail.findViewById(R.id.layout_comment).performClick();
		// Switching back to the comment tab clears the list before reloading it.
		assertTrue(rows(comments).isEmpty());
		waitFor(() -> rows(comments).size() == 2);
	}

	// ---- 5. forwards ----

	@Test
	public void forwardFromTheFeedAlsoCommentedShowsWithItsSource() throws Exception {
		CooperationCircleActivity circle = openCircle("zhangsan");
		PullToRefreshListview list = feed(circle, "tab1");
		String text = "社区走访：了解老旧小区改造进展。";
		waitFor(() -> texts(list).contains(text));
		// The forward button in the feed row uses request code 15.
		row(list, text).findViewById(R.id.item_layout_transpond).performClick();
		IntentForResult forwardIt = next(circle, 15, ShareForwardActivity.class);
		ShareForwardActivity forward = open(forwardIt, ShareForwardActivity.class);
		// The forward screen shows the source's author mention and text.
		assertTrue(shown(forward.getWindow().getDecorView()).containsAll(Arrays.asList("@李四", text)));
		((EditText) forward.findViewById(R.id.editText1)).setText("值得各街道学习");
		// layout_check marks the forward to be commented too.
		forward.findViewById(R.id.layout_check).performClick(); // also comment
		forward.findViewById(R.id.send_transpond).performClick();
		waitFor(forward::isFinishing);
		giveBack(circle, forwardIt, forward);

		// The forward is first in the feed, showing its own text and the source.
		View top = data(list).getView(0, null, list);
		assertTrue(shown(top).containsAll(Arrays.asList("张三", "值得各街道学习", "@李四：" + text)));
		waitFor(() -> bitmap(top, R.id.imageView0101));
		// MB0010 is the source post; its first comment is the forward's text.
		JSONArray comments = new JSONObject(HttpService.getCommentList("MB0010")).getJSONArray("RESULT");
		assertEquals("值得各街道学习", comments.getJSONObject(0).getString("content"));
	}

	@Test
	public void forwardFromTheDetailRefreshesItsForwardsAndTheFeed() throws Exception {
		CooperationCircleActivity circle = openCircle("wangwu");
		PullToRefreshListview list = feed(circle, "tab1");
		String text = "采购目录已更新，办公用品请按新目录申领。";
		// Opens the detail from the circle already open, so its feed can be checked afterwards.
		ShareMainBodyActivity detail = openDetail(circle, text);
		detail.findViewById(R.id.layout_transpond).performClick();
		// Lets the forward tab load before forwarding from it.
		AppRun.idle();
		detail.findViewById(R.id.maintext_transpond).performClick();
		// Forwarding from the detail also uses request code 15.
		IntentForResult forwardIt = next(detail, 15, ShareForwardActivity.class);
		ShareForwardActivity forward = open(forwardIt, ShareForwardActivity.class);
		((EditText) forward.findViewById(R.id.editText1)).setText("请各科室按新目录申领");
		forward.findViewById(R.id.send_transpond).performClick();
		waitFor(forward::isFinishing);
		giveBack(detail, forwardIt, forward);

		ListView forwards = detail.findViewById(R.id.list_transpond);
		// The detail's forward list reloads with the new forward.
		waitFor(() -> rows(forwards).size() == 1 && rows(forwards).get(0).contains("请各科室按新目录申领"));
		// The feed reloads too, with the forward first and the source text attached.
		waitFor(() -> !items(list).isEmpty() && "请各科室按新目录申领".equals(items(list).get(0).getPublic_text()));
		assertEquals(text, items(list).get(0).getTranspond_text());
	}

	// ---- 6. groups ----

	@Test
	public void groupsTabListsGroupsWithIconsCreatesOneAndARowOpensTheGroup() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		CooperationCircleActivity circle = openCircle("zhangsan");
		tab(circle, "tab2");
		// The add button is shown on the groups tab.
		assertEquals(View.VISIBLE, circle.findViewById(R.id.add_button).getVisibility());
		PullToRefreshListview list = feed(circle, "tab2");
		waitFor(() -> names(list).containsAll(Arrays.asList("办公室工作群", "信息中心", "文明创建小组", "领导秘书组")));
		// The row is located by name in the wrapped adapter.
		View office = data(list).getView(names(list).indexOf("办公室工作群"), null, list);
		waitFor(() -> bitmap(office, R.id.icon));
		print("工作圈 群组 XAllGroupFragment", circle);

		circle.findViewById(R.id.add_button).performClick();
		IntentForResult createIt = next(circle, 1, CreateGroupActivity.class);
		CreateGroupActivity create = open(createIt, CreateGroupActivity.class);
		// An empty name sets an error on the field instead of creating the group.
		create.findViewById(R.id.complete_btn).performClick();
		EditText name = create.findViewById(R.id.group_name_et);
		assertEquals(create.getString(R.string.group_name_cannot_null), name.getError().toString());
		name.setText("老旧小区改造调研组");
		// Ticks the private option.
		create.findViewById(R.id.group_private_cb).performClick();
		// the icon from the album, cropped into the screen's file
		create.findViewById(R.id.picture_iv).performClick();
		// The icon menu offers camera then album; entry 1 is the album.
		assertEquals(Arrays.asList(create.getString(R.string.camera_shoot), create.getString(R.string.photo_album)), dialogItems());
		choose(1);
		IntentForResult album = shadowOf(create).getNextStartedActivityForResult();
		// The started intent wraps the pick intent in EXTRA_INTENT.
		Intent pick = album.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Writes a picture where the pick intent names its output.
		png(output(pick), 0x30A0A0);
		shadowOf(create).receiveResult(album.intent, Activity.RESULT_OK, null);
		print("新建群组 CreateGroupActivity", create);
		create.findViewById(R.id.complete_btn).performClick();
		waitFor(create::isFinishing);
		giveBack(circle, createIt, create);

		// The new group is first in the list before any pull.
		assertEquals("老旧小区改造调研组", names(list).get(0));
		View created = data(list).getView(0, null, list);
		waitFor(() -> bitmap(created, R.id.icon));
		// kept by the server: first after a pull, and private
		pull(list);
		// More than the four known groups and the new one first show the server kept it.
		waitFor(() -> names(list).size() > 4 && names(list).get(0).equals("老旧小区改造调研组"));
		Group group = (Group) data(list).getItem(0);
		// The server records the private choice as PRIVATE.
		assertEquals("PRIVATE", new JSONObject(HttpService.getGroupDetail(group.getId())).getJSONObject("RESULT").getString("permission"));

		// Position 1 is the new group, because the pull header takes position 0 of the list.
		list.performItemClick(null, 1, 1);
		Intent detail = shadowOf(circle).getNextStartedActivity();
		assertEquals(GroupDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(group.getId(), ((Group) detail.getSerializableExtra("group")).getId());

		// a search that fails takes the spinner away and shows the list again
		View groups = circle.getSupportFragmentManager().findFragmentByTag("tab2").getView();
		((EditText) groups.findViewById(R.id.search_edit)).setText("信息");
		// Starts a search for the typed name; afterwards the list must be shown and the loading
		// layout gone.
		groups.findViewById(R.id.button_search).performClick();
		waitFor(() -> list.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, groups.findViewById(R.id.loading_layout).getVisibility());
	}

	@Test
	public void aGroupIconFromTheCameraIsCroppedFirst() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The media library is set up so the camera's output can be registered there.
		media();
		AppRun.login("zhangsan", "123");
		CreateGroupActivity create = Robolectric.buildActivity(CreateGroupActivity.class).setup().get();
		create.findViewById(R.id.picture_iv).performClick();
		choose(0);
		IntentForResult camera = shadowOf(create).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		File photo = output(camera.intent);
		png(photo, 0xA0A030);
		shadowOf(create).receiveResult(camera.intent, Activity.RESULT_OK, null);
		// A camera result leads to a crop intent on the taken photo.
		IntentForResult crop = shadowOf(create).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(photo.getPath(), crop.intent.getData().getPath());
		// The crop's output gets its own picture before the result is handed back.
		png(output(crop.intent), 0xA0A030);
		shadowOf(create).receiveResult(crop.intent, Activity.RESULT_OK, null);
		// the cropped picture shown, scaled to 72 x 72
		Drawable shown = ((ImageView) create.findViewById(R.id.picture_iv)).getDrawable();
		// The 64 x 48 picture is shown 72 pixels wide.
		assertEquals(72, ((BitmapDrawable) shown).getBitmap().getWidth());
	}

	// ---- rules ----

	@Test
	public void atMostNineImagesArePicked() throws Exception {
		// Ten pictures after the camera cell fill positions 1 to 10.
		pictures(10);
		AppRun.login("wangwu", "123");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent it = new Intent(RuntimeEnvironment.getApplication(), MulSelectImageActivity.class)
				.putStringArrayListExtra("selects", new ArrayList<String>());
		MulSelectImageActivity picker = Robolectric.buildActivity(MulSelectImageActivity.class, it).setup().get();
		GridView grid = picker.findViewById(R.id.gridView1);
		// Clicking all ten stops at nine: the tenth only shows the limit toast.
		for (int i = 1; i <= 10; i++) {
			cell(grid, i).performClick();
		}
		assertEquals("确定(9)", ((TextView) picker.findViewById(R.id.button3)).getText().toString());
		assertEquals("最多只能选9张!", ShadowToast.getTextOfLatestToast());

		// a photo taken with nine chosen is dropped
		cell(grid, 0).performClick();
		// With nine chosen, a photo from the camera is deleted and refused, and the picker stays
		// open.
		IntentForResult camera = shadowOf(picker).getNextStartedActivityForResult();
		File photo = output(camera.intent);
		png(photo, 0x808080);
		shadowOf(picker).receiveResult(camera.intent, Activity.RESULT_OK, null);
		assertFalse(photo.exists());
		assertEquals("最多只能选9张图片!", ShadowToast.getTextOfLatestToast());
		assertFalse(picker.isFinishing());
	}

	@Test
	public void scopeAndGroupsChosenAreCarriedIntoThePost() throws Exception {
		CooperationCircleActivity circle = openCircle("lisi");
		circle.findViewById(R.id.publish_button).performClick();
		IntentForResult sendIt = next(circle, 14, ShareSendActivity.class);
		ShareSendActivity send = open(sendIt, ShareSendActivity.class);
		((EditText) send.findViewById(R.id.edit_comment_input)).setText("创建小组下周一到社区集中办公");

		send.findViewById(R.id.button_sharing_scope).performClick();
		// The scope button uses request code 2.
		IntentForResult scopeIt = next(send, 2, SharingScopeActivity.class);
		SharingScopeActivity scope = open(scopeIt, SharingScopeActivity.class);
		ListView groups = scope.findViewById(R.id.listView);
		waitFor(() -> names(groups).containsAll(Arrays.asList("办公室工作群", "文明创建小组", "领导秘书组")));
		// The scope screen lists only the groups of the account logged in.
		assertFalse(names(groups).contains("信息中心")); // not one of 李四's groups
		// relativeLayout2 selects the private scope.
		scope.findViewById(R.id.relativeLayout2).performClick(); // private
		groups.performItemClick(null, names(groups).indexOf("文明创建小组"), 0);
		print("分享范围 SharingScopeActivity", scope);
		scope.findViewById(R.id.send_confirm).performClick();
		giveBack(send, scopeIt, scope);
		send.findViewById(R.id.send_comment).performClick();
		waitFor(send::isFinishing);
		// The new post's id is read from the "shareitem" extra of the send screen's result.
		String id = ((ShareItem) shadowOf(send).getResultIntent().getSerializableExtra("shareitem")).getId();

		// seen by the poster and 王五 (a member of 文明创建小组), not by 张三
		assertTrue(publicIds("lisi").contains(id));
		// Each check logs in as that account and reads its first public page.
		assertTrue(publicIds("wangwu").contains(id));
		assertFalse(publicIds("zhangsan").contains(id));
	}

	// ---- helpers ----

	/** Logs in and opens the work circle from its home icon. */
	private static CooperationCircleActivity openCircle(String account) throws Exception {
		// Same steps as reaching any home icon: login, wait for the grid, click the cell showing
		// this label.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, AppRun.login(account, "123")).setup().get();
		GridView grid = main.findViewById(R.id.list_home);
		waitFor(() -> grid.getCount() > 0);
		for (int i = 0; i < grid.getCount(); i++) {
			if (shown(grid.getAdapter().getView(i, null, grid)).contains("工作圈")) {
				grid.performItemClick(null, i, i);
				Intent it = shadowOf(main).getNextStartedActivity();
				assertEquals(CooperationCircleActivity.class.getName(), it.getComponent().getClassName());
				return Robolectric.buildActivity(CooperationCircleActivity.class, it).setup().get();
			}
		}
		throw new AssertionError("no home icon 工作圈");
	}

	/** Opens a post's detail from its row in the public feed. */
	private static ShareMainBodyActivity openDetail(String account, String text) throws Exception {
		// Logs in as the account first.
		return openDetail(openCircle(account), text);
	}

	private static ShareMainBodyActivity openDetail(CooperationCircleActivity circle, String text) throws Exception {
		PullToRefreshListview list = feed(circle, "tab1");
		waitFor(() -> items(list).size() > 0);
		// Loads page after page until the post is in the list; each round waits for the list to
		// grow, so a post that never appears ends in waitFor.
		while (!texts(list).contains(text)) {
			int had = items(list).size();
			scrollToEnd(list);
			waitFor(() -> items(list).size() > had);
		}
		int at = texts(list).indexOf(text);
		// Position plus 1, because the pull header takes position 0 of the list.
		list.performItemClick(null, at + 1, at + 1);
		Intent it = shadowOf(circle).getNextStartedActivity();
		ShareMainBodyActivity detail = Robolectric.buildActivity(ShareMainBodyActivity.class, delivered(it)).setup().get();
		// Lets the detail's first loads run before it is returned.
		AppRun.idle();
		return detail;
	}

	private static void tab(CooperationCircleActivity circle, String tag) throws Exception {
		((FragmentTabHost) circle.findViewById(android.R.id.tabhost)).setCurrentTabByTag(tag);
		AppRun.idle();
	}

	private static PullToRefreshListview feed(CooperationCircleActivity circle, String tab) {
		// Each tab's fragment is registered under its tab tag and holds its own listView.
		return circle.getSupportFragmentManager().findFragmentByTag(tab).getView().findViewById(R.id.listView);
	}

	private static IntentForResult next(Activity from, int request, Class<? extends Activity> cls) {
		// Takes the last screen started for a result and asserts its class and request code.
		IntentForResult it = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(cls.getName(), it.intent.getComponent().getClassName());
		assertEquals(request, it.requestCode);
		return it;
	}

	private static <T extends Activity> T open(IntentForResult it, Class<T> cls) {
		// Builds the callee from its intent as delivered, then runs it through setup.
		return Robolectric.buildActivity(cls, delivered(it.intent)).setup().get();
	}

	/** Hands the result the callee set back to its caller. */
	private static void giveBack(Activity caller, IntentForResult it, Activity callee) throws Exception {
		Intent result = shadowOf(callee).getResultIntent();
		// The result intent may be null; it is passed as null then.
		shadowOf(caller).receiveResult(it.intent, shadowOf(callee).getResultCode(),
				result == null ? null : delivered(result));
		// Lets the caller finish reacting before the next assertion.
		AppRun.idle();
	}

	/** The list's own adapter (without the pull header and the footer). */
	private static ListAdapter data(ListView list) {
		ListAdapter a = list.getAdapter();
		// A list with a header or footer wraps the data adapter; the wrapper is peeled off so
		// positions match the data.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	private static List<ShareItem> items(ListView list) {
		List<ShareItem> out = new ArrayList<>();
		for (int i = 0; i < data(list).getCount(); i++) {
			// Valid only for feed lists, whose items are ShareItem.
			out.add((ShareItem) data(list).getItem(i));
		}
		return out;
	}

	private static List<String> texts(ListView list) {
		List<String> out = new ArrayList<>();
		for (ShareItem item : items(list)) {
			out.add(item.getPublic_text());
		}
		return out;
	}

	/** The names of the groups a list shows. */
	private static List<String> names(ListView list) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < data(list).getCount(); i++) {
			out.add(((Group) data(list).getItem(i)).getName());
		}
		return out;
	}

	/** The rows of a comment or forward list: "name time text" (the avatar left out). */
	private static List<String> rows(ListView list) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < data(list).getCount(); i++) {
			List<String> row = shown(data(list).getView(i, null, list));
			// "<ic_male>" is the avatar's entry among the shown texts.
			row.remove("<ic_male>");
			out.add(String.join(" ", row));
		}
		return out;
	}

	/** The row of the post with this text, as the adapter draws it. */
	private static View row(ListView list, String text) {
		int at = texts(list).indexOf(text);
		// Fails with the text if the post is not loaded.
		assertTrue("no row " + text, at >= 0);
		return data(list).getView(at, null, list);
	}

	/** A tap on the row of a comment (its avatar and body answer taps after that), as laid out. */
	private static View commentRow(ListView comments, String text) throws Exception {
		// Lets the list lay out its children first.
		AppRun.idle();
		for (int i = 0; i < comments.getChildCount(); i++) {
			View child = comments.getChildAt(i);
			if (shown(child).contains(text)) {
				// Clicks the row itself and returns the same laid-out view, so taps on its avatar
				// and body follow that click.
				comments.performItemClick(child, i, i);
				return child;
			}
		}
		throw new AssertionError("no comment " + text);
	}

	private static void longPress(ListView list, String text) {
		int at = texts(list).indexOf(text);
		// Calls the long-press listener directly, with position plus 1 for the pull header.
		list.getOnItemLongClickListener().onItemLongClick(list, null, at + 1, at + 1);
	}

	/** The entries of the ListViewDialog shown last. */
	private static List<String> dialogItems() {
		// The first ListView inside the latest dialog holds its entries.
		ListView items = first(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			out.add(String.valueOf(items.getAdapter().getItem(i)));
		}
		return out;
	}

	private static void choose(int which) throws Exception {
		ListView items = first(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
		// Clicks an entry by position and lets its work run.
		items.performItemClick(null, which, which);
		AppRun.idle();
	}

	private static <T extends View> T first(View root, Class<T> cls) {
		// Depth-first search that checks the root first and returns null when no view of that
		// class is found.
		if (cls.isInstance(root)) {
			return cls.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = first(((ViewGroup) root).getChildAt(i), cls);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static View cell(GridView grid, int position) {
		// Builds a fresh cell; its click handler works on that view.
		return grid.getAdapter().getView(position, null, grid);
	}

	private static boolean bitmap(View root, int id) {
		Drawable d = ((ImageView) root.findViewById(id)).getDrawable();
		// True only once a BitmapDrawable with a bitmap is set, i.e. the image has loaded.
		return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null;
	}

	private static boolean bitmap(Activity a, int id) {
		return bitmap(a.getWindow().getDecorView(), id);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Whether the stand-in keeps the post favoured for the user logged in. */
	private static boolean favoured(String id) throws Exception {
		// Pages through the public feed 20 at a time until the post is found or an empty page ends
		// the search.
		for (int page = 0;; page++) {
			JSONArray posts = new JSONObject(HttpService.getPublicList(page * 20, 20)).getJSONArray("RESULT");
			if (posts.length() == 0) {
				return false;
			}
			for (int i = 0; i < posts.length(); i++) {
				if (posts.getJSONObject(i).getString("id").equals(id)) {
					// Returns the favor flag of the first match.
					return posts.getJSONObject(i).getBoolean("favor");
				}
			}
		}
	}

	/** The ids of the first page of an account's public feed. */
	private static String publicIds(String account) throws Exception {
		// Leaves that account logged in; callers check ids as substrings of the returned JSON
		// text.
		AppRun.login(account, "123");
		return new JSONObject(HttpService.getPublicList(0, 20)).getJSONArray("RESULT").toString();
	}

	/** The phone's media library (the stand-in). */
	private static void media() {
		// Registers MediaStoreProvider under its authority, so media queries and inserts go to it.
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStoreProvider.AUTHORITY);
	}

	/** The file a camera or crop intent writes to (its output, scanned into the media library). */
	private static File output(Intent it) {
		// A file URI gives the path directly; a content URI is resolved through the DATA column of
		// the media library.
		Uri uri = it.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		if (!"content".equals(uri.getScheme())) {
			return new File(uri.getPath());
		}
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri,
				new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
			assertTrue(c.moveToFirst());
			return new File(c.getString(0));
		}
	}

	/** n pictures on the phone: PNG files listed by the media library stand-in. */
	private static List<File> pictures(int n) throws Exception {
		media();
		// The files are kept under the app's cache directory, in DCIM.
		File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "DCIM");
		dir.mkdirs();
		List<File> out = new ArrayList<>();
		for (int i = 0; i < n; i++) {
			File f = new File(dir, "IMG_" + i + ".png");
			// Each picture gets its own colour: i = 2 gives 0x204060 + 0x202020 = 0x406080, and i
			// = 9 still fits in 24 bits at 0xB0D0F0.
			png(f, 0x204060 + i * 0x101010);
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DATA, f.getPath());
			// Rising modified times, 1000 + i, so the pictures sort in a fixed order.
			values.put(MediaStore.Images.Media.DATE_MODIFIED, 1000L + i);
			RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			out.add(f);
		}
		return out;
	}

	private static void png(File f, int rgb) throws Exception {
		f.getParentFile().mkdirs();
		// A 64 x 48 RGB image filled with one colour and written as PNG.
		BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 64; x++) {
			for (int y = 0; y < 48; y++) {
				image.setRGB(x, y, rgb);
			}
		}
		ImageIO.write(image, "png", f);
	}

	/** A drag up at the end of the list, as a finger scrolls to the footer. */
	private static void scrollToEnd(ListView list) throws Exception {
		// Selecting the last row brings the footer on screen; the drag from y 400 up to 100 then
		// acts as a finger reaching it.
		list.setSelection(list.getCount() - 1);
		AppRun.idle();
		drag(list, 400, 100);
	}

	/** A pull down from the top of the list, past the header's height. */
	private static void pull(ListView list) throws Exception {
		list.setSelection(0);
		AppRun.idle();
		// AppRun.pull performs the pull once the list is back at its top.
		AppRun.pull(list);
	}

	private static void drag(View view, float fromY, float toY) throws Exception {
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		// One down, ten moves spaced 20 ms apart that close the distance in tenths, and an up at
		// 300 ms.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x,
					fromY + (toY - fromY) * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, toY, 0));
		AppRun.idle();
	}

	/** Two fingers put down `from` apart and moved to `to` apart. */
	private static void pinch(View view, float from, float to) {
		long t = SystemClock.uptimeMillis();
		// The fingers sit on one horizontal line around the point (160, 200).
		float cx = 160, cy = 200;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cx - from / 2, cy, 0));
		// The second finger goes down as pointer index 1, encoded in the action's pointer index
		// bits.
		view.dispatchTouchEvent(two(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, from));
		// One move spreads the fingers to the final distance before the second finger lifts.
		view.dispatchTouchEvent(two(t, MotionEvent.ACTION_MOVE, cx, cy, to));
		view.dispatchTouchEvent(two(t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, to));
	}

	private static MotionEvent two(long t, int action, float cx, float cy, float apart) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			// The fingers sit symmetric about cx: apart 100 puts them at 110 and 210.
			coords[i].x = cx + (i == 0 ? -apart / 2 : apart / 2);
			coords[i].y = cy;
		}
		// Two pointers, with zero meta and button state, precision 1, and device, edge flags,
		// source and flags all 0.
		return MotionEvent.obtain(t, t + 50, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	private static float scale(Matrix m) {
		float[] values = new float[9];
		m.getValues(values);
		// MSCALE_X is the horizontal scale entry of the 3 x 3 matrix.
		return values[Matrix.MSCALE_X];
	}
}
