/*
 * End-to-end tests of the CRM customer screens: each test logs in through AppDriver and opens a
 * screen from the main menu by its item key. It then drives the views as a user would (typing,
 * clicking, tapping rows, answering dialogs) and checks what the lists, dialogs, toasts, started
 * intents and the driver's server show afterwards. The helpers are the path: possibleCustomers and
 * targetCustomers open the two customer lists, tabsOf and tab reach the per-customer tab screens,
 * and tabsClosed returns from them to the list. The tests after the rules marker feed invalid or
 * locked data and check that nothing is submitted or opened. Each test gets a fresh driver and
 * login in setUp, and stops it in tearDown.
 */
package com.drasania.ui;

import static com.drasania.ui.CrmScreens.back;
import static com.drasania.ui.CrmScreens.column;
import static com.drasania.ui.CrmScreens.dialogMessage;
import static com.drasania.ui.CrmScreens.finished;
import static com.drasania.ui.CrmScreens.ok;
import static com.drasania.ui.CrmScreens.press;
import static com.drasania.ui.CrmScreens.row;
import static com.drasania.ui.CrmScreens.rows;
import static com.drasania.ui.CrmScreens.tapRow;
import static com.drasania.ui.CrmScreens.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.drasania.AppDriver;
import com.drasania.http.request.RequestCommand;
import com.drasania.mpcontentcore.R;

/** CRM customer jobs (original data, possible and target customers, records, agreements, members), then their rules. */
@RunWith(RobolectricTestRunner.class)
public class CrmJobsTest {
	/**
	 * Driver of the running app for the current test; its server field is read to count and fetch
	 * what the app uploaded.
	 */
	private AppDriver app;
	/**
	 * Main menu reached by the login in setUp; every test starts its navigation from here through
	 * AppDriver.tap.
	 */
	private MPL_MainMenuActivity menu;

	@Before
	public void setUp() throws Exception {
		// A new driver per test, so uploads and list changes made by one test are not seen by the
		// next.
		app = new AppDriver();
		// Logs in with the test account before any screen is opened; the menu it returns is the
		// starting point of every test.
		menu = app.login("zhangsan", "123456");
	}

	@After
	public void tearDown() throws Exception {
		// Stops the driver after each test, including a failed one.
		app.stop();
	}

	/**
	 * Sets the text directly rather than through key events; text watchers on the field still run,
	 * as setText notifies them.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		// performClick runs the view's click listener synchronously on the test thread; any work
		// the listener posts still needs the looper to be idled.
		a.findViewById(id).performClick();
	}

	private static String text(Activity a, int id) {
		// Reads a TextView of a whole screen, unlike CrmScreens' row helpers that read inside one
		// list row.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private PossibleCustomerManageActivity possibleCustomers() throws Exception {
		// Opens the possible-customer list through its menu item and expects that screen class.
		PossibleCustomerManageActivity list = AppDriver.tap(menu, "com.drasania.crm.potentialcustomer", PossibleCustomerManageActivity.class);
		// Gives rows a count of 1 before returning; callers read the adapter right away, so they
		// depend on the list being loaded at this point.
		rows(list, R.id.possible_customer_listview, 1);
		return list;
	}

	/** Row position of the customer with this name in a customer list. */
	private static int position(ListView lv, String name) {
		// Walks every adapter position and builds each row's view through row, so rows scrolled
		// off screen are found too.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// Matches the whole name exactly with contentEquals, unlike a prefix match; a name
			// that is only part of a longer one does not count.
			if (name.contentEquals(((TextView) row(lv, i).findViewById(R.id.customer_name_txt)).getText()))
				return i;
		}
		// Failing with the missing name makes a wrong data set show up as an assertion rather than
		// as an index error later.
		throw new AssertionError(name + " not in the list");
	}

	@Test
	public void originalDataBatchesAreListedWithTheirStatus() throws Exception {
		OriginalCustomerFilterActivity screen = AppDriver.tap(menu, "com.drasania.crm.originalcustomer", OriginalCustomerFilterActivity.class);
		// The original-data list is expected to hold two batches; the later one is shown first.
		ListView lv = rows(screen, R.id.original_customer_listview, 2);
		assertEquals(2, lv.getAdapter().getCount());
		// Each expected column string is the row texts in list order, each followed by a bar, so
		// 45 belongs to the first row and 120 to the second.
		assertEquals("45|120|", column(lv, R.id.total_customer_counts_txt));
		assertEquals("2024-04-12|2024-03-01|", column(lv, R.id.create_date_txt));
		// With rows present, the empty-list message view stays gone.
		assertEquals(View.GONE, screen.findViewById(R.id.msg).getVisibility());
	}

	@Test
	public void reportingABatchAddsItToTheList() throws Exception {
		OriginalCustomerFilterActivity screen = AppDriver.tap(menu, "com.drasania.crm.originalcustomer", OriginalCustomerFilterActivity.class);
		rows(screen, R.id.original_customer_listview, 2);
		// The title bar's right button opens the form that reports a new batch.
		click(screen, R.id.titleRightButton);
		AddOriginalCustomerDataActivity add = AppDriver.next(screen, AddOriginalCustomerDataActivity.class);
		type(add, R.id.total_customer_counts_edit, "75");
		click(add, R.id.submit_btn);
		// The submit is confirmed through the dialog it raises before anything is sent.
		ok();
		// Waits until the dialog message turns into the upload-success text, which shows that the
		// server answered.
		AppDriver.idleUntil(() -> dialogMessage().equals(add.getString(R.string.msg_upload_data_successed)));
		// Leaves the success dialog with its back button, which finishes the form.
		press(add.getString(R.string.button_back));
		// Returns to the list screen so it can reload; the check below needs three rows.
		back(screen, add);
		ListView lv = rows(screen, R.id.original_customer_listview, 3);
		// The reported batch of 75 comes first, ahead of the two existing ones: 2 batches plus 1
		// gives 3 rows.
		assertEquals("75|45|120|", column(lv, R.id.total_customer_counts_txt));
	}

	@Test
	public void possibleCustomersAreFilteredByTheChosenConditions() throws Exception {
		PossibleCustomerManageActivity list = possibleCustomers();
		// The unfiltered list holds four possible customers; the filter below must cut this to
		// two.
		assertEquals(4, CrmScreens.list(list, R.id.possible_customer_listview).getAdapter().getCount());
		click(list, R.id.search_lnl);
		SearchPossibleCustomerActivity search = AppDriver.next(list, SearchPossibleCustomerActivity.class);
		// The priority options are added to the radio group after the screen loads, so the test
		// waits for children before checking one.
		AppDriver.idleUntil(() -> ((RadioGroup) search.findViewById(R.id.priority_level_group)).getChildCount() > 0);
		((RadioGroup) search.findViewById(R.id.priority_level_group)).check(3);
		click(search, R.id.search_btn);
		back(list, search);
		// Four customers filtered to low priority leave two, so the count is the signal that the
		// filtered reload has arrived.
		AppDriver.idleUntil(() -> CrmScreens.list(list, R.id.possible_customer_listview).getAdapter().getCount() == 2);
		ListView lv = CrmScreens.list(list, R.id.possible_customer_listview);
		assertEquals("钱锋|赵敏|", column(lv, R.id.customer_name_txt));
		// The search bar shows the chosen condition's label once the filter is applied.
		assertEquals("Low", text(list, R.id.search_txt));
	}

	@Test
	public void anAddedPossibleCustomerShowsInTheList() throws Exception {
		PossibleCustomerManageActivity list = possibleCustomers();
		click(list, R.id.titleRightButton);
		AddPossibleCustomerActivity add = AppDriver.next(list, AddPossibleCustomerActivity.class);
		// Waits for both the name field and the marketing spinner's adapter, so the form's
		// dictionary data is in place before it is filled in.
		AppDriver.idleUntil(() -> add.findViewById(R.id.name_edit) != null && ((Spinner) add.findViewById(R.id.marketing_spinner)).getAdapter() != null);
		type(add, R.id.name_edit, "黄磊");
		type(add, R.id.mobile_edit, "13912345678");
		type(add, R.id.agency_edit, "民生银行");
		click(add, R.id.submit_btn);
		// The form must finish on a successful submit; the toast below is read only after that.
		finished(add);
		assertEquals("Possible customer added", toast());
		back(list, add);
		// The list held four customers, so five rows show that the added one has been reloaded.
		AppDriver.idleUntil(() -> CrmScreens.list(list, R.id.possible_customer_listview).getAdapter().getCount() == 5);
		ListView lv = CrmScreens.list(list, R.id.possible_customer_listview);
		// The new customer is looked up by exact name, because the reloaded order is not assumed,
		// and its phone column is then checked.
		assertEquals("13912345678", ((TextView) row(lv, position(lv, "黄磊")).findViewById(R.id.telephone_txt)).getText().toString());
	}

	@Test
	public void aFollowUpStatusChangeShowsAfterTheReload() throws Exception {
		PossibleCustomerManageActivity list = possibleCustomers();
		ListView lv = CrmScreens.list(list, R.id.possible_customer_listview);
		tapRow(lv, position(lv, "刘洋"));
		ManagePossibleCustomerActivity manage = AppDriver.next(list, ManagePossibleCustomerActivity.class);
		// The contact-status choices come from loaded data, so selecting position 2 has to wait
		// until the spinner has an adapter.
		AppDriver.idleUntil(() -> ((Spinner) manage.findViewById(R.id.contact_status_spinner)).getAdapter() != null);
		((Spinner) manage.findViewById(R.id.contact_status_spinner)).setSelection(2);
		type(manage, R.id.remark_edit, "下周再联系");
		click(manage, R.id.submit_btn);
		finished(manage);
		back(list, manage);
		// Takes the list again after returning, as the reload may have given it a new adapter.
		ListView reloaded = CrmScreens.list(list, R.id.possible_customer_listview);
		// The status column ends with the list separator 、 shown after each status, so the exact
		// text includes it.
		AppDriver.idleUntil(() -> "Interested、".contentEquals(((TextView) row(reloaded, position(reloaded, "刘洋")).findViewById(R.id.contact_status)).getText()));
		assertEquals("Interested、", ((TextView) row(reloaded, position(reloaded, "刘洋")).findViewById(R.id.contact_status)).getText().toString());
	}

	@Test
	public void aDeletedPossibleCustomerLeavesTheList() throws Exception {
		PossibleCustomerManageActivity list = possibleCustomers();
		ListView lv = CrmScreens.list(list, R.id.possible_customer_listview);
		tapRow(lv, position(lv, "陈静"));
		ManagePossibleCustomerActivity manage = AppDriver.next(list, ManagePossibleCustomerActivity.class);
		AppDriver.idleUntil(() -> ((Spinner) manage.findViewById(R.id.contact_status_spinner)).getAdapter() != null);
		// Delete first asks for confirmation; nothing is removed until the dialog's OK button is
		// pressed.
		click(manage, R.id.delete_btn);
		assertEquals(manage.getString(R.string.msg_delete_possible_customer), dialogMessage());
		press(manage.getString(R.string.button_ok));
		finished(manage);
		back(list, manage);
		// Four customers minus the deleted one leaves three, and the name check below makes sure
		// it is the right one that left.
		AppDriver.idleUntil(() -> CrmScreens.list(list, R.id.possible_customer_listview).getAdapter().getCount() == 3);
		assertFalse(column(CrmScreens.list(list, R.id.possible_customer_listview), R.id.customer_name_txt).contains("陈静"));
	}

	@Test
	public void contactRecordsOfACustomerAreListed() throws Exception {
		PossibleCustomerManageActivity list = possibleCustomers();
		ListView lv = CrmScreens.list(list, R.id.possible_customer_listview);
		// Uses the row's own records button rather than a row tap, which on this list opens the
		// manage screen.
		row(lv, position(lv, "陈静")).findViewById(R.id.check_records_btn).performClick();
		ContactRecordListActivity records = AppDriver.next(list, ContactRecordListActivity.class);
		ListView rl = rows(records, R.id.customer_contact_listview, 1);
		// The records screen title is the fixed title text with the customer's name appended.
		assertEquals(records.getString(R.string.title_customer_contact) + "陈静", text(records, R.id.titleText));
		View first = row(rl, 0);
		assertEquals("2024-05-07", ((TextView) first.findViewById(R.id.create_date_txt)).getText().toString());
		// The first child of the row's property layout is the contact-status property; only its
		// label is compared.
		assertEquals("Contact status:", ((TextView) ((android.view.ViewGroup) first.findViewById(R.id.proporty_lnl)).getChildAt(0).findViewById(R.id.name_txt)).getText().toString());
	}

	@Test
	public void callingACustomerHandsTheNumberToTheDialer() throws Exception {
		PossibleCustomerManageActivity list = possibleCustomers();
		ListView lv = CrmScreens.list(list, R.id.possible_customer_listview);
		row(lv, position(lv, "赵敏")).findViewById(R.id.call_btn).performClick();
		// The confirmation text is the call prompt followed by the stored number, here a landline
		// with a dash.
		assertEquals(list.getString(R.string.msg_confirm_call) + "021-55556666", dialogMessage());
		ok();
		// After OK the app starts the dialer directly, so the call intent is the next activity the
		// list started.
		Intent call = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The number is passed unchanged as a tel: URI, dash included.
		assertEquals("tel:021-55556666", call.getDataString());
	}

	private ObjectiveCustomerManageActivity targetCustomers() throws Exception {
		ObjectiveCustomerManageActivity list = AppDriver.tap(menu, "com.drasania.crm.targetcustomer", ObjectiveCustomerManageActivity.class);
		// The target-customer list starts with two customers.
		rows(list, R.id.objective_customer_listview, 2);
		return list;
	}

	/** Opens the customer's tabs from the target-customer list. */
	private ManageObjectiveCustomerTabActivity tabsOf(ObjectiveCustomerManageActivity list, String name) throws Exception {
		ListView lv = CrmScreens.list(list, R.id.objective_customer_listview);
		// A row tap on a target customer opens its tabbed management screen.
		tapRow(lv, position(lv, name));
		return AppDriver.next(list, ManageObjectiveCustomerTabActivity.class);
	}

	/**
	 * The screen inside one tab of the customer tabs, with the intent the tab builds for it (the customer, and where the tabs
	 * were opened from). Robolectric can't launch a TabActivity's embedded screens (LocalActivityManager), so the test opens it.
	 */
	private static <T extends Activity> T tab(ManageObjectiveCustomerTabActivity tabs, Class<T> screen) {
		// Copies every extra of the tabs' intent, so the screen sees the same customer and origin
		// it would get from its tab.
		Intent intent = new Intent(tabs, screen).putExtras(tabs.getIntent().getExtras());
		// setup drives the screen through create, start and resume, as if its tab had been
		// selected.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** A tab's screen finished: as on a device, its tabs close with it and the list gets the result. */
	private static void tabsClosed(Activity list, ManageObjectiveCustomerTabActivity tabs, Activity screen) throws Exception {
		// The tab's screen must have finished on its own before its container is closed.
		finished(screen);
		// Finishing the tab container by hand stands in for the device closing it along with its
		// embedded screen.
		tabs.finish();
		// Back on the list, which then reloads with the change that was made in the tab.
		back(list, tabs);
	}

	/** Waits until a form has its dictionary (its spinner is filled). */
	private static void dictionaryLoaded(Activity a, int spinner) throws Exception {
		// Forms fill their spinners from a dictionary loaded after start; an adapter on the given
		// spinner is the sign that it has arrived.
		AppDriver.idleUntil(() -> ((Spinner) a.findViewById(spinner)).getAdapter() != null);
	}

	private static String rowText(ListView lv, String name, int id) {
		// Exact-name lookup followed by one column of that row, so the tests do not depend on row
		// order after a reload.
		return ((TextView) row(lv, position(lv, name)).findViewById(id)).getText().toString();
	}

	@Test
	public void targetCustomersAreFilteredByStarLevel() throws Exception {
		ObjectiveCustomerManageActivity list = targetCustomers();
		// Two target customers before filtering; the two-star filter below must leave one.
		assertEquals("周丽|孙伟|", column(CrmScreens.list(list, R.id.objective_customer_listview), R.id.customer_name_txt));
		click(list, R.id.search_lnl);
		SearchObjectiveCustomerActivity search = AppDriver.next(list, SearchObjectiveCustomerActivity.class);
		AppDriver.idleUntil(() -> ((RadioGroup) search.findViewById(R.id.star_level_group)).getChildCount() > 0);
		((RadioGroup) search.findViewById(R.id.star_level_group)).check(2);
		click(search, R.id.search_btn);
		back(list, search);
		// Two customers filtered to two stars leave one, which shows the filtered reload has
		// arrived.
		AppDriver.idleUntil(() -> CrmScreens.list(list, R.id.objective_customer_listview).getAdapter().getCount() == 1);
		assertEquals("孙伟|", column(CrmScreens.list(list, R.id.objective_customer_listview), R.id.customer_name_txt));
		// The search bar shows the chosen star level's label.
		assertEquals("Two stars", text(list, R.id.search_txt));
	}

	@Test
	public void anAddedTargetCustomerShowsInTheList() throws Exception {
		ObjectiveCustomerManageActivity list = targetCustomers();
		click(list, R.id.titleRightButton);
		AddObjectiveCustomerActivity add = AppDriver.next(list, AddObjectiveCustomerActivity.class);
		dictionaryLoaded(add, R.id.star_level_spinner);
		type(add, R.id.name_edit, "马丁");
		type(add, R.id.mobile_edit, "13811112222");
		type(add, R.id.email_edit, "mading@example.com");
		type(add, R.id.agency_edit, "光大银行");
		ListView products = (ListView) add.findViewById(R.id.interview_product_group);
		// Picks the second interview product by tapping its row in the product list.
		tapRow(products, 1);
		((Spinner) add.findViewById(R.id.star_level_spinner)).setSelection(2);
		click(add, R.id.submit_btn);
		finished(add);
		back(list, add);
		// Two target customers plus the added one gives three rows.
		AppDriver.idleUntil(() -> CrmScreens.list(list, R.id.objective_customer_listview).getAdapter().getCount() == 3);
		ListView lv = CrmScreens.list(list, R.id.objective_customer_listview);
		assertEquals("Three stars", rowText(lv, "马丁", R.id.startlevel_txt));
	}

	@Test
	public void targetCustomerDetailsShowAndTheCustomerCanBeDeleted() throws Exception {
		ObjectiveCustomerManageActivity list = targetCustomers();
		ManageObjectiveCustomerTabActivity tabs = tabsOf(list, "孙伟");
		ManageObjectiveCustomerActivity info = tab(tabs, ManageObjectiveCustomerActivity.class);
		// The product list is filled last on this screen, so its adapter marks that the details
		// have loaded.
		AppDriver.idleUntil(() -> ((ListView) info.findViewById(R.id.intention_product_listview)).getAdapter() != null);
		assertEquals("Two stars", text(info, R.id.star_level_txt));
		assertEquals("Interviewed", text(info, R.id.follow_up_step_txt));
		ListView products = (ListView) info.findViewById(R.id.intention_product_listview);
		// The customer's first intention product is expected to be ticked and the second not.
		assertTrue(((android.widget.CheckBox) row(products, 0).findViewById(R.id.cb1)).isChecked());
		assertFalse(((android.widget.CheckBox) row(products, 1).findViewById(R.id.cb1)).isChecked());
		click(info, R.id.delete_btn);
		// Target customers reuse the possible-customer delete prompt.
		assertEquals(info.getString(R.string.msg_delete_possible_customer), dialogMessage());
		press(info.getString(R.string.button_ok));
		// Deleting finishes the info tab, so the tabs are closed and the list reloads.
		tabsClosed(list, tabs, info);
		// Two target customers minus the deleted one leaves one.
		AppDriver.idleUntil(() -> CrmScreens.list(list, R.id.objective_customer_listview).getAdapter().getCount() == 1);
		assertEquals("周丽|", column(CrmScreens.list(list, R.id.objective_customer_listview), R.id.customer_name_txt));
	}

	@Test
	public void aSuccessfulInvitationCountsForTheCustomer() throws Exception {
		ObjectiveCustomerManageActivity list = targetCustomers();
		ManageObjectiveCustomerTabActivity tabs = tabsOf(list, "孙伟");
		AddCustomerInvitationFormActivity invite = tab(tabs, AddCustomerInvitationFormActivity.class);
		dictionaryLoaded(invite, R.id.star_level_spinner);
		// Clicking the date field opens a dialog, which is confirmed with ok() so the date gets a
		// value.
		click(invite, R.id.interview_date_edit);
		ok();
		// Ticks the third intention product by tapping its row.
		tapRow((ListView) invite.findViewById(R.id.intention_product_listview), 2);
		type(invite, R.id.remark_txt, "约周五面谈");
		click(invite, R.id.submit_btn);
		tabsClosed(list, tabs, invite);
		ListView lv = CrmScreens.list(list, R.id.objective_customer_listview);
		// The row's invitation count is shown in brackets; waiting for (2) means the new
		// invitation has been counted.
		AppDriver.idleUntil(() -> rowText(lv, "孙伟", R.id.inviteSum_txt).contains("(2)"));
		// The full text is the invitation label, the count in brackets and the list separator 、.
		assertEquals(list.getString(R.string.lab_invitation) + "(2)、", rowText(lv, "孙伟", R.id.inviteSum_txt));
	}

	@Test
	public void anInterviewAddsItsFinishedStep() throws Exception {
		ObjectiveCustomerManageActivity list = targetCustomers();
		ManageObjectiveCustomerTabActivity tabs = tabsOf(list, "周丽");
		AddCustomerInterviewFormActivity interview = tab(tabs, AddCustomerInterviewFormActivity.class);
		dictionaryLoaded(interview, R.id.star_level_spinner);
		// Picks the second finished step; after the reload the row shows it as the customer's
		// finished step.
		tapRow((ListView) interview.findViewById(R.id.finished_step_group), 1);
		type(interview, R.id.remark_txt, "介绍了成长基金");
		click(interview, R.id.submit_btn);
		tabsClosed(list, tabs, interview);
		ListView lv = CrmScreens.list(list, R.id.objective_customer_listview);
		// Waits for the interview count to read (1) before the finished-step column is checked.
		AppDriver.idleUntil(() -> rowText(lv, "周丽", R.id.interviewSum_txt).contains("(1)"));
		assertEquals("Interviewed", rowText(lv, "周丽", R.id.finishedStep_txt));
	}

	/** The agreements tab of 孙伟, with its one unsigned agreement loaded. */
	private SignedRecordListActivity agreementsOfSunWei(ObjectiveCustomerManageActivity list) throws Exception {
		ManageObjectiveCustomerTabActivity tabs = tabsOf(list, "孙伟");
		SignedRecordListActivity agreements = tab(tabs, SignedRecordListActivity.class);
		// Requires the agreements list to have loaded before a test uses it; the customer has one
		// unsigned agreement.
		rows(agreements, R.id.signed_record_listview, 1);
		return agreements;
	}

	@Test
	public void theCustomersAgreementsAreListed() throws Exception {
		SignedRecordListActivity agreements = agreementsOfSunWei(targetCustomers());
		ListView lv = CrmScreens.list(agreements, R.id.signed_record_listview);
		assertEquals("Steady Income Fund|", column(lv, R.id.product_name_txt));
		// The amount is shown with one decimal and the unit text, so an input of 30 reads 30.0.
		assertEquals("30.0 10k CNY|", column(lv, R.id.amuont_txt));
		// An unsigned agreement still shows its delete button.
		assertEquals(View.VISIBLE, row(lv, 0).findViewById(R.id.delete_btn).getVisibility());
	}

	/** Takes a survey photo with the camera: the test plays the camera and writes a small JPEG where it was told. */
	private static void takeSurveyPhoto(Activity form, int imageView) throws Exception {
		// Prepared before the photo is taken so the form's handling of the saved image can run in
		// the test environment.
		CrmScreens.installMediaScanner();
		click(form, imageView);
		// The image view offers a list dialog; item 1 is the choice that starts the camera.
		shadowOf(CrmScreens.dialog()).clickOnItem(1);
		// Lets the main looper run 200 ms of posted work so the camera intent gets started.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
		Intent camera = shadowOf(form).getNextStartedActivity();
		assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The form tells the camera where to save the picture through EXTRA_OUTPUT; the test
		// writes there itself.
		android.net.Uri out = camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
		android.graphics.Bitmap photo = android.graphics.Bitmap.createBitmap(40, 60, android.graphics.Bitmap.Config.ARGB_8888);
		// Writes a 40 by 60 JPEG at quality 80 to the URI's path, so the form later finds a real,
		// non-empty image file.
		try (java.io.FileOutputStream file = new java.io.FileOutputStream(out.getPath())) {
			photo.compress(android.graphics.Bitmap.CompressFormat.JPEG, 80, file);
		}
		// Returns RESULT_OK with no data intent, as a camera does when it has saved to
		// EXTRA_OUTPUT.
		shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
	}

	@Test
	public void aNewAgreementIsSavedWithItsUploadedSurveyPhoto() throws Exception {
		SignedRecordListActivity agreements = agreementsOfSunWei(targetCustomers());
		click(agreements, R.id.titleRightButton);
		AddCustomerKeepanappointmentFromActivity add = AppDriver.next(agreements, AddCustomerKeepanappointmentFromActivity.class);
		AppDriver.idleUntil(() -> ((RadioGroup) add.findViewById(R.id.intention_product_group)).getChildCount() > 0);
		((RadioGroup) add.findViewById(R.id.intention_product_group)).check(2);
		type(add, R.id.contract_money_txt, "80");
		type(add, R.id.year_limit_txt, "3");
		type(add, R.id.rate_of_return_txt, "5.1");
		takeSurveyPhoto(add, R.id.survey_img1);
		click(add, R.id.submit_btn);
		finished(add);
		back(agreements, add);
		// One existing agreement plus the new one gives two rows, with the new one second.
		ListView lv = rows(agreements, R.id.signed_record_listview, 2);
		assertEquals("Steady Income Fund|Growth Fund|", column(lv, R.id.product_name_txt));
		// Exactly one file upload means the survey photo was sent once with the agreement.
		assertEquals(1, app.server.getUploads(RequestCommand.FILE_DISK_UPLOAD).size());
		// The upload's fileshareid points to stored bytes on the server; a non-empty file shows
		// the photo arrived.
		assertTrue(app.server.getFile(app.server.getUploads(RequestCommand.FILE_DISK_UPLOAD).get(0).getString("fileshareid")).length > 0);
	}

	@Test
	public void anUnsignedAgreementCanBeModified() throws Exception {
		SignedRecordListActivity agreements = agreementsOfSunWei(targetCustomers());
		tapRow(CrmScreens.list(agreements, R.id.signed_record_listview), 0);
		ModifySignedRecordActivity modify = AppDriver.next(agreements, ModifySignedRecordActivity.class);
		// The period button gets its text once the agreement has loaded into the form, so reading
		// fields before then would see empty values.
		AppDriver.idleUntil(() -> ((TextView) modify.findViewById(R.id.period_btn1)).getText().length() > 0);
		// The form shows the stored amount in the same one-decimal form as the list.
		assertEquals("30.0", text(modify, R.id.contract_money_txt));
		type(modify, R.id.contract_money_txt, "35");
		click(modify, R.id.submit_btn);
		finished(modify);
		back(agreements, modify);
		// 35 is shown as 35.0, so waiting for that prefix shows the list has reloaded with the
		// changed amount.
		AppDriver.idleUntil(() -> column(CrmScreens.list(agreements, R.id.signed_record_listview), R.id.amuont_txt).startsWith("35.0"));
		assertEquals("35.0 10k CNY|", column(CrmScreens.list(agreements, R.id.signed_record_listview), R.id.amuont_txt));
	}

	@Test
	public void anUnsignedAgreementCanBeDeleted() throws Exception {
		SignedRecordListActivity agreements = agreementsOfSunWei(targetCustomers());
		row(CrmScreens.list(agreements, R.id.signed_record_listview), 0).findViewById(R.id.delete_btn).performClick();
		assertEquals(agreements.getString(R.string.msg_delete_selected_agreement), dialogMessage());
		press(agreements.getString(R.string.button_ok));
		// The only agreement is gone, so the screen shows its empty message instead of the list.
		AppDriver.idleUntil(() -> agreements.findViewById(R.id.msg).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, agreements.findViewById(R.id.signed_record_listview).getVisibility());
	}

	@Test
	public void theWorkRecordShowsTheCustomersTimeline() throws Exception {
		ObjectiveCustomerManageActivity list = targetCustomers();
		ListView lv = CrmScreens.list(list, R.id.objective_customer_listview);
		row(lv, position(lv, "孙伟")).findViewById(R.id.check_records_btn).performClick();
		CustomerWorkRecordListActivity work = AppDriver.next(list, CustomerWorkRecordListActivity.class);
		// Two work records are expected for the customer.
		ListView wl = rows(work, R.id.customer_workrecord_listview, 2);
		assertEquals(work.getString(R.string.title_customer_work) + "孙伟", text(work, R.id.titleText));
		String[] types = work.getResources().getStringArray(R.array.work_type);
		// The rows show the second work type of the resource array first and the first one second.
		assertEquals(types[1] + "|" + types[0] + "|", column(wl, R.id.work_type_txt));
		// The second record carries the intention product.
		assertEquals("Steady Income Fund", ((TextView) row(wl, 1).findViewById(R.id.intention_product_txt)).getText().toString());
	}

	@Test
	public void membersAreListedWithWhatTheyBoughtAndFiltered() throws Exception {
		MembersManageActivity members = AppDriver.tap(menu, "com.drasania.crm.customer", MembersManageActivity.class);
		ListView lv = rows(members, R.id.members_listview, 2);
		assertEquals("郑芳|吴刚|", column(lv, R.id.customer_name_txt));
		View wu = row(lv, 1);
		// The product count column gives the number of products this member bought.
		assertEquals("1", ((TextView) wu.findViewById(R.id.product_count_txt)).getText().toString());
		// The show-more button works inside the row view, revealing its totals section in place.
		wu.findViewById(R.id.show_more_btn).performClick();
		assertEquals(View.VISIBLE, wu.findViewById(R.id.total_lnl).getVisibility());
		click(members, R.id.search_lnl);
		// Members use the same search screen as target customers.
		SearchObjectiveCustomerActivity search = AppDriver.next(members, SearchObjectiveCustomerActivity.class);
		AppDriver.idleUntil(() -> ((RadioGroup) search.findViewById(R.id.star_level_group)).getChildCount() > 0);
		((RadioGroup) search.findViewById(R.id.star_level_group)).check(3);
		click(search, R.id.search_btn);
		back(members, search);
		// Two members filtered by radio id 3 leave one.
		AppDriver.idleUntil(() -> CrmScreens.list(members, R.id.members_listview).getAdapter().getCount() == 1);
		assertEquals("吴刚|", column(CrmScreens.list(members, R.id.members_listview), R.id.customer_name_txt));
	}

	// ---------------------------------------------------------------- rules

	@Test
	public void customerFormsCheckRequiredFieldsAndThePhoneFormat() throws Exception {
		PossibleCustomerManageActivity list = possibleCustomers();
		click(list, R.id.titleRightButton);
		AddPossibleCustomerActivity add = AppDriver.next(list, AddPossibleCustomerActivity.class);
		dictionaryLoaded(add, R.id.marketing_spinner);
		// Each submit below fills one more field, so the toast names the first rule still broken:
		// name, then mobile, its format, agency, then ID card.
		click(add, R.id.submit_btn);
		assertEquals(add.getString(R.string.msg_username_is_null), toast());
		type(add, R.id.name_edit, "黄磊");
		click(add, R.id.submit_btn);
		assertEquals(add.getString(R.string.msg_mobile_is_null), toast());
		// A ten-digit number starting with 2 is refused for its format, while the eleven-digit
		// number starting with 1 entered next passes.
		type(add, R.id.mobile_edit, "2391234567");
		click(add, R.id.submit_btn);
		assertEquals(add.getString(R.string.msg_mobile_is_unlegal), toast());
		type(add, R.id.mobile_edit, "13912345678");
		click(add, R.id.submit_btn);
		assertEquals(add.getString(R.string.msg_agency_is_null), toast());
		type(add, R.id.agency_edit, "民生银行");
		// A five-character ID card number is refused even though the field is only checked once it
		// is filled in.
		type(add, R.id.identification_card_edit, "12345");
		click(add, R.id.submit_btn);
		assertEquals(add.getString(R.string.msg_card_invalidate), toast());
		// After every refusal the form stays open and the server has received no form.
		assertFalse(add.isFinishing());
		assertTrue(app.server.getUploads(RequestCommand.SUBMIT_POSSIBLE_CUSTOMER_FORM).isEmpty());

		ObjectiveCustomerManageActivity targets = AppDriver.tap(menu, "com.drasania.crm.targetcustomer", ObjectiveCustomerManageActivity.class);
		click(targets, R.id.titleRightButton);
		AddObjectiveCustomerActivity target = AppDriver.next(targets, AddObjectiveCustomerActivity.class);
		dictionaryLoaded(target, R.id.star_level_spinner);
		type(target, R.id.name_edit, "马丁");
		type(target, R.id.mobile_edit, "13811112222");
		type(target, R.id.agency_edit, "光大银行");
		click(target, R.id.submit_btn);
		// The target-customer form also requires an email, which the possible-customer form does
		// not ask for.
		assertEquals(target.getString(R.string.msg_email_is_unll), toast());
		// The refused target form must not reach the server either.
		assertTrue(app.server.getUploads(RequestCommand.SAVE_OBJECTIVE_CUSTOMER).isEmpty());
	}

	@Test
	public void onlyAPendingOriginalDataBatchCanBeEdited() throws Exception {
		OriginalCustomerFilterActivity screen = AppDriver.tap(menu, "com.drasania.crm.originalcustomer", OriginalCustomerFilterActivity.class);
		ListView lv = rows(screen, R.id.original_customer_listview, 2);
		// Tapping the second batch starts nothing; only the first, pending batch opens for
		// editing.
		tapRow(lv, 1);
		assertEquals(null, shadowOf(screen).getNextStartedActivity());
		tapRow(lv, 0);
		AddOriginalCustomerDataActivity edit = AppDriver.next(screen, AddOriginalCustomerDataActivity.class);
		// The edit form opens filled with the batch's count.
		assertEquals("45", text(edit, R.id.total_customer_counts_edit));
		type(edit, R.id.total_customer_counts_edit, "");
		click(edit, R.id.submit_btn);
		// With the count cleared, submit raises no confirmation dialog, unlike a filled form.
		assertEquals(null, org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void aSignedAgreementCanNeitherBeChangedNorDeleted() throws Exception {
		MembersManageActivity members = AppDriver.tap(menu, "com.drasania.crm.customer", MembersManageActivity.class);
		ListView ml = rows(members, R.id.members_listview, 2);
		// Tapping a member opens the same tabbed management screen as for a target customer.
		tapRow(ml, position(ml, "吴刚"));
		ManageObjectiveCustomerTabActivity tabs = AppDriver.next(members, ManageObjectiveCustomerTabActivity.class);
		SignedRecordListActivity agreements = tab(tabs, SignedRecordListActivity.class);
		ListView lv = rows(agreements, R.id.signed_record_listview, 1);
		View signed = row(lv, 0);
		// A signed agreement has its delete button hidden and shows the confirmation section
		// instead.
		assertEquals(View.GONE, signed.findViewById(R.id.delete_btn).getVisibility());
		assertEquals(View.VISIBLE, signed.findViewById(R.id.confirm_lnl).getVisibility());
		tapRow(lv, 0);
		// A row tap on a signed agreement opens no modify screen.
		assertEquals(null, shadowOf(agreements).getNextStartedActivity());
		// a member's details offer no delete either
		ManageObjectiveCustomerActivity info = tab(tabs, ManageObjectiveCustomerActivity.class);
		// Waits for the details to load, since that is when the screen decides whether delete is
		// shown.
		AppDriver.idleUntil(() -> ((ListView) info.findViewById(R.id.intention_product_listview)).getAdapter() != null);
		assertEquals(View.GONE, info.findViewById(R.id.delete_btn).getVisibility());
	}

	@Test
	public void anAgreementNeedsAmountPeriodAndSurvey() throws Exception {
		SignedRecordListActivity agreements = agreementsOfSunWei(targetCustomers());
		click(agreements, R.id.titleRightButton);
		AddCustomerKeepanappointmentFromActivity add = AppDriver.next(agreements, AddCustomerKeepanappointmentFromActivity.class);
		AppDriver.idleUntil(() -> ((RadioGroup) add.findViewById(R.id.intention_product_group)).getChildCount() > 0);
		click(add, R.id.submit_btn);
		assertEquals(add.getString(R.string.msg_input_contract_money2), toast());
		type(add, R.id.contract_money_txt, "80");
		type(add, R.id.year_limit_txt, "12345");
		click(add, R.id.submit_btn);
		assertEquals(add.getString(R.string.msg_contract_year_length), toast());
		type(add, R.id.year_limit_txt, "3");
		type(add, R.id.rate_of_return_txt, "5.1");
		click(add, R.id.submit_btn);
		assertEquals(add.getString(R.string.msg_input_contract_survey), toast());
		assertFalse(add.isFinishing());
	}

	@Test
	public void aCustomerWithoutANumberCantBeCalledAndEmptyResultsShowTheMessage() throws Exception {
		PossibleCustomerManageActivity list = possibleCustomers();
		ListView lv = CrmScreens.list(list, R.id.possible_customer_listview);
		// This customer has no phone number, so the call button shows a toast instead of a
		// confirmation dialog.
		row(lv, position(lv, "钱锋")).findViewById(R.id.call_btn).performClick();
		assertEquals(list.getString(R.string.msg_user_contact_phone_is_null), toast());
		row(lv, position(lv, "钱锋")).findViewById(R.id.check_records_btn).performClick();
		ContactRecordListActivity records = AppDriver.next(list, ContactRecordListActivity.class);
		// The records screen reached for this customer keeps its title-bar right button invisible.
		assertEquals(View.INVISIBLE, records.findViewById(R.id.titleRightButton).getVisibility());
		// With no records to show, the screen shows its empty message and hides the list layout.
		AppDriver.idleUntil(() -> records.findViewById(R.id.msg).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, records.findViewById(R.id.listlnl).getVisibility());
	}
}
