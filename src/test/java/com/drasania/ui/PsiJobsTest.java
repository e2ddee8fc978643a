/*
 * Drives the app's sales outlet screens under Robolectric, from login and the main menu into
 * outlet lists, each outlet's visit menu, period searches, comment lists and display-material
 * screens. Each test asserts both what the screens show and which rows reached `app.server`, read
 * per request command through `getUploads`. Setup gives every test a new `AppDriver`, grants
 * location permissions and turns the GPS provider on, and teardown stops the driver. The helpers
 * at the end chain together: `outlets` logs in once and keeps the main menu, `open` taps a list
 * row and returns the screen it started, and `check`, `pickDate`, `imeiForm` and `toast` wrap the
 * waits, dialogs and result hand-backs that the screens need. Most work finishes later on the main
 * looper, so assertions usually follow `AppDriver.idleUntil` or an explicit looper idle.
 */
package com.drasania.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.URLDecoder;
import java.time.Duration;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.drasania.AppDriver;
import com.drasania.common.SettingsModel;
import com.drasania.common.UserModel;
import com.drasania.http.request.RequestCommand;
import com.drasania.psicore.R;

/** Sales (PSI) outlet jobs from the main menu, then the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class PsiJobsTest {
	/**
	 * Per-test driver; its `server` keeps the uploaded rows in arrival order for each request
	 * command, so `get(0)` is the first row sent.
	 */
	private AppDriver app;
	/**
	 * Shadowed location manager; tests flip the GPS provider on it, as `checkInAndOutRules` does
	 * when it turns GPS off.
	 */
	private LocationManager gps;
	/**
	 * Main menu cached by `outlets` on its first call; it starts null in every test because JUnit
	 * 4 creates a new test instance per test method.
	 */
	private MPL_MainMenuActivity main;

	@Before
	public void setUp() throws Exception {
		app = new AppDriver();
		// Both location permissions are granted and GPS is enabled up front, so check-ins take the
		// normal GPS path unless a test turns the provider off.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		gps = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// `toast()` reads only the latest toast, so clearing it here makes waits like `toast() !=
		// null` depend on toasts raised in this test.
		ShadowToast.reset();
	}

	@After
	public void tearDown() throws Exception {
		app.stop();
	}

	@Test
	public void outletListShowsMyOutlets() throws Exception {
		// The menu item code picks which outlet list screen opens; this one leads to the
		// per-outlet visit menu.
		ListView list = outlets("com.drasania.ui.PSI_OutletListActivity").findViewById(R.id.psi_outlet_listview);
		assertEquals(2, list.getCount());
		assertEquals("1. 南京路店", text(list, 0, R.id.psi_outlet_listtem_name));
		assertEquals("2. 淮海路店", text(list, 1, R.id.psi_outlet_listtem_name));
		// Status labels are compared through `string()`, so the test follows the app's string
		// resources instead of a fixed text.
		assertEquals(string(R.string.psi_outletlist_status_no), text(list, 0, R.id.psi_outlet_listitem_status));
	}

	@Test
	public void checkInSendsTimeAndTheOutletsPositionAndTicksTheItem() throws Exception {
		PSI_OutletListActivity outlets = outlets("com.drasania.ui.PSI_OutletListActivity");
		PSI_MenuListActivity menu = outlet(outlets, 0);
		// Item 0 is check-in; `stored` is 1 because this is the first check row sent in the test.
		ListView items = check(menu, 0, 1, 31.2304, 121.4737);
		JSONObject row = app.server.getUploads(RequestCommand.PSI_UPLOAD_CHECKINOUT).get(0);
		// The check type distinguishes the visit steps: 1 here for check-in, and 2 for check-out
		// in the next test.
		assertEquals(1, row.getInt("checktype"));
		assertEquals(101, row.getInt("outletid"));
		// Coordinates come back from the row as strings, so 31.2304 has to appear exactly as
		// "31.2304".
		assertEquals("31.2304", row.getString("lat"));
		assertEquals("121.4737", row.getString("lon"));
		assertEquals("Checked in", toast());
		assertEquals(string(R.string.psi_menulist_status_yes), text(items, 0, R.id.psi_menu_listitem_status));

		// 回到门店列表：该店今天已拜访
		menu.findViewById(R.id.customer_title_back_btn).performClick();
		// Robolectric does not deliver activity results on its own, so the menu's result code and
		// intent are handed to the outlet list by hand; only after that are the visited flags
		// expected to change.
		shadowOf(outlets).receiveResult(menu.getIntent(), shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
		ListView list = outlets.findViewById(R.id.psi_outlet_listview);
		// Only the first outlet turns to visited; the second still shows the not-visited label.
		assertEquals(string(R.string.psi_outletlist_status_yes), text(list, 0, R.id.psi_outlet_listitem_status));
		assertEquals(string(R.string.psi_outletlist_status_no), text(list, 1, R.id.psi_outlet_listitem_status));

		// 到下一家店签到：送出的是这家店的位置
		check(outlet(outlets, 1), 0, 2, 31.2165, 121.4365);
		row = app.server.getUploads(RequestCommand.PSI_UPLOAD_CHECKINOUT).get(1);
		assertEquals(102, row.getInt("outletid"));
		assertEquals("31.2165", row.getString("lat"));
		assertEquals("121.4365", row.getString("lon"));
	}

	@Test
	public void checkOutAfterCheckInSendsThePositionAtCheckOut() throws Exception {
		PSI_MenuListActivity menu = outlet(outlets("com.drasania.ui.PSI_OutletListActivity"), 0);
		check(menu, 0, 1, 31.2304, 121.4737);
		// Check-out is item 1 and the second check row of the test; its position differs slightly
		// from check-in, so the asserted lat/lon show the fix taken at check-out is the one sent.
		ListView items = check(menu, 1, 2, 31.2311, 121.4741);
		JSONObject row = app.server.getUploads(RequestCommand.PSI_UPLOAD_CHECKINOUT).get(1);
		assertEquals(2, row.getInt("checktype"));
		assertEquals("31.2311", row.getString("lat"));
		assertEquals("121.4741", row.getString("lon"));
		assertEquals("Checked out", toast());
		assertEquals(string(R.string.psi_menulist_status_yes), text(items, 1, R.id.psi_menu_listitem_status));
	}

	@Test
	public void checkInHistoryForAPeriod() throws Exception {
		// The same outlet list opens with another menu code, and tapping its first row leads to
		// the check-in search instead of the visit menu.
		PSI_CheckinoutSearchActivity search = open(outlets("com.drasania.ui.PSI_Check_SearchActivity"),
				R.id.psi_outlet_listview, 0, PSI_CheckinoutSearchActivity.class);
		// Months are given as calendar numbers; `pickDate` converts them for the picker.
		pickDate(search, R.id.psi_checkinoutsearch_startdate_edittext, 2024, 5, 1);
		pickDate(search, R.id.psi_checkinoutsearch_enddate_edittext, 2024, 5, 31);
		search.findViewById(R.id.psi_checkinoutsearch_search_button).performClick();
		ListView list = search.findViewById(R.id.psi_checkinoutsearch_listview);
		// The result list gets its adapter only when the search answer arrives, so the wait is on
		// the adapter, not the click.
		AppDriver.idleUntil(() -> list.getAdapter() != null);

		assertEquals(2, list.getCount());
		assertEquals("李四", text(list, 0, R.id.psi_checkinout_searchresult_name_textview));
		assertEquals("2024-05-10", text(list, 0, R.id.psi_checkinout_searchresult_date_textview));
		// Result cells are a resource label followed by the value, e.g. the leave-outlet label
		// followed by "17:40:00".
		assertEquals(string(R.string.psi_checkinoutsearch_leaveoutlet) + "17:40:00",
				text(list, 0, R.id.psi_checkinout_searchresult_outtime_textview));
		assertEquals(string(R.string.psi_checkinoutsearch_checkinnum) + "1",
				text(list, 1, R.id.psi_checkinout_searchresult_innum_textview));
		// The second row shows one check-in and zero check-outs, each after its own label.
		assertEquals(string(R.string.psi_checkinoutsearch_checkoutnum) + "0",
				text(list, 1, R.id.psi_checkinout_searchresult_outnum_textview));
	}

	@Test
	public void productSalesForAPeriod() throws Exception {
		PSI_OutletProductSalesSearchActivity sales = open(outlets("com.drasania.ui.PSI_Sales_SearchActivity"),
				R.id.psi_outlet_listview, 0, PSI_OutletProductSalesSearchActivity.class);
		pickDate(sales, R.id.psi_checkinoutsearch_startdate_edittext, 2024, 5, 1);
		pickDate(sales, R.id.psi_checkinoutsearch_enddate_edittext, 2024, 5, 31);
		sales.findViewById(R.id.psi_checkinoutsearch_search_button).performClick();
		ListView list = sales.findViewById(R.id.psi_outletproductsalessearch_listview);
		AppDriver.idleUntil(() -> list.getAdapter() != null);

		// The total is the sum of the listed volumes: 20 + 5 = 25.
		assertEquals("25", ((TextView) sales.findViewById(R.id.psi_searchproductsalesvolume_total_value)).getText().toString());
		assertEquals(2, list.getCount()); // own products only
		assertEquals("M1", text(list, 0, R.id.psi_outletsales_searchresult_Item_name_textview));
		assertEquals("20", text(list, 0, R.id.psi_outletsales_searchresult_Item_volume_textview));
		assertEquals("5", text(list, 1, R.id.psi_outletsales_searchresult_Item_volume_textview));
	}

	@Test
	public void outletComments() throws Exception {
		PSI_OutletCommentListActivity comments = open(outlets("com.drasania.ui.PSI_Outlet_CommentActivity"),
				R.id.psi_outlet_listview, 0, PSI_OutletCommentListActivity.class);
		// The comment list sits inside a pull-to-refresh wrapper; `getRefreshableView` gives the
		// inner `ListView` that holds the rows.
		ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) comments
				.findViewById(R.id.psi_outletcomment_listview)).getRefreshableView();
		// Waits for rows rather than for an adapter, since the comments load after the screen
		// opens.
		AppDriver.idleUntil(() -> list.getCount() > 0);

		assertEquals(2, list.getCount());
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("李四", ((TextView) first.findViewById(R.id.outletcomment_listitem_username)).getText().toString());
		// Each comment body is loaded into a `WebView`; the last loaded URL is decoded as UTF-8
		// before searching, so percent-encoded Chinese text still matches, and the raw URL is the
		// failure message.
		String page = shadowOf((WebView) first.findViewById(R.id.outletcomment_listitem_content)).getLastLoadedUrl();
		assertTrue(page, URLDecoder.decode(page, "UTF-8").contains("门头灯箱不亮"));
		assertEquals("张三", text(list, 1, R.id.outletcomment_listitem_username));
	}

	@Test
	public void displayCounterCount() throws Exception {
		// Row 0 of the display-material menu opens the display counter screen.
		PSI_OutletShowNumberActivity show = open(material(), R.id.manage_listview, 0, PSI_OutletShowNumberActivity.class);
		TextView count = show.findViewById(R.id.displaycounters_editxt);
		// Waits until the downloaded count, 3, has been written into the field before editing it.
		AppDriver.idleUntil(() -> count.getText().toString().equals("3"));
		assertEquals("3", count.getText().toString());

		count.setText("5");
		show.findViewById(R.id.submit_displaycounters_btn).performClick();
		// The screen finishes only after the submit has been handled, so waiting on `isFinishing`
		// also waits for the upload.
		AppDriver.idleUntil(show::isFinishing);
		// The count is sent as the typed text, so "5" arrives as a string.
		assertEquals("5", app.server.getUploads(RequestCommand.PSI_SUBMIT_OUTLET_SHOWNUMBER).get(0).getString("shownumber"));
		// -1 is `Activity.RESULT_OK`.
		assertEquals(-1, shadowOf(show).getResultCode());
	}

	@Test
	public void phoneModelCountAndDemand() throws Exception {
		// `modelScreen` returns only once the count field has been filled, so the downloaded
		// values are already there.
		PSI_CheckPhoneModelActivity model = modelScreen();
		TextView count = model.findViewById(R.id.phonemodel_count_txt);
		TextView demand = model.findViewById(R.id.phonemodel_demand_txt);
		assertEquals("2", count.getText().toString());
		assertEquals("4", demand.getText().toString());

		count.setText("3");
		demand.setText("6");
		model.findViewById(R.id.submit_phonemodel_btn).performClick();
		AppDriver.idleUntil(model::isFinishing);
		JSONObject row = app.server.getUploads(RequestCommand.PSI_SUBMIT_OUTLET_PRODUCT_MODEL_INFO).get(0);
		// The row names product 1, the product behind row 0 of the product list, with the edited
		// counts as strings.
		assertEquals(1, row.getInt("productid"));
		assertEquals("3", row.getString("modelnumber"));
		assertEquals("6", row.getString("requirenumber"));
	}

	@Test
	public void demoPhonesAddEditAndDemand() throws Exception {
		PSI_CheckPhoneSampleActivity sample = sampleScreen();
		ListView imeis = sample.findViewById(R.id.imei_listview);
		assertEquals(2, imeis.getCount());
		// The demand field opens filled with the downloaded demand, 3.
		assertEquals("3", ((EditText) sample.findViewById(R.id.phonesample_demand_edittxt)).getText().toString());

		// 添加一台样机
		sample.findViewById(R.id.add_imei_btn).performClick();
		// Adds a new IMEI with spinner position 0 and a remark, then hands the form's result back
		// to the sample screen.
		imeiForm(sample, PSI_AddMaterailImeiActivity.class, "869999999999999", 0, "新到");
		// 修改第一台的状态
		imeis.performItemClick(imeis.getAdapter().getView(0, null, imeis), 0, 0);
		imeiForm(sample, PSI_ModifyMaterialImeiActivity.class, null, 1, "屏幕坏");
		// The count shown is 3: two downloaded phones plus the one added, while the edit leaves
		// the count unchanged.
		assertEquals("3", ((TextView) sample.findViewById(R.id.phonesample_count_txt)).getText().toString());

		((EditText) sample.findViewById(R.id.phonesample_demand_edittxt)).setText("4");
		sample.findViewById(R.id.submit_phonesample_btn).performClick();
		AppDriver.idleUntil(sample::isFinishing);
		JSONObject sent = app.server.getUploads(RequestCommand.PSI_SUBMIT_PRODUCT_PROTOTYPE_INFO).get(0);
		assertEquals("4", sent.getString("requirenumber"));
		// Sent order is the untouched phone first, then the added one, then the modified one, so a
		// modified entry ends up after the added one.
		JSONArray stored = sent.getJSONArray("imeis");
		assertEquals(3, stored.length());
		assertEquals("861234567890456", stored.getJSONObject(0).getString("imei"));
		assertEquals("869999999999999", stored.getJSONObject(1).getString("imei"));
		// Spinner positions map to status text plus one: position 0 was sent as "1", position 1 as
		// "2".
		assertEquals("1", stored.getJSONObject(1).getString("status"));
		assertEquals("861234567890123", stored.getJSONObject(2).getString("imei"));
		assertEquals("2", stored.getJSONObject(2).getString("status"));
		assertEquals("屏幕坏", stored.getJSONObject(2).getString("remark"));
	}

	@Test
	public void deleteADemoPhoneImei() throws Exception {
		PSI_CheckPhoneSampleActivity sample = sampleScreen();
		ListView imeis = sample.findViewById(R.id.imei_listview);
		// The delete button inside row 1's view asks for confirmation before anything is sent.
		imeis.getAdapter().getView(1, null, imeis).findViewById(R.id.del_imei_btn).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(string(R.string.managematerail_deleteimei_notice), shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work posted by the dialog click before the list is waited on.
		shadowOf(Looper.getMainLooper()).idle();
		AppDriver.idleUntil(() -> imeis.getCount() == 1);

		// Row 1 held 861234567890456, so that is the IMEI sent for deletion, and the remaining row
		// and the count of 1 show the list was updated on the screen.
		assertEquals("861234567890456", app.server.getUploads(RequestCommand.PSI_DELETE_PRODUCT_PROTOTYPE_INFO).get(0).getString("imei"));
		assertEquals("861234567890123", text(imeis, 0, R.id.imei_txt));
		assertEquals("1", ((TextView) sample.findViewById(R.id.phonesample_count_txt)).getText().toString());
	}

	// ---- rules ----

	@Test
	public void checkInAndOutRules() throws Exception {
		// Row 1 of the list is outlet 102, as the id asserted at the end shows.
		PSI_MenuListActivity menu = open(outlets("com.drasania.ui.PSI_OutletListActivity"), R.id.psi_outlet_listview, 1,
				PSI_MenuListActivity.class);
		ListView items = menu.findViewById(R.id.psi_menu_listview);

		// 未签到不能签退
		tap(items, 1);
		// The clock is advanced past the location wait so a refused check-out has had every chance
		// to upload; none must.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		AppDriver.idleUntil(() -> toast() != null);
		assertEquals("Please check in first", toast());
		assertTrue(app.server.getUploads(RequestCommand.PSI_UPLOAD_CHECKINOUT).isEmpty());
		assertEquals(string(R.string.psi_menulist_status_no), text(items, 1, R.id.psi_menu_listitem_status));

		// GPS 关闭：先问，选"是"照样签到
		shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		tap(items, 0);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(string(R.string.check_withoutgps_notice), shadowOf(ask).getMessage().toString());
		assertTrue(app.server.getUploads(RequestCommand.PSI_UPLOAD_CHECKINOUT).isEmpty());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// No position is supplied here; the test checks only that answering yes still sends one
		// row for this outlet.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		AppDriver.idleUntil(() -> app.server.getUploads(RequestCommand.PSI_UPLOAD_CHECKINOUT).size() == 1);
		assertEquals(102, app.server.getUploads(RequestCommand.PSI_UPLOAD_CHECKINOUT).get(0).getInt("outletid"));
	}

	@Test
	public void offlineModeDownloadsNoOutlets() throws Exception {
		// Logs in directly, leaving the `main` field unset, and switches to offline mode before
		// the outlet list opens.
		MPL_MainMenuActivity main = app.login("zhangsan", "123456");
		UserModel.instance.setOfflineMode(true);
		PSI_OutletListActivity outlets = AppDriver.tap(main, "com.drasania.ui.PSI_OutletListActivity", PSI_OutletListActivity.class);
		// Nothing should arrive, so there is no condition to wait for; ten rounds of a 20 ms sleep
		// and a looper idle, about 200 ms, give background work a chance to post, and the adapter
		// must still be null after that.
		for (int i = 0; i < 10; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNull(((ListView) outlets.findViewById(R.id.psi_outlet_listview)).getAdapter());
	}

	@Test
	public void offlineModeShowsTheStoredOutlets() throws Exception {
		// 在线时打开一次，门店已下载保存
		PSI_OutletListActivity online = outlets("com.drasania.ui.PSI_OutletListActivity");
		// The first, online open downloads and stores the outlets; going back returns to the main
		// menu kept in `main`.
		online.findViewById(R.id.customer_title_back_btn).performClick();
		UserModel.instance.setOfflineMode(true);
		PSI_OutletListActivity outlets = AppDriver.tap(main, "com.drasania.ui.PSI_OutletListActivity", PSI_OutletListActivity.class);
		ListView list = outlets.findViewById(R.id.psi_outlet_listview);
		// No wait here: in offline mode the stored outlets are expected on the list as soon as the
		// screen is open.
		assertEquals(2, list.getCount());
		assertEquals("1. 南京路店", text(list, 0, R.id.psi_outlet_listtem_name));
		assertEquals("2. 淮海路店", text(list, 1, R.id.psi_outlet_listtem_name));
	}

	@Test
	public void imeiRules() throws Exception {
		PSI_CheckPhoneSampleActivity sample = sampleScreen();
		sample.findViewById(R.id.add_imei_btn).performClick();
		// Takes the add-IMEI intent the sample screen started, so the same intent can be used to
		// hand the result back later.
		Intent started = shadowOf(sample).getNextStartedActivity();
		PSI_AddMaterailImeiActivity add = AppDriver.open(PSI_AddMaterailImeiActivity.class, started);
		EditText imei = add.findViewById(R.id.imei_txt);

		// Each case is an input and the toast it must raise: empty gives the blank message, 12 and
		// 21 characters give the length message, and a 15-character value with a hyphen gets the
		// same message, so the check is not on length alone.
		String[][] cases = { { "", string(R.string.psi_imei_blank_msg) },
				{ "861234567890", string(R.string.psi_imei_length_invalid) },
				{ "861234567890123456789", string(R.string.psi_imei_length_invalid) },
				{ "86123456789-012", string(R.string.psi_imei_length_invalid) } };
		for (String[] c : cases) {
			imei.setText(c[0]);
			add.findViewById(R.id.save_imei_btn).performClick();
			// The input is the failure message, naming the case that failed; after each refusal
			// the form must still be open.
			assertEquals(c[0], c[1], toast());
			assertFalse(add.isFinishing());
		}

		// 已有的串码
		imei.setText("861234567890123");
		add.findViewById(R.id.save_imei_btn).performClick();
		assertEquals(string(R.string.managematerail_addimei_notice),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(add.isFinishing());

		// 有未提交的串码时离开要确认
		imei.setText("ABC1234567890");
		// This value is saved and handed back to the sample screen; leaving that screen then
		// brings up the not-submitted prompt instead of finishing, and nothing has been uploaded.
		add.findViewById(R.id.save_imei_btn).performClick();
		shadowOf(sample).receiveResult(started, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		sample.findViewById(R.id.customer_title_back_btn).performClick();
		assertEquals(string(R.string.psi_submitimei_notdone_msg),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(sample.isFinishing());
		assertTrue(app.server.getUploads(RequestCommand.PSI_SUBMIT_PRODUCT_PROTOTYPE_INFO).isEmpty());
	}

	@Test
	public void periodSearchRules() throws Exception {
		// 签到查询：结束早于开始
		PSI_CheckinoutSearchActivity search = open(outlets("com.drasania.ui.PSI_Check_SearchActivity"),
				R.id.psi_outlet_listview, 0, PSI_CheckinoutSearchActivity.class);
		pickDate(search, R.id.psi_checkinoutsearch_startdate_edittext, 2024, 5, 20);
		// Picking an end date before the start raises a toast right away, while the date is being
		// picked.
		pickDate(search, R.id.psi_checkinoutsearch_enddate_edittext, 2024, 5, 10);
		assertEquals(string(R.string.datecompare_unvalid_msg), toast());
		// Cleared so the wait after the search sees only the toast that the search raises.
		ShadowToast.reset();
		search.findViewById(R.id.psi_checkinoutsearch_search_button).performClick();
		AppDriver.idleUntil(() -> toast() != null);
		assertEquals("The end date is before the start date", toast());

		// 销量查询：跨月不查；无销量时提示；查询间隔未到不查
		PSI_OutletProductSalesSearchActivity sales = open(outlets("com.drasania.ui.PSI_Sales_SearchActivity"),
				R.id.psi_outlet_listview, 0, PSI_OutletProductSalesSearchActivity.class);
		pickDate(sales, R.id.psi_checkinoutsearch_startdate_edittext, 2024, 5, 20);
		// The period runs from one month into the next, and the search is refused at once with the
		// period message, without any wait.
		pickDate(sales, R.id.psi_checkinoutsearch_enddate_edittext, 2024, 6, 10);
		sales.findViewById(R.id.psi_checkinoutsearch_search_button).performClick();
		assertEquals(string(R.string.psi_searchperiod_invalidmsg), toast());

		pickDate(sales, R.id.psi_checkinoutsearch_startdate_edittext, 2024, 7, 1);
		pickDate(sales, R.id.psi_checkinoutsearch_enddate_edittext, 2024, 7, 31);
		ShadowToast.reset();
		sales.findViewById(R.id.psi_checkinoutsearch_search_button).performClick();
		AppDriver.idleUntil(() -> toast() != null);
		// A period the server has no sales for ends with a no-sales toast.
		assertEquals("No sales in this period", toast());

		sales.findViewById(R.id.psi_checkinoutsearch_search_button).performClick();
		// Searching again at once is refused; the interval message is the resource text with its
		// "X" replaced by "5".
		assertEquals(string(R.string.psi_imeisearch_msg).replace("X", "5"), toast());
	}

	// a sales search the network lost doesn't count for the search interval: trying again searches
	@Test
	public void aLostSalesSearchCanBeTriedAgainAtOnce() throws Exception {
		PSI_OutletProductSalesSearchActivity sales = open(outlets("com.drasania.ui.PSI_Sales_SearchActivity"),
				R.id.psi_outlet_listview, 0, PSI_OutletProductSalesSearchActivity.class);
		// The service URL is routed through `FlakyNetwork` for the outlet sales search, so the
		// first search below fails with a network error and the next reaches the server.
		FlakyNetwork net = new FlakyNetwork(SettingsModel.instance.getService_Url(), RequestCommand.PSI_SEARCH_OUTLETSALES_HISTORY, 1);
		SettingsModel.instance.setService_Url(net.url());
		try {
			pickDate(sales, R.id.psi_checkinoutsearch_startdate_edittext, 2024, 5, 1);
			pickDate(sales, R.id.psi_checkinoutsearch_enddate_edittext, 2024, 5, 31);
			ShadowToast.reset();
			sales.findViewById(R.id.psi_checkinoutsearch_search_button).performClick();
			AppDriver.idleUntil(() -> toast() != null);
			// The failed search shows the network-error toast.
			assertEquals(string(R.string.psi_network_error), toast());

			// Searching again right away is not refused by the search interval and yields the full
			// result with the total of 25.
			sales.findViewById(R.id.psi_checkinoutsearch_search_button).performClick();
			ListView list = sales.findViewById(R.id.psi_outletproductsalessearch_listview);
			AppDriver.idleUntil(() -> list.getAdapter() != null);
			assertEquals("25", ((TextView) sales.findViewById(R.id.psi_searchproductsalesvolume_total_value)).getText().toString());
		} finally {
			// The flaky network is stopped even when an assertion fails.
			net.stop();
		}
	}

	@Test
	public void aPeriodWithoutCheckInsClearsTheEarlierResults() throws Exception {
		PSI_CheckinoutSearchActivity search = open(outlets("com.drasania.ui.PSI_Check_SearchActivity"),
				R.id.psi_outlet_listview, 0, PSI_CheckinoutSearchActivity.class);
		pickDate(search, R.id.psi_checkinoutsearch_startdate_edittext, 2024, 5, 1);
		pickDate(search, R.id.psi_checkinoutsearch_enddate_edittext, 2024, 5, 31);
		search.findViewById(R.id.psi_checkinoutsearch_search_button).performClick();
		ListView list = search.findViewById(R.id.psi_checkinoutsearch_listview);
		AppDriver.idleUntil(() -> list.getAdapter() != null);
		assertEquals(2, list.getCount());

		// 换一个没有签到的期间：旧结果不能留着
		pickDate(search, R.id.psi_checkinoutsearch_startdate_edittext, 2024, 7, 1);
		pickDate(search, R.id.psi_checkinoutsearch_enddate_edittext, 2024, 7, 31);
		ShadowToast.reset();
		search.findViewById(R.id.psi_checkinoutsearch_search_button).performClick();
		AppDriver.idleUntil(() -> toast() != null);
		assertEquals("No check-ins in this period", toast());
		assertEquals(0, list.getCount());
	}

	@Test
	public void countRules() throws Exception {
		PSI_CheckPhoneModelActivity model = modelScreen();
		TextView count = model.findViewById(R.id.phonemodel_count_txt);
		TextView demand = model.findViewById(R.id.phonemodel_demand_txt);
		// An empty count blocks submit with its own notice; demand set to a single space is
		// treated as missing too, and nothing is uploaded.
		count.setText("");
		model.findViewById(R.id.submit_phonemodel_btn).performClick();
		assertEquals(string(R.string.managematerail_nophonemodelcount_notice), toast());
		count.setText("1");
		demand.setText(" ");
		model.findViewById(R.id.submit_phonemodel_btn).performClick();
		assertEquals(string(R.string.managematerail_nophonemodelreq_notice), toast());
		assertFalse(model.isFinishing());
		assertTrue(app.server.getUploads(RequestCommand.PSI_SUBMIT_OUTLET_PRODUCT_MODEL_INFO).isEmpty());

		// 展示位数量须为整数：服务器拒收，界面不关
		PSI_OutletShowNumberActivity show = open(material(), R.id.manage_listview, 0, PSI_OutletShowNumberActivity.class);
		AppDriver.idleUntil(() -> ((TextView) show.findViewById(R.id.displaycounters_editxt)).getText().toString().equals("3"));
		((TextView) show.findViewById(R.id.displaycounters_editxt)).setText("");
		ShadowToast.reset();
		show.findViewById(R.id.submit_displaycounters_btn).performClick();
		AppDriver.idleUntil(() -> toast() != null);
		assertFalse(show.isFinishing());
		assertTrue(app.server.getUploads(RequestCommand.PSI_SUBMIT_OUTLET_SHOWNUMBER).isEmpty());
	}

	@Test
	public void noCommentsShowsTheNotice() throws Exception {
		// Outlet row 1 has no comments, so the screen shows the no-comments toast and an empty
		// list.
		PSI_OutletCommentListActivity comments = open(outlets("com.drasania.ui.PSI_Outlet_CommentActivity"),
				R.id.psi_outlet_listview, 1, PSI_OutletCommentListActivity.class);
		AppDriver.idleUntil(() -> toast() != null);
		assertEquals(string(R.string.psi_outlet_comment_nolist), toast());
		assertEquals(0, ((com.handmark.pulltorefresh.library.PullToRefreshListView) comments
				.findViewById(R.id.psi_outletcomment_listview)).getRefreshableView().getCount());
	}

	// ---- helpers ----

	/** Logs in, taps the menu item and waits for the downloaded outlets. */
	private PSI_OutletListActivity outlets(String code) throws Exception {
		// The first call in a test logs in; later calls reuse the same main menu, so one test can
		// open several outlet screens.
		if (main == null) {
			main = app.login("zhangsan", "123456");
		}
		PSI_OutletListActivity outlets = AppDriver.tap(main, code, PSI_OutletListActivity.class);
		ListView list = outlets.findViewById(R.id.psi_outlet_listview);
		// Returns only after the downloaded outlets fill the list with at least one row.
		AppDriver.idleUntil(() -> list.getAdapter() != null && list.getCount() > 0);
		return outlets;
	}

	/** Taps row `pos` of the list and opens the screen it starts. */
	private static <T extends Activity> T open(Activity from, int listId, int pos, Class<T> next) throws Exception {
		ListView list = from.findViewById(listId);
		// Waits until row `pos` exists, since `tap` builds that row from the adapter.
		AppDriver.idleUntil(() -> list.getAdapter() != null && list.getCount() > pos);
		tap(list, pos);
		// `AppDriver.next` gives the screen of class `next` that the tap started from `from`.
		return AppDriver.next(from, next);
	}

	private static void tap(ListView list, int pos) {
		// A fresh row view is built for the click, and position and id are both `pos`.
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
	}

	/** Opens an outlet's screen; the list under it stops, as Android stops a screen that another covers. */
	private static PSI_MenuListActivity outlet(PSI_OutletListActivity outlets, int pos) throws Exception {
		PSI_MenuListActivity menu = open(outlets, R.id.psi_outlet_listview, pos, PSI_MenuListActivity.class);
		// Pausing and stopping the list puts it in the state it would be in while the outlet menu
		// covers it.
		org.robolectric.shadows.ShadowInstrumentation.getInstrumentation().callActivityOnPause(outlets);
		org.robolectric.shadows.ShadowInstrumentation.getInstrumentation().callActivityOnStop(outlets);
		return menu;
	}

	/** Taps check-in (0) or check-out (1); the device finds itself at lat/lon while the screen waits for its fix; waits until the stand-in holds `stored` check rows. */
	private ListView check(PSI_MenuListActivity menu, int item, int stored, double lat, double lon) throws Exception {
		ListView items = menu.findViewById(R.id.psi_menu_listview);
		ShadowToast.reset();
		tap(items, item);
		// The position is supplied only after the tap, so the screen is already waiting for its
		// fix when it arrives.
		VisitKit.locate(lat, lon);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // 定位等待
		// `stored` is the total number of check rows expected so far in the test, not a count for
		// this call; the wait also needs the toast that follows the upload.
		AppDriver.idleUntil(() -> app.server.getUploads(RequestCommand.PSI_UPLOAD_CHECKINOUT).size() == stored && toast() != null);
		return items;
	}

	/** Outlet 101's display-material menu. */
	private PSI_ManageMaterialActivity material() throws Exception {
		return open(outlets("com.drasania.ui.PSI_ManageMaterialActivity"), R.id.psi_outlet_listview, 0,
				PSI_ManageMaterialActivity.class);
	}

	private PSI_CheckPhoneModelActivity modelScreen() throws Exception {
		// Row 1 of the material menu opens the phone model products, and row 0 of that list opens
		// the first product.
		PSI_ManagePhoneModelActivity products = open(material(), R.id.manage_listview, 1, PSI_ManagePhoneModelActivity.class);
		PSI_CheckPhoneModelActivity model = open(products, R.id.phonemodel_listview, 0, PSI_CheckPhoneModelActivity.class);
		// Returns only after the count field has been filled with downloaded data.
		AppDriver.idleUntil(() -> ((TextView) model.findViewById(R.id.phonemodel_count_txt)).length() > 0);
		return model;
	}

	private PSI_CheckPhoneSampleActivity sampleScreen() throws Exception {
		// Row 2 of the material menu opens the demo phone products; the sample screen is returned
		// only after its IMEI list has rows.
		PSI_ManagePhoneSampleActivity products = open(material(), R.id.manage_listview, 2, PSI_ManagePhoneSampleActivity.class);
		PSI_CheckPhoneSampleActivity sample = open(products, R.id.phonesample_listview, 0, PSI_CheckPhoneSampleActivity.class);
		ListView imeis = sample.findViewById(R.id.imei_listview);
		AppDriver.idleUntil(() -> imeis.getCount() > 0);
		return sample;
	}

	/** Fills the add/modify IMEI screen the sample screen started, saves, and hands its result back. */
	private static <T extends Activity> void imeiForm(PSI_CheckPhoneSampleActivity sample, Class<T> screen, String imei,
			int status, String remark) {
		// Takes the intent the sample screen just started, which must be the add or modify form.
		Intent started = shadowOf(sample).getNextStartedActivity();
		T form = AppDriver.open(screen, started);
		// A null IMEI leaves the number field as the form filled it, which the modify path relies
		// on.
		if (imei != null) {
			((EditText) form.findViewById(R.id.imei_txt)).setText(imei);
		}
		((Spinner) form.findViewById(R.id.imei_state_box)).setSelection(status);
		((EditText) form.findViewById(R.id.imei_remark_txt)).setText(remark);
		form.findViewById(R.id.save_imei_btn).performClick();
		// The form's result is handed back by hand, since Robolectric does not return it to the
		// sample screen.
		shadowOf(sample).receiveResult(started, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
	}

	private static void pickDate(Activity screen, int field, int year, int month, int day) {
		screen.findViewById(field).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Picker months count from zero, so calendar month 5 is set as 4.
		picker.updateDate(year, month - 1, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs whatever the date listener posts, such as the end-before-start toast.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(ListView list, int pos, int id) {
		// Builds a fresh row view from the adapter and reads the given cell, so it sees the
		// adapter's current data even for rows never laid out.
		return ((TextView) list.getAdapter().getView(pos, null, list).findViewById(id)).getText().toString();
	}

	private static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** Text of the latest toast (MyToast shows its text in its own view). */
	private static String toast() {
		Toast t = ShadowToast.getLatestToast();
		// Null when no toast has been shown since the last reset; otherwise the text is read from
		// the toast's own view.
		return t == null ? null : ((TextView) t.getView()).getText().toString();
	}

}
