/*
 * Robolectric tests that drive the app's account flows end to end against a local test server held
 * by AppDriver. The flows are splash and guide pages, automatic, offline and guest login,
 * registration, password reset and change, account verification, settings, menu style, the
 * shortcut home page, switching users, app update, the ongoing notification, push messages and the
 * GPS position. Each test gets a fresh AppDriver in setUp and tearDown stops it. Options are set
 * with meta before a screen starts, and each test walks from screen to screen with AppDriver.next
 * and back. The later tests check error paths: bad input, server refusals, a failed upload and a
 * declined forced update.
 */
package com.drasania.ui;

import static com.drasania.ui.AccountKit.back;
import static com.drasania.ui.AccountKit.click;
import static com.drasania.ui.AccountKit.dialogMessage;
import static com.drasania.ui.AccountKit.later;
import static com.drasania.ui.AccountKit.meta;
import static com.drasania.ui.AccountKit.ok;
import static com.drasania.ui.AccountKit.sentCode;
import static com.drasania.ui.AccountKit.started;
import static com.drasania.ui.AccountKit.toast;
import static com.drasania.ui.AccountKit.type;
import static com.drasania.ui.AccountKit.visible;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.AccountRelease;

import com.drasania.AppDriver;
import com.drasania.UIApplication;
import com.drasania.common.BaseApplication;
import com.drasania.common.SettingsModel;
import com.drasania.common.UserModel;
import com.drasania.http.request.RequestCommand;
import com.drasania.model.ActionDetailsInfo;
import com.drasania.model.MainMenuItemBean;
import com.drasania.model.PushMessageBean;
import com.drasania.model.QuestionaireResultInfo;
import com.drasania.model.ShortcutMenuModel;
import com.drasania.mplportal.R;
import com.drasania.service.MPLPortal_SQLiteServices;
import com.drasania.utils.MainMenuItemHelper;

/** Account jobs from the app's start against the backend stand-in, then their error paths. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	/**
	 * Rebuilt before each test; autoLoginReachesTheMenuWithTheSavedAccount swaps in a second one
	 * partway through.
	 */
	private AppDriver app;

	@Before
	public void setUp() throws Exception {
		app = new AppDriver();
	}

	@After
	public void tearDown() throws Exception {
		app.stop();
	}

	/**
	 * Opens the splash screen through an explicit component in the app's package, rather than
	 * through app.start.
	 */
	private static MPL_SplashActivity launch() {
		return AppDriver.open(MPL_SplashActivity.class,
				new Intent().setClassName("com.drasania.mpl.medu", MPL_SplashActivity.class.getName()));
	}

	/** The menu's item names (groups included), in the user's language. */
	private static String menuNames(MPL_MainMenuActivity menu) {
		// Each entry's name goes through MainMenuItemHelper.getLocalValue and is followed by a
		// comma, so a menu of two items reads "Learning,Exit,".
		ListView list = (ListView) menu.findViewById(R.id.menuList);
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++) {
			names.append(MainMenuItemHelper.getLocalValue(((MainMenuItemBean) list.getItemAtPosition(i)).getMenuItemName())).append(',');
		}
		return names.toString();
	}

	@Test
	public void splashGuideShowsOnceBeforeTheFirstLogin() throws Exception {
		// Two guide images joined by "#", which is why the pager is expected to hold two pages.
		meta("splashguide_images", "rev_leadpage1#splash_presentation");
		meta("splashguide_button_images", "lead_next#lead_letsgo");
		MPL_SplashActivity splash = launch();
		// Three seconds of main-looper time pass, so the splash screen moves on to the guide.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		MPL_SplashLeadActivity guide = AppDriver.next(splash, MPL_SplashLeadActivity.class);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
		assertEquals(2, pager.getAdapter().getCount());
		// The next button shows only on the last page, and back on the guide is consumed without
		// finishing it.
		assertFalse(visible(guide, R.id.next_step_btn));
		assertTrue(guide.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(guide.isFinishing());
		pager.setCurrentItem(1);
		assertTrue(visible(guide, R.id.next_step_btn));
		click(guide, R.id.next_step_btn);
		back(splash, guide);
		AppDriver.next(splash, MPL_LoginActivity.class);
		// Finishing the guide clears the first-login guide flag, so the next start skips the
		// guide.
		assertFalse(SettingsModel.instance.isFirstLoginLead());
		// 第二次启动不再显示引导
		app.start();
	}

	@Test
	public void guidePagesBeforeLoginAndAfterTheFirstLogin() throws Exception {
		meta("TENANT_CODE", "presentation");
		// Both the guide before login and the guide after a user's first login are switched on for
		// this tenant.
		meta("need_before_login_lead", true);
		meta("user_leadpage", true);
		MPL_LoginActivity login = app.start();
		later();
		MPL_LeadActivity lead = AppDriver.next(login, MPL_LeadActivity.class);
		click(lead, R.id.next_step_btn);
		click(lead, R.id.next_step_btn);
		back(login, lead);
		assertFalse(SettingsModel.instance.isFirstLoginLead());
		// 首次注册前
		meta("need_register_lead", true);
		click(login, R.id.register_btn);
		MP_VerifyInvitationCodeActivity invitation = AppDriver.next(login, MP_VerifyInvitationCodeActivity.class);
		later();
		MPL_LeadActivity beforeRegister = AppDriver.next(invitation, MPL_LeadActivity.class);
		// The "from" extra tells the guide which occasion opened it: "register" here, and "login"
		// below.
		assertEquals("register", beforeRegister.getIntent().getStringExtra("from"));
		click(beforeRegister, R.id.next_step_btn);
		click(beforeRegister, R.id.next_step_btn);
		back(invitation, beforeRegister);
		// Leaving the guide opened before registering returns to the invitation screen, which
		// stays open.
		assertFalse(invitation.isFinishing());
		assertFalse(SettingsModel.instance.isFirstRegisterLead());
		AppDriver.type(login, "lisi", "654321");
		MPL_LeadActivity afterLogin = AppDriver.next(login, MPL_LeadActivity.class);
		assertEquals("login", afterLogin.getIntent().getStringExtra("from"));
		click(afterLogin, R.id.next_step_btn);
		click(afterLogin, R.id.next_step_btn);
		AppDriver.next(afterLogin, MPL_MainMenuActivity.class);
		// 同一用户再次登录时不再显示
		MPL_LoginActivity again = app.start();
		AppDriver.type(again, "lisi", "654321");
		AppDriver.next(again, MPL_MainMenuActivity.class);
	}

	@Test
	public void autoLoginReachesTheMenuWithTheSavedAccount() throws Exception {
		// A first login stores the account that the automatic login reuses below.
		app.login("zhangsan", "123456");
		// The first driver's server is stopped here, because tearDown only stops the driver that
		// app holds at the end.
		app.server.stop();
		app = new AppDriver();
		meta("auth_login", true);
		MPL_LoginActivity login = app.start();
		// With auth_login on, the automatic-login panel shows before the menu opens, and no
		// credentials are typed.
		assertTrue(visible(login, R.id.auth_login_totallnl));
		AppDriver.next(login, MPL_MainMenuActivity.class);
		// The server's online check proves that a real login request was made with the saved
		// account.
		assertTrue(app.server.isOnline("zhangsan"));
	}

	@Test
	public void loginUploadsOfflineQuizResultsAndUsageLogs() throws Exception {
		app.login("zhangsan", "123456");
		// The records are saved after a first login, so they go into that user's local database.
		saveOfflineRecords();
		MPL_LoginActivity login = app.start();
		AppDriver.type(login, "zhangsan", "123456");
		AppDriver.next(login, MPL_MainMenuActivity.class);
		List<JSONObject> quiz = app.server.getUploads(RequestCommand.MPL_UPLOAD_QUESTIONAIRE_ERSULT);
		assertEquals(1, quiz.size());
		// The uploaded score must equal the one saved offline, which shows that the stored quiz
		// row was the one sent.
		assertEquals("88", quiz.get(0).getString("score"));
		assertEquals("10001", quiz.get(0).getString("uid"));
		List<JSONObject> logs = app.server.getUploads(RequestCommand.MPL_UPLOAD_ACTIONDETAILS);
		assertEquals(1, logs.size());
		assertEquals("2024-05-06 09:00:00", logs.get(0).getString("starttime"));
		// Both pending-row queries must come back empty once the uploads succeed.
		assertTrue(MPLPortal_SQLiteServices.getAllQuestionaireResultListByUploadStatus(2, "B").isEmpty());
		assertTrue(MPLPortal_SQLiteServices.getActionDetailsListByUnupload().isEmpty());
	}

	/** A quiz taken offline and a usage log row, waiting in the user's local DB. */
	private static void saveOfflineRecords() {
		// Status 2 matches the status that the pending-results query in the tests asks for, so
		// this row counts as waiting.
		QuestionaireResultInfo qr = new QuestionaireResultInfo();
		qr.setLearningSessionId(3);
		qr.setCourseId(21);
		qr.setCoursewareId(211);
		qr.setQuestionaireId(7);
		qr.setContent("[{\"q\":1,\"a\":\"B\"}]");
		qr.setScore("88");
		qr.setStatus(2);
		qr.setType(0);
		MPLPortal_SQLiteServices.insertQuestionaireResult(qr);
		ActionDetailsInfo log = new ActionDetailsInfo();
		log.setUserId(10001);
		log.setActionType(1);
		log.setStartTime("2024-05-06 09:00:00");
		log.setEndTime("2024-05-06 09:30:00");
		log.setRowversion("2024-05-06 09:30:00");
		log.setAppendColum("211");
		MPLPortal_SQLiteServices.insertActionDetails(log);
	}

	@Test
	public void offlineLoginUsesTheStoredAccount() throws Exception {
		app.login("zhangsan", "123456");
		MPL_LoginActivity login = app.start();
		// Nothing listens on port 1 of this host, so every server request fails and only the
		// stored account can let the user in.
		SettingsModel.instance.setService_Url("http://127.0.0.1:1/MpxService");
		click(login, R.id.loginmode);
		AppDriver.type(login, "zhangsan", "123456");
		// Offline login asks for confirmation in a dialog before going on.
		assertEquals(login.getString(R.string.msg_offline_login), dialogMessage());
		ok();
		AppDriver.next(login, MPL_MainMenuActivity.class);
		assertTrue(UserModel.instance.isOfflineMode());
		// Exactly one offline login is counted for this run.
		assertEquals(1, UserModel.instance.getOfflineLoginedCount());
		// The ongoing notification switches to the offline-study text.
		Notification n = shadowOf(notifications()).getNotification(UIApplication.ID_NOTIFICATION);
		assertEquals(login.getString(com.drasania.mpl.medu.R.string.offline_study), shadowOf(n).getContentText().toString());
	}

	private static NotificationManager notifications() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void guestTrialRegistersAGuestAndLogsIn() throws Exception {
		// Trial is enabled and an invitation code is configured before the login screen starts, so
		// the trial button shows.
		meta("enablefreetry", "y");
		meta("invitation_code", "MEDU2024");
		MPL_LoginActivity login = app.start();
		assertTrue(visible(login, R.id.freeexperience_btn));
		click(login, R.id.freeexperience_btn);
		MPL_MainMenuActivity menu = AppDriver.next(login, MPL_MainMenuActivity.class);
		String guest = SettingsModel.instance.getTemporaryUser();
		// The generated id is "guest" followed by digits, such as "guest123".
		assertTrue(guest, guest.matches("guest\\d+"));
		assertEquals(guest, UserModel.instance.getLoginId());
		// User type 0, which the user popup elsewhere shows as a temporary account; its menu has
		// Register instead of News and Settings.
		assertEquals(0, UserModel.instance.getUserType());
		assertEquals("Learning,My training,System,Register,Exit,", menuNames(menu));
		// 再次体验时用同一个访客帐户登录
		MPL_LoginActivity again = app.start();
		click(again, R.id.freeexperience_btn);
		AppDriver.next(again, MPL_MainMenuActivity.class);
		assertEquals(guest, UserModel.instance.getLoginId());
		// A repeated trial reuses the stored guest id, and the server sees that guest online
		// again.
		assertTrue(app.server.isOnline(guest));
		// 注册页上也可继续体验
		meta("invitation_code", "");
		MPL_LoginActivity third = app.start();
		click(third, R.id.register_btn);
		MP_VerifyInvitationCodeActivity invitation = AppDriver.next(third, MP_VerifyInvitationCodeActivity.class);
		assertTrue(visible(invitation, R.id.continue_try_btn));
		click(invitation, R.id.continue_try_btn);
		// The trial button on the register screen finishes that screen, and the login screen then
		// goes on to the menu as the same guest.
		AppDriver.idleUntil(invitation::isFinishing);
		back(third, invitation);
		AppDriver.next(third, MPL_MainMenuActivity.class);
		assertEquals(guest, UserModel.instance.getLoginId());
	}

	@Test
	public void registerWithInvitationCodeAndSmsCode() throws Exception {
		MPL_LoginActivity login = app.start();
		click(login, R.id.register_btn);
		MP_VerifyInvitationCodeActivity invitation = AppDriver.next(login, MP_VerifyInvitationCodeActivity.class);
		type(invitation, R.id.invitation_code_txt, "MEDU2024");
		click(invitation, R.id.next_step_btn);
		final MPL_RegisterActivity register = AppDriver.next(invitation, MPL_RegisterActivity.class);
		// The form shows only after the server has accepted the invitation code, so the test waits
		// for it.
		AppDriver.idleUntil(() -> visible(register, R.id.register_lnl));
		assertTrue(visible(register, R.id.button_visitor));
		click(register, R.id.tab_register_by_phone);
		type(register, R.id.username, "13800000001");
		click(register, R.id.btn_verification_code);
		// Waits until the server has logged a verification request, then sentCode reads the code
		// that was sent to the number.
		AppDriver.idleUntil(() -> !app.server.getUploads(RequestCommand.MPL_GET_VERIFICATION_MESSAGE).isEmpty());
		type(register, R.id.verification_code_txt, sentCode(app.server, "13800000001"));
		type(register, R.id.password, "abc123");
		type(register, R.id.pwd_confirmnew, "abc123");
		click(register, R.id.button_register);
		AppDriver.idleUntil(register::isFinishing);
		back(invitation, register);
		back(login, invitation);
		MPL_MainMenuActivity menu = AppDriver.next(login, MPL_MainMenuActivity.class);
		// A registered account's menu has News and Settings, unlike the guest's menu, which has
		// Register.
		assertEquals("Learning,My training,News,System,Settings,Exit,", menuNames(menu));
		assertEquals("13800000001", UserModel.instance.getLoginId());
		// 新帐户可以再登录
		MPL_LoginActivity again = app.start();
		AppDriver.type(again, "13800000001", "abc123");
		AppDriver.next(again, MPL_MainMenuActivity.class);
	}

	@Test
	public void resetForgottenPasswordThenLoginWithIt() throws Exception {
		app.login("lisi", "654321");
		MPL_LoginActivity login = app.start();
		click(login, R.id.forgetpwd_btn);
		MPL_ForgetPwdActivity forget = AppDriver.next(login, MPL_ForgetPwdActivity.class);
		type(forget, R.id.register_username, "lisi");
		click(forget, R.id.get_identify_code_button);
		// Waits for the sent-code toast before reading the code from the server.
		AppDriver.idleUntil(() -> "The code has been sent".equals(toast()));
		type(forget, R.id.identify_code, sentCode(app.server, "lisi"));
		click(forget, R.id.next_step_button);
		MPL_ResetPwdActivity reset = AppDriver.next(forget, MPL_ResetPwdActivity.class);
		type(reset, R.id.register_pwd, "lisi2024");
		type(reset, R.id.register_pwd_repeat, "lisi2024");
		click(reset, R.id.reset_button);
		AppDriver.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("Your password has been reset", dialogMessage());
		ok();
		back(forget, reset);
		back(login, forget);
		// After the reset, the login screen comes back with the account name filled in.
		assertEquals("lisi", ((TextView) login.findViewById(R.id.username)).getText().toString());
		// The old password is now refused, which shows in the login message, before the new
		// password gets through.
		AppDriver.type(login, "lisi", "654321");
		final TextView msg = (TextView) login.findViewById(R.id.login_msg_txt);
		AppDriver.idleUntil(() -> msg.getVisibility() == View.VISIBLE);
		AppDriver.type(login, "lisi", "lisi2024");
		AppDriver.next(login, MPL_MainMenuActivity.class);
	}

	@Test
	public void verifyAccountByPhoneAfterLogin() throws Exception {
		MPL_LoginActivity login = app.start();
		AppDriver.type(login, "wangwu", "888888");
		MP_VerifyAccountActivity verify = AppDriver.next(login, MP_VerifyAccountActivity.class);
		// The login reply gives the allowed ways to verify joined by "#", here phone and email, so
		// the tab row shows.
		assertEquals("MobileNumber#Email", verify.getIntent().getStringExtra("verifyType"));
		assertTrue(visible(verify, R.id.tabs_lnl));
		type(verify, R.id.account_txt, "13900000003");
		click(verify, R.id.get_identify_code_button);
		AppDriver.idleUntil(() -> !app.server.getUploads(RequestCommand.MPL_GET_VERIFICATION_MESSAGE).isEmpty());
		type(verify, R.id.identify_code, sentCode(app.server, "13900000003"));
		click(verify, R.id.submit_button);
		AppDriver.idleUntil(verify::isFinishing);
		back(login, verify);
		AppDriver.next(login, MPL_MainMenuActivity.class);
		// After verification the verify type is cleared to empty, so the next login goes straight
		// to the menu.
		assertEquals("", UserModel.instance.getVerifyType());
		// 验证过的帐户登录时不再要求验证
		MPL_LoginActivity again = app.start();
		AppDriver.type(again, "wangwu", "888888");
		AppDriver.next(again, MPL_MainMenuActivity.class);
	}

	@Test
	public void forcedPasswordChangeOnFirstLogin() throws Exception {
		MPL_LoginActivity login = app.start();
		AppDriver.type(login, "zhaoliu", "666666");
		MPL_ModifyPasswordActivity modify = AppDriver.next(login, MPL_ModifyPasswordActivity.class);
		assertEquals(modify.getString(R.string.msg_change_pwd), dialogMessage());
		ok();
		// The cancel button is hidden, so the change cannot be skipped here; it does show when the
		// screen is opened from settings.
		assertFalse(visible(modify, R.id.cancelBtn));
		type(modify, R.id.pwd_original, "666666");
		type(modify, R.id.pwd_new, "zl2024x");
		type(modify, R.id.pwd_confirmnew, "zl2024x");
		click(modify, R.id.updateBtn);
		AppDriver.idleUntil(() -> modify.getString(R.string.modify_pwd_success).equals(dialogMessage()));
		ok();
		back(login, modify);
		AppDriver.next(login, MPL_MainMenuActivity.class);
		// The stored password is replaced by the new one.
		assertEquals("zl2024x", UserModel.instance.getPassword());
		// 之后用新密码登录，不再要求修改
		MPL_LoginActivity again = app.start();
		AppDriver.type(again, "zhaoliu", "zl2024x");
		AppDriver.next(again, MPL_MainMenuActivity.class);
	}

	@Test
	public void settingsRememberThePasswordAndClearTheCache() throws Exception {
		MPL_MainMenuActivity menu = app.login("zhangsan", "123456");
		MPL_SettingsActivity settings = AppDriver.tap(menu, "com.drasania.mpl.Settings", MPL_SettingsActivity.class);
		CheckBox remember = (CheckBox) settings.findViewById(R.id.rememberButton);
		// Remember-password starts off, and one click turns it on.
		assertFalse(remember.isChecked());
		click(settings, R.id.rememberButton);
		// A file placed in the download folder must be deleted by clearing the cache.
		File downloaded = new File(BaseApplication.DOWNLOAD_FILE_PATH, "course.pdf");
		Files.write(downloaded.toPath(), new byte[] { 1, 2, 3 });
		click(settings, R.id.clearcachelnl);
		assertEquals(settings.getString(R.string.msg_clear_cache), toast());
		assertFalse(downloaded.exists());
		click(settings, R.id.titleLeftButton);
		assertTrue(settings.isFinishing());
		MPL_LoginActivity login = app.start();
		// The next login screen shows the remembered password with its box checked.
		assertEquals("123456", ((TextView) login.findViewById(R.id.password)).getText().toString());
		assertTrue(((CheckBox) login.findViewById(R.id.rememberpwd)).isChecked());
	}

	@Test
	public void menuSwitchesBetweenListAndGrid() throws Exception {
		MPL_MainMenuActivity menu = app.login("lisi", "654321");
		// The left title button toggles between list and grid. The style is kept for the user and
		// restored at the next login.
		click(menu, R.id.titleLeftButton);
		assertTrue(visible(menu, R.id.gridview_lnl));
		assertFalse(visible(menu, R.id.listview_lnl));
		assertEquals("Learning", ((TextView) menu.findViewById(R.id.titleText)).getText().toString());
		// For this user's menu, the grid spreads over two pager pages.
		assertEquals(2, ((ViewPager) menu.findViewById(R.id.viewpager)).getAdapter().getCount());
		// 下次登录仍是网格
		MPL_MainMenuActivity again = app.login("lisi", "654321");
		assertTrue(visible(again, R.id.gridview_lnl));
		click(again, R.id.titleLeftButton);
		assertTrue(visible(again, R.id.listview_lnl));
		// Toggling back stores "list".
		assertEquals("list", SettingsModel.instance.getUserMenuStyle());
	}

	@Test
	public void shortcutHomePageOpensItsTiles() throws Exception {
		meta("user_homepage", true);
		MPL_LoginActivity login = app.start();
		AppDriver.type(login, "zhangsan", "123456");
		final DWMMP_Shortcut_MenuActivity home = AppDriver.next(login, DWMMP_Shortcut_MenuActivity.class);
		// The tiles fill in asynchronously; once loaded, each tile's tag holds its
		// ShortcutMenuModel.
		AppDriver.idleUntil(() -> home.findViewById(R.id.img4).getTag() != null);
		assertEquals("{\"code\":\"com.drasania.website\"}", ((ShortcutMenuModel) home.findViewById(R.id.img4).getTag()).getMeta());
		// The home-page setting is stored as "YES" when tiles show; the fallback test expects
		// "NO".
		assertEquals("YES", SettingsModel.instance.getUser_homepage());
		click(home, R.id.img1);
		// started reads the activity that a tile launched: tile 1 opens training history, and tile
		// 2 opens a menu group whose meta id is 2.
		assertEquals(MPL_HistoryTrainingActivity.class.getName(), started(home).getComponent().getClassName());
		click(home, R.id.img2);
		Intent group = started(home);
		assertEquals(MPL_MainMenuActivity.class.getName(), group.getComponent().getClassName());
		assertEquals(2, new JSONObject(group.getStringExtra("meta")).getInt("id"));
	}

	@Test
	public void changeUserGoesBackToTheLoginScreen() throws Exception {
		MPL_MainMenuActivity menu = app.login("sunqi", "777777");
		// The change-user entry finishes the menu, clears the login status and leads to the manual
		// login form.
		MPL_LoginActivity login = AppDriver.tap(menu, "com.drasania.crm.changeuser", MPL_LoginActivity.class);
		assertTrue(menu.isFinishing());
		assertFalse(UserModel.instance.isLoginStatus());
		assertTrue(visible(login, R.id.manual_login_totallnl));
		AppDriver.type(login, "lisi", "654321");
		AppDriver.next(login, MPL_MainMenuActivity.class);
		assertEquals("lisi", UserModel.instance.getLoginId());
	}

	@Test
	public void switchAccountFromInsideTheMenu() throws Exception {
		MPL_MainMenuActivity menu = app.login("zhangsan", "123456");
		click(menu, R.id.titleRightButton);
		later();
		// The user popup appears only after the main looper runs, so the test waits for it.
		AppDriver.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// The popup shows the user's display name, not the login id.
		assertEquals("张三", ((TextView) popup.findViewById(R.id.userinfo_txt)).getText().toString());
		popup.findViewById(R.id.logout_txt).performClick();
		// 带着推送消息打开时，消息以 pushmessage 随结果带回
		MPL_LoginFunctionActivity switching = AppDriver.open(MPL_LoginFunctionActivity.class,
				started(menu).putExtra("pushmessage", push("04", "21")));
		((TextView) switching.findViewById(R.id.username)).setText("lisi");
		((TextView) switching.findViewById(R.id.password)).setText("654321");
		// Logging in from inside the menu finishes the switching screen with a result that carries
		// the push message back.
		click(switching, R.id.loginButton);
		AppDriver.idleUntil(switching::isFinishing);
		back(menu, switching);
		assertNotNull(shadowOf(switching).getResultIntent().getSerializableExtra("pushmessage"));
		assertEquals("lisi", UserModel.instance.getLoginId());
		// The menu reloads for the new user, whose items differ from the first user's.
		assertEquals("Learning,News,My training,Quiz,System,Settings,Exit,", menuNames(menu));
	}

	// dwmmp 租户的用户菜单：分享应用下载页，也通向设置、切换帐户和退出
	@Test
	public void dwmmpUserPopupSharesTheAppLink() throws Exception {
		meta("TENANT_CODE", "dwmmp");
		MPL_MainMenuActivity menu = app.login("zhangsan", "123456");
		View popup = userPopup(menu);
		// For an ordinary user, the type line shows the login id.
		assertEquals("zhangsan", ((TextView) popup.findViewById(R.id.user_type_txt)).getText().toString());
		popup.findViewById(R.id.app_sharing_txt).performClick();
		Intent browser = started(menu);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// 清单所指的页面，由本测试的后台替身送出
		URL page = new URL("http://127.0.0.1:" + app.server.getPort() + browser.getData().getPath());
		// The shared address is fetched from the test server's port, and its body must be the
		// download page.
		assertTrue(new String(page.openStream().readAllBytes(), "UTF-8").contains("麦度 App 下载"));
		userPopup(menu).findViewById(R.id.setting_txt).performClick();
		assertEquals(MPL_SettingsActivity.class.getName(), started(menu).getComponent().getClassName());
		// Setting user type 0 directly makes the popup show the temporary-account text.
		UserModel.instance.userType = 0;
		popup = userPopup(menu);
		assertEquals(menu.getString(R.string.usertype_temporary_account), ((TextView) popup.findViewById(R.id.user_type_txt)).getText().toString());
		popup.findViewById(R.id.change_account_txt).performClick();
		assertEquals(MPL_LoginActivity.class.getName(), started(menu).getComponent().getClassName());
		MPL_MainMenuActivity again = app.login("lisi", "654321");
		// Logout here finishes the menu and clears the login status.
		userPopup(again).findViewById(R.id.logout_txt).performClick();
		assertTrue(again.isFinishing());
		assertFalse(UserModel.instance.isLoginStatus());
	}

	/**
	 * Clicks the title button again each time, since each click opens a new popup that becomes the
	 * latest window.
	 */
	private static View userPopup(MPL_MainMenuActivity menu) throws Exception {
		click(menu, R.id.titleRightButton);
		later();
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	@Test
	public void updateDownloadsAndInstallsTheNewVersion() throws Exception {
		// Publishes version code 2, named 1.1, not forced.
		AccountRelease.publish(app.server, "2", "1.1", false);
		MPL_LoginActivity login = app.start();
		AppDriver.type(login, "zhangsan", "123456");
		AppDriver.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertTrue(dialogMessage().contains("新版本 1.1"));
		ok();
		final Intent[] install = new Intent[1];
		// Polls until the installer intent is started. The one-element array carries the intent
		// out of the lambda, which cannot assign a local variable.
		AppDriver.idleUntil(() -> (install[0] = shadowOf(login).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// the installer, another app, reads the package through the address the intent lets it read
		assertEquals("content", install[0].getData().getScheme());
		assertTrue((install[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		// Reading the address through the app's ContentResolver goes through ApkFileProvider and
		// must return the downloaded bytes.
		try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(install[0].getData())) {
			assertEquals("medu.apk 1.1 (2)", new String(in.readAllBytes(), "UTF-8"));
		}
		// The update was optional, so after the installer is launched the login goes on to the
		// menu.
		AppDriver.next(login, MPL_MainMenuActivity.class);
	}

	@Test
	public void ongoingNotificationShowsTheStateAndOpensTheMenu() throws Exception {
		MPL_MainMenuActivity menu = app.login("zhangsan", "123456");
		Notification n = shadowOf(notifications()).getNotification(UIApplication.ID_NOTIFICATION);
		assertNotNull(n);
		// The notification is ongoing, so the user cannot swipe it away.
		assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertEquals(menu.getString(com.drasania.mpl.medu.R.string.online_study), shadowOf(n).getContentText().toString());
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(MPL_MainMenuActivity.class.getName(), open.getComponent().getClassName());
		// 各租户的通知以该租户的应用名为标题
		for (String code : "medu presentation presentation_uat presentation_cn presentation_cn_uat dwmmp dwmmp_uat hp citech portal".split(" ")) {
			meta("TENANT_CODE", code);
			BaseApplication.instance.showNotifyMsg();
			n = shadowOf(notifications()).getNotification(UIApplication.ID_NOTIFICATION);
			// Titles are looked up as "app_name_" plus the tenant code, and each tenant's small
			// icon must load.
			assertEquals(menu.getString(menu.getResources().getIdentifier("app_name_" + code, "string", menu.getPackageName())),
					shadowOf(n).getContentTitle().toString());
			assertNotNull(code, n.getSmallIcon().loadDrawable(menu));
		}
		// Back on the menu asks for confirmation; after ok the menu finishes and the notification
		// is removed.
		menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ok();
		AppDriver.idleUntil(menu::isFinishing);
		assertNull(shadowOf(notifications()).getNotification(UIApplication.ID_NOTIFICATION));
	}

	@Test
	public void pushMessagesOpenTrainingNewsOrWipeAfterLogin() throws Exception {
		// 推送 SDK 的接收器打开登录页并带上消息：04 培训
		MPL_MainMenuActivity menu = pushedLogin("zhangsan", push("04", "21"), MPL_MainMenuActivity.class);
		// pushOpened returns the first activity the menu starts after login, which is the one the
		// push chose.
		Intent training = pushOpened(menu);
		assertEquals(MPL_MyTrainingActivity.class.getName(), training.getComponent().getClassName());
		// The push is passed on as the "pushmessage" extra, with its title intact.
		assertEquals("新消息", ((PushMessageBean) training.getSerializableExtra("pushmessage")).getTitle());
		// 06 新闻：打开推送频道的新闻列表
		menu = pushedLogin("zhangsan", push("06", "1"), MPL_MainMenuActivity.class);
		pushedNews(pushOpened(menu));
		// 03 删除推送所指的数据并回到登录页
		File db = new File(BaseApplication.DBPATH + "lisi_en.sqlite");
		Files.write(db.toPath(), new byte[] { 1 });
		menu = pushedLogin("zhangsan", push("03", "lisi"), MPL_MainMenuActivity.class);
		assertEquals(MPL_LoginActivity.class.getName(), pushOpened(menu).getComponent().getClassName());
		assertFalse(db.exists());
		assertFalse(UserModel.instance.isLoginStatus());
	}

	// 经过引导页、快捷首页后的推送
	@Test
	public void pushMessagesPassTheGuidePagesAndTheShortcutHome() throws Exception {
		meta("TENANT_CODE", "presentation");
		meta("user_leadpage", true);
		MPL_LeadActivity lead = pushedLogin("lisi", push("06", "1"), MPL_LeadActivity.class);
		click(lead, R.id.next_step_btn);
		click(lead, R.id.next_step_btn);
		// The push waits through the two guide pages and opens the news once the menu has started.
		pushedNews(pushOpened(AppDriver.next(lead, MPL_MainMenuActivity.class)));
		meta("user_leadpage", false);
		meta("user_homepage", true);
		// 没有快捷磁贴时转到主菜单
		DWMMP_Shortcut_MenuActivity home = pushedLogin("lisi", push("04", "21"), DWMMP_Shortcut_MenuActivity.class);
		// This account has no shortcut tiles, so the home page gives way to the menu, and the menu
		// opens the push.
		Intent training = pushOpened(AppDriver.next(home, MPL_MainMenuActivity.class));
		assertEquals(MPL_MyTrainingActivity.class.getName(), training.getComponent().getClassName());
		// An account with tiles: the home page itself opens the pushed news.
		home = pushedLogin("zhangsan", push("06", "1"), DWMMP_Shortcut_MenuActivity.class);
		pushedNews(pushOpened(home));
	}

	/**
	 * The extra is JSON, so push("06", "1") gives {"pcode":"06","ext1":"1"}.
	 */
	private static PushMessageBean push(String pcode, String ext1) {
		PushMessageBean push = new PushMessageBean();
		push.setTitle("新消息");
		push.setMessage("请查看");
		push.setExtra("{\"pcode\":\"" + pcode + "\",\"ext1\":\"" + ext1 + "\"}");
		return push;
	}

	/**
	 * Opens the login screen the way the push receiver would, with the push as an extra. It then
	 * logs in with the test password that belongs to the account and expects the given screen
	 * next.
	 */
	private static <T extends android.app.Activity> T pushedLogin(String user, PushMessageBean push, Class<T> next) throws Exception {
		MPL_LoginActivity login = AppDriver.open(MPL_LoginActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MPL_LoginActivity.class).putExtra("pushmessage", push));
		AppDriver.type(login, user, user.equals("lisi") ? "654321" : "123456");
		return AppDriver.next(login, next);
	}

	private static Intent pushOpened(android.app.Activity menu) throws Exception {
		later();
		final Intent[] opened = new Intent[1];
		// Polls for the next started activity; the array carries the captured intent out of the
		// lambda.
		AppDriver.idleUntil(() -> (opened[0] = shadowOf(menu).getNextStartedActivity()) != null);
		assertNotNull("the push opened nothing", opened[0]);
		return opened[0];
	}

	/** 新闻推送打开的页面：标题为推送标题，列出频道 1 的新闻 */
	private static void pushedNews(Intent opened) throws Exception {
		MPL_NewsActivity news = AppDriver.open(MPL_NewsActivity.class, opened);
		final ListView list = (ListView) news.findViewById(R.id.newsListView);
		AppDriver.idleUntil(() -> list.getCount() > 0);
		assertEquals("新消息", ((TextView) news.findViewById(R.id.titleText)).getText().toString());
		assertTrue(list.getCount() > 0);
	}

	@Test
	public void gpsPositionIsKeptForOtherModules() throws Exception {
		meta("com.amap.api.v2.apikey", "medu-amap-key");
		app.login("zhangsan", "123456");
		// A stale latitude, which startGPS must clear.
		BaseApplication.instance.setLatitude("1.0");
		// 门店、拜访等页面打开时开始定位
		BaseApplication.instance.startGPS();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		// Starting GPS clears the kept position until a fix arrives.
		assertNull(BaseApplication.instance.getLatitude());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(31.2304);
		here.setLongitude(121.4737);
		here.setTime(System.currentTimeMillis());
		// A simulated fix whose coordinates are kept as strings, so 31.2304 reads back as
		// "31.2304".
		shadowOf(lm).simulateLocation(here);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("31.2304", BaseApplication.instance.getLatitude());
		assertEquals("121.4737", BaseApplication.instance.getLongitude());
		// After closeGPS, later fixes are ignored, so 40.0 does not replace the kept latitude.
		BaseApplication.instance.closeGPS();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		here.setLatitude(40.0);
		shadowOf(lm).simulateLocation(here);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("31.2304", BaseApplication.instance.getLatitude());
	}

	// 以下为各项工作检查的错误情形

	// 自动登录失败转为手工登录；离线登录的限制；上传失败时停在登录页；访客帐户失效时另注册一个
	@Test
	public void loginVariantsFallBackOrRefuse() throws Exception {
		app.login("zhangsan", "123456");
		// The saved password no longer matches the server's, so automatic login falls back to the
		// manual form and shows the server's error text.
		UserModel.instance.setPassword("changed");
		UserModel.instance.save();
		meta("auth_login", true);
		MPL_LoginActivity auto = app.start();
		AppDriver.idleUntil(() -> visible(auto, R.id.manual_login_totallnl));
		assertFalse(visible(auto, R.id.auth_login_totallnl));
		assertEquals("Wrong user name or password", ((TextView) auto.findViewById(R.id.login_msg_txt)).getText().toString());
		meta("auth_login", false);

		MPL_LoginActivity offline = app.start();
		// Offline login with the wrong password is refused locally with the user-name error.
		click(offline, R.id.loginmode);
		AppDriver.type(offline, "zhangsan", "654321");
		assertEquals(offline.getString(R.string.login_error_username), ((TextView) offline.findViewById(R.id.login_msg_txt)).getText().toString());
		// This account has logged in online but is refused offline login: a dialog shows and no
		// screen starts.
		app.login("lisi", "654321");
		MPL_LoginActivity notAllowed = app.start();
		click(notAllowed, R.id.loginmode);
		AppDriver.type(notAllowed, "lisi", "654321");
		assertEquals(notAllowed.getString(R.string.msg_unallowed_login), dialogMessage());
		ok();
		assertNull(shadowOf(notAllowed).getNextStartedActivity());

		// 菜单已下载，上传离线记录时连不上服务器
		app.login("zhangsan", "123456");
		saveOfflineRecords();
		MPL_LoginActivity upload = app.start();
		// Login status is reset, so the wait below only ends on this login.
		UserModel.instance.setLoginStatus(false);
		AppDriver.type(upload, "zhangsan", "123456");
		AppDriver.idleUntil(() -> UserModel.instance.isLoginStatus());
		Thread.sleep(500);
		// The service address is broken after login, so the upload of offline records fails.
		SettingsModel.instance.setService_Url("http://127.0.0.1:1/MpxService");
		AppDriver.idleUntil(() -> upload.getString(R.string.communication_failed).equals(toast()));
		assertEquals(upload.getString(R.string.communication_failed), toast());
		assertNull(shadowOf(upload).getNextStartedActivity());
		// The failed upload leaves the quiz row pending, and nothing reaches the server.
		assertEquals(1, MPLPortal_SQLiteServices.getAllQuestionaireResultListByUploadStatus(2, "B").size());
		assertTrue(app.server.getUploads(RequestCommand.MPL_UPLOAD_QUESTIONAIRE_ERSULT).isEmpty());
		// The working address is restored for the guest check that follows.
		SettingsModel.instance.setService_Url("http://127.0.0.1:" + app.server.getPort() + "/MpxService");

		// 服务器上已没有的访客帐户
		meta("enablefreetry", "y");
		meta("invitation_code", "MEDU2024");
		// The server no longer knows this guest id, so the trial must register a new guest.
		SettingsModel.instance.setTemporaryUser("guest99");
		SettingsModel.instance.save();
		MPL_LoginActivity trial = app.start();
		click(trial, R.id.freeexperience_btn);
		AppDriver.next(trial, MPL_MainMenuActivity.class);
		String guest = SettingsModel.instance.getTemporaryUser();
		assertTrue(guest, guest.matches("guest\\d+") && !guest.equals("guest99"));
		assertTrue(app.server.isOnline(guest));
	}

	// 注册页的检查：邀请码、手机号、用户名、验证码、密码，以及服务器拒绝的情形
	@Test
	public void registrationChecksItsForm() throws Exception {
		MPL_LoginActivity login = app.start();
		click(login, R.id.register_btn);
		MP_VerifyInvitationCodeActivity invitation = AppDriver.next(login, MP_VerifyInvitationCodeActivity.class);
		// An empty code gives a toast and no next screen.
		click(invitation, R.id.next_step_btn);
		assertEquals(invitation.getString(R.string.please_input_invitation_code), toast());
		assertNull(shadowOf(invitation).getNextStartedActivity());
		type(invitation, R.id.invitation_code_txt, "NOPE");
		click(invitation, R.id.next_step_btn);
		// A wrong code still opens the register screen, but the form stays hidden after the server
		// refuses the code.
		MPL_RegisterActivity wrongCode = AppDriver.next(invitation, MPL_RegisterActivity.class);
		AppDriver.idleUntil(() -> "Invalid invitation code".equals(toast()));
		assertEquals("Invalid invitation code", toast());
		assertFalse(visible(wrongCode, R.id.register_lnl));

		// The invitation screen is still open under the failed register screen, so the code is
		// typed there again.
		type(invitation, R.id.invitation_code_txt, "MEDU2024");
		click(invitation, R.id.next_step_btn);
		final MPL_RegisterActivity register = AppDriver.next(invitation, MPL_RegisterActivity.class);
		AppDriver.idleUntil(() -> visible(register, R.id.register_lnl));
		click(register, R.id.tab_register_by_phone);
		type(register, R.id.username, "1380000");
		click(register, R.id.btn_verification_code);
		// The seven-digit number is refused locally before any code is requested.
		assertEquals(register.getString(R.string.notice7), toast());
		String[][] form = { // 用户名, 验证码, 密码, 确认密码, 提示
				{ "", "", "", "", register.getString(R.string.notice4) },
				{ "13800000002", "", "", "", register.getString(R.string.notice6) },
				{ "13800000002", "123456", "", "", register.getString(R.string.notice5) },
				{ "13800000002", "123456", "abc123", "", register.getString(R.string.notice2) },
				{ "13800000002", "123456", "abc123", "abc12", register.getString(R.string.notice5) },
				{ "13800000002", "123456", "abc123", "abc124", register.getString(R.string.pwd_new_unfit) } };
		// Each row fills the whole form and expects one toast. The rows fill one more field each
		// time, so every local check is reached in turn before the last mismatch.
		for (String[] f : form) {
			type(register, R.id.username, f[0]);
			type(register, R.id.verification_code_txt, f[1]);
			type(register, R.id.password, f[2]);
			type(register, R.id.pwd_confirmnew, f[3]);
			click(register, R.id.button_register);
			assertEquals(f[4], toast());
		}
		// 没有发过验证码的号码
		type(register, R.id.password, "abc123");
		type(register, R.id.pwd_confirmnew, "abc123");
		// The form now passes the local checks, and the server refuses the code because none was
		// sent to this number.
		click(register, R.id.button_register);
		AppDriver.idleUntil(() -> "Wrong verification code".equals(toast()));
		assertEquals("Wrong verification code", toast());
		// 已有的用户名
		click(register, R.id.tab_register_by_username);
		// With name registration and a name already taken, the server refuses and the screen stays
		// open.
		type(register, R.id.username, "zhangsan");
		click(register, R.id.button_register);
		AppDriver.idleUntil(() -> "This user name is taken".equals(toast()));
		assertFalse(register.isFinishing());
	}

	// 找回密码、修改密码、记住密码的检查
	@Test
	public void passwordScreensCheckTheirInput() throws Exception {
		MPL_LoginActivity login = app.start();
		CheckBox remember = (CheckBox) login.findViewById(R.id.rememberpwd);
		// A click leaves the box unchecked and starts an animation on the user-name field.
		click(login, R.id.rememberpwd);
		assertFalse(remember.isChecked());
		assertNotNull(login.findViewById(R.id.username).getAnimation());

		click(login, R.id.forgetpwd_btn);
		MPL_ForgetPwdActivity forget = AppDriver.next(login, MPL_ForgetPwdActivity.class);
		// An empty user name is refused locally before any request.
		click(forget, R.id.get_identify_code_button);
		assertEquals(forget.getString(R.string.notice4), toast());
		type(forget, R.id.register_username, "nobody");
		click(forget, R.id.get_identify_code_button);
		AppDriver.idleUntil(() -> "Unknown user".equals(toast()));
		type(forget, R.id.register_username, "lisi");
		// A three-digit code is refused locally. Six digits pass to the reset screen, and the
		// server only checks the code at the final reset.
		type(forget, R.id.identify_code, "123");
		click(forget, R.id.next_step_button);
		assertEquals(forget.getString(R.string.notice6), toast());
		type(forget, R.id.identify_code, "123456");
		click(forget, R.id.next_step_button);
		MPL_ResetPwdActivity reset = AppDriver.next(forget, MPL_ResetPwdActivity.class);
		type(reset, R.id.register_pwd, "abc");
		type(reset, R.id.register_pwd_repeat, "abc");
		click(reset, R.id.reset_button);
		assertEquals(reset.getString(R.string.notice5), toast());
		type(reset, R.id.register_pwd, "abcdef");
		type(reset, R.id.register_pwd_repeat, "abcdeg");
		click(reset, R.id.reset_button);
		assertEquals(reset.getString(R.string.pwd_new_unfit), toast());
		type(reset, R.id.register_pwd_repeat, "abcdef");
		click(reset, R.id.reset_button);
		AppDriver.idleUntil(() -> "Wrong verification code".equals(toast()));
		assertFalse(reset.isFinishing());

		MPL_MainMenuActivity menu = app.login("lisi", "654321");
		MPL_SettingsActivity settings = AppDriver.tap(menu, "com.drasania.mpl.Settings", MPL_SettingsActivity.class);
		click(settings, R.id.modifypwdlnl);
		MPL_ModifyPasswordActivity modify = AppDriver.next(settings, MPL_ModifyPasswordActivity.class);
		// Opened from settings, the screen shows the cancel button, unlike the forced change at
		// first login.
		assertTrue(visible(modify, R.id.cancelBtn));
		String[][] form = { // 原密码, 新密码, 确认, 提示
				{ "", "", "", modify.getString(R.string.notice) },
				{ "654321", "", "", modify.getString(R.string.notice2) },
				{ "654321", "abcdef", "", modify.getString(R.string.notice3) },
				{ "654321", "abc", "abc", modify.getString(R.string.notice5) },
				{ "123456", "abcdef", "abcdef", modify.getString(R.string.pwd_original_unfit) },
				{ "654321", "654321", "654321", modify.getString(R.string.original_new_fit) },
				{ "654321", "abcdef", "abcdeg", modify.getString(R.string.pwd_new_unfit) } };
		// Each row expects one toast; the later rows cover a wrong original password, a new
		// password equal to the old one, and a mismatched confirmation.
		for (String[] f : form) {
			type(modify, R.id.pwd_original, f[0]);
			type(modify, R.id.pwd_new, f[1]);
			type(modify, R.id.pwd_confirmnew, f[2]);
			click(modify, R.id.updateBtn);
			assertEquals(f[3], toast());
		}
		// None of the refused changes touched the stored password.
		assertEquals("654321", UserModel.instance.getPassword());
	}

	// 验证帐户的检查：手机号位数、邮箱格式、验证码错误；不验证则退出
	@Test
	public void verificationChecksNumberAddressAndCode() throws Exception {
		MPL_LoginActivity login = app.start();
		AppDriver.type(login, "wangwu", "888888");
		MP_VerifyAccountActivity verify = AppDriver.next(login, MP_VerifyAccountActivity.class);
		// Three digits fail the phone check, and an address without "@" fails the email check.
		type(verify, R.id.account_txt, "139");
		click(verify, R.id.get_identify_code_button);
		assertEquals(verify.getString(R.string.notice7), toast());
		click(verify, R.id.tab_verify_by_email);
		type(verify, R.id.account_txt, "wangwu.medu.cn");
		click(verify, R.id.get_identify_code_button);
		assertEquals(verify.getString(R.string.msg_email_is_illegal), toast());
		type(verify, R.id.account_txt, "wangwu@medu.cn");
		click(verify, R.id.get_identify_code_button);
		AppDriver.idleUntil(() -> !app.server.getUploads(RequestCommand.MPL_GET_VERIFICATION_MESSAGE).isEmpty());
		// Picks a six-digit code that differs from the one sent, so the submit is certain to be
		// wrong.
		String wrong = sentCode(app.server, "wangwu@medu.cn").equals("000000") ? "111111" : "000000";
		type(verify, R.id.identify_code, wrong);
		click(verify, R.id.submit_button);
		AppDriver.idleUntil(() -> "Wrong verification code".equals(toast()));
		assertFalse(verify.isFinishing());
		// Back on the verify screen gives up: the login screen finishes too and nothing else
		// starts.
		verify.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		back(login, verify);
		assertTrue(login.isFinishing());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	// 没有快捷磁贴时用主菜单；拒绝强制更新则退出
	@Test
	public void homePageFallsBackAndForcedUpdateClosesTheApp() throws Exception {
		meta("user_homepage", true);
		MPL_LoginActivity login = app.start();
		AppDriver.type(login, "lisi", "654321");
		DWMMP_Shortcut_MenuActivity home = AppDriver.next(login, DWMMP_Shortcut_MenuActivity.class);
		// This account has no tiles, so the home page moves on to the menu and stores "NO".
		AppDriver.next(home, MPL_MainMenuActivity.class);
		assertEquals("NO", SettingsModel.instance.getUser_homepage());

		// Publishes version code 3, named 2.0, forced.
		AccountRelease.publish(app.server, "3", "2.0", true);
		MPL_LoginActivity update = app.start();
		AppDriver.type(update, "lisi", "654321");
		AppDriver.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertTrue(dialogMessage().startsWith(update.getString(R.string.soft_update_info_force)));
		// The negative button declines the update; because it is forced, the login screen finishes
		// and nothing else starts.
		AccountKit.dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		AppDriver.idleUntil(update::isFinishing);
		assertTrue(update.isFinishing());
		assertNull(shadowOf(update).getNextStartedActivity());
	}
}
