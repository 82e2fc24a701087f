/*
 * Robolectric tests that drive the news and notice screens: each test logs in through
 * AppRun.login, builds the screens with Robolectric, then polls with waitFor until background
 * loads settle before asserting on views, shadows and toasts. The helpers build on each other:
 * openNewsTab reaches the channel tabs, titles and rows read a pull-to-refresh list through its
 * HeaderViewListAdapter, openArticle waits for the article's WebView to load, page refetches that
 * address with the WebView's cookie, and openAttachment chains login, openArticle and a row click.
 * Robolectric only records a started intent, so each follow-on screen is built by hand from the
 * intent its shadow recorded. HttpUtils.JSESSIONID, CookieManager and ShadowToast are
 * process-wide, and the tests read or change them directly.
 */
package com.norvelia.cjdb.activity;

import static com.norvelia.cjdb.AppRun.idle;
import static com.norvelia.cjdb.AppRun.print;
import static com.norvelia.cjdb.AppRun.pull;
import static com.norvelia.cjdb.AppRun.shown;
import static com.norvelia.cjdb.AppRun.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.test.platform.app.InstrumentationRegistry;

import com.norvelia.bean.Attachment;
import com.norvelia.bean.InfomationNews;
import com.norvelia.cjdb.AppRun;
import com.norvelia.cjdb.Globals;
import com.norvelia.cjdb.R;
import com.norvelia.service.ClientController;
import com.norvelia.utils.HttpUtils;
import com.norvelia.widget.PullToRefreshListview;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * News and notices against the office stand-in: the 资讯 tab with its channels, an
 * article with its attachments, an attachment's download, preview and menu, the notices list from
 * the home desktop, and the static notice screens.
 */
@RunWith(RobolectricTestRunner.class)
public class InformationJobsTest {

	/** Logs in with zhangsan and opens MainActivity's 资讯 tab; returns the channel tabs. */
	private static LinearLayout openNewsTab() throws Exception {
		// 手机被手指拉动时处于触摸模式; Robolectric 的窗口默认不是, 列表会选中第一行而把下拉头滚出去
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
		// setup() runs create, start and resume, so the fragments exist and their loads begin
		// before the radio button switches to the 资讯 tab.
		final MainActivity main = Robolectric.buildActivity(MainActivity.class, AppRun.login("zhangsan", "123")).setup().get();
		((RadioButton) main.findViewById(R.id.radio_button2)).setChecked(true);
		// A one-element array lets the anonymous Callable hand the found view back out, since it
		// can only capture effectively final locals.
		final LinearLayout[] tabs = new LinearLayout[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				tabs[0] = (LinearLayout) main.findViewById(R.id.channel_tabs);
				// A non-null container is not enough: its children are added later, and callers
				// read getChildAt(0) and getChildAt(1) at once.
				return tabs[0] != null && tabs[0].getChildCount() > 0;
			}
		});
		return tabs[0];
	}

	/** Waits until the list's load has ended with count rows (the footer says all loaded); returns their titles. */
	private static List<String> titles(final ListView list, final int count) throws Exception {
		// The footer is looked up through the list because it is one of the list's own footer
		// views.
		final TextView footer = (TextView) list.findViewById(R.id.listview_foot_more);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Both checks are needed: the row count alone can match while a load is still
				// running, and only the all_loaded footer text marks its end. With count 3 it
				// waits for three rows and the all_loaded text together.
				return rows(list).getCount() == count
						&& footer.getText().toString().equals(list.getContext().getString(R.string.all_loaded));
			}
		});
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			// The wrapped adapter's positions start at the first article, so index 0 is the first
			// article whatever headers the ListView adds.
			titles.add(((InfomationNews) rows(list).getItem(i)).getTitle());
		}
		return titles;
	}

	private static Adapter rows(ListView list) {
		// ListView wraps its adapter in a HeaderViewListAdapter once headers or footers are added;
		// on a list without any, this cast would throw ClassCastException.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static String hint(ListView list) {
		// The pull header's hint text is the state the tests check: widgets_refreshing while a
		// refresh runs, widgets_pull_to_refresh once the header has folded.
		return ((TextView) list.findViewById(R.id.pull_header_hint)).getText().toString();
	}

	/** Waits until the list's pull header has folded away (its hint says pull again). */
	private static void waitForFolded(final ListView list) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return hint(list).equals(list.getContext().getString(R.string.widgets_pull_to_refresh));
			}
		});
	}

	/** Opens the article as its list does (extra "id") and waits for its page and attachments. */
	private static NoticeDetailActivity openArticle(String id) throws Exception {
		// The article id goes in the extra "id", the same extra the tab's rows are checked to
		// send.
		final NoticeDetailActivity detail = Robolectric.buildActivity(NoticeDetailActivity.class,
				new Intent().putExtra("id", id)).setup().get();
		final WebView web = (WebView) detail.findViewById(R.id.webView_in);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// A non-null last URL means the activity has called loadUrl; nothing here waits on
				// the attachment list.
				return shadowOf(web).getLastLoadedUrl() != null;
			}
		});
		return detail;
	}

	/** GET with the cookie the WebView holds for the address: what the WebView would show. */
	private static String page(String url) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		// Sending the cookie the app stored for this address makes the server answer as it would
		// the logged-in WebView.
		String cookie = CookieManager.getInstance().getCookie(url);
		if (cookie != null) {
			con.setRequestProperty("Cookie", cookie);
		}
		// A non-200 reply fails the test here, before any body is read.
		assertEquals(200, con.getResponseCode());
		InputStream in = con.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// read returns -1 at end of stream, which ends the loop; each chunk of up to 4096 bytes is
		// appended in order.
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		in.close();
		// The bytes are decoded as UTF-8 so Chinese titles can be matched with contains.
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	/** Logs in, opens article a_1002 and taps its first attachment; returns the attachment screen. */
	private static NoticeAttachmentActivity openAttachment() throws Exception {
		// The returned value is dropped; the call runs for the session it sets up for the requests
		// openArticle makes.
		AppRun.login("lisi", "123");
		NoticeDetailActivity detail = openArticle("a_1002");
		// The generic id listView is searched inside attachment_fragment so that it resolves to
		// the attachment list.
		ListView files = (ListView) detail.findViewById(R.id.attachment_fragment).findViewById(R.id.listView);
		files.performItemClick(null, 0, 0);
		// getNextStartedActivity hands back the intent the row click recorded and consumes it, so
		// a second call would not see it again.
		Intent next = shadowOf(detail).getNextStartedActivity();
		assertEquals(NoticeAttachmentActivity.class.getName(), next.getComponent().getClassName());
		// The screen is built from the captured intent, so it gets the extras the detail screen
		// attached.
		return Robolectric.buildActivity(NoticeAttachmentActivity.class, next).setup().get();
	}

	/**
	 * Checks the channel names, that only the first channel loads at first, the second loads when
	 * its tab is tapped, a pull empties and refetches it, and a row opens its article.
	 */
	@Test
	public void newsTabShowsEachChannelsArticlesAndRefreshes() throws Exception {
		LinearLayout tabs = openNewsTab();
		assertEquals("通知公告", ((TextView) tabs.getChildAt(0)).getText().toString());
		assertEquals("工作动态", ((TextView) tabs.getChildAt(1)).getText().toString());

		// 第一个频道: HomeInfromation, 轮播图之下是文章, 新的在前
		View root = tabs.getRootView();
		// The channel lists are not children of the tab strip, so they are looked up from the
		// window's root view.
		ListView home = (ListView) root.findViewById(R.id.list_information_home);
		assertEquals("关于2024年端午节放假安排的通知", titles(home, 3).get(0));
		// Two header views sit above the articles in this list, so its ListView positions run two
		// ahead of the adapter's.
		assertEquals(2, home.getHeaderViewsCount());
		print("资讯 InformationFragment: 通知公告", (Activity) home.getContext());

		// 其余频道: NoticeInformation, 翻到时才加载
		ListView notice = (ListView) root.findViewById(R.id.listView_information_notice);
		// Zero rows before the tab is tapped shows that this channel waits to load until it is
		// shown.
		assertEquals(0, rows(notice).getCount());
		tabs.getChildAt(1).performClick();
		assertEquals("区信息中心完成政务外网升级改造", titles(notice, 3).get(0));
		print("资讯 InformationFragment: 工作动态", (Activity) notice.getContext());

		// 下拉刷新: 清空后重取, 头部收起
		pull(notice);
		// Right after the pull the header says refreshing and the rows are already cleared; the
		// new rows come only when the load finishes.
		assertEquals(notice.getContext().getString(R.string.widgets_refreshing), hint(notice));
		assertEquals(0, rows(notice).getCount());
		waitForFolded(notice);
		assertEquals("区信息中心完成政务外网升级改造", titles(notice, 3).get(0));
		// 慢慢地拉 (每次移动 1 像素) 也拉得到位
		long t = SystemClock.uptimeMillis();
		// A hand-made drag: down at y=10, then one move per pixel from y=11 to y=170 (160 moves,
		// each timed at t+y), then up at y=170 and t+200. The tiny steps must add up to a full
		// pull and not be dropped as jitter.
		notice.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		for (int y = 11; y <= 170; y++) {
			notice.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		notice.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 10, 170, 0));
		assertEquals(notice.getContext().getString(R.string.widgets_refreshing), hint(notice));
		// Waits for the slow pull's refresh to end with three rows before the row click below.
		titles(notice, 3);

		// 点一行 (下拉头之后) 打开这篇文章
		notice.performItemClick(null, 2, 0);
		// The list's context is the MainActivity, so the started intent is recorded on its shadow.
		Intent next = shadowOf((Activity) notice.getContext()).getNextStartedActivity();
		assertEquals(NoticeDetailActivity.class.getName(), next.getComponent().getClassName());
		// ListView positions count header rows, so position 2 is not adapter row 2; the intent
		// carries the id of the article shown at that position.
		assertEquals("a_2002", next.getStringExtra("id"));
	}

	/**
	 * Checks that a refresh that fails with an expired session still folds the header, so a later
	 * pull can start a new refresh.
	 */
	@Test
	public void aFailedRefreshFoldsTheHeaderSoTheNextPullRefreshesAgain() throws Exception {
		LinearLayout tabs = openNewsTab();
		final ListView home = (ListView) tabs.getRootView().findViewById(R.id.list_information_home);
		titles(home, 3);

		// 会话失效: 刷新失败, 提示之后头部收起
		final String failure = home.getContext().getString(R.string.contection_excption);
		// The real session is kept aside so it can be put back for the second pull.
		String session = HttpUtils.JSESSIONID;
		// An unknown session id makes the server reject the refresh request.
		HttpUtils.JSESSIONID = "expired";
		pull(home);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// String.valueOf turns a missing toast into "null" so the check is false rather
				// than throwing; startsWith lets the toast carry more text after the message.
				return String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(failure);
			}
		});
		// After the failure the header is folded and the list stays empty, since the refresh
		// cleared it before the request.
		assertEquals(home.getContext().getString(R.string.widgets_pull_to_refresh), hint(home));
		assertEquals(0, rows(home).getCount());

		HttpUtils.JSESSIONID = session;
		pull(home);
		// If the failed refresh had left the header in its refreshing state, this pull would start
		// nothing; the hint proves a new refresh began.
		assertEquals(home.getContext().getString(R.string.widgets_refreshing), hint(home));
		waitForFolded(home);
		assertEquals(3, rows(home).getCount());
	}

	/**
	 * Checks the article's address, that the session cookie reaches the WebView, what the page
	 * shows, and the single listed attachment.
	 */
	@Test
	public void articleShowsItsPageWithTheSessionAndItsAttachments() throws Exception {
		AppRun.login("zhangsan", "123");
		NoticeDetailActivity detail = openArticle("a_1001");
		String url = shadowOf((WebView) detail.findViewById(R.id.webView_in)).getLastLoadedUrl();
		// The address is built from Globals.server() plus the info detail method and the article
		// id.
		assertEquals("http://" + Globals.server() + "/hdpt/rest/info?method=detail&id=a_1001", url);
		// Without JSESSIONID in the cookie the page request would not carry the logged-in session.
		assertTrue(CookieManager.getInstance().getCookie(url).contains("JSESSIONID=" + HttpUtils.JSESSIONID));
		String html = page(url);
		assertTrue(html, html.contains("关于2024年端午节放假安排的通知") && html.contains("张三 发布于"));
		print("公告详情 NoticeDetailActivity", detail);
		System.out.println(html);

		assertEquals(View.VISIBLE, detail.findViewById(R.id.attachment_layou).getVisibility());
		ListView files = (ListView) detail.findViewById(R.id.attachment_fragment).findViewById(R.id.listView);
		// This list has no headers, so getAdapter().getCount() is exactly the number of
		// attachments.
		assertEquals(1, files.getAdapter().getCount());
		assertEquals("端午节值班安排表.doc", ((Attachment) files.getAdapter().getItem(0)).getFileName());
	}

	@Test
	public void articleWithoutFilesHidesTheAttachmentArea() throws Exception {
		AppRun.login("zhangsan", "123");
		NoticeDetailActivity detail = openArticle("a_1003");
		assertEquals(View.VISIBLE, detail.findViewById(R.id.content_layout).getVisibility());
		// Any state other than VISIBLE passes, so both GONE and INVISIBLE count as hidden.
		assertTrue(detail.findViewById(R.id.attachment_layou).getVisibility() != View.VISIBLE);
	}

	/**
	 * Checks the attachment screen's name, time and size line, that the download writes the served
	 * bytes, and that preview opens a page with the file's text.
	 */
	@Test
	public void attachmentShowsItsDetailsDownloadsAndPreviews() throws Exception {
		NoticeAttachmentActivity screen = openAttachment();
		print("附件 NoticeAttachmentActivity", screen);
		List<String> texts = shown(screen.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains("消防安全自查表.doc"));
		assertTrue(texts.toString(), texts.contains("2024-05-28 13:52"));
		// The bytes the server holds for this attachment id serve both for the size text and for
		// the byte compare after the download.
		byte[] served = AppRun.office().file("f_info_1002_1").bytes;
		// The expected size text is built with the screen's own bytes2kb, so the test follows its
		// rounding and units.
		assertTrue(texts.toString(), texts.contains(NoticeAttachmentActivity.bytes2kb(served.length) + " 上传人: 李四"));

		// 下载: 进度框, 文件存进 FILE_SAVEPATH, 完成后进度框关闭
		final File saved = new File(Globals.FILE_SAVEPATH, "消防安全自查表.doc");
		// Deleting first keeps a file left from an earlier run from passing the byte compare.
		saved.delete();
		// This creates the directories above FILE_SAVEPATH, the parent of the saved file's parent.
		saved.getParentFile().getParentFile().mkdirs();
		screen.findViewById(R.id.button01).performClick();
		// The latest dialog is the progress dialog the download button just opened.
		final Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !progress.isShowing();
			}
		});
		// Byte for byte, the saved file must equal what the server serves.
		assertArrayEquals(served, Files.readAllBytes(saved.toPath()));

		// 预览: WebViewActivity 打开预览页
		screen.findViewById(R.id.button02).performClick();
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
		WebViewActivity preview = Robolectric.buildActivity(WebViewActivity.class, next).setup().get();
		// The preview page is fetched with the session cookie, as the preview WebView would load
		// it.
		String html = page(shadowOf((WebView) preview.findViewById(R.id.web_view)).getLastLoadedUrl());
		assertTrue(html, html.contains("消防安全自查表.doc") && html.contains("灭火器是否在有效期内"));
	}

	/**
	 * Checks that the attachment menu's second item opens the mail writer and its first opens the
	 * contact picker for a result.
	 */
	@Test
	public void attachmentMenuForwardsByMailOrToContacts() throws Exception {
		NoticeAttachmentActivity screen = openAttachment();
		screen.findViewById(R.id.right_button).performClick();
		Intent menuIntent = shadowOf(screen).getNextStartedActivity();
		assertEquals(ListMenuActivity.class.getName(), menuIntent.getComponent().getClassName());

		// 菜单第二项: 邮件转发
		ListMenuActivity menu = Robolectric.buildActivity(ListMenuActivity.class, menuIntent).setup().get();
		ListView items = (ListView) menu.findViewById(R.id.menu_list);
		assertEquals("邮件转发", items.getAdapter().getItem(1));
		// Position 1 is the 邮件转发 item checked just above.
		items.performItemClick(null, 1, 1);
		// Robolectric does not return results between activities built by hand, so the menu's
		// result code is fed to the attachment screen along with the intent that opened the menu;
		// the data is null, so only the code carries the choice.
		shadowOf(screen).receiveResult(menuIntent, shadowOf(menu).getResultCode(), null);
		Intent mail = shadowOf(screen).getNextStartedActivity();
		assertEquals(MyEmail_toWrite.class.getName(), mail.getComponent().getClassName());
		// Building the mail writer from the intent checks that it starts with what the menu choice
		// passed.
		Robolectric.buildActivity(MyEmail_toWrite.class, mail).setup();

		// 第一项: 转发给他人, 打开联系人选择
		screen.findViewById(R.id.right_button).performClick();
		menuIntent = shadowOf(screen).getNextStartedActivity();
		menu = Robolectric.buildActivity(ListMenuActivity.class, menuIntent).setup().get();
		((ListView) menu.findViewById(R.id.menu_list)).performItemClick(null, 0, 0);
		shadowOf(screen).receiveResult(menuIntent, shadowOf(menu).getResultCode(), null);
		// getNextStartedActivityForResult also gives the request code, which the screen needs to
		// route the picked contacts.
		ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(ContactSelectActivity.class.getName(), picker.intent.getComponent().getClassName());
		assertEquals(ClientController.REQUEST_SELECT_CONTACT, picker.requestCode);
	}

	/**
	 * Checks that the home grid's 通知公告 icon opens the notice list with its articles, and that
	 * leaving the list mid-load causes no trouble when the reply arrives late.
	 */
	@Test
	public void homeNoticesIconOpensTheNoticesList() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, AppRun.login("wangwu", "123")).setup().get();
		final GridView grid = (GridView) main.findViewById(R.id.list_home);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter() != null;
			}
		});
		int icon = -1;
		// Only the grid's laid-out children are scanned; getPositionForView maps the matching
		// child to its adapter position, and a later match would overwrite an earlier one.
		for (int i = 0; i < grid.getChildCount(); i++) {
			if (shown(grid.getChildAt(i)).contains("通知公告")) {
				icon = grid.getPositionForView(grid.getChildAt(i));
			}
		}
		// The grid's visible texts are the failure message, to show what was on screen when the
		// icon was missing.
		assertTrue(shown(grid).toString(), icon >= 0);
		grid.performItemClick(null, icon, 0);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(NoticeActivity.class.getName(), next.getComponent().getClassName());

		final NoticeActivity notices = Robolectric.buildActivity(NoticeActivity.class, next).setup().get();
		// 列表在找到通知公告一栏后才放进来
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return notices.findViewById(R.id.listView_information_notice) != null;
			}
		});
		PullToRefreshListview list = (PullToRefreshListview) notices.findViewById(R.id.listView_information_notice);
		List<String> titles = titles(list, 3);
		print("通知公告 NoticeActivity", notices);
		assertEquals("关于2024年端午节放假安排的通知", titles.get(0));
		assertEquals("关于调整公务用车申请流程的通知", titles.get(2));
		// As in the news tab, the position counts header rows; the extra is the id of the article
		// at that position.
		list.performItemClick(null, 2, 0);
		assertEquals("a_1002", shadowOf(notices).getNextStartedActivity().getStringExtra("id"));

		// left while its list is still loading: the late reply is dropped
		final ActivityController<NoticeActivity> left = Robolectric.buildActivity(NoticeActivity.class, next).setup();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return left.get().findViewById(R.id.listView_information_notice) != null;
			}
		});
		// pause, stop and destroy run in order, as Android would on leaving the screen.
		left.pause().stop().destroy();
		// The sleep gives the pending request time to answer after the screen is gone, and idle
		// then runs whatever the answer posted to the main thread; the test passes if nothing
		// throws.
		Thread.sleep(1500);
		idle();
	}

	/**
	 * Checks the unread list's rows, that only the second row opens the details, the tab switching
	 * and the details back button.
	 */
	@Test
	public void informNoticeShowsItsTabsAndOpensTheSecondRow() throws Exception {
		Inform_Notice screen = Robolectric.buildActivity(Inform_Notice.class).setup().get();
		ListView unread = (ListView) screen.findViewById(R.id.lv_inform_notice_unread);
		// Runs queued main-thread work so the list is filled before the count below.
		idle();
		print("通知 Inform_Notice", screen);
		assertEquals(5, unread.getAdapter().getCount());
		assertTrue(shown(unread).contains("关于举办第九期“发改论坛”的通知"));

		unread.performItemClick(null, 0, 0);
		// A click on the first row starts nothing, so null here is expected.
		assertNull(shadowOf(screen).getNextStartedActivity());
		unread.performItemClick(null, 1, 0);
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(Inform_Notice_Particulars.class.getName(), next.getComponent().getClassName());

		ViewFlipper pages = (ViewFlipper) screen.findViewById(R.id.vf_theme);
		screen.findViewById(R.id.rl_inform_already).performClick();
		// Tapping 已读 again leaves page 1 showing, and 未读 goes back to page 0.
		assertEquals(1, pages.getDisplayedChild());
		screen.findViewById(R.id.rl_inform_already).performClick();
		assertEquals(1, pages.getDisplayedChild());
		screen.findViewById(R.id.rl_inform_unread).performClick();
		assertEquals(0, pages.getDisplayedChild());

		Inform_Notice_Particulars particulars = Robolectric.buildActivity(Inform_Notice_Particulars.class, next).setup().get();
		particulars.findViewById(R.id.iv_inform_notice_particulars_01).performClick();
		// The details screen's image button finishes the screen.
		assertTrue(particulars.isFinishing());
	}

	/**
	 * Checks the reminder names and the count badges on the first and fifth rows.
	 */
	@Test
	public void informationListShowsTheRemindersWithTheirCounts() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// InformationActivity is built with a host activity and its view is taken from getChild,
		// so the host shows it as its content.
		InformationActivity reminders = new InformationActivity(host);
		host.setContentView(reminders.getChild());
		idle();
		print("提醒 InformationActivity", host);
		List<String> texts = shown(reminders.getChild());
		assertTrue(texts.toString(), texts.contains("代办提醒") && texts.contains("云平台服务申请审批组"));
		ListView list = (ListView) reminders.getChild().findViewById(R.id.lv_information);
		assertEquals(6, list.getAdapter().getCount());
		// getView with a null convertView builds a fresh row, so its badge can be read without the
		// row being laid out.
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("1", ((TextView) first.findViewById(R.id.tv_information_sms)).getText().toString());
		assertEquals(View.VISIBLE, first.findViewById(R.id.rl_information_sms).getVisibility());
		View fifth = list.getAdapter().getView(4, null, list);
		assertEquals("8", ((TextView) fifth.findViewById(R.id.tv_information_sms)).getText().toString());
	}
}
