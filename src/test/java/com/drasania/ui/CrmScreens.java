package com.drasania.ui;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.drasania.AppDriver;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/** Small helpers for the CRM, leave and form job tests: lists, rows, dialogs, toasts, results. */
final class CrmScreens {
	private CrmScreens() {
	}

	/** The list inside a pull-to-refresh view (or a plain ListView). */
	static ListView list(Activity a, int id) {
		View v = a.findViewById(id);
		// A PullToRefreshListView wraps its ListView, so the inner one is unwrapped; any other
		// non-ListView view fails the cast.
		return v instanceof PullToRefreshListView ? ((PullToRefreshListView) v).getRefreshableView() : (ListView) v;
	}

	/** Waits until the list holds at least n rows, and returns it. */
	static ListView rows(Activity a, int id, int n) throws Exception {
		// The list is looked up again on every poll because the adapter may be set only after data
		// arrives.
		AppDriver.idleUntil(() -> {
			ListAdapter ad = list(a, id).getAdapter();
			return ad != null && ad.getCount() >= n;
		});
		ListView lv = list(a, id);
		assertNotNull("no rows in the list", lv.getAdapter());
		return lv;
	}

	/** The row view the adapter shows at position i. */
	static View row(ListView lv, int i) {
		// A null convertView makes the adapter build a fresh row each call, detached from the
		// list, so repeated calls give distinct views.
		return lv.getAdapter().getView(i, null, lv);
	}

	/** Texts of the row's TextView with this id, for every row. */
	static String column(ListView lv, int id) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			TextView t = (TextView) row(lv, i).findViewById(id);
			// Every row adds a trailing '|': rows "A" and "B" give "A|B|", and an empty list gives
			// "". A row without this id throws.
			sb.append(t.getText()).append('|');
		}
		return sb.toString();
	}

	/** Taps row i as a user does. */
	static void tapRow(ListView lv, int i) {
		lv.performItemClick(row(lv, i), i, lv.getAdapter().getItemId(i));
	}

	/** The text of the latest toast (MyToast shows its text in its own view). */
	static String toast() {
		Toast t = ShadowToast.getLatestToast();
		if (t == null)
			return null;
		if (t.getView() instanceof TextView)
			return ((TextView) t.getView()).getText().toString();
		return ShadowToast.getTextOfLatestToast();
	}

	static AlertDialog dialog() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("no dialog", d);
		return d;
	}

	static String dialogMessage() {
		return shadowOf(dialog()).getMessage().toString();
	}

	/** Presses a button of the latest dialog (DialogInterface.BUTTON_POSITIVE / _NEGATIVE). */
	static void press(int which) {
		AlertDialog d = dialog();
		d.getButton(which).performClick();
		// Runs work the click posted to the main looper before returning.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Presses the button of the latest dialog that shows this text. */
	static void press(String label) {
		AlertDialog d = dialog();
		// Buttons are tried positive, negative, then neutral, so the first match wins when two
		// share a label.
		for (int which : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL }) {
			// Absent buttons return null and are skipped.
			if (d.getButton(which) != null && label.contentEquals(d.getButton(which).getText())) {
				d.getButton(which).performClick();
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no dialog button " + label);
	}

	static void ok() {
		press(DialogInterface.BUTTON_POSITIVE);
	}

	/** Hands the finished child's result back to the screen that started it. */
	static void back(Activity parent, Activity child) {
		// The child's own intent is passed back as the request, so the parent sees the intent it
		// started.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** The device's media scanner, which Android asks when a camera intent names a file: it keeps the file the app named. */
	public static class MediaScanner extends android.content.ContentProvider {
		@Override
		public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
			android.os.Bundle found = new android.os.Bundle();
			// The method name and extras are ignored; arg is read as a file path.
			found.putParcelable(android.content.Intent.EXTRA_STREAM, android.net.Uri.fromFile(new java.io.File(arg)));
			return found;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public android.database.Cursor query(android.net.Uri u, String[] p, String s, String[] a, String o) {
			return null;
		}

		@Override
		public String getType(android.net.Uri u) {
			return null;
		}

		@Override
		public android.net.Uri insert(android.net.Uri u, android.content.ContentValues v) {
			return null;
		}

		@Override
		public int delete(android.net.Uri u, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(android.net.Uri u, android.content.ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	static void installMediaScanner() {
		// Calls to the MediaStore authority reach this class only after this runs.
		org.robolectric.Robolectric.setupContentProvider(MediaScanner.class, android.provider.MediaStore.AUTHORITY);
	}

	/** Waits until the activity has finished (after a server answer). */
	static void finished(Activity a) throws Exception {
		AppDriver.idleUntil(() -> a.isFinishing());
	}
}
