/*
 * Builds the form-field maps that the app sends as POST parameters to its web service, with one
 * static factory method per request. Each method fills a HashMap with fixed key names and argument
 * values, then returns it. The two exceptions are basicInfoSignUPParams, which fills and returns
 * the caller's map, and setUploadDocParameters, which extends the map from setDashboardParams.
 * Most account-bound requests add the session token stored in OnlineTestPreferences under
 * "authToken", and several add it only when that value is non-empty. A few methods derive values:
 * the Android device id, a FirebaseInstanceId push token, or comma- and colon-joined strings built
 * from package id sets and ScheduleData lists. No state is kept between calls.
 */
package series.test.online.com.onlinetestseries.webservices;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import series.test.online.com.onlinetestseries.R;
import series.test.online.com.onlinetestseries.push.RefreshDeviceTokenService;
import series.test.online.com.onlinetestseries.testscheduler.ScheduleData;
import series.test.online.com.onlinetestseries.utils.OnlineTestLog;
import series.test.online.com.onlinetestseries.utils.OnlineTestPreferences;

/**
 * Prepares the request parameters for post request
 */
public class PostParameters {
    /**
     * Public so callers can build or read the same field names. KEY_AUTH_TOKEN holds the same text
     * as the "authtoken" literal used by many methods below, so both forms yield the same field.
     */
    public static final String KEY_AUTH_TOKEN = "authtoken", KEY_EMAILID = "email", KEY_PASSWORD = "password";
    private static final String KEY_UPDATE_PROFILE = "profile_update", KEY_USERNAME = "username";
    private static final String KEY_TEST_DATA = "test_data", KEY_SUBMIT_TEST = "submit_test", KEY_SAVE_ID = "save_id", KEY_RESUME_ID = "resume_id";
    private static final String KEY_TEST_ID = "test_id", KEY_PACKAGE_ID = "package_id", KEY_TEST_TYPE = "type";
    /**
     * OS_NAME is sent under KEY_OS by setCheckAppUpdateParams. The two-argument setDashboardParams
     * writes the same "os"/"android" pair as literals.
     */
    private static final String OS_NAME = "android";
    /**
     * Field names for the app-update check: platform, version, app label, device id and push
     * token.
     */
    private static final String KEY_OS = "os", KEY_APP_VERSION = "app_version", KEY_APP_NAME = "app_name", KEY_MOBILE_DEVICE_ID = "mobile_device_id", KEY_USER_DEVICE_TOKEN = "user_device_token";

    /**
     * Sends the credentials under the "username" and "password" keys exactly as given. HashMap
     * accepts null, so a null argument produces a null-valued entry rather than an exception.
     */
    public static Map<String, String> userSignIn(String username, String password) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(KEY_USERNAME, username);
        params.put(KEY_PASSWORD, password);
        return params;
    }

    /**
     * The argument named random is sent under "country_code" here and in every other login, OTP
     * and signup builder that takes it. This five-field set is identical to sendOtpForLoginParams
     * and sendOtpForgotPwdParams.
     */
    public static Map<String, String> newSignIn(String encode_number, String mobile_code, String random,String country_name,String time_zone) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("login_value", encode_number);
        map.put("mobile_code", mobile_code);
        map.put("country_code", random);
        map.put("country", country_name);
        map.put("time_zone_name", time_zone);
        return map;
    }
    /**
     * Same five fields as newSignIn, plus the typed password under "user_filled_password".
     */
    public static Map<String, String> loginPwdParams(String encode_number, String pwd, String mobile_code, String random, String country_name, String time_zone) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("login_value", encode_number);
        map.put("mobile_code", mobile_code);
        map.put("country_code", random);
        map.put("country", country_name);
        map.put("time_zone_name", time_zone);
        map.put("user_filled_password", pwd);
        return map;
    }

    /**
     * Same five fields as newSignIn, plus the code the user typed under "user_filled_otp".
     */
    public static Map<String, String> loginOtpParams(String encode_number,  String otp, String mobile_code, String random, String country_name, String time_zone) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("login_value", encode_number);
        map.put("mobile_code", mobile_code);
        map.put("country_code", random);
        map.put("country", country_name);
        map.put("time_zone_name", time_zone);
        map.put("user_filled_otp", otp);
        return map;
    }

    /**
     * Produces the same keys and values as newSignIn for the same arguments.
     */
    public static Map<String, String> sendOtpForLoginParams(String encode_number, String mobile_code, String random, String country_name, String time_zone) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("login_value", encode_number);
        map.put("mobile_code", mobile_code);
        map.put("country_code", random);
        map.put("country", country_name);
        map.put("time_zone_name", time_zone);
        return map;
    }


    /**
     * Packs the four signup values into one JSON object and sends its text as the single field
     * "signup_user_data". A null argument leaves its name out of that JSON, because JSONObject.put
     * with a null value removes the mapping.
     */
    public static Map<String, String> userNewSignup(String email, String password, String mLastName, String mFirstName, String returndata) {

        Map<String, String> params = new HashMap<>();
        JSONObject data = new JSONObject();
        try {
            data.put("email", email);
            data.put("password", password);
            data.put("lastname", mLastName);
            data.put("firstname", mFirstName);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("signup_user_data", data.toString());
        // return_data is added only when returndata is neither null nor "". Otherwise the request
        // carries just the JSON field.
        if (returndata != null && !returndata.equals("")) {
            params.put("return_data", returndata);
        }
        return params;

    }

    /**
     * The loggedin flag picks the action. When it is false, the request carries action_value
     * "login_mvc" plus the stored auth token. When it is true, action_value is an empty string and
     * no token is sent.
     */
    public static Map<String, String> userSignup(Context context, String email, String password, String phone, String mobile_code, String random, boolean resendOtp, boolean loggedin ) {
        Map<String, String> map = new HashMap<>();
        map.put("email", email);
        map.put("password",password);
        map.put("mobile_number",phone);
        map.put("mobile_code",mobile_code);
        map.put("country_code",random);
        // The "resendOtp" key is present only when resendOtp is true. There is no "no" value,
        // unlike getMobileConfirmationParams, which sends "resend" in both cases.
        if (resendOtp) {
            map.put("resendOtp","yes");
        }
        if (!loggedin) {
            map.put("action_value", "login_mvc");
            map.put("authtoken", OnlineTestPreferences.getString(context, "authToken"));
        } else {
            map.put("action_value", "");
        }
        return map;
    }

    /**
     * Same fields and loggedin branching as userSignup, without the resend flag, plus country,
     * time zone and the typed OTP under "user_filled_otp".
     */
    public static Map<String, String> otpVerifyParams(Context context,String email, String password, String phone, String mobile_code, String random, String otp,String country_name,String time_zone, boolean loggedin) {
        Map<String, String> map = new HashMap<>();
        map.put("email", email);
        map.put("password",password);
        map.put("mobile_number",phone);
        map.put("mobile_code",mobile_code);
        map.put("country_code",random);
        map.put("country",country_name);
        map.put("time_zone_name",time_zone);
        map.put("user_filled_otp",otp);
        if (!loggedin) {
            map.put("action_value", "login_mvc");
            map.put("authtoken", OnlineTestPreferences.getString(context, "authToken"));
        } else {
            map.put("action_value", "");
        }
        return map;
    }


    /**
     * Mirrors otpVerifyParams, but the sid argument goes under the uppercase key "SID" in place of
     * the OTP.
     */
    public static Map<String, String> missedCallVerifyParams(Context context,String email, String password, String phone, String mobile_code, String random, String sid,String country_name,String time_zone, boolean loggedin) {
        Map<String, String> map = new HashMap<>();
        map.put("email", email);
        map.put("password",password);
        map.put("mobile_number",phone);
        map.put("mobile_code",mobile_code);
        map.put("country_code",random);
        map.put("country",country_name);
        map.put("time_zone_name",time_zone);
        map.put("SID",sid);
        if (!loggedin) {
            map.put("action_value", "login_mvc");
            map.put("authtoken", OnlineTestPreferences.getString(context, "authToken"));
        } else {
            map.put("action_value", "");
        }
        return map;
    }


    /**
     * Forgot-password request. The fields match sendOtpForLoginParams, so the server must tell the
     * two apart by the endpoint.
     */
    public static Map<String, String> sendOtpForgotPwdParams(String encode_number, String mobile_code, String random, String country_name, String time_zone) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("login_value", encode_number);
        map.put("mobile_code", mobile_code);
        map.put("country_code", random);
        map.put("country", country_name);
        map.put("time_zone_name", time_zone);
        return map;
    }

    /**
     * Forgot-password OTP check. The fields match loginOtpParams, with the code under
     * "user_filled_otp".
     */
    public static Map<String, String> verifyOtpForgotPwdParams(String encode_number, String otp, String mobile_code, String random, String country_name, String time_zone) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("login_value", encode_number);
        map.put("mobile_code", mobile_code);
        map.put("country_code", random);
        map.put("country", country_name);
        map.put("time_zone_name", time_zone);
        map.put("user_filled_otp", otp);
        return map;
    }

    /**
     * Carries the same fields and loggedin branching as userSignup but has no resend option.
     */
    public static Map<String, String> getMissedCallNumberParams(Context context,String email, String password, String phone, String mobile_code, String random, boolean loggedin) {
        Map<String, String> map = new HashMap<>();
        map.put("email", email);
        map.put("password",password);
        map.put("mobile_number",phone);
        map.put("mobile_code",mobile_code);
        map.put("country_code",random);
        if (!loggedin) {
            map.put("action_value", "login_mvc");
            map.put("authtoken", OnlineTestPreferences.getString(context, "authToken"));
        } else {
            map.put("action_value", "");
        }
        return map;
    }


    /**
     * No auth token is sent; the account is identified only by the email and names.
     */
    public static Map<String, String> userGoogleSignup(String email, String firstName, String lastName) {
        Map<String, String> map = new HashMap<>();
        map.put("email", email);
        map.put("first_name",firstName);
        map.put("last_name",lastName);
        return map;
    }

    public static Map<String, String> forgetPassword(String email) {
        Map<String, String> map = new HashMap<>();
        map.put("email", email);
        return map;
    }


    /**
     * The email plus the stored auth token, so the code is tied to the signed-in account.
     */
    public static Map<String, String> sendEmailOtp(Context mContext, String email) {
        Map<String, String> map = new HashMap<>();
        map.put("email", email);
        map.put("authtoken", OnlineTestPreferences.getString(mContext, "authToken"));
        return map;
    }

    /**
     * The OTP is sent under "code", the same key getEmailOTPConfirmationParams uses.
     */
    public static Map<String, String> verifyEmailOtpParams(Context mContext, String email, String otp) {
        Map<String, String> map = new HashMap<>();
        map.put("email", email);
        map.put("code", otp);
        map.put("authtoken", OnlineTestPreferences.getString(mContext, "authToken"));
        return map;
    }

    /**
     * The activation code goes together with the session token.
     */
    public static Map<String, String> thirdPartyActivateParams(Context mContext, String activation_code) {
        Map<String, String> map = new HashMap<>();
        map.put("activation_code", activation_code);
        map.put("authtoken", OnlineTestPreferences.getString(mContext, "authToken"));
        return map;
    }

    /**
     * authenticatedId is sent under "fbid". Gender is passed through unchanged.
     */
    public static Map<String, String> userFacebookSignup(String email, String authenticatedId, String firstName, String lastName, String gender) {
        Map<String, String> map = new HashMap<>();
        map.put("email", email);
        map.put("fbid", authenticatedId);
        map.put("first_name", firstName);
        map.put("last_name", lastName);
        map.put("gender", gender);

        return map;
    }

    /**
     * Writes into the caller's map and returns that same object, so the caller's HashMap is
     * changed. Any existing "authtoken", "real_fname" or "real_lname" entries are overwritten.
     */
    public static Map<String, String> basicInfoSignUPParams(Context mContext, HashMap<String, String> basicInfoParams, String firstName, String lastName) {
        basicInfoParams.put("authtoken", OnlineTestPreferences.getString(mContext, "authToken"));
        basicInfoParams.put("real_fname", firstName);
        basicInfoParams.put("real_lname", lastName);
        return basicInfoParams;
    }

    /**
     * Token-only map. setUploadDocParameters builds on this map.
     */
    public static Map<String, String> setDashboardParams(Context mActContext) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("authtoken", OnlineTestPreferences.getString(mActContext, "authToken"));
        return params;
    }


    /**
     * The status value is sent under "method".
     */
    public static Map<String, String> setWhatsappSubscriptionParams(Context mActContext, String status) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("authtoken", OnlineTestPreferences.getString(mActContext, "authToken"));
        params.put("method",status);
        return params;
    }

    /**
     * The same kind of toggle, but the status value goes under "is_subscribe".
     */
    public static Map<String, String> setSmsSubscriptionParams(Context mActContext, String status) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("authtoken", OnlineTestPreferences.getString(mActContext, "authToken"));
        params.put("is_subscribe",status);
        return params;
    }

    public static Map<String, String> setScholarCodeListParams(Context mActContext, String packageId) {
        Map<String, String> params = new HashMap<>();
        params.put("authtoken", OnlineTestPreferences.getString(mActContext, "authToken"));
        // The key set is logged before "package_ids" is put, so the log shows only the authtoken
        // key.
        OnlineTestLog.d("post:" + params.keySet());
        params.put("package_ids", packageId);
        return params;
    }


    /**
     * Every field is put even when its value is null. status, purchased_case and payment_mode are
     * passed through unchanged.
     */
    public static Map<String, String> setAddRemoveCartApiParams(Context mActContext, String package_id, String status, String cartPackageIds, String purchased_case, String payment_mode) {
        Map<String, String> params = new HashMap<>();
        params.put("authtoken", OnlineTestPreferences.getString(mActContext, "authToken"));
        params.put("package_id", package_id);
        params.put("status", status);
        params.put("package_ids", cartPackageIds);
        params.put("purchased_case", purchased_case);
        params.put("payment_mode", payment_mode);
        return params;
    }


    /**
     * Carries one id to remove and one to add in a single request.
     */
    public static Map<String, String> setAddAndRemoveCartApiParams(Context mActContext, String remove_id, String add_id) {
        Map<String, String> params = new HashMap<>();
        params.put("authtoken", OnlineTestPreferences.getString(mActContext, "authToken"));
        params.put("remove_id", remove_id);
        params.put("add_id", add_id);
        return params;
    }

    /**
     * Sends platform, version, the app_name string resource, the Settings.Secure.ANDROID_ID value
     * and the current push token. The Log.e calls print the map after the first, second and last
     * additions.
     */
    public static Map<String, String> setCheckAppUpdateParams(Context mContext, String app_version) {
        Map<String,String> params = new HashMap<>();
        params.put(KEY_OS,OS_NAME);
        Log.e("Erroer1", params.toString());
        params.put(KEY_APP_VERSION,app_version);
        Log.e("Erroer2", params.toString());
        params.put(KEY_APP_NAME,mContext.getString(R.string.app_name));
        params.put(KEY_MOBILE_DEVICE_ID, Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID));
        // When FirebaseInstanceId has no token yet, the field is sent as "" and
        // RefreshDeviceTokenService is started. The update check still goes out in that call with
        // the empty token.
        if (FirebaseInstanceId.getInstance().getToken() != null) {
            params.put(KEY_USER_DEVICE_TOKEN, FirebaseInstanceId.getInstance().getToken());
        } else {
            params.put(KEY_USER_DEVICE_TOKEN,"");
            mContext.startService(new Intent(mContext, RefreshDeviceTokenService.class));
        }
        Log.e("Erroer3", params.toString());
        return params;
    }

    /**
     * The token is added only when TextUtils.isEmpty reports it non-empty, which covers both null
     * and "". dob and roll_number are sent in every case.
     */
    public static Map<String, String> setTallentexStudentExists(Context mContext, String dob, String roll_number) {
        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(OnlineTestPreferences.getString(mContext, "authToken"))) {
            params.put("authtoken", OnlineTestPreferences.getString(mContext, "authToken"));
        }
        params.put("dob",dob);
        params.put("roll_number",roll_number);
        return params;
    }

    /**
     * Only the mobile number is sent; no token is added.
     */
    public static Map<String, String> setTallentexSendOtpMultipleMobile(Context mContext, String mobile_number) {
        Map<String, String> params = new HashMap<>();
        params.put("mobile_number",mobile_number);
        return params;
    }

    /**
     * Adds the token under the same non-empty rule as setTallentexStudentExists, then identity
     * fields, the number and its OTP.
     */
    public static Map<String, String> setTallentexSingleMobVerify(Context mContext, String otp, String mobile_number,String dob, String roll_number) {
        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(OnlineTestPreferences.getString(mContext, "authToken"))) {
            params.put("authtoken", OnlineTestPreferences.getString(mContext, "authToken"));
        }
        params.put("dob",dob);
        params.put("roll_number", roll_number);
        params.put("mobile_number",mobile_number);
        params.put("otp",otp);
        return params;
    }

    /**
     * Sends no token. The first number/OTP pair goes under "mobile_number"/"otp" and the second
     * under "mobile_number_new"/"otp_new".
     */
    public static Map<String, String> setTallentexMultiMobVerify(Context mContext, String otp_1, String mobile_number1,String otp_2, String mobile_number2, String dob, String roll_number) {
        Map<String, String> params = new HashMap<>();
        params.put("dob",dob);
        params.put("roll_number", roll_number);
        params.put("mobile_number",mobile_number1);
        params.put("otp",otp_1);
        params.put("mobile_number_new",mobile_number2);
        params.put("otp_new",otp_2);
        return params;
    }

    /**
     * Overload of setDashboardParams that adds "os", "app_version" and the app_name resource. Only
     * the key set is logged, not the values.
     */
    public static Map<String, String> setDashboardParams(Context mActContext, String app_version) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("authtoken", OnlineTestPreferences.getString(mActContext, "authToken"));
        params.put("os", "android");
        params.put("app_version", app_version);
        params.put("app_name", mActContext.getString(R.string.app_name));
        OnlineTestLog.d("post:" + params.keySet());
        return params;
    }

    /**
     * The whole profile JSON is sent as one string field, "profile_update". jObject must not be
     * null, because toString is called on it.
     */
    public static Map<String, String> makeUpdateProfileParams(Context mActContext, JSONObject jObject) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(KEY_AUTH_TOKEN, OnlineTestPreferences.getString(mActContext, "authToken"));
        params.put(KEY_UPDATE_PROFILE, jObject.toString());
        return params;
    }

    public static Map<String, String> makeStartTestParams(Context mActContext, String testId, String packageId, String saveDataId) {
        Map<String, String> testParams = new HashMap<String, String>();
        testParams.put(KEY_AUTH_TOKEN, OnlineTestPreferences.getString(mActContext, "authToken"));
        testParams.put(KEY_TEST_ID, testId);
        testParams.put(KEY_PACKAGE_ID, packageId);
        // resume_id is added only for a real saved id. For example, "42" gives resume_id=42, while
        // null, "" or "null" in any letter case starts a fresh test.
        if (saveDataId != null && saveDataId.length() > 0 && !saveDataId.equalsIgnoreCase("null")) {
            testParams.put(KEY_RESUME_ID, saveDataId);
        }
        return testParams;
    }

    public static Map<String, String> makeSecondAttemptTestParams(Context mActContext, String packageId, String quizId) {
        Map<String, String> testParams = new HashMap<String, String>();
        testParams.put(KEY_AUTH_TOKEN, OnlineTestPreferences.getString(mActContext, "authToken"));
        // The type is fixed to "pquiz" for every second attempt. quiz_id uses a literal key.
        testParams.put(KEY_TEST_TYPE, "pquiz");
        testParams.put(KEY_PACKAGE_ID, packageId);
        testParams.put("quiz_id", quizId);
        return testParams;
    }

    /**
     * The overview kind passed in goes under "type".
     */
    public static Map<String, String> makeTestOverviewParams(Context mActContext, String testId, String packageId, String toverviewType) {
        Map<String, String> testParams = new HashMap<String, String>();
        testParams.put(KEY_AUTH_TOKEN, OnlineTestPreferences.getString(mActContext, "authToken"));
        testParams.put(KEY_TEST_ID, testId);
        testParams.put(KEY_PACKAGE_ID, packageId);
        testParams.put(KEY_TEST_TYPE, toverviewType);
        return testParams;
    }

    /**
     * The parameter names differ from the wire keys: packageId is sent as "group_id" and paperId
     * as "ques_id".
     */
    public static Map<String, String> makeRevisionListParams(Context mActContext, String packageId, String paperId, String enableErrorReport) {
        Map<String, String> testParams = new HashMap<String, String>();
        testParams.put(KEY_AUTH_TOKEN, OnlineTestPreferences.getString(mActContext, "authToken"));
        testParams.put("group_id", packageId);
        testParams.put("ques_id", paperId);
        testParams.put("enable_error_report", enableErrorReport);
        return testParams;
    }

    /**
     * Sends the package, paper and question ids, the note, and which list (list_type) the question
     * goes into.
     */
    public static Map<String, String> makeAddToBookmarkListParams(Context mActContext, String packageId, String paperId, String question_id, String note, String listType) {
        Map<String, String> testParams = new HashMap<>();
        testParams.put(KEY_AUTH_TOKEN, OnlineTestPreferences.getString(mActContext, "authToken"));
        testParams.put("package_id", packageId);
        testParams.put("paper_id", paperId);
        testParams.put("ques_id", question_id);
        testParams.put("note", note);
        testParams.put("list_type", listType);
        return testParams;
    }

    /**
     * paperId is sent under "ques_id", so callers pass the question id in that parameter.
     */
    public static Map<String, String> makeUpdateNoteBookmarkListParams(Context mActContext, String paperId, String note, String listType) {
        Map<String, String> testParams = new HashMap<>();
        testParams.put(KEY_AUTH_TOKEN, OnlineTestPreferences.getString(mActContext, "authToken"));
        testParams.put("ques_id", paperId);
        testParams.put("note", note);
        testParams.put("list_type", listType);
        return testParams;
    }

    /**
     * Like the note update, this identifies the entry by "ques_id" plus "list_type".
     */
    public static Map<String, String> removeQnsRevisionOrBookmarkListParams(Context mActContext, String paperId, String listType) {
        Map<String, String> testParams = new HashMap<>();
        testParams.put(KEY_AUTH_TOKEN, OnlineTestPreferences.getString(mActContext, "authToken"));
        testParams.put("ques_id", paperId);
        testParams.put("list_type", listType);
        return testParams;
    }

    /**
     * Sends the same four keys as makeTestOverviewParams; only the endpoint differs.
     */
    public static Map<String, String> makeGetIncrementalTestParams(Context context, String testId, String packageId, String type) {
        Map<String, String> params = new HashMap<>();
        params.put(KEY_AUTH_TOKEN, OnlineTestPreferences.getString(context, "authToken"));
        params.put(KEY_TEST_ID, testId);
        params.put(KEY_PACKAGE_ID, packageId);
        params.put(KEY_TEST_TYPE, type);
        return params;
    }

    /**
     * Score details, user data and the revision list are passed as already-serialized strings and
     * sent unchanged next to the test and package ids.
     */
    public static Map<String, String> makeSaveIncrementalTestParams(Context context, String testId, String packageId, String s_score_details, String user_t1_data, String revision_list_t1, String score, String status) {
        Map<String, String> params = new HashMap<>();
        params.put(KEY_AUTH_TOKEN, OnlineTestPreferences.getString(context, "authToken"));
        params.put(KEY_TEST_ID, testId);
        params.put(KEY_PACKAGE_ID, packageId);
        params.put("score_details", s_score_details);
        params.put("user_t1_data", user_t1_data);
        params.put("revision_list_t1", revision_list_t1);
        params.put("score", score);
        params.put("status", status);

        return params;
    }

    /**
     * The last field uses the camelCase key "pageType", while the others are snake_case.
     */
    public static Map<String, String> makeTestOverviewErrorReportParams(Context mActContext, String paperId, String packageId, String metaId, String questionId, String queryFromPage, String pageType) {
        Map<String, String> testParams = new HashMap<String, String>();
        testParams.put(KEY_AUTH_TOKEN, OnlineTestPreferences.getString(mActContext, "authToken"));
        testParams.put("paper_id", paperId);
        testParams.put("package_id", packageId);
        testParams.put("meta_id", metaId);
        testParams.put("question_id", questionId);
        testParams.put("query_from_page", queryFromPage);
        testParams.put("pageType", pageType);
        return testParams;
    }

    /**
     * packageId is sent under the abbreviated key "pckg_id", and the id and type under plain "id"
     * and "type".
     */
    public static Map<String, String> makeLeaderBoardParams(Context context, String id, String packageId, String type) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(KEY_AUTH_TOKEN, OnlineTestPreferences.getString(context, "authToken"));
        params.put("id", id);
        params.put("pckg_id", packageId);
        params.put("type", type);
        return params;
    }

    public static Map<String, String> makeSubmitTestParams(Context context, String submitData, String submitTest, String saveId, String additionalId) {
        Map<String, String> submitTestParams = new HashMap<String, String>();
        submitTestParams.put(KEY_AUTH_TOKEN, OnlineTestPreferences.getString(context, "authToken"));
        submitTestParams.put(KEY_TEST_DATA, submitData);
        submitTestParams.put(KEY_SUBMIT_TEST, submitTest);
        // original_test_id is sent only when additionalId is non-empty. save_id is put in every
        // case, even when saveId is null.
        if (!TextUtils.isEmpty(additionalId))
            submitTestParams.put("original_test_id", additionalId);
        submitTestParams.put(KEY_SAVE_ID, saveId);
        return submitTestParams;
    }

    /**
     * The survey answers are sent as one preformatted string under "survey_response".
     */
    public static Map<String, String> makeSurveySubmitParams(Context context, String contentId, String packageId, String surveyResponse) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(KEY_AUTH_TOKEN, OnlineTestPreferences.getString(context, "authToken"));
        params.put("content_id", contentId);
        params.put(KEY_PACKAGE_ID, packageId);
        params.put("survey_response", surveyResponse);
        return params;
    }

    /**
     * Both passwords are sent exactly as given, together with the session token.
     */
    public static Map<String, String> getChangePasswordParams(Context mActContext, String oldPassword, String newPassword) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(KEY_AUTH_TOKEN, OnlineTestPreferences.getString(mActContext, "authToken"));
        params.put("old_password", oldPassword);
        params.put("new_password", newPassword);
        return params;
    }

    /**
     * No auth token is sent. The reset is authorized by refHash, which is sent under "resethash"
     * together with user_id.
     */
    public static Map<String, String> setPasswordParams(String password1, String password2, String refHash, String userId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("password1", password1);
        params.put("password2", password2);
        params.put("resethash", refHash);
        params.put("user_id", userId);
        return params;
    }

    /**
     * Two values are mutually exclusive. When returnDat is non-empty, "return_data" is sent and
     * "mobile" is left out; otherwise "mobile" carries mobile_number. "resend" is always present
     * as "yes" or "no".
     */
    public static Map<String, String> getMobileConfirmationParams(Context mActContext, String mobile_number, String mobileCode, String sessionId, String returnDat, String default_tz, String country_code, boolean isReSend) {
        Map<String, String> params = new HashMap<String, String>();

        // Only null is skipped here, so an empty sessionId is still sent as "".
        if (sessionId != null)
            params.put("session_id", sessionId);

        // The token is read once and added only when it is non-null and non-empty.
        String authToken = OnlineTestPreferences.getString(mActContext, "authToken");
        if (authToken != null && !authToken.equals("")) {
            params.put("authtoken", authToken);
        }
        if (returnDat != null && !returnDat.equals("")) {
            params.put("return_data", returnDat);
        } else {
            params.put("mobile", mobile_number);
        }
        if (isReSend) {
            params.put("resend", "yes");
        } else {
            params.put("resend", "no");
        }
        params.put("mobile_code", mobileCode);
        params.put("default_timezone", default_tz);
        params.put("country_code", country_code);
        return params;
    }

    /**
     * The map may come back empty when no token is stored.
     */
    public static Map<String, String> getDocumentUploadStatusParams(Context mActContext) {
        Map<String, String> params = new HashMap<String, String>();
        String authToken = OnlineTestPreferences.getString(mActContext, "authToken");
        if (authToken != null && !authToken.equals("")) {
            params.put("authtoken", authToken);
        }
        return params;
    }

    /**
     * Follows the same return_data-or-mobile rule and the same token and session rules as
     * getMobileConfirmationParams, always with the typed code under "code".
     */
    public static Map<String, String> getOTPConfirmationParams(Context mActContext, String mobile_number, String mobileCode, String otpCode, String sessionId, String returnData, String default_tz, String country_code) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("code", otpCode);

        if (sessionId != null)
            params.put("session_id", sessionId);


        String authToken = OnlineTestPreferences.getString(mActContext, "authToken");
        if (authToken != null && !authToken.equals("")) {
            params.put("authtoken", authToken);
        }

        if (returnData != null && !returnData.equals("")) {
            params.put("return_data", returnData);
        } else {
            params.put("mobile", mobile_number);
        }
        params.put("default_timezone", default_tz);
        params.put("mobile_code", mobileCode);
        params.put("country_code", country_code);
        return params;
    }

    /**
     * jsonStringFormat must not be null, because toString is called on it. For a String, toString
     * returns the same text.
     */
    public static Map<String, String> updateVerificationDetails(Context mContext, String jsonStringFormat) {
        Map<String, String> params = new HashMap<>();
        params.put("authtoken", OnlineTestPreferences.getString(mContext, "authToken"));
        params.put("profile_details",jsonStringFormat.toString());
        return params;
    }

    /**
     * The package ids string and discount code are sent exactly as the caller formatted them.
     */
    public static Map<String, String> applyDiscountCodeParams(Context mContext, String packageIds, String discountCode) {
        Map<String, String> params = new HashMap<>();
        params.put("authtoken", OnlineTestPreferences.getString(mContext, "authToken"));
        params.put("package_ids",packageIds);
        params.put("discount_code",discountCode);

        return params;
    }


    /**
     * Adds payment_mode to the same fields that applyDiscountCodeParams sends.
     */
    public static Map<String, String> checkoutParams(Context mContext, String packageIds, String discountCode, String paymentMode) {
        Map<String, String> params = new HashMap<>();
        params.put("authtoken", OnlineTestPreferences.getString(mContext, "authToken"));
        params.put("package_ids",packageIds);
        params.put("discount_code",discountCode);
        params.put("payment_mode",paymentMode);
        return params;
    }

    /**
     * Starts from the token-only map of setDashboardParams(Context) and adds the file value under
     * "file".
     */
    public static Map<String, String> setUploadDocParameters(Context mActContext, String model_file) {
        Map<String, String> params = setDashboardParams(mActContext);
        params.put("file", model_file);

        return params;
    }

    /**
     * Sends the push token together with this device's Settings.Secure.ANDROID_ID, so the server
     * can link the token to both the account and the device.
     */
    public static Map<String, String> registerDeviceTokenParams(Context mContext, String userDeviceToken) {
        Map<String, String> params = new HashMap<>();
        params.put("authtoken", OnlineTestPreferences.getString(mContext, "authToken"));
        params.put("user_device_token", userDeviceToken);
        params.put("mobile_device_id", Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID));

        return params;
    }
    /**
     * Token-only map.
     */
    public static Map<String, String> tallentexSubscriptionParams(Context mContext) {
        Map<String, String> newParams = new HashMap<String, String>();
        newParams.put("authtoken", OnlineTestPreferences.getString(mContext, "authToken"));
        return newParams;
    }

    /**
     * Token-only map, built the same way as tallentexSubscriptionParams.
     */
    public static Map<String, String> lastLoginUpdateParams(Context mContext) {
        Map<String, String> params = new HashMap<>();
        params.put("authtoken", OnlineTestPreferences.getString(mContext, "authToken"));
        return params;
    }

    /**
     * The email is sent with the token.
     */
    public static Map<String,String> getEmailConfirmationParams(Context mActContext,String email) {
        Map<String,String> params=new HashMap<String,String>();
        params.put("authtoken",OnlineTestPreferences.getString(mActContext,"authToken"));
        params.put("email",email);
        return params;
    }

    /**
     * Sends the typed code under "code" alongside the email and the token.
     */
    public static Map<String,String> getEmailOTPConfirmationParams(Context mActContext,String verify_code,String email) {
        Map<String,String> params=new HashMap<String,String>();
        params.put("authtoken",OnlineTestPreferences.getString(mActContext,"authToken"));
        params.put("code",verify_code);
        params.put("email",email);
        return params;
    }

    /**
     * The token is added only when the stored value is non-null and non-empty. Preferences are
     * read a second time to get the value that is put.
     */
    public static Map<String,String> classroomCheckExistStudent(Context mContext,String rollNumber,String dob){
        String authToken = OnlineTestPreferences.getString(mContext, "authToken");
        Map<String,String> params=new HashMap<>();
        if (authToken != null && !authToken.equals("")) {
            params.put("authtoken", OnlineTestPreferences.getString(mContext, "authToken"));
        }
        params.put("roll_number", rollNumber);
        params.put("dob", dob);
        OnlineTestLog.d(String.format("Params: ", ""+params));
        return params;
    }

    /**
     * The token follows the same non-empty rule. return_data is put in every case, even when it is
     * null.
     */
    public static Map<String,String> classroomResendEmail(Context mContext,String returnData){
        String authToken = OnlineTestPreferences.getString(mContext, "authToken");
        Map<String,String> params=new HashMap<>();
        if (authToken != null && !authToken.equals("")) {
            params.put("authtoken", OnlineTestPreferences.getString(mContext, "authToken"));
        }
        params.put("return_data", returnData);
        return params;
    }

    /**
     * The three document values go under keys ending in "-input".
     */
    public static Map<String,String> resubmitPreviousDocument(Context mContext,String studentImage,String studentSignature,String guardianSignature) {
        Map<String,String> params=new HashMap<>();
        params.put("authtoken", OnlineTestPreferences.getString(mContext, "authToken"));
        params.put("studentImage-input",studentImage);
        params.put("studentSignature-input",studentSignature);
        params.put("guardianSignature-input",guardianSignature);
        return params;
    }

    /**
     * Sends the package ids with the token.
     */
    public static Map<String, String> getCheckoutInfo(Context mContext, String packageIds) {
        Map<String,String> params=new HashMap<>();
        params.put("authtoken", OnlineTestPreferences.getString(mContext, "authToken"));
        params.put("package_ids",packageIds);
        return params;
    }

    /**
     * Looks up by order id with the token.
     */
    public static Map<String, String> getPackageInfo(Context mContext, String orderId) {
        Map<String,String> params=new HashMap<>();
        params.put("authtoken", OnlineTestPreferences.getString(mContext, "authToken"));
        params.put("order_id",orderId);

        return params;
    }


    /**
     * rollNumber and registrationNumber must be non-null, because isEmpty is called on both. Each
     * is sent only when non-empty, and registrationNumber goes under "form_number".
     */
    public static Map<String, String> addExamRollNumber(Context mContext, String rollNumber, String registrationNumber, String packageId) {
        Map<String,String> params = new HashMap<String, String>();
        params.put("authtoken",OnlineTestPreferences.getString(mContext, "authToken"));
        params.put("package_id", packageId);
        if (!rollNumber.isEmpty()) {
            params.put("roll_number",rollNumber);
        }
        if (!registrationNumber.isEmpty()) {
            params.put("form_number",registrationNumber);
        }

        return  params;
    }

    /**
     * Joins the set into one comma-separated "package_ids" value. For example, {"12","7"} gives
     * "12,7", in HashSet iteration order, which is unspecified. An empty set gives "".
     */
    public static Map<String, String> activateTallentex(Context mContext, HashSet<String> packageIds) {
        StringBuilder sb=new StringBuilder();
        Map<String,String> params = new HashMap<String, String>();
        params.put("authtoken",OnlineTestPreferences.getString(mContext, "authToken"));
        for (String s:packageIds){
            sb.append(s).append(",");
        }
        // Removes the trailing comma that the loop leaves after the last id.
        if (sb.length() > 1) {
            sb.deleteCharAt(sb.length() - 1);
        }
        params.put("package_ids", sb.toString());
        return  params;
    }


    /**
     * The token is added only when it is non-null and non-empty. keyId is sent under "test_id".
     */
    public static Map<String, String> makeDounloadCountParams(FragmentActivity mActContext, String keyId) {
        String authToken = OnlineTestPreferences.getString(mActContext, "authToken");
        Map<String, String> params = new HashMap<String, String>();

        if (authToken != null && !authToken.equals("")) {
            params.put(KEY_AUTH_TOKEN, OnlineTestPreferences.getString(mActContext, "authToken"));
        }
        params.put(KEY_TEST_ID, keyId);
        return params;
    }

    /**
     * Sends only the username, under the same key userSignIn uses.
     */
    public static Map<String, String> userIdParam(String mUsername) {
        Map<String, String> params = new HashMap<>();
        params.put(KEY_USERNAME,mUsername);
        return params;
    }

    /**
     * Sends no token. mEmail is sent under "user_id", and the class name under "class".
     */
    public static Map<String, String> enquirySupportParams(Context mContext, String mName, String mCountryCode, String mMobileCode, String mMobileNumber, String mClassName, String mEmail) {
        Map<String, String> params = new HashMap<>();
        params.put("name", mName);
        params.put("country_code", mCountryCode);
        params.put("mobile_code", mMobileCode);
        params.put("mobile", mMobileNumber);
        params.put("class", mClassName);
        params.put("user_id", mEmail);
        return params;
    }

    /**
     * The review status goes under "reviewed".
     */
    public static Map<String, String> rateStatusParams(Context mContext, String status) {
        Map<String, String> params = new HashMap<>();
        params.put("authtoken", OnlineTestPreferences.getString(mContext, "authToken"));
        params.put("reviewed", status);
        return params;
    }

    /**
     * Token-only map.
     */
    public static Map<String, String> setTestScheduleParams(Context mContext) {
        Map<String,String> formParams = new HashMap<>();
        formParams.put(KEY_AUTH_TOKEN, OnlineTestPreferences.getString(mContext, "authToken"));
        return formParams;
    }

    /**
     * Token-only map, built the same way as setTestScheduleParams.
     */
    public static Map<String, String> setTestReportParams(Context mContext) {
        Map<String,String> formParams = new HashMap<>();
        formParams.put(KEY_AUTH_TOKEN, OnlineTestPreferences.getString(mContext, "authToken"));
        return formParams;
    }

    /**
     * Encodes one schedule change as contentId:newValue:flag. For example, content id 55, newValue
     * "v" and push true give "55:v:1"; push false gives "55:v:0". push must be non-null, because
     * it is unboxed. reset_all is always "no".
     */
    public static Map<String, String> updateTestScheduleParams(Context mContext, ScheduleData bean, String newValue, Boolean push) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(KEY_AUTH_TOKEN, OnlineTestPreferences.getString(mContext, "authToken"));
        params.put("packageId",bean.getPackage_id());
        StringBuilder data=new StringBuilder();
        if (bean != null) {
            data.append(bean.getContent_id()).append(":").append(newValue).append(":");
            if (push){
                data.append("1");
            }
            else {
                data.append("0");
            }
        }
        params.put("data", data.toString());
        params.put("reset_all", "no");
        return params;

    }

    /**
     * Builds a reset list. datum must be non-null, because its size is read.
     */
    public static Map<String, String> resetReminderTestScheduleParams(Context mContext, ArrayList<ScheduleData> datum, String packageId, String resetAll) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(KEY_AUTH_TOKEN, OnlineTestPreferences.getString(mContext, "authToken"));
        params.put("packageId",packageId);
        StringBuilder data=new StringBuilder();
        if (datum.size() > 0) {
            for (int index = 0; index < datum.size(); index++) {
                ScheduleData bean = datum.get(index);
                // Only entries with a non-zero schedule date are included, each as
                // "contentId::0,". For example, ids 3 and 9 with dates and id 5 with date 0 give
                // "3::0,9::0" after trimming.
                if (bean.getSchedule_date() != 0) {
                    data.append(bean.getContent_id()).append("::").append("0,");
                }
            }
        }
        // drop the trailing comma
        if (data.length() > 0) {
            // When no entry qualifies, nothing is trimmed and "data" is sent as "".
            data.replace(data.length() - 1, data.length(), "");
        }
        params.put("data", data.toString());
        params.put("reset_all", resetAll);
        return params;
    }

    /**
     * subperiodID is sent as "oldWrapperID" and packageId as "newPackageId". user_id comes from
     * the stored "username" value, read through the three-argument getString.
     */
    public static Map<String, String> setUpdateStateNtseParams(Context mActContext, String packageId, String subperiodID, String orderId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(KEY_AUTH_TOKEN, OnlineTestPreferences.getString(mActContext, "authToken"));
        params.put("oldWrapperID", subperiodID);
        params.put("newPackageId", packageId);
        params.put("user_id", OnlineTestPreferences.getString(mActContext, "username", ""));
        params.put("order_id", orderId);
        return params;
    }

    /**
     * The topic ids and percentage are passed as strings and sent unchanged with the syllabus id.
     */
    public static Map<String,String> setUpdateMySyllabusParams(Activity mActContext, String syllabusId, String topicIds, String percentage) {
        Map<String,String> params = new HashMap<String, String>();
        params.put(KEY_AUTH_TOKEN, OnlineTestPreferences.getString(mActContext, "authToken"));
        params.put("syllabus_id",syllabusId);
        params.put("topic_ids",topicIds);
        params.put("percentage",percentage);
        return  params;
    }

    /**
     * deviceId is sent under "device" alongside the package id and token.
     */
    public static Map<String, String> setActivateDrillParams(Activity activity, String deviceId, String packageId) {
        Map<String, String> params = new HashMap<>();
        params.put(KEY_AUTH_TOKEN, OnlineTestPreferences.getString(activity, "authToken"));
        params.put("device",deviceId);
        params.put("package_id",packageId);

        return params;
    }
}
