package com.drasania.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Random;

import javax.imageio.ImageIO;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.drasania.AppDriver;

/** Helpers for the visit job tests: rows, toasts, dialogs, and the devices (camera, barcode scanner, GPS). */
class VisitKit {

	static final String VISIT_PLAN = "com.drasania.ui.VP_VisitPlanListActivity";
	static final String VISIT_SYNC = "com.drasania.ui.MPC_SyncActivity";

	/** Taps a main menu item whose menu extra another tenant sets otherwise (key, value pairs) and opens its screen. */
	static <T extends Activity> T tapWith(com.drasania.ui.MPL_MainMenuActivity menu, String code, Class<T> screen, String... extra) throws Exception {
		ListView list = (ListView) menu.findViewById(com.drasania.mplportal.R.id.menuList);
		for (int i = 0; i < list.getCount(); i++) {
			if (code.equals(((com.drasania.model.MainMenuItemBean) list.getItemAtPosition(i)).getMenuItemCode())) {
				// Position and id are both passed as the index.
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				// Pops the started intent, so later calls see only activities started after this
				// click.
				Intent started = shadowOf(menu).getNextStartedActivity();
				JSONObject menuextra = new JSONObject(started.getStringExtra("menuextra"));
				// extra holds key, value pairs, so its length must be even. An odd count throws on
				// the last key. A key already in menuextra is overwritten.
				for (int k = 0; k < extra.length; k += 2) {
					menuextra.put(extra[k], extra[k + 1]);
				}
				// Replaces the menu's own menuextra, so the opened screen reads the merged JSON
				// rather than the menu's original.
				started.putExtra("menuextra", menuextra.toString());
				return AppDriver.open(screen, started);
			}
		}
		throw new AssertionError("no menu item " + code);
	}

	/** Taps an item row and hands back the answer its editor would give. */
	static void answer(Activity items, int row, Class<?> editor, String result) {
		tapRow(items, com.drasania.mpccore.R.id.mpc_checkitem_listview, row);
		Intent started = shadowOf(items).getNextStartedActivity();
		assertEquals(editor.getName(), started.getComponent().getClassName());
		com.drasania.model.MPC_CheckItemBean item = (com.drasania.model.MPC_CheckItemBean) started.getSerializableExtra("checkitem");
		item.setResult(result);
		// The answer goes back under the same "checkitem" key the editor was handed, with the
		// bean's result set.
		shadowOf(items).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("checkitem", item));
	}

	/** Taps an item under an object of the grouped view and hands back the answer its editor would give. */
	static void answer(Activity grouped, android.widget.ExpandableListView list, int group, int child, String result) {
		// ExpandableListView clicks take a flat position that counts group rows too, so the group
		// and child pair is converted first.
		int flat = list.getFlatListPosition(android.widget.ExpandableListView.getPackedPositionForChild(group, child));
		list.performItemClick(list.getExpandableListAdapter().getChildView(group, child, false, null, list), flat, flat);
		Intent started = shadowOf(grouped).getNextStartedActivity();
		com.drasania.model.MPC_CheckItemBean item = (com.drasania.model.MPC_CheckItemBean) started.getSerializableExtra("checkitem");
		item.setResult(result);
		shadowOf(grouped).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("checkitem", item));
	}

	/** Clicks a row of a list as a finger would. */
	static void tapRow(Activity a, int listId, int row) {
		AdapterView<?> list = (AdapterView<?>) a.findViewById(listId);
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
	}

	/** The row view that a list's adapter shows. */
	static android.view.View row(Activity a, int listId, int row) {
		ListView list = (ListView) a.findViewById(listId);
		return list.getAdapter().getView(row, null, list);
	}

	static String text(android.view.View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Text of the latest toast (MyToast shows its text in a TextView of its own). */
	static String toast() {
		Toast t = ShadowToast.getLatestToast();
		// Null when no toast has been shown. The cast holds only while the toast's view is a
		// TextView.
		return t == null ? null : ((TextView) t.getView()).getText().toString();
	}

	/** Clicks a button of the latest dialog (its listener runs on the main looper). */
	static void clickDialog(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		// Runs the listener's posted work so its effects are visible when this returns.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	static String dialogMessage() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Null when no dialog has been shown.
		return d == null ? null : shadowOf(d).getMessage().toString();
	}

	/** Waits for and returns the next screen the activity starts (any kind). */
	static Intent started(Activity from) throws Exception {
		final Intent[] next = new Intent[1];
		// Tries up to 300 times, sleeping 10 ms and running 50 ms of main-looper time per try.
		// That is about 3 s of wall time and 15 s of looper time before "nothing started" fails.
		for (int i = 0; i < 300 && (next[0] = shadowOf(from).getNextStartedActivity()) == null; i++) {
			Thread.sleep(10);
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
		}
		assertNotNull("nothing started", next[0]);
		return next[0];
	}

	/** Hands the result the child screen set back to the screen that started it. */
	static void back(Activity parent, Activity child) {
		// Uses the child's own starting intent, so the parent matches the result to the request
		// that opened the child.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** The device's media scanner: finds nothing, so a camera intent keeps the file the app named. */
	public static class MediaScanner extends android.content.ContentProvider {
		@Override
		public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
			android.os.Bundle found = new android.os.Bundle();
			// Hands back a file URI for the path in arg unchanged.
			found.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return found;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public android.database.Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, android.content.ContentValues v) {
			return null;
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri uri, android.content.ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	static void installCamera() {
		// Registered under the MediaStore authority so the app's MediaStore calls reach
		// MediaScanner.
		org.robolectric.Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
	}

	/** The camera app: writes a JPEG where the app asked for it and answers OK. Returns the file. */
	static File takePhoto(Activity a, int width, int height) throws Exception {
		Intent camera = started(a);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		File out = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		writeJpeg(out, width, height);
		// The reply carries no data, so the app must read the file it named in EXTRA_OUTPUT.
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, new Intent());
		return out;
	}

	static void writeJpeg(File out, int width, int height) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		// The fixed seed gives the same pixels, and so the same file, on every run.
		Random r = new Random(7);
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++)
				image.setRGB(x, y, r.nextInt(0xffffff));
		// ImageIO cannot create a missing directory, so the parents are made first.
		out.getParentFile().mkdirs();
		ImageIO.write(image, "jpg", out);
	}

	/** Installs the barcode scanner app (com.drasania.barcode, versionCode 87) as a device would have it. */
	static void installScanner() {
		PackageInfo scanner = new PackageInfo();
		scanner.packageName = "com.drasania.barcode";
		scanner.versionCode = 87;
		ComponentName scan = new ComponentName("com.drasania.barcode", "com.drasania.barcode.CaptureActivity");
		org.robolectric.shadows.ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		pm.installPackage(scanner);
		pm.addActivityIfNotPresent(scan);
		IntentFilter filter = new IntentFilter("com.drasania.barcode.SCAN");
		// Implicit activity starts only match filters with CATEGORY_DEFAULT.
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		pm.addIntentFilterForActivity(scan, filter);
	}

	/** The scanner app reads a code and answers as it does. */
	static void scan(Activity a, String code) throws Exception {
		Intent scan = started(a);
		assertEquals("com.drasania.barcode.SCAN", scan.getAction());
		shadowOf(a).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code).putExtra("SCAN_RESULT_FORMAT", "EAN_13"));
	}

	/** GPS: the device reports a position on its network and GPS providers. */
	static void locate(double lat, double lon) {
		// Runs a second of pending main-looper work before any position is sent.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		for (String provider : new String[] { LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER }) {
			Location l = new Location(provider);
			l.setLatitude(lat);
			l.setLongitude(lon);
			// Stamped with the current wall and elapsed-realtime clocks, so the fix reads as
			// fresh.
			l.setTime(System.currentTimeMillis());
			l.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
			shadowOf(lm).simulateLocation(l);
		}
		// Delivers the simulated fixes to listeners before returning.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	static JSONObject last(java.util.List<JSONObject> rows) {
		// Null for an empty list.
		return rows.isEmpty() ? null : rows.get(rows.size() - 1);
	}
}
