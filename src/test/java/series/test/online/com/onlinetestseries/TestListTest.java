/*
 * Checks how the test lists present each test and what tapping it opens, against seeded users and
 * tests on the test server. The free tests tile for user 1001 shows a button or notice per test
 * from its attempts, locks, dates and NTSE state grouping; user 3101's packages cover tabs, the
 * syllabus popup, part payment, roll numbers and the choice of language. Tests change server
 * records, such as a test's dates, a user's packages or a part order, before opening the tile, so
 * the app reads the changed data when it loads the list.
 */
package series.test.online.com.onlinetestseries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

import quizserver.Users;

import java.io.InputStream;
import java.net.URL;

import series.test.online.com.onlinetestseries.store.CheckoutFragment;

/** Free tests, a test's PDF, my packages, roll number and language. */
public class TestListTest extends TestSeriesTest {

    @Test
    public void freeTestsShowEachTestsButtonByItsStatus() {
        // A start far in the future gives an Available on notice, with the date reformatted as
        // dd-MM-yyyy HH:mm.
        test("T104").addProperty("available_from", "2099-03-15 10:00:00");
        openTile("1001", "Sample Mocks & Past Papers");
        assertTrue(screen.currentFragment() instanceof FreeTestPackageListingFragment);
        assertEquals("Attempt", rowText("Physics Sample Mock 1", "tv_take_test"));
        // A completed test offers both its Analysis and a 2nd Attempt.
        assertEquals("Analysis", rowText("Chemistry Past Paper 2025", "tv_analysis"));
        assertEquals("2nd Attempt", rowText("Chemistry Past Paper 2025", "tv_take_test"));
        assertEquals("Resume", rowText("JEE Main 2026 Past Paper (Shift 1)", "tv_take_test"));
        // Mock 2 stays locked until Mock 1 is complete: its take button is empty and an unlock
        // notice names the test to finish first.
        assertEquals("Complete Physics Sample Mock 1 to unlock", rowText("Physics Sample Mock 2", "notAvailableText"));
        assertEquals("", rowText("Physics Sample Mock 2", "tv_take_test"));
        assertEquals("Available on\n15-03-2099 10:00", rowText("JEE Main Sample Mock (April session)", "notAvailableText"));
        assertEquals("Expired on 30 Nov 2026", rowText("JEE Main 2024 Past Paper", "notAvailableText"));
        assertEquals("All India Open Online Test", rowText("All India Open Online Test - JEE Main", "tv_aiot_heading"));
        assertEquals("Attempt", rowText("NTSE Stage 1 - SAT", "tv_take_test"));
        assertEquals("Attempt", rowText("NTSE Stage 1 - MAT", "tv_take_test"));
    }

    /**
     * One slot per NTSE paper: it asks for the state, unless a state's tests are bought (that
     * state's test fills it) or one of its tests is saved (that test and the same state's other
     * paper fill the slots); a bought state without tests removes both slots.
     */
    @Test
    public void ntseSatAndMatTestsAreGroupedByState() {
        openTile("1001", "Sample Mocks & Past Papers");
        tapRow("NTSE Stage 1 - SAT", "tv_take_test");
        screen.tap("Maharashtra");
        // With no state bought or saved, SAT asks for a state, and Maharashtra opens T111 as the
        // test_id argument.
        assertEquals("T111", screen.currentFragment().getArguments().getString("test_id"));

        JsonObject saved = JsonParser.parseString("{user_id:'1001',test_id:'T110',package_id:'P100',status:'resume',"
                + "save_id:'A90',time_taken:60,curr_ques:'1',answers:{}}").getAsJsonObject();
        // A saved resume attempt of T110 makes SAT show Resume, and MAT then opens T112, the other
        // paper of that state.
        server().db.getAsJsonArray("attempts").add(saved);
        openTile("1001", "Sample Mocks & Past Papers");
        assertEquals("Resume", rowText("NTSE Stage 1 - SAT", "tv_take_test"));
        tapRow("NTSE Stage 1 - MAT", "tv_take_test");
        assertEquals("T112", screen.currentFragment().getArguments().getString("test_id"));

        JsonArray bought = Users.byId(server(), "1003").getAsJsonArray("packages");
        // P722, the Maharashtra package in the store, being owned fills SAT with T111 without
        // asking for a state.
        bought.add("P722");
        openTile("1003", "Sample Mocks & Past Papers");
        tapRow("NTSE Stage 1 - SAT", "tv_take_test");
        assertEquals("T111", screen.currentFragment().getArguments().getString("test_id"));

        // Replaces the first entry of user 1003's packages with P723, a bought state with no NTSE
        // tests, so both NTSE rows vanish while the other tests still list.
        bought.set(0, new com.google.gson.JsonPrimitive("P723"));
        openTile("1003", "Sample Mocks & Past Papers");
        assertNotNull(row("Physics Sample Mock 1", "tv_take_test"));
        assertNull(screen.findByText("NTSE Stage 1 - SAT"));
        assertNull(screen.findByText("NTSE Stage 1 - MAT"));
    }

    @Test
    public void downloadCountsAndOpensThePaperInTheViewer() throws Exception {
        openTile("1001", "Sample Mocks & Past Papers");
        tapRow("Chemistry Past Paper 2025", "tv_download");
        // The download opens the paper in a viewer activity, with the server's paper URL appended
        // to the viewer's address, and raises the test's download_count to 1.
        Intent viewer = shadowOf(screen.activity()).getNextStartedActivity();
        String paper = server().baseUrl() + "/papers?test_id=T101";
        assertEquals("http://docs.google.com/gview?embedded=true&url=" + paper, viewer.getDataString());
        assertEquals(1, test("T101").get("download_count").getAsInt());
        // The paper fetched straight from the server must name the test, with its bytes read as
        // ISO-8859-1.
        try (InputStream in = new URL(paper).openStream()) {
            assertTrue(new String(in.readAllBytes(), "ISO-8859-1").contains("Chemistry Past Paper 2025"));
        }
    }

    @Test
    public void myPackagesShowOneTabPerPackageWithItsTestsAndSyllabus() {
        openTile("3101", "My Package(s)");
        assertTrue(screen.currentFragment() instanceof MyPackagePagerFragment);
        assertNotNull(screen.findByText("NEET 2027 Test Series"));
        assertEquals("Attempt", rowText("NEET Biology Test 1", "tv_take_test"));
        tapRow("NEET Biology Test 1", "tv_viewSyllabus");
        assertNotNull(screen.findByText("Pattern of NEET Biology Test 1"));
        // The pattern line gives 2 questions in 1 section and 45 minutes; the syllabus lists its
        // topics separated by commas.
        assertNotNull(screen.findByText("\u2022 2 questions in 1 section(s), 45 minutes"));
        assertNotNull(screen.findByText("Body Fluids, Cell Biology"));
        screen.tap("iv_syllabus_close");

        screen.tap("JEE Advanced 2027 Test Series");
        // A part-paid package whose balance is overdue shows the balance notice with order and
        // amount instead of opening its tests.
        assertTrue(screen.texts().contains("The balance of \u20b93000 for order OT261105 was due on 10 Dec 2026. Pay now to unlock your tests."));
    }

    @Test
    public void partPaidPackageOpensItsFirstTestsAndOffersTheUpgrade() {
        // Moving the balance due far ahead keeps the part order open: the first mock can be taken,
        // the second shows Upgrade, and tapping it leads to checkout.
        Users.byId(server(), "3101").getAsJsonArray("partial_orders").get(0).getAsJsonObject()
                .addProperty("balance_due", "2099-12-31 23:59:59");
        openTile("3101", "My Package(s)");
        screen.tap("JEE Advanced 2027 Test Series");
        assertEquals("Attempt", rowText("JEE Advanced 2027 Mock 1", "tv_take_test"));
        assertEquals("Upgrade", rowText("JEE Advanced 2027 Mock 2", "tv_take_test"));
        tapRow("JEE Advanced 2027 Mock 2", "tv_take_test");
        assertTrue(screen.currentFragment() instanceof CheckoutFragment);
    }

    @Test
    public void rollNumberIsAskedAndCheckedBeforeTheTest() {
        openTile("3101", "My Package(s)");
        tapRow("NEET Biology Test 1", "tv_take_test");
        assertNotNull(screen.findByText("Enter your NEET (UG) 2027 details to see your rank among NEET applicants"));
        screen.tap("roll_num_ok");
        // An empty field sets the EditText error, while a short number shows a separate message
        // asking for 12 digits.
        assertEquals("Please enter value", String.valueOf(((EditText) screen.findById("form_no_edit_text")).getError()));

        screen.type("form_no_edit_text", "2701234");
        screen.tap("roll_num_ok");
        assertEquals("NEET (UG) Application No. must have 12 digits", ((TextView) screen.findById("form_no_error_message")).getText().toString());

        screen.type("form_no_edit_text", "270123456789");
        screen.tap("roll_num_ok");
        // A valid number is saved on the server under exam_details for P300, and the language
        // choices then list as language, colon, test name.
        JsonObject details = Users.byId(server(), "3101").getAsJsonObject("exam_details").getAsJsonObject("P300");
        assertEquals("270123456789", details.get("neet_application_no").getAsString());
        assertNotNull(screen.findByText("English : NEET Biology Test 1"));
    }

    @Test
    public void chosenLanguageOpensThatLanguagesPaper() {
        openTile("3101", "My Package(s)");
        tapRow("NEET Biology Test 1", "tv_take_test");
        screen.type("form_no_edit_text", "270123456789");
        screen.tap("roll_num_ok");
        screen.tap("Hindi : NEET Biology Test 1");
        assertTrue(screen.currentFragment() instanceof TestInstructionsFragment);
        // The Hindi entry opens the instructions of T302, that language's paper, and its questions
        // show in Hindi.
        assertEquals("T302", screen.currentFragment().getArguments().getString("test_id"));
        screen.tap("startTestButtonLayout");
        assertNotNull(screen.findByText("कोशिका का ऊर्जा घर (पावरहाउस) है:"));
    }
}
