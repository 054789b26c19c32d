/*
 * Checks each part of a submitted test's analysis against figures the test server produces from
 * stored attempts and answers. The helpers open T101's analysis from the free-test list, read a
 * TextView by id name inside a row of a list, and fetch the incremental-analysis record of user
 * 1001's first T101 attempt. Most tests dismiss the opening pop-up with Later to reach the tabs;
 * others follow Start now into incremental analysis, or Attempt again into a second attempt.
 * Several tests seed an empty server array first so a newly created record can be read back at
 * index 0.
 */
package series.test.online.com.onlinetestseries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import series.test.online.com.onlinetestseries.utils.CommonUtils;

/**
 * A submitted test's analysis: score card, solutions, performance, leaderboard, incremental
 * analysis and its result, error reports. Riya (1001) scored 2 of
 * 8 in T101 (Q4 right, Q5 wrong) and 7 of 16 in T200; Sneha and Aditya took both tests too.
 */
public class AnalysisTest extends TestSeriesTest {

    /** The analysis of T101, opened from the free-test list's Analysis button. */
    private void openT101Analysis() {
        openTile("1001", "Sample Mocks & Past Papers");
        tapRow("Chemistry Past Paper 2025", "tv_analysis");
        assertTrue(screen.currentFragment() instanceof TestAnalysisPagerFragment);
    }

    private String text(View parent, String idName) {
        // The id is resolved by name at run time, so the row must contain a TextView with exactly
        // this id name.
        return ((TextView) parent.findViewById(parent.getResources().getIdentifier(idName, "id", parent.getContext().getPackageName())))
                .getText().toString();
    }

    private View child(String listId, int index) {
        // index counts the list's child views in order, so row 0 is the first row shown.
        return ((ViewGroup) screen.findById(listId)).getChildAt(index);
    }

    private JsonObject incremental() {
        // Index 0 is the first stored attempt of user 1001 at T101.
        return attempts("1001", "T101").get(0).getAsJsonObject("incremental");
    }

    /**
     * Q4 right gives 4 and Q5 wrong gives -2, so marks are 2, which is 25% of 8; rank 2/3 is
     * second of three takers. Choosing Later creates a quiz for the user holding only the wrong
     * question, Q5.
     */
    @Test
    public void scoreCardShowsMarksRankAndItsPopupCreatesTheSecondAttemptQuiz() {
        // Seeded so the quiz that Later creates is the first entry.
        server().db.add("quizzes", new JsonArray());
        openT101Analysis();
        assertEquals("2/3", ((TextView) screen.findById("rankNumberTextView")).getText().toString());
        View overall = child("scoreInfoLinearLayout", 1);
        assertEquals("Overall", text(overall, "sectionNameTextview"));
        assertEquals("2", text(overall, "toatlMarksValTextView"));
        assertEquals("25", text(overall, "perecntageValTextView"));
        assertEquals("-2", text(overall, "negativeMarksValTextView"));
        assertEquals("Incorrect 1", text(overall, "inCorrectAnswerTextView"));
        assertEquals("00:12:00", text(overall, "sectionTimeTakenTextView"));

        screen.tap("Later");
        JsonObject quiz = server().db.getAsJsonArray("quizzes").get(0).getAsJsonObject();
        assertEquals("1001", quiz.get("user_id").getAsString());
        assertEquals("[\"Q5\"]", quiz.get("questions").toString());
    }

    @Test
    public void sectionsPercentagesAndTiedRanksOfAnotherTest() throws Exception {
        launchLoggedIn("1001");
        JSONObject item = new JSONObject().put("test_status", "complete").put("test_name", "JEE Main Full Test 1").put("package_id", "P200");
        // A test_status of complete opens T200's analysis directly rather than the test.
        CommonUtils.moveToNextScreen(new TestPackageObjectItem(item, 0), "T200", screen.activity());
        screen.settle(1500);
        assertEquals("Physics", text(child("scoreInfoLinearLayout", 0), "sectionNameTextview"));
        assertEquals("37.5", text(child("scoreInfoLinearLayout", 0), "perecntageValTextView"));
        assertEquals("Unattempted 1", text(child("scoreInfoLinearLayout", 1), "unattemptedAnswerTextView"));
        // The third row expects 7/16 = 43.75, shown with one decimal as 43.8.
        assertEquals("43.8", text(child("scoreInfoLinearLayout", 2), "perecntageValTextView"));

        screen.tap("Later");
        screen.tap("Leaderboard");
        // The two users with 7 of 16 share rank 2 and are listed in this order.
        String[][] rows = {{"1", "Sneha Iyer", "11 / 16"}, {"2", "Riya Sharma", "7 / 16"}, {"2", "Aditya Rao", "7 / 16"}};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(rows[i][0], text(child("rv_topper_list", i), "tv_leader_rank"));
            assertEquals(rows[i][1], text(child("rv_topper_list", i), "tv_leader_name"));
            assertEquals(rows[i][2], text(child("rv_topper_list", i), "tv_leader_marks"));
        }
    }

    /**
     * Overview pages through both questions; the second is Q5, marked -2 of 4 and Incorrect.
     * Filtering on Correct (1) leaves one question, whose serial number stays 1.
     */
    @Test
    public void overviewShowsEachQuestionsResultAndFiltersThem() {
        openT101Analysis();
        screen.tap("Later");
        screen.tap("Overview");
        assertEquals("1 of 2", ((TextView) screen.findById("questionsNumberTextView")).getText().toString());
        screen.tap("nextImageview");
        assertEquals("2 of 2", ((TextView) screen.findById("questionsNumberTextView")).getText().toString());
        screen.tap("solutionImageview");
        String stats = ((TextView) screen.findById("solutionDesctTextView")).getText().toString();
        assertTrue(stats, stats.startsWith("Marks : -2 / 4\n\nStatus : Incorrect"));
        screen.tap("OK");

        screen.tap("filterQuestionsImageview");
        screen.tap("Correct (1)");
        screen.tap("tv_overview_filter_apply");
        assertEquals("1 of 1", ((TextView) screen.findById("questionsNumberTextView")).getText().toString());
        assertEquals("1", ((TextView) screen.findById("overviewQuestionSerialnumber")).getText().toString());
    }

    /**
     * Topics with positive marks go to the good list and negative ones to the bad list, printed
     * with two decimals: Mole Concept 4.00 and Periodic Table -2.00.
     */
    @Test
    public void performanceSplitsTopicsIntoGoodAndBad() {
        openT101Analysis();
        screen.tap("Later");
        screen.tap("Performance");
        assertEquals("Mole Concept", text(child("goodPerformanceLL", 0), "testNameTextView"));
        assertEquals("Obtained Marks: 4.00", text(child("goodPerformanceLL", 0), "obtainedMarksTextView"));
        assertEquals("Periodic Table", text(child("badPerformanceLL", 0), "testNameTextView"));
        assertEquals("Obtained Marks: -2.00", text(child("badPerformanceLL", 0), "obtainedMarksTextView"));
        BarChart chart = (BarChart) screen.findById("barChart");
        // The chart is read by data-set and entry index, so reordering its data sets changes which
        // values these assertions see.
        assertEquals(-2f, chart.getData().getDataSetByIndex(1).getEntryForIndex(1).getY(), 0.001);
        assertEquals(7f, chart.getData().getDataSetByIndex(0).getEntryForIndex(1).getY(), 0.001);
    }

    /**
     * Rows run from highest marks to lowest, 8 of 8 down to -1 of 8, with negative totals shown as
     * they are.
     */
    @Test
    public void leaderBoardListsEveryonesMarksInOrder() {
        openT101Analysis();
        screen.tap("Later");
        screen.tap("Leaderboard");
        assertEquals("Sneha Iyer", text(child("rv_topper_list", 0), "tv_leader_name"));
        assertEquals("8 / 8", text(child("rv_topper_list", 0), "tv_leader_marks"));
        assertEquals("Riya Sharma", text(child("rv_topper_list", 1), "tv_leader_name"));
        assertEquals("00:12:00", text(child("rv_topper_list", 1), "tv_leader_time"));
        assertEquals("-1 / 8", text(child("rv_topper_list", 2), "tv_leader_marks"));
    }

    /**
     * A silly mistake needs a reason: none gives one toast, Other reason without text another.
     * Saving adds back Q5's 2 lost and 4 missed marks, 6 in all, raising 2 (25%) to 8 (100%); the
     * record gets score 8.00, status 1 and the typed reason, and Q5 joins the study list.
     */
    @Test
    public void sillyMistakeAddsItsLostMarksAndLeadsToTheDetailedAnalysis() {
        openT101Analysis();
        screen.tap("Start now");
        assertTrue(screen.currentFragment() instanceof IncrementalAnalysisPagerTestFragment);
        screen.tap("rl_silly");
        screen.tap("tv_ok");
        assertEquals("Kindly provide a reason", ShadowToast.getTextOfLatestToast());
        screen.tap("Other reason");
        screen.tap("tv_ok");
        assertEquals("Kindly enter your reason", ShadowToast.getTextOfLatestToast());
        screen.type("et_reason", "Rushed the last question");
        screen.tap("tv_ok");
        // Seeded just before saving so the study-list entry is the first.
        server().db.add("study_lists", new JsonArray());
        screen.tap("tv_save_increamental_test");

        assertTrue(screen.currentFragment() instanceof IncrementalTestCompleteFragment);
        String message = ((TextView) screen.findById("tv_heading_msg")).getText().toString();
        assertTrue(message, message.contains(" 6.0 ") && message.contains("from  2.0 (25.0%)  to  8.0 (100.0%)"));
        assertEquals("8.00", incremental().get("score").getAsString());
        assertEquals("1", incremental().get("status").getAsString());
        assertEquals("Rushed the last question", incremental().getAsJsonArray("items").get(0).getAsJsonObject().get("mistake_reason").getAsString());
        assertEquals("Q5", server().db.getAsJsonArray("study_lists").get(0).getAsJsonObject().get("ques_id").getAsString());

        screen.tap("Detailed analysis");
        assertTrue(screen.currentFragment() instanceof TestAnalysisPagerFragment);
        // Once the incremental analysis is saved, the pop-up no longer offers Start now.
        assertNull(screen.findByText("Start now"));
    }

    /**
     * A conceptual mistake adds nothing, so the score stays 2.00 at 25%; Attempt again opens the
     * second attempt, which must submit and reach the scored-marks screen without the generic
     * error.
     */
    @Test
    public void conceptualMistakeAddsNothingAndOffersTheSecondAttempt() {
        openT101Analysis();
        screen.tap("Start now");
        screen.tap("rl_conceptual");
        screen.tap("tv_cancel");
        screen.tap("tv_save_increamental_test");
        String message = ((TextView) screen.findById("tv_heading_msg")).getText().toString();
        assertTrue(message, message.contains(" 0.0 ") && message.contains("to  2.0 (25.0%)"));
        assertEquals("2.00", incremental().get("score").getAsString());

        screen.tap("Attempt again");
        assertTrue(screen.currentFragment() instanceof TestInstructionsFragment);
        assertNotNull(screen.findByText("2nd Attempt - Chemistry Past Paper 2025"));
        screen.tap("startTestButtonLayout");
        screen.tap("Neon");
        screen.tap("Argon");
        screen.tap("btn_test_main_submit");
        screen.tap("OK");
        assertTrue(screen.currentFragment() instanceof ScoredMarksFragment);
        assertNull(screen.findByText("Something went wrong. Please try again."));
    }

    /**
     * Reporting from Overview stores a record for the question shown, Q4, with from_page overview;
     * Unreport deletes it, leaving the array empty.
     */
    @Test
    public void errorReportIsStoredAndCanBeTakenBack() {
        openT101Analysis();
        screen.tap("Later");
        screen.tap("Overview");
        screen.tap("iv_error_report");
        screen.tap("Report");
        assertEquals("Thank you, our faculty will check this question", ShadowToast.getTextOfLatestToast());
        JsonObject report = server().db.getAsJsonArray("error_reports").get(0).getAsJsonObject();
        assertEquals("Q4", report.get("question_id").getAsString());
        assertEquals("overview", report.get("from_page").getAsString());

        screen.tap("iv_error_report");
        screen.tap("Unreport");
        assertEquals("Your report is withdrawn", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server().db.getAsJsonArray("error_reports").size());
    }
}
