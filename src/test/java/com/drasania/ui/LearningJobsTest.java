/*
 * Drives the learning screens under Robolectric, with the accounts and courses that app.server
 * provides. Most tests log in, open "My training" and tap a courseware tile on a course card. Then
 * they play the courseware: it is downloaded, opens in the PDF view, and its result is handed back
 * when the PDF closes. What follows, a quiz, a reflection or a dialog, is checked on the screens
 * and in the local SQLite tables. Uploads are checked per user by filtering app.server's rows on
 * "uid". Every test registers 4 MB of free external storage in setUp, because downloads check free
 * space. The downloadsNeedSpace test shrinks that to zero and then restores it.
 */
package com.drasania.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import com.drasania.AppDriver;
import com.drasania.common.BaseApplication;
import com.drasania.db.MPLearning_SQLiteService;
import com.drasania.db.MyCollections_SQLiteService;
import com.drasania.http.request.RequestCommand;
import com.drasania.model.CoursewareInfo;
import com.drasania.mplcore.R;
import com.drasania.utils.OpenFileUtils;
import com.joanzapata.pdfview.PDFView;

/** Learning: my and past training, courseware study, PDF, quizzes of every question type, feedback, favourites, reflections, offline download. */
@RunWith(RobolectricTestRunner.class)
public class LearningJobsTest {
	private AppDriver app;

	@Before
	public void setUp() throws Exception {
		// Each test gets a new AppDriver, and tearDown stops it again.
		app = new AppDriver();
		// 设备上有空闲的存储空间(4 MB)
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1024, 1024, 1024);
	}

	@After
	public void tearDown() throws Exception {
		app.stop();
	}

	/** The main menu's "My training" with the courses downloaded. */
	private MPL_MyTrainingActivity myTraining() throws Exception {
		// The list only gets an adapter once the courses have loaded, so callers can read rows as
		// soon as this returns.
		MPL_MainMenuActivity menu = app.login("zhangsan", "123456");
		final MPL_MyTrainingActivity training = AppDriver.tap(menu, "com.drasania.mpl.MyTraining", MPL_MyTrainingActivity.class);
		final ListView list = (ListView) training.findViewById(R.id.mytraininglist);
		AppDriver.idleUntil(() -> list.getAdapter() != null);
		return training;
	}

	/** Opens the first courseware of "My training" and plays it: the file downloads and opens in the PDF view. */
	private MP_MyPDFViewActivity playFirstCourseware(MPL_CoursewareActivity[] cw) throws Exception {
		MPL_MyTrainingActivity training = myTraining();
		// Tile 0 of card 0 is the first courseware of the first course.
		tile((ListView) training.findViewById(R.id.mytraininglist), 0, 0).performClick();
		// cw[0] passes the courseware screen back to the caller, who needs it after the PDF
		// closes; the return value is the PDF view.
		cw[0] = AppDriver.next(training, MPL_CoursewareActivity.class);
		cw[0].findViewById(R.id.play_lnl).performClick();
		return AppDriver.next(cw[0], MP_MyPDFViewActivity.class);
	}

	/** Leaves the PDF view with its back button and hands its result to the courseware screen. */
	private static void closePdf(MPL_CoursewareActivity cw, MP_MyPDFViewActivity pdf) {
		pdf.findViewById(R.id.back_btn).performClick();
		assertTrue(pdf.isFinishing());
		// The PDF view's own intent and result go back to the courseware screen, which is what
		// raises the quiz or reflection dialog.
		shadowOf(cw).receiveResult(pdf.getIntent(), shadowOf(pdf).getResultCode(), shadowOf(pdf).getResultIntent());
	}

	/** Presses a dialog's button; the dialog hands the click on through the main looper. */
	private static void press(AlertDialog dialog, int which) {
		// A button click only posts the dialog's listener to the main looper. Idling runs it
		// before the test goes on.
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The text of the latest toast (MyToast shows it in a view of its own). */
	private static String toast() {
		// Reads the text from the toast's own view, which must be a TextView. Gives null when no
		// toast has been shown.
		return ShadowToast.getLatestToast() == null ? null : ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
	}

	private static TextView dialogText(int id) {
		return (TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(id);
	}

	/** The latest dialog, once it holds a view with this id. */
	private static AlertDialog dialogWith(int id) throws Exception {
		return dialogWith(id, null);
	}

	/** The latest dialog other than the one before, once it holds a view with this id. */
	private static AlertDialog dialogWith(final int id, final AlertDialog before) throws Exception {
		// Dialogs appear after background work, so this waits for one that holds the id. Passing
		// before skips the previous result dialog, which stays the latest until the new one
		// appears.
		AppDriver.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog() != before
				&& ShadowAlertDialog.getLatestAlertDialog().findViewById(id) != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Answers the courseware 101 quiz: the single choice, the multiple choices, then the picture questions and the written ones rightly, and finishes it. */
	private static void answerQuiz(final MPL_SurveyActivity quiz, int single, int... multi) throws Exception {
		// single is the id of the radio button checked on the first question, and multi lists the
		// checkbox ids ticked on the second. Single 2 with multi 1 and 3 scores 100; single 1 with
		// the same ticks scores 50.
		AppDriver.idleUntil(() -> quiz.findViewById(R.id.survey_single) != null);
		((RadioGroup) quiz.findViewById(R.id.survey_single)).check(single);
		// Each survey_nextsurvey click moves to the next question, so every answer must be set
		// before its click.
		quiz.findViewById(R.id.survey_nextsurvey).performClick();
		for (int option : multi) {
			((CheckBox) quiz.findViewById(R.id.multi_layout).findViewById(option)).setChecked(true);
		}
		quiz.findViewById(R.id.survey_nextsurvey).performClick();
		quiz.findViewById(R.id.survey_nextsurvey).performClick(); // 3 图片
		quiz.findViewById(R.id.single_option1).performClick(); // 4 单选图片 rev1.0
		quiz.findViewById(R.id.survey_nextsurvey).performClick();
		((ViewGroup) quiz.findViewById(R.id.options_lnl)).getChildAt(2).performClick(); // 4 单选图片
		quiz.findViewById(R.id.survey_nextsurvey).performClick();
		((EditText) quiz.findViewById(R.id.thought_value_txt)).setText("Move the phone to the front"); // 5 图片想法 rev1.0
		quiz.findViewById(R.id.survey_nextsurvey).performClick();
		quiz.findViewById(R.id.multi_option2).performClick(); // 6 多选图片 rev1.0
		quiz.findViewById(R.id.multi_option3).performClick();
		quiz.findViewById(R.id.survey_nextsurvey).performClick();
		// Options here are found by view ids 1 and 2, recorded in the upload as "6:1#2".
		quiz.findViewById(R.id.options_lnl).findViewById(1).performClick(); // 6 多选图片
		quiz.findViewById(R.id.options_lnl).findViewById(2).performClick();
		quiz.findViewById(R.id.survey_nextsurvey).performClick();
		quiz.findViewById(R.id.survey_nextsurvey).performClick(); // 7 图片评分
		((EditText) quiz.findViewById(R.id.tv_content)).setText("Hello, what brings you in?"); // 8 想法
		quiz.findViewById(R.id.survey_nextsurvey).performClick();
	}

	/** Writes the answer of the reflection question shown and goes on. */
	private static void reflect(final MPL_ApplyActivity apply, String answer) throws Exception {
		// A question's text field only exists once the question is shown, so this waits before
		// typing. Pressing next with an empty answer is refused, as the tests at the end show.
		AppDriver.idleUntil(() -> apply.findViewById(R.id.thought_value_txt) != null);
		((EditText) apply.findViewById(R.id.thought_value_txt)).setText(answer);
		apply.findViewById(R.id.survey_nextsurvey).performClick();
	}

	/** Opens the courseware screen of "My training"'s first courseware on one of its tabs. */
	private MPL_CoursewareActivity firstCourseware(int tab) throws Exception {
		MPL_MyTrainingActivity training = myTraining();
		tile((ListView) training.findViewById(R.id.mytraininglist), 0, 0).performClick();
		MPL_CoursewareActivity cw = AppDriver.next(training, MPL_CoursewareActivity.class);
		cw.findViewById(tab).performClick();
		return cw;
	}

	/** The server's uploads of a command by a user. */
	private List<JSONObject> uploads(int cmd, String uid) throws Exception {
		// Keeps only one user's rows, so uploads made by other logins to the same server don't
		// count.
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject row : app.server.getUploads(cmd)) {
			if (uid.equals(row.getString("uid"))) {
				rows.add(row);
			}
		}
		return rows;
	}

	/** The courseware tile at index of the course card at row. */
	private static View tile(ListView list, int row, int index) {
		// Each course card holds its coursewares as children of cwlist; index picks one of them.
		View card = list.getAdapter().getView(row, null, list);
		return ((LinearLayout) card.findViewById(R.id.cwlist)).getChildAt(index);
	}

	private static String text(android.app.Activity screen, int id) {
		// Searches the whole window, so views outside the activity's content view are found too.
		return text(screen.getWindow().getDecorView(), id);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	@Test
	public void myTrainingShowsTheCurrentCourseWithOnlyItsFirstCoursewareOpen() throws Exception {
		MPL_MyTrainingActivity training = myTraining();
		ListView list = (ListView) training.findViewById(R.id.mytraininglist);
		assertEquals(1, list.getCount());
		View card = list.getAdapter().getView(0, null, list);
		assertEquals("Product basics", text(card, R.id.coursename));
		// "1 / 3": only the first of the course's three coursewares is open.
		assertEquals("1 / 3", text(card, R.id.cwcount));
		tile(list, 0, 1).performClick();
		// The locked second tile starts nothing.
		assertNull(shadowOf(training).getNextStartedActivity());
		tile(list, 0, 0).performClick();
		MPL_CoursewareActivity cw = AppDriver.next(training, MPL_CoursewareActivity.class);
		assertEquals("Opening a sale", text(cw, R.id.tabs_courseware_name));
	}

	@Test
	public void pastTrainingListsTheFinishedCourses() throws Exception {
		MPL_MainMenuActivity menu = app.login("zhangsan", "123456");
		MPL_HistoryTrainingActivity history = AppDriver.tap(menu, "com.drasania.mpl.HistoryTraining", MPL_HistoryTrainingActivity.class);
		final ListView list = (ListView) history.findViewById(R.id.historytraininglist);
		AppDriver.idleUntil(() -> list.getAdapter() != null);
		assertEquals(1, list.getCount());
		// The finished course from past training, and its courseware title on the next screen.
		assertEquals("Last year's launch", text(list.getAdapter().getView(0, null, list), R.id.coursename));
		tile(list, 0, 0).performClick();
		MPL_CoursewareActivity cw = AppDriver.next(history, MPL_CoursewareActivity.class);
		assertEquals("Launch recap", text(cw, R.id.tabs_courseware_name));
	}

	/** lisi's second courseware of "My training" (Store display: no quiz, a reflection journal). */
	private MPL_CoursewareActivity storeDisplay() throws Exception {
		// A second user, for whom tile 1 of the course card (Store display) can be opened.
		MPL_MainMenuActivity menu = app.login("lisi", "654321");
		MPL_MyTrainingActivity training = AppDriver.tap(menu, "com.drasania.mpl.MyTraining", MPL_MyTrainingActivity.class);
		final ListView list = (ListView) training.findViewById(R.id.mytraininglist);
		AppDriver.idleUntil(() -> list.getAdapter() != null);
		tile(list, 0, 1).performClick();
		return AppDriver.next(training, MPL_CoursewareActivity.class);
	}

	@Test
	public void studyingDownloadsTheFileOpensItAndSendsTheStudyTime() throws Exception {
		MPL_CoursewareActivity cw = storeDisplay();
		cw.findViewById(R.id.play_lnl).performClick();
		MP_MyPDFViewActivity pdf = AppDriver.next(cw, MP_MyPDFViewActivity.class);
		// The PDF view shows the page counter "1 / 2".
		assertEquals("1 / 2", text(pdf, R.id.pagenum_txt));
		// The arguments are courseware, session and course ids, the same three that appendcolum
		// writes as "501#11#102".
		CoursewareInfo info = MPLearning_SQLiteService.getCoursewareById(102, 501, 11);
		// The downloaded file is named by the hashCode of the courseware's path inside
		// DOWNLOAD_FILE_PATH, and must not be empty.
		assertTrue(new File(BaseApplication.DOWNLOAD_FILE_PATH + info.getPath().hashCode()).length() > 0);
		closePdf(cw, pdf);
		// The reflection dialog appearing marks the end of the study; stage and uploads are
		// checked only after it.
		dialogWith(R.id.testmsg);
		// Stage 3 after studying a courseware that has no quiz, the same stage a passed quiz gives
		// in the pass-mark test.
		assertEquals(3, MPLearning_SQLiteService.getCoursewareById(102, 501, 11).getStage());
		// With no quiz, a result is still uploaded, with questionaireId -99.
		assertEquals(-99, uploads(RequestCommand.MPL_UPLOAD_QUESTIONAIRE_ERSULT, "10002").get(0).getInt("questionaireId"));
		// 学习时间(类型 1)，无测验的课件学完即完成(类型 2)
		List<JSONObject> logs = uploads(RequestCommand.MPL_UPLOAD_ACTIONDETAILS, "10002");
		assertEquals(2, logs.size());
		assertEquals("1 501#11#102", logs.get(0).getInt("actiontype") + " " + logs.get(0).getString("appendcolum"));
		assertEquals("2 501#11#102", logs.get(1).getInt("actiontype") + " " + logs.get(1).getString("appendcolum"));
		// The study-time log carries start, end and rowversion.
		assertFalse(logs.get(0).isNull("starttime") || logs.get(0).isNull("endtime") || logs.get(0).isNull("rowversion"));
	}

	@Test
	public void thePdfReopensAtThePageLeft() throws Exception {
		MPL_CoursewareActivity[] cw = new MPL_CoursewareActivity[1];
		MP_MyPDFViewActivity pdf = playFirstCourseware(cw);
		((PDFView) pdf.findViewById(R.id.pdfView)).jumpTo(2);
		closePdf(cw[0], pdf);
		// The negative button declines the quiz offer, leaving the courseware screen free to play
		// the file again.
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
		cw[0].findViewById(R.id.play_lnl).performClick();
		pdf = AppDriver.next(cw[0], MP_MyPDFViewActivity.class);
		assertEquals("2 / 3", text(pdf, R.id.pagenum_txt));
		assertEquals(1, ((PDFView) pdf.findViewById(R.id.pdfView)).getCurrentPage());
	}

	@Test
	public void aPassedQuizIsScoredAndSentToTheServer() throws Exception {
		MPL_CoursewareActivity[] cw = new MPL_CoursewareActivity[1];
		MP_MyPDFViewActivity pdf = playFirstCourseware(cw);
		closePdf(cw[0], pdf);
		// Closing the PDF of a courseware with a quiz offers the quiz in the testmsg dialog; the
		// positive button starts it.
		assertEquals(cw[0].getString(R.string.msg_if_gointo_courseware_test), dialogText(R.id.testmsg).getText().toString());
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		MPL_SurveyActivity quiz = AppDriver.next(cw[0], MPL_SurveyActivity.class);
		answerQuiz(quiz, 2, 1, 3);
		AlertDialog result = dialogWith(R.id.score);
		assertEquals("得分： 100/100", ((TextView) result.findViewById(R.id.score)).getText().toString());
		assertEquals(quiz.getString(R.string.survey_result_pass), ((TextView) result.findViewById(R.id.survey_result_title)).getText().toString());
		List<JSONObject> sent = uploads(RequestCommand.MPL_UPLOAD_QUESTIONAIRE_ERSULT, "10001");
		assertEquals(1, sent.size());
		assertEquals(101, sent.get(0).getInt("coursewareid"));
		// The score is sent as the text "100.0", not as a number.
		assertEquals("100.0", sent.get(0).getString("score"));
		// 每道题(类型 1-8)的回答
		JSONArray content = new JSONArray(sent.get(0).getString("content"));
		StringBuilder answers = new StringBuilder();
		for (int i = 0; i < content.length(); i++) {
			// Element i holds its question under the key i + 1. TYPE comes from QUESTION, and the
			// answer is FINISHANSWER or TEXT, whichever the question type has.
			JSONObject q = content.getJSONObject(i).getJSONObject(String.valueOf(i + 1));
			answers.append(q.getJSONObject("QUESTION").getString("TYPE")).append(":").append(q.optString("FINISHANSWER")).append(q.optString("TEXT")).append(" ");
		}
		// The picture question (3) and the rating question (7) send empty answers, hence "3: " and
		// "7: ".
		assertEquals("1:2 2:1#3 3: 4:1 4:3 5:Move the phone to the front 6:2#3 6:1#2 7: 8:Hello, what brings you in? ", answers.toString());
		// 学习时间(类型 1)和测验时间(类型 2)
		List<JSONObject> logs = uploads(RequestCommand.MPL_UPLOAD_ACTIONDETAILS, "10001");
		assertEquals(2, logs.size());
		assertEquals("1 501#11#101", logs.get(0).getInt("actiontype") + " " + logs.get(0).getString("appendcolum"));
		assertEquals("2 501#11#101", logs.get(1).getInt("actiontype") + " " + logs.get(1).getString("appendcolum"));
	}

	@Test
	public void pastQuizAttemptsAreListedAndOpenReadOnly() throws Exception {
		MPL_CoursewareActivity cw = firstCourseware(R.id.tab_historytest);
		final ListView attempts = (ListView) cw.findViewById(R.id.questionResultListView);
		// The attempts load after the tab is opened, so the test waits for the first row.
		AppDriver.idleUntil(() -> attempts.getCount() > 0);
		assertEquals(1, attempts.getCount());
		View row = attempts.getAdapter().getView(0, null, attempts);
		// The attempt's score of 50 and its unit, as the row shows them.
		assertEquals("50  分", text(row, R.id.qrScores));
		attempts.performItemClick(row, 0, 0);
		final MPL_SurveyActivity attempt = AppDriver.next(cw, MPL_SurveyActivity.class);
		AppDriver.idleUntil(() -> attempt.findViewById(R.id.survey_single) != null);
		RadioButton first = (RadioButton) attempt.findViewById(R.id.survey_single).findViewById(1);
		assertTrue(first.isChecked());
		// A past attempt opens with its saved answer checked, and its options can't be clicked.
		assertFalse(first.isClickable());
	}

	@Test
	public void feedbackIsPostedAndListedWithEveryonesComments() throws Exception {
		MPL_CoursewareActivity cw = firstCourseware(R.id.tab_feedback);
		final ListView comments = (ListView) cw.findViewById(R.id.feedbackListView);
		AppDriver.idleUntil(() -> comments.getCount() > 0);
		// Before posting, the list holds a comment by another user.
		assertEquals("李四", text(comments.getAdapter().getView(0, null, comments), R.id.feedbackUser));
		((EditText) cw.findViewById(R.id.feedbackText)).setText("Please add a video");
		cw.findViewById(R.id.feedbackUploadBnt).performClick();
		// After the post the list reloads with two comments, and the new one appears first.
		AppDriver.idleUntil(() -> comments.getCount() == 2);
		View first = comments.getAdapter().getView(0, null, comments);
		assertEquals("Please add a video", text(first, R.id.feedbackContent));
		assertEquals("张三", text(first, R.id.feedbackUser));
		assertEquals("Please add a video", uploads(RequestCommand.MPL_UPLOAD_COURSEWARE_FEEDBACK, "10001").get(0).getString("content"));
	}

	@Test
	public void theStarBookmarksTheCourseware() throws Exception {
		MPL_CoursewareActivity cw = firstCourseware(R.id.tab_coursewareinfo);
		// The star shows on the courseware info tab and toggles the bookmark in the local
		// favourites table.
		CheckBox star = (CheckBox) cw.findViewById(R.id.titleCollectButton);
		assertEquals(View.VISIBLE, star.getVisibility());
		star.performClick();
		assertEquals(cw.getString(R.string.msg_collected), toast());
		assertTrue(MyCollections_SQLiteService.selectCwByIds(501, 11, 101).getId() > 0);
		star.performClick();
		assertEquals(cw.getString(R.string.msg_cancel_collected), toast());
		CoursewareInfo gone = MyCollections_SQLiteService.selectCwByIds(501, 11, 101);
		// After the second click, the lookup gives either no row or one with an id of 0 or less.
		assertTrue(gone == null || gone.getId() <= 0);
	}

	@Test
	public void afterStudyingAReflectionIsWrittenAndSent() throws Exception {
		MPL_CoursewareActivity cw = storeDisplay();
		cw.findViewById(R.id.play_lnl).performClick();
		closePdf(cw, AppDriver.next(cw, MP_MyPDFViewActivity.class));
		AlertDialog ask = dialogWith(R.id.testmsg);
		// The dialog after a courseware with a reflection journal asks for the reflection instead
		// of a quiz.
		assertEquals(cw.getString(R.string.let_is_reflect_msg), ((TextView) ask.findViewById(R.id.testmsg)).getText().toString());
		press(ask, AlertDialog.BUTTON_POSITIVE);
		MPL_ApplyActivity apply = AppDriver.next(cw, MPL_ApplyActivity.class);
		reflect(apply, "Move the new phone to the window");
		reflect(apply, "My manager");
		// The msg_txt dialog appears once the answers have been sent; both answers travel in one
		// content upload.
		dialogWith(R.id.msg_txt);
		List<JSONObject> sent = uploads(RequestCommand.MPL_UPLOAD_DOIT_CONTENT, "10002");
		assertEquals(1, sent.size());
		assertEquals(102, sent.get(0).getInt("coursewareid"));
		assertTrue(sent.get(0).getString("content").contains("Move the new phone to the window"));
		assertTrue(sent.get(0).getString("content").contains("My manager"));
	}

	/** The reflections of the main menu's "Reflections", once listed. */
	private MP_ThoughtsListActivity reflections() throws Exception {
		MPL_MainMenuActivity menu = app.login("zhangsan", "123456");
		MP_ThoughtsListActivity thoughts = AppDriver.tap(menu, "com.drasania.learning.note", MP_ThoughtsListActivity.class);
		final ListView children = (ListView) thoughts.findViewById(R.id.children_listview);
		// Waits for the child rows as well, because the groups alone are not enough to open a
		// reflection.
		AppDriver.idleUntil(() -> children.getAdapter() != null && children.getCount() > 0);
		return thoughts;
	}

	@Test
	public void reflectionsAreListedByCourse() throws Exception {
		MP_ThoughtsListActivity thoughts = reflections();
		ListView groups = (ListView) thoughts.findViewById(R.id.group_listview);
		ListView children = (ListView) thoughts.findViewById(R.id.children_listview);
		assertEquals(1, groups.getCount());
		assertEquals("Last year's launch", text(groups.getAdapter().getView(0, null, groups), R.id.item_name));
		assertEquals(1, children.getCount());
		assertEquals("Launch recap", text(children.getAdapter().getView(0, null, children), R.id.item_name));
	}

	@Test
	public void aReflectionIsEditedAndTheListShowsTheNewAnswer() throws Exception {
		MP_ThoughtsListActivity thoughts = reflections();
		ListView children = (ListView) thoughts.findViewById(R.id.children_listview);
		children.performItemClick(children.getAdapter().getView(0, null, children), 0, 0);
		final MP_EditableThoughtsInfoListActivity answers = AppDriver.next(thoughts, MP_EditableThoughtsInfoListActivity.class);
		final ListView list = (ListView) answers.findViewById(R.id.thoughts_listview);
		AppDriver.idleUntil(() -> list.getAdapter() != null);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("What worked best at the launch?", text(row, R.id.question_txt));
		assertEquals("The demo table at the door", text(row, R.id.answer_txt));
		list.performItemClick(row, 0, 0);
		final MPL_ApplyActivity apply = AppDriver.next(answers, MPL_ApplyActivity.class);
		AppDriver.idleUntil(() -> apply.findViewById(R.id.thought_value_txt) != null);
		// The editor opens with the saved answer in its field.
		assertEquals("The demo table at the door", text(apply, R.id.thought_value_txt));
		reflect(apply, "Free coffee for every visitor");
		AppDriver.idleUntil(() -> apply.isFinishing());
		// The result is handed back with no data; the list below gets the new answer from its own
		// reload.
		shadowOf(answers).receiveResult(apply.getIntent(), shadowOf(apply).getResultCode(), null);
		// Waits for the row to show the edited answer.
		AppDriver.idleUntil(() -> "Free coffee for every visitor".equals(text(list.getAdapter().getView(0, null, list), R.id.answer_txt)));
		assertEquals("Free coffee for every visitor", text(list.getAdapter().getView(0, null, list), R.id.answer_txt));
	}

	@Test
	public void aCourseIsDownloadedForOfflineStudy() throws Exception {
		MPL_MyTrainingActivity training = myTraining();
		training.findViewById(R.id.titleRightButton).performClick();
		MPL_OfflineDownloadActivity offline = AppDriver.next(training, MPL_OfflineDownloadActivity.class);
		final ListView courses = (ListView) offline.findViewById(R.id.courseListview);
		AppDriver.idleUntil(() -> courses.getAdapter() != null);
		assertEquals(1, courses.getCount());
		View row = courses.getAdapter().getView(0, null, courses);
		assertEquals("Product basics", text(row, R.id.coursename));
		// Tapping the row's progress bar starts the download of the whole course.
		row.findViewById(R.id.progressBar2).performClick();
		final String complete = offline.getString(R.string.complete);
		AppDriver.idleUntil(() -> complete.equals(text(courses.getAdapter().getView(0, null, courses), R.id.statue)));
		assertEquals(complete, text(courses.getAdapter().getView(0, null, courses), R.id.statue));
		for (int id = 101; id <= 103; id++) {
			CoursewareInfo info = MPLearning_SQLiteService.getCoursewareById(id, 501, 11);
			File file = new File(BaseApplication.DOWNLOAD_FILE_PATH + info.getPath().hashCode());
			// Each of the three coursewares (101 to 103) must be stored in full: the file length
			// equals the fileSize from the database.
			assertEquals(Integer.parseInt(info.getFileSize()), file.length());
		}
	}

	// a courseware already on the device counts once, however often the screen is opened
	@Test
	public void reopeningOfflineDownloadCountsAStudiedCoursewareOnce() throws Exception {
		MPL_MyTrainingActivity training = myTraining();
		tile((ListView) training.findViewById(R.id.mytraininglist), 0, 0).performClick();
		MPL_CoursewareActivity cw = AppDriver.next(training, MPL_CoursewareActivity.class);
		cw.findViewById(R.id.play_lnl).performClick();
		closePdf(cw, AppDriver.next(cw, MP_MyPDFViewActivity.class));
		for (int open = 1; open <= 2; open++) {
			training.findViewById(R.id.titleRightButton).performClick();
			MPL_OfflineDownloadActivity offline = AppDriver.next(training, MPL_OfflineDownloadActivity.class);
			final ListView courses = (ListView) offline.findViewById(R.id.courseListview);
			AppDriver.idleUntil(() -> courses.getAdapter() != null);
			View row = courses.getAdapter().getView(0, null, courses);
			assertEquals("Product basics", text(row, R.id.coursename));
			// One of the three coursewares is on the device after being played, so 1 * 100 / 3
			// gives 33. Opening the screen a second time must still show 33, not 66.
			assertEquals(33, ((ProgressBar) row.findViewById(R.id.progressBar2)).getProgress());
			offline.findViewById(R.id.titleLeftButton).performClick();
			assertTrue(offline.isFinishing());
		}
	}

	// rules: the quiz's pass mark (60 of 100) and the courseware stages it moves
	@Test
	public void aScoreBelowThePassMarkKeepsTheCoursewareOpenAndAPassUnlocksTheNext() throws Exception {
		MPL_MyTrainingActivity training = myTraining();
		ListView list = (ListView) training.findViewById(R.id.mytraininglist);
		tile(list, 0, 0).performClick();
		MPL_CoursewareActivity cw = AppDriver.next(training, MPL_CoursewareActivity.class);
		cw.findViewById(R.id.play_lnl).performClick();
		closePdf(cw, AppDriver.next(cw, MP_MyPDFViewActivity.class));
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		MPL_SurveyActivity quiz = AppDriver.next(cw, MPL_SurveyActivity.class);
		// Single choice 1 with multi 1 and 3 scores 50, below the pass mark of 60.
		answerQuiz(quiz, 1, 1, 3);
		AlertDialog failed = dialogWith(R.id.score);
		assertEquals("得分： 50/100", ((TextView) failed.findViewById(R.id.score)).getText().toString());
		assertEquals(quiz.getString(R.string.survey_result_fail), ((TextView) failed.findViewById(R.id.survey_result_title)).getText().toString());
		// A failed quiz leaves the courseware at stage 2, and the test button stays available for
		// another try.
		assertEquals(2, MPLearning_SQLiteService.getCoursewareById(101, 501, 11).getStage());
		press(failed, AlertDialog.BUTTON_POSITIVE);
		shadowOf(cw).receiveResult(quiz.getIntent(), shadowOf(quiz).getResultCode(), shadowOf(quiz).getResultIntent());
		cw.findViewById(R.id.cw_gototest_btn).performClick();
		quiz = AppDriver.next(cw, MPL_SurveyActivity.class);
		answerQuiz(quiz, 2, 1, 3);
		// failed is still the latest dialog until the new one appears; passing it keeps the wait
		// from returning the old 50 result.
		AlertDialog passed = dialogWith(R.id.score, failed);
		assertEquals("得分： 100/100", ((TextView) passed.findViewById(R.id.score)).getText().toString());
		assertEquals(3, MPLearning_SQLiteService.getCoursewareById(101, 501, 11).getStage());
		press(passed, AlertDialog.BUTTON_NEGATIVE);
		shadowOf(cw).receiveResult(quiz.getIntent(), shadowOf(quiz).getResultCode(), shadowOf(quiz).getResultIntent());
		// A pass makes the courseware screen finish with result code 202. Handing that to "My
		// training" moves the card to "2 / 3" and opens the next tile.
		assertEquals(202, shadowOf(cw).getResultCode());
		shadowOf(training).receiveResult(cw.getIntent(), 202, null);
		assertEquals("2 / 3", text(list.getAdapter().getView(0, null, list), R.id.cwcount));
		tile(list, 0, 1).performClick();
		assertEquals("Store display", text(AppDriver.next(training, MPL_CoursewareActivity.class), R.id.tabs_courseware_name));
		List<JSONObject> sent = uploads(RequestCommand.MPL_UPLOAD_QUESTIONAIRE_ERSULT, "10001");
		// Both attempts are uploaded, the failed one first, with "50.0".
		assertEquals(2, sent.size());
		assertEquals("50.0", sent.get(0).getString("score"));
	}

	// errors: without network the lists show what is stored
	@Test
	public void withoutNetworkTheListsShowWhatIsStored() throws Exception {
		MPL_MainMenuActivity menu = app.login("zhangsan", "123456");
		ConnectivityManager cm = (ConnectivityManager) menu.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the screens fall back to their msg view instead of loading
		// lists.
		shadowOf(cm).setActiveNetworkInfo(null);
		MPL_MyTrainingActivity training = AppDriver.tap(menu, "com.drasania.mpl.MyTraining", MPL_MyTrainingActivity.class);
		assertEquals(View.VISIBLE, training.findViewById(R.id.msg).getVisibility());
		assertEquals(View.GONE, training.findViewById(R.id.mytraininglist).getVisibility());
		MPL_HistoryTrainingActivity history = AppDriver.tap(menu, "com.drasania.mpl.HistoryTraining", MPL_HistoryTrainingActivity.class);
		assertEquals(history.getString(R.string.login_error_net), toast());
		assertEquals(View.VISIBLE, history.findViewById(R.id.msg).getVisibility());
		MP_ThoughtsListActivity thoughts = AppDriver.tap(menu, "com.drasania.learning.note", MP_ThoughtsListActivity.class);
		assertEquals(View.VISIBLE, thoughts.findViewById(R.id.msg).getVisibility());
	}

	// errors: a download needs free space; leaving a running download asks first
	@Test
	public void downloadsNeedSpaceAndLeavingOneAsksFirst() throws Exception {
		MPL_MyTrainingActivity training = myTraining();
		tile((ListView) training.findViewById(R.id.mytraininglist), 0, 0).performClick();
		MPL_CoursewareActivity cw = AppDriver.next(training, MPL_CoursewareActivity.class);
		// No free blocks: playing is refused with msg_not_enough_for_download.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1024, 0, 0);
		cw.findViewById(R.id.play_lnl).performClick();
		assertEquals(cw.getString(R.string.msg_not_enough_for_download), toast());
		// The sleep and idle let any delayed work run before the test checks that no screen was
		// started.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(cw).getNextStartedActivity());
		// Free space is restored so the offline download below can run.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1024, 1024, 1024);
		training.findViewById(R.id.titleRightButton).performClick();
		MPL_OfflineDownloadActivity offline = AppDriver.next(training, MPL_OfflineDownloadActivity.class);
		final ListView courses = (ListView) offline.findViewById(R.id.courseListview);
		AppDriver.idleUntil(() -> courses.getAdapter() != null);
		courses.getAdapter().getView(0, null, courses).findViewById(R.id.progressBar2).performClick();
		offline.findViewById(R.id.titleLeftButton).performClick();
		// Going back while a download is running asks for confirmation (msg_confirm_back), and the
		// screen stays open.
		assertFalse(offline.isFinishing());
		assertEquals(offline.getString(R.string.msg_confirm_back), dialogText(R.id.msg).getText().toString());
	}

	// errors: no page to show, no attempts, an empty comment
	@Test
	public void coursewareScreensWithNothingToShowOrAnEmptyComment() throws Exception {
		MPL_CoursewareActivity cw = storeDisplay();
		cw.findViewById(R.id.tab_historytest).performClick();
		final TextView none = (TextView) cw.findViewById(R.id.txt_msg2);
		AppDriver.idleUntil(() -> none.getVisibility() == View.VISIBLE);
		// This courseware has no past attempts, so the history tab shows no_testhistory.
		assertEquals(cw.getString(R.string.no_testhistory), none.getText().toString());
		cw.findViewById(R.id.tab_feedback).performClick();
		AppDriver.idleUntil(() -> cw.findViewById(R.id.txt_msg).getVisibility() == View.VISIBLE);
		cw.findViewById(R.id.feedbackUploadBnt).performClick();
		// An empty comment only plays an animation on the text field and sends nothing.
		assertNotNull(cw.findViewById(R.id.feedbackText).getAnimation());
		assertTrue(app.server.getUploads(RequestCommand.MPL_UPLOAD_COURSEWARE_FEEDBACK).isEmpty());
		// A PDF intent with an empty path gives the viewer nothing to show, so it finishes at
		// once.
		MP_MyPDFViewActivity pdf = AppDriver.open(MP_MyPDFViewActivity.class, OpenFileUtils.getPdfFileIntent("", "cw102.pdf")
				.putExtra("coursewarename", "Store display").putExtra("relativeKeyStr", "501#11#102"));
		assertTrue(pdf.isFinishing());
	}

	// errors: a quiz without questions, a reflection left empty
	@Test
	public void aQuizWithoutQuestionsAndAnEmptyReflectionAreRefused() throws Exception {
		MPL_MyTrainingActivity training = myTraining();
		// Courseware 103 has no quiz questions. Opening its quiz directly shows
		// msg_no_testquestion_content and disables the next button.
		Intent quizIntent = new Intent(training, MPL_SurveyActivity.class).putExtra("coursewareId", 103).putExtra("learningSessionId", 501)
				.putExtra("courseId", 11).putExtra("isHistory", false).putExtra("quiztype", "quiz");
		MPL_SurveyActivity quiz = AppDriver.open(MPL_SurveyActivity.class, quizIntent);
		AppDriver.idleUntil(() -> quiz.getString(R.string.msg_no_testquestion_content).equals(toast()));
		assertEquals(quiz.getString(R.string.msg_no_testquestion_content), toast());
		assertFalse(quiz.findViewById(R.id.survey_nextsurvey).isEnabled());
		Intent applyIntent = new Intent(training, MPL_ApplyActivity.class).putExtra("from", "MPL_CoursewareActivity").putExtra("coursewareId", 102)
				.putExtra("learningSessionId", 501).putExtra("courseId", 11).putExtra("iddoitModel", true);
		MPL_ApplyActivity apply = AppDriver.open(MPL_ApplyActivity.class, applyIntent);
		// An empty first answer is refused: the page stays at "1 / 2" and nothing is uploaded.
		reflect(apply, "");
		assertEquals(apply.getString(R.string.msg_question_must_input), toast());
		assertEquals("1 / 2", text(apply, R.id.pageNum));
		assertTrue(app.server.getUploads(RequestCommand.MPL_UPLOAD_DOIT_CONTENT).isEmpty());
	}

	// the last reflection question left empty
	@Test
	public void aReflectionWithItsLastAnswerEmptyIsRefused() throws Exception {
		MPL_CoursewareActivity cw = storeDisplay();
		cw.findViewById(R.id.play_lnl).performClick();
		closePdf(cw, AppDriver.next(cw, MP_MyPDFViewActivity.class));
		press(dialogWith(R.id.testmsg), AlertDialog.BUTTON_POSITIVE);
		MPL_ApplyActivity apply = AppDriver.next(cw, MPL_ApplyActivity.class);
		reflect(apply, "Move the new phone to the window");
		// The empty answer is on the last page, "2 / 2", where a filled one would send the
		// reflection.
		reflect(apply, "");
		assertEquals(apply.getString(R.string.msg_question_must_input), toast());
		assertEquals("2 / 2", text(apply, R.id.pageNum));
		// The sleep and idle let a pending upload run, so the empty upload list below proves the
		// reflection was never sent.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(app.server.getUploads(RequestCommand.MPL_UPLOAD_DOIT_CONTENT).isEmpty());
	}
}
