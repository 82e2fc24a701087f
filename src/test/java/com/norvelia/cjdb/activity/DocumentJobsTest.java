/*
 * Runs the document workflows under Robolectric, from login through task lists, detail forms,
 * opinion frames, sending, search and file downloads, building each next screen from the intent
 * the previous one recorded. Screens started for a result are caught with startedForResult, and
 * their answers are handed back with receiveResult. handle() and menu() keep the asking intent in
 * static fields that saved() and choose() read, so each pair must be called in that order. List
 * adapters include a header and a footer row, hence the frequent minus two. Drags are sent as
 * MotionEvent sequences to trigger paging and pull-to-refresh.
 */
package com.norvelia.cjdb.activity;

import static com.norvelia.cjdb.AppRun.shown;
import static com.norvelia.cjdb.AppRun.text;
import static com.norvelia.cjdb.AppRun.waitFor;
import static com.norvelia.cjdb.AppRun.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.norvelia.adapter.CardAdapter;
import com.norvelia.adapter.DoListAdapter;
import com.norvelia.bean.Contact;
import com.norvelia.cjdb.AppRun;
import com.norvelia.cjdb.R;
import com.norvelia.fragment.MessageFragment;
import com.norvelia.service.HttpService;
import com.norvelia.utils.HttpUtils;
import com.norvelia.widget.DownloadDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The documents workflow (收文 / 发文 / 请假) run from the app's start against the office
 * stand-in (DocumentRoutes, stubs/data/documents.json): task lists, document detail, opinions,
 * sending to the next step, search, attachments and main text.
 *
 * Host limit: Robolectric's TabHost puts each tab's indicator view into the TabHost itself, not
 * into its TabWidget, so DocumentActivity.setIndicatorCount finds no child there; the tests move
 * the app's own indicator views into the TabWidget, where a real TabHost has them (documents()).
 * The sending tests act on 发文 documents only, so the 收文 counts the list tests read stay put.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentJobsTest {
	/** The desktop "extra" of the modules, as HomeFragment builds it from the stand-in's desktop. */
	private static final String SHOUWEN = "folder=managedoing&processId=p_shouwen&moduleId=shouwen&type=0";
	/**
	 * Each extra has the same query-string form and differs only in processId, moduleId and type.
	 */
	private static final String FAWEN = "folder=managedoing&processId=p_fawen&moduleId=fawen&type=1";
	private static final String QINGJIA = "folder=managedoing&processId=p_qingjia&moduleId=qingjia&type=2";

	@Before
	public void standIn() throws Exception {
		AppRun.office();
		// the device has its SD card in (the downloads go to OADownload on it)
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	// ---- jobs ----

	@Test
	public void taskListsFromTheHomeIcon() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, AppRun.login("zhangsan", "123")).setup().get();
		final GridView grid = (GridView) main.findViewById(R.id.list_home);
		// The grid fills once the desktop has been fetched. Item 0 opens the module whose action
		// bar reads 收文管理, as checked below.
		waitFor(() -> grid.getCount() > 0);
		grid.performItemClick(null, 0, 0);
		final DocumentActivity list = documents(shadowOf(main).getNextStartedActivity());
		TabHost tabs = (TabHost) list.findViewById(R.id.tabhost);
		ListView todo = loaded(list, R.id.listView01);
		AppRun.print("收文 待办", list);
		assertEquals("收文管理", text(list, R.id.action_bar));
		// The count includes one header and one footer row, so 12 rows minus 2 leaves the ten rows
		// of the first page, while the badge shows the total of 12.
		assertEquals(10, todo.getAdapter().getCount() - 2);
		assertEquals("12", badge(tabs, 0));
		assertTrue(rows(todo).contains("关于加强燃气安全隐患排查整治的紧急通知"));

		// Each tab's list loads when the tab is shown; loaded() waits for more than the two fixed
		// rows.
		tabs.setCurrentTab(1);
		ListView doing = loaded(list, R.id.listView02);
		List<String> rows = rows(doing);
		assertTrue(rows.contains("关于调整区安全生产委员会组成人员的通知"));
		assertTrue(rows.contains("办理人：李四"));
		assertEquals("2", badge(tabs, 1));
		tabs.setCurrentTab(2);
		rows = rows(loaded(list, R.id.listView03));
		assertEquals("2", badge(tabs, 2));
		AppRun.print("收文 在办 已办", list);
		assertTrue(rows.contains("关于2024年元旦春节期间安全工作的通知"));
		assertTrue(rows.contains("收文日期：2024-01-05 17:00:00"));
		// The first badge is checked again after the other tabs have loaded, so loading them must
		// leave it unchanged.
		assertEquals("12", badge(tabs, 0));

		// 列表/卡片: the mode is stored, the lists rebind, and another open list follows the broadcast
		DocumentActivity other = documents(new Intent().putExtra("extra", FAWEN));
		list.findViewById(R.id.more_button).performClick();
		AppRun.idle();
		// list_mode 1 in the config preferences goes with DoListAdapter rows; more_button2 then
		// switches both open lists back to CardAdapter.
		assertEquals(1, RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).getInt("list_mode", 0));
		assertTrue(adapterOf(todo) instanceof DoListAdapter);
		assertTrue(adapterOf(doing) instanceof DoListAdapter);
		assertTrue(adapterOf((ListView) other.findViewById(R.id.listView03)) instanceof DoListAdapter);
		AppRun.print("收文 列表样式", list);
		list.findViewById(R.id.more_button2).performClick();
		AppRun.idle();
		assertTrue(adapterOf(todo) instanceof CardAdapter);
		assertTrue(adapterOf((ListView) other.findViewById(R.id.listView01)) instanceof CardAdapter);
	}

	@Test
	public void theMessageTabsRowsOpenTheDispatchListAndADocument() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, AppRun.login("zhangsan", "123")).setup().get();
		// Waits until login has stored an extra containing moduleId=fawen under the key fawen in
		// the config preferences, before the message tab is opened.
		waitFor(() -> main.getSharedPreferences("config", 0).getString("fawen", "").contains("moduleId=fawen"));
		main.findViewById(R.id.radio_button1).performClick();// 消息
		AppRun.idle();
		MessageFragment messages = (MessageFragment) main.getSupportFragmentManager().findFragmentByTag("tab2");
		final ListView rows = (ListView) messages.getView().findViewById(R.id.listView);
		waitFor(() -> rows.getAdapter().getCount() > 3);

		rows.performItemClick(null, 1, 0);// 发文管理 (type 6, sid "do")
		DocumentActivity list = documents(shadowOf(main).getNextStartedActivity());
		assertEquals("发文管理", text(list, R.id.action_bar));
		loaded(list, R.id.listView01);

		rows.performItemClick(null, 2, 0);// 发文项 (type 8)
		// The document row starts DoDetailActivity for a result from the home screen itself, and
		// startedForResult takes it off that record.
		DoDetailActivity detail = detail(startedForResult(main, DoDetailActivity.class).intent);
		AppRun.print("发文 详情 (消息页的发文项)", detail);
		assertEquals("发文稿纸", text(detail, R.id.table_title));
		// 发文 uses the first frames and shows the main text row
		assertEquals("核稿意见", frameTitle(detail, R.id.comment_fragment01));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.layou_word).getVisibility());
	}

	@Test
	public void leaveRequestsListAndOpenAsLeaveForms() throws Exception {
		AppRun.login("zhangsan", "123");
		DocumentActivity list = list(QINGJIA);
		assertEquals("请假管理", text(list, R.id.action_bar));
		assertTrue(rows((ListView) list.findViewById(R.id.listView01)).contains("申请人：王五"));
		// Leave forms show their first opinion title in frame 03, and their table has four rows.
		DoDetailActivity detail = open(list, "王五请假申请（事假2天）");
		AppRun.print("请假 详情", detail);
		assertEquals("科室意见", frameTitle(detail, R.id.comment_fragment03));
		assertEquals(4, ((ListView) detail.findViewById(R.id.listview_table)).getAdapter().getCount());
	}

	@Test
	public void documentDetailShowsTheFormOpinionFramesAndAttachments() throws Exception {
		AppRun.login("zhangsan", "123");
		DoDetailActivity detail = open(list(SHOUWEN), "关于做好全区安全生产大检查工作的通知");
		AppRun.print("收文 详情", detail);
		assertEquals("待办件", text(detail, R.id.title_textView));
		assertEquals("收文处理笺", text(detail, R.id.table_title));
		ListView table = (ListView) detail.findViewById(R.id.listview_table);
		// The table starts with five rows. more_button expands it to eight, and hide_button folds
		// it back to five.
		assertEquals(5, table.getAdapter().getCount());
		detail.findViewById(R.id.more_button).performClick();
		assertEquals(8, table.getAdapter().getCount());
		// getView builds row 5 straight from the adapter, so its text can be read whether or not
		// the ListView has laid it out.
		assertTrue(shown(table.getAdapter().getView(5, null, table)).contains("2024-2-28"));
		// (the table's rows have views of the same id: take the button beside 更多)
		((View) detail.findViewById(R.id.more_button).getParent()).findViewById(R.id.hide_button).performClick();
		assertEquals(5, table.getAdapter().getCount());

		// 收文: the frames fill fragments 03 to 05; the user writes in the step's frame only
		assertEquals("拟办意见", frameTitle(detail, R.id.comment_fragment03));
		assertEquals(shownList("请张三同志阅处。"), texts(commentList(detail), R.id.textView01));
		assertEquals(View.VISIBLE, frame(detail, R.id.comment_fragment03).findViewById(R.id.write_btn).getVisibility());
		assertEquals("领导批示", frameTitle(detail, R.id.comment_fragment04));
		assertEquals(View.GONE, frame(detail, R.id.comment_fragment04).findViewById(R.id.write_btn).getVisibility());
		// For 收文 the sixth frame stays hidden.
		assertEquals(View.GONE, frame(detail, R.id.comment_fragment06).getVisibility());

		ListView files = attachments(detail);
		assertEquals(2, files.getAdapter().getCount());
		assertTrue(shown(files).contains("安全生产检查表.xls"));
	}

	@Test
	public void anOpinionWrittenFromATemplateShowsInItsFrameAndOnReopening() throws Exception {
		AppRun.login("zhangsan", "123");
		DocumentActivity list = list(SHOUWEN);
		DoDetailActivity detail = open(list, "关于报送2023年度政务公开工作总结的函");
		frame(detail, R.id.comment_fragment03).findViewById(R.id.write_btn).performClick();
		// handle() takes the HandleActivity request off the record and keeps its intent for
		// saved().
		HandleActivity handle = handle(detail);
		final ListView templates = (ListView) handle.findViewById(R.id.list);
		// The template list is polled until it holds eight entries. Clicking position 1 copies
		// that template's text into the edit box.
		waitFor(() -> templates.getAdapter().getCount() == 8);
		AppRun.print("签写意见", handle);
		templates.performItemClick(null, 1, 0);
		assertEquals("同意。", ((EditText) handle.findViewById(R.id.editText)).getText().toString());
		// saved() clicks save, waits for HandleActivity to finish with RESULT_OK, and returns its
		// result to the detail under the kept request.
		saved(detail, handle);

		assertTrue(texts(commentList(detail), R.id.textView01).contains("同意。"));
		// Opening the same row again builds a new detail screen, so the opinion and its author are
		// read from freshly loaded data, not from the first screen's views.
		DoDetailActivity again = open(list, "关于报送2023年度政务公开工作总结的函");
		assertTrue(texts(commentList(again), R.id.textView01).contains("同意。"));
		assertTrue(texts(commentList(again), R.id.textView02).contains("张三"));
		AppRun.print("重新打开", again);
	}

	@Test
	public void sendingToTheNextStepTakesTheRowOffTheTaskList() throws Exception {
		AppRun.login("zhangsan", "123");
		DocumentActivity list = list(FAWEN);
		ListView todo = (ListView) list.findViewById(R.id.listView01);
		// before counts the header and footer too; one fewer afterwards means exactly one data row
		// left.
		int before = todo.getAdapter().getCount();
		assertTrue(rows(todo).contains("关于进一步规范会议活动管理的通知"));
		DoDetailActivity detail = open(list, "关于进一步规范会议活动管理的通知");
		// the menu lists the shown buttons in their order
		ListMenuActivity menu = menu(detail);
		AppRun.print("发送", menu);
		assertEquals(shownList("送会签", "送综合处核稿", "送领导签发", "办结"), shown(menu.findViewById(R.id.menu_list)));
		choose(detail, menu, "送领导签发");
		// dialog() waits for this exact confirmation text before the positive button is pressed.
		AlertDialog confirm = dialog("您的文件将发送给李四。");
		System.out.println("== 确认: " + shadowOf(confirm).getMessage());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		sent(detail);

		// Delivers RESULT_OK to the list, as the finished detail would; the list then holds one
		// row fewer.
		shadowOf(list).receiveResult(detail.getIntent(), Activity.RESULT_OK, null);
		assertEquals(before - 1, todo.getAdapter().getCount());
		assertFalse(rows(todo).contains("关于进一步规范会议活动管理的通知"));
		// the server has it on with 李四 now: 在途 for the sender
		String doing = HttpService.getDo2(FAWEN, "1", "10");
		assertTrue(doing.contains("\\u5173\\u4e8e\\u8fdb\\u4e00\\u6b65\\u89c4\\u8303\\u4f1a\\u8bae\\u6d3b\\u52a8\\u7ba1\\u7406\\u7684\\u901a\\u77e5"));
	}

	@Test
	public void searchByKeywordOpensAResultsDocument() throws Exception {
		AppRun.login("zhangsan", "123");
		DocumentActivity list = list(SHOUWEN);
		// refresh_button on the task list opens SearchOfficialActivity, which is built here from
		// the recorded intent.
		list.findViewById(R.id.refresh_button).performClick();
		SearchOfficialActivity search = Robolectric.buildActivity(SearchOfficialActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		((EditText) search.findViewById(R.id.search_edit)).setText("燃气");
		search.findViewById(R.id.button_search).performClick();
		final ListView results = (ListView) search.findViewById(R.id.listView);
		// A count of three is one result between the header and the footer, and the footer then
		// reports that everything is loaded.
		waitFor(() -> results.getAdapter().getCount() == 3);
		assertTrue(rows(results).contains("关于加强燃气安全隐患排查整治的紧急通知"));
		assertEquals("已全部加载", foot(results));

		AppRun.print("公文查询", search);
		results.performItemClick(null, 1, 0);
		DoDetailActivity detail = detail(startedForResult(search, DoDetailActivity.class).intent);
		// A document opened from search hides its send layout, so it cannot be sent from there.
		assertEquals(View.GONE, detail.findViewById(R.id.send_layout).getVisibility());
		assertEquals("收文处理笺", text(detail, R.id.table_title));
	}

	@Test
	public void anAttachmentIsDownloadedWithProgressOpenedAndPreviewed() throws Exception {
		AppRun.login("zhangsan", "123");
		DoDetailActivity detail = open(list(SHOUWEN), "关于做好全区安全生产大检查工作的通知");
		attachments(detail).performItemClick(null, 1, 0);
		AccessoryTextActivity file = Robolectric.buildActivity(AccessoryTextActivity.class,
				shadowOf(detail).getNextStartedActivity()).setup().get();
		waitFor(() -> file.findViewById(R.id.content_layout).getVisibility() == View.VISIBLE);
		AppRun.print("附件", file);
		assertEquals("检查工作方案V2.pdf", text(file, R.id.textView1));
		assertEquals("李四", text(file, R.id.textView3));

		// The target file is deleted first so the download has to write it again; its content is
		// read back once the view intent has started.
		File saved = new File(Environment.getExternalStorageDirectory(), "OADownload/检查工作方案V2.pdf");
		saved.delete();
		file.findViewById(R.id.btn_download).performClick();
		// A DownloadDialog shows while the download runs. waitForStart then returns the started
		// ACTION_VIEW intent, which has the saved path and the PDF type.
		assertTrue(ShadowDialog.getLatestDialog() instanceof DownloadDialog);
		Intent open = waitForStart(file);
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(saved.getPath(), open.getData().getPath());
		assertEquals("application/pdf", open.getType());
		assertEquals("全区安全生产大检查工作方案（附件二）。", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));

		file.findViewById(R.id.btn_preview).performClick();
		Intent preview = shadowOf(file).getNextStartedActivity();
		System.out.println("== 在线预览: " + preview.getStringExtra("url"));
		assertEquals(WebViewActivity.class.getName(), preview.getComponent().getClassName());
		// The preview URL is fetched directly with HttpUtils, to confirm it serves the same text
		// as the downloaded file.
		assertTrue(HttpUtils.getData(preview.getStringExtra("url"), "UTF-8").contains("全区安全生产大检查工作方案（附件二）。"));
	}

	@Test
	public void theMainTextOfADispatchIsDownloadedAndPreviewed() throws Exception {
		AppRun.login("zhangsan", "123");
		DoDetailActivity detail = open(list(FAWEN), "关于印发《区政府办公室公文处理办法》的通知");
		// doc_layout is the main text row; it opens the same AccessoryTextActivity as an
		// attachment does, under the title 正文.
		detail.findViewById(R.id.doc_layout).performClick();
		AccessoryTextActivity text = Robolectric.buildActivity(AccessoryTextActivity.class,
				shadowOf(detail).getNextStartedActivity()).setup().get();
		waitFor(() -> text.findViewById(R.id.content_layout).getVisibility() == View.VISIBLE);
		assertEquals("正文", text(text, R.id.title_textView));
		assertEquals("王五", text(text, R.id.textView3));
		text.findViewById(R.id.btn_download).performClick();
		File saved = new File(waitForStart(text).getData().getPath());
		assertEquals("区政府办公室公文处理办法（正文）：第一章 总则……", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
		text.findViewById(R.id.btn_preview).performClick();
		String url = shadowOf(text).getNextStartedActivity().getStringExtra("url");
		assertTrue(HttpUtils.getData(url, "UTF-8").contains("第一章 总则"));
	}

	// ---- rules ----

	@Test
	public void taskListPagingStopsAtTheTotal() throws Exception {
		AppRun.login("zhangsan", "123");
		DocumentActivity list = list(SHOUWEN);
		final ListView todo = (ListView) list.findViewById(R.id.listView01);
		// The footer reads loading at first. After a drag to the end, the second page brings the
		// total to 12 and the footer changes to all loaded.
		assertEquals("正在加载…", foot(todo));
		toEnd(todo);
		waitFor(() -> todo.getAdapter().getCount() - 2 == 12);
		assertEquals("已全部加载", foot(todo));
		// A second drag at the end must not load more: after a 1.5 s real-time sleep and idle, the
		// count is still 12.
		toEnd(todo);
		Thread.sleep(1500);
		AppRun.idle();
		assertEquals(12, todo.getAdapter().getCount() - 2);
		assertEquals("已全部加载", foot(todo));

		// 下拉刷新: back to page 1
		todo.setSelection(0);
		AppRun.idle();
		drag(todo, 40, 400);
		waitFor(() -> todo.getAdapter().getCount() - 2 == 10);
		assertEquals("正在加载…", foot(todo));
	}

	@Test
	public void searchPagesByCategoryUntilTheTotal() throws Exception {
		AppRun.login("zhangsan", "123");
		SearchOfficialActivity search = Robolectric.buildActivity(SearchOfficialActivity.class).setup().get();
		// The category button starts a search at once: ten rows first, then 16 after one more
		// page.
		search.findViewById(R.id.quick_search02).performClick();// 收文
		final ListView results = (ListView) search.findViewById(R.id.listView);
		waitFor(() -> results.getAdapter().getCount() - 2 == 10);
		assertEquals("正在加载…", foot(results));
		toEnd(results);
		waitFor(() -> results.getAdapter().getCount() - 2 == 16);
		assertEquals("已全部加载", foot(results));
		// Switching category starts a new search, so no rows from the previous category may
		// remain.
		search.findViewById(R.id.quick_search01).performClick();// 发文: a new search
		waitFor(() -> rows(results).contains("关于开展机关作风建设年活动的通知"));
		assertFalse(rows(results).contains("关于开展春季植树活动的通知"));
	}

	@Test
	public void anOpinionEditedThenDeletedShowsAsItsFrameThenHasIt() throws Exception {
		AppRun.login("zhangsan", "123");
		DocumentActivity list = list(SHOUWEN);
		String title = "关于征求《街道办事处工作规则》修订意见的函";
		DoDetailActivity detail = open(list, title);
		frame(detail, R.id.comment_fragment03).findViewById(R.id.write_btn).performClick();
		HandleActivity handle = handle(detail);
		((EditText) handle.findViewById(R.id.editText)).setText("拟请园林科办理。");
		saved(detail, handle);

		// edit the new opinion: it keeps its place, the server keeps one
		ListView opinions = (ListView) frame(detail, R.id.comment_fragment03).findViewById(R.id.listView);
		// Tapping an opinion opens a dialog. tv_message2 leads to editing in HandleActivity, and
		// tv_message leads to deletion, as the steps below use them.
		opinions.performItemClick(null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_message2).performClick();
		handle = handle(detail);
		assertEquals("拟请园林科办理。", ((EditText) handle.findViewById(R.id.editText)).getText().toString());
		((EditText) handle.findViewById(R.id.editText)).setText("拟请园林科牵头办理。");
		saved(detail, handle);
		assertEquals(shownList("拟请园林科牵头办理。"), texts(opinions, R.id.textView01));
		// The edited opinion is the only one in the frame, both here and after reopening, so the
		// edit replaced it rather than adding a second one.
		assertEquals(shownList("拟请园林科牵头办理。"), texts(commentList(open(list, title)), R.id.textView01));

		// delete it: the frame is empty, here and on reopening
		opinions.performItemClick(null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_message).performClick();
		waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		// After the deletion, frame 03's empty view is visible on this screen and on a freshly
		// opened one.
		assertEquals(View.VISIBLE, frame(detail, R.id.comment_fragment03).findViewById(R.id.empty_view).getVisibility());
		assertEquals(View.VISIBLE, frame(open(list, title), R.id.comment_fragment03).findViewById(R.id.empty_view).getVisibility());
	}

	@Test
	public void sendConfirmsTheOnlyCandidate() throws Exception {
		AppRun.login("zhangsan", "123");
		DoDetailActivity detail = open(list(FAWEN), "关于做好2024年度政务值班工作的通知");
		// the candidates of a choice left in the picker are not offered for the next one
		choose(detail, menu(detail), "送会签");
		// The picker opened for 送会签 is taken off the record and left unanswered before the second
		// menu choice is made.
		startedForResult(detail, ContactSelectActivity.class);
		choose(detail, menu(detail), "送综合处核稿");
		// With a single candidate left, the send only asks for confirmation of that one person.
		dialog("确定发送给：王五").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		sent(detail);
		assertTrue(HttpService.getDo2(FAWEN, "1", "10").contains("\\u738b\\u4e94"));// 办理人 王五
	}

	@Test
	public void sendPicksAmongTheCandidatesWithTheContactPicker() throws Exception {
		AppRun.login("zhangsan", "123");
		DoDetailActivity detail = open(list(FAWEN), "关于开展政务信息报送质量评估的通知");
		choose(detail, menu(detail), "送会签");
		ShadowActivity.IntentForResult picker = startedForResult(detail, ContactSelectActivity.class);
		// The picker's action extra carries the chosen button's transition id, here fw_hq.
		assertTrue(picker.intent.getStringExtra("action").contains("transitionId=fw_hq"));

		// the picker's answer: the chosen contacts under "selects"
		Contact wangwu = new Contact();
		wangwu.setId("u_wangwu");
		wangwu.setNickName("王五");
		ArrayList<Contact> selects = new ArrayList<Contact>();
		selects.add(wangwu);
		// flag set to true and the list under selects make up the picker's answer; after it, the
		// send finishes without further input.
		shadowOf(detail).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("flag", true).putExtra("selects", selects));
		sent(detail);
		assertTrue(HttpService.getDo2(FAWEN, "1", "10").contains("\\u5173\\u4e8e\\u5f00\\u5c55\\u653f\\u52a1\\u4fe1\\u606f\\u62a5\\u9001\\u8d28\\u91cf\\u8bc4\\u4f30\\u7684\\u901a\\u77e5"));
	}

	// ---- helpers ----

	/**
	 * DocumentActivity with the app's tab indicators moved into the TabWidget, where a real TabHost
	 * keeps them (before its first list arrives).
	 */
	private static DocumentActivity documents(Intent it) {
		DocumentActivity list = Robolectric.buildActivity(DocumentActivity.class, it).setup().get();
		TabHost tabs = (TabHost) list.findViewById(R.id.tabhost);
		for (String tag : new String[] { "tab_1", "tab_2", "tab_3" }) {
			// Each indicator is removed from the parent Robolectric gave it and appended to the
			// TabWidget in tab order, so getChildAt(index) in badge() finds the indicator of that
			// tab.
			View indicator = shadowOf(shadowOf(tabs).getSpecByTag(tag)).getIndicatorAsView();
			((ViewGroup) indicator.getParent()).removeView(indicator);
			tabs.getTabWidget().addView(indicator);
		}
		return list;
	}

	/** A module's task list as the home icon opens it, its first page loaded. */
	private static DocumentActivity list(String extra) throws Exception {
		DocumentActivity list = documents(new Intent().putExtra("extra", extra));
		// Waits for more than two rows, so at least one data row sits between the header and the
		// footer.
		loaded(list, R.id.listView01);
		return list;
	}

	private static ListView loaded(Activity activity, int id) throws Exception {
		final ListView list = (ListView) activity.findViewById(id);
		waitFor(() -> list.getAdapter().getCount() > 2);
		return list;
	}

	/** Opens the document of the to-do row with this title. */
	private static DoDetailActivity open(DocumentActivity list, String title) throws Exception {
		ListView todo = (ListView) list.findViewById(R.id.listView01);
		// Rows 1 to count minus 2 are the data rows; the header at 0 and the footer at the end are
		// skipped. An AssertionError names the title when no row shows it.
		for (int i = 1; i < todo.getAdapter().getCount() - 1; i++) {
			if (shown(todo.getAdapter().getView(i, null, todo)).contains(title)) {
				todo.performItemClick(null, i, 0);
				return detail(startedForResult(list, DoDetailActivity.class).intent);
			}
		}
		throw new AssertionError("no row " + title);
	}

	private static DoDetailActivity detail(Intent it) throws Exception {
		final DoDetailActivity detail = Robolectric.buildActivity(DoDetailActivity.class, it).setup().get();
		// content_layout becomes visible once the detail has loaded; every read of the form waits
		// for it.
		waitFor(() -> detail.findViewById(R.id.content_layout).getVisibility() == View.VISIBLE);
		return detail;
	}

	private static View frame(FragmentActivity detail, int id) {
		return detail.getSupportFragmentManager().findFragmentById(id).getView();
	}

	private static String frameTitle(FragmentActivity detail, int id) {
		return ((TextView) frame(detail, id).findViewById(R.id.title_view)).getText().toString();
	}

	private static ListView commentList(DoDetailActivity detail) {
		return (ListView) frame(detail, R.id.comment_fragment03).findViewById(R.id.listView);
	}

	private static ListView attachments(DoDetailActivity detail) {
		return (ListView) frame(detail, R.id.attachment_fragment).findViewById(R.id.listView);
	}

	/** The newest screen started for a result, once it is one of cls (taken off the record). */
	private static ShadowActivity.IntentForResult startedForResult(Activity from, final Class<?> cls) throws Exception {
		final ShadowActivity shadow = shadowOf(from);
		// Peeks first, so a request of another class is not consumed; the newest request is taken
		// off the record only once it is for cls.
		waitFor(() -> shadow.peekNextStartedActivityForResult() != null
				&& cls.getName().equals(shadow.peekNextStartedActivityForResult().intent.getComponent().getClassName()));
		return shadow.getNextStartedActivityForResult();
	}

	/** The HandleActivity a frame started for its result; its request stays on record for saved(). */
	private static HandleActivity handle(DoDetailActivity detail) throws Exception {
		ShadowActivity.IntentForResult asked = startedForResult(detail, HandleActivity.class);
		// Kept in a static field for saved(); a second handle() before saved() replaces it.
		handleAsked = asked.intent;
		return Robolectric.buildActivity(HandleActivity.class, asked.intent).setup().get();
	}

	private static Intent handleAsked;

	/** Saves in HandleActivity and gives its result back to the frame that asked. */
	private static void saved(DoDetailActivity detail, final HandleActivity handle) throws Exception {
		handle.findViewById(R.id.button01).performClick();
		waitFor(() -> handle.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(handle).getResultCode());
		// The result goes back under the request intent the frame made, so the frame that asked is
		// the one that receives it.
		shadowOf(detail).receiveResult(handleAsked, Activity.RESULT_OK, shadowOf(handle).getResultIntent());
	}

	/** Taps 发送 and returns the menu of send buttons it opens. */
	private static ListMenuActivity menu(DoDetailActivity detail) throws Exception {
		detail.findViewById(R.id.right_button).performClick();
		// The menu request is kept for choose(), which must follow this call.
		menuAsked = startedForResult(detail, ListMenuActivity.class).intent;
		return Robolectric.buildActivity(ListMenuActivity.class, menuAsked).setup().get();
	}

	private static Intent menuAsked;

	/** Picks a button in the menu and gives the menu's result back to the detail screen. */
	private static void choose(DoDetailActivity detail, ListMenuActivity menu, String name) {
		ListView items = (ListView) menu.findViewById(R.id.menu_list);
		// The clicked position is the name's index among the texts the menu list shows.
		items.performItemClick(null, shown(items).indexOf(name), 0);
		// The menu's own result code is forwarded with no data intent.
		shadowOf(detail).receiveResult(menuAsked, shadowOf(menu).getResultCode(), null);
	}

	/** Waits for the alert dialog with this message. */
	private static AlertDialog dialog(final String message) throws Exception {
		// String.valueOf turns a missing message into the text null, which then simply fails to
		// match instead of throwing.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Waits for the send to end with RESULT_OK. */
	private static void sent(final DoDetailActivity detail) throws Exception {
		waitFor(() -> detail.isFinishing());
		// A successful send finishes the detail, shows the 发送成功 toast and sets RESULT_OK.
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
	}

	private static String badge(TabHost tabs, int index) {
		TextView badge = (TextView) tabs.getTabWidget().getChildAt(index).findViewById(R.id.textView2);
		// A hidden badge reads as an empty string, so a tab without a count compares equal to "".
		return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
	}

	private static Object adapterOf(ListView list) {
		// The ListView wraps the adapter for its header and footer; unwrapping it shows which row
		// adapter is bound.
		return ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** The footer's text (the last row). */
	private static String foot(ListView list) {
		// Builds the last row, the footer, straight from the adapter and reads its
		// listview_foot_more text.
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		return ((TextView) footer.findViewById(R.id.listview_foot_more)).getText().toString();
	}

	private static List<String> texts(ListView list, int id) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Texts are trimmed, so spaces around a row's text do not affect comparisons.
			out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString().trim());
		}
		return out;
	}

	/** What every row of the list shows, on screen or not. */
	private static List<String> rows(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			out.addAll(shown(list.getAdapter().getView(i, null, list)));
		}
		return out;
	}

	private static List<String> shownList(String... items) {
		List<String> out = new ArrayList<String>();
		for (String s : items) {
			out.add(s);
		}
		return out;
	}

	/** Scrolls the list to its footer with a drag, as a finger does. */
	private static void toEnd(ListView list) throws Exception {
		// Selecting the footer first brings the end of the list on screen; the upward drag from y
		// 300 to 40 then scrolls as a finger would.
		list.setSelection(list.getAdapter().getCount() - 1);
		AppRun.idle();
		drag(list, 300, 40);
	}

	private static void drag(ListView list, float fromY, float toY) throws Exception {
		float x = list.getWidth() / 2f;
		long t = SystemClock.uptimeMillis();
		// Ten ACTION_MOVE events 10 ms apart move the pointer from fromY to toY in equal steps;
		// for 40 to 400, each step is 36 pixels. ACTION_UP lands on toY at 120 ms.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x,
					fromY + (toY - fromY) * i / 10, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, toY, 0));
		AppRun.idle();
	}
}
