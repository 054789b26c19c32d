/*
 * Drives the dashboard against the in-process quiz server. Each test logs in as a seeded user id,
 * taps views by their label or resource id, and checks which fragment is on top, which texts and
 * toasts appear, and what the server's record for that user holds afterwards. The user ids differ
 * in packages and flags, so each test picks the user whose record brings up the prompt it covers.
 * Tests that change a user's fields write the starting values back in a finally block, and the
 * base class's after-test step still runs after that.
 */
package series.test.online.com.onlinetestseries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.webkit.WebView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zopim.android.sdk.api.ZopimChat;
import com.zopim.android.sdk.prechat.ZopimChatActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

import quizserver.Users;
import series.test.online.com.onlinetestseries.bookmarklist.MyBookmarkListSubjectsPager;
import series.test.online.com.onlinetestseries.classroomtallentex.TallentexActivationFragment;
import series.test.online.com.onlinetestseries.learningindex.MyLearningIndexSubjectPager;
import series.test.online.com.onlinetestseries.loginsignup.LoginFragment;
import series.test.online.com.onlinetestseries.orders.MyOrderListFragment;
import series.test.online.com.onlinetestseries.orders.UploadDocumentsFragment;
import series.test.online.com.onlinetestseries.revisionlist.MyRevisionListSubjectsPager;
import series.test.online.com.onlinetestseries.store.CheckoutFragment;
import series.test.online.com.onlinetestseries.store.EduStoreListingFragment;
import series.test.online.com.onlinetestseries.syllabusmeter.MySyllabusMeterPagerFragment;
import series.test.online.com.onlinetestseries.testreport.MyTestReportPagerFragment;
import series.test.online.com.onlinetestseries.testscheduler.MyTestSchedulerPagerFragment;
import series.test.online.com.onlinetestseries.utils.OnlineTestPreferences;

/** The dashboard and its prompts, offers and actions. */
public class DashboardTest extends AppTest {

    /**
     * Reads the server's record for the id. Assertions use it after the app has acted, and some
     * tests also set or remove fields on it before a relaunch so the app sees a different user.
     */
    private static JsonObject user(String id) {
        return Users.byId(server(), id);
    }

    /**
     * Goes through the activity's own back handling, which pops fragments or asks to exit.
     * settle(800) then gives the pop time to complete before the next shown() check.
     */
    private void back() {
        screen.activity().onBackPressed();
        screen.settle(800);
    }

    /**
     * Exact class of the fragment the screen reports as current. assertEquals on it fails for a
     * subclass, unlike the instanceof checks used in the login tests.
     */
    private Class<?> shown() {
        return screen.currentFragment().getClass();
    }

    @Test
    public void dashboardShowsTheUserAndEachTileOpensItsScreen() {
        launchLoggedIn("1001");
        assertEquals(DashboardFragment.class, shown());
        assertNotNull(screen.findByText("Riya Sharma"));
        assertNotNull(screen.findByText("JEE Main 2027 Complete Test Series"));
        // Loading the dashboard for 1001 leaves a last_login field on that user's server record.
        assertTrue(user("1001").has("last_login"));
        // LinkedHashMap keeps insertion order, so the tiles are tapped in this order and each
        // label doubles as the failure message.
        Map<String, Class<?>> tiles = new LinkedHashMap<>();
        tiles.put("Sample Mocks & Past Papers", FreeTestPackageListingFragment.class);
        tiles.put("My Package(s)", MyPackagePagerFragment.class);
        tiles.put("EduStore", EduStoreListingFragment.class);
        tiles.put("My Revision List", MyRevisionListSubjectsPager.class);
        tiles.put("My Bookmark List", MyBookmarkListSubjectsPager.class);
        tiles.put("My Test Scheduler", MyTestSchedulerPagerFragment.class);
        tiles.put("My Test Report", MyTestReportPagerFragment.class);
        tiles.put("My Syllabus Meter", MySyllabusMeterPagerFragment.class);
        tiles.put("My Learning Index", MyLearningIndexSubjectPager.class);
        tiles.put("My Queries", EnquirySupportFragment.class);
        tiles.put("Classroom student? Activate your account", ClassroomActivationFragment.class);
        tiles.put("TALLENTEX registered? Activate here", TallentexActivationFragment.class);
        // Each round starts and ends on the dashboard: tap the tile, check its screen class, go
        // back, check the dashboard is back. A tile's screen that stayed open would make the next
        // round's tap miss, so the back check comes before the next tap.
        for (Map.Entry<String, Class<?>> tile : tiles.entrySet()) {
            screen.tap(tile.getKey());
            assertEquals(tile.getKey(), tile.getValue(), shown());
            back();
            assertEquals(DashboardFragment.class, shown());
        }
    }

    @Test
    public void overflowMenuOpensTheMainScreensAndBackReturnsThenExits() {
        launchLoggedIn("1001");
        Map<String, Class<?>> items = new LinkedHashMap<>();
        items.put("Profile", StudenProfileFragment.class);
        items.put("Settings", SettingFragment.class);
        items.put("My Orders", MyOrderListFragment.class);
        items.put("My Documents", UploadDocumentsFragment.class);
        for (Map.Entry<String, Class<?>> item : items.entrySet()) {
            screen.tap(item.getKey());
            assertEquals(item.getKey(), item.getValue(), shown());
            back();
            assertEquals(DashboardFragment.class, shown());
        }
        // Checks back-stack order after the menu loop. Opening My Package(s) and then Dashboard
        // from it pushes a second dashboard, so the first back shows My Package(s) again.
        screen.tap("My Package(s)");
        screen.tap("Dashboard");
        assertEquals(DashboardFragment.class, shown());
        back();
        assertEquals(MyPackagePagerFragment.class, shown());
        // This back returns to the first dashboard. The next one, at the root, only raises the
        // exit toast, and one more back finishes the activity.
        back();
        back();
        assertEquals("Press again to exit.", ShadowToast.getTextOfLatestToast());
        back();
        assertTrue(screen.activity().isFinishing());
    }

    @Test
    public void expiredSessionOnTheDashboardLeadsBackToLogin() {
        // No launchLoggedIn here: the preferences hold a token that belongs to no session and no
        // username. The test waits out the splash itself before checking for the expiry dialog.
        Context context = RuntimeEnvironment.getApplication();
        OnlineTestPreferences.putString(context, "authToken", "expired0token");
        OnlineTestPreferences.putBoolean(context, "is_user_activated", true);
        launch();
        screen.waitFor(3.5);
        assertNotNull(screen.findByText("Your session has expired. Please log in again."));
        screen.tap("OK");
        assertEquals(LoginFragment.class, shown());
    }

    @Test
    public void coursesAndTilesFollowTheUsersPackages() {
        // User 2008 owns no package. The free-mock tile stays, the paid-only tiles are absent, and
        // the course line reads NA.
        launchLoggedIn("2008");
        assertNotNull(screen.findByText("Sample Mocks & Past Papers"));
        assertNull(screen.findByText("My Package(s)"));
        assertNull(screen.findByText("My Test Scheduler"));
        assertNotNull(screen.findByText("Course(s) Enrolled : NA"));

        // The second launch replaces screen with a new activity. User 2009 has two courses, so
        // only the first is listed, followed by a "+1 more" toggle that expands the list and turns
        // into "less".
        launchLoggedIn("2009");
        assertNotNull(screen.findByText("JEE Main 2027 Complete Test Series"));
        screen.tap("+1 more");
        assertNotNull(screen.findByText("less"));
        assertNotNull(screen.findByText("JEE Advanced 2027 Test Series"));
    }

    @Test
    public void paidUserMustUpdateProfileOthersGetAStrip() {
        // User 2007's prompt has no "Update Later" button, so "Update Now" is the only way on, and
        // it opens the profile.
        launchLoggedIn("2007");
        assertNotNull(screen.findByText("Kindly update your profile for better experience"));
        assertNull(screen.findByText("Update Later"));
        screen.tap("Update Now");
        assertEquals(StudenProfileFragment.class, shown());

        // User 2008 gets a strip tapped by its view id instead of the blocking prompt, and it
        // leads to the same profile screen.
        launchLoggedIn("2008");
        screen.tap("upload_doc_notification");
        assertEquals(StudenProfileFragment.class, shown());

        // With is_doc_required set on the record before the relaunch, the strip shows the upload
        // text and opens UploadDocumentsFragment instead. The finally removes the flag even if an
        // assert fails.
        user("2008").addProperty("is_doc_required", true);
        try {
            launchLoggedIn("2008");
            screen.tap("Upload your photo and signatures to get your admit card");
            assertEquals(UploadDocumentsFragment.class, shown());
        } finally {
            user("2008").remove("is_doc_required");
        }
    }

    @Test
    public void whatsappOptInSubscribesAndHidesThePrompt() {
        try {
            launchLoggedIn("2008");
            screen.tap("tv_whatsapp_subscription");
            assertEquals("You will now get updates on WhatsApp", ShadowToast.getTextOfLatestToast());
            assertNull(screen.findById("tv_whatsapp_subscription"));
            // The opt-in reaches the server as whatsapp_opt_in true. The relaunch on the next line
            // checks that the prompt stays hidden in a new activity too.
            assertTrue(user("2008").get("whatsapp_opt_in").getAsBoolean());
            launchLoggedIn("2008");
            assertNull(screen.findById("tv_whatsapp_subscription"));
        } finally {
            user("2008").remove("whatsapp_opt_in");
        }
    }

    @Test
    public void shareTheAppAndAnswerTheRatePrompt() {
        try {
            launchLoggedIn("1001");
            screen.tap("share_app");
            // The share tap starts a chooser. The wrapped EXTRA_INTENT carries the text, which
            // must begin with the dashboard share_text from the server's data and contain the
            // open-app link path.
            Intent chooser = shadowOf(screen.activity()).getNextStartedActivity();
            String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
            assertTrue(text, text.startsWith(server().db.getAsJsonObject("dashboard").get("share_text").getAsString()));
            assertTrue(text, text.contains("/institute/index/open-app?source=MobileAndroidApp"));

            // The rate prompt is reached from Settings. Its "maybe_later" answer is stored on the
            // server as rate_status "no", and the finally removes both rate fields.
            screen.tap("Settings");
            screen.tap("cv_rate_us");
            screen.waitFor(1);
            assertNotNull(screen.findByText("Enjoying TestMyPrep?"));
            screen.tap("maybe_later");
            assertEquals("no", user("1001").get("rate_status").getAsString());
        } finally {
            user("1001").remove("rate_status");
            user("1001").remove("rate_answered_at_tests");
        }
    }

    @Test
    public void drillCardsActivateWithCongratsAndLearnMore() {
        try {
            // User 2003 starts with a pending congrats card that has a close button, and closing
            // it removes the card.
            launchLoggedIn("2003");
            assertNotNull(screen.findById("partial_close"));
            screen.tap("partial_close");
            assertNull(screen.findById("partial_close"));

            // Activating the free package adds P702 to the server's package list. A new congrats
            // card appears, and its continue button opens My Package(s) with packageId P702 as the
            // argument.
            screen.tap("Activate Free");
            assertTrue(user("2003").getAsJsonArray("packages").toString().contains("P702"));
            screen.tap("partial_continue");
            assertEquals(MyPackagePagerFragment.class, shown());
            assertEquals("P702", screen.currentFragment().getArguments().getString("packageId"));

            // Back on the dashboard the activate button is gone. Learn More opens a WebView whose
            // last loaded URL ends with the learn-more path for P701.
            back();
            assertNull(screen.findByText("Activate Free"));
            screen.tap("Learn More");
            assertEquals(DrillTestFragment.class, shown());
            WebView page = (WebView) screen.findById("web_view");
            assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/institute/drill-tests/learn-more?package_id=P701"));
        } finally {
            // Writes back the record this test starts from: packages holding only P701, with the
            // congrats for P701 still pending.
            user("2003").add("packages", JsonParser.parseString("[\"P701\"]"));
            user("2003").addProperty("congrats_pending", "P701");
        }
    }

    @Test
    public void nurtureAndUpgradeOffersLeadToCheckout() {
        try {
            launchLoggedIn("2001");
            assertNotNull(screen.findByText("Upgrade Package"));
            assertNotNull(screen.findByText("JEE Main 2027 Complete Test Series"));
            assertNotNull(screen.findByText("JEE Advanced 2027 Test Series"));
            // tv_ok on the offer card puts both packages into the server cart in this order, P200
            // then P730, and opens checkout.
            screen.tap("tv_ok");
            assertEquals(CheckoutFragment.class, shown());
            assertEquals("[\"P200\",\"P730\"]", user("2001").get("cart").toString());

            back();
            // The EduStore header reads the same server cart, so it shows a count of 2.
            screen.tap("EduStore");
            assertNotNull(screen.findByText("Cart (2)"));
            back();
            // In the upgrade flow, tapping upgrade with nothing chosen gives the selection error.
            // Choosing one package by its title then lets the same button reach checkout.
            screen.tap("upgrade_button");
            screen.tap("tv_upgrade");
            assertNotNull(screen.findByText("Please select the package(s) to upgrade"));
            screen.tap("JEE Advanced 2027 Test Series");
            screen.tap("tv_upgrade");
            assertEquals(CheckoutFragment.class, shown());
        } finally {
            user("2001").remove("cart");
        }
    }

    @Test
    public void tallentexStripSubscribesThenOpensTheTallentexPackages() {
        try {
            launchLoggedIn("2004");
            // The first tap on the strip opens a confirm dialog. Confirming changes user_type on
            // the server to tallentex_user and opens My Package(s).
            screen.tap("tv_tallentex_user_strip");
            assertNotNull(screen.findByText("TALLENTEX practice tests"));
            screen.tap("tv_dialog_ok");
            assertEquals("You are subscribed to TALLENTEX practice tests", ShadowToast.getTextOfLatestToast());
            assertEquals(MyPackagePagerFragment.class, shown());
            assertEquals("tallentex_user", user("2004").get("user_type").getAsString());

            // After back, the strip shows its second text. Tapping it now opens My Package(s)
            // straight away, with the boolean argument "tallentex" set.
            back();
            assertNotNull(screen.findByText("Your TALLENTEX practice tests are ready"));
            screen.tap("tv_tallentex_user_strip");
            assertEquals(MyPackagePagerFragment.class, shown());
            assertTrue(screen.currentFragment().getArguments().getBoolean("tallentex"));
        } finally {
            // Returns the record to the state the first tap expects: user_type student and an
            // empty package list.
            user("2004").addProperty("user_type", "student");
            user("2004").add("packages", new JsonArray());
        }
    }

    @Test
    public void freeTallentexPackagesAreChosenWithinTheLimit() {
        try {
            launchLoggedIn("2005");
            // Continue with nothing picked shows the select prompt. Three picks exceed the limit
            // of 2, and tapping the third row again unpicks it, which lets continue activate the
            // other two.
            screen.tap("continue_btn");
            assertNotNull(screen.findByText("Please select your package(s)"));
            screen.tap("TALLENTEX Class 10 Mock Test Pack");
            screen.tap("TALLENTEX Mental Ability Pack");
            screen.tap("TALLENTEX Previous Year Papers");
            screen.tap("continue_btn");
            assertNotNull(screen.findByText("You are not allowed to select more than 2 package(s)"));
            screen.tap("TALLENTEX Previous Year Papers");
            screen.tap("continue_btn");
            assertEquals("2 free TALLENTEX package(s) activated", ShadowToast.getTextOfLatestToast());
            assertEquals(MyPackagePagerFragment.class, shown());
            // The record keeps P710 and gains the two chosen packages after it. It also gains
            // tallentex_foc_activated, which the finally removes.
            assertEquals("[\"P710\",\"P711\",\"P712\"]", user("2005").getAsJsonArray("packages").toString());

            // Back on the dashboard, the chooser's continue button is no longer present.
            back();
            assertNull(screen.findById("continue_btn"));
        } finally {
            user("2005").remove("tallentex_foc_activated");
            user("2005").add("packages", JsonParser.parseString("[\"P710\"]"));
        }
    }

    @Test
    public void ntseStateChoiceReplacesTheWrapperPackage() {
        try {
            launchLoggedIn("2006");
            // Choosing a state and submitting swaps the wrapper package for the state's own
            // package, so packages goes from P720 to just P722.
            screen.tap("Maharashtra");
            screen.tap("tv_submit");
            assertEquals("Maharashtra is now in My Package(s)", ShadowToast.getTextOfLatestToast());
            assertEquals(MyPackagePagerFragment.class, shown());
            assertEquals("[\"P722\"]", user("2006").getAsJsonArray("packages").toString());
            // Back on the dashboard, the state picker's submit button is gone.
            back();
            assertNull(screen.findById("tv_submit"));
        } finally {
            user("2006").add("packages", JsonParser.parseString("[\"P720\"]"));
        }
    }

    @Test
    public void packageCongratsIsShownOnceAndLeadsToThePackage() {
        try {
            // User 2002 has congrats pending for P300, and this card has no close button.
            // Continuing opens My Package(s) for P300, and after back the card is gone. The
            // finally sets congrats_pending back.
            launchLoggedIn("2002");
            assertNotNull(screen.findByText("Congratulations!"));
            assertNull(screen.findById("partial_close"));
            screen.tap("partial_continue");
            assertEquals(MyPackagePagerFragment.class, shown());
            assertEquals("P300", screen.currentFragment().getArguments().getString("packageId"));
            back();
            assertNull(screen.findByText("Congratulations!"));
            // the dashboard shows the student's photo (46 x 60, uploaded with the documents)
            screen.waitFor(1);
            // waitFor(1) lets the photo load first. The width 46 comes from the bitmap behind the
            // ImageView's drawable.
            ImageView photo = (ImageView) screen.findById("userIconImage");
            assertEquals(46, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
        } finally {
            user("2002").addProperty("congrats_pending", "P300");
        }
    }

    @Test
    public void chatButtonOpensLiveChatForTheUser() {
        launchLoggedIn("1001");
        // The chat button starts the chat SDK's activity. It also fills the SDK's static visitor
        // info with the logged-in user's name and email, which are read back here.
        screen.tap("fab_chat");
        Intent chat = shadowOf(screen.activity()).getNextStartedActivity();
        assertEquals(ZopimChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("Riya Sharma", ZopimChat.getVisitorInfo().getName());
        assertEquals("riya@example.com", ZopimChat.getVisitorInfo().getEmail());
    }
}
