/*
 * Exercises the CRM team screens for a leader account and a salesman account: the director's audit
 * of salesmen's pending records, product profits, events, stores, subordinates drilled down to
 * clients and their contact records, and client remarks. Lists are read through CrmScreens
 * helpers: rows(activity, id, n) is called with the expected row count, and column() joins one
 * text per row with '|'. Several tests change server data and then check it from a second screen
 * or a second login, so the steps within a test must keep their order: a write, a wait for its
 * answer, then navigation back. The rule tests at the end check refusals, often by waiting a fixed
 * time with settle() and asserting that nothing changed.
 */
package com.drasania.ui;

import static com.drasania.ui.CrmScreens.back;
import static com.drasania.ui.CrmScreens.column;
import static com.drasania.ui.CrmScreens.finished;
import static com.drasania.ui.CrmScreens.row;
import static com.drasania.ui.CrmScreens.rows;
import static com.drasania.ui.CrmScreens.tapRow;
import static com.drasania.ui.CrmScreens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.drasania.AppDriver;
import com.drasania.common.BaseApplication;
import com.drasania.http.request.RequestCommand;
import com.drasania.mpcontentcore.R;

/** CRM team jobs (director audit, profit, events, stores and subordinates, remarks), then their rules. */
@RunWith(RobolectricTestRunner.class)
public class TeamJobsTest {
	private AppDriver app;

	@Before
	public void setUp() throws Exception {
		app = new AppDriver();
	}

	@After
	public void tearDown() throws Exception {
		app.stop();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Lets server answers that may come arrive (for checks that nothing changed). */
	private static void settle() throws Exception {
		// With no condition to wait for, this sleeps 30 ms and runs the main looper ten times,
		// about 300 ms in all, giving late answers a chance to land before a test asserts nothing
		// changed.
		for (int i = 0; i < 10; i++) {
			Thread.sleep(30);
			shadowOf(android.os.Looper.getMainLooper()).idle();
		}
	}

	/** The status of the record the audit list shows at position i (2 under approval, 3 approved). */
	private static int status(DirectorAuditingDataListActivity records, int i) {
		// The record model is the row view's tag, so the status is read from the view as it was
		// bound.
		return ((com.drasania.model.OriginalDataModel) row(CrmScreens.list(records, R.id.original_data_listview), i).getTag()).getStatus();
	}

	/** Whether the list's first event is shown bold (not yet seen). */
	private static boolean bold(ListView lv) {
		Typeface t = ((TextView) row(lv, 0).findViewById(R.id.event_name_txt)).getTypeface();
		// A null typeface counts as not bold; otherwise the BOLD bit of its style decides.
		return t != null && (t.getStyle() & Typeface.BOLD) != 0;
	}

	/** The "name:" and value texts of a profit or contact row's property lines. */
	private static String properties(View row) {
		// Each child of the property container adds its name text, then its value text and a '|',
		// for example "Investment:50|" for one line.
		ViewGroup lines = (ViewGroup) row.findViewById(R.id.proporty_lnl);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lines.getChildCount(); i++) {
			sb.append(((TextView) lines.getChildAt(i).findViewById(R.id.name_txt)).getText())
					.append(((TextView) lines.getChildAt(i).findViewById(R.id.value_txt)).getText()).append('|');
		}
		return sb.toString();
	}

	/** The director's salesmen, then zhangsan's records. */
	private DirectorAuditingDataListActivity pendingOfZhangsan(SalesmanListActivity salesmen) throws Exception {
		// Taps the first salesman in the two-row list, then waits for that salesman's two pending
		// records.
		tapRow(rows(salesmen, R.id.salesman_list, 2), 0);
		DirectorAuditingDataListActivity records = AppDriver.next(salesmen, DirectorAuditingDataListActivity.class);
		rows(records, R.id.original_data_listview, 2);
		return records;
	}

	private SubleavelListActivity subordinates() throws Exception {
		MPL_MainMenuActivity menu = app.login("qianjl", "246810");
		// Logs in as the leader and opens the subordinates list, expecting two people.
		SubleavelListActivity list = AppDriver.tap(menu, "com.drasania.crm.leader.persons", SubleavelListActivity.class);
		rows(list, R.id.customer_listview, 2);
		return list;
	}

	/** Drills from the leader's subordinates down to zhangsan's clients. */
	private ListView clientsOfZhangsan(SubleavelListActivity list) throws Exception {
		// Drilling down reuses the same activity: tapping a person replaces the list contents, so
		// the wait is on the row count reaching four clients rather than on a new screen.
		tapRow(CrmScreens.list(list, R.id.customer_listview), 0);
		AppDriver.idleUntil(() -> CrmScreens.list(list, R.id.customer_listview).getAdapter().getCount() == 4);
		return CrmScreens.list(list, R.id.customer_listview);
	}

	@Test
	public void directorSeesSalesmenWithTheirPendingAmountsAndRecords() throws Exception {
		MPL_MainMenuActivity menu = app.login("qianjl", "246810");
		SalesmanListActivity salesmen = AppDriver.tap(menu, "com.drasania.crm.directorauditing", SalesmanListActivity.class);
		ListView lv = rows(salesmen, R.id.salesman_list, 2);
		assertEquals("张三(zhangsan)|李四(lisi)|", column(lv, R.id.customer_info));
		// Pending amounts per salesman in list order: 45 and 80.
		assertEquals("45|80|", column(lv, R.id.counts_txt));
		DirectorAuditingDataListActivity records = pendingOfZhangsan(salesmen);
		assertEquals("张三的待审核数据", text(records, R.id.titleText));
		ListView rl = CrmScreens.list(records, R.id.original_data_listview);
		assertEquals("2024-04-12|2024-03-01|", column(rl, R.id.create_date_txt));
		// The first record's customer count, 45, equals the pending amount shown for that
		// salesman; the older record shows 120.
		assertEquals("45|120|", column(rl, R.id.total_customer_counts_txt));
	}

	@Test
	public void anApprovedRecordShowsApprovedToTheDirectorAndTheSalesman() throws Exception {
		MPL_MainMenuActivity menu = app.login("qianjl", "246810");
		SalesmanListActivity salesmen = AppDriver.tap(menu, "com.drasania.crm.directorauditing", SalesmanListActivity.class);
		DirectorAuditingDataListActivity records = pendingOfZhangsan(salesmen);
		tapRow(CrmScreens.list(records, R.id.original_data_listview), 0);
		// The audit dialog has two checkboxes; both are ticked before pressing the passed button,
		// which anAuditNeedsBothChecks shows is required.
		AlertDialog dialog = CrmScreens.dialog();
		((CheckBox) dialog.findViewById(R.id.cb1)).setChecked(true);
		((CheckBox) dialog.findViewById(R.id.cb2)).setChecked(true);
		CrmScreens.press(records.getString(R.string.button_auditing_passed));
		// The approval answers later; status 3 means approved.
		AppDriver.idleUntil(() -> status(records, 0) == 3);
		assertEquals(3, status(records, 0));
		records.findViewById(R.id.titleLeftButton).performClick();
		// Going back makes the salesman list reload, after which the first salesman's pending
		// amount drops from 45 to 0 while the second stays at 80.
		back(salesmen, records);
		AppDriver.idleUntil(() -> "0|80|".equals(column(CrmScreens.list(salesmen, R.id.salesman_list), R.id.counts_txt)));
		assertEquals("0|80|", column(CrmScreens.list(salesmen, R.id.salesman_list), R.id.counts_txt));
		// zhangsan's own original data now shows the batch approved
		MPL_MainMenuActivity his = app.login("zhangsan", "123456");
		OriginalCustomerFilterActivity own = AppDriver.tap(his, "com.drasania.crm.originalcustomer", OriginalCustomerFilterActivity.class);
		View batch = row(rows(own, R.id.original_customer_listview, 2), 0);
		assertEquals("2024-04-12", ((TextView) batch.findViewById(R.id.create_date_txt)).getText().toString());
		assertEquals(3, ((com.drasania.model.OriginalDataModel) batch.getTag()).getStatus());
	}

	@Test
	public void aProductsProfitsAreShownByMonthWithItemsInIndexOrder() throws Exception {
		MPL_MainMenuActivity menu = app.login("zhangsan", "123456");
		CustomerProductListActivity products = AppDriver.tap(menu, "com.drasania.crm.myprofit", CustomerProductListActivity.class);
		ListView lv = rows(products, R.id.myproduct_listview, 2);
		// The salesman has two products; the first one opens its profit history.
		assertEquals("Steady Income Fund|Trust Plan|", column(lv, R.id.product_name_txt));
		tapRow(lv, 0);
		CustomerProfitActivity profit = AppDriver.next(products, CustomerProfitActivity.class);
		ListView pl = rows(profit, R.id.my_profit_listview, 2);
		assertEquals("Steady Income Fund", text(profit, R.id.titleText));
		// Months come newest first, and each row's lines read investment, profit and yield.
		assertEquals("2024-05|2024-04|", column(pl, R.id.create_date_txt));
		assertEquals("Investment:50|Profit:0.53|Yield:4.3%|", properties(row(pl, 0)));
		assertEquals("Investment:50|Profit:0.35|Yield:4.2%|", properties(row(pl, 1)));
	}

	/** Profit from a web page: its button opens the products under the function's name, as the menu item does. */
	@Test
	public void aWebPageOpensTheProductsUnderTheFunctionsName() throws Exception {
		MPL_MainMenuActivity menu = app.login("zhangsan", "123456");
		MainWebViewActivity web = AppDriver.tap(menu, "com.drasania.mpcontent", MainWebViewActivity.class);
		// Clicking the page's profit element leads to the same product list the menu item opens,
		// titled with the function's name.
		WebPage.load(web, R.id.webview).click("profit");
		CustomerProductListActivity products = AppDriver.next(web, CustomerProductListActivity.class);
		assertEquals("我的收益", text(products, R.id.titleText));
		assertEquals("Steady Income Fund|Trust Plan|", column(rows(products, R.id.myproduct_listview, 2), R.id.product_name_txt));
	}

	@Test
	public void anEventIsReadAndAttendedAndThenShowsAsSeen() throws Exception {
		MPL_MainMenuActivity menu = app.login("zhangsan", "123456");
		// The training-notification menu item opens the same event list screen with its own single
		// event.
		EventListActivity notices = AppDriver.tap(menu, "com.drasania.mpl.training.notification", EventListActivity.class);
		assertEquals("月度培训通知|", column(rows(notices, R.id.event_listview, 1), R.id.event_name_txt));

		EventListActivity events = AppDriver.tap(menu, "com.drasania.crm.myEvent", EventListActivity.class);
		ListView lv = rows(events, R.id.event_listview, 1);
		assertEquals("新品发布会|", column(lv, R.id.event_name_txt));
		// An event not yet seen is drawn bold.
		assertTrue(bold(lv));
		tapRow(lv, 0);
		MainWebViewActivity web = AppDriver.next(events, MainWebViewActivity.class);
		WebPage page = WebPage.load(web, R.id.webview);
		// The event opens in the web view at a URL ending with the event page and its id; the URL
		// doubles as the failure message.
		assertTrue(page.url, page.url.endsWith("/web/event.html?id=E1"));
		assertEquals("新品发布会", page.text());
		page.click("attend");
		// Waiting for the page's toast keeps the back navigation from starting before the attend
		// action has answered.
		AppDriver.idleUntil(() -> "You are attending".equals(WebPage.toast()));
		web.findViewById(R.id.titleLeftButton).performClick();
		back(events, web);
		// Back on the list it reloads; the wait needs both the single row and its normal weight,
		// since the old bold row can still be showing.
		AppDriver.idleUntil(() -> CrmScreens.list(events, R.id.event_listview).getAdapter().getCount() == 1
				&& !bold(CrmScreens.list(events, R.id.event_listview)));
		assertFalse(bold(CrmScreens.list(events, R.id.event_listview)));
	}

	@Test
	public void aStoreOpensThePeopleUnderItsManager() throws Exception {
		MPL_MainMenuActivity menu = app.login("qianjl", "246810");
		OutletListActivity stores = AppDriver.tap(menu, "com.drasania.crm.leader.stores", OutletListActivity.class);
		ListView lv = rows(stores, R.id.outlet_listview, 3);
		assertEquals("Xuhui store|Haidian store|Pudong new store|", column(lv, R.id.outlet_name_txt));
		assertEquals("4|1|0|", column(lv, R.id.counts_txt));
		// The third store shows 0 people and has no manager, so tapping it starts nothing.
		tapRow(lv, 2); // no manager: nothing opens
		assertNull(shadowOf(stores).getNextStartedActivity());
		tapRow(lv, 1);
		SubleavelListActivity people = AppDriver.next(stores, SubleavelListActivity.class);
		ListView pl = rows(people, R.id.customer_listview, 1);
		// The people screen takes the store's name as its title and lists only that store's
		// manager.
		assertEquals("Haidian store", text(people, R.id.titleText));
		assertEquals("王五(wangwu)|", column(pl, R.id.name_txt));
		assertEquals("0|", column(pl, R.id.counts_txt));
	}

	@Test
	public void subordinatesDrillDownToClientsTheirRecordsAndBackUp() throws Exception {
		SubleavelListActivity list = subordinates();
		ListView lv = CrmScreens.list(list, R.id.customer_listview);
		assertEquals("张三(zhangsan)|李四(lisi)|", column(lv, R.id.name_txt));
		// Client counts per subordinate: 4 and 1, matching the four clients the drill-down waits
		// for.
		assertEquals("4|1|", column(lv, R.id.counts_txt));
		ListView clients = clientsOfZhangsan(list);
		assertEquals("张三", text(list, R.id.titleText));
		assertEquals("陈静|刘洋|赵敏|钱锋|", column(clients, R.id.name_txt));
		assertEquals("2024-05-06", ((TextView) row(clients, 0).findViewById(R.id.joindate_txt)).getText().toString());
		// The records icon on a client row opens the contact records, while tapping the row itself
		// opens the remark editor.
		row(clients, 0).findViewById(R.id.records_img).performClick();
		ContactRecordListActivity records = AppDriver.next(list, ContactRecordListActivity.class);
		ListView rl = rows(records, R.id.customer_contact_listview, 1);
		assertEquals("2024-05-07", ((TextView) row(rl, 0).findViewById(R.id.create_date_txt)).getText().toString());
		// Here the title's left button goes up one level inside the same activity instead of
		// finishing it, bringing back the two subordinates.
		list.findViewById(R.id.titleLeftButton).performClick();
		AppDriver.idleUntil(() -> CrmScreens.list(list, R.id.customer_listview).getAdapter().getCount() == 2);
		assertEquals("张三(zhangsan)|李四(lisi)|", column(CrmScreens.list(list, R.id.customer_listview), R.id.name_txt));
		assertFalse(list.isFinishing());

		// 下钻到下面没有人的人：不再列出上一级的人
		tapRow(CrmScreens.list(list, R.id.customer_listview), 1);
		// The second subordinate has one person under them; tapping that person, who has nobody
		// below, leaves an empty list with the message shown and their name as the title.
		AppDriver.idleUntil(() -> "王五(wangwu)|".equals(column(CrmScreens.list(list, R.id.customer_listview), R.id.name_txt)));
		tapRow(CrmScreens.list(list, R.id.customer_listview), 0);
		AppDriver.idleUntil(() -> list.findViewById(R.id.msg).getVisibility() == View.VISIBLE);
		assertEquals("王五", text(list, R.id.titleText));
		assertEquals(View.VISIBLE, list.findViewById(R.id.msg).getVisibility());
		assertEquals(0, CrmScreens.list(list, R.id.customer_listview).getAdapter().getCount());
	}

	@Test
	public void aClientsRemarkIsKeptInItsContactRecords() throws Exception {
		SubleavelListActivity list = subordinates();
		ListView clients = clientsOfZhangsan(list);
		tapRow(clients, 0);
		EditRemarkActivity remark = AppDriver.next(list, EditRemarkActivity.class);
		assertEquals("陈静", text(remark, R.id.name_txt));
		assertEquals("张三", text(remark, R.id.salesman_name_txt));
		((EditText) remark.findViewById(R.id.customer_intention_edit)).setText("有意购买基金");
		((EditText) remark.findViewById(R.id.remark_edit)).setText("下月再约");
		// With both fields filled the submit is accepted: the screen finishes with a toast, and
		// the client's contact records then list the new entry first, two rows in all.
		remark.findViewById(R.id.submit_btn).performClick();
		finished(remark);
		assertEquals("Remark saved", toast());
		back(list, remark);
		row(clients, 0).findViewById(R.id.records_img).performClick();
		ContactRecordListActivity records = AppDriver.next(list, ContactRecordListActivity.class);
		ListView rl = rows(records, R.id.customer_contact_listview, 2);
		assertEquals("Intention:有意购买基金|Remark:下月再约|", properties(row(rl, 0)));
	}

	// ---------------------------------------------------------------- rules

	/** A director without salesmen, a user without revenue products see the list's message. */
	@Test
	public void emptyListsShowTheirMessage() throws Exception {
		MPL_MainMenuActivity menu = app.login("zhangsan", "123456");
		SalesmanListActivity salesmen = AppDriver.tap(menu, "com.drasania.crm.directorauditing", SalesmanListActivity.class);
		AppDriver.idleUntil(() -> salesmen.findViewById(R.id.msg).getVisibility() == View.VISIBLE);
		// With nothing to list, the list container is gone and the message view shows the
		// no-salesman string.
		assertEquals(View.GONE, salesmen.findViewById(R.id.listlnl).getVisibility());
		assertEquals(salesmen.getString(R.string.msg_no_salesman_list), text(salesmen, R.id.msg));

		MPL_MainMenuActivity leader = app.login("qianjl", "246810");
		// The leader has no revenue products, so the same empty state appears on the products
		// screen.
		CustomerProductListActivity products = AppDriver.tap(leader, "com.drasania.crm.myprofit", CustomerProductListActivity.class);
		AppDriver.idleUntil(() -> products.findViewById(R.id.msg).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, products.findViewById(R.id.listlnl).getVisibility());
	}

	/** The audit is sent only when both checks are ticked; until then the record stays pending. */
	@Test
	public void anAuditNeedsBothChecks() throws Exception {
		MPL_MainMenuActivity menu = app.login("qianjl", "246810");
		SalesmanListActivity salesmen = AppDriver.tap(menu, "com.drasania.crm.directorauditing", SalesmanListActivity.class);
		DirectorAuditingDataListActivity records = pendingOfZhangsan(salesmen);
		tapRow(CrmScreens.list(records, R.id.original_data_listview), 0);
		AlertDialog dialog = CrmScreens.dialog();
		((CheckBox) dialog.findViewById(R.id.cb1)).setChecked(true);
		// Only the first check is ticked when the negative button is pressed.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		settle();
		// The dialog must still be attached to its window; "dialog closed" is the message a
		// failure reports.
		assertTrue("dialog closed", dialog.getWindow().getDecorView().isAttachedToWindow());
		// Status 2 means the record is still under approval after the settle period.
		assertEquals(2, status(records, 0));
		// zhangsan's pending amount is unchanged
		records.findViewById(R.id.titleLeftButton).performClick();
		back(salesmen, records);
		AppDriver.idleUntil(() -> CrmScreens.list(salesmen, R.id.salesman_list).getAdapter().getCount() == 2);
		// After going back the list reloads with both amounts unchanged, 45 and 80.
		assertEquals("45|80|", column(CrmScreens.list(salesmen, R.id.salesman_list), R.id.counts_txt));
	}

	/** The stores and subordinates menu items need their business type. */
	@Test
	public void teamMenuItemsWithoutTheirTypeSaySo() throws Exception {
		MPL_MainMenuActivity menu = app.login("qianjl", "246810");
		for (String code : new String[] { "com.drasania.crm.leader.stores", "com.drasania.crm.leader.persons" }) {
			// Toasts are cleared first so each pass checks only the toast its own call raised.
			WebPage.clearToasts();
			// The bridge is called directly with each team code and an empty JSON object as
			// parameters; it reports the call as handled, yet shows the missing-parameter toast
			// and starts no screen.
			assertTrue(BaseApplication.instance.handleJSBridge(menu, code, "x", "{}"));
			assertEquals(code, menu.getString(com.drasania.mplportal.R.string.msg_no_relative_param), toast());
			assertNull(code, shadowOf(menu).getNextStartedActivity());
		}
	}

	/** An empty intention is not sent. */
	@Test
	public void aRemarkNeedsTheClientsIntention() throws Exception {
		SubleavelListActivity list = subordinates();
		// The second client is used, and only the remark is filled while the intention stays
		// empty.
		tapRow(clientsOfZhangsan(list), 1);
		EditRemarkActivity remark = AppDriver.next(list, EditRemarkActivity.class);
		((EditText) remark.findViewById(R.id.remark_edit)).setText("只有备注");
		remark.findViewById(R.id.submit_btn).performClick();
		settle();
		// The refusal happens on the device: the input message appears, the screen stays open and
		// no Add_Remark upload reaches the server.
		assertEquals(remark.getString(R.string.msg_input_contract_number), toast());
		assertFalse(remark.isFinishing());
		assertTrue(app.server.getUploads(RequestCommand.Add_Remark).isEmpty());
	}
}
