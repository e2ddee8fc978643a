/*
 * Checks the target screens and the weekly work-schedule screens after a login, reading list
 * contents back through their beans or row views. Target tests open the target menu, tap one of
 * its rows and wait for the list to load; rows() turns that list into one string so a single
 * assertion covers names, volumes and completion. Schedule tests open the period list, pick a
 * week, change single lines through their editor screens with edit() and submit, then check what
 * app.server recorded and what a reopened week shows.
 */
package com.drasania.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.drasania.AppDriver;
import com.drasania.http.request.RequestCommand;
import com.drasania.model.MPTS_TargetCompleteRateBean;
import com.drasania.model.MPWS_PeriodItemBean;
import com.drasania.psicore.R;

/** Targets and work schedules, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TargetScheduleJobsTest {
	private AppDriver app;

	@Before
	public void setUp() throws Exception {
		app = new AppDriver();
	}

	@After
	public void tearDown() throws Exception {
		app.stop();
	}

	/** Rows of a target list as "name volume [weight] [complete rate]". */
	static String rows(ListView list) {
		// Each row becomes name and volume, plus complete volume and complete rate when the bean
		// has a rate, ended by ';'; for example "X1 100 45 45%;" is item X1 with a target of 100,
		// 45 done, 45%.
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++) {
			MPTS_TargetCompleteRateBean b = (MPTS_TargetCompleteRateBean) list.getItemAtPosition(i);
			s.append(b.getItemName()).append(' ').append(b.getItemVolume());
			if (b.getItemCompleteRate() != null)
				s.append(' ').append(b.getItemCompleteVolume()).append(' ').append(b.getItemCompleteRate());
			s.append(';');
		}
		return s.toString();
	}

	private <T extends Activity> T target(int row, Class<T> screen) throws Exception {
		// Opens the target menu from a fresh login, taps the given row and returns the screen it
		// starts; the tests use rows 0 to 3 for own targets, subordinates' targets, own completion
		// and subordinates' completion.
		MPTS_TargetMenuListActivity menu = AppDriver.tap(app.login("zhangsan", "123456"),
				"com.drasania.ui.MPTS_TargetMenuListActivity", MPTS_TargetMenuListActivity.class);
		AuditJobsTest.tapRow(menu, R.id.mpts_targetmenu_list, row);
		return AppDriver.next(menu, screen);
	}

	private static ListView loaded(Activity a, int id) throws Exception {
		final ListView list = (ListView) a.findViewById(id);
		// Lists fill only after the server answers, so this waits until an adapter is set and
		// holds at least one row.
		AppDriver.idleUntil(() -> list.getAdapter() != null && list.getCount() > 0);
		return list;
	}

	@Test
	public void myTargetsByGroupAndItem() throws Exception {
		MPTS_MyTargetActivity my = target(0, MPTS_MyTargetActivity.class);
		ListView list = loaded(my, R.id.mpts_mytarget_listview);
		// Group rows come before their items and carry their sum: the group's 150 is X1's 100 plus
		// X2's 50.
		assertEquals("手机 150;X1 100;X2 50;配件 20;E1 20;", rows(list));
		// 组的权重是组内各项权重之和
		StringBuilder weights = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++)
			weights.append(((MPTS_TargetCompleteRateBean) list.getItemAtPosition(i)).getItemWeight()).append(';');
		assertEquals("80%;60%;20%;20%;20%;", weights.toString());
	}

	@Test
	public void myCompletionRateFromMySales() throws Exception {
		MPTS_MyTargetCompleteRateActivity rate = target(2, MPTS_MyTargetCompleteRateActivity.class);
		// Completion of a group is summed the same way: 95 done of 150 shows as 63%, while each
		// item keeps its own rate, such as 45 of 100 at 45%.
		assertEquals("手机 150 95 63%;X1 100 45 45%;X2 50 50 100%;配件 20 0 0%;E1 20 0 0%;", rows(loaded(rate, R.id.mpts_mytargetcompleterate_listview)));
	}

	@Test
	public void subordinatesTargetsByUserAndByStore() throws Exception {
		MPTS_SubTargetActivity sub = target(1, MPTS_SubTargetActivity.class);
		assertEquals("店员的目标", ((TextView) sub.findViewById(R.id.customer_title)).getText().toString());
		assertEquals("王五 40;X1 40;赵六 30;X1 30;", rows(loaded(sub, R.id.mpts_subtarget_listview)));
		// Switching to by-store reloads the same list, so the wait watches for the first store
		// name rather than a row count.
		sub.findViewById(R.id.mpts_subtarget_bystore).performClick();
		final ListView list = (ListView) sub.findViewById(R.id.mpts_subtarget_listview);
		AppDriver.idleUntil(() -> rows(list).startsWith("南京路店"));
		assertEquals("南京路店 40;X1 40;淮海路店 30;X1 30;", rows(list));
	}

	@Test
	public void subordinatesCompletionRate() throws Exception {
		MPTS_SubTargetCompleteRateActivity rate = target(3, MPTS_SubTargetCompleteRateActivity.class);
		assertEquals("王五 40 10 25%;X1 40 10 25%;赵六 30 30 100%;X1 30 30 100%;",
				rows(loaded(rate, R.id.mpts_subtargetcompleterate_listview)));
	}

	@Test
	public void targetRulesNoSubordinatesAtALevelShowsTheServerMessage() throws Exception {
		app.login("zhangsan", "123456");
		// The screen is opened directly with its extras, asking for a role level at which the
		// server has no subordinates; it must then show the server's message as a toast and reveal
		// its empty view.
		Intent intent = new Intent().setClassName("com.drasania.mpl.medu", MPTS_SubTargetCompleteRateActivity.class.getName())
				.putExtra("title", "店长的完成率").putExtra("rolename", "店长").putExtra("categorypath", "3").putExtra("bystore", "0");
		MPTS_SubTargetCompleteRateActivity rate = AppDriver.open(MPTS_SubTargetCompleteRateActivity.class, intent);
		AppDriver.idleUntil(() -> AuditJobsTest.toast() != null);
		assertEquals("No targets for your team", AuditJobsTest.toast());
		assertEquals(View.VISIBLE, rate.findViewById(R.id.mpts_subtargetcompleterate_emptyview).getVisibility());
	}

	// ---------------- work schedules ----------------

	private MPWS_PeriodListActivity periods() throws Exception {
		// Opens the schedule module from the main menu and waits for its period rows before
		// returning them.
		MPWS_PeriodListActivity periods = AppDriver.tap(app.login("zhangsan", "123456"), "com.drasania.mpws",
				MPWS_PeriodListActivity.class);
		loaded(periods, R.id.mpws_period_listview);
		return periods;
	}

	private MPWS_GetScheduleDetailsActivity week(MPWS_PeriodListActivity periods, int row) throws Exception {
		AuditJobsTest.tapRow(periods, R.id.mpws_period_listview, row);
		MPWS_GetScheduleDetailsActivity week = AppDriver.next(periods, MPWS_GetScheduleDetailsActivity.class);
		final ExpandableListView list = (ExpandableListView) week.findViewById(R.id.mpws_schedule_listview);
		// A week counts as loaded once its expandable adapter holds seven groups, one per day.
		AppDriver.idleUntil(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 7);
		return week;
	}

	/** Taps a day's line (0 status, 1 start, 2 end, 3 remark), lets its editor answer and hands the answer back. */
	private static void edit(MPWS_GetScheduleDetailsActivity week, int day, int line, java.util.function.Consumer<Activity> change)
			throws Exception {
		ExpandableListView list = (ExpandableListView) week.findViewById(R.id.mpws_schedule_listview);
		// The child at (day, line) is turned into its flat list position, which performItemClick
		// and getView expect.
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(day, line));
		list.performItemClick(list.getAdapter().getView(flat, null, list), flat, flat);
		// The editor is not started by Robolectric itself; its class is read from the started
		// intent and opened with that intent, its title right button saves, and its result is
		// handed back to the week through receiveResult as if the editor had returned.
		Intent started = shadowOf(week).getNextStartedActivity();
		Activity editor = AppDriver.open((Class<? extends Activity>) Class.forName(started.getComponent().getClassName())
				.asSubclass(Activity.class), started);
		change.accept(editor);
		editor.findViewById(R.id.customer_title_rightbutton).performClick();
		shadowOf(week).receiveResult(started, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
	}

	private static String child(MPWS_GetScheduleDetailsActivity week, int day, int line) {
		ExpandableListView list = (ExpandableListView) week.findViewById(R.id.mpws_schedule_listview);
		// Builds a fresh child view from the adapter and reads its value text, so it shows the
		// adapter's current data.
		View row = list.getExpandableListAdapter().getChildView(day, line, false, null, list);
		return ((TextView) row.findViewById(R.id.schedule_listitem_value)).getText().toString();
	}

	@Test
	public void listsLastThisAndNextWeek() throws Exception {
		ListView list = (ListView) periods().findViewById(R.id.mpws_period_listview);
		// Three periods, last, this and next week, with this week in the middle at position 1.
		assertEquals(3, list.getCount());
		assertEquals("This week", ((MPWS_PeriodItemBean) list.getItemAtPosition(1)).getName());
	}

	@Test
	public void aSubmittedWeekComesBackWhenReopened() throws Exception {
		MPWS_PeriodListActivity periods = periods();
		MPWS_GetScheduleDetailsActivity week = week(periods, 2);
		// Row 2 is next week, which can be edited; day 0 gets a remark and day 1 a start hour of
		// 10.
		edit(week, 0, 3, e -> ((EditText) e.findViewById(R.id.mpws_submit_text)).setText("培训"));
		edit(week, 1, 1, e -> ((TimePicker) e.findViewById(R.id.mpws_submit_time)).setCurrentHour(10));
		week.findViewById(R.id.customer_title_rightbutton).performClick();
		// The submit answers later; the first recorded upload holds a details array indexed by
		// day.
		AppDriver.idleUntil(() -> !app.server.getUploads(RequestCommand.MPWS_SUBMIT_SCHEDULEDETAILS).isEmpty());
		JSONObject stored = app.server.getUploads(RequestCommand.MPWS_SUBMIT_SCHEDULEDETAILS).get(0);
		assertEquals("培训", stored.getJSONArray("details").getJSONObject(0).getString("remark"));
		assertEquals("10:00", stored.getJSONArray("details").getJSONObject(1).getString("starttime"));
		AppDriver.idleUntil(() -> AuditJobsTest.toast() != null);
		assertEquals("Schedule submitted", AuditJobsTest.toast());
		// Reopening the same week loads it again from the server, so the values shown prove the
		// submission was kept.
		MPWS_GetScheduleDetailsActivity again = week(periods, 2);
		assertEquals("培训", child(again, 0, 3));
		assertEquals("10:00", child(again, 1, 1));
	}

	@Test
	public void scheduleRulesPastWeekAndEndBeforeStart() throws Exception {
		MPWS_PeriodListActivity periods = periods();
		// 上周已不能修改：没有提交按钮，点每天的项也不打开编辑
		MPWS_GetScheduleDetailsActivity last = week(periods, 0);
		// A past week hides its submit button, and tapping one of its items starts no editor.
		assertEquals(View.INVISIBLE, last.findViewById(R.id.customer_title_rightbutton).getVisibility());
		ExpandableListView list = (ExpandableListView) last.findViewById(R.id.mpws_schedule_listview);
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		assertEquals(null, shadowOf(last).getNextStartedActivity());
		// 下班早于上班：不提交
		MPWS_GetScheduleDetailsActivity week = week(periods, 1);
		// The check runs on submit: the dialog's message ends with the time validation string and
		// the server records no upload.
		edit(week, 2, 2, e -> ((TimePicker) e.findViewById(R.id.mpws_submit_time)).setCurrentHour(8));
		week.findViewById(R.id.customer_title_rightbutton).performClick();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
				.endsWith(week.getString(R.string.mpws_time_validate_msg)));
		assertTrue(app.server.getUploads(RequestCommand.MPWS_SUBMIT_SCHEDULEDETAILS).isEmpty());
	}
}
