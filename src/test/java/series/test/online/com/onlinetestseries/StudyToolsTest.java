/*
 * Covers the study tools of user 1001: syllabus meter, learning index, test scheduler and test
 * report, each opened from its dashboard tile. Before each test the attempts, syllabus_progress
 * and test_schedules tables are set back to the seed, with the tables found kept in saved, and
 * after it those are put back, so tests here neither see nor leave changes in those tables. text
 * reads a view by its id name and progress returns the first syllabus progress record, the one the
 * meter edits in these tests.
 */
package series.test.online.com.onlinetestseries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.provider.CalendarContract;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import series.test.online.com.onlinetestseries.syllabusmeter.MySyllabusMeterPagerFragment;

/** Syllabus meter, learning index, test scheduler, test report. */
public class StudyToolsTest extends AppTest {

    /**
     * Holds the tables found before each test, keyed by table name, until putBack restores them.
     */
    private final Map<String, JsonElement> saved = new HashMap<>();

    /** The tests start from the seed's attempts, ticks and schedules, whatever earlier tests left, and put back what they found. */
    @Before
    public void startFromSeed() throws IOException {
        RevisionListTest.useSeed(saved, "attempts", "syllabus_progress", "test_schedules");
    }

    @After
    public void putBack() {
        // JsonObject.add replaces a member of the same name, so each saved table overwrites the
        // copy the test may have changed.
        saved.forEach(server().db::add);
    }

    private String text(String id) {
        return ((TextView) screen.findById(id)).getText().toString();
    }

    private JsonObject progress() {
        return server().db.getAsJsonArray("syllabus_progress").get(0).getAsJsonObject();
    }

    @Test
    public void syllabusTopicTickedChangesPercentagesAsksBeforeBackAndShowsAgain() {
        launchLoggedIn("1001");
        screen.tap("My Syllabus Meter");
        // The meter opens at 23.0% overall from the seeded progress record.
        assertEquals("23.0%", text("tvTotalProgress"));
        screen.tap("Physics");
        screen.tap("Work and Energy");
        // Ticking one topic changes the Physics percentage to 70.0% at once and marks the change
        // as unsaved before anything is sent.
        assertEquals("70.0%", text("tv_syllabus_subject_percentage"));
        assertNotNull(screen.findByText("You have unsaved changes."));

        screen.activity().onBackPressed();
        // Back with unsaved changes asks first; the dialog's Cancle button, spelled as the app
        // shows it, keeps the meter open.
        screen.tap("Cancle");
        assertTrue(screen.currentFragment() instanceof MySyllabusMeterPagerFragment);

        screen.tap("Update");
        assertEquals("Your syllabus meter is updated.", ShadowToast.getTextOfLatestToast());
        // Update sends the tick and raises the overall figure from 23.0% to 34.0%; reopening the
        // meter shows the same figure and the topic still ticked.
        assertEquals("34.0%", text("tvTotalProgress"));
        screen.activity().onBackPressed();
        screen.settle(500);
        screen.tap("My Syllabus Meter");
        assertEquals("34.0%", text("tvTotalProgress"));
        screen.tap("Physics");
        assertTrue(((CheckBox) screen.findByText("Work and Energy")).isChecked());
    }

    @Test
    public void syllabusOverallAboveNinetyIsSentAndShownOnePointLower() {
        // Seeds eight ticked topics at 90% overall, so one more tick in Physics brings that
        // subject to 100%.
        progress().add("topic_ids", JsonParser.parseString("[\"S200-1\",\"S200-2\",\"S200-4\",\"S200-5\",\"S200-6\",\"S200-7\",\"S200-8\",\"S200-9\"]"));
        progress().addProperty("percentage", 90.0);
        launchLoggedIn("1001");
        screen.tap("My Syllabus Meter");
        assertEquals("90.0%", text("tvTotalProgress"));
        screen.tap("Physics");
        screen.tap("Electrostatics");
        assertEquals("100.0%", text("tv_syllabus_subject_percentage"));
        screen.tap("Update");
        // The overall figure reaching a full score is shown and sent as 99.0, one point lower, and
        // the server's record holds 99 too.
        assertEquals("99.0%", text("tvTotalProgress"));
        assertEquals(99.0, progress().get("percentage").getAsDouble(), 0.001);

        screen.tap("Kinematics");
        assertEquals("64.0%", text("tv_syllabus_subject_percentage"));
        screen.tap("Update");
        // Unticking Kinematics drops the subject to 64.0% and overall to 88.0%, which is at or
        // below ninety and so is sent as it is.
        assertEquals("88.0%", text("tvTotalProgress"));
        assertEquals(88.0, progress().get("percentage").getAsDouble(), 0.001);
    }

    @Test
    public void learningIndexShowsAccuracyAndGradesFromAttempts() {
        launchLoggedIn("1001");
        screen.tap("My Learning Index");
        screen.tap("JEE Main 2027");
        // Grade B and 66.67% accuracy come from the seeded attempts on JEE Main 2027; the
        // Chemistry topic alone shows A+ at 100%.
        assertEquals("B", text("tv_grade"));
        assertEquals("66.67%", text("tv_accuracy_percentage"));
        screen.tap("Chemistry");
        assertNotNull(screen.findByText("Grade: A+"));
        assertEquals("100%", text("tv_learning_topic_accuracy"));
    }

    @Test
    public void testScheduledOnAPickedDayGoesToCalendarAndIsReset() {
        // The expected day is the 15th of next month, the same day the picker taps reach with
        // next_month and then 15.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.MONTH, 1);
        day.set(Calendar.DAY_OF_MONTH, 15);
        launchLoggedIn("1001");
        screen.tap("My Test Scheduler");
        assertNotNull(screen.findByText("Not scheduled yet"));
        screen.tap("Schedule");
        screen.tap("next_month");
        screen.tap("15");
        // Ticking the reminder box is what adds "(reminder on)" to the line and an event to the
        // calendar.
        screen.tap("checkbox");
        screen.tap("OK");
        // The toast formats the day in English as dd MMM yyyy, while the scheduled line uses the
        // device locale with the weekday name.
        assertEquals("Test scheduled on " + new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(day.getTime()) + ".",
                ShadowToast.getTextOfLatestToast());
        String shown = new SimpleDateFormat("dd/MM/yyyy (EEEE)", Locale.getDefault()).format(day.getTime());
        assertNotNull(screen.findByText("Scheduled on : " + shown + " (reminder on)"));
        // Reads the calendar provider: its first event must carry the test's name as title and
        // start on the 15th.
        try (Cursor events = RuntimeEnvironment.getApplication().getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                new String[]{CalendarContract.Events.TITLE, CalendarContract.Events.DTSTART}, null, null, null)) {
            assertTrue(events.moveToFirst());
            assertEquals("JEE Main Full Test 1", events.getString(0));
            Calendar start = Calendar.getInstance();
            start.setTimeInMillis(events.getLong(1));
            assertEquals(15, start.get(Calendar.DAY_OF_MONTH));
        }

        // Resetting empties the server's test_schedules table and the row goes back to Not
        // scheduled yet.
        screen.tap("Yes, reset");
        assertEquals("Your test schedule is reset.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server().db.getAsJsonArray("test_schedules").size());
        assertNotNull(screen.findByText("Not scheduled yet"));
    }

    @Test
    public void testReportShowsMarksPercentageAndRankOfSubmittedTests() {
        launchLoggedIn("1001");
        screen.tap("My Test Report");
        screen.tap("JEE Main 2027");
        assertNotNull(screen.findByText("JEE Main Full Test 1"));
        assertNotNull(screen.findByText("Marks: 7 / 16"));
        // 7 of 16 marks gives 7 / 16 = 43.75%; only the Rank prefix is checked, not the rank
        // value.
        assertNotNull(screen.findByText("Percentage: 43.75%"));
        assertTrue(text("tv_test_report_rank").startsWith("Rank: "));
    }
}
