/*
 * Tests sign-up and mobile verification, from entering the mobile, e-mail and password through OTP
 * or missed-call verification to the basic-info form and the dashboard. OTPs come from
 * LoginTest.otp, keyed by the verified channel. New accounts are looked up on the server through
 * the auth token kept in the app's preferences. A seeded user that gets verified is reset in a
 * finally block.
 */
package series.test.online.com.onlinetestseries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;

import quizserver.Users;
import series.test.online.com.onlinetestseries.loginsignup.BasicInfoFragment;
import series.test.online.com.onlinetestseries.loginsignup.MobileVerificationFragment;
import series.test.online.com.onlinetestseries.utils.OnlineTestPreferences;

/** Sign up, verify the mobile (OTP or missed call), basic info. */
public class SignUpTest extends AppTest {

    /**
     * Shares LoginTest's view-text reader.
     */
    private String text(String id) {
        return LoginTest.text(this, id);
    }

    private void openSignUp() {
        launch();
        // Lets the launch sequence finish before the sign-up link is tapped. India is then picked,
        // so mobiles are 10-digit +91 numbers.
        screen.waitFor(3.5);
        screen.tap("tv_signup");
        screen.pick("spn_country_login", "India");
    }

    /**
     * Types all three fields each time, so every call replaces the previous values and one bad
     * value can be tested at a time.
     */
    private void signUp(String mobile, String email, String password) {
        screen.type("et_mob_no", mobile);
        screen.type("et_email_id", email);
        screen.type("et_password", password);
        screen.tap("tv_continue");
    }

    /** Signs up with a new mobile and types the OTP the server sent, as far as basic info. */
    private void signUpAndVerify(String mobile) {
        openSignUp();
        signUp(mobile, "", "pass1234");
        // Switches to typing the OTP by hand. The code is looked up under "mobile:" plus the
        // number.
        screen.tap("action_enter_manaully");
        screen.type("et_password_or_otp", LoginTest.otp("mobile:" + mobile));
        screen.tap("Verify OTP");
    }

    @Test
    public void newAccountGoesToMobileVerification() {
        openSignUp();
        // With every field empty, the mobile error is the one shown.
        screen.tap("tv_continue");
        assertEquals("Please enter mobile number", text("tv_err_msg_mob"));
        signUp("9700011001", "meera.j@example.com", "pass1234");
        assertTrue(screen.currentFragment() instanceof MobileVerificationFragment);
        // Only the last three digits of the number are shown.
        assertEquals("We have sent an OTP to +91 XXXXXXX001", text("tv_mob_num_heading"));
        assertEquals("9700011001", text("et_mob"));
    }

    @Test
    public void serverStatusesShowUnderTheirField() {
        openSignUp();
        signUp("98123", "", "pass1234");
        assertEquals("Please enter a valid 10-digit mobile number.", text("tv_err_msg_mob"));
        signUp("9876543210", "", "pass1234");
        assertEquals("This mobile number is already registered. Please log in.", text("tv_err_msg_mob"));
        signUp("9700011009", "riya@example", "pass1234");
        assertEquals("Please enter a valid e-mail ID.", text("tv_err_msg_email"));
        // An upper-case variant of a registered e-mail is still reported as taken.
        signUp("9700011009", "RIYA@example.com", "pass1234");
        assertEquals("This e-mail ID is already registered. Please log in.", text("tv_err_msg_email"));
        signUp("9700011009", "", "pass");
        assertEquals("The password must have at least 6 characters.", text("tv_err_msg_pwd"));
    }

    @Test
    public void newAccountVerifiesItsMobileWithTheResentOtp() {
        openSignUp();
        signUp("9700011002", "neel.p@example.com", "pass1234");
        screen.tap("action_enter_manaully");
        // Resends and then switches to manual entry again. LoginTest.wrong gives a code other than
        // the valid one.
        screen.tap("tv_forgot_pwd_or_resend");
        screen.tap("action_enter_manaully");
        screen.type("et_password_or_otp", LoginTest.wrong(LoginTest.otp("mobile:9700011002")));
        screen.tap("Verify OTP");
        assertEquals("The OTP you entered is incorrect.", text("snackbar_text"));
        screen.type("et_password_or_otp", LoginTest.otp("mobile:9700011002"));
        screen.tap("Verify OTP");
        assertTrue(screen.currentFragment() instanceof BasicInfoFragment);
        // The account found by the stored token holds both the verified mobile and the e-mail
        // typed at sign-up.
        JsonObject user = Users.byToken(server(), OnlineTestPreferences.getString(screen.activity(), "authToken"));
        assertEquals("9700011002", user.get("mobile_number").getAsString());
        assertEquals("neel.p@example.com", user.get("email").getAsString());
    }

    @Test
    public void loggedInUserVerifiesMobileByMissedCall() throws Exception {
        // User 1004 has no verified mobile, so logging in leads to mobile verification. The
        // finally block clears mobile_number and m_verify to bring it back to that state.
        JsonObject kabir = Users.byId(server(), "1004");
        try {
            launch();
            screen.waitFor(3.5);
            screen.type("et_email_mob_no", "kabir@example.com");
            screen.tap("Continue");
            screen.type("et_password_or_otp", "kabir123");
            screen.tap("tv_login");
            assertTrue(screen.currentFragment() instanceof MobileVerificationFragment);
            screen.pick("spn_country_login", "India");
            screen.type("et_mob", "9812300011");
            screen.tap("Verify with a missed call instead");
            String number = text("tv_phone_number");
            screen.tap("cv_missed_call_verify_btn");
            // Checking before the call arrives fails with a message naming the number to call.
            assertEquals("We have not received your missed call yet. Please call " + number + " and try again.", text("snackbar_text"));

            // the telephony provider reports the call
            try (InputStream in = new URL(server().baseUrl() + "/telephony/signup-missed-call?from=9812300011&to=" + number).openStream()) {
                in.readAllBytes();
            }
            screen.tap("cv_missed_call_verify_btn");
            assertTrue(screen.currentFragment() instanceof DashboardFragment);
            assertEquals("9812300011", kabir.get("mobile_number").getAsString());
        } finally {
            kabir.addProperty("mobile_number", "");
            kabir.addProperty("m_verify", "0");
        }
    }

    @Test
    public void basicInfoSavesNamesClassAndExamThenOpensDashboard() {
        signUpAndVerify("9700011003");
        screen.type("et_fname", "Tara");
        screen.tap("cv_continue");
        // With only the first name filled, the last name is reported first.
        assertEquals("Please enter last name", ShadowToast.getTextOfLatestToast());
        screen.type("et_lname", "Bose");
        screen.pick("spn_your_class", "Class XI");
        screen.tap("cv_continue");
        assertEquals("Please select what you are preparing for?", ShadowToast.getTextOfLatestToast());
        // The exam choice is made in a picker that must be confirmed with tv_ok.
        screen.tap("preparing_for");
        screen.tap("NEET");
        screen.tap("tv_ok");
        screen.tap("cv_continue");
        assertTrue(screen.currentFragment() instanceof DashboardFragment);
        JsonObject user = Users.byToken(server(), OnlineTestPreferences.getString(screen.activity(), "authToken"));
        assertEquals("Tara", user.get("real_fname").getAsString());
        // The class is stored as "XI Undergoing" and the exam choice in lower case.
        assertEquals("XI Undergoing", user.get("education").getAsString());
        assertEquals("neet", user.get("domain").getAsString());
    }
}
