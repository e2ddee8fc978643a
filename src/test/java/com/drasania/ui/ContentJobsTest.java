/*
 * Drives the app's learning-content screens under Robolectric, logged in afresh before each test,
 * against the server that AppDriver runs. Each test starts at the main menu with AppDriver.tap,
 * moves to the screen that was started with AppDriver.next or AppDriver.open, and reads views
 * through the ContentKit helpers. Asynchronous loading is awaited with AppDriver.idleUntil, or
 * with tickUntil where a screen refreshes on a one-second timer. Server-side state such as credit
 * balances and uploaded quiz results is set through ContentCommands and ContentKit.send before the
 * screens that show it are opened. Files and downloads left by one test are expected to be gone
 * when the next starts.
 */
package com.drasania.ui;

import static com.drasania.ui.ContentKit.dialog;
import static com.drasania.ui.ContentKit.find;
import static com.drasania.ui.ContentKit.list;
import static com.drasania.ui.ContentKit.message;
import static com.drasania.ui.ContentKit.nextIntent;
import static com.drasania.ui.ContentKit.row;
import static com.drasania.ui.ContentKit.tapRow;
import static com.drasania.ui.ContentKit.text;
import static com.drasania.ui.ContentKit.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.concurrent.CountDownLatch;

import android.database.Cursor;
import android.widget.EditText;
import android.widget.ExpandableListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

import backend.ContentCommands;

import com.alipay.sdk.app.PayTask;
import com.drasania.AppDriver;
import com.drasania.common.BaseApplication;
import com.drasania.db.LearnRecord_SQLiteService;
import com.drasania.http.request.RequestCommand;
import com.drasania.model.CoursewareInfo;
import com.drasania.model.DocumentModel;
import com.jallemex.providers.DownloadManager;
import com.drasania.mplcore.R;

/** News, the shared-content catalogue and its courses and documents, credits and VIP, rankings, scorecards, recent, favourites and downloads. */
@RunWith(RobolectricTestRunner.class)
public class ContentJobsTest {
	/**
	 * Driver that owns the server and the login; a new one is made in every setUp and stopped in
	 * tearDown.
	 */
	private AppDriver app;
	/**
	 * Main menu returned by the login; every AppDriver.tap and most starting intents come from it.
	 */
	private MPL_MainMenuActivity menu;

	@Before
	public void setUp() throws Exception {
		app = new AppDriver();
		// the courseware screen plays a file only with room on the storage
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1024, 1024, 1024);
		// Login runs after the storage figures are registered, so every screen opened from this
		// menu sees free space.
		menu = app.login("zhangsan", "123456");
	}

	@After
	public void tearDown() throws Exception {
		// The payment task's result status is static, so it is set here before the driver stops; a
		// change made during one test then does not carry into the next.
		PayTask.setResultStatus("6001");
		app.stop();
	}

	/** The news tab of a category (its text) and its unread badge. */
	private static FrameLayout newsTab(MPL_NewsActivity news, String name) {
		// Tabs are matched by the TextView stored in each child's tag, not by the child's own
		// views, so the check compares the tag's text with the category name.
		LinearLayout tabs = (LinearLayout) news.findViewById(R.id.typelnl);
		for (int i = 0; i < tabs.getChildCount(); i++) {
			Object tag = tabs.getChildAt(i).getTag();
			if (tag instanceof TextView && ((TextView) tag).getText().toString().equals(name)) {
				return (FrameLayout) tabs.getChildAt(i);
			}
		}
		// Failing with the missing name makes a renamed or absent category show up in the test
		// report.
		throw new AssertionError("no news tab " + name);
	}

	private static String unread(FrameLayout tab) {
		// The badge is the first child of the LinearLayout at index 1 of the tab; a hidden badge
		// reads as "", so for example "2" before reading and "1" after it are the only non-empty
		// values the tests expect.
		TextView badge = (TextView) ((LinearLayout) tab.getChildAt(1)).getChildAt(0);
		return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
	}

	/** Hands the result the finished screen set back to the screen that started it. */
	private static void back(Activity from, Activity finished, Intent started) {
		// The finished screen must already be closing; its result code and intent are then fed to
		// the caller's onActivityResult, with the started intent identifying the request.
		assertTrue(finished.isFinishing());
		shadowOf(from).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	private MP_SharingCategoryActivity catalogue() throws Exception {
		return AppDriver.tap(menu, "com.drasania.mpl.Category", MP_SharingCategoryActivity.class);
	}

	/** Drills from the catalogue's top into 产品知识 > 手机. */
	private ListView phones(MP_SharingCategoryActivity cat) throws Exception {
		// One ListView is reused at every level: each tap replaces its rows with the tapped node's
		// children, so after both taps it holds the contents of 手机.
		ListView children = list(cat, R.id.children_listview);
		tapRow(children, R.id.item_name, "产品知识");
		tapRow(children, R.id.item_name, "手机");
		return children;
	}


	/** Opens the shared course 手机入门 from the catalogue and waits for its coursewares. */
	private MP_SharingCourseLearnActivity phoneBasics() throws Exception {
		MP_SharingCategoryActivity cat = catalogue();
		tapRow(phones(cat), R.id.content_name, "手机入门");
		// The course screen must be the next activity the catalogue started, otherwise next fails.
		MP_SharingCourseLearnActivity course = AppDriver.next(cat, MP_SharingCourseLearnActivity.class);
		// The call is made only to wait for the coursewares to load; the ListView it returns is
		// read again by callers through findViewById.
		list(course, R.id.cw_listview);
		return course;
	}

	/** Opens the document pack 产品手册 from the catalogue and waits for its documents. */
	private MP_SharingDocumentLearnActivity manuals() throws Exception {
		MP_SharingCategoryActivity cat = catalogue();
		tapRow(phones(cat), R.id.content_name, "产品手册");
		MP_SharingDocumentLearnActivity docs = AppDriver.next(cat, MP_SharingDocumentLearnActivity.class);
		list(docs, R.id.doc_listview);
		return docs;
	}

	private static DownloadManager downloads() {
		// Cast to the app's own DownloadManager class, whose query and status constants are the
		// ones statuses compares against.
		return (DownloadManager) BaseApplication.instance.getDownloadManager();
	}

	/** Status of each download the app's download manager holds, newest first. */
	private static String statuses() {
		// An empty Query matches every download, so the string holds one status per download, each
		// followed by a comma; an empty manager gives "", and two finished downloads give
		// STATUS_SUCCESSFUL twice.
		Cursor c = downloads().query(new DownloadManager.Query());
		StringBuilder s = new StringBuilder();
		while (c.moveToNext()) {
			s.append(c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS))).append(',');
		}
		// The cursor is closed on each call because statuses is polled many times inside wait
		// loops.
		c.close();
		return s.toString();
	}

	/** Opens the courseware screen the screen before started and checks the courseware and study time it shows. */
	private static MPL_CoursewareActivity courseware(Activity from, String name, String studyTime) throws Exception {
		MPL_CoursewareActivity cw = AppDriver.next(from, MPL_CoursewareActivity.class);
		// studyTime is the whole label as shown, unit included, for example "学时: 20 分钟".
		assertEquals(name, text(cw, R.id.tabs_courseware_name));
		assertEquals(studyTime, text(cw, R.id.cwtime));
		return cw;
	}

	/** The file type icon of a document row. */
	private static int icon(ListView list, String name) {
		ImageView img = (ImageView) row(list, find(list, R.id.doc_title_txt, name)).findViewById(R.id.filetype_img);
		// The shadow reports the resource id the drawable was built from, so tests compare it with
		// R.drawable ids such as file_pdf.
		return shadowOf(img.getDrawable()).getCreatedFromResId();
	}

	/** Taps the download button of a row (a courseware's or a document's). */
	private static void tapStatus(ListView list, int nameId, String name) {
		// Clicking the status text starts a download, whereas tapping the row itself opens the
		// item.
		row(list, find(list, nameId, name)).findViewById(R.id.download_status_txt).performClick();
	}

	@Test
	public void newsOfTheChannelShowsByCategoryAndReadingOneLowersItsUnreadCount() throws Exception {
		MPL_NewsActivity news = AppDriver.tap(menu, "com.drasania.mpl.News", MPL_NewsActivity.class);
		ListView items = list(news, R.id.newsListView);
		FrameLayout notices = newsTab(news, "公司公告");
		// Before anything is read, 公司公告 shows two unread items.
		assertEquals("2", unread(notices));
		notices.performClick();
		tapRow(items, R.id.news_title, "门店排班调整");
		// nextIntent takes the intent the list started, and open then builds the info screen from
		// it, so the same intent can be handed back later.
		Intent started = nextIntent(news);
		MPL_NewsInfoActivity info = AppDriver.open(MPL_NewsInfoActivity.class, started);
		assertEquals("News", text(info, R.id.titleText));
		WebView web = (WebView) info.findViewById(R.id.newsWebView);
		// The article body reaches the WebView through loadDataWithBaseURL, so the test searches
		// the last data loaded.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("四月排班表已发布"));
		info.findViewById(R.id.titleLeftButton).performClick();
		// The count drops only after the info screen's result is delivered; 产品新闻 keeps its 1, so
		// only the read item's category changes.
		back(news, info, started);
		assertEquals("1", unread(newsTab(news, "公司公告")));
		assertEquals("1", unread(newsTab(news, "产品新闻")));
	}

	@Test
	public void catalogueDrillsDownToCoursesAndDocumentsWithMyRankingPerTopCategory() throws Exception {
		MP_SharingCategoryActivity cat = catalogue();
		ListView children = list(cat, R.id.children_listview);
		// The rank row of a top category becomes visible only once the ranking has loaded, so the
		// wait watches the first row.
		AppDriver.idleUntil(() -> row(children, 0).findViewById(R.id.rank_lnl).getVisibility() == View.VISIBLE);
		View product = row(children, find(children, R.id.item_name, "产品知识"));
		// The rank number depends on the other users' results, so only its form is checked.
		assertTrue(text(product, R.id.item_ranking).matches("我的排名：\\d+"));
		assertEquals("完成率：0%", text(product, R.id.item_completion));
		ListView phones = phones(cat);
		// 手机 holds four items; the other tests open 手机入门, 手机进阶, 产品手册 and 门店陈列 from it.
		assertEquals(4, phones.getAdapter().getCount());
		assertEquals("外观、按键与拍照", text(row(phones, find(phones, R.id.content_name, "手机入门")), R.id.content_desc));
		assertEquals("50", text(row(phones, find(phones, R.id.content_name, "手机进阶")), R.id.credit_value));
		ListView path = (ListView) cat.findViewById(R.id.selected_listview);
		// The breadcrumb list holds one entry for each level drilled into: 产品知识 and 手机.
		assertEquals(2, path.getAdapter().getCount());
		tapRow(phones, R.id.content_name, "手机入门");
		Intent course = nextIntent(cat);
		assertEquals(MP_SharingCourseLearnActivity.class.getName(), course.getComponent().getClassName());
		// The course screen receives the course id and, as its title, the name of the category it
		// was opened from.
		assertEquals(501, course.getIntExtra("courseId", 0));
		assertEquals("手机", course.getStringExtra("title"));
		// a closed node shows its access message and opens nothing
		MP_SharingCategoryActivity again = catalogue();
		ListView top = list(again, R.id.children_listview);
		tapRow(top, R.id.item_name, "销售技巧");
		tapRow(top, R.id.content_name, "促成交易");
		assertEquals("报名销售训练营后开放", message(dialog(null)));
		// After the access message nothing was started, so the closed node stays shut.
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void lessonHomeShowsThreeLessonsOpensOneAndKeepsTheLockedOneShut() throws Exception {
		MP_SharingHomeActivty home = AppDriver.tap(menu, "com.drasania.rev.home", MP_SharingHomeActivty.class);
		// The three lessons fill in together, so waiting for the third name is enough before
		// reading all of them.
		AppDriver.idleUntil(() -> text(home, R.id.lession3_name_txt).length() > 0);
		assertEquals("开场白", text(home, R.id.lession1_name_txt));
		assertEquals("提问与倾听", text(home, R.id.lession2_desc_txt));
		assertEquals("促成交易", text(home, R.id.lession3_name_txt));
		// Lock indicators: the first is hidden and the second shown.
		assertEquals(View.GONE, home.findViewById(R.id.lock_lnl1).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.lock_lnl2).getVisibility());
		home.findViewById(R.id.lession2_lnl).performClick();
		// Tapping lesson 2 neither shows a dialog nor starts a screen.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(shadowOf(home).getNextStartedActivity());
		home.findViewById(R.id.lession3_lnl).performClick();
		// Lesson 3 answers with its opening condition and likewise starts nothing.
		assertEquals("学完前两课后开放", message(dialog(null)));
		assertNull(shadowOf(home).getNextStartedActivity());
		home.findViewById(R.id.lession1_lnl).performClick();
		Intent course = nextIntent(home);
		assertEquals(MP_SharingCourseLearnActivity.class.getName(), course.getComponent().getClassName());
		// Lesson 1 opens the shared course screen with course id 504.
		assertEquals(504, course.getIntExtra("courseId", 0));
	}

	@Test
	public void searchFindsCoursesAndDocumentsByKeywordAndOpensOne() throws Exception {
		MP_SharingSearchHomeActivity home = AppDriver.tap(menu, "com.drasania.sharing.search", MP_SharingSearchHomeActivity.class);
		((TextView) home.findViewById(R.id.key_txt)).setText("手机");
		// The button handler is called directly; it is given no view.
		home.searchButton(null);
		MP_SharingSearchActivity search = AppDriver.next(home, MP_SharingSearchActivity.class);
		ListView results = list(search, R.id.search_result_listview);
		// The keyword 手机 matches three courses and documents together.
		assertEquals(3, results.getAdapter().getCount());
		// find on its own asserts that the document pack is among the results before it is tapped.
		find(results, R.id.content_name, "产品手册");
		tapRow(results, R.id.content_name, "产品手册");
		Intent docs = nextIntent(search);
		assertEquals(MP_SharingDocumentLearnActivity.class.getName(), docs.getComponent().getClassName());
		// A document pack is opened by docId rather than courseId.
		assertEquals(601, docs.getIntExtra("docId", 0));
	}

	@Test
	public void sharedCourseShowsItsCoursewaresDownloadsOneAndOpensIt() throws Exception {
		MP_SharingCourseLearnActivity course = phoneBasics();
		ListView cws = (ListView) course.findViewById(R.id.cw_listview);
		assertEquals("手机入门", text(course, R.id.course_name_txt));
		// Progress is shown as a fraction of the course's coursewares.
		assertEquals("1/2", text(course, R.id.course_progress_txt));
		assertEquals("待学习", text(row(cws, 0), R.id.cw_statue_txt));
		tapStatus(cws, R.id.cw_name_txt, "外观与按键");
		// The adapter item is the model the download updates, so the wait below can watch its
		// exitLocal flag turn to "Y".
		final CoursewareInfo keys = (CoursewareInfo) cws.getAdapter().getItem(find(cws, R.id.cw_name_txt, "外观与按键"));
		AppDriver.idleUntil(() -> "Y".equals(keys.getExitLocal()));
		assertEquals("Y", keys.getExitLocal());
		tapRow(cws, R.id.cw_name_txt, "外观与按键");
		// Tapping a courseware that is already downloaded opens the courseware screen for it.
		MPL_CoursewareActivity cw = courseware(course, "外观与按键", "学时: 20 分钟");
		cw.findViewById(R.id.play_lnl).performClick();
		MP_MyPDFViewActivity pdf = AppDriver.next(cw, MP_MyPDFViewActivity.class);
		// The reader is given the path of the downloaded file, 300000 bytes long.
		assertEquals(300000, new File(pdf.getIntent().getStringExtra("filepath")).length());
		pdf.findViewById(R.id.back_btn).performClick();
		// Returning from the reader to the courseware screen is what brings up the quiz offer.
		back(cw, pdf, pdf.getIntent());
		// the download brought the courseware's quiz (cmd 7), which the screen offers after studying
		dialog(null).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		final MPL_SurveyActivity quiz = AppDriver.next(cw, MPL_SurveyActivity.class);
		// The survey view is filled in asynchronously, so the test waits for the title view before
		// reading it.
		AppDriver.idleUntil(() -> quiz.findViewById(R.id.survey_title) != null);
		// No toast appears while the quiz opens.
		assertNull(toast());
		assertTrue(text(quiz, R.id.survey_title).contains("电源键在哪一侧？"));
	}

	@Test
	public void sharedDocumentsDownloadAndOpenInThePdfReader() throws Exception {
		MP_SharingDocumentLearnActivity docs = manuals();
		ListView list = (ListView) docs.findViewById(R.id.doc_listview);
		assertEquals(3, list.getAdapter().getCount());
		// Sizes are shown in K with one decimal: the 4096-byte manual reads 4096 / 1024 = "4.0K",
		// matching the file length checked below.
		assertEquals("4.0K", text(row(list, find(list, R.id.doc_title_txt, "手机说明书")), R.id.file_size_txt));
		// The icon follows the file type: a PDF and a video get different drawables.
		assertEquals(R.drawable.file_pdf, icon(list, "手机说明书"));
		assertEquals(R.drawable.file_mp4, icon(list, "开箱视频"));
		tapStatus(list, R.id.doc_title_txt, "手机说明书");
		final DocumentModel manual = (DocumentModel) list.getAdapter().getItem(find(list, R.id.doc_title_txt, "手机说明书"));
		AppDriver.idleUntil(() -> "Y".equals(manual.getExitLocal()));
		assertEquals("Y", manual.getExitLocal());
		tapRow(list, R.id.doc_title_txt, "手机说明书");
		Intent pdf = nextIntent(docs);
		assertEquals(MP_MyPDFViewActivity.class.getName(), pdf.getComponent().getClassName());
		// The reader receives the downloaded file itself, 4096 bytes long.
		assertEquals(4096, new File(pdf.getStringExtra("filepath")).length());
	}

	@Test
	public void wholeCourseIsQueuedFromTheCatalogueAndDownloadsInTheBackground() throws Exception {
		MP_SharingCategoryActivity cat = catalogue();
		ListView phones = phones(cat);
		// The list button on a course row queues all of its files at once instead of opening the
		// course.
		row(phones, find(phones, R.id.content_name, "手机入门")).findViewById(R.id.download_list_btn).performClick();
		assertEquals("已加入下载列表", toast());
		// The course yields two downloads, both of which must finish.
		AppDriver.idleUntil(() -> statuses().equals(DownloadManager.STATUS_SUCCESSFUL + "," + DownloadManager.STATUS_SUCCESSFUL + ","));
		assertEquals(DownloadManager.STATUS_SUCCESSFUL + "," + DownloadManager.STATUS_SUCCESSFUL + ",", statuses());
		// The download folder then holds exactly two files, one per download.
		assertEquals(2, new File(BaseApplication.DOWNLOAD_FILE_PATH).list().length);
	}

	@Test
	public void creditPricedCourseOpensOnlyAfterTheCreditsAreThereAndSpendsThem() throws Exception {
		MP_SharingCategoryActivity cat = catalogue();
		ListView phones = phones(cat);
		tapRow(phones, R.id.content_name, "手机进阶");
		AlertDialog recharge = dialog(null);
		// The balance starts at 0, so the first tap asks whether to recharge instead of offering
		// to charge.
		assertEquals("您的积分不足，是否充值？", message(recharge));
		recharge.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent credit = nextIntent(cat);
		assertEquals(MP_MyCreditActivity.class.getName(), credit.getComponent().getClassName());
		// The credit screen is opened with back=true.
		assertTrue(credit.getBooleanExtra("back", false));
		// The balance is set directly on the server for user 10001.
		ContentCommands.setCredit(app.server, "10001", 80);
		tapRow(phones, R.id.content_name, "手机进阶");
		// dialog is given the recharge dialog from the first tap; the dialog read next must be the
		// charge prompt.
		AlertDialog charge = dialog(recharge);
		assertEquals("学习此内容需要 50 积分，是否继续？", message(charge));
		charge.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		MP_SharingCourseLearnActivity course = AppDriver.next(cat, MP_SharingCourseLearnActivity.class);
		list(course, R.id.cw_listview);
		assertEquals("手机进阶", text(course, R.id.course_name_txt));
		// Opening the course spends its price: 80 - 50 = 30.
		assertEquals(30, ContentCommands.getCredit(app.server, "10001"));
	}

	@Test
	public void vipCourseLeadsToTheOrderAndPaymentWhichStaysUnpaid() throws Exception {
		MP_SharingCategoryActivity cat = catalogue();
		tapRow(phones(cat), R.id.content_name, "门店陈列");
		AlertDialog buy = dialog(null);
		assertEquals("此内容需开通 VIP 服务，是否购买？", message(buy));
		buy.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		MPP_ProductListActivity products = AppDriver.next(cat, MPP_ProductListActivity.class);
		ListView list = list(products, R.id.payment_products_listview);
		tapRow(list, R.id.payment_product_listitem_name, "VIP 月卡");
		// The order handler is called directly after a product row was tapped.
		products.orderButton(null);
		MPP_OrderReviewActivity review = AppDriver.next(products, MPP_OrderReviewActivity.class);
		assertEquals("VIP 月卡", text(review, R.id.payment_orderreview_name));
		assertEquals("30.00 RMB", text(review, R.id.payment_orderreview_price));
		review.findViewById(R.id.payment_confirm_order).performClick();
		// Payment answers unpaid, so the review screen shows a toast and stays open.
		AppDriver.idleUntil(() -> "未付款".equals(toast()));
		assertEquals("未付款", toast());
		assertFalse(review.isFinishing());
		// With nothing paid, a fresh catalogue still asks for VIP on the same item.
		tapRow(phones(catalogue()), R.id.content_name, "门店陈列");
		assertEquals("此内容需开通 VIP 服务，是否购买？", message(dialog(buy)));
	}

	@Test
	public void myCreditsShowTheBalanceAndValidity() throws Exception {
		final MP_MyCreditActivity credit = AppDriver.tap(menu, "com.drasania.credit.mgmt", MP_MyCreditActivity.class);
		// The balance arrives asynchronously; an empty text means it has not loaded yet.
		AppDriver.idleUntil(() -> text(credit, R.id.user_credit).length() > 0);
		assertEquals("0", text(credit, R.id.user_credit));
		assertEquals("2026-12-31", text(credit, R.id.credit_validdate));
		assertEquals("张三", text(credit, R.id.user_name));
	}

	@Test
	public void prepaidCardRechargeIsRefusedForAnUnknownCard() throws Exception {
		final MP_MyCreditActivity credit = AppDriver.tap(menu, "com.drasania.credit.mgmt", MP_MyCreditActivity.class);
		AppDriver.idleUntil(() -> text(credit, R.id.user_credit).length() > 0);
		((EditText) credit.findViewById(R.id.serialno)).setText("C1000001");
		((EditText) credit.findViewById(R.id.cardpwd)).setText("8888");
		// The recharge handler is called directly with both fields filled.
		credit.rechargeClick(null);
		AppDriver.idleUntil(() -> toast() != null);
		assertEquals("Unknown card or wrong password", toast());
		// A refused card changes the balance neither on screen nor on the server.
		assertEquals("0", text(credit, R.id.user_credit));
		assertEquals(0, ContentCommands.getCredit(app.server, "10001"));
	}

	@Test
	public void creditHelpShowsTheHelpTextOfTheServer() throws Exception {
		final MP_MyCreditActivity credit = AppDriver.tap(menu, "com.drasania.credit.mgmt", MP_MyCreditActivity.class);
		AppDriver.idleUntil(() -> text(credit, R.id.user_credit).length() > 0);
		// The link reveals the help layout, whose text comes from the server.
		credit.findViewById(R.id.credit_help_link).performClick();
		assertEquals(View.VISIBLE, credit.findViewById(R.id.credit_help_text_layout).getVisibility());
		assertEquals("学习付费课程需要积分，积分可用充值卡充值。", text(credit, R.id.credit_helpcontent).trim());
	}

	@Test
	public void completionRankingOfACategoryComesFromTheUploadedResults() throws Exception {
		// A single uploaded quiz result for user 10001 before the ranking opens gives 10001 rank 1
		// and 25% completion in 产品知识; the second row stays at 0%.
		ContentKit.send(app.server.getPort(), RequestCommand.MPL_UPLOAD_QUESTIONAIRE_ERSULT, "10001", ContentKit.rows(ContentKit.quizResult(1, 9501, 501, 5011, 80)));
		final MP_UserRankingActivity ranking = AppDriver.tap(menu, "com.drasania.category.ranking", MP_UserRankingActivity.class);
		ListView top = list(ranking, R.id.userRanking_listview);
		assertEquals("产品知识", text(ranking, R.id.categoryName_txt));
		assertEquals("我的排名：1", text(ranking, R.id.myranking_txt));
		assertEquals("完成率：25%", text(ranking, R.id.myCompletionRate_txt));
		assertEquals("张三", text(row(top, 0), R.id.username_txt));
		assertEquals("完成率：0%", text(row(top, 1), R.id.userCompletionRate_txt));
	}

	@Test
	public void pointsLeaderboardAddsUpTheQuizScores() throws Exception {
		// 10002's single score of 90 tops the board.
		ContentKit.send(app.server.getPort(), RequestCommand.MPL_UPLOAD_QUESTIONAIRE_ERSULT, "10002", ContentKit.rows(ContentKit.quizResult(1, 9504, 504, 5041, 90)));
		// 10001's two scores add up to 60 + 20 = 80, one place below.
		ContentKit.send(app.server.getPort(), RequestCommand.MPL_UPLOAD_QUESTIONAIRE_ERSULT, "10001", ContentKit.rows(ContentKit.quizResult(2, 9501, 501, 5011, 60),
				ContentKit.quizResult(3, 9505, 505, 5051, 20)));
		final MP_ScoreRankingActivity ranking = AppDriver.tap(menu, "com.drasania.point.ranking", MP_ScoreRankingActivity.class);
		ListView top = list(ranking, R.id.scoreRanking_listview);
		assertEquals("2", text(ranking, R.id.myranking_txt));
		assertEquals("80", text(ranking, R.id.myCompletionRate_txt));
		assertEquals("李四", text(row(top, 0), R.id.username_txt));
		assertEquals("积分：90", text(row(top, 0), R.id.userScore_txt));
	}

	@Test
	public void scorecardShowsTheScoresPerScenario() throws Exception {
		// The two scores add up to the scorecard total: 70 + 35 = 105.
		ContentKit.send(app.server.getPort(), RequestCommand.MPL_UPLOAD_QUESTIONAIRE_ERSULT, "10001", ContentKit.rows(ContentKit.quizResult(1, 9504, 504, 5041, 70),
				ContentKit.quizResult(2, 9506, 506, 5061, 35)));
		MP_ScoreCardTemplateListActivity cards = AppDriver.tap(menu, "com.drasania.l2p.scorecard", MP_ScoreCardTemplateListActivity.class);
		ListView list = list(cards, R.id.template_listview);
		// Two scorecard templates are listed.
		assertEquals(2, list.getAdapter().getCount());
		tapRow(list, R.id.name_txt, "销售技巧记分卡");
		final MP_BarChartActivity chart = AppDriver.next(cards, MP_BarChartActivity.class);
		AppDriver.idleUntil(() -> text(chart, R.id.totalscore_txt).length() > 0);
		assertEquals("105", text(chart, R.id.totalscore_txt));
		assertEquals("销售技巧记分卡", text(chart, R.id.titleText));
		LinearLayout bars = (LinearLayout) chart.findViewById(R.id.chart1);
		// The chart has one bar row per scenario, three in all, though only two scores were
		// uploaded.
		assertEquals(3, bars.getChildCount());
		assertEquals("开场白", ((TextView) ((LinearLayout) bars.getChildAt(0)).getChildAt(0)).getText().toString());
		// Each bar row holds the scenario name at index 0 and its score at index 2, shown as a
		// decimal ("70.0").
		assertEquals("70.0", ((TextView) ((LinearLayout) bars.getChildAt(0)).getChildAt(2)).getText().toString());
	}

	@Test
	public void recentListShowsTheCoursewareStudiedLastAndReopensIt() throws Exception {
		MP_SharingCourseLearnActivity course = phoneBasics();
		tapRow((ListView) course.findViewById(R.id.cw_listview), R.id.cw_name_txt, "拍照功能");
		// Tapping the courseware records it as studied; the started intent is consumed but the
		// screen is never opened.
		nextIntent(course);
		MP_LearnRecordActivity recent = AppDriver.tap(menu, "com.drasania.mpl.recent", MP_LearnRecordActivity.class);
		ListView list = list(recent, R.id.record_listview);
		// Only the courseware tapped above appears.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("拍照功能", text(row(list, 0), R.id.cwname_txt));
		assertEquals("手机入门", text(row(list, 0), R.id.coursename_txt));
		tapRow(list, R.id.cwname_txt, "拍照功能");
		MPL_CoursewareActivity cw = courseware(recent, "拍照功能", "学时: 1 小时");
		// a courseware without a quiz offers none
		assertEquals(View.INVISIBLE, cw.findViewById(R.id.cw_gototest_btn).getVisibility());
	}

	@Test
	public void favouritesListTheBookmarkedCoursewareAndOpenIt() throws Exception {
		MP_SharingCourseLearnActivity course = phoneBasics();
		tapRow((ListView) course.findViewById(R.id.cw_listview), R.id.cw_name_txt, "外观与按键");
		CheckBox star = (CheckBox) courseware(course, "外观与按键", "学时: 20 分钟").findViewById(R.id.titleCollectButton);
		// Clicking the star bookmarks the courseware and confirms with a toast.
		star.performClick();
		assertEquals("已收藏", toast());
		MP_MyCollectionsActivity favourites = AppDriver.tap(menu, "com.drasania.mpl.collection", MP_MyCollectionsActivity.class);
		ListView list = list(favourites, R.id.collection_listview);
		assertEquals("外观与按键", text(row(list, 0), R.id.cwname_txt));
		assertEquals("手机入门", text(row(list, 0), R.id.coursename_txt));
		tapRow(list, R.id.cwname_txt, "外观与按键");
		MPL_CoursewareActivity cw = courseware(favourites, "外观与按键", "学时: 20 分钟");
		// When opened again from the favourites the courseware shows as bookmarked.
		assertTrue(((CheckBox) cw.findViewById(R.id.titleCollectButton)).isChecked());
		// The same courseware was opened twice, once from the course and once from the favourites,
		// and there is one learn record.
		assertEquals(1, LearnRecord_SQLiteService.selectAllLearnRecord().size());
	}

	/** Runs the main looper a second at a time (the download tabs refresh every second) until the condition holds. */
	private static void tickUntil(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		// Gives up after 100 rounds without failing, leaving the next assertion to report it. Each
		// round sleeps 20 ms of real time so background threads can work, then advances the main
		// looper one second, so at most about 2 seconds of real time and 100 of looper time pass.
		for (int i = 0; i < 100 && !condition.call(); i++) {
			Thread.sleep(20);
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		}
	}

	/** The first download row of a download manager tab, and its list. */
	private static View downloadRow(ExpandableListView list) {
		// The view is built fresh from the adapter for group 0, child 0 with no view to reuse, so
		// it reflects the adapter's current data.
		return list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
	}

	private static boolean shows(ExpandableListView list, String status) {
		// The group count is checked first so no child view is asked of an empty tab.
		return list.getExpandableListAdapter().getGroupCount() > 0 && status.equals(text(downloadRow(list), R.id.status_text));
	}

	@Test
	@Config(shadows = ShadowSdkSandboxActivityAuthority.class)
	public void downloadManagerShowsQueuedAndFinishedDownloadsAndPausesResumesAndRemovesThem() throws Exception {
		// The latch holds the download thread busy, so the queued download stays queued until it
		// is released; the finally block releases it even when an assertion fails.
		CountDownLatch busy = ContentKit.busyDownloadThread();
		try {
			MP_SharingDocumentLearnActivity docs = manuals();
			// Starts the download of the 配件目录 document.
			tapStatus((ListView) docs.findViewById(R.id.doc_listview), R.id.doc_title_txt, "配件目录");
			// The manager hosts its tabs as embedded activities, which must be allowed before it
			// is opened.
			ContentKit.allowEmbeddedActivities();
			final MP_DownloadManageActivity manager = AppDriver.tap(menu, "com.drasania.downloadmanager", MP_DownloadManageActivity.class);
			// The tab activities are reached through the manager's private activityManage field.
			android.app.LocalActivityManager tabs = org.robolectric.util.ReflectionHelpers.getField(manager, "activityManage");
			final ExpandableListView running = (ExpandableListView) tabs.getActivity(Tab_DownloadUncompletedActivity.class.getName())
					.findViewById(R.id.uncompleted_data_listview);
			final ExpandableListView done = (ExpandableListView) tabs.getActivity(Tab_DownloadCompletedActivity.class.getName())
					.findViewById(R.id.completed_data_listview);
			tickUntil(() -> shows(running, "排队中"));
			// The group header shows the document pack and the child row the file name.
			assertEquals("产品手册", ((TextView) running.getExpandableListAdapter().getGroupView(0, true, null, running)).getText().toString());
			assertEquals("accessories.pdf", text(downloadRow(running), R.id.download_title));
			long id = running.getExpandableListAdapter().getChildId(0, 0);
			// Clicking the row pauses the download; a second click at the same position and id
			// resumes it.
			running.performItemClick(downloadRow(running), 1, id);
			tickUntil(() -> shows(running, manager.getString(R.string.download_paused)));
			// While paused, the only download holds STATUS_PAUSED.
			assertEquals(DownloadManager.STATUS_PAUSED + ",", statuses());
			running.performItemClick(downloadRow(running), 1, id);
			tickUntil(() -> shows(running, "排队中"));
			// It returns to pending, not running, because the download thread is still held.
			assertEquals(DownloadManager.STATUS_PENDING + ",", statuses());
			// Releasing the thread lets the download finish and move to the completed tab.
			busy.countDown();
			tickUntil(() -> shows(done, "已完成"));
			assertEquals("accessories.pdf", text(downloadRow(done), R.id.download_title));
			// A finished download leaves the running tab empty.
			assertEquals(0, running.getExpandableListAdapter().getGroupCount());
			// The stored file is named by the download folder path followed by the hash code of
			// the file's URL string.
			File file = new File(BaseApplication.DOWNLOAD_FILE_PATH + ("http://127.0.0.1:" + app.server.getPort() + "/files/accessories.pdf").hashCode());
			assertEquals(2048, file.length());
			// The long-click listener is invoked directly, and its confirmation dialog approved,
			// to delete the entry.
			done.getOnItemLongClickListener().onItemLongClick(done, downloadRow(done), 1, id);
			dialog(null).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			tickUntil(() -> done.getExpandableListAdapter().getGroupCount() == 0);
			// The delete removes both the manager's entry and the file.
			assertEquals("", statuses());
			assertFalse(file.exists());
		} finally {
			busy.countDown();
		}
	}

	// rules: credits and VIP stay in force at the stand-in; an unlocked course stays open; the screens' checks
	@Test
	public void paidContentIsCheckedAtTheServerAndUnlockedContentStaysOpen() throws Exception {
		int port = app.server.getPort();
		// Each course download request is answered with a status code in st; courses 503, 502 and
		// 501 each answer differently, and only 501 with "0".
		assertEquals("2", ContentKit.send(port, RequestCommand.MP_SHARING_DOWNLOAD_COURSE, "10001", new JSONObject().put("courseId", 503).put("shareId", 113)).getString("st"));
		assertEquals("3", ContentKit.send(port, RequestCommand.MP_SHARING_DOWNLOAD_COURSE, "10001", new JSONObject().put("courseId", 502).put("shareId", 112)).getString("st"));
		assertEquals("0", ContentKit.send(port, RequestCommand.MP_SHARING_DOWNLOAD_COURSE, "10001", new JSONObject().put("courseId", 501).put("shareId", 111)).getString("st"));
		// The quiz download for a courseware of course 503 gets the same code as the course
		// itself.
		assertEquals("2", ContentKit.send(port, RequestCommand.MPL_DOWNLOAD_QUESTIONAIRE, "10001", new JSONObject().put("learningSessionId", 9503).put("course", 503).put("courseware", 5031)).getString("st"));
		ContentCommands.setCredit(app.server, "10001", 50);
		// With a balance of 50 the request for 502 succeeds and the balance drops to 0, the
		// 50-credit price of 手机进阶.
		assertEquals("0", ContentKit.send(port, RequestCommand.MP_SHARING_DOWNLOAD_COURSE, "10001", new JSONObject().put("courseId", 502).put("shareId", 112)).getString("st"));
		assertEquals(0, ContentCommands.getCredit(app.server, "10001"));
		// unlocked once: the catalogue marks it ordered and opens it without asking for credits again
		MP_SharingCategoryActivity cat = catalogue();
		tapRow(phones(cat), R.id.content_name, "手机进阶");
		// The catalogue now opens 手机进阶 at once, which shows that course 502 is the one unlocked
		// above.
		assertEquals(MP_SharingCourseLearnActivity.class.getName(), nextIntent(cat).getComponent().getClassName());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// the order needs a chosen product
		MPP_ProductListActivity products = AppDriver.open(MPP_ProductListActivity.class, new Intent(menu, MPP_ProductListActivity.class));
		list(products, R.id.payment_products_listview);
		products.orderButton(null);
		// Ordering with no product chosen only shows a toast.
		assertEquals("请先选择一个套餐", toast());
		// a recharge needs the card number first
		final MP_MyCreditActivity credit = AppDriver.tap(menu, "com.drasania.credit.mgmt", MP_MyCreditActivity.class);
		AppDriver.idleUntil(() -> text(credit, R.id.user_credit).length() > 0);
		((EditText) credit.findViewById(R.id.cardpwd)).setText("8888");
		credit.rechargeClick(null);
		// With the card number empty, the recharge moves the focus to that field and shows a
		// toast.
		assertTrue(credit.findViewById(R.id.serialno).isFocused());
		assertEquals("请先选择一个套餐", toast());
		// the VIP account stays inactive: the payment stand-in answers unpaid
		final MPP_MyAccountActivity account = AppDriver.tap(menu, "com.drasania.payment.myaccount", MPP_MyAccountActivity.class);
		AppDriver.idleUntil(() -> text(account, R.id.pay_account_status).length() > 0);
		// The account status stays inactive because no payment succeeded.
		assertEquals("未开通", text(account, R.id.pay_account_status));
	}

	// rules: a queued course is not queued twice; a finished download counts as downloaded
	@Test
	public void queuedContentIsNotQueuedAgain() throws Exception {
		CountDownLatch busy = ContentKit.busyDownloadThread();
		try {
			MP_SharingCategoryActivity cat = catalogue();
			ListView phones = phones(cat);
			row(phones, find(phones, R.id.content_name, "手机入门")).findViewById(R.id.download_list_btn).performClick();
			// Waits until both files are queued: two single-digit statuses, each followed by a
			// comma, make four characters.
			AppDriver.idleUntil(() -> statuses().length() == 4);
			row(phones, find(phones, R.id.content_name, "手机入门")).findViewById(R.id.download_list_btn).performClick();
			AppDriver.idleUntil(() -> "已在下载列表中".equals(toast()));
			assertEquals("已在下载列表中", toast());
			// The second tap adds nothing: there are still two pending downloads.
			assertEquals(DownloadManager.STATUS_PENDING + "," + DownloadManager.STATUS_PENDING + ",", statuses());
		} finally {
			busy.countDown();
		}
	}

	// rules: the error each job checks when there is nothing to show or a parameter is missing
	@Test
	public void emptyListsAndMissingInputsAreReported() throws Exception {
		// Opens the news screen through the JS bridge with a category given in ext1 that has no
		// news.
		BaseApplication.instance.handleJSBridge(menu, "com.drasania.mpl.News", "Notices", "{\"ext1\":\"9\"}");
		MPL_NewsActivity news = AppDriver.open(MPL_NewsActivity.class, shadowOf(menu).getNextStartedActivity());
		AppDriver.idleUntil(() -> news.findViewById(R.id.msgtxt).getVisibility() == View.VISIBLE);
		// The empty message carries the title, shown in lower case.
		assertEquals("暂无新闻： notices", text(news, R.id.msgtxt));
		BaseApplication.instance.handleJSBridge(menu, "com.drasania.category.ranking", "Ranking", "{}");
		// A ranking request without its parameter shows a toast and starts no screen.
		assertEquals(menu.getString(R.string.msg_no_relative_param), toast());
		assertNull(shadowOf(menu).getNextStartedActivity());
		MP_SharingSearchActivity search = AppDriver.open(MP_SharingSearchActivity.class, new Intent(menu, MP_SharingSearchActivity.class));
		search.findViewById(R.id.search_btn).performClick();
		// An empty keyword is refused before any search runs.
		assertEquals("请输入关键字", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		((EditText) search.findViewById(R.id.key_txt)).setText("没有这门课");
		search.findViewById(R.id.search_btn).performClick();
		AppDriver.idleUntil(() -> search.findViewById(R.id.search_result_msg).getVisibility() == View.VISIBLE);
		// With no match, the message is shown and the result list hidden.
		assertEquals(View.GONE, search.findViewById(R.id.search_result_listview).getVisibility());
		MP_LearnRecordActivity recent = AppDriver.tap(menu, "com.drasania.mpl.recent", MP_LearnRecordActivity.class);
		// Nothing was studied in this test, so the recent list shows its empty message.
		assertEquals(View.VISIBLE, recent.findViewById(R.id.msg).getVisibility());
		MP_MyCollectionsActivity favourites = AppDriver.tap(menu, "com.drasania.mpl.collection", MP_MyCollectionsActivity.class);
		// With nothing bookmarked, the favourites screen shows its empty message too.
		assertEquals(View.VISIBLE, favourites.findViewById(R.id.msg).getVisibility());
	}
}
