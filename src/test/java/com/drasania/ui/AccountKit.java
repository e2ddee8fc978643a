package com.drasania.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.time.Duration;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

import com.drasania.http.request.RequestCommand;

/** Helpers of the account job tests: tenant meta-data, results handed back, toasts, dialogs, the stand-in's outbox. */
class AccountKit {

	/** Sets a manifest meta-data value (another tenant's) for this test only. */
	static void meta(String key, Object value) throws Exception {
		// Edits the installed package's meta-data bundle in place, so app code that reads the
		// manifest meta-data afterwards sees the new value.
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		Bundle metaData = shadowOf(pm).getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
				.applicationInfo.metaData;
		// Only Boolean and String values are handled; any other type fails with ClassCastException
		// at the String cast.
		if (value instanceof Boolean) {
			metaData.putBoolean(key, (Boolean) value);
		} else {
			metaData.putString(key, (String) value);
		}
	}

	/** The screen the activity started last (it must have started one), without opening it. */
	static Intent started(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started by " + from.getClass().getSimpleName(), intent);
		return intent;
	}

	/** Hands the result that the finished child set back to the screen that started it. */
	static void back(Activity parent, Activity child) {
		// The child must have called finish(), so that its result code and intent are the ones it
		// will hand back.
		assertEquals(child.getClass().getSimpleName() + " still open", true, child.isFinishing());
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
	}

	static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	/** Text of the latest toast (MyToast shows its text in its own view). */
	static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null) {
			return null;
		}
		String text = ShadowToast.getTextOfLatestToast();
		// getTextOfLatestToast gives null for a toast that was given its own view instead of
		// setText, so the text is then read from that view when it is a TextView.
		if (text == null && toast.getView() instanceof TextView) {
			text = ((TextView) toast.getView()).getText().toString();
		}
		return text;
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String dialogMessage() {
		return shadowOf(dialog()).getMessage().toString();
	}

	static void ok() {
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs what the click posted to the main looper, such as the dialog's dismiss and its
		// listener.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the main looper's clock run past the screens' short delays (postDelayed 100 ms). */
	static void later() {
		// 200 ms is past a single 100 ms delay, so one call runs the delayed step and anything
		// posted without delay before it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	/** The code the stand-in last sent to this phone number or address. */
	static String sentCode(BackendServer server, String receiver) throws Exception {
		String code = null;
		// Every upload is walked and the last match kept, so a code sent again wins over an
		// earlier one; no match fails the assertion.
		for (JSONObject row : server.getUploads(RequestCommand.MPL_GET_VERIFICATION_MESSAGE)) {
			if (row.getString("receiver").equals(receiver)) {
				code = row.getString("identifycode");
			}
		}
		assertNotNull("no code sent to " + receiver, code);
		return code;
	}

	static boolean visible(Activity screen, int id) {
		return screen.findViewById(id).getVisibility() == View.VISIBLE;
	}
}
