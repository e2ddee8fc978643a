/*
 * Drives the app's web and outside-service screens end to end under Robolectric, mostly by logging
 * in, tapping a main-menu item by its code and checking the loaded page, the intents the screen
 * starts and what the local server recorded. Private helpers cover the repeated steps: reading a
 * share chooser, flattening a view tree to text, handing a finished screen's result back to the
 * menu, opening an event screen and reading or editing profile rows. Expected URLs are built from
 * base, so they match whatever port the driver's server got. The later tests point the service at
 * a dead address, make the user a guest, strip item parameters or enter a bad mobile number, then
 * check the message shown and that nothing is loaded, sent or started.
 */
package com.drasania.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.List;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;

import com.drasania.AppDriver;
import com.drasania.common.BaseApplication;
import com.drasania.common.SettingsModel;
import com.drasania.common.UserModel;
import com.drasania.http.request.RequestCommand;
import com.drasania.mplcore.R;
import com.umeng.community.example.MPCommunityActivity;
import com.zaltetro.lib.interfaces.KFAPIs;

/** Web pages and outside services from the main menu, against the backend stand-in; then their error paths. */
@RunWith(RobolectricTestRunner.class)
public class WebJobsTest {
	/**
	 * Created fresh in setUp for every test and stopped in tearDown, so no login, server upload or
	 * screen carries over between tests; its server field also serves pages and records uploads.
	 */
	private AppDriver app;
	private String base;

	@Before
	public void setUp() throws Exception {
		app = new AppDriver();
		base = "http://127.0.0.1:" + app.server.getPort();
	}

	@After
	public void tearDown() throws Exception {
		// Runs after every test, including failed ones, so the driver set up for the next test
		// starts from scratch.
		app.stop();
	}

	/** The share chooser the screen opened (after its half-second delay): the text to share. */
	private static String shared(Activity screen) throws Exception {
		// A one-element array because the lambda below may only capture effectively final locals;
		// the slot lets it hand the started intent back out.
		final Intent[] chooser = new Intent[1];
		AppDriver.idleUntil(() -> {
			// Each poll moves the main looper clock on by 100 ms, so a posting delayed by half a
			// second runs after about five polls.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// getNextStartedActivity consumes the intent, so it is kept in the slot the moment it
			// appears rather than read again later.
			return (chooser[0] = shadowOf(screen).getNextStartedActivity()) != null;
		});
		// Catches the case where polling ended without the screen starting anything.
		assertNotNull("no share chooser", chooser[0]);
		assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
		// The chooser wraps the real send intent as EXTRA_INTENT; the shared text is read from
		// that inner intent, not from the chooser itself.
		return ((Intent) chooser[0].getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
	}

	@Test
	public void chatOpensTheMenuItemsServiceGroup() throws Exception {
		MPL_MainMenuActivity menu = app.login("zhangsan", "123456");
		// The chat item opens no activity class to check, so its effect is read back from the
		// static fields KFAPIs holds after the tap.
		WebPage.tapItem(menu, "com.drasania.zaltetro");
		assertTrue(KFAPIs.visitorLoggedIn);
		assertEquals("zhangsan", KFAPIs.tagNickname);
		assertEquals("medu_service", KFAPIs.chatWorkgroup);
		assertEquals("Customer service", KFAPIs.chatTitle);
	}

	@Test
	public void communityOpensWithItsTitle() throws Exception {
		MPL_MainMenuActivity menu = app.login("zhangsan", "123456");
		MPCommunityActivity community = AppDriver.tap(menu, "com.drasania.appcommunity", MPCommunityActivity.class);
		View root = community.findViewById(android.R.id.content);
		// textOf ends every text with "|", so this prefix means the first text view holds the
		// title and the next one the unavailable message; the root view's string is the failure
		// message.
		assertTrue(root.toString(), textOf(root).startsWith("Community|社区服务暂不可用"));
	}

	/**
	 * Walks the tree depth first, in child order: a TextView gives its text plus "|", a ViewGroup
	 * gives its children's texts joined, any other view gives "". A layout holding text views "A"
	 * and "B" yields "A|B|".
	 */
	private static String textOf(View v) {
		if (v instanceof TextView)
			return ((TextView) v).getText() + "|";
		StringBuilder b = new StringBuilder();
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
				b.append(textOf(((android.view.ViewGroup) v).getChildAt(i)));
		return b.toString();
	}

	@Test
	public void websiteLoadsThePageTheServerNames() throws Exception {
		MPL_MainMenuActivity menu = app.login("zhangsan", "123456");
		MP_WebsiteActivity site = AppDriver.tap(menu, "com.drasania.website", MP_WebsiteActivity.class);
		WebPage page = WebPage.load(site, R.id.webview);
		// The page URL the server named, on this test's port.
		assertEquals(base + "/web/site.html", page.url);
		assertEquals("麦度公司成立于2008年，服务门店一线员工。", page.text());
		assertEquals("麦度公司", ((TextView) site.findViewById(R.id.titleText)).getText().toString());
		// A page that loaded shows the web view and hides the message text; the dead-server test
		// checks the reverse.
		assertEquals(View.VISIBLE, site.findViewById(R.id.webview).getVisibility());
		assertEquals(View.GONE, site.findViewById(R.id.msg_txt).getVisibility());
	}

	@Test
	public void mallGetsTheUserAndKeepsPaymentUnpaid() throws Exception {
		MPL_MainMenuActivity menu = app.login("zhangsan", "123456");
		MP_MallActivity mall = AppDriver.tap(menu, "com.drasania...", MP_MallActivity.class);
		WebPage page = WebPage.load(mall, R.id.webview);
		assertEquals(base + "/web/mall.html", page.url);
		// The login button stays disabled until the page reports it is ready.
		assertFalse(mall.findViewById(R.id.button_login).isEnabled());
		// the page's ready call, which the app's onPageFinished asked for
		WebPage.call(shadowOf(page.view).getJavascriptInterface("androidJS"), "webReady");
		// The enable happens in posted work, so the main looper is idled until it shows.
		AppDriver.idleUntil(() -> mall.findViewById(R.id.button_login).isEnabled());
		assertTrue(mall.findViewById(R.id.button_login).isEnabled());
		page.click("login");
		AppDriver.idleUntil(() -> shadowOf(page.view).getLastLoadedUrl().contains("YouzanUser"));
		// Strips the leading JavaScript assignment and the trailing semicolon from the loaded URL,
		// leaving the JSON object that was handed to the page.
		JSONObject user = new JSONObject(shadowOf(page.view).getLastLoadedUrl().replaceAll("^javascript:window.YouzanUser=|;$", ""));
		assertEquals("zhangsan", user.getString("user_id"));
		assertEquals("张三", user.getString("name"));
		// a WeChat pay link is held back: no payment, nothing opened
		assertTrue(shadowOf(page.view).getWebViewClient().shouldOverrideUrlLoading(page.view, "weixin://wap/pay?prepayid=1"));
		assertNull(shadowOf(mall).getNextStartedActivity());
	}

	@Test
	public void surveyTaskHubOpensTheTrialCourseAndTheSurvey() throws Exception {
		MPL_MainMenuActivity menu = app.login("zhangsan", "123456");
		MP_ZQCTaskActivity hub = AppDriver.tap(menu, "com.drasania.zqc.surveytask", MP_ZQCTaskActivity.class);
		assertEquals("Survey tasks", ((TextView) hub.findViewById(R.id.titleText)).getText().toString());
		// The first task starts training with frombridge "1"; each getNextStartedActivity call
		// takes one intent off the queue, so task2's intent is read separately below.
		hub.findViewById(R.id.task1).performClick();
		Intent course = shadowOf(hub).getNextStartedActivity();
		assertEquals(MPL_MyTrainingActivity.class.getName(), course.getComponent().getClassName());
		assertEquals("体验课程", course.getStringExtra("title"));
		assertEquals("1", course.getStringExtra("frombridge"));
		hub.findViewById(R.id.task2).performClick();
		Intent survey = shadowOf(hub).getNextStartedActivity();
		assertEquals(MPC_SurveyListActivity.class.getName(), survey.getComponent().getClassName());
		assertEquals("问卷调查", survey.getStringExtra("title"));
	}

	@Test
	public void aboutPageShowsAndOpensItsForm() throws Exception {
		MPL_MainMenuActivity menu = app.login("zhangsan", "123456");
		MP_SoftIntroductionActivity about = AppDriver.tap(menu, "com.drasania.mppage.about", MP_SoftIntroductionActivity.class);
		WebPage page = WebPage.load(about, R.id.webview);
		assertEquals(base + "/web/about.html", page.url);
		assertEquals("关于本应用", ((TextView) about.findViewById(R.id.titleText)).getText().toString());
		// Clicking the page element makes the page call into the app; the started form is read
		// straight after, with no idling.
		page.click("feedback");
		Intent form = shadowOf(about).getNextStartedActivity();
		assertEquals(ManageFormActivity.class.getName(), form.getComponent().getClassName());
		assertEquals("content", form.getStringExtra("from"));
		// The extra is a JSON string, parsed here to reach its form id.
		assertEquals("F200", new JSONObject(form.getStringExtra("extra")).getString("formid"));
	}

	@Test
	public void customPageButtonsOpenAppFunctions() throws Exception {
		MPL_MainMenuActivity menu = app.login("zhangsan", "123456");
		MainWebViewActivity web = AppDriver.tap(menu, "com.drasania.mpcontent", MainWebViewActivity.class);
		WebPage page = WebPage.load(web, R.id.webview);
		assertEquals(base + "/web/page.html", page.url);
		assertEquals("新品推介", ((TextView) web.findViewById(R.id.titleText)).getText().toString());
		page.click("form");
		Intent form = shadowOf(web).getNextStartedActivity();
		assertEquals(ManageFormActivity.class.getName(), form.getComponent().getClassName());
		assertEquals("F100", new JSONObject(form.getStringExtra("extra")).getString("formid"));
		// The form intent was consumed above, so this read returns the settings intent.
		page.click("settings");
		Intent settings = shadowOf(web).getNextStartedActivity();
		assertEquals(MPL_SettingsActivity.class.getName(), settings.getComponent().getClassName());
		assertEquals("设置", settings.getStringExtra("title"));
	}

	// a link to another site opens in the browser, not in the screen whose page can call the app
	@Test
	public void linksToOtherSitesOpenInTheBrowser() throws Exception {
		MPL_MainMenuActivity menu = app.login("zhangsan", "123456");
		MainWebViewActivity web = AppDriver.tap(menu, "com.drasania.mpcontent", MainWebViewActivity.class);
		// Both screens are opened from the same menu, and the loop then runs the same checks on
		// each.
		MP_SoftIntroductionActivity about = AppDriver.tap(menu, "com.drasania.mppage.about", MP_SoftIntroductionActivity.class);
		for (Activity screen : new Activity[] { web, about }) {
			WebView view = WebPage.load(screen, R.id.webview).view;
			// A URL on the app's own server returns false, leaving the web view to load it, and
			// starts nothing.
			assertFalse(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, base + "/web/event.html"));
			assertNull(shadowOf(screen).getNextStartedActivity());
			// A URL on another host returns true and is handed to an ACTION_VIEW intent instead.
			assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://news.example.com/today.html"));
			Intent browser = shadowOf(screen).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, browser.getAction());
			assertEquals("https://news.example.com/today.html", browser.getDataString());
		}
	}

	@Test
	public void riskAppraisalLoadsTheServersPageAndThenTheResult() throws Exception {
		MPL_MainMenuActivity menu = app.login("zhangsan", "123456");
		MainWebViewActivity web = AppDriver.tap(menu, "com.drasania.crm.wealthexpert", MainWebViewActivity.class);
		WebPage page = WebPage.load(web, R.id.webview);
		assertEquals(base + "/web/risk.html", page.url);
		page.click("start");
		Intent form = shadowOf(web).getNextStartedActivity();
		assertEquals(ManageFormActivity.class.getName(), form.getComponent().getClassName());
		assertEquals("riskAppraisal", form.getStringExtra("operate"));
		// the submitted form hands back the result page, the menu reopens the web view on it
		shadowOf(web).receiveResult(form, Activity.RESULT_CANCELED, new Intent().putExtra("content", "/web/risk_result.html"));
		assertTrue(web.isFinishing());
		// The menu gets the web view's result and starts a new web view pointed at the result
		// page.
		Intent reopened = menuReceives(menu, web);
		MainWebViewActivity result = AppDriver.open(MainWebViewActivity.class, reopened);
		// The reopened screen loads the result path from the server, and its text is the appraisal
		// result.
		assertEquals("您的风险承受能力：稳健型。", WebPage.load(result, R.id.webview).text());
	}

	/** Hands the finished screen's result to the menu, which started it; returns what the menu starts then. */
	private static Intent menuReceives(MPL_MainMenuActivity menu, Activity finished) {
		// The finished screen's own intent is passed as the request intent, with its result code
		// and data read from its shadow.
		shadowOf(menu).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		// Null when the menu starts nothing in answer to the result.
		return shadowOf(menu).getNextStartedActivity();
	}

	/** The web view of an event as EventListActivity opens it. */
	private MainWebViewActivity openEvent(String eventId, String eventType, String name) {
		// Fills the extras the event list would pass: the page path with the event id in ext1,
		// operate "event", and the id and type again as their own extras.
		Intent intent = new Intent().setClassName("com.drasania.mpl.medu", MainWebViewActivity.class.getName())
				.putExtra("title", name).putExtra("ext1", "/web/event.html?id=" + eventId).putExtra("operate", "event")
				.putExtra("eventId", eventId).putExtra("eventType", eventType);
		return AppDriver.open(MainWebViewActivity.class, intent);
	}

	@Test
	public void eventIsAttendedThenDeclinedWithAReason() throws Exception {
		app.login("zhangsan", "123456");
		MainWebViewActivity web = openEvent("E1", "activity", "新品发布会");
		WebPage page = WebPage.load(web, R.id.webview);
		assertEquals("新品发布会", page.text());
		page.click("attend");
		// The toast comes from posted work after the server answers, so the test waits for it.
		AppDriver.idleUntil(() -> "You are attending".equals(WebPage.toast()));
		assertEquals("You are attending", WebPage.toast());
		// Tapping the title's right button reloads the page, which now lists the user's attendance
		// as the server recorded it.
		assertEquals("新品发布会 | 张三: 参加", page.refresh(web, R.id.titleRightButton).text());

		page.click("decline");
		// Declining opens the cancel screen, where a reason is required.
		CancelEventActivity cancel = AppDriver.next(web, CancelEventActivity.class);
		assertEquals(View.VISIBLE, cancel.findViewById(R.id.reson_lnl).getVisibility());
		final Spinner reasons = (Spinner) cancel.findViewById(R.id.reson_spinner);
		// The reason list is filled once the server answers, so the adapter is null until then.
		AppDriver.idleUntil(() -> reasons.getAdapter() != null);
		assertEquals(3, reasons.getAdapter().getCount());
		// Index 1 is the second of the three reasons; the upload below carries it as reason "2".
		reasons.setSelection(1);
		((EditText) cancel.findViewById(R.id.remark_edit)).setText("出差");
		cancel.findViewById(R.id.submit_btn).performClick();
		AppDriver.idleUntil(cancel::isFinishing);
		assertEquals("Attendance cancelled", WebPage.toast());
		assertEquals(Activity.RESULT_OK, shadowOf(cancel).getResultCode());
		// Exactly one attendance upload, from the decline; attending added none.
		List<JSONObject> rows = app.server.getUploads(RequestCommand.ATTEND_EVENT);
		assertEquals(1, rows.size());
		assertEquals("2", rows.get(0).getString("reason"));
		assertEquals("出差", rows.get(0).getString("remarks"));
		// The reloaded page shows the decline together with the text of the reason chosen at index
		// 1.
		assertEquals("新品发布会 | 张三: 不参加 (身体不适)", page.refresh(web, R.id.titleRightButton).text());
	}

	/** The my-profile rows shown: label=value. */
	private static String rows(MP_MyInfoActivity info) {
		// Builds each row fresh with getView(i, null, list); a row without a name view is a group
		// header and is written in brackets, giving for example "[Basic];Name=...;".
		ListView list = (ListView) info.findViewById(R.id.dynamicitem_listview);
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView name = (TextView) row.findViewById(R.id.mpc_checkitem_name);
			TextView value = (TextView) row.findViewById(R.id.mpc_checkitem_text_result);
			b.append(name == null ? "[" + ((TextView) row.findViewById(R.id.item_group)).getText() + "]"
					: name.getText() + "=" + value.getText()).append(';');
		}
		return b.toString();
	}

	private static MP_MyInfoActivity openProfile(MPL_MainMenuActivity menu) throws Exception {
		final MP_MyInfoActivity info = AppDriver.tap(menu, "com.drasania.myinfo.mgmt", MP_MyInfoActivity.class);
		// The rows load from the server after the screen opens, so the adapter is awaited before
		// any row is read.
		AppDriver.idleUntil(() -> ((ListView) info.findViewById(R.id.dynamicitem_listview)).getAdapter() != null);
		return info;
	}

	/** Taps a profile row, types the value in the text editor it opens and hands the editor's result back. */
	private static void edit(MP_MyInfoActivity info, int position, String value) {
		ListView list = (ListView) info.findViewById(R.id.dynamicitem_listview);
		// Clicks with the built row view, passing the position as both position and id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		Intent started = shadowOf(info).getNextStartedActivity();
		// The editor is opened from the exact intent the profile screen started, so it gets the
		// row's extras.
		CheckItemSubmitTextActivity editor = AppDriver.open(CheckItemSubmitTextActivity.class, started);
		((EditText) editor.findViewById(R.id.mpc_checkitem_submit_text)).setText(value);
		editor.findViewById(R.id.mpc_checkitem_submit_button).performClick();
		assertTrue(editor.isFinishing());
		// The started intent goes back as the request intent so the profile screen can match the
		// result to the row it asked for.
		shadowOf(info).receiveResult(started, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
	}

	@Test
	public void profileChangeIsKeptAndComesBack() throws Exception {
		MPL_MainMenuActivity menu = app.login("zhangsan", "123456");
		MP_MyInfoActivity info = openProfile(menu);
		assertEquals("My profile", ((TextView) info.findViewById(R.id.titleText)).getText().toString());
		assertEquals("[Basic];Name=张三;E-mail=请填写;Mobile=请填写;", rows(info));
		// Position 0 is the "[Basic]" header, so 1 is Name, 2 is E-mail and 3 is Mobile.
		edit(info, 2, "zhangsan@medu.cn");
		// The title's right button submits the changed rows to the server.
		info.findViewById(R.id.titleRightButton).performClick();
		AppDriver.idleUntil(() -> WebPage.toast() != null);
		assertEquals("提交成功", WebPage.toast());
		// A second profile screen reloads from the server, so the new e-mail showing there means
		// it was stored.
		assertEquals("[Basic];Name=张三;E-mail=zhangsan@medu.cn;Mobile=请填写;", rows(openProfile(menu)));
	}

	@Test
	public void adVideoPlaysFullScreenAndTheLoginResumesIt() throws Exception {
		// Opens the login screen without logging in, since the ad video plays there.
		MPL_LoginActivity login = app.start();
		VideoView small = (VideoView) login.findViewById(com.drasania.mplportal.R.id.ads_video);
		// Seeking the small video first lets the test check that its position carries over to full
		// screen.
		small.seekTo(1500);
		login.findViewById(com.drasania.mplportal.R.id.framelayout).performClick();
		MPL_PlayAdsActivity full = AppDriver.next(login, MPL_PlayAdsActivity.class);
		ShadowVideoView video = shadowOf((VideoView) full.findViewById(com.drasania.mplportal.R.id.adsview));
		assertTrue(video.getVideoURIString().endsWith("/" + com.drasania.mplportal.R.raw.ads));
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		// The full-screen player starts from the 1500 ms the small one had reached.
		assertEquals(1500, ((VideoView) full.findViewById(com.drasania.mplportal.R.id.adsview)).getCurrentPosition());
		((VideoView) full.findViewById(com.drasania.mplportal.R.id.adsview)).seekTo(4000);
		// Back finishes the full-screen player and returns its position, moved here to 4000 ms.
		full.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(full.isFinishing());
		shadowOf(login).receiveResult(full.getIntent(), shadowOf(full).getResultCode(), shadowOf(full).getResultIntent());
		// After the result comes back, the login video resumes from 4000 ms and plays.
		assertEquals(4000, small.getCurrentPosition());
		assertEquals(ShadowVideoView.START, shadowOf(small).getCurrentVideoState());
	}

	@Test
	public void contentPageIsSharedWithItsContentLink() throws Exception {
		MPL_MainMenuActivity menu = app.login("zhangsan", "123456");
		MainWebViewActivity web = AppDriver.tap(menu, "com.drasania.mpcontent", MainWebViewActivity.class);
		WebPage.load(web, R.id.webview);
		assertEquals(View.VISIBLE, web.findViewById(R.id.titleShareButton).getVisibility());
		web.findViewById(R.id.titleShareButton).performClick();
		// The text starts with the content title and its link; the ts parameter differs from run
		// to run, so only the prefix is checked.
		String text = shared(web);
		// key: the user id 10001 with digits as letters
		assertTrue(text, text.startsWith("本季新品推介 " + base + "/content/viewcontent/html?id=802&key=ajjja&ts="));
	}

	// error paths

	@Test
	public void menuItemsWithoutTheirParameterSaySo() throws Exception {
		MPL_MainMenuActivity menu = app.login("zhangsan", "123456");
		String missing = menu.getString(R.string.msg_no_relative_param);
		// Cleared first, so a null at the end shows the chat item never set a workgroup.
		KFAPIs.chatWorkgroup = null;
		for (String code : new String[] { "com.drasania.zaltetro", "com.drasania.mppage.about", "com.drasania.mpcontent", "com.drasania..." }) {
			// Cleared for every item so each assert sees only that item's toast.
			WebPage.clearToasts();
			// the menu passes the item's extra, here one without kefugroupid / url
			assertTrue(BaseApplication.instance.handleJSBridge(menu, code, "x", "{}"));
			// The item code is the failure message, so a failing assert names the item that broke.
			assertEquals(code, missing, WebPage.toast());
			assertNull(code, shadowOf(menu).getNextStartedActivity());
		}
		assertNull(KFAPIs.chatWorkgroup);
	}

	@Test
	public void webPagesSayWhenTheServerDoesNotAnswer() throws Exception {
		MPL_MainMenuActivity menu = app.login("zhangsan", "123456");
		// Nothing listens on port 1 of this host, so every call to the service fails to connect.
		SettingsModel.instance.setService_Url("http://127.0.0.1:1/MpxService");
		MP_WebsiteActivity site = AppDriver.tap(menu, "com.drasania.website", MP_WebsiteActivity.class);
		// The failure shows up in posted work, so the test waits for the message text to appear.
		AppDriver.idleUntil(() -> site.findViewById(R.id.msg_txt).getVisibility() == View.VISIBLE);
		assertEquals(site.getString(R.string.msg_connect_failed), WebPage.toast());
		assertEquals(View.VISIBLE, site.findViewById(R.id.msg_txt).getVisibility());
		assertEquals(View.GONE, site.findViewById(R.id.webview).getVisibility());
		// No URL was ever loaded into the web view.
		assertNull(shadowOf((WebView) site.findViewById(R.id.webview)).getLastLoadedUrl());

		// Cleared so the next check sees only the risk screen's toast.
		WebPage.clearToasts();
		MainWebViewActivity risk = AppDriver.tap(menu, "com.drasania.crm.wealthexpert", MainWebViewActivity.class);
		AppDriver.idleUntil(() -> WebPage.toast() != null);
		// The risk screen reports the failure with a different string from the website screen.
		assertEquals(risk.getString(R.string.network_error), WebPage.toast());
		assertNull(shadowOf((WebView) risk.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void pageFunctionsSendAGuestBackToTheLogin() throws Exception {
		// the content page and the about page, each with its form button
		String[][] pages = { { "com.drasania.mpcontent", "form" }, { "com.drasania.mppage.about", "feedback" } };
		for (String[] p : pages) {
			// Logs in again on every pass, so each page starts from a fresh menu and a registered
			// user.
			MPL_MainMenuActivity menu = app.login("zhangsan", "123456");
			// The button name picks the screen class: "form" belongs to the content page,
			// "feedback" to the about page.
			Class<? extends Activity> screen = p[1].equals("form") ? MainWebViewActivity.class : MP_SoftIntroductionActivity.class;
			Activity web = AppDriver.tap(menu, p[0], screen);
			WebPage page = WebPage.load(web, R.id.webview);
			// Set only after the page has loaded, so the load runs as a registered user and only
			// the click runs as a guest.
			UserModel.instance.setUserType(0); // a guest (trial) account
			page.click(p[1]);
			assertNull(shadowOf(web).getNextStartedActivity());
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(web.getString(R.string.msg_relogin), shadowOf(dialog).getMessage().toString());
			// Confirming is posted, so the looper is idled before the screen is checked for
			// finishing.
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(web.isFinishing());
			Intent next = menuReceives(menu, web);
			// The item code is the failure message; the menu answers the finished screen by
			// starting the login screen.
			assertEquals(p[0], MPL_LoginActivity.class.getName(), next.getComponent().getClassName());
		}
	}

	@Test
	public void declineWithoutAReasonIsNotSent() throws Exception {
		app.login("zhangsan", "123456");
		MainWebViewActivity web = openEvent("E1", "activity", "新品发布会");
		WebPage page = WebPage.load(web, R.id.webview);
		// The service is broken only after the page loads, so the page itself works but the cancel
		// screen's reason list cannot load.
		SettingsModel.instance.setService_Url("http://127.0.0.1:1/MpxService");
		page.click("decline");
		CancelEventActivity cancel = AppDriver.next(web, CancelEventActivity.class);
		AppDriver.idleUntil(() -> WebPage.toast() != null);
		// The failed reason load is what shows the network error.
		assertEquals(cancel.getString(R.string.network_error), WebPage.toast());
		// Submitting with no reason chosen and no remark typed.
		cancel.findViewById(R.id.submit_btn).performClick();
		assertEquals(cancel.getString(R.string.msg_input_cancel_reson), WebPage.toast());
		assertFalse(cancel.isFinishing());
		// The refused decline sent nothing to the server.
		assertTrue(app.server.getUploads(RequestCommand.ATTEND_EVENT).isEmpty());
	}

	@Test
	public void profileRefusesAnInvalidValue() throws Exception {
		MPL_MainMenuActivity menu = app.login("zhangsan", "123456");
		MP_MyInfoActivity info = openProfile(menu);
		// Position 3 is the Mobile row, and "12345" is too short to pass as a mobile number.
		edit(info, 3, "12345");
		info.findViewById(R.id.titleRightButton).performClick();
		AppDriver.idleUntil(() -> WebPage.toast() != null);
		assertEquals("Invalid mobile number", WebPage.toast());
		// The refused value was never sent as a profile update.
		assertTrue(app.server.getUploads(RequestCommand.USER_UPDATEMYUSERINFO).isEmpty());
		// A freshly loaded profile still shows every field as before.
		assertEquals("[Basic];Name=张三;E-mail=请填写;Mobile=请填写;", rows(openProfile(menu)));
	}
}
