package com.drasania;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import backend.BackendServer;

import com.drasania.common.SettingsModel;
import com.drasania.http.HttpTaskPool;
import com.drasania.model.MainMenuItemBean;
import com.drasania.mplportal.R;
import com.drasania.ui.MPL_LoginActivity;
import com.drasania.ui.MPL_MainMenuActivity;
import com.drasania.ui.MPL_SplashActivity;

/** Drives the app as a user does, against the backend stand-in on loopback; prints each screen it reaches. */
public class AppDriver {
	public final BackendServer server;

	public AppDriver() throws Exception {
		// Reports external storage as mounted, so app code that checks it goes ahead.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Port 0 takes any free port. The URL below reads the real one after start.
		server = new BackendServer(0);
		server.start();
		// Tests that point the app at loopback port 1 instead make every request fail as if
		// offline.
		SettingsModel.instance.setService_Url("http://127.0.0.1:" + server.getPort() + "/MpxService");
	}

	/** Ends a test once the app has handled the answers to its requests, so that none lands in the next test. */
	public void stop() throws Exception {
		// Quiet means no HTTP task is running, none is queued, and the main looper has nothing
		// due. This assumes HttpTaskPool's executor is a ThreadPoolExecutor.
		Callable<Boolean> quiet = () -> {
			ThreadPoolExecutor pool = (ThreadPoolExecutor) HttpTaskPool.getInstance().getExecutorService();
			return pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle();
		};
		// Checks twice, 20 ms apart, so a task that is just handing its answer to the main looper
		// isn't taken for quiet.
		idleUntil(() -> {
			boolean was = quiet.call();
			Thread.sleep(20);
			return was && quiet.call();
		});
		// Reached either when quiet or when idleUntil gives up after about 6 seconds.
		server.stop();
	}

	/** Runs the main looper until the condition holds (server answers arrive on other threads). */
	public static void idleUntil(Callable<Boolean> condition) throws Exception {
		// At most 300 rounds of 20 ms (about 6 s). It returns silently on timeout, so callers
		// assert afterwards.
		for (int i = 0; i < 300 && !condition.call(); i++) {
			Thread.sleep(20);
			// Runs the main-thread work posted meanwhile, which is where the app handles server
			// answers.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Waits for the next screen that the activity starts and opens it. */
	public static <T extends Activity> T next(Activity from, Class<T> expected) throws Exception {
		final Intent[] started = new Intent[1];
		// getNextStartedActivity consumes the intent, so each started screen is returned only
		// once.
		idleUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertNotNull(expected.getSimpleName() + " not started", started[0]);
		return open(expected, started[0]);
	}

	public static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// Fails if the intent opens a different screen than the test expects.
		if (!screen.getName().equals(intent.getComponent().getClassName()))
			throw new AssertionError("started " + intent.getComponent().getClassName() + ", expected " + screen.getName());
		System.out.println("screen: " + screen.getSimpleName());
		// setup() takes the activity through create, start and resume, and makes it visible.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The launcher: the splash for its three seconds, then the login screen. */
	public MPL_LoginActivity start() throws Exception {
		MPL_SplashActivity splash = open(MPL_SplashActivity.class, new Intent().setClassName("com.drasania.mpl.medu", MPL_SplashActivity.class.getName()));
		// Advances the main looper clock by 3 s, which fires the splash's delayed move.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		return next(splash, MPL_LoginActivity.class);
	}

	public static void type(MPL_LoginActivity login, String user, String password) {
		((EditText) login.findViewById(R.id.username)).setText(user);
		((EditText) login.findViewById(R.id.password)).setText(password);
		// Login runs asynchronously; callers wait for its result with next().
		login.findViewById(R.id.loginButton).performClick();
	}

	/** Taps the main menu's item with this code and opens the screen it starts. */
	public static <T extends Activity> T tap(MPL_MainMenuActivity menu, String code, Class<T> expected) {
		ListView list = (ListView) menu.findViewById(R.id.menuList);
		for (int i = 0; i < list.getCount(); i++) {
			if (code.equals(((MainMenuItemBean) list.getItemAtPosition(i)).getMenuItemCode())) {
				// Clicks a freshly built row view, using the position as the id.
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				// The item click starts its screen synchronously, so no idling is needed.
				Intent started = shadowOf(menu).getNextStartedActivity();
				assertNotNull(code + " started nothing", started);
				return open(expected, started);
			}
		}
		throw new AssertionError("no menu item " + code);
	}

	public MPL_MainMenuActivity login(String user, String password) throws Exception {
		MPL_LoginActivity login = start();
		type(login, user, password);
		return next(login, MPL_MainMenuActivity.class);
	}
}
