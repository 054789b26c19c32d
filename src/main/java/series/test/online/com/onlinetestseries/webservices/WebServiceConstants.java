/*
 * Holds the request timeout and every endpoint URL of the app's server, each built by joining the
 * base host to a fixed path. The class has no methods, and all URLs are static final strings
 * computed once during class initialisation. Java runs static initialisers in textual order, so
 * BASE_URL_ONLINETEST gets its value before any URL reads it.
 */
package series.test.online.com.onlinetestseries.webservices;

public class WebServiceConstants {

    /**
     * This field is not final, but each URL below copies its value once, when the class is
     * initialised. Assigning a new base later changes only this field; every endpoint constant
     * keeps the old host. The system property onlinetest.base_url, when set before the class
     * loads, replaces the default host (runs and tests point it at the local server).
     */
    public static String BASE_URL_ONLINETEST = System.getProperty("onlinetest.base_url", "https://www.quizhub.example");

    /**
     * No unit is written here. Read as milliseconds, the unit Volley's retry policy takes, 90000
     * is 90 seconds. As a compile-time constant, the number is inlined into the code that uses it.
     */
    public static final int TIME_OUT = 90000;

    /**
     * Each URL is the base string plus a path. With the default host, this one ends in
     * /common/ajax-app-v2/login. The base is not a compile-time constant, so these fields are not
     * inlined into other classes and are read at run time. They must stay below the base field,
     * because a simple-name reference to it from above is rejected as an illegal forward
     * reference.
     */
    public static final String GET_LOGIN_TOKEN = BASE_URL_ONLINETEST + "/common/ajax-app-v2/login";
    /**
     * These eight share the /common/ajax-app-login-signup/ prefix, while the token path above and
     * the two below sit under ajax-app-v2. The paths name a first step and two alternative second
     * steps, one by password and one by one-time code.
     */
    public static final String NEW_LOGIN = BASE_URL_ONLINETEST + "/common/ajax-app-login-signup/login-step-one";
    public static final String LOGIN_VIA_PASSWORD = BASE_URL_ONLINETEST + "/common/ajax-app-login-signup/login-step-two-via-password";
    public static final String SEND_EMAIL_OTP = BASE_URL_ONLINETEST + "/common/ajax-app-login-signup/send-email-verification-code";
    public static final String SEND_OTP_FORGOT_PWD = BASE_URL_ONLINETEST + "/common/ajax-app-login-signup/send-otp-for-forgot-password";
    public static final String VERIFY_EMAIL_OTP = BASE_URL_ONLINETEST + "/common/ajax-app-login-signup/verify-email-verification-code";
    public static final String VERIFY_FORGOT_PWD_OTP = BASE_URL_ONLINETEST + "/common/ajax-app-login-signup/verify-otp-for-forgot-password";
    public static final String LOGIN_VIA_OTP = BASE_URL_ONLINETEST + "/common/ajax-app-login-signup/login-step-two-via-otp";
    public static final String SEND_OTP_FOR_LOGIN = BASE_URL_ONLINETEST + "/common/ajax-app-login-signup/send-otp-for-login";

    /**
     * These are two social sign-in paths under ajax-app-v2. Each carries its own -v2 suffix, so
     * changing the version of one leaves the other unchanged.
     */
    public static final String GET_GOOGLE_LOGIN_TOKEN = BASE_URL_ONLINETEST + "/common/ajax-app-v2/google-login-v2";
    public static final String GET_FACEBOOK_LOGIN_TOKEN = BASE_URL_ONLINETEST + "/common/ajax-app-v2/facebook-login-v2";

    /**
     * Version suffixes such as index-v2, index-v3 and index-v4 are part of each literal path, so
     * moving one endpoint to another version means editing only that string. The syllabus read and
     * update pair shares ajax-app-my-syllabus-meter, and the profile pair shares
     * ajax-app-my-profile.
     */
    public static final String GET_DASHBOARD_DATA = BASE_URL_ONLINETEST + "/common/ajax-app-dashboard-v2/index-v2";
    public static final String GET_FREE_TEST_API = BASE_URL_ONLINETEST + "/common/ajax-app-free-tests/index-v4";
    public static final String GET_RING_NUMBER = BASE_URL_ONLINETEST + "/common/ajax-app-my-profile/get-one-ring-number-image-v2";
    public static final String GET_MY_PACKAGE_TEST_API = BASE_URL_ONLINETEST + "/common/ajax-app-my-packages-v2/index-v4";
    public static final String GET_MY_REVISION_LIST_TEST_API = BASE_URL_ONLINETEST + "/common/ajax-app-my-revision-list/index";
    public static final String GET_MY_BOOKMARK_LIST_TEST_API = BASE_URL_ONLINETEST + "/common/ajax-app-my-bookmark-list/index";
    public static final String GET_MY_SYLLABUS_INDEX_API = BASE_URL_ONLINETEST + "/common/ajax-app-my-syllabus-meter/index";
    public static final String UPDATE_MY_SYLLABUS_INDEX_API = BASE_URL_ONLINETEST + "/common/ajax-app-my-syllabus-meter/update-syllabus";
    public static final String GET_MY_LEARNING_INDEX_API = BASE_URL_ONLINETEST + "/common/ajax-app-my-learning-index/index";
    public static final String GET_PROFILE_API = BASE_URL_ONLINETEST + "/common/ajax-app-my-profile/index-v3";
    public static final String MAKE_PROFILE_UPDATE_API = BASE_URL_ONLINETEST + "/common/ajax-app-my-profile/update-profile";


    /**
     * Test-taking and review paths are split across the ajax-app-test-center and
     * ajax-app-test-analysis modules and the two list modules.
     */
    public static final String START_TEST_API = BASE_URL_ONLINETEST + "/common/ajax-app-test-center/start-test-v3";
    public static final String TEST_OVERVIEW_API = BASE_URL_ONLINETEST + "/common/ajax-app-test-analysis/overview-v3";
    public static final String REVISION_LIST_QNS_ANS_API = BASE_URL_ONLINETEST + "/common/ajax-app-my-revision-list/get-complete-question-content";
    public static final String BOOKMARK_LIST_QNS_ANS_API = BASE_URL_ONLINETEST + "/common/ajax-app-my-bookmark-list/get-complete-question-content";
    /**
     * Adding and removing both go to ajax-app-my-revision-list, while updating a note goes to
     * ajax-app-my-bookmark-list. The module is set by the path string, not by the constant's name.
     */
    public static final String ADD_TO_BOOKMARK_LIST_API = BASE_URL_ONLINETEST + "/common/ajax-app-my-revision-list/add-user-question";
    public static final String UPDATE_TO_BOOKMARK_LIST_API = BASE_URL_ONLINETEST + "/common/ajax-app-my-bookmark-list/update-user-question-note";
    public static final String REMOVE_FROM_REVISION_OR_BOOKMARK_LIST_API = BASE_URL_ONLINETEST + "/common/ajax-app-my-revision-list/remove-user-question";
    public static final String TEST_ERROR_REPORT_API = BASE_URL_ONLINETEST + "/common/ajax-app-test-analysis/insert-user-error-report";
    public static final String LEADER_BOARD_API = BASE_URL_ONLINETEST + "/common/ajax-app-test-center/complete-analysis-paper-toppers";
    public static final String TEST_PERFORMANCE_API = BASE_URL_ONLINETEST + "/common/ajax-app-test-analysis/performance";
    public static final String TEST_SCORECARD_API = BASE_URL_ONLINETEST + "/common/ajax-app-test-analysis/score-card";
    public static final String GET_INCREMENTAL_TEST_API = BASE_URL_ONLINETEST + "/common/ajax-app-test-analysis/get-incremental-analysis";
    public static final String CREATE_NEW_QUIZ_API = BASE_URL_ONLINETEST + "/common/ajax-app-test-analysis/create-new-quiz";
    public static final String SAVE_INCREMENTAL_TEST_API = BASE_URL_ONLINETEST + "/common/ajax-app-test-analysis/save-incremental-score";
    public static final String TEST_SUBMIT_API = BASE_URL_ONLINETEST + "/common/ajax-app-test-center/save-submit-test";
    public static final String SURVEY_SUBMIT_API = BASE_URL_ONLINETEST + "/common/ajax-app-test-center/submit-survey-response";

    /**
     * The register-now path under ajax-app-v2 and the step-based signup paths under
     * ajax-app-login-signup are separate endpoints.
     */
    public static final String GET_SIGNUP_API = BASE_URL_ONLINETEST + "/common/ajax-app-v2/register-now";
    public static final String GET_NEW_SIGNUP_API = BASE_URL_ONLINETEST + "/common/ajax-app-login-signup/step-one-of-signup";
    public static final String BASIC_INFO_SIGNUP_API = BASE_URL_ONLINETEST + "/common/ajax-app-login-signup/complete-step-three-of-signup";
    public static final String NEW_OTP_VERIFY_API = BASE_URL_ONLINETEST + "/common/ajax-app-login-signup/verify-mobile-verification-code-for-signup";
    public static final String GET_MISSED_CALL_PHONE_NUMBER_API = BASE_URL_ONLINETEST + "/common/ajax-app-login-signup/get-signup-miss-call-image";
    public static final String MISSED_CALL_VERIFY_API = BASE_URL_ONLINETEST + "/common/ajax-app-login-signup/verify-miss-call-for-signup";
    /**
     * This path ends with a slash, so text joined to it becomes a new path segment. The same holds
     * for the other slash-ending constants in this class, while text joined to the rest runs into
     * their last segment.
     */
    public static final String GET_FORGOT_PASSWORD_API = BASE_URL_ONLINETEST + "/common/ajax-app-v2/forgot-password/";
    public static final String GET_THIRD_PARTY_ACTIVATE_API = BASE_URL_ONLINETEST + "/common/ajax-app-package-activation/activate-third-party-package";

    public static final String GET_ENQUIRY_DETAILS_API = BASE_URL_ONLINETEST + "/common/ajax-app-v2/get-data-for-enquiry-support";
    public static final String UPDATE_ENQUIRY_API = BASE_URL_ONLINETEST + "/common/ajax-app-v2/submit-enquiry-support-data";
    public static final String UPDATE_USER_LAST_LOGIN = BASE_URL_ONLINETEST + "/common/ajax-app-v2/update-user-last-login";

    /**
     * The two password paths sit in different modules. The one under ajax-app-my-profile ends in a
     * slash, and the one under ajax-app-login-signup does not.
     */
    public static final String GET_CHANGE_PAASWORD_API = BASE_URL_ONLINETEST + "/common/ajax-app-my-profile/change-password/";
    public static final String SET_PAASWORD_API = BASE_URL_ONLINETEST + "/common/ajax-app-login-signup/change-password";
    /**
     * Mobile verification for the profile comes as send and verify paths, plus a one-ring check
     * and a details update. All four end in a slash.
     */
    public static final String GET_MOBILE_CONFIRMATION_API = BASE_URL_ONLINETEST + "/common/ajax-app-my-profile/send-mobile-verification-code-v2/";
    public static final String CONFIRMATION_MOBILE_CODE_API = BASE_URL_ONLINETEST + "/common/ajax-app-my-profile/verify-mobile-verification-code/";
    public static final String CONFIRMATION_MISSED_CALL_API = BASE_URL_ONLINETEST + "/common/ajax-app-my-profile/verify-one-ring/";
    public static final String GET_UPDATE_VERIFICATION_DETAILS_API = BASE_URL_ONLINETEST + "/common/ajax-app-my-profile/update-verification-details/";

    public static final String GET_USER_EDU_STORE_DATA = BASE_URL_ONLINETEST + "/common/ajax-app-edu-store/index-v2";
    /**
     * This is the bare cart module path with no action segment, and the next constant extends it
     * with add-product-after-remove. The orders constant below is likewise the bare base of the
     * other ajax-app-my-orders paths in this class.
     */
    public static final String ADD_OR_REMOVE_CART_API = BASE_URL_ONLINETEST + "/common/ajax-app-cart";
    public static final String ADD_AND_REMOVE_CART_API = BASE_URL_ONLINETEST + "/common/ajax-app-cart/add-product-after-remove";
    public static final String GET_USER_ORDER_STORE_DATA = BASE_URL_ONLINETEST + "/common/ajax-app-my-orders";
    public static final String GET_DOCUMENT_INFO_DATA = BASE_URL_ONLINETEST + "/common/ajax-app-my-orders/get-status-for-upload-documents";
    public static final String APPLY_DISCOUNT_CODE = BASE_URL_ONLINETEST + "/common/ajax-app-edu-store/apply-discount-code-v2";
    public static final String CHECKOUT = BASE_URL_ONLINETEST + "/common/ajax-app-checkout/index-v2";
    /**
     * This is the module path only, ending in a slash, with no action segment of its own.
     */
    public static final String SCHOLARSHIP = BASE_URL_ONLINETEST + "/common/ajax-app-scholarship/";
    public static final String UPLOAD_DOCUMENTS_API = BASE_URL_ONLINETEST + "/common/ajax-app-my-orders/upload";

    public static final String REGISTER_DEVICE_TOKEN = BASE_URL_ONLINETEST + "/common/ajax-app-my-profile/update-device-token-notification";
    public static final String TALLENTEX_SUBSCRIPTION_API = BASE_URL_ONLINETEST + "/common/ajax-app-v2/update-user-as-tallentex";
    public static final String WHATSAPP_SUBSCRIPTION_API = BASE_URL_ONLINETEST + "/common/ajax-app-dashboard-v2/whatsapp-subcription";
    public static final String SMS_SUBSCRIPTION_API = BASE_URL_ONLINETEST + "/common/ajax-app-dashboard-v2/sms-subscription";

    /**
     * Email verification for the profile mirrors the mobile pair above: one send path and one
     * verify path, both under ajax-app-my-profile and both ending in a slash.
     */
    public static final String GET_EMAIL_CONFIRMATION_API=BASE_URL_ONLINETEST+"/common/ajax-app-my-profile/send-email-verification-code/";
    public static final String CONFIRMATION_EMAIL_CODE_API=BASE_URL_ONLINETEST+"/common/ajax-app-my-profile/verify-email-verification-code/";

    /**
     * These paths for internal users sit under ajax-app-v2. All but the ring-number one end in a
     * slash, and only the send-code and ring-number paths carry a -v2 suffix.
     */
    public static final String CLASSROOM_STUDENT_EXIST_API = BASE_URL_ONLINETEST + "/common/ajax-app-v2/check-internal-student-exists/";
    public static final String CLASSROOM_MOBILE_VERIFICATION_GET_CODE_API = BASE_URL_ONLINETEST + "/common/ajax-app-v2/send-mobile-verification-code-to-internal-users-v2/";
    public static final String CLASSROOM_MOBILE_VERIFY_CODE_API = BASE_URL_ONLINETEST + "/common/ajax-app-v2/verify-verification-code-for-internal-users/";
    public static final String CLASSROOM_GET_RING_NUMBER_API = BASE_URL_ONLINETEST + "/common/ajax-app-v2/get-one-ring-number-image-for-internal-users-v2";
    public static final String CLASSROOM_MOBILE_VERIFY_MISSED_CALL_API = BASE_URL_ONLINETEST + "/common/ajax-app-v2/verify-miss-call-for-internal-users/";
    public static final String CLASSROOM_RESEND_EMAIL_API = BASE_URL_ONLINETEST + "/common/ajax-app-v2/resend-activation-link-for-internal-users/";
    /**
     * This path and the two after it are spread over the my-orders and checkout modules, so their
     * prefixes must match the module named in each string.
     */
    public static final String RESUBMIT_PREVIOUS_DOCUMENT=BASE_URL_ONLINETEST+"/common/ajax-app-my-orders/re-submit-previous-documents";
    /**
     * The mixed-case segment is kept exactly as written. URL paths are generally case-sensitive,
     * so lowercasing it could name a different resource.
     */
    public static final String GET_CHECKOUT_INFO=BASE_URL_ONLINETEST+"/common/ajax-app-checkout/get-Package-Info-At-Checkout";
    public static final String GET_PACKAGE_INFO=BASE_URL_ONLINETEST+"/common/ajax-app-checkout/partial-payment";
    /**
     * Both paths extend ajax-app-my-packages-v2, whose -v2 belongs to the module name rather than
     * to the action segment.
     */
    public static final String ADD_EXAM_ROLL_NUMBER=BASE_URL_ONLINETEST+"/common/ajax-app-my-packages-v2/store-exam-roll-number-v2";
    public static final String TEST_DOWNLOAD_COUNT=BASE_URL_ONLINETEST+"/common/ajax-app-my-packages-v2/insert-or-update-file-download-record";
    public static final String CHECK_APP_UPDATE=BASE_URL_ONLINETEST + "/common/ajax-app-v2/does-user-has-latest-app";

    /**
     * These eleven share the ajax-app-tallentex module, and none ends in a slash. Only the
     * student-exists, send-code and ring-image paths carry a -v2 suffix.
     */
    public static final String ACTIVATE_TALLENETEX_FOC_DATA=BASE_URL_ONLINETEST + "/common/ajax-app-tallentex/activate-tallentex-foc-data";
    public static final String TALLENTEX_STUDENT_EXIST_API = BASE_URL_ONLINETEST + "/common/ajax-app-tallentex/check-tallentex-student-exists-v2";
    public static final String TALLENTEX_MOBILE_VERIFICATION_GET_CODE_API = BASE_URL_ONLINETEST + "/common/ajax-app-tallentex/send-mobile-verification-code-to-tallentex-users-v2";
    public static final String TALLENTEX_MOBILE_VERIFY_CODE_API = BASE_URL_ONLINETEST + "/common/ajax-app-tallentex/verify-verification-code-for-tallentex-users";
    public static final String TALLENTEX_MOBILE_VERIFY_MISSED_CALL_API = BASE_URL_ONLINETEST + "/common/ajax-app-tallentex/verify-miss-call-for-tallentex-users";
    public static final String TALLENTEX_GET_RING_NUMBER_API = BASE_URL_ONLINETEST + "/common/ajax-app-tallentex/get-one-ring-image-for-tallentex-users-v2";
    public static final String TALLENTEX_RESEND_EMAIL_API = BASE_URL_ONLINETEST + "/common/ajax-app-tallentex/resend-tallentex-activation-link";
    public static final String TALLENTEX_STUDENT_ENROLLMENT_API = BASE_URL_ONLINETEST + "/common/ajax-app-tallentex/register-tallentex-student";
    public static final String TALLENTEX_SINGLE_OTP_VERIFY_API = BASE_URL_ONLINETEST + "/common/ajax-app-tallentex/verify-and-login-manual-tallentex-users";
    public static final String TALLENTEX_MULTI_OTP_VERIFY_API = BASE_URL_ONLINETEST + "/common/ajax-app-tallentex/verify-and-login-manual-tallentex-users-multiple";
    public static final String TALLENTEX_MULTIPLE_OTP_SEND_API = BASE_URL_ONLINETEST + "/common/ajax-app-tallentex/send-mobile-otp-all";
    /**
     * The remaining constants reuse the my-packages-v2 module or add new ones. GET_TEST_SCHEDULE
     * is the bare ajax-app-my-test-scheduler path, which UPDATE_TEST_SCHEDULE extends with an
     * action segment.
     */
    public static final String SAVE_RATE_STATUS = BASE_URL_ONLINETEST + "/common/ajax-app-my-packages-v2/save-review";
    public static final String GET_TEST_SCHEDULE = BASE_URL_ONLINETEST + "/common/ajax-app-my-test-scheduler";
    public static final String UPDATE_TEST_SCHEDULE = BASE_URL_ONLINETEST + "/common/ajax-app-my-test-scheduler/insert-update-user-test-schedule";
    public static final String UPDATE_STATE_NTSE = BASE_URL_ONLINETEST + "/common/ajax-app-my-packages-v2/update-state-ntse";
    public static final String GET_TEST_REPORT = BASE_URL_ONLINETEST + "/common/ajax-app-test-report/index";

}
