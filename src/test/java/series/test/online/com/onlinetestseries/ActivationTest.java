/*
 * Drives the activation flows through the app's screens against the test server and checks both
 * the dialogs shown and the records the server then holds. Classroom and TALLENTEX students are
 * matched by form or roll number plus date of birth, verify a mobile number by OTP or missed call,
 * and are then signed up or activated with a package. Other tests redeem an activation code and
 * request a counsellor call-back while logged in as user 2401. OTPs are read from the server's
 * store instead of a message, and userWith finds the resulting user by mobile number.
 */
package series.test.online.com.onlinetestseries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import quizserver.Users;
import series.test.online.com.onlinetestseries.classroomtallentex.MobileVerificationTallentexClassroomFragment;
import series.test.online.com.onlinetestseries.classroomtallentex.OtpVerifyTallentexClassroomFragment;
import series.test.online.com.onlinetestseries.loginsignup.LoginFragment;
import series.test.online.com.onlinetestseries.signup.MobileConfirmationFragment;
import series.test.online.com.onlinetestseries.signup.SignUpFragment;

/** Classroom, TALLENTEX and activation-code activations, and the call-back request. */
public class ActivationTest extends AppTest {

    /**
     * The sign-up form arrives pre-filled from the classroom record and rejects a short password,
     * then a mismatched confirmation, before accepting; the new user then holds package P200.
     */
    @Test
    public void classroomStudentVerifiesMobileThenSignsUp() {
        openFromLogin("ll_classroom", "dob_view", "14/08/2009");
        screen.type("application_form", "CR2401");
        screen.tap("Submit");
        assertTrue(screen.currentFragment() instanceof MobileConfirmationFragment);
        // Only the last four digits of the registered mobile are shown.
        assertNotNull(screen.findByText("XXXXXX4110"));
        screen.tap("Verify via SMS");
        screen.type("otpEditText", otp("9829024110"));
        screen.tap("otp_confirmation_btn");

        assertTrue(screen.currentFragment() instanceof SignUpFragment);
        assertEquals("Arjun", ((TextView) screen.findById("firstNameEditText")).getText().toString());
        screen.type("emailEditText", "arjun.mehta@example.com");
        screen.type("passwordEditText", "arjun");
        screen.tap("btn_signup");
        // Each validation error appears on its TextInputLayout and keeps the user on the form.
        assertEquals(screen.activity().getString(R.string.err_msg_password_length), error("input_layout_password"));
        screen.type("passwordEditText", "arjun123");
        screen.type("confirmpasswordEditText", "arjun124");
        screen.tap("btn_signup");
        assertEquals(screen.activity().getString(R.string.err_msg_confirm_no_match), error("input_layout_confirm_password"));
        screen.type("confirmpasswordEditText", "arjun123");
        screen.tap("btn_signup");
        assertNotNull(screen.findByText("Your account is created and JEE Main 2027 Complete Test Series is activated. Log in with arjun.mehta@example.com."));
        screen.tap("OK");
        assertTrue(screen.currentFragment() instanceof LoginFragment);
        JsonObject user = userWith("mobile_number", "9829024110");
        // The assertion expects the server record to hold the password exactly as typed.
        assertEquals("arjun123", user.get("password").getAsString());
        assertTrue(user.getAsJsonArray("packages").toString().contains("P200"));
    }

    /**
     * The first confirmation must fail because no call has reached the server yet; the test then
     * acts as the telephony provider with the ring number the screen showed, and the second
     * confirmation must pass.
     */
    @Test
    public void classroomStudentVerifiedByMissedCallOnlyOnceTheCallArrives() throws Exception {
        openFromLogin("ll_classroom", "dob_view", "14/08/2009");
        screen.type("application_form", "CR2401");
        screen.tap("Submit");
        screen.tap("btn_verify_via_call");
        String ringNumber = ((TextView) screen.findById("oneRingNumberTv")).getText().toString();
        screen.tap("missed_call_confirmation_btn");
        assertNotNull(screen.findByText("We have not received a missed call from your number yet. Give a missed call and try again."));

        // the telephony provider reports the call to the server
        try (java.io.InputStream in = new java.net.URL(server().baseUrl() + "/telephony/activation-missed-call?from=9829024110&to=" + ringNumber).openStream()) {
            // Reading the whole body makes the request finish before the screen is tapped again.
            in.readAllBytes();
        }
        screen.tap("missed_call_confirmation_btn");
        assertTrue(screen.currentFragment() instanceof SignUpFragment);
    }

    /**
     * A wrong birth date for the form number is refused; a second form number belongs to a student
     * already activated, so the screen offers a resend of the login mail, which names a masked
     * address.
     */
    @Test
    public void classroomWrongBirthDateIsRefusedAndActivatedStudentGetsLoginByMail() {
        openFromLogin("ll_classroom", "dob_view", "15/08/2009");
        screen.type("application_form", "CR2401");
        screen.tap("Submit");
        assertNotNull(screen.findByText("No classroom student matches this form number and date of birth. Check both and try again."));
        screen.tap("OK");

        // The date is picked again through the picker dialog, as the first one stays in the field.
        screen.tap("dob_view");
        screen.type("datePicker", "21/11/2008");
        screen.tap("OK");
        screen.type("application_form", "CR2403");
        screen.tap("Submit");
        assertNotNull(screen.findByText("Resend activation email"));
        screen.tap("Resend activation email");
        assertNotNull(screen.findByText("Your login details were sent to ni********@example.com."));
        screen.tap("OK");
        assertTrue(screen.currentFragment() instanceof LoginFragment);
    }

    /**
     * This roll number goes straight to OTP entry for its registered mobile, and activation adds
     * package P710.
     */
    @Test
    public void tallentexStudentActivatesWithOtpOfRegisteredMobile() {
        openFromLogin("ll_tallentex", "tv_dob", "05/01/2011");
        screen.type("et_tallentex_rollnumber", "TX2401");
        screen.tap("tv_continue_btn");
        assertTrue(screen.currentFragment() instanceof OtpVerifyTallentexClassroomFragment);
        screen.type("et_otp", otp("9829024210"));
        screen.tap("tv_verify");
        assertNotNull(screen.findByText("Your TALLENTEX account is activated. Your login details were sent by SMS to XXXXXX4210."));
        screen.tap("OK");
        assertTrue(screen.currentFragment() instanceof LoginFragment);
        assertTrue(userWith("mobile_number", "9829024210").getAsJsonArray("packages").toString().contains("P710"));
    }

    /**
     * This roll number is sent to the number screen first; the new number's OTP is stored under
     * its country-coded form, and both OTPs must match before activation.
     */
    @Test
    public void tallentexStudentWithSharedMobileVerifiesBothNumbers() {
        openFromLogin("ll_tallentex", "tv_dob", "19/07/2010");
        screen.type("et_tallentex_rollnumber", "TX2402");
        screen.tap("tv_continue_btn");
        assertTrue(screen.currentFragment() instanceof MobileVerificationTallentexClassroomFragment);
        screen.pick("spn_country", "India");
        screen.type("et_mob", "9829024220");
        screen.tap("tv_send_otp");
        assertTrue(screen.currentFragment() instanceof OtpVerifyTallentexClassroomFragment);
        screen.type("et_otp", otp("9829024020"));
        // The extra digit makes the second OTP wrong, so only that field is retyped afterwards.
        screen.type("et_otp_second", otp("+919829024220") + "0");
        screen.tap("tv_verify");
        assertNotNull(screen.findByText("The OTP you entered is wrong."));
        screen.tap("OK");
        screen.type("et_otp_second", otp("+919829024220"));
        screen.tap("tv_verify");
        screen.tap("OK");
        assertTrue(userWith("mobile_number", "9829024220").getAsJsonArray("packages").toString().contains("P710"));
    }

    /**
     * The activation-code screen opens from a new intent carrying from_activation_code; the first
     * redemption adds P300 and shows My Package(s), and the same code typed in upper case is then
     * refused as used.
     */
    @Test
    public void activationCodeFromAnotherAppActivatesPackageOnce() {
        launchLoggedIn("2401");
        ((MaterialMainActivity) screen.activity()).onNewIntent(new Intent().putExtra("from_activation_code", true));
        screen.settle(1000);
        assertTrue(screen.currentFragment() instanceof ThirdPartyActivationFragment);
        screen.type("etActivationCode", "cpb-neet-7q4k");
        screen.tap("Activate");
        assertEquals("NEET 2027 Test Series is activated. Find it in My Package(s).", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.currentFragment() instanceof MyPackagePagerFragment);
        assertTrue(Users.byId(server(), "2401").getAsJsonArray("packages").toString().contains("P300"));

        ((MaterialMainActivity) screen.activity()).onNewIntent(new Intent().putExtra("from_activation_code", true));
        screen.settle(1000);
        screen.type("etActivationCode", "CPB-NEET-7Q4K");
        screen.tap("Activate");
        assertNotNull(screen.findByText("This activation code has already been used."));
    }

    /**
     * The call-back form is pre-filled with the logged-in user's name; the placeholder class is
     * rejected by a toast, a real class succeeds and returns to the dashboard, and a second
     * request for the same number is refused.
     */
    @Test
    public void callBackRequestNeedsClassAndIsTakenOncePerNumber() {
        launchLoggedIn("2401");
        screen.tap("My Queries");
        assertTrue(screen.currentFragment() instanceof EnquirySupportFragment);
        assertEquals("Ishaan Gupta", ((TextView) screen.findById("nameEditText")).getText().toString());
        screen.pick("spinner_batch", "Select your class");
        screen.tap("btn_get_callback");
        assertEquals(screen.activity().getString(R.string.err_msg_your_branch), ShadowToast.getTextOfLatestToast());

        screen.pick("spinner_batch", "Class XI");
        screen.tap("btn_get_callback");
        assertEquals("Thank You! Our counsellor will call you on +91 9829024010 within 24 hours.", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.currentFragment() instanceof DashboardFragment);
        screen.tap("My Queries");
        screen.tap("btn_get_callback");
        assertEquals("Oops! A call-back to this number is already requested. Our counsellor will call you soon.", ShadowToast.getTextOfLatestToast());
    }

    /** Opens an activation screen from the login screen's link and picks the date of birth. */
    private void openFromLogin(String link, String dateField, String date) {
        // The link and date-field ids differ between the classroom and TALLENTEX screens, so both
        // are passed in; dates are typed as dd/MM/yyyy.
        launch();
        screen.waitFor(3.5);
        screen.tap(link);
        screen.tap(dateField);
        screen.type("datePicker", date);
        screen.tap("OK");
    }

    private String error(String inputLayout) {
        // String.valueOf turns a missing error into the text "null", so a mismatch fails the
        // assertion instead of throwing.
        return String.valueOf(((com.google.android.material.textfield.TextInputLayout) screen.findById(inputLayout)).getError());
    }

    private static String otp(String mobile) {
        // The key must match the number exactly as the app sent it, with +91 in one flow and
        // without it in the others.
        return server().db.getAsJsonObject("activation_otps").get(mobile).getAsString();
    }

    private static JsonObject userWith(String key, String value) {
        // Returns the first user whose field equals value as a string, and fails the test when
        // none does.
        for (JsonElement e : Users.all(server())) {
            if (e.getAsJsonObject().has(key) && value.equals(e.getAsJsonObject().get(key).getAsString())) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError("no user with " + key + " " + value);
    }
}
