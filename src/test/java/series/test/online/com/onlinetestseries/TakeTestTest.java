/*
 * Takes tests end to end on the server's seeded tests: the instructions screen, the test screen
 * with its timer, answers, saves and submit, the survey and the score. startFreeTest opens the
 * Sample Mocks tile, taps a test's take button, checks the start button's label and starts,
 * leaving the test screen on top; openTile, tapRow, rowText, test and attempts come from
 * TestSeriesTest. Several tests edit a test's record, such as its duration, start time or auto
 * submit, before starting it, and then check the attempts the server stored, with status resume
 * after a save and complete after a submit.
 */
package series.test.online.com.onlinetestseries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

import quizserver.Users;

/** Instructions and start or resume, taking and submitting a test, the score. */
public class TakeTestTest extends TestSeriesTest {

    private String text(String idName) {
        // Unlike the store helper this keeps the text untrimmed, so timer and question texts are
        // compared exactly.
        return ((TextView) screen.findById(idName)).getText().toString();
    }

    private void startFreeTest(String userId, String testName, String button) {
        openTile(userId, "Sample Mocks & Past Papers");
        tapRow(testName, "tv_take_test");
        assertTrue(screen.currentFragment() instanceof TestInstructionsFragment);
        // The label tells which start the test gets, such as Start Test for a fresh attempt, and
        // is checked before the tap.
        assertEquals(button, text("startTestTextView"));
        screen.tap("startTestButtonLayout");
        assertTrue(screen.currentFragment() instanceof TestMainFragment);
    }

    /** The survey of the test counts as answered, so the score shows right after the submit. */
    private void surveyAnswered(String userId, String testId) {
        // The table is created on first use, since the seed data may lack it.
        if (!server().db.has("survey_responses")) {
            server().db.add("survey_responses", new com.google.gson.JsonArray());
        }
        // JsonParser parses leniently, so the single-quoted values and bare keys are accepted; the
        // response itself is an empty object.
        server().db.getAsJsonArray("survey_responses").add(JsonParser.parseString(
                "{user_id:'" + userId + "',content_id:'" + testId + "',package_id:'P100',response:{}}"));
    }

    @Test
    public void instructionsStartTheTestAtItsFirstQuestion() {
        startFreeTest("1001", "Physics Sample Mock 1", "Start Test");
        assertEquals("Question 1 of 3", text("tv_test_main_question_number"));
        // A fresh start shows question 1 of 3 and the test's full 30 minutes on the timer.
        assertEquals("00:30:00", text("tv_test_main_timer"));
        assertTrue(text("tv_test_main_question").startsWith("A car starts from rest"));
        assertNotNull(screen.findByText("10 m/s"));
    }

    @Test
    public void turningThePhoneKeepsTheTestAtItsQuestionWithItsAnswers() {
        startFreeTest("1001", "Physics Sample Mock 1", "Start Test");
        screen.tap("10 m/s");
        screen.tap("btn_test_main_next");
        // After the rotation the test stays at question 2, and going back shows the first answer
        // still chosen.
        turn();
        assertEquals("Question 2 of 3", text("tv_test_main_question_number"));
        screen.tap("btn_test_main_previous");
        // The chosen state is held by the option's parent view, not by its text view.
        assertTrue(((android.view.View) screen.findByText("10 m/s").getParent()).isSelected());
    }

    @Test
    public void resumeReopensTheSavedQuestionWithItsAnswersAndTimeLeft() {
        startFreeTest("1001", "JEE Main 2026 Past Paper (Shift 1)", "Start Test");
        // The seeded resume attempt opens at its saved question 2 of 2 with 00:27:45 left instead
        // of the full time, and keeps its earlier answer.
        assertEquals("Question 2 of 2", text("tv_test_main_question_number"));
        assertEquals("00:27:45", text("tv_test_main_timer"));
        screen.tap("btn_test_main_previous");
        assertTrue(((android.view.View) screen.findByText("10 m/s").getParent()).isSelected());
    }

    @Test
    public void aLanguageMustBeChosenAndTheQuestionsShowInIt() {
        // Storing the application number for P300 up front keeps the roll number form away, so the
        // take button leads straight to the instructions.
        Users.byId(server(), "3101").add("exam_details", JsonParser.parseString("{P300:{neet_application_no:'270123456789'}}"));
        openTile("3101", "My Package(s)");
        tapRow("NEET Biology Test 1", "tv_take_test");
        screen.tap("startTestButtonLayout");
        // Starting without a language is refused with a toast and the instructions stay on top.
        assertEquals("Choose your default language", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.currentFragment() instanceof TestInstructionsFragment);
        screen.pick("language_spinner", "Hindi");
        screen.tap("startTestButtonLayout");
        assertEquals("कोशिका का ऊर्जा घर (पावरहाउस) है:", text("tv_test_main_question"));
    }

    @Test
    public void openOnlineTestCountsDownThenStartsByItself() {
        DateTimeFormatter format = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        // The test opens 30 seconds from now and stays valid for an hour, both written in the
        // server's date format.
        test("T106").addProperty("starts_at", LocalDateTime.now().plusSeconds(30).format(format));
        test("T106").addProperty("valid_till", LocalDateTime.now().plusHours(1).format(format));
        openTile("1001", "Sample Mocks & Past Papers");
        tapRow("All India Open Online Test - JEE Main", "tv_take_test");
        assertFalse(screen.findById("startTestButtonLayout").isEnabled());
        // Under a minute before the start, the button is disabled and shows the countdown, so its
        // text begins with 00:00:.
        assertTrue(text("startTestTextView").startsWith("00:00:"));
        // After 31 seconds the start time has passed and the test opens by itself with no tap.
        screen.waitFor(31);
        assertTrue(screen.currentFragment() instanceof TestMainFragment);
    }

    @Test
    public void secondAttemptTakesTheQuizOfTheTest() {
        openTile("1001", "Sample Mocks & Past Papers");
        // This test already has a completed attempt, so starting again takes the quiz of the test,
        // stored in the server's quizzes table.
        tapRow("Chemistry Past Paper 2025", "tv_take_test");
        screen.tap("startTestButtonLayout");
        assertEquals("Question 1 of 1", text("tv_test_main_question_number"));
        screen.tap("Neon");
        screen.tap("Argon");
        screen.tap("btn_test_main_submit");
        screen.tap("OK");
        // The score shows a maximum of 4 and no incorrect marks, and the first quiz record turns
        // complete.
        assertEquals("4", text("tv_max_marks_gauge"));
        assertEquals("0", text("tv_incorrect_marks"));
        assertEquals("complete", server().db.getAsJsonArray("quizzes").get(0).getAsJsonObject().get("status").getAsString());
    }

    @Test
    public void answersAreSavedAndSubmittedWithTheSurvey() {
        startFreeTest("1001", "Physics Sample Mock 1", "Start Test");
        screen.tap("10 m/s");
        screen.tap("btn_test_main_next");
        screen.tap("3 J");
        screen.tap("btn_test_main_mark_review");
        screen.type("et_test_main_answer", "45");
        screen.tap("btn_test_main_save");
        assertEquals("Your test has been saved", ShadowToast.getTextOfLatestToast());
        JsonObject attempt = attempts("1001", "T100").get(0);
        assertEquals("resume", attempt.get("status").getAsString());
        JsonObject answers = attempt.getAsJsonObject("answers");
        // Q1 stores the option number 2 for 10 m/s, Q2 stores flag 1 because it was marked for
        // review, and Q3 stores the typed value.
        assertEquals("2", answers.getAsJsonObject("Q1").get("answer").getAsString());
        assertEquals("1", answers.getAsJsonObject("Q2").get("flag").getAsString());
        assertEquals("45", answers.getAsJsonObject("Q3").get("answer").getAsString());

        screen.tap("btn_test_main_submit");
        // The summary counts Q1 and Q3 as answered and Q2 as marked for review, with nothing left
        // unvisited.
        assertNotNull(screen.findByText("Answered: 2\nMarked for review: 1\nNot answered: 0\nNot visited: 0\n\nDo you want to submit the test?"));
        screen.tap("OK");
        screen.tap("btn_test_main_survey_submit");
        // The survey cannot be sent until each of its questions has an answer.
        assertEquals("Please answer every question of the survey", text("tv_test_main_survey_error"));
        screen.tap("Moderate");
        screen.tap("Yes");
        screen.tap("btn_test_main_survey_submit");
        assertTrue(screen.currentFragment() instanceof ScoredMarksFragment);
        assertEquals("complete", attempts("1001", "T100").get(0).get("status").getAsString());
        // Submitting completes the saved attempt instead of adding one: the user still has a
        // single record for T100.
        assertEquals(1, attempts("1001", "T100").size());
        assertEquals("Moderate", server().db.getAsJsonArray("survey_responses").get(0).getAsJsonObject()
                .getAsJsonObject("response").get("S1").getAsString());
    }

    @Test
    public void scoreComesFromTheAnswersAndTheTestShowsCompleteAfterwards() {
        // With the survey already answered, submitting goes straight to the score with no survey
        // step.
        surveyAnswered("1001", "T100");
        startFreeTest("1001", "Physics Sample Mock 1", "Start Test");
        screen.tap("10 m/s");
        screen.tap("btn_test_main_next");
        screen.tap("3 J");
        screen.tap("btn_test_main_next");
        screen.type("et_test_main_answer", "45.0");
        screen.tap("btn_test_main_submit");
        screen.tap("OK");
        assertTrue(screen.currentFragment() instanceof ScoredMarksFragment);
        // Three questions give a maximum of 12; two correct and one incorrect answer make 7, which
        // the pie chart's centre text carries too.
        assertEquals("You scored 7 out of 12: 2 correct, 1 incorrect, 0 unattempted.", text("tv_heading_msg"));
        assertEquals("12", text("tv_max_marks_gauge"));
        assertEquals("1", text("tv_incorrect_marks"));
        assertTrue(((com.github.mikephil.charting.charts.PieChart) screen.findById("pie_chart")).getCenterText().toString().contains("7"));

        screen.tap("Detailed Analysis");
        assertTrue(screen.currentFragment() instanceof TestAnalysisPagerFragment);
        screen.activity().onBackPressed();
        screen.settle(1500);
        assertTrue(screen.currentFragment() instanceof FreeTestPackageListingFragment);
        // Back on the list, the finished test offers Analysis and Physics Sample Mock 2, locked
        // until then, now offers Attempt.
        assertEquals("Analysis", rowText("Physics Sample Mock 1", "tv_analysis"));
        assertEquals("Attempt", rowText("Physics Sample Mock 2", "tv_take_test"));
    }

    @Test
    public void attemptIsSavedEveryAutoSaveIntervalUnderOneSaveId() {
        startFreeTest("1001", "Physics Sample Mock 1", "Start Test");
        screen.tap("10 m/s");
        // 61 seconds passes one auto-save interval, which stores the attempt with status resume
        // and the chosen answer.
        screen.waitFor(61);
        List<JsonObject> saved = attempts("1001", "T100");
        assertEquals(1, saved.size());
        assertEquals("resume", saved.get(0).get("status").getAsString());
        assertEquals("2", saved.get(0).getAsJsonObject("answers").getAsJsonObject("Q1").get("answer").getAsString());
        screen.waitFor(60);
        // The second interval updates the same record under its save id instead of adding a new
        // one.
        assertEquals(1, attempts("1001", "T100").size());
        // This reads the object fetched before the second wait, so it passes only if that stored
        // record is changed in place; 121 seconds have passed by then.
        assertTrue(saved.get(0).get("time_taken").getAsInt() >= 120);
    }

    @Test
    public void timeUpSubmitsTheTestUnlessAutoSubmitIsDisabled() {
        surveyAnswered("1001", "T100");
        // A 5 second test and a 6 second wait let the time run out.
        test("T100").addProperty("duration_sec", 5);
        startFreeTest("1001", "Physics Sample Mock 1", "Start Test");
        screen.waitFor(6);
        assertTrue(screen.currentFragment() instanceof ScoredMarksFragment);
        assertEquals("complete", attempts("1001", "T100").get(0).get("status").getAsString());

        test("T100").addProperty("disable_auto_submit", true);
        // The second run uses user 1002, whose attempts start empty; with auto submit disabled,
        // time up only asks for a submit and stores nothing.
        startFreeTest("1002", "Physics Sample Mock 1", "Start Test");
        screen.waitFor(6);
        assertNotNull(screen.findByText("Your time is over. Please submit your test."));
        assertTrue(screen.currentFragment() instanceof TestMainFragment);
        assertTrue(attempts("1002", "T100").isEmpty());
    }
}
