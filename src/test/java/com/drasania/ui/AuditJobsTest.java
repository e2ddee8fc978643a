/*
 * Drives the user-audit, survey and quiz screens under Robolectric. Each test logs in as zhangsan
 * on a fresh AppDriver and then asserts on list contents, locally stored results and the requests
 * recorded by app.server. Private helpers chain the screens: users() feeds auditMenu(),
 * firstObject() walks from the menu to an item list, and quizParts() gets past the quiz entry
 * form. answer() and editField() hand an editor's reply back to the list through receiveResult.
 * Waits use either AppDriver.idleUntil on a condition or a 200 ms advance of the main looper after
 * a "next" tap. Local results are read back under batch "B".
 */
package com.drasania.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.List;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.drasania.AppDriver;
import com.drasania.http.request.RequestCommand;
import com.drasania.model.MPC_CheckItemBean;
import com.drasania.model.MPC_VisitMenuItemBean;
import com.drasania.model.VP_VisitPlanResultBean;
import com.drasania.mpccore.R;
import com.drasania.service.MP_CheckFormService;
import com.drasania.service.MP_CheckObjectResultService;
import com.drasania.service.MP_UserVisitPlanService;
import com.drasania.service.MPC_SurveyObjectResultService;

/** User audit: the users to audit, a user's audit menu, an audit form, uploads and the sync screen. */
@RunWith(RobolectricTestRunner.class)
public class AuditJobsTest {
	/**
	 * Created in setUp and stopped in tearDown, so each test gets its own driver and its own
	 * server recording.
	 */
	private AppDriver app;

	@Before
	public void setUp() throws Exception {
		app = new AppDriver();
	}

	@After
	public void tearDown() throws Exception {
		app.stop();
	}

	/** The text of the latest toast (MyToast shows its text in its own view). */
	static String toast() {
		// Reads the text only from the toast's own view, so that view must be a TextView; null
		// comes back only when no toast has been shown at all.
		android.widget.Toast toast = ShadowToast.getLatestToast();
		return toast == null ? null : ((TextView) toast.getView()).getText().toString();
	}

	/**
	 * Joins row labels with a trailing comma. For example, rows 王五 and 赵六 give "王五,赵六,", and an
	 * empty list gives "". Tests compare the whole string, so row order and the final comma both
	 * matter.
	 */
	static String names(ListView list) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			// Any row that is not a VP_VisitPlanResultBean is cast to MPC_VisitMenuItemBean, so a
			// list holding a third type fails with a ClassCastException.
			s.append(item instanceof VP_VisitPlanResultBean ? ((VP_VisitPlanResultBean) item).getDestinationName()
					: ((MPC_VisitMenuItemBean) item).getName()).append(',');
		}
		return s.toString();
	}

	static void tapRow(Activity a, int listId, int row) {
		ListView list = (ListView) a.findViewById(listId);
		// Builds the row view from the adapter and passes the row as both position and id. This
		// fires the list's item-click listener as a real tap would, without any layout pass.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
	}

	private MP_UserPerformanceActivity users() throws Exception {
		// The menu entry key selects the audit screen. The list fills after the screen opens, so
		// the helper waits for an adapter with at least one row before returning.
		MP_UserPerformanceActivity users = AppDriver.tap(app.login("zhangsan", "123456"), "com.drasania.useraudit.mgmt",
				MP_UserPerformanceActivity.class);
		final ListView list = (ListView) users.findViewById(R.id.user_listview);
		AppDriver.idleUntil(() -> list.getAdapter() != null && list.getCount() > 0);
		return users;
	}

	private MP_UserVisitMenuListActivity auditMenu() throws Exception {
		MP_UserVisitMenuListActivity menu = null;
		MP_UserPerformanceActivity users = users();
		tapRow(users, R.id.user_listview, 0);
		menu = AppDriver.next(users, MP_UserVisitMenuListActivity.class);
		final ListView list = (ListView) menu.findViewById(R.id.user_visitmenu_listview);
		// Waits for more than one row rather than for any row, matching the two form types that
		// the menu test expects.
		AppDriver.idleUntil(() -> list.getAdapter() != null && list.getCount() > 1);
		return menu;
	}

	/** From the audit menu: first type -> its one step (skipped) -> object list -> first object's items. */
	private MP_CheckItemListActivity firstObject(MP_UserVisitMenuListActivity menu) throws Exception {
		tapRow(menu, R.id.user_visitmenu_listview, 0);
		// The steps screen is never tapped. The object list is taken straight from it, because a
		// type with a single step is expected to move on by itself.
		MP_CheckStepListActivity steps = AppDriver.next(menu, MP_CheckStepListActivity.class);
		MP_CheckObjectListActivity objects = AppDriver.next(steps, MP_CheckObjectListActivity.class);
		tapRow(objects, R.id.mpc_checkobject_listview, 0);
		return AppDriver.next(objects, MP_CheckItemListActivity.class);
	}

	/** Taps an item row and hands back the answer its editor would give. */
	static void answer(MP_CheckItemListActivity items, int row, Class<?> editor, String result) {
		tapRow(items, R.id.mpc_checkitem_listview, row);
		// Takes the intent that the row tap started instead of opening the editor. The assertion
		// ties the row to its editor class.
		Intent started = shadowOf(items).getNextStartedActivity();
		assertEquals(editor.getName(), started.getComponent().getClassName());
		// The item travels as a Serializable extra under "checkitem". Its result is set here and
		// returned under the same key with RESULT_OK, so the list stores the answer without the
		// editor ever being created.
		MPC_CheckItemBean item = (MPC_CheckItemBean) started.getSerializableExtra("checkitem");
		item.setResult(result);
		shadowOf(items).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("checkitem", item));
	}

	private void fillFirstObject(MP_CheckItemListActivity items) throws Exception {
		answer(items, 0, MPC_CheckItemSubmitSingleChoiceListActivity.class, "Y");
		answer(items, 1, MPC_CheckItemSubmitTextActivity.class, "整洁");
		// The back key is the path that saves and leaves. It only finishes when every mandatory
		// item has a result; auditRulesMandatoryItemsAndSelfAudit shows the screen staying open
		// when row 0 is empty.
		items.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(items.isFinishing());
	}

	@Test
	public void listsTheUsersPlannedForAuditTodayWithoutMe() throws Exception {
		MP_UserPerformanceActivity users = users();
		// Compared as one joined string, so both the set of users and their order are checked.
		assertEquals("王五,赵六,", names((ListView) users.findViewById(R.id.user_listview)));
		assertEquals("Staff audit this week", ((TextView) users.findViewById(R.id.user_name_textview)).getText().toString());
	}

	@Test
	public void aUsersAuditMenuListsTheFormsTypes() throws Exception {
		MP_UserVisitMenuListActivity menu = auditMenu();
		assertEquals("王五", ((TextView) menu.findViewById(R.id.vp_outletname_textview)).getText().toString());
		assertEquals("仪容仪表,产品知识,", names((ListView) menu.findViewById(R.id.user_visitmenu_listview)));
	}

	@Test
	public void answersOfAnAuditFormAreKeptForTheUser() throws Exception {
		MP_CheckItemListActivity items = firstObject(auditMenu());
		assertEquals("着装", ((TextView) items.findViewById(R.id.customer_title)).getText().toString());
		fillFirstObject(items);
		// Reads the stored object back through the service under batch "B". The JSON must match
		// exactly, including field order, item order and the text answer.
		String stored = MP_CheckObjectResultService.getCheckObjectBatchResultBeans("B").get(0).getOjblist().get(0).getCheckItemList();
		assertEquals("[{\"itemcode\":\"I1\",\"result\":\"Y\"},{\"itemcode\":\"I2\",\"result\":\"整洁\"}]", stored);
	}

	@Test
	public void submitSendsTheAuditResultsToTheServer() throws Exception {
		MP_UserVisitMenuListActivity menu = auditMenu();
		fillFirstObject(firstObject(menu));
		// The dialog appears after submitting, so waiting for it also gives the upload time to be
		// recorded before the server's list is read.
		menu.findViewById(R.id.mpc_checkform_submit_button).performClick();
		AppDriver.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		List<JSONObject> sent = app.server.getUploads(RequestCommand.MP_SUBMIT_CHECK_FORM_RESULT);
		assertEquals(1, sent.size());
		// The request names the audited user and the path walked to the object. The second item's
		// text answer must come through unchanged.
		assertEquals("wangwu", sent.get(0).getString("destinationcode"));
		assertEquals("T1/S1/O1", sent.get(0).getString("objpath"));
		assertEquals("整洁", sent.get(0).getJSONArray("checkitemlist").getJSONObject(1).getString("result"));
		assertEquals(menu.getString(R.string.mp_upload_complete), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	private MP_SyncActivity sync() throws Exception {
		// The sync screen has no list to wait for; its buttons are pressed directly.
		return AppDriver.tap(app.login("zhangsan", "123456"), "com.drasania.useraudit.sync", MP_SyncActivity.class);
	}

	@Test
	public void syncDownloadsTheUsersAndTheirFormsForOfflineWork() throws Exception {
		MP_SyncActivity sync = sync();
		sync.findViewById(R.id.mpc_sync_downloadbutton).performClick();
		// The completion dialog is the sign that the download has ended. Only after it are the
		// local services queried.
		AppDriver.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		// Reads the downloaded plans back from local storage for plan type "Day".
		List<VP_VisitPlanResultBean> users = MP_UserVisitPlanService.getVisitPlanResultBeans("Day", null);
		assertEquals(4 - 1, users.size());
		// A destination bean for wangwu, with today as both start and end date, serves as the
		// query key. Its first form must come from the download.
		com.drasania.model.VP_DestinationBean wangwu = new com.drasania.model.VP_DestinationBean();
		wangwu.setDestinationCode("wangwu");
		wangwu.setVpStartDate(com.drasania.utils.OFUtils.getCurrentDate());
		wangwu.setVpEndDate(com.drasania.utils.OFUtils.getCurrentDate());
		assertEquals("店员考核", MP_CheckFormService.getCheckFormBeans(wangwu).get(0).getCheckFormName());
	}

	@Test
	public void syncUploadSendsPendingAuditResults() throws Exception {
		// Fills an audit through the menu path first, so that the sync screen has a pending result
		// to send.
		fillFirstObject(firstObject(auditMenu()));
		MP_SyncActivity sync = sync();
		sync.findViewById(R.id.mpc_sync_uploadbutton).performClick();
		// Both conditions are needed: the recorded upload and the dialog can arrive at different
		// times, and the assertions read both.
		AppDriver.idleUntil(() -> !app.server.getUploads(RequestCommand.MP_SUBMIT_CHECK_FORM_RESULT).isEmpty() && ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("T1/S1/O1", app.server.getUploads(RequestCommand.MP_SUBMIT_CHECK_FORM_RESULT).get(0).getString("objpath"));
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(sync.getString(R.string.mp_upload_complete), shadowOf(done).getMessage().toString());
	}

	// ---------------- surveys ----------------

	private MPC_SurveyListActivity surveys() throws Exception {
		// Opens the survey list through its own menu entry and waits for it to fill, just as
		// users() does for audits.
		MPC_SurveyListActivity surveys = AppDriver.tap(app.login("zhangsan", "123456"), "com.drasania.Survey",
				MPC_SurveyListActivity.class);
		final ListView list = (ListView) surveys.findViewById(R.id.mpc_visitmenu_listview);
		AppDriver.idleUntil(() -> list.getAdapter() != null && list.getCount() > 0);
		return surveys;
	}

	/** Answers the question on screen (an option row or a typed text) and goes on. */
	static void answerQuestion(MPC_SurveyResultSubmitActivity q, Object answer) {
		// An Integer picks an option row by position. Anything else is cast to String and typed,
		// so any other type throws a ClassCastException.
		if (answer instanceof Integer) {
			ListView options = (ListView) q.findViewById(R.id.mpc_checkitem_submit_listchoice_listview);
			int row = (Integer) answer;
			options.performItemClick(options.getAdapter().getView(row, null, options), row, row);
		} else {
			((EditText) q.findViewById(R.id.mpc_checkitem_submit_text)).setText((String) answer);
		}
		// The screen moves to the next question after a short posted delay. Advancing the looper
		// 200 ms gets past the 100 ms delays that AccountKit.later() also waits for.
		q.findViewById(R.id.mpc_next_button).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	/** Opens the one-time survey: its list screen goes straight to the questions. */
	private MPC_SurveyResultSubmitActivity oneTimeSurvey(MPC_SurveyListActivity surveys) throws Exception {
		// A one-time survey has no respondent step, so the results screen is expected to start the
		// question screen on its own.
		tapRow(surveys, R.id.mpc_visitmenu_listview, 0);
		MPC_SurveyResultListActivity results = AppDriver.next(surveys, MPC_SurveyResultListActivity.class);
		return AppDriver.next(results, MPC_SurveyResultSubmitActivity.class);
	}

	@Test
	public void listsTheSurveysOpenToday() throws Exception {
		ListView list = (ListView) surveys().findViewById(R.id.mpc_visitmenu_listview);
		assertEquals("门店满意度调查,顾客访谈,", names(list));
	}

	@Test
	public void answersAreKeptAndTheConfirmScreenFollowsTheLastQuestion() throws Exception {
		MPC_SurveyResultSubmitActivity q = oneTimeSurvey(surveys());
		// Option row 1 is stored as "2", and row 0 gives "1" in the confirm test. Stored option
		// results are therefore one-based positions.
		answerQuestion(q, 1);
		answerQuestion(q, "多放新品");
		AppDriver.next(q, MPC_SurveyResultConfirmActivity.class);
		assertEquals("[{\"itemcode\":\"Q1\",\"result\":\"2\"},{\"itemcode\":\"Q2\",\"result\":\"多放新品\"}]",
				MPC_SurveyObjectResultService.getCheckObjectBatchResultBeans("B").get(0).getOjblist().get(0).getCheckItemList());
	}

	@Test
	public void confirmSubmitsTheAnswersToTheServer() throws Exception {
		MPC_SurveyResultSubmitActivity q = oneTimeSurvey(surveys());
		answerQuestion(q, 0);
		// An empty text is accepted for the second question. Only the first question blocks "next"
		// in the rules test.
		answerQuestion(q, "");
		MPC_SurveyResultConfirmActivity confirm = AppDriver.next(q, MPC_SurveyResultConfirmActivity.class);
		confirm.findViewById(R.id.customer_title_rightbutton).performClick();
		AppDriver.idleUntil(() -> !app.server.getUploads(RequestCommand.SURVEY_SUBMITSURVEYRESULT).isEmpty());
		JSONObject sent = app.server.getUploads(RequestCommand.SURVEY_SUBMITSURVEYRESULT).get(0);
		assertEquals("SV01", sent.getString("checkformid"));
		assertEquals("1", sent.getJSONArray("checkitemlist").getJSONObject(0).getString("result"));
		// The confirm screen starts its next screen after the upload. By then the toast is shown,
		// and batch "B" must be empty, so submitted answers are removed from local storage.
		AppDriver.idleUntil(() -> shadowOf(confirm).getNextStartedActivity() != null);
		assertEquals("Survey submitted", toast());
		assertTrue(MPC_SurveyObjectResultService.getCheckObjectBatchResultBeans("B").isEmpty());
	}

	/** Submits on the confirm screen and waits for its way back to the respondents' list. */
	static void submit(MPC_SurveyResultConfirmActivity confirm) throws Exception {
		confirm.findViewById(R.id.customer_title_rightbutton).performClick();
		// A one-element array lets the lambda keep the intent it polls for, because a local
		// variable captured by a lambda must be effectively final.
		final Intent[] back = new Intent[1];
		AppDriver.idleUntil(() -> (back[0] = shadowOf(confirm).getNextStartedActivity()) != null);
		assertEquals(MPC_SurveyResultListActivity.class.getName(), back[0].getComponent().getClassName());
	}

	@Test
	public void surveyRulesMandatoryQuestionsOneTimeAndRepeatableSurveys() throws Exception {
		MPC_SurveyListActivity surveys = surveys();
		// 必答题不答不能往下走
		MPC_SurveyResultSubmitActivity q = oneTimeSurvey(surveys);
		// Pressing next with nothing chosen must show the empty-answer message and leave the
		// counter at "1/2".
		q.findViewById(R.id.mpc_next_button).performClick();
		assertEquals(q.getString(R.string.survey_item_emptymsg), toast());
		assertEquals("1/2", ((android.widget.Button) q.findViewById(R.id.mpc_center_button)).getText().toString());
		// 一次性问卷再答一次只替换原来的答案
		for (String advice : new String[] { "first", "second" }) {
			// Each pass reopens the survey from the same list screen, and submit() checks that the
			// way back leads to the respondents' list.
			q = oneTimeSurvey(surveys);
			answerQuestion(q, 0);
			answerQuestion(q, advice);
			submit(AppDriver.next(q, MPC_SurveyResultConfirmActivity.class));
		}
		// Two full submissions of the one-time survey leave a single recorded upload.
		assertEquals(1, app.server.getUploads(RequestCommand.SURVEY_SUBMITSURVEYRESULT).size());
		// 可重复的问卷：每个答卷人一份
		tapRow(surveys, R.id.mpc_visitmenu_listview, 1);
		MPC_SurveyResultListActivity respondents = AppDriver.next(surveys, MPC_SurveyResultListActivity.class);
		for (String name : new String[] { "顾客甲", "顾客乙" }) {
			respondents.findViewById(R.id.fb_listview);
			// Calls the list screen's add handler directly with a null view instead of pressing a
			// button.
			respondents.addClick(null);
			MPC_SurveyResultNameEditActivity edit = AppDriver.next(respondents, MPC_SurveyResultNameEditActivity.class);
			// Saving with an empty name must start nothing. Only after a name is typed does the
			// save lead to the question screen.
			edit.findViewById(R.id.customer_title_rightbutton).performClick();
			assertEquals(null, shadowOf(edit).peekNextStartedActivity());
			((EditText) edit.findViewById(R.id.fb_submittext_edit)).setText(name);
			edit.findViewById(R.id.customer_title_rightbutton).performClick();
			q = AppDriver.next(edit, MPC_SurveyResultSubmitActivity.class);
			assertEquals(name, ((TextView) q.findViewById(R.id.customer_title)).getText().toString());
			answerQuestion(q, "30");
			submit(AppDriver.next(q, MPC_SurveyResultConfirmActivity.class));
			// Reopens the respondents' list with its original intent, so the next loop pass and
			// the final count see a freshly loaded list.
			respondents = AppDriver.open(MPC_SurveyResultListActivity.class, respondents.getIntent());
		}
		// Three uploads in all: one from the one-time survey plus one for each of the two
		// respondents.
		assertEquals(3, app.server.getUploads(RequestCommand.SURVEY_SUBMITSURVEYRESULT).size());
		assertEquals(2, ((ListView) respondents.findViewById(R.id.fb_listview)).getCount());
	}

	// ---------------- quiz ----------------

	private MPQ_ManageFormActivity quizForm() throws Exception {
		// Opens the quiz entry form and waits until its field list has rows.
		MPQ_ManageFormActivity form = AppDriver.tap(app.login("zhangsan", "123456"), "com.drasania.quiz", MPQ_ManageFormActivity.class);
		final ListView list = (ListView) form.findViewById(R.id.mpc_checkitem_listview);
		AppDriver.idleUntil(() -> list.getAdapter() != null && list.getCount() > 0);
		return form;
	}

	/** Taps an entry-form row, lets its editor answer and hands the answer back to the form. */
	static Activity editField(Activity form, int row, java.util.function.Consumer<Activity> change, int saveId) throws Exception {
		// Unlike answer(), this opens the real editor from the class named in the started intent.
		// It applies the change and presses that editor's save button.
		tapRow(form, R.id.mpc_checkitem_listview, row);
		Intent started = shadowOf(form).getNextStartedActivity();
		Activity editor = AppDriver.open(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started);
		change.accept(editor);
		editor.findViewById(saveId).performClick();
		// The result goes back only if the editor finished. A save that the editor refuses leaves
		// the form's field unchanged.
		if (editor.isFinishing())
			shadowOf(form).receiveResult(started, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		return editor;
	}

	static String fieldValue(Activity form, int row) {
		// Reads the stored value of the form row's MPQ_DynamicItemBean, which is what the editor's
		// result updated.
		return ((com.drasania.model.MPQ_DynamicItemBean) ((ListView) form.findViewById(R.id.mpc_checkitem_listview))
				.getItemAtPosition(row)).getPropvalue();
	}

	@Test
	public void theEntryFormIsFilledAndLeadsToTheQuizParts() throws Exception {
		MPQ_ManageFormActivity form = quizForm();
		assertEquals("产品知识问答", ((TextView) form.findViewById(R.id.titleText)).getText().toString());
		form.findViewById(R.id.submitButton).performClick();
		// With nothing filled in, the message names the first empty field by putting "Name" in
		// place of the XXX placeholder.
		assertEquals(form.getString(R.string.mpq_checkitem_empty_msg).replace("XXX", "Name"), toast());
		editField(form, 0, e -> ((EditText) e.findViewById(R.id.mpq_checkitem_submit_text)).setText("张三"), R.id.mpc_checkitem_submit_button);
		assertEquals("张三", fieldValue(form, 0));
		form.findViewById(R.id.submitButton).performClick();
		AppDriver.next(form, MPQ_QuizTypeListActivity.class);
	}

	@Test
	public void quizTimeFieldSavedAsHHmmOpensAgain() throws Exception {
		MPQ_ManageFormActivity form = quizForm();
		// Hour and minute are typed separately and saved as "09:30". The second call changes
		// nothing and saves again, so the reopened editor must split the value back into its two
		// fields.
		editField(form, 2, e -> {
			((EditText) e.findViewById(R.id.hour_txt)).setText("09");
			((EditText) e.findViewById(R.id.minute_txt)).setText("30");
		}, R.id.titleRightButton);
		assertEquals("09:30", fieldValue(form, 2));
		Activity again = editField(form, 2, e -> { }, R.id.titleRightButton);
		assertEquals("09", ((EditText) again.findViewById(R.id.hour_txt)).getText().toString());
		assertEquals("30", ((EditText) again.findViewById(R.id.minute_txt)).getText().toString());
	}

	/** Fills the entry form's name, submits it and returns the quiz parts screen. */
	private MPQ_QuizTypeListActivity quizParts(MPQ_ManageFormActivity form) throws Exception {
		editField(form, 0, e -> ((EditText) e.findViewById(R.id.mpq_checkitem_submit_text)).setText("张三"), R.id.mpc_checkitem_submit_button);
		form.findViewById(R.id.submitButton).performClick();
		return AppDriver.next(form, MPQ_QuizTypeListActivity.class);
	}

	@Test
	public void reopeningAnUnfinishedQuizOffersToResumeIt() throws Exception {
		MPQ_ManageFormActivity form = quizForm();
		quizParts(form);
		// Reopens the quiz from a fresh main menu while an unfinished quiz exists. The wait
		// matches the dialog's message, since another dialog could be the latest.
		MPQ_ManageFormActivity again = AppDriver.tap(AppDriver.open(MPL_MainMenuActivity.class,
				new Intent().setClassName("com.drasania.mpl.medu", MPL_MainMenuActivity.class.getName())), "com.drasania.quiz", MPQ_ManageFormActivity.class);
		AppDriver.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().equals(again.getString(R.string.msg_continue_dialog)));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		MPQ_QuizTypeListActivity parts = AppDriver.next(again, MPQ_QuizTypeListActivity.class);
		// Accepting the dialog leads to the parts screen with "resume" set. That screen then
		// starts the question screen for the first part by itself.
		assertTrue(parts.getIntent().getBooleanExtra("resume", false));
		Intent question = shadowOf(parts).getNextStartedActivity();
		assertEquals(MPQ_QuizQuestionActivity.class.getName(), question.getComponent().getClassName());
		assertEquals("基础知识", ((com.drasania.model.MPC_CheckTypeItemBean) question.getSerializableExtra("typeObj")).getCheckTypeName());
	}

	@Test
	public void onlyPartsReachedSoFarOpenAndShowTheirIntro() throws Exception {
		MPQ_QuizTypeListActivity parts = quizParts(quizForm());
		ListView list = (ListView) parts.findViewById(R.id.type_listView);
		// Only two parts are listed. Tapping the second before the first is answered gives the
		// "unclickable" toast and opens nothing.
		assertEquals(2, list.getCount());
		tapRow(parts, R.id.type_listView, 1);
		assertEquals(parts.getString(R.string.msg_unclickable_quiz), toast());
		tapRow(parts, R.id.type_listView, 0);
		MPQ_QuizPreDescActivity intro = AppDriver.next(parts, MPQ_QuizPreDescActivity.class);
		assertEquals("请仔细阅读每道题。", ((TextView) intro.findViewById(R.id.predesc_txt)).getText().toString());
	}

	/** Ticks the option rows of the question on screen, goes on and lets the next question show. */
	static void pick(MPQ_QuizQuestionActivity q, int... rows) {
		ListView options = (ListView) q.findViewById(R.id.answer_listview);
		// Each listed row is clicked in turn, so one call can tick several options. After that it
		// presses next and advances the looper past the posted delay.
		for (int row : rows)
			options.performItemClick(options.getAdapter().getView(row, null, options), row, row);
		q.findViewById(R.id.next_button).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	@Test
	public void answeringEveryPartSubmitsTheQuizAndTheServerScoresIt() throws Exception {
		MPQ_QuizTypeListActivity parts = quizParts(quizForm());
		tapRow(parts, R.id.type_listView, 0);
		MPQ_QuizPreDescActivity intro = AppDriver.next(parts, MPQ_QuizPreDescActivity.class);
		intro.findViewById(R.id.next_btn).performClick();
		MPQ_QuizQuestionActivity q = AppDriver.next(intro, MPQ_QuizQuestionActivity.class);
		assertTrue(((TextView) q.findViewById(R.id.question_title_txt)).getText().toString().startsWith("X1 的屏幕尺寸是？"));
		// Next with no option ticked is refused with the same empty-answer message that surveys
		// use.
		q.findViewById(R.id.next_button).performClick();
		assertEquals(q.getString(R.string.survey_item_emptymsg), toast());
		pick(q, 1);
		// This question takes two ticked rows. Afterwards the screen returns to the parts list,
		// which then starts the next part's question.
		pick(q, 0, 1);
		MPQ_QuizTypeListActivity back = AppDriver.next(q, MPQ_QuizTypeListActivity.class);
		MPQ_QuizQuestionActivity q2 = AppDriver.next(back, MPQ_QuizQuestionActivity.class);
		assertTrue(((TextView) q2.findViewById(R.id.question_title_txt)).getText().toString().startsWith("顾客犹豫时先做什么？"));
		pick(q2, 0);
		AppDriver.idleUntil(() -> !app.server.getUploads(RequestCommand.SUBMIT_QUIZ_FORM).isEmpty());
		JSONObject sent = app.server.getUploads(RequestCommand.SUBMIT_QUIZ_FORM).get(0);
		// The score is sent with the submission, along with the entry form's properties, which
		// must include the typed name.
		assertEquals(2, sent.getInt("score"));
		assertTrue(sent.getJSONObject("dynamicform").getJSONArray("formprops").toString().contains("张三"));
		AppDriver.idleUntil(() -> "Submitted, score 2/3".equals(toast()));
		// After the score toast, the question screen starts an intent whose "goto" extra is
		// "mainmenu".
		Intent close = shadowOf(q2).getNextStartedActivity();
		assertEquals("mainmenu", close.getStringExtra("goto"));
		// 一次性问答交过后不能再做
		MPQ_ManageFormActivity again = AppDriver.tap(AppDriver.open(MPL_MainMenuActivity.class,
				new Intent().setClassName("com.drasania.mpl.medu", MPL_MainMenuActivity.class.getName())), "com.drasania.quiz", MPQ_ManageFormActivity.class);
		// The refusal toast comes after the quiz screen opens, so it is waited for rather than
		// read at once.
		AppDriver.idleUntil(() -> "You have already taken this quiz".equals(toast()));
		assertEquals("You have already taken this quiz", toast());
	}

	@Test
	public void auditRulesMandatoryItemsAndSelfAudit() throws Exception {
		// 必填项为空时离开：提示该项，取消则留在本页
		MP_CheckItemListActivity items = firstObject(auditMenu());
		// Only row 1 is answered, so leaving must be stopped by a dialog that names row 0's item
		// in place of XXX.
		answer(items, 1, MPC_CheckItemSubmitTextActivity.class, "整洁");
		items.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog empty = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(items.getString(R.string.mpc_checkitem_empty_msg).replace("XXX", "工牌"), shadowOf(empty).getMessage().toString());
		// The positive button is pressed here, and the screen must still not be finishing.
		empty.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(!items.isFinishing());
		// 自我考核：只列出自己
		Intent self = new Intent().setClassName("com.drasania.mpl.medu", MP_UserPerformanceActivity.class.getName())
				.putExtra("title", "自我考核").putExtra("menuextra", "{\"selfaudit\":\"1\"}").putExtra("selfaudit", "1");
		// Opens the user list directly with the self-audit extras, not through a menu tap. The
		// list must then hold only the logged-in user.
		MP_UserPerformanceActivity me = AppDriver.open(MP_UserPerformanceActivity.class, self);
		final ListView list = (ListView) me.findViewById(R.id.user_listview);
		AppDriver.idleUntil(() -> list.getCount() > 0);
		assertEquals("张三,", names(list));
	}
}
