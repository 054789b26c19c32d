/*
 * Drives the student profile and its e-mail and mobile changes through the app's screens, then
 * checks both what the screens show and what the in-process server's user records hold. Each test
 * logs in as a seeded user id, reaches the profile or dashboard, and works the profile, e-mail
 * confirmation or mobile confirmation fragments. Verification codes are read straight from the
 * user's pending_email or pending_mobile record on the server. Most tests change those user
 * records in place.
 */
package series.test.online.com.onlinetestseries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import quizserver.Users;
import series.test.online.com.onlinetestseries.loginsignup.OtpVerifyEmailCaptureFragment;
import series.test.online.com.onlinetestseries.signup.EmailConfirmationFragment;
import series.test.online.com.onlinetestseries.signup.MobileConfirmationFragment;

/**
 * The profile, opened from the overflow menu, and the e-mail and mobile changes reached from it or
 * from the dashboard.
 */
public class ProfileTest extends AppTest {

    /**
     * Compares against the latest toast, so each expected text must be the exact message that this
     * tap produces; a toast left over from an earlier tap would fail the comparison.
     */
    private void update(String expectedToast) {
        screen.tap("Update Profile");
        assertEquals(expectedToast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editedProfileWithSearchedAddressIsSavedAndShownAgain() {
        launchLoggedIn("2101");
        screen.tap("Profile");
        screen.waitFor(1);
        assertTrue(screen.currentFragment() instanceof StudenProfileFragment);
        // The exam field is on the section shown first; the other sections are reached by tapping
        // their headers before typing.
        screen.type("JEE Main Application No.", "250310012345");
        screen.tap("Personal Information");
        screen.type("Last Name", "Singh Rathore");
        screen.tap("Communication Details");
        // The location search is driven by typing a place name and coordinates into the picker and
        // confirming, so the address fields are filled without any map.
        screen.tap("Search your location (fills city, district and pincode)");
        screen.type("place_name", "Shivajinagar, Pune");
        screen.type("place_latitude", "18.53");
        screen.type("place_longitude", "73.85");
        screen.tap("place_ok");
        screen.waitFor(1);
        // Pincode and state were never typed, so finding them proves the place lookup filled them.
        assertNotNull(screen.findByText("411001"));
        assertNotNull(screen.findByText("Maharashtra"));

        // A successful update both shows this toast and moves to the dashboard.
        update("Profile details updated successfully. You are now on Dashboard.");
        assertTrue(screen.currentFragment() instanceof DashboardFragment);
        JsonObject user = Users.byId(server(), "2101");
        // The stored city is the one derived from the searched place, not the full typed place
        // name. The exam number is stored per package under exam_details.
        assertEquals("Pune", user.get("city").getAsString());
        assertEquals("250310012345", user.getAsJsonObject("exam_details").getAsJsonObject("P200").get("jee_main_application_no").getAsString());

        screen.tap("Profile");
        screen.waitFor(1);
        // On reopening, an exam detail that is already stored is shown disabled.
        assertFalse("a stored exam detail is locked", screen.findByText("250310012345").isEnabled());
        screen.tap("Personal Information");
        assertNotNull(screen.findByText("Singh Rathore"));
        screen.tap("Communication Details");
        assertNotNull(screen.findByText("Pune"));
        assertNotNull(screen.findByText("Maharashtra"));
    }

    @Test
    public void profileRejectsBadNamesAadhaarPincodeAndExamDetails() {
        // Removing the stored exam details keeps the exam field editable, since the previous test
        // shows that a stored value is locked.
        Users.byId(server(), "2101").remove("exam_details");
        launchLoggedIn("2101");
        screen.tap("Profile");
        screen.waitFor(1);
        screen.type("JEE Main Application No.", "12345");
        update("JEE Main Application No. must have 12 digits");
        // Each bad value is replaced by a valid one, so the next update fails only on the field
        // under test.
        screen.type("JEE Main Application No.", "250310099999");

        screen.tap("Personal Information");
        screen.type("Last Name", "S");
        update("Single character is not allowed");
        screen.type("Last Name", "Singh2");
        update("Last name must have only alphabets, space, dot");
        screen.type("Last Name", "Singh");
        screen.type("Aadhaar No.", "12345678901");
        // Eleven digits fail the 12-digit rule.
        update("Please fill valid 12-digit Aadhar No.");
        // Clearing the field lets the later updates pass it, as their failures are about the
        // pincode.
        screen.type("Aadhaar No.", "");

        screen.tap("Communication Details");
        screen.type("Pincode", "32400");
        update("Please fill valid 6 -digit Pincode");
        // With Nepal chosen, the required pincode length drops from 6 to 5, so the 6-digit value
        // that would pass for the default country fails.
        screen.pick("Country", "Nepal");
        screen.type("Pincode", "324005");
        update("Please fill valid 5 -digit Pincode");
        // No failed update leaves the profile fragment.
        assertTrue(screen.currentFragment() instanceof StudenProfileFragment);
    }

    /**
     * Reads the code that the server last issued for this user. It throws if the user has no
     * record of that kind.
     */
    private String pendingCode(String userId, String kind) {
        return Users.byId(server(), userId).getAsJsonObject(kind).get("code").getAsString();
    }

    @Test
    public void emailIsVerifiedFromTheDashboardWithTheCodeSentToIt() {
        launchLoggedIn("2102");
        screen.tap("tv_email_verify");
        assertEquals("ananya.iyer@example.com", ((TextView) screen.findById("et_email_id")).getText().toString());
        screen.tap("tv_otp_verify_btn");
        assertTrue(screen.currentFragment() instanceof OtpVerifyEmailCaptureFragment);
        // Picks a code that surely differs from the real one: 111111 when the pending code is
        // 000000, otherwise 000000.
        screen.type("et_otp", "000000".equals(pendingCode("2102", "pending_email")) ? "111111" : "000000");
        screen.tap("tv_verify");
        assertNotNull(screen.findByText("The code is not correct"));
        screen.type("et_otp", pendingCode("2102", "pending_email"));
        screen.tap("tv_verify");
        screen.waitFor(1);
        assertTrue(screen.currentFragment() instanceof DashboardFragment);
        assertEquals("1", Users.byId(server(), "2102").get("e_verify").getAsString());
        // Once the e-mail is verified, the dashboard no longer shows the verify link.
        assertNull(screen.findById("tv_email_verify"));
    }

    @Test
    public void emailIsChangedFromTheProfileButNotToATakenOne() {
        launchLoggedIn("2103");
        screen.tap("Profile");
        screen.waitFor(1);
        screen.tap("Basic Information");
        screen.tap("Edit");
        assertTrue(screen.currentFragment() instanceof EmailConfirmationFragment);
        screen.type("emailEditText", "riya@example.com");
        screen.tap("btn_send");
        assertNotNull(screen.findByText("This e-mail is already registered with another account"));
        // The taken-address message is a dialog, which must be dismissed before the field can be
        // typed into again.
        screen.tap("OK");
        screen.type("emailEditText", "rohan.g@example.com");
        screen.tap("btn_send");
        // Read only after btn_send, which is what issues the code.
        screen.type("otpEditText", pendingCode("2103", "pending_email"));
        screen.tap("otp_confirmation_btn");
        assertEquals("Verified successfully", ShadowToast.getTextOfLatestToast());
        screen.waitFor(1);
        assertTrue(screen.currentFragment() instanceof StudenProfileFragment);
        screen.tap("Basic Information");
        assertNotNull(screen.findByText("rohan.g@example.com"));
    }

    /**
     * Shared start for the mobile tests. India is picked so that the 10-digit numbers below count
     * as valid.
     */
    private void openMobileChange(String userId) {
        launchLoggedIn(userId);
        screen.tap("Profile");
        screen.waitFor(1);
        screen.tap("Communication Details");
        screen.tap("Edit");
        assertTrue(screen.currentFragment() instanceof MobileConfirmationFragment);
        screen.pick("spn_country", "India");
    }

    @Test
    public void mobileIsChangedWithTheSmsCodeAfterAWrongOneAndAResend() {
        openMobileChange("2103");
        screen.type("mobileNoEditText", "98123");
        screen.tap("btn_verify_via_otp");
        assertNotNull(screen.findByText("Enter a valid mobile number"));
        screen.type("mobileNoEditText", "9812345690");
        screen.tap("btn_verify_via_otp");
        String code = pendingCode("2103", "pending_mobile");
        screen.type("otpEditText", code.equals("000000") ? "111111" : "000000");
        screen.tap("otp_confirmation_btn");
        assertNotNull(screen.findByText("The code is not correct"));
        screen.tap("tv_resend");
        // Read again after the resend, so the code typed is the current one whether or not the
        // resend replaced it.
        screen.type("otpEditText", pendingCode("2103", "pending_mobile"));
        screen.tap("otp_confirmation_btn");
        screen.waitFor(1);
        assertTrue(screen.currentFragment() instanceof StudenProfileFragment);
        screen.tap("Communication Details");
        assertNotNull(screen.findByText("9812345690"));
        assertEquals("1", Users.byId(server(), "2103").get("m_verify").getAsString());
    }

    @Test
    public void turningThePhoneWhileTheCodeIsAskedForLeavesNoLateAnswerToTheOldScreen() {
        openMobileChange("2103");
        screen.type("mobileNoEditText", "9812345690");
        // Clicks the view directly and turns at once, so the screen is recreated while the code
        // request is still outstanding. The test passes only if the recreated screen is still the
        // mobile confirmation fragment.
        screen.findById("btn_verify_via_otp").performClick();
        turn();
        assertTrue(screen.currentFragment() instanceof MobileConfirmationFragment);
    }

    @Test
    public void mobileIsVerifiedByAMissedCallOnceTheCallArrives() throws Exception {
        openMobileChange("2103");
        screen.type("mobileNoEditText", "9812345691");
        screen.tap("btn_verify_via_call");
        // Tapping the shown number must start a dial intent whose URI is tel: followed by that
        // same number.
        String ringNumber = ((TextView) screen.findById("oneRingNumberTv")).getText().toString();
        screen.tap("oneRingNumberTv");
        android.content.Intent dial = org.robolectric.Shadows.shadowOf(screen.activity()).getNextStartedActivity();
        assertEquals("tel:" + ringNumber, dial.getDataString());
        screen.tap("missed_call_confirmation_btn");
        // Confirming before any call arrives is refused with a message naming the number.
        assertNotNull(screen.findByText("We have not received a missed call from 9812345691 yet"));

        // the telephony provider reports the call to the server
        java.net.HttpURLConnection hook = (java.net.HttpURLConnection) new java.net.URL(server().baseUrl()
                + "/telephony/missed-call?from=%2B919812345691&to=" + ringNumber).openConnection();
        // getResponseCode is what sends the request. The caller number is URL-encoded, with %2B
        // standing for a leading plus.
        assertEquals(200, hook.getResponseCode());
        screen.tap("missed_call_confirmation_btn");
        screen.waitFor(1);
        assertTrue(screen.currentFragment() instanceof StudenProfileFragment);
        // The stored number has no country prefix, although the hook reported it with one.
        assertEquals("9812345691", Users.byId(server(), "2103").get("mobile_number").getAsString());
    }
}
