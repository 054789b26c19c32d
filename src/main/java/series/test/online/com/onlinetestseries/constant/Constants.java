/*
 * Declares shared constants and nothing else: string keys and labels, integer status codes, a
 * padding size and support contact strings. Most are static final, but HTTPS and KEY_UPDATE_MOBILE
 * are plain static fields, so other code can change their values at run time; the rest cannot be
 * reassigned.
 */
package series.test.online.com.onlinetestseries.constant;

public class Constants {

    public static String HTTPS = "https://";
    public static String KEY_UPDATE_MOBILE = "update_mobile";
    public static final String TEST_MODEL = "testmodel";
    public static final String INCREMENTAL_SAVE_TEST_MODEL = "incremental_save_test_model";
    public static final String TEST_TYPE = "type";
    /**
     * IS_SAVED and IS_SUBMIT are string flags, "0" and "1". SAVED_ID has the same value "0", so
     * comparing values alone cannot tell it apart from IS_SAVED.
     */
    public static final String IS_SAVED = "0";
    public static final String IS_SUBMIT = "1";
    public static final String SAVED_ID = "0";
    /**
     * The status codes are -1, 0, 1, 3 and 4, and no code uses 2. ALL_STATUS, at 100, lies outside
     * that range, so it never equals any single status.
     */
    public static final int UNSELETED_STATUS = -1;
    public final static int UNATTEMPTED_STATUS = 0;
    public final static int ANSWER_STATUS = 1;
    public final static int REVIEW_LATER_STATUS = 3;
    public static final int SKIPPED_STATUS = 4;
    public static final int ALL_STATUS = 100;
    public static final String MAIN = "main";
    public static final String MIXED = "mixed";
    public static final String DEFAULT_SECTION = "default";
    public static final String FULL_TEST = "Full Test";
    public static final String QUIZ_ID = "quiz_id";
    public static final String MOVE_FORWARD = "moveforward";
    public static final String SECTION_INDEX_EXTRA = "SECTION_INDEX_EXTRA";
    public static final int ANSWER_TOTAL_PADDING = 75;
    public static final String QUES_INDEX = "index";
    public static final String QUES_MARKS = "ques_marks";
    public static final String MARKS = "marks";
    public static final String MAX_MARKS = "max_marks";
    public static final String INSTRUCTIONS = "instructions";
    public static final String INCREMENTAL_MARKS = "incremental_marks";
    public static final String SELECTED_TEST_ID = "test_id";
    public static final String SELECTED_TEST_NAME = "selected_test_name";
    public static final String SELCTED_RESUME_ID = "resume_id";
    public static final String SELECTED_PACKAGE_ID = "package_id";
    public static final String ORIGINAL_TEST_ID = "original_test_id";
    public static final String CANCEL = "cancel";
    public static final String ERROR = "error";
    public static final String FAILURE = "failure";
    public static final String SUCCESS = "success";
    public static final String FROM = "from";
    public static final String ANALYSIS_FLOW = "analysis_flow";
    public static final String SCORED_MARKS_FLOW = "scored_marks_flow";
    public static final String PACKAGE_NAME = "package_name";
    public static final String CONTACT_EMAIL = "support@company.example";
    public static final String CONTACT_PHONE = "+00-000-0000000";
    public static final String CONTACT_PHONE_DISPLAY = "Phone: +00-000-0000000 (8 AM - 8 PM)";
    public static final String CONTACT_EMAIL_DISPLAY = "Email: support@company.example";
    public static final String CONTACT_EMAIL_SUBJECT = "Support";
}
