package com.drasania.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CountDownLatch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.drasania.AppDriver;
import com.jallemex.providers.downloads.DownloadThreadPool;

/** Helpers of the content area's job tests. */
class ContentKit {

	/** Text of the latest toast (MyToast shows its text in a TextView of its own). */
	static String toast() {
		Toast t = ShadowToast.getLatestToast();
		if (t == null) {
			return null;
		}
		// A toast given a TextView of its own keeps its text there rather than in the shadow's
		// recorded text, so the view is read first.
		return t.getView() instanceof TextView ? ((TextView) t.getView()).getText().toString() : ShadowToast.getTextOfLatestToast();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Runs the main looper, letting its clock go on (screens post delayed requests), until the condition holds. */
	static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		// At most 300 rounds, which is about 6 s of real sleep and 30 s of looper time. It returns
		// quietly if the condition never holds, so callers must assert afterwards.
		for (int i = 0; i < 300 && !condition.call(); i++) {
			// The real sleep gives background threads, such as network replies, time to work
			// between looper runs.
			Thread.sleep(20);
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
		}
	}

	/** Robolectric's ActivityThread has no system context, which the LocalActivityManager of a screen with tabs needs. */
	static void allowEmbeddedActivities() {
		Object thread = org.robolectric.util.ReflectionHelpers.callStaticMethod(
				org.robolectric.util.ReflectionHelpers.loadClass(ContentKit.class.getClassLoader(), "android.app.ActivityThread"), "currentActivityThread");
		org.robolectric.util.ReflectionHelpers.setField(thread, "mSystemContext", org.robolectric.RuntimeEnvironment.getApplication().getBaseContext());
	}

	/** Waits until the list shows at least one row. */
	static ListView list(Activity a, int id) throws Exception {
		final ListView list = (ListView) a.findViewById(id);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		// waitFor gives up without failing, so this assert is what reports a list that never got
		// an adapter.
		assertNotNull("list " + a.getResources().getResourceEntryName(id) + " empty", list.getAdapter());
		return list;
	}

	/** The row view the list shows at this position. */
	static View row(AdapterView<?> list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** Position of the row whose view shows this text in the view with this id. */
	static int find(AdapterView<?> list, int id, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View v = row(list, i).findViewById(id);
			// This is a prefix match and the first hit wins. A text that is the start of another
			// row's text picks whichever row comes first.
			if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(text)) {
				return i;
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** Taps the row that shows this text. */
	static void tapRow(ListView list, int id, String text) {
		int i = find(list, id, text);
		list.performItemClick(row(list, i), i, list.getAdapter().getItemId(i));
	}

	/** Waits for a new dialog (another than the one shown before) and returns it. */
	static AlertDialog dialog(final AlertDialog before) throws Exception {
		// The identity check against the earlier dialog keeps a dialog left over from a previous
		// step from being taken as the new one.
		AppDriver.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog() != before
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue("no dialog", d != null && d != before);
		return d;
	}

	static String message(AlertDialog d) {
		return shadowOf(d).getMessage().toString();
	}

	static Intent nextIntent(Activity a) throws Exception {
		final Intent[] next = new Intent[1];
		// getNextStartedActivity takes the intent off the queue, so the one found is kept in the
		// array rather than fetched again. The array is needed because a lambda can't assign a
		// local.
		AppDriver.idleUntil(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Another download keeps the app's single download thread busy until the latch is released. */
	static CountDownLatch busyDownloadThread() {
		final CountDownLatch latch = new CountDownLatch(1);
		DownloadThreadPool.getInstance().submitTask(() -> {
			try {
				// An interrupt ends the task just as releasing the latch would.
				latch.await();
			} catch (InterruptedException e) {
			}
		});
		return latch;
	}

	/** Sends a command to the backend as another client of the same user would (e.g. quiz results from another device). */
	static JSONObject send(int port, int cmd, String uid, Object data) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/MpxService").openConnection();
		c.setDoOutput(true);
		c.setRequestMethod("POST");
		JSONObject req = new JSONObject().put("cmd", cmd).put("uid", uid).put("lg", 1).put("body", new JSONObject().put("data", data));
		OutputStream out = c.getOutputStream();
		out.write(req.toString().getBytes("UTF-8"));
		out.close();
		// getInputStream throws on an HTTP error status, so a rejected command fails the test
		// here.
		return new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8"));
	}

	/** A quiz result row as the app uploads it (cmd 8). */
	static JSONObject quizResult(int id, int lsid, int courseId, int cwId, int score) throws Exception {
		return new JSONObject().put("id", id).put("learningSessionId", lsid).put("courseid", courseId).put("coursewareid", cwId)
				.put("questionaireId", 1).put("content", "").put("score", score).put("rowversion", "2024-03-01 10:00:00");
	}

	static JSONArray rows(JSONObject... rows) {
		JSONArray a = new JSONArray();
		for (JSONObject r : rows) {
			a.put(r);
		}
		return a;
	}
}
