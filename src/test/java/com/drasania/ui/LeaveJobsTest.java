/*
 * Drives the app's leave screens end to end under Robolectric, acting as a user would by tapping
 * views. Each test logs in through an AppDriver and opens a leave screen from the main menu. It
 * then fills the form, pages calendar dialogs or presses row buttons. Finally it checks both what
 * the screens show and what the driver's server recorded, per request command, through getUploads.
 * The helpers hide the repeated steps: filling the four-row form, picking a date in the calendar,
 * and waiting until a list reaches an expected state. The send helper posts a command over HTTP as
 * a second client, so a test can change server data under a screen that is still open.
 */
package com.drasania.ui;

import static com.drasania.ui.CrmScreens.back;
import static com.drasania.ui.CrmScreens.column;
import static com.drasania.ui.CrmScreens.row;
import static com.drasania.ui.CrmScreens.rows;
import static com.drasania.ui.CrmScreens.tapRow;
import static com.drasania.ui.CrmScreens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.drasania.AppDriver;
import com.drasania.http.request.RequestCommand;
import com.drasania.mpcontentcore.R;
import com.drasania.view.MyCalendar;

/** Leave jobs (submit, my applications, cancel, approve/reject subordinates' leave) from the main menu, then their rules. */
@RunWith(RobolectricTestRunner.class)
public class LeaveJobsTest {
	/**
	 * One pattern serves both the expected strings in the asserts and the matching of calendar
	 * cells, so both sides compare identical yyyy-MM-dd text.
	 */
	private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd");
	private AppDriver app;

	@Before
	public void setUp() throws Exception {
		// A fresh driver per test means its server's upload lists start empty, which the isEmpty
		// checks in the rule tests rely on.
		app = new AppDriver();
	}

	@After
	public void tearDown() throws Exception {
		// JUnit runs this even when the test fails, so each driver is stopped before the next one
		// starts.
		app.stop();
	}

	/** A day of next month (offset 1) or last month (offset -1). */
	private static String day(int monthOffset, int dayOfMonth) {
		Calendar c = Calendar.getInstance();
		// The day is pinned to the 1st before the month step, so the step never depends on today's
		// day. Called on the 31st, day(1, 3) goes to the 1st, then one month on, then to the 3rd
		// of that next month.
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.add(Calendar.MONTH, monthOffset);
		// Calendar is lenient by default, so a dayOfMonth past the month's length rolls into the
		// following month rather than failing.
		c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		return DAY.format(c.getTime());
	}

	private static AddLeavelInfoActivity form(MPL_MainMenuActivity menu) throws Exception {
		AddLeavelInfoActivity form = AppDriver.tap(menu, "com.drasania.leave.submit", AddLeavelInfoActivity.class);
		// The tests address the rows by index: 0 type, 1 start date, 2 end date, 3 reason. The
		// form must therefore show exactly four rows.
		assertEquals(4, rows(form, R.id.dynamicitem_listview, 4).getAdapter().getCount());
		return form;
	}

	private static ListView fields(Activity form) {
		return (ListView) form.findViewById(R.id.dynamicitem_listview);
	}

	/** The value a form row shows. */
	private static String value(Activity form, int field) {
		// Reads the result text of the row at index field, which is what the form shows as the
		// chosen value or its placeholder.
		return ((TextView) row(fields(form), field).findViewById(R.id.mpc_checkitem_text_result)).getText().toString();
	}

	private static void chooseType(AddLeavelInfoActivity form, int option) throws Exception {
		tapRow(fields(form), 0);
		// Tapping row 0 opens the single-choice dialog as the next activity. The chosen option
		// index is the position in its list.
		Dialog_CheckItemSubmitSingleChoiceListActivity choice = AppDriver.next(form, Dialog_CheckItemSubmitSingleChoiceListActivity.class);
		tapRow((ListView) choice.findViewById(R.id.checkitem_submit_listchoice_listview), option);
		// The dialog must close itself on a tap. Back then hands its result to the form, so the
		// order of these two steps matters.
		assertTrue(choice.isFinishing());
		back(form, choice);
	}

	/** Opens the date field, taps the day (yyyy-MM-dd) in its calendar and saves; returns the dialog. */
	private static Dialog_CheckItemSubmitDateActivity pickDate(AddLeavelInfoActivity form, int field, String date) throws Exception {
		tapRow(fields(form), field);
		Dialog_CheckItemSubmitDateActivity dialog = AppDriver.next(form, Dialog_CheckItemSubmitDateActivity.class);
		MyCalendar calendar = (MyCalendar) dialog.findViewById(R.id.calendar);
		ViewGroup header = (ViewGroup) calendar.getChildAt(0);
		TextView month = (TextView) header.getChildAt(1);
		// The header's middle child shows the month as a prefix of a yyyy-MM-dd date. Because the
		// dates are zero-padded, string order equals date order. A target sorting after the shown
		// text clicks child 3 to move forward; otherwise child 0 moves back.
		while (!date.startsWith(month.getText().toString())) {
			header.getChildAt(date.compareTo(month.getText().toString()) > 0 ? 3 : 0).performClick();
		}
		boolean found = false;
		// Day cells start at the calendar's third child. A cell counts only when its tag is a Date
		// that formats to the wanted text.
		for (int r = 2; r < calendar.getChildCount(); r++) {
			ViewGroup line = (ViewGroup) calendar.getChildAt(r);
			for (int c = 0; c < line.getChildCount(); c++) {
				Object tag = line.getChildAt(c).getTag();
				if (tag instanceof Date && DAY.format((Date) tag).equals(date)) {
					line.getChildAt(c).performClick();
					found = true;
				}
			}
		}
		assertTrue(date + " not in the calendar", found);
		// Pressing save closes the dialog only if the date is accepted. A start date before today
		// leaves it open, so the result is delivered only when it is finishing.
		dialog.findViewById(R.id.titleRightButton).performClick();
		if (dialog.isFinishing())
			back(form, dialog);
		// The dialog is returned so a caller can assert that a rejected date kept it open.
		return dialog;
	}

	private static void save(AddLeavelInfoActivity form) {
		form.findViewById(R.id.titleRightButton).performClick();
	}

	private static ListView waitFor(Activity list, int id, int column, String expected) throws Exception {
		// Idles until the list has an adapter and its column text, joined with a trailing
		// separator, equals expected.
		AppDriver.idleUntil(() -> {
			ListView lv = (ListView) list.findViewById(id);
			return lv.getAdapter() != null && expected.equals(column(lv, column));
		});
		ListView lv = (ListView) list.findViewById(id);
		// Re-reads and asserts, so if the wait ends without a match the failure shows the actual
		// text.
		assertEquals(expected, column(lv, column));
		return lv;
	}

	/** Another client (the approver on his own phone) sends a command to the stand-in. */
	private void send(String uid, int cmd, JSONObject data) throws Exception {
		// Posts to the driver's own server port. Requesting the output stream with doOutput set
		// turns the request into a POST.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + app.server.getPort() + "/MpxService").openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(new JSONObject().put("cmd", cmd).put("uid", uid).put("lg", 1).put("body", new JSONObject().put("data", data)).toString().getBytes("UTF-8"));
		}
		// Reading the response completes the exchange, and a status "st" of "0" is required for
		// the command to count as accepted.
		assertEquals("0", new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8")).getString("st"));
	}

	@Test
	public void aSubmittedLeaveApplicationIsStoredAndListed() throws Exception {
		MPL_MainMenuActivity menu = app.login("zhangsan", "123456");
		AddLeavelInfoActivity form = form(menu);
		// The end date is the 3rd of next month, so it always follows today's start date.
		String today = DAY.format(new Date()), end = day(1, 3);
		chooseType(form, 1);
		pickDate(form, 1, today);
		pickDate(form, 2, end);
		tapRow(fields(form), 3);
		Dialog_CheckItemSubmitTextActivity reason = AppDriver.next(form, Dialog_CheckItemSubmitTextActivity.class);
		((EditText) reason.findViewById(R.id.mpc_checkitem_submit_text)).setText("看牙医");
		reason.findViewById(R.id.mpc_checkitem_submit_button).performClick();
		back(form, reason);
		assertEquals("Sick leave|" + today + "|" + end + "|看牙医", value(form, 0) + "|" + value(form, 1) + "|" + value(form, 2) + "|" + value(form, 3));

		save(form);
		AppDriver.idleUntil(() -> "Leave application submitted".equals(toast()));
		assertEquals("Leave application submitted", toast());
		// After a successful save the form resets, so the type row shows its placeholder again.
		assertEquals(form.getString(R.string.please_select_data), value(form, 0));
		assertEquals(1, app.server.getUploads(RequestCommand.SUBMIT_LEAVE_INFO).size());
		JSONObject stored = app.server.getUploads(RequestCommand.SUBMIT_LEAVE_INFO).get(0);
		// The second type option is uploaded as leavetype "2", and the dates are uploaded as
		// yyyy-MM-dd text.
		assertEquals("10001|2|" + today + "|" + end + "|看牙医", stored.getString("uid") + "|" + stored.getString("leavetype") + "|"
				+ stored.getString("startdate") + "|" + stored.getString("enddate") + "|" + stored.getString("leavedesc"));

		MyLeavelApplyListActivity mine = AppDriver.tap(menu, "com.drasania.leave.myleave", MyLeavelApplyListActivity.class);
		// The new application joins the two existing ones and appears first, in row 0.
		ListView lv = rows(mine, R.id.myLeavelApply_Listview, 3);
		assertEquals(today + "  ~  " + end, ((TextView) row(lv, 0).findViewById(R.id.leaveldate_txt)).getText().toString());
		assertEquals("Sick leave: 看牙医", ((TextView) row(lv, 0).findViewById(R.id.leaveldesc_txt)).getText().toString());
	}

	@Test
	public void myLeaveApplicationsShowWithTheirStatus() throws Exception {
		MyLeavelApplyListActivity mine = AppDriver.tap(app.login("zhangsan", "123456"), "com.drasania.leave.myleave", MyLeavelApplyListActivity.class);
		ListView lv = rows(mine, R.id.myLeavelApply_Listview, 2);
		assertEquals(2, lv.getAdapter().getCount());
		// The column helper joins each row's text with a trailing separator, so two rows give
		// "a|b|".
		assertEquals("张三|张三|", column(lv, R.id.name_txt));
		assertEquals("2025-06-02  ~  2025-06-02|2025-03-10  ~  2025-03-12|", column(lv, R.id.leaveldate_txt));
		assertEquals("Personal leave: 办理证件|Annual leave: 回老家|", column(lv, R.id.leaveldesc_txt));
		assertEquals(mine.getString(R.string.lab_status_wait_approve) + "|" + mine.getString(R.string.lab_status_approved) + "|",
				column(lv, R.id.approve_status_txt));
		assertEquals(View.GONE, mine.findViewById(R.id.msg).getVisibility());
	}

	@Test
	public void cancellingAPendingApplicationMarksItCancelled() throws Exception {
		MyLeavelApplyListActivity mine = AppDriver.tap(app.login("zhangsan", "123456"), "com.drasania.leave.myleave", MyLeavelApplyListActivity.class);
		ListView lv = rows(mine, R.id.myLeavelApply_Listview, 2);
		row(lv, 0).findViewById(R.id.cancel_btn).performClick();
		lv = waitFor(mine, R.id.myLeavelApply_Listview, R.id.approve_status_txt,
				mine.getString(R.string.lab_status_canceled) + "|" + mine.getString(R.string.lab_status_approved) + "|");
		assertEquals(View.GONE, row(lv, 0).findViewById(R.id.cancel_btn).getVisibility());
		// Row 0 is the application with leaveid 2.
		assertEquals(2, app.server.getUploads(RequestCommand.CANCEL_LEAVE_INFO).get(0).getInt("leaveid"));
	}

	@Test
	public void anApproverApprovesAndRejectsHisTeamsLeave() throws Exception {
		MPL_MainMenuActivity menu = app.login("wujiu", "999999");
		MySubleavelLeavelApplyListActivity team = AppDriver.tap(menu, "com.drasania.leave.subleave", MySubleavelLeavelApplyListActivity.class);
		ListView lv = rows(team, R.id.mySubleavelLeavelApply_Listview, 4);
		assertEquals("李四|张三|李四|张三|", column(lv, R.id.name_txt));
		String waiting = team.getString(R.string.lab_status_wait_approve), canceled = team.getString(R.string.lab_status_canceled);
		String approved = team.getString(R.string.lab_status_approved), unapproved = team.getString(R.string.lab_status_unapproved);
		assertEquals(waiting + "|" + waiting + "|" + canceled + "|" + approved + "|", column(lv, R.id.approve_status_txt));

		row(lv, 0).findViewById(R.id.approved_btn).performClick();
		// Approving row 0 changes only that row's status. The wait ensures the reload has finished
		// before row 1 is used.
		lv = waitFor(team, R.id.mySubleavelLeavelApply_Listview, R.id.approve_status_txt, approved + "|" + waiting + "|" + canceled + "|" + approved + "|");
		row(lv, 1).findViewById(R.id.unapproved_btn).performClick();
		lv = waitFor(team, R.id.mySubleavelLeavelApply_Listview, R.id.approve_status_txt, approved + "|" + unapproved + "|" + canceled + "|" + approved + "|");
		// Once decided, no row offers decision buttons, including the cancelled and approved rows.
		for (int i = 0; i < 4; i++) {
			assertEquals(View.GONE, row(lv, i).findViewById(R.id.approved_btn).getVisibility());
			assertEquals(View.GONE, row(lv, i).findViewById(R.id.unapproved_btn).getVisibility());
		}
		// The uploads are in click order: leave 3 approved with status "1", then leave 2 rejected
		// with status "2".
		assertEquals("3:1|2:2|", app.server.getUploads(RequestCommand.APPROVE_LEAVE_INFO).get(0).getInt("leaveid") + ":" + app.server.getUploads(RequestCommand.APPROVE_LEAVE_INFO).get(0).getString("approvestatus") + "|"
				+ app.server.getUploads(RequestCommand.APPROVE_LEAVE_INFO).get(1).getInt("leaveid") + ":" + app.server.getUploads(RequestCommand.APPROVE_LEAVE_INFO).get(1).getString("approvestatus") + "|");
	}

	// ---------------------------------------------------------------- rules

	@Test
	public void leaveFormNeedsTypeAndDatesFromTodayWithTheEndNotBeforeTheStart() throws Exception {
		AddLeavelInfoActivity form = form(app.login("zhangsan", "123456"));
		save(form);
		// The empty-field message is a template whose XXX is replaced by the field's label. Save
		// checks the type first, then the start date.
		assertEquals(form.getString(R.string.msg_checkitem_empty_msg).replace("XXX", "Leave type"), toast());

		chooseType(form, 0);
		save(form);
		assertEquals(form.getString(R.string.msg_checkitem_empty_msg).replace("XXX", "Start date"), toast());

		// The 1st of last month always falls before today, so the dialog refuses it and stays
		// open.
		Dialog_CheckItemSubmitDateActivity past = pickDate(form, 1, day(-1, 1));
		assertFalse(past.isFinishing());
		assertEquals("Start date" + form.getString(R.string.msg_selected_date_need_greater_than_today), toast());

		pickDate(form, 1, day(1, 5));
		pickDate(form, 2, day(1, 2));
		save(form);
		assertEquals(form.getString(R.string.msg_enddate_before_than_startdate), toast());
		// Waiting and idling gives any background submit the chance to reach the server before the
		// assert that nothing was uploaded.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(app.server.getUploads(RequestCommand.SUBMIT_LEAVE_INFO).isEmpty());
	}

	@Test
	public void onlyLeaveStillWaitingCanBeCancelled() throws Exception {
		MyLeavelApplyListActivity mine = AppDriver.tap(app.login("zhangsan", "123456"), "com.drasania.leave.myleave", MyLeavelApplyListActivity.class);
		ListView lv = rows(mine, R.id.myLeavelApply_Listview, 2);
		assertEquals(View.VISIBLE, row(lv, 0).findViewById(R.id.cancel_btn).getVisibility());
		assertEquals(View.GONE, row(lv, 1).findViewById(R.id.cancel_btn).getVisibility());

		// the approver decides while the list still shows the leave as waiting
		send("10007", RequestCommand.APPROVE_LEAVE_INFO, new JSONObject().put("leaveid", 2).put("approvestatus", "1"));
		// The list still shows the cancel button from the data it loaded earlier. The server now
		// refuses the cancel, shows this toast and records no cancel upload.
		row(lv, 0).findViewById(R.id.cancel_btn).performClick();
		AppDriver.idleUntil(() -> "Only leave waiting for approval can be cancelled".equals(toast()));
		assertEquals("Only leave waiting for approval can be cancelled", toast());
		assertTrue(app.server.getUploads(RequestCommand.CANCEL_LEAVE_INFO).isEmpty());
	}
}
