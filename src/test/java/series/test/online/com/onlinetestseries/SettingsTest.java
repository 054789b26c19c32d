/*
 * Tests the settings screen: password change, message subscription switches, support links and the
 * terms page. Each test logs in through openSettings and checks the server's user record after
 * acting on the screen. Tests that change server state put it back in finally blocks: the
 * password, and a server endpoint that is replaced through reflection.
 */
package series.test.online.com.onlinetestseries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import quizserver.QuizServer;
import quizserver.Users;
import series.test.online.com.onlinetestseries.loginsignup.LoginFragment;
import series.test.online.com.onlinetestseries.signup.ChangePasswordFragment;
import series.test.online.com.onlinetestseries.utils.OnlineTestPreferences;

/** Settings, opened from the overflow menu, and the terms page. */
public class SettingsTest extends AppTest {

    private void openSettings(String userId) {
        launchLoggedIn(userId);
        screen.tap("Settings");
        assertTrue(screen.currentFragment() instanceof SettingFragment);
    }

    @Test
    public void changedPasswordIsTheOneTheLoginChecksAfterLogout() {
        // The record is held before the test runs, so the finally block can restore the old
        // password even if an assertion fails.
        JsonObject user = Users.byId(server(), "2101");
        try {
            openSettings("2101");
            screen.tap("Change Password");
            assertTrue(screen.currentFragment() instanceof ChangePasswordFragment);
            // A wrong current password is tried first and must leave an error on screen.
            screen.type("oldPasswordEditText", "priya999");
            screen.type("newPasswordEditText", "kota2027");
            screen.type("changeConfirmEditText", "kota2027");
            screen.tap("btn_change_password");
            assertNotNull(screen.findByText("Your current password is not correct"));
            screen.type("oldPasswordEditText", "priya123");
            screen.tap("btn_change_password");
            assertEquals("Your password has been changed", ShadowToast.getTextOfLatestToast());
            assertTrue(screen.currentFragment() instanceof SettingFragment);

            screen.tap("Logout");
            screen.waitFor(1);
            assertTrue(screen.currentFragment() instanceof LoginFragment);
            // The login after logout goes by mobile number, so it checks the new password against
            // the same record.
            screen.type("et_email_mob_no", "9812345601");
            screen.tap("Continue");
            screen.type("et_password_or_otp", "kota2027");
            screen.tap("tv_login");
            screen.waitFor(1);
            assertTrue(screen.currentFragment() instanceof DashboardFragment);
        } finally {
            // Keeps later logins as 2101 working with the seed password.
            user.addProperty("password", "priya123");
        }
    }

    @Test
    public void newPasswordMustHaveSixCharactersAndBeConfirmed() {
        openSettings("2101");
        screen.tap("Change Password");
        screen.type("oldPasswordEditText", "priya123");
        // Five characters fail the length rule. The messages are compared with the app's own
        // string resources.
        screen.type("newPasswordEditText", "kota7");
        screen.tap("btn_change_password");
        assertNotNull(screen.findByText(screen.activity().getString(R.string.err_msg_password_length)));
        screen.type("newPasswordEditText", "kota2027");
        screen.type("changeConfirmEditText", "kota2028");
        screen.tap("btn_change_password");
        assertNotNull(screen.findByText(screen.activity().getString(R.string.err_msg_confirm_no_match)));
        // Neither failed attempt changes the stored password.
        assertEquals("priya123", Users.byId(server(), "2101").get("password").getAsString());
    }

    @Test
    public void switchesChangeTheSubscriptionsAndTurnBackWhenTheServerFails() throws Exception {
        JsonObject user = Users.byId(server(), "2101");
        openSettings("2101");
        CompoundButton whatsapp = (CompoundButton) screen.findById("sv_whatsapp");
        CompoundButton sms = (CompoundButton) screen.findById("sv_sms");
        assertFalse(whatsapp.isChecked());
        // One tap both updates the server record and shows a toast.
        screen.tap("sv_whatsapp");
        assertEquals("You will no longer get updates on WhatsApp", ShadowToast.getTextOfLatestToast());
        assertFalse(user.get("whatsapp_opt_in").getAsBoolean());
        // what the switch shows when Settings opens again
        assertTrue(OnlineTestPreferences.getBoolean(screen.activity(), "whatsapp_subs", false));
        screen.tap("sv_whatsapp");
        assertTrue(user.get("whatsapp_opt_in").getAsBoolean());

        screen.tap("sv_sms");
        assertTrue(user.get("dnd_sms").getAsBoolean());
        assertTrue(sms.isChecked());

        // the SMS service fails for a while: the switch goes back to where it was
        @SuppressWarnings("unchecked")
        Map<String, QuizServer.Endpoint> endpoints = (Map<String, QuizServer.Endpoint>) field(QuizServer.class, "endpoints").get(server());
        String path = "/common/ajax-app-dashboard-v2/sms-subscription";
        QuizServer.Endpoint working = endpoints.get(path);
        // Every request to this path now throws.
        endpoints.put(path, req -> {
            throw new IllegalStateException("SMS gateway unreachable");
        });
        try {
            screen.tap("sv_sms");
            // With the request failing, the switch goes back to checked and the server value stays
            // unchanged.
            assertTrue(sms.isChecked());
            assertTrue(user.get("dnd_sms").getAsBoolean());
        } finally {
            // Restored in finally, so later taps and tests reach the working handler.
            endpoints.put(path, working);
        }
        screen.tap("sv_sms");
        assertFalse(user.get("dnd_sms").getAsBoolean());
    }

    /**
     * getDeclaredField finds only fields declared on that class itself, and throws
     * NoSuchFieldException otherwise.
     */
    private static java.lang.reflect.Field field(Class<?> type, String name) throws NoSuchFieldException {
        java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    @Test
    public void supportRateUsVersionAndTermsPage() {
        openSettings("2102");
        assertEquals("App Version : 1.0", ((TextView) screen.findById("tv_version")).getText().toString());
        screen.tap("Call us");
        // Each getNextStartedActivity takes the next queued intent, so the dial and mail intents
        // are read in the order they were started.
        Intent call = shadowOf(screen.activity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        screen.tap("Email us");
        Intent mail = shadowOf(screen.activity()).getNextStartedActivity();
        assertEquals("support@helpdesk.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        screen.tap("Rate us");
        screen.waitFor(1);
        // The rating prompt is dismissed so that the terms entry can be tapped.
        screen.tap("maybe_later");

        screen.tap("Terms and Conditions");
        assertTrue(screen.currentFragment() instanceof TermsAndConditionFragment);
        assertEquals(server().baseUrl() + "/institute/terms-and-conditions",
                shadowOf((android.webkit.WebView) screen.findById("web_view")).getLastLoadedUrl());
        // The page text must be shown on screen, not only loaded.
        assertTrue(screen.texts().contains("Fees once paid are not refundable."));
    }
}
