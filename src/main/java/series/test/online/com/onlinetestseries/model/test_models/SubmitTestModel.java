/*
 * Gson reads the submit reply into this class and its nested StaticTextModel, and both are passed
 * whole in a Bundle. Both classes are Serializable, because the outer object holds the inner one,
 * and Java serialization needs every object it reaches to be serializable. All fields are set only
 * by Gson, and the class exposes only getters.
 */
package series.test.online.com.onlinetestseries.model.test_models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The server's answer to a test submit (TEST_SUBMIT_API with submit on), read with Gson: the test
 * it belongs to, the marks scored out of the maximum, the number of incorrect answers and the texts
 * of the score screen (ScoredMarksFragment, bundle key "submit_test_response").
 */
public class SubmitTestModel implements Serializable {
    @SerializedName("test_name")
    private String testName;
    @SerializedName("test_id")
    private String testId;
    @SerializedName("package_id")
    private String packageId;
    @SerializedName("test_type")
    private String testType;
    @SerializedName("resume_id")
    private String resumeId;
    @SerializedName("package_name")
    private String packageName;
    /**
     * Marks, the maximum marks and the incorrect count arrive as strings. For example, "42" and
     * "100" must be parsed before any arithmetic is done with them.
     */
    @SerializedName("marks")
    private String marks;
    @SerializedName("max_marks")
    private String maxMarks;
    @SerializedName("incorrect")
    private String incorrect;
    /**
     * The nested "static_text" object maps to StaticTextModel. It is null when the key is missing,
     * so callers must check it before reading the texts.
     */
    @SerializedName("static_text")
    private StaticTextModel staticTextModel;

    public String getTestName() {
        return testName;
    }

    public String getTestId() {
        return testId;
    }

    public String getPackageId() {
        return packageId;
    }

    public String getTestType() {
        return testType;
    }

    public String getResumeId() {
        return resumeId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getMarks() {
        return marks;
    }

    public String getMaxMarks() {
        return maxMarks;
    }

    public String getIncorrect() {
        return incorrect;
    }

    public StaticTextModel getStaticTextModel() {
        return staticTextModel;
    }

    /**
     * Texts of the score screen; showIncrementalAnalysisBtn 1 shows the incremental analysis button.
     */
    public static class StaticTextModel implements Serializable {
        @SerializedName("heading")
        private String heading;
        @SerializedName("heading_msg")
        private String headingMsg;
        @SerializedName("click_btn_text")
        private String clickBtnText;
        @SerializedName("skip_btn_text")
        private String skipBtnText;
        @SerializedName("click_btn_help_msg")
        private String clickBtnHelpMsg;
        /**
         * This is a primitive int, so a missing key reads as 0. Only the value 1 turns the button
         * on; 0 or anything else leaves it off.
         */
        @SerializedName("show_incremental_analysis_btn")
        private int showIncrementalAnalysisBtn;

        public String getHeading() {
            return heading;
        }

        public String getHeadingMsg() {
            return headingMsg;
        }

        public String getClickBtnText() {
            return clickBtnText;
        }

        public String getSkipBtnText() {
            return skipBtnText;
        }

        public String getClickBtnHelpMsg() {
            return clickBtnHelpMsg;
        }

        public int getShowIncrementalAnalysisBtn() {
            return showIncrementalAnalysisBtn;
        }
    }
}
