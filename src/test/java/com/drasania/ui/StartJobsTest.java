/*
 * Drives the app through AppDriver from the splash screen to login, the main menu and exit,
 * checking both the screens and app.server's record of who is online. Each test gets a fresh
 * AppDriver in setUp and stops it in tearDown, so the login state in UserModel.instance and the
 * server's sessions start over for every test.
 */
package com.drasania.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.drasania.AppDriver;
import com.drasania.common.UserModel;
import com.drasania.model.MainMenuItemBean;
import com.drasania.mplportal.R;
import com.drasania.utils.MainMenuItemHelper;

/** Start, login, menu, exit, and the login's error paths. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
	private AppDriver app;

	@Before
	public void setUp() throws Exception {
		app = new AppDriver();
	}

	@After
	public void tearDown() throws Exception {
		app.stop();
	}

	@Test
	public void splashLeadsToTheLoginScreen() throws Exception {
		// app.start() returns the login screen reached after the splash, so a visible login button
		// shows the splash handed over.
		MPL_LoginActivity login = app.start();
		assertEquals(View.VISIBLE, login.findViewById(R.id.loginButton).getVisibility());
	}

	@Test
	public void everyTenantsSplashLeadsToTheLoginScreen() throws Exception {
		// Nine tenant codes are tried in turn; each is set as the TENANT_CODE meta value before
		// app.start(), and the code doubles as the assertion message so a failure names its
		// tenant.
		for (String code : "presentation presentation_uat presentation_cn presentation_cn_uat dwmmp dwmmp_uat hp citech portal".split(" ")) {
			AccountKit.meta("TENANT_CODE", code);
			MPL_LoginActivity login = app.start();
			assertEquals(code, View.VISIBLE, login.findViewById(R.id.loginButton).getVisibility());
		}
	}

	@Test
	public void loginReachesTheMenuAndKeepsTheAccount() throws Exception {
		app.login("zhangsan", "123456");
		assertEquals("zhangsan", UserModel.instance.getLoginId());
		assertEquals("10001", UserModel.instance.getAutoId());
		// Besides the client-side model, the server must hold a session for the account, which
		// exitLogsOutAtTheServer later expects to be cleared.
		assertTrue(app.server.isOnline("zhangsan"));
	}

	@Test
	public void menuShowsTheServerItemsAndOpensOne() throws Exception {
		MPL_MainMenuActivity menu = app.login("lisi", "654321");
		ListView list = (ListView) menu.findViewById(R.id.menuList);
		int training = -1;
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++) {
			MainMenuItemBean item = (MainMenuItemBean) list.getItemAtPosition(i);
			// Labels go through MainMenuItemHelper.getLocalValue, so the expected string compares
			// localized names in server order, each followed by a comma.
			names.append(MainMenuItemHelper.getLocalValue(item.getMenuItemName())).append(',');
			if ("com.drasania.mpl.MyTraining".equals(item.getMenuItemCode()))
				training = i;
		}
		assertEquals("Learning,News,My training,Quiz,System,Settings,Exit,", names.toString());
		// The row view comes from the adapter and the position doubles as the id, giving the item
		// click listener what a real tap would; if no MyTraining item were found, training stays
		// -1 and this call fails.
		list.performItemClick(list.getAdapter().getView(training, null, list), training, training);
		Intent opened = shadowOf(menu).getNextStartedActivity();
		assertEquals(MPL_MyTrainingActivity.class.getName(), opened.getComponent().getClassName());
	}

	@Test
	public void exitLogsOutAtTheServer() throws Exception {
		final MPL_MainMenuActivity menu = app.login("zhangsan", "123456");
		// Back on the main menu asks for confirmation in a dialog; its positive button confirms
		// the exit.
		menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The logout answer arrives later, so the test waits for the menu to finish before
		// checking the server.
		AppDriver.idleUntil(() -> menu.isFinishing());
		assertFalse(app.server.isOnline("zhangsan"));
		assertTrue(menu.isFinishing());
		assertFalse(UserModel.instance.isLoginStatus());
	}

	@Test
	public void loginRefusesEmptyFieldsWrongPasswordsAndNoNetwork() throws Exception {
		final MPL_LoginActivity login = app.start();
		final Button msg = (Button) login.findViewById(R.id.login_msg_txt);
		AppDriver.type(login, "zhangsan", "");
		// An empty password is refused locally: the password field gets an animation.
		assertNotNull(login.findViewById(R.id.password).getAnimation());
		AppDriver.type(login, "zhangsan", "wrong");
		// The wrong-password message only appears once the server has answered, hence the wait.
		AppDriver.idleUntil(() -> msg.getVisibility() == View.VISIBLE);
		assertEquals("Wrong user name or password", msg.getText().toString());
		ConnectivityManager cm = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the login fails before any request, so the message is checked
		// without waiting, and there is neither a next screen nor a server session.
		shadowOf(cm).setActiveNetworkInfo(null);
		AppDriver.type(login, "zhangsan", "123456");
		assertEquals(login.getString(R.string.login_error_net), msg.getText().toString());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(app.server.isOnline("zhangsan"));
	}
}
