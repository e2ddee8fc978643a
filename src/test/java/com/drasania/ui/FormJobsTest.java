/*
 * Tests server-defined forms by driving the app's real screens under Robolectric. Each test logs
 * in through AppDriver in setUp and opens a form from the main menu, or from a web page. It fills
 * the fields by starting each field's editor activity and handing that editor's result back to the
 * form, as Android would when the editor finishes. Some tests then submit and check both the row
 * texts and the uploads recorded by app.server. The rule tests check the toast or dialog shown for
 * refused input, that the editor or form stays open, and that nothing was uploaded. The form only
 * learns a field's value when done or fill hands back a result, so any check on a row must come
 * after that hand-back.
 */
package com.drasania.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.drasania.common.SettingsModel;
import com.drasania.http.request.RequestCommand;
import com.drasania.model.DynamicItemBean;
import com.drasania.mpcontentcore.R;
import com.drasania.view.MyCalendar;

/** Server-defined forms from the main menu and their field editors, against the backend stand-in; then their rules. */
@RunWith(RobolectricTestRunner.class)
public class FormJobsTest {
	/**
	 * JS bridge action of the menu's form item; both AppDriver.tap and handleJSBridge are keyed by
	 * it.
	 */
	private static final String FORM = "com.drasania.mp.dynamicform";
	private AppDriver app;
	/**
	 * Main menu reached by the login in setUp; every test starts its screens from here.
	 */
	private MPL_MainMenuActivity menu;

	@Before
	public void setUp() throws Exception {
		app = new AppDriver();
		menu = app.login("zhangsan", "123456");
		// Clears toasts left over from the login, so the toast assertions below only match toasts
		// raised by the test itself.
		WebPage.clearToasts();
	}

	@After
	public void tearDown() throws Exception {
		// signatureMustBeUploadedAndScanningNeedsTheScannerApp sets this to "0". JUnit runs @After
		// even when a test fails, so the shared SettingsModel.instance is always set back to "1"
		// before the app stops.
		SettingsModel.instance.setPictureAutoUpload("1");
		app.stop();
	}

	// ---------------------------------------------------------------- helpers

	/** Taps the menu's form item and waits for the form the server defines. */
	private ManageFormActivity openForm() throws Exception {
		// AppDriver.tap only starts the activity; loaded then waits for the form definition to
		// arrive.
		return loaded(AppDriver.tap(menu, FORM, ManageFormActivity.class));
	}

	private static ManageFormActivity loaded(ManageFormActivity form) throws Exception {
		// The list has no adapter until the form has been built, so idleUntil keeps the app
		// running until it has one. The assert then reports a form that never loaded, instead of a
		// later NullPointerException.
		AppDriver.idleUntil(() -> list(form).getAdapter() != null);
		assertNotNull("form not loaded", list(form).getAdapter());
		return form;
	}

	private static ListView list(Activity form) {
		return (ListView) form.findViewById(R.id.dynamicitem_listview);
	}

	/**
	 * Returns the first row that is a field (isGroup "N") with this label. Group header rows are
	 * skipped, so a group named like a field is never picked. The constant-first equals also
	 * tolerates a null isGroup. An unknown label fails the test at once.
	 */
	private static int position(Activity form, String label) {
		ListView list = list(form);
		for (int i = 0; i < list.getCount(); i++) {
			DynamicItemBean item = (DynamicItemBean) list.getItemAtPosition(i);
			if ("N".equals(item.getIsGroup()) && label.equals(item.getProplabel()))
				return i;
		}
		throw new AssertionError("no field " + label);
	}

	/** Taps the field's row; returns what the form starts. */
	private static Intent tapField(Activity form, String label) {
		ListView list = list(form);
		int i = position(form, label);
		// The row view is built fresh from the adapter rather than taken from the ListView's
		// children, and the position doubles as the row id.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		// getNextStartedActivity removes the intent it returns from the shadow's queue, so each
		// started editor is read once. It gives null when the tap started nothing.
		return shadowOf(form).getNextStartedActivity();
	}

	/** Taps the field's row and opens the editor it starts. */
	private static <T extends Activity> T edit(Activity form, String label, Class<T> editor) {
		return AppDriver.open(editor, tapField(form, label));
	}

	/** Hands the editor's result back to the form (as Android does when it finishes). */
	private static void done(Activity form, Activity editor) {
		// An editor that refused its input stays open. Asserting here names that editor, instead
		// of handing the form an empty result.
		assertTrue(editor.getClass().getSimpleName() + " still open", editor.isFinishing());
		// The editor's own starting intent is passed back, so the form receives the result under
		// the request it made.
		shadowOf(form).receiveResult(editor.getIntent(), shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
	}

	/** Sets a field as its editor would hand it back (for fields a rule test only needs filled). */
	private static void fill(Activity form, String label, String value) {
		// fill bypasses the editor's screen. It takes the DynamicItemBean the form sent under
		// "checkitem", sets its value, and returns it with RESULT_OK, as a finished editor does.
		// The value must be the stored form, e.g. "P1" for Product rather than its label.
		Intent started = tapField(form, label);
		DynamicItemBean item = (DynamicItemBean) started.getSerializableExtra("checkitem");
		item.setPropvalue(value);
		shadowOf(form).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("checkitem", item));
	}

	/** The text the field's row shows. */
	private static String shown(Activity form, String label) {
		ListView list = list(form);
		// Reads the result text of a freshly built row view, which is what the user would see for
		// that field.
		return ((TextView) list.getAdapter().getView(position(form, label), null, list).findViewById(R.id.mpc_checkitem_text_result)).getText().toString();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/**
	 * Calendar.add rolls over month and year ends. So day(-2) is two days before today even on the
	 * first of a month, formatted as yyyy-MM-dd to match the stored dates.
	 */
	private static String day(int fromToday) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, fromToday);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	/** Taps the day in the editor's month calendar, turning its months as a user would. */
	private static void pickDay(Activity editor, String day) {
		// The calendar's child 0 is the header, and its day cells sit in rows from index 2 on,
		// each tagged with its Date. Rows before index 2 are not searched.
		MyCalendar calendar = (MyCalendar) editor.findViewById(R.id.calendar);
		LinearLayout header = (LinearLayout) calendar.getChildAt(0);
		// Three passes: search the shown month, then turn one month. The month reached by the
		// third turn is never searched, so the day must lie in the shown month or at most two
		// turns away.
		for (int turns = 0; turns < 3; turns++) {
			for (int row = 2; row < calendar.getChildCount(); row++) {
				LinearLayout line = (LinearLayout) calendar.getChildAt(row);
				for (int col = 0; col < line.getChildCount(); col++) {
					Object tag = line.getChildAt(col).getTag();
					if (tag != null && new SimpleDateFormat("yyyy-MM-dd").format((Date) tag).equals(day)) {
						line.getChildAt(col).performClick();
						return;
					}
				}
			}
			// Header child 1 holds the month text. Its yyyy-MM text is compared with the day's
			// first seven characters: an earlier day presses child 0 (back), anything else presses
			// child 3 (forward).
			String month = ((TextView) header.getChildAt(1)).getText().toString();
			header.getChildAt(day.substring(0, 7).compareTo(month) < 0 ? 0 : 3).performClick();
		}
		throw new AssertionError("no day " + day);
	}

	/**
	 * Uploads are read in order, so the last row is the latest submission. An empty list fails as
	 * "nothing stored".
	 */
	private static JSONObject submitted(List<JSONObject> rows) throws Exception {
		assertFalse("nothing stored", rows.isEmpty());
		return rows.get(rows.size() - 1);
	}

	// ---------------------------------------------------------------- jobs

	@Test
	public void formFromTheMenuIsFilledInAndSubmitted() throws Exception {
		ManageFormActivity form = openForm();
		// The title comes from the form definition the server sent, not from the app's resources.
		assertEquals("Customer sign-up", ((TextView) form.findViewById(R.id.titleText)).getText().toString());
		CheckItemSubmitTextActivity name = edit(form, "Name", CheckItemSubmitTextActivity.class);
		type(name, R.id.mpc_checkitem_submit_text, "王小明");
		click(name, R.id.mpc_checkitem_submit_button);
		done(form, name);
		CheckItemSubmitSingleChoiceListActivity product = edit(form, "Product", CheckItemSubmitSingleChoiceListActivity.class);
		// Row 1 is the second choice. The row later shows its label "Medu Two", while the upload
		// carries its code "P2".
		VisitKit.tapRow(product, R.id.checkitem_submit_listchoice_listview, 1);
		done(form, product);
		CheckItemSubmitDateActivity visit = edit(form, "Visit date", CheckItemSubmitDateActivity.class);
		pickDay(visit, day(3));
		click(visit, R.id.titleRightButton);
		done(form, visit);
		CheckItemSubmitSignatureActivity sign = edit(form, "Signature", CheckItemSubmitSignatureActivity.class);
		// Saving a signature uploads it, so the editor only finishes once that answer arrives;
		// waiting first keeps done from failing on an editor still open.
		click(sign, R.id.checkitem_submit_button);
		AppDriver.idleUntil(sign::isFinishing);
		done(form, sign);
		assertEquals("王小明", shown(form, "Name"));
		assertEquals("Medu Two", shown(form, "Product"));

		// Submitting finishes the form only after the server has answered, so the toast and the
		// stored upload are checked after that wait.
		click(form, R.id.titleRightButton);
		AppDriver.idleUntil(form::isFinishing);
		assertEquals(form.getString(R.string.submit_success), WebPage.toast());
		// The upload keeps the field values under "values", keyed by field name rather than label,
		// e.g. "visitday" for "Visit date".
		JSONObject values = submitted(app.server.getUploads(RequestCommand.SUBMIT_DYNAMICI_ITEM_FROM)).getJSONObject("values");
		assertEquals("王小明", values.getString("name"));
		assertEquals("P2", values.getString("product"));
		assertEquals(day(3), values.getString("visitday"));
		// the signature went up through the file upload; the form holds its file id
		assertNotNull(app.server.getFile(values.getString("sign")));
		// the form reopens with what was submitted
		ManageFormActivity again = openForm();
		// A new form instance shows the submitted values, so they come back from the server with
		// the form definition.
		assertEquals("王小明", shown(again, "Name"));
		assertEquals(day(3), shown(again, "Visit date"));
	}

	@Test
	public void riskQuestionnaireLeadsToTheAdviceForItsScore() throws Exception {
		MainWebViewActivity web = AppDriver.tap(menu, "com.drasania.crm.wealthexpert", MainWebViewActivity.class);
		WebPage.load(web, com.drasania.mplcore.R.id.webview).click("start");
		// The web page's "start" link makes the web view start the form; that intent is taken from
		// the web view's shadow and opened.
		ManageFormActivity form = loaded(AppDriver.open(ManageFormActivity.class, shadowOf(web).getNextStartedActivity()));
		assertEquals("Risk questionnaire", ((TextView) form.findViewById(R.id.titleText)).getText().toString());
		for (String question : new String[] { "Investment horizon", "Acceptable loss", "Experience" }) {
			CheckItemSubmitSingleChoiceListActivity answer = edit(form, question, CheckItemSubmitSingleChoiceListActivity.class);
			// Row 2, the third answer, is chosen for every question. The score of 9 checked below
			// is what the server receives for these three answers.
			VisitKit.tapRow(answer, R.id.checkitem_submit_listchoice_listview, 2);
			done(form, answer);
		}
		assertEquals("Over three years", shown(form, "Experience"));
		click(form, R.id.titleRightButton);
		AppDriver.idleUntil(form::isFinishing);
		assertEquals(9, submitted(app.server.getUploads(RequestCommand.DOWNLOAD_RISK_APPRAISAL_RESULT)).getInt("score"));
		// the form hands the advice page to the web view, which hands it to the menu, which opens it
		done(web, form);
		assertTrue(web.isFinishing());
		shadowOf(menu).receiveResult(web.getIntent(), shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
		MainWebViewActivity advice = AppDriver.open(MainWebViewActivity.class, shadowOf(menu).getNextStartedActivity());
		assertEquals("您的风险承受能力：进取型。", WebPage.load(advice, com.drasania.mplcore.R.id.webview).text());
	}

	@Test
	public void eachFieldEditorShowsItsValueInTheFormRow() throws Exception {
		ManageFormActivity form = openForm();
		CheckItemSubmitTextActivity people = edit(form, "Party size", CheckItemSubmitTextActivity.class);
		type(people, R.id.mpc_checkitem_submit_text, "3");
		click(people, R.id.mpc_checkitem_submit_button);
		done(form, people);
		CheckItemSubmitMultipleChoiceListActivity interests = edit(form, "Interests", CheckItemSubmitMultipleChoiceListActivity.class);
		// Rows 0 and 2 are ticked. The row then lists the chosen labels one per line,
		// "Price\nBattery".
		VisitKit.tapRow(interests, R.id.checkitem_submit_listchoice_listview, 0);
		VisitKit.tapRow(interests, R.id.checkitem_submit_listchoice_listview, 2);
		click(interests, R.id.titleRightButton);
		done(form, interests);
		CheckItemSubmitTimeActivity arrival = edit(form, "Arrival time", CheckItemSubmitTimeActivity.class);
		type(arrival, R.id.hour_txt, "09");
		type(arrival, R.id.minute_txt, "30");
		// One press of the hour button raises the typed 09 to 10, so the row shows "10:30", not
		// "09:30".
		click(arrival, R.id.add_hour_btn);
		click(arrival, R.id.titleRightButton);
		done(form, arrival);
		CheckItemSubmitDateTimeActivity callback = edit(form, "Call back at", CheckItemSubmitDateTimeActivity.class);
		pickDay(callback, day(1));
		type(callback, R.id.hour_txt, "16");
		type(callback, R.id.minute_txt, "05");
		click(callback, R.id.titleRightButton);
		done(form, callback);
		CheckItemSubmitRangeActivity age = edit(form, "Age range", CheckItemSubmitRangeActivity.class);
		type(age, R.id.mpj_checkitem_submit_range1, "20");
		type(age, R.id.mpj_checkitem_submit_range2, "35");
		click(age, R.id.titleRightButton);
		done(form, age);
		// With the scanner installed, the tap starts the SCAN action instead of an editor. The
		// scan result is handed back directly under "SCAN_RESULT".
		VisitKit.installScanner();
		Intent scan = tapField(form, "Member card");
		assertEquals("com.drasania.barcode.SCAN", scan.getAction());
		shadowOf(form).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "6901234567892"));
		VisitKit.installCamera();
		CheckItemSubmitImageActivity photo = edit(form, "Store photo", CheckItemSubmitImageActivity.class);
		// takePhoto writes a 64 by 48 image to the file the editor asked for. The editor finishes
		// only after uploading it, hence the wait.
		File taken = VisitKit.takePhoto(photo, 64, 48);
		AppDriver.idleUntil(photo::isFinishing);
		done(form, photo);

		assertEquals("3", shown(form, "Party size"));
		assertEquals("Price\nBattery", shown(form, "Interests"));
		assertEquals("10:30", shown(form, "Arrival time"));
		assertEquals(day(1) + " 16:05", shown(form, "Call back at"));
		// The row joins the two range ends with "--". The stored value uses "[OF]" instead, as
		// rangeEditorTakesLargeWholeNumbers shows.
		assertEquals("20--35", shown(form, "Age range"));
		assertEquals("6901234567892", shown(form, "Member card"));
		// the photo is the file the camera wrote, uploaded under its name
		DynamicItemBean item = (DynamicItemBean) list(form).getItemAtPosition(position(form, "Store photo"));
		// The field stores the photo's file name, and app.server holds a file under that same
		// name.
		assertEquals(taken.getName(), item.getPropvalue());
		assertNotNull(app.server.getFile(item.getPropvalue()));
	}

	// ---------------------------------------------------------------- rules

	// the menu item needs its form; the form must exist; required fields; the server checks each value's type
	@Test
	public void formsCheckTheirParameterRequiredFieldsAndValues() throws Exception {
		// Without a formid, the bridge still reports the call as handled, but only shows
		// msg_no_relative_param and starts nothing.
		assertTrue(BaseApplication.instance.handleJSBridge(menu, FORM, "x", "{}"));
		assertEquals(menu.getString(com.drasania.mplportal.R.string.msg_no_relative_param), WebPage.toast());
		assertNull(shadowOf(menu).getNextStartedActivity());
		BaseApplication.instance.handleJSBridge(menu, FORM, "x", "{\"formid\":\"F999\"}");
		// An unknown formid still opens the form screen; the refusal comes later as the server's
		// "No such form" toast.
		AppDriver.open(ManageFormActivity.class, shadowOf(menu).getNextStartedActivity());
		AppDriver.idleUntil(() -> "No such form".equals(WebPage.toast()));
		assertEquals("No such form", WebPage.toast());

		ManageFormActivity form = openForm();
		fill(form, "Name", "王小明");
		click(form, R.id.titleRightButton);
		// The form checks required fields before uploading, and names the first empty one
		// (Product) by replacing XXX in the message.
		assertEquals(form.getString(R.string.msg_checkitem_empty_msg).replace("XXX", "Product"), WebPage.toast());
		fill(form, "Product", "P1");
		fill(form, "Visit date", day(0));
		// "2.5" passes the form's own checks but is refused by the server for this field. The form
		// then stays open and no submission is stored.
		fill(form, "Party size", "2.5");
		click(form, R.id.titleRightButton);
		AppDriver.idleUntil(() -> "Party size: invalid value".equals(WebPage.toast()));
		assertEquals("Party size: invalid value", WebPage.toast());
		assertFalse(form.isFinishing());
		assertTrue(app.server.getUploads(RequestCommand.SUBMIT_DYNAMICI_ITEM_FROM).isEmpty());
	}

	// text and number editors: an empty value is not saved, clear empties the box
	@Test
	public void textEditorsKeepNoEmptyValue() throws Exception {
		ManageFormActivity form = openForm();
		CheckItemSubmitTextActivity note = edit(form, "Notes", CheckItemSubmitTextActivity.class);
		type(note, R.id.mpc_checkitem_submit_text, "下午再来");
		// Clear empties the box. The submit below then keeps the editor open, because an empty
		// value is not saved.
		click(note, R.id.mpc_checkitem_submit_clear);
		assertEquals("", ((EditText) note.findViewById(R.id.mpc_checkitem_submit_text)).getText().toString());
		click(note, R.id.mpc_checkitem_submit_button);
		assertFalse(note.isFinishing());
		// Leaving with the title's left button finishes the editor without a value, so the row
		// keeps the please_describe_data placeholder.
		click(note, R.id.titleLeftButton);
		done(form, note);
		assertEquals(form.getString(R.string.please_describe_data), shown(form, "Notes"));
	}

	// date and time editors: no day before today, hours and minutes in range; a set time reopens in its editor
	@Test
	public void dateAndTimeEditorsRejectWhatTheyCannotTake() throws Exception {
		ManageFormActivity form = openForm();
		CheckItemSubmitDateActivity visit = edit(form, "Visit date", CheckItemSubmitDateActivity.class);
		pickDay(visit, day(-2));
		click(visit, R.id.titleRightButton);
		// The refusal message is the field label followed by
		// msg_selected_date_need_greater_than_today.
		assertEquals("Visit date" + form.getString(R.string.msg_selected_date_need_greater_than_today), WebPage.toast());
		assertFalse(visit.isFinishing());

		CheckItemSubmitTimeActivity arrival = edit(form, "Arrival time", CheckItemSubmitTimeActivity.class);
		// Hour 25 is out of range, so msg_needinput_time is shown and the editor stays open.
		type(arrival, R.id.hour_txt, "25");
		click(arrival, R.id.titleRightButton);
		assertEquals(form.getString(R.string.msg_needinput_time), WebPage.toast());
		assertFalse(arrival.isFinishing());
		type(arrival, R.id.hour_txt, "18");
		type(arrival, R.id.minute_txt, "45");
		click(arrival, R.id.titleRightButton);
		done(form, arrival);
		// A reopened editor reads the saved "18:45" back from the item and splits it into the hour
		// and minute boxes.
		CheckItemSubmitTimeActivity reopened = edit(form, "Arrival time", CheckItemSubmitTimeActivity.class);
		assertEquals("18", ((EditText) reopened.findViewById(R.id.hour_txt)).getText().toString());
		assertEquals("45", ((EditText) reopened.findViewById(R.id.minute_txt)).getText().toString());

		// The time editor above already showed msg_needinput_time. Clearing it makes sure the next
		// assert sees a new toast from the date-time editor.
		WebPage.clearToasts();
		CheckItemSubmitDateTimeActivity callback = edit(form, "Call back at", CheckItemSubmitDateTimeActivity.class);
		type(callback, R.id.minute_txt, "");
		click(callback, R.id.titleRightButton);
		assertEquals(form.getString(R.string.msg_needinput_time), WebPage.toast());
		assertFalse(callback.isFinishing());
	}

	// time editor: one minute past :59 turns to :00, and that is the time saved
	@Test
	public void timeEditorMinuteAfterFiftyNineIsZero() throws Exception {
		ManageFormActivity form = openForm();
		CheckItemSubmitTimeActivity arrival = edit(form, "Arrival time", CheckItemSubmitTimeActivity.class);
		type(arrival, R.id.hour_txt, "09");
		type(arrival, R.id.minute_txt, "59");
		// The minute wraps from 59 to "00". Only the minute is checked; the saved value must end
		// in ":00", and the row must show the same string.
		click(arrival, R.id.add_minute_btn);
		assertEquals("00", ((EditText) arrival.findViewById(R.id.minute_txt)).getText().toString());
		click(arrival, R.id.titleRightButton);
		done(form, arrival);
		String saved = ((DynamicItemBean) list(form).getItemAtPosition(position(form, "Arrival time"))).getPropvalue();
		assertTrue(saved, saved.endsWith(":00"));
		assertEquals(saved, shown(form, "Arrival time"));
	}

	// range editor: both ends, start not above end
	@Test
	public void rangeEditorNeedsBothEndsInOrder() throws Exception {
		ManageFormActivity form = openForm();
		CheckItemSubmitRangeActivity age = edit(form, "Age range", CheckItemSubmitRangeActivity.class);
		type(age, R.id.mpj_checkitem_submit_range1, "40");
		// With only the start filled, data_deficiency is shown.
		click(age, R.id.titleRightButton);
		assertEquals(form.getString(R.string.data_deficiency), WebPage.toast());
		type(age, R.id.mpj_checkitem_submit_range2, "30");
		click(age, R.id.titleRightButton);
		// Start 40 above end 30 gives msg_startnum_more_endnum.
		assertEquals(form.getString(R.string.msg_startnum_more_endnum), WebPage.toast());
		assertFalse(age.isFinishing());
	}

	// range editor: a whole-number range takes ends beyond the int range
	@Test
	public void rangeEditorTakesLargeWholeNumbers() throws Exception {
		ManageFormActivity form = openForm();
		CheckItemSubmitRangeActivity age = edit(form, "Age range", CheckItemSubmitRangeActivity.class);
		type(age, R.id.mpj_checkitem_submit_range1, "1");
		// 3000000000 is larger than Integer.MAX_VALUE (2147483647). It must still be saved and
		// shown without overflow.
		type(age, R.id.mpj_checkitem_submit_range2, "3000000000");
		click(age, R.id.titleRightButton);
		done(form, age);
		DynamicItemBean item = (DynamicItemBean) list(form).getItemAtPosition(position(form, "Age range"));
		// Stored as start[OF]end, while the row shows the same two ends joined by "--".
		assertEquals("1[OF]3000000000", item.getPropvalue());
		assertEquals("1--3000000000", shown(form, "Age range"));
	}

	// signature and barcode: a signature kept on the phone only is refused by the server; no scanner app, no scan
	@Test
	public void signatureMustBeUploadedAndScanningNeedsTheScannerApp() throws Exception {
		ManageFormActivity form = openForm();
		tapField(form, "Member card");
		// No scanner is installed in this test, so tapping the barcode field shows the install
		// dialog instead of starting a scan.
		assertEquals(form.getString(R.string.barcodescan_install_info),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// With auto upload off, the signature is kept only as a file under IMAGE_BASE_PATH, named
		// by the field's value; the assert below checks that file.
		SettingsModel.instance.setPictureAutoUpload("0");
		CheckItemSubmitSignatureActivity sign = edit(form, "Signature", CheckItemSubmitSignatureActivity.class);
		click(sign, R.id.checkitem_submit_button);
		done(form, sign);
		DynamicItemBean item = (DynamicItemBean) list(form).getItemAtPosition(position(form, "Signature"));
		assertTrue(new File(BaseApplication.IMAGE_BASE_PATH + item.getPropvalue()).exists());
		fill(form, "Name", "王小明");
		fill(form, "Product", "P1");
		fill(form, "Visit date", day(0));
		click(form, R.id.titleRightButton);
		// The server refuses a signature that is kept only on the phone. The form shows that
		// refusal, and no submission is stored.
		AppDriver.idleUntil(() -> "Signature: invalid value".equals(WebPage.toast()));
		assertEquals("Signature: invalid value", WebPage.toast());
		assertTrue(app.server.getUploads(RequestCommand.SUBMIT_DYNAMICI_ITEM_FROM).isEmpty());
	}
}
