/*
 * Tests the revision list, answering revision questions, and the bookmark list for user 1001,
 * checking the screens against the server's study_lists rows. Before each test the study_lists,
 * questions and error_reports data are set to their values in the seed file, and the values found
 * are kept in saved. After the test, putBack writes those kept values back. Tests may add
 * questions and list rows freely, because the reset undoes them for later tests.
 */
package series.test.online.com.onlinetestseries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import series.test.online.com.onlinetestseries.bookmarklist.BookmarkListQnsAnsFragment;
import series.test.online.com.onlinetestseries.revisionlist.RevisionListPagerTestFragment;

/** Revision list, practising a revision question, bookmark list. */
public class RevisionListTest extends AppTest {

    /**
     * Filled by useSeed before each test and replayed by putBack after it.
     */
    private final Map<String, JsonElement> saved = new HashMap<>();

    /** The tests start from the seed's lists, whatever earlier tests left, and put back what they found. */
    @Before
    public void startFromSeed() throws IOException {
        useSeed(saved, "study_lists", "questions", "error_reports");
    }

    @After
    public void putBack() {
        // JsonObject.add replaces an existing member, so each key gets back exactly the value it
        // had before the test.
        saved.forEach(server().db::add);
    }

    /** Sets these keys of the server's data to their seed values, keeping the current ones in saved. */
    static void useSeed(Map<String, JsonElement> saved, String... keys) throws IOException {
        // The seed path comes from the quizserver.seed system property, with
        // stubs/server/seed.json as the default. Try-with-resources closes the reader even if
        // parsing fails.
        try (Reader reader = Files.newBufferedReader(Paths.get(System.getProperty("quizserver.seed", "stubs/server/seed.json")))) {
            JsonObject seed = JsonParser.parseReader(reader).getAsJsonObject();
            for (String key : keys) {
                // A key the server did not have is kept as an empty array, so putBack leaves it as
                // an empty array rather than absent.
                saved.put(key, server().db.has(key) ? server().db.get(key) : new JsonArray());
                // A key missing from the seed also becomes an empty array.
                server().db.add(key, seed.has(key) ? seed.get(key) : new JsonArray());
            }
        }
    }

    /** Dashboard tile, package tab, subject: the subject's first topic opens on its first question. */
    private void openSubject(String tile, String tab, String subject) {
        launchLoggedIn("1001");
        screen.tap(tile);
        screen.tap(tab);
        screen.tap(subject);
    }

    /**
     * Throws ClassCastException if the view with that id is not a TextView.
     */
    private String text(String id) {
        return ((TextView) screen.findById(id)).getText().toString();
    }

    /**
     * Linear scan for the first row of user 1001 with this list name and question id. Returning
     * null lets tests assert that a removal reached the server.
     */
    private JsonObject entry(String list, String quesId) {
        for (JsonElement e : server().db.getAsJsonArray("study_lists")) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("user_id").getAsString().equals("1001") && o.get("list").getAsString().equals(list)
                    && o.get("ques_id").getAsString().equals(quesId)) {
                return o;
            }
        }
        return null;
    }

    @Test
    public void revisionListShowsPackagesSubjectsAndOpensATopicsQuestion() {
        launchLoggedIn("1001");
        screen.tap("My Revision List");
        assertNotNull(screen.findByText("Chemistry"));
        screen.tap("JEE Main 2027");
        // Tapping a package narrows the subjects to that package, so a subject outside it
        // disappears.
        assertNull(screen.findByText("Chemistry"));
        assertEquals("2 topic(s)", text("tv_revision_subject_topic_count"));
        // After the turn the package is tapped again, and the same topic count must show.
        turn();
        screen.tap("JEE Main 2027");
        assertEquals("2 topic(s)", text("tv_revision_subject_topic_count"));
        screen.tap("Show topics");
        screen.tap("Kinematics");
        assertTrue(screen.currentFragment() instanceof RevisionListPagerTestFragment);
        assertEquals("JEE Main 2027 | JEE Main Full Test 1 | Q.No.:1", text("tv_qns_details"));
    }

    @Test
    public void revisionQuestionIsCheckedBookmarkedWithNoteAndRemoved() {
        openSubject("My Revision List", "JEE Main 2027", "Physics");
        screen.tap("3");
        screen.tap("fab_evaluate");
        assertEquals("Correct Answer", text("tv_correct_ans_msg"));
        screen.tap("Add to Bookmark List");
        screen.type("et_note", "KE = half m v squared");
        screen.tap("tv_add_note");
        assertEquals("Added to your bookmark list.", ShadowToast.getTextOfLatestToast());
        // The note typed before saving ends up on the bookmark row of the question that was
        // answered.
        assertEquals("KE = half m v squared", entry("bookmark", "Q2").get("note").getAsString());

        screen.tap("3");
        screen.tap("fab_evaluate");
        // Evaluating a question that is already bookmarked shows this text instead of the add
        // offer.
        assertEquals("This question is already in your bookmark list.", text("tv_ok"));
        screen.tap("Remove from Revision List");
        screen.tap("OK");
        assertEquals("Removed from your revision list.", ShadowToast.getTextOfLatestToast());
        assertNull(entry("revision", "Q2"));

        // Each back press is followed by a settle so the screen left behind has redrawn before the
        // search. The subject then shows one topic fewer.
        screen.activity().onBackPressed();
        screen.settle(500);
        assertNotNull(screen.findByText("1 topic(s)"));
        screen.activity().onBackPressed();
        screen.settle(500);
        screen.tap("My Bookmark List");
        screen.tap("JEE Main 2027");
        assertNotNull(screen.findByText("Physics"));
    }

    /** A revision question of 1001 in Mathematics (package P200, test T200). */
    private void addQuestion(String id, String subType, String answer, String answerType, String spAnswer) {
        // Builds a Mathematics question and the matching revision row for 1001. Only mcq questions
        // get the four options, and the rest get an empty array. answer, answer_type and sp_answer
        // carry the answer format under test.
        JsonObject q = new JsonObject();
        q.addProperty("id", id);
        q.addProperty("subject", "Mathematics");
        q.addProperty("topic", "Algebra");
        q.addProperty("sub_type", subType);
        q.addProperty("content", "Question " + id);
        JsonArray options = new JsonArray();
        for (String option : subType.equals("mcq") ? new String[]{"2", "-3", "-2", "3"} : new String[0]) {
            options.add(option);
        }
        q.add("options", options);
        q.addProperty("answer", answer);
        q.addProperty("answer_type", answerType);
        q.addProperty("sp_answer", spAnswer);
        q.addProperty("marks", "4");
        q.addProperty("neg_marks", "-1");
        q.addProperty("solution", "Worked solution of " + id);
        server().db.getAsJsonArray("questions").add(q);
        JsonObject entry = new JsonObject();
        for (String[] kv : new String[][]{{"user_id", "1001"}, {"list", "revision"}, {"ques_id", id}, {"test_id", "T200"},
                {"package_id", "P200"}, {"note", ""}, {"ques_type", "incorrect"}}) {
            entry.addProperty(kv[0], kv[1]);
        }
        server().db.getAsJsonArray("study_lists").add(entry);
    }

    /**
     * Resets toasts first, so any toast returned comes from this tap. Otherwise the verdict dialog
     * is read and closed, which leaves the next question reachable.
     */
    private String evaluate() {
        ShadowToast.reset();
        screen.tap("fab_evaluate");
        if (ShadowToast.getTextOfLatestToast() != null) {
            return ShadowToast.getTextOfLatestToast();
        }
        String verdict = text("tv_correct_ans_msg");
        screen.tap("tv_close");
        return verdict;
    }

    @Test
    public void answerCheckRangeOrMultiPartAndNumeric() {
        addQuestion("M1", "numerical", "1.40:1.42;1.41", "range", "");
        addQuestion("M2", "mcq", "1:3", "or", "");
        addQuestion("M3", "mcq", "1,3", "", "[{\"correct\":\"1\",\"total\":\"1,2\"},{\"correct\":\"3\",\"total\":\"3,4\"}]");
        addQuestion("M4", "numerical", "2.50", "", "");
        openSubject("My Revision List", "JEE Main 2027", "Mathematics");

        // The range answer accepts 1.414, which lies between 1.40 and 1.42, and rejects 1.5.
        screen.type("input_et", "1.414");
        assertEquals("Correct Answer", evaluate());
        screen.type("input_et", "1.5");
        assertEquals("Wrong Answer!", evaluate());

        // Relies on the questions appearing in the order they were added, M1 to M4.
        screen.tap("cv_next");
        screen.tap("3");
        // With the or answer, option 3 alone is enough.
        assertEquals("Correct Answer", evaluate());

        screen.tap("cv_next");
        screen.tap("1");
        // Picking 1 matches only the first of the two parts in sp_answer, which gives a partial
        // verdict; picking 2 then gives a wrong one.
        assertEquals("Partial Correct Answer", evaluate());
        screen.tap("2");
        assertEquals("Wrong Answer!", evaluate());

        screen.tap("cv_next");
        screen.type("input_et", "2.5");
        // 2.5 matches the stored 2.50, so the comparison is numeric, not textual.
        assertEquals("Correct Answer", evaluate());
    }

    @Test
    public void bookmarkNoteIsEditedShownAgainErrorReportedAndQuestionRemoved() {
        openSubject("My Bookmark List", "JEE Main 2027", "Chemistry");
        assertTrue(screen.currentFragment() instanceof BookmarkListQnsAnsFragment);
        // The bookmark list opens on the subject's first question with its exact answer shown.
        assertEquals("2", text("tv_exact_answer"));
        screen.tap("fab_plus");
        screen.tap("tv_edit_bookmark_note");
        assertEquals("Moles = given mass / molar mass", text("et_note"));
        screen.type("et_note", "n = m / M");
        screen.tap("Save Note");
        assertEquals("Your note is saved.", ShadowToast.getTextOfLatestToast());

        screen.activity().onBackPressed();
        screen.settle(500);
        screen.tap("JEE Main 2027");
        screen.tap("Chemistry");
        screen.tap("fab_plus");
        screen.tap("tv_edit_bookmark_note");
        // Reopening the question after going back shows the edited note, so the save reached the
        // server.
        assertEquals("n = m / M", text("et_note"));
        screen.tap("Cancel");

        // Counted before the report, so the check does not depend on how many reports the seed
        // holds.
        int reports = server().db.getAsJsonArray("error_reports").size();
        screen.tap("fab_plus");
        screen.tap("tv_error_report");
        screen.tap("Report");
        assertEquals(reports + 1, server().db.getAsJsonArray("error_reports").size());

        screen.tap("fab_plus");
        screen.tap("tv_remove_bookmark_list");
        screen.tap("OK");
        assertEquals("Removed from your bookmark list.", ShadowToast.getTextOfLatestToast());
        // Removing the subject's only question leaves the empty-list view.
        assertNotNull(screen.findById("tv_no_qns"));
        assertNull(entry("bookmark", "Q4"));
    }
}
