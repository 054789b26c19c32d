/*
 * Covers the login screens end to end against the quiz server. Step one takes a mobile number or
 * email and leads to a password step, an OTP step or a choice of accounts. Later steps are checked
 * through view ids, snackbar and toast texts, and the saved preferences. OTPs are read straight
 * from the server's otps map under keys such as login:1001 or reset:1002. The SMS broadcast and
 * the Google and Facebook success callbacks are driven by hand, because the sign-in activities the
 * app starts are only recorded by Robolectric, not run.
 */
package series.test.online.com.onlinetestseries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import quizserver.Users;
import series.test.online.com.onlinetestseries.loginsignup.LoginFragment;
import series.test.online.com.onlinetestseries.loginsignup.LoginWithOtpFragment;
import series.test.online.com.onlinetestseries.loginsignup.LoginWithPasswordFragment;
import series.test.online.com.onlinetestseries.loginsignup.MobileVerificationFragment;
import series.test.online.com.onlinetestseries.loginsignup.SetForgotPasswordFragment;
import series.test.online.com.onlinetestseries.utils.OnlineTestPreferences;

/** Login step one, password, OTP, Google/Facebook, forgotten password; the session gate. */
public class LoginTest extends AppTest {

    /**
     * Text of the TextView with that resource id, or null when no such view is on screen. It is
     * static and takes the test whose screen is searched.
     */
    static String text(AppTest test, String id) {
        TextView view = (TextView) test.screen.findById(id);
        return view == null ? null : view.getText().toString();
    }

    String text(String id) {
        return text(this, id);
    }

    /** The OTP the server keeps (and printed to its log) under this key. */
    static String otp(String key) {
        return server().db.getAsJsonObject("otps").getAsJsonObject(key).get("otp").getAsString();
    }

    /**
     * Returns a six-digit code that never equals the given OTP: "000000", unless the OTP is itself
     * "000000". For example, wrong("000000") gives "111111" and wrong("482913") gives "000000".
     */
    static String wrong(String otp) {
        return otp.equals("000000") ? "111111" : "000000";
    }

    /**
     * Launches fresh, waits 3.5 s for the splash to pass, enters the value and taps Continue. The
     * test is left on whichever step-two screen the server's answer leads to.
     */
    private void loginStepOne(String loginValue) {
        launch();
        screen.waitFor(3.5);
        screen.type("et_email_mob_no", loginValue);
        screen.tap("Continue");
    }

    /**
     * The saved auth token. After logout it reads as the empty string.
     */
    private String session() {
        return OnlineTestPreferences.getString(screen.activity(), "authToken");
    }

    @Test
    public void sharedMobileAsksWhichAccountAndUnknownValueIsRefused() {
        launch();
        screen.waitFor(3.5);
        // An empty field is caught before any request, with an inline error. An unknown number
        // goes to the server, and the refusal shows in the snackbar.
        screen.tap("Continue");
        assertEquals("Please enter mobile number or email Id", text("tv_error_message_input_field"));
        screen.type("et_email_mob_no", "9000000001");
        screen.tap("Continue");
        assertEquals("No account found for 9000000001. Please sign up.", text("snackbar_text"));

        // A mobile number shared by several accounts lists their masked emails. Tapping one opens
        // the password step with that email prefilled, and the login saves that account's id,
        // 1003, as username.
        screen.type("et_email_mob_no", "9999900000");
        screen.tap("Continue");
        assertNotNull(screen.findByText("am**@example.com"));
        screen.tap("ne**@example.com");
        assertTrue(screen.currentFragment() instanceof LoginWithPasswordFragment);
        assertEquals("ne**@example.com", text("et_mob"));
        screen.type("et_password_or_otp", "neha1234");
        screen.tap("tv_login");
        assertTrue(screen.currentFragment() instanceof DashboardFragment);
        assertEquals("1003", OnlineTestPreferences.getString(screen.activity(), "username"));
    }

    @Test
    public void wrongPasswordShowsServerMessageRightOneOpensDashboard() {
        loginStepOne("9876543210");
        // An empty password is refused locally with a toast. A wrong one reaches the server, and
        // its message shows in the snackbar. The right one saves 1001's auth_token and marks the
        // user activated.
        screen.tap("tv_login");
        assertEquals("Please enter password", ShadowToast.getTextOfLatestToast());
        screen.type("et_password_or_otp", "secret12");
        screen.tap("tv_login");
        assertEquals("The password you entered is incorrect.", text("snackbar_text"));
        screen.type("et_password_or_otp", "secret123");
        screen.tap("tv_login");
        assertTrue(screen.currentFragment() instanceof DashboardFragment);
        assertEquals(Users.byId(server(), "1001").get("auth_token").getAsString(), session());
        assertTrue(OnlineTestPreferences.getBoolean(screen.activity(), "is_user_activated", false));
    }

    @Test
    public void otpLoginRefusesWrongAndExpiredOtpAndTheSmsFillsTheRightOne() {
        loginStepOne("riya@example.com");
        screen.tap("Login using an OTP");
        assertTrue(screen.currentFragment() instanceof LoginWithOtpFragment);
        // Manual entry lets the code be typed rather than waiting for the SMS.
        screen.tap("action_enter_manaully");
        screen.type("et_password_or_otp", wrong(otp("login:1001")));
        screen.tap("tv_login");
        assertEquals("The OTP you entered is incorrect.", text("snackbar_text"));
        JsonObject sent = server().db.getAsJsonObject("otps").getAsJsonObject("login:1001");
        // Setting the stored expiry 1 ms in the past makes the otherwise correct code fail with
        // the expired message.
        sent.addProperty("expires", System.currentTimeMillis() - 1);
        screen.type("et_password_or_otp", sent.get("otp").getAsString());
        screen.tap("tv_login");
        assertEquals("This OTP has expired. Please ask for a new one.", text("snackbar_text"));

        // otp() is read again after Resend, so the SMS text carries the code current at that
        // point. The field is emptied first, so only the broadcast can fill it.
        screen.tap("Resend");
        screen.type("et_password_or_otp", "");
        sms("Your Online Test Series login OTP is " + otp("login:1001") + ". It is valid for 10 minutes.");
        assertEquals(otp("login:1001"), text("et_password_or_otp"));
        screen.tap("tv_login");
        assertTrue(screen.currentFragment() instanceof DashboardFragment);
    }

    /** What Play services' SMS Retriever broadcasts when the SMS arrives. */
    void sms(String message) {
        // Builds the broadcast as a delivered message: status SUCCESS plus the message text.
        // waitFor(1) gives the app's receiver time to put the code into the field.
        Intent intent = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION);
        intent.putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS));
        intent.putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, message);
        screen.activity().sendBroadcast(intent);
        screen.waitFor(1);
    }

    @Test
    public void googleAndFacebookSuccessHooksLogInThroughTheServer() {
        launch();
        screen.waitFor(3.5);
        screen.tap("iv_facebook");
        // The callback the SDK would fire is called directly on the current fragment. For an
        // unseen email, the server creates an account that stores the Facebook id, and the app
        // moves on to mobile verification.
        assertEquals("com.facebook.FacebookActivity", shadowOf(screen.activity()).getNextStartedActivity().getComponent().getClassName());
        ((BaseLoginFragment) screen.currentFragment()).onFacebookConnectionSuccess("rohan.m@example.com", "10217734", "Rohan", "Mehta", "male");
        screen.settle(1500);
        assertTrue(screen.currentFragment() instanceof MobileVerificationFragment);
        assertEquals("10217734", userWithEmail("rohan.m@example.com").get("facebook_id").getAsString());

        launch();
        screen.waitFor(3.5);
        screen.tap("iv_google");
        // For an email that already has an account, the Google callback logs in as that account,
        // 1001, saves its token and goes straight to the dashboard.
        assertEquals("com.google.android.gms.auth.api.signin.internal.SignInHubActivity",
                shadowOf(screen.activity()).getNextStartedActivity().getComponent().getClassName());
        ((BaseLoginFragment) screen.currentFragment()).onGooglePlusConnectionSuccess("riya@example.com", "Riya", "Sharma");
        screen.settle(1500);
        assertTrue(screen.currentFragment() instanceof DashboardFragment);
        assertEquals(Users.byId(server(), "1001").get("auth_token").getAsString(), session());
    }

    /**
     * Linear scan of all users by exact email match. It returns null when none matches.
     */
    private static JsonObject userWithEmail(String email) {
        for (com.google.gson.JsonElement e : Users.all(server())) {
            if (email.equals(e.getAsJsonObject().get("email").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    @Test
    public void savedSessionOpensDashboardAndLogoutReturnsToLogin() {
        launchLoggedIn("1001");
        assertTrue(screen.currentFragment() instanceof DashboardFragment);
        screen.tap("Settings");
        // Logout empties the token and shows login. A fresh launch then also stops at login, so an
        // empty token does not open the dashboard.
        screen.tap("Logout");
        assertTrue(screen.currentFragment() instanceof LoginFragment);
        assertEquals("", session());
        launch();
        screen.waitFor(3.5);
        assertTrue(screen.currentFragment() instanceof LoginFragment);
    }

    @Test
    public void forgottenPasswordOtpGoesToTheAccountTyped() {
        // Step one is done for one account, but a different email is typed on the reset screen.
        // Only reset:1001 is stored, not reset:1002, so the reset follows the typed email.
        loginStepOne("aman@example.com");
        screen.tap("Forgot Password?");
        screen.type("et_email_id", "riya@example.com");
        screen.tap("tv_otp_verify_btn");
        assertTrue(server().db.getAsJsonObject("otps").has("reset:1001"));
        assertFalse(server().db.getAsJsonObject("otps").has("reset:1002"));
    }

    @Test
    public void forgottenPasswordIsReplacedAfterTheOtp() {
        JsonObject aman = Users.byId(server(), "1002");
        try {
            loginStepOne("aman@example.com");
            screen.tap("Forgot Password?");
            // With no email typed, the reset goes to the step-one account, stored under
            // reset:1002.
            screen.tap("tv_otp_verify_btn");
            screen.tap("action_enter_manaully");
            screen.type("et_otp", wrong(otp("reset:1002")));
            screen.tap("tv_verify");
            assertEquals("The OTP you entered is incorrect.", text("snackbar_text"));
            screen.type("et_otp", otp("reset:1002"));
            screen.tap("tv_verify");
            assertTrue(screen.currentFragment() instanceof SetForgotPasswordFragment);

            // Length is checked before the match. A 5-character password fails on length; after
            // that, a confirmation that differs only in case fails on the match.
            screen.type("newPasswordEditText", "aman5");
            screen.tap("btn_change_password");
            assertNotNull(screen.findByText("Password must be at least 6 characters"));
            screen.type("newPasswordEditText", "aman5678");
            screen.type("changeConfirmEditText", "AMAN5678");
            screen.tap("btn_change_password");
            assertNotNull(screen.findByText(screen.activity().getString(R.string.err_msg_confirm_no_match)));
            screen.type("changeConfirmEditText", "aman5678");
            screen.tap("btn_change_password");
            assertTrue(screen.currentFragment() instanceof LoginFragment);

            // The old password is now refused and the new one logs in. The finally writes the old
            // one back to the record.
            screen.type("et_email_mob_no", "aman@example.com");
            screen.tap("Continue");
            screen.type("et_password_or_otp", "aman1234");
            screen.tap("tv_login");
            assertEquals("The password you entered is incorrect.", text("snackbar_text"));
            screen.type("et_password_or_otp", "aman5678");
            screen.tap("tv_login");
            assertTrue(screen.currentFragment() instanceof DashboardFragment);
        } finally {
            aman.addProperty("password", "aman1234");
        }
    }
}
