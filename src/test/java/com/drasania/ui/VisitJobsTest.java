/*
 * Robolectric tests that drive the store-visit screens end to end through AppDriver and read back
 * what its in-process server received, by request command, with getUploads and getFile. The
 * private helpers chain the screens: plan() logs in and opens the visit plan, store() opens a
 * store's menu, signIn() completes a sign-in, and objects() and items() walk into a check form.
 * Two fields carry state between helpers and test code: mainMenu, set by plan(), lets later steps
 * reach sync without logging in again, and signInIntent, set by store(), is what signInScreen()
 * opens. So plan() must run before any use of mainMenu, and store() before signInScreen() or
 * signIn(). Every test gets a new AppDriver in setUp, which tearDown stops.
 */
package com.drasania.ui;

import static com.drasania.ui.VisitKit.back;
import static com.drasania.ui.VisitKit.dialogMessage;
import static com.drasania.ui.VisitKit.last;
import static com.drasania.ui.VisitKit.row;
import static com.drasania.ui.VisitKit.tapRow;
import static com.drasania.ui.VisitKit.text;
import static com.drasania.ui.VisitKit.toast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.drasania.AppDriver;
import com.drasania.common.BaseApplication;
import com.drasania.http.request.RequestCommand;
import com.drasania.model.MPC_VisitMenuItemBean;
import com.drasania.mpccore.R;

/** Store visits: visit plan, visit menu, sign in/out with photo, check forms and items, filters, scoring, feedback, sync. */
@RunWith(RobolectricTestRunner.class)
public class VisitJobsTest {
	/**
	 * Per-test driver; its server field records every upload and stored file that the assertions
	 * inspect.
	 */
	private AppDriver app;

	@Before
	public void setUp() throws Exception {
		app = new AppDriver();
		// Runs for every test, including those that never reach a photo screen.
		VisitKit.installCamera();
	}

	@After
	public void tearDown() throws Exception {
		// JUnit runs this even when the test failed, so each driver from setUp is stopped.
		app.stop();
	}

	/** Main menu -> Visit plan (menu extra as the server gives it, or changed by key, value pairs), with the plan downloaded. */
	private MPL_MainMenuActivity mainMenu;

	/**
	 * The extra pairs change the menu settings before the plan opens, e.g. ("objectanditem", "1")
	 * gives the grouped check screen and ("signpicture", "M", "submitlater", "0") the strict
	 * sign-in used below.
	 */
	private VP_VisitPlanListActivity plan(String... extra) throws Exception {
		// Kept in mainMenu so that sync tests can tap the sync entry later in the same session; a
		// test using mainMenu must therefore have called plan(), directly or through shelfA(),
		// shelfB() or store().
		mainMenu = app.login("zhangsan", "123456");
		VP_VisitPlanListActivity plan = VisitKit.tapWith(mainMenu, VisitKit.VISIT_PLAN, VP_VisitPlanListActivity.class, extra);
		final ListView list = (ListView) plan.findViewById(R.id.vp_visitplan_listview);
		// The plan loads asynchronously, so this waits for an adapter with at least one row; a
		// plan with no stores would not meet the condition, which is why the no-stores test opens
		// the plan with AppDriver.tap instead.
		AppDriver.idleUntil(() -> list.getAdapter() != null && list.getCount() > 0);
		return plan;
	}

	/** The sign-in screen that a store's menu opened by itself, not yet shown. */
	private Intent signInIntent;

	/** Visit plan -> a store's visit menu, with its forms downloaded; the sign-in screen it opens by itself is kept in signInIntent. */
	private MPC_VisitMenuListActivity store(VP_VisitPlanListActivity plan, int row) throws Exception {
		// The row index follows the plan's order: 0 is the S001 store and 1 the second store.
		tapRow(plan, R.id.vp_visitplan_listview, row);
		MPC_VisitMenuListActivity menu = AppDriver.next(plan, MPC_VisitMenuListActivity.class);
		final ListView list = (ListView) menu.findViewById(R.id.mpc_visitmenu_listview);
		// Waits for the downloaded forms; each menu in these tests ends with five rows: sign-in,
		// two forms, feedback, sign-out.
		AppDriver.idleUntil(() -> list.getCount() > 2);
		// The menu starts the sign-in screen on its own; the intent is captured here and replaced
		// on each store() call, so signInScreen() always opens the one from the latest store.
		signInIntent = VisitKit.started(menu);
		return menu;
	}

	/**
	 * Joins item names, each followed by a comma, so items A and B give "A,B," and an empty menu
	 * gives "".
	 */
	static String menuNames(MPC_VisitMenuListActivity menu) {
		ListView list = (ListView) menu.findViewById(R.id.mpc_visitmenu_listview);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++) {
			s.append(((MPC_VisitMenuItemBean) list.getItemAtPosition(i)).getName()).append(',');
		}
		return s.toString();
	}

	/** The sign-in screen that the menu of a store not yet signed in opens by itself. */
	private VP_SignInActivity signInScreen(MPC_VisitMenuListActivity menu) throws Exception {
		// Opens the sign-in activity from the intent that the latest store() call captured.
		return AppDriver.open(VP_SignInActivity.class, signInIntent);
	}

	/** Signs in at the store and goes back to its menu. */
	private void signIn(MPC_VisitMenuListActivity menu) throws Exception {
		VP_SignInActivity signIn = signInScreen(menu);
		// The first press sends the sign-in; the upload and the toast both arrive asynchronously.
		signIn.findViewById(R.id.vp_signin_button).performClick();
		// Waits for both, because the upload may be recorded before the screen shows its toast.
		AppDriver.idleUntil(() -> !app.server.getUploads(RequestCommand.MPC_UPLOAD_CHECKINOUT).isEmpty() && toast() != null);
		// The same button is pressed again once the sign-in is recorded; every sign-in in these
		// tests does this before going back to the menu.
		signIn.findViewById(R.id.vp_signin_button).performClick();
		back(menu, signIn);
	}

	/** Store menu -> the first check type (Display check) -> its one step, skipped -> its objects. */
	private MPC_CheckObjectListActivity objects(MPC_VisitMenuListActivity menu, int typeRow) throws Exception {
		// typeRow counts the sign-in row as 0, so 1 is the store's first form and 2 its second.
		tapRow(menu, R.id.mpc_visitmenu_listview, typeRow);
		MPC_CheckStepListActivity steps = AppDriver.next(menu, MPC_CheckStepListActivity.class);
		return AppDriver.next(steps, MPC_CheckObjectListActivity.class);
	}

	/**
	 * Object rows in the test forms: 0 is Brand A shelf and 1 is Brand B shelf.
	 */
	private MPC_CheckItemListActivity items(MPC_CheckObjectListActivity objects, int row) throws Exception {
		tapRow(objects, R.id.mpc_checkobject_listview, row);
		return AppDriver.next(objects, MPC_CheckItemListActivity.class);
	}

	/** Brand A shelf's items: text, integer, decimal, single, multiple, date, time, Y/N. */
	private MPC_CheckItemListActivity shelfA() throws Exception {
		// Builds a whole new login, plan and store chain each call; item rows 0 to 7 follow the
		// type order in the comment above, so row 1 is the integer item and row 7 the Y/N switch.
		return items(objects(store(plan(), 0), 1), 0);
	}

	/** Brand B shelf's items: picture, signature, barcode. */
	private MPC_CheckItemListActivity shelfB() throws Exception {
		// Rows 0, 1 and 2 of this shelf are the picture, signature and barcode items.
		return items(objects(store(plan(), 0), 1), 1);
	}

	/**
	 * Reads the text result view of one item row, which the list shows after an answer is saved.
	 */
	static String result(MPC_CheckItemListActivity items, int row) {
		return text(row(items, R.id.mpc_checkitem_listview, row), R.id.mpc_checkitem_text_result);
	}

	static void press(android.app.Activity a, int id) {
		a.findViewById(id).performClick();
	}

	@Test
	public void thePlanListsTodaysStoresAndBadgesTheUnvisited() throws Exception {
		VP_VisitPlanListActivity plan = plan();
		ListView list = (ListView) plan.findViewById(R.id.vp_visitplan_listview);
		// Both stores are unvisited, so the badge below shows the same count of 2.
		assertEquals(2, list.getCount());
		View first = row(plan, R.id.vp_visitplan_listview, 0);
		assertEquals("S001 Nanjing Rd store", text(first, R.id.vp_visitplan_listitem_name));
		assertEquals("100 East Nanjing Rd", text(first, R.id.vp_visitplan_listitem_code));
		TextView name = (TextView) plan.findViewById(R.id.vp_visitplan_name_textview);
		// The badge has no id used here; it is found as the second child of the title's parent, so
		// a layout change that moves it breaks this lookup.
		TextView badge = (TextView) ((ViewGroup) name.getParent()).getChildAt(1);
		assertEquals("2", badge.getText().toString());
		assertEquals(View.VISIBLE, badge.getVisibility());
	}

	@Test
	public void aStoresMenuListsItsTasksAndOpensSignInFirst() throws Exception {
		VP_VisitPlanListActivity plan = plan();
		MPC_VisitMenuListActivity menu = store(plan, 0);
		// The store name in the title drops the store code that the plan row shows.
		assertEquals("Nanjing Rd store", text(menu.getWindow().getDecorView(), R.id.vp_outletname_textview));
		assertEquals("签到,Display check,Promotion check,门店反馈,签出,", menuNames(menu));
		// Proves the menu opened the sign-in screen itself, before any tap on the sign-in row.
		assertEquals(VP_SignInActivity.class.getName(), signInIntent.getComponent().getClassName());
		// The second store lists its own two forms, so the menu is rebuilt from each store's
		// downloaded forms.
		MPC_VisitMenuListActivity twoForms = store(plan, 1);
		assertEquals("签到,Store check,Safety check,门店反馈,签出,", menuNames(twoForms));
	}

	@Test
	public void signingInSendsTheTimeAndPosition() throws Exception {
		VP_VisitPlanListActivity plan = plan();
		// Set before the store opens so the sign-in picks up these coordinates.
		VisitKit.locate(31.2304, 121.4737);
		MPC_VisitMenuListActivity menu = store(plan, 0);
		VP_SignInActivity signIn = signInScreen(menu);
		signIn.findViewById(R.id.vp_signin_button).performClick();
		AppDriver.idleUntil(() -> toast() != null);
		signIn.findViewById(R.id.vp_signin_button).performClick();
		JSONObject sent = last(app.server.getUploads(RequestCommand.MPC_UPLOAD_CHECKINOUT));
		assertEquals("S001", sent.getString("destinationcode"));
		// checktype 1 marks a sign-in; sign-out sends 2, as signingOutSubmitsTheVisit checks.
		assertEquals(1, sent.getInt("checktype"));
		// Coordinates are compared as strings, so the sent value must keep exactly four decimals
		// here.
		assertEquals("31.2304", sent.getString("lat"));
		assertEquals("121.4737", sent.getString("lon"));
		// The toast quotes the server's rowversion for the sign-in.
		assertEquals("Recorded at " + sent.getString("rowversion"), toast());
		back(menu, signIn);
		String status = text(row(menu, R.id.mpc_visitmenu_listview, 0), R.id.mpc_visitmenuitem_status);
		// substring(11, 16) keeps the five characters at indexes 11 to 15 of rowversion; for a
		// stamp laid out as yyyy-MM-dd HH:mm:ss that is HH:mm, shown after the sign-in label in
		// the first menu row.
		assertEquals(menu.getString(R.string.vp_sign_timein) + sent.getString("rowversion").substring(11, 16), status);
	}

	@Test
	public void theStorePhotoIsUploadedInBlocksAndLinkedToTheSignIn() throws Exception {
		VP_SignInActivity signIn = signInScreen(store(plan(), 0));
		press(signIn, R.id.vp_signin_capture_imageview);
		VP_StoreSubmitImageActivity photo = AppDriver.next(signIn, VP_StoreSubmitImageActivity.class);
		File jpg = VisitKit.takePhoto(photo, 160, 120);
		AppDriver.idleUntil(() -> photo.isFinishing());
		// The photo screen returns the server's file id, which is also the local file name under
		// IMAGE_BASE_PATH.
		String id = shadowOf(photo).getResultIntent().getStringExtra("fileshareid");
		assertEquals(BaseApplication.IMAGE_BASE_PATH + id, jpg.getPath());
		// The server's copy must equal the whole local file, so every block was stored and joined
		// in order.
		assertArrayEquals(Files.readAllBytes(jpg.toPath()), app.server.getFile(id));
		back(signIn, photo);
		// The link between photo and sign-in is sent only after returning to the sign-in screen,
		// so the wait follows back().
		AppDriver.idleUntil(() -> !app.server.getUploads(RequestCommand.MPC_UPLOAD_CHECKINOUT_IMAGE).isEmpty());
		JSONObject linked = last(app.server.getUploads(RequestCommand.MPC_UPLOAD_CHECKINOUT_IMAGE));
		assertEquals(id, linked.getString("image"));
		assertEquals(1, linked.getInt("checktype"));
	}

	@Test
	public void signingOutSubmitsTheVisit() throws Exception {
		MPC_VisitMenuListActivity menu = store(plan(), 0);
		signIn(menu);
		// Row 4 is the sign-out row, the last of five.
		tapRow(menu, R.id.mpc_visitmenu_listview, 4);
		assertEquals(menu.getString(R.string.mpc_signout_confirm), dialogMessage());
		// Sign-out opens only after this confirmation is accepted.
		VisitKit.clickDialog(AlertDialog.BUTTON_POSITIVE);
		VP_SignOutActivity out = AppDriver.next(menu, VP_SignOutActivity.class);
		// The sign-out screen reuses the sign-in button id for its submit button.
		press(out, R.id.vp_signin_button);
		// The upload runs asynchronously; the completion dialog is the signal it finished.
		AppDriver.idleUntil(() -> out.getString(R.string.mpc_upload_complete).equals(dialogMessage()));
		assertEquals(out.getString(R.string.mpc_upload_complete), dialogMessage());
		JSONObject signedOut = last(app.server.getUploads(RequestCommand.MPC_UPLOAD_CHECKINOUT));
		assertEquals("S001", signedOut.getString("destinationcode"));
		assertEquals(2, signedOut.getInt("checktype"));
	}

	@Test
	public void answersOfACheckFormAreKeptAndTheObjectTicked() throws Exception {
		MPC_CheckObjectListActivity objects = objects(store(plan(), 0), 1);
		assertEquals("Brand A shelf", text(row(objects, R.id.mpc_checkobject_listview, 0), R.id.mpc_checkobjectitem_name));
		// An object with no results shows the not-done label.
		assertEquals(objects.getString(R.string.mpc_check_status_notdone), text(row(objects, R.id.mpc_checkobject_listview, 0), R.id.mpc_checkobjectitem_status));
		MPC_CheckItemListActivity items = items(objects, 0);
		// The Y/N item is answered by its switch in the list row itself, with no separate answer
		// screen.
		row(items, R.id.mpc_checkitem_listview, 7).findViewById(R.id.mpc_checkitem_switch_result).performClick();
		VisitKit.answer(items, 0, MPC_CheckItemSubmitTextActivity.class, "Tidy");
		// A single choice is answered by option index; "1" here is the same option that
		// chosenOptionsShowInTheirRows sees shown as "Dusty".
		VisitKit.answer(items, 3, MPC_CheckItemSubmitSingleChoiceListActivity.class, "1");
		// Leaving succeeds because the answered items include every required one;
		// requiredItemsMustBeAnsweredBeforeLeavingOrDiscarded shows that answering only row 1 is
		// not enough.
		press(items, R.id.customer_title_back_btn);
		assertTrue(items.isFinishing());
		back(objects, items);
		// A finished object shows an empty status instead of the not-done label.
		assertEquals("", text(row(objects, R.id.mpc_checkobject_listview, 0), R.id.mpc_checkobjectitem_status));
		// Results are read back from the batch stored with status "B"; item codes follow row
		// order, I01 for row 0 up to I08 for row 7.
		String stored = com.drasania.service.MPC_CheckObjectResultService.getCheckObjectBatchResultBeans("B").get(0).getOjblist().get(0).getCheckItemList();
		assertTrue(stored, stored.contains("{\"itemcode\":\"I01\",\"result\":\"Tidy\"}"));
		assertTrue(stored, stored.contains("{\"itemcode\":\"I04\",\"result\":\"1\"}"));
		assertTrue(stored, stored.contains("{\"itemcode\":\"I08\",\"result\":\"Y\"}"));
	}

	@Test
	public void aNumberTypedForAnItemShowsInItsRow() throws Exception {
		MPC_CheckItemListActivity items = shelfA();
		tapRow(items, R.id.mpc_checkitem_listview, 1);
		MPC_CheckItemSubmitTextActivity number = AppDriver.next(items, MPC_CheckItemSubmitTextActivity.class);
		// The answer screen's title is the item's name.
		assertEquals("Facings", text(number.getWindow().getDecorView(), R.id.mpc_checkitem_dialog_title));
		((TextView) number.findViewById(R.id.mpc_checkitem_submit_text)).setText("12");
		// A valid number closes the screen at once.
		press(number, R.id.mpc_checkitem_submit_button);
		assertTrue(number.isFinishing());
		back(items, number);
		assertEquals("12", result(items, 1));
	}

	@Test
	public void chosenOptionsShowInTheirRows() throws Exception {
		MPC_CheckItemListActivity items = shelfA();
		tapRow(items, R.id.mpc_checkitem_listview, 3);
		MPC_CheckItemSubmitSingleChoiceListActivity single = AppDriver.next(items, MPC_CheckItemSubmitSingleChoiceListActivity.class);
		// Option row 1 is stored as index "1" and shown by its label.
		tapRow(single, R.id.mpc_checkitem_submit_listchoice_listview, 1);
		assertTrue(single.isFinishing());
		back(items, single);
		assertEquals("Dusty", result(items, 3));
		tapRow(items, R.id.mpc_checkitem_listview, 4);
		MPC_CheckItemSubmitMultipleChoiceListActivity multiple = AppDriver.next(items, MPC_CheckItemSubmitMultipleChoiceListActivity.class);
		tapRow(multiple, R.id.mpc_checkitem_submit_listchoice_listview, 0);
		tapRow(multiple, R.id.mpc_checkitem_submit_listchoice_listview, 2);
		// Multiple choice needs the submit button, unlike single choice, which closes on the tap.
		press(multiple, R.id.mpc_checkitem_submit_button);
		back(items, multiple);
		// Chosen labels are joined with ';' in list order, so rows 0 and 2 give "Poster;Price
		// tag".
		assertEquals("Poster;Price tag", result(items, 4));
	}

	@Test
	public void aDateAndATimeSetOnThePickersShowInTheirRows() throws Exception {
		MPC_CheckItemListActivity items = shelfA();
		tapRow(items, R.id.mpc_checkitem_listview, 5);
		MPC_CheckItemSubmitDateActivity date = AppDriver.next(items, MPC_CheckItemSubmitDateActivity.class);
		((android.widget.DatePicker) date.findViewById(R.id.mpc_checkitem_submit_text)).updateDate(2024, 4, 3);
		press(date, R.id.mpc_checkitem_submit_button);
		back(items, date);
		assertEquals("2024-05-03", result(items, 5));
		tapRow(items, R.id.mpc_checkitem_listview, 6);
		MPC_CheckItemSubmitTimeActivity time = AppDriver.next(items, MPC_CheckItemSubmitTimeActivity.class);
		android.widget.TimePicker picker = (android.widget.TimePicker) time.findViewById(R.id.mpc_checkitem_submit_text);
		// The time picker opens at hour 9 for this item.
		assertEquals(9, picker.getHour());
		picker.setHour(8);
		picker.setMinute(30);
		press(time, R.id.mpc_checkitem_submit_button);
		back(items, time);
		// Hour and minute are zero-padded, so 8 and 30 show as "08:30".
		assertEquals("08:30", result(items, 6));
	}

	@Test
	public void aPhotoTakenForAPictureItemIsUploadedAndShown() throws Exception {
		MPC_CheckItemListActivity items = shelfB();
		tapRow(items, R.id.mpc_checkitem_listview, 0);
		MPC_CheckItemSubmitImageActivity photo = AppDriver.next(items, MPC_CheckItemSubmitImageActivity.class);
		File jpg = VisitKit.takePhoto(photo, 160, 120);
		AppDriver.idleUntil(() -> photo.isFinishing());
		back(items, photo);
		// For a check-item photo the local file name is the id the server stores it under.
		String id = jpg.getName();
		assertArrayEquals(Files.readAllBytes(jpg.toPath()), app.server.getFile(id));
		android.widget.ImageView shown = (android.widget.ImageView) row(items, R.id.mpc_checkitem_listview, 0).findViewById(R.id.mpc_checkitem_image_result);
		// The row shows the photo as a bitmap in place of a text result.
		assertTrue(shown.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
		// Once uploaded, the history entry for S001 carries status "M"; a failed upload leaves
		// status "B", as the retry test shows.
		assertEquals("M", com.drasania.service.FileService.getFileUploadHistorys("S001", "M").get(0).getPos_status());
	}

	@Test
	public void aSignatureIsSavedAsAnImageAndUploaded() throws Exception {
		MPC_CheckItemListActivity items = shelfB();
		tapRow(items, R.id.mpc_checkitem_listview, 1);
		MPC_CheckItemSubmitSignatureActivity sign = AppDriver.next(items, MPC_CheckItemSubmitSignatureActivity.class);
		View pad = sign.findViewById(R.id.mpc_checkitem_submit_text);
		// Down, move and up at 0, 10 and 20 ms draw one stroke so the pad is not empty.
		pad.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
		pad.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_MOVE, 60, 40, 0));
		pad.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 20, android.view.MotionEvent.ACTION_UP, 90, 20, 0));
		press(sign, R.id.mpc_checkitem_submit_button);
		AppDriver.idleUntil(() -> sign.isFinishing());
		// The signature's result is the id of the saved image file, which is also its name under
		// IMAGE_BASE_PATH.
		String id = ((com.drasania.model.MPC_CheckItemBean) shadowOf(sign).getResultIntent().getSerializableExtra("checkitem")).getResult();
		File image = new File(BaseApplication.IMAGE_BASE_PATH + id);
		// A non-empty file proves the stroke was rendered and saved before upload.
		assertTrue(image.length() > 0);
		assertArrayEquals(Files.readAllBytes(image.toPath()), app.server.getFile(id));
		back(items, sign);
		assertEquals(View.VISIBLE, row(items, R.id.mpc_checkitem_listview, 1).findViewById(R.id.mpc_checkitem_image_result).getVisibility());
	}

	@Test
	public void aScannedBarcodeShowsInItsRow() throws Exception {
		// Must come before the tap; without a scanner the item opens an install prompt, as
		// cancelledDevicesAndAMissingScannerLeaveItemsUnchanged shows.
		VisitKit.installScanner();
		MPC_CheckItemListActivity items = shelfB();
		tapRow(items, R.id.mpc_checkitem_listview, 2);
		VisitKit.scan(items, "6901234567892");
		assertEquals("6901234567892", result(items, 2));
	}

	@Test
	public void searchAndFilterNarrowTheObjects() throws Exception {
		MPC_CheckObjectListActivity objects = objects(store(plan(), 0), 1);
		ListView list = (ListView) objects.findViewById(R.id.mpc_checkobject_listview);
		((TextView) objects.findViewById(R.id.search_editText)).setText("Brand B");
		// The search text is applied when the search icon is pressed.
		press(objects, R.id.search_imageView);
		assertEquals(1, list.getCount());
		assertEquals("Brand B shelf", text(row(objects, R.id.mpc_checkobject_listview, 0), R.id.mpc_checkobjectitem_name));
		press(objects, R.id.filter_imageView);
		MPC_CheckObjectListFilterActivity filter = AppDriver.next(objects, MPC_CheckObjectListFilterActivity.class);
		android.widget.Spinner brand = (android.widget.Spinner) filter.findViewById(R.id.checkobjectlist_filter_spiner1);
		// The filter screen labels each spinner with the form's filter field name.
		assertEquals("Brand", text(filter.getWindow().getDecorView(), R.id.checkobjectlist_filter_textview1));
		brand.setSelection(1);
		// Idling the main looper lets the spinner's selection listener run before the search
		// button reads it.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		press(filter, R.id.mpc_objectlist_filter_search_button);
		back(objects, filter);
		list = (ListView) objects.findViewById(R.id.mpc_checkobject_listview);
		assertEquals(1, list.getCount());
		// The filter gives Brand A shelf although the text search had left only Brand B shelf, so
		// the filter's result replaces the search result and does not narrow it further.
		assertEquals("Brand A shelf", text(row(objects, R.id.mpc_checkobject_listview, 0), R.id.mpc_checkobjectitem_name));
	}

	@Test
	public void anObjectIsScoredWithARemarkCountedAndSentAtSignOut() throws Exception {
		// With "objectanditem" set to 1 the step opens a grouped list of objects with their items.
		MPC_VisitMenuListActivity menu = store(plan("objectanditem", "1"), 0);
		signIn(menu);
		tapRow(menu, R.id.mpc_visitmenu_listview, 1);
		MPC_CheckStepListActivity steps = AppDriver.next(menu, MPC_CheckStepListActivity.class);
		MPC_CheckObjectAndItemListActivity grouped = AppDriver.next(steps, MPC_CheckObjectAndItemListActivity.class);
		android.widget.ExpandableListView list = (android.widget.ExpandableListView) grouped.findViewById(R.id.mpc_checkobjectanditem_listview);
		// The group view is built through the adapter to reach its audit button.
		list.getExpandableListAdapter().getGroupView(0, true, null, list).findViewById(R.id.mpc_checkobjectanditem_group_audit).performClick();
		MPC_CheckObjectAuditListActivity audit = AppDriver.next(grouped, MPC_CheckObjectAuditListActivity.class);
		// Option row 2 is the "Poor" rating.
		tapRow(audit, R.id.mpc_checkitem_submit_listchoice_listview, 2);
		((TextView) audit.findViewById(R.id.mpc_checkitem_submit_text)).setText("Shelf broken");
		press(audit, R.id.mpc_checkitem_submit_button);
		assertTrue(audit.isFinishing());
		// The score string has four fields split by '|': score 0, label "Poor", option index 2
		// from the row tapped above, and the remark.
		assertEquals("0|Poor|2|Shelf broken", shadowOf(audit).getResultIntent().getStringExtra("score"));
		back(grouped, audit);
		View group = list.getExpandableListAdapter().getGroupView(0, true, null, list);
		// The group's audit button then shows the chosen label.
		assertEquals("Poor", ((TextView) group.findViewById(R.id.mpc_checkobjectanditem_group_audit)).getText().toString());

		// 答完必答项离开：分数随对象结果保存，签出时计入总分并上传
		VisitKit.answer(grouped, list, 0, 0, "Tidy");
		// Group 0 item 3 is the single-choice item and group 1 item 0 the picture item, answered
		// so that the required items are filled and leaving succeeds.
		VisitKit.answer(grouped, list, 0, 3, "1");
		VisitKit.answer(grouped, list, 1, 0, "shelf.jpg");
		press(grouped, R.id.customer_title_back_btn);
		assertTrue(grouped.isFinishing());
		tapRow(menu, R.id.mpc_visitmenu_listview, 4);
		VisitKit.clickDialog(AlertDialog.BUTTON_POSITIVE);
		VP_SignOutActivity out = AppDriver.next(menu, VP_SignOutActivity.class);
		press(out, R.id.vp_signin_button);
		// Before uploading, sign-out shows the visit's total score in place of "#score"; with one
		// object scored 0 the total is 0.
		assertEquals(out.getString(R.string.mpc_audit_score_msg).replace("#score", "0"), dialogMessage());
		VisitKit.clickDialog(AlertDialog.BUTTON_POSITIVE);
		AppDriver.idleUntil(() -> out.getString(R.string.mpc_upload_complete).equals(dialogMessage()));
		// Scored results are uploaded by sign-out itself, with the object path of type, step and
		// object.
		JSONObject sent = app.server.getUploads(RequestCommand.MPC_UPLOAD_CHECKOBJECT_RESULT).get(0);
		assertEquals("T1/ST1/O1", sent.getString("objpath"));
		assertEquals("0|Poor|2|Shelf broken", sent.getString("score"));
	}

	@Test
	public void feedbackIsSentAndShownUnderItsCategory() throws Exception {
		MPC_VisitMenuListActivity menu = store(plan(), 0);
		// Row 3 is the feedback row, between the forms and sign-out.
		tapRow(menu, R.id.mpc_visitmenu_listview, 3);
		FB_OutletFeedbackListActivity categories = AppDriver.next(menu, FB_OutletFeedbackListActivity.class);
		final ListView list = (ListView) categories.findViewById(R.id.fb_listview);
		// Feedback categories load asynchronously, so the list needs an adapter first.
		AppDriver.idleUntil(() -> list.getAdapter() != null);
		assertEquals("Competitor activity", text(row(categories, R.id.fb_listview, 0), R.id.fb_listitem_name));
		tapRow(categories, R.id.fb_listview, 0);
		FB_OutletFeedbackSubmitActivity submit = AppDriver.next(categories, FB_OutletFeedbackSubmitActivity.class);
		((TextView) submit.findViewById(R.id.fb_submittext_edit)).setText("Two-for-one on soap next door");
		press(submit, R.id.fb_submit_button);
		AppDriver.idleUntil(() -> toast() != null);
		assertEquals("Thank you, feedback received", toast());
		JSONObject sent = last(app.server.getUploads(RequestCommand.FEEDBACK_OUTLET_SUBMIT));
		assertEquals("S001", sent.getString("destinationcode"));
		// The category's code is sent along with the store code.
		assertEquals("FB1", sent.getString("fbcode"));
		assertEquals("Two-for-one on soap next door", sent.getString("feedback"));
		press(submit, R.id.customer_title_back_btn);
		back(categories, submit);
		// After going back, the category row shows the latest feedback sent for it.
		assertEquals("Two-for-one on soap next door", text(row(categories, R.id.fb_listview, 0), R.id.fb_listitem_status));
	}

	@Test
	public void syncDownloadsThePlanFeedbackCategoriesAndForms() throws Exception {
		// Sync is opened straight from a fresh login, with no plan opened first.
		MPC_SyncActivity sync = AppDriver.tap(app.login("zhangsan", "123456"), VisitKit.VISIT_SYNC, MPC_SyncActivity.class);
		press(sync, R.id.mpc_sync_downloadbutton);
		AppDriver.idleUntil(() -> dialogMessage() != null);
		assertEquals(sync.getString(R.string.mpc_sync_completed), dialogMessage());
		// Reads the downloaded plan from local storage for the "Day" view.
		List<com.drasania.model.VP_VisitPlanResultBean> stores = com.drasania.service.VisitPlanService.getVisitPlanResultBeans("Day", null);
		assertEquals(2, stores.size());
		// The forms query takes a destination with plan dates, so S002's dates are copied from the
		// second plan entry.
		com.drasania.model.VP_DestinationBean s002 = new com.drasania.model.VP_DestinationBean();
		s002.setDestinationCode("S002");
		s002.setVpStartDate(stores.get(1).getVpStartDate());
		s002.setVpEndDate(stores.get(1).getVpEndDate());
		// Two forms for S002, matching the two the second store's menu lists.
		assertEquals(2, com.drasania.service.MPC_CheckFormService.getCheckFormBeans(s002).size());
		assertEquals("Competitor activity", com.drasania.service.OutletFeedbackService.getFeedbackList("S001").get(0).getName());
	}

	@Test
	public void syncUploadsWhatWasKeptForLater() throws Exception {
		MPC_VisitMenuListActivity menu = store(plan(), 0);
		signIn(menu);
		MPC_CheckObjectListActivity promotion = objects(menu, 2);
		// Row 1 of the Promotion check object list is toggled to Y straight from the list.
		row(promotion, R.id.mpc_checkobject_listview, 1).findViewById(R.id.mpc_checkitem_switch_result).performClick();
		press(promotion, R.id.customer_title_back_btn);
		tapRow(menu, R.id.mpc_visitmenu_listview, 4);
		VisitKit.clickDialog(AlertDialog.BUTTON_POSITIVE);
		VP_SignOutActivity out = AppDriver.next(menu, VP_SignOutActivity.class);
		// The submit-later button closes sign-out without uploading once the dialog is answered
		// with the negative button.
		press(out, R.id.vp_signin_continute);
		VisitKit.clickDialog(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(out.isFinishing());
		// Only the sign-in has been sent; the sign-out and the form results wait for sync.
		assertEquals(1, app.server.getUploads(RequestCommand.MPC_UPLOAD_CHECKINOUT).size());
		assertTrue(app.server.getUploads(RequestCommand.MPC_UPLOAD_CHECKOBJECT_RESULT).isEmpty());

		MPC_SyncActivity sync = AppDriver.tap(mainMenu, VisitKit.VISIT_SYNC, MPC_SyncActivity.class);
		press(sync, R.id.mpc_sync_uploadbutton);
		AppDriver.idleUntil(() -> sync.getString(R.string.mpc_upload_complete).equals(dialogMessage()));
		// Sync sends the withheld sign-out, checktype 2.
		assertEquals(2, last(app.server.getUploads(RequestCommand.MPC_UPLOAD_CHECKINOUT)).getInt("checktype"));
		List<JSONObject> results = app.server.getUploads(RequestCommand.MPC_UPLOAD_CHECKOBJECT_RESULT);
		assertEquals(2, results.size());
		// The second result is the toggled Promotion object, path T2/ST2/O4, with its Y/N result
		// "Y".
		assertEquals("T2/ST2/O4", results.get(1).getString("objpath"));
		assertEquals("Y", results.get(1).getJSONArray("checkitemlist").getJSONObject(0).getString("result"));
	}

	// ---- rules the jobs rest on ----

	@Test
	public void itemValuesMustMatchTheirPatternAndEmptyOnesAreIgnored() throws Exception {
		MPC_CheckItemListActivity items = shelfA();
		tapRow(items, R.id.mpc_checkitem_listview, 1);
		MPC_CheckItemSubmitTextActivity number = AppDriver.next(items, MPC_CheckItemSubmitTextActivity.class);
		((TextView) number.findViewById(R.id.mpc_checkitem_submit_text)).setText("123");
		press(number, R.id.mpc_checkitem_submit_button);
		// 123 is above the allowed 0 to 99, so the value is refused with the form's own message.
		assertEquals("Facings are 0 to 99", toast());
		((TextView) number.findViewById(R.id.mpc_checkitem_submit_text)).setText("");
		// An empty value neither saves nor closes the screen.
		press(number, R.id.mpc_checkitem_submit_button);
		assertTrue(!number.isFinishing());
		tapRow(items, R.id.mpc_checkitem_listview, 2);
		MPC_CheckItemSubmitTextActivity price = AppDriver.next(items, MPC_CheckItemSubmitTextActivity.class);
		((TextView) price.findViewById(R.id.mpc_checkitem_submit_text)).setText("3.456");
		press(price, R.id.mpc_checkitem_submit_button);
		// 3.456 has three decimals, one more than allowed.
		assertEquals("A price has at most 2 decimals", toast());
		tapRow(items, R.id.mpc_checkitem_listview, 5);
		MPC_CheckItemSubmitDateActivity date = AppDriver.next(items, MPC_CheckItemSubmitDateActivity.class);
		((android.widget.DatePicker) date.findViewById(R.id.mpc_checkitem_submit_text)).updateDate(1999, 11, 31);
		press(date, R.id.mpc_checkitem_submit_button);
		assertEquals("The date must be in 2000 or later", toast());
		tapRow(items, R.id.mpc_checkitem_listview, 6);
		MPC_CheckItemSubmitTimeActivity time = AppDriver.next(items, MPC_CheckItemSubmitTimeActivity.class);
		((android.widget.TimePicker) time.findViewById(R.id.mpc_checkitem_submit_text)).setHour(13);
		press(time, R.id.mpc_checkitem_submit_button);
		assertEquals("Opening time must be 06:00 to 12:59", toast());
		// Every refused value kept its screen open.
		assertTrue(!number.isFinishing() && !price.isFinishing() && !date.isFinishing() && !time.isFinishing());
	}

	@Test
	public void requiredItemsMustBeAnsweredBeforeLeavingOrDiscarded() throws Exception {
		MPC_CheckItemListActivity items = shelfA();
		VisitKit.answer(items, 1, MPC_CheckItemSubmitTextActivity.class, "7");
		press(items, R.id.customer_title_back_btn);
		assertTrue(!items.isFinishing());
		// The message names the first unanswered required item in place of "XXX".
		assertEquals(items.getString(R.string.mpc_checkitem_empty_msg).replace("XXX", "Shelf condition"), dialogMessage());
		// The negative button leaves and discards the answers: row 1's "7" is stored as an empty
		// I02 result.
		VisitKit.clickDialog(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(items.isFinishing());
		String stored = com.drasania.service.MPC_CheckObjectResultService.getCheckObjectBatchResultBeans("B").get(0).getOjblist().get(0).getCheckItemList();
		assertTrue(stored, stored.contains("{\"itemcode\":\"I02\",\"result\":\"\"}"));

		MPC_VisitMenuListActivity menu = store(plan("objectanditem", "1"), 0);
		tapRow(menu, R.id.mpc_visitmenu_listview, 1);
		MPC_CheckStepListActivity steps = AppDriver.next(menu, MPC_CheckStepListActivity.class);
		MPC_CheckObjectAndItemListActivity grouped = AppDriver.next(steps, MPC_CheckObjectAndItemListActivity.class);
		// The grouped screen applies the same rule on leaving, with its own message.
		press(grouped, R.id.customer_title_back_btn);
		assertTrue(!grouped.isFinishing());
		assertEquals(grouped.getString(R.string.mpc_checkobjectanditem_empty_msg).replace("XXX", "Shelf condition"), dialogMessage());
	}

	@Test
	public void signPictureModifyAndSubmitLaterSwitches() throws Exception {
		// 照片必拍、不可稍后提交
		MPC_VisitMenuListActivity strict = store(plan("signpicture", "M", "submitlater", "0"), 0);
		VP_SignInActivity in = signInScreen(strict);
		press(in, R.id.vp_signin_button);
		// Without the store photo, sign-in is refused and nothing is sent.
		assertEquals(in.getString(R.string.vp_plan_signpicture_notdone), toast());
		assertTrue(app.server.getUploads(RequestCommand.MPC_UPLOAD_CHECKINOUT).isEmpty());
		press(in, R.id.vp_signin_capture_imageview);
		VP_StoreSubmitImageActivity photo = AppDriver.next(in, VP_StoreSubmitImageActivity.class);
		VisitKit.takePhoto(photo, 64, 48);
		AppDriver.idleUntil(() -> photo.isFinishing());
		back(in, photo);
		press(in, R.id.vp_signin_button);
		// With the photo taken the same button now sends the sign-in.
		AppDriver.idleUntil(() -> !app.server.getUploads(RequestCommand.MPC_UPLOAD_CHECKINOUT).isEmpty());
		press(in, R.id.vp_signin_button);
		back(strict, in);
		tapRow(strict, R.id.mpc_visitmenu_listview, 4);
		VisitKit.clickDialog(AlertDialog.BUTTON_POSITIVE);
		VP_SignOutActivity out = AppDriver.next(strict, VP_SignOutActivity.class);
		// With "submitlater" 0 the submit-later button is hidden.
		assertEquals(View.GONE, out.findViewById(R.id.vp_signin_continute).getVisibility());
		press(out, R.id.customer_title_back_btn);
		// Back is refused while the photo rule applies; the toast reuses the sign-picture message.
		assertTrue(!out.isFinishing());
		assertEquals(in.getString(R.string.vp_plan_signpicture_notdone), toast());

		// 签出后不可修改(modify 0)
		MPC_VisitMenuListActivity menu = store(plan(), 1);
		// The second store in the default plan, signed in normally.
		signIn(menu);
		tapRow(menu, R.id.mpc_visitmenu_listview, 4);
		VisitKit.clickDialog(AlertDialog.BUTTON_POSITIVE);
		VP_SignOutActivity signOut = AppDriver.next(menu, VP_SignOutActivity.class);
		// By default the submit-later button is shown.
		assertEquals(View.VISIBLE, signOut.findViewById(R.id.vp_signin_continute).getVisibility());
		press(signOut, R.id.vp_signin_button);
		AppDriver.idleUntil(() -> signOut.getString(R.string.mpc_upload_complete).equals(dialogMessage()));
		press(signOut, R.id.customer_title_back_btn);
		back(menu, signOut);
		tapRow(menu, R.id.mpc_visitmenu_listview, 1);
		// After sign-out a form row only shows the modify message and starts no screen.
		assertEquals(menu.getString(R.string.mpc_modify_msg), toast());
		assertNull(shadowOf(menu).getNextStartedActivity());
	}

	@Test
	public void fileBlocksAreRetriedAndAnInterruptedUploadIsResumedBySync() throws Exception {
		MPC_CheckItemListActivity items = shelfB();
		// Wraps the current service URL so that requests for the file upload command can be
		// dropped; the first such request is dropped here.
		FlakyNetwork net = new FlakyNetwork(com.drasania.common.SettingsModel.instance.getService_Url(), RequestCommand.FILE_DISK_UPLOAD, 1);
		// Points the app at the wrapper so all requests pass through it.
		com.drasania.common.SettingsModel.instance.setService_Url(net.url());
		try {
			tapRow(items, R.id.mpc_checkitem_listview, 0);
			MPC_CheckItemSubmitImageActivity photo = AppDriver.next(items, MPC_CheckItemSubmitImageActivity.class);
			File jpg = VisitKit.takePhoto(photo, 400, 300);
			// Waits for the dropped block and the toast that reports it.
			AppDriver.idleUntil(() -> net.dropped == 1 && toast() != null);
			// 第一块失败：不重试，留待同步
			assertEquals(photo.getString(R.string.psi_network_error), toast());
			// Only one request reached the wrapper, so the first failure was not retried here.
			assertEquals(1, net.seen());
			// Nothing was stored, and the history entry keeps status "B" until sync.
			assertNull(app.server.getFile(jpg.getName()));
			assertEquals("B", com.drasania.service.FileService.getFileUploadHistorys("S001", "B").get(0).getPos_status());
			press(photo, R.id.customer_title_back_btn);
			back(items, photo);

			// 同步上传：第二块两次失败后重试成功
			net.dropNext(2, 3);
			MPC_SyncActivity sync = AppDriver.tap(mainMenu, VisitKit.VISIT_SYNC, MPC_SyncActivity.class);
			press(sync, R.id.mpc_sync_uploadbutton);
			AppDriver.idleUntil(() -> sync.getString(R.string.mpc_upload_complete).equals(dialogMessage()));
			assertEquals(3, net.dropped);
			// More than 4 requests: the first drop, two more drops and the successful blocks of a
			// 400 by 300 photo.
			assertTrue(net.seen() > 4);
			assertArrayEquals(Files.readAllBytes(jpg.toPath()), app.server.getFile(jpg.getName()));
			// A complete upload removes the pending history entry.
			assertTrue(com.drasania.service.FileService.getFileUploadHistorys("S001", "B").isEmpty());
		} finally {
			net.stop();
		}
	}

	@Test
	public void cancelledDevicesAndAMissingScannerLeaveItemsUnchanged() throws Exception {
		MPC_CheckItemListActivity items = shelfB();
		tapRow(items, R.id.mpc_checkitem_listview, 0);
		MPC_CheckItemSubmitImageActivity photo = AppDriver.next(items, MPC_CheckItemSubmitImageActivity.class);
		Intent camera = VisitKit.started(photo);
		// A cancelled camera result closes the photo screen without a file or history entry.
		shadowOf(photo).receiveResult(camera, android.app.Activity.RESULT_CANCELED, null);
		assertTrue(photo.isFinishing());
		back(items, photo);
		assertTrue(com.drasania.service.FileService.getFileUploadHistorys(null, "B").isEmpty());
		// The barcode row's text result stays hidden while unanswered.
		assertEquals(View.GONE, row(items, R.id.mpc_checkitem_listview, 2).findViewById(R.id.mpc_checkitem_text_result).getVisibility());

		tapRow(items, R.id.mpc_checkitem_listview, 2);
		// With no scanner the tap only shows the install prompt.
		assertEquals(items.getString(R.string.psi_imeiscan_install_info), dialogMessage());
		VisitKit.installScanner();
		tapRow(items, R.id.mpc_checkitem_listview, 2);
		Intent scan = VisitKit.started(items);
		// A cancelled scan leaves the row unanswered.
		shadowOf(items).receiveResult(scan, android.app.Activity.RESULT_CANCELED, null);
		assertEquals(View.GONE, row(items, R.id.mpc_checkitem_listview, 2).findViewById(R.id.mpc_checkitem_text_result).getVisibility());

		tapRow(items, R.id.mpc_checkitem_listview, 1);
		MPC_CheckItemSubmitSignatureActivity sign = AppDriver.next(items, MPC_CheckItemSubmitSignatureActivity.class);
		View pad = sign.findViewById(R.id.mpc_checkitem_submit_text);
		pad.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
		pad.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 20, android.view.MotionEvent.ACTION_UP, 90, 20, 0));
		// Clearing the pad and pressing back returns a null result and uploads nothing.
		press(sign, R.id.mpc_checkitem_submit_clear);
		sign.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		assertNull(((com.drasania.model.MPC_CheckItemBean) shadowOf(sign).getResultIntent().getSerializableExtra("checkitem")).getResult());
		assertTrue(app.server.getUploads(RequestCommand.FILE_DISK_UPLOAD).isEmpty());
	}

	@Test
	public void aUserWithoutStoresGetsTheServersMessageAndNothingToSync() throws Exception {
		// This user's plan has no stores.
		MPL_MainMenuActivity menu = app.login("zhouba", "888000");
		VP_VisitPlanListActivity plan = AppDriver.tap(menu, VisitKit.VISIT_PLAN, VP_VisitPlanListActivity.class);
		AppDriver.idleUntil(() -> toast() != null);
		assertEquals("You have no stores to visit", toast());
		// The server's message is shown as a toast and the list stays empty.
		assertEquals(0, ((ListView) plan.findViewById(R.id.vp_visitplan_listview)).getCount());
		MPC_SyncActivity sync = AppDriver.tap(menu, VisitKit.VISIT_SYNC, MPC_SyncActivity.class);
		press(sync, R.id.mpc_sync_uploadbutton);
		// With nothing kept, upload reports there is nothing to send.
		assertEquals(sync.getString(R.string.mpc_sync_noneedupload), toast());
		press(sync, R.id.mpc_sync_downloadbutton);
		// Download still completes but reports by toast, where
		// syncDownloadsThePlanFeedbackCategoriesAndForms gets a dialog.
		AppDriver.idleUntil(() -> sync.getString(R.string.mpc_sync_completed).equals(toast()));
		assertEquals(sync.getString(R.string.mpc_sync_completed), toast());
	}
}
